/*
 * Holds an integer count in the "ItemCount" attribute of the current option and multiplies it by
 * the parent's count when a parent exists. That count then drives pricing, quote descriptions and
 * quote XML. Count changes go through setCount, which writes the attribute and then calls
 * setCountForChildren. solve recalculates only for a modified entity, and always delegates to the
 * superclass afterwards. The clone paths build a new instance with the same id, type and option,
 * then fill it through buildClone.
 */
package net.dalmedex.icebox.utilities;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;
import java.util.Collection;

import javax.swing.JPanel;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.IntegerAttribute;
import net.lanmerex.icelib.ui.CollapsibleInfoPanel;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.GuiUtilities;

public class ItemCounter extends TypeableEntity {
    public ItemCounter(String inId, TypeObject inType, OptionObject inOption) {
        super(inId, inType, inOption);
    }

    public ItemCounter(String inId, TypeObject inType) {
        this(inId, inType, inType.getDefaultOption());
    }

    public ItemCounter(String inId, String inName, TypeObject inType, OptionObject inOption, Point3fWithUndo inMyPoint) {
        super(inId, inName, inType, inOption, inMyPoint);
    }

    /**
     * Type and option are compared by reference, so two items match only when they share the very
     * same type and option objects and compareAttributes also agrees.
     */
    public boolean isSameItem(TypeableEntity otherItem) {
        return (this.getCurrentType() == otherItem.getCurrentType()) && (this.getCurrentOption() == otherItem.getCurrentOption()) && compareAttributes(otherItem);
    }

  /**
   * Clears the zero-priced references first, then starts from this entity's own amount. For
   * example, an own amount of 10 plus two children each returning 4 gives 18, with getCount()
   * passed to each child for scaling.
   */
  public float getPriceForBucket(int bucket, boolean forCost) {
    clearZeroPricedItems();
    float myPrice = getOwnAmount(bucket, forCost);
    // bucket 3 takes no pricing from the children
    if (bucket != 3)
    {
      for (int i = 0; i < getChildCount(); i++){
        EntityObject childT = getChildEntityAt(i);
        // Children that are not TypeableEntity contribute nothing to the price.
        if (childT instanceof TypeableEntity) {
          TypeableEntity inChild = (TypeableEntity) childT;
          myPrice += inChild.getPricingAmount(this, bucket, getCount(), forCost);
        }
      }
    }
    // Only a non-positive price on a positive count is recorded, so an item with count 0 and price
    // 0 is not flagged.
    if ((myPrice <= 0) && (getCount() > 0))
    {
      addReferenceToZeroPricedItem(this);
    }
    return myPrice;
  }
    /**
     * Empty here; calculateItemCounter calls it after validateChildTypes and before
     * setCountForChildren, so an override can change the count before children receive it.
     */
    protected void calculateCount() {

    }

    /**
     * A null current option gives false rather than an exception.
     */
    protected boolean hasItemCountAttributeInDatabase() {
        OptionObject inOption = getCurrentOption();
        if (inOption != null) {
            return inOption.containsAttributeKey("ItemCount");
        }
        return false;
    }

    /**
     * With a parent, the result is the attribute count times the parent count, so 2 × 5 gives 10.
     * Without a parent it logs to standard output and returns the attribute count alone.
     */
    public int getCount() {
        if (getParentEntity() != null){
            return getCountFromAttribute() * getCountFromParent();
        } else {
            // No parent, that's odd, what gives?
            System.out.println("[ItemCounter:getCount] " + getOptionId() + " parent entity is NULL");
        }
        return getCountFromAttribute();
    }

