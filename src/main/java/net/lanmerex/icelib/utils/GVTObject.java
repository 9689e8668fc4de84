package net.lanmerex.icelib.utils;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Vector;

import net.lanmerex.icebox.ICEDebugTree;
import net.lanmerex.utilities.MathUtilities;

import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.GVTTreeRendererListener;
import org.apache.batik.swing.svg.JSVGComponent;
import org.w3c.dom.Node;

/**
 * Shows an SVG file as a cached image at a render scale, with Y flipped to match Ice's coordinate
 * system.
 */
@Deprecated
public class GVTObject extends JSVGComponent implements GVTTreeRendererListener
{
	/**
	 * The SVG file width (a constant), always at scale =1.0f.
	 */
	private float        svgWidth_p   = -1;
	/**
	 * The SVG file height(a constant), always at scale =1.0f.
	 */
	private float        svgHeight_p  = -1;
	/**
	 * The current size of our data.
	 */
	float                currentScale = 1.0f;
	/**
	 * The file name after the last '/', e.g. "a/b/c.svg" gives "c.svg"; the whole URL when there
	 * is no '/'.
	 */
	private String       id           = null;
	Rectangle2D.Float    rect         = new Rectangle2D.Float();

	AffineTransform      rotateTransform;
	AffineTransform      translateTransform;
	AffineTransform      scaleTransform;
	private BufferedImage renderableImage = new BufferedImage(50, 50, BufferedImage.TYPE_INT_ARGB);
	private float renderScale = 1.0f;
	private Shape         outline;
	protected String url = "";

	/**
	 * Created lazily by getWaitForCollection and replaced by clearRenderToWaitForCollection.
	 */
	private static Vector waitForCollection;
	Vector                listeners           = new Vector();

	public float getSVGFileWidth()
	{
		return svgWidth_p;
	}

	public float getSVGFileHeight()
	{
		return svgHeight_p;
	}

	public String toString()
	{
		return id + "  " + renderableImage.getWidth() + "x" + renderableImage.getHeight();
	}

	public GVTObject()
	{
		// Null user agent, with events and selectable text turned on.
		super(null, true, true);
	}

	public GVTObject(String url)
	{
		this();
		this.url = url;
		id = url.substring(url.lastIndexOf("/") + 1);
		loadSVGDocument(url);
		addGVTTreeRendererListener(this);
	}

	/**
	 * Gets the url that this object was created from.
	 * @return the url that this object was created from.
	 */
	public String getURL() {
		return url;
	}

	public void draw(Graphics2D g)
	{
		if (renderableImage != null)
		{
			// Centres the image on the origin by moving it back half its size, e.g. a 101 pixel
			// width moves by -50.
			g.drawRenderedImage(renderableImage, AffineTransform.getTranslateInstance(-getSize().width / 2,-getSize().height / 2));
		}
	}

	public void paint(Graphics2D g, AffineTransform a, boolean selected, boolean debugSelected)
	{
		if (renderableImage != null)
		{
			// invert the y coordinate to line up with Ice's coordinate system
			AffineTransform t = AffineTransform.getScaleInstance(1, -1);
			// Works on a copy so the caller's transform is left unchanged.
			AffineTransform m = new AffineTransform(a);
			m.concatenate(t);
			g.drawRenderedImage(renderableImage, m);
			// if this is a selected component then draw an outline around it.
			if (selected || debugSelected)
			{
				if (selected && debugSelected)
				{
					g.setColor(ICEDebugTree.BOTH_SELECTED_COLOR);
				}
				else if (selected)
				{
					g.setColor(Color.RED);
				}
				else if (debugSelected)
				{
					g.setColor(ICEDebugTree.DEBUG_SELECTED_COLOR);
				}
				// The outline is in unscaled file units, so it is scaled by currentScale to line
				// up with the image rendered at that scale.
				Stroke ms = g.getStroke();
				g.setStroke(new BasicStroke(currentScale * .25f));
				m.concatenate(AffineTransform.getScaleInstance(currentScale, currentScale));
				g.draw(m.createTransformedShape(getGVTOutline()));
				// Restores the caller's stroke.
				g.setStroke(ms);
			}
		}
	}

