/*
 * Computes points on a cubic Bezier curve for Android property animation. Its two control points
 * are fixed at construction, and the animator supplies the start point, the end point and the
 * fraction t.
 */
package com.lorsanex.cloudread.module.news.living.view;

import android.animation.TypeEvaluator;
import android.graphics.PointF;

public class BezierEvaluator implements TypeEvaluator<PointF>{

	private PointF pointF1;
	private PointF pointF2;

	public BezierEvaluator(PointF pointF1, PointF pointF2) {
		super();
		this.pointF1 = pointF1;
		this.pointF2 = pointF2;
	}

	@Override
	public PointF evaluate(float t, PointF startValue, PointF endValue) {
		float timeLeft = 1.0f - t;
		// A fresh PointF is built on each call, so the caller may keep each returned point.
		PointF point = new PointF();  

		point.x = timeLeft * timeLeft * timeLeft * (startValue.x)  
		        + 3 * timeLeft * timeLeft * t * (pointF1.x)   
		        + 3 * timeLeft * t * t * (pointF2.x)   
		        + t * t * t * (endValue.x);  

		point.y = timeLeft * timeLeft * timeLeft * (startValue.y)  
		        + 3 * timeLeft * timeLeft * t * (pointF1.y)   
		        + 3 * timeLeft * t * t * (pointF2.y)   
		        + t * t * t * (endValue.y);  
		return point;
	}
}
