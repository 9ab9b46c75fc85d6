/*
 * Turns a binary, tag-coded WML-style page stream into text, links, images and form controls on a
 * PageController. parseDocument reads a leading byte, a header with page-wide settings, then one
 * card after another until a card says it is the last. Each card is a tree of nodes: elements push
 * a ParseContext onto the stack, are set up in handleStartTag, have their children read
 * recursively, and are then popped so the parent's style, colors and link target come back. Leaf
 * tags go to handleTag, which emits content and sets the alignFlags, verticalSpace and layoutDirty
 * values the next item reads. When paging is on, only the card at pageNumber is rendered and
 * pagination controls are added, and image blocks between cards are handed to the PageLoader3
 * session.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alnora.gobrowser.webpage.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

public class WmlPageParser extends PageNavDetector {
	private static int sessionCount = 0;
	/**
	 * Static, so every parser instance shares it; each constructor overwrites it from shouldCache,
	 * and the byte counters below add to bytesRead only while it is false.
	 */
	private static boolean sizeTracking = false;
	/**
	 * Running byte total kept by the static read helpers and by the read methods that take single
	 * bytes; resetByteCount sets it back to zero.
	 */
	private static int bytesRead = 0;
	
	private PageController2 host;
	private PageController canvas;
	private ObjectStack pageList;
	private PageLoader3 session;
	private DataInputStream input;
	private ActionCallback listener = null;
	private String nextUrl;
	private String requestUrl;
	private String referrer;
	/**
	 * Values read from the current tag's attributes by readLayoutAttrs, where -1 means the
	 * attribute was absent; applyModes uses lineMode and alignMode to set or clear style bits.
	 */
	private int lineMode = -1;
	private boolean inLine = false;
	private boolean afterInput;
	private int scalePercent = -1;
	private int heightHint = -1;
	private int widthHint = -1;
	/**
	 * Set after tags 5, 23 and 47 and when certain blocks close; while set, the next leaf in
	 * handleTag is forced to alignFlags 16.
	 */
	private boolean layoutDirty = false;
	private boolean pendingFlush = false;
	private boolean lineStarted;
	/**
	 * A root ParseContext pushed by parseDocument stays at the bottom, so the peek after every pop
	 * in readElement and readCard always finds a parent whose state can be restored.
	 */
	Stack stack;
	/**
	 * Passed to every canvas add call as 16 or 32; with 16 the accumulated verticalSpace goes
	 * along as the gap, with 32 a fixed 4 is passed.
	 */
	private int alignFlags;
	private int defaultGap = 8;
	private int verticalSpace;
	private String selectName;
	private String selectValue;
	private int inputType;
	private String fieldName;
	private String fieldValue;
	private String srcPath;
	private int tagIndex = -1;
	private String tagInfo = null;
	private int fieldWidth;
	private int fieldHeight;
	private int tabIndex;
	private int maxSize;
	private int cols;
	private boolean useAlt = false;
	private String hintText;
	private String selectHint = null;
	private int selectTagIndex = -1;
	private boolean checkedFlag;
	private boolean multipleFlag;
	private boolean enabled;
	/**
	 * Parallel arrays sized when a select element opens (tag 10) and filled, one slot per option
	 * tag in arrival order; all are nulled again once the select control is emitted.
	 */
	private String[] optionTexts;
	private String[] optionValues;
	private String[] optionGroups;
	private boolean[] optionChecked;
	private int optionIndex;
	private int selectedIndex;
	private int fontSizeTag = -1;
	private TextStyle style;
	private int foreColor;
	private int bgColor;
	private String inputName;
	private int groupId;
	private String currentKey;
	private String cacheKey = null;
	private int loadedCount = 0;
	private boolean closed;
	private boolean stopped;
	private String basePath;
	private int explicitColor;
	private int tagBgColor;
	private int layoutMode;
	private int rowFlag;
	private int alignMode = -1;
	private int pageNumber;
	private boolean supportsPaging;
	/**
	 * When paging is on, pageHistory gets one entry per card read, and savedCanvas and
	 * savedSession hold the real targets while canvas and session are nulled for cards that are
	 * not rendered.
	 */
	private ObjectStack pageHistory;
	private PageController savedCanvas;
	private PageLoader3 savedSession;
	private SelectControl topPager;
	private SelectControl bottomPager;
	/**
	 * The last action registered by an anchor or go element; tag 110 children outside an event
	 * append their name and value pairs to it as post data.
	 */
	private ClickAction lastRequestAction;
	/**
	 * True between the open and close of element 102; while it is set, go, prev and refresh tags
	 * feed the canvas's pending request instead of registering host listeners.
	 */
	private boolean inEvent;
	private boolean collectWidgets = false;
	/**
	 * State for readImageChunk: 1 means the next read is a block header, 2 means image entries are
	 * being read.
	 */
	private int imageState;
	private int imageWidth;
	private int imageHeight;
	private int imageCount;
	private int imageIndex;
	/**
	 * Count of bytes still expected in the current image block, reduced by readImageChunk and
	 * readSizedString on every read.
	 */
	private int bytesRemaining;
	/**
	 * Listener slot picked by the last onevent element (0, 1, 2, or 3 when the event name is
	 * unknown); prev and refresh tags register nothing while it is 3.
	 */
	private int navType;
	private int linkFlag = -1;
	private String domain;
	private String baseHref;
	private String pageTitle;
	private int pageType;
	private int contentType;
	/**
	 * formValues collects the holders from tag 114 and textFields the text inputs; applyFormValues
	 * matches them once the whole page has been read.
	 */
	private ArrayList formValues;
	private ArrayList textFields;
	
	/**
	 * Set when element 4 or 5 opens with rowFlag 1, so readElement skips the line break at its
	 * close and then clears the flag.
	 */
	private boolean needsSpaceA = false;
	private boolean needsSpaceB = false;

	/**
	 * Uses the last PageLoader3 in pageList as the session that loads this page's images. Calls
	 * shouldCache, which reads host.pageRequest, so host must be non-null here even though later
	 * code checks it for null.
	 */
	public WmlPageParser(DataInputStream input, PageController2 host, PageController canvas, ObjectStack pageList, String requestUrl, String referrer, ActionCallback listener, boolean cacheEnabled, int pageNumber) {
		this.input = input; //The InputStream for the page data.
		this.canvas = canvas;
		this.host = host;
		this.pageList = pageList;
		if (pageList != null && pageList.getSize() > 0) {
			session = (PageLoader3)pageList.get(pageList.getSize() - 1);
		} else {
			session = null;
		}
		this.requestUrl = requestUrl;
		this.referrer = referrer;
		groupId = -1;
		currentKey = null;
		this.listener = listener;
		supportsPaging = UserInfo.pageReloadFlag;
		this.pageNumber = pageNumber;
		stack = new Stack();
		useAlt = false;
		domain = null;
		baseHref = null;
		pageTitle = null;
		// Writes the shared static flag, so building a parser changes byte counting for any other
		// parser still running.
		sizeTracking = shouldCache();
		pageType = 3;
		linkFlag = -1;
		formValues = new ArrayList(4);
		textFields = new ArrayList(4);
		tagBgColor = -1;
	}
	
	/**
	 * Sets or clears low style bits from the current tag's modes, where -1 leaves them unchanged.
	 * For example color 0 with alignMode 1 and lineMode 0 becomes 0|3 = 3, then 3&~1 = 2.
	 */
	private int applyModes(int color) {
		switch(alignMode) {
		case 0:
			color = color & ~3;
			break;
		case 1:
			color = color | 3;
			break;
		default:
			break;
		}
		switch(lineMode) {
		case 0:
			color = color & ~1;
			break;
		case 1:
			color = color | 1;
			break;
		default:
			break;
		}
		return color;
	}
	
	/*
	 * Reads a byte-swapped int and counts the bytes read.
	 */
	public static int readInt32(DataInputStream input) throws IOException {
		int data = input.readInt();
		if (!sizeTracking) {
			bytesRead += 4; //4 bytes in an int
		}
		// DataInputStream.readInt is big-endian, so the four bytes are reversed to read a
		// little-endian value: the bytes 01 00 00 00 come in as 0x01000000 and come out as 1.
		return (data & 255) << 24 | (data & 65280) >>> 8 << 16 | (data & 16711680) >>> 16 << 8 | (data & ~16777215) >>> 24;
	}

	//Handles a tag without children and pushes its content to the page.
	private void handleTag(int tagType, String textValue, ArrayList children, ArrayList attrs) {
		if (closed) {
			return;
		}
		// Drops CR, LF and U+FEFF and collapses runs of spaces, since parsingText stays true
		// across skipped characters: "a␠␠\n␠b" becomes "a b", and the result is then trimmed.
		if (textValue != null && textValue.length() > 0) {
			StringBuffer text = new StringBuffer();
			char[] valChars = textValue.toCharArray();
			if (valChars.length == 1 && valChars[0] == -96) {
				valChars[0] = 32; //space
			}
			boolean parsingText = false;
			for (int i=0;i<valChars.length;i++) {
				if (valChars[i] == '\r' || valChars[i] == '\n' || valChars[i] == '\ufeff') {
					continue;
				}
				if (valChars[i] != 32 || valChars[i] == 32 && !parsingText) {
					text.append(valChars[i]);
				}
				parsingText = valChars[i] == 32 ? true : false;
			}
			textValue = text.toString().trim();
		}
		// A tag 114 only records a title (type 9) and a value (type 8); applyFormValues later
		// copies the value into the text field whose getUrl2 equals the title.
		if (tagType == 114) { //formvalue
			ValueHolder holder = new ValueHolder();
			if (children != null) {
			for (int i=0;i<children.size();i++) {
				Object o = children.get(i);
				if (o instanceof RequestInfo) {
					RequestInfo info = (RequestInfo)o;
					if (info.type == 9) {
						holder.setTitle(info.name);
					}
					else if (info.type == 8) {
						holder.setUrl(info.name);
					}
				}
			}
			}
			formValues.add(holder);
		}
		// Vertical space adds up only once per line: with line height 20 and verticalSpace 4 it
		// grows to 28, and a second tag 38 leaves it at 28 because 28 is not below 20. Without a
		// started line it resets to 4.
		if (tagType == 38) { //vertical space
			alignFlags = 16;
			if (lineStarted) {
				if (verticalSpace < style.getLineHeight()) {
					verticalSpace += style.getLineHeight() + 4;
				}
			} else {
				verticalSpace = 4;
			} 
			lineStarted = true;
		} else {
			if (layoutDirty) {
				alignFlags = 16;
			}
			
			Object result = null;
			// Tags 20, 7 and 37 take the plain-text branch at the end, tag 21 takes the named-link
			// branch, and every other type is matched below.
			if (!(tagType == 20 || tagType == 7 || tagType == 37)) {
				if (tagType != 21) {
				if (tagType == 22) { //image
					int width = 0;
					// The image width comes from the first child, which is cast to TypedCount, so
					// that child must be an integer attribute.
					if (children != null && children.size() > 0) {
						width = ((TypedCount)children.get(0)).count;
					}
					String name = inputName, extension = null, key = currentKey, altName = null;
					StringBuffer urlLocation = new StringBuffer();
					int group = groupId;
					for (int i=0;i<children.size();i++) {
						Object h = children.get(i);
						if (h instanceof TypedCount) {
							TypedCount count = (TypedCount)h;
							if (count.kind == 102) {
								group = count.count;
							}
						} else if (h instanceof RequestInfo) {
							RequestInfo info = (RequestInfo)h;
							if (info.type == 2) {
								extension = info.name;
							} else if (info.type == 3) {
								name = info.name;
							} else if (info.type == 4) {
								altName = info.name;
							} else if (info.type == 103) {
								key = info.name;
							}
						}
					}
					StringBuffer defUrl = new StringBuffer();
					StringBuffer absUrl = new StringBuffer();
					if (altName != null) {
						if (baseHref == null) {
							defUrl.append("http://");
							defUrl.append(this.host != null && this.host.getUserAgent() != null ? this.host.getUserAgent() : "");
							defUrl.append(this.basePath);
							defUrl.append(altName);
						} else {
							defUrl.append(WebTextUtils.resolveUrl(altName, baseHref));
						}
						if (baseHref != null) {
							absUrl.append(WebTextUtils.resolveUrl(altName, baseHref));
						} else {
							absUrl.append(altName);
						}
					}
					if (canvas != null) {
						// Inside an event an image with no link name becomes an image-type input
						// item registered under the submit marker, so taking it sends the pending
						// request.
						if (inEvent && (name == null || name.length() == 0)) {
							TextItem item = canvas.addInputItem(3, null, "", name == null ? null : name, style, 0, 0, width, alignFlags, alignFlags == 16 ? verticalSpace : 4, null, -1);
							if (UserInfo.imgQuality >= 3) {
		    					item.applyImage(AppConfig.placeholderImage, false);
		    				}
							canvas.addRequestParam(false, null, item, null, -1); 
							if (session != null) {
		    					session.addItem(width, defUrl.toString(), item, pageType);
		    				}
							canvas.addRequestParam(false, "#@[wm#@l_submit]@#", item, null, -1);
							result = item;
						} else {
							ImageElement item = null;
							// imgQuality below 3 loads the image from the URL and queues it with
							// the session; 3 or more shows the placeholder instead, with no
							// session load.
							if (UserInfo.imgQuality < 3) {
								item = canvas.addImageFromUrl(extension == null ? "" : extension, width, 0, 0, alignFlags, alignFlags == 16 ? verticalSpace : 4, -1, name, key, group, altName);
							} else {
								item = canvas.addImage(AppConfig.placeholderImage, alignFlags, alignFlags == 16 ? verticalSpace : 4, -1, name, key, group, altName);
							}
							result = item;
		    				if (UserInfo.imgQuality < 3) {
		    					if (session != null) {
		    						session.addItem(width, defUrl.toString(), item, pageType);
		    					}
		    				}
		    				item.setFileExtension(urlLocation.toString());
						}

						// collectWidgets is true only inside element 21, so every control emitted
						// there is passed to canvas.onTap.
						if (collectWidgets) {
							canvas.onTap(result);
						}
					}
				} else if (tagType == 5) {
					// Font size here comes from the first child's count: 5 or more gives small, 3
					// or 4 gives base, lower gives large. A count of 4 therefore picks
					// TextStyle.baseTextSize.
					readLayoutAttrs(attrs);
					ParseContext context = (ParseContext)stack.peek();
					int fontWeight = 0;
					if (children != null && children.size() > 0) {
						fontWeight = ((TypedCount)children.get(0)).count;
					}
					int textColor = applyModes(context.fontIndex);
					if (lineMode < 0) {
						textColor |= 1;
					}
					
					fontSizeFor(context.fontIndex);
					int fontSize;
					if (fontWeight >= 5) {
						fontSize = TextStyle.smallTextSize;
					} else if (fontWeight >= 3) {
						fontSize = TextStyle.baseTextSize;
					} else {
						fontSize = TextStyle.largeTextSize;
					}
					TextStyle newTextStyle = newPageRequest(textColor, fontSize);
					int testColor = foreColor;
					if (explicitColor >= 0) {
						testColor = explicitColor;
					}
					int colorBg = bgColor;
					if (colorBg == -1) {
						colorBg = UserInfo.pageBgColor;
					}
					// When the text color is too close to the background, the background's RGB is
					// inverted and alpha forced opaque: background 0xFFFFFF gives 0xFF000000.
					if (WebTextUtils.isSimilarColor(testColor, colorBg)) {
						testColor = colorBg ^ 16777215 | -16777216;
					}
					if (canvas != null) {
						if (textValue != null && textValue.length() > 0) {
							TextSegment segment = canvas.addLink(textValue, newTextStyle, testColor, alignFlags, alignFlags == 16 ? verticalSpace : 4, inputName, currentKey, groupId);
							result = segment;
							// Short labels (under 8 chars) that isNextPageLabel or isPrevPageLabel
							// recognize register the link with the host as a next (true) or
							// previous (false) page to fetch ahead; useAlt picks mode 2 over 1.
							if (UserInfo.prereadMode > 0) {
								if (textValue.length() < 8 && inputName != null) {
									if (isNextPageLabel(textValue)) {
										host.setPendingUrl(inputName, useAlt ? 2 : 1, true, segment);
									} else if (isPrevPageLabel(textValue)) {
										host.setPendingUrl(inputName, useAlt ? 2 : 1, false, segment);
									}
								}
							}
						}
					}
				} else {
					if (tagType >= 30 && tagType <= 36) {
						readLayoutAttrs(attrs);
						ParseContext styleTest = (ParseContext)stack.peek();
						int textColor = applyModes(styleTest.color);
						int fontSize = fontSizeFor(styleTest.fontIndex);
						// Bold and italic add style bits only when the tag gave no explicit mode,
						// underline always adds bit 0, and big and small change size only when no
						// font-size attribute was given.
						if (tagType == 30 || tagType == 34) { //b/strong
							if (lineMode < 0) {
								textColor |= 1;
							}
						} else if (tagType == 31 || tagType == 35) { //em/i
							if (alignMode < 0) {
								textColor |= 3;
							}
						} else if (tagType == 36) { //u
							textColor |= 1;
						} else if (tagType == 32 && fontSizeTag < 0) { //big
							fontSize = TextStyle.largeTextSize;
						} else if (tagType == 33 && fontSizeTag < 0) { //small
							fontSize = TextStyle.smallTextSize;
						}
						TextStyle newTextStyle = newPageRequest(textColor, fontSize);
						
						int testColor = foreColor;
						if (explicitColor >= 0) {
							testColor = explicitColor;
						}
						int colorBg = bgColor;
						if (colorBg == -1) {
							colorBg = UserInfo.pageBgColor;
						}
						if (WebTextUtils.isSimilarColor(testColor, colorBg)) {
							testColor = colorBg ^ 16777215 | -16777216;
						}
						if (canvas != null) {
							if (textValue != null && textValue.length() > 0) {
								TextSegment segment = canvas.addLink(textValue, newTextStyle, testColor, alignFlags, alignFlags == 16 ? verticalSpace : 4, inputName, currentKey, groupId);
								result = segment;
								if (UserInfo.prereadMode > 0) {
									if (textValue.length() < 8 && inputName != null) {
										if (isNextPageLabel(textValue)) {
											host.setPendingUrl(inputName, useAlt ? 2 : 1, true, segment);
										} else if (isPrevPageLabel(textValue)) {
											host.setPendingUrl(inputName, useAlt ? 2 : 1, false, segment);
										}
									}
								}
								if (collectWidgets && canvas != null) {
									canvas.onTap(result);	
								}
							}
						}
					} else if (tagType == 9) { //INPUT TAG
						// Input types 0 and 1 take the final else branch; the others are handled
						// below by their inputType code.
						readInputAttrs(attrs);
						if (!(inputType == 0 || inputType == 1)) {
							if (inputType == 5 || inputType == 6 || inputType == 10) {
								// Button-like inputs without a name get a fixed default name per
								// type, and type 5 without a value is labelled with
								// AppConfig.submitLabel.
								if (fieldName == null || fieldName.equals("null")) {
									if (inputType == 10) {
										fieldName = "null";
									} else if (inputType == 5) {
										fieldName = "submit";
									} else {
										fieldName = "reset";
									}
								}
								if (fieldValue == null || fieldValue.equals("")) {
									if (inputType == 5) {
										fieldValue = AppConfig.submitLabel;
									}
								}
								
								if (canvas != null) {
									// The canvas control kind is 4 for input type 10, 1 for type 5
									// and 2 for type 6.
									TextItem item = canvas.addInputItem(inputType == 10 ? 4 : inputType == 5 ? 1 : 2, 
											fieldName, fieldValue == null ? "" : fieldValue, hintText, style, 0, 0, Integer.MAX_VALUE, 
											alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
									item.setVisible(enabled);
									canvas.addRequestParam(false, fieldName, item, tagInfo, tagIndex); 
									result = item;
								} 
							} else if (inputType == 4) {
								if (fieldName == null) {
									fieldName = "null";
								}
								if (canvas != null) {
									TabItem item = canvas.addCheckBox(fieldName, fieldValue == null ? "" : fieldValue, checkedFlag, alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
									canvas.addRequestParam(false, fieldName, canvas.getLastControl(), tagInfo, tagIndex);
									result = item;
								}
							} else if (inputType == 3) { //radio button
								if (fieldName == null) {
									fieldName = "null";
								}
								if (canvas != null) {
									CheckBox2 item = canvas.addRadio(fieldName, fieldValue, checkedFlag, alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
									canvas.addRequestParam(false, fieldName, item, tagInfo, tagIndex); 
									// Records that a radio was just emitted, so the next text item
									// is placed with alignFlags 32 when contentType equals
									// radioInlineProvider.
									afterInput = true;
									result = item;
								}
							} else if (inputType == 9) {
								StringBuffer defUrl = new StringBuffer();
								if (fieldName == null) {
									fieldName = "null";
								}
								// Unlike the image tag, this URL is always built from
								// host.defaultUserAgent, basePath and srcPath, with no base-href
								// resolution; host must be non-null.
								defUrl.append("http://").append(host.defaultUserAgent);
								defUrl.append(basePath);
								defUrl.append(srcPath);
								srcPath = defUrl.toString();
								if (canvas != null) {
									TextItem item = canvas.addInputItem(3, fieldName, fieldValue == null ? "" : fieldValue, hintText, style, 0, 0, tabIndex, 
											alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
									if (UserInfo.imgQuality >= 3) {
										item.applyImage(AppConfig.placeholderImage, false);
									}
									canvas.addRequestParam(false, fieldName, item, tagInfo, tagIndex); 
									if (session != null) {
										session.addItem(tabIndex, srcPath, item, pageType);
									}
									result = item;
								}
							} else if (inputType == 8) { //HIDDEN
								if (canvas != null) {
									canvas.addRequestParam(true, fieldName, fieldValue, tagInfo, tagIndex); 
								}
								// Hidden values only become request parameters, and returning here
								// leaves alignFlags and verticalSpace unchanged for the next item.
								return;
							} else if (inputType == 7) {
								if (fieldName == null) {
									fieldName = "null";
								}
								if (canvas != null) {
									int initialWidth = canvas.getViewHeight();
									if (fieldWidth > 0) {
										// With a width attribute the field is fieldWidth times the
										// drawn width of one wide glyph plus 128; without one it
										// takes the canvas view height.
										initialWidth = fieldWidth * (int)style.paint.measureText("啊") + 128;
									}
									TextElement item = canvas.addEmbed(fieldName, fieldValue, style, initialWidth, 1, fieldHeight, 3, alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
									canvas.addRequestParam(false, fieldName, item, tagInfo, tagIndex); 
									TextItem embedItem = canvas.addInputItem(5, fieldName, AppConfig.fileButtonLabel, hintText, style, 0, 0, 
											Integer.MAX_VALUE, alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
									canvas.addRequestParam(false, fieldName, embedItem, tagInfo, tagIndex); 
									result = embedItem;
								}
							}
						} else {
							if (fieldName == null) {
								fieldName = "null";
							}
							if (canvas != null) {
								int initialWidth = canvas.getViewHeight();
								if (fieldWidth > 0) {
									// The width is attribute width times one glyph's width, plus
									// 56 only for wideInputProvider: 10 columns of 16-pixel glyphs
									// gives 160, or 216 for that provider.
									if (contentType == AppConfig.narrowInputProvider) {
										initialWidth = fieldWidth * (int)style.paint.measureText("啊");
									} else if (contentType == AppConfig.wideInputProvider) {
										initialWidth = fieldWidth * (int)style.paint.measureText("啊") + 56;
									} else {
										initialWidth = fieldWidth * (int)style.paint.measureText("啊");
									}
								}
								TextElement item = canvas.addEmbed(fieldName, fieldValue, style, initialWidth, 1, fieldHeight, inputType == 1 ? 1 : 2, alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
								textFields.add(item);
								canvas.addRequestParam(false, fieldName, item, tagInfo, tagIndex); 
								result = item;
							}
						}
						
						if (collectWidgets) {
							canvas.onTap(result);
						}
					} else if (tagType == 26) { //TEXTAREA
						readInputAttrs(attrs);
						if (fieldName == null) {
							fieldName = "null";
						}
						if (canvas != null) {
							int initialWidth = canvas.getViewHeight();
							int areaRows;
							// A textarea gets at least 3 rows when cols is set (cols 2 gives 3,
							// cols 7 gives 7) and 5 when it is absent.
							if (cols > 0) {
								areaRows = Math.max(3, cols);
							} else {
								areaRows = 5;
							}
							TextElement item = canvas.addEmbed(fieldName, textValue, style, initialWidth, areaRows, fieldHeight, 2, alignFlags, alignFlags == 16 ? verticalSpace : 4, tagInfo, tagIndex);
							textFields.add(item);
							canvas.addRequestParam(false, fieldName, item, tagInfo, tagIndex); 
							result = item;
						} 
					} else if (tagType == 24) { //option item
						// Options fill the arrays that select opened; an option outside a select
						// (selectName null) adds nothing and goes straight to the layout update.
						if (selectName != null) {
							optionTexts[optionIndex] = textValue;
							boolean attrEmpty = true;
							boolean checkEmpty = true;
							boolean groupEmpty = true;
							for (int i=0;children != null && i<children.size();i++) {
								Object val = children.get(i);
								if (val instanceof TypedCount) {
									TypedCount h = (TypedCount)val;
									if (h.kind == 30) {
										selectedIndex = optionIndex;
									} else if (h.kind == 23) {
										// Kind 23 with count 1 turns the option off; any other
										// count, or no kind 23 at all, leaves it enabled.
										optionChecked[optionIndex] = h.count == 1 ? false : true;
										checkEmpty = false;
									}
								} else if (val instanceof RequestInfo) {
									RequestInfo h = (RequestInfo)val;
									if (h.type == 8) { //VALUE
										optionValues[optionIndex] = h.name;
										// An option is also pre-selected when its value equals the
										// select's own value attribute; the last match wins over
										// any earlier kind-30 mark.
										if (selectValue != null && h.name.equals(selectValue)) {
											selectedIndex = optionIndex;
										}
										attrEmpty = false;
									} else if (h.type == 122) {
										optionGroups[optionIndex] = h.name;
										groupEmpty = false;
									}
								}
							}
							if (attrEmpty) {
								optionValues[optionIndex] = "";
							}
							if (groupEmpty) {
								optionGroups[optionIndex] = "";
							}
							if (checkEmpty) {
								optionChecked[optionIndex] = true;
							}
							optionIndex++;
							// The select control is built only when the option count reaches the
							// array length set at select open; until then each option returns here
							// without a layout update.
							if (optionIndex < optionTexts.length) {
								return;
							}
							if (canvas != null) {
								SelectControl item = canvas.addSelect(selectName, optionValues, optionTexts, optionGroups, selectedIndex, style, alignFlags, alignFlags == 16 ? verticalSpace : 4, selectHint, selectTagIndex);
								if (optionChecked != null) {
									for (int i=0;i<optionChecked.length;i++) {
										boolean val = optionChecked[i];
										item.setItemEnabled(i, val);
									}
								}
								canvas.addRequestParam(false, selectName, item, selectHint, selectTagIndex); 
								result = item;
							}
							// Clearing the select state lets a later select start afresh and makes
							// stray option tags be ignored.
							selectName = null;
							optionIndex = 0;
							selectedIndex = 0;
							optionTexts = null;
							optionValues = null;
							optionGroups = null;
							optionChecked = null;
						}
					} else if (tagType == 103) {
						// Marks the page as the alternate type (isAltType) and registers actions
						// in listener slots 0, 2 and 1 for types 121, 123 and 120; kind 134 in the
						// low byte sets the host delay.
						useAlt = true;
						if (children != null && children.size() > 0) {
							for (int i=0;i<children.size();i++) {
								Object h = children.get(i);
								if (h instanceof RequestInfo) {
									RequestInfo h1 = (RequestInfo)h;
									if (h1.type == 121) {
										if (h1.name != null) {
											ClickAction action = new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", h1.name);
											this.host.setListener(0, action);
										}
									} else if (h1.type == 123) {
										if (h1.name != null) {
											ClickAction action = new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", h1.name);
											this.host.setListener(2, action);
										}
									} else if (h1.type == 120 && h1.name != null) {
										ClickAction action = new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", h1.name);
										this.host.setListener(1, action);
									}
								} else if (h instanceof TypedCount) {
									TypedCount h1 = (TypedCount)h;
									if ((h1.kind & 0xff) == 134) {
										this.host.setDelay(h1.count);
									}
								}
							}
						} 
					} else if (tagType == 110) { //parameter setter
						// Inside an event, only a direct child of element 106 adds a request
						// parameter; a value starting with "$" is looked up on the canvas by the
						// token name.
						if (inEvent && ((ParseContext)stack.peek()).startLine == 106) {
							readInputAttrs(attrs);
							if (canvas != null) {
								Object testValue;
								boolean hidden = true;
								if (fieldValue != null && fieldValue.startsWith("$")) {
									String tokenName;
									// "$(user)" passes both checks and gives "user", "$user" gives
									// "user", and "$()" is too short and gives null.
									if (fieldValue.indexOf("(") == 1 && fieldValue.indexOf(")") == fieldValue.length() - 1) {
										if (fieldValue.length() > 3) {
											tokenName = fieldValue.substring(2, fieldValue.length() - 1);
										} else {
											tokenName = null;
										}
									} else {
										tokenName = fieldValue.substring(1, fieldValue.length());
									}
									
									TaggedItem item = canvas.findTargetByPrefix(tokenName);
									if (item != null) {
										testValue = item.payload;
										hidden = item.flagged;
									} else {
										testValue = null;
									}
								} else {
									testValue = fieldValue;
								}
								canvas.addRequestParam(hidden, fieldName == null ? null : fieldName, testValue, null, -1);
								result = fieldName;
							}
						} else if (!inEvent) {
							String codeValue = null;
							String methodValue = null;
							if (children != null && children.size() > 0) {
								for (int i=0;i<children.size();i++) {
									Object h = children.get(i);
									if (h instanceof RequestInfo) {
										RequestInfo h1 = (RequestInfo)h;
										if (h1.type == 9) {
											codeValue = h1.name;
										} else if (h1.type == 8) {
											methodValue = h1.name;
										}
									}
								}
							}
							if (codeValue != null && methodValue != null && lastRequestAction != null) {
								lastRequestAction.appendPostData(codeValue, methodValue);
							}
						}
					} else if (tagType == 112 || tagType == 113) { // prev, refresh
						// Action kind 1 is used for tag 112 and 2 for tag 113, registered under
						// the slot chosen by the last onevent; inside an event the canvas gets
						// "prev" or "refresh" as the pending method.
						if (!inEvent) {
							if (navType != 3 && this.host != null) {
								ClickAction action = new ClickAction(this.host, tagType == 112 ? 1 : 2, "", "", null);
								this.host.setListener(navType, action);
							}
						} else {
							if (canvas != null) {
								canvas.setPendingRequest("", tagType == 112 ? "prev" : "refresh", false);
							}
						}
					} else if (tagType == 106) { // go
						String urlLocation = null;
						String methodValue = null;
						if (children != null && children.size() > 0) {
							for (int i=0;i<children.size();i++) {
								// The inner scan stops after two matching entries; a method (71)
								// or URL (70 or 3) found later is ignored, and a later URL
								// replaces an earlier one.
								int found = 0;
								for (int j=0;j<children.size();j++) {
									Object h = children.get(j);
									if (h instanceof RequestInfo) {
										RequestInfo h1 = (RequestInfo)h;
										if (h1.type == 71) {
											methodValue = h1.name;
											found++;
										} else if (h1.type == 70 || h1.type == 3) {
											urlLocation = h1.name;
											found++;
										}
										if (found >= 2) {
											break;
										}
									}
								}
							}
						}
						// Outside an event the same action is registered twice, in slot 2 and in
						// slot 0, and navType is forced to 0 for later tags.
						if (!inEvent && urlLocation != null && this.host != null) {
							ClickAction action;
							if (canvas != null) {
								action = new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", urlLocation);
							} else {
								action = new ClickAction(this.host, 0, baseHref != null ? baseHref : "", domain != null ? domain : "", urlLocation);
							}
							this.host.setListener(2, action);
							if (methodValue != null) {
								action.setMethod(methodValue);
							}
							navType = 0;
							this.host.setListener(navType, action);
						} else if (canvas != null) {
							canvas.setPendingRequest(urlLocation == null ? "" : urlLocation, "get", false);
						}
					} else if (tagType == 115) {
						// Only kind-8 entries set the delay, and every non-string entry is cast to
						// TypedCount; with no such entry the host's delay is set to 0.
						int delay = 0;
						if (children != null && children.size() > 0) {
							for (int i=0;i<children.size();i++) {
								Object h = children.get(i);
								if (!(h instanceof RequestInfo)) {
									TypedCount h1 = (TypedCount)h;
									if (h1.kind == 8) {
										delay = h1.count;
									}
								}
							}
						}
						host.setDelay(delay);
					} else if (tagType == 23) { //horizontal rule
						readLayoutAttrs(attrs);
						if (canvas != null) {
							int thickness = 1;
							int color;
							if (widthHint > 1) {
								thickness = widthHint;
							}
							if (explicitColor >= 0) {
								color = explicitColor;
							} else {
								color = 12632256;
							}
							if (heightHint > 0) {
								verticalSpace = 4;
								canvas.addSwipe(100, thickness, color, verticalSpace);
							}
						}
					} else {
						return;
					}
				}
				} else {
					// Named links (tag 21) take their target, key and group from this tag's own
					// children instead of from the enclosing element.
					String name = null;
					String key = null;
					int group = -1;
					if (children != null && children.size() > 0) {
						for (int i=0;i<children.size();i++) {
							Object h = children.get(i);
							if (h instanceof TypedCount) {
								TypedCount h1 = (TypedCount)h;
								if (h1.kind == 102) {
									group = h1.count;
								}
							} else if (h instanceof RequestInfo) {
								RequestInfo h1 = (RequestInfo)h;
								if (h1.type == 3) {
									name = h1.name;
								} else if (h1.type == 103) {
									key = h1.name;
								}
							}
						}
					}
					int textColor = -16249651;
					readLayoutAttrs(attrs);
					ParseContext styleTest = (ParseContext)stack.peek();
					TextStyle newTextStyle = newPageRequest(applyModes(styleTest.color), fontSizeFor(styleTest.fontIndex));
					if (explicitColor >= 0) {
						textColor = explicitColor;
					}
					int colorBg = bgColor;
					if (colorBg == -1) {
						colorBg = UserInfo.pageBgColor;
					}
					if (WebTextUtils.isSimilarColor(textColor, colorBg)) {
						textColor = colorBg ^ 16777215 | -16777216;
					}
					// A label after a radio button stays on the radio's line for
					// radioInlineProvider pages.
					if (afterInput && contentType == AppConfig.radioInlineProvider) {
						alignFlags = 32;
						afterInput = false;
					}
					if (canvas != null && host != null && textValue != null && textValue.length() > 0) {
						TextSegment segment = canvas.addLink(textValue, newTextStyle, textColor, alignFlags, alignFlags == 16 ? verticalSpace : 4, name, key, group);
						result = segment;
						if (UserInfo.prereadMode > 0 && name != null) {
							if (isNextPageLabel(textValue)) {
								host.setPendingUrl(name, useAlt ? 2 : 1, true, segment);
							} else if (isPrevPageLabel(textValue)) {
								host.setPendingUrl(name, useAlt ? 2 : 1, false, segment);
							}
						}
					}
				}
			} else {
				
				int textColor = foreColor;
				readLayoutAttrs(attrs);
				ParseContext styleTest = (ParseContext)stack.peek();
				int weight = applyModes(styleTest.color);
				int fontSize = fontSizeFor(styleTest.fontIndex);
				TextStyle newTextStyle = newPageRequest(weight, fontSize);
				if (explicitColor >= 0) {
					textColor = explicitColor;
				}
				if (afterInput && contentType == AppConfig.radioInlineProvider) {
					alignFlags = 32;
					afterInput = false;
				}
				// Parsed as (inputName != null && foreColor == 0) || inEvent, so text inside an
				// event always gets the fixed link color.
				if (this.inputName != null && foreColor == 0 || inEvent) {
					textColor = -16249651;
				}
				int colorBg = bgColor;
				if (colorBg == -1) {
					colorBg = UserInfo.pageBgColor;
				}
				if (WebTextUtils.isSimilarColor(textColor, colorBg)) {
					int inverted = colorBg ^ 16777215;
					textColor = inverted | (-16777216 | inverted);
				}
				if (canvas != null && host != null) {
					if (textValue != null && textValue.length() > 0) {
						
						// Inside an event the text links to the submit marker and is also
						// registered as a parameter under it; elsewhere it links to the enclosing
						// element 21's name or "".
						TextSegment segment = canvas.addLink(textValue, newTextStyle, textColor, alignFlags, alignFlags == 16 ? verticalSpace : 4, inEvent ? "#@[wm#@l_submit]@#" : inputName == null ? "" : inputName, currentKey, groupId);
						
						//Find out if we can preread the text segment.
						if (UserInfo.prereadMode > 0) {
							if (inputName != null) {
								if (isNextPageLabel(textValue)) {
									host.setPendingUrl(inputName, useAlt ? 2 : 1, true, segment);
								} else if (isPrevPageLabel(textValue)) {
									host.setPendingUrl(inputName, useAlt ? 2 : 1, false, segment);
								}
							}
						}
						if (inEvent) {
							canvas.addRequestParam(false, "#@[wm#@l_submit]@#", segment, null, -1);
						}
						if (collectWidgets) {
							canvas.onTap(segment);
						}
						result = segment;
					}
				}
			}
		
		// After an item that produced a result (other than 5, 23 and 47), after navigation tags
		// 106, 112, 113 and 115, or after an option that emitted nothing while already at 32, the
		// next item gets alignFlags 32; otherwise 16. A tag 110 that arrived at 16 keeps 16.
		if (!(tagType == 5 || tagType == 23 || tagType == 47) && result != null || tagType == 106 || tagType == 112 || tagType == 113 || tagType == 115 || tagType == 24 && result == null && alignFlags == 32) {
			if (tagType == 110 && alignFlags == 16) {
				alignFlags = 16;
			} else {
				alignFlags = 32;
			}
		} else {
			alignFlags = 16;
		}
		
		verticalSpace = 4;
		lineStarted = false;
		// Headings, rules and tag 47 mark the layout dirty so the next leaf starts with alignFlags
		// 16.
		if (tagType == 5 || tagType == 23 || tagType == 47) {
			layoutDirty = true;
		} else {
			layoutDirty = false;
		}
		if (tagType == 23) {
			verticalSpace = 4;
		}
		}
	}

	/**
	 * Like the string branch of readLayoutAttrs but applied to an element's children list; integer
	 * entries are skipped, and a missing color leaves -1.
	 */
	private void readColorAttr(ArrayList attrs) {
		explicitColor = -1;
		for (int i=0;attrs != null && i<attrs.size();i++) {
			Object h = attrs.get(i);
			if (h instanceof TypedCount) {
				
			} else if (h instanceof RequestInfo) {
				RequestInfo h1 = (RequestInfo)h;
				if (h1.type == 20) {
					try {
						// The last six characters are parsed as hex, so "#ff8800" gives 0xFF8800;
						// strings shorter than six characters or not hex are caught and give -1.
						explicitColor = Integer.parseInt(h1.name.substring(h1.name.length() - 6), 16);
					} catch (Exception e) {
						explicitColor = -1;
					}
				}
			}
		}
	}
	
	/**
	 * Sets up the shared parse state for an element before its children are read. Any state stored
	 * on the context (colors, link target, batch and style-push flags) is what readElement and
	 * readCard use to undo this setup at close.
	 */
	private void handleStartTag(ParseContext tag, int tagType, ArrayList children, ArrayList attrs) {
		if (closed) {
			return;
		}
		// Reads this tag's own layout attributes first, so the explicitColor and tagBgColor checks
		// below refer to this element only.
		readLayoutAttrs(attrs);
		// A background color is pushed on the canvas and stored on the context; a non-negative
		// lastMatch later makes the close pop it.
		if (tagBgColor >= 0 && canvas != null) {
			canvas.pushStyle(tagBgColor);
			bgColor = tag.lastMatch = tag.lastDepth = tagBgColor;
			layoutDirty = true;
		}
		if (explicitColor >= 0) {
			foreColor = tag.align = explicitColor;
		}
		// The context's color, font and width are stored already adjusted, so children that peek
		// at it inherit the tag's modes.
		tag.color = applyModes(tag.color);
		tag.fontIndex = fontSizeFor(tag.fontIndex);
		tag.sizeLevel = scaledWidth(tag.sizeLevel);
		style = newPageRequest(tag.color, tag.fontIndex);
		if (tagType == 4 || tagType == 19 || tagType == 42 || tagType == 15 || tagType == 59 ||
				tagType == 46) {
			if (tagType == 41 && lineMode < 0) {
				tag.color = 1;
				style = newPageRequest(tag.color, tag.fontIndex);
			}
			// With rowFlag 1 a tag 4 opens inline (32) and marks needsSpaceA, so the line break at
			// its close is skipped too.
			if (tagType == 4) {
				if (rowFlag != 1) {
					alignFlags = tag.listLevel = 16;
					needsSpaceA = false;
				} else {
					tag.listLevel = 16;
					alignFlags = 32;
					needsSpaceA = true;
				}
			} else {
				alignFlags = tag.listLevel = 16;
			}
			if (tagType == 19) {
				verticalSpace = defaultGap;
				lineStarted = true;
			} else if (!lineStarted) {
				verticalSpace = 4;
			}
			// A tag 4 whose first child is kind 101 with count 1 opens a canvas batch; inLink on
			// the context makes the close call finishBatch.
			if (tagType == 4 && children != null && children.size() > 0) {
				Object h = children.get(0);
				if (h instanceof TypedCount) {
					TypedCount h1 = (TypedCount)h;
					if (h1.kind == 101 && h1.count == 1) {
						tag.inLink = true;
						if (canvas != null) {
							canvas.beginBatch(style, verticalSpace);
						}
					}
				}
			}
		} else if (tagType == 7 || tagType == 18) {
			readColorAttr(children);
			if (explicitColor >= 0) {
				foreColor = tag.align = explicitColor;
			}
		} else if (tagType == 21) {
			// The link name, key and group are saved on the context as href, tagName and
			// startOffset, because readElement restores inputName, currentKey and groupId from the
			// parent's context after each child element closes.
			collectWidgets = true;
			inputName = null;
			tag.href = null;
			tag.tagName = null;
			tag.startOffset = -1;
			currentKey = null;
			groupId = -1;
			if (children != null && children.size() > 0) {
				String name = null;
				for (int i=0;i<children.size();i++) {
					Object h = children.get(i);
					if (h instanceof RequestInfo) {
						RequestInfo h1 = (RequestInfo)h;
						if (h1.type == 3) {
							name = h1.name;
						} else if (h1.type == 103) {
							currentKey = h1.name;
						}
					} else if (h instanceof TypedCount) {
						TypedCount h1 = (TypedCount)h;
						if (h1.kind == 102) {
							groupId = h1.count;
						}
					}
				}
				inputName = name;
				tag.href = name;
				tag.tagName = currentKey;
				tag.startOffset = groupId;
			} else {
				inputName = tag.href = tag.tagName = null;
				groupId = tag.startOffset = -1;
			}
			if (canvas != null) {
				canvas.onNavigate(tag.href, "");
			}
		} else if (tagType >= 30 && tagType <= 36) {
			if (tagType == 30 || tagType == 34) { //b
				if (lineMode < 0) {
					tag.color |= 1;
				}
			} else if (tagType == 31 || tagType == 35) { //i
				if (lineMode < 0) {
					tag.color |= 3;
				}
			} else if (tagType == 36) { //u
				tag.color |= 1;
			} else if (tagType == 32 && lineMode < 0) { //big
				tag.fontIndex = TextStyle.largeTextSize;
			} else if (tagType == 33 && lineMode < 0) { //small
				tag.fontIndex = TextStyle.smallTextSize;
			}
			style = newPageRequest(tag.color, tag.fontIndex);
		} else if (tagType == 5) {
			// Same size thresholds as the tag 5 branch of handleTag, except that for
			// largeHeadingProvider pages levels 3 and up stay large.
			int count = 0;
			if (children != null && children.size() > 0) {
				count = ((TypedCount)children.get(0)).count;
			}
			if (lineMode < 0) {
				tag.color = 1;
			}
			if (fontSizeTag < 0) {
				if (count >= 5) {
					tag.fontIndex = contentType == AppConfig.largeHeadingProvider ? TextStyle.largeTextSize : TextStyle.smallTextSize;
				} else if (count >= 3) {
					tag.fontIndex = contentType == AppConfig.largeHeadingProvider ? TextStyle.largeTextSize : TextStyle.baseTextSize;
				} else {
					tag.fontIndex = TextStyle.largeTextSize;
				}
			}
			style = newPageRequest(tag.color, tag.fontIndex);
			if (rowFlag != 1) {
				alignFlags = tag.listLevel = 16;
				needsSpaceB = false;
			} else {
				tag.listLevel = 16;
				alignFlags = 32;
				needsSpaceB = true;
			}
		} else if (tagType == 6) {
			alignFlags = tag.listLevel = 16;
			verticalSpace = defaultGap;
			lineStarted = true;
		} else if (tagType == 10) { // select
			// The select's name (9), preset value (8), hint (103) and tag index (102) are read
			// here; a select without a name is named "select".
			selectName = null;
			selectValue = null;
			selectHint = null;
			selectTagIndex = -1;
			for (int i=0;children != null && i<children.size();i++) {
				Object h = children.get(i);
				if (h instanceof RequestInfo) {
					RequestInfo h1 = (RequestInfo)h;
					if (h1.type == 9) {
						selectName = h1.name;
					} else if (h1.type == 8) {
						selectValue = h1.name;
					} else if (h1.type == 103) {
						selectHint = h1.name;
					}
				} else if (h instanceof TypedCount) {
					TypedCount h1 = (TypedCount)h;
					if (h1.kind == 102) {
						selectTagIndex = h1.count;
					}
				}
			}
			if (selectName == null) {
				selectName = "select";
			}
			// Each array holds startColumn slots, which also sets how many option tags must arrive
			// before the control is emitted.
			optionTexts = new String[tag.startColumn];
			optionValues = new String[tag.startColumn];
			optionGroups = new String[tag.startColumn];
			optionChecked = new boolean[tag.startColumn];
			optionIndex = 0;
			selectedIndex = 0;
		} else if (tagType == 13 || tagType == 14) {
			// Increments the context's bold counter, marks the parser as inside a line block, and
			// scrolls the canvas by one; readElement calls onPause and clears inLine when this
			// element closes.
			tag.bold += 1;
			tag.italic = 0;
			inLine = true;
			if (canvas != null) {
				canvas.scrollBy(0, 1);
			}
		} else if (tagType == 16) {
			// The first tag 16 met outside a line block also sets the parent context's bold
			// counter, so its later siblings do not repeat this setup.
			if (!inLine && tag.bold == 0) {
				((ParseContext)stack.peek()).bold = 1;
				tag.bold = 1;
				tag.italic = 0;
				inLine = true;
			}
			if (!layoutDirty && !inLine && layoutMode == 20 && rowFlag == 1) {
				alignFlags = tag.listLevel = 32;
				layoutDirty = false;
			} else {
				if (tag.startColumn > 0) {
					if (tag.bold > 0 && tag.italic != 0) {
						if (canvas != null) {
							canvas.createTouchHandler();
						}
						alignFlags = tag.listLevel = 32;
					} else {
						alignFlags = tag.listLevel = 16;
					}
				}
				if (inLine) {
					inLine = false;
				}
			}
		} else if (tagType == 8 || tagType == 106) { // anchor or go
			// The reload flag is set only by a type-127 value equal to "true", ignoring case.
			boolean forceRedirect = false;
			String methodValue = null;
			String urlLocation = null;
			for (int i=0;children != null && i<children.size();i++) {
				Object item = children.get(i);
				if (item instanceof RequestInfo) {
					RequestInfo h = (RequestInfo)item;
					if (h.type == 71) {
						methodValue = h.name;
					} else if (h.type == 70 || h.type == 3) {
						urlLocation = h.name;
					} else if (h.type == 127) {
						if (h.name != null && h.name.equalsIgnoreCase("true")) {
							forceRedirect = true;
						}
					}
				}
			}
			// Tag 8 sets the canvas's current request; a go inside an event becomes the pending
			// request; otherwise a kind-3 action is registered and kept for later post data.
			if (canvas != null) {
				if (tagType == 8) {
					canvas.setRequest(urlLocation, methodValue);
				} else if (inEvent) {
					canvas.setPendingRequest(urlLocation == null ? "" : urlLocation, methodValue, forceRedirect);
				} else if (urlLocation != null && this.host != null) {
					ClickAction action = new ClickAction(this.host, 3, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", urlLocation);
					if (methodValue != null) {
						action.setMethod(methodValue);
					}
					action.setReload(forceRedirect);
					this.host.setListener(navType, action);
					lastRequestAction = action;
				}
			} else if (tagType != 8 && !inEvent && urlLocation != null && this.host != null) {
				ClickAction action = new ClickAction(this.host, 3, baseHref != null ? baseHref : "", domain != null ? domain : "", urlLocation);
				if (methodValue != null) {
					action.setMethod(methodValue);
				}
				action.setReload(forceRedirect);
				this.host.setListener(navType, action);
				lastRequestAction = action;
			}
		} else if (tagType == 102) {
			// Reset by readElement when element 102 closes, where the canvas request is cleared as
			// well.
			inEvent = true;
			if (canvas != null) {
				canvas.setRequest(null, null);
			}
		} else if (tagType == 103) {
			useAlt = true;
			if (children != null && children.size() > 0 && this.host != null) {
				for (int i=0;i<children.size();i++) {
					Object h = children.get(i);
					if (h instanceof RequestInfo) {
						RequestInfo h1 = (RequestInfo)h;
						if (h1.type == 121) {
							if (h1.name != null) {
								ClickAction action = canvas != null ? new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", h1.name) : new ClickAction(this.host, 0, baseHref != null ? baseHref : "", domain != null ? domain : "", h1.name);
								this.host.setListener(0, action);
							}
						} else if (h1.type == 123) {
							if (h1.name != null) {
								ClickAction action = canvas != null ? new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", h1.name) : new ClickAction(this.host, 0, baseHref != null ? baseHref : "", domain != null ? domain : "", h1.name);
								this.host.setListener(2, action);
							}
						} else if (h1.type == 120 && h1.name != null) {
							ClickAction action = canvas != null ? new ClickAction(this.host, 0, canvas != null ? canvas.getBaseUrl() : "", canvas != null ? canvas.getText() : "", h1.name) : new ClickAction(this.host, 0, baseHref != null ? baseHref : "", domain != null ? domain : "", h1.name);
							this.host.setListener(1, action);
						}
					} else if (h instanceof TypedCount) {
						TypedCount h1 = (TypedCount)h;
						if ((h1.kind & 0xff) == 134) {
							this.host.setDelay(h1.count);
						}
					}
				}
			}
		} else if (tagType == 104 || tagType == 109) { // onevent
			// Only the first type-27 entry is used: "onenterforward" gives 0, "ontimer" 2,
			// "onenterbackward" 1, anything else 3; a null name leaves navType as it was.
			if (children != null && children.size() > 0) {
				for (int i=0;i<children.size();i++) {
					Object h = children.get(i);
					if (h instanceof RequestInfo) {
						RequestInfo h1 = (RequestInfo)h;
						if (h1.type == 27) {
							if (h1.name != null) {
								if (h1.name.indexOf("onenterforward") != -1) {
									navType = 0;
								} else if (h1.name.indexOf("ontimer") != -1) {
									navType = 2;
								} else if (h1.name.indexOf("onenterbackward") != -1) {
									navType = 1;
								} else {
									navType = 3;
								}
							}
							break;
						}
					}
				}
			}
		}
	}

	/*
	 * Renders the pagination strip for the current page.
	 */
	private void renderPagination(boolean top) {
		// Falls back to savedCanvas because, when paging, canvas is null after every card but the
		// shown one.
		PageController target = canvas != null ? canvas : savedCanvas;
		if (target != null) {
			target.addSwipe(100, 2, -4144960, 4);
			
			TextStyle controlStyle = TextStyle.getCached(null, 0, TextStyle.baseTextSize);
			// Which links appear depends on position: the last page read shows only the previous
			// link, a middle page shows both, and page 0 shows only the next link.
			if (pageHistory != null && pageNumber >= pageHistory.getSize() - 1) { //This only happens when we reach the last page.
				target.addLink("上一页", controlStyle, -16249651, 16, 4, "#@[pagination-prev]@#", null, -1);
			} else if (pageNumber > 0) {
				target.addLink("上一页", controlStyle, -16249651, 16, 4, "#@[pagination-prev]@#", null, -1);
				target.addLink("下一页", controlStyle, -16249651, 32, 8, "#@[pagination-next]@#", null, -1);
			} else {
				target.addLink("下一页", controlStyle, -16249651, 16, 8, "#@[pagination-next]@#", null, -1);
			}
			
			// The selector starts with the current page alone; updatePagers replaces its options
			// with every page once all cards are read.
			String[] pageKeys = new String[1];
			String[] pageValues = new String[1];
			StringBuffer buffer = new StringBuffer();
			
			pageKeys[0] = Integer.toString(pageNumber);
			buffer.append("第").append(Integer.toString(pageNumber + 1)).append("页");
			pageValues[0] = buffer.toString();

			// The request set here and cleared below groups the selector and go button into one
			// pagination request.
			target.setRequest(null, "#@[pagination-goto]@#");
			SelectControl select = target.addSelect("#@[pagination-select]@#", pageKeys, pageValues, null, 0, controlStyle, 16, 4, null, -1);
			if (top) {
				topPager = select;
			} else {
				bottomPager = select;
			}
			target.addRequestParam(false, "#@[pagination-select]@#", select, null, -1);
			target.addRequestParam(false, "#@[pagination-go]@#", target.addInputItem(4, "#@[pagination-go]@#", "跳转", null, controlStyle, 0, 0, Integer.MAX_VALUE, 32, 8, null, -1), null, -1);
			target.clearRequest();
			if (top) {
				target.addSwipe(100, 2, 12632256, 4);
			}
			layoutDirty = true;
		}
	}

	/**
	 * An explicit font-size attribute overrides the given size: below 11 gives small, 11 to 13
	 * gives base, 14 and up gives large, so 12 picks TextStyle.baseTextSize.
	 */
	private int fontSizeFor(int sizeIndex) {
		return fontSizeTag < 0 ? sizeIndex : fontSizeTag < 11 ? TextStyle.smallTextSize : fontSizeTag < 14 ? TextStyle.baseTextSize : TextStyle.largeTextSize;
	}
	
	/*
	 * Reads a length-prefixed string and counts the bytes read.
	 */
	public static String readUtf8String(DataInputStream input) throws IOException {
		// The length prefix is counted inside readInt32, so only the payload bytes are added here.
		int length = readInt32(input);
		byte[] value = readBytes(input, length);
		if (!sizeTracking) {
			bytesRead += length;
		}
		String result;
		try {
			// new String with a charset name throws only when that name is unsupported; malformed
			// bytes are replaced, so the fallbacks are reached only if "utf-8" itself is rejected.
			result = new String(value, "utf-8");
		} catch (Exception ex) {
			try {
				result = new String(value, "gb2312");
			} catch (Exception e) {
				result = new String(value);
			}
		}
		return result;
	}

	/*
	 * Reads the given number of bytes, growing the buffer only as data arrives.
	 */
	private static byte[] readBytes(DataInputStream in, int length) throws IOException {
		if (length < 0) {
			throw new IOException("invalid length: " + length);
		}
		// At most 8192 bytes are asked for per read: a length of 20000 is read in pieces of up to
		// 8192, 8192 and 3616. A read can return fewer, and the loop simply continues.
		int chunkSize = Math.min(length, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int remaining = length;
		while (remaining > 0) {
			int n = in.read(chunk, 0, Math.min(remaining, chunk.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(chunk, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Every input field is reset before the attributes are read, so a value left over from an
	 * earlier input never carries over; enabled defaults to true and turns false only for kind 23
	 * with count 1.
	 */
	private void readInputAttrs(ArrayList attrs) {
		inputType = -1;
		fieldName = null;
		fieldValue = null;
		srcPath = null;
		hintText = null;
		tagInfo = null;
		tagIndex = -1;
		fieldWidth = -1;
		fieldHeight = -1;
		tabIndex = -1;
		checkedFlag = false;
		multipleFlag = false;
		maxSize = -1;
		cols = -1;
		enabled = true;
		for (int i=0; attrs != null && i < attrs.size(); i++) {
			Object h = attrs.get(i);
			if (h instanceof TypedCount) {
				TypedCount n = (TypedCount)h;
				if (n.kind == 27) { //TYPE
					inputType = n.count;
				} else if (n.kind == 61) {
					fieldWidth = n.count;
				} else if (n.kind == 62) {
					fieldHeight = n.count;
				} else if (n.kind == 15) { //CHECKED
					checkedFlag = n.count > 0 ? true : false;
				} else if (n.kind == 23) {
					enabled = n.count == 1 ? false : true;
				} else if (n.kind == 28) { //MULTIPLE
					multipleFlag = n.count > 0 ? true : false;
				} else if (n.kind == 66) {
					maxSize = n.count;
				} else if (n.kind == 68) {
					cols = n.count;
				} else if (n.kind == 60) {
					tabIndex = n.count;
				} else if (n.kind == 102) {
					tagIndex = n.count;
				}
			} else if (h instanceof RequestInfo) {
				RequestInfo n = (RequestInfo)h;
				if (n.type == 8) { //VALUE
					fieldValue = n.name;
				} else if (n.type == 9) { //NAME
					fieldName = n.name;
				} else if (n.type == 4) { //SRC
					srcPath = n.name;
				} else if (n.type == 3) {
					hintText = n.name;
				} else if (n.type == 103) {
					tagInfo = n.name;
				}
			}
		}
	}

	/**
	 * A scale attribute is changed from twelfths to percent, e.g. 6 gives 50; without one the
	 * width passes through.
	 */
	private int scaledWidth(int width) {
		return scalePercent >= 0 ? scalePercent * 100 / 12 : width;
	}

	private static String baseDirectory(String location) {
		String result = "";
		StringBuffer path = new StringBuffer();
		if (location != null && !"".equals(location)) {
			if (location.startsWith("http://") || location.startsWith("https://")) {
				String scheme = location.substring(0, location.indexOf("//") + 2);
				String temp = location.substring(scheme.length());
				// A query is cut only when "?" is not the first character after the scheme.
				if (temp.indexOf('?') > 0) {
					temp = temp.substring(0, temp.indexOf('?'));
				}
				int startIndex = temp.lastIndexOf('/');
				if (startIndex < 0) {
					path.append(scheme).append(temp).append("/");
					result = path.toString();
				} else {
					path.append(scheme).append(temp.substring(0, startIndex)).append("/");
					result = path.toString();
				}
			}
		}
		return result;
	}

	/**
	 * Resets every layout field to -1 first, so each tag sees only its own attributes and absent
	 * ones read as "not set".
	 */
	private void readLayoutAttrs(ArrayList attrs) {
		explicitColor = -1;
		tagBgColor = -1;
		layoutMode = -1;
		rowFlag = -1;
		alignMode = -1;
		fontSizeTag = -1;
		lineMode = -1;
		scalePercent = -1;
		heightHint = -1;
		widthHint = -1;
		
		if (attrs != null) {
			for (int i=0; attrs != null && i < attrs.size(); i++) {
				Object h = attrs.get(i);
				if (h instanceof TypedCount) { //Integer attribute
					TypedCount n = (TypedCount)h;
					if (n.kind == 35) {
						// Integer colors keep only the low 24 bits, so any alpha byte in the
						// attribute is dropped.
						explicitColor = n.count & 16777215;
					} else if (n.kind == 3) {
						tagBgColor = n.count & 16777215;
					} else if (n.kind == 58) {
						layoutMode = n.count;
					} else if (n.kind == 43) {
						rowFlag = n.count;
					} else if (n.kind == 11) {
						alignMode = n.count;
					} else if (n.kind == 12) {
						fontSizeTag = n.count;
					} else if (n.kind == 13) {
						lineMode = n.count;
					} else if (n.kind == 14) {
						scalePercent = n.count;
					} else if (n.kind == 59) {
						heightHint = n.count;
					} else if (n.kind == 60) {
						widthHint = n.count;
					}
				} else {
					// Anything other than TypedCount or RequestInfo aborts the parse with
					// IllegalArgumentException.
					if (!(h instanceof RequestInfo)) {
						throw new IllegalArgumentException();
					}
					RequestInfo h1 = (RequestInfo)h;
					if (h1.type == 20) {
						try {
							explicitColor = Integer.parseInt(h1.name.substring(h1.name.length() - 6), 16);
						} catch (Exception e) {
							explicitColor = -1;
						}
					}
				}
			}
		}
	}

	/**
	 * Reads an image block in steps and returns true while readCard should call again. In state 1
	 * a header gives the size, the count and a type byte that must be 0; in state 2 each call
	 * reads one entry. Returning false on a rejected header ends the loop with the rest of the
	 * block unread.
	 */
	private boolean readImageChunk(DataInputStream in) throws IOException {
		if (imageState == 1) {
			imageWidth = readInt32(in);
			imageHeight = readInt32(in);
			bytesRemaining -= 8;
			// Headers of 0x0, or with either side negative or above 1024, are rejected before the
			// count is read.
			if (imageWidth == 0 && imageHeight == 0) {
				return false;
			} else if (imageWidth < 0 || imageHeight < 0 || imageWidth > 1024 || imageHeight > 1024) {
				return false;
			}
			imageCount = readInt32(in);
			bytesRemaining -= 4;
			byte imageType = in.readByte();
			bytesRemaining--;
			if (imageType != 0) {
				return false;
			}
			imageState = 2;
			return true;
		} else if (imageState == 2) {
			if (imageIndex < imageCount) {
				int groupID = readInt32(in);
				int extensionType = readInt32(in);
				bytesRemaining -= 8;
				boolean isEmbedded = false;
				String extension;
				// Extension types 1 to 4 map to fixed MIME strings; any other type is marked
				// embedded, its four metadata strings are not read, and its data is read but not
				// decoded.
				if (extensionType == 1) {
					extension = "image/png";
				} else if (extensionType == 2) {
					extension = "image/jpg";
				} else if (extensionType == 3) {
					extension = "image/gif";
				} else if (extensionType == 4) {
					extension = "image/xmg";
				} else {
					extension = "dummy";
					isEmbedded = true;
				}
				String date = null;
				String title;
				// The four length-prefixed strings come in fixed order; only the second (date) and
				// third (title) are kept for the cache entry.
				if (!isEmbedded) {
					readSizedString(in, 0);
					date = readSizedString(in, 0);
					title = readSizedString(in, 0);
					readSizedString(in, 0);
				} else {
					title = null;
				}
				int imageSize = readInt32(in);
				bytesRemaining -= 4;
				if (imageSize > 0 && extension.length() > 0) {
					byte[] data = readBytes(in, imageSize);
					bytesRemaining -= imageSize;
					if (!isEmbedded) {
						ImageEntry imageEntry = getImage(imageWidth, groupID);
						Bitmap img;
						// Type 4 data goes through ImageStreamDecoder, using ARGB_8888 only when
						// it reports transparency and RGB_565 otherwise; other types go to
						// BitmapFactory, and any decode failure gives a null bitmap.
						if (extension != "dummy" && imageSize != 0) {
							if (imageSize > 0) {
								if (extensionType == 4) { //xmg format
									ImageStreamDecoder decoder = new ImageStreamDecoder(data);
									try {
										if (decoder.decode()) {
											img = Bitmap.createBitmap(decoder.pixels[0], 0, decoder.width, decoder.width, decoder.height, decoder.hasTransparency ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
										} else {
											img = null;
										}
									} catch (Exception ex) {
										ex.printStackTrace();
										img = null;
									}
									decoder.release();
								} else {
									img = BitmapFactory.decodeByteArray(data, 0, imageSize, AppConfig.decodeOptions);
								}
							} else {
								img = null;
							}
						} else {
							img = AppConfig.brokenImage;
						}
						if (img == AppConfig.brokenImage) {
						}
						// The bitmap goes to the entry the session holds for this group id, and
						// the raw bytes are written to ImageCache together with a HistoryEntry
						// keyed by that entry's key.
						if (imageEntry != null) {
							imageEntry.deliver(img, false);
							HistoryEntry entry = new HistoryEntry();
							entry.setTitle(title);
							entry.setDate(date);
							entry.sequence = imageSize;
							entry.setUrl(imageEntry.getKey());
							ImageCache.getInstance().writeEntry(extensionType, data, imageSize, entry);
							ImageCache.getInstance().addEntry(entry);
						}
					}
				} else {
					// An entry with size 0 delivers the broken-image bitmap to its group; a
					// negative size returns true without moving to the next entry.
					if (imageSize != 0) {
						return true;
					}
					ImageEntry imageEntry = getImage(imageWidth, groupID);
					if (imageEntry != null) {
						imageEntry.deliver(AppConfig.brokenImage, false);
					}
				}
				imageIndex++;
			}
			// After the last entry the state goes back to header mode and false ends the read loop
			// in readCard.
			if (imageIndex >= imageCount) {
				imageState = 1;
				imageCount = 0;
				imageIndex = 0;
				return false;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Reads page-wide settings: titles, domain, base directory, path, host values and the page
	 * type. Both leading bytes must equal 1, but the second is checked only after the lists are
	 * read, so the whole header has been consumed before an error is thrown.
	 */
	private void readHeader(DataInputStream in) throws IOException {
		if (closed) {
			return;
		}
		byte headerType = in.readByte();
		if (!sizeTracking) {
			bytesRead++;
		}
		if (headerType != 1) {
			throw new IllegalArgumentException("illegal <header> tag");
		}
		byte headerEnd = in.readByte();
		if (!sizeTracking) {
			bytesRead++;
		}
		readOptionalString();
		ArrayList children = readAttributeList();
		readAttributeList();
		if (headerEnd != 1) {
			throw new IllegalArgumentException("illegal <header> tag");
		}
		pageType = 2;
		basePath = "";
		String title = null;
		String pageDomain = null;
		String pageBaseHref = null;
		String pageTitle = null;
		// Order matters: a non-empty type-96 title clears any type-14 page title seen before it,
		// while a type-14 entry after it is kept.
		for (int i=0;i<children.size();i++) {
			Object h = children.get(i);
			if (h instanceof RequestInfo) {
				RequestInfo h1 = (RequestInfo)h;
				if (h1.type == 96) { //Title
					if (h1.name.length() > 0) {
						pageTitle = null;
						title = h1.name;
					} else {
						title = AppConfig.defaultTitle;
					}
				} else if (h1.type == 97) { // Domain
					pageDomain = h1.name;
				} else if (h1.type == 98) { // Base href
					pageBaseHref = baseDirectory(h1.name);
				} else if (h1.type == 99) { //Url path
					basePath = h1.name;
				} else if (h1.type == 93) {
					host.defaultUserAgent = h1.name;
					if (canvas != null) {
						canvas.pageTitle = h1.name;
					}
					// The shared UserInfo host value is set only by the first header seen while
					// autoUpdate is false; later pages leave it unchanged.
					if (!UserInfo.autoUpdate) {
						UserInfo.zglHost = h1.name;
						UserInfo.autoUpdate = true;
					}
				} else if (h1.type == 92) {
					if (canvas != null) {
						canvas.setLinkUrl(h1.name);
					}
				} else if (h1.type == 14) {
					pageTitle = h1.name;
				} else if (h1.type == 106) {
					UserInfo.defaultHomePage = h1.name;
				}
			} else if (h instanceof TypedCount) {
				TypedCount h2 = (TypedCount)h;
				if (h2.kind == 72) {
					linkFlag = h2.count == 0 ? 0 : h2.count == 1 ? 1 : -1;
				}
				if (94 == h2.kind && 1 == h2.count) {
					pageType = 1;
				}
			}
		}
		if (canvas != null) {
			canvas.loadPageData(title, pageDomain, pageBaseHref, pageTitle, null);
			// contentType, which the width, heading and radio rules compare with AppConfig
			// provider values, is derived from the domain and stays 0 when there is no canvas or
			// no domain.
			contentType = pageDomain == null ? 0 : WebTextUtils.getMailProviderType(pageDomain);
		}
		domain = pageDomain;
		baseHref = pageBaseHref;
		this.pageTitle = pageTitle;
		if (!closed && listener != null) {
			listener.onAction(this, 1, title);
		}
		// With paging on and pageNumber above 0, canvas and session are nulled so that cards
		// before the requested one are parsed but not drawn; readCard restores them.
		if (supportsPaging) {
			pageHistory = new ObjectStack();
			savedCanvas = canvas;
			if (pageNumber > 0) {
				savedSession = session;
				canvas = null;
				session = null;
			}
		}
	} 
	
	/**
	 * Reads one node by its leading byte: 1 is a leaf tag, 2 an element, and any other value
	 * consumes only that byte.
	 */
	private void readNode() throws IOException {
		if (closed) {
			return;
		}
		byte type = input.readByte();
		if (!sizeTracking) {
			bytesRead++;
		}
		if (type == 1) {
			readSimpleTag();
		} else if (type == 2) {
			readElement();
		}
	}
	
	/**
	 * An element with no children is handled only for tags 8, 106 and 103; any other empty element
	 * is read and dropped without reaching handleStartTag or handleTag.
	 */
	private void readElement() throws IOException {
		if (closed) {
			return;
		}
		byte simpleTag = input.readByte();
		if (!sizeTracking) {
			bytesRead++;
		}
		int childrenCount = readInt32(input);
		readOptionalString();
		ArrayList children = readAttributeList();
		ArrayList attrs = readAttributeList();
		if (childrenCount > 0 || simpleTag == 8 || simpleTag == 106 || simpleTag == 103) {
			ParseContext context = new ParseContext(this, simpleTag, childrenCount);
			handleStartTag(context, simpleTag, children, attrs);
			stack.push(context);
			
			// Tag 43 elements with startColumn 3 or more mark the layout dirty both before and
			// after their children.
			if (context.startLine == 43 && context.startColumn >= 3) {
				layoutDirty = true;
			}
			// Stops reading children once release sets closed, leaving the stream partly read.
			for (int i=0; i < childrenCount && !closed; i++) {
				readNode();
			}
			if (context.startLine == 13 || context.startLine == 14) {
				if (canvas != null) {
					canvas.onPause();
				}
				inLine = false;
			}
			// The listed block tags end their line at close, forcing the next leaf onto alignFlags
			// 16. Tags 4 and 5 skip this when they opened inline, and tag 43 skips it on
			// narrowInputProvider pages.
			if (context.startLine == 4 && !needsSpaceA || context.startLine == 5 && !needsSpaceB || context.startLine == 6 ||
					context.startLine == 19 || context.startLine == 42 || context.startLine == 15 || 
					context.startLine == 59 ||
					context.startLine == 13 || context.startLine == 14 || 
					context.startLine == 16 && context.startColumn >= 3 ||
					context.startLine == 43 && context.startColumn >= 3 && contentType != AppConfig.narrowInputProvider || 
					context.startLine == 46) {
				layoutDirty = true;
				lineStarted = true;
			}
			if (context.startLine == 4 && needsSpaceA) {
				needsSpaceA = false;
			}
			if (context.startLine == 5 && needsSpaceB) {
				needsSpaceB = false;
			}
			if (context.inLink && canvas != null) {
				canvas.finishBatch();
			}
			if (context.lastMatch >= 0 && canvas != null) {
				canvas.popStyle();
			}
			if (context.startLine == 102) {
				inEvent = false;
				if (canvas != null) {
					canvas.clearRequest();
				}
			}
			if (context.startLine == 21) {
				collectWidgets = false;
			}
			// After the pop, the parent's style, colors, link name, key and group are restored, so
			// an element's effects never reach its siblings.
			stack.pop();
			
			ParseContext parent = (ParseContext)stack.peek();
			groupId = -1;
			style = newPageRequest(parent.color, parent.fontIndex);
			foreColor = parent.align;
			if (parent.lastDepth >= 0) {
				bgColor = parent.lastDepth;
			} else {
				bgColor = -1;
			}
			inputName = parent.href;
			currentKey = parent.tagName;
			groupId = parent.startOffset;
			if (context.startLine == 43 && context.startColumn >= 3) {
				layoutDirty = true;
			}
		}
	}
	
	/**
	 * Leaf tag layout: tag byte, optional text, children list, then attribute list, all passed
	 * straight to handleTag.
	 */
	private void readSimpleTag() throws IOException {
		String value;
		ArrayList children;
		ArrayList attrs;
		if (closed) {
			return;
		}
		int tag = input.readByte();
		if (!sizeTracking) {
			bytesRead++;
		}
		value = readOptionalString();
		children = readAttributeList();
		attrs = readAttributeList();
		handleTag(tag, value, children, attrs);
	}
	
	private String readOptionalString() throws IOException {
		String result = null;
		
		byte type = input.readByte();
		if (!sizeTracking) {
			bytesRead++;
		}

		// Marker 2 means a length-prefixed string follows; 1 or any other marker means no string
		// and nothing further is read.
		if (type != 1) {
			if (type == 2) {
				result = readUtf8String(input);
			}
		}
		return result;
	}
	
	private ArrayList readAttributeList() throws IOException { 
		int length = readInt32(input);
		// Capacity is capped at 16 so a large count read from the stream does not allocate ahead;
		// a count of 0 or less yields an empty list without reading more.
		ArrayList result = new ArrayList(length > 0 ? Math.min(length, 16) : 0);
		if (length <= 0) {
			return result;
		}
		for (int i = 0; i < length;i++) {
			result.add(readAttribute());
		}
		return result;
	}
	
	/**
	 * Each attribute is a name byte and a type byte, followed by a little-endian int for type 1 or
	 * a length-prefixed string for type 2; other types abort with IllegalArgumentException.
	 */
	private Object readAttribute() throws IOException {
		Object result;
		byte name = input.readByte();
		byte type = input.readByte();
		if (!sizeTracking) {
			bytesRead += 2;
		}
		if (type == 1) {
			int val = readInt32(input);
			result = new TypedCount(this, name, val);
		} else if (type == 2) {
			String text = readUtf8String(input);
			result = new RequestInfo(this, name, text);
		} else {
			throw new IllegalArgumentException();
		}
		return result;
	}
	
	/**
	 * Bottom-of-stack context holding the page defaults that every element close can fall back to:
	 * base text size, color 0 and alignFlags 16.
	 */
	private ParseContext createRootState() {
		ParseContext result = new ParseContext(this, 20, 1);
		result.bold = 0;
		result.align = 0;
		result.color = 0;
		result.fontIndex = TextStyle.baseTextSize;
		result.sizeLevel = 0;
		result.underline = 0;
		result.listLevel = 16;
		return result;
	}
	
	/*
	 * Parses a single WML card. Returns whether more cards follow.
	 */
	private boolean readCard() throws IOException {
		// Reads and renders one card and returns whether another follows. Between cards it reads a
		// status int and optional image data, and a bad status aborts the parse with IOException.
		boolean moreCards;
		if (closed) {
			return false;
		}
		if (supportsPaging) {
		}
		input.readByte();
		byte tag = input.readByte();
		if (!sizeTracking) {
			bytesRead += 2;
		}
		int childrenCount = readInt32(input);
		readOptionalString();
		// A card tag other than 3, 56 or 117 ends parsing at once, before its attribute lists are
		// read.
		if (tag != 3 && tag != 56 && tag != 117) {
			return false;
		}
		ArrayList children = readAttributeList();
		ArrayList attrs = readAttributeList();
		moreCards = true;
		// A kind-100 entry with count 1 marks this as the last card, so no status int is read
		// after it.
		for (int i=0; i<children.size(); i++) {
			Object h = children.get(i);
			if (h instanceof TypedCount) {
				TypedCount h2 = (TypedCount)h;
				if (h2.kind == 100 && h2.count == 1) {
					moreCards = false;
					break;
				}
			}
		}
		nextUrl = null;
		if (children != null && children.size() > 0) {
			for (int i =0; i< children.size(); i++) {
				Object h = children.get(i);
				if (h instanceof RequestInfo) {
					RequestInfo h1 = (RequestInfo)h;
					// A type-95 entry builds the next part's URL from the host value, basePath and
					// the name, and queues it with the current session.
					if (h1 != null && h1.type == 95) {
						nextUrl = new StringBuffer().append("http://").append(this.host != null && this.host.getUserAgent() != null ? this.host.getUserAgent() : "").append(this.basePath).append(h1.name).toString();
						if (session != null) {
							session.addItem(-1, nextUrl, null, pageType);
						}
					}
				}
			}
		}
		ParseContext context = new ParseContext(this, tag, childrenCount);
		handleStartTag(context, tag, children, attrs);
		stack.push(context);
		for (int i=0; i < childrenCount; i++) {
			readNode();
		}
		
		if (context.inLink && canvas != null) {
			canvas.finishBatch();
		}
		if (context.lastMatch >= 0 && canvas != null) {
			canvas.popStyle();
		}
		stack.pop();
		context = (ParseContext)stack.peek();
		style = newPageRequest(context.color, context.fontIndex);
		foreColor = context.align;
		if (context.lastDepth >= 0) {
			bgColor = context.lastDepth;
		} else {
			bgColor = -1;
		}
		inputName = context.href;
		if (requestUrl == null && 0 != 0 && this.session != null && !this.session.isEmpty()) {
		}
		// The listener fills pageInfo[0] for the history. For example with pageNumber 2 the
		// history reaches size 2 after the second card, so canvas is restored just for the third
		// card (index 2) and nulled again after it. With pageNumber 0 only the first card is
		// drawn.
		if (supportsPaging) {
			int[] pageInfo = new int[1];
			if (listener != null) {
				listener.onAction(this, 3, pageInfo);
			}
			if (pageHistory != null) {
				pageHistory.push(new Integer(pageInfo[0]));
			}
			if (pageNumber > 0 && pageHistory.getSize() == pageNumber) { //If pageNumber is > 0, then we only want to load one page.
				canvas = savedCanvas;
				session = savedSession;
			} else {
				canvas = null;
				session = null;
			}
		}
		if (closed) {
			return false;
		}
		if (moreCards) {
			int val = readInt32(input);
			// Status 220 with webAccel on is followed by an image block: a byte count, the chunks,
			// then a trailing int. Read errors in this block are printed and swallowed.
			if (UserInfo.webAccel && val == 220) {
				try {
					bytesRemaining = readInt32(input);
					while (readImageChunk(input)) {
					}
					readInt32(input);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			if (val != 200 && val != 210 && val != 220) {
				throw new IOException("cgi: " + Integer.toString(val));
			}
			// Each following card gets a new PageLoader3 pushed onto pageList, which becomes the
			// session that later image tags and getImage use.
			if (pageList != null && nextUrl != null && this.host != null) {
				session = new PageLoader3(requestUrl, referrer, host, baseHref == null, true, true);
				pageList.push(session);
			}
		}
		return moreCards;
	}

	/*
	 * Fills the pagination selectors with every page read.
	 */
	private void updatePagers() {
		// Does nothing unless paging produced at least one history entry.
		if (closed || pageHistory == null || pageHistory.getSize() <= 0) {
			return;
		}
		int pageCount = pageHistory.getSize();
		String[] pageKeys = new String[pageCount];
		String[] pageValues = new String[pageCount];
		StringBuffer buffer = new StringBuffer();
		// Keys are zero-based page indexes and labels use the one-based number: three pages give
		// keys "0" to "2".
		for (int i=0;i<pageCount;i++) {
			pageKeys[i] = Integer.toString(i);
			buffer.append("第").append(Integer.toString(i + 1)).append("页");
			pageValues[i] = buffer.toString();
			buffer.delete(0, buffer.length() - 1);
			buffer.setLength(0);
		}
		if (topPager != null) {
			topPager.setOptions(pageKeys, pageValues, pageNumber);
		}
		if (bottomPager != null) {
			bottomPager.setOptions(pageKeys, pageValues, pageNumber);
		}
		// onResume is called on the target only when more than one page was read.
		if (pageCount <= 1) {
			return;
		}
		PageController target;
		target = canvas == null ? savedCanvas : canvas;
		if (target != null) {
			target.onResume();
		}
	}

	/*
	 * Returns the ImageEntry for a group id.
	 */
	public ImageEntry getImage(int scaledWidth, int groupID) {
		return session.getItem(groupID);
	}
	
	/*
	 * Reads a string prefixed by its byte count.
	 */
	public String readSizedString(DataInputStream in, int length) throws IOException {
		// A length of 0 or less gives null and reads no bytes; otherwise the bytes are decoded
		// with the platform default charset. Both the prefix and the payload are taken off
		// bytesRemaining.
		int length1 = readInt32(in);
		bytesRemaining -= 4;
		String result;
		if (length1 > 0) {
			byte[] value = readBytes(in, length1);
			result = new String(value);
			bytesRemaining -= length1;
		} else {
			result = null;
		}
		return result;
	}
	
	/**
	 * For each stored form value, every text field whose getUrl2 equals its title gets its text
	 * set to the value; holders with a null title or value change nothing.
	 */
	public void applyFormValues() {
		for (int i=0;i<formValues.size();i++) {
			ValueHolder holder = (ValueHolder)formValues.get(i);
			for (int j=0;j<textFields.size();j++) {
				TextElement element = (TextElement)textFields.get(j);
				if (holder.title != null && holder.title.equals(element.getUrl2()) && holder.url != null) {
					element.updateFullText(holder.url);
				}
			}
		}
	}
	
	/**
	 * Needs host and host.pageRequest to be non-null; the constructor calls this too.
	 */
	public boolean shouldCache() {
		return host.pageRequest.useCache;
	}
	
	public boolean isAltType() {
		return useAlt;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public int getLoadedCount() {
		return loadedCount;
	}

	/*
	 * Flags the page for destruction.
	 */
	public void release() {
		closed = true;
		canvas = null;
		session = null;
		savedCanvas = null;
		savedSession = null;
		listener = null;
	}

	/*
	 * Nothing to set up: parseDocument resets the parser's state itself.
	 */
	public void prepare() {
	}

	/*
	 * Returns whether the parser has been released.
	 */
	public boolean isClosed() {
		return closed;
	}

	/*
	 * Reads the page's header and all of its cards, then finishes the page.
	 */
	public byte[] parseDocument() throws IOException {
		// Resets all parse and image state and pushes the root context, then reads a leading byte
		// that is not checked, the header, and cards until readCard returns false. The result is
		// always null; output goes to the canvas and the listener.
		if (!closed) {
			imageState = 1;
			imageWidth = 0;
			imageHeight = 0;
			imageCount = 0;
			imageIndex = 0;

			UserInfo.defaultHomePage = null;
			stack.removeAllElements();
			ParseContext defaultTag = createRootState();
			stack.push(defaultTag);
			alignFlags = 16;
			verticalSpace = 0;
			defaultGap = 10;
			inEvent = false;
			lineStarted = false;
			layoutDirty = false;
			inLine = false;

			style = newPageRequest(defaultTag.color, defaultTag.fontIndex);
			foreColor = defaultTag.align;
			bgColor = defaultTag.lastMatch;
			inputName = defaultTag.href;

			basePath = "";
			selectName = null;
			selectValue = null;
			optionIndex = 0;
			selectedIndex = 0;
			optionTexts = null;
			optionValues = null;
			optionGroups = null;
			optionChecked = null;
			closed = false;
			stopped = false;
			pendingFlush = false;
			
			input.readByte();
			if (!sizeTracking) {
				bytesRead++;
			}
			
			readHeader(input);

			// readCard itself reads the status int and any image data between cards, so this loop
			// needs no body.
			while (readCard()) {
			}

			applyFormValues();
			// The bottom pagination strip is drawn only when more than one card was read.
			if (supportsPaging && pageHistory != null) {
				if (pageHistory.getSize() > 1) {
					renderPagination(false);
				}
			}
			updatePagers();
	
			if (!closed) {
				if (listener != null) {
					// Action 2 tells the listener the page is finished, after the header sent
					// action 1 and each paged card action 3.
					listener.onAction(this, 2, null);
				}
			}
			
			canvas.reload();
			stack.removeAllElements();
			canvas = null;
		}
		return null;
	}
	
	public String getBasePath() {
		return basePath;
	}

	/*
	 * The parser keeps no target frame or pane mode of its own (it never sends actions 9 and 10
	 * that ask for them).
	 */
	public String getTarget() {
		return null;
	}

	public int getNavigation() {
		return 0;
	}
	
	public ObjectStack getPageHistory() {
		return pageHistory;
	}
	
	/**
	 * Clears the static counter, which is shared by every parser instance.
	 */
	public void resetByteCount() {
		bytesRead = 0;
	}
}
