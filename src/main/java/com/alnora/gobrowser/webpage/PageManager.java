/*
 * Turns taps, form submissions and select changes on the current page into page loads through the
 * shared PagePane.instance, building query strings from the form controls. The constructor
 * attaches a key listener to the edit view and registers the page view and a selection listener
 * with PagePane.instance. handlePageAction is the single entry point: it picks a branch from the
 * action code and sub-code, collects fields through appendFormParams or inline loops, then hands
 * the result to requestPage, requestPageBasic, the current controller's loaders or browserActions.
 * setBrowserActions must run before any link or empty-submit path, since those branches call
 * browserActions directly. Static accessors and setters expose the private edit view, layout,
 * context and field references to outside code.
 */
package com.alnora.gobrowser.webpage;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.AbsoluteLayout;

import com.pellanex.xbrowser.BrowserActionInterface;
import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.ui.PageEditView;

import unnamed.CheckBox2;
import unnamed.ImageElement;
import unnamed.LayoutElement;
import unnamed.NoOpClickListener;
import unnamed.PageController;
import unnamed.ObjectStack;
import unnamed.PageBackThread;
import unnamed.PageChoiceListener;
import unnamed.PageDocument;
import unnamed.PageForwardThread;
import unnamed.PageKeyListener;
import unnamed.PageLoadClickListener;
import unnamed.PageLoadThread;
import unnamed.PageManagerHandler;
import unnamed.PageManagerListener;
import unnamed.SelectControl;
import unnamed.SelectionListener;
import unnamed.TabItem;
import unnamed.TabList;
import unnamed.TaggedItem;
import unnamed.TextElement;
import unnamed.TextItem;
import unnamed.TextLineBuilder;
import unnamed.TextSegment;
import unnamed.WebTextUtils;

public class PageManager
{
    private Context context;
    private PageEditView editView;
    /**
     * Created in the constructor and handed to PagePane.instance, so the shared pane reports
     * selections back to this manager.
     */
    public SelectionListener pageListener;
    /**
     * Attached to the edit view in the constructor; it is built with this manager so it can call
     * back into it.
     */
    public View.OnKeyListener keyListener;
    /**
     * Built around this manager in the constructor; nothing else in this class reads it.
     */
    private Handler handler;
    /**
     * Receives window and state changes from link taps, select links and empty form submissions;
     * it stays null until setBrowserActions is called.
     */
    public BrowserActionInterface browserActions;
    /**
     * The last choice dialog opened by showSingleChoice, kept so that dismissDialog can close it
     * later.
     */
    private AlertDialog dialog;
    /**
     * Written and read only through the static setSelectControl and getTextField helpers, never
     * inside this class's own methods.
     */
    private SelectControl textField;
    /**
     * Written and read only through the static setFormField and getFormField helpers.
     */
    private TextElement formField;
    /**
     * Stored by setPageActionListener; its interface declares no methods, so nothing here calls
     * it.
     */
    public PageManager.OnPageActionListener pageActionListener;
    /**
     * Starts as a zero-size, zero-position layout and is exposed through getEditLayoutParams so
     * outside code can position the edit view.
     */
    private AbsoluteLayout.LayoutParams layoutParams;
    /**
     * Set to -1 at construction and again each time a choice dialog opens, so -1 is the value
     * before any choice is recorded.
     */
    public int selectedIndex;
    /**
     * The page view bound to this manager; it is also registered with PagePane.instance and shown
     * or hidden by bringPageViewToFront and reloadPageView.
     */
    private PageView pageView;
    
    /**
     * The listeners are created before the key listener is attached and before registration, so
     * PagePane.instance never receives a null listener. v must really be a PageEditView, or the
     * cast throws a ClassCastException.
     */
    public PageManager(final Context ctx, final View v, final PageView view) {
        super();
        this.layoutParams = new AbsoluteLayout.LayoutParams(0, 0, 0, 0);
        this.selectedIndex = -1;
        this.pageListener = new PageManagerListener(this);
        this.handler = new PageManagerHandler(this);
        this.keyListener = new PageKeyListener(this);
        this.context = ctx;
        (this.editView = (PageEditView)v).setOnKeyListener(this.keyListener);
        this.pageView = view;
        // Registration goes to the shared singleton, so from here on PagePane.instance points at
        // this manager's view and listener.
        PagePane.instance.setPageView(this.pageView);
        PagePane.instance.setListener(this.pageListener);
    }
    
