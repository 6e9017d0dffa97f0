package json.adapter.support;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

/**
 * Turns JSON field names back into the integer codes that the readers switch on.
 */
public interface FieldKeyResolver {
    /**
     * Reads the next field name and returns its code; a name with no code gives a code that no
     * reader handles, so its value is skipped.
     */
    int resolve(JsonReader jsonReader) throws IOException;
}
