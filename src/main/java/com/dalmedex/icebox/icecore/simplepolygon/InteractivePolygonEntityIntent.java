package com.dalmedex.icebox.icecore.simplepolygon;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.EntityClassFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.gridtool.painters.PolyPaintingUtilities;
import com.dalmedex.linetools.PolygonShapeEditTool;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4d;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.main.interactive.BasicInteractiveIntent;
import net.lanmerex.icelib.main.interactive.InteractiveIntentClient;
import net.lanmerex.icelib.undo.UndoManager;

/**
 * Turns the shape drawn with PolygonShapeEditTool into a new SimplePolygonEntity cloned from the
 * original entity.
 */
public class InteractivePolygonEntityIntent extends BasicInteractiveIntent {
	private PolygonShapeEditTool drawTool;
	private TransformableEntity originalEntity;
	private Solution mainSolution;
	private int minPoints = 3;

	/**
	 * originalEntity must be an InteractiveIntentClient and carry an IceAttributesProvisoryAspect;
	 * finishCurrentIntent also casts it to SimplePolygonEntity. The tool draws at the base point's
	 * z height.
	 */
	public InteractivePolygonEntityIntent(TransformableEntity originalEntity,
			List<String> snapIDs) {
		super((InteractiveIntentClient) originalEntity);
		this.originalEntity = originalEntity;
		drawTool = new PolygonShapeEditTool(
				this.originalEntity.getBasePointWorldSpace().z);
		drawTool.setShouldSnapToGrid(true); // TODO- this should grab
											// grid-setting from Solution
		this.mainSolution = IceBoxApp.getMainPanel().getSolution();
		IceAttributesProvisoryAspect iceEntityAttrAspect = originalEntity
				.getAspect(IceAttributesProvisoryAspect.class);
		if (iceEntityAttrAspect.booleanValue("Snap_To_DXF_Lines")) {
			List<DXFEntity> dxfList = new ArrayList<DXFEntity>();
			Iterable<?> entities = NodeAspectUtilities.getFilteredChildren(
					mainSolution, new EntityClassFilter(DXFEntity.class));
			for (Object dxf : entities){
				DXFEntity dxfEnt = (DXFEntity)dxf;
				dxfList.add(dxfEnt);
			}
			// DXF snapping is set only when the solution holds at least one DXF entity.
			if (!dxfList.isEmpty()) {
				drawTool.setSnapToDXFLines(dxfList);
			}
		}
		drawTool.setSnapIDs(snapIDs);
	}

	/**
	 * Shapes with fewer points than this (default 3) are discarded when the intent finishes.
	 */
	public void setMinPoints(int nNewMinPoints) {
		minPoints = nNewMinPoints;
	}

	@Override
	public Point3f mouseMoved(Point3f raySelectionPoint,
			Solution currentSolution, MouseEvent me) {
		return drawTool.mouseMoved(raySelectionPoint, currentSolution, me);
	}

	@Override
	public void mousePressed(Point3f raySelectionPoint,
			Solution currentSolution, MouseEvent me) {
		// A right click ends the drawing instead of being passed to the tool.
		if (me.getButton() == MouseEvent.BUTTON3)
		{
			finishCurrentIntent();
		}
		else
		{
			drawTool.mousePressed(raySelectionPoint, currentSolution, me);
		}
	}

	@Override
	public void mouseReleased(Point3f raySelectionPoint,
			Solution currentSolution, MouseEvent me) {
		drawTool.mouseReleased(raySelectionPoint, currentSolution, me);
		if (drawTool.isStartingAnotherIntent()) {
			finishCurrentIntent();
		}
	}

	@Override
	public void mouseDragged(Point3f raySelectionPoint,
			Solution currentSolution, MouseEvent me) {
		drawTool.mouseDragged(raySelectionPoint, currentSolution, me);
	}

	@Override
	public void paint(Graphics2D g, Transform3D worldToPixelTransform) {
		drawTool.paint(g, worldToPixelTransform);
	}

	@Override
	public boolean reset2DTool() {
		return false;
	}

	@Override
	public boolean isStartingAnotherIntent() {
		return drawTool.isStartingAnotherIntent();
	}
	
