package net.lanmerex.icelib.utils;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;

import javax.media.j3d.Transform3D;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.MathUtilities;

import org.apache.batik.swing.gvt.GVTTreeRendererEvent;

/**
 * Draws its own path with Java2D instead of loading an SVG file; the path starts out as a closed
 * unit square.
 */
public class GVTParametricObject extends IceGVTObject
{
	private GeneralPath parametricPath;
	private float svgIPX = 0f;
	private float svgIPY = 0f;

	// parameters
	private Color color = Color.black;
	private Stroke stroke = new BasicStroke();
	private Composite alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f);
	private Color fillColor = null;
	private Composite fillAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER,1.0f);

	public GVTParametricObject(String type)
	{
		this();
	}

	public GVTParametricObject()
	{
		super(null);
		parametricPath = new GeneralPath();
		parametricPath.moveTo(0,0);
		parametricPath.lineTo(1,0);
		parametricPath.lineTo(1,1);
		parametricPath.lineTo(0,1);
		parametricPath.lineTo(0,0);
		parametricPath.closePath();
	}

	public Shape getGVTOutline()
	{
		// Y is negated to match the flipped Y axis used when painting.
		Shape outline = MathUtilities.getTransformedShape(AffineTransform.getTranslateInstance(svgIPX, -svgIPY), parametricPath);
		return outline;
	}

	public Dimension getSize()
	{
		return super.getSize();
	}

	/**
	 * This method gets the height of this GVT object, it is used by parametric objects to get the size of the object
	 * @return The height of the SVG file...
	 */
	public float getSVGFileHeight()
	{
		// getBounds rounds out to whole units, e.g. a path running from 0 to 2.5 gives 3.
		return ((float) parametricPath.getBounds().height);
	}

	/**
	 * This method gets the width of this GVT object, it is used by parametric objects to get the size of the object
	 * @return The width of the SVG File...
	 */
	public float getSVGFileWidth()
	{
		return ((float) parametricPath.getBounds().width);
	}

	/**
	 * Get the default height of the size of the scaled parametric object.
	 * @param scale
	 * @return the height of the scaled parametric object
	 */
	public float getSVGHeight(float scale)
	{
		return ((float) parametricPath.getBounds().height * scale);
	}


	/**
	 * Get the default width of the size of the scaled parametric object.
	 * @param scale
	 * @return the width of the scaled parametric object
	 */
	public float getSVGWidth(float scale)
	{
		return ((float) parametricPath.getBounds().width * scale);
	}

	public void setAlphaComposite(Composite alphaComposite)
	{
		this.alphaComposite = alphaComposite;
	}

	public void setColor(Color color)
	{
		this.color = color;
	}

	/**
	 * AlphaComposite.getInstance throws IllegalArgumentException when opacity is outside 0 to 1.
	 */
	public void setFillOpacity(float opacity)
	{
		this.fillAlphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity);
	}

	/**
	 * A null fill colour means only the outline is drawn.
	 */
	public void setFillColor(Color color)
	{
		this.fillColor = color;
	}

	public void setStroke(float weight)
	{
		this.stroke = new BasicStroke(weight);
	}

	public void reRender() {
		super.reRender();
	}

	public void reRender(Transform3D transform, Transform3D totalTransform) {
		super.reRender(transform, totalTransform);
	}

	public void reRender(Transform3D renderingTransform) {
		super.reRender(renderingTransform);
	}

	protected void renderGVTTree()
	{
		// One extra pixel keeps a stroke that lies on the far edge inside the image.
		int height =  Math.round(getSVGHeight()) + 1;
		int width =  Math.round(getSVGWidth() + 1);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) image.getGraphics();

		Shape theShape = getRenderingTransform().createTransformedShape(parametricPath);

		// The fill is drawn before the outline so the outline ends up on top.
		if (fillColor != null)
		{
			g.setColor(fillColor);
			g.setStroke(stroke);
			g.setComposite(fillAlphaComposite);

			if(theShape != null) {
				try {
					g.fill(theShape);
				} catch (Exception e) {
					System.out.println("Automatically Generated Exception Log(GVTParametricObject.java,223)["
							+ e.getClass() + "]: " + e.getMessage());
					System.out.println(IceBoxApp.getLogTimeStamp()
							+ "ERROR [GVTParametricObject:renderGVTTree] Bad path or something... " + theShape);
				}
			}
		}
		g.setColor(color);
		g.setStroke(stroke);
		g.setComposite(alphaComposite);

		if(theShape != null) {
			try {
				g.draw(theShape);
			} catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(GVTParametricObject.java,241)["
						+ e.getClass() + "]: " + e.getMessage());
				System.out.println(IceBoxApp.getLogTimeStamp()
						+ "ERROR [GVTParametricObject:renderGVTTree] Bad path or something... " + theShape);
			}
		}

		// The image is handed over through gvtRenderingCompleted directly instead of through a
		// renderer.
		gvtRenderingCompleted(new GVTTreeRendererEvent(this,image));
	}

	public String toString()
	{
		return "GVTParametricObject " + this.hashCode();
	}

	/**
	 * Returns the live path, so editing it changes the size, outline and later renders.
	 */
	public GeneralPath getParametricPath()
	{
		return parametricPath;
	}

	public void setSvgIPX(float svgIPX)
	{
		this.svgIPX = svgIPX;
	}

	public void setSvgIPY(float svgIPY)
	{
		this.svgIPY = svgIPY;
	}

	public float getSvgIPX()
	{
		return svgIPX;
	}

	public float getSvgIPY()
	{
		return svgIPY;
	}
}
