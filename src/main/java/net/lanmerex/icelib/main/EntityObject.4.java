package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceEditableNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.entity.MutableTreeNodeEntity;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Set;
import javax.vecmath.Point3f;
import javax.vecmath.Tuple3f;
import javax.vecmath.Vector3f;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icebox.canvas2d.Ice2DDrawable;
import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.StringParsingException;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.UserStringAttributeProxy;
import net.lanmerex.icelib.report.Reportable;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLSaveable;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.attribute.AllEditorOnTheFlyAttributeInterface;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.interfaces.EntityInterface;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.CADPaintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Moveable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Paintable;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icecore.basemodule.util.AttributeValueUpgrades;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoader;
import net.dalmedex.icecore.basemodule.util.EntityXMLLoaders;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.industry.walls.intersections.IntersectionFactory;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;

public class EntityObject extends MutableTreeNodeEntity implements EntityInterface, Cloneable, Ice2DDrawable, Reportable, AllEditorOnTheFlyAttributeInterface, Selectable, Moveable, Paintable, CADPaintable, XMLSaveable {
    private static Logger logger = Logger.getLogger(EntityObject.class);

    private static Set<String> missingProxiesLogged;

    protected boolean cancelLoad = false;                         // flag to stop all loading

    @Override
    public Attribute findAttributeFromParent(String key) {
        // The end call is in finally so the host-call marker is cleared even when the lookup
        // throws.
        HostEntityCallOnThread.beginHostCall();
        try {
            return getAspect(IceAttributesProvisoryAspect.class).findAttributeFromParent(key);
        } finally {
            HostEntityCallOnThread.endHostCall();
        }
    }

    public static float getDealerPriceMarkupMultiplier(String partnerCode) {

        // The code is lower-cased before the lookup, so "ABC" and "abc" resolve alike. A null code
        // is passed through unchanged.
        if (partnerCode != null)
            partnerCode = partnerCode.toLowerCase();

        float partnerPointsForManufacturer = PartnerPoints.getPartnerPointsForManufacturer(partnerCode);

        // The arithmetic is in float because partnerPointsForManufacturer is a float. For example,
        // 20 points gives 100 / 80 = 1.25 and 0 points gives 1.0.
        float markupValue = 100 / (100 - partnerPointsForManufacturer);

        return markupValue;
    }

