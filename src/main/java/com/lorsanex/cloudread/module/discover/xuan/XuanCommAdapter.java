/*
 * Backs a list that previews a news item's comments in at most three rows. With three or more
 * comments, the first two rows show a name and text, and the third row is a footer with a more
 * button that opens the full comments through CommentUtil. The comment list comes from the
 * constructor or setList, and setNewsCommInfo must be called before the footer is tapped so it
 * passes the right flag and file id.
 */
package com.lorsanex.cloudread.module.discover.xuan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.comments.NewsComment;
import com.lorsanex.cloudread.common.comments.NewsCommentDetail;

import java.util.ArrayList;

public class XuanCommAdapter extends BaseAdapter {

	/**
	 * Starts empty, so a null list given to the constructor still yields a count of zero; setList
	 * replaces it outright, so it must not be given null because getCount reads its size.
	 */
	private ArrayList<NewsComment> mList = new ArrayList<NewsComment>();
	private LayoutInflater mInflater;
	
	private String mCommentFlag;
	private String mFileUuid;
	
	/**
	 * View type codes; getViewTypeCount returns 2 so the comment row and footer layouts are
	 * recycled separately.
	 */
	private static final int BOTTOM = 1;
	private static final int MIDDLE = 0;

	private Context mContext;

	public XuanCommAdapter(Context context, ArrayList<NewsComment> commList) {
		mContext = context;
		if (commList != null) {
			mList = commList;
		}
		mInflater = LayoutInflater.from(mContext);
	}
	
	public void setNewsCommInfo(String commentFlag, String fileUuid) {
		mCommentFlag = commentFlag;
		mFileUuid = fileUuid;
	}

	public ArrayList<NewsComment> getList() {
		return mList;
	}

	public void setList(ArrayList<NewsComment> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		// Caps rows at three. Five comments give rows 0 to 2, with row 2 the footer; two comments
		// give rows 0 and 1 and no footer.
		int count = mList.size();
		if(count >2){
			count=3;
		}
		return count;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 2 ? BOTTOM : MIDDLE;
	}

	@Override
	public NewsComment getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) == MIDDLE) {
				convertView = mInflater.inflate(R.layout.xuan_friend_comm_list_item, null);
				holder.tvCommUsername = (TextView) convertView.findViewById(R.id.tv_comm_username);
				holder.tvComment = (TextView) convertView.findViewById(R.id.tv_comm);
			} else if (getItemViewType(position) == BOTTOM) {
				convertView = mInflater.inflate(R.layout.xuan_comm_footer, null);
				holder.btCommMore = (ImageButton) convertView.findViewById(R.id.xuan_comment_more);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (getItemViewType(position) == MIDDLE) {
			// Only positions 0 and 1 are middle rows, so this index is always within the list.
			NewsComment newsComment = mList.get(position);
			if (newsComment != null) {
				NewsCommentDetail newsComm = newsComment.getNewsCommentDetail();
				if (newsComm != null) {
					holder.tvCommUsername.setText(newsComm.getNickName() + ": ");
					holder.tvComment.setText(newsComm.getContent());
				}
			}
		} else if (getItemViewType(position) == BOTTOM) {
			holder.btCommMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommentUtil.showComment(mContext, String.valueOf(230), mFileUuid, mCommentFlag);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {

		TextView tvCommUsername;
		TextView tvComment;
		
		ImageButton btCommMore;
	}

}
