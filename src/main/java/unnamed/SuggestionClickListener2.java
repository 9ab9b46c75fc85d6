/*
 * Routes clicks on the parts of a suggestion text field; clicks on the field itself do nothing. A
 * click on the display view turns search mode on and refreshes the icons. A click on the action
 * icon acts on the icon's current value: it drops focus, runs a search, hands the value to the
 * browser action as its mode, or opens the typed text after recording it in history. A click on
 * the engine icon, when a custom engine icon is set, either shows the engine dropdown or toggles a
 * bookmark for the current page.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.pellanex.xbrowser.R;
import com.pellanex.xbrowser.ui.SuggestionEditText;
import com.pellanex.xbrowser.ui.UiUtils;
import com.alnora.gobrowser.webpage.UserInfo;

public class SuggestionClickListener2 implements View.OnClickListener {
    final SuggestionEditText editText;

    public SuggestionClickListener2(SuggestionEditText editText) {
        this.editText = editText;
    }

    @Override
    public void onClick(View view) {
        if (view != this.editText) {
            if (view == SuggestionEditText.displayViewOf(this.editText)) {
                SuggestionEditText.dispatchSearchActive(this.editText, true);
                SuggestionEditText.dispatchUpdateIcons(this.editText);
            } else if (view == SuggestionEditText.actionIconOf(this.editText)) {
                // The text is read once, before the branches, so every branch sees the same query.
                String query = this.editText.getText().toString();
                // With this icon value, the click only hides the popup and clears focus; the query
                // is ignored.
                if (SuggestionEditText.actionIconResOf(this.editText) == 2130837523) {
                    if (SuggestionEditText.suggestionPopupOf(this.editText).isShowing()) {
                        SuggestionEditText.suggestionPopupOf(this.editText).dismiss();
                    }
                    this.editText.clearFocus();
                } else if (SuggestionEditText.actionIconResOf(this.editText) == 2130837541) {
                    // An empty query does nothing here, and the popup is left as it is.
                    if (query.length() != 0) {
                        if (SuggestionEditText.suggestionPopupOf(this.editText).isShowing()) {
                            SuggestionEditText.suggestionPopupOf(this.editText).dismiss();
                        }
                        // The search uses the globally chosen engine from UserInfo.
                        SuggestionEditText.dispatchSearch(this.editText, UserInfo.searchEngine, query);
                    }
                } else if (SuggestionEditText.actionIconResOf(this.editText) == 2130837540) {
                    if (SuggestionEditText.suggestionPopupOf(this.editText).isShowing()) {
                        SuggestionEditText.suggestionPopupOf(this.editText).dismiss();
                    }

                    // The browser action is given the same value that the icon currently holds.
                    SuggestionEditText.browserActionOf(this.editText).setMode2(2130837540);
                } else if (SuggestionEditText.actionIconResOf(this.editText) == 2130837542) {
                    if (SuggestionEditText.suggestionPopupOf(this.editText).isShowing()) {
                        SuggestionEditText.suggestionPopupOf(this.editText).dismiss();
                    }
                    SuggestionEditText.browserActionOf(this.editText).setMode2(2130837542);
                } else if (query.length() != 0) {
                    BrowserDatabase.addHistory("", query, true);
                    if (SuggestionEditText.suggestionPopupOf(this.editText).isShowing()) {
                        SuggestionEditText.suggestionPopupOf(this.editText).dismiss();
                    }

                    SuggestionEditText.browserActionOf(this.editText).onStateChanged(query, false, true, 0, false);
                }
            } else if (view == SuggestionEditText.engineIconOf(this.editText)) {
                if (SuggestionEditText.hasCustomEngineIconOf(this.editText)) {
                    if (SuggestionEditText.isSearchEngineIconOf(this.editText)) {
                        // The dropdown is placed below the field: 80 below its bottom while search
                        // is enabled and 20 otherwise. The id array, the engine names and the
                        // three drawables are matched by position, so they must stay in the same
                        // order.
                        SuggestionEditText.dropdownHelperOf(this.editText).show(0, this.editText.getBottom() + (SuggestionEditText.searchEnabledOf(this.editText) ? 80 : 20), true, SuggestionEditText.getSearchIconIds(), this.editText.getContext().getResources().getStringArray(R.array.search_engines), new Drawable[]{SuggestionEditText.baiduIconOf(this.editText), SuggestionEditText.googleIconOf(this.editText), SuggestionEditText.yahooIconOf(this.editText)});
                    } else {
                        // A bookmark can only be toggled when there is a non-empty page URL;
                        // otherwise the click does nothing.
                        if (SuggestionEditText.pageUrlOf(this.editText) != null && SuggestionEditText.pageUrlOf(this.editText).length() != 0) {
                            // The engine icon's value records whether the page is bookmarked:
                            // 2130837736 removes the bookmark and 2130837735 adds it. On success
                            // each branch switches the mode to the other value, so the next click
                            // reverses the action.
                            if (SuggestionEditText.engineIconResOf(this.editText) == 2130837736) {
                                if (BrowserDatabase.rootFolder.removeBookmark(SuggestionEditText.pageUrlOf(this.editText), true, true)) {
                                    this.editText.setBookmarked(false);
                                    UiUtils.showToastResId(this.editText.getContext(), R.string.bookmark_removed);
                                    SuggestionEditText.browserActionOf(this.editText).setMode2(2130837735);
                                } else {
                                    // On failure only a toast is shown; the bookmarked flag and
                                    // the mode stay unchanged.
                                    UiUtils.showToastResId(this.editText.getContext(), R.string.bookmark_remove_failed);
                                }
                            } else if (SuggestionEditText.engineIconResOf(this.editText) == 2130837735) {
                                if (BrowserDatabase.rootFolder.addBookmark(SuggestionEditText.pageUrlOf(this.editText), SuggestionEditText.pageTitleOf(this.editText), true)) {
                                    this.editText.setBookmarked(true);
                                    UiUtils.showToastResId(this.editText.getContext(), R.string.bookmark_added);
                                    SuggestionEditText.browserActionOf(this.editText).setMode2(2130837736);
                                } else {
                                    UiUtils.showToastResId(this.editText.getContext(), R.string.bookmark_add_failed);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
