/*
 * Runs BookmarkSync against a local HTTP server that stores each request body and answers with a
 * reply the test sets, then checks the callback's codes and the bookmark tree. Each test starts
 * from go.db read again by App.restart. sync blocks until code 1000 arrives, so the tree can be
 * checked right after it returns. The reply's res value picks the branch under test: 1 applies
 * listed changes, 2 replaces the tree, and 101 comes back as a code with nothing applied.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alnora.gobrowser.webpage.UserInfo;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testutil.App;

/** The branches of BookmarkSync's merge: its upload diff and each kind of reply it reads. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkSyncTest {
	private final List<Integer> results = new ArrayList<>();
	/**
	 * Volatile, because the server thread writes sent and reads reply while the test thread does
	 * the opposite.
	 */
	private volatile String reply, sent;

	@Before
	public void start() throws Exception {
		App.wifi();
		App.restart();
		// Port 0 takes a free port, so each test gets a new server, whose address goes into
		// syncHost.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			sent = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		UserInfo.syncHost = "127.0.0.1:" + server.getAddress().getPort();
	}

	/** One upload with the given reply; returns the codes the callback got, in order. */
	private List<Integer> sync(String xml) {
		reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>" + xml + "</xml>";
		results.clear();
		// The callback runs off the test thread, so the list is locked both here and when it is
		// copied.
		BookmarkSync sync = new BookmarkSync(App.context(), (code, text) -> {
			synchronized (results) {
				results.add(code);
			}
		});
		sync.setUserName("ann");
		sync.setPassword("pw");
		sync.startUpload();
		// Waits up to 8 seconds for code 1000; codes reported later may be missing from the
		// returned copy.
		assertTrue(App.waitFor(() -> results.contains(1000), 8000));
		synchronized (results) {
			return new ArrayList<>(results);
		}
	}

	private static String mk(String url, String title, int op) {
		// The URL is URL-encoded, the same form the upload sends, as the first test's checks show.
		return "<mk><url>" + java.net.URLEncoder.encode(url) + "</url><title>" + title + "</title><op>" + op + "</op></mk>";
	}

	@Test
	public void uploadSendsOnlyTheChangesSinceTheLastSync() {
		BrowserDatabase.rootFolder.addBookmark("http://a.example/", "A", true);
		BrowserDatabase.rootFolder.addBookmark("http://b.example/", "B", true);
		// The first upload carries every bookmark as an add, op 1.
		sync("<v>1</v><res>0</res>");
		assertTrue(sent.contains(java.net.URLEncoder.encode("http://a.example/")) && sent.contains("<op>1</op>"));

		// Between the two syncs one bookmark goes and the last item is retitled, so the second
		// upload must hold exactly these two changes.
		BrowserDatabase.rootFolder.removeBookmark("http://a.example/", false, true);
		BrowserDatabase.rootFolder.getItem(BrowserDatabase.rootFolder.getItemCount() - 1).title = "B2";
		sync("<v>2</v><res>0</res>");
		// The v sent is 1, the version the previous reply gave, not the 2 of this reply.
		assertTrue(sent.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml><v>1</v>"));
		// A removal goes as op 2 with the old title and a retitle as op 3 with the new one, each
		// field on its own line.
		assertTrue(sent.contains("<url>" + java.net.URLEncoder.encode("http://a.example/") + "</url>\n<title>A</title>\n<op>2</op>"));
		assertTrue(sent.contains("<title>B2</title>\n<op>3</op>"));
		// Splitting on "<mk>" gives one more piece than there are entries, so 2 means B was not
		// sent again as an add.
		assertEquals(2, sent.split("<mk>").length - 1);
	}

	@Test
	public void incrementalReplyAddsDeletesAndRetitles() {
		BrowserDatabase.rootFolder.addBookmark("http://keep.example/", "Keep", true);
		BrowserDatabase.rootFolder.addBookmark("http://gone.example/", "Gone", true);
		BrowserDatabase.rootFolder.insertItem(BrowserDatabase.createFolder("Old"), true);
		// res 1 applies each entry by its op: folder New is added with its bookmark, folder Old is
		// deleted, keep.example is retitled and gone.example is deleted; code 1001 is reported
		// with it.
		List<Integer> codes = sync("<v>7</v><res>1</res><dir nm=\"New\" op=\"1\">" + mk("http://n.example/", "N", 1) + "</dir>"
				+ "<dir nm=\"Old\" op=\"2\"></dir>" + mk("http://keep.example/", "Kept", 3) + mk("http://gone.example/", "Gone", 2));
		assertTrue(codes.contains(1001));
		assertTrue(BrowserDatabase.rootFolder.containsFolder("New"));
		assertFalse(BrowserDatabase.rootFolder.containsFolder("Old"));
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://n.example/", true));
		assertFalse(BrowserDatabase.rootFolder.containsUrl("http://gone.example/", true));
		boolean retitled = false;
		// Starts at 1, skipping item 0, which the full-reply test shows is the home folder kept
		// across syncs.
		for (int i = 1; i < BrowserDatabase.rootFolder.getItemCount(); i++) {
			retitled |= "Kept".equals(BrowserDatabase.rootFolder.getItem(i).title);
		}
		assertTrue(retitled);
	}

	@Test
	public void fullReplyReplacesTheTreeButTheHomeFolder() {
		// Held as an object so the check below proves item 0 is still the very same object after a
		// full reply, not a copy.
		Object home = BrowserDatabase.rootFolder.getItem(0);
		BrowserDatabase.rootFolder.addBookmark("http://local.example/", "Local", true);
		sync("<v>3</v><res>2</res>" + mk("http://server.example/", "Server", 1) + "<dir nm=\"F\" op=\"1\">" + mk("http://f.example/", "FF", 1) + "</dir>");
		assertTrue(home == BrowserDatabase.rootFolder.getItem(0));
		// A full reply drops local bookmarks the server does not list.
		assertFalse(BrowserDatabase.rootFolder.containsUrl("http://local.example/", true));
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://server.example/", false));
		assertTrue(BrowserDatabase.rootFolder.containsFolder("F"));
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://f.example/", true));
	}

	@Test
	public void refusalsAndBrokenRepliesChangeNothing() {
		BrowserDatabase.rootFolder.addBookmark("http://local.example/", "Local", true);
		int count = BrowserDatabase.rootFolder.getItemCount();
		// res 101 is passed to the callback as the code itself, and the tree stays untouched.
		List<Integer> codes = sync("<v>3</v><res>101</res>");
		assertTrue(codes.contains(101));
		assertFalse(codes.contains(1001));
		// A version of -1 makes even a full reply fail with code 100.
		codes = sync("<v>-1</v><res>2</res>");
		assertTrue(codes.contains(100));
		assertFalse(codes.contains(1001));
		// Neither reply changed the item count or removed the local bookmark.
		assertEquals(count, BrowserDatabase.rootFolder.getItemCount());
		assertTrue(BrowserDatabase.rootFolder.containsUrl("http://local.example/", false));
	}
}
