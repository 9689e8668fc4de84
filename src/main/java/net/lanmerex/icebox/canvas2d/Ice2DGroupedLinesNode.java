/*
 * Holds a set of line segments painted as one node, each line tagged with a layer whose visibility
 * decides whether it is painted or picked. After the base paint, each line is mapped through
 * PAINT_MATRIX and culled against the clip. All visible lines are drawn in black, and selected
 * ones are redrawn with a red moving dash. With individual line selection on, pick and pickInCube
 * map lines through world space times the manipulation matrix and record the hits; otherwise both
 * defer to the parent class. transformLines and scaleLines change the manipulation matrix, not the
 * line data.
 */
package net.lanmerex.icebox.canvas2d;

import com.dalmedex.icebox.icecore.iceblender.importing.generic.LineData;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

/**
 * A 2dNode that is composed of multiple line2d's that can be selected and transformed independent of one another.  
 *
 */
public class Ice2DGroupedLinesNode extends Ice2DLightShapeNode {

	private static final long serialVersionUID = 1L;
	
	private List<LineData> lines = new ArrayList<LineData>();
	private LineData pickedLine = null;
	private List<LineData> boxSelectedLines = new ArrayList<LineData>();
	/**
	 * Layer nodes keyed by layer name, filled by addLine.
	 */
	private HashMap<String, Ice2DLayerNode> lineLayers = new HashMap<String, Ice2DLayerNode>();
	/**
	 * Visibility per layer name, cleared at the start of each paint so layer toggles take effect
	 * on the next frame; pick and pickInCube read what the last paint cached.
	 */
	private HashMap<String, Boolean> layerCache = new HashMap<String, Boolean>();
	
	private boolean individualLineSelection = false;
	
	public boolean isIndividualLineSelection() {
		return individualLineSelection;
	}

	public void setIndividualLineSelection(boolean individualLineSelection) {
		this.individualLineSelection = individualLineSelection;
	}

	public Ice2DGroupedLinesNode(String id, TransformableEntity svgEnt, Shape lightweightShape, Color light2DColor) {
		super(id, svgEnt, lightweightShape, light2DColor);
	}
	
	public HashMap<String, Ice2DLayerNode> getLineLayers()
	{
		return lineLayers;
	}

	/**
	 * A layer is registered only the first time its name is seen. The root's existing layer node
	 * is reused when the parent is the root; otherwise a new layer node is made. Lines without a
	 * layer name are stored but get no layer entry.
	 */
	public void addLine(LineData lineData, Ice2DContainer parent)
	{
		lines.add(lineData);
		
		String layerName = lineData.getLayerName();
		if(layerName != null )
		{
			Ice2DLayerNode layer = lineLayers.get(layerName);
			if(layer == null)
			{
				Ice2DLayerNode newLayer = null;
				if(parent != null && parent instanceof Ice2DRootNode)
				{
					newLayer = ((Ice2DRootNode) parent).getLayerNode(layerName);
				}
				if(newLayer == null)
				{
					newLayer = new Ice2DLayerNode(layerName);
				}
				lineLayers.put(layerName, newLayer);
			}
		}

	}
	
	@Override
	public Selectable pick( Ray cameraRay, Point3f worldPt ) 
	{
		
		// In this mode the return value tells only whether some line was hit; which line is left
		// in pickedLine, which is cleared at each call.
		if(individualLineSelection)
		{
			//reset this
			pickedLine = null;
		
			//keep which line was picked
			Matrix4f paintMatrix = (Matrix4f) paintable.getTransformMatrix( Paintable.PaintingTransform.worldSpace ).clone();

			// Picking uses world space times the manipulation matrix, so hits follow any
			// transformLines or scaleLines change.
			paintMatrix.mul(getManiuplationMatrix());
	
			// Hit tolerance of one unit in the mapped space; the first line in list order within
			// it wins.
			float epsilon = 1;
			
			for(LineData lineData : lines)
			{
				if(!isLayerOn(lineData))
				{
					continue;
				}
				
				Point3f p1 = new Point3f(lineData.getP1());
				Point3f p2 = new Point3f(lineData.getP2());
				paintMatrix.transform(p1);
				paintMatrix.transform(p2);
				
				float distance = linePtDist(p1, p2, worldPt);
				
				if (distance < epsilon) {
					//hit!
					pickedLine = lineData;
					
					break;
				}
			}
			
			if(pickedLine != null) //hit!
			{
				return getEntity(); 
			}
			else
			{
				return null;
			}		
		}
		else
		{
			return super.pick(cameraRay, worldPt);
		}
	}
	
