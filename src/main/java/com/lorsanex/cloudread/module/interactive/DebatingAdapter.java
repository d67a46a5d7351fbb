/*
 * A list adapter that shows each Debate as a row with the poster's avatar, nickname, title, post
 * time and support and oppose counts. Rows are recycled through a ViewHolder stored as the row
 * view's tag. Each bind gives the avatar view a bundle identifying the poster. The share label
 * opens a MoreOptionsPop with an invitation title and a detail link built from the debate id.
 */
package com.lorsanex.cloudread.module.interactive;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.view.UserImageView;

import java.util.ArrayList;

public class DebatingAdapter extends BaseAdapter {
    /**
     * Cached child views of one row, stored as the row's tag so recycled rows skip the
     * findViewById lookups.
     */
    class ViewHolder {
        /*
         * 发起辩论人头像 
         */
        UserImageView tvHeadImg;
        /*
         * 发起辩论人昵称
         */
        TextView tvAuthor;
        /*
         * 辩论题目
         */
        TextView tvTitle;
        /*
         * 辩论发布时间
         */
        TextView tvTime;
        /*
         * 赞成人数
         */
        TextView tvApprove;
        /*
         * 反对人数
         */
        TextView tvOppose;
        /*
         * 分享按钮
         */
        TextView tvShare;
        /*
         * 布局文件
         */
        LinearLayout layoutDebating;
    }

    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Kept by reference: clearData empties the caller's own list, and neither it nor setList
     * notifies the view, so callers refresh the list themselves.
     */
    private ArrayList<Debate> list;

    public DebatingAdapter(Context context, ArrayList<Debate> list) {
        this.mContext = context;
        this.list = list;
        init();
    }

    private void init() {
        this.mInflater = LayoutInflater.from(mContext);
    }

    public ArrayList<Debate> getList() {
        return list;
    }

    public void setList(ArrayList<Debate> list) {
        this.list = list;
    }
    public void clearData(){
        list.clear();
    }

    @Override
    public int getCount() {
        // The list must be non-null here; the constructor and setList accept whatever is passed.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so they change when the list is reordered or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root layout parameters from the XML are not
            // applied to the row.
            convertView = mInflater.inflate(R.layout.cloudread_list_item_debating, null);
            holder.tvHeadImg = (UserImageView) convertView.findViewById(R.id.user_headimg);
            holder.tvAuthor = (TextView) convertView.findViewById(R.id.username);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
            holder.tvTime = (TextView) convertView.findViewById(R.id.time);
            holder.tvApprove = (TextView) convertView.findViewById(R.id.approver_view);
            holder.tvOppose = (TextView) convertView.findViewById(R.id.oppose_view);
            holder.tvShare = (TextView) convertView.findViewById(R.id.share_text);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Declared final so that the share click listener captures this row's debate and not a
        // later one bound to the recycled view.
        final Debate debate = list.get(position);
        holder.tvAuthor.setText(debate.getUserNickName());
        holder.tvTitle.setText(debate.getTitle());
        holder.tvTime.setText(debate.getPostTime());
        holder.tvApprove.setText(debate.getPositiveCount());
        holder.tvOppose.setText(debate.getNegativeCount());
        String picUrl = debate.getUserImgUrl();
        // A new bundle is set on every bind, so a recycled avatar always refers to the current
        // row's poster.
        Bundle bundle = new Bundle();
        bundle.putBoolean("debate", true);
        bundle.putString("userId", debate.getUserName());
        bundle.putString("userName", debate.getUserNickName());
        holder.tvHeadImg.setData(bundle);
        holder.tvHeadImg.displayImage(picUrl);
        holder.tvShare.setVisibility(View.VISIBLE);
        holder.tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the invitation title around the debate title, plus a detail link whose id
                // query parameter is the debate id.
                String id = String.valueOf(debate.getId());
                String title = "邀请你参加“" + debate.getTitle() + "”话题辩论";
                MoreOptionsPop moreOptionsPop = new MoreOptionsPop(mContext);
                moreOptionsPop.show(false, String.valueOf(270), id, "", title, "http://forum.portal.example/debate/detail.do?id=" + id,
                        debate.getTitle(), null);
            }
        });
        return convertView;
    }
}
