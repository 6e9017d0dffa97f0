/*
 * Subclass captures Map<String, Set<String>> so Gson can look up its adapter.
 */
package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.Map;
import java.util.Set;

public final class AdjacencyMapType extends TypeToken<Map<String, Set<String>>> {}
