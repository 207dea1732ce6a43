package app.tv2;

/**
 * A phrasal verb; separable ones may take an object between the verb and the particle.
 */
public final class PhrasalVerb {
    public final String verb;
    public final String particle;
    public final boolean separable;

    public PhrasalVerb(String verb, String particle, boolean separable) {
        this.verb = verb;
        this.particle = particle;
        this.separable = separable;
    }
}
