/*
 * Parses one comment JSON object into a NewsComment. The object's own fields become the main
 * detail, and a "parent" array, if present, becomes the list of quoted comments. The type given to
 * the constructor is stamped onto the result, so the adapter can choose its header.
 */
package com.lorsanex.cloudread.common.comments;

import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsCommentParser extends AbstractParser<NewsComment> {
	private static final boolean DEBUG = false;
	/**
	 * Stays -1 when the no-argument constructor is used; the adapter shows no header for that
	 * value.
	 */
	private int mCommentType=-1;

	public NewsCommentParser() {

	}
	/**
	 * 用于区分 热门评论  还是网友评论 。
	 */
	public NewsCommentParser(int commentType) {
		this.mCommentType=commentType;
	}

	
	@Override
	protected NewsComment parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONObject jsonObject = new JSONObject(response);
		NewsComment newsComment = new NewsComment();
		newsComment.setCommentType(mCommentType);
		newsComment.setNewsCommentDetail(parseChild(jsonObject));
		String parent = getString(jsonObject, "parent");
		// Quoted comments are read only when "parent" is neither empty nor "{}", and the array
		// order is kept. Entry 0 becomes floor 1 in the adapter.
		if (!TextUtils.isEmpty(parent) && !(parent.equals("{}"))) {
			JSONArray jsonArray = new JSONArray(parent);
			ArrayList<NewsCommentDetail> newsCommentList = new ArrayList<NewsCommentDetail>();
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = jsonArray.getJSONObject(i);
				newsCommentList.add(parseChild(js));
			}
			newsComment.setNewsCommentDetails(newsCommentList);
		}

		return newsComment;

	}

	/**
	 * Copies the same set of fields for the main comment and for each quoted one, so the adapter
	 * can render both the same way.
	 */
	private NewsCommentDetail parseChild(JSONObject jsonObject) {
		NewsCommentDetail newsCommentDetail = new NewsCommentDetail();
		newsCommentDetail.setCommentId(getString(jsonObject, "commentId"));
		newsCommentDetail.setNickName(getString(jsonObject, "nickName"));
		newsCommentDetail.setCommentTime(getString(jsonObject, "commentTime"));
		newsCommentDetail.setSourceName(getString(jsonObject, "sourceName"));
		newsCommentDetail.setVideoUrl(getString(jsonObject, "videoUrl"));
		newsCommentDetail.setNewsId(getString(jsonObject, "newsId"));
		newsCommentDetail.setUserImgUrl(getString(jsonObject, "userImgUrl"));
		newsCommentDetail.setIpInfo(getString(jsonObject, "ipInfo"));
		newsCommentDetail.setUpAmount(getInt(jsonObject, "upAmount"));
		// Html.fromHtml turns the HTML content into styled text, and toString keeps only its plain
		// characters.
		newsCommentDetail.setContent(Html.fromHtml(
				getString(jsonObject, "content")).toString());
		newsCommentDetail.setUserId(getString(jsonObject, "userId"));
		newsCommentDetail.setUserName(getString(jsonObject, "userName"));

		return newsCommentDetail;
	}
}
