/*
 * Saves and restores the scene's background music file with the other entity data, through the
 * SceneAudioPlayer singleton. Writing persists the current music file and records it as an
 * attached "musicFile" resource. Loading stops any current playback and points the player at the
 * stored file. applySettings then opens whatever file the player holds.
 */
package net.lanmerex.icebox.ice3dviewer;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.dalmedex.audio.SceneAudioPlayer;
import net.dalmedex.icebox.utilities.IceResource;
import net.dalmedex.icebox.utilities.Node;

public class UserMusicSettings extends EntityObject {
	
	public UserMusicSettings(String entityId) {
		super(entityId);
	}

	public void writeFilesToXML(XMLWriter pw, boolean writeUserDataFlag, PersistentFileManager.FileWriter fileWriter) throws IOException {
		super.writeFilesToXML(pw, writeUserDataFlag, fileWriter);
		// Written only when the player reports a usable file; otherwise no musicFile element is
		// written.
		if (SceneAudioPlayer.getInstance().checkBGMFile()) {
			File sceneFile = PersistentFileManager.getInstance().persistFile(
					SceneAudioPlayer.getInstance().getBgmFile());
			// The resource pairs the file returned by persistFile with the player's original
			// absolute path.
			IceResource iceResource = new IceResource(sceneFile, SceneAudioPlayer
					.getInstance().getBgmFile().getAbsolutePath(),
					IceResource.Location.attached);
			fileWriter.addIceResource(pw, "musicFile", iceResource);
		}

	}

	public void loadFilesFromXML(Node source, PersistentFileManager.FileReader fileReader) throws IOException {
		super.loadFilesFromXML(source, fileReader);
		SceneAudioPlayer mp = SceneAudioPlayer.getInstance();
		IceResource iceResource = fileReader.getResource("musicFile", source, false);
		// When the element is absent, the player's current file is left as it is.
		if (iceResource != null) {
			File bgmFile = new File(iceResource.getFile().getCanonicalPath());
			mp.stopAndResetBGM();
			mp.setBgmFile(bgmFile);
		}
	}

	public void applySettings() {
		if (SceneAudioPlayer.getInstance().checkBGMFile()) {
			// The file check runs on the calling thread; opening is deferred to the Swing event
			// thread.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					SceneAudioPlayer.getInstance().openBGM();
				}
			});

		}
	}
}
