/*
 * Draws a square handle for a grip contributor and passes mouse events on to it. drawGrip maps the
 * contributor's grip and anchor points through the view transform, links them with a black aid
 * line, and fills a rotated square. It may also label the square with the display text, and fades
 * the square as the render scale drops. Each draw caches the square in gripShape, and screenTouch
 * tests the cursor against that cached shape, so hit testing reflects the last paint. beingDragged
 * picks the fill colour: press and drag set it, while release and cancel clear it.
 */
package net.lanmerex.icebox.canvas2d.grips;

import com.dalmedex.icebox.icecore.aspects.grips.Ice2DGripContributor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Ice2DElevationLayerNode;
import net.lanmerex.icebox.canvas2d.Ice2DPaintableNode;
import net.lanmerex.icebox.canvas2d.Ice2DTransformNode;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SimpleIce2DGripNode extends Ice2DPaintableNode implements Ice2DGrip
{
	private static Logger logger = Logger.getLogger(SimpleIce2DGripNode.class);

	/**
	 * When true, the grip is skipped below the contributor's fade value and its opacity follows
	 * the scale; when false, only a translucent colour changes opacity.
	 */
	private boolean isFadeable = true;

	/**
	 * Supplies location, anchor, visibility, fade value and label, and receives the mouse events.
	 * drawGrip, screenTouch, the mouse handlers, cancelAction and getID call it without a null
	 * check.
	 */
	private Ice2DGripContributor grip = null;
	/**
	 * Side of the square in pixels, centred on the grip location.
	 */
	private int gripSize = 30;
	/**
	 * Null until the first drawGrip, then rebuilt on every draw that passes the fade check.
	 */
	private Shape gripShape = null;
	private Color color = IceBoxConstants.ICE_BLUE;
	private Color selectedColor = Color.YELLOW;

	private boolean beingDragged = false;
	/**
	 * Angle in radians, applied negated around the grip centre.
	 */
	private double rotation = 0;
	
	
	public SimpleIce2DGripNode(String id, TransformableEntity entity, Matrix4f matrix, Ice2DGripContributor grip, Ice2DContainer container, int size)
	{
		super(id, entity, matrix);
		
		this.grip = grip;
		this.gripSize = size;
	}

	@Override
	protected void paint(Graphics2D g2d, Transform3D T3D, Matrix4f transform3D, byte materialProperties)
	{
		if(isVisible())
		{
			drawGrip(g2d, T3D, transform3D, materialProperties);
		}
	}

	@Override
	public boolean isVisible() 
	{
		// When a contributor is present, its visibility replaces the node's own, so the inherited
		// value matters only when grip is null.
		boolean toRet = super.isVisible();

		if(grip != null)
		{
			toRet = grip.isVisible();
		}
		return toRet;
	}

	public boolean isFadeable() 
	{
		return isFadeable;
	}

	public void setFadeable(boolean isFadeable) 
	{
		this.isFadeable = isFadeable;
	}

	@SuppressWarnings("deprecation")
	protected void drawGrip(Graphics2D g, Transform3D t, Matrix4f matrix, byte materialProperties) 
	{
		Color c = beingDragged ? selectedColor : color;

		float scale = IceBoxApp.getMainPanel().getRender2D().getScale();

		// Example: fade value 0.5 and scale 0.4 return here, so nothing is drawn and gripShape
		// keeps the shape from an earlier draw.
		if(isFadeable && scale < grip.getFadeValue()) return;

		Point3f realGripLocation =  toComponentSpace(grip.getLocation(), entity, t, matrix);
		Point3f realAnchorLocation = toComponentSpace(grip.getAnchorLocation(), entity, t, matrix);

		// Negative half-size offsets centre the square: size 30 gives a 30x30 rectangle from
		// -15,-15 around the location. Integer division makes size 31 start at -15.
		calculateGripShape(realGripLocation, -gripSize/2, -gripSize/2, gripSize, gripSize);

		// The label code below translates and scales g, so the transform is saved here and
		// restored after the label.
		AffineTransform oldXForm = g.getTransform();
		g.setColor(Color.black);
		Stroke s = g.getStroke();
		g.setStroke(ILine.aidStroke);
		g.drawLine((int)realGripLocation.x, (int)realGripLocation.y, (int)realAnchorLocation.x, (int)realAnchorLocation.y);
		g.setStroke(s);

		Composite oldComposite = g.getComposite();
		
		// Example: fade 0.5 and scale 0.5 give 1.0 - 0.8 = 0.2, the faintest a fadeable grip gets;
		// scale 0.9 gives 1.0. The value is clamped to 0..1 below.
		float alpha = scale / grip.getFadeValue() - 0.8f;
		if(isFadeable)
		{
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha > 1f ? 1f : (alpha < 0f ? 0f : alpha)));
		}
		else if(c.getAlpha() < 255)
		{
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)c.getAlpha()/(float)255));
		}
		
		g.setColor(c);
		g.fill(gripShape);
		g.setColor(Color.black);
		g.draw(gripShape);

		String text = grip.getDisplayValue();
		if(text != null)
		{
			float addX = 5;

			// Moving the origin to the grip centre lets the label be placed relative to the
			// square.
			g.translate(realGripLocation.x, realGripLocation.y);
			Font oldFont = g.getFont();
			g.setFont(IceBoxConstants.RENDER2D_GRIP_FONT);
			//no text height is available here, so longer text is simply scaled down by its length
			if(text.length() >= 4)
			{
				g.scale(.75,.75);
				addX = 3.5f;
			}

			if(text.length() > 0)
			{
				// Each character is assumed to be addX wide, so the label starts half its width
				// left of centre. "12" starts at -10; "1234" starts at -14 in the 0.75-scaled
				// space. A y of 5 puts the baseline just below centre.
				g.drawString(text, -(text.length() * addX), 5);
			}
			g.setFont(oldFont);
		}

		g.setTransform(oldXForm);
		g.setComposite(oldComposite);

		// At trace level this leaves the graphics colour set from the contributor's hash code
		// after drawing.
		if(logger.getLevel() == Level.TRACE)
		{
			g.setColor(new Color(grip.hashCode()));
		}
	}

	/**
	 * Builds T3D times matrix and applies it to a copy of the point, so matrix acts first and the
	 * view transform second. A null matrix means only the view transform is applied.
	 */
	public Point3f toComponentSpace(Point3f realPoint, TransformableEntity entity, Transform3D T3D, Matrix4f matrix)
	{
		Point3f transformedPoint = new Point3f(realPoint);
		Matrix4f m = new Matrix4f();
		m.setIdentity();

		Matrix4f m2 = new Matrix4f();
		T3D.get(m2);
		m.mul(m2);
		
		if(matrix != null)
		{
			m.mul(matrix);
		}

		m.transform(transformedPoint);

		return transformedPoint;
	}

	public Point3f toScreenSpace(Point3f realPoint, TransformableEntity entity, Transform3D T3D, Matrix4f matrix) 
	{
		Point3f componentPoint = toComponentSpace(realPoint, entity, T3D, matrix);
		// getLocationOnScreen needs the render panel to be showing; AWT throws
		// IllegalComponentStateException otherwise.
		Point startingPoint = IceBoxApp.getMainPanel().getRender2D().getLocationOnScreen();
		componentPoint.x += startingPoint.x;    
		componentPoint.y += startingPoint.y;    

		return componentPoint;
	}

	/**
	 * Tests the current cursor point against the grip shape computed during
	 * the last paint; the given point is not used.
	 */
	@Override
	public boolean screenTouch(Point3f screenPoint)
	{
		// Stays false before the first draw, because gripShape is still null.
		boolean toRet = false;
		if(grip.isVisible())
		{
			Point cursorOnPanel = IceBoxApp.getMainPanel().getRender2D().getCursorPoint();
			if(gripShape != null && gripShape.contains(cursorOnPanel.x, cursorOnPanel.y))
			{
				toRet = true;
			}
		}
		return toRet;
	}

	@Override
	public void mouseOver(Point3f screenPoint, Render2D render2D) 
	{
		grip.mouseOver(screenPoint, render2D);
	}

	@Override
	public void mousePressed(MouseEvent e, boolean shift,
			Point3f snappedPointInitial) {
		// Setting the flag makes the next paint use selectedColor.
		beingDragged = true;
		grip.mousePressed(e, shift, snappedPointInitial);
	}

	@Override
	public void mouseReleased(MouseEvent e, boolean shift,
			Point3f snappedPointInitial) {
		beingDragged = false;
		grip.mouseReleased(e, shift, snappedPointInitial);
	}

	@Override
	public void mouseDragged(MouseEvent e, boolean shift,
			Point3f snappedPointInitial) {
		beingDragged = true;
		grip.mouseDragged(e, shift, snappedPointInitial);
	}

	public boolean isPartOfElevation()
	{
		// True when the parent is an elevation layer or a transform node.
		return getParent() instanceof Ice2DElevationLayerNode || getParent() instanceof Ice2DTransformNode;
	}

	public Point3f getGripLocationWorldSpace() 
	{
		// Uses the entity's own conversion, so the result does not depend on the view transform or
		// zoom.
		return entity.convertPointToWorldSpace(grip.getLocation());
	}

	public Point3f getGripAnchorWorldSpace() 
	{
		return entity.convertPointToWorldSpace(grip.getAnchorLocation());
	}

	public boolean screenTouchBoxSelect(Rectangle2D r)
	{
		boolean toRet = false;
		if(isVisible())
		{
			// The anchor is tested rather than the grip point, and only its x and y count, so r
			// must be in world coordinates.
			Point3f anchor = getGripAnchorWorldSpace();
			if(r.contains(anchor.x, anchor.y))
			{
				toRet = true;
			}
		}
		return toRet;
	}

	public void setGripSize(int gripSize)
	{
		this.gripSize = gripSize;
	}

	@Override
	public Set<Selectable> pickInCube(BoundingCube cube, Shape movingPoly,
			Set<Selectable> toRet) 
	{
		//Intentionally empty	
		return toRet;
	}

	@Override
	public Selectable pick(Ray ray, Point3f realPoint) 
	{
		// Ray picking never returns a grip.
		return null;
	}

	@Override
	public void setShowChoices(boolean selected) 
	{
		return;
		//intentionally left blank
	}

	@Override
	public void cancelAction() 
	{
		this.beingDragged = false;
		// Clears the highlight before telling the contributor to drop its action.
		grip.cancel();
	}

	protected void calculateGripShape(Point3f realGripLocation, int xOffset, int yOffset, int width, int height) 
	{
		// The rectangle is built around the origin, then rotated about it and moved to the grip
		// location. The rotation therefore turns the square about its centre when the offsets
		// centre it.
		gripShape = new Rectangle2D.Float(xOffset, yOffset, width, height);

		AffineTransform at = new AffineTransform();
		at.translate(realGripLocation.x, realGripLocation.y);
		at.rotate(-rotation);
		gripShape = MathUtilities.getTransformedShape(at, gripShape);
	}

	public void setColor(Color color) 
	{
		this.color = color;
	}

	public void setSelectedColor(Color selectedColor) 
	{
		this.selectedColor = selectedColor;
	}

	@Override
	public boolean wantsCursor() 
	{
		return true;
	}

	@Override
	public void paint(Graphics2D g2d, Transform3D T3D) 
	{
		// This overload hands drawing to the contributor; the square itself is drawn by the
		// protected paint overload.
		if(grip != null)
		{
			grip.paint(g2d, T3D);
		}
	}

	public void setRotation(double rotation) 
	{
		this.rotation = rotation;
	}
	
	@Override
	public String getID()
	{
		// Returns the contributor's ID, not the id passed to the constructor.
		return grip.getID();
	}
}
