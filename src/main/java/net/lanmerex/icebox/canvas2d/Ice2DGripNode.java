/*
 * Draws one attribute grip of an entity on the 2D canvas, in plan or elevation, and turns mouse
 * input into actions on that grip. During painting each drawn part registers a clickable area in
 * component pixels in a ButtonMap: the grip box, the list-box arrow, drop-down rows and choice
 * rows. screenTouch then picks the area under the cursor as selectedButton, and the mouse press,
 * release and drag methods forward only to that button, so a part must be painted before it can be
 * hit. The flags dropdownExpanded, showGripChoices and textEdit are shared between painting and
 * the button handlers, and are reset when the grip is hidden or the action is cancelled.
 */
package net.lanmerex.icebox.canvas2d;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.media.j3d.Transform3D;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.grips.Ice2DGrip;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.ILine;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.grips.AttributeGripPoint;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrippable;
import net.dalmedex.icecore.basemodule.baseclasses.grips.GripChoice;
import net.dalmedex.icecore.basemodule.baseclasses.grips.JoinedGrip;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class Ice2DGripNode extends Ice2DPaintableNode implements Ice2DGrip {
	/**
	 * Used twice: as the baseline offset of the value text in drawGripBox, and as the factor that
	 * turns horizontal drag distance into height for group 1 grips in mouseDragged.
	 */
	private static final float PLAN_VERTICAL_ADJUST = 5f;

	private static Logger logger = Logger.getLogger(Ice2DGripNode.class);

	private BasicAttributeGrip grip = null;
	/**
	 * Button found under the cursor by the last screenTouch; press, release and drag events go
	 * only to it, and are dropped while it is null.
	 */
	private Ice2DGripButton selectedButton = null;
	private boolean elevation = false;
	/**
	 * Keys are "Grip", "List", an attribute weight or a GripChoice; registering again under the
	 * same key replaces the earlier button.
	 */
	private ButtonMap buttonMap;
	/**
	 * While true, paint keeps the ButtonMap instead of emptying it, so drop-down rows stay
	 * hit-testable between passes.
	 */
	private boolean dropdownExpanded = false;
	private boolean textEdit = false;
	private boolean showGripChoices = false;
	private GripChoice currentChoice = null;
	private GripChoice selectedChoice = null; // for rollover

	/**
	 * Side in pixels of the drawn square or circle and of its hit box; the shorter constructor
	 * passes 30.
	 */
	private int gripSize = 30;

	public Ice2DGripNode(String name, TransformableEntity entity,
			Matrix4f worldSpaceMatrix, BasicAttributeGrip grip,
			Ice2DContainer parent, boolean isElevation) {
		this(name, entity, worldSpaceMatrix, grip, parent, isElevation, 30);
	}

	public Ice2DGripNode(String name, TransformableEntity entity,
			Matrix4f worldSpaceMatrix, BasicAttributeGrip grip,
			Ice2DContainer parent, boolean isElevation, int gripSize) {
		super(name, entity, worldSpaceMatrix);
		this.grip = grip;
		this.elevation = isElevation;
		this.buttonMap = new ButtonMap();
		this.gripSize = gripSize;
	}

	@Override
	public void setShowChoices(boolean value) {
		this.showGripChoices = value;
	}
	
	@Override
	public void paint(Graphics2D g, Transform3D parentMatrix) {
		// nothing
	}

	@Override
	protected void paint(Graphics2D g, Transform3D parentMatrix,
			Matrix4f rootMatrix, byte thisDirtyFlags) {
		// A hidden grip also closes its drop-down, choice list and text edit, so it reappears
		// collapsed.
		if (this.grip.showGrip()) {
			if (!dropdownExpanded) {
				buttonMap.clear();
			}

			// In plan view, group 1 grips are shown as a height list box instead of the grip box,
			// and the choice list appears only here; elevation always uses the grip box.
			if (grip.isShow2D() && !elevation) {
				if (this.grip.getGroup() != 1)
					this.drawGripBox(g, parentMatrix, rootMatrix,
							thisDirtyFlags);
				else {
					drawHeightListBox(g, parentMatrix, rootMatrix,
							thisDirtyFlags);
				}
				if (showGripChoices)
					drawChoiceList(g, parentMatrix, rootMatrix, thisDirtyFlags);
			}
			if (grip.isShowElevation() && elevation) {
				this.drawGripBox(g, parentMatrix, rootMatrix, thisDirtyFlags);
			}
		} else {
			dropdownExpanded = false;
			showGripChoices = false;
			textEdit = false;
		}
	}

	@Override
	public boolean isVisible() {
		// When a grip is attached, its showGrip result replaces the inherited visibility.
		boolean result = super.isVisible();
		if (this.grip != null) {
			result = this.grip.showGrip();
		}
		return result;
	}

	/**
	 * Hit area of the grip square or circle, registered under "Grip" by drawGripBox.
	 */
	Ice2DGripButton gripBoxButton = new Ice2DGripButton() {

		@Override
		public void mouseDragged(boolean elevation, Point3f location) {
			grip.mouseDragged(elevation, location);
		}

		@Override
		public void mousePressed(MouseEvent e, boolean elevation, Point3f point) {
			// A null event counts as a left press; a right press only toggles the choice list and
			// does not press the grip.
			if (e == null || e.getButton() == MouseEvent.BUTTON1)
				grip.mousePressed(elevation, true, point);
			else if (e.getButton() == MouseEvent.BUTTON3) {
				showGripChoices = !showGripChoices;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e, boolean elevation, Point3f point) {
			if (e == null || e.getButton() == MouseEvent.BUTTON1) {
				grip.mouseReleased(elevation, point);
				dropdownExpanded = false;
				showGripChoices = false;

				// If grip is not shared, and not part of selection group, then
				// deselect its button.
				if (!grip.isFreeGrip()
						&& !BasicAttributeGrip.getSelectedGrips().contains(
								grip)) {
					selectedButton = null;
				}
				// Re-runs the hover test at the release point so selectedButton matches whatever
				// is under the cursor after the drag.
				screenTouch(point);
			}
		}

		@Override
		public void mouseOver(Point3f point) {
		}
	};

	/**
	 * When true, the grip is hidden below its fade scale and drawn with an opacity that depends on
	 * the zoom.
	 */
	private boolean isFadeable = true;

	/**
	 * Hit area of the arrow cell of the height list box; a left press presses the grip and opens
	 * or closes the drop-down.
	 */
	Ice2DGripButton listBoxButton = new Ice2DGripButton() {

		@Override
		public void mouseDragged(boolean elevation, Point3f point) {
			screenTouch(point);
		}

		@Override
		public void mousePressed(MouseEvent e, boolean elevation, Point3f point) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				grip.mousePressed(elevation, true, point);
				dropdownExpanded = !dropdownExpanded;
			}
		}

		@Override
		public void mouseReleased(MouseEvent e, boolean elevation, Point3f point) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				screenTouch(point);
			}
		}

		@Override
		public void mouseOver(Point3f point) {
		}
	};

	Ice2DGripButton textBoxButton = new Ice2DGripButton() {

		@Override
		public void mouseDragged(boolean elevation, Point3f point) {
		}

		@Override
		public void mousePressed(MouseEvent e, boolean elevation, Point3f point) {
		}

		@Override
		public void mouseReleased(MouseEvent e, boolean elevation, Point3f point) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				textEdit = true;
			}
		}

		@Override
		public void mouseOver(Point3f point) {
		}
	};

	private void registerButton(Object gripWeight, Ice2DGripButton button,
			Point3f gripPos, int x, int y, int width, int height) {
		// The rectangle is given relative to the grip. The transform is translate-then-rotate, so
		// the corners are rotated with the entity (plan view only) and then moved to gripPos.
		// Example: gripSize 30 gives a box from -15 to 15 around the grip.
		int[] px = { x, x, x + width, x + width };
		int[] py = { y, y + height, y + height, y };
		Polygon poly = new Polygon(px, py, 4);

		AffineTransform t = new AffineTransform();
		t.translate(gripPos.x, gripPos.y);

		if (!elevation) {
			t.rotate(this.getEntityRotation(entity));
		}

		button.setArea(MathUtilities.getTransformedShape(t, poly));
		this.buttonMap.put(gripWeight, button);
	}

	/**
	 * Determine if the square of a grip at the given point overlaps the
	 * list box drawn at drawPoint
	 */
	private final boolean intersectsGrip(Point3f drawPoint, Point3f grip,
			int gripSize, Transform3D parentMatrix, Matrix4f rootMatrix) {
		// The other grip is mapped to component pixels and boxed by a square of side gripSize
		// centred on it.
		Point3f check = this.toComponentSpace(grip, entity, parentMatrix,
				rootMatrix);
		Rectangle rect = new Rectangle((int) check.x - gripSize / 2, (int) check.y
				- gripSize / 2, gripSize, gripSize);

		AffineTransform t = new AffineTransform();
		t.translate(drawPoint.x, drawPoint.y);
		t.rotate(this.getEntityRotation(entity));

		// The tested area spans x -50 to -5 and y -15 to 15 around drawPoint, turned with the
		// entity.
		Shape area = MathUtilities.getTransformedShape(t, new Rectangle(-50,
				-15, 45, 30));

		if (area.intersects(rect)) {
			// On overlap the whole map is emptied, so buttons already registered in this pass,
			// such as "List", stop responding as well.
			buttonMap.clear();
			return true;
		}

		return false;
	}

	public boolean isFadeable() {
		return isFadeable;
	}

	public void setFadeable(boolean isFadeable) {
		this.isFadeable = isFadeable;
	}

	private void drawGripBox(Graphics2D g, Transform3D parentMatrix,
			Matrix4f rootMatrix, byte thisDirtyFlags) {
		float scale = IceBoxApp.getMainPanel().getRender2D().getScale();
		// At zooms below the grip's fade value a fadeable grip is neither drawn nor registered.
		if (this.isFadeable && scale < grip.getFadeValue()) {
			return;
		}
		
		Point3f gripPointComponent = toComponentSpace(grip.getLocation(), entity, parentMatrix, rootMatrix);
		Point3f anchorComponent = toComponentSpace(grip.getAnchorLocation(), entity, parentMatrix, rootMatrix);
		
		registerButton("Grip", gripBoxButton, gripPointComponent, -gripSize / 2,
				-gripSize / 2, gripSize, gripSize);

		AffineTransform tOld = g.getTransform();
		
		// Draw anchor line to location
		g.setColor(Color.black);
		Stroke oldStroke = g.getStroke();
		g.setStroke(ILine.aidStroke);
		// Links the grip to its anchor with the aid stroke; the previous stroke is restored right
		// after.
		g.drawLine((int) gripPointComponent.x, (int) gripPointComponent.y, (int)anchorComponent.x,(int)anchorComponent.y);
		g.setStroke(oldStroke);

		{
			// -- regular grip node appearance (rectangle)
			Composite orgComposite = g.getComposite();

			if (this.isFadeable) {
				// Opacity grows with zoom and is clamped to 0..1. Example: fade value 2 and scale
				// 3 give 1.5 - 0.8 = 0.7; full opacity is reached at 1.8 times the fade value.
				float op = ((scale / grip.getFadeValue()) - 0.8f);
				op = op > 1.0f ? 1.0f : (op < 0.0f ? 0.0f : op);
				g.setComposite(AlphaComposite.getInstance(
						AlphaComposite.SRC_OVER, op));
			} else if (grip.getColor().getAlpha() < 255) {
				g
						.setComposite(AlphaComposite.getInstance(
								AlphaComposite.SRC_OVER, grip.getColor()
										.getAlpha() / 255.0f));
			}

			g.translate(gripPointComponent.x, gripPointComponent.y);

			double angle = this.getEntityRotation(entity);
			if (!elevation)
				g.rotate(angle);

			g.setColor(grip.getColor());
			// Circle and square share the same bounds, so the registered hit box fits either
			// shape.
			if( grip.isFreeGrip() )
			{
				// -- draw circle for a free grip
				g.fillOval(-gripSize / 2, -gripSize / 2, gripSize, gripSize);
				g.setColor( Color.black );
				g.drawOval(-gripSize / 2, -gripSize / 2, gripSize, gripSize);
			}
			else
			{
				// -- draw square for an attribute grip
				g.fillRect(-gripSize / 2, -gripSize / 2, gripSize, gripSize);
				g.setColor(Color.black);
				g.drawRect(-gripSize / 2, -gripSize / 2, gripSize, gripSize);
			}

			if (grip.displayValue()) {
				String value = grip.getDisplayValue();
				float fudge = 5f;
				Font curFont = g.getFont();
				g.setFont(IceBoxConstants.RENDER2D_GRIP_FONT);
				
				// -- shrink string if needed
				if (value.length() >= 4) {
					g.scale(0.75, 0.75);
					fudge = 3.5f;
				}
				
				// -- if string is not empty, draw it!
				if (value.length() > 0)
					g.drawString(value, -(value.length() * fudge),
							PLAN_VERTICAL_ADJUST);
				
				// -- draw the choices for grip points, if they exist for this grip
				g.rotate(-angle);
				drawChoices(g);
				g.rotate(angle);

				// -- restore the font
				g.setFont(curFont);
			}

			// Resetting the saved transform also undoes the text scale-down; the composite is
			// restored so later nodes paint at full opacity.
			g.setTransform(tOld);
			g.setComposite(orgComposite);
			
			// -- if log4j is at TRACE level, also draw colored grip attributes
			if (logger.getLevel() == Level.TRACE) {
				// draw the button
				g.setColor(new Color(grip.hashCode()));
				g.fill(gripBoxButton.getArea());

				// draw colored points
				for (AttributeGripPoint att : grip.getAttributes()) {
					Point3f ap = toComponentSpace(att.getPoint(), entity,
							parentMatrix, rootMatrix);
					g.fillRect((int) ap.x - 5, (int) ap.y - 5, 10, 10);
				}
			}
		}
	}

	private void drawChoices(Graphics2D g) {
		// -- draw the choice for a particular grip point
		Map<String, GripChoice> gc = grip.getChoicesFromActiveGripPoint();
		// Lists the choices of the active grip point one per 15-pixel line, starting at x 20 and y
		// 0; the current choice is bold.
		if (gc != null) {
			// -- find the current choice
			GripChoice cur = grip.getCurrentChoice(gc);
			
			// -- remember the font
			Font theFont = g.getFont();
			
			// -- loop over grip choices
			int vOffset = 0;
			for (String gcKey : gc.keySet()) {
				GripChoice ggcc = gc.get(gcKey);
				
				if (ggcc.equals(cur)) {
					// -- bold the current choice
					g.setFont(new Font("Tahoma", Font.BOLD, 12));
					g.drawString("(" + gcKey + ") " + ggcc.getRightClickText(), 20, vOffset);
				} else {
					// -- don't bold non-current choices
					g.setFont(new Font("Tahoma", Font.PLAIN, 12));
					g.drawString("(" + gcKey + ") " + ggcc.getRightClickText(), 20, vOffset);
				}
				
				// -- iterate to the next line
				vOffset += 15;
			}
			
			// -- restore the font
			g.setFont(theFont);
		}
	}

	// -- initialize the GeneralPaths for the list box arrow and the choice check mark
	private static GeneralPath triangle = new GeneralPath();
	static {
		// Triangle with its apex at the origin and a 14-pixel base at y 7; drawHeightListBox turns
		// it a half-turn so it points down.
		triangle.moveTo(0, 0);
		triangle.lineTo(7, 7);
		triangle.lineTo(-7, 7);
		triangle.lineTo(0, 0);
	}
	private static GeneralPath checkMark = new GeneralPath();
	static {
		// Three-point check mark drawn beside the current entry of the choice list.
		checkMark.moveTo(1, 0);
		checkMark.lineTo(3, 4);
		checkMark.lineTo(7, -1);
	}

	private void drawDropDown(Graphics2D g) {
		// All graphics state is saved and restored here, so the caller's transform stays where
		// drawHeightListBox left it.
		Color c = g.getColor();
		Stroke s = g.getStroke();
		AffineTransform t = g.getTransform();
		Font f = g.getFont();

		final float dropdownStroke = 0.05f;
		g.setStroke(new BasicStroke(dropdownStroke));
		// Rows start 15 pixels below the caller's origin, under the list box's value row; one 50
		// by 15 row is drawn per attribute.
		g.translate(0, 15);
		g.setFont(IceBoxConstants.RENDER2D_GRIP_FONT);

		int y = 0;
		for (AttributeGripPoint att : grip.getAttributes()) {
			Color bg = Color.WHITE;
			// A row is highlighted when its registered button, found by attribute weight, is the
			// selected one.
			if (selectedButton != null
					&& selectedButton.equals(buttonMap.get(att.getWeight())))
				bg = Color.LIGHT_GRAY;
			g.setColor(bg);
			g.fillRect(0, y, 50, 15);
			g.setColor(Color.BLACK);
			g.drawRect(0, y, 50, 15);
			y += 15;
			// y is advanced first, so the text baseline sits 3 pixels above the bottom of its row.
			g.drawString(att.getDisplayValue(), 2, y - 3);
		}

		g.setFont(f);
		g.setColor(c);
		g.setStroke(s);
		g.setTransform(t);
	}

	private void registerDropDownList(Point3f gripPos) {
		// Mirrors drawDropDown: one 50 by 15 area per attribute, keyed by its weight, from x -25
		// and y 15 down in 15-pixel steps. Attributes with equal weights replace each other.
		int y = 15;
		for (AttributeGripPoint att : grip.getAttributes()) {
			Ice2DGripButton b = new Ice2DGripButton() {

				@Override
				public void mouseDragged(boolean elevation, Point3f point) {
					screenTouch(point);
					// Dragging over a row keeps the list open.
					dropdownExpanded = true;
				}

				@Override
				public void mousePressed(MouseEvent e, boolean elevation,
						Point3f point) {
				}

				@Override
				public void mouseReleased(MouseEvent e, boolean elevation,
						Point3f point) {
					if (e.getButton() == MouseEvent.BUTTON1) {
						// A release on an open list re-tests the hover. If a button is selected,
						// the grip is selected and told which row was clicked; if not, the map is
						// emptied. The open state flips in every left-release case.
						if (dropdownExpanded) {
							screenTouch(point);
							if (selectedButton != null) {
								grip.select(); // make sure the grip is selected
								grip.buttonClicked(this);
							} else {
								if (dropdownExpanded) {
									buttonMap.clear();
									selectedButton = null;
								}
							}
						}
						dropdownExpanded = !dropdownExpanded;
					}
				}

				@Override
				public void mouseOver(Point3f point) {
					IceBoxApp.getMainPanel().getRender2D().repaint();
				}
			};

			b.setGripPoint(att);
			registerButton(att.getWeight(), b, gripPos, -25, y, 50, 15);
			y += 15;
		}
	}

	private void drawHeightListBox(Graphics2D g, Transform3D parentMatrix,
			Matrix4f rootMatrix, byte thisDirtyFlags) {
		// The list box is not drawn or registered below zoom 1.
		if (IceBoxApp.getMainPanel().getRender2D().getScale() < 1.0f)
			return; // too small!

		Point3f drawLocation = toComponentSpace(grip.getLocation(), entity,
				parentMatrix, rootMatrix);
		// Registered before the overlap checks; since intersectsGrip empties the map on overlap, a
		// suppressed box leaves no buttons behind.
		registerButton("List", listBoxButton, drawLocation, 5, 0, 20, 15);

		// don't paint if it overlaps another grip.
		if (intersectsGrip(drawLocation, new Point3f(), 35, parentMatrix,
				rootMatrix))
			return;
		// Then the entity's grips outside group 1 are checked with 30-pixel boxes; a JoinedGrip
		// skips this second check.
		if (this.entity instanceof BasicAttributeGrippable && !(this.grip instanceof JoinedGrip) ) {
			for (BasicAttributeGrip checkGrip : ((BasicAttributeGrippable) entity).getGrips()) {
				if( checkGrip.getGroup() != 1 )
					if( intersectsGrip(drawLocation, checkGrip.getLocation(), 30,
						parentMatrix, rootMatrix))
					return;
			}
		}

		AffineTransform gripTransform = g.getTransform();
		Stroke oldStroke = g.getStroke();

		g.translate(drawLocation.x, drawLocation.y);
		if (!elevation) {
			float ang = this.getEntityRotation(entity);

			g.rotate(ang);
		}

		// The box is 50 wide and centred on the grip: a caption row from y -15 to 0, a value cell
		// from x 0 to 30 and an arrow cell from x 30 to 50. After this shift the arrow cell
		// matches the "List" area registered at (5, 0, 20, 15).
		g.translate(-25, 0);
		g.setColor(Color.WHITE);
		g.fillRect(0, -15, 50, 30);
		Color c = Color.white;
		if (selectedButton != null
				&& selectedButton.equals(buttonMap.get("List")))
			c = Color.lightGray;
		g.setColor(c);
		g.fillRect(30, 0, 20, 15);

		final float gripListBoxStroke = 0.3f;
		g.setStroke(new BasicStroke(gripListBoxStroke));

		g.setColor(Color.black);
		g.drawRect(0, -15, 50, 30);
		g.drawRect(0, 0, 30, 15);
		g.drawRect(30, 0, 20, 15);

		String caption = grip.getCaption();
		Font f = g.getFont();
		g.setFont(IceBoxConstants.RENDER2D_GRIP_FONT);
		g.drawString(caption, 0, -3);
		String value;
		// In text edit a caret line is drawn in the value cell in place of the value.
		if (textEdit) {
			g.setColor(Color.black);
			g.setStroke(new BasicStroke(1.3f));
			g.drawLine(3, 2, 3, 13);
		} else {
			value = grip.getDisplayValue();
			// The value is shifted one pixel left per character.
			g.drawString(value, 5 - value.length(), 12);
			g.setFont(f);
		}

		// Moves to the arrow cell centre and turns half a turn, so the triangle points down.
		g.translate(40, 11);
		g.rotate(Math.PI);
		g.fill(triangle);

		if (dropdownExpanded) {
			// Undoes the turn and returns to the box's left edge, one pixel higher. drawDropDown
			// then adds 15, putting its rows at y 14, within a pixel of the areas registered
			// below.
			g.rotate(-Math.PI);
			g.translate(-40, -12);

			drawDropDown(g);
			// Drop-down rows become clickable only while the list is open and drawn.
			registerDropDownList(drawLocation);
		}

		g.setStroke(oldStroke);
		g.setTransform(gripTransform);
	}
	
	public void drawChoiceList(Graphics2D g, Transform3D parentMatrix, Matrix4f rootMatrix, byte thisDirtyFlags) {
		Point3f drawLocation = toComponentSpace(grip.getLocation(), entity, parentMatrix, rootMatrix);
		
		AffineTransform tOld = g.getTransform();
		Stroke oldStroke = g.getStroke();
		Font oldFont = g.getFont();

		// go to the grip position
		g.translate(drawLocation.x, drawLocation.y);
		g.rotate(getEntityRotation(entity));

		// The row width comes from the longest choice text at 7 pixels per character, plus 25 for
		// the check column. Example: a 10-character longest text gives 95-pixel rows on a 97-pixel
		// background, 15 × count + 2 pixels tall.
		int w = 0;
		Map<String,GripChoice> choices = grip.getChoices();
		if (choices != null) {
			this.currentChoice = grip.getCurrentChoice(choices);
			// With no current choice nothing is drawn and no choice button is registered.
			if (currentChoice != null) {
				
				// -- figure out width of possible choice strings
				for (GripChoice gc : choices.values()){
					if (gc.getRightClickText().length() > w)
						w = gc.getRightClickText().length();
				}
				
				int y = 0;
				g.setColor(Color.LIGHT_GRAY);
				g.fillRect(-1, y-1, w * 7 + 27, 15 * choices.size()+2);
				
				for (String key : choices.keySet()) {
					final GripChoice choice = choices.get(key);
					// Each choice is registered under its own GripChoice. A left press makes it
					// current in the grip, and hovering records it as selectedChoice for the
					// highlight.
					registerButton(choice, new Ice2DGripButton(){

						private GripChoice name = choice; 
						
						@Override
						public void mouseDragged(boolean elevation, Point3f point) {
						}

						@Override
						public void mousePressed(MouseEvent e, boolean elevation,
								Point3f point) {
							if (e.getButton() == MouseEvent.BUTTON1) {
								currentChoice = choice;
								grip.setCurrentChoice(currentChoice);
							}
						}

						@Override
						public void mouseReleased(MouseEvent e,
								boolean elevation, Point3f point) {
							IceBoxApp.getMainPanel().getRender2D().repaint();
						}

						@Override
						public void mouseOver(Point3f point) {
							selectedChoice = name;
							IceBoxApp.getMainPanel().getRender2D().repaint();
						}
						
					}, drawLocation, 0, y, w*7+25, 15);

					if (selectedButton != null && selectedChoice != null && selectedChoice.equals(choice))
						g.setColor(Color.LIGHT_GRAY);
					else
						g.setColor(Color.WHITE);
					
					g.fillRect(0, y, w*7+25, 15);

					final int xo = 10;
					final int yo = 6;
					// Moves to the check mark origin at (10, y+6). Because y has already grown by
					// 15 when moving back, the reverse step subtracts y-15 to undo the same
					// offset; for example, y 0 gives (10, 6) and then (-10, -6).
					g.translate(xo,y+yo);					
					g.setColor(Color.BLACK);
					if (currentChoice.equals(choice))
						g.draw(checkMark);

					g.setFont(IceBoxConstants.RENDER2D_GRIP_FONT);
					y+=15;					
					g.translate(-xo,-(y-15+yo));
					
					// Text sits 25 pixels in, with its baseline 3 pixels above the bottom of the
					// row.
					g.drawString(choice.getRightClickText(), 25, y-3);
				}
			}
		}

		g.setFont(oldFont);
		g.setStroke(oldStroke);
		g.setTransform(tOld);
	}	

	/**
	 * transform a point from this entity's local space into drawing pane
	 * component space in pixels
	 */
	public Point3f toComponentSpace(Point3f p, TransformableEntity entity,
			Transform3D parentMatrix, Matrix4f rootMatrix) {
		// transform the grip location to component space
		Point3f result = new Point3f(p);

		// The matrix is parent × root × worldSpace, so the point passes through worldSpaceMatrix
		// first, then root, then parent. A null root is skipped, and the caller's point is left
		// untouched.
		Matrix4f mat = new Matrix4f();
		mat.setIdentity();
		Matrix4f m1 = new Matrix4f();

		// apply the parentMatrix
		parentMatrix.get(m1);
		mat.mul(m1);

		if (rootMatrix != null)
			mat.mul(rootMatrix);

		// apply the coordinate transform
		mat.mul((Matrix4f) this.worldSpaceMatrix.clone());

		// do it
		mat.transform(result);

		return result;
	}

	public float getEntityRotation(TransformableEntity entity) {
		// Negated world rotations from -1.5π to -π/2 are flipped by π so that labels never read
		// upside down. For example, a world rotation of π gives -π, which becomes 0, while π/4
		// stays at -π/4.
		float result = -entity.getRotationWorldSpace();
		if (result <= -Math.PI / 2f && result >= -Math.PI * 1.5f)
			result += (float) Math.PI;
		return result;
	}

	/**
	 * transform a point from this entity's local space into main window
	 * absolute space in pixels; ideally used for drawing relative to OS window
	 */
	public Point3f toScreenSpace(Point3f p, TransformableEntity entity,
			Transform3D parentMatrix, Matrix4f rootMatrix) {
		Point3f result = toComponentSpace(p, entity, parentMatrix, rootMatrix);

		// AWT's getLocationOnScreen requires the canvas to be showing on screen.
		Point scratch = IceBoxApp.getMainPanel().getRender2D()
				.getLocationOnScreen();
		result.x += (float) scratch.x;
		result.y += (float) scratch.y;
		return result;
	}

	/**
	 * rollover event
	 */
	@Override
	public boolean screenTouch(Point3f point) {
		// The previous selection is dropped first, unless the drop-down is open, the grip is free,
		// or it belongs to the selected-grips set.
		if (!dropdownExpanded && !grip.isFreeGrip()
				&& !BasicAttributeGrip.getSelectedGrips().contains(grip)) {
			selectedButton = null;
		}

		if (!grip.isDisabled() && grip.showGrip()) {
			// Hit-testing uses the canvas cursor point, not the point argument. The first matching
			// area wins, and with a HashMap the choice between overlapping areas follows no set
			// order.
			Point p = IceBoxApp.getMainPanel().getRender2D().getCursorPoint();
			Collection<Ice2DGripButton> values = buttonMap.values();
			for (Ice2DGripButton b : values) {
				if (b.getArea().contains(p.x, p.y)) {
					selectedButton = b;
					b.mouseOver(point);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void mousePressed(MouseEvent e, boolean elevation, Point3f point) {
		// Events with no selected button are ignored; after forwarding one, the 3D view is brought
		// up to date.
		if (selectedButton != null) {
			selectedButton.mousePressed(e, elevation, point);
			ControlView3D.update3dForMouseInteraction();
		}
	}

	@Override
	public void mouseReleased(MouseEvent e, boolean elevation, Point3f point) {
		if (selectedButton != null) {
			selectedButton.mouseReleased(e, elevation, point);
			ControlView3D.update3dForMouseInteraction();
		}
	}

	@Override
	public void mouseDragged(MouseEvent event,
			boolean isPartOfElevationRendering, Point3f point) {
		// In elevation the caller's point is changed in place, mapped back through the inverse
		// root matrix.
		if (isPartOfElevation() && getRootMatrix() != null) {
			Matrix4f mat = (Matrix4f) getRootMatrix().clone();
			mat.invert();
			mat.transform(point);
		} else if (this.grip.getGroup() == 1) {
			// Compute the offset from this grip, projected onto the horizontal plane of the entity
			float vOffset = 0;
			// --- (Projection done here by manually zeroing the elevation of the anchor.)
			Point3f a = grip.getWorldSpaceAnchorLocation();
			a.z = 0;
			vOffset = PLAN_VERTICAL_ADJUST*a.distance(point);
			point.z = vOffset;
		}
		
		// Right-button drags never reach the button, and any drag closes the choice list.
		if (selectedButton != null && (event == null || event.getButton() != MouseEvent.BUTTON3)) {
			selectedButton.mouseDragged(isPartOfElevationRendering, point);
			ControlView3D.update3dForMouseInteraction();
		}
		showGripChoices = false;
	}

	@Override
	public void cancelAction() {
		dropdownExpanded = false;
		textEdit = false;
		showGripChoices = false;
		// Closes every open list and edit, then cancels the grip's own pending action.
		this.grip.cancelAll();
	}
	
	@Override
	public String toString() {
		return "Ice2DGripNode - " + this.hashCode() + "   " + super.toString();		
	}

	/**
	 * Synchronized map from keys to the registered buttons
	 */
	private class ButtonMap {

		/**
		 * Every access locks board; values() hands out a copy, so screenTouch can iterate while a
		 * paint pass empties and refills the map.
		 */
		private Map<Object, Ice2DGripButton> board = new HashMap<Object, Ice2DGripButton>();

		public void clear() {
			synchronized (board) {
				board.clear();
			}
		}

		public Ice2DGripButton get(Object key) {
			Ice2DGripButton result;
			synchronized (board) {
				result = board.get(key);
			}
			return result;
		}

		public void put(Object key, Ice2DGripButton button) {
			synchronized (board) {
				board.put(key, button);
			}
		}

		public Collection<Ice2DGripButton> values() {
			Collection<Ice2DGripButton> result;
			synchronized (board) {
				result = new ArrayList<Ice2DGripButton>(board.values());
			}
			return result;
		}

	}

	@Override
	public void mouseOver(Point3f point, Render2D render2D) {
	}

	@Override
	public String getID() {
		return null;
	}

	@Override
	public boolean wantsCursor() {
		return false;
	}

	public boolean isPartOfElevation() {
		// Elevation membership depends only on the parent's type.
		return (getParent() instanceof Ice2DElevationLayerNode || getParent() instanceof Ice2DTransformNode);
	}
	
	/** Grip location mapped to world space */
	public Point3f getGripLocationWorldSpace() {
		return entity.convertPointToWorldSpace(grip.getLocation());
	}

	/** Grip anchor mapped to world space */
	public Point3f getGripAnchorWorldSpace() {
		return entity.convertPointToWorldSpace(grip.getAnchorLocation());
	}

	public BasicAttributeGrip getGrip() {
		return grip;
	}

	/**
	 * Only free grips are selected via screen overlap.
	 */
	public boolean screenTouchBoxSelect(Rectangle2D selectionArea) {
		// The test uses the anchor's world position, not the button areas. On a hit, the first
		// registered button becomes selected; with an empty map the result is false even when the
		// anchor lies inside the area.
		if (grip.isFreeGrip() && !grip.isDisabled() && grip.showGrip()) {
			Point3f p = getGripAnchorWorldSpace();
			Collection<Ice2DGripButton> values = buttonMap.values();
			for (Ice2DGripButton button : values) {
				if (selectionArea.contains(p.x, p.y)) {
					selectedButton = button;
					return true;
				}
			}
		}
		return false;
	}

	public void setGripSize(int s) {
		gripSize = s;
	}

	@Override
	public Set<Selectable> pickInCube(BoundingCube boundingCube, Shape shape, Set<Selectable> p_result) {
		// A hidden grip adds nothing to the pick, and the incoming set is returned as it came.
		if (isVisible()) {
			p_result = super.pickInCube(boundingCube, shape, p_result);
		}
		return p_result;
	}	
}
