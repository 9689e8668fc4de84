/*
 * Chooses, for a custom entity, one of several report settings defined for a multi-value option
 * attribute. setupAttributes parses each indicator value, a '|'-separated string of six fields,
 * into a MultipleReportAttribute. validateCurerentAttribute then selects the first setting whose
 * class matches an entity reached from the custom entity's library links or their parent chains.
 * The static getters return the selected setting's field for a MultipleReportable whose helper has
 * a selection, and the caller's default otherwise. setupAttributes must run before
 * validateCurerentAttribute, which iterates the list it builds.
 */
package net.lanmerex.utilities.multipleReportAttributeUtil;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import net.lanmerex.icebox.IceExceptionHandler;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.main.custom.CustomLibraryLink;

public class MultipleReportAttributeHelper
{
  /**
   * Stays null until validation finds a match; isValid reports whether it has one.
   */
  private MultipleReportAttribute currentAttribute = null;
  /**
   * Rebuilt by each setupAttributes call, and null before the first one.
   */
  private Vector<MultipleReportAttribute> attributes;

  public MultipleReportAttribute getCurrentAttribute()
  {
    return currentAttribute;
  }

  public void setupAttributes(String attributeName)
  {
    // Clearing the selection first means a new attribute name never keeps the previous one's
    // selection.
    currentAttribute = null;
    attributes = new Vector<>();
    // Names that are not multi-value leave the list empty, so later validation selects nothing.
    if(OptionAttributeProxy.isMultiValueAttribute(attributeName))
    {
      for(String reportAttributeIndicatorValue : OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(attributeName))
      {
        MultipleReportAttribute reportAttribute = createNewAttribute(getValuesFoReportAttribute(reportAttributeIndicatorValue));
        // Entries that don't have exactly six fields come back null and are dropped without
        // notice.
        if(reportAttribute != null)
        {
          attributes.add(reportAttribute);
        }
      }
    }
  }

  private MultipleReportAttribute createNewAttribute(Vector<String> valuesForAttribute)
  {
    MultipleReportAttribute reportAttribute = null;
    // Field order is class name, manufacturer, heading description, heading sort order,
    // sub-heading sort order and discountable flag. For example, 'x.Y|Maker|Doors|2|1|true'.
    // Non-numeric sort orders throw NumberFormatException. Any flag other than 'true' (ignoring
    // case) becomes false.
    if(valuesForAttribute.size() == 6)
    {
      reportAttribute = new MultipleReportAttribute(valuesForAttribute.get(0), valuesForAttribute.get(1),
              valuesForAttribute.get(2), Integer.parseInt(valuesForAttribute.get(3)),
              Integer.parseInt(valuesForAttribute.get(4)), Boolean.parseBoolean(valuesForAttribute.get(5)));
    }
    return reportAttribute;
  }

  private static Vector<String> getValuesFoReportAttribute(String attributeString)
  {
    Vector<String> values = new Vector<>();
    // StringTokenizer skips empty tokens, so 'a||b' yields two values, not three. An empty field
    // therefore lowers the count below six.
    StringTokenizer tokenizer = new StringTokenizer(attributeString.substring(0, attributeString.length() ), "|");
    while(tokenizer.hasMoreElements())
    {
      values.add(((String)tokenizer.nextElement()).trim());
    }
    return values;
  }

  public void validateCurerentAttribute(CustomEntity customEntity)
  {
    currentAttribute = null;
    // Attributes are tried in list order. For each one, every link's control entity and its parent
    // chain are walked upward, and the first class match returns at once.
    for(MultipleReportAttribute attribute : attributes)
    {
      Class attributeClass = attribute.getReportEntityClass();
      Iterator<CustomLibraryLink> customLibraryLinkIterator = customEntity.collectMyCustomLibraryLinks().iterator();
      while(customLibraryLinkIterator.hasNext())
      {
        CustomLibraryLink customLibraryLink = customLibraryLinkIterator.next();
        EntityObject object = (EntityObject)customLibraryLink.getControlEntity();
        while(object != null)
        {
          // isAssignableFrom also accepts subclasses, so a setting for a base class matches any
          // derived entity.
          if(attributeClass.isAssignableFrom(object.getClass()))
          {
            currentAttribute = attribute;
            return;
          }
          else
          {
            // The walk ends when getParentEntity returns null.
            object = object.getParentEntity();
          }
        }
      }
    }
  }

  public boolean isValid()
  {
    return currentAttribute != null;
  }

  public static String getCurrentProductManufactor(MultipleReportable multipleReportable, String manufactor)
  {
    String productManufactor = manufactor;
    // Without a helper that has a selection, the caller's value is returned unchanged.
    if(hasValidMultipleReportAttributeHelper(multipleReportable))
    {
      productManufactor = multipleReportable.getMultipleReportAttributeHelper().getCurrentAttribute().getProductManufactor();
    }
    return productManufactor;
  }

