/*
 * A TimerTask that calls fireTimer on the target PageLoader2 each time the timer runs it, and does
 * nothing when target is null.
 */
package unnamed;

import java.util.TimerTask;

public class RefreshTimerTask extends TimerTask {
    private PageLoader2 target = null;
    final PageLoader2 owner;

    public RefreshTimerTask(PageLoader2 owner, PageLoader2 target) {
        super();
        this.owner = owner;
        this.target = target;
    }

    @Override
    public void run() {
        if (target != null)
        {
            target.fireTimer();
        }
    }
}
