/*
 * Acts as a browser address bar on top of EditText, switching between a read-only title view and
 * an editable field with a dropdown of suggestions. setSearchActive swaps the two views, fills the
 * field and opens the popup; every text change then runs updateIcons and updateSuggestions, which
 * rebuild the static suggestionItems list from BrowserDatabase history plus generated domain
 * completions and a search hint. The engine icon beside the field shows the earth, a search engine
 * or the bookmark state, and its id is cached in engineIconRes so onResize can tell which meaning
 * a selection has. The setters for the display, action icon, engine icon, container and
 * placeholder views must be called before the methods that use those views.
 */
package com.pellanex.xbrowser.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.pellanex.xbrowser.AListTest$BaseItem;
import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.HistoryActivity;
import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.gowidgetutils.XProfileParser$SearchEngineType;
import com.alnora.gobrowser.webpage.PagePane;
import com.alnora.gobrowser.webpage.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import unnamed.SizeChangeListener;
import unnamed.SuggestionTapListener;
import unnamed.SuggestionSelection;
import unnamed.SuggestionAdapter;
import unnamed.PopupTouchInterceptor;
import unnamed.SuggestionShowKeyboardHandler;
import unnamed.SuggestionClickListener2;
import unnamed.SuggestionDismissListener;
import unnamed.ItemPopupMenu;
import unnamed.ThemeManager;
import unnamed.BrowserDatabase;

/**
 * Implements SizeChangeListener so the ItemPopupMenu built in initViews can call back into
 * onResize; the suggestion data is held in static fields shared by every instance.
 */
public class SuggestionEditText extends EditText implements SizeChangeListener {
   /**
    * Number of history entries in suggestionItems after the last filter, taken before domain
    * completions and the search hint are appended, so entries at or past this index are generated
    * strings.
    */
   private static int suggestionCount;
   /**
    * Engine icon ids in engine-index order; updateIcons indexes it with UserInfo.searchEngine and
    * isSearchEngineIcon scans it.
    */
   private static final int[] searchIconIds = new int[]{2130837765, 2130837767, 2130837768};
   /**
    * Search hint format strings in the same engine order, each filled with the typed text by
    * updateSuggestions.
    */
   private static final int[] hintStringIds = new int[]{R.string.search_hint_baidu, R.string.search_hint_google, R.string.search_hint_yahoo};
   /**
    * Rebuilt by filterSuggestions on each update; holds first-pass URL strings, then history item
    * objects, then generated completion strings and the hint.
    */
   private static ArrayList suggestionItems = new ArrayList();
   /**
    * Pool of 32 highlight ranges reused by position, so filterSuggestions can mark the matched
    * span of the n-th entry without allocating.
    */
   private static ArrayList suggestionViews = new ArrayList(32);
   private static final int[] bookmarkIconIds = new int[]{2130837586, 2130837587};
   /**
    * Looked up on the first search and then shared by all instances; its hrefs array gives the
    * per-engine URL prefix.
    */
   private static XProfileParser$SearchEngineType searchEngine;
   private BrowserActionInterface browserAction;
   private ItemPopupMenu dropdownHelper;
   private Drawable earthIcon;
   private ImageView engineIcon;
   /**
    * Display mode chosen by setMode; values 1 to 4 get icon handling, other values are only
    * stored.
    */
   private int mode = 3;
   /**
    * Last bookmark state painted on the engine icon; setMode sets it back to the earth id so the
    * next setBookmarked call always repaints.
    */
   private int bookmarkIconRes = 2130837766;
   private boolean searchEnabled;
   /**
    * Id of the image now on engineIcon; setEngineIcon skips redraws when it matches, and
    * isSearchEngineIcon and hasCustomEngineIcon read it to decide what the icon means. It starts
    * as the earth id, matching the drawable setEngineIconView installs.
    */
   private int engineIconRes = 2130837766;
   /**
    * Id now on actionIcon; it starts at 0, so the first setLeftIcon call always applies.
    */
   private int actionIconRes;
   private Drawable googleIcon;
   private Drawable baiduIcon;
   private Drawable yahooIcon;
   private InputMethodManager inputMethodManager;
   private GestureDetector gestureDetector;
   private LayoutInflater inflater;
   private TextView displayView;
   private View containerView;
   private boolean bookmarked = false;
   /**
    * One listener shared by this field, displayView, actionIcon and engineIcon; onKeyDown also
    * calls it directly for Enter.
    */
   private View.OnClickListener clickListener = new SuggestionClickListener2(this);
   private Drawable bookmarkOnIcon;
   private Drawable bookmarkOffIcon;
   private ImageView actionIcon;
   private PopupWindow suggestionPopup;
   private ListView suggestionList;
   private SuggestionAdapter suggestionAdapter;
   private String pageUrl;
   private String pageTitle;
   private View placeholderView;
   private Handler handler;

