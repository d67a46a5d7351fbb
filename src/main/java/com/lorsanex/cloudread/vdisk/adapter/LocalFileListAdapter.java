/*
 * Lists local files and folders for upload, with an icon chosen by the folder flag or the
 * file-name extension. Each row has a select button whose visibility follows the item's show flag.
 * Tapping the button on a folder checks the folder's depth, the folder level reported by the
 * activity and the folder's file count before asking FileListActivity to create the folders.
 * Tapping it on a file gives the item a random ID and starts an upload. The positions that were
 * tapped are collected in checkPosition.
 */
package com.lorsanex.cloudread.vdisk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.adapter.BaseObservableListAdapter;
import com.lorsanex.cloudread.util.ActivityUtil;
import com.lorsanex.cloudread.util.FileUtil;
import com.lorsanex.cloudread.vdisk.FileListActivity;
import com.lorsanex.cloudread.vdisk.model.FileInfo;

import java.util.ArrayList;
import java.util.List;

public class LocalFileListAdapter extends BaseObservableListAdapter<FileInfo> {
	private static final boolean DEBUG = false;
	private static final String TAG = LocalFileListAdapter.class
			.getSimpleName();

	private final LayoutInflater mInflater;
	private final Context mContext;
	private FileInfo mSelectInfo;
	/**
	 * Holds the positions of rows whose select button was tapped, each added only once. A folder's
	 * position is removed again if folder creation throws.
	 */
	List<Integer> checkPosition = new ArrayList<Integer>();

	public LocalFileListAdapter(Context c) {
		super(c);
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.file_list_item_local, null);

			holder.tvFileName = (TextView) convertView
					.findViewById(R.id.file_name);
			holder.btnFileSelect = (ImageView) convertView
					.findViewById(R.id.btn_file_select);
			holder.fileIco = (ImageView) convertView
					.findViewById(R.id.file_ico);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileInfo item = list.get(position);
		if (item != null) {
			String name = item.getFileName();
			holder.tvFileName.setText(name);

			if (!item.getIsShow()) {
				holder.btnFileSelect.setVisibility(View.GONE);
			} else {
				holder.btnFileSelect.setVisibility(View.VISIBLE);
			}

			// The button's tag carries the position as an Integer so the click handler can record
			// it in checkPosition.
			holder.btnFileSelect.setTag(new Integer(position));
			if (item.isFolder()) {
				holder.fileIco.setImageResource(R.drawable.ic_type_file);
			} else {
				// The extension is the text after the last dot: "notes.tar.gz" gives "gz", and
				// "readme" gives "unknown".
				String type = "unknown";
				if (name.contains(".")) {
					type = name.substring(name.lastIndexOf(".") + 1);
				}
				holder.fileIco.setImageResource(ActivityUtil
						.loadFileType(type));
			}

		}

		holder.tvFileName.setTag(item.getPublicUrl());
		final ImageView selectButton = holder.btnFileSelect;
		holder.btnFileSelect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectInfo = list.get(position);
				//判断是否是文件夹
				if(mSelectInfo.isFolder()){
					int level = FileUtil.checkFileLevel(mSelectInfo.getPublicUrl(), 1);
					int totallevel = ((FileListActivity) mContext).countFolderLevel(level);
					int filecount = FileUtil.countFile(mSelectInfo.getPublicUrl());
					// The checks run in order, and the first one that fails shows its toast:
					// folder depth over 3, then the activity's level over 3, then more than 100
					// files.
					if(mSelectInfo.isFolder() && level>3){
						((FileListActivity)mContext).showToast("上传的文件夹超过三层，请调整文件夹结构！");
					}else if(totallevel > 3){
						((FileListActivity)mContext).showToast("对不起，该级目录已达到三层，不能再上传子目录啦，到我的云盘下上传吧");
					}else if (filecount > 100) {
						((FileListActivity)mContext).showToast("对不起，您上传的文件个数超过100个，请调整后再传！");
					}else{
						if (!checkPosition.contains(selectButton.getTag())) {
							checkPosition.add((Integer) selectButton.getTag());
						}
						try {
							((FileListActivity) mContext).createMultiFolder(mSelectInfo.getPublicUrl());
						} catch (Exception e) {
							e.printStackTrace();
							// The tag is an Integer held as Object, so this calls remove(Object)
							// and drops that position value, not the element at that index.
							checkPosition.remove(selectButton.getTag());
							((FileListActivity)mContext).showToast("创建文件夹失败，请重试！");
						}
					}
				}else {
						if (!checkPosition.contains(selectButton.getTag())) {
							checkPosition.add((Integer) selectButton.getTag());
						}
					// Produces an ID from 1000 to 9999; for example, a random value of 0.5 gives
					// 0.5*8999+1000 = 5499.5, which rounds to 5500. The ID is written to the item
					// before serviceUpload is called with it and 1.
					double rd = Math.random()*(9999 - 1000) + 1000;
				    long randomId = Math.round(rd);
					String randomIdText = String.valueOf(randomId);
					mSelectInfo.setFileID(Integer.valueOf(randomIdText));
						((FileListActivity) mContext).serviceUpload(mSelectInfo,	1);
				}
				
			}
		});
		return convertView;
	}

	class ViewHolder {
		public TextView tvFileName;
		public ImageView btnFileSelect;
		public ImageView fileIco;
	}
}
