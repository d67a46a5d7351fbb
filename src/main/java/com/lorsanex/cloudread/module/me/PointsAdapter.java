package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsanex.cloudread.R;

import java.util.List;

/**
 * Rows of the points history: rule name and time on the left, the score change and the balance
 * after it on the right. The list is shared with PointsActivity, which calls
 * notifyDataSetChanged after changing it.
 */
public class PointsAdapter extends BaseAdapter {

	private Context mContext;
	private List<Point> mList;

	public PointsAdapter(Context context, List<Point> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_points, parent, false);
			holder = new ViewHolder();
			holder.rule = (TextView) convertView.findViewById(R.id.tv_points_rule);
			holder.time = (TextView) convertView.findViewById(R.id.tv_points_time);
			holder.score = (TextView) convertView.findViewById(R.id.tv_points_score);
			holder.balance = (TextView) convertView.findViewById(R.id.tv_points_balance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Point point = mList.get(position);
		holder.rule.setText(point.getRuleName());
		holder.time.setText(point.getTime());
		holder.score.setText(formatScore(point.getRuleScore()));
		holder.balance.setText(mContext.getString(R.string.points_balance,
				point.getScoreBalance() == null ? "" : point.getScoreBalance()));
		return convertView;
	}

	/**
	 * A gain gets a plus sign ("5" shows "+5"); a loss keeps its minus sign.
	 */
	private String formatScore(String score) {
		if (TextUtils.isEmpty(score)) {
			return "";
		}
		if (score.startsWith("-") || score.startsWith("+")) {
			return score;
		}
		return "+" + score;
	}

	static class ViewHolder {
		TextView rule;
		TextView time;
		TextView score;
		TextView balance;
	}
}
