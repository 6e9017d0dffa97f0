package tech.cyravio.alucard.graph;

/**
 * Pairs a record with its index in the records list.
 */
final class NodeRef {
    final Integer index;
    final Record record;

    NodeRef(Integer index, Record record) {
        this.index = index;
        this.record = record;
    }
}
