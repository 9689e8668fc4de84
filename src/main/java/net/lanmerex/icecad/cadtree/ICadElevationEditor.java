/*
 * A Swing panel that draws a 2D elevation of one entity and lets the user pan, zoom, pick and
 * select parts of it. showEditor keeps one frame and one panel in static fields and reuses them.
 * Each call sets the entity, side and caption, then populateTree clears the Ice2DRootNode, has the
 * entity draw into it, aims the camera with setupView and rebuilds the transforms in
 * calcViewTransform. paint draws the nodes through finalCameraTransform, and the mouse handlers
 * map pixels back to world space through its inverse for picking. The panel listens to the
 * entity's solution so that model changes rebuild the drawing, and it stops listening when the
 * window closes.
 */
package net.lanmerex.icecad.cadtree;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.util.Iterator;
import java.util.Vector;

import javax.media.j3d.Transform3D;
import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;
import javax.vecmath.Vector4f;

import net.lanmerex.IceApp;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.OptionAttribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.apache.log4j.Logger;

/**
* Elevation editor window showing the 2D elevation of a single entity.
*
*/
public class ICadElevationEditor extends JPanel implements MouseListener, MouseMotionListener, MouseWheelListener, ComponentListener,
DataModelListener, WindowListener, KeyListener,CommandInterator {

	private static Logger logger = Logger.getLogger(ICadElevationEditor.class);
	/**
	 * Direction of the pick ray that getMouseOverEntity casts from the mouse's world-space point,
	 * along +z.
	 */
	public static final Vector3f RAY_DIR = new Vector3f(0f, 0f, 1f);
	
	private Vector3f panVector = new Vector3f();
	private Vector3f rotateVector = new Vector3f(3.14f, 0, 0);
	/**
	 * Pixels per world unit in the orthographic path. The mouse wheel multiplies or divides it by
	 * 0.89, and middle-drag panning divides pixel deltas by it.
	 */
	private float viewScale = 2;
	private float viewAngleIncr = 0.003925f;
	/**
	 * Camera inputs for Transform3D.lookAt. setupView places them from the entity's geometry, and
	 * middle-drag shifts viewPoint and viewTarget together.
	 */
	private Point3d viewPoint = new Point3d(0, 0, 1);
	private Point3d viewTarget = new Point3d(0, 0, 0);
	private Vector3d viewUp = new Vector3d(0, 1, 0);
	/**
	 * Corners of a 20-unit cube centred on the origin. Only drawPerspGrid reads them, as a depth
	 * cue in perspective mode.
	 */
	private Point3f p1 = new Point3f(-10, -10, -10);
	private Point3f p2 = new Point3f(10, -10, -10);
	private Point3f p3 = new Point3f(10, 10, -10);
	private Point3f p4 = new Point3f(-10, 10, -10);
	private Point3f p5 = new Point3f(-10, -10, 10);
	private Point3f p6 = new Point3f(10, -10, 10);
	private Point3f p7 = new Point3f(10, 10, 10);
	private Point3f p8 = new Point3f(-10, 10, 10);
	/**
	 * Pixel position of the last pick. Only getMouseOverEntity sets it, on a left-button release,
	 * and doPropertiesMenu and drawIndicatorChoicesGUI place their popups there.
	 */
	private Point3f mouseScreenPt = new Point3f();
	private Point3f mouseWorldPt = new Point3f();
	private Point3f mousePressedWorldPt = new Point3f();
	private Point3f mousePressedScreenPt = new Point3f();
	private Point3f mouseDraggedWorldPt = new Point3f();
	private Point3f mouseDraggedScreenPt = new Point3f();
	/**
	 * Pixel position of the previous drag event. Drag deltas are measured against it, so it must
	 * be updated after every drag.
	 */
	private Point3f mouseDraggedWorldPtOld = new Point3f();
	private Point3f mouseDraggedScreenPtOld = new Point3f();
	/**
	 * View transform from lookAt, rebuilt from the three view fields on every calcViewTransform
	 * call.
	 */
	private Transform3D cameraTransform = new Transform3D();
	/**
	 * Inverse of finalCameraTransform, used to turn mouse pixels into world points. It is
	 * recomputed together with the forward transform so that picking matches what was last drawn.
	 */
	private Transform3D finalCameraTransformInv = new Transform3D();
	/**
	 * World-to-pixel transform used to paint the node tree. It equals screenTransform times
	 * cameraTransform in orthographic mode and stays identity in perspective mode.
	 */
	private Transform3D finalCameraTransform = new Transform3D();
	private Transform3D cameraFrustumTransform = new Transform3D();
	/**
	 * screenScale flips y and screenTranslation moves the origin to the panel centre plus the pan
	 * offset. screenTransform is their product.
	 */
	private Transform3D screenScale = new Transform3D();
	private Transform3D screenTranslation = new Transform3D();
	private Transform3D screenTransform = new Transform3D();
	/**
	 * Button state from press and release events. mouseTwoDown enables panning in mouseDragged,
	 * and mouseTwoDown or mouseThreeDown makes paint draw the centre crosshair.
	 */
	private boolean mouseOneDown = false;
	private boolean mouseTwoDown = false;
	private boolean mouseThreeDown = false;
	/**
	 * Chooses the frustum path in calcViewTransform and the grid drawing in drawGrid.
	 */
	private boolean perspective = false;
	private boolean drawFocalPoint = false;
	/**
	 * Shared frame and panel. showEditor creates both on its first call and reuses them
	 * afterwards, and getInstance hands out the frame.
	 */
	private static JFrame instance = null;
	private static ICadElevationEditor elInstance = null;

	/* Data variables */
	private GenericElectricalBox currElectrical = null;
	/**
	 * Entity whose elevation is drawn. Its solution supplies listener registration, selection
	 * clearing, solution settings and the command module.
	 */
	private EntityObject electricalSolution = null;
	/**
	 * Root of the 2D node tree. populateTree clears and refills it, paint draws it, and
	 * getMouseOverEntity picks against it.
	 */
	private Ice2DRootNode electricalRoot2D = null;
	/**
	 * Stays -1 until setListenerId is called, and is passed to the entity's draw calls.
	 */
	private int listenerId = -1;

	/* Indicator choices */
	private boolean showIndicatorChoices = false;
	/**
	 * Holds alternating pairs: an OptionAttribute at each even index and a Vector of its possible
	 * values at the following odd index. drawIndicatorChoicesGUI depends on this layout.
	 */
	private Vector currentIndicatorChoices = new Vector();
	private Vector indicatorChoicesButtons = new Vector();
	/**
	 * Non-cyclic background gradient from mid grey at y = 0 to light grey at y = 600. Rows below
	 * 600 pixels keep the end colour.
	 */
	private GradientPaint gradient1 = new GradientPaint(0, 0, new Color(0.5f, 0.5f, 0.5f), 0, 600, new Color(0.9f, 0.9f, 0.9f), false);

	/* Menu elements */
	private JPopupMenu attributesMenu = new JPopupMenu();
	/**
	 * Extra pixel offsets added to the screen translation. Only calcViewTransform reads them.
	 */
	private float panX = 0;
	private float panY = 0;
	private String caption = null;
	/**
	 * Pre-rendered 100 × 30 button image; see EXButton.
	 */
	private EXButton propertiesButton = new EXButton("Properties", 100, 30);
	/**
	 * Updated by key events on the frame. While either key is held, a left click adds to the
	 * current selection instead of replacing it.
	 */
	private boolean shiftPressed = false;
	private boolean controlPressed = false;
	/**
	 * Replaced on every showEditor call.
	 */
	private ICadIceDocumentListener docListener = null;

public ICadElevationEditor() {

	/* Register the mouse listeners */
	addMouseMotionListener(this);
	addMouseListener(this);
	addMouseWheelListener(this);

	/* Register the componentListener for resize and visible events */
	addComponentListener(this);
	// The panel has no size yet, so getWidth and getHeight are 0 and the screen origin sits at
	// (panX, -panY) until componentShown or componentResized recompute it.
	calcViewTransform();
	electricalRoot2D = new Ice2DRootNode("Electrical");
	electricalRoot2D.setSide(0);
	electricalRoot2D.setPaintEverythingLOD();
}

/* Show the elevation editor, creating its window on first use. */
public static JFrame showEditor(EntityObject e, int side, String caption, ICadIceDocumentListener listener) {

	// First call: setEntity runs populateTree once while the side is still 0 and the frame does
	// not exist. The frame is then built and shown, and populateTree runs again after setSide so
	// that the requested side is drawn.
	if (instance == null) {
		elInstance = new ICadElevationEditor();
		elInstance.docListener = listener;
		elInstance.setEntity(e);
		instance = new JFrame();
		// Key events are taken from the frame, not the panel, so shift and control tracking
		// depends on the frame having focus.
		instance.addWindowListener(elInstance);
		instance.addKeyListener(elInstance);
		instance.setIconImage(Toolkit.getDefaultToolkit().createImage(Path.ICE_2D_ICONS + "icecadicon.png"));
		instance.getContentPane().add(elInstance);
		instance.setSize(600, 400);
		instance.setAlwaysOnTop(true);
		instance.setVisible(true);
		elInstance.setSide(side);
		elInstance.setCaption(caption);
		// This second rebuild is the one that uses the requested side and the panel's real size.
		elInstance.populateTree();
		return instance;
	}

	/* If it is already open, handle it properly */
	else {
		// Reuse path: the same steps against the existing frame, which is made visible again if it
		// was hidden or closed.
		elInstance.docListener = listener;
		elInstance.setEntity(e);
		if (instance.isVisible() == false) {
			instance.setVisible(true);
		}
		elInstance.setSide(side);
		elInstance.setCaption(caption);
		elInstance.populateTree();
		return instance;
	}
}

public static JFrame getInstance() {

	return instance;
}

/**
 * Rebuilds the whole drawing. Any failure in the entity's draw call is printed and logged, and the
 * view is still aimed and repainted with whatever nodes were added before the failure.
 */
public void populateTree() {

	electricalRoot2D.removeAll();
	// ElevationEntity instances are marked dirty and drawn with draw2D. Every other entity type
	// goes through draw2DElevation with its boolean flag set to true.
	if (electricalSolution instanceof ElevationEntity) {
		try {
			((ElevationEntity) electricalSolution).setDirty();
			((ElevationEntity) electricalSolution).draw2D(listenerId, electricalRoot2D, electricalSolution.getSolution()
				.getSolutionSetting());
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadElevationEditor.java,247)[" + e.getClass() + "]: "
				+ e.getMessage());
			logger.debug("Electrical editor can't do draw2D, solution is nulll");
		}
	}
	else {
		try {
			electricalSolution.draw2DElevation(listenerId, electricalRoot2D, true, electricalSolution.getSolution()
				.getSolutionSetting());
		}
		catch (Exception e) {
			System.out.println("Automatically Generated Exception Log(ICadElevationEditor.java,258)[" + e.getClass() + "]: "
				+ e.getMessage());
			logger.debug("Electrical editor can't do draw2D, solution is nulll");
		}
	}
	// Uses the side stored on the root by setSide, then rebuilds the transforms because setupView
	// has moved the camera.
	setupView(electricalRoot2D.getSide());
	calcViewTransform(); 
	repaint();
}

