/*
 * A transformable scene entity that marks a calibration pose and reports it to each scene graph
 * transmitter avenue. After every recalculation it sends its composite id, unique id, tag name,
 * world base point and world rotation to all avenues, but only while it belongs to the main
 * solution. It snaps through a CalibrationMarkerSimpleSnapAspect installed when aspects are
 * created. Its camera switcher values come from entity attributes. On destroy it asks the avenues
 * to remove it by unique id, but only while the Unigine thread runs.
 */
package com.dalmedex.icebox.icereality.calibration;

import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenue;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitterAvenueManager;
import com.dalmedex.icebox.engine3d.switcher.CameraSwitcher;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;

import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DLightShapeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.move.moveaids.snap.SimpleSnapAspect;

public class WorldCalibrationMarker extends TransformableEntity implements CameraSwitcher.SwitchableCamera {
	private static final long serialVersionUID = 1L;
	private static final String WORLD_CALIBRATION_MARKER_TYPE = "WorldCalibrationMarker_Type";
	private Ice2DLightShapeNode node2d;
	private SimpleSnapAspect simpleSnapAspect;
	
	public WorldCalibrationMarker(String id, TypeObject typeObject, OptionObject optionObject) {
		super(id, typeObject, optionObject);
	}
	
	@Override
	public Object clone() {
		// The clone keeps the same id and the current type and option, then copies the rest
		// through buildClone.
		WorldCalibrationMarker clone = new WorldCalibrationMarker(getId(), currentType, currentOption);		
		return buildClone(clone);
	}
	
	public WorldCalibrationMarker buildClone(WorldCalibrationMarker orig) {
		super.buildClone(orig);
		return orig;
	}
	
	@Override
	protected void createAspects() {
		super.createAspects();
		// Registered under the SimpleSnapAspect key, so lookups by that class get the calibration
		// snapping rules and not the default ones.
		simpleSnapAspect = new CalibrationMarkerSimpleSnapAspect(this);
		putAspect(SimpleSnapAspect.class, simpleSnapAspect);
	}
	
	@Override
	public SimpleSnapAspect getSimpleSnappingAspect() {
		return simpleSnapAspect;
	}
	
	@Override
	public void calculate() {
		// The base calculation runs first so the world position and rotation read by
		// updateCalibration are current.
		super.calculate();
		updateCalibration();
	}
	
	public void updateCalibration() {
		Solution solution = getSolution();
		// Markers outside the main solution, or not yet attached to any solution, send nothing.
		if (solution == null || !solution.isMainSolution()) return;
		
		Point3f position = getBasePointWorldSpace();
		float rotation = getRotationWorldSpace();
		
		// Get Tag Name
		String tagName = "";
		IceAttributesProvisoryAspect provisoryAspect = null;
		// Prefers the "TagName" attribute and falls back to "TagName1" only when the first is
		// empty; without the provisory aspect the tag stays empty.
		if ((provisoryAspect = findAspect(IceAttributesProvisoryAspect.class)) != null) {
			tagName = provisoryAspect.stringValue("TagName", "");
			if (tagName.equals("")) {
				tagName = provisoryAspect.stringValue("TagName1", "");
			}
		}
		
		// Every registered avenue gets the same data; with no avenues the update does nothing.
		for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
			avenue.setWorldCalibrationMarker(getCompositeId(), getUniqueId(), tagName, position, rotation);
		}
	}
	
	@Override
	public double getStaleTimeSeconds() {
		// A stale time of zero is reported as this marker's value for the switchable camera
		// interface.
		return 0.0;
	}
	
	@Override
	public String getCompositeId() {
		// A missing attribute yields an empty id here, as it does for the switcher input id below.
		return getAttributeValueAsString("Camera_Composite_Id", "");
	}
	
	@Override
	public String getSwitcherInputId() {
		return getAttributeValueAsString("Camera_Switcher_Input_Id", "");
	}
	
	@Override
	public boolean isSwitchable() {
		return getAttributeValueAsBoolean("Camera_Switchable", false);
	}
	
	@Override
	public void destroy() {
		// The avenues are asked to remove the marker only while the Unigine thread runs. The base
		// destroy always runs afterwards.
		if (SceneGraphTransmitter.isUnigineThreadRunning()) {
			for (SceneGraphTransmitterAvenue avenue : SceneGraphTransmitterAvenueManager.getAvenues()) {
				avenue.destroyEntityOrLight(getUniqueId());
			}
		}
		
		super.destroy();
	}
}
