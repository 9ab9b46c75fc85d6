/*
 * Lays out and draws one image in a page's row-based layout. Until a load result arrives it is a
 * framed placeholder with a label and an ellipsized caption; after that it is a bitmap or an
 * animated frame. The page calls measure with its row list and the current x to place the item and
 * get the next x. The loader delivers the image through onBitmapLoaded, which asks the parent to
 * refresh. updateBounds then lays the item out again with the row data measure saved. draw takes
 * the vertical position from that row, and detach releases the image.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.alnora.gobrowser.webpage.UserInfo;

import java.util.ArrayList;

/**
 * Represents an inline image or placeholder in the web page layout.
 * Extends BaseListItem and implements ThumbnailTask/UrlSource callbacks.
 */
public class ImageElement extends BaseListItem implements ThumbnailTask, UrlSource {
    /**
     * Pixel gap of 6 dp scaled by AppConfig.density; it pads the selection shadow and caps the
     * upward shift in draw.
     */
    private static final int margin;
    private static Paint textPaint;
    private static int instanceCount = 0;

    /**
     * Image box in pixels; measure sets its x from left while its top stays 0, and draw adds the
     * row position when painting.
     */
    private Rect bounds;
    /**
     * A still image, or one of two shared AppConfig bitmaps: placeholderBitmap after a null load,
     * or sharedBitmap in image quality mode 3.
     */
    private Bitmap bitmap;
    private FrameAnimation imageSource;
    private String description;
    private String linkUrl;
    private String fileExtension;
    private String sourceUrl;
    private int itemType;
    private int sourceIndex;
    /**
     * Height of the row before this item joined it, or 0 when the item opened a new row; kept so
     * updateBounds can hand it to layoutItem.
     */
    private float rowHeight;
    private String caption;
    /**
     * Set through setPrefetch; when true, draw paints the shadow drawable around the placeholder
     * or bitmap.
     */
    private boolean selected;
    /**
     * Content size before padding: the constructor's size until an image exists, then the image's
     * pixel size.
     */
    private float naturalHeight;
    private float naturalWidth;

