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
 * Gson adapter for TypeRecord values; null is written and read as JSON null.
 */
public final class TypeRecordAdapter
extends TypeAdapter
implements AdapterMarker {
    private Gson gson;
    private FieldKeyResolver keyResolver;
    private FieldKeyWriter keyWriter;

    public TypeRecordAdapter(Gson gson, FieldKeyResolver fieldKeyResolver, FieldKeyWriter fieldKeyWriter) {
        this.gson = gson;
        this.keyResolver = fieldKeyResolver;
        this.keyWriter = fieldKeyWriter;
    }

    @Override
    public final void write(JsonWriter jsonWriter, Object object) throws IOException {
        if (object == null) {
            jsonWriter.nullValue();
            return;
        }
        // Any non-null value that isn't a TypeRecord fails here with a ClassCastException.
        TypeRecord typeRecord = (TypeRecord)object;
        typeRecord.writeRecord(this.gson, jsonWriter, this.keyWriter);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Skip the null token so parsing continues after it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // Category comes only from the JSON, so a missing category field leaves it null.
        TypeRecord typeRecord = new TypeRecord();
        typeRecord.readRecord(this.gson, jsonReader, this.keyResolver);
        return typeRecord;
    }
}
