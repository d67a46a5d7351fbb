/*
 * Opens the comment list for a content item unless comments are closed for it.
 */
package com.lorsanex.cloudread.common.comments;

import android.content.Context;
import android.content.Intent;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.ToastUtil;

/**
 * 类描述：评论通用工具类
 */
public class CommentUtil {

	private static final String COMMENT_OPEN = "3";

	/**
	 * 显示评论列表
	 * 
	 * @param context
	 *            上下文
	 * @param messageType
	 *            评论类型
	 * @param contentId
	 *            评论内容Id
	 * @param commentFlag
	 *            是否支持评论标识
	 */
	public static void showComment(Context context, String messageType,
			String contentId, String commentFlag) {
		try {
			// Only message type "230" is gated by the flag; for example, ("230", "3") opens the
			// list, ("230", "0") shows comment_closed, and any other type opens the list whatever
			// the flag is.
			if (String.valueOf(230).equals(
					messageType)
					&& !COMMENT_OPEN.equals(commentFlag)) {
				ToastUtil.showToast(R.string.comment_closed);
			} else {
				Intent intent = new Intent(context, NewsCommentActivity.class);
				intent.putExtra("fileUuid", contentId);
				intent.putExtra("messageType", messageType);
				context.startActivity(intent);
			}
		} catch (Exception e) {
			ToastUtil.showToast(R.string.comment_failed);
		}
	}
}
