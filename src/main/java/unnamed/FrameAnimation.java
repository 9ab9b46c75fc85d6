/*
 * Plays bitmap frames, each held for its own duration in milliseconds. Callers call advance on
 * each tick and then draw. advance steps to the next frame once the current frame's time is up and
 * reports the change. Width and height come from the first frame, or are 0 when there are no
 * frames.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;

/* Allows to draw an animation from a series of frames */
public class FrameAnimation {
	private Bitmap[] frames;
	private int[] durations;
	private int frameCount;
	private int frameIndex;
	private long lastFrameTime;
	
	public void draw(Canvas canvas, float x, float y) {
		canvas.drawBitmap(frames[frameIndex], x, y, null);
	}
	
	public boolean advance() {
		boolean changed = false;
		// Increment the frame
		long time = System.currentTimeMillis();
		
		// E.g. durations {100, 50} with frame 0 shown since time 1000: a call at 1100 moves to
		// frame 1 and returns true. The index wraps to 0 after the last frame.
		if (time - lastFrameTime >= durations[frameIndex]) {
		    lastFrameTime = time;
		    frameIndex = (frameIndex + 1) % frameCount;
		    changed = true;
		}
		
		return changed;
	}
	
	public int getWidth() {
		int width = 0;
		
		if (frames != null && frames.length != 0) {
			width = frames[0].getWidth();
		}
		
		return width;
	}
	
	public int getHeight() {
		int height = 0;
		
		if (frames != null && frames.length != 0) {
			height = frames[0].getHeight();
		}
		
		return height;
	}
	
	public void recycle() {
		int count = frames.length;
		
		for (int n = 0; n < count; n++) {
			if (frames[n].isRecycled() == false) {
				frames[n].recycle();
			}
		}
		
		durations = null;
	}
}
