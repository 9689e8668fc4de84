/*
 * Holds process-wide static settings: currency rates and the selected home currency, price
 * catalogs, registration data, and view flags derived from a boolean bit array. loadCurrencyRates
 * fills a sell map and a buy map. The rate getters then look up keys built from the home-currency
 * label, an attribute value and a lowercased brand, and fall back to 1 or a default-brand entry.
 * setRawRegistrationValues stores the registration fields and bit array, then derives the cost,
 * dealer, USD and CAN flags. setHomeCurrency, setCurrencyName and getEnabledPricing read those
 * flags, so they only give the intended result after registration. Because the currency-system
 * switch is always false, the selectedCurrency branches in the brand-based getters are not
 * reached.
 */
package net.lanmerex.icelib.constants;

import java.util.Date;
import java.util.HashMap;

import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.config.IceCurrency;
import net.lanmerex.icelib.filehandling.PriceCatalog;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.licensing.Authorization;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;

import org.apache.log4j.Logger;

public class IceBoxConfiguration {
    private static Logger logger = Logger.getLogger(IceBoxConfiguration.class);

    // -----------------------------------------------------------------
    // region Currency Rates
    // -----------------------------------------------------------------
    private static HashMap<String, IceCurrency> currencies = new HashMap<String, IceCurrency>();
    /**
     * Null until setAvailableCurrencies finds a "Euro" entry, or setSelectedCurrency or
     * setCurrencyName sets it. While it is null, getCurrencyRateSell reads the sell map by
     * attribute value instead.
     */
    private static IceCurrency selectedCurrency = null;

    /**
     * These two labels are both display text and the prefix of sell-map keys. Home-currency checks
     * compare against them with equals, so the text must match exactly, including " $".
     */
    private static final String USD = "USD $";
    private static final String CDN = "CDN $";

    /**
     * Starts as the USD label. setHomeCurrency and setCurrencyName replace it, and
     * getSellCurrencyRate prefixes it onto the brand key.
     */
    private static String selectedHomeCurrency = new String(USD);

    /**
     * Keyed by home-currency label plus lowercase brand, e.g. "USD $" + "lanmerex" = "USD $lanmerex".
     */
    private static HashMap<String, Float> sellCurrencyMap = new HashMap<String, Float>();
    /**
     * Keyed by "<ISO>_ExchangeRate", optionally followed by a lowercased brand suffix, e.g.
     * "USD_ExchangeRate" maps to 1.25.
     */
    private static HashMap<String, Float> buyCurrencyMap = new HashMap<String, Float>();

    public static boolean gameModeOn = false;
    
	/**
	 * Maps catalog id to catalog, and getPriceCatalogByDescription searches the values'
	 * descriptions.
	 */
	private static HashMap<String, PriceCatalog> catalogs = new HashMap<String, PriceCatalog>();
	
	public static boolean debugnewgrip = true;

    /**
     * Each call rewrites the same ten keys with the same values, so repeat calls leave the maps
     * unchanged. It must run before getSellCurrencyRate, whose fallback key must exist.
     */
    public static void loadCurrencyRates() {
        // USD rates are all above 1, while every CDN rate is exactly 1, so a CDN home currency
        // leaves prices unscaled.
        float usd_exchange = (float) 1.25;
        float usd_lanmerex_rate = (float) 1.10;
        float cdn_exchange = 1f;
        float cdn_lanmerex_rate = 1f;
        float usd_simo_exchange = (float) 1.05;
        float usd_simo_rate =  1.05f;
        float cdn_simo_exchange = 1;
        float cdn_simo_rate = 1f;
        
        sellCurrencyMap.put(USD + "lanmerex", new Float(usd_lanmerex_rate));
        sellCurrencyMap.put(CDN + "lanmerex", new Float(cdn_lanmerex_rate));
        sellCurrencyMap.put(USD + "simo", new Float(usd_simo_rate));
        sellCurrencyMap.put(CDN + "simo", new Float(cdn_simo_rate));

        // Each ISO code has a plain key and brand-suffixed keys. Two of the USD suffixed entries
        // hold 1.25 like the plain key, and one holds 1.05.
        buyCurrencyMap.put("USD_ExchangeRate", new Float(usd_exchange));
        buyCurrencyMap.put("CDN_ExchangeRate", new Float(cdn_exchange));
        buyCurrencyMap.put("USD_ExchangeRatedirtt", new Float(usd_exchange));
        buyCurrencyMap.put("CDN_ExchangeRatedirtt", new Float(cdn_exchange));
        buyCurrencyMap.put("USD_ExchangeRatesimo", new Float(usd_simo_exchange));
        buyCurrencyMap.put("CDN_ExchangeRatesimo", new Float(cdn_simo_exchange));
    }

