/*
 * Private constructor and no factory, so no instance is ever made.
 */
package unnamed;

/**
 * Marker type of PageAnimationThread's public constructor, which PagePane calls with null.
 */
public final class PagePaneAccess {
	private PagePaneAccess() {
	}
}
