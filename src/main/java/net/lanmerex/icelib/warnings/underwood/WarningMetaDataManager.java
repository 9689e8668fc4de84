/*
 * Keeps one process-wide list of WarningMetaData and looks entries up by warning number plus
 * plugin. A lookup for a pair that is not yet in the list creates and stores an entry for it. The
 * manager also turns warnings on or off as a whole: it writes user configuration flags and, when a
 * main panel exists, refreshes the solution's warnings and schedules model events. Further helpers
 * clear notes, restore hidden warnings, and hand out a snapshot copy of the list.
 */
package net.lanmerex.icelib.warnings.underwood;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.FireModelEventsCommand;
import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.service.ReviewBoardUtilities;

/**
 * A singleton class for accessing and managing the warning information.
 * 
 */
public class WarningMetaDataManager
{
    private static WarningMetaDataManager instance = null;
    
    /**
     * Created lazily on first call; every later call returns the same object.
     */
    public static WarningMetaDataManager instance()
    {
        if (instance == null)
        {
            instance = new WarningMetaDataManager();
        }
        return instance;
    }
    
    /**
     * Lookups scan this list in insertion order. get never adds a second entry for a pair it can
     * find, but add and the entries it appends are not checked for duplicates.
     */
    private final List<WarningMetaData> list = new ArrayList<WarningMetaData>();;
    
    private WarningMetaDataManager()
    {
    }
    
    public int size()
    {
        return list.size();
    }
    
    public WarningMetaData get(int pos)
    {
        return list.get(pos);
    }
    
    /**
     * Mutates the reason: an empty plugin is replaced by the name derived from its host before the
     * lookup. This way, reasons with and without an explicit plugin reach the same entry.
     */
    public WarningMetaData get(WarningReason reason)
    {
        if (reason.getPlugin().isEmpty())
        {
            reason.setPlugin(ReviewBoardUtilities.getPluginName(reason.getHost()));
        }
        
        return get(reason.getWarningNumber(), reason.getPlugin());
    }
    
    /**
     * Find-or-create. For example, the first get(5, "A") appends a new entry with number 5 and
     * plugin "A"; a second call returns that same object. The plugin is compared with equals, so a
     * null plugin argument cannot match and will throw when it is compared.
     */
    public WarningMetaData get(int warningNumber, String plugin)
    {
        WarningMetaData meta = null;
        
        for (WarningMetaData info : list)
        {
            if (info.getWarningNumber() == warningNumber && info.getPlugin().equals(plugin))
            {
                meta = info;
                break;
            }
        }
        
        if (meta == null)
        {
            meta = new WarningMetaData(warningNumber, plugin);
            list.add(meta);
        }
        
        return meta;
        
    }
    
    public synchronized void add(WarningMetaData meta)
    {
        list.add(meta);
    }
    
    /**
     * WarningMetaData does not override equals, so entries are removed by identity; only objects
     * taken from this manager match.
     */
    public synchronized void removeAll(Collection<WarningMetaData> list)
    {
        this.list.removeAll(list);
    }
    
    public synchronized void clear()
    {
        list.clear();
    }
    
    /**
     * Always reports true; the configuration flags written by setWarningEnabled are not read here.
     */
    public boolean isWarningEnabled()
    {
        return true;
    }
    
    /**
     * The configuration flags are always written. The UI-side updates that follow run only when a
     * main panel exists.
     */
    public synchronized void setWarningEnabled(boolean enabled)
    {
        UserConfigurationProperties.getInstance().setBooleanValue("Warning_On_Off", enabled);
        UserConfigurationProperties.getInstance().setBooleanValue("Warnings", enabled);
        UserConfigurationProperties.getInstance().setBooleanValue("Soft_Warnings", enabled);
        UserConfigurationProperties.getInstance().setBooleanValue("Warnings", enabled);
        
        final IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
        
        // The main panel is null when no UI is shown
        if (mainPanel != null)
        {
            mainPanel.updateWarningAndQuestionButton();
            
            final Solution solution = mainPanel.getSolution();
            // The solution is marked modified only when it is not in the middle of loading. This
            // keeps a toggle during load from flagging the file.
            solution.setIceFileModified(!solution.isLoading());
            
            if (enabled)
            {
                solution.handleWarningsInManager();
            }
            else
            {
                solution.clearAllWarnings();
            }
            
            // Fire the model events once the warnings are updated
            ICEEventQueue.scheduleEvent(new IceQueueExecutable()
            {
                @Override
                public void executeTask()
                {
                    new FireModelEventsCommand(solution, true).scheduleExecute(CommandModule.getIceConsole());
                }
            });
        }
    }
    
    /**
     * Because this goes through get, asking about an unknown warning also adds a visible entry for
     * it.
     */
    public boolean isWarningVisible(WarningReason w)
    {
        return !get(w).isHidden();
    }
    
    /**
     * True when every level except MANUFACTURING is visible. For example, if one of three
     * non-manufacturing levels is hidden, the loop breaks at it and returns false; MANUFACTURING's
     * own visibility is never consulted.
     */
    public boolean allWarningsEnabled()
    {
        boolean on = true;
        for (WarningLevel level : WarningReason.warningLevels)
        {
            if (level != WarningReason.MANUFACTURING)
            {
                if (!level.isVisible())
                {
                    on = false;
                    break;
                }
            }
        }
        
        return on;
    }
    
    public void clearNotes()
    {
        for (WarningMetaData meta : list)
        {
            meta.setNote("");
        }
    }
    
    /**
     * For each entry whose number appears in the array, the note is cleared. With allOccurances
     * the entry is also unhidden. Entries match on number alone, so the same number under
     * different plugins is cleared for every plugin. Repeated numbers in the array simply clear
     * the same entry again.
     */
    public void clearNotes(int[] number, boolean allOccurances)
    {
        for (WarningMetaData meta : list)
        {
            for (int i : number)
            {
                if (meta.warningNumber == i)
                {
                    meta.setNote("");
                    
                    if (allOccurances)
                    {
                        meta.setHidden(false);
                    }
                }
            }
        }
    }
    
    /**
     * Returns a new list, so callers can add or remove without touching the manager. The
     * WarningMetaData objects inside are shared, not copied.
     */
    public final List<WarningMetaData> getList()
    {
        List<WarningMetaData> list = new ArrayList<WarningMetaData>(this.list.size());
        list.addAll(this.list);
        
        return list;
    }
}
