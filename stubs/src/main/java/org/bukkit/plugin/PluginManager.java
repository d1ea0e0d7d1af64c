// Stand-in for Paper's API: the plug-ins, their enabling and disabling, and the event bus.
package org.bukkit.plugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPluginLoader;

public class PluginManager {

    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final List<RegisteredListener> listeners = new CopyOnWriteArrayList<>();

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    public Plugin[] getPlugins() {
        return plugins.values().toArray(new Plugin[0]);
    }

    public boolean isPluginEnabled(String name) {
        Plugin plugin = plugins.get(name);
        return plugin != null && plugin.isEnabled();
    }

    public void enablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) {
            Bukkit.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                JavaPluginLoader.setEnabled(plugin, true);
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
                disablePlugin(plugin);
            }
        }
    }

    /** Calls onDisable, then drops the plug-in's listeners, tasks and services. */
    public void disablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) {
            Bukkit.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
            try {
                JavaPluginLoader.setEnabled(plugin, false);
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
            }
            listeners.removeIf(l -> l.getPlugin() == plugin);
            Bukkit.getScheduler().cancelTasks(plugin);
            Bukkit.getServicesManager().unregisterAll(plugin);
        }
    }

    /**
     * Registers even while the plug-in is disabled; Bukkit throws IllegalPluginAccessException
     * then.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        List<Method> methods = new ArrayList<>(List.of(listener.getClass().getMethods()));
        for (Method method : listener.getClass().getDeclaredMethods()) {
            if (!methods.contains(method)) {
                methods.add(method);
            }
        }
        for (Method method : methods) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            // A method with a wrong signature is skipped silently here; Bukkit logs it as an
            // invalid EventHandler signature.
            if (handler != null && method.getParameterCount() == 1 && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                listeners.add(new RegisteredListener(listener, plugin, method, handler.priority(), handler.ignoreCancelled()));
            }
        }
    }

    public List<RegisteredListener> getRegisteredListeners(Plugin plugin) {
        return listeners.stream().filter(l -> l.getPlugin() == plugin).toList();
    }

    /** Calls the handlers of the event's type in priority order; a failing handler is logged and the others still run. */
    public void callEvent(Event event) {
        List<RegisteredListener> ordered = new ArrayList<>(listeners);
        ordered.sort(Comparator.comparing(RegisteredListener::getPriority));
        for (RegisteredListener listener : ordered) {
            if (!listener.getPlugin().isEnabled()) {
                continue;
            }
            try {
                listener.callEvent(event);
            } catch (Throwable e) {
                Bukkit.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + listener.getPlugin().getName(), e);
            }
        }
    }
}
