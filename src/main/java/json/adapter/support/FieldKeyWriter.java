package json.adapter.support;

import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Writes the JSON field name of an integer code.
 */
public interface FieldKeyWriter {
    /**
     * fieldKey must be a code that this mapping has a name for.
     */
    void writeKey(JsonWriter jsonWriter, int fieldKey) throws IOException;
}
