/*
 * Shows the file list in multi-select mode, building each row from a file or folder layout chosen
 * by the folder flag. Each row has a check box bound to the item's check flag. Checking writes
 * straight to the FileInfo, so the selection survives recycling and scrolling, and getCheckList
 * later gathers the file IDs of every checked item. File rows show time, size and a thumbnail or
 * type icon by the same rules as the normal list.
 */
package com.lorsanex.cloudread.vdisk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseObservableListAdapter;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.vdisk.model.FileInfo;
import com.lorsanex.cloudread.vdisk.util.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class FileInfoListEditAdapter extends BaseObservableListAdapter<FileInfo> {
	private static final boolean DEBUG = false;
	private static final String TAG = FileInfoListEditAdapter.class
			.getSimpleName();

	private static final int TYPE_FILE = 0;
	private static final int TYPE_FOLDER = 1;
	private static final int TYPE_MAX_COUNT = TYPE_FOLDER + 1;

	private final LayoutInflater mInflater;
	private final Context mContext;
	/**
	 * Holds the file IDs, not the positions, of the items that were checked as of the last
	 * getCheckList call.
	 */
	List<Integer> checkedList = new ArrayList<Integer>();
	public List<Integer> getCheckList(){
		// Rebuilds the list from scratch on every call and returns the same list object, so a
		// caller holding an earlier result sees it replaced. For example, items with IDs 5
		// (checked), 7 and 9 (checked) give [5, 9].
		if(checkedList.size()>0)
			checkedList.clear();
		for(FileInfo info : list){
			if(info.getIsCheck()){
				checkedList.add(info.getFileID());
			}
		}
		return checkedList;
	}
	public FileInfoListEditAdapter(Context c) {
		super(c);
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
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
		if (convertView == null) {
			holder = new ViewHolder();
			// 根据不同的type加载不同的布局文件
			switch (type) {
			case TYPE_FILE:
				convertView = mInflater.inflate(R.layout.disk_multfile_item,
						null);
				holder.ivFileIco = (ImageView) convertView.findViewById(R.id.file_ico);
				holder.tvFileName = (TextView)convertView.findViewById(R.id.file_name);
				holder.tvFileTime = (TextView)convertView.findViewById(R.id.file_time);
				holder.tvFileSize = (TextView)convertView.findViewById(R.id.file_size);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.select_checkbox);
				break;
			case TYPE_FOLDER:
				convertView = mInflater.inflate(R.layout.disk_multfolder_item,
						null);
				holder.ivFileIco = (ImageView) convertView.findViewById(R.id.file_ico);
				holder.tvFileName = (TextView)convertView.findViewById(R.id.file_name);
				holder.checkBox = (CheckBox)convertView.findViewById(R.id.select_checkbox);
				break;

			}
			convertView.setTag(holder);
		} else
			holder = (ViewHolder) convertView.getTag();
			
			// Detaching the old listener before setChecked matters because the recycled row's
			// previous listener points at another position. Without this step, setChecked would
			// write this item's state onto that other item.
			holder.checkBox.setOnCheckedChangeListener(null);
		FileInfo item = list.get(position);
		if(item!=null){
			String name = item.getFileName();
			holder.tvFileName.setText(name);

			// Folder rows have no time or size views (those holder fields are null), so these are
			// filled only for files.
			if(!item.isFolder()){
				holder.tvFileTime.setText(item.getCreateTime());
				try {
					long size = Long.valueOf(item.getFileSize());
					holder.tvFileSize.setText(StringUtil.formatSize(size));
				} catch (NumberFormatException e) {
					holder.tvFileSize.setText("");
				}
				
				// 是否显示缩略图
				boolean isshow = SharedPreferencesUtil.isActive("thumb", true);
				if (isshow&&(item.getFileType().toLowerCase().equals("jpg")
						|| item.getFileType().toLowerCase().equals("jpeg")
						|| item.getFileType().toLowerCase().equals("png")
						|| item.getFileType().toLowerCase().equals("bmp")
						|| item.getFileType().toLowerCase().equals("gif"))) {
					// 缩略图
					String userToken = SharedPreferencesUtil.readString("token", "");
					String weburl = NetUtils.getThumbUrl(String.valueOf(item.getFileID()), item.getCreateTime(), "1", item.getFileType().toLowerCase(), userToken);
					Picasso.with(mContext).load(weburl).placeholder(R.drawable.big_news_default_img).error(R.drawable.big_news_default_img).into(holder.ivFileIco);
				} else {
					Picasso.with(mContext).cancelRequest(holder.ivFileIco);
					holder.ivFileIco.setImageResource(ActivityUtil.loadFileType(item.getFileType()));
				}
				
				
				
			}
			
			// The box mirrors the item's flag, and the new listener is attached only after this
			// call, so setting the box here writes nothing back.
			Boolean isCheck = item.getIsCheck();
			holder.checkBox.setChecked(isCheck);
		}
		// Each bind captures the current position, and a user toggle sets the check flag of
		// list.get(position) to the new state.
		holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					list.get(position).setIsCheck(true);
				}else{
					list.get(position).setIsCheck(false);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView ivFileIco;
		public TextView tvFileName;
		public TextView tvFileTime;
		public TextView tvFileSize;
		public CheckBox checkBox;
	}
}
