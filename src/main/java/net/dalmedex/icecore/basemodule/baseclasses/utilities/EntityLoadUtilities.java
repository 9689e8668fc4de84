/*
 * Builds entities from saved XML nodes and repairs stale data along the way. newEntity reads the
 * id, type, lightweight type, option and catalog fields from the node's fields child and passes
 * those names through the upgrade helpers. It then resolves them against the solution and, for
 * catalog items, loads any missing type or option through a broker. When a catalog type or option
 * cannot be matched, the getUpgraded helpers choose a replacement, record it with SolutionComparor
 * and write the new id back into the XML node. The entity is then built by reflection, and the
 * constructor signature from getParametersForLoading must match the argument array newEntity
 * builds.
 */
package net.dalmedex.icecore.basemodule.baseclasses.utilities;

import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.filehandling.ICEBroker;
import net.lanmerex.icelib.filehandling.exceptions.MissingTypeException;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.DimensionEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.PossibleRequiredType;
import net.lanmerex.icelib.main.RequiredChildTypeContainer;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.utilities.StringUtilities;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.util.OptionUpgrades;
import net.dalmedex.icecore.basemodule.util.RequiredTypeUpgrades;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import net.dalmedex.icecore.basemodule.util.TypeUpgrades;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceSolutionDataUpgradeAdapter;

import org.apache.log4j.Logger;

public class EntityLoadUtilities
{
    private static Logger logger = Logger.getLogger(EntityLoadUtilities.class);
    public static final String FIELDS = "fields";
    public static final String CHILDREN = "children";
    /**
     * Class names that already failed the early instantiation attempt in newEntity; static, so
     * each name is logged once for the life of the class.
     */
    private static Set<String> classesMissing = new HashSet<String>();
    /**
     * Same role for class names that fail in the later reflective constructor step of newEntity.
     */
    private static Set<String> xmlClassesMissing = new HashSet<String>();

    /**
     * Guesses a replacement type from the entity's context. It gathers required child types from
     * the provisory aspect's option and type plus the catalog's required children, drops types
     * already used by child aspects, and keeps those whose possible options include option. A type
     * is returned only when exactly one candidate remains; zero or several give null, as does an
     * entity without a provisory aspect.
     */
    private static TypeObject findCatalogType(IceEntity object, OptionObject option)
    {
        TypeObject newType = null;
        IceTypedProvisoryAspect provAspect = object.findAspect(IceTypedProvisoryAspect.class);
        if (provAspect != null)
        {
            LinkedList<TypeObject> possibleTypes = new LinkedList<TypeObject>();
            Vector<RequiredChildTypeContainer> requiredItemCodesCopy = new Vector<RequiredChildTypeContainer>();
            String typeId = provAspect.getType().getId();
            List<PossibleRequiredType> possibleRequiredTypes = Solution.getRequiredTypes(provAspect.getOption().getId(), typeId);
            for (PossibleRequiredType item : possibleRequiredTypes)
            {
                requiredItemCodesCopy.add(item.getRequiredChildTypeContainer());
            }
            // Adds catalog-required children; whether the typeable or the default path fills the
            // vector depends on the entity's class.
            getRequiredCatalogChildren(object, provAspect.getOption(), requiredItemCodesCopy);
            for (RequiredChildTypeContainer requiredType : requiredItemCodesCopy)
            {
                possibleTypes.add(requiredType.getType());
            }
            // Removes types already carried by child aspects so they are not offered again;
            // LinkedList.remove drops only the first equal element per child.
            for (Iterator extendedNodeType = object.getAspect(IceNodeAspect.class).getChildAspects(IceTypedProvisoryAspect.class)
                    .iterator(); extendedNodeType.hasNext();)
            {
                IceTypedProvisoryAspect itb = (IceTypedProvisoryAspect) extendedNodeType.next();
                possibleTypes.remove(itb.getType());
            }
            for (Iterator iter = possibleTypes.iterator(); iter.hasNext();)
            {
                TypeObject type = (TypeObject) iter.next();
                Vector parents = type.getPossibleOptionVector();
                // A null option list keeps the type, so such a type counts as accepting any
                // option.
                if (parents != null && !parents.contains(option))
                {
                    iter.remove();
                }
            }
            // Example: two candidates left after filtering is ambiguous, so null is returned.
            if (possibleTypes.size() == 1)
            {
                newType = possibleTypes.getFirst();
            }
        }
        return newType;
    }

