/*
 * Checks FileHelper's line utilities on a four-line temporary file: counting the lines, visiting
 * them with a LineAction that can stop the loop, and reading the file back unchanged.
 */
package ws.alnodex.helper.io;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHelperTest {

    @Test
    void readsLinesUntilTheActionBreaksTheLoop(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("index.txt"), "a.txt C\nb.txt D\nstop\nc.txt E\n");
        // The trailing newline does not count as a fifth line.
        assertEquals(4, FileHelper.getNumberOfLines(file.toString()));
        List<String> seen = new ArrayList<>();
        FileHelper.performActionOnEveryLine(file.toString(), new LineAction() {
            @Override
            public void performAction(String line, int lineNumber) {
                seen.add(lineNumber + ":" + line);
                if (line.equals("stop")) {
                    // breakLineLoop ends the loop after the current line, so "3:stop" is recorded
                    // but c.txt E is never seen; numbering starts at 1.
                    breakLineLoop();
                }
            }
        });
        assertEquals(List.of("1:a.txt C", "2:b.txt D", "3:stop"), seen);
        assertEquals("a.txt C\nb.txt D\nstop\nc.txt E\n", FileHelper.readFileToString(file.toString()));
    }
}
