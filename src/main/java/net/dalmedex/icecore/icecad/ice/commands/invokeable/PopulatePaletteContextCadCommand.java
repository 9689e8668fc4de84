/*
 * Answers which palette contexts apply to a stamp. The node path in the request is resolved
 * against the product palette tree into a Stamp. ProductPaletteContextUtilities lists that stamp's
 * contexts, and their display texts are joined with "|" into the CONTEXT_LIST response value.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.utilities.ProductPaletteContextUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteContextUtilities.CONTEXT;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class PopulatePaletteContextCadCommand extends AbstractIceCadCommandInvokeable { 
    

    public static final String CONTEXT_LIST = "CONTEXT_LIST";
    // used to delimit the context values in the returned list
    private static final String CONTEXT_SEPERATOR = "|";
    
    
    
    public PopulatePaletteContextCadCommand(IceCadIceApp iceCadIce) {
        super(iceCadIce);
    }

    @Override
    public void invoke(MessageData request, MessageData response) throws Exception {
        PaletteTree palette = ProductPaletteUtilities.getPaletteTree();
        
        // received request with node path in it.
        String stampTokenString = request.getString("paletteNodePath");
        Stamp nodeToUpdate;
        StringToPaletteTransmuter transnutator = new StringToPaletteTransmuter();
        // The "paletteNodePath" string is resolved against the current palette tree. The resulting
        // Stamp is whatever processSingleStampXML returns for that path.
        nodeToUpdate = transnutator.processSingleStampXML(palette, stampTokenString);
        
        StringBuffer contextString = new StringBuffer();
        // This flag makes the separator go only between values, never before the first or after
        // the last.
        boolean firstValue = true;
        // Contexts with texts A, B and C produce "A|B|C". A single context produces "A". An empty
        // list leaves the response value as the empty string.
        for(CONTEXT ctx : ProductPaletteContextUtilities.getContextList(nodeToUpdate)){
            if (!firstValue) {
                contextString.append(CONTEXT_SEPERATOR);
            }
            
            firstValue = false;
            
            contextString.append(ctx.getText());
        }
        
        response.putString(CONTEXT_LIST, contextString.toString());
    }

    @Override
    public String getType() {
        return MessageCreateableType.ICEPOPCONTEXT.toString();
    }

}
