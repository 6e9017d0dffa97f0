package tech.cyravio.alucard.graph;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * Directed weighted graph over integer node indices. Both maps are concurrent so parallel
 * explorers can add edges.
 */
public final class EdgeGraph {
    private final ConcurrentSkipListSet<Integer> nodes = new ConcurrentSkipListSet<Integer>();

    private final ConcurrentHashMap<Integer, Map<Integer, Double>> edges;

    public EdgeGraph() {
        this.edges = new ConcurrentHashMap<>();
    }

    /**
     * Nodes are the indices 0..size-1 of records. Each adjacency map is copied so later edits don't
     * change the caller's map.
     */
    public EdgeGraph(List<Record> records, Map<Integer, Map<Integer, Double>> edgeWeights) {
        for (int i = 0; i < records.size(); ++i) {
            this.nodes.add(i);
        }
        this.edges = new ConcurrentHashMap<>();
        if (edgeWeights != null) {
            for (Map.Entry<Integer, Map<Integer, Double>> entry : edgeWeights.entrySet()) {
                this.edges.put(entry.getKey(), new ConcurrentHashMap<>(entry.getValue()));
            }
        }
    }

    /**
     * Adds an edge only when both ends are known nodes. Returns true only when the edge is new. On
     * a repeat edge the larger weight is kept.
     */
    public final boolean addEdge(int fromIndex, int toIndex, double weight) {
        if (this.nodes.contains(fromIndex) && this.nodes.contains(toIndex)) {
            Map<Integer, Double> adjacencyList = this.edges.computeIfAbsent(fromIndex, key -> new ConcurrentHashMap<>());
            // putIfAbsent and merge are each atomic, so of two threads racing on the same edge only
            // one reports it as new, and the larger weight stays. Weights at or below 0 are stored
            // as 0.0 on a new edge, because max is taken against 0.0.
            Double previous = adjacencyList.putIfAbsent(toIndex, Math.max(weight, 0.0));
            if (previous != null) adjacencyList.merge(toIndex, weight, Math::max);
            return previous == null;
        }
        return false;
    }

    /**
     * Returns the live set, so callers can add nodes to it, and explore does.
     */
    public final Set<Integer> nodes() {
        return this.nodes;
    }

    public final Map<Integer, Map<Integer, Double>> edges() {
        return this.edges;
    }

    /**
     * Returns the live key view. A node with no edges gets a new empty set, so adding to it has no
     * effect.
     */
    public final Set<Integer> neighbors(int fromIndex) {
        Map<Integer, Double> adjacencyList = this.edges.get(fromIndex);
        return adjacencyList != null ? adjacencyList.keySet() : new HashSet<Integer>();
    }
}
