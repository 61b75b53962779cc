/*
 * Pairs a refund reason's id with its display name, both kept as unchecked strings with plain
 * getters and setters.
 */
package com.alvatix.youli.mine.bean;

//退款原因
public class RefundReasondType {
    String reasontypeid;
    String reasontypename;

    public String getReasontypeid() {
        return reasontypeid;
    }

    public void setReasontypeid(String reasontypeid) {
        this.reasontypeid = reasontypeid;
    }

    public String getReasontypename() {
        return reasontypename;
    }

    public void setReasontypename(String reasontypename) {
        this.reasontypename = reasontypename;
    }
}
