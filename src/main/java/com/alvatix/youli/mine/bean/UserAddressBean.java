/*
 * Holds one shipping address as strings: id, contact name and phone, province, city and district
 * names, street address and a default flag.
 */
package com.alvatix.youli.mine.bean;

//收货地址
public class UserAddressBean {
    String addressid;
    String linkman;
    String linkmanphone;
    String provincename;
    String cityname;
    String regionname;
    String address;
    String isdefault;

    public String getAddressid() {
        return addressid;
    }

    public String getLinkman() {
        return linkman;
    }

    public String getLinkmanphone() {
        return linkmanphone;
    }

    public String getProvincename() {
        return provincename;
    }

    public String getCityname() {
        return cityname;
    }

    public String getRegionname() {
        return regionname;
    }

    public String getAddress() {
        return address;
    }

    public String getIsdefault() {
        return isdefault;
    }

    /**
     * This is the only setter, so callers can change the default flag on an existing instance
     * without rebuilding it.
     */
    public void setIsdefault(String isdefault) {
        this.isdefault = isdefault;
    }
}
