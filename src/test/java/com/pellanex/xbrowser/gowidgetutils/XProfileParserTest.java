/*
 * Feeds XProfileParser whole profile answers served over HTTP, then checks what its listener hears
 * and what it saves for other readers. check points UserInfo.zyHost at a one-off server path
 * holding the answer, runs the parser on the test thread and returns the listener's calls in the
 * order they came. The saved sections are read back through the parser's nested loaders. The
 * static UpdateSettings fields the parser writes are asserted directly, so each test sets
 * UpdateSettings.profileId itself before parsing.
 */
package com.pellanex.xbrowser.gowidgetutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.alnora.gobrowser.webpage.UserInfo;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;
import unnamed.UpdateSettings;

/** The profile answer's sections as XProfileParser reads and saves them. */
@RunWith(RobolectricTestRunner.class)
public class XProfileParserTest {
	/** What the parser reported. */
	static class Calls implements XProfileParser$IListener {
		/**
		 * One entry per callback, so a test can compare the whole sequence as one string,
		 * including whether an update came before the load.
		 */
		final List<String> calls = new ArrayList<>();

		public void onProfileLoaded(XProfileParser parser) {
			calls.add("loaded");
		}

		public void onUpdateReceived(XProfileParser parser, int type, String title, String msg) {
			calls.add("update " + type + " " + title + " " + msg + " " + parser.update.url);
		}

		public void onError(XProfileParser parser, String msg) {
			calls.add("error");
		}
	}

	static List<String> check(String answer) throws Exception {
		// App.answer must run before the assignment: it calls App.stubs, which points zyHost at
		// the bare host, and only then does the assignment add the /aN path.
		UserInfo.zyHost = App.answer(answer.getBytes(StandardCharsets.UTF_8));
		XProfileParser parser = new XProfileParser("al");
		Calls calls = new Calls();
		parser.setListener(calls);
		// run is called directly, not on a new thread, so every callback has happened by the time
		// it returns.
		parser.run();
		return calls.calls;
	}

	static final String NAV = "<nav><result>1</result><navigation ver=\"5\">"
			+ "<searchengine><link name=\"E1\" href=\"http://e1/?q=\" url=\"http://e1/\"/></searchengine>"
			+ "<tab name=\"T1\"><link name=\"L1\" href=\"http://h/1\" url=\"http://u/1\" mod=\"0\"/>"
			+ "<link name=\"L2\" href=\"http://h/2\" url=\"http://u/2\" mod=\"0\"/>"
			+ "<group name=\"G1\" href=\"http://h/g\" url=\"http://u/g\" mod=\"0\"><link name=\"GL\" href=\"http://h/gl\" url=\"http://u/gl\" mod=\"0\"/></group>"
			+ "<more><extra name=\"X\" href=\"http://h/x\" url=\"http://u/x\" mod=\"0\"/>"
			+ "<group name=\"M1\"><link name=\"ML\" href=\"http://h/ml\" url=\"http://u/ml\" mod=\"0\"/></group></more></tab>"
			+ "<tab name=\"T2\"><link name=\"K1\" href=\"http://h/k\" url=\"http://u/k\" mod=\"0\"/></tab>"
			+ "</navigation></nav>";

	@Test
	public void sectionsAreSavedForTheirReaders() throws Exception {
		UpdateSettings.profileId = -1;
		// The junk before the XML declaration must not stop the parse; the answer still ends in a
		// single "loaded".
		List<String> calls = check("junk before <?xml version=\"1.0\" encoding=\"utf-8\"?><root><result>1</result>"
				+ "<user><result>1</result><msg>77</msg></user>" + NAV
				+ "<waplist><result>1</result><version>4</version><loop><domain>wap.a</domain><path>/p</path></loop>"
				+ "<loop><domain>wap.b</domain><path>/</path></loop></waplist></root>");
		assertEquals("[loaded]", calls.toString());
		assertEquals(77, XProfileParser.getErrorCode()); // the new profile id
		assertEquals("5", UpdateSettings.screenHeight); // the navigation version
		assertEquals("4", UpdateSettings.languageCode); // the WAP list version

		XProfileParser$NavlinkType nav = XProfileParser$NavlinkType.load(App.context());
		assertEquals(2, nav.tabCount);
		XProfileParser$NavlinkType$TabType tab = nav.tabs[0];
		assertEquals("T1", tab.name);
		assertArrayEquals(new String[] {"L1", "L2"}, tab.linkNames); // trimmed to the count, as the guide draws them all
		assertArrayEquals(new String[] {"http://h/1", "http://h/2"}, tab.linkHrefs);
		assertEquals("G1", tab.groups[0].name);
		assertEquals(1, tab.groups[0].linkCount);
		assertEquals("GL", tab.groups[0].linkNames[0]);
		assertEquals("X", tab.more.extraName);
		assertEquals("M1", tab.more.groups[0].name);
		assertEquals("http://h/ml", tab.more.groups[0].linkHrefs[0]);
		assertArrayEquals(new String[] {"K1"}, nav.tabs[1].linkNames);

		// A name of "" still finds the engine E1 that the navigation section listed.
		assertEquals("http://e1/?q=", XProfileParser$SearchEngineType.forName("").hrefs[0]);
		// The WAP list is read back from the file "waplist.profile"; its two loop entries keep
		// their answer order, wap.a first.
		XProfileParser$WapList wap = XProfileParser$WapList.load(App.context(), "waplist.profile");
		assertEquals(2, wap.items.size());
		assertEquals("wap.b", ((XProfileParser$WapList$WapItem) wap.items.get(1)).domain);
		assertEquals("/p", ((XProfileParser$WapList$WapItem) wap.items.get(0)).path);
	}

	@Test
	public void anUpdateIsOfferedOnlyToAKnownProfile() throws Exception {
		String answer = "<?xml version=\"1.0\"?><root><result>1</result><sv><result>2</result><msg>New</msg>"
				+ "<url>http://u/x.apk</url><desc>D</desc></sv>" + NAV + "</root>";
		UpdateSettings.profileId = -1;
		// With profileId -1 the sv section is ignored and only the load is reported.
		assertEquals("[loaded]", check(answer).toString());
		UpdateSettings.profileId = 5;
		// With a known profile id the update is reported, and it comes before the load.
		assertEquals("[update 2 New D http://u/x.apk, loaded]", check(answer).toString());
	}

	@Test
	public void aFailedAnswerIsAnError() throws Exception {
		// An answer that is not XML at all ends in an error alone, with no "loaded".
		assertEquals("[error]", check("<html>down for maintenance</html>").toString());
		// A root result of 0 fails the same way, even though a full navigation section follows.
		assertEquals("[error]", check("<?xml version=\"1.0\"?><root><result>0</result>" + NAV + "</root>").toString());
	}
}
