/*
 * A Swing panel showing texture image files as fixed-size AnimatedButtons in a centred grid that
 * it lays out itself. Each file's full path is the key in the buttons map and is also the button's
 * tooltip, which removeTexture, reloadTexture and getSelectedTexture use to find buttons. Clicking
 * a button selects it alone and tells every registered TextureListPanelListener the file's path.
 */
package net.lanmerex.icelib.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.utilities.IceFileUtilities;

public class TextureListPanel extends JPanel implements ActionListener
{

	private static final long serialVersionUID = -125989040821217636L;
	
	/**
	 * buttons maps full path to button; sortedButtons holds the same buttons in insertion order
	 * and drives layout, so add, remove and clear update both.
	 */
	protected Map<String, AnimatedButton> buttons = new Hashtable<String, AnimatedButton>();
	protected Vector<AnimatedButton> sortedButtons = new Vector<AnimatedButton>();

	protected static final int BUTTON_WIDTH = 90;
	protected static final int BUTTON_HEIGHT = BUTTON_WIDTH;

	Vector<TextureListPanelListener> listeners = new Vector<TextureListPanelListener>();

	public void clear()
	{
		removeAll();
		buttons.clear();
		sortedButtons.clear();
	}
	
	/**
	 * Uses the full path as the label when no file name can be parsed from it. Adding a path that
	 * is already present leaves two buttons in the list and panel, while the map keeps only the
	 * newest.
	 */
	public void addTexture(String fileFullPath)
	{

		String textureName = IceFileUtilities.parseFileNameFromPath(fileFullPath);
		if(textureName.length()==0)
			textureName=fileFullPath;
		AnimatedButton theButton;
		
		// The image is scaled to 65×65 so it fits the 90×90 button with its label below.
		ImageIcon icon = new ImageIcon(fileFullPath);
		Image image = icon.getImage();
		image = image.getScaledInstance(65, 65, Image.SCALE_FAST);
		icon.setImage(image);

		theButton = new AnimatedButton();
		theButton.setSize(BUTTON_WIDTH, BUTTON_HEIGHT);
		theButton.setMinimumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		theButton.setMaximumSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		theButton.setPreferredSize(new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT));
		theButton.setBorder(null);
		theButton.setBorderPainted(false);
		theButton.setFont(new Font("Tahoma", Font.PLAIN, 10));
		theButton.setText(textureName);
		theButton.setToolTipText(fileFullPath);
		theButton.setHorizontalTextPosition(SwingConstants.CENTER);
		theButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		theButton.setIcon(icon);
		theButton.setMouseOverColor(IceBoxConstants.CELERY);
		theButton.setContentAreaFilled(false);
		theButton.setFillColor(this.getBackground());

		theButton.addActionListener(this);

		buttons.put(fileFullPath, theButton);
		sortedButtons.add(theButton);
		add(theButton);

