package ws.alnodex.helper.constants;

/**
 * Natural languages, identified by their ISO 639-1 code.
 */
public enum Language {

    ENGLISH("en"), GERMAN("de"), FRENCH("fr"), ITALIAN("it"), SPANISH("es"), DUTCH("nl"), PORTUGUESE("pt");

    private final String iso6391;

    Language(String iso6391) {
        this.iso6391 = iso6391;
    }

    /** @return The two-letter ISO 639-1 code, e.g. <code>en</code>. */
    public String getIso6391() {
        return iso6391;
    }

    /**
     * @param iso6391 A two-letter ISO 639-1 code, case-insensitive.
     * @return The language with that code, or <code>null</code> for an unknown code.
     */
    public static Language getByIso6391(String iso6391) {
        for (Language language : values()) {
            if (language.iso6391.equalsIgnoreCase(iso6391)) {
                return language;
            }
        }
        return null;
    }

}
