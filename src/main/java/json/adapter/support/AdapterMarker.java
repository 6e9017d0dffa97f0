package json.adapter.support;

/**
 * Marks the Gson adapters that write and read their values through a field key mapping.
 */
public interface AdapterMarker {
}
