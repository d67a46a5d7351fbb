/*
 * Feeds a RecyclerView with live-broadcast comments followed by one extra footer row, so the item
 * count is the list size plus one and the last position is the footer. When the footer is bound,
 * its load-more layout and empty-text view are kept in adapter fields. Callers switch these views
 * through the two toggle methods, which do nothing until that bind happens. A comment is shown on
 * the right when the stored user id matches its author, and on the left otherwise.
 */
package com.lorsanex.cloudread.module.news.living.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.comments.NewsComment;
import com.lorsanex.cloudread.common.comments.NewsCommentDetail;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.TimeUtils;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.List;

/**
 * 直播评论adapter
 */
public class LivingCommentsAdapter extends RecyclerView.Adapter<LivingCommentsAdapter.ViewHolder> {
    /**
     * View type ids returned by getItemViewType and read back in onCreateViewHolder to pick the
     * layout to inflate.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 2;

    private Context mContext;
    private List<NewsComment> mList;
    /**
     * Both footer views stay null until onBindViewHolder has bound the footer row, and they then
     * point at that holder's views.
     */
    private TextView mTvEmpty;     // 空评论时显示布局
    private ViewGroup mLayoutMore; // 加载更多评论布局

    public LivingCommentsAdapter(Context context, List<NewsComment> commentList) {
        mContext = context;
        mList = commentList;
    }

    public List<NewsComment> getList() {
        return mList;
    }

    /**
     * Replaces the list reference only; the RecyclerView is not notified here.
     */
    public void setList(List<NewsComment> list) {
        this.mList = list;
    }

    /**
     * The footer is the last position, so with three comments positions 0 to 2 are TYPE_NORMAL and
     * position 3 is TYPE_FOOTER.
     */
    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_NORMAL;
    }

    /**
     * A null list still yields 1, so only the footer row is shown.
     */
    @Override
    public int getItemCount() {
        return mList != null ? mList.size() + 1 : 1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_FOOTER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.listview_footer, null);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_living_comments, null);
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_FOOTER) {
            // Keeping the footer's views in fields is what lets toggleLoadFooter and
            // toggleEmptyFooter reach them outside the binding pass.
            mLayoutMore = holder.layoutMore;
            mTvEmpty = holder.tvEmpty;
        } else {
            // Binding any comment row hides the load-more layout, but only once the footer has
            // been bound.
            toggleLoadFooter(false);
            NewsComment comment = mList.get(position);
            NewsCommentDetail newsCommentDetail = comment.getNewsCommentDetail();
            if (newsCommentDetail != null) {
                // An empty stored id never matches, so with no user id saved every comment goes to
                // the left layout.
                String currentUserId = SharedPreferencesUtil.readString("userId", "");
                if (!TextUtils.isEmpty(currentUserId) && currentUserId.equals(newsCommentDetail.getUserId())) {//发表者
                    // Each branch hides the opposite side because a recycled holder may still show
                    // the side set for an earlier position.
                    holder.layoutLeft.setVisibility(View.GONE);
                    holder.layoutRight.setVisibility(View.VISIBLE);
                    holder.imgUsericonRight.displayImage(newsCommentDetail.getUserImgUrl());
                    holder.tvCommentRight.setText(newsCommentDetail.getContent());
                    holder.tvTimeRight.setText(TimeUtils.getDateTime("yyyy-MM-dd HH:mm", newsCommentDetail.getCommentTime()));
                } else {
                    holder.layoutRight.setVisibility(View.GONE);
                    holder.layoutLeft.setVisibility(View.VISIBLE);
                    holder.imgUsericonLeft.displayImage(newsCommentDetail.getUserImgUrl());
                    holder.tvCommentLeft.setText(newsCommentDetail.getContent());
                    holder.tvTimeLeft.setText(TimeUtils.getDateTime("yyyy-MM-dd HH:mm", newsCommentDetail.getCommentTime()));
                }
            } else {
                // A comment without detail hides both sides, leaving the row blank.
                holder.layoutLeft.setVisibility(View.GONE);
                holder.layoutRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Showing the load-more layout first hides the empty text so the two never appear together;
     * the call is ignored while mLayoutMore is null.
     */
    public void toggleLoadFooter(boolean show) {
        if (mLayoutMore != null) {
            if (show) {
                toggleEmptyFooter(false);
                mLayoutMore.setVisibility(View.VISIBLE);
            } else {
                mLayoutMore.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Needs both footer views bound; showing the empty text hides the load-more layout, while
     * hiding it leaves the load-more layout as it was.
     */
    public void toggleEmptyFooter(boolean show) {
        if (mLayoutMore != null && mTvEmpty != null) {
            if (show) {
                mLayoutMore.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
            } else {
                mTvEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Serves both layouts, so it looks up comment and footer ids alike; findViewById leaves null
     * any field whose id the inflated layout lacks.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ViewGroup layoutLeft;
        UserImageView imgUsericonLeft;
        TextView tvCommentLeft;
        TextView tvTimeLeft;
        ViewGroup layoutRight;
        UserImageView imgUsericonRight;
        TextView tvCommentRight;
        TextView tvTimeRight;

        ViewGroup layoutMore;
        TextView tvEmpty;

        public ViewHolder(View itemView) {
            super(itemView);
            layoutLeft = (ViewGroup) itemView.findViewById(R.id.layout_left);
            imgUsericonLeft = (UserImageView) itemView.findViewById(R.id.img_usericon_left);
            tvCommentLeft = (TextView) itemView.findViewById(R.id.tv_comment_left);
            tvTimeLeft = (TextView) itemView.findViewById(R.id.tv_time_left);
            layoutRight = (ViewGroup) itemView.findViewById(R.id.layout_right);
            imgUsericonRight = (UserImageView) itemView.findViewById(R.id.img_usericon_right);
            tvCommentRight = (TextView) itemView.findViewById(R.id.tv_comment_right);
            tvTimeRight = (TextView) itemView.findViewById(R.id.tv_time_right);

            // Foot item
            layoutMore = (ViewGroup) itemView.findViewById(R.id.layout_more);
            tvEmpty = (TextView) itemView.findViewById(R.id.tv_empty);
        }
    }
}
