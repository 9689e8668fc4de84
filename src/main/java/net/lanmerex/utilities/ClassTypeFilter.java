package net.lanmerex.utilities;

/**
 * A type filter that uses class information to decide
 * 
 * @deprecated
 *
 */
@Deprecated
public class ClassTypeFilter<K> implements TypeFilter<K>
{
    private Class<K> clazz;

    public ClassTypeFilter (Class<K> clazz)
    {
        this.clazz = clazz;
    }

    @Override
    public boolean matches(Object o)
    {
        // Subclasses and implementors match too. A null argument throws NullPointerException.
        return clazz.isAssignableFrom(o.getClass());
    }

    @Override
    public K get(Object o)
    {
        // Unchecked cast. Callers should pass only objects that matches() accepted.
        return (K)o;
    }
}
