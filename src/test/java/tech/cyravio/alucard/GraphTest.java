package tech.cyravio.alucard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import tech.cyravio.alucard.graph.EdgeGraph;
import tech.cyravio.alucard.graph.GraphSearch;
import tech.cyravio.alucard.graph.Record;
import tech.cyravio.alucard.graph.RecordCollector;
import tech.cyravio.alucard.graph.files.FileExplorer;
import tech.cyravio.alucard.graph.visitor.ClassFileVisitor;
import tech.cyravio.alucard.graph.visitor.FileVisitor;

class GraphTest {
    @TempDir
    Path dir;

    @Test
    void graphSearchStopsAfterTheStartOrAtTheTimeout() throws IOException {
        Path[] roots = CliTest.buildTree(dir);
        List<Record> records = new ArrayList<>(RecordCollector.collectRecords(Map.of("me", Set.of(roots[0].toString(), roots[1].toString())), true));
        HashSet<Integer> start = new HashSet<>();
        // The start set is every record whose extension is FileExplorer's class name.
        for (int i = 0; i < records.size(); ++i) {
            if (records.get(i).extension.equals(FileExplorer.class.getName())) {
                start.add(i);
            }
        }

        HashSet<Integer> visited = new HashSet<>();
        // Without a timeout, explore returns false, and the test expects only the start set to end
        // up visited.
        assertFalse(GraphSearch.explore(new EdgeGraph(records, null), records, start, visited, start, true, true, null));
        assertEquals(start, visited);

        // Visited is seeded with index 4; with a zero timeout, explore returns true and adds
        // nothing to it.
        visited = new HashSet<>(Set.of(4));
        assertTrue(GraphSearch.explore(new EdgeGraph(records, null), records, start, visited, start, true, false, 0L));
        assertEquals(Set.of(4), visited);
    }

    @Test
    void addEdgeRefusesUnknownNodesAndKeepsTheLargerWeight() {
        EdgeGraph graph = new EdgeGraph(List.of(new Record(), new Record()), null);
        // Index 2 lies outside the two nodes, so the edge is refused and no map entry is made.
        assertFalse(graph.addEdge(0, 2, 1.0));
        assertTrue(graph.edges().isEmpty());
        assertTrue(graph.addEdge(0, 1, 0.8));
        // A larger weight replaces 0.8 but still returns false; true only marks a new edge.
        assertFalse(graph.addEdge(0, 1, 1.0));
        // A smaller weight leaves 1.0 in place.
        assertFalse(graph.addEdge(0, 1, 0.5));
        assertEquals(1.0, graph.edges().get(0).get(1));
    }

    @Test
    void fileExplorerGivesTheJarEntriesThatHaveAVisitor() throws IOException {
        Path jar = CliTest.buildTree(dir)[1];
        List<String> names = new ArrayList<>();
        FileExplorer.explore(jar.toString(), "", (name, inputStream, fileVisitor) -> names.add(name));
        // Names come in the jar's entry order, and README.txt, having no visitor, is left out.
        assertEquals(List.of(ClassFileVisitor.class.getName().replace('.', '/') + ".class", CliTest.SERVICE), names);

        // A missing root adds nothing and throws nothing.
        FileExplorer.explore(dir.resolve("missing").toString(), "", (name, inputStream, fileVisitor) -> names.add(name));
        assertEquals(2, names.size());
    }
}