    /**
     * With no IceCurrency selected, the attribute's current value is itself the sell-map key. A
     * value of the USD label plus the default brand yields 1.10, while a null attribute, a blank
     * value or an unknown key yields 1. A non-null brandAttr must be a StringAttribute, or the
     * cast throws ClassCastException.
     */
    public static float getCurrencyRateSell(Attribute brandAttr) {

        // no selected currency
        if (selectedCurrency == null) {
            String currSelection = null;
            if (brandAttr != null)
                currSelection = ((StringAttribute) brandAttr).getCurrentValue();
            
            if (currSelection == null || currSelection.trim().equalsIgnoreCase("")) {
                return 1;
            }
            
            if (sellCurrencyMap.containsKey(currSelection)) {
                // The Float is turned into text and parsed back, which gives the same float value
                // as unboxing it.
                return Float.valueOf(String.valueOf(sellCurrencyMap.get(currSelection)));
            }
    
            return 1;

        } else {
            // Once a currency is selected, the attribute is ignored and every brand gets the same
            // rate.
            return selectedCurrency.getRate();
        }
    }

    /**
     * Tries selection plus lowercased brand first, then the selection alone, else 1. With
     * selection "USD_ExchangeRate" and brand "ACME", the key "USD_ExchangeRateacme" is absent, so
     * the plain key gives 1.25.
     */
    public static float getCurrencyRateBuy(String brand, Attribute brandAttr) {
        Float f = null;
        String delimname = "";
        
        // The switch always returns false, so any non-null brand becomes the suffix. A null brand
        // leaves the suffix empty, and both lookups then use the same key.
        if (brand != null && !isCurrencySystemFor3FormEuropeEnabled()) {
            delimname = brand.toLowerCase();
        }
        
        String currSelection = null;
        float rate = 1f;
        if (brandAttr != null)
            currSelection = ((StringAttribute) brandAttr).getCurrentValue();

        // unknown selection in currency currSelection will use default rate
        if (currSelection == null || currSelection.trim().equalsIgnoreCase("")) {
            rate = 1f;
        }

        f = buyCurrencyMap.get(currSelection + delimname);
        if (f != null) {
            rate = f.floatValue();
        } else {
            f = buyCurrencyMap.get(currSelection);
            if (f != null) {
                rate = f.floatValue();
            }
        }
        
        return  rate;
    
    }
    
    /**
     * The 3Form switch is always false, so this always resolves the "lanmerex" rate.
     */
    public static float getSellCurrencyRate() {
        if (!isCurrencySystemFor3FormEuropeEnabled()) {
                return getSellCurrencyRate("lanmerex");
        } else {
        	return selectedCurrency.getRate();
        }
    }

