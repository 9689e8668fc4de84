/*
 * Draws a TransformableEntity host in 2D and defers to the host's draw2D override when one exists.
 * Otherwise it draws the host's delegates and children on each call. It redraws the host itself
 * only while the host is dirty for the given listener, then clears that flag.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableDelegate;
import net.lanmerex.icelib.main.TransformableEntity;

public class LegacyDraw2DProvisoryAspect extends DefaultDraw2DProvisoryAspect {

	/**
	 * These are the parameter types of the legacy draw2D signature (listener id, container,
	 * settings), used to detect an override.
	 */
	private static Class<?>[] draw2DParameters = { Integer.TYPE, Ice2DContainer.class, SolutionSetting.class };

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof TransformableEntity))
			throw new IllegalArgumentException(getClass().getName() + "::assignHost is for legacy drawing and requires a TransformableEntity of some description.");

		super.assignHost(host);
	}

	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedType, String Method, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expectedType, Method, parameters);
	}

	@Override
	public void draw(int listenerID, Ice2DContainer container, SolutionSetting settings) {

		TransformableEntity hostEntity = (TransformableEntity)getHostEntity();

		// An awaiting host call is acknowledged, and drawing continues on the default path instead
		// of calling the host override again.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else if (getOverrideStatus(TransformableEntity.class, "draw2D", draw2DParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			hostEntity.draw2D(listenerID, container, settings);
			return;
		}

	    // Otherwise draw the delegates, the children and then the host itself
	    if (hostEntity.getTransformableDelegates() != null)
		    for (TransformableDelegate delegate : hostEntity.getTransformableDelegates())
		        delegate.draw2D(listenerID, container, settings);

	    hostEntity.drawChildren2D(listenerID, container, settings);

	    // The host's own graphics, named points and dirty flag are handled only when the host is
	    // dirty for this listener. A clean host skips its redraw, while its delegates and children
	    // are still drawn above.
	    if (hostEntity.isDirty(listenerID)) {

	        // The no-argument draw2D() decides whether the host is shown. If true, the parent
	        // aspect draws it, and any dimension, debug context and tag node are drawn too. If
	        // false, its 2D output is removed with destroy2D.
	        if (hostEntity.draw2D()) {
	        	super.draw(listenerID, container, settings);
	            if (hostEntity.getIceDimension() != null)
	                hostEntity.getIceDimension().draw2D(listenerID, container, settings, hostEntity.getEntWorldSpaceMatrix());
	            if (hostEntity.getDebugAssetContext() != null)
	                hostEntity.getDebugAssetContext().draw2D(listenerID, container, settings);
	            hostEntity.refreshTagNodePublic(listenerID, container, settings);
	        } else
	            hostEntity.destroy2D();

	        hostEntity.drawNamedPoints(container);
	        // The dirty flag is cleared last, after the named points are drawn, in both the shown
	        // and hidden cases.
	        hostEntity.setNotDirty(listenerID);
	    }
	}
}
