// Stand-in for androidx.datastore's ReplaceFileCorruptionHandler: produceNewData gives the value that replaces a corrupt file.
package measurement;

public final class CorruptionHandler {
    public final Object produceNewData;

    public CorruptionHandler(Object produceNewData) {
        this.produceNewData = produceNewData;
    }
}
