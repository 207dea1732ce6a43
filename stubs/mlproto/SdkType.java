// Stands in for ML Kit's SDK types.
package mlproto;

public enum SdkType {
    TYPE_THICK,
}
