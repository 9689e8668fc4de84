/*
 * Runs a background capture that streams the current 3D scene to a separate process over the
 * shared IceTalk named-pipe link stored in CaptureToICEvision. run() creates that link on first
 * use and reuses it on later runs, then starts and connects it. If connected, it locks the
 * solution for reading and makes a COUNT geometry traversal. It then writes the text blocks (scene
 * header, camera, backgrounds, optional music, settings, bookmarks) and a TRANSLATE_SCENE
 * traversal, and ends with a scene-end marker. Every record on the pipe ends with '?', and blocks
 * are framed by bracketed BEGIN/END markers, so field order is the protocol.
 */
package net.dalmedex.icebox.icevision;

import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.ControlView3D.ClayModelMode;
import net.lanmerex.icebox.ice3dviewer.vision.ICEvisionSettingsDialog;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.main.Solution;
import net.dalmedex.IceRenderClientInterface.IceRenderTraverseGeometryMode;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.finalrender.FinalRenderPipe;
import net.dalmedex.icebox.icerender.IceRenderClient;
import net.dalmedex.icebox.icerender.IceVisionTraversalCallback;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.IceProgressManager.ICEProgressStatusOwnerID;
import net.dalmedex.icecore.interprocess.IceTalk;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;

import org.apache.log4j.Logger;

/**
 * A new thread is needed per capture because Thread.start() may be called only once; each instance
 * captures the Render3D it was built with.
 */
public class ICEvisionCaptureThread extends Thread {
	private static Logger logger = Logger.getLogger(ICEvisionCaptureThread.class);
	private Render3D render3d;

	public ICEvisionCaptureThread(Render3D render3d) {
		super("ICEvision Capture Thread");
		this.render3d = render3d;
	}