    /**
     * Appends one utf-8 encoded name=value& pair per field of form to sb, in parameter order.
     * Every pair ends with "&", so callers finish the string with "xid-end=1". For example, a
     * checked CheckBox2 named "agree" followed by a SelectControl named "c" with value "x y" adds
     * "agree=1&c=x+y&", or "c=x%20y&" if urlEncode encodes spaces that way. Fields with a null
     * name add nothing.
     */
    private void appendFormParams(final StringBuffer sb, final PageDocument form) {
        // The group name and its flag carry across loop iterations, so a run of TabList fields
        // that share one url name is written only once.
        String groupName = null;
        boolean appendGroup = false;
        for (int i = 0; i < form.params.getSize(); ++i) {
            final TaggedItem field = (TaggedItem)form.params.get(i);
            // A flagged field sends its payload's toString() as the value; a flagged field with a
            // null payload still sends "name=&".
            if (field.flagged) {
                if (field.getName() != null) {
                    sb.append(field.getName()).append("=");
                    if (field.payload != null) {
                        sb.append(WebTextUtils.urlEncode(field.payload.toString(), "utf-8"));
                    }
                    sb.append("&");
                }
            }
            else {
                final Object control = field.payload;
                // The field url is used here only as the grouping key for TabList fields; request
                // keys come from getName().
                final String name = (field.url == null) ? "" : field.url;
                if (control instanceof CheckBox2) {
                    if (field.getName() != null) {
                        final CheckBox2 checkBox = (CheckBox2)control;
                        sb.append(field.getName()).append("=");
                        // Checkboxes always send a value, "1" when checked and "0" when not, so
                        // the server sees unchecked boxes too.
                        sb.append(checkBox.isChecked() ? "1" : "0").append("&");
                    }
                }
                else if (control instanceof SelectControl) {
                    if (field.getName() != null) {
                        final SelectControl select = (SelectControl)control;
                        sb.append(field.getName()).append("=").append(WebTextUtils.urlEncode(select.getValue(), "utf-8"));
                        sb.append("&");
                    }
                }
                else if (control instanceof TextElement) {
                    if (field.getName() != null) {
                        final TextElement textElement = (TextElement)control;
                        sb.append(field.getName()).append("=");
                        final String encoded = WebTextUtils.urlEncode(textElement.getFullText(), "utf-8");
                        String value = encoded;
                        // Only the first 1024 characters of the encoded text are kept. An encoded
                        // value of 3000 characters is cut to 1024.
                        if (encoded.length() > 1024) {
                            value = encoded.substring(0, 1024);
                        }
                        sb.append(value).append("&");
                    }
                }
                else if (control instanceof TabList) {
                    if (field.getName() != null) {
                        // only the first entry of each group is sent
                        if (groupName == null || !name.equals(groupName)) {
                            appendGroup = true;
                            groupName = name;
                        }
                        final TabList list = (TabList)control;
                        if (appendGroup) {
                            appendGroup = false;
                            final TabItem item = list.getSelectedItem();
                            // The key written is the selected item's getUrl(), not the field's
                            // name.
                            sb.append(item.getUrl()).append("=");
                            sb.append(WebTextUtils.urlEncode(item.getValue(), "utf-8")).append("&");
                        }
                    }
                }
                else if (control instanceof TextItem) {
                    if (field.getName() != null) {
                        final TextItem textItem = (TextItem)control;
                        sb.append(field.getName()).append("=").append(WebTextUtils.urlEncode(textItem.getText(), "utf-8"));
                        sb.append("&");
                    }
                }
                else if (control instanceof TextSegment) {
                    if (field.getName() != null) {
                        final TextSegment textSegment = (TextSegment)control;
                        // An event pair is added only when the segment's event type is zero or
                        // greater; negative types send nothing.
                        if (textSegment != null && textSegment.getEventType() >= 0) {
                            sb.append("xevttgt=").append(textSegment.getEventTarget());
                            sb.append("&");
                            sb.append("xevttp=").append(textSegment.getEventType());
                            sb.append("&");
                        }
                    }
                }
                else if (control instanceof TextLineBuilder) {
                    if (field.getName() != null) {
                        final TextLineBuilder textLineBuilder = (TextLineBuilder)control;
                        if (textLineBuilder != null && textLineBuilder.getEventType() >= 0) {
                            sb.append("xevttgt=").append(textLineBuilder.getEventTarget());
                            sb.append("&");
                            sb.append("xevttp=").append(textLineBuilder.getEventType());
                            sb.append("&");
                        }
                    }
                }
                else if (control instanceof ImageElement && field.getName() != null) {
                    final ImageElement imageElement = (ImageElement)control;
                    if (imageElement != null && imageElement.getEventType() >= 0) {
                        sb.append("xevttgt=").append(imageElement.getEventTarget());
                        sb.append("&");
                        sb.append("xevttp=").append(imageElement.getEventType());
                        sb.append("&");
                    }
                }
            }
        }
    }
    
    /**
     * Opens a single-choice dialog with the given items and title. The OK button goes to
     * PageLoadClickListener and Cancel to NoOpClickListener, and every listener receives this
     * manager. A negative or zero n preselects the first entry; for example, n = -1 becomes 0.
     */
    private void showSingleChoice(final String[] array, final String title, int n) {
        // Clears any earlier choice before the new dialog appears, so a value left from a previous
        // dialog is not read by mistake.
        this.selectedIndex = -1;
        if (n <= 0) {
            n = 0;
        }
        // The dialog is shown right away and also kept in this.dialog so dismissDialog can close
        // it.
        this.dialog = new AlertDialog.Builder(this.context).setTitle(title).setSingleChoiceItems(array, n, new PageChoiceListener(this)).setPositiveButton(android.R.string.ok, new PageLoadClickListener(this)).setNegativeButton(android.R.string.cancel, new NoOpClickListener(this)).show();
    }
    
    /**
     * Sets the edit view to View.GONE (8) unless it is already gone, then asks the current
     * controller's browser state to refresh. A second call in a row does nothing because the view
     * is already gone.
     */
    private void hideEditView() {
        if (this.editView == null || this.editView.getVisibility() != 8) {
            this.editView.setVisibility(8);
            if (PagePane.instance.currentController != null) {
                // The refresh runs only after hiding, and only when a current controller exists.
                PagePane.instance.currentController.getBrowserState().refresh(false, true);
            }
        }
    }
    
