package com.dalmedex.icebox.icecore.actions;

import com.dalmedex.icebox.icecore.aspects.IceBoundingCubeAspect;
import com.dalmedex.icebox.icecore.aspects.IceZoomToAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.ui.ZoomToEntitySettingsDialog;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;

/**
 * Action to perform zoom to in the 3d window
 *
 *
 */
public class ZoomToEntityAction extends AbstractAction {

	/**
	 * Shared state between getZoomAspects and getSmoothZoomToAnimation: it is reset and reassigned
	 * per selection, then transformed, normalized and scaled in place while the animation is
	 * built, so getZoomAspects (or, for a zoom to bounds, ZoomToBoundsAction) must reset it before
	 * each animation is built.
	 */
	protected Vector3f lookVector = new Vector3f(0f, 1f, 0f);

	/**
	 * create a new action with a name
	 */
	public ZoomToEntityAction() {
		super("Zoom to in 3D");
	}

	/**
	 * Check to see if this action should be enabled
	 * 
	 * @param solution - the solution in question
	 * @return true if any selected entity can be zoomed to
	 */
	public boolean shouldZoomToEntityBeEnabled(Solution solution) {
		// This also resets lookVector as a side effect, so enabling checks between selection and
		// zoom overwrite the look direction.
		Collection<IceZoomToAspect> aspects = getZoomAspects(solution.getSelectedIceEntities());
		return aspects.size() > 0;
	}

	/**
	 * Perfrom the action of zooming in 3D
	 */
	public void actionPerformed(ActionEvent ae) {
		Solution solution = IceBoxApp.getMainPanel().getSolution();
		Collection<IceEntity> selectedEntities = solution.getSelectedIceEntities();
		check3dOpenAndZoomToAspects(selectedEntities);
	}

	/**
	 * Convert to a collection of aspects on the givne entity collection
	 */
	private Collection<IceZoomToAspect> getZoomAspects(Iterable<? extends IceEntity> entities) {
		Collection<IceZoomToAspect> aspects = new ArrayList<IceZoomToAspect>();
		// Reset to +Y on every call so a previous selection's direction never carries over; when
		// several aspects supply a look vector, the last non-null one wins.
		lookVector = new Vector3f(0F,1F,0F);
		for (IceEntity entity : entities) {
			IceZoomToAspect aspect = entity.findAspect(IceZoomToAspect.class);
			if(aspect != null && aspect.zoomToEnabled()) {
				Vector3f vecTmp = aspect.getLookVector();
				if(vecTmp != null) {
					lookVector = vecTmp;
				}
				aspects.add(aspect);
			}
		}

		return aspects;
	}

	/**
	 * This method is for backwards-compatibility
	 *
	 * Check to see if the 3D window is open and zoom to the given entities
	 * @param entitiesToZoomTo
	 */
	@Deprecated
	public void check3dOpenAndZoomToEntities(Collection<TransformableEntity> entitiesToZoomTo) {
		check3dOpenAndZoomToAspects(entitiesToZoomTo);
	}

	/**
	 * Zooms to the list of entities if the 3D window is open, otherwise shows a warning
	 *
	 * @param entitiesToZoomTo
	 */
	public void check3dOpenAndZoomToAspects(Collection<? extends IceEntity> entitiesToZoomTo) {
		Collection<IceZoomToAspect> aspectsToZoomTo = getZoomAspects(entitiesToZoomTo);
		open3DAndZoom(aspectsToZoomTo);
	}

