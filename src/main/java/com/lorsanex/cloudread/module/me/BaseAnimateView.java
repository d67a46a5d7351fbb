/*
 * Builds a RelativeLayout that holds one inflated icon-and-caption item per image resource, and
 * animates each item between a start offset and a destination offset, optionally fading and
 * scaling it as well. The nested Builder collects parallel per-item arrays, fills defaults for the
 * optional ones, copies them into a new view and calls initView, which places each item at its
 * start offset, alpha and scale. animateIn moves the items to their destinations with alpha and
 * scale ending at 1. animateOut moves them back to their start offsets with the vanish alpha and
 * scale. Both replace any running AnimatorSet and report the end through AnimateViewListener,
 * while icon clicks are reported by item index.
 */
package com.lorsanex.cloudread.module.me;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsanex.cloudread.R;
import com.lorsanex.cloudread.util.DisplayUtil;

import java.util.ArrayList;

public class BaseAnimateView extends RelativeLayout implements View.OnClickListener {
	/**
	 * 设置动画参数的灵活性都会比这种低，但做到了封装，不用在其内部增加代码
	 */
	public static class Builder {
		/**
		 * Every array here is indexed by item position, and initView and both animate methods read
		 * indices up to imageSrcs.length, so each supplied array must be at least that long.
		 */
		Context mContext;
		int[] imageSrcs; // 图标
		String[] introStrings; // 文字说明
		Point[] fromPositions; // 开始位置
		Point[] destPositions; // 终止位置
		int[] imageTextSpans; // 图标与文字距离，单位dp
		int[] fontSizes; // 文字字号
		int[] fontColors; // 文字颜色
		Interpolator[] interpolators; // 进入动画插值器
		long[] durations; // 进入动画时间
		Interpolator[] outInterpolators; // 退出动画插值器
		long[] outDurations; // 退出动画时间
		OnAnimateButtonClickListener onAnimateButtonClickListener; // 点击监听器，告诉调用者点击哪一个
		AnimateViewListener animateViewListener; // 动画播放完后的监听器
		/**
		 * A value of -1 marks the single scale or alpha value as unset. build expands the values
		 * only when both the from value and the vanish value are zero or more, so setScale(0.5f,
		 * -1) leaves scaling off.
		 */
		float fromSize = -1;
		float vanishSize = -1;
		float fromAlpha = -1;
		float vanishAlpha = -1;
		Interpolator[] inAlphaInterpolators; // 透明度进入动画插值器
		Interpolator[] outAlphaInterpolators; // 透明度退出动画插值器
		Interpolator[] inSizeInterpolators; // 大小进入动画插值器
		Interpolator[] outSizeInterpolators; // 大小退出动画插值器
		/**
		 * These per-item arrays are set by the array overloads of setScale and setAlpha. When
		 * fromSizes or fromAlphas is present, build ignores the matching single values.
		 */
		float[] fromSizes;
		float[] vanishSizes;
		float[] fromAlphas;
		float[] vanishAlphas;
		
		/**
		 * The context is not checked here; a null context only fails later, in build.
		 */
		public Builder(Context context) {
			mContext = context;
		}
		