    /**
     * Given a node steal away the proxyKey and the value to create a brand new attribute
     * using an attribute proxy.
     *
     * @param node the node describing the attribute in question
     * @return the new attribute or null if it can't be created for some reason
     */
    protected final Attribute createAttribute(Node node, Integer param) {


        String key = getChildElementValue("key", node);
        String value = getStringValueFromXML("currentSetting", node, "");
        value = XMLWriter.unReplaceReserved(value);


        // The flags array is indexed by AttributeInstanceFlagsEnum ordinals, so its order must
        // match that enum.
        boolean[] attributeInstanceFlags = net.dalmedex.icebox.utilities.AttributeUtilities.getCurrentlyWrittenAttributeInstanceFlags(node, param);
        boolean LikeToInherit = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.LikeToInherit.ordinal()];
        boolean IsWantToReflect = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsWantToReflect.ordinal()];
        boolean EditedByUser = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsEditedByUser.ordinal()];
        boolean AlreadyConfirmed = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsAlreadyConfirmed.ordinal()];
        boolean IsNull = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsNULL.ordinal()];
        boolean isDynamicCatalogItem = attributeInstanceFlags[net.dalmedex.icebox.utilities.AttributeUtilities.AttributeInstanceFlagsEnum.IsDynamic.ordinal()];


        Attribute retMe = null;
        try {
            // Both normalisations run before AttributeValueUpgrades, so the upgrade step sees the
            // canonical style name and a Split_Top of "true" or "false". Split_Top values other
            // than yes, no, true or false are left as they are.
            if (key.equals("DWL_Frame_Style_Name"))
                value = StyleUtilities.convertToValidStyleName(value);
            if (key.equals("Split_Top")) {
                if (value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("true")) {
                    value = "true";
                } else if (value.equalsIgnoreCase("no") || value.equalsIgnoreCase("false")) {
                    value = "false";
                }
            }

            value = AttributeValueUpgrades.upgradeAttributeValue(key, value);

            // The dynamic proxy must be registered before the proxy lookup below, or the lookup
            // for this key would not find it. A missing catalogType tag is read as "unknown".
            if (isDynamicCatalogItem) {
                // type lookup
                String catalogTypeStr = getStringValueFromXML("catalogType", node, "unknown");
                CatalogOptionObject.Type catType = CatalogOptionObject.Type.getType(catalogTypeStr);
                ICEBroker.createDynamicProxy(catType, key, OptionAttributeProxy.class);
            }

            AttributeProxy proxy = Solution.attributeProxyByName(key);
            if (proxy != null) {
                Class<? extends Attribute> cls = proxy.getAttributeClass(); // the class of attribute to use
                // substring(5) drops the four letters of "User" plus the next character, so
                // "User_Colour" becomes "Colour". Keys found through any other proxy type keep
                // their full name.
                if (key.startsWith("User") && proxy instanceof UserStringAttributeProxy)
                    key = key.substring(5);
                retMe = Attribute.createAttributeObject(cls, key, value);

                // Flags from the file are applied only on the proxy path. Attributes built without
                // a proxy keep their default flags.
                retMe.setLikeToInherit(LikeToInherit);
                retMe.setWantToReflect(IsWantToReflect);
                retMe.setEditedByUser(EditedByUser);
                retMe.setAlreadyConfirmed(AlreadyConfirmed);
                retMe.setNULL(IsNull);

            } else {
                // user attributes without a proxy
                if (key.startsWith("User")) {
                    retMe = Attribute.createAttributeObject(UserStringAttribute.class, key.substring(5), value);
                } else if (!Solution.worldRemovedAttributeProxies.contains(key)) {
                    // missingProxiesLogged is static, so each unknown key is logged at most once
                    // across all entities.
                    if (!missingProxiesLogged.contains(key)) {
                        missingProxiesLogged.add(key);

                        logger.error("Error [EntityObject.createAttribute()], CANNOT find proxy for: (key: " + key + ", value: " + value + "), entity: " + this);
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log (EntityObject.createAttribute) [" + e.getClass() + "]: " + e.getMessage());
            logger.error("ERROR [EntityObject.createAttribute()], " + e);
            e.printStackTrace();
        }
        return retMe;
    }

    /**
     * convenience function for getting int value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    @Deprecated
    protected int getIntValueFromXML(String key, org.w3c.dom.Node node, int defaultVal) {
        String s = getChildElementValue(key, node);
        if (s == null)
            return defaultVal;
        // Only an absent tag gives the default. A present value that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(s);
    }

    /**
     * convenience function for getting int value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    protected int getIntValueFromXML(String key, Node node, int defaultVal) {
        String s = getChildElementValue(key, node);
        if (s == null)
            return defaultVal;
        return Integer.parseInt(s);
    }

    /**
     * convenience function for getting boolean value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    @Deprecated
    protected boolean getBooleanValueFromXML(String key, org.w3c.dom.Node node, boolean defaultVal) {
        return getBooleanFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    /**
     * convenience function for getting boolean value read from a node.
     *
     * @param key        the key
     * @param node       the current node
     * @param defaultVal the default value
     * @return the value at that key, or the default value if the key isn't present
     */
    protected boolean getBooleanValueFromXML(String key, Node node, boolean defaultVal) {
        return getBooleanFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private boolean getBooleanFromXMLString(boolean defaultVal, String value) {
        boolean retVal = defaultVal;
        try {
            if (value != null) {
                // Boolean.valueOf never throws. It gives true only for "true" in any case, so a
                // present value such as "yes" gives false rather than the default.
                retVal = Boolean.valueOf(value);
            }
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log (EntityObject.getBooleanFromXMLString) [" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();

        }
        return retVal;
    }

    /**
     * Convenience function for getting String value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the String found there or defaultVal
     */
    @Deprecated
    protected final String getStringValueFromXML(String key, org.w3c.dom.Node node, String defaultVal) {
        String s = getStringFromXMLString(defaultVal, getChildElementValue(key, node));
        return s;
    }

    /**
     * Convenience function for getting String value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the String found there or defaultVal
     */
    protected final String getStringValueFromXML(String key, Node node, String defaultVal) {
        String s = getStringFromXMLString(defaultVal, getChildElementValue(key, node));
        return s;
    }

    private String getStringFromXMLString(String defaultVal, String value) {
        if (value != null) {
            // A present but empty value is returned as is, not replaced by the default.
            return value;
        }
        return defaultVal;
    }

    /**
     * Parse a String to a Tuple
     * This function requires the string be in the format of:  x,y,z
     * or
     * (x,y,z)
     *
     * @param tuple  we put the answer into here
     * @param newVal the String version of the Tuple3f we are wanting to parse to a Tuple3f
     * @return return the tuple so we can chain method calls
     * @throws StringParsingException
     * @throws IllegalArgumentException
     */
    @Deprecated
    protected <E extends Tuple3f> E stringToTuple3f(E tuple, String newVal) throws IllegalArgumentException, StringParsingException {
        if (newVal == null)
            throw new IllegalArgumentException("Cannot parse null String to a Tuple3f.");
        int i1;
        int i2 = 0;
        // The opening parenthesis is optional, and parsing starts after the first "(" if there is
        // one. The text ends at the first ")" or at the end of the string. For example, "(1, 2,
        // 3)" and "1,2,3" both give (1, 2, 3).
        if ((i1 = newVal.indexOf("(")) != -1) {
            i2 = i1 + 1;
        }
        i1 = newVal.indexOf(")");
        if (i1 == -1) {
            i1 = newVal.length();
        }
        newVal = newVal.substring(i2, i1);
        String[] toFloats = newVal.split(",");
        // Exactly three comma-separated parts are required, so "1,2" or "1,2,3,4" throws
        // StringParsingException.
        if (toFloats.length == 3) {
            // Float.parseFloat accepts "NaN", which is why each component is checked explicitly.
            // Non-numeric text throws NumberFormatException instead. Components are written one at
            // a time, so a failure can leave the passed tuple partly changed.
            tuple.x = Float.parseFloat(toFloats[0].trim());
            if (Float.isNaN(tuple.x)) {
                throw new IllegalArgumentException("String[" + newVal + "] has a X value that is invalid[" + tuple.x + "]");
            }
            tuple.y = Float.parseFloat(toFloats[1].trim());
            if (Float.isNaN(tuple.y)) {
                throw new IllegalArgumentException("String[" + newVal + "] has a Y value that is invalid[" + tuple.y + "]");
            }
            tuple.z = Float.parseFloat(toFloats[2].trim());
            if (Float.isNaN(tuple.z)) {
                throw new IllegalArgumentException("String[" + newVal + "] has a Z value that is invalid[" + tuple.z + "]");
            }
        } else {
            throw new StringParsingException("String[" + newVal + "] Cannot be parsed to a Tuple3f.");
        }
        return tuple;
    }

    /**
     * Convenience function for getting a Point3f value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the Point3f found there or defaultVal
     */
    @Deprecated
    protected Point3f getPoint3fValueFromXML(String key, org.w3c.dom.Node node, Point3f defaultVal) {
        return getPointFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    /**
     * Convenience function for getting a Point3f value read from a node.
     *
     * @param key        the tag to lookup
     * @param node       the node
     * @param defaultVal the default value
     * @return the Point3f found there or defaultVal
     */
    protected Point3f getPoint3fValueFromXML(String key, Node node, Point3f defaultVal) {
        return getPointFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private Point3f getPointFromXMLString(Point3f defaultVal, String value) {
        if (value == null) {
            // The default instance itself is returned. A parsed value is always a new Point3f.
            return defaultVal;
        }
        return stringToTuple3f(new Point3f(), value);
    }

    @Deprecated
    protected Colorf getColor3fValueFromXML(String key, org.w3c.dom.Node node, Colorf defaultVal) {
        return getColorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    protected Colorf getColor3fValueFromXML(String key, Node node, Colorf defaultVal) {
        return getColorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private Colorf getColorFromXMLString(Colorf defaultVal, String value) {
        if (value == null) {
            return defaultVal;
        }
        Tuple3f tuple = stringToTuple3f(new Point3f(), value);
        // Components are read on a 0–255 scale and divided down to 0–1, so "255,128,0" becomes
        // (1.0, about 0.502, 0.0).
        return new Colorf(tuple.x / 255, tuple.y / 255, tuple.z / 255);
    }

    @Deprecated
    protected Vector3f getVector3fValueFromXML(String key, org.w3c.dom.Node node, Vector3f defaultVal) {
        return getVectorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    protected Vector3f getVector3fValueFromXML(String key, Node node, Vector3f defaultVal) {
        return getVectorFromXMLString(defaultVal, getChildElementValue(key, node));
    }

    private Vector3f getVectorFromXMLString(Vector3f defaultVal, String value) {
        if (value == null) {
            return defaultVal;
        }
        return stringToTuple3f(new Vector3f(), value);
    }

    /**
     * Finds the first value present associated with the given xml tag.
     *
     * @param tag  the tag
     * @param node the node to search in
     * @return the value as a string, or null
     */
    private String getChildElementValue(String tag, org.w3c.dom.Node node) {
        return XmlFileUtilities.getChildElementValue(tag, node);
    }

    protected final String getChildElementValue(String tag, Node node) {
        return XmlFileUtilities.getChildElementValue(tag, node);
    }

    /**
     * Searches the children of the given node for one with the given name.
     *
     * @param name the tag name we expect to find in the node
     * @param node the node to search in
     * @return the node we want, or null
     */
    protected static Node findChildNodeByName(String name, Node node) {
        return XmlFileUtilities.findChildNodeByName(name, node);
    }

    /**
     * Since sub-classes may have abort-able loading code, but unknowable to solution
     * we implement this getter here.
     *
     * @return true if loading should stop
     */
    public boolean shouldCancelLoad() {
        return cancelLoad;
    }

    protected EntityObject loadCatalogXML(Node node) {
        return null;
    }

    protected boolean isCatalogNode(String nodeName) {
        return false;
    }

    public final IceEntity addEntityToTreeGeneral(Node node, IceEntity parent, PersistentFileManager.FileReader reader) {
        IceEntity me = null;
        // A node with no child nodes yields null and nothing is added to the tree.
        if (node.getChildNodes().getLength() > 0) {

            // look for "fields" node and see if a loader exists for that code
            // if it does, use it to load and afterwards we're done
            // if it doesn't, continue processing as before
            Node fields = findChildNodeByName("fields", node);
            EntityXMLLoader loader = null;
            if (fields != null) {
                String code = getChildElementValue("type", fields);
                loader = EntityXMLLoaders.getLoaderForType(code);
            }
            // A registered loader takes over the whole load and its result is returned as is. The
            // parent is cast to EntityObject here, so it must be an EntityObject or null.
            if (loader != null) {
                // we have a loader, use it
                return loader.load(node, (EntityObject)parent, reader);
            } else {
                // check if it is a catalog node (designated by isCatalogNode) overriden by derived classes
                // load the catalog xml, add it to tree if appropriate
                if (isCatalogNode(node.getNodeName())) {
                    // A catalog entity is returned without reading its children or running
                    // handleUpgrades(). Subclasses that override isCatalogNode must also override
                    // loadCatalogXML, or null is returned and nothing is added.
                    EntityObject catalogEntity = loadCatalogXML(node);
                    if (catalogEntity != null && parent != null) {
                        ((EntityObject)parent).addToTree(catalogEntity);
                    }
                    return catalogEntity;
                }

                // default loading code
                me = newEntityGeneral(node);
            }
        }

        if (me instanceof EntityObject) {
            EntityObject meObject = (EntityObject)me;
            boolean isAllWallIntersections = true;
            // When the solution's isVersionAfter1083 flag is false, an IntersectionFactory entity
            // is neither added to the parent nor loaded from its own fields. Its children are
            // still read and handleUpgrades() still runs.
            if (getSolution() != null && !getSolution().isVersionAfter1083) {
                isAllWallIntersections = !(meObject instanceof IntersectionFactory);
            }
            if (me != null && isAllWallIntersections) {
                // In the default order the entity is attached to its parent before it loads its
                // own fields and children. Subclasses returning true from buildDownTreeBeforeAdd()
                // are attached only after their children have been read.
                if (!meObject.buildDownTreeBeforeAdd() && parent != null) {
                    // basic tree building order
                    if (parent instanceof EntityObject) {
                        ((EntityObject)parent).addToTree(meObject);
                    } else {
                        parent.getAspect(IceEditableNodeAspect.class).addChild(meObject);
                    }
                }
                meObject.loadSelfFromXMLGeneral(node, parent, reader);
            }
            if (meObject != null) {
                meObject.readChildrenFromXML(node, reader);
            }
            // buildDownTreeBeforeAdd() is called twice, before and after the children are read. An
            // override must return the same value both times, or the entity is added to the parent
            // twice or never.
            if (me != null && isAllWallIntersections && meObject.buildDownTreeBeforeAdd() && parent != null) {
                // custom tree building order (delays add to tree to later, after children are added)
                // add to tree after loading
                if (parent instanceof EntityObject) {
                    ((EntityObject)parent).addToTree(meObject);
                } else {
                    parent.getAspect(IceEditableNodeAspect.class).addChild(meObject);
                }
            }
            if (meObject != null) {
                // Upgrades run last, after the entity is in the tree and its fields and children
                // are loaded.
                meObject.handleUpgrades();
            }
        } else if (me instanceof IceEntity) {
            // first add me to the parent
            parent.getAspect(IceEditableNodeAspect.class).addChild(me);

            Node childrenNode = findChildNodeByName("children", node);
            if (childrenNode != null) {
                Node topLevelChildNode;
                NodeList nl = childrenNode.getChildNodes();
                for (int i = 0; i < nl.getLength(); i++) {
                    topLevelChildNode = nl.item(i);
                    addEntityToTreeGeneral(topLevelChildNode, me, reader);
                }
                // The children element is removed from the DOM once processed, so a later pass
                // over the same node does not load them again.
                node.removeChild(childrenNode);
            }
            
        }

        return me;
    }

    public final EntityObject addEntityToTree(Node node, EntityObject parent, PersistentFileManager.FileReader reader) {
        IceEntity result = addEntityToTreeGeneral(node, parent, reader);
        if (result instanceof EntityObject) {
            return (EntityObject) result;
        } else {
            if(result == null) {
                return null;
            }
            // By this point the entity has already been attached to the tree and loaded.
            throw new IllegalStateException("EntityObject::addEntityToTree is a legacy method expecting an EntityObject to be returned, but it was not. Switch to using addEntityToTreeGeneral?");
        }
    }

    protected void handleUpgrades() {
    }

    public void handleUpgradesPublic() {
        handleUpgrades();
    }


    /**
     * Sub-classes which require some special logic between object creation and tree building return true;
     * they are then added to the tree only after their children have been read.
     */
    protected boolean buildDownTreeBeforeAdd() {
        return false;
    }

    public boolean buildDownTreeBeforeAddPublic() {
        return buildDownTreeBeforeAdd();
    }

    /**
     * This method will create an instance of the given type and option.
     *
     * @param skuPrefix
     * @param type      The type of the entity you are requesting.
     * @return The newly created EntityObject.
     */
    protected static EntityObject getEntityInstance(String skuPrefix, TypeObject type, OptionObject option) {

        final Class[] constructorSignatureThreeInfo = new Class[]{String.class, TypeObject.class, OptionObject.class};

        EntityObject retMe = null;
        try {
            // getConstructor finds only a public (String, TypeObject, OptionObject) constructor.
            // Exceptions thrown inside that constructor arrive as InvocationTargetException, and
            // every reflective failure yields null.
            retMe = type.getEntityClass().getConstructor(constructorSignatureThreeInfo).newInstance(skuPrefix, type, option);
            return retMe;

        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private TypeObject getUpgradedCatalogType(Catalog catalog, OptionObject catalogOption, String codeToUse, Node node) {
        TypeObject newType = null;
        // Only runs when catalog upgrades are allowed and an option is known. On a match the
        // node's "type" element is rewritten, so later reads of this node see the new id. The cast
        // requires this entity to be a TypeableEntity.
        if (SolutionComparor.getInstance().allowCatalogUpgrades() && catalogOption != null) {
            // first try and match option
            // if we match an option, we'll replace the type instead
            newType = findCatalogType(catalogOption);
            if (newType != null) {
                logger.warn("Replacing type " + ((TypeableEntity) this).getSkuForQuote() + " " + codeToUse + " with " + newType.getId());
                SolutionComparor.getInstance().addCatalogUpgrade(codeToUse, newType);
                XmlFileUtilities.setChildElementValue("type", node, newType.getId());
            }
        }
        return newType;
    }

    private OptionObject getUpgradedCatalogOption(Catalog catalog, TypeObject catalogType, String codeToUse, Node optionNode, Node node) {
        OptionObject newOption = null;
        if (SolutionComparor.getInstance().allowCatalogUpgrades()) {
            List<String> childOptions = getChildOptions(optionNode);
            newOption = findCatalogOption(catalogType, codeToUse, childOptions);
            // On a match the node's "option" element is rewritten so later reads use the upgraded
            // id.
            if (newOption != null) {
                SolutionComparor.getInstance().addCatalogUpgrade(codeToUse, newOption, catalogType, this);
                XmlFileUtilities.setChildElementValue("option", node, newOption.getId());
                logger.warn("Replacing option " + codeToUse + " with " + newOption.getId());
            }
        }
        return newOption;
    }

    @Deprecated
    public EntityObject newEntity(Node node) {
        IceEntity result = newEntityGeneral(node);
        if(result instanceof EntityObject) {
            return (EntityObject)result;
        } else {
            // A null result also reaches this exception, because null is not an instance of
            // EntityObject.
            throw new IllegalStateException("EntityObject::newEntity expects a legacy entity to be returned.");
        }
    }

}
