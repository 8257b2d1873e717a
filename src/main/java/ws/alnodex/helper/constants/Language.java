package ws.alnodex.helper.constants;

import java.util.List;

/**
 * Natural languages, with their readable name and ISO 639-1 code. {@link #toString()} gives the
 * constant's name (e.g. <code>ENGLISH</code>), {@link #getName()} the readable name (e.g.
 * <code>English</code>); settings store either.
 */
public enum Language {

    ENGLISH("English", "en"), GERMAN("German", "de"), FRENCH("French", "fr"), ITALIAN("Italian", "it"),
    SPANISH("Spanish", "es"), DUTCH("Dutch", "nl"), PORTUGUESE("Portuguese", "pt"), CHINESE("Chinese", "zh"),
    HINDI("Hindi", "hi"), ARABIC("Arabic", "ar"), BENGALI("Bengali", "bn"), RUSSIAN("Russian", "ru"),
    URDU("Urdu", "ur");

    /** The ten languages with the most speakers (first and second language). */
    public static final List<Language> TEN_MOST_SPOKEN = List.of(ENGLISH, CHINESE, HINDI, SPANISH, FRENCH, ARABIC,
            BENGALI, PORTUGUESE, RUSSIAN, URDU);

    private final String name;

    private final String iso6391;

    Language(String name, String iso6391) {
        this.name = name;
        this.iso6391 = iso6391;
    }

    /** @return The readable name, e.g. <code>English</code>. */
    public String getName() {
        return name;
    }

    /** @return The two-letter ISO 639-1 code, e.g. <code>en</code>. */
    public String getIso6391() {
        return iso6391;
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
