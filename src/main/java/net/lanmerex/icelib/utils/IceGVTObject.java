/*
 * Wraps a Batik SVG component that loads an SVG document and renders it at a scale taken from a 3D
 * transform, handing each finished image with its inverted render matrix to the first registered
 * listener as a stamp. The id constructor resolves the file through the resource manager, reads a
 * sibling .itf file of text annotations and the viewBox, then starts the document load on a new
 * thread that passes the work to the event dispatch thread. reRender does nothing until the loader
 * callbacks clear the loading flag. It then limits the rendered area and skips the work when the
 * first listener reports an image at nearly the same scale; otherwise it schedules a Batik
 * rendering. gvtRenderingCompleted fires the stamp, applies a pending second transform once, and
 * ends the first-render exemption from the area limit. File dimensions are read lazily from the
 * root svg element's width and height or its viewBox, then cached in the _p fields.
 */
package net.lanmerex.icelib.utils;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import com.dalmedex.vfs.file.VirtualFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.SVGTools;

import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.gvt.GVTTreeRendererListener;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderListener;
import org.apache.batik.swing.svg.JSVGComponent;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderListener;
import org.apache.log4j.Logger;
import org.w3c.dom.Node;

public class IceGVTObject extends JSVGComponent implements GVTTreeRendererListener, SVGDocumentLoaderListener {
    public static Logger logger = Logger.getLogger(IceGVTObject.class);
	private static final long serialVersionUID = 1L;

	/**
	 * A value of -1 means the width has not yet been read from the document; getSVGWidth fills it
	 * once and then keeps it.
	 */
	protected float svgWidth_p = -1;
	protected float svgHeight_p = -1;
	/**
	 * Stays 0 unless the width falls back to the viewBox, which also supplies this x origin.
	 */
	protected float svgX_p = 0;
	protected float svgY_p = 0;
	/**
	 * Matrix of the last accepted render, shrunk when the area limit applies; null until the first
	 * accepted reRender.
	 */
	private Matrix4f renderMatrix = null;
	/**
	 * Scale part of the last accepted render transform, including any shrink; it starts at 1 so
	 * getSVGWidth and getSVGHeight return the file size before any render.
	 */
	private Vector3d scaleVector = new Vector3d(1.0D,1.0D,1.0D);
	private String id = null;

	private Vector<IceGVTObjectListener> listeners = new Vector<IceGVTObjectListener>();
	/**
	 * Stays null unless a readable .itf file was loaded, so getTextObjects can return null.
	 */
	private Vector<IceGVTTextObject> textObjects = null;

	private Shape outline;
	/**
	 * Pending transform that gvtRenderingCompleted applies once, after the rendering in progress
	 * finishes.
	 */
	private Transform3D secondTransform = null;

    /**
     * Only the constructor's file URI fallback assigns this; isCatalogSVG tests it.
     */
    private String uri = "";

    /**
     * Keeps the unit rectangle until calculateSVGDimensions parses a viewBox.
     */
    private Rectangle2D.Float svgDimensions = new Rectangle2D.Float(0, 0, 1, 1);

    private Matrix4f insertionTransform = new Matrix4f();

    /**
     * Set from outside and independent of the uri test in isCatalogSVG.
     */
    boolean catalogGVT = false;
    
	/**
	 * Only a completed build clears the building flag, so after a cancelled or failed build
	 * hasBuiltTree stays false.
	 */
	private class BuilderListener implements GVTTreeBuilderListener {
		public void gvtBuildCancelled(GVTTreeBuilderEvent arg0) {
		}

		public void gvtBuildCompleted(GVTTreeBuilderEvent arg0) {
			building = false;
		}

		public void gvtBuildFailed(GVTTreeBuilderEvent arg0) {
		}

		public void gvtBuildStarted(GVTTreeBuilderEvent arg0) {
		} 
	}

	/**
	 * Registers the listeners but loads nothing, so loading stays true and reRender does nothing
	 * until a document load reports that it has finished.
	 */
	public IceGVTObject() {
		// Batik arguments: no user agent, events enabled, text not selectable.
		super(null, true, false);
        insertionTransform.setIdentity();
		addGVTTreeRendererListener(this);
		addSVGDocumentLoaderListener(this);
		addGVTTreeBuilderListener(new BuilderListener());
	}

