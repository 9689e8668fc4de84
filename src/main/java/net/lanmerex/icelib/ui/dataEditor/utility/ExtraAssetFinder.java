package net.lanmerex.icelib.ui.dataEditor.utility;

import java.io.File;
import java.util.Arrays;
import java.util.Vector;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.TypeTreeTraversal;
import net.lanmerex.icelib.main.TypeTreeVisitorAdapter;
import net.lanmerex.icelib.main.attributes.Attribute;

/**
 * Takes an option tree and collects all the asset paths defined
 * in a preorder traversal and compares the files contained in each
 * of them against the assets the options actually reference.  If a file
 * is in one of the asset paths, but isn't used, ie is extra, by any option
 * it is presented in a list as an extra asset.
 * The routine to get the data is execute.
 * The result is returned by getExtraAssets.
 */
public class ExtraAssetFinder extends TypeTreeVisitorAdapter {
	protected TypeObject typeRoot; //The root of the TypeTree
	protected OptionObject optionRoot; //The root of the OptionTree
	protected LightWeightTypeObject lwtRoot; //The root of the LightWeightTypeObject Tree
	protected Vector<String> extraAssets = new Vector<String>(); //The list of extra assets
	protected CoreDataGroup algorithmIgnores;
	protected Vector<String> pathList; //List of asset locations, used by ExtraAssetFinder to record used assets, and then determine which assets in the asset directory are extra


