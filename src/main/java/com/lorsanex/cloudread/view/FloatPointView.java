/*
 * Floating button drawn in its own system window above other apps. createFloatView must run first:
 * it sets up the window params, screen size and edge margin, adds the layout near the right edge,
 * and installs the touch and click listeners. removeFloatPoint and addFloatPoint then take it off
 * and put it back at that start position. Dragging moves the window with the finger. On release
 * the button snaps to a nearby edge, or from the middle slides to the closest edge: slideview's
 * background thread steps wmParams and has myHandler apply each step. A tap opens
 * ReadNewsActivity.
 */
package com.lorsanex.cloudread.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.news.ReadNewsActivity;
import com.lorsanex.cloudread.util.DisplayUtil;

public class FloatPointView extends View {
	private Button mFloatView;// 浮动按钮
	private LinearLayout mFloatLayout;

	private Context mContext;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager;// 定义浮动窗口管理器

	private int mEdge = 0; // 屏幕边缘小球靠近的距离
	private static final int INIT_POSY = 200;// 小球基本位置高坐标
	private int mHalfWidth = 0;// 小球宽度的一半
	private int mHalfHeight = 0;
	private int mSreenWidth = 0;// 屏幕宽度和高度
	private int mSreenHeight = 0;
	/**
	 * Starts true because createFloatView adds the window at once, so addFloatPoint has no effect
	 * until removeFloatPoint has run.
	 */
	private boolean mIsShowing = true;// 当前是否显示
	private int mStartX = 0;// 定义浮动窗口初始位置
	private int mStartY = 0;
	private int mStartMouseX = 0;
	private int mStartMouseY = 0;

	private static final int WAIT_TIME = 200; // 判断点击还是拖动的等待时间参数，单位毫秒
	/**
	 * Time of the last ACTION_DOWN, compared with WAIT_TIME in the click listener.
	 */
	private long mMoveTime; // 判断点击还是拖动的开始时间

	public FloatPointView(Context context) {
		super(context);
		mContext = context;
	}