    /**
     * Superclass panels are added first, then one more panel titled with the runtime simple class
     * name that lists four count labels.
     */
    public void populateCollapsibleInfoPanel(Collection<CollapsibleInfoPanel> collapsiblePanelList){
        super.populateCollapsibleInfoPanel(collapsiblePanelList);
        CollapsibleInfoPanel panel = new CollapsibleInfoPanel(this.getClass().getSimpleName());
        collapsiblePanelList.add(panel);
        JPanel info = panel.getInfoPanel();

        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints constraints = new GridBagConstraints();
        int columnWidths[] = {20, 50, 50, 20};
        int rowHeights[] = {0, 10, 10, 20};
        // Only the last column and row carry weight 1.0, so they absorb spare space and the label
        // columns keep their fixed widths.
        double columnWeights[] = {
                0.0, 0.0, 0.0, 1.0};
        double rowWeights[] = {
                0.0, 0.0, 0.0, 1.0};
        layout.columnWeights = columnWeights;
        layout.rowWeights = rowWeights;
        layout.rowHeights = rowHeights;
        layout.columnWidths = columnWidths;
        info.setLayout(layout);

        /*- Panel Defaults -*/
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.gridheight = 1;
        constraints.gridwidth = 1;

        /*- Panel Intro Info -*/
        Font font = info.getFont();
        // The same constraints object is reused for every label, so gridx and gridy are reassigned
        // before each add. Captions go in column 1 and values in column 2.
        constraints.gridx=1;
        constraints.gridy=1;
        GuiUtilities.addLabelToPanelUsingGBC("OwnCount: ", info, font, constraints);
        constraints.gridx = 2;
        constraints.gridy = 1;
            GuiUtilities.addLabelToPanelUsingGBC(getEntityOwnCount() + "", info, font, constraints);

            constraints.gridx=1;
            constraints.gridy=2;
            GuiUtilities.addLabelToPanelUsingGBC("Parent Extended Count: ", info, font, constraints);
            constraints.gridx = 2;
            constraints.gridy = 2;
            GuiUtilities.addLabelToPanelUsingGBC(getParentExtendedCount() + "", info, font, constraints);

            constraints.gridx=1;
            constraints.gridy=3;
            GuiUtilities.addLabelToPanelUsingGBC("Extended Count: ", info, font, constraints);
            constraints.gridx = 2;
            constraints.gridy = 3;
            GuiUtilities.addLabelToPanelUsingGBC(getEntityExtendedCount() + "", info, font, constraints);

            constraints.gridx=1;
            constraints.gridy=4;
            GuiUtilities.addLabelToPanelUsingGBC("Attribute Count: ", info, font, constraints);
            constraints.gridx = 2;
            constraints.gridy = 4;
            GuiUtilities.addLabelToPanelUsingGBC(getCountFromAttribute() + "", info, font, constraints);
    }
    public int getEntityOwnCount() {
        return getCountFromAttribute();
    }

    /**
     * Increments build on the raw attribute count, not getCount(), so the parent multiplier is
     * never folded into the stored value. Each change also reaches the children through setCount.
     */
    public void incCount(){
        setCount(getCountFromAttribute() + 1);
    }

    public void incCount(int amount){
        setCount(getCountFromAttribute() + amount);
    }

    public void resetCount(){
        setCount(0);
    }

    public void decCount(int amount){
        setCount(getCountFromAttribute() - amount);
    }

    public String toString(){
        return "OwnCount: " + this.getEntityOwnCount() + " parExtCount: " + this.getParentExtendedCount() + " ExtCount: " + this.getEntityExtendedCount() + "|COUNTER=" + this.getCountFromAttribute() + "| " + super.toString();
    }

  public void solve() {
    // Recalculation runs only for a modified entity; super.solve runs in both cases.
    if (isModified()) {
      calculateItemCounter();
    }
    super.solve();
  }

    /**
     * The order matters: the option is modified and child types validated before the count is
     * computed, and the count is computed before it is pushed to the children.
     */
    protected void calculateItemCounter() {
        modifyCurrentOption();
        validateChildTypes();
        calculateCount();
        setCountForChildren();
    }

    /**
     * Fills the given instance through the superclass and returns that same instance.
     */
    public ItemCounter buildClone(ItemCounter on) {
        super.buildClone(on);
        return on;
    }

    public Object clone() {
        ItemCounter on = new ItemCounter(this.getId(), currentType, currentOption);
        return buildClone(on);
    }

    /**
     * The argument is not used; the result is built exactly as in clone().
     */
    public EntityObject frameClone(EntityObject cloneEntity) {

    ItemCounter on = new ItemCounter(this.getId(), currentType, currentOption);
    return buildClone(on);
  }

    public void setCount(int count) {
        setCountAttribute(count);
        setCountForChildren();
    }

    /**
     * An existing IntegerAttribute is updated in place. Otherwise a new "ItemCount" attribute is
     * created from the decimal string, which also happens when the key holds a non-integer
     * attribute.
     */
    public void setCountAttribute(int count) {
        IntegerAttribute att = getItemCountAttribute();
        if (att != null){
            att.setCurrentValue(count);
        } else {
            createNewAttribute("ItemCount", count + "");
        }
    }

    /**
     * These quote display hooks give empty text and a units power of 1 for a plain counter.
     */
    protected String getQuoteDisplayUnits() {
        return "";
    }

