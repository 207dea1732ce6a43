/*
 * Stores the trimmed text and the language SubtitleTranslator.resolveLanguage gives for "auto" and
 * the detected language; null text throws on trim.
 */
package app.tv2;

public final class LanguageSelection {
  public final String text;
  public final String language;

  public LanguageSelection(String text, String detectedLanguage) {
    this.text = text.trim();
    language = SubtitleTranslator.resolveLanguage("auto", detectedLanguage);
  }
}
