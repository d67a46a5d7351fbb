/*
 * Lists saved news items by title and time, opens an item in NewsContentActivity on tap and offers
 * to delete it on long press. A confirmed delete runs DeleteCollectTask in the background. When
 * the "loginFlag" preference is false, the task deletes the id from the local CollectInfoHelper
 * database. Otherwise it sends the id to the server through QuareManager. Both paths return a
 * ReturnMessage whose code "1" means success, and onPostExecute then removes the item from the
 * shared list and refreshes the rows.
 */
package com.lorsanex.cloudread.module.news.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.db.CollectInfoHelper;
import com.lorsanex.cloudread.exception.BaseException;
import com.lorsanex.cloudread.exception.ParseException;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.news.NewsContentActivity;
import com.lorsanex.cloudread.module.news.parser.XuanCollectInfo;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class XuanCollectAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The list is kept by reference, not copied, so the adapter reads from and later removes from
	 * the caller's own list.
	 */
	private ArrayList<XuanCollectInfo> mList;
	private LayoutInflater mInflater;

	public XuanCollectAdapter(Context context, ArrayList<XuanCollectInfo> xuanList) {
		mContext = context;
		this.mList = xuanList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	public ArrayList<XuanCollectInfo> getList() {
		return mList;
	}

	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so the caller must refresh
	 * the view afterwards.
	 */
	public void setList(ArrayList<XuanCollectInfo> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public XuanCollectInfo getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The holder is built once per inflated row and stored as the view's tag, so recycled rows
		// skip the findViewById lookups.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xuan_collect_list_item, null);
			holder.layCollect = (LinearLayout) convertView.findViewById(R.id.layout_collect_item);
			holder.tvCollectTitle = (TextView) convertView.findViewById(R.id.tv_collect_title);
			holder.tvNewsTime = (TextView) convertView.findViewById(R.id.tv_collect_news_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The item is captured as final and both listeners are set again on every bind, so a
		// recycled row opens or deletes its current item, not the one it showed before.
		final XuanCollectInfo collectInfo = mList.get(position);
		if (collectInfo != null) {
			holder.tvCollectTitle.setText(collectInfo.getTitle());
			holder.tvNewsTime.setText(collectInfo.getTime());
			holder.layCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NewsContentActivity.class);
					// The whole item travels as the "newsInfo" extra, which needs XuanCollectInfo
					// to be a type that Intent extras accept.
					intent.putExtra("newsInfo", collectInfo);
					mContext.startActivity(intent);
				}
			});
			holder.layCollect.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					showDeleteDialog(collectInfo, position);
					// Returning true consumes the long press, so the tap listener does not also
					// open the item.
					return true;
				}
			});
		}
		return convertView;
	}

	protected void showDeleteDialog(final XuanCollectInfo collectInfo, final int position) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		String title = collectInfo.getTitle();
		// The confirmation text quotes the item's title so the user can see which entry will be
		// removed.
		dialog.setMessage("删除收藏 \"" + title + "\" ?");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				DeleteCollectTask deleteCollectTask = new DeleteCollectTask(position);
				// info must be set before execute, because onPostExecute removes the row by this
				// object.
				deleteCollectTask.info = collectInfo;
				deleteCollectTask.execute(collectInfo.getNewsId());
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.create();
		dialog.show();
	}

	class ViewHolder {
		LinearLayout layCollect;
		TextView tvCollectTitle;
		TextView tvNewsTime;
	}
	
	class DeleteCollectTask extends AsyncTask<String, Integer, ReturnMessage> {
		
		private int pos;
		private XuanCollectInfo info;
		public DeleteCollectTask(int position) {
			pos = position;
		}
		
		@Override
		protected ReturnMessage doInBackground(String... params) {
			String newsId = params[0];
			ReturnMessage message = null;
			// An unset flag reads as false, so without a recorded login the deletion only touches
			// the local database.
			boolean isLogin = SharedPreferencesUtil.readBoolean("loginFlag", false);
			if (!isLogin) {
				message = new ReturnMessage();
				CollectInfoHelper collectInfoHelper = new CollectInfoHelper(mContext);
				// open is inside the try, so a failure to open the database also yields code "0"
				// instead of an exception, and finally closes the helper on every path.
				try {
					collectInfoHelper.open(mContext);
					if (collectInfoHelper.deleteCollect(newsId)) {
						message.setCode("1");
						message.setMessage("删除成功");
					} else {
						message.setCode("0");
						message.setMessage("删除失败，数据库错误");
					}
				} catch (Exception e) {
					message.setCode("0");
					message.setMessage("删除失败，数据库错误");
				} finally {
					collectInfoHelper.close();
				}
			} else {
				// Logged-in path: the id is posted and the reply is parsed into a ReturnMessage by
				// ReturnMessageParser.
				QuareManager qm = AppApplication.getInstance().getQuareManager();
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("ids", String.valueOf(newsId)));
				nameValuePairs.add(new BasicNameValuePair("appFrom", "1"));
				try {
					message = (ReturnMessage) qm.doHttpRequest(
							"http://collect.example/cloudapi/mbfront/favorite/delFavorContent.xhtm",
							nameValuePairs,	new ReturnMessageParser(), 2);
				} catch (ParseException e) {
					// After any of these exceptions message stays null, which onPostExecute
					// reports as a generic failure.
					e.printStackTrace();
				} catch (BaseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return message;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			super.onPostExecute(result);
			// A null result can only come from the server path, since the local path always builds
			// a message.
			if(result == null){
				ToastUtil.showToast("删除失败", Toast.LENGTH_LONG);
			} else {
				// The returned text is shown whether the delete succeeded or failed; the code
				// alone decides below whether the row goes.
				ToastUtil.showToast(result.getMessage(), Toast.LENGTH_LONG);
				// Only code "1" removes the row. The row is removed by item rather than by index, so
				// a list that has shifted meanwhile does not lose another row.
				if("1".equals(result.getCode())){
					//清除列表中元素
					if(mList.remove(info)) {
						notifyDataSetChanged();
					}
				}
			}
		}
		
	}

}
