/* Stand-in for KNIME's API (support class of org.knime.core.data.container): written from this project's callers. */
package org.knime.core.data.container;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;

import org.knime.core.data.DataCell;
import org.knime.core.data.DataCellDataOutput;
import org.knime.core.data.DataCellSerializer;

/** Writes cells with the serializer their class declares as a nested class, else with Java serialization. */
final class CellOutput extends ObjectOutputStream implements DataCellDataOutput {

    CellOutput(final OutputStream out) throws IOException {
        super(out);
    }

    @Override
    public void writeDataCell(final DataCell cell) throws IOException {
        writeUTF(cell.getClass().getName());
        DataCellSerializer<DataCell> serializer = serializerOf(cell.getClass());
        if (serializer != null) {
            serializer.serialize(cell, this);
        } else {
            writeObject(cell);
        }
    }

    @SuppressWarnings("unchecked")
    static DataCellSerializer<DataCell> serializerOf(final Class<?> cellClass) throws IOException {
        for (Class<?> nested : cellClass.getDeclaredClasses()) {
            if (DataCellSerializer.class.isAssignableFrom(nested) && !Modifier.isAbstract(nested.getModifiers())) {
                try {
                    var constructor = nested.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    return (DataCellSerializer<DataCell>)constructor.newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IOException("Cannot create serializer " + nested.getName(), e);
                }
            }
        }
        return null;
    }
}
