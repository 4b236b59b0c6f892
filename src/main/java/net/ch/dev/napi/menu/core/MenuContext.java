package net.ch.dev.napi.menu.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Временное хранилище данных меню.
 *
 * <p>
 * Создаётся {@link net.ch.dev.napi.menu.manager.MenuManager#createContext(AbstractMenu)};
 * пишется из async-потока (loadAsync), читается в main thread.
 */
public class MenuContext {

    /**
     * A concurrent map because loadAsync writes from another thread while the main thread reads.
     */
    private final Map<String, Object> data = new ConcurrentHashMap<>();

    /**
     * ConcurrentHashMap refuses null keys and values, so a null key or value throws
     * NullPointerException.
     */
    public void set(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return data.get(key);
    }

    public boolean has(String key) {
        return data.containsKey(key);
    }
}
