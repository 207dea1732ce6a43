// Stands in for ML Kit's logged translator options: only a type here.
package mlproto;

public class TranslatorOptions {
}
