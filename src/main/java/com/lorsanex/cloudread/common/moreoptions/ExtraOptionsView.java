/*
 * A row of action buttons (like, listen, font size, screenshot, refresh, comment, collect) shown
 * inside the more-options popup for a piece of content. setData stores the ids and then picks
 * which buttons are visible from the raw content type. Clicks are handled in one switch: some act
 * directly (like, comment, collect, font-size dialog), others call listeners that the owner
 * registered. After every click the close listener runs, so the owning popup is dismissed. setData
 * must be called before any click, because the handlers read the stored type and ids.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.common.collectTask.ExecuteCollectTask;
import com.lorsanex.cloudread.common.comments.CommentUtil;
import com.lorsanex.cloudread.module.login.dialog.LoginActivityNew2;
import com.lorsanex.cloudread.module.news.BaseNewsContentActivity;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;
import com.lorsanex.cloudread.util.ToastUtil;
import com.lorsanex.cloudread.util.UserUtil;

public class ExtraOptionsView extends LinearLayout implements View.OnClickListener {

    private static final String TAG = ExtraOptionsView.class.getSimpleName();
    
    /**
     * The order is significant: changeTextSize maps dialog index 0..3 to "super", "big", "middle",
     * "small", and index 4 cancels.
     */
    private static final String[] TEXTSIZE_LIST = {"超大字号", "大字号", "中字号", "小字号", "取消"};
    
    /**
     * This is the mapped app type from MoreOptionsPop (for example "230"), not the raw content
     * type that is passed separately to setData.
     */
    private String mAppType;
    private String mContentId;
    private String mCommentFlag;
    /**
     * Used only for comments on type 230, which are keyed by file uuid instead of content id.
     */
    private String mFileuuid;
    @SuppressWarnings("unused")
    private boolean mLoginIn;
    @SuppressWarnings("unused")
    private String mUserId;
    private TextView mBtUps;
    private TextView mBtListen;
    private TextView mBtFontsize;
    private TextView mBtScreenshot;
    private TextView mBtRefresh;

    private TextView mBtComment;
    private TextView mBtCollect;
    private Context mContext;
    private MoreOptionsPop.OnCloseListener mOnCloseListener;
    private MoreOptionsPop.OnRefreshListener mOnRefreshListener;
    private MoreOptionsPop.OnListenClickListener mOnListenClickListener;
    private MoreOptionsPop.OnTextSizeChangeListener mOnTextSizeChangeListener;
    
    
    public void setOnListenClickListener(MoreOptionsPop.OnListenClickListener listener)
    {
    	this.mOnListenClickListener=listener;
    }
    public void setOnTextSizeChangeListener(MoreOptionsPop.OnTextSizeChangeListener listener)
    {
    	this.mOnTextSizeChangeListener=listener;
    }
    
    public void setOnCloseListener(MoreOptionsPop.OnCloseListener onCloseListener)
    {
    	this.mOnCloseListener=onCloseListener;
    }
    public ExtraOptionsView(Context context) {
        super(context);
        initView(context);
    }

    public ExtraOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Inflates the layout into this LinearLayout itself, then routes all seven buttons to this
     * view's onClick.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(getContext()).inflate(R.layout.extra_options_view, this);
        mBtUps = (TextView) findViewById(R.id.bt_ups);
        mBtListen = (TextView)findViewById(R.id.bt_listen);
        mBtFontsize = (TextView) findViewById(R.id.bt_fontsize);
        mBtScreenshot = (TextView) findViewById(R.id.bt_screenshot);
        mBtRefresh = (TextView) findViewById(R.id.bt_refresh);
        mBtComment = (TextView) findViewById(R.id.bt_comment);
        mBtCollect = (TextView) findViewById(R.id.bt_collect);
        
        mBtUps.setOnClickListener(this);
        mBtListen.setOnClickListener(this);
        mBtFontsize.setOnClickListener(this);
        mBtScreenshot.setOnClickListener(this);
        mBtRefresh.setOnClickListener(this);
        mBtComment.setOnClickListener(this);
        mBtCollect.setOnClickListener(this);
    }
    public void setOnRefreshListener(MoreOptionsPop.OnRefreshListener listener)
    {
    	mOnRefreshListener=listener;
    }
    
    /**
     * apptype drives the click behaviour, and contentType drives only which buttons are shown. The
     * two can differ, for example contentType "14" arrives with apptype "230".
     */
    public void setData(String apptype, String contentType, String contentId, String commentFlag, String fileuuid) {
    	
    	mAppType = apptype;
        mContentId = contentId;
        mCommentFlag = commentFlag;
        mFileuuid = fileuuid;
        
        setExtraView(contentType);
    }

    /**
     * 隐藏和显示不同的button
     * @param contentType
     */
	private void setExtraView(String contentType) {
		// Hides every button first, so buttons made visible by an earlier setData call do not stay
		// visible for a content type that should not show them.
		setCommentVisibility(false);
		setCollectVisibility(false);
		setUpsVisibility(false);
		setListenVisibility(false);
		setFontsizeVisibility(false);
		setScreenshotVisibility(false);
		setRefreshVisibility(false);
		
		//文章类型
		if(String.valueOf(230).equals(contentType))
		{
			// Only type 230 gets like, listen, font size and screenshot. For example, contentType
			// "14" shows only refresh, comment and collect, and an unlisted or null type falls to
			// the last branch and shows refresh alone.
			setCommentVisibility(true);
			setCollectVisibility(true);
			setUpsVisibility(true);
			setListenVisibility(true);
			setFontsizeVisibility(true);
			setScreenshotVisibility(true);
		}
		else if(String.valueOf(14).equals(contentType) || String.valueOf(11).equals(contentType) || String.valueOf(60).equals(contentType))
		{
			setRefreshVisibility(true);
			setCommentVisibility(true);
			setCollectVisibility(true);
		}
		else if(String.valueOf(20).equals(contentType) || String.valueOf(21).equals(contentType)  || String.valueOf(290).equals(contentType) || String.valueOf(1004).equals(contentType) )
		{
			setCollectVisibility(true);
			setRefreshVisibility(true);
		}
		else if(String.valueOf(40).equals(contentType) || String.valueOf(10).equals(contentType))
		{
			setCommentVisibility(true);
			setCollectVisibility(true);
		}
		else if(String.valueOf(231).equals(contentType))
		{
			setCommentVisibility(true);
			setCollectVisibility(true);
		}else
		{
			setRefreshVisibility(true);
		}
	}

    @Override
    public void onClick(View v) {
        // Every case falls through to the close call after the switch, so any button click also
        // dismisses the popup holding this view.
        switch (v.getId()) {
        case R.id.bt_ups:
        	UpsOperate ups=new UpsOperate();
        	ups.newsUp(mContext, mContentId);
            break;
        case R.id.bt_refresh:
        	if(mOnRefreshListener!=null)
        	{
        		mOnRefreshListener.onRefresh();
        	}
            break;
        case R.id.bt_comment:
        	//文章类型 使用fileuuid
        	if(String.valueOf(230).equals(mAppType))
        	{
        		// For type 230 the comment screen is keyed by mFileuuid, so setFileuuid on the
        		// popup must be called before showing it. Every other type uses the content id.
        		CommentUtil.showComment(getContext(), mAppType, mFileuuid, mCommentFlag);
        	}else {
        		CommentUtil.showComment(getContext(), mAppType, mContentId, mCommentFlag);
        	}
            break;
        case R.id.bt_collect:
        	// Collecting needs a logged-in user. Otherwise a toast is shown and the login screen
        	// starts, and no collect task is created.
        	if (UserUtil.isLogged()) {
				// 执行收藏
				if (String.valueOf(230).equals(mAppType)) {
					new ExecuteCollectTask(mContext, mContentId, String.valueOf(230));
				} else {
					new ExecuteCollectTask(mContext, mContentId, mAppType);
				}
			} else {
    			// 提示用户重新登陆
    			ToastUtil.showToast(R.string.no_login);
    			Intent intent = new Intent(mContext, LoginActivityNew2.class);
    			mContext.startActivity(intent);
    		}	
            break;
        case R.id.bt_screenshot:
        	// The popup is closed before the capture and again after the switch. The cast below
        	// requires the hosting Context to be a BaseNewsContentActivity, or it throws
        	// ClassCastException.
        	if (mOnCloseListener != null) {
				mOnCloseListener.onClose();
			}
        	//截屏
        	((BaseNewsContentActivity)mContext).getNewsBitmap();
            break;
        case R.id.bt_fontsize:
        	changeTextSize();
            break;
        case R.id.bt_listen:
        	if(mOnListenClickListener!=null)
        	{
        		mOnListenClickListener.onListenClick();
        	}
            break;
        }
        if (mOnCloseListener != null) {
            mOnCloseListener.onClose();
        }
    }

	/**
	 * Shows a list dialog of the TEXTSIZE_LIST labels and stores the chosen size under the
	 * "largemidlesmall" preference key, then tells the owner to re-apply it.
	 */
	private void changeTextSize() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					SharedPreferencesUtil.saveString("largemidlesmall", "super");
					break;
				case 1:
					SharedPreferencesUtil.saveString("largemidlesmall", "big");
					break;
				case 2:
					SharedPreferencesUtil.saveString("largemidlesmall", "middle");
					break;
				case 3:
					SharedPreferencesUtil.saveString("largemidlesmall", "small");
					break;
				case 4:
					dialog.cancel();
					break;
				}
				// Runs for every choice, including index 4 (cancel), where no preference is
				// written.
				if(mOnTextSizeChangeListener!=null)
				{
					mOnTextSizeChangeListener.onTextSizeChanged();
				}
			}
		};
		dialog.setTitle("字号大小");
		dialog.setItems(TEXTSIZE_LIST, listener);
		dialog.create().show();

	}
	
	
	/**
	 * GONE rather than INVISIBLE, so a hidden button takes no room in the row. The six setters
	 * below follow the same pattern.
	 */
	public void setCommentVisibility(boolean isShow) {
    	if (isShow) {
    		mBtComment.setVisibility(View.VISIBLE);
		} else {
			mBtComment.setVisibility(View.GONE);
		}
	}
    public void setCollectVisibility(boolean isShow) {
    	if (isShow) {
    		mBtCollect.setVisibility(View.VISIBLE);
		} else {
			mBtCollect.setVisibility(View.GONE);
		}
	}
    public void setUpsVisibility(boolean isShow)
    {
    	if(isShow)
    	{
    		mBtUps.setVisibility(View.VISIBLE);
    	}else {
    		mBtUps.setVisibility(View.GONE);
    	}
    }
    public void setListenVisibility(boolean isShow)
    {
    	if(isShow)
    	{
    		mBtListen.setVisibility(View.VISIBLE);
    	}else {
    		mBtListen.setVisibility(View.GONE);
    	}
    }
    public void setFontsizeVisibility(boolean isShow)
    {
    	if(isShow)
    	{
    		mBtFontsize.setVisibility(View.VISIBLE);
    	}else {
    		mBtFontsize.setVisibility(View.GONE);
    	}
    }
    public void setScreenshotVisibility(boolean isShow)
    {
    	if(isShow)
    	{
    		mBtScreenshot.setVisibility(View.VISIBLE);
    	}else {
    		mBtScreenshot.setVisibility(View.GONE);
    	}
    }
    public void setRefreshVisibility(boolean isShow)
    {
    	if(isShow)
    	{
    		mBtRefresh.setVisibility(View.VISIBLE);
    	}else {
    		mBtRefresh.setVisibility(View.GONE);
    	}
    }
}
