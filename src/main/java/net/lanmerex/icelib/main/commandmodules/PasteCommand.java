/*
 * Hands the stored paste solution at a given index to a renderer for stamping, giving a Render2D a
 * stamp assistant when one can be found. The command is marked not undoable and records the paste
 * when user-action recording is on. The static cleanUpPasteSolution is a separate helper, used
 * before replacing, that removes elevation entities and electrical cutouts from a paste solution.
 */
package net.lanmerex.icelib.main.commandmodules;

import com.dalmedex.icebox.icecore.aspects.IceStampAssistableAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Iterator;

import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.canvas2d.StampAssistant;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icelib.main.DetailEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.user.UserActionManager;
import net.lanmerex.icelib.main.user.action.Render2DAction;
import net.lanmerex.utilities.IEExpertUtilities;
import net.dalmedex.catalogs.cableSystem.utils.AutoCableStampAssistant;
import net.dalmedex.industry.electrical.GenericElectricalBox;
import net.dalmedex.industry.walls.tiles.GenericCutout;

public class PasteCommand
    extends Command
{
    private StampableSolutionInterface render;
    private int indexPasteSolution;
    public static String version = "$Revision$";
        
    public PasteCommand(Solution sol, StampableSolutionInterface render, int index)
    {
        super(sol, true);
        setRender(render);
        setIndexPasteSolution(index);
        setRequiresUndo(false);         // Paste is not undoable
    }
    
    @Override
    protected boolean doAction()
    {
        boolean returnVal = false;
        // With no paste solution at this index, nothing is handed to the renderer and doAction
        // returns false.
        Solution pasteSolution = IEExpertUtilities.getPasteSolution(indexPasteSolution);        
        if (pasteSolution != null)
        {
            if (render != null)
            {
                StampAssistant sa = null;
                // Only a Render2D can take a stamp assistant; other renderers, and a Render2D for
                // which no assistant is found, get the solution directly through
                // setStampableSolutionNoClone.
                if (render instanceof Render2D)
                {
                    Render2D r2d = (Render2D) render;
                    sa = getStampAssistant(pasteSolution, r2d);
                    
                    if (sa != null)
                    {
                        r2d.setStampAssistant(sa);
                        sa.setStampableSolution(pasteSolution);
                    }
                }

                if(sa == null)
                {
                    render.setStampableSolutionNoClone(pasteSolution);
                }
            }
            
            // Success is reported whenever a paste solution exists, even when render is null and
            // nothing was handed over.
            returnVal = true;
            
            solution.fireModelEvents();
            
            // The paste is recorded only while the user-action recorder is active.
            if (UserActionManager.shouldRecord())
            {
                UserActionManager.record("performAction", Render2DAction.paste.getAction());
            }
        }
        
        return returnVal;
    }

    /**
     * A paste holding exactly one child may supply its own assistant through an
     * IceStampAssistableAspect; with more children, or when that child has no such aspect or
     * returns null, AutoCableStampAssistant is asked instead, and its result may still be null.
     */
    public StampAssistant getStampAssistant(Solution pasteSignalSolution, Render2D r2d)
    {
        StampAssistant stampAssistant = null;
        
        //If the paste holds a single child that provides a stamp assistant, use that.
        if(pasteSignalSolution.getChildCount() == 1)
        {
            for(IceEntity child : NodeAspectUtilities.getChildren(pasteSignalSolution))
            {
                IceStampAssistableAspect stampAssistantable = child.findAspect(IceStampAssistableAspect.class);
                
                if(stampAssistantable != null)
                {
                    stampAssistant = stampAssistantable.getStampAssistant(pasteSignalSolution, r2d.getDrawMode(), r2d, true);
                }
            }
        }
        
        //Otherwise fall back to the auto cable stamp assistant.
        if(stampAssistant == null)
        {
            stampAssistant = AutoCableStampAssistant.getStampAssistant(pasteSignalSolution, solution, r2d);
        }
        
        return stampAssistant;
    }

    public static void cleanUpPasteSolution(Solution pasteSolution)
    {
    	// Entities are collected during the breadth-first walk and handled only after it finishes,
    	// so the tree is not changed while it is being traversed.
    	ArrayList <EntityObject> deselectList = new ArrayList <EntityObject>();
    	Iterator enumIter = pasteSolution.getBreadthFirstEnumerationIterator();
    	while(enumIter.hasNext()) 
    	{
    		Object currentNode = enumIter.next();
    		// Every elevation entity is collected.
    		if(currentNode instanceof ElevationEntity)
            {
                deselectList.add((EntityObject) currentNode);
            }
    		else if (currentNode instanceof GenericElectricalBox)
    		{
    			// A box's cutout is detached from the box before being collected.
    			GenericElectricalBox gBox = (GenericElectricalBox) currentNode;
    			GenericCutout gCutout = gBox.getCutout();
    			if (gCutout != null)
    			{
    				gBox.setCutout(null);
    				deselectList.add((EntityObject) gCutout);
    			}    			
    		}
    		// This is a separate check rather than an else-if; the contains test stops a cutout
    		// already collected through its box from being added twice.
    		if(currentNode instanceof GenericCutout)
            {
    			GenericCutout gCutout = (GenericCutout) currentNode;
    			if (gCutout.getCreatedByElectrical() && !deselectList.contains(gCutout))
                {
    				deselectList.add((EntityObject) gCutout);
                }
            }
    	}
    	
        Iterator <EntityObject> iter = deselectList.iterator();
        while(iter.hasNext()) 
        {
        	EntityObject entity = iter.next();
            
        	// An entity is kept only when it is a DetailEntity that reports
        	// IsInTypicalSolutionAndWantKeep; a kept elevation entity has its marker text
        	// refreshed, and every other collected entity is destroyed.
        	if (entity instanceof DetailEntity && ((DetailEntity) entity).IsInTypicalSolutionAndWantKeep()) 
        	{
        		if (entity instanceof ElevationEntity) 
        		{
                    ElevationEntity eEntity = (ElevationEntity) entity;
                    eEntity.updateMarkerText();
        		}
        	}
        	else 
        	{
        		entity.destroy();
        	}
        }  
    }

    public void setIndexPasteSolution(int indexPasteSolution) {
        this.indexPasteSolution = indexPasteSolution;
    }

    public void setRender(StampableSolutionInterface render) {
        this.render = render;
    }

}