	/**
	 * Zoom to the list of entities when the 3D panel is open
	 */
	private void open3DAndZoom(Collection<IceZoomToAspect> entitiesToZoomTo) {
		//make sure 3d is open, run zoom to animation if yes, display error message if no.
		if (Render3D.isOpen()) {
			zoomToAspects(entitiesToZoomTo);
		}
		else {
			// Without an open 3D window nothing is animated; only this warning is shown.
			String dialogMessage = "The ICE 3D window is not open.\nOpen 3D and select the menu item or click the button again.";
			String strDialogTitle = "3D Window Not Open";
			JOptionPane.showMessageDialog(null, dialogMessage, strDialogTitle, JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Perform the zoom to the given entities
	 * 
	 * This method is for backwards compatibility
	 * @param entities
	 */
	@Deprecated
	public void zoomToEntities(Collection<TransformableEntity> entities) {
		zoomToAspects(getZoomAspects(entities));
	}

	/**
	 * Perform the zoom to the given aspects
	 * 
 	 * @param entities
	 */
	public void zoomToAspects(Collection<IceZoomToAspect> entities) {
		zoomToFilteredEntities(entities);
	}

	/**
	 * Perform the zoom on the given entities if there are any
	 */
	private void zoomToFilteredEntities(Collection<IceZoomToAspect> entities) {

		// A null or empty collection does nothing: no animation and no HUD thread.
		if (entities != null && entities.size() > 0) {
			Animation animation = getSmoothZoomToAnimation(entities);
			doZoom(animation);
		}
	}

	/**
	 * Execute the actual animation, plus handle timing and floater enabling
	 *
	 * @param animation
	 */
	public void doZoom(Animation animation) {
		// These are static flags, so the single play-through set here also stays in effect for
		// later bookmark playback.
		BookmarksDialog.PLAY_OPTIONS_REPEAT = false;
		BookmarksDialog.PLAY_OPTIONS_PING_PONG = false;
		Ice3d.ice3dClient.actionPlayBookmarks(animation, null, false, null);
		
		//enabling the floater once the flight is over
		new Thread("ShowPostZoomToEntityButtons") {
			// Waits the flight time in milliseconds before showing the HUD buttons; an interrupt
			// skips showing them.
			public void run() {
				try {
					Thread.sleep((long) ZoomToEntitySettingsDialog.getFlightTime3d());
					Render3D.getInstance().getFloating3DHud().showZoomToEntityUI();
				} catch (InterruptedException e) {
					//eat it.
				}
			}
			
		}.start();
		
	}

	/**
	 * Given a list of aspects, build an animation zooming to them
	 * 
	 * @param entities
	 * @return - an animation to zoom to the entities
	 */
	protected Animation getSmoothZoomToAnimation(Collection<? extends IceBoundingCubeAspect> entities) {


		BoundingCube cube = Utility3D.calculateTotalWorldBoundingCubeFromAspects(entities);
		boolean turnCamera = ZoomToEntitySettingsDialog.shouldRotateCamera();
		
		Matrix4f transformMatrix = null;
		if (turnCamera) { // turn Camera enabled
			Iterator<? extends IceBoundingCubeAspect> itr = entities.iterator();
			// Precondition: entities must be non-empty, or next() throws NoSuchElementException.
			// Only the first aspect's matrix sets the orientation, even for a multi-entity cube.
			IceBoundingCubeAspect aspect = itr.next();
			if(aspect != null) {
				transformMatrix = aspect.getOnlyTopLevelWorldMatrix();
			}
		}
		return getSmoothZoomToAnimation(cube, turnCamera, transformMatrix);
	}

	/**
	 * Create a smooth zoom to animation bookmark based on the dimensions in the bounding cube
	 * @param cube - the AABB to zoom to
	 * @param turnCamera - boolean indicated if the orientation of the cube should be maintained
	 * @param transformMatrix - the matrix on which to base the orientation of the camera
	 * @return
	 */
	protected Animation getSmoothZoomToAnimation(BoundingCube cube, boolean turnCamera, Matrix4f transformMatrix) {
		Point3f centerPointWorld = cube.getGeometricCenterPoint();
		//use the Y dimension of the cube as the target radius
		float targetRadius = cube.getYDimension();

		Animation animation = new Animation();

		// get camera info
		Camera cam = Ice3d.ice3dClient.getCamera();
		float[] camPosition = cam.getPosition();
		float[] camTarget = cam.getTarget();
		float[] camUpVec = null;

		//use the World Up Vector instead of the one from the Ice3d camera
		final Vector3f worldUpVec = Ice3d.ice3dClient.getWorldUpVector();
		camUpVec = new float[] { worldUpVec.x, worldUpVec.y, worldUpVec.z };

		// The transform modifies lookVector in place. The else branch drops Y, e.g. camera
		// (0,5,10) aiming at (0,0,0) gives (0,0,-10).
		if (turnCamera && transformMatrix != null) {
			// the lookVector is object aligned - so transform it into world space
			transformMatrix.transform(lookVector);
		} else {
			// NOTE: this works in the horizontal plane
			lookVector = new Vector3f(camTarget[0] - camPosition[0], 0F, camTarget[2] - camPosition[2]);
		}
		
		// Length before normalizing: the horizontal camera-to-target distance (10 in the example),
		// used later to place the midpoint target unless turnCamera overrides it.
		float originalDistance = lookVector.length();
		lookVector.normalize();
		
		// Unit direction kept before lookVector is scaled to cameraDist below.
		Vector3f lookVectorOriginal = (Vector3f)lookVector.clone();

		float aspectRatio = ControlView3D.getFieldOfView();

		// calculate final camera distance:
		// this should be how far away we need to be to have the target subtend aspectRatio from view center
		float cameraDist = targetRadius / (2 * (float) Math.tan(aspectRatio));

		// If distance between object and camera is smaller than minimum viewable distance, change the distance to the minimum
		if (cameraDist < ZoomToEntitySettingsDialog.getMinimumViewDistance()) {
			cameraDist = ZoomToEntitySettingsDialog.getMinimumViewDistance();
		}

		// if the camera is closer than the XDimension/ZDimension of the cube
		if (cameraDist < cube.getXDimension()) {
			cameraDist = cube.getXDimension();
		}
		if (cameraDist < cube.getZDimension()) {
			cameraDist = cube.getZDimension();
		}
		//first rotate Zvector vertical by the angle between the camera vector and the XZ plane (swoops over and flies into ortho above)
		float[] camFinalOrientationVec = new float[3];
		// Math.atan returns radians. E.g. peak height 10 and cameraDist 10 give 0.785; minus a
		// field of view of 0.5 and negated, Y is about -0.281. The vector is not renormalized.
		double tangentDeg = Math.atan(ZoomToEntitySettingsDialog.getFlightPeakHeight() / cameraDist);
		camFinalOrientationVec[0] = lookVector.x;
		camFinalOrientationVec[1] = (float) Math.sin(tangentDeg - aspectRatio) * -1f; // y component down!!!!
		camFinalOrientationVec[2] = lookVector.z;

		//vector of current orientation with length cameraDist for some operations below
		lookVector.scale(cameraDist);

		// bookmark start
		BookmarkScene bookmarkOrigin = new BookmarkScene("start", camPosition, cam.getTarget(), cam.getUpVector(), cam.getFieldOfViewHorz(), null);

		// bookmark end
		float[] endPosition = new float[3];
		// The final position sits cameraDist back from the cube center along the horizontal look
		// direction, at the absolute ending flight height rather than relative to the center.
		endPosition[0] = centerPointWorld.x - (lookVector.x);
		endPosition[1] = ZoomToEntitySettingsDialog.getEndingFlightHeight();
		endPosition[2] = centerPointWorld.z - (lookVector.z);
		BookmarkScene bookmarkFinal = new BookmarkScene("finish", endPosition, new float[] { centerPointWorld.x, centerPointWorld.y, centerPointWorld.z },
				camUpVec, cam.getFieldOfViewHorz(), null);

		// bookmark midpoint
		float[] midPosition = new float[3];
		// The midpoint lies horizontally halfway between the current camera and the final
		// position, at the peak flight height.
		midPosition[0] = (camPosition[0] + (centerPointWorld.x - lookVector.x)) * 0.5f;
		midPosition[1] = ZoomToEntitySettingsDialog.getFlightPeakHeight();
		midPosition[2] = ((camPosition[2] + (centerPointWorld.z - lookVector.z)) * 0.5f);

		
		// Current horizontal view direction; its dot product with the new unit look direction is
		// -1 when the camera must turn fully around.
		Vector3f normal = new Vector3f(camTarget[0] - camPosition[0], 0.0f, camTarget[2] - camPosition[2]);
		normal.normalize();
		float negOffset = normal.dot(lookVectorOriginal);

		// the final view direction is roughly opposite to the current one: push the midpoint sideways
		if (negOffset < -0.9f) {

			// a ground base
			normal = new Vector3f(centerPointWorld.x - camPosition[0], 0.0f, centerPointWorld.z - camPosition[2]);

			// a generic right vec
			Vector3f rightSideVec = new Vector3f();
			// Horizontal right-hand vector relative to the camera-to-center direction; the
			// midpoint is shifted along it by the avoidance bump.
			rightSideVec.cross(normal, worldUpVec);
			rightSideVec.normalize();

			midPosition[0] = midPosition[0] + (rightSideVec.x * ZoomToEntitySettingsDialog.getVerticalAvoidanceBump());
			midPosition[2] = midPosition[2] + (rightSideVec.z * ZoomToEntitySettingsDialog.getVerticalAvoidanceBump());
		}

		// when turning the camera, look from the midpoint towards the final position
		if(turnCamera) { 
			// Aims the midpoint target at the cube center at the ending height, at distance
			// cameraDist.
			Vector3f normalTmp = new Vector3f(centerPointWorld.x - midPosition[0], ZoomToEntitySettingsDialog.getEndingFlightHeight() - midPosition[1], centerPointWorld.z - midPosition[2]);			
			normalTmp.normalize();
			 camFinalOrientationVec[0] = normalTmp.x;
			 camFinalOrientationVec[1] = normalTmp.y;
			 camFinalOrientationVec[2]= normalTmp.z;
			 originalDistance = cameraDist;
		}
		
		float[] targetPositionMidPoint = new float[3];
		// Target = midpoint + orientation * distance, so the camera at the midpoint already looks
		// toward the final view.
		targetPositionMidPoint[0] = midPosition[0] + (camFinalOrientationVec[0] * originalDistance);
		targetPositionMidPoint[1] = midPosition[1] + (camFinalOrientationVec[1] * originalDistance);
		targetPositionMidPoint[2] = midPosition[2] + (camFinalOrientationVec[2] * originalDistance);

		BookmarkScene bookmarkMidPoint = new BookmarkScene("midpoint", midPosition, new float[] { targetPositionMidPoint[0], targetPositionMidPoint[1],
				targetPositionMidPoint[2] }, camUpVec, cam.getFieldOfViewHorz(), null);

		animation.copyAndAddBookmark(bookmarkOrigin);
		animation.copyAndAddBookmark(bookmarkMidPoint);
		animation.copyAndAddBookmark(bookmarkFinal);

		// Flight time is in milliseconds, as the HUD thread sleeps on it; dividing by 2000 gives
		// half of it in seconds, e.g. 4000 ms gives 2.0.
		animation.setFlyToTime(ZoomToEntitySettingsDialog.getFlightTime3d()/2000f);

		return animation;
	}

}