   /**
    * Each constructor creates the handler and then runs initViews; setSearchActive later posts to
    * that handler.
    */
   public SuggestionEditText(Context context) {
      super(context);
      this.handler = new SuggestionShowKeyboardHandler(this);
      this.initViews(context);
   }

   public SuggestionEditText(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.handler = new SuggestionShowKeyboardHandler(this);
      this.initViews(context);
   }

   public SuggestionEditText(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.handler = new SuggestionShowKeyboardHandler(this);
      this.initViews(context);
   }

   /**
    * The static accessors from here on let other classes read private fields, or call private
    * methods, by passing the instance.
    */
   public static String pageTitleOf(SuggestionEditText text) {
      return text.pageTitle;
   }

   public static String pageUrlOf(SuggestionEditText text) {
      return text.pageUrl;
   }

   public static ListView suggestionListOf(SuggestionEditText text) {
      return text.suggestionList;
   }

   public static SuggestionAdapter suggestionAdapterOf(SuggestionEditText text) {
      return text.suggestionAdapter;
   }

   public static Handler handlerOf(SuggestionEditText text) {
      return text.handler;
   }

   public static Drawable baiduIconOf(SuggestionEditText text) {
      return text.baiduIcon;
   }

   public static Drawable googleIconOf(SuggestionEditText text) {
      return text.googleIcon;
   }

   public static Drawable yahooIconOf(SuggestionEditText text) {
      return text.yahooIcon;
   }

   public static Drawable earthIconOf(SuggestionEditText text) {
      return text.earthIcon;
   }

   public static int engineIconResOf(SuggestionEditText text) {
      return text.engineIconRes;
   }

   public static ArrayList getSuggestionViews() {
      return suggestionViews;
   }

   public static ItemPopupMenu dropdownHelperOf(SuggestionEditText text) {
      return text.dropdownHelper;
   }

   public static int[] getHintStringIds() {
      return hintStringIds;
   }

   public static TextView displayViewOf(SuggestionEditText text) {
      return text.displayView;
   }

   public static GestureDetector gestureDetectorOf(SuggestionEditText text) {
      return text.gestureDetector;
   }

   public static InputMethodManager inputMethodManagerOf(SuggestionEditText text) {
      return text.inputMethodManager;
   }

   public static void dispatchUpdateIcons(SuggestionEditText text) {
      text.updateIcons();
   }

   public static ImageView actionIconOf(SuggestionEditText text) {
      return text.actionIcon;
   }

   public static int[] getSearchIconIds() {
      return searchIconIds;
   }

   public static int actionIconResOf(SuggestionEditText text) {
      return text.actionIconRes;
   }

   public static ArrayList getSuggestionItems() {
      return suggestionItems;
   }

   public static PopupWindow suggestionPopupOf(SuggestionEditText text) {
      return text.suggestionPopup;
   }

   public static int getSuggestionCount() {
      return suggestionCount;
   }

   public static ImageView engineIconOf(SuggestionEditText text) {
      return text.engineIcon;
   }

   public static boolean hasCustomEngineIconOf(SuggestionEditText text) {
      return text.hasCustomEngineIcon();
   }

   public static boolean isSearchEngineIconOf(SuggestionEditText text) {
      return text.isSearchEngineIcon();
   }

