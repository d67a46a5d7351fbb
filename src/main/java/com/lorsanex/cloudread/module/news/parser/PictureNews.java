/*
 * Holds one picture gallery item as PicturesParser builds it. It carries the id, title and summary
 * as plain text, the comment data, the title image, three link fields and the ordered list of
 * PictureInfo images. All values are plain fields with getters and setters, and nothing is checked
 * or derived.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.common.picture.PictureInfo;
import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 组图信息
 */
public class PictureNews implements BaseType, Serializable {

    private static final long     serialVersionUID = 1L;

    private String                id;                   // id

    private String                title;                // 标题

    /**
     * Filled from the JSON abstract key after its HTML is stripped.
     */
    private String                summary;              // 摘要

    private int                   type;                 // 类型

    private String                fileUuid;

    /**
     * Kept as the string read from commAmount; it is never parsed into a number.
     */
    private String                commAmount;           // 跟帖量

    private String                commentFlag;

    /**
     * Holds the images in the same order as the item's imgArr array. The getter returns this list
     * itself, not a copy.
     */
    private ArrayList<PictureInfo> imgArray;             // 图片链接地址

    private String                titleImg;             // 标题图片

    /**
     * clientUrl, shareUrl and weixinUrl are each copied from the item key of the same name, with
     * no fallback between them.
     */
    private String                clientUrl;

    private String                shareUrl;

    private String                weixinUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFileUuid() {
        return fileUuid;
    }

    public void setFileUuid(String fileUuid) {
        this.fileUuid = fileUuid;
    }

    public String getCommAmount() {
        return commAmount;
    }

    public void setCommAmount(String commAmount) {
        this.commAmount = commAmount;
    }

    public String getCommentFlag() {
        return commentFlag;
    }

    public void setCommentFlag(String commentFlag) {
        this.commentFlag = commentFlag;
    }

    public ArrayList<PictureInfo> getImgArray() {
        return imgArray;
    }

    public void setImgArray(ArrayList<PictureInfo> imgArray) {
        this.imgArray = imgArray;
    }

    public String getTitleImg() {
        return titleImg;
    }

    public void setTitleImg(String titleImg) {
        this.titleImg = titleImg;
    }

    public String getClientUrl() {
        return clientUrl;
    }

    public void setClientUrl(String clientUrl) {
        this.clientUrl = clientUrl;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getWeixinUrl() {
        return weixinUrl;
    }

    public void setWeixinUrl(String weixinUrl) {
        this.weixinUrl = weixinUrl;
    }

}
