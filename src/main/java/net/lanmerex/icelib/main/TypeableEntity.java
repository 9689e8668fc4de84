/*
 * Models a configurable catalog item whose behaviour comes from a current type and a current
 * option. Option changes go through the typed provisory aspect, and changeOptionObject picks an
 * option by narrowing the type's possible options with the entity's priority-ordered attribute
 * values. getSettledOption repeats that choice together with reflective defaults until nothing
 * changes, giving up after 50 passes. Required children come from the option's type keys and are
 * matched against existing children first by type and then by entity class; missing ones are built
 * through createEntity. Attributes live in a local map that falls back to the option, and pricing
 * runs from cost per unit to the SFN (list) and RCS (selling) figures that feed the quote buckets
 * and the quote XML built further down.
 */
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
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import javax.vecmath.Point3f;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.AttributeKey;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.undo.iceobjects.AttributeHashMapWithUndo;
import net.lanmerex.icelib.undo.iceobjects.HashMapWithUndo;
import net.lanmerex.utilities.TypeIterator;
import net.dalmedex.icecore.basemodule.baseclasses.material.BasicMaterialEntity;
import com.dalmedex.icebox.icecore.vfs.IceResourceManager;
import net.lanmerex.IceApp;
import net.lanmerex.icelib.quote.JDICBrowserPanel;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.report.ManufactureAssemblyTypeTag;
import net.lanmerex.icelib.warnings.Warning26OptionExpired;
import net.lanmerex.icelib.warnings.WarningReason0025;
import net.lanmerex.icelib.warnings.WarningReason0193;
import net.lanmerex.icelib.warnings.WarningReason0252InvalidPost;
import net.lanmerex.icelib.warnings.WarningReason0339;
import net.lanmerex.icelib.warnings.WarningReason4002;
import net.lanmerex.icelib.warnings.underwood.IceReviewAspect;
import net.lanmerex.utilities.MeasurementUtility;
import net.dalmedex.icebox.utilities.Path;
import java.text.DecimalFormat;
import javax.swing.tree.TreeNode;
import net.lanmerex.PartnerPoints;
import net.lanmerex.icelib.main.materials.Material;
import net.lanmerex.icelib.report.Report;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreExtensionAdapter;
import net.dalmedex.icecore.plugin.util.PluginUtilities;
import net.dalmedex.industry.walls.tiles.GenericTileEdge;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.commandmodules.OpenCommand;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.WarningType;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.utilities.TreeSetStringUtility;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.basemodule.util.SolutionComparor;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraries;
import com.dalmedex.icebox.icecore.libraries.system.IceLibrary;
import com.dalmedex.icebox.icecore.libraries.system.IceLibraryItemShell;
import com.dalmedex.icebox.icecore.libraries.system.LibraryItemFilter;
import com.dalmedex.icebox.icecore.libraries.system.error.MissingIceLibraryException;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinkUpdateEvent;
import com.dalmedex.icebox.icecore.libraries.system.links.IceLibraryLinksHostAspect;
import com.dalmedex.icebox.icecore.libraries.system.ui.asignment.utils.IceLibraryUtils;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.Collections;
import javax.vecmath.Vector3f;
import net.lanmerex.icelib.generic.GenericSupportEntity;
import net.lanmerex.icelib.main.attributes.LibraryLinkValueAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.LibraryLinkAttributeProxy;
import net.lanmerex.icelib.undo.UndoManager;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogOption;
import net.dalmedex.icecore.basemodule.baseclasses.OverheadDoor;
import net.dalmedex.icecore.basemodule.baseclasses.TaskLight;
import net.dalmedex.icecore.basemodule.baseclasses.exceptions.TypeWithNoOptionsException;
import net.dalmedex.icecore.basemodule.baseclasses.panels.BasicInternalExtrusion;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.icecore.basemodule.triggersystem.TriggerUser;
import java.util.TreeMap;
import net.lanmerex.icelib.config.IceCurrency;
import net.lanmerex.icelib.quote.discount.IceDiscountImmuneContext;
import net.lanmerex.icelib.quote.discount.ThreadDiscountImmuneContext;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.filehandling.FileNameConstants;
import net.lanmerex.icelib.report.GenericCompareable;
import net.lanmerex.icelib.report.GenericShippableReportable;
import net.lanmerex.icelib.report.compare.CompareNode;
import net.lanmerex.icelib.report.util.ReportUtility;
import net.dalmedex.icebox.utilities.CacheConstants;
import net.dalmedex.industry.walls.tiles.GenericTile;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import javax.swing.JPanel;
import net.lanmerex.icelib.quote.QuoteSummary;
import net.lanmerex.icelib.report.ReportLevelGetter;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.lanmerex.icelib.report.generalquote.QuoteChecker;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.ui.PropertyEditorUtilities;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.custom.CustomizableEntity;
import net.dalmedex.icecore.basemodule.util.ConvertProductUtility;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.attributes.proxy.AccessiblePossibleValues;
import net.lanmerex.icelib.main.questions.BasicQuestion;
import net.lanmerex.icelib.report.generalquote.GeneralQuoteReportNode;
import net.lanmerex.icelib.report.worksheet.utils.IceWorksheetRowSelectionState;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.PropertyEditor;
import net.lanmerex.utilities.SortedCollection;
import net.dalmedex.icebox.utilities.Resource;
import net.dalmedex.icebox.dataimport.util.UV3Parser;
import java.util.SortedSet;
import net.dalmedex.icecore.basemodule.constants.BaseConstants;
import com.dalmedex.icebox.icecore.aspects.IceAttributeExplorerAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import java.awt.Graphics2D;
import java.util.Enumeration;
import javax.vecmath.Matrix4f;
import net.lanmerex.icebox.canvas2d.Ice2DRootNode;
import net.lanmerex.icelib.custom.CustomNonVisibleItem;
import net.lanmerex.icelib.dataimport.ValuePair;
import net.lanmerex.icelib.report.ManufacturingReportable;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.StringUtilities;
import net.dalmedex.icecore.basemodule.util.RequiredTypeUpgrades;

/**
 * Typed entity: holds a current type and option, builds its required children from that option's
 * type keys, and matches existing children against those requirements by type or by entity class.
 *
 * Typeable entity that keeps its own attribute map alongside the current option's attributes;
 * lookups check the local map first and fall back to the option.
 *
 * This is one of the top-most classes in the system. It contains the common
 * methods for basic (non-asset) elements in the system. An element also stores
 * a reference to its Option Object, which describes the element.
 *
 * An Entity That can be changed via current option and current type.
 * Type has a list of options, and option has a list of types.
 * currentOption is loosely based on these lists.
 * If the currentType is changed, currentOption should be changed relative to this type
 */
