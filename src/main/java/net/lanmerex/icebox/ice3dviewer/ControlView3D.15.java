package net.lanmerex.icebox.ice3dviewer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import javax.vecmath.Color3f;
import javax.vecmath.Vector3f;
import net.lanmerex.StatusDisplayable;
import net.lanmerex.appviews.CommandInterator;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.ice3dviewer.animation.AnimatingStateManager;
import net.lanmerex.icebox.ice3dviewer.generic3dviewer.Viewer3D;
import net.lanmerex.icebox.ice3dviewer.input.ConnexionNavigatorCanvas;
import net.lanmerex.icebox.ice3dviewer.postprocess.ColorFilter;
import net.lanmerex.icebox.ice3dviewer.postprocess.FrostedGlassFilter;
import net.lanmerex.icebox.ice3dviewer.screenshot.ScheduledScreenshot;
import net.lanmerex.icebox.ice3dviewer.xbox.ICEXboxController;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.lanmerex.utilities.Utility3D;
import net.dalmedex.icebox.utilities.ImageMemoryViewer;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.Camera;
import net.dalmedex.icescenegraph.cameras.bookmarks.Animation;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.images.GLTexture;
import net.dalmedex.render.RenderingLoop;
import net.dalmedex.ui.backgrounds.BackgroundsDialog;
import net.dalmedex.ui.cameras.bookmarks.BookmarksDialog;
import net.dalmedex.ui.gl.IvHudRefreshListener;
import net.dalmedex.xith.MemorySensitiveGroup;
import org.jagatoo.opengl.enums.TextureBoundaryMode;
import org.xith3d.loop.RenderLoop;
import org.xith3d.loop.opscheduler.OperationScheduler;
import org.xith3d.picking.AllPickListener;
import org.xith3d.picking.NearestPickListener;
import org.xith3d.render.BackgroundRenderPass;
import org.xith3d.render.Canvas3D;
import org.xith3d.render.CanvasPeer;
import org.xith3d.render.DefaultRenderer;
import org.xith3d.render.RenderPass;
import org.xith3d.render.RenderPassConfig;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Group;
import org.xith3d.scenegraph.GroupNode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Texture2D;
import org.xith3d.scenegraph.TextureUnit;
import org.xith3d.scenegraph.View;
import org.xith3d.utility.screenshots.ScreenshotCaptureCallback;

