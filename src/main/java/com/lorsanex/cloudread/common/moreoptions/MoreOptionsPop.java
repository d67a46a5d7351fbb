/*
 * A full-width popup anchored at the bottom of the screen, holding a share panel and an
 * ExtraOptionsView. The show methods fill one or both panels and display the window. The popup
 * wraps the extra view's listeners, so owners register their refresh, listen and text-size
 * callbacks here once. Close requests from either panel dismiss the window. The content type
 * passed in is mapped to an app type by getAppType before it reaches the panels.
 */
package com.lorsanex.cloudread.common.moreoptions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorsanex.cloudread.R;

/**
 * 弹出分享和收藏列表框
 */
public class MoreOptionsPop extends PopupWindow implements View.OnClickListener {

    /**
     * Callback contracts shared with ShareView and ExtraOptionsView; the owning screen implements
     * the refresh, listen and text-size ones.
     */
    public interface OnCloseListener {
        public void onClose();
    }
    public interface OnRefreshListener
    {
    	public void onRefresh();
    }
    public interface OnListenClickListener
    {
    	public void onListenClick();
    }
    public interface OnTextSizeChangeListener
    {
    	public void onTextSizeChanged();
    }
    private View mPopView;
    private Context mContext;

    private ShareView mShareView;
    private ExtraOptionsView mExtraView;
    private Button mCancel;
    private OnRefreshListener mOnRefreshListener;
    private OnListenClickListener mOnListenClickListener;
    private OnTextSizeChangeListener mOnTextSizeChangeListener;
    
    /**
     * Copied into the extra view only during setExtra, so it must be set before show or showExtra
     * for type 230 comments to use it.
     */
    private String mFileuuid;
    
    public void setOnListenClickListener(OnListenClickListener listener)
    {
    	this.mOnListenClickListener=listener;
    }
    public void setOnRefreshListener(OnRefreshListener listener)
    {
    	this.mOnRefreshListener=listener;
    }
    public void setOnTextSizeChangeListener(OnTextSizeChangeListener listener)
    {
    	this.mOnTextSizeChangeListener=listener;
    }
    
    public MoreOptionsPop(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    /**
     * Sets up a focusable, full-width popup with a white background. It then wires each child's
     * close callback to dismiss(), and relays the extra view's callbacks to whatever listeners are
     * set on this popup at the moment they fire, so a listener set after construction still takes
     * effect.
     */
    private void initView() {
        mPopView = LayoutInflater.from(mContext).inflate(R.layout.more_options_pop, null);
        setContentView(mPopView);
        setWidth(LayoutParams.FILL_PARENT);
        setHeight(LayoutParams.WRAP_CONTENT);
        // 设置动画效果
        setAnimationStyle(android.R.style.Animation_InputMethod);
        // 设置背景颜色 设置弹出框的颜色
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // 获得焦点
        setFocusable(true);
        mShareView = (ShareView) mPopView.findViewById(R.id.share_view);
        mExtraView = (ExtraOptionsView) mPopView.findViewById(R.id.extra_options_view);
        mCancel = (Button) mPopView.findViewById(R.id.more_option_cancel);
        mCancel.setOnClickListener(this);
        mShareView.setOnCloseListener(new OnCloseListener() {
            
            @Override
            public void onClose() {
                dismiss();
            }
        });
        mExtraView.setOnCloseListener(new OnCloseListener() {
            
            @Override
            public void onClose() {
                dismiss();
            }
        });
        mExtraView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(mOnRefreshListener!=null)
        		{
        			mOnRefreshListener.onRefresh();
        		}
			}
		});
        mExtraView.setOnListenClickListener(new OnListenClickListener() {
			
			@Override
			public void onListenClick() {
				if(mOnListenClickListener!=null)
				{
					mOnListenClickListener.onListenClick();
				}
			}
		});
        mExtraView.setOnTextSizeChangeListener(new OnTextSizeChangeListener() {
			
			@Override
			public void onTextSizeChanged() {
				if(mOnTextSizeChangeListener!=null)
				{
					mOnTextSizeChangeListener.onTextSizeChanged();
				}
			}
		});
    }

    public void setFileuuid(String fileuuid) {
        this.mFileuuid = fileuuid;
    }
    
    /**
     * The share panel receives the mapped app type as its content type, not the raw value the
     * caller passed.
     */
    private void setShare(String contentType, String contentId, String title,
			String shareUrl, String summary, String picPath) {
		int appType = getAppType(contentType);
		ShareInfo data = new ShareInfo();
		data.setContentType(String.valueOf(appType));
		data.setContentId(contentId);
		data.setTitle(title);
		data.setShareUrl(shareUrl);
		data.setSummary(summary);
		data.setPicPath(picPath);
		mShareView.setData(data);
	}
    
    /**
     * Passes both forms: the mapped type decides click behaviour in the extra view, and the raw
     * type decides which of its buttons appear.
     */
    private void setExtra(String contentType, String contentId, String commentFlag)
    {
    	int appType = getAppType(contentType);
		
		mExtraView.setVisibility(View.VISIBLE);
		
		mExtraView.setData(String.valueOf(appType), contentType, contentId,
				commentFlag, mFileuuid);
    }
         
	/**
	 * With showExtra false, the extra panel is hidden and only sharing is offered. The share panel
	 * is always filled.
	 */
	public void show(boolean showExtra, String contentType, String contentId, String commentFlag,
			 String title, String shareUrl, String summary,String picPath) {
		
		if (showExtra) {
			setExtra(contentType, contentId, commentFlag);
		} else {
			mExtraView.setVisibility(View.GONE);
		}
		setShare(contentType, contentId, title, shareUrl, summary, picPath);

		showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
	}

	public void showShare(String contentType,String contentId,String title,
			String shareUrl,String summary,String picPath) {
		
		// Dismisses first, because showAtLocation does nothing on a window that is already
		// showing, so a re-show with new data would otherwise be dropped.
		dismiss();
		mExtraView.setVisibility(View.GONE);
		setShare(contentType, contentId, title, shareUrl, summary, picPath);

		showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
	}

	public void showExtra(String contentType,String contentId,String commentFlag) {
		
		dismiss();
		mShareView.setVisibility(View.GONE);
		setExtra(contentType, contentId, commentFlag);

		showAtLocation(mPopView, Gravity.BOTTOM, 0, 0);
	}

	/**
	 * Parses the type string and folds several article-like codes into 230. For example, "14"
	 * gives 230, "20" stays 20, and "abc" or null fail to parse and give 0, so they match no
	 * special case in ExtraOptionsView.
	 */
	private int getAppType(String contentType)
	{
		int appType = 0;
		try {
			appType = Integer.parseInt(contentType);
		} catch (Exception e) {
		}
		if (2 == appType || 6 == appType || 10 == appType
				|| 11 == appType || 12 == appType|| 14 == appType) {
			appType = 230;
		}
		return appType;
	}
    
    /**
     * Only the cancel button is registered here. The panels' own buttons close the window through
     * their close listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.more_option_cancel:
            dismiss();
            break;
        }
    }
}