	public IceGVTObject(String id) {
		super(null, true, false);

        addGVTTreeRendererListener(this);
		addSVGDocumentLoaderListener(this);
		addGVTTreeBuilderListener(new BuilderListener());

        insertionTransform.setIdentity();

        if(id != null) {
            // Keeps only the last path segment, e.g. "parts/valve.svg" becomes "valve.svg";
            // toString uses it.
            this.id = id.substring(id.lastIndexOf("/") + 1);
            VirtualFile file = IceResourceManager.getFile(id);
            if(!file.canRead()) {
                try {
                    // The fallback reads the id as a file: URI and keeps the file's path, with "/"
                    // between names. An id that is no such URI throws, and the catch below logs it.
                    String fix = new File(new URI(id)).getPath().replace('\\', '/');
                    this.uri = fix;
                    file = IceResourceManager.getFile(fix);
                    if(!file.exists()) {
                        logger.error(IceBoxApp.getLogTimeStamp() + "  IceGVTObject could not load file: " + file);
                    }
                } catch (Exception e) {
                	System.out.println("Automatically Generated Exception Log(IceGVTObject.java,121)["+e.getClass()+"]: "+e.getMessage());
                    e.printStackTrace();
                }
            }
            if(file.canRead()) {
                // The pattern is a regex anchored at the end, so "a/valve.svg" gives
                // "a/valve.itf"; a path that does not end in svg is left unchanged.
                VirtualFile itf = IceResourceManager.getFile(file.getPath().replaceFirst(".svg$", ".itf"));
                if(itf.canRead()) {
                    loadSVGitf(itf);
                }
                calculateSVGDimensions(file);
            }


            // The loader receives the original id, not the fallback path, and the new thread only
            // hands the load to the event dispatch thread.
            IceGVTObject.LoadRunnable loader = new IceGVTObject.LoadRunnable(id);
			new Thread(loader, "IceGVTObject.LoadDocumentThread").start();
		}
	}

	/**
	 * Each line is split on ";" and becomes a text object only with exactly 14 fields. A field
	 * that fails to parse logs an error and drops just that line, and the list is replaced with an
	 * empty one even when no line matches.
	 */
	private void loadSVGitf(VirtualFile file) {
		if(file == null || !file.canRead()) {
			return;
		}

		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(file.getStream()));
			String line = reader.readLine();
			