    /**
     * Appends the option's catalog type keys, skipping any already present by equals; does nothing
     * when the option or its catalog part is null.
     */
    private static void defaultGetRequiredCatalogChildren(OptionObject option, Vector<RequiredChildTypeContainer> required)
    {
        if (option == null)
            return;
        CatalogOptionObject catOption = option.getCatalogPart();
        if (catOption == null)
            return;
        List<RequiredChildTypeContainer> typeKeyList = catOption.getTypeKeyList();
        for (RequiredChildTypeContainer item : typeKeyList)
        {
            if (!required.contains(item))
            {
                required.add(item);
            }
        }
    }

    /**
     * Typeable entities supply their own required catalog children; any other entity falls back to
     * the option's catalog part.
     */
    private static void getRequiredCatalogChildren(IceEntity item, OptionObject option, Vector<RequiredChildTypeContainer> resultVector)
    {
        if (item instanceof TypeableEntity)
        {
            ((TypeableEntity) item).getRequiredCatalogChildren(resultVector);
        } else
        {
            defaultGetRequiredCatalogChildren(option, resultVector);
        }
    }

    /**
     * Gives a type only when catalog upgrades are allowed and an option is known. On success it
     * logs, records the mapping and writes the new id into the node's type element, so the
     * upgraded id is what the XML holds.
     */
    private static TypeObject getUpgradedCatalogType(IceEntity object, Catalog catalog, OptionObject option, String typeName, Node node)
    {
        TypeObject newType = null;
        if (SolutionComparor.getInstance().allowCatalogUpgrades())
        {
            if (option != null)
            {
                newType = findCatalogType(object, option);
                if (newType != null)
                {
                    logger.warn("Replacing type  " + typeName + " with " + newType.getId());
                    SolutionComparor.getInstance().addCatalogUpgrade(typeName, newType);
                    XmlFileUtilities.setChildElementValue("type", node, newType.getId());
                }
            }
        }
        return newType;
    }

    /**
     * Scores each possible option of catalogType by Levenshtein distance to oldOption, subtracts 2
     * for each option of a required child type found in childOptions, and returns the lowest
     * score. Example: distance 5 with three matches scores -1 and beats a distance-2 option with
     * none. Only a strictly smaller score replaces the best, so ties keep the earlier option; null
     * comes back when the type lists no options.
     */
    protected static OptionObject findCatalogOption(TypeObject catalogType, String oldOption, List<String> childOptions)
    {
        int smallestLD = Integer.MAX_VALUE;
        OptionObject smallEorne = null;
        for (OptionObject catalogOption : catalogType.getPossibleOptionVector())
        {
            int ld = StringUtilities.levenshteinDistance(catalogOption.getId(), oldOption);
            // now check all of my children to see if there is a child with matching option on another box
            Vector<RequiredChildTypeContainer> typeCodesCopy = new Vector<RequiredChildTypeContainer>();
            List<PossibleRequiredType> requiredTypes = Solution.getRequiredTypes(catalogOption.getId(), catalogType.getId());
            for (PossibleRequiredType rType : requiredTypes)
            {
                typeCodesCopy.add(rType.getRequiredChildTypeContainer());
            }
            // Merges the option's own type keys into the list without duplicates, the same way
            // defaultGetRequiredCatalogChildren does.
            List<RequiredChildTypeContainer> typeKeyList = catalogOption.getTypeKeyList();
            for (RequiredChildTypeContainer rType : typeKeyList)
            {
                if (!typeCodesCopy.contains(rType))
                {
                    typeCodesCopy.add(rType);
                }
            }

            // A child option matched through several containers lowers the score once per
            // container.
            for (RequiredChildTypeContainer container : typeCodesCopy)
            {
                TypeObject type = container.getType();
                if (type != null)
                {
                    for (OptionObject possibleOption : type.getPossibleOptionVector())
                    {
                        if (childOptions.contains(possibleOption.getId()))
                        {
                            ld -= 2;
                        }
                    }
                }
            }

            if (ld < smallestLD)
            {
                smallestLD = ld;
                smallEorne = catalogOption;
            }
        }
        return smallEorne;
    }

    /**
     * Collects the option id from each child's fields element, then detaches the whole children
     * node from entityNode. Because of that removal, a second call on the same node returns an
     * empty list.
     */
    private static List<String> getChildOptions(Node entityNode)
    {
        List<String> childOptions = new LinkedList<String>();
        Node childrenNode = XmlFileUtilities.findChildNodeByName(CHILDREN, entityNode);
        if (childrenNode != null)
        {
            NodeList children = childrenNode.getChildNodes();
            for (int i = 0; i < children.getLength(); i++)
            {
                Node child = children.item(i);
                Node fieldNode = XmlFileUtilities.findChildNodeByName(FIELDS, child);
                if (fieldNode != null)
                {
                    String optionId = XmlFileUtilities.getChildElementValue("option", fieldNode);
                    if (optionId != null)
                    {
                        childOptions.add(optionId);
                    }
                }
            }
            entityNode.removeChild(childrenNode);
        }
        return childOptions;
    }

