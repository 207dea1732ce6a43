/*
 * Immutable named pairing of a compiled regular expression with its replacement string.
 */
package app.tv2;

import java.util.regex.Pattern;

public final class PatternRule {
    public final String name;
    public final Pattern pattern;
    public final String replacement;

    public PatternRule(String name, Pattern pattern, String replacement) {
        this.name = name;
        this.pattern = pattern;
        this.replacement = replacement;
    }
}
