package com.dratetia.support.clutils.utils;

import java.util.Collection;
import java.util.Map;

public class EmptyUtils {

    /** Null, or an empty string, collection or map. */
    public static boolean isEmpty(Object o) {
        if (o == null) return true;
        if (o instanceof CharSequence) return ((CharSequence) o).length() == 0;
        if (o instanceof Collection) return ((Collection<?>) o).isEmpty();
        if (o instanceof Map) return ((Map<?, ?>) o).isEmpty();
        return false;
    }
}
