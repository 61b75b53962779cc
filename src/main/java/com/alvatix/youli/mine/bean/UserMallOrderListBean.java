/*
 * Holds one mall order: its header fields as strings and its line items as a list of
 * OrderDetailBean.
 */
package com.alvatix.youli.mine.bean;

import java.util.List;

//商城订单
public class UserMallOrderListBean {
    String orderid;
    String orderno;
    String createtime;
    /**
     * This is the raw status code; orderstatusname carries the matching display text.
     */
    String orderstatus;
    String orderstatusname;
    String ordersumprice;
    /**
     * Not initialised here, so it stays null unless something fills it. Check it before iterating.
     */
    List<OrderDetailBean> orderdetail;

    public String getOrderid() {
        return orderid;
    }

    public String getOrderno() {
        return orderno;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getOrderstatus() {
        return orderstatus;
    }

    public String getOrderstatusname() {
        return orderstatusname;
    }

    public String getOrdersumprice() {
        return ordersumprice;
    }

    public List<OrderDetailBean> getOrderdetail() {
        return orderdetail;
    }
}
