package com.ralvanex.util.props;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Typed read access to the properties below a key prefix, e.g. prefixes ("yam", "dms") read
 * {@code yam.dms.<key>}.
 */
public class StructuredProperties {

    private static final Logger log = LoggerFactory.getLogger(StructuredProperties.class);

    private final Properties props;

    /**
     * The prefixes joined with dots plus a trailing dot; empty without prefixes.
     */
    private final String prefix;

    public StructuredProperties(Properties props, String... prefixes) {
        this.props = props;
        this.prefix = prefixes == null || prefixes.length == 0 ? "" : String.join(".", prefixes) + ".";
    }

    /**
     * @return the value, null if absent
     */
    public String getString(String key) {
        return props.getProperty(prefix + key);
    }

    public String getString(String key, String defaultValue) {
        String val = getString(key);
        return val != null ? val : defaultValue;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String val = getTrimmed(key);
        return val != null ? Boolean.parseBoolean(val) : defaultValue;
    }

    /**
     * @return the value, null if absent
     */
    public Integer getInteger(String key) {
        String val = getTrimmed(key);
        return val != null ? Integer.valueOf(val) : null;
    }

    public Integer getInteger(String key, int defaultValue) {
        Integer val = getInteger(key);
        return val != null ? val : defaultValue;
    }

    public Long getLong(String key, long defaultValue) {
        String val = getTrimmed(key);
        return val != null ? Long.valueOf(val) : defaultValue;
    }

    /**
     * @param subPrefix the list prefix below this object's prefix
     * @return every {@code <prefix><subPrefix>.<rest>} entry as (rest, value), ordered by rest
     */
    public List<StructuredPropertyEntry<String>> getStringList(String subPrefix) {
        String listPrefix = prefix + subPrefix + ".";
        List<StructuredPropertyEntry<String>> ret = new ArrayList<>();
        for (String name : new TreeSet<>(props.stringPropertyNames())) {
            if (name.startsWith(listPrefix) && name.length() > listPrefix.length()) {
                ret.add(new StructuredPropertyEntry<>(name.substring(listPrefix.length()), props.getProperty(name)));
            }
        }
        log.debug("{} entries under {}", ret.size(), listPrefix);
        return ret;
    }

    /**
     * @return the trimmed value, null if absent or blank
     */
    private String getTrimmed(String key) {
        String val = getString(key);
        if (val == null || val.trim().isEmpty()) {
            return null;
        }
        return val.trim();
    }

    @Override
    public String toString() {
        return "StructuredProperties{prefix=" + prefix + "}";
    }
}
