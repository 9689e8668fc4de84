package com.dalmedex.icebox.icecore.aspects;

/**
 * Defines a type that is as an IceAspect. Can only contain <u>static</u> methods or constants; <code>IceAspect</code>
 * has no instance methods of its own. These are stored by merit of a key, and are stored in a Set on an IceEntity,
 * so they must be value unique. The <code>IceAspect</code> interface signfies the ability for the behaviour of the Entity to be
 * extended by adding Aspect(s) definitions that provide additional behaviours.
 * In addition, the class acts as an interface for defining what type the returned IceAspect should conform to.
 * The methods defined by the Aspect site as a format which allows standardized calls in disambiguous capacities.
 */
public interface IceAspect {
	
}
