/*
 * A camera entity that ties the 3D viewer's camera to a marker in the 2D plan. tryToUpdate reads
 * position and target from ControlView3D or from override points, converting between entity space
 * (z up) and Xith space (y up). It then, at most once per second unless forced, writes the base
 * point and z-rotation back and rebuilds the two field-of-view lines drawn in 2D. A drag starts
 * with initMoveableLocation, which records offsets and snapshots and suspends writes to entity
 * state. pseudoMove and pseudoRotate preview through overrides, and translateBasePoint or
 * changeRotation commit and re-enable writes.
 */
package net.dalmedex.icebox.camera;

import java.awt.Component;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector2f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.icerender.IceRender2DLineLight;

import org.xith3d.scenegraph.Group;

public class IceCamera extends TransformableEntity implements Moveable3DCamera{
	/**
	 * Filled lazily from the main panel; it stays null until that panel exists.
	 */
	private Render2D render2dcached = null; //Used as a cache for faster access
	private long lastTime = System.nanoTime();
	/**
	 * Far-off start values, so the first unforced update always counts as movement.
	 */
	private Point3f lastPos = new Point3f(-10000f, -10000f, 0);
	private Point3f lastTar = new Point3f(-10001f, -10001f, 0);
	private Point3f currentPos = new Point3f(0f, 0f, 0);
	private Point3f currentTar = new Point3f(0f, 0f, 0);
	/**
	 * Ends of the field-of-view wedge in entity space, 100 units from currentPos.
	 */
	private Point3f currentLeft = new Point3f(0f, 0f, 0);
	private Point3f currentRight = new Point3f(0f, 0f, 0);
	private float fov_degrees=70f;
	/**
	 * Starting at 1×1 means the first real component size recomputes fov_degrees.
	 */
	private int width = 1;
	private int height = 1;
	/**
	 * Clones ignore changeRotation.
	 */
	private boolean isClone = false;
	/**
	 * False during a drag, so previews don't write the base point, rotation or last-state
	 * snapshot.
	 */
	private boolean allowUpdate = true;

	/**
	 * Offset from the mouse-press point to the entity, so that mouse + offset gives the dragged
	 * location.
	 */
	private float offset_x = 0f;
	private float offset_y = 0f;
	/**
	 * Entity height at drag start, kept for every preview position.
	 */
	private float offset_z = 0f;
	private float offset_tar_x = 0f;
	private float offset_tar_y = 0f;
	/**
	 * Snapshots from initMoveableLocation; pseudoRotate needs them, so it must come after that
	 * call.
	 */
	private Point3f origPos = null;
	private Point3f origTar = null;
	
	public IceCamera(String id, TypeObject type, OptionObject option){
		super(id, type, option);

	}

	public IceCamera buildClone(IceCamera clone){
		// Flagged before delegating, so the copy ignores changeRotation.
		clone.isClone = true;
		super.buildClone(clone);
		return clone;
	}

	@Override
	public Object clone(){
		return buildClone(new IceCamera(getId(), currentType, currentOption));
	}

	/**
	 * Entity (x, y, z) maps to Xith (x, z, -y); for example (1, 2, 3) becomes (1, 3, -2), and
	 * copyXithSpaceToEntitySpace maps it back.
	 */
	public static void copyEntitySpaceToXithSpace(Tuple3f source, Tuple3f dest){
		dest.x = source.x;
		dest.y = source.z;
		dest.z = -source.y;
	}
	public static void copyXithSpaceToEntitySpace(Tuple3f source, Tuple3f dest){
		dest.x = source.x;
		dest.y = -source.z;
		dest.z = source.y;
	}

	public Render2D getRender2d(){
		if (render2dcached == null && IceBoxApp.getMainPanel() != null) 
			render2dcached = IceBoxApp.getMainPanel().getRender2D();
		return render2dcached;
	}
	
