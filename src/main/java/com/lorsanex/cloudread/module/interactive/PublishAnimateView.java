/*
 * Full-screen overlay that flies two round menu buttons, debate and vote, in from off screen and a
 * close button up from below, then sends them back out and opens the chosen screen. initView
 * computes grid positions from screen size and dimension resources and parks each button off
 * screen with translations. animateIn animates those translations to zero and animateOut animates
 * them back. Handler posts timed to the animation durations tell an AnimateViewListener when entry
 * ends, and after exit they launch the activity for the tapped id and report the exit. The quiting
 * flag ignores further taps until the exit delay has run.
 */
package com.lorsanex.cloudread.module.interactive;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DisplayUtil;

/**
 * 互动菜单动画
 */
public class PublishAnimateView extends FrameLayout implements
		View.OnClickListener {

	ImageButton btClose;//关闭按钮
	TextView btDebate;//发起辩论按钮
	TextView btVote;//发起投票按钮
	int topStart;  //按钮布局问题
	int leftStart;
	int height,width;  //屏幕尺寸
    /**
     * With two columns and two buttons, both sit in one row.
     */
    int columns=2;
    int buttonSize; //圆形菜单按钮尺寸
    View[] buttons=new View[2];  //圆形菜单按钮数
    int buttonSpan; //按钮间隙
    int buttonCloseSize; //关闭按钮下边距
	boolean quiting=false;
	int transToggle, transY;
	AnimateViewListener listener;
	int inDuration = 500, outDuration = 350;	//动画时间
	
	public PublishAnimateView(Context context) {
		super(context);
		initView();
	}

	public PublishAnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PublishAnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_publish_animate, this);
		btClose = (ImageButton) findViewById(R.id.bt_close);
		btDebate = (TextView) findViewById(R.id.bt_debate);
		btVote = (TextView) findViewById(R.id.bt_vote);
		height = DisplayUtil.getScreenHeight(getContext());
		width = DisplayUtil.getScreenWidth(getContext());
		buttonSize = getResources().getDimensionPixelSize(
				R.dimen.operation_button_size);
		buttonSpan = getResources().getDimensionPixelSize(
				R.dimen.operation_button_span);
		buttonCloseSize = getResources().getDimensionPixelSize(
				R.dimen.operation_button_bottom);
		//计算菜单按钮的起始左边距和上边距
		leftStart = (width - buttonSize * columns - buttonSpan
				* (columns - 1)) / 2;
		// Centres a block of two button rows plus span and close margin vertically; e.g. width
		// 1080, buttonSize 200, span 40 give leftStart (1080-400-40)/2 = 320, and height 1920 with
		// close margin 100 gives topStart (1920-400-40-100)/2 = 690.
		topStart = (height - buttonSize * 2 - buttonSpan - buttonCloseSize) / 2;
		// For two buttons, (2-3)/2 truncates to 0 in Java integer division, so the factor is 1 and
		// transY = -(690 + 240) = -930 with the numbers above, lifting the buttons above the top
		// edge.
		transY = -(topStart + (buttonSize + buttonSpan) * ((buttons.length - 3)
				/ columns + 1));
		// Pushes the close button down by its size plus bottom margin, below its resting place.
		transToggle = buttonSize + buttonCloseSize;
	    buttons[0]=btDebate;
	    buttons[1]=btVote;
		//设置按钮的位置状态
		for (int i = 0; i < buttons.length; i++) {
			View button = buttons[i];
			// The cast assumes each button's parent in the inflated layout is a RelativeLayout.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (button
					.getLayoutParams());
			// i % columns gives the column and i / columns the row, so debate gets left margin 320
			// and vote 320 + 240 = 560; rows step by buttonSize alone, without the span.
			lp.leftMargin = leftStart + (buttonSize + buttonSpan) * (i % columns);
			lp.topMargin = topStart + (buttonSize) * (i / columns);
			button.setLayoutParams(lp);
			button.setTranslationY(transY);
			// Moves each button right by width minus its left margin, e.g. 1080 - 320 = 760, which
			// puts its left edge at the screen's right edge.
			button.setTranslationX(width - lp.leftMargin);
		}
		btClose.setTranslationY(transToggle);
		btClose.setOnClickListener(this);
        btDebate.setOnClickListener(this);
        btVote.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Every click, including close, goes through the exit animation with the view's id; the
		// close id matches no case in directlyFinish, so it only reports the exit.
		animateOut(v.getId());

	}
	
	public void  animateIn(){
		final int itemDelay = 80;
		for (int i = 0; i < buttons.length; i++) {
			final View button = buttons[i];
			PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
					"translationX", button.getTranslationX(), 0);
			PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
					"translationY", button.getTranslationY(), 0);
			ObjectAnimator animator = ObjectAnimator
					.ofPropertyValuesHolder(button, pvhX, pvhY);
			// Durations are 500 ms for debate and 420 ms for vote, so later buttons settle sooner.
			animator.setDuration(inDuration - i * itemDelay);
			animator.setInterpolator(new OvershootInterpolator());
			animator.start();
		}
	
		ObjectAnimator animator = ObjectAnimator.ofFloat(btClose,
				"translationY",
				new float[] { btClose.getTranslationY(), 0 });
		animator.setDuration(inDuration);
		animator.setInterpolator(new OvershootInterpolator());
		animator.start();
		
		// The callback is posted after inDuration, the longest entry animation, rather than on any
		// animator's end event.
		delayIn();
	}

	private void delayIn() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onAnimateInFinished();
				}
			}
		},inDuration);
		
	}
	
	 public void animateOut(final int id) {
		 // Taps during an exit are ignored until directlyFinish clears the flag, so one activity
		 // launch happens per exit.
		 if (!quiting) {
				quiting=true;
				final int itemDelay = 60;
				for (int i = 0; i < buttons.length; i++) {
					final View button = buttons[i];
					// The target is taken from the button's laid-out left edge, so it leaves by
					// the right side wherever layout placed it.
					final int transX = width - button.getLeft();
					PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat(
							"translationX", button.getTranslationX(), transX);
					PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat(
							"translationY", button.getTranslationY(), transY);
					ObjectAnimator animator = ObjectAnimator
							.ofPropertyValuesHolder(button, pvhX, pvhY);
					animator.setDuration(outDuration - itemDelay * i);
					animator.setInterpolator(new AccelerateInterpolator());
					animator.start();
				}

				ObjectAnimator animator = ObjectAnimator.ofFloat(btClose,
						"translationY",
						new float[] { btClose.getTranslationY(), transToggle });
				animator.setDuration(outDuration);
				animator.setInterpolator(new AccelerateInterpolator());
				animator.start();
				delayOut(id);
			
		 }
			
		}
		
		private void delayOut(final int id) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// Runs outDuration after the animations start, once the longest exit animation
					// (350 ms) has had time to end.
					directlyFinish(id);
				}

			},outDuration);
		}
	 private void directlyFinish(int id) {
			// The flag is cleared first so the view can run its exit again the next time it is
			// shown.
			quiting=false;
			switch (id) {
			case R.id.bt_debate:
				getContext().startActivity(new Intent(getContext(),PublicationDebatingActivity.class));
				break;
            case R.id.bt_vote:
            	getContext().startActivity(new Intent(getContext(),PublishVoteActivity.class));
				break;

			default:
				break;
			}
			// The listener is told only after the chosen activity has been started.
			if (listener != null) {
				listener.onAnimateOutFinished();
			}
		}
	public void setAnimateListener(AnimateViewListener l){
		listener=l;
	}
	public static interface AnimateViewListener{
		public void onAnimateOutFinished();
		public void onAnimateInFinished();
	}
	//拦截点击事件
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true consumes every touch that reaches this frame, so views behind the
			// overlay never get it.
			return true;
		}
}
