/*
 * Gathers grid statistics for each child of a polygon entity that carries a grid tool aspect and
 * shows them in a message dialog. For every such child it reads the perimeter, area, cell count
 * and X and Y seam totals. It then appends the id and quantity of each nuts-and-bolts item found
 * among that child's own children. Each qualifying child gets its own dialog, and the command
 * reports success whether or not any grid was found.
 */
package com.dalmedex.icebox.icecore.simplepolygon.debug;

import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.gridtool.GridToolAspect;
import com.dalmedex.icebox.icecore.gridtool.GridToolNutsAndBoltsItem;
import com.dalmedex.icebox.icecore.simplepolygon.SimplePolygonEntity;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;

public class GridDebugReportCommand extends Command {
    private SimplePolygonEntity entity;
    
    public GridDebugReportCommand(SimplePolygonEntity entities) {
        super(IceBoxApp.getMainPanel(), false);
        this.entity = entities;
    }

    @Override
    protected boolean doAction() throws CommandException {
        // Only direct children are inspected; entities without a grid aspect are skipped silently.
        Iterable<IceEntity> entities = NodeAspectUtilities.getChildren(entity);
        for(IceEntity ent : entities) {
            GridToolAspect gridAspect = ent.findAspect(GridToolAspect.class);
            if(gridAspect != null) {
                double perim = gridAspect.getPerimeter();
                double area = gridAspect.getGridArea();
                // Cell count is held as a double, so the report prints it with a decimal part,
                // e.g. 12.0.
                double count = gridAspect.getCellCount();
                double totalX = gridAspect.getXSeamTotalLength();
                double totalY = gridAspect.getYSeamTotalLength();
                
                StringBuffer buf = new StringBuffer();
                buf.append("Grid Values");
                buf.append("\n\n");
                buf.append("Perimeter - " + perim);
                buf.append("\n");
                buf.append("Area - " + area);
                buf.append("\n");
                buf.append("Cell Count - " + count);
                buf.append("\n");
                buf.append("X Seam Length - " + totalX);
                buf.append("\n");
                buf.append("Y Seam Length - " + totalY);
                
                // Items are listed in child order, each as its option id followed by its quantity.
                for(IceEntity e1 : NodeAspectUtilities.getChildren(ent)) {
                    if(e1 instanceof GridToolNutsAndBoltsItem) {
                        GridToolNutsAndBoltsItem item = (GridToolNutsAndBoltsItem)e1;
                        buf.append("\n\n");
                        buf.append(item.getCurrentOption().getId());
                        buf.append("\n");
                        buf.append("Quantity = " + item.getItemQuantity());
                    }
                }
                
                final JTextArea textArea = new JTextArea(buf.toString());
                // The dialog is queued onto the Swing event thread; the text area is built first
                // and captured as final so the runnable can use it.
                SwingUtilities.invokeLater(new Runnable() {
                    
                    @Override
                    public void run() {
                        JOptionPane.showMessageDialog(IceBoxApp.getMainPanel(), textArea);
                    }
                });
            }
        }
        
        
        return true;
    }

}
