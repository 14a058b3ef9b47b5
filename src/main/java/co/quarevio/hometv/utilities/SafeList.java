package co.quarevio.hometv.utilities;

import java.util.ArrayList;

/**
 * An {@link ArrayList} whose {@link #safeGet(int)} answers null instead of throwing
 * for an index out of range.
 */
public class SafeList<T> extends ArrayList<T> {

    private static final long serialVersionUID = 1L;

    public T safeGet(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }
        return get(index);
    }
}
