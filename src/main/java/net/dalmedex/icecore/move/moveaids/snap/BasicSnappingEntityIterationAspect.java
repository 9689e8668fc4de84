/*
 * Collects snappables for an entity by handing the request straight to its host
 * TransformableEntity. EntitySnapManager falls back to this aspect for a focus entity that has no
 * simple snap aspect.
 */
package net.dalmedex.icecore.move.moveaids.snap;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Collection;

import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.snapping.simple.SimpleSnapper;

public class BasicSnappingEntityIterationAspect implements SnappingEntityIterationAspect
{
	private TransformableEntity hostEntity;
	
	public BasicSnappingEntityIterationAspect(TransformableEntity host)
	{
		this.hostEntity = host;
	}

	@Override
	public void collectSimpleSnappables(
			Collection<SimpleSnapper> hostSnappables, boolean selectedOnly) 
	{
		hostEntity.collectSimpleSnappables(hostSnappables, selectedOnly);
	}

	@Override
	public void initialize() 
	{
	}
	
	@Override
	public void assignHost(IceEntity host) 
	{
		// Only TransformableEntity hosts are accepted, because collection is delegated to that
		// type. Any other host throws and leaves the previous host in place.
		if (host instanceof TransformableEntity)
		{
			this.hostEntity = (TransformableEntity) host;
		}
		else
		{
			throw new IllegalArgumentException("New snap has only been " +
					"implemented on legacy entities because the whole simple snap " +
					"system doesn't know about IceEntity yet");
		}
	}

}
