/*
 * Reacts to selection events on layout elements of the current page by dispatching to the
 * PageManager. onDeselect opens a menu through browserActions.onResourceLoaded: a link menu, an
 * image download or property menu, or a whole-page menu when there is no element. onSelect acts on
 * the element: it opens a choice dialog for a select control or overlays the manager's edit view
 * on a text field. Links, list items and images become handlePageAction calls, 16387 for form
 * documents and 259 for urls or elements, or start an image download. Page state always comes from
 * PagePane.instance.currentController's browser state.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.PasswordTransformationMethod;

import com.alnora.gobrowser.webpage.PageManager;
import com.alnora.gobrowser.webpage.PagePane;

/***
 * Selection handler for a PageManager
 */
public class PageManagerListener implements SelectionListener
{
  final PageManager manager;

  public PageManagerListener(final PageManager pageManager)
  {
    this.manager = pageManager;
  }

  @Override
  public void onDeselect(final LayoutElement layout)
  {
    String url;
    // Only an element that is both a UrlSource and a TextSegment gets the link menu. Its url is
    // resolved against the current page first, and a null or empty result opens no menu.
    if (((layout instanceof UrlSource)) && ((layout instanceof TextSegment)))
    {
      url = ((UrlSource)layout).getUrl();
      final String toLoad = this.manager.resolveUrl(PagePane.instance.currentController.getBrowserState(), url);
      final String type = ((TextSegment)layout).getText();
      if ((toLoad != null) && (toLoad.length() > 0))
        this.manager.browserActions.onResourceLoaded(type, toLoad, layout, MenuItemInfo.linkMenu);
    }
    else if ((layout instanceof ImageElement))
    {
      final ImageElement image = (ImageElement)layout;
      url = image.getUrl();
      // An image without a url falls back to its alt text. If that is still null, or equals the
      // "||imagedownloadable||" marker, the property menu is used instead of the download-link
      // menu.
      if ((url == null) || (url.length() == 0))
        url = image.getAltText();

      final String title = image.getCaption();
      if ((url != null) && (!url.equals("||imagedownloadable||")))
        this.manager.browserActions.onResourceLoaded(title, url, layout, MenuItemInfo.downloadLinkMenu);
      else
        this.manager.browserActions.onResourceLoaded(title, url, layout, MenuItemInfo.downloadPropertyMenu);
    }
    else if (layout == null)
    {
      // The page menu gets the current url first and the page text second, the reverse of the
      // argument order in the link case.
      url = PagePane.instance.currentController.getBrowserState().getCurrentUrl();
      final String label = PagePane.instance.currentController.getBrowserState().getPageText();
      this.manager.browserActions.onResourceLoaded(url, label, layout, MenuItemInfo.pageMenu);
    }
  }