    public String resolveUrl(final PageController navigation, final String s) {
        final String baseUrl = navigation.getBaseUrl();
        String directory = baseUrl;
        // 47 is the character '/'. The directory keeps everything up to and including the last
        // slash.
        final int lastIndex = baseUrl.lastIndexOf(47);
        if (lastIndex >= "http://".length() && lastIndex < baseUrl.length() - 1) {
            directory = baseUrl.substring(0, lastIndex + 1);
        }
        final String pageUrl = navigation.getUrl();
        if (s.startsWith("/") || s.startsWith("./") || s.startsWith("../")) {
            return WebTextUtils.resolveUrl(s, baseUrl);
        }
        if (s.startsWith("#")) {
            // String.valueOf turns a null page URL into "null" instead of throwing.
            return String.valueOf(pageUrl) + s;
        }
        return WebTextUtils.resolveUrl(s, directory);
    }
    
    public void setContext(final Context context) {
        this.context = context;
    }
    
    public void setBrowserActions(final BrowserActionInterface browserActions) {
        this.browserActions = browserActions;
    }
    
    public void setPageActionListener(final PageManager.OnPageActionListener pageActionListener) {
        this.pageActionListener = pageActionListener;
    }
    
    /**
     * Handles an action of code n with detail o and sub-code n2 on the page described by
     * navigation. Code 259 covers link taps and layout events, 16387 covers form submission (n2 ==
     * 1) and form events (n2 == 2), and 16389 covers select changes. Any other code does nothing.
     * Every exception is caught and printed, so a bad cast or null stops the action partway but
     * never reaches the caller.
     */
    public void handlePageAction(final PageController navigation, final int n, final Object o, final int n2) {
        try {
            String handleName;
            // The hidden name is read once. When it is present, every event request built below
            // starts with xhn (the encoded name) and xhc (the page charset).
            if (navigation != null) {
                handleName = navigation.getHiddenName();
            }
            else {
                handleName = null;
            }
            if (n == 259) {
                // Sub-code 1 is a layout event and o must be a LayoutElement. Any other sub-code
                // treats o as a String link.
                if (n2 == 1) {
                    String actionUrl;
                    // Event requests are sent to the current controller's currentTitle, or to ""
                    // when that is null, always with method "get".
                    if (PagePane.instance.currentController.currentTitle != null) {
                        actionUrl = PagePane.instance.currentController.currentTitle;
                    }
                    else {
                        actionUrl = "";
                    }
                    final String charset = navigation.getCharset();
                    final StringBuffer sb = new StringBuffer();
                    if (handleName != null) {
                        sb.append("xhn=").append(WebTextUtils.urlEncode(handleName, "utf-8"));
                        sb.append("&");
                        sb.append("xhc=").append(navigation.getCharset());
                        sb.append("&");
                    }
                    final LayoutElement layoutElement = (LayoutElement)o;
                    // The element's event pair is added only when its type is non-negative and its
                    // target is non-null; otherwise only the form fields are sent.
                    if (layoutElement != null && layoutElement.getEventType() >= 0 && layoutElement.getEventTarget() != null) {
                        sb.append("xevttgt").append("=").append(layoutElement.getEventTarget());
                        sb.append("&xevttp=").append(layoutElement.getEventType());
                        sb.append("&");
                    }
                    // The active form's pairs go in first, followed by every non-null form in
                    // navigation.getForms(), all through appendFormParams.
                    final PageDocument focusedForm = PagePane.instance.currentController.getBrowserState().getActiveForm();
                    if (focusedForm != null) {
                        this.appendFormParams(sb, focusedForm);
                    }
                    final ObjectStack forms = navigation.getForms();
                    if (forms != null) {
                        for (int index = 0; index < forms.size(); ++index) {
                            final PageDocument form = (PageDocument)forms.get(index);
                            if (form != null) {
                                this.appendFormParams(sb, form);
                            }
                        }
                    }
                    // Nothing is requested when no handle, event or field added any text.
                    // Otherwise "xid-end=1" closes the trailing "&" left by the last pair.
                    if (sb != null && sb.length() > 0) {
                        sb.append("xid-end=").append("1");
                        this.requestPageBasic(actionUrl, charset, "get", sb.toString(), false, true, false);
                    }
                }
                else {
                    final String link = (String)o;
                    final String baseUrl = navigation.getBaseUrl();
                    // The image-download marker is consumed here and loads nothing.
                    if (link.equals("||imagedownloadable||")) {
                        return;
                    }
                    if (link.startsWith("wtai://")) {
                        BrowserManager.getInstance().dialTel(link.substring(link.lastIndexOf(59) + 1));
                        return;
                    }
                    if (link.startsWith("mailto:")) {
                        return;
                    }
                    // Any link starting with the pagination prefix stops here. Only the exact prev
                    // and next markers start a background thread, and any other pagination marker
                    // is ignored.
                    if (link.startsWith("#@[pagination")) {
                        if (link.equals("#@[pagination-prev]@#")) {
                            new PageBackThread(this).start();
                            return;
                        }
                        if (link.equals("#@[pagination-next]@#")) {
                            new PageForwardThread(this).start();
                            return;
                        }
                        return;
                    }
                    // The link is followed only when WebTextUtils.isLocalPath accepts either the
                    // link or the base URL; otherwise the tap is dropped.
                    if (!WebTextUtils.isLocalPath(link) && !WebTextUtils.isLocalPath(baseUrl)) {
                        return;
                    }
                    // Pending work on the current controller is cancelled before the new target is
                    // handed off.
                    PagePane.instance.currentController.cancelAll();
                    // Uses this class's resolveUrl, so relative links resolve against the page
                    // directory.
                    final String resolveUrl = this.resolveUrl(navigation, link);
                    // The open-in-new-window preference applies only when the controller has no
                    // target frame. A new window opens only while PagePane.instance holds fewer
                    // than 9 entries; at 9 or more the tap is silently ignored.
                    if (UserInfo.openInNewWindow && (PagePane.instance.currentController.targetFrame == null || PagePane.instance.currentController.targetFrame.length() == 0)) {
                        if (PagePane.instance.size() < 9) {
                            this.browserActions.onStateChanged(resolveUrl, true, true, 0, false);
                        }
                    }
                    else if (PagePane.instance.currentController.targetFrame != null && PagePane.instance.currentController.targetFrame.length() != 0) {
                        // With a target frame, the last argument to onStateChanged is true; the
                        // plain same-window case passes false.
                        this.browserActions.onStateChanged(resolveUrl, false, false, 0, true);
                    }
                    else {
                        this.browserActions.onStateChanged(resolveUrl, false, false, 0, false);
                    }
                }
            }
            else if (n == 16387) {
                // Sub-code 1 submits the form in o. Sub-code 2 sends an event for the form's
                // focused field and requires o to be non-null.
                if (n2 == 1) {
                    PagePane.instance.currentController.resetOnCancel = false; // the fields are read below
                    PagePane.instance.currentController.cancelAll();
                    // A null form still runs cancelAll above but loads nothing.
                    final PageDocument form = (PageDocument)o;
                    if (form != null) {
                        final String url = form.url;
                        final String method = form.method;
                        // The form's method doubles as a command. The pagination-goto marker
                        // starts a PageLoadThread with the first parameter, "prev" loads item -1,
                        // and "refresh" loads item 0 (both compared ignoring case). Any other
                        // method is a real submission.
                        if (method.equals("#@[pagination-goto]@#")) {
                            new PageLoadThread(this, (TaggedItem)form.params.get(0)).start();
                        }
                        else if (method.equalsIgnoreCase("prev")) {
                            PagePane.instance.loadItem(-1);
                        }
                        else if (method.equalsIgnoreCase("refresh")) {
                            PagePane.instance.loadItem(0);
                        }
                        else {
                            String charset;
                            // gb2312 is the fallback charset when the page does not report one;
                            // every value in the query is encoded with this charset.
                            if (navigation.getCharset() == null) {
                                charset = "gb2312";
                            }
                            else {
                                charset = navigation.getCharset();
                            }
                            boolean skipSubmit = false;
                            final TaggedItem focused = form.selected;
                            // When the focused control is a TextItem whose getIndex() is 5, the
                            // query is still built but never sent; instead
                            // browserActions.updateStringSetting(1, "") is called.
                            if (focused != null && focused.payload != null) {
                                final Object focusedControl = focused.payload;
                                if (focusedControl != null && focusedControl instanceof TextItem && ((TextItem)focusedControl).getIndex() == 5) {
                                    skipSubmit = true;
                                }
                            }
                            String query = "";
                            String groupName = null;
                            int appendGroup = 0;
                            // Unlike appendFormParams, keys come from field.url, values use the
                            // page charset, and the query is built as a String whose trailing "&"
                            // is removed before sending.
                            for (int index = 0; index < form.params.getSize(); ++index) {
                                final TaggedItem field = (TaggedItem)form.params.get(index);
                                if (field.flagged) {
                                    // Flagged fields without a url are skipped entirely. Their
                                    // payload must be a String, because it is cast before
                                    // expandTemplate runs.
                                    if (field.url == null) {
                                        continue;
                                    }
                                    query = String.valueOf(query) + field.url + "=";
                                    if (field.payload != null) {
                                        query = String.valueOf(query) + WebTextUtils.urlEncode(PagePane.instance.currentController.expandTemplate((String)field.payload), charset);
                                    }
                                    query = String.valueOf(query) + "&";
                                }
                                else {
                                    final Object control = field.payload;
                                    final String name = (field.url == null) ? "" : field.url;
                                    if (control != null && control instanceof CheckBox2) {
                                        final CheckBox2 checkBox = (CheckBox2)control;
                                        // Unchecked boxes are left out of the query. A checked box
                                        // with an empty value sends "on", so a box named "a" with
                                        // no value gives "a=on&".
                                        if (!checkBox.isChecked()) {
                                            continue;
                                        }
                                        // Only the checkbox key is url-encoded; keys for the other
                                        // control types are written as they are.
                                        query = String.valueOf(query) + WebTextUtils.urlEncode(field.url, charset) + "=";
                                        String value = checkBox.getValue();
                                        if (value == null || value.length() == 0) {
                                            value = "on";
                                        }
                                        query = String.valueOf(query) + WebTextUtils.urlEncode(value, charset) + "&";
                                    }
                                    else if (control != null && control instanceof SelectControl) {
                                        final SelectControl select = (SelectControl)control;
                                        query = String.valueOf(query) + name + "=";
                                        query = String.valueOf(query) + WebTextUtils.urlEncode(select.getValue(), charset) + "&";
                                    }
                                    else if (control != null && control instanceof TextElement) {
                                        final TextElement textElement = (TextElement)control;
                                        // Display mode 3 stores the text in the controller's
                                        // getParams map under getUrl2(). Texts of 7 characters or
                                        // fewer are ignored. An existing entry is replaced only
                                        // when the new text differs ignoring case, so a stored
                                        // "abc12345" is kept for "ABC12345".
                                        if (textElement.getDisplayMode() == 3) {
                                            // remembered instead of sent
                                            final String text = textElement.getFullText();
                                            final String fieldName = textElement.getUrl2();
                                            if (text == null || text.length() <= 7) {
                                                continue;
                                            }
                                            // When the map is empty, the text is stored without
                                            // any comparison.
                                            if (PagePane.instance.currentController.getParams.size() > 0) {
                                                String saved = "";
                                                if (PagePane.instance.currentController.getParams.containsKey(fieldName)) {
                                                    saved = (String)PagePane.instance.currentController.getParams.get(fieldName);
                                                }
                                                if (!saved.equalsIgnoreCase(text)) {
                                                    PagePane.instance.currentController.getParams.put(fieldName, text);
                                                }
                                            }
                                            else {
                                                PagePane.instance.currentController.getParams.put(fieldName, text);
                                            }
                                        }
                                        else {
                                            query = String.valueOf(query) + name + "=";
                                            query = String.valueOf(query) + WebTextUtils.urlEncode(textElement.getFullText(), charset) + "&";
                                        }
                                    }
                                    else if (control != null && control instanceof TabList) {
                                        // only the first entry of each group is sent
                                        if (groupName == null || !name.equals(groupName)) {
                                            appendGroup = 1;
                                            groupName = name;
                                        }
                                        final TabList list = (TabList)control;
                                        if (appendGroup == 0) {
                                            continue;
                                        }
                                        appendGroup = 0;
                                        final TabItem item = list.getSelectedItem();
                                        query = String.valueOf(query) + name + "=";
                                        query = String.valueOf(query) + WebTextUtils.urlEncode(item.getValue(), charset) + "&";
                                    }
                                    else {
                                        // Any remaining control is sent only if it is a TextItem
                                        // and is the form's selected field, so only the pressed
                                        // item contributes here; everything else is skipped.
                                        if (control == null || !(control instanceof TextItem) || field != form.selected) {
                                            continue;
                                        }
                                        final TextItem textItem = (TextItem)control;
                                        query = String.valueOf(query) + name + "=";
                                        query = String.valueOf(query) + WebTextUtils.urlEncode(textItem.getText(), charset) + "&";
                                    }
                                }
                            }
                            if (!skipSubmit) {
                                // Removing the last character drops the trailing "&": "a=1&b=2&"
                                // becomes "a=1&b=2".
                                if (query.length() > 0) {
                                    final String params = query.substring(0, query.length() - 1);
                                    // Remembered mode-3 texts switch the load to loadWithHeaders,
                                    // which also receives the getParams map; otherwise requestPage
                                    // sends only the query. Both receive form.encoded.
                                    if (PagePane.instance.currentController.getParams != null && PagePane.instance.currentController.getParams.size() > 0) {
                                        PagePane.instance.currentController.loadWithHeaders(url, charset, method, params, PagePane.instance.currentController.getParams, 0, false, false, form.encoded);
                                    }
                                    else {
                                        this.requestPage(url, charset, method, params, 0, false, false, form.encoded);
                                    }
                                }
                                else if (WebTextUtils.isLocalPath(url)) {
                                    this.browserActions.onStateChanged(url, false, false, 0, false);
                                }
                            }
                            else {
                                this.browserActions.updateStringSetting(1, "");
                            }
                        }
                    }
                }
                else if (n2 == 2 && o != null) {
                    PagePane.instance.currentController.resetOnCancel = false; // the fields are read below
                    PagePane.instance.currentController.cancelAll();
                    final PageDocument form = (PageDocument)o;
                    final TaggedItem focused = form.selected;
                    // The event is sent only when the focused field has a non-negative event type
                    // and a name; otherwise nothing is loaded.
                    if (focused != null && focused.getEventType() >= 0 && focused.getName() != null) {
                        PagePane.instance.currentController.resetOnCancel = false; // the fields are read below
                        PagePane.instance.currentController.cancelAll();
                        final Object focusedControl = focused.payload;
                        final StringBuffer sb = new StringBuffer();
                        if (handleName != null) {
                            sb.append("xhn=").append(WebTextUtils.urlEncode(handleName, "utf-8"));
                            sb.append("&");
                            sb.append("xhc=").append(navigation.getCharset());
                            sb.append("&");
                        }
                        sb.append("xevttgt").append("=");
                        // A focused TabList names the event target by its selected item's url; any
                        // other control uses the field name.
                        if (focusedControl != null && focusedControl instanceof TabList) {
                            sb.append(((TabList)focusedControl).getSelectedItem().getUrl());
                        }
                        else {
                            sb.append(focused.getName());
                        }
                        sb.append("&xevttp=").append(focused.getEventType());
                        sb.append("&");
                        String actionUrl;
                        if (PagePane.instance.currentController.currentTitle != null) {
                            actionUrl = PagePane.instance.currentController.currentTitle;
                        }
                        else {
                            actionUrl = "";
                        }
                        // Fields below are utf-8 encoded, but the request itself is sent with the
                        // page charset reported by navigation.
                        final String charset = navigation.getCharset();
                        String groupName = null;
                        boolean appendGroup = false;
                        for (int index = 0; index < form.params.getSize(); ++index) {
                            final TaggedItem field = (TaggedItem)form.params.get(index);
                            if (field.flagged) {
                                if (field.getName() != null) {
                                    sb.append(field.getName()).append("=");
                                    if (field.payload != null) {
                                        sb.append(WebTextUtils.urlEncode(field.payload.toString(), "utf-8"));
                                    }
                                    sb.append("&");
                                }
                            }
                            else {
                                final Object control = field.payload;
                                final String name = (field.url == null) ? "" : field.url;
                                if (control instanceof CheckBox2) {
                                    if (field.getName() != null) {
                                        final CheckBox2 checkBox = (CheckBox2)control;
                                        sb.append(field.getName()).append("=");
                                        sb.append(checkBox.isChecked() ? "1" : "0").append("&");
                                    }
                                }
                                else if (control instanceof SelectControl) {
                                    if (field.getName() != null) {
                                        final SelectControl select = (SelectControl)control;
                                        sb.append(field.getName()).append("=").append(WebTextUtils.urlEncode(select.getValue(), "utf-8"));
                                        sb.append("&");
                                    }
                                }
                                else if (control instanceof TextElement) {
                                    if (field.getName() != null) {
                                        final TextElement textElement = (TextElement)control;
                                        // Mode-3 text that has not been modified sends an empty
                                        // "name=&" pair no matter how long the text is. The text
                                        // is then stored in postParams under the field name, using
                                        // the same 7-character minimum and case-insensitive
                                        // replacement as the submit path.
                                        if (textElement.getDisplayMode() == 3 && !textElement.isModified()) {
                                            // sent empty, the value is remembered
                                            sb.append(field.getName()).append("=");
                                            final String text = textElement.getFullText();
                                            final String fieldName = field.getName();
                                            sb.append("&");
                                            if (text == null || text.length() <= 7) {
                                                continue;
                                            }
                                            if (PagePane.instance.currentController.postParams.size() > 0) {
                                                String saved = "";
                                                if (PagePane.instance.currentController.postParams.containsKey(fieldName)) {
                                                    saved = (String)PagePane.instance.currentController.postParams.get(fieldName);
                                                }
                                                if (!saved.equalsIgnoreCase(text)) {
                                                    PagePane.instance.currentController.postParams.put(fieldName, text);
                                                }
                                            }
                                            else {
                                                PagePane.instance.currentController.postParams.put(fieldName, text);
                                            }
                                        }
                                        else {
                                            sb.append(field.getName()).append("=");
                                            final String encoded = WebTextUtils.urlEncode(textElement.getFullText(), "utf-8");
                                            String value = encoded;
                                            // Edited or non-mode-3 text is encoded and cut to 1024
                                            // characters, as in appendFormParams.
                                            if (encoded.length() > 1024) {
                                                value = encoded.substring(0, 1024);
                                            }
                                            sb.append(value).append("&");
                                        }
                                    }
                                }
                                else if (control instanceof TabList) {
                                    if (field.getName() != null) {
                                        if (groupName == null || !name.equals(groupName)) {
                                            appendGroup = true;
                                            groupName = name;
                                        }
                                        final TabList list = (TabList)control;
                                        if (appendGroup) {
                                            appendGroup = false;
                                            final TabItem item = list.getSelectedItem();
                                            sb.append(item.getUrl()).append("=");
                                            sb.append(WebTextUtils.urlEncode(item.getValue(), "utf-8")).append("&");
                                        }
                                    }
                                }
                                else if (control instanceof TextItem) {
                                    // As in submission, a TextItem contributes only when it is the
                                    // form's selected field and has a name.
                                    if (field != form.selected) {
                                        continue;
                                    }
                                    if (field.getName() == null) {
                                        continue;
                                    }
                                    final TextItem textItem = (TextItem)control;
                                    sb.append(field.getName()).append("=").append(WebTextUtils.urlEncode(textItem.getText(), "utf-8"));
                                    sb.append("&");
                                }
                                else if (control instanceof TextSegment) {
                                    if (field.getName() == null) {
                                        continue;
                                    }
                                    final TextSegment textSegment = (TextSegment)control;
                                    if (textSegment == null || textSegment.getEventType() < 0) {
                                        continue;
                                    }
                                    sb.append("xevttgt=").append(textSegment.getEventTarget());
                                    sb.append("&");
                                    sb.append("xevttp=").append(textSegment.getEventType());
                                    sb.append("&");
                                }
                                else if (control instanceof TextLineBuilder) {
                                    if (field.getName() == null) {
                                        continue;
                                    }
                                    final TextLineBuilder textLineBuilder = (TextLineBuilder)control;
                                    if (textLineBuilder == null || textLineBuilder.getEventType() < 0) {
                                        continue;
                                    }
                                    sb.append("xevttgt=").append(textLineBuilder.getEventTarget());
                                    sb.append("&");
                                    sb.append("xevttp=").append(textLineBuilder.getEventType());
                                    sb.append("&");
                                }
                                else {
                                    // Any control type not listed above adds nothing to the event
                                    // request.
                                    if (!(control instanceof ImageElement)) {
                                        continue;
                                    }
                                    if (field.getName() == null) {
                                        continue;
                                    }
                                    final ImageElement imageElement = (ImageElement)control;
                                    if (imageElement == null || imageElement.getEventType() < 0) {
                                        continue;
                                    }
                                    sb.append("xevttgt=").append(imageElement.getEventTarget());
                                    sb.append("&");
                                    sb.append("xevttp=").append(imageElement.getEventType());
                                    sb.append("&");
                                }
                            }
                        }
                        if (sb != null && sb.length() > 0) {
                            sb.append("xid-end=").append("1");
                            final String params = sb.toString();
                            // Remembered mode-3 texts send the request through loadPostWithHeaders
                            // with the postParams map; otherwise requestPageBasic sends the plain
                            // string.
                            if (PagePane.instance.currentController.postParams != null && PagePane.instance.currentController.postParams.size() > 0) {
                                PagePane.instance.currentController.loadPostWithHeaders(actionUrl, charset, "get", params, PagePane.instance.currentController.postParams, false, true);
                            }
                            else {
                                this.requestPageBasic(actionUrl, charset, "get", params, false, true, false);
                            }
                        }
                        else if (WebTextUtils.isLocalPath(actionUrl)) {
                            this.browserActions.onStateChanged(actionUrl, false, false, 0, false);
                        }
                    }
                }
            }
            else if (n == 16389) {
                // Code 16389 needs a form with a selected field; a null form or a null focus
                // returns before anything is cancelled.
                final PageDocument form = (PageDocument)o;
                if (form == null) {
                    return;
                }
                final TaggedItem focused = form.selected;
                if (focused == null) {
                    return;
                }
                // With a usable event, the form is sent as an event request to currentTitle.
                // Otherwise the branch below follows the select's link.
                if (focused.getEventType() >= 0 && focused.getName() != null) {
                    PagePane.instance.currentController.resetOnCancel = false; // the fields are read below
                    PagePane.instance.currentController.cancelAll();
                    // The focused payload must be a SelectControl; any other type throws and the
                    // outer catch ends the action.
                    final SelectControl focusedSelect = (SelectControl)focused.payload;
                    final StringBuffer sb = new StringBuffer();
                    if (handleName != null) {
                        sb.append("xhn=").append(WebTextUtils.urlEncode(handleName, "utf-8"));
                        sb.append("&");
                        sb.append("xhc=").append(navigation.getCharset());
                        sb.append("&");
                    }
                    sb.append("xevttgt").append("=").append(focused.getName());
                    sb.append("&xevttp=").append(focused.getEventType());
                    sb.append("&");
                    String actionUrl;
                    if (PagePane.instance.currentController.currentTitle != null) {
                        actionUrl = PagePane.instance.currentController.currentTitle;
                    }
                    else {
                        actionUrl = "";
                    }
                    final String charset = navigation.getCharset();
                    String groupName = null;
                    boolean appendGroup = false;
                    for (int index = 0; index < form.params.getSize(); ++index) {
                        final TaggedItem field = (TaggedItem)form.params.get(index);
                        // The focused select is written at its own position in the form, with its
                        // current value, before any other rule is checked.
                        if (field == focused) {
                            sb.append(focused.getName()).append("=");
                            sb.append(WebTextUtils.urlEncode(focusedSelect.getValue(), "utf-8"));
                            sb.append("&");
                        }
                        else if (field.flagged) {
                            if (field.getName() != null) {
                                sb.append(field.getName()).append("=");
                                if (field.payload != null) {
                                    sb.append(WebTextUtils.urlEncode(field.payload.toString(), "utf-8"));
                                }
                                sb.append("&");
                            }
                        }
                        else {
                            final Object control = field.payload;
                            final String name = (field.url == null) ? "" : field.url;
                            // The remaining fields follow appendFormParams, except that
                            // TextSegment, TextLineBuilder and ImageElement controls add no event
                            // pairs, and TextItem is sent only when it is the selected field.
                            if (control instanceof CheckBox2) {
                                if (field.getName() != null) {
                                    final CheckBox2 checkBox = (CheckBox2)control;
                                    sb.append(field.getName()).append("=");
                                    sb.append(checkBox.isChecked() ? "1" : "0").append("&");
                                }
                            }
                            else if (control instanceof SelectControl) {
                                if (field.getName() != null) {
                                    final SelectControl select = (SelectControl)control;
                                    sb.append(field.getName()).append("=").append(WebTextUtils.urlEncode(select.getValue(), "utf-8"));
                                    sb.append("&");
                                }
                            }
                            else if (control instanceof TextElement) {
                                if (field.getName() != null) {
                                    final TextElement textElement = (TextElement)control;
                                    sb.append(field.getName()).append("=");
                                    final String encoded = WebTextUtils.urlEncode(textElement.getFullText(), "utf-8");
                                    String value = encoded;
                                    if (encoded.length() > 1024) {
                                        value = encoded.substring(0, 1024);
                                    }
                                    sb.append(value).append("&");
                                }
                            }
                            else if (control instanceof TabList) {
                                if (field.getName() != null) {
                                    if (groupName == null || !name.equals(groupName)) {
                                        appendGroup = true;
                                        groupName = name;
                                    }
                                    final TabList list = (TabList)control;
                                    if (appendGroup) {
                                        appendGroup = false;
                                        final TabItem item = list.getSelectedItem();
                                        sb.append(item.getUrl()).append("=");
                                        sb.append(WebTextUtils.urlEncode(item.getValue(), "utf-8")).append("&");
                                    }
                                }
                            }
                            else if (control instanceof TextItem) {
                                if (field != form.selected) {
                                    continue;
                                }
                                if (field.getName() == null) {
                                    continue;
                                }
                                final TextItem textItem = (TextItem)control;
                                sb.append(field.getName()).append("=");
                                sb.append(WebTextUtils.urlEncode(textItem.getText(), "utf-8"));
                                sb.append("&");
                            }
                        }
                    }
                    // This request is always sent, because the xevttgt pair has already been
                    // appended.
                    sb.append("xid-end=").append("1");
                    this.requestPageBasic(actionUrl, charset, "get", sb.toString(), false, true, false);
                }
                else {
                    // A link-only select navigates to its link. An empty or null link does
                    // nothing, and wtai links dial the text after the last ';'.
                    final String link = ((SelectControl)form.selected.payload).getLink();
                    final String baseUrl = navigation.getBaseUrl();
                    if (link == null || link.length() == 0) {
                        return;
                    }
                    if (link.startsWith("wtai://")) {
                        BrowserManager.getInstance().dialTel(link.substring(link.lastIndexOf(59) + 1));
                        return;
                    }
                    // Uses the same isLocalPath check as link taps, but resolves with
                    // WebTextUtils.resolveUrl against the full base URL instead of this class's
                    // resolveUrl.
                    if (WebTextUtils.isLocalPath(link) || WebTextUtils.isLocalPath(baseUrl)) {
                        PagePane.instance.currentController.cancelAll();
                        final String targetUrl = WebTextUtils.resolveUrl(link, navigation.getBaseUrl());
                        // The new-window call receives the resolved targetUrl, while the same-window
                        // call opens it together with the page URL.
                        if (UserInfo.openInNewWindow && (PagePane.instance.currentController.targetFrame == null || PagePane.instance.currentController.targetFrame.length() == 0)) {
                            // With the new-window preference and no target frame, a new window
                            // opens only while PagePane.instance holds fewer than 9 entries;
                            // otherwise nothing opens.
                            if (PagePane.instance.size() < 9) {
                                this.browserActions.onStateChanged(targetUrl, true, true, 0, false);
                            }
                        }
                        else {
                            PagePane.instance.currentController.loadUrl(targetUrl, navigation.getUrl(), 0, true, false, true);
                        }
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Passes url, charset, method, query, an int and three flags unchanged, in the same order, to
     * PagePane.instance.requestPage.
     */
    public void requestPage(final String s, final String s2, final String s3, final String s4, final int n, final boolean b, final boolean b2, final boolean b3) {
        PagePane.instance.requestPage(s, s2, s3, s4, n, b, b2, b3);
    }
    
    /**
     * Passes its seven arguments unchanged to PagePane.instance.requestPageBasic; every event
     * request in this class goes through here with method "get".
     */
    public void requestPageBasic(final String s, final String s2, final String s3, final String s4, final boolean b, final boolean b2, final boolean b3) {
        PagePane.instance.requestPageBasic(s, s2, s3, s4, b, b2, b3);
    }
    
    /**
     * 0 is View.VISIBLE, so both INVISIBLE and GONE report false.
     */
    public boolean isEditViewVisible() {
        return this.editView.getVisibility() == 0;
    }
    
    /**
     * Has the same effect as cancelEditView: both only hide the edit view and refresh the browser
     * state.
     */
    public void dismissEditView() {
        this.hideEditView();
    }
    
    public void cancelEditView() {
        this.hideEditView();
    }
    
    /**
     * Closes the last choice dialog only when it exists and is still showing, so repeated calls do
     * nothing.
     */
    public void dismissDialog() {
        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }
    
    /**
     * Raises the page view above its siblings and always returns false.
     */
    public boolean bringPageViewToFront() {
        this.pageView.bringToFront();
        return false;
    }
    
    /**
     * Calls hide() on the page view and always returns false.
     */
    public boolean reloadPageView() {
        this.pageView.hide();
        return false;
    }
    
    /**
     * Static read of the select control last stored with setSelectControl; it is null until then.
     */
    public static SelectControl getTextField(final PageManager pageManager) {
        return pageManager.textField;
    }
    
    public static TextElement getFormField(final PageManager pageManager) {
        return pageManager.formField;
    }
    
    public static PageEditView getEditView(final PageManager pageManager) {
        return pageManager.editView;
    }
    
    /**
     * Returns the shared layout object itself, so changes made by the caller show up in this
     * manager.
     */
    public static AbsoluteLayout.LayoutParams getEditLayoutParams(final PageManager pageManager) {
        return pageManager.layoutParams;
    }
    
    public static Context getContext(final PageManager pageManager) {
        return pageManager.context;
    }
    
    /**
     * Static route to the private hideEditView, with the same only-if-not-already-gone rule.
     */
    public static void hideEditViewOf(final PageManager pageManager) {
        pageManager.hideEditView();
    }
    
    /**
     * Stores the control on the given manager and returns the same argument, so the call can be
     * used as an expression.
     */
    public static SelectControl setSelectControl(final PageManager pageManager, final SelectControl textField) {
        pageManager.textField = textField;
        return textField;
    }
    
    /**
     * Stores the text element on the given manager and returns it unchanged.
     */
    public static TextElement setFormField(final PageManager pageManager, final TextElement formField) {
        pageManager.formField = formField;
        return formField;
    }
    
    /**
     * Static route to showSingleChoice: it resets selectedIndex to -1 and clamps a non-positive
     * start index to 0.
     */
    public static void showChoiceDialog(final PageManager pageManager, final String[] array, final String s, final int n) {
        pageManager.showSingleChoice(array, s, n);
    }
    
    /**
     * Declares no methods, so a stored pageActionListener here is only a reference that is never
     * invoked.
     */
    public static interface OnPageActionListener
    {
    }
}
