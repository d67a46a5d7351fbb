/*
 * Lists FileInfo entries as destination choices for a move, with each row showing the name and
 * creation time from a single layout. Tapping a row's select button records that item and passes
 * its file ID to FileListActivity.moveFileInfo, so the Context must be that activity.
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
import com.lorsanex.cloudread.vdisk.FileListActivity;
import com.lorsanex.cloudread.vdisk.model.FileInfo;

public class FileMoveListAdapter extends BaseObservableListAdapter<FileInfo> {
	private static final boolean DEBUG = false;
	private static final String TAG = FileMoveListAdapter.class.getSimpleName();
	
	private final LayoutInflater mInflater;
	private final Context mContext;
	private FileInfo mSelectInfo;
	
	public FileMoveListAdapter(Context c) {
		super(c);
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
	}
	

	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.file_list_item_move, null);
            
			holder.tvFileName =  (TextView)convertView.findViewById(R.id.file_name);
			holder.tvFileTime = (TextView)convertView.findViewById(R.id.file_time);
			holder.btnFileSelect = (ImageView) convertView.findViewById(R.id.btn_file_transfer);
			
			
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		
		FileInfo item = list.get(position);
		if(item!=null){
			String name = item.getFileName();
			holder.tvFileName.setText(name);

			holder.tvFileTime.setText(item.getCreateTime());
		}
		
		// The listener is replaced on every bind so that a recycled row reports the item at its
		// current position, read at click time.
		holder.btnFileSelect.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSelectInfo=list.get(position);
				((FileListActivity)mContext).moveFileInfo(mSelectInfo.getFileID());
			}
		});
		return convertView;
	}
	class ViewHolder
	{
		public TextView tvFileName;
		public TextView tvFileTime;
		public ImageView btnFileSelect;
	}
}
