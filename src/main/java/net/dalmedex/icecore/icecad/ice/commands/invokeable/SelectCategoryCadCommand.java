/*
 * Decides which draw modes the CAD side should offer and select for a palette category. The
 * request's node path is resolved to a tree node. If any child of that node is a stamp, DRAW and
 * STAMP are enabled. The selection is then the category's default mode, or the CAD side's current
 * mode when that default is NONE. Otherwise both response values are NONE.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.DrawMode;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SelectCategoryCadCommand extends AbstractIceCadCommandInvokeable {

    public static final String SELECTED_DRAW_MODE = "SELECTED_DRAW_MODE";
    public static final String ENABLED_DRAW_MODE = "ENABLED_DRAW_MODE";

    private static final String DRAW_MODE_SEPERATOR = "|";

    public SelectCategoryCadCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {

        // The CAD side's current mode is read first and is echoed back only when the category has
        // stamps but no default mode.
        String currentDrawMode = request.getString(SELECTED_DRAW_MODE);

        PaletteTree palette = ProductPaletteUtilities.getPaletteTree();

        // received request with node path in it.
        String stampTokenString = request.getString("paletteNodePath");
        DefaultMutableTreeNode nodeToUpdate;

        // Transmuting the input token to a node in the tree
        StringToPaletteTransmuter transnutator = new StringToPaletteTransmuter();
        // When the path resolves to no node, the loop is skipped and both response values stay
        // NONE.
        nodeToUpdate = transnutator.processSingleNodeXML(palette, stampTokenString);

        String selectedDrawMode = DrawMode.NONE.getXMLName();
        String enabledDrawMode = DrawMode.NONE.getXMLName();

        if (nodeToUpdate != null) {
            // Search through the children
            for (int i = 0; i < nodeToUpdate.getChildCount(); i++) {
                // Each child's user object is cast to PaletteNode, so every child of the node must
                // hold one.
                PaletteNode currentNode = (PaletteNode) ((DefaultMutableTreeNode) nodeToUpdate.getChildAt(i)).getUserObject();
                
                if (currentNode.isStamp()) {
                    
                    // The enabled value is the DRAW and STAMP XML names joined by "|". It is the
                    // same whichever stamp child is found.
                    enabledDrawMode = DrawMode.DRAW.getXMLName() + DRAW_MODE_SEPERATOR + DrawMode.STAMP.getXMLName();
                    
                    // The default is read from the category node itself, not from the stamp child.
                    DrawMode defaultMode = ProductPaletteUtilities.getCategoryDefaultDrawMode(nodeToUpdate);
                    
                    // NONE here means the category has no preference, so the CAD side's current
                    // selection is sent back unchanged.
                    if (defaultMode == DrawMode.NONE) {
                        // Leave the current mode alone
                        selectedDrawMode = currentDrawMode;
                    }
                    else {
                        selectedDrawMode = defaultMode.getXMLName();
                    }
   
                    // The first stamp child settles both values, and later children could not
                    // change them, so the search stops.
                    break;
                }
            }
        }        

        // Both values are always written, so the reply is complete even when the node is missing
        // or has no stamps.
        response.putString(SELECTED_DRAW_MODE, selectedDrawMode);
        response.putString(ENABLED_DRAW_MODE, enabledDrawMode);
    }

    @Override
    public String getType() {
        return MessageCreateableType.ICESELCAT.toString();
    }
}
