package common;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.internal.ObjectConstructor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * Shared implementation whose behaviour is selected by kind: 2 to 10 construct the default
 * collections and maps.
 */
public final class MultiRoleConstructor implements ObjectConstructor<Object> {

    public final int kind;

    public MultiRoleConstructor(int kind) {
        this.kind = kind;
    }

    /**
     * 2 LinkedHashMap, 3 a String-keyed map, 4 TreeSet, 5 LinkedHashSet, 6 ArrayDeque, 7 ArrayList,
     * 8 ConcurrentSkipListMap, 9 ConcurrentHashMap, 10 TreeMap.
     */
    @Override
    public Object construct() {
        switch (kind) {
            case 2:
                return new LinkedHashMap<>();
            case 3:
                return new LinkedTreeMap<String, Object>();
            case 4:
                return new TreeSet<>();
            case 5:
                return new LinkedHashSet<>();
            case 6:
                return new ArrayDeque<>();
            case 7:
                return new ArrayList<>();
            case 8:
                return new ConcurrentSkipListMap<>();
            case 9:
                return new ConcurrentHashMap<>();
            default:
                return new TreeMap<>();
        }
    }

    /** Throws e on as an unchecked exception. */
    public static void rethrow(java.io.IOException e) {
        throw new RuntimeException(e);
    }
}
