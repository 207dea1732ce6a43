/*
 * Looks up a dictionary entry for token within a sentence pair using one synchronous POST, then
 * posts the outcome to the ApiClient's main Handler as a UiTask: mode 7 carrying a DictionaryEntry
 * on success, mode 8 carrying the code from ApiClient.errorCode on any exception. run does the
 * network work on whatever thread calls it, and the callback is reached only through the Handler.
 */
package app.tv2;

import android.os.Handler;

import org.json.JSONObject;

import app.dictionary.DictionaryEntry;

public final class DictionaryLookupTask2 implements Runnable {
    public final ApiClient api;
    public final String token;
    public final String sentence;
    public final String translatedSentence;
    public final String sourceLanguage;
    public final String targetLanguage;
    public final DictionaryLookupCallback callback;

    public DictionaryLookupTask2(ApiClient apiClient, String token, String sentence, String translatedSentence, String sourceLanguage, String targetLanguage, DictionaryLookupCallback callback) {
        this.api = apiClient;
        this.token = token;
        this.sentence = sentence;
        this.translatedSentence = translatedSentence;
        this.sourceLanguage = sourceLanguage;
        this.targetLanguage = targetLanguage;
        this.callback = callback;
    }

    @Override
    public final void run() {
        String token = this.token;
        DictionaryLookupCallback dictionaryLookupCallback = this.callback;
        ApiClient apiClient = this.api;
        Handler mainHandler = apiClient.mainHandler;
        try {
            // multiwordCandidate repeats token only when it contains a space: "look up" is sent as
            // is, while "run" sends an empty string.
            JSONObject request = new JSONObject().put("token", token).put("multiwordCandidate", token.contains(" ") ? token : "").put("sentence", this.sentence).put("translatedSentence", this.translatedSentence).put("sourceLanguage", this.sourceLanguage).put("targetLanguage", this.targetLanguage).put("videoId", "sintel-en").put("appVersion", "1.0.291-tv");
            JSONObject response = ApiClient.sendRequest("POST", apiClient.baseUrl + "/v1/tv/demo/dictionary", request, "", 10000);
            // Missing fields fall back to "" for the text and to "unknown" for partOfSpeech and
            // cefr, and every value is trimmed.
            String translation = response.optString("translation", "").trim();
            String definition = response.optString("definition", "").trim();
            String partOfSpeech = response.optString("partOfSpeech", "unknown").trim();
            String cefr = response.optString("cefr", "unknown").trim();
            DictionaryEntry entry = new DictionaryEntry(translation, definition, partOfSpeech, cefr, true);
            mainHandler.post(new UiTask(dictionaryLookupCallback, entry, 7));
        } catch (Exception e) {
            // Any failure, whether building the request or sending it, ends here and is reported
            // through the Handler instead of being thrown.
            String errorCode = ApiClient.errorCode(e);
            mainHandler.post(new UiTask(dictionaryLookupCallback, errorCode, 8));
        }
    }

}
