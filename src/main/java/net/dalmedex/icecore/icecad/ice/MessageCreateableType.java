/*
 * Maps message type names to the classes IceCadMessageableCreator instantiates for them. The
 * creator resolves a constant with valueOf, so the constant names are exactly the strings that
 * create accepts, and each TYPE class needs a public constructor taking IceCadIceApp. Classes that
 * are AbstractCommandInvokeable instances are wrapped by the creator, so their invoke runs with
 * the calling thread registered.
 */
package net.dalmedex.icecore.icecad.ice;

import net.dalmedex.icecore.icecad.ice.commands.invokeable.AddStampCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.AutoCADDocumentClosedCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.AutoCADDocumentConnectedCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.CadCommandEndedIceCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.CadSelectionCommandListener;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.ClearClipboardCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.ConnectToDocumentCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetCadMenuItemsCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetIceAutoSaveDirCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetIceMainWindowHandle;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetNodeStampsCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetPaletteNodeIconCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetPaletteTreeCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetQuoteListCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.GetRibbonXAMLCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.IceCadDocumentDestroyed;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.IceSaveIceCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.LoadIceCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.MenuActionCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.NotifyRecoverableExceptionCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.OpenQuoteCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.PopulatePaletteContextCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.RedoCADCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.SaveIceCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.SelectCategoryCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.SelectInsertTypeCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.SelectPaletteContextCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.SelectStampCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.SetIceFileModifiedIceCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.ShowWarningsDetailCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.ThrowCriticalErrorCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.ToggleWarningsCadCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.UndoCADCommand;
import net.dalmedex.icecore.icecad.ice.commands.invokeable.UpdateClipboardCommand;
import net.dalmedex.icecore.namedpipe.messaging.MessageCreateable;

/**
 * Renaming a constant changes which string create accepts for it. For ICE_CAD_PROGRESS_STATE it
 * also changes what IceCadProgressState.getType returns, because that method uses the constant's
 * name.
 */
public enum MessageCreateableType {
    CAD_DOC_CONNECTED(AutoCADDocumentConnectedCommand.class),
    CAD_DOC_CLOSED(AutoCADDocumentClosedCommand.class),
    CAD_DOC_DESTROYED(IceCadDocumentDestroyed.class),
    COMMAND_ENDED(CadCommandEndedIceCadCommand.class),
    OPEN_QUOTE(OpenQuoteCommand.class),
    GET_PALETTE_TREE(GetPaletteTreeCommand.class),
    GET_RIBBON_XAML(GetRibbonXAMLCommand.class),
    LIST_NODE_STAMPS(GetNodeStampsCommand.class),
    GET_PALETTE_NODE_ICON(GetPaletteNodeIconCommand.class),
    LIST_QUOTES(GetQuoteListCommand.class),
    UNDO_CAD_COMMAND(UndoCADCommand.class),
    REDO_CAD_COMMAND(RedoCADCommand.class),
    /**
     * This constant and GET_PALETTE_TREE map to the same class, so both names create a
     * GetPaletteTreeCommand. The mapping from names to classes is therefore not one-to-one, and a
     * reverse lookup from a class cannot recover a single name.
     */
    SHOW_PRODUCT_PALETTE(GetPaletteTreeCommand.class),
    SAVE_ICE(SaveIceCommand.class),
    LOAD_ICE(LoadIceCommand.class),
    CAD_SELECTION_COMMAND_LISTENER(CadSelectionCommandListener.class),
    UPDATE_CLIP(UpdateClipboardCommand.class),
    CLEAR_CLIP(ClearClipboardCommand.class),
    NOTIFY_RECOVERABLE_EX(NotifyRecoverableExceptionCommand.class),
    AUTO_SAVE_DIR(GetIceAutoSaveDirCommand.class),
    ICE_DOC_CONNECT(ConnectToDocumentCadCommand.class),
    ICECAD_CRITICAL(ThrowCriticalErrorCommand.class),
    GET_ICE_MAIN_WINDOW_HANDLE(GetIceMainWindowHandle.class),
    SET_ICE_FILE_MOD(SetIceFileModifiedIceCadCommand.class),
    ICEMENU(MenuActionCadCommand.class),
    ICEILINE(AddStampCadCommand.class),
    ICESELSTAMP(SelectStampCadCommand.class),
    ICESELCAT(SelectCategoryCadCommand.class),
    ICESELINSERT(SelectInsertTypeCadCommand.class),
    ICEPOPCONTEXT(PopulatePaletteContextCadCommand.class),
    ICESELCONTEXT(SelectPaletteContextCadCommand.class),
    ICEWARNING(ToggleWarningsCadCommand.class),
    ICEWARNINGDETAIL(ShowWarningsDetailCadCommand.class),
    ICE_SAVE(IceSaveIceCadCommand.class),
    GET_CAD_MENU(GetCadMenuItemsCommand.class),
    /**
     * The cast through the raw Class type is an unchecked conversion. It skips the compiler's
     * check of the Class<? extends MessageCreateable> bound, so the compiler does not confirm that
     * IceCadProgressState is a MessageCreateable for this entry. It is the only entry whose class
     * extends AbstractDataMessageable rather than being one of the imported command classes.
     */
    ICE_CAD_PROGRESS_STATE((Class<? extends MessageCreateable>) (Class) IceCadProgressState.class);

    /**
     * Public and final, and read directly by the creator. If this class lacks a public
     * IceCadIceApp constructor, or that constructor throws, creation for the constant fails with
     * IllegalArgumentException.
     */
    public final Class<? extends MessageCreateable> TYPE;

    /**
     * Each constant supplies its class once, when the enum is initialised, and the value never
     * changes afterwards.
     */
    MessageCreateableType(Class<? extends MessageCreateable> tYPE) {
        TYPE = tYPE;
    }
}
