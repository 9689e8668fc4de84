/*
 * Draws a solution's icon as a clickable component that doubles in size and shows the solution's
 * description while the mouse is over it, and gets a blue rounded background once clicked. The
 * constructor reads the icon once, keeps a natural and a doubled copy, and fixes the component
 * size to the doubled size plus five pixels. Mouse events only set the hover and selected flags
 * and request repaints, and paint picks one of three looks from those flags. A left click runs an
 * action node's action, may select the node's tree path and notifies the 2D panel, while a right
 * click on a solution opens a popup with the delete and search attribute actions.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.ice2dViewer.Ice2dPanel;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.IceActionNode;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.VectorUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;

/**
 * Button showing the icon of a solution. Selected state is used to provide a
 * visual indicator of currently selected components. Class also contains a
 * reference to the instance that it represents. Clicking on an image button
 * for an action node causes the node's action to be performed.
 */

public class ImageButton extends Component implements MouseListener, MouseMotionListener
{
	protected ActionListener actionListener = null;
	private VisibleSolutionInterface solInterface;
	private Ice2dPanel ice2DPanel = null;
	private Image mouseOverImage;
	private Image normalImage;

	Point3f mousePoint = new Point3f();
	/**
	 * Natural pixel size of the icon; the unselected outline and the hover text baseline use
	 * these, not the component size.
	 */
	int width, height;
	/**
	 * Doubled icon size, matching mouseOverImage; the constructor adds five to each for the fixed
	 * component size, so a 16 by 16 icon gives a 37 by 37 button.
	 */
	int scaledWidth, scaledHeight;
	private boolean isSelected = false;
  private static Color selectedColor = IceBoxConstants.ICE_BLUE;
	/**
	 * Set while the mouse is inside the component; paint checks it before isSelected, so hover
	 * wins over the selected look.
	 */
	private boolean showLargeImage = false;

	//******************************************************************************************
	//	CONSTRUCTOR METHODS
	//******************************************************************************************

	public ImageButton (VisibleSolutionInterface solInterface, Ice2dPanel ice2DPanel)
	{
		this.solInterface = solInterface;
		this.ice2DPanel = ice2DPanel;

    this.addMouseListener(this);
    this.addMouseMotionListener(this);

    normalImage = this.solInterface.getIcon().getImage();

    width = normalImage.getWidth(this);
    height = normalImage.getHeight(this);
    scaledWidth = width * 2;
    scaledHeight = height * 2;

		// The hover image is scaled from the same icon to exactly the doubled size, so it fills
		// the component except the five-pixel margin.
		mouseOverImage = this.solInterface.getIcon().getImage().getScaledInstance(
		  width * 2,
		  height * 2,
		  Image.SCALE_FAST);

		setMaximumSize(new Dimension(scaledWidth + 5, scaledHeight + 5));
		setPreferredSize(new Dimension(scaledWidth + 5, scaledHeight + 5));
		setMinimumSize(new Dimension(scaledWidth + 5, scaledHeight + 5));
	}

  //******************************************************************************************
  //	MOUSE LISTENER METHODS
  //******************************************************************************************

