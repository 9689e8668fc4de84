package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Set;

/**
 * This class does the copying aspect code for clone.
 */
public class CloneProvisoryAspectUtilities {

    /**
     * Clone all the cloneable aspects from the param set onto the newly created ICE Entity.
     * 
     * @param source IceEntity the aspects are cloned onto
     * @param aspects Set<IceAspect> the aspects to clone
     */
    public static void cloneAspectsOntoClone(IceEntity source, Set<IceAspect> aspects) {

        // Aspects that do not implement IceAspectCloning are skipped. The entity passed as source
        // is the one that receives the clones.
        for (IceAspect sourceAspect : aspects) {
            if (sourceAspect instanceof IceAspectCloning) {
                ((IceAspectCloning) sourceAspect).cloneTo(source);
            }

        }

    }

}
