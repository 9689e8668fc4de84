package net.lanmerex.icelib.main;

import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;
import net.lanmerex.icelib.config.IceCurrency;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.FloatAttribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;
import net.lanmerex.icelib.quote.discount.IceDiscountImmuneContext;
import net.lanmerex.icelib.quote.discount.ThreadDiscountImmuneContext;
import net.lanmerex.icelib.report.IgnoreSkuQuoteReportable;
import net.lanmerex.icelib.report.IndicatorQuoteReportable;
import net.lanmerex.icelib.report.QuoteReportable;
import net.lanmerex.icelib.report.ReportLevelOptimizeQuoteReportable;
import net.lanmerex.icelib.report.quote.Quotable;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.OptionIndicatorable;
import net.dalmedex.icecore.basemodule.interfaces.TypeableInterface;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceCoreFeatureAdapter;

/**
 * This is one of the top-most classes in the system. It contains the common
 * methods for basic (non-asset) elements in the system. An element also stores
 * a reference to its Option Object, which describes the element.
 */
@SuppressWarnings("unchecked")
public class TypeableEntity extends EntityObject implements TypeableInterface,
    Quotable, QuoteReportable, ReportLevelOptimizeQuoteReportable,
    IndicatorQuoteReportable, IgnoreSkuQuoteReportable,
    DrawingNumberCalculatable, OptionIndicatorable {

  // the option description of this object
  protected OptionObject currentOption;
  private String manufactureLabel = "";
  /**
   * This is a shared mutable multiplier, so changing it affects the price of every non-SAT item in
   * USD.
   */
  public static float US_PRICE_INCREASE = 1.08f;

  /**
   * Shared by all entities and empty at start. Nothing in this class adds to it. Manufacturers in
   * it skip the sell-currency rate and the SFN formula.
   */
  private static Collection<String> productManufacturersToNotMultiplySellCurrency = new Vector();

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
    // The lookup key doubles as the starting value, so the parent is asked with the same key. With
    // no TypeableEntity ancestor holding it, the result is "".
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

    // The value is trimmed at each level of the recursion.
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
        // Each wrapped line goes on its own line of the result.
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
        // Each tag is preceded by a newline only when text already exists.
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
    return this.getEntityReportLevelFromPlugin() == 1;

  }

  /**
   * This method determines if a long string needs to be broken into words for the screen purposes.
   *
   * @param tag String
   * @return Vector
   */
  private Vector wrapLines(String tag) {
    Vector v = new Vector();
    // Splits the tag into roughly equal lines when it is longer than half the element length. For
    // example, a 30-character tag with a half-length of 10 gives 3 lines, each aiming for 30 / 3 =
    // 10 characters. At one line or less, a non-empty tag is kept whole and an empty tag gives an
    // empty Vector.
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

    // This entity is selected first, then its whole subtree is cleared, so only this entity
    // remains selected in that branch.
    setSelected(true);
    deselectChildren();

  }

  /**
   * Deselect all the children entities.
   */
  public void deselectChildren() {

    // Only TypeableEntity children are deselected and recursed into. Other children and their
    // descendants are left unchanged.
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
    // The attribute must be a StringAttribute or this cast throws. Without it, the current option
    // must be set.
    StringAttribute hObj = (StringAttribute) getAttributeObject(
        "QuoteHeadingDescription");
    if (hObj != null) {
      heading = hObj.getCurrentValue();
    }
    else {
      heading = currentOption.getReportMainHeading();
    }

    // When neither the attribute nor the option gives a heading, the layer name is used.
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
    // -1 is kept only if the attribute and the option supply no index.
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

    // Only item quote stoppers supply a heading. Other entities defer to the parent chain, and
    // null comes back when no ancestor has one.
    String firstHeading = null;
    // If we are an item level entity return our first heading found.
    if (isItemQuoteStopper()) {
      // Get our current level sub heading.
      firstHeading = getQuoteSubHeading();
      // If no sub heading found get our main heading.
      if (firstHeading == null || firstHeading.equals("")) {
        // The main heading is used only when the sub-heading is null or empty, and it can still be
        // null if the layer name is null.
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
      inheritedAttributeChange(att.toString());
    }
    // Call down to our children.
    resetAttributeInheritanceOnChildren();

  }

  public float getStatisticLength() {
    return 0.f;
  }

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

      // The raw price table cost is multiplied by the buy rate when the cost currency differs from
      // the home currency.
      if (!IceBoxConfiguration.getHomeCurrency().equals(priceCurrency)) {
        quantity *=
            (float)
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

    // SAT_ options are always costed in USD, whatever the attribute holds. The current option must
    // be set.
    if (getCurrentOption().getId().startsWith("SAT_")) {
      return "USD";

    }
    else if (at != null) {
      // The currency attribute value must be non-null and at least three characters long. Only the
      // first three characters are used, e.g. "USD" from a longer value.
      currency = at.getValueAsString().substring(0, 3);
    }
    return currency;
  }

  public float getBaseCostPerUnit(IceCurrency inCurrency) {
    float costPerUnit;

    costPerUnit = getCostPerUnitFromDB();

    // A WRL manufacturer is treated as no manufacturer.
    String sellerManufacturer = getProductManufacturer();
    // A null or WRL manufacturer is passed to the rate lookups as "".
    if (sellerManufacturer == null ||
        sellerManufacturer.equalsIgnoreCase("WRL")) {
      sellerManufacturer = "";
    }

    float currencyRate = 1f;
    // No conversion is done when the currency names are equal or the requested name starts with
    // the cost currency.
    if (!getCostCurrency().equals(inCurrency.getName()) && !inCurrency.getName().
        startsWith(getCostCurrency())) {
      currencyRate *= (float)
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
        // This parse is outside any try. A non-numeric O1 or P1 throws NumberFormatException to
        // the caller. O1 takes precedence over P1.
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
        // A non-numeric cost leaves price at 0, so the CostLookup step below still runs.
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
          // The lookup attribute must be a FloatAttribute; any other type throws
          // ClassCastException.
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

    // The cost is always computed in the home currency at a rate of 1, whatever string is passed
    // in.
    costPerUnit = getBaseCostPerUnit(new IceCurrency(IceBoxConfiguration.
        getHomeCurrency(), IceBoxConfiguration.getHomeCurrency(),
        IceBoxConfiguration.getHomeCurrency(),
        1f, 1));

    costPerUnit *= getWasteFactor();
    return costPerUnit;
  }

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
    // For example, a unit cost of 5, a quantity of 3, an indirect amount of 2 and a multiplier of
    // 1.1 give (15 + 2) * 1.1 = 18.7.
    return (dealerCost * quantity + getIndirectFactorAmount()) *
        getIndirectFactorMultiplier();
  }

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

    // Without the attribute a non-SAT item gets 0, which zeroes its SFN per unit. SAT_ items fall
    // back to 1.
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
        // For example, a discount of 15 gives (100 - 15) / 100 = 0.85. When no heading is found
        // the factor stays 1.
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
      // With this setting on, unavailable options are always priced at 0.
      return 0f;
    }

    if (applyManufacturerRule &&
        productManufacturersToNotMultiplySellCurrency.contains(
        this.getProductManufacturer())) {
      // Listed manufacturers skip the whole formula and use the item price.
      return getItemPrice();
    }

    float sfn = getCostPerUnit() * getItemQuantity();
    float multiplier = this.getIndirectFactorMultiplier() *
        getListPriceMultiplier() * getMaterialLabourFactor();
    float factor = this.getIndirectFactorAmount() +
        this.getListPriceAdjustment();
    // For example, a cost of 10, a quantity of 2, an adjustment total of 5 and a multiplier
    // product of 1.5 give (20 + 5) * 1.5 = 37.5.
    sfn = (sfn + factor) * multiplier;

    // -->Add the pricing premium.
    sfn += getPricingPremium();

    // -->Add the factor to boost price for USD.
    sfn *= getPriceIncrease();

    // The premium is added before the USD increase, so the premium is raised too, e.g. 100 becomes
    // 108 at 1.08.
    return sfn;
  }

  public String getProductManufacturer() {
    final String MANUF = "Product_Manufacturer";

    String sellerManufacturer = getAttributeValueAsString(MANUF);

    return sellerManufacturer;
  }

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
      // SAT_ options are never raised; other items are raised by US_PRICE_INCREASE only while the
      // current currency is USD.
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

    // The fallback item price is not multiplied by the markup or the discount.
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
    // With GSA pricing enabled the discount is never applied. Otherwise the thread's immunity
    // context decides, and with no context the discount always applies.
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
      // This recurses through every child, so the sum covers the whole subtree.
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
      // The first adapter that returns a non-zero price wins. A Price or Base_Price on the option
      // still replaces it below, and Price takes precedence over Base_Price.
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

      // Buy-rate conversion is applied only when the price currency does not start with the ISO
      // home currency.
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
      // On a bad number, the price keeps the adapter value or 0 without the buy rate. It still
      // goes through the sell-rate step below.
      System.out.println("ERROR [TypeableEntity:getItemPrice] Invalid number!");
    }

    // -->Multiply the price by the selling currency rate to convert from home currency to selected currency
    // The conversion is done iff the price currency, retrieved from the Price_Currency item attribute, is not the home currency.
    getPriceCurrency();
    IceBoxConfiguration.getISOHomeCurrency();
    // This second step converts from home currency to the selling currency, so a foreign price is
    // multiplied by both the buy rate and the sell rate.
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
    // A manufacturer in the list keeps the home-currency price unchanged.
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
      // Only the first three characters are used, so the value must be at least three characters
      // long.
      priceCurrency = priceCurrencyAtt.getCurrentValue().substring(0, 3);
    }
    else {
      priceCurrency = "CDN"; // use CDN as default when Price_Currency is not available
    }

    return priceCurrency;

  }

  public final boolean isItemDisplayableInDetails() {
    // The item must be quote-visible and have a positive count.
    return isQuoteVisibleItem() && this.getCount() > 0;
  }

  public boolean collectChildValues() {
    return getAttributeValueAsBoolean("Collect_Child_Values", false);
  }

}
