/*
 * Holds one user coupon: id, title, the two amounts couponsfee and usefee, a status and an expiry
 * time, all as strings. Setters store values as given. Any numeric comparison or expiry check is
 * left to callers, who must parse these strings first.
 */
package com.alvatix.youli.mine.bean;

//优惠劵
public class UserCounponsBean {
    String usercouponsid;
    String title;
    String couponsfee;
    String usefee;
    /**
     * Kept as raw text, so what each status value means is decided where it is read.
     */
    String couponsstatus;
    String overtime;

    public String getUsercouponsid() {
        return usercouponsid;
    }

    public void setUsercouponsid(String usercouponsid) {
        this.usercouponsid = usercouponsid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCouponsfee() {
        return couponsfee;
    }

    public void setCouponsfee(String couponsfee) {
        this.couponsfee = couponsfee;
    }

    public String getUsefee() {
        return usefee;
    }

    public void setUsefee(String usefee) {
        this.usefee = usefee;
    }

    public String getCouponsstatus() {
        return couponsstatus;
    }

    public void setCouponsstatus(String couponsstatus) {
        this.couponsstatus = couponsstatus;
    }

    public String getOvertime() {
        return overtime;
    }

    public void setOvertime(String overtime) {
        this.overtime = overtime;
    }
}
