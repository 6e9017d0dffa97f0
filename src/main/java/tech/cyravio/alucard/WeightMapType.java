/*
 * Subclass captures the nested integer-keyed weight map type for Gson adapter lookup.
 */
package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

public final class WeightMapType extends TypeToken<Map<Integer, Map<Integer, Double>>> {}
