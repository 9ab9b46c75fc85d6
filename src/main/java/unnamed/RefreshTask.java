package unnamed;

import java.util.TimerTask;

/**
 * Timer task that, when it fires, calls cancelDelayedLoad on the target controller.
 */
public class RefreshTask extends TimerTask {

    final PageController2 owner;
    private PageController2 target = null;

    public RefreshTask(PageController2 owner, PageController2 target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        // A null target makes the run do nothing. It runs on the Timer's thread, not the UI
        // thread.
        if (this.target != null) {
            target.cancelDelayedLoad();
        }
    }
}
