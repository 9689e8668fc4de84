/*
 * Sends a SET_GC_RENDER_STATE message naming one GeometryClassRenderState under key S through the
 * inherited invoke. The state goes out by its enum name, not its numeric value. Renaming a
 * constant therefore changes the text sent, while reordering the constants does not.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.messaging.command.invoker.perforance.GeometryData;

import java.util.HashSet;
import java.util.Set;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class SetGeometryClassRenderStateCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "SET_GC_RENDER_STATE";

    public static final Set<GeometryData> DATA = new HashSet<GeometryData>();

    public SetGeometryClassRenderStateCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public void setGeometryClassRenderState(final GeometryClassRenderState state)
    {
        MessageData msg = new MessageData();
        // A null state throws NullPointerException on name() before anything is sent.
        msg.putString("S", state.name());

        invoke(msg);
    }

    public enum GeometryClassRenderState
    {
        /**
         * The numbers 0, 1 and 2 are only returned by getValue; the message carries the name
         * instead.
         */
        NORMAL(0), TAGS(1), NONE(2);

        private int value;

        private GeometryClassRenderState(int value)
        {
            this.value = value;
        }

        public int getValue()
        {
            return value;
        }
    }
}
