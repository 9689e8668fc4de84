/*
 * Handles CMD_OPEN_PROPERTY_EDITOR by opening the attribute explorer for the main panel's solution
 * and window. It passes PROPERTY_EDITOR twice and FINISH_EDITOR as the explorer modes, and ignores
 * the message arguments.
 */
package net.lanmerex.icelib.warnings.underwood.service;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.ui.attribute.explorer.ui.AttributeExplorerMainFrame;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icecore.namedpipe.messaging.AbstractCommandInvokeable;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class OpenPropertyEditorInvokeable extends AbstractCommandInvokeable
{
    
    @Override
    public void invoke(MessageData args, MessageData response) throws Exception
    {
        // getMainPanel is null when no UI is shown, and this method dereferences it directly.
        IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
        
        AttributeExplorerMainFrame.showInstance(mainPanel.getSolution(), mainPanel.getMainWindow(),
                AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR, AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR,
                AttributeExplorerMode.AE_MODES.FINISH_EDITOR);
    }
    
    @Override
    public String getType()
    {
        return "CMD_OPEN_PROPERTY_EDITOR";
    }
    
}
