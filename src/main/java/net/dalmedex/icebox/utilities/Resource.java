package net.dalmedex.icebox.utilities;

import com.dalmedex.icebox.icecore.vfs.IceResourceManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.main.Catalog;
import net.lanmerex.icelib.main.CatalogOptionObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.StringAttribute;

import org.apache.log4j.Logger;

/**
 * Resource utility class for locating asset files of options.
 */
@SuppressWarnings("unchecked")
public class Resource {
	/**
	 * Maps a path attribute name, which locateAsset takes as its type, to the subfolder holding
	 * that kind of asset under a catalog folder.
	 */
	public static Map<String, String> assetMap = new HashMap<String, String>();
	static {
		assetMap.put("SVG_Path", "SVG");
		assetMap.put("ASE_Path", "ASE");
		assetMap.put("CAD_Path", "CAD/2D");
		assetMap.put("Option_Icon_Path", "Images");
	}
	private static final FileCache fileCache = new FileCache();
	private static Logger logger = Logger.getLogger(Resource.class);
	
	/**
	 * Clear the cached file values used when reading files from disk
	 */
	public static void clearFileCache() {
		fileCache.clearCache();
	}
	
	protected Resource() {
		//utility class do not instanciate
	}
	
	/**
	 * Returns the attribute object for the given attribute name, or null if the attribute doesn't exist on the object
	 * @param type the class of the attribute object to retrieve
	 * @param object the object to get an attribute object from
	 * @param attributeName the name of the attribute
	 * @return the attribute object with attributeName found on object
	 * @throws IllegalArgumentException if type is not assignable from the type of the found attribute
	 */
	public static final <E> E getResource(Class<E> type, OptionObject object, String attributeName) {
		// A missing attribute gives null, but a present attribute of the wrong class throws, so
		// callers can tell the two cases apart.
		Attribute attribute = object.getAttributeObject(attributeName);
		
		if(attribute == null) return null;
		
		Class<? extends Attribute> foundType = attribute.getClass();
		if(type.isAssignableFrom(foundType)) {
			return (E) attribute;
		}
		
		throw new IllegalArgumentException(foundType.getName() + " not assignable to " + type.getName());
	}
	
	/**
	 * Get file by folder path plus file name
	 * @param folder
	 * @param fileName
	 * @return the file if it can be read, otherwise null
	 */
	public static final File getFileResource(String folder, String fileName) {
		// The parts are joined without a separator, so folder must end with one. "ICE_ROOT/SVG/"
		// and "a.svg" give "ICE_ROOT/SVG/a.svg".
		return getFileResource(folder + fileName);
	}
	
	/**
	 * Get file by absolute fileName path
	 * @param filePath
	 * @return the file if it can be read, otherwise null
	 */
	public static final File getFileResource(String filePath) {
		// Placeholders are expanded before the readability check, which would otherwise test the
		// literal placeholder path.
		filePath = processPath(filePath);
		
		File file = new File(filePath);
		if(fileCache.canRead(file)) {
			return file;
		}
		
		return null;
	}
	
