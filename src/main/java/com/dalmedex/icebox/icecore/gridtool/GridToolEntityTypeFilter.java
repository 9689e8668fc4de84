/*
 * Type filter that matches GridToolEntity instances and casts a matched object to that type.
 */
package com.dalmedex.icebox.icecore.gridtool;

import net.lanmerex.utilities.TypeFilter;

public class GridToolEntityTypeFilter  implements TypeFilter<GridToolEntity> 
{
	public boolean matches(Object obj)
	{
		return obj instanceof GridToolEntity;
	}

	public GridToolEntity get(Object obj)
	{
		return (GridToolEntity)obj;
	}
}
