package app.dictionary;

/**
 * A dictionary answer for a selected word: its translation, definition, part of speech and CEFR
 * level; hasEntry is false when the dictionary had no entry for it.
 */
public final class DictionaryEntry {
    public final String translation;
    public final String definition;
    public final String partOfSpeech;
    public final String cefr;
    public final boolean hasEntry;

    public DictionaryEntry(String translation, String definition, String partOfSpeech, String cefr, boolean hasEntry) {
        this.translation = translation;
        this.definition = definition;
        this.partOfSpeech = partOfSpeech;
        this.cefr = cefr;
        this.hasEntry = hasEntry;
    }
}