    /**
     * Runs only when catalog upgrades are allowed. It consumes the node's children through
     * getChildOptions to score candidates, records the upgrade against the type and entity, and
     * writes the chosen id into fieldNode's option element.
     */
    private static OptionObject getUpgradedCatalogOption(IceEntity object, Catalog catalog, TypeObject type, String option, Node node, Node fieldNode)
    {
        OptionObject eorne = null;
        if (SolutionComparor.getInstance().allowCatalogUpgrades())
        {
            List<String> childOptions = getChildOptions(node);
            eorne = findCatalogOption(type, option, childOptions);
            if (eorne != null)
            {
                SolutionComparor.getInstance().addCatalogUpgrade(option, eorne, type, object);
                XmlFileUtilities.setChildElementValue("option", fieldNode, eorne.getId());
                logger.warn("Replacing option " + option + " with " + eorne.getId());
            }
        }
        return eorne;
    }

    /**
     * The node name is taken as a class name. A class that is not an EntityObject subtype is built
     * with its no-argument constructor and returned at once, without reading fields. Otherwise, or
     * when that lookup fails, the fields are read and upgraded, type and option are resolved, and
     * the entity is built reflectively. Null is returned when a missing catalog type has no
     * replacement, when a catalog read error leaves no type, or when construction fails.
     */
    public final static IceEntity newEntity(IceEntity parent, Node node)
    {
        String entityClassName = node.getNodeName();
        try{
            Class entityClass = PluginManager.getIceClassInstantiator().forName(entityClassName);
            if(!EntityObject.class.isAssignableFrom(entityClass))
            {
                return (IceEntity) entityClass.newInstance();
            }
        }catch(ClassNotFoundException | IllegalAccessException | InstantiationException ex)
        {
            // A failed lookup is not fatal: it is logged once per name and loading goes on along
            // the field-based path.
            if(!classesMissing.contains(entityClassName))
            {
                classesMissing.add(entityClassName);
                logger.error(ex.getClass().getName()+" in method EntityObject.newEntity while creating new IceEntity["+entityClassName+"]");
            }
        }

        Node fieldNode = XmlFileUtilities.findChildNodeByName(EntityLoadUtilities.FIELDS, node);

        String id = XmlFileUtilities.getChildElementValue("id", fieldNode);
        String type = XmlFileUtilities.getChildElementValue("type", fieldNode);
        String lwType = XmlFileUtilities.getChildElementValue("lwtype", fieldNode);
        String option = XmlFileUtilities.getChildElementValue("option", fieldNode);
        // Both values default to empty, so an absent catalog name marks a non-catalog entity.
        String catName = XmlFileUtilities.getStringValueFromXML("catalogName", fieldNode, "");
        String itemCode = XmlFileUtilities.getStringValueFromXML("partName", fieldNode, ""); // this is a code not a name

        boolean isCatalog = catName.length() > 0;

        // The type name is upgraded in stages: the parent-aware and general upgrades here, then an
        // option-aware upgrade once the option name itself has been upgraded.
        String lwTypeName = upgradeTypeName(parent, lwType, type);

        option = OptionUpgrades.upgradeOptionName(option);

        String typeName = TypeUpgrades.upgradeTypeName(lwTypeName, option);
        TypeObject typeObject = Solution.typeObjectByName(typeName);
        OptionObject optionObject = Solution.optionObjectByName(option);
        OptionObject upgradeOption = null;

        if (isCatalog)
        {
            Catalog catalog = Solution.getCatalogs().get(catName);
            if (catalog != null)
            {
                ICEBroker broker = null;
                try
                {
                    broker = new ICEBroker(catalog);
                    // The catalog is consulted only for what the solution lookup missed.
                    if (optionObject == null)
                    {
                        optionObject = broker.loadOption(itemCode);
                    }
                    if (typeObject == null)
                    {
                        typeObject = getCatalogType(catalog, broker, typeName, fieldNode);
                    }
                } catch (MissingTypeException e)
                {
                    // The broker could not find the lightweight type, so the parent's context is
                    // used to guess one; without a guess the type is recorded as removed and the
                    // entity is skipped.
                    typeObject = getUpgradedCatalogType(parent, catalog, optionObject, typeName, fieldNode);
                    if (typeObject == null)
                    {
                        SolutionComparor.getInstance().addRemovedCatalogType(typeName, parent);
                        logger.warn("Cannot load Option[" + option + "] is missing parent Type[" + typeName + "]");
                        return null;
                    }
                } catch (IOException e)
                {
                    logger.warn("Unable to load option " + option + " from catalog " + catName, e);
                    // A read error is tolerated when a type is already known, and the option
                    // checks below still run.
                    if (typeObject == null)
                    {
                        return null;
                    }
                } finally
                {
                    // The broker is released on every path, including the early returns above.
                    if (broker != null)
                    {
                        broker.destroy();
                    }
                }
                // A missing option, or one the type does not allow, triggers the upgrade search;
                // upgradeOption keeps the result for a BasicCatalogOption instance.
                if (optionObject == null || (!typeObject.getPossibleOptionVector().contains(optionObject)))
                {
                    optionObject = getUpgradedCatalogOption(parent, catalog, typeObject, option, node, fieldNode);
                    upgradeOption = optionObject;
                }
                // The reset is only recorded and logged here; a null option falls back to the
                // type's default below, but a non-null invalid option is kept.
                if (optionObject == null || (!typeObject.getPossibleOptionVector().contains(optionObject)))
                {
                    SolutionComparor.getInstance().addResetCatalogOption(option, typeObject.getId());
                    logger.warn("Resetting catalog option " + option + " back to default");
                }
            } else
            {
                logger.warn("Unable to load option " + option + " from catalog " + catName);
            }
        }
        if ((optionObject == null) && (typeObject != null))
        {
            optionObject = typeObject.getDefaultOption();
        }

        if (optionObject != null)
        {
            // Applied to whichever option was chosen, including a type default.
            optionObject.linkToCatalogPart(true);
        }

        IceEntity newEntity = null;

        Object[] args = null;
        // Must match getParametersForLoading: (id, type, option) when a type is known, (id)
        // otherwise.
        if (typeObject != null) args = new Object[]
        { id, typeObject, optionObject };
        else
        {
            args = new Object[]
            { id };
        }
        String className = null;
        try
        {
          
            className = node.getNodeName();
            className = upgradeClassName(className);
            // The class comes from the upgraded node name and the type; the constructor is looked
            // up by the same type-driven signature.
            newEntity = (IceEntity) getClassNameForLoading(typeObject, className).getConstructor(getParametersForLoading(typeObject))
                    .newInstance(args);
            if (newEntity instanceof BasicCatalogOption)
            {
                ((BasicCatalogOption) newEntity).setUpgrade(upgradeOption); 
            }
            if (newEntity instanceof TypeableEntity)
            {
                // The raw lwtype from the XML is upgraded by the entity itself before it is set on
                // its provisory aspect.
                if (lwType != null)
                {
                    LightWeightTypeObject upgradedLWType = Solution.lwTypeObjectByName(((TypeableEntity) newEntity).upgradeLWTypeNamePublic(lwType));
                    newEntity.getAspect(IceTypedProvisoryAspect.class).setLightweightType(upgradedLWType);
                }
            }

        } catch (NoSuchMethodException e)
        {
            logger.error("NoSuchMethodException while creating new Entity Id[" + id + "], Type(" + typeName + "], Option(" + option + "]");
        } catch (ClassNotFoundException e)
        {
            // Logged only the first time per class name.
            if(!xmlClassesMissing.contains(className))
            {
                xmlClassesMissing.add(className);
                logger.error("ClassNotFoundException in method EntityObject.newEntity creating new Entity Id[" + id + "], Type(" + typeName + "], Option("
                    + option + "]");
            }
                
        } catch (IllegalAccessException e)
        {
            logger.error("IllegalAccessException in method EntityObject.newEntity while creating new Entity Id[" + id + "], Type(" + typeName + "], Option(" + option + "]");
        } catch (IllegalArgumentException e)
        {
            logger.error("IllegalArgumentException in method EntityObject.newEntity while creating new Entity Id[" + id + "], Type(" + typeName + "], Option(" + option + "]");
        } catch (InstantiationException e)
        {
            logger.error("InstantiationException in method EntityObject.newEntity while creating new Entity Id[" + id + "], Type(" + typeName + "], Option(" + option + "]");
        } catch (InvocationTargetException e)
        {
            logger.error("InvocationTargetException in method EntityObject.newEntity while creating new Entity Id[" + id + "], Type(" + typeName + "], Option(" + option + "]");
        }
        // Null whenever any reflective step above threw.
        return newEntity;
    }
    