		/** 创建BaseAnimateView对象 */
		public BaseAnimateView build() {
			// The required inputs fail fast with a NullPointerException: the context, the icons,
			// both position arrays and the image-text spans. Every other array gets a default
			// sized to imageSrcs.length.
			if (mContext == null) {
				throw new NullPointerException("context cannot be null");
			}
			if (imageSrcs == null) {
				throw new NullPointerException("imageSrcs cannot be null");
			}
			int i, length = imageSrcs.length;
			// Missing captions become empty strings, so setText in initView always gets a non-null
			// value.
			if (introStrings == null) {
				introStrings = new String[length];
				for (i = 0; i < introStrings.length; ++i)
					introStrings[i] = "";
			}
			
			if (fromPositions == null) {
				throw new NullPointerException("fromPositions cannot be null");
			}
			if (destPositions == null) {
				throw new NullPointerException("destPositions cannot be null");
			}
			if (imageTextSpans == null) {
				throw new NullPointerException("imageTextSpans cannot be null");
			}
			// The defaults are 500 ms in, 300 ms out, 12 dp grey text, an overshoot interpolator
			// on entry and an accelerate-decelerate interpolator on exit.
			if (durations == null) {
				durations = new long[length];
				for (i = 0; i < durations.length; ++i)
					durations[i] = 500;
			}
			if (outDurations == null) {
				outDurations = new long[length];
				for (i = 0; i < outDurations.length; ++i)
					outDurations[i] = 300;
			}
			if (fontSizes == null) {
				fontSizes = new int[length];
				for (i = 0; i < fontSizes.length; ++i)
					fontSizes[i] = 12;
			}
			if (fontColors == null) {
				fontColors = new int[length];
				for (i = 0; i < fontColors.length; ++i)
					fontColors[i] = Color.parseColor("#9c9c9c");
			}
			
			if (interpolators == null) {
				interpolators = new Interpolator[length];
				for (i = 0; i < interpolators.length; ++i)
					interpolators[i] = new OvershootInterpolator();
			}
			
			if (outInterpolators == null) {
				outInterpolators = new Interpolator[length];
				for (i = 0; i < outInterpolators.length; ++i)
					outInterpolators[i] = new AccelerateDecelerateInterpolator();
			}
			// For alpha, an explicit per-item array wins. Otherwise both single values must be at
			// least 0 to be expanded, and if neither way applies, the alpha animation stays off.
			if (fromAlphas == null) {
				if (fromAlpha >= 0 && vanishAlpha >= 0) {
					fromAlphas = new float[length];
					for (i = 0; i < fromAlphas.length; ++i)
						fromAlphas[i] = fromAlpha;
					
					vanishAlphas = new float[length];
					for (i = 0; i < vanishAlphas.length; ++i)
						vanishAlphas[i] = vanishAlpha;
				}
			}
			// The alpha interpolators get defaults only when both alpha arrays exist, so that
			// animateOut can index outAlphaInterpolators whenever animateAlpha is true.
			if (fromAlphas != null && vanishAlphas != null) {
				if (inAlphaInterpolators == null) {
					inAlphaInterpolators = new Interpolator[length];
					for (i = 0; i < inAlphaInterpolators.length; ++i)
						inAlphaInterpolators[i] = new AccelerateInterpolator();
				}
				if (outAlphaInterpolators == null) {
					outAlphaInterpolators = new Interpolator[length];
					for (i = 0; i < outAlphaInterpolators.length; ++i)
						outAlphaInterpolators[i] = new DecelerateInterpolator();
				}
			}
			if (fromSizes == null) {
				if (fromSize >= 0 && vanishSize >= 0) {
					fromSizes = new float[length];
					for (i = 0; i < fromSizes.length; ++i)
						fromSizes[i] = fromSize;
					
					vanishSizes = new float[length];
					for (i = 0; i < vanishSizes.length; ++i)
						vanishSizes[i] = vanishSize;
				}
			}
			// The size interpolators get defaults whenever fromSizes is present, which is the same
			// condition build later uses to turn scaling on.
			if (fromSizes != null) {
				if (inSizeInterpolators == null) {
					inSizeInterpolators = new Interpolator[length];
					for (i = 0; i < inSizeInterpolators.length; ++i)
						inSizeInterpolators[i] = new OvershootInterpolator();
				}
				if (outSizeInterpolators == null) {
					outSizeInterpolators = new Interpolator[length];
					for (i = 0; i < outSizeInterpolators.length; ++i)
						outSizeInterpolators[i] = new AccelerateDecelerateInterpolator();
				}
			}
			
			// The plain constructor is used, so no XML attributes apply. The fields are assigned
			// directly, and initView has to run after them because it reads every one of these
			// arrays.
			BaseAnimateView view = new BaseAnimateView(mContext);
			view.destPositions = destPositions;
			view.durations = durations;
			view.outDurations = outDurations;
			view.fontColors = fontColors;
			view.fontSizes = fontSizes;
			view.fromPositions = fromPositions;
			view.imageSrcs = imageSrcs;
			view.imageTextSpans = imageTextSpans;
			view.interpolators = interpolators;
			view.outInterpolators = outInterpolators;
			view.introStrings = introStrings;
			view.listener = animateViewListener;
			view.onAnimateClickListener = onAnimateButtonClickListener;
			// The animateSize and animateAlpha flags follow whether the matching from-array
			// exists, and the animate methods check these flags before they read the optional
			// arrays.
			if (fromSizes == null)
				view.animateSize = false;
			else {
				view.animateSize = true;
				view.fromSizes = fromSizes;
				view.vanishSizes = vanishSizes;
				view.inSizeInterpolators = inSizeInterpolators;
				view.outSizeInterpolators = outSizeInterpolators;
			}
			if (fromAlphas == null)
				view.animateAlpha = false;
			else {
				view.animateAlpha = true;
				view.fromAlphas = fromAlphas;
				view.vanishAlphas = vanishAlphas;
				view.inAlphaInterpolators = inAlphaInterpolators;
				view.outAlphaInterpolators = outAlphaInterpolators;
			}
			view.initView();
			
			return view;
		}
		
