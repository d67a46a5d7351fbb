/*
 * Binds footprint records to list rows of three kinds: a full-screen placeholder when the list is
 * null or empty, a blank spacer for a record flagged as bad data, and a normal row showing date,
 * place and text. The placeholder drives the shared CustomLoadView progress indicator from
 * mLoadFinish, which setLoadFinish updates. The records list is held by reference, so the owner
 * changes it and then calls notifyDataSetChanged. Normal rows carry their position as a tag and
 * send clicks to the given listener, with the delete icon shown and wired only when isSelf is
 * true.
 */
package com.lorsanex.cloudread.module.footprint;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class FootprintAdapter extends BaseAdapter{
	private Context mContext;
	private List<FootprintRecord> mRecords;
	/**
	 * The pattern has one space between date and time, so splitting on it gives the date at index
	 * 0 and the time at index 1.
	 */
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Date half of the current time, taken once at construction; rows whose date equals it get the
	 * today label.
	 */
	private String mTodayStr;
	/**
	 * Set once the first normal row is inflated; until then convertView is ignored and a fresh row
	 * is inflated.
	 */
	private boolean mIsConvert = false;
	/**
	 * False while loading is pending: the placeholder then hides its image and shows the progress
	 * indicator.
	 */
	private boolean mLoadFinish = false;
	private View.OnClickListener mListener;
	private boolean mIsSelf;
	
	/**
	 * View type codes; normal rows use 2, so getViewTypeCount must return 3.
	 */
	private static final int EMPTY = 0;
	private static final int BAD = 1;
	
	/**
	 * This constructor leaves the listener null and mIsSelf false, so rows get no click handling
	 * and the delete icon stays invisible.
	 */
	FootprintAdapter(Context context,List<FootprintRecord> records){
		mContext = context;
		mRecords = records;
		mTodayStr = mDateFormat.format(new Date(System.currentTimeMillis())).split(" ")[0];
	}
	
	FootprintAdapter(Context context,List<FootprintRecord> records,boolean isSelf,View.OnClickListener listener){
		mContext = context;
		mRecords = records;
		mTodayStr = mDateFormat.format(new Date(System.currentTimeMillis())).split(" ")[0];
		mIsSelf = isSelf;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Reports one row when there is no data, so the placeholder is drawn instead of an empty
		// list.
		return mRecords == null || mRecords.isEmpty() ? 1 : mRecords.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		if(mRecords == null || mRecords.isEmpty()){
			return EMPTY;
		}else {
			// The flagged spacer record maps to BAD; every other record maps to type 2.
			return mRecords.get(position).ismIsBadData() ? BAD : 2;
		}
		
	}
	
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	@Override
	public FootprintRecord getItem(int position) {
		return mRecords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View result = null;
		
		if(getItemViewType(position) == EMPTY){// 当没有数据时的占位布局
			// The placeholder is inflated anew on each call and never reuses convertView.
			result = LayoutInflater.from(mContext).inflate(R.layout.portal_empty_view, parent, false);	
			ImageView iv = (ImageView)result.findViewById(R.id.imageview_no_portal_data);
			// Before setLoadFinish(true) the image is gone and progress shows; after it, the image
			// appears and progress is dismissed.
			if(mLoadFinish){
				iv.setVisibility(View.VISIBLE);
				CustomLoadView.getInstance(mContext).dismissProgress();
			}else{
				iv.setVisibility(View.GONE);
				CustomLoadView.getInstance(mContext).showProgress();
			}
			
			View emptyView = result.findViewById(R.id.layout_portal_empty_view);
			// Sized to the full screen height so the placeholder fills the list.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,DisplayUtil.getScreenHeight(mContext));
			emptyView.setLayoutParams(params);
		}else if(BAD == getItemViewType(position)){
			result = LayoutInflater.from(mContext).inflate(R.layout.portal_empty_view, parent, false);
			View emptyView = result.findViewById(R.id.layout_portal_empty_view);
			// The spacer's mID holds a pixel height as a decimal string, set by the owner's
			// padding step; a non-numeric ID makes parseInt throw.
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,Integer.parseInt(mRecords.get(position).getmID()));
			emptyView.setLayoutParams(params);
		}else{
			ViewHolder viewHolder = null;
			FootprintRecord record = mRecords.get(position);
			// Sign time is in epoch milliseconds; the full formatted string is also shown as the
			// row's timestamp.
			String date = mDateFormat.format(new Date(record.getmSignTime()));
			String[] dateParts = date.split(" ");
			
			if(mIsConvert && convertView != null){
				result = convertView;
				viewHolder = (ViewHolder)result.getTag();
			}else{
				mIsConvert = true;
				result = LayoutInflater.from(mContext).inflate(R.layout.footprint_item, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.mFootprintView = result.findViewById(R.id.footprint_layout);
				viewHolder.mFootprintDelView = result.findViewById(R.id.footprint_del_image);
				viewHolder.mTimeView = (TextView)result.findViewById(R.id.footprint_time_view);
				viewHolder.mPOIName = (TextView)result.findViewById(R.id.footprint_poi_name_view);
				viewHolder.mSignContent = (TextView)result.findViewById(R.id.footprint_sign_content_view);
				viewHolder.mSignContentLeft = (TextView)result.findViewById(R.id.footprint_sign_content_view_left);
				viewHolder.mSignDate = (TextView)result.findViewById(R.id.footprint_signdate_view);
				result.setTag(viewHolder);
			}
			
			// Compares only the date half, so any sign time on the captured day shows the today
			// label.
			if(mTodayStr.equals(dateParts[0])){
				viewHolder.mTimeView.setText("今天");
			}else {
				viewHolder.mTimeView.setText(dateParts[0]);
			}

			// Four cases by which of place name and content are empty; each branch sets the
			// visibility of all three views, because a recycled row keeps the previous row's
			// state.
			boolean poiNameEmpty = TextUtils.isEmpty(record.getmPOIName());
			boolean signContentEmpty = TextUtils.isEmpty(record.getmSignContent());
			if(!poiNameEmpty && !signContentEmpty){
				viewHolder.mFootprintView.setVisibility(View.VISIBLE);
				viewHolder.mSignContentLeft.setVisibility(View.INVISIBLE);
				viewHolder.mSignContent.setVisibility(View.VISIBLE);
				viewHolder.mPOIName.setText(record.getmPOIName());
				viewHolder.mSignContent.setText(record.getmSignContent());
			}else if(poiNameEmpty && !signContentEmpty){
				viewHolder.mFootprintView.setVisibility(View.GONE);
				viewHolder.mSignContentLeft.setVisibility(View.VISIBLE);
				viewHolder.mSignContent.setVisibility(View.INVISIBLE);
				viewHolder.mSignContentLeft.setText(record.getmSignContent());
			}else if(!poiNameEmpty && signContentEmpty){
				viewHolder.mFootprintView.setVisibility(View.VISIBLE);
				viewHolder.mPOIName.setText(record.getmPOIName());
				viewHolder.mSignContentLeft.setVisibility(View.GONE);
				viewHolder.mSignContent.setVisibility(View.GONE);
			}else {
				viewHolder.mFootprintView.setVisibility(View.VISIBLE);
				viewHolder.mSignContentLeft.setVisibility(View.INVISIBLE);
				viewHolder.mSignContent.setVisibility(View.VISIBLE);
				viewHolder.mPOIName.setText("你在火星");
				viewHolder.mSignContent.setText("愉快的生活着");
			}
			
			viewHolder.mSignDate.setText(date);
			// The position tag lets the click handler look up the record; it is set on each bind
			// because rows are recycled.
			viewHolder.mFootprintView.setTag(position);
			if(mIsSelf){
				viewHolder.mFootprintDelView.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mFootprintDelView.setVisibility(View.INVISIBLE);
			}
			
			if(null != mListener){
				// The delete icon is tagged and wired only for the owner's own list.
				if(mIsSelf){
					viewHolder.mFootprintDelView.setTag(position);
					viewHolder.mFootprintDelView.setOnClickListener(mListener);
				}
				
				viewHolder.mFootprintView.setOnClickListener(mListener);
			}
		}
		return result;
	}
	
	public void setLoadFinish(boolean loadFinish){
		mLoadFinish = loadFinish;
		// Rows that arrive replace the placeholder, which would otherwise never dismiss it.
		if(mLoadFinish){
			CustomLoadView.getInstance(mContext).dismissProgress();
		}
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		private View mEnptyView;
		private View mFootprintView;
		private View mFootprintDelView;
		private TextView mTimeView;
		private TextView mPOIName;
		private TextView mSignContent;
		private TextView mSignDate;
		private TextView mSignContentLeft;
	}
}
