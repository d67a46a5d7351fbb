/*
 * Centred dialog that lists group names as single-choice rows, with the row at the current
 * position checked. showDialog replaces the adapter's list and checked position, refreshes the
 * list and shows the dialog. Tapping a row checks it, passes its position and name to the
 * OnItemClickListener if one is set, and dismisses the dialog. The window wraps its content and
 * closes on a touch outside it.
 */
package com.lorsanex.cloudread.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.lorsanex.cloudread.R;

import java.util.ArrayList;

public class GroupDialog extends Dialog {

	private ListView mLvGroup;
	private GroupAdapter mGroupAdapter;
	private OnItemClickListener onItemClickListener;
	private Context mContext;
	private ArrayList<String> mGroupNameList = new ArrayList<String>();

	public GroupDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		initView();
	}

	public GroupDialog(Context context) {
		// Defaults to the dialog_no_title style.
		super(context, R.style.dialog_no_title);
		mContext = context;
		initView();
	}

	private void initView() {
		setContentView(R.layout.select_group_view);
		// The window attributes are changed after setContentView and written back with
		// setAttributes, so the centring and wrap-content size take effect.
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;
		lp.width = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		lp.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		this.getWindow().setAttributes(lp);
		this.setCanceledOnTouchOutside(true);
		mLvGroup = (ListView) findViewById(R.id.lv_group);
		// The adapter first holds the empty list, so no rows show until showDialog supplies one.
		mGroupAdapter = new GroupAdapter(mGroupNameList);
		mLvGroup.setAdapter(mGroupAdapter);
	}

	public void showDialog(ArrayList<String> groupNameList, int currentPos) {
		
		if (mGroupAdapter != null) {
			// Keeps the caller's list by reference, so changes the caller makes to it appear on
			// the next refresh.
			mGroupNameList = groupNameList;
			mGroupAdapter.setList(mGroupNameList);
			mGroupAdapter.setCurrentPos(currentPos);
			mGroupAdapter.notifyDataSetChanged();
		}
		this.show();

	}

	class GroupAdapter extends BaseAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(mContext);
		private ArrayList<String> mList;
		/**
		 * Index of the checked row, 0 by default; a value outside the list checks no row.
		 */
		private int mCurrentPos = 0;

		public void setList(ArrayList<String> list) {
			this.mList = list;
		}

		public GroupAdapter(ArrayList<String> list) {
			mList = list;
		}

		public void setCurrentPos(int pos) {
			this.mCurrentPos = pos;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mList != null ? mList.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			// Selection does not go through getItem or getItemId; the listener receives the
			// position and name directly.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row reuses its holder from the tag, but the CheckedTextView is still
			// looked up on every call.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.xuan_group_spinner_items, null);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.ctvGroup = (CheckedTextView) convertView.findViewById(R.id.tv_group);
			final String groupName = mList.get(position);
			holder.ctvGroup.setText(groupName);
			// The checked state is set both ways because a recycled row may carry an earlier
			// check.
			if (position == mCurrentPos) {
				holder.ctvGroup.setChecked(true);
			} else {
				holder.ctvGroup.setChecked(false);
			}
			final ViewHolder clickHolder = holder;
			// The listener is attached again on each bind so that it captures this row's position
			// and name.
			holder.ctvGroup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					clickHolder.ctvGroup.setChecked(true);
					
					if (onItemClickListener != null) {
					    onItemClickListener.onItemClick(position, groupName);
					}
					// Dismisses the outer dialog. The tapped mark is not saved to mCurrentPos, so
					// the currentPos passed to the next showDialog decides which row is checked.
					dismiss();
				}
			});
			return convertView;
		}

		class ViewHolder {
			CheckedTextView ctvGroup;

		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		public void onItemClick(int position, String selectedGroup);
	}
}
