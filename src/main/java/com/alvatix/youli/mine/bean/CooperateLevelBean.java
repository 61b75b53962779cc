/*
 * Describes one partner level: an id and name, plus logo, description, note, background and
 * joining fee, all kept as strings with plain getters and setters. No field is checked or
 * converted. A caller that needs joinfee as a number must parse it itself and handle a null or
 * malformed value.
 */
package com.alvatix.youli.mine.bean;

//合伙人等级
public class CooperateLevelBean {
    /**
     * Identifies the level; partnerclassname holds its display name.
     */
    String partnerclassid;
    String partnerclassname;
    String partnerlogo;             //合作人等级图标
    String partnerdesc;             //合作人等级描述
    String partnernote;             //合作人等级备注
    String partnerbackground;       //合作人等级背景
    String joinfee;                 //开通费用


    public String getPartnerclassid() {
        return partnerclassid;
    }

    public void setPartnerclassid(String partnerclassid) {
        this.partnerclassid = partnerclassid;
    }

    public String getPartnerclassname() {
        return partnerclassname;
    }

    public void setPartnerclassname(String partnerclassname) {
        this.partnerclassname = partnerclassname;
    }

    public String getPartnerlogo() {
        return partnerlogo;
    }

    public void setPartnerlogo(String partnerlogo) {
        this.partnerlogo = partnerlogo;
    }

    public String getPartnerdesc() {
        return partnerdesc;
    }

    public void setPartnerdesc(String partnerdesc) {
        this.partnerdesc = partnerdesc;
    }

    public String getPartnernote() {
        return partnernote;
    }

    public void setPartnernote(String partnernote) {
        this.partnernote = partnernote;
    }

    public String getPartnerbackground() {
        return partnerbackground;
    }

    public void setPartnerbackground(String partnerbackground) {
        this.partnerbackground = partnerbackground;
    }

    public String getJoinfee() {
        return joinfee;
    }

    public void setJoinfee(String joinfee) {
        this.joinfee = joinfee;
    }
}
