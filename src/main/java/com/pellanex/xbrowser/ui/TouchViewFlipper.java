/*
 * Adds drag-to-reorder to a TouchCrossFrame. When a press lands on an item the listener allows,
 * the TouchInterceptor list makes a bitmap of that item, which is shown in a separate floating
 * window that follows the finger. While that window exists, the frame intercepts every later touch
 * event, and onTouchEvent moves the image, asks the interceptor for the insert position,
 * highlights it and scrolls the list near its edges. Lifting or cancelling removes the window and
 * reports the drop to the FlipperActionListener. The list height is read only once, in
 * setInterceptor.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

public class TouchViewFlipper extends TouchCrossFrame{

	 
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ImageView dragImage;
    /**
     * Read from the interceptor in setInterceptor and used as the bottom edge when choosing the
     * scroll speed.
     */
    private int listHeight;
    /**
     * Together with dragOffset, places the window: a touch at y 300 with offsets 20 and 50 puts it
     * at y 330.
     */
    private int touchYOffset;
    private int dragOffset;
    private int lowerBound;
    private int upperBound;
    /**
     * Passed to onDrop as the destination.
     */
    private int dragPos;
    private Drawable dragBackground;
    private Bitmap dragBitmap;
    private TouchInterceptor interceptor;
    private FlipperActionListener actionListener;
    private Rect drawingRect = new Rect();
	
	
	
	public TouchViewFlipper(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		loadDragBackground(context);
	}
	
	public TouchViewFlipper(Context context)
	{
		super(context);
		loadDragBackground(context);
	}			
    /**
     * Each part is cleared only if present, so showDragView can call this before every new drag.
     */
    private void clearDragView() {
    	if (dragImage != null) {
        	WindowManager wm = (WindowManager)getContext().getSystemService("window");
        	wm.removeView(dragImage);
            dragImage.setImageDrawable(null);
            dragImage = null;
        }
    	if (dragBitmap != null) {
    		dragBitmap.recycle();
    		dragBitmap = null;
    	}
    }
	
    
    /**
     * Loads the drawable drawn behind the dragged image.
     */
    private void loadDragBackground(Context context) {
    	Resources r = getResources();
    	dragBackground = r.getDrawable(2130837679);
    }
    
    private void showDragView(Bitmap bmap, int y)
    {
    	clearDragView();
    	
    	
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        
        lp.gravity = Gravity.TOP;
        lp.x = 0;
        lp.y = y - touchYOffset + dragOffset;

        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window neither takes focus nor receives touches, so events keep reaching this frame;
        // it also keeps the screen on while shown.
        lp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.windowAnimations = 0;

        ImageView v = new ImageView(getContext());
        v.setBackgroundDrawable(dragBackground);
        v.setImageBitmap(bmap);
        // From here the bitmap is recycled by clearDragView.
        dragBitmap = bmap;

        windowManager = (WindowManager)getContext().getSystemService("window");
        windowManager.addView(v, lp);
        dragImage = v;
        layoutParams = lp;
    }
    
    /**
     * Requires showDragView to have run, since it reuses its window manager and layout params.
     */
    private void updateDragPosition(int x, int y)
    {
    
        layoutParams.y = y - touchYOffset + dragOffset;
        windowManager.updateViewLayout(dragImage, layoutParams);
       
    }
    
    
    /**
     * Reports the drop with source 0 and the last stored dragPos as destination.
     */
    public void finishDrag(int x, int y)
    {
    	clearDragView();
    	interceptor.clearHighlight();
    	

    	
    	if (actionListener != null)
    		actionListener.onDrop(0, dragPos);
    	
    	    
    }
    
    public void updateDrag(int event, int x, int y)
    {
    	
    	int dpos = interceptor.getInsertPosition(y);
    	
    	// Position 0 is reported to onEmptyDrop before the normal handling below.
    	if (dpos == 0)
    	{
    		if(actionListener != null)
    			actionListener.onEmptyDrop(dpos);
    	}
    		
    	
        dragPos = -1;                     
        
        // A negative position means no valid slot, so neither highlighting nor scrolling happens.
        if (dpos < 0)
            return; 

	        
	    if  ((event == MotionEvent.ACTION_DOWN) || (dpos != dragPos))
	    	{ 
	        	dragPos = dpos;
	        	interceptor.setDragPosition(dragPos);
	        	interceptor.updateHighlight();
	    	}
        
        interceptor.updateBounds(y);
        
	    upperBound = interceptor.getUpperBound();
	    lowerBound = interceptor.getLowerBound();	    
	    
        // Scroll the list when the drag gets near its top or bottom edge
        int speed = 0;
        // With lowerBound 600 and listHeight 800, y 650 is below the midpoint 700 and gives speed
        // 4, while y 750 gives 16. With upperBound 200, y 50 is under 100 and gives -16, while y
        // 150 gives -4.
        if (y > lowerBound) {
        	 if (y > (lowerBound + listHeight) / 2) {
        		 speed = 16;
             } else {
        		 speed = 4;
             }
            	
        } else if (y < upperBound) {
        	 if (y < upperBound / 2) {
        		 speed = -16;
        	 } else {
        		 speed = -4;
        	 }
        }
        if (speed != 0) {
            // Uses the row at the list's vertical middle as the anchor, trying a point further
            // down by the divider height plus 64 when the middle hits no row.
            int ref = interceptor.pointToPosition(0, listHeight / 2);
            if (ref == AdapterView.INVALID_POSITION) {
                ref = interceptor.pointToPosition(0, listHeight / 2 + interceptor.getDividerHeight() + 64);
            }
            View v = interceptor.getChildAt(ref - interceptor.getFirstVisiblePosition());
           if (v != null) {
                    int pos = v.getTop();
                    // Moves the anchor row up by speed pixels, so positive speeds show later rows
                    // and negative speeds earlier ones.
                    interceptor.setSelectionFromTop(ref, pos - speed);
            }
        }
    }
    

    
    /**
     * Also forwards an action listener that is already set, so the two setters can be called in
     * either order.
     */
    public void setInterceptor(TouchInterceptor interceptor)
    {
    	this.interceptor = interceptor;
    	if (interceptor != null)
    	{
    		listHeight = interceptor.getHeight();
    		
    		if (actionListener != null)    		
    			interceptor.setActionListener(actionListener);
    		
    	}
    }
    
    public void setActionListener(FlipperActionListener listener)
    {
    	this.actionListener = listener;
    	if (interceptor != null)
    		interceptor.setActionListener(listener);
    }
    

    
	/**
	 * On a press a drag may start, but the result still comes from super; on later events the
	 * frame intercepts whenever a drag image exists, routing them to onTouchEvent.
	 */
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

		boolean handled = false;
        switch (ev.getAction()) {
        	
            case MotionEvent.ACTION_DOWN:
            {
            	if (interceptor != null) {
            		
            		
                    int x = (int) ev.getX();
                    int y = (int) ev.getY();
                    int item = interceptor.pointToPosition(x, y);
                    // A drag starts only if the listener allows it and a drag bitmap could be made
                    if ((actionListener != null) && (actionListener.canStartDrag(item) == true)) {
                        
                        // The raw y is passed along with the local point, and the offsets are read
                        // after the bitmap is made.
                        Bitmap bmap = interceptor.createDragBitmap(x, y, (int) ev.getRawY());
                        touchYOffset = interceptor.getTouchYOffset();
                        dragOffset = interceptor.getDragOffset();
                        if (bmap != null)
                        	showDragView(bmap, y);
                    }
                }
            	handled = super.onInterceptTouchEvent(ev);
                }
                 break;
        
                
           default:            
            	
            	if (dragImage != null)
            		handled = true;   
            	else
            		handled = super.onInterceptTouchEvent(ev);
        } 


        return handled;			
        
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
  
    	boolean handled = false;

        // Without a drag image, touches are handled by the parent frame.
        if (dragImage == null)
        {
        	handled = super.onTouchEvent(ev);
        	return handled;
        }
        
        int action = ev.getAction(); 
        int x = (int) ev.getX();
        int y = (int) ev.getY();

        if (dragImage != null) {
            switch (action) {
           	
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            	updateDragPosition(x, y);
                updateDrag(action, x, y);
        		break;
            	
            // Cancel falls through to up, so both remove the image and report the drop.
            case MotionEvent.ACTION_CANCEL:

        	case MotionEvent.ACTION_UP:
                Rect r = drawingRect;
                dragImage.getDrawingRect(r);
                finishDrag(x, y);
                break;
            }
         } else {
        	handled = super.onTouchEvent(ev);
         }
    	return handled;       
            
     	
    }

    /**
     * canStartDrag is asked on each press over the list, onEmptyDrop is called when the insert
     * position is 0, and onDrop is called when the drag ends.
     */
    public interface FlipperActionListener {

        boolean canStartDrag(int index);
    	
        boolean onEmptyDrop(int index);
        
        int getTargetPosition(int index);
        
        void onDrop(int src, int dest);
        

    }
}
