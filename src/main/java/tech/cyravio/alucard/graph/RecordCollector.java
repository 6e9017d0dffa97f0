package tech.cyravio.alucard.graph;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import tech.cyravio.alucard.util.ParallelUtils;
import tech.cyravio.alucard.graph.files.FileExplorer;

/**
 * Walks every root of every owner and lets FileExplorer emit records from each file found.
 */
public final class RecordCollector {
    public static Collection<Record> collectRecords(Map<String, Set<String>> adjacency, boolean quiet) {
        AtomicInteger explored = new AtomicInteger(0);
        ConcurrentLinkedQueue<Record> records = new ConcurrentLinkedQueue<>();
        ArrayList<FileEntry> files = new ArrayList<>();
        // The file list is built on one thread, since an ArrayList is not safe for parallel adds.
        adjacency.forEach((owner, roots) -> roots.forEach(root -> {
            // Walk includes directories and the root itself; the root gives an empty relative
            // path.
            try (Stream<Path> stream = Files.walk(Paths.get(root))){
                stream.forEach(path -> files.add(new FileEntry(owner, root, Paths.get(root).relativize(path).toString())));
            } catch (IOException | UncheckedIOException e) {
                // An unreadable root is skipped; past an unreadable folder, the rest of its root is.
            }
        }));
        // Records go into a concurrent queue because visitors add to it in parallel; failing files
        // are dropped.
        ParallelUtils.forEachParallel(files, file -> FileExplorer.explore(file.root, file.relativePath, (name, inputStream, fileVisitor) -> fileVisitor.visitFile(file.owner, file.root, file.relativePath, name, inputStream, records::add)), () -> {
            System.out.print("explored files = " + explored.incrementAndGet() + ", nodes found = " + records.size() + "\r");
            System.out.flush();
        }, quiet);
        if (!quiet) {
            System.out.println();
        }
        return records;
    }
}
