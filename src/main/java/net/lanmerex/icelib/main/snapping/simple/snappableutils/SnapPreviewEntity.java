/*
 * A TransformableEntity that paints no geometry of its own beyond its children. Once it has a
 * parent, every painter in its map draws onto the 2D container on behalf of that parent. On
 * teardown, each painter releases what it drew for the parent before the entity's own destroy2D
 * runs. The map's keys are never read.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Map;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.Customizable;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;

import org.apache.log4j.Logger;

public class SnapPreviewEntity extends TransformableEntity implements Customizable
{
	private static final long serialVersionUID = -1193246477229655755L;

	private static Logger logger = Logger.getLogger(SnapPreviewEntity.class);
	
	/**
	 * Held by reference as passed in, not copied; only its values are used.
	 */
	private Map<Object, SnapPreviewEntityPainter> painters;

	
	public SnapPreviewEntity(String sep_source, TypeObject type, OptionObject option, Map<Object, SnapPreviewEntityPainter> painters)
	{
		super(sep_source, type, option);
		this.painters = painters;
	}

	@Override
	public void draw2D(int pass, Ice2DContainer container, SolutionSetting setting)
	{
		// Without a parent there is nothing to paint for, so even the children are skipped.
		if(getParentEntity() == null)
			return;
		
		super.drawChildren2D(pass, container, setting);
		
		for(SnapPreviewEntityPainter spep : painters.values())
		{
			EntityObject parentEntity = getParentEntity();
			if(parentEntity != null && parentEntity instanceof TransformableEntity)
				spep.draw2D((TransformableEntity)parentEntity, pass, container, setting);
		}
	}

	@Override
	public void destroy2D()
	{
		EntityObject parentEntity = getParentEntity();
		// If the parent is missing or is not a TransformableEntity, the painters are not told to
		// destroy, but super.destroy2D still runs.
		if(parentEntity != null && parentEntity instanceof TransformableEntity)
		{
			for(SnapPreviewEntityPainter spep : painters.values())
				spep.destroy2D((TransformableEntity)parentEntity);
		}
		
		super.destroy2D();
	}


	public Map<Object, SnapPreviewEntityPainter> getPainters()
	{
		return painters;
	}


	public void setPainters(Map<Object, SnapPreviewEntityPainter> painters)
	{
		this.painters = painters;
	}
}
