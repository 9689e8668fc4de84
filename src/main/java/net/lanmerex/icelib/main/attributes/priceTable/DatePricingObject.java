/*
 * Holds dated prices for one item, with a units label, in a map kept sorted by date. A lookup
 * returns the price of the newest entry dated strictly before the requested moment, or null.
 */
package net.lanmerex.icelib.main.attributes.priceTable;

import java.util.GregorianCalendar;
import java.util.TreeMap;

public class DatePricingObject {
	private String units;
	
	protected TreeMap<GregorianCalendar, Float> pricingMap = new TreeMap<GregorianCalendar, Float>();
	
	public DatePricingObject(String units) {
		this.units = units;
	}
	
	public void addNewObject(GregorianCalendar date, Float cost) {
		pricingMap.put(date, cost);
	}
	
	public String getUnits() {
		return units;
	}

	public Float getCostForDate(int year, int month, int day){
		// The month here is 1-based and becomes Calendar's 0-based month, so a month of 3 becomes
		// index 2.
		return getCostForDate(new GregorianCalendar(year, month-1, day));
	}
	
	/**
	 * Returns the cost of the latest entry dated before the given date,
	 * or null if there is none.
	 */
	public Float getCostForDate(GregorianCalendar date) {
		boolean found = false;
		int i;
		Float cost = null;
		
		Object keys[] = pricingMap.keySet().toArray();
		// The keys ascend, so the first match found scanning from the end is the latest earlier
		// date; an entry at the same instant does not count.
		for(i=(keys.length-1);i>-1;i--) {
			if(((GregorianCalendar)keys[i]).before(date)) {
				found = true;
				break;
			}
		}
		
		if(found) {
			cost = pricingMap.get(keys[i]);
		}
		
		return(cost);
	}
}
