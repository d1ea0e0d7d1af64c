// Stand-in for Paper's API: a section of a configuration, addressed by dotted paths, with the root's defaults behind it.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Paper's ConfigurationSection is an interface, implemented by MemorySection; here it is one
 * class, and the path separator is always '.', not configurable.
 */
public class ConfigurationSection {

    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String currentPath;

    /** Creates a root section. */
    protected ConfigurationSection() {
        this.root = this;
        this.currentPath = "";
    }

    private ConfigurationSection(ConfigurationSection root, String currentPath) {
        this.root = root;
        this.currentPath = currentPath;
    }

    /** The defaults behind this root; none unless a file configuration has them. */
    protected ConfigurationSection getDefaultSection() {
        return null;
    }

    /**
     * Keys from the defaults are never added here, whereas Paper adds them when the root's
     * copyDefaults option is on.
     */
    public Set<String> getKeys(boolean deep) {
        return new LinkedHashSet<>(getValues(deep).keySet());
    }

    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            values.put(entry.getKey(), entry.getValue());
            if (deep && entry.getValue() instanceof ConfigurationSection section) {
                section.getValues(true).forEach((k, v) -> values.put(entry.getKey() + "." + k, v));
            }
        }
        return values;
    }

    private Object getOwn(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) {
            return map.get(path);
        }
        return map.get(path.substring(0, dot)) instanceof ConfigurationSection section
                ? section.getOwn(path.substring(dot + 1)) : null;
    }

    private Object getDefault(String path) {
        ConfigurationSection defaults = root.getDefaultSection();
        return defaults == null ? null : defaults.getOwn(currentPath.isEmpty() ? path : currentPath + "." + path);
    }

    public Object get(String path) {
        Object value = getOwn(path);
        return value != null ? value : getDefault(path);
    }

    public Object get(String path, Object def) {
        Object value = getOwn(path);
        return value != null ? value : def;
    }

    public boolean contains(String path) {
        return get(path) != null;
    }

    public boolean isSet(String path) {
        return getOwn(path) != null;
    }

    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            ConfigurationSection child = map.get(head) instanceof ConfigurationSection s ? s : null;
            if (child == null) {
                if (value == null) {
                    return;
                }
                child = createSection(head);
            }
            child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof ConfigurationSection section) {
            createSection(path, section.getValues(true));
        } else if (value instanceof Map<?, ?> values) {
            createSection(path, values);
        } else {
            map.put(path, value);
        }
    }

    public ConfigurationSection createSection(String path) {
        int dot = path.lastIndexOf('.');
        if (dot >= 0) {
            ConfigurationSection parent = getConfigurationSection(path.substring(0, dot));
            if (parent == null) {
                parent = createSection(path.substring(0, dot));
            }
            return parent.createSection(path.substring(dot + 1));
        }
        ConfigurationSection section = new ConfigurationSection(root, currentPath.isEmpty() ? path : currentPath + "." + path);
        map.put(path, section);
        return section;
    }

    public ConfigurationSection createSection(String path, Map<?, ?> values) {
        ConfigurationSection section = createSection(path);
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = String.valueOf(entry.getKey());
            if (entry.getValue() instanceof Map<?, ?> child) {
                section.createSection(key, child);
            } else {
                section.set(key, entry.getValue());
            }
        }
        return section;
    }

    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    public ConfigurationSection getConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection section ? section : null;
    }

    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null ? null : value.toString();
    }

    public int getInt(String path) {
        return get(path) instanceof Number n ? n.intValue() : 0;
    }

    public int getInt(String path, int def) {
        return get(path, def) instanceof Number n ? n.intValue() : def;
    }

    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number n ? n.doubleValue() : def;
    }

    public boolean getBoolean(String path) {
        return get(path) instanceof Boolean b && b;
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean b ? b : def;
    }

    public List<String> getStringList(String path) {
        List<String> list = new ArrayList<>();
        if (get(path) instanceof List<?> values) {
            for (Object value : values) {
                if (value != null) {
                    list.add(value.toString());
                }
            }
        }
        return list;
    }

    /** The section as nested plain maps, for writing it out. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((k, v) -> out.put(k, v instanceof ConfigurationSection s ? s.toMap() : v));
        return out;
    }
}
