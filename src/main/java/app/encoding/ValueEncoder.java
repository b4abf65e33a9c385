package app.encoding;

import java.io.IOException;

/**
 * Simple value encoder interface for inlined values (i.e. no FieldDescriptor associated).
 */
public interface ValueEncoder {

    /**
     * Encodes and inlines a string {@code value}.
     */
    ValueEncoder encodeString(String value) throws IOException;

    /**
     * Encodes and inlines a boolean {@code value}.
     */
    ValueEncoder encodeBoolean(boolean value) throws IOException;
}
