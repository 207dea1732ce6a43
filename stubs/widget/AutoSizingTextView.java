// Stand-in for androidx.core's AutoSizeableTextView: a TextView that takes uniform auto-size settings below API 27.
package widget;

public interface AutoSizingTextView {
    void setAutoSizeTextTypeUniformWithConfiguration(int minTextSize, int maxTextSize, int stepGranularity, int unit);
}