	@Override
	public Set<Selectable> pickInCube(BoundingCube boundingCube, Shape shape, Set<Selectable> objects) 
	{	
		if(individualLineSelection)
		{
			// Box results replace those of the previous call.
			boxSelectedLines.clear();
			Matrix4f paintMatrix = (Matrix4f) paintable.getTransformMatrix( Paintable.PaintingTransform.worldSpace ).clone();
	
			paintMatrix.mul(getManiuplationMatrix());

			for(LineData lineData : lines)
			{
				if(!isLayerOn(lineData))
				{
					continue;
				}
				
				Point3f p1 = new Point3f(lineData.getP1());
				Point3f p2 = new Point3f(lineData.getP2());

				paintMatrix.transform(p1);
				paintMatrix.transform(p2);
				
				Line2D line = new Line2D.Float(p1.x,p1.y,p2.x,p2.y);
				
				if(shapesIntersect(line, shape))
				{
					boxSelectedLines.add(lineData);
				}
			}

			// The entity is added once if any line intersects the box; the set passed in is filled
			// and returned, not copied.
			if(boxSelectedLines.size()>0)
			{
				objects.add(getEntity()); 
			}
			
			return objects;
		}
		else
		{
			return super.pickInCube(boundingCube, shape, objects);
		}
	}
	
	/**
	 * Projects pt onto the infinite line through the ends and returns the 2D distance to that foot
	 * only when the foot lies on the segment, within 0.0001. Otherwise it returns Float.MAX_VALUE,
	 * so a point beyond either end never counts as a hit. Example: ends (0,0) and (10,0) with pt
	 * (4,0.5) give foot (4,0) and distance 0.5.
	 */
	private static float linePtDist(Point3f endA, Point3f endB, Point3f pt)
	{
 		Point3f vec = MathUtilities.calculatePointNormalProjection2D(endA, endB, pt);
		
		boolean collide = MathUtilities.isPointOnLine(endA, endB, vec, true, 0.0001f);

		if ( collide )
		{
			return MathUtilities.calculate2DLength( vec, pt);
		}
		else
			return Float.MAX_VALUE;
	}
	
