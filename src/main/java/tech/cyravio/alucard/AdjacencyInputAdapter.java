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
 * Gson adapter for AdjacencyInput values, with the same null handling and key mapping as the other
 * adapters; the writer and resolver must agree on field keys.
 */
public final class AdjacencyInputAdapter
extends TypeAdapter
implements AdapterMarker {
    /**
     * Set only in the constructor; the same Gson is passed on to writeJson and readJson for nested
     * values.
     */
    private Gson gson;
    private FieldKeyResolver keyResolver;
    private FieldKeyWriter keyWriter;

    /**
     * keyResolver must turn each name that keyWriter writes back into the same code, or written
     * JSON won't read back.
     */
    public AdjacencyInputAdapter(Gson gson, FieldKeyResolver keyResolver, FieldKeyWriter keyWriter) {
        this.gson = gson;
        this.keyResolver = keyResolver;
        this.keyWriter = keyWriter;
    }

    /**
     * TypeAdapter is raw here, so write takes any Object and relies on the cast below.
     */
    @Override
    public final void write(JsonWriter jsonWriter, Object object) throws IOException {
        // Null is written as JSON null so it reads back as null.
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        // Any non-null value that isn't an AdjacencyInput fails here with a ClassCastException.
        AdjacencyInput adjacencyInput = (AdjacencyInput)object;
        adjacencyInput.writeJson(this.gson, jsonWriter, this.keyWriter);
    }

    /**
     * Returns Object because of the raw TypeAdapter; callers get an AdjacencyInput or null.
     */
    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Skip the null token so the reader moves past it before returning null.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // A new instance is filled field by field from the current object.
        AdjacencyInput adjacencyInput = new AdjacencyInput();
        adjacencyInput.readJson(this.gson, jsonReader, this.keyResolver);
        return adjacencyInput;
    }
}
