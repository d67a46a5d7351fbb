/*
 * Renders each FileInfo in the list as a row, using a file layout or a folder layout chosen by the
 * entry's folder flag. Recycled rows are reused through a ViewHolder stored in the view's tag.
 * File rows show the creation time and the parsed size, plus either a Picasso-loaded thumbnail for
 * image types or a type icon. Each row's expand state is kept on the FileInfo itself. Toggling it,
 * or tapping the select control, hands control back to the hosting FileListActivity, so the
 * Context passed in must be that activity.
 */
package com.lorsanex.cloudread.vdisk.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseObservableListAdapter;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.vdisk.FileListActivity;
import com.lorsanex.cloudread.vdisk.model.FileInfo;
import com.lorsanex.cloudread.vdisk.util.NetUtils;
import com.lorsanex.cloudread.vdisk.view.ListItemOperView;

public class FileInfoListAdapter extends BaseObservableListAdapter<FileInfo> {
	private static final boolean DEBUG = false;
	private static final String TAG = FileInfoListAdapter.class.getSimpleName();

	private static final int TYPE_FILE = 0;
	private static final int TYPE_FOLDER = 1;
	/**
	 * View types must stay in the range 0 to count-1, so TYPE_MAX_COUNT is one past the largest
	 * type. With two types the ListView keeps two recycle pools and only hands getView a
	 * convertView of the matching layout.
	 */
	private static final int TYPE_MAX_COUNT = TYPE_FOLDER + 1;

	private final LayoutInflater mInflater;
	private final Context mContext;
	private int screenHeight;
	private FileInfo mSelectInfo;

	public FileInfoListAdapter(Context c) {
		super(c);
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
		// The Context is cast to Activity, so building the adapter with a non-activity Context
		// throws ClassCastException. The field stores one twentieth of the display height; for
		// example, 1920 px gives 96.
		screenHeight = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight() / 20;
	}

	public int getItemViewType(int position) {
		FileInfo info = list.get(position);
		// 返回自定义的type Value
		return info.isFolder() ? TYPE_FOLDER : TYPE_FILE;
	}

	public int getViewTypeCount() {
		// 返回自定义type的数量
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final int type = getItemViewType(position);
		ViewHolder holder;
		// A recycled convertView comes from the pool for the same type, so its tagged holder
		// already has the fields for this layout.
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据不同的type加载不同的布局文件
			switch (type) {
			case TYPE_FILE:
				convertView = mInflater.inflate(R.layout.disk_listfile_item,
						null);
				holder.ivFileIco = (ImageView) convertView
						.findViewById(R.id.file_ico);
				holder.tvFileName = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.tvFileTime = (TextView) convertView
						.findViewById(R.id.file_time);
				holder.tvFileSize = (TextView) convertView
						.findViewById(R.id.file_size);
				holder.ivExpand = (CheckBox) convertView
						.findViewById(R.id.btn_file_expand);
				holder.operView = (LinearLayout) convertView
						.findViewById(R.id.operate_view);
				holder.cbSelect = (ImageView) convertView
						.findViewById(R.id.file_checkbox);
				holder.lyOper = (ListItemOperView) convertView
						.findViewById(R.id.file_oper);
				break;
			// Folder rows leave tvFileTime and tvFileSize null, and the binding code below only
			// touches those fields for non-folders.
			case TYPE_FOLDER:
				convertView = mInflater.inflate(R.layout.disk_listfolder_item,
						null);
				holder.ivFileIco = (ImageView) convertView
						.findViewById(R.id.file_ico);
				holder.tvFileName = (TextView) convertView
						.findViewById(R.id.file_name);
				holder.ivExpand = (CheckBox) convertView
						.findViewById(R.id.btn_file_expand);
				holder.operView = (LinearLayout) convertView
						.findViewById(R.id.operate_view);
				holder.cbSelect = (ImageView) convertView
						.findViewById(R.id.file_checkbox);

				holder.lyOper = (ListItemOperView) convertView
						.findViewById(R.id.file_oper);
				break;

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfo item = list.get(position);
		if (item != null) {
			String name = item.getFileName();
			String localurl = item.getPublicUrl();
			holder.tvFileName.setText(name);
			if (!item.isFolder()) {
				holder.tvFileTime.setText(item.getCreateTime());
				try {
					// The size arrives as a string. A value that does not parse as a long is
					// skipped, and the size text is cleared.
					long size = Long.valueOf(item.getFileSize());
					holder.tvFileSize.setText(StringUtil.formatSize(size));
				} catch (NumberFormatException ex) {
					holder.tvFileSize.setText("");
				}

				// 是否显示缩略图
				boolean isshow = SharedPreferencesUtil.isActive(
						"thumb", true);
				// Thumbnails load only when the "thumb" preference is on (it defaults to true) and
				// the lower-cased extension is jpg, jpeg, png, bmp or gif, so "JPG" also
				// qualifies.
				if (isshow
						&& (item.getFileType().toLowerCase().equals("jpg")
								|| item.getFileType().toLowerCase().equals("jpeg")
								|| item.getFileType().toLowerCase().equals("png")
								|| item.getFileType().toLowerCase().equals("bmp")
								|| item.getFileType().toLowerCase().equals("gif"))) {
					// 缩略图
					String userToken = SharedPreferencesUtil.readString(
							"token", "");
					// The thumbnail URL is built from the file ID, the creation time, the fixed
					// "1", the lower-cased type and the stored token, which is empty when none has
					// been saved.
					String weburl = NetUtils.getThumbUrl(
							String.valueOf(item.getFileID()),
							item.getCreateTime(), "1", item.getFileType()
									.toLowerCase(), userToken);
					Picasso.with(mContext).load(weburl)
							.placeholder(R.drawable.big_news_default_img)
							.error(R.drawable.big_news_default_img)
							.into(holder.ivFileIco);
				} else {
					// Cancelling first stops a still-running thumbnail request made for this
					// recycled ImageView from later replacing the type icon.
					Picasso.with(mContext).cancelRequest(holder.ivFileIco);
					holder.ivFileIco.setImageResource(ActivityUtil
							.loadFileType(item.getFileType()));
				}

			}

			// Expanded state is read from the item, not the view, so it survives recycling. The
			// operation panel is refreshed with this item only when it is shown.
			if (item.getIsexpand()) {
				holder.lyOper.setVisibility(View.VISIBLE);
				holder.lyOper.refreshInfor(mContext, item);
				holder.ivExpand.setChecked(true);
			} else {
				holder.ivExpand.setChecked(false);
				holder.lyOper.setVisibility(View.GONE);
			}

		}

		// Listeners are set on every bind so that a recycled row acts on its current position, and
		// the item is read from the list at click time. The item goes to changeToSelect before the
		// activity switches to EDIT mode.
		holder.cbSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfo = list.get(position);
				((FileListActivity) mContext).changeToSelect(mSelectInfo,
						position);
				((FileListActivity) mContext)
						.changeMode(FileListActivity.MODE.EDIT);
			}
		});
		// Flips the item's expand flag, then asks the activity to redraw this position with the
		// updated item.
		holder.ivExpand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (list.get(position).getIsexpand()) {
					list.get(position).setIsexpand(false);
				} else {
					list.get(position).setIsexpand(true);
				}
				((FileListActivity) mContext).refreshUI(position,
						list.get(position));
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView ivFileIco;
		public TextView tvFileName;
		public TextView tvFileTime;
		public TextView tvFileSize;
		public CheckBox ivExpand;
		public LinearLayout operView;
		public ImageView cbSelect;
		public ListItemOperView lyOper;
	}
}
