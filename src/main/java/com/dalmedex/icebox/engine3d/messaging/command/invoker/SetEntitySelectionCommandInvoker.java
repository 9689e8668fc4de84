/*
 * Sends the current entity selection as one SET_ENT_SELECTION message whose IDS field holds every
 * id from the set.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import java.util.HashSet;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetEntitySelectionCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_ENT_SELECTION";

    public SetEntitySelectionCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public void setEntitySelection(HashSet<Long> set)
    {
        // Ids travel as their raw 64-bit patterns packed into doubles.
        double[] args = new double[set.size()];
        // Order follows the HashSet's iteration, so the receiver gets no defined order; an empty
        // set sends an empty array.
        int i = 0;
        for(Long item : set)
        {
            // longBitsToDouble keeps all 64 bits in the array slot, so id 1 becomes the smallest
            // positive subnormal double rather than 1.0.
            args[i] = Double.longBitsToDouble(item);
            i++;
        }

        MessageData msg = new MessageData();
        msg.putDoubleArray("IDS", args);

        invoke(msg);
    }
}
