package ws.alnodex.helper.io;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

/**
 * Helpers for reading text files (UTF-8).
 */
public final class FileHelper {

    private FileHelper() {
        // no instances
    }

    /**
     * @param filePath The path of a file.
     * @return <code>true</code> when a regular file exists at the path.
     */
    public static boolean fileExists(String filePath) {
        return filePath != null && new File(filePath).isFile();
    }

    /**
     * @param filePath The path of a text file.
     * @return The number of lines in the file.
     * @throws UncheckedIOException When the file cannot be read.
     */
    public static int getNumberOfLines(String filePath) {
        try (Stream<String> lines = Files.lines(Path.of(filePath), StandardCharsets.UTF_8)) {
            return (int)lines.count();
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + filePath, e);
        }
    }

    /**
     * Calls the action on each line of the file, in order, until it breaks the loop.
     *
     * @param filePath The path of a text file.
     * @param action The action; line numbers start with 1.
     * @throws UncheckedIOException When the file cannot be read.
     */
    public static void performActionOnEveryLine(String filePath, LineAction action) {
        try (BufferedReader reader = Files.newBufferedReader(Path.of(filePath), StandardCharsets.UTF_8)) {
            int lineNumber = 0;
            String line;
            while (!action.isLoopBroken() && (line = reader.readLine()) != null) {
                action.performAction(line, ++lineNumber);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read " + filePath, e);
        }
    }

    /**
     * @param filePath The path of a text file.
     * @return The file's content.
     * @throws IOException When the file cannot be read.
     */
    public static String readFileToString(String filePath) throws IOException {
        return readFileToString(new File(filePath));
    }

    /**
     * @param file A text file.
     * @return The file's content.
     * @throws IOException When the file cannot be read.
     */
    public static String readFileToString(File file) throws IOException {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

}
