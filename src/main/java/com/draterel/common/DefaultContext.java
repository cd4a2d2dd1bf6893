package com.draterel.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Context that asks its parent for what it does not hold; the root context creates what nobody
 * holds and keeps it.
 *
 */
public class DefaultContext implements Context {

    private ClassLoader classLoader;
    private Context parent;
    private Map<Class<?>, Object> instances = new HashMap<Class<?>, Object>();

    /**
     * @param classLoader the class loader for templates and other resources
     * @param parent the context to ask first, or null
     */
    public DefaultContext(ClassLoader classLoader, Context parent) {
        this.classLoader = classLoader;
        this.parent = parent;
    }

    /**
     * A child context never creates or stores anything itself. What it does not hold comes from
     * its parent, so only the root creates instances, and it keeps one per type for the whole
     * tree.
     */
    public <T> T lookup(Class<T> type) {
        Object instance = instances.get(type);
        if (instance==null) {
            if (parent!=null) {
                return parent.lookup(type);
            }
            try {
                // The type needs a public no-argument constructor. Any failure to create it is
                // thrown as IllegalArgumentException.
                instance = type.getConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot create "+type.getName(), e);
            }
            instances.put(type, instance);
        }
        return type.cast(instance);
    }

    public ClassLoader getClassLoader() {
        return classLoader;
    }

}
