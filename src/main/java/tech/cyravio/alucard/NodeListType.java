/*
 * Subclass captures List<Record> so Gson can look up its adapter.
 */
package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.List;

import tech.cyravio.alucard.graph.Record;

public final class NodeListType extends TypeToken<List<Record>> {}
