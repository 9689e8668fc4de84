/*
 * Persists a BookmarkScene as XML fields through the EntityObject write and read hooks. On write,
 * each bookmark property becomes one text element, and nothing is written while no bookmark is
 * set. On read, each element is parsed with a fallback default, a new BookmarkScene is built from
 * the values, and a thumbnail screenshot is scheduled with the shared client through a fresh
 * ScreenshotHandler. The element names in both methods must match for a saved bookmark to load
 * back with its values.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.io.IOException;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.ScreenshotHandler;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;

public class BookMarkEntity extends EntityObject
{
	private BookmarkScene bookmark = null;
	
	public BookMarkEntity(String entityTag)
	{
		super(entityTag);
	}
	
	public BookMarkEntity(){ super("BookMarkEntity"); }
	
	/**
	 * Position, target and up are copied into Point3f or Vector3f and written in their toString
	 * form, which the read side parses back with getVector3fValueFromXML, so changing this format
	 * affects loading; numbers and booleans are written through string concatenation.
	 */
	protected void writeXMLFields(XMLWriter outStream, PersistentFileManager.FileWriter initLogFileWriter) throws IOException
	{
		if(bookmark != null)
		{
			outStream.writeTextElement("name", bookmark.getName());
			outStream.writeTextElement("camPosition", new Point3f(bookmark.getOrigin()).toString());
			outStream.writeTextElement("camTarget", new Point3f(bookmark.getTarget()).toString());
			outStream.writeTextElement("camOrientation",new Vector3f(bookmark.getUp()).toString());
			outStream.writeTextElement("showInProposal", Boolean.toString(bookmark.getSaveInProposal()));
			outStream.writeTextElement("annotation", bookmark.getAnnotation());
			outStream.writeTextElement("flyToTime", (bookmark.getFlyToTime()) + "");
			outStream.writeTextElement("waitTime", (bookmark.getWaitTime()) + "");
			outStream.writeTextElement("fieldOfViewDegrees", (bookmark.getFov()) + "");
			outStream.writeTextElement("useFlyToTime", (bookmark.getUseFlyToTime()) + "");
			outStream.writeTextElement("useWaitTime", (bookmark.getUseWaitTime()) + "");
            outStream.writeTextElement("dofEnabled", (bookmark.getDOFSettings().isDofEnabled()) + "");
            outStream.writeTextElement("dofFocalDistance", (bookmark.getDOFSettings().getFocusPlaneDepth()) + "");
            outStream.writeTextElement("dofShallowDeepFactor", (bookmark.getDOFSettings().getShallowDeepFactor()) + "");
		}
	}
	
	
	/**
	 * Missing elements fall back to defaults: the origin for position and target, +Y for up, fly
	 * time 5, wait time 2, field of view 106 degrees, and depth of field off with focal distance
	 * 200 and factor 0.25. The name and annotation are trimmed.
	 */
	protected void setFieldInfoFromXML(Node fieldNode, DefaultMutableTreeNode theTreeNode, PersistentFileManager.FileReader initLogFileReader)
	{		
		String name = this.getStringValueFromXML("name", fieldNode, "unknown").trim();
		
		Point3f camPosition = new Point3f(
			this.getVector3fValueFromXML("camPosition", fieldNode, new Vector3f())
		);
		
		Point3f camTarget = new Point3f(
			this.getVector3fValueFromXML("camTarget", fieldNode, new Vector3f())
		);
		
		Vector3f camOrientation = this.getVector3fValueFromXML("camOrientation", fieldNode, new Vector3f(0, 1, 0));
		
		boolean showInProposal = this.getBooleanValueFromXML("showInProposal", fieldNode, false);
		float flyToTime = this.getFloatValueFromXML("flyToTime", fieldNode, 5);
		float waitTime = this.getFloatValueFromXML("waitTime", fieldNode, 2);
		boolean useFlyToTime = this.getBooleanValueFromXML("useFlyToTime", fieldNode, false);
		boolean useWaitTime  = this.getBooleanValueFromXML("useWaitTime", fieldNode, false);
		String annotation = this.getStringValueFromXML("annotation", fieldNode, "").trim();
		float fieldOfViewDegrees = this.getFloatValueFromXML("fieldOfViewDegrees", fieldNode, 106);
        boolean dofEnabled = this.getBooleanValueFromXML("dofEnabled", fieldNode, false);
        float dofFocalDistance = this.getFloatValueFromXML("dofFocalDistance", fieldNode, 200);
        float dofShallowDeepFactor = this.getFloatValueFromXML("dofShallowDeepFactor", fieldNode, .25f);

		// The same handler passed to the scene is handed to the screenshot scheduler at the end,
		// tying the thumbnail request to this bookmark.
		ScreenshotHandler shandler = new ScreenshotHandler();
		// The constructor takes the camera vectors as plain float arrays, so each parsed vector is
		// split into its x, y and z components here.
		this.bookmark = new BookmarkScene(name,
			new float[]{camPosition.x,camPosition.y,camPosition.z},
			new float[]{camTarget.x,camTarget.y,camTarget.z},
			new float[]{camOrientation.x,camOrientation.y,camOrientation.z},
			fieldOfViewDegrees, shandler);
		// The constructor only covers camera and field of view; the remaining properties are
		// applied on the built scene before the screenshot is scheduled.
		this.bookmark.setSaveInProposal(showInProposal);
		this.bookmark.setAnnotation(annotation);
		this.bookmark.setFlyToTime(flyToTime);
		this.bookmark.setWaitTime(waitTime);
		this.bookmark.setUseFlyToTime(useFlyToTime);
		this.bookmark.setUseWaitTime(useWaitTime);
        this.bookmark.getDOFSettings().setDofEnabled(dofEnabled);
        this.bookmark.getDOFSettings().setFocusPlaneDepth(dofFocalDistance);
        this.bookmark.getDOFSettings().setShallowDeepFactor(dofShallowDeepFactor);

		// Runs on every load, so each loaded bookmark queues its own thumbnail request;
		// Ice3d.ice3dClient must already be set.
		Ice3d.ice3dClient.scheduleScreenshotForThumbnail(this.bookmark, shandler);
	}
	
	public BookmarkScene getBookMark()
	{
		return this.bookmark;
	}

	public void setBookMark(BookmarkScene bookmark)
	{
		this.bookmark = bookmark;
	}
}
