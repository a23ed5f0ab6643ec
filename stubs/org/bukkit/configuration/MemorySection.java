// Stand-in for the Bukkit API, which no registry serves: only the members NetworkCore calls. Not packed into the plugin jar.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A section of a configuration held in memory, its keys in the order they were set.
 */
public class MemorySection implements ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<String, Object>();

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String key = path.substring(0, dot);
            Object section = map.get(key);
            if (!(section instanceof MemorySection)) {
                if (value == null) return;
                section = new MemorySection();
                map.put(key, section);
            }
            ((MemorySection) section).set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else {
            map.put(path, value);
        }
    }

    public Object get(String path) {
        int dot = path.indexOf('.');
        if (dot < 0) return map.get(path);
        Object section = map.get(path.substring(0, dot));
        return section instanceof MemorySection ? ((MemorySection) section).get(path.substring(dot + 1)) : null;
    }

    /**
     * Gets a copy of the keys and values; deep turns the sections within into maps too.
     */
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<String, Object>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            Object value = entry.getValue();
            // Deep gives nested maps here; Bukkit's getValues(true) gives one flat map with dotted
            // keys.
            values.put(entry.getKey(), deep && value instanceof MemorySection ? ((MemorySection) value).getValues(true) : value);
        }
        return values;
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null ? null : value.toString();
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path);
        return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
    }
}
