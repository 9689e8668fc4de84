package net.lanmerex.icecad;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentListener;
import java.awt.event.FocusListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuListener;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.StampableSolutionInterface;
import net.lanmerex.icebox.ice2dViewer.IceToolbarButton;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.LightingOptions;
import net.lanmerex.icebox.ice3dviewer.LightingOptionsListener;
import net.lanmerex.icebox.ice3dviewer.ShaderManager;
import net.lanmerex.icelib.config.IceBoxConfig.IceBoxProperties;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.filehandling.UserConfigurationProperties;
import net.lanmerex.icelib.main.LazySolution;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.VisibleSolutionInterface;
import net.lanmerex.icelib.ui.ImageSelectorForBackGrounds;
import net.lanmerex.icelib.ui.ImageToolButton;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;
import net.dalmedex.IceRender;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.finalrender.AutoRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptions;
import net.dalmedex.finalrender.FinalRenderOptionsDialog;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icescenegraph.Ice3d;
import net.dalmedex.icescenegraph.cameras.bookmarks.BookmarkScene;
import net.dalmedex.ui.gl.IvHud;

import org.apache.log4j.Logger;
import org.xith3d.scenegraph.Shape3D;

/**
 * Render3D -- 3D drawing frame
 */
public class Render3D extends JFrame 
	implements Runnable, WindowListener, MenuListener, ComponentListener, FocusListener, 
	ActionListener, SelectionListener, StampableSolutionInterface, PropertyChangedListener, WindowConfigurable,   MouseMotionListener, LightingOptionsListener, MouseListener{
	private static Logger logger = Logger.getLogger(Render3D.class);

	private Solution solution;		// Solution handle  
	private JMenuBar menuBar;				// Menu bar handle
	private JMenu debugMenu;
	JCheckBoxMenuItem classicStyleMenuItem;
	JCheckBoxMenuItem revealStyleMenuItem;
	JMenuItem settings3DStylesMenuItem;


	private JLabel lblSpeed;
	private IceToolbarButton spinButton;
	private JButton lightingButton;
	private JButton toggleCamControlsPictureButton;
	private ControlView3D controlView3D;
	private static Render3D instance = null;			///< keep unique instance, this is for 3D

	private int configurableWidth;
	private int configurableHeight;
	
	private static float chromeReflectivity;

	public static boolean showPickedUV3 = false;
	private JCheckBoxMenuItem showPickedUV3CheckBox = new JCheckBoxMenuItem(showPickedUV3Action);

	private JCheckBoxMenuItem dofEnabledCheck = new JCheckBoxMenuItem("Depth of Field effect on");
	private JMenuItem dofEditDialogMenuItem = new JMenuItem("Edit Depth of Field...");

	
	private JCheckBoxMenuItem autoPlaceLights = new JCheckBoxMenuItem("Automatically add lights");

	private JCheckBoxMenuItem toggleCamControlsCB;
	// Check box menu items for the render presets, and for the automatic render presets.
	private ArrayList<JCheckBoxMenuItem> iceRenderPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();
	private ArrayList<JCheckBoxMenuItem> iceRenderAutoPresetCheckMenuItem = new ArrayList<JCheckBoxMenuItem>();

	private static boolean isDebugPickingLocationsAllEnabled = false;
	private static boolean isShowClusterCenterLocationsDebug = false;
	private static boolean isDebugPickingLocationsNearestEnabled = false;
	
	private static FinalRenderOptions.Styles3DEnum current3dStyle;

	private static boolean firstTimeDebugMenuOn;
	
	
	/**
	 * Sets the texture scale token (index 2) of the shape's user data.
	 */
	public static void setUserDataTextureScale(Shape3D d, String textureScale){
		// The user data layout is material?texture?scale, at indexes 0, 1 and 2.
		setUserDataToken( d, 2, textureScale);
	}
	
	
	/** 
	 * Sets the texture token (index 1) of the shape's user data.
	 */
	public static void setUserDataTexture(Shape3D d, String texture){
		setUserDataToken( d, 1, texture);
	}
	
	/**
	 * Replaces the token at index in the '?' separated user data of the shape.
	 */
	private static void setUserDataToken(Shape3D d, int index, String token){
		if(d == null) return;
		StringBuilder sb = new StringBuilder();
		String s = (String) d.getUserData();

		// With no user data, three blank tokens stand in for material, texture and scale, so any
		// of indexes 0 to 2 can be set. For example, setting the texture on an empty shape gives "
		// ?oak? ".
		String[] list = s != null ? s.split("\\?") : new String[]{" "," "," "};
		for(int i = 0; i < list.length; i++){
			if(i == index)
				sb.append(token);
			else
			sb.append(list[i]);
			// The '?' goes only between tokens, so "a?b?c" with index 1 and token "x" becomes
			// "a?x?c". An index at or past the token count adds nothing, and the data is rebuilt
			// as it was.
			if(i + 1 < list.length)
				sb.append("?");
		}
		d.setUserData(sb.toString());
	}

	/**
	 * Sets the material token (index 0) of the shape's user data.
	 */
	public static void setUserDataMaterial(Shape3D d, String material){
		setUserDataToken( d, 0, material);
	}
	
	
	public static String getUserDataScale(Shape3D d){
		return getUserDataToken((String)d.getUserData(),2);//iceScale
	}
	
	public static String getUserDataMaterial(Shape3D d){
		return getUserDataToken( (String)d.getUserData(), 0);//material
	}
	
	
	public static String getUserDataTexture(Shape3D d){
		String s =  getUserDataToken( (String)d.getUserData(), 1);//texture
		// A texture name ending in '*' is returned with one space appended, so "oak*" reads as
		// "oak* ".
		if( s!=null && s.endsWith("*") ){
			s += " ";
		}
		
		return s;
	}	
	
	
	/**
	 * @param s
	 * @param index
	 * @return token at index
	 */
	private static String getUserDataToken(String s, int index){
		String result = null;
		if(s != null){
			String [] tokens = s.split("\\?");
			// Tokens are trimmed, so the blank placeholders read back as empty strings. The index
			// must be below the token count of the stored string.
			result = tokens[index].trim();
		}
		
		return result;
	}

	/**
	 * get the chrome reflectivity for the application
	 * @return
	 */
	public static float getChromeReflectivity() {
		return chromeReflectivity;
	}




	/**
	 * Sets 3D style (classic, reveal, etc)  
	 * @param value -1 is for next, any other value between 0 and array size will set it
	 */
	private static void set3dStyle(int value){
		FinalRenderOptions.Styles3DEnum[] stylesList = FinalRenderOptions.Styles3DEnum.values();
		if (value==-1){
			// -1 steps to the next enum value and wraps from the last ordinal back to 0. This
			// needs current3dStyle to be set already. Any other value must be a valid ordinal.
			current3dStyle = stylesList[(current3dStyle.ordinal()+1) % stylesList.length];
		} else {
			current3dStyle = stylesList[value];
		}

		logger.info("current 3d style = " + current3dStyle);
		update3DStyleUI();

		// Lighting and frosted glass are on only for REVEAL. Every other style turns both off.
		boolean isReveal = false;
		if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL)
			isReveal = true;
		LightingOptions.setLightingEnabled(isReveal);
		LightingOptions.setFrostedGlassEnabled(isReveal);

		// Marks the view for redraw so the new style shows without waiting for other input.
		ControlView3D.setNeedToRender();
	}
	
	/**
	 * Update UI items whenever current3dStyle changes. Call this when switching to 3D so that it reflects the
	 * current style when starting up.
	 */
	public static void update3DStyleUI(){
		// Does nothing until the frame exists, so it must be called again when switching to 3D to
		// pick up the stored style.
		Render3D instance = Render3D.getInstance();
		if (instance != null){
			instance.classicStyleMenuItem.setSelected(current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC);
			instance.revealStyleMenuItem.setSelected(current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL);
			if (instance.settings3DStylesMenuItem != null){
				if (current3dStyle == FinalRenderOptions.Styles3DEnum.CLASSIC){
					instance.settings3DStylesMenuItem.setText("Classic Style Settings...");
				} else if (current3dStyle == FinalRenderOptions.Styles3DEnum.REVEAL){
					instance.settings3DStylesMenuItem.setText("Reveal Style Settings...");
				}
			}
			if (instance.lightingButton != null){
				switch (current3dStyle) {
					case CLASSIC:
						instance.lightingButton.setIcon(IconConstants.ICE3D_3D_STYLE_CLASSIC);
						break;
					case REVEAL:
						instance.lightingButton.setIcon(IconConstants.ICE3D_3D_STYLE_REVEAL);
						break;
				}
			}
		}
	}

	
	public void disableLightingButtons(){
		if (lightingButton != null){
			lightingButton.setEnabled(false);
			classicStyleMenuItem.setEnabled(false);
			revealStyleMenuItem.setEnabled(false);
			logger.info("lighting buttons disabled for light build");
		}
	}
	
	public void enableLightingButtons(){
		if (lightingButton != null){
			lightingButton.setEnabled(true);
			classicStyleMenuItem.setEnabled(true);
			revealStyleMenuItem.setEnabled(true);
			logger.info("lighting buttons enabled after light build");
		}
	}
	
	/**
	 * Refreshes the lighting and shaders.
	 */
	public void refreshShaders(){
        LightingOptions.setLightingError(false);	// Reset lighting error
    	ShaderManager.getInstance().refreshAllShaders();
    	controlView3D.rebuildLighting();
	}

	
	/**
	 * Opens the IceRender settings for the current 3D style on a separate thread.
	 */
	private static void openIceRenderSettings(FinalRenderOptionsDialog.RenderSettingsContext settingsCont){
		// The settings dialog is opened off the calling thread. getInstance() is read when the
		// thread runs, not when it is created.
		Thread aThread = new Thread() {
			public void run() {	
				IceRender.openFinalRenderOptions(getInstance(), current3dStyle, FinalRenderOptions.RenderStylesEnum.PHOTO,  settingsCont);

			}
		}; 

		aThread.start();	
	}

	/**
	 * Updates the depth of field check box of the current instance.
	 */
	public static void dofSetEnabled(boolean enabled){
		Render3D render3D = Render3D.getInstance();
		if (render3D != null){
			render3D.dofEnabledCheck.setSelected(enabled);
		}
	}


	public JMenuItem getDOFEditItem(){
		return dofEditDialogMenuItem;
	}
	
	/**
	 * Common place for updating what depends on control vars read from UserConfigurationProperties. 
	 */
	public void updateDependentOnScreenControls(){
 		float fov = ControlView3D.getCameraFieldOfViewHorzAngle();
		// The field of view is pushed to the 3D client before the HUD is resized, so the HUD
		// controls show the new angle.
		Ice3d.ice3dClient.updateFOV(fov);
		IvHud flyHud = ControlView3D.getAnInstance().getIvDesktopHud();
		if (flyHud != null) { // the HUD may be null
			flyHud.updateDimensions();
			flyHud.updateFovUIControls();

		}
	}

	/**
	 * Shows or hides camera controls.
	 * @param showControls
	 * @param bookmarkScene: receives the scene to add bookmarks and new bookmark button
	 */
	public static void showCameraControls(boolean showControls, BookmarkScene bookmarkScene){
		IvHud flyHud = ControlView3D.getAnInstance().getIvDesktopHud();
		if (flyHud != null) { // the HUD may be null
			if (showControls){
				flyHud.showDOFUI(bookmarkScene);
			} else {
				flyHud.hideDOFUI();
			}

			Render3D render3D = Render3D.getInstance();
			if (render3D != null){
				// The checkbox mirrors the HUD's actual state after the change, not the requested
				// value.
				render3D.toggleCamControlsCB.setSelected(flyHud.isShowdofui());

				if (render3D.toggleCamControlsPictureButton != null){
					if (flyHud.isShowdofui()){
						render3D.toggleCamControlsPictureButton.setIcon(IconConstants.ICE3D_CAMERA_CONTROLS_ON_ICON);
					} else {
						render3D.toggleCamControlsPictureButton.setIcon(IconConstants.ICE3D_CAMERA_CONTROLS_OFF_ICON);
					}
				}
			}
		}
		
		// A redraw is requested even when there is no HUD.
		ControlView3D.setNeedToRender();
	}
	
	/**
	 * Toggle camera controls
	 */
	private void toggleCameraControls(){
		IvHud flyHud = ControlView3D.getAnInstance().getIvDesktopHud();
		if (flyHud != null) { // the HUD may be null
			// The toggle is driven by the HUD's own state, not the checkbox, so the two cannot
			// drift apart.
			boolean show = !flyHud.isShowdofui();
			showCameraControls(show, null);
		} 
	}

	/**
	 * Computes a small render resolution of width 320 keeping the aspect ratio of the render window.
	 * @param options: IceRender options. Nothing is done if null.
	 * @param out_width: a[0] returns the small width.
	 * @param out_height: a[0] returns the small height, based on the aspect ratio.
	 */
	public void getSmallRenderRes(FinalRenderOptions options, int[] out_width, int[] out_height ) {
		if (options != null && out_width != null && out_height != null) {
			int inWidth = 320;
			int inHeight = 240;
			
			// With the 3D-window size choice, the live bounds of the render component are used. If
			// the renderer or its component is absent, this falls back to 320x240.
			if (options.getInt("windowResChoice") == FinalRenderOptions.WindowResolution.WINDOW_3D_SIZE.ordinal()) {
				if (IceRender.iceRenderClient != null) {
					Component comp3d = IceRender.iceRenderClient.get3dComponent();
					if (comp3d != null) {
						Rectangle bounds3d = comp3d.getBounds();
						inWidth = bounds3d.width;
						inHeight = bounds3d.height;
					}
				}
			} else {
				 inWidth = options.getInt("windowWidth");
				 inHeight = options.getInt("windowHeight");
			}
			int outWidth = 320;
			// The height keeps the input aspect ratio and is rounded to the nearest pixel, so
			// 1024x768 gives 320x240 and 1920x1080 gives 320x180. inWidth must be positive.
			int outHeight = (int) (outWidth * inHeight / (float) inWidth + 0.5f);
			out_width[0] = outWidth;
			out_height[0] = outHeight;
		}
	}

	/**
	 * Updates the menu items related to rendering, to reflect the current options.
	 * @param options: the render options, may not be null
	 */
	public void updateMenuItems(FinalRenderOptions options) {
		for (int i = 0; i < iceRenderPresetCheckMenuItem.size(); i++) {
			iceRenderPresetCheckMenuItem.get(i).setSelected(false);
		}
		// presetSettings must be a valid index into the preset items. Every item is cleared first
		// so that exactly one stays checked.
		iceRenderPresetCheckMenuItem.get(options.presetSettings).setSelected(true);
		
		autoPlaceLights.setSelected(options.getBoolean("enableArrayOfLights"));
		
		if (IceBoxConfiguration.isRendererEnabled()) {
			if (IvHud.getAvailableInstance() != null) {
				toggleCamControlsCB.setSelected(IvHud.getAvailableInstance().isShowdofui());
			}
		}
		
		ControlView3D.updateDOFFromRenderOptions(options);
	}
	
	/**
	 * Updates the text for the custom 3D auto render setting with its width and height.
	 * Will ask options to update to use current screen size first
	 */
	private void updateAutoRenderCustomMenuItem(){
		AutoRenderOptions options = IceRender.getAutoOptionsToRenderWith();
		if (options != null){
			int width = options.getWidth();
			int height = options.getHeight();
			
			// The current canvas size is written back into the options, so later renders use the
			// same size the menu text shows.
			if (options.useCurrentScreenSize()){
				width = Ice3d.ice3dClient.get3dCanvasWidth();
				height = Ice3d.ice3dClient.get3dCanvasHeight();

				options.setWidth(width);
				options.setHeight(height);
			}
			
			if (iceRenderAutoPresetCheckMenuItem != null && width > 0 && height > 0){
				// The last auto preset item is the custom entry. Its label is left alone while
				// either size is unknown (zero or less).
				iceRenderAutoPresetCheckMenuItem.get(iceRenderAutoPresetCheckMenuItem.size() - 1).setText("Custom (" + width + "x" + height + ")");
			}
		}
	}

	/**
	 * @return whether picking locations are active. 
	 */
	public static boolean isShowPickingLocationsAllActive() {
		return isDebugPickingLocationsAllEnabled;
	}
	
	public static boolean isShowClusterCenterLocationsDebug(){
		return isShowClusterCenterLocationsDebug;
	}
	
	/**
	 * @return whether picking locations are active. 
	 */
	public static boolean isShowPickingLocationsNearestActive() {
		return isDebugPickingLocationsNearestEnabled;
	}

	public JMenuBar get3dMenuBar() {
		return menuBar;
	}
	
	public JMenu getDeveloperMenu(){
		return debugMenu;
	}
	
	public void toggleDeveloperDefaults(boolean isOn){
		 // showPickedUV3 is forced on only the first time the debug menu is turned on. After that,
		 // the user's choice is kept.
		 if (isOn && firstTimeDebugMenuOn){
			 firstTimeDebugMenuOn = false;				// only applied the first time the debug menu is turned on
			 showPickedUV3 = true;
		 }
		 
		 if (showPickedUV3CheckBox != null){
			 showPickedUV3CheckBox.setSelected(showPickedUV3);
		 }
	}
	
	public void actionPerformed(ActionEvent e){
		
	}
	
	private void getChosenFloorImage(){
		ImageSelectorForBackGrounds imageSelector = null;
		String selectedImageName = null, selectedImagePath = null;
		String path = Path.ICE_FLOOR_IMAGES;        // Floor image contents
		File dir = new File(path);
				
		// Hidden entries (leading '.') are left out. dir.list returns null if the path is not a
		// readable directory, so the floor image folder must exist.
		String[] children = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return !name.startsWith(".");
			}
		});

		Vector<String> myPathVec = new Vector<String>();
		Vector<String> myNameVec = new Vector<String>();
		for (int i = 0; i < children.length; i++) {
			myNameVec.add(children[i]);
			myPathVec.add(dir + "/" + children[i]);
		}
		
		imageSelector = ImageSelectorForBackGrounds.getImageSelector(controlView3D.getParentFrame(),controlView3D,myNameVec,myPathVec,"Background Floor Chooser",true,  
				solution.getUserImageObjectMap(), solution); 
		selectedImageName = imageSelector.getSelectedImageName();
		selectedImagePath = imageSelector.setSelectedImagePath();		
		String pathImage = selectedImagePath + "/" + selectedImageName;
		if (selectedImageName != null && imageSelector.isImageChosen() == true) {
			float freqX = imageSelector.getFreqX();
			float freqY = imageSelector.getFreqY();
			String flip = imageSelector.getFlip();
			int imageNumber = imageSelector.getImageNumber();
			// An image chosen from the file chooser also saves its frequencies, flip and file name
			if (imageSelector.isChosenFromFile() == false  && pathImage != null)  {
				controlView3D.getCanvasListener().changeFloorTexture(pathImage, freqX,  freqY, flip, imageNumber, imageSelector.isChosenFromFile());	
				if (IceBoxProperties.isValid()) {
					IceBoxProperties.setProperty("LastFloorImageNumber", imageNumber + "");
					IceBoxProperties.setProperty("LastFloorFile", "null");
				}
			}
			else {
				controlView3D.getCanvasListener().changeFloorTexture(selectedImageName, freqX,  freqY, flip, imageNumber, imageSelector.isChosenFromFile());
				if (IceBoxProperties.isValid()) {
					IceBoxProperties.setProperty("LastFloorFile", selectedImageName);
					IceBoxProperties.setProperty("LastFloorFreqX", Float.toString(freqX));
					IceBoxProperties.setProperty("LastFloorFreqY", Float.toString(freqY));
					IceBoxProperties.setProperty("LastFloorFlip", flip);
					// -1 as the image number marks a floor taken from a file rather than a
					// built-in image.
					IceBoxProperties.setProperty("LastFloorImageNumber", "-1");
				}
			}
		}
	}
	
	private String getChosenSkyImage(){
		ImageSelectorForBackGrounds imageSelector = null;
		String selectedImage = null;

		String path = Path.ICE_SKY_IMAGES;        // Sky image contents
		File dir = new File(path);
				
		// Only .jpg and .png files are offered, matched without regard to case.
		String[] children = dir.list(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				name = name.toLowerCase(); //case-insensitive comparison
				return ((!name.startsWith(".")) && (name.endsWith(".jpg") || name.endsWith(".png")));
			}
		});

		Vector<String> myPathVec = new Vector<String>();
		Vector<String> myNameVec = new Vector<String>();
		for (int i = 0; i < children.length; i++) {
			myNameVec.add(children[i]);
			myPathVec.add(dir +""+ File.separatorChar + children[i]);
		}
		
		imageSelector = new ImageSelectorForBackGrounds(controlView3D.getParentFrame(),controlView3D, myNameVec,myPathVec,"Background Sky Chooser",false,null, solution); 
		selectedImage = imageSelector.getSelectedImage();
		if (imageSelector.isChosenFromFile() == false  && selectedImage != null) {
			for (int i = 0; i < children.length; i++) {
				// The selector returns the name without its extension. Matching it back to the
				// folder listing recovers the real file extension.
				if (children[i].substring(0, children[i].lastIndexOf('.')).equalsIgnoreCase(selectedImage)) {
					//If is a pic from the dropdown
					return path + children[i];
				}
			}
			// Falls back to .jpg when no listed file matches the chosen name.
			return path + File.separatorChar + selectedImage + ".jpg";
		}
		return selectedImage;
	}

	/**
	 * Clean the glass.
	 */
	public void cleanView(Solution s){
		getIce3dPanel().cleanView(s);
	}

	/**
	 * Sets the speed label text
	 * @param speed
	 * @param rotation
	 */
	public void setSpeedLabel(float speed, float rotation){
		// Always four decimals, so 0.5 shows as "0.5000".
		DecimalFormat df = new DecimalFormat("0.0000");
		lblSpeed.setText("Speed: "+ df.format(speed) +" Rotation: " + df.format(rotation));
	}
	
	public JLabel getLblSpeed(){
		return this.lblSpeed;
	}
	
	
	/**
	 * Show 3D view without setting the window location
	 * @param s
	 * @param width
	 * @param height
	 */
	public static void show3DView(final Solution s, final int width, final int height, 
								final boolean keepOldSize, final IceBoxMainPanel mainPanel) {
		show3DView(s, width, height, keepOldSize, mainPanel, false, 0, 0);
	}


	/**
	 * Show 3D view later on the event thread; the window location is set only if setLocation is true.
	 * @param s
	 * @param width
	 * @param height
	 */
	public static void show3DView(final Solution s, final int width, final int height, 
								final boolean keepOldSize, final IceBoxMainPanel mainPanel, final boolean setLocation, final int locationX, final int locationY) {
		// All frame creation, sizing and placement run on the Swing event thread.
		Runnable runnable = new Runnable() {
			public void run() {
				Render3D instance = getInstance(s, new Dimension(width,height), mainPanel);
				instance.show3DView(width, height, keepOldSize);
				
				if (setLocation) {
					instance.setLocation(locationX, locationY);
					instance.validate();
					// Gives keyboard focus back to the main panel after the 3D window is placed.
					mainPanel.grabFocus();
				}
			}
		};

		SwingUtilities.invokeLater(runnable);
	}

	public void show3DView(final int width, final int height, final boolean keepOldSize) {

		try {
			setConfigurableDimensions(width, height);
			// Dimensions are stored and the window is registered before show3D() runs. An
			// exception here is logged, and the frame is still sized and shown.
			WindowProperties.register(this);
			show3D();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (!keepOldSize) {
			this.setSize(width, height);
		}
		this.setVisible(true);

		// Restore the frame if it is iconified
		if (getState()==Frame.ICONIFIED){
			this.setState(Frame.NORMAL);
		}
	}

	
	private void setConfigurableDimensions(int width, int height) {
		configurableWidth = width;
		configurableHeight = height;
	}

	
	public void setStampableSolution(ImageToolButton imageTool) {

		VisibleSolutionInterface vSol = imageTool.getSolInterface();
		// A LazySolution is unwrapped to its Solution. Any other kind of interface leaves the
		// stampable solution unchanged.
		if(vSol instanceof Solution) {
			controlView3D.setStampableSolution((Solution)vSol);
		}
		else if(vSol instanceof LazySolution) {
			controlView3D.setStampableSolution(((LazySolution)vSol).getSolution());
		}

	}
	
	
	public void setStampableSolutionNoClone(ImageToolButton imageTool) {
		controlView3D.setStampableSolution((Solution)imageTool.getSolInterface());
	}
	
	public void selectionChanged(SelectionEvent e) {
		ControlView3D.setNeedToRender();

		// Computed on the calling thread and captured as final, so the Swing task sees the values
		// from the moment of the event.
		final boolean entitySelected = getSolution().getSelectedEntityCount() > 0;
	    
	    if (controlView3D != null){			// This is for controlView3D creation time
        	
	    	// view state 1 is the overhead view
	    	final boolean isOverhead = (controlView3D.getViewState() ==  1);	
	    	SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					// The spin button is enabled only when something is selected and the view is
					// not overhead.
					setSpinButtonEnabled(entitySelected && !isOverhead);
				}
	    	});
        }
	}

	
	public void setSpinButtonEnabled(boolean enabled) {
		if (spinButton != null){
			spinButton.setEnabled(enabled);
		}
	}

	public void cancel3D() {
		if(controlView3D!=null) controlView3D.cancelStamp();
	}

	/**
	 * Pastes into the current solution through the command module.
	 */
	public void paste(int stamp) {
		controlView3D.getCommandModule().executePasteCommand(solution, this, stamp);
	}
	
	
	public void setStampableSolutionNoClone(Solution sol){
		controlView3D.setStampableSolution(sol);
	}

	
	/**
	 * Registers for changes of the toolbar text options preference.
	 */
	public void addPropertyChangedEventTypes(){
		UserConfigurationProperties.getInstance().addPropertyChangedListener ("Toolbar_Text_Options", this);		
	}

}