   public static boolean searchEnabledOf(SuggestionEditText text) {
      return text.searchEnabled;
   }

   public static LayoutInflater inflaterOf(SuggestionEditText text) {
      return text.inflater;
   }

   public static void dispatchSearchActive(SuggestionEditText text, boolean active) {
      text.setSearchActive(active);
   }

   /**
    * Loads themed drawables, each with a fallback resource id, fills the shared highlight pool
    * once, and builds the suggestion popup around an inflated ListView bound to a
    * SuggestionAdapter.
    */
   private void initViews(Context context) {
      this.bookmarkOffIcon = ThemeManager.getInstance().getDrawable("topbar_addbm_off", 2130837735);
      this.bookmarkOnIcon = ThemeManager.getInstance().getDrawable("topbar_addbm_on", 2130837736);
      this.earthIcon = ThemeManager.getInstance().getDrawable("widget_inputer_searchicon_earth", 2130837766);
      this.baiduIcon = ThemeManager.getInstance().getDrawable("widget_inputer_searchicon_baidutop", 2130837765);
      this.googleIcon = ThemeManager.getInstance().getDrawable("widget_inputer_searchicon_googletop", 2130837767);
      this.yahooIcon = ThemeManager.getInstance().getDrawable("widget_inputer_searchicon_yytop", 2130837768);
      SuggestionSelection selection;
      // Only the first instance to get here fills the pool, so later instances share those 32
      // entries, each created with that first instance.
      if(suggestionViews.size() == 0) {
         for(int index = 0; index < 32; ++index) {
            selection = new SuggestionSelection(this);
            suggestionViews.add(selection);
         }
      }

      // Used by onKeyDown to hide the soft keyboard when Enter is pressed on empty text.
      this.inputMethodManager = (InputMethodManager)context.getSystemService("input_method");
      this.gestureDetector = new GestureDetector(new SuggestionTapListener(this));
      this.inflater = LayoutInflater.from(context);
      this.suggestionList = (ListView)this.inflater.inflate(2130903115, null);
      this.suggestionAdapter = new SuggestionAdapter(this);
      this.suggestionList.setAdapter(this.suggestionAdapter);
      // -1 for both sizes is MATCH_PARENT, so the popup takes the full available width and height.
      this.suggestionPopup = new PopupWindow(this.suggestionList, -1, -1);
      // -1 is opaque white.
      this.suggestionPopup.setBackgroundDrawable(new ColorDrawable(-1));
      // Mode 1 is INPUT_METHOD_NEEDED, which keeps the soft keyboard usable while the list is
      // shown.
      this.suggestionPopup.setInputMethodMode(1);
      this.suggestionPopup.setTouchable(true);
      this.suggestionPopup.setOutsideTouchable(false);
      this.suggestionPopup.setTouchInterceptor(new PopupTouchInterceptor(this));
      this.suggestionPopup.setOnDismissListener(new SuggestionDismissListener(this));
      this.setOnClickListener(this.clickListener);
      this.dropdownHelper = new ItemPopupMenu(context, this);
      // Registers this as the SizeChangeListener, so a pick in that menu reaches onResize.
      this.dropdownHelper.setListener(this);
   }

   @Override
   public void onRefresh() {
   }

   /**
    * Indexes at 3 or above are ignored, because hrefs is only indexed for the three engines.
    */
   private void openSearch(int engineIndex, String query) {
      if(engineIndex < 3) {
         // The single-argument encode uses the platform default charset; for example "a b" becomes
         // "a+b".
         String encoded = URLEncoder.encode(query);
         // The engine table is looked up once and cached in the static field for every instance.
         if(searchEngine == null) {
            searchEngine = XProfileParser$SearchEngineType.forName("");
         }

         // The request URL is the engine's href prefix followed directly by the encoded query.
         this.browserAction.onStateChanged(searchEngine.hrefs[engineIndex] + encoded, false, true, 0, false);
      }
   }

   public static void dispatchSearch(SuggestionEditText text, int engineIndex, String query) {
      text.openSearch(engineIndex, query);
   }