public class ControlView3D extends RenderLoop implements DataModelListener,
		StatusDisplayable,
		CommandInterator,
		NearestPickListener,
		AllPickListener,
		IvHudRefreshListener,
		ScreenshotCaptureCallback,
		PropertyChangedListener,
		ConnexionNavigatorCanvas,
		Viewer3D,
		RenderingLoop,
		ICEXboxController.XboxControllerListener  {

	// color filter weights per clay color: light gray, sepia
	private static final float[][] ClayModelWeights;
	private static final Vector3f TOP_VIEW_UP;
	Camera camera;
	/**
	 * One pass per background mapping type, indexed by its ordinal.
	 */
	private BackgroundRenderPass[] backgroundPass = new BackgroundRenderPass[3];
	private ScheduledScreenshot tempCurrentScreenshot;
	
	private Canvas3D canvas;
	private CanvasPeer cp;

	// HUD for ivDesktop
	IvDesktopHud ivHud = null;

	SceneGraphShaderManager sceneGraphShaderManager = null;

	private MemorySensitiveGroup solutionGroup = new MemorySensitiveGroup();
	private int listenerId;
	private Solution solution;

	// cameras
	private boolean enableSplineCameras = false;
	private AnimatingStateManager animatingManager = new AnimatingStateManager();

	private boolean cameraIsOnSpline = false;

	// background texture used for the custom gradient.
	private static Texture2D gradientTexture;

	// pending transparency update, guarded by update3DTransparencyLock.
	private static Object update3DTransparencyLock;
	private static String updateTransLayerId;
	private static float updateTransValue;
	private static boolean update3DTransparency;

	public static TextureUnit getGradienTexture(){
		if (gradientTexture == null) {
			 BufferedImage grad =
				        new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
				    for (int y = 0; y < grad.getHeight(); y++) {
				      // The shade runs from 255 in the top row to 0 in the bottom row of the
				      // 16-row image. For example, y = 5 gives 255 * (1 - 5/15) = 170.
				      int grayShade =
				          (int) (255f * (1 - y / (grad.getHeight() - 1f)));
				      if (grayShade > 255) grayShade = 255;
				      for (int x = 0; x < grad.getWidth(); x++) {
				    	  // Alpha is forced opaque and the same shade goes into red, green and
				    	  // blue, so every pixel is a gray.
				    	  grad.setRGB(x, y, 0xff000000 | (grayShade << 16)
				            | (grayShade << 8) | grayShade);
				      }
				    }
				    // If the pool throws, gradientTexture stays null and the next call builds the
				    // image again.
				    try {
				    gradientTexture=ImagePool.getImagePool().getTexture(grad,true);
				    gradientTexture.setBoundaryModes(TextureBoundaryMode.CLAMP_TO_EDGE, TextureBoundaryMode.CLAMP_TO_EDGE);
				    }catch (IOException e){
				    	// ignored
				    }

		}
		return Ice3dAppearance.getNewOrExistingTextureUnit(gradientTexture,null);
	}

	private static Shape3D originalPickedShape;

	public static Shape3D getPickedShape() {
		return originalPickedShape;
	}

	private Group previewBranch = new Group();

	public Group getPreviewBranch() {
		return previewBranch;
	}

	/**
	 * Only the latest request is kept. A second call before the render loop consumes it overwrites
	 * the layer id and value.
	 */
	public static void update3DTransparency(String updateTransLayerId, float updateTransValue) {
		synchronized (update3DTransparencyLock) {
			ControlView3D.updateTransLayerId = updateTransLayerId;
			ControlView3D.updateTransValue = updateTransValue;
			update3DTransparency = true;
			setNeedToRender();
		}
	}

	/**
	 * Volatile because the flag may be set from outside the event thread and read by the render
	 * loop.
	 */
	private static volatile boolean needToMarkClusters;
	public static void requestUpdateAllClusters() {
		// this could be invoked outside of the event thread.
		needToMarkClusters = true;
	}

	public enum ClayModelMode
	{MIXED_MODE,FULL_CLAY};

	private static ClayModelMode currentClayModelMode;
	private static int currentClayColorIndex;
	//grey is the default.
	public static String getCurrentClayModelTexture()
	{
		String result = "";
		// Any index other than 1 falls back to light gray.
		switch (currentClayColorIndex)
		{
		case 0: result = "light gray.jpg";break;
		case 1: result = "sepia.jpg"; break;
		default: result = "light gray.jpg"; break;
		}
		return result;
	}
	
	public static OperationScheduler getOpScheduler(){
		OperationScheduler os = null;
		ControlView3D cv = getControlView3D();
		if (cv!=null){
			os = cv.getOperationScheduler();
		}
		return os;
	}
	// finds the color filter among the renderer's post processes.
	public static ColorFilter getColorFilter (){
		// The filter is cached in a static field after the first hit. If no ColorFilter is found,
		// it stays null and the search repeats on the next call.
		if (colorFilter==null){
			ControlView3D cv3d = getControlView3D();
			POSTPROCESSES:
			for (Object op : cv3d.cp.getRenderPeer().getPostProcesses()){
				if (op instanceof ColorFilter){
					colorFilter = (ColorFilter) op;
					break POSTPROCESSES;
				}
			}
		}
		return colorFilter;
	}
	private static ColorFilter colorFilter;
	public void toggleClayModelMode(int preferredMode){
		ClayModelMode[] possibilities = ClayModelMode.values();
		if (preferredMode==-1){
			// -1 cycles to the next mode, wrapping around. Otherwise preferredMode is used
			// unchecked as an ordinal and must be 0 or 1.
			currentClayModelMode = possibilities[ (currentClayModelMode.ordinal()+1)%possibilities.length];
		}
		else 
		{
			currentClayModelMode = possibilities[preferredMode];
		}
		ColorFilter cf = getColorFilter();
		if (cf!=null){

			// Only FULL_CLAY turns the filter on; mixed mode leaves the scene unfiltered.
			switch (currentClayModelMode){
			case FULL_CLAY: cf.setEnabled(true);
			break;
			default:
			{
				cf.setEnabled(false);
				break;
			}
			}

		}

		Render3D.updateClayModelButtons();
		Render3D.updateInfoPanel();
		setNeedToRender();
	}
	public static ClayModelMode getCurrentClayModelMode()
	{
		return currentClayModelMode;
	}

	public static int getCurrentClayColorIndex(){
		return currentClayColorIndex;
	}
	
	public void toggleClayModelColor(int preferredColor){
		// -1 cycles through the weight rows. Any other value is stored unchecked and must be below
		// ClayModelWeights.length, or the weights lookup below throws.
		if (preferredColor == -1)
			currentClayColorIndex = (currentClayColorIndex+1)%ClayModelWeights.length;
		else
			currentClayColorIndex = preferredColor;
		Render3D.updateClayModelButtons();
		ColorFilter cf = getColorFilter();
		if (cf!=null){
			cf.setWeights(ClayModelWeights[currentClayColorIndex][0],ClayModelWeights[currentClayColorIndex][1],ClayModelWeights[currentClayColorIndex][2]);
		}
		//if the color changes, we will need to update the icon views
		if (Render3D.wasClayCatalogEncountered()){
			// The solution walk runs on the ICE event queue as a Command, not on the calling
			// thread.
			ICEEventQueue.scheduleEvent(new IceQueueExecutable() { 
				public void executeTask(){
					new Command(ControlView3D.this.solution,true)
					{
						protected boolean doAction() throws CommandException
						{
							boolean im = false;
							for(Enumeration ec = solution.breadthFirstEnumeration(); ec.hasMoreElements(); )
							{
								EntityObject eo = (EntityObject)ec.nextElement();
								if(eo!=null && eo instanceof BasicCatalogPart)
								{
									BasicCatalogPart bcp = (BasicCatalogPart)eo;
									if (bcp.fromClayModelCatalog()){
										//if image in this catalog uses a color, then force update.
										bcp.setDirty(ControlView3D.this.listenerId);
										im = true;
									}
								}
							}
							// Model events fire once after the walk, and only if at least one clay
							// part was marked.
							if (im){
								solution.fireModelEvents();
							}
							return true;
						}
					}.scheduleExecute(CommandModule.getIceConsole());
					}
			});

		}
		setNeedToRender();

	}

	public void enableFrostedGlass(boolean enabled){
		if (frostedGlassFilter != null) frostedGlassFilter.setEnabled(enabled);
	}

	private static FrostedGlassFilter frostedGlassFilter;

	public void addChild(Shape3D child) {
		if(solutionGroup != null)
			solutionGroup.addChild(child);
	}

	private static boolean updateBackgroundState;
	
	/**
	 * This only raises a flag. The work runs later inside the render loop.
	 */
	public void rendererUpdateBackgroundAccordingToOptions(){
		updateBackgroundState = true;
		setNeedToRender();
	}
	
	private void rendererUpdateBackgroundAccordingToOptionsInLoop(){
		switch(BackgroundsDialog.BACKGROUND_PAINT_TYPE){
		case GRADIENT:
		case IMAGE:{
			Color3f solid = new Color3f(BackgroundsDialog.SOLID_COLOR.x,BackgroundsDialog.SOLID_COLOR.y,BackgroundsDialog.SOLID_COLOR.z);
			if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE==BackgroundsDialog.BackgroundMappingType.HEMISPHERICAL){
				Color c = Ice3d.ice3dClient.getBackgroundHemisphereColor();
				// Hemispherical mapping replaces the dialog's solid colour with the client's
				// hemisphere colour, scaled from 0-255 to 0-1. For example, 128 becomes about
				// 0.502.
				solid.x = c.getRed()/255.f;
				solid.y = c.getGreen()/255.f;
				solid.z = c.getBlue()/255.f;
			}
			canvas.setBackgroundColor(solid.x,solid.y,solid.z);
			for (BackgroundRenderPass bgp : backgroundPass){
				Utility3D.forEachShape(bgp.getBranchGroup(), new Utility3D.ShapeCallback(){
					public void function(Shape3D shape){
						//and then we need to set the background plane's texture.
						Texture2D texture = getTextureAccordingToBackgroundOptions();
						// Window mapping tiles the image, so it wraps; every other mapping clamps
						// so the edges do not bleed.
						if (BackgroundsDialog.BACKGROUND_MAPPING_TYPE!=BackgroundsDialog.BackgroundMappingType.WINDOW){
							texture.setBoundaryModes(TextureBoundaryMode.CLAMP_TO_EDGE,TextureBoundaryMode.CLAMP_TO_EDGE);
						}
						else{
							texture.setBoundaryModes(TextureBoundaryMode.WRAP,TextureBoundaryMode.WRAP);
						}
						shape.getAppearance().setTextureUnit(0,Ice3dAppearance.getNewOrExistingTextureUnit(texture,null));
					}
				});
			}
			break;
		}
		default: canvas.setBackgroundColor(BackgroundsDialog.SOLID_COLOR.x,BackgroundsDialog.SOLID_COLOR.y,BackgroundsDialog.SOLID_COLOR.z);
		break;
		}

		// All three passes are switched off first so that at most one is on afterwards. The one
		// enabled below is picked by mapping-type ordinal, so the order of backgroundPass must
		// match BackgroundMappingType. A solid colour enables none.
		for (BackgroundRenderPass bgp : backgroundPass){
			bgp.setEnabled(false);
		}
		if (BackgroundsDialog.BACKGROUND_PAINT_TYPE!=BackgroundsDialog.BackgroundPaintType.SOLID_COLOR){
			switch(BackgroundsDialog.BACKGROUND_MAPPING_TYPE){
			case WINDOW:{
				RenderPassConfig rpc = backgroundPass[BackgroundsDialog.BACKGROUND_MAPPING_TYPE.ordinal()].getConfig();
				// For example, a 1600 x 900 canvas gives about 1.78. This is float division, so a
				// zero height gives infinity rather than an exception.
				final float aspect = Ice3d.ice3dClient.get3dCanvasWidth()/(float)Ice3d.ice3dClient.get3dCanvasHeight();
				rpc.setScreenScale(aspect);

				Utility3D.forEachShape(backgroundPass[BackgroundsDialog.BACKGROUND_MAPPING_TYPE.ordinal()].getBranchGroup(), new Utility3D.ShapeCallback()
				{
					public void function(Shape3D child)
					{
						//note, we need to get the parent transform group, and then set it's rotate.
						GroupNode gn = child.getParent();
						if (gn instanceof org.xith3d.scenegraph.TransformGroup){
							org.xith3d.scenegraph.TransformGroup tg = (org.xith3d.scenegraph.TransformGroup)gn;
							org.xith3d.scenegraph.Transform3D t3d = tg.getTransform();

							// GRADIENT_ANGLE is in degrees and is applied negated about z. For
							// example, 90 becomes a rotation of -pi/2.
							t3d.rotAxis(0,0,1,-(float)Math.toRadians(BackgroundsDialog.GRADIENT_ANGLE));

							tg.setTransform(null);
							tg.setTransform(t3d);
						}
						//first we need to recalculate the planar size and the uv size

						float[] params = new float[2];
						BackgroundsDialog.calcBackgroundRectForWindow(params,aspect);

						float[] uCoords = new float[2];
						float[] vCoords = new float[2];

						BackgroundsDialog.calcUCoordFromHorzTile(uCoords);
						BackgroundsDialog.calcVCoordFromVertTile(vCoords);

						Geometry geo = child.getGeometry();
						float[] texCoords = geo.getTexCoordRefFloat(0);
						// There are two floats per corner, in the order bottom-left, bottom-right,
						// top-right, top-left. This must stay in step with the vertex order
						// written below.
						texCoords[0] = uCoords[0]; texCoords[1] = vCoords[0];
						texCoords[2] = uCoords[1]; texCoords[3] = vCoords[0];
						texCoords[4] = uCoords[1]; texCoords[5] = vCoords[1];
						texCoords[6] = uCoords[0]; texCoords[7] = vCoords[1];
						geo.setTextureCoordinates(0,0,2,texCoords);

						float[] coordinates = geo.getCoordRefFloat();
						// The quad is centred on the origin at z = 0, with params[0] as width and
						// params[1] as height. For example, params {4, 2} spans x from -2 to 2 and
						// y from -1 to 1. The corner order matches the texture coordinates above.
						coordinates[0]=-params[0]/2;coordinates[1]=-params[1]/2;coordinates[2]=0;
						coordinates[3]=params[0]/2;coordinates[4]=-params[1]/2;coordinates[5]=0;
						coordinates[6]=params[0]/2;coordinates[7]=params[1]/2;coordinates[8]=0;
						coordinates[9]=-params[0]/2;coordinates[10]=params[1]/2;coordinates[11]=0;
						geo.setCoordinates(0,coordinates);

					}
				});
				break;
			}
			default:{
				break;
			}
			}
			this.backgroundPass[BackgroundsDialog.BACKGROUND_MAPPING_TYPE.ordinal()].setEnabled(true);
		}

		requestUpdateAllClusters();
		setNeedToRender();
	}
	
	/**
	 * One empty Animation is added back so the list is never left empty.
	 */
	public static void clearBookmarks(){
		ArrayList<Animation> allAnimations = getAnimations();
		allAnimations.clear();
		allAnimations.add(new Animation());
		BookmarksDialog.refreshBookmarksDialog();
	}
	// the hud is shown only when the current animation has more than one bookmark.
	public void setIvDesktopHudVisibility(){
		if (ivHud!=null){
			// The HUD shows only for two or more bookmarks; none, one or a null list hides it.
			if ((getCurrentAnimationBookmarks()!=null)&&(getCurrentAnimationBookmarks().size()>1))
			{
				ivHud.show();
			}
			else{
				ivHud.hide();
			}
			setNeedToRender();
		}
	}

	/**
	 * A trailing animation with no bookmarks is dropped first so the placeholder does not sit
	 * among the loaded animations.
	 */
	public static void appendBookmarksDuringOpen(ArrayList<Animation> animationList){
		ArrayList<Animation> allAnimations = getAnimations();
		if (allAnimations.size()>=1){
			Animation maybeEmpty = allAnimations.get(allAnimations.size()-1);
			if (maybeEmpty.getBookmarks().size()==0){
				allAnimations.remove(maybeEmpty);
			}
		}
		addAnimationsCore(animationList, allAnimations,true);

	}
	private static void recaptureScreenShots(ArrayList<Animation> listToProcess){
		for (Animation animation : listToProcess){
			for (BookmarkScene bookmark : (ArrayList<BookmarkScene>) (ArrayList) animation.getBookmarks()){
				bookmark.refreshScreenshotThumbnail();
			}
		}
	}
	/**
	 * An empty target always ends up non-empty: it gets the given list, or a single new Animation
	 * if that list is null or empty. When recaptureForXprod is set, thumbnails are refreshed and a
	 * lone empty animation is not appended.
	 */
	private static void addAnimationsCore(ArrayList<Animation> listToProcess,ArrayList<Animation> targetList,boolean recaptureForXprod){
		if (targetList.size()==0){
			
			if ((listToProcess!=null)&&(listToProcess.size()!=0)){
				targetList.addAll(listToProcess);
			}
			else{
				targetList.add(new Animation());
			}
		}
		else{
			if (recaptureForXprod){
				recaptureScreenShots(listToProcess);
				if ((listToProcess.size()!=1)||(listToProcess.get(0).getBookmarks().size()!=0)){
					targetList.addAll(listToProcess);
				}
			}
			else{
				targetList.addAll(listToProcess);
			}
		}
		BookmarksDialog.refreshBookmarksDialog();
	}

	public static void setBookmarksDuringOpen(ArrayList<Animation> animationList) {
		ArrayList<Animation> allAnimations = getAnimations();
		allAnimations.clear();
		addAnimationsCore(animationList,allAnimations,false);

	}
	public static void getImagesFromSceneGraph(ArrayList<ImageMemoryViewer.ImageNode> imageCollection){
		ControlView3D cv3d = getControlView3D();
		if (cv3d!=null){
			Utility3D.traverseCollectImages(cv3d.getRoot(),imageCollection);
		}
	}

	///cameras

	public Camera getCamera() {
		return camera;
	}

	@Deprecated
	public void enableSplineCameras(boolean enable) {
		enableSplineCameras = enable;
		cameraIsOnSpline = false;
		// The spline flag is cleared either way; splines are rebuilt only when enabling.
		if (enableSplineCameras) {
			refreshSplines();
		}

	}



	private Vector3f getTopViewUpVector() {
		return TOP_VIEW_UP;
	}

	public int getWidth() {
		// Never reports less than 30 pixels, even when the peer is smaller or zero.
		return Math.max(30, cp.getWidth());
	}
	public int getHeight() {
		return Math.max(30,cp.getHeight());
	}

	public IvDesktopHud getIvDesktopHud(){
		return ivHud;
	}

	public void hideAnnotation(){
		if (ivHud!=null){
			ivHud.hideAnnotation();
		}
	}
	public void showAnnotation(GLTexture toShow){
		if (ivHud!=null){
			ivHud.showThisAnnotationTexture(toShow);
		}
	}

	public void hudRefreshState(boolean hudOn){

		animatingManager.setAnimatingState(AnimatingStateManager.AnimatingStates.HUD_ON, hudOn);
	}

	public void hideIvDesktopHud(){
		if (ivHud!=null){

			ivHud.hide();
			setNeedToRender();
		}

	}
	public void showIvDesktopHud(){
		if (ivHud!=null){
			setIvDesktopHudVisibility();
			setNeedToRender();
		}

	}
	public void enableIvDesktopHud(boolean enable){
		if (ivHud!=null)
			ivHud.setEnabled(enable);
	}
	// moves the view to the scheduled screenshot's camera before capturing.
	public void setupViewForScreenCapture(View v){
		// Does nothing unless a screenshot is scheduled. The finally releases the write lock even
		// if a step throws.
		if (tempCurrentScreenshot!=null){
			try{
				getWriteLock();
				sceneGraphShaderManager.setGlobalUniformCameraPos(tempCurrentScreenshot.getEye());

				setupCameraPositionDependentItems(tempCurrentScreenshot.getEye(),true,true);
				
				v.getTransform().lookAt(tempCurrentScreenshot.getEye().x, tempCurrentScreenshot.getEye().y, tempCurrentScreenshot.getEye().z,
						tempCurrentScreenshot.getTarget().x, tempCurrentScreenshot.getTarget().y, tempCurrentScreenshot.getTarget().z,
						tempCurrentScreenshot.getUp().x,tempCurrentScreenshot.getUp().y,tempCurrentScreenshot.getUp().z);
				// Atoms of every render pass are re-sorted against the new view transform, since
				// the camera just moved.
				screenCaptureSortAtoms(v);
			}
			finally{
				releaseWriteLock();
			}
		}
	}
	private void screenCaptureSortAtoms(View v){
		org.xith3d.scenegraph.Transform3D viewTransform = v.getTransform();
		for (RenderPass rp :(List<RenderPass>) (List) canvas.getRenderer().getRenderPasses()){
			((DefaultRenderer)(Object)canvas.getRenderer()).sortAllAtoms(rp,viewTransform);
		}
	}
	/**
	 * This mirrors setupViewForScreenCapture and puts the live camera back. The shader camera
	 * position is reset last.
	 */
	public void restoreViewPostCapture(View v){
		if (tempCurrentScreenshot!=null){
			try {
				getWriteLock();
				setupCameraPositionDependentItems(camera.getCameraOrigin(),true,true);
				v.getTransform().lookAt(camera.getCameraOrigin().x, camera.getCameraOrigin().y, camera.getCameraOrigin().z, 
						camera.getCameraTarget().x, camera.getCameraTarget().y, camera.getCameraTarget().z, 
						camera.getCameraUpVector().x,camera.getCameraUpVector().y,camera.getCameraUpVector().z);
				screenCaptureSortAtoms(v);
				sceneGraphShaderManager.setGlobalUniformCameraPos(getCameraPosition());
			} finally {
				releaseWriteLock();
			}
		}
	}

}