    /**
     * Returns the reciprocal of the stored sell rate. With home "USD $" and brand "Simo" that is 1
     * / 1.05 ≈ 0.952. An unknown brand falls back to lanmerex, giving 1 / 1.10 ≈ 0.909. A null brand
     * means "lanmerex".
     */
    public static float getSellCurrencyRate(String brand) {

    	// A null brand is treated as the default brand suffix, so it resolves the same rate as
    	// passing that brand explicitly.
    	String delimname;
    	if (brand == null) {
    		delimname = "lanmerex";
    	} else {
	        delimname = brand.toLowerCase();
    	}
    	
        float rate = 1;
        if (!isCurrencySystemFor3FormEuropeEnabled()) {
            // With home "CDN $" and brand "ACME", the key "CDN $acme" is absent, so the fallback
            // default-brand entry of 1 gives 1 / 1 = 1.
            Float f = sellCurrencyMap.get(selectedHomeCurrency + delimname);
            if (f == null)
                f = sellCurrencyMap.get(selectedHomeCurrency + "lanmerex");

            // If neither the brand key nor the lanmerex key exists for the home currency, f is null
            // and unboxing it for the division throws a NullPointerException.
            rate = 1 / f;
        } else {
        	rate = selectedCurrency.getRate();
        }

        return rate;
    }
    
    /**
     * Maps the home label to an ISO-like code by substring. A label containing neither code
     * returns the empty string, and the CDN check runs second, so it wins if both appear.
     */
    public static String getISOHomeCurrency() {
        if (!isCurrencySystemFor3FormEuropeEnabled()) {
            String isoCurrency = "";
            
            if (selectedHomeCurrency.indexOf("USD") > -1) {
                isoCurrency = "USD";
            }
            
            if (selectedHomeCurrency.indexOf("CDN") > -1) {
                isoCurrency = "CDN";
            }
            
            return isoCurrency;
        } else {
        	return selectedCurrency.getSymbol();
        }
    }

	/**
	 * The constant false sends every switch-dependent branch in this class down the map-based
	 * path.
	 */
	public static boolean isCurrencySystemFor3FormEuropeEnabled() { 
		return false; 
	}

	public static IceCurrency getSelectedCurrency() {return selectedCurrency;}
    // -----------------------------------------------------------------
    // endregion Currency Rates
    // -----------------------------------------------------------------
    
    public static String getHomeCurrency() {return selectedHomeCurrency;}
    
    /**
     * Clamps the requested label to the single enabled pricing. With only CAN enabled, "USD $"
     * becomes "CDN $". With both disabled, the USD check runs last, so the result is "USD $". With
     * both enabled, the argument is kept as given.
     */
    public static void setHomeCurrency(String homeCurrency) {
    	{
	    	String unknownPriceView = homeCurrency;
	    		
	    	if (!isUSDPricingEnabled()) {
	    		unknownPriceView = CDN;
	    	}
	    		
	    	if (!isCANPricingEnabled()) {
	    		unknownPriceView = USD;
	    	}	
	    	
	    	// The option is persisted before the field is assigned, so an exception from
	    	// setOptionValue leaves the in-memory currency unchanged.
	    	UserConfigurationProperties.getInstance().setOptionValue("Currency", unknownPriceView);
    	    selectedHomeCurrency = unknownPriceView;
	    }
    }
   
	/**
	 * Exact label comparison, so text such as "CDN" without " $" counts as neither currency.
	 */
	public static boolean isCurrentCurrencyCDN() {  return getHomeCurrency().equals(CDN); }
    public static boolean isCurrentCurrencyUSD() {  return getHomeCurrency().equals(USD); }
    
    public static int getHomeCurrencyPosition() {
    	return 0;
    }

	/**
	 * Unlike setHomeCurrency, this does not persist the choice, and when both or neither pricing
	 * is enabled it keeps the given name. In the IceCurrency branch, an unknown name leaves the
	 * current selection in place.
	 */
	public static void setCurrencyName(String name) {
	    if (!isCurrencySystemFor3FormEuropeEnabled()) {

	    	if (isCANPricingEnabled() && !isUSDPricingEnabled()) {
	    		name = CDN;
	    	} else if (isUSDPricingEnabled() && !isCANPricingEnabled()){
	    		name = USD;
	    	}	
	    		
	    	selectedHomeCurrency = name;
	    } else {				
	        IceCurrency newCurrency = currencies.get(name);
	        if (newCurrency != null) {				
	        	selectedCurrency = newCurrency;
	        }
	    }
	}
	
