/*
 * Holds one contribution-money record as six strings that CooperateProfitAdapter shows as row
 * text. Nothing is parsed or checked, so amounts and times keep the text form they arrive in.
 */
package com.alvatix.youli.mine.bean;

//贡献金流水
public class CooperateGoldRecendBean {
    String title;
    String fee;
    String orderno;
    /**
     * Shown after a "¥" prefix in the row, while fee is shown without one.
     */
    String orderfee;
    String userphone;
    String createtime;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getOrderno() {
        return orderno;
    }

    public void setOrderno(String orderno) {
        this.orderno = orderno;
    }

    public String getOrderfee() {
        return orderfee;
    }

    public void setOrderfee(String orderfee) {
        this.orderfee = orderfee;
    }

    public String getUserphone() {
        return userphone;
    }

    public void setUserphone(String userphone) {
        this.userphone = userphone;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }
}
