/*
 * Renders one entity as a fixed-size rounded card: the intent and name in bold, the id, uid, type,
 * option and class details in small italic, and a child-count badge at the bottom. Callers build
 * or refresh a label from an IceEntity through the static helpers, which gather the values and
 * pass them to updateEntity. That method formats each value into a display string and sizes the
 * component with setupDim. paintComponent then draws every element itself from those strings, the
 * selection and hover flags, and font metrics shared by all labels. Both static helpers always
 * choose the one-column layout.
 */
package net.dalmedex.catalogs.authoring.tools;

import com.dalmedex.icebox.icecore.aspects.IceIntentAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.IdAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.TypedAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.JTextPane;

public class EntityLabel extends JTextPane {

	
	
	private boolean isSelected = false;
	
	private boolean oneColumn = false;
	/**
	 * Each detail field holds the full display string with its prefix, such as "id: none", not the
	 * raw value; intent holds either "" or the bracketed form.
	 */
	private String name, optionId, typeId, className, id, uniqueId,debugInfo,intent;
	
	/** the selected color. */
	private Color selectedColor;
	private int numChildren;
	private boolean mouseInside;
	/**
	 * Minimum x for the detail column, so short names still leave the details at a common left
	 * edge.
	 */
	static final int MIN_LEFT_COL = 110;
	/**
	 * Gap in pixels between paired details on one row in the two-column layout.
	 */
	static final int BUFFER = 30;
	
	private static Font ARIAL_13 = new Font("Arial", Font.BOLD, 13);
	private static Font ARIAL_10 = new Font("Arial", Font.ITALIC, 10);
	
	/**
	 * Metrics for the two fonts, shared by every label and used both for sizing and for drawing.
	 */
	private static FontMetrics fmetrics, fmetrics10;
	
	static {
		// An offscreen image supplies a Graphics for measuring text, so widths are known before
		// any label is shown on screen.
		BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = (Graphics2D) image.getGraphics();
		
        fmetrics = g.getFontMetrics(ARIAL_13);
        fmetrics10 = g.getFontMetrics(ARIAL_10);
	}
	
	public EntityLabel(String name, int numChildren, String  debugInfo, String optionId, String typeId, String className, String id, String uniqueId, String intent, boolean oneColumn) {
		// The pane is made non-editable and transparent; paintComponent draws all of the card
		// itself.
		setContentType("text/html");
		setEditable(false);
		setBackground(null);
		setBorder(null);
		
		updateEntity(name, numChildren, debugInfo, optionId, typeId, className, id, uniqueId, intent, oneColumn);
		
		setupDim();
		
		setFont(ARIAL_13);
	}
	
	/**
	 * Update entity.
	 *
	 * @param name the name
	 * @param numChildren the num children
	 * @param debugInfo the debug info
	 * @param optionId the option id
	 * @param typeId the type id
	 * @param className the class name
	 * @param id the id
	 * @param uniqueId the unique id
	 * @param intent the intent
	 * @param oneColumn whether the details are laid out in one column
	 */
	public void updateEntity(String name, int numChildren, String debugInfo, String optionId, String typeId, String className, String id, String uniqueId, String intent, boolean oneColumn) {
		this.oneColumn = oneColumn;
		this.name = name;
		this.numChildren = numChildren;
		this.debugInfo = debugInfo;
		// Null values show as "none"; for example, a null optionId gives "option: none".
		this.optionId = "option: " + (optionId != null ? optionId : "none");
		this.typeId = "type: " + (typeId != null ? typeId : "none");
		this.className = "class: " + (className != null ? className : "none");
		this.id = "id: " + (id != null ? id : "none");
		this.uniqueId = "uid: " + (uniqueId != null ? uniqueId : "none");
		// A null or empty intent becomes "" so it takes no width; otherwise "Buy" becomes "[Buy]
		// ", whose two trailing spaces separate it from the name.
		this.intent = (intent == null || intent.length() <=0 ? "" : "[" + intent + "]  ");
		
		// Size is recomputed from the new strings before revalidate, so the parent layout picks up
		// the new preferred size.
		setupDim();
		revalidate();
		repaint();
		}
	
	/**
	 * Update entity.
	 *
	 * @param label the label
	 * @param entity the entity
	 */
	public static void updateEntity(EntityLabel label, IceEntity entity) {
		// Gathers the same values as createEntityLabel; a null entity gives zero children and a
		// null class name, which updateEntity shows as "class: none".
		String name = SelectionEnhancerTool.getOptionName(entity);
		int numChildren = entity != null ? NodeAspectUtilities.getChildCount(entity) : 0;
		// debugInfo stays null here, so no debug text is added to the width or drawn.
		String debugInfo = null;
		String optionId = TypedAspectUtilities.getOptionId(entity);
		String typeId = TypedAspectUtilities.getTypeId(entity);
		String className = entity != null ? entity.getClass().getSimpleName() : null;
		String id = SelectionEnhancerTool.getEntityId(entity);
		String uniqueId = IdAspectUtilities.getEntityUniqueIdAsString(entity);
		String intent = null;
		IceIntentAspect iia = entity != null ? entity.findAspect(IceIntentAspect.class) : null;
		if (iia != null) {
			intent = iia.getName();
		}
		label.updateEntity(name, numChildren, debugInfo, optionId, typeId, className, id, uniqueId, intent, true);
	}
	
