/*
 * Pairs a WidgetRssLayout with an in animation and an out animation. The layout reference is
 * final, while both animation fields are package-visible and can be reassigned.
 */
package unnamed;

import android.view.animation.Animation;

import com.pellanex.xbrowser.gowidget.WidgetRssLayout;

/**
 * RSS 布局的动画对象包装类.
 */
public class RssLayoutAnimations {

	final WidgetRssLayout rssLayout;
	Animation inAnimation;
	Animation outAnimation;
	
	
	public RssLayoutAnimations(WidgetRssLayout rssLayout, Animation inAnimation, Animation outAnimation) {
		super();
		this.rssLayout = rssLayout;
		this.inAnimation = inAnimation;
		this.outAnimation = outAnimation;
	}

}
