/*
 * A row of four actions for one cloud disk entry: delete, rename, move and download. It inflates
 * its layout into itself and handles the clicks, and each action ends in a call on the hosting
 * FileListActivity. refreshInfor must be called first to supply that activity as the context and
 * the entry to act on, since mContext is cast to FileListActivity on each click. Delete goes
 * through a confirmation popup, and rename through an edit dialog that builds a fresh FileInfo
 * before handing it over.
 */
package com.lorsanex.cloudread.vdisk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.action.EditTextWatcherListener;
import com.lorsanex.cloudread.vdisk.FileListActivity;
import com.lorsanex.cloudread.vdisk.model.FileInfo;

public class ListItemOperView extends LinearLayout implements View.OnClickListener {

	public TextView tvDelete;
	public TextView tvReName;
	public TextView tvTransfer;
	public TextView tvDownLoad;
	public FileInfo mInfor;
	private Context mContext;
	
	public ListItemOperView(Context context) {
		super(context);
	}

	public ListItemOperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	 
	public ListItemOperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	/**
	 * Inflates straight into this layout, so the four action views become children of this view
	 * and findViewById finds them.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.disk_oper_pop, this);
		tvDelete = (TextView) findViewById(R.id.operate_delete);
		tvReName = (TextView) findViewById(R.id.operate_rename);
		tvTransfer = (TextView) findViewById(R.id.operate_transfer);
		tvDownLoad = (TextView) findViewById(R.id.operate_download);
		tvDelete.setOnClickListener(this);
		tvReName.setOnClickListener(this);
		tvTransfer.setOnClickListener(this);
		tvDownLoad.setOnClickListener(this);
	}
	
	/**
	 * Stores the activity and entry used by every later click; the context is expected to be a
	 * FileListActivity.
	 */
	public void refreshInfor(Context context,FileInfo info) {
		mContext = context;
		mInfor = info;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.operate_delete:
				deleteAction();
				break;
			case R.id.operate_rename:
				renameAction(mInfor);
				break;
			// Move marks the entry as the one to move and then switches the activity into move
			// mode.
			case R.id.operate_transfer:
				((FileListActivity)mContext).setmMoveFile(mInfor);
				((FileListActivity)mContext).changeMode(FileListActivity.MODE.MOVE);
				break;
			case R.id.operate_download:
				((FileListActivity)mContext).serviceDownload(mInfor);
				break;
			default:
				break;
		}
		
		
	}
	
	/**
	 * Deletion runs only when the popup reports true, that is when its confirm button was pressed;
	 * cancelling or dismissing reports false.
	 */
	public void  deleteAction() {
		VdiskAlertDialog dg = new VdiskAlertDialog(mContext, mContext.getString(R.string.file_delete_tip),mContext.getString(R.string.file_delete_tip_content), new DataCallback() {

			@Override
			public void onChoice(Boolean isChange) {
				if(isChange) {
					((FileListActivity)mContext).deleteFileInfo(mInfor);
				}
			}
		});
		dg.show();
	}
	
	public void renameAction(FileInfo selectInfo) {
		// For files the extension is hidden while editing, and it is cut off only when the text
		// after the last dot, lowercased, equals the stored type. For example, Report.PDF with
		// type pdf is shown as Report. A name equal to the type itself, such as pdf with no dot,
		// is left as it is.
		if (!selectInfo.isFolder()) {
			String newName = selectInfo.getFileName();
			String type = selectInfo.getFileType();
			String end = newName.substring(newName.lastIndexOf(".") + 1,
					newName.length()).toLowerCase();
			if (end.equals(type) && !newName.equals(type)) {
				newName = newName
						.substring(0, newName.lastIndexOf("."));
			}
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			// The placeholder EditText lets the dialog window accept the soft keyboard. The dialog
			// is shown before its content is replaced by the rename layout, so the custom layout
			// is what stays on screen.
			final EditText editText = new EditText(mContext);
			alertDialog.setView(editText);
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdialog_rename);
			final EditText eText = (EditText) window.findViewById(R.id.et_name);
			Button positiveButton = (Button) window
					.findViewById(R.id.bt_sure);
			Button negativeButton = (Button) window
					.findViewById(R.id.bt_cancle);
			eText.setText(newName);
			eText.addTextChangedListener(new EditTextWatcherListener(
					eText));
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String filename = eText.getText()
							.toString().trim();
					// The new FileInfo copies every field of the selected entry except the name,
					// which is the trimmed input plus a dot and the stored type; typing Notes for
					// type txt yields Notes.txt, while an empty type keeps the input as it is.
					FileInfo info = new FileInfo();
					info.setFolderLevel(selectInfo.getFolderLevel());
					info.setFileID(selectInfo.getFileID());
					info.setIsFolder(selectInfo.isFolder());
					info.setParentID(selectInfo.getParentID());
					info.setCreateTime(selectInfo.getCreateTime());
					info.setPublicUrl(selectInfo.getPublicUrl());
					info.setFileType(selectInfo.getFileType());
					info.setFileSize(selectInfo.getFileSize());
					if (selectInfo.getFileType()
							.equals("")) {
						info.setFileName(filename);
					} else {
						info.setFileName(filename
								+ "."
								+ selectInfo
										.getFileType());
					}
					info.setAccessPwd(selectInfo
							.getAccessPwd());
					info.setStoreFile(selectInfo.getStoreFile());
					
					((FileListActivity)mContext).renameFileInfo(info);
					alertDialog.cancel();
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
		} else {
			// Folders are edited with their full name shown, and the same save logic still appends
			// the stored type when it is not empty.
			final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
			final EditText editText = new EditText(mContext);
			alertDialog.setView(editText);
			alertDialog.show();
			Window window = alertDialog.getWindow();
			window.setContentView(R.layout.alertdialog_rename);
			final EditText eText = (EditText) window.findViewById(R.id.et_name);
			Button positiveButton = (Button) window
					.findViewById(R.id.bt_sure);
			Button negativeButton = (Button) window
					.findViewById(R.id.bt_cancle);
			eText.setText(selectInfo.getFileName());
			eText.addTextChangedListener(new EditTextWatcherListener(
					eText));
			positiveButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String filename = eText.getText()
							.toString().trim();
					FileInfo info = new FileInfo();
					info.setFolderLevel(selectInfo.getFolderLevel());
					info.setFileID(selectInfo.getFileID());
					info.setIsFolder(selectInfo.isFolder());
					info.setParentID(selectInfo.getParentID());
					info.setCreateTime(selectInfo.getCreateTime());
					info.setPublicUrl(selectInfo.getPublicUrl());
					info.setFileType(selectInfo.getFileType());
					info.setFileSize(selectInfo.getFileSize());
					if (selectInfo.getFileType()
							.equals("")) {
						info.setFileName(filename);
					} else {
						info.setFileName(filename
								+ "."
								+ selectInfo
										.getFileType());
					}
					info.setAccessPwd(selectInfo
							.getAccessPwd());
					info.setStoreFile(selectInfo.getStoreFile());
					
					((FileListActivity)mContext).renameFileInfo(info);
					alertDialog.cancel();
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
		}
	}

}
