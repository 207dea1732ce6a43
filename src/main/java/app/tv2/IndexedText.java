/*
 * Mutable pair of an integer index and a text string; the no-argument constructor leaves text
 * null.
 */
package app.tv2;

public final class IndexedText {
  public int index;
  public String text;

  public IndexedText(int i, String str) {
    this.index = i;
    this.text = str;
  }

  public IndexedText() {}
}
