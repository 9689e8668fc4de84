/*
 * Draws the wireframe of an entity's bounding cube in a 2D view. initCorners expands the cube's
 * lower and upper points into four bottom and four top corners and moves them into world space
 * once. paint copies them each frame, maps the copies through the view matrices and draws twelve
 * edges. Whether the cube shows is decided again on every paint from the entity's selection, the
 * panel's mouse-over entity and two visibility flags, and nothing is drawn to plot graphics.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.Editor2DPanel;
import net.lanmerex.utilities.Ray;
import net.dalmedex.vecmath.MathLibraryConversions;

public class Ice2DCubeNode extends Ice2DPaintableNode
{
	/**
	 * Indices 0 to 3 run around the face in order, so each index and the next share an edge;
	 * upperCorners[i] lies directly above lowerCorners[i].
	 */
	private Point3f[] lowerCorners = new Point3f[4];
	private Point3f[] upperCorners = new Point3f[4];

	private Color color = Color.black;
	private Color selectedColor = Color.red;

	/**
	 * Both strokes get the same width from setLineThickness, so selected and unselected cubes
	 * differ only in color.
	 */
	private BasicStroke regularStroke = new BasicStroke(2.0f);
	private BasicStroke selectionStroke = new BasicStroke(2.0f);

	private boolean makeVisibleIfEntitySelected = false;
	private boolean visibleAllTheTime = false;

	public Ice2DCubeNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix)
	{
		super(name, entity, worldSpaceMatrix);
		// Starts hidden; paint works out visibility again before drawing.
		visible = false;
		initCorners(entity.getBoundingCube(), this.worldSpaceMatrix);
	}

	public void initCorners(BoundingCube bounds, Matrix4f worldSpaceMatrix)
	{
		// A null cube leaves the corners as they were.
		if(bounds != null)
		{
			Point3f lower = MathLibraryConversions.toJavaPoint3f(bounds.getLower());
			Point3f upper = MathLibraryConversions.toJavaPoint3f(bounds.getUpper());
			lowerCorners[0] = new Point3f(lower.x, lower.y, lower.z);
			lowerCorners[1] = new Point3f(upper.x, lower.y, lower.z);
			lowerCorners[2] = new Point3f(upper.x, upper.y, lower.z);
			lowerCorners[3] = new Point3f(lower.x, upper.y, lower.z);
			upperCorners[0] = new Point3f(lower.x, lower.y, upper.z);
			upperCorners[1] = new Point3f(upper.x, lower.y, upper.z);
			upperCorners[2] = new Point3f(upper.x, upper.y, upper.z);
			upperCorners[3] = new Point3f(lower.x, upper.y, upper.z);
			for (int i=0; i<4; i++)
			{
				// Matrix4f.transform rewrites each point in place, including translation, so the
				// stored corners are in world space from here on.
				worldSpaceMatrix.transform(lowerCorners[i]);
				worldSpaceMatrix.transform(upperCorners[i]);
			}
		}
	}

	public void setSize(BoundingCube size)
	{
		// Uses the node's own matrix, unlike transformCube, which takes any matrix.
		initCorners(size, this.worldSpaceMatrix);
	}

	@Override
	public TransformableEntity contains(Ray ray)
	{
		// The hit test is left to the entity, and the node itself is never returned.
		if (entity.contains(ray))
			return entity;

		return null;
	}

	@Override
	public void paint(Graphics2D graphics2D, Transform3D entityToWorld, Matrix4f workPlaneToEntity, byte viewMode)
	{
		Editor2DPanel panel = null;
		EntityObject mouseOverEntity = null;

		Ice2DRootNode root = getRootNode();
		if (root != null && root.getEditor2DPanel() != null)
		{
			panel = root.getEditor2DPanel();
			mouseOverEntity = panel.getMouseOverEntity();
		}

		// Shown when the entity is selected, or when the cursor is on the panel and the entity's
		// showSelectionCube accepts the current mouse-over entity.
		if (panel != null)
		    setVisible(entity.isSelected() || (panel.isCursorOnPanel() && entity.showSelectionCube(mouseOverEntity)));
		else
		    setVisible(entity.isSelected());
		// These flags are applied after setVisible and overwrite its result. With
		// makeVisibleIfEntitySelected set, hovering alone no longer shows the cube, and
		// visibleAllTheTime wins over both.
		if(makeVisibleIfEntitySelected)
		    visible = entity != null && entity.isSelected();

		if(visibleAllTheTime)
		    visible = true;
		
        // Visibility is still updated for plot graphics; only the drawing is skipped.
        if (visible && !IceOutputModel.isPlotGraphics(graphics2D))
        {
			Color currentColor = graphics2D.getColor();
			Stroke currentStroke = graphics2D.getStroke();
            
            if (entity.isSelected())
            {
                graphics2D.setStroke(selectionStroke);
                graphics2D.setColor(selectedColor);
            }
            else
            {
                graphics2D.setStroke(regularStroke);
                graphics2D.setColor(color);
            }

		    // corners are already in world space, so only the view transforms are applied
		    Matrix4f cube2View = new Matrix4f();
		    entityToWorld.get(cube2View);
		    cube2View.mul(workPlaneToEntity);

			// pseudoTranslateMatrix is multiplied last, so it acts on the corners first.
			cube2View.mul(pseudoTranslateMatrix);
		    Point3f[] lowers = new Point3f[5];
		    Point3f[] uppers = new Point3f[5];
		    
		    for (int i=0; i<4; i++)
		    {
		        // Working on copies keeps the stored world-space corners unchanged across paints.
		        lowers[i] = new Point3f(lowerCorners[i]);
		        uppers[i] = new Point3f(upperCorners[i]);
		        cube2View.transform(lowers[i]);
		        cube2View.transform(uppers[i]);
		    }
		    
		    // Repeating corner 0 as index 4 lets the loop close each face with the edge from
		    // corner 3 back to corner 0.
		    lowers[4] = lowers[0];
		    uppers[4] = uppers[0];

		    for (int i=0; i<4; i++)
		    {
		        // Each pass draws one bottom edge, one vertical edge and one top edge, twelve
		        // lines in all, with coordinates truncated to int.
		        graphics2D.drawLine((int)lowers[i].x, (int)lowers[i].y, (int)lowers[i+1].x, (int)lowers[i+1].y);
				graphics2D.drawLine((int) lowers[i].x, (int) lowers[i].y, (int) uppers[i].x, (int) uppers[i].y);
		        graphics2D.drawLine((int)uppers[i].x, (int)uppers[i].y, (int)uppers[i+1].x, (int)uppers[i+1].y);
		    }

            graphics2D.setStroke(currentStroke);
            graphics2D.setColor(currentColor);
        }
	}

	/**
	 * @param color
	 *          the color to set
	 */
	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * @param selectedColor
	 *          the selectedColor to set
	 */
	public void setSelectedColor(Color selectedColor)
	{
		this.selectedColor = selectedColor;
	}

	/**
	 * @param cube
	 *          the cube whose corners to use
	 * @param mtx
	 *          the matrix to transform the corners with
	 */
	public void transformCube(BoundingCube cube, Matrix4f mtx)
	{
		// Replaces the corners with the cube taken through mtx alone.
		initCorners(cube, mtx);
	}

	@Override
	public String toString()
	{
		// Corner 2 is the one opposite corner 0, so the text shows the cube's two extreme points.
		return "CubeNode... Lower:" + lowerCorners[0] + " Upper: " + upperCorners[2] + " visible: " + visible + " Ent: " + entity.hashCode() + " " + super.toString();
	}

	/**
	 * @param lineThickness the lineThickness to set
	 */
	public void setLineThickness(int lineThickness)
	{
		regularStroke = new BasicStroke(lineThickness);
		selectionStroke = new BasicStroke(lineThickness);
	}
	
	public void setMakeVisibleIfEntitySelected(boolean makeVisibleIfEntitySelected)
	{
		this.makeVisibleIfEntitySelected = makeVisibleIfEntitySelected;
	}
	
	public void setVisibleAllTheTime(boolean visible)
	{
		this.visibleAllTheTime = visible; 
	}
}
