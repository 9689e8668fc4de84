/*
 * Draws one folder button showing a solution entry's icon with its description centred underneath.
 * Pressing it adds the entry to the path selected in the selector's tree, falling back to the
 * first row when nothing is selected. That longer path is then selected and expanded, and the
 * selector rebuilds its folder buttons from it.
 */
package net.lanmerex.icelib.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.SwingConstants;
import javax.swing.tree.TreePath;

import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.VisibleSolutionInterface;

/**
 * container for the folder buttons
 */
public class FolderContainer extends AnimatedButton implements FocusListener, MouseListener
	{
	private VisibleSolutionInterface solInterface;
	private FolderImageSelector selector;
	
	public FolderContainer(VisibleSolutionInterface solInterface, Component parent, FolderImageSelector selector, SolutionSet set, Color energizedColor, int index)
		{
		// set variables
		this.solInterface = solInterface;
		setIcon(this.solInterface.getIcon());
		setToolTipText(this.solInterface.getDescription());
		
		setFont(new Font("Arial", Font.PLAIN, 10));
		// The description is wrapped in HTML so long text can break into several centred lines
		// under the icon.
		setText("<html><center>" + solInterface.getDescription() + "</center></html>");
		setVerticalTextPosition(SwingConstants.BOTTOM);
		setHorizontalTextPosition(SwingConstants.CENTER);
		setMouseOverColor(energizedColor);
		setBorderPainted(false);
		setContentAreaFilled(false);
		
		this.selector = selector;
		}
    
	public void focusGained(FocusEvent e)
		{
		}
	public void focusLost(FocusEvent e)
		{
		
		}
	public void mouseDragged(MouseEvent e)
		{
		
		}
	public void mouseMoved(MouseEvent e)
		{
		
		}
	@Override
	public void mouseClicked(MouseEvent e) 
		{
	
		}

	@Override
	public void mousePressed(MouseEvent e) 
		{
		TreePath path = selector.getJTree().getSelectionPath();		
		
		if (path == null) 
			{
			//The root should be selected automatically.
			path = selector.getJTree().getPathForRow(0);
			}

		// Still null when the tree shows no rows at all, and then the press does nothing.
		if (path != null) 
			{
			// Builds the child path by appending the entry object to the selected path, then
			// selects and expands that path before the folders are refreshed, so the refresh sees
			// the new selection.
			path = path.pathByAddingChild(solInterface);
			selector.getJTree().setSelectionPath(path);
			selector.getJTree().expandPath(path);

			selector.populateFolders();
			}
		}
	}
