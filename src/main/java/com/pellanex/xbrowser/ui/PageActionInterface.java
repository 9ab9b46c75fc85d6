package com.pellanex.xbrowser.ui;

/**
 * Zoom and control actions. resetZoom, zoomIn and zoomOut take no amount.
 */
public interface PageActionInterface {
	void showControls();
	void setZoom(float zoom);
	void zoomIn();
	void zoomOut();
	void resetZoom();
}
