/*
 * Lets child views handle mostly vertical drags, and steals the gesture once a drag is judged
 * horizontal. The verdict is sticky within one gesture: after any move fails the angle test,
 * neverHori stays set until UP or CANCEL, and later horizontal moves are not intercepted. Every
 * DOWN is also copied into BuileGestureExt.downEV.
 */
package com.lorsanex.cloudread.module.news.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lorsanex.cloudread.util.BuileGestureExt;

/**
 * Intercepts moves that are mostly horizontal, where dx is more than scrollRatio (2) times dy. For
 * example, dx 10 and dy 4 gives 2.5, which counts as horizontal. dx 6 and dy 4 gives 1.5, which
 * does not.
 */
public class HoriRela extends RelativeLayout
{
    private float scrollRatio = 2.0f;

    /**
     * Screen coordinates of the last compared point. They are updated only after a move passes the
     * 4 px threshold, so each angle is measured between successive compared points, not from the
     * DOWN point.
     */
    private float lastX = 0;

    private float lastY = 0;

    /**
     * Set when a move fails the angle test and cleared only on UP or CANCEL. While it is set, even
     * flat moves return false.
     */
    private boolean neverHori = false;

    /**
     * True once this layout has claimed the current gesture as horizontal.
     */
    private boolean hori = false;

    public HoriRela(Context context)
    {
        super(context);
    }

    public HoriRela(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public HoriRela(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        boolean result = false;
        // 判断横向纵向移动距离
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            hori = false;
            // Raw coordinates are screen-relative, so they stay consistent even if this layout
            // moves during the drag.
            lastX = ev.getRawX();
            lastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            neverHori = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // A squared distance under 16 means less than 4 px of travel; lastX/lastY stay put, so
            // small steps accumulate. For example, dx 3 and dy 2 give 9 + 4 = 13, which is
            // skipped.
            if ((ev.getRawX() - lastX) * (ev.getRawX() - lastX) + (ev.getRawY() - lastY) * (ev.getRawY() - lastY) < 16.0f)
            {
                // 小幅度不比较
            }
            else if (ev.getRawY() == lastY)
            {
                // 0度
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                // dy is exactly zero here; this case is checked before the ratio test, which
                // divides by dy.
                if (!neverHori)
                {
                    hori = true;
                    // Returning true takes the rest of the gesture from the children; they get
                    // ACTION_CANCEL, and later events go to this view's onTouchEvent.
                    return true;
                }
                else
                {
                    hori = false;
                    return false;
                }
            }
            else if (Math.abs((ev.getRawX() - lastX) / (ev.getRawY() - lastY)) > scrollRatio)
            {
                // 按监听角度
                lastX = ev.getRawX();
                lastY = ev.getRawY();
                if (!neverHori)
                {
                    hori = true;
                    return true;
                }
                else
                {
                    hori = false;
                    return false;
                }
            }
            else
            { // 角度不够
                // The move is too steep, so it is left to the children and interception is blocked
                // for the remainder of the gesture. For example, dx 5, dy 5 followed by dx 10, dy
                // 2 is still not intercepted.
                hori = false;
                neverHori = true;
                lastX = ev.getRawX();
                lastY = ev.getRawY();
            }
            break;
        default:
            break;
        }
        // 记录按下事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            // A copy is obtained because the framework may recycle the original event after
            // dispatch.
            BuileGestureExt.downEV = MotionEvent.obtain(ev);
        }
        // Only UP or CANCEL with hori still set returns true, clearing hori; every other path
        // returns false.
        if ((ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) && hori)
        {
            hori = false;
            result = true;
        }
        else
        {
            result = false;
        }

        return result;
    }
}
