package tech.cyravio.alucard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import picocli.CommandLine;
import tech.cyravio.alucard.graph.BinaryRecord;
import tech.cyravio.alucard.graph.Record;
import tech.cyravio.alucard.graph.TypeRecord;
import tech.cyravio.alucard.graph.files.FileExplorer;
import tech.cyravio.alucard.graph.visitor.ClassFileVisitor;
import tech.cyravio.alucard.graph.visitor.FileVisitor;
import tech.cyravio.alucard.util.DurationUtils;

class CliTest {
    /**
     * Entry name of the service file for FileVisitor, as FileExplorer hands it over from inside
     * the jar.
     */
    static final String SERVICE = "META-INF/services/" + FileVisitor.class.getName();

    @TempDir
    Path dir;

    /**
     * A folder root with FileExplorer, the FileVisitor it uses and the unreferenced DurationUtils,
     * and a jar root with ClassFileVisitor, which FileExplorer uses, and a service file for
     * FileVisitor. Returns the two roots.
     */
    static Path[] buildTree(Path dir) throws IOException {
        // Class files sit flat, named by simple name; the extension of each node comes from the
        // class bytes, not from the path.
        Path classes = Files.createDirectories(dir.resolve("classes"));
        for (Class<?> type : List.of(FileExplorer.class, FileVisitor.class, DurationUtils.class)) {
            Files.copy(classFile(type), classes.resolve(type.getSimpleName() + ".class"));
        }
        Path jar = dir.resolve("lib.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            // Inside the jar the entry name follows the package path.
            out.putNextEntry(new ZipEntry(ClassFileVisitor.class.getName().replace('.', '/') + ".class"));
            classFile(ClassFileVisitor.class).transferTo(out);
            out.putNextEntry(new ZipEntry(SERVICE));
            // A comment line, a blank line and a provider with a trailing comment, so exactly one
            // provider is listed.
            out.write(("# providers\n\n" + ClassFileVisitor.class.getName() + " # the only one\n").getBytes(StandardCharsets.UTF_8));
            // An entry with no visitor, which must produce no node.
            out.putNextEntry(new ZipEntry("README.txt"));
        }
        return new Path[] {classes, jar};
    }

    static InputStream classFile(Class<?> type) {
        // Resolved next to the class on the test classpath.
        return type.getResourceAsStream(type.getSimpleName() + ".class");
    }

    private JsonArray resolveNodes() throws IOException {
        Path[] roots = buildTree(dir);
        Path input = dir.resolve("input.json");
        // One owner, "me", with the folder root and the jar root.
        Files.writeString(input, "{\"adjacency\": {\"me\": [\"" + roots[0] + "\", \"" + roots[1] + "\"]}}");
        assertEquals(0, new CommandLine(new Cli()).execute("resolveNodes", "--input-file", input.toString(), "-o", dir.resolve("out").toString(), "--batch-mode"));
        return JsonParser.parseString(Files.readString(dir.resolve("out/nodes.json"))).getAsJsonArray();
    }

