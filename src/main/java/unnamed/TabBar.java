/*
 * Manages a horizontal strip of tab views inside tab_bg_layout, plus a separate add button and a
 * GestureScrollView around the strip. Each tab is inflated from toptab_content and tagged with an
 * ImageTextHolder: its label is the title view and its icon is the close button. selectTab swaps
 * the background and which of the two views shows. It then posts a delayed message to
 * scrollHandler giving how far the selected tab lies outside the visible range. setTabTitleView
 * hands a tab's title view to the page at the same index. Fling callbacks from ToptabLayout either
 * call listener.reset() or pass a touched tab to addClickListener.
 */
package unnamed;

import com.pellanex.xbrowser.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pellanex.xbrowser.ui.GestureScrollView;
import com.pellanex.xbrowser.ui.SuperWebView;
import com.pellanex.xbrowser.ui.ToptabLayout;
import com.alnora.gobrowser.webpage.PagePane;

public class TabBar implements ToptabLayout.FlingListener {

	/**
	 * The tab currently shown as selected. removeCurrentTab leaves it pointing at the view it
	 * removed.
	 */
	View selectedView;

	private LinearLayout.LayoutParams tabLayoutParams;

	private int tabMargin;

	private LayoutInflater inflater;

	Drawable selectedBackground;

	Drawable unselectedBackground;

	private Drawable addIcon;

	private Drawable closeIcon;

	private Animation slideAnimation;

	private LinearLayout tabContainer;

	GestureScrollView scrollView;

	//添加tab按钮
	private View addButton;

	boolean expanded;

	ScrollCallback listener;

	private Handler scrollHandler;

	boolean ready;

	private View.OnClickListener addClickListener;

	public TabBar(Context context, View topView) {
		this.tabLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		this.expanded = false;
		this.scrollHandler = new ScrollHandler(this);
		this.addClickListener = new ItemClickListener(this);
		this.ready = true;

		this.inflater = LayoutInflater.from(context);
		ToptabLayout test = ((ToptabLayout) (topView.findViewById(R.id.id_top_tab)));
		// Registers this bar so ToptabLayout reports flings and lock changes to it.
		test.setFlingListener(this);

		//tab_bg_layout 放所有的tab，每个tab的view通过tag保存标题和关闭按钮
		this.tabContainer = ((LinearLayout) topView
				.findViewById(R.id.tab_bg_layout));

		//关闭图标
		this.closeIcon = ThemeManager.getInstance().getDrawable(
				"toptab_close", R.drawable.toptab_close);

		this.slideAnimation = AnimationUtils.loadAnimation(context,
				R.anim.slide_down_anim);
		this.slideAnimation
				.setAnimationListener(new BusyAnimationListener(this));

		this.addIcon = ThemeManager.getInstance().getDrawable(
				"toptab_add", R.drawable.toptab_add);

		//tab水平可滑动的区域
		this.scrollView = ((GestureScrollView) topView
				.findViewById(R.id.top_horizontalscroll));

		this.addButton = ((ImageView) topView
				.findViewById(R.id.button_add_tab));
		((ImageView) this.addButton).setImageDrawable(this.addIcon);
		//点击事件
		this.addButton.setOnClickListener(this.addClickListener);

		// A zero margin means neighbouring tabs touch. The one params object is shared by every
		// tab.
		this.tabMargin = 0;
		this.tabLayoutParams.setMargins(this.tabMargin, 0, this.tabMargin, 0);
		// When skinning is on, the selected background comes from the theme. Otherwise the shared
		// AppConfig.tabBackgroundOn is used, loaded on first use.
		if (ThemeManager.skinEnabled) {
			this.selectedBackground = ThemeManager.getInstance().getDrawable(
					"toptab_tabbg_on", R.drawable.toptab_tabbg_on);
		} else {
			if (AppConfig.tabBackgroundOn == null) {
				AppConfig.loadDrawable(context, false, R.drawable.toptab_tabbg_on);
			}
			this.selectedBackground = AppConfig.tabBackgroundOn;
		}
		this.unselectedBackground = ThemeManager.getInstance().getDrawable(
				"toptab_tabbg_off", R.drawable.toptab_tabbg_off);

		// The bar always starts with one tab. Index 0 is then also the last tab, so selectTab
		// posts the arg1 1000 message.
		createTab(false);

		selectTab(0);
	}

	/**
	 * Compares by identity and returns -1 for a view that is not a tab.
	 */
	int indexOfTab(View view) {
		int test = this.tabContainer.getChildCount();
		for (int j = 0; j < test; j++) {
			if (this.tabContainer.getChildAt(j) == view) {
				return j;
			}
		}
		return -1;
	}

	public View createTab(boolean flag) {
		// New tabs are appended at the end, unselected and with the close button hidden.
		View tabView = this.inflater.inflate(
				R.layout.toptab_content, null);

		this.tabContainer.addView(tabView, this.tabLayoutParams);

		tabView.findViewById(R.id.toptab_close_button)
				.setVisibility(View.GONE);

		tabView.setBackgroundDrawable(this.unselectedBackground);

		ImageTextHolder imageTextHolder = new ImageTextHolder();
		//页面标题
		imageTextHolder.label = ((TextView) tabView
				.findViewById(R.id.toptab_title));

		imageTextHolder.icon = ((ImageView) tabView
				.findViewById(R.id.toptab_close_button));
		imageTextHolder.icon.setImageDrawable(this.closeIcon);

		tabView.setTag(imageTextHolder);
		return tabView;
	}

