/*
 * Queues texture IDs through addTextureIdToDelete and deletes them in applyPostProcess, using the
 * GL passed to that call.
 */
package net.lanmerex.icebox.ice3dviewer.preprocess;

import java.util.ArrayList;

import javax.media.opengl.GL;

import org.xith3d.render.CanvasPeer;
import org.xith3d.render.OpenGLProcess;
import org.xith3d.render.OpenGLStatesCache;
import org.xith3d.scenegraph.View;

public class CleanUpPreProcess implements OpenGLProcess {
	private static final ArrayList<Integer> texturesToDelete = new ArrayList<Integer>(); 
	private static final int[] tempTexture = new int[] {0xffffffff};
	
	public int getSortingWeight() {
		return 0;
	}

	public boolean isEnabled() {
		return true;
	}

	public void applyPostProcess(GL gl, OpenGLStatesCache substitutions, CanvasPeer canvas, View view) {
		if (texturesToDelete.isEmpty() == false) {
			synchronized (texturesToDelete) {
				// Walks from the end, so each remove(p) drops the last entry and the lower indices
				// stay valid. Entries of -1 are removed from the queue without a GL call.
				for (int p = texturesToDelete.size() - 1; p >= 0; --p) {
					final int texID = texturesToDelete.remove(p).intValue();
					if (texID != -1) {
						tempTexture[0] = texID;
						gl.glDeleteTextures(1, tempTexture, 0);
					}
				}
			}
		}
	}
	
	public void addTextureIdToDelete(final int texID) {
		synchronized (texturesToDelete) {
			texturesToDelete.add(Integer.valueOf(texID));	
		}
	}
}
