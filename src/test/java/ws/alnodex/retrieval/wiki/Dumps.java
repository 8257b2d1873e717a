/*
 * Builds MediaWiki export XML for the given pages and writes it bzip2-compressed to a file. The
 * siteinfo header declares only namespace 0, and each page's namespace is written exactly as
 * given.
 */
package ws.alnodex.retrieval.wiki;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorOutputStream;

/** Writes small MediaWiki dumps for the tests. */
public final class Dumps {

    /**
     * All members are static, so the class is never instantiated.
     */
    private Dumps() {
    }

    /**
     * @param file The .xml.bz2 file written.
     * @param pages Per page: id, namespace, title, redirect title (or null), markup.
     * @return The file.
     */
    public static File write(File file, String[]... pages) throws IOException {
        StringBuilder xml = new StringBuilder("<mediawiki xmlns='http://www.mediawiki.org/xml/export-0.10/'>"
                + "<siteinfo><sitename>Test</sitename><namespaces><namespace key='0'/></namespaces></siteinfo>\n");
        for (String[] page : pages) {
            // Id and namespace go in unescaped, so they must already be XML-safe. Title and markup
            // must not be null, because escape would fail on them.
            xml.append("<page><title>").append(escape(page[2])).append("</title><ns>").append(page[1])
                    .append("</ns><id>").append(page[0]).append("</id>")
                    .append(page[3] != null ? "<redirect title='" + escape(page[3]) + "'/>" : "")
                    .append("<revision><id>9").append(page[0]).append("</id><text xml:space='preserve'>")
                    .append(escape(page[4])).append("</text></revision></page>\n");
        }
        // Closing the compressor finishes the bzip2 stream. Without try-with-resources the file
        // would be left incomplete.
        try (OutputStream out = new BZip2CompressorOutputStream(Files.newOutputStream(file.toPath()))) {
            out.write(xml.append("</mediawiki>").toString().getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static String escape(String text) {
        // Ampersands are replaced first, so the entities added afterwards are not escaped a second
        // time. Apostrophes are escaped because the redirect title sits in a single-quoted
        // attribute.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;");
    }
}
