package com.dalmedex.icebox.icecore.aspects;

/**
 * The <code>IceAspectsHolder</code> interface defines the minmum requirements
 * for an object which acts as an intermediate proxy, designed to create an
 * implementation of {@link IceAspectFactory} that can be returned and used
 * interchangably with the original factory inside the {@link DynamicEntityFactory}.
 * <br /><br /> As an example, {@link IceEntity} instances often have base definitions
 * of internal logic in aspects. Uniqueness is nigh impossible to enforce with inheritance. Therefore, there are classes that cannot be
 * stored as IceAspect factories in a distrubuted implementation, but in an Entity's static implementation, we wish to still have
 * the Entity to store aspects and for the aspects to be built out with the Entity implementation. This is because: a) no second set of assigned static definitions are in each Class implementation (though this may have not been foreseen, therefore make no sense to call assignments that are nonsense);
 * b) All such behavioral usage should be relegated to being stored in an aspect implementation.<br />
 * <br />
 * Therefore, simply provide an intermediatary aspect factory that is capable of storing a second set of definitions, adding into the static implementation,
 * and return this secondary collection of factories to delegate the added collection and build the intended outcome.
 */
public interface IceAspectsHolder extends IceAspectsSource {

	/** Adds a mapping from an IceAspect subclass interface to an instance of the associated IceAspect, for 
	 * support within an IceAspectsSource.
	 * @param aspectInterface	The class of the aspect to be held in the source.
	 * @param aspect		The instance to be stored as the Mapping entry.
	 */
	void putAspect(Class<? extends IceAspect> aspectInterface, IceAspect aspect);

}
