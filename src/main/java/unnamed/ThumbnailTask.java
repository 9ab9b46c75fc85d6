/*
 * Contract for a bitmap load with a priority, start and release calls, and a boolean result
 * callback.
 */
package unnamed;

import android.graphics.Bitmap;

public interface ThumbnailTask {
  public boolean onBitmapLoaded(Bitmap bitmap, boolean onlyCheckCache);
  public int getPriority();
  public void onStart();
  public void release();
}
