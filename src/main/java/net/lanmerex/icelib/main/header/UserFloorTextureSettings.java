/*
 * Saves the floor texture choice for the 3D view as XML fields. When the texture is a
 * user-supplied image, the image itself is carried as Base64 text so it can be rebuilt on load.
 * The two-argument constructor encodes the image from the user image folder, and writeXMLFields
 * writes the settings plus that text. setFieldInfoFromXML reads the fields back and decodes the
 * image into the same folder, but only when the resolved path stays inside it. It then rebuilds
 * the settings object that getCurrentSettings returns.
 */
package net.lanmerex.icelib.main.header;

import java.io.File;
import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.ice3dviewer.FloorTextureSettings;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.BinaryToTextConversionBase64;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.Path;

public class UserFloorTextureSettings extends EntityObject
{
	/**
	 * The types of textures that can be placed on the 3D view floor
	 */
	private FloorTextureSettings currentSettings;

	/**
	 * Base64 text of the user image; it stays null unless a user-file setting was given or loaded.
	 */
	private String encodedTextureFile;
	
	public UserFloorTextureSettings(String inName)
	{
		super(inName);
	}
	
	public UserFloorTextureSettings(String inName, FloorTextureSettings inSettings)
	{
		super(inName);
		currentSettings  = inSettings;
		// Only user files are encoded; built-in textures are stored by name alone.
		if(currentSettings != null && currentSettings.userFile){
			encodedTextureFile = BinaryToTextConversionBase64
			.encodeImageToString(Path.ICE_FLOOR_USER_IMAGES+inSettings.textureName);
		}
	}

	@Override
	protected void writeXMLFields(XMLWriter pw,PersistentFileManager.FileWriter xmlFile) throws IOException {
		if(currentSettings!=null){
			pw.writeTextElement("textureName", currentSettings.textureName);
			pw.writeTextElement("floorSwitchIndex", currentSettings.floorSwitchIndex+"");
			pw.writeTextElement("textureSize", currentSettings.textureSize+"");
			pw.writeTextElement("textureFrequencyX", currentSettings.freqX+"");
			pw.writeTextElement("textureFrequencyY", currentSettings.freqY+"");
			pw.writeTextElement("userFile", Boolean.toString(currentSettings.userFile));
			pw.writeTextElement("flip", currentSettings.flip);

			// The null check covers objects made with the one-argument constructor that were never
			// loaded.
			if(encodedTextureFile != null && currentSettings.userFile)
			{
				pw.writeTextElement("encodedTextureFile", encodedTextureFile);
			}
		}
	}
	
	@Override
	protected void setFieldInfoFromXML(Node inNode, DefaultMutableTreeNode parentNode, PersistentFileManager.FileReader xmlFile) {
		
		String textureName = getStringValueFromXML("textureName", inNode, "");
		int floorSwitchIndex = getIntValueFromXML("floorSwitchIndex", inNode, 0);
		// These defaults apply when an element is absent, for example a textureSize of 2000 and
		// frequencies of 1.
		int textureSize = getIntValueFromXML("textureSize", inNode, 2000);
		float freqX = XmlFileUtilities.getFloatValueFromXML("textureFrequencyX", inNode, Float.valueOf(1f));
		float freqY = XmlFileUtilities.getFloatValueFromXML("textureFrequencyY", inNode, Float.valueOf(1f));
		boolean userFile = getBooleanValueFromXML("userFile", inNode, false);
		String flip = getStringValueFromXML("flip", inNode, "No");
		
		// A stored name such as "../x.png" resolves outside the folder and fails this check, so
		// nothing is written there. In that case encodedTextureFile keeps its earlier value.
		if(userFile && isInUserImageFolder(textureName))
		{
			String encodedTexture = getStringValueFromXML("encodedTextureFile", inNode, "");
			encodedTextureFile = encodedTexture;
			BinaryToTextConversionBase64.decodeStringToImage(encodedTexture, Path.ICE_FLOOR_USER_IMAGES+textureName );
		}
		
		// The settings are rebuilt whether or not the image was decoded.
		currentSettings = new FloorTextureSettings(textureName, floorSwitchIndex, textureSize, freqX, freqY, userFile, flip);
		
	}

	public FloorTextureSettings getCurrentSettings()
	{
		return currentSettings;
	}

	private static boolean isInUserImageFolder(String fileName)
	{
		try
		{
			String base = new File(Path.ICE_FLOOR_USER_IMAGES).getCanonicalPath();
			String target = new File(Path.ICE_FLOOR_USER_IMAGES + fileName).getCanonicalPath();
			// Appending the separator stops a sibling folder such as "imagesX" from counting as
			// inside "images". A canonicalization failure returns false.
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		}
		catch(IOException e)
		{
			return false;
		}
	}
}