		/** 设置图标 */
		public Builder setImageSrcs(int[] imageSrcs) {
			this.imageSrcs = imageSrcs;
			return this;
		}
		
		/** 设置文字说明 */
		public Builder setIntroStrings(String[] introStrings) {
			this.introStrings = introStrings;
			return this;
		}
		/** 设置开始位置 */
		public Builder setFromPositions(Point[] fromPositions) {
			this.fromPositions = fromPositions;
			return this;
		}
		
		/** 设置终止位置 */
		public Builder setDestPositions(Point[] destPositions) {
			this.destPositions = destPositions;
			return this;
		}
		
		/** 设置时间*/
		public Builder setDurations(long[] durations) {
			this.durations = durations;
			return this;
		}
		
		/** 设置字号 */
		public Builder setFontSizes(int[] fontSizes) {
			this.fontSizes = fontSizes;
			return this;
		}
		
		/** 设置间距*/
		public Builder setImageTextSpans(int[] imageTextSpans) {
			this.imageTextSpans = imageTextSpans;
			return this;
		}
		
		/** 设置插值器*/
		public Builder setInterpolators(Interpolator[] interpolators) {
			this.interpolators = interpolators;
			return this;
		}
		
		/** 设置颜色*/
		public Builder setFontColors(int[] fontColors) {
			this.fontColors = fontColors;
			return this;
		}
		
		/** 设置动画播放完成监听器*/
		public Builder setAnimateViewListener(AnimateViewListener listener) {
			this.animateViewListener = listener;
			return this;
		}
		
		/** 设置点击按钮监听器*/
		public Builder setOnAnimateButtonClickListener(OnAnimateButtonClickListener listener) {
			this.onAnimateButtonClickListener = listener;
			return this;
		}
		
		/** 设置退出动画播放时间*/
		public Builder setOutDurations(long[] outDurations) {
			this.outDurations = outDurations;
			return this;
		}
		
		/** 设置退出动画插值器*/
		public Builder setOutInterpolators(Interpolator[] outInterpolators) {
			this.outInterpolators = outInterpolators;
			return this;
		}
		/** 设置不同按钮不同scale，包括进入和退出*/
		public Builder setScale(float[] from, float[] vanish) {
			// The arrays are kept by reference, so any changes the caller makes to them before
			// build are still seen when the view is built.
			this.fromSizes = from;
			this.vanishSizes = vanish;
			
			return this;
		}
		
		/** 设置不同按钮不同alpha，包括进入和退出*/
		public Builder setAlpha(float[] from, float[] vanish) {
			this.fromAlphas = from;
			this.vanishAlphas = vanish;
			
			return this;
		}
		/** 设置所有按钮相同scale，包括进入和退出*/
		public Builder setScale(float from, float vanish) {
			// This single-value overload is used only when no per-item array has been set; build
			// then copies the value into every item's slot.
			this.fromSize = from;
			this.vanishSize = vanish;
			return this;
		}
		
		/** 设置所有按钮相同alpha，包括进入和退出*/
		public Builder setAlpha(float from, float vanishAlpha) {
			this.fromAlpha = from;
			this.vanishAlpha = vanishAlpha;
			return this;
		}
	}
	
	/**
	 * Builder.build sets these flags. When a flag is false, the matching from, vanish and
	 * interpolator arrays may be null and are never read.
	 */
	boolean animateSize = false;
	boolean animateAlpha = false;
	float[] fromSizes;
	float[] vanishSizes;
	float[] fromAlphas;
	float[] vanishAlphas;
	Interpolator[] inAlphaInterpolators; // 透明度进入动画插值器
	Interpolator[] outAlphaInterpolators; // 透明度退出动画插值器
	Interpolator[] inSizeInterpolators; // 大小进入动画插值器
	Interpolator[] outSizeInterpolators; // 大小退出动画插值器
	int[] imageSrcs; // 图标
	String[] introStrings; // 文字说明
	Point[] fromPositions; // 开始位置
	Point[] destPositions; // 终止位置
	int[] imageTextSpans; // 图标与文字距离，单位dp
	int[] fontSizes; // 文字字号
	int[] fontColors; // 文字颜色
	Interpolator[] interpolators; // 进入动画插值器
	long[] durations; // 进入动画时间
	Interpolator[] outInterpolators; // 退出动画插值器
	long[] outDurations; // 退出动画时间
	
