/*
 * Sends UPD_GEN_DAT messages in two forms. The two-string updateGenericData writes a plain key and
 * value under K and V. The typed overloads all call updateGenericDataInternal, which builds a key
 * from the entity id and channel, records that pair and the type's ordinal, and then writes the
 * single value slot that the type selects.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateGenericDataCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UPD_GEN_DAT";
	private static final String MSG_KEY = "K";
	private static final String MSG_VALUE = "V";
	private static final String MSG_TYPE = "T";
	private static final String MSG_KEY_PAIR = "P";

	public UpdateGenericDataCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void updateGenericData(String key, String value) {
		MessageData msgData = new MessageData();
		msgData.putString(MSG_KEY, key);
		msgData.putString(MSG_VALUE, value);
		invoke(msgData);
	}
	
	/**
	 * Each constant's ordinal is sent under T, so STRING is 0, BOOLEAN 1, DOUBLE 2 and DOUBLEARRAY
	 * 3. Reordering the constants changes the values sent.
	 */
	public enum GenericDataParameterType {
		STRING
		, BOOLEAN
		, DOUBLE
		, DOUBLEARRAY
	}

	/**
	 * Each typed overload fills its own value slot and passes false, 0.0 or null for the other
	 * slots.
	 */
	public void updateGenericData(int entId, int channel, GenericDataParameterType dType, boolean value) {
		updateGenericDataInternal(entId, channel, dType, value, 0.0, null, null);
	}
	
	public void updateGenericData(int entId, int channel, GenericDataParameterType dType, double value) {
		updateGenericDataInternal(entId, channel, dType, false, value, null, null);
	}

	public void updateGenericData(int entId, int channel, GenericDataParameterType dType, double[] value) {
		updateGenericDataInternal(entId, channel, dType, false, 0.0, value, null);
	}
	
	public void updateGenericData(int entId, int channel, GenericDataParameterType dType, String value) {
		updateGenericDataInternal(entId, channel, dType, false, 0.0, null, value);
	}
	
	@Override
	public String getType() {
		return TYPE;
	}
	
	private void updateGenericDataInternal(int entId, int channel, GenericDataParameterType dType, boolean value0, double value1, double[] value2, String value3) {
		MessageData msgData = new MessageData();
		// For entId 12 and channel 3, the key is NP_12_3 and P is {12, 3}.
		String key = "NP_" + entId + "_" + channel;
		msgData.putString(MSG_KEY, key);
		msgData.putIntArray(MSG_KEY_PAIR, new int[]{entId, channel});
		msgData.putInt(MSG_TYPE, dType.ordinal());
		// dType, not the overload used, picks the value that is sent: updateGenericData(1, 2,
		// DOUBLE, true) writes the placeholder 0.0 under V.
		switch (dType) {
		case BOOLEAN:
			msgData.putBoolean(MSG_VALUE, value0);
			break;
		case DOUBLE:
			msgData.putDouble(MSG_VALUE, value1);
			break;
		case DOUBLEARRAY:
			msgData.putDoubleArray(MSG_VALUE, value2);
			break;
		case STRING:
			msgData.putString(MSG_VALUE, value3);
			break;
		default:
			break;
		}

		invoke(msgData);
	}

}
