/*
 * Stateless colour maths: tintPixels reads each theme channel once and passes it, with each
 * pixel's luminance, to tint.
 */
package unnamed;

/**
 * Colour helpers for the theme colour. tintPixels recolours pixels in place toward the chosen
 * colour, keeping each pixel's alpha and lightness: the base grey 0xff636363 becomes the colour
 * itself, darker pixels shade toward black and lighter ones toward white.
 */
public class ColorUtils {
	private static final int BASE_GREY = 0x63;

	public static void tintPixels(int[] pixels, int color) {
		int cr = (color >> 16) & 0xff;
		int cg = (color >> 8) & 0xff;
		int cb = color & 0xff;
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			// The weights 77 + 151 + 28 add up to 256, so the shift by 8 gives 0 to 255; white
			// yields 255.
			int lum = (((p >> 16) & 0xff) * 77 + ((p >> 8) & 0xff) * 151 + (p & 0xff) * 28) >> 8;
			pixels[i] = (p & 0xff000000) | (tint(cr, lum) << 16) | (tint(cg, lum) << 8) | tint(cb, lum);
		}
	}

	private static int tint(int channel, int lum) {
		if (lum <= BASE_GREY) {
			return channel * lum / BASE_GREY;
		}
		// Example: channel 200 with luminance 177 gives 200 + 55 * 78 / 156 = 227.
		return channel + (255 - channel) * (lum - BASE_GREY) / (255 - BASE_GREY);
	}
}