	/**
	 * buttons holds the clickable image of each item so onClick can look up its index. views holds
	 * each inflated item root, which is the view that moves, fades and scales.
	 */
	ImageButton[] buttons;
	View[] views;
	AnimateViewListener listener;
	OnAnimateButtonClickListener onAnimateClickListener;
	
	/** 动画播放完后监听器 */
	public interface AnimateViewListener {
		public void onAnimateInFinished();
		
		public void onAnimateOutFinished();
	}
	
	/** 点击事件监听*/
	public interface OnAnimateButtonClickListener {
		public void onClick(int which);
	}

	/**
	 * Only Builder.build fills the arrays and calls initView, so these constructors alone leave
	 * the layout with no items.
	 */
	public BaseAnimateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseAnimateView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseAnimateView(Context context) {
		super(context);
	}
	
	private void initView() {
		// 加载布局
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The density converts the dp gap in imageTextSpans to pixels: 8 dp at density 2.0 gives a
		// 16 px top margin on the caption, truncated by the int cast.
		float density = DisplayUtil.getPixelDensity(getContext());
		views = new View[imageSrcs.length];
		buttons = new ImageButton[imageSrcs.length];
		for (int i = 0; i < views.length; ++i) {
			// Each item is inflated without a parent and then added with addView, so all items sit
			// at the layout's top-left and are told apart only by their translations.
			View view = inflater.inflate(
					R.layout.layout_animate_button, null, false);
			ImageButton button = (ImageButton) view
					.findViewById(R.id.btn_image);
			RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) button
					.getLayoutParams();
			button.setLayoutParams(relativeParams);
			button.setImageResource(imageSrcs[i]);
			button.setOnClickListener(this);
			buttons[i] = button;
			TextView tv = (TextView) view.findViewById(R.id.text_intro);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, fontSizes[i]);
			tv.setTextColor(fontColors[i]);
			tv.setText(introStrings[i]);
			RelativeLayout.LayoutParams introParams = (RelativeLayout.LayoutParams) tv
					.getLayoutParams();
			introParams.topMargin = (int)(imageTextSpans[i] * density);
			tv.setLayoutParams(introParams);
			// The start offsets are translations, not layout positions, so both animate methods
			// move the items purely by animating translationX and translationY.
			view.setTranslationX(fromPositions[i].x);
			view.setTranslationY(fromPositions[i].y);
			addView(view);
			views[i] = view;
			// Items begin at their from alpha and scale. animateIn animates from these current
			// values toward 1, and animateOut animates toward the vanish values.
			if (animateAlpha) {
				view.setAlpha(fromAlphas[i]);
			}
			if (animateSize) {
				view.setScaleX(fromSizes[i]);
				view.setScaleY(fromSizes[i]);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A click is matched by identity against buttons and reported as the item index, so the
		// third icon gives onClick(2). With no listener set, clicks are ignored.
		if (onAnimateClickListener != null) {
			for (int i = 0; i < buttons.length; ++i) {
				if (v == buttons[i]) {
					onAnimateClickListener.onClick(i);
					break;
				}
			}
		}
	}
	
	/**
	 * This holds the last started set, so that either animate method can cancel it before starting
	 * its own.
	 */
	AnimatorSet animatorSet;

