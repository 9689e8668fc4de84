package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.HostEntityCallOnThread;
import com.dalmedex.icebox.icecore.aspects.IceAspect;
import com.dalmedex.icebox.icecore.aspects.IceAspectFactory;
import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceChildValidationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceMethodOverrideDetector;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNamedDataProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceReflectiveDefaultsProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyChildValidationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyNamedDataProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacySelectionProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.LegacyTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.TypeableAttributesProvisoryAspectFactory;
import com.dalmedex.icebox.icecore.aspects.utilities.ChildValidationAspectUtilities;
import com.dalmedex.icebox.icecore.aspects.utilities.TypedAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.quote.ChildBucketCompiler;
import net.lanmerex.icelib.quote.QuoteMaterialContainer;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.undo.iceobjects.LWTypeUndo;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.IceFileUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.RequiredTypeChildValidator;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;

import org.apache.log4j.Logger;

/**
 * Typed entity: holds a current type and option, builds its required children from that option's
 * type keys, and matches existing children against those requirements by type or by entity class.
 */
public class TypeableEntity extends EntityObject
    implements TypeableInterface, Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable,
                                                                                           IgnoreSkuQuoteReportable, DrawingNumberCalculatable, OptionIndicatorable
{
  private static Logger logger = Logger.getLogger(TypeableEntity.class);

  protected TypeObject currentType;

  protected LightWeightTypeObject lwTypeCreatedFrom = null;
  protected OptionObject currentOption;

  @Deprecated
  public boolean selected = false;

  protected boolean optionChangedCadFlag = false;
  protected Vector materialsList = new Vector();
  protected Vector<QuoteMaterialContainer> materials = new Vector<QuoteMaterialContainer>();
  protected String itemSKU = "";
    protected String descriptionDetails = "";

  private HashMap namedPointHashMap = null;
  private HashMap namedRotationHashMap = null;
  private HashMap namedScaleHashMap = null;
  private String manufactureLabel = "";
  private Vector zeroPriceItems = new Vector();

  private boolean ignoreZeroPricingInChildren = false;

  /**
   * Stays -1 until validateChildTypes matches this entity to one of its parent's indexed ids.
   */
  private byte sifIndex = -1;

  private ChildBucketCompiler subBucketCompiler = null;
  public static float US_PRICE_INCREASE = 1.08f;

  private static IceAspectFactory<IceAttributesProvisoryAspect> attributesProvisoryAspectFactory = new TypeableAttributesProvisoryAspectFactory();

  protected RequiredTypeChildValidator validator = new RequiredTypeChildValidator(this);

  /**
   * Must match the parameter list of createEntity(TypeObject, RequiredChildTypeContainer, boolean)
   * exactly; createEntityGeneral uses it to detect whether a subclass overrides that method.
   */
  private Class<?>[] createEntityParameters = new Class<?>[] { TypeObject.class, RequiredChildTypeContainer.class, boolean.class };

  boolean isAdded = false;

  public static final String MANUFACTURE_ASSEMBLY_TYPE_TAG = "MA_Type_Tag";

  private LWTypeUndo lwTypeUndo;

  private static Collection<String> productManufacturersToNotMultiplySellCurrency = new Vector<String>();

  public static final String USER_TAG_COMPARE_VALUE_KEY = "UserTag";

  static String currentDir = System.getProperty("user.dir");
  static File directory = new File(TypeableEntity.currentDir + "\\resources\\ProductParts\\Lanmerex\\finishes");

  protected Collection<Question> questions = null;

  // collect the finish images found below the finishes directory
  static
  {
    // Runs once at class load; the shared file list is reset before the finishes directory is
    // scanned.
    IceFileUtilities.allDirectoryFiles = new Vector();
    IceFileUtilities.traverseTheDirectoryToFindJPG(directory);
  }

  public TypeableEntity(TypeObject newType)
  {
    this("TypeableEntityID", newType, newType.getDefaultOption());
  }

  public TypeableEntity(String id, TypeObject newType, OptionObject newOption)
  {
    this(id, "TypeableEntity", newType, newOption, new Point3fWithUndo());
  }

  @Override
  protected void createAspects()
  {
    super.createAspects();
    putAspect(IceSelectionProvisoryAspect.class, createSelectionProvisoryAspect());
    IceAspect a = createTypedProvisoryAspect();
    // The same aspect instance is registered under two keys, so typed and reflective-defaults
    // calls share one object and its state.
    putAspect(IceTypedProvisoryAspect.class, a);
    putAspect(IceReflectiveDefaultsProvisoryAspect.class, a);
    putAspect(IceNamedDataProvisoryAspect.class, createNamedDataProvisoryAspect());
    putAspect(IceChildValidationProvisoryAspect.class, createChildValidationProvisoryAspect());
  }

  /**
   * Constructor
   */
  public TypeableEntity(String id, String entityName, TypeObject newType, OptionObject newOption, Point3fWithUndo locationPoint)
  {
    super(id, entityName, locationPoint);

    if (newType != null)
    {
      // The type is assigned before the option so that it is already in place when the option goes
      // through the typed aspect.
      currentType = newType;
      setCurrentOption(newOption);
    }
    else
    {
      // Thrown after the super constructor has run, so getId is available for the message.
      throw new NullPointerException("ERROR [TypeableEntity:<constructor>] newType parameter is null for: " + this.getId());
    }
  }

  @Override
  protected IceAspect createAttributesProvisoryAspect()
  {
    return attributesProvisoryAspectFactory.build();
  }

  protected IceAspect createSelectionProvisoryAspect()
  {
    return new LegacySelectionProvisoryAspect();
  }

  protected IceAspect createTypedProvisoryAspect()
  {
    return new LegacyTypedProvisoryAspect();
  }

  protected IceAspect createNamedDataProvisoryAspect()
  {
    return new LegacyNamedDataProvisoryAspect();
  }

  protected IceAspect createChildValidationProvisoryAspect()
  {
    return new LegacyChildValidationProvisoryAspect();
  }

  @Override
  public final OptionObject getCurrentOption()
  {
    return currentOption;
  }

  @Override
  public final TypeObject getCurrentType()
  {
    return currentType;
  }

  public final boolean isLinkedToCatalogPart()
  {
    return true;
  }

  /**
   * Sets the field directly, bypassing the typed aspect and the host-call bracketing used by
   * setCurrentOption.
   */
  public final void setCurrentOptionOnly(OptionObject opt)
  {
    currentOption = opt;
  }

  public void setCurrentOption(OptionObject opt)
  {
    // The finally block ends the host call even when setOption throws, so the thread is never left
    // marked as inside a host call.
    HostEntityCallOnThread.beginHostCall();

    try
    {
      getAspect(IceTypedProvisoryAspect.class).setOption(opt);
    }
    finally
    {
      HostEntityCallOnThread.endHostCall();
    }
  }

  /**
   * Returns false if either side is null, including when both are null.
   */
  protected boolean compareByType(TypeObject type1, TypeObject type2)
  {
    boolean returnValue = false;
    if ((type1 != null) && (type2 != null))
    {
      if (type1.equals(type2))
      {
        returnValue = true;
      }
    }
    return returnValue;
  }

  private boolean compareByClass(Class<?> class1, Class<?> class2)
  {
    boolean returnValue = false;
    if (class1 != null && class2 != null)
    {
      if (class1.equals(class2))
      {
        returnValue = true;
      }
    }
    return returnValue;
  }

  /**
   * Returns a two-element vector: slot 0 holds the remaining required containers, slot 1 the
   * remaining existing containers. Both arguments are copied first, but existingChildTypeVector is
   * still edited in place below. A max of -1 means no upper limit.
   */
  protected Vector eliminateRequiredTypesByType(Vector requiredChildrenTypes, Vector existingChildTypeVector)
  {
    // copy the data
    Vector changedRequiredTypes = new Vector(requiredChildrenTypes);
    Vector changedExistingChildTypeVector = new Vector(existingChildTypeVector);
    Vector returnVector = new Vector();

    RequiredChildTypeContainer currentRequiredTypes = null;
    ExistingChildTypeContainer currentExistingChildContainer = null;

    for (int iRequiredTypes = requiredChildrenTypes.size() - 1; iRequiredTypes >= 0; iRequiredTypes--)
    {
      currentRequiredTypes = (RequiredChildTypeContainer) requiredChildrenTypes.elementAt(iRequiredTypes);
      int currentRequiredMin = currentRequiredTypes.getMinRequired();
      int currentRequiredMax = currentRequiredTypes.getMaxRequired();

      //we iterate backwards since we are removing items from within the loop
      for (int iExistingChildTypeVector = existingChildTypeVector.size() - 1; iExistingChildTypeVector >= 0; iExistingChildTypeVector--)
      {
        currentExistingChildContainer = (ExistingChildTypeContainer) existingChildTypeVector.elementAt(iExistingChildTypeVector);
        int currentExistingChildCount = currentExistingChildContainer.getEntities().size();

        //skip to next if no type match
        if (!compareByType(currentRequiredTypes.getType(), currentExistingChildContainer.getType()))
        {
          continue;
        }

        //update the min/max if we use up some of our material
        if (currentExistingChildCount < currentRequiredMin)
        {
          //existing children less our minimum required
          int removedCount = currentExistingChildContainer.removeEntities(currentExistingChildCount, currentRequiredTypes.getLwType(), this);
          if (removedCount == currentExistingChildCount)
          {
            changedExistingChildTypeVector.remove(currentRequiredTypes);
          }
          else
          {
            currentRequiredMin -= removedCount;
            currentRequiredMax -= removedCount;
          }
        }
        else if ((currentExistingChildCount > currentRequiredMax) && (currentRequiredMax != -1))
        {
          //existing children count greater than our maximum required
          int removedCount = currentExistingChildContainer.removeEntities(currentRequiredMax, currentRequiredTypes.getLwType(), this);
          if (removedCount == currentRequiredMax)
          {
            changedRequiredTypes.remove(currentRequiredTypes);
          }
          else
          {
            currentRequiredMin -= removedCount;
            currentRequiredMax -= removedCount;
          }
          currentExistingChildContainer.getEntities().size();
        }
        //as existing count will fall within our min and max, we remove it
        else if ((currentExistingChildCount >= currentRequiredMin)
                 && ((currentExistingChildCount <= currentRequiredMax) || (currentRequiredMax == -1)))
        {
          int removedCount = currentExistingChildContainer.removeEntities(currentExistingChildCount, currentRequiredTypes.getLwType(), this);
          if (removedCount == currentExistingChildCount)
          {
            changedExistingChildTypeVector.remove(currentExistingChildContainer);
            changedRequiredTypes.remove(currentRequiredTypes);
            // Also removed from the caller's vector so later required types cannot match this
            // container again; the backward index keeps the loop valid after removal.
            existingChildTypeVector.remove(currentExistingChildContainer);

          }
          else
          {
            currentRequiredMin -= removedCount;
            currentRequiredMax -= removedCount;
          }
        }

      }
    }

    returnVector.add(changedRequiredTypes);
    returnVector.add(changedExistingChildTypeVector);
    return returnVector;

  }

  /**
   *
   * @param requiredTypes: the current required childs we need to add
   * @param existingChildrenContainers: the current existing childs we have
   * @return: a vector has slot 0 with the remaining required children, slot 1 the remaining existing children
   */
  protected Vector eliminateRequiredTypesByClass(Vector<RequiredChildTypeContainer> requiredTypes,
                                                 Vector<ExistingChildTypeContainer> existingChildrenContainers)
  {
    // Sorting is done on the caller's vectors before the working copies are taken, so the copies
    // keep the sorted order.
    if (needSortRequiredTypesAndExistingChildBeforeEliminate())
    {
      sortRequiredTypesAndExistingChild(requiredTypes, existingChildrenContainers);
    }

    //make a working copy of the our data
    Vector<RequiredChildTypeContainer> newRequiredTypes = new Vector<RequiredChildTypeContainer>(requiredTypes);
    Vector<ExistingChildTypeContainer> newExistingChildContainers = new Vector<ExistingChildTypeContainer>(existingChildrenContainers);
    //make a return value with our new copies
    Vector returnValue = new Vector();

    RequiredChildTypeContainer currentRequiredTypes = null;
    ExistingChildTypeContainer currentExistingChildContainers = null;

    for (int iRequiredTypes = requiredTypes.size() - 1; iRequiredTypes >= 0; iRequiredTypes--)
    {
      currentRequiredTypes = (RequiredChildTypeContainer) requiredTypes.get(iRequiredTypes);
      int currentRequiredMin = currentRequiredTypes.getMinRequired();
      int currentRequiredMax = currentRequiredTypes.getMaxRequired();

      //we iterate backwards since we are removing items from within the loop
      for (int iExistingContainer = existingChildrenContainers.size() - 1; iExistingContainer >= 0; iExistingContainer--)
      {
        currentExistingChildContainers = (ExistingChildTypeContainer) existingChildrenContainers.get(iExistingContainer);

        //skip to next if no class match
        if (!compareByClass(currentRequiredTypes.getEntityClass(), currentExistingChildContainers.getEntityClass()) ||
            !isInSimilarCatalog(currentRequiredTypes,currentExistingChildContainers.getType()))
        {
          continue;
        }

        int currentExistingChildCount = currentExistingChildContainers.getEntities().size();
        Vector matchedEntities = currentExistingChildContainers.getEntities();

        //do special modification and update the min/max if we use up some of our material
        if (currentExistingChildCount < currentRequiredMin)
        {
          //existing children less our minimum required
          matchedEntities = modifyTypeForMatchedClass(matchedEntities, currentExistingChildCount, currentRequiredTypes.getType(),
                                                      currentRequiredTypes.getLwTypeId());
          newExistingChildContainers.remove(currentExistingChildContainers);
          currentRequiredMin -= currentExistingChildCount;
          currentRequiredMax -= currentExistingChildCount;
        }
        else if ((currentExistingChildCount > currentRequiredMax) && (currentRequiredMax != -1))
        {
          //existing children count greater than our maximum required
          matchedEntities = modifyTypeForMatchedClass(matchedEntities, currentRequiredMax, currentRequiredTypes.getType(),
                                                      currentRequiredTypes.getLwTypeId());
          // Only children whose type actually changed are returned, so this can be below max when
          // some already had the required type.
          int actuallyModifiedCount = matchedEntities.size();
          //!matchedEntities and existingTypes are pointing to the same entities, remove only when the two are the same,
          //!one can not remove at the different time.
          currentExistingChildContainers.removeEntities(matchedEntities);
          if (actuallyModifiedCount == currentRequiredMax)
          {
            newRequiredTypes.remove(currentRequiredTypes);
          }
          currentExistingChildCount = currentExistingChildContainers.getEntities().size();

          currentRequiredMin -= currentExistingChildCount;
          currentRequiredMax -= currentExistingChildCount;

        }
        //as existing count will fall within our min and max, we remove it
        else if ((currentExistingChildCount >= currentRequiredMin)
                 && ((currentExistingChildCount <= currentRequiredMax) || (currentRequiredMax == -1)))
        {
          matchedEntities = modifyTypeForMatchedClass(matchedEntities, currentExistingChildCount, currentRequiredTypes.getType(),
                                                      currentRequiredTypes.getLwTypeId());
          newExistingChildContainers.remove(currentExistingChildContainers);
          newRequiredTypes.remove(currentRequiredTypes);
          existingChildrenContainers.remove(currentExistingChildContainers);

          currentRequiredMin -= currentExistingChildCount;
          currentRequiredMax -= currentExistingChildCount;

        }
        else
        {
          System.out.println("TypeableEntity.eliminateRequiredTypesByType   situation not found   count: " +
                             currentExistingChildCount + " min: " + currentRequiredMin + " max: " + currentRequiredMax);
        }

        // Once the minimum is met, no further containers are used for this requirement.
        if (currentRequiredMin <= 0)
        {
          break;
        }
      }
    }
    returnValue.add(newRequiredTypes);
    returnValue.add(newExistingChildContainers);
    return returnValue;

  }

  /**
   * Can the entity represented by the {@code container} be substituted for {@code t}?
   */
  public boolean isInSimilarCatalog(RequiredChildTypeContainer container, TypeObject t)
  {
    // The default accepts every type; subclasses narrow which catalogs may stand in for one
    // another.
    return true;
  }

  protected boolean needSortRequiredTypesAndExistingChildBeforeEliminate()
  {
    return false;
  }

  /**
   * Moves each existing container whose description indicator equals a required container's to the
   * end of its vector, with its matching required container at the same offset from the end.
   * Because the elimination loops run backward, these pairs are tried first. Example: the first
   * pair goes to the last slots, the second pair to the second-to-last. Every existing container's
   * type must have a non-null description indicator.
   */
  protected void sortRequiredTypesAndExistingChild(Vector<RequiredChildTypeContainer> requiredTypes, Vector<ExistingChildTypeContainer> existingChildrenContainers)
  {
    if (requiredTypes.size() > 0 && existingChildrenContainers.size() > 0)
    {
      ArrayList<ExistingChildTypeContainer> listOfSameKey = new ArrayList<ExistingChildTypeContainer>();
      ArrayList<RequiredChildTypeContainer> listOfSameReqKey = new ArrayList<RequiredChildTypeContainer>();

      for (ExistingChildTypeContainer currentContainer : existingChildrenContainers)
      {
        String key = currentContainer.getType().getDescriptionIndicator();

        for (RequiredChildTypeContainer requiredContainer : requiredTypes)
        {
          if (key.equals(requiredContainer.getType().getDescriptionIndicator()))
          {
            listOfSameKey.add(currentContainer);
            listOfSameReqKey.add(requiredContainer);
          }
        }
      }

      for (int i = 0; i < listOfSameKey.size(); i++)
      {
        ExistingChildTypeContainer currentContainer = listOfSameKey.get(i);
        existingChildrenContainers.remove(currentContainer);
        existingChildrenContainers.add(existingChildrenContainers.size() - i, currentContainer);

        RequiredChildTypeContainer currentRequiredContainer = listOfSameReqKey.get(i);
        requiredTypes.remove(currentRequiredContainer);
        requiredTypes.add(requiredTypes.size() - i, currentRequiredContainer);
      }
    }
  }

  /**
   * Modifies the entities in {@code matchedEntities} for use in place of other entities of type {@code changedType}
   * @param matchedEntities - The entities to be modified
   * @param count - How many to modify
   * @param changedType - The type we are substituting for.
   * @param changedLwTypeId - The lightweight type id we are substituting for.
   * @return - The changed entities
   *
   */
  protected Vector modifyTypeForMatchedClass(Vector matchedEntities, int count, TypeObject changedType, String changedLwTypeId)
  {
    Vector changedEntities  = new Vector();
    for (int i = 0; i < count; i++)
    {
        TypeableEntity curChild = (TypeableEntity) matchedEntities.elementAt(i);
        TypeObject currentChildType = curChild.getCurrentType();

        // if the children's Type is same as required Type, we don't need to change their type
        if (!currentChildType.equals(changedType))
        {
            TypeObject newType = changedType;
            // The hook runs before setCurrentType, so it still sees the old type as current.
            curChild.handleTypeChange(newType, currentChildType);
            curChild.setCurrentType(newType);
            curChild.setLwTypeCreatedFrom((LightWeightTypeObject) Solution.getWorldLightWeightTypes().get(changedLwTypeId));
            curChild.getAspect(IceModificationProvisoryAspect.class).setModified(true);

            changedEntities.add(curChild);
        }
    }
    return changedEntities;
  }

  public void handleTypeChange(TypeObject newType, TypeObject oldType)
  {
  }

  public boolean VALIDATE_CHILD_DEBUG()
  {
    return false;
  }

  /**
   * Gathers the attributes "G0" through "G<catalogCount>" inclusive, keyed by the index cast to
   * byte. After validation, each typeable child takes the first index whose id equals its type id.
   * That index is then dropped so two children of the same type get different indexes.
   */
  public void validateChildTypes()
  {
    Map idsByIndex = new HashMap();
    int catalogCount = getCatalogChildCount();
    for (int i = 0; i <= catalogCount; i++)
    {
      if (getAttributeObject("G" + i) != null)
      {
        idsByIndex.put(Byte.valueOf((byte) i), getAttributeValueAsString("G" + i));
      }
    }

    validator.validateChildren();

    for (TypeableEntity child : getChildrenByClass(TypeableEntity.class, false, true))
    {

      byte removeByte = -1;
      for (byte index : (Set<Byte>) idsByIndex.keySet())
      {
        if (child.getCurrentType().getId().equals(idsByIndex.get(index)))
        {
          child.setSifIndex(index);
          removeByte = index;
          break;
        }
      }
      idsByIndex.remove(removeByte);
    }
  }

  /**
   * Sum of minRequired over the catalog part's type keys; 0 when there is no current option or no
   * catalog part.
   */
  @Override
  public int getCatalogChildCount()
  {
    int catalogCount = 0;

    Vector requiredCatalogChildren = new Vector();
    getRequiredCatalogChildren(requiredCatalogChildren);
    for (RequiredChildTypeContainer container : (Vector<RequiredChildTypeContainer>) requiredCatalogChildren)
    {
      catalogCount += container.getMinRequired();
    }
    return catalogCount;
  }

  /**
   * Called during the destroy of EntityObjects to determine if the EntityObject should be protected.
   *
   * @param child EntityObject
   * @return boolean
   */
  public boolean allowDestroyFromValidateChildTypes(EntityObject child)
  {
    return true;
  }

  /**
   * Appends without duplicates, using contains and therefore equals. The containers added are the
   * catalog option's own objects, not copies. A missing option or catalog part leaves the vector
   * untouched.
   */
  public void getRequiredCatalogChildren(Vector<RequiredChildTypeContainer> copyVector)
  {
    OptionObject currentOption = getCurrentOption();

    //no current option, shouldn't have entered this method anyways
    if (currentOption == null)
    {
      return;
    }

    CatalogOptionObject option = currentOption.getCatalogPart();

    //no option found for this current option
    if (option == null)
    {
      return;
    }

    for (RequiredChildTypeContainer keyContainer : option.getTypeKeyList())
    {
      if (!copyVector.contains(keyContainer))
      {
        copyVector.addElement(keyContainer);
      }
    }
  }

  /**
   * A null argument is returned as null. getRequiredChildren may return a different vector, and
   * the catalog children are appended to it. Each container's type is then resolved from its
   * lightweight type id. This changes the shared catalog containers too. The entity class is
   * updated only when the type resolves.
   */
  public Vector modifyRequiredChildTypeVector(Vector copyVector)
  {
    //we should never get in here with null, just a double check that we don't go boom
    if (copyVector != null)
    {
      Vector typeKeyVector = null;
      //get all of the current contraints we have on our possible children (depending on current option)
      copyVector = getRequiredChildren(copyVector);
      getRequiredCatalogChildren(copyVector);
      //remap all of the required children with types and entity classes

      for (int loop = 0; loop < copyVector.size(); loop++)
      {
        RequiredChildTypeContainer keyContainer = (RequiredChildTypeContainer) copyVector.elementAt(loop);
        keyContainer.setType(getTypeFromLWTypeId(keyContainer.getLwTypeId()));
        if (keyContainer.getType() != null)
        {
          keyContainer.setEntityClass(keyContainer.getType().getEntityClass());
        }
      }
    }
    return copyVector;
  }

  /**
   * Groups the typeable children in {@code childVector} into containers by their current type.
   */
  protected Vector<ExistingChildTypeContainer> createExistingChildTypeVector(Vector childVector)
  {
    //make the vector
    Vector<ExistingChildTypeContainer> existingChildren = new Vector<ExistingChildTypeContainer>();

    //if null, return our empty vector
    if (childVector == null)
    {
      return existingChildren;
    }

    //loop through all of the current children and fill in the containers with their quantitites
    for (Object currentChild : childVector)
    {
      if (currentChild instanceof TypeableEntity)
      {
        TypeableEntity currentTypeableChild = (TypeableEntity) currentChild;

        TypeObject childType = currentTypeableChild.getCurrentType();

        //look for exisitng container
        for (ExistingChildTypeContainer container : existingChildren)
        {
          //look for an existing container
          if (container.equals(childType))
          {

            //increase our count
            container.getEntities().add(currentTypeableChild);
            //short circuit out
            currentTypeableChild = null;
            break;
          }
        }
        //if we have a non-null child class, itw asn't stored in an existing container
        if (currentTypeableChild != null)
        {
          //create a new container
          Vector currentVector = new Vector();
          currentVector.add(currentTypeableChild);
          existingChildren.add(new ExistingChildTypeContainer(childType, currentTypeableChild.getClass(), currentVector));

        }
      }
    }

    //return the completed vector
    return existingChildren;
  }

  /**
   * Creates minRequired new children for each container whose type resolved; containers with a
   * null type are skipped. findLoop is asked once per container about this entity's parent.
   */
  protected Vector createRemainingChildTypes(Vector childTypeVector)
  {
    Vector returnVector = new Vector();

    for (int iTypeCount = 0; iTypeCount < childTypeVector.size(); iTypeCount++)
    {
      RequiredChildTypeContainer requiredChildLinkType = (RequiredChildTypeContainer) childTypeVector.elementAt(iTypeCount);

      TypeObject typeToCreate = requiredChildLinkType.getType();

      if (typeToCreate != null)
      {
        String lwTypeId = requiredChildLinkType.getLwTypeId();
        TypeableEntity parentEntityForIndicator = this;
        boolean hasLoop = findLoop(this.getParentEntity());
        try
        {
          for (int i = 0; i < requiredChildLinkType.getMinRequired(); i++)
          {
            EntityObject childToAdd = createEntity(typeToCreate, requiredChildLinkType, hasLoop);
            returnVector.addElement(childToAdd);
          }
        }
        catch (IllegalStateException ex)
        {
          // An IllegalStateException from an unbreakable loop stops creation for this container
          // only. Children it already created stay in returnVector.
          logger.error(ex.getMessage(), ex);
          continue;
        }
      }

    }

    return returnVector;
  }

  /**
   * Creates a new child entity of the given type for the required child container.
   */
  @Override
  public TypeableEntity createEntity(TypeObject type, RequiredChildTypeContainer requiredChildType, boolean hasLoop)
  {
    // Marks a host call so that createEntityGeneral, reached from here, acknowledges it and builds
    // the default entity. It does not delegate back into an overriding createEntity, which would
    // recurse.
    HostEntityCallOnThread.beginHostCall();

    try
    {
      IceEntity newEntity = createEntityGeneral(type, requiredChildType, hasLoop);
      // A null result is passed through; any other non-typeable entity is rejected.
      if (newEntity != null && !(newEntity instanceof TypeableEntity))
      {
        throw new IllegalArgumentException(getClass().getName() + "::createEntity can only return TypeableEntity.");
      }
      return (TypeableEntity) newEntity;
    }
    finally
    {
      HostEntityCallOnThread.endHostCall();
    }
  }

  public IceEntity createEntityGeneral(TypeObject type, RequiredChildTypeContainer requiredChildType, boolean hasLoop)
  {
    // Reached without a pending host call: if a subclass overrides createEntity, that override
    // builds the child instead.
    if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
    {
      HostEntityCallOnThread.acknowledgeHostCall();
    }
    else if (getOverrideStatus(TypeableEntity.class, "createEntity", createEntityParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
    {
      // a subclass provides its own createEntity, let it build the child
      return createEntity(type, requiredChildType, hasLoop);
    }

    IceEntity newType = TypedAspectUtilities.newEntityInstance(type.getId(), type, type.getDefaultOption());

    LightWeightTypeObject lwType = (LightWeightTypeObject) Solution.getWorldLightWeightTypes().get(requiredChildType.getLwTypeId());
    newType.getAspect(IceTypedProvisoryAspect.class).setLightweightType(lwType);
    newType.getAspect(IceModificationProvisoryAspect.class).setModified(true);

    // To break a parent-chain loop, the first possible option whose type key list is non-null and
    // empty is chosen. Options with a null list are skipped. The entity is already built and
    // marked modified when this exception drops it.
    if (hasLoop || ChildValidationAspectUtilities.hasLoop(this, newType))
    {
      // break the loop by picking an option that requires no children
      boolean found = false;
      Vector possibleOptions = type.getPossibleOptionVector();
      OptionObject currentOption = null;
      for (int i = 0; i < possibleOptions.size(); i++)
      {
        currentOption = (OptionObject) possibleOptions.elementAt(i);
        if (currentOption.getTypeKeyList() != null && currentOption.getTypeKeyList().size() == 0)
        {
          IceTypedProvisoryAspect typedAspect = newType.findAspect(IceTypedProvisoryAspect.class);
          if (typedAspect == null)
          {
            throw new IllegalArgumentException(getClass().getName() + "::createEntityGeneral expected type support.");
          }
          typedAspect.setOption(currentOption);
          found = true;
          break;
        }
      }

      //no option without required children exists, so the loop cannot be left
      if (!found)
      {
        throw new IllegalStateException("Detected Infinite Loop with no immediate exit.  Data is invalid and will be Dropped!");
      }

    }

    return newType;
  }

  /**
   * Determines if there is a loop in the parent chain.  Subclasses that always report a loop at a given parent can
   * override this method and have it return true for the offending parent objects.
   *
   * @param currentCheckParent IceEntity
   * @return boolean
   */
  public boolean findLoop(IceEntity currentCheckParent)
  {
    return false;
  }

  /**
   * Changes the passed attribute before storing it. A multi-value string is cut to its first
   * value, then the result is checked as a range and cut to its first value as well.
   */
  @Deprecated
  protected final void putAttributeInLocalHashmap(String key, Attribute toInsert)
  {
    //do our manipulation of our attributes
    if (OptionAttributeProxy.isMultiValueAttribute(toInsert.getValueAsString()))
    {
      toInsert.setCurrentValueAsString(OptionAttributeProxy.getFirstValueFromMultiValueAttribute(toInsert.getValueAsString()));
    }
    if (OptionAttributeProxy.isValueARange(toInsert.getValueAsString()))
    {
      toInsert.setCurrentValueAsString(OptionAttributeProxy.getFirstValueFromRangeValueAttribute(toInsert.getValueAsString()));
    }
    getAttributeHashMap().put(key, toInsert);
  }

}
