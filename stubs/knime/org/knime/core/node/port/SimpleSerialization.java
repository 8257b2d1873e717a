/* Stand-in for KNIME's API: shared part of the serializers of AbstractSimplePortObject and AbstractSimplePortObjectSpec, written from this project's callers. */
package org.knime.core.node.port;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.zip.ZipEntry;

import org.knime.core.data.util.NonClosableInputStream;
import org.knime.core.data.util.NonClosableOutputStream;
import org.knime.core.node.ModelContent;
import org.knime.core.node.ModelContentRO;

/** Writes and reads one model content entry, and creates the class a serializer is declared for. */
final class SimpleSerialization {

    private static final String ENTRY = "content.xml";

    private SimpleSerialization() {
    }

    static void write(final ModelContent content, final PortObjectZipOutputStream out) throws IOException {
        out.putNextEntry(new ZipEntry(ENTRY));
        content.saveToXML(new NonClosableOutputStream.Zip(out));
        out.closeEntry();
    }

    static ModelContentRO read(final PortObjectZipInputStream in) throws IOException {
        ZipEntry entry = in.getNextEntry();
        if (entry == null || !ENTRY.equals(entry.getName())) {
            throw new IOException("Expected zip entry " + ENTRY + ", found " + (entry == null ? "none" : entry.getName()));
        }
        return ModelContent.loadFromXML(new NonClosableInputStream.Zip(in));
    }

    /** Creates an instance of the type argument that the serializer's class gives its generic base. */
    static <T> T newInstanceOfTypeArgument(final Object serializer, final Class<?> genericBase) throws IOException {
        Class<?> c = serializer.getClass();
        while (c != null) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType p && p.getRawType() == genericBase
                && p.getActualTypeArguments()[0] instanceof Class<?> target) {
                try {
                    var constructor = target.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    @SuppressWarnings("unchecked")
                    T instance = (T)constructor.newInstance();
                    return instance;
                } catch (ReflectiveOperationException e) {
                    throw new IOException("Cannot create " + target.getName() + ": " + e.getMessage(), e);
                }
            }
            c = c.getSuperclass();
        }
        throw new IOException(serializer.getClass().getName() + " names no class to create");
    }
}
