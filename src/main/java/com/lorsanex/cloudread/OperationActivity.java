/*
 * Runs a full-screen menu of five buttons plus a toggle with slide-in and slide-out animations.
 * initView centers the buttons in two rows, two above and three below, then shifts them above the
 * screen and the toggle below it. After 400 ms animateIn drops everything back into place and may
 * show a one-time history hint. Any button or Back calls animateOut, which slides the views away.
 * After 300 ms directlyFinish starts the screen for the clicked id and closes this one, while the
 * quiting flag blocks a second exit during that window.
 */
package com.lorsanex.cloudread;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.module.news.CollectActivity;
import com.lorsanex.cloudread.module.news.ReadNewsActivity;
import com.lorsanex.cloudread.module.news.ShuffleActivity;
import com.lorsanex.cloudread.module.news.view.ClingHistoryPopupWindow;
import com.lorsanex.cloudread.module.offline.MyOfflineActivity;
import com.lorsanex.cloudread.module.setting.SettingsActivity;
import com.lorsanex.cloudread.util.DisplayUtil;
import com.lorsanex.cloudread.util.SharedPreferencesUtil;

public class OperationActivity extends BaseActivity implements View.OnClickListener{
    View togglerView, sectionView, collectView, historyView, offlineView, settingView;
    RelativeLayout container;

    /**
     * Order matters: indices 0 and 1 form the top row, 2 to 4 the bottom row, and index 3 alone
     * gets an animation delay.
     */
    View[] buttons = new View[5];
    Point[] translations = new Point[5];

    int height, width;
    int topStart, leftStart, buttonSpan, buttonSize;
    int transY, transToggle;
    /**
     * Used as the modulus that turns bottom-row indices 2, 3 and 4 into columns 0, 1 and 2.
     */
    int columns = 3;

    AnimatorSet outAnimatorSet;

    int duration = 500;
    int delay = 100;
    int outDuration = 200;
    int outDelay = 100;
    int toggleDuration = 200;

