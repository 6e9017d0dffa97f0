/*
 * Holds an adjacency map from each string key to a set of strings, and streams it to and from a
 * JSON object with a single field numbered 1.
 */
package tech.cyravio.alucard;

import json.adapter.support.FieldKeyResolver;
import json.adapter.support.FieldKeyWriter;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Map;
import java.util.Set;

public class AdjacencyInput {
	public Map<String, Set<String>> adjacency;

	public final void writeJson(Gson gson, JsonWriter jsonWriter, FieldKeyWriter fieldKeyWriter) throws IOException {
		jsonWriter.beginObject();
		fieldKeyWriter.writeKey(jsonWriter, 1);
		gson.getAdapter(new AdjacencyMapType()).write(jsonWriter, this.adjacency);
		jsonWriter.endObject();
	}

	/**
	 * Keys resolving to anything but 1 are skipped. A missing key leaves adjacency null, and a
	 * repeated key keeps the last value read.
	 */
	public final void readJson(Gson gson, JsonReader jsonReader, FieldKeyResolver fieldKeyResolver) throws IOException {
		jsonReader.beginObject();
		while (jsonReader.hasNext()) {
			if (fieldKeyResolver.resolve(jsonReader) == 1) {
				this.adjacency = gson.getAdapter(new AdjacencyMapType()).read(jsonReader);
			} else {
				jsonReader.skipValue();
			}
		}
		jsonReader.endObject();
	}
}
