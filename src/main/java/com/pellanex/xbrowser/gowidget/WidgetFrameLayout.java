package com.pellanex.xbrowser.gowidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.pellanex.xbrowser.R;

public class WidgetFrameLayout extends FrameLayout {

  private View firstChild; // The first child view
  private View placeholderView; // The hidden view inflated into this layout
  private ScreenElementInterface element; // firstChild cast to ScreenElementInterface

  public WidgetFrameLayout(Context context) {
    this(context, null);
  }

  public WidgetFrameLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public WidgetFrameLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // inflate returns this layout, so the placeholder is taken as the child it just added.
    LayoutInflater.from(context).inflate(R.layout.gowidget_placeholder, this);
    placeholderView = getChildAt(getChildCount() - 1);
    placeholderView.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The first child is captured once, at the first measure, when children exist. A null first
    // child leaves the check open for the next pass. element stays null when that child is not
    // a ScreenElementInterface (the placeholder, for one).
    if (firstChild == null) {
      firstChild = getChildAt(0);
      if (firstChild instanceof ScreenElementInterface) {
        element = (ScreenElementInterface)firstChild;
      }
    }
  }
}
