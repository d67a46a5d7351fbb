/*
 * A serializable holder for comment data: a list of details, one single detail and an int type,
 * each with plain accessors and no checks.
 */
package com.lorsanex.cloudread.common.comments;

import com.lorsanex.cloudread.model.BaseType;

import java.io.Serializable;
import java.util.ArrayList;

public class NewsComment implements BaseType, Serializable {

    /**
     * A fixed id keeps serialized copies readable as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;
	/**
	 * Package-private, so code in this package can set fields directly; the references are null
	 * and commentType is 0 until set.
	 */
	ArrayList<NewsCommentDetail> newsCommentDetails;
	NewsCommentDetail newsCommentDetail;
	int commentType;
	
	
	public int getCommentType() {
		return commentType;
	}
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}
	public NewsCommentDetail getNewsCommentDetail() {
		return newsCommentDetail;
	}
	public void setNewsCommentDetail(NewsCommentDetail newsCommentDetail) {
		this.newsCommentDetail = newsCommentDetail;
	}
	public ArrayList<NewsCommentDetail> getNewsCommentDetails() {
		return newsCommentDetails;
	}
	public void setNewsCommentDetails(
			ArrayList<NewsCommentDetail> newsCommentDetails) {
		this.newsCommentDetails = newsCommentDetails;
	}
	
	
}
