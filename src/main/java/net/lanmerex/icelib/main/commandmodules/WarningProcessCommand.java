/*
 * Opens the warning-process dialog for a set of entities when at least one shows a visible
 * warning; otherwise it shows an error and fails. If a component was given, the dialog's owner
 * becomes that component when it is a JFrame. Otherwise the owner becomes the component's root
 * when that root is a JFrame. The dialog is opened later on the Swing event thread, so doAction
 * returns true before it appears.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.WarningProcessDialog;
import net.lanmerex.utilities.GuiUtilities;

public class WarningProcessCommand extends Command
{
    private Component mainPanel;
    Vector<EntityObject> warningEntities;
    public static String version = "$Revision$";
    
    public WarningProcessCommand(Vector<EntityObject> warningEntities, Solution solution)
    {
    	super(solution, false);
        this.warningEntities = warningEntities;
    }
    public WarningProcessCommand(Vector<EntityObject> warningEntities, Solution solution, Component pnl)
    {
    	this(warningEntities, solution);
    	this.mainPanel = pnl;
    }
    
    public boolean doAction()
    {
    	// Without a component the dialog owner is left as it was.
    	if (this.mainPanel != null)
    	{
    		if (this.mainPanel instanceof JFrame)
        	{
        		WarningProcessDialog.setOwner((JFrame) this.mainPanel);		
        	}
    		else
    		{
    			Component root  = SwingUtilities.getRoot(this.mainPanel);
    			if(root != null)
    			{
        			if (root instanceof JFrame)
                	{
                		WarningProcessDialog.setOwner((JFrame) root);		
                	}
        		}
        		
    		}
    }    			
    	
    	boolean warningFound = false;
    	// warningEntities must be non-null; one visible warning is enough.
    	for(EntityObject warnObject:warningEntities)
    	{
    		if (warnObject.hasVisibleWarning())
    		{
    			warningFound = true;	
    		}
    		
    	}
    	if(warningFound)
    	{
    		// The task reads warningEntities when it runs, so reassigning the field before then
    		// changes what the dialog shows.
    		SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
					   	WarningProcessDialog.invoke(warningEntities, solution);
					}
				});
    		return true;
    	}
    	else
    	{
    		// mainPanel is null here when the two-argument constructor was used.
    		GuiUtilities.showErrorMsg(mainPanel, "No warning entities currently selected.\n" +
        		"You must first select a warning entity to modify.");
    		return false;
    	}
         
    }

}
