/*
 * A MiniConnection whose two clone paths build a new Crimp with the same id, current type and
 * current option and copy it through the inherited buildClone and buildFrameClone. On a
 * ConnectionCanvas it paints itself as a circle.
 */
package net.dalmedex.catalogs.cableSystem;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.circuiting.gui.ConnectionCanvas;

public class Crimp extends MiniConnection {

	public Crimp(String iId, TypeObject iType, OptionObject iOption)
	{
		super(iId, iType, iOption);
	}

	@Override
	public Object clone()
	{
		return buildClone(new Crimp(getId(), getCurrentType(),
			getCurrentOption()));
	}

	@Override
	public EntityObject frameClone(EntityObject parent)
	{
		return buildFrameClone(new Crimp(getId(), getCurrentType(),
			getCurrentOption()), parent);
	}

	@Override
	public void paint(ConnectionCanvas iCanvas)
	{
		paintCircle(iCanvas);
	}

}
