package net.dalmedex.icecore.basemodule.interfaces;

import java.util.Collection;
import java.util.HashSet;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.EntitySpaceCompareNodeWrapper;

/**
 * Entity whose parts are grouped under it in assembly and manufacturing reports. Direct and
 * indirect parts are entities, while external parts are other assembly parents.
 */
public interface AssembleParent 
{
	HashSet<EntityObject> getDirectAssemblyParts();
	HashSet<EntityObject> getIndirectAssemblyParts();
	HashSet<AssembleParent> getExternalAssemblyParts();
	boolean shouldAssemble();
	Collection<EntitySpaceCompareNodeWrapper> getSpaceCompareNodeWrappers();
    HashSet<TypeableEntity> getAssembledChildrenForManReport();
    String getDescriptionForManufacturingReport();
    
    /**
     * Returning true here means we should NOT include the indirect assembly parts as regular
     * parts.  Note that these items will still SHOW UP IN THE REPORT, only they will be
     * "attached" to this parent part rather than showing up as a "absolutely regular part"
     * 
     * This method only matter if indirect assembly parts exist for this assembly parent.
     */
    boolean shouldIncludeExtraIndirectAssemblyParts();
}
