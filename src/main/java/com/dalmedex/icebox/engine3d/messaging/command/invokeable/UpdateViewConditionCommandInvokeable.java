/*
 * Passes a component's reported occlusion score and in-frustum flag to the CameraSwitcher
 * singleton.
 */
package com.dalmedex.icebox.engine3d.messaging.command.invokeable;

import com.dalmedex.icebox.engine3d.switcher.CameraSwitcher;

import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class UpdateViewConditionCommandInvokeable extends AbstractCommandInvokeable {
    public static final String TYPE = "VIEW_CONDITION";

    @Override
    public void invoke(MessageData messageData, MessageData result) throws Exception {
        String componentId = messageData.getString("COMPID");
        int score = messageData.getInt("O");
        boolean insideFrustum = messageData.getBoolean("F");

        CameraSwitcher cs = CameraSwitcher.getInstance();

        // When no CameraSwitcher instance exists the update is discarded, so messages that arrive
        // before it is created have no effect.
        if(cs != null)
            cs.setCameraOcclusionScore(componentId, score, insideFrustum);

    }

    @Override
    public String getType() {
        return TYPE;
    }
}
