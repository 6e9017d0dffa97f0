package tech.cyravio.alucard.graph;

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
 * Gson adapter for plain Record values. Null is written and read as JSON null.
 */
public final class RecordAdapter
extends TypeAdapter
implements AdapterMarker {
    private Gson gson;
    private FieldKeyResolver keyResolver;
    private FieldKeyWriter keyWriter;

    public RecordAdapter(Gson gson, FieldKeyResolver keyResolver, FieldKeyWriter keyWriter) {
        this.gson = gson;
        this.keyResolver = keyResolver;
        this.keyWriter = keyWriter;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        // Any non-null value that isn't a Record fails here with a ClassCastException.
        Record record = (Record)object;
        record.write(this.gson, jsonWriter, this.keyWriter);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Consume the null token before returning so the reader advances.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // Subclass type is not kept on read; every value comes back as a plain Record.
        Record record = new Record();
        record.read(this.gson, jsonReader, this.keyResolver);
        return record;
    }
}
