/*
 * Plain data holder pairing a model number id with its display name, both strings that stay null
 * until their setters run.
 */
package com.alvatix.youli.shop.bean;

public class ModelnumberListBean {
    String modelnumberid;

    public String getModelnumberid() {
        return modelnumberid;
    }

    public void setModelnumberid(String modelnumberid) {
        this.modelnumberid = modelnumberid;
    }

    public String getModelnumbername() {
        return modelnumbername;
    }

    public void setModelnumbername(String modelnumbername) {
        this.modelnumbername = modelnumbername;
    }

    String modelnumbername;
}
