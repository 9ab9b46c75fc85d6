/*
 * Dispatches messages by their what code to update the BrowserManager: navigation state, tab
 * titles, the progress flag, the toolbar, an error dialog and the current link URL and title.
 * Codes 9 and 10 show and hide the toolbar, and code 10 first removes any queued code 9 from the
 * manager's handler. Codes that are not listed do nothing.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.pellanex.xbrowser.BrowserManager;
import com.pellanex.xbrowser.ui.DialogHelper;
import com.pellanex.xbrowser.ui.FindDialog;
import com.pellanex.xbrowser.ui.SuperWebView;
import com.alnora.gobrowser.webpage.PagePane;

import java.util.HashMap;

public class MessageHandler extends Handler {

    final BrowserManager browserManager;

    public MessageHandler(BrowserManager browserManager1) {
        browserManager = browserManager1;
    }

    public void handleMessage(Message message) {
        switch (message.what) {
            // Code 1 may carry a title and URL pair in obj, and it carries the tab slot index in
            // arg1.
            case 1: {
                int i;
                Object obj;
                Object obj1;
                if (message.obj != null) {
                    String[] as = (String[]) message.obj;
                    // If either entry is null, the navigation update is skipped, but the mode 2
                    // handling below still runs.
                    if (as[0] != null && as[1] != null) {
                        BrowserManager.updateNavigationState(browserManager, as[0], as[1]);
                    }
                    // In mode 2 an open find dialog is dismissed and cleared before the page
                    // view is set to mode 1.
                    if (BrowserManager.getPageMode(browserManager) == 2) {
                        if (BrowserManager.getFindDialog(browserManager) != null) {
                            BrowserManager.getFindDialog(browserManager).dismiss();
                            BrowserManager.setFindDialog(browserManager, (FindDialog) null);
                        }
                        BrowserManager.getPageView(browserManager).setMode(1);
                    }
                }
                i = message.arg1;
                // An index outside the list ends the handling without a title update: with three
                // items, -1 and 3 are both ignored.
                if (i < 0)
                    break;
                if (i >= PagePane.instance.size())
                    break;
                obj = PagePane.instance.getItemAt(i);
                // PageController2 is checked first, and its urlView field decides whether it must
                // still be registered with the tab bar.
                if (obj instanceof PageController2) {
                    obj1 = (PageController2) obj;
                    // A page whose title view is still null is registered with the tab bar
                    // before its title is updated.
                    if (((PageController2) obj1).urlView == null) {
                        BrowserManager.getToolbarMenu(browserManager).setTabTitleView(obj);
                    }
                    ((PageController2) obj1).updateTitle();
                    break;
                }
                // a slot that became a start page again (its window closed meanwhile) has no title
                if (!(obj instanceof SuperWebView))
                    break;
                if (((SuperWebView) obj).titleView == null) {
                    BrowserManager.getToolbarMenu(browserManager).setTabTitleView(obj);
                }
                ((SuperWebView) obj).updateTitle();
                break;
            }
            case 2:
                // Applies the progress value already stored in the manager again.
                BrowserManager.setNavigatingFlag(browserManager, BrowserManager.getProgressValue(browserManager));
                break;

            case 7: {
                String[] as1;
                // Code 7 updates the title and URL and then resets the flag to 0; with a null obj
                // nothing happens.
                if (message.obj != null) {
                    as1 = (String[]) message.obj;
                    BrowserManager.updateNavigationState(browserManager, as1[0], as1[1]);
                    BrowserManager.setNavigatingFlag(browserManager, 0);
                }
                break;
            }
            case 8:
                // obj must be the error text, which is shown under the title_error string before
                // the flag is reset.
                DialogHelper.showOkDialog(BrowserManager.getActivity(), BrowserManager.getActivity().getString(R.string.title_error),
                        (String) message.obj, null);
                BrowserManager.setNavigatingFlag(browserManager, 0);
                break;

            case 9:
                browserManager.tab.showToolbar();
                break;

            case 10: {
                // Drops any queued message 9, so a pending tab.showToolbar() does not run after this one.
                BrowserManager.getHandler(browserManager).removeMessages(9);
                browserManager.tab.hideToolbar();
                break;
            }
            case 11: {
                break;
            }
            case 201: {
                // The URL and title come from the message Bundle, not from obj.
                String str = (String) message.getData().get("url");
                String newTitle = (String) message.getData().get("title");
                final String suggestionText = str;
                // The null check runs first, so length() is never called on a null URL; a null or
                // empty URL clears both link fields and returns.
                if (str == null || suggestionText.length() == 0) {
                    BrowserManager.setLinkUrl(browserManager, (String) null);
                    BrowserManager.setLinkTitle(browserManager, null);
                    return;
                }
                // The title is stored before the URL.
                BrowserManager.setLinkTitle(browserManager, newTitle);
                BrowserManager.setLinkUrl(browserManager, suggestionText);
                WebView webView = (WebView) ((HashMap) message.obj).get("webview");
                break;
            }
            default:
                break;
        }
    }
}
