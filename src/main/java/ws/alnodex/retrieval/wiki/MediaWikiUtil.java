package ws.alnodex.retrieval.wiki;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.compress.compressors.bzip2.BZip2CompressorInputStream;
import org.knime.core.node.NodeLogger;

import ws.alnodex.helper.ProgressReporter;

/**
 * Reads MediaWiki XML dumps (<code>pages-articles.xml.bz2</code> and the like) page by page.
 */
public final class MediaWikiUtil {

    private static final NodeLogger LOGGER = NodeLogger.getLogger(MediaWikiUtil.class);

    private MediaWikiUtil() {
    }

    /**
     * Streams a dump: each page (with the text of its last revision in the dump) goes to the
     * consumer as soon as it is read.
     *
     * @param dumpFile The dump, bzip2-compressed (also multi-stream) when its name ends with
     *            <code>.bz2</code>, else plain XML.
     * @param consumer Receives the pages, in order.
     * @param progress Told of the bytes of the file read; stops the parse when cancelled.
     * @throws IOException When the file cannot be read or is no well-formed dump.
     * @throws CancellationException When the progress reporter is cancelled.
     */
    public static void parseDump(File dumpFile, Consumer<WikiPage> consumer, ProgressReporter progress)
            throws IOException {
        progress.startTask("Reading " + dumpFile.getName(), dumpFile.length());
        try (FileInputStream fileStream = new FileInputStream(dumpFile);
                InputStream in = dumpFile.getName().endsWith(".bz2")
                        ? new BZip2CompressorInputStream(new BufferedInputStream(fileStream), true)
                        : new BufferedInputStream(fileStream)) {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            long position = 0;
            int pages = 0;
            String title = null, markup = null, redirectTitle = null;
            Integer id = null;
            int namespace = 0;
            boolean inRevision = false;
            while (reader.hasNext()) {
                int event = reader.next();
                if (event == XMLStreamReader.START_ELEMENT) {
                    switch (reader.getLocalName()) {
                        case "page" -> {
                            title = markup = redirectTitle = null;
                            id = null;
                            namespace = 0;
                        }
                        case "revision" -> inRevision = true;
                        case "title" -> title = reader.getElementText();
                        case "ns" -> namespace = Integer.parseInt(reader.getElementText().trim());
                        case "id" -> {
                            String text = reader.getElementText();
                            id = inRevision || id != null ? id : Integer.valueOf(text.trim());
                        }
                        case "redirect" -> redirectTitle = reader.getAttributeValue(null, "title");
                        case "text" -> markup = reader.getElementText();
                        default -> {
                        }
                    }
                } else if (event == XMLStreamReader.END_ELEMENT && reader.getLocalName().equals("revision")) {
                    inRevision = false;
                } else if (event == XMLStreamReader.END_ELEMENT && reader.getLocalName().equals("page")) {
                    consumer.accept(new WikiPage(id != null ? id : -1, namespace, title, markup, redirectTitle));
                    pages++;
                    long newPosition = fileStream.getChannel().position();
                    progress.increment(newPosition - position);
                    position = newPosition;
                    if (progress.isCancelled()) {
                        throw new CancellationException("Cancelled after " + pages + " pages");
                    }
                }
            }
            LOGGER.debug("Read " + pages + " pages from " + dumpFile);
        } catch (XMLStreamException | NumberFormatException e) {
            throw new IOException("Could not parse the dump " + dumpFile + ": " + e.getMessage(), e);
        }
    }

}