   /**
    * The placeholder always takes the opposite state: GONE (8) when the container is VISIBLE (0),
    * VISIBLE for any other value; setContainerView and setPlaceholderView must have been called
    * first.
    */
   public void setContainerVisibility(int visibility) {
      this.containerView.setVisibility(visibility);
      if(visibility == 0) {
         this.placeholderView.setVisibility(8);
      } else {
         this.placeholderView.setVisibility(0);
      }
   }

   /**
    * Callback from dropdownHelper. While the engine icon shows a search engine, the index becomes
    * the global engine choice and the list and icons are refreshed so the hint and icon follow it;
    * otherwise iconRes chooses between adding the current page as a bookmark (off id) and removing
    * it (on id), and other ids do nothing.
    */
   @Override
   public void onResize(int engineIndex, int iconRes) {
      if(this.isSearchEngineIcon()) {
         // This static value indexes searchIconIds and hintStringIds, so it has to stay in 0..2.
         UserInfo.searchEngine = engineIndex;
         this.suggestionAdapter.notifyDataSetChanged();
         this.updateIcons();
      } else {
         // Bookmark actions use the page currently in PagePane.instance, not pageUrl.
         String title = PagePane.instance.getTitle();
         String url = PagePane.instance.getUrl();
         switch(iconRes) {
         case 2130837735:
            BrowserDatabase.rootFolder.addBookmark(url, title, true);
            UiUtils.showToast(this.getContext(), R.string.bookmark_added);
            break;
         case 2130837736:
            BrowserDatabase.rootFolder.removeBookmark(url, true, true);
            UiUtils.showToast(this.getContext(), R.string.bookmark_removed);
            break;
         default:
            break;
         }
      }
   }

   /**
    * Applies only when the mode changes or force is set. Mode 2 shows the bookmark state on the
    * engine icon; modes 1, 3 and 4 put the earth icon back and choose a left icon; other values
    * are only stored.
    */
   public void setMode(int newMode, boolean force) {
      if(this.mode != newMode || force) {
         this.mode = newMode;
         if(this.mode == 2) {
            // Re-applies the stored state; it repaints only if bookmarkIconRes differs from the
            // target bookmark id.
            this.setBookmarked(this.bookmarked);
            this.setLeftIcon(2130837540);
         } else {
            if(this.mode == 1) {
               // Resetting to the earth id means a later setBookmarked call in mode 2 always
               // repaints, whichever state it sets.
               this.bookmarkIconRes = 2130837766;
               this.setEngineIcon(this.bookmarkIconRes);
               this.setLeftIcon(2130837542);
            } else if(this.mode == 3) {
               this.bookmarkIconRes = 2130837766;
               this.setEngineIcon(this.bookmarkIconRes);
               this.setLeftIcon(2130837530);
            } else if(this.mode == 4) {
               this.bookmarkIconRes = 2130837766;
               this.setEngineIcon(this.bookmarkIconRes);
               this.setLeftIcon(2130837540);
            }

         }
      }
   }

   public void setContainerView(View view) {
      this.containerView = view;
   }

   public void setDisplayView(TextView view) {
      // The title view shown while the field is inactive; it shares clickListener with the field
      // and both icons.
      this.displayView = view;
      this.displayView.setOnClickListener(this.clickListener);
   }

   public void setActionIcon(ImageView view) {
      this.actionIcon = view;
      this.actionIcon.setOnClickListener(this.clickListener);
      this.actionIcon.setFocusable(true);
   }

   public void setBrowserAction(BrowserActionInterface action) {
      this.browserAction = action;
   }

   /**
    * Needs setDisplayView first; pageUrl is what showDropdown later puts into the field.
    */
   public void setPageInfo(String title, String url) {
      this.pageTitle = title;
      this.pageUrl = url;
      this.displayView.setText(title);
   }

   public void setSearchEnabled(boolean enabled) {
      this.searchEnabled = enabled;
   }

   public void setPlaceholderView(View view) {
      this.placeholderView = view;
   }