public class TypeableEntity extends EntityObject
    implements TypeableInterface, Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable, IndicatorQuoteReportable,
                                                                                           IgnoreSkuQuoteReportable, DrawingNumberCalculatable, OptionIndicatorable
{
  /**
   * Class-wide log4j logger used for creation failures, loop warnings and settle-loop warnings.
   */
  private static Logger logger = Logger.getLogger(TypeableEntity.class);

  /**
   * Type that defines the possible options; the constructor rejects null, setCurrentType
   * re-settles the option, and setCurrentTypeOnly replaces it without touching the option.
   */
  protected TypeObject currentType;

  /**
   * Light-weight type this entity was created from; it is written to XML under "lwtype", resolved
   * again on load, and set through setLwTypeCreatedFrom so that undo and child sorting stay in
   * step.
   */
  protected LightWeightTypeObject lwTypeCreatedFrom = null;
  // the option description of this object
  protected OptionObject currentOption;

  /**
   * Selection flag read by isSelected and written by setSelected, which only calls the solution
   * when the value actually changes.
   */
  @Deprecated
  public boolean selected = false;

  /**
   * Set to true by modifyCurrentOption when settling picks a different option instance; only
   * setOptionChanged clears it, so whoever reads it is expected to reset it.
   */
  protected boolean optionChangedCadFlag = false;
    /**
     * Quote material containers compared pairwise by compareMaterials and returned by
     * getRecursiveMaterials; compileMaterialList clears it together with the materials vector.
     */
    protected Vector materialsList = new Vector();
	// Variables for showing details and quote versions of material list
	protected Vector<QuoteMaterialContainer> materials = new Vector<>();
  /**
   * SKU text from the option's Base_SKU attribute, refreshed by calculateSKU on every solve; it is
   * empty rather than null when the attribute is missing.
   */
  protected String itemSKU = "";
    /**
     * Detail text that solve resets to empty after each pass.
     */
    protected String descriptionDetails = "";

  /**
   * Entity-local named points; while null, lookups read the option's named points, and the first
   * addNamedPoint call copies the option's points into a new map.
   */
  private HashMap namedPointHashMap = null;
  /**
   * Named rotations, created lazily by addNamedRotation; unlike points there is no fallback to the
   * option, so a missing map or name yields null.
   */
  private HashMap namedRotationHashMap = null;
  /**
   * Named scales, created lazily by addNamedScale with the same null-when-absent rule as
   * rotations.
   */
  private HashMap namedScaleHashMap = null;
  /**
   * Label the manufacturer uses for this element, written into the quote XML as manufacture_label.
   */
  private String manufactureLabel = "";
  /**
   * Entities found priced at zero while this entity acts as a quote stopper; filled by
   * addReferenceToZeroPricedItem and emptied by clearZeroPricedItems at the start of each bucket
   * pricing pass.
   */
  private Vector zeroPriceItems = new Vector();

  /**
   * Becomes true when a zero-priced item reported to this entity ignores zero pricing; cleared
   * with the zero-price list.
   */
  private boolean ignoreZeroPricingInChildren = false;

  /**
   * Index used to group editor questions; -1 means unassigned, which makes getSIFEntity defer to
   * the parent. validateChildTypes assigns indices to children from the G attributes.
   */
  private byte sifIndex = -1;

  /**
   * Collects sub-child entities for the quote XML; a new compiler replaces it on every getQuoteXML
   * call.
   */
  private ChildBucketCompiler subBucketCompiler = null;
  /**
   * Multiplier returned by getPriceIncrease when the current currency is USD, so an SFN of 100
   * becomes 108.
   */
  public static float US_PRICE_INCREASE = 1.08f;

  /**
   * Shared factory that builds the attributes provisory aspect for every instance.
   */
  private static IceAspectFactory<IceAttributesProvisoryAspect> attributesProvisoryAspectFactory = new TypeableAttributesProvisoryAspectFactory();

  /**
   * Validator bound to this entity, run by validateChildTypes to reconcile children with the
   * option's requirements.
   */
  protected RequiredTypeChildValidator validator = new RequiredTypeChildValidator(this);

  /**
   * Parameter signature of createEntity, used to detect whether a subclass overrides that method.
   */
  private Class<?>[] createEntityParameters = new Class<?>[] { TypeObject.class, RequiredChildTypeContainer.class, boolean.class };

  boolean isAdded = false;

  public static final String MANUFACTURE_ASSEMBLY_TYPE_TAG = "MA_Type_Tag";

  /**
   * Undo record for light-weight type changes, created on first use while undo is enabled and
   * dropped when it is disabled.
   */
  private LWTypeUndo lwTypeUndo;

  /**
   * Manufacturers whose items skip the sell-currency multiplier and whose SFN is taken straight
   * from the item price; the collection starts empty.
   */
  private static Collection<String> productManufacturersToNotMultiplySellCurrency = new Vector();

  public static final String USER_TAG_COMPARE_VALUE_KEY = "UserTag";

  /**
   * Working directory of the process, read once when the class loads.
   */
  static String currentDir = System.getProperty("user.dir");
  /**
   * Finishes image directory below the working directory, built with backslash separators; the
   * static block scans it.
   */
  static File directory = new File(TypeableEntity.currentDir + "\\resources\\ProductParts\\Lanmerex\\finishes");

  /**
   * Questions raised by handleConflictingIndicators when conflicting indicators need confirming;
   * null until the first conflict is found, and cleared at the start of each check.
   */
  protected Collection<Question> questions = null;

  // collect the finish images found below the finishes directory
  static
  {
    // Replaces the shared file list before the scan so that findFinishMatchingDescription only
    // sees the JPG files found under the finishes directory.
    IceFileUtilities.allDirectoryFiles = new Vector();
    IceFileUtilities.traverseTheDirectoryToFindJPG(directory);
  }

  /**
   * Shortcut constructor that uses a fixed id and the type's default option; the type must not be
   * null, because its default option is read before the main constructor runs.
   */
  public TypeableEntity(TypeObject newType)
  {
    // Delegates to the id-based constructor, which in turn supplies a new location point with undo
    // support.
    this("TypeableEntityID", newType, newType.getDefaultOption());
  }

  /**
   * Builds the entity with the given option and a fresh location point.
   */
  public TypeableEntity(String id, TypeObject newType, OptionObject newOption)
  {
    this(id, "TypeableEntity", newType, newOption, new Point3fWithUndo());
  }

  /**
   * Registers the aspects this entity relies on after the base aspects exist; the order matters
   * because setCurrentOption looks up the typed aspect.
   */
  @Override
  protected void createAspects()
  {
    super.createAspects();
    putAspect(IceSelectionProvisoryAspect.class, createSelectionProvisoryAspect());
    // A single typed aspect instance is registered under both the typed and the
    // reflective-defaults keys, so option changes and default handling share one state.
    IceAspect a = createTypedProvisoryAspect();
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
    // The base constructor runs first; the type check only happens afterwards, so a null type is
    // reported after base initialization.
    super(id, entityName, locationPoint);

    if (newType != null)
    {
      // The type is stored before the option is set, because the typed aspect may consult the
      // current type while applying the option.
      currentType = newType;
      // Routed through the aspect rather than assigned directly, so the option change goes through
      // the same path as later changes.
      setCurrentOption(newOption);
    }
    else
    {
      throw new NullPointerException("ERROR [TypeableEntity:<constructor>] newType parameter is null for: " + this.getId());
    }
  }

  /**
   * The attributes aspect comes from the shared factory instead of the base implementation.
   */
  @Override
  protected IceAspect createAttributesProvisoryAspect()
  {
    return attributesProvisoryAspectFactory.build();
  }

  /**
   * Hook returning the selection aspect; subclasses can return another implementation.
   */
  protected IceAspect createSelectionProvisoryAspect()
  {
    return new LegacySelectionProvisoryAspect();
  }

  /**
   * Hook returning the typed aspect that createAspects registers under two keys.
   */
  protected IceAspect createTypedProvisoryAspect()
  {
    return new LegacyTypedProvisoryAspect();
  }

  /**
   * Hook returning the named-data aspect.
   */
  protected IceAspect createNamedDataProvisoryAspect()
  {
    return new LegacyNamedDataProvisoryAspect();
  }

  /**
   * Hook returning the child-validation aspect.
   */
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

  /**
   * Always true for this class.
   */
  public final boolean isLinkedToCatalogPart()
  {
    return true;
  }

  /**
   * Stores the option without going through the typed aspect, so none of the aspect's change
   * handling runs.
   */
  public final void setCurrentOptionOnly(OptionObject opt)
  {
    currentOption = opt;
  }

  /**
   * Brackets the aspect call with begin and end host call markers; the finally block ends the
   * bracket even when setOption throws, so the thread marker is never left open.
   */
  public void setCurrentOption(OptionObject opt)
  {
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
   * Null-safe type equality: returns false when either side is null, so two null types do not
   * match.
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

  /**
   * Null-safe class equality with the same rule as compareByType: two nulls do not match.
   */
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
   * Matches required child containers against existing children of the same type and returns a
   * two-slot vector: slot 0 holds the required containers still unmet, slot 1 the existing
   * containers not consumed. Both loops run backwards over the input vectors while removals go to
   * the copies, so the indices stay valid.
   */
  protected Vector eliminateRequiredTypesByType(Vector requiredChildrenTypes, Vector existingChildTypeVector)
  {
    // copy the data
    Vector changedRequiredTypes = new Vector(requiredChildrenTypes);
    // Working copies receive the removals so that the vectors being walked keep their positions.
    Vector changedExistingChildTypeVector = new Vector(existingChildTypeVector);
    Vector returnVector = new Vector();

    RequiredChildTypeContainer currentRequiredTypes = null;
    ExistingChildTypeContainer currentExistingChildContainer = null;

    for (int iRequiredTypes = requiredChildrenTypes.size() - 1; iRequiredTypes >= 0; iRequiredTypes--)
    {
      currentRequiredTypes = (RequiredChildTypeContainer) requiredChildrenTypes.elementAt(iRequiredTypes);
      // A maximum of -1 means unbounded, which the range checks below treat as always within
      // range.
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
            changedExistingChildTypeVector.remove(currentExistingChildContainer);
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
          // removeEntities receives this entity and the required lw type, so the taken children
          // are tied to the requirement they satisfy.
          int removedCount = currentExistingChildContainer.removeEntities(currentExistingChildCount, currentRequiredTypes.getLwType(), this);
          if (removedCount == currentExistingChildCount)
          {
            changedExistingChildTypeVector.remove(currentExistingChildContainer);
            changedRequiredTypes.remove(currentRequiredTypes);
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

    // Slot order is fixed; callers read index 0 as remaining requirements and index 1 as remaining
    // existing children.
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
    // Subclasses that enable sorting move containers with matching description indicators to the
    // end, and because the loops below run backwards those pairs are matched first.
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

    // Requirements are visited from last to first, and for each one the existing containers are
    // also scanned from last to first.
    for (int iRequiredTypes = requiredTypes.size() - 1; iRequiredTypes >= 0; iRequiredTypes--)
    {
      currentRequiredTypes = requiredTypes.get(iRequiredTypes);
      int currentRequiredMin = currentRequiredTypes.getMinRequired();
      int currentRequiredMax = currentRequiredTypes.getMaxRequired();

      //we iterate backwards since we are removing items from within the loop
      for (int iExistingContainer = existingChildrenContainers.size() - 1; iExistingContainer >= 0; iExistingContainer--)
      {
        currentExistingChildContainers = existingChildrenContainers.get(iExistingContainer);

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
          int actuallyModifiedCount = matchedEntities.size();
          //!matchedEntities and existingTypes are pointing to the same entities, remove only when the two are the same,
          //!one can not remove at the different time.
          currentExistingChildContainers.removeEntities(matchedEntities);
          // The requirement counts as fulfilled only when the number of retyped entities equals
          // the maximum; modifyTypeForMatchedClass returns only children whose type really
          // changed.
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
          // Reached only when no branch applied; the counts are printed and nothing is consumed.
          System.out.println("TypeableEntity.eliminateRequiredTypesByType   situation not found   count: " +
                             currentExistingChildCount + " min: " + currentRequiredMin + " max: " + currentRequiredMax);
        }

        // Once the minimum is met, the scan for this requirement stops so no further containers
        // are consumed for it.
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
    // Always true here, so class matching alone decides; subclasses can restrict substitution to
    // related catalogs.
    return true;
  }

  /**
   * Sorting before class elimination is off by default.
   */
  protected boolean needSortRequiredTypesAndExistingChildBeforeEliminate()
  {
    return false;
  }

  /**
   * Moves every pair of existing and required containers whose types share a description indicator
   * to the tail of their vectors. For existing [A,B,C] with matches B then A: B is moved to the
   * end giving [A,C,B], then A goes to size-1 giving [C,A,B], so the backward loops reach B first.
   */
  protected void sortRequiredTypesAndExistingChild(Vector<RequiredChildTypeContainer> requiredTypes, Vector<ExistingChildTypeContainer> existingChildrenContainers)
  {
    if (requiredTypes.size() > 0 && existingChildrenContainers.size() > 0)
    {
      ArrayList<ExistingChildTypeContainer> listOfSameKey = new ArrayList<ExistingChildTypeContainer>();
      ArrayList<RequiredChildTypeContainer> listOfSameReqKey = new ArrayList<RequiredChildTypeContainer>();

      for (ExistingChildTypeContainer currentContainer : existingChildrenContainers)
      {
        // The description indicator of each existing container's type is the key used for pairing.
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
        // Inserting at size minus i places the i-th matched container just before the ones already
        // moved, keeping the pairs aligned at the tail.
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
    // Retypes the first count entries of matchedEntities to changedType and returns only the
    // entities whose type actually changed; count must not exceed the vector size. Entities
    // already of the required type are left alone and are not in the result.
    Vector changedEntities  = new Vector();
    for (int i = 0; i < count; i++)
    {
        TypeableEntity curChild = (TypeableEntity) matchedEntities.elementAt(i);
        TypeObject currentChildType = curChild.getCurrentType();

        // if the children's Type is same as required Type, we don't need to change their type
        if (!currentChildType.equals(changedType))
        {
            TypeObject newType = changedType;
            // handleTypeChange gets both types before setCurrentType runs, so subclasses can react
            // while the old state is still in place.
            curChild.handleTypeChange(newType, currentChildType);
            // setCurrentType also re-settles the option for the new type.
            curChild.setCurrentType(newType);
            // The light-weight type is looked up in the world table by id; an unknown id stores
            // null.
            curChild.setLwTypeCreatedFrom(Solution.getWorldLightWeightTypes().get(changedLwTypeId));
            // Marking the child modified makes its own solve run validation on the next pass.
            curChild.getAspect(IceModificationProvisoryAspect.class).setModified(true);

            changedEntities.add(curChild);
        }
    }
    return changedEntities;
  }

  /**
   * Empty hook called before a child is retyped during class matching.
   */
  public void handleTypeChange(TypeObject newType, TypeObject oldType)
  {
  }

  /**
   * Debug switch for child validation, off here.
   */
  public boolean VALIDATE_CHILD_DEBUG()
  {
    return false;
  }

  /**
   * Reconciles children with the option's requirements and then hands out editor indices.
   * Attributes G0 up to G<catalog count> inclusive are read first, so a count of 2 checks G0, G1
   * and G2.
   */
  public void validateChildTypes()
  {
    Map idsByIndex = new HashMap();
    int catalogCount = getCatalogChildCount();
    for (int i = 0; i <= catalogCount; i++)
    {
      if (getAttributeObject("G" + i) != null)
      {
        // The index is narrowed to a byte to match the sifIndex field.
        idsByIndex.put(Byte.valueOf((byte) i), getAttributeValueAsString("G" + i));
      }
    }

    // The validator runs before indices are assigned, so newly created children also receive them.
    validator.validateChildren();

    for (TypeableEntity child : getChildrenByClass(TypeableEntity.class, false, true))
    {

      byte removeByte = -1;
      // Each child takes the first remaining index whose stored id equals its type id; that index
      // is then removed, so two children of the same type receive distinct indices.
      for (byte index : (Set<Byte>) idsByIndex.keySet())
      {
        if (child.getCurrentType().getId().equals(idsByIndex.get(index)))
        {
          child.setSifIndex(index);
          removeByte = index;
          break;
        }
      }
      // When no index matched, the key -1 is removed, which does nothing.
      idsByIndex.remove(removeByte);
    }
  }

  /**
   * Adds up the minimum counts of the catalog part's required children; containers with minimums 1
   * and 2 give 3.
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
   * Appends the catalog part's type keys to copyVector, skipping any already present by equals;
   * returns without change when there is no option or no catalog part.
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
   * Builds the final requirement list: the getRequiredChildren hook may rewrite the list, catalog
   * requirements are appended, and every container has its type and entity class resolved in place
   * from its light-weight type id.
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
        // An unknown lw type id leaves the container with a null type, which
        // createRemainingChildTypes later skips.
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
          // A new container starts with this single child and the child's runtime class.
          existingChildren.add(new ExistingChildTypeContainer(childType, currentTypeableChild.getClass(), currentVector));

        }
      }
    }

    //return the completed vector
    return existingChildren;
  }

  /**
   * Creates minRequired new children for every requirement whose type is resolved and returns them
   * without attaching them to the tree.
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
        // The loop check runs once per requirement, from this entity's parent.
        boolean hasLoop = findLoop(this.getParentEntity());
        try
        {
          // For a requirement with minimum 3, three separate entities are created and added in
          // order.
          for (int i = 0; i < requiredChildLinkType.getMinRequired(); i++)
          {
            EntityObject childToAdd = createEntity(typeToCreate, requiredChildLinkType, hasLoop);
            returnVector.addElement(childToAdd);
          }
        }
        catch (IllegalStateException ex)
        {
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
    HostEntityCallOnThread.beginHostCall();

    try
    {
      IceEntity newEntity = createEntityGeneral(type, requiredChildType, hasLoop);
      if (newEntity != null && !(newEntity instanceof TypeableEntity))
      {
        // Any other IceEntity type is rejected, because callers treat the result as a
        // TypeableEntity.
        throw new IllegalArgumentException(getClass().getName() + "::createEntity can only return TypeableEntity.");
      }
      return (TypeableEntity) newEntity;
    }
    finally
    {
      // Ends the host call even when creation throws.
      HostEntityCallOnThread.endHostCall();
    }
  }

  /**
   * Builds one child of the given type with its default option, attaches the requirement's
   * light-weight type, marks it modified and, if the parent chain loops, moves it to an option
   * that requires no children.
   */
  public IceEntity createEntityGeneral(TypeObject type, RequiredChildTypeContainer requiredChildType, boolean hasLoop)
  {
    // When reached through createEntity, the pending host call is acknowledged and creation
    // continues here.
    if (HostEntityCallOnThread.isHostAwaitingAcknowledgement())
    {
      HostEntityCallOnThread.acknowledgeHostCall();
    }
    else if (getOverrideStatus(TypeableEntity.class, "createEntity", createEntityParameters) == IceMethodOverrideDetector.OverrideStatus.OVERRIDDEN)
    {
      // a subclass provides its own createEntity, let it build the child
      return createEntity(type, requiredChildType, hasLoop);
    }

    // The new entity's id is the type id, and it starts with the type's default option.
    IceEntity newType = TypedAspectUtilities.newEntityInstance(type.getId(), type, type.getDefaultOption());

    LightWeightTypeObject lwType = Solution.getWorldLightWeightTypes().get(requiredChildType.getLwTypeId());
    newType.getAspect(IceTypedProvisoryAspect.class).setLightweightType(lwType);
    newType.getAspect(IceModificationProvisoryAspect.class).setModified(true);

    // A loop is taken into account whether the caller detected it or the utilities detect it
    // between this entity and the new child.
    if (hasLoop || ChildValidationAspectUtilities.hasLoop(this, newType))
    {
      // break the loop by picking an option that requires no children
      boolean found = false;
      Vector possibleOptions = type.getPossibleOptionVector();
      OptionObject currentOption = null;
      for (int i = 0; i < possibleOptions.size(); i++)
      {
        currentOption = (OptionObject) possibleOptions.elementAt(i);
        // Only an option whose type key list exists and is empty qualifies, because such an option
        // creates no further children and ends the recursion.
        if (currentOption.getTypeKeyList() != null && currentOption.getTypeKeyList().size() == 0)
        {
          // The option is applied through the child's typed aspect; a child without one is
          // rejected.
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
        // Thrown when every possible option requires children; createRemainingChildTypes catches
        // it and drops that requirement.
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
    // Default has no loop; subclasses return true for parents at which child creation would
    // recurse.
    return false;
  }

  /**
   * Stores the attribute under key after reducing a multi-value or range value to its first value,
   * so the local map only holds single values; the passed attribute itself is modified.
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

    /**
     * Rebuilds the local map from the current option and then decides, key by key, whether the old
     * local attribute or the rebuilt one survives. Old attributes without a rebuilt counterpart go
     * through handleLeftOverAttributes.
     */
    @Deprecated
    public void migrateAttributeHashMap() {
        // The old local entries are copied before buildAttributeHashMap clears the map.
        HashMapWithUndo attributeCopyOfOldList = new HashMapWithUndo();
        // whacking in all the local values
        Iterator localEntries = getAttributeHashMap().keySet().iterator();
        while (localEntries.hasNext()) {
            String sField = (String) localEntries.next();
            attributeCopyOfOldList.put(sField, getAttributeHashMap().get(sField));
        }
        buildAttributeHashMap();

        Attribute attrPropagationFromMom = null;
        Attribute attrInLocalList = null;
        String[] keysCopy = (String[]) attributeCopyOfOldList.keySet().toArray(
                new String[attributeCopyOfOldList.keySet().size()]);
        String[] keysPropagation = getAttributeKeys();

        // Keys are matched case-insensitively, so an old key may differ in case from the rebuilt
        // one; the new attribute is fetched with the rebuilt key's spelling.
        loop1: for (int i = 0; i < keysPropagation.length; i++) {
            for (int j = 0; j < keysCopy.length; j++) {
                if (keysCopy[j].equalsIgnoreCase(keysPropagation[i])) {
                    // found a match
                    attrInLocalList = (Attribute) attributeCopyOfOldList
                            .get(keysCopy[j]);
                    if (attrInLocalList != null) {
                        String sAttrLocal = attrInLocalList.getValueAsString();

                        attrPropagationFromMom = getAttributeObject(keysPropagation[i]);
                        String sAttrInParent = attrPropagationFromMom.getValueAsString();

                        // Static indicators always keep the rebuilt value.
                        if (attrPropagationFromMom.getAttributeProxy().isIndicator()
                                && attrPropagationFromMom.getAttributeProxy().isStatic()) {
                            continue loop1;
                        }

                        // Attributes that the inclusion hook rejects are left as rebuilt.
                        if (!shouldThisAttributeBeAddedToEntitysHashMapOrNot(attrPropagationFromMom)) {
                            continue loop1;
                        }

                        // Non-static indicators keep the old attribute when its value is unchanged
                        // or it likes to inherit; otherwise the rebuilt attribute is stored but
                        // marked as not inheriting, with the old edited and reflect flags carried
                        // over.
                        if (attrInLocalList.getAttributeProxy().isIndicator()
                                && !attrInLocalList.getAttributeProxy().isStatic()) {

                            if (!attrInLocalList.isLikeToInherit()) {
                                if (attrInLocalList.getValueAsString().equals(
                                        attrPropagationFromMom.getValueAsString())) {
                                    putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                            attrInLocalList);
                                } else {
                                    // put attrPropagationFromMom into the hashmap
                                    putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                            attrPropagationFromMom);
                                    if (!attrInLocalList.isWantToReflect()) {
                                        attrPropagationFromMom.setWantToReflect(false);
                                    }
                                    attrPropagationFromMom.setLikeToInherit(false);
                                    attrPropagationFromMom
                                            .setEditedByUser(attrInLocalList
                                                    .isEditedByUser());
                                    // When the proxy overrides migration, the old attribute's
                                    // edited flag is cleared after the rebuilt one has taken its
                                    // place.
                                    if(attrInLocalList.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
                                    	attrInLocalList.setEditedByUser(false);
                                    }
                                }
                            } else {
                            	// An inheriting indicator keeps its old value unless the proxy
                            	// overrides migration, in which case the rebuilt attribute stays.
                            	if(!attrInLocalList.getAttributeProxy().isOverrideMigrateAttributeHashMap()) {
                            		putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                    attrInLocalList);
                            	}
                            }
                        } else {
                            // Non-indicators that allow inheritance always keep the old value.
                            if (!attrInLocalList.getAttributeProxy().isIndicator()
                                    && attrInLocalList.isAllowsInheritance()) {
                                putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                        attrInLocalList);
                            } else if (attrInLocalList.isAllowsInheritance()
                                    || attrInLocalList.getAttributeProxy().isStatic()
                                    || attrInLocalList.getAttributeProxy().isIndicator()
                                    || (!attrInLocalList.isReadOnly() && attrInLocalList
                                            .getOwner() == this)) {
                                // Other kept kinds (inheriting, static, indicator, or writable and
                                // owned by this entity) keep the old attribute only when its value
                                // differs from the rebuilt one, ignoring case.
                                if (!sAttrLocal.equalsIgnoreCase(sAttrInParent)) {
                                    // it is not the same
                                    putAttributeInLocalHashmap(attrInLocalList.getKey(),
                                            attrInLocalList);
                                }
                            }
                        }
                    }
                }
            }
        }

        // All old attributes are offered as leftovers, including matched ones; the predicate then
        // rejects those whose key is now present unless they were edited by the user or are
        // dynamic.
        handleLeftOverAttributes(attributeCopyOfOldList);
    }

    /**
     * Re-adds each old attribute that the predicate accepts; both branches walk the map's values.
     */
    @Deprecated
    protected void handleLeftOverAttributes(HashMapWithUndo<String, Attribute> attributeCopyOfOldList) {
        Collection leftOverAttributes = null;
        if (attributeCopyOfOldList instanceof AttributeHashMapWithUndo) {
            leftOverAttributes = ((AttributeHashMapWithUndo) attributeCopyOfOldList)
                    .values();
        } else {
            leftOverAttributes = attributeCopyOfOldList.values();
        }

        Iterator iterLostAttributes = leftOverAttributes.iterator();

        while (iterLostAttributes.hasNext()) {
            Attribute attributeLeftOver = (Attribute) iterLostAttributes.next();

            if (shouldLocallyAddLeftOverAttributeFromMigration(attributeLeftOver)) {
                putAttributeInLocalHashmap(attributeLeftOver.getKey(), attributeLeftOver);
            }
        }
    }
    
    /**
     * Public wrapper for handleLeftOverAttributes.
     */
    @Deprecated
    public void handleLeftOverAttributesPublic(HashMapWithUndo<String, Attribute> attributeCopyOfOldList) {
    	handleLeftOverAttributes(attributeCopyOfOldList);
    }

    /**
     * Decides whether an old attribute survives migration; for example an attribute the user
     * edited is kept even though the new option already defines its key.
     */
    @Deprecated
    protected boolean shouldLocallyAddLeftOverAttributeFromMigration(
            Attribute attributeLeftOver) {
		boolean addToCurrentEntity=
            true &&
            // keep the old attribute only if the new option doesn't already hold it,
            // it isn't cleaned up, isn't forced to inherit and may stay locally
            !(
                    containsAttributeKey(attributeLeftOver.getKey())
                            || shouldCleanup(attributeLeftOver.getAttributeProxy())
                            || attributeLeftOver.isForceInheritance() || (!attributeLeftOver.isAllowsInheritance() && attributeLeftOver.getAttributeProxy().isStatic())) ||
            // attributes the user edited are always carried over
            attributeLeftOver.isEditedByUser() ||
            attributeLeftOver.getAttributeProxy().isDynamic();
        return addToCurrentEntity;
    }
    
    /**
     * Public wrapper for the leftover predicate.
     */
    public boolean shouldLocallyAddLeftOverAttributeFromMigrationPublic(
            Attribute attributeLeftOver) {
    	return shouldLocallyAddLeftOverAttributeFromMigration(attributeLeftOver);
    }

    /** ************************** PROPAGATE ATTRIBUTES ********************************** */

    // rebuilds the attribute hashmap based off the option's list
    @Deprecated
    public final void buildAttributeHashMap() {
        // Without a current option the local map is left untouched.
        if (getCurrentOption() == null) {
        } else {

            HashMap optionAttributeList = getCurrentOption().getAttributeList();

            // loop for the current option's attributes
            // CONTAINS ATTRIBUTE OBJECTS
            getAttributeHashMap().clear();

            Attribute attr = null;

            for (String key : (Set<String>) optionAttributeList.keySet()) {
                attr = (Attribute) optionAttributeList.get(key);

                // Only user strings, non-static attributes and static indicators are cloned
                // locally; other static attributes stay on the option and are reached through the
                // option fallback in the lookups.
                if (shouldThisAttributeBeAddedToEntitysHashMapOrNot(attr)
                        && (attr instanceof UserStringAttribute
                                || !attr.getAttributeProxy().isStatic() || (attr
                                .getAttributeProxy().isStatic() && attr.getAttributeProxy()
                                .isIndicator()))) {

                    Attribute attrClone = (Attribute) attr.clone();
                    // The clone is owned by this entity, which later checks such as
                    // handleConflictingAttributeValueOnLoad rely on.
                    attrClone.setOwner(this);
                    putAttributeInLocalHashmap(attrClone.getKey(), attrClone);
                }
            }
        }
    }

    /**
     * Inclusion hook for migration and rebuild; everything is included by default.
     */
    @Deprecated
    protected boolean shouldThisAttributeBeAddedToEntitysHashMapOrNot(Attribute attr) {
        return true;
    }

    /**
     * Adds option attributes that the local map lacks, without clearing it; requires a current
     * option.
     */
    @Override
    public void validateAttributesBetweenOptionAndEntity() {

        // Self created items
        HashMap attrHashMap = getAttributeHashMap();

        Attribute attrInCurrentOption = null;

        Set optionAttrList = currentOption.getOwnAttributeListKeys();

        // Check through all option items
        for (String key : (Set<String>) optionAttrList) {
            attrInCurrentOption = currentOption.getAttributeObject(key);

            // User strings are always replaced by a fresh clone of the option's value, overwriting
            // any local copy.
            if (attrInCurrentOption instanceof UserStringAttribute) {
                // put in UserString to self list
                Attribute userStringAttributeSelf = (Attribute) attrInCurrentOption
                        .clone();
                userStringAttributeSelf.setOwner(this);
                putAttributeInLocalHashmap(key, userStringAttributeSelf);
                continue;

            }

            AttributeProxy proxy = attrInCurrentOption.getAttributeProxy();
            // add attributes that are not static (or populate their list from the
            // possible options) and are not yet held locally
            if ((!proxy.isStatic() || proxy.isPopulateListFromPossibleOptions())
                    && !(attrHashMap.containsKey(key))
                    && shouldThisAttributeBeAddedToEntitysHashMapOrNot(attrInCurrentOption)) {
                // add it in
                Attribute clonedAttr = (Attribute) attrInCurrentOption.clone();
                clonedAttr.setOwner(this);
                editAttributeOnValidate(clonedAttr);
                putAttributeInLocalHashmap(key, clonedAttr);
            }
        }
    }
    
    /**
     * Hook to adjust a cloned attribute before it is stored during validation.
     */
    public void editAttributeOnValidate(Attribute attr) {
        
    }

    /**
     * Replaces the type without re-settling the option.
     */
    public final void setCurrentTypeOnly(TypeObject typeObj) {
        currentType = typeObj;
    }

    /**
     * Changes the type and re-settles the option; a null type or the same instance (compared by
     * identity) is ignored.
     */
    public void setCurrentType(TypeObject typeObj) {
        if (typeObj == null) {
            // --error, cannot set to a null node
        } else if (typeObj == currentType) {
            // same type, nothing to do
        } else {

            // All attributes are loaded first so the option selection sees the complete map.
            getAttributeHashMap().loadAll();

            EntityObject parentContainer = this.getParentEntity();

            if ((parentContainer != null)
                    && !(parentContainer instanceof EntityObject)) {
                TypeableEntity containingItem = (TypeableEntity) parentContainer;
                OptionObject parentOptionObject = containingItem.getCurrentOption();

                if (parentOptionObject.sizeOfTypeList() == 0) {
                    // NO TYPES IN LIST, KEEP OLD TYPE NODE
                } else {
                    if (parentOptionObject.containsReferenceToHeavyWeightType(typeObj)) {
                        currentType = typeObj;
                    } else {
                        currentType = (parentOptionObject.getType(0));
                    }
                }
            }
            else {
                // Without a typeable parent the requested type is taken as given.
                currentType = typeObj;
            }

            // The option is then chosen again against the new type's possible options.
            modifyCurrentOption(); // -- ALSO MODIFY THE OPTION WITH THE TYPE

        }
    }

    /*
     * Compares every quote-comparable attribute of this entity with the same
     * attribute of the given item. Returns false as soon as an attribute is
     * missing in the item or its value does not match.
     */
    public boolean compareAttributes(TypeableEntity item) {
        int i = 0;
        String temp = new String();
        boolean comparison = true;
        String debugErrorLog = "";
        int debug = 0;

        String[] attributeNames = null;
        attributeNames = getAttributeKeys();

        // Iterate through all attributes available in the root component
        for (i = 0; i < attributeNames.length; i++) {
            temp = attributeNames[i];

            // If attribute is quote comparable
            if (Solution.attributeProxyByName(temp).isQuoteComparable()) {
                if ((item.containsAttributeKey(temp))) {
                    if (debug != 0)
                        System.out
                                .println("\t[TypeableEntity:compareAttributes] Seq[2] Attribute "
                                        + temp + " is in both entities");

                    Attribute temp_attr = item.getAttributeObject(temp);
                    Attribute other_attr = getAttributeObject(temp);

                    // A difference counts only when the other item's attribute is itself marked
                    // quote comparable.
                    if ((temp_attr.compareTo(other_attr) != 0) && temp_attr.isQuoteComparable()) {
                        if (debug != 0)
                            System.out
                                    .println("\t[TypeableEntity:compareAttributes] Seq[3] Attribute value of "
                                            + temp
                                            + " does not match the value in the other object. V1: "
                                            + temp_attr.getValueAsString() + ", V2: "
                                            + other_attr.getValueAsString()
                                            + ", Cmp: "
                                            + temp_attr.isQuoteComparable());
                        comparison = false;
                        debugErrorLog = "Attribute is quote-comparable but values don't match (this: "
                                + other_attr.getValueAsString()
                                + "; temp: " + temp_attr.getValueAsString();
                    } else if (debug != 0)
                        System.out
                                .println("\t[TypeableEntity:compareAttributes] Seq[3] Attribute value of "
                                        + temp
                                        + " matches the value in the other object");
                } else {
                    comparison = false;
                    debugErrorLog = item.getOptionId() + " doesn't have attribute "
                            + temp;
                    if (debug != 0)
                        System.out
                                .println("\t[TypeableEntity:compareAttributes] Seq[2] Attribute "
                                        + temp + " was not found in "
                                        + item.getOptionId());
                }
            }
            if (comparison == false) {
                if (debug != 0)
                    System.out
                            .println("[TypeableEntity:compareAttributes] At least one attribute does not match ("
                                    + temp
                                    + ") - stopping comparison on "
                                    + getOptionId()
                                    + " and "
                                    + item.getOptionId()
                                    + "\nMessage: " + debugErrorLog);
                // The loop stops at the first failure, so the result is false as soon as one
                // attribute differs or is missing.
                break;
            }
        }
        if (debug != 0)
            System.out
                    .println("[TypeableEntity:compareAttributes] Comparing attributes of "
                            + getOptionId()
                            + " to "
                            + item.getOptionId()
                            + " returned " + comparison);

        return comparison;
    }

    /**
     * Retrieves the local attribute stored under the current option's id
     * followed by the key
     * 
     * @param key
     * @return
     */
    public Attribute retrieveAnAttribute(String key) {
        // Builds the lookup key by prefixing the current option id, e.g. option "A1" and key
        // "Width" look up "A1Width"; only the local map is searched and a miss returns null.
        String sOptionName = getCurrentOption().getId();
        String searchKey = sOptionName + key;
        Attribute retrievedAttr = getAttributeHashMap().get(searchKey);

        return retrievedAttr;
    }

    /**
     * Collects the direct children that are material entities, in child order.
     */
    protected Vector<MaterialEntity> getFirstLevelMaterialNodes() {
        Vector vecRet = new Vector();

        for ( IceEntity child : NodeAspectUtilities.getChildren(this)) {
            if (child instanceof MaterialEntity) {
                vecRet.addElement((MaterialEntity) child);
            }
        }

        return vecRet;
    }
    
    /**
     * Gathers the leaf materials below each direct material child: descendants without
     * non-tile-edge material children, followed by the child itself when it has none.
     */
    @Deprecated
    public Vector<MaterialEntity> getLeafMaterials() {
        Vector<MaterialEntity> materialsCollector = new Vector<MaterialEntity>();

        for ( MaterialEntity mEntity : getFirstLevelMaterialNodes()) {
        	for (MaterialEntity mEntityChild : mEntity.getChildMaterials(true)) {
                if (mEntityChild.getNonTileEdgeChildMaterials().size() == 0) {
                	materialsCollector.add(mEntityChild);
                }
        	}
        	
        	Vector<MaterialEntity> childTiles = mEntity.getNonTileEdgeChildMaterials();
        	if(childTiles.size()==0) {
        		materialsCollector.add(mEntity);
        	}
        }

        return materialsCollector;
    }
    
    /**
     * Leaf material entities first, then leaf basic materials, in one list.
     */
    private Collection<MaterialReportable> getLeafMaterialReportables() {
    	LinkedList<MaterialReportable> l = new LinkedList<MaterialReportable>();
    	l.addAll(getLeafMaterials());
    	l.addAll(getLeafBasicMaterials());
    	return l;
    }
    
    /**
     * Basic material entities with no children at all; the set drops duplicates and has no defined
     * order.
     */
    private Collection<BasicMaterialEntity> getLeafBasicMaterials() {
    	Collection<BasicMaterialEntity> output = new HashSet<BasicMaterialEntity>();
		List<BasicMaterialEntity> list = getChildrenByClass(BasicMaterialEntity.class, true,true);
		for (BasicMaterialEntity bme : list) {
			if(bme.getChildrenVector().isEmpty()) {
				output.add(bme);
			}
			
		}
		return output;
	}

	/**
	 * Fills a new list in depth-first pre-order, each material followed by its descendants when
	 * recursive is true.
	 */
	public List<MaterialEntity> getChildMaterials(boolean recursive){
        final LinkedList<MaterialEntity> linkedList = new LinkedList<MaterialEntity>();
        getDirectMaterials(linkedList, recursive);
        return linkedList;
    }
	
    /**
     * Walks only the material children of this entity through the type filter and recurses into
     * each when recursive is set.
     */
    public void getDirectMaterials(List<MaterialEntity> list, boolean recursive){
        Iterator<MaterialEntity> cur = new TypeIterator(children(), new MaterialEntityFilter());
        while (cur.hasNext()) {
            MaterialEntity curMaterialEntity = cur.next();
            list.add(curMaterialEntity);
                        
            if ( recursive ){
                curMaterialEntity.getDirectMaterials(list, recursive);
            }
        }       
    }

    /**
     * Rebuilds the quote material containers from the first-level materials, pairing them by
     * position with five fixed category labels; a sixth material is ignored, and fewer leave the
     * later categories out.
     */
    public void compileMaterialList() {
        Vector tempMaterialVector = getFirstLevelMaterialNodes();

        // The lock on materials is shared with getMaterialDetails, so readers never see a
        // half-built list.
        synchronized (this.materials) {
            this.materials.clear();
            this.materialsList.clear();

            int i;

            // Category labels in the order matched against first-level materials by position.
            String[] materialSetChecker = { "SurfaceFinish",
                    "EdgeTrimFinish", "Fabric",
                    "FinishColor",
                    "UpholsteryFinish" };

            // note: num vector members matchs num materials categories
            for (i = 0; (i < tempMaterialVector.size())
                    && (i < materialSetChecker.length); i++) {
                MaterialEntity tempMaterialEntity = (MaterialEntity) tempMaterialVector
                        .elementAt(i);

                MaterialEntity matChild = tempMaterialEntity;

                if (matChild != null) {
                    // Description, order code and icon come from the final material rather than
                    // the first-level node.
                    MaterialEntity m = matChild.getFinalMaterial();
                    OptionObject o = m.getCurrentOption();

                    String sIconPath = o.getAttributeValueAsString("Option_Icon_Path");
                    String sSmallIcon = o.getAttributeValueAsString("Option_Small_Icon_File");

                    // Icon path and small icon file are concatenated as they are; when either
                    // attribute is missing the text "null" ends up in the path.
                    String sIconPathTemp = sIconPath + sSmallIcon;

                    QuoteMaterialContainer qmaCurrent = new QuoteMaterialContainer(
                            tempMaterialEntity, materialSetChecker[i] + ": "
                                    + m.getMaterialDescription(), m
                                    .getMaterialDescription(), materialSetChecker[i],
                            m.getOrderCode(), sIconPathTemp);

                    this.materials.addElement(qmaCurrent);
                    setDescription("");
                }
            }
        }
    }

    /**
     * Fills the materials list by looking up each of the five categories by its Material attribute
     * anywhere in the tree and then the first entity at or below it carrying Material_ID.
     */
    public void composeListOfMaterials() {
        String[] materialSetChecker = { "SurfaceFinish",
                "EdgeTrimFinish", "Fabric",
                "FinishColor",
                "UpholsteryFinish" };

        synchronized (this.materials) {
            materials.clear();

            for (int i = 0; i < materialSetChecker.length; i++) {
                String materialClass = materialSetChecker[i];
                MaterialEntity material = getMaterial(materialClass);

                if (material != null) {
                    // Categories without a Material_ID entity are skipped, so the list can hold
                    // fewer than five entries.
                    MaterialEntity mFinal = getMaterialIDEntity(material, true);

                    if (mFinal != null) {
                        OptionObject o = mFinal.getCurrentOption();

                        String sIconPath = o
                                .getAttributeValueAsString("Option_Icon_Path");
                        String sSmallIcon = o
                                .getAttributeValueAsString("Option_Small_Icon_File");

                        String sIconPathTemp = sIconPath + sSmallIcon;

                        QuoteMaterialContainer qmaCurrent = new QuoteMaterialContainer(
                                mFinal, (materialClass + ": " + mFinal
                                        .getMaterialDescription()), mFinal
                                        .getDescriptionText(), materialClass, material
                                        .getOrderCode(), sIconPathTemp);

                        materials.addElement(qmaCurrent);
                    }
                }
            }
        }
    }

    /**
     * Returns the live materials vector.
     */
    public Vector getListOfMaterials() {
        return materials;
    }

    /**
     * Attribute key for the waste factor; subclasses can point to another key.
     */
    public String getWasteFactorKey() {
        return "DWL_WasteFactor";
    }

    /**
     * get the waste factor as a multiplier (1 plus the attribute value)
     * 
     * @return
     */
    public float getWasteFactor() {
        // Returns 1 plus the waste attribute; 0.15 gives 1.15, a missing attribute gives 1.0, and
        // any value of 1 or more is replaced by 0 so the result is 1.0.
        float wasteFactorValue = 0.0f;
        Attribute wasteFactorAttribute = getAttributeObject(getWasteFactorKey());
        if (wasteFactorAttribute != null) {
            wasteFactorValue = ((FloatAttribute) wasteFactorAttribute).getCurrentValue();
            if (wasteFactorValue >= 1f) {
            	// The trace lines are written only in cost view.
            	if(IceBoxConfiguration.isCostView()) {
            		String sCurrentOptionId = getCurrentOption().getId();
                	logger.trace("Illegal DWL_WasteFactor value for " + sCurrentOptionId);
                	logger.trace("        DWL_WasteFactor must be a value between 0.0 and 1.0, current value is " + wasteFactorValue);
                	logger.trace("        ICE will using the default value of 0.0");
                	logger.trace("        Use this query to fix this attribute:");
                	logger.trace("update attributes set value = '0' where ");
                	logger.trace("attribute_id = 'DWL_WasteFactor' and option_id = '"+sCurrentOptionId+"';");
            	}
                wasteFactorValue = 0;
            }
        }
        wasteFactorValue += 1.0f;
        return wasteFactorValue;
    }

    /**
     * get the waste factor as displayed on the attribute info tab
     * 
     * @return
     */
    protected float getWasteFactorDisplayValue() {
        // The bare waste fraction, e.g. 0.15 for a factor of 1.15.
        return getWasteFactor() - 1.0f;
    }

    /**
     * Indirect amount converted with the inverse of the manufacturer's buy rate; an amount of 50
     * with a rate of 1.25 gives 40, and a missing attribute gives 0.
     */
    protected float getIndirectFactorAmount() {
        Attribute iFactorAttr = getAttributeObject("DWL_IndirectFactorAmount");
        float iFactor = 0;
        if (iFactorAttr != null) {
            iFactor = ((FloatAttribute) iFactorAttr).getCurrentValue();
        }

        return iFactor
                * (1 / 
                		IceBoxConfiguration.getCurrencyRateBuy(getProductManufacturer(),
                        			getAttributeObject("Indirect_Currency")));
    }

    /**
     * Read from the option only, so a local override of QuoteExplodeStop has no effect here.
     */
    public boolean isItemQuoteStopper() {
        boolean isQuoteStopper = false;
        BooleanAttribute quoteStopperAttr = (BooleanAttribute) getCurrentOption()
                .getAttributeObject("QuoteExplodeStop");
        if (quoteStopperAttr != null) {
            isQuoteStopper = quoteStopperAttr.getCurrentValue();
        }
        return isQuoteStopper;
    }

    /**
     * Rounds to the given decimal places by scaling with a power of ten: 3.14159 with 2 places
     * becomes 314.159, rounds to 314 and divides back to 3.14; zero or negative places round to a
     * whole number.
     */
    protected float roundFloat(float num, int decimalPlaces) {
        float fOrderOfMagnitude = (float) 1.0;
        for (int i = 0; i < decimalPlaces; i++) {
            fOrderOfMagnitude *= (float) 10.0;
        }

        // round to manageable order of magnitude
        float numTemp = num * fOrderOfMagnitude;
        numTemp = (float) Math.round(numTemp);
        numTemp /= fOrderOfMagnitude;

        return numTemp;
    }
    
    /**
     * Checks the local map first and then the option, so keys defined only on the option also
     * count.
     */
    @Override
    public boolean containsAttributeKey(String key) {
        boolean containsKey = false;
        if (getAttributeHashMap().containsKey(key)) {
            containsKey = true;
        } else {
            if (currentOption == null) {
                // no option to look in
            } else {
                containsKey = currentOption.containsAttributeKey(key);
            }
        }

        return containsKey;
    }

    /**
     * Tries the keys in order and returns the first attribute found; no match or no keys gives
     * null.
     */
    public Attribute getAttributeObject(String... keys) {

        for (int i = 0; i < keys.length; i++) {
            Attribute attr = getAttributeObject(keys[i]);
            if (attr != null) {
                return attr;
            }
        }
        return null;
    }

    /**
     * Looks for an attribute named after the base key with "_AncestorLookup" appended, whose
     * entries are keyed by a referenced option id, and returns the value of the first entry whose
     * referenced option belongs to an ancestor.
     */
    @Override
    protected String lookupAncestorAttribute(String baseAttributeKey) {
        String lookupAttributeKey = baseAttributeKey+"_AncestorLookup";
        
        HashMap l = getCurrentOption().getLookUpAttributeList(lookupAttributeKey);
        
        // The lookup map is a HashMap, so when several ancestors match it is the iteration order
        // that decides which value is returned.
        for (Iterator i = l.keySet().iterator(); i.hasNext();) {
            AttributeKey key = (AttributeKey) i.next();
            EntityObject parentCandidate = getParentByOption(key.getRefOptionId());
            Attribute candidateAttribute = (Attribute) l.get(key);
            if (parentCandidate != null) {
                return candidateAttribute.getValueAsString();
            }
        }
        
        return null;
    }
    
    /**
     * Walks up the parent chain and returns the nearest typeable ancestor whose current option id
     * equals refOptionId; non-typeable ancestors are passed through, and null is returned at the
     * root.
     */
    protected EntityObject getParentByOption(String refOptionId) {
        EntityObject parent = getParentEntity();
        while (parent != null){
            if(parent instanceof TypeableEntity && ( (TypeableEntity) parent).currentOption.getId().equals(refOptionId)){
                return parent;
            }
            parent = parent.getParentEntity();
        }
        
        return null;
    }
    
    /**
     * Stores our clone values into the incoming object. Useful in our derived classes to
     * share code.
     * 
     * @return the incoming object with newly cloned values
     */
    public TypeableEntity buildClone(TypeableEntity param) {
        // Fills a clone: type, light-weight type and option are shared by reference, while the
        // named points get new Point3f copies so moving points on one entity does not move them on
        // the other. Rotation and scale maps are not copied.
        super.buildClone(param);
        TypeableEntity cloneeEntity = param;

        // typeableEntity specific
        cloneeEntity.currentType = currentType;
        cloneeEntity.lwTypeCreatedFrom = lwTypeCreatedFrom;
        cloneeEntity.currentOption = currentOption;

        if(this.namedPointHashMap!=null) {
        	cloneeEntity.namedPointHashMap=new HashMap<String,Point3f>();
        	for (String key : (Set<String>) namedPointHashMap.keySet()) {
        		if(key==null||namedPointHashMap.get(key)==null) {
        			logger.warn("wtf");
        		}
        		cloneeEntity.namedPointHashMap.put(key,new Point3f( ((Point3f)namedPointHashMap.get(key))));
			}
        }

        return cloneeEntity;
    }
    
    /**
     * Same copying as buildClone without the null-entry warning, on top of the base buildClone2.
     */
    public TypeableEntity buildClone2(TypeableEntity param){
        super.buildClone2(param);
        TypeableEntity cloneeEntity = param;
        
        cloneeEntity.currentType = currentType;
        cloneeEntity.lwTypeCreatedFrom = lwTypeCreatedFrom;
        cloneeEntity.currentOption = currentOption;

        if(this.namedPointHashMap!=null) {
        	cloneeEntity.namedPointHashMap=new HashMap<String,Point3f>();
        	for (String key : (Set<String>) namedPointHashMap.keySet()) {
        		cloneeEntity.namedPointHashMap.put(key,new Point3f( ((Point3f)namedPointHashMap.get(key))));
			}
        }
        return cloneeEntity;
    }
    
    /**
     * Always builds a plain TypeableEntity, so subclasses must override to clone their own class.
     */
    @Override
    public Object clone()
    {
        return buildClone(new TypeableEntity(getId(),this.currentType,this.currentOption));
    }
		
	
	/**
	 * Returns a new entity with the same id, type and option.
	 */
	@Override
	public EntityObject frameClone(EntityObject newParent)
	{
		return new TypeableEntity( getId(), getCurrentType(), getCurrentOption());
	}
	
	/**
	 * Copies the typed state into a frame clone after the base class, again with fresh copies of
	 * the named points.
	 */
	public EntityObject buildFrameClone(TypeableEntity newTE, EntityObject newParent)
	{
		super.buildFrameClone(newTE, newParent);
		
		newTE.currentType = currentType;
		newTE.lwTypeCreatedFrom = lwTypeCreatedFrom;
		newTE.currentOption = currentOption;
		
		if( namedPointHashMap != null )
		{
			newTE.namedPointHashMap = new HashMap();
			for (String name : (Set<String>)namedPointHashMap.keySet())
			{
				newTE.namedPointHashMap.put(name, new Point3f((Point3f)namedPointHashMap.get(name)));
			}
		}
		
		return newTE;
	}


	/**
	 * Empty here; subclasses provide panel cutlist XML.
	 */
	public String getPanelCutlistXML() {
		return "";
	}


	/**
	 * True only when both material lists have the same length and equal containers in the same
	 * order, so two empty lists match.
	 */
	public boolean compareMaterials(TypeableEntity to) {
		boolean result = false;
		
		Vector list_to = to.getMaterialsList();
		if(list_to.size() == materialsList.size()) {
			result = true;
			for(int i=0; i<materialsList.size(); i++) {
				if(!((QuoteMaterialContainer)materialsList.elementAt(i)).equals(((QuoteMaterialContainer)list_to.elementAt(i)))) {
					result = false;				
					break;
				}
			}
		}
		
		return result;
	}

	/**
	 * Quote equality that stops at the first failing check: option, attributes, materials,
	 * manufacture label (skipped for compare type 5), dimensions, then children when the other
	 * entity allows child comparison. A non-typeable argument gives false.
	 */
	public boolean quoteCompare(Object o, int compareType) 
	{
		boolean result = false;
		boolean debug = false;
		int debugLevel = 0;
		if(o instanceof TypeableEntity)
		{
			TypeableEntity newGuy = (TypeableEntity) o;

			// Compare type 7 checks only class, option identity, assembly type tag and user tag.
			if( compareType == 7 )
			{
				return hasSameClass( newGuy ) && hasSameOption( newGuy ) && hasSameManufactureAssemblyTypeTag( newGuy) && hasSameUserTag( newGuy );
			}
			
			boolean optionPassed = qc_compareByOption( newGuy, debug);
			if( optionPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed option name compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}

			if( optionPassed == false )
			{
				return false;
			}
			
			
			
			boolean attributesPassed = optionPassed && qc_compareByAttributes( newGuy , false);
			if( attributesPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed attribute compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( attributesPassed == false )
			{
				return false;
			}		
			
			
			boolean materialPassed = attributesPassed && qc_compareByMaterials( newGuy , debug);
			if( materialPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed material compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( materialPassed == false )
			{
				return false;
			}		
			
			//	If we are not looking at parts only - most parts don't have user tags, only sub assemblies or products
			if( materialPassed && compareType != 5 )
			{
				materialPassed = qc_compareByManufacturingLabel( newGuy , debug);
				if( materialPassed == false && debugLevel != 0)
				{
					System.out.println( "Failed user tag compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
				}
				if( materialPassed == false )
				{
					return false;
				}		
			}
			
			boolean dimensionsPassed = materialPassed && qc_compareByDimensions( newGuy , debug );
			result = dimensionsPassed;
			if( dimensionsPassed == false && debugLevel != 0)
			{
				System.out.println( "Failed dimension compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( dimensionsPassed == false )
			{
				return false;
			}
			
			if( result == false && debugLevel != 0)
			{
				System.out.println( "Failed warning flag compare. " + getOptionId() + " vs. " + newGuy.getOptionId() );
			}
			if( result == false )
			{
				return false;
			}
		
			// The child check depends on the other entity's canQuoteCompareChildren, and its
			// result is ANDed into the running result.
			if( ((TypeableEntity) o).canQuoteCompareChildren())
			{
				result &= qc_compareChildren( newGuy, compareType, false );
				if( result == false && debugLevel != 0)
				{
					System.out.println( "Failed ChildCompare " + getOptionId() + " vs " + newGuy.getOptionId() );
				}
			}
			

		}
		else
		{
			if(debugLevel != 0)
				System.out.println( "[TypeableEntity:quoteCompare] Attempted to compare to a non TypeableEntity" );
		}

		return result;
	}

	/**
	 * Compare all the children that are comparable for the quote.
	 *
	 * If the two TypeableEntitys' children are different sizes, they automatically fail compare.
	 *
	 * @param newGuy
	 * @param compareType
	 * @param debug
	 * @return true if all the compared children match
	 */
	protected boolean qc_compareChildren(TypeableEntity newGuy, int compareType, boolean debug)
	{
		// Compares the quote-comparable children pairwise in list order; different counts fail,
		// two empty lists pass, and the first failing pair ends the comparison.
		boolean result = false;
		
		Vector myChildren = getChildrenToCompareForQuote();
		Vector newGuysChildren = newGuy.getChildrenToCompareForQuote();

		
		if( myChildren.size() == newGuysChildren.size() )
		{
			result = true;
			
			TypeableEntity myChild = null, newGuysChild = null;
				
			for (int childIdx = 0; childIdx < myChildren.size(); childIdx++) 
			{
				myChild = (TypeableEntity) myChildren.get(childIdx);
				newGuysChild = (TypeableEntity) newGuysChildren.get(childIdx);

				result = myChild.quoteCompare(newGuysChild, compareType);
				
				if( debug && result == false )
				{
					System.out.println("Failed comparing my child " + myChild.getOptionId() + " to the other guy's " + newGuysChild.getOptionId() );
				}
				
				if(result == false)
				{
					return result;
				}
				
			}
			
		}
		
		return result;
		
	}

	/**
	 * Get the children that should be compared for the quote.
	 * 
	 * @return all the children that we are comparing for the quote
	 */
	private Vector<TypeableEntity> getChildrenToCompareForQuote()
	{
		Vector children = new Vector();
		for ( TypeableEntity child : getChildrenByClass(TypeableEntity.class, false, true) ) 
		{
			if( child.isQuoteComparable() )
			{
				children.add( child );
			}
		}
	
		return children;
	}

	/**
	 * @return true if this entity is compared for the quote
	 */
	protected boolean isQuoteComparable()
	{
		boolean isComparable = true;
		
		if( isItemQuoteStopper() )
		{
			isComparable = false;
		}
		
		return isComparable;
	}

	/**
	 * Compares the option id and the option description.
	 * @param newGuy
	 * @param debug
	 * @return
	 */
	protected boolean qc_compareByOption(TypeableEntity newGuy, boolean debug)
	{
		// Option id and option description must both match, ignoring case.
		boolean result = newGuy.getCurrentOption().getId().equalsIgnoreCase( getCurrentOption().getId() ) 
			&& newGuy.getCurrentOption().getDescription().equalsIgnoreCase( getCurrentOption().getDescription() );

		if (debug)
		{
			if(result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Option id and descriptions are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Option id and descriptions are NOT the same as " + newGuy.getOptionId());
			}
		}


		return result;
	}

	
	protected boolean qc_compareByAttributes(TypeableEntity newGuy, boolean debug)
	{
		boolean passed = compareAttributes(newGuy);

		if (debug)
		{
			if(passed)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Attributes are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Attributes are NOT the same as " + newGuy.getOptionId());
			}
			
		}
		
		return passed;
	}

	
	/**
	 * Refreshes only this entity's material list, then compares the lower-cased material name sets
	 * of both entities.
	 */
	protected boolean qc_compareByMaterials(TypeableEntity newGuy, boolean debug)
	{
		compileMaterialList();
		
		boolean result = getMaterialNames().equals(newGuy.getMaterialNames());
				
		if (Quote.isQuoteDebugMode || debug)
		{
			if(result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Materials are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Materials are NOT the same as " + newGuy.getOptionId());
			}
		}


		return result;
	}	

	
	/**
	 * SKUs are compared ignoring case.
	 */
	protected boolean qc_compareBySKU(TypeableEntity newGuy, boolean debug)
	{
		boolean result = false;
		
		if(this.getSKU().equalsIgnoreCase(newGuy.getSKU()))
		{
			result = true;
		}		

		if (Quote.isQuoteDebugMode || debug)
		{
			if(result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - SKU compare passed with " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - SKU compare FAILED with " + newGuy.getOptionId());
			}
			
		}			
		
		return result;
	}

	/**
	 * Tags are compared, ignoring case, when either side allows user tag comparison; otherwise the
	 * check passes.
	 */
	protected boolean qc_compareByManufacturingLabel(TypeableEntity newGuy, boolean debug)
	{
		boolean result = true;

		if(newGuy.canQuoteCompareUserTags() || canQuoteCompareUserTags())
		{

			result = this.getTagNameAttribute().equalsIgnoreCase(newGuy.getTagNameAttribute());

			if (Quote.isQuoteDebugMode || debug)
			{
				if (result)
				{
					System.out.println("[TypeableEntity:quoteCompare] " + this.getOptionId() + " - Manufacture label is the same as " + newGuy.getOptionId());
				}
				else
				{
					System.out.println("[TypeableEntity:quoteCompare] " + this.getOptionId() + " - Manufacture label is NOT the same as " + newGuy.getOptionId());
				}
			}
		}

		return result;
	}

	
	protected boolean qc_compareByDimensions(TypeableEntity newGuy, boolean debug)
	{
		boolean result = true;

		result = this.dimensionCompare( newGuy );

		if (Quote.isQuoteDebugMode || debug)
		{
			if (result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Dimensions are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Dimensions are NOT the same as " + newGuy.getOptionId());
			}
		}

		return result;
	}

	
	/**
	 * Passes when both entities either have warnings or have none.
	 */
	protected boolean qc_compareByAngryFlag( TypeableEntity newGuy, boolean debug )
	{
		boolean result = true;
		
		if( newGuy.hasWarning() != this.hasWarning() )
			result = false;

		if (Quote.isQuoteDebugMode || debug)
		{
			if (result)
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Angry flags are the same as " + newGuy.getOptionId());
			}
			else
			{
				System.out.println("[TypeableEntity:quoteCompare] " + getOptionId() + " - Angry flags are NOT the same as " + newGuy.getOptionId());
			}
		}

		return result;
	}

	
	
	/**
	 * Compares the manufacture assembly type tags. Without tags on either side,
	 * entities whose children are not quote compared match.
	 * 
	 * @param topID
	 * @return
	 */
	protected boolean hasSameManufactureAssemblyTypeTag(TypeableEntity topID) {
		// A tag on this entity must equal the other's; with no tag on either side, entities that
		// do not compare children match, and every other case is decided by isSameMATypeEntity.
		ManufactureAssemblyTypeTag thisTypeTag = getManufactureAssemblyTypeTag();
		
		if( thisTypeTag != null )
		{
			return thisTypeTag.equals( topID.getManufactureAssemblyTypeTag() );
		}
		
		boolean result = false;
		
		if (thisTypeTag == null && topID.getManufactureAssemblyTypeTag() == null && !canQuoteCompareChildren()) 
		{
			result = true;
		}
		else
		{
			result = isSameMATypeEntity(topID);
		}
		
		return result;
	}	
	
	/**
	 * Exact, case-sensitive match of the inherited tag names.
	 */
	private boolean hasSameUserTag( TypeableEntity topID )
	{
		return this.getTagNameAttribute().equals( topID.getTagNameAttribute() );
	}	

	
	/**
	 * Dimension check used by quote comparison and signatures; always passes here.
	 */
	protected boolean dimensionCompare(TypeableEntity newGuy) {
		return true;
	}

	public String getExtrusionCutlistXML() {
		return("");
	}


	public void refreshQuoteImage() {}


	/**
	 * Solves through the base class, then applies forced child attributes if this node was
	 * modified, recomputes the SKU and clears the detail text.
	 */
	@Override
	public void solve()
	{
		// If this node is not modified, then do not attempt to validate the entity at this node level.
		final boolean isModified = this.getAspect(IceModificationProvisoryAspect.class).isModified();

		// The modified flag is read before the base solve so the decision reflects the state on
		// entry.
		super.solve();	
		
		if (isModified ) 
		{
			validateChild();
		}
		
		calculateSKU();
		
		descriptionDetails = "";
	}

	/**
	 * Adds this class's warning reasons to those the base class registers.
	 */
	@Override
	protected void registerWarnings(IceReviewAspect aspect)
	{
		super.registerWarnings(aspect);
		aspect.register( WarningReason0025.class );
		aspect.register( Warning26OptionExpired.class );
		aspect.register( WarningReason0193.class );
		aspect.register( WarningReason0252InvalidPost.class );
		aspect.register( WarningReason0339.class );
		aspect.register(WarningReason4002.class);
	}

	/**
	 * Returns whether this part is "avaliable".
	 * 
	 * @return
	 */
	public boolean isPartAvaliable()
	{
		// A part is available when its SKU is null or "TBD", or its option is available; otherwise
		// it must be part-available and not a fake part.
		boolean result = true;
		
		if( this.getSKU() != null && !this.getSKU().equalsIgnoreCase("TBD") )
		{
			if( getCurrentOption() != null && !getCurrentOption().isAvailable() )
			{
				result = getCurrentOption().isPartAvailable() && !isFakePart();
			}
		}
		
		return result;
		
	}
	
	/**
	 * @return how many priorities need to be checked to show warning 252
	 */
	public int getNumOfProritiesNeedToCheckToShowWarning252()
	{
		// No priorities need checking by default.
		return 0;
	}

	/**
	 * Delegates to the option's availability.
	 */
	public boolean available()
	{
		return getCurrentOption().isAvailable();
	}
	
	
	@Override
	public String toString()
	{
		// Needs a current option and type, since their ids are appended without null checks.
		StringBuilder sb = new StringBuilder();
		
		sb.append( "id: " );
		sb.append( getId() );
		
		sb.append( " option: " );
		sb.append( getCurrentOption().getId() );
		
		sb.append( "  - type: " );
		sb.append( getCurrentType().getId() );
		
		sb.append( "  - class: " );
		sb.append( getClass().getName() );
		
		sb.append( "  hashcode:" );
		sb.append( hashCode() );
		
		sb.append( "   @ " );
		sb.append( getBasePoint3f() );
		
		return sb.toString();
	}

	public String getSKU()
	{
		return itemSKU;
	}	
	
	/**
	 * @param worldCoord
	 * @return the tool tip, with the SKU appended when it is not already in it
	 */
	@Override
	public String getToolTip(Point3f worldCoord) 
	{
		// Appends the SKU to the base tool tip unless it is empty or the tip already contains it.
		String result = super.getToolTip(worldCoord);
		
		String sku = getSKU();
		
		if(sku != null && !sku.equals("") )
		{
			if( !result.contains(sku) )
			{
				result += " " + sku;
			}
		}
		
		return result;
	}

	public void calculateSKU()
	{
		// Reads Base_SKU from the option each time; a missing value becomes an empty SKU.
		String sku = getCurrentOption().getAttributeValueAsString( "Base_SKU" );
		
		if(  sku == null )
		{
			sku = "";
		}
		
		itemSKU = sku;
	}
	
	/**
	 * @return heading for report from the option
	 */
	public String getReportMainHeading()
	{
		// The report heading comes straight from the option.
		return getCurrentOption().getReportMainHeading();
	}

	/**
	 * @return sub-heading for report from the option
	 */
	public String getReportSubHeading()
	{
		return getCurrentOption().getReportSubHeading();
	}
	
	/**
	 * Gets the main headings indexed from the quote report table.
	 * 
	 * @return the main report heading from the option
	 */
	public String getReportMainHeadingFromQuoteTables()
	{
		return getCurrentOption().getReportMainHeadingFromQuoteTables();
	}
	
	/**
	 * Gets the sub headings indexed from the quote report table.
	 * 
	 * @return the sub report heading from the option
	 */
	public String getReportSubHeadingFromQuoteTables()
	{
		return getCurrentOption().getReportSubHeadingFromQuoteTables();
	}
	
	/**
	 * Search for the Order_Code attribute in this entity, if null, search all child
	 * at this level(e.g. children of panel) and try to grab the Order_Code attribute
	 * 
	 * @param check
	 * @return String order code value
	 */
	public String getOrderCodeForAttribute(String check)
	{
		// If this entity has the attribute named check, returns its Order_Code value; otherwise
		// searches typeable children depth-first and returns the first non-null result.
		if ( getAttributeObject(check) != null )
		{
			return getAttributeValueAsString("Order_Code");
		}

		for (int childIdx =0; childIdx<getChildCount();childIdx++)
		{
			EntityObject e = getChildEntityAt(childIdx);
			if (e instanceof TypeableEntity)
			{
				String result = ((TypeableEntity)e).getOrderCodeForAttribute(check);
				if (result != null) return result;
			}
		}

		return null;
	}	

	/**
	 * Searches the children for a material entity whose Material attribute equals materialName,
	 * ignoring case; within each child a direct match wins, otherwise the first typeable child
	 * whose subtree contains a match ends the search with that match.
	 */
	public MaterialEntity getMaterial(String materialName)
	{
		MaterialEntity result = null;
		MaterialEntity episodes = null;
		
		
		if(IceApp.TEXTURE_DEBUG)
		{
			System.out.println( "TypeableEntity.getMaterial(\"" + materialName + "\")" );
		}
		
		for (int childIdx = 0; childIdx<getChildCount();childIdx++)
		{
			EntityObject e = getChildEntityAt(childIdx);
			
			if(e instanceof MaterialEntity)
			{
				MaterialEntity me = (MaterialEntity)e;
				
				Attribute temp = me.getAttributeObject( "Material" );
				
				if( temp != null )
				{
					Attribute materialName2 = temp;

					if(IceApp.TEXTURE_DEBUG)
					{
						System.out.println( "Material: " + materialName2 );
					}
					
					// A direct match breaks out before the recursive search of the same child.
					if( materialName2.getValueAsString().equalsIgnoreCase( materialName ) )
					{
						result = me;
						break;
					}					
				}
				
			}
			
			
			
			//	Fall thru to try the children
			if(e instanceof TypeableEntity)
			{
				MaterialEntity search = ((TypeableEntity)e).getMaterial(materialName);
				if (search != null)
				{
					episodes = search;
				}
			}
			
			if( result != null )
			{
				break;
			}
			else
			{
				// A match found below an earlier child stops the scan, so later children are never
				// examined.
				if(episodes != null)
				{
					result = episodes;
					break;
				}
			}
		}	
		

		if(result == null && episodes != null)
		{
			result = episodes;
		}
		
		return(result);
	}
	
	/**
	 * Finds the first material entity, the given one or one of its material descendants,
	 * that has a Material_ID attribute.
	 */
	public MaterialEntity getMaterialIDEntity(MaterialEntity me, boolean first)
	{
		MaterialEntity result = null;
		if(first==false && me.getAttributeObject("Material")!=null) {}
		if(me.getAttributeObject("Material_ID")!=null) return me;

		for (int childIdx = 0; childIdx<me.getChildCount();childIdx++)
		{
			EntityObject e = me.getChildEntityAt(childIdx);
			if(e instanceof MaterialEntity)
			{
				result = getMaterialIDEntity((MaterialEntity)e, false);
			}
			if(result!=null)
			{
				return(result);
			}
		}
		return(null);
	}	
	
	/**
	 * Resolves the image path for quote XML: quote-image, then CursorFilename, then the option
	 * icon path plus the small icon (fullURL) or the large icon. A resolved existing file returns
	 * its absolute path with forward slashes immediately.
	 */
	public String getXMLImage(boolean fullURL)
	{
		String result = null;
		
		result = getAttributeValueAsString( "quote-image" );
		
		if( result == null )
		{
			result = getAttributeValueAsString( "CursorFilename" );
		}
		
		if(result == null)
		{
			result = getAttributeValueAsString( "Option_Icon_Path" ) + getAttributeValueAsString( fullURL ? "Option_Small_Icon_File" : "Option_Large_Icon_File" );
			
			// When both icon attributes are missing the concatenation is the text "nullnull",
			// which is checked for explicitly.
			if( result != null && !result.equalsIgnoreCase( "nullnull" ) )
			{
				File f = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(result));
				if( f != null && f.exists() && f.isFile() )
				{
					return f.getAbsolutePath().toString().replaceAll( "\\\\", "/" );
				}
			}
			
		}
		
		
		if(fullURL)
		{
			// A path without a colon is made absolute by prefixing the working directory's URI
			// before getPathFromURL converts it.
			if( result.indexOf( ":" ) < 0 )
			{
				result = new File("").toURI() + result;
			}
			
			result = JDICBrowserPanel.getPathFromURL(result);
		}
		
		if( result != null && !result.equalsIgnoreCase( "nullnull" ) )
		{
			
			File f = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(result));
			
			// A path to a missing file falls back to na.gif.
			if( f != null && !f.exists() )
			{
				result = "na.gif";
			}
		}
		else
		{
			System.out.println( "WARNING " + "[TypeableEntity:getXMLImage] Quote image for " + this.getCurrentOption().getId() + " replaced with n/a because there is not attribute or values are null" );
			result = "na.gif";
		}
		
		if( result != null && !result.equalsIgnoreCase( "nullnull" ) )
		{
			File f = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(result));
			// A path that resolves to a directory falls back to the quote placeholder image.
			if( f != null && f.isDirectory() )
			{
				result = IceFileUtilities.getCurrentPath() + Path.PATH_QUOTE_NA_GIF;
			}
		}
		
		// Full URLs end with backslash separators; other paths get a "../../" prefix unless they
		// are the na.gif fallback.
		if( fullURL )
		{
			result = convertPathSeparator(result);
		}
		else
		{
			if(fullURL == false && result.indexOf( "na.gif" ) != -1 )
			{
				return result;
			}
			
			result = "../../" + result;
		}
		return( result );
		
	}
	
	// The quote size is not used.
	public String getXMLImage(boolean fullURL, int quoteSize)
	{
		return getXMLImage(fullURL);
	}
	
	/**
	 * Replaces every forward slash with a backslash; a single replace covers all, so the loop runs
	 * at most once, e.g. "a/b/c" becomes "a\b\c".
	 */
	protected String convertPathSeparator( String result )
	{
		while( result.indexOf( "/" ) > -1 )
		{
			result = result.replace( '/', '\\' );
		}
		
		return result.toString();
	}
	
	/**
	 * The reverse: backslashes become forward slashes.
	 */
	protected String convertPathSeparatorToURL( String result )
	{
		while( result.indexOf( "\\" ) > -1 )
		{
			result = result.replace( '\\', '/' );
		}
		
		return result.toString();
	}
	
	/**
	 * @return power of the unit divisor used for the quote display quantity
	 */
	protected int getQuoteUnitsPower()
	{
		return 1;
	}
	
	/**
	 * returns the quantity converted to the display unit
	 * 
	 * @param in_value
	 *            the quantity
	 * @return the converted quantity
	 * @deprecated use the double version
	 */
	@Deprecated
	protected String getQuoteDisplayQuantity(float in_value)
	{
		return getQuoteDisplayQuantity( (double)in_value );
	}
	
	/**
	 * returns the quantity converted to the display unit
	 * 
	 * @param in_value
	 *            the quantity
	 * @return the converted quantity, or an empty string for an unknown unit
	 */
	protected String getQuoteDisplayQuantity(double in_value)
	{
		// Unit indices 0, 1, 2 and 4 divide by 12 raised to the power and index 3 by 1000 raised
		// to it, matching the ft and m labels of getQuoteDisplayUnits; 24 with power 1 gives
		// "2.0", and an unknown index gives "".
		String result = "";
		double value = in_value;
		
		switch (MeasurementUtility.getUnitIndex()) 
		{
		case 0:
		case 1:
		case 2:
		case 4:
			result = value/Math.pow(12, getQuoteUnitsPower()) + "";
			break;
		case 3:
			result =  value/Math.pow(1000, getQuoteUnitsPower()) + "";
		}
		
		return result;

	}

	// for quotes
	protected String getQuoteDisplayUnits()
	{
		// Unit label plus a power suffix above 1, so index 3 with power 2 gives "m^2"; unknown
		// indices give "".
		String lUnits= "";
		String lPower= "";
		if(getQuoteUnitsPower()> 1)
			lPower= "^"+ getQuoteUnitsPower();

		if(MeasurementUtility.getUnitIndex()== 0)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 1)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 2)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 4)
			lUnits= "ft"+ lPower;
		else if(MeasurementUtility.getUnitIndex()== 3)
			lUnits= "m"+ lPower;

		return lUnits;
	}

	public String getDescriptionDetails(int iBranchIndex, int iCount)
	{
		return "";
	}

	/**
	 * Reads IsQuoteVisibleItem; a missing attribute means not visible.
	 */
	protected boolean isQuoteVisibleItem()
	{
		boolean lVisible= false;
		BooleanAttribute lVisibleAtt= (BooleanAttribute)getAttributeObject("IsQuoteVisibleItem");
		if(lVisibleAtt!= null)
			lVisible= lVisibleAtt.getCurrentValue();
		return lVisible;
	}

	/**	Builds the quote XML for this item as a child line. */
	public String getSubChildXML(final String iTagName, final float iPrice, 
			final int iBranchIndex, final int iQuantity)
	{
		// Builds one sub-child quote element with images, description, tags, costing and prices;
		// the price is recalculated from the included tree branch, with iBranchIndex passed as the
		// bucket type.
		StringBuffer lBuff= new StringBuffer();	
		// Materials are recompiled first so that the materials tag reflects the current tree.
		compileMaterialList();
		DecimalFormat lDec= new DecimalFormat("###########.00");
		
		//start the child tag
		lBuff.append("<");
		lBuff.append(iTagName);
		lBuff.append(">");
		
		if (reportRequiresImages()) {
			String lIconNameDM = getXMLImage(true);
			if (lIconNameDM != null) {
				lIconNameDM = lIconNameDM.replaceAll("\\\\", "/");
			}
			addXMLTag(lBuff, "det-image", lIconNameDM);

			String lIconNameDU = getXMLImage(false);
			if (lIconNameDU != null) {
				lIconNameDU = lIconNameDU.replaceAll("\\\\", "/");
			}
			addXMLTag(lBuff, "image", lIconNameDU);
		}
		
		addXMLTag(lBuff, "det-desc", getDescriptionText());
		
		addXMLTag(lBuff, "count", iQuantity+ "");
		
		addXMLTag(lBuff,"det-Tag_Name", replaceReservedCharForDesc(getTagNameAttribute(), true));
		
		if(showShippableTagsOnQuote())
		{
			addXMLTag(lBuff,"det-Report_Tag", getShippingTag());
		}

		addXMLTag(lBuff,"ext-class", this.getClass()+ "");

		// This call also clears and repopulates the zero-priced list that the price status below
		// depends on.
		float lPrice= getPriceForIncludedTreeBranch(iBranchIndex);

		addXMLTag(lBuff, "hash", this.hashCode()+ "");
		addXMLTag(lBuff, "ext_cost", getCostingAmount() +"");
		// The costing share is the costing amount divided by the branch price.
		addXMLTag(lBuff, "ext_costPercentage", (getCostingAmount()/ lPrice)+ "");
		
		if(IceBoxConfiguration.isPricingDisabled())
		{
			addXMLTag(lBuff, "det-price", "N/A");
			addXMLTag(lBuff, "det-totalPrice", "N/A");
		}
		else
		{
			if(this.isExisting())
			{
				addXMLTag(lBuff, "det-price", "Stock");	
			}
			else
			{	addXMLTag(lBuff, "det-price", lDec.format(Math.round(lPrice* 100.0)/ 100.0f));
			}
			if(isExisting())
			{
				addXMLTag(lBuff, "det-totalPrice", "Stock");	
			}
			else
			{	addXMLTag(lBuff, "det-totalPrice", lDec.format(Math.round(lPrice* iQuantity* 100.0)/ 100.0f));
			}
			
			// The price status comes from the nearest quote stopper at or above this entity, and
			// is "1" when there is none.
			TypeableEntity lParentQuoteStopper= getParentQuoteStopper();
			if(lParentQuoteStopper!= null)
				addXMLTag(lBuff, "det_price_status", lParentQuoteStopper.isItemPricingCorrect()? "1": "0");
			else
				addXMLTag(lBuff, "det_price_status", "1");
		}
		
		addXMLTag(lBuff, "det-desc2", getDescriptionDetails(iBranchIndex, iQuantity));
		
		addExtraQuoteInfo(lBuff);
		
		addXMLTag(lBuff, "materials", getQuoteFormattedMaterialDescriptions());
		
		if(IceBoxConfiguration.isEnableQuoteExpand())
		{
			addXMLTag(lBuff, "details", getMyDetailsXML(iBranchIndex, 1));
		}
		
		//close the child tag
		lBuff.append("</");
		lBuff.append(iTagName);
		lBuff.append(">");

		return lBuff.toString();
	}
	
	/**
	 * True when any shipping report of the solution shows shippable tags on quotes.
	 */
	public boolean showShippableTagsOnQuote()
	{
		for(Report lReport: PluginUtilities.getShippingReports(getSolution()))
		{
			if(lReport.showShippableTagsOnQuote())
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first report whose id an extension adapter names as its finish report; null when
	 * none resolves.
	 */
	protected Report getFinishReport()
	{
		Report lFinishReport= null;
		for(IceCoreExtensionAdapter lIceCoreExtensionAdapter: PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters())
		{
			lFinishReport= getSolution().getReport(lIceCoreExtensionAdapter.getFinishReportIDForTags());
			if(lFinishReport!= null)
				break;
		}
		return lFinishReport;
	}
	
	/**
	 * Returns this entity if it stops quote explosion, otherwise asks the typeable parent; the
	 * walk ends with null at the first non-typeable parent.
	 */
	private TypeableEntity getParentQuoteStopper()
	{
		if(isItemQuoteStopper())
			return this;
		if(getParentEntity() instanceof TypeableEntity)
			return ((TypeableEntity)getParentEntity()).getParentQuoteStopper();
			
		return null;
	}

	/**
	 * Builds one detail element; the price appears only in cost view combined with dealer price
	 * view, as "N/A" when pricing is disabled and "Stock" for existing items.
	 */
	public String getDetailXML(String iTagName, float iPrice, int iBranchIndex, int iCount)
	{
		StringBuffer lBuffer= new StringBuffer();
		
		//Print the pricing
		DecimalFormat lDec= new DecimalFormat("###########.00");
				
		//start the parent panel tag
		lBuffer.append("<");
		lBuffer.append(iTagName);
		lBuffer.append(">");
		
		//if there's an icon, include it.
		String lIconName= null;
		if (reportRequiresImages()) {
			lIconName = getXMLImage(true);
		}
		
		//write the quote description
		addXMLTag(lBuffer,"det-desc", replaceEscapedCharacters(getDescriptionText()));
		//write the details description
		addXMLTag(lBuffer,"det-desc2", replaceEscapedCharacters(getDescriptionDetails(iBranchIndex,iCount)));

		// The image tag uses forward slashes while det-image keeps the original separators.
		if (lIconName != null) {
			addXMLTag(lBuffer,"det-image", lIconName);
			addXMLTag(lBuffer,"image", lIconName.replace('\\', '/'));
		}

		//write the count
		addXMLTag(lBuffer,"count", iCount + "");
		
		addXMLTag(lBuffer,"hash", this.hashCode()+ "");
		
		addXMLTag(lBuffer,"det_price_status", isMyPricingStatusOK(iPrice,iCount)? "1": "0");
		addXMLTag(lBuffer,"det_price_status_ignore", isZeroPricingIgnored()? "1": "0");

		addDetailTagNameXML(lBuffer);
		
		//add rendering and manufacturer data
        addExtraQuoteInfo(lBuffer);
        
        // Child warnings are added only for material entities, the leaves of the detail tree.
        if (this instanceof MaterialEntity) 
        { //we only want to add the warnings for the leaves, not for each node that has children.
        	lBuffer.append(getWarningsXMLForChildren());
        }
        
		if( IceBoxConfiguration.isCostView()&& IceBoxConfiguration.isDealerPriceView())
		{	//this is financial data, not to be provided in public data feeds
			if(IceBoxConfiguration.isPricingDisabled())
			{
				addXMLTag(lBuffer, "det-price", "N/A");
			}
			else if(this.isExisting())
			{
				addXMLTag(lBuffer, "det-price", "Stock");
			}
			else
			{	addXMLTag(lBuffer, "det-price", "" + lDec.format(Math.round(iPrice* 100.0)/ 100.0f));
			}
		}

		lBuffer.append("</");
		lBuffer.append(iTagName);
		lBuffer.append(">");
		
		return lBuffer.toString();
	}

	/**
	 * Uses only this entity's own tag name, not one inherited from a parent.
	 */
	protected void addDetailTagNameXML(StringBuffer iXML)
	{
		addXMLTag(iXML,"det-Tag_Name", replaceReservedCharForDesc(getOwnTagNameAttribute(), true));
	}

    /**
     * Non-aggressive escaping for descriptions.
     */
    public static String replaceEscapedCharacters(String firstval)
    {   return replaceReservedCharForDesc(firstval, false);
    }
    
    /**
     * Aggressive mode escapes only angle brackets; otherwise quotes, apostrophes, underscores,
     * commas, periods, angle brackets and backslashes become numeric references, e.g. "a_b.c"
     * becomes "a&#95;b&#46;c". Ampersands are left as they are.
     */
    public static String replaceReservedCharForDesc(String firstval, boolean aggressive)
    {   if (aggressive)
    	{	return firstval.replaceAll("<", "&#60;").replaceAll(">", "&#62;"); //very minimal translation, for the name
    	}
    	return firstval.replaceAll("\"", "&#34;")
    			.replaceAll("'", "&#39;")
    			.replaceAll("_", "&#95;")
    			.replaceAll(",", "&#44;")
    			.replace(".", "&#46;") //replace, not replaceAll, so it isn't treated like a regex
    			.replaceAll("<", "&#60;")
    			.replaceAll(">", "&#62;")
    			.replaceAll("\\\\", "&#92;");

    }
        
	/**
	 * Fills the container with the same figures as the XML variant, but unmultiplied: ext_Cost,
	 * ext_SFN and ext_RCS are per item, and the cost per unit comes from getCostPerUnitFromDB
	 * instead of getCostPerUnit.
	 */
	public void addExtraQuoteInfo(CostInfoContainer lBuff)
	{  
		lBuff.ext_class= this.getClass();//a Class, not a string
	    
		if( IceBoxConfiguration.isCostView()&& IceBoxConfiguration.isDealerPriceView())
		{
			lBuff.ext_option= this.getCurrentOption().getId();
			lBuff.ext_CostPerUnit= this.getCostPerUnitFromDB();
			lBuff.ext_BaseCostPerUnit= getBaseCostPerUnit();
			lBuff.ext_SFNPerUnit= getSFNPerUnit();
			lBuff.ext_RCSPerUnit= getRCSPerUnit();
			lBuff.ext_Cost= getCost();
			lBuff.ext_SFN= getSFN();
	        lBuff.ext_RCS= getRCS();
			lBuff.ext_Count= getCount();
			lBuff.ext_Premium= getPricingPremium();

			lBuff.ext_Quantity= getItemQuantity();
			lBuff.ext_DisplayQuantitySmall= MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity());
			lBuff.ext_Units= getDisplayUnitsSymbol();
			lBuff.ext_UnitsName= getDisplayUnitsName();
			lBuff.ext_DisplayQuantityLarge= getQuoteDisplayQuantity(MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity()));
			lBuff.ext_DisplayUnits= getQuoteDisplayUnits();

			lBuff.ext_ListFactorAmount= getListPriceAdjustment();
			lBuff.ext_ListFactorMultiplier= getListPriceMultiplier();
			lBuff.ext_PriceIncrease= getPriceIncrease();

			lBuff.ext_MaterialFactor= getMaterialLabourFactor(); 
			String lManufacturer= getManufacturerForQuote();
			float lDWLExtraMultiplier= getDealerPriceMarkupMultiplier(lManufacturer);
			
			lBuff.ext_DealerMarkup= lDWLExtraMultiplier;
			lBuff.ext_DWL_PriceListMultiplier= getListPriceMultiplier();

			lBuff.ext_DealerPoints= PartnerPoints.getPartnerPointsForManufacturer(lManufacturer);

			lBuff.ext_WasteFactor= getWasteFactor();
			lBuff.ext_DisplayWasteFactor= Math.round(getWasteFactorDisplayValue()*100);
			lBuff.ext_IndirectFactorAmount= getIndirectFactorAmount(); 
			lBuff.ext_IndirectFactorMultiplier= getIndirectFactorMultiplier(); 
			lBuff.ext_IndirectComment= getIndirectComment();

			lBuff.ext_Comment= getAttributeValueAsString("Pricing_Comment");
			lBuff.ext_Date= getAttributeValueAsString("NewPriceDate");	
		}
		// The discount is stored as the fraction taken off, e.g. 0.15 for a discount factor of
		// 0.85.
		if( IceBoxConfiguration.isDealerPriceView())
		{
			lBuff.ext_Discount= (1-getDiscountOffList());
			lBuff.ext_DisplayDiscount= isDisplayDiscounts()+"";
		}
	}
	
	/**
	 * Writes the costing breakdown as ext_ tags; cost, SFN and RCS are multiplied by the count
	 * here.
	 */
	public void addExtraQuoteInfo(StringBuffer lBuff)
    {  
		addXMLTag(lBuff,"ext_class", this.getClass()+ "");
	
		if( IceBoxConfiguration.isCostView()&& IceBoxConfiguration.isDealerPriceView())
		{
			addXMLTag(lBuff,"disable_pricing_popup", IceBoxConfiguration.isPricingDisabled()+ "");
			
			addXMLTag(lBuff,"ext_option", this.getCurrentOption().getId()+ "");
			addXMLTag(lBuff,"ext_CostPerUnit", this.getCostPerUnit()+ "");
			addXMLTag(lBuff,"ext_BaseCostPerUnit", getBaseCostPerUnit()+ "");
			addXMLTag(lBuff,"ext_SFNPerUnit", getSFNPerUnit()+ "");
			addXMLTag(lBuff,"ext_RCSPerUnit", getRCSPerUnit()+ "");
			addXMLTag(lBuff,"ext_Cost", getCost()*getCount() +"");
			addXMLTag(lBuff,"ext_SFN", getSFN()*getCount()+ "");
	        addXMLTag(lBuff,"ext_RCS", getRCS()*getCount()+ "");
			addXMLTag(lBuff,"ext_Count", getCount()+ "");
			addXMLTag(lBuff,"ext_Premium", getPricingPremium()+"");

			addXMLTag(lBuff,"ext_Quantity", getItemQuantity()+"");
			addXMLTag(lBuff,"ext_DisplayQuantitySmall", MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity())+"");
			addXMLTag(lBuff,"ext_Units", getDisplayUnitsSymbol());
			addXMLTag(lBuff,"ext_UnitsName", getDisplayUnitsName());
			addXMLTag(lBuff,"ext_DisplayQuantityLarge", "" + getQuoteDisplayQuantity(MeasurementUtility.getCurrentMeasurementFromBaseUnits(getItemQuantity())));
			addXMLTag(lBuff,"ext_DisplayUnits", getQuoteDisplayUnits()+"");

			addXMLTag(lBuff,"ext_ListFactorAmount", getListPriceAdjustment()+"");
			addXMLTag(lBuff,"ext_ListFactorMultiplier", getListPriceMultiplier()+"");
			addXMLTag(lBuff,"ext_PriceIncrease", getPriceIncrease()+"");

			addXMLTag(lBuff,"ext_MaterialFactor", getMaterialLabourFactor()+""); 
			String lManufacturer= getManufacturerForQuote();
			float lDWLExtraMultiplier= getDealerPriceMarkupMultiplier(lManufacturer);
			
			addXMLTag(lBuff,"ext_DealerMarkup", lDWLExtraMultiplier+"");

			addXMLTag(lBuff,"ext_PriceIncrease", getPriceIncrease()+"");

			addXMLTag(lBuff,"ext_DealerPoints", PartnerPoints.getPartnerPointsForManufacturer(lManufacturer)+"");
			
			addXMLTag(lBuff,"ext_WasteFactor", getWasteFactor()+"");
			addXMLTag(lBuff,"ext_DisplayWasteFactor", Math.round(getWasteFactorDisplayValue()*100)+"");
			addXMLTag(lBuff,"ext_IndirectFactorAmount", getIndirectFactorAmount()+""); 
			addXMLTag(lBuff,"ext_IndirectFactorMultiplier", getIndirectFactorMultiplier()+"");
			addXMLTag(lBuff,"ext_IndirectComment", getIndirectComment());
		}
		if( IceBoxConfiguration.isDealerPriceView())
		{
	        addXMLTag(lBuff,"ext_rawMatID", getRawMaterialId());
	        DecimalFormat lDec= new DecimalFormat("####0.00");
			// The discount is shown as a percentage: a factor of 0.85 gives "15.00".
			float lSelectedPrice= (1-getDiscountOffList())*100;
			addXMLTag(lBuff,"ext_Discount", "" + lDec.format(lSelectedPrice));
			addXMLTag(lBuff,"ext_DisplayDiscount", isDisplayDiscounts()+"");
		}
    }

	/**
	 * Reads DWL_DisplayDiscounts from the solution; false when there is no solution or no
	 * attribute.
	 */
	public boolean isDisplayDiscounts()
	{
        Solution lSolution= getSolution();
		if(lSolution!= null)
		{	Attribute lAtt= lSolution.getAttributeObject("DWL_DisplayDiscounts");
			if(lAtt!= null)
			{	BooleanAttribute lISDDAtt= (BooleanAttribute)lAtt;
				return lISDDAtt.getCurrentValue();
			}
		}
		return false;
	}
	
	/** A final multiplier dealers can apply to their pricing; 1 when not set. */
	public float getIndirectFactorMultiplier()
	{	
		// A missing DWL_IndirectFactorMultiplier attribute leaves the multiplier at 1.
		Attribute lAtt= getAttributeObject("DWL_IndirectFactorMultiplier");
		float lAmount= 1;
		if(lAtt!= null)
		{	FloatAttribute lDWLAtt= (FloatAttribute)lAtt;  
			lAmount= lDWLAtt.getCurrentValue();
		}
        return lAmount;
	}

	protected String getDisplayUnitsSymbol()
    {
		// The symbol index is one less than the units power, so power 1 maps to index 0.
		return MeasurementUtility.getMeasurementUnitSymbol(getQuoteUnitsPower()- 1);
    }
	
	protected String getDisplayUnitsName()
    {
		return MeasurementUtility.getMeasurementUnitName(getQuoteUnitsPower()- 1);
    }
	
	/**
	 * Combines comment and price date, with "No Comment" and "No Date" standing in for missing
	 * values, e.g. "No Comment (Updated: No Date)".
	 */
	protected String getIndirectComment()
	{
		String lComment= getAttributeValueAsString("Pricing_Comment");
		String lDate= getAttributeValueAsString("NewPriceDate");

		if(lComment== null)
			lComment= "No Comment";
		if(lDate== null)
			lDate= "No Date";
		
		lComment+= " (Updated: "+ lDate+ ")";

		return lComment;
	}

	/**
	 * A non-empty Description attribute wins; otherwise the option description is used, with the
	 * manufacturing description appended after " - " when ShowManufDescInQuotes is true.
	 */
	public String getQuoteDescription()
	{
		if(this.containsAttributeKey("Description"))
		{
			String lDescription= getAttributeValueAsString("Description");

			if(lDescription.length() > 0)
			{
				return lDescription;
			}
		}
		OptionObject lCurrentOption= getCurrentOption();
		String lDescription= lCurrentOption.getDescription();
		
		BooleanAttribute lWriteBoolean= ((BooleanAttribute)lCurrentOption.getAttributeObject("ShowManufDescInQuotes"));
		
		if(lWriteBoolean!= null&& lWriteBoolean.getCurrentValue())
		{
			Attribute lManufAtt= lCurrentOption.getAttributeObject("Manufacturing_Description");
			if(lManufAtt!= null)
			{
				String lDescAdd= lManufAtt.getValueAsString();
				if(lDescAdd!= null&& lDescAdd.trim().length()> 0)
					lDescription+= " - "+ lDescAdd;
				else
					lDescription+= " - there is no Manufacturing_Description";
			}
		}
        return lDescription;
	}
	
	public String getQuoteDetailLine()
    {	String lBuffy= "";
    	return lBuffy;
    }

    /**
     * Default length of 1; wrapLines divides tag lengths by half of it.
     */
    public float getLength() {
        return 1.0f;
    }
    
    public String getLargeQuoteImageFilename(int index)
    {
    	return getLargeQuoteImageFilename();
    }
    
    /**
     * When both option icon attributes exist and the file exists, returns its absolute path with
     * forward slashes; otherwise prefixes "../../" to the icon path or to LARGE_QUOTE_IMAGE.
     */
    public String getLargeQuoteImageFilename()
    {
 	   String lImageFilename; 
 	   
 	   if ((this.getCurrentOption().getAttributeValueAsString("Option_Icon_Path") != null) &&
 			   (this.getCurrentOption().getAttributeValueAsString("Option_Large_Icon_File") != null))
 	   {
 		   lImageFilename = this.getCurrentOption().getAttributeValueAsString("Option_Icon_Path") +
 					this.getCurrentOption().getAttributeValueAsString("Option_Large_Icon_File");
 		   File lFile = new File(lImageFilename);
 		   if (lFile.exists() && lFile.isFile())
 		   {
 			   	return lFile.getAbsolutePath().toString().replaceAll("\\\\", "/");
 		   }  
 	   }
 	   else
 		   lImageFilename = this.getAttributeValueAsString("LARGE_QUOTE_IMAGE");
 	   
 	   return "../../" + lImageFilename;
    }
    
    /**
     * Walks from the leaf upward while the nodes are material entities and returns true at the
     * first whose Material value equals iMaterialAtt exactly.
     */
    public boolean leafOrParentMatches(MaterialEntity iEntity, String iMaterialAtt)
    {	boolean lIsMatch = false;
    	TreeNode lTemp = iEntity;
    	do
    	{	if (iMaterialAtt.equals(((MaterialEntity)lTemp).getAttributeValueAsString("Material")))
    		{	lIsMatch = true;
    			return lIsMatch;
    		}
    		lTemp = lTemp.getParent();
    	}
    	while (lTemp != null && lTemp instanceof MaterialEntity);
    	return lIsMatch;
    }

	/**
	 * With a material name, returns the finish family of the first leaf material that matches by
	 * itself or an ancestor and has a non-empty family, or "" when none does; with null, returns
	 * this entity's own finish family.
	 */
	public String getRenderFinishFamily(String iMaterialAtt) 
	{
	    String lFinishFamily;
	    if (iMaterialAtt != null)
	    {
	    	lFinishFamily = "";
	        for (MaterialEntity lMatEnt : getLeafMaterials())
	        {
	            if ((iMaterialAtt == null) || (leafOrParentMatches(lMatEnt, iMaterialAtt)))
	            {
	                String lMatFinishFamily = lMatEnt.getFinishFamily();
	                if (lMatFinishFamily != null && !lMatFinishFamily.equals("")) 
	                {
	                	return lMatFinishFamily;
	                }
	            }
	        }
	        return lFinishFamily;
	    } 
	    lFinishFamily = this.getFinishFamily();
        return lFinishFamily;
	}

	/**
	 * Takes the finish family from the last qualifying material child, since each match overwrites
	 * the previous one; tile edges are skipped, and DWL_FinishFamily is the fallback when no
	 * family is found.
	 */
	public String getFinishFamily() 
	{	
		String lFinishFamily = "";
		MaterialEntity lTopLevelMaterialObject = null;
		Iterator<?> lIterator = this.getChildren();
        while(lIterator.hasNext())
        {
        	Object lNext = lIterator.next();
            if((lNext instanceof MaterialEntity || lNext instanceof MaterialAreaEntity
            			|| lNext instanceof MaterialLinearEntity || lNext instanceof Material)) 
            {//the finish family is stored on the MaterialEntity
            	BooleanAttribute lContainsFinishFamilyAtt = (BooleanAttribute)((EntityObject)lNext).getAttributeObject("DWL_ContainsFinishFamily");
            	if(lContainsFinishFamilyAtt == null				//a missing attribute allows the material to have a finish family
            			|| lContainsFinishFamilyAtt.getCurrentValue())	//a present attribute must be true to allow it
            	{
            		if(!(lNext instanceof GenericTileEdge))
            			lTopLevelMaterialObject = (MaterialEntity)lNext;//doesn't matter exactly what Material we find, we need its attributes.
            	}
            }
        }
		if (lTopLevelMaterialObject != null)
        {	MaterialEntity lTopLevelMaterialEntity = null;
        	
        	// Two-sided materials use the child material with the highest finish family priority;
        	// other materials use their final material.
        	if (lTopLevelMaterialObject.containsAttributeKey("DWL_SideA_Material")
        			&& lTopLevelMaterialObject.containsAttributeKey("DWL_SideB_Material"))
        	{
        		int lHighestPriority = Integer.MIN_VALUE;
        		
        		for (MaterialEntity lME : lTopLevelMaterialObject.getChildrenByClass(MaterialEntity.class, false, true))
        		{
        			int lMEPriority = lME.getFinishFamilyPriority();
        			
        			if(lMEPriority >= lHighestPriority)//on a tie the later leaf wins
        			{
        				lHighestPriority = lMEPriority;
        				lTopLevelMaterialEntity = lME;
        			} 			
        		}
        	}
        	else
        		lTopLevelMaterialEntity = lTopLevelMaterialObject.getFinalMaterial();
        	
        	if (lTopLevelMaterialEntity != null)
        		lFinishFamily = lTopLevelMaterialEntity.getFinishFamily();
       }

		if (lFinishFamily.trim().equalsIgnoreCase(""))
		{
			lFinishFamily= getAttributeValueAsString("DWL_FinishFamily")== null? "" : getAttributeValueAsString("DWL_FinishFamily");
		}
		
	    return lFinishFamily;
	}
	
	/**
	 * RawMatId value, or "" when absent.
	 */
	public String getRawMaterialId()
	{
		String lRawId = "";
		
		Attribute lAtt = getAttributeObject("RawMatId");
		if (lAtt!=null)
			lRawId = lAtt.getValueAsString();
		
		return lRawId;
	}

	/**
	 * Adds this entity's drawing number to the accumulator when the attribute exists; subclasses
	 * can add more drawings.
	 */
	public void getDrawingNumber(DrawingNumber drawingNumber) {
		String drawing = getAttributeValueAsString(getDrawingNumberAttributeKey());
		if (drawing != null) {
			drawingNumber.addDrawing(drawing);
		}
	}

	/**
	 * Collects into a fresh accumulator and returns its combined string.
	 */
	public final String getDrawingNumber() {
		DrawingNumber drawingNumber = new DrawingNumber();
		getDrawingNumber(drawingNumber);
		return drawingNumber.getDrawingString();
	}

	protected String getDrawingNumberAttributeKey() {
		return "DrawingNumber";
	}

	public String getPartNumber() {
		return getDrawingNumber();
	}

	/**
	 * Builds the quote XML for a report with the report's image requirement in effect and parses
	 * it into a DOM element; parse failures print a stack trace and return null.
	 */
	@Override
	public Element getXMLRoot(Report report) {
		boolean oldRequiresImages = reportRequiresImages();
		setReportRequiresImages(report.requiresImages());
		DocumentBuilderFactory factory = IceApp.getDocumentBuilderFactory();
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			// The XML is wrapped in a Quote root element so that getQuoteXML's sibling tags form
			// one document.
			StringBuffer buff = new StringBuffer("<?xml version='1.0' encoding='Windows-1252' ?><Quote>");
			getQuoteXML(buff, report.getQuoteXMLType(), -1);
			buff.append("</Quote>");
			String xml = buff.toString();
			Element root = builder.parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement();
			setReportRequiresImages(oldRequiresImages);
			return root;
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Writes every quote tag for this entity into buff; images are refreshed and materials
	 * compiled first so the later tags reflect current data.
	 */
	public void getQuoteXML(StringBuffer buff, int quoteType, int parentCount) {

		if (reportRequiresImages()) {
			refreshQuoteImage();
		}

		compileMaterialList();
		String details = getMaterialDetails();

		getQuoteNotesXML(buff, getQuoteNotes());
		String tagName = getTagNameAttribute();

		addXMLTag(buff, "description", replaceReservedCharForDesc(getQuoteDescription(), true));
		addXMLTag(buff, "descriptionDetails", getQuoteDetailLine() + " " + details);
		addXMLTag(buff, "materials", getQuoteFormattedMaterialDescriptions());
		addXMLTag(buff, "manufacturing_description", getManufacturingDescription());
		addXMLTag(buff, "price_status", isItemPricingCorrect() ? "1" : "0");
		addXMLTag(buff, "price_status_ignore", isZeroPricingIgnored() ? "1" : "0");
		addXMLTag(buff, "Manufacture_Ready", isReadyForManufacturing() + "");
		addXMLTag(buff, "is_report_only", isReportOnly() + "");

		// The tag name is written only when user tag comparison applies to this entity.
		if (canQuoteCompareUserTags()) {
			addXMLTag(buff, "Tag_Name", replaceReservedCharForDesc(tagName, true));
		}

		if (showShippableTagsOnQuote()) {
			addXMLTag(buff, "Report_Tag", getShippingTag());
		}

		addXMLTag(buff, "hash", "" + hashCode());
		addXMLTag(buff, "midCondition", "" + getMidCondition());
		addExtraQuoteInfo(buff);

		// Add finish description
		addXMLTag(buff, "finish_family", getFinishFamily());
		addXMLTag(buff, "finish", getFinishDescription());

		// Add warnings information
		buff.append(getWarningsXML());

		// add sku information
		if (!getSKU().equalsIgnoreCase("")) {
			addXMLTag(buff, "sku", replaceReservedCharForDesc(getSKU(), true));
			addEscapedXMLTag(buff, "sku-caption", getSKU());
		}

		// Add order name
		if (getSolution() != null) {
			addXMLTag(buff, "order_name", getSolution().getIceFileNameWithoutExtension());
		}

		addXMLTag(buff, "RawMatId", getRawMaterialId());
		addXMLTag(buff, "DrawingNumber", getDrawingNumber());

		if (reportRequiresImages()) {
			String img = getXMLImage(true, parentCount);

			// A path starting with a backslash gets a leading dot, so "\img.gif" becomes
			// ".\img.gif".
			if (img.startsWith("\\")) {
				img = "." + img;
			}

			addXMLTag(buff, "quote-image", img);
			addXMLTag(buff, "det-image", img);
		}

		addXMLTag(buff, "centerPoint", getBasePoint3f().toString());
		addXMLTag(buff, "Type", getCurrentType().getId());
		addXMLTag(buff, "Option", getCurrentOption().getId());
		addXMLTag(buff, "AlternateOptionID", getAlternateOptionID());

		// Inserts large images only when the report requires images.
		if (reportRequiresImages()) {
			addXMLTag(buff, "large-image", getLargeQuoteImageFilename(parentCount));
		}
		addXMLTag(buff, "manufacture_label", getManufactureLabel());
		addXMLTag(buff, "manufacturer_code", getManufacturerCode());
		addXMLTag(buff, "graphic_file", getGraphicFileAttribute());
		
		// Sub-children are gathered into a new compiler; without any, the optional details are
		// written, otherwise the quote-children block.
		subBucketCompiler = new ChildBucketCompiler(reportRequiresImages());
		compileListOfSubChildren(subBucketCompiler, quoteType);
		if (subBucketCompiler.getAllSubChildrenVector().size() == 0) {
			if (IceBoxConfiguration.isEnableQuoteExpand()) {
				addXMLTag(buff, "details", getMyDetailsXML(quoteType, 1));
			}
		} else {
			addXMLTag(buff, "quote-children", subBucketCompiler.getXML("quote-child", quoteType, 1));
		}

		// manufacturing information
		addXMLTag(buff, "isShippable", "" + isManufactureAssemblyPart());
		addXMLTag(buff, "ManufactureTag", getManufactureTag());
		addXMLTag(buff, "MA_ID_Tag", getManufactureAssemblyIDTag());
		addXMLTag(buff, "MA_Type_Tag", getMATTText());
		addXMLTag(buff, "MSGR_TAG", getShippingTag());
	}

	/**
	 * Collects the XML warning reasons of this entity and of every ancestor up to the root; the
	 * set removes duplicates by equals.
	 */
	public Set<WarningReason> getBranchWarnings() {
		Set<WarningReason> totalWarnings = new HashSet<>();
		for (EntityObject entity = this; entity != null; entity = entity.getParentEntity()) {
			if (entity.checkXMLWarnings(false)) {
				for (WarningReason reason : entity.getXMLWarningReasons(false)) {
					totalWarnings.add(reason);
				}
			}
		}
		return totalWarnings;
	}

	/**
	 * Joins the notes of red warnings along the branch that have non-empty notes, each as
	 * number-note, with " _,_ " between; the order follows the hash set.
	 */
	public String getReviewBoardComments() {
		Set<String> comments = new HashSet<>();

		for (WarningReason reason : getBranchWarnings()) {
			if (reason.getWarningLevel().getWarningType() == WarningType.RED) {
				WarningMetaData data = WarningMetaDataManager.instance().get(reason);
				if (data != null && !data.getNote().isEmpty()) {
					comments.add(reason.getWarningNumber() + "-" + data.getNote());
				}
			}
		}

		StringBuilder commentList = new StringBuilder();
		boolean first = true;
		
		for (String comment : comments) {
			if (first) {
				first = false;
			} else {
				commentList.append(" _,_ ");
			}
			commentList.append(comment);
		}
		
		return commentList.toString();
	}

	/**
	 * Joins the material descriptions with ", " while holding the same lock as
	 * compileMaterialList.
	 */
	public String getMaterialDetails() {
		String details = "";

		synchronized (materials) {
			for (Iterator itr = materials.iterator(); itr.hasNext();) {
				QuoteMaterialContainer qmc = (QuoteMaterialContainer) itr.next();
				details += qmc.getDescription();
				if (itr.hasNext()) {
					details += ", ";
				}
			}
		}

		return details;
	}

	/**
	 * Gets quote notes
	 */
	public final Collection<String> getQuoteNotes() {
		Collection<String> ret = new TreeSetStringUtility<>();

		getQuoteNotes(ret);

		return ret;
	}

	/**
	 * Hook for subclasses to add quote notes; none are added here.
	 */
	public void getQuoteNotes(Collection<String> ret) {

	}

	/**
	 * Adds quote notes to the given StringBuffer
	 */
	public void getQuoteNotesXML(StringBuffer buff, Collection<String> quoteNotes) {
		StringBuffer sb = new StringBuffer();

		for (String quoteNote : quoteNotes) {
			addXMLTag(sb, "QuoteNote", quoteNote);
		}

		addXMLTag(buff, "QuoteNotes", sb.toString());
	}

	/**
	 * returns the warnings of this item as XML.
	 */
	protected String getWarningsXML() {
		StringBuffer buf = new StringBuffer();
		if (checkXMLWarnings(true)) {
			addXMLTag(buf, "hasWarnings", "1");
			Vector warnings = getXMLWarningReasons(true);
			buf.append("<warnings>");
			for (int i = 0; i < warnings.size(); i++) {
				String[] warningDescs = Quote.XMLEncode(((WarningReason) warnings.elementAt(i)).getReason()).split("\n");
				buf.append("<warning>");
				buf.append(" <img>" + "../../" + ((WarningReason) warnings.elementAt(i)).getIconPath() + "</img>");
				buf.append(
						" <number>" + ((WarningReason)warnings.elementAt(i)).getWarningDisplayNameForQuote() + "</number>");
				buf.append("<descs>");
				for (int j = 0; j < warningDescs.length; j++) {
					buf.append(" <desc>" + warningDescs[j] + "</desc>");
				}
				buf.append("</descs>");
				buf.append("</warning>");
			}
			buf.append("</warnings>");
		} else {
			addXMLTag(buf, "hasWarnings", "0");
		}

		return buf.toString();
	}

	/**
	 * returns Strings for children warnings.
	 */
	protected String getWarningsXMLForChildren() {
		StringBuffer buf = new StringBuffer();
		String warnings = getWarningsForChildren();
		if (warnings == null || warnings.trim().equalsIgnoreCase("")) {
			addXMLTag(buf, "hasWarning", "0");
		} else {
			addXMLTag(buf, "hasWarning", "1");

			addXMLTag(buf, "warnings", getChildrenWarningsXML());
		}

		return buf.toString();
	}

	/**
	 *
	 * @return The graphic filename specific to that item, might be blank for
	 *         some items
	 */
	private String getGraphicFileAttribute() {
		String graphicFilenamePath = "";
		if (containsAttributeKey("GraphicFilePath")) {
			graphicFilenamePath = getAttributeValueAsString("GraphicFilePath");
		}
		return graphicFilenamePath;
	}

	/**
	 * AlternateOptionID when set, otherwise the current option id.
	 */
	@Override
	public String getAlternateOptionID() {
		String currentValue = getAttributeValueAsString("AlternateOptionID");
		if (currentValue != null) {
			return currentValue;
		}

		// default value
		return getCurrentOption().getId();
	}

	/**
	 * Adds this entity to the compiler when flagged as a sub-child and recurses into typeable
	 * children that are not quote stoppers, so a quote stopper's subtree belongs to its own quote
	 * line.
	 */
	public void compileListOfSubChildren(ChildBucketCompiler subBucketCompiler, int quoteType) {
		if (isItemASubChild()) {
			subBucketCompiler.add(this);
		}

		EntityObject object = null;
		for (int i = 0; i < getChildCount(); i++) {
			object = (EntityObject) getChildAt(i);
			if (object instanceof TypeableEntity) {
				TypeableEntity entObj = (TypeableEntity) object;
				if (!entObj.isItemQuoteStopper()) {
					entObj.compileListOfSubChildren(subBucketCompiler, quoteType);
				}
			}
		}
	}

	/**
	 * default implementation: returns the detail XML of this item unless it
	 * is a quote stopper
	 */
	@Override
	public String getChildDetailXML(int quoteType, int parentCount) {
		StringBuffer quoteBuffer = new StringBuffer();
		if (!isItemQuoteStopper()) {
			quoteBuffer.append(getMyDetailsXML(quoteType, parentCount));
		}
		return (quoteBuffer.toString());
	}

	/**
	 * Parent count times own count, so 3 parents with 2 each give 6.
	 */
	protected int calculateTotalCount(int parentCount) {
		return parentCount * getCount();
	}

	/**
	 * Only positive amounts count as priced.
	 */
	protected boolean hasPriceForDetailsXML(float amount) {
		return amount > 0f;
	}

	/**
	 * Writes this entity's detail item when it is displayable, priced or quote visible and its
	 * count is positive, then the details of children that are neither sub-children nor quote
	 * stoppers.
	 */
	@Override
	protected String getMyDetailsXML(int quoteType, int parentCount) {
		StringBuffer detailsBuffer = new StringBuffer();
		float price = getOwnAmount(quoteType, true);
		// An item failing its pricing status is recorded in the zero-priced list of the owning
		// quote stopper.
		if (!isMyPricingStatusOK(price, calculateTotalCount(parentCount))) {
			addReferenceToZeroPricedItem(this);
		}
		if (isItemDisplayableInDetails() || hasPriceForDetailsXML(price) || isQuoteVisibleItem()) {
			if (getCount() > 0) {
				detailsBuffer.append(getDetailXML("detail-item", price, quoteType, parentCount));
			}
		}

		EntityObject entity = null;
		for (int i = 0; i < getChildCount(); i++) {
			entity = getChildEntityAt(i);
			if (entity instanceof TypeableEntity && !((TypeableEntity) entity).isItemASubChild()
					&& !((TypeableEntity) entity).isItemQuoteStopper()) {
				// Each child temporarily takes this entity's image requirement and gets its own
				// back afterwards.
				boolean b = entity.reportRequiresImages();
				entity.setReportRequiresImages(reportRequiresImages());
				// The child receives this entity's own count as its parent count.
				detailsBuffer.append(entity.getChildDetailXML(quoteType, getCount()));
				entity.setReportRequiresImages(b);
			}
		}

		return detailsBuffer.toString();
	}

	/**
	 * Entities carrying cost data need a positive price and a non-zero count; every entity also
	 * needs an available option, e.g. a price of 0 with a Cost attribute fails.
	 */
	protected boolean isMyPricingStatusOK(float price, int totalCount) {
		if (hasCostInfo()) {
			if (price <= 0 || totalCount == 0) {
				return false;
			}
		}

		return getCurrentOption().isAvailable();
	}

	/**
	 * True when the type of expectedParent is among the types required by this entity's option.
	 */
	public boolean checkType(TypeableEntity expectedParent) {
		for (RequiredChildTypeContainer typeCon : getCurrentOption().getTypeKeyList()) {
			if ((typeCon == null) || (typeCon.getType() == null)) {
				continue;
			}

			if (expectedParent.getCurrentType().equals(typeCon.getType())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Removes and destroys the first child whose type equals the given entity's type; the loop
	 * stops right after, so the iterator is never advanced over the changed children.
	 */
	public void removeExistingType(TypeableEntity entity) {
		for (Iterator itr = getChildren(); itr.hasNext();) {
			EntityObject obj = (EntityObject) itr.next();

			if (obj instanceof TypeableEntity) {
				if (((TypeableEntity) obj).getCurrentType().equals(entity.getCurrentType())) {
					removeFromTree(obj);
					obj.destroy();
					break;
				}
			}
		}
	}

	/**
	 * Reads QuoteSubChild; missing means not a sub-child.
	 */
	public boolean isItemASubChild() {
		boolean status = false;
		BooleanAttribute booleanAttribute = (BooleanAttribute) getAttributeObject("QuoteSubChild");
		
		if (booleanAttribute != null) {
			status = booleanAttribute.getCurrentValue();
		}

		return status;
	}

	/**
	 * For a sub-child writes one quote-child element whose price is the own amount times the total
	 * count unless it is a quote stopper; own 10, parent 2 and count 3 give 60.
	 */
	@Override
	public String getQuoteSubChildrenXML(int quoteType, int parentCount) {
		StringBuffer buf = new StringBuffer();

		float price = getOwnAmount(quoteType, true);
		int totalCount = parentCount * getCount();

		if (isItemASubChild()) {
			if (!isItemQuoteStopper()) {
				price = price * totalCount;
			}
			buf.append(getSubChildXML("quote-child", price, quoteType, totalCount));
		}

		return buf.toString();
	}

	/**
	 * Reads IsManufactureAssemblyPart; missing means not part of an assembly.
	 */
	public boolean isManufactureAssemblyPart() {
		boolean shippable = false;
		if (containsAttributeKey("IsManufactureAssemblyPart")) {
			shippable = ((BooleanAttribute) getAttributeObject("IsManufactureAssemblyPart")).getCurrentValue();
		}

		return shippable;
	}

	/**
	 * Writes a tag whose content is encoded by Quote.XMLEncode.
	 */
	protected void addXMLTag(StringBuffer sb, String tagName, String content) {
		sb.append("<");
		sb.append(tagName);
		sb.append(">");
		sb.append(Quote.XMLEncode(content));
		sb.append("</");
		sb.append(tagName);
		sb.append(">");
	}

	// this does not XMLencode
	protected void addEscapedXMLTag(StringBuffer sb, String tagName, String content) {
		sb.append("<");
		sb.append(tagName);
		sb.append(">");
		sb.append(replaceReservedCharForDesc(content, false).replaceAll("&", "&amp;"));
		sb.append("</");
		sb.append(tagName);
		sb.append(">");
	}

	/**
	 * selects the object passed in
	 *
	 * @param b
	 *            boolean true to select, false to deselect
	 */
	@Override
	public void setSelected(boolean b) {
		setSelected(b, getSolution());
	}

	@Override
	public void setSelected(boolean b, Solution sol) {
		// Nothing happens when the state is unchanged; with a null solution only the flag changes.
		if (this.selected != b) {
			this.selected = b;

			if (sol != null) {
				if (b) {
					sol.addSelectedEntity(this);
				} else {
					sol.removeSelectedEntity(this);
				}
			}
		}
	}

	/**
	 * true if the object is selected, false if not.
	 */
	@Override
	public boolean isSelected() {
		return selected;
	}

	/**
	 * Scans a HashMap, so which matching attribute is last depends on its iteration order; null
	 * when none qualifies.
	 */
	public Attribute getStaticIndicatorAttribute(HashMap attributes) {
		Attribute returnValue = null;
		// returns the last attribute that is an indicator and not static.

		Object[] keyArray = attributes.keySet().toArray();
		for (int i = 0; i < keyArray.length; i++) {
			Attribute attr = (Attribute) attributes.get(keyArray[i]);
			if (attr.getAttributeProxy().isIndicator()
					&& !attr.getAttributeProxy().isStatic()) {
				returnValue = attr;
			}
		}

		return returnValue;
	}

	public Vector getMaterialsList() {
		return materialsList;
	}

	public void setMaterialsList(Vector materialsList) {
		this.materialsList = materialsList;
	}

	/**
	 * Default to return null. Override for specific behavior.
	 */
	protected QuoteMaterialContainer findColor() {
		return null;
	}

	/**
	 * Public wrappers for the default value lookups.
	 */
	public Attribute findDefaultValueLookingDownPublic(Attribute a, Collection<IceEntity> childEntities, IceEntity ent) {
		return findDefaultValueLookingDown(a, childEntities, ent);
	}

	public Attribute findDefaultValueLookingUpPublic(Attribute a, Collection<IceEntity> childEntities, IceEntity ent) {
		return findDefaultValueLookingUp(a, childEntities, ent);
	}

	/**
	 * Writes type, option and light-weight type ids (empty when none), plus catalog name and part
	 * name when the option comes from a catalog.
	 */
	@Override
	protected void writeXMLFields(XMLWriter xw, PersistentFileManager.FileWriter fw) throws IOException {
		super.writeXMLFields(xw, fw);
		xw.writeTextElement("type", getCurrentType().getId());
		xw.writeTextElement("option", getCurrentOption().getId());
		xw.writeTextElement("lwtype", getLwTypeCreatedFrom() != null ? getLwTypeCreatedFrom().getId() : "");

		if (getCurrentOption() instanceof CatalogOptionObject) {
			xw.writeTextElement("catalogName", ((CatalogOptionObject) getCurrentOption()).getCatalogDatabase());
			xw.writeTextElement("partName", ((CatalogOptionObject) getCurrentOption()).getPartName());
		}
	}

	/**
	 * Restores type, option and light-weight type from XML, passing each name through the upgrade
	 * tables so that renamed ids still resolve.
	 */
	@Override
	protected void setFieldInfoFromXMLGeneralInternal(Node node, IceEntity parentEntity,
			PersistentFileManager.FileReader fr) {
		super.setFieldInfoFromXMLGeneralInternal(node, parentEntity, fr);

		String typeName = getStringValueFromXML("type", node, "");
		String lwTypeName = getStringValueFromXML("lwtype", node, null);
		// The first upgrade call receives the light-weight type name and the stored type name, and
		// its result is used to look up the type.
		typeName = upgradeTypeName(lwTypeName, typeName, node);
		currentType = Solution.typeObjectByName(typeName);
		String optionName = "";
		// The type's default option id is the fallback when the XML has no option, so the type
		// must resolve first.
		optionName = getStringValueFromXML("option", node, currentType.getDefaultOption().getId());
		optionName = upgradeOptionName(optionName);
		OptionObject opt = Solution.optionObjectByName(optionName);

		// The type name is upgraded again with the resolved option name and looked up a second
		// time.
		typeName = upgradeTypeName(typeName, optionName);
		currentType = Solution.typeObjectByName(typeName);

		OpenCommand.addLoadedOption(this, opt);
		if (IceBoxApp.LOAD_COMPARE && (opt != null)) {
			SolutionComparor.getInstance().addEntity(this, opt);
		}

		// A loaded option is accepted only if it is still among the type's possible options.
		if (currentType.getPossibleOptionVector().contains(opt)) {
			currentOption = opt;
		}
		// Hook that lets subclasses pick a replacement when the stored option was rejected.
		selectNextBestOption(opt);
		if (currentOption == null) {
			if (currentType != null) {
				// The type's default option is the last fallback.
				currentOption = currentType.getDefaultOption();
			}
		}

		// The light-weight type is restored only when the XML carried one.
		if (lwTypeName != null) {
			this.lwTypeCreatedFrom = Solution.lwTypeObjectByName(upgradeLWTypeName(lwTypeName));
		}
	}

	/**
	 * Hook for choosing a substitute option on load; does nothing here.
	 */
	protected void selectNextBestOption(OptionObject tryThisOption) {

	}

	/**
	 * Option filtering during solve is off by default.
	 */
	public boolean validateOptionsOnSolve() {
		return false;
	}

    /**
     * Chooses the option that fits the local attribute values. Candidates are reversed, the type's
     * default option is moved to the front, and each priority attribute held locally narrows them.
     * For [A,B,C] with default B the list becomes [B,A,C]; if Width keeps A and C and Color keeps
     * only C, C is returned.
     */
    public OptionObject changeOptionObject() {
        getAttributeHashMap().loadAll();

        Map attributeHashMap = getAttributeHashMap();
        // The priority list is created from the type when it has none.
        Priority priorities[] = getCurrentType().getPriorityList();
        if (priorities == null) {
            priorities = getCurrentType().createAttPriorityList();
        }

        Vector<OptionObject> possibleOptions;
        // These entity kinds take their candidates from getPossibleOptions, which subclasses can
        // narrow; all others use every possible option of the type.
        if ((this instanceof GenericSupportEntity) || (this instanceof BasicInternalExtrusion) || (this instanceof TaskLight) || (this instanceof OverheadDoor) || (this instanceof TriggerUser && ((TriggerUser) this).filterLocalPossibleOptions())) {
            possibleOptions = getPossibleOptions();
        } else {
            possibleOptions = currentType.getPossibleOptionVector();
        }

        // if validateOptionsOnSolve local set is true, filter possible options
        possibleOptions = doValidateOptionsOnSolve(possibleOptions);

        // candidates in reverse order
        Vector<OptionObject> possibleOptions2 = new Vector<>();
        for (int i = possibleOptions.size() - 1; i >= 0; i--) {
            possibleOptions2.add(possibleOptions.get(i));
        }

        // A single candidate is returned at once, before the default is moved.
        if (possibleOptions2.size() == 1)
            return possibleOptions2.get(0);
        else if (possibleOptions2.remove(getCurrentType().getDefaultOption())) {
            possibleOptions2.add(0, getCurrentType().getDefaultOption());
        }
        if (possibleOptions2.size() == 0) {
            // No candidates at all raises TypeWithNoOptionsException naming the type.
            throw new TypeWithNoOptionsException("Type ID:'" + currentType.getId() + "', Description:'" + currentType.getDescription() + "' has no possible options.");
        }

        Attribute att = null;

        boolean allowTensionThisItem = false;

        // narrow the candidates by the priority ordered attributes
        for (int i = 0; i < priorities.length; i++) {

            // Check against ordered Current Value
            att = (Attribute) attributeHashMap.get(priorities[i].getAttributeID());

            if (att != null) {
                // The tension flag is raised only when the first priority attribute exists locally
                // and its proxy does not allow tension.
                if (i == 0 && !att.getAttributeProxy().isAllowTension()) {
                    allowTensionThisItem = true;
                }

                Vector<OptionObject> newPossibleOptions = filterPossibleOptionsByAttributeValues(possibleOptions2, att);

                if (newPossibleOptions.size() == 1) {
                    return newPossibleOptions.get(0);
                }

                // an attribute that matches nothing leaves the candidates unchanged
                if (newPossibleOptions.size() > 1) {
                    possibleOptions2 = new Vector<>(newPossibleOptions);
                }
            }
        }

        // With the flag raised, the current option survives if it is still possible; otherwise the
        // first remaining candidate, the default when it survived, is returned.
        if (allowTensionThisItem && currentOption != null && isPossibleOption(currentOption)) {
            return currentOption;
        } else {
            return possibleOptions2.get(0);
        }

    }

    /**
     * Passes the candidates through the indicator validation only when validateOptionsOnSolve is
     * enabled.
     */
    protected Vector<OptionObject> doValidateOptionsOnSolve(Vector<OptionObject> possibleOptions) {
        if (validateOptionsOnSolve()) {
            possibleOptions = IndicatorUtilities.validatePossibleOptions(possibleOptions, this);
        }
        return possibleOptions;
    }

    /**
     * Keeps the options, in order, whose value for the attribute matches; the result may be empty.
     */
    protected Vector<OptionObject> filterPossibleOptionsByAttributeValues(Vector<OptionObject> allPossibleOptions, Attribute attViewAs) {
        Vector<OptionObject> possibleOptions = new Vector<>();
        Iterator<OptionObject> it = allPossibleOptions.iterator();
        while (it.hasNext()) {
            OptionObject option = it.next();
            //Here we filter all remaining possible options to see if that attribute matches.
            if (isValidOption(attViewAs, option)) {
                possibleOptions.add(option);
            }
        }

        return possibleOptions;
    }

    /**
     * An option without the attribute never matches.
     */
    protected boolean isValidOption(Attribute attViewAs, OptionObject option) {
        boolean returnValue = false;
        Attribute attributeObject = option.getAttributeObject(attViewAs.getKey());
        if (attributeObject != null) {
            if (attributesMatch(attViewAs, attributeObject)) {
                returnValue = true;
            }
        }
        return returnValue;
    }

    /**
     * Matching defaults to attribute equality; subclasses can loosen it.
     */
    protected boolean attributesMatch(Attribute att1, Attribute att2) {
        return att1.equals(att2);
    }

    /**
     * Re-settles the option and runs the follow-up work: inheritance, the catalog part when the
     * solution is eager, catalog option flags and library link checks when the option instance
     * changed.
     */
    public void modifyCurrentOption() {
        // Attributes are loaded first so that settling sees complete values.
        getAttributeHashMap().loadAll();
        OptionObject originalOption = currentOption;
        OptionObject option = getSettledOption();

        // Changes are detected by instance identity, so reselecting the same option triggers none
        // of the follow-up work.
        if (option != originalOption && option != null) {
            optionChangedCadFlag = true;
        }
        handleAttributeInheritance();
        if (isEagerSolution()) {
            handleCatalogPart();
        }
        if (option != originalOption && option != null && option.getCatalogPart() != null) {
            setCatalogOptionsModified(true);
        }

        // Library link attributes are validated and an event carrying the old and new options is
        // sent to the link host.
        if (option != originalOption && option != null) {
            validateLibraryLinkAttributes();
            IceLibraryLinkUpdateEvent event = new IceLibraryLinkUpdateEvent();
            event.addData("originalOption", originalOption);
            event.addData("currentOption", option);
            validateLibraryLinks(event);
        }
    }

    /**
     * Does nothing when the entity has no library links host aspect.
     */
    protected void validateLibraryLinks(IceLibraryLinkUpdateEvent event) {
        IceLibraryLinksHostAspect linksHostAspect = findAspect(IceLibraryLinksHostAspect.class);
        if (linksHostAspect != null) {
            linksHostAspect.validateLinks(event);
        }
    }

    /**
     * For each library-link attribute: an existing link the host no longer accepts is cleared
     * together with its assignment, and an empty link receives the filter's default item or the
     * library's default and that assignment is applied.
     */
    private void validateLibraryLinkAttributes() {
        IceAttributesProvisoryAspect attributesAspect = getAspect(IceAttributesProvisoryAspect.class);
        IceLibraryLinksHostAspect linksHostAspect = findAspect(IceLibraryLinksHostAspect.class);
        if (linksHostAspect != null && attributesAspect.getAttributeMap() != null) {
            for (Map.Entry entry : attributesAspect.getAttributeMap().entrySet()) {
                Attribute value = (Attribute) entry.getValue();
                if (value instanceof LibraryLinkValueAttribute) {
                    LibraryLinkValueAttribute linkAttribute = (LibraryLinkValueAttribute) value;
                    IceLibraryItemShell itemShell = linkAttribute.getLibraryLink();
                    String libraryID = ((LibraryLinkAttributeProxy) value.getAttributeProxy()).getLibraryID();

                    try {
                        IceLibrary library = IceLibraries.getInstance().getLibrary(libraryID);
                        if (itemShell != null) {
                            //Implicitly check the shell
                            if (!linksHostAspect.validateLink(library, itemShell)) {
                                linkAttribute.setLibraryLink(null);
                                linkAttribute.setCurrentValueAsString("");
                                //Removal of library item
                                IceLibraryUtils.applyAssignmentToEntity(this, Collections.emptyList(), library);
                            }

                        } else {
                            LibraryItemFilter filter = linksHostAspect.getFilter(library);
                            IceLibraryItemShell shell = null;
                            if (filter == null) {
                                //No filter, default from library
                                shell = library.getDefaultItem();
                            } else {
                                //Use the filter to pick the default
                                shell = filter.getDefaultItem(library.getItems());
                            }
                            if (shell != null) {
                                linkAttribute.setLibraryLink(shell);
                                linkAttribute.setCurrentValueAsString(shell.getShortDescription());
                                //Assignment from default item
                                IceLibraryUtils.applyAssignmentToEntity(this, Arrays.asList(shell), library);
                            }
                        }
                    } catch (MissingIceLibraryException ex) {
                        // Missing library: leave the attribute as it is
                    }
                }
            }
        }
    }

    /**
     * Alternates option selection with reflective defaults and indicator updates until a pass
     * changes nothing, at most 50 passes, then releases attribute tension. If changes continue
     * until the 50th pass, a warning is logged and the last chosen option is returned anyway.
     */
    protected final OptionObject getSettledOption() {
        // Defaults are applied once before the first selection so it sees them.
        handleReflectiveDefaults();

        int cnt = 0;
        OptionObject newOption = null;
        boolean changed;
        do {
            cnt++;
            newOption = changeOptionObject();
            // Each chosen option is applied through the aspect before the defaults are checked
            // again.
            setCurrentOption(newOption);
            changed = handleReflectiveDefaults();
            boolean changeIndicators = modifyIndicators();
            if (changeIndicators || changed) {
                changed = true;
            }
        } while (changed && (cnt < 50));
        releaseAttributeTension();
        if (changed || cnt >= 50) {
            logger.warn("Could not finish reflective defaults properly. looped " + cnt + " times before giving up.  Attributes may not be set to correct defaults.");
        }
        return newOption;
    }

    /**
     * For every priority attribute whose proxy does not allow tension, a local value that differs
     * from the option's is overwritten with the option's, so local Width "30" against option Width
     * "36" becomes "36".
     */
    protected final void releaseAttributeTension() {
        getAttributeHashMap().loadAll();
        HashMap attrWeighStackMapVals = getAttributeHashMap();

        Priority [] priorit = getCurrentType().getPriorityList();
        if(priorit!=null) {
            for(Priority p : priorit) {
                Attribute att = (Attribute)attrWeighStackMapVals.get(p.getAttributeID());
                if(att!=null) {

                    if (!att.getAttributeProxy().isAllowTension()) {
                        Attribute optionAtt = currentOption.getAttributeObject(att.getKey());

                        if(optionAtt !=null) {

                            if(!optionAtt.equals(att)) {
                                att.setCurrentValueAsString(optionAtt.getValueAsString());
                            }


                        }
                    }
                }
            }
        }
    }

    /**
     * Hook reporting whether indicator values changed during settling; none change here.
     */
    protected boolean modifyIndicators() {
        return false;
    }

    /**
     * Links the current option to its catalog part and returns whether that changed anything.
     */
    @Override
    public final boolean handleCatalogPart() {
        boolean changed;
        //do the necessary handling of bom items if this type has options for it.

        changed = getCurrentOption().linkToCatalogPart(true);

        return changed;
    }

    /**
     * Marks every catalog option entity in the subtree as modified so that each is solved again.
     */
    protected void setCatalogOptionsModified(boolean configChanged) {
        List optionVec = this.getChildrenByClass(BasicCatalogOption.class, true, true);
        Iterator it = optionVec.iterator();
        while (it.hasNext()) {
            BasicCatalogOption option = (BasicCatalogOption) it.next();
            option.setModified(true);
        }
    }


    /**
     * Resolves a type through the world light-weight type table; a null id returns null quietly,
     * an unknown id prints an error and returns null.
     */
    public TypeObject getTypeFromLWTypeId(String typeID) {
        TypeObject ret = null;
        if (typeID != null) {
            LightWeightTypeObject lwType = Solution.getWorldLightWeightTypes().get(typeID);

            if (lwType == null) {
                System.out.println("ERROR [TypeableEntity:getTypeFromLWTypeId] Could not find LWType for " + typeID + ". Current option: " + getCurrentOption().getId());

            } else {
                ret = lwType.getType();
            }
        }
        return ret;
    }

    @Override
    @Deprecated
    public LightWeightTypeObject getLwTypeCreatedFrom() {
        return lwTypeCreatedFrom;
    }

    /**
     * Notifies the child solver that sorting is needed only when the value changes and a parent
     * exists; the undo record is updated on every call.
     */
    @Deprecated
    public void setLwTypeCreatedFrom(LightWeightTypeObject lwTypeCreatedFrom) {
        if (this.lwTypeCreatedFrom != lwTypeCreatedFrom && getParentEntity() != null)
            getChildSolver().notifyNeedsSort();
        saveLWTypeForUndo(this.lwTypeCreatedFrom, lwTypeCreatedFrom);
        this.lwTypeCreatedFrom = lwTypeCreatedFrom;
    }

    /**
     * Keeps the undo record only while undo is enabled.
     */
    protected void saveLWTypeForUndo(LightWeightTypeObject oldLWType, LightWeightTypeObject newLWType) {
        if (UndoManager.isUndoEnabled()) {
            if (lwTypeUndo == null) {
                lwTypeUndo = new LWTypeUndo(this);
            }
            lwTypeUndo.saveForUndo(oldLWType, newLWType);
        } else
            lwTypeUndo = null;//clear existing
    }

    /**
     * Adds three rows (materialsList, descriptionDetails and itemSKU) after the base debug rows.
     */
    @Override
    public Object[][] getRowValuesForDebugGui() {
        Object[][] superRows = super.getRowValuesForDebugGui();
        Object[][] rows = new Object[superRows.length + 3][2];
        // copy the super rows to the output
        for (int i = 0; i < superRows.length; i++) {
            rows[i][0] = superRows[i][0];
            rows[i][1] = superRows[i][1];
        }
        rows[superRows.length + 0] = new Object[]{"materialsList", getMaterialsList()};
        rows[superRows.length + 1] = new Object[]{"descriptionDetails", descriptionDetails};
        rows[superRows.length + 2] = new Object[]{"itemSKU", itemSKU};
        return rows;
    }

    /**
     * Creates an entity of the type's entity class through its (String, TypeObject, OptionObject)
     * constructor; any listed reflection failure is logged and null is returned.
     */
    protected static TypeableEntity getTypeableEntityInstance(String id, TypeObject type, OptionObject option) {

        TypeableEntity typeableEntity = null;
        try {

            Class[] args = new Class[3];
            //Declaring the type of each argument
            args[0] = String.class;
            args[1] = TypeObject.class;
            args[2] = OptionObject.class;

            Constructor constructor = type.getEntityClass().getConstructor(args);
            typeableEntity = (TypeableEntity) (constructor.newInstance(id, type, option));
        } catch (NoSuchMethodException nsme) {
            logger.error("NoSuchMethodException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            nsme.printStackTrace();
        } catch (InvocationTargetException ite) {
            logger.error("InvocationTargetException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            ite.printStackTrace();
        } catch (IllegalArgumentException iare) {
            logger.error("IllegalArgumentException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            iare.printStackTrace();
        } catch (InstantiationException ie) {
            logger.error("InstantiationException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            logger.error("IllegalAccessException: [TypeableEntity.getTypeableEntityInstance()]" + type.getEntityClass());
            iae.printStackTrace();
        } catch (NullPointerException npe) {
            logger.error("NullPointerException: [TypeableEntity.getTypeableEntityInstance()]" + id + ", " + type.getId());
            npe.printStackTrace();
        }

        return typeableEntity;
    }

    /**
     * Child types are validated before the base class builds the frame structure.
     */
    @Override
    protected void validateAllChildrenTypeToCreateFrameStructureFromDB() {
        validateChildTypes();

        super.validateAllChildrenTypeToCreateFrameStructureFromDB();
    }


    /**
     * Candidate options used by changeOptionObject for some entity kinds and by isPossibleOption;
     * subclasses can narrow the list.
     */
    public Vector<OptionObject> getPossibleOptions() {
        return getCurrentType().getPossibleOptionVector();
    }

    /**
     * Returns the local map once one exists, otherwise the option's map as is.
     */
    public HashMap getNamedPointsHashMap() {
        if (namedPointHashMap != null)
            return namedPointHashMap;
        else
            return currentOption.getNamedPoints();

    }

    public HashMap getNamedRotationHashMap() {
        return namedRotationHashMap;
    }

    public HashMap getNamedScaleHashMap() {
        return namedScaleHashMap;
    }

    public Iterator getNamedPointsIterator() {
        return getNamedPointsHashMap().values().iterator();
    }

    public Iterator getNamedPointsKeyIterator() {
        return getNamedPointsHashMap().keySet().iterator();
    }

    /**
     * A name without a point is stored at the origin.
     */
    public void addNamedPoint(String pointName) {
        addNamedPoint(pointName, new Point3f(0, 0, 0));

    }

    /**
     * On the first call the option's points are cloned into a local map so that later changes do
     * not reach the option; the given point is stored as passed.
     */
    public void addNamedPoint(String pointName, Point3f ptIn) {

        if (namedPointHashMap == null) {
            // start from a copy of the option's named points
            namedPointHashMap = new HashMap();
            for (String key : getCurrentOption().getNamedPoints().keySet()) {
                namedPointHashMap.put(key, currentOption.getNamedPoint(key).clone());
            }
        }
        namedPointHashMap.put(pointName, ptIn);
    }

    /**
     * Stores the vector as passed, creating the map on first use.
     */
    public void addNamedRotation(String rotName, Vector3f rotIn) {
        if (namedRotationHashMap == null) {
            namedRotationHashMap = new HashMap();
        }

        namedRotationHashMap.put(rotName, rotIn);
    }

    /**
     * Stores the scale vector as passed, creating the map on first use.
     */
    public void addNamedScale(String scaleName, Vector3f scaleIn) {
        if (namedScaleHashMap == null) {
            namedScaleHashMap = new HashMap();
        }
        namedScaleHashMap.put(scaleName, scaleIn);
    }

    /**
     * With a local map only that map is searched; otherwise the option's point is returned. The
     * stored object itself is returned.
     */
    @Override
    public Point3f getNamedPointLocal(String pointName) {
        Point3f point = null;

        if (namedPointHashMap != null) {
            point = (Point3f) namedPointHashMap.get(pointName);
        } else {
            point = getCurrentOption().getNamedPoint(pointName);
        }

        return point;
    }

    /**
     * Null when there is no map or no entry under that name.
     */
    @Override
    public Vector3f getNamedRotationLocal(String rotationName) {

        if (namedRotationHashMap != null) {
            Vector3f rotation = (Vector3f) namedRotationHashMap.get(rotationName);
            if (rotation != null) {
                return rotation;
            }
        }
        return null;
    }

    /**
     * Null when there is no scale map or no entry under that name.
     */
    @Override
    public Vector3f getNamedScaleLocal(String rotationName) {
        if (namedScaleHashMap != null) {
            Vector3f vector = (Vector3f) namedScaleHashMap.get(rotationName);
            if (vector != null) {
                return vector;
            }
        }

        return null;
    }

    public void removeNamedScaleLocal(String rotationName) {

        if (namedScaleHashMap != null) {
            namedScaleHashMap.remove(rotationName);
        }

    }

    /**
     * Null when the local point is missing.
     */
    public Point3f getNamedPointWorld(String pointName) {
        return getWorldPointFromLocal(getNamedPointLocal(pointName));
    }

    /**
     * Writes into a new point so the local one stays unchanged.
     */
    public Point3f getWorldPointFromLocal(Point3f ptLocalIn) {
        if (ptLocalIn == null)
            return null;
        Point3f ptIn = new Point3f();

        transformPointLocalToWorld(ptLocalIn, ptIn);

        return ptIn;
    }

    /**
     * Applies the entity's world-space matrix.
     */
    public void transformPointLocalToWorld(Point3f ptLocalIn, Point3f ptOut) {
        getEntWorldSpaceMatrix().transform(ptLocalIn, ptOut);
    }


    /**
     * The named geometricCenterPoint if present, otherwise the origin.
     */
    public final Point3f getGeometricCenterPointLocal() {
        Point3f point = getNamedPointLocal("geometricCenterPoint");
        if (point != null) {
            return point;
        } else {
            //assume modeling space default is that all pts start out relative to 0,0,0.
            return new Point3f();
        }
    }

    /**
     * Falls back to the base point in world space when no center point is named.
     */
    public final Point3f getGeometricCenterPointWorld() {

        Point3f point = getNamedPointWorld("geometricCenterPoint");
        if (point != null) {
            return point;
        } else {
            //we should get the world base point as our failover.

            return getBasePointWorldSpace();
        }

    }


    /**
     * Stores a copy so that later changes to pointIn do not move the center.
     */
    protected void setGeometricCenterPointLocal(Point3f pointIn) {
        addNamedPoint("geometricCenterPoint", new Point3f(pointIn.x, pointIn.y, pointIn.z));
    }


    /**
     * Own TagName when non-empty, otherwise the nearest typeable ancestor's; a child without a tag
     * under a parent tagged "T1" returns "T1", and the root returns "".
     */
    public String getTagNameAttribute() {

        Attribute att = this.getAttributeObject("TagName");
        StringAttribute stringatt = null;
        String itemNameStr = null;

        if ((att != null) && (att.getValueAsString() != null) && !att.getValueAsString().equalsIgnoreCase("")) {
            stringatt = (StringAttribute) att;
            itemNameStr = stringatt.getCurrentValue();

        } else {
            EntityObject tableNum = this.getParentEntity();
            if (tableNum instanceof TypeableEntity)
                itemNameStr = ((TypeableEntity) tableNum).getTagNameAttribute();
            else
                itemNameStr = "";

        }


        return itemNameStr;
    }

    /**
     * Joins this entity's tag with its ancestors' tags, nearest first: tags "C", "B" and "A" from
     * child to grandparent give "C,B,A"; blank levels are skipped.
     */
    public String getConcatenateTagNameAttribute() {
        Attribute att = this.getAttributeObject("TagName");
        StringAttribute stringatt = null;
        String itemNameStr = null;

        EntityObject parent = this.getParentEntity();
        if (parent instanceof TypeableEntity)
            itemNameStr = ((TypeableEntity) parent).getConcatenateTagNameAttribute();


        if ((att != null) && (att.getValueAsString() != null) && !att.getValueAsString().equalsIgnoreCase("")) {
            stringatt = (StringAttribute) att;
            if (itemNameStr != null && !itemNameStr.equalsIgnoreCase(""))
                itemNameStr = stringatt.getCurrentValue() + "," + itemNameStr;
            else
                itemNameStr = stringatt.getCurrentValue();
        }

        if (itemNameStr == null)
            itemNameStr = "";

        return itemNameStr;
    }

  /**
   * This method returns the TagName of this element, or "" if it has none.
   */
  public String getOwnTagNameAttribute() {
    String tagName = "";
    Attribute at = getAttributeObject("TagName");
    if ( (at != null) && (at.getValueAsString() != null) &&
        !at.getValueAsString().equalsIgnoreCase("")) {
      tagName = ( (StringAttribute) at).getCurrentValue();
    }
    return tagName;
  }

  /**
   * This method recursively determines the UserTag of an object. This
   * is either the value set for the given key on this object,
   * or the first UserTag it can find above it in the structure. If no UserTags
   * are found up the tree, then "" is returned.
   *
   * @param key String
   * @return String
   */
  public String getUserTagNameAttribute(String key) {
    Attribute at = getAttributeObject(key);
    String tagName = key;
    if ( (at != null) && (at.getValueAsString() != null) &&
        !at.getValueAsString().equalsIgnoreCase("")) {
      tagName = ( (StringAttribute) at).getCurrentValue();
    }
    else {
      EntityObject parent = getParentEntity();
      if (parent instanceof TypeableEntity) {
        tagName = ( (TypeableEntity) parent).
            getUserTagNameAttribute(tagName);
      }
      else {
        tagName = "";
      }
    }

    return tagName == null ? null : tagName.trim();
  }

  /**
   * Returns a String that displays multiple tags separated by \n
   *
   *
   * @param solSetting SolutionSetting
   * @return String
   */
  public String getMultiTags(SolutionSetting solSetting) {
    // look up all the tags that we need to display
    String tagname = "";

    if (solSetting != null) {
      if (solSetting.isShownUserTag()) {
        Vector temp = wrapLines(getTagNameAttribute());
        if (temp != null) {
          for (int i = 0; i < temp.size(); i++) {
            if (!tagname.trim().equals(""))
              tagname += "\n";
            tagname += temp.get(i);
          }
        }
      }

      if (solSetting.isShownManufactureAssemblyIDTag()) {
        if (!tagname.equals(""))
          tagname += "\n";
        tagname += getManufactureAssemblyIDTag();
      }

      if (solSetting.isShownManufactureAssemblyTypeTag()) {
        if (!tagname.equals(""))
          tagname += "\n";
        tagname += getMATTText();
      }

      tagname = appendMSGRTagInMultiTags(solSetting, tagname);
    }
    return tagname;
  }

  /**
   * Returns true if the overriden MSGR new tag should show on this entity.
   * @param solSetting SolutionSetting
   * @return boolean
   */
  protected boolean shouldAppendMSGRTagInMultiTags(SolutionSetting solSetting) {
    boolean shouldAppend = solSetting.isShownNewMSGRTag();

    return shouldAppend;
  }

  /**
   * Appended the MSGR new tag to the elements multi tags.
   *
   * @param solSetting SolutionSetting
   * @param tagname String
   * @return String
   */
  protected String appendMSGRTagInMultiTags(SolutionSetting solSetting, String
                                            tagname) {

    if (shouldAppendMSGRTagInMultiTags(solSetting)) {
      if (!tagname.equals(""))
        tagname += "\n";
      tagname += getShippingTag();
    }

    return tagname;
  }

  /**
   * Public proxy for the protected append method.
   *
   * @param solSetting SolutionSetting
   * @param tagname String
   * @return String
   */
  public final String appendMSGRTagInMultiTagsPublic(SolutionSetting
      solSetting, String
      tagname) {
    return appendMSGRTagInMultiTags(solSetting, tagname);
  }

  /**
   * Solves the elevation label for this element. By default the parent
   * is asked, if it is a TypeableEntity; otherwise "" is returned.
   *
   * @param attribName String
   * @param level int
   * @param printLocCodes TreeMap
   * @return String
   */
  public String solveElevationLabelForTag(String attribName, int level,
                                          TreeMap<String, String> printLocCodes) {

    // ask the parent what to do, if it is a TypeableEntity
    EntityObject parent = getParentEntity();
    if ( (parent != null) && (parent instanceof TypeableEntity)) {
      return ( (TypeableEntity) parent).solveElevationLabelForTag(attribName,
          level, printLocCodes);
    }
    return "";
  }

  /**
   * This method determines whether an elevation tag should be drawn
   * for an element. It is drawn when the entity report level from the
   * plugin is 1.
   *
   * @param slevel int
   * @return boolean
   */
  public boolean drawElevationTag(int slevel) {
    // Only entities whose plugin report level is 1 draw elevation tags.
    return this.getEntityReportLevelFromPlugin() == 1;

  }

  /**
   * This method determines if a long string needs to be broken into words for the screen purposes.
   *
   * @param tag String
   * @return Vector
   */
  private Vector wrapLines(String tag) {
    // Splits a tag into lines whose target width is the tag length divided by the line count. With
    // the default length of 1 the count is twice the length, e.g. 20 for "Desk north", so the
    // width is 0 and each word ends up on its own line; a one-word tag stays whole and an empty
    // tag gives no lines.
    Vector v = new Vector();
    int noLines = (int) Math.ceil(tag.length() / (getLength() / 2));

    int lineNumber = 0;

    if (noLines > 1) {
      String string[] = tag.split(" ");
      for (int i = 0; i < string.length; i++) {
        if (v.size() <= lineNumber) {
          v.add(string[i]);
        }
        else if ( ( (String) v.get(lineNumber)).length() + string[i].length() <=
                 (tag.length() / noLines)) {
          v.set(lineNumber, ( (String) v.get(lineNumber)) + " " +
                 string[i]);
        }
        else if ( ( (String) v.get(lineNumber)).length() + string[i].length() >
                 (tag.length() / noLines)) {
          lineNumber++;
          if (v.size() <= lineNumber) {
            v.add(string[i]);
          }
          else {
            v.set(lineNumber, ( (String) v.get(lineNumber)) + " " +
                   string[i]);
          }
        }
      }
    }
    else if (!tag.equals( ""))
      v.add(tag);
    return v;
  }

  /**
   * Selects this entity and calls deselectChildren.
   */
  public void handleSelectionDeselectChildren() {

    setSelected(true);
    deselectChildren();

  }

  /**
   * Deselect all the children entities.
   */
  public void deselectChildren() {

    Iterator it = getChildren();
    while (it.hasNext()) {
      Object temp = it.next();

      if (temp instanceof TypeableEntity) {
        ( (TypeableEntity) temp).setSelected(false);
        ( (TypeableEntity) temp).deselectChildren();
      }
    }
  }

  /**
   * Sets the ManufactureTag attribute of this element.
   *
   * @param inTag String
   */
  public void setManufactureTag(String inTag) {
    modifyAttributeValue("ManufactureTag",
                         inTag);
  }

  /**
   * Returns the tag that the manufacturer uses to identify this element.
   *
   * @return String
   */
  public String getManufactureLabel() {
    return manufactureLabel;
  }

  /**
   * Sets the label that the manufacturer uses to identify this element.
   *
   * @param manufactureLabel String
   */
  public void setManufactureLabel(String manufactureLabel) {
    this.manufactureLabel = manufactureLabel;
  }

  /**
   * Returns the initial label of the item; empty at this level.
   * @return String
   */
  public String getIntialLabel() {
    String label = "";

    return label;
  }

  /**
   * Returns the quote main heading.
   *
   * @return String
   */
  public String getQuoteHeading() {
    String heading = null;
    StringAttribute hObj = (StringAttribute) getAttributeObject(
        "QuoteHeadingDescription");
    if (hObj != null) {
      heading = hObj.getCurrentValue();
    }
    else {
      heading = currentOption.getReportMainHeading();
    }

    if (heading == null) {
      heading = getLayerName();
    }
    return heading;
  }

  /**
   * Returns the quote main heading index.
   *
   * @return float
   */
  public float getQuoteHeadingIndex() {
    float index = -1;
    FloatAttribute hObj = (FloatAttribute) getAttributeObject(
        "QuoteHeadingSortOrder");
    if (hObj != null) {
      index = hObj.getCurrentValue();
    }
    else {
      index = currentOption.getReportMainHeadingIndex();
    }
    return index;
  }

  /**
   * Returns the quote sub-heading for this object.
   *
   * @return String
   */
  public String getQuoteSubHeading() {
    String subHeading = "";
    StringAttribute subObj = (StringAttribute) getAttributeObject(
        "QuoteSubHeadingDescription");
    if (subObj != null) {
      subHeading = subObj.getCurrentValue();
    }
    else {
      subHeading = currentOption.getReportSubHeading();
    }

    if (subHeading == null) {
      subHeading = "";
    }
    return subHeading;
  }

  /**
   * Returns the first quote heading found, both our heading and subheading.
   * @return String
   */
  public String getFirstQuoteHeadingInTree() {

    String firstHeading = null;
    // If we are an item level entity return our first heading found.
    if (isItemQuoteStopper()) {
      // Get our current level sub heading.
      firstHeading = getQuoteSubHeading();
      // If no sub heading found get our main heading.
      if (firstHeading == null || firstHeading.equals("")) {
        firstHeading = getQuoteHeading();
      }
      // Else our work is done.
    }

    // If we have not found a heading search parents.
    if (firstHeading == null) {
      EntityObject parent = getParentEntity();
      if (parent != null && parent instanceof TypeableEntity) {
        firstHeading = ( (TypeableEntity) parent).
            getFirstQuoteHeadingInTree();
      }
    }

    return firstHeading;
  }

  /**
   * Returns the quote sub-heading index for this object.
   *
   * @return float
   */
  public float getQuoteSubHeadingIndex() {

    float index = -1;
    FloatAttribute subObj = (FloatAttribute) getAttributeObject(
        "QuoteSubHeadingSortOrder");
    if (subObj != null) {
      index = subObj.getCurrentValue();
    }
    else {
      index = currentOption.getReportSubHeadingIndex();
    }
    return index;

  }

  /**
   * Recursively causes all attributes in the structure to inherit again. If an
   * attribute has been overriden, this will reinherit regardless and bring it
   * back in line with the parent state. Should be called on the top element.
   */
  @Override
  public void resetAttributeInheritance() {

    // loop through all our attributes resetting them.
    for (Object att : getAttributeHashMap().keySet()) {
      getAttributeObject(att.toString());
      // Each local key is treated as if its inherited value had changed, then the children repeat
      // the process.
      inheritedAttributeChange(att.toString());
    }
    // Call down to our children.
    resetAttributeInheritanceOnChildren();

  }

  /**
   * Zero here; subclasses report their statistic length.
   */
  public float getStatisticLength() {
    return 0.f;
  }

  /**
   * Manufacturer attribute, with a fixed default code used when it is missing or empty.
   */
  public String getManufacturerCode() {
    String manufacturer = getAttributeValueAsString("Manufacturer");
    if (null == manufacturer || manufacturer.length() == 0) {
      // An empty or missing manufacturer reports as LANMEREX.
      manufacturer = "LANMEREX";
    }
    return manufacturer;
  }

  /**
   * Gets the price of an element if a RawMatId is found as an attribute.
   *
   * @return float
   */
  public float getBaseCostFromRawMaterial() {
    float quantity = 1;

    Attribute tObj = getAttributeObject("RawMatId");
    String rawMatId;

    if (tObj != null) {
      rawMatId = tObj.getValueAsString();
      float totalPrice = Solution.getRawPriceTable().getCost(rawMatId);
      String priceCurrency = getCostCurrency();

      if (!IceBoxConfiguration.getHomeCurrency().equals(priceCurrency)) {
        quantity *=
            
            IceBoxConfiguration.getCurrencyRateBuy(getProductManufacturer(),
                getAttributeObject("Cost_Currency"));
      }
      return totalPrice * quantity;
    }
    return 0;
  }

  /**
   * Gets the name of the currency attribute that stores the
   * currency used to buy items for a manufacturer.
   *
   * Returns:
   *  Cost_Currency
   *
   * @return String
   */
  public String getCurrencyKey() {
    return "Cost_Currency";
  }

  /**
   * Gets the three-letter cost currency of this element.
   *
   * @return String
   */
  public String getCostCurrency() {
    Attribute at = getAttributeObject(this.getCurrencyKey());
    String currency = "CDN";

    if (getCurrentOption().getId().startsWith("SAT_")) {
      return "USD";

    }
    else if (at != null) {
      currency = at.getValueAsString().substring(0, 3);
    }
    return currency;
  }

  /**
   * Converts the cost twice: to the seller's price with the buy rate unless the currencies agree,
   * then to the buyer's price with the seller's sell rate unless they agree. A cost of 100 with
   * buy rate 1.25 and sell rate 0.9 gives 112.5.
   */
  public float getBaseCostPerUnit(IceCurrency inCurrency) {
    float costPerUnit;

    costPerUnit = getCostPerUnitFromDB();

    // A WRL manufacturer is treated as no manufacturer.
    String sellerManufacturer = getProductManufacturer();
    // A "WRL" manufacturer is looked up as the empty manufacturer.
    if (sellerManufacturer == null ||
        sellerManufacturer.equalsIgnoreCase("WRL")) {
      sellerManufacturer = "";
    }

    float currencyRate = 1f;
    // Currencies agree when the names are equal or the target name starts with the cost currency.
    if (!getCostCurrency().equals(inCurrency.getName()) && !inCurrency.getName().
        startsWith(getCostCurrency())) {
      currencyRate *= 
          IceBoxConfiguration.getCurrencyRateBuy(sellerManufacturer,
                                                 getAttributeObject(
          "Cost_Currency"));

    }
    //Convert the costs in one currency to the price to the seller:
    costPerUnit *= currencyRate;

    if (getCostCurrency().equals(inCurrency.getName()) ||
        inCurrency.getName().startsWith(getCostCurrency())) {
      currencyRate = 1f;
    }
    else {
      currencyRate = IceBoxConfiguration.getSellCurrencyRate(
          sellerManufacturer);
    }

    //Now we convert the sellers price to the price to the buyer.

    float buyerPrice = costPerUnit * currencyRate;
    return buyerPrice;
  }

  /**
   * This is overriden for each type of element. This method returns the particular
   * key to get the cost of each particular object. This is implemented here in the general class
   * to insure that it is found all the way up the class hierarchy.
   *
   * @return String
   */
  public String getCostKey() {
    return "Cost";
  }

  /**
   * Determines the cost per unit of an element. This is
   * calculated several different ways:
   *
   * 1. For a satellite option (id starting with "SAT_"), the O1 or
   * else the P1 attribute is used directly as the cost if found.
   *
   * 2. Otherwise the cost is taken from the raw price table if the
   * item has a raw material id.
   *
   * 3. If that gives no cost, the attribute named by getCostKey()
   * is used.
   *
   * 4. If there is still no cost, a CostLookupable element looks its
   * cost up in the CostLookup attribute of its option.
   *
   * @return float
   */
  public float getCostPerUnitFromDB() {

    float price = 0;

    if (this.getCurrentOption().getId().startsWith("SAT_")) {
      String atString = getAttributeValueAsString("O1");
      if (atString == null) {
        atString = getAttributeValueAsString("P1");
      }

      if (atString != null) {
        return Float.parseFloat(atString);
      }

    }

    price = getBaseCostFromRawMaterial();

    /*
     * Next look for the object marked by the getCostKey() key (buried in the subclasses). This contains
     * the raw cost stored in the inventory.
     */
    if (price == 0) {
      try {
        String costKey = getCostKey();
        if (this.containsAttributeKey(costKey)) {
          price = Float.parseFloat(this.getAttributeValueAsString(costKey));
        }
      }
      catch (NumberFormatException nfe) {
        System.out.println("ERROR [TypeableEntity:getCostPerUnitFromDB] Invalid number! (1)");
      }
    }

    try {
      /*
       * Look through the database for a lookup object. This is only implemented in the Entity classes
       * implementing CostLookupable.
       */
      if (price == 0 &&
          (this instanceof CostLookupable &&
           this.containsAttributeKey("CostLookup"))) {
        Attribute lookUp = getCurrentOption().getLookUpAttributeObject(
            "CostLookup",
            ( (CostLookupable) this).getCostLookupKey());

        // The CostLookup attribute is of type FloatAttribute.
        if (lookUp != null) {
          price = ( (FloatAttribute) lookUp).getCurrentValue();
        }
      }
    }
    catch (NumberFormatException nfe) {
      System.out.println("ERROR [TypeableEntity:getCostPerUnitFromDB] Invalid number! (2)");
    }

    return price;
  }

  /**
   * This method determines the cost per unit in the home currency, or in the
   * selected currency when the 3Form Europe currency system is enabled.
   *
   * @return float
   */
  public float getBaseCostPerUnit() {
    if (!IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled()) {
      return getBaseCostPerUnit(new IceCurrency(IceBoxConfiguration.
          getHomeCurrency(), IceBoxConfiguration.getHomeCurrency(),
          IceBoxConfiguration.
          getHomeCurrency(), 1f, 1));
    }
    else {
      return getBaseCostPerUnit(IceBoxConfiguration.getSelectedCurrency());
    }
  }

  /**
   * This method determines the cost to the dealer of the item including waste factor, but
   * not installation factor. This is in the home currency, or in the selected currency
   * when the 3Form Europe currency system is enabled.
   *
   * @return float
   */
  public float getCostPerUnit() {
    if (!IceBoxConfiguration.isCurrencySystemFor3FormEuropeEnabled()) {
      return getCostPerUnit(IceBoxConfiguration.getHomeCurrency());
    }
    else {
      return getCostPerUnit(IceBoxConfiguration.getSelectedCurrency());
    }
  }

  /**
   * Gets the dealers cost per unit with the waste factor, but not compounded to include the price of
   * an item. This is in the given currency.
   *
   * @return float
   */
  public float getCostPerUnit(IceCurrency inCurrency) {
    float costPerUnit = 1.0f;

    costPerUnit = getBaseCostPerUnit(inCurrency);

    costPerUnit *= getWasteFactor();
    return costPerUnit;
  }

  /**
   * Gets the dealers cost per unit with the waste factor, but not compounded to include the price of
   * an item. This is in the home currency.
   *
   * @return float
   */
  public float getCostPerUnit(String inHomeCurrency) {
    float costPerUnit = 1.0f;

    costPerUnit = getBaseCostPerUnit(new IceCurrency(IceBoxConfiguration.
        getHomeCurrency(), IceBoxConfiguration.getHomeCurrency(),
        IceBoxConfiguration.getHomeCurrency(),
        1f, 1));

    costPerUnit *= getWasteFactor();
    return costPerUnit;
  }

  /**
   * One unit by default; subclasses return lengths or areas.
   */
  public float getItemQuantity() {
    return 1.0f;
  }

  /**
   * This method determines the cost to the dealer of the item quantity.
   *
   * @return float
   */
  public float getCost() {
    return getCost(getItemQuantity());
  }

  /**
   * Gets the cost for the given quantity, plus the indirect factor amount,
   * times the indirect factor multiplier.
   *
   * @param quantity float
   * @return float
   */
  public float getCost(float quantity) {
    float dealerCost = getCostPerUnit();
    return (dealerCost * quantity + getIndirectFactorAmount()) *
        getIndirectFactorMultiplier();
  }

  /**
   * "SAT_" options read the factor from P2.
   */
  public String getMaterialFactorKey() {
    String set = "MaterialPriceFactor";
    if (this.getCurrentOption().getId().startsWith("SAT_")) {
      return "P2";
    }
    else {
      return set;
    }

  }

  /**
   * Returns the multiplier applied on the material cost to turn it into price.
   * Issued by the manufacturer themselves. This is a multiplier.
   *
   * @return float
   */
  public float getMaterialLabourFactor() {
    float multiplier = 0;
    String atString = this.getAttributeValueAsString(getMaterialFactorKey());
    if (atString != null) {
      multiplier = Float.parseFloat(atString);
    }

    if (this.getCurrentOption().getId().startsWith("SAT_") && multiplier == 0) {
      multiplier = 1;

    }
    return multiplier;

  }

  /**
   * Returns the multiplier used to turn manufacturer sell price into list.
   * This is read directly from the element attributes.
   *
   * @return float
   */
  public float getListPriceMultiplier() {
    float multiplier = 1.0f;

    final String multiplierKey = "DWL_PriceListMultiplier";

    String atString = this.getAttributeValueAsString(multiplierKey);
    getCurrentOption().getAttributeValueAsString(multiplierKey);
    if (atString != null) {
      multiplier = Float.parseFloat(atString);
    }
    return multiplier;

  }

  /**
   * Returns the amount added to the dealer cost, to help make the list match the
   * dealer quote.
   *
   * @return float
   */
  public float getListPriceAdjustment() {
    float adjustment = 0.f;

    final String adjustmentKey = "DWL_PriceListAdjustment";

    String atString = this.getAttributeValueAsString(adjustmentKey);
    if (atString != null) {
      adjustment = Float.parseFloat(atString);
    }
    return adjustment;

  }

  /**
   * Returns the discount factor (1-0.discount) to multiply over the SFNs,
   * taken from the solution discount of the first quote heading in the tree.
   * Returns 1 if the item is not discountable.
   *
   * @return float
   */
  public float getDiscountOffList() {
    float discountFactor = 1;

    if (isDiscountable()) {
      String heading = getFirstQuoteHeadingInTree();
      if (heading != null && getSolution() != null) {
        discountFactor = (100.0f - getSolution().getDiscount(heading, heading).x) / 100.0f;
      }
    }
    else {
      discountFactor = 1;
    }
    return discountFactor;
  }

  /**
   * Returns true if this entity can have discounts applied after list price calculations. False if not.
   *
   * @return boolean
   */
  public boolean isDiscountable() {
    return true;
  }

  /**
   * Returns the SFN for a single unit.
   *
   * @return float
   */
  public float getSFNPerUnit() {
    float dealerPrice = this.getCostPerUnit();
    dealerPrice = dealerPrice * getMaterialLabourFactor() *
        getListPriceMultiplier() * this.getPriceIncrease();
    return dealerPrice;
  }

  /**
   * Returns the basic SFN that should be shown on the quote.
   * The single price times the quantity, plus the adjustment.
   *
   * @return float
   */
  public float getSFN() {
    return getSFN(true);
  }

  /**
   * Returns the basic SFN that should be shown on the quote.
   * The single price times the quantity, plus the adjustment.
   *
   * @param applyManufacturerRule The manufacturer rule will possibly short out all price calcs and return an item price.
   * @return float
   */
  public float getSFN(boolean applyManufacturerRule) {
    // if item shown, but price 0.0$, care not for list price
    if (IceBoxConfiguration.showExpiredAndZeroItemPrice() &&
        !getCurrentOption().isAvailable()) {
      return 0f;
    }

    if (applyManufacturerRule &&
        productManufacturersToNotMultiplySellCurrency.contains(
        this.getProductManufacturer())) {
      return getItemPrice();
    }

    float sfn = getCostPerUnit() * getItemQuantity();
    float multiplier = this.getIndirectFactorMultiplier() *
        getListPriceMultiplier() * getMaterialLabourFactor();
    float factor = this.getIndirectFactorAmount() +
        this.getListPriceAdjustment();
    sfn = (sfn + factor) * multiplier;

    // -->Add the pricing premium.
    sfn += getPricingPremium();

    // -->Add the factor to boost price for USD.
    sfn *= getPriceIncrease();

    return sfn;
  }

  /**
   * Product_Manufacturer, possibly null.
   */
  public String getProductManufacturer() {
    final String MANUF = "Product_Manufacturer";

    String sellerManufacturer = getAttributeValueAsString(MANUF);

    return sellerManufacturer;
  }

  /**
   * Product_Line_Code, possibly null.
   */
  public String getProductLine() {
    final String MANUF = "Product_Line_Code";

    String product_line = getAttributeValueAsString(MANUF);

    return product_line;
  }

  /**
   * Returns the price increase at it's current currency.
   *
   * @return float
   */
  protected float getPriceIncrease() {
    if (this.getCurrentOption().getId().startsWith("SAT_")) {
      return 1;
    }
    else {
      return IceBoxConfiguration.isCurrentCurrencyUSD() ? US_PRICE_INCREASE : 1;
    }
  }

  /**
   * For debugging SFN calculation problems, returns a string listing the SPN
   * details by concatenating the result of getSFNxxx() calls made internally
   * to getSFN(). Also installation and list factor.
   *
   * @return String
   */
  public String getSFNDetailString() {
    String
        sfnD = "CostPerUnit: " + getCostPerUnit() +
        "  ItemQuantity: " + getItemQuantity() +
        "  IndirectFactorAmount: " + getIndirectFactorAmount() +
        "  getListFactorAmount: " + getListPriceAdjustment () +
        "  IndirectFactorMultiplier: " + getIndirectFactorMultiplier() +
        "  getListFactorMultiplier: " + getListPriceMultiplier() +
        "  MaterialLabourFactor: " + getMaterialLabourFactor() +
        "  PricingPremium: " + getPricingPremium();
    return sfnD;
  }

  /**
   * Returns extra amount to add to item that is not quoted but is still charged.
   *
   * @return float
   */
  public float getPricingPremium() {
    return 0;

  }

  /**
   * SFN per unit × dealer markup, then × discount factor when the discount applies to RCS.
   */
  public float getRCSPerUnit() {
    float rcsPerUnit = getSFNPerUnit()
        * getDealerPriceMarkupMultiplier(this.getManufacturerForQuote());

    if (shouldApplyDiscountToRCS()) {
      rcsPerUnit *= this.getDiscountOffList();
    }

    return rcsPerUnit;
  }

  /**
   * Returns the Retail Customer Selling price, which is the amount
   * that the customer pays for the given element. This number is calculated
   * by taking the total SFN and multiplying it by the dealer markup multiplier,
   * then by the discount off list where it applies. If the result is zero,
   * the item price is returned.
   *
   * @return float
   */
  public float getRCS() {
    float rcs = getSFN()
        * getDealerPriceMarkupMultiplier(this.getManufacturerForQuote());

    if (shouldApplyDiscountToRCS()) {
      rcs *= this.getDiscountOffList();
    }

    if (rcs == 0) {
      rcs = this.getItemPrice();
    }

    return rcs;
  }

  /**
   * Indicates if the discount on the list price should be applied
   * to the RCS.
   * @return boolean
   */
  private boolean shouldApplyDiscountToRCS() {
    boolean shouldApply = false;

    Solution sol = getSolution();
    if (sol == null || !sol.isGSAPricingEnabled()) {
      IceDiscountImmuneContext context = ThreadDiscountImmuneContext.get();
      if (context != null) {
        shouldApply = !context.getDiscountImmunitySetting() &&
            !context.isParentImmune(this);
      }
      else {
        shouldApply = true;
      }
    }
    return shouldApply;
  }

  /**
   * Returns the item price of all the children in this entity and descendants,
   * aswell as the item price of this entity.
   *
   * @return float
   */
  @Override
  public float getTotalItemPrice() {
    float price = getItemPrice();

    for (int i = 0; i < this.getChildCount(); i++) {
      price += getChildEntityAt(i).getTotalItemPrice();
    }

    return price;
  }

  /**
   * Returns an item cost, based on a price attribute that can be overridden.
   *
   * @return float
   */
  public float getItemPrice() {

    float price = 0;

    try {
      for (IceCoreFeatureAdapter adapter :
           PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters()) {
        price = adapter.getItemPrice(this);
        if (price != 0) {
          break;
        }

      }

      if (this.getCurrentOption().containsAttributeKey("Price")) {
        price = Float.parseFloat(this.getCurrentOption().
                                 getAttributeValueAsString("Price"));

      }
      else if (this.getCurrentOption().containsAttributeKey("Base_Price")) {
        price = Float.parseFloat(this.getCurrentOption().
                                 getAttributeValueAsString("Base_Price"));

      }

      float currencyRate = 1f;

      if (!getPriceCurrency().startsWith(IceBoxConfiguration.
                                         getISOHomeCurrency())) {
        currencyRate *= IceBoxConfiguration.
            getCurrencyRateBuy(this.getProductManufacturer(),
                               this.getAttributeObject("Price_Currency"));

      }
      price *= currencyRate;

    }
    catch (NumberFormatException nfe) {
      System.out.println("ERROR [TypeableEntity:getItemPrice] Invalid number!");
    }

    // -->Multiply the price by the selling currency rate to convert from home currency to selected currency
    // The conversion is done iff the price currency, retrieved from the Price_Currency item attribute, is not the home currency.
    getPriceCurrency();
    IceBoxConfiguration.getISOHomeCurrency();
    if (!getPriceCurrency().startsWith(IceBoxConfiguration.getISOHomeCurrency())) {
      price = this.multiplyItemPriceBySellCurrencyRate(price);
    }

    return price;
  }

  /**
   * Takes the given price in the implicit HomeCurrency and
   * multiplies by the sell currency rate of the product manufacturer.
   * @param price float
   * @return float
   */
  public float multiplyItemPriceBySellCurrencyRate(float price) {
    if (!productManufacturersToNotMultiplySellCurrency.contains(this.
        getProductManufacturer())) {
      price *= IceBoxConfiguration.getSellCurrencyRate(this.
          getProductManufacturer());
    }
    return price;
  }

  /**
   * Returns the buying currency of this item, taken from the first three
   * characters of the Price_Currency attribute.
   *
   * @return String
   */
  public String getPriceCurrency() {
    StringAttribute priceCurrencyAtt = (StringAttribute) this.
        getAttributeObject(
            "Price_Currency");

    String priceCurrency = "";
    if (priceCurrencyAtt != null) {
      priceCurrency = priceCurrencyAtt.getCurrentValue().substring(0, 3);
    }
    else {
      priceCurrency = "CDN"; // use CDN as default when Price_Currency is not available
    }

    return priceCurrency;

  }

  /**
   * Quote visible with a positive count.
   */
  public final boolean isItemDisplayableInDetails() {
    return isQuoteVisibleItem() && this.getCount() > 0;
  }

  /**
   * Reads Collect_Child_Values, false when absent.
   */
  public boolean collectChildValues() {
    return getAttributeValueAsBoolean("Collect_Child_Values", false);
  }

    /**
     * Recursive bucket amount. With a pricing host, quote stoppers and their subtrees contribute 0
     * and the count multiplies down the tree: parent 2, count 3 and own 5 give 30, and a child
     * with own 1 and count 1 then adds 6. Without a host, report level 1 entities that do not
     * collect children return only their rounded own SFN.
     */
    public float  getPricingAmount(TypeableEntity pricingHost, int amountType, int parentCount, boolean rounded)  {
        float returnAmount = 0;
        int internalItemCount = 1;

        boolean isReportLevel1 = false;//report level 1 items that do not collect child values only report their own SFN amount
        boolean iCare = true;

        if (pricingHost != null)  {
            iCare = !isItemQuoteStopper();
            // With a host, the count multiplies along the branch.
            internalItemCount = parentCount * this.getCount();
        }
        else  {
            isReportLevel1 = (this.getEntityReportLevelFromPlugin() == 1 && !collectChildValues());
            iCare = !isReportLevel1;
            internalItemCount = this.getCount();
            if (isReportLevel1)  {
                returnAmount = getOwnAmount(4,rounded);
            }
        }

        String buildString = "";
        if (iCare)  {

            IceDiscountImmuneContext context = ThreadDiscountImmuneContext.get();
            boolean myChildrenAlsoImmune = false;

            // The own amount times the item count; for top-level report entities it replaces the
            // SFN set above.
            returnAmount = internalItemCount*getOwnAmount(amountType, rounded);
            if (pricingHost != null)
            {
                // Displayable items with no price or an expired option are reported to the host's
                // zero-price tracking.
                if (this.isItemDisplayableInDetails() && (returnAmount <= 0 || !getCurrentOption().isAvailable() )) {
                  pricingHost.addReferenceToZeroPricedItem(this);
                }
            }

            // Existing items contribute nothing themselves, but their children are still added.
            if (this.isExisting())
            {
                returnAmount = 0;
            }


            for (int i = 0; i < getChildCount(); i++) {
                EntityObject obj = getChildEntityAt(i);
                if (obj instanceof TypeableEntity) {
                    TypeableEntity ent = (TypeableEntity) obj;

                    //If we have a host or are not a report lvl boolean 1 (isASubchild)
                    boolean isChildToReport = (pricingHost != null || (ent.getEntityReportLevelFromPlugin() == -1));

                    // With a host every typeable child is added, without one only children at
                    // report level -1; setup charges are always left out.
                    if (isChildToReport && !ent.getAttributeValueAsBoolean("DWL_Is_SetupCharge",false)) {


                        float amt = ent.getPricingAmount(pricingHost, amountType, internalItemCount , rounded);
                        buildString +=(" " + ent.getCurrentOption().getId() + "=" + amt);
                        returnAmount +=amt;

                        // One immune child is enough to register this entity as immune with its
                        // whole amount.
                        if (!myChildrenAlsoImmune && context != null && context.isParentImmune(ent))
                        {
                            myChildrenAlsoImmune = true;
                        }
                    }
                }
            }

            //If we did the adding we might need to annotate our stuff as "special"
            if (myChildrenAlsoImmune)
            {
                context.addImmuneEntity(this, (double) returnAmount);
            }
        }
        return returnAmount;
    }

    /**
     * Included items: sub-children and quote stoppers are skipped together with their subtrees;
     * the rest add own amount × accumulated count, e.g. parent 2, count 3 and own 4 give 24.
     */
    public float  getPricingAmountForIncludedItems(int amountType, int parentCount )  {
        float returnAmount = 0;
        int internalItemCount = parentCount*this.getCount();
        if (!isItemASubChild()  && !isItemQuoteStopper())
        {
            returnAmount = internalItemCount*getOwnAmount(amountType,true);
            for (int i = 0;i<getChildCount();i++)  {
                EntityObject  obj = getChildEntityAt(i);
                if (obj instanceof TypeableEntity)  {
                    returnAmount +=((TypeableEntity)obj)
                      .getPricingAmountForIncludedItems(amountType, internalItemCount);
                }
            }
        }
        return returnAmount ;
    }

    /**
     * Type 0 gives RCS, 3 and 6 give cost, 4 and 10 give SFN, and any other type 0; rounding goes
     * to cents, so 2.456 becomes 2.46.
     */
    @Override
    public float getOwnAmount(int amountType, boolean rounded)  {
        float returnAmount = 0;
        switch(amountType) {
        case 0:
            returnAmount = getRCS();
            break;
        case 3:
        case 6:
            returnAmount = getCost();
            break;
        case 4:
        case 10:
            returnAmount = getSFN();
            break;
        }
        if (rounded)  {
            returnAmount = Math.round(returnAmount * 100)/100F;
        }
        return returnAmount;
    }

    /**
     * Own cost × count plus the costing amounts of children that are not quote stoppers; child
     * amounts are not scaled by this entity's count.
     */
    public float getCostingAmount()  {
        float returnAmount = getCost()*getCount();
        for (int i = 0;i<this.getChildCount();i++)  {
            EntityObject  obj = getChildEntityAt(i);
            if (obj instanceof TypeableEntity)  {
                TypeableEntity tobj = (TypeableEntity) obj;
                if (!tobj.isItemQuoteStopper())  {
                    returnAmount +=((TypeableEntity)obj).getCostingAmount();
                }
            }
        }
        return returnAmount ;
    }

    /**
     * The parent's real count, 1 at the root.
     */
    public int getCountFromParent()  {
        int returnInt = 1;
        EntityObject  parent = getParentEntity();
        if (parent != null)
        {
            returnInt = parent.getRealCountForChild();
        }
        return returnInt;
    }

    public float getPriceForBucket(int bucketType, boolean rounded)  {
        return getBucketPrice(bucketType, rounded);
    }

    /**
     * Bucket total for this entity as host: own amount × item count plus each typeable child's
     * pricing amount. The zero-price list is cleared first and a non-positive total with a
     * positive count flags this entity.
     */
    public float getBucketPrice(int bucketType, boolean rounded)  {
        clearZeroPricedItems();
        int parentCount = getItemCount();
        float returnAmount = parentCount * getOwnAmount(bucketType,rounded);

        for (int i = 0;i<getChildCount();i++)  {
            EntityObject obj = getChildEntityAt(i);
            if (obj instanceof TypeableEntity)  {
                TypeableEntity ent = (TypeableEntity) obj;
                float amt = ent.getPricingAmount(this, bucketType, parentCount, rounded );
                returnAmount +=amt;
            }
        }
        if ((returnAmount <= 0) && (parentCount > 0))
        {
            addReferenceToZeroPricedItem(this);
        }
        return returnAmount;
    }

    /**
     * Own count times the parent's real count, e.g. 2 × 3 gives 6.
     */
    public int getItemCount()  {
        int count = (getCount()*getCountFromParent());
        return count;
    }

    /**
     * Included branch price; existing items and existing children contribute nothing, and children
     * receive this entity's count.
     */
    public float getPriceForIncludedTreeBranch(int bucketType)  {
        clearZeroPricedItems();
        float returnAmount =  (isExisting())?0:(float)getCount()*getOwnAmount(bucketType,true);
        for (int i = 0;i<getChildCount();i++)  {
            EntityObject obj = getChildEntityAt(i);
            if (obj instanceof TypeableEntity && !((TypeableEntity)obj).isExisting())  {
                TypeableEntity ent = (TypeableEntity) obj;
                float amt = ent.getPricingAmountForIncludedItems(bucketType, getCount());
                returnAmount +=amt;
            }
        }
        if ((returnAmount <= 0) && (getCount() > 0))
        {
            addReferenceToZeroPricedItem(this);
        }
        return returnAmount;
    }



    /**
     * Option description.
     */
    public String getDescriptionText()  {
        return getCurrentOption().getDescription();
    }

    /**
     * A null manufacturer name accepts every entity; otherwise it must equal the manufacturer
     * code, ignoring case.
     */
    private boolean checkManufacturerCode(String makename)  {
        boolean iCare = false;
        if (makename != null)  {
            iCare = makename.equalsIgnoreCase(getManufacturerCode());
        }
        else {
            iCare = true;
        }
        return iCare;
    }

    /**
     * Adds this entity to the bucket that matches bucketId: 3 when it has a cost, 5 and 8 always,
     * 6 and 7 for assembly parts, 10 for shippable items, and any other id for quote stoppers; the
     * base class then continues.
     */
    @Override
    public boolean addToQuoteBuckets(QuoteBucketCompiler compiler, int bucketId, String manCode) {
        clearZeroPricedItems();
        switch(bucketId)  {
            case 3:
                if ( getCost() != 0 ) {
                    compiler.add(this);
                }
                break;
            case 8:
                compiler.add(this);
                break;
            case 5:
                compiler.add(this);
                break;
            case 6:
            case 7:
                if (isManufactureAssemblyPart())  {
                   compiler.add(this);
                }
                break;
            case 10:
                 if (isShippableItem())  {
                    compiler.add(this);
                }
                break;
            default:
                if (isItemQuoteStopper())  {
                    compiler.add(this);
                }
        }
        return super.addToQuoteBuckets(compiler, bucketId, manCode);
    }

    /**
     * Drops local points so that lookups fall back to the option's points again.
     */
    public void clearNamedPointsHashMap(){
        namedPointHashMap = null;
    }

    @Override
    protected boolean isTwinEntity(EntityObject other) {
        return super.isTwinEntity(other);
    }


    /**
     * Non-stopper entities pass references for available items up to a typeable parent; quote
     * stoppers, or any entity receiving an item with an expired option, record it locally unless
     * it ignores zero pricing, and such an item sets the ignore flag instead.
     */
    public void addReferenceToZeroPricedItem(TypeableEntity ent)
    {
        if (!this.isItemQuoteStopper() && ent.getCurrentOption().isAvailable())
        {
            if (getParentEntity() != null && getParentEntity() instanceof TypeableEntity)
            {
                ((TypeableEntity)getParentEntity()).addReferenceToZeroPricedItem(ent);  //pass it up the hierarchy
            }
        }
        else
        {
            if (!zeroPriceItems.contains(ent) && !ent.isZeroPricingIgnored())
            {
                zeroPriceItems.add(ent);
            }

            if (ent.isZeroPricingIgnored())
            {
                ignoreZeroPricingInChildren = true;
            }
        }
    }

    /**
     * Lists only recorded items that fail their pricing status, with their SFN breakdown.
     */
    public String printZeroPricedItemsToStringFOR_TEST(){
        String rtnstring = "Item " +  getOptionId() + " has " + getZeroPricedCountFOR_TEST() + " children or subchildren priced at ZERO:\n";
        for(int i=0;i<zeroPriceItems.size();i++)
        {
            TypeableEntity ent =((TypeableEntity)zeroPriceItems.elementAt(i));
            if (!ent.isMyPricingStatusOK(ent.getSFN(), ent.getCount()))
                rtnstring += "   - " + ent.getOptionId() + "SFN: " + ent.getSFN() + " [" + ent.getSFNDetailString() +"]" + "\n";
        }
        return rtnstring;
    }

    /**
     * Prints and returns false when any recorded item fails the status check.
     */
    public boolean isItemPricingCorrectFOR_TEST()
    {
        boolean isOK = true;

        int zeroPricedItemCount = getZeroPricedCountFOR_TEST();
        if (zeroPricedItemCount != 0)
        {
            isOK = false;
            System.out.println("Pricing Is Not Correct on " + zeroPricedItemCount+ " items for: " + this);
        }

        return isOK;
    }

    /**
     * Counts recorded items whose SFN and count fail this entity's pricing status rule.
     */
    public int getZeroPricedCountFOR_TEST()
    {
        int count = 0;
        for(TypeableEntity ent : (Vector<TypeableEntity>) zeroPriceItems)
         if (!isMyPricingStatusOK(ent.getSFN(), ent.getCount()))
            count++;
        return count;
    }

    /**
     * Prints every recorded item with its displayability.
     */
    public void printZeroPricedItems(){
        System.out.println("Item " +  getOptionId() + " has the following children priced at ZERO:");
        for(int i=0;i<zeroPriceItems.size();i++)
        {
            System.out.println("\t- " + ((TypeableEntity)zeroPriceItems.elementAt(i)).getOptionId() + " [" + ((TypeableEntity)zeroPriceItems.elementAt(i)).isItemDisplayableInDetails() +"]" );
        }
    }

    /**
     * True when every recorded item ignores zero pricing; an empty list is correct.
     */
    public boolean isItemPricingCorrect()
    {
        boolean rtnBoolean = true;
        for(TypeableEntity ent : (Vector<TypeableEntity>) zeroPriceItems)
        {
            if (!ent.isZeroPricingIgnored())
            {
                rtnBoolean = false;
                break;
            }
        }

        return rtnBoolean;
    }

    /**
     * Resets both the list and the ignore flag before a new pricing pass.
     */
    public void clearZeroPricedItems()
    {
        zeroPriceItems.clear();
        ignoreZeroPricingInChildren = false;
    }

    public boolean ignoreZeroPrice()
    {
        return ignoreZeroPricingInChildren;
    }

    /**
     * The global ignore setting overrides the per-entity ZeroPriceIgnore attribute.
     */
    public boolean isZeroPricingIgnored()
    {
        boolean isIgnoring = false;
        //get the bool attr
        if (IceBoxConfiguration.isIgnoreZeroPricing())
        {
            isIgnoring = true;
        }
        else
        {
            BooleanAttribute ignorePriceAtt = (BooleanAttribute) this.getAttributeObject("ZeroPriceIgnore");
            if (ignorePriceAtt != null)
            {
                isIgnoring = ignorePriceAtt.getCurrentValue();
            }
        }

        return isIgnoring;

    }

    /**
     * Copies selection onto a twin tree: dest is collected when this entity is selected, and the
     * children are processed for twins only.
     */
    @Override
    public Vector transferSelection(EntityObject dest, Vector list) {
        if (list == null){
            list = new Vector();
        }
        if (this.isTwinEntity(dest)){
            if (this.isSelected()){
                list.add(dest);
            }
            transferSelectionChildren(dest, list);
        }
        return  list;
    }


    //Option Indication support for myself
    @Override
    public String getOptionId(){
        return this.getCurrentOption().getId() + " ["+this.hashCode()+"] ";
    }

    /**
     * IsAttributeHost from the option, true when absent; a null option is logged and also yields
     * true.
     */
    @Override
    public boolean isAttributeHost()
    {
         //get the bool attr
        boolean isAttributeHost = true;

        BooleanAttribute attHost = null;
        OptionObject opt = this.getCurrentOption();
        try{
            attHost = (BooleanAttribute) opt.getAttributeObject("IsAttributeHost");
            
        }catch (NullPointerException e){
            if (opt ==  null){
                logger.error("[TypeableEntity:isAttributeHost] Option is null. Type is " + this.getCurrentType().getId(), e);
            }else{
                logger.error("[TypeableEntity:isAttributeHost] something is null for Type [" + this.getCurrentType().getId() + " ] and its not the option.", e);
            }
        }
        if (attHost != null)
        {
            isAttributeHost = attHost.getCurrentValue();
        }
        return isAttributeHost;
    }

    /**
     * Own material list when non-empty, otherwise the children's lists gathered recursively; every
     * child is cast to TypeableEntity.
     */
    public Vector getRecursiveMaterials(){
        Vector rtnvec = new Vector(materialsList);
        //Check for children if I don't have any
        if (rtnvec.size() == 0){
            for (int i=0; i < getChildCount(); i++){
                TypeableEntity child = (TypeableEntity)getChildAt(i);
                rtnvec.addAll(child.getRecursiveMaterials());
            }
        }

        return rtnvec;
    }

    /***
     * We override rebuild my fields to un-select the entity
     */
    @Override
    protected void rebuildMyFields() {
        super.rebuildMyFields();    
        this.getAspect(IceSelectionProvisoryAspect.class).setSelected(false);
    }


    /**
     * This method will take attributes from the option and set their value
     * on the match (by attribute key name) from the entity
     */
    private void resetAttributeValuesFromOption(){
        Set optKeyList = this.getCurrentOption().getOwnAttributeListKeys();
        Attribute optAtt = null;
        Attribute myAtt = null;
        for (String keyName : (Set<String>)optKeyList){
            optAtt = this.getCurrentOption().getAttributeObject(keyName);
            myAtt = this.getAttributeObject(keyName);
            if (myAtt != null){
                //this option/entity pair have matching key names.  Copy the option's value to the entity's attribute
                if (!myAtt.getValueAsString().equalsIgnoreCase(optAtt.getValueAsString())){
                    myAtt.setCurrentValueAsString(optAtt.getValueAsString());
                }
            }
        }
    }

    /**
     * Same option instance.
     */
    public boolean hasSameOption(TypeableEntity ent) {
        return (this.getCurrentOption() == ent.getCurrentOption());
    }

    @Override
    protected boolean hasIntialMATypeTag() {
        return this.getCurrentOption().containsAttributeKey("InitialMATypeTag");
    }

    /**
     * Compares the option's InitialMATypeTag with the other entity's attribute and, for special
     * types, also their parent type tags.
     */
    @Override
    public boolean hasSameInitialMATypeTag(EntityObject entity) {
        boolean tagOne = this.getCurrentOption().getAttributeValueAsString("InitialMATypeTag").equals(entity.getAttributeValueAsString("InitialMATypeTag"));
        if(tagOne && this.isSpecialMAType()) tagOne = this.getParentMATypeTag().equals(entity.getParentMATypeTag());
        return tagOne;
    }

    /**
     * IsSpecialMAType from the option, false when absent.
     */
    public boolean isSpecialMAType(){
        boolean isSpecial = false;
        BooleanAttribute spcialAtt = (BooleanAttribute) this.getCurrentOption().getAttributeObject("IsSpecialMAType");
        if (spcialAtt != null)
        {
            isSpecial = spcialAtt.getCurrentValue();
        }
        return isSpecial;
    }

    /**
     * Special types prefix the parent's tag: parent "P1" and initial "A" give "P1A" followed by
     * the extra character.
     */
    public String getIntialMATypeTag()
    {
        if(this.isSpecialMAType())
        {
            ManufactureAssemblyTypeTag parentTag = this.getParentMATypeTag();
            String  prefix = "";
            if (parentTag != null && parentTag.getMaTag() != null)
            {
                prefix = parentTag.getMaTag();
            }
            String initialTag =  this.getCurrentOption().getAttributeValueAsString("InitialMATypeTag");
            String optionTag = (initialTag !=null)?initialTag:"";
            return prefix + optionTag + getExtraMATypeChar();
        }
        else
        {
            String initialTag =  this.getCurrentOption().getAttributeValueAsString("InitialMATypeTag");
            String optionTag = (initialTag !=null)?initialTag:"";
            return optionTag + getExtraMATypeChar();
        }
    }

    /**
     * Removes one leading dash, so "-S4" becomes "S4"; a missing tag gives "".
     */
    public String getInitialShippingTag()  {
		String shipTag =  this.getCurrentOption().getAttributeValueAsString("InitialMSGRTag");
        if (shipTag != null)  {
            if (shipTag.startsWith("-"))  {
                shipTag  = shipTag.substring(1,shipTag.length());
            }
        }
        else  {
            shipTag = "";
        }
        return shipTag;
	}

    /**
     * Fixed markers report a missing solution, no shipping reports or a suspended report;
     * otherwise the first report returning a tag wins and "ERR" is returned when none does.
     */
    @Override
    public String getShippingTag() {
        Solution docSolution = getSolution();
        if (docSolution == null) {
            return "SR-Null Solution";
        }
        Collection shippingReports = PluginUtilities.getShippingReports(docSolution);
        if (shippingReports.isEmpty()) {
            return "SR-Off";
        }

        String tag = null;
        for (Iterator it = shippingReports.iterator();
             tag == null && it.hasNext(); ) {
            Report report = (Report) it.next();
            if (report.isSuspended()) {
                tag = "SR-Suspended";
            } else {
                tag = report.getShippingTag(this);
            }
        }
        if (tag == null) {
            tag = "ERR";
        }
        return tag;
    }

    /**
     * Assumes the other entity is typeable; option identity and dimensions must match as well.
     */
    @Override
    public boolean hasSameSignature(EntityObject ent) {
        TypeableEntity myent = (TypeableEntity) ent;
        return super.hasSameSignature(ent) && this.hasSameOption(myent) && dimensionCompare(myent);
    }

    /**
     * AppendixMATypeTag from the option, or "".
     */
    @Override
    protected String getAppendixMATT() {
        String appendix = "";
        Attribute att = getCurrentOption().getAttributeObject("AppendixMATypeTag");
        if (att != null)  {
            appendix = att.getValueAsString();
        }
        return appendix;
    }

    /**
     * SFN bucket price rounded to cents, times the discount factor.
     */
    public float getSFNForBucket()  {
        return getPriceForBucket(4,true)*this.getDiscountOffList();
    }

    /**
     * Returns the QuoteLevel of the current option, or -1 if it has none.
     */
	@Override
	public int getQuoteLevel() {
		int quoteLevel = -1;
		FloatAttribute quoteLevelAtt =(FloatAttribute) getCurrentOption().
		  getAttributeObject("QuoteLevel");
		if (quoteLevelAtt != null) {
			quoteLevel = (int) quoteLevelAtt.getCurrentValue();
		}
		return quoteLevel;
	}


    /**
     * RCS bucket price, discounted only under GSA pricing, where getRCS itself does not discount.
     */
    public float getRCSForBucket()  {
        float  amt = getPriceForBucket(0,true);
        Solution doc = getSolution();
        if (doc != null && doc.isGSAPricingEnabled())
        {
            amt *= getDiscountOffList();
        }
        return amt;
    }

    /**
     * Returns the type id, so the id given to the constructors is never what getId reports.
     */
    @Override
    public String getId()  {
        return getCurrentType().getId();
    }

    /**
     * Returns the description for the current option.
     *
     */
    @Override
    public String getDescription()  {
        return getCurrentOption().getDescription();
    }

    /**
     * Returns the extended description for specific entities which have one
     *
     */
    public String getExtendedDescription()  {
        return getDescription();
    }

    protected String getMidCondition()  {
        return "";
    }

    /**
     * Cost or CostLookup present, locally or on the option.
     */
    public boolean hasCostInfo()  {
        return containsAttributeKey("Cost")||
          containsAttributeKey("CostLookup");
    }

    /**
     * Any of Price, Base_Price, P1 or O1 present.
     */
    public boolean hasPriceInfo()  {
        return containsAttributeKey("Price") ||
          containsAttributeKey("Base_Price") || containsAttributeKey("P1")
          || containsAttributeKey("O1");
    }

    /**
     * Determines if the item is something that we care to compare for quoting.
     *
     */
    @Override
    public boolean isQuotable()  {
        if (!isPreviouslyExisting())  {
            return hasPriceInfo() || hasCostInfo();
        }  else  {
            return false;
        }
    }

    /**
     * False by default.
     */
    public boolean isPreviouslyExisting()  {
        return false;
    }

    /**
     * Signatures are compared first because they are cheap; the full quoteCompare with type 0 runs
     * only when they are equal.
     */
    @Override
    public boolean compareForQuote(Quotable ent)  {

        boolean itIs = getQuoteSignature()==ent.getQuoteSignature();
        if (itIs)  {
            System.out.println("NOTICE [TypeableEntity:compareForQuote] Signatures are the same. " +
                    "Had to quoteCompare "+getOptionId()+" to "+((TypeableEntity)ent).getOptionId());
            itIs = quoteCompare(((EntityObject) ent),0);
        }
        return itIs;
    }

	/**
	 * After the saved attributes are loaded they are reconciled with the option.
	 */
	@Override
	public void setAttributeHashMapFromXML(Node rootNode) {
		super.setAttributeHashMapFromXML(rootNode);
		validateAttributesBetweenOptionAndEntityOnLoad();
	}

	/**
	 * For each attribute the option itself defines: a user string always replaces the local one; a
	 * missing non-static or list-populated attribute is added; an existing one that conflicts
	 * under the tension rules goes to handleConflictingAttributeValueOnLoad.
	 */
	protected void validateAttributesBetweenOptionAndEntityOnLoad(){
        HashMap attHashMap = getAttributeHashMap();
        Set optKeyList = this.currentOption.getOwnAttributeListKeys();
        Attribute optAtt = null;
        for (String keyName : (Set<String>)optKeyList){
            optAtt = (Attribute) this.currentOption.getAttributeObject(keyName).clone();
            if(!(optAtt instanceof UserStringAttribute)){
                // The proxy is looked up by key separately from the clone's own proxy.
                AttributeProxy optAttProx = AttributeProxy.getAttributeProxyByKey(keyName);
                if((!optAtt.getAttributeProxy().isStatic() || optAttProx.isPopulateListFromPossibleOptions()) && !(attHashMap.containsKey(keyName))){
                    optAtt.setOwner(this);
                    editAttributeOnValidate(optAtt);
                    putAttributeInLocalHashmap(keyName, optAtt);
                } else if (attHashMap.containsKey(keyName) && !optAtt.getAttributeProxy().isStatic() && optAttProx.isPopulateListFromPossibleOptions() && !optAttProx.isCustomFinishDescriptionProxy() && !checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(optAttProx) && optAttProx.isAllowTension() && !optAtt.equals(this.getAttributeObject(keyName))) {
                    handleConflictingAttributeValueOnLoad(optAtt);
                }
            } else {
                optAtt.setOwner(this);
                putAttributeInLocalHashmap(keyName, optAtt);
            }
        }
    }

    /**
     * ORs the answer of every feature adapter, so one adapter is enough to mark the proxy special.
     */
    private boolean checkPluginsForIsSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(AttributeProxy proxy)
    {
        boolean isSpecial = false;
        for (IceCoreFeatureAdapter pluginFeature : PluginManager.getIceCoreFeatureCustomizer().getIceCoreFeatureAdapters())
        {
            isSpecial |= pluginFeature.isSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(proxy);
        }
        return isSpecial;
    }
    
    /**
     * Replaces the local value with the option's first value, only when replacement is allowed and
     * this entity owns the attribute.
     */
    protected void handleConflictingAttributeValueOnLoad(Attribute cookedAttribute) {
        String cookedAttributeKey = cookedAttribute.getKey();
        String cookedCurrentValue = cookedAttribute.getValueAsString();

        if(OptionAttributeProxy.isMultiValueAttribute(cookedCurrentValue))
        {
            cookedCurrentValue = OptionAttributeProxy.getFirstValueFromMultiValueAttribute(cookedCurrentValue);
        }
        Attribute parsedEntityAttribute = getAttributeObject(cookedAttributeKey);
        if (!allowedReplaceAttributes())
        {
            return;
        }

        if(parsedEntityAttribute.getOwner() == this)
        {
            parsedEntityAttribute.setCurrentValueAsString(cookedCurrentValue);
        }
    }

    //whether a conflicting value found on load may replace this entity's own attribute value
    protected boolean allowedReplaceAttributes()
    {
        return true;
    }

    @Override
    public long getQuoteSignature() {

        return calculateQuoteSignature();
    }

    /**
     * Hash of the type id plus the option id hash shifted left by four bits.
     */
    public long getMyQuoteSignature()
    {
        long defaultHashValue = -1L;
        return stringHash(getCurrentType().getId(),4)+(stringHash(getCurrentOption().getId(),4)<<4);
    }

    /**
     * Adds the children's signature sum modulo 256, shifted twelve bits: a sum of 300 adds 44 <<
     * 12, which is 180224.
     */
    public long calculateQuoteSignature()
    {
        long qSig = getMyQuoteSignature();
        long childSig = 0;

        for(int i = 0; i<getChildCount(); i++)
        {
            if(((EntityObject)getChildAt(i)) instanceof Quotable)
            {
                childSig += ((Quotable)getChildAt(i)).getQuoteSignature();
            }
        }

        qSig += (childSig%256)<< 12;

        return qSig;
    }

    /**
     * Compares the listed keys ignoring case; keys missing on either side are skipped, an empty
     * list passes and a non-typeable entity fails.
     */
    @Override
    public boolean attributeCompare(EntityObject entity,Vector variables){
        boolean same = false;
        if(entity instanceof TypeableEntity){
            TypeableEntity typeEntity = (TypeableEntity) entity;
            same = true;
            for (int i = 0; i < variables.size() && same; i++) {
                Attribute myAtt = getAttributeObject((String) variables.elementAt(i));
                Attribute entityAtt = typeEntity.getAttributeObject((String) variables.elementAt(i));
                if (myAtt != null && entityAtt != null) {
                    boolean attributesSame = ((myAtt.getValueAsString()).equalsIgnoreCase(entityAtt.getValueAsString()));
                    same = same && attributesSame;
                }
            }
        }
        return same;
    }

    /**
     * Delegates to isShippableItem.
     */
    public boolean isShippable(){
        return isShippableItem();
    }

    //Subclasses return true for attribute keys to skip when reflecting default public attributes
    public boolean ignoreThisAttributeWhenHandleReflectDefaultPublic(String attributeKey)
    {
            return false;
    }

    /**
     * When the interface's static populateJustSKU field is true, entities without a quote SKU are
     * ignored; reflection errors go to the crash handler and then the base rule decides.
     */
    @Override
    public boolean ignoreToGenerateCompareTree(Class compareToClass) {
        boolean ignore = false;
        try{
            if((Boolean) compareToClass.getField("populateJustSKU").get(compareToClass))
            {
                String sku = getSkuForQuote();
                return (sku == null || sku.equals(""));
            }
        }catch(NoSuchFieldException e){
            IceExceptionHandler.handleCrash("NoSuchFieldException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(SecurityException e){
            IceExceptionHandler.handleCrash("SecurityException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalArgumentException e){
            IceExceptionHandler.handleCrash("IllegalArgumentException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalAccessException e){
            IceExceptionHandler.handleCrash("IllegalAccessException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }
        return super.ignoreToGenerateCompareTree(compareToClass);
    }

    /**
     * Falls back to the catalog part name followed by the description, so no SKU, part "P-1" and
     * description "Desk" give "P-1Desk".
     */
    public String getSkuForQuote()
    {
        String skuString = getSKU();

        if ("".equals(skuString))
        {
            String catPartNumber = "";
            CatalogOptionObject catOption = getCurrentOption().getCatalogPart();
            if (catOption != null)
            {
                catPartNumber = catOption.getPartName();
            }
            skuString = catPartNumber + getDescription();
        }

        return skuString;
    }

    /**
     * "Manufacturer Part #" when non-empty, otherwise the catalog SKU.
     */
    public String getSKUForXML() {
        String xmlPartNumber = "";
        if(containsAttributeKey("Manufacturer Part #")) {
            xmlPartNumber = getAttributeValueAsString("Manufacturer Part #");
        }

        if (xmlPartNumber.length() == 0) {
            xmlPartNumber = getCatalogSKUForXML();
        }

        return xmlPartNumber;
    }

    /**
     * Catalog part name, or the SKU without a catalog part; "TBD" becomes "".
     */
    public String getCatalogSKUForXML() {
        String skuString = "";
        CatalogOptionObject catOption = getCurrentOption().getCatalogPart();
        if (catOption != null)
        {
            skuString = catOption.getPartName();
        } else {
            skuString = getSKU();
        }

        if(skuString.equalsIgnoreCase("TBD")) {
            skuString = "";
        }

        return skuString;
    }

    /**
     * Adds the generic attributes for GenericCompareable interfaces, then either the four SKU-mode
     * values or the base values.
     */
    @Override
    public void populateCompareNode(Class compareToClass, CompareNode root) {
        boolean shouldPopulateSKU = false;

        if (GenericCompareable.class.isAssignableFrom(compareToClass)){
            populateGenericAttributes(compareToClass,root);
        }

        try{
            if(shouldCheckSKUSetting()){
                shouldPopulateSKU=ReportUtility.isPopulateJustSku(compareToClass);
            }

            if(shouldPopulateSKU){
                root.addCompareValue("Base_SKU_Extra", getSkuForQuote());
                root.addCompareValue("nonvisible", isNonVisible());
                root.addCompareValue("SellDiscount", getSellDiscount());
                root.addCompareValue("PurchaseDiscount", getPurchaseDiscount());
            }else{
                super.populateCompareNode(compareToClass,root);
            }
        }catch(NoSuchFieldException e){
            IceExceptionHandler.handleCrash("NoSuchFieldException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(SecurityException e){
            IceExceptionHandler.handleCrash("SecurityException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalArgumentException e){
            IceExceptionHandler.handleCrash("IllegalArgumentException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }catch(IllegalAccessException e){
            IceExceptionHandler.handleCrash("IllegalAccessException while retrieving declared field[populateSKU] from Interface["+compareToClass+"]",e);
        }
    }

    /**
     * SKU mode is checked by default.
     */
    public boolean shouldCheckSKUSetting(){
        return true;
    }

    //Adds the attributes named in the interface's desiredCompareableAttributes field,
    //using each attribute's prompt as the compare key
    private void populateGenericAttributes(Class compareToClass,CompareNode root){
        String[] extraVariables = new String[0];
        try {
            extraVariables = (String[]) compareToClass.getField("desiredCompareableAttributes").get(extraVariables);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(EntityObject.java,8671)[" + e.getClass() + "]: " + e.getMessage());
            e.printStackTrace();
        }
        for (int i = 0; i < extraVariables.length; i++) {
            if (containsAttributeKey(extraVariables[i])) {
                String attributeValue = getAttributeValueAsString(extraVariables[i]);
                if(attributeValue.length()>0){
                    String prompt = AttributeUtilities.getPrompt(getAttributeObject(extraVariables[i]));
                    root.addCompareValue(prompt, attributeValue);
                }
            }
        }
    }

    /**
     * Adds option, user tag and, for shippable reports, the initial shipping tag when the
     * interface allows extra values.
     */
    @Override
    protected void populateCompareNodeWithExtraValues(Class compareToClass, CompareNode root) {
        boolean allowToAddExtraValues = false;
        try {
            allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(compareToClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TypeableEntity.java,7085)[" + e.getClass() + "]: " + e.getMessage());
            System.out.println("TypeableEntity[populateCompareNodeWithExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + compareToClass);
        }

        if (allowToAddExtraValues) {

            root.addCompareValue("Option", getCurrentOption().getId());
            root.addCompareValue("UserTag", getTagNameAttribute());
            if(GenericShippableReportable.class.equals(compareToClass))
                root.addCompareValue("InitialMSGRTag", getInitialShippingTag());
        }
        super.populateCompareNodeWithExtraValues(compareToClass, root);
    }

    /**
     * Requires the user tag and every extension adapter to agree when extra values are allowed
     * outside SKU mode; SKU mode compares the SKU instead.
     */
    @Override
    protected boolean compareExtraValues(Class compareToClass, CompareNode root) {
        boolean returnEq = super.compareExtraValues(compareToClass, root);

        boolean populateSKU = false;
        try {
            populateSKU = ReportUtility.isPopulateJustSku(compareToClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TypeableEntity.java,7115)[" + e.getClass() + "]: " + e.getMessage());
            System.out.println("TypeableEntity[compareExtraValues()] populateSKU Field cant be found in Interface: " + compareToClass);
        }

        boolean allowToAddExtraValues = false;
        try {
            allowToAddExtraValues = ReportUtility.isAllowedToAddExtraValues(compareToClass);
        } catch (Exception e) {
            System.out.println("Automatically Generated Exception Log(TypeableEntity.java,7127)[" + e.getClass() + "]: " + e.getMessage());
            System.out.println("TypeableEntity[compareExtraValues()] allowToAddExtraValues Field cant be found in Interface: " + compareToClass);
        }
        if (allowToAddExtraValues && !populateSKU) {
            returnEq = returnEq && root.compareRequiredValue("UserTag", getTagNameAttribute());
            //PLUGIN CUSTOMIZATION
            Iterator iterator = PluginManager.getIceCoreExtensionCustomizer().getIceCoreExtensionAdapters().iterator();
            while(iterator.hasNext())
            {
                IceCoreExtensionAdapter scoreCoreExtensionAdapter = (IceCoreExtensionAdapter)iterator.next();
                returnEq = returnEq && scoreCoreExtensionAdapter.compareExtraValues(compareToClass, root, this);
            }
        }
        if (populateSKU) {
            returnEq = returnEq && root.compareRequiredValue("Base_SKU_Extra", getSKU());
        }
        return returnEq;
    }

    /**
     * Appends the entries not already present by equals, keeping their order.
     */
    protected void mergeMaterialDescriptionVectors(Vector<QuoteMaterialContainer> currentVector, Vector<QuoteMaterialContainer> toAddVector){
        for(int i = 0; i<toAddVector.size();i++) {
            if(!currentVector.contains(toAddVector.elementAt(i))){
                currentVector.addElement(toAddVector.elementAt(i));
            }
        }
    }

    /**
     * Returns this entity if it carries Material_Description, else the first child that does.
     */
    protected TypeableEntity findMaterialDescription(){
        TypeableEntity result = null;
        Iterator children = getChildren();
        if (containsAttributeKey("Material_Description")) {
                result = this;
        }
        while(children.hasNext()&&result == null){
            EntityObject child = (EntityObject)children.next();
            if(child.containsAttributeKey("Material_Description")){
                result = (TypeableEntity)child;
            }
        }
        return result;
    }

    /**
     * Lower-cased material names from this entity and from children that are not quote stoppers,
     * cached under the materialNames key; once cached the set is reused as is.
     */
    public Set<String> getMaterialNames() {
        HashSet<String> materialNames = this.getCache(CacheConstants.materialNames, HashSet.class);
        if (materialNames == null) {
            materialNames = new HashSet<String>();
            TypeableEntity materialEntity = findMaterialDescription();
            if (materialEntity != null) {
                String name = materialEntity.getDescriptionText();
                if (!name.isEmpty()) {
                    materialNames.add(name.toLowerCase());
                }
            }

            Iterator children = getChildren();
            while(children.hasNext()){
                Object nextObject = children.next();

                if (nextObject instanceof TypeableEntity) {
                    materialEntity = (TypeableEntity) nextObject;
                    if (!materialEntity.isItemQuoteStopper()) {
                        materialNames.addAll(materialEntity.getMaterialNames());
                    }
                }
            }
            this.addCache(CacheConstants.materialNames, materialNames);
        }
        return materialNames;
    }

    /**
     * Builds material containers from the material description entity, merges those of children
     * that are not quote stoppers, spreads known images across equal descriptions, tries the
     * finishes directory and finally the fallback color.
     */
    public Vector<QuoteMaterialContainer> getMaterialsDescription(){
        Vector<QuoteMaterialContainer> materialsDescription = new Vector<QuoteMaterialContainer>();
        TypeableEntity materialEntity = findMaterialDescription();

        if(materialEntity!=null){
            String materialDescription = materialEntity.getMaterialDescriptionText();
            // "n/a" is replaced by the surface finish name, which is empty here, so no container
            // is added.
            if (materialDescription != null && materialDescription.equalsIgnoreCase("n/a")){
                materialDescription = getSurfaceFinishNameValue();
            }
            if(materialDescription.length()>0){
                String materialImage = Path.PATH_QUOTE_NA_GIF;
                if(materialEntity instanceof MaterialEntity) {
                    materialImage = ((MaterialEntity)materialEntity).getMaterialImage();
                    if(materialImage != null && materialImage.trim().equalsIgnoreCase("")) {
                        materialImage = getXMLImage(true);
                    }
                }
                
                if(materialImage != null && materialImage.length() == 0) {
                    materialImage = Path.PATH_QUOTE_NA_GIF;
                }
                // Images outside the finishes folder that name neither resources nor images are
                // replaced by the placeholder.
                boolean isNotSurfaceFinish2 = materialImage.toLowerCase().indexOf("finishes") == -1;
                boolean isNotSpecificExternalPath = !materialImage.contains("resources") && !materialImage.contains("images");
                if(materialImage != null && isNotSurfaceFinish2 && isNotSpecificExternalPath) {
                    materialImage = Path.PATH_QUOTE_NA_GIF;
                }
                
                if(materialEntity instanceof MaterialEntity) {
                    materialsDescription.addElement(new QuoteMaterialContainer((MaterialEntity)materialEntity, materialDescription, materialDescription, "", "",materialImage));
                } else {
                    materialsDescription.addElement(new QuoteMaterialContainer(null, materialDescription, materialDescription, "", "",materialImage));
                }

            }
        }

        Object child;
        for(int i=0; i<getChildCount(); i++) {
            child = (EntityObject)getChildAt(i);
            if(child instanceof TypeableEntity) {
                if(!((TypeableEntity)child).isItemQuoteStopper()) {
                    mergeMaterialDescriptionVectors(materialsDescription, ((TypeableEntity)child).getMaterialsDescription());
                }
            }
        }

        replaceAllImageInstancesBasedOnDescription(materialsDescription);

        findFinishesInDirectory(materialsDescription);

        QuoteMaterialContainer materialColor = findColor();
        if(materialsDescription.isEmpty() && materialColor != null) {
            materialsDescription.add(materialColor);
        }
        return materialsDescription;
    }

    /**
     * Description text used for material containers.
     */
    protected String getMaterialDescriptionText() {
        return getDescriptionText();
    }

    //Gives the first material without an image a finish image matched from its description
    private void findFinishesInDirectory( Vector<QuoteMaterialContainer> matDescVec) {
        Object curDir = null;
        String lowerMatch = "";
        String matDesc = "";

        // Only the first placeholder material whose description has a space is processed: its
        // first word is tried, then its last word.
        for(int a=0; a < matDescVec.size(); a++) {
            QuoteMaterialContainer qmc = matDescVec.get(a);
            matDesc = qmc.getDescription();

            if(qmc.getImagePath().indexOf("na.gif") != -1) {
                if(matDesc.trim().indexOf(" ") != -1) {	//Find the first assuming it is the brand part
                    lowerMatch = findFinishMatchingDescription(matDesc.substring(0, matDesc.indexOf(" ")));

                    //Or find from the end the word finish should be last
                    if((lowerMatch.indexOf("na.gif") > -1) && (matDesc.indexOf(" ", matDesc.indexOf(" ")) > -1)) {
                        lowerMatch = findFinishMatchingDescription(matDesc.trim().substring(matDesc.trim().lastIndexOf(" ")));
                    }

                    qmc.setImagePath(lowerMatch);
                    break;
                }
            }
        }
    }

    /**
     * Compares the name before ".jpg" with the description ignoring case and returns the path from
     * "resources" on, so ".../resources/f/Oak.jpg" matched by "oak" gives "resources/f/Oak.jpg";
     * no match gives the placeholder.
     */
    public String findFinishMatchingDescription(String matDesc) {
        String myPath = "";

        for(int f=0; f < IceFileUtilities.allDirectoryFiles.size(); f++) {
            if(IceFileUtilities.allDirectoryFiles.get(f).getName().substring(0,IceFileUtilities.allDirectoryFiles.get(f).getName().trim().indexOf(".jpg")).equalsIgnoreCase(matDesc.trim())) {
                myPath = IceFileUtilities.allDirectoryFiles.get(f).getAbsolutePath().substring(IceFileUtilities.allDirectoryFiles.get(f).getAbsolutePath().indexOf("resources"));
                return myPath;
            }
        }
        return Path.PATH_QUOTE_NA_GIF;
    }

    //Materials that have an image pass it on to materials with the same description
    //that have no image
    private void replaceAllImageInstancesBasedOnDescription(Vector<QuoteMaterialContainer> materials) {
        QuoteMaterialContainer qmcParser = null;
        QuoteMaterialContainer qmcCounter = null;
        String currentParserDesc = "";
        String currentParserPath  = "";

        for (int i = 0; i < materials.size(); i++) {
            qmcParser = materials.get(i);
            currentParserDesc = qmcParser.getDescription();
            currentParserPath = qmcParser.getImagePath();

            // Only materials with a real image spread it, matching descriptions ignoring case.
            if (currentParserPath.indexOf("na.gif") != -1){
                continue;
            }

            for (int j = 0; j < materials.size(); j++) {
                qmcCounter = materials.get(j);

                if (qmcCounter != null && qmcCounter.getDescription().equalsIgnoreCase(currentParserDesc)) {
                    if (qmcCounter.getImagePath().indexOf("na.gif") > -1) {
                        qmcCounter.setImagePath(currentParserPath);
                    }
                }
            }
        }
    }

    /**
     * Only tiles collect the custom descriptions of their area materials.
     */
    public String getCustomMaterialDescription()  {
        String result = "", addMe = "";
        Object child;
        if (this instanceof GenericTile) {
            Iterator children = getChildren();
            while (children.hasNext()) {
                child = children.next();
                if (child instanceof MaterialAreaEntity) {
                    addMe = ((MaterialAreaEntity) child).getCustomMaterialDescription();
                    if (addMe != null) {
                        result += addMe;
                    }
                }
            }
        } 
        return result;
    }

    /**
     * First material name followed by the custom description.
     */
    public String getMaterialDescription()  {
        Vector materials = getMaterialsDescription();
        if(materials.size()>0){
            return ((QuoteMaterialContainer)materials.elementAt(0)).getName()+" "+getCustomMaterialDescription().trim();
        } else {
            return getCustomMaterialDescription().trim();
        }
    }

    /**
     * Removes materials judged the same by isSameMaterial, keeping the first, and writes one mat
     * element per remaining one with image paths cut back to the resources directory.
     */
    public String getQuoteFormattedMaterialDescriptions() {
        Vector materials = getMaterialsDescription();
        Vector uniqueMaterials = new Vector();

        for(Object mat : materials) {
            QuoteMaterialContainer myMat = (QuoteMaterialContainer)mat;
            boolean isSame = true;
            for(Object newMat : uniqueMaterials) {
                QuoteMaterialContainer myNewMat = (QuoteMaterialContainer)newMat;
                if(myNewMat.isSameMaterial(myMat)) {
                    isSame = false;
                }
            }
            if(isSame) {
                uniqueMaterials.add(mat);
            }

        }
        StringBuffer dataBuf = new StringBuffer();
        for(Object mat : uniqueMaterials) {
            QuoteMaterialContainer curMat = (QuoteMaterialContainer) mat;
            dataBuf.append("<mat>");
            dataBuf.append("<mat_description>");
            dataBuf.append(curMat.getDescription());
            dataBuf.append("</mat_description>");

            dataBuf.append("<code>");
            dataBuf.append(curMat.getCode());
            dataBuf.append("</code>");

            dataBuf.append("<category>");
            dataBuf.append(curMat.getCategory());
            dataBuf.append("</category>");

            dataBuf.append("<name>");

            //the name carries the complete material description
            if(curMat != null && getCustomMaterialDescription()!= null) {
                dataBuf.append(curMat.getName()+ " " + getCustomMaterialDescription().trim());
            }

            dataBuf.append("</name>");

            dataBuf.append("<mat-image>");
            String imagePath = curMat.getImagePath();
            if(imagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY) > -1) {
                imagePath = imagePath.substring(imagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY)).replace('\\','/');
            }
            dataBuf.append(imagePath);
            dataBuf.append("</mat-image>");

            dataBuf.append("<image>");
            String quoteImagePath = curMat.getImagePath();
            if(quoteImagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY) > -1) {
                quoteImagePath = quoteImagePath.substring(quoteImagePath.indexOf(FileNameConstants.RESOURCES_DIRECTORY)).replace('\\','/');
            }
            dataBuf.append("../../" + quoteImagePath);
            dataBuf.append("</image>");

            dataBuf.append("</mat>");
        }

        return dataBuf.toString();
    }

    /**
     * Own Material_Description, or that of a single child.
     */
    public String getMaterialDescriptionValue() {
        String desc = "";
        if (containsAttributeKey("Material_Description")) {
            desc = getAttributeValueAsString("Material_Description");
        } else if (getChildCount() == 1 && ((TypeableEntity) getChildAt(0)).containsAttributeKey("Material_Description"))
            desc = ((TypeableEntity) getChildAt(0)).getMaterialDescriptionValue();
        return desc;
    }

    public String getSurfaceFinishNameValue() {
        return "";
    }

    /**
     * Product of counts up the typeable chain: 2, 3 and 4 give 24.
     */
    @Override
    public int getRealCountForChild() {
        int countForChild = getCount();
        EntityObject parent = this.getParentEntity();
        if(parent != null && parent instanceof TypeableEntity)
        {
            countForChild = countForChild*((TypeableEntity)parent).getRealCountForChild();
        }
        return countForChild;
    }

  // QuoteReportable
  @Override
  public void addToQuoteSummary(final QuoteSummary aQuoteSummary)
  {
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
   * With a relation, the first matching leaf with a finish description; without one, the entity's
   * own finish description.
   */
  public String getRenderFinishDescription(final String relationToRoot)
  {
    String finishDescription = null;
    if(relationToRoot != null)
    {
      finishDescription = "";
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

  /**
   * First non-empty finish description among the leaf materials, then the basic leaf materials.
   */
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

  /**
   * Level 2 under a panel builder, otherwise the general quote's level.
   */
  public int getQuoteReportLevelForGeneralQuote(final String relationToRoot)
  {
    if(isAllowedToBucketUnderPanelBuilder && shouldBeIncludedUnderPanelBuilder())
    {
      return 2;
    }

    return GeneralQuote.getQuoteReportLevel(this, relationToRoot);
  }

  /**
   * Level 2 below a first-level parent, otherwise 1.
   */
  public int getQuoteReportLevelGDCCabinetReport(final String relationToRoot)
  {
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
    if (isChildOfIline())
    {
      // do not allow parts with parents mapped to ILine attributes to be select-all attributed
      return false;
    }
    return true;
  }

  /**
   * A missing adjustment falls back to a zero adjustment without a reference.
   */
  public AdjustmentValue getAdjustmentAttributeCurrentValue(final String adjustmentAttribute, final String referenceOption)
  {
    AdjustmentValue adjustmentValue;
    OptionObject optionObjectObj = getCurrentOption();
    adjustmentValue = optionObjectObj.getAdjustmentValue(adjustmentAttribute, referenceOption);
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

  /**
   * Index of the first priority flagged for filtering, or -1.
   */
  public int getFilteringPriorityIndex(final Priority[] priorityArray)
  {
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

  /**
   * Every flagged priority, in list order.
   */
  public Vector<Priority> getFilteringPriorityVector(final Priority[] priorityArray)
  {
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

  /**
   * The type's priorities minus the flagged ones.
   */
  public Vector<Priority> getNonFilteringPriorityVector()
  {
    Vector<Priority> tempVector = getCurrentType().getPriorityVector();
    tempVector.removeAll(getFilteringPriorityVector(getCurrentType().getPriorityList()));
    return tempVector;
  }

  /**
   * Attribute ids of the priorities, null entries skipped.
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

  /**
   * Rejected for a "TBD" SKU, IsQuotable false or preconfig replacement; otherwise price or cost
   * data or a report level is required, the manufacturer must pass the checker, and level 2 items
   * also need their transformable parent to be quotable.
   */
  @Override
  public boolean isQuoteable(final String aQuoteCheckerString)
  {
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

    boolean quotable = isQuotable() || getQuoteReportLevel() != -1;
    if (aQuoteCheckerString != null)
    {
      String thisCheckerString = getProductManufacturer();
      quotable = quotable && (thisCheckerString != null) &&
        QuoteChecker.getChecker(aQuoteCheckerString).check(QuoteChecker.getChecker(thisCheckerString));
    }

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

  /**
   * Only the text "false", ignoring case, blocks quoting.
   */
  private boolean checkQuotableAttribute(final EntityObject entity)
  {
    if (entity.containsAttributeKey("IsQuotable") && entity.getAttributeValueAsString("IsQuotable").equalsIgnoreCase("false"))
    {
      return false;
    }
    return true;
  }

  // Provided utility methods
  public TypeObject getChildTypeFor(final Class aClass)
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
   * Same search returning the light-weight type.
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

  /**
   * Adds type, light-weight type and option trigger details to the base output.
   */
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

  /**
   * Looked up on the current option.
   */
  @Override
  public RequiredChildTypeContainer getRequiredChildTypeByIndex(int aIndex)
  {
    return getCurrentOption().getRequiredChildTypeContainerByChildIndex(aIndex);
  }

  /**
   * Hook for user deletion; nothing happens here.
   */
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
   * Nothing is excluded by default.
   */
  protected boolean shouldIgnoreAttribute(final Attribute fromAttribute)
  {
    return false;
  }

  /**
   * The option is re-selected first, so the conversion uses the new option's type keys; child
   * types are validated afterwards.
   */
  @Override
  public void validateChildAfterConvertProduct()
  {
    OptionObject optionObject = changeOptionObject();
    setCurrentOption(optionObject);
    ConvertProductUtility.convertProduct(modifyRequiredChildTypeVector(getCurrentOption().getTypeKeyList()), getChildrenVector(), this);
    validateChildTypes();
    super.validateChildAfterConvertProduct();
  }
  
  /**
   * Returns the list unchanged; subclasses can add requirements.
   */
  public Vector getRequiredChildren(Vector requiredChildTypeKeyList)
  {
	  return requiredChildTypeKeyList;
  }

  /**
   * Type id used for required type lookups.
   */
  public final String getRequiredTypeLookupKey()
  {
    return getCurrentType().getId();
  }

  /**
   * First material key among the materials of the finish roots, trying each material before its
   * descendants.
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
      materialObj = materialVector.get(i);
      materialKey = materialObj.getMaterialKey();
      if (materialKey != null)
      {
        break;
      }

      //Search children
      List<MaterialEntity> grandChildMaterialVector = materialObj.getChildrenByClass(MaterialEntity.class, true, true);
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
   * First material id among the descendants of the finish roots.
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
      List<MaterialEntity> materialVect= finishRoot.getChildrenByClass(MaterialEntity.class, true, true);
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
   * Only this entity by default.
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
    int index = -1;
    if (aTypeableEntity != null)
    {
      //We Must create a Vector<TypeableEntity> with a single item in it.
      Vector<TypeableEntity> tempTypeableEntityVector = new Vector<TypeableEntity>();
      tempTypeableEntityVector.add(this);
      //Get list of possible options that present sif questions on these items.
      Vector<TypeableEntity> sifOptions = new Vector<TypeableEntity>(PropertyEditorUtilities.getThirdFileSIFOptionEntities(tempTypeableEntityVector));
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
    String ase_path = aOptionObject.getAttributeValueAsString("ASE_Path_Lod_0");
    String ase_file = aOptionObject.getAttributeValueAsString("ASE_File_Lod_0");
    if( ase_path == null || ase_file == null )
    {
      ase_path = aOptionObject.getAttributeValueAsString("ASE_Path");
      ase_file = aOptionObject.getAttributeValueAsString("ASE_File");
    }

    if (ase_path != null && ase_file != null)
    {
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

  // The UV3_ node names of the option's ASE file, as SIFAnalyzer asks every typeable entity class
  public static SortedSet<String> get3DModelNodeNames(final OptionObject option) throws IOException
  {
    return UV3Parser.getUV3(Resource.getASEFile(option));
  }

  /**
   * True when any entity in the vector has the same option id; a null option or id gives false.
   */
  public boolean doesVectorContainObjectWithTheSameOption(final Vector<TypeableEntity> vectorOfObjects, final TypeableEntity entityToMatch)
  {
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

  /**
   * Type description when a type exists.
   */
  @Override
  public String getSIFQuestion()
  {
    TypeObject currentTypeObject = getCurrentType();
    return (currentTypeObject != null ? currentTypeObject.getDescription() : super.getSIFQuestion());
  }

    /**
     * Library links delegate to the attribute; indicators list each possible option's value; other
     * attributes use the base rules with the current type. An unknown proxy gives an empty list.
     */
    @Override
    public Collection<PossibleValue> getAttributePossibleValues(String attributeId, boolean refresh, TypeObject type)
    {
        Collection<PossibleValue> attributeBitFont = new Vector<PossibleValue>();
        AttributeProxy proxy = Solution.getWorldAttributeProxy().get(attributeId);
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

    /**
     * Skips unavailable, expired or hidden options unless they are fake parts; the current option
     * stays even when expired. Multi-value entries add one value each, and images load only on
     * refresh.
     */
    protected void addPossibleValue(OptionObject optionObject, Collection<PossibleValue> attributeBitFont,
            boolean refresh, String attributeId)
    {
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

        if (OptionAttributeProxy.isMultiValueAttribute(value))
        {
            Vector<String> vector = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(value);

            for (String v : vector)
            {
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
	
	/**
	 * Finds local question-mark indicators that differ from the option's value and are in the
	 * priority list, then either asks a question or adopts the option's value, marking it edited
	 * and confirmed across the tree.
	 */
	@Override
	protected void handleConflictingIndicators()
	{
		super.handleConflictingIndicators();
		
		if( questions != null )
			questions.clear();
		
		//-- Get current option object to check possible values.
		OptionObject currentOption = getCurrentOption();
		AttributeHashMapWithUndo attributeHashMap = getAttributeHashMap();
		
		if( currentOption == null || attributeHashMap == null )
			return;
		
		Attribute localAttribute;
		AttributeProxy localAttributeProxy = null;
		String localAttributeKey = null;
		
		Attribute optionAttribute = null;
		
		for( Iterator attritr = attributeHashMap.values().iterator(); attritr.hasNext(); )
		{
			localAttribute = (Attribute)attritr.next();
			
			if( localAttribute == null )
				continue;
			
			localAttributeProxy = localAttribute.getAttributeProxy();
			
			if( !doesIndicatorHaveCorrectFlagsForQuestionMarkDisplay( localAttributeProxy ) )
				continue;
			
			localAttributeKey = localAttribute.getKey();
			
			//-- If current attribute does not exist in CurrentOption then skip it.
			optionAttribute = currentOption.getAttributeObject(localAttributeKey);
			
			if( optionAttribute == null )
				continue;
			
			//-- Skip attributes that are not in the type's priority list.
			TypeObject tObject = this.getCurrentType();
			Priority plist[] = tObject.getPriorityList();
			
			if( plist != null && !PropertyEditor.isAttributeInPriorityList( plist, localAttributeKey ) )
				continue;
			
			//-- If the local Attribute is not equal to the optionAttribute
			//-- then we need to notify the user that there is a conflict.
			if( localAttribute.equals( optionAttribute ) )
				continue;
			
			String optionValueString;
			String localValueString;
			
			optionValueString = getOptionValue(optionAttribute.getValueAsString());
			
			optionValueString = getAttributePossibleDescription( localAttributeKey, optionValueString, tObject );
			
			if( IceBoxApp.CONFIRM_CONFLICTING_INDICATORS )
			{
				//-- Ask the user about the conflict through a question.
				if( questions == null )
					questions = new Vector<Question>();
				
				Collection<EntityObject> entities = new LinkedList<EntityObject>();
				entities.add( this );
				localValueString = getAttributePossibleDescription( localAttributeKey, getOptionValue(localAttribute.getValueAsString()), tObject );
				
				questions.add( createQuestion(entities, 
					createWarningString( localAttributeProxy.getPrompt(), localValueString, optionValueString ),
					localAttributeKey, 
					optionValueString, 
					localValueString,
					localAttribute.isMaterial() ));
			}
			else
			{
				createNewAttribute(localAttributeKey, optionValueString );
				Attribute attr = getAttributeObject(localAttributeKey);
				attr.setLikeToInherit(false);
				attr.setEditedByUser(true);
				attr.setAlreadyConfirmed(true);
				
				traverseSetEditedByUser(true);
			}
		}
	}
	
	/**
	 * Uses the proxy's question-mark flag.
	 */
	protected boolean doesIndicatorHaveCorrectFlagsForQuestionMarkDisplay( AttributeProxy proxy )
	{
		return proxy.isQuestionMarkDisplay();	
	}
	
	/**
	 * States which value is in use in place of the intended one, with the prompt shown before the
	 * intended value.
	 */
	protected String createWarningString( String userDefPrompt, String displayedValue, String possValue )
	{
		return "ICE is using: " + possValue + "\nInstead of the intended "
			+ userDefPrompt + ": " + displayedValue + "\n(Other selections make it no longer available)";
	}
	
	protected Question createQuestion( Collection<EntityObject> entities, String warningString, String atKey, 
																														String displayedValue, String possVal, boolean isMaterial )
	{
		return new BasicQuestion( entities, warningString, atKey, displayedValue, possVal, isMaterial );
	}
	
	/**
	 * Merges equal questions: the first of each group gathers the entities of all equal questions,
	 * the others are removed, and merged questions are appended at the end.
	 */
	protected final void collapseQuestionNodes(Collection<Question> testCollection)
	{
		if (testCollection == null) { return; }
		if (testCollection.size() < 1) { return; }
		
		Collection<Question> collapsedNodes = new LinkedList<Question>();
		Collection<Question> removedNodes = new LinkedList<Question>();
		
		for (Question question : testCollection)
		{
			if (collapsedNodes.contains(question) || removedNodes.contains(question))
				continue;
			
			Collection<EntityObject> tempEntities = new LinkedList<EntityObject>();
			
			for (Question tempQuestion : testCollection)
			{
				if (question.equals(tempQuestion))
				{
					tempEntities.addAll(tempQuestion.getEntities());
					removedNodes.add(tempQuestion);
				}
			}

			question.addAll(tempEntities);
			collapsedNodes.add(question);
		}
		
		testCollection.removeAll(removedNodes);
		testCollection.addAll(collapsedNodes);
	}
	
	
	/**
	 * First value of a multi-value string, otherwise the string unchanged.
	 */
	private static String getOptionValue( String valueString )
	{
		if( OptionAttributeProxy.isMultiValueAttribute( valueString ) )
			valueString = OptionAttributeProxy.getFirstValueFromMultiValueAttribute( valueString );
		
		return valueString;
	}
	
	
	
	/**
	 * Possible options filtered up to the attribute.
	 */
	public Vector<OptionObject> getPossibleOptionsForAttribute(String prompt)
	{
		return IndicatorUtilities.filterUpToAttribute(prompt, this, null, getPossibleOptions());
	}
	
	public Vector<OptionProxyValue> getPossibleValuesPublic(AccessiblePossibleValues apv)
	{
		return getPossibleValues(apv);
	}
	
	
	/**
	 * Full or none, from the selection flag.
	 */
	@Override
	public IceWorksheetRowSelectionState getSelectionStateForWorksheet() {
		return this.isSelected() ? IceWorksheetRowSelectionState.FULL : IceWorksheetRowSelectionState.NONE;
	}

	/**
	 * Local when the option defines the key and the entity's attribute is not a hybrid
	 * inheritance.
	 */
	@Override
	public boolean isLocalAttribute(String attributeKey) {
		return (getCurrentOption().getAttributeObject(attributeKey) != null && !getAttributeObject(attributeKey).isHybridInheritance());
	}

	/**
	 * Control toggles selection; otherwise the entity is selected; the shift flags are not read.
	 */
	@Override
	public void handleSelect(boolean control, boolean shiftBefore, boolean shiftAfter) {
		if (control) {
			this.setSelected(!this.isSelected());
		}
		else 
			this.setSelected(true);
	}

	
	/**
	 * Small icon, then large icon, then the images placeholder; a null option gives the product
	 * parts placeholder.
	 */
	@Override
	public File getOptionIcon(OptionObject optionObject) 
	{
		File file = null;
		if (optionObject != null) 
		{
			file = Resource.getSmallIconFile(optionObject);
			if (file == null) 
			{
				file = Resource.getLargeIconFile(optionObject);
			}
			if (file == null)
				file = new File(Path.IMAGES + "NoImage.JPG");
			if (file != null)
				return file;
		}
		file = new File(Path.PRODUCT_PARTS + "NoImage.jpg");
		return file;
	}
	
 
	@Override
	protected final Collection<Attribute> getAttributesForAttributeExplorer() 
	{
		Collection<Attribute> unorderedAttributes = super.getAttributesForAttributeExplorer();
		
		return getAttributesForAttributeExplorer( unorderedAttributes );
	}

	/**
	 * Sorts by sub-heading index, then moves the attributes named by the priority list, or the
	 * type's description indicator, to the front in priority order.
	 */
	protected final Collection<Attribute> getAttributesForAttributeExplorer( Collection<Attribute> unorderedAttributes )
	{
		Vector<Attribute> orderedAttributes = new Vector<Attribute> ();
		
		SortedCollection<Float, Attribute> sortedCollectionOfUnorderedAttributes = new SortedCollection<Float, Attribute> ();
		for (Attribute attributeObject : validateAttributesForAttributeExplorer( unorderedAttributes )) 
			sortedCollectionOfUnorderedAttributes.add(attributeObject.getAttributeProxy().getSubHeadingIndex(), attributeObject);
		
		Collection<Attribute>copyOfSortedCollectionOfUnorderedAttributes = new Vector<Attribute>();
		for (Iterator iterator = sortedCollectionOfUnorderedAttributes.iterator(); iterator.hasNext();) 
		{
			Attribute element = (Attribute) iterator.next();
			copyOfSortedCollectionOfUnorderedAttributes.add(element);
		}
		
		
		TypeObject currentTypeObject = getCurrentType();

		if (currentTypeObject != null) 
		{
			Priority[] priorityList = currentTypeObject.getPriorityList();
			// Did type tells us in which order based on Priority List the Attributes to be placed?
			if (priorityList != null) 
			{
				for (int indexI = 0; indexI < priorityList.length; indexI++) 
				{
					Priority priorityListElement = priorityList[indexI];
					Attribute testedAttributeObject = null;
					for (Attribute attributeObject : copyOfSortedCollectionOfUnorderedAttributes) 
					{
						if (attributeObject != null && (attributeObject.getKey().equals(priorityListElement.getAttributeID()) 
							|| attributeObject.getKey().equals(currentTypeObject.getDescriptionIndicator()) )) 
						{
							orderedAttributes.add(attributeObject);
							testedAttributeObject = attributeObject;
							break;
						}
					}
					if (testedAttributeObject != null)
						copyOfSortedCollectionOfUnorderedAttributes.remove(testedAttributeObject);
				}
			}
		}
		orderedAttributes.addAll( copyOfSortedCollectionOfUnorderedAttributes );
		
		return orderedAttributes;
	}
	
	@Override
	protected boolean shouldShowAttributesForAttributeExplorer()
	{
		return true;
	}


	/**
	 * With a priority list, indicators outside it are removed; afterwards, when the entity is not
	 * selected, every attribute without the collect_children_values flag is removed.
	 */
	protected Collection<Attribute> validateAttributesForAttributeExplorer(Collection<Attribute> atroUnorderedAttributes)
	{
		Vector<Attribute> attroValidatedAttributeObjects = new Vector<Attribute>();
		TypeObject typeObject = getCurrentType();
		
		if (typeObject != null) 
		{
			Priority[] priorityList = typeObject.getPriorityList();
			
			// Did the type tell us which Attributes to show based on Priority List.
			if ((priorityList == null) || (priorityList.length <= 0) || (atroUnorderedAttributes == null)) 
			{
				attroValidatedAttributeObjects.addAll(atroUnorderedAttributes);
			} 
			else 
			{
				// Copy the Priority list into a set for access later.
				HashSet<String> atroPriorities = new HashSet<String> ();
				
				for (Priority priority : priorityList)
					atroPriorities.add(priority.getAttributeID());
				
				// Remove indicator attributes that are not in the priority list.
				for (Attribute attributeObject : atroUnorderedAttributes)
				{
					if (attributeObject != null) 
					{
						if (attributeObject.isIndicator()) 						
						{
							if (atroPriorities.contains(attributeObject.getKey()))								
								attroValidatedAttributeObjects.add(attributeObject);
						} 
						else
						{
							attroValidatedAttributeObjects.add(attributeObject);
						}
					}
				}
				atroPriorities.clear();
				atroPriorities = null;
			}
		} 
		else 
		{
			attroValidatedAttributeObjects.addAll(atroUnorderedAttributes);
		}

		// Keep an attribute only if the collect children flag is up or the entity is selected
		Attribute test;
		for (int indexI = attroValidatedAttributeObjects.size() - 1; indexI >= 0; indexI--) 
		{
			test = attroValidatedAttributeObjects.elementAt(indexI);
			test = test.getAttributeProxy().isFlagSet("collect_children_values")?null:test;
			
			if ((test!=null) && !isSelected())
				attroValidatedAttributeObjects.remove(test);
		}
		
		return attroValidatedAttributeObjects;
	} 
	
	/**
	 * Copies each key's value from the given option; a null option does nothing.
	 */
	public void resetAttributesFromOption(OptionObject optionObject, Collection<String> attributeKeys)
	{
		if (optionObject!=null)
		{
			for (String attributeKey : attributeKeys)
				this.copyAttribute(attributeKey, optionObject.getAttributeValueAsString(attributeKey));
		}
	}

	/**
	 * Switches to the type's default option and resets the priority attributes from it.
	 */
	public void resetToDefaultOption()
	{
		TypeObject typeObject = getCurrentType();
		if (typeObject!=null)
		{
			OptionObject optionObjectDefault = typeObject.getDefaultOption();
			if (optionObjectDefault!=null)
			{
				setCurrentOption (optionObjectDefault);
				resetAttributesFromOption(optionObjectDefault,getAttributekeysForReset());
			}
		}
	}

	/**
	 * The type's priority attribute ids.
	 */
	protected Collection<String> getAttributekeysForReset() 
	{
		Vector<String> attributeKeysForReset = new Vector(); 
		TypeObject typeObject = getCurrentType();
		if (typeObject!=null)
		{
			Priority[] priorityList = typeObject.getPriorityList();
			if (priorityList != null) 
			{
				for (Priority priority : priorityList)
					attributeKeysForReset.add(priority.getAttributeID());
			}
		}	
		return attributeKeysForReset;
	}
	
	/**
	 * Equals-based membership in getPossibleOptions; null is never possible.
	 */
	public final boolean isPossibleOption(OptionObject compareTo) 
	{
		if (compareTo != null)
		{	
			for (OptionObject possibleOption : getPossibleOptions())
			{
				if (possibleOption.equals(compareTo)) 
					return true;
			}
			
		} 
		
		return false;
	}
	
	public void resetLWTypeFromValidateChildTypes(LightWeightTypeObject hopeFromTypeObject)
	{
		setLwTypeCreatedFrom(hopeFromTypeObject);
	}
	
	
	/**
	 * Read by CAD code to know whether settling changed the option.
	 */
	public boolean isOptionChanged()
	{
		return this.optionChangedCadFlag;
	}
	
	public void setOptionChanged( boolean optionChanged )
	{
		this.optionChangedCadFlag = optionChanged;
	}
	
	/**
	 * One copy and a match-all pattern.
	 */
	public final void setCatalogType(CatalogOptionObject.Type type)
	{
		setCatalogType(type, 1, ".*");
	}
	
	
  /**
   * Set Materials Catalog with the passed Material Type if the Current Option has
   * CatalogOptionObject.
   * 
   * @param _inEnum
   *            Material Type.
   * @param _iCopy
   *            Number of copies to be set in catalog
   * @param _sArg
   *            Pattern of arguments to be passed to Message Format for Resource String.
   */
	public final void setCatalogType(CatalogOptionObject.Type _inEnum, int _iCopy, String _sArg) 
	{
			
		TypeObject oTypeObject = getCurrentType();
		OptionObject oOptionObject = getCurrentOption();
		
		if (oOptionObject == null) 
		{
			throw new IllegalStateException(
					"TypeableEntity's current option is null. Catalog Type cannot be set at this time.");
		}
		
		if (oTypeObject == null) 
		{
			throw new IllegalStateException(
					"TypeableEntity's current type is null. Catalog Type cannot be set at this time.");
		}
		
		CatalogOptionObject oCatalogOptionObject = oOptionObject.getCatalogPart();
		if (oCatalogOptionObject != null) 
		{
			Catalog.setMaterialType(oCatalogOptionObject.getCatalog(), _inEnum, _iCopy,
					oTypeObject.getDescription(), _sArg);
		}
	}

	/**
	 * Marks the entity modified when any local attribute is reflective, so defaults are applied
	 * again.
	 */
	@Override
	public void prepareToHandleDefaults() {
		// This code helps set the model as modified for reflective
		// attributes.
		if (this.currentOption != null) {
			Iterator itr = this.getAttributeHashMap().entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry me = (Map.Entry) itr.next();
				Attribute a = (Attribute) me.getValue();
				if (this.isReflectiveAttribute(a)) {
					setModified(true);
					break;
				}
			}
		}
		super.prepareToHandleDefaults();
	}

	/**
	 * Types must match; a missing key marks the lists unequal but keeps checking, while a value
	 * mismatch stops.
	 */
	public boolean compareAttributeList(TypeableEntity testCompareWithObject, List compareList)
	{
		boolean isEqual = true;
		
		if (!this.getCurrentType().equals(testCompareWithObject.getCurrentType()))
		{
			System.out.println("The Entities are not of the same type");
			return false;
		}
		else
		{
			String attributeKey = null;
			for(Iterator itr = compareList.iterator();itr.hasNext();)
			{
				attributeKey = (String)itr.next();
				if (!this.containsAttributeKey(attributeKey) || ! testCompareWithObject.containsAttributeKey(attributeKey))
				{
					System.out.println("Either of the entities does not contain attribute: " + attributeKey);
					isEqual = false;
				}
				else if (testCompareWithObject.getAttributeObject(attributeKey).compareTo(this.getAttributeObject(attributeKey)) != 0)
				{
					isEqual = false;
					break;			
				}
			}
		}
		
		return isEqual;
		
	}
	
	/**
	 * First question whose key equals attribKey, or null.
	 */
	public Question doesQuestionExistForAttribute(String attribKey)
	{
		if (questions != null && attribKey != null)
		{
			for (Question question : questions)
			{
				if (attribKey.equals(question.getKey()))
					return question;
			}
		}
		return null;
	}
	
	/**
	 * Adds this entity's pending questions, if any.
	 */
	@Override
	protected void collectTheseQuestionsForDraw(Collection<Question> questionsFound)
	{
		if (questions != null)
			questionsFound.addAll(questions);
	}
	
	public void collectTheseQuestionsForDrawPublic(Collection<Question> questionsFound)
	{
		collectTheseQuestionsForDraw(questionsFound);
	}
	
	/**
	 * Own questions first, then the base class's.
	 */
	@Override
	protected void collectQuestionsForParentDraw(Collection<Question> questionsFound)
	{
		collectTheseQuestionsForDraw(questionsFound);
		super.collectQuestionsForParentDraw(questionsFound);
	}
	
	public Collection<Question> getQuestions()
	{
		return questions;
	}
	
	
	/**
	 * Entity attributes that are indicators, for each key the option defines.
	 */
	public Collection<Attribute> getIndicatorAttributes() {
		Collection<Attribute> indicatorAttributes = new Vector<Attribute>();
		Collection<String> attributeListKeys = getCurrentOption().getAttributeListKeys();
		for (String indicatorKey : attributeListKeys) {
			Attribute attr = this.getAttributeObject(indicatorKey);
			if (attr != null && attr.isIndicator()) {
				indicatorAttributes.add(attr);
			}
		}
		return indicatorAttributes;
}
	
	/**
	 * False here; electrical subclasses return true.
	 */
	public boolean isElectricalComponent()
	{
		return false; // TypeableEntity should always return false but this will be updated by interested subclasses
	}
	
	
	/**
	 * The type's visible options, or an empty list without a type.
	 */
	public List<OptionObject> getVisiblePossibleOptions()
	{
		List<OptionObject> options = new LinkedList<OptionObject>();
		if (currentType != null) {
			options = currentType.getVisiblePossibleOptions();
		}
		return options;
	}
	
	/**
	 * Fails and logs when the option or type is missing.
	 */
	@Override
	public boolean validateSelf()
	{
		boolean valid = super.validateSelf();
		
		OptionObject option = getCurrentOption();
		TypeObject type = getCurrentType();
		
		if (option == null)
		{	
			if (type != null)
			{
				logger.error(this.getClass()+" CurrentOption is Null", new NullPointerException(this.getClass()+" ["+this.getId() + "] CurrentOption [null] CurrentType ["+type.getId()+"]"));
			}
			else
				logger.error(this.getClass() +" CurrentOption && CurrentType are Null", new NullPointerException("TileGroup ["+this.getId() + "] CurrentOption [null] CurrentType [null]"));
			
			valid=false;
		}
		else if (type == null)
		{
			if (option!=null)
			{
				logger.error(this.getClass()+" CurrentType is Null", new NullPointerException(this.getClass()+" ["+this.getId() + "] CurrentOption ["+option.getId()+"] CurrentType [null]"));
			}
			
			valid=false;
		}	
		
		return valid;
	}
	
	
	/**
	 * Asks the solution's general quote listener for the bucket that contains this entity; null
	 * otherwise.
	 */
	protected GeneralQuoteReportNode getGeneralQuoteBucketThatContainsEntity()
	{
		GeneralQuote generalQuote;
		Solution solution = getSolution();

		if (solution != null)
		{
			DataModelListener listener = solution.getStage1DataModelListenerByClass(GeneralQuote.class);
			if (listener != null && listener instanceof GeneralQuote)
			{
				generalQuote = (GeneralQuote) listener;
				return generalQuote.getBucketThatContainsEntity(this);
			}
		}

		return null;
	}
	
	/**
	 * @return if should add quote attributes.
	 */
	private static boolean shouldAddDiscountAttributeForProductManufacture(String manufacturer) {
		for (String LANMEREXFamilyProductManufacturers : BaseConstants.LANMEREXFamilyProductManufacturers) {
			if (LANMEREXFamilyProductManufacturers.equals(manufacturer)) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Panel builder items and non-visible items always qualify; otherwise the visibility flag on
	 * IceBoxApp and family manufacturers exclude, and the rest qualify at general quote level 1.
	 */
	protected boolean shouldAddDiscountAttributes()
	{
		if( ( isAllowedToBucketUnderPanelBuilder && shouldBeIncludedUnderPanelBuilder() ) || isNonVisible() ) {
			return true;
		}
		
		if (IceBoxApp.is3FormVisible()) {
			return false;
		}
		String manufacturer = getProductManufacturer();
		if (manufacturer != null && !shouldAddDiscountAttributeForProductManufacture(manufacturer)) {
			return false;
		}
		
		return GeneralQuote.getQuoteReportLevel(this, manufacturer) == 1;
	}
	
	/**
	 * Creates the missing discount attributes with default values: price types and fixed prices in
	 * one-quote mode, a discount type otherwise, and three sell and three purchase tiers at "0".
	 * For expired options it rebuilds the end-date choices from the possible options.
	 */
	@Override
	public void addOnTheFlyAttribute()
	{
		super.addOnTheFlyAttribute();
		
		if (shouldAddDiscountAttributes())
		{
			boolean displayOneQuote = IceBoxApp.displayOneQuote();
			
			if (displayOneQuote){
				if (getAttributeObject("Sell_Price_Type") == null){
					createNewAttribute("Sell_Price_Type", "Sell Minus", false, false);
				}
				if (getAttributeObject("Fixed_Sell_Price") == null){
					createNewAttribute("Fixed_Sell_Price", "0", false, false);
				}
			} else{
				if (getAttributeObject("Discount_Type") == null){
					createNewAttribute("Discount_Type", "Sell Minus", false, false);
				}
			}
			if (getAttributeObject("SellDiscount1") == null)
			{
					createNewAttribute("SellDiscount1", "0", false, false);
			}
			if (getAttributeObject("SellDiscount2") == null)
			{
					createNewAttribute("SellDiscount2", "0", false, false);
			}
			if (getAttributeObject("SellDiscount3") == null)
			{
					createNewAttribute("SellDiscount3", "0", false, false);
			}
			if (displayOneQuote){
				if (getAttributeObject("Purchase_Price_Type") == null){
					createNewAttribute("Purchase_Price_Type", "Discount", false, false);
				}
				if (getAttributeObject("Fixed_Purchase_Price") == null){
					createNewAttribute("Fixed_Purchase_Price", "0", false, false);
				}
			}
			if (getAttributeObject("PurchasePercent1") == null)
			{
					createNewAttribute("PurchasePercent1", "0", false, false);
			}
			if (getAttributeObject("PurchasePercent2") == null)
			{
					createNewAttribute("PurchasePercent2", "0", false, false);
			}
			if (getAttributeObject("PurchasePercent3") == null)
			{
					createNewAttribute("PurchasePercent3", "0", false, false);
			}
		}
		
		if (!this.getCurrentOption().isAvailable())
		{
			Attribute endDateIndEntity = this.getAttributeObject("End_Date_Indicator");
			OptionAttributeProxy proxyForUserControlledEndDate = (OptionAttributeProxy)Solution.getWorldAttributeProxy().get("User_Controled_End_Date");
			AttributeProxy endDateProxy = endDateIndEntity != null ? endDateIndEntity.getAttributeProxy() : null;
			
			if (endDateIndEntity == null || proxyForUserControlledEndDate == null || endDateProxy == null)
				return;
			
			Collection<PossibleValue> formattedPossValues = new LinkedList<PossibleValue>();
			for (OptionObject possibleOption : IndicatorUtilities.filterUpToAttribute(endDateProxy.getKey(), this, null, this.getPossibleOptions()))
			{
				String attValue;
				
				attValue = possibleOption.getAttributeValueAsString(endDateProxy.getKey());
				formattedPossValues.add(new PossibleValue(attValue, this.getAttributePossibleDescription(endDateProxy.getKey(), attValue, this.getCurrentType()), null));
			}
			// The shared proxy's choices are replaced on every call.
			proxyForUserControlledEndDate.getPossibleValues().clear();
			
			for (PossibleValue formattedValue : formattedPossValues)
			{
				if (formattedValue.getValue().isEmpty())
					proxyForUserControlledEndDate.addPossibleValue("");
				else
					proxyForUserControlledEndDate.addPossibleValue(formattedValue.getValue());
			}
			
			this.createNewAttribute("User_Controled_End_Date", this.getAttributeValueAsString("End_Date_Indicator"), false, false);
		}
	}

	/**
	 * Adds the discount attributes in display order and enables fixed-price editing when the
	 * matching price type is selected.
	 */
	@Override
	public void getOnTheFlyAttributes(Collection<Attribute> atrs) {
		super.getOnTheFlyAttributes(atrs);
		boolean displayOneQuote = IceBoxApp.displayOneQuote();
		String attName = displayOneQuote ? "Sell_Price_Type" : "Discount_Type";
		Attribute sellDiscountType = getAttributeObject(attName);
		atrs.add(sellDiscountType);
		Attribute sellPrice = null;
		if (displayOneQuote) {
			sellPrice = getAttributeObject("Fixed_Sell_Price");
			atrs.add(sellPrice);
		}
		atrs.add(getAttributeObject("SellDiscount1"));
		atrs.add(getAttributeObject("SellDiscount2"));
		atrs.add(getAttributeObject("SellDiscount3"));
		if (sellDiscountType != null && sellPrice != null) {
			sellPrice.handleDiscountEditing(this, "Fixed Sell Price".equalsIgnoreCase( sellDiscountType.getValueAsString()),
					"SellDiscount");
		}
		Attribute purDiscountType = null;
		Attribute purPrice = null;
		if (displayOneQuote) {
			purDiscountType = getAttributeObject("Purchase_Price_Type");
			purPrice = getAttributeObject("Fixed_Purchase_Price");
			atrs.add(purDiscountType);
			atrs.add(purPrice);
		}
		atrs.add(getAttributeObject("PurchasePercent1"));
		atrs.add(getAttributeObject("PurchasePercent2"));
		atrs.add(getAttributeObject("PurchasePercent3"));
		if (purDiscountType != null && purPrice != null) {
			purPrice.handleDiscountEditing(this, "Fixed Purchase Price".equalsIgnoreCase( purDiscountType.getValueAsString()),
					"PurchasePercent");
		}
		if (!getCurrentOption().isAvailable()) {
			atrs.add(getAttributeObject("User_Controled_End_Date"));
		}
	}

	/**
	 * "Current" clears the end-date indicator; any other choice is copied into it.
	 */
	@Override
	public void setLocalVariables(String key) {
		super.setLocalVariables(key);
		if (key.equals("User_Controled_End_Date")) {
			Attribute juced = getAttributeObject("User_Controled_End_Date");
			Attribute end_date_indicator = getAttributeObject("End_Date_Indicator");
			if (juced.getValueAsString().equals("Current")) {
				end_date_indicator.setCurrentValueAsString("");
			} else {
				end_date_indicator.setCurrentValueAsString(juced.getValueAsString());
			}
		}
	}

	/**
	 * Removes the end-date choice added for expired options.
	 */
	@Override
	public void removeOnTheFlyAttribute() {
		super.removeOnTheFlyAttribute();
		if (!getCurrentOption().isAvailable()) {
			removeAttribute("User_Controled_End_Date");
		}
	}

	/**
	 * Combines the three sell tiers.
	 */
	public float getSellDiscount() {
		return MathUtilities.calculateTieredDiscount(getAttributeValueAsFloat("SellDiscount1"),
				getAttributeValueAsFloat("SellDiscount2"),
				getAttributeValueAsFloat("SellDiscount3"));
	}

	/**
	 * In fixed purchase mode, the share of the unit price saved: unit 200 and fixed 150 give 0.25;
	 * a unit price of 0 gives 0.
	 */
	public float getPurchaseDiscount() {
		if (IceBoxApp.displayOneQuote()
				&& "Fixed Purchase Price".equalsIgnoreCase(getAttributeValueAsString("Purchase_Price_Type"))) {
			float price = getUnitPrice();
			if (price != 0f) {
				price = (price - getAttributeValueAsFloat("Fixed_Purchase_Price", price)) / price;
			}
			return price;
		}
		return MathUtilities.calculateTieredDiscount(getAttributeValueAsFloat("PurchasePercent1"),
				getAttributeValueAsFloat("PurchasePercent2"),
				getAttributeValueAsFloat("PurchasePercent3"));
	}

	/**
	 * Sets, flags and recurses through each child's own implementation.
	 */
	@Override
	public void setAttributeOnChildren(String attributeKey, String attributeValue) {
		for (int index = 0; index < getChildCount(); index++) {
			getChildEntityAt(index).modifyAttributeValue(attributeKey, attributeValue);
			getChildEntityAt(index).setModified(true);
			getChildEntityAt(index).setAttributeOnChildren(attributeKey, attributeValue);
		}
	}

	/**
	 * Items at general quote level 2 are collected before the base class continues.
	 */
	@Override
	public void getAllLevelItemsForGeneralQuote(Collection<EntityObject> itemLevelItems) {
		if (getQuoteReportLevelForGeneralQuote(getProductManufacturer()) == 2) {
			itemLevelItems.add(this);
		}
		super.getAllLevelItemsForGeneralQuote(itemLevelItems);
	}

	/**
	 * DWL_ManufactureReady; at report level 1 every deeper-level descendant must also be ready.
	 */
	public boolean isReadyForManufacturing() {
		boolean manufacturingReady = false;
		Attribute attribute = getAttributeObject("DWL_ManufactureReady");
		if (attribute != null) {
			BooleanAttribute manufacturingReadyBoolAttribute = (BooleanAttribute) attribute;
			manufacturingReady = manufacturingReadyBoolAttribute.getCurrentValue();
		}
		if (manufacturingReady && getEntityReportLevelFromPlugin() == 1) {
			manufacturingReady = getManufactureReadyFlagForChildren();
		}
		return manufacturingReady;
	}

	/**
	 * Breadth-first over the subtree, checking each typeable descendant whose report level is
	 * above 1.
	 */
	public boolean getManufactureReadyFlagForChildren() {
		boolean manufacturingReady = true;
		EntityObject entityObject = null;
		for (Enumeration children = breadthFirstEnumeration(); children.hasMoreElements();) {
			entityObject = (EntityObject) children.nextElement();
			if (entityObject != this && entityObject instanceof TypeableEntity
					&& entityObject.getEntityReportLevelFromPlugin() > 1) {
				manufacturingReady = manufacturingReady && ((TypeableEntity) entityObject).isReadyForManufacturing();
			}
		}
		return manufacturingReady;
	}

	public boolean needToSetLwTypeCreatedFrom() {
		return false;
	}

	/**
	 * Appends ";" and each lookup value keyed by this option id, e.g. ";A;B" for two hits.
	 */
	@Override
	public String getManufacturingDescriptionAppenderForAssembly() {
		StringBuffer ret = new StringBuffer();
		Iterator<TypeableEntity> iter = getBreadthFirstEnumerationIterator(TypeableEntity.class);
		while (iter.hasNext()) {
			Attribute att = iter.next().getCurrentOption()
					.getLookUpAttributeObject("DWL_ManufacturingDescriptionAssemblyAppender", getCurrentOption().getId());
			if (att != null) {
				String lookUp = att.getValueAsString();
				ret.append(";" + lookUp);
			}
		}
		return ret.toString();
	}

	public boolean isFakePart() {
		return getCurrentOption().isFakePart();
	}

	/**
	 * Partner points of 30 give 0.7.
	 */
	public float getMarginValue(String partnerCode) {
		return (100 - PartnerPoints.getPartnerPointsForManufacturer(partnerCode)) / 100F;
	}

	public String getManufacturerForQuote() {
		String manufacturer = isCatalogPartPresent() ? getCurrentOption().getCatalogPart().getCatalog().getManufacturerCode() : null;
		// With no catalog part, custom non-visible items take their manufacturer from
		// Custom_Quote, and every other entity falls back to "lanmerex".
		if (manufacturer == null && this instanceof CustomNonVisibleItem) {
			manufacturer = getNonVisibleItemManufacturerForQuote();
		} else if (manufacturer == null) {
			manufacturer = "lanmerex";
		}
		return manufacturer;
	}

	/**
	 * Catalog product code, the Custom_Quote value for custom non-visible items, or "".
	 */
	public String getProductForQuote() {
		String product = isCatalogPartPresent() ? getCurrentOption().getCatalogPart().getCatalog().getProduceCode() : null;
		if (product == null && this instanceof CustomNonVisibleItem) {
			product = getNonVisibleItemManufacturerForQuote();
		} else if (product == null) {
			product = "";
		}
		return product;
	}

	/**
	 * Whether the option has a catalog part.
	 */
	public boolean isCatalogPartPresent() {
		return getCurrentOption().getCatalogPart() != null;
	}

	public String getNonVisibleItemManufacturerForQuote() {
		String product = getAttributeValueAsString("Custom_Quote");
		// The match is case-insensitive, so "DWL" also maps to "lanmerex".
		if (product.equalsIgnoreCase("dwl")) {
			product = "lanmerex";
		}
		return product;
	}

	/**
	 * Updates an existing point object in place, otherwise adds the point.
	 */
	protected void setNamedPoint(String key, Point3f point) {
		Point3f currentPointObject = getNamedPointLocal(key);
		if (currentPointObject == null) {
			addNamedPoint(key, point);
		} else {
			currentPointObject.set(point);
		}
	}

	/**
	 * Parses Force_Child_Attributes such as "[Color:Red,Size:2]" and, for every typeable
	 * descendant whose attribute differs, applies the value, marks it modified and solves it
	 * immediately.
	 */
	private void validateChild() {
		if (containsAttributeKey("Force_Child_Attributes")) {
			String forceChildAttributeValue = getAttributeValueAsString("Force_Child_Attributes");
			forceChildAttributeValue = forceChildAttributeValue.trim().replace("[", "");
			forceChildAttributeValue = forceChildAttributeValue.replace("]", "");

			List<ValuePair> validations = parseForceChildAttributeValue(forceChildAttributeValue);

			List<TypeableEntity> children = getChildrenByClass(TypeableEntity.class, true, true);
			for (TypeableEntity child : children) {
				for (ValuePair forceChild : validations) {
					Attribute childAttr = child.getAttributeObject(forceChild.getKey());
					if (childAttr != null && !childAttr.getValueAsString().equals(forceChild.getValue())) {
						child.applyChangesForAttribute(forceChild.getKey(), forceChild.getValue());
						child.setModified(true);
						child.solve();
					}
				}
			}
		}
	}

	/**
	 * Splits on commas and then on the first colon, so "a:b:c" gives key "a" and value "b:c"; a
	 * token without a colon throws.
	 */
	private List<ValuePair> parseForceChildAttributeValue(String validateStr) {
		List<ValuePair> results = new ArrayList<ValuePair>();
		if (validateStr != null && validateStr.trim().length() > 0) {
			String[] tokens = validateStr.split(",");
			for (String token : tokens) {
				int idx = token.indexOf(':');
				if (idx != -1) {
					String childAttrKey = token.substring(0, idx);
					String childAttrVal = token.substring(idx + 1);
					results.add(new ValuePair(childAttrKey, childAttrVal));
				} else {
					throw new IllegalArgumentException("Invalid Token (" + token + ")");
				}
			}
		}
		return results;
	}

	public String getInvalidMessage(String type, String option) {
		return type + " is invalid for " + option;
	}

	/**
	 * False by default.
	 */
	public boolean shouldReBucketUnderIline() {
		return false;
	}

	/**
	 * Fills data only when this entity is manufacturing reportable.
	 */
	public void getManufacturingInfo(TreeMap<String, String> data) {
		if (this instanceof ManufacturingReportable) {
			ManufacturingReportable mr = (ManufacturingReportable) this;
			mr.addManufacturingInfoToTreeMap(data);
		}
	}

	/**
	 * A null option is always valid.
	 */
	public boolean validatePossibleOption(OptionObject optionToValidate) {
		return optionToValidate == null ? true : IndicatorUtilities.validateForEntity(this, optionToValidate);
	}

	public boolean validatePossibleOption() {
		return validatePossibleOption(getCurrentOption());
	}

	public EntityObject getValidatorEntity() {
		return IndicatorUtilities.getValidatorEntity(this, getCurrentOption());
	}

	/**
	 * Picks the one required type that the given option fits: the required types minus types
	 * already among the children, keeping types whose possible options include the option (or have
	 * no list); null unless exactly one remains.
	 */
	@Override
	protected final TypeObject findCatalogType(OptionObject option) {
		TypeObject type = null;
		LinkedList<TypeObject> potentialTypes = new LinkedList<TypeObject>();

		Vector<RequiredChildTypeContainer> children = new Vector<RequiredChildTypeContainer>();
		List<PossibleRequiredType> reqTypes = Solution.getRequiredTypes(getCurrentOption().getId(), getRequiredTypeLookupKey());
		for (PossibleRequiredType reqTypeObj : reqTypes) {
			children.add(reqTypeObj.getRequiredChildTypeContainer());
		}
		getRequiredCatalogChildren(children);
		for (RequiredChildTypeContainer child : children) {
			potentialTypes.add(child.getType());
		}

		// Types already present as children are removed, so no additional
		// "bad types" get auto created.
		List<EntityObject> kids = getChildrenVector();
		for (EntityObject kid : kids) {
			if (kid instanceof TypeableEntity) {
				TypeableEntity tKid = (TypeableEntity) kid;
				potentialTypes.remove(tKid.getCurrentType());
			}
		}

		Iterator<TypeObject> iter = potentialTypes.iterator();
		while (iter.hasNext()) {
			TypeObject posType = iter.next();
			Vector<OptionObject> posOpts = posType.getPossibleOptionVector();
			if (posOpts != null && !posOpts.contains(option)) {
				iter.remove();
			}
		}
		if (potentialTypes.size() == 1) {
			type = potentialTypes.getFirst();
		}
		return type;
	}

	/**
	 * Scores each option by the edit distance between its id and newTypeId, less 2 for every
	 * required-child option found in potentialTypeIds; the lowest score wins and ties keep the
	 * earlier option. A distance of 5 with three hits scores -1.
	 */
	@Override
	protected OptionObject findCatalogOption(TypeObject type, String newTypeId, List<String> potentialTypeIds) {
		int currentDistance = Integer.MAX_VALUE;
		OptionObject optionToUse = null;
		for (OptionObject option : type.getPossibleOptionVector()) {
			int distance = StringUtilities.levenshteinDistance(option.getId(), newTypeId);
			Vector<RequiredChildTypeContainer> calculatedChildList = new Vector<RequiredChildTypeContainer>();
			List<PossibleRequiredType> requiredTypes = Solution.getRequiredTypes(option.getId(), type.getId());
			for (PossibleRequiredType possibleRequiredType : requiredTypes) {
				calculatedChildList.add(possibleRequiredType.getRequiredChildTypeContainer());
			}
			for (RequiredChildTypeContainer child : option.getTypeKeyList()) {
				if (!calculatedChildList.contains(child)) {
					calculatedChildList.add(child);
				}
			}
			for (RequiredChildTypeContainer requiredChild : calculatedChildList) {
				TypeObject requiredTypeObject = requiredChild.getType();
				if (requiredTypeObject != null) {
					for (OptionObject requiredOption : requiredTypeObject.getPossibleOptionVector()) {
						if (potentialTypeIds.contains(requiredOption.getId())) {
							distance -= 2;
						}
					}
				}
			}
			if (distance < currentDistance) {
				currentDistance = distance;
				optionToUse = option;
			}
		}
		return optionToUse;
	}

	@Override
	public void setDrawingNumberAttributes(DrawingNumberEntity de) {
	}

	public List<TypeableEntity> getChildrenByType(String typeId, boolean recursive) {
		return getChildrenByType(Solution.typeObjectByName(typeId), recursive);
	}

	/**
	 * Collects into a new list.
	 */
	public List<TypeableEntity> getChildrenByType(TypeObject parentType, boolean recursive) {
		return getChildrenByType(new LinkedList<TypeableEntity>(), parentType, recursive);
	}

	public List<TypeableEntity> getChildrenByType(List<TypeableEntity> childrenByType, TypeObject parentType, boolean recursive) {
		return getChildrenByType(this, childrenByType, parentType, recursive);
	}

	/**
	 * Non-typeable children are searched through this helper, while typeable children use the
	 * public overload so subclass overrides apply.
	 */
	private List<TypeableEntity> getChildrenByType(IceEntity entity, List<TypeableEntity> childrenByType, TypeObject parentType, boolean recursive) {
		Iterable<IceEntity> children = entity.getAspect(IceNodeAspect.class).getChildren();
		for (IceEntity child : children) {
			if (child instanceof TypeableEntity && ((TypeableEntity) child).getCurrentType().equals(parentType)) {
				childrenByType.add((TypeableEntity) child);
			}

			if (recursive) {
				if (child instanceof TypeableEntity) {
					((TypeableEntity) child).getChildrenByType(childrenByType, parentType, recursive);
				} else {
					getChildrenByType(child, childrenByType, parentType, recursive);
				}
			}
		}
		return childrenByType;
	}

	/**
	 * Type and option ids as HTML for debug trees.
	 */
	public String getDebugTreeString() {
		return "<html><b>" + getCurrentType().getId() + "</b> : " + getCurrentOption().getId() + "</html>";
	}

	/**
	 * First direct material child, or null.
	 */
	public MaterialEntity getMaterialChild() {
		MaterialEntity me = null;
		for (int i = 0; i < getChildCount(); i++) {
			EntityObject child = (EntityObject) getChildAt(i);
			if (child instanceof MaterialEntity) {
				me = (MaterialEntity) child;
				break;
			}
		}
		return me;
	}

	/**
	 * Weight from WT.
	 */
	public float getWeight() {
		return getAttributeValueAsFloat("WT");
	}

	public CatalogOptionObject findCatalogPart() {
		return getCurrentOption().getCatalogPart();
	}

	/**
	 * Unit price from P1.
	 */
	@Override
	public float getUnitPrice() {
		return getAttributeValueAsFloat("P1");
	}

	public String getSubType() {
		return getAttributeValueAsString("SubType");
	}

	/**
	 * Applies the required-type upgrades for the current option before the base upgrade.
	 */
	@Override
	protected final String upgradeTypeName(String typeName, String icePlugin, Node requestingSolution) {
		String returnName = RequiredTypeUpgrades.upgradeTypeName(typeName, icePlugin, getCurrentOption().getId());
		return super.upgradeTypeName(typeName, returnName, requestingSolution);
	}

	/**
	 * Applies the light-weight type upgrades for the current option before the base upgrade.
	 */
	@Override
	protected String upgradeLWTypeName(String upgradeLwTypeString) {
		upgradeLwTypeString = RequiredTypeUpgrades.upgradeLWTypeName(upgradeLwTypeString, getCurrentOption().getId());
		return super.upgradeLWTypeName(upgradeLwTypeString);
	}

	public String upgradeLWTypeNamePublic(String lwType) {
		return upgradeLWTypeName(lwType);
	}

	/**
	 * The catalog's source, or LOAD without a catalog part.
	 */
	public CatalogSource getCatalogSource() {
		CatalogSource v = CatalogSource.LOAD;
		CatalogOptionObject catalogOption = getCurrentOption().getCatalogPart();
		if (catalogOption != null) {
			v = catalogOption.getCatalog().getSource();
		}
		return v;
	}

	public boolean allowsLWTypeCalculations() {
		return true;
	}

	public void saveQuoteIcon(Graphics2D component, Ice2DRootNode ice2DRoot, Matrix4f transform, SolutionSetting setting, int entType, int entSubType) {
	}

	/**
	 * Plain holder filled by addExtraQuoteInfo with the same figures the ext_ XML tags carry.
	 */
	public static class CostInfoContainer {
		public Class ext_class;
		public String ext_option;
		public float ext_CostPerUnit;
		public float ext_BaseCostPerUnit;
		public float ext_SFNPerUnit;
		public float ext_RCSPerUnit;
		public float ext_SFN;
		public float ext_Cost;
		public float ext_RCS;
		public int ext_Count;
		public float ext_Premium;
		public float ext_Quantity;
		public float ext_DisplayQuantitySmall;
		public String ext_UnitsName;
		public String ext_Units;
		public String ext_DisplayQuantityLarge;
		public String ext_DisplayUnits;
		public float ext_MaterialFactor;
		public float ext_DealerMarkup;
		public float ext_Discount;
		public String ext_DisplayDiscount;
		public float ext_DealerPoints;
		public float ext_WasteFactor;
		public int ext_DisplayWasteFactor;
		public float ext_IndirectFactorAmount;
		public float ext_IndirectFactorMultiplier;
		public float ext_DWL_PriceListMultiplier;
		public float ext_PriceIncrease;
		public String ext_IndirectComment;
		public String ext_Comment;
		public String ext_Date;

		public float ext_ListFactorAmount;

		public float ext_ListFactorMultiplier;

	}

	/**
	 * Adds the named points that the current option knows about.
	 */
	public void addNamedPointsFromOption() {
		Map<String, Point3f> points = getCurrentOption().getNamedPoints();
		for (Map.Entry<String, Point3f> currEntry : points.entrySet()) {
			addNamedPoint(currEntry.getKey(), currEntry.getValue());
		}
	}

	/**
	 * The base handling runs only when the option does not define TagName1.
	 */
	@Override
	protected void handleBlankUserTag1() {
		if (getCurrentOption() == null || getCurrentOption().getAttributeObject("TagName1") == null) {
			super.handleBlankUserTag1();
		}
	}

	/**
	 * Collects the typeable children, and their children, that are not item
	 * quote stoppers.
	 * 
	 * @param compareList
	 *            List of all entities that can be compared. Sent in by
	 *            reference
	 */
	public void getEntitiesForReferenceOptionCompare(Collection<TypeableEntity> compareList) {
		for (TypeableEntity currentEntity : getChildrenByClass(TypeableEntity.class, false, true)) {
			if (!currentEntity.isItemQuoteStopper()) {
				compareList.add(currentEntity);
				// recurse...
				currentEntity.getEntitiesForReferenceOptionCompare(compareList);
			}
		}
	}

	/**
	 * Keys each material as the report option id plus a 1-based index, e.g. "M1" and "M2"; a
	 * material with children reports its first child's Material_ID when that child is a basic
	 * material.
	 */
	public void handleManufacturingReportMaterials(TreeMap<String, String> manufacturingMaterialReport) {
		List<BasicMaterialEntity> materials = getChildrenByClass(BasicMaterialEntity.class, false);
		if (materials != null && this instanceof ManufacturingReportable) {
			for (int i = 0; i < materials.size(); i++) {

				BasicMaterialEntity material = materials.get(i);
				String materialName = "";

				if (material.getChildCount() > 0) {
					if (material.getChildAt(0) instanceof BasicMaterialEntity) {
						BasicMaterialEntity childMaterial = (BasicMaterialEntity) material.getChildAt(0);
						if (childMaterial.getAttributeValueAsString("Material_ID") != null) {
							materialName = childMaterial.getAttributeValueAsString("Material_ID");
						}
					}
				} else if (material.getAttributeValueAsString("Material_ID") != null) {
					materialName = material.getAttributeValueAsString("Material_ID");
				}

				manufacturingMaterialReport.put(((ManufacturingReportable) this).getManufacturingReportMaterialOptID() + (i + 1), materialName);
			}
		}

	}

	/**
	 * Whether the shippable report overrides the manufacture description.
	 * Subclasses may change this.
	 */
	public boolean overrideManufactureDescriptionInShippableReport() {
		return true;
	}

	@Override
	protected void addAttributeExplorerAspectContributors(IceAttributeExplorerAspect atsa) {
		super.addAttributeExplorerAspectContributors(atsa);
	}

}
