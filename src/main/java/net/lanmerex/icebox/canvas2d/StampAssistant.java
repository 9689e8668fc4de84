package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceStampAssistableAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Cursor;

import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.catalogs.cableSystem.utils.CableStampAssistant;
import net.dalmedex.catalogs.cableSystem.utils.ContinuousCableStampAssistant;

/**
 * Base for helpers that adjust a stampable solution while it is being placed in Render2D.
 * Subclasses supply the snap and undo hooks.
 */
public abstract class StampAssistant
{
	/**
	 * This differs from getMainSolution(), which reads the current solution of render2D on each
	 * call.
	 */
	protected Solution originalSolution;// the solution that we stamped from
	private Render2D render2D;

	public StampAssistant(Solution originalSolution, Render2D render2d)
	{
		this.originalSolution = originalSolution;
		this.render2D = render2d;
	}

	/**
	 * Sets the solution to stamp from
	 * 
	 * @param sol
	 */
	public abstract void setStampableSolution(Solution sol);

	/**
	 * Called after the solution has been "stamped" down onto the mainSolution<br>
	 * It's called before popToHandler is called on the MouseListener.<br>
	 * Provides an opportunity to reset fields to their defaults.
	 */
	public abstract void handleStampableAdd();

	/**
	 * undo last operation
	 */
	public abstract void undoLastSnap();

	/**
	 * perform pre processing on the solution transform
	 * 
	 * @param translateLocation
	 */
	public abstract void preSnap(Point3f translateLocation);

	/**
	 * perform post processing on the solution transform
	 * 
	 * @param translateLocation
	 */
	public abstract void postSnap(Point3f translateLocation);

	/**
	 * @return render2D
	 */
	public final Render2D getRender2D()
	{
		return this.render2D;
	}

	public final void setOriginalSolution(Solution sol)
	{
		originalSolution = sol;
	}

	public final Solution getOriginalSolution()
	{
		return originalSolution;
	}

	/**
	 * Registers this assistant on the given r2d, which may differ from the one passed to the
	 * constructor. It then takes the solution to stamp from that r2d.
	 */
	public void applyStampAssistant(Render2D r2d)
	{
		r2d.setStampAssistant(this);
		setStampableSolution(r2d.getStampAssistantSolution());
	}

	/**
	 * Lookup order: entity aspects first, then the continuous cable, cable and auto cable
	 * assistants. The first non-null result wins, and the result may be null.
	 */
	public static StampAssistant getStampAssistant(Solution currentSolution, DrawMode draw, Render2D r2d)
	{
		StampAssistant stampAssist = findStampAssistantFromSolution(currentSolution, draw, r2d);

		if (stampAssist == null)
		{
			stampAssist = ContinuousCableStampAssistant.getStampAssistant(draw, currentSolution, r2d);
		}
		
		if (stampAssist == null)
		{
			stampAssist = CableStampAssistant.getStampAssistant(draw, currentSolution, r2d);
		}

		if (stampAssist == null)
		{
			// This call receives the current solution twice and no draw mode.
			stampAssist = AutoCableStampAssistant.getStampAssistant(currentSolution, currentSolution, r2d);
		}

		return stampAssist;
	}

	/**
	 * Scans only the direct children of the solution's node aspect, in order, and returns the
	 * first assistant any child supplies.
	 */
	private static StampAssistant findStampAssistantFromSolution(Solution currentSolution, DrawMode draw, Render2D r2d)
	{
		for (IceEntity entity : currentSolution.getAspect(IceNodeAspect.class).getChildren())
		{
			IceStampAssistableAspect stampAssistAsp = entity.findAspect(IceStampAssistableAspect.class);
			if (stampAssistAsp != null)
			{
				StampAssistant stampAssistant = stampAssistAsp.getStampAssistant(currentSolution, draw, r2d, false);
				if (stampAssistant != null)
				{
					return stampAssistant;
				}
			}
		}
		return null;
	}

	/** called after escape key is pressed */
	public void handleCancel()
	{
		//do nothing - can be overridden by subclasses
	}

	public Solution getMainSolution()
	{
		return this.render2D.getSolution();
	}

	/**
	 * Defaults: cancel is allowed, cancel is never prevented, and no cursor is supplied.
	 * Subclasses override these as needed.
	 */
	public boolean shouldCancel()
	{
		return true;
	}

	/** called when path is escaped out */
	public abstract void handleCancelPath();
	
	/** is cancel prevented */
	public boolean canPreventCancel()
	{
		return false;
	}

	/** get current cursor */
	public Cursor getCurrentCursor()
	{
		return null;
	}
}
