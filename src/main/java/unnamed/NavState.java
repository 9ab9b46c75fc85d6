/*
 * Entry for PageLoader2.stateStack. Its label starts empty, and its scroll offsets stay zero when
 * the stack is empty. Building an entry does not push it onto the stack.
 */
package unnamed;

/**
 * 狀態堆疊中的一筆記錄，建立時沿用堆疊頂端記錄的座標
 */
class NavState {
	final PageLoader2 owner;
	public String label;
	public int scrollX;
	public int scrollY;
	NavState(PageLoader2 context) {
		owner = context;
		label = "";
		if (!context.stateStack.empty()) {
			NavState prior = (NavState) context.stateStack.peek();
			scrollX = prior.scrollX;
			scrollY = prior.scrollY;
		}
	}
}
