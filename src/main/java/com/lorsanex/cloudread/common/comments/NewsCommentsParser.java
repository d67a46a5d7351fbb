/*
 * Builds a NewsComments page from a comment-list reply. The paging totals are copied, then each
 * entry of the contentAll array becomes a NewsComment. Its main detail and its optional list of
 * parent details are all filled by parseChild. The comment type given to the constructor is
 * stamped only on the first entry of the first page, and every other entry gets -1.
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

public class NewsCommentsParser extends AbstractParser<NewsComments> {

    private static final boolean DEBUG = false;
    
	/**
	 * Stays -1 when the parser is built with the no-argument constructor, and is copied onto at
	 * most one comment per parse.
	 */
	private int mCommentType = -1;
	
	public NewsCommentsParser() {
		
	}
	
	public NewsCommentsParser(int type) {
		mCommentType = type;
	}
	
	@Override
	protected NewsComments parseInner(String response) throws JSONException,
			IOException, BaseException, ParseException {
		JSONObject jsonObject = new JSONObject(response);
		NewsComments newsComments = new NewsComments();
		newsComments.setTotalRows(getInt(jsonObject, "totalRows"));
		newsComments.setCurrentPage(getString(jsonObject, "currentPage"));
		newsComments.setTotalPage(getInt(jsonObject, "totalPage"));
		String contentAll = getString(jsonObject, "contentAll");
		if (!TextUtils.isEmpty(contentAll)) {
			JSONArray jsonArray = new JSONArray(contentAll);
			ArrayList<NewsComment> newsCommentList = new ArrayList<NewsComment>();
			for (int i = 0; i < jsonArray.length(); i++) {
				NewsComment newsComment = new NewsComment();
				// Example: when currentPage is "1" or empty, entry 0 is marked with mCommentType.
				// When currentPage is "2", all entries, entry 0 included, get -1.
				if (i == 0 && (TextUtils.isEmpty(newsComments.getCurrentPage()) || "1".equals(newsComments.getCurrentPage()))) {
					newsComment.setCommentType(mCommentType);
				} else {
					newsComment.setCommentType(-1);
				}
				JSONObject json = jsonArray.getJSONObject(i);
				newsComment.setNewsCommentDetail(parseChild(json));
				String parent = getString(json, "parent");
				// An empty object "{}" is skipped because it cannot be parsed as a JSONArray.
				// Otherwise each element becomes a NewsCommentDetail, kept in array order.
				if (!TextUtils.isEmpty(parent) && !parent.equals("{}")) {
					JSONArray jsonArraySub = new JSONArray(parent);
					ArrayList<NewsCommentDetail> newsCommentDetailList = new ArrayList<NewsCommentDetail>();
					for (int j = 0; j < jsonArraySub.length(); j++) {
						JSONObject js = jsonArraySub.getJSONObject(j);
						newsCommentDetailList.add(parseChild(js));
					}
					newsComment.setNewsCommentDetails(newsCommentDetailList);
				}
				newsCommentList.add(newsComment);
			}
			newsComments.setNewsCommentList(newsCommentList);
		}
		return newsComments;
	}
	
	/**
	 * Copies one comment object's string fields and its up count into a NewsCommentDetail. It is
	 * used both for each top-level entry and for each element of its parent array.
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
		String contentStr= getString(jsonObject, "content");
		// 转转意  利用Html 类把里面特殊字符 转正常字符
		newsCommentDetail.setContent(Html.fromHtml(contentStr).toString());
		newsCommentDetail.setUserId(getString(jsonObject, "userId"));
		newsCommentDetail.setUserName(getString(jsonObject, "userName"));
		return newsCommentDetail;
	}

}