/**
* Paint the gradient box that contains the CAD picture of the one Elevation.
*/
@Override
public void paint(Graphics graphics) {

	// Overrides paint rather than paintComponent, so it covers the whole panel itself. The layers
	// are: gradient, grid (perspective only), caption, node tree, then the crosshair while the
	// middle or right button is held.
	Graphics2D g2d = (Graphics2D) graphics;
	((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	((Graphics2D) graphics).setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	// The previous paint is restored after the fill so that the gradient does not carry over into
	// the grid and text drawing.
	Paint storePaint = g2d.getPaint();
	graphics.setColor(Color.BLACK);
	g2d.setPaint(gradient1);
	graphics.fillRect(0, 0, getWidth(), getHeight());
	g2d.setPaint(storePaint);
	drawGrid(graphics);
	// Plain string concatenation, so a null caption shows as "Elevation:null".
	graphics.drawString("Elevation:" + caption, 5, 15);

	/* Paint tree; exceptions such as concurrent modification are ignored */
	try {
		// Exceptions are caught so that a failure in the node tree, such as a concurrent
		// modification during a rebuild, does not propagate out of the Swing paint call.
		electricalRoot2D.paint((Graphics2D) graphics, finalCameraTransform);
	}
	catch (Exception e) {
		System.out.println("Automatically Generated Exception Log(ICadElevationEditor.java,294)[" + e.getClass() + "]: "
			+ e.getMessage());
		logger.debug("GenericElevationEditor.paint(): concurent modification, ignored");
	}
	if (mouseThreeDown || mouseTwoDown) {
		drawScreenFocalPoint(graphics);
	}

	if (showIndicatorChoices) {
	}
}

/**
* Draw the grid; only the perspective grid is drawn.
*/
private void drawGrid(Graphics graphics) {

	// Nothing is drawn here in orthographic mode.
	graphics.setColor(Color.LIGHT_GRAY);
	if (perspective) {
		drawPerspGrid(graphics);
	}
}

/**
* Basic ice2DRootNode zoom pan ..etc.
*/
private void calcViewTransform() {

	// Every transform is reset first, so each call builds the view only from the current fields
	// and nothing accumulates between calls.
	cameraTransform.setIdentity();
	finalCameraTransform.setIdentity();
	cameraFrustumTransform.setIdentity();
	screenTransform.setIdentity();
	screenScale.setIdentity();
	screenTranslation.setIdentity();
	screenScale.setScale(new Vector3d(1, -1, 1));
	// Example: for a 600 × 400 panel with no pan, the translation is (300, -200). After the y flip
	// the world origin lands at pixel (300, 200), the panel centre, and larger world y moves up
	// the screen.
	screenTranslation.setTranslation(new Vector3d((getWidth() / 2) + panX, -(getHeight() / 2) - panY, 0));
	screenTransform.mul(screenScale);
	screenTransform.mul(screenTranslation);
	// In perspective mode only the camera and frustum transforms are built. finalCameraTransform
	// stays identity, and drawPerspGrid applies the projection itself.
	if (perspective) {
		cameraFrustumTransform.perspective(0.0065f, 0.95f, 0, 100);
		cameraTransform.lookAt(viewPoint, viewTarget, viewUp);
	}
	else {
		cameraTransform.lookAt(viewPoint, viewTarget, viewUp);
		// Applies viewScale to the screen transform's scale part. With the default of 2, one world
		// unit spans about two pixels.
		screenTransform.setScale(viewScale);
		finalCameraTransform.mul(screenTransform);
		// Product order matters: a world point goes through the lookAt view first, then through
		// the screen scale and translation.
		finalCameraTransform.mul(cameraTransform);
	}
	finalCameraTransformInv.set(finalCameraTransform);
	// Recomputed on every call, so any change to the view fields or the panel size must go through
	// this method before the next pick.
	finalCameraTransformInv.invert();
}

/**
 * Prints Math.PI and its float cast. It does not touch the editor.
 */
public static void main(
	String[] args) {

	System.out.println(" Double PI: " + Math.PI);
	System.out.println(" Float  PI: " + (float) Math.PI);
}

@Override
public void mouseClicked(
	MouseEvent e) {

}

@Override
public void mousePressed(
	MouseEvent e) {

	// The press point is kept in both pixel and world coordinates, the world point through the
	// current inverse transform.
	mousePressedScreenPt.x = e.getX();
	mousePressedScreenPt.y = e.getY();
	mousePressedWorldPt = new Point3f(mousePressedScreenPt);
	finalCameraTransformInv.transform(mousePressedWorldPt);
	if (e.getButton() == MouseEvent.BUTTON1) {
		mouseOneDown = true;
	}
	// Both drag points are seeded with the press point, so the first drag delta is measured from
	// the press and not from an older position.
	if (e.getButton() == MouseEvent.BUTTON2) {
		mouseTwoDown = true;
		mouseDraggedScreenPt.set(mousePressedScreenPt);
		mouseDraggedScreenPtOld.set(mousePressedScreenPt);
	}
	if (e.getButton() == MouseEvent.BUTTON3) {
		doPropertiesMenu();
	}
	repaint();
}

@Override
public void mouseReleased(
	MouseEvent e) {

	if (e.getButton() == MouseEvent.BUTTON1) {
		mouseOneDown = false;
		showIndicatorChoices = false;
		currentIndicatorChoices.clear();
		// The null check is needed because a previous release has already set the menu to null.
		if (attributesMenu != null) {
			attributesMenu.setVisible(false);
		}
		attributesMenu = null;
		// The pick uses the release position, so a left click selects whatever lies under the
		// cursor when the button comes up.
		Selectable s = getMouseOverEntity(e); 
		handleSelection(s);
	}
	if (e.getButton() == MouseEvent.BUTTON2) {
		mouseTwoDown = false;
	}
	if (e.getButton() == MouseEvent.BUTTON3) {
		mouseThreeDown = false;
	}
	repaint();
}

@Override
public void mouseEntered(
	MouseEvent e) {

}

@Override
public void mouseExited(
	MouseEvent e) {

}

@Override
public void mouseDragged(
	MouseEvent e) {

	// The transform is recomputed and the previous point updated on every drag event, even when
	// neither the middle nor the right button is held.
	mouseDraggedScreenPt.x = e.getX();
	mouseDraggedScreenPt.y = e.getY();
	mouseDraggedWorldPt = new Point3f(mouseDraggedScreenPt);
	if (mouseTwoDown) {
		// Pixel deltas divided by viewScale become world units. Example: with viewScale 2, a
		// 10-pixel horizontal drag gives dx = 5, and viewPoint and viewTarget both move 5 units
		// along world x. The shift uses world x and y whatever way the camera faces.
		float dx = (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x) / viewScale;
		float dy = (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y) / viewScale;
		// Moving both points keeps the viewing direction unchanged. y is added because screen y
		// grows downward.
		viewPoint.set(viewPoint.x - dx, viewPoint.y + dy, viewPoint.z);
		viewTarget.set(viewTarget.x - dx, viewTarget.y + dy, viewTarget.z);
	}
	// Moves only viewPoint, by 0.01 world units per pixel, which changes the viewing direction
	// instead of panning.
	if (mouseThreeDown) {
		float dx = (mouseDraggedScreenPt.x - mouseDraggedScreenPtOld.x) * 0.01f;
		float dy = (mouseDraggedScreenPt.y - mouseDraggedScreenPtOld.y) * 0.01f;
		viewPoint.set(viewPoint.x + dx, viewPoint.y + dy, viewPoint.z);
	}
	calcViewTransform();
	// Must come after the deltas are used, so that each event measures only the movement since the
	// previous one.
	mouseDraggedScreenPtOld.set(mouseDraggedScreenPt);
	repaint();
}

@Override
public void mouseMoved(
	MouseEvent e) {

	repaint();
}

private Selectable getMouseOverEntity(
	MouseEvent e) {

	// Maps the pixel through the inverse transform to a world point, casts a ray from there along
	// RAY_DIR and asks the root node for a hit. handleSelection treats a null result as a click on
	// empty space.
	Selectable pickedSelect = null;
	mouseScreenPt.x = e.getX();
	mouseScreenPt.y = e.getY();
	mouseWorldPt = new Point3f(mouseScreenPt);
	finalCameraTransformInv.transform(mouseWorldPt);
	// The mouse point is also stored in mouseScreenPt, which decides where later popups appear.
	Ray rayTest = new Ray(mouseWorldPt, RAY_DIR);
	pickedSelect = electricalRoot2D.pick(rayTest, mouseWorldPt);
	return pickedSelect;
}

@Override
public void mouseWheelMoved(
	MouseWheelEvent e) {

	// A positive rotation zooms out and a negative one zooms in. One step each way
	// restores the scale: 2 × 0.89 = 1.78, and 1.78 / 0.89 = 2.
	if (e.getWheelRotation() > 0) {
		// zoom out
		viewScale *= 0.89f;
	}
	else if (e.getWheelRotation() < 0) {
		// zoom in
		viewScale /= 0.89f;
	}
	// A rotation of 0, which some high-resolution wheels report, leaves viewScale unchanged but
	// still rebuilds and repaints.
	calcViewTransform();
	repaint();
}

/**
* Maybe used for visual aiding, draw parallel plane grid
*/
private void drawParallelGrid(
	Graphics graphics) {

	// draw the grid
	Point3f p1 = new Point3f();
	// Each pass draws 101 lines, with i from -50 to 50, across the y = 0 plane. The ends are
	// projected through finalCameraTransform and truncated to whole pixels.
	Point3f p2 = new Point3f();
	for (int i = -50; i <= 50; i++) {
		p1.set(i, 0, -50);
		p2.set(i, 0, 50);
		finalCameraTransform.transform(p1);
		finalCameraTransform.transform(p2);
		graphics.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
	}
	for (int i = -50; i <= 50; i++) {
		p1.set(-50, 0, i);
		p2.set(50, 0, i);
		finalCameraTransform.transform(p1);
		finalCameraTransform.transform(p2);
		graphics.drawLine((int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);
	}

	// draw the axis lines
	Point3f p001 = new Point3f();
	// Unit points on each axis are projected with the origin to draw short labelled red x, green y
	// and blue z axis lines.
	Point3f p002 = new Point3f(1, 0, 0);
	Point3f p003 = new Point3f(0, 1, 0);
	Point3f p004 = new Point3f(0, 0, 1);
	finalCameraTransform.transform(p001);
	finalCameraTransform.transform(p002);
	finalCameraTransform.transform(p003);
	finalCameraTransform.transform(p004);
	graphics.setColor(Color.RED);
	graphics.drawLine((int) p001.x, (int) p001.y, (int) p002.x, (int) p002.y);
	graphics.drawString("x", (int) p002.x, (int) p002.y);
	graphics.setColor(Color.GREEN);
	graphics.drawLine((int) p001.x, (int) p001.y, (int) p003.x, (int) p003.y);
	graphics.drawString("y", (int) p003.x, (int) p003.y);
	graphics.setColor(Color.BLUE);
	graphics.drawLine((int) p001.x, (int) p001.y, (int) p004.x, (int) p004.y);
	graphics.drawString("z", (int) p004.x, (int) p004.y);
	// Leaves the graphics colour set to yellow for whatever the caller draws next.
	graphics.setColor(Color.YELLOW);
}

private void drawPerspGrid(
	Graphics graphics) {

	// w = 1 makes these homogeneous points, so the translation parts of the camera and frustum
	// transforms apply to them.
	Vector4f p1h = new Vector4f(p1.x, p1.y, p1.z, 1f);
	Vector4f p2h = new Vector4f(p2.x, p2.y, p2.z, 1f);
	Vector4f p3h = new Vector4f(p3.x, p3.y, p3.z, 1f);
	Vector4f p4h = new Vector4f(p4.x, p4.y, p4.z, 1f);
	Vector4f p5h = new Vector4f(p5.x, p5.y, p5.z, 1f);
	Vector4f p6h = new Vector4f(p6.x, p6.y, p6.z, 1f);
	Vector4f p7h = new Vector4f(p7.x, p7.y, p7.z, 1f);
	Vector4f p8h = new Vector4f(p8.x, p8.y, p8.z, 1f);
	cameraTransform.transform(p1h);
	cameraTransform.transform(p2h);
	cameraTransform.transform(p3h);
	cameraTransform.transform(p4h);
	cameraTransform.transform(p5h);
	cameraTransform.transform(p6h);
	cameraTransform.transform(p7h);
	cameraTransform.transform(p8h);
	// The frustum transform runs after the camera transform. Its output still needs the divide by
	// w below.
	cameraFrustumTransform.transform(p1h);
	cameraFrustumTransform.transform(p2h);
	cameraFrustumTransform.transform(p3h);
	cameraFrustumTransform.transform(p4h);
	cameraFrustumTransform.transform(p5h);
	cameraFrustumTransform.transform(p6h);
	cameraFrustumTransform.transform(p7h);
	cameraFrustumTransform.transform(p8h);
	// Perspective divide: dividing x, y and z by w turns the clip-space results into projected
	// points before the screen transform places them in pixels.
	Point3f p11 = new Point3f(p1h.x / p1h.w, p1h.y / p1h.w, p1h.z / p1h.w);
	Point3f p12 = new Point3f(p2h.x / p2h.w, p2h.y / p2h.w, p2h.z / p2h.w);
	Point3f p13 = new Point3f(p3h.x / p3h.w, p3h.y / p3h.w, p3h.z / p3h.w);
	Point3f p14 = new Point3f(p4h.x / p4h.w, p4h.y / p4h.w, p4h.z / p4h.w);
	Point3f p15 = new Point3f(p5h.x / p5h.w, p5h.y / p5h.w, p5h.z / p5h.w);
	Point3f p16 = new Point3f(p6h.x / p6h.w, p6h.y / p6h.w, p6h.z / p6h.w);
	Point3f p17 = new Point3f(p7h.x / p7h.w, p7h.y / p7h.w, p7h.z / p7h.w);
	Point3f p18 = new Point3f(p8h.x / p8h.w, p8h.y / p8h.w, p8h.z / p8h.w);
	screenTransform.transform(p11);
	screenTransform.transform(p12);
	screenTransform.transform(p13);
	screenTransform.transform(p14);
	screenTransform.transform(p15);
	screenTransform.transform(p16);
	screenTransform.transform(p17);
	screenTransform.transform(p18);
	graphics.setColor(Color.ORANGE);
	graphics.fillOval((int) p11.x - 2, (int) p11.y - 2, 4, 4);
	graphics.fillOval((int) p12.x - 2, (int) p12.y - 2, 4, 4);
	graphics.fillOval((int) p13.x - 2, (int) p13.y - 2, 4, 4);
	graphics.fillOval((int) p14.x - 2, (int) p14.y - 2, 4, 4);
	graphics.fillOval((int) p15.x - 2, (int) p15.y - 2, 4, 4);
	graphics.fillOval((int) p16.x - 2, (int) p16.y - 2, 4, 4);
	graphics.fillOval((int) p17.x - 2, (int) p17.y - 2, 4, 4);
	graphics.fillOval((int) p18.x - 2, (int) p18.y - 2, 4, 4);
	// Twelve cube edges: the first face through corners 1 to 4, four edges joining corner n to
	// corner n+4, and the opposite face through corners 5 to 8.
	graphics.drawLine((int) p11.x, (int) p11.y, (int) p12.x, (int) p12.y);
	graphics.drawLine((int) p12.x, (int) p12.y, (int) p13.x, (int) p13.y);
	graphics.drawLine((int) p13.x, (int) p13.y, (int) p14.x, (int) p14.y);
	graphics.drawLine((int) p11.x, (int) p11.y, (int) p14.x, (int) p14.y);
	graphics.drawLine((int) p11.x, (int) p11.y, (int) p15.x, (int) p15.y);
	graphics.drawLine((int) p12.x, (int) p12.y, (int) p16.x, (int) p16.y);
	graphics.drawLine((int) p13.x, (int) p13.y, (int) p17.x, (int) p17.y);
	graphics.drawLine((int) p14.x, (int) p14.y, (int) p18.x, (int) p18.y);
	graphics.drawLine((int) p15.x, (int) p15.y, (int) p16.x, (int) p16.y);
	graphics.drawLine((int) p16.x, (int) p16.y, (int) p17.x, (int) p17.y);
	graphics.drawLine((int) p17.x, (int) p17.y, (int) p18.x, (int) p18.y);
	graphics.drawLine((int) p18.x, (int) p18.y, (int) p15.x, (int) p15.y);
	Point3f l1 = new Point3f();
	Point3f l2 = new Point3f();
	Vector4f p0001 = new Vector4f();
	Vector4f p0002 = new Vector4f();
	graphics.setColor(Color.GRAY);
	// Same 101-line grid on the y = 0 plane as drawParallelGrid, but projected through the
	// perspective path.
	for (int i = -50; i <= 50; i++) {
		p0001.set(i, 0f, -50f, 1f);
		p0002.set(i, 0f, 50f, 1f);
		cameraTransform.transform(p0001);
		cameraTransform.transform(p0002);
		cameraFrustumTransform.transform(p0001);
		cameraFrustumTransform.transform(p0002);
		// A segment is drawn only when both ends have positive w. An end at or behind the camera
		// would divide by zero or flip sign and give a wild line.
		if (p0002.w > 0 && p0001.w > 0) {
			l1.set(p0001.x / p0001.w, p0001.y / p0001.w, p0001.z / p0001.w);
			l2.set(p0002.x / p0002.w, p0002.y / p0002.w, p0002.z / p0002.w);
			screenTransform.transform(l1);
			screenTransform.transform(l2);
			graphics.drawLine((int) l1.x, (int) l1.y, (int) l2.x, (int) l2.y);
		}
	}
	for (int i = -50; i <= 50; i++) {
		p0001.set(-50f, 0f, i, 1f);
		p0002.set(50f, 0f, i, 1f);
		cameraTransform.transform(p0001);
		cameraTransform.transform(p0002);
		cameraFrustumTransform.transform(p0001);
		cameraFrustumTransform.transform(p0002);
		if (p0002.w > 0 && p0001.w > 0) {
			l1.set(p0001.x / p0001.w, p0001.y / p0001.w, p0001.z / p0001.w);
			l2.set(p0002.x / p0002.w, p0002.y / p0002.w, p0002.z / p0002.w);
			screenTransform.transform(l1);
			screenTransform.transform(l2);
			graphics.drawLine((int) l1.x, (int) l1.y, (int) l2.x, (int) l2.y);
		}
	}
}

private void drawScreenFocalPoint(
	Graphics graphics) {

	// Marks the panel centre with a dot and two lines spanning the full width and height.
	int width = getWidth();
	int height = getHeight();
	Point3f p = new Point3f(width / 2, height / 2, 0f);
	graphics.setColor(Color.YELLOW);
	graphics.fillOval((int) p.x - 2, (int) p.y - 2, 4, 4);
	graphics.drawLine(0, (int) p.y, width, (int) p.y);
	graphics.drawLine((int) p.x, 0, (int) p.x, height);
}

@Override
public void componentResized(
	ComponentEvent e) {

	// The screen translation depends on the panel size, so it must be rebuilt whenever the size
	// changes.
	calcViewTransform();
}

@Override
public void componentMoved(
	ComponentEvent e) {

}

@Override
public void componentShown(
	ComponentEvent e) {

	calcViewTransform();
}

@Override
public void componentHidden(
	ComponentEvent e) {

}

public void setEntity(
	EntityObject entity) {

	// Requires a non-null entity whose getSolution() is non-null, because the add call below
	// dereferences both.
	electricalSolution = entity;

	/*
	 * Remove this listener from the new entity's solution before adding it, so it is not registered twice.
	 */
	if (electricalSolution != null) {
		// Removing before adding keeps this editor from being registered twice on the same
		// solution when the same entity is shown again.
		electricalSolution.getSolution().removeDataModelListener(this);
	}
	electricalSolution.getSolution().addDataModelListener(this);
	populateTree();
}

@Override
public void dataModelChanged(
	DataModelChangedEvent evt) {

	// Any model change rebuilds and repaints the whole elevation.
	populateTree();
}

@Override
public void setListenerId(
	int id) {

	listenerId = id;
}

@Override
public int getListenerId() {

	return listenerId;
}

/**
* All listeners are staged, because the order in which they need to get updated matters. Some listeners are only interested in seeing fully
* updated objects, for example. Lower numbers are handled first.
*/
@Override
public int getStage() {

	// set the stage of this listener 1, 0 being the most important.
	return 1;
}

public void showDataModel() {

	// Opens a new debug window with a JTree over the live root node on each call. The tree shows
	// the nodes at the moment it is built.
	JTree tree = new JTree();
	tree.setModel(new DefaultTreeModel(electricalRoot2D));
	JFrame frame = new JFrame("Render2D Debug");
	JScrollPane pane = new JScrollPane(tree);
	frame.getContentPane().add(pane);
	frame.setSize(800, 600);
	frame.setVisible(true);
}

public void showAttributes(
	EntityObject entity) {

	/* Collect the option attributes and their possible values */
	currentIndicatorChoices.clear();

	/* Add this entity's attributes. */
	for (Iterator i = entity.getAttributeHashMap().keySet().iterator(); i.hasNext();) {
		// Only option attributes are collected, each as an attribute followed by its list of
		// possible values. The icons list is filled and then discarded. Entries follow the key
		// iteration order of the map.
		Object key = i.next();
		Attribute att = entity.getAttributeHashMap().get(key);
		if (att instanceof OptionAttribute) {
			Vector possibles = new Vector();
			Vector icons = new Vector();
			getIndicatorAttributeValues(entity, key.toString(), possibles, icons);
			currentIndicatorChoices.add(att);
			currentIndicatorChoices.add(possibles);
		}
	}

	/* Add the parent entity's attributes. */
	EntityObject parentEntity = entity.getParentEntity();
	// The parent entity must be non-null. A name present on both entity and parent appears twice,
	// once for each.
	for (Iterator i = parentEntity.getAttributeHashMap().keySet().iterator(); i.hasNext();) {
		Object key = i.next();
		Attribute att = parentEntity.getAttributeHashMap().get(key);
		if (att instanceof OptionAttribute) {
			Vector possibles = new Vector();
			Vector icons = new Vector();
			getIndicatorAttributeValues(parentEntity, key.toString(), possibles, icons);
			currentIndicatorChoices.add(att);
			currentIndicatorChoices.add(possibles);
		}
	}

	/* Set show indicator choices.. False, if there were no choices to be shown. */
	if (currentIndicatorChoices.size() == 0) {
		showIndicatorChoices = false;
	}
	else {
		showIndicatorChoices = true;
	}
}

/****************************************************************************************
* Utilities
*****************************************************************************************/
public static void getIndicatorAttributeValues(
	EntityObject entity,
	String attributeName,
	Vector possibles,
	Vector icons) {

	// Process TypeableEntity
	if (entity instanceof TypeableEntity) {
		// Only TypeableEntity instances are handled. For any other entity both lists are returned
		// unchanged.
		TypeableEntity tEntity = (TypeableEntity) entity;
		OptionObject currentOption = tEntity.getCurrentOption();
		Vector possOpts = tEntity.getPossibleOptions();
		String previousAttributeValue = new String();
		for (int i1 = 0; i1 < possOpts.size(); i1++) {
			OptionObject option = (OptionObject) possOpts.get(i1);
			// An option is considered if expired attributes are shown globally, if it is
			// available, or if it is the entity's current option.
			if (IceApp.SHOW_EXPIRED_ATTRIBUTES || option.isAvailable() || option == currentOption) {
				Attribute att = option.getAttributeObject(attributeName);
				if (att != null) {
					if (!possiblesContains(possibles, att.getValueAsString())) {
						OptionProxyValue proxyValue = new OptionProxyValue(att.getValueAsString(), att.getAttributeProxy());
						// An unavailable option is marked expired even when it is the current
						// option.
						proxyValue.setExpired(option.isAvailable() ? false : true);
						possibles.add(proxyValue);
						// The icon path is two attribute strings joined. When both getters yield
						// null, Java concatenation produces "nullnull", which the check below
						// treats as missing, just like an empty result.
						String iconPath = option.getAttributeValueAsString("Option_Icon_Path");
						iconPath += option.getAttributeValueAsString("Option_Large_Icon_File");
						// Both branches add exactly one icon for each value added, so possibles
						// and icons stay the same length with matching indices.
						if (!"".equals(iconPath) && !("null" + "null").equals(iconPath)) {
							icons.add(iconPath);
						}
						else {
							System.out.println("Icon image not found for " + option.getId());
							icons.add("C:\\Program Files\\eclipse3\\workspace\\code\\resources\\quote\\na.jpg");
						}
					}
				}
			}
		}
	}
}

public void drawIndicatorChoicesGUI(
	Graphics graphics) {

	/* Cast the 2D Graphics object for Java2D API support. */
	Graphics2D g2d = (Graphics2D) graphics;

	/* Draw a box around any detected indicators. */
	g2d.setColor(Color.BLACK);

	/* Draw a grey box behind the indicator choices. */
	int boxNumber = currentIndicatorChoices.size() / 2;
	// The widest column is the attribute with the most possible values. It sets the box height.
	int maxStringNumber = 0;
	for (int i = 1; i < currentIndicatorChoices.size(); i = i + 2) {
		Vector possibles = (Vector) currentIndicatorChoices.get(i);
		if (possibles.size() > maxStringNumber) {
			maxStringNumber = possibles.size();
		}
	}
	// Example: with 2 pairs and at most 3 values per list, the box is 300 × 75 pixels (2 × 150
	// wide, (3 + 2) × 15 high) and is centred on mouseScreenPt.
	int boxWidth = boxNumber * 150;
	int boxHeight = (maxStringNumber + 2) * 15;
	int x = (int) (mouseScreenPt.x - boxWidth / 2);
	int y = (int) (mouseScreenPt.y - boxHeight / 2);

	/* Draw a rounded rectangle. */
	int startX = x;
	int startY = y;
	Composite origComp = g2d.getComposite();
	// The box is filled in black at 75 % opacity. The composite stays set while the text is drawn
	// and is restored at the end.
	g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
	g2d.fillRoundRect(x, y, boxWidth, boxHeight, 20, 20);

	/* Draw a yellow indicator choices list. */
	graphics.setColor(Color.YELLOW);
	// i advances twice per pass, once in the body and once in the header, walking the attribute
	// and values pairs. An odd-sized list would fail on the last get, and showAttributes always
	// adds pairs.
	for (int i = 0; i < currentIndicatorChoices.size(); i++) {
		x = x + 5;
		y = y + 15;
		g2d.drawString(currentIndicatorChoices.get(i).toString(), x, y);
		i++;
		// Each column starts 5 pixels right of the previous start plus 100, so columns sit 105
		// pixels apart and each value line sits 15 pixels below the previous one.
		Vector possibles = (Vector) currentIndicatorChoices.get(i);
		for (int j = 0; j < possibles.size(); j++) {
			y = y + 15;
			g2d.drawString(possibles.get(j).toString(), x, y);
		}
		y = startY;
		x = x + 100;
	}
	g2d.setComposite(origComp);
}

public void doPropertiesMenu() {

	// A new popup is built on each call and replaces the earlier reference.
	attributesMenu = new JPopupMenu();
	attributesMenu.add(propertiesAction);
	// show takes coordinates in this panel's space. The panel's own location within its parent is
	// added to the last picked point.
	attributesMenu.show(this, this.getLocation().x + (int) mouseScreenPt.x, this.getLocation().y + (int) mouseScreenPt.y);
}

public AbstractAction propertiesAction = new AbstractAction("Properties") {

	@Override
	public void actionPerformed(
		ActionEvent e) {

		// The edit-properties command gets this editor through getMe, because inside the anonymous
		// class `this` would be the action, and it gets the shared frame as its window.
		CommandModule cm = CommandModule.getInstance(getSolution());
		cm.executeEditPropertiesCommand(getMe(), instance, true);
	}
};

private static boolean possiblesContains(
	Vector possibles,
	String value) {

	// Linear search by toString, ignoring case. equalsIgnoreCase returns false for a null value,
	// so a null value never matches.
	for (int i = 0; i < possibles.size(); i++) {
		if (possibles.get(i).toString().equalsIgnoreCase(value)) {
			return true;
		}
	}
	return false;
}

private void handleSelection(
	Selectable pickedEntity) {

	// Without shift or control, the solution's whole selection is cleared first, so a plain click
	// replaces the selection.
	if (shiftPressed == false && controlPressed == false) {
		electricalSolution.getSolution().unSelectAll();
	}
	// When nothing was picked, the shown entity itself is selected. That branch requires the
	// entity to be a TypeableEntity, or the cast fails.
	if(pickedEntity!=null){
		pickedEntity.setSelected(true);
	}
	else {
		((TypeableEntity)electricalSolution).setSelected(true);
	}
}

/**
 * Gives anonymous inner classes a reference to the enclosing editor.
 */
public ICadElevationEditor getMe() {

	return this;
}

public void setupView(int side) {

	// For a wall set, the target is the midpoint of its start and end points. The view point comes
	// from MathUtilities.calculateNextPoint with the wall's world rotation plus π/2 for side 1 or
	// minus π/2 for any other side, a distance argument of 1 and that midpoint.
	if (electricalSolution instanceof AbstractWallSet) {
		Point3f startPoint = ((AbstractWallSet) electricalSolution).getStartPoint3f();
		Point3f endPoint = ((AbstractWallSet) electricalSolution).getEndPoint3f();
		Point3f geoCenter = MathUtilities.calculateMidpoint(startPoint, endPoint);
		// In the orthographic path only the direction to the view point matters, since no
		// projection divides by depth.
		Point3f invView = null;
		if (side == 1) {
			invView = MathUtilities.calculateNextPoint((float) (((AbstractWallSet) electricalSolution).getRotationWorldSpace()
				+ Math.PI / 2), 1, geoCenter);
		}
		else {
			invView = MathUtilities.calculateNextPoint((float) (((AbstractWallSet) electricalSolution).getRotationWorldSpace()
				- Math.PI / 2), 1, geoCenter);
		}
		viewTarget.set(geoCenter);
		viewPoint.set(invView);
	}
	// For an ElevationEntity, target and view point move to the centre's x and y and keep their z
	// values. If the entity is also a wall set, this overrides the x and y set above.
	if (electricalSolution instanceof ElevationEntity) {
		Point3f geoCenter = ((ElevationEntity) electricalSolution).getGeometricCenterPointWorld();
		// For side 1 the centre is shifted left by the entity's x dimension.
		if (((ElevationEntity) electricalSolution).getSide() == 1) {
			geoCenter.x = geoCenter.x - ((ElevationEntity) electricalSolution).getXDimension();
		}
		viewTarget.x = geoCenter.x;
		viewTarget.y = geoCenter.y;
		viewPoint.x = geoCenter.x;
		viewPoint.y = geoCenter.y;
	}
}

public void setSide(int side) {

	// Only stores the side on the root node. populateTree must run afterwards for the drawing to
	// change, as showEditor does.
	electricalRoot2D.setSide(side);
}

public void setCaption(String caption) {

	this.caption = caption;
}

@Override
public void windowOpened(
	WindowEvent e) {

}

@Override
public void windowClosing(
	WindowEvent e) {

	// The frame and panel stay in the static fields. A later showEditor call registers the
	// listener again through setEntity.
	if (electricalSolution != null && electricalSolution.getSolution() != null) {
		electricalSolution.getSolution().removeDataModelListener(this);
	}
}

@Override
public void windowClosed(
	WindowEvent e) {

}

@Override
public void windowIconified(
	WindowEvent e) {

}

@Override
public void windowDeiconified(
	WindowEvent e) {

}

@Override
public void windowActivated(
	WindowEvent e) {

}

@Override
public void windowDeactivated(
	WindowEvent e) {

}

@Override
public void keyTyped(
	KeyEvent e) {

}

@Override
public void keyPressed(
	KeyEvent event) {

	// Only shift and control are tracked. They are read when a left click updates the selection.
	if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
		shiftPressed = true;
	}
	else if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
		controlPressed = true;
	}
}

@Override
public void keyReleased(
	KeyEvent event) {

	if (event.getKeyCode() == KeyEvent.VK_SHIFT) {
		shiftPressed = false;
	}
	else if (event.getKeyCode() == KeyEvent.VK_CONTROL) {
		controlPressed = false;
	}
}

@Override
public Solution getSolution() {

	// Requires an entity to have been set, since it is dereferenced directly.
	return electricalSolution.getSolution();
}

@Override
public void postCommand(
	Command arg0,
	boolean arg1) throws Exception{
}

@Override
public void preCommand(
	Command arg0) throws Exception{
}
//Pre-rendered button image with a blurred shadow, a gradient fill and a caption
public class EXButton {

	private BufferedImage buttonImage = null;
	private Graphics2D buttonGraphics = null;
	private int width = 0;
	private int height = 0;
	private int xPosition = 0;
	private int yPosition = 0;
	private GradientPaint gradient1, gradient2;
	private String caption;
	private Font buttonFont = new Font("Verdana", Font.PLAIN, 10);

	public EXButton(String caption, int width, int height) {

		BufferedImage tempBuiltImage = null;
		BufferedImage blurImage = null;
		BufferedImage bumpImage = null;

		/* Set caption */
		this.caption = caption;

		/* Create kernels. */
		float[] bparts = new float[400];
		// A 20 × 20 box-blur kernel. Each of the 400 weights is 1/400, so they sum to 1 and the
		// blur keeps overall brightness.
		for (int i = 0; i < 400; i++) {
			bparts[i] = 1f / 400f;
		}
		float[][] sparts = { { .12f, .12f, .12f, .25f, .12f, .12f, .12f, .12f, .12f, .25f, .25f, .25f, .12f, .12f, .12f, .25f, .5f, .5f, .5f,
			.25f, .12f, .25f, .25f, .5f, 1f, .5f, .25f, .25f, .12f, .25f, .5f, .5f, .5f, .25f, .12f, .12f, .12f, .25f, .25f, .25f, .12f,
			.12f, .12f, .12f, .12f, .25f, .12f, .12f, .12f }, { .1f, .1f, .1f, .1f, .1f, .1f, .1f, .1f, .1f } };

		/* Set width and height, create build images */
		this.width = width;
		this.height = height;
		// All work images share the button's size and use ARGB, so the blurred shadow keeps
		// transparency outside the shape.
		tempBuiltImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		blurImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		bumpImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		buttonImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics tempBuiltImageGraphics = tempBuiltImage.getGraphics();

		/* Fill a black rounded rectangle as the shadow shape */
		tempBuiltImageGraphics.setColor(Color.BLACK);
		// The shadow shape is inset 20 pixels on every side, so it has area only when both width
		// and height exceed 40.
		tempBuiltImageGraphics.fillRoundRect(20, 20, width - 40, height - 40, 5, 5);

		/* Create blur kernel and apply it */
		Kernel bkernel = new java.awt.image.Kernel(20, 20, bparts);
		ConvolveOp blurConvolve = new ConvolveOp(bkernel);
		// ConvolveOp's default edge handling zero-fills destination pixels whose kernel would
		// reach past the image, a band about 10 pixels wide for this kernel.
		blurConvolve.filter(tempBuiltImage, blurImage);

		/* Create a graphics */
		buttonGraphics = (Graphics2D) buttonImage.getGraphics();
		buttonGraphics.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		// The blurred shadow is drawn 2 pixels down and to the right of the image origin.
		buttonGraphics.drawImage(blurImage, 2, 2, null);

		/* Draw the gradient button */
		gradient1 = new GradientPaint(0, 0, new Color(.2f, .2f, .8f), 0, height, new Color(.6f, .6f, 1f), false);
		gradient2 = new GradientPaint(0, 0, new Color(.2f, .2f, .8f), width, 0, new Color(.6f, .6f, 1f), true);
		buttonGraphics.setPaint(gradient1);
		// The button face runs from 7 to width - 17 across and from 7 to height - 17 down, filled
		// with the vertical blue gradient.
		buttonGraphics.fillRoundRect(7, 7, width - 24, height - 24, 6, 6);

		/* Draw the text of the button */
		buttonGraphics.setColor(Color.CYAN);
		buttonGraphics.setFont(buttonFont);
		buttonGraphics.drawString(caption, 15, height / 2);
		buttonGraphics.drawString(caption, 15, height / 2);
	}

	public void setPosition(int x, int y){
		xPosition = x;
		yPosition = y;
	}
	
	/**
	 * The image is rendered once in the constructor, so each draw is a single image copy at the
	 * stored position.
	 */
	public void draw(Graphics graphics){
		((Graphics2D)graphics).drawImage(buttonImage, xPosition, yPosition, null);
	}
	
}

}
