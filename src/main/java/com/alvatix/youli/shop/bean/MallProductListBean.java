/*
 * Plain data holder for one product entry in a listing: id, logo, name, price, stock count and two
 * further counts, paycount and salecount. Every value is a string and every accessor is a plain
 * field read or write.
 */
package com.alvatix.youli.shop.bean;

public class MallProductListBean {
    /**
     * All seven fields are package-private and null until set; numeric-looking values such as
     * productprice are never parsed here, so callers must handle null or non-numeric text.
     */
    String paycount;
    String salecount;

    public String getProductid() {
        return productid;
    }

    public void setProductid(String productid) {
        this.productid = productid;
    }

    public String getProductlogo() {
        return productlogo;
    }

    public void setProductlogo(String productlogo) {
        this.productlogo = productlogo;
    }

    public String getProductname() {
        return productname;
    }

    public void setProductname(String productname) {
        this.productname = productname;
    }

    public String getProductprice() {
        return productprice;
    }

    public void setProductprice(String productprice) {
        this.productprice = productprice;
    }

    public String getStockcount() {
        return stockcount;
    }

    public void setStockcount(String stockcount) {
        this.stockcount = stockcount;
    }

    public String getPaycount() {
        return paycount;
    }

    public void setPaycount(String paycount) {
        this.paycount = paycount;
    }

    public String getSalecount() {
        return salecount;
    }

    public void setSalecount(String salecount) {
        this.salecount = salecount;
    }

    String productid;
    String productlogo;
    String productname;
    String productprice;
    String stockcount;
}
