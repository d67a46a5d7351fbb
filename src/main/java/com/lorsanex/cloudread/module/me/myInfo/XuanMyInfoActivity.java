package com.lorsanex.cloudread.module.me.myInfo;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.lorsanex.cloudread.BaseActivity;
import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.application.AppApplication;
import com.lorsanex.cloudread.connect.QuareManager;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.util.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Profile screen (extra "userId"). For the signed-in user it is the editor: the avatar goes
 * through the icon chooser and crop upload, nickname, signature, email and QQ through
 * EditInfoDialog. Another user's profile is shown read-only. RESULT_OK tells the caller that
 * something was saved.
 */
public class XuanMyInfoActivity extends BaseActivity implements View.OnClickListener,
		EditInfoDialog.OnEditDoneListener {

	private static final String URL_USER_INFO = "http://cloud.example/cloudapi/mbfront/getUserInfo.xhtm";
	private static final String URL_FRIEND_INFO = "http://cloud.example/cloudapi/mbfront/getFriendInfo.xhtm";
	/** Save endpoint: one field per request (nickName, sign, bakEmail or qq); "200" means saved. */
	private static final String URL_UPDATE_INFO = "http://cloud.example/cloudapi/mbfront/updateUserInfo.xhtm";

	private static final int REQUEST_ICON = 1001;
	/** corp_type for ImageCorpActivity: any value but 0 crops a square icon. */
	private static final int CORP_TYPE_ICON = 1;

	private Toolbar mToolbar;
	private ImageView mImgIcon;
	private TextView mTvNickName;
	private TextView mTvUserName;
	private TextView mTvSign;
	private TextView mTvBirthday;
	private TextView mTvEmail;
	private TextView mTvQq;

	private EditInfoDialog mEditInfoDialog;
	private RoundTransformation mRound;

	private String mUserId;
	/** true for the signed-in user's own profile */
	private boolean mIsSelf;
	private XuanUserInfo mUserInfo = new XuanUserInfo();
	private UserInfoTask mUserInfoTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_info);
		String localId = UserUtil.getUserId();
		mUserId = getIntent().getStringExtra("userId");
		// No id, or the stored one, means the own profile.
		mIsSelf = TextUtils.isEmpty(mUserId) || mUserId.equals(localId);
		if (mIsSelf) {
			mUserId = localId;
		}
		mRound = new RoundTransformation(0xffcccccc, 2, true);
		mEditInfoDialog = new EditInfoDialog(this);
		initView();
		loadData();
	}

	private void initView() {
		mToolbar = (Toolbar) findViewById(R.id.toolbar_header);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.myinfo_title);

		mImgIcon = (ImageView) findViewById(R.id.img_myinfo_icon);
		mTvNickName = (TextView) findViewById(R.id.tv_myinfo_nickname);
		mTvUserName = (TextView) findViewById(R.id.tv_myinfo_username);
		mTvSign = (TextView) findViewById(R.id.tv_myinfo_sign);
		mTvBirthday = (TextView) findViewById(R.id.tv_myinfo_birthday);
		mTvEmail = (TextView) findViewById(R.id.tv_myinfo_email);
		mTvQq = (TextView) findViewById(R.id.tv_myinfo_qq);

		findViewById(R.id.layout_myinfo_icon).setOnClickListener(this);
		findViewById(R.id.layout_myinfo_nickname).setOnClickListener(this);
		findViewById(R.id.layout_myinfo_sign).setOnClickListener(this);
		findViewById(R.id.layout_myinfo_email).setOnClickListener(this);
		findViewById(R.id.layout_myinfo_qq).setOnClickListener(this);

		if (mIsSelf) {
			// The stored values show until the request answers.
			mTvNickName.setText(UserUtil.getNickName());
			mTvUserName.setText(UserUtil.getUserName());
			loadIcon(UserUtil.getUserIcon());
		}
	}

	private void loadData() {
		if (mUserInfoTask != null && mUserInfoTask.getStatus() == AsyncTask.Status.RUNNING) {
			mUserInfoTask.cancel(true);
		}
		mUserInfoTask = new UserInfoTask();
		mUserInfoTask.execute();
	}

	private void setData(XuanUserInfo info) {
		mUserInfo = info;
		setText(mTvNickName, info.getNickName());
		setText(mTvUserName, info.getUserName());
		showSign(info.getSignature());
		setText(mTvBirthday, info.getBirthday());
		setText(mTvEmail, info.getEmail());
		setText(mTvQq, info.getQq());
		loadIcon(info.getPic100());
		if (!mIsSelf && !TextUtils.isEmpty(info.getNickName())) {
			getSupportActionBar().setTitle(info.getNickName());
		}
	}

	private void setText(TextView view, String text) {
		view.setText(text == null ? "" : text);
	}

	private void showSign(String sign) {
		if (TextUtils.isEmpty(sign)) {
			mTvSign.setText("");
		} else {
			mTvSign.setText(StringUtil.getComplexPicStr2(this, sign, mTvSign.getTextSize()));
		}
	}

	private void loadIcon(String url) {
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(this).load(url)
					.placeholder(R.drawable.user_icon_default)
					.error(R.drawable.user_icon_default)
					.transform(mRound).fit().into(mImgIcon);
		}
	}

	private String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		// Another user's fields open read-only, without prompt.
		boolean onlyRead = !mIsSelf;
		switch (v.getId()) {
		case R.id.layout_myinfo_icon:
			if (mIsSelf) {
				Intent intent = new Intent(this, OperateChooseActivity.class);
				intent.putExtra("corp_type", CORP_TYPE_ICON);
				startActivityForResult(intent, REQUEST_ICON);
			}
			break;
		case R.id.layout_myinfo_nickname:
			mEditInfoDialog.show(EditInfoDialog.TYPE_NICKNAME, onlyRead, mTvNickName.getText().toString(),
					R.string.myinfo_nickname, onlyRead ? 0 : R.string.myinfo_nickname_prompt, this);
			break;
		case R.id.layout_myinfo_sign:
			mEditInfoDialog.show(EditInfoDialog.TYPE_SIGN, onlyRead, nullToEmpty(mUserInfo.getSignature()),
					R.string.myinfo_sign, onlyRead ? 0 : R.string.myinfo_sign_prompt, this);
			break;
		case R.id.layout_myinfo_email:
			mEditInfoDialog.show(EditInfoDialog.TYPE_EMAIL, onlyRead, nullToEmpty(mUserInfo.getEmail()),
					R.string.myinfo_email, onlyRead ? 0 : R.string.myinfo_email_prompt, this);
			break;
		case R.id.layout_myinfo_qq:
			mEditInfoDialog.show(EditInfoDialog.TYPE_QQ, onlyRead, nullToEmpty(mUserInfo.getQq()),
					R.string.myinfo_qq, onlyRead ? 0 : R.string.myinfo_qq_prompt, this);
			break;
		default:
			break;
		}
	}

	/**
	 * Checks the input and sends it. Returning false keeps the dialog open on bad input; an
	 * unchanged value closes it without a request.
	 */
	@Override
	public boolean onEditDone(int editType, String content) {
		String value = content.trim();
		String old;
		boolean valid;
		switch (editType) {
		case EditInfoDialog.TYPE_NICKNAME:
			old = mTvNickName.getText().toString();
			valid = value.length() >= EditInfoDialog.NICK_MIN_NUM && value.length() <= EditInfoDialog.NICK_MAX_NUM;
			break;
		case EditInfoDialog.TYPE_SIGN:
			old = mUserInfo.getSignature();
			valid = value.length() <= EditInfoDialog.SIGN_MAX_NUM;
			break;
		case EditInfoDialog.TYPE_EMAIL:
			old = mUserInfo.getEmail();
			valid = Patterns.EMAIL_ADDRESS.matcher(value).matches();
			break;
		case EditInfoDialog.TYPE_QQ:
			old = mUserInfo.getQq();
			valid = value.length() <= EditInfoDialog.QQ_MAX_NUM;
			break;
		default:
			return true;
		}
		if (!valid) {
			showToast(R.string.text_edit_tips);
			return false;
		}
		if (!value.equals(old)) {
			new UpdateInfoTask(editType, value).execute();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_ICON && resultCode == RESULT_OK && data != null) {
			// The crop screen has uploaded the icon already: the local file is shown, the new
			// address is stored for the other screens.
			String path = data.getStringExtra("image_path_loc");
			String net = data.getStringExtra("image_path_net");
			if (!TextUtils.isEmpty(path)) {
				File file = new File(path);
				Picasso.with(this).invalidate(file);
				Picasso.with(this).load(file)
						.placeholder(R.drawable.user_icon_default)
						.error(R.drawable.user_icon_default)
						.transform(mRound).fit().into(mImgIcon);
			}
			if (!TextUtils.isEmpty(net)) {
				UserUtil.saveUserIcon(net);
			}
			setResult(RESULT_OK);
		}
	}

	@Override
	protected void onDestroy() {
		if (mUserInfoTask != null) {
			mUserInfoTask.cancel(true);
		}
		if (mEditInfoDialog != null && mEditInfoDialog.isShowing()) {
			mEditInfoDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Own profile: getUserInfo without parameters. Another user's: getFriendInfo by friendId.
	 */
	class UserInfoTask extends AsyncTask<Void, Void, XuanUserInfo> {

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected XuanUserInfo doInBackground(Void... params) {
			XuanUserInfo info = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				if (mIsSelf) {
					info = (XuanUserInfo) qm.doHttpRequest(URL_USER_INFO, nameValuePairs, new XuanUserInfoParser(), 2);
				} else {
					nameValuePairs.add(new BasicNameValuePair("friendId", mUserId));
					info = (XuanUserInfo) qm.doHttpRequest(URL_FRIEND_INFO, nameValuePairs, new XuanUserInfoParser(), 1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return info;
		}

		@Override
		protected void onPostExecute(XuanUserInfo result) {
			dismissProgress();
			if (result != null && "200".equals(result.getCode())) {
				setData(result);
			} else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
				showToast(result.getMessage());
			} else {
				showToast(R.string.myinfo_load_failed);
			}
		}
	}

	/**
	 * Saves one field. The screen shows the new value only after the server accepted it.
	 */
	class UpdateInfoTask extends AsyncTask<Void, Void, ReturnMessage> {
		private final int mType;
		private final String mValue;

		UpdateInfoTask(int type, String value) {
			mType = type;
			mValue = value;
		}

		@Override
		protected void onPreExecute() {
			showProgress();
		}

		@Override
		protected ReturnMessage doInBackground(Void... params) {
			String key;
			switch (mType) {
			case EditInfoDialog.TYPE_NICKNAME:
				key = "nickName";
				break;
			case EditInfoDialog.TYPE_SIGN:
				key = "sign";
				break;
			case EditInfoDialog.TYPE_EMAIL:
				key = "bakEmail";
				break;
			default:
				key = "qq";
				break;
			}
			ReturnMessage rm = null;
			QuareManager qm = AppApplication.getInstance().getQuareManager();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			try {
				nameValuePairs.add(new BasicNameValuePair("userId", mUserId));
				nameValuePairs.add(new BasicNameValuePair(key, mValue));
				rm = (ReturnMessage) qm.doHttpRequest(URL_UPDATE_INFO, nameValuePairs, new ReturnMessageParser(), 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return rm;
		}

		@Override
		protected void onPostExecute(ReturnMessage result) {
			dismissProgress();
			if (result != null && "200".equals(result.getCode())) {
				switch (mType) {
				case EditInfoDialog.TYPE_NICKNAME:
					mUserInfo.setNickName(mValue);
					mTvNickName.setText(mValue);
					UserUtil.saveNickName(mValue);
					break;
				case EditInfoDialog.TYPE_SIGN:
					mUserInfo.setSignature(mValue);
					showSign(mValue);
					break;
				case EditInfoDialog.TYPE_EMAIL:
					mUserInfo.setEmail(mValue);
					mTvEmail.setText(mValue);
					break;
				default:
					mUserInfo.setQq(mValue);
					mTvQq.setText(mValue);
					break;
				}
				setResult(RESULT_OK);
				showToast(R.string.text_edit_success);
			} else if (result != null && !TextUtils.isEmpty(result.getMessage())) {
				showToast(result.getMessage());
			} else {
				showToast(R.string.text_commit_faild);
			}
		}
	}
}