   public void setEngineIconView(ImageView view) {
      // Starts on the earth drawable, which matches the initial engineIconRes, so setEngineIcon's
      // change check holds from the start.
      this.engineIcon = view;
      this.engineIcon.setOnClickListener(this.clickListener);
      this.engineIcon.setImageDrawable(this.earthIcon);
   }

   /**
    * Picks icons from mode, focus, popup state and text. In mode 2 with the popup closed, only the
    * left icon changes and the bookmark icon stays; with focus and the popup open, empty text and
    * text with a dot get the earth icon while other text gets the current engine's icon, e.g.
    * "news" shows the engine and "news.com" the earth; every other state falls back to the earth
    * icon.
    */
   private void updateIcons() {
      if(this.mode == 2 && !this.suggestionPopup.isShowing()) {
         this.setLeftIcon(2130837530);
      } else if(this.isFocused() && this.suggestionPopup.isShowing()) {
         String input = this.getText().toString();
         if(input.length() == 0) {
            this.setLeftIcon(2130837523);
            this.setEngineIcon(2130837766);
         } else if(this.hasDot(input.toString())) {
            this.setLeftIcon(2130837530);
            this.setEngineIcon(2130837766);
         } else {
            this.setLeftIcon(2130837541);
            // Throws ArrayIndexOutOfBoundsException unless UserInfo.searchEngine is 0, 1 or 2.
            this.setEngineIcon(searchIconIds[UserInfo.searchEngine]);
         }
      } else {
         this.setLeftIcon(2130837530);
         this.setEngineIcon(2130837766);
      }

   }

   /**
    * Any dot counts, including a trailing one, so "abc." is already treated as an address.
    */
   private boolean hasDot(String input) {
      return input.indexOf(".") >= 0;
   }

   /**
    * Does nothing until the highlight pool exists. Builds the list in three stages: history
    * matches and domain completions from filterSuggestions, then one search hint for non-empty
    * input, always last. For example, input "abc" with no history match gives abc.com, abc.cn,
    * abc.com.cn, abc.net and then the hint with "abc" filled in.
    */
   private void updateSuggestions(String input) {
      if(suggestionViews.size() != 0) {
         filterSuggestions(input.toString());
         if(input.length() > 0) {
            // The hint format is picked by the current engine index and filled with the raw input.
            String hint = this.getContext().getString(hintStringIds[UserInfo.searchEngine], new Object[]{input});
            suggestionItems.add(hint);
         }

         if(this.suggestionAdapter != null) {
            this.suggestionAdapter.notifyDataSetChanged();
         }

      }
   }

   // First pass adds matching flagged entries by URL, second pass the other matching history items.
   private static void filterSuggestions(String input) {
      // The list is shared and cleared here, so earlier contents are lost on every call.
      suggestionItems.clear();
      int historySize = BrowserDatabase.historyItems.size();
      int inputLength = input.length();
      int count = 0;

      for(int pass = 0; pass < 2; ++pass) {
         // count is not reset between passes, so both passes together stop at 25 entries: the
         // check admits count 24, that entry is added and count becomes 25.
         for(int index = 0; index < historySize && count <= 24; ++index) {
            AListTest$BaseItem item = (AListTest$BaseItem)BrowserDatabase.historyItems.get(index);
            // The cast expects each history entry to be a HistoryActivity.HistoryItem.
            if(pass == 0 && ((HistoryActivity.HistoryItem)item).hidden) {
               // Only the first pass skips URLs already listed; the second pass adds entries
               // without that check.
               if(!containsSuggestion(item.url)) {
                  // Only the URL is lowercased and the input is compared as given, so for example
                  // "Abc" does not match "abc.com".
                  String lowerUrl = item.url.toLowerCase();
                  int matchStart;
                  if(inputLength > 0) {
                     matchStart = lowerUrl.indexOf(input);
                     if(matchStart < 0) {
                        continue;
                     }
                  } else {
                     matchStart = -1;
                  }

                  // The highlight slot is the entry's position in the list, which stays below 25
                  // and so inside the 32-entry pool.
                  SuggestionSelection selection = (SuggestionSelection)suggestionViews.get(count);
                  if(matchStart < 0) {
                     selection.start = 0;
                     selection.end = 0;
                  } else {
                     selection.start = matchStart;
                     selection.end = matchStart + inputLength;
                  }

                  // First-pass entries are stored as URL strings and second-pass ones as the
                  // history item itself; containsSuggestion handles both.
                  suggestionItems.add(item.url);
                  ++count;
               }
            } else if(pass == 1 && !((HistoryActivity.HistoryItem)item).hidden) {
               String lowerUrl = item.url.toLowerCase();
               int matchStart;
               if(inputLength > 0) {
                  matchStart = lowerUrl.indexOf(input);
                  if(matchStart < 0) {
                     continue;
                  }
               } else {
                  matchStart = -1;
               }

               SuggestionSelection selection = (SuggestionSelection)suggestionViews.get(count);
               if(matchStart < 0) {
                  selection.start = 0;
                  selection.end = 0;
               } else {
                  selection.start = matchStart;
                  selection.end = matchStart + inputLength;
               }

               suggestionItems.add(item);
               ++count;
            }
         }
      }

      // Counted before domain completions are added, so only history entries are included.
      suggestionCount = suggestionItems.size();
      buildDomainSuggestions(input, suggestionItems);
   }

