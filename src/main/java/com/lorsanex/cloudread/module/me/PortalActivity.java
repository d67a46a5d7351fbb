/*
 * Shows a user's home page in a HomePageFragment placed in the portal frame. It uses the
 * FollowInfo passed in the launching intent under "followInfo". When there is none, it builds one
 * from the id, user name, nick name and user type stored in shared preferences.
 */
package com.lorsanex.cloudread.module.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

public class PortalActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portal);

		FollowInfo followInfo = (FollowInfo) getIntent().getSerializableExtra("followInfo");
		if (null == followInfo) {
			// no user passed in: show the logged-in user's own page
			String userId = SharedPreferencesUtil.readString("userId", "");
			String userName = SharedPreferencesUtil.readString("userName", "");
			String nickName = SharedPreferencesUtil.readString("nickName", "");
			String userType = SharedPreferencesUtil.readString("userType", "");
			followInfo = new FollowInfo();
			followInfo.setUserId(userId);
			followInfo.setUserName(userName);
			followInfo.setNickName(nickName);
			followInfo.setUserType(userType);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		Fragment fragment = HomePageFragment.newInstance(followInfo);
		// Replace rather than add: when the activity is recreated and the fragment manager
		// restores the earlier fragment, that fragment is swapped out instead of a second one
		// being stacked in the frame.
		ft.replace(R.id.portal_frame, fragment);
		ft.commit();
	}

}
