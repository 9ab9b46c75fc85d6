/*
 * Classifies short link labels as next-page or previous-page markers by plain substring checks,
 * and wraps TextStyle.getCached for page requests. Each label check rejects labels longer than six
 * characters and labels holding either of two excluding characters. It then looks for any of a
 * fixed set of phrases, arrow pairs or one character code.
 */
package unnamed;

/**
 * 页面下上页工具类.
 */
public class PageNavDetector {
	
	public static boolean isNextPageLabel(String label) {
		boolean nextPage = false;

		// label must not be null, since its length is read first. A label of seven or more
		// characters returns false even if it contains >>.
		if (label.length() > 6) {
			return nextPage;
		}

		if ((label.indexOf("上") >= 0) || (label.indexOf("前") >= 0)) {
			return nextPage;
		}

		if (label.indexOf("下页") != -1
				|| label.indexOf("下一页") != -1
				|| label.indexOf("下一回") != -1
				|| label.indexOf("下一章") != -1
				|| label.indexOf("下一节") != -1
				|| label.indexOf("下一张") != -1
				|| label.indexOf("后页") != -1
				|| label.indexOf("后一页") != -1
				|| label.indexOf(">>") != -1
				|| label.indexOf(">  >") != -1
				|| label.indexOf(8250) != -1) {
			nextPage = true;
		}

		return nextPage;
	}
	
	public static TextStyle newPageRequest(int type, int size) {

		TextStyle request = TextStyle.getCached(null, type, size);

		return request;
	}

	public static boolean isPrevPageLabel(String label) {
		
		boolean prevPage = false;

		if (label.length() > 6) {
			return prevPage;
		}

		// These exclusions are checked before the phrase list, so a label holding one of these
		// characters returns false even if it also contains <<.
		if ((label.indexOf("下") >= 0) || (label.indexOf("后") >= 0)) {
			return prevPage;
		}
		
		if (label.indexOf("上页") != -1
				|| label.indexOf("上一页") != -1
				|| label.indexOf("上一回") != -1
				|| label.indexOf("上一章") != -1
				|| label.indexOf("上一节") != -1
				|| label.indexOf("上一张") != -1
				|| label.indexOf("前页") != -1
				|| label.indexOf("前一页") != -1
				|| label.indexOf("<<") != -1
				|| label.indexOf("< <") != -1
				|| label.indexOf(8249) != -1) {
			prevPage = true;
		}

		return prevPage;
	}
}
