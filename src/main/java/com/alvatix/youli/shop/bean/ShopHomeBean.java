/*
 * Plain data holder for one home-page entry: title and title URL, banner URL, a link type with its
 * link content, and a child list of NewMallTypeBean. Accessors read and write the fields directly.
 */
package com.alvatix.youli.shop.bean;

import java.util.ArrayList;
import java.util.List;

public class ShopHomeBean {
    String Title;
    String TitleUrl;
    String BannerUrl;

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTitleUrl() {
        return TitleUrl;
    }

    public void setTitleUrl(String titleUrl) {
        TitleUrl = titleUrl;
    }

    public String getBannerUrl() {
        return BannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        BannerUrl = bannerUrl;
    }

    public String getLinkType() {
        return LinkType;
    }

    public void setLinkType(String linkType) {
        LinkType = linkType;
    }

    public String getLinkContent() {
        return LinkContent;
    }

    public void setLinkContent(String linkContent) {
        LinkContent = linkContent;
    }

    public List<NewMallTypeBean> getSubList() {
        return SubList;
    }

    public void setSubList(List<NewMallTypeBean> subList) {
        SubList = subList;
    }

    String LinkType;
    String LinkContent;
    /**
     * Starts as an empty ArrayList so getSubList returns non-null unless setSubList(null) is
     * called; setSubList replaces the list rather than adding to it.
     */
    List<NewMallTypeBean> SubList = new ArrayList<NewMallTypeBean>();
}
