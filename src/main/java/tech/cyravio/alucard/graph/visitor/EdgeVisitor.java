package tech.cyravio.alucard.graph.visitor;

import tech.cyravio.alucard.graph.Record;

/**
 * Receives one reference of a visited file: record refers, with weight, to the records whose
 * extension is the given name.
 */
@FunctionalInterface
public interface EdgeVisitor {
    /**
     * Both visitors shown pass 1.0 for every reference they report.
     */
    void visitEdge(Record record, String extension, double weight);
}
