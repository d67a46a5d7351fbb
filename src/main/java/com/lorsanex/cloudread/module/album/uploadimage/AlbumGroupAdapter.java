/*
 * Lists albums for choosing a target, with a name and a choice icon on each row. The icon's
 * drawable level is 1 for the chosen row and 0 for the others. getView records each position's
 * icon in views, so changeChoice can switch icons directly without rebinding. mChoosedPosition
 * keeps the mark correct when rows are bound again.
 */
package com.lorsanex.cloudread.module.album.uploadimage;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.album.AlbumItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumGroupAdapter extends BaseAdapter {
	private List<AlbumItem> mAlbumItems;
	private Context mContext;
	/**
	 * -1 means no album is chosen.
	 */
	private int mChoosedPosition = -1;
	/**
	 * Maps each position to the icon of the row last bound for it; a recycled row's icon can end
	 * up under several positions.
	 */
	Map<Integer, ImageView> views = new HashMap<Integer, ImageView>();

	public AlbumGroupAdapter(Context context, List<AlbumItem> albumItems) {
		mAlbumItems = albumItems;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mAlbumItems.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItem item = mAlbumItems.get(position);
		if (convertView == null) {
			ViewHolder viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.albumgroup_item, null);
			viewHolder.mAlbumNameView = (TextView) convertView
					.findViewById(R.id.albumgroup_name);

			viewHolder.mChoiceView = (ImageView) convertView
					.findViewById(R.id.albumgroup_choice);
			convertView.setTag(viewHolder);

		}
		ViewHolder viewHolder = (ViewHolder) convertView.getTag();
		views.put(position, viewHolder.mChoiceView);
		// An album with an empty name shows the 新建相册 (new album) label.
		if (TextUtils.isEmpty(item.getmAlbumName())) {
			viewHolder.mAlbumNameView.setText("新建相册");
		} else {
			viewHolder.mAlbumNameView.setText(item.getmAlbumName());
		}
		if (position == mChoosedPosition) {
			viewHolder.mChoiceView.setImageLevel(1);
		} else {
			viewHolder.mChoiceView.setImageLevel(0);
		}
		return convertView;
	}

	/**
	 * The caller passes the previous choice. The same position does nothing, and lastPos -1 leaves
	 * nothing to clear. Both positions must already have been bound by getView. Example: going
	 * from 2 to 5 sets icon 2 to level 0 and icon 5 to level 1.
	 */
	public void changeChoice(int position, int lastPos) {
		if (position == lastPos) {
			return;
		}
		mChoosedPosition = position;
		if (-1 != lastPos) {
			views.get(lastPos).setImageLevel(0);
		}
		views.get(position).setImageLevel(1);
	}

	class ViewHolder {
		TextView mAlbumNameView;
		ImageView mChoiceView;
	}
}
