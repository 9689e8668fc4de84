/*
 * Runs an ambient occlusion job over a list of geometries, either analyzing them only or analyzing
 * and then shading them. run() initializes the AmbientOcclusion computation and sums the texel
 * count of non-ghost objects. When shading, it executes the computation per object and copies each
 * result into the matching AoGeometry, either as a texture or as per-vertex occlusion colors. The
 * isShading and isAnalyzing flags report the phase to callers. cancel() and
 * AmbientOcclusion.isInterrupted stop the shading loop between objects.
 */
package net.lanmerex.icebox.ice3dviewer.render.ao;

import com.dalmedex.icebox.icecore.iceblender.importing.wizard.pages.ImportModelProgressBar;

import java.util.ArrayList;

import net.dalmedex.i3d.I3dProgressBarInterface;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icescenegraph.geometry.IntHashMap;
import net.dalmedex.render.baking.ao.AOWorkerBase;
import net.dalmedex.render.baking.ao.AmbientOcclusion;
import net.dalmedex.render.baking.ao.AmbientOcclusionObject;
import net.dalmedex.render.baking.ao.AmbientOcclusionOptions;
import net.dalmedex.render.baking.ao.AmbientOcclusionStatus;
import net.dalmedex.render.baking.ao.AoGeometry;
import net.dalmedex.render.kdtree.KDTreeOptions;
import net.dalmedex.render.renderstyles.RenderStyleShadingEnum;

import org.apache.log4j.Logger;

public class AOWorkerThread extends AOWorkerBase implements Runnable {
	private static Logger logger = Logger.getLogger(AOWorkerThread.class);

	private boolean isShading = true;
	private boolean isAnalyzing = false;
	private ArrayList<AoGeometry> objectsList;
	private I3dProgressBarInterface progressBar;
	/**
	 * Once set, a later run() on the same instance skips the texel-summing pass.
	 */
	private boolean doneAnalyzingGeometry = false;
	private long totalNumberOfPixels = 0L;
	private boolean cancel = false;
	private boolean performMemoryTests = false;
	private AmbientOcclusionStatus shadingStatus = AmbientOcclusionStatus.OK;
	
	public AOWorkerThread(final RenderStyleShadingEnum currentlySolving, final ArrayList<AoGeometry> objectsList) {
		super(currentlySolving);
		this.objectsList = objectsList;
	}
	
	
	
	/**
	 * With analyzeObjects true, the worker starts in the analyzing phase with isShading false.
	 * run() then stops after the texel count, and the finally block sets isShading to true.
	 */
	public AOWorkerThread(final RenderStyleShadingEnum currentlySolving, final ArrayList<AoGeometry> objectsList	
			, final boolean analyzeObjects, final boolean performMemoryTests) {
		this(currentlySolving, objectsList);
		this.isAnalyzing = analyzeObjects;
		this.performMemoryTests = performMemoryTests;
		if(isAnalyzing)
			isShading = false;
	}
	
	
	
	public boolean isShading() {
		return isShading;
	}

	public boolean isAnalyzing() {
		return isAnalyzing;
	}
	
	
	

