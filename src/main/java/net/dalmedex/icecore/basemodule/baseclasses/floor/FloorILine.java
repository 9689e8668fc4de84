/*
 * Snap line entity for floors that returns "Floor Line" as its description; clone makes a new line
 * with the same id, type and option and copies state through buildClone.
 */
package net.dalmedex.icecore.basemodule.baseclasses.floor;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SnapLine;
import net.lanmerex.icelib.main.TypeObject;

public class FloorILine extends SnapLine
{
	public FloorILine (String id, TypeObject eo)
	{
		super (id, eo);
	}

	public FloorILine (String id, TypeObject eo, OptionObject oo)
	{
		super (id, eo, oo);
	}

	public Object clone ()
	{
		return buildClone (new FloorILine (getId (), currentType, currentOption));
	}

	public FloorILine buildClone (FloorILine il)
	{
		super.buildClone (il);
		return il;
	}

	@Override
	public String getDescription ()
	{
		return "Floor Line";
	}
}
