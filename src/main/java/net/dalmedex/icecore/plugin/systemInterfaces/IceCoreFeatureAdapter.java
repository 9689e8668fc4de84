package net.dalmedex.icecore.plugin.systemInterfaces;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.lanmerex.icebox.canvas2d.IceLayer;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.custom.CustomLibraryGroup;
import net.lanmerex.icelib.report.generalquote.GeneralQuote;
import net.dalmedex.icecore.basemodule.util.ProductTable;

/**
 * This class is used to turn on and off certain features in the application.
 *
 * 
 */
public abstract class IceCoreFeatureAdapter
{

    
    /**
     * Every method here has a default, so a subclass overrides only the features it changes. The
     * SIF options import is off by default.
     */
    public boolean enableImportSifOptionsCommand()  
    {
        return false;
    }
    
    /**
     * The SIF reconfigure command is off by default.
     */
    public boolean enableReconfigureSifCommand()  
    {
        return false;
    }
    
    /**
     * Enables the non-visible item menu.
     */
    @Deprecated
    public boolean enableNonVisibleItems()
    {
        return false;
    }

    /**
     * Shows the new custom catalog items editor.
     */
    public boolean showNewCustomCatalogItemsEditor()  { return false; }

    /**
     * Editing extra charges is on by default, unlike most of the switches here.
     */
    public boolean enableEditExtraChargesCommand()
    {
        return true;
    }

    /**
     * Certain custom projects do not combine 0 or expired price items in the production reports.
     * Set to true to use this feature in IceBox.
     */
    public boolean enableExpiredAndZeroPricing()
    {
        return false;
    }

    /**
     * Set to true to show cables in elevations.
     */
    public boolean enableShowCablesInElevations() { return false; }

    /**
     * Set to false to hide the specify to design action
     */
    public boolean enableSpecifyToDesignAction()  { return true; }

    /**
     * Set to true to enable the style manager
     */
    public boolean enableStyleManager() { return false; }

    /**
     * Set to true to load extra trigger data.
     */
    public boolean shouldLoadExtraTriggerData()
    {
        return false;
    }

    /**
     * Set to true to use version 3 of the electrical solver by default.
     */
    public boolean useElectricalSolverVersion3ForDefault()
    {
        // Off by default, so version 3 is not the default electrical solver.
        return false;
    }

    /**
     * This feature allows defining parameters for max number of 3D items to show
     */
    public boolean enable3DLOD() {
        return false;
    }

    /**
     * Implementations add directories to the given list in place; the default adds none.
     */
    public void addCatalogDirectoryInformationForResourceAnalyzer(ArrayList<String> directories)
    {

    }


    public List<String> addICEDirectoryInformationForResourceAnalyzer()
    {
        // The default is null, not an empty list, so callers must allow for null.
        return null;

    }

    public String getManufacturerNameForResourceAnalyzer()
    {
        // The default manufacturer name is an empty string, not null.
        return "";
    }

    /**
     * Include menu item for validating quotes with corporate pricing
     */
    public boolean showValidationErrorOptionInQuoteMenu()
    {
        return false;
    }

    /**
     * Include menu item for discounts
     */
    public boolean showDiscountsMenuInQuoteMenu()
    {
        return false;
    }

    /**
     * This is for showing the custom electrical solver tools
     */
    public boolean enableShow3DElectricalCables()
    {
        return false;
    }

    /**
     * Adds the show key alike menu option
     */
    public boolean addShowKeyAlikeMenuOption()
    {
        return false;
    }

    /**
     * Handles a type change in a catalog part.
     */
    public boolean handleTypeChangeInCatalogPart(EntityObject entity)
    {
        // By default the type change is reported as not handled.
        return false;
    }

    /**
     * Shows the company specific XML item in the quote menu
     */
    @Deprecated
    public boolean showCompanySpecificXMLItemInQuoteMenu()
    {
        return false;
    }

    /**
     * Shows the items for exporting quotes to S.I.F. files.
     */
    public boolean showSaveToSIFItemsInQuoteMenu()
    {
        // The SIF export items are shown by default.
        return true;
    }
    
    /**
     * Shows the view parts button in the top bar
     */
    public boolean showViewPartsButtonInTopBar()
    {
        // The view parts button is shown by default.
        return true;
    }
    
    public boolean shouldModifyDescriptionTextForNonVisibleItemUpdateThread()
    {
        return false;
    }

    public boolean isSpecialFinishProxyForValidateAttributesBetweenOptionAndEntityOnLoad(AttributeProxy attributeProxy)
    {
        // By default no attribute proxy is treated as a special finish proxy.
        return false;
    }

