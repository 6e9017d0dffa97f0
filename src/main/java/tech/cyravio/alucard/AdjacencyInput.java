package tech.cyravio.alucard;

import java.util.Map;
import java.util.Set;

/**
 * Input to resolveNodes; a missing adjacency field stays null.
 */
public class AdjacencyInput {
	public Map<String, Set<String>> adjacency;
}
