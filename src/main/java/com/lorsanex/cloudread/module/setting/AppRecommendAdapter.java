/*
 * Supplies list rows for AppInfo items, each showing an icon, name and description plus either an
 * installed label or download progress. Rows are recycled through a ViewHolder kept in each view's
 * tag. Progress text lives in a map from download id to display string. Callers read or replace
 * that map through getDownloadRate and setDownloadRate, and getView consults it each time a row is
 * drawn.
 */
package com.lorsanex.cloudread.module.setting;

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
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * App推荐适配器
 */
public class AppRecommendAdapter extends BaseAdapter {

	static class ViewHolder {
		ImageView ivLogo; // logo
		TextView tvTitle; // 标题
		TextView tvDetails; // 描述
		ImageView ivDownload; // 下载
		TextView tvRate; // 显示进度
	}

	private Context mContext;
	private ArrayList<AppInfo> list; // 列表
	/**
	 * Keyed by AppInfo download id; each value is the text shown in place of the download icon for
	 * that app.
	 */
	private HashMap<Long, String> downloadRate = new HashMap<Long, String>();

	/** 构造函数 */
	public AppRecommendAdapter(Context context, ArrayList<AppInfo> apps) {
		super();
		mContext = context;
		list = apps;
	}

	/** 获取列表大小 */
	public int getCount() {
		// A null list counts as empty, so no rows are requested until a list is set.
		return list == null ? 0 : list.size();
	}

	/** 获取对应位置的数据对象 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/** 获取列表项的ID */
	public long getItemId(int position) {
		return position;
	}

	/** 获取列表项视图 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent, so layout params declared on the row's root element are
			// not applied.
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.list_item_app, null);
			holder = new ViewHolder();
			holder.ivLogo = (ImageView) convertView
					.findViewById(R.id.imageview_app_logo);
			holder.tvTitle = (TextView) convertView
					.findViewById(R.id.textview_app_title);
			holder.tvDetails = (TextView) convertView
					.findViewById(R.id.textview_app_details);
			holder.ivDownload = (ImageView) convertView
					.findViewById(R.id.imageview_app_download);
			holder.tvRate = (TextView) convertView
					.findViewById(R.id.textview_app_download_rate);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 设置标题和内容
		String logo = list.get(position).getIcon();
		String title = list.get(position).getName();
		String detail = list.get(position).getDes();
		long key = list.get(position).getDownloadId();
		boolean installed = list.get(position).isInstalled();
		if (!TextUtils.isEmpty(logo)) {
			Picasso.with(mContext).load(logo)
					.placeholder(R.drawable.news_default_img)
					.error(R.drawable.news_default_img).fit().into(holder.ivLogo);
		} else {
			// Cancelling matters for recycled rows, because a load started for the previous item
			// could otherwise finish later and replace the default image.
			Picasso.with(mContext).cancelRequest(holder.ivLogo);
			holder.ivLogo.setImageResource(R.drawable.news_default_img);
		}

		if (!StringUtil.isEmpty(title)) {
			holder.tvTitle.setText(title);
		} else {
			// Empty values still set text so that a recycled row does not keep the previous item's
			// title or description.
			holder.tvTitle.setText("");
		}

		if (!StringUtil.isEmpty(detail)) {
			holder.tvDetails.setText(detail);
		} else {
			holder.tvDetails.setText("");
		}
		if (installed) {
			// 已安装，只显示安装字样
			holder.ivDownload.setVisibility(View.GONE);
			holder.tvRate.setVisibility(View.VISIBLE);
			holder.tvRate.setText(R.string.app_is_installed);
		} else {
			// 设置初始化进度
			holder.tvRate.setVisibility(View.GONE);
			holder.ivDownload.setVisibility(View.VISIBLE);
			// Both views are reset just above because a recycled row may carry another item's
			// state. Only an entry in downloadRate for this item's id swaps the download icon for
			// that entry's text.
			if (downloadRate.containsKey(key)) {
				holder.ivDownload.setVisibility(View.GONE);
				holder.tvRate.setVisibility(View.VISIBLE);
				holder.tvRate.setText(downloadRate.get(key));
			}
		}
		
		return convertView;
	}

	/**
	 * Returns the live map, so entries put into it show the next time rows are drawn.
	 */
	public HashMap<Long, String> getDownloadRate() {
		return downloadRate;
	}

	/**
	 * Replaces the whole map; visible rows keep their current text until they are drawn again.
	 */
	public void setDownloadRate(HashMap<Long, String> downloadRate) {
		this.downloadRate = downloadRate;
	}

	public ArrayList<AppInfo> getList() {
		return list;
	}

	public void setList(ArrayList<AppInfo> list) {
		this.list = list;
	}

}
