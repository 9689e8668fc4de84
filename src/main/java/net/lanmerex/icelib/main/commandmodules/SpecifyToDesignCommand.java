/*
 * Converts the selected catalog parts into entities of a new solution. Each part is matched to a
 * world option by SKU and catalog name, then to the first world type that allows that option. An
 * entity built from both converts the part into the new solution. Parts that fail at any step are
 * reported on standard error and skipped. The new solution is then added to the current one, which
 * is solved and fires model events.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

/**
 * Command that will automatically convert a specify drawing to a design.
 */

public class SpecifyToDesignCommand extends Command {
    /** Constructs a command for the specify-to-design conversion. */
    public SpecifyToDesignCommand(CommandInterator interator) {
        super(interator, true);
    }

    protected boolean doAction() {
        // Separate container for the converted entities; it joins the current solution only after
        // every part has been handled.
        Solution solution = new Solution("InstaBlockSolution", "An InstaBlock Solution", Solution.typeObjectByName("SolutionType"));
        Iterator itEntities = this.solution.getSelectedEntityIterator();
        while (itEntities.hasNext()) {
            Object next = itEntities.next();
            // Selected items that are not catalog parts are skipped silently.
            if (!(next instanceof BasicCatalogPart)) {
                continue;
            }
            BasicCatalogPart catalogPart = (BasicCatalogPart) next;

            OptionObject option = findIntelligentIceOption(catalogPart.getCatalog(), catalogPart.getSKU());
            if (option != null) {
                TypeObject type = findATypeForOption(option);
                if (type != null) {
                    EntityObject entity = EntityObject.createNewEntity(type.getId(), type, option);
                    if (entity != null) {
                        entity.convertFromSpecifyToDesign(solution, catalogPart);
                    } else {
                        System.err.println("Could not create a new entity with type: " + type + " and option: " + option);
                    }
                } else {
                    System.err.println("Could not find a type for option: " + option);
                }
            } else {
                System.err.println("Could not find equivilent Ice Option for Catalog Part: " + catalogPart);
            }

        }

        // Bounds are refreshed before the new solution is added, then the current solution is
        // solved and model events are fired.
        solution.refreshSnappableBounds();
        this.solution.addSolution(solution);
        this.solution.solve();
        this.solution.fireModelEvents();
        // Returns false whatever the conversion did.
        return false;
    }

    /**
     * Returns the first world option whose Base_SKU equals the SKU and whose Catalog_Name equals
     * the catalog's database name, or null if none matches. A null SKU never matches.
     */
    public OptionObject findIntelligentIceOption(Catalog catalog, String SKU) {
        OptionObject result = null;
        for (OptionObject option : Solution.getWorldOptions().values()) {
            if (option.hasLocalAttribute("Base_SKU")) {
                String baseSKU = option.getAttributeValueAsString("Base_SKU");
                if (baseSKU != null) {
                    if (baseSKU.equals(SKU)) {
                        String catalogName = option.getAttributeValueAsString("Catalog_Name");
                        if (catalogName != null && catalogName.equals(catalog.getDatabaseName())) {
                            result = option;
                            break;
                        }
                    }

                }
            }
        }
        return result;
    }

    /**
     * Returns the first world type, in map iteration order, that lists the option as possible, or
     * null.
     */
    public TypeObject findATypeForOption(OptionObject option) {
        TypeObject result = null;
        for (TypeObject type : Solution.getWorldTypes().values()) {
            if (type.containsPossibleOption(option)) {
                result = type;
                break;
            }
        }

        return result;

    }
}
