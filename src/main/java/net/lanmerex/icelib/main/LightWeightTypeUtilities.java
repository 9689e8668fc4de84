package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IceEntityFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

/**
 * Helpers for finding child entities by lightweight type.
 */
public class LightWeightTypeUtilities {
	
	

	/**
	 * Returns the first child of the given entity whose lightweight type is the named one.
	 * @param theIceEntity
	 * @param lwTypeName
	 * @return the matching child, or null if there is none
	 */
   public static IceEntity getChildByLWType(IceEntity theIceEntity, String lwTypeName) {
      // The type is looked up once, before filtering. Children are compared to it by reference,
      // not by name.
      final LightWeightTypeObject typeToLookFor = Solution.lwTypeObjectByName(lwTypeName);
      Iterator collectionOfChildren = NodeAspectUtilities.getFilteredChildren(theIceEntity, new IceEntityFilter<IceEntity>() {
          public boolean passes(IceEntity object) {
              IceTypedProvisoryAspect theTypedProvisoryAspect = object.findAspect(IceTypedProvisoryAspect.class);
              // Children without an IceTypedProvisoryAspect never match.
              return theTypedProvisoryAspect != null ? (theTypedProvisoryAspect.getLightweightType() == typeToLookFor) : false;
          }
      }).iterator();
      // Returns only the first match in the filtered order. Returns null when nothing matches.
      if (collectionOfChildren.hasNext()) {
          return (IceEntity) collectionOfChildren.next();
      } else {
          return null;
      }
   }
}