    /**
     * Applies the required-type upgrade with the parent's option id when the parent has a
     * provisory aspect, then the general type upgrade in every case; a null parent skips the first
     * step.
     */
    private static String upgradeTypeName(IceEntity parent, String lwType, String type)
    {
        IceTypedProvisoryAspect typedAspect = null;
        if(parent != null)
        {
            typedAspect = parent.findAspect(IceTypedProvisoryAspect.class);
        }
        if (typedAspect != null)
        {
            type = RequiredTypeUpgrades.upgradeTypeName(lwType, type, typedAspect.getOption().getId());
        }
        return TypeUpgrades.upgradeTypeName(type);
    }

    /**
     * Each upgrade adapter is asked in order; the first non-null answer wins, otherwise the name
     * is kept.
     */
    public static String upgradeClassName(String oldClassName)
    {
        for (IceSolutionDataUpgradeAdapter adapter : PluginManager.getSolutionCustomizer().getIceSolutionDataUpgradeAdapters())
        {
            String newName = adapter.upgradeClassName(oldClassName);
            if (newName != null)
            {
                return newName;
            }
        }
        return oldClassName;
    }
    
    /**
     * Must stay in step with the argument arrays built in newEntity.
     */
    public static Class<?>[] getParametersForLoading(TypeObject type)
    {
        Class[] mapParameters = { String.class, TypeObject.class, OptionObject.class };
        if (type == null)
        {
            mapParameters = new Class[]
            { String.class };
        }
        return mapParameters;
    }