	/**
	 * Resolves the resource file of an entity from its path and file attributes.
	 * 
	 * A path attribute set on the entity itself (or any path when the entity has no catalog part) is used first.
	 * If that gives no readable file, the asset is looked up in the asset folders of the catalog.
	 * Failing that, non-catalog entities fall back to the SymbolFolder asset folder or to the catalog part.
	 * 
	 * This may still return null, so callers must check for it.
	 * @param entity the entity to get the file for
	 * @param pathAttributeName the name of the attribute holding the folder
	 * @param fileAttributeName the name of the attribute holding the file name
	 * @param logFailure whether to log when no readable file was found
	 * @return the located file, or null
	 */
	public static File getFileResource(OptionObject entity, String pathAttributeName, String fileAttributeName, boolean logFailure) {
		// Linking comes first because every later branch depends on whether a catalog part exists.
		if(entity.getCatalogPart() == null){
			//attempt to link
			entity.linkToCatalogPart(true);
		}
		StringAttribute fileAttr = getResource(StringAttribute.class, entity , fileAttributeName);
		StringAttribute pathAttr = getResource(StringAttribute.class, entity, pathAttributeName);
		
		if(fileAttr != null && pathAttr != null) {
			File file = null;
			
			//a path set on the entity itself is preferred over anything on the catalog part
			if(entity.hasNonCatalogAttribute(pathAttributeName) || entity.getCatalogPart() == null) {
				String path = processPath(pathAttr.getCurrentValue());
				try {
					file = IceResourceManager.convertVirtualFileToLegacy(IceResourceManager.getFile(path+ fileAttr.getCurrentValue()));
				} catch (Exception e) {
					file = new File(path + fileAttr.getCurrentValue());
				} 
			}
			
			if((file == null || !fileCache.canRead(file)) && entity.getCatalogPart() != null){
				// locateAsset throws AssetFileException for a blank file name, and that exception
				// leaves this method.
				file = locateAsset(entity.getCatalogPart().getCatalog(), null, fileAttr.getValueAsString(), pathAttributeName, false);
			}
			
			if ((file == null || !fileCache.canRead(file)) && logFailure){
				logger.error("Option: " + entity.getId() + " failed to load resource at: " + file);
			}
			
			// A non-null but unreadable file is still returned; only a null result reaches the
			// fallback below.
			if(file != null){
				return file;
			}
		}
		
		//fallback for entities that are not catalog options
		if(!(entity instanceof CatalogOptionObject) && entity.getCatalogPart() != null) {
			if(fileAttr != null){
				return locateAsset(entity.getCatalogPart().getCatalog(), entity.getAttributeValueAsString("SymbolFolder"), fileAttr.getValueAsString(), pathAttributeName, false);
			}

			//try the catalog part
			return getFileResource(entity.getCatalogPart(), pathAttributeName, fileAttributeName);
		}
		
		return null;
	}
	
	/**
	 * Same as {@link #getFileResource(OptionObject, String, String, boolean)}, logging failures.
	 * @param entity the entity to get the file for
	 * @param pathAttributeName the name of the attribute holding the folder
	 * @param fileAttributeName the name of the attribute holding the file name
	 * @return the located file, or null
	 */
	public static final File getFileResource(OptionObject entity, String pathAttributeName, String fileAttributeName) {
		return getFileResource(entity, pathAttributeName, fileAttributeName, true);
	}
	
	/**
	 * Replaces the ICE_ROOT and CATALOG_ROOT placeholders in the given path with the configured folders, when they are set.
	 */
	public static final String processPath(String filePath) {
		// A null path is returned unchanged, and a blank or null root leaves its placeholder text
		// in place. With ICE_ROOT "/ice", "ICE_ROOT/SVG/" becomes "/ice/SVG/".
		if (filePath != null) {
			if (IceBoxApp.ICE_ROOT != null && IceBoxApp.ICE_ROOT.trim().length() != 0) {
				filePath = filePath.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
			}

			if (IceBoxApp.CATALOG_ROOT != null && IceBoxApp.CATALOG_ROOT.trim().length() != 0) {
				filePath = filePath.replace("CATALOG_ROOT", IceBoxApp.CATALOG_ROOT);
			}
		}
		return filePath;
	}

	/**
	 * Replaces the placeholders in the given file path.
	 * 
	 * \%ROOT\% -Replaces with the catalog root folder of the manufacturer
	 * \%PRODUCTCODE\% -Replaces with the Produce Code
	 * \%MANUFACTURERCODE\% -Replaces with the Manufacturer Code
	 */
	public static String validateResource(Catalog catalog, String newFile){
		newFile = validateResourceRoot(catalog, newFile);
		newFile = validateResourceCodes(catalog, newFile);
		return newFile;
	}

	/**
	 * Replaces the placeholders in the given file path.
	 * 
	 * \%ROOT\% -Replaces with the catalog root folder of the manufacturer
	 * \%PRODUCTCODE\% -Replaces with the Produce Code
	 * \%MANUFACTURERCODE\% -Replaces with the Manufacturer Code
	 * \%RESOURCELOCATION\% - Replaces with the Resource "Location" they pass in
	 */
	public static String validateResource(Catalog catalog, String location, String newFile){
		newFile = validateResourceRoot(catalog, newFile);
		// The location is inserted before the codes are expanded, so %PRODUCTCODE% or
		// %MANUFACTURERCODE% inside the location text is replaced too.
		newFile = validateResourceLocation(location, newFile);
		newFile = validateResourceCodes(catalog, newFile);
		return newFile;
	}

	/**
	 * \%ROOT\%
	 * @param catalog
	 * @param newFile
	 * @return the path with the root placeholder replaced
	 */
	private static final String validateResourceRoot(Catalog catalog, String newFile){
		// The character classes make the match case-insensitive, so %Root% also matches. With
		// CATALOG_ROOT "/cat" and manufacturer code "MF", "%ROOT%/x.svg" becomes "/cat/MF/x.svg".
		return newFile.replaceAll("%[rR][oO]{2}[tT]%", Matcher.quoteReplacement(IceBoxApp.CATALOG_ROOT + "/" + catalog.getManufacturerCode()));
	}

