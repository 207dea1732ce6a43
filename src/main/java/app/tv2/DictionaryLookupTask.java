/*
 * Posts the selected word, its sentence and that sentence's translation, both languages and the
 * playing media's key to the dictionary endpoint under the account's token, on whatever thread
 * runs it. The reply is posted to the callback through the API's main handler as a DictionaryEntry
 * in UiTask kind 7; a failure is posted as an error code in kind 6.
 */
package app.tv2;

import android.os.Handler;

import org.json.JSONObject;

import app.dictionary.DictionaryEntry;

/**
 * The linked account's dictionary lookup: like DictionaryLookupTask2, but with the account's token
 * and the playing media's key, and an answer that may have no entry.
 */
public final class DictionaryLookupTask implements Runnable {
    public final ApiClient api;
    public final String word;
    public final String sentence;
    public final String translatedSentence;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final String mediaKey;
    public final String accessToken;
    public final DictionaryLookupCallback callback;

    public DictionaryLookupTask(ApiClient api, String word, String sentence, String translatedSentence, String sourceLanguage,
                                String targetLanguage, String mediaKey, String accessToken, DictionaryLookupCallback callback) {
        this.api = api;
        this.word = word;
        this.sentence = sentence;
        this.translatedSentence = translatedSentence;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.mediaKey = mediaKey;
        this.accessToken = accessToken;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Read before the try so that the catch can post through it too.
        Handler mainHandler = api.mainHandler;
        try {
            // A word that contains a space is also sent as the multiword candidate; a single word
            // sends "" there.
            JSONObject request = new JSONObject().put("token", word).put("multiwordCandidate", word.contains(" ") ? word : "")
                    .put("sentence", sentence).put("translatedSentence", translatedSentence)
                    .put("sourceLanguage", sourceLanguage).put("targetLanguage", targetLanguage)
                    .put("videoId", mediaKey).put("appVersion", "1.0.291-tv");
            JSONObject response = ApiClient.sendRequest("POST", api.baseUrl + "/v1/tv/dictionary", request, accessToken, 10000);
            String translation = response.optString("translation", "").trim();
            String definition = response.optString("definition", "").trim();
            // hasEntry is true when either the trimmed translation or the trimmed definition is
            // non-empty. A reply without a part of speech or a CEFR level gets "unknown" for it.
            DictionaryEntry entry = new DictionaryEntry(translation, definition,
                    response.optString("partOfSpeech", "unknown").trim(), response.optString("cefr", "unknown").trim(),
                    !translation.isEmpty() || !definition.isEmpty());
            mainHandler.post(new UiTask(callback, entry, 7));
        } catch (Exception e) {
            // Any exception, whether from building the JSON or from the request, reaches the
            // callback as kind 6 instead of ending the thread.
            mainHandler.post(new UiTask(callback, ApiClient.errorCode(e), 6));
        }
    }
}
