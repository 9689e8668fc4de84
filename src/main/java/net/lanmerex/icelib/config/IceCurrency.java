/*
 * Holds a currency's name, description, symbol, rate and position code, all set once by the
 * constructor; equality compares names ignoring case, and toString shows the description.
 */
package net.lanmerex.icelib.config;

public class IceCurrency {
    public static final int POS_NONE = 0,
                            POS_BEFORE = 1,
                            POS_AFTER = 2;
    String name = null,
    description = null,
    symbol = null;
    float rate = 0;
    /**
     * Holds one of the POS_ constants; getPosition returns it widened to float.
     */
    int position = POS_NONE;
    
    public IceCurrency(String name, String description, String symbol, float rate, int pos){
        this.name = name;
        this.description = description;
        this.symbol = symbol;
        this.rate = rate;
        position = pos;
    }
    
    public String getName(){
        return name;
    }

    public String getDescription() {
        return description;
    }
    public String getSymbol(){
        return symbol;
    }
    public String toString(){
        return getDescription();
    }
    /**
     * Names are compared ignoring case, so "usd" equals "USD" whatever the rate or symbol.
     */
    public boolean equals(Object obj) {
        if(obj instanceof IceCurrency)
            return ((IceCurrency)obj).getName().equalsIgnoreCase(this.getName()) && 
            ((IceCurrency)obj).getName().equalsIgnoreCase(this.getName());
        return false;
    }
	public float getRate() {
		return rate;
	}
	
	public float getPosition(){
	    return position;
	}
}
