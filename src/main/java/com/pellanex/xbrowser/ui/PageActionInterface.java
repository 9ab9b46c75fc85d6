package com.pellanex.xbrowser.ui;

/**
 * Zoom and control actions, and the touches on a page that the browser reacts to. resetZoom,
 * zoomIn and zoomOut take no amount.
 */
public interface PageActionInterface {
	void showControls();
	void setZoom(float zoom);
	void zoomIn();
	void zoomOut();
	void resetZoom();
	void onTouchDown();
	void onTouchUp();
	void onPageTapped();
	void onPullDown();
	void onCenterTap();
	void onHorizontalFling(float velocityX);
}
