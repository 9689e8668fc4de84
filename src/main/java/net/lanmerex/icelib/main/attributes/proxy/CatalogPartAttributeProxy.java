/*
 * Supplies a chooser action that opens a catalog search dialog and turns a chosen part into text
 * of the form name [manufacturer_produce]. A selection is accepted only when selectionNumber is at
 * least 2. The text is written to the newValue field inside a task scheduled on ICEEventQueue.
 * execute returns newValue once the CatalogSearch constructor returns, so its result depends on
 * whether the queued task has run by then.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TableOfContents;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.dalmedex.icebox.ui.search.CatalogSearch;

public class CatalogPartAttributeProxy extends SelectorAttributeProxy
{
    /**
     * One field is shared by every action this proxy creates; it holds the last stored part text
     * and is null before the first one.
     */
    private String newValue;

    public CatalogPartAttributeProxy(String name, String key)
    {
        super(name, key);
    }

    public CustomChooserAttributeAction getCustomChooserEditorAction(EntityObject entity)
    {
        return new CustomChooserAttributeAction()
        {
            public String execute()
            {
                    CatalogSearch.ResultListener resultListener = new CatalogSearch.ResultListener()
                    {
                        public boolean resultSelected(Catalog catalog, TableOfContents.PartItem item, int selectionNumber)
                        {
                            // For example, selectionNumber 1 gives false and nothing is scheduled,
                            // while 2 gives true.
                            boolean resultSelected = selectionNumber >= 2;
                            // Final copies let the anonymous task capture the callback's
                            // arguments.
                            final TableOfContents.PartItem finalItem = item;
                            final Catalog finalCatalog = catalog;

                            if (resultSelected)
                            {
                                // the chosen value is stored once the queued task runs
                                ICEEventQueue.scheduleEvent(new IceQueueExecutable("Attribute Explorer Apply")
                                {
                                    public void executeTask()
                                    {
                                        // For example, part "X" in a catalog with codes "M" and
                                        // "P" gives "X [M_P]".
                                        String partName = finalItem.getPartName() +
                                                " [" + finalCatalog.getManufacturerCode() +
                                                "_" + finalCatalog.getProduceCode() + "]";
                                        PossibleValue newPartName = new PossibleValue(partName);

                                        newValue = newPartName.getValue();
                                    }
                                });
                            }
                            return resultSelected;
                        }

                        public void searchClosed()
                        {
                        }
                    };

                    new CatalogSearch(resultListener, IceApp.getAAppFrame(), true, null);

                // This returns whatever newValue holds at this point, which may still be an
                // earlier selection's text.
                return newValue;
            }
        };
    }
}
