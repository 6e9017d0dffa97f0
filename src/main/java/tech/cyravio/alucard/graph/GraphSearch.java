package tech.cyravio.alucard.graph;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.stream.Collectors;

import tech.cyravio.alucard.util.ParallelUtils;
import tech.cyravio.alucard.graph.visitor.EdgeVisitor;
import tech.cyravio.alucard.graph.files.FileExplorer;

/**
 * Grows the graph outward from start nodes in rounds. Each round explores unexplored "bin"
 * records, then recomputes the frontier as what is reachable from the entry indices.
 */
public final class GraphSearch {
    /**
     * Returns true on timeout; in that case visited is left unchanged. Otherwise it returns false
     * after replacing visited with every explored index.
     */
    public static boolean explore(EdgeGraph graph, List<Record> records, HashSet<Integer> startNodes, HashSet<Integer> visited, HashSet<Integer> entryIndices, boolean quiet, boolean singlePass, Long timeoutSeconds) {
        ConcurrentHashMap<String, Set<Integer>> extensionToTypeRecords = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, Set<Integer>> extensionToUntypedRecords = new ConcurrentHashMap<>();
        ConcurrentHashMap<String, Integer> recordIndexMap = new ConcurrentHashMap<>();
        ConcurrentSkipListSet<Integer> exploredNodes = new ConcurrentSkipListSet<Integer>(visited);
        // Indexes records by id and splits them by extension into "type" and other categories,
        // which later pick the edge weight.
        for (int i = 0; i < records.size(); ++i) {
            Record record = records.get(i);
            recordIndexMap.put(record.id, i);
            // A null category throws here.
            if (record.category.equals("type")) {
                extensionToTypeRecords.computeIfAbsent(record.extension, key -> new ConcurrentSkipListSet<>()).add(i);
                continue;
            }
            extensionToUntypedRecords.computeIfAbsent(record.extension, key -> new ConcurrentSkipListSet<>()).add(i);
        }
        Set<Integer> currentFrontier = new HashSet<>(startNodes);
        // Start nodes must be valid nodes, or addEdge would refuse edges to them.
        graph.nodes().addAll(startNodes);
        // No timeout means no deadline; a timeout of 30 gives now plus 30000 ms.
        Optional<Long> deadline = Optional.ofNullable(timeoutSeconds).map(timeout -> System.currentTimeMillis() + 1000L * timeout);
        while (!currentFrontier.isEmpty()) {
            // The deadline is checked only between rounds, so one long round can run past it.
            if (deadline.map(dl -> System.currentTimeMillis() >= dl) .orElse(false)) {
                System.out.println("Timeout reached. Stopping the build process.");
                return true;
            }

            // Only records of kind "bin" that are not yet explored are visited; the index must be
            // within records.
            List<NodeRef> filteredNodes = currentFrontier.stream()
                    .filter(nodeId -> !exploredNodes.contains(nodeId)).filter(nodeId -> records.get(nodeId).kind.equals("bin"))
                    .map(nodeId -> new NodeRef(nodeId, records.get(nodeId)))
                    .collect(Collectors.toList());

            // Nodes are grouped by group/version path, so each path is opened by only one thread.
            ParallelUtils.forEachGroupedParallel(filteredNodes, nodeRef -> Paths.get(nodeRef.record.group, nodeRef.record.version), nodeRef -> {
                // Checked again because another group's visitor may have marked this node
                // explored.
                if (exploredNodes.contains(nodeRef.index)) {
                    return;
                }
                // Marked here too, since a file that is gone, changed or unreadable reports no
                // record with this node's id, and the node would re-enter every frontier.
                exploredNodes.add(nodeRef.index);
                EdgeVisitor edgeVisitor = (record, extension, weight) -> {
                    // A target record id that isn't in records is ignored.
                    Integer targetIndex = recordIndexMap.get(record.id);
                    if (targetIndex == null) {
                        return;
                    }
                    exploredNodes.add(targetIndex);
                    for (int nextNode : extensionToTypeRecords.getOrDefault(extension, Collections.emptySet())) {
                        graph.addEdge(targetIndex, nextNode, weight);
                    }
                    for (int nextNode : extensionToUntypedRecords.getOrDefault(extension, Collections.emptySet())) {
                        // Links to records outside the "type" category use the fixed weight 0.8,
                        // not the visitor's weight.
                        graph.addEdge(targetIndex, nextNode, 0.8);
                    }
                };
                FileExplorer.explore(nodeRef.record.group, nodeRef.record.version, (name, inputStream, fileVisitor) -> {
                    fileVisitor.visitFile(nodeRef.record.owner, nodeRef.record.group, nodeRef.record.version, name, inputStream, edgeVisitor);
                });
            }, path -> "explored nodes = " + exploredNodes.size() + ", processing file: " + path, quiet);
            // With singlePass only the start frontier is explored.
            if (singlePass) break;
            // everything reachable from the entry indices
            Set<Integer> reachable = new HashSet<>(entryIndices);
            // Breadth-first search from the entry indices over the current edges. They count as
            // reachable even when they have no edges.
            Queue<Integer> queue = new LinkedList<>(entryIndices);
            Set<Integer> visitedNodes = new HashSet<>();
            while (!queue.isEmpty()) {
                Integer current = queue.poll();
                if (visitedNodes.add(current)) {
                    for (int neighbor : graph.neighbors(current)) {
                        if (reachable.add(neighbor)) {
                            queue.add(neighbor);
                        }
                    }
                }
            }
            currentFrontier = new HashSet<>();
            for (int nodeIndex : reachable) {
                // The loop ends once nothing reachable is both unexplored and of kind "bin".
                if (!exploredNodes.contains(nodeIndex) && records.get(nodeIndex).kind.equals("bin")) {
                    currentFrontier.add(nodeIndex);
                }
            }
        }
        visited.clear();
        visited.addAll(exploredNodes);
        if (!quiet) {
            System.out.println();
        }
        System.gc();
        return false;
    }
}
