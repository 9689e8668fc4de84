package net.lanmerex.icebox.ice3dviewer;
import java.io.File;
import java.util.ArrayList;
import javax.media.j3d.Transform3D;
import javax.vecmath.Color3f;
import javax.vecmath.Point3f;
import javax.vecmath.Vector3f;

import net.lanmerex.IceApp;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.spline.CatmullRomSpline;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.userpreferences.IceFloatProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.Ice3dBaseClass;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.TransformGroup;

import org.apache.log4j.Logger;
import org.openmali.vecmath2.Colorf;
import org.xith3d.loop.RenderLoop;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.scenegraph.Switch;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener, StatusDisplayable, CommandInterator, NearestPickListener,
        AllPickListener, IvHudRefreshListener, ScreenshotCaptureCallback, PropertyChangedListener, ConnexionNavigatorCanvas,
        Viewer3D, RenderingLoop, ICEXboxController.XboxControllerListener
{
	private static Logger logger = Logger.getLogger(ControlView3D.class);
	
	Camera camera; 
	
	private Switch gridSwitch = new Switch();

	@Deprecated
	private double cameraAngleH = Math.PI / -2; // radians
	@Deprecated
	private double cameraAngleV = 0; // radians
	
	/**
	 * USED FOR IMMEDIATE TWEEN, ignore for spline
	 */
	private Point3f camPositionStart;
	private Point3f camTargetStart;
	private Vector3f camDirectionalOrientationStart;
	
	private Point3f camPositionEnd;
	private Point3f camTargetEnd;
	private Vector3f camDirectionalOrientationEnd;
	
	private float camMoveTimeTotal = 0;
	private float camMoveTimeSoFar = 0;
	
	private Solution solution;

	/**
	 * USED FOR IMMEDIATE TWEEN, ignore for spline
	 */
	private boolean cameraIsOnScript = false;
	
	/**
	 * USED FOR BOOKMARK SPLINE CAMERA
	 */
	private boolean cameraIsOnSpline = false;
	private CatmullRomSpline camPositionSpline = new CatmullRomSpline();
	private CatmullRomSpline camTargetSpline = new CatmullRomSpline();
	private CatmullRomSpline camTargetOrientSpline = new CatmullRomSpline();
	
	/**
	 * Both flags are static, so every ControlView3D instance shares them. Volatile makes a write
	 * from the render side visible to a thread polling in waitUntilIceRenderSaysMove.
	 */
	private static volatile boolean goToNextFrame = false;
	private static volatile boolean cameraIsSet = false;
	
	/**
	 * Runs moveCamera on its own thread, because moveCamera sleeps 10 ms per step.
	 */
	private class CameraAnimationThread extends Thread
	{
		Point3f nextPosition;
		Point3f nextTarget;
		Vector3f nextOrientation;
		long milliseconds;
		
		public CameraAnimationThread(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, long milliseconds)
		{
			this.nextPosition = nextPosition;	
			this.nextTarget = nextTarget;	
			this.nextOrientation = nextOrientation;	
			this.milliseconds = milliseconds;
		}
		
		@Override
		public void run()
		{
			moveCamera(nextPosition, nextTarget, nextOrientation, milliseconds);
		}
	}
	
	@Deprecated
	private void moveCameraThreaded(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, long milliseconds)
	{
		CameraAnimationThread cat = new CameraAnimationThread(nextPosition, nextTarget, nextOrientation, milliseconds);
		cat.start();
	}
	
	@Deprecated
	protected void startSplineCameraMovement(float totalTime)
	{
		// don't reset the spline if we're already going somewhere in a spline
		if (cameraIsOnSpline)
			return;

		// spline multiple bookmarks
		if (getCurrentAnimationBookmarks().size() > 1)
		{
			cameraIsOnSpline = true;
			// The spline time is the per-bookmark time times the bookmark count, e.g. 2 * 4 = 8.
			float totalSones = totalTime * getCurrentAnimationBookmarks().size();
			camPositionSpline.setTotalTime(totalSones);
			camTargetSpline.setTotalTime(totalSones);
			camTargetOrientSpline.setTotalTime(totalSones);
		}
		else if (getCurrentAnimationBookmarks().size() == 1)
		{
			BookmarkScene maskScene = getCurrentAnimationBookmarks().get(0);
		}
	}
	
	/**
	 * All three splines advance by the same tpf, so position, target and up stay in step.
	 */
	protected void updateSplineCameraMovement(float tpf)
	{
		// don't update if we're not currently on a spline
		if (cameraIsOnSpline == false)
			return;
		
		Point3f eye = (Point3f)camPositionSpline.update(tpf);
		Point3f targ = (Point3f)camTargetSpline.update(tpf);
		Vector3f dir = (Vector3f)camTargetOrientSpline.update(tpf);
		
		setCamera(eye, targ, dir);
	}
	
	/**
	 * New requests are ignored while a scripted move is running. Starting one cancels any spline
	 * movement.
	 */
	@Deprecated
	protected void setScriptedCameraMovement(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, float milliseconds)
	{
		// don't start moving the camera if we are already on a move script
		if (cameraIsOnScript)
			return;
		
		// turn off the spline if we're turning on the immediate mode
		cameraIsOnSpline = false;
		
		// they tried to send us 0 seconds to get there, so don't do anything
		if (milliseconds <= 0)
			return;
		
		camMoveTimeTotal = milliseconds;
		camMoveTimeSoFar = 0;
		cameraIsOnScript = true;
		
		// The start values are copies, so later camera changes do not alter the interpolation's
		// starting point.
		camPositionStart = new Point3f(camera.getCameraOrigin());
		camTargetStart = new Point3f(camera.getCameraTarget());
		camDirectionalOrientationStart = new Vector3f(camera.getCameraUpVector());
		
		camPositionEnd = new Point3f(nextPosition);
		camTargetEnd = new Point3f(nextTarget);
		camDirectionalOrientationEnd = new Vector3f(nextOrientation);
	}
	
	@Deprecated
	protected void updateSriptedCameraMovement(float tpf)
	{
		if (!cameraIsOnScript || cameraIsOnSpline)
			return;
		
		camMoveTimeSoFar += tpf;
		
		// Reaching or passing the total time snaps to the end values and ends the script. tpf must
		// be in the same unit as the duration.
		if (camMoveTimeSoFar >= camMoveTimeTotal)
		{
			camMoveTimeTotal = 0;
			camMoveTimeSoFar = 0;
			
			setCamera(camPositionEnd, camTargetEnd, camDirectionalOrientationEnd);
			cameraIsOnScript = false;
			return;
		}
		
		// in the middle of a bookmark move
		float t = camMoveTimeSoFar / camMoveTimeTotal;
		
		// t = elapsed / total, e.g. 125 of 500 gives 0.25 of the way.
		Point3f camPositionNext = new Point3f(
				camPositionStart.x + ((camPositionEnd.x - camPositionStart.x) * t),
				camPositionStart.y + ((camPositionEnd.y - camPositionStart.y) * t),
				camPositionStart.z + ((camPositionEnd.z - camPositionStart.z) * t));

		Point3f camTargetNext = new Point3f(
				camTargetStart.x + ((camTargetEnd.x - camTargetStart.x) * t),
				camTargetStart.y + ((camTargetEnd.y - camTargetStart.y) * t),
				camTargetStart.z + ((camTargetEnd.z - camTargetStart.z) * t));
		
		Vector3f camOrientNext = new Vector3f(
				camDirectionalOrientationStart.x + ((camDirectionalOrientationEnd.x - camDirectionalOrientationStart.x) * t),
				camDirectionalOrientationStart.y + ((camDirectionalOrientationEnd.y - camDirectionalOrientationStart.y) * t),
				camDirectionalOrientationStart.z + ((camDirectionalOrientationEnd.z - camDirectionalOrientationStart.z) * t));

		setCamera(camPositionNext, camTargetNext, camOrientNext);
	}

   /**
    * Calculate number of steps the animation should take between two points.
    * With fixed steps the result is the fixed step count scaled by stepScale,
    * otherwise it is derived from the distance and the total time.
    */
	private static int calculateSteps(boolean useFixedSteps, float totalFixedSteps, float stepScale,
		long totalTime, Point3f from, Point3f to)
	{
		int stepsCalculated = 0;
		if (useFixedSteps) {
			// Fixed mode ignores distance and time. For example, 30 fixed steps with stepScale 2
			// gives 60.
			stepsCalculated = Math.round(totalFixedSteps * stepScale);
		}
		else{
			//Determined the feetPerSecond, then determined the feetPerFrame
			float framesPerSecond = stepScale;
			// totalTime is in milliseconds. 1000 ms gives 1 per second, so feetPerSecond = 5. A
			// totalTime of 0 makes this infinite and the result 0 steps.
			float secondPerTotalTime = 1/((float)totalTime/1000f);
			float feetPerSecond = secondPerTotalTime * 5f;
			
			float totalInches = MathUtilities.calculate3DLength(from, to);
			
			if(totalInches < .001f) // both points are in the same spot
			{
				// Coincident points still get steps, treating stepScale as a distance in inches.
				totalInches = stepScale;
			}			
			// Inches become feet, divided by feet per frame. With 120 inches, 5 ft/s and 30 fps,
			// that is 10 / (5/30) = 60 steps.
			stepsCalculated = (int)((totalInches/12f)/(feetPerSecond/framesPerSecond));	
		}
		return stepsCalculated;
	}
	
	private int calculateTotalFrames(boolean isFixedFrames, float nNumFrames, float stepScale){
		int totalSteps = 0;
		if (getControlView3D() != null)
		{
			ArrayList<BookmarkScene> currentBMs = getCurrentAnimationBookmarks();
			int bmSize = currentBMs.size();
			for(int i=0; i<bmSize-1; i++)
			{
				int nextBm = i+1;
				Point3f fromCenter = new Point3f(((BookmarkScene)currentBMs.get(i)).getOrigin());
				Point3f toCenter = new Point3f(((BookmarkScene)currentBMs.get(nextBm)).getOrigin());
			}
		}
		return totalSteps;
	}
	
	//IMPORTANT WARNING: This goToNextFrame is static and can be influenced by the OTHER instances of ControlView3D
	private void waitUntilIceRenderSaysMove(){
		// Polls every 10 ms until the renderer sets goToNextFrame. Clearing it afterwards means
		// each signal releases exactly one frame.
		while(!goToNextFrame){
			try {
				// An interrupt is swallowed here and the loop keeps waiting for the signal.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				
			}
		}
		//reset the flag when the loop is done
		goToNextFrame = false;
		//Don't reset the cameraIsSet var. You will need to use it.
	}
	
	/**
	 * Steps the camera between the current animation bookmarks, waiting for the
	 * renderer's signal before each frame in [startFrame..endFrame].
	 */
	private void moveCameraDuringIceRender(int startFrame, int endFrame, 
		int totalFrames, boolean easing, boolean isFixedFrames, float numFrames, float stepScale)
	{

		Point3f nextPosition = new Point3f();
		Point3f nextTarget = new Point3f();
		Vector3f nextOrientation = new Vector3f();
		
		ArrayList<BookmarkScene> currentBms = getCurrentAnimationBookmarks();
		
		// The frame counts across all bookmark segments. Frames outside [startFrame..endFrame] are
		// counted but not rendered, so a subset render gets the same camera positions as the full
		// run.
		int frame = 0;
		int sleepTime = 5;
		for(int i=0; i<currentBms.size()-1; i++)
		{
			int nextBm = i+1;
			//Calculate what the number of steps will be based off of inches
			Point3f fromCenter = new Point3f(((BookmarkScene)currentBms.get(i)).getOrigin());
			Point3f toCenter = new Point3f(((BookmarkScene)currentBms.get(nextBm)).getOrigin());
			Point3f fromTarget = new Point3f(((BookmarkScene)currentBms.get(i)).getTarget());
			Point3f toTarget = new Point3f(((BookmarkScene)currentBms.get(nextBm)).getTarget());
            Vector3f fromUp = new Vector3f(((BookmarkScene)currentBms.get(i)).getUp());
            Vector3f toUp = new Vector3f(((BookmarkScene)currentBms.get(nextBm)).getUp());
			// The 5 ms time yields 5 * 1000/5 = 1000 feet per second in calculateSteps. With
			// stepScale 30 that is 1000/30 feet per step.
			int numSteps = calculateSteps(isFixedFrames, numFrames, stepScale, (long)sleepTime, fromCenter, toCenter);
			
			for ( int step = 0; step < numSteps; step++ ) 
			{
				// are we supposed to render this frame?
				if (frame >= startFrame && frame <= endFrame)
				{
					// Blocks until the renderer asks for this frame. Only then is the camera
					// moved.
					logger.info("Waiting on ICErender to signal to ICE to move camera.");
					waitUntilIceRenderSaysMove();
					
					float t = 0;
					if(!easing){
						t = (float)step/(float)(numSteps-1.0f);
					}
					else{
						// Cosine ease-in/out from 0 to 1. With numSteps 5, step 1 gives 0.146,
						// step 2 gives 0.5 and the last step is forced to 1.
						if (step >= numSteps-1)
							t = 1.0f;
						else
							t = (float)0.5*(float)(1 + Math.cos((float)step/(numSteps-1)*Math.PI + Math.PI));
						
						if(t > 1) t = 1;
						else if(t < 0) t = 0;
					}
					logger.info("Percent distance between bookmarks:" + String.format("%.02f%%", t));			
					logger.info("About to execute step " + step + " of [0.." + (numSteps-1)+ "] " + 
															String.format("%.02f%%", (float)step/(float)(numSteps-1)*100f));
					
					// Plain linear blend: t = 0 is the current bookmark and t = 1 is the next one.
					nextPosition.x = fromCenter.x*(1.0f-t) + t*toCenter.x;
					nextPosition.y = fromCenter.y*(1.0f-t) + t*toCenter.y;
					nextPosition.z = fromCenter.z*(1.0f-t) + t*toCenter.z;
					
					nextTarget.x = fromTarget.x*(1.0f-t) + t*toTarget.x;
					nextTarget.y = fromTarget.y*(1.0f-t) + t*toTarget.y;
					nextTarget.z = fromTarget.z*(1.0f-t) + t*toTarget.z;
                    
					Vector3f localFromUp = fromUp;
                    Vector3f localToUp = toUp;
                    nextOrientation.x = localFromUp.x*(1.0f-t) + t*localToUp.x;
					nextOrientation.y = localFromUp.y*(1.0f-t) + t*localToUp.y;
					nextOrientation.z = localFromUp.z*(1.0f-t) + t*localToUp.z;
					
					
					// setCamera copies the components into the camera, so the same three point
					// objects can be reused for every step.
					setCamera(nextPosition, nextTarget, nextOrientation);
					setCameraToXithView();
					setNeedToRender();
					
					logger.info("Just set camera for step " + step + " of [0.." + (numSteps-1)+ "]");
					logger.info("Going to render frame " + frame +" of [0.." + (totalFrames-1) + "] " + 
								String.format("%.02f%%", ((float)100f * (float)frame / (float)(totalFrames-1))));
			        
					logger.info("Rendering subset [" + startFrame + ".." + endFrame + "] " + 
							String.format("%.02f%%", (float)100f * (float)(frame-startFrame) / (float)(endFrame-startFrame )));
					
					//Set this boolean letting ICE render know it can move on to the next frame
					cameraIsSet = true;
				}
				// Advances even for frames that were skipped, which keeps the frame numbering
				// aligned with startFrame and endFrame.
				frame++;
			}
			
		}
		
		
	}
	

	@Deprecated
	private void moveCamera(Point3f nextPosition, Point3f nextTarget, Vector3f nextOrientation, long durationMillis)
	{
		long sleepTime = 10;
		// Without saved frames, one step is taken per 10 ms sleep, e.g. 500 ms gives 50 steps.
		// Under 10 ms gives 0 steps, so the camera jumps straight to the end.
		long durationFrames = durationMillis/sleepTime; //steps
		int frame = 0;
		//First we get the current camera position
		Point3f oldPosition = new Point3f(camera.getCameraOrigin());
		Point3f oldTarget = new Point3f(camera.getCameraTarget());
		Vector3f oldUp = new Vector3f(camera.getCameraUpVector());
		boolean saveImages = IceBoxApp.ANIMATION_FRAMES_DEBUG;
		
		//Determined the feetPerSecond, then determined the feetPerFrame
		int framesPerSecond = 1;
		float secondPerFrame = 1/((float)durationMillis/1000f);
		float feetPerSecond = secondPerFrame * 5f;
		float scale = 30f;
		float feetPerTimeStep = feetPerSecond / scale;
		
		
		float totalInches = MathUtilities.calculate3DLength(oldPosition, nextPosition);
		float feetPerFrame = feetPerTimeStep;
		
		String currentBM = "";
		String nextBM = "";
		// If no bookmark matches the target exactly, the folder name uses the target point's text
		// form.
		nextBM = nextBM + nextPosition;
		for(int i=0; i<getCurrentAnimationBookmarks().size(); i++)
		{	
			BookmarkScene maskScene = (BookmarkScene)getCurrentAnimationBookmarks().get(i);
			int scenCurrX = (int)maskScene.getOrigin()[0];
			int scenCurrY = (int)maskScene.getOrigin()[1];
			int scenCurrZ = (int)maskScene.getOrigin()[2];
			
			int currX = (int)oldPosition.x;
			int currY = (int)oldPosition.y;
			int currZ = (int)oldPosition.z;
			
			Point3f currentPoint = new Point3f(scenCurrX-currX, scenCurrY-currY, scenCurrZ-currZ);
			// The current bookmark is matched on integer-truncated coordinates. It stays "" if
			// none matches.
			if ((int)currentPoint.x == 0 && (int)currentPoint.y == 0 && (int)currentPoint.z == 0)
				currentBM = maskScene.getName();
			
			// The next bookmark needs an exact float match with the target position.
			if (maskScene.getOrigin()[0] == nextPosition.x && maskScene.getOrigin()[1] == nextPosition.y && maskScene.getOrigin()[2] == nextPosition.z)
				nextBM = maskScene.getName();
		}	
		
		String dirPath = "";
		String fileExtention = ".png";
		String fileName = "";
		int captureWidth = 640;
		int captureHeight = 480;
		String iceFileName;
		String iceFilePath;
		
		iceFileName = this.solution.getIceFileName();
		iceFilePath = this.solution.getIceFilePath();
		if (iceFileName == null)
			saveImages = false;
		else if (IceApp.ANIMATION_FRAMES_DEBUG) {
			// Drops the last four characters of the file name, e.g. "plan.xyz" becomes "plan".
			fileName = iceFileName.substring(0, iceFileName.length()-4);
			dirPath = iceFilePath+"AnimationFrames/";
			String fullPath = fileName + "-BM-From-"+currentBM+"-to-"+nextBM;
			File dir = new File(dirPath + fullPath);
			
			if (!dir.exists()) 
				dir.mkdirs();
				
			// If the directory could not be created, frames go to the solution's own folder. The
			// file name still carries the bookmark names.
			if (dir.exists()) {
				dirPath = dirPath + fullPath +"/";
			} else {
				dirPath = iceFilePath;
			}
			fileName = fileName + "-BM-From-"+currentBM+"-to-"+nextBM;
		}

		// When frames are saved, the step count comes from distance instead of duration. At 1000
		// ms, feetPerFrame = 5/30, so 120 inches gives 60 steps.
		if(saveImages)
		{
			// when saving frames, the step count follows the travel distance
			durationFrames = (long)(totalInches/12f/feetPerFrame);
			logger.debug("Animation Frames...feetPerSecond: " + feetPerSecond);
			logger.debug("Animation Frames...feetPerFrame: " + feetPerFrame);
			logger.debug("Animation Frames...Total Inches: " + totalInches);
			logger.debug("Animation Frames...steps: " + durationFrames);
		}
		
		while(frame <durationFrames)
		{
			//interpolate to next position and render
			Point3f newPosition = new Point3f();
			Point3f newTarget = new Point3f();
			Vector3f newOrientation = new Vector3f();
			
			// Each step adds a fixed share of the start-to-end difference to the camera's current
			// values. The closing setCamera snaps to the exact end.
			float stepXPos = (nextPosition.x - oldPosition.x)/durationFrames;
			float stepYPos = (nextPosition.y - oldPosition.y)/durationFrames;
			float stepZPos = (nextPosition.z - oldPosition.z)/durationFrames;
			newPosition.set(this.camera.getCameraOrigin().x + stepXPos, this.camera.getCameraOrigin().y + stepYPos, this.camera.getCameraOrigin().z + stepZPos);
			
			float stepXTarg = (nextTarget.x - oldTarget.x)/durationFrames;
			float stepYTarg = (nextTarget.y - oldTarget.y)/durationFrames;
			float stepZTarg = (nextTarget.z - oldTarget.z)/durationFrames;
			newTarget.set(this.camera.getCameraTarget().x + stepXTarg, this.camera.getCameraTarget().y + stepYTarg, this.camera.getCameraTarget().z + stepZTarg);			
			
			float stepXOri = (nextOrientation.x - oldUp.x)/durationFrames;
			float stepYOri = (nextOrientation.y - oldUp.y)/durationFrames;
			float stepZOri = (nextOrientation.z - oldUp.z)/durationFrames;
			newOrientation.set(this.camera.getCameraUpVector().x + stepXOri, this.camera.getCameraUpVector().y + stepYOri, this.camera.getCameraUpVector().z + stepZOri);
		
			setCamera(newPosition, newTarget, newOrientation);
			
			//save scripted animation frame out
			if(saveImages)
			{
				// Pads to four digits, e.g. 7 becomes "0007" and 42 becomes "0042". From 1000
				// upward the number is used as is.
				int saveFrame = frame;
				String number = "" + saveFrame;
				if ( saveFrame < 1000 ) { 
					number = "0" + number; 
		        		if ( saveFrame < 100 ) {
		        			 number = "0" + number;
		        			if ( saveFrame < 10 ) {
		        				number = "0" + number;
		        			}
		        		}
		        	}
		        	scheduleScreenshotForCapture(null, captureWidth, captureHeight, new File(dirPath + fileName + "." + number + fileExtention), null, false, true, true);
			}
			
			try
			{
				Thread.sleep(sleepTime);
			}
			catch(InterruptedException e)
			{
				// An interrupt ends the stepping early, but the camera is still placed at the
				// destination below.
				break;
			}
			frame++;
		}
		
		//Make sure we're at the correct camera location
		setCamera(nextPosition, nextTarget, nextOrientation);
		//save the last frame
		if(saveImages)
		{
			// The last frame is numbered durationFrames, directly after the loop's
			// 0..durationFrames-1.
			int saveFrame = (int)durationFrames;
			String number = "" + saveFrame;
			if ( saveFrame < 1000 ) { 
				number = "0" + number; 
	        		if ( saveFrame < 100 ) {
	        			 number = "0" + number;
	        			if ( saveFrame < 10 ) {
	        				number = "0" + number;
	        			}
	        		}
	        	}
	        	scheduleScreenshotForCapture(null, captureWidth, captureHeight, new File(dirPath + fileName + "." + number + fileExtention), null, false, true, true);
		}
		
	}

	/**
	 * The up components are copied into the camera's own vector.
	 */
	private void setCameraOrientation(Vector3f up)
	{
		camera.getCameraUpVector().x = up.x;
		camera.getCameraUpVector().y = up.y;
		camera.getCameraUpVector().z = up.z;
		
		// angle between the camera up vector and the world up vector
		double angleLength1 = (double)camera.getCameraUpVector().dot(Ice3d.ice3dClient.getWorldUpVectorNormalized());
		
		// acos is a true angle only when both vectors are unit length. The result lies in 0..180
		// degrees.
		double radAngle1 = Math.acos( angleLength1 );
		float degAngle1 = (float)Math.toDegrees( radAngle1 );
		
		givenPitchAngleSetViewState(degAngle1);
	}
	
	private void givenPitchAngleSetViewState(float degAngle1)
	{
		// An up vector matching world up (0 degrees) gives perspective. One tilted 89 degrees or
		// more, such as when looking straight down, gives orthographic.
		if((degAngle1 < 89 && degAngle1 > -89))
		{
			// perspective view
			setViewState(0);
		}
		else
		{
			// orthographic view
			setViewState(1);
		}
	}
	
	@Deprecated
	public void setCameraAngles()
	{
		//calculate the current Horizontal and Vertical angles
		cameraAngleH = MathUtilities.calculateRotation(camera.getCameraOrigin().x, camera.getCameraOrigin().z,
																camera.getCameraTarget().x, camera.getCameraTarget().z);
		float distance = MathUtilities.calculate3DLength(camera.getCameraTarget(), camera.getCameraOrigin());
		// The vertical angle is the asin of the height difference over the distance, so origin and
		// target must differ.
		cameraAngleV = Math.asin( (camera.getCameraTarget().y - camera.getCameraOrigin().y)/distance);
	}

	/**
	 * Copies values into the camera's existing objects rather than replacing them.
	 */
	@Deprecated
	private void setCamera(Point3f cameraOrigin, Point3f cameraTarget, Vector3f cameraUp)
	{
		this.camera.getCameraOrigin().x = cameraOrigin.x;
		this.camera.getCameraOrigin().y = cameraOrigin.y;
		this.camera.getCameraOrigin().z = cameraOrigin.z;
		
		this.camera.getCameraTarget().x = cameraTarget.x;
		this.camera.getCameraTarget().y = cameraTarget.y;
		this.camera.getCameraTarget().z = cameraTarget.z;
		
		setCameraOrientation(cameraUp);
		// Runs last because it reads the origin and target that were just written.
		setCameraAngles();
	}
	
	private void setGridSpacing( float spacing )
	{
		int whichOne = 0;
		if (gridSwitch.getTotalNumChildren() > 0)
		{
			// Keeps the displayed child across the rebuild. An empty switch starts at child 0.
			whichOne = gridSwitch.getWhichChild();
			gridSwitch.removeAllChildren();
		}
		
		Transform3D hack = new Transform3D();
		// Lowers the grid one unit on y.
		hack.setTranslation(new Vector3f(0f, -1f, 0f));
		TransformGroup tg = new TransformGroup(hack);
		
		Color3f prefGridColor = new Color3f();
		Ice3d.ice3dClient.getDefaultGridDimColor(prefGridColor);
		
		float min, max;
		// The grid spans 250 spacings each way, e.g. spacing 12 gives -3000..3000.
		min = -250.0f * spacing;
		max = 250.0f * spacing;
		
		GridPlane grid = new GridPlane(
			new Point3f(min, min, min),
			new Point3f(max, max, max),
			spacing, 
			new Colorf(prefGridColor.x, prefGridColor.y, prefGridColor.z));
		
		tg.addChild(grid);
	
		gridSwitch.addChild(tg);
		gridSwitch.setWhichChild(whichOne);
		
		Ice3dBaseClass.checkColorForGrid();
	}
	
	@Override
	public void propertyChanged(PropertyChangedEvent event)
	{
		// Only "Grid_Spacing" is handled, and its source is expected to be an IceFloatProperty.
		if(event.getPropertyName().equals("Grid_Spacing"))
		{
			IceFloatProperty grid = (IceFloatProperty)(event.getSource());
			float gridSpacing = grid.getValue();
			
			this.setGridSpacing(gridSpacing);
		}
	}
}
