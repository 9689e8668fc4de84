/*
 * Resolves one node of the shared product palette tree from the path in the request and sends back
 * the string form that the palette-to-string transmuter gives for that node's descendants, under
 * paletteTree.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.PaletteToStringTransmuter;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetNodeStampsCommand extends AbstractIceCadCommandInvokeable
{
	public GetNodeStampsCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		PaletteTree pt = ProductPaletteUtilities.getPaletteTree();
		// The path is read without a presence check and is passed unchanged to
		// processSingleNodeXML, which resolves it against the tree fetched just above.
		String path = request.getString("paletteNodePath");
		StringToPaletteTransmuter s = new StringToPaletteTransmuter();
		DefaultMutableTreeNode node = s.processSingleNodeXML(pt, path);
		PaletteToStringTransmuter p = new PaletteToStringTransmuter();
		// The node found above is passed to the direct-descendants method of the string
		// transmuter, and that method's result is the whole reply.
		response.putString("paletteTree", p.processPaletteNodeDirectDescendants(node));
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.LIST_NODE_STAMPS.toString();
	}

}
