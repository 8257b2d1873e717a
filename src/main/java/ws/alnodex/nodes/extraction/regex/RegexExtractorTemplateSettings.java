/*
 * Keeps the regex templates offered by the extractor dialog: preset templates parsed once from a
 * bundled JSON resource, plus user templates stored as one JSON string under a single preference
 * key. load merges both groups and sorts them by name, and save writes back only the entries that
 * are not marked read-only. Both directions go through Jackson, using an instance of this class as
 * the JSON shape, an object with a "templates" array, with JsonRegexTemplate supplying the
 * constructor Jackson needs for each element.
 */
package ws.alnodex.nodes.extraction.regex;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import de.lanvitro.regextractor.RegexTemplate;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import ws.alnodex.nodes.AlnodexPluginActivator;

/**
 * <p>
 * An immutable container for RegEx templates that can be saved to and restored from the Alnodex preferences.
 *
 */
public final class RegexExtractorTemplateSettings {
    /**
     * Preference key holding the JSON written by save and read by load.
     */
    private static final String PREF_KEY = "regexTemplates";

    /**
     * Gives Jackson an annotated constructor, so each array element can be built from its "name",
     * "regex" and "flags" properties.
     */
    static class JsonRegexTemplate extends RegexTemplate {
        JsonRegexTemplate(@JsonProperty("name") String name, @JsonProperty("regex") String regex, @JsonProperty("flags") int flags) {
            super(name, regex, flags);
        }
    }

    /**
     * Read during class initialization, so a missing resource makes readResourceToString throw and
     * class initialization fail.
     */
    private static final List<RegexTemplate> PRESET_TEMPLATES = readPresetTemplates("presetTemplates.json");

    /**
     * The declared element type is a wildcard, so contentAs tells Jackson to build each element as
     * a JsonRegexTemplate.
     */
    @JsonDeserialize(contentAs = JsonRegexTemplate.class)
    public final List<? extends RegexTemplate> templates;

    /**
     * Load the saved templates from the Alnodex preferences.
     */
    public static List<? extends RegexTemplate> load() {
        // If the stored string cannot be parsed, parseJson returns an empty list, and only the
        // presets are returned.
        String json = AlnodexPluginActivator.getDefault().getPreferenceStore().getString(PREF_KEY);
        List<RegexTemplate> templates = new ArrayList<>(PRESET_TEMPLATES);
        templates.addAll(parseJson(json));
        // Presets and user templates end up interleaved by name, and entries with equal names are
        // both kept.
        templates.sort(Comparator.comparing(RegexTemplate::getName));
        return Collections.unmodifiableList(templates);
    }

    /**
     * Save the given templates to the Alnodex preferences. Templates that are marked as readonly are not saved.
     */
    public static void save(List<? extends RegexTemplate> templates) {
        // Read-only entries are left out, so load, which adds PRESET_TEMPLATES itself, does not
        // also get them from the preferences.
        List<? extends RegexTemplate> templatesToSave = templates.stream().filter(t -> !t.isReadonly()).collect(Collectors.toList());
        try {
            // Wrapping the list in an instance produces the same JSON shape that parseJson reads
            // back.
            String json = new ObjectMapper().writeValueAsString(new RegexExtractorTemplateSettings(templatesToSave));
            AlnodexPluginActivator.getDefault().getPreferenceStore().setValue(PREF_KEY, json);
        } catch (JsonProcessingException e) {
            throw new IllegalStateException(e);
        }

    }

    public RegexExtractorTemplateSettings(@JsonProperty("templates") List<? extends RegexTemplate> templates) {
        this.templates = templates;
    }

    // ~ Internals

    private static List<RegexTemplate> readPresetTemplates(String resourceName) {
        String json = readResourceToString(resourceName);

        // Each parsed entry is rebuilt through the four-argument constructor, passing true
        // alongside its name, regex and flags.
        return parseJson(json).stream().map(t -> new RegexTemplate(t.getName(), t.getRegex(), t.getFlags(), true)).collect(Collectors.toList());
    }

    private static List<? extends RegexTemplate> parseJson(String json) {
        try {
            // Jackson's parse errors are IOExceptions, so malformed or unreadable input yields an
            // empty list instead of an exception.
            return new ObjectMapper().readValue(json, RegexExtractorTemplateSettings.class).templates;
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private static String readResourceToString(String name) {
        // A relative name is resolved against this class's package.
        InputStream inputStream = RegexExtractorTemplateSettings.class.getResourceAsStream(name);
        if (inputStream == null) {
            throw new IllegalStateException(name + " not found.");
        }
        Scanner scanner = new Scanner(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        try {
            // The \A delimiter makes the whole stream a single token, and an empty stream gives
            // the empty string through hasNext.
            scanner.useDelimiter("\\A");
            return scanner.hasNext() ? scanner.next() : "";
        } finally {
            // Closing the scanner also closes the wrapped reader and stream.
            scanner.close();
        }
    }
}
