// Stands in for Firebase components Qualifier: a component's type.
package components;

public final class Qualifier {
    public final Class<?> type;

    private Qualifier(Class<?> type) {
        this.type = type;
    }

    public static Qualifier forClass(Class<?> type) {
        return new Qualifier(type);
    }

    @Override
    public boolean equals(Object other) {
        // Compares type alone; Firebase also compares the annotation.
        return other instanceof Qualifier && ((Qualifier) other).type == this.type;
    }

    @Override
    public int hashCode() {
        return this.type.hashCode();
    }
}