	/**
	 * Either camera override being null means both are taken from the viewer. The camera is moved
	 * to the entity location and the target is shifted by the same delta. Unless an entity target
	 * is given, the target is then rebuilt from the entity's z-rotation.
	 */
	public synchronized void tryToUpdate(ControlView3D controlView3D, Point3f overrideCamLoc, Point3f overrideCamTar, Point3f overrideEntityLoc, Point3f overrideEntityTar, boolean force){		
		if(controlView3D == null) return;
		//Calculate the new camera target and position if they have not been specified manually.
		if (overrideCamLoc == null || overrideCamTar == null) {
			Point3f loc = null;
			if (overrideEntityLoc == null) {
				loc = new Point3f(this.getBasePoint3f());
			} else {
				loc = overrideEntityLoc;
			}
			overrideCamLoc = controlView3D.getCameraPosition();
			overrideCamTar = controlView3D.getCameraTarget();
			Point3f dLoc = new Point3f();
			
			//Adjust target for movement if a target override was not specified manually.
			if (overrideEntityTar == null) {
				// The target moves by the same delta as the camera, so the viewing direction
				// survives the move.
				copyEntitySpaceToXithSpace(loc,dLoc);
				dLoc.sub(overrideCamLoc);
				overrideCamTar.x += dLoc.x;
				overrideCamTar.y += dLoc.y;
				overrideCamTar.z += dLoc.z;
			}
			
			//Adjust location for movement to new entity position.
			copyEntitySpaceToXithSpace(loc,overrideCamLoc);

			//Adjust the position for z-rotation.
			if (overrideEntityTar == null) {
				Vector3f rot = getRotationVector3f();

				//Rotate around z-axis
				Matrix4f matrix = new Matrix4f();
				matrix.setIdentity();
				matrix.setRotation(new AxisAngle4f(0f, 0f, 1f, rot.z));

				//Camera position in entity space.
				Point3f temp = new Point3f();
				copyXithSpaceToEntitySpace(overrideCamLoc,temp);
				
				//Rotate the target.
				Point3f pos = new Point3f();
				// The new target keeps its distance and its vertical component dir.z, but the
				// horizontal heading is replaced. The unit vector (0, sqrt(1-dz²), dz) points
				// along +y and is turned by rot.z. For example, dir (0.6, 0, 0.8), len 10 and
				// rot.z 0 give target = camera + (0, 6, 8).
				copyXithSpaceToEntitySpace(overrideCamTar, pos);
				Vector3f dir = new Vector3f();
				dir.x = pos.x - temp.x;
				dir.y = pos.y - temp.y;
				dir.z = pos.z - temp.z;
				float len = dir.length();
				dir.x /= len;
				dir.y /= len;
				dir.z /= len;
				float y = (float)Math.sqrt(1 - dir.z * dir.z);
				Point3f rotated = new Point3f(0, y, dir.z);
				matrix.transform(rotated);
				pos.x = len * rotated.x + temp.x;
				pos.y = len * rotated.y + temp.y;
				pos.z = len * rotated.z + temp.z;
				
				//Set the rotated target.
				copyEntitySpaceToXithSpace(pos,overrideCamTar);
			} else {
				copyEntitySpaceToXithSpace(overrideEntityTar, overrideCamTar);
			}		

			controlView3D.setCameraAngles(); 
		}
		
		// 1e9 ns, which is a one-second throttle between unforced updates.
		float d = 1000000000f;
		long curTime = System.nanoTime();
		if (force || curTime - lastTime > d) {
			copyXithSpaceToEntitySpace(overrideCamLoc, currentPos);
			copyXithSpaceToEntitySpace(overrideCamTar, currentTar);
			// A change above 0.001 on any axis counts as a move.
			boolean targetMoved = (Math.abs(currentTar.x - lastTar.x) > 0.001) || (Math.abs(currentTar.y - lastTar.y) > 0.001) || (Math.abs(currentTar.z - lastTar.z) > 0.001);
			boolean locMoved = (Math.abs(currentPos.x - lastPos.x) > 0.001) || (Math.abs(currentPos.y - lastPos.y) > 0.001) || (Math.abs(currentPos.z - lastPos.z) > 0.001);

			if (force || targetMoved || locMoved) {
				//Adjust z-rotation based on target.
				if(allowUpdate){					
					if (overrideEntityLoc == null) {
						this.setBasePoint(currentPos.x, currentPos.y, currentPos.z);
					}
					Vector2f cur = new Vector2f();				
					cur.x = currentTar.x - currentPos.x;
					cur.y = currentTar.y - currentPos.y;
					float angle = 0;
					// The heading is measured from +y. acos gives 0..π and is negated when x > 0,
					// so (1, 0) gives -π/2 and (-1, 0) gives +π/2. A target straight above or
					// below leaves the angle at 0.
					if (Math.abs(cur.x) < 0.000001 && Math.abs(cur.y) < 0.000001) {angle = 0;} else {
						cur.normalize();
						angle = (float) Math.acos(cur.dot(new Vector2f(0, 1)));
						if (cur.x > 0) angle = -angle;
					}
					Vector3f rot = getRotationVector3f();
					rot.z = angle;
					setRotationVector(rot);
					calculateEntityParentSpaceMatrix();
				}
				
				Component comp = controlView3D.get3dComponent();
				int compWidth = comp.getWidth();
				int compHeight = comp.getHeight();
				// The field of view is recomputed only when the 3D component's size changes.
				if (!(compWidth == width && compHeight == height)) {
					width = compWidth;
					height = compHeight;
					fov_degrees = ControlView3D.getFieldOfViewHorzAngle(width, height);
				}

				// softsource = (0,1,0) × (0,0,1) = (1,0,0), so the wedge is always built facing
				// +y. For a 90° fov, v = h ≈ 70.7, right = pos + (70.7, 70.7, 0) and left = pos +
				// (-70.7, 70.7, 0).
				Vector3f perpPlane = new Vector3f();
				perpPlane.x = 0f; perpPlane.y = 1f; perpPlane.z = 0f;
				Vector3f up = new Vector3f(0, 0, 1);
				Vector3f softsource = new Vector3f();
				softsource.cross(perpPlane, up);
				float length = 100f;
				float v = length * (float) Math.cos(Math.toRadians(fov_degrees / 2f));
				float h = length * (float) Math.sin(Math.toRadians(fov_degrees / 2f));

				currentRight.x = currentPos.x + (v) * perpPlane.x + (h) * softsource.x;
				currentRight.y = currentPos.y + (v) * perpPlane.y + (h) * softsource.y;
				currentRight.z = currentPos.z + (v) * perpPlane.z + (h) * softsource.z;

				currentLeft.x = currentPos.x + (v) * perpPlane.x + (-h) * softsource.x;
				currentLeft.y = currentPos.y + (v) * perpPlane.y + (-h) * softsource.y;
				currentLeft.z = currentPos.z + (v) * perpPlane.z + (-h) * softsource.z;

				updateLines();
				Render2D r2d = getRender2d();
				if (r2d != null) r2d.repaint();

				setDirty();
				// Skipped during a drag, so a previewed position never becomes the baseline for
				// later movement checks.
				if (allowUpdate) {
					lastPos.x = currentPos.x;
					lastPos.y = currentPos.y;
					lastPos.z = currentPos.z;
					lastTar.x = currentTar.x;
					lastTar.y = currentTar.y;
					lastTar.z = currentTar.z;
					lastTime = curTime;
				}
			}
		}
	}