	@Override
	public void run() {		
		final long startTime = System.nanoTime();
		// These are fixed tuning values. The first three build the KD-tree options;
		// calculateVertices and combineColorsIfNecessary are reused for init and for every exec
		// call.
		final float probeDistance =  12f;
		final int numRays = 35;
		final int contrastFactor = 35;
		final int resolution = 12;
		final boolean calculateVertices = true;
		final boolean combineColorsIfNecessary = true;
		IntHashMap.HashKey key;
		try{
			// An analysis run has no progress bar unless one was set through setProgress.
			if(isAnalyzing == false && progressBar == null)
				progressBar = new AOProgressBar(objectsList.size());
			final KDTreeOptions kdAlgorithmOptions = new KDTreeOptions(probeDistance, numRays, contrastFactor);
			// getAoObjs() and getAoOptions() are read only after this init call returns OK. A
			// non-OK status skips all work and ends both phases.
			shadingStatus = AmbientOcclusion.computeAmbientOcclusionInit(this, objectsList, resolution, calculateVertices, combineColorsIfNecessary, progressBar, kdAlgorithmOptions, performMemoryTests);
			if(shadingStatus == AmbientOcclusionStatus.OK){
				final AmbientOcclusionObject[] aoObjs = this.getAoObjs();
			    if(doneAnalyzingGeometry == false){
					if(aoObjs != null && isAnalyzing== false)
						progressBar.startProgress("Analyzing 3D Objects...", aoObjs.length);
					
					totalNumberOfPixels = 0L;
					if(aoObjs != null)
				    for(int oid=0; oid<aoObjs.length; oid++) {
				    	if(isAnalyzing== false)
							progressBar.updateProgress(oid);
				    	
						// Ghost objects add nothing to the total, so progress is measured only
						// against the texels that get shaded. For example, two 256x256 objects
						// give 131072.
						if(aoObjs[oid].object.isGhostObject())
							continue;

						totalNumberOfPixels += (aoObjs[oid].getTextureWidth()*aoObjs[oid].getTextureHeight());
				    }
				    doneAnalyzingGeometry = true;
					if(isAnalyzing== false)
						progressBar.endStatusDisplay();
			    }
			    if(isAnalyzing== false) {
			    	if(progressBar == null)
						progressBar = new AOProgressBar(objectsList.size());
					key = new IntHashMap.HashKey();
					float shadingDistance = (float)this.getAoOptions().getShadingDistance();
					
					// The bar is started with 100 units. Each exec call receives the running
					// texelCountDone and the total computed above.
					progressBar.startProgress("Shading 3D Objects...", aoObjs!=null?100:1);
					long texelCountDone = 0L;
					// The condition is checked before each object, so cancel() and an interrupt
					// take effect between objects, not in the middle of one.
					for(int oid=0; cancel == false && AmbientOcclusion.isInterrupted == false && oid<(aoObjs.length); oid++)
					{
						if(aoObjs[oid].object.isGhostObject()){
							// Entries are nulled once handled, which drops this worker's reference
							// to that object's results.
							aoObjs[oid] = null;
							continue;
						}
						shadingStatus = AmbientOcclusion.computeAmbientOcclusionExec(this, oid, shadingDistance, calculateVertices 
								, combineColorsIfNecessary, false, -1, 0, 0, -1, progressBar, texelCountDone, this.totalNumberOfPixels, performMemoryTests);		
						// A non-OK object ends the loop. Both phases are marked over, and the
						// remaining objects are left unshaded.
						if(shadingStatus != AmbientOcclusionStatus.OK){
							isAnalyzing = false;
							doneAnalyzingGeometry = true;
							isShading = false;
							break;
						}
						 
						texelCountDone += (aoObjs[oid].getTextureWidth() * aoObjs[oid].getTextureHeight());
						
						if(AmbientOcclusion.isInterrupted == false){
							// Results are written back while holding the shared AmbientOcclusion
							// lock.
							synchronized(AmbientOcclusion.lock){
								if(this.getCurrentlySolving() == RenderStyleShadingEnum.TEXTURE_AO_SHADED){	
									
									// objectsList and aoObjs are indexed alike, so oid selects the
									// same object in both.
									final AoGeometry ao = objectsList.get(oid);
									ao.setAOTexture(aoObjs[oid], aoObjs[oid].getTexture(), aoObjs[oid].getUVs(), aoObjs[oid].getTextureWidth(), aoObjs[oid].getTextureHeight());
								}else{
									// Vertex mode casts each entry to XithAoGeometry. Colors are
									// built on a hidden shallow copy first, and its occlusion
									// values are then applied to the original. The original always
									// ends visible, whatever its earlier visibility was.
									final XithAoGeometry ao = (XithAoGeometry)objectsList.get(oid);
									final XithAoGeometry aoShallowCopy = (XithAoGeometry)ao.shallowCopy();
									final boolean isVisible = ao.isVisible();
									ao.setVisible(false);
									aoShallowCopy.setVisible(false);
									aoShallowCopy.setColorIntensities(aoObjs[oid].occlusionValues, null);
									aoShallowCopy.setOcclusionValues(aoObjs[oid].occlusionValues);
									aoShallowCopy.updateColorsAccordingToOptions();
									// For each flagged vertex s, this sets the red entry at
									// cols[s*3] to 1 in the object's own colors; for example, s=2
									// writes cols[6].
									if(AmbientOcclusionOptions.DEBUG_HACK_CLAMP_AO){
										final float cols[] = aoObjs[oid].object.getColors();
										for(int s=0; s<aoObjs[oid].debugOcclusionValues.length; s++){
											if(aoObjs[oid].debugOcclusionValues[s]){
												cols[(s*3)+0] = 1.0f;
											}
										}
									}
									aoShallowCopy.setVisible(isVisible);
									ao.getCoordCount();
									ao.setColorIntensities(aoShallowCopy.getOcclusionValues(), null);
									ao.setOcclusionValues(aoShallowCopy.getOcclusionValues());
									ao.updateColorsAccordingToOptions();
									ao.setVisible(true);
								}
							}
							// This is reached only when not interrupted; an interrupted object
							// keeps its entry.
							aoObjs[oid] = null;
						}
					}
					// End runs after the loop however the loop stopped, unless an exception was
					// thrown.
					AmbientOcclusion.computeAmbientOcclusionEnd(this, combineColorsIfNecessary);			
					progressBar.updateProgress(aoObjs!=null?aoObjs.length:1);
			    }
			}else{
				isAnalyzing = false;
				doneAnalyzingGeometry = true;
				this.isShading = false;
			}
		}catch(Exception e){
			logger.error("Failed to shade the objects.", e);
		}finally{
			// An analysis run not stopped by a non-OK init status ends with isShading true. A
			// shading run ends with isShading false whether it finished, failed or was cancelled.
			if(progressBar != null){
				progressBar.updateProgress(100);
				progressBar.endStatusDisplay();
			}
			if(isAnalyzing){
				isAnalyzing = false;
				doneAnalyzingGeometry = true;
				isShading = true;
			}else{
				isShading = false;
			}
		}
		final long endTime = System.nanoTime();
    			long nano = (endTime-startTime);
		    	// The time covers init, analysis and shading; for example, 2500000000 ns logs 2.50
		    	// secs.
		    	logger.info("Shading time = "+String.format("%.2f secs", nano*1e-9d));
	}
	
