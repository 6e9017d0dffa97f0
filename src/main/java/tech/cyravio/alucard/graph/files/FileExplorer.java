package tech.cyravio.alucard.graph.files;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tech.cyravio.alucard.graph.visitor.ClassFileVisitor;
import tech.cyravio.alucard.graph.visitor.FileVisitor;
import tech.cyravio.alucard.graph.visitor.ServiceFileVisitor;

/**
 * Opens the file at root/relativePath and hands each part that a visitor reads to a handler: every
 * such entry of a .jar, or the file itself.
 */
public final class FileExplorer {
    /**
     * One visitor of each kind is shared by every call, so a visitor must keep no per-file state.
     */
    private static final FileVisitor classFileVisitor = new ClassFileVisitor();
    private static final FileVisitor serviceFileVisitor = new ServiceFileVisitor();

    @FunctionalInterface
    public interface FileHandler {
        void handle(String name, InputStream inputStream, FileVisitor fileVisitor) throws IOException;
    }

    /**
     * Folders and missing paths give nothing. IO failures go up unchecked, so the caller's
     * parallel loop drops the file.
     */
    public static void explore(String root, String relativePath, FileHandler handler) {
        // With an empty relativePath this is root itself, which is how a root that is a file is
        // explored.
        Path path = Paths.get(root, relativePath);
        if (!Files.isRegularFile(path)) {
            return;
        }
        try {
            // Only a path ending in ".jar" is opened as an archive; any other file is read as a
            // single file.
            if (path.toString().endsWith(".jar")) {
                try (ZipFile zipFile = new ZipFile(path.toFile())) {
                    Enumeration<? extends ZipEntry> entries = zipFile.entries();
                    while (entries.hasMoreElements()) {
                        ZipEntry entry = entries.nextElement();
                        // Entries with no visitor, such as README.txt or folder entries, are
                        // skipped without opening a stream.
                        FileVisitor fileVisitor = visitorFor(entry.getName());
                        if (fileVisitor != null) {
                            // Each entry's stream is closed before the next entry is read.
                            try (InputStream inputStream = zipFile.getInputStream(entry)) {
                                handler.handle(entry.getName(), inputStream, fileVisitor);
                            }
                        }
                    }
                }
                return;
            }
            // A root that is itself a file has an empty relative path, so it goes by its file name.
            String name = relativePath.isEmpty() ? path.getFileName().toString() : relativePath.replace(path.getFileSystem().getSeparator(), "/");
            FileVisitor fileVisitor = visitorFor(name);
            if (fileVisitor != null) {
                try (InputStream inputStream = Files.newInputStream(path)) {
                    handler.handle(name, inputStream, fileVisitor);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static FileVisitor visitorFor(String name) {
        if (name.endsWith(".class")) {
            return classFileVisitor;
        }
        // The length check drops the services folder itself, and the trailing '/' check drops
        // folders below it.
        if (name.startsWith(ServiceFileVisitor.PREFIX) && name.length() > ServiceFileVisitor.PREFIX.length() && !name.endsWith("/")) {
            return serviceFileVisitor;
        }
        return null;
    }
}
