/*
 * Applies a palette context chosen by the user to a stamp. The node path is resolved against the
 * product palette tree into a Stamp. The SELECTED_CONTEXT text is mapped by
 * ProductPaletteContextUtilities.getContext to a CONTEXT value. That value's execute method is
 * then run on the stamp. Nothing is written to the response, so the CAD side gets no result value
 * back.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.utilities.ProductPaletteContextUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

/**
 * Command to apply the context selected by the user in the Palette
 * to the requested stamp.
 * 
 */
public class SelectPaletteContextCadCommand extends AbstractIceCadCommandInvokeable { 
    
    public static final String SELECTED_CONTEXT = "SELECTED_CONTEXT";

    public SelectPaletteContextCadCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {
        PaletteTree palette = ProductPaletteUtilities.getPaletteTree();
        
        // received request with node path in it.
        String stampTokenString = request.getString("paletteNodePath");
        Stamp nodeToUpdate;
        StringToPaletteTransmuter transnutator = new StringToPaletteTransmuter();
        // The stamp is resolved the same way as for context listing, from the "paletteNodePath"
        // string against the current palette tree.
        nodeToUpdate = transnutator.processSingleStampXML(palette, stampTokenString);
        
        // Get the context that was chosen in Palette
        String selectedContext = request.getString(SELECTED_CONTEXT);
        
        // The chosen context arrives as text and is turned back into a CONTEXT here. What happens
        // for text that matches no context depends on getContext.
        ProductPaletteContextUtilities.CONTEXT presetContext = ProductPaletteContextUtilities.getContext(selectedContext);
        
        // The context acts directly on the resolved stamp, so the change lands on the palette
        // tree's own node.
        presetContext.execute(nodeToUpdate);
    }

    @Override
    public String getType() {
        return MessageCreateableType.ICESELCONTEXT.toString();
    }

}
