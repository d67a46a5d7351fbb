/*
 * Turns a JSON response text into a FollowPage holding the top-level code and message plus the
 * header fields and itemList of the nested content object. Each itemList entry becomes a
 * FollowInfo through parserFollowInfo, which in turn builds a BlogSource and a FootprintRecord
 * from optional sub-objects. Field reads go through the inherited getString and getInt.
 */
package com.lorsanex.cloudread.module.follow;

import android.text.Html;
import android.text.TextUtils;

import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.module.footprint.FootprintRecord;
import com.lorsanex.cloudread.parser.AbstractParser;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注列表请求的json解析类
 */
public class FollowPageParser extends AbstractParser<FollowPage>{

	@Override
	protected FollowPage parseInner(String jsonText) throws JSONException,
			IOException, BaseException, ParseException {
		FollowPage followPage = new FollowPage();
		JSONObject json_ = new JSONObject(jsonText);

		String code = getString(json_, "code");
		String message = getString(json_, "message");

		// content and itemList are read as text and parsed again, so text that is not valid JSON
		// makes these constructors throw a JSONException out of parseInner.
		JSONObject content_ = new JSONObject(getString(json_, "content"));
		String lastTime = getString(content_, "lastTime");
		String typeCode = getString(content_,"typecode");
		String bgImg = getString(content_,"bgImg");
		String signature = getString(content_,"abstract");
		JSONArray followList = new JSONArray(getString(content_,"itemList"));

		ArrayList<FollowInfo> list = new ArrayList<FollowInfo>();
		// setFollowList always receives a list, which is empty when itemList has no entries.
		if (followList != null && followList.length() > 0) {
			for (int i = 0; i < followList.length(); i++) {
				JSONObject js = followList.getJSONObject(i);
				FollowInfo item = parserFollowInfo(js);
				list.add(item);
			}
		}

		followPage.setCode(code);
		followPage.setMessage(message);
		followPage.setLastTime(lastTime);
		followPage.setTypeCode(typeCode);
		followPage.setBgImg(bgImg);
		followPage.setSignature(signature);
		followPage.setFollowList(list);

		return followPage;
	}

	private FollowInfo parserFollowInfo(JSONObject json_) {
		FollowInfo result = new FollowInfo();
		// optJSONObject returns null for an absent or non-object value; the helpers below still
		// return an empty object in that case.
		JSONObject source_ = json_.optJSONObject("source");
		JSONObject fp_ = json_.optJSONObject("footMarkLbs");
		
		JSONArray pl = json_.optJSONArray("picList");
		ArrayList<String> picList = new ArrayList<String>();
		if (pl != null && pl.length() > 0) {
			for (int i = 0; i < pl.length(); i++) {
				picList.add(pl.optString(i));
			}
		}
		result.setUserId(getString(json_, "userId"));
		result.setAvatar(getString(json_, "avatar100"));
		result.setNickName(getString(json_, "nickName"));
		// Only attentionType 1 counts as followed; any other value, such as 0 or 2, gives false.
		result.setFollowed(getInt(json_, "attentionType") == 1 ? true : false);
		result.setAbztract(getString(json_, "abstract"));

		result.setUserName(getString(json_, "username"));
		result.setIssueDate(getString(json_, "issueDate"));
		result.setCreateTime(getString(json_, "createTime"));
		String title = getString(json_, "title");
		// The title may carry HTML markup; Html.fromHtml drops the tags, so "<b>Hi</b>" is stored
		// as "Hi". The same is done for content below.
		result.setTitle(Html.fromHtml(title).toString());
		result.setOrginalPicUrl(getString(json_, "orginalPicUrl"));
		result.setSmallPicUrl(getString(json_, "smallPicUrl"));
		result.setMiddlePicUrl(getString(json_, "middlePicUrl"));
		result.setContentId(getString(json_, "contentId"));
		result.setUrl(getString(json_, "url"));

		result.setOperPicLow(getString(json_, "avatar50"));
		result.setOperPicHigh(getString(json_, "avatar120"));
		// avatar100 fills both the avatar and this middle picture.
		result.setOperPicMiddle(getString(json_, "avatar100"));
		result.setMessageType(getString(json_, "messageType"));
		result.setWeixinUrl(getString(json_,"weixinUrl"));
		result.setImageUrl(getString(json_, "imageUrl"));

		result.setVideoUrl(getString(json_, "videoUrl"));
		result.setOriginalTitle(getString(json_, "originalTitle"));
		result.setOrginalTime(getString(json_, "orginalTime"));
		result.setOriginalName(getString(json_, "originalName"));
		result.setParentName(getString(json_, "parentName"));
		
		String content = getString(json_, "content");
		result.setContent(Html.fromHtml(content).toString());
		
		result.setPicList(picList);
		
		result.setBlogForward(getString(json_, "weibo_forward"));
		result.setBlogSource(parserBlogSource(source_));
		
		result.setCommAmount(getString(json_, "commAmount"));
		result.setTypeName(getString(json_, "typeName"));
		result.setUserType(getString(json_, "userType"));
		result.setWebUrl(getString(json_,"wurl"));
		
		result.setFootprintRecord(parserFootprintRecord(fp_));
		
		return result;
	}
	
	private BlogSource parserBlogSource(JSONObject json_){
		// A BlogSource is returned even without a source object, so setBlogSource is never given
		// null.
		BlogSource blog = new BlogSource();
		if(json_!=null){
			blog.setCreateTime(getString(json_, "createTime"));
			blog.setMiddlePicUrl(getString(json_, "middlePicUrl"));
			blog.setNickName(getString(json_, "nickName"));
			blog.setOrginalPicUrl(getString(json_, "orginalPicUrl"));
			blog.setSmallPicUrl(getString(json_, "smallPicUrl"));
			blog.setUserName(getString(json_,"userName"));
			blog.setTitle(getString(json_, "title"));
		}
		return blog;
	}
	
	private FootprintRecord parserFootprintRecord(JSONObject json_){
		FootprintRecord foot = new FootprintRecord();
		if(json_!=null){
			// The address is read after the coordinates, so a lat or lon that fails to parse also
			// leaves mSignContent unset.
			try {
				String lat = getString(json_, "lat");
				String lon = getString(json_, "lon");
				// Empty coordinates are skipped rather than parsed, so the record keeps its
				// default values for them.
				if(!TextUtils.isEmpty(lat)) {
					foot.setmLatitude(Double.parseDouble(lat));
				}
				if(!TextUtils.isEmpty(lon)) {
					foot.setmLongitude(Double.parseDouble(lon));
				}
				foot.setmSignContent(getString(json_, "address"));
			}catch(Exception e) {
				// 坐标无法解析时忽略
			}
		}
		
		return foot;
	}
}