	public static boolean isPricingDisabled() { return !isCANPricingEnabled() && !isUSDPricingEnabled(); }
	
	/**
	 * With both flags disabled the USD check fires first, so this returns the CDN label.
	 * setHomeCurrency instead ends on the USD label in that case.
	 */
	public static String getEnabledPricing() {	
    	if (!isUSDPricingEnabled()) return CDN;	
    	if (!isCANPricingEnabled()) return USD;
    	return selectedHomeCurrency;
	}
	
    /**
     * Returns the stored map itself, so callers that change it change the shared currency set.
     */
    public static HashMap<String, IceCurrency> getAvailableCurrencies() {return currencies;}
    
    /**
     * Stores the caller's map reference. "Euro" is chosen only when nothing is selected yet, and a
     * map without that key leaves the selection null.
     */
    public static void setAvailableCurrencies(HashMap<String, IceCurrency> currencies) {
    	IceBoxConfiguration.currencies = currencies;
    	if (selectedCurrency == null) {
    		selectedCurrency = currencies.get("Euro");
    	}
    }
    
	/**
	 * The field is assigned before persisting, so a null currency is stored and then the
	 * getDescription call throws NullPointerException.
	 */
	public static void setSelectedCurrency(IceCurrency currency) {
		
		selectedCurrency = currency;
		UserConfigurationProperties.getInstance().setOptionValue("Currency", selectedCurrency.getDescription());
	}

	/**
	 * Stores the caller's map reference, so later changes to that map show through
	 * getPriceCatalogByDescription.
	 */
	public static void setPriceCatalogs(HashMap<String, PriceCatalog> priceCatalogs) {catalogs = priceCatalogs;}
			
	public static HashMap<String, PriceCatalog> getPriceCatalogs() {return catalogs;}

	/**
	 * Linear scan that returns the first catalog id whose description equals the argument, or
	 * null. With duplicate descriptions, the id returned depends on HashMap iteration order. A
	 * null supplied description returns null, but a catalog with a null description throws on
	 * equals.
	 */
	public static String getPriceCatalogByDescription(String suppliedDescription) {
		
		for (String catId : catalogs.keySet()) {
			
			String catDesc = catalogs.get(catId).getDescription();	
			if (catDesc.equals(suppliedDescription)) {
				return catId;
			}
		}
		
		return null;
	}
	
    /**
     * These four flags stay false until setRawRegistrationValues derives them, unless a caller
     * sets them directly.
     */
    private static boolean costView = false;
    private static boolean dealerPriceView = false;
    private static boolean enableUSDPricing = false;
    private static boolean enableCANPricing = false;
    private static boolean hmiView = false;
    /**
     * Unlike the others, this starts true and is changed only through setICDView.
     */
    private static boolean icdView = true;


    private static boolean ignoreZeroPricing = false;
    private static boolean toggleZeroPrice = false;
    


	private static String name = null;
    private static String email = null;
    private static String version = null;
    private static String company = null;
    private static String key = null;
    /**
     * Indexed by the bit constants and literals below. While it is null, every isRegistrationBitOn
     * check returns false.
     */
    private static boolean[] regBits = null;
    /**
     * Independent of regBits, and changed only through setAuthorized.
     */
    private static boolean isAuthorized = false;
    private static Date expiryDate;
    private static long daysToExpire;
    private static Authorization.AuthStatus authStatus = null;
    private static String authStatusMsg = null;
	private static boolean isCatalogAuthorsRightRevoked = false;