	public long getTotalPixelCount(){
		return totalNumberOfPixels;
	}
	
	public void setProgress(final ImportModelProgressBar progressBar){
		this.progressBar = progressBar;
	}
	
	public ArrayList<AoGeometry> getObjectList(){
		return this.objectsList;
	}
	
	
	/**
	 * Forwards each call to IceProgressManager under the AO_SHADING owner ID. startProgress passes
	 * its own count rather than the constructor's totalCount.
	 */
	private static class AOProgressBar implements I3dProgressBarInterface{
		int totalCount;
		public AOProgressBar(int totalCount){
			this.totalCount = totalCount; 
		}
		
		@Override
		public void updateProgress(int progress) {
			IceProgressManager.updateProgressStatus(progress, IceProgressManager.ICEProgressStatusOwnerID.AO_SHADING);
		}

		@Override
		public void startProgress(String status, int totalCount) {
			IceProgressManager.startProgressStatus(status, totalCount, IceProgressManager.ICEProgressStatusOwnerID.AO_SHADING);
		}

		@Override
		public void endStatusDisplay() {
			IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.AO_SHADING);
		}
		
	}



	/**
	 * Only sets the flag; the shading loop reads it before starting the next object.
	 */
	public void cancel() {
		cancel = true;
	}
	
	public AmbientOcclusionStatus getShadingStatus(){
		return shadingStatus;
	}
}
