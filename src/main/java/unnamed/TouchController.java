/*
 * Attaches one shared touch listener to both the previous and next buttons and creates a repeat
 * handler; both helpers are given this controller. Both buttons are made focusable in touch mode.
 * The enabled, pressed and listener fields are package-visible, and setListener sets the listener.
 */
package unnamed;

import android.os.Handler;
import android.view.View;

public class TouchController {

	ViewListener listener;
	boolean enabled = true;
	boolean pressed = false;
	private View.OnTouchListener touchListener;
	Handler handler;
 
	public TouchController(View prevButton, View nextButton) {
		touchListener = new ButtonTouchListener(this);
		handler = new ButtonRepeatHandler(this);
		prevButton.setOnTouchListener(touchListener);
		nextButton.setOnTouchListener(touchListener);
		prevButton.setFocusableInTouchMode(true);
		nextButton.setFocusableInTouchMode(true);
	}

	public void setListener(ViewListener listener) {
		this.listener = listener;
	}
}