  @Override
  public void onSelect(final LayoutElement layout)
  {
    // Branches are tested in order, so an element of more than one of these types takes the first
    // matching branch.
    if ((layout instanceof SelectControl))
    {
      PageManager.setSelectControl(this.manager, (SelectControl)layout);
      final String[] options = PageManager.getTextField(this.manager).getOptions();
      String current = PageManager.getTextField(this.manager).getValue();
      // A null or empty value reaches the dialog as an empty string.
      if ((current == null) || (current.length() == 0))
        current = "";
      final int selected = PageManager.getTextField(this.manager).getSelectedIndex();
      PageManager.showChoiceDialog(this.manager, options, current, selected);
    }
    else if ((layout instanceof TextElement))
    {
      PageManager.setFormField(this.manager, (TextElement)layout);
      // The edit view is placed exactly over the field's hit rectangle, taking its width, height,
      // left and top.
      final Rect hitRect = PageManager.getFormField(this.manager).getHitRect();
      PageManager.getEditView(this.manager).setVisibility(0);
      PageManager.getEditLayoutParams(this.manager).height = hitRect.height();
      PageManager.getEditLayoutParams(this.manager).width = hitRect.width();
      PageManager.getEditLayoutParams(this.manager).x = hitRect.left;
      PageManager.getEditLayoutParams(this.manager).y = hitRect.top;
      PageManager.getEditView(this.manager).setLayoutParams(PageManager.getEditLayoutParams(this.manager));
      PageManager.getEditView(this.manager).setText(PageManager.getFormField(this.manager).getFullText());
      PageManager.getEditView(this.manager).setTextSize(PageManager.getFormField(this.manager).getTextSizeDp());
      PageManager.getEditView(this.manager).setMaxLines(PageManager.getFormField(this.manager).getMaxLines());
      // A field with one max line makes the edit view single-line. PageKeyListener hides the view
      // on keys 19 and 20 only for such fields.
      if (PageManager.getFormField(this.manager).getMaxLines() == 1)
        PageManager.getEditView(this.manager).setSingleLine(true);
      else
        PageManager.getEditView(this.manager).setSingleLine(false);

      PageManager.getEditView(this.manager).requestFocus();
      PageManager.getEditView(this.manager).setFormElement(PageManager.getFormField(this.manager));
      // Display mode 1 masks input with a PasswordTransformationMethod. Any other mode clears a
      // mask left by an earlier field, because the same edit view is reused.
      if (PageManager.getFormField(this.manager).getDisplayMode() == 1)
        PageManager.getEditView(this.manager).setTransformationMethod(new PasswordTransformationMethod());
      else
        PageManager.getEditView(this.manager).setTransformationMethod(null);

      // The whole text is selected, so typing replaces the field's value.
      PageManager.getEditView(this.manager).setSelection(0, PageManager.getEditView(this.manager).getText().length());
    }
    else if ((layout instanceof TextSegment))
    {
      final TextSegment button = (TextSegment)layout;
      // Invalid segments are ignored.
      if (button.isValid())
      {
        final String url = button.getUrl();
        // The submit marker submits the form document holding this segment as 16387 with action 1;
        // if no document holds it, nothing happens. Other urls go as 259: the segment itself with
        // action 1 when it has a request id of 0 or more and a file, else the url string with
        // action 0.
        if ("#@[wm#@l_submit]@#".equals(url))
        {
          final PageDocument targetDocument = PagePane.instance.currentController.getBrowserState().findDocument(button);
          if (targetDocument != null)
            this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 16387, targetDocument, 1);

        }
        else
          if ((button != null) && (button.getRequestId() >= 0) && (button.getFile() != null))
            this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 259, button, 1);
          else
            this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 259, url, 0);
      }
    }
    else
      if ((layout instanceof TextItem))
      {
        final TextItem item = (TextItem)layout;
        final int index = item.getIndex();
        // Items with index 2 do nothing. An index-4 item with a non-empty subtitle, a non-zero
        // request id and no file sends its subtitle as a 259 url.
        if (index != 2)
        {
          if ((index == 4) && (item.getSubtitle() != null) && (item.getSubtitle().length() > 0) && (item.getRequestId() != 0) && (item.getFile() == null))
          {
            this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 259, item.getSubtitle(), 0);
          }
          else
          {
            PageDocument document = PagePane.instance.currentController.getBrowserState().findDocument(item);
            // When no document holds the item, the page's baseRequest is searched, and the
            // TaggedItem whose payload is this element becomes its selected item.
            if (document == null)
            {
              document = PagePane.instance.currentController.getBrowserState().baseRequest;
              if (document != null)
                for (int j = 0; j < document.params.getSize(); j++)
                {
                  final TaggedItem taggedItem = (TaggedItem)document.params.get(j);
                  if (taggedItem.payload != layout)
                    continue;
                  document.selected = taggedItem;
                  break;
                }
            }
            // A selected item with event type 0 or more sends action 2; anything else sends action
            // 1, even when document is null.
            if ((document != null) && (document.selected != null) && (document.selected.getEventType() >= 0))
              this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 16387, document, 2);
            else
              this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 16387, document, 1);
          }
        }
      }
      else if ((layout instanceof ImageElement))
      {
        final ImageElement image = (ImageElement)layout;
        if (image.isValid())
        {
          final String url = image.getUrl();
          String script = null;
          // A null url or the "||imagedownloadable||" marker starts a direct download of the
          // alt-text url with the page's referrer.
          if ((url != null) && (!url.equals("||imagedownloadable||")))
          {
            if ("#@[wm#@l_submit]@#".equals(url))
            {
              final PageDocument document = PagePane.instance.currentController.getBrowserState().findDocument((Object)image);
              if (document != null)
                this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 16387, document, 1);

            }
            else
            {
              final int pos = url.lastIndexOf('/');
              script = url.substring(1 + pos);
              if ((image != null) && (image.getRequestId() >= 0) && (image.getFile() != null) && (script.indexOf(".") < 0))
                this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 259, image, 1);
              else
                this.manager.handlePageAction(PagePane.instance.currentController.getBrowserState(), 259, url, 0);
            }
          }
          else
          {
            final String imageUrl = image.getAltText();
            final String referrer = PagePane.instance.currentController.getBrowserState().getReferrer();
            DownloadManager.instance.download(PageManager.getContext(this.manager), "", imageUrl, referrer, "");
          }
        }
      }
  }
}
