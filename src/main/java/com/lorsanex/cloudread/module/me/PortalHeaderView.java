package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.util.RoundTransformation;

import java.io.File;

/**
 * Header of the tabbed portal (PortalFragment). It shows the same profile block as the home page
 * header; the portal draws its own zooming background, so the header's background is hidden. On
 * the user's own portal the avatar opens the icon chooser, whose result (request 121) comes back
 * to the fragment and then to updateUserIcon.
 */
public class PortalHeaderView extends HomePageHeaderView {

	/** Request code that PortalFragment.onActivityResult matches for a new icon. */
	public static final int REQUEST_ICON = 121;
	/** corp_type for ImageCorpActivity: 0 crops a background, any other value a square icon. */
	private static final int CORP_TYPE_ICON = 1;

	private PortalFragment mFragment;
	/** true on another user's portal, false on the own one */
	private boolean mOther = false;

	public PortalHeaderView(Context context) {
		super(context);
		hideBackground();
	}

	public PortalHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		hideBackground();
	}

	public PortalHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideBackground();
	}

	private void hideBackground() {
		View bg = findViewById(R.id.imageview_homepage_bg);
		if (bg != null) {
			bg.setVisibility(View.GONE);
		}
	}

	public void setFragment(PortalFragment fragment) {
		mFragment = fragment;
	}

	/**
	 * Shows the follow / add-friend menu on another user's portal and hides it on the own one.
	 */
	public void showMenuView(boolean show) {
		mOther = show;
		int visibility = show ? View.VISIBLE : View.INVISIBLE;
		findViewById(R.id.homepage_bottom_message).setVisibility(visibility);
		findViewById(R.id.view_homepage_interactive).setVisibility(visibility);
	}

	/**
	 * Shows a freshly cropped local icon. The crop always writes to the same file, so its cached
	 * copy is dropped first.
	 */
	public void updateUserIcon(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		ImageView icon = (ImageView) findViewById(R.id.imageview_homepage_info_icon);
		Picasso.with(getContext()).invalidate(file);
		Picasso.with(getContext()).load(file)
				.placeholder(R.drawable.user_icon_default)
				.error(R.drawable.user_icon_default)
				.transform(new RoundTransformation(0xffcccccc, 2, true))
				.fit().into(icon);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.imageview_homepage_info_icon && !mOther && mFragment != null) {
			Intent intent = new Intent(getContext(), OperateChooseActivity.class);
			intent.putExtra("corp_type", CORP_TYPE_ICON);
			mFragment.startActivityForResult(intent, REQUEST_ICON);
		} else {
			super.onClick(v);
		}
	}
}
