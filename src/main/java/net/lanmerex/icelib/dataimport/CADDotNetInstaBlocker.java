/*
 * Builds BlockRef objects for the current selection from one flat key/value message returned by
 * the CAD application's selected-blocks command. The message lists the top-level block ids under a
 * single key. Every value for a block is stored under its id plus a suffix, so block "B1" has its
 * name at "B1_blkName", its handle at "B1_handle", and so on. getSelectedBlockRefs fetches the
 * message and hands the ids to parseBlockRefs, which calls createBlockRef for each id.
 * createBlockRef calls back into parseBlockRefs for any listed children, and reads them from the
 * same message.
 */
package net.lanmerex.icelib.dataimport;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icelib.main.commandmodules.exception.InstaBlockException;
import net.lanmerex.utilities.ConversionUtilities;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commands.invoker.GetSelectedBlocksCommand;
import net.dalmedex.icecore.icecad.ice.util.CadValueUtils;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class CADDotNetInstaBlocker extends InstaBlocker {

	private final IceCadIceApp iceCadIceApp;
	private static final String MAIN_BLOCK_IDS_KEY = "IDS";
	private static final String BLOCK_NAME_KEY_SUFFIX = "_blkName";
	private static final String CHILDREN_KEY_SUFFIX = "_children";
	private static final String ATTRIBUTES_KEY_SUFFIX = "_attrs";
	private static final String VERTICES_KEY_SUFFIX = "_vertices";
	private static final String HANDLE_KEY_SUFFIX = "_handle";
	private static final String BLOCK_TRANSFORM_KEY_SUFFIX = "_BlockTransform";
	/**
	 * Used as a split regex, so the pipe is escaped to match a literal '|' instead of acting as
	 * alternation.
	 */
	private static final String MULIVALUE_SEPERATOR = "\\|";
	private static final String KEY_VALUE_SEPERATOR = "=";
	private static final String MUTLIFIELD_SEPERATOR = ",";
	
	public CADDotNetInstaBlocker(IceCadIceApp iceCadIceApp){
		this.iceCadIceApp = iceCadIceApp;
	}
	
	@Override
	public Collection<BlockRef> getSelectedBlockRefs() throws InstaBlockException{
		try {
			final MessageData selectedBlocksData =  iceCadIceApp.getCommandContainer().getCommand(GetSelectedBlocksCommand.class).getSelectedBlocksData();
			// A missing id list means nothing is selected, and this is reported to the user as an
			// exception instead of returning an empty collection.
			if(!selectedBlocksData.containsString(MAIN_BLOCK_IDS_KEY)){
				throw new InstaBlockException("Please select at least one AutoCAD entity before performing an Instablock.");
			}
			final String[] blockIds = selectedBlocksData.getString(MAIN_BLOCK_IDS_KEY).split(MULIVALUE_SEPERATOR); 
			return parseBlockRefs(blockIds, selectedBlocksData);
		} catch (CommandInvokeException e) {
			throw new InstaBlockException("Error retrieving block references", e );
		}
	}

	private Collection<BlockRef> parseBlockRefs(final String[] blockIds, final MessageData selectedBlocksData){
		final Collection<BlockRef> blockRefs = new HashSet<BlockRef>();
		for (String blockId : blockIds) {
			blockRefs.add(createBlockRef(blockId, selectedBlocksData));
		}
		return blockRefs;
	}
	
	private CADDotNetBlockRef createBlockRef(String blockId, MessageData selectedBlocksData) {

		final Map<String, String> attributes = parseAttributes(blockId, selectedBlocksData);
		final String blockName = selectedBlocksData.getString(blockId+BLOCK_NAME_KEY_SUFFIX);
		final Collection<Point3f> vertices = parseVertices(blockId, selectedBlocksData);
		final Long handle = selectedBlocksData.getLong(blockId+HANDLE_KEY_SUFFIX);
		final Matrix4f blockTransform = parseBlockTransform(blockId, selectedBlocksData);
		Collection<BlockRef> childBlockRefs = new HashSet<BlockRef>();
		// Children are optional. Without the key the block gets an empty set; with it, each child
		// id is parsed recursively, so the depth of nesting follows the message.
		if(selectedBlocksData.containsString(blockId+CHILDREN_KEY_SUFFIX)){
			final String[] childBlockIds = selectedBlocksData.getString(blockId+CHILDREN_KEY_SUFFIX).split(MULIVALUE_SEPERATOR);
			childBlockRefs = parseBlockRefs(childBlockIds, selectedBlocksData);
		}
		return new CADDotNetBlockRef(iceCadIceApp, blockName, handle, vertices, attributes, blockTransform, childBlockRefs);
	}	
	
	private Map<String, String> parseAttributes(String blockId, MessageData selectedBlocksData){
		final Map<String, String> attributes = new HashMap<String, String>();
		if(selectedBlocksData.containsString(blockId+ATTRIBUTES_KEY_SUFFIX)){
			final String[] attributePairStrings = selectedBlocksData.getString(blockId+ATTRIBUTES_KEY_SUFFIX).split(MULIVALUE_SEPERATOR);
			for (String attString : attributePairStrings) {
				// Each entry is CODE=VALUE, and only the text up to a second '=' is kept. So
				// "A=B=C" stores A->B, while "A=" or "A" splits into one part and stores A with an
				// empty string.
				final String[] attrPair = attString.split(KEY_VALUE_SEPERATOR);
				if(attrPair.length > 1){
					String attrCode = attrPair[0];
					String attrField = attrPair[1];
					attributes.put(attrCode, attrField);
				} else {
					attributes.put(attrPair[0], "");
				}
			}
		}
		return attributes;
	}

	private Matrix4f parseBlockTransform(final String blockId, final MessageData selectedBlocksData) {
		// The transform is read from the message under blockId plus "_BlockTransform" and copied
		// into a new Matrix4f.
		return new Matrix4f(CadValueUtils.extractMatrix(selectedBlocksData, blockId+BLOCK_TRANSFORM_KEY_SUFFIX));
	}

	private Collection<Point3f> parseVertices(final String blockId,	final MessageData selectedBlocksData) {
		final Collection<Point3f> vertices = new HashSet<Point3f>();
		final String multiStringVertices = (selectedBlocksData.getString(blockId+VERTICES_KEY_SUFFIX));
		// Vertices go into a HashSet, so repeated points collapse into one and their order is
		// lost. A missing or empty value gives an empty set.
		if(multiStringVertices != null && multiStringVertices.length() > 0){
			String[] vertexDelimited = multiStringVertices.split(MULIVALUE_SEPERATOR);
			for (String stringVertex : vertexDelimited) {
				// Each vertex is "x,y,z". The first three comma fields are parsed as doubles and
				// any further fields are ignored, so "1,2,3" goes to
				// ConversionUtilities.getIcePoint as {1.0, 2.0, 3.0}.
				String[] positions = stringVertex.split(MUTLIFIELD_SEPERATOR);
				Double x = new Double(positions[0]);
				Double y = new Double(positions[1]);
				Double z = new Double(positions[2]);
				vertices.add(ConversionUtilities.getIcePoint( new double[]{ x, y, z }));
			}
		}
		return vertices;
	}
}
