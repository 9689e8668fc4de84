/*
 * Extends the entity snapper so that each successful snap calculation also refreshes a preview
 * child entity, using painters collected from the entity that owns the snapped target. The host is
 * taken from whichever last snap is set, checked in the order point, line, plane. The host fills
 * the painter maps, and the preview child is then created, updated or destroyed. requiresDraw
 * records whether painters were installed, and shouldDrawSnappable reports it.
 */
package net.lanmerex.icelib.main.snapping.simple.snappableutils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.constants.OptionNameConstants;
import net.lanmerex.icelib.constants.TypeNameConstants;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetCollection;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapTargetLine;
import net.dalmedex.icecore.move.moveaids.MovementAidResult;

public class SimplePreviewSnapper extends SimpleTransformableEntitySnapper
{
	public SimplePreviewSnapper(TransformableEntity entity)
    {
	    super(entity);
    }
	
	/**
	 * Set true only when painters are installed and reset on a failed snap; it keeps its previous
	 * value when drawSnap finds no host or no painters.
	 */
	private boolean requiresDraw = false;
	
	@Override
	public boolean calculateSnap(Collection<SimpleSnapTargetCollection> allTargets, boolean fastSnap)
	{
		boolean calculated = super.calculateSnap(allTargets, fastSnap);
		if (calculated)
			drawSnap(getSnapHostFromLastSnap());
		else
			requiresDraw = false;
		return calculated;
	}
	
	@Override
	public MovementAidResult calculateSnapWithResult(Collection<SimpleSnapTargetCollection> allTargets)
	{
		MovementAidResult result = super.calculateSnapWithResult(allTargets);
		if (result != null)
			drawSnap(getSnapHostFromLastSnap());
		else
			requiresDraw = false;
		return result;
	}
	
	/**
	 * A point snap takes precedence over a line snap, and a line snap over a plane snap; for
	 * lines, the creator comes from the first element of the target pair.
	 */
	private EntityObject getSnapHostFromLastSnap()
	{
		EntityObject snapHost = null;
		if(lastPointToPointSnap != null)
			snapHost = lastPointToPointSnap.getToSnapTo().getCreator();
		else if(lastPointToLineSnap != null)
			snapHost = lastPointToLineSnap.getToSnapTo().first.getCreator();
		else if(lastPointToPlaneSnap != null)
			snapHost = lastPointToPlaneSnap.getToSnapTo().getCreator();
		return snapHost;
	}
	
	public void destroyPainters()
	{
		if(entity != null)
		{
			// Destroys every SnapPreviewEntity child returned; requiresDraw is not changed here.
			Collection<SnapPreviewEntity> previewEntities = entity.getChildrenByClass(SnapPreviewEntity.class, false, true);
			Iterator<SnapPreviewEntity> iterator = previewEntities.iterator();
			while(iterator.hasNext())
			{
				iterator.next().destroy();
			}
		}
	}
	
	private void drawSnap(EntityObject snapHost)
	{
		if(snapHost != null)
		{
			Map<Object, SnapPreviewEntityPainter> newPainters = null;
			Map<Object, SnapPreviewEntityPainter> existingPainters = new HashMap<Object, SnapPreviewEntityPainter>();
			SnapPreviewEntity previewEntity = this.entity.getFirstChildByClass(SnapPreviewEntity.class, true);
			
			if(previewEntity == null)
				newPainters = new HashMap<Object, SnapPreviewEntityPainter>();
			else
				newPainters = previewEntity.getPainters();
			
			// The host receives the current painters and an empty map; whatever remains in
			// newPainters afterwards is destroyed below, and existingPainters becomes the
			// preview's new painter set.
			snapHost.collectSnapPreviewPainters(newPainters, existingPainters);
			
			for(SnapPreviewEntityPainter painter : newPainters.values())
			{
				// previewEntity is still null here when no preview existed yet.
				painter.destroy2D(previewEntity);
			}
			
			if(existingPainters.size() > 0)
			{
				if(previewEntity == null)
				{
					// A new preview takes its type and option from the current solution's world
					// types and options under the elevation snap preview constant, uses the
					// option's id and is added to the snapping entity's tree.
					TypeObject paintType = IceBoxApp.getCurrentSolution().getWorldTypes().get(TypeNameConstants.ELEVATION_SNAP_PREVIEW_ENTITY);
					OptionObject paintOption = IceBoxApp.getCurrentSolution().getWorldOptions().get(OptionNameConstants.ELEVATION_SNAP_PREVIEW_ENTITY);
					previewEntity = new SnapPreviewEntity(paintOption.getId(), paintType, paintOption, existingPainters);
					this.entity.addToTree(previewEntity);
				}
				else
				{
					previewEntity.setPainters(existingPainters);
				}
				requiresDraw = true;
			}
			else if(previewEntity != null)
			{
				// With no painters left, an existing preview is removed.
				previewEntity.destroy();
			}
		}
	}

	@Override
	public boolean shouldDrawSnappable()
	{
		return requiresDraw;
	}
}