	/**
	 * Call the AbstractAction code associated with the solution being displayed
	 and provide a visual feedback that this component is selected
	 */
	public void mouseClicked(MouseEvent e)
	{
		// Any button, the right one included, marks this button selected; nothing in this class
		// clears the flag again, that takes a call to setSelected.
		setSelected(true);

		//check to see if it was the right mouse button
		if(e.getButton() == MouseEvent.BUTTON3)
		{
			//generate a popup menu for the Solution
			if (solInterface.isSolution())
			{
				// The cast relies on isSolution having just returned true.
				Solution solInterface1 = (Solution)solInterface;
				JPopupMenu edit = new JPopupMenu("Edit Popup");
				// Only typical solutions get the Delete entry; the separator and the search
				// attribute entry are added for every solution.
				if (solInterface1.isTypicalSolution())
				{
					edit.add(deleteStampableSolution);
				}
				else
					edit.setLocation(e.getPoint().x, e.getPoint().y);

				edit.addSeparator();
				edit.add(searchAttributeAction);

				edit.show(e.getComponent(), e.getX(), e.getY());
			}
		}
		else
		{
			//DO THE LEFT MOUSE BUTTON PRESS

			if (solInterface instanceof IceActionNode)
				((IceActionNode)solInterface).getIceAction().actionPerformed(ice2DPanel.getMainPanel());

			// Nodes that are neither solutions nor lazy solutions are also selected in the tree of
			// the main panel's 2D view, a step that is skipped while no main panel exists.
			if (solInterface.isSolution() == false && (solInterface instanceof LazySolution) == false)
			{
				TreePath path = new TreePath(solInterface.getPath());

				if (IceBoxApp.getMainPanel() != null)
					IceBoxApp.getMainPanel().getRender2D().getIce2dPanel().setTreeSelectionPath(path);
			}

			//basically, trigger an event to notify the user of this change
			ice2DPanel.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "Button"));
		}

		// One repaint after either branch makes the new selected look appear.
		repaint();
	}

	public void mousePressed(MouseEvent e)
	{
		repaint();
	}

	public void mouseReleased(MouseEvent MouseEvent)
	{
		repaint();
	}

	public void mouseEntered(MouseEvent e)
	{
		// The large image appears on the next repaint; mouseExited clears the flag and switches
		// back.
		showLargeImage = true;
		repaint();
	}

	public void mouseExited(MouseEvent e)
	{
		showLargeImage = false;
		repaint();
	}

	public void mouseDragged(MouseEvent e)
	{}

	public void mouseMoved(MouseEvent e)
	{
		// Only the latest pointer position is kept, in the x and y of mousePoint; z stays zero.
		mousePoint.x = e.getX();
		mousePoint.y = e.getY();
		repaint();
	}

	//******************************************************************************************
	//	PAINTING METHODS
	//******************************************************************************************

	public void paint(Graphics g)
	{
		Color original = g.getColor();

		// Hover look: a rounded mango fill over the whole component, the doubled image at the
		// origin, and the description with its baseline at the natural icon height, which is
		// halfway down the doubled image.
		if (showLargeImage == true)
		{
			g.setColor(IceBoxConstants.MANGO);
			g.fillRoundRect(0, 0, getWidth(), getHeight(), 30, 30);
			g.drawImage(mouseOverImage, 0, 0, this);
			g.drawString(solInterface.getDisplayDescription(), 0, height);
			g.setColor(original);
		}
		else if (isSelected == true)
		{
      // Selected look: a rounded fill under the natural-size image.
      g.setColor(IceBoxConstants.ICE_BLUE);
			g.fillRoundRect(0, 0, getWidth(), getHeight(), 30, 30);
			g.setColor(selectedColor);

			g.drawImage(normalImage, 0, 0, this);
		}
		else
		{
			// Unselected look: a white outline at the natural icon size, drawn before the image.
			g.setColor(Color.WHITE);
			g.drawRect(0, 0, width, height);
			g.drawImage(normalImage, 0, 0, this);
		}
	}

  //******************************************************************************************
  //	COMMAND METHODS
  //******************************************************************************************

	public AbstractAction searchAttributeAction =
        new AbstractAction("Add/Delete Search Attribute")
        {
            public void actionPerformed(ActionEvent ae)
            {
                // Delegates to getSearchAttributeAction, which acts only for solutions and hands
                // the solution and this button to the command module.
                getSearchAttributeAction();
            }
        };
  /**
   * Runs the search attribute command for the solution this button represents.
   */
  public void getSearchAttributeAction()
  {
		//invoke the search attribute dialog
		if (solInterface.isSolution())
			CommandModule.getInstance((Solution)solInterface).executeSearchAttributeCommand((Solution)solInterface, this);
  }

	/**
	 * Deletes the solution's stored file and icon after a confirmation, then destroys the solution
	 * and fires library change events. Yes deletes both files, Cancel returns before anything else
	 * happens, and any other answer keeps the files but still destroys the solution; with no file
	 * path or no file on disk no dialog appears and the solution is destroyed at once.
	 */
	public AbstractAction deleteStampableSolution =
                new AbstractAction("Delete")
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The cast relies on this action being added to the popup only for solutions.
				Solution solution = (Solution)solInterface;

				if (solution.getIceFilePath() != null)
				{
					File file = new File(solution.getIceFilePath());
					if (file.exists())
					{
						int response = IceOptionPane.showConfirmDialog(
										IceApp.getAAppFrame(),
										"Delete for all sessions of ICE?");

						if (response == JOptionPane.YES_OPTION)
						{
							file.delete();

							File iconFile = new File(solution.getTypicalSolutionIconFileName());
							if (iconFile.exists())
								iconFile.delete();
						}
						//Do not delete!
						else if (response == JOptionPane.CANCEL_OPTION)
						{
							return ;
						}
					}
				}

				solution.destroy();

				//fire off an event to let everyone know...
				CoreFrameFactory.fireLibraryChangedEvents();
			}
		};

		/**
		 * Marks each TypeableEntity reached by the solution's breadth-first iterator as selected
		 * and collects them into the list passed to AttributeExplorer along with the 2D panel's
		 * main frame.
		 */
		private void editDefaults()
		{
			//build appliedSolutions
			Vector appliedSolutions = new Vector();
			EntityObject stampedObj = null;

			//Mark all stamped entities as selected
			for (Iterator h= solInterface.getBreadthFirstEnumerationIterator(); h.hasNext();)
			{
				stampedObj = (EntityObject)h.next();
				if (stampedObj instanceof TypeableEntity )
				{
					((TypeableEntity)stampedObj).setSelected(true);

					// An entity reached twice is added to the list only once.
					if (VectorUtilities.vectorContains(appliedSolutions, stampedObj) == false)
						appliedSolutions.add(stampedObj);
				}
			}
			AttributeExplorer.invoke(appliedSolutions, ice2DPanel.getMainFrame());
		}

  //******************************************************************************************
  //	UTILITY METHODS
  //******************************************************************************************

	public boolean isSelected()
	{
		return isSelected;
	}

	public void setSelected(boolean isSelected)
	{
		// Only stores the flag; the new look shows after the next repaint.
		this.isSelected = isSelected;
	}

	public VisibleSolutionInterface getSolInterface()
	{
		return solInterface;
	}

	public void setSolInterface(VisibleSolutionInterface solInterface)
	{
		// Swaps the represented node but keeps the images and sizes the constructor read from the
		// previous node's icon.
		this.solInterface = solInterface;
	}
}