	public Dimension getSize() {
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 10.6 becomes 11.
		return new Dimension((int) (getSVGWidth(renderScale) + 0.5), (int)(getSVGHeight(renderScale) + 0.5));
	}

	/**
	 * renderScale is set first; currentScale follows only once an image at that scale exists.
	 */
	public void reRender(float scale) {
        renderScale = scale;
        // scale the width and height up off the SVG file scales
        int width = (int) getSVGWidth(renderScale);
        // Sizes are truncated and then held at a minimum of 1 pixel, since an image can't be 0
        // wide.
        int height = (int) getSVGHeight(renderScale);

        // make sure it's at least a pixel
        if (width < 1) width = 1;
        if (height < 1) height = 1;

        // if smaller than file size then scale up the current image instead of starting over.
        if (((width < svgWidth_p) || (height < svgHeight_p)) && image != null) {
            // make the new image
            renderableImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            // scale the image up
            renderableImage.getGraphics().drawImage(image.getScaledInstance(width, height, Image.SCALE_SMOOTH), 0, 0, null);
            // The rescaled image is ready at once, so the scale is committed and listeners are
            // told right away.
            currentScale=renderScale;
            // left this intact even though we aren't truly rendering, keeps the redrawing going...
            fireEvents();
        }
        else {
            // Otherwise the scale takes effect only when gvtRenderingCompleted runs.
            setRenderingTransform(AffineTransform.getScaleInstance(renderScale, renderScale),false);
            // start a render.
            scheduleGVTRendering();
        }
    }
	public static void clearRenderToWaitForCollection()
	{
		waitForCollection = new Vector();
	}

	public static void addRendererToWaitFor(Object listener)
	{
		// only add if it hasn't already been added
		if ((!getWaitForCollection().contains(listener)) && (listener != null))
		{
			waitForCollection.add(listener);
		}
	}
	public static void removeRendererToWaitFor(Object listener)
	{
		waitForCollection.remove(listener);
	}
	public static boolean allRenderingDone()
	{
		boolean           done                 = true;		
		return done;
	}
	/**
	 * Creates the collection on first use.
	 */
	public static Vector getWaitForCollection()
	{
		if (waitForCollection == null)
		{
			waitForCollection = new Vector();
		}
		return waitForCollection;
	}

	/**
	 * Get the default height of this SVG file as defined in the file itself.  This is done by
	 * looking into the XML and finding the height parameter of the root "svg" element. 
	 * @return the height of this file scaled by the current scale factor (not necessarily the size of the current data)
	 */
	public float getSVGHeight()
	{
		return getSVGHeight(currentScale);
	}

	/**
	 * Get the default height of this SVG file as defined in the file itself.  This is done by
	 * looking into the XML and finding the height parameter of the root "svg" element. 
	 * @return the height of this file scaled by the given scale factor (not necessarily the size of the current data)
	 */
	public float getSVGHeight(float scale)
	{
		// -1 means the height hasn't been read from the file yet; once read it is kept for later
		// calls.
		if (svgHeight_p == -1)
		{
			if (svgDocument != null)
			{
				Node svg = svgDocument.getElementsByTagName("svg").item(0);
				if (svg != null)
				{
					Node height = svg.getAttributes().getNamedItem("height");
					if (height != null)
					{
						String hString = height.getNodeValue();
						// A plain number or a "px" value is read; any other unit or a percentage
						// leaves the height unknown.
						svgHeight_p = parseLength(hString);
					}
				}
				else
				{
					System.out.println("Node svg=null");
				}
			}
		}
		// While the height is unknown this returns -scale and the lookup is tried again on the
		// next call.
		return (svgHeight_p) * scale;
	}


