/*
 * Places its children in pages of four columns, with three rows when its id is
 * landing_youtube_channel_list and two otherwise, and sets the pages side by side. onMeasure sizes
 * every child from one page width taken from the landing_youtube_pane view. onLayout positions the
 * children page by page. scrollToPage moves a parent HorizontalScrollView to the page holding the
 * focused child. Focus changes trigger that scroll and post more work, including pageScroller when
 * it is set.
 */
package com.zenritor.tv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.m_2;

import com.zenritor.R;

import app.tv2.TvMenuAction;

/** Lays out YouTube items in horizontally scrolling pages of four columns. */
public final class TvPagedGridLayout extends LinearLayout {
  public static final int DEFAULT_VALUE = 0;
  public int pageWidth;
  public TvMenuAction pageScroller;

  public TvPagedGridLayout(Context context, AttributeSet attributes) {
    super(context, attributes);
  }

  public int dpToPx(float value) { return Math.round(value * getResources().getDisplayMetrics().density); }
  public int itemsPerPage() {
    // Gives 12 items per page for the channel list and 8 otherwise.
    return 4 * (getId() == R.id.landing_youtube_channel_list ? 3 : 2);
  }

  public void scrollToPage() {
    // Requires a HorizontalScrollView parent and a width from a measure pass. No focus, or an
    // index of -1, counts as 0. Example: child 13 of the channel list lands on page 1, so the view
    // scrolls to 1 × pageWidth. Clip bounds one page wide hide the neighbouring pages.
    if (!(getParent() instanceof android.widget.HorizontalScrollView) || pageWidth <= 0) return;
    View focused = getFocusedChild();
    int focusedIndex = focused == null ? DEFAULT_VALUE : indexOfChild(focused);
    int page = Math.max(DEFAULT_VALUE, focusedIndex) / itemsPerPage();
    android.widget.HorizontalScrollView scrollView = ((android.widget.HorizontalScrollView) getParent());
    scrollView.setClipBounds(new Rect(0, 0, pageWidth, scrollView.getHeight()));
    scrollView.scrollTo(page * pageWidth, 0);
  }

  @Override public void onLayout(boolean changed, int left, int top, int right, int bottom) {
    int spacing = dpToPx(8);
    int padding = dpToPx(3);
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      // Example with 8 per page: index 13 gives page 1, slot 5, column 1, row 1.
      int pageIndex = index % itemsPerPage();
      int x = index / itemsPerPage() * pageWidth + padding
          + pageIndex % 4 * (child.getMeasuredWidth() + spacing);
      int y = padding + pageIndex / 4 * (child.getMeasuredHeight() + spacing);
      child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
    }
    scrollToPage();
  }

  @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    /* Measure against the YouTube content pane rather than the whole activity. */
    View contentPane = getRootView().findViewById(R.id.landing_youtube_pane);
    // Falls back to the screen width minus 64dp when the pane is missing or not yet measured.
    pageWidth = contentPane != null && contentPane.getMeasuredWidth() > DEFAULT_VALUE
        ? contentPane.getMeasuredWidth()
        : getResources().getDisplayMetrics().widthPixels - dpToPx(64);
    int height = View.MeasureSpec.getSize(heightMeasureSpec);
    int gap = dpToPx(8);
    int padding = dpToPx(3);
    /* Four columns fill one page width. */
    int width = (pageWidth - 2 * padding - 3 * gap) / 4;
    int rows = getId() == R.id.landing_youtube_channel_list ? 3 : 2;
    // Kept at least 1, so a very short height still gives each item a positive size.
    int itemHeight = Math.max(1, (height - 2 * padding - (rows - 1) * gap) / rows);
    for (int index = 0; index < getChildCount(); index++) {
      View child = getChildAt(index);
      View frame = child.findViewById(R.id.youtube_artwork_frame);
      if (frame != null) {
        /* Reserve the label's measured height before sizing the artwork. */
        TextView video = child.findViewById(R.id.youtube_video_title);
        TextView metadata = child.findViewById(R.id.youtube_channel);
        boolean compact = itemHeight < dpToPx(150);
        video.setTextSize(compact ? 11 : 13);
        metadata.setTextSize(compact ? 10 : 11);
        ViewGroup labels = (ViewGroup) video.getParent();
        labels.setPadding(dpToPx(6), dpToPx(4), dpToPx(6), dpToPx(4));
        labels.measure(
            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The artwork keeps at least 24dp even when the labels use most of the item height.
        frame.getLayoutParams().height = Math.max(
            dpToPx(24), itemHeight - labels.getMeasuredHeight());
      }
      if (getId() == R.id.landing_youtube_channel_list) {
        TextView title = child.findViewById(R.id.youtube_channel_title);
        boolean shortHeight = itemHeight < dpToPx(90);
        title.setMaxLines(shortHeight ? 1 : 2);
        title.measure(
            View.MeasureSpec.makeMeasureSpec(width - dpToPx(4), View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        View logo = ((View) child.findViewById(R.id.youtube_channel_artwork).getParent());
        int spaceForLogo = itemHeight - title.getMeasuredHeight() - dpToPx(8);
        // The logo's side is the room left under the title, clamped between 36dp and 54dp.
        int logoSize = Math.max(dpToPx(36), Math.min(dpToPx(54), spaceForLogo));
        logo.getLayoutParams().width = logoSize;
        logo.getLayoutParams().height = logoSize;
      }
      child.measure(
          View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
          View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY));
    }
    // Ceiling division with a floor of one page: 13 children at 12 per page give 2 pages, and 0
    // children give 1.
    int pages = Math.max(1, (getChildCount() + itemsPerPage() - 1) / itemsPerPage());
    setMeasuredDimension(pages * pageWidth, height);
  }

  @Override public void requestChildFocus(View child, View focused) {
    super.requestChildFocus(child, focused);
    scrollToPage();
    // Scrolls at once, then posts more work to run after the current focus change.
    post(new m_2(17, this));
    if (pageScroller != null) post(pageScroller);
  }
}
