// Stand-in for WorldGuard, which no registry here serves: a region and its flag values.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldguard.protection.flags.Flag;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtectedRegion {
    private final String id;
    private final Map<Flag<?>, Object> flags = new ConcurrentHashMap<>();

    public ProtectedRegion(String id) {
        // The id is only lowercased here, while WorldGuard refuses an id with an invalid format.
        this.id = id.toLowerCase(Locale.ROOT);
    }

    public String getId() { return id; }

    public <V> void setFlag(Flag<V> flag, V value) {
        if (value == null) flags.remove(flag); else flags.put(flag, value);
    }

    @SuppressWarnings("unchecked")
    public <V> V getFlag(Flag<V> flag) {
        return (V) flags.get(flag);
    }
}
