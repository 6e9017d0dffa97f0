/*
 * Carries the resolveEdges input: start, visited and entry node indices, node records, and edge
 * weights nested under two integer keys. writeJson and readJson map the fields to numbers 3, 8, 9,
 * 10 and 12 through FieldKeyWriter and FieldKeyResolver. A TypeToken subclass for each field
 * selects its Gson adapter.
 */
package tech.cyravio.alucard;

import json.adapter.support.FieldKeyResolver;
import json.adapter.support.FieldKeyWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import tech.cyravio.alucard.graph.Record;

public class GraphInput {
    public List<Integer> startIds;
    /**
     * The indices of nodes already visited
     */
    public List<Integer> visitedIds;
    public List<Record> nodes;
    public Map<Integer, Map<Integer, Double>> edgeWeights;
    public List<Integer> entryIndices;

    /**
     * Writes all five keys in the fixed order 3, 8, 9, 10, 12, and passes a null field to its
     * adapter unchanged.
     */
    public final void writeJson(Gson gson, JsonWriter jsonWriter, FieldKeyWriter fieldKeyWriter) throws IOException {
        jsonWriter.beginObject();
        fieldKeyWriter.writeKey(jsonWriter, 3);
        gson.getAdapter(new StartIdListType()).write(jsonWriter, this.startIds);
        fieldKeyWriter.writeKey(jsonWriter, 8);
        gson.getAdapter(new VisitedIdListType()).write(jsonWriter, this.visitedIds);
        fieldKeyWriter.writeKey(jsonWriter, 9);
        gson.getAdapter(new NodeListType()).write(jsonWriter, this.nodes);
        fieldKeyWriter.writeKey(jsonWriter, 10);
        gson.getAdapter(new WeightMapType()).write(jsonWriter, this.edgeWeights);
        fieldKeyWriter.writeKey(jsonWriter, 12);
        gson.getAdapter(new EntryIndexListType()).write(jsonWriter, this.entryIndices);
        jsonWriter.endObject();
    }

    /**
     * Unknown keys are skipped, like Record.read does.
     */
    public final void readJson(Gson gson, JsonReader jsonReader, FieldKeyResolver fieldKeyResolver) throws IOException {
        jsonReader.beginObject();
        while (jsonReader.hasNext()) {
            // Keys may arrive in any order. A field whose number never appears stays null, and a
            // repeated number keeps the last value read.
            switch (fieldKeyResolver.resolve(jsonReader)) {
                case 3: this.startIds = gson.getAdapter(new StartIdListType()).read(jsonReader); break;
                case 8: this.visitedIds = gson.getAdapter(new VisitedIdListType()).read(jsonReader); break;
                case 9: this.nodes = gson.getAdapter(new NodeListType()).read(jsonReader); break;
                case 10: this.edgeWeights = gson.getAdapter(new WeightMapType()).read(jsonReader); break;
                case 12: this.entryIndices = gson.getAdapter(new EntryIndexListType()).read(jsonReader); break;
                default: jsonReader.skipValue();
            }
        }
        jsonReader.endObject();
    }
}
