package tech.cyravio.alucard;

import json.adapter.support.FieldKeyResolver;
import json.adapter.support.FieldKeyWriter;
import json.adapter.support.AdapterMarker;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * Gson adapter that writes and reads GraphInput values; the JSON field keys go through the
 * supplied key writer and resolver, so both sides must use the same key mapping.
 */
public final class GraphInputAdapter
extends TypeAdapter
implements AdapterMarker {
    /**
     * All three come from the constructor and are never reassigned in this class.
     */
    private Gson gson;
    private FieldKeyResolver keyResolver;
    private FieldKeyWriter keyWriter;

    /**
     * The writer and resolver have to map codes and names the same way, or values written here
     * can't be read back.
     */
    public GraphInputAdapter(Gson gson, FieldKeyResolver keyResolver, FieldKeyWriter keyWriter) {
        this.gson = gson;
        this.keyResolver = keyResolver;
        this.keyWriter = keyWriter;
    }

    /**
     * Takes Object because the class extends the raw TypeAdapter, so the type check happens at the
     * cast below.
     */
    @Override
    public final void write(JsonWriter jsonWriter, Object object) throws IOException {
        // A null value is written as JSON null, so read can give it back as null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        // Any non-null value that isn't a GraphInput fails here with a ClassCastException.
        GraphInput graphInput = (GraphInput)object;
        graphInput.writeJson(this.gson, jsonWriter, this.keyWriter);
    }

    /**
     * Gives back null or a GraphInput; the return type is Object only because TypeAdapter is raw.
     */
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // The null token has to be consumed before returning, or the reader stays stuck on it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // A fresh instance is filled from the stream, and the same Gson and resolver are passed in
        // for nested values.
        GraphInput graphInput = new GraphInput();
        graphInput.readJson(this.gson, jsonReader, this.keyResolver);
        return graphInput;
    }
}
