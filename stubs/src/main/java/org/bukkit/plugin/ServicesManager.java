// Stand-in for the Bukkit API: one provider for each service, the one of highest priority.
package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

public class ServicesManager {
    private final Map<Class<?>, Object> providers = new HashMap<>();
    private final Map<Class<?>, ServicePriority> priorities = new HashMap<>();

    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        ServicePriority current = priorities.get(service);
        // Keeps one provider per service, where Bukkit keeps every registration and load picks the
        // highest.
        if (current == null || priority.compareTo(current) >= 0) {
            providers.put(service, provider);
            priorities.put(service, priority);
        }
    }

    /** Null when no provider is registered. */
    public <T> T load(Class<T> service) {
        return service.cast(providers.get(service));
    }
}