	@Override
	public void finishCurrentIntent() {
		//TODO: record all ExploreEntity IDs while doing the drawing tool, filter shape from any point at or too close to a recorded entity point.
		LinkedList<Point3f> shapePointsWorld = drawTool.getShape();
		((SimplePolygonEntity) originalEntity).filterPolygonPoints(shapePointsWorld);
		// When there are too few points, no command runs and nothing is created.
		if (shapePointsWorld != null &&  shapePointsWorld.size() >= minPoints) {
			//validate that the points are clockwise; if they are not, they need flipped.
			LinkedList<Point3f> orderedPointsWorld = validatePointOrder(shapePointsWorld);
			new Command(mainSolution, true){//anonymous inner class lets us use the convenient tools of commands.

				@Override
				protected boolean doAction() throws CommandException {
					// Undo is off while the clone is built and turned back on before
					// addPolygonToSolution, so only the insertion into the tree is recorded.
					UndoManager.setUndoOn(false);
					//TODO: make this less verbose in future; subclass Command as new "original PolygonAction command" class, pass in local data as fields 
					//determine base point for poly.
					Point3f newBasePointWorld = orderedPointsWorld.get(0);
					
					//determine transform from base point for poly.
					Matrix4d toLocalTrans = new Matrix4d();
					toLocalTrans.setIdentity();
					Vector3d localTransVec = new Vector3d(-newBasePointWorld.x, 
							-newBasePointWorld.y,
							-newBasePointWorld.z);
					toLocalTrans.setTranslation((localTransVec));
					
					//transform all poly points to be relative to base point
					LinkedList<Point3d> localPoints = new LinkedList<Point3d>();
					for (Point3f point : orderedPointsWorld){
						Point3d localPoint = new Point3d(point);
						toLocalTrans.transform(localPoint);
						localPoints.add(localPoint);
					}
					
					//TODO: NOTE- rewrite to duplicate, rather than clone?
					SimplePolygonEntity newEntity = (SimplePolygonEntity) originalEntity
							.clone(); // TODO: should modify and return
										// cloned-node
					//TODO: NOTE- entity must be cleaned up of painters before adding such that the undo-manager does not create endless checks (these added polys will be saved/reverted as if new)
					newEntity.resetBorderManager(null, null);
					
					//grab current poly or create new poly for new entity.
					Map<String,SimplePolygon> oldPolyMap = originalEntity.getAspect(PolygonHostAspect.class).getPolygonMap();
					if (oldPolyMap != null){
						//determine or create old poly
						String polyName = "";
						SimplePolygon oldPoly = null;
						// An empty map gets the name "Poly1". Otherwise only the first name the
						// iterator yields is reused, and the clear below drops any other polygons.
						if (oldPolyMap.size() == 0){
							polyName = "Poly1";
							oldPoly = new SimplePolygon();
						}
						else{
							for (String fetchedPolyName : oldPolyMap.keySet()){
								polyName = fetchedPolyName;
								oldPoly = oldPolyMap.get(fetchedPolyName);
								break;
							}
						}
						
						if (oldPoly != null){
							//create new poly from all finalized local points and simple transform matrix
							Matrix4d newPolyTransform = new Matrix4d();
							newPolyTransform.setIdentity();
							SimplePolygon newPolygon = new SimplePolygon(localPoints, newPolyTransform);
							
							//transfer poly data and styles to new poly 
							newEntity.transferPolygonDataToPolygon(newPolygon);
							
							//clear and assign to new entity.
							PolygonHostAspect newEnityProvisoryPolyAspect = newEntity.getAspect(PolygonHostAspect.class);
							// The returned map is cleared in place, and addPolygon then rebuilds
							// painters for the single new polygon.
							newEnityProvisoryPolyAspect.getPolygonMap().clear();
							newEnityProvisoryPolyAspect.addPolygon(polyName, newPolygon);
						}
					}
					
					// The base point matches the origin used for the local points above.
					newEntity.setBasePoint(orderedPointsWorld.get(0));
					UndoManager.setUndoOn(true);
					addPolygonToSolution(newEntity, this.getSolution());
					return true;
				}

				
			}.scheduleExecuteAndWait(CommandModule.getIceConsole());
		}
	}
	
	/**
	 * Subclasses may override this. postEditPolygon runs after the entity is in the tree and
	 * before the solve.
	 */
	protected void addPolygonToSolution(SimplePolygonEntity polygon, Solution solution) {
		solution.addToTree(polygon);
		polygon.postEditPolygon(null); // TODO: to be commandified.
		solution.solve();
		solution.fireModelEvents(); // TODO: fire events only on the new
									// entity, and refactor this out to a
									// custom event?
	}

	//ensures the clockwise order of the points in the list; if they are not, they are reordered.
	private LinkedList<Point3f> validatePointOrder(LinkedList<Point3f> shapePointsWorld) {
		// A new list is returned in both cases, so the tool's list is never reordered; [A,B,C]
		// becomes [C,B,A] when it is counter-clockwise.
		LinkedList<Point3f> newShapePointsWorld = new LinkedList<Point3f>();
		if (!PolyPaintingUtilities.arePointsClockwise(shapePointsWorld)){
			//reverse the order
			for (int i = shapePointsWorld.size()-1 ; i >= 0 ; i--){
				newShapePointsWorld.add(shapePointsWorld.get(i));
			}
		}
		else{
			newShapePointsWorld.addAll(shapePointsWorld);
		}
		return newShapePointsWorld;
	}
}
