/*
 * Binds each Game to a row holding a picture, a title and a clickable container that opens the
 * game's url in LinkTextActivity. The picture height is computed once from the screen width and
 * applied to each row as it is created. A row loads the game's image with Picasso only when a
 * picture URL exists and the stored "noPicPic" preference holds "Pic"; otherwise it shows the
 * default drawable. The owner replaces the data with setList and must then call
 * notifyDataSetChanged.
 */
package com.lorsanex.cloudread.module.discover.game;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.LinkTextActivity;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

import java.util.ArrayList;

public class GameAdapter extends RecyclerView.Adapter<GameAdapter.ViewHolder> {

	private Context mContext;

	private ArrayList<Game> mList = new ArrayList<Game>();

	/**
	 * Picture height in pixels shared by every row, fixed at construction.
	 */
	private int mHeight;

	public GameAdapter(Context context, ArrayList<Game> list) {
		mContext = context;
		mList = list;
		int numerator = 2;
		int denominator = 3;
		int margin = mContext.getResources().getDimensionPixelSize(R.dimen.game_margin);
		// Two thirds of the screen width less a margin on each side; multiplying before dividing
		// keeps integer precision. For example, a 1080-pixel screen with a 30-pixel margin gives
		// (1080 - 60) * 2 / 3 = 680.
		mHeight = (DisplayUtil.getScreenWidth(context) - margin * 2)
				* numerator / denominator;
	}

	public void setList(ArrayList<Game> list) {
		mList = list;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	@Override
	public GameAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.game_list_item, null);
		ViewHolder viewHolder = new ViewHolder(view);
		viewHolder.ivTitle = (ImageView) view
				.findViewById(R.id.iv_title);
		ViewGroup.LayoutParams params = viewHolder.ivTitle.getLayoutParams();
		// The height is set when the row is created, so recycled rows keep it without being reset
		// on each bind.
		params.height = mHeight;
		viewHolder.ivTitle.setLayoutParams(params);
		viewHolder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
		viewHolder.layoutGame = (RelativeLayout) view.findViewById(R.id.layout_game);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final GameAdapter.ViewHolder holder,
			int position) {
		final Game game = mList.get(position);
		if (game != null) {
			holder.tvTitle.setText(game.getTitle());
			String picUrl = game.getPicUrl();
			// Reads "Pic" when the preference was never saved, so images load by default.
			String noPicPic = SharedPreferencesUtil.readString("noPicPic", "Pic");
			if (!TextUtils.isEmpty(picUrl) && "Pic".equals(noPicPic)) {
				Picasso.with(mContext).load(picUrl).placeholder(R.drawable.news_default_img).fit()
						.into(holder.ivTitle);
			} else {
				Picasso.with(mContext).load(R.drawable.news_default_img).fit()
						.into(holder.ivTitle);
			}
			
			// Set on every bind because rows are recycled; the listener captures this position's
			// game, so a click opens the game now shown.
			holder.layoutGame.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, LinkTextActivity.class);
					String title = game.getTitle();
					// The title extra is added only when non-empty, while the url extra is sent
					// either way.
					if(!TextUtils.isEmpty(title)){
						intent.putExtra("title", title);
					}
					intent.putExtra("isFrom", 1001);
					intent.putExtra("url", game.getUrl());
					mContext.startActivity(intent);
				}
			});
		}
	}

	public class ViewHolder extends RecyclerView.ViewHolder {
		ImageView ivTitle;
		TextView tvTitle;
		RelativeLayout layoutGame;

		public ViewHolder(View view) {
			super(view);
		}
	}
}
