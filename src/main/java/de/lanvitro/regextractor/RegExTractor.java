/*
 * Runs a named-group regex over a text and collects every match into a Result of Match objects.
 * Each Match holds one Group per capture group, starting with group 0 for the whole match. Group
 * names are computed once in the constructor: index 0 is "Full Match", and the rest take the
 * pattern's group name or fall back to "Group n". Group is an inner class, so each group reads its
 * name from the extractor that made it. Result.toHtml renders a table whose group-name cells are
 * coloured by group index through Colors.
 */
package de.lanvitro.regextractor;

import com.google.code.regexp.Matcher;
import com.google.code.regexp.Pattern;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.apache.commons.text.StringEscapeUtils;

public class RegExTractor {
    public static final String FULL_MATCH = "Full Match";

    private final Pattern pattern;
    private final List<String> groupNames;

    /**
     * Holds the input text and the matches in the order find() produced them. Its iterator walks
     * an unmodifiable view, so remove() throws.
     */
    public static final class Result implements Iterable<RegExTractor.Match> {
        private final String text;
        private final List<Match> matches;

        Result(String text, List<Match> matches) {
            this.text = text;
            this.matches = matches;
        }

        public String getText() {
            return text;
        }

        public List<Match> getMatches() {
            return Collections.unmodifiableList(matches);
        }

        /**
         * A text with no matches still yields a complete table that simply has no rows.
         */
        public String toHtml() {
            StringBuilder appender = new StringBuilder();
            appender.append("<html><body><table class='matches'>");
            matches.forEach(match -> match.toHtml(appender));
            appender.append("</table></body></html>");

            return appender.toString();
        }

        public int matchCount() {
            return matches.size();
        }

        public Match match(int matchIdx) {
            return matches.get(matchIdx);
        }

        @Override
        public Iterator<Match> iterator() {
            return getMatches().iterator();
        }
    }

    public static final class Match implements Iterable<RegExTractor.Group> {
        private final List<Group> groups;
        /**
         * Zero-based position of this match, assigned by extract.
         */
        private final int matchIdx;

        Match(List<Group> groups, int matchIdx) {
            this.groups = groups;
            this.matchIdx = matchIdx;
        }

        public List<Group> getGroups() {
            return Collections.unmodifiableList(groups);
        }

        public int groupCount() {
            return groups.size();
        }

        public Group group(int groupIdx) {
            return groups.get(groupIdx);
        }

        private void toHtml(StringBuilder appender) {
            // The header spans three columns to line up with the name, span and value cells of
            // each group row.
            appender.append(String.format("<tr><th colspan='3'>Match %s</th></tr>", matchIdx));
            groups.forEach(group -> group.toHtml(appender));
        }

        @Override
        public Iterator<Group> iterator() {
            return getGroups().iterator();
        }
    }

    /**
     * Not static, so getGroupName resolves through the enclosing extractor's name list.
     */
    public final class Group {
        private final int start;
        private final int end;
        private final int groupIdx;
        private final String value;

        Group(int start, int end, int groupIdx, String value) {
            this.start = start;
            this.end = end;
            this.groupIdx = groupIdx;
            this.value = value;
        }

        public int getStart() {
            return start;
        }

        public int getEnd() {
            return end;
        }

        public String getValue() {
            return value;
        }

        public String getGroupName() {
            return getGroupNames().get(groupIdx);
        }

        private void toHtml(StringBuilder appender) {
            appender.append("<tr>");

            // Colors holds 16 entries and wraps by modulo, so group 16 gets the same colour as
            // group 0.
            Color color = Colors.getColorForIndex(groupIdx);
            String hexColor = Colors.toHex(color);
            appender.append(String.format(
                    "<td class='group-name' style='background-color: %s'>%s</td>",
                    hexColor,
                    getGroupName()
            ));

            // The span, for example "3–7", is shown only when the group captured something. A
            // group that did not take part has a null value and an empty span.
            String span = value != null ? String.format("%s–%s", start, end) : "";
            appender.append(String.format(
                    "<td class='group-span'>%s</td>",
                    span
            ));

            // Matched text is HTML-escaped so that input like "<b>" appears literally; a null
            // value gives an empty cell.
            String mappedValue = Optional.ofNullable(value).map(StringEscapeUtils::escapeHtml4).orElse("");
            appender.append(String.format(
                    "<td class='value'>%s</td>",
                    mappedValue
            ));

            appender.append("</tr>");
        }
    }

    public RegExTractor(Pattern pattern) {
        this.pattern = Objects.requireNonNull(pattern);
        this.groupNames = extractGroupNames(pattern);
    }

    public RegExTractor(String pattern) {
        this(pattern, 0);
    }

    /**
     * flags is a combined bit mask, such as the one PatternFlag.getCombinedFlag returns.
     */
    public RegExTractor(String pattern, int flags) {
        this(Pattern.compile(Objects.requireNonNull(pattern), flags));
    }

    /**
     * Each find() resumes after the previous match. The inner loop runs from 0 through groupCount
     * inclusive. Example: "(a)(b)?" on "a" gives one match with three groups, and group 2 is null.
     */
    public Result extract(CharSequence text) {
        Objects.requireNonNull(text);
        Matcher matcher = pattern.matcher(text);
        List<Match> matches = new ArrayList<>();

        int matchIdx = 0;

        while (matcher.find()) {
            List<Group> groups = new ArrayList<>();
            for (int groupIdx = 0; groupIdx <= matcher.groupCount(); groupIdx++) {
                String value = matcher.group(groupIdx);
                int start = matcher.start(groupIdx);
                int end = matcher.end(groupIdx);
                groups.add(new Group(start, end, groupIdx, value));
            }

            matches.add(new Match(groups, matchIdx++));
        }

        return new Result(text.toString(), matches);
    }

    /**
     * Group count is read from a matcher on the empty string, because it depends only on the
     * pattern. For each capture index i, the name is the first groupInfo key whose first entry has
     * groupIndex i. Unnamed groups get "Group " plus i+1, so two unnamed groups give ["Full
     * Match", "Group 1", "Group 2"].
     */
    private static List<String> extractGroupNames(Pattern pattern) {
        int groupCount = pattern.matcher("").groupCount();

        List<String> groupNames = new ArrayList<>();

        groupNames.add(FULL_MATCH);

        for (int i = 0; i < groupCount; i++) {
            int index = i;
            String groupName = pattern.groupInfo()
                    .entrySet()
                    .stream()
                    .filter(entry -> entry.getValue().get(0).groupIndex() == index)
                    .map(Map.Entry::getKey)
                    .findFirst()
                    .orElse("Group " + (i + 1));
            groupNames.add(groupName);
        }

        return groupNames;
    }

    public List<String> getGroupNames() {
        return Collections.unmodifiableList(groupNames);
    }

    /**
     * Includes the "Full Match" entry, so this is one more than the pattern's capture group count.
     */
    public int getGroupCount() {
        return groupNames.size();
    }
}
