// Stand-in for the apstex IFC toolbox (com.apstex.step.core): an entity of a STEP model, named by its class.
package com.apstex.step.core;

public interface ClassInterface
{
	String getClassName();
}
