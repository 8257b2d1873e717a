/*
 * Checks HTTP result cells against the plugin's registered extensions. For each cell class the
 * factory creates, the serializer declared in the DataType extension has to round-trip the cell.
 * The same tests find every registered renderer factory and read the text each one shows for a
 * sample result. Small and large results go to different cell classes, and both are covered.
 */
package ws.alnodex.nodes.retrieval;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellDataInput;
import org.knime.core.data.DataCellDataOutput;
import org.knime.core.data.DataCellSerializer;
import org.knime.core.data.renderer.AbstractDataValueRendererFactory;
import org.w3c.dom.Element;

import hostexample.Plugin;
import ws.alnodex.retrieval.HttpResult;

class HttpResultCellsTest {

    /**
     * A result whose content is size bytes of "x", with two Set-Cookie values, status 200 and one
     * location.
     */
    private static HttpResult result(int size) {
        return new HttpResult("http://example.com/", "x".repeat(size).getBytes(), Map.of("Set-Cookie", List.of("a=1", "b=2")),
                200, size, List.of("http://example.com/next"));
    }

    /**
     * Writing nested cells is not supported, so any serializer that tries will fail the test.
     */
    private static class Output extends DataOutputStream implements DataCellDataOutput {
        Output(ByteArrayOutputStream out) {
            super(out);
        }

        @Override
        public void writeDataCell(DataCell cell) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Reading nested cells is not supported either, so a cell must be rebuilt from plain stream
     * data alone.
     */
    private static class Input extends DataInputStream implements DataCellDataInput {
        Input(byte[] bytes) {
            super(new ByteArrayInputStream(bytes));
        }

        @Override
        public DataCell readDataCell() {
            throw new UnsupportedOperationException();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    @Test
    void cellsSerializeAsRegisteredAndLargeResultsAreBlobs() throws Exception {
        // 10 bytes stays a normal cell and 8192 becomes a blob cell, as the next assertion
        // expects.
        for (int size : new int[] {10, 8192}) {
            DataCell cell = HttpResultCellFactory.createCell(result(size));
            assertEquals(size < 8192 ? HttpResultCell2.class : HttpResultBlobCell.class, cell.getClass());
            // Finds the DataType extension whose cellClass is this cell's class. get() fails the
            // test if none is registered.
            Element type = Plugin.start().extensions("org.knime.core.DataType").stream()
                    .filter(e -> e.getAttribute("cellClass").equals(cell.getClass().getName())).findFirst().get();
            // The serializer class named in that extension is created through its no-argument
            // constructor.
            DataCellSerializer serializer = (DataCellSerializer) Class.forName(((Element) type
                    .getElementsByTagName("serializer").item(0)).getAttribute("serializerClass")).getDeclaredConstructor().newInstance();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            serializer.serialize(cell, new Output(bytes));
            // The deserialized cell must equal the original.
            assertEquals(cell, serializer.deserialize(new Input(bytes.toByteArray())));
        }
    }

    @Test
    void registeredRenderersShowStatusHeadersAndContent() throws Exception {
        List<String> texts = new ArrayList<>();
        for (Element renderer : Plugin.start().extensions("org.knime.core.DataValueRenderer")) {
            for (int i = 0; i < renderer.getElementsByTagName("renderer").getLength(); i++) {
                Element factory = (Element) renderer.getElementsByTagName("renderer").item(i);
                AbstractDataValueRendererFactory rendererFactory = (AbstractDataValueRendererFactory) Class
                        .forName(factory.getAttribute("rendererFactoryClass")).getDeclaredConstructor().newInstance();
                // Each renderer is given a plain HttpResultCell holding 2000 bytes of content.
                Object component = rendererFactory.createRenderer(null).getRendererComponent(new HttpResultCell(result(2000)));
                // Some renderers return a text area and the others a label, so the text is read
                // from whichever one comes back.
                texts.add(component instanceof JTextArea area ? area.getText() : ((JLabel) component).getText());
            }
        }
        // Exactly three renderers are registered across all DataValueRenderer extensions.
        assertEquals(3, texts.size());
        assertTrue(texts.get(0).startsWith("Status: 200\nLocations:\nhttp://example.com/next\n---"), texts.get(0));
        // The two cookie values are joined with "; " on one header line.
        assertTrue(texts.get(0).contains("\nSet-Cookie: a=1; b=2\n"));
        // The first renderer's text does not reach the full 2000 bytes of content.
        assertEquals(1004, texts.get(0).length());
        // The second renderer ends with the complete content.
        assertTrue(texts.get(1).endsWith("x".repeat(2000)));
        // The third renderer shows only the status code and size.
        assertEquals("statusCode=200,size=2000", texts.get(2));
    }
}
