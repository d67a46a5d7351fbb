/*
 * Extends the pull-to-refresh list so that dragging down while the first row is at the top
 * stretches a header image supplied by the caller and turns a loading icon. Releasing the drag
 * animates the header back to its original height. onTouch keeps the previous finger position in
 * mLastY and grows or shrinks the header's layout height on each move. mIsPullRefresh and
 * mShouldRefresh carry the drag state to ACTION_UP, which fires the head refresh listener when the
 * last move left the header taller than its original height. EndPullThread then posts eleven
 * height steps through mHandler, and the scroll listener switches the library's mode so pulling
 * from the start is offered only while the first row is showing.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 带下拉放大、上拉刷新的列表。
 * 上拉刷新使用第三方库：pull-to-refresh
 * 放大效果，通过给ListView设置headView来实现，
 * 在下拉列表中headView高度变高，当放开后headView高度恢复为原始高度.
 * 
 *
 */

public class HeadZoomPullToRefreshListView extends PullToRefreshListView implements View.OnTouchListener{

	private boolean mIsPullRefresh = false;	
	/**
	 * True when the header's height after the latest move exceeds its original height; ACTION_UP
	 * reads it to decide whether to call onHeadRefresh.
	 */
	private boolean mShouldRefresh = false;
	
	private static final int END_PULL = 100;  //放开后回复初始状态
	    
	private ImageView mHeadView;	
	private ImageView mImgLoading;
	/**
	 * Height the header is restored to, and the height above which a release counts as a refresh.
	 */
	private int mHeadViewOriHeight;
	private float mDegrees = 0;

	private HeadRefreshListener mHeadRefreshListener;
	
	public interface HeadRefreshListener{
		public void onHeadRefresh();
	}
	
	public interface OnHeadZoomScrollListener{
		void onScrollStateChanged(AbsListView view, int scrollState);
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
	
	public HeadZoomPullToRefreshListView(Context context) {
		super(context);
		initView();
	}

	public HeadZoomPullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}
	
	public HeadZoomPullToRefreshListView(Context context, Mode mode) {
		super(context, mode);
		initView();
	}

	public HeadZoomPullToRefreshListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		initView();
	}

	private void initView() {
		setMode(Mode.BOTH);
		setOnTouchListener(this);
		setOnScrollListener(new OnScrollListener());		
	}
	
	public void setOnHeadRefreshListener(HeadRefreshListener listener) {
		mHeadRefreshListener = listener;
	}
	
	public OnHeadZoomScrollListener mOnHeadZoomScrollListener;
	public void setOnHeadZoomScrollListener(OnHeadZoomScrollListener listener){
		mOnHeadZoomScrollListener = listener;
	}
	
	/**
	 * 设置headView
	 * @param headView
	 * @param headBgOriHeight，headView原始高度
	 */
	public void setHeadView(ImageView headView, int headBgOriHeight) {
		mHeadView = headView;
		mHeadViewOriHeight = headBgOriHeight;
	}
	
	public void setLoadingView(ImageView imgLoading) {
		mImgLoading = imgLoading;
	}
	
	public void hideLoadingView() {
		if(mImgLoading != null){
			mImgLoading.clearAnimation();
			mImgLoading.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Y of the previous move event; 0 means no move has been recorded since the last release or
	 * the last END_PULL step.
	 */
	private float mLastY = 0;
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			mLastY = 0;
			if(mIsPullRefresh){
				mIsPullRefresh = false;
				// A release with the header taller than its original height starts a refresh and
				// leaves the loading icon visible for the caller to dismiss; otherwise the icon is
				// hidden now.
				if(mShouldRefresh == true){
					mShouldRefresh = false;
					if(mHeadRefreshListener != null){
						mHeadRefreshListener.onHeadRefresh();
					}
				} else {
					if(mImgLoading != null){
						mImgLoading.setVisibility(View.INVISIBLE);
					}
				}
				new EndPullThread().start();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			boolean isFirst = false;
			// Only moves made while the first row is visible resize the header; other moves fall
			// through so the list scrolls as usual.
			if(getRefreshableView().getFirstVisiblePosition() <= 0){
				if(mHeadView == null){
					return true;
				}
				// 如果HeadView已经展开，就不再拉长，而是做缩短动作
				ViewGroup.LayoutParams param = mHeadView.getLayoutParams();				          
				if(mLastY == 0){ //记录第一次点击的Y值，方便下面计算使用
					isFirst = true;
				} else {//当在第一个item中继续拉的情况，继续拉长headview
					// Moving up during a drag shrinks the header by half the distance moved, and
					// only while it is still taller than the original.
					if(mIsPullRefresh && event.getY() < mLastY){
						if(param.height > mHeadViewOriHeight){
							pullRotateLoading(false);
							float distance = mLastY  - event.getY();
							param.height -= distance / 2;
						}
					}
					else if (event.getY() > mLastY) {//第一个item开始下拉
						if(mImgLoading != null){
							mImgLoading.clearAnimation();
							mImgLoading.setVisibility(View.VISIBLE);
						}
						mIsPullRefresh = true;
						pullRotateLoading(true);
						param = mHeadView.getLayoutParams();
						float distance = event.getY() - mLastY;
						// Each move adds at most 50 px: a move from Y 200 to 260 adds 30, and a
						// move from 200 to 400 is capped at 100 and adds 50.
						if(distance >= 100){
							distance = 100;
						}
						param.height += distance / 2;
					}
				}   
				mHeadView.setLayoutParams(param);
				if(param.height > mHeadViewOriHeight){
					mShouldRefresh = true;
				} else {
					mShouldRefresh = false;
				}
				mLastY = event.getY();
			}
			// Returning true keeps the first move at the top, and every move during a drag, away
			// from the view's own touch handling, so the list does not scroll while the header
			// stretches.
			if(isFirst || mIsPullRefresh){
				return true;
			}
			break;
		}
		return false;
	}
	/**
	 * 用来在下拉刷新的时候将headView慢慢恢复到初始状态
	 *
	 */
	class EndPullThread extends Thread{
		public void run() {
			ViewGroup.LayoutParams param = mHeadView.getLayoutParams();			
			int height = param.height;
			int diff = height - mHeadViewOriHeight;
			// The step uses integer division: height 505 with original 300 gives diff 205 and
			// steps of 20, reaching 305 after ten steps, so the eleventh step sets the original
			// height exactly.
			float perDiff = diff/10;
			for(int i=0 ; i <= 10 ; i++){
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(i == 10){
					height = mHeadViewOriHeight;
				} else {
					height -= perDiff;
				}
				// The height is posted rather than set here so that mHandler applies it; the 20 ms
				// sleeps spread the eleven steps over about 220 ms.
				Message msg = mHandler.obtainMessage();
				msg.what = END_PULL;
				msg.arg1 = height;
				mHandler.sendMessage(msg);
			}
		}		
	}
	
	/**
	 * Bound to the looper of the thread that constructs the view; each END_PULL step also clears
	 * mLastY and the drag flag so that the next pull starts fresh.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case END_PULL:
				mLastY = 0;
				mIsPullRefresh = false;
				ViewGroup.LayoutParams param = mHeadView.getLayoutParams();
				param.height = msg.arg1;
				mHeadView.setLayoutParams(param);
				break;
			}
		}		
	};
	
	public void showLoading() {
		if(mImgLoading != null){	
			mImgLoading.setVisibility(View.VISIBLE);
			mImgLoading.bringToFront();
			
			// During a drag, pullRotateLoading turns the icon instead, so the endless spin starts
			// only when no drag is in progress.
			if(mIsPullRefresh == false){
				mImgLoading.clearAnimation();
				Animation anim = getRotateAnim();
				anim.setRepeatCount(Animation.INFINITE);
				mImgLoading.startAnimation(anim);
			}
			
		}		
	}
	
	private Animation getRotateAnim(){
		Animation anim = new RotateAnimation(0, 360,  
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setInterpolator(new LinearInterpolator());
		anim.setDuration(800);
		return  anim;
	}
	
    public void dismissLoading() {
    	if(mImgLoading != null && mImgLoading.isShown()){
    		mImgLoading.clearAnimation();
    		mImgLoading.bringToFront();
    		mImgLoading.setVisibility(View.INVISIBLE);	
    		mDegrees = 0;
    	}
    }
    
    /**
     * 滑动过程中的平滑旋转
     */
    private void pullRotateLoading(boolean clockWise){
    	if(mImgLoading == null){
    		return;
    	}
    	
    	Matrix matrix = new Matrix();
    	if(clockWise){
    		mDegrees += 5.0f;
    	} else {
    		mDegrees -= 5.0f;
    	}
    	// The accumulated angle, changed by 5 per call, is applied negated around the icon's
    	// centre and replaces the whole image matrix each time.
    	matrix.postRotate(-(mDegrees), mImgLoading.getWidth()/2, mImgLoading.getHeight()/2);
    	mImgLoading.setImageMatrix(matrix);
    }
    
	/**
	 * Its starting value of 999 keeps the mode at PULL_FROM_END for any scroll state change that
	 * comes before the first onScroll.
	 */
	public int mFirstVisibleItem = 999;
	class OnScrollListener implements AbsListView.OnScrollListener{
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount){
			
			if(mOnHeadZoomScrollListener != null){
				mOnHeadZoomScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			
			mFirstVisibleItem = firstVisibleItem;
			if(firstVisibleItem >= 0){
				if(firstVisibleItem > 1){	
					hideLoadingView();
				}	
			} else {
				view.smoothScrollToPosition(0);
			}			
		}		
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState){			
			// Pulling from the start is allowed only when the list is not flinging and the first
			// row is at the top; the outer listener is told after the mode has been set.
			if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING
					 && mFirstVisibleItem == 0){
				setMode(Mode.BOTH);
			} else {
				setMode(Mode.PULL_FROM_END);
			}
			
			if(mOnHeadZoomScrollListener != null){
				mOnHeadZoomScrollListener.onScrollStateChanged(view, scrollState);
			}
		}
	}
	
}
