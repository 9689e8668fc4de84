package net.dalmedex.icecore.basemodule.util;

import com.dalmedex.icebox.icecore.environment.EnvironmentUtilities;

import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

/**
 * Utilities for managing Attributes in memory.  When pooling is enabled, Attributes are shared
 * by their attribute proxy and value.
 */
public class AttributePool
{
    private static AttributePool instance = null;
    /**
     * For each proxy, a set of weak references ordered by the value each was pooled under. Pooled
     * attributes can be collected once no caller holds them.
     */
    private Map<AttributeProxy, TreeSet<Object>> pool = new HashMap<AttributeProxy, TreeSet<Object>>();

    /**
     * A weak reference that keeps the value its attribute was pooled under, so its place in the
     * set holds after the attribute is collected.
     */
    private static class ValueReference<E> extends WeakReference<E>
    {
        private final String value;

        private ValueReference(E attribute, String value)
        {
            super(attribute);
            this.value = value;
        }
    }

    private AttributePool() { }

    /**
     * AttributePool is a singleton.
     */
    public static AttributePool getInstance()
    {
        if (instance == null)
        {
            instance = new AttributePool();
        }
        return instance;
    }

    /**
     * @param key
     * @param value
     * @return a generic implementation of the Attribute class
     */
    public Attribute get(String key, String value)
    {
        return get(Attribute.class, key, value);
    }

    /**
     * @param attributeProxy
     * @param value
     * @return a generic implementation of the Attribute class
     */
    public Attribute get(AttributeProxy attributeProxy, String value)
    {
        return get(Attribute.class, attributeProxy, value);
    }

    /**
     * @param attributeClassType
     * @param key
     * @param value
     * @return the specified or generic implementation of the Attribute interface implementation.
     */
    public <E extends Attribute> E get(Class<E> attributeClassType, String key, String value)
    {
        // The key is resolved through the world attribute proxies. An unknown key throws instead
        // of creating an unpooled attribute.
        AttributeProxy attributeProxy = Solution.getWorldAttributeProxy().get(key);
        if (attributeProxy == null)
        {
            throw new IllegalArgumentException("Attribute proxy does not exist. (" + key + ")");
        }

        return get(attributeClassType, attributeProxy, value);
    }

    /**
     * @param attributeClassType
     * @param attributeProxy
     * @param value
     * @return the specified or generic implementation of the Attribute interface implementation.
     */
    @SuppressWarnings("unchecked")
    public <E extends Attribute> E get(Class<E> attributeClassType, AttributeProxy attributeProxy, String value)
    {
        if (attributeClassType == null)
        {
            throw new IllegalArgumentException("Attribute class type cannot be null.");
        }
        if (attributeProxy == null)
        {
            throw new IllegalArgumentException("Attribute proxy does not exist. (null)");
        }

        //Pooling is only used when the collapse.Attributes setting is on.
        if (!EnvironmentUtilities.anyTrue("collapse.Attributes")) { return (E) Attribute.createAttributeObject(attributeProxy.getAttributeClass(), attributeProxy.getKey(), value); }

        TreeSet<Object> poolTimeline = pool.get(attributeProxy);
        if (poolTimeline == null)
        {
            poolTimeline = new TreeSet<Object>(new Comparator<Object>()
            {
                // Compares set entries (weak references) with each other and with the raw value
                // string used as the lookup key in ceiling and remove. The comparison uses the
                // values the entries were pooled under.
                @SuppressWarnings("unchecked")
                public int compare(Object o1, Object o2)
                {
                    // retrieve the pooled value from within the weak reference instance
                    Object obj1 = null;
                    Object obj2 = null;

                    if (o1 instanceof ValueReference)
                    {
                        obj1 = ((ValueReference) o1).value;
                    }
                    else
                    {
                        // invalid/attempting to retrieve raw object
                        obj1 = o1;
                    }
                    if (o2 instanceof ValueReference)
                    {
                        obj2 = ((ValueReference) o2).value;
                    }
                    else
                    {
                        // invalid/attempting to retrieve raw object
                        obj2 = o2;
                    }
                    // compare the string values
                    String s1 = (obj1 == null) ? null : obj1.toString();
                    String s2 = (obj2 == null) ? null : obj2.toString();
                    if (s1 != null && s2 != null)
                    {
                        return s1.compareTo(s2);
                    }
                    else
                    {
                        // If either side is null (a null value), the result is -1.
                        return -1;
                    }
                }
            });
            pool.put(attributeProxy,  poolTimeline);
        }

        // ceiling returns the smallest entry not below value, which can hold a different value.
        // For example, with "10" and "20" pooled, looking up "15" returns "20". The equality check
        // below then creates a new attribute.
        WeakReference<E> ref = (WeakReference<E>) poolTimeline.ceiling(value);
        E attribute = (ref == null) ? null : ref.get();

        //if the attribute is not found or the value has changed (garbage collected) then we need to insert a new one
        //into the pool.
        if (attribute == null || !attribute.getValueAsString().equals(value))
        {
            attribute = (E) Attribute.createAttributeObject(attributeProxy.getAttributeClass(), attributeProxy.getKey(), value);
            if (ref != null)
            {
                // Removes the entry that compares equal to value, if there is one, before the new
                // reference is added.
                poolTimeline.remove(value);
            }
            poolTimeline.add(new ValueReference<E>(attribute, value));
        }
        // The pool keeps only a weak reference, so the shared attribute lives only while some
        // caller holds the returned object.
        return attribute;
    }

}
