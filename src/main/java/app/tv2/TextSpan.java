package app.tv2;

/**
 * A piece of subtitle text with its start and end offsets in the line.
 */
public final class TextSpan {
    public final String text;
    public final int start;
    public final int end;

    public TextSpan(String text, int start, int end) {
        this.text = text;
        this.start = start;
        this.end = end;
    }
}