	/**
	 * Get the default widthe of this SVG file as defined in the file itself.  This is done by
	 * looking into the XML and finding the width parameter of the root "svg" element. 
	 * @return the width of this file scaled by the current scale factor (not necessarily the size of the current data)
	 */
	public float getSVGWidth()
	{
		return getSVGWidth(currentScale);
	}

	/**
	 * Get the default widthe of this SVG file as defined in the file itself.  This is done by
	 * looking into the XML and finding the width parameter of the root "svg" element. 
	 * @return the width of this file scaled by the given scale factor (not necessarily the size of the current data)
	 */
	public float getSVGWidth(float scale)
	{
		// -1 means the width hasn't been read from the file yet; once read it is kept for later
		// calls.
		if (svgWidth_p == -1)
		{
			if (svgDocument != null)
			{
				Node svg = svgDocument.getElementsByTagName("svg").item(0);
				if (svg != null)
				{
					Node width = svg.getAttributes().getNamedItem("width");
					if (width != null)
					{
						String wString = width.getNodeValue();
						// A plain number or a "px" value is read; any other unit or a percentage
						// leaves the width unknown.
						svgWidth_p = parseLength(wString);
					}
				}
				else
				{
					System.out.println("Node svg=null");
				}
			}
		}
		// While the width is unknown this returns -scale and the lookup is tried again on the next
		// call.
		return (svgWidth_p) * scale;
	}

	/**
	 * Reads a plain or "px" length; returns -1 when the value can't be read.
	 */
	private static float parseLength(String s)
	{
		String v = s.trim();
		if (v.endsWith("px"))
		{
			v = v.substring(0, v.length() - 2).trim();
		}
		return MathUtilities.parseFloat(v, -1);
	}
	/**
	 * Scale relative to the image as already rendered, e.g. asking for 2 when currentScale is 0.5
	 * gives 4; it also replaces scaleTransform.
	 */
	public AffineTransform calcTransform(float scale)
	{
		scaleTransform = AffineTransform.getScaleInstance((scale / currentScale), (scale / currentScale));
		return scaleTransform;
	}

	/**
	 * Absolute scale, meant for outlines kept in unscaled file units; it also replaces
	 * scaleTransform.
	 */
	public AffineTransform calcOutlineTransform(float scale)
	{
		scaleTransform = AffineTransform.getScaleInstance(scale, scale);
		return scaleTransform;
	}
	public void addGVTObjectListener(GVTObjectListener listener)
	{
		// A listener is added only once, and listeners are called in the order they were added.
		if (!listeners.contains(listener))
		{
			listeners.add(listener);
		}
	}

	public void removeGVTObjectListener(GVTObjectListener listener)
	{
		listeners.remove(listener);
	}

	public void fireEvents()
	{
		for (int i = 0;i < listeners.size(); i++)
		{
			((GVTObjectListener) listeners.elementAt(i)).gvtObjectRenderingFinished(this);
		}
	}

	public void gvtRenderingPrepare(GVTTreeRendererEvent e)
	{
	}

	public void gvtRenderingStarted(GVTTreeRendererEvent e)
	{
	}

	public void gvtRenderingCompleted(GVTTreeRendererEvent e)
	{
		// The new image and its scale are taken together so that paint and getSize agree.
		renderableImage = e.getImage();
		currentScale = renderScale;
		fireEvents();
	}

	public void gvtRenderingCancelled(GVTTreeRendererEvent e)
	{
	}

	public void gvtRenderingFailed(GVTTreeRendererEvent e)
	{
		// Listeners are told even when no image came out; renderableImage keeps its previous
		// content.
		fireEvents();
	}

	public void setScale(float scale) {
		reRender(scale);
	}

	public float getScale() {
		return renderScale;
	}
	
	
    public Shape getGVTOutline() {
		// The tree outline is kept once it is found.
		if (outline == null) {
			try {
				outline = this.renderer.getTree().getOutline();
			} catch (NullPointerException e) {
				// Until the renderer has a tree, a 1x1 placeholder is returned and not kept, so
				// the next call tries again.
				return new Rectangle2D.Float(1,1,1,1);
			}
		}
		return outline;
	}
}
