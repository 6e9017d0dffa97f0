/*
 * Defines two picocli subcommands that each read one JSON input file, run a graph step and write
 * JSON results into an output directory. resolveNodes parses an AdjacencyInput, passes its map to
 * RecordCollector.collectRecords and writes the result to nodes.json. resolveEdges parses a
 * GraphInput, builds an EdgeGraph from its nodes and edge weights, and runs GraphSearch.explore
 * over it. It then writes visited.json, edges.json and time.json. Both commands create the output
 * directory when it is absent, print elapsed seconds unless batch mode is set, and rethrow any
 * IOException unchecked.
 */
package tech.cyravio.alucard;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.time.Instant;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.Callable;

import picocli.CommandLine.Command;
import picocli.CommandLine.Option;
import tech.cyravio.alucard.graph.EdgeGraph;
import tech.cyravio.alucard.graph.GraphSearch;
import tech.cyravio.alucard.graph.RecordCollector;
import tech.cyravio.alucard.util.DurationUtils;

@Command(
    name = "alucard",
    description = "Alucard graph analysis tool",
    usageHelpWidth = 120,
    subcommands = {
        Cli.ResolveNodesCommand.class,
        Cli.ResolveEdgesCommand.class
    }
)
public class Cli {
	// Used by exportJson for every output file, with the same AdapterFactory registration as the
	// reader instances built inside each command.
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapterFactory(new AdapterFactory())
			.create();

	// Serializes with the argument's runtime class, so jsonable must be non-null. Closing the
	// JsonWriter also closes the FileWriter passed in, so each call consumes its writer.
	static void exportJson(final Object jsonable, final FileWriter writer) {
		try (final var jsonWriter = gson.newJsonWriter(writer)) {
			gson.toJson(jsonable, jsonable.getClass(), jsonWriter);
		} catch (IOException e) {
			throw new RuntimeException("Failed to write JSON", e);
		}
	}

	@Command(name = "resolveEdges", description = "Extract and export edges from the graph")
	public static class ResolveEdgesCommand implements Callable<Integer> {

	    @Option(names = {"--input-file"}, description = "Path to the JSON file that contains options", required = true)
	    private File inputFile;

	    @Option(names = {"-o", "--output-dir"}, description = "Output directory for edges.json", defaultValue = "output")
	    private String outputDir = "output";

	    @Option(names = {"--batch-mode"}, description = "Disable status updates")
	    private boolean batchMode = false;

	    /**
	     * Stays null when the option is omitted and is passed unchanged to GraphSearch.explore.
	     */
	    @Option(names = {"--timeout"}, description = "Set timeout for graph building")
	    private Long timeoutInSeconds = null;

	    @Option(names = {"--entry-edges-only"}, description = "Only find edges for entry indices")
	    private boolean entryEdgesOnly = false;

