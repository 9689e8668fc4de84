/*
 * Forwards a caller-built MessageData for entity initialization under the type code INIT_ENT. It
 * also publishes the key strings and RenderMode values that callers use when filling that message,
 * while the class itself puts no keys.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class InitializeEntityCommandInvoker extends AbstractSceneGraphTransmitterCommandInvoker {
    private static final String TYPE = "INIT_ENT";

    /**
     * The caller owns the payload: keys such as ID, GID or RM must already be set, because nothing
     * here adds or checks them before invoke.
     */
    public void initializeEntity(MessageData entityData) {
        invoke(entityData);
    }

    /**
     * Three render modes; only the names are declared here, with no numeric value attached.
     */
    public enum RenderMode{
        NORMAL,
        OCCLUSION,
        NONE;
    }

    public static final String UPDATE_IF_POSSIBLE = "U";
    public static final String CID = "CID";
    public static final String ID = "ID";
    public static final String GROUP_ID = "GID";
    public static final String LIGHT_MASK = "LM";
    public static final String RENDER_MODE = "RM";
    public static final String NUM_MESHES = "NM";
    public static final String DRAG_X = "DRAG_X";
    public static final String DRAG_Y = "DRAG_Y";
    public static final String DRAG_Z = "DRAG_Z";
    public static final String CLASS = "CLASS";

    public InitializeEntityCommandInvoker(RemoteSceneGraphTransmitter transmitter)
    {
        super(transmitter, false, TYPE);
    }

}
