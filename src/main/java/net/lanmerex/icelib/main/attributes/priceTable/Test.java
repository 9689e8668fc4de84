/*
 * Fills a pricing table with out-of-order dated prices for two items and prints cost lookups for
 * chosen moments.
 */
package net.lanmerex.icelib.main.attributes.priceTable;

import java.util.GregorianCalendar;

public class Test {
	public static void main(String args[]) {
		PricingTable pt = new PricingTable();
		
		pt.addNewCost("11006", "2006-03-15", "inch", 55/100f);
		pt.addNewCost("11006", "2001-07-28", "inch", 27/100f);
		pt.addNewCost("11006", "2005-11-27", "inch", 39/100f);
		pt.addNewCost("11006", "2003-03-15", "inch", 33/100f);
		pt.addNewCost("11006", "2006-03-04", "inch", 41/100f);
	
		pt.addNewCost("11002", "2006-03-15", "inch", 55/100f);
		pt.addNewCost("11002", "2001-07-28", "inch", 27/100f);
		pt.addNewCost("11002", "2005-11-27", "inch", 39/100f);
		pt.addNewCost("11002", "2003-03-15", "inch", 33/100f);
			
		// Added last, yet the sorted map still places it as the oldest entry for 11006.
		pt.addNewCost("11006", "2000-07-28", "inch", 27/100f);
		pt.addNewCost("11002", "2006-03-04", "inch", 41/100f);
		
		// Calendar months are 0-based, so 7 means August; the latest earlier entry for 11006 is
		// the 0.33 one, which is printed.
		GregorianCalendar gc = new GregorianCalendar(2004,7,19);
		System.out.println("Aug 19, 2004: "+pt.getCost("11006", gc));
		System.out.println("Current: "+pt.getCost("11006"));
		// Month 0 is January; the latest earlier entry is the 0.39 one.
		gc = new GregorianCalendar(2006,0,7);
		System.out.println("January 7, 2006: "+pt.getCost("11006", gc));

		System.out.println("---");

		// For 11002, only the 0.27 entry is earlier, so 0.27 is printed.
		gc = new GregorianCalendar(2002,0,2);
		System.out.println("January 2, 2002: "+pt.getCost("11002", gc));

		System.out.println("---");
	}
}
