/*
 * Tells the CAD side to update one palette entry. It builds a message holding the action string
 * and an XML rendering of the node path, then sends it through the proxy. A failure in either step
 * is logged and swallowed, so update never throws a checked exception and the caller gets no sign
 * that the update failed.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.xml.transmuter.PaletteToStringTransmuter;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class UpdatePaletteCadInvokerCommand extends AbstractIceCadCommandInvoker
{
    private static final String TYPE = "CADUPDATEPALETTE";

    public static final String ACTION = "action";

    private static final Logger LOG = Logger.getLogger(UpdatePaletteCadInvokerCommand.class);

    UpdatePaletteCadInvokerCommand()
    {
    }

    public void update(final DefaultMutableTreeNode treeNode, final PaletteNode paletteNode, String action)
    {
        final MessageData data = new MessageData();
        data.putString(ACTION, action);
        try
        {
            // The node is rendered without its children. If this throws IOException, the message
            // below is still sent, carrying only the action entry.
            data.putString("paletteNodePath", new PaletteToStringTransmuter().processPaletteNodeWithoutDescendants(treeNode,
                                                                                                                   paletteNode));
        }
        catch(IOException e)
        {
            LOG.error("Error creating XML from product palette.", e);
        }

        try
        {
            getProxy().invoke(data);
        }
        catch(CommandInvokeException e)
        {
            LOG.error("Error updating CAD palette", e);
        }
    }

    public String getType()
    {
        return TYPE;
    }
}
