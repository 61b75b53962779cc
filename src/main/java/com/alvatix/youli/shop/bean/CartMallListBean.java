/*
 * Plain data holder for one cart line: cart id, logo, product name, type, colour and model names,
 * unit price, count and total, all kept as strings. Accessors only read or write fields; nothing
 * here parses numbers or checks that sumprice matches price times bookcount.
 */
package com.alvatix.youli.shop.bean;

public class CartMallListBean {
    /**
     * Every field is package-private and null until its setter runs.
     */
    String cartid;

    public String getCartid() {
        return cartid;
    }

    public void setCartid(String cartid) {
        this.cartid = cartid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    String logo;
    String productname;
    String classestype;
    String colorname;
    String modelname;

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getClassestype() {
        return classestype;
    }

    public void setClassestype(String classestype) {
        this.classestype = classestype;
    }

    public String getColorname() {
        return colorname;
    }

    public void setColorname(String colorname) {
        this.colorname = colorname;
    }

    public String getModelname() {
        return modelname;
    }

    public void setModelname(String modelname) {
        this.modelname = modelname;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getBookcount() {
        return bookcount;
    }

    public void setBookcount(String bookcount) {
        this.bookcount = bookcount;
    }

    public String getSumprice() {
        return sumprice;
    }

    public void setSumprice(String sumprice) {
        this.sumprice = sumprice;
    }

    /**
     * Price, count and total stay as raw strings, so any arithmetic or formatting must parse them
     * elsewhere and handle null.
     */
    String price;
    String bookcount;
    String sumprice;
}
