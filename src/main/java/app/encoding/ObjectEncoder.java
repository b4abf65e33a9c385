package app.encoding;

import java.io.IOException;

/**
 * Each method returns the encoder so field writes can be chained.
 */
public interface ObjectEncoder {

    ObjectEncoder encode(FieldDescriptor name, Object value) throws IOException;

    ObjectEncoder encodeInt(FieldDescriptor name, int value) throws IOException;

    /**
     * Encodes a {@code long} value for the given field {@code name}.
     */
    ObjectEncoder encodeLong(FieldDescriptor name, long value) throws IOException;
}
