/*
 * Parses an RSS document with a pull parser and sorts its items into category feeds. The document
 * is fetched through the manager as gb2312 or UTF-8, or read back from the cached "news.xml". Each
 * finished item is filed under a feed chosen by the number in its category text. At the end of the
 * document the four category feeds are written back to "news.xml", and a fifth feed is built from
 * their leading items. Call setClearFirst before fetchFeeds: it decides whether items are appended
 * or inserted at the front of each feed.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Xml;

import com.pellanex.xbrowser.gowidgetutils.RSSFeed;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager;
import com.pellanex.xbrowser.gowidgetutils.RSSFeedManager$RSSItem;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class RssFeedParser extends DefaultHandler {
	final RSSFeedManager manager;
	RSSFeed[] feeds;
	RSSFeedManager$RSSItem currentItem;
	/**
	 * Per-feed count of items already inserted at the front during the current clearFirst pass, so
	 * later items go after them and keep document order.
	 */
	int[] counts = { 0, 0, 0, 0, 0 };

	String pendingText = "";

	RSSFeed allFeeds;
	final int firstCategory;
	final int secondCategory;
	final int thirdCategory;
	final int fourthCategory;
	final int fifthCategory;
	int counter;
	/**
	 * When true, new items go to the front of each feed instead of the end.
	 */
	boolean clearFirst;
	Context context;

	public RssFeedParser(RSSFeedManager manager,
			Context context, SharedPreferences preferences) {
		this.manager = manager;
		firstCategory = 1;
		secondCategory = 2;
		thirdCategory = 3;
		fourthCategory = 4;
		fifthCategory = 5;
		counter = 0;
		clearFirst = false;
		this.context = context;
		// Slots 0 to 3 hold the category feeds and slot 4 holds the summary feed, so
		// RSSFeedManager.names needs at least five entries.
		feeds = new RSSFeed[5];
		this.allFeeds = new RSSFeed();
		for (int i = 0; i < 5; i++) {
			this.feeds[i] = new RSSFeed();
			this.feeds[i].setCategory(RSSFeedManager.names[i]);
		}

	}

	/**
	 * Only feeds 0 to 3 are written. The author field is stored under "category" so that a cached
	 * reload files each item again.
	 */
	private String serializeFeeds() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "channel");
			for (int j = 0; j < 4; j++) {
				for (int k = 0; k < feeds[j].getItemCount(); k++) {
					serializer.startTag("", "item");

					serializer.startTag("", "title"); // title
					serializer.text(""
							+ feeds[j].getItem(k).title);
					serializer.endTag("", "title");

					serializer.startTag("", "link");
					serializer.text("" + feeds[j].getItem(k).link);
					serializer.endTag("", "link");

					serializer.startTag("", "pubDate"); // pubDate string
					serializer.text(""
							+ feeds[j].getItem(k).pubDate);
					serializer.endTag("", "pubDate");
					
					serializer.startTag("", "category");
					serializer.text(""
							+ feeds[j].getItem(k).author);

					serializer.endTag("", "category");
					
					serializer.startTag("", "description");
					serializer
							.text("" + feeds[j].getItem(k).description);
					serializer.endTag("", "description");

					serializer.endTag("", "item");
				}
			}
			serializer.endTag("", "channel");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public String formatTime(String dateText) {
		// The text before the first "G" (the "GMT" suffix) is parsed, and only the hour and minute
		// survive, e.g. " 04:00". If there is no "G", the whole text is parsed.
		Date date = new Date(dateText.indexOf("G") < 0 ? dateText : dateText.substring(0,
				dateText.indexOf("G")));
	return	new SimpleDateFormat(" HH:mm").format(date);

	}

	public void setClearFirst(boolean clearFirst) {
		this.clearFirst = clearFirst;
	}

	/**
	 * MODE_PRIVATE replaces any existing file. An I/O failure is swallowed and reported only as
	 * false.
	 */
	public boolean saveToFile(String fileName, String content) {
		boolean success = false;
		try {
			OutputStream output = this.context.openFileOutput(fileName,
					Context.MODE_PRIVATE);
			OutputStreamWriter writer = new OutputStreamWriter(output);
			writer.write(content);
			writer.flush();
			writer.close();
			output.close();
			success = true;
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return success;
	}

	/**
	 * A flag of 0 or 1 fetches the manager's URL with that charset, and 2 reads the cached file.
	 * Malformed url text throws MalformedURLException, which is an IOException.
	 */
	public RSSFeed[] fetchFeeds(String url, int flag)
			throws IOException, XmlPullParserException {
		XmlPullParser parser = XmlPullParserFactory.newInstance()
				.newPullParser();
		// only validates the address; the stream comes from the manager
		new URL(url);
		if (flag == 0) {
			parser.setInput(manager.parser.fetch(
					RSSFeedManager.getUrl(this.manager), "GET", null, null,
					null, null, null), "gb2312");
		} else if (flag == 1) {
			parser.setInput(manager.parser.fetch(
					RSSFeedManager.getUrl(this.manager), "GET", null, null,
					null, null, null), "utf-8");
		} else if (flag == 2) {
			parser.setInput(this.context.openFileInput("news.xml"), "utf-8");
		}
		// Event 1 is END_DOCUMENT, so the loop stops after handling it.
		for (int i = parser.getEventType(); i != -1; i = (i == XmlPullParser.END_DOCUMENT) ? -1 : parser
				.next()) {
			String name = parser.getName();
			switch (i) {
			// Each parse starts from empty feeds, the summary feed included.
			case XmlPullParser.START_DOCUMENT:
				for (int j = 0; j < 5; j++) {
					this.feeds[j].clear();
				}
				break;
			case XmlPullParser.END_DOCUMENT: {
				// Resetting here lets the next clearFirst pass insert at the front again.
				if (this.clearFirst) {
					for (int m = 0; m < 5; m++)
						this.counts[m] = 0;
				}
				saveToFile("news.xml", serializeFeeds());
				break;
			}
			case XmlPullParser.START_TAG: {
				if ("item".equals(name)) {
					currentItem = new RSSFeedManager$RSSItem(manager);
				}
				// nextText consumes the element's text and its end tag, so that END_TAG never
				// reaches the switch.
				if (("title".equals(name)) && (currentItem != null)) {
					currentItem.title = parser
							.nextText();
				}
				if (("link".equals(name)) && (currentItem != null)) {
					currentItem.link = parser
							.nextText();
				}
				if (("pubDate".equals(name))
						&& (currentItem != null)) {
					// Cached dates are already in " HH:mm" form and would not parse again.
					if (flag == 2) {
						currentItem.pubDate = parser
								.nextText();
					} else
						currentItem.pubDate = formatTime(parser
								.nextText());
				}
				if (("description".equals(name))
						&& (currentItem != null)) {
					currentItem.description = parser
							.nextText();
				}
				if (("category".equals(name))
						&& (currentItem != null)) {
					currentItem.author = parser
							.nextText();
				}
				break;
			}

			case XmlPullParser.END_TAG:
				if ("item".equals(name)) {
					allFeeds.addItem(currentItem);
					if (currentItem.author != null) {
						// A category that isn't a number throws NumberFormatException out of
						// fetchFeeds.
						int category = Integer
								.parseInt(currentItem.author);
						if (!clearFirst) {
							allFeeds.addItem(currentItem);
							// The category number picks the feed: "2" goes to feed 0, "1" to feed
							// 1, "3" to feed 2 and "5" to feed 3. Any other number, such as "4",
							// goes into no category feed.
							switch (category) {
							case 1:
								currentItem.position = 1;
								feeds[1].addItem(currentItem);
								break;
							case 2:
								currentItem.position = 0;
								feeds[0].addItem(currentItem);
								break;
							case 3:
								currentItem.position = 2;
								feeds[2].addItem(currentItem);
								break;
							case 5:
								currentItem.position = 3;
								feeds[3].addItem(currentItem);
								break;
							}
						} else {
							allFeeds.insertItem(0, currentItem);
							// Three category-1 items in one pass land at indexes 0, 1 and 2 of
							// feed 1, ahead of its older items.
							switch (category) {
							case 1:
								currentItem.position = 1;
								feeds[1].insertItem(counts[1],
										currentItem);
								counts[1]++;
								break;
							case 2:
								currentItem.position = 0;
								feeds[0].insertItem(counts[0],
										currentItem);
								counts[0]++;
								break;
							case 3:
								currentItem.position = 2;
								feeds[2].insertItem(counts[2],
										currentItem);
								counts[2]++;
								break;
							case 5:
								currentItem.position = 3;
								feeds[3].insertItem(counts[3],
										currentItem);
								counts[3]++;
								break;
							}
						}
					}
				}

				break;
			}
		}
		// The summary feed takes the first item of each non-empty category feed.
		int i = 0;
		while (i < 4) {
			if (feeds[i].getItemCount() > 0) {
				feeds[4].addItem(feeds[i].getItem(0));
			}
			i++;
		}
		// When the summary already has more than one item, it also takes the second item of feed
		// 3.
		if (feeds[4].getItemCount() > 1 && feeds[3].getItemCount() > 1) {
			feeds[4].addItem(feeds[3].getItem(1));
		}
		return feeds;
	}
}
