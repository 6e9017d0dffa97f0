/*
 * Subclass captures List<Integer> so Gson can look up the visited-id adapter.
 */
package tech.cyravio.alucard;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class VisitedIdListType extends TypeToken<List<Integer>> {}