	@Override
	public boolean shouldPaintShape()
	{
		// The base shape is painted only while no lines are present; once any line exists, the
		// lines take its place.
		if(lines.size() == 0)
		{
			return super.shouldPaintShape();
		}
		return false;
	}
	
	
	@Override
	protected void paint( Graphics2D g, Transform3D canvasTransformMatrix, Matrix4f currentFrameMatrix, byte lod ) 
	{
		super.paint(g, canvasTransformMatrix, currentFrameMatrix, lod);
		try
		{
			// PAINT_MATRIX, CLIP_RECTANGLE and the layer cache are used under PAINT_LOCK, and the
			// finally block releases it even if drawing throws.
			PAINT_LOCK.lock();
	
			layerCache.clear(); //reset the cache every frame;
			
			List<Line2D> nonSelectedLines = new ArrayList<Line2D>();
			List<Line2D> selectedLines = new ArrayList<Line2D>();
			for(LineData data : lines)
			{
				if(!isLayerOn(data))
				{
					//skip any hidden lines
					continue;
				}
				
				Point3f p1 = new Point3f(data.getP1());
				Point3f p2 = new Point3f(data.getP2());
				PAINT_MATRIX.transform(p1);
				PAINT_MATRIX.transform(p2);
				
				Line2D toPaint = new Line2D.Float(p1.x,p1.y,p2.x, p2.y);
				
				// Lines outside the clip bounds are skipped. Each kept line goes into the black
				// list, selected or not, and selected ones are added a second time to be drawn
				// over it in red.
				if(toPaint.intersects(g.getClipBounds(CLIP_RECTANGLE)))
				{
					nonSelectedLines.add(toPaint);
					
					// In individual mode each line's own flag decides; otherwise every visible
					// line counts as selected whenever the entity is selected.
					if(isIndividualLineSelection())
					{
						if(data.isSelected())
						{
							selectedLines.add(toPaint);
						}
					}
					else if(getEntity().isSelected())
					{
						selectedLines.add(toPaint);
					}
				}				

			}
			
			Stroke oldStroke = g.getStroke();
			Color oldColor = g.getColor();
			
			//paint non-selected shapes in black
			g.setColor(Color.BLACK);
			g.setStroke(new BasicStroke(1));
			for(Line2D rect : nonSelectedLines)
			{
				Point2D p1 = rect.getP1();
				Point2D p2 = rect.getP2();
				// Endpoints are truncated to ints for drawLine.
				g.drawLine((int)p1.getX(), (int)p1.getY(), (int)p2.getX(), (int)p2.getY());
			}
			
			//paint the selected shapes in a brighter color
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(2));
			for(Line2D rect : selectedLines)
			{
				paintMovingDashShape(g, rect, null, Color.RED);
			}
	
			// Restoring the stroke and color leaves the Graphics2D as it was for later nodes.
			g.setColor(oldColor);
			g.setStroke(oldStroke);
		}
		finally
		{
			PAINT_LOCK.unlock();
		}

	}
	
	/**
	 * A name with no cached value is looked up among the layers, and its visibility is cached only
	 * when the layer's id equals the name. Any other case, including a null layer name, returns
	 * true without caching, so the line is shown.
	 */
	private boolean isLayerOn(LineData lineData) {
		String layerName = lineData.getLayerName();
		
		Boolean layerOn = layerCache.get(layerName);
		if(layerOn == null)
		{
			Ice2DLayerNode layerNode = lineLayers.get(layerName);
			if(layerName != null && layerName.equals(layerNode.getLayerId()))
			{
				layerOn = layerNode.isVisible();
				layerCache.put(layerName, layerOn);
			}
			else
			{
				//if the layerNode doesn't exist, exclude it from that which doesn't get painted (aka, return true in order to make it get painted.)
				return true;
			}
		}
		return layerOn.booleanValue();
	}
	
	/**
	 * Builds a new list from each line's selected flag, separate from pickedLine and
	 * boxSelectedLines, which pick and pickInCube fill.
	 */
	public List<LineData> getSelectedLines()
	{
		List<LineData> selectedLines = new ArrayList<LineData>();
		for(LineData l : lines)
		{
			if(l.isSelected())
			{
				selectedLines.add(l);
			}
		}
		return selectedLines;
	}
	
	public LineData getPickedLine()
	{
		return pickedLine;
	}
	
	public List<LineData> getBoxSelectedLines()
	{
		return boxSelectedLines;
	}

	/**
	 * Clears both flags on every line and empties the box list; pickedLine keeps its last value.
	 */
	public void resetPickedLines() {
		for(LineData line : lines)
		{
			line.setPicked(false);
			line.setSelected(false);
		}
		boxSelectedLines.clear();
	}
	
	
	@Override
	public Color getSelectionColor()
	{
		// Red when no line is selected, black once any line is; getSelectionStroke uses the same
		// test to choose a 1-pixel stroke.
		Color toReturn = Color.RED;

		for( LineData line : lines )
		{
			if(line.isSelected())
			{
				toReturn = Color.BLACK;
				break;
			}
		}
		
		return toReturn;
	}
	
	@Override
	public Stroke getSelectionStroke()
	{
		Stroke toReturn = null;

		for( LineData line : lines )
		{
			if(line.isSelected())
			{
				toReturn = new BasicStroke(1);
				break;
			}
		}
		
		if(toReturn == null)
		{
			toReturn = super.getSelectionStroke();
		}
		
		return toReturn;
	}

	public void addSelectedLine(LineData pickedLine) {
		pickedLine.setPicked(true);
		pickedLine.setSelected(true);
	}

	public void removeSelectedLine(LineData pickedLine) {
		pickedLine.setSelected(false);
		pickedLine.setPicked(false);
	}
	
	public void scaleLines(float magnitude)
	{
		// Builds a fresh uniform scale about the origin and passes it to setManipulationMatrix; it
		// is not combined here with any earlier manipulation.
		Matrix4f toScale = new Matrix4f();
		toScale.setIdentity();
		toScale.setScale(magnitude);
		setManipulationMatrix(toScale);
	}

	public void transformLines(float xTrans, float yTrans, float xScale,
			float yScale, float rotation) {
		
		Matrix4f transform = new Matrix4f();
		transform.setIdentity();

		Matrix4f transX = new Matrix4f();
		transX.setIdentity();
		Matrix4f transY = new Matrix4f();
		transY.setIdentity();
		
		transX.setTranslation(new Vector3f(xTrans, 0f, 0f));
		transY.setTranslation(new Vector3f(0f, yTrans, 0f));
		
		Matrix4f scaleX = new Matrix4f();
		scaleX.setIdentity();
		Matrix4f scaleY = new Matrix4f();
		scaleY.setIdentity();
		
		Transform3D scaleXTran = new Transform3D();
		scaleXTran.setScale(new Vector3d(xScale, 1.0f, 1.0f));
		scaleXTran.get(scaleX);

		Transform3D scaleYTran = new Transform3D();
		scaleYTran.setScale(new Vector3d(1.0f, yScale, 1.0f));
		scaleYTran.get(scaleY);
		
		// The product is translate X, translate Y, scale X, scale Y, then rotate, so a point is
		// rotated about the origin first, then scaled, then moved. Example: a rotation of pi/2
		// radians takes (1,0) to (0,1), yScale 3 gives (0,3), and xTrans 5 gives (5,3).
		transform.mul(transX);
		transform.mul(transY);
		
		transform.mul(scaleX);
		transform.mul(scaleY);
		
		Matrix4f rotationMatrix = new Matrix4f();
		rotationMatrix.setIdentity();
		
		// Rotate about the Z axis
		rotationMatrix.rotZ(rotation);
		
		transform.mul(rotationMatrix);
		
		
		//Set the manipulation matrix
		setManipulationMatrix(transform);
	}
	
}