	    @Override
	    public Integer call() {
	        // Parsing happens inside this try, so the file is closed even when parsing throws.
	        try (final var reader = new FileReader(inputFile)) {
	            final var gson = new GsonBuilder().registerTypeAdapterFactory(new AdapterFactory()).create();
	            final var parameters = gson.fromJson(reader, GraphInput.class);
	            final var nodes = parameters.nodes;

	            // Copying into sets drops duplicate ids. Each of the three lists must be present
	            // in the input, because constructing a HashSet from null throws
	            // NullPointerException.
	            final var startIds = new HashSet<>(parameters.startIds);
	            final var visitedIds = new HashSet<>(parameters.visitedIds);
	            final var entryIndices = new HashSet<>(parameters.entryIndices);

	            // startTime is taken after parsing, so neither preprocess nor the printed total
	            // includes reading the input file.
	            Instant startTime = Instant.now();

	            final var edgeGraph = new EdgeGraph(nodes, parameters.edgeWeights);

	            Instant endTime = Instant.now();
	            // Covers graph construction only.
	            Duration preprocessTime = Duration.between(startTime, endTime);

	            // The returned value is stored under the timeout key of time.json. visitedIds is
	            // the same set later written to visited.json, so that file shows the set as it
	            // stands after this call.
	            final var exceedsTimeout = GraphSearch.explore(
	                edgeGraph,
	                nodes,
	                startIds,
	                visitedIds,
	                entryIndices,
	                batchMode,
	                entryEdgesOnly,
	                timeoutInSeconds
	            );

	            // mkdirs also creates any missing parent directories of outputDir.
	            File outputDirFile = new File(outputDir);
	            if (!outputDirFile.exists())
	                outputDirFile.mkdirs();

	            // Covers the search and the creation of the output directory.
	            Duration analyzeTime = Duration.between(endTime, Instant.now());

	            Instant postprocessStartTime = Instant.now();

	            // Each FileWriter is closed inside exportJson, so none stays open here.
	            Cli.exportJson(visitedIds, new FileWriter(new File(outputDirFile, "visited.json")));
	            Cli.exportJson(edgeGraph.edges(), new FileWriter(new File(outputDirFile, "edges.json")));

	            Instant postprocessEndTime = Instant.now();
	            Duration postprocessTime = Duration.between(postprocessStartTime, postprocessEndTime);

	            // A HashMap has no fixed iteration order, so the order of keys in time.json is not
	            // fixed either.
	            final var timeJson = new HashMap<String, Object>();
	            timeJson.put("preprocess", DurationUtils.toSeconds(preprocessTime));
	            timeJson.put("analysis", DurationUtils.toSeconds(analyzeTime));
	            timeJson.put("postprocess", DurationUtils.toSeconds(postprocessTime));
	            timeJson.put("timeout", exceedsTimeout);

	            Cli.exportJson(timeJson, new FileWriter(new File(outputDirFile, "time.json")));

	            Instant finishTime = Instant.now();
	            // totalTime covers graph construction, the search and all three writes, but not
	            // input parsing.
	            Duration totalTime = Duration.between(startTime, finishTime);

	            // Locale.US keeps a period as the decimal mark, printing 1.234 rather than 1,234
	            // under a default locale that uses commas.
	            if (!batchMode) {
	                System.out.printf(
	                    Locale.US,
	                    "Edges extracted. Time taken: %.3f\n",
	                    DurationUtils.toSeconds(totalTime)
	                );
	            }

	        } catch (IOException e) {
	            // Only IOExceptions are wrapped here. When call throws, picocli's execute reports
	            // the error and returns a nonzero exit code instead of the 0 below.
	            throw new RuntimeException(e);
	        }
	        return 0;
	    }
	}

	@Command(name = "resolveNodes", description = "Extract and export nodes from the graph")
	public static class ResolveNodesCommand implements Callable<Integer> {

	    @Option(names = {"-o", "--output-dir"}, description = "Output directory for nodes.json", defaultValue = "output")
	    private String outputDir = "output";

	    @Option(names = {"--batch-mode"}, description = "Disable status updates")
	    private boolean batchMode = false;

	    @Option(names = {"--input-file"}, description = "Path to the JSON file that contains options", required = true)
	    private File inputFile;

	    @Override
	    public Integer call() {
	        try (final var reader = new FileReader(inputFile)) {
	            // Here startTime comes before parsing, so the printed total includes reading the
	            // adjacency JSON, unlike resolveEdges.
	            Instant startTime = Instant.now();

	            final var gson = new GsonBuilder().registerTypeAdapterFactory(new AdapterFactory()).create();
	            final var parameter = gson.fromJson(reader, AdjacencyInput.class);
	            final var adjacency = parameter.adjacency;
	            // If the input lacks the adjacency key, this passes null to collectRecords.
	            final var nodes = RecordCollector.collectRecords(adjacency, batchMode);
	            
	            Instant endTime = Instant.now();
	            Duration extractTime = Duration.between(startTime, endTime);

	            File outputDirFile = new File(outputDir);
	            if (!outputDirFile.exists())
	                outputDirFile.mkdirs();

	            // The result is written through its runtime class, whatever collectRecords
	            // returns.
	            Cli.exportJson(nodes, new FileWriter(new File(outputDirFile, "nodes.json")));

	            Duration totalTime = Duration.between(startTime, Instant.now());

	            if (!batchMode) {
	                System.out.printf(
	                    Locale.US,
	                    "Nodes extracted. Time taken: %.3f\n",
	                    DurationUtils.toSeconds(totalTime)
	                );
	            }

	        } catch (IOException e) {
	            throw new RuntimeException(e);
	        }
	        return 0;
	    }
	}
}
