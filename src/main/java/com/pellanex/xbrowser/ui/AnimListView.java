/*
 * Extends ListView with four slide animations that every constructor loads from resources and
 * shortens to 100 ms. Only the two left-hand animations report to a shared AnimListListener, which
 * is given this view.
 */
package com.pellanex.xbrowser.ui;

import com.pellanex.xbrowser.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import unnamed.AnimListListener;

public class AnimListView extends ListView {

	private Animation slideInLeft;
	private Animation slideOutLeft;
	private Animation slideInRight;
	private Animation slideOutRight;
	
	/**
	 * Starts as IDLE, the value 1.
	 */
	private int state = IDLE;
	private static final int IDLE = 1;

	/**
	 * Field initializers run before the constructor bodies, so this listener already exists when
	 * initAnimations attaches it.
	 */
	private Animation.AnimationListener animationListener = new AnimListListener(this);

	public AnimListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAnimations(context);
	}

	public AnimListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimations(context);
	}

	public AnimListView(Context context) {
		super(context);
		initAnimations(context);
	}

	private void resetState() {
	}

	private void initAnimations(Context context) {

		slideInLeft = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(context,
				R.anim.slide_in_right);
		slideOutLeft = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_left);
		slideOutRight = AnimationUtils.loadAnimation(context,
				R.anim.slide_out_right);

		// The right-hand slides get no listener, so their start and end are never reported.
		slideInLeft.setAnimationListener(animationListener);
		slideOutLeft.setAnimationListener(animationListener);

		// Setting durations after loading overrides whatever the animation resources specify.
		slideInLeft.setDuration(100);
		slideOutLeft.setDuration(100);
		slideInRight.setDuration(100);
		slideOutRight.setDuration(100);

	}

	public static void resetView(AnimListView animListView) {
		animListView.resetState();
	}
	
	/**
	 * The protected constructor lets only subclasses and this package create holders.
	 */
	public static class BaseViewHolder {
		
		protected BaseViewHolder() {
		}
		
	}
	
}
