/*
 * Turns a list of FollowInfo items into weibo rows and placeholder rows for a ListView. With no
 * data it still reports one row, drawn as a full-height placeholder that shows either a loading
 * spinner or a no-data image, depending on mVisible. Items whose isEmpty is true get the same
 * placeholder layout, but never the no-data image.
 */
package com.lorsanex.cloudread.module.weibo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.weibo.dialog.PortalWeiboView;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;

public class WeiboAdapter extends BaseAdapter {

	/**
	 * View type values must stay within 0..2, because getViewTypeCount returns 3 and the list
	 * recycles views by type.
	 */
	private static final int EMPTY = 0;
	private static final int NOT_EMPTY = 1;
	private static final int UNFULL = 2;
	private Context mContext;
	private ArrayList<FollowInfo> list;
	protected ICall mCbProxyer;
	
	public void setCallbackProxyer(ICall cbProxyer) {
		mCbProxyer = cbProxyer;
	}
	
	private boolean mVisible = false;
	private int mFooterHeight;

	static class ViewHolder {
		RelativeLayout emptyView;
		ImageView alertView;
		PortalWeiboView weiboView;
	}

	public WeiboAdapter(Context context, ArrayList<FollowInfo> list) {
		super();
		this.mContext = context;
		this.list = list;
		// Placeholder rows take the full screen height until setFooterHeight changes it.
		mFooterHeight = DisplayUtil.getScreenHeight(context);
	}

	public int getCount() {
		if (list!=null&&list.size() > 0) {
			return list.size();
		} else {
			return 1;
		}
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemViewType(int position) {
		if (list!=null&&list.size() > 0) {
			if (list.get(position).isEmpty()) {
				return UNFULL;
			} else{
				return NOT_EMPTY;
			}
		} else {
			return EMPTY;
		}
	}

	@Override
	public int getViewTypeCount() {
		return 3;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only the fields for the row's own type are filled in; because views are recycled by
		// type, a reused holder always has those same fields.
		if (convertView == null) {
			holder = new ViewHolder();
			if (getItemViewType(position) ==  NOT_EMPTY) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_mblog, null);
				holder.weiboView = (PortalWeiboView) convertView.findViewById(R.id.portalWeiboView1);
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.portal_empty_view, parent, false);
				holder.emptyView = (RelativeLayout) convertView.findViewById(R.id.layout_portal_empty_view);
				holder.alertView = (ImageView) convertView.findViewById(R.id.imageview_no_portal_data);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (getItemViewType(position) ==  NOT_EMPTY) {
			holder.weiboView.update(list.get(position));
			// The callback proxy is set again on every bind, so a later setCallbackProxyer also
			// reaches recycled rows.
			holder.weiboView.setCallbackProxy(mCbProxyer);
		} else {

			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.FILL_PARENT, mFooterHeight);
			holder.emptyView.setLayoutParams(params);
			// With an empty list and mVisible true, the single row hides the spinner and shows the
			// no-data image; with mVisible false it shows the spinner and hides the image,
			// including for isEmpty items.
			if (mVisible) {
				if (getItemViewType(position) ==  EMPTY) {
					holder.alertView.setVisibility(View.VISIBLE);
				} else {
					holder.alertView.setVisibility(View.GONE);
				}
				CustomLoadView.getInstance(mContext).dismissProgress();
			} else {
				CustomLoadView.getInstance(mContext).showProgress();
				holder.alertView.setVisibility(View.GONE);
			}

		}
		return convertView;
	}

	public ArrayList<FollowInfo> getList() {
		return list;
	}

	public void setList(ArrayList<FollowInfo> list) {
		this.list = list;
	}

	public int getFooterHeight() {
		return mFooterHeight;
	}

	public void setFooterHeight(int footerHeight) {
		this.mFooterHeight = footerHeight;
	}

	public void setVisible(boolean visible) {
		this.mVisible = visible;
	}
}
