/*
 * Runnable that defers a card render: it keeps the card list and range arguments and, when run,
 * passes them unchanged to TvPlayerActivity.renderCards.
 */
package app.tv2;

import com.zenritor.tv.TvPlayerActivity;

import java.util.List;

public final class ListApplyTask implements Runnable {
  public final TvPlayerActivity activity;
  /**
   * The list reference is kept, not copied here, so changes made before run are seen by the
   * render.
   */
  public final List cards;
  public final int startIndex;
  public final int offset;
  public final int maxCount;

  public ListApplyTask(TvPlayerActivity tvPlayerActivity, List list, int i, int i2, int i3) {
    this.activity = tvPlayerActivity;
    this.cards = list;
    this.startIndex = i;
    this.offset = i2;
    this.maxCount = i3;
  }

  @Override
  public final void run() {
    // Forces TvPlayerActivity's static initialization.
    final long[] ignored = TvPlayerActivity.retryDelaysMs;
    final TvPlayerActivity activity = this.activity;
    final List cardList = this.cards;
    final int startIndex = this.startIndex;
    final int offset = this.offset;
    final int maxCount = this.maxCount;
    activity.renderCards(cardList, startIndex, offset, maxCount);
  }
}