	// --------------------------------------------------------------------------
	// Registration Bits / Configuration values
	// --------------------------------------------------------------------------
	private final static int SHOW_USER_TAG = 8;
	/**
	 * The highest index read anywhere here is 61, so regBits needs at least 62 entries for every
	 * getter to return without an ArrayIndexOutOfBoundsException.
	 */
	private final static int ENABLE_QUOTE_EXPAND = 11;
	private final static int IS_BETA_TESTER = 12;
	private final static int IS_PROTOTYPE_TESTER = 13;
	private final static int CAN_VIEW_LANMEREX_PRICING = 14;
	private final static int CAN_VIEW_KNOLL = 18;
	private final static int CAN_VIEW_ALLSTEEL = 19;
	private final static int CAN_VIEW_WRIGHT = 20;
	private final static int CAN_DISABLE_LANMEREX_MILLWORK = 21;
	private final static int CAN_VIEW_JOFCO = 26;
	private static final int CAN_VIEW_SIMO_DEALER_PRICE = 28;
	private final static int CAN_VIEW_CAD =                37;
	private final static int CAN_VIEW_DATA_CENTER = 43;
	private final static int CAN_VIEW_PANDUIT = 41;
	private final static int CAN_VIEW_JAVACENTER = 45;
	private final static int CAN_VIEW_SMI_PRICES = 47;

	private final static int CAN_VIEW_SMI = 46;
	private final static int CAN_VIEW_PUBLIC_CATALOGS = 49;
	private static final int AMQ_QUOTE_TOOL = 55;
	private static final int AMQ_COST_TOOL = 59;
	private static final int MILLWORK_SFN = 56;
	private static final int SILENT_ACFR = 58;
	private static final int PRESENTATION_ICE = 57;
	private static final int CATALOG_AUTHORIOSATION = 60;
	private static final int JMH_ICE_LABS = 54;
	private static final int ICUBE = 61;
	
	
	// ==========================================================================

    public static void setRawRegistrationValues(String name, String company, String email, String version,
            String key, Date expiryDate, long daysToExpire, boolean[] regBits,
            Authorization.AuthStatus authStatus, String authStatusMsg) {
        
        // The array reference is stored as given, so later edits by the caller show through
        // isRegistrationBitOn.
        IceBoxConfiguration.name = name;
        IceBoxConfiguration.email = email;
        IceBoxConfiguration.key = key;
        IceBoxConfiguration.company = company;
        IceBoxConfiguration.version = version;
        IceBoxConfiguration.expiryDate = expiryDate;
        IceBoxConfiguration.daysToExpire = daysToExpire;
        IceBoxConfiguration.regBits = regBits;
        IceBoxConfiguration.authStatusMsg = authStatusMsg;
        IceBoxConfiguration.authStatus = authStatus;
      
        // Must follow the regBits assignment, because the derived flags read it.
        setViewFromRawRegistrationData();
    }

    public static String getName() {

        return name;
    }
    
    public static String getEmail() {
        return email;
    }

    public static String getVersion() {
        return version;
    }
    
    public static String getCompany() {
        return company;
    }
    
    public static String getKey() {
        return key;
    }

    public static Date getExpiryDate() {
        return expiryDate;
    }

    public static long getNumDaysToExpire() {
        return daysToExpire;
    }

    public static boolean[] getRegBits() {
        return regBits;
    }
    
    public static Authorization.AuthStatus getAuthStatus() {
        return authStatus;
    }

    public static String getAuthStatusMsg() {
        return authStatusMsg;
    }
    
    /**
     * The bit must be below regBits.length whenever regBits is non-null, or the index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static boolean isRegistrationBitOn(final int bit) {
        if (regBits != null) {
            return regBits[bit];
        }
        
        return false;
    }    

    /**
     * Bit-backed views like this change only through setRawRegistrationValues, and their paired
     * setters have empty bodies.
     */
    public static boolean isCADView() { return isRegistrationBitOn(CAN_VIEW_CAD); }
    public static void setCADView(boolean b) { }
    
    public static boolean isICESheetEnabled() { return isRegistrationBitOn(40); }
    public static void setICESheetEnabled(boolean b) {}
    
    public static boolean isIceLabsEnabled() { return isRegistrationBitOn(JMH_ICE_LABS); }
    public static void setIceLabsEnabled(boolean b) {}
    
