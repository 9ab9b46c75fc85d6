/*
 * Extends WebView to hide the zoom buttons at construction, to fall back to the last URL passed to
 * loadUrl when a page has no title, and to report touch gestures to a PageActionInterface.
 * onTouchEvent calls the listener on every down, up or cancel, so setPageActionListener must be
 * called before the view gets touches. releaseWebView clears page data, detaches the view from its
 * parent and destroys it, after which the instance is no longer usable.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ZoomButtonsController;
import com.pellanex.xbrowser.R;

public class SuperWebView extends WebView {
   public TextView titleView;
   /**
    * Y of the last down or move event, compared with the next move to see whether the finger is
    * going down.
    */
   private int lastScrollY = 0;
   private PageActionInterface pageActionListener;
   /**
    * Set once a pull-down has been reported in the current gesture and cleared on up or cancel.
    */
   private boolean scrollTriggered;
   /**
    * URL from the latest loadUrl call, used as the title fallback.
    */
   private String lastLoadedUrl;
   private boolean initialized = true;

   public SuperWebView(Context context) {
      super(context);
      this.initialize(context);
   }

   public SuperWebView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.initialize(context);
   }

   public SuperWebView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.initialize(context);
   }

   /**
    * Reaches the zoom controller through reflection by method name; if the lookup or any call
    * fails, the exception is ignored and construction goes on with the default controls.
    */
   private void disableZoomControls() {
      try {
         ZoomButtonsController controller = (ZoomButtonsController)WebView.class.getMethod("getZoomButtonsController", new Class[0]).invoke(this, new Object[0]);
         controller.setFocusable(false);
         controller.setVisible(false);
         controller.setZoomInEnabled(false);
         controller.setZoomOutEnabled(false);
         controller.getContainer().setVisibility(8);
         controller.getZoomControls().setVisibility(8);
      } catch (Exception e) {
         ;
      }

   }

   private void initialize(Context context) {
      this.disableZoomControls();
   }

   @Override
   public int getSolidColor() {
      // -1 is opaque white (0xFFFFFFFF), reported as the view's solid background colour.
      return -1;
   }

   @Override
   public String getTitle() {
      String title = super.getTitle();
      // Null while a page has no title yet; the last loaded URL is used instead, which is itself
      // null before any loadUrl call.
      if(title == null) {
         title = this.lastLoadedUrl;
      }

      return title;
   }

   @Override
   public void loadUrl(String url) {
      super.loadUrl(url);
      // Recorded only here, so pages reached through links, redirects or other load methods do not
      // change it.
      this.lastLoadedUrl = url;
   }

   @Override
   protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
      super.onFocusChanged(focused, direction, previouslyFocusedRect);
   }

   @Override
   public void onGlobalFocusChanged(View oldFocus, View newFocus) {
      super.onGlobalFocusChanged(oldFocus, newFocus);
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
   }

   @Override
   protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
      super.onSizeChanged(width, height, oldWidth, oldHeight);
   }

   // Dragging down while the page is at the top notifies the listener once per gesture.
   @Override
   public boolean onTouchEvent(MotionEvent event) {
      int action = event.getAction();
      int y = (int)event.getY();
      switch(action) {
      // Actions 0, 1, 2 and 3 are down, up, move and cancel. For example, down at y 100 and a move
      // to y 120 with the page at the top send onTouchDown and then one onPullDown, and the
      // following up sends no onTouchUp.
      case 0:
         this.lastScrollY = y;
         this.pageActionListener.onTouchDown();
         break;
      case 1:
      case 3:
         if(!this.scrollTriggered) {
            this.pageActionListener.onTouchUp();
         }

         this.scrollTriggered = false;
         break;
      case 2:
         if(!this.scrollTriggered && this.lastScrollY < y && this.getScrollY() == 0) {
            this.pageActionListener.onPullDown();
            this.scrollTriggered = true;
         }

         this.lastScrollY = y;
      }

      // The event always goes on to WebView, so scrolling and taps still work after the listener
      // is told.
      return super.onTouchEvent(event);
   }

   public void releaseWebView() {
      this.clearHistory();
      this.clearCache(false);
      this.clearView();
      if(this.titleView != null) {
         // The title view goes back to the loading text so it does not keep the released page's
         // title.
         this.titleView.setText(R.string.page_loading);
      }

      this.initialized = true;
      // The view is taken out of its parent before destroy is called.
      if(this.getParent() != null) {
         ((ViewGroup)this.getParent()).removeView(this);
      }

      this.destroy();
   }

   public void setPageActionListener(PageActionInterface listener) {
      this.pageActionListener = listener;
   }

   public void updateTitle() {
      if(this.titleView != null) {
         String title = this.getTitle();
         TextView view = this.titleView;
         if(title == null) {
            title = this.lastLoadedUrl;
         }

         view.setText(title);
      }

   }
}
