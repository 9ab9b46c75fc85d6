/*
 * Decodes an image stream once into a single ARGB int array, and keeps the size for getWidth and
 * getHeight.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Stand-in for the image decoder of its own that ImageStreamDecoder falls back to when the
 * platform decoder fails on a frame: it decodes the stream with BitmapFactory.decodeStream into
 * ARGB pixels (a decoder of its own is not rebuilt here).
 */
class ViewHost {
	private final InputStream in;
	/**
	 * Stays 0 until a load succeeds.
	 */
	private int width;
	private int height;

	public ViewHost(InputStream in) {
		this.in = in;
	}

	/**
	 * Puts the whole image, width * height ARGB values, into pixels[0]; the other arguments are
	 * not used. Returns false when the stream cannot be decoded.
	 */
	public boolean load(int[][] pixels, int x, int y, int w, int h, int a, int b) {
		Bitmap bmp = null;
		try {
			// Decoding errors are printed and end in a false return, because bmp stays null.
			bmp = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (bmp == null) {
			return false;
		}
		width = bmp.getWidth();
		height = bmp.getHeight();
		// A row-major array with a stride of width, so pixel (px, py) is at py * width + px.
		pixels[0] = new int[width * height];
		bmp.getPixels(pixels[0], 0, width, 0, 0, width, height);
		// The pixels are already copied, so the bitmap's memory is released right away.
		bmp.recycle();
		return true;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public static void clearArray(int[] array) {
		// Zeroes every entry of the array.
		java.util.Arrays.fill(array, 0);
	}
}
