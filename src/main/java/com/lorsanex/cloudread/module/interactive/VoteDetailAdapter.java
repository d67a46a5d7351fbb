/*
 * Binds vote options to list rows, each showing the option text, an optional thumbnail, a vote
 * count, a colored progress bar scaled against a total, and a colored checkbox. Checked state
 * lives in mCheckedMap, keyed by row position, so it survives view recycling, and each change is
 * passed to an optional OnOptionChecked callback. Bars fill gradually: setProgress starts a
 * background thread that posts one message per vote to mHandler, which raises the bar by one on
 * the handler's thread. A per-bind generation stamp on each bar lets the handler ignore messages
 * meant for an earlier binding of a recycled bar. Call setTotal before rows are bound, since
 * getView reads mTotal as each bar's maximum.
 */
package com.lorsanex.cloudread.module.interactive;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoteDetailAdapter extends BaseAdapter {

	/**
	 * Progress-bar drawables, picked by position % 10 so colors repeat every ten rows;
	 * mCBColorArray at the same index gives the matching checkbox background.
	 */
	private static final int[] mProColorArray = { R.drawable.bg_vote_option_1,
			R.drawable.bg_vote_option_2, R.drawable.bg_vote_option_3,
			R.drawable.bg_vote_option_4, R.drawable.bg_vote_option_5,
			R.drawable.bg_vote_option_6, R.drawable.bg_vote_option_7,
			R.drawable.bg_vote_option_8, R.drawable.bg_vote_option_9,
			R.drawable.bg_vote_option_10 };

	private static final int[] mCBColorArray = { R.drawable.bg_option_1,
			R.drawable.bg_option_2, R.drawable.bg_option_3,
			R.drawable.bg_option_4, R.drawable.bg_option_5,
			R.drawable.bg_option_6, R.drawable.bg_option_7,
			R.drawable.bg_option_8, R.drawable.bg_option_9,
			R.drawable.bg_option_10 };
	
	private BaseActivity mContext;
	private ArrayList<Vote.VoteOption> mList;
	/**
	 * Holds only checked positions, since unchecked ones are removed, and is keyed by list
	 * position rather than by option.
	 */
	Map<Integer, Boolean> mCheckedMap = new HashMap<Integer, Boolean>();
	private LayoutInflater mInflater;
	/**
	 * Maximum for every progress bar; it stays 100 until setTotal supplies a parseable number.
	 */
	private int mTotal = 100;
	protected OnOptionChecked mOnOptionChecked;

	public VoteDetailAdapter(BaseActivity context,
			ArrayList<Vote.VoteOption> voteOptions) {
		this.mContext = context;
		this.mList = voteOptions;
		this.mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only swaps the reference; the list view redraws only after notifyDataSetChanged is called.
	 */
	public void setList(ArrayList<Vote.VoteOption> voteOptions) {
		this.mList = voteOptions;
	}

	/**
	 * Null or empty input keeps the current total, while a non-numeric string such as "abc" resets
	 * it to 100.
	 */
	public void setTotal(String total) {
		if (!TextUtils.isEmpty(total)) {
			try {
				mTotal = Integer.parseInt(total);
			} catch (Exception e) {
				mTotal = 100;
			}
		}
	}
	
	public void setOnOptionChecked(OnOptionChecked onOptionChecked) {
		this.mOnOptionChecked = onOptionChecked;
	}

	public interface OnOptionChecked {
		
		public void onOptionCheckChanged(CompoundButton buttonView,
				boolean isChecked, int position, Vote.VoteOption voteOption);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Vote.VoteOption getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// New rows inflate the layout and cache their child views in a ViewHolder stored as the
		// row's tag; recycled rows reuse that holder, so every view is set again below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.vote_option_list_item,
					null);

			holder.tvOptionContent = (TextView) convertView
					.findViewById(R.id.tv_option_content);

			holder.pbVoteOption = (ProgressBar) convertView
					.findViewById(R.id.pb_vote_option);

			holder.cbVoteOption = (CheckBox) convertView
					.findViewById(R.id.cb_vote_option);

			holder.tvOptionCount = (TextView) convertView
					.findViewById(R.id.tv_option_count);

			holder.ivOptionPic = (ImageView) convertView
					.findViewById(R.id.iv_option_img);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Vote.VoteOption voteOption = mList.get(position);
		if (voteOption != null) {
			holder.tvOptionContent.setText(voteOption.getOptionContent());
			
			String picUrl = voteOption.getOptionPicSmall();
			String noPicPic = SharedPreferencesUtil.readString(
					"noPicPic", "Pic");
			// The picture is loaded only when a small-picture URL exists and the "noPicPic"
			// preference reads "Pic"; otherwise the image view is hidden.
			if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
				holder.ivOptionPic.setVisibility(View.VISIBLE);
				Picasso.with(mContext)
						.load(picUrl)
						.placeholder(R.drawable.news_default_img)
						.resizeDimen(R.dimen.img_max_width,
								R.dimen.img_max_height).centerInside()
						.into(holder.ivOptionPic);
			} else {
				holder.ivOptionPic.setVisibility(View.GONE);
				// Resetting to the placeholder keeps a recycled row from holding an earlier
				// option's picture.
				holder.ivOptionPic
						.setImageResource(R.drawable.news_default_img);
			}

			// A missing or non-numeric count falls back to 0; for example "12" shows as 12 votes
			// and "x" as 0.
			int optionCount = 0;
			if (!TextUtils.isEmpty(voteOption.getOptionCount())) {
				try {
					optionCount = Integer.parseInt(voteOption.getOptionCount());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			holder.tvOptionCount.setText(String.valueOf(optionCount) + "票");

			// Row 13 uses index 3, the same color as row 3.
			Drawable progressDrawable = mContext.getResources().getDrawable(
					mProColorArray[position % 10]);
			holder.pbVoteOption.setProgressDrawable(progressDrawable);
			// The maximum is set before the progress, so the count is measured against mTotal;
			// with a total of 200, a count of 50 fills a quarter of the bar.
			holder.pbVoteOption.setMax(mTotal);
			setProgress(holder.pbVoteOption, optionCount);
			holder.cbVoteOption
					.setBackgroundResource(mCBColorArray[position % 10]);
			// The listener is replaced on every bind, before the checked state is restored, so a
			// recycled checkbox's old listener, which captured another position, is not fired by
			// setChecked below.
			holder.cbVoteOption
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								mCheckedMap.put(position, isChecked);
							} else {
								mCheckedMap.remove(position);
							}

							if (mOnOptionChecked != null) {
								mOnOptionChecked.onOptionCheckChanged(
										buttonView, isChecked, position,
										voteOption);
							}
						}
					});

			// Positions absent from the map are forced to unchecked, because a recycled checkbox
			// may still carry an earlier row's state.
			if (mCheckedMap != null && mCheckedMap.containsKey(position)) {
				holder.cbVoteOption.setChecked(mCheckedMap.get(position));
			} else {
				holder.cbVoteOption.setChecked(false);
			}

		}

		return convertView;
	}

	/**
	 * Cached child views of one row, reached through the row's tag.
	 */
	class ViewHolder {

		TextView tvOptionContent;
		ProgressBar pbVoteOption;
		CheckBox cbVoteOption;
		TextView tvOptionCount;
		ImageView ivOptionPic;
	}

	/**
	 * Incremented on every setProgress call for any bar, so only the stamp most recently written
	 * to a bar matches its current messages.
	 */
	private int mProgressGeneration = 0;

	/**
	 * Each message moves the bar up by one until it reaches msg.arg1, so extra messages do
	 * nothing, and a message from an earlier bind of the bar (msg.arg2) does nothing either.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			ProgressBar progressBar = (ProgressBar) msg.obj;
			// Reads the stamp setProgress stored under a keyed tag, separate from the holder tag
			// set on the row view.
			Object generation = progressBar.getTag(R.id.pb_vote_option);
			if (generation instanceof Integer
					&& (Integer) generation == msg.arg2
					&& progressBar.getProgress() < msg.arg1) {
				progressBar.incrementProgressBy(1);
			}
		}
	};

	/**
	 * Resets the bar to 0 and stamps it; counts from 1 to 999 fill one step per message, 0 leaves
	 * the bar empty, and 1000 or more jump straight to the value. For a count of 3, after about
	 * 300 ms three messages about 5 ms apart raise the bar from 0 to 3; a count of 999 takes about
	 * five seconds.
	 */
	private void setProgress(final ProgressBar pbVoteOption,
			final int optionCount) {

		pbVoteOption.setProgress(0);
		// The new stamp makes any thread still running from this bar's previous binding post
		// messages the handler drops.
		final int generation = ++mProgressGeneration;
		pbVoteOption.setTag(R.id.pb_vote_option, generation);

		if (optionCount != 0 && optionCount < 1000) {
			new Thread() {
				public void run() {
					try {
						sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					// One message per vote; each carries the target count and the stamp, so the
					// handler stops at the target and skips stale bindings.
					for (int i = 1; i <= optionCount; i++) {
						try {
							sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						Message message = mHandler.obtainMessage();
						message.obj = pbVoteOption;
						message.arg1 = optionCount;
						message.arg2 = generation;
						mHandler.sendMessage(message);
					}
				};
			}.start();
		} else if (optionCount >= 1000) {
			pbVoteOption.setProgress(optionCount);
		}
	}
}
