/*
 * Picks DXFEntity instances out of arbitrary objects: matches tests the type, and get casts an
 * object that matched.
 */
package net.lanmerex.icelib.main.DXFUtilities;

import net.lanmerex.utilities.TypeFilter;

public class DXFEntityFilter implements TypeFilter<DXFEntity>
{
	@Override
	public boolean matches(Object object) {
		return object instanceof DXFEntity;
	}

	@Override
	public DXFEntity get(Object typeObject){
		return (DXFEntity) typeObject;
	}
}
