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
 * Record of kind "bin" and category "reflective"; the id joins the non-null parts with "#".
 */
public class BinaryRecord
extends Record {
    public BinaryRecord(String owner, String group, String version, String classifier, String extension) {
        // A null part is left out and not written as an empty field; owner u, group g, version v
        // with no classifier and extension jar give "u#g#v#jar".
        super(owner, Stream.of(owner, group, version, classifier, extension).filter(Objects::nonNull).collect(Collectors.joining("#")), group, version, classifier, extension, "bin", "reflective");
        // Every 20000th record built, counting all record kinds, asks for a GC.
        if (counter.incrementAndGet() % 20000 == 0) {
            System.gc();
        }
    }

    public final void writeRecord(Gson gson, JsonWriter jsonWriter, FieldKeyWriter fieldKeyWriter) throws IOException {
        jsonWriter.beginObject();
        this.writeFields(jsonWriter, fieldKeyWriter);
        jsonWriter.endObject();
    }

    public BinaryRecord() {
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
