/*
 * Full-screen overlay that flies three action buttons and a toggle button into view and back out,
 * then opens the screen for the button that was tapped. initView measures the screen, lays the
 * buttons out in a centred grid and parks them off screen. animateIn moves them to their laid-out
 * spots, and any click calls animateOut, which sends them back off screen. Handler callbacks timed
 * to the animation durations tell the listener when each phase has ended.
 */
package com.lorsanex.cloudread.module.me;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.module.avatar.OperateChooseActivity;
import com.lorsanex.cloudread.module.footprint.SignLocationActivity;
import com.lorsanex.cloudread.module.weibo.dialog.SendWeiboActivity;
import com.lorsanex.cloudread.util.DisplayUtil;

public class AnimateView extends FrameLayout implements View.OnClickListener {

	/**
	 * Both callbacks fire from delayed timers rather than animator end events, so they arrive once
	 * the configured duration has passed.
	 */
	public interface AnimateViewListener {
		void onAnimateInFinished();
		void onAnimateOutFinished();
	}
	
	View signView;
	View tweetView;
	View uploadView;
	View[] buttons = new View[3];
	int height;
	int width;
	int buttonSize;
	int buttonSpan;
	int leftStart;
	int topStart;
	int transY;
	int transToggle;
	android.graphics.Point[] translations = new android.graphics.Point[3];
	View togglerView;


	int columns = 3;
	/**
	 * Set while an exit is running so that repeated clicks do not restart it; directlyFinish
	 * clears it.
	 */
	boolean quiting = false;
	
	int inDuration = 500;
	int outDuration = 350;

	AnimateViewListener listener;


	public AnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public AnimateView(Context context) {
		super(context);
		initView();
	}

	public AnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		height = DisplayUtil.getScreenHeight(getContext());
		width = DisplayUtil.getScreenWidth(getContext());
		buttonSize = getResources().getDimensionPixelSize(
				R.dimen.operation_button_size);
		buttonSpan = getResources().getDimensionPixelSize(
				R.dimen.operation_button_span);


		// Centres one row of columns buttons. For example, width 1080, buttonSize 200 and
		// buttonSpan 40 give (1080 - 600 - 80) / 2 = 200.
		leftStart = (width - buttonSize * columns - buttonSpan * (columns - 1))
				/ 2;
		// Centres two rows of buttons vertically.
		topStart = (height - 2 * buttonSize - buttonSpan) / 2;
		// With three buttons the row count is (3 - 3) / 3 + 1 = 1. A first-row button at topStart
		// therefore ends up with its top at -(buttonSize + buttonSpan), fully above the layout's
		// top edge.
		transY = -(topStart + (buttonSize + buttonSpan) * ((buttons.length - 3) / columns + 1));
		// The toggle is shifted down by its own size plus the bottom dimension before it animates
		// in.
		transToggle = buttonSize
				+ getResources().getDimensionPixelSize(
						R.dimen.operation_button_bottom);
		
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_me_animate, this);
		togglerView = findViewById(R.id.btn_toggle);
		signView = findViewById(R.id.view_sign);
		tweetView = findViewById(R.id.view_tweet);
		uploadView = findViewById(R.id.view_upload);
		buttons[0] = signView;
		buttons[1] = tweetView;
		buttons[2] = uploadView;

		for (int i = 0; i < buttons.length; i++) {
			// button layout
			View button = buttons[i];
			// The cast requires each button to sit in a RelativeLayout. The margins place each
			// button by column i % columns and row i / columns.
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
			params.leftMargin = leftStart + (buttonSize + buttonSpan)
					* (i % columns);
			params.topMargin = topStart + (buttonSize + buttonSpan)
					* (i / columns);
			button.setLayoutParams(params);
			button.setTranslationY(transY);
			// Moves the button's left edge to the screen's right edge, so it starts off to the
			// right.
			button.setTranslationX(width - params.leftMargin);
		}
		togglerView.setTranslationY(transToggle);

		togglerView.setOnClickListener(this);
		// inside buttons
		findViewById(R.id.btn_sign).setOnClickListener(this);
		findViewById(R.id.btn_tweet).setOnClickListener(this);
		findViewById(R.id.btn_upload).setOnClickListener(this);
		
	}
	
	

	@Override
	public void onClick(View v) {
		animateOut(v.getId());
	}
	
	public void animateIn() {
		for (int i = 0; i < buttons.length; i++) {
			View button = buttons[i];
			PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(
					"translationX", button.getTranslationX(), 0);
			PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(
					"translationY", button.getTranslationY(), 0);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					button, valuesHolderX, valuesHolderY);
			// Durations are 500, 420 and 340 ms, so later buttons settle sooner. The toggle and
			// the listener callback use the full inDuration, the longest of these.
			animator.setDuration(inDuration - i * 80);
			animator.setInterpolator(new OvershootInterpolator());
			animator.start();
		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(togglerView,
				"translationY", togglerView.getTranslationY(), 0);
		animator.setDuration(inDuration);
		animator.setInterpolator(new OvershootInterpolator());
		animator.start();
		
		delayIn();
	}
	
	private void delayIn() {

		// The Handler binds to the calling thread, so animateIn needs a thread with a Looper,
		// normally the UI thread.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {

				if(listener != null) {
					listener.onAnimateInFinished();
				}
			}
		}, inDuration);
		
	}



	public void animateOut(final int id) {
		if (quiting) {
			return;
		}
		quiting = true;
		for (int i = 0; i < buttons.length; i++) {
			View button = buttons[i];
			// This offset is measured from the button's current layout position, so the exit sends
			// the button past the right edge of the screen.
			int transX = width - button.getLeft();
			PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(
					"translationX", button.getTranslationX(), transX);
			PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(
					"translationY", button.getTranslationY(), transY);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
					button, valuesHolderX, valuesHolderY);
			// Durations are 350, 290 and 230 ms. delayOut waits the full outDuration, so every
			// animator has ended before directlyFinish runs.
			animator.setDuration(outDuration - i * 60);
			animator.setInterpolator(new AccelerateInterpolator());
			animator.start();

		}
		ObjectAnimator animator = ObjectAnimator.ofFloat(togglerView,
				"translationY", togglerView.getTranslationY(), transToggle);
		animator.setDuration(outDuration);
		animator.setInterpolator(new AccelerateInterpolator());
		animator.start();
		
		delayOut(id);
	}
	
	private void delayOut(final int id) {
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// This runs only after the exit animation, so the new activity opens once the
				// buttons have left.
				directlyFinish(id);
			}
		}, outDuration);
	}
	
	private void directlyFinish(int id) {
		quiting = false;
		// A toggle click passes R.id.btn_toggle, which reaches the default case, so the overlay
		// just closes and notifies the listener.
		switch (id) {
		case R.id.btn_sign:
			getContext().startActivity(new Intent(getContext(), SignLocationActivity.class));
			break;
		case R.id.btn_tweet:
			getContext().startActivity(new Intent(getContext(), SendWeiboActivity.class));
			break;
		case R.id.btn_upload:
			Intent intent =new Intent(getContext(), OperateChooseActivity.class);
			intent.putExtra("fromAblum", true);
			getContext().startActivity(intent);
			break;

		default:
			break;
		}
		if(listener != null) {
			listener.onAnimateOutFinished();
		}
	}

	public void setAnimateListener(AnimateViewListener l) {
		this.listener = l;
	}

}
