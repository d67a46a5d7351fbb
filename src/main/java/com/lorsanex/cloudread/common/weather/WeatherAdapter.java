/*
 * Feeds forecast rows to a ListView, one row per entry in the list it was given, each with day
 * text, a weather icon and a "day ~ night℃" temperature range. Rows are recycled, with their
 * subviews cached in a ViewHolder stored as the view's tag. The list is held by reference, so
 * changes made by the caller appear after notifyDataSetChanged.
 */
package com.lorsanex.cloudread.common.weather;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.util.ArrayList;

/**
 * 天气预报 列表 adapter
 *
 */
public class WeatherAdapter extends BaseAdapter {
	private Context mContext;

	private LayoutInflater inflater;
	private ArrayList<WeatherInfo.Weather> mList = new ArrayList<WeatherInfo.Weather>();

    public WeatherAdapter(Context context, ArrayList<WeatherInfo.Weather> weathers){
		this.mContext = context;
        // The caller's list is kept, not copied, so the activity's clear and refill are seen here.
        mList = weathers;
        inflater = LayoutInflater.from(context);
	}

	public ArrayList<WeatherInfo.Weather> getList() {
		return mList;
	}

	/**
	 * Does not refresh the list; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setList(ArrayList<WeatherInfo.Weather> list) {
		this.mList = list;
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
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_weather, null);
			viewHolder.tvDay = (TextView) convertView.findViewById(R.id.tv_day);
			viewHolder.imgWeather = (ImageView) convertView
					.findViewById(R.id.img_weather);
			viewHolder.tvTemper = (TextView) convertView
					.findViewById(R.id.tv_temper);
			
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		WeatherInfo.Weather weather = mList.get(position);
		//清空
		viewHolder.tvDay.setText("");
		viewHolder.tvTemper.setText("");
		
		if (weather != null) {
			viewHolder.tvDay.setText(weather.getWeek());
			viewHolder.imgWeather.setImageResource(weather.getClimateRes());
			// Both temperatures are required; e.g. "25" and "18" give "25 ~ 18℃".
			if(!TextUtils.isEmpty(weather.getTempDay()) && !TextUtils.isEmpty(weather.getTempNight())){
				viewHolder.tvTemper.setText(new StringBuilder(weather.getTempDay())
					.append(" ~ ")
					.append(weather.getTempNight())
					.append("℃")
			    );
			}
		}

		return convertView;
	}

    /**
     * Caches the row's subviews so findViewById runs once per inflated row.
     */
    class ViewHolder {
        TextView tvDay;
		ImageView imgWeather;
		TextView tvTemper;
	}

}
