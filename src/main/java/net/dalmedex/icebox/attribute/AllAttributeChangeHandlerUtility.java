package net.dalmedex.icebox.attribute;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceAttributesAdapter;

/**
 * Fans an attribute change out to the core handler first, then to every plugin attributes adapter,
 * so adapters see whatever state the core handler left.
 */
public class AllAttributeChangeHandlerUtility {

    private static CoreAttributeChangeHandler coreAttributeChangeHandler = new CoreAttributeChangeHandler();

    /**
     * The adapter list is read from PluginManager on every call rather than cached here.
     */
    public static void handleAttributeChange(EntityObject entity, Attribute attribute) {

        // CAUTION! Changes to this method should be paired with equivalent
        // changes to handleAttributeChangeAfterSetModified()

        // Call codebase and allow CoreAttributeChangeHandler to handle attribute change
        coreAttributeChangeHandler.handleAttributeChange(entity, attribute);

        // Call all attributesAdapters
        for (IceAttributesAdapter adapter : (PluginManager.getAttributesCustomizer())
                .getAttributesAdapters()) {

            adapter.handleAttributeChange(entity, attribute);
        }
    }

    /**
     * Same order as handleAttributeChange, but for the phase after the entity has been marked
     * modified.
     */
    public static void handleAttributeChangeAfterSetModified(EntityObject entity,
            Attribute attribute) {

        // CAUTION! Changes to this method should be paired with equivalent
        // changes to handleAttributeChange()

        // Call codebase and allow CoreAttributeChangeHandler to handle attribute change
        coreAttributeChangeHandler.handleAttributeChangeAfterSetModified(entity, attribute);

        // Call all attributesAdapters
        for (IceAttributesAdapter adapter : (PluginManager.getAttributesCustomizer())
                .getAttributesAdapters()) {

            adapter.handleAttributeChangeAfterSetModified(entity, attribute);
        }
    }

}
