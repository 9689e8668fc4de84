package net.dalmedex.icebox.palette.insertion;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.utilities.TypeFilter;

/**
 * TypeFilter to determine if an object (Including apps) has implemented the 
 * InserterListener interface.
 *
 */
public class InserterListenerFilter implements TypeFilter<IceEntity>{
	@Override
	public boolean matches(Object object) {
		// Both checks are needed so that get can always cast to IceEntity.
		return object instanceof IceEntity && object instanceof InserterListener;
	}
	@Override
	public IceEntity get(Object object) {
		return (IceEntity) object;
	}
}
