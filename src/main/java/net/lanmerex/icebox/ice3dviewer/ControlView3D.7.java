package net.lanmerex.icebox.ice3dviewer;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import javax.vecmath.Matrix4d;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.screenshot.SaveScreenshotThread;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScheduledScreenshot;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.report.Report;
import net.lanmerex.icelib.report.viewers.IEViewer;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.IceProgressManager;
import net.dalmedex.icebox.utilities.ImageUtilities;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;

import org.apache.log4j.Logger;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.Canvas3DJPanel;
import org.xith3d.render.ForegroundRenderPass;
import org.xith3d.render.RenderPass;
import org.xith3d.render.Renderer;
import org.xith3d.scenegraph.Switch;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener,
		StatusDisplayable, CommandInterator, NearestPickListener,
		AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback
, PropertyChangedListener, ConnexionNavigatorCanvas, Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener
{
	private static Logger logger = Logger.getLogger(ControlView3D.class);

	private static boolean useSimpleShaders;

	public static boolean useSimpleShaders()
	{
		return useSimpleShaders;
	}

	/**
	 * This is true while any of the ten move, rotate or tilt states is on.
	 */
	private final boolean scheduledMovement()
	{
		return (this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_DOWN_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_UP_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_FORWARD_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_LEFT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_REVERSE_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.MOVE_RIGHT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_LEFT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.ROTATE_RIGHT_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_UP_ON)
				|| this.animatingManager.isAnimatingStateEnabled(AnimatingStateManager.AnimatingStates.TILT_DOWN_ON)
				);
	}

	/**
	 * This returns false when no viewer instance exists.
	 */
	public static boolean capturingScreenshot()
	{
		boolean returnVal = false;
		
		ControlView3D c = ControlView3D.getControlView3D();
		if (c != null)
		{
			returnVal = c.capturingScreenshot;
		}
		
		return returnVal;
	}

	private Canvas3D canvas;
	
	private Canvas3DJPanel canvasPanel;
	
	private Switch gridSwitch;

	{
		this.gridSwitch = new Switch();
	}	
	
	private boolean generatingBookmarksForProposalEnd = false;
	
	private AnimatingStateManager animatingManager = new AnimatingStateManager();
	
	private Solution solution;
	
	private Ice3dPanel parentContainer;
	
	private static Object scheduledScreenshotsLock;
	private static ArrayList<ScheduledScreenshot> scheduledScreenshots;
	
	private static boolean isFinishedSceneGraph;
	
	private boolean capturingScreenshot = false;
	
	private void captureScreenShot()
	{
		boolean captured = false;

		BufferedImage bi = null;
		
	    int originalCanvasWidth = canvas.getWidth();
	    int originalCanvasHeight = canvas.getHeight();

		if (!scheduledScreenshots.isEmpty())
		{
			capturingScreenshot = true;

			ScheduledScreenshot currentScheduledScreenshot = null;
			
			// Removal happens under the lock because emptyScheduledScreenshotsQueue clears the
			// same list from another call path.
			synchronized (scheduledScreenshotsLock)
	        {
				currentScheduledScreenshot = scheduledScreenshots.get(0);
				scheduledScreenshots.remove(0);
	        }
			
			int width = currentScheduledScreenshot.getWidth();
			int height = currentScheduledScreenshot.getHeight();
			
			// -1 means "use the canvas size". These resolved values are only used for logging.
			if (width == -1)
				width = canvas.getWidth();
			
			if (height == -1)
				height = canvas.getHeight();
			
	        logger.info("Going to capture a screenshot " + (currentScheduledScreenshot.getFile() != null ? "file=" + currentScheduledScreenshot.getFile() : "") + " " + width + "x" + height);

	        // The grid's visible child is remembered so the same child can be shown again after
	        // the capture.
	        int whichChild = -1;
	        
	        if (currentScheduledScreenshot.getHideGrid())
	        {
	        	whichChild = gridSwitch.getWhichChild();
	            gridSwitch.setWhichChild(-1);
	        }
	        
	        // Floor entities are hidden here and shown again after the capture using the same
	        // breadth-first walk.
	        if (currentScheduledScreenshot.getHideFloor())
			{
				Enumeration enu = solution.breadthFirstEnumeration();
				while (enu.hasMoreElements())
				{
					EntityObject entity = (EntityObject) enu.nextElement();
					if (entity != null && entity instanceof TransformableEntity)
					{
						TransformableEntity transformableEntity = (TransformableEntity)entity;
						if (transformableEntity.isFloorEntity())
						{
							IceBranchGroup iceBranchGroup = transformableEntity.getIceBranch();
							if (iceBranchGroup != null)
								iceBranchGroup.setRenderable(false);
						}
					}
				}
			}

	        // The HUD stays off after each shot and is re-enabled only once the queue is empty, in
	        // scheduledScreenshotsQueueEmptied.
	        enableIvDesktopHud(false);
	        
			// Culling is switched off for the capture and back on afterwards, on every pass except
			// the background and foreground passes.
			setCullingEnabledOnRenderPasses(canvas.getRenderer(), false);

	        boolean justCapture = false;

	        tempCurrentScreenshot = null;
	        
	        // A screenshot with its own eye is exposed through tempCurrentScreenshot for the
	        // duration of the capture. It is cleared again further down.
	        if (currentScheduledScreenshot.getEye() != null)
	        {
		        justCapture = true;
		        tempCurrentScreenshot = currentScheduledScreenshot;
	        }

	        boolean onePassCapture = true;

	        LayoutManager layoutManager = null;

	        // Resizing only happens when both dimensions are given. If either one is -1, the
	        // capture is a single pass at the current canvas size.
	        if (currentScheduledScreenshot.getWidth() != -1 && currentScheduledScreenshot.getHeight() != -1)
	        {
	            layoutManager = parentContainer.getLayout();

				// The layout is removed so that the explicit setBounds calls below are not undone
				// by the layout manager. It is restored at the end.
				parentContainer.setLayout(null);

				originalCanvasWidth = canvas.getWidth();
				originalCanvasHeight = canvas.getHeight();

				int originalParentWidth = parentContainer.getWidth();
				int originalParentHeight = parentContainer.getHeight();
				
				if (currentScheduledScreenshot.getWidth() <= originalParentWidth && currentScheduledScreenshot.getHeight() <= originalParentHeight)
				{
			    	canvasPanel.setBounds(0, 0, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
			    	canvas.setSize(currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
			    	((Component)canvas.getPeer().getComponent()).setBounds(0, 0, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
				}
				else
				{
					// Larger than the parent: capture in tiles of the parent's size and stitch them together.
					onePassCapture = false;
					
					// Tile counts round up, so the last column or row may be partial. For example,
					// a 2500x1800 shot in a 1000x800 parent needs 3x3 tiles, and the last column
					// is 500 wide.
					int xTimes = (int) Math.ceil((float)((float)currentScheduledScreenshot.getWidth() / (float)originalParentWidth));
					int yTimes = (int) Math.ceil((float)((float)currentScheduledScreenshot.getHeight() / (float)originalParentHeight));
					
					int totalTimes = xTimes * yTimes;
					int capturedTimes = 0;
					
					IceProgressManager.startProgressStatus("Capturing large screenshot " + currentScheduledScreenshot.getFile(), totalTimes, IceProgressManager.ICEProgressStatusOwnerID.SCREEN_CAPTURE);
					
					logger.info("Capturing large screenshot " + currentScheduledScreenshot.getFile() + " " + capturedTimes + " of " + totalTimes);
					
			    	canvasPanel.setBounds(0, 0, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
			    	canvas.setSize(currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());
					
			    	BufferedImage [][] bufferedImages = new BufferedImage[yTimes][xTimes];
			    	
					int xPos = 0;
					int yPos = 0;
			    	
					for (int y = 0; y < bufferedImages.length; y++)
					{
						int maxYSize = 0;
					
						for (int x = 0; x < bufferedImages[y].length; x++)
						{
							boolean foundIt = false;
							
							int numTimes = 0;
							
							BufferedImage tempBi = null;
							
							// Capture again until the peer has taken the tile's bounds, giving up after ten retries.
							do
							{
								// The peer is shifted up and left by the tile's offset. The tile
								// is then read from the same offset in the captured image, not
								// from its origin.
								int xOffset = -x * originalParentWidth;
								int yOffset = -y * originalParentHeight;
								
								((Component)canvas.getPeer().getComponent()).setBounds(xOffset, yOffset, currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight());

								tempBi = captureSingleScreenshotFromXith(currentScheduledScreenshot.getAlpha(), justCapture);
								
					            Rectangle validation = ((Component)canvas.getPeer().getComponent()).getBounds();
					            // numTimes is checked before it is incremented, so at most eleven
					            // captures are made per tile. The last capture is kept even if the
					            // bounds never matched.
					            if (
					            	((validation.x == xOffset) && (validation.y == yOffset))
					            		|| (numTimes >= 10)
					            	)
					            	foundIt = true;
					            
					            numTimes++;
							} while (!foundIt);
							
							int subImageX = 0;
							int subImageY = 0;
							
							// If the capture returned null, the slot stays null and subImageX
							// stays 0, so xPos does not advance for that tile.
							if (tempBi != null)
							{
								subImageX = originalParentWidth;
								// This clips the edge tile to what is left of the requested size.
								// With a 2500 width and 1000-wide tiles, the third tile becomes
								// 500 wide.
								if (xPos + subImageX > currentScheduledScreenshot.getWidth())
									subImageX = (currentScheduledScreenshot.getWidth() - xPos);
								
								subImageY = originalParentHeight;
								if (yPos + subImageY > currentScheduledScreenshot.getHeight())
									subImageY = (currentScheduledScreenshot.getHeight() - yPos);
								
								int [] rgbArray = new int[subImageX * subImageY];
								
								logger.debug("Capturing large screenshot - copy" + (x * originalParentWidth) + "," + (y * originalParentHeight) + " " + subImageX + "x" + subImageY);

								tempBi.getRGB((x * originalParentWidth), (y * originalParentHeight), subImageX, subImageY, rgbArray, 0, subImageX);
	
								BufferedImage bufferedImage = new BufferedImage(subImageX, subImageY, currentScheduledScreenshot.getAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
								bufferedImage.setRGB(0, 0, subImageX, subImageY, rgbArray, 0, subImageX);
								bufferedImages[y][x] = bufferedImage;
							}
							
							xPos += subImageX;
							
							if (maxYSize < subImageY)
								maxYSize = subImageY;
							
							// The post-increment reports the count before this tile, so the first
							// update sends 0.
							IceProgressManager.updateProgressStatus(capturedTimes++, IceProgressManager.ICEProgressStatusOwnerID.SCREEN_CAPTURE);
							
							logger.info("Capturing large screenshot " + currentScheduledScreenshot.getFile() + " " + capturedTimes + " of " + totalTimes);
						}
						
						// Each row starts again at x 0 and moves down by its tallest tile, so rows
						// of different heights still line up.
						xPos = 0;
						yPos += maxYSize;
					}

					currentScheduledScreenshot.setImage(ImageUtilities.stitchImages(bufferedImages, currentScheduledScreenshot.getAlpha(), currentScheduledScreenshot.getWidth(), currentScheduledScreenshot.getHeight()));
					
					IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.SCREEN_CAPTURE);
				}
	        }
	        
	        if (onePassCapture)
	        	currentScheduledScreenshot.setImage(captureSingleScreenshotFromXith(currentScheduledScreenshot.getAlpha(), justCapture));
	        
	        // The file is written on a separate thread.
	        if (currentScheduledScreenshot.getImage() != null && currentScheduledScreenshot.getFile() != null)
	        	new SaveScreenshotThread(currentScheduledScreenshot).start();
	        
	        if (currentScheduledScreenshot.getImage() != null && currentScheduledScreenshot.getScreenshotHandler() != null)
	        {
		        // The handler receives a copy, so it cannot alter the image the save thread is
		        // writing.
		        BufferedImage backUp3 = ImageUtilities.copy(currentScheduledScreenshot.getImage());
	        	currentScheduledScreenshot.getScreenshotHandler().screenshot(backUp3);
	        }
	        
			if (currentScheduledScreenshot.getHideGrid())
	        {
	            gridSwitch.setWhichChild(whichChild);
	        }

			if (currentScheduledScreenshot.getHideFloor())
			{
				Enumeration enu = solution.breadthFirstEnumeration();
				while (enu.hasMoreElements())
				{
					EntityObject entity = (EntityObject) enu.nextElement();
					if (entity != null && entity instanceof TransformableEntity)
					{
						TransformableEntity transformableEntity = (TransformableEntity)entity;
						if (transformableEntity.isFloorEntity())
						{
							IceBranchGroup iceBranchGroup = transformableEntity.getIceBranch();
							if (iceBranchGroup != null)
								iceBranchGroup.setRenderable(true);
						}
					}
				}
			}

			// Every step that changed the layout and sizes is undone, using the canvas size
			// recorded before resizing.
			if (currentScheduledScreenshot.getWidth() != -1 && currentScheduledScreenshot.getHeight() != -1)
			{
				parentContainer.setLayout(layoutManager);
		    	canvasPanel.setBounds(0, 0, originalCanvasWidth, originalCanvasHeight);
		    	canvas.setSize(originalCanvasWidth, originalCanvasHeight);
		    	((Component)canvas.getPeer().getComponent()).setBounds(0, 0, originalCanvasWidth, originalCanvasHeight);
		    	parentContainer.validate();
		    	parentContainer.repaint();
			}

			setCullingEnabledOnRenderPasses(canvas.getRenderer(), true);

			if (currentScheduledScreenshot.getEye() != null)
			{
				tempCurrentScreenshot = null;
			}
			
	        setNeedToRender();

	        captured = true;
	        
	        logger.info("Finished capturing screenshot " + (currentScheduledScreenshot.getFile() != null ? "file=" + currentScheduledScreenshot.getFile() : ""));

			capturingScreenshot = false;
		}
		
		if (captured)
		{
			if (scheduledScreenshots.isEmpty())
				scheduledScreenshotsQueueEmptied();
		}
		
		// The report is compiled only after the last queued screenshot has been taken while the
		// proposal flag is set. The flag is cleared first so this runs once.
		if (scheduledScreenshots.isEmpty() && generatingBookmarksForProposalEnd)
		{
			generatingBookmarksForProposalEnd = false;

			if (IEViewer.isInitialized())
			{
	        	logger.info("Going to trigger quote to compile with bookmark/scene thumbnail screenshots.");
	    		Report report = getSolution().getReport(IEViewer.getInstance().getReportType());
	    		if (report != null)
	    			report.compile();
			}
		}
	}

	private void scheduledScreenshotsQueueEmptied()
	{
		this.animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.CAPTURE_SCREENSHOTS_ON, false);
	    enableIvDesktopHud(true);
	    setNeedToRender();
	}
	
	/**
	 * This drops all pending shots and their bookmark handlers, then restores the HUD and capture
	 * state as if the queue had drained.
	 */
	public static void emptyScheduledScreenshotsQueue()
	{
		synchronized (scheduledScreenshotsLock)
		{
			scheduledScreenshots.clear();
			BookmarkScene.clearScreenshotHandlers();

			ControlView3D c = ControlView3D.getControlView3D();
			if (c != null)
				c.scheduledScreenshotsQueueEmptied();
		}
	}
	
	/**
	 * The static form is for callers that hold a renderer. It skips the same passes as the
	 * instance form.
	 */
	public static void setCullingEnabledOnRenderPasses(Renderer renderer, boolean enabled)
	{
		int renderPassesCount = renderer.getRenderPassesCount();
		for (int i = 0; i < renderPassesCount; i++)
		{
			RenderPass renderPass = renderer.getRenderPass(i);
			
			// The background and foreground passes are left as they are.
			if (!(renderPass instanceof BackgroundRenderPass) && !(renderPass instanceof ForegroundRenderPass))
			{
				renderPass.setFrustumCullingEnabled(enabled);
			}
		}
	}
	
	public void setCullingEnabledOnRenderPasses(boolean enabled)
	{
		int renderPassesCount = this.getCanvas().getRenderer().getRenderPassesCount();
		for (int i = 0; i < renderPassesCount; i++)
		{
			RenderPass renderPass = this.getCanvas().getRenderer().getRenderPass(i);
			
			// The background and foreground passes are left as they are.
			if (!(renderPass instanceof BackgroundRenderPass) && !(renderPass instanceof ForegroundRenderPass))
			{
				renderPass.setFrustumCullingEnabled(enabled);
			}
		}
	}
	
	private boolean keepInBackground = false;

	private ScheduledScreenshot tempCurrentScreenshot;

	/**
	 * The finished flag is cleared before the rebuild, so the scene graph counts as unfinished
	 * until the rebuild completes.
	 */
	private void setKeepInBackground()
	{
		isFinishedSceneGraph = false;

		this.keepInBackground = true;

		rebuildScene();
	}

	private static boolean debugAddShapes;
	
	public static void toggleDebugAddShapes()
	{
		debugAddShapes = !debugAddShapes;
	}
	
	/**
	 * This requests a 3D selection update for every selected transformable entity, using its
	 * current selected state.
	 */
	private void refreshSelectionQueueWithWhatIsCurrentlySelected()
	{
		Iterator iter = solution.getSelectedEntityIterator();

		while (iter.hasNext())
		{
			Selectable selectable = (Selectable) iter.next();
			if (selectable instanceof TransformableEntity)
			{
				update3DSelectForEntity((TransformableEntity) selectable, selectable.isSelected(), selectable.getSolution());
			}
		}
	}
	
	/**
	 * Each deselection is queued, and the scene graph is rebuilt once at the end, and only if
	 * anything was deselected.
	 */
	private void clearSelectionQueue()
	{
		boolean somethingDeselected = false;
		Iterator iter = solution.getSelectedEntityIterator();

		while (iter.hasNext())
		{
			Selectable selectable = (Selectable) iter.next();
			if (selectable instanceof TransformableEntity)
			{
				somethingDeselected = true;
				queueRequestToUpdate3DSelectForEntity((TransformableEntity) selectable, false, selectable.getSolution(), true);
			}
		}
		if (somethingDeselected)
		{
			rebuildSceneGraph(false, false, true, false, false);
		}
	}
	
	private static boolean correctedValues;
	private static Matrix4f correctionViewMatrix;
	
	/**
	 * The matrix is copied in place under its own lock, and the flag is raised only after the
	 * copy.
	 */
	public static void setCorrectionMatrix(Matrix4d viewMatrix)
	{
		synchronized (correctionViewMatrix)
		{
			correctionViewMatrix.set(viewMatrix);
		}

		setNeedToRender();
		
		correctedValues = true;
	}

	private static double newCameraFov;
	private static boolean setCameraPosition;
	private static Matrix4d newCameraPosition;
	
	/**
	 * This builds a basis at the pivot with z as the reversed drag, y as right, and x as up, or
	 * pos cross right when up is null. It is then applied after the current view matrix.
	 */
	public static void setNewCameraPosition(Point3d eyeToRotateAround, Vector3d mouseDrag, Vector3d right, Vector3d up, double fov)
	{
		Vector3d pos = new Vector3d(mouseDrag);
		
		pos.scale(-1);

		Vector3d y = new Vector3d(right);
		Vector3d x = new Vector3d();
		Vector3d z;
		if (up != null)
		{
			x.set(up);
		}
		else
			x.cross(pos, y);
		
		z = new Vector3d(pos);

		Matrix4d currentMatrix = new Matrix4d();
		currentMatrix.setIdentity();
		currentMatrix.mul(Xith3DViewTransform.getViewMatrix4d());
		currentMatrix.mul(MathUtilities.getMatrixToNewSpace(eyeToRotateAround, x, y, z));

		// The field of view is stored under the same lock as the matrix, so both are read as one
		// pair.
		synchronized (newCameraPosition)
		{
			newCameraPosition.set(currentMatrix);
			newCameraFov = fov;
		}

		// This flag is raised only after the new position is fully written.
		setCameraPosition = true;
	}
}
