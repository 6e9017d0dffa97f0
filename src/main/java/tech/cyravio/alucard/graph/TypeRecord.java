package tech.cyravio.alucard.graph;

import json.adapter.support.FieldKeyResolver;
import json.adapter.support.FieldKeyWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Like BinaryRecord but with category "type", so GraphSearch links its extension with the
 * visitor's weight.
 */
public class TypeRecord
extends Record {
    public TypeRecord(String owner, String group, String version, String classifier, String extension) {
        // The id has the same format as BinaryRecord's, so a type record and a binary record built
        // from the same parts are equal.
        super(owner, Stream.of(owner, group, version, classifier, extension).filter(Objects::nonNull).collect(Collectors.joining("#")), group, version, classifier, extension, "bin", "type");
        if (counter.incrementAndGet() % 20000 == 0) {
            System.gc();
        }
    }

    public final void writeRecord(Gson gson, JsonWriter jsonWriter, FieldKeyWriter fieldKeyWriter) throws IOException {
        jsonWriter.beginObject();
        this.writeFields(jsonWriter, fieldKeyWriter);
        jsonWriter.endObject();
    }

    public TypeRecord() {
    }

    public final void readRecord(Gson gson, JsonReader jsonReader, FieldKeyResolver fieldKeyResolver) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int fieldKey = fieldKeyResolver.resolve(jsonReader);
            this.readField(jsonReader, fieldKey);
        }
        jsonReader.endObject();
    }
}
