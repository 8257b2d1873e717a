/* Stand-in for KNIME's API (support class of org.knime.core.data.container): written from this project's callers. */
package org.knime.core.data.container;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellDataInput;
import org.knime.core.data.DataCellSerializer;

/** Reads cells written by {@link CellOutput}. */
final class CellInput extends ObjectInputStream implements DataCellDataInput {

    CellInput(final InputStream in) throws IOException {
        super(in);
    }

    @Override
    public DataCell readDataCell() throws IOException {
        Class<?> cellClass = load(readUTF());
        DataCellSerializer<DataCell> serializer = CellOutput.serializerOf(cellClass);
        return serializer != null ? serializer.deserialize(this) : (DataCell)readObjectChecked();
    }

    Object readObjectChecked() throws IOException {
        try {
            return readObject();
        } catch (ClassNotFoundException e) {
            throw new IOException(e);
        }
    }

    @Override
    protected Class<?> resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException {
        try {
            return load(desc.getName());
        } catch (IOException e) {
            return super.resolveClass(desc);
        }
    }

    private static Class<?> load(final String name) throws IOException {
        try {
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            return Class.forName(name, false, loader != null ? loader : CellInput.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IOException("Unknown cell class " + name, e);
        }
    }
}