    /**
     * With no type, or when the node name equals the type's entity class name, the node name is
     * loaded by name. When they differ, a type class whose name contains Material wins,
     * DimensionEntity is loaded by name, and any other name takes the first adapter rename or else
     * the type's entity class. Example: a node name differing from a type class named
     * SomethingMaterial yields SomethingMaterial.
     */
    public static Class<?> getClassNameForLoading(TypeObject type, String className) throws ClassNotFoundException
    {
        Class classObject = null;
        if (type != null)
        {
            String typeClassName = type.getEntityClass().getName();
            if (!className.equals(typeClassName))
            {
                if (typeClassName.indexOf("Material") != -1) // if we are expecting a material, use the type's entity class
                {
                    classObject = type.getEntityClass();
                } else
                {
                    if (className.equals(DimensionEntity.class.getName()))
                    {
                        classObject = PluginManager.getIceClassInstantiator().forName(className);
                    } else
                    {
                        Class newClassName = null;
                        for (IceSolutionDataUpgradeAdapter adapter : PluginManager.getSolutionCustomizer().getIceSolutionDataUpgradeAdapters())
                        {
                            newClassName = adapter.getNewClassName(className);
                            if (newClassName != null)
                            {
                                break;
                            }
                        }
                        if (newClassName == null)
                        {
                            classObject = type.getEntityClass();
                        } else
                        {
                            classObject = newClassName;
                        }
                    }
                }
            } else
            {
                classObject = PluginManager.getIceClassInstantiator().forName(className);
            }
        } else
        {
            classObject = PluginManager.getIceClassInstantiator().forName(className);
        }
        return classObject;
    }
    
    /**
     * Resolves a catalog type through its lightweight type. A name without the catalog suffix is
     * loaded by the broker with the prefix stripped, then looked up under the full name. A name
     * with the suffix is replaced by the catalog's own type name, which is also written into
     * node's type element. Throws MissingTypeException when the lookup finds nothing.
     */
    public static TypeObject getCatalogType(Catalog catalog, ICEBroker broker, String lwTypeName, Node node) throws MissingTypeException, IOException
    {
        LightWeightTypeObject lwTO = null;
        if (!lwTypeName.endsWith(Catalog.CATALOG_TYPE_NAME_SUFFIX))
        {
            broker.loadLWType(catalog.removePrefix(lwTypeName));
            @SuppressWarnings("unchecked")
            LightWeightTypeObject temp = Solution.getWorldLightWeightTypes().get(lwTypeName);
            lwTO = temp;
        } else
        {
            logger.warn("Failed to load lwtype (" + lwTypeName + "). Defaulting to catalog lwtype (" + catalog.getCatalogTypeName() + ")");
            lwTypeName = catalog.getCatalogTypeName();
            if (node != null)
            {
                XmlFileUtilities.setChildElementValue("type", node, lwTypeName);
            }
            @SuppressWarnings("unchecked")
            LightWeightTypeObject temp = Solution.getWorldLightWeightTypes().get(lwTypeName);
            lwTO = temp;
        }
        if (lwTO == null)
        {
            throw new MissingTypeException("Type[" + lwTypeName + "] is missing. Please alert the data's source");
        }
        return lwTO.getType();
    }
}
