/*
 * Builds an UP_ENT_MESH message that describes an entity's mesh for the inherited invoke. The full
 * overload always writes the ids, hash, item index, transforms, material and both mesh longs. It
 * adds the geometry arrays, the mesh parameters and the effect id only when they are non-null. The
 * shorter overload delegates to it with all four geometry arrays set to null, so its messages
 * carry no V, N, TC or TC2 keys.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateEntityWithMeshCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
	private static final String TYPE = "UP_ENT_MESH";

	public UpdateEntityWithMeshCommandInvoker(RemoteSceneGraphTransmitter sgt) {
		super(sgt, false, TYPE);
	}
	
	public void updateEntityWithMesh(long entityId, long hash, int itemIndex
			, float[] transforms, float[] vertices, float[] normals, float[] texCoordS
			, float[] texCoordS2, float[] colors, String materialName, long meshDefn
			, long meshId, String specificOptions, double[] meshTypeParams
			, String effectId) {
		MessageData msgData = new MessageData();
		// CID takes the inherited index before the increment; for example, an index of 3 is sent
		// and leaves index at 4.
		msgData.putLong("CID", index);
		index++;

		msgData.putLong("ID", entityId);
		msgData.putLong("H", hash);
		msgData.putInt("MI", itemIndex);
		msgData.putFloatArray("M", transforms);		
		if (vertices != null) {
			msgData.putFloatArray("V", vertices);
		}
		if (normals != null) {
			msgData.putFloatArray("N", normals);
		}
		if (texCoordS != null) {
			msgData.putFloatArray("TC", texCoordS);
		}
		if (null != texCoordS2) {
			msgData.putFloatArray("TC2", texCoordS2);
		}
		if (null != colors) {
			msgData.putFloatArray("C", colors);
		}
		msgData.putString("MAT", materialName);
		msgData.putLong("T", meshDefn);
		msgData.putLong("T2", meshId);
		// Unlike the optional keys around it, GC is always written, with an empty string used for
		// null.
		if (specificOptions == null) {
			specificOptions = "";
		}
		msgData.putString("GC", specificOptions);
		if (meshTypeParams != null) {
			msgData.putDoubleArray("MP", meshTypeParams);
		}
		if (effectId != null) {
			msgData.putString("VN", effectId);
		}

		invoke(msgData);
	}
	
	public void updateEntityWithMesh(long entityId, long hash, int numberOfItems
			, float[] transforms, float[] colors, String materialName, long meshDefn
			, long meshId, String specificOptions, double[] meshTypeParams
			, String effectId) {
		// numberOfItems is passed in the itemIndex position, so it is sent under MI.
		updateEntityWithMesh(entityId, hash, numberOfItems, transforms, null, null, null, null, colors, materialName, meshDefn, meshId, specificOptions, meshTypeParams, effectId);
	}
}
