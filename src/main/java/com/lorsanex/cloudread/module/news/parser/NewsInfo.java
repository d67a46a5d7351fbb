/*
 * Describes one news item as a flat set of string fields covering article, media, topic,
 * interaction and live data, copied in and out through plain getters and setters. Identity rests
 * on newsId alone: equals and hashCode ignore every other field, so list lookups and removals
 * match items by id. The static removeDuplicate builds a new order-keeping list that drops later
 * items whose id was already seen. Setters store whatever they get, including null, so only fields
 * never set are sure to read back as an empty string.
 */
package com.lorsanex.cloudread.module.news.parser;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

/**
 * 新闻信息. Filled by NewsInfoParser and the DB helpers; String fields start as "".
 */
public class NewsInfo implements BaseType, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * The only field that equals, hashCode and removeDuplicate look at; changing it on an item
	 * already held in a HashSet or used as a HashMap key strands that entry under its old hash.
	 */
	private String newsId = "";
	private String title = "";
	private String author = "";
	private String summary = "";
	private String url = "";
	private String titleImg = "";
	private String time = "";
	private String groupId = "";
	private String content = "";
	private String shareUrl = "";	// 分享网址
	private String weixinUrl = "";
	/**
	 * Counts such as this one, commAmount, bbsClicks and bbsCommentCount are kept as text, so
	 * arithmetic needs parsing and an unset value is "" rather than 0.
	 */
	private String ups = "";
	private String fileUuid = "";
	private String commAmount = "";	// 评论数
	/**
	 * Compare with "3".equals(...) rather than parsing, since an unset flag is "" and
	 * Integer.parseInt("") throws NumberFormatException.
	 */
	private String commentFlag = "";	// "3" = 评论开放
	private String origin = "";
	private String priority = "";
	private String typeId = "";
	private String newsTag = "";
	private String channelId = "";
	/**
	 * String values, so an unset type is "" and matches neither "0" nor "1".
	 */
	private String bannerType = "";	// "0" banner, "1" list
	private String banner = "";	// Banner链接 (img720)
	private String fullFormatTime = "";
	private String showTime = "";
	private String bbsClicks = "";
	private String bbsCommentCount = "";
	private String videoUrl = "";	// 视频链接 (mp4Path)
	private String topicId = "";	// 专题id (thumbnailPath)
	private String channelName = "";
	/**
	 * Holds unparsed text; a reader must parse it itself, and the unset value "" is not a valid
	 * JSON array.
	 */
	private String imgArr = "";	// JSON array text
	private String timeline = "";	// 时间线 (timelinera)
	private String blogId = "";
	private String userId = "";
	private String interactId = "";	// 互动
	private String hdType = "";
	private String joinCount = "";	// 直播
	private String liveId = "";
	private String liveType = "";
	private String liveBegin = "";
	private String liveEnd = "";
	private String liveStatus = "";

	public String getNewsId() {
		return newsId;
	}

	public void setNewsId(String newsId) {
		this.newsId = newsId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitleImg() {
		return titleImg;
	}

	public void setTitleImg(String titleImg) {
		this.titleImg = titleImg;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getUps() {
		return ups;
	}

	public void setUps(String ups) {
		this.ups = ups;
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

	public String getOrigin() {
		return origin;
	}

	public void setOrigin(String origin) {
		this.origin = origin;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getNewsTag() {
		return newsTag;
	}

	public void setNewsTag(String newsTag) {
		this.newsTag = newsTag;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getBannerType() {
		return bannerType;
	}

	public void setBannerType(String bannerType) {
		this.bannerType = bannerType;
	}

	public String getBanner() {
		return banner;
	}

	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getFullFormatTime() {
		return fullFormatTime;
	}

	public void setFullFormatTime(String fullFormatTime) {
		this.fullFormatTime = fullFormatTime;
	}

	public String getShowTime() {
		return showTime;
	}

	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}

	public String getBbsClicks() {
		return bbsClicks;
	}

	public void setBbsClicks(String bbsClicks) {
		this.bbsClicks = bbsClicks;
	}

	public String getBbsCommentCount() {
		return bbsCommentCount;
	}

	public void setBbsCommentCount(String bbsCommentCount) {
		this.bbsCommentCount = bbsCommentCount;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getImgArr() {
		return imgArr;
	}

	public void setImgArr(String imgArr) {
		this.imgArr = imgArr;
	}

	public String getTimeline() {
		return timeline;
	}

	public void setTimeline(String timeline) {
		this.timeline = timeline;
	}

	public String getBlogId() {
		return blogId;
	}

	public void setBlogId(String blogId) {
		this.blogId = blogId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getInteractId() {
		return interactId;
	}

	public void setInteractId(String interactId) {
		this.interactId = interactId;
	}

	public String getHdType() {
		return hdType;
	}

	public void setHdType(String hdType) {
		this.hdType = hdType;
	}

	public String getJoinCount() {
		return joinCount;
	}

	public void setJoinCount(String joinCount) {
		this.joinCount = joinCount;
	}

	public void setLiveId(String liveId) {
		this.liveId = liveId;
	}

	public String getLiveType() {
		return liveType;
	}

	public void setLiveType(String liveType) {
		this.liveType = liveType;
	}

	public void setLiveBegin(String liveBegin) {
		this.liveBegin = liveBegin;
	}

	public void setLiveEnd(String liveEnd) {
		this.liveEnd = liveEnd;
	}

	public String getLiveStatus() {
		return liveStatus;
	}

	public void setLiveStatus(String liveStatus) {
		this.liveStatus = liveStatus;
	}

	/**
	 * 新闻列表去重 (by newsId, keeping the first). Takes a Collection so that subclasses can keep
	 * their own List-typed removeDuplicate (e.g. XuanCollectInfo) without an erasure clash.
	 */
	public static List<NewsInfo> removeDuplicate(Collection<? extends NewsInfo> list) {
		// Always a fresh list, so the input collection is not modified; the items in it are the
		// same objects, not copies.
		List<NewsInfo> result = new ArrayList<NewsInfo>();
		// Ids already taken; a HashSet also accepts a null id, so items with null ids collapse to
		// the first of them.
		HashSet<String> seenIds = new HashSet<String>();
		// A null or empty input yields an empty list rather than null.
		if (list != null && list.size() > 0) {
			// Input order is kept and the first item per id wins: ids a, b, a, c give the first,
			// second and fourth items. Elements must be non-null, since getNewsId is called on
			// each.
			for (NewsInfo info : list) {
				if (!seenIds.contains(info.getNewsId())) {
					seenIds.add(info.getNewsId());
					result.add(info);
				}
			}
		}
		return result;
	}

	/**
	 * Same news = same newsId, so a freshly parsed item matches the one already in a list.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// instanceof rather than a class check, so a subclass such as ReadNewsInfo equals a plain
		// NewsInfo with the same id; a null argument fails here and returns false.
		if (!(o instanceof NewsInfo)) {
			return false;
		}
		String id = ((NewsInfo) o).newsId;
		// Null-safe comparison, since a setter may have stored null; two items never given an id
		// are equal because both hold "".
		return newsId == null ? id == null : newsId.equals(id);
	}

	@Override
	public int hashCode() {
		// Matches equals: equal ids give equal hashes, and a null id hashes to 0, in step with the
		// equals branch that treats two nulls as equal.
		return newsId == null ? 0 : newsId.hashCode();
	}
}
