package net.dalmedex.icecore.basemodule.finalclasses;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;

public final class GeneralSnapSet extends SnapSetEntity
{
	public GeneralSnapSet(String id, TypeObject type)
	{
		super(id, type);
	}

	public GeneralSnapSet(String id, TypeObject type, OptionObject option)
	{
		super(id, type, option);
	}
}
