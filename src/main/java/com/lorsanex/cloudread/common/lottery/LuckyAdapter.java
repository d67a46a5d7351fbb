/*
 * Renders one row per Prize: image, name, point cost and a grant-state label. Prizes of type "1"
 * show an exchange code with a copy button instead of the label. Rows are recycled through a
 * ViewHolder kept as the view tag, so each bind sets or resets every field that varies. The
 * adapter keeps the caller's list reference, and setList replaces it.
 */
package com.lorsanex.cloudread.common.lottery;

import android.content.Context;
import android.graphics.Color;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.ToastUtil;

import java.util.ArrayList;

public class LuckyAdapter extends BaseAdapter {
	private static final int LOCAL_SHAKE = 0;
	private LayoutInflater mInflater;
	private ArrayList<Prize> mList;
	private Context mContext;
    private ClipboardManager cbm;

	public LuckyAdapter(Context context, ArrayList<Prize> prizes) {
		mContext = context;
		mList = prizes;
		// The android.text ClipboardManager is fetched once here and used by every row's copy
		// button.
		cbm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
		mInflater = LayoutInflater.from(mContext);
	}

	public void setList(ArrayList<Prize> prizes) {
		mList = prizes;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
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
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_lucky, null);
			holder.imgPrize = (ImageView)convertView.findViewById(R.id.img_prize);
			holder.tvPrize = (TextView)convertView.findViewById(R.id.tv_prize);
			holder.tvPrizePoint = (TextView)convertView.findViewById(R.id.tv_prize_point);
			holder.tvPrizeStatus = (TextView)convertView.findViewById(R.id.tv_prize_status);
			holder.imgArrows = (ImageView)convertView.findViewById(R.id.img_arrows);
			holder.layoutCode = (LinearLayout)convertView.findViewById(R.id.layout_code);
			holder.tvExchangeCode = (TextView)convertView.findViewById(R.id.tv_exchange_code);
			holder.tvCopy = (TextView)convertView.findViewById(R.id.tv_copy);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		Prize prize = mList.get(position);
		if(prize == null) {
			return convertView;
		}else {
			String imgUrl = prize.getPrizeImgUrl();
			if(!TextUtils.isEmpty(imgUrl)) {
				// With no image URL, any pending load is cancelled and the image cleared, so a
				// recycled row does not later show the previous prize's picture.
				Picasso.with(mContext).load(imgUrl).fit().into(holder.imgPrize);
			}else {
				Picasso.with(mContext).cancelRequest(holder.imgPrize);
				holder.imgPrize.setImageDrawable(null);
			}
			holder.tvPrize.setText(prize.getPrizeName());
			holder.tvPrizePoint.setText(prize.getSpendPoint());
			// Only NO_SEND rows show the arrow, which matches LuckyActivity opening the address
			// form only for that state; a state matching no constant gets an empty label.
			if(LuckyActivity.NO_SEND.equals(prize.getGrantState())) {
				holder.tvPrizeStatus.setText("待发放");
				holder.tvPrizeStatus.setTextColor(Color.parseColor("#ec3126"));
				holder.imgArrows.setVisibility(View.VISIBLE);
			}else if(LuckyActivity.ADDRESS_DONE.equals(prize.getGrantState())) {
				holder.tvPrizeStatus.setText("已确认");
				holder.tvPrizeStatus.setTextColor(Color.parseColor("#3F6C00"));
				holder.imgArrows.setVisibility(View.INVISIBLE);
			}else if(LuckyActivity.SENDED.equals(prize.getGrantState())) {
				holder.tvPrizeStatus.setText("已发放");
				holder.tvPrizeStatus.setTextColor(mContext.getResources().getColor(R.color.color_theme));
				holder.imgArrows.setVisibility(View.INVISIBLE);
			}else {
				holder.tvPrizeStatus.setText("");
				holder.imgArrows.setVisibility(View.INVISIBLE);
			}
			
			// The code views are hidden first because a recycled row may have been used for a type
			// "1" prize.
			holder.layoutCode.setVisibility(View.GONE);
			holder.tvCopy.setVisibility(View.GONE);
			
			// For type "1" rows, the grant-state label and arrow set above are overridden, leaving
			// only the exchange code and copy button.
			if("1".equals(prize.getType())) {//摇一摇本地奖励
				holder.tvPrizeStatus.setText("");
				holder.imgArrows.setVisibility(View.INVISIBLE);
				holder.layoutCode.setVisibility(View.VISIBLE);
				holder.tvCopy.setVisibility(View.VISIBLE);
				final String exchangeCode = prize.getTrophyCode();
				holder.tvExchangeCode.setText(exchangeCode);
				holder.tvCopy.setVisibility(View.VISIBLE);
				// A new listener is set on every bind, capturing this row's code so that a
				// recycled row copies its current value; an empty code copies nothing.
				holder.tvCopy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(!TextUtils.isEmpty(exchangeCode)) {
							cbm.setText(exchangeCode);
							ToastUtil.showToast(R.string.str_copy_success);
						}
					}
				});
			}
		}
		return convertView;
	}
	class ViewHolder {
		ImageView imgPrize,imgArrows;
		TextView tvPrize,tvPrizePoint,tvPrizeStatus,tvExchangeCode,tvCopy;
		LinearLayout layoutCode;
	}
}
