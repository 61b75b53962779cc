/*
 * Plain data holder for one product comment: author head image URL and nickname, comment text,
 * grade and a list of image URLs. Setters assign the capitalised fields directly, which works
 * without this. because the parameter names differ in case.
 */
package com.alvatix.youli.shop.bean;

import java.util.List;

public class MallProductCommentBean {
    String HeadImgUrl;

    public String getHeadImgUrl() {
        return HeadImgUrl;
    }

    public void setHeadImgUrl(String headImgUrl) {
        HeadImgUrl = headImgUrl;
    }

    public String getComment() {
        return Comment;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public String getCommentGrade() {
        return CommentGrade;
    }

    public void setCommentGrade(String commentGrade) {
        CommentGrade = commentGrade;
    }

    public List<String> getCommentImages() {
        return CommentImages;
    }

    public void setCommentImages(List<String> commentImages) {
        CommentImages = commentImages;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    String Comment;
    String CommentGrade;
    /**
     * Null until setCommentImages runs; the setter stores the given list reference itself.
     */
    List<String> CommentImages;
    String NickName;
}
