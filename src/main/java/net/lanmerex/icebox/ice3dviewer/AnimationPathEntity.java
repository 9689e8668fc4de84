package net.lanmerex.icebox.ice3dviewer;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;

public class AnimationPathEntity extends EntityObject {

    private Animation animationPath = null;

public AnimationPathEntity(String myName) {
	super(myName);
}

public AnimationPathEntity() {
	super("AnimationPathEntity");
}

/**
 * Writes the fields of the animation path, if there is one, as XML elements.
 * @param writer is the XMLWriter that should be used to write the entity
 * @param fileWriter is a wrapper around the OutputStream to write the file
 * @throws IOException if there's a problem
 */
protected void writeXMLFields(XMLWriter writer,
                              PersistentFileManager.FileWriter fileWriter)
throws IOException {
	// With no path nothing is written, so reading the entity back builds a path from defaults
	// only.
	if (animationPath != null) {
		writer.writeTextElement("name", animationPath.getName());
		writer.writeTextElement("flyToTime", "" + animationPath.getFlyToTime());
		writer.writeTextElement("waitTime", "" + animationPath.getWaitTime());
		writer.writeTextElement("pathType", "" + animationPath.getPathType());
		writer.writeTextElement("useFlyToTime", "" + animationPath.getUseFlyToTime());
		writer.writeTextElement("useWaitTime", "" + animationPath.getUseWaitTime());
		writer.writeTextElement("numberOfBookmarks", "" + animationPath.getBookmarks().size());

	}
}


/**
 * Reads the animation path's fields from the passed in XML node
 * and builds a new animation path from them.
 */
protected void setFieldInfoFromXML(Node xmlNode,
		DefaultMutableTreeNode treeNode,
		PersistentFileManager.FileReader fileReader) {
	// Missing fields fall back to the name "unknown", a fly-to time of 5, a wait time of 0, the
	// default path type, and both flags true.
	String tempString = getStringValueFromXML("name", xmlNode, "unknown").trim();
	float flyToTime = getFloatValueFromXML("flyToTime", xmlNode, 5f);
	float waitTime = getFloatValueFromXML("waitTime", xmlNode, 0f);
	// valueOf needs the exact constant name. This reads back what was written only while
	// PathType's toString returns that name, and any other text throws IllegalArgumentException.
	Animation.PathType pathType =
		Animation.PathType.valueOf(getStringValueFromXML("pathType", xmlNode,
						Animation.DEFAULT_PATH_TYPE.toString()).trim());
	boolean useFlyToTime = getBooleanValueFromXML("useFlyToTime", xmlNode, true);
	boolean useWaitTime = getBooleanValueFromXML("useWaitTime", xmlNode, true);

	// This always replaces any existing path with a new one, even when the node held no fields.
	animationPath = new Animation();
	animationPath.setName(tempString);
	animationPath.setFlyToTime(flyToTime);
	animationPath.setWaitTime(waitTime);
	animationPath.setPathType(pathType);
	animationPath.setUseFlyToTime(useFlyToTime);
	animationPath.setUseWaitTime(useWaitTime);
}


	public Animation getAnimationPath() {
		return animationPath;
	}


	public void setAnimationPath(Animation animationPath) {
		this.animationPath = animationPath;
	}
	
}
