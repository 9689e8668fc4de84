package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.DrawMode;
import net.dalmedex.icebox.palette.Category;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SelectInsertTypeCadCommand extends AbstractIceCadCommandInvokeable {

    public static final String SELECTED_DRAW_MODE = "SELECTED_DRAW_MODE";

    public SelectInsertTypeCadCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {

        String drawMode = request.getString(SELECTED_DRAW_MODE);

        PaletteTree palette = ProductPaletteUtilities.getPaletteTree();

        // received request with node path in it.
        String stampTokenString = request.getString("paletteNodePath");
        DefaultMutableTreeNode nodeToUpdate;

        // Transmuting the input token to a node in the tree
        StringToPaletteTransmuter transnutator = new StringToPaletteTransmuter();
        nodeToUpdate = transnutator.processSingleNodeXML(palette, stampTokenString);

        // If a stamp is being selected treat it like a category in terms of where
        // to update its insertion mode.
        if (nodeToUpdate != null && ((PaletteNode) nodeToUpdate.getUserObject()).isStamp()) {
            if (nodeToUpdate.getParent() != null)
                nodeToUpdate = (DefaultMutableTreeNode) nodeToUpdate.getParent();
        }

        // If the category node is found then set its default draw mode
        if (nodeToUpdate != null) {
            // Assumes the node reached here holds a Category. Nothing is written to the response.
            Category category = (Category) nodeToUpdate.getUserObject();
            // The requested mode name is converted by DrawMode.getDrawMode, and the result is
            // stored on the category.
            category.setDefaultDrawMode(DrawMode.getDrawMode(drawMode));            
        }
    }

    @Override
    public String getType() {
        return MessageCreateableType.ICESELINSERT.toString();
    }
}
