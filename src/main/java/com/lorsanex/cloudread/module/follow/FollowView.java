/*
 * Renders one followed-user row with a nickname, a formatted abstract, a round avatar and a follow
 * button, and turns taps into either a profile screen or a follow toggle on the server.
 * setFollowInfo binds a row and must run before any click, because onClick and FollowTask read the
 * bound followInfo and isManager. A button tap runs FollowTask, which posts to the create or
 * delete endpoint. On success the task flips the item's followed flag, updates the button or the
 * adapter, and broadcasts a follow-change action that MoreFollowActivity listens for. setAdapter
 * supplies the list adapter that manager mode removes unfollowed rows from.
 */
package com.lorsanex.cloudread.module.follow;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.module.Friend.adapter.MyAttentionProcessor;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.module.news.parser.NewMsg;
import com.lorsanex.cloudread.module.news.parser.NewMsgParser;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FollowView extends FrameLayout implements View.OnClickListener {

	private ImageView avatar;
	private TextView name;
	private TextView description;
	private ImageButton followButton;

	private FollowInfo followInfo;
	/**
	 * When true the row sits in a manage list: the button always shows the follow drawable and
	 * every tap is treated as an unfollow.
	 */
	private boolean isManager = false;
	/**
	 * Set through setAdapter and may stay null, in which case FollowTask only updates this row's
	 * own button.
	 */
	private FollowAdapter adapter;
	private Picasso mLoader;

	public FollowView(Context context) {

		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_follow, this);
		avatar = (ImageView) findViewById(R.id.avatar);
		name = (TextView) findViewById(R.id.name);
		description = (TextView) findViewById(R.id.desc);
		followButton = (ImageButton) findViewById(R.id.follow);
		followButton.setOnClickListener(this);
		setOnClickListener(this);

		mLoader = Picasso.with(context);
	}

	public FollowView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public FollowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Can be called again on a recycled row, replacing followInfo while an earlier FollowTask
	 * still holds the old item.
	 */
	public void setFollowInfo(FollowInfo followInfo, boolean isManager) {
		this.isManager = isManager;
		this.followInfo = followInfo;
		name.setText(followInfo.getNickName());
		description.setText(StringUtil.getComplexPicStr2(getContext(),
				followInfo.getAbztract(), description.getTextSize()));

		if (isManager) {
			followButton.setImageResource(R.drawable.src_button_follow);
		} else {
			if (followInfo.isFollowed()) {
				followButton.setImageResource(R.drawable.src_button_unfollow);
			} else {
				followButton.setImageResource(R.drawable.src_button_follow);
			}
		}

		// The rounded default icon is set first, so the row shows it rather than a previous item's
		// avatar while Picasso loads; it is also the fallback on a load error or an empty avatar
		// URL.
		final Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.user_icon_default);
		avatar.setImageBitmap(getRoundedCornerBitmap(bitmap));
		if (!TextUtils.isEmpty(followInfo.getAvatar())) {
			mLoader.load(followInfo.getAvatar())
				.transform(
				new RoundTransformation(Color.parseColor("#666666"), 0, true))
				.into(avatar, new Callback() {
					@Override
					public void onSuccess() {
					}

					@Override
					public void onError() {

						avatar.setImageBitmap(getRoundedCornerBitmap(bitmap));
					}

				});
		} else {
			avatar.setImageBitmap(getRoundedCornerBitmap(bitmap));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.follow) {
			// Manager rows and already-followed users go through a confirmation dialog before the
			// unfollow request; following needs no confirmation.
			if (isManager || followInfo.isFollowed()) {
				new AlertDialog.Builder(getContext())
						.setTitle("确定取消关注？")
						.setNegativeButton("取消", null)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										FollowTask task = new FollowTask();
										task.setInfo(followInfo);
										task.execute("");
									}
								}).create().show();
			} else {
				FollowTask task = new FollowTask();
				task.setInfo(followInfo);
				task.execute("");
			}
		} else {
			// A tap anywhere else on the row opens the user's portal screen with the bound
			// FollowInfo as an extra.
			Intent intent = new Intent(getContext(), PortalActivity.class);
			intent.putExtra("followInfo", followInfo);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Draws an opaque rounded rect with corner radius half the width on a transparent canvas, then
	 * SRC_IN keeps the source pixels only inside that shape. For a 100x100 icon the radius is 50,
	 * which gives a circle; a width of 101 gives 101 / 2 = 50 by integer division before the float
	 * conversion.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = bitmap.getWidth() / 2;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Sends one follow or unfollow request off the UI thread, choosing the endpoint from the
	 * item's state when it runs; onPostExecute then updates the UI on the main thread.
	 */
	class FollowTask extends AsyncTask<String, Integer, Boolean> {

		private FollowInfo info;

		public void setInfo(FollowInfo info) {
			this.info = info;
		}

		@Override
		protected void onPreExecute() {
			// Blocks repeat taps from starting a second request until onPostExecute re-enables the
			// button.
			followButton.setEnabled(false);
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(String... params) {

			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();
			String url = null;

			nameValueParams.add(new BasicNameValuePair("targetuid", info
					.getUserId()));
			if (isManager || info.isFollowed()) {
				url = "http://api.cloudnews.example/cloudapi/mbfront/deletefollow.xhtm";
			} else {
				url = "http://api.cloudnews.example/cloudapi/mbfront/createfollow.xhtm";
			}

			try {
				NewMsg msg = (NewMsg) qm.doHttpRequest(url, nameValueParams,
						new NewMsgParser(), 2);
				// Counts as success only when the parsed reply exists and its code is "200"; any
				// other reply, or a thrown exception, yields false and a failure toast.
				if (msg != null && "200".equals(msg.getCode())) {
					return true;
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			followButton.setEnabled(true);
			if (result) {
				if (isManager || info.isFollowed()) {
					// 取消关注: the user's posts leave the follow feed
					MyAttentionProcessor processor = MyAttentionProcessor.getInstance(getContext());
					// The processor is pointed at the current account id from preferences and
					// loads its data before the unfollowed user's entries are deleted.
					processor.setHostId(SharedPreferencesUtil.readString("userId", ""));
					processor.initBaseData();
					processor.deleteData(info.getUserId());
				}

				// The flag is flipped only after the branch above, which still needs the old state
				// to know that this success was an unfollow.
				info.setFollowed(!info.isFollowed());
				if (isManager) {
					if (adapter != null) {
						// Manager rows are taken out of the adapter's list, and the adapter is
						// notified only when something was actually removed.
						if (adapter.getList().remove(info)) {
							adapter.notifyDataSetChanged();
						}
					}
				} else {
					// If the row was rebound to another item while the request ran, its button now
					// belongs to that item, so the adapter redraws instead.
					if (info == followInfo) {
						if (followInfo.isFollowed()) {
							followButton
									.setImageResource(R.drawable.src_button_unfollow);
						} else {
							followButton
									.setImageResource(R.drawable.src_button_follow);
						}
					} else if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}

				// 发送广播
				Intent intent = new Intent();
				// Lets screens such as MoreFollowActivity note that the follow set changed.
				intent.setAction("com.lorsanex.cloudread.action.followchange");
				getContext().sendBroadcast(intent);
			} else {
				Toast.makeText(getContext(), "操作失败，请稍后重试", Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}

	public void setAdapter(FollowAdapter adapter) {
		this.adapter = adapter;
	}

}