    /**
     * Gives -1 when no node has both the extension and the category.
     */
    static int indexOf(JsonArray nodes, String extension, String category) {
        for (int i = 0; i < nodes.size(); ++i) {
            JsonObject node = nodes.get(i).getAsJsonObject();
            if (node.get("extension").getAsString().equals(extension) && node.get("category").getAsString().equals(category)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    void resolveNodesFindsClassesAndServiceFiles() throws IOException {
        JsonArray nodes = resolveNodes();
        // Four type nodes plus the one reflective service node; README.txt gives none.
        assertEquals(5, nodes.size());
        for (Class<?> type : List.of(FileExplorer.class, FileVisitor.class, DurationUtils.class, ClassFileVisitor.class)) {
            assertTrue(indexOf(nodes, type.getName(), "type") >= 0, type.getName());
        }
        JsonObject service = nodes.get(indexOf(nodes, FileVisitor.class.getName(), "reflective")).getAsJsonObject();
        assertEquals(SERVICE, service.get("classifier").getAsString());
        assertEquals("bin", service.get("kind").getAsString());
    }

    @Test
    void resolveEdgesFollowsReferencesFromTheEntry() throws IOException {
        JsonArray nodes = resolveNodes();
        int start = indexOf(nodes, FileExplorer.class.getName(), "type");
        int used = indexOf(nodes, ClassFileVisitor.class.getName(), "type");
        int service = indexOf(nodes, FileVisitor.class.getName(), "reflective");
        Path input = dir.resolve("edges-input.json");
        // The start is also the only entry index, and visitedIds is empty, so the search begins
        // with nothing visited.
        Files.writeString(input, "{\"startIds\": [" + start + "], \"visitedIds\": [], \"nodes\": " + nodes + ", \"edgeWeights\": {}, \"entryIndices\": [" + start + "]}");
        Path out = dir.resolve("edges");
        assertEquals(0, new CommandLine(new Cli()).execute("resolveEdges", "--input-file", input.toString(), "-o", out.toString(), "--batch-mode"));

        List<Integer> visited = new ArrayList<>();
        for (JsonElement id : JsonParser.parseString(Files.readString(out.resolve("visited.json"))).getAsJsonArray()) {
            visited.add(id.getAsInt());
        }
        // FileVisitor is reached both as a type and through its service file, since both carry its
        // name as extension.
        assertTrue(visited.containsAll(List.of(start, used, service, indexOf(nodes, FileVisitor.class.getName(), "type"))));
        // DurationUtils is in the tree, but no class reached from the start refers to it.
        assertFalse(visited.contains(indexOf(nodes, DurationUtils.class.getName(), "type")));
        JsonObject fromStart = JsonParser.parseString(Files.readString(out.resolve("edges.json"))).getAsJsonObject().getAsJsonObject(String.valueOf(start));
        assertEquals(1.0, fromStart.get(String.valueOf(used)).getAsDouble());
        // The direct class reference weighs 1.0; the test expects 0.8 for the edge to the
        // reflective service node.
        assertEquals(0.8, fromStart.get(String.valueOf(service)).getAsDouble());
        // Without --timeout, the search runs to the end and reports no timeout.
        assertFalse(JsonParser.parseString(Files.readString(out.resolve("time.json"))).getAsJsonObject().get("timeout").getAsBoolean());

        // A reached node whose file is gone since resolveNodes is still explored, so the search ends.
        Files.delete(dir.resolve("classes/FileVisitor.class"));
        assertEquals(0, new CommandLine(new Cli()).execute("resolveEdges", "--input-file", input.toString(), "-o", out.toString(), "--batch-mode", "--timeout", "5"));
        assertFalse(JsonParser.parseString(Files.readString(out.resolve("time.json"))).getAsJsonObject().get("timeout").getAsBoolean());
    }

    @Test
    void jsonGoesThroughTheKeyMappingBothWays() throws IOException {
        // The BinaryRecord has an empty relative path, as a jar root does.
        List<Record> records = new ArrayList<>(List.of(new TypeRecord("me", "root", "A.class", "A.class", "a.A"), new BinaryRecord("me", "lib.jar", "", SERVICE, "a.A")));
        Path written = dir.resolve("nodes.json");
        Cli.exportJson(records, new FileWriter(written.toFile()));
        Gson gson = new GsonBuilder().registerTypeAdapterFactory(new AdapterFactory()).create();
        // "unknown" has no code, so its whole object value is skipped, nested array included.
        GraphInput input = gson.fromJson("{\"startIds\": [0], \"visitedIds\": [1], \"unknown\": {\"x\": [1]}, \"nodes\": " + Files.readString(written)
                + ", \"edgeWeights\": {\"0\": {\"1\": 0.8}}, \"entryIndices\": [0]}", GraphInput.class);
        assertEquals(List.of(0), input.startIds);
        assertEquals(List.of(1), input.visitedIds);
        assertEquals(List.of(0), input.entryIndices);
        // The keys of edgeWeights, strings in JSON, are read back as integers.
        assertEquals(0.8, input.edgeWeights.get(0).get(1));
        assertEquals("reflective", input.nodes.get(1).category);

        // Every field, the private classifier too, is read back: written again, the JSON is the same.
        Path rewritten = dir.resolve("again.json");
        Cli.exportJson(input.nodes, new FileWriter(rewritten.toFile()));
        assertEquals(Files.readString(written), Files.readString(rewritten));

        // The unknown "other" is skipped, and a JSON null group reads as null.
        Record partial = gson.fromJson("{\"id\": \"x\", \"group\": null, \"other\": true}", Record.class);
        assertEquals("x", partial.id);
        assertNull(partial.group);
    }
}
