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
 * Gson adapter that reads and writes BinaryRecord values; null is written and read as JSON null.
 */
public final class BinaryRecordAdapter
extends TypeAdapter
implements AdapterMarker {
    private Gson gson;
    private FieldKeyResolver keyResolver;
    private FieldKeyWriter keyWriter;

    public BinaryRecordAdapter(Gson gson, FieldKeyResolver keyResolver, FieldKeyWriter keyWriter) {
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
        // Any non-null value that isn't a BinaryRecord fails here with a ClassCastException.
        BinaryRecord binaryRecord = (BinaryRecord)object;
        binaryRecord.writeRecord(this.gson, jsonWriter, this.keyWriter);
    }

    @Override
    public final Object read(JsonReader jsonReader) throws IOException {
        // Skip the null token so parsing continues after it.
        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.skipValue();
            return null;
        }
        // The no-arg constructor leaves the counter alone, so reading records never triggers the
        // periodic GC.
        BinaryRecord binaryRecord = new BinaryRecord();
        binaryRecord.readRecord(this.gson, jsonReader, this.keyResolver);
        return binaryRecord;
    }
}
