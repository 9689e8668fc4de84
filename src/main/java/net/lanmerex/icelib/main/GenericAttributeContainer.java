package net.lanmerex.icelib.main;

import java.util.Arrays;

import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;

/**
 * Container class for name-value string pairs.  Only meant for guaranteed read-only values
 */
public class GenericAttributeContainer {
	
	/**
	 * Invariant: proxies stay sorted by compareTo, values[i] belongs to proxies[i], and both
	 * arrays have equal length; binarySearch in add and get depends on all three.
	 */
	private AttributeProxy[] proxies = new AttributeProxy[0];
	private String[] values = new String[0];
	
	public void addAttribute( AttributeProxy proxy, String attrValue ) {
		this.addAttribute(proxy,attrValue,false);
	}
	public void addAttribute( AttributeProxy proxy, String attrValue, boolean overwrite ) {
		
		// Nulls are rejected up front, so getAttribute returning null always means the proxy is
		// absent.
		if ( proxy == null || attrValue == null ) throw new IllegalArgumentException("Cannot use null proxy or value");
		
		// Since arrays are sorted, find the name with binary search
		int i = Arrays.binarySearch(proxies, proxy);
		// A proxy already present is left alone unless overwrite is true; every new entry grows
		// both arrays by one copy.
		if ( i < 0 ) {
			
			// Expand arrays
			proxies = Arrays.copyOf(proxies, proxies.length + 1);
			values = Arrays.copyOf(values, values.length + 1);
			
			proxies[proxies.length - 1] = proxy;
			values[values.length - 1] = attrValue.intern();
			
			// Now sort again
			sort();
			
		} else if ( overwrite ) {

			// Just modify the value part of the pair
			values[i] = attrValue;
		}
	}
	
	public String getAttribute( AttributeProxy proxy ) {
		int i = Arrays.binarySearch(proxies, proxy);
		String attrValue = null;
		if ( i >= 0 ) {
			attrValue = values[i];
		}
		return attrValue;
	}
	
	/**
	 * This is the internal sorted array; callers must not reorder or change it or lookups stop
	 * working.
	 */
	public AttributeProxy[] getAttributes( ) {
		return proxies;
	}
	
	/**
	 * Insertion sort; after an append only the last element is out of place, so it is swapped down
	 * until order holds, moving its value with it.
	 */
	private void sort() {
		for ( int i = 0; i < proxies.length; i++ ) {
			for ( int j = i; j > 0 && proxies[j-1].compareTo(proxies[j]) > 0; j-- ) {
				swap(j, j-1);
			}
		}
	}
	
	private void swap( int a, int b ) {
		AttributeProxy tempA = proxies[a];
		proxies[a] = proxies[b];
		proxies[b] = tempA;
		
		String tempB = values[a];
		values[a] = values[b];
		values[b] = tempB;
	}
}