    /**
     * Determines the default one way intersection type.
     * @return the default one way intersection type.
     */
    public String getDefaultOneWayIntersectionType()
    {
        // Null means that no default one-way intersection type is set.
        return null;
    }

    /**
     * Gets the default intersection option name for snaplines.
     * @return the default snap line intersection option name.
     */
    public String getDefaultSnapLineIntersectionOption()
    {
        // Null means that no default snap line intersection option is set.
        return null;
    }
    
    /**
     * Prevents the moving of an item in 2D
     * @param object
     * @return boolean
     */
    public boolean preventMovingIn2D(Object object)
    {
    	// Moving in 2D is allowed by default for any object.
    	return false;
    }
    
    /**
     * Shows a quote message to the user
     * @param quote
     */
    public void showQuoteMessageToUser(GeneralQuote quote)
    {
    }
    public CustomLibraryGroup buildCustomLibrary()
    {
    	// By default no custom library is built, and null is returned.
    	return null;
    }

    /**
     * Used to determine if we should use the shipping assembly quantity function
     * @param entity
     * @return whether the shipping assembly quantity is used.  Normally false
     */
    public boolean isUsingShipAssQty(EntityObject entity)
    {
        return false;
    }

    /**
     * Used to get the shipping assembly quantity function
     * @param entity
     * @return Shipping quantity which will have to be set Report Quantity manually.  Normally 0 if not being used.
     */
    public int getShipAssQty(EntityObject entity)
    {
        // Zero matches the default of isUsingShipAssQty, which returns false.
        return 0;
    }

    /**
     * Modifies the entities modified, rebuild, assembly modified status based on code outside of an actual modifying function.
     * @param attribute
     * {@NullOkay}
     */
    public void setEntitiesModified(Attribute attribute)
    {
    	// intentionally does nothing
    }

    /**
     * Gets the cut length of the entity.
     * @param transformableEntity
     * {@MustNotBeNull}
     * @return
     */
    public float getCutLength(TransformableEntity transformableEntity)
    {
    	// The default cut length is zero for every entity.
    	return 0f;
    }


    /**
     * Gets the cut width of the entity.
     * @param transformableEntity
     * {@MustNotBeNull}
     * @return
     */
    public float getCutWidth(TransformableEntity transformableEntity)
    {
    	// The default cut width is zero for every entity.
    	return 0f;
    }

    /**
     * Used for the statics of compare/rounding to the nearest mm in reports.
     *
     * @return the default, which is always 1.0
     * @param typeableEntity e
     */
    public float getNearestMMRoundingForReports(TransformableEntity typeableEntity) { return 1.0f; }

    /**
     * Used for the statics of compare/rounding to the nearest mm for measuring cut lengths in reports.
     *
     * @return the default, which is always 1.0
     * @param transformableEntity e
     */
    public float getNearestMMRoundingForReportsCutLength(TransformableEntity transformableEntity)
    {
        // Uses the same default step of 1.0 as getNearestMMRoundingForReports.
        return 1.0f;
    }

    /**
     * Returns the smallest max size between the entity's max size and entityobject dimension.
     * @param pixels
     */
    public float getSmallestMaxSize(float pixels, EntityObject ignored) { return 0f; }

    /**
     * The default price is zero for every entity.
     */
    public float getItemPrice(TypeableEntity to) { return 0f; }

    /**
     * by default, nothing need to be assigned here
     * @param vec
     */
    public void getProductConverterLookups(final Vector<ProductTable> vec) { /* does nothing */ }

    /**
     * Implementations fill optionIDMap in place; the default leaves it unchanged.
     */
    public void getOptionUpgradeMap(HashMap<String, String> optionIDMap)
    {
    	// by default, nothing need be done here
    }

    /**
     * Implementations fill the given map in place; the default leaves it unchanged.
     */
    public void getHackLookup(HashMap<String, String> fr100toFR70Lookup)
    {
    	//by default, nothing need be done here
    }

    /**
     *
     * @param transformableEntity
     * {@MustNotBeNull}
     * The tolerance is the value used to determine if a bucket is the same or different in compare.
     * @return
     * null by default
     */
    @Deprecated
    public Float getToleranceForBucketCompare(TransformableEntity transformableEntity)
    {
    	// The default tolerance is null, not zero, so callers must allow for null.
    	return null;
    }

    /**
     * Returns a map that links Hex Color Strings to actual layers to be created.
     * @return A map that links Hex Color Strings to layers to be created from the color string.
     */
    public Map<String, IceLayer> getIceLayerDefinitions()
    {
        // Null means that no map from color strings to layers is defined.
        return null;
    }
}
