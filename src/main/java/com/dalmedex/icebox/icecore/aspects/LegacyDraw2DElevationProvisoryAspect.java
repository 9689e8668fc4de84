/*
 * Draws a TransformableEntity host in a 2D elevation view. It calls the host's own draw2DElevation
 * when the host class overrides it, and otherwise draws the children followed by the parent
 * aspect's drawing. Children are drawn by the host's drawChildren2DElevation when that is
 * overridden, and by Draw2DElevationUtilities when it is not.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.canvas2d.elevations.Draw2DElevationUtilities;
import com.dalmedex.icebox.canvas2d.elevations.Ice2DElevationProvisionalDrawContext;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;

public class LegacyDraw2DElevationProvisoryAspect extends DefaultDraw2DElevationProvisoryAspect {

	/**
	 * These are the parameter types of the legacy draw2DElevation signature (listener id,
	 * container, draw-tile flag, settings), used to look up an override.
	 */
	private static Class<?>[] draw2DElevationParameters = { Integer.TYPE, Ice2DContainer.class, Boolean.TYPE, SolutionSetting.class };
	private static Class<?>[] drawChildren2DElevationParameters = { Integer.TYPE, Ice2DContainer.class, Boolean.TYPE, SolutionSetting.class };

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof TransformableEntity))
			throw new IllegalArgumentException(getClass().getName() + "::assignHost is for legacy drawing and requires a TransformableEntity of some description.");

		super.assignHost(host);
	}

	/**
	 * Asks the shared detector whether the host's class overrides the named method of expectedType
	 * with these parameter types.
	 */
	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedType, String Method, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expectedType, Method, parameters);
	}

	@Override
	public void draw(Ice2DElevationProvisionalDrawContext context) {

		TransformableEntity hostEntity = (TransformableEntity)getHostEntity();

		// An awaiting host call is acknowledged, and drawing falls through to defaultDraw instead
		// of calling the host override again.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else if (getOverrideStatus(TransformableEntity.class, "draw2DElevation", draw2DElevationParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			hostEntity.draw2DElevation(context.getListenerID(), context.getContainer(), context.isDrawTile(), context.getSettings());
			return;
		}

		// Otherwise draw the children and then the host itself
		defaultDraw(context);
	}

	/**
	 * Children are drawn first, so the host's own drawing from super.draw comes after them.
	 */
	protected void defaultDraw(Ice2DElevationProvisionalDrawContext context) {

		drawChildren(context);
		super.draw(context);
	}

	protected void drawChildren(Ice2DElevationProvisionalDrawContext context) {
		// The same override check is made for the children method, using the EntityObject
		// signature.
		if (getOverrideStatus(EntityObject.class, "drawChildren2DElevation", drawChildren2DElevationParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
			((EntityObject)getHostEntity()).drawChildren2DElevation(context.getListenerID(), context.getContainer(), context.isDrawTile(), context.getSettings());
		else
		Draw2DElevationUtilities.drawChildren2DElevation(getHostEntity(), context);
	}
}
