/*
 * Parses a gallery response in two layers. The top-level content field is itself JSON text and is
 * parsed again; its itemlist array yields one PictureNews per item. Inside each item, the imgArr
 * array yields one PictureInfo per image, with its three size links and a description stripped of
 * HTML. The code and the gallery list are then stored on a Pictures object.
 */
package com.lorsanex.cloudread.module.news.parser;

import android.text.Html;

import com.lorsanex.cloudread.common.picture.PictureInfo;
import com.lorsanex.cloudread.common.picture.Pictures;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组图解析器
 */
public class PicturesParser extends AbstractParser<Pictures> {
    private static final boolean DEBUG = false;

    @Override
    protected Pictures parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        Pictures pictures = new Pictures();
        JSONObject object = new JSONObject(jsonString);
        String code = getString(object, "code");
        String content = getString(object, "content");
        // content is a JSON string inside the outer object, so it needs a second parse. Content
        // that is empty or is not an object throws JSONException here.
        JSONObject contentObject = new JSONObject(content);
        ArrayList<PictureNews> group = new ArrayList<PictureNews>();
        // itemlist and each item's imgArr are required arrays. If either is missing, getJSONArray
        // throws, which fails the whole parse instead of skipping the item.
        JSONArray array = contentObject.getJSONArray("itemlist");
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            PictureNews picture = new PictureNews();
            JSONArray imgArr = item.getJSONArray("imgArr");
            ArrayList<PictureInfo> groupInfo = new ArrayList<PictureInfo>();
            for (int j = 0; j < imgArr.length(); j++) {
                JSONObject img = imgArr.getJSONObject(j);
                PictureInfo info = new PictureInfo();
                info.setPicId(getString(img, "picId"));
                info.setSmall(getString(img, "small"));
                info.setMiddle(getString(img, "middle"));
                info.setOrigin(getString(img, "origin"));
                // Descriptions may carry markup; fromHtml(...).toString() keeps only the visible
                // text.
                info.setDescription(Html.fromHtml(getString(img, "description")).toString());
                info.setPicCommAmount(getString(img, "picCommAmount"));
                groupInfo.add(info);
            }
            picture.setId(getString(item, "id"));
            picture.setTitle(Html.fromHtml(getString(item, "title")).toString());
            picture.setSummary(Html.fromHtml(getString(item, "abstract")).toString());
            picture.setFileUuid(getString(item, "fileUuid"));
            picture.setCommAmount(getString(item, "commAmount"));
            picture.setCommentFlag(getString(item, "commentFlag"));
            picture.setTitleImg(getString(item, "titleImg"));
            picture.setClientUrl(getString(item, "clientUrl"));
            picture.setShareUrl(getString(item, "shareUrl"));
            picture.setWeixinUrl(getString(item, "weixinUrl"));
            // The image list is built in full before it is attached, so each PictureNews gets its
            // own list in JSON order; an item with 3 images gets a 3-element list.
            picture.setImgArray(groupInfo);
            group.add(picture);
        }
        pictures.setCode(code);
        pictures.setItemList(group);
        return pictures;
    }

}
