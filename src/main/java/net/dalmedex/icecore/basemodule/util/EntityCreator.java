package net.dalmedex.icecore.basemodule.util;

import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;

public class EntityCreator <E extends EntityObject> {

	
	public Vector<E> createEntitiesForOptions(Vector<OptionObject>  options, 
											  Class<? extends EntityObject>  entityClass)
	{
		// create the type we're temp creating entity for
		TypeObject to = new TypeObject();
		to.setEntityClass(entityClass);
		
		// start with no possible options
		to.setPossibleOptions(new OptionObject[0], new Vector<Float>());
		
		Vector<E> entities = new Vector<E>();
		for(OptionObject option : options)
		{
			// One TypeObject is shared and options accumulate on it, so the k-th entity is created
			// while the type holds the first k options.
			to.addPossibleOption(option);
			// create an entity for the temp option
	        E e =   (E) EntityObject.createNewEntity(option.getId(), to, option);

	        // Entities that come back null are dropped, so the result can be shorter than options.
	        if(e != null)
	        {
	            entities.add(e);
	        }
		}
		
		return entities;
	}
	
	
}
