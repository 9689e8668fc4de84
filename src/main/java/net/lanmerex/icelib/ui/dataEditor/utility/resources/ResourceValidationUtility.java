package net.lanmerex.icelib.ui.dataEditor.utility.resources;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.ImageAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.utilities.NoDuplicateVector;

/**
 * This class is responsible for validating  resources.
 * This is accomplished by generating a collection of the possible name or
 * location values, shop design is interested in having.
 */
public class ResourceValidationUtility {
	
	/**
	 * Gets a collections of both the resource name and location values fetched from options.
	 * Concatenates resource name and location into a collection
	 * @param resourceNameAttributeName name of the resource name attribute
	 * @param resourceLocationAttributeName name of the resource location attribute
	 */
	@SuppressWarnings("unchecked")
	public static Collection<String> getResourcesLocations(String resourceNameAttributeName, String resourceLocationAttributeName, Solution solution) {
		Collection<String> fullResourcePaths = new NoDuplicateVector<String>();
		// solution is only checked for null. The options come from the static
		// Solution.getWorldOptions, not from this instance.
		if (solution != null) {
			HashMap<String, OptionObject> options = Solution.getWorldOptions();
			if (options != null) {
				Iterator<OptionObject> optionObjectIter = options.values().iterator();
				OptionObject object;
				while (optionObjectIter.hasNext()) {
					object = optionObjectIter.next();
					// Null entries in the option map are skipped.
					if (object != null) {
						Attribute resourceNameAttribute = object.getAttributeObject(resourceNameAttributeName);
						Attribute resourceLocationAttribute = object.getAttributeObject(resourceLocationAttributeName);
						// An option adds an entry only when both attributes exist. The entry is
						// the name followed directly by the location with no separator, so "a.png"
						// and "img/" give "a.pngimg/".
						if (resourceNameAttribute != null && resourceLocationAttribute != null ) {
							
							String resourceLocationValue = "";
							if (resourceLocationAttribute != null) {
								resourceLocationValue = resourceLocationAttribute.getValueAsString();
							}
							
							String resourceNameValue = "";
							if (resourceNameAttribute != null) {
								resourceNameValue = resourceNameAttribute.getValueAsString();
							}
							
							fullResourcePaths.add(resourceNameValue + resourceLocationValue);
						}
					}
				}
			}
		}
		return fullResourcePaths;
	}
	
	
	/**
	 * Gets a collection of possible images specified in attribute proxies.
	 */
	@SuppressWarnings("unchecked")
	public static Collection<String> getResourceFromProxies(Solution solution) {
		Collection<String> resources = new NoDuplicateVector<String>();
		if (solution != null) {
			// As above, the proxies are the static world set; solution only gates the lookup.
			HashMap<String, AttributeProxy> proxies = Solution.getWorldAttributeProxy();
			if (proxies != null) {
				Iterator<AttributeProxy> proxyIter = proxies.values().iterator();
				AttributeProxy proxy;
				Class<?> proxyClass;
				while (proxyIter.hasNext()) {
					proxy = proxyIter.next();
					proxyClass = proxy.getClass();
					// isAssignableFrom also matches subclasses. A proxy matching
					// ImageAttributeProxy never reaches the option branch.
					if (ImageAttributeProxy.class.isAssignableFrom(proxyClass)) {
						resources.addAll(((ImageAttributeProxy)proxy).getPossibleImages());
					} else if (OptionAttributeProxy.class.isAssignableFrom(proxyClass)) {
						// Option proxies flagged as indicators add no images.
						if (!proxy.isIndicator()) {
							resources.addAll(((OptionAttributeProxy)proxy).getPossibleImages());
						}
					}
				}
			}
		}
		return resources;
	}
}