  public static String getCurrentQuoteHeading(MultipleReportable multipleReportable, String description)
  {
    String quoteHeading = description;
    if(hasValidMultipleReportAttributeHelper(multipleReportable))
    {
      quoteHeading = multipleReportable.getMultipleReportAttributeHelper().getCurrentAttribute().getQuoteHeadingDescription();
    }
    return quoteHeading;
  }

  public static float getCurrentQuoteHeadingIndex(MultipleReportable multipleReportable, float headingIndex)
  {
    float quoteHeadingIndex = headingIndex;
    if(hasValidMultipleReportAttributeHelper(multipleReportable))
    {
      // The int sort order from the selection is widened to float.
      quoteHeadingIndex = multipleReportable.getMultipleReportAttributeHelper().getCurrentAttribute().getQuoteHeadingSortOrder();
    }
    return quoteHeadingIndex;
  }

  public static float getCurrentQuoteSubHeadingIndex(MultipleReportable multipleReportable, float index)
  {
    float quoteSubHeadingIndex = index;
    if(hasValidMultipleReportAttributeHelper(multipleReportable))
    {
      quoteSubHeadingIndex = multipleReportable.getMultipleReportAttributeHelper().getCurrentAttribute().getQuoteSubHeadingSortOrder();
    }
    return quoteSubHeadingIndex;
  }

  public static boolean hasValidMultipleReportAttributeHelper(MultipleReportable multipleReportable)
  {
    // A null helper and a helper with no selection both count as invalid. A null
    // multipleReportable throws NullPointerException.
    return multipleReportable.getMultipleReportAttributeHelper() != null && multipleReportable.getMultipleReportAttributeHelper().isValid();
  }

  public static boolean isDiscountable(MultipleReportable multipleReportable, boolean isDiscountable)
  {
    boolean isDiscountableInQuote = isDiscountable;
    if(hasValidMultipleReportAttributeHelper(multipleReportable))
    {
      isDiscountableInQuote = multipleReportable.getMultipleReportAttributeHelper().getCurrentAttribute().isDiscountable();
    }
    return isDiscountableInQuote;
  }

  /**
   * A non-static inner class, so each instance is bound to a helper instance. It holds one parsed
   * indicator entry.
   */
  public class MultipleReportAttribute
  {
    /**
     * Resolved from className by setClassName, and left null if the class can't be found.
     */
    private Class<?> reportEntityClass = null;
    private String className = null;
    private String productManufactor = null;
    private String quoteHeadingDescription = null;
    private int quoteHeadingSortOrder = -1;
    private int quoteSubHeadingSortOrder = -1;
    private boolean isDiscountable = false;

    public MultipleReportAttribute(String className, String productManufactor, String quoteHeadingDescription, int quoteHeadingSortOrder,
                                   int quoteSubHeadingSortOrder, boolean isDiscountable)
    {
      setClassName(className);
      setProductManufactor(productManufactor);
      setQuoteHeadingDescription(quoteHeadingDescription);
      setQuoteHeadingSortOrder(quoteHeadingSortOrder);
      setQuoteSubHeadingSortOrder(quoteSubHeadingSortOrder);
      setDiscountable(isDiscountable);
    }

    public Class<?> getReportEntityClass()
    {
      return reportEntityClass;
    }

    public String getClassName()
    {
      return className;
    }

    public void setClassName(String className)
    {
      this.className = className;
      try
      {
        // Class.forName loads and initializes the named class. If the class is missing,
        // handleCrash is called and reportEntityClass is not updated.
        reportEntityClass = Class.forName(className);
      }
      catch(ClassNotFoundException e)
      {
        IceExceptionHandler.handleCrash("Fatal Error - Could not find the class " + className,e);
      }
    }

    public String getProductManufactor()
    {
      return productManufactor;
    }

    public void setProductManufactor(String productManufactor)
    {
      this.productManufactor = productManufactor;
    }

    public String getQuoteHeadingDescription()
    {
      return quoteHeadingDescription;
    }

    public void setQuoteHeadingDescription(String quoteHeadingDescription)
    {
      this.quoteHeadingDescription = quoteHeadingDescription;
    }

    public int getQuoteHeadingSortOrder()
    {
      return quoteHeadingSortOrder;
    }

    public void setQuoteHeadingSortOrder(int quoteHeadingSortOrder)
    {
      this.quoteHeadingSortOrder = quoteHeadingSortOrder;
    }

    public int getQuoteSubHeadingSortOrder()
    {
      return quoteSubHeadingSortOrder;
    }

    public void setQuoteSubHeadingSortOrder(int quoteSubHeadingSortOrder)
    {
      this.quoteSubHeadingSortOrder = quoteSubHeadingSortOrder;
    }

    public boolean isDiscountable()
    {
      return isDiscountable;
    }

    public void setDiscountable(boolean discountable)
    {
      isDiscountable = discountable;
    }
  }
}
