/*
 * Accepts only objects that are both IceEntity and ILinePaintable, and returns them cast to
 * IceEntity.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.utilities.TypeFilter;

public class ILinePaintableTypeFilter implements TypeFilter<IceEntity> {

	@Override
	public boolean matches(Object obj) {
		return obj instanceof IceEntity && obj instanceof ILinePaintable;
	}

	@Override
	public IceEntity get(Object obj) {
		return (IceEntity) obj;
	}

}
