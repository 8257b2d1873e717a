package ws.alnodex.helper.constants;

/**
 * Natural languages. {@link #toString()} gives the constant's name (e.g. <code>ENGLISH</code>),
 * {@link #getName()} the readable name (e.g. <code>English</code>); settings store either.
 */
public enum Language {

    ENGLISH("English"), GERMAN("German");

    private final String name;

    Language(String name) {
        this.name = name;
    }

    /** @return The readable name, e.g. <code>English</code>. */
    public String getName() {
        return name;
    }

    /**
     * @param name The constant's name or the readable name, in any case.
     * @return The language.
     * @throws IllegalArgumentException When no language has that name.
     */
    public static Language getByName(String name) {
        for (Language language : values()) {
            if (language.name().equalsIgnoreCase(name) || language.name.equalsIgnoreCase(name)) {
                return language;
            }
        }
        throw new IllegalArgumentException("Unknown language: " + name);
    }

}
