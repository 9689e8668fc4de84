/*
 * Packs an indexed mesh for an entity into one UP_ENT_INDEXMESH message. The transform, index,
 * vertex, normal and first texture-coordinate arrays are always written; the second texture set
 * and the colors are added only when given.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateEntityWithIndexedMeshCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UP_ENT_INDEXMESH";

	public UpdateEntityWithIndexedMeshCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void updateEntityWithIndexedMesh(long entityId, long hash, float[] transforms, int[] indexes, float[] vertices, 
			float[] normals, float[] texCoordsSet1, float[] texCoordsSet2, float[] colors, 
			String texture, long materialTextureGuid, long normalMapTextureGuid, String specificOptions) {

		MessageData msgData = new MessageData();
		// Sends the inherited index as CID and then adds one, so the next message built from this
		// counter carries the following number.
		msgData.putLong("CID", index);
		index++;


		msgData.putLong("ID", entityId);
		msgData.putLong("H", hash);
		msgData.putFloatArray("M", transforms);
		msgData.putIntArray("IND", indexes);
		msgData.putFloatArray("V", vertices);
		msgData.putFloatArray("N", normals);
		msgData.putFloatArray("TC", texCoordsSet1);

		if (null != texCoordsSet2) {
			msgData.putFloatArray("TC2", texCoordsSet2);
		}

		if (null != colors) {
			msgData.putFloatArray("C", colors);
		}

		msgData.putString("MAT", texture);
		msgData.putLong("T", materialTextureGuid);
		msgData.putLong("T2", normalMapTextureGuid);
		// GC is always present, because a null specificOptions is sent as an empty string.
		if (specificOptions == null) {
			specificOptions = "";
		}
		msgData.putString("GC", specificOptions);

		invoke(msgData);
	}
}
