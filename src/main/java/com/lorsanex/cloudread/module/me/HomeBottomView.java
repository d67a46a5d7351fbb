/*
 * Inflates a bottom menu into this LinearLayout and handles its six entries: follow, home, points,
 * cloud disk, browsing history and offline. Home, points and disk open their screens only when
 * UserUtil reports a logged-in user, and otherwise open the login screen; follow, history and
 * offline open directly. Callers push state in through updatePoints, updateVdisk and
 * updateFollowMark. showFollowMenu reveals the follow entry, and logout hides it and resets the
 * texts and marks.
 */
package com.lorsanex.cloudread.module.me;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.model.VidskMessage;
import com.lorsanex.cloudread.module.follow.dialog.FollowNewActivity;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.ReadNewsActivity;
import com.lorsanex.cloudread.module.offline.MyOfflineActivity;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.UserUtil;
import com.lorsanex.cloudread.vdisk.FileListActivity;

import java.util.List;

public class HomeBottomView extends LinearLayout implements View.OnClickListener {

	private TextView  myPoints;

	private TextView vdiskSize;

	private RelativeLayout mLayoutFollow;

	private ImageView mFollowed;

	private ImageView mFollowMark;

	private View divider1;

	private View divider2;

	/**
	 * Every constructor calls init, so the layout and its click wiring exist whether the view is
	 * created in code or from XML.
	 */
	public HomeBottomView(Context context) {
		super(context);
		init();
	}

	public HomeBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HomeBottomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {

		// 加载布局
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this view as the root attaches the layout's children here, so the
		// findViewById calls below find them inside this bar.
		inflater.inflate(R.layout.home_bottom_layout, this);
		mFollowed = (ImageView) findViewById(R.id.iv_followed);
		mFollowMark = (ImageView) findViewById(R.id.iv_follow_mark);
		myPoints = (TextView) findViewById(R.id.tv_my_points);
		vdiskSize = (TextView) findViewById(R.id.tv_my_vdisk);
		mLayoutFollow = (RelativeLayout) findViewById(R.id.layout_follow);
		divider1 = findViewById(R.id.home_divider1);
		divider2 = findViewById(R.id.home_divider2);
		mLayoutFollow.setOnClickListener(this);
		findViewById(R.id.layout_home).setOnClickListener(this);
		findViewById(R.id.layout_points).setOnClickListener(this);
		findViewById(R.id.layout_disk).setOnClickListener(this);
		findViewById(R.id.layout_browsing_history).setOnClickListener(this);
		findViewById(R.id.layout_offline).setOnClickListener(this);
		

	}
	/**
	 * 更新左下部积分
	 * @param user
	 */
	public void updatePoints(UserInfo user){
		// A null user leaves the current text and visibility unchanged. Otherwise the label shows
		// the current_points string followed by the number of points.
		if(user != null){
			myPoints.setVisibility(View.VISIBLE);
			myPoints.setText(new StringBuilder(getContext().getString(R.string.current_points)).append(user.getUserPoints()).toString());	
		}
	}
	/**
	 * 更新是否有黑点
	 * @param simpRecent
	 */
	public void updateFollowMark(SimpRecent simpRecent){
		// The avatar and dot show only when newestTime is later than the stored last follow time
		// and an avatar URL exists. For example, 1500 against a stored 1200 shows them. An empty
		// newestTime counts as 0; any other text must be a decimal number, because Long.parseLong
		// throws otherwise.
		if(simpRecent!=null){
			String avatarUrl = "";
			long oldTime = UserUtil.getLastFollowTime();
			String newestTime = simpRecent.newestTime;
			List<String> avatars = simpRecent.mAvatars;
			if(avatars!=null && avatars.size()>0){
				avatarUrl= avatars.get(0);
			}
			if(TextUtils.isEmpty(newestTime)){
				newestTime="0";
			}
			if(Long.parseLong(newestTime) > oldTime && !TextUtils.isEmpty(avatarUrl)){
				mFollowed.setVisibility(View.VISIBLE);
				mFollowMark.setVisibility(View.VISIBLE);
				RoundTransformation round = new RoundTransformation(0xFFCCCCCC, 2, true);
				// Only the first avatar is loaded, rounded by the transform and fitted to
				// mFollowed, with the default user icon shown while it loads and if it fails.
				Picasso.with(getContext()).load(avatarUrl).placeholder(R.drawable.user_icon_default)
				.error(R.drawable.user_icon_default).transform(round).fit().into(
						mFollowed);
			}else{
				mFollowed.setVisibility(View.INVISIBLE);
				mFollowMark.setVisibility(View.INVISIBLE);
			}
		}
	}

