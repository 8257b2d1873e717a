package de.lanvitro.regextractor;

import java.util.Objects;

/**
 * A named regular expression with its flags (the combined {@link java.util.regex.Pattern} flags),
 * which the user picks in the {@link RegExTractorUI}. Readonly templates (the presets) cannot be
 * deleted and are not saved. Serialized by Jackson through its getters as name, regex, flags and
 * readonly; readonly is read back through its field.
 */
public class RegexTemplate {

    private final String name;

    private final String regex;

    private final int flags;

    private boolean readonly;

    /**
     * A template that is not readonly.
     *
     * @param name The name.
     * @param regex The regular expression.
     * @param flags The combined flags.
     */
    public RegexTemplate(String name, String regex, int flags) {
        this(name, regex, flags, false);
    }

    /**
     * @param name The name.
     * @param regex The regular expression.
     * @param flags The combined flags.
     * @param readonly Whether the template is readonly.
     */
    public RegexTemplate(String name, String regex, int flags, boolean readonly) {
        this.name = Objects.requireNonNull(name, "name was null");
        this.regex = Objects.requireNonNull(regex, "regex was null");
        this.flags = flags;
        this.readonly = readonly;
    }

    public String getName() {
        return name;
    }

    public String getRegex() {
        return regex;
    }

    public int getFlags() {
        return flags;
    }

    public boolean isReadonly() {
        return readonly;
    }

    /**
     * The name, as shown in the templates list.
     */
    @Override
    public String toString() {
        return name;
    }
}
