package util;

import java.util.ArrayList;
import java.util.Collection;

public class CollectionUtil {

    /** A snapshot of the collection to iterate over, unaffected by changes made meanwhile. */
    public static Iterable iterable(Collection collection) {
        return new ArrayList(collection);
    }
}
