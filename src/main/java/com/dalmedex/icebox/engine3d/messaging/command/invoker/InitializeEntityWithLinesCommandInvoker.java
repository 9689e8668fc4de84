/*
 * Packs an entity id, a double array of line vertices and a float color array into one
 * INIT_ENT_LINES message, and hands it to the inherited invoke.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class InitializeEntityWithLinesCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "INIT_ENT_LINES";

    public InitializeEntityWithLinesCommandInvoker(RemoteSceneGraphTransmitter transmitter)
    {
        super(transmitter, false, TYPE);
    }

    public void initializeEntityWithLines(long id, double[] lineVerts, float[] colors)
    {
        MessageData data = new MessageData();

        data.putLong("ID", id);
        // The arrays are passed as given; no check ties the vertex count to the color count.
        data.putDoubleArray("LV", lineVerts);
        data.putFloatArray("LC", colors);

        invoke(data);
    }
}
