/*
 * Resolves a palette node from the request's path. If the node is a stamp, it returns the stamp's
 * panel-view icon as Base64 text together with a flag that tells whether the image has loaded. Any
 * other node type makes invoke throw IllegalArgumentException, so no icon keys are written.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.utilities.BinaryToTextConversionBase64;
import net.dalmedex.icebox.palette.PaletteNode;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.CatalogStampImple;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class GetPaletteNodeIconCommand extends AbstractIceCadCommandInvokeable
{

	private static final String NODE_ICON_KEY = "ICON";
	private static final String NODE_ICON_LOADED_KEY = "ICON_LOADED";
	public GetPaletteNodeIconCommand(IceCadIceApp app)
	{
		super(app);
	}

	@Override
	public void invoke(MessageData request, MessageData response) throws Exception
	{
		PaletteTree pt = ProductPaletteUtilities.getPaletteTree();
		String path = request.getString("paletteNodePath");
		
		StringToPaletteTransmuter s = new StringToPaletteTransmuter();
		DefaultMutableTreeNode node = s.processSingleNodeXML(pt, path);
		// The tree node's user object is cast to PaletteNode, so the resolved node must wrap one
		// or the cast fails.
		PaletteNode paletteNode = (PaletteNode)node.getUserObject();
		if(paletteNode.isStamp())
		{
			Stamp stamp = (Stamp)paletteNode;
			response.putString(NODE_ICON_KEY, BinaryToTextConversionBase64.encodeIconToString(stamp.getPanelViewIcon()));
			// The flag defaults to true. Only a CatalogStampImple replaces it with its own
			// isImageLoaded result, so every other kind of stamp is reported as loaded.
			boolean imageLoadedVal = true;
			if(stamp instanceof CatalogStampImple)
			{
				imageLoadedVal = ((CatalogStampImple) stamp).isImageLoaded();
			}
			response.putBoolean(NODE_ICON_LOADED_KEY, imageLoadedVal);
		}
		else
		{
			// The message names the node type that was actually found, for example "Found "
			// followed by the node type and ", but expected stamp.".
			throw new IllegalArgumentException("Found " + paletteNode.getNodeType() + ", but expected stamp.");
		}
	}

	@Override
	public String getType()
	{
		return MessageCreateableType.GET_PALETTE_NODE_ICON.toString();
	}

}
