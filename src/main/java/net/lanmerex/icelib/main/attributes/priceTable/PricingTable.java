/*
 * Maps an item identifier to its dated prices, creating the holder on the first cost added for
 * that item. Units passed with later costs for the same item are ignored. Lookups return 0 for an
 * unknown item or when no entry is earlier than the date.
 */
package net.lanmerex.icelib.main.attributes.priceTable;

import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.StringTokenizer;

public class PricingTable {
	HashMap<String, DatePricingObject> materials;
	
	public PricingTable() {
		materials = new HashMap<String, DatePricingObject>();
	}
	
	private GregorianCalendar parseDateFromString(String timeStringIng) {
		StringTokenizer st = new StringTokenizer(timeStringIng, "-");
		// The date starts as the current moment; if the string does not split into exactly three
		// '-' parts, that moment is used unchanged. set keeps the current time-of-day fields.
		GregorianCalendar date = new GregorianCalendar();
		if(st.countTokens()==3) {
			int year = Integer.parseInt(st.nextToken());
			// The text month is 1-based, so "03" becomes Calendar index 2.
			int month = Integer.parseInt(st.nextToken()) - 1;
			int day = Integer.parseInt(st.nextToken());
			date.set(year, month, day);
		}
		return(date);
	}
	
	public void addNewCost(String box, String timeStringIng, String units, float price) {
		DatePricingObject dpo = materials.get(box);
		if(dpo == null) {
			dpo = new DatePricingObject(units);
		}
		GregorianCalendar gc = parseDateFromString(timeStringIng);
		dpo.addNewObject(gc, new Float(price));
		materials.put(box, dpo);
	}
	
	public float getCost(String mat, GregorianCalendar gc) {
		float ret = 0;
		DatePricingObject dpo = materials.get(mat);
		if(dpo != null) {
			Float f = dpo.getCostForDate(gc);
			if(f!=null) {
				ret = f.floatValue();
			}
		}
		return(ret);
	}
	
	public float getCost(String mat) {
		// Uses the current moment, so the newest entry dated before now wins.
		return(getCost(mat, new GregorianCalendar()));
	}
}