    public static boolean isAllsteelView() {return isRegistrationBitOn(CAN_VIEW_ALLSTEEL);}
    public static void setAllsteelView(boolean b) { }
    
    public static boolean isWrightLineView() {return isRegistrationBitOn(CAN_VIEW_WRIGHT);}
    public static void setWrightLineView(boolean b) { }
    
    public static boolean isIcubeView() { return isRegistrationBitOn(ICUBE); }
    public static void setiCubeView(boolean selected) {}
    
    public static boolean isDisableLanmerexPricing() { return isRegistrationBitOn(CAN_DISABLE_LANMEREX_MILLWORK); }
    public static void setDisableLanmerexPricing(boolean b) {}
        
    public static boolean isRendererEnabled() { return isRegistrationBitOn(42); }
    public static void setRendererEnabled(boolean b) {}

    public static boolean isCatalogAuthorsEnabled() { return isRegistrationBitOn(CATALOG_AUTHORIOSATION); }
    public static void setCatalogAuthorsEnabled(boolean b) {}

    public static boolean isSHOW_USER_TAG() {return isRegistrationBitOn(SHOW_USER_TAG);}
    public static void setSHOW_USER_TAG(boolean b) { }
    
    public static boolean isLanmerexView() {return isRegistrationBitOn(CAN_VIEW_LANMEREX_PRICING);}
    public static void setLanmerexView(boolean b) { }
    
    /**
     * Field-backed, unlike the bit views, so setHMIView really changes the result.
     */
    @Deprecated
	public static boolean isHMIView() {return hmiView;}
    public static void setHMIView(boolean b) { hmiView = b; }

    public static boolean isPanduitView() { return isRegistrationBitOn(CAN_VIEW_PANDUIT); }
    public static void setPanduitView(boolean b) { }
    
	public static boolean isPresentationICE() { return isRegistrationBitOn(PRESENTATION_ICE); }
	public static void setPresentationICE(boolean b) {}

	public static boolean isDataCenterView() { return isRegistrationBitOn(CAN_VIEW_DATA_CENTER); }
	public static void setDataCenterView(boolean b) {}

	@Deprecated
	public static boolean isICDView() { return icdView; }
	public static void setICDView(boolean b) { icdView = b; }

    public static boolean isSMIOldView() {return isRegistrationBitOn(39);}
    public static void setSMIOldView(boolean b) { }

    public static boolean isSMIView() {return isRegistrationBitOn(CAN_VIEW_SMI);}
    public static void setSMIView(boolean b) { }

    public static boolean isSMIPriceView() {return isRegistrationBitOn(CAN_VIEW_SMI_PRICES);}
    public static void setSMIPriceView(boolean b) { }

    public static boolean isJavaCenterView() {return isRegistrationBitOn(CAN_VIEW_JAVACENTER);}
    public static void setJavaCenterView(boolean b) { }
    
	public static boolean isKnollView() {return isRegistrationBitOn(CAN_VIEW_KNOLL);}
	public static void setKnollView(boolean b) {}
	
	public static boolean isJofcoView() {return isRegistrationBitOn(CAN_VIEW_JOFCO);}
	public static void setJofcoView(boolean b) {}
	
	public static boolean isPublicCatalogView() {return isRegistrationBitOn(CAN_VIEW_PUBLIC_CATALOGS);}
	public static void setPublicCatalogView(boolean b) {}
	
	public static boolean isEnableQuoteExpand() {return isRegistrationBitOn(ENABLE_QUOTE_EXPAND);}
    public static void setEnableQuoteExpand(boolean b) {}
	
	public static boolean isSIMODealerPriceView() {return isRegistrationBitOn(CAN_VIEW_SIMO_DEALER_PRICE);}
    public static void setSIMODealerPriceView(boolean b) {}

	/**
	 * Reads the same bit as isSHOW_USER_TAG, so the two always agree.
	 */
	public static boolean isManufacturingTagView() {return isRegistrationBitOn(SHOW_USER_TAG);}
    public static void setMANUFACTURE_TAG_VIEW(boolean b) {}
	