			textObjects = new Vector<IceGVTTextObject>();
			while(line != null) {
				// String.split drops trailing empty strings, so a line whose last fields are empty
				// yields fewer than 14 parts and is skipped.
				String[] sp = line.split(";");
				if(sp.length == 14) {
					try {
						String value = parseString(sp[0]);
						String layer = parseString(sp[1]);
						String text = parseString(sp[2]);
						javax.vecmath.Point3f point1 = MathUtilities.parseStringToPoint3f(sp[3]);
						javax.vecmath.Point3f point2 = MathUtilities.parseStringToPoint3f(sp[4]);
						float rotation = Float.parseFloat(sp[5]);
						boolean upsidedown = Boolean.parseBoolean(sp[6]);
						boolean backward = Boolean.parseBoolean(sp[7]);
						// field 8 is not used
						float height = Float.parseFloat(sp[9]);
						int alignment = Integer.parseInt(sp[10]);
						float scale = Float.parseFloat(sp[11]);
						String style = parseString(sp[12]);
						boolean visible = Boolean.parseBoolean(sp[13]);

						IceGVTTextObject object = new IceGVTTextObject(value);
						object.setLayer(layer);
						object.setText(text);
						object.setBlockInsertion(point1, point2);
						object.setRotation(rotation);
						object.setUpsidedown(upsidedown);
						object.setBackward(backward);
						object.setHeight(height);
						object.setAlignment(alignment);
						object.setScale(scale);
						object.setStyle(style);
						object.setVisible(visible);
						object.calculateFont();
						
						textObjects.add(object);
					} catch(Exception e) {
						logger.error("Error parsing .itf file " + file);
						e.printStackTrace();
					}
				}
				line = reader.readLine();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if(reader != null) {
					reader.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the argument unchanged; a null would throw, and the per-line catch would skip that
	 * line.
	 */
	private String parseString(String s) {
		if(s == null) {
			throw new NullPointerException();
		}
		return s;
	}
	
	public void printRendererListeners() {
		logger.trace("RendererListeners:");
		// Unchecked cast of the inherited Batik listener list, logged only at trace level.
		for(GVTTreeRendererListener listener: (List<GVTTreeRendererListener>) gvtTreeRendererListeners) {
			logger.trace("    " + listener);
		}
	}

	public String toString() {
		return id + " " + this.hashCode();
	}

	/**
	 * 
	 * @return the stated width of the SVG File.  Does not consider current 
	 * transforms
	 */
	public float getSVGFileWidth() {
		return svgWidth_p;
	}
	
	/**
	 * 
	 * @return the stated height of the SVG File.  Does not consider current 
	 * transforms
	 */
	public float getSVGFileHeight() {
		return svgHeight_p;
	}
	
	/**
	 * 
	 * @return the leftmost x of the SVG File.  Does not consider current 
	 * transforms
	 */
	public float getSVGFileX() {
		return svgX_p;
	}
	
	/**
	 * 
	 * @return the topmost y of the SVG File.  Does not consider current 
	 * transforms
	 */
	public float getSVGFileY() {
		return svgY_p;
	}
	/**
	 * @return the SVG width and height divided by the render scale.
	 */

	public Dimension getSize() {
		AffineTransform at = null;

		// Divides by the 0.01 render scale and rounds up; for example, width 200 at scale 1 gives
		// 20000.
		return new Dimension((int)Math.ceil((getSVGWidth() * (1 / getRenderScale()))), 
							 (int)Math.ceil((getSVGHeight() * (1 / getRenderScale()))));
	}
	
	/**
	 * The second transform is stored first so it is still pending when the rendering started by
	 * the first transform completes.
	 */
	public void reRender(Transform3D firstTransform, Transform3D secondTransform) {
		this.secondTransform = secondTransform;
		reRender(firstTransform);
	}

	/**
	 * Saved by reRender(Transform3D) so the no-argument reRender can replay it; while it is null,
	 * reRender() does nothing.
	 */
	Transform3D lastTransform;
	public void forceReRender() {
		if(!listeners.isEmpty()) {
			// Clears the first listener's stamp so the already-rendered check in reRender can then
			// report false.
			listeners.firstElement().clearRenderedStamp(this);
		}
		reRender();
	}
	
	public void reRender() {
		if(lastTransform != null) {
			reRender(lastTransform);
		}
	}

	private boolean isDebug() {
		return false;
	}
	
	/**
	 *
	 * @param transform the scale and location of where this SVG needs to be rendered
	 *
	 * Does nothing while the document is loading. If the area of the SVG at this
	 * transform is too big (after the first rendering), the render transform is
	 * scaled down. If the SVG is already rendered at about the same scale, nothing
	 * more is done; otherwise the SVG is scheduled to be rerendered.
	 */
	public void reRender(Transform3D transform) {
        // Returns before lastTransform is stored, so a transform given during loading is not
        // replayed later.
        if(loading) {
            return;
        }

        lastTransform = transform;

        Vector3d scaleVector = new Vector3d();
        transform.getScale(scaleVector);

        // Uses the requested transform's scale, not the stored scaleVector.
        float newWidth = getSVGWidth((float) scaleVector.x);
        float newHeight = getSVGHeight((float) scaleVector.y);

        float startArea = getSVGFileWidth() * getSVGFileHeight() * 4;
        float endArea = newWidth * newHeight * 4;
        // The limit is 50 times the file's area, capped by the application maximum but never below
        // 400000; a 100 by 50 file gives startArea 20000, so 1000000 unless the cap is lower.
        float maxArea = Math.max(Math.min(startArea * 50, IceBoxApp.MAXIMUM_SVG_SIZE), 400000);

        // The first rendering is never shrunk, whatever its area.
        if (firstTimeRendering || !(endArea > maxArea)) {
    		renderMatrix = new Matrix4f();
    		transform.get(renderMatrix);
            transform.getScale(this.scaleVector);
        } else {
    		Matrix4f shrinkTransform = new Matrix4f();
            // Area grows with the square of the scale, so the square root is taken; endArea
            // 4000000 with a limit of 1000000 gives scale 0.5, bringing the area down to exactly
            // the limit.
            float scale = (float) (1.0 / Math.sqrt(endArea / maxArea));
            shrinkTransform.setIdentity();
            shrinkTransform.setScale(scale);
    		renderMatrix = new Matrix4f();
    		transform.get(renderMatrix);
            transform.getScale(this.scaleVector);
    		// Post-multiplying applies the shrink to coordinates before the original transform, so
    		// its translation is unchanged.
    		renderMatrix.mul(shrinkTransform);
            // The stored scale is shrunk too, so getSVGWidth and getSVGHeight match the image
            // actually rendered.
            this.scaleVector.x *= scale;
            this.scaleVector.y *= scale;
            this.scaleVector.z *= scale;
        }

        AffineTransform affineTransform = new AffineTransform();
        MathUtilities.setAffineTransform(affineTransform, renderMatrix);

        boolean rendered = false;
        // Only the first listener is consulted.
        if(!listeners.isEmpty()) {
            rendered = listeners.firstElement().isGVTRendered(this);
        }

        if (rendered && MathUtilities.isSameAffineScale(affineTransform, getRenderingTransform(), 0.05)) {
            return;
        }

        // Applies the 0.01 render scale, e.g. a transform scale of 2 becomes 0.02.
        affineTransform.scale(getRenderScale(), getRenderScale());
        // With false Batik does not redraw here; the rendering starts only through
        // scheduleGVTRendering below.
        setRenderingTransform(affineTransform, false);

        // Failures are printed and not passed to the caller.
        try { scheduleGVTRendering(); } catch(Exception e) {
        	System.out.println("Automatically Generated Exception Log(IceGVTObject.java,396)["+e.getClass()+"]: "+e.getMessage());
            e.printStackTrace();
        }
    }

	/**
	 * Checks to see if this SVG can skip re-rendering because it has already
	 * been rendered and both transforms have about the same scale
	 *
	 * @param current - the current render transform
     * @param proposed - the proposed transform
	 * @return true of this SVG can skip rendering otherwise false
	 */

	public boolean canSkipRendering(AffineTransform current, AffineTransform proposed) {
		boolean rendered = false;
		if(!listeners.isEmpty()) {
			rendered = listeners.firstElement().isGVTRendered(this);
		}
		
		// Uses a looser 0.1 tolerance than the 0.05 used inside reRender.
		return rendered && MathUtilities.isSameAffineScale(current,
									                       proposed, 0.1);
	}
	
	/**
	          * This method will give you the correct height with any current
	          * transforms.
	          *
	          * @return the SVG file's absolute height according to the transform
	          */
	public float getSVGHeight() {
		return getSVGHeight((float)scaleVector.y);
	}
	
	protected float getSVGHeight(float scaleFactor) {
		// Parsed only once; after the first success the cached value is kept even if svgDocument
		// changes.
		if(svgHeight_p == -1 && svgDocument != null) {
		
			Node documentRoot = svgDocument.getElementsByTagName("svg").item(0);
			if (documentRoot != null) {
			   Node height = documentRoot.getAttributes().getNamedItem("height");

			   String hString = null;

			   // Only a plain or "px" height is read. Any other unit, a percentage or a missing
			   // height falls back to the viewBox, which must then exist.
			   if(height != null  && (hString = height.getNodeValue().replaceAll("px","").trim()).matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ) {
                            svgHeight_p = Float.parseFloat(hString);
                        } else {
                           // No absolute height, use the viewBox
                           String viewBox = documentRoot.getAttributes().getNamedItem("viewBox").getNodeValue();
                           String[] vBox = viewBox.split("\\s");
                           svgHeight_p = Float.parseFloat(vBox[3]);
                           svgY_p = Float.parseFloat(vBox[1]);
                        }
			}
		}
		
		return svgHeight_p * scaleFactor;
	}
	
	
	/**
	 * This method will give you the correct width with any current
	 * transforms.
	 *
	 * @return the SVG file's absolute width according to the transform
	 */
	public float getSVGWidth() {
		return getSVGWidth((float)scaleVector.x);
	}
	
	protected float getSVGWidth(float scaleFactor) {
		// Same lazy parsing as getSVGHeight, reading viewBox fields 2 and 0 instead.
		if(svgWidth_p == -1 && svgDocument != null) {
		
			Node documentRoot = svgDocument.getElementsByTagName("svg").item(0);
			
			if (documentRoot != null) {
			   Node width = documentRoot.getAttributes().getNamedItem("width");
			   String wString = null;
			   if(width != null && (wString = width.getNodeValue().replaceAll("px", "").trim()).matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?") ) {
                 svgWidth_p = Float.parseFloat(wString);
               } else {
                  // No absolute width, use the viewBox
                   String viewBox = documentRoot.getAttributes().getNamedItem("viewBox").getNodeValue();
                   String[] vBox = viewBox.split("\\s");
                   svgWidth_p = Float.parseFloat(vBox[2]);
                   svgX_p = Float.parseFloat(vBox[0]);
               }
			}
		}
		
		return svgWidth_p * scaleFactor;
	}
	
	public void addGVTObjectListener(IceGVTObjectListener listener) {
		// Duplicates are ignored; order matters because only the first element receives events and
		// answers render checks.
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeGVTObjectListener(IceGVTObjectListener listener) {
		listeners.remove(listener);
	}
	
	class EventThread implements Runnable {
		IceGVTObjectListener listener;
		IceGVTObject gvtObject;
		IceGVTStamp stamp;
		
		public EventThread(IceGVTObjectListener listener, IceGVTObject gvtObject, BufferedImage image, Matrix4f renderTransform) {
			this.listener = listener;
			this.gvtObject = gvtObject;
			this.stamp = new IceGVTStamp(image, renderTransform);
		}

		public void run() {
			listener.gvtObjectRenderingFinished(gvtObject, stamp);			
		}
	}

	/**
	 * Delivers on the calling thread to the first listener only; with no listeners the image is
	 * dropped.
	 */
	public void fireEvents(BufferedImage image, Matrix4f renderTransform) {
		if(listeners.isEmpty()) {
			return;
		}

		listeners.firstElement().gvtObjectRenderingFinished(this, new IceGVTStamp(image, renderTransform));
	}

	public void gvtRenderingPrepare(GVTTreeRendererEvent arg0) {
	}

	public void gvtRenderingStarted(GVTTreeRendererEvent arg0) {
	}

	public void gvtRenderingCompleted(GVTTreeRendererEvent arg0) {
		if (renderMatrix == null) {
			renderMatrix = new Matrix4f();
			renderMatrix.setIdentity();
		}

		// The clone keeps renderMatrix unchanged; the inverse maps the image back to the
		// transform's space, e.g. scale 2 becomes 0.5, and negating m11 then gives -0.5, flipping
		// the y direction.
		Matrix4f renderTransform = (Matrix4f) renderMatrix.clone();
		renderTransform.invert();

		renderTransform.m11 *= -1;

        // A null image skips the event, but the pending transform and the first-render flag are
        // still handled below.
        BufferedImage bufferedImage = arg0.getImage();

        if (bufferedImage != null) {
            if (isDebug()) {
                Graphics g = bufferedImage.getGraphics();
                g.setColor(Color.blue);
                int height = bufferedImage.getHeight();
                int width = bufferedImage.getWidth();

                g.drawLine(0, 0, width, height);
                g.drawLine(0, height, width, 0);

                getSize().toString();
                getInitialTransform();

                getPaintingTransform();

                getRenderingTransform();
                String widthString = "Width: " + getWidth();
                g.drawString("View: " + getViewingTransform(), 0, 15);
                g.drawString(widthString, 0, 30);
            }

            fireEvents(bufferedImage, renderTransform);
        }

        if (secondTransform != null) {
            Transform3D workingTransform3D = secondTransform;
            secondTransform = null; // cleared first so it is applied only once
            reRender(workingTransform3D);
        }
        // Cleared only after the pending transform's reRender, so that call is also exempt from
        // the area limit.
        firstTimeRendering = false;
	}

	public void gvtRenderingCancelled(GVTTreeRendererEvent arg0) {
	}

	public void gvtRenderingFailed(GVTTreeRendererEvent arg0) {
	}

	/**
	 * 
	 * @return the current size of the GVT shape as a Shape on the screen
	 * (note that this may be different than the SVGFileWidth or the SVGFileHeight
	 * dimensions).
	 */
	public Shape getGVTOutline() {
		// Cached after the first success; no other code in this class resets it, so later renders
		// at other scales keep this outline.
		if(outline == null) {
			try {
				AffineTransform at = new AffineTransform();
				Matrix4f matrix = new Matrix4f();
				matrix.setIdentity();
				matrix.setScale(getRenderScale());
				MathUtilities.setAffineTransform(at, matrix);
				outline = MathUtilities.getTransformedShape(at, renderer.getTree().getOutline());
			} catch(NullPointerException e) {
				return new Rectangle2D.Float(0, 0, 1, 1);
			}
		}
		return outline;
	}
	
	/**
	 * Only BuilderListener clears this flag, and both constructors register it.
	 */
	private boolean building = true;
	public boolean hasBuiltTree() {
		return !building;
	}

	/**
	 * Starts true, so reRender stays blocked until a loader callback reports the end of loading.
	 */
	private boolean loading = true;

	public void cleanup() {
		// Releases Batik's caches and the component on the event dispatch thread, where Swing work
		// belongs.
		GuiUtilities.runInEventDispatchThread(new Runnable(){
			public void run() {
				flushImageCache();
				if(renderer != null) {
					flush();
				}
				removeAll();
				dispose();
			}
		});
	}

	public boolean isCatalogSVG() {
        if(uri != null && IceBoxApp.CATALOG_ROOT != null) {
            // Plain substring test on the stored uri.
            return uri.contains(IceBoxApp.CATALOG_ROOT);

        }
        return false;
	}

    private boolean firstTimeRendering = true;

    protected void calculateSVGDimensions(VirtualFile svgFile) {
        SVGTools.ViewBox viewBox = SVGTools.parseViewBox(svgFile);
        // A missing or unparsable viewBox leaves the previous values.
        if(viewBox != null) {
            svgDimensions.height = viewBox.getHeight();
            svgDimensions.width  = viewBox.getWidth();
            svgDimensions.x      = viewBox.getX();
            svgDimensions.y      = viewBox.getY();
        }
    }

    public Rectangle2D.Float getSVGDimensions() {
        // Returns the field itself, so changes made by the caller affect this object.
        return svgDimensions;
    }

    public Vector<IceGVTTextObject> getTextObjects() {
        return textObjects;
    }

    public void documentLoadingCancelled(SVGDocumentLoaderEvent arg0) {
        loading = false;
    }

    public void documentLoadingCompleted(SVGDocumentLoaderEvent arg0) {
        loading = false;
    }

    public void documentLoadingFailed(SVGDocumentLoaderEvent arg0) {
        loading = false;
    }

    public void documentLoadingStarted(SVGDocumentLoaderEvent arg0) {
        loading = true;
    }

    public Matrix4f getInsertionTransform() {
        return insertionTransform;
    }

    /**
     * Resets the matrix to a pure translation, discarding any earlier content.
     */
    public void setInsertionPoint(Point3f point) {
        insertionTransform.setIdentity();
        insertionTransform.setTranslation(new Vector3f(point));
    }

    public boolean isCatalogGVT() {
        return catalogGVT;
    }

    public void setCatalogGVT(boolean catalogGVT) {
        this.catalogGVT = catalogGVT;
    }

    public Rectangle getRenderRect() {
        Dimension size = getSize();

        // Multiplying by the render scale undoes getSize's division, e.g. 20000 times 0.01 gives
        // 200, plus any rounding-up from getSize.
        return new Rectangle(0, 0, (int) (size.width * getRenderScale()), (int) (size.height * getRenderScale()));
    }

    public float getRenderScale() {
        // Batik renders at one hundredth of the requested scale; getSize, reRender, getRenderRect
        // and getGVTOutline all use this factor.
        return 0.01f;
    }

	/**
	 * Loads the SVG document on the event dispatch thread.
	 */
	private class LoadRunnable implements Runnable {
		private String loadURL;

		public LoadRunnable(String loadURL) {
			this.loadURL = loadURL;
		}

		public void run() {
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				public void run() {
					// Batik's load fires the document loader events that clear the loading flag.
					loadSVGDocument(loadURL);
				}
			});
		}
	}
}
