/*
 * Sends the fields of CadDimensionStyle.ICE_DEFAULT to the CAD side and reads back a dimension
 * style name from the DIM_STYLE_NAME key. Each field goes under its own short key with a typed
 * put, so the CAD side has to read the same keys with the same types.
 */
package net.dalmedex.icecore.icecad.ice.commands.invoker;

import net.dalmedex.icecore.icecad.ice.tree.CadDimensionStyle;
import net.dalmedex.icecore.namedpipe.messaging.exception.CommandInvokeException;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

import org.apache.log4j.Logger;

public class InitDimStyleForCadCommand extends AbstractIceCadCommandInvoker {

	private static final String TYPE = "INITDIMSTYLE";

	private static final String DIM_STYLE_NAME = "DIM_STYLE_NAME";

	/**
	 * These key strings are what the CAD side looks up for each outgoing style field, so changing
	 * a value here breaks the exchange unless the other side changes too.
	 */
	private static String DEFAULT_DIM_STYLE_NAME = "N";
	private static String DEFAULT_DIM_STYLE_TEXT_HEIGHT = "TH";
	private static String DEFAULT_DIM_STYLE_SCALE = "S";
	private static String DEFAULT_DIM_STYLE_COLOR = "C";
	private static String DEFAULT_DIM_STYLE_UNIT = "U";
	private static String DEFAULT_DIM_STYLE_ALIGN_TEXT_OUT = "ATO";
	private static String DEFAULT_DIM_STYLE_ALIGN_TEXT_IN = "ATI";
	private static String DEFAULT_DIM_STYLE_ARROW_SIZE = "ASZ";

	private static final Logger LOG = Logger.getLogger(InitDimStyleForCadCommand.class);

	/**
	 * Although the method declares CommandInvokeException, the invoke failure is caught and
	 * logged, and the method then returns null.
	 */
	public String getCurrentDimStyleName() throws CommandInvokeException {
		String dimStyleName = null;
		try {
			CadDimensionStyle d = CadDimensionStyle.ICE_DEFAULT;

			MessageData message = new MessageData();
			// The name goes as a string, text height, scale and arrow size as doubles, color and
			// unit as ints, and the two alignment flags as booleans.
			message.putString(DEFAULT_DIM_STYLE_NAME, d.getName());
			message.putDouble(DEFAULT_DIM_STYLE_TEXT_HEIGHT, d.getTextHeight());
			message.putDouble(DEFAULT_DIM_STYLE_SCALE, d.getScale());
			message.putInt(DEFAULT_DIM_STYLE_COLOR, d.getColor());
			message.putInt(DEFAULT_DIM_STYLE_UNIT, d.getUnit());
			message.putBoolean(DEFAULT_DIM_STYLE_ALIGN_TEXT_OUT, d.isAlignTextOut());
			message.putBoolean(DEFAULT_DIM_STYLE_ALIGN_TEXT_IN, d.isAlignTextIn());
			message.putDouble(DEFAULT_DIM_STYLE_ARROW_SIZE, d.getArrowSize());

			MessageData md = this.getProxy().invoke(message);
			dimStyleName = md.getString(DIM_STYLE_NAME);
		} catch (CommandInvokeException e) {
			LOG.error("Error retreiving dim style name from auto cad", e);
		}
		return dimStyleName;
	}

	@Override
	public String getType() {
		return TYPE;
	}

}
