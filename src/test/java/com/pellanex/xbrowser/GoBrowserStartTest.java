/*
 * Checks the two ways GoBrowser starts. From the launcher it shows the home layout, its input, its
 * shortcuts and a labelled first toolbar button. From a VIEW intent it loads the URL into PagePane
 * and hides the home layout.
 */
package com.pellanex.xbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.alnora.gobrowser.webpage.PagePane;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

@RunWith(RobolectricTestRunner.class)
public class GoBrowserStartTest {
	@Test
	public void launcherShowsTheHomeScreen() throws Exception {
		GoBrowser browser = App.launch().get();
		View home = browser.findViewById(R.id.home_layout);
		assertEquals(View.VISIBLE, home.getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.home_input).getVisibility());
		assertEquals(View.VISIBLE, browser.findViewById(R.id.home_shortcuts).getVisibility());
		// A non-empty label shows the toolbar button was filled in, not just inflated.
		assertTrue(((TextView) home.findViewById(R.id.menubar).findViewById(R.id.toolbar_button_1).findViewById(R.id.toolbar_button_text))
				.getText().length() > 0);
	}

	@Test
	public void viewIntentOpensTheUrl() throws Exception {
		// The host comes from App.stubs(). PagePane.instance is polled both for existence and for
		// the URL, since either may come later than the activity.
		String url = "http://" + App.stubs().host() + "/index.wml";
		GoBrowser browser = App.view(url).get();
		assertTrue(App.waitFor(() -> PagePane.instance != null && url.equals(PagePane.instance.getUrl()), 5000));
		assertTrue(browser.findViewById(R.id.home_layout).getVisibility() != View.VISIBLE);
	}
}
