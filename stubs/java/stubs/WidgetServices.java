/*
 * Stand-ins for the home widgets' servers (not real services):
 * - the news feed, /newsforheart/forgo.aspx: RSS as unnamed.RssFeedParser reads it, built from
 *   stubs/data/news.txt (pubDate from the file's time);
 * - the thumbnail service, /dp/dp.php?u=&s=: the page's title and final URL (fetched from this
 *   machine only) and a plain one-colour placeholder PNG, in the binary answer
 *   com.pellanex.xbrowser.gowidgetutils.PageThumbLoader reads; no page is rendered;
 * - the weather source, /weather.xml?region=: the region's block of stubs/data/weather.xml, each
 *   day dated from today, as unnamed.CityWeatherParser reads it;
 * - the home input bar's search, /link2.aspx?id=&skey=: a WML page of the sample sites' pages
 *   (stubs/sites) whose text holds any of the words, for the engine id (1933, 475 or 908).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class WidgetServices {
	/** The last request's parameters of the thumbnail and weather services. */
	public volatile Map<String, String> lastThumbnail, lastWeather;

	public WidgetServices(StubServer s) {
		s.server.createContext("/newsforheart/forgo.aspx", this::feed);
		s.server.createContext("/dp/dp.php", this::thumbnail);
		s.server.createContext("/weather.xml", this::weather);
		s.server.createContext("/link2.aspx", this::search);
	}

	private void feed(HttpExchange ex) throws IOException {
		File file = new File(StubServer.ROOT, "data/news.txt");
		List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		SimpleDateFormat rfc = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		rfc.setTimeZone(TimeZone.getTimeZone("GMT"));
		String host = ex.getRequestHeaders().getFirst("Host");
		StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><title>News</title>\n");
		int n = 0;
		for (String line : lines) {
			String[] f = line.split("\\|", 4);
			if (line.startsWith("#") || f.length < 4) continue;
			rss.append("<item><title>").append(StubServer.escape(f[1])).append("</title><link>").append(StubServer.escape(f[2].replace("{host}", host)))
					.append("</link><pubDate>").append(rfc.format(new Date(file.lastModified() - 600000L * n++)))
					.append("</pubDate><category>").append(f[0]).append("</category><description>").append(StubServer.escape(f[3]))
					.append("</description></item>\n");
		}
		ex.getResponseHeaders().set("Last-Modified", rfc.format(new Date(file.lastModified())));
		StubServer.send(ex, 200, "text/xml; charset=utf-8", rss.append("</channel></rss>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** u is the page URL (the app encodes it once for the query). */
	private void thumbnail(HttpExchange ex) throws IOException {
		Map<String, String> p = lastThumbnail = StubServer.params(ex.getRequestURI().getRawQuery());
		String url = p.getOrDefault("u", "");
		Transcoder.Out out = new Transcoder.Out();
		try {
			Transcoder.Fetched f = Transcoder.fetch(url, "get", null);
			String title = url;
			if (Transcoder.isPage(f.type)) {
				Document doc = Transcoder.parse(f);
				Element card = doc.selectFirst("card[title]");
				String t = card != null ? card.attr("title") : doc.getElementsByTag("title").text();
				if (!t.isEmpty()) title = t;
			}
			int scale = "2".equals(p.get("s")) ? 2 : 1;
			BufferedImage image = new BufferedImage(80 * scale, 60 * scale, BufferedImage.TYPE_INT_RGB);
			for (int y = 0; y < image.getHeight(); y++) {
				for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, 0xC8D2DC);
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			out.int32(200);
			out.int32(png.size());
			out.write(png.toByteArray(), 0, png.size());
			out.string(title);
			out.string(f.url);
		} catch (Exception e) {
			out.reset();
			out.int32(2301); // no thumbnail: the app keeps its loading image
			out.int32(0);
			out.string(url);
			out.string(url);
		}
		StubServer.send(ex, 200, "application/octet-stream", out.toByteArray());
	}

	private void weather(HttpExchange ex) throws IOException {
		Map<String, String> p = lastWeather = StubServer.params(ex.getRequestURI().getRawQuery());
		Document data = StubServer.data(ex, "weather.xml");
		Element region = null;
		for (Element r : data.getElementsByTag("region")) {
			if (r.attr("code").equals(p.get("region"))) region = r;
		}
		if (region == null) {
			StubServer.send(ex, 404, "text/plain", ("no weather for region " + p.get("region")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		Calendar day = Calendar.getInstance();
		SimpleDateFormat date = new SimpleDateFormat("M月d日", Locale.CHINA), week = new SimpleDateFormat("EEEE", Locale.CHINA);
		for (Element d : region.getElementsByTag("day")) {
			d.prependElement("xingqi").text(week.format(day.getTime()));
			d.prependElement("riqi").text(date.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<weather>" + region.html() + "</weather>\n";
		StubServer.send(ex, 200, "text/xml; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
	}

	private void search(HttpExchange ex) throws IOException {
		Map<String, String> p = StubServer.params(ex.getRequestURI().getRawQuery());
		String id = p.getOrDefault("id", ""), words = p.getOrDefault("skey", "").trim();
		if (!Arrays.asList("1933", "475", "908").contains(id)) {
			StubServer.send(ex, 404, "text/plain", ("no search engine " + id).getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder page = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wml><card id=\"results\" title=\"")
				.append(StubServer.escape("Results for " + words).replace("$", "$$")).append("\"><p>Engine ").append(id).append("</p>");
		File[] files = new File(StubServer.ROOT, "sites").listFiles((dir, name) -> name.matches(".*\\.(wml|xhtml|html)"));
		Arrays.sort(files);
		for (File file : files) {
			Document doc = Jsoup.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), "", Parser.xmlParser());
			Element card = doc.selectFirst("card[title]");
			String title = card != null ? card.attr("title") : doc.getElementsByTag("title").text(), text = (title + " " + doc.text()).toLowerCase(Locale.ROOT);
			if (Arrays.stream(words.toLowerCase(Locale.ROOT).split("\\s+")).anyMatch(text::contains)) {
				page.append("<p><a href=\"/").append(file.getName()).append("\">").append(StubServer.escape(title).replace("$", "$$")).append("</a></p>");
			}
		}
		StubServer.send(ex, 200, StubServer.contentType(".wml"), page.append("</card></wml>").toString().getBytes(StandardCharsets.UTF_8));
	}
}
