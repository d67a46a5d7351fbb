/*
 * Shows saved CollectFollowInfo entries with their title, collect date and origin, and each row
 * shows either a share action or a delete icon depending on the edit flag. Share opens a
 * MoreOptionsPop. Tapping the row opens LinkTextActivity unless the content type is "60". Delete
 * sends a DeleteCollectTask with the collect id and content type, and on success removes that
 * row's item and refreshes. The list may be null: getCount and getItem treat it as empty and clear
 * skips it. Neither setEdit nor setItemList redraws, so the caller calls notifyDataSetChanged
 * after them.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.module.news.parser.CollectFollowInfo;
import com.lorsanex.cloudread.module.news.task.DeleteCollectTask;
import com.lorsanex.cloudread.net.RequestCallback;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 收藏关注--载畅关注
 */
public class CollectFollowAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Null when built with the one-argument constructor and not yet set; getCount then reports 0
     * rows.
     */
    protected List<CollectFollowInfo> mListItems;
    protected LayoutInflater mListContainer;
    /**
     * Read in getView on each bind, so a change shows only after the rows are rebound.
     */
    private boolean mIsEdit; // 是否为编辑状态

    public CollectFollowAdapter(Context context) {
        this.mContext = context;
        this.mListContainer = LayoutInflater.from(mContext);
    }

    public CollectFollowAdapter(Context context, List<CollectFollowInfo> list) {
        this.mContext = context;
        this.mListContainer = LayoutInflater.from(mContext);
        setItemList(list);
    }

    @Override
    public int getCount() {
        return null != mListItems ? mListItems.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    public void clear() {
        if (mListItems != null) {
            mListItems.clear();
        }
    }
    @Override
    public Object getItem(int position) {
        // Returns null for a null list; with a list, an out-of-range position throws.
        return (null != mListItems) ? mListItems.get(position) : null;
    }

    public void setItemList(List<CollectFollowInfo> list) {
        // Stores the caller's list by reference; later changes made through it appear after
        // notifyDataSetChanged.
        this.mListItems = list;
    }

    public List<CollectFollowInfo> getItemList() {
        return mListItems;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(this.mContext)
                    .inflate(R.layout.list_item_collect_follow, null);
            holder.newsOrigin = (TextView) convertView.findViewById(R.id.news_origin);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.news_title);
            holder.newsTime = (TextView) convertView.findViewById(R.id.collect_time);
            holder.newsShareOption = (TextView) convertView.findViewById(R.id.collect_share);
            holder.deleteImg = (ImageView) convertView.findViewById(R.id.delete_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A null entry skips all text and listener setup, and the view is returned as it was
        // inflated or recycled.
        final CollectFollowInfo collectInfo = mListItems.get(position);
        if (collectInfo != null) {
            holder.newsTitle.setText(collectInfo.getTitle());
            holder.newsTime.setText(collectInfo.getCollectDate());
            holder.newsOrigin.setText(collectInfo.getOrigin());
            // Captured once so the share, delete and open listeners all use this bind's content
            // type.
            final String contentType = collectInfo.getContentType();
            // Exactly one of the two controls is visible: the delete icon in edit mode, the share
            // action otherwise.
            if (mIsEdit) {
                holder.deleteImg.setVisibility(View.VISIBLE);
                holder.newsShareOption.setVisibility(View.GONE);
            } else {
                holder.deleteImg.setVisibility(View.GONE);
                holder.newsShareOption.setVisibility(View.VISIBLE);
            }
            holder.newsShareOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    String shareId = String.valueOf(collectInfo.getCollectId());
                    // The shared title is the app name, a colon and a space, then the entry title,
                    // e.g. "<app name>: <title>".
                    String title = mContext.getResources().getString(R.string.cloudread_app_name) + ": " +
                            collectInfo.getTitle();
                    MoreOptionsPop moreOptionsPop = new MoreOptionsPop(CollectFollowAdapter.this.mContext);
                    moreOptionsPop.show(false, contentType, shareId, "", title, collectInfo.getUrl(), "", null);
                }
            });
            holder.deleteImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The position is captured at bind time and used to find the item removed on success.
                    clickDeleteCollection(collectInfo.getCollectId(), contentType, position);
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() { // 进入新闻到阅读界面
                @Override
                public void onClick(View arg0) {
                    // 不打开视频
                    if (!String.valueOf(60).equals(contentType)) {
                        Intent intent = new Intent(mContext, LinkTextActivity.class);
                        intent.putExtra("isFrom", contentType); // 进入时，传过去进入来源
                        intent.putExtra("title", collectInfo.getTitle());
                        // The newsId extra carries the collect id, the same id that share and
                        // delete use.
                        intent.putExtra("newsId", collectInfo.getCollectId());
                        intent.putExtra("url", collectInfo.getUrl());
                        mContext.startActivity(intent);
                    }
                }
            });
        }
        return convertView;
    }

    class ViewHolder {
        TextView newsOrigin;
        TextView newsTitle;
        TextView newsTime;
        TextView newsShareOption;
        ImageView deleteImg;
    }

    public boolean isEdit() {
        return mIsEdit;
    }

    public void setEdit(boolean mIsEdit) {
        this.mIsEdit = mIsEdit;
    }

    // 删除收藏的新闻
    private void clickDeleteCollection(String id, String contentType, final int pos) {
        // Form fields for the request; ids holds the single collect id of this row.
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("ids", id));
        nameValuePairs.add(new BasicNameValuePair("appFrom", "1"));
        nameValuePairs.add(new BasicNameValuePair("contentType", contentType));
        // Resolved before the request is sent; if the list holds no more than pos items, e.g. pos
        // 3 with 3 items, target is null and success removes nothing.
        final CollectFollowInfo target = mListItems.size() > pos ? mListItems.get(pos) : null;
        DeleteCollectTask deleteCollection = new DeleteCollectTask(mContext,
                new RequestCallback<ReturnMessage>() {
                    @Override
                    public void onTaskSucceed(int statusCode, ReturnMessage result) {

                        // Removal is of the item shown in the row when delete was tapped; it is
                        // skipped if that item is no longer in the list.
                        if (target != null && mListItems.remove(target)) {
                            // The refresh runs only when an item was removed, and remove takes the
                            // first element equal to target.
                            notifyDataSetChanged();
                        }
                        // The success toast shows even when no item was removed.
                        ToastUtil.showToast(R.string.delete_collection_success);
                    }

                    @Override
                    public void onTaskErr(Exception e) {
                        // On failure the list and view are left as they were.
                        ToastUtil.showToast(R.string.collection_fail);
                    }
                }, nameValuePairs);
        // The result arrives through the callback above; the list is not touched until one of its
        // methods runs.
        deleteCollection.execute();
    }
}
