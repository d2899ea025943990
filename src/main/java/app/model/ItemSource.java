package app.model;

import java.util.List;

/**
 * Callers of getItems get a NullPointerException, never a list.
 */
public class ItemSource {
    // Always throws a NullPointerException.
    public List<Object> getItems() {
        throw null;
    }
}
