package com.dalmedex.icebox.icecore.aspects;

import java.util.Map;
import java.util.Set;

/**
 * The <code>IceAspectsSource</code> interface defines the minmum requirements
 * for an object which acts as a proxy, and can be returned to act as an
 * aspects source enumeration service, without externally revealing internal
 * implementation. This allows multi-part loading mechanisms to be created, and
 * file and object format macros to remain ignorant of design implementation.
 * The only requirements are the main features of {@link IceAspectFactory}, but
 * they do not need to appear directly inside the same abstractions.
 * <br /><br />As an example, {@link IceEntity} instances often have base definitions
 * of internal logic in aspects. Uniqueness is nigh impossible  to enforce by
 * inheritance. Therefore, have classes that cannot be stored as IceAspect
 * factories in a distrubuted implementation, but in an Entity's static implementation, we wish to still have
 * the Entity to store aspects and for the aspects to be built out with the Entity implementation. This is because: a) no second set of assigned static definitions are in each Class implementation (though this may have not been foreseen, therefore make no sense to call assignments that are nonsense);
 * b) All such behavioral usage should be relegated to being stored in an aspect implementation.
 *
 * @see IceAspectFactory
 *
 */
public interface IceAspectsSource {
	/**
     * Returns a list of pairs, each containing a unique aspectInterface and an IceAspect that
     * support that interface. Acts as the standard methodology to look up this behavior in a limiting
     * context to retrieve the support.
     * @return A list of aspect interfaces mapped to their IceAspect supporting implementations, wrapped as {@link Map.Entry} objects.
     */
	Iterable<Map.Entry<Class<? extends IceAspect>, IceAspect>> getAspectsMapIterable();
	
    /**
     * @return a <b>copy</b> of the Set of individual aspect instances this entity has.
     * Acts as a standard method to preserve the collection of objects for which this entity possesses, regardless 
     * of if they declured a basic aspect, or if they have multiple aspect interfaces points to the same instance. <b>Alias safe.</b>
     */
	Set<IceAspect> getAspectsSet();
}
