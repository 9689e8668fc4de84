/*
 * Adapts an IceAction into an entity node so it can sit in a solution-set tree beside solutions.
 * Text and icon reads and writes pass through to the wrapped action, so the node keeps no display
 * state of its own; isSolution always reports false, and the parent solution set comes from
 * getParent with the SolutionSet class.
 */
package net.lanmerex.icelib.main.commandmodules;

import javax.swing.Action;
import javax.swing.ImageIcon;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.SolutionSet;
import net.lanmerex.icelib.main.VisibleSolutionInterface;

public class IceActionNode extends EntityObject implements VisibleSolutionInterface{
    
    private IceAction iceAction;
    /**
     * Stays null until setId is called, which decides what getId returns.
     */
    private String id;
    public IceActionNode(IceAction iceAction){
        this.iceAction = iceAction;
    }

    public IceAction getIceAction() {
        return iceAction;
    }
    
    @Override
    public void setIconFileName(String fileName) {
        // Builds the icon from the file path and stores it on the wrapped action through setIcon.
        setIcon(new ImageIcon(fileName));
    }
    
    @Override
    public String getDisplayDescription() {
        return iceAction.getBoxText();
    }
    
    @Override
    public String getDescription() {
        return iceAction.getBoxText();
    }
    
    @Override
    public ImageIcon getIcon() {
        return iceAction.getIcon();
    }

    @Override
    public SolutionSet getParentSolutionSet() {
        return getParent(SolutionSet.class);
    }

    @Override
    public boolean isSolution() {
        return false;
    }

    @Override
    public void setIcon(ImageIcon icon) {
        getIceAction().setIcon(icon);
    }

    public Action getIceBoxMainPanelAction(IceBoxMainPanel panel) {
        return getIceAction().getIceBoxMainPanelAction(panel);
    }
    
    public void setId(String id){
        this.id = id;
    }
    
    /**
     * An id given through setId overrides the inherited one; before that, or after setId(null),
     * the entity's own id is returned.
     */
    @Override
    public String getId(){
        if(id == null){
            return super.getId();
        } else {
            return id;
        }
    }
}
