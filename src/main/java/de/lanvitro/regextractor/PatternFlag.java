package de.lanvitro.regextractor;

import java.util.Arrays;
import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The int values equal the java.util.regex.Pattern flag constants. The character is the letter
 * used in an inline group such as (?i). LITERAL and CANON_EQ have no inline form.
 */
enum PatternFlag {
    UNIX_LINES(1, 'd'),
    CASE_INSENSITIVE(2, 'i'),
    COMMENTS(4, 'x'),
    MULTILINE(8, 'm'),
    LITERAL(16, null),
    DOTALL(32, 's'),
    UNICODE_CASE(64, 'u'),
    CANON_EQ(128, null),
    UNICODE_CHARACTER_CLASS(256, 'U');

    /** underlying flag value */
    private final int flag;
    /** inline flag */
    private final Character characterFlag;

    /**
     * Constructor.
     *
     * @param flag underlying flag value
     * @param characterFlag inline flag (optional)
     */
    PatternFlag(int flag, Character characterFlag) {
        this.flag = flag;
        this.characterFlag = characterFlag;
    }

    /**
     * Return the character flag (optional).
     *
     * @return character flag
     */
    public Optional<Character> characterFlag() {
        return Optional.ofNullable(characterFlag);
    }

    /**
     * Return a set of flags parsed from the given combined flag.
     *
     * @param value combined flag
     * @return Set of flags
     */
    public static Set<PatternFlag> parseCombinedFlag(int value) {
        // Bits that belong to no constant are ignored, and 0 gives an empty set. Example: 10 = 2 +
        // 8 gives CASE_INSENSITIVE and MULTILINE.
        return Arrays.stream(PatternFlag.values())
                .filter(flag -> (flag.flag & value) != 0)
                .collect(Collectors.toSet());
    }

    /**
     * Return the combined flag of all flags present in the given collection.
     *
     * @param flags PatternFlags
     * @return combined flag
     */
    public static int getCombinedFlag(Collection<PatternFlag> flags) {
        // Values are summed, which equals a bitwise OR only when each flag appears once: a list
        // holding CASE_INSENSITIVE twice yields 4. A null collection yields 0.
        return flags != null ? flags.stream().mapToInt(v -> v.flag).sum() : 0;
    }

    /**
     * Return the combined flag of the given flags.
     *
     * @param flags PatternFlags
     * @return combined flag
     */
    public static int getCombinedFlag(PatternFlag... flags) {
        return getCombinedFlag(Arrays.asList(flags));
    }

    @Override
    public String toString() {
        String str = super.toString();
        // Renders as "CASE_INSENSITIVE (i)". Flags without a letter show only their name.
        str += characterFlag().map(f -> " (" + characterFlag + ")").orElse("");
        return str;
    }
}