    public static boolean isBetaTester() {return isRegistrationBitOn(IS_BETA_TESTER);}
    public static void setBetaTester(boolean b) {}

    public static boolean isPrototypeTester() {return isRegistrationBitOn(IS_PROTOTYPE_TESTER);}
    public static void setPrototypeTester(boolean b) {}
    
    public static boolean isIceVisionEnabled() { return isRegistrationBitOn(SILENT_ACFR); }
    public static void setIceVisionEnabled(boolean b) {}
    
    @Deprecated
	public static boolean is3FormView() { return true; }
    public static void set3FormView(boolean b) {}
    
    public static void setAuthorized(boolean b) { isAuthorized = b; }
    public static boolean isAuthorized() { return isAuthorized; }

    
	public static void setCatalogAuthorsRightRevoked(boolean authorsRightRevoked) {IceBoxConfiguration.isCatalogAuthorsRightRevoked = authorsRightRevoked;}
	public static boolean isCatalogAuthorsRightRevoked() {return isCatalogAuthorsRightRevoked;}

    /**
     * True only when the registration bit is set and setCatalogAuthorsRightRevoked has not set the
     * revoked flag.
     */
    public static boolean isCatalogAuthorsEnabledAndAuthorsRightNotRevoked() {return isCatalogAuthorsEnabled() && !isCatalogAuthorsRightRevoked();}

	public static boolean isAmqQuoteEnabled() {return isRegistrationBitOn(AMQ_QUOTE_TOOL);}
    public static void setAmqQuoteEnabled(boolean b) {}

	public static boolean isAmqCostEnabled() {return isRegistrationBitOn(AMQ_COST_TOOL);}
    public static void setAmqCostEnabled(boolean b) {}

	public static boolean isMillworkSfnEnabled() {return isRegistrationBitOn(MILLWORK_SFN);}
	public static void setMillworkSfnEnabled(boolean b) {}
	
	
	
	/**
	 * Plain flags that registration never touches, so they keep whatever the caller last set.
	 */
	public static void setIgnoreZeroPricing(boolean ignoreZeroPriceCheckbox) {ignoreZeroPricing = ignoreZeroPriceCheckbox;}
	public static void setExpiredAndZeroItemPrice(boolean toggleZeroItemPrice) {IceBoxConfiguration.toggleZeroPrice = toggleZeroItemPrice;}

	public static boolean isIgnoreZeroPricing() {return ignoreZeroPricing;}
	public static boolean showExpiredAndZeroItemPrice() {return toggleZeroPrice;}

	/**
	 * Besides the getter, setHomeCurrency, setCurrencyName and getEnabledPricing read this flag,
	 * so changing it alters later currency clamping but not the current home label.
	 */
	public static void setCANPricing(boolean enableCANPricing) {IceBoxConfiguration.enableCANPricing = enableCANPricing;}
	public static boolean isCANPricingEnabled()  {return enableCANPricing;}
    
	public static void setUSDPricing(boolean enableUSDPricing) {IceBoxConfiguration.enableUSDPricing = enableUSDPricing;}
	public static boolean isUSDPricingEnabled() {return enableUSDPricing;}

	public static void setCostView(boolean costView) {IceBoxConfiguration.costView = costView;}
	public static boolean isCostView() {return costView;}

    public static void setDealerPriceView(boolean dealerPriceView) {IceBoxConfiguration.dealerPriceView = dealerPriceView;}
	public static boolean isDealerPriceView() {return dealerPriceView;}

	@Deprecated
	private static void setViewFromRawRegistrationData() {
	    setCostView(isRegistrationBitOn(10));
	    setDealerPriceView(isRegistrationBitOn(9));
	    setUSDPricing(isRegistrationBitOn(35) && IceBoxProperties.getBooleanPropertyValue("Enable_Pricing", true));
	    setCANPricing(isRegistrationBitOn(36) && IceBoxProperties.getBooleanPropertyValue("Enable_Pricing", true));
	}
	
}
