/*
 * Manages the 2D canvas tweakers as one shared instance, created on the first getInstance call.
 * From the inherited tool sets it draws only those that implement TweakerToolSet2D.
 * findActiveTweaker chooses the highest-priority 2D set under the cursor as the active tweaker,
 * and the drag calls are forwarded only to that active set.
 */
package net.lanmerex.icebox.canvas2d.tweakers;

import com.dalmedex.icebox.icecore.tweaker.TweakerToolSet;

import java.awt.Graphics2D;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.ice3dviewer.tweakers.AbstractLocalClientTweakerManager;

public class Render2DClientTweakerManager extends AbstractLocalClientTweakerManager 
{
	private static Render2DClientTweakerManager instance = null;

	public static Render2DClientTweakerManager getInstance()
	{
		if(instance == null)
		{
			instance = new Render2DClientTweakerManager();
		}
		return instance;
	}

	private Render2DClientTweakerManager()
	{
		super();
	}
	@Override
	public String getType() 
	{
		return "Client_ICE2D";
	}

	public void drawTweakers(Graphics2D g2d, Transform3D t) 
	{
		for (TweakerToolSet tts : getTweakerToolSets().values()) 
		{
			if(tts instanceof TweakerToolSet2D)
			{
				((TweakerToolSet2D)tts).draw2D(g2d, t);
			}
		}
	}

	public boolean findActiveTweaker(Point3f screenPoint) 
	{
		boolean newActiveTweaker = false;
		// Starting at the lowest int, any hit wins the first time. Because the comparison is
		// strict, ties keep the set met first. Example: sets with priority 1 and 5 both under the
		// cursor end with the priority-5 set active, whatever the iteration order.
		int highestPriority = Integer.MIN_VALUE;

		for(TweakerToolSet tts : getTweakerToolSets().values())
		{
			if(tts instanceof TweakerToolSet2D)
			{
				TweakerToolSet2D tts2d = (TweakerToolSet2D)tts;
				if(tts2d.getPriority() > highestPriority)
				{
					if(tts2d.isMouseOver(screenPoint))
					{
						highestPriority = tts2d.getPriority();
						newActiveTweaker = true;
						setActiveTweaker(tts2d);
					}
				}
			}
		}
		if(!newActiveTweaker)
		{
			// With no set under the cursor, any earlier active tweaker is cleared.
			setActiveTweaker(null);
		}
		return newActiveTweaker;
	}

	public void mouseDragged2D(Point3f screenPoint) 
	{
		TweakerToolSet activeTweaker = getActiveTweaker();
		if(activeTweaker instanceof TweakerToolSet2D)
		{
			((TweakerToolSet2D)activeTweaker).mouseDragged2D(screenPoint);
		}
	}

	public void dragFinished2D(Point3f screenPoint) 
	{
		TweakerToolSet activeTweaker = getActiveTweaker();
		if(activeTweaker instanceof TweakerToolSet2D)
		{
			((TweakerToolSet2D)activeTweaker).dragFinished2D(screenPoint);
		}
	}

}
