package tech.cyravio.alucard;

import json.adapter.support.FieldKeyResolver;
import json.adapter.support.FieldKeyWriter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import tech.cyravio.alucard.graph.BinaryRecord;
import tech.cyravio.alucard.graph.BinaryRecordAdapter;
import tech.cyravio.alucard.graph.Record;
import tech.cyravio.alucard.graph.RecordAdapter;
import tech.cyravio.alucard.graph.TypeRecord;
import tech.cyravio.alucard.graph.TypeRecordAdapter;

/**
 * Hands out the project's adapters, and is itself the one key mapping that they all write and
 * read through, so a file written by one subcommand is read back by the other.
 */
public final class AdapterFactory implements TypeAdapterFactory, FieldKeyResolver, FieldKeyWriter {
    /**
     * JSON name of each field code; Record's codes are fixed by Record.writeFields and readField.
     * The names are the Java field names.
     */
    private static final String[] names = {
        "group", "adjacency", "kind", "startIds", "owner", "classifier", "extension", "category",
        "visitedIds", "nodes", "edgeWeights", "version", "entryIndices", null, "id"
    };

    /**
     * Reverse of names, filled only in the static block and only read after it.
     */
    private static final Map<String, Integer> codes = new HashMap<>();

    static {
        for (int i = 0; i < names.length; ++i) {
            // The null slot keeps later codes at their positions, so "id" stays 14; having no
            // name, it is never resolved.
            if (names[i] != null) {
                codes.put(names[i], i);
            }
        }
    }

    @Override
    public int resolve(JsonReader jsonReader) throws IOException {
        // -1 matches no case of any reader, so the value of an unknown name is skipped.
        return codes.getOrDefault(jsonReader.nextName(), -1);
    }

    @Override
    public void writeKey(JsonWriter jsonWriter, int fieldKey) throws IOException {
        // Codes index names directly, so 14 writes "id" and 0 writes "group".
        jsonWriter.name(names[fieldKey]);
    }

    /**
     * Any other type gets null, so Gson goes on to its other factories.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        // Exact classes only: Gson asks for the runtime class of each record it writes.
        Class<?> rawType = typeToken.getRawType();
        // The factory passes itself as both resolver and writer, so writing and reading share one
        // mapping.
        if (rawType == GraphInput.class) {
            return new GraphInputAdapter(gson, this, this);
        }
        if (rawType == AdjacencyInput.class) {
            return new AdjacencyInputAdapter(gson, this, this);
        }
        if (rawType == Record.class) {
            return new RecordAdapter(gson, this, this);
        }
        if (rawType == BinaryRecord.class) {
            return new BinaryRecordAdapter(gson, this, this);
        }
        if (rawType == TypeRecord.class) {
            return new TypeRecordAdapter(gson, this, this);
        }
        return null;
    }
}