	/** 图标进入动画*/
	public void animateIn() {
		// Listeners are removed before the running set is cancelled, so the interrupted animation
		// reports no finished callback.
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.removeAllListeners();
			animatorSet.cancel();
		}
		// Each call builds a new set, and all per-item animators play together, so the end
		// callback fires once, after the slowest item. For example, durations of 500 and 800 give
		// an 800 ms set.
		animatorSet = new AnimatorSet();
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < views.length; ++i) {
			// Start values are read from the view's current properties, so an entrance that
			// interrupts an exit continues from wherever each item stopped rather than jumping
			// back.
			View button = views[i];
			// 图标动画
			PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(
					"translationX", button.getTranslationX(), destPositions[i].x);
			PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(
					"translationY", button.getTranslationY(), destPositions[i].y);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(button, valuesHolderX, valuesHolderY);
			animators.add(animator);
			if (animateAlpha) {
				// alpha动画
				PropertyValuesHolder valuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", button.getAlpha(), 1f);
				ObjectAnimator animatorAlpha = ObjectAnimator.ofPropertyValuesHolder(button, valuesHolderAlpha);
				animatorAlpha.setDuration(durations[i]);
				// The alpha always ends fully opaque (1), whatever the from alpha was. The null
				// check only matters if the alpha flag is set without the defaulting done in
				// build.
				if (inAlphaInterpolators != null)
					animatorAlpha.setInterpolator(inAlphaInterpolators[i]);
				animators.add(animatorAlpha);
			}
			if (animateSize) {
				// scaleX动画
				PropertyValuesHolder valuesHolderSizeX = PropertyValuesHolder.ofFloat("scaleX", button.getScaleX(), 1f);
				PropertyValuesHolder valuesHolderSizeY = PropertyValuesHolder.ofFloat("scaleY", button.getScaleY(), 1f);
				ObjectAnimator animatorSize = ObjectAnimator.ofPropertyValuesHolder(button, valuesHolderSizeX, valuesHolderSizeY);
				animatorSize.setDuration(durations[i]);
				// inSizeInterpolators is indexed without a check; build always fills it whenever
				// fromSizes exists.
				animatorSize.setInterpolator(inSizeInterpolators[i]);
				animators.add(animatorSize);
			}

			// The position animator gets the per-button duration and interpolator. The alpha and
			// scale animators share that duration and use their own interpolators.
			animator.setDuration(durations[i]);
			animator.setInterpolator(interpolators[i]);

		}
		
		animatorSet.playTogether(animators);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator animation) {
				// 动画开始
				
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// 动画完成后监听器
				if (listener != null) {
					listener.onAnimateInFinished();
				}
			}

			@Override
			public void onAnimationCancel(Animator animation) {
				// 动画被取消
			}
			
		});
	}
	
	/** 图标移除动画*/
	public void animateOut() {
		// Unlike animateIn, this does not remove listeners before cancel(). Android's cancel()
		// calls onAnimationCancel and then onAnimationEnd, so an interrupted set still reports its
		// own finished callback before the exit starts.
		if (animatorSet != null && animatorSet.isRunning()) {
			animatorSet.cancel();
		}
		animatorSet = new AnimatorSet();
		ArrayList<Animator> animators = new ArrayList<Animator>();
		for (int i = 0; i < views.length; ++i) {
			// Items return to their fromPositions, but their alpha and scale go to the vanish
			// values rather than the from values. For example, from 0.5 and vanish 0 grows an item
			// to 1 on entry and shrinks it to 0 on exit.
			View button = views[i];
			// 图标动画
			PropertyValuesHolder valuesHolderX = PropertyValuesHolder.ofFloat(
					"translationX", button.getTranslationX(), fromPositions[i].x);
			PropertyValuesHolder valuesHolderY = PropertyValuesHolder.ofFloat(
					"translationY", button.getTranslationY(), fromPositions[i].y);
			ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(button, valuesHolderX, valuesHolderY);
			if (animateAlpha) {
				// alpha动画
				PropertyValuesHolder valuesHolderAlpha = PropertyValuesHolder.ofFloat("alpha", button.getAlpha(), vanishAlphas[i]);
				ObjectAnimator animatorAlpha = ObjectAnimator.ofPropertyValuesHolder(button, valuesHolderAlpha);
				animatorAlpha.setDuration(outDurations[i]);
				// outAlphaInterpolators is always filled here, because build defaults it whenever
				// both alpha arrays exist.
				animatorAlpha.setInterpolator(outAlphaInterpolators[i]);
				animators.add(animatorAlpha);
			}
			if (animateSize) {
				// scaleX动画
				PropertyValuesHolder valuesHolderSizeX = PropertyValuesHolder.ofFloat("scaleX", button.getScaleX(), vanishSizes[i]);
				PropertyValuesHolder valuesHolderSizeY = PropertyValuesHolder.ofFloat("scaleY", button.getScaleY(), vanishSizes[i]);
				ObjectAnimator animatorSize = ObjectAnimator.ofPropertyValuesHolder(button, valuesHolderSizeX, valuesHolderSizeY);
				animatorSize.setDuration(outDurations[i]);
				animatorSize.setInterpolator(outSizeInterpolators[i]);
				animators.add(animatorSize);
			}
			
			animator.setDuration(outDurations[i]);
			animator.setInterpolator(outInterpolators[i]);
			// The position animator is added after the optional animators here, whereas animateIn
			// adds it first. Order has no effect on timing because the set plays every animator
			// together.
			animators.add(animator);
			
		}
		
		animatorSet.playTogether(animators);
		animatorSet.start();
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				// 动画开始
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				// 动画完成后监听器
				if (listener != null) {
					listener.onAnimateOutFinished();
				}
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				// 动画被取消
			}
		});
	}
}
