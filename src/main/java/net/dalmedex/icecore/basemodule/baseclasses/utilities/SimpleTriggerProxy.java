package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import net.dalmedex.icecore.basemodule.interfaces.TransformableInterface;
import net.dalmedex.icecore.basemodule.interfaces.Trigger;

/**
 * Basically serves as a dummy Trigger that operates on a producer method of a TransformableInterface object
 */
public class SimpleTriggerProxy implements Trigger
{
   /**
    * Only the id is held here; every attribute lookup reads the entity live.
    */
   String id;
   TransformableInterface entity;

   public SimpleTriggerProxy(String id, TransformableInterface entity)
   {
      this.id = id;
      this.entity = entity;
   }

   @Override
   public String getAttributeValue(String name)
   {
      return entity.getAttributeValueAsString(name);
   }

   @Override
   public String getID()
   {
      return id;
   }

}
