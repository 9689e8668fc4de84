/*
 * A transformable entity with no state of its own. Its constructors and clone helpers only forward
 * to TransformableEntity, so clone and frameClone build a new ModularConnector with the same id,
 * type and option and leave the rest of the copying to the superclass.
 */
package net.dalmedex.icecore.basemodule.baseclasses.modularElectrical;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

public class ModularConnector extends TransformableEntity {

   public ModularConnector(String id, TypeObject type)
   {
      // Without an explicit option, the type's default option is used.
      this(id, type, type.getDefaultOption());
   }
   
	public ModularConnector(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}

	public TransformableEntity buildClone(ModularConnector _pNode)
   {
	  super.buildClone(_pNode);
	  
	  return _pNode;
   }

	public EntityObject frameClone(EntityObject _pRoot)
	{
		return this.buildFrameClone(new ModularConnector(getId(), getCurrentType(), getCurrentOption()), _pRoot);
	}

   public TransformableEntity buildClone2(ModularConnector _pNode)
   {
	  super.buildClone2(_pNode);
	  
	  return _pNode;
   }

	public Object clone()
	{
		return this.buildClone(new ModularConnector(getId(), currentType, currentOption));
	}
	
	public EntityObject buildFrameClone(ModularConnector _pNode, EntityObject _pRoot)
	{
		super.buildFrameClone(_pNode, _pRoot);
		
		return _pNode;
	}
}
