/*
 * Tests WikiPage's reading of markup: coordinates, redirects, disambiguation, links and clean
 * text. It also tests MediaWikiUtil.parseDump on an uncompressed dump, checking page fields,
 * progress reporting, cancellation and malformed input.
 */
package ws.alnodex.retrieval.wiki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ws.alnodex.helper.ProgressReporter;
import ws.alnodex.helper.geo.GeoCoordinate;

class WikiPageTest {

    /**
     * Returns "latitude longitude" for a page built on the markup, or null when the page yields no
     * coordinate.
     */
    private static String coordinate(String markup) {
        GeoCoordinate coordinate = new WikiPage(1, 0, "T", markup, null).getCoordinate();
        return coordinate == null ? null : coordinate.getLatitude() + " " + coordinate.getLongitude();
    }

    @Test
    void readsCoordinatesInDecimalAndDmsFormsWithHemispheres() {
        // In degrees, minutes and seconds form, 33°30′S becomes -33.5 and 70°15′W becomes -70.25.
        assertEquals("-33.5 -70.25", coordinate("{{Coord|33|30|S|70|15|W}}"));
        // The template name is matched case-insensitively, spaces around parameters are trimmed,
        // and the region parameter is ignored. The 45 prints as 45.0 because it is a double.
        assertEquals("-12.5 45.0", coordinate("x {{coord | -12.5 | 45 | region:XY }} y"));
        // None of these templates is expected to give a coordinate: a latitude of 95 lies beyond
        // 90, one hemisphere letter is out of place, one value is not numeric, and one template
        // has no parameters.
        assertNull(coordinate("{{coord|95|0}} {{coord|1|N|2}} {{coord|a|b}} {{coordinates}}"));
    }

    @Test
    void takesRedirectsFromTheMarkupAndFindsDisambiguationsLinksAndCleanText() {
        // The redirect target is read from lowercase "#redirect" markup, with the section after #
        // and the trailing template dropped.
        WikiPage redirect = new WikiPage(1, 0, "Old", "#redirect [[New name#Part]] {{R from move}}", null);
        assertEquals("New name", redirect.getRedirectTitle());
        assertTrue(new WikiPage(2, 0, "Mercury", "'''Mercury''' may be:\n{{Disambig|cleanup}}", null).isDisambiguation());
        // A disambiguation suffix in the title is enough on its own, even with empty markup.
        assertTrue(new WikiPage(3, 0, "Mercury (disambiguation)", "", null).isDisambiguation());
        // A table containing a nested table and nested templates; the expected clean text contains
        // nothing from it.
        WikiPage page = new WikiPage(4, 0, "P", "{| class=wikitable\n| a {{x|{{y}}}} || {|\n|b\n|}\n|}\nSee [[:Category:Cats|cats]],"
                + " [[#Top|top]], [[Image:x.png]], [[Moon#Orbit]], [[Sun|]] and [http://example.com the site].", null);
        assertFalse(page.isRedirect());
        // The leading colon is dropped from the category link. The section-only link and the image
        // link are expected to give no link, Moon loses its section, and the empty label still
        // keeps Sun.
        assertEquals(List.of("Category:Cats", "Moon", "Sun"), page.getLinks().stream().map(WikiLink::getDestination).toList());
        // Labels replace piped links, the image leaves an empty item, Moon#Orbit keeps its section
        // as text, and the external link shows only its label.
        assertEquals("See cats, top, , Moon#Orbit, Sun and the site.", page.getCleanText());
    }

    @Test
    void readsPlainDumpsAndStopsWhenCancelled(@TempDir Path dir) throws Exception {
        File bz2 = Dumps.write(dir.resolve("d.xml.bz2").toFile(), new String[] {"1", "4", "A", null, "a"},
                new String[] {"2", "0", "B", null, "b"});
        File plain = dir.resolve("d.xml").toFile();
        // Decompresses the dump so that parseDump is exercised on plain XML.
        Files.copy(new BZip2CompressorInputStream(Files.newInputStream(bz2.toPath())),
                plain.toPath());
        List<WikiPage> pages = new ArrayList<>();
        // Single-element arrays let the anonymous reporter change values that the test then reads.
        long[] steps = new long[1];
        boolean[] cancel = new boolean[1];
        ProgressReporter progress = new ProgressReporter() {
            @Override
            public void startTask(String taskName, long totalSteps) {
                // The total number of steps is expected to equal the file's size in bytes.
                assertEquals(plain.length(), totalSteps);
            }

            @Override
            public void increment(long n) {
                steps[0] += n;
            }

            @Override
            public boolean isCancelled() {
                return cancel[0];
            }
        };
        MediaWikiUtil.parseDump(plain, pages::add, progress);
        assertEquals("1 4 A a, 2 0 B b", pages.get(0).getId() + " " + pages.get(0).getNamespaceId() + " " + pages.get(0).getTitle()
                + " " + pages.get(0).getMarkup() + ", " + pages.get(1).getId() + " 0 B " + pages.get(1).getCleanText());
        // The increments are expected to add up to the whole file's length.
        assertEquals(plain.length(), steps[0]);
        pages.clear();
        cancel[0] = true;
        assertThrows(CancellationException.class, () -> MediaWikiUtil.parseDump(plain, pages::add, progress));
        // With cancellation already set, exactly one page is expected to be delivered before the
        // exception.
        assertEquals(1, pages.size());
        // Mismatched tags make the XML malformed, which is expected to surface as an IOException.
        Files.writeString(plain.toPath(), "<mediawiki><page><title>x</page>");
        assertThrows(IOException.class, () -> MediaWikiUtil.parseDump(plain, pages::add, progress));
    }
}
