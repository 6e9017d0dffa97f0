package tech.cyravio.alucard.graph;

import json.adapter.support.FieldKeyResolver;
import json.adapter.support.FieldKeyWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Graph node whose identity is its id alone: equals, hashCode and compareTo all use id, so a null
 * id throws in each.
 */
public class Record implements Comparable<Record> {
    public String owner;
    public String id;
    public String group;
    public String version;
    private String classifier;
    public String extension;
    public String kind;
    public String category;
    /**
     * A shared count across all subclasses, used to trigger a GC every 20000 records.
     */
    protected static AtomicInteger counter = new AtomicInteger(0);

    protected Record(String owner, String id, String group, String version, String classifier, String extension, String kind, String category) {
        this.owner = owner;
        this.id = id;
        this.group = group;
        this.version = version;
        this.classifier = classifier;
        this.extension = extension;
        this.kind = kind;
        this.category = category;
    }

    @Override
    public String toString() {
        return this.id;
    }

    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        return object instanceof Record && this.id.equals(((Record)object).id);
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public int compareTo(Record record) {
        return this.id.compareTo(record.id);
    }

    public final void write(Gson gson, JsonWriter jsonWriter, FieldKeyWriter fieldKeyWriter) throws IOException {
        jsonWriter.beginObject();
        this.writeFields(jsonWriter, fieldKeyWriter);
        jsonWriter.endObject();
    }

    /**
     * Field keys are integer codes that the FieldKeyWriter turns into names; they must match the
     * case labels in readField.
     */
    protected final void writeFields(JsonWriter jsonWriter, FieldKeyWriter fieldKeyWriter) throws IOException {
        // Every field goes to the writer; a null one is dropped unless the Gson serializes nulls,
        // which Cli's does not.
        fieldKeyWriter.writeKey(jsonWriter, 4);
        jsonWriter.value(this.owner);
        fieldKeyWriter.writeKey(jsonWriter, 14);
        jsonWriter.value(this.id);
        fieldKeyWriter.writeKey(jsonWriter, 0);
        jsonWriter.value(this.group);
        fieldKeyWriter.writeKey(jsonWriter, 11);
        jsonWriter.value(this.version);
        fieldKeyWriter.writeKey(jsonWriter, 5);
        jsonWriter.value(this.classifier);
        fieldKeyWriter.writeKey(jsonWriter, 6);
        jsonWriter.value(this.extension);
        fieldKeyWriter.writeKey(jsonWriter, 2);
        jsonWriter.value(this.kind);
        fieldKeyWriter.writeKey(jsonWriter, 7);
        jsonWriter.value(this.category);
    }

    public Record() {
    }

    /**
     * Unknown keys are skipped, so a record written with extra fields can still be read.
     */
    public final void read(Gson gson, JsonReader jsonReader, FieldKeyResolver fieldKeyResolver) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            int fieldKey = fieldKeyResolver.resolve(jsonReader);
            this.readField(jsonReader, fieldKey);
        }
        jsonReader.endObject();
    }

    protected final void readField(JsonReader jsonReader, int fieldKey) throws IOException {
        // For every field, null gives a null field, and a boolean is kept as the string "true" or
        // "false".
        boolean hasValue = jsonReader.peek() != JsonToken.NULL;
        switch (fieldKey) {
            case 0: {
                if (hasValue) {
                    this.group = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.group = null;
                jsonReader.nextNull();
                return;
            }
            case 2: {
                if (hasValue) {
                    this.kind = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.kind = null;
                jsonReader.nextNull();
                return;
            }
            case 4: {
                if (hasValue) {
                    this.owner = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.owner = null;
                jsonReader.nextNull();
                return;
            }
            case 5: {
                if (hasValue) {
                    this.classifier = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.classifier = null;
                jsonReader.nextNull();
                return;
            }
            case 6: {
                if (hasValue) {
                    this.extension = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.extension = null;
                jsonReader.nextNull();
                return;
            }
            case 7: {
                if (hasValue) {
                    this.category = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.category = null;
                jsonReader.nextNull();
                return;
            }
            case 11: {
                if (hasValue) {
                    this.version = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.version = null;
                jsonReader.nextNull();
                return;
            }
            case 14: {
                if (hasValue) {
                    this.id = jsonReader.peek() == JsonToken.BOOLEAN ? Boolean.toString(jsonReader.nextBoolean()) : jsonReader.nextString();
                    return;
                }
                this.id = null;
                jsonReader.nextNull();
                return;
            }
        }
        // Only reached for a key with no case above; the known cases return earlier.
        jsonReader.skipValue();
    }
}