	public void removeCurrentTab() {
		//只剩一个标签时不删除
		if ((this.selectedView == null)
				|| (this.tabContainer.getChildCount() <= 1))
			return;
		this.tabContainer.removeView(this.selectedView);
	}

	public void selectTab(int postion) {
		// getChildAt returns null for an out-of-range position. postion must still name an
		// existing tab, because temp is read below in any case.
		View temp = this.tabContainer.getChildAt(postion);
		if ((temp != this.selectedView) && (temp != null)) {
			if (this.selectedView != null) {
				//取消之前选中tab的状态
				ImageTextHolder imageTextHolder = (ImageTextHolder) this.selectedView
						.getTag();
				this.selectedView
						.setBackgroundDrawable(this.unselectedBackground);
				imageTextHolder.label.setVisibility(View.VISIBLE);
				imageTextHolder.icon.setVisibility(View.GONE);
			}
			this.selectedView = temp;
			ImageTextHolder imageTextHolder = (ImageTextHolder) this.selectedView
					.getTag();
			this.selectedView
					.setBackgroundDrawable(this.selectedBackground);
			imageTextHolder.label.setVisibility(View.GONE);
			imageTextHolder.icon.setVisibility(View.VISIBLE);
		}

		int selectLeft = temp.getLeft();
		//左边屏幕位置
		int selectScrollX = this.scrollView.getScrollX();

		//判断当前选中的tab是否最后一个
		if (postion == this.tabContainer.getChildCount() - 1) {
			Message message = this.scrollHandler.obtainMessage();
			message.what = 1;
			message.arg1 = 1000;
			this.scrollHandler.sendMessageDelayed(message, 300L);
		} else {
			//判断选中的view的左边是否在左边屏幕位置的左边
			if (selectLeft < selectScrollX) {
				Message message = this.scrollHandler.obtainMessage();
				message.what = 1;
				message.arg1 = (selectLeft - selectScrollX);
				this.scrollHandler.sendMessageDelayed(message, 300L);
			} else {
				//判断选中的view的右边是否在右边屏幕位置的右边
				if (temp.getWidth() + selectLeft > selectScrollX
						+ this.scrollView.getWidth()) {
					Message message = this.scrollHandler.obtainMessage();
					message.what = 1;
					message.arg1 = (selectLeft + temp.getWidth()
							- selectScrollX - this.scrollView.getWidth());
					this.scrollHandler.sendMessageDelayed(message, 300L);
				}
			}
		}
	}

	@Override
	public void onFlingStarted(int velocityX, int velocityY) {
		// Only a slow, mostly vertical fling (|vx| under 200 and |vy| over 100) resets the
		// listener. For example (50, 300) resets and (50, 80) does not. setListener must have been
		// called first.
		if ((Math.abs(velocityX) >= 200) || (Math.abs(velocityY) <= 100))
			return;
		this.listener.reset();
	}

	public void setListener(ScrollCallback callback) {
		this.listener = callback;
	}

	public void setTabTitleView(Object page) {
		// A page whose index equals or exceeds the tab count gets a new tab appended. Index -1 or
		// a missing child returns early, and a tab without a tag gets a fresh holder built from
		// its views.
		int i = PagePane.instance.indexOfItem(page);
		ImageTextHolder imageTextHolder;
		if (i >= this.tabContainer.getChildCount()) {
			imageTextHolder = (ImageTextHolder) createTab(false).getTag();
		} else {

			View child;
			if ((child = this.tabContainer.getChildAt(i)) == null) {
				return;
			}
			Object tag = child.getTag();
			if (tag == null) {
				View tabView = this.tabContainer.getChildAt(i);
				imageTextHolder = new ImageTextHolder();
				imageTextHolder.icon = ((ImageView) tabView
						.findViewById(R.id.toptab_close_button));
				imageTextHolder.label = ((TextView) tabView
						.findViewById(R.id.toptab_title));
				tabView.setTag(imageTextHolder);
			} else {
				imageTextHolder = (ImageTextHolder) tag;
			}
		}
		// The page keeps the label view itself. A WebView page is cast to SuperWebView.
		if ((page instanceof PageController2)) {
			((PageController2) page).urlView = imageTextHolder.label;
		} else if ((page instanceof WebView)) {
			((SuperWebView) page).titleView = imageTextHolder.label;
		}
	}

	@Override
	public void onFlingEnded(int x, int y) {
		// Flings that end to the right of the add button's left edge are ignored.
		if (x > this.addButton.getLeft()) {
			return;
		}
		// Converts the on-screen x into strip coordinates.
		x += this.scrollView.getScrollX();
		int i = this.tabContainer.getChildCount();
		for (int j = 0;; j++) {
			if (j >= i) {
				return;
			}
			View tabView = this.tabContainer.getChildAt(j);
			// A tab matches only when x lies strictly between its left and right edges.
			if ((tabView.getLeft() >= x)
					|| (tabView.getRight() <= x))
				continue;
			// Uses the same listener as the add button, but passes the tab view.
			this.addClickListener.onClick(tabView);
			return;
		}
	}

	@Override
	public void onTabsLockChanged(boolean locked) {
		// Sets ready to true whatever the value of locked.
		this.ready = true;
	}

}