	public FloatPointView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public FloatPointView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}

	/**
	 * 创建浮动小球
	 */
	public void createFloatView() {
		wmParams = new WindowManager.LayoutParams();
		mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		// 设置window type
		wmParams.type = WindowManager.LayoutParams.TYPE_PHONE; // 这里是系统类型ps:使用TYPE_PHONE
		// 设置图片格式，效果为背景透明
		wmParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so key input and touches outside the button reach the
		// windows beneath.
		wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗显示的停靠位置为左侧置顶
		wmParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.float_layout, null);
		// 浮动窗口按钮
		mFloatView = (Button) mFloatLayout.findViewById(R.id.float_id);

		mEdge = getResources().getDimensionPixelSize(R.dimen.float_point_edge);
		mSreenWidth = mWindowManager.getDefaultDisplay().getWidth();
		mSreenHeight = mWindowManager.getDefaultDisplay().getHeight();

		// The start position puts the button's right side mEdge from the screen's right edge, and
		// its top INIT_POSY px plus the layout height from the top.
		wmParams.x = mSreenWidth - getResources().getDimensionPixelSize(R.dimen.float_point_width) - mEdge;
		wmParams.y = mFloatLayout.getHeight() + INIT_POSY;
		mWindowManager.addView(mFloatLayout, wmParams);
		// 设置监听浮动窗口的触摸移动
		mFloatView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View arg0, MotionEvent event) {
				// 获取相对屏幕的坐标，即以屏幕左上角为原点
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN: // 刚接触事件，如果监听不为空也会执行之
					mMoveTime = System.currentTimeMillis();
					mHalfWidth = mFloatLayout.getWidth() / 2;
					mHalfHeight = mFloatLayout.getHeight() / 2;
					// Raw coordinates are relative to the screen, so the drag offset stays correct
					// while the window moves under the finger.
					mStartMouseX = (int) event.getRawX();
					mStartMouseY = (int) event.getRawY();
					mStartX = wmParams.x;
					mStartY = wmParams.y;
					break;
				case MotionEvent.ACTION_MOVE: // 跟随手指移动
					// The new position is the position at touch-down plus the finger's travel
					// since then.
					wmParams.x = mStartX + (int) event.getRawX() - mStartMouseX;
					wmParams.y = mStartY + (int) event.getRawY() - mStartMouseY;
					// 刷新
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;
				case MotionEvent.ACTION_UP:
					// 靠近屏幕边缘时贴边，否则滑向最近的边
					if (event.getRawX() >= (mSreenWidth - mEdge - mHalfWidth)) {
						wmParams.x = mSreenWidth - mHalfWidth * 2 - mEdge;
						wmParams.y = mStartY + (int) event.getRawY() - mStartMouseY;

					} else if (event.getRawX() <= (mEdge + mHalfWidth)) {
						wmParams.x = mEdge;
						wmParams.y = mStartY + (int) event.getRawY() - mStartMouseY;

					} else if ((event.getRawY() >= (mSreenHeight - mEdge - mHalfHeight))) {
						wmParams.y = mSreenHeight - mHalfHeight * 2 - mEdge - DisplayUtil.getStatusBarHeight();
						wmParams.x = mStartX + (int) event.getRawX() - mStartMouseX;

					} else if (event.getRawY() <= (mEdge + mHalfHeight)) {
						wmParams.y = mEdge;
						wmParams.x = mStartX + (int) event.getRawX() - mStartMouseX;

					} else {
						float[] pos = calculatePos();
						slideview(pos[0], pos[1]);
					}
					mWindowManager.updateViewLayout(mFloatLayout, wmParams);
					break;
				default:
					break;
				}
				// Returning false lets the button still receive its click after the gesture.
				return false;
			}
		});

		mFloatView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A click counts only within 200 ms of touch-down, so a drag that ends over the
				// button does not open the activity.
				if (System.currentTimeMillis() - mMoveTime < WAIT_TIME) {
					Intent intent = new Intent(mContext, ReadNewsActivity.class);
					mContext.startActivity(intent);
				}
			}
		});

	}

	/**
	 * Chooses the slide target. For each axis it takes the distance to the nearer edge, judged by
	 * which half of the screen the button's centre is in; distances toward the left or top are
	 * negative. It then zeroes the longer of the two, so the button moves along one axis only. For
	 * example, on a 1080x1920 screen a 100x100 button at (300,800) has centre (350,850), giving
	 * dx=-300 and dy=-800; dy is dropped and the button slides 300 px left.
	 */
	private float[] calculatePos() {
		float[] endPos = new float[2];
		float initX = wmParams.x + mHalfWidth;
		float initY = wmParams.y + mHalfHeight;
		float centerX = mSreenWidth / 2;
		float centerY = mSreenHeight / 2;

		if (centerX >= initX) {
			endPos[0] = (0 - wmParams.x);
		} else {
			endPos[0] = (centerX * 2 - wmParams.x - mFloatView.getWidth());
		}
		if (centerY >= initY) {
			endPos[1] = (0 - wmParams.y);
		} else {
			endPos[1] = (centerY * 2 - wmParams.y - mFloatView.getHeight());
		}

		if (Math.abs(endPos[0]) >= Math.abs(endPos[1])) {
			endPos[0] = 0;
		} else {
			endPos[1] = 0;
		}
		return endPos;
	}

	public void slideview(final float distanceX, final float distanceY) {
		new Thread() {
			int step = 0;
			// The move takes ten steps of one tenth each, 20 ms apart.
			float moveX = distanceX / 10;
			float moveY = distanceY / 10;

			public void run() {
				while (step < 10) {
					if (step < 9) {
						// += on the int fields truncates each float step, so the first nine steps
						// can fall short; the tenth step below sets the exact edge position
						// instead.
						wmParams.x += moveX;
						wmParams.y += moveY;
					} else {
						if (distanceX != 0) {
							if (moveX < 0) {
								wmParams.x = mEdge;

							} else {
								wmParams.x = mSreenWidth - mFloatView.getWidth() - mEdge;

							}
						} else {
							wmParams.x += 0;
						}

						if (distanceY != 0) {
							if (moveY < 0) {
								wmParams.y = mEdge;

							} else {
								wmParams.y = mSreenHeight - mFloatView.getHeight() - mEdge - DisplayUtil.getStatusBarHeight();

							}
						} else {
							wmParams.y += 0;
						}
					}
					Message message = new Message();
					message.what = 0;
					// Layout updates go through myHandler, so updateViewLayout runs on the
					// handler's thread rather than on this worker.
					myHandler.sendMessage(message);
					step++;
					try {
						Thread.sleep(20);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * The handler is created with the view, on the looper of the constructing thread; what=0
	 * applies the current wmParams to the window.
	 */
	Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mWindowManager.updateViewLayout(mFloatLayout, wmParams);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 移出浮点
	 */
	public void removeFloatPoint() {
		// The guard keeps a window that is not attached from being removed.
		if (mIsShowing) {
			mIsShowing = false;
			// 移除小球布局
			mWindowManager.removeView(mFloatLayout);
		}
	}

	/**
	 * 显示小球
	 */
	public void addFloatPoint() {
		if (!mIsShowing) {
			mIsShowing = true;
			wmParams.x = mSreenWidth - getResources().getDimensionPixelSize(R.dimen.float_point_width) - mEdge;
			wmParams.y = mFloatLayout.getHeight() + INIT_POSY;
			mWindowManager.addView(mFloatLayout, wmParams);
		}
	}
}