   // Appends common host prefixes and domain suffixes for the typed text.
   public static void buildDomainSuggestions(String input, ArrayList list) {
      // Null or empty input gets only the two host prefixes in the else branch.
      if(input != null && input.length() != 0) {
         int length = input.length();
         if(input.length() > 0) {
            // For a trailing dot, input that already has "com" but no "cn" gets only cn and net;
            // anything else gets six suffixes. For example "abc." gives abc.com, abc.net, abc.cn,
            // abc.com.cn, abc.org and abc.org.cn, while "abc.com." gives abc.com.cn and
            // abc.com.net.
            if(input.endsWith(".")) {
               if(input.indexOf("com") != -1 && input.indexOf("com.cn") == -1 && input.indexOf("cn") == -1) {
                  list.add(input + "cn");
                  list.add(input + "net");
               } else {
                  list.add(input + "com");
                  list.add(input + "net");
                  list.add(input + "cn");
                  list.add(input + "com.cn");
                  list.add(input + "org");
                  list.add(input + "org.cn");
               }
            }

            if(!input.endsWith(".") && (!input.startsWith("w") || (input.startsWith("www.") || input.startsWith("wap.")) && input.length() > 4)) {
               list.add(input + ".com");
               list.add(input + ".cn");
               list.add(input + ".com.cn");
               list.add(input + ".net");
            }

            if(input.startsWith("w") && length < 2) {
               list.add("www.");
               list.add("wap.");
            }

            if(input.startsWith("ww") && length < 3) {
               list.add("www.");
            }

            if(input.startsWith("www") && length == 3 || input.startsWith("www.") && length == 4) {
               list.add("www.");
            }

            if(input.startsWith("b") && length < 2) {
               list.add("bbs.");
               list.add("blog.");
            }

            if(input.startsWith("bb") && length < 3) {
               list.add("bbs.");
            }

            if(input.startsWith("bbs") && length == 3 || input.startsWith("bbs.") && length == 4) {
               list.add("bbs.");
            }

            if(input.startsWith("bl") && length < 3) {
               list.add("blog.");
            }

            if(input.startsWith("blo") && length < 4) {
               list.add("blog.");
            }

            if(input.startsWith("blog") && length == 4 || input.startsWith("blog.") && length == 5) {
               list.add("blog.");
            }
         }
      } else {
         list.add("www.");
         list.add("wap.");
      }
   }

   /**
    * Compares with the url of history items and the string form of anything else; it is only
    * called during the first pass, while the list holds at most 25 entries.
    */
   private static boolean containsSuggestion(String url) {
      int size = suggestionItems.size();
      for(int index = 0; index < size; ++index) {
         Object entry = suggestionItems.get(index);
         if(url.equals(entry instanceof AListTest$BaseItem ? ((AListTest$BaseItem)entry).url : entry.toString())) {
            return true;
         }
      }

      return false;
   }