    protected String getDisplayUnitsSymbol(){return "";}

    protected String getQuoteDisplayQuantity(double displayUnitsQuantity){
        return "";
    }

    protected String getQuoteDisplayQuantity(){
        return "";
    }

    public int getQuoteUnitsPower(){
        return 1;
    }

    /**
     * For example, a getCount() of 10 and a quantity of 3 give 30.
     */
    protected int calculateTotalCount(int quantity){
        return this.getCount() * quantity;
    }

    protected void setCountForChildren() {

    }

    public String getDescriptionDetails(int qType, int count) {
        if (!isItemQuoteStopper()){
            // The multiplication binds before the concatenation, so getCount() 4 and count 2 yield
            // "Count of 8". Quote stoppers get an empty string.
            return "Count of " + this.getCount() * count;
        }
        return "";
    }

    public ItemCounter(TypeObject inType) {
        super(inType);
    }

    /**gets the count attribute. If there is no 'count'
     * attribute, it returns a 0
     * @return int
     */
    public int getCountFromAttribute(){
        // The fallback of 0 also covers an "ItemCount" attribute that exists but is not an
        // IntegerAttribute.
        IntegerAttribute iAtt = getItemCountAttribute();
        if (iAtt != null){
            return iAtt.getCurrentValue();
        } else {
            return 0;
        }
    }

    protected IntegerAttribute getItemCountAttribute(){
        // Returns null both when the attribute is absent and when it has another attribute type.
        Attribute itemCount = getAttributeObject("ItemCount");
        if (itemCount instanceof IntegerAttribute){
            return (IntegerAttribute) itemCount;
        }
        return null;
    }

    /**
     * Gets the Quote XML. Replaces the characters in the XML that need to be
     * escaped so the XML can parse
     *
     * @return the Quote as XML
     */
    public String getDetailXML(String detailTag, float price, int detailLevel, int qTotal) {
        // Builds one element named by detailTag that holds the descriptions, optional images,
        // count, hash, two pricing status flags and any extra quote info. det-price is added last
        // and only in some views.
        StringBuffer out = new StringBuffer();
        DecimalFormat df = new DecimalFormat("###########.00");

        out.append("<" + detailTag + ">");
        String desc = this.getDescriptionText();
        desc = replaceEscapedCharacters(desc);
        this.addXMLTag(out, "det-desc", desc);
        desc = this.getDescriptionDetails(detailLevel, qTotal);
        desc = replaceEscapedCharacters(desc);
        this.addXMLTag(out, "det-desc2", desc);

        if (this.reportRequiresImages()) {
            String image = this.getXMLImage(true);
            this.addXMLTag(out, "det-image", image);
            // The same image goes out twice: raw under det-image, and with backslashes turned into
            // forward slashes under image.
            image = image.replace('\\', '/');
            this.addXMLTag(out, "image", image);
        }
        this.addXMLTag(out, "count", "" + qTotal);
        this.addXMLTag(out, "hash", "" + this.hashCode());
        String okPrice = this.isMyPricingStatusOK(price, qTotal) ? "1" : "0";
        this.addXMLTag(out, "det_price_status", okPrice);
        okPrice = this.isZeroPricingIgnored() ? "1" : "0";
        this.addXMLTag(out, "det_price_status_ignore", okPrice);
        addExtraQuoteInfo(out);

        // det-price appears only when cost view and dealer price view are both on. Disabled
        // pricing prints "N/A" and existing stock prints "Stock".
        if (IceBoxConfiguration.isCostView() && IceBoxConfiguration.isDealerPriceView()) {
            if (IceBoxConfiguration.isPricingDisabled()){
                addXMLTag(out, "det-price", "N/A");
            } else if (isExisting()) {
                addXMLTag(out, "det-price", "Stock");
            } else {
                // Non-stopper items scale the price by getCount() and round it to cents, so 2.5 ×
                // 3 gives 7.5, rounds to 750 / 100 and is formatted "7.50". Because the pattern
                // uses '#', a value under one prints without a leading zero, such as ".50".
                int pcount = 1;
                if (!isItemQuoteStopper()) pcount = this.getCount();
                price = price * pcount;
                String spriceout = "";
                price = (Math.round(price * 100.0)) / 100.0F;
                spriceout = "" + df.format(price);
                addXMLTag(out, "det-price", spriceout);
            }
        }

        out.append("</" + detailTag + ">");
        return out.toString();
    }
}
