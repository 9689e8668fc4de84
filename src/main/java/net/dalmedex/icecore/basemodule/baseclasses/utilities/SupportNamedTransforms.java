/*
 * Sets up and fills in named reference points on a transformable entity's box, and offers menu
 * actions that write transform attributes to the current selection. setupNamedPoints registers
 * fifteen points at the origin. calculateNamedPoints then places them from the entity's
 * dimensions: F points at z = offset - zDim, T points at z = offset, A at x = 0, B at x = xDim, C
 * at x = xDim/2. gatherNamedTransforms adds six menu actions, and each one calls
 * runTransformQueries with three query strings that start with one of those point names.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public class SupportNamedTransforms {

	/**
	 * Every point starts at the origin, so calculateNamedPoints must run before the positions mean
	 * anything.
	 */
	public static void setupNamedPoints(TransformableEntity entity) {
		entity.addNamedPoint("FA1",new Point3f());
		entity.addNamedPoint("FA2",new Point3f());
		entity.addNamedPoint("FA3",new Point3f());
		entity.addNamedPoint("FB1",new Point3f());
		entity.addNamedPoint("FB2",new Point3f());
		entity.addNamedPoint("FB3",new Point3f());
		entity.addNamedPoint("FC1",new Point3f());
		entity.addNamedPoint("TA1",new Point3f());
		entity.addNamedPoint("TA2",new Point3f());
		entity.addNamedPoint("TA3",new Point3f());
		entity.addNamedPoint("TB1",new Point3f());
		entity.addNamedPoint("TB2",new Point3f());
		entity.addNamedPoint("TB3",new Point3f());
		entity.addNamedPoint("TC1",new Point3f());
		entity.addNamedPoint("KGS_POST",new Point3f());
	}
	
	public static void calculateNamedPoints(TransformableEntity entity, boolean is270, float offset) {
		float xDim = entity.getXDimension();
		float yDim = entity.getYDimension();
		float zDim = entity.getZDimension();
		
		// For a non-270 entity the y axis is flipped. For example, yDim 24 puts FA3 at y = -24 and
		// FA2 at y = -12; with is270 they sit at +24 and +12.
		if (!is270) {
			yDim = -yDim;
		}

		// With zDim 30 and offset 0, the F points get z = -30 and the T points get z = 0.
		entity.getNamedPointLocal("FA1").set(0f, 0, offset - zDim); 
		entity.getNamedPointLocal("FA2").set(0f, yDim/2, offset - zDim);
		entity.getNamedPointLocal("FA3").set(0f, yDim, offset - zDim);
		entity.getNamedPointLocal("FB1").set(xDim, 0f, offset - zDim);
		entity.getNamedPointLocal("FB2").set(xDim, yDim/2, offset - zDim);
		entity.getNamedPointLocal("FB3").set(xDim, yDim, offset - zDim);
		entity.getNamedPointLocal("FC1").set(xDim/2, 0f, offset - zDim);

		entity.getNamedPointLocal("TA1").set(0f, 0, offset);
		entity.getNamedPointLocal("TA2").set(0f, yDim/2, offset);
		entity.getNamedPointLocal("TA3").set(0f, yDim, offset);
		entity.getNamedPointLocal("TB1").set(xDim, 0f, offset);
		entity.getNamedPointLocal("TB2").set(xDim, yDim/2, offset);
		entity.getNamedPointLocal("TB3").set(xDim, yDim, offset);
		entity.getNamedPointLocal("TC1").set(xDim/2, 0f, offset);
		
		// KGS_POST is added again here before its position is set.
		entity.addNamedPoint("KGS_POST", new Point3f());
		
		// KGS_POST sits 0.75 before x = 0 and 0.75 on the opposite side of y = 0 from the body.
		// Its y is -0.75 when the body runs toward +y (is270) and +0.75 when the body runs toward
		// -y.
		entity.getNamedPointLocal("KGS_POST").set(-.75f, is270 ? -.75f : .75f, offset - zDim);
	}
	
	/**
	 * Each action captures sol and reads its selection only when clicked. The Right variants
	 * differ from the Left ones only in their scale signs: -1 in the last ASE field and in the
	 * first SVG and CAD scale field.
	 */
	public static void gatherNamedTransforms(final Solution sol, JMenu m) {
		m.add(new AbstractAction("Back Bottom Left 270 (Mirrored)") {
			public void actionPerformed(ActionEvent e) {
				runTransformQueries(sol, "FA1,0,0,0,NUll,90,180,0,ASE_scale,1,1,1", "FA1,0,0,0,NUll,0,0,90,SVG_scale,1,1,1", "FA1,0,0,0,NUll,0,90,0,CAD_scale_OnX,1,1,1");
			}
		});

		m.add(new AbstractAction("Back Top Left 270 (Mirrored)") {
			public void actionPerformed(ActionEvent e) {
				runTransformQueries(sol, "TA1,0,0,0,NUll,90,180,0,ASE_scale,1,1,1", "TA1,0,0,0,NUll,0,0,90,SVG_scale,1,1,1", "TA1,0,0,0,NUll,0,90,0,CAD_scale_OnX,1,1,1");
			}
		});

		m.add(new AbstractAction("Back Bottom Right 270 (Mirrored)") {
			public void actionPerformed(ActionEvent e) {
				runTransformQueries(sol, "FA1,0,0,0,NUll,90,180,0,ASE_scale,1,1,-1", "FA1,0,0,0,NUll,0,0,90,SVG_scale,-1,1,1", "FA1,0,0,0,NUll,0,90,0,CAD_scale_OnX,-1,1,1");
			}
		});

		m.add(new AbstractAction("Back Top Right 270 (Mirrored)") {
			public void actionPerformed(ActionEvent e) {
				runTransformQueries(sol, "TA1,0,0,0,NUll,90,180,0,ASE_scale,1,1,-1", "TA1,0,0,0,NUll,0,0,90,SVG_scale,-1,1,1", "TA1,0,0,0,NUll,0,90,0,CAD_scale_OnX,-1,1,1");
			}
		});
		
		m.add(new AbstractAction("Front Bottom Left 270 (Mirrored)") {
			public void actionPerformed(ActionEvent e) {
				runTransformQueries(sol, "FB1,0,0,0,NUll,90,180,0,ASE_scale,1,1,1", "FB1,0,0,0,NUll,0,0,90,SVG_scale,1,1,1", "FB1,0,0,0,NUll,0,90,0,CAD_scale_OnX,1,1,1");
			}
		});
		
		m.add(new AbstractAction("Back Top Mid 270 (Mirrored)") {
			public void actionPerformed(ActionEvent e) {
				runTransformQueries(sol, "TA2,0,0,0,NUll,90,180,0,ASE_scale,1,1,1", "TA2,0,0,0,NUll,0,0,90,SVG_scale,1,1,1", "TA2,0,0,0,NUll,0,90,0,CAD_scale_OnX,1,1,1");
			}
		});
	}
	
	/**
	 * A null solution does nothing, and selected items that are not TransformableEntity are
	 * skipped. Each entity gets all three attributes, then is marked modified and solved.
	 */
	public static void runTransformQueries(Solution a_sol, String aseQuery, String svgQuery, String cadQuery) {
		if (a_sol != null) {
			for (Selectable s:a_sol.getSelectedEntities()) {
				if (s instanceof TransformableEntity) {
					TransformableEntity aseEnt = (TransformableEntity)s;
					// Each attribute is first added and then has its value set, both with the same
					// query string.
					aseEnt.getCurrentOption().addAttributeFromEditor("ASE_Transform", null, aseQuery, null);
					aseEnt.getCurrentOption().setAttributeValueFromEditor("ASE_Transform", null, aseQuery, null);

					aseEnt.getCurrentOption().addAttributeFromEditor("SVG_Transform", null, svgQuery, null);
					aseEnt.getCurrentOption().setAttributeValueFromEditor("SVG_Transform", null, svgQuery, null);

					aseEnt.getCurrentOption().addAttributeFromEditor("CAD_Transform", null, cadQuery, null);
					aseEnt.getCurrentOption().setAttributeValueFromEditor("CAD_Transform", null, cadQuery, null);
					
					aseEnt.setModified(true);
					aseEnt.solve();
				}
			}
			// Model events are fired once after the whole selection has been processed, not once
			// for each entity.
			a_sol.fireModelEvents();
		}
	}
}
