/*
 * Groups selectable items under the command wrapper that will act on them, then runs each
 * wrapper's command against exactly its own items. The map is a TreeMap ordered by
 * IceCadCommandOrganiser, so wrappers run in stage order, ONE before TWO. Wrappers with the same
 * stage compare as equal, so they share one key and one item list, and the first wrapper
 * registered stays as the key. execute first drops move items that a modified iLine will already
 * carry along. It then selects, runs and deselects each wrapper's items in turn, and empties the
 * map at the end.
 */
package net.dalmedex.icecore.icecad.ice.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.dalmedex.icecore.basemodule.baseclasses.BasicILine;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.commandwrapper.IceCadCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.ModifyILineCommandWrapper;
import net.dalmedex.icecore.icecad.ice.commandwrapper.MoveCommandWrapper;

/**
 * Container class for holding cad selectable commands for execution
 */
public class CommandWrapperContainer
{
    private final IceCadIceApp iceCadIceApp;
    /**
     * for execution
     */
    private final Map<IceCadCommandWrapper<? extends Command>, List<Selectable>> CMDS_TO_EXECUTE = Collections.synchronizedMap(new TreeMap<IceCadCommandWrapper<? extends Command>, List<Selectable>>(new IceCadCommandOrganiser()));

    public CommandWrapperContainer(final IceCadIceApp iceCadIceApp)
    {
        this.iceCadIceApp = iceCadIceApp;
    }

    /**
     * A null wrapper is ignored; the item is not checked, and registering the same item twice adds
     * it twice. Example: registering a move wrapper with A and then B gives one entry holding [A,
     * B].
     */
    public synchronized void registerCommand(final IceCadCommandWrapper<? extends Command> iceCadCommandWrapper, final Selectable item)
    {
        if (iceCadCommandWrapper != null)
        {
            final List<Selectable> listOfItems;
            // containsKey matches by stage, so a different wrapper instance of an already present
            // stage reuses the existing list.
            if (!CMDS_TO_EXECUTE.containsKey(iceCadCommandWrapper))
            {
                listOfItems = new ArrayList<Selectable>();
                CMDS_TO_EXECUTE.put(iceCadCommandWrapper, listOfItems);
            }
            else
            {
                listOfItems = CMDS_TO_EXECUTE.get(iceCadCommandWrapper);

            }
            listOfItems.add(item);
        }

    }

    /**
     * Call order matters: filtering, then one selection-and-run cycle per key in stage order, then
     * clear.
     */
    public synchronized void execute()
    {
        // Filtering runs before the loop so keys left with no items are removed and never
        // executed.
        filterILineChildFromMoveCommand();
        //for execution
        for (final IceCadCommandWrapper entry : CMDS_TO_EXECUTE.keySet())
        {

            // Clearing the selection first means the command sees only this wrapper's items, not
            // leftovers from the user or the previous wrapper.
            iceCadIceApp.getSolution().unSelectAll();

            // select the items registered for this command
            for (Selectable dxfItem2 : CMDS_TO_EXECUTE.get(entry))
            {
                dxfItem2.setSelected(true);
            }
            // The command is obtained only after the selection is set, so it is built against this
            // wrapper's selected items.
            entry.getCommand(iceCadIceApp.getSolution()).scheduleExecuteAndWait(null);
            iceCadIceApp.getSolution().unSelectAll();

        }

        // Emptying the map means a second execute without new registrations runs nothing.
        clear();
    }

    /**
     * This method will check if the user was modifying an iLine AND moving it's children
     * It will remove the children from the move as they move with the iLine and would otherwise double up
     */
    public void filterILineChildFromMoveCommand()
    {
        // Holds the item lists of every modify-iLine wrapper; the lists themselves are kept, not
        // copies.
        List<List<Selectable>> iLineSelectables = new ArrayList<List<Selectable>>();
        for (Map.Entry<IceCadCommandWrapper<? extends Command>,
                List<Selectable>> iceCadCommandWrapperListEntry : CMDS_TO_EXECUTE.entrySet())
        {
            if (iceCadCommandWrapperListEntry.getKey() instanceof ModifyILineCommandWrapper)
            {
                iLineSelectables.add(iceCadCommandWrapperListEntry.getValue());
            }
        }

        // With no modify-iLine wrapper registered, move lists are left untouched.
        if (iLineSelectables.size() > 0)
        {
            List<Selectable> itemsToRemove = new ArrayList<Selectable>();
            List<IceCadCommandWrapper<? extends Command>> removeKeys = new ArrayList<IceCadCommandWrapper<? extends Command>>();
            for (Map.Entry<IceCadCommandWrapper<? extends Command>, List<Selectable>> iceCadCommandWrapperListEntry : CMDS_TO_EXECUTE.entrySet())
            {
                if (iceCadCommandWrapperListEntry.getKey() instanceof MoveCommandWrapper)
                {
                    // The removal list is reused for each move entry, so it only ever holds that
                    // entry's items.
                    itemsToRemove.clear();
                    for (Selectable selectable : iceCadCommandWrapperListEntry.getValue())
                    {
                        // Only EntityObject items have parents to inspect; other selectables
                        // always stay in the move list.
                        if (selectable instanceof EntityObject)
                        {
                            EntityObject entityObject;
                            // The walk starts at the parent, so an iLine that is itself being
                            // moved is not matched against itself. Example: item, then group, then
                            // BasicILine L; if L is in a modify list, the item is removed from the
                            // move.
                            entityObject = ((EntityObject) selectable).getParentEntity();
                            while (!(entityObject instanceof BasicILine) && entityObject != null)
                            {

                                entityObject = entityObject.getParentEntity();
                            }

                            // A null result means no BasicILine ancestor, so the item keeps
                            // moving.
                            if (entityObject != null)
                            {
                                for (List<Selectable> iLinesThatHaveBeenSelectedForMove : iLineSelectables)
                                {
                                    if (iLinesThatHaveBeenSelectedForMove.contains(entityObject))
                                    {
                                        itemsToRemove.add(selectable);
                                        break;
                                    }
                                }

                            }
                        }
                    }

                    // Removal happens after the scan so the list being iterated is not modified; a
                    // move list that becomes empty marks its key for removal.
                    for (Selectable selectable : itemsToRemove)
                    {
                        iceCadCommandWrapperListEntry.getValue().remove(selectable);
                        if (iceCadCommandWrapperListEntry.getValue().size() == 0)
                        {
                            removeKeys.add(iceCadCommandWrapperListEntry.getKey());
                        }
                    }
                }
            }

            // Keys are removed after the entrySet loop ends, because removing during that
            // iteration would break it.
            for (IceCadCommandWrapper<? extends Command> removeKey : removeKeys)
            {
                CMDS_TO_EXECUTE.remove(removeKey);
            }
        }
    }

    /**
     * Synchronized like registerCommand and execute, so it cannot interleave with them.
     */
    public synchronized void clear()
    {
        CMDS_TO_EXECUTE.clear();
    }
}
