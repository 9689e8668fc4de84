/*
 * Reacts to attribute changes on a few specific wall, panel, sheet and catalog entity kinds. The
 * first hook handles only the WallMiddleConnector key on wall sets. The after-modified hook
 * dispatches on runtime type through an if/else chain. The frameless panel and sheet handlers copy
 * a value between a sheet and its panel when any plugin flags the attribute's proxy, then
 * re-solve. The panel handler pushes the change to the sibling panels on its parent ILine.
 */
package net.dalmedex.icebox.attribute;

import net.lanmerex.icelib.generic.GenericFramelessPanel;
import net.lanmerex.icelib.generic.GenericPanel;
import net.lanmerex.icelib.generic.GenericSheet;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.snapping.SnapSetEntity;
import net.dalmedex.catalogs.cableSystem.Outlet;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.dalmedex.industry.walls.AbstractWallSet;
import net.dalmedex.industry.walls.sheetgoods.GenericILine;
import net.dalmedex.industry.walls.tiles.GenericCutout;

public class CoreAttributeChangeHandler extends BasicAttributeChangeHandler {

    @Override
    public void handleAttributeChange(EntityObject object, Attribute attribute) {

        super.handleAttributeChange(object, attribute);

        if (object instanceof AbstractWallSet) {
            AbstractWallSet abstractWallSet = (AbstractWallSet) object;

            // The key is compared ignoring case, so "wallmiddleconnector" also matches; the user
            // value is passed on as a string.
            if (attribute.getKey().equalsIgnoreCase("WallMiddleConnector")) {

                abstractWallSet.pushIntentToInnerIntersections(attribute.getUserValueAsString());
            }
        }
    }

    @Override
    public void handleAttributeChangeAfterSetModified(EntityObject object, Attribute attribute) {

        super.handleAttributeChangeAfterSetModified(object, attribute);

        // Branches are tested in order and the first match wins, so an object that is an instance
        // of several of these types is handled only by the earliest branch.
        if (object instanceof Outlet) {
            object.solve();
        }

        else if (object instanceof GenericCutout) {
            ((GenericCutout) object).setNeedToCheckConflicted(true);
            object.solve();
        }

        else if (object instanceof GenericFramelessPanel) {
            handleGenericFramelessPanelAttributeChange(object, attribute);
        }

        else if (object instanceof GenericSheet) {
            handleGenericSheetAttributeChange(object, attribute);
        }

        else if (object instanceof GenericPanel) {
            handleGenericPanelAttributeChange((GenericPanel) object, attribute);
        }

        else if (object instanceof GenericILine) {
            // propagate the attribute change to all of the panels on the ILine
            ((GenericILine) object).setAttributeForPanels(attribute);
            ((GenericILine) object).setChildrenModified(true);
        }
    }

    /**
     * The answers of all registered adapters are combined with OR, with no early exit, so every
     * adapter is asked even after one returns true. With no adapters registered the result is
     * false.
     */
    private boolean checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(
            AttributeProxy proxy) {

        boolean result = false;

        for (IceCoreFeatureAdapter iceCoreFeatureAdapter : PluginManager
                .getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {

            // Uses the non-short-circuit |=, so the adapter call always runs.
            result |= iceCoreFeatureAdapter
                    .isSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(proxy);

        }

        return result;

    }

    private void handleGenericFramelessPanelAttributeChange(EntityObject object,
            Attribute attribute) {

        // it may be that an attribute that not updated by a user has changed its
        // values
        // meaning the attribute is not user modifiable for every panel
        // We want the GenericSheet to have this same value
        if (attribute.getAttributeProxy() != null
                && checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(
                        attribute.getAttributeProxy())) {

            // The sheet attribute takes the panel's current value and is flagged as edited by the
            // user. If the sheet has no attribute with this key, nothing is copied, but the solve
            // below still runs.
            Attribute genericSheetAttribute =
                ((GenericFramelessPanel)object).getSheet().getAttributeObject(attribute.getKey());
            if (genericSheetAttribute != null) {
                genericSheetAttribute.setCurrentValueAsString(attribute.getValueAsString());
                genericSheetAttribute.setEditedByUser(true);
            }
        }

        // Runs whether or not the plugin check matched.
        object.solve();

        // Marks the parent wall's snap set and its children modified, so the wall picks up the
        // panel change. This expects a snap set whenever a parent wall exists.
        AbstractWallSet abstractWallSet = ((GenericFramelessPanel) object).getParentWall();
        if (abstractWallSet != null) {
            SnapSetEntity snapSet = abstractWallSet.getSnapSet();
            snapSet.setModified(true);
            snapSet.setChildrenModified(true);
        }
    }

    /**
     * Checking that the panel vector is not empty keeps firstElement from throwing. Only the first
     * panel receives the value, and it is not flagged as user-edited. Solve runs here only when a
     * value was actually copied.
     */
    private void handleGenericSheetAttributeChange(EntityObject object, Attribute attribute) {

        // it may be that an attribute that not updated by a user has changed its
        // values
        // meaning the attribute is not user modifiable for every panel
        // We want the first panel of the GenericSheet to have this same value
        if (attribute.getAttributeProxy() != null
                && checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(
                        attribute.getAttributeProxy())
                && ((GenericSheet)object).getPanelVector().size() > 0) {

            Attribute attributeObject = (((GenericSheet) object).getPanelVector().firstElement())
                    .getAttributeObject(attribute.getKey());

            if (attributeObject != null) {
                attributeObject.setCurrentValueAsString(attribute.getValueAsString());
                object.solve();
            }
        }
    }

    private void handleGenericPanelAttributeChange(GenericPanel panel, Attribute attribute) {

        // Only panels that need a standoff pattern propagate. A missing parent, or a parent that
        // is not a GenericILine, leaves the change local.
        if (panel.requiresStandoffPattern()) {

            TransformableEntity parent = panel.getParentILine();
            if (parent != null && parent instanceof GenericILine) {

                // propagate the attribute change to all of the panels on the ILine
                panel.setAttributeForLine((GenericILine) parent, attribute);
                ((GenericILine) parent).setChildrenModified(true);
            }
        }
    }
}
