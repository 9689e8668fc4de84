/*
 * Builds an INIT_ENT_DRAG message holding an entity id and up to three drag vectors, each stored
 * as a three-float array under DRAG_X, DRAG_Y or DRAG_Z. The message is sent through the inherited
 * invoke.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invoker;

import com.dalmedex.icebox.engine3d.messaging.RemoteSceneGraphTransmitter;

import javax.vecmath.Vector3f;

import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class InitializeEntityDraggableCommandInvoker  extends AbstractSceneGraphTransmitterCommandInvoker {
    /**
     * Indexed in step with draggingVecs: element 0 goes to DRAG_X, element 1 to DRAG_Y and element
     * 2 to DRAG_Z.
     */
    private static final String[] DRAG_FIELD_NAMES = {"DRAG_X", "DRAG_Y", "DRAG_Z"};
    private static final String ID = "ID";
    private static final String TYPE = "INIT_ENT_DRAG";

    public InitializeEntityDraggableCommandInvoker(RemoteSceneGraphTransmitter remoteSceneGraphTransmitter){
        super(remoteSceneGraphTransmitter, false, TYPE);
    }

    public String getType(){
        return TYPE;
    }

    public void intializeEntityDragState(long id, Vector3f[] draggingVecs)
    {
        MessageData data = new MessageData();

        data.putLong(ID, id);

        // The array length must be exactly three; a null array or one of any other length throws
        // before anything is sent.
        if (draggingVecs != null && draggingVecs.length == 3)
        {
            for (int i = 0; i < 3; i++)
            {
                Vector3f vec = draggingVecs[i];
                // A null element just omits its key, so {a, null, c} sends ID, DRAG_X and DRAG_Z
                // only.
                if (vec != null)
                {
                    float x[] = new float[3];
                    vec.get(x);
                    data.putFloatArray(DRAG_FIELD_NAMES[i], x);
                }
            }

            invoke(data);
        }
        else
        {
            throw new IllegalArgumentException("draggingVecs must be non null and length 3!");
        }
    }
}
