package tech.cyravio.alucard.graph.visitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import tech.cyravio.alucard.graph.BinaryRecord;
import tech.cyravio.alucard.graph.Record;

/**
 * Visits META-INF/services/<interface> files: the record is the reflective BinaryRecord that
 * ServiceLoader reaches by the interface's name, and the edges go to the interface and to each
 * provider class listed.
 */
public final class ServiceFileVisitor implements FileVisitor {
    /**
     * visitorFor only sends names longer than this, so the interface name cut from them is never
     * empty.
     */
    public static final String PREFIX = "META-INF/services/";

    @Override
    public void visitFile(String owner, String root, String relativePath, String name, InputStream inputStream, Consumer<Record> records) {
        // The record depends only on the name, so the stream is not read.
        records.accept(new BinaryRecord(owner, root, relativePath, name, name.substring(PREFIX.length())));
    }

    @Override
    public void visitFile(String owner, String root, String relativePath, String name, InputStream inputStream, EdgeVisitor edgeVisitor) throws IOException {
        String interfaceName = name.substring(PREFIX.length());
        BinaryRecord record = new BinaryRecord(owner, root, relativePath, name, interfaceName);
        // The edge to the interface comes before any provider line is read.
        edgeVisitor.visitEdge(record, interfaceName, 1.0);
        // Provider files are read as UTF-8, the encoding ServiceLoader uses.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            // Text after '#' is a comment, as ServiceLoader reads it.
            int comment = line.indexOf('#');
            String provider = (comment >= 0 ? line.substring(0, comment) : line).trim();
            // Blank lines and lines holding only a comment trim to empty and give no edge.
            if (!provider.isEmpty()) {
                edgeVisitor.visitEdge(record, provider, 1.0);
            }
        }
    }
}
