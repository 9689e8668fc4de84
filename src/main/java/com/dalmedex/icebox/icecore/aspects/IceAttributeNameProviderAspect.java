package com.dalmedex.icebox.icecore.aspects;

/** An interface style that is expected to be applied to an Entity for which should have its name come from the inspection LOGIC
 * that IceAttributeNameProviderAspect defines. The class that is assigned this is likely the IceEntity that is inspecting it's children for the aspect with this interface on them
 * (most likely the parent of the entity that contributes the values to this one, in the case of this Aspect implementation).
 */
public interface IceAttributeNameProviderAspect extends IceAspect {

	/** Grabs the attribute key to use for name finding. */
	public String getAttributeKey(String name);
}