   /**
    * True for any icon other than the earth, which includes the search engine and bookmark icons.
    */
   private boolean hasCustomEngineIcon() {
      boolean result;
      if(this.engineIconRes != 2130837766) {
         result = true;
      } else {
         result = false;
      }

      return result;
   }

   /**
    * Needs an attached window, since the popup is anchored to this view, and an open popup is left
    * as it is. The field is first reset to the page URL or emptied, replacing the caller's text,
    * then the popup is placed 12 pixels below the field and filled from the lowercased text.
    */
   private void showDropdown() {
      if(!this.suggestionPopup.isShowing() && this.getWindowToken() != null) {
         if(this.pageUrl != null && this.pageUrl.length() > 0) {
            this.setText(this.pageUrl);
         } else {
            this.setText("");
         }

         this.suggestionPopup.showAsDropDown(this, 0, 12);
         this.updateSuggestions(this.getText().toString().toLowerCase());
      }
   }

   /**
    * Linear scan of the three search icon ids that stops at the first match.
    */
   private boolean isSearchEngineIcon() {
      int length = searchIconIds.length;
      int index = 0;
      boolean result = false;

      while(true) {
         if(index < length) {
            if(this.engineIconRes != searchIconIds[index]) {
               ++index;
               continue;
            }

            result = true;
         }

         return result;
      }
   }

   /**
    * Changes the engine icon without going through setEngineIcon, so both cached ids are written
    * here to keep setEngineIcon's change check right; engineIcon must be set whenever the state
    * changes.
    */
   public void setBookmarked(boolean isBookmarked) {
      this.bookmarked = isBookmarked;
      if(isBookmarked) {
         if(this.bookmarkIconRes != 2130837736) {
            this.bookmarkIconRes = 2130837736;
            this.engineIconRes = 2130837736;
            this.engineIcon.setImageDrawable(this.bookmarkOnIcon);
         }

      } else {
         if(this.bookmarkIconRes != 2130837735) {
            this.bookmarkIconRes = 2130837735;
            this.engineIconRes = 2130837735;
            this.engineIcon.setImageDrawable(this.bookmarkOffIcon);
         }

      }
   }

   /**
    * Ignored until setEngineIconView is called and when the id is unchanged. The three engine ids
    * and the earth id use the themed drawables loaded in initViews; any other id, such as a
    * bookmark id, is loaded as a plain resource.
    */
   private void setEngineIcon(int iconRes) {
      if(this.engineIcon != null && this.engineIconRes != iconRes) {
         switch(iconRes) {
         case 2130837765:
            this.engineIcon.setImageDrawable(this.baiduIcon);
            break;
         case 2130837766:
            this.engineIcon.setImageDrawable(this.earthIcon);
            break;
         case 2130837767:
            this.engineIcon.setImageDrawable(this.googleIcon);
            break;
         case 2130837768:
            this.engineIcon.setImageDrawable(this.yahooIcon);
            break;
         default:
            this.engineIcon.setImageResource(iconRes);
         }

         this.engineIconRes = iconRes;
      }

   }

   /**
    * Same change check as setEngineIcon, against actionIconRes.
    */
   private void setLeftIcon(int iconRes) {
      if(this.actionIcon != null && this.actionIconRes != iconRes) {
         this.actionIcon.setImageResource(iconRes);
         this.actionIconRes = iconRes;
      }

   }

   /**
    * Activating hides the title view (INVISIBLE, 4) and shows the field in its place; deactivating
    * does the reverse and copies the edited text back to the title view.
    */
   private void setSearchActive(boolean active) {
      if(active) {
         this.displayView.setVisibility(4);
         this.setVisibility(0);
         this.requestFocus();
         // This text stays only if the popup is already open; otherwise showDropdown replaces it
         // with the page URL or empty text.
         this.setText(this.displayView.getText());
         this.showDropdown();
         // Runs after showDropdown so the popup-open branch of updateIcons is taken.
         this.updateIcons();
         // Selects the whole final text so the first keystroke replaces it.
         this.setSelection(0, this.getText().length());
         this.handler.sendEmptyMessage(1);
      } else {
         this.displayView.setVisibility(0);
         this.setVisibility(4);
         this.displayView.setText(this.getText());
         if(this.suggestionPopup.isShowing()) {
            this.suggestionPopup.dismiss();
         }
      }

   }

