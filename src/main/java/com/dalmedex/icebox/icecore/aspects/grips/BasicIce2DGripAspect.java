/*
 * Holds a host entity's 2D grip contributors in a map keyed by contributor ID. It fans drawing,
 * destruction and pseudo move and rotate calls out to every stored contributor. It reports which
 * grip is active by asking each contributor in turn. Cleanup goes through destroyGrips, which
 * destroys each contributor but keeps it stored.
 */
package com.dalmedex.icebox.icecore.aspects.grips;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;

public class BasicIce2DGripAspect implements Ice2DGripAspect
{
	/**
	 * A HashMap gives no set iteration order, so every loop below visits contributors in an
	 * unspecified order.
	 */
	private Map<String, Ice2DGripContributor> gripMap = new HashMap<String, Ice2DGripContributor>();
	
	private IceEntity hostEntity;

	@Override
	public void assignHost(IceEntity host)
	{
		this.hostEntity = host;
	}

	@Override
	public void initialize()
	{
		
	}

	@Override
	public boolean areGripsEnabled()
	{
		return true;
	}

	@Override
	public void addGrip(Ice2DGripContributor contributor)
	{
		// If a contributor with the same ID is already stored, this replaces it, and the earlier
		// one is not destroyed.
		gripMap.put(contributor.getID(), contributor);
	}

	@Override
	public Ice2DGripContributor removeGrip(String contributorID)
	{
		// Returns null when no grip has this ID. The removed contributor is not destroyed here.
		return gripMap.remove(contributorID);
	}

	@Override
	public Ice2DGripContributor getGrip(String contributorID)
	{
		return gripMap.get(contributorID);
	}

	@Override
	public List<Ice2DGripContributor> listGrips()
	{
		// Copies into a new list, so callers can change the result without changing the map.
		List<Ice2DGripContributor> returnGrips = new ArrayList<Ice2DGripContributor>();
		
		for (Ice2DGripContributor contributor : gripMap.values())
		{
			returnGrips.add(contributor);
		}
		
		return returnGrips;
	}

	@Override
	public void destroyGrips()
	{
		// Contributors stay in the map after destroy, so later drawGrips and listGrips calls still
		// reach them.
		for (Ice2DGripContributor contributor : gripMap.values())
		{
			contributor.destroy();
		}
	}

	@Override
	public void drawGrips(int gripIdx, Ice2DContainer container)
	{
		for (Ice2DGripContributor contributor : gripMap.values())
		{
			// A disabled contributor gets destroy instead of drawGrip on every draw pass, so
			// destroy can run on it many times.
			if (contributor.isEnabled())
			{
				contributor.drawGrip(gripIdx, container);
			}
			else
			{
				contributor.destroy();
			}
		}
	}

	@Override
	public void cleanup()
	{
		destroyGrips();
	}

	@Override
	public String getActiveGripID()
	{
		// Returns the first active contributor the loop finds. If several are active, which one is
		// returned depends on map order.
		for (Ice2DGripContributor contributor : gripMap.values())
		{
			if (contributor.isActive())
			{
				return contributor.getID();
			}
		}
		
		// Null means no grip is active. BasicIce2DGripContributor.isVisible then treats every grip
		// as visible.
		return null;
	}

	@Override
	public void applyPseudoMatrices(Matrix4f pseudoMove, Vector3f pseudoRotate)
	{
		// Every stored contributor receives the pseudo transforms, whether or not it is enabled.
		for (Ice2DGripContributor contributor : gripMap.values())
		{
			contributor.applyPseudoMatrices(pseudoMove, pseudoRotate);
		}
	}

	@Override
	public void cancelAllPseudoActions()
	{
		for (Ice2DGripContributor contributor : gripMap.values())
		{
			contributor.cancelAllPseudoActions();
		}
	}

}
