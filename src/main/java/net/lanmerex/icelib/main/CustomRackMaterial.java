/*
 * Holds a rack finish whose texture file path is stored in the attribute named by Rack_Finish_Key,
 * falling back to a bundled default texture. Loading captures either a base64 image string or a
 * file from the save archive, and the next solve applies it: the string is decoded into the
 * current texture path, or the file's path is written into the key attribute. A key attribute that
 * is still missing is then filled with the default path. Saving persists the current texture file
 * under customRackMaterialImage, the name loadFilesFromXML reads back.
 */
package net.lanmerex.icelib.main;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.utilities.BinaryToTextConversionBase64;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

public class CustomRackMaterial extends MaterialEntity { 

	private static final Logger logger = Logger.getLogger(CustomRackMaterial.class);
	
	private static String DEFAULT_TEXTURE="resources"+Path.SLASH+"3d"+Path.SLASH+"box_uv3"+Path.SLASH+"defaultTexture.JPG";

	private String encodedImageString;
	private File imageFileFromLoad;

	public CustomRackMaterial(String id, TypeObject currentType,
			OptionObject currentOption) {
		super(id, currentType, currentOption);
	}

	public CustomRackMaterial(String id, TypeObject currentType) {
		this(id, currentType, null);
	}

	@Override
	public Object clone() {
		CustomRackMaterial myClone = new CustomRackMaterial(getId(),
				this.currentType, this.currentOption);
		return buildClone(myClone);
	}

	public CustomRackMaterial buildClone(CustomRackMaterial myClone) {
		super.buildClone(myClone);
		return myClone;
	}

	/**
	 * Never returns null: a missing key or missing attribute gives the default texture.
	 */
	private File getTextureMap() {
		Attribute attribute = null;
		
		String key = getAttributeValueAsString("Rack_Finish_Key");
		if(key!=null){
			attribute = getAttributeObject(key);
		}
		String path = null;
		if(attribute!=null){
			path = attribute.getValueAsString();
		} else
			path = DEFAULT_TEXTURE;
		return new File(path);
	}
	
	@Override
	public void solve() {
		if (encodedImageString != null) {

			// The image is decoded to wherever the texture map points at that moment, and the
			// string is dropped so it is decoded only once.
			BinaryToTextConversionBase64.decodeStringToImage(encodedImageString, getTextureMap().toString());
			encodedImageString = null;
		} else if (imageFileFromLoad != null) {
			// create a finish from imageFile
			String key = getAttributeValueAsString("Rack_Finish_Key");
			// The loaded file is kept until the key attribute exists, so a later solve can still
			// apply it.
			if(key!=null && getAttributeObject(key)!=null){
				applyChangesForAttribute(key, imageFileFromLoad.getPath());

				imageFileFromLoad = null;
			}
		}
		String key = getAttributeValueAsString("Rack_Finish_Key");
		// Runs after the load steps so a key attribute that is still missing gets the default
		// texture path.
		if(key!=null && getAttributeObject(key)==null){
			applyChangesForAttribute(key, DEFAULT_TEXTURE);
		}
		super.solve();
	}

	@Override
	public String getMaterialID() {
		return getTextureMap().toString();
	}

	@Override
	public String getTextureFileName() {
		return (getTextureMap()).getName();
	}

	@Override
	public String getTextureFilePath() {
		// Returns the folder without a trailing separator.
		return (getTextureMap()).getParentFile().getPath();

	}
	
	@Override
	public String getAttributeExplorerCategory() {
		// Uses the parent's category when there is a parent, so the rack material is listed with
		// its owner.
		String category = getPropertyEditorCategoryDefault();
		
		if(this.getParentEntity()!=null){
			category = getParentEntity().getAttributeExplorerCategory();
		}
		
		return category; 
	}
	
	
	@Override
	protected void setFieldInfoFromXML(
			Node entityNode,
			DefaultMutableTreeNode entityTreeNode, PersistentFileManager.FileReader fileReader) {
		super.setFieldInfoFromXML(entityNode, entityTreeNode, fileReader);
		String imageString = getStringValueFromXML(
				"encodedImageString",entityNode, "");

		// An absent value reads as the empty default and leaves any earlier string in place.
		if (!imageString.isEmpty()) {
			encodedImageString = imageString;
		}		
	}		
	
	@Override
	public void writeFilesToXML(XMLWriter xmlWriter, boolean mainMenu,
			PersistentFileManager.FileWriter fileWriter) throws IOException 
		{
		super.writeFilesToXML(xmlWriter, mainMenu, fileWriter);
		
		File imageFile = initializeImageFile();
		if(imageFile!=null)
			fileWriter.addFile(xmlWriter, "customRackMaterialImage", imageFile);

	}	
	
	public File initializeImageFile(){

		File imageFile = getTextureMap();
		// Unreadable files are returned unpersisted; on IOException the error is logged and the
		// original file is returned.
		if (imageFile != null && imageFile.canRead()) {
			try {
				imageFile = PersistentFileManager.getInstance().persistFile(
						imageFile);

		}catch (IOException e) {
				logger.error("Could not persist file \"" + imageFile.getAbsolutePath()
						+ "\" Because persistent file manager threw IO Exception...");
			}
		}
		return imageFile;
	}
	

	@Override
	public void loadFilesFromXML(Node entityNode, PersistentFileManager.FileReader fileReader)throws IOException {
		super.loadFilesFromXML(entityNode, fileReader);
		
		imageFileFromLoad= fileReader.getFile("customRackMaterialImage", entityNode, false);
		
	}
	
	@Override
	public boolean isLocalAttribute(String attributeID) {
		// Also local when the attribute sits in this entity's own attribute map.
		return super.isLocalAttribute(attributeID)||this.getAttributeHashMap().containsKey(attributeID);
	}
	
	
}