	/**
	 * Shows a one-step progress status while the link is started and connected, and hides it
	 * afterwards whether or not the connection succeeded; run() checks the outcome separately.
	 */
	private void startAndConnectCommunicationLink() {
		IceProgressManager.startProgressStatus("Trying to connect to ICEvision...", 1, ICEProgressStatusOwnerID.RENDER_CAPTURE);

		IceProgressManager.updateProgressStatus(0, ICEProgressStatusOwnerID.RENDER_CAPTURE);

		CaptureToICEvision.getIceTalkLink().startCommunicationLink();
		CaptureToICEvision.getIceTalkLink().connectToCommunicationLink(10);

		IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.RENDER_CAPTURE);
	}

	@Override
	public void run() {
		// The link lives in a static field, so only the first capture builds it from the two pipe
		// names and every later capture reuses the same object.
		if (CaptureToICEvision.getIceTalkLink() == null) {
			CaptureToICEvision.setIceTalkLink(new IceTalk(CaptureToICEvision.NAMED_PIPE_STRING1, CaptureToICEvision.NAMED_PIPE_STRING2));
		}

		this.startAndConnectCommunicationLink();

		// Only a started and connected link is written to; otherwise no capture happens and the
		// user is sent to the account dialog instead.
		if (CaptureToICEvision.getIceTalkLink().isProcessStarted() && CaptureToICEvision.getIceTalkLink().isConnected()) {
			//getReadLock and set softlockallow render...
			ControlView3D controlView3d = ControlView3D.getControlView3D();
			// The previous focus-lost flag is kept so the finally block can restore exactly what
			// was there rather than forcing it off.
			boolean originalLockState = controlView3d.getFocusLost();
			controlView3d.setFocusLost(true);

			Solution solution = render3d.getSolution();

			BufferedOutputStream pipe;

			try {
				// Rendering is held back and the read lock taken before any traversal; the finally
				// block undoes both in the reverse sense, so the scene cannot be changed
				// mid-stream.
				controlView3d.setSoftLockAllowRender(false);
				solution.getReadLock();

				pipe = CaptureToICEvision.getIceTalkLink().getPipe();

				// The counting pass runs before exportGeneralStuff, whose scene header reads
				// IceRenderClient.total_count, so this order must be kept.
				IceRenderClient.traverseGeometryTop(new IceVisionTraversalCallback(pipe, IceRenderTraverseGeometryMode.COUNT, 40.0F), controlView3d.getRoot());
				IceProgressManager.startProgressStatus("Capturing for ICEvision", 100, ICEProgressStatusOwnerID.RENDER_CAPTURE);

				this.exportGeneralStuff(controlView3d, pipe);

				// do traverse again
				logger.info("capturing model...");
				// Second traversal over the same root writes the geometry itself, after all the
				// text blocks and before the scene-end marker.
				IceRenderClient.traverseGeometryTop(new IceVisionTraversalCallback(pipe, IceRenderTraverseGeometryMode.TRANSLATE_SCENE, 40.0F), controlView3d.getRoot());

				// scene end!
				this.exportSceneEnd(pipe);

				logger.info("finished capturing successfully");
			} catch (IOException ioe) {
				// Only IOExceptions from the traversals or the end marker reach here, because
				// exportGeneralStuff catches its own. The link is disconnected, but the object
				// stays stored and the next run starts and connects it again.
				logger.error(ioe.getMessage());
				CaptureToICEvision.getIceTalkLink().disconnect();
			} finally {
				IceProgressManager.hideStatusWindow(ICEProgressStatusOwnerID.RENDER_CAPTURE);

				controlView3d.setFocusLost(originalLockState);
				solution.releaseReadLock();
				controlView3d.setSoftLockAllowRender(true);
			}
		} else {
			// Set up ICEvision account
			ICEvisionSettingsDialog iceVisionSettings = ICEvisionSettingsDialog.getInstance();
			iceVisionSettings.loginOrShow();
		}

	}

	/**
	 * Closing marker of the stream; written last and flushed so the reader sees the whole scene.
	 */
	private void exportSceneEnd(BufferedOutputStream pipe) throws IOException {
		byte[] data = null;
		data = FinalRenderPipe.appendBytes(data, "[SCENE END]?");
		pipe.write(data);
		pipe.flush();
	}

	/**
	 * Writes every non-geometry block in a fixed order: scene header, camera, backgrounds, music
	 * (optional), settings, v1 bookmarks (optional) and v2 paths. Each block is built into a byte
	 * array, written and flushed. An IOException stops the remaining blocks and is only logged, so
	 * run() carries on with the geometry pass.
	 */
	private void exportGeneralStuff(ControlView3D controlView3d, BufferedOutputStream pipe) {
		try {
			logger.info("IVCapture: Preparing pipe...");
			this.exportSceneBegin(pipe);

			logger.info("IVCapture: Beginning Camera Data Transfer...");
			// build up the bytes to transfer
			byte[] data = null;

			// Get component size
			java.awt.Rectangle compBounds = controlView3d.get3dComponent().getBounds();
			// The 3D component's pixel size is sent and also fed to the horizontal field-of-view
			// calculation.
			int width = compBounds.width;
			int height = compBounds.height;

			// Get the camera direction from the iceview3d angles
			float[] cpos = new float[3];
			Point3f pos = controlView3d.getCameraPosition();
			cpos[0] = pos.x;
			cpos[1] = pos.y;
			cpos[2] = pos.z;

			float[] ctarget = new float[3];
			Point3f target = controlView3d.getCameraTarget();
			ctarget[0] = target.x;
			ctarget[1] = target.y;
			ctarget[2] = target.z;

			float[] cup = new float[3];
			Vector3f up = controlView3d.getCameraOrientation();
			cup[0] = up.x;
			cup[1] = up.y;
			cup[2] = up.z;

			// Re-orthogonalises the up vector against the view direction: right = look x up, then
			// up = right x look, normalised. Example: look (0,0,-1), up (0,1,0.5) gives right
			// (1,0,0) and then up (0,1,0). If look is zero or parallel to up the cross products
			// are zero-length, so no direction can come out of the normalisation.
			Vector3f cup1 = new Vector3f(cup);
			Vector3f look = new Vector3f(ctarget[0] - cpos[0], ctarget[1] - cpos[1], ctarget[2] - cpos[2]);
			Vector3f res = new Vector3f();

			// Compute valid
			res.cross(look, cup1);
			cup1.cross(res, look);
			cup1.normalize();

			// Return into real up vector
			cup[0] = cup1.x;
			cup[1] = cup1.y;
			cup[2] = cup1.z;

			float fov = ControlView3D.getFieldOfViewHorzAngle(width, height);
			// Camera block layout: width, height, fov, then position, target and corrected up,
			// each array followed by its own '?'.
			data = FinalRenderPipe.appendBytes(data, "[CAMERA BEGIN]?");
			data = FinalRenderPipe.appendBytes(data, width + "?");
			data = FinalRenderPipe.appendBytes(data, height + "?");
			data = FinalRenderPipe.appendBytes(data, fov + "?");
			data = FinalRenderPipe.appendBytes(data, FinalRenderPipe.arrayToBytes(cpos, false));
			data = FinalRenderPipe.appendBytes(data, "?");
			data = FinalRenderPipe.appendBytes(data, FinalRenderPipe.arrayToBytes(ctarget, false));
			data = FinalRenderPipe.appendBytes(data, "?");
			data = FinalRenderPipe.appendBytes(data, FinalRenderPipe.arrayToBytes(cup, false));
			data = FinalRenderPipe.appendBytes(data, "?");
			data = FinalRenderPipe.appendBytes(data, "[CAMERA END]?");

			// publish field data
			pipe.write(data);
			// flush created bytes
			pipe.flush();

			logger.info("IVCapture: Sent Camera...");
			// ////////////////////////////////////////////////////////////////////
			// build background info
			data = null;

			// Background settings are sent as name=value records taken from the static fields of
			// BackgroundsDialog; colours go through appendColor.
			data = FinalRenderPipe.appendBytes(data, "[BACKGROUNDS BEGIN]?");
			data = FinalRenderPipe.appendBytes(data, "backgroundPaintType=" + BackgroundsDialog.BACKGROUND_PAINT_TYPE.toString() + "?");
			data = appendColor(data, "backgroundSolidColor", BackgroundsDialog.SOLID_COLOR);
			data = appendColor(data, "backgroundGradientColor1", BackgroundsDialog.GRADIENT_COLOR_1);
			data = appendColor(data, "backgroundGradientColor2", BackgroundsDialog.GRADIENT_COLOR_2);
			data = FinalRenderPipe.appendBytes(data, "backgroundImageChoice=" + BackgroundsDialog.IMAGE_CHOICE.toString() + "?");
			data = FinalRenderPipe.appendBytes(data, "backgroundMappingType=" + BackgroundsDialog.BACKGROUND_MAPPING_TYPE.toString() + "?");
			data = FinalRenderPipe.appendBytes(data, "backgroundHorzTile=" + BackgroundsDialog.HORZ_TILE + "?");
			data = FinalRenderPipe.appendBytes(data, "backgroundVertTile=" + BackgroundsDialog.VERT_TILE + "?");
			data = FinalRenderPipe.appendBytes(data, "backgroundRectAngle=" + BackgroundsDialog.GRADIENT_ANGLE + "?");
			data = FinalRenderPipe.appendBytes(data, "backgroundUserImageFileString=" + BackgroundsDialog.USER_IMAGE_FILE_STRING + "?");
			data = FinalRenderPipe.appendBytes(data, "backgroundUserImageFileStringUiOnly=" + BackgroundsDialog.USER_IMAGE_FILE_STRING_UI_ONLY + "?");
			data = FinalRenderPipe.appendBytes(data, "[BACKGROUNDS END]?");

			// publish field data
			pipe.write(data);
			// flush created bytes
			pipe.flush();

			logger.info("IVCapture: Sent Background...");
			// ////////////////////////////////////////////////////////////////////
			// build music info
			// Abort sending BGM file if it is not there
			if(SceneAudioPlayer.getInstance().checkBGMFile()) {
				data = null;

				data = FinalRenderPipe.appendBytes(data, "[MUSIC BEGIN]?");
				data = FinalRenderPipe.appendBytes(data, "musicFilePath=" + SceneAudioPlayer.getInstance().duplicateBGMFile() + "?");
				data = FinalRenderPipe.appendBytes(data, "[MUSIC END]?");

				// publish field data
				pipe.write(data);
				// flush created bytes
				pipe.flush();

				logger.info("IVCapture: Sent Music...");
				// ////////////////////////////////////////////////////////////////////
			}
			// build general settings info
			data = null;

			// Only MIXED_MODE maps to "Full Color", and any other mode is sent as "Monochrome".
			// Likewise colour index 0 is "Gray" and every other index is "Sepia".
			String clayModeName = (ControlView3D.getCurrentClayModelMode() == ClayModelMode.MIXED_MODE ? "Full Color" : "Monochrome");
			String clayColorName = (ControlView3D.getCurrentClayColorIndex() == 0 ? "Gray" : "Sepia");
			data = FinalRenderPipe.appendBytes(data, "[SETTINGS BEGIN]?");
			data = FinalRenderPipe.appendBytes(data, "2?");
			data = FinalRenderPipe.appendBytes(data, "clayModelMode=" + clayModeName + "?");
			data = FinalRenderPipe.appendBytes(data, "clayModelColor=" + clayColorName + "?");
			data = FinalRenderPipe.appendBytes(data, "0?");
			data = FinalRenderPipe.appendBytes(data, "[SETTINGS END]?");

			// publish field data
			pipe.write(data);
			// flush created bytes
			pipe.flush();

			logger.info("IVCapture: Sent Settings...");
			// ////////////////////////////////////////////////////////////////////

			// build bookmark info
			data = null;

			logger.info("capturing bookmarks/scenes...");

			// build and publish each individual bookmark
			if (ControlView3D.getCurrentAnimationBookmarks() != null) {
				for (int i = 0; i < ControlView3D.getCurrentAnimationBookmarks().size(); i++) {
					BookmarkScene bookmark = ControlView3D.getCurrentAnimationBookmarks().get(i);
					data = FinalRenderPipe.appendBytes(data, "[BOOKMARK BEGIN]?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getName() + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getOrigin()[0] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getOrigin()[1] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getOrigin()[2] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getTarget()[0] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getTarget()[1] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getTarget()[2] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getUp()[0] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getUp()[1] + "?");
					data = FinalRenderPipe.appendBytes(data, bookmark.getUp()[2] + "?");
					data = FinalRenderPipe.appendBytes(data, "[BOOKMARK END]?");

					// publish field data
					pipe.write(data);
					// flush created bytes
					pipe.flush();
					// Clearing the buffer keeps each bookmark block from being resent with the
					// next one.
					data = null;
				}

				logger.info("IVCapture: Sent Bookmarks v1...");
			}

			// ////////////////////////////////////////////////////////////////////
			// export complex animation path info
			data = null;
			// The path count is sent first so the reader knows how many path groups follow; the v2
			// block is sent even when the v1 list was null.
			data = FinalRenderPipe.appendBytes(data, "[BOOKMARKS V2 BEGIN]?");

			// export our paths
			ArrayList<Animation> animations = ControlView3D.getAnimations();

			data = FinalRenderPipe.appendBytes(data, "numberOfPaths=" + animations.size() + "?");
			pipe.write(data);
			pipe.flush();

			data = null;
			for (int pathIndex = 0; pathIndex < animations.size(); pathIndex++) {
				Animation currentPath = animations.get(pathIndex);
				// Path records use pathIndex=key=value, e.g. path 0 named "Tour" becomes
				// "0=pathName=Tour?". The name is escaped because it may contain the separators.
				data = FinalRenderPipe.appendBytes(data, pathIndex + "=" + "pathName" + "=" + encodeStringForTransfer(currentPath.getName()) + "?");
				data = FinalRenderPipe.appendBytes(data, pathIndex + "=" + "pathType" + "=" + currentPath.getPathType() + "?");
				data = FinalRenderPipe.appendBytes(data, pathIndex + "=" + "pathWaitTime" + "=" + currentPath.getWaitTime() + "?");
				data = FinalRenderPipe.appendBytes(data, pathIndex + "=" + "pathFlyToTime" + "=" + currentPath.getFlyToTime() + "?");

				ArrayList<BookmarkScene> scenes = currentPath.getBookmarks();
				// The scene count precedes the scene records so the reader can tell where this
				// path's scenes end.
				data = FinalRenderPipe.appendBytes(data, pathIndex + "=" + "pathNumberOfScenes" + "=" + scenes.size() + "?");
				pipe.write(data);
				pipe.flush();

				data = null;
				// Each scene is written and flushed on its own as records of the form
				// path=scene=key=value, e.g. "1=2=sceneOrigin=1.0,2.0,3.0?" for the third scene of
				// the second path.
				for (int sceneIndex = 0; sceneIndex < scenes.size(); sceneIndex++) {
					BookmarkScene currentScene = scenes.get(sceneIndex);
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneName", encodeStringForTransfer(currentScene.getName())));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneOrigin", this.floatsToString(currentScene.getOrigin())));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneTarget", this.floatsToString(currentScene.getTarget())));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneUp", this.floatsToString(currentScene.getUp())));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneAnnotation", encodeStringForTransfer(currentScene.getAnnotation())));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneFOV", "" + currentScene.getFov()));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneUseWaitTime", "" + currentScene.getUseWaitTime()));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneWaitTime", "" + currentScene.getWaitTime()));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneUseFlyToTime", "" + currentScene.getUseFlyToTime()));
					data = FinalRenderPipe.appendBytes(data, this.getTransferBookmarkString(pathIndex, sceneIndex, "sceneFlyToTime", "" + currentScene.getFlyToTime()));

					pipe.write(data);
					pipe.flush();
					data = null;
				}

				data = null;
			}

			data = null;
			data = FinalRenderPipe.appendBytes(data, "[BOOKMARKS V2 END]?");

			// publish field data
			pipe.write(data);
			// flush created bytes
			pipe.flush();

			logger.info("IVCapture: Sent Bookmarks v2...");
			// ////////////////////////////////////////////////////////////////////
			// end bookmarks

		} catch (IOException ioe) {
			logger.error(ioe.getMessage(), ioe);
		}
	}

	/**
	 * Joins the values with commas and no trailing separator: {1.0f, 2.5f} gives "1.0,2.5", and an
	 * empty array gives an empty string.
	 */
	private String floatsToString(float[] nums) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < nums.length; i++) {
			builder.append(nums[i]);

			if (i + 1 < nums.length) {
				builder.append(",");
			}
		}

		return builder.toString();
	}

	/**
	 * Builds one '?'-terminated v2 scene record. The value is inserted as given, so callers must
	 * escape free text first.
	 */
	private String getTransferBookmarkString(int pathIndex, int sceneIndex, String type, String value) {
		return pathIndex + "=" + sceneIndex + "=" + type + "=" + value + "?";
	}

	/**
	 * Replaces the two protocol separators with their character codes wrapped in "%%%": '?'
	 * becomes "%%%63%%%" and '=' becomes "%%%61%%%". All other characters pass through unchanged.
	 * A null string throws NullPointerException from str.length().
	 */
	private static String encodeStringForTransfer(String str) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			switch (c) {
			case '?':
			case '=':
				builder.append("%%%" + (int) c + "%%%");
				break;
			default:
				builder.append(c);
			}
		}

		return builder.toString();
	}

	/**
	 * Converts the float colour to an AWT Color so the record carries integer 0–255 components,
	 * e.g. pure red becomes "name=255,0,0?".
	 */
	private byte[] appendColor(byte[] initData, String name, Color3f color) {
		Color currentColor = color.get();
		return FinalRenderPipe.appendBytes(initData, name + "=" + currentColor.getRed() + "," + currentColor.getGreen() + "," + currentColor.getBlue() + "?");
	}

	/**
	 * Opening block: the marker, the element count left in IceRenderClient.total_count by the
	 * counting pass, and the temporary texture path, which CaptureToICEvision sets before the
	 * thread starts.
	 */
	private void exportSceneBegin(BufferedOutputStream pipe) throws IOException {
		byte[] data = null;
		data = FinalRenderPipe.appendBytes(data, "[SCENE BEGIN]?");
		data = FinalRenderPipe.appendBytes(data, IceRenderClient.total_count + "?");
		data = FinalRenderPipe.appendBytes(data, IceRenderClient.getTempTexturePath() + "?");

		pipe.write(data);
		pipe.flush();
	}

}
