// Stands in for kotlinx.serialization.json JsonElement (scrambled name): only a type here.
package z7;

public abstract class l_2 {
}
