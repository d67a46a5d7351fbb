/*
 * Shows a grid of pictures from a list of URL strings, with one ImageView per cell. Each image
 * spans the full cell width and is 8/11 of the width given to the constructor in height. Images
 * load with Picasso, and a stored preference can switch every cell to the built-in default image.
 */
package com.lorsanex.cloudread.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class GridPicAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 when the constructor receives null. A
     * non-null list is kept by reference, not copied.
     */
    private ArrayList<String> mList = new ArrayList<String>();
    private LayoutInflater mInflater;
    private int mHeight;

    private Context mContext;

    public GridPicAdapter(Context context, ArrayList<String> list, int width) {
        mContext = context;
        if (list != null) {
            mList = list;
        }
        mInflater = LayoutInflater.from(mContext);
        init(width);
    }

    public void init(int width) {
        // Multiplying before dividing keeps precision in integer math: width 330 gives 330*8/11 =
        // 240, and width 10 gives 80/11 = 7, where 10/11*8 would give 0.
        mHeight = width * 8 / 11;
    }

    public void setList(ArrayList<String> list) {
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.xuan_grid_item, null);
            holder.imgPic = (ImageView) convertView.findViewById(R.id.img_pic);
            // The height is fixed only when a view is first inflated, so a later init call changes
            // new cells only, not recycled ones.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, mHeight);
            holder.imgPic.setLayoutParams(lp);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String picUrl = mList.get(position);
        // A URL is loaded only when it is non-empty and the "noPicPic" preference reads "Pic",
        // which is also its default. Otherwise the default drawable goes through the same
        // placeholder, error and fit chain.
        String switchNoPic = SharedPreferencesUtil.readString(
                "noPicPic", "Pic");
        if (!TextUtils.isEmpty(picUrl)
                && "Pic".equals(switchNoPic)) {
            Picasso.with(mContext).load(picUrl)
                    .placeholder(R.drawable.news_pic_default)
                    .error(R.drawable.news_default_img).fit()
                    .into(holder.imgPic);
        } else {
            Picasso.with(mContext).load(R.drawable.news_default_img)
                    .placeholder(R.drawable.news_pic_default)
                    .error(R.drawable.news_default_img).fit()
                    .into(holder.imgPic);
        }
        return convertView;
    }

    /**
     * Stored on each inflated cell with setTag, so findViewById runs once per view rather than on
     * every bind.
     */
    class ViewHolder {
        ImageView imgPic;
    }

}
