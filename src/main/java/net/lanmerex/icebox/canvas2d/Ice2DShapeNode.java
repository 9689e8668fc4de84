/*
 * Draws an entity's 2D shape through a matrix chain built from the view, world, pseudo-move and
 * rotation matrices, then fills, textures, outlines or highlights it by selection state and paints
 * its child nodes. The paint path calls getTransformedShape first, because that call sets the
 * inherited paintMatrix and transform fields, and later steps read them for the bounding shape and
 * the texture anchor. Colour, stroke, composite and paint are saved before drawing and restored
 * afterwards. Plot graphics get only a plain black outline, with no fill or selection styling.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Iterator;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.iceoutput.core.IceOutputModel;
import net.lanmerex.icebox.iceoutput.core.newplot.renderers.RenderUtility;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.ui.Editor2DPanel;
import net.lanmerex.utilities.MathUtilities;

public class Ice2DShapeNode extends Ice2DPaintableNode implements Ice2DShapeNodeInterface {
    /**
     * When true, each paint pass sets the node's own visible flag from selection and mouse-over
     * state.
     */
    private boolean visibleWhenMouseOver = false;
    // default colors
    public Color color = Color.black; // default color is black
    public Stroke stroke = new BasicStroke();  // default stroke is one pixel
    public Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f); // default opacitiy is 1
    /**
     * Null means no separate fill pass; when set, the shape is filled with this colour under
     * fillAlphaComposite before the outline is drawn.
     */
    public Color fillColor = null;
    public Composite fillAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f); // default opacitiy is 1
    
    /**
     * When non-null, a new TexturePaint is built from this image on every paint, and it replaces
     * the outline colour for the fill and draw calls.
     */
    private BufferedImage fillTexture = null;
    private TexturePaint texturePaint = null;
    /**
     * Tile scale factors that only take effect above 1, where they shrink the texture tile; values
     * of 1 or below leave it at image size.
     */
    protected float uScale = 1;
    protected float vScale = 1;
    // selection stroke/composite;
    private Stroke selectedStroke = new BasicStroke();
    private Composite selectedAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f); // default opacitiy is 1
    /**
     * When false, the shape is filled with the outline colour instead of being stroked.
     */
    private boolean isOutlined = true;
    protected Shape shape;
    
    /**
     * When set, this object decides whether the selection highlight shows, in place of the
     * entity's own selected and selection-visible flags.
     */
    private ShapeNodePaintProperties shapeNodeProperties = null;
    
    public Ice2DShapeNode(String name, TransformableEntity entity, Matrix4f worldSpaceMatrix, Shape shape) {
        super(name, entity, worldSpaceMatrix);
        this.shape = shape;
    }
    
    public Shape getTransformedShape(Transform3D t3d, Matrix4f vworld) {
        return getTransformedShape(t3d, vworld, shape);
    }
    
    /**
     * Overwrites the shared paintMatrix and transform fields as a side effect, and code that runs
     * later in paint relies on those values.
     */
    protected Shape getTransformedShape(Transform3D t3d, Matrix4f vworld, Shape shape) {
        calculatePaintMatrix(t3d, vworld);
        MathUtilities.setAffineTransform(transform, paintMatrix);
        return MathUtilities.getTransformedShape(transform, shape);
    }
    
    /**
     * Matrix4f.mul multiplies on the right, so a point is first rotated by pseudoRotateMatrix,
     * then placed by worldSpaceMatrix, then pseudo-translated, then taken through vworld and the
     * view transform.
     */
    protected void calculatePaintMatrix(Transform3D vtrans, Matrix4f vworld) {
        // Copying vtrans into paintMatrix resets it, so nothing carries over from an earlier
        // frame.
        vtrans.get(paintMatrix);
        paintMatrix.mul(vworld);
        if(isPseudoMoveable()) {
            paintMatrix.mul(pseudoTranslateMatrix);
        }
        paintMatrix.mul(worldSpaceMatrix);
        paintMatrix.mul(pseudoRotateMatrix);
    }
    
    public void setShapeNodePaintProperties(ShapeNodePaintProperties shapeNodeProperties) {
        this.shapeNodeProperties = shapeNodeProperties;
    }
    /////////////////////////////////////////////////////////
    // paints the shape to the graphics context
    //
    public void paint(Graphics2D g2, Transform3D vpers, Matrix4f vworld, byte xform) {
        // Hidden nodes, snapping entities and nodes excluded from the current plot all start as
        // not visible.
        boolean visible = isVisible() && !IceOutputModel.forPlotAndExcluded(g2, this);
        boolean isPlotGraphics = IceOutputModel.isPlotGraphics(g2);
        // Level-of-detail culling drops entities that lie outside the current view rectangle or
        // are too small at this perspective.
        if(useLOD() && useOffScreenLOD(xform, entity)){
            if(!entity.isInView(Render2D.viewRect)) visible = false;
        }
        if(useLOD() && useMinSizeLOD(xform, entity)){
            boolean minSize = entity.isTooSmall(vpers);
            if(minSize) visible = false;
        }
        boolean showSelectionCube = false;
        
        // In mouse-over mode, setVisible changes only the stored flag, which isVisible reads on
        // the next paint; this pass still uses the local value computed above.
        if (isVisibleWhenMouseOver()) {
			Editor2DPanel editor2DPanel = null;
			EntityObject mouseOverEntity = null;
			Ice2DRootNode root = getRootNode();
			if (root != null) {
				if (root.getEditor2DPanel() != null) {
					editor2DPanel = root.getEditor2DPanel();
					mouseOverEntity = editor2DPanel.getMouseOverEntity();
				}
			}
			if (editor2DPanel != null) {
				// The node shows when its entity is selected, or when the cursor is on the panel
				// and the entity reports a selection cube for the hovered entity.
				showSelectionCube = entity.isSelected() || (editor2DPanel.isCursorOnPanel() && entity.showSelectionCube(mouseOverEntity));
				setVisible(showSelectionCube);
			}
		}

        if(visible){
            Color oldColor = g2.getColor();
            Stroke tempStroke = g2.getStroke();
            Composite oldAlphaComposite = g2.getComposite();
            
            // remember the old paint, then set the textured one
            Paint oldPaint = g2.getPaint();
            
            // The transformed shape must be computed before the bounding shape, because both use
            // the transform it sets.
            Shape currentShape = getTransformedShape(vpers, vworld);
            calcBounds();
            transformedBoundingShape = MathUtilities.getTransformedShape(transform, bounds);
            calcWorldShape(vworld);
            // fill the shape with the fill color if defined
            if (fillColor != null) {
                g2.setColor(fillColor);
                g2.setStroke(stroke);
                g2.setComposite(fillAlphaComposite);
                // The fill pass is skipped for plot graphics, so plots show outlines only.
                if (currentShape != null && visible && !isPlotGraphics) {
                    try {
                        g2.fill(currentShape);
                    } catch (Exception e) {
                        // Any exception from the fill is logged and painting continues with the
                        // outline.
                        System.out.println("Automatically Generated Exception Log(Ice2DShapeNode.java,195)[" + e.getClass() + "]: " + e.getMessage());
                        System.out.println(IceBoxApp.getLogTimeStamp() + "ERROR [Ice2DShapeNode:paint] Bad path or something... " + currentShape);
                    }
                }
            }
            boolean showSelectionVisible;
            if (shapeNodeProperties == null) {
            	showSelectionVisible = entity.isSelected() && entity.isSelectionVisible();
            } else {
            	showSelectionVisible = shapeNodeProperties.isSelectionVisibleForNode(this);
            }
            // set selected stroke & opacity
            if (showSelectionVisible && !isPlotGraphics) {
                g2.setColor(selectedColor);
                g2.setStroke(selectedStroke);
                g2.setComposite(selectedAlphaComposite);
            } else {
                g2.setColor(color);
                g2.setStroke(stroke); 
                g2.setComposite(alphaComposite);
                // An unselected node is drawn only if unSelectedVisible is set or the mouse-over
                // check asked for it.
                visible = visible && (unSelectedVisible || showSelectionCube);
            }
            
            if (fillTexture != null) {
                // The tile is anchored at half the entity size plus the screen translation; for
                // example, a width of 40 and translateX of 100 give x = 120, and a 64-pixel
                // texture with uScale 2 gives a 32-pixel tile.
                float x = (entity.getWidth()/2) + (float)transform.getTranslateX();
                float y = (entity.getHeight()/2) + (float)transform.getTranslateY();
                float w = (float)fillTexture.getWidth();
                if (uScale > 1) w = w / uScale;
                float h = (float)fillTexture.getHeight();
                if (vScale > 1) h = h / vScale;
                texturePaint = new TexturePaint(fillTexture, new Rectangle2D.Float(x, y, w, h));
                g2.setPaint(texturePaint); // set the textured paint
            }
            
            if (currentShape != null && visible) { // only draw if we have a shape
                try {
                    // Plot output always gets a black outline with the renderer's default stroke,
                    // and the previous colour and stroke are put back straight afterwards.
                    if (isPlotGraphics) {
                        Color oldStrokeColor = g2.getColor();
                        Stroke oldStroke = g2.getStroke();
                        g2.setColor(Color.BLACK);
                        g2.setStroke(RenderUtility.DEFAULT_STROKE);
                        g2.draw(currentShape);
                        g2.setColor(oldStrokeColor);
                        g2.setStroke(oldStroke);
                    } else if (isOutlined) {
                        if (fillTexture != null) {// fill it up with texture
                            g2.fill(currentShape);
                        }
                                                
                        if(showSelectionVisible){
                            paintMovingDashShape(g2, currentShape, null, selectedColor);
                        }else{
                            g2.draw(currentShape);
                        }
                    } else {
                        // The current paint is either the colour chosen above or the texture.
                        g2.fill(currentShape); // fill it as the stroke is the color
                    }
                } catch (Exception e) {
                    System.out.println("Automatically Generated Exception Log(Ice2DShapeNode.java,269)[" + e.getClass() + "]: " + e.getMessage());
                    System.out.println(IceBoxApp.getLogTimeStamp() + "ERROR [Ice2DShapeNode:paint] Bad path or something... " + currentShape);
                }
            }
            
            // restore the old paint
            g2.setPaint(oldPaint);
            // restore the paints
            g2.setStroke(tempStroke);
            g2.setColor(oldColor);
            g2.setComposite(oldAlphaComposite);
            // Children are painted only inside the visible branch, so hiding a shape node hides
            // its whole subtree.
            paintChildren(g2, vpers, vworld, xform);
        }
    }
    /**
     * Sets the shape which the shape node draws.
     * This also calls calcBounds(), so things like
     * getBounds() work.
     * 
     * @param shape
     */
    public void setShape(Shape shape) {
        this.shape = shape;
        // localBounds is refreshed from the entity before calcBounds, so the bounds follow the
        // entity rather than the new shape.
        localBounds = entity.getLocalBoundingRect();
        calcBounds();
    }
    public Shape getShape() {
        return shape;
    }
    public String toString() {
        return "ShapeNode... "+super.toString() + " Shape Bounds: " + bounds;
    }
    // default colors
    public void setColor(Color color) {
        this.color = color;
    }
    public void setFillOpacity(float o) {
        // AlphaComposite.getInstance rejects opacity values outside 0 to 1 with an
        // IllegalArgumentException.
        fillAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, o);
    }
    public void setOpacity(float o) {
        alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, o);
    }
    public void setStroke(float w, float dashArray[], float dash_phase) {
        // Round caps and joins with a miter limit of 10; a null dashArray gives a solid line.
        stroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dashArray, dash_phase);
    }
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
    public void setSelectedOpacity(float o) {
        selectedAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, o);
    }
    public void setSelectedColor(Color color) {
        selectedColor = color;
    }
    public void setSelectedStroke(float w, float dashArray[], float dash_phase) {
        selectedStroke = new BasicStroke(w, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, dashArray, dash_phase);
    }
    public void setSelectedStroke(Stroke stroke) {
        selectedStroke = stroke;
    }
    public void setStroke(float w) {
        // Width-only strokes keep BasicStroke's default square caps and miter joins.
        stroke = new BasicStroke(w);
    }
    public void setSelectedStroke(float w) {
        selectedStroke = new BasicStroke(w);
    }
    /**
     * Children paint in index order, so later children are drawn over earlier ones.
     */
    protected void paintChildren(Graphics2D g2, Transform3D vpers, Matrix4f vworld, byte xform) {
    	Iterator it = null;
        for (int i = 0; i < getChildVector().size(); i++) {
        	((Ice2DPaintableNode)getChildVector().get(i)).paint(g2, vpers ,vworld, xform);
        }
    }
    /**
     * @param fillColor The fillColor to set.
     */
    public void setFillColor(Color fillColor) {
        this.fillColor = fillColor;
    }

	public void setFillTexture(BufferedImage fillTexture) {
		this.fillTexture = fillTexture;
	}

	public void setOutlined(boolean b) {
		isOutlined = b;
	}
	
	public boolean isVisible() {
		// A snapping entity hides the node whatever its visible flag says.
		if (entity != null) {
			if (entity.isSnapping()) {
				return false;
			}
		}
		return visible;
	}
	
	public boolean isVisibleWhenMouseOver() {
		return visibleWhenMouseOver;
	}

	public void setVisibleWhenMouseOver(boolean visibleWhenMouseOver) {
		this.visibleWhenMouseOver = visibleWhenMouseOver;
	}

	public boolean isPointInsideBoundingShape(Point3f point) {
		// Only x and y are tested against the world bounding shape; the result is false while
		// either the point or that shape is null.
		if (point != null && worldBoundingShape != null && worldBoundingShape.contains(point.x, point.y)) {
			return true;
		}
		return false;
	}
}
