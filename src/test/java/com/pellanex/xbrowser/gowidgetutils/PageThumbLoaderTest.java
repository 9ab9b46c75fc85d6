/*
 * Hands PageThumbLoader a hand-built binary answer and reports through its listener what came out.
 * Answer writes the service's format. load sets UserInfo.thumbHost from App.answer for those
 * bytes, queues one bookmark slot and waits for a callback. The tests compare the resulting
 * string. The loader is a singleton, so each load replaces its listener before queueing.
 */
package com.pellanex.xbrowser.gowidgetutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.alnora.gobrowser.webpage.UserInfo;
import com.pellanex.xbrowser.R;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import unnamed.BookmarkRecord;

/** The thumbnail service's binary answer as PageThumbLoader reads it. */
@RunWith(RobolectricTestRunner.class)
public class PageThumbLoaderTest {
	/** What the loader reported: "thumb title url WxH", "thumb title url none" or "failed". */
	static class Result implements PageThumbLoader$onDownloadListener {
		/**
		 * volatile so the value written by the loader's callback is seen by the waitFor poll, even
		 * if the two run on different threads.
		 */
		volatile String result;

		public void onDownloadQueued(BookmarkRecord data) {
		}

		public void onDownloadFailed(BookmarkRecord data) {
			result = "failed";
		}

		public void onThumbnailDownloaded(BookmarkRecord data, Bitmap thumb) {
			// The title and url are taken from the record the loader reports; the expected values
			// come from the answer, not from the queued slot.
			result = "thumb " + data.title + " " + data.url + " " + (thumb == null ? "none" : thumb.getWidth() + "x" + thumb.getHeight());
		}
	}

	/** Little-endian ints, length-prefixed UTF-8 strings and bytes, as the service writes them. */
	static class Answer extends ByteArrayOutputStream {
		/**
		 * Writes the low byte first, and write(int) keeps only the low 8 bits: 200 becomes C8 00
		 * 00 00, and 2301 (0x08FD) becomes FD 08 00 00.
		 */
		Answer i(int v) {
			write(v);
			write(v >> 8);
			write(v >> 16);
			write(v >> 24);
			return this;
		}

		Answer s(String v) {
			byte[] b = v.getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the char count, so non-ASCII text keeps its
			// framing.
			i(b.length).write(b, 0, b.length);
			return this;
		}
	}

	static String load(Answer answer) throws Exception {
		UserInfo.thumbHost = App.answer(answer.toByteArray());
		Result result = new Result();
		PageThumbLoader.getInstance().setDownloadListener(result);
		BookmarkRecord slot = new BookmarkRecord();
		slot.thumbnail = "http://site/";
		PageThumbLoader.getInstance().enqueue(App.context(), slot);
		assertTrue(App.waitFor(() -> result.result != null, 5000));
		return result.result;
	}

	@Test
	public void aPictureIsScaledToTheSlotAndOtherAnswersGiveThePlaceholder() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// Status 200, then the picture's byte length and bytes, then the title and final URL; the
		// 40x30 image must come back scaled to the page_thumb dimensions.
		Answer picture = new Answer().i(200).i(png.size());
		picture.write(png.toByteArray(), 0, png.size());
		int w = App.context().getResources().getDimensionPixelSize(R.dimen.page_thumb_width);
		int h = App.context().getResources().getDimensionPixelSize(R.dimen.page_thumb_height);
		assertEquals("thumb Site http://site/home " + w + "x" + h, load(picture.s("Site").s("http://site/home")));

		// Status 200 with zero picture bytes, or status 2301, still reports the title and URL with
		// a bitmap rather than none.
		String placeholder = load(new Answer().i(200).i(0).s("Site").s("http://site/"));
		assertTrue(placeholder, placeholder.startsWith("thumb Site http://site/ ") && !placeholder.endsWith("none"));
		String notYet = load(new Answer().i(2301).i(0).s("Later").s("http://site/"));
		assertTrue(notYet, notYet.startsWith("thumb Later http://site/ ") && !notYet.endsWith("none"));
	}

	@Test
	public void anUnknownStatusOrNoFinalUrlFails() throws Exception {
		// Status 404 alone, a zero-length final URL in place of the string, and a picture length
		// of 5 followed only by the title's bytes must all end in onDownloadFailed.
		assertEquals("failed", load(new Answer().i(404)));
		assertEquals("failed", load(new Answer().i(200).i(0).s("Site").i(0)));
		assertEquals("failed", load(new Answer().i(200).i(5).s("Site"))); // cut short
	}
}
