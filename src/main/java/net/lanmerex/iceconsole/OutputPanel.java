/*
 * Shows console output in a read-only text area that starts with a version banner, follows the end
 * after each appended line, and can be cleared back to just the banner. Paging moves the view and
 * caret by one visible block: verticalPageUpDown works out the distance, rounds it to whole lines
 * and picks a caret offset in the moved view. constrainY, constrainOffset and
 * adjustScrollIfNecessary keep that view and caret inside the text and keep the caret visible.
 */
package net.lanmerex.iceconsole;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import net.lanmerex.icebox.IceBoxApp;

import org.apache.log4j.Logger;

public class OutputPanel extends JPanel {
	private static Logger logger = Logger.getLogger(OutputPanel.class);

	/**
	 * Used both as the direction argument to getScrollableBlockIncrement and as a sign multiplier
	 * on the scroll distance.
	 */
	private static final int PAGEUP = -1;
	private static final int PAGEDOWN = 1;

	private JTextArea outputTextArea;
	private IceConsole iceConsole;

	public OutputPanel(IceConsole iceConsole) {

		this.iceConsole = iceConsole;
		init();
	}

	private void init() {
		outputTextArea = new JTextArea();
		outputTextArea.setEditable(false);
		outputTextArea.setSize(iceConsole.getSize());

		append("Ice Console Version: " + IceBoxApp.getIceLocationAndVersion());
		setLayout(new BorderLayout());
		add(outputTextArea);
		outputTextArea.addMouseListener(iceConsole.mouseAdapter);
	}

	public void append(String s) {
		outputTextArea.append(s);
		outputTextArea.append("\n");
		// Putting the caret at the end of the text lets an enclosing scroll pane follow the newest
		// line.
		outputTextArea.setCaretPosition(outputTextArea.getText().length());
	}

	public void clearOutput() {
		outputTextArea.setText("");
		// Re-adds the banner so cleared output looks the same as a freshly built panel.
		append("Ice Console Version: " + IceBoxApp.getIceLocationAndVersion());
	}

	public void copy() {
		outputTextArea.copy();
	}

	public void pageUp() {
		verticalPageUpDown(outputTextArea, PAGEUP, false);
	}

	public void pageDown() {
		verticalPageUpDown(outputTextArea, PAGEDOWN, false);
	}

	private void verticalPageUpDown(JTextComponent aTextComponent, int direction, boolean doSelection) {
		Rectangle visRect = aTextComponent.getVisibleRect();
		Rectangle newVisRect = new Rectangle(visRect);

		int offset = aTextComponent.getCaretPosition();
		int scrollAmount = aTextComponent.getScrollableBlockIncrement(visRect, SwingConstants.VERTICAL, direction);
		int prevVisRectY = visRect.y;
		Caret caret = aTextComponent.getCaret();
		// The magic caret position holds the horizontal column across vertical moves; it is read
		// here and restored before the final scroll.
		Point magicPosition = caret.getMagicCaretPosition();

		if (offset != -1) {
			try {
				Rectangle offsetRect;
				int deltaY;

				offsetRect = aTextComponent.modelToView(offset);

				int newOffset;
				int offsetX =
					(magicPosition != null) ? magicPosition.x : offsetRect.x;

				if (scrollAmount != 0) {
					// Rounds the block increment up to whole line heights, e.g. a 200-pixel block
					// with 16-pixel lines gives ceil(12.5) = 13 lines, so 208 pixels.
					deltaY = ((int) Math.ceil((double) scrollAmount /
						(double) offsetRect.height)) * offsetRect.height;
				}
				else {
					deltaY = 0;
				}
				deltaY *= direction;
				newVisRect.y = constrainY(aTextComponent, visRect.y + deltaY, deltaY);
				// A visible caret moves down or up by the same deltaY at its old column; a caret
				// outside the view is placed on the top edge (paging up) or bottom edge (paging
				// down) of the new view.
				if (visRect.contains(offsetRect.x, offsetRect.y)) {
					newOffset = aTextComponent.viewToModel(new Point(offsetX, constrainY(aTextComponent, offsetRect.y + deltaY, 0)));
				}
				else {
					// The current offsetRect.y is not in the view, force it to
					// move
					// to the closest visible location.
					if (direction == -1) {
						newOffset = aTextComponent.viewToModel(new Point(
							offsetX, newVisRect.y));
					}
					else {
						newOffset = aTextComponent.viewToModel(new Point(
							offsetX, newVisRect.y + visRect.height));
					}
				}
				newOffset = constrainOffset(aTextComponent, newOffset);
				// An unchanged offset, e.g. when already at the start of the text, leaves the
				// caret alone.
				if (newOffset != offset) {
					adjustScrollIfNecessary(aTextComponent, newVisRect,
						prevVisRectY, newOffset, direction);
					// pageUp and pageDown both pass false, so the caret is set, not extended into
					// a selection.
					if (doSelection) {
						aTextComponent.moveCaretPosition(newOffset);
					}
					else {
						aTextComponent.setCaretPosition(newOffset);
					}
				}
			}
			catch (BadLocationException e) {
				logger.error("BadLocationException at verticalPageUpDown[OutputPanel]");
			}
		}
		else {
			// No place to go to.
			int deltaY = direction * scrollAmount;

			newVisRect.y = constrainY(aTextComponent, visRect.y + deltaY, deltaY);
		}
		if (magicPosition != null) {
			caret.setMagicCaretPosition(magicPosition);
		}
		aTextComponent.scrollRectToVisible(newVisRect);
	}

	/**
	 * Clamps a proposed view top: e.g. y = -40 becomes 0; with a height of 1000, y = 900 and vis =
	 * 208 exceed it, so y becomes max(0, 792) = 792.
	 */
	private int constrainY(JTextComponent aTextComponent, int y, int vis) {
		if (y < 0) {
			y = 0;
		}
		else if (y + vis > aTextComponent.getHeight()) {
			y = Math.max(0, aTextComponent.getHeight() - vis);
		}
		return y;
	}

	private int constrainOffset(JTextComponent aTextComponent, int offset) {
		Document doc = aTextComponent.getDocument();

		// Keeps the caret offset within 0 to the document length, e.g. 5000 in a 3000-character
		// document becomes 3000.
		if (offset != 0 && offset > doc.getLength()) {
			offset = doc.getLength();
		}
		if (offset < 0) {
			offset = 0;
		}
		return offset;
	}

	private void adjustScrollIfNecessary(JTextComponent aTextComponent, Rectangle newVisible, int oldY, int offset, int direction) {
		try {
			Rectangle offsetRect = aTextComponent.modelToView(offset);

			// If the new caret line starts above the new view or runs past its bottom, a top is
			// chosen that puts the line at the top or bottom edge; it is used only if it moves
			// further in the paging direction than oldY, so a page step never scrolls backwards.
			if (offsetRect.y < newVisible.y || (offsetRect.y > newVisible.y + newVisible.height) || (offsetRect.y + offsetRect.height > newVisible.y + newVisible.height)) {
				int newY;

				if (offsetRect.y < newVisible.y) {
					newY = offsetRect.y;
				}
				else {
					newY = (offsetRect.y + offsetRect.height) -
						newVisible.height;
				}
				// Only move the view further in the paging direction.
				if ((direction == -1 && newY < oldY) ||
					(direction == 1 && newY > oldY)) {
					newVisible.y = newY;
				}
			}
		}
		catch (BadLocationException e) {
			logger.error("BadLocationException at adjustScrollIfNecessary[OutputPanel]");
		}
	}


}