	@Override
	public void changeRotation(float dRotZ, Point3f pseudoRotPoint){
		if(isClone) return;
		super.changeRotation(dRotZ, pseudoRotPoint);
		ControlView3D controlView3D = ControlView3D.getControlView3D();
		if(controlView3D != null)
			tryToUpdate(controlView3D, null, null, null, null, true);
		allowUpdate = true;
	}
	
	@Override
	public void pseudoRotate(Point3f pRotPoint, Point3f baseRotPoint, float dRotZ) {
		ControlView3D controlView3D = ControlView3D.getControlView3D();
		if(controlView3D == null) return;
		// The drag-start snapshots are the source, so repeated calls rotate from the original pose
		// rather than piling up.
		Point3f loc = new Point3f(origPos);
		Point3f target = new Point3f(origTar);	
		float oldZ = loc.z;
		// Each point keeps its 2D distance to pRotPoint while its angle about that pivot grows by
		// dRotZ.
		float r = MathUtilities.calculateRotation(pRotPoint, loc);
		float dist = MathUtilities.calculateLength2D(pRotPoint, loc);
		loc = MathUtilities.calculateNextPoint(r + dRotZ, dist, pRotPoint);
		loc.z = oldZ;
		// The final height is offset_z, the entity height at drag start.
		loc.z = offset_z;
		r = MathUtilities.calculateRotation(pRotPoint, target);
		dist = MathUtilities.calculateLength2D(pRotPoint, target);
		target = MathUtilities.calculateNextPoint(r + dRotZ, dist, pRotPoint);
		target.z = origTar.z;
		// The rotated target is passed as the entity target, so tryToUpdate uses it instead of
		// rebuilding one from the z-rotation.
		tryToUpdate(controlView3D, null, null, loc, target, true);
	}
	@Override
	public void translateBasePoint(float dx, float dy, float dz, boolean isPseudo){
		// Pseudo moves do nothing here. Only x and y change, and dz is not applied.
		if(!isPseudo){
			Point3f basePoint = this.getBasePoint3f();
			setBasePoint(basePoint.x + dx, basePoint.y + dy, basePoint.z);
			ControlView3D controlView3D = ControlView3D.getControlView3D();
			if(controlView3D != null)
				tryToUpdate(controlView3D, null, null, null, null, true);
			allowUpdate = true;
		}
	}
	@Override
	public void initMoveableLocation(){
		allowUpdate = false;
		// The offset rule: for an entity at (10, 5) and a press at (8, 4), the offset is (2, 1).
		Point3f mp = getRender2d().getMousePressedWorldPoint();
		Point3f entityLoc = this.getBasePoint3f();
		offset_x = entityLoc.x - mp.x;
		offset_y = entityLoc.y - mp.y;
		offset_z = entityLoc.z;
		offset_tar_x = currentTar.x - entityLoc.x;
		offset_tar_y = currentTar.y - entityLoc.y;
		origPos = new Point3f(currentPos);
		origTar = new Point3f(currentTar);
	}
	@Override
	public void pseudoMove(Point3f originalMovingEntityStartingPoint, Point3f mousePoint){
		ControlView3D controlView3D = ControlView3D.getControlView3D();
		if(controlView3D == null) return;
		// With offset (2, 1), a mouse at (20, 20) gives (22, 21, offset_z). The target override is
		// null, so the target follows and its heading is rebuilt.
		Point3f newLoc = new Point3f(mousePoint);
		newLoc.x += offset_x;
		newLoc.y += offset_y;
		newLoc.z = offset_z;
		tryToUpdate(controlView3D, null, null, newLoc, null, true);
	}
	@Override
	public boolean draw3D(){
		return false;
	}
	@Override
	public void calculate(){
		// Calculation happens only while the 3D view is open.
		if(IceBoxApp.is3DOpen())
			super.calculate();
	}
	protected IceRender2DLineLight line2dLeft;
	protected IceRender2DLineLight line2dRight;
	@Override
	public String getDefaultLayerName(){
		return "Cameras";
	}
	/**
	 * Points are relative to the camera position, so both lines start at the local origin. The
	 * lines are created on the first call and only updated afterwards.
	 */
	public void updateLines(){
		Point3f l00 = new Point3f();
		Point3f l11 = new Point3f(currentLeft);
		Point3f l12 = new Point3f(currentRight);
		l11.sub(currentPos);
		l12.sub(currentPos);

		if(line2dLeft == null){
			//Line from center to left side of FOV triangle
			line2dLeft = new IceRender2DLineLight("Cameras", this, l00, l11, IceBoxConstants.cameraLineColor);
			line2dLeft.setSelectable(false);
		}else{
			line2dLeft.setOriginalP1(l00);
			line2dLeft.setOriginalP2(l11);
		}
		if(line2dRight == null){
			//Line from center to right side of FOV triangle
			line2dRight = new IceRender2DLineLight("Cameras", this, l00, l12, IceBoxConstants.cameraLineColor);
			line2dRight.setSelectable(false);
		}else{
			line2dRight.setOriginalP1(l00);
			line2dRight.setOriginalP2(l12);
		}
	}
	@Override	
	public void draw2D(int alpha, Ice2DContainer g2, SolutionSetting currentSetting){
		if(IceBoxApp.is3DOpen()){			
			super.draw2D(alpha, g2, currentSetting);
			// The lines are refreshed before drawing, which also ensures they exist.
			updateLines();
			line2dLeft.draw2D(alpha, g2, currentSetting);
			line2dRight.draw2D(alpha, g2, currentSetting);
		}
			
	}
	@Override
	public void destroy2D(){
		super.destroy2D();
		// The lines may not exist if updateLines never ran.
		if(line2dLeft != null) line2dLeft.destroy2D(); 
		if(line2dRight != null) line2dRight.destroy2D();
	}
	@Override	
	public void draw3D(Group master, int visibilityAlpha){
		if(IceBoxApp.is3DOpen())
			super.draw3D(master, visibilityAlpha);
	}
	@Override
	public void destroy3D(){
		super.destroy3D();
	}
	@Override
	public boolean is3dPickable(){
		return false;
	}
	@Override
	public boolean usePlotGVT(){
		return false;
	}
	/**
	 * A camera is not used when calculating the autofloor bounds.
	 */
	@Override
	public boolean contributeToAutofloorBounds() {
		return false;
	}
}
