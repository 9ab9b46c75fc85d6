package unnamed;

import com.alnora.gobrowser.webpage.PageManager;
import com.alnora.gobrowser.webpage.PagePane;

public class PageLoadThread extends Thread
{
  final PageManager manager;
  final TaggedItem task;

  public PageLoadThread(final PageManager pageManager, final TaggedItem task)
  {
    this.manager = pageManager;
    this.task = task;
  }

  @Override
  public void run()
  {
    // Choice 0 is used unless the payload is a SelectControl. Its selected option value (the page
    // index) must parse as an integer, or parseInt throws.
    int choiceIndex = 0;
    if ((this.task.payload instanceof SelectControl))
      choiceIndex = Integer.parseInt(((SelectControl)this.task.payload).getValue());

    PagePane.instance.currentController.paginate(choiceIndex);
  }
}
