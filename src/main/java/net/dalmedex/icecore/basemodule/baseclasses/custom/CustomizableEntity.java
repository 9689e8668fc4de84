package net.dalmedex.icecore.basemodule.baseclasses.custom;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.CustomMaterialEntity;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.custom.CustomEntity;
import net.lanmerex.icelib.ui.attribute.explorer.AttributeExplorerContributionChoosable;
import net.lanmerex.icelib.undo.iceobjects.Point3fWithUndo;
import net.lanmerex.utilities.BinaryToTextConversionBase64;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * A customized entity, containing its type as well as a reference to it's image
 * data (a linked image file, or a String of encoded image data in legacy files).
 */
public class CustomizableEntity extends CustomEntity implements
		AttributeExplorerContributionChoosable {

	private static final Logger logger = Logger
			.getLogger(CustomizableEntity.class);

	/**
	 * The linked image file.
	 */
	private File imageFile;

	/**
	 * String representing the encoded image data. Maintained only for legacy
	 * suppoorts and upgrades, newer version of the program do not write the
	 * encodedImageString.
	 */
	@Deprecated
	// only kept around for loading legacy files and upgrade them to the new way
	// of serializing images.
	private String encodedImageString;

	/**
	 * Initializes this custom entity with the default types (as stored in the
	 * database)
	 * 
	 * @param type
	 *            the non-customized type
	 */
	public CustomizableEntity(TypeObject type) {
		super(type);
	}

	/**
	 * Clone an existing custom entity
	 * 
	 * @param uniqueId
	 *            - unique id of the entity we are cloning
	 * @param type
	 * @param opt
	 */
	public CustomizableEntity(String uniqueId, TypeObject type, OptionObject opt) {
		super(uniqueId, type, opt);
	}

	public CustomizableEntity(String id, String description,
			TypeObject currentType, OptionObject currentOption,
			Point3fWithUndo solvePoint) {
		super(id, description, currentType, currentOption, solvePoint);
	}

	/**
	 * Called when a CustomEntity needs to be instantiated, to ensure proper
	 * class instantiation. Descendents of this class should override this
	 * method.
	 */
	public Object clone() {
		// buildClone is called on a new instance built from this id, type and option, so
		// subclasses that override clone keep the copying done in buildClone.
		return buildClone(new CustomizableEntity(getId(), currentType,
				currentOption));
	}

	public CustomizableEntity buildClone(CustomizableEntity clone) {
		super.buildClone(clone);
		return clone;
	}

	public float getCostPerUnitFromDB() {
		return 0;
	}

	////////////////////////////////
	// COM Source stuff

	/**
	 * @return the "COM Source" attribute setting for this enity
	 */
	public CustomMaterialEntity.Source getSource() {
		// Falls back to undefined when the entity has no "COM_Source" attribute.
		CustomMaterialEntity.Source source = CustomMaterialEntity.Source.undefined;
		Attribute att = getAttributeObject("COM_Source");
		if (att != null) {
			source = CustomMaterialEntity.Source.getSource(att
					.getValueAsString());
		}
		return source;
	}

	/**
	 * set the "COM Source" attribute for this entity
	 * 
	 * @param comSrc
	 */
	public void setSource(CustomMaterialEntity.Source comSrc) {
		Attribute att = getAttributeObject("COM_Source");
		// The attribute is created on first use and registered under its own key, so later reads
		// through getAttributeObject find it.
		if (att == null) {
			att = Attribute.createAttributeObject("COM_Source", "", this);
			getAttributeHashMap().put(att.getKey(), att);
		}
		att.setCurrentValueAsString(comSrc.getTextureSource());
	}

	/**
	 * @return the "COM Source" attribute setting for the given option
	 */
	public CustomMaterialEntity.Source getSource(OptionObject opt) {
		CustomMaterialEntity.Source source = CustomMaterialEntity.Source.undefined;
		// opt must be non-null; an option without the attribute yields undefined.
		Attribute att = opt.getAttributeObject("COM_Source");
		if (att != null) {
			source = CustomMaterialEntity.Source
					.getSource(att.getValueAsString());
		}
		return source;
	}

	public String getKeyValue(String keyToQuery) {
		Attribute att = getAttributeObject(keyToQuery);
		if (att == null) {
			return null;
		}
		return att.getValueAsString();
	}

	/**
	 * Triggers the {@link CustomizableEntity} to solve, then modifies its new
	 * {@link OptionObject} to add in possible attributes associated with COM's.
	 */
	public void solve() {
		// Order matters: the legacy string is turned into a file before validateImagePath, so the
		// path attributes describe the converted file.
		super.solve();
		modifyCurrentOption();
		validateLegacyImage();
		validateImagePath();
	}

	/**
	 * Make sure that the path of the image file is maintained as a attribute
	 */
	private void validateImagePath() {
		if (imageFile != null) {
			// The stored path always ends in a separator, so path + file name gives the full file
			// location.
			createNewAttribute("COM_Texture_Path", imageFile.getParentFile()
					.getAbsolutePath()
					+ File.separator);
			createNewAttribute("COM_Texture_File", imageFile.getName());
		}
	}

	/**
	 * convert the old encoded string COM image to a file if necessary
	 */
	private void validateLegacyImage() {
		if (encodedImageString != null) {
			// we got encoded image data (from legacy XML files!!!)
			try {
				// Decoded data goes to a fixed temporary name under "temp", relative to the
				// working directory; the persisted copy is kept and the temporary file is deleted.
				File testImgFile = new File("temp", "customImage.jpg");
				BinaryToTextConversionBase64.decodeStringToImage(
						encodedImageString, testImgFile.getAbsolutePath());
				imageFile = PersistentFileManager.getInstance().persistFile(
						testImgFile, true);
				createNewAttribute("COM_Texture_Path", imageFile
						.getParentFile().getAbsolutePath()
						+ File.separator);
				createNewAttribute("COM_Texture_File", imageFile.getName());
				testImgFile.delete();
				// Clearing the string on success and on failure means the conversion runs at most
				// once per loaded string.
				encodedImageString = null;
				// no longer needed since we have converted this stored data
			} catch (IOException e) {
				logger
						.warn(
								"Failed to load legacy custom image from file. Using default",
								e);
				// failed to load from encoded data - reset
				imageFile = null;
				encodedImageString = null;
			}
		}
	}

	public void setKeyAttribute(String keyAttVal) {
		Attribute keyAtt = this
				.getAttributeObject("CustomEntityKey");
		if (keyAtt != null) {
			keyAtt.setCurrentValueAsString(keyAttVal);
		}

		// need to set value on possible options as well
		for (Iterator itPossOpt = getPossibleOptions().iterator(); itPossOpt
				.hasNext();) {
			OptionObject posOpt = (OptionObject) itPossOpt.next();
			// Every possible option is expected to carry "CustomEntityKey"; unlike the entity's
			// own attribute, a missing one here is not skipped and throws NullPointerException.
			posOpt.getAttributeObject("CustomEntityKey")
					.setCurrentValueAsString(keyAttVal);
		}
	}

	public boolean isQuotable() {
		return false;
	}

	public boolean isQuoteable(String selectedPartNumber) {
		return false;
	}

	/**
	 * read in member objects from xml
	 * 
	 * @param fileNode
	 */
	protected void setFieldInfoFromXML(Node fileNode,
			DefaultMutableTreeNode specOptionsSelectedOfThisAndDecendents,
			PersistentFileManager.FileReader fReader) {
		super.setFieldInfoFromXML(fileNode,
				specOptionsSelectedOfThisAndDecendents, fReader);
		// Newer files do not write this value, so it stays null and no legacy conversion happens.
		encodedImageString = getStringValueFromXML("encodedImageString",
				fileNode, null);
	}

	public void writeFilesToXML(XMLWriter xmlw,
			boolean exportOptionsAsSingleOption, PersistentFileManager.FileWriter fWriter)
			throws IOException {
		super.writeFilesToXML(xmlw, exportOptionsAsSingleOption, fWriter);
		// Re-finds a file that is not loaded from the path attributes first, so the image is still
		// written when imageFile was not set by loading.
		initializeImageFile();
		if (imageFile != null) {
			fWriter.addFile(xmlw, "comImage", imageFile);
		}
	}

	/**
	 * Checks to make sure the image file is available for this entity. If not,
	 * it attempts to run down the attribute location information to establish
	 * the file location again.
	 */
	public void initializeImageFile() {
		// Only runs when the source is "file" and no file is loaded; an already loaded file is
		// left untouched.
		if (getSource().equals(CustomMaterialEntity.Source.file)
				&& imageFile == null) {
			// source is file, but file isn't loaded so try and re-establish it
			String path = getAttributeValueAsString("COM_Texture_Path");
			if (path != null) {
				path += Path.SLASH; // Windows/Linux/Mac were choked on mixed
									// file seperators.
			}
			String file = getAttributeValueAsString("COM_Texture_File");
			if (path != null && file != null) {
				File potentialImageFile = new File(path + file);
				// An unreadable or missing file leaves imageFile null, and nothing is written or
				// persisted.
				if (potentialImageFile.canRead()) {
					imageFile = potentialImageFile;
				}
			}
			if (imageFile != null) {
				try {
					// On IOException the file found from the attributes stays set even though it
					// was not persisted.
					imageFile = PersistentFileManager.getInstance()
							.persistFile(imageFile);
					// persist again, just in case it has changed
					validateImagePath(); // update the location
				} catch (IOException e) {
					logger
							.error("Could not persist file \"" + path + file
									+ "\" "
									+ "Because persistent file manager threw IO Exception...");
				}
			}
		}
	}

	public void loadFilesFromXML(Node fileNode, PersistentFileManager.FileReader fReader)
			throws IOException {
		super.loadFilesFromXML(fileNode, fReader);
		// Reads back under the same "comImage" key that writeFilesToXML uses.
		imageFile = fReader.getFile("comImage", fileNode, false);
	}

	public void setCOMFile(File file) throws IOException {
		if (file == null) {
			// The path attributes are kept, so initializeImageFile can load the file again while
			// the source is "file".
			imageFile = null;
		} else {
			// The entity keeps the persisted copy, not the given file, and the attributes point to
			// that copy.
			imageFile = PersistentFileManager.getInstance().persistFile(file);
			createNewAttribute("COM_Texture_Path", imageFile.getParentFile()
					.getAbsolutePath()
					+ File.separator);
			createNewAttribute("COM_Texture_File", imageFile.getName());
		}
	}

	public File getCOMFile() {
		return imageFile;
	}

	/**
	 * Contributes to the attribute explorer unless this is the global property
	 * editor.
	 */
	public boolean isContributor() {
		return !isGlobalPropertyEditor();
	}

}
