package net.lanmerex.icelib.main;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.JPanel;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.LibraryLinkValueAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.LibraryLinkAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.generalquote.QuoteChecker;
import net.lanmerex.icelib.report.quote.Quotable;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.PropertyEditorUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.basemodule.util.ConvertProductUtility;

/**
 * An Entity That can be changed via current option and current type.
 * Type has a list of options, and option has a list of types.
 * currentOption is loosely based on these lists.
 * If the currentType is changed, currentOption should be changed relative to this type
 */
public class TypeableEntity extends EntityObject implements TypeableInterface, Quotable, QuoteReportable,
  ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable, IgnoreSkuQuoteReportable,
  DrawingNumberCalculatable, OptionIndicatorable
{
  /**
   * -1 means no SIF index has been assigned. getSIFEntity relies on that value to pass the lookup
   * up to the parent.
   */
  private byte sifIndex = -1;

  // QuoteReportable
  @Override
  public void addToQuoteSummary(final QuoteSummary aQuoteSummary)
  {
    // Counts are added before the superclass contribution. A NullPointerException from either is
    // printed and not rethrown, and if it comes from quoteSummaryAdd the superclass part is
    // skipped.
    try
    {
      quoteSummaryAdd(aQuoteSummary);
      super.addToQuoteSummary(aQuoteSummary);
    }
    catch(final NullPointerException e)
    {
      e.printStackTrace();
    }
  }

  public void quoteSummaryAdd(final QuoteSummary aQuoteSummary)
  {
    aQuoteSummary.getSummaryCount().processEntity(this);
  }

  /**
   * Never returns null, since both branches start from or fall back to non-null text. With a
   * relation, only materials matching it are searched, and "" comes back when none has a
   * description.
   */
  public String getRenderFinishDescription(final String relationToRoot)
  {
    String finishDescription = null;
    if(relationToRoot != null)
    {
      finishDescription = "";
      // The first matching material with a non-empty description wins, so the order of
      // getLeafMaterials decides.
      for (MaterialEntity materialObj : getLeafMaterials())
      {

        if (leafOrParentMatches(materialObj, relationToRoot))
        {
          String materialFinishDescription = materialObj.getFinishDescription();
          // found a material with a value on it
          if (materialFinishDescription != null && !materialFinishDescription.equals(""))
          {
            finishDescription = materialFinishDescription;
            break;
          }
        }

      }
    }
    else
    {
      finishDescription = getFinishDescription();
    }
    return finishDescription;
  }

  public String getFinishDescription()
  {
    String finishDescription = "";
    for (MaterialReportable material : getLeafMaterialReportables())
    {
      String materialFinishDescription = material.getFinishDescription();
      // found a material with a value on it
      if (materialFinishDescription != null && !materialFinishDescription.equals(""))
      {
        finishDescription = materialFinishDescription;
        break;
      }
    }
    return finishDescription;
  }

  public MaterialEntity getMaterialForFinishDescription()
  {
    return (MaterialEntity) getChildByClass(MaterialEntity.class);
  }

  public int getQuoteReportLevelForGeneralQuote(final String relationToRoot)
  {
    // Entities bucketed under the panel builder always report at level 2, bypassing the general
    // lookup.
    if(isAllowedToBucketUnderPanelBuilder && shouldBeIncludedUnderPanelBuilder())
    {
      return 2;
    }

    return GeneralQuote.getQuoteReportLevel(this, relationToRoot);
  }

  public int getQuoteReportLevelGDCCabinetReport(final String relationToRoot)
  {
    // Level 2 when a first-level parent is already in the quote, otherwise the entity is reported
    // at top level 1.
    if (GeneralQuote.hasAFirstLevelParentInQuote(this, relationToRoot))
    {
      return 2;
    }
    else
    {
      return 1;
    }
  }

  @Override
  public int getReportLevel(final ReportLevelGetter reportLevelGetter)
  {
    return reportLevelGetter.getReportLevel(this);
  }

  public boolean isAllowedSelectAll()
  {
    // Parts whose parents map to ILine attributes are excluded from select-all.
    if (isChildOfIline())
    {
      // do not allow parts with parents mapped to ILine attributes to be select-all attributed
      return false;
    }
    return true;
  }

  public AdjustmentValue getAdjustmentAttributeCurrentValue(final String adjustmentAttribute, final String referenceOption)
  {
    AdjustmentValue adjustmentValue;
    OptionObject optionObjectObj = getCurrentOption();
    adjustmentValue = optionObjectObj.getAdjustmentValue(adjustmentAttribute, referenceOption);
    // A missing adjustment is replaced by a zero value with no reference, so callers never receive
    // null.
    if (adjustmentValue == null)
    {
      showAdjustmentSystemError(this.getCurrentType().getId(), optionObjectObj.getId(), referenceOption, adjustmentAttribute);
      adjustmentValue = new AdjustmentValue(null, 0f);
    }
    return adjustmentValue;
  }

  public static void showAdjustmentSystemError(final String typeId, final String optionId, final String refOptionId, final String returnAttributeId)
  {
    String errorMessage = "";
    errorMessage += "Extrusion Adjustment Lookup Failed for " + typeId + ":" + optionId + "\n";
    errorMessage += "            Looking for <" + returnAttributeId + "> Referencing: " + refOptionId + "\n";
    errorMessage += "            Defaulting to 0, enter this in database:\n";
    errorMessage += "INSERT INTO attributes (attribute_id, option_id, reference_option, value) VALUES ('" + returnAttributeId + "', '" + optionId + "', '" + refOptionId + "', '0');";
  }

  public int getFilteringPriorityIndex(final Priority[] priorityArray)
  {
    // Only the first priority whose filter flag is 1 counts. The result is -1 for a null array, an
    // empty one, or no flagged priority.
    int index = -1;
    if(priorityArray != null)
    {

      for (int i = 0; i < priorityArray.length; i++)
      {
        if (priorityArray[i].getFilterPossibleOptionFlag() == 1)
        {
          index = i;
          break;
        }
      }
    }
    return index;
  }

  public Vector<Priority> getFilteringPriorityVector(final Priority[] priorityArray)
  {
    // Keeps array order; a null array gives an empty vector, not null.
    Vector<Priority> returnVector = new Vector<Priority>();
    if(priorityArray != null)
    {

      for (int i = 0; i < priorityArray.length; i++)
      {
        if (priorityArray[i].getFilterPossibleOptionFlag() == 1)
        {
          returnVector.add(priorityArray[i]);
        }
      }
    }
    return returnVector;
  }

  public Vector<Priority> getNonFilteringPriorityVector()
  {
    // The type's priorities minus those flagged for filtering. A(flag 0), B(flag 1), C(flag 0)
    // leave [A, C]. Removal goes by equals.
    Vector<Priority> tempVector = getCurrentType().getPriorityVector();
    tempVector.removeAll(getFilteringPriorityVector(getCurrentType().getPriorityList()));
    return tempVector;
  }

  /**
   * Maps priorities to attribute ids in order, skipping null entries.
   */
  public Vector<String> getNonFilteringPriorityVector(final Vector<Priority> priorityVector)
  {
    Vector<String> returnVector = new Vector<String>();
    for (Priority thePriority : priorityVector)
    {
      if(thePriority != null)
      {
        returnVector.add(thePriority.getAttributeID());
      }
    }
    return returnVector;
  }

  // User Interface
  @Override
  public void populateCollapsibleInfoPanel(final Collection<CollapsibleInfoPanel> collapsibleInfoPanels)
  {
    super.populateCollapsibleInfoPanel(collapsibleInfoPanels);
    CollapsibleInfoPanel typeableInfoPanel = new CollapsibleInfoPanel("Typeable Entity");
    collapsibleInfoPanels.add(typeableInfoPanel);
    JPanel infoPanel = typeableInfoPanel.getInfoPanel();

    final GridBagLayout tmpGridBagLayout = new GridBagLayout();
    final GridBagConstraints tmpConstraints = new GridBagConstraints();
    // The grid is 4x4. Labels sit in column 1 and values in column 2, on rows 1 and 2. The last
    // row and column take weight 1.0, so spare space collects there and the fields stay at the top
    // left.
    final int columnWidths[] =
      {
        20, 50, 50, 20
      };           /* column widths */
    final int rowHeights[] =
      {
        0, 10, 10, 20
      };           /* row heights   */
    final double columnWeights[] =
      {
        0.0, 0.0, 0.0, 1.0
      };      /* column weights*/
    final double rowWeights[] =
      {
        0.0, 0.0, 0.0, 1.0
      };       /* row weights   */
    tmpGridBagLayout.columnWeights = columnWeights;
    tmpGridBagLayout.rowWeights = rowWeights;
    tmpGridBagLayout.rowHeights = rowHeights;
    tmpGridBagLayout.columnWidths = columnWidths;
    infoPanel.setLayout(tmpGridBagLayout);

    // formatting for the GBC
    tmpConstraints.fill = GridBagConstraints.BOTH;
    tmpConstraints.anchor = GridBagConstraints.CENTER;
    tmpConstraints.gridheight = 1;
    tmpConstraints.gridwidth = 1;

    final Font defaultFont = infoPanel.getFont();

    tmpConstraints.gridx = 1;
    tmpConstraints.gridy = 1;
    GuiUtilities.addLabelToPanelUsingGBC("Current Type: ", infoPanel, defaultFont, tmpConstraints);

    tmpConstraints.gridx = 2;
    tmpConstraints.gridy = 1;
    GuiUtilities.addNonMutableFieldToPanelUsingGBC(getCurrentType().getId(), infoPanel, defaultFont, tmpConstraints);

    tmpConstraints.gridx = 1;
    tmpConstraints.gridy = 2;
    GuiUtilities.addLabelToPanelUsingGBC("Current Option: ", infoPanel, defaultFont, tmpConstraints);

    tmpConstraints.gridx = 2;
    tmpConstraints.gridy = 2;
    GuiUtilities.addNonMutableFieldToPanelUsingGBC(getCurrentOption().getId(), infoPanel, defaultFont, tmpConstraints);
  }

  @Override
  public boolean isQuoteable(final String aQuoteCheckerString)
  {
    // Each of these checks returns false outright: a TBD SKU, an IsQuotable attribute of "false",
    // or replacement by a preconfig. They come before the flag, level and checker logic below.
    if ("TBD".equals(getSkuForQuote()))
    {
      return false;
    }

    if (!checkQuotableAttribute(this))
    {
      return false;
    }

    if(shouldBeReplacedByPreconfig())
    {
      return false;
    }

    // An entity is quotable if it is flagged so, or if it has any report level other than -1.
    boolean quotable = isQuotable() || getQuoteReportLevel() != -1;
    // With a checker string given, a null product manufacturer makes the entity not quotable.
    if (aQuoteCheckerString != null)
    {
      String thisCheckerString = getProductManufacturer();
      quotable = quotable && (thisCheckerString != null) &&
        QuoteChecker.getChecker(aQuoteCheckerString).check(QuoteChecker.getChecker(thisCheckerString));
    }

    // Level-2 entities defer to their nearest transformable parent. A CustomizableEntity parent's
    // answer replaces this result entirely, including the manufacturer check above. Any other
    // parent can only veto, through its IsQuotable attribute.
    if (getQuoteReportLevel() == 2)
    {
      EntityObject parent = getParent(new TransformableEntityFilter());
      if (parent != null)
      {
        if (parent instanceof CustomizableEntity)
        {
          return ((CustomizableEntity) parent).isQuoteable(aQuoteCheckerString);
        }
        else
        {
          if (!checkQuotableAttribute(parent))
          {
            return false;
          }
        }
      }
    }

    return quotable;
  }

  private boolean checkQuotableAttribute(final EntityObject entity)
  {
    // The comparison ignores case. A missing key or any value other than "false" counts as
    // quotable.
    if (entity.containsAttributeKey("IsQuotable") && entity.getAttributeValueAsString("IsQuotable").equalsIgnoreCase("false"))
    {
      return false;
    }
    return true;
  }

  // Provided utility methods
  public TypeObject getChildTypeFor(final Class aClass)
  {
    // Returns the first type in the current option's type list whose entity class is aClass or a
    // subclass, so list order decides ties. Any exception, including a missing current option, is
    // logged and yields null, the same as no match.
    try
    {
      Iterator it = getCurrentOption().getTypeList().iterator();
      while (it.hasNext())
      {
        LightWeightTypeObject lwTypeObject = (LightWeightTypeObject) it.next();
        TypeObject typeObject = lwTypeObject.getType();
        Class tmpTypeClass = typeObject.getEntityClass();
        if (aClass.isAssignableFrom(tmpTypeClass))
        {
          return typeObject;
        }
      }
      return null;

    }
    catch (Exception aBug)
    {
      System.out.println("Automatically Generated Exception Log(TypeableEntity.java,8067)[" + aBug.getClass() + "]: " + aBug.getMessage());
      aBug.printStackTrace();
      return null;
    }
  }

  /**
   * Same search as getChildTypeFor, but returns the lightweight wrapper instead of the resolved
   * type.
   */
  public LightWeightTypeObject getChildLWTypeFor(final Class aClass)
  {
    try
    {
      Iterator it = getCurrentOption().getTypeList().iterator();
      while (it.hasNext())
      {
        LightWeightTypeObject lwTypeObject = (LightWeightTypeObject) it.next();
        TypeObject typeObject = lwTypeObject.getType();
        Class tmpTypeClass = typeObject.getEntityClass();
        if (aClass.isAssignableFrom(tmpTypeClass))
        {
          return lwTypeObject;
        }
      }
      return null;

    }
    catch (Exception aBug)
    {
      System.out.println("Automatically Generated Exception Log(TypeableEntity.java,8091)[" + aBug.getClass() + "]: " + aBug.getMessage());
      aBug.printStackTrace();
      return null;
    }
  }

  /**
   * Looks up the child index that the parent's current option requires for the type this entity was created from.
   *
   * @return the required child index, or the default index if none is required
   */
  @Override
  public int getIndexForParent(final EntityObject parentEntity)
  {
    // Uses the child index that the parent's current option requires for the lightweight type this
    // entity was made from. Falls back to the superclass index in these cases: the parent is not
    // typeable, it has no option, no container is found, or the lookup throws.
    try
    {
      if ((parentEntity instanceof TypeableEntity) && (((TypeableEntity) parentEntity).getCurrentOption() != null))
      {
        RequiredChildTypeContainer reqChildTypeContainer =
          ((TypeableEntity) parentEntity).getCurrentOption().getRequiredChildTypeContainerForLwType(getLwTypeCreatedFrom());
        if(reqChildTypeContainer != null)
        {
          return reqChildTypeContainer.getChildIndex();
        }
      }
    }
    catch (final Exception aBug)
    {
      System.out.println("Automatically Generated Exception Log(TypeableEntity.java,8114)[" + aBug.getClass() + "]: " + aBug.getMessage());
      aBug.printStackTrace();
    }
    return super.getIndexForParent(parentEntity);
  }

  @Override
  public void printDebugInfo()
  {
    super.printDebugInfo();
    System.out.println("\tCurrent Type: " + getCurrentType());
    System.out.println("\tLWType created from: " + getLwTypeCreatedFrom());
    getCurrentOption().printTriggerInfo();
    getCurrentOption().printTriggerIndicators();
    getCurrentOption().printTriggerSpaces();
  }

  @Override
  public RequiredChildTypeContainer getRequiredChildTypeByIndex(int aIndex)
  {
    return getCurrentOption().getRequiredChildTypeContainerByChildIndex(aIndex);
  }

  public void deletedByUser()
  {
    return;
  }

  /**
   * Shortcut to determine if the transformer can continue down its children line.
   */
  @Override
  public boolean isHasModifiedChildren()
  {
    // Always true, so a transformer always continues into this entity's children.
    return true;
  }

  /**
   * quick method to determine what the minDimension for this object is used by infilling entities
   * will be used for min dim of a top level infilling entity too
   *
   * @return the current value of the option attribute ILine_Min_Dimension or 4 (the general min for all items)
   */
  public float getMinDimension()
  {
    // Defaults of 4 and 6000 apply only when the current option lacks the attribute.
    float minDimension = 4;
    FloatAttribute attObject = (FloatAttribute) getCurrentOption().getAttributeObject("ILine_Min_Dimension");
    if (attObject != null)
    {
      minDimension = attObject.getCurrentValue();
    }
    return minDimension;
  }

  /**
   * quick method to determine what the MaxDimension for this object is used by infilling entities
   * will be used for max dim of a top level infilling entity too
   *
   * @return the current value of the option attribute ILine_Max_Dimension or 6000 (the general max for all items)
   */
  public float getMaxDimension()
  {
    float maxDimension = 6000;
    FloatAttribute attObject = (FloatAttribute) getCurrentOption().getAttributeObject("ILine_Max_Dimension");
    if (attObject != null)
    {
      maxDimension = attObject.getCurrentValue();
    }
    return maxDimension;
  }

  /**
   * After your convertProduct() function, you may want to copy common values
   *
   * @param aFromEntityObj the product that you are converting from
   */
  @Override
  public void transferAttributesAfterConvertProduct(final EntityObject aFromEntityObj)
  {
    super.transferAttributesAfterConvertProduct(aFromEntityObj);
    if (!(aFromEntityObj instanceof TypeableEntity))
    {
      return;
    }
    TypeableEntity iliteFromEntity = (TypeableEntity) aFromEntityObj;

    // Only attribute ids this entity already has are copied. Values travel as strings through
    // applyChangesForAttribute. Ids the source has but this entity lacks are dropped. Superclass
    // transfers happen first.
    Set attributeKeySet = getAttributeHashMap().keySet();
    for (String thisAttributeId : (Set<String>) attributeKeySet)
    {
      Attribute fromAttribute = iliteFromEntity.getAttributeObject(thisAttributeId);
      if (fromAttribute != null && !shouldIgnoreAttribute(fromAttribute))
      {
        applyChangesForAttribute(thisAttributeId, fromAttribute.getValueAsString());
      }
    }
  }

  /**
   * Hook for subclasses; the base class copies every shared attribute.
   */
  protected boolean shouldIgnoreAttribute(final Attribute fromAttribute)
  {
    return false;
  }

  @Override
  public void validateChildAfterConvertProduct()
  {
    // The option must be resolved and set first, because the required child type keys are then
    // read from it. Children are converted to those types before validateChildTypes and the
    // superclass check run.
    OptionObject optionObject = changeOptionObject();
    setCurrentOption(optionObject);
    ConvertProductUtility.convertProduct(modifyRequiredChildTypeVector(getCurrentOption().getTypeKeyList()), getChildrenVector(), this);
    validateChildTypes();
    super.validateChildAfterConvertProduct();
  }
  
  /**
   * Returns the given list unchanged; subclasses may filter it.
   */
  public Vector getRequiredChildren(Vector requiredChildTypeKeyList)
  {
	  return requiredChildTypeKeyList;
  }

  public final String getRequiredTypeLookupKey()
  {
    return getCurrentType().getId();
  }

  /**
   * Each direct material child is checked for its own key first, then its descendants. The first
   * non-null key ends both loops.
   */
  public String getMaterialKey()
  {
    Vector<MaterialEntity> materialVector;
    String materialKey = null;
    MaterialEntity materialObj;

    //getting first non-null value from "this" finish roots
    List<TypeableEntity> finishRoots = getFinishRoots();
    materialVector = new Vector<MaterialEntity>();
    for(TypeableEntity finishRoot : finishRoots)
    {
      materialVector.addAll(finishRoot.getChildrenByClass(MaterialEntity.class, false, true));
    }

    //iterate through them and return the first materialKey found
    outerloop:
    for (int i = 0; i < materialVector.size(); i++)
    {
      materialObj = (MaterialEntity) materialVector.get(i);
      materialKey = materialObj.getMaterialKey();
      if (materialKey != null)
      {
        break;
      }

      //Search children
      Vector<MaterialEntity> grandChildMaterialVector = materialObj.getChildrenByClass(MaterialEntity.class, true, true);
      for (int j = 0; j < grandChildMaterialVector.size(); j++)
      {
        materialKey = grandChildMaterialVector.get(j).getMaterialKey();
        if (materialKey != null)
        {
          break outerloop;
        }

      }
    }

    return materialKey;
  }
  
  /**
   * Unlike getMaterialKey, only the recursive material search under each finish root is used.
   */
  public String getMaterialId()
  {
    String materialId = null;

    //getting first non-null value from "this" finish roots
    List<TypeableEntity> finishRoots = getFinishRoots();

    //iterate through them and return the first materialId found
    outerloop:
    for (TypeableEntity finishRoot : finishRoots)
    {
      //Search children
      Vector<MaterialEntity> materialVect= finishRoot.getChildrenByClass(MaterialEntity.class, true, true);
      for (int j = 0; j < materialVect.size(); j++)
      {
        materialId = materialVect.get(j).getMaterialID();
        if (materialId != null)
        {
          break outerloop;
        }

      }
    }

    return materialId;
  }

  /**
   * By default the only finish root is this entity itself.
   */
  public List<TypeableEntity> getFinishRoots()
  {
    List<TypeableEntity> finishRootList = new LinkedList<TypeableEntity>();
    finishRootList.add(this);
    return finishRootList;
  }
  

  /**
   * SIFEditor Cruft
   */
  @Override
  public byte getSifIndex()
  {
    return sifIndex;
  }

  public void setSifIndex(byte aSifIndex)
  {
    sifIndex = aSifIndex;
  }

  /**
   * Recurses up the Hierarchy to return the first SIFEntity
   */
  @Override
  public TypeableEntity getSIFEntity()
  {
    // An entity counts as a SIF entity when it has a SIF index other than -1 or carries
    // Property_Editor_Category. Otherwise the search moves to the parent, and ends with null at
    // the root.
    if (getSifIndex() == -1 && !containsAttributeKey("Property_Editor_Category"))
    {
      EntityObject parentObject = getParentEntity();
      return parentObject != null ? parentObject.getSIFEntity() : null;
    }
    return this;
  }

  /**
   * Accessor for the ID used to group SIF questions together
   */
  public String getGroupIDForEditor()
  {
    TypeObject currentTypeObject = getCurrentType();
    if(currentTypeObject != null)
    {
      TypeableEntity sifEntity = getSIFEntity();
      if(sifEntity != null)
      {
        // The parts are joined as text. Type "T", SIF index 2 and duplicate index 0 give "T20".
        // Without a SIF entity only the type id is used.
        return currentTypeObject.getId() + sifEntity.getSifIndex() + sifEntity.getDuplicateMaterialCorrectionIndex(this);
      }
      else
      {
        return currentTypeObject.getId();
      }
    }
    return null;
  }

  /**
   * When Deterimine the Group IDs for SIF questions we need to correct the potential of duplicates
   *
   * @return the duplicate # based on the index of a vector.
   */
  public int getDuplicateMaterialCorrectionIndex(final TypeableEntity aTypeableEntity)
  {
    // Stays -1 when aTypeableEntity is null or no SIF option entity under this SIF entity shares
    // its type. Otherwise it counts those same-type entities in list order, up to and including
    // aTypeableEntity, minus one. With three matches and aTypeableEntity second, the result is 1.
    // If aTypeableEntity is not among them, the result is the match count minus one.
    int index = -1;
    if (aTypeableEntity != null)
    {
      //We Must create a Vector<TypeableEntity> with a single item in it.
      Vector<TypeableEntity> tempTypeableEntityVector = new Vector<TypeableEntity>();
      tempTypeableEntityVector.add(this);
      //Get list of possible options that present sif questions on these items.
      Vector<TypeableEntity> sifOptions = PropertyEditorUtilities.getThirdFileSIFOptionEntities(tempTypeableEntityVector);
      TypeableEntity tmpTypeableEntity = null;
      //Cache the id of this entityType once
      String theEntityTypeId = aTypeableEntity.getCurrentType().getId();
      for (int i = 0; i < sifOptions.size(); i++)
      {
        tmpTypeableEntity = sifOptions.get(i);
        if (tmpTypeableEntity != null && tmpTypeableEntity.getSIFEntity() == this)
        {
          TypeObject theTypeEntityi = tmpTypeableEntity.getCurrentType();
          if (theTypeEntityi.getId().equals(theEntityTypeId))
          {
            index++;
            if (tmpTypeableEntity == aTypeableEntity)
            {
              break;
            }
          }
        }
      }
    }

    return index;
  }

  // ASE
  public static final String getASEAsset(final OptionObject aOptionObject)
  {
    // The LOD 0 keys win only when both path and file are present. Otherwise both fall back to the
    // plain keys together, so a LOD 0 path is never paired with a plain file. Null when either is
    // still missing.
    String ase_path = aOptionObject.getAttributeValueAsString("ASE_Path_Lod_0");
    String ase_file = aOptionObject.getAttributeValueAsString("ASE_File_Lod_0");
    if( ase_path == null || ase_file == null )
    {
      ase_path = aOptionObject.getAttributeValueAsString("ASE_Path");
      ase_file = aOptionObject.getAttributeValueAsString("ASE_File");
    }

    if (ase_path != null && ase_file != null)
    {
      // Exactly one separator is left at the join. "models" with "/chair.ase" gives
      // "models/chair.ase", and "models\" with "chair.ase" gives "models\chair.ase".
      if (!ase_path.endsWith("/") && !ase_path.endsWith("\\"))
      {
        ase_path += "/";
      }
      if (ase_file.startsWith("/") || ase_file.startsWith("\\"))
      {
        ase_file = ase_file.substring(1);
      }
      return ase_path + ase_file;
    }
    return null;
  }

  public boolean doesVectorContainObjectWithTheSameOption(final Vector<TypeableEntity> vectorOfObjects, final TypeableEntity entityToMatch)
  {
    // Matching is by option id. An entityToMatch with no option or no option id never matches, and
    // entries without an option are passed over.
    boolean optionsMatch = false;
    OptionObject currentOption = entityToMatch.getCurrentOption();
    if(currentOption != null)
    {
      String id = currentOption.getId();

      if(id != null)
      {
        OptionObject tmpOptionObj;
        for(int i = 0; i < vectorOfObjects.size(); i++)
        {
          tmpOptionObj = vectorOfObjects.get(i).getCurrentOption();

          if(tmpOptionObj != null)
          {
            optionsMatch = id.equals(tmpOptionObj.getId());
            if(optionsMatch)
            {
              break;
            }
          }
        }
      }
    }
    return optionsMatch;

  }

  @Override
  public String getSIFQuestion()
  {
    TypeObject currentTypeObject = getCurrentType();
    // Falls back to the superclass question when there is no current type.
    return (currentTypeObject != null ? currentTypeObject.getDescription() : super.getSIFQuestion());
  }

    @Override
    public Collection<PossibleValue> getAttributePossibleValues(String attributeId, boolean refresh, TypeObject type)
    {
        // An empty collection comes back when the attribute id or its world proxy is null. Library
        // link attributes return their own value list directly. Indicator attributes are built
        // from the possible options. Everything else goes to super with the current type.
        Collection<PossibleValue> attributeBitFont = new Vector<PossibleValue>();
        AttributeProxy proxy = (AttributeProxy) Solution.getWorldAttributeProxy().get(attributeId);
        if(proxy != null && attributeId != null)
        {
	        if (proxy instanceof LibraryLinkAttributeProxy)
	        {
	            LibraryLinkAttributeProxy proxy2 = (LibraryLinkAttributeProxy) proxy;
	            LibraryLinkValueAttribute libraryLinkAttribute = (LibraryLinkValueAttribute) getAttributeObject(attributeId);
	            return libraryLinkAttribute.getPossibleLibraryValues(this, proxy2);
	        }if (proxy.isIndicator())
	        {
	            for (OptionObject optionObject : getPossibleOptionsForAttribute(attributeId))
	            {
	                addPossibleValue(optionObject, attributeBitFont, refresh, attributeId);
	            }
	        }
	        else
	        {
	            attributeBitFont.addAll(super.getAttributePossibleValues(attributeId, refresh, getCurrentType()));
	        }
        }
        return attributeBitFont;
    }

    protected void addPossibleValue(OptionObject optionObject, Collection<PossibleValue> attributeBitFont,
            boolean refresh, String attributeId)
    {
        // Options are skipped when the part is unavailable, hidden, or expired. Expired means
        // unavailable, not the current option, and expired attributes not shown. Fake parts are
        // kept in every case. The current option stays listed even when expired, so the entity's
        // present value remains selectable.
        if (!optionObject.isPartAvailable() || (!optionObject.isAvailable() && optionObject != this.getCurrentOption() && !IceBoxApp.SHOW_EXPIRED_ATTRIBUTES)
                || optionObject.isHidden())
        {
        	if (!optionObject.isFakePart()) {
        		return;
        	}
        }

        String value = optionObject.getAttributeValueAsString(attributeId);

        if (value == null)
        {
            return;
        }

        boolean showLargeView = optionObject.getAttributeValueAsBoolean("Option_Icon_Show_Large_View", false);

        // A multi-value attribute contributes one entry per indicator value rather than one for
        // the raw string.
        if (OptionAttributeProxy.isMultiValueAttribute(value))
        {
            Vector<String> vector = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value);

            for (String v : vector)
            {
                // Images are only fetched when refresh is set; otherwise the entry carries a null
                // image.
                if (refresh)
                {
                    attributeBitFont.add(new PossibleValue(v, getAttributePossibleDescription(attributeId, v, this.getCurrentType()), getAttributeImage(attributeId, v, optionObject), true, showLargeView));
                }
                else
                {
                    attributeBitFont.add(new PossibleValue(v, getAttributePossibleDescription(attributeId, v, this.getCurrentType()), null, true, showLargeView));
                }
            }

        }
        else if (refresh)
        {
            attributeBitFont.add(new PossibleValue(value, getAttributePossibleDescription(attributeId, value, this.getCurrentType()), getAttributeImage(attributeId, value, optionObject), true, showLargeView));
        }
        else
        {
            attributeBitFont.add(new PossibleValue(value, getAttributePossibleDescription(attributeId, value, this.getCurrentType()), null, true, showLargeView));
        }
    }
}
