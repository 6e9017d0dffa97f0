package tech.cyravio.alucard.graph;

/**
 * A path found under an owner's root; relativePath is empty for the root itself.
 */
final class FileEntry {
    /**
     * All fields are final, so an entry never changes once built.
     */
    final String owner;
    final String root;
    final String relativePath;

    FileEntry(String owner, String root, String relativePath) {
        this.owner = owner;
        this.root = root;
        this.relativePath = relativePath;
    }
}
