package com.dalmedex.common.util;

import com.dalmedex.common.databeans.CatalogManagerConfig;
import com.dalmedex.common.exceptions.CatalogManagerConfigException;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import net.dalmedex.installer.common.Version;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Helpers of the catalog installer.
 */
public class InstallerUtils {

	/**
	 * Reads a catalog manager configuration: a root element holding
	 * &lt;version ice="2.5.1" catalog="2.5.3"/&gt; elements.
	 *
	 * @return the configuration, or null when the file does not exist
	 * @throws CatalogManagerConfigException when the file cannot be read
	 */
	public static CatalogManagerConfig getCatalogManagerConfig(File file) throws CatalogManagerConfigException {
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			Document document = factory.newDocumentBuilder().parse(file);
			CatalogManagerConfig config = new CatalogManagerConfig();
			NodeList versions = document.getDocumentElement().getElementsByTagName("version");
			for (int i = 0; i < versions.getLength(); i++) {
				Element version = (Element) versions.item(i);
				String ice = version.getAttribute("ice");
				String catalog = version.getAttribute("catalog");
				if (!ice.isEmpty() && !catalog.isEmpty()) {
					config.addCatalogVersion(new Version(ice), new Version(catalog));
				}
			}
			return config;
		} catch (Exception e) {
			throw new CatalogManagerConfigException("Could not read " + file, e);
		}
	}
}