	/**
	 * Constructor that takes in a TypeObject root, and saves it
	 * @param root TypeObject root of the world to find the attrs in
	 */
	public ExtraAssetFinder(TypeObject root, CoreDataGroup algorithmIgnores) {
		this.algorithmIgnores = algorithmIgnores;
		this.typeRoot = root;
		this.optionRoot = null;
		this.lwtRoot = null;
	}
	/**
	 * Constructor that takes in a OptionObject root, and saves it
	 * @param root OptionObject root of the world to find the attrs in
	 */
	public ExtraAssetFinder(OptionObject root, CoreDataGroup algorithmIgnores) {
		this.algorithmIgnores = algorithmIgnores;
		this.typeRoot = null;
		this.optionRoot = root;
		this.lwtRoot = null;
	}
	/**
	 * Constructor that takes in a LightWeightTypeObject root, and saves it
	 * @param root LightWeightTypeObject root of the world to find the attrs in
	 */
	public ExtraAssetFinder(LightWeightTypeObject root, CoreDataGroup algorithmIgnores) {
		this.algorithmIgnores = algorithmIgnores;
		this.typeRoot = null;
		this.optionRoot = null;
		this.lwtRoot = root;
	}
	/**
	 * Finds the extra assets.
	 * Collects the asset paths in a preOrderTraversal, lists the files in them and gets rid of the ones actually used.
	 */
	public void execute() {
		//get the tree in pre order, fill up the list of asset paths
		extraAssets = new Vector<String>();
		pathList = new Vector<String>();
		TypeTreeTraversal traverser = new TypeTreeTraversal(this, false, algorithmIgnores);
		//pick out our traversal based on the main tyoe of tree.
		if (typeRoot != null) {
			traverser.preOrderTraversal(typeRoot);
		} else if (optionRoot != null) {
			traverser.preOrderTraversal(optionRoot);
		} else if (lwtRoot != null) {
			traverser.preOrderTraversal(lwtRoot);
		}
		//make the unused assets
		extraAssets = new Vector<String>();
		collectAssetList();
		checkForExistance();
		Object[] sortedAssets = extraAssets.toArray();
		java.util.Arrays.sort(sortedAssets);
		extraAssets = new Vector<String>();
		for (int i = 0; i < sortedAssets.length; i++) {
			extraAssets.add((String) sortedAssets[i]);
		}
	}
	/**
	 * Returns the vector of extra assets detected
	 * @return a Vector<String> of the extra assets
	 */
	public Vector<String> getExtraAssets() {
		return extraAssets;
	}
	/**
	 * procedure to take an OptionObject, and record the asset paths it defines
	 * @param object optionObject to test.
	 */
	@Override
	public void visitOptionObject(OptionObject object, int level) {
		Attribute temp;
		//path list
		temp = (object.getAttributeObject("CAD_Path"));
		if (temp != null) {
			if (!pathList.contains(temp.getValueAsString())) {
				pathList.add(temp.getValueAsString());
			}
		}
		temp = (object.getAttributeObject("ASE_Path"));
		if (temp != null) {
			if (!pathList.contains(temp.getValueAsString())) {
				pathList.add(temp.getValueAsString());
			}
		}
		temp = (object.getAttributeObject("SVG_Path"));
		if (temp != null) {
			if (!pathList.contains(temp.getValueAsString())) {
				pathList.add(temp.getValueAsString());
			}
		}
		temp = (object.getAttributeObject("Option_Icon_Path"));
		if (temp != null) {
			if (!pathList.contains(temp.getValueAsString())) {
				pathList.add(temp.getValueAsString());
			}
		}
	}
	protected void collectAssetList() { //go through the paths and get all the files that are in them
		File folder;
		File[] files;
		for (String path : pathList) {
			folder = new File(path);
			if (folder.isDirectory()) {
				files = folder.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (!files[i].isDirectory()) {
						extraAssets.add(path + files[i].getName());
					}
				}
			}
		}
	}
	protected void checkForExistance() {
		//walk backwards so removals don't shift the remaining indices
		for (int i = extraAssets.size() - 1; i >= 0; i--) {
			if (optionUsesAsset(extraAssets.elementAt(i))) {
				extraAssets.remove(i);
			}
		}
	}
	protected boolean optionUsesAsset(String asset) {
		String path, file;
		Attribute pathAttribute, fileAttribute;
		for (OptionObject curOpt : Solution.getWorldOptions().values()) {
			pathAttribute = (curOpt.getAttributeObject("CAD_Path"));
			fileAttribute = (curOpt.getAttributeObject("CAD_File"));
			if ((pathAttribute != null) && (fileAttribute != null)) {
				path = pathAttribute.getValueAsString();
				file = fileAttribute.getValueAsString();
				if ((path + file).equals(asset)) {
					return true;
				}
			}
			pathAttribute = (curOpt.getAttributeObject("ASE_Path"));
			fileAttribute = (curOpt.getAttributeObject("ASE_File"));
			if ((pathAttribute != null) && (fileAttribute != null)) {
				path = pathAttribute.getValueAsString();
				file = fileAttribute.getValueAsString();
				if ((path + file).equals(asset)) {
					return true;
				}
			}
			pathAttribute = (curOpt.getAttributeObject("SVG_Path"));
			fileAttribute = (curOpt.getAttributeObject("SVG_File"));
			if ((pathAttribute != null) && (fileAttribute != null)) {
				path = pathAttribute.getValueAsString();
				file = fileAttribute.getValueAsString();
				if ((path + file).equals(asset)) {
					return true;
				}
			}
			pathAttribute = (curOpt.getAttributeObject("Option_Icon_Path"));
			fileAttribute = (curOpt.getAttributeObject("Option_Small_Icon_File"));
			if ((pathAttribute != null) && (fileAttribute != null)) {
				path = pathAttribute.getValueAsString();
				file = fileAttribute.getValueAsString();
				if ((path + file).equals(asset)) {
					return true;
				}
			}
			pathAttribute = (curOpt.getAttributeObject("Option_Icon_Path"));
			fileAttribute = (curOpt.getAttributeObject("Option_Large_Icon_File"));
			if ((pathAttribute != null) && (fileAttribute != null)) {
				path = pathAttribute.getValueAsString();
				file = fileAttribute.getValueAsString();
				if ((path + file).equals(asset)) {
					return true;
				}
			}
		}
		return false;
	}
}
