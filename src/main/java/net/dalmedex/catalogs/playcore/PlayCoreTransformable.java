/*
 * A transformable catalog part that reports one fixed snap group and clones itself as the same
 * type.
 */
package net.dalmedex.catalogs.playcore;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Moveable3D;
import net.dalmedex.icecore.basemodule.baseclasses.TransformableTriggerUser;

public class PlayCoreTransformable extends TransformableTriggerUser implements Moveable3D
{
   /**
    * Every instance reports this same snap group ID.
    */
   private final static String SNAP_GROUP_ID = "Playcore" ;

   public PlayCoreTransformable(String pId, TypeObject pTypeObject, OptionObject pOptionObject)
   {
      super(pId, pTypeObject, pOptionObject);
   }

   @Override
   public Object clone()
   {
      // Builds a new instance with the same id, type and option, then passes it to buildClone to
      // complete the copy.
      return buildClone(new PlayCoreTransformable(getId(), this.currentType, this.currentOption));
   }

   @Override
   public String getSnapGroupID()
   {
      return SNAP_GROUP_ID;
   }
}
