/*
 * Scans a file or directory for style files (.isf or .xml in any case) and turns each one into a
 * palette stamp. For each file, the XML root element name is mapped to a StyleType by asking the
 * plugin style adapters in order. Frame styles are read from their fields node by
 * handleFrameStyle, and other types go to the first adapter that returns a stamp. Parse, I/O and
 * type failures are replaced by a blank stamp under the broken-styles path. createStamp instead
 * builds a stamp from an in-memory style, first saving it to a file if one is given.
 */
package net.dalmedex.icebox.palette.brokers;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import javax.xml.parsers.ParserConfigurationException;

import net.lanmerex.IceApp;
import net.lanmerex.icelib.ui.StyleInterface;
import net.lanmerex.icelib.ui.StyleUtilities;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.StyleType;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.BlankStampImple;
import net.dalmedex.icebox.palette.brokers.stamps.corrupt.DeadISFStamp;
import net.dalmedex.icebox.palette.instawallworker.InstawallMode;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.utilities.Document;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.FileUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.IceStyleAdapter;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class ISFStampBroker
{
	private static final Logger logger = Logger.getLogger(ISFStampBroker.class);

	/**
	 * Container class for ISF information like instawall mode and folderCategory
	 * 
	 *
	 */
	private class ISFInformationContainer{
		
		/**
		 * Stays null unless the root is a frame style with a fields child. In that case getValue
		 * returns null for every attribute.
		 */
		Node fields = null;

		/**
		 * Parse isf document for pertinent display information
		 * @param xmlDoc
		 */
		public ISFInformationContainer(Document xmlDoc) {
			Element rootElement = xmlDoc.getDocumentElement();
			StyleType type = getStyleTypeFromPlugin(rootElement.getNodeName());
			if(StyleType.FRAMESTYLE.equals(type)){
				Node fieldsNode = XmlFileUtilities.findChildNodeByName("fields", rootElement);
				if(fieldsNode != null){
					fields = fieldsNode;
				}
			}
		}

		public String getValue(String attributeName){
			String value = null;

			if(fields != null){
				value = XmlFileUtilities.getStringValueFromXML(attributeName, fields, null );
			}

			return value;
		}

		/**
		 * The first adapter that returns a non-null type decides, so adapter order matters. The
		 * result is null when no adapter recognizes the name.
		 */
		private StyleType getStyleTypeFromPlugin(String nodeName) 
		{
			Iterable<IceStyleAdapter> styleAdapters = PluginManager.getProductPaletteCustomizer().getIceStyleAdapters();
			for(IceStyleAdapter adapter: styleAdapters){
				StyleType returnType = adapter.getStyleClassName(nodeName);
				if(returnType != null)
				{
					return returnType;
				}
			}
			return null;
		}
	}


	/**
	 * Inner class defined to support the throwing of exceptions
	 * related to stamp loading.
	 */
	private class ISFStampLoadException extends Exception
	{
		private static final long serialVersionUID = 5316155220555996655L;
		public ISFStampLoadException(Exception e) { super(e); }
	}

	/**
	 * Loads the ISF style stamps found at the given location.
	 * 
	 * @param rootPath
	 * @param recursive load recursively?
	 * @return
	 */
	public Stamp[] load(final String rootPath, final boolean recursive, final boolean show)
	{
		List<Stamp> stamps = new LinkedList<Stamp>();
		File rootFile = new File(rootPath);

		// validate also initializes the core frame factory when the root exists, so that happens
		// before any style is parsed.
		if(validate(rootFile))
		{
			List<File> styles = collectStyles(new LinkedList<File>(), rootFile, recursive);
			IceProgressManager.startProgressStatus("Loading " + styles.size() + " Styles... ", 
			   styles.size(), IceProgressManager.ICEProgressStatusOwnerID.ISF_STAMP_BROKER);

			int progress = 0;
			for(File file : styles)
			{
				IceProgressManager.updateProgressStatus(progress++, IceProgressManager.ICEProgressStatusOwnerID.ISF_STAMP_BROKER);

				Stamp stamp = null;

				try
				{
					// The listed checked exceptions and IllegalArgumentException are wrapped so a
					// single handler below can log the failure and put a blank stamp in its place.
					// IllegalArgumentException comes from an unknown root type or from enum text
					// that valueOf can't match.
					try
					{
						final Document xmlDoc = FileUtilities.loadDocumentFromXMLFile(file);
						StyleType styleType = getStyleType(xmlDoc);
						// styleType is never null here, because getStyleType throws for
						// unrecognized roots.
						switch (styleType) {
						case FRAMESTYLE: 
							ISFInformationContainer isfContainer = parseFile(xmlDoc);
							stamp = handleFrameStyle(isfContainer, file, show);
							break;
						default:
							// Adapters are tried in order and the first non-null stamp wins. If
							// none returns a stamp, stamp stays null and is still added to the
							// result.
							List<IceStyleAdapter> adapters = new LinkedList<IceStyleAdapter>(PluginManager.getProductPaletteCustomizer().getIceStyleAdapters());
							for(int ndx = 0; ndx < adapters.size(); ndx++)
							{
								IceStyleAdapter adapter = adapters.get(ndx);
								stamp = adapter.loadStyle(styleType, show, file, xmlDoc);
								if(stamp != null)
									break;
							}
							break;

						}
					}
					catch (IllegalArgumentException e) { throw new ISFStampLoadException(e); }
					catch (IOException e) { throw new ISFStampLoadException(e); }
					catch (ParserConfigurationException e) { throw new ISFStampLoadException(e); }
					catch (SAXException e) { throw new ISFStampLoadException(e); }
				}
				catch (ISFStampLoadException e)
				{
					ProductPaletteUtilities.logTypicalLoadException(file.getName(), 
					"Failed to obtain ISF Style path: " + file.getAbsolutePath(), e);
					stamp = getBlankStamp(file, file.getName(), "Failed to obtain ISF Style path: " +  file.getAbsolutePath(), show);
				}
				stamps.add(stamp);
			}
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.ISF_STAMP_BROKER);
		}
		else
		{
			// With show false an invalid root is logged; with show true it passes silently. Either
			// way the result is an empty array.
			if(!show)
				ProductPaletteUtilities.logTypicalLoadException(null, "ISF styles location: " + rootFile.getAbsolutePath() + 
					" is invalid.", null);
		}
		return stamps.toArray(new Stamp[stamps.size()]);
	}

	protected ISFInformationContainer parseFile(Document xmlDoc) throws IOException, SAXException {
		return new ISFInformationContainer(xmlDoc);
	}

	private Stamp handleFrameStyle(ISFInformationContainer isfContainer, File file, boolean show) throws IOException
	{
		// doStamp and the token builder collect the missing pieces. The tokens become the broken
		// description passed to setLazyLoadDetails.
		boolean doStamp = true;
		StyleInterface style =  null;
		StringBuilder brokenStyleDescriptionTokens = new StringBuilder();
		String styleName = isfContainer.getValue("styleName");
		String styleDescription = isfContainer.getValue("styleDesc");
		String instawallModeString = isfContainer.getValue("InstawallMode");

		// retrieve and validate icon
		File iconFile = ProductPaletteUtilities.getIconFileForStamp(file, ".isf", ".png");
		// A null icon file is not counted as broken; only a named icon file that doesn't exist is.
		if(iconFile != null && !iconFile.exists())
		{
			doStamp = false;
			brokenStyleDescriptionTokens.append("IconFile ");
		}

		// Get ISF Type
		String isfTypeString = isfContainer.getValue("isfType");
		ProductPaletteUtilities.ISF_TYPE isfType = null;
		// An explicit isfType wins. Otherwise the full style is loaded from the file and asked for
		// its type. An IOException there is shown to the user and leaves isfType null.
		if(isfTypeString != null){
			isfType = ProductPaletteUtilities.ISF_TYPE.valueOf(isfTypeString);
		}else{ //backwards compatible for old styles that don't have isfType item 
			try{
				if(style == null)
					style = ISFStampImple.loadStyle(file);
				isfType = style.getIsfType();
			}catch (IOException e){
				IceApp.showLogError(e.getMessage());
			}
		}

		String path = isfContainer.getValue("folderName");
		// Without folderName, the folder is derived from styleCategory and the ISF type found
		// above.
		if(path == null){ //backwards compatible for old styles that don't have folderName item 
			path = StyleUtilities.upgradeFolderLocationFromStyleCategory(isfContainer.getValue("styleCategory"),isfType);
		}
		
		InstawallMode instawallMode = null;
		// A missing InstawallMode also needs the full style. The style is reused if the isfType
		// fallback already loaded it. An IOException here is not caught locally; it reaches load's
		// handler, which substitutes a blank stamp.
		if(instawallModeString != null)
			instawallMode = InstawallMode.valueOf(instawallModeString);
		else{
			if(style == null)
				style = ISFStampImple.loadStyle(file);
			instawallMode = style.getInstawallMode();
		}
		// The folder string must be non-null, because getPath splits it on '/'.
		Queue<String> fullPath = getPath(path);
		
		
		String editable = isfContainer.getValue("isEditable");
		// Only an explicit value that doesn't parse as true forces the stamp uneditable. For
		// example, "false" and "no" both force it, while a missing value does not.
		boolean forceUneditable = false;
		if(editable != null)
			forceUneditable = !Boolean.valueOf(editable);

		ISFStampImple stamp = new ISFStampImple(file, iconFile, styleName, styleDescription,
			0.0, fullPath, instawallMode, isfType, show,forceUneditable);
		// These three properties are copied even when missing, and they never mark the stamp as
		// broken.
		setStampProperty("folderName", isfContainer,stamp);
		setStampProperty("styleCategory", isfContainer,stamp);
		setStampProperty("isEditableByStyleEditor", isfContainer, stamp);
		// The non-short-circuit & makes every setter run, so each missing name is recorded. For
		// example, if only Author and SaveDate are missing, the result is false with tokens
		// "Author SaveDate ".
		stamp.setLazyLoadDetails(doStamp & 
				setStampProperty("InstawallMode", isfContainer, stamp, brokenStyleDescriptionTokens) &
				setStampProperty("isfType", isfContainer, stamp, brokenStyleDescriptionTokens) &
				setStampProperty("iceSaveVersion", isfContainer, stamp, brokenStyleDescriptionTokens) &
				setStampProperty("Author", isfContainer, stamp, brokenStyleDescriptionTokens) &
				setStampProperty("SaveDate", isfContainer, stamp, brokenStyleDescriptionTokens),
				brokenStyleDescriptionTokens.toString());
		return stamp;
	}

	private void setStampProperty(String attributeName, ISFInformationContainer isfContainer, ISFStampImple stamp)
	{
		stamp.setProperty(attributeName, isfContainer.getValue(attributeName));
	}

	/**
	 * The property is set either way, possibly to null. A missing value returns false and appends
	 * the attribute name plus a space.
	 */
	private boolean setStampProperty(String attributeName, ISFInformationContainer isfContainer, ISFStampImple stamp, StringBuilder brokenStyleDescriptionTokens)
	{
		boolean ok = true;
		String value = isfContainer.getValue(attributeName);
		if(value == null){
			ok = false;
			brokenStyleDescriptionTokens.append(attributeName+ " ");
		}

		stamp.setProperty(attributeName, value);
		return ok;
	}

	
	private StyleType getStyleType(Document xmlDoc) 
	{
		Element rootElement = xmlDoc.getDocumentElement();
		// Uses the same adapter lookup as the inner container but throws instead of returning
		// null, which sends unknown roots to load's failure path.
		StyleType returnType = getStyleTypeFromPlugin(rootElement.getNodeName());

		if(returnType == null)
			throw new IllegalArgumentException("Invalid ISF class");

		return returnType;
	}
	private StyleType getStyleTypeFromPlugin(String nodeName) 
	{
		Iterable<IceStyleAdapter> styleAdapters = PluginManager.getProductPaletteCustomizer().getIceStyleAdapters();
		for(IceStyleAdapter adapter: styleAdapters)
		{
			StyleType returnType = adapter.getStyleClassName(nodeName);
			if(returnType != null)
				return returnType;
		}
		return null;
	}
	/**
	 * Blank stamps are placed at the configured broken-ISF path, split on '/'. Each wraps a
	 * DeadISFStamp for the same file with the given show flag.
	 */
	public static Stamp getBlankStamp(File file, String name, String description, boolean show)
	{
		Queue<String> errorPath = 
			ProductPaletteUtilities.convertPath(ProductPaletteUtilities.
				getProductPaletteBrokenISFPaths().split("/"));
		DeadISFStamp deadStamp = new DeadISFStamp(file, show);
		return new BlankStampImple(file, name, description, 0.0, errorPath, deadStamp);
	}

	private Queue<String> getPath(StyleInterface style)
	throws IllegalArgumentException
	{
		String categoryString = style.getFolderCategory();
		return getPath(categoryString);
	}

	/**
	 * Each '/'-separated segment becomes one folder level. For example, "Walls/Interior" gives
	 * [Walls, Interior]. String.split drops trailing empty segments but keeps a leading one.
	 */
	private Queue<String> getPath(String pathString)
	throws IllegalArgumentException {
		Queue<String> queue = new LinkedList<String>();
		String[] path = pathString.split("/");
		for(String s : path) {
			queue.add(s);
		}
		return queue;
	}

	/**
	 * A root that is itself a matching file is the only entry. The root's direct children are
	 * always scanned, and subdirectories only when recursive is true. Non-matching files that
	 * reach the recursive call add nothing.
	 */
	private List<File> collectStyles(final List<File> collection, final File file, final boolean recursive)
	{
		if(file.isFile() && isISF(file))
			collection.add(file);
		else
		{
			if(file.isDirectory())
			{
				for(File childFileNode : file.listFiles())
				{
					if(childFileNode.isFile() && isISF(childFileNode))
						collection.add(childFileNode);
					else
					{
						if(recursive)
							collectStyles(collection, childFileNode, recursive);
					}
				}
			}
		}
		return collection;
	}
	private boolean isISF(final File file)
	{
		// Matches names ending in .isf or .xml in any letter case. For example, A.ISF and b.Xml
		// match, while c.isf.bak does not.
		return file.getName().matches(".*\\.[iI][sS][fF]$") || file.getName().matches(".*\\.[xX][mM][lL]$");
	}
	private boolean validate(File file)
	{
		boolean isValid = true;

		if(file == null || !file.exists())
			isValid = false;
		else
			CoreFrameFactory.initFactory();
		return isValid;
	}

	/**
	 * When a file is given, any existing file is deleted and the style is written fresh to it.
	 * When the file is null, nothing is saved. The stamp is forced uneditable if the style isn't
	 * editable or is a master style from the database.
	 */
	public ISFStampImple createStamp(StyleInterface style, File file,
			boolean saveCoreStyle)
	{
		if(file != null){
			if(file.exists()){
				file.delete();
			}
			style.saveToXMLFile(file, true);
		}
		boolean forceUneditable = (!style.isEditable() || style.isMasterStyleFromDB());
		return new ISFStampImple(file, style.getStyleName(), 
				style.getStyleDesc(), 0.0, getPath(style), style.getInstawallMode(), style, style.isUserStyle(),saveCoreStyle, forceUneditable);
	}
	/**
	 * Builds the stamp without writing the style to any file.
	 */
	public Stamp createStamp(StyleInterface style,
			boolean saveCoreStyle)
	{
		return createStamp(style, null, saveCoreStyle );
	}
}