	/**
	 * Creates the entity label.
	 *
	 * @param entity the entity
	 * @return the entity label
	 */
	public static EntityLabel createEntityLabel(IceEntity entity) {
		// Mirrors the static updateEntity, but builds a new label instead of refreshing an
		// existing one.
		String name = SelectionEnhancerTool.getOptionName(entity);
		int numChildren = entity != null ? NodeAspectUtilities.getChildCount(entity) : 0;
		String debugInfo = null;
		String optionId = TypedAspectUtilities.getOptionId(entity);
		String typeId = TypedAspectUtilities.getTypeId(entity);
		String className = entity != null ? entity.getClass().getSimpleName() : null;
		String id = SelectionEnhancerTool.getEntityId(entity);
		String uniqueId = IdAspectUtilities.getEntityUniqueIdAsString(entity);
		String intent = null;
		IceIntentAspect iia = entity != null ? entity.findAspect(IceIntentAspect.class) : null;
		if (iia != null) {
			intent = iia.getName();
		}
		
		return new EntityLabel(name, numChildren, debugInfo, optionId, typeId, className, id, uniqueId, intent, true);
	}
	
	/**
	 * This sets the node's bounds based off of the width of the name and the detail texts.
	 */
	private void setupDim() {
		
		
		final int UID_WIDTH = 110,
			HEIGHT = 40;
		
		// In one column the intent sits above the name, so the wider of the two counts; in two
		// columns they share a line, so their combined width counts.
		int nameWidth = (oneColumn ? Math.max(fmetrics.stringWidth(intent), fmetrics.stringWidth(name)) :  fmetrics.stringWidth(intent + name));
		// Two-column rows place id and uid side by side with a BUFFER gap, while one column stacks
		// them so only the wider one matters; the next line does the same for type, option and
		// debug text, adding a second BUFFER when debug text is present.
		int idUidMax = (!oneColumn ? fmetrics10.stringWidth(id + uniqueId) + BUFFER : Math.max(fmetrics10.stringWidth(id), fmetrics10.stringWidth(uniqueId)));
		int optionTypeDebugMax = (!oneColumn ? fmetrics10.stringWidth(typeId + optionId + (debugInfo != null ? debugInfo : ""))  + BUFFER + (debugInfo != null ? BUFFER : 0) : Math.max(fmetrics10.stringWidth(typeId), Math.max(fmetrics10.stringWidth(optionId), fmetrics10.stringWidth(debugInfo != null ? debugInfo : ""))));
		
		int classname = fmetrics10.stringWidth(className);
		
		// Width is the name column, at least UID_WIDTH, plus the widest detail group; for example,
		// a 90 pixel name and 150 pixel details give 110 + 150 = 260, and the steps below make 260
		// * 1.15 + 20 = 319 pixels.
		int idLen = Math.max(UID_WIDTH, nameWidth) + Math.max(idUidMax, Math.max(optionTypeDebugMax, classname));
		
		int height = HEIGHT;
		// one column layouts stack the details and need more height
		if (oneColumn) {
			height = 70;
		}
		
		Dimension dim = new Dimension((int)((idLen * 1.15) + 20), height);
		setPreferredSize(dim);
		// Keeps the current location and applies only the new size.
		setBounds(getX(), getY(), dim.width, dim.height);
	}

	/**
	 * This sets whether or not the node is selected or not.
	 * 
	 * @param isSelected the isSelected
	 */
	public void setSelected(boolean isSelected) {
		// Only stores the flag; the caller must repaint for the change to show, and the same holds
		// for setMouseInside.
		this.isSelected = isSelected;
	}