    static {
        margin = (int) (6.0f * AppConfig.density);
        textPaint = TextStyle.createPaint();
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(-11776948);
        textPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * In image quality mode 3 every element starts with sharedBitmap and the fixed size, so
     * onBitmapLoaded later refuses any image because bitmap is already set. Otherwise a requested
     * size of 0 or less falls back to LayoutElement.offsetX or offsetY. The caption is ellipsized
     * only after width is settled, so it fits the box it is drawn in.
     */
    public ImageElement(int requestedWidth, int requestedHeight, int type, int unused1,
                        String captionText, int itemType, String linkUrl, String sourceUrl,
                        int sourceIndex, String altText) {
        super();
        this.sourceIndex = -1;
        this.sourceUrl = null;
        this.rowHeight = 0.0f;
        this.selected = false;
        this.itemType = itemType;
        this.linkUrl = linkUrl;
        this.description = altText;
        this.sourceUrl = sourceUrl;
        this.sourceIndex = sourceIndex;
        if (UserInfo.imgQuality == 3) {
            this.bitmap = AppConfig.sharedBitmap;
            this.width = AppConfig.fixedWidth;
            this.height = AppConfig.fixedHeight;
        } else {
            this.width = requestedWidth > 0 ? (float) requestedWidth : LayoutElement.offsetX;
            this.height = requestedHeight > 0 ? (float) requestedHeight : LayoutElement.offsetY;
        }
        this.caption = captionText;
        if (this.caption != null) {
            this.caption = WebTextUtils.ellipsize(textPaint, captionText, this.width);
        }
        this.type = type;
        this.naturalWidth = this.width;
        this.naturalHeight = this.height;
        this.bounds = new Rect();
    }

    /**
     * Check if the bitmap/image dimensions match the current bounds.
     */
    private final boolean isBoundsMatching() {
        // The placeholder counts as matching only when the bounds are 1 by 1 pixel. Otherwise
        // imageSource is read whenever bitmap is null, so a caller must first make sure one of the
        // two is set, as needsResize does.
        boolean matches;
        if (this.bitmap == AppConfig.placeholderBitmap) {
            matches = this.bounds.width() == 1 && this.bounds.height() == 1;
        } else {
            int targetHeight;
            int targetWidth;
            if (this.bitmap != null) {
                targetHeight = this.bitmap.getHeight();
                targetWidth = this.bitmap.getWidth();
            } else {
                targetHeight = this.imageSource.getHeight();
                targetWidth = this.imageSource.getWidth();
            }
            matches = targetWidth == this.bounds.width() - 0 && targetHeight == this.bounds.height() - 0;
        }
        return matches;
    }

    /**
     * Measure and layout this image element in the page.
     * Positions it within the tab layout grid.
     */
    @Override
    public float measure(ArrayList tabPositions, float currentX) {
        // Room left on the line: parent.viewHeight serves as the line width, less the leading
        // indent and the x already used.
        float availableWidth = this.parent.viewHeight - LayoutElement.lineSpacing - currentX;

        if (this.bitmap != null) {
            this.naturalHeight = this.bitmap.getHeight();
            this.naturalWidth = this.bitmap.getWidth();
        } else if (this.imageSource != null) {
            this.naturalWidth = this.imageSource.getWidth();
            this.naturalHeight = this.imageSource.getHeight();
        }

        // Example: a 100 by 50 image with lineWidth 2 and spacing 3 gives bounds 100 by 58, height
        // 62 and width 106.
        this.bounds.set(0, 0, (int)(0.0f + this.naturalWidth),
                (int)(0.0f + this.naturalHeight + 4.0f * LayoutElement.lineWidth));
        this.height = (float)this.bounds.height() + 2.0f * LayoutElement.lineWidth;
        this.width = (float)this.bounds.width() + (float)LayoutElement.spacing * 2.0f;

        // Type 16 always opens a new row, and so does an item wider than the room left. The new
        // row's offsetY is the previous row's offsetY plus this height, so offsetY is the running
        // bottom of each row; tabPositions must already hold at least one row.
        if (this.type == 16 || (this.width > availableWidth)) {
            TabPosition newTab = new TabPosition();
            newTab.height = this.height;
            newTab.offsetY = ((TabPosition)tabPositions.get(tabPositions.size() - 1)).offsetY + newTab.height;
            tabPositions.add(newTab);
            this.rowHeight = 0.0f;
            this.left = LayoutElement.lineSpacing;
        } else {
            TabPosition lastTab = (TabPosition)tabPositions.get(tabPositions.size() - 1);
            // A taller item stretches the row and pushes its bottom down by the difference: a row
            // at offsetY 200 with height 30 becomes offsetY 232 and height 62 for a 62-high item.
            if (this.height > lastTab.height) {
                this.rowHeight = lastTab.height;
                lastTab.offsetY = lastTab.offsetY - lastTab.height + this.height;
                lastTab.height = this.height;
            } else {
                this.rowHeight = lastTab.height;
            }
            this.left = LayoutElement.spacing + currentX;
        }

        this.lastNode = (TabPosition)tabPositions.get(tabPositions.size() - 1);
        this.firstNode = this.lastNode;
        this.top = this.firstNode.offsetY;

        // An item that starts a row is indented 5 more pixels. The returned next x also adds 5
        // after the right edge and two spacings.
        if (this.left == LayoutElement.lineSpacing) {
            this.left += 5.0f;
        }

        // Only x is placed here. The vertical position is worked out in draw() from lastNode.
        this.bounds.set((int)this.left, 0, (int)(this.left + this.bounds.width()), this.bounds.height());

        if (this.bitmap != null) {
        }

        return this.left + this.width + (float)LayoutElement.spacing * 2.0f + 5.0f;
    }

    /**
     * Returns the item type.
     */
    @Override
    public int getPriority() {
        return this.itemType;
    }

    /**
     * Set the file extension from a URL string.
     */
    public void setFileExtension(String url) {
        // The extension keeps its dot, so 'pic.png' gives '.png'; a null string or one without a
        // dot gives '.jpg'.
        if (url == null || url.lastIndexOf('.') == -1) {
            this.fileExtension = ".jpg";
        } else {
            this.fileExtension = url.substring(url.lastIndexOf('.'));
        }
    }

    /**
     * Set whether this image is selected/highlighted.
     */
    @Override
    public void setPrefetch(boolean value) {
        if (this.selected != value) {
            this.selected = value;
        }
    }

    /**
     * Callback when a bitmap has finished loading.
     * Returns true if the image was newly assigned.
     */
    @Override
    public boolean onBitmapLoaded(Bitmap loadedBitmap, boolean isAnimation) {
        boolean assigned = false;
        // Only the first result is taken; once bitmap or imageSource is set, later calls return
        // false. A null load stores placeholderBitmap, so the element leaves placeholder mode, and
        // the parent is asked to refresh.
        if (this.bitmap == null && this.imageSource == null) {
            if (loadedBitmap == null) {
                this.bitmap = AppConfig.placeholderBitmap;
            } else {
                this.bitmap = loadedBitmap;
            }
            if (this.bitmap != null) {
                assigned = true;
                if (this.parent != null) {
                    this.parent.refreshAnimation(this);
                }
            }
        }
        return assigned;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void release() {
    }

    /**
     * Recomputes the bounds from the loaded image and lays this item out again.
     */
    public void updateBounds(boolean forced) {
        // forced is ignored. Needs page set, since it relayouts with the left, rowHeight and
        // lastNode saved by measure().
        int imgWidth = 0;
        int imgHeight = 0;
        if (this.bitmap != null) {
            imgWidth = this.bitmap.getWidth();
            imgHeight = this.bitmap.getHeight();
        } else if (this.imageSource != null) {
            imgWidth = this.imageSource.getWidth();
            imgHeight = this.imageSource.getHeight();
        }
        // Unlike measure, the bounds height here has no 4*lineWidth added, and with no image the
        // bounds become 0 by 0.
        this.bounds.set(0, 0, imgWidth + 0, imgHeight + 0);
        this.height = (float)this.bounds.height() + 2.0f * LayoutElement.lineWidth;
        this.width = (float)this.bounds.width() + (float)LayoutElement.spacing * 2.0f;
        this.parent.layoutItem(this, this.left, this.rowHeight, this.lastNode);
    }

    /**
     * Draw the image element on the canvas.
     * Draws either the loaded bitmap, a frame animation, or a placeholder icon.
     */
    @Override
    public boolean draw(Canvas canvas, int scrollOffset) {
        if (!super.draw(canvas, scrollOffset)) {
            return false;
        }

        // Rows are stored by their bottom, so the image is first bottom-aligned in its row. A
        // shorter item is then lifted by the gap, at most margin: a 62-high item in an 80-high row
        // with margin 12 moves up 12.
        float drawTop = this.lastNode.offsetY - (float)this.bounds.height();
        if (this.height < this.lastNode.height) {
            float gap = this.lastNode.height - this.height;
            drawTop -= (gap < (float)margin) ? gap : (float)margin;
        }

        // This branch runs only before any load result. After a null load, placeholderBitmap is
        // set and the bitmap branch draws it.
        if (this.bitmap == null && this.imageSource == null) {
            // Placeholder mode
            if (this.selected) {
                AppConfig.shadowDrawable.setBounds(
                        this.bounds.left - margin,
                        (int)(this.bounds.top - margin + drawTop + (float)scrollOffset),
                        this.bounds.right + margin,
                        (int)((float)this.bounds.height() + (float)margin + drawTop + (float)scrollOffset));
                AppConfig.shadowDrawable.draw(canvas);
            }
            AppConfig.frameDrawable.setBounds(
                    this.bounds.left,
                    (int)(this.bounds.top + drawTop + (float)scrollOffset),
                    this.bounds.right,
                    (int)((float)this.bounds.height() + drawTop + (float)scrollOffset));
            AppConfig.frameDrawable.draw(canvas);
            // Label and caption are centred at left plus half the box width (integer halving), 15
            // dp and 30 dp below the top.
            canvas.drawText(LayoutElement.label, this.left + this.bounds.width() / 2,
                    (float)scrollOffset + drawTop + LayoutElement.lineWidth + (int)(15.0f * AppConfig.density) + 0.0f,
                    textPaint);
            if (this.caption != null && this.caption.length() > 0) {
                float captionY = (float)scrollOffset + drawTop + LayoutElement.lineWidth + (int)(30.0f * AppConfig.density);
                if (captionY < captionY + (float)this.bounds.height() + (float)margin + (float)scrollOffset) {
                    canvas.drawText(this.caption, this.left + this.bounds.width() / 2, captionY, textPaint);
                }
            }
        } else if (this.bitmap != null) {
            // Bitmap is loaded - draw it
            if (this.selected) {
                AppConfig.shadowDrawable.setBounds(
                        this.bounds.left - margin,
                        (int)(this.bounds.top - margin + drawTop + (float)scrollOffset),
                        this.bounds.right + margin,
                        (int)((float)this.bounds.height() + (float)margin + drawTop + (float)scrollOffset));
                AppConfig.shadowDrawable.draw(canvas);
            }
            canvas.drawBitmap(this.bitmap, this.left, drawTop + (float)scrollOffset + 0.0f, null);
        } else if (this.imageSource != null) {
            // Animated image - advance and draw the current frame
            this.imageSource.advance();
            // The frame was advanced just before, so each draw call moves the animation on by one
            // step.
            this.imageSource.draw(canvas, this.left, drawTop + (float)scrollOffset + 0.0f);
        }

        return true;
    }

    /**
     * Handle hit test for this item.
     * ImageElement doesn't support hit testing.
     */
    @Override
    public boolean hitTest(int x, int y) {
        return false;
    }

    /**
     * Detach this element - release all references.
     */
    @Override
    public void detach() {
        super.detach();
        this.caption = null;
        this.linkUrl = null;
        this.description = null;
        this.fileExtension = null;
        this.sourceUrl = null;
        this.bounds = null;

        // Other elements can hold the placeholder and shared bitmaps, so they are only dropped. An
        // element's own bitmap is recycled unless it already was; without one, the animation is
        // recycled. bounds is null afterwards, so the element must not be measured or drawn again.
        if (this.bitmap == AppConfig.placeholderBitmap || this.bitmap == AppConfig.sharedBitmap) {
            this.bitmap = null;
        } else {
            if (this.bitmap != null) {
                if (!this.bitmap.isRecycled()) {
                    this.bitmap.recycle();
                }
            } else if (this.imageSource != null) {
                this.imageSource.recycle();
            }
            this.bitmap = null;
            this.imageSource = null;
        }
    }

    // --- UrlSource interface implementation ---

    /**
     * Get the request ID.
     */
    @Override
    public int getRequestId() {
        return this.sourceIndex;
    }

    /**
     * Get the URL of this element.
     */
    @Override
    public String getUrl() {
        String url;
        // A non-empty link wins. Next, a real loaded image at least 64 pixels on either side that
        // has alt text yields the marker '||imagedownloadable||'. Otherwise the source URL is
        // returned, or an empty string. Example: no link, a 100 by 40 image and alt 'logo' give
        // the marker.
        if (this.linkUrl != null && this.linkUrl.length() > 0) {
            url = this.linkUrl;
        } else if (this.bitmap != null && this.bitmap != AppConfig.placeholderBitmap
                && this.bitmap != AppConfig.sharedBitmap
                && (this.bitmap.getWidth() >= 64 || this.bitmap.getHeight() >= 64)
                && getAltTextOrEmpty().length() > 0) {
            url = "||imagedownloadable||";
        } else {
            url = this.sourceUrl != null ? this.sourceUrl : "";
        }
        return url;
    }

    /**
     * Get the source URL.
     */
    @Override
    public String getFile() {
        return this.sourceUrl;
    }

    /**
     * Always valid.
     */
    @Override
    public boolean isValid() {
        return true;
    }

    // --- Accessors ---

    /**
     * Get the link URL as given, null or empty when the image links nowhere.
     */
    public String getHref() {
        return this.linkUrl;
    }

    /**
     * Get the alt text for this image.
     */
    public String getAltText() {
        return this.description;
    }

    /**
     * Check if this element has a loaded image.
     */
    public boolean hasImage() {
        // The shared and placeholder bitmaps do not count as an image.
        return (this.bitmap != null && this.bitmap != AppConfig.placeholderBitmap
                && this.bitmap != AppConfig.sharedBitmap) || this.imageSource != null;
    }

    /**
     * Check if the image size differs from the current bounds.
     */
    public boolean needsResize() {
        return (this.bitmap != null || this.imageSource != null) && !isBoundsMatching();
    }

    /**
     * Get alt text or empty string if null.
     */
    public String getAltTextOrEmpty() {
        return this.description == null ? "" : this.description;
    }

    /**
     * Get the caption text.
     */
    public String getCaption() {
        return this.caption;
    }
}
