package tech.cyravio.alucard;

import java.util.List;
import java.util.Map;

import tech.cyravio.alucard.graph.Record;

/**
 * Input to resolveEdges, filled by Gson; any list missing from the JSON stays null.
 */
public class GraphInput {
    public List<Integer> startIds;
    /**
     * The indices of nodes already visited
     */
    public List<Integer> visitedIds;
    public List<Record> nodes;
    /**
     * Nested map, read as outer index to inner index to weight.
     */
    public Map<Integer, Map<Integer, Double>> edgeWeights;
    public List<Integer> entryIndices;
}
