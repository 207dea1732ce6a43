/*
 * Receives the outcome of a dictionary lookup and applies it to a TvPlayerActivity only if that
 * lookup is still the current one. A result is kept when the request id, the word (ignoring case)
 * and the source and target languages all still match the activity and its wordMode is 3; anything
 * else is dropped silently. A null entry is reported as a failure with the given reason. Otherwise
 * the translation and definition are applied and an analytics event records word length, languages
 * and latency measured from startedAtMs.
 */
package app.tv2;

import android.os.SystemClock;

import com.zenritor.tv.TvPlayerActivity;

import app.dictionary.DictionaryEntry;

public final class DictionaryLookupCallback {

  public final int mode;
  public final TvPlayerActivity activity;
  public final int requestId;
  public final String word;
  public final String sourceLanguage;
  public final String targetLanguage;
  /**
   * Must be on the SystemClock.elapsedRealtime base, since latency subtracts it from that clock;
   * started at 1500 and reported at 1820 gives latency_ms 320.
   */
  public final long startedAtMs;

  public DictionaryLookupCallback(TvPlayerActivity tvPlayerActivity, int i, String str, String str2,
                           String str3, long j, int j4) {
    this.mode = j4;
    this.activity = tvPlayerActivity;
    this.requestId = i;
    this.word = str;
    this.sourceLanguage = str2;
    this.targetLanguage = str3;
    this.startedAtMs = j;
  }

  public final void onLookupResult(DictionaryEntry result, String failureReason) {
    TvPlayerActivity tvPlayerActivity2 = this.activity;
    // Drop results for a lookup that is no longer the one shown.
    if (requestId != tvPlayerActivity2.dictionaryRequestId || tvPlayerActivity2.wordMode != 3
        || !word.equalsIgnoreCase(tvPlayerActivity2.selectedWord)
        || !sourceLanguage.equals(tvPlayerActivity2.sourceLanguage)
        || !targetLanguage.equals(tvPlayerActivity2.targetLanguage)) {
      return;
    }
    if (result == null) {
      tvPlayerActivity2.onWordLookupFailed(word, requestId, failureReason);
      return;
    }
    switch (this.mode) {
      // Mode 0 always applies the entry as found and logs the demo success event.
      case 0:
        tvPlayerActivity2.applyWordDictionaryResult(word, (String) result.translation, (String) result.definition, true);
        tvPlayerActivity2.analytics.logEvent("tv_demo_word_dictionary_lookup_succeeded", Analytics.params("selected_word_length", word.length(), "source_language", sourceLanguage, "target_language", targetLanguage, "latency_ms", SystemClock.elapsedRealtime() - startedAtMs));
        return;
      default:
        // Other modes let hasEntry decide both how the result is applied and which event is
        // logged; part of speech and CEFR level are sent only for a found entry.
        final boolean bool2 = result.hasEntry;
        tvPlayerActivity2.applyWordDictionaryResult(word, (String) result.translation, (String) result.definition, bool2);
        if (bool2) {
          tvPlayerActivity2.analytics.logEvent("tv_word_dictionary_lookup_succeeded", Analytics.params("selected_word_length", word.length(), "source_language", sourceLanguage, "target_language", targetLanguage, "part_of_speech", (String) result.partOfSpeech, "cefr", (String) result.cefr, "latency_ms", SystemClock.elapsedRealtime() - startedAtMs));
        } else {
          tvPlayerActivity2.analytics.logEvent("tv_word_dictionary_translation_ready", Analytics.params("selected_word_length", word.length(), "source_language", sourceLanguage, "target_language", targetLanguage, "latency_ms", SystemClock.elapsedRealtime() - startedAtMs));
        }
    }
  }
}