    /**
     * Set when an exit animation starts and cleared in directlyFinish, so extra clicks during the
     * delay do nothing.
     */
    boolean quiting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_operation);
        container = (RelativeLayout) findViewById(R.id.container);
        togglerView = findViewById(R.id.btn_toggle);
        sectionView = findViewById(R.id.view_section);
        collectView = findViewById(R.id.view_collect);
        historyView = findViewById(R.id.view_history);
        offlineView = findViewById(R.id.view_offline);
        settingView = findViewById(R.id.view_setting);
        buttons[0] = sectionView;
        buttons[1] = historyView;
        buttons[2] = offlineView;
        buttons[3] = collectView;
        buttons[4] = settingView;
        togglerView.setOnClickListener(this);
        findViewById(R.id.btn_section).setOnClickListener(this);
        findViewById(R.id.btn_history).setOnClickListener(this);
        findViewById(R.id.btn_offline).setOnClickListener(this);
        findViewById(R.id.btn_collect).setOnClickListener(this);
        findViewById(R.id.btn_setting).setOnClickListener(this);

        initView();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                animateIn();
            }
        }, 400);
    }

    private void initView() {
        transY = 100;
        transToggle = 100;
        height = DisplayUtil.getScreenHeight(this);
        width = DisplayUtil.getScreenWidth(this);
        buttonSize = getResources().getDimensionPixelSize(R.dimen.operation_button_size);
        buttonSpan = getResources().getDimensionPixelSize(R.dimen.operation_button_span);
        // Centers three buttons and two gaps across the width; with width 1080, size 200 and span
        // 40, leftStart = (1080 - 600 - 80) / 2 = 200.
        leftStart = (width - buttonSize * 3 - buttonSpan * 2) / 2;
        // Centers two rows and one gap vertically; with height 1920, topStart = (1920 - 400 - 40)
        // / 2 = 740.
        topStart = (height - buttonSize * 2 - buttonSpan) / 2;
        // Lifts every button fully above the screen: with the numbers above, transY = -(740 + 480)
        // = -1220, so the bottom row's top at 980 moves to -240 and its bottom edge to -40.
        transY = -(topStart + (buttonSize + buttonSpan) * 2);
        // Pushes the toggle down by its own size plus the bottom margin dimension, which takes it
        // off the bottom edge.
        transToggle = buttonSize+getResources().getDimensionPixelSize(R.dimen.operation_button_bottom);

        for (int i = 0; i < buttons.length; i++) {
            View button = buttons[i];
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
            // The top row is offset by half a step so its two buttons sit between the three below;
            // with a step of 240, i=0 lands at 320 and i=1 at 560, while the bottom row lands at
            // 200, 440 and 680.
            if (i < 2) {
                params.topMargin = topStart;
                if (i == 0) {
                    params.leftMargin = leftStart + (buttonSize + buttonSpan) / 2;
                } else {
                    params.leftMargin = (int) (leftStart + (buttonSize + buttonSpan) * 1.5);
                }
            } else {
                params.topMargin = topStart + (buttonSize + buttonSpan) ;
                params.leftMargin = leftStart + (buttonSize + buttonSpan) * ((i + 1) % columns);
            }
            button.setLayoutParams(params);
            button.setTranslationY(transY);
        }
        togglerView.setTranslationY(transToggle);
    }

    private void animateIn() {
        for (int i = 0; i < buttons.length; i++) {
            View button = buttons[i];
            // Animates from the current offset back to 0, with the overshoot making each button
            // bounce past its spot.
            ObjectAnimator animator = ObjectAnimator.ofFloat(button, "translationY", button.getTranslationY(), 0);
            if (i == 3) {
                animator.setStartDelay(delay);
            }
            animator.setDuration(duration);
            animator.setInterpolator(new OvershootInterpolator());
            animator.start();
        }

        ObjectAnimator animator = ObjectAnimator.ofFloat(togglerView, "translationY", togglerView.getTranslationY(), 0);
        animator.setDuration(toggleDuration);
        animator.setInterpolator(new OvershootInterpolator());
        animator.start();

        // The flag is saved before the popup shows, so the hint appears once; waiting for duration
        // lets the buttons settle before the history button's distances to the container's right
        // and bottom edges are measured.
        if (!SharedPreferencesUtil.readBoolean("has_guide_history_shown", false)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    SharedPreferencesUtil.saveBoolean("has_guide_history_shown", true);
                    int right = container.getWidth() - historyView.getRight();
                    int bottom = container.getHeight() - historyView.getBottom();
                    ClingHistoryPopupWindow pop = new ClingHistoryPopupWindow(OperationActivity.this, right, bottom);
                    pop.setOutsideTouchable(true);
                    pop.showAtLocation(container, Gravity.BOTTOM, 0, 0);
                }
            }, duration);
        }
    }

    private void animateOut(int id) {
        if (quiting) {
            return;
        }

        quiting = true;
        for (int i = 0; i < buttons.length; i++) {
            View button = buttons[i];
            // Reverses the entry motion, accelerating each button back to transY over outDuration.
            ObjectAnimator animator = ObjectAnimator.ofFloat(button, "translationY", button.getTranslationY(), transY);
            if (i == 3) {
                animator.setStartDelay(outDelay);
            }
            animator.setDuration(outDuration);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.start();
        }

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(togglerView, "translationY", togglerView.getTranslationY(), transToggle);
        animator2.setDuration(toggleDuration);
        animator2.setInterpolator(new AccelerateInterpolator());
        animator2.start();

        delayFinish(id);
    }
    /**
     * The 300 ms wait equals outDelay plus outDuration, the end of the latest out animation, which
     * is the one for index 3.
     */
    private void delayFinish(final int id) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                directlyFinish(id);
            }
        }, 300);
    }
    /**
     * Ids without a case, such as the toggle or Back, only close the screen; a matching id first
     * starts its screen.
     */
    private void directlyFinish(int id) {
        quiting = false;
        switch (id) {
            case R.id.btn_section:
                // Forwarding the result passes any reply from ShuffleActivity back to whoever
                // started this menu.
                startActivity(new Intent(this, ShuffleActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT));
                break;
            case R.id.btn_history:
                startActivity(new Intent(this, ReadNewsActivity.class));
                break;
            case R.id.btn_offline:
                startActivity(new Intent(this, MyOfflineActivity.class));
                break;
            case R.id.btn_collect:
                startActivity(new Intent(this, CollectActivity.class));
                break;
            case R.id.btn_setting:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
            default:
                break;
        }
        finish();
        // Called right after finish so these animations replace the default close transition.
        overridePendingTransition(R.anim.operate_slide_in, R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // Back is treated like the toggle, so it animates out and closes without opening another
        // screen.
        animateOut(R.id.btn_toggle);
    }

    @Override
    public void onClick(View v) {
        // Only the toggle and the five btn_ views have this listener, so the id is always one of
        // those.
        animateOut(v.getId());
    }
}
