/*
 * Mutable holder for one share item, filled either through the five-argument constructor or field
 * by field through its setters. It checks nothing, so any string or bitmap may be null and the
 * icon id may be 0.
 */
package com.alvatix.youli.wxapi.func;

import android.graphics.Bitmap;

/**
 * 分享内容：网页地址、图标（drawable 资源 id，shareLogo 为空时使用）、标题、描述、缩略图
 */
public class ShareBean {
    private String shareUrl;
    /**
     * An int resource id rather than an image. It is 0 when never set.
     */
    private int share_icon;
    private String title;
    private String desc;
    /**
     * Only the reference is held; the bean neither copies nor recycles the bitmap.
     */
    private Bitmap shareLogo;

    public ShareBean() {
    }

    public ShareBean(String shareUrl, int share_icon, String title, String desc, Bitmap shareLogo) {
        this.shareUrl = shareUrl;
        this.share_icon = share_icon;
        this.title = title;
        this.desc = desc;
        this.shareLogo = shareLogo;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public int getShare_icon() {
        return share_icon;
    }

    public void setShare_icon(int share_icon) {
        this.share_icon = share_icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Bitmap getShareLogo() {
        return shareLogo;
    }

    public void setShareLogo(Bitmap shareLogo) {
        this.shareLogo = shareLogo;
    }
}