   public boolean isContainerVisible() {
      boolean visible;
      if(this.containerView.getVisibility() == 0) {
         visible = true;
      } else {
         visible = false;
      }

      return visible;
   }

   public int getMode() {
      return this.mode;
   }

   public String getPageUrl() {
      return this.pageUrl;
   }

   public boolean isDropdownShowing() {
      return this.suggestionPopup.isShowing();
   }

   /**
    * Leaves search mode entirely, not just the popup: the title view comes back and the field is
    * hidden.
    */
   public void hideDropdown() {
      this.setSearchActive(false);
   }

   public void showSearch() {
      // A hidden container is made visible and re-laid out before search mode starts, so the field
      // has a place to appear.
      if(this.containerView.getVisibility() != 0) {
         this.setContainerVisibility(0);
         this.containerView.requestLayout();
      }

      this.setSearchActive(true);
   }

   @Override
   protected void onAttachedToWindow() {
      super.onAttachedToWindow();
      // The field starts unfocused each time it is attached.
      this.clearFocus();
   }

   @Override
   public InputConnection onCreateInputConnection(EditorInfo info) {
      return super.onCreateInputConnection(info);
   }

   @Override
   public void onEditorAction(int actionCode) {
      super.onEditorAction(actionCode);
   }

   /**
    * Back (4) with the popup open closes it and clears the text; Enter (66) is always consumed,
    * acting like a tap on the action icon when there is text and otherwise closing the popup and
    * the soft keyboard; Menu (82) is swallowed while the popup is open.
    */
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      boolean handled;
      if(keyCode == 4) {
         if(this.suggestionPopup.isShowing()) {
            this.suggestionPopup.dismiss();
            this.setText("");
            handled = true;
         } else {
            handled = super.onKeyDown(keyCode, event);
         }
      } else if(keyCode == 66) {
         if(this.getText() != null && this.getText().length() > 0) {
            // Passes actionIcon as the view so clickListener handles it as a tap on that icon.
            this.clickListener.onClick(this.actionIcon);
         } else {
            if(this.suggestionPopup.isShowing()) {
               this.suggestionPopup.dismiss();
            }

            if(this.inputMethodManager.isActive() && this.inputMethodManager.isAcceptingText()) {
               this.inputMethodManager.hideSoftInputFromWindow(this.getWindowToken(), 0);
            }
         }

         handled = true;
      } else if(keyCode == 82 && this.suggestionPopup.isShowing()) {
         handled = true;
      } else {
         handled = super.onKeyDown(keyCode, event);
      }

      return handled;
   }

   @Override
   public boolean onKeyPreIme(int keyCode, KeyEvent event) {
      // Back is caught before the input method sees it, so one press closes the popup and drops
      // focus even while the keyboard is up.
      if(keyCode == 4 && event.getAction() == 0) {
         if(this.suggestionPopup.isShowing()) {
            this.suggestionPopup.dismiss();
            this.clearFocus();
            return true;
         }
      } else if(keyCode == 66 && event.getAction() == 0) {
      }

      return super.onKeyPreIme(keyCode, event);
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      super.onLayout(changed, left, top, right, bottom);
   }

   @Override
   protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
      // Runs on every change, including the setText calls in showDropdown, setSearchActive and
      // onKeyDown; icons update before the list is rebuilt from the text as typed.
      this.updateIcons();
      this.updateSuggestions(text.toString());
      super.onTextChanged(text, start, lengthBefore, lengthAfter);
   }

   public static BrowserActionInterface browserActionOf(SuggestionEditText text) {
      return text.browserAction;
   }
}
