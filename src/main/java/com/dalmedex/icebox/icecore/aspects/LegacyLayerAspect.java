/*
 * Provides layer names for an EntityObject host. Each of the three methods first defers to the
 * host's own method when the host class overrides it. Otherwise the name is read from the host's
 * LayerName attribute. The default comes from the nearest parent's layer aspect, or is Unknown.
 */
package com.dalmedex.icebox.icecore.aspects;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;

public class LegacyLayerAspect implements IceLayerNameAspect, IceAspectInitialization {

	private EntityObject entityObject;
	/**
	 * These empty and single-String parameter lists match the legacy getLayerName,
	 * getDefaultLayerName and setLayerName signatures for override detection.
	 */
	private static Class<?>[] getLayerNameParameters = new Class<?>[0];
	private static Class<?>[] getDefaultLayerNameParameters = new Class<?>[0];
	private static Class<?>[] setLayerNameParameters = { String.class };

	@Override
	public void assignHost(IceEntity host) {
		if (!(host instanceof EntityObject))
			throw new IllegalArgumentException("The legacy layer aspect can only be applied to EntityObjects");

		entityObject = (EntityObject)host;
	}

	protected IceEntity getHostEntity() {
		return entityObject;
	}

	@Override
	public void initialize() {
        // No Action
	}

	/**
	 * Supplies EntityObject as the base class against which the layer-name overrides below are
	 * checked.
	 */
	protected Class<?> getExpectedClassForDestroy() {
		return EntityObject.class;
	}

	protected IceMethodOverrideDetector.OverrideStatus getOverrideStatus(Class<?> expectedType, String Method, Class<?>[] parameters) {
		return MethodOverrideDetectorObtainer.get().getOverrideStatus(getHostEntity(), expectedType, Method, parameters);
	}

	@Override
	public String getLayerName() {
		// An awaiting host call is acknowledged, and the attribute path runs instead of calling
		// the host override again.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else if (getOverrideStatus(getExpectedClassForDestroy(), "getLayerName", getLayerNameParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
			return ((EntityObject)getHostEntity()).getLayerName();

		String layerName = entityObject.getAttributeValueAsString("LayerName");
		// A missing LayerName attribute falls back to the default layer name.
		if (layerName == null)
			layerName = getDefaultLayerName();

		return layerName;
	}

	@Override
	public String getDefaultLayerName() {
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else if (getOverrideStatus(getExpectedClassForDestroy(), "getDefaultLayerName", getDefaultLayerNameParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
			return ((EntityObject)getHostEntity()).getDefaultLayerName();

		// Unknown is kept when there is no parent, the parent is a Solution, or the parent has no
		// layer aspect.
		String defaultLayerName = "Unknown";
		IceEntity parent = NodeAspectUtilities.getParent(entityObject);
		// A Solution parent ends the search, so a host placed directly under a Solution gets
		// Unknown. Otherwise the parent aspect's default is used, which can walk further up
		// through that parent's own aspect.
		if (parent != null && !(parent instanceof Solution)) {
			IceLayerNameAspect parentLayerAspect = parent.findAspect(IceLayerNameAspect.class);
			if (parentLayerAspect != null)
				defaultLayerName = parentLayerAspect.getDefaultLayerName();
		}

		return defaultLayerName;
	}

	@Override
	public void setLayerName(String name) {
		// As in the getters, an awaiting host call is acknowledged and the attribute path runs.
		if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
			HostEntityCallOnThread.acknowledgeHostCall();
		else if (getOverrideStatus(getExpectedClassForDestroy(), "setLayerName", setLayerNameParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN) {
			((EntityObject)getHostEntity()).setLayerName(name);
			return;
		}

		// A name is stored only if the LayerName attribute already exists. Otherwise the call has
		// no effect, and getLayerName keeps returning the default.
		if (entityObject.containsAttributeKey("LayerName"))
			entityObject.modifyAttributeValue("LayerName", name);
	}
}
