package com.alvatix.youli.shop.bean;

/**
 * 商城限时抢购商品。NewShopFragment 只声明了它的列表，尚未读取任何字段。
 */
public class MallSpecialProductBean {
}
