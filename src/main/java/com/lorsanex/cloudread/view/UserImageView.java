package com.lorsanex.cloudread.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.interactive.DebaterActivity;
import com.lorsanex.cloudread.module.me.PortalActivity;

/**
 * A round user avatar. setData gives the user it stands for; a tap opens that user's page: the
 * debater page for a bundle with "debate" (extras "userId", "userName"), the portal for a bundle
 * with "followInfo". Without data, or after clickable(false), a tap does nothing.
 */
public class UserImageView extends CircleImageView implements View.OnClickListener {

	private Bundle mData;
	private boolean mClickable = true;

	public UserImageView(Context context) {
		this(context, null);
	}

	public UserImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
	}

	public void setData(Bundle data) {
		mData = data;
	}

	/**
	 * Switches the tap that opens the user's page on or off.
	 */
	public void clickable(boolean clickable) {
		mClickable = clickable;
	}

	/**
	 * Loads the avatar; an empty url shows the default avatar.
	 */
	public void displayImage(String url) {
		if (TextUtils.isEmpty(url)) {
			Picasso.with(getContext()).cancelRequest(this);
			setImageResource(R.drawable.user_icon_default);
			return;
		}
		Picasso.with(getContext()).load(url).placeholder(R.drawable.user_icon_default)
				.error(R.drawable.user_icon_default).fit().centerCrop().into(this);
	}

	@Override
	public void onClick(View v) {
		if (!mClickable || mData == null) {
			return;
		}
		Intent intent = null;
		if (mData.getBoolean("debate", false)) {
			intent = new Intent(getContext(), DebaterActivity.class);
		} else if (mData.getSerializable("followInfo") != null) {
			intent = new Intent(getContext(), PortalActivity.class);
		}
		if (intent != null) {
			intent.putExtras(mData);
			if (!(getContext() instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			getContext().startActivity(intent);
		}
	}
}
