package tech.cyravio.alucard.graph.visitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

import tech.cyravio.alucard.graph.Record;

/**
 * Reads one kind of file. Both overloads build the file's record from the same parts, so the
 * record found while collecting nodes has the same id as the one reported while searching.
 */
public interface FileVisitor {
    /**
     * Hands the file's record to records.
     */
    void visitFile(String owner, String root, String relativePath, String name, InputStream inputStream, Consumer<Record> records) throws IOException;

    /**
     * Reports the file's record once for each name that it refers to.
     */
    void visitFile(String owner, String root, String relativePath, String name, InputStream inputStream, EdgeVisitor edgeVisitor) throws IOException;
}