	/**
	 * \%RESOURCELOCATION\% - Replaces with the Resource "Location" they pass in
	 * @param location
	 * @param newFile
	 * @return the path with the location placeholder replaced
	 */
	private static final String validateResourceLocation(String location, String newFile){
		return newFile.replaceAll("%[rR][eE][sS][oO][uU][rR][cC][eE][lL][oO][cC][aA][tT][iI][oO][nN]%", Matcher.quoteReplacement(location));
	}

	/**
	 * \%PRODUCTCODE\%
	 * \%MANUFACTURERCODE\%
	 * @param catalog
	 * @param newFile
	 * @return the path with the code placeholders replaced
	 */
	private static final String validateResourceCodes(Catalog catalog, String newFile){
		newFile = newFile.replaceAll("%[pP][rR][oO][dD][uU][cC][tT][cC][oO][dD][eE]%", catalog.getProduceCode());
		return newFile.replaceAll("%[mM][aA][nN][uU][fF][aA][cC][tT][uU][rR][eE][rR][cC][Oo][dD][eE]%", catalog.getManufacturerCode());
	}
	

	//Shortcuts for the commonly used path and file attribute pairs
	public static final File getCADFile(OptionObject entity) {
		return getFileResource(entity, "CAD_Path", "CAD_File");
	}
	
	public static final File getSVGFile(OptionObject entity) {
		return getFileResource(entity, "SVG_Path", "SVG_File");
	}
	
	public static final File getASEFile(OptionObject entity) {
		return getFileResource(entity, "ASE_Path", "ASE_File");
	}
	
	public static final File getTextureFile(OptionObject entity) {
		return getFileResource(entity, "TexturePath", "TextureFile");
	}
	
	public static final File getSmallIconFile(OptionObject entity) {
		return getFileResource(entity, "Option_Icon_Path", "Option_Small_Icon_File");
	}
	
	public static final File getLargeIconFile(OptionObject entity) {
		return getFileResource(entity, "Option_Icon_Path", "Option_Large_Icon_File");
	}

	/**
	 * Searches <root>/<manufacturer code>/<symId, or the product code when
	 * null>/[StructuralOptions/]<asset subfolder>, plus numbered copies of that last folder. With
	 * manufacturer "MF", product "P1" and type "SVG_Path", it tries /ice/MF/P1/SVG, then SVG2,
	 * SVG3 and so on under ICE_ROOT, then the same under CATALOG_ROOT. It stops at the first
	 * folder holding fileName and returns null once both roots run out of folders.
	 */
	public static File locateAsset(Catalog catalog, String symId, String fileName, String type, boolean structural){
		// A blank file name or a null type throws, unlike the other lookups here, which return
		// null.
		if(fileName == null || fileName.trim().isEmpty()) {
			throw new AssetFileException("Could not locate ASE File, given file name was null");
		} else if(type == null) {
			throw new AssetFileException("Could not locate ASE File, given path was null");
		}

		File newFile = null;
		String assetFolder = File.separatorChar + catalog.getManufacturerCode()
				+ File.separatorChar + (symId == null ? catalog.getProduceCode() : symId)
				+ File.separatorChar + (structural ? "StructuralOptions"+File.separatorChar : "") + assetMap.get(type);

		int index = 0;
		//start with the ICE_ROOT and then increment if no file was found, then check the CATALOG_ROOT folder, and then increment to find a file otherwise return null
		String rootString = IceBoxApp.ICE_ROOT;
		
		do {
			// The first try has no number, then 2, 3 and so on. Resetting index to 0 restarts the
			// count at the second root.
			newFile = new File(rootString + assetFolder + (++index == 1 ? "" : index + ""));
			if(fileCache.exists(newFile)) {
				//try to locate the specific asset
				newFile = new File(newFile, fileName);
			} else {
				if(rootString.equals(IceBoxApp.ICE_ROOT)) {
					//switch root head to next string
					rootString = IceBoxApp.CATALOG_ROOT;
					index = 0;
				} else {
					//failed to find anymore folders, cancel
					newFile = null;
				}
			}		
		} while(newFile != null && !fileCache.exists(newFile));

		return newFile;
	}
}
