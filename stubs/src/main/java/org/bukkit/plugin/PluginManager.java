// Stand-in for the Bukkit API: the loaded plug-ins and their event listeners.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

public class PluginManager {
    private final Map<String, Plugin> plugins = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();

    public void addPlugin(Plugin plugin) { plugins.put(plugin.getName(), plugin); }
    public Plugin getPlugin(String name) { return plugins.get(name); }

    public void registerEvents(Listener listener, Plugin plugin) { listeners.add(listener); }

    /** Calls every @EventHandler method whose one parameter takes this event. */
    public void callEvent(Event event) {
        for (Listener listener : listeners) {
            // This finds public methods only, while Bukkit also finds non-public declared
            // handlers.
            for (Method method : listener.getClass().getMethods()) {
                // Unlike Bukkit, handlers run in reflection order, ignoring priority and
                // ignoreCancelled.
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