	/**
	 * This sets the seleced color.
	 * 
	 * @param selectedColor the selectedColor
	 */
	public void setSelectedColor(Color selectedColor) {
		// paintComponent reads this color only while the label is selected, as the name color and,
		// darkened, the intent color, so set it before selecting a label.
		this.selectedColor = selectedColor;
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// Hover wins over selection for the fill color, though selection still adds the yellow
		// inner outline below; width and height are reduced by a few pixels so the outline stays
		// inside the bounds.
		if (isMouseInside()) {
			g2.setColor(new Color(221,240, 255));
			g2.fillRoundRect(0, 0, getWidth() - 2, getHeight() - 3, 10, 10);
		} else if (isSelected) {
			g2.setColor(Color.white);
			g2.fillRoundRect(0, 0, getWidth() - 2, getHeight() - 3, 10, 10);
		} else {
			g2.setColor(new Color(235,235,235));
			g2.fillRoundRect(0, 0, getWidth() - 2, getHeight() - 3, 10, 10);
		}
		g2.setColor(Color.gray);
		g2.drawRoundRect(0, 0, getWidth() - 2, getHeight() - 3, 10, 10);
		if (isSelected) {
			g2.setColor(Color.yellow);
			g2.drawRoundRect(2, 2, getWidth() - 5, getHeight() - 6, 10, 10);
		}
		
		g2.setFont(ARIAL_13);
		
		int nameTextWidth = fmetrics.stringWidth(intent);
		final int NAME_XY = 3,
		NAME_OFF = 30,
		HEIGHT = getHeight();
		// Baselines are measured up from the bottom: with the one-column height of 70 the intent
		// sits at 20 and the name at 40, and with the two-column height of 40 both sit at y = 20.
		int y = oneColumn ? HEIGHT - 50 : HEIGHT - 20;
		if (intent.length() > 0) {
			
			if (!isSelected) {
				g2.setColor(new Color(0,0,175));
			} else {
				g2.setColor(this.selectedColor.darker());
			}

			g2.drawString(intent, NAME_XY, y);
		}

		int nameWidth = !oneColumn ? fmetrics.stringWidth(intent + name) : Math.max(fmetrics.stringWidth(intent), fmetrics.stringWidth(name));
		
		if (!isSelected) {
			g2.setColor(Color.black);
		} else {
			g2.setColor(this.selectedColor);
		}
		if (oneColumn) {
			g2.drawString(name, NAME_XY, y + 20);
		} else {
			// In two columns the name follows the intent on the same line, starting after the
			// intent's measured width.
			g2.drawString(name, NAME_XY + nameTextWidth, y);
		}
		
		// Details start 30 pixels past the name, but never left of MIN_LEFT_COL; a 50 pixel name
		// gives max(83, 110) = 110.
		int idLoc = Math.max(NAME_XY + (nameWidth + NAME_OFF), MIN_LEFT_COL);
		g2.setFont(ARIAL_10);
		// When selected, the details keep the selected color already set for the name.
		if (!isSelected) {
			g2.setColor(Color.gray);
		}
		// One column stacks id, uid, type, option and class in 10 pixel steps from 60 to 20 above
		// the bottom; two columns pair id with uid and type with option, each partner shifted
		// right by its neighbor's width plus BUFFER.
		g2.drawString(id, idLoc, oneColumn ? HEIGHT - 60 : HEIGHT - 30);
		g2.drawString(uniqueId, idLoc + (oneColumn ? 0 : fmetrics10.stringWidth(id) + BUFFER), oneColumn ? HEIGHT - 50 : HEIGHT - 30);
		g2.drawString(typeId, idLoc, oneColumn ? HEIGHT - 40 : HEIGHT - 20);
		g2.drawString(optionId, idLoc + (oneColumn ? 0 : fmetrics10.stringWidth(typeId) + BUFFER), oneColumn ? HEIGHT - 30 : HEIGHT - 20);
		g2.drawString(className, idLoc, oneColumn ? HEIGHT - 20 : HEIGHT - 10);
		
		
		// Debug text goes after type and option on their row, 60 pixels past their combined width.
		if (!oneColumn && debugInfo != null) {
			int debugXY = fmetrics10.stringWidth(typeId) + fmetrics10.stringWidth(optionId);
			g2.drawString(debugInfo, idLoc + debugXY + NAME_OFF + NAME_OFF, HEIGHT - 20);
		}
		int X_OFFSET = 30,
		HEIGHT1 = 12;
		
		int x = NAME_XY;
		
		g2.setFont(ARIAL_10);
		g2.setColor(Color.lightGray);
		
		// The singular form is used only for exactly one, so 0 gives "0 children".
		String num = "" + numChildren + (numChildren == 1 ? " child" : " children");
		int width = 0;
		// compute the width of the text when run with a specified size
		width = (int)(ARIAL_10.getStringBounds(num, g2.getFontRenderContext())).getWidth() + 0;
		// The badge outline is always light gray, 20 pixels wider than the text and 12 high,
		// ending 5 pixels above the bottom; the count text turns dark gray only when there are
		// children.
		g2.drawRect(x + X_OFFSET, HEIGHT - HEIGHT1 - 5, width + 20, HEIGHT1);
		if (numChildren > 0) {
			g2.setColor(Color.darkGray);
		}
		g2.drawString(num, x + X_OFFSET + 5, HEIGHT - 6);

	}

	/**
	 * Checks if is mouse inside.
	 * 
	 * @return true, if is mouse inside
	 */
	public boolean isMouseInside() {
		// Read by paintComponent to choose the hover fill.
		return mouseInside;
	}

	/**
	 * Sets the mouse inside.
	 * 
	 * @param mouseInside the new mouse inside
	 */
	public void setMouseInside(boolean mouseInside) {
		this.mouseInside = mouseInside;
		
	}

	
	
}
