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

    /**
     * The response has a top-level code plus content, and content is itself JSON text holding
     * itemlist.
     */
    @Override
    protected Pictures parseInner(String jsonString) throws JSONException,
            IOException, BaseException, ParseException {
        Pictures pictures = new Pictures();
        JSONObject object = new JSONObject(jsonString);
        String code = getString(object, "code");
        String content = getString(object, "content");
        // content is parsed a second time. Empty or non-object content throws JSONException.
        JSONObject jso = new JSONObject(content);
        ArrayList<PictureNews> group = new ArrayList<PictureNews>();
        // itemlist and each item's imgArr are required arrays. If one is missing, the exception
        // drops the whole result, not just that item.
        JSONArray array = jso.getJSONArray("itemlist");
        for (int i = 0; i < array.length(); i++) {
            JSONObject js = array.getJSONObject(i);
            PictureNews picture = new PictureNews();
            JSONArray son = js.getJSONArray("imgArr");
            ArrayList<PictureInfo> groupInfo = new ArrayList<PictureInfo>();
            for (int j = 0; j < son.length(); j++) {
                JSONObject jo = son.getJSONObject(j);
                PictureInfo info = new PictureInfo();
                info.setPicId(getString(jo, "picId"));
                info.setSmall(getString(jo, "small"));
                info.setMiddle(getString(jo, "middle"));
                info.setOrigin(getString(jo, "origin"));
                // Descriptions, titles and summaries are HTML-stripped. All other fields are
                // stored as received.
                info.setDescription(Html.fromHtml(getString(jo, "description")).toString());
                info.setPicCommAmount(getString(jo, "picCommAmount"));
                groupInfo.add(info);
            }
            picture.setId(getString(js, "id"));
            picture.setTitle(Html.fromHtml(getString(js, "title")).toString());
            picture.setSummary(Html.fromHtml(getString(js, "abstract")).toString());
            picture.setFileUuid(getString(js, "fileUuid"));
            picture.setCommAmount(getString(js, "commAmount"));
            picture.setCommentFlag(getString(js, "commentFlag"));
            picture.setTitleImg(getString(js, "titleImg"));
            picture.setClientUrl(getString(js, "clientUrl"));
            picture.setShareUrl(getString(js, "shareUrl"));
            picture.setWeixinUrl(getString(js, "weixinUrl"));
            picture.setImgArray(groupInfo);
            group.add(picture);
        }
        // code is copied without checking; callers decide success from it.
        pictures.setCode(code);
        pictures.setItemList(group);
        return pictures;
    }

}
