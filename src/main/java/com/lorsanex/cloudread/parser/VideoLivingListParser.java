/*
 * Turns a paged JSON response of live posts into a LivingListMessages that holds the response
 * code, the current and total page, and one LivingListMessage per element of the content array.
 * parseInner reads the top-level fields and loops over content. It hands each object to
 * parserItem, which copies the post fields and the author fields from the nested liveUser object.
 * Depending on releaseType, parserItem also adds either a list of image URLs or a list of videos.
 */
package com.lorsanex.cloudread.parser;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.LivingListMessage;
import com.lorsanex.cloudread.model.LivingListMessages;
import com.lorsanex.cloudread.model.VideoInfor;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoLivingListParser extends AbstractParser<LivingListMessages> {

	/**
	 * The code and page numbers are copied as read. The list keeps the order of the content array,
	 * and an empty array gives an empty, non-null list.
	 */
	@Override
	protected LivingListMessages parseInner(String response)
			throws JSONException, IOException, BaseException, ParseException {
		JSONObject json = new JSONObject(response);
		LivingListMessages message = new LivingListMessages();
		ArrayList<LivingListMessage> messageList = new ArrayList<LivingListMessage>();
		String code = getString(json, "code");
		int currentPage = getInt(json, "currentPage");
		int totalPage = getInt(json, "totalPage");

		JSONArray jsonArray = json.getJSONArray("content");
		if (jsonArray != null) {
			JSONObject item = null;
			LivingListMessage livingMessage = null;
			for (int i = 0; i < jsonArray.length(); i++) {
				item = jsonArray.getJSONObject(i);
				livingMessage = parserItem(item);
				messageList.add(livingMessage);
			}
		}
		message.setCode(code);
		message.setCurrentPage(currentPage);
		message.setTotalPage(totalPage);
		message.setList(messageList);
		return message;
	}

	private LivingListMessage parserItem(JSONObject item) throws JSONException {
		LivingListMessage message = new LivingListMessage();
		if (item != null) {
			message.setTime(getString(item, "publishAt"));
			message.setContent(getString(item, "content"));
			message.setUpNum(getString(item, "upNum"));
			message.setLiveId(getString(item, "liveId"));
			// The author's name and avatars come from the nested liveUser object, not from the
			// post itself.
			JSONObject object = item.getJSONObject("liveUser");
			message.setName(getString(object, "xuanName"));
			message.setAvatar50Url(getString(object, "avatar50Url"));
			message.setAvatar180Url(getString(object, "avatar180Url"));
			String releaseType = getString(item, "releaseType");
			message.setReleaseType(releaseType);
			// Only type "1" reads imageList and only type "3" reads videoList; any other
			// releaseType leaves both media lists unset.
			if (releaseType.equals("1")) {
				JSONArray jsonArray = item.getJSONArray("imageList");
				ArrayList<String> urls = new ArrayList<String>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						String url = jsonArray.getString(i);
						urls.add(url);
					}
					message.setImageUrl(urls);
				}
			} else if (releaseType.equals("3")) {
				JSONArray jsonArray = item.getJSONArray("videoList");
				ArrayList<VideoInfor> videos = new ArrayList<VideoInfor>();
				if (jsonArray != null) {
					for (int i = 0; i < jsonArray.length(); i++) {
						// Each video entry becomes one VideoInfor with its cut picture, MP4 URL,
						// thumbnail and id, kept in array order.
						JSONObject video = jsonArray.getJSONObject(i);
						VideoInfor videoInfor = new VideoInfor();
						videoInfor.setCutPic(getString(video, "cutPic"));
						videoInfor.setMp4Url(getString(video, "mp4Url"));
						videoInfor.setThumbnail(getString(video, "thumbnail"));
						videoInfor.setVideoId(getString(video, "videoId"));
						videos.add(videoInfor);
					}
					message.setVideoList(videos);
				}
			}
		}
		return message;
	}
	private static final boolean DEBUG = false;
}
