package net.lanmerex.icelib.main;

import java.util.HashMap;
import java.util.Map;

import net.dalmedex.icecore.plugin.PluginManager;

/**
 * This class is intended to be a container for an entity class. If the class is in a plugin, it may not be
 * resolved at the time of loading in a graph file. But if the Class for the entity class is placed into this
 * container, the existence of the class can be delayed until such time that it is actually needed. At this point
 * if the class does not yet exist, it can be loaded in the plugin manager. By using this class, the actual class
 * is not needed. It is only needed if the Class itself needs to be instantiated.
 *
 */

public class EntityClass {

    // members.
    private Class<?> entityClass;
    private String entityClassName;
    /**
     * One shared instance per class name. Every holder of a name sees the same object, so
     * resolving its Class once resolves it for all holders.
     */
    private static Map<String, EntityClass> entityClassesMap = new HashMap<String, EntityClass>();

    // constructor - used for when the string name of the class is known, but not the class itself.
    // also used for when the class is known, but not needed or won't resolve.
    private EntityClass(String entityClassName) {
        setEntityClassName(entityClassName);
    }

    // constructor - for when both the string name of the class and the class itself are known.
    private EntityClass(String entityClassName, Class<?> c) {
        setEntityClassName(entityClassName);
        setEntityClass(c);
    }

    // static factory - for when the string name of the class is known, but not the class itself.
    public static EntityClass getEntityClassInstance(String entityClassName) {
        EntityClass entityClass = entityClassesMap.get(entityClassName);
        if (entityClass == null) {
            entityClass = new EntityClass(entityClassName);
            entityClassesMap.put(entityClassName, entityClass);
        }
        return entityClass;
    }

    // static factory - for when the class is known.
    public static EntityClass getEntityClassInstance(Class<?> c) {
        // A null class yields null rather than a cached entry.
        EntityClass entityClass = null;
        if (c != null) {
            String className = c.getName();
            entityClass = entityClassesMap.get(className);
            // An entry that already exists for this name is returned as is. The given Class is not
            // stored on it and is resolved lazily instead.
            if (entityClass == null) {
                entityClass = new EntityClass(className, c);
                entityClassesMap.put(className, entityClass);
            }
        }
        return entityClass;
    }

    // getter - retrieves the entity class object. will get it from the plugin manager if it has not already been retrieved.
    public Class<?> getEntityClass() throws ClassNotFoundException {
        // Lookup is retried on each call until it succeeds. A ClassNotFoundException propagates
        // and leaves the field null.
        if (entityClass == null) {
            entityClass = PluginManager.getIceClassInstantiator().forName(entityClassName);
        }
        return entityClass;
    }

    // setter - if the string name is known.
    public void setClass(String className) throws ClassNotFoundException {
        setEntityClassName(className);
        setEntityClass(PluginManager.getIceClassInstantiator().forName(className));
    }

    // setter - if the class object itself is known.
    public void setClass(Class<?> c) {
        // c must be non-null.
        setEntityClassName(c.getName());
        setEntityClass(c);
    }

    // private setter - used to set the class object
    private void setEntityClass(Class<?> entityClass) {
        this.entityClass = entityClass;
    }

    // private setter - used to set the class name
    private void setEntityClassName(String entityClassName) {
        this.entityClassName = entityClassName;
    }

    public String toString() {
        return this.entityClassName;
    }
}
