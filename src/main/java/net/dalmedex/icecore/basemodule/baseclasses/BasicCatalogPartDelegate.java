/*
 * Base class for plug-in behaviour attached to a BasicCatalogPart. Class names come from the
 * part's "BasicCatalogPartDelegate" attribute, either as a single value or as a multi-value list.
 * Each name is instantiated reflectively through the plugin class instantiator, using a public
 * constructor that takes the catalog part. Every hook is empty or returns a null or -1 default, so
 * a subclass overrides only the hooks it uses.
 */
package net.dalmedex.icecore.basemodule.baseclasses;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.Vector;

import javax.vecmath.Matrix4f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.filehandling.exceptions.UnRecoverableIceException;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.dalmedex.icecore.icecad.ice.tree.IceCadLayer;
import net.dalmedex.icecore.icecad.ice.tree.IceCadNodeContainer;
import net.dalmedex.icecore.plugin.PluginManager;

public abstract class BasicCatalogPartDelegate {

  /**
   * Set once by the constructor and cleared by destroy.
   */
  protected BasicCatalogPart catalogPart = null;

  public BasicCatalogPartDelegate(BasicCatalogPart basicCatalogPart) {
        // Rejecting null here means createDelegate with a null part fails inside the constructor.
        if (basicCatalogPart == null) {
            throw new UnRecoverableIceException("Attempting to create BasicCatalogPartDelegate when BasicCatalogPart is null!!!");
        }
        this.catalogPart = basicCatalogPart;
    }

    /**
     * Never returns null: the result is empty when the part is null or lacks the attribute.
     */
    public final static Collection<String> getDelegateClassNames(BasicCatalogPart catalogPart) {
        Collection<String> toReturn = new Vector<String>();
        if (catalogPart != null) {
            Attribute attObj = catalogPart.getAttributeObject("BasicCatalogPartDelegate");
            if (attObj != null) {
                String valueString = attObj.getValueAsString();
                // A multi-value attribute contributes one name per indicator value; otherwise the
                // whole string is taken as a single class name.
                if (OptionAttributeProxy.isMultiValueAttribute(valueString)) {
                    for (String delegateName : OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(valueString)) {
                        toReturn.add(delegateName);
                    }
                } else {
                    toReturn.add(valueString);
                }
            }
        }
        return toReturn;
    }

    public final static BasicCatalogPartDelegate createDelegate(String className, BasicCatalogPart catalogPart) {
        BasicCatalogPartDelegate returnPartDelegate = null;
        try {
            Class aLinkedClass = PluginManager.getIceClassInstantiator().forName(className);
            Class[] types = {BasicCatalogPart.class};
            // getConstructor finds only a public constructor whose single parameter is
            // BasicCatalogPart, so each delegate subclass needs exactly that.
            Constructor constructor = aLinkedClass.getConstructor(types);

            Object[] fieldValues = {catalogPart};

            returnPartDelegate = (BasicCatalogPartDelegate) constructor.newInstance(fieldValues);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        } catch (SecurityException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        } catch (InstantiationException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            throw new UnRecoverableIceException("Cannot create BasicCatalogPartDelegate!!!!");
        }
        return returnPartDelegate;
    }

    public void destroy() {
        this.catalogPart = null;
    }

    public void populateCompareNode(Class clazz, CompareNode compareNode) {

    }

    public void handlePreDelete() {
    }

    public void cutFromTree2D() {
    }

    public void getOnTheFlyAttributes(Collection<Attribute> attributesToPopulate) {
    }

    public void setLocalVariables(String targetAssetID) {
    }

    public void removeOnTheFlyAttribute() {
    }

    public void addOnTheFlyAttribute() {
    }

    public void draw2D(int drawMode, Ice2DContainer container, SolutionSetting settings) {
    }

    /**
     * Sets a pseudo translation matrix on the 2D nodes.
     * @param psuedoM4fTranslation the translation matrix
     */
    public void setPseudoTranslateMatrixOn2DNodes(Matrix4f psuedoM4fTranslation) {

    }

    public void contributeToAttributeExplorer(Collection<Attribute> filteredAttributes,
            AttributeExplorerMode.AE_MODES mode,
            Collection<Attribute> starterAttribs) {

    }

    public void applyChangesFromEditor(String name, PossibleValue possibleValue,
            Collection<PossibleValue> availableOptions,
            Collection<String> selectedAttributes,
            String selectedAttrVal) {

    }

    public void addToSolution(Solution cdwSolution) {

    }

    public void destroy2DAsset() {

    }

    public String getLayerName() {
      // Defaults used when a subclass does not override these: no layer name, -1 for the layer
      // node, and no CAD layer.
      return null;
    }

    public int getMyCadLayerNode(ICadTreeNode rootNode) {
      return -1;
    }

    public IceCadLayer getCadLayer(IceCadNodeContainer rootNode) {
      return null;
    }
}
