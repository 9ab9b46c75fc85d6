/*
 * Hosts shortcut thumbnails and hands the browser action handler to the secondary thumb. The
 * handler may arrive before or after onLayout finds the thumb, so setActionHandler and onLayout
 * each pass it on when the other is already present. show clears active, and hide sets it and
 * refreshes the thumb.
 */
package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.R;

public class WidgetShortcutLayout extends RelativeLayout implements GoWidgetInterface {
	private WidgetShortcutThumb primaryThumb;
	private WidgetShortcutThumb secondaryThumb;
	private boolean needsLayoutBind = true;
	
	private boolean active = true;
	
	private BrowserActionInterface browserActions;

	private void setup(Context context) {

	}
	
	public WidgetShortcutLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(context);
	}
	
	public WidgetShortcutLayout(Context context) {
		super(context);
		setup(context);
	}
	
	
	@Override
	public void show() {
		this.active = false;
	}
	

	@Override
	public void setActionHandler(BrowserActionInterface browserActions) {
		this.browserActions = browserActions;
		if (secondaryThumb != null) {
			secondaryThumb.setActionListener(browserActions);
		}
	}

	@Override
	public boolean handleKey(int keyCode, KeyEvent event) {
		return false;
	}
	
	@Override
	public void hide() {
		this.active = true;
		if (secondaryThumb != null) { 
			secondaryThumb.refresh();
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// needsLayoutBind is never cleared, so this lookup and the handler binding repeat on every
		// layout.
		if (needsLayoutBind) {
			View secondaryView = findViewById(R.id.thumb_secondary);
			secondaryThumb = (WidgetShortcutThumb) secondaryView;
			if (browserActions != null) {
				secondaryThumb.setActionListener(browserActions);
			}
		}
	}
	
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// On the first measure only, looks up the thumb_secondary view and attaches its point
		// indicator.
		if (primaryThumb == null) {
			View primaryView = findViewById(R.id.thumb_secondary);
			primaryThumb = (WidgetShortcutThumb) primaryView;
			primaryThumb.setPointIndicator((WidgetShortcutPoint) findViewById(R.id.thumb_secondary_indicator));
		}
		
	}

}