		doLayout();
	}

	/**
	 * Finds the panel button by tooltip, which holds the full path, and removes only the first
	 * match.
	 */
	public void removeTexture(String fileFullPath)
	{

		if (!buttons.containsKey(fileFullPath))
			return;

		buttons.remove(fileFullPath);

		for (int i = 0; i < sortedButtons.size(); i++)
		{
			if (((AnimatedButton) sortedButtons.elementAt(i)).getToolTipText().equals(
				fileFullPath))
			{
				remove(sortedButtons.elementAt(i));
				sortedButtons.remove(i);
				break;
			}
		}
	}

	/**
	 * Builds the scaled icon once and sets it on the first button whose tooltip matches; unknown
	 * paths change nothing.
	 */
	public void reloadTexture(String fileFullPath)
	{

		ImageIcon icon = null;

		for (int i = 0; i < sortedButtons.size(); i++)
		{
			if (((AnimatedButton) sortedButtons.elementAt(i)).getToolTipText().equals(
				fileFullPath))
			{
				if (icon == null)
				{
					icon = new ImageIcon(fileFullPath);
					Image image = icon.getImage();
					image = image.getScaledInstance(65, 65, Image.SCALE_FAST);
					icon.setImage(image);
				}
				sortedButtons.elementAt(i).setIcon(icon);
				break;
			}
		}
	}

	public void addTextureListPanelListener(TextureListPanelListener l)
	{
		if (!listeners.contains(l))
			listeners.addElement(l);
	}

	public void removeTextureListPanelListener(TextureListPanelListener l)
	{
		listeners.removeElement(l);
	}

	/**
	 * Places buttons in rows with 95-pixel steps, centring the columns. Example: width 400 gives 4
	 * columns and startX = (400 − 380) / 2 + 5 = 15. After the fourth button, currentX is 395,
	 * which is at least 305, so the next button wraps. maxY is only set on a wrap, so a single
	 * partial row leaves a preferred height of 0.
	 */
	public void doLayout()
	{

		int currentX = 0;
		int currentY = 5;
		int maxX = 0;
		int maxY = 0;
		int spacing = 5 + BUTTON_WIDTH;

		int numCols = getWidth() / spacing;

		if (numCols == 0)
			numCols = 1;

		int startX = ((getWidth() - (spacing * numCols)) / 2) + 5;
		currentX = startX;

		AnimatedButton tempButton;
		for (Iterator<AnimatedButton> i = sortedButtons.iterator(); i.hasNext(); )
		{
			tempButton = i.next();
			tempButton.setLocation(currentX, currentY);
			currentX += spacing;

			// wrap to the next row when the next button would not fit
			if (currentX >= (getWidth() - spacing))
			{
				if (currentX > maxX)
				{
					maxX = currentX;
				}

				currentX = startX;
				currentY += tempButton.getPreferredSize().height + 5;
				maxY = currentY + tempButton.getPreferredSize().height + 5;
			}
		}

		setPreferredSize(new Dimension(maxX, maxY));
	}

	/**
	 * Returns the path of the first selected button in insertion order, or null if none is
	 * selected.
	 */
	public String getSelectedTexture()
	{
		String toReturn = null;

		for (Iterator<AnimatedButton> i = sortedButtons.iterator(); i.hasNext(); )
		{
			AnimatedButton listButton = i.next();

			if (listButton.isSelected())
			{
				toReturn = listButton.getToolTipText();
				break;
			}
		}

		return toReturn;
	}
	
	/**
	 * Selects the button for this path and deselects all others; a path not in the map deselects
	 * every button.
	 */
	public void setSelectedTexture(String selectedTexture)
	{
		for (Iterator<String> iter = buttons.keySet().iterator(); iter.hasNext(); )
		{
			String  listButtonKey = iter.next();
			
			if (listButtonKey.equals(selectedTexture))
			{
				AnimatedButton button = buttons.get(listButtonKey);
				button.setSelected(true);
			}
			else
			{
				AnimatedButton button = buttons.get(listButtonKey);
				button.setSelected(false);
			}			
		}
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(BUTTON_WIDTH, BUTTON_HEIGHT);
	}
	
	/**
	 * Selects the source button and deselects the rest, then notifies listeners in registration
	 * order. Events from a button not in the map only deselect everything.
	 */
	public void actionPerformed(ActionEvent aEvent)
	{
		String buttonPressed = null;
		
		for (Iterator<String> iter = buttons.keySet().iterator(); iter.hasNext(); )
		{
			String  listButtonKey = iter.next();

			if ((AnimatedButton) buttons.get(listButtonKey) == aEvent.getSource())
			{
				buttonPressed = listButtonKey;
				AnimatedButton button = buttons.get(listButtonKey);
				button.setSelected(true);
			}
			else
			{
				AnimatedButton button = buttons.get(listButtonKey);
				button.setSelected(false);
			}			
		}
		
		if (buttonPressed == null)
		{
			return;
		}
		
		for (int i = 0; i < listeners.size(); i++)
		{
			listeners.get(i).buttonSelected(buttonPressed);
		}
	}
}
