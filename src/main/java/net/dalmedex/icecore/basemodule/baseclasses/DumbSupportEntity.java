package net.dalmedex.icecore.basemodule.baseclasses;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SupportNamedTransforms;

public class DumbSupportEntity extends TransformableEntity {

	/**
	 * Expected values are "Left", "Right", "Column" and "Middle". Any value other than "Left"
	 * mirrors the scales.
	 */
	private String supportOrientation = "Left";

	/** {@inheritDoc} */
	public DumbSupportEntity(
			String idIn,
			TypeObject typeIn,
			OptionObject optionObjectIn) {
		super(idIn, typeIn, optionObjectIn);
		// Scales and points are registered before any calculate pass fills them in.
		setupNamedScales();
		setupNamedPoints();
	}

	// ===============================================
	// Geometry management
	// ===============================================
	/**
	 * Set up the Scale transform objects. These only get set up, and not
	 * concatenated at this point.
	 */
	protected void setupNamedScales() {
		addNamedScale("ASE_scale", new Vector3f(1, 1, 1));
		addNamedScale("SVG_scale", new Vector3f(1, 1, 1));
		addNamedScale("CAD_scale", new Vector3f(1, 1, 1));
		addNamedScale("CAD_scale_OnX", new Vector3f(1, 1, 1));
	}

	/**
	 * Set the scales, mirroring them unless the support is oriented to the
	 * left.
	 */
	protected void calculateNamedScales() {
		super.calculateNamedScales();
		// A mirror of -1 flips y for the ASE, SVG and CAD scales, and flips x for CAD_scale_OnX.
		float mirror = "Left".equals(supportOrientation) ? 1 : -1;
		getNamedScaleLocal("ASE_scale").set(1, mirror, 1);
		getNamedScaleLocal("SVG_scale").set(1, mirror, 1);
		getNamedScaleLocal("CAD_scale").set(1, mirror, 1);
		getNamedScaleLocal("CAD_scale_OnX").set(mirror, 1, 1);
	}

	/**
	 * Set up the named points to get references for transforming.
	 */
	protected void setupNamedPoints() {
		SupportNamedTransforms.setupNamedPoints(this);
	}

	/**
	 * Figure out all the configurations that this needs so that it knows how to
	 * set up the transforms. In this situation, it needs the bounds by which to
	 * mirror.
	 * 
	 */
	protected void calculateNamedPoints() {
		super.calculateNamedPoints();
		// "Column" and "Middle" also count as not left here, so their named points are mirrored
		// like "Right".
		SupportNamedTransforms.calculateNamedPoints(this, "Left".equals(supportOrientation), getZDimension());
	}

	/** {@inheritDoc} */
	protected void calculateGeometricCenter() {

		// Column centers on the origin in x and y. Middle centers at half width on y = 0.
		// Otherwise the center sits half the depth toward +y for "Left" and toward -y for the
		// rest. x 4, y 24, z 30 as "Right" gives (2, -12, 15).
		if ("Column".equals(supportOrientation))
			setGeometricCenterPointLocal(new Point3f(
					0,
					0,
					getZDimension() * 0.5f));
		else if ("Middle".equals(supportOrientation))
			setGeometricCenterPointLocal(new Point3f(
					getXDimension() * 0.5f,
					0,
					getZDimension() * 0.5f));
		else {
			float mirror = "Left".equals(supportOrientation) ? 0.5f : -0.5f;
			setGeometricCenterPointLocal(new Point3f(
					getXDimension() * 0.5f,
					getYDimension() * mirror,
					getZDimension() * 0.5f));
		}
	}

	// ==================================
	// Actions
	// ==================================
	/** {@inheritDoc} */
	public void gatherNamedTransforms(JMenu menuIn) {
		super.gatherNamedTransforms(menuIn);
		SupportNamedTransforms.gatherNamedTransforms(getSolution(), menuIn);
	}

	/** {@inheritDoc} */
	public void gatherDeveloperActions(JMenu menuIn) {
		super.gatherDeveloperActions(menuIn);
		menuIn.add(new AbstractAction("Set to Right Support") {

			public void actionPerformed(ActionEvent event) {
				supportOrientation = "Left";
				// Marks the entity modified, re-solves so scales, points and center are
				// recomputed, then fires model events so views see the new state.
				setModified(true);
				solve();
				getSolution().fireModelEvents();
			}
		});

		menuIn.add(new AbstractAction("Set to Left Support") {

			public void actionPerformed(ActionEvent event) {
				supportOrientation = "Right";
				setModified(true);
				solve();
				getSolution().fireModelEvents();
			}
		});

		menuIn.add(new AbstractAction("Set to Column Support") {

			public void actionPerformed(ActionEvent event) {
				supportOrientation = "Column";
				setModified(true);
				solve();
				getSolution().fireModelEvents();
			}
		});

		menuIn.add(new AbstractAction("Set to Middle Support") {

			public void actionPerformed(ActionEvent event) {
				supportOrientation = "Middle";
				setModified(true);
				solve();
				getSolution().fireModelEvents();
			}
		});
	}
}
