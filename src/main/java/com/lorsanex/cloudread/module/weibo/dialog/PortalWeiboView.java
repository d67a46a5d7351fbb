/*
 * A `LinearLayout` that inflates a post layout and binds one `FollowInfo` through `update`. It
 * fills in the name, date, text with emoticon spans and links, the avatar and picture via Picasso,
 * and an optional forwarded-original block. Avatar and name clicks open `PortalActivity` for other
 * users when enabled; the comment and share buttons open helper UIs. The delete button is shown
 * only on the logged-in user's own posts; after confirmation it sends a delete request. On success
 * it reports back through the `ICall` proxy with a toast and command 2 carrying the post id.
 * `update` must run before clicks, since they read the state it stores.
 */
package com.lorsanex.cloudread.module.weibo.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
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
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.common.moreoptions.MoreOptionsPop;
import com.lorsanex.cloudread.common.picturedetails.PictureDetailsActivity;
import com.lorsanex.cloudread.interfaces.ICall;
import com.lorsanex.cloudread.model.ReturnMessage;
import com.lorsanex.cloudread.module.follow.BlogSource;
import com.lorsanex.cloudread.module.follow.FollowInfo;
import com.lorsanex.cloudread.module.me.PortalActivity;
import com.lorsanex.cloudread.parser.ReturnMessageParser;
import com.lorsanex.cloudread.request.RequestJob;
import com.lorsanex.cloudread.request.RequestListener;
import com.lorsanex.cloudread.util.RoundTransformation;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.StringUtil;
import com.lorsanex.cloudread.view.CustomLoadView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PortalWeiboView extends LinearLayout
		implements
			View.OnClickListener,
			RequestListener{
	public final static String UID = "uid";
	/**
	 * `refreshLink` builds each link prefix from one of these schemes, then "/?", then the `UID`
	 * key and "=".
	 */
	public final static String URI_AT = "devdiv://intent_at";
	public final static String URI_TOPIC = "devdiv://intent_topic";
	
	/**
	 * Request id checked in `onSuccess` to route the delete response.
	 */
	public final static int REQUEST_DELETE_WEIBO = 0;
	
	private Context mContext;
	private ImageView mAvatar;
	/**
	 * Off by default, so avatar and name taps do nothing unless the host enables them.
	 */
	private Boolean mAvatarClickable = false;
	private TextView mName;
	private TextView mDate;
	private TextView mTitle;
	private ImageView mPic;
	private TextView mOrgName;
	private TextView mOrgTitle;
	private ImageView mOrgPic;
	private TextView mOrgDate;
	private LinearLayout viewOrg;
	private RelativeLayout mBtnComment;
	private RelativeLayout mBtnShare;
	private ImageView mBtnDelete;
	private RoundTransformation mRound;
	private ICall mCbProxy;
	private AlertDialog.Builder mAlert;
	private Bundle mBundle;
	/**
	 * Topics passed to `addLinkifyTopic` as ignored. They must be added before `update`, because
	 * links are built there.
	 */
	private List<String> mTopicIgnore;
	private String mLoginedUserId;
	private String mUserId;
	private String mWeiboId;
	
	public PortalWeiboView(Context context) {
		super(context);
		init(context);
	}
	public PortalWeiboView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	public PortalWeiboView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public void setCallbackProxy(ICall proxy){
		mCbProxy = proxy;
	}
	public void setAvatarClickable(Boolean clickable){
		mAvatarClickable = clickable;
	}
	public void addTopicIgnore(String topic){
		mTopicIgnore.add(topic);
	}
	
	/**
	 * 初始化
	 * @param context
	 */
	private void init(Context context){
		mContext = context;
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_mblog, this);
		
		mAvatar = (ImageView) findViewById(R.id.imageview_weibo_avatar);
		mName = (TextView) findViewById(R.id.textview_weibo_name);
		mDate = (TextView) findViewById(R.id.textview_weibo_date);
		mTitle = (TextView) findViewById(R.id.textview_weibo_title);
		mPic = (ImageView) findViewById(R.id.imageview_weibo_pic);
		
		mOrgName = (TextView) findViewById(R.id.textview_weibo_orig_name);
		mOrgTitle = (TextView) findViewById(R.id.textview_weibo_orig_title);
		mOrgPic = (ImageView) findViewById(R.id.imageview_weibo_orig_pic);
		mOrgDate = (TextView) findViewById(R.id.textview_weibo_orig_date);
		viewOrg = (LinearLayout) findViewById(R.id.layout_weibo_original);
		
		mBtnComment = (RelativeLayout) findViewById(R.id.layout_weibo_comment);
		mBtnShare = (RelativeLayout) findViewById(R.id.layout_weibo_share);
		mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
		
		// One transformation instance is reused for every avatar load.
		mRound = new RoundTransformation(Color.WHITE, 3, true);
		// The builder is created once; each tap on delete shows a dialog from it, and the positive
		// button starts the delete.
		mAlert = new AlertDialog.Builder(getContext());
		mAlert.setMessage("确认删除此条微博？");
		mAlert.setNegativeButton("取消", null);
		mAlert.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				onDelete();
			}
		});
		
		mBtnDelete.setOnClickListener(this);
		mAvatar.setOnClickListener(this);
		mName.setOnClickListener(this);
		// Read once at construction and compared with each bound post's author id.
		mLoginedUserId = SharedPreferencesUtil.readString("userId", "");
		// Reused for every bind; it carries the follower flag plus the current `FollowInfo` and is
		// handed to `PortalActivity`.
		mBundle = new Bundle();
		mBundle.putBoolean("follower", true);
		mTopicIgnore = new ArrayList<String>();
	}
	private void refreshView(){
		// `INVISIBLE` rather than `GONE` keeps the button's space in the layout for all posts.
		mBtnDelete.setVisibility(mLoginedUserId.equals(mUserId) ? View.VISIBLE : View.INVISIBLE);
	}
	private void intentToPortal(Bundle bundle){
		// Tapping one's own avatar or name opens nothing.
		if(!mLoginedUserId.equals(mUserId)){
			Intent i = new Intent(getContext(),PortalActivity.class);
			i.putExtras(bundle);
			getContext().startActivity(i);
		}
	}
	
	private void refreshLink(){
		Pattern pattern_topic = Pattern.compile("#([^#]+?)#");
		// Prefix used for topic link targets; the regex and pattern built alongside it are not
		// passed on.
		String regex_topic = String.format("%s/?%s=", URI_TOPIC, UID);
		String regex_at = String.format("%s/?%s=", URI_AT, UID);
		
		// Web URLs and topics are linkified in both the main text and the forwarded original's
		// text.
		StringUtil.addLinkifyWebURL(mTitle);
		StringUtil.addLinkifyTopic(mTitle,regex_topic,mTopicIgnore);
		
		StringUtil.addLinkifyWebURL(mOrgTitle);
		StringUtil.addLinkifyTopic(mOrgTitle,regex_topic,mTopicIgnore);
		
	}
	
	/**
	 * 绑定微博数据
	 * @param info
	 */
	public void update(final FollowInfo info){
		mName.setText(info.getNickName());
		// `showComplexPic` returns null for empty text, which clears the view.
		mTitle.setText(showComplexPic(info.getTitle(),mTitle.getTextSize()));
		mDate.setText(info.getIssueDate());
		if (!TextUtils.isEmpty(info.getOperPicMiddle())){
			Picasso.with(getContext())
			.load(info.getOperPicMiddle())
			.placeholder(R.drawable.user_icon_default)
			.error(R.drawable.user_icon_default)
			.transform(mRound)
			.resizeDimen(R.dimen.image_follow_height,R.dimen.image_follow_height)
			.centerInside()
			.into(mAvatar);
		}else{
			// Cancelling any pending load stops an image from a previously bound post arriving
			// late in a reused view.
			Picasso.with(getContext()).cancelRequest(mAvatar);
			mAvatar.setImageResource(R.drawable.user_icon_default);
		}
		if (!TextUtils.isEmpty(info.getSmallPicUrl())){
			mPic.setVisibility(View.VISIBLE);
			Picasso.with(getContext())
                .load(info.getSmallPicUrl())
                .placeholder(R.drawable.news_default_img)
                .error(R.drawable.news_default_img)
                .resizeDimen(R.dimen.image_follow_height,R.dimen.image_follow_height)
                .centerInside()
                .into(mPic);
		}else {
            mPic.setVisibility(View.GONE);
        }
		// Only the exact string "true" counts as a forward. A forward hides the post's own picture
		// and shows the original's block instead.
		if(info.getBlogForward().equals("true")) {
			final BlogSource blog = info.getBlogSource();
			mPic.setVisibility(View.GONE);
			viewOrg.setVisibility(View.VISIBLE);
			mOrgName.setText("@" + blog.getNickName() + " ");
			mOrgTitle.setText(showComplexPic(blog.getTitle(),mOrgTitle.getTextSize()));
			mOrgDate.setText(blog.getCreateTime());
			if (!TextUtils.isEmpty(blog.getSmallPicUrl())){
				mOrgPic.setVisibility(View.VISIBLE);
				Picasso.with(getContext())
						.load(blog.getSmallPicUrl())
						.placeholder(R.drawable.news_default_img)
						.error(R.drawable.news_default_img)
						.resizeDimen(R.dimen.image_follow_height,R.dimen.image_follow_height)
						.centerInside()
						.into(mOrgPic);
				// Only set when the original has a picture. It opens the full-size original URL,
				// not the small one shown.
				mOrgPic.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
												Intent intent = new Intent(getContext(),PictureDetailsActivity.class);
												intent.putExtra("picUrl",blog.getOrginalPicUrl());
                        getContext().startActivity(intent);
                        }
            });
			}else {
				mOrgPic.setVisibility(View.GONE);
			}
		}else{
			viewOrg.setVisibility(View.GONE);
		}
        // Listeners are replaced on every bind and capture the current `info`, so a reused view
        // always acts on the post it shows now.
        mPic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
							Intent intent = new Intent(getContext(),PictureDetailsActivity.class);
							intent.putExtra("picUrl",info.getOrginalPicUrl());
							getContext().startActivity(intent);
            }
        });
		mBtnComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentUtil.showComment(getContext(), info.getMessageType(),info.getContentId(),"");
			}
		});
		mBtnShare.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                MoreOptionsPop moreOptionsPop=new MoreOptionsPop(getContext());
                moreOptionsPop.show(false, info.getMessageType(), info.getContentId(), "", info.getTitle(), info.getUrl(), "", null);
			}
		});
		// State saved here is read later by the click handlers, the delete request and
		// `refreshView`.
		mBundle.putSerializable("followInfo", info);
		mUserId = info.getUserId();
		mWeiboId = info.getContentId();
		// Must come after `mUserId` is set, since visibility depends on it.
		refreshView();
		
		refreshLink();
	}

	/**
	 * 显示带表情的字符串
	 * @param str
	 * @param textSize
	 * @return
	 */
	private SpannableString showComplexPic(final String str,float textSize){
		// Emoticon spans are sized from the view's current text size.
		return TextUtils.isEmpty(str) ? null : StringUtil.getComplexPicStr2(getContext(), str, textSize);
	}

	@Override
	public void onStartRequest(RequestJob requestJob) {

	}

	@Override
	public void onSuccess(RequestJob requestJob) {
		switch (requestJob.getRequestId()) {
		case REQUEST_DELETE_WEIBO:
			onDeleteSuccess((ReturnMessage)requestJob.getBaseType());
			break;

		default:
			break;
		}
	}

	@Override
	public void onFail(RequestJob requestJob) {
		// A failed delete only hides the progress; no message is shown.
		CustomLoadView.getInstance(mContext).dismissProgress();

	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageview_weibo_avatar:
		case R.id.textview_weibo_name:
			if(mAvatarClickable){
				intentToPortal(mBundle);
			}
			break;
		case R.id.btn_delete:
			// The delete runs only from the dialog's positive button.
			mAlert.show();
			break;
		}
	}
	private void onDelete(){
		// The progress indicator is dismissed in onDeleteSuccess or onFail.
		CustomLoadView.getInstance(mContext).showProgress();
		doDeleteRequest();
	}
	private void doDeleteRequest() {
        String url = "http://api.example/cloudapi/mbfront/weibo/delWeiBo.xhtm";
        List<NameValuePair> nameValueParams = new ArrayList<NameValuePair>();

        // The post id saved by the last `update` is the only parameter.
        nameValueParams.add(new BasicNameValuePair("mid", mWeiboId));

        RequestJob job = new RequestJob(url, nameValueParams, new ReturnMessageParser(), 1);

        job.setRequestId(REQUEST_DELETE_WEIBO);
        job.setRequestListener(this);
        job.doRequest();
    }
	private void onDeleteSuccess(ReturnMessage msg) {
		// Hidden before the result is examined, so it is dismissed even when `msg` is null.
		CustomLoadView.getInstance(mContext).dismissProgress();
        try{
            if (msg != null) {
                if (msg.getCode().equals("200")) {
					if(mCbProxy != null){
	                    // The toast command is sent first, then command 2 with the post id, which
	                    // the fragment handles by removing matching items from its list.
	                    mCbProxy.apply(FriendAtMeFragment.CB_TOAST, new ArrayList<Object>(Arrays.asList("删除成功")));
	                    mCbProxy.apply(2, new ArrayList<Object>(Arrays.asList(mWeiboId)));
					}
                } else {
                	// On a non-200 code the server's own message is shown; nothing is removed.
                	if(mCbProxy != null){
	                    mCbProxy.apply(FriendAtMeFragment.CB_TOAST, new ArrayList<Object>(Arrays.asList(msg.getMessage())));
                	}
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }

    }
}
