/*
 * Binds a list of Lottery records to list rows, each holding a half-screen-high banner image, a
 * flag label and an optional remaining-count label. The type string given at construction sets one
 * rendering for every row. Local-shake mode shows how many chances are left. Online mode shows the
 * activity status or, for points-based entries, the point cost and remaining stock. Rows are
 * recycled through a ViewHolder kept in the view tag, so each bind resets the labels it may change
 * before filling them.
 */
package com.lorsanex.cloudread.common.lottery;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DisplayUtil;

import java.util.ArrayList;

public class LotteryAdapter extends BaseAdapter {
    
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<Lottery> mList;
    
    /**
     * Computed once from the screen width, so the banner frame is always 2:1; a 1080-px-wide
     * screen gives a 540-px-tall image that Picasso's fit() scales into.
     */
    private int mPicHeight;         //图片高
    private int mPicWidth;          //图片宽
    
    /**
     * Values for the lotteryType constructor argument; getView treats any value other than
     * LOCAL_SHAKE as online.
     */
    public static final String ONLINE = "0";
    public static final String LOCAL_SHAKE = "1";
    private String mLotteryType;

    /**
     * Compared with Lottery.getActStatus() to pick the flag background; any other status, null
     * included, clears the background.
     */
    private static final String ACT_RUNNING = "2";      //正在开始
    private static final String ACT_WAIT_START = "3";   //等待开始
    private static final String ACT_CLOSE = "4";        //活动关闭
    
    public LotteryAdapter(Context c, ArrayList<Lottery> lotterys, String lotteryType) {
        mContext = c;
        mList = lotterys;
        mInflater = LayoutInflater.from(mContext);
        
        mPicWidth = DisplayUtil.getScreenWidth(mContext);
        mPicHeight = mPicWidth/2;
        
        mLotteryType = lotteryType;
    }
    
    /**
     * Only swaps the reference; the list view redraws with the new data after notifyDataSetChanged
     * is called.
     */
    public void setList(ArrayList<Lottery> list) {
        mList = list;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Lottery getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated without a parent, then the image height is forced to mPicHeight; this runs
            // only for new rows, and recycled rows keep the height.
            convertView = mInflater.inflate(R.layout.list_item_lottery, null);
            holder.imgLottery = (ImageView) convertView.findViewById(R.id.img_lottery);
            ViewGroup.LayoutParams params = holder.imgLottery.getLayoutParams();
            params.height = mPicHeight;
            holder.imgLottery.setLayoutParams(params);
            holder.tvActFlag = (TextView) convertView.findViewById(R.id.tv_act_flag);
            holder.tvPrizeCount = (TextView) convertView.findViewById(R.id.tv_prize_count);
            convertView.setTag(holder);
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // A null entry skips all binding, so that row keeps whatever its recycled view last
        // showed.
        Lottery lottery = mList.get(position);
        if (lottery != null) {
            String imgUrl = lottery.getActImgURL();
            if (LOCAL_SHAKE.equals(mLotteryType)) {
                //本地摇一摇
                if (!TextUtils.isEmpty(imgUrl)) {
                    Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.shake_default)
                            .error(R.drawable.shake_default).fit().into(holder.imgLottery);
                } else {
                    // With no URL the default drawable is still loaded explicitly, so a recycled
                    // row does not keep the previous row's banner.
                    Picasso.with(mContext).load(R.drawable.shake_default).fit().into(holder.imgLottery);
                }
                //显示机会数
                holder.tvActFlag.setBackgroundResource(R.drawable.flag_act_chance);
                // Chance count as the flag text, e.g. actCount 2 gives "2次机会".
                holder.tvActFlag.setText(new StringBuilder(String.valueOf(lottery.getActCount())).append("次机会").toString());
                
            } else {
                //在线摇一摇
                if (!TextUtils.isEmpty(imgUrl)) {
                    Picasso.with(mContext).load(imgUrl).placeholder(R.drawable.lottery_default)
                            .error(R.drawable.lottery_default).fit().into(holder.imgLottery);
                } else {
                    Picasso.with(mContext).load(R.drawable.lottery_default).fit().into(holder.imgLottery);
                }
                
                // Cleared first because a recycled row may still hold a chance count or point cost
                // from another entry.
                holder.tvActFlag.setText("");
                //活动标识
                String actStatus = lottery.getActStatus();
                if (ACT_RUNNING.equals(actStatus)) {
                    holder.tvActFlag.setBackgroundResource(R.drawable.flag_act_running);
                } else if (ACT_WAIT_START.equals(actStatus)) {
                    holder.tvActFlag.setBackgroundResource(R.drawable.flag_act_wait_start);
                } else if (ACT_CLOSE.equals(actStatus)) {
                    holder.tvActFlag.setBackgroundResource(R.drawable.flag_act_close);
                } else {
                    holder.tvActFlag.setBackgroundDrawable(null);
                }
                
                //1:积分摇一摇
                String type = lottery.getType();
                // Hidden by default and shown only when a count is present, so a recycled row
                // cannot show a stale stock figure.
                holder.tvPrizeCount.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(type) && type.equals("1")) {
                    //消耗积分
                    if (!TextUtils.isEmpty(lottery.getSpendPoint())) {
                        // A point cost replaces the status flag with plain text on a transparent
                        // background, e.g. spendPoint "50" shows "50积分".
                        holder.tvActFlag.setBackgroundResource(R.drawable.transparent_background);
                        holder.tvActFlag.setText(new StringBuilder(String.valueOf(lottery.getSpendPoint())).append("积分").toString());
                    }
                    //商品剩余数量
                    if (!TextUtils.isEmpty(lottery.getCount())) {
                        holder.tvPrizeCount.setVisibility(View.VISIBLE);
                        // e.g. count "3" shows "还剩3份".
                        holder.tvPrizeCount.setText("还剩"+lottery.getCount()+"份");
                        holder.tvPrizeCount.setBackgroundResource(R.drawable.transparent_background);
                    } 
                }
            }
        }

        return convertView;
    }

    /**
     * Child views cached in the row's tag, so findViewById runs only when a row is first inflated.
     */
    class ViewHolder {
        ImageView imgLottery;
        TextView tvActFlag;
        TextView tvPrizeCount;
    }
}
