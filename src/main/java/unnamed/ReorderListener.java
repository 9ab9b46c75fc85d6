/*
 * Updates a PageController's row and layout-item lists when a TextLineBuilder collapses or expands
 * a block of rows. It shifts the vertical offsets of the rows that follow and then refreshes the
 * controller. All edits happen while holding the controller's layoutItems lock.
 */
package unnamed;

import java.util.ArrayList;

class ReorderListener implements LayoutArranger {
	final PageController timeline;
	
	ReorderListener(PageController timeline) {
		this.timeline = timeline;
	}

	/**
	 * Rows and items are placed just after deletedMetaRow and deletedBeforeElement; indexOf
	 * returns -1 when either is absent, which gives index 0. Calls from other invokers only
	 * trigger the refresh. incomingMetaRows must not be empty.
	 */
	@Override
	public synchronized void arrange(Object invoker, ArrayList incomingMetaRows, ArrayList movedElements, LayoutElement deletedBeforeElement, TabPosition deletedMetaRow, TabPosition deletedBeforeMetaRow) {
		synchronized (timeline.layoutItems) {
			int modifiedLineIndex = timeline.rows.indexOf(deletedMetaRow) + 1;
			if (invoker instanceof TextLineBuilder) {
				int deletedItemIndex = timeline.layoutItems.indexOf(deletedBeforeElement) + 1;
				// No anchor row means a collapse. The incoming rows are rebased so the first row's
				// offsetY equals its height, their items and rows are removed, and later rows move
				// up by the block's height. For example, offsets 120 and 140 with height 20 give d
				// = 100, new offsets 20 and 40, and h = 40 − 20 + 20 = 40.
				if (deletedBeforeMetaRow == null) {
					float h = 0;
					float d = ((TabPosition)incomingMetaRows.get(0)).offsetY - ((TabPosition)incomingMetaRows.get(0)).height;
					for (int i = 0, size = incomingMetaRows.size(); i < size; i++) {
						((TabPosition)incomingMetaRows.get(i)).offsetY -= d;
					}
					
					for (int j = 0, size = movedElements.size(); j < size; j++) {
						timeline.layoutItems.remove(deletedItemIndex);
					}
					for (int k = 0, size = incomingMetaRows.size(); k < size; k++) {
						timeline.rows.remove(modifiedLineIndex);
					}
					
					int lineCount = timeline.rows.size();
					h = ((TabPosition)incomingMetaRows.get(incomingMetaRows.size() - 1)).offsetY;
					h -= ((TabPosition)incomingMetaRows.get(0)).offsetY;
					h += ((TabPosition)incomingMetaRows.get(0)).height;
					for (int y = modifiedLineIndex; y < lineCount; y++) {
						TabPosition metaRow = (TabPosition)timeline.rows.get(y);
						metaRow.offsetY -= h;
					}
				} else {
					// Expanding: later rows first move down by the block height. The block is then
					// rebased onto the offsetY of the row before the insertion point and inserted
					// with its items, which requires modifiedLineIndex to be at least 1.
					float h = ((TabPosition)incomingMetaRows.get(incomingMetaRows.size() - 1)).offsetY;
					h -= ((TabPosition)incomingMetaRows.get(0)).offsetY;
					h += ((TabPosition)incomingMetaRows.get(0)).height;
					for (int y = modifiedLineIndex, lineCount = timeline.rows.size(); y < lineCount; y++) {
						TabPosition metaRow = (TabPosition)timeline.rows.get(y);
						metaRow.offsetY += h;
					}

					float y = ((TabPosition)timeline.rows.get(modifiedLineIndex - 1)).offsetY;
					for (int j = 0, size = incomingMetaRows.size(); j < size; j++) {
						((TabPosition)incomingMetaRows.get(j)).offsetY += y;
					}

					timeline.rows.addAll(modifiedLineIndex, incomingMetaRows);
					timeline.layoutItems.addAll(deletedItemIndex, movedElements);
					movedElements.size();
				}
			}

			timeline.refresh(true, true);
		}
	}
}