	public void showFollowMenu(){
		mLayoutFollow.setVisibility(View.VISIBLE);
		divider1.setVisibility(View.VISIBLE);
		divider2.setVisibility(View.VISIBLE);
	}

	/**
	 * The follow entry and its dividers use GONE so their space collapses, while the texts and
	 * marks use INVISIBLE and keep their space. The texts are also cleared so old values do not
	 * reappear.
	 */
	public void logout(){
		mLayoutFollow.setVisibility(View.GONE);
		divider1.setVisibility(View.GONE);
		divider2.setVisibility(View.GONE);
		myPoints.setVisibility(View.INVISIBLE);
		vdiskSize.setVisibility(View.INVISIBLE);
		mFollowed.setVisibility(View.INVISIBLE);
		mFollowMark.setVisibility(View.INVISIBLE);
		myPoints.setText("");
		vdiskSize.setText("");
	}

	private void login() {
		Intent intent = new Intent(getContext(), LoginActivityNew2.class);
		getContext().startActivity(intent);
	}

	/**
	 * 首页
	 */
	private void clickHome() {
		if (UserUtil.isLogged()) {
			Intent intent = new Intent(getContext(), PortalActivity.class);
			getContext().startActivity(intent);
		} else {
			login();
		}
	}

	/**
	 * 积分
	 */
	private void clickPionts() {
		if (UserUtil.isLogged()) {
			Intent intent = new Intent(getContext(), PointsActivity.class);
			getContext().startActivity(intent);
		} else {
			login();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_follow:
			// Opening the follow screen hides the avatar and dot straight away, and they come back
			// only when updateFollowMark sees a newer time.
			mFollowed.setVisibility(View.INVISIBLE);
			mFollowMark.setVisibility(View.INVISIBLE);
			getContext().startActivity(new Intent(getContext(),FollowNewActivity.class));
			break;
		case R.id.layout_home:
			clickHome();
			break;
		case R.id.layout_points:
			clickPionts();
			break;

		case R.id.layout_disk:
			clickMyDisk();
			break;

		case R.id.layout_browsing_history:
			getContext().startActivity(new Intent(getContext(),ReadNewsActivity.class));
			break;

		case R.id.layout_offline:
			getContext().startActivity(new Intent(getContext(),MyOfflineActivity.class));
			break;

		default:
			break;
		}
	}
	/**
	 * 我的云盘
	 */
	private void clickMyDisk() {
		if(UserUtil.isLogged()){
			Intent intent = new Intent(getContext(), FileListActivity.class);
			getContext().startActivity(intent);
		}else{
			login();
		}
	}
	public void updateVdisk(VidskMessage msg){
		if(msg!=null){
			// An empty string counts as 0, and other non-numeric text makes Long.valueOf throw. If
			// both values are 0 the label is hidden; otherwise it shows the space left over the
			// total, where the total is left plus used, each passed through StringUtil.formatSize.
			long spaceleft = msg.getPSpace().equals("")?0:Long.valueOf(msg.getPSpace());
			long usedspace = msg.getUsedPSpace().equals("")?0:Long.valueOf(msg.getUsedPSpace());
			if (spaceleft == 0 && usedspace == 0) {
				vdiskSize.setVisibility(View.INVISIBLE);
			} else {
				vdiskSize.setVisibility(View.VISIBLE);
				vdiskSize.setText(new StringBuilder(getContext().getString(R.string.current_vdisk)).append(StringUtil.formatSize(spaceleft)).append("/").append(StringUtil.formatSize((spaceleft + usedspace))).
						toString());
			}
		}
	}
}
