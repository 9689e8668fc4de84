/*
 * Builds and drives one Swing control window whose widgets read from and push values to the static
 * SceneGraphTransmitter: scene and site choice, earth location and time zone, date and time of
 * day, sun animation, sun and sky, lighting, camera switching, shared-experience tracking areas
 * and debug render, cloud and glass settings. open() creates the single instance, builds every
 * panel once, then calls updateUI, which copies transmitter state back into the widgets;
 * requestUpdateUI repeats that refresh later on the event thread. Widgets that drive each other
 * share static guard flags so a value set by code is not sent back through the listeners as if the
 * user had changed it.
 */
package com.dalmedex.icebox.engine3d.unigine;

import com.dalmedex.icebox.engine3d.IceScapesPropertyFile;
import com.dalmedex.icebox.engine3d.IceScapesPropertyFile.IceScape;
import com.dalmedex.icebox.engine3d.IceScapesPropertyFile.Site;
import com.dalmedex.icebox.engine3d.IceScapesUserSettings;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter.NodeType;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter.RenderParam;
import com.dalmedex.icebox.engine3d.SceneGraphTransmitter.UniformLightingParam;
import com.dalmedex.icebox.engine3d.SunPosition;
import com.dalmedex.icebox.engine3d.SunPosition.EarthLocation;
import com.dalmedex.icebox.engine3d.switcher.CameraSwitcher;
import com.dalmedex.icebox.engine3d.unigine.ui.ButtonPickerPane;
import com.dalmedex.icebox.engine3d.vr.movement.ui.VRMovementDialog;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.lanmerex.icebox.ice3dviewer.VideoComposite3dViewAdapter;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.lanmerex.utilities.PersistentFileManager;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.utils.FileUtilities;

import org.apache.log4j.Logger;
import org.jdatepicker.impl.JDatePanelImpl;
import org.jdatepicker.impl.JDatePickerImpl;
import org.jdatepicker.impl.UtilDateModel;
import org.jdesktop.swingx.autocomplete.AutoCompleteDecorator;

/**
 * Singleton frame: the constructor is private and the one instance lives in the static instance
 * field, so static helpers such as updateTimeLabelStatic, isSliderMoving, initGlassSettings and
 * requestUpdateUI do nothing until open() has run. It also supplies window-configuration data,
 * receives data-model callbacks and receives camera condition changes from the CameraSwitcher
 * created in createMagicCamPanel.
 */
public class IceScapesControlDialog extends JFrame implements WindowConfigurable, DataModelListener,
		CameraSwitcher.ViewConditionListener {

	/**
	 * Picks the window title in open() and the frame icon in updateUI; IceScapes and Server also
	 * turn on the scene, sun and location refreshes in updateUI and put the Reset View button in
	 * the header, while VROnly skips those refreshes.
	 */
	public static enum ControlDialogMode {
		IceScapes, VROnly, Server
	}

	private static Logger logger = Logger.getLogger(IceScapesControlDialog.class);

	private static final String CUSTOM = "Custom";
	/**
	 * Placeholder entry shown first in the place combo. Code compares against it with ==, so it
	 * must be this exact object; selecting it shows the name field and + button so the current
	 * coordinates can be saved under a new name. Its coordinates match the default text of the
	 * latitude and longitude fields.
	 */
	private static final SunPosition.EarthLocation CUSTOM_LOCATION
							= new SunPosition.EarthLocation(CUSTOM,
																51.0486,
																-114.0708,
																"America/Edmonton");

	private static final int DEFAULT_Y = 0;
	private static final int DEFAULT_X = 0;
	private static final int DEFAULT_HEIGHT = 960;
	private static final int DEFAULT_WIDTH = 600;
	private static final int DEFAULT_PANEL_WIDTH = 450;
	private static final Font TIME_FONT = new Font("Courier New", Font.BOLD, 14);

	public static final int ICESCAPES_VERSION = 1;
	public static final String ICESCAPES_DATA_FOLDER = "/ICEscapesData/";
	public static final String ICE_REMOTE_DATA_URL = "https://data-files.example";
	/**
	 * Remote base joined with the data folder, the version number and a trailing slash, the same
	 * folder and version layout that getIceScapesDataFolder builds under the user temp directory.
	 */
	public static final String ICESCAPES_REMOTE_DATA_URL = ICE_REMOTE_DATA_URL
			+ ICESCAPES_DATA_FOLDER + ICESCAPES_VERSION + "/";

	private static final long serialVersionUID = 1L;

	/**
	 * Set once by open() and never cleared; hiding the frame on close keeps it for the next open()
	 * call.
	 */
	private static IceScapesControlDialog instance;

	private JDatePickerImpl datePicker;
	private JComboBox locationComboBox;
	private JLabel nameLabel;
	private JTextField locationTextField;
	private JButton addLocationButton;
	private ButtonPickerPane iceScapesPane;

	private ButtonPickerPane sitePane;
	private JButton moveCameraToSiteButton;

	private JTextField intervalField;
	private JTextField startTimeField;
	private JTextField endTimeField;
	private JCheckBox dstCheckBox;
	private JTextField latitudeField;
	private JTextField longitudeField;
	private JComboBox gmtBox;
	private JSlider timeOfDaySlider;
	private JSlider dayOfYearSlider;

	private JTextField timeField;
	private JSlider brightnessSlider;
	private javax.swing.JLabel brightnessLabel;
	private JCheckBox cloudsEnabledCheckBox;

	private JTextField humidityField;
	private JTextField transitionField;
	private JTextField extinctionField;
	private JTextField brightnessField;

	private JComboBox amPmBox;
	private JComboBox latitudeCombo;
	private JComboBox longitudeCombo;

	private JButton animateButton;

	private JLabel intervalLabel;

	private JSlider speedSlider;

	private JComboBox startAmPmBox;
	private JComboBox endAmPmBox;

	private List<JButton> viewButtons = new ArrayList<JButton>();
	/**
	 * Swing timer that polls the tracker connection every 333 ms; it is created and started in
	 * createMagicCamPanel, so it stays null unless that panel is built.
	 */
	Timer optiTrackConnectionMonitor;

	// Cyclic update prevention
	protected static boolean updatingLocation = false;
	/**
	 * updatingLocation is held while the place combo's listener runs or while updateUI selects a
	 * place, so the latitude, longitude and time-zone listeners it triggers do not switch the
	 * combo to Custom. updatingGMT does the same for the time-zone combo, stopping its listener
	 * from re-entering while it or updateUI changes the selection.
	 */
	protected static boolean updatingGMT = false;

	private static Font TITLE_LABEL = new Font("Arial", Font.BOLD, 16);

	/**
	 * Static and overwritten on every open() call, so a second call in another mode re-targets the
	 * existing window rather than creating a new one.
	 */
	private static ControlDialogMode controlDialogMode = ControlDialogMode.IceScapes;

	/**
	 * Paired breakpoints for the piecewise-linear speed mapping: slider positions 0, 250, 500, 800
	 * and 1000 correspond to 0 s, 1 min, 10 min, 1 h and 8 h of sun movement per real second. Each
	 * band is interpolated separately, so short periods get more slider travel than a single
	 * linear scale would give them.
	 */
	private static final double SPEED_INTERVAL_SECS[] = { 0, 60, 10 * 60, 3600, 8 * 60 * 60 };
	private static final double SPEED_INTERVAL_SLIDER_VALUES[] = { 0, 250, 500, 800, 1000 };

	private javax.swing.JLabel timeLabel;
	private JCheckBox sunEnabledCheckBox;
	private JCheckBox soundsCheckBox;
	private JCheckBox useLightGridBox;
	private JCheckBox useUniformBox;
	/**
	 * Indexed by RenderParam ordinal; filled by the render createSlider overload and read by the
	 * preset combo when it refreshes every slider and field.
	 */
	private JSlider[] render_sliders;
	private JTextField[] render_fields;
	private JLabel currentScapeAndSiteLabel;
	/**
	 * Indexed by GlassSetting ordinal and filled by the glass createSlider overload;
	 * initGlassSettings walks these sliders to resend their values.
	 */
	private JSlider[] glass_sliders;
	private JTextField[] glass_fields;
	private JPanel headerPanel;

	private JTabbedPane tabbedPane;

	private JPanel panel;
	private JPanel iceRealityPanel;
	private JPanel iceScapesPanel;
	private JPanel timeAndLocationPanel;
	private JPanel sunAndSkyPanel;

	// Ignore events when setting certain fields
	private static boolean ignoreSet = false;
	/**
	 * Raised around programmatic setValue calls on sliders so their change listeners skip sending
	 * the value to the transmitter; ignoreSet does the same for the time fields and AM/PM combos.
	 * Both are static, so one flag covers every slider, field and combo in the window, and each
	 * setter must lower it again straight after the set.
	 */
	private volatile static boolean sliderOnly = false;

	private CameraSwitcher switcher = null;
	private static Font emptyEntryFont = new Font("Arial", Font.ITALIC, 14);
	private static Font editingEntryFont = new Font("Arial", Font.BOLD, 14);
	private static final int MARGIN = 10;

	public final static String stageControlKey = "stageControl";
	public final static String stageControlValueHost = "host_only";
	public final static String stageControlValueAll = "all";
	/**
	 * Current stage-change policy, either stageControlValueHost or stageControlValueAll. The radio
	 * buttons write it and send it under stageControlKey; updateUI reads it to decide which radio
	 * button to select.
	 */
	public static String stageControlValue = stageControlValueAll;

	/**
	 * Both buttons exist before any panel is built so createHostControlStageChangesPanel can label
	 * and group them and updateUI can select one even before the ICEreality panel is shown.
	 */
	private JRadioButton[] stageRadioButtons = new JRadioButton[] { new JRadioButton(), new JRadioButton() };

	/**
	 * Cleared by updateUI for the length of a refresh so listeners fired by its own sets do not
	 * rewrite sibling widgets, for example switching the place combo to Custom, rewriting the
	 * brightness field or moving the time slider.
	 */
	private static boolean allowUpdateDependentUI = true;
	private int listenerId = 0;

	/**
	 * Scape names gathered by clearAvailableScapes and addAvailableScape; after a clear, index 0
	 * holds the placeholder "Empty".
	 */
	public static ArrayList<String> availableScapes = new ArrayList<>();

	private JScrollPane trackingAreaPane;

	private JPanel trackingAreaList;

	/**
	 * Private so the only way to get the window is open(), which keeps the static instance field
	 * the single owner.
	 */
	private IceScapesControlDialog(String title) {
		super(title);
	}

	/**
	 * Records the mode before queuing the work, then on the event thread builds the window only on
	 * the first call and refreshes title, icon, tabs and values on every call. instance must be
	 * assigned before buildUI runs, because createTimeAndLocationPanel attaches its repaint
	 * listener to instance's content pane.
	 */
	public static void open(final ControlDialogMode controlDialogMode) {
		IceScapesControlDialog.controlDialogMode = controlDialogMode;
		GuiUtilities.runInEventDispatchThread(new Runnable() {
			public void run() {
				final String frameTitle = (IceScapesControlDialog.controlDialogMode == ControlDialogMode.Server ? "ICEreality" : IceScapesControlDialog.controlDialogMode == ControlDialogMode.VROnly ? "ICEvr" : "ICEscapes")
						+ " Control";
				if (instance == null) {
					instance = new IceScapesControlDialog(frameTitle);
					instance.buildUI();
				}
				instance.updateUI(frameTitle);
				instance.setVisible(true);
			}
		});
	}

	/**
	 * Builds a Performance panel whose checkbox and three fields write VRPerformance node
	 * parameters. The outer visibility distance is also sent as the render haze maximum distance,
	 * and toggling performance mode resets haze distance and density to match.
	 */
	private JPanel createVRPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.WHITE);

		JPanel vrPanel = new JPanel();
		vrPanel.setLayout(null);
		vrPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Performance"));
		panel.add(vrPanel);

		JCheckBox vrChk = new JCheckBox("Performance Mode");
		vrChk.setBounds(MARGIN, 20, 150, 20);
		// A missing parameter reads as off, so the checkbox starts unchecked until the transmitter
		// holds a value of exactly 1.
		double on = 0;
		Double d = SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
				SceneGraphTransmitter.PerformanceParameter.ENABLED.ordinal());
		if (d != null)
			on = d;
		vrChk.setSelected(on == 1d ? true : false);
		vrPanel.add(vrChk);
		vrChk.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				double on = 0;
				Double d = SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.ENABLED.ordinal());
				if (d != null)
					on = d;
				// The new state is the inverse of the stored parameter, not the checkbox, so the
				// click flips whatever the transmitter reports even if the two disagree.
				double on_off = (on != 1d ? 1 : 0);
				SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.ENABLED.ordinal(), on_off);

				// Turning the mode off restores haze to 10000 with density 1.0; turning it on uses
				// the outer visibility distance when one is stored (else 10000) with density 0.15.
				double maximumHazeDistance = 10000;
				double hazeDensity = 1.0;
				if (on_off == 1) {
					Double outer = SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
							SceneGraphTransmitter.PerformanceParameter.OUTER_VISIBILITY_DISTANCE.ordinal());
					if (outer != null)
						maximumHazeDistance = outer;
					hazeDensity = 0.15;
				}
				SceneGraphTransmitter.requestUpdateRenderParam(
						SceneGraphTransmitter.RenderParam.Render_haze_max_distance, maximumHazeDistance);
				SceneGraphTransmitter.requestUpdateRenderParam(SceneGraphTransmitter.RenderParam.Render_haze_density,
						hazeDensity);
			}

		});

		JLabel innerVisLbl = new JLabel("Inner visibility distance");
		innerVisLbl.setBounds(MARGIN, vrChk.getY() + vrChk.getHeight(), 150, 20);
		vrPanel.add(innerVisLbl);

		final JTextField innerVisTxt = new JTextField(
				"" + SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.INNER_VISIBILITY_DISTANCE.ordinal()));
		innerVisTxt.setBounds(innerVisLbl.getX() + innerVisLbl.getWidth(), innerVisLbl.getY(), 70, 20);
		vrPanel.add(innerVisTxt);

		// Values outside 0 to 10000 are rejected by SetFieldListener, which returns focus to the
		// field instead of sending anything.
		SetFieldListener innerVisLtr = new SetFieldListener(innerVisTxt, 0, 10000, FieldType.DOUBLE) {
			protected boolean setValue(JTextField field, double value) {
				SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.INNER_VISIBILITY_DISTANCE.ordinal(), value);
				return true;
			}
		};
		innerVisTxt.addFocusListener(innerVisLtr);
		innerVisTxt.addActionListener(innerVisLtr);

		JLabel distanceLbl = new JLabel("Distance factor");
		distanceLbl.setBounds(MARGIN, innerVisLbl.getY() + innerVisLbl.getHeight(), 150, 20);
		vrPanel.add(distanceLbl);

		final JTextField distanceTxt = new JTextField(
				"" + SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.VISIBILITY_FACTOR.ordinal()));
		distanceTxt.setBounds(distanceLbl.getX() + distanceLbl.getWidth(), distanceLbl.getY(), 70, 20);
		vrPanel.add(distanceTxt);

		SetFieldListener distanceLtr = new SetFieldListener(distanceTxt, 0, 100, FieldType.DOUBLE) {
			protected boolean setValue(JTextField field, double value) {
				SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.VISIBILITY_FACTOR.ordinal(), value);
				return true;
			}
		};
		distanceTxt.addFocusListener(distanceLtr);
		distanceTxt.addActionListener(distanceLtr);

		JLabel outerVisLbl = new JLabel("Outer visibility distance");
		outerVisLbl.setBounds(MARGIN, distanceLbl.getY() + distanceLbl.getHeight(), 150, 20);
		vrPanel.add(outerVisLbl);

		final JTextField outerVisTxt = new JTextField(
				"" + SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.OUTER_VISIBILITY_DISTANCE.ordinal()));
		outerVisTxt.setBounds(outerVisLbl.getX() + outerVisLbl.getWidth(), outerVisLbl.getY(), 70, 20);
		vrPanel.add(outerVisTxt);

		SetFieldListener outerVisLtr = new SetFieldListener(outerVisTxt, 0, 10000, FieldType.DOUBLE) {
			protected boolean setValue(JTextField field, double value) {
				SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.VRPerformance,
						SceneGraphTransmitter.PerformanceParameter.OUTER_VISIBILITY_DISTANCE.ordinal(), value);
				SceneGraphTransmitter.requestUpdateRenderParam(
						SceneGraphTransmitter.RenderParam.Render_haze_max_distance, value);
				return true;
			}
		};
		outerVisTxt.addFocusListener(outerVisLtr);
		outerVisTxt.addActionListener(outerVisLtr);

		vrPanel.setBounds(MARGIN, MARGIN, DEFAULT_WIDTH - 100, outerVisTxt.getY() + outerVisTxt.getHeight() + 15);
		return panel;
	}

	/**
	 * Builds the Environment tab: sun on/off, sun brightness as a linked field and three-band
	 * slider, clouds on/off and environment sounds. Brightness is sent as the Sun node MULTIPLIER,
	 * and both the field and the slider keep the other in step through sliderOnly and
	 * allowUpdateDependentUI.
	 */
	private JPanel createSunAndSkyPanel(){

        JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setBackground(Color.WHITE);

        JPanel sunAndSkyPanel = new JPanel();
        sunAndSkyPanel.setLayout(null);
        sunAndSkyPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Sun & Sky"));
        panel.add(sunAndSkyPanel);

        sunEnabledCheckBox = new JCheckBox("Sun");
        sunEnabledCheckBox.setFocusable(false);
        sunEnabledCheckBox.setSelected(true);
        sunEnabledCheckBox.setBounds(MARGIN, 20, 100, 20);
        sunAndSkyPanel.add(sunEnabledCheckBox);
        sunEnabledCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sun,
                        SceneGraphTransmitter.LightValuesEnum.ENABLED.ordinal(),
                        sunEnabledCheckBox.isSelected() ? 1 : 0);
            }
        });

        brightnessLabel = new JLabel("Brightness");
        brightnessLabel.setBounds(MARGIN, sunEnabledCheckBox.getY() + sunEnabledCheckBox.getHeight(), 60, 20);
        sunAndSkyPanel.add(brightnessLabel);

        brightnessField = new JTextField("1.0");
        brightnessField.setBounds(brightnessLabel.getX() + brightnessLabel.getWidth(), brightnessLabel.getY(), 50, 20);

        // Accepts 0 to 100. After sending the multiplier the slider is moved under sliderOnly, so
        // its listener does not resend a value recomputed from the integer slider position; typing
        // 5.5 moves the slider to 550.
        SetFieldListener sunBrightnessLtr = new SetFieldListener(brightnessField, 0, 100, FieldType.DOUBLE) {
            protected boolean setValue(JTextField field, double value) {

                SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sun,
                        SceneGraphTransmitter.LightValuesEnum.MULTIPLIER.ordinal(), value);

                int sliderVal = brightnessValueToSliderValue(value);
                if (allowUpdateDependentUI) {
                    sliderOnly = true;
                    brightnessSlider.setValue(sliderVal);
                    sliderOnly = false;
                }
                return true;
            }
        };
        brightnessField.addFocusListener(sunBrightnessLtr);
        brightnessField.addActionListener(sunBrightnessLtr);
        sunAndSkyPanel.add(brightnessField);

        brightnessSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 400);
        brightnessSlider.setMajorTickSpacing(100);
        brightnessSlider.setMinorTickSpacing(100);
        brightnessSlider.setPaintTicks(true);
        brightnessSlider.setFocusable(false);
        brightnessSlider.setBounds(brightnessField.getX() + brightnessField.getWidth(), brightnessLabel.getY(), 360, 30);
        sunAndSkyPanel.add(brightnessSlider);
        // Slider positions map in three bands: 0 to 400 gives 0 to 1, 400 to 700 gives 1 to 10,
        // and 700 to 1000 gives 10 to 100. For example 200 becomes 0.50, 550 becomes 5.5 and 850
        // becomes 55.0; brightnessValueToSliderValue is the inverse.
        brightnessSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!sliderOnly) {

                    JSlider source = (JSlider) e.getSource();
                    int val = source.getValue();
                    String output = "";
                    double dval = 0;

                    if (val >= 700) {
                        dval = 10 + ((val - 700) / 300.0) * 90;
                        dval = Math.min(100, Math.max(10, dval));
                        output = String.format("%.01f", dval);
                    } else if (val >= 400) {
                        dval = 1 + ((val - 400) / 300.0) * 9;
                        dval = Math.min(10, Math.max(1, dval));
                        output = String.format("%.01f", dval);
                    } else {
                        dval = val / 400.0;
                        dval = Math.min(1, Math.max(0, dval));
                        // Values below 1 show two decimals, higher bands one, matching the formats
                        // updateUI uses.
                        output = String.format("%.02f", dval);
                    }
                    // During updateUI the field already holds the transmitter value, so it is left
                    // alone rather than overwritten with a rounded slider value.
                    if (allowUpdateDependentUI) {
                        brightnessField.setText(output);
                    }
                    SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sun,
                            SceneGraphTransmitter.LightValuesEnum.MULTIPLIER.ordinal(), dval);
                }
            }
        });

        cloudsEnabledCheckBox = new JCheckBox("Clouds");
        cloudsEnabledCheckBox.setSelected(true);
        cloudsEnabledCheckBox.setFocusable(false);
        cloudsEnabledCheckBox.setBounds(MARGIN, brightnessSlider.getY() + brightnessSlider.getHeight(), 100, 20);
        sunAndSkyPanel.add(cloudsEnabledCheckBox);
        cloudsEnabledCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sky,
                        SceneGraphTransmitter.SkyValuesEnum.ENABLED.ordinal(),
                        cloudsEnabledCheckBox.isSelected() ? 1 : 0);
            }
        });

        sunAndSkyPanel.setBounds(MARGIN, MARGIN, 500, cloudsEnabledCheckBox.getY()
                + cloudsEnabledCheckBox.getHeight() + 15);

        soundsCheckBox = new JCheckBox("Environment sounds");
        soundsCheckBox.setFocusable(false);
        soundsCheckBox.setSelected(true);
        soundsCheckBox.setBounds(MARGIN, sunAndSkyPanel.getY() + sunAndSkyPanel.getHeight() + 20, 200, 20);
        panel.add(soundsCheckBox);
        soundsCheckBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Sent as generic data rather than a node parameter, with "1" for on and "0" for
                // off.
                SceneGraphTransmitter.updateGenericData("iceScapesSound", soundsCheckBox.isSelected() ? "1" : "0");
            }
        });

        return panel;
    }

	/**
	 * Reports whether the user is dragging the brightness, day-of-year or time-of-day slider;
	 * false until the window exists.
	 */
	public static boolean isSliderMoving(){
		if (instance != null){
			if (instance.brightnessSlider.getValueIsAdjusting()
				|| instance.dayOfYearSlider.getValueIsAdjusting()
				|| instance.timeOfDaySlider.getValueIsAdjusting()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

    /**
     * Builds the Time & Location tab: place, latitude, longitude and time zone; date picker and
     * day-of-year slider; time field, AM/PM box and time-of-day slider; DST option; and the sun
     * animation period and speed. Each pair of linked widgets writes to SceneGraphTransmitter's
     * sun position or animation period and updates its partner under a guard flag so the change is
     * applied once.
     */
    private JPanel createTimeAndLocationPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.WHITE);

        JPanel sunLocationPanel = new JPanel();
        sunLocationPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Earth Location"));
        sunLocationPanel.setLayout(null);
        panel.add(sunLocationPanel);

        JLabel placeLbl = new JLabel("Place:");
        placeLbl.setBounds(MARGIN, 15, 70, 20);
        sunLocationPanel.add(placeLbl);

        // Index 0 of the shared location list is reserved for the Custom entry; addNewLocation
        // starts its sorted insertion at index 1 on that basis, and combo indices match list
        // indices because the combo is filled from the list in order.
        if (SunPosition.locations.get(0) != CUSTOM_LOCATION){
            SunPosition.locations.add(0, CUSTOM_LOCATION);
        }

        locationComboBox = new JComboBox();
        for (SunPosition.EarthLocation eloc : SunPosition.locations) {
            locationComboBox.addItem(eloc);
        }

        // Lets typing in the combo jump to a matching place name.
        AutoCompleteDecorator.decorate(locationComboBox);
        locationComboBox.setBounds(placeLbl.getX() + placeLbl.getWidth(), placeLbl.getY(), 220, 20);
        locationComboBox.addActionListener(new ActionListener(){
            public void actionPerformed(ActionEvent e) {

                // The guard also stops re-entry when updateLatitudeFields, updateLongitudeFields
                // or the time-zone selection below fire their own listeners.
                if (!updatingLocation) {
                    updatingLocation = true;
                    if (locationComboBox.getSelectedItem() != null) {
                        SceneGraphTransmitter.setCurrentLocationString(locationComboBox.getSelectedItem().toString(),
                                true);
                    }
                    SunPosition.EarthLocation elocSelected = (SunPosition.EarthLocation) locationComboBox
                            .getSelectedItem();
                    // A named place copies its latitude, longitude and time zone into the fields
                    // and the sun position; choosing Custom keeps the current coordinates. Setting
                    // the hemisphere combos here fires their item listeners, which call
                    // setLatitudeFromUI and setLongitudeFromUI, and updatingLocation keeps those
                    // calls from switching the combo back to Custom.
                    if (elocSelected != null && elocSelected != CUSTOM_LOCATION) {
                        updateLatitudeFields(elocSelected.getLatitude());
                        updateLongitudeFields(elocSelected.getLongitude());
                        if (allowUpdateDependentUI) {
                            gmtBox.setSelectedItem(SunPosition.getTimeZoneFromIndex(elocSelected.getTimeZoneIndex()));
                        }

                        SceneGraphTransmitter.getSunPosition().setLatitudeLongitudeGmtOffset(
                                elocSelected.getLatitude(),
                                elocSelected.getLongitude(),
                                elocSelected.getGmtOffset());
                    }
                    // The name field, its label and the + button are shown only while Custom is
                    // selected, since only then can the current coordinates be saved as a new
                    // place.
                    locationTextField.setVisible(elocSelected == CUSTOM_LOCATION);
                    addLocationButton.setVisible(elocSelected == CUSTOM_LOCATION);
                    nameLabel.setVisible(elocSelected == CUSTOM_LOCATION);

                    updatingLocation = false;
                }
            }
        });
        sunLocationPanel.add(locationComboBox);

        nameLabel = new JLabel("Name:");
        nameLabel.setBounds(locationComboBox.getX()+ locationComboBox.getWidth() + 5, locationComboBox.getY(), 40, 20);
        sunLocationPanel.add(nameLabel);

        locationTextField = new JTextField("");
        locationTextField.setBounds(nameLabel.getX() + nameLabel.getWidth(), nameLabel.getY(), 135, 20);
        sunLocationPanel.add(locationTextField);

        addLocationButton = new JButton("+");
        addLocationButton.setBounds(locationTextField.getX() + locationTextField.getWidth() + 5, locationTextField.getY(), 40, 20);

        addLocationButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // An empty name is refused with a message; otherwise the new place takes the sun
                // position's current latitude, longitude and time-zone id. The field is cleared in
                // both cases.
                if (locationTextField.getText().isEmpty()) {
                    IceOptionPane.showMessageDialog(locationTextField,
                            "New location name must not be empty.");
                } else {
                    addNewLocation(new SunPosition.EarthLocation(locationTextField.getText(),
                            SceneGraphTransmitter.getSunPosition().getLatitude(),
                            SceneGraphTransmitter.getSunPosition().getLongitude(),
							SceneGraphTransmitter.getSunPosition().getTimeZoneId()));
                }
                locationTextField.setText("");
            }
        });
        sunLocationPanel.add(addLocationButton);

        JLabel latitudeLabel = new JLabel("Latitude:");
        latitudeLabel.setBounds(MARGIN, placeLbl.getY() + placeLbl.getHeight() + 5, 70, 20);
        sunLocationPanel.add(latitudeLabel);

        latitudeField = new JTextField("51.0486");
        latitudeField.setBounds(latitudeLabel.getX() + latitudeLabel.getWidth(), latitudeLabel.getY(), 80, 20);
        // The field holds a magnitude and the North/South combo supplies the sign, so 51.0486 with
        // South selected is applied as -51.0486.
        SetFieldListener latitudeListener = new SetFieldListener(latitudeField, -90, 90, FieldType.DOUBLE) {
            protected boolean setValue(JTextField field, double value) {

                setLatitudeFromUI(value);
                return true;
            }
        };
        latitudeField.addActionListener(latitudeListener);
        latitudeField.addFocusListener(latitudeListener);
        sunLocationPanel.add(latitudeField);

        latitudeCombo = new JComboBox(new String[] { "North", "South" });
        latitudeCombo.setBounds(latitudeField.getX() + latitudeField.getWidth(), latitudeField.getY(), 80, 20);
        sunLocationPanel.add(latitudeCombo);
        updateLatitudeFields(51.0486);

        // Changing the hemisphere re-applies the field's magnitude with the new sign.
        latitudeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                double latitude = Double.parseDouble(latitudeField.getText());
                setLatitudeFromUI(latitude);
            }

        });

        JLabel longitudeLabel = new JLabel("Longitude:");
        longitudeLabel.setBounds(MARGIN, latitudeLabel.getY() + latitudeLabel.getHeight() + 5, 70, 20);
        sunLocationPanel.add(longitudeLabel);

        longitudeField = new JTextField("-114.0708");
        longitudeField.setBounds(longitudeLabel.getX() + longitudeLabel.getWidth(), longitudeLabel.getY(), 80, 20);
        // Same scheme as latitude, with East/West as the sign and 180 as the limit.
        SetFieldListener longitudeListener = new SetFieldListener(longitudeField, -180, 180, FieldType.DOUBLE) {
            protected boolean setValue(JTextField field, double value) {
                setLongitudeFromUI(value);
                return true;
            }
        };
        longitudeField.addActionListener(longitudeListener);
        longitudeField.addFocusListener(longitudeListener);
        sunLocationPanel.add(longitudeField);

        longitudeCombo = new JComboBox(new String[] { "East", "West" });
        longitudeCombo.setBounds(longitudeField.getX() + longitudeField.getWidth(), longitudeField.getY(), 80, 20);
        sunLocationPanel.add(longitudeCombo);
        updateLongitudeFields(-114.0708);

        longitudeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                double longitude = Double.parseDouble(longitudeField.getText());
                setLongitudeFromUI(longitude);
            }

        });

        JLabel gmtLabel = new JLabel("Time zone:");
        gmtLabel.setBounds(MARGIN, longitudeLabel.getY() + longitudeLabel.getHeight() + 5, 70, 20);
        sunLocationPanel.add(gmtLabel);

        gmtBox = new JComboBox(SunPosition.timeZoneNames);
        gmtBox.setBounds(gmtLabel.getX() + gmtLabel.getWidth(), gmtLabel.getY(), 320, 20);

        // Custom uses the zone picked in this combo; a named place uses its own zone id. The raw
        // offset is converted from milliseconds to hours, so a zone at -25200000 ms gives -7.0.
        // Nothing changes when the id matches the sun position's current zone, and otherwise the
        // place switches to Custom unless a place selection is what changed the zone.
        gmtBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!updatingGMT) {
                    updatingGMT = true;
                    String sid = "";
                    if (locationComboBox.getSelectedItem() == CUSTOM_LOCATION) {
                        sid = SunPosition.getTimeZoneIdFromTimeZone((String)gmtBox.getSelectedItem());
                    } else {
                        sid = ((EarthLocation) locationComboBox.getSelectedItem()).getTimeZoneId();
                    }

                    long gmtMillis = TimeZone.getTimeZone(sid).getRawOffset();
                    double gmtOffset = ((double) gmtMillis) / (3600 * 1000);
                    if (!SceneGraphTransmitter.getSunPosition().getTimeZoneId().equals(sid)) {
                        SceneGraphTransmitter.getSunPosition().setGmtOffset(gmtOffset);
                        SceneGraphTransmitter.getSunPosition().setTimeZoneId(sid);
                        if (allowUpdateDependentUI && !updatingLocation) {
                            locationComboBox.setSelectedItem(CUSTOM_LOCATION);
                        }
                    }
                    updatingGMT = false;
                }
            }

        });

        sunLocationPanel.add(gmtBox);
        sunLocationPanel.setBounds(MARGIN, MARGIN, 530, gmtBox.getY() + gmtBox.getHeight()
                + 15);


        int timePanelWidth = sunLocationPanel.getWidth() - 30;

        JPanel dateAndTimePanel = new JPanel();
        dateAndTimePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Date & Time"));
        dateAndTimePanel.setLayout(null);
        panel.add(dateAndTimePanel);

        JPanel datePanel = new JPanel();
        datePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Date"));
        datePanel.setLayout(null);
        dateAndTimePanel.add(datePanel);

        // Labels for the jdatepicker panel's today, month and year texts.
        UtilDateModel model = new UtilDateModel();
        java.util.Properties p = new java.util.Properties();
        p.put("text.today", "Today");
        p.put("text.month", "Month");
        p.put("text.year", "Year");
        JDatePanelImpl datePanel1 = new JDatePanelImpl(model, p);
        datePanel1.setPreferredSize(new java.awt.Dimension(220, 200));

        datePicker = new JDatePickerImpl(datePanel1,
                new DateLabelFormatter());
        datePicker.setShowYearButtons(false);
        datePicker.setBounds(MARGIN, 20, 140, 30);
        // The model's month is zero-based, the same as Calendar.MONTH, and is passed through
        // unchanged. The day of year is found through a Calendar and shown on the slider in
        // tenths: April 10 in a non-leap year is day 100, slider 1000. sliderOnly keeps the slider
        // listener from setting the date again.
        datePicker.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                int year = datePicker.getModel().getYear();
                int month = datePicker.getModel().getMonth();
                int day = datePicker.getModel().getDay();

                SceneGraphTransmitter.getSunPosition().setYearMonthDay(year, month, day);
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, day);
                int doy = c.get(Calendar.DAY_OF_YEAR);
                sliderOnly = true;
                dayOfYearSlider.setValue(doy * 10);
                sliderOnly = false;

            }
        });

		// The date, time and slider start at the current local date and time.
		GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		setDatePicker(year, month, day);

        // Nudging the frame one pixel larger and back forces a relayout and repaint after a mouse
        // release, which redraws the panels after the date picker's popup closes.
        MouseAdapter repaintListener = new MouseAdapter() {
            public void mouseReleased(MouseEvent e) {
                int w = instance.getWidth();
                int h = instance.getHeight();
                instance.setSize(w + 1, h + 1);
                instance.setSize(w, h);
                instance.validate();
                instance.repaint();
            }
        };

        instance.getContentPane().addMouseListener(repaintListener);
        panel.addMouseListener(repaintListener);

        datePanel.add(datePicker);

        int iconInset = 8;
        JLabel months = new JLabel();
        months.setIcon(IconConstants.ICE_SCAPES_MONTHS);
        months.setBounds(MARGIN + iconInset, datePicker.getY() + datePicker.getHeight() + 5,
                IconConstants.ICE_SCAPES_MONTHS.getIconWidth() + 1,
                IconConstants.ICE_SCAPES_MONTHS.getIconHeight() + 1);
        datePanel.add(months);

        // The slider counts tenths of a day, 10 to 3650 in a normal year or 3660 in a leap year,
        // since the minimum is 1.
        int initValue = cal.get(Calendar.DAY_OF_YEAR) * 10;
        int daysMin = 1;
        int daysMax = 365 * 10; // Tenths of a day
        if (cal.isLeapYear(year)) {
            daysMax = (365 + 1) * 10;
        }
        dayOfYearSlider = new JSlider(JSlider.HORIZONTAL, daysMin, daysMax, initValue);
        dayOfYearSlider.setPaintTicks(false);
        dayOfYearSlider.setFocusable(false);
        dayOfYearSlider.setBounds(MARGIN, months.getY() + months.getHeight(),
                IconConstants.ICE_SCAPES_MONTHS.getIconWidth() + iconInset * 2, 30);
        datePanel.add(dayOfYearSlider);

        datePanel.setBounds(MARGIN, MARGIN * 2, timePanelWidth, dayOfYearSlider.getY() + dayOfYearSlider.getHeight()
                + 15);

        // The slider value divided by 10 is the day of year, floored and clamped to the year's
        // length. Value 1005 gives 100.5, floored to day 100: April 10 in a normal year or April 9
        // in a leap year. The year comes from the date picker, and the new date goes to both the
        // picker and the sun position.
        dayOfYearSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!sliderOnly) {
                    JSlider source = (JSlider) e.getSource();
                    int year = datePicker.getModel().getYear();
                    GregorianCalendar cal = (GregorianCalendar) GregorianCalendar.getInstance();
                    cal.set(Calendar.YEAR, year);
                    boolean leapYear = cal.isLeapYear(year);
                    double days = leapYear ? 366 : 365;
                    double doy = days * source.getValue() / (days * 10);

                    cal.set(Calendar.DAY_OF_YEAR, (int) (Math.floor(Math.max(1, Math.min(doy, days)))));
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DAY_OF_MONTH);
                    setDatePicker(year, month, day);
                    SceneGraphTransmitter.getSunPosition().setYearMonthDay(year, month, day);
                }

            }
        });

        JPanel timePanel = new JPanel();
        timePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Time"));
        timePanel.setLayout(null);
        dateAndTimePanel.add(timePanel);

        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);

        timeField = new JTextField(timeToString(hour, min));
        timeField.setFont(TIME_FONT);
        timeField.setHorizontalAlignment(JTextField.CENTER);
        timeField.setBounds(MARGIN, 20, 55, 25);
        // STRING fields ignore min and max; ignoreSet lets updateTimeMinuteUI rewrite the text
        // without it being parsed again.
        SetFieldListener timeListener = new SetFieldListener(timeField, 0, 0, FieldType.STRING) {
            protected boolean setValue(JTextField field, String text) {
                if (!ignoreSet) {
                    boolean parseSuccess = parseTimeAndUpdate(timeField, amPmBox, timeOfDaySlider, text);
                    return parseSuccess;
                } else {
                    return true;
                }
            }
        };
        timeField.addActionListener(timeListener);
        timeField.addFocusListener(timeListener);

        timePanel.add(timeField);

        amPmBox = new JComboBox(new String[] { "AM", "PM" });
        amPmBox.setBounds(timeField.getX() + timeField.getWidth() + 10, timeField.getY(), 60, 25);
        amPmBox.setFont(TIME_FONT);
        int amPmIndex = getAmPmIndexFromHour(hour);
        amPmBox.setSelectedIndex(amPmIndex);
        timePanel.add(amPmBox);
        // Switching AM/PM re-parses the current text so an hour without its own suffix takes the
        // new half of the day.
        amPmBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!ignoreSet)
                    parseTimeAndUpdate(timeField, amPmBox, timeOfDaySlider, timeField.getText());
            }

        });

        JLabel timeOfDay = new JLabel(IconConstants.TIME_OF_DAY_ICON);
        timeOfDay.setBounds(MARGIN + iconInset, timeField.getY() + timeField.getHeight() + 5,
                IconConstants.TIME_OF_DAY_ICON.getIconWidth() + 1, IconConstants.TIME_OF_DAY_ICON.getIconHeight() + 1);
        timePanel.add(timeOfDay);

        // The slider counts hundredths of an hour, 0 to 2400, with major ticks every 600 (six
        // hours) and minor ticks every 100 (one hour).
        int slMin = 0;
        int slMax = 24 * 100;
        double time = hour + min / 60.0;
        int value = (int) (Math.round(time * 100));
        timeOfDaySlider = new JSlider(JSlider.HORIZONTAL, slMin, slMax, value);
        timeOfDaySlider.setMajorTickSpacing((slMax - slMin) * 6 / 24);
        timeOfDaySlider.setMinorTickSpacing((slMax - slMin) / 24);
        timeOfDaySlider.setPaintTicks(true);
        timeOfDaySlider.setBounds(MARGIN, timeOfDay.getY() + timeOfDay.getHeight(),
                dayOfYearSlider.getWidth(), 30);
        timePanel.add(timeOfDaySlider);
        // The value is scaled to hours and capped just below 24 so 2400 still gives a valid time.
        // Value 1350 gives 13.5, so 13:30; value 2400 gives hour 23 with minutes rounding to 60,
        // capped to 59. The fractional hour is rounded to minutes, so minutes are not exact slider
        // steps.
        timeOfDaySlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                if (!sliderOnly) {
                    double time = Math.max(0, Math.min(24 * ((JSlider) e.getSource()).getValue() / (double) slMax,
                            24 - 1e-9));
                    int hour = (int) time;
                    int min = Math.min(59, (int) Math.round((time - ((int) time)) * 60));
                    updateHourMinute(timeField, amPmBox, timeOfDaySlider, hour, min);
                    SceneGraphTransmitter.getSunPosition().setHourMinuteSecond(hour, min, 0, dstCheckBox.isSelected());
                }
            }
        });

        // The five markers sit at quarters of the months icon width, which is also about the
        // slider's width, for midnight, 6 AM, noon, 6 PM and midnight.
        JLabel midnightMarker = new JLabel("12 AM");
        midnightMarker.setBounds(timeOfDaySlider.getX(), timeOfDaySlider.getY() + timeOfDaySlider.getHeight(), 50, 20);
        timePanel.add(midnightMarker);

        JLabel eamMarker = new JLabel("6 AM");
        eamMarker.setBounds(timeOfDaySlider.getX() + (1 * IconConstants.ICE_SCAPES_MONTHS.getIconWidth()) / 4,
                timeOfDaySlider.getY() + timeOfDaySlider.getHeight(), 50, 20);
        timePanel.add(eamMarker);

        JLabel amMarker = new JLabel("12 PM");
        amMarker.setBounds(timeOfDaySlider.getX() + (2 * IconConstants.ICE_SCAPES_MONTHS.getIconWidth()) / 4,
                timeOfDaySlider.getY() + timeOfDaySlider.getHeight(), 50, 20);
        timePanel.add(amMarker);

        JLabel eveningMarker = new JLabel("6 PM");
        eveningMarker.setBounds(timeOfDaySlider.getX() + (3 * IconConstants.ICE_SCAPES_MONTHS.getIconWidth()) / 4,
                timeOfDaySlider.getY() + timeOfDaySlider.getHeight(), 50, 20);
        timePanel.add(eveningMarker);

        JLabel midnightMarker2 = new JLabel("12 AM");
        midnightMarker2.setBounds(timeOfDaySlider.getX() + IconConstants.ICE_SCAPES_MONTHS.getIconWidth(),
                timeOfDaySlider.getY() + timeOfDaySlider.getHeight(), 50, 20);
        timePanel.add(midnightMarker2);

        timePanel.setBounds(MARGIN, datePanel.getY() + datePanel.getHeight() + 10, datePanel.getWidth(),
                midnightMarker.getY() + midnightMarker.getHeight() + 15);

        dstCheckBox = new JCheckBox("Adjust automatically for Daylight Savings Time.");
        dstCheckBox.setBounds(MARGIN, timePanel.getY() + timePanel.getHeight() + 10, 300, 20);
        dstCheckBox.setSelected(true);
        // The checkbox only switches DST handling on the transmitter; the time-of-day slider
        // passes the checkbox state directly, while updateHourMinute reads the transmitter's
        // setting.
        dstCheckBox.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                SceneGraphTransmitter.setWorryAboutDST(dstCheckBox.isSelected());
            }
        });
        dateAndTimePanel.add(dstCheckBox);

        dateAndTimePanel.setBounds(sunLocationPanel.getX(), sunLocationPanel.getY()
                + sunLocationPanel.getHeight() + 10, sunLocationPanel.getWidth(), dstCheckBox.getY()
                + dstCheckBox.getHeight() + 15);

        JPanel animatePanel = new JPanel();
        animatePanel.setBackground(Color.WHITE);
        animatePanel.setLayout(null);
        animatePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Animate"));
        panel.add(animatePanel);

        // The animation period is read once here to fill the start, end and speed fields; updateUI
        // refreshes them later.
        AnimationPeriod animPeriod = SceneGraphTransmitter.getAnimationPeriod();

        JLabel startTimeLabel = new JLabel("Start time:");
        startTimeLabel.setBounds(MARGIN, 15, 60, 20);
        animatePanel.add(startTimeLabel);

        startTimeField = new JTextField(timeToString(animPeriod.startHour, animPeriod.startMin));
        startTimeField.setBounds(startTimeLabel.getX() + startTimeLabel.getWidth(), startTimeLabel.getY(), 55, 25);
        startTimeField.setFont(TIME_FONT);
        startTimeField.setHorizontalAlignment(JTextField.CENTER);
        // No slider is passed, so parseTimeAndUpdate only writes the period's start hour and
        // minute and rewrites this field and its AM/PM box.
        SetFieldListener startTimeAnimateListener = new SetFieldListener(startTimeField, 0, 0, FieldType.STRING) {
            protected boolean setValue(JTextField field, String text) {
                if (!ignoreSet) {
                    boolean parseSuccess = parseTimeAndUpdate(startTimeField, startAmPmBox, null, text);
                    return parseSuccess;
                } else {
                    return true;
                }
            }
        };
        startTimeField.addActionListener(startTimeAnimateListener);
        startTimeField.addFocusListener(startTimeAnimateListener);

        animatePanel.add(startTimeField);

        startAmPmBox = new JComboBox(new String[] { "AM", "PM" });
        startAmPmBox.setBounds(startTimeField.getX() + startTimeField.getWidth() + 10, startTimeField.getY(), 60, 25);
        startAmPmBox.setFont(TIME_FONT);
        int startAmPmIndex = getAmPmIndexFromHour(hour);
        startAmPmBox.setSelectedIndex(startAmPmIndex);
        animatePanel.add(startAmPmBox);
        startAmPmBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!ignoreSet)
                    parseTimeAndUpdate(startTimeField, startAmPmBox, null, startTimeField.getText());
            }

        });

        JLabel endTimeLabel = new JLabel("End time:");
        endTimeLabel.setBounds(startAmPmBox.getX() + startAmPmBox.getWidth() + 20, startTimeField.getY(), 60, 20);
        animatePanel.add(endTimeLabel);

        endTimeField = new JTextField(timeToString(animPeriod.endHour, animPeriod.endMin));
        endTimeField.setBounds(endTimeLabel.getX() + endTimeLabel.getWidth(), endTimeLabel.getY(), 55, 25);
        endTimeField.setFont(TIME_FONT);
        endTimeField.setHorizontalAlignment(JTextField.CENTER);
        SetFieldListener endTimeListener = new SetFieldListener(endTimeField, 0, 0, FieldType.STRING) {
            protected boolean setValue(JTextField field, String text) {
                if (!ignoreSet) {
                    boolean parseSuccess = parseTimeAndUpdate(endTimeField, endAmPmBox, null, text);
                    return parseSuccess;
                } else {
                    return true;
                }
            }
        };
        endTimeField.addActionListener(endTimeListener);
        endTimeField.addFocusListener(endTimeListener);

        animatePanel.add(endTimeField);

        endAmPmBox = new JComboBox(new String[] { "AM", "PM" });
        endAmPmBox.setBounds(endTimeField.getX() + endTimeField.getWidth() + 10, endTimeField.getY(), 60, 25);
        endAmPmBox.setFont(TIME_FONT);
        int endAmPmIndex = getAmPmIndexFromHour(hour);
        endAmPmBox.setSelectedIndex(endAmPmIndex);
        animatePanel.add(endAmPmBox);
        endAmPmBox.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                if (!ignoreSet)
                    parseTimeAndUpdate(endTimeField, endAmPmBox, null, endTimeField.getText());
            }

        });


        JPanel speedPanel = new JPanel();
        speedPanel.setLayout(null);
        speedPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Speed"));

        intervalLabel = new JLabel("In 1 second, move the sun");
        intervalLabel.setToolTipText("Examples: 30 sec, 1 min, 10 min, 2 hours, 1 day");
        intervalLabel.setBounds(MARGIN, 15, 140, 20);
        speedPanel.add(intervalLabel);

        intervalField = new JTextField(animPeriod.speed);
        intervalField.setToolTipText("Examples: 30 sec, 1 min, 10 min, 2 hours, 1 day");
        intervalField.setBounds(intervalLabel.getX() + intervalLabel.getWidth(), intervalLabel.getY(), 120, 20);

        // Replaces the numeric parsing with its own, so the -1 limits are never read. The text
        // must be two words: a number, then a unit starting with s, m, h or d, as in "30 sec" or
        // "2 hours".
        SetFieldListener intervalFieldListener = new SetFieldListener(intervalField, -1, -1, FieldType.INTEGER) {
            protected void tryToSetValue(JTextField field) {
                boolean success = false;
                String s = this.field.getText();
                if (s != null && s.length() > 0) {
                    String[] parts = s.split("\\s+");
                    if (parts.length == 2) {
                        // first part must always be valid number, second must start
                        // with m, s, h, or d
                        try {
                            Double.parseDouble(parts[0]);
                            if (parts[1].matches("[mM].*") || parts[1].matches("[sS].*")
                                    || parts[1].matches("[hH].*") || parts[1].matches("[dD].*")) {
                                // The raw text is stored as the speed, then converted to seconds
                                // and placed on the slider by the inverse of the slider's
                                // piecewise mapping, under sliderOnly so the slider listener does
                                // not overwrite the typed wording.
                                SceneGraphTransmitter.getAnimationPeriod().setSpeed(s);
                                success = true;
                                double seconds = SunPosition.parsePeriodToSeconds(s);
                                int value = 0;

                                // 30 seconds lands in the first band at 125. 7200 seconds falls
                                // past the third breakpoint and below 28800, so it takes the last
                                // branch: (7200 - 3600) / 25200 * 200 + 800 = 828. Anything at or
                                // over 28800 seconds pins to 1000.
                                if (seconds <= SPEED_INTERVAL_SECS[1]) {
                                    value = (int) ((seconds - SPEED_INTERVAL_SECS[0])
                                            / (SPEED_INTERVAL_SECS[1] - SPEED_INTERVAL_SECS[0]) * (SPEED_INTERVAL_SLIDER_VALUES[1] - SPEED_INTERVAL_SLIDER_VALUES[0]) + SPEED_INTERVAL_SLIDER_VALUES[0]);
                                } else if (seconds <= SPEED_INTERVAL_SECS[2]) {
                                    value = (int) ((seconds - SPEED_INTERVAL_SECS[1])
                                            / (SPEED_INTERVAL_SECS[2] - SPEED_INTERVAL_SECS[1]) * (SPEED_INTERVAL_SLIDER_VALUES[2] - SPEED_INTERVAL_SLIDER_VALUES[1]) + SPEED_INTERVAL_SLIDER_VALUES[1]);
                                } else if (seconds <= SPEED_INTERVAL_SECS[3]) {
                                    value = (int) ((seconds - SPEED_INTERVAL_SECS[2])
                                            / (SPEED_INTERVAL_SECS[3] - SPEED_INTERVAL_SECS[2]) * (SPEED_INTERVAL_SLIDER_VALUES[3] - SPEED_INTERVAL_SLIDER_VALUES[2]) + SPEED_INTERVAL_SLIDER_VALUES[2]);
                                } else if (seconds >= SPEED_INTERVAL_SECS[4]) {
                                    value = 1000;
                                } else {
                                    value = (int) ((seconds - SPEED_INTERVAL_SECS[3])
                                            / (SPEED_INTERVAL_SECS[4] - SPEED_INTERVAL_SECS[3]) * (SPEED_INTERVAL_SLIDER_VALUES[4] - SPEED_INTERVAL_SLIDER_VALUES[3]) + SPEED_INTERVAL_SLIDER_VALUES[3]);
                                }
                                sliderOnly = true;
                                speedSlider.setValue(value);
                                sliderOnly = false;
                            }
                        } catch (NumberFormatException nfe) {

                        }

                    }
                }
                // Text that does not parse leaves the stored speed unchanged and keeps focus in
                // the field.
                if (!success) {
                    this.field.grabFocus();
                }

            }
        };
        intervalField.addActionListener(intervalFieldListener);
        intervalField.addFocusListener(intervalFieldListener);
        speedPanel.add(intervalField);

        JLabel slowLabel = new JLabel(IconConstants.TURTLE_ICON);
        slowLabel.setBounds(MARGIN, intervalField.getY() + intervalField.getHeight(),
                IconConstants.TURTLE_ICON.getIconWidth() + 1, IconConstants.TURTLE_ICON.getIconHeight() + 1);
        speedPanel.add(slowLabel);

        int px = IconConstants.RABBIT_ICON.getIconWidth() + 1;
        JLabel fastLabel = new JLabel(IconConstants.RABBIT_ICON);
        fastLabel.setBounds(MARGIN + timeOfDaySlider.getWidth() - px, intervalField.getY()
                + intervalField.getHeight(), px, IconConstants.RABBIT_ICON.getIconHeight() + 1);
        speedPanel.add(fastLabel);

        speedSlider = new JSlider(JSlider.HORIZONTAL, 0, 1000, 500);
        speedSlider.setBounds(MARGIN, slowLabel.getY() + slowLabel.getHeight(), timeOfDaySlider.getWidth(), 30);
        speedSlider.setMajorTickSpacing(100);
        speedSlider.setMinorTickSpacing(100);
        speedSlider.setPaintTicks(true);
        speedSlider.setFocusable(false);
        speedSlider.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                if (!sliderOnly) {

                    double seconds = 0;

                    // Position 650 lies in the 500 to 800 band: 150 / 300 of the way from 600 to
                    // 3600 seconds, giving 2100 seconds. Position 900 gives 3600 + 0.5 × 25200 =
                    // 16200 seconds.
                    int value = speedSlider.getValue();
                    if (value <= SPEED_INTERVAL_SLIDER_VALUES[1]) {
                        seconds = (value - SPEED_INTERVAL_SLIDER_VALUES[0])
                                / (SPEED_INTERVAL_SLIDER_VALUES[1] - SPEED_INTERVAL_SLIDER_VALUES[0])
                                * (SPEED_INTERVAL_SECS[1] - SPEED_INTERVAL_SECS[0]) + SPEED_INTERVAL_SECS[0];
                    } else if (value <= SPEED_INTERVAL_SLIDER_VALUES[2]) {
                        seconds = (value - SPEED_INTERVAL_SLIDER_VALUES[1])
                                / (SPEED_INTERVAL_SLIDER_VALUES[2] - SPEED_INTERVAL_SLIDER_VALUES[1])
                                * (SPEED_INTERVAL_SECS[2] - SPEED_INTERVAL_SECS[1]) + SPEED_INTERVAL_SECS[1];
                    } else if (value <= SPEED_INTERVAL_SLIDER_VALUES[3]) {
                        seconds = (value - SPEED_INTERVAL_SLIDER_VALUES[2])
                                / (SPEED_INTERVAL_SLIDER_VALUES[3] - SPEED_INTERVAL_SLIDER_VALUES[2])
                                * (SPEED_INTERVAL_SECS[3] - SPEED_INTERVAL_SECS[2]) + SPEED_INTERVAL_SECS[2];
                    } else {
                        seconds = (value - SPEED_INTERVAL_SLIDER_VALUES[3])
                                / (SPEED_INTERVAL_SLIDER_VALUES[4] - SPEED_INTERVAL_SLIDER_VALUES[3])
                                * (SPEED_INTERVAL_SECS[4] - SPEED_INTERVAL_SECS[3]) + SPEED_INTERVAL_SECS[3];
                    }
                    String val = "";
                    AnimationPeriod animPeriod = SceneGraphTransmitter.getAnimationPeriod();

                    // The text uses the largest unit that reaches at least 1, whole numbers
                    // without decimals and others with two: 2100 seconds becomes "35 minutes",
                    // 16200 becomes "4.50 hours", 28800 becomes "8 hours". That wording passes the
                    // interval field's own check when parsed back.
                    double days = (seconds / 3600.0) / 24;

                    if (days >= 1) {
                        int d = (int) days;
                        if (d == days) {
                            val = String.format("%d day%s", d, d == 1 ? "" : "s");

                        } else {
                            val = String.format("%.02f days", days);
                        }
                    } else {
                        double hours = seconds / 3600.0;
                        if (hours >= 1) {
                            int h = (int) hours;
                            if (h == hours) {
                                val = String.format("%d hour%s", h, h == 1 ? "" : "s");
                            } else {
                                val = String.format("%.02f hours", hours);
                            }
                        } else {
                            double mins = seconds / 60.0;
                            if (mins >= 1) {
                                int m = (int) mins;
                                if (m == mins) {
                                    val = String.format("%d minute%s", m, m == 1 ? "" : "s");
                                } else {
                                    val = String.format("%.02f minutes", mins);
                                }

                            } else {
                                int s = (int) seconds;
                                if (s == seconds) {
                                    val = String.format("%d second%s", s, s == 1 ? "" : "s");
                                } else {
                                    val = String.format("%.02f seconds", seconds);
                                }
                            }
                        }
                    }
                    // The period gets the new wording even during updateUI; only the field text is
                    // held back then.
                    animPeriod.setSpeed(val);
                    if (allowUpdateDependentUI) {
                        intervalField.setText(val);
                    }
                }
            }

        });
        speedPanel.add(speedSlider);
        speedPanel.setBounds(MARGIN, startTimeLabel.getY() + startTimeLabel.getHeight() + 5, timePanel.getWidth(),
                speedSlider.getY() + speedSlider.getHeight() + 15);
        animatePanel.add(speedPanel);

        animateButton = new JButton("");
        animateButton.setFocusable(false);
        animateButton.setIcon(IconConstants.PLAY_INACTIVE_ICON);
        // Hovering shows the active play or stop icon for the current state; leaving restores the
        // inactive icon through updateAnimateButton.
        animateButton.addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent e) {
                if (SceneGraphTransmitter.animatingSun())
                    animateButton.setIcon(IconConstants.STOP_ACTIVE_ICON);
                else
                    animateButton.setIcon(IconConstants.PLAY_ACTIVE_ICON);
            }

            public void mouseExited(MouseEvent e) {
                updateAnimateButton();
            }
        });

        // One button starts and stops the animation, choosing by the transmitter's current state
        // rather than by its icon.
        animateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (SceneGraphTransmitter.animatingSun()) {
                    SceneGraphTransmitter.animateSun(false);
                    animateButton.setIcon(IconConstants.PLAY_ACTIVE_ICON);
                } else {
                    SceneGraphTransmitter.animateSun(true);
                    animateButton.setIcon(IconConstants.STOP_ACTIVE_ICON);
                }
            }
        });
        int bWidth = 60;
        // Centred under the speed slider, measured in animatePanel coordinates by adding the speed
        // panel's offset.
        animateButton.setBounds((speedSlider.getWidth() - bWidth) / 2 + speedPanel.getX() + speedSlider.getX(),
                speedPanel.getY() + speedPanel.getHeight() + 5, bWidth, MARGIN * 3);
        animatePanel.add(animateButton);

        animatePanel.setBounds(MARGIN, dateAndTimePanel.getY() + dateAndTimePanel.getHeight() + 10,
                sunLocationPanel.getWidth(), animateButton.getY() + animateButton.getHeight() + 15);
        return panel;
    }

	/**
	 * Keeps the shared list sorted by name from index 1, leaving Custom at index 0, and mirrors
	 * each insert at the same combo index. A name equal to an existing one goes after it; a name
	 * sorting after all others is appended. In either case the new place is selected, which runs
	 * the place listener, and is handed to the transmitter as a custom location.
	 */
	private void addNewLocation(SunPosition.EarthLocation newLoc) {
		boolean found = false;
		for (int i=1; i < SunPosition.locations.size(); i++){
			if (SunPosition.locations.get(i).toString().compareTo(newLoc.toString()) > 0) {
				SunPosition.locations.add(i, newLoc);
				locationComboBox.insertItemAt(newLoc, i);
				found = true;
				locationComboBox.setSelectedItem(newLoc);
				SceneGraphTransmitter.addCustomLocation(newLoc);
				break;
			}
		}
		if (!found) {
			SunPosition.locations.add(newLoc);
			locationComboBox.addItem(newLoc);
			locationComboBox.setSelectedItem(newLoc);
			SceneGraphTransmitter.addCustomLocation(newLoc);
		}
	}

	/**
	 * Applies the hemisphere sign, then changes the sun position only when the value differs by
	 * more than 1e-5. The fields show five decimals (51.0486 as "51.04860"), so re-entering the
	 * displayed text keeps the place selected rather than flipping it to Custom.
	 */
	public void setLatitudeFromUI(double value){
		double latitude = value;
		if (latitudeCombo.getSelectedIndex() == 1) {
			latitude = -latitude;
		}
		if (Math.abs(SceneGraphTransmitter.getSunPosition().getLatitude() - latitude) > 1e-5) {
			SceneGraphTransmitter.getSunPosition().setLatitude(latitude);
			if (allowUpdateDependentUI) {
				if (!updatingLocation) {
					locationComboBox.setSelectedItem(CUSTOM_LOCATION);
				}
			}
		}
	}

	/**
	 * Same rule as setLatitudeFromUI, with West as the negative side.
	 */
	public void setLongitudeFromUI(double value) {
		double longitude = value;
		if (longitudeCombo.getSelectedIndex() == 1) {
			longitude = -longitude;
		}
		if (Math.abs(SceneGraphTransmitter.getSunPosition().getLongitude() - longitude) > 1e-5) {
			SceneGraphTransmitter.getSunPosition().setLongitude(longitude);
			if (allowUpdateDependentUI) {
				if (!updatingLocation) {
					locationComboBox.setSelectedItem(CUSTOM_LOCATION);
				}
			}
		}
	}

	/**
	 * Writes the magnitude with five decimals and selects East for zero or positive values, West
	 * for negative ones. Setting the combo can fire its item listener.
	 */
	private void updateLongitudeFields(double value) {
		longitudeField.setText(String.format("%.5f", Math.abs(value)));
		longitudeCombo.setSelectedIndex(value >= 0 ? 0 : 1);
	}

	/**
	 * Same scheme as updateLongitudeFields for North and South.
	 */
	private void updateLatitudeFields(double value) {
		latitudeField.setText(String.format("%.5f", Math.abs(value)));
		latitudeCombo.setSelectedIndex(value >= 0 ? 0 : 1);
	}

	/**
	 * Accepts "h", "h:mm" or either with an am, pm, a.m. or p.m. suffix after the last number;
	 * without a suffix the AM/PM box decides. "7:15 pm" gives 19:15, "12 am" gives 0:00, "12 pm"
	 * stays 12:00, "24" gives 0:00, and "7" with PM selected gives 19:00. Three or more colon
	 * parts, an unknown suffix or a missing number fail and leave everything unchanged. On success
	 * updateHourMinute writes the target chosen by which field was passed.
	 */
	public boolean parseTimeAndUpdate(JTextField timeField, JComboBox amPmBox, JSlider slider, String timeInput) {
		boolean success = false;
		int hour = 0;
		int min = 0;

		String parts[] = timeInput.split(":");
		if (parts.length == 1 || parts.length == 2) {
			try {
				int[] n = new int[1];
				String part0 = parts[0].trim();
				hour = parseTimeNumber(part0, n);
				// Hours up to 24 are allowed so "24" can be read as midnight; a 24-hour value such
				// as 13 with an am suffix is kept as 13.
				if (hour >= 0 && hour <= 24) {
					String ampm = part0.substring(n[0]).toLowerCase().trim();

					// Parse the minute, if present
					if (parts.length == 2) {
						String part1 = parts[1].trim();
						min = parseTimeNumber(part1, n);
						ampm = part1.substring(n[0]).toLowerCase().trim();
					}
					// A minute of 60 is accepted and read as 0 without changing the hour.
					if (min >= 0 && min <= 60) {
						if (min == 60)
							min = 0;
						if (ampm.length() == 0)
							ampm = amPmBox.getSelectedIndex() == 0 ? "am" : "pm";
						if (ampm.equals("pm") || ampm.equals("p.m.") || ampm.equals("am") || ampm.equals("a.m.")) {
							// 24 becomes 0 whatever the suffix, 12 am becomes 0, and pm adds 12
							// only to hours up to 11, so "13 pm" stays 13.
							if (hour == 24)
								hour = 0;
							else if (hour == 12 && ampm.startsWith("a")) {
								hour = 0;
							} else if (ampm.startsWith("p") && hour <= 11) {
								hour += 12;
							}
							success = true;
						}
					}
				}
			} catch (NumberFormatException e) {
				success = false;
			}
		}
		if (success) {
			updateHourMinute(timeField, amPmBox, slider, hour, min);
		}
		return success;
	}

	/**
	 * Converts a 24-hour hour to 12-hour text without an AM/PM part: (13, 5) gives "1:05", (0, 5)
	 * gives "12:05" and (12, 0) gives "12:00". Callers set the AM/PM box separately with
	 * getAmPmIndexFromHour.
	 */
	public static String timeToString(int hour, int min) {
        if (hour > 12)
            hour -= 12;
		if (hour == 0)
			hour = 12;
		return String.format("%d:%02d", hour, min);
	}

	/**
	 * Marking the model selected makes the picker show the date; month is zero-based as in
	 * Calendar.
	 */
	public void setDatePicker(int year, int month, int day) {
		datePicker.getModel().setDate(year, month, day);
		datePicker.getModel().setSelected(true);
	}

	/**
	 * Moves the time-of-day slider to a fractional hour (13.5 becomes 1350) without its listener
	 * sending the time back to the sun position.
	 */
	public void updateSliderOnly(double timeOfDay) {
		sliderOnly = true;
		timeOfDaySlider.setValue((int) Math.round(timeOfDay * 100));
		sliderOnly = false;
	}

	/**
	 * A versioned folder under the user temp directory, created on first use; the result of mkdirs
	 * is not checked.
	 */
	public static File getIceScapesDataFolder() {

		File iceScapesSubfolder = new File(FileUtilities.USER_TEMP_DIRECTORY_STRING + ICESCAPES_DATA_FOLDER
				+ ICESCAPES_VERSION + "/");
		if (!iceScapesSubfolder.exists()) {
			iceScapesSubfolder.mkdirs();
		}

		return iceScapesSubfolder;
	}

	public static File getAvailableIceScapesFile() {

		File avail = new File(getIceScapesDataFolder().getAbsolutePath(), "available_scapes.txt");
		return avail;
	}

	public static File getIceScapesDataFile() {

		File iceScapesDataFile = new File(getIceScapesDataFolder().getAbsolutePath(), "ICEscapesData.xml");
		return iceScapesDataFile;
	}

	/**
	 * Builds the ICEscapes tab: one picker for scapes and one for the chosen scape's sites, plus a
	 * button that queues the selection as the next scape and site on the transmitter.
	 */
	private JPanel createIceScapesPanel() {

        JPanel panel = new JPanel();
        panel.setLayout(null);
        panel.setBackground(Color.WHITE);

		int tableHeight = 170;

		JLabel lblScape = new JLabel("Select ICEscape");
		lblScape.setFont(TITLE_LABEL);
		lblScape.setBounds(MARGIN, MARGIN, 150, 30);
		panel.add(lblScape);

		iceScapesPane = new ButtonPickerPane(150, tableHeight);
		// The listener is attached before the scape items are added and before sitePane exists,
		// which is why populateSitePane checks sitePane for null.
		iceScapesPane.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				populateSitePane();
			}
		});
		for (IceScape ices : IceScapesPropertyFile.getIceScapes()) {
			iceScapesPane.addItem(ices);
		}

		iceScapesPane.setBounds(5, lblScape.getY() + lblScape.getHeight(), 540, 230);
		panel.add(iceScapesPane);

		JLabel lblSite = new JLabel("Select Site");
		lblSite.setFont(TITLE_LABEL);
		lblSite.setBounds(MARGIN, iceScapesPane.getY() + iceScapesPane.getHeight() + MARGIN, 100, 30);
		panel.add(lblSite);

		sitePane = new ButtonPickerPane(100, 120);
		sitePane.setBounds(iceScapesPane.getX(), lblSite.getY() + lblSite.getHeight(), iceScapesPane.getWidth(), 165);
		panel.add(sitePane);

		// Starts on the current scape, or on the queued next one when none is current, and fills
		// the sites to match.
		IceScapesPropertyFile.IceScape ices = SceneGraphTransmitter.getCurrentIceScape();
		if (ices == null)
			ices = SceneGraphTransmitter.getNextIceScape();
		iceScapesPane.setSelectedItem(ices);
		populateSitePane();

		JButton addBldBtn1 = new JButton("Place Drawing at selected Site");
		addBldBtn1.setFocusable(false);
		addBldBtn1.setBounds(MARGIN, sitePane.getY() + sitePane.getHeight() + 20, 185, 30);
		panel.add(addBldBtn1);
		addBldBtn1.addActionListener(new AbstractAction() {
			private static final long serialVersionUID = 1L;

			public void actionPerformed(ActionEvent e) {
				try {
					// Nothing is queued unless an IceScape is selected; the site is queued only
					// when a Site is also selected, otherwise only the scape changes.
					if (iceScapesPane.getSelectedItem() instanceof IceScape) {
						SceneGraphTransmitter.setNextIceScape((IceScapesPropertyFile.IceScape) iceScapesPane
								.getSelectedItem());

						if (sitePane.getSelectedItem() instanceof Site) {
							SceneGraphTransmitter.setNextSite((IceScapesPropertyFile.Site) sitePane.getSelectedItem());
						}
					}
				} catch (NumberFormatException nfe) {

				}
			}
		});
		return panel;
	}

	/**
	 * Clears the site picker and refills it with the selected scape's sites, then selects that
	 * scape's default site. With no scape selected the picker is left empty.
	 */
	private void populateSitePane() {

		if (sitePane != null) {

			sitePane.removeAllItems();
			if (iceScapesPane.getSelectedItem() instanceof IceScape) {
				IceScape ices = (IceScape) iceScapesPane.getSelectedItem();

				for (Site s : ices.getSites()) {
					sitePane.addItem(s);
				}

				sitePane.repaint();

				Site defaultSite = ices.getDefaultSite();
				sitePane.setSelectedItem(defaultSite);
			}
		}
	}

	/**
	 * Entry point for callers without the instance; does nothing before open() has built the
	 * window.
	 */
	public static void updateTimeLabelStatic(final int year, final int month, final int day, final int hrs,
			final int min, final double sec) {
		if (instance != null) {
			instance.updateTimeLabel(year, month, day, hrs, min, sec);
		}
	}

	/**
	 * Records the reported time as the animation's next start time on the caller's thread, then
	 * updates the header label and the time widgets on the event thread. Month is zero-based, so 0
	 * shows "Jan". Hour 13 with 42.7 seconds shows "01:..:42 PM", hour 0 shows 12 AM and hour 12
	 * shows 12 PM.
	 */
	private void updateTimeLabel(final int year, final int month, final int day, final int hrs, final int min,
			final double sec) {

		SceneGraphTransmitter.getAnimationPeriod().updateNextStartTime(hrs, min, sec);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				timeLabel.setText(String.format("ICEscape date and time: %s %02d, %04d  %02d:%02d:%02d %s",
						monthToString(month + 1), day, year, hrs == 0 ? 12 : hrs < 13 ? hrs : hrs - 12, min,
						(int) Math.floor(sec), hrs < 12 ? "AM" : "PM"));
				// updateTimeMinuteUI uses the guard flags, so showing the reported time does not
				// set the sun position again.
				updateTimeMinuteUI(timeField, amPmBox, timeOfDaySlider, hrs, min);
			}
		});
	}

	/**
	 * Maps 1 to 12 to three-letter month names; anything else gives an empty string.
	 */
	private static String monthToString(int month) {
		switch (month) {
		case 1:
			return "Jan";

		case 2:
			return "Feb";

		case 3:
			return "Mar";

		case 4:
			return "Apr";

		case 5:
			return "May";

		case 6:
			return "Jun";

		case 7:
			return "Jul";

		case 8:
			return "Aug";

		case 9:
			return "Sep";

		case 10:
			return "Oct";

		case 11:
			return "Nov";

		case 12:
			return "Dec";

		default:
			return "";
		}
	}

	/**
	 * Lays out the header and tab pane and builds every panel once. The ICEscapes, Time & Location
	 * and Environment panels are created here but are added as tabs only by updateUI, and only
	 * when the header is shown; Lighting is always a tab, while ICEreality, Magicam and Debug
	 * depend on application flags.
	 */
	private void buildUI() {
		setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
		WindowProperties.register(this);

		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setResizable(false);

		panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.WHITE);

		int yPos = MARGIN;

		headerPanel = new JPanel();
		headerPanel.setBackground(Color.WHITE);
		headerPanel.setLayout(null);
		headerPanel.setBounds(MARGIN, yPos, getWidth() - MARGIN * 3 - 5, 90);
		headerPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Current ICEscape"));
		panel.add(headerPanel);

		currentScapeAndSiteLabel = new JLabel("");
		currentScapeAndSiteLabel.setFont(new Font("Arial", Font.BOLD, 14));
		currentScapeAndSiteLabel.setBounds(MARGIN, MARGIN + 5, 250, 25);
		headerPanel.add(currentScapeAndSiteLabel);

		timeLabel = new JLabel("");
		timeLabel.setFont(new Font("Arial", Font.PLAIN, 12));
		timeLabel.setForeground(Color.DARK_GRAY);
		timeLabel.setBounds(headerPanel.getWidth() - 310, currentScapeAndSiteLabel.getY(), 300, 20);
		timeLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		headerPanel.add(timeLabel);

		moveCameraToSiteButton = new JButton("Reset View");
		moveCameraToSiteButton.setFocusable(false);
		// Initial placement of Reset View; updateUI removes the button and places it again each
		// time a title is given.
		if (controlDialogMode == ControlDialogMode.IceScapes
				|| controlDialogMode == ControlDialogMode.Server) {
			moveCameraToSiteButton.setBounds(MARGIN, currentScapeAndSiteLabel.getY()
					+ currentScapeAndSiteLabel.getHeight() + 5, 100, 30);
			headerPanel.add(moveCameraToSiteButton);
			yPos += headerPanel.getHeight() + MARGIN;
		} else {
			moveCameraToSiteButton.setBounds(MARGIN, yPos, 100, 30);
			panel.add(moveCameraToSiteButton);
			yPos += moveCameraToSiteButton.getHeight() + MARGIN;
		}
		moveCameraToSiteButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				SceneGraphTransmitter.resetCameraAtSite();
			}
		});

		// The stages and viewpoints button exists only when this configuration bit is on, sits at
		// the right of the header and opens the movement dialog for the current solution.
		if (IceBoxConfiguration.isRegistrationBitOn(65)) {
			JButton stagesAndViewsButton = new JButton("Stages and Viewpoints...");
			stagesAndViewsButton.setFocusable(false);
			stagesAndViewsButton.setBounds(headerPanel.getWidth() - 160, moveCameraToSiteButton.getY(), 150, 20);
			stagesAndViewsButton.setHorizontalAlignment(SwingConstants.TRAILING);
			headerPanel.add(stagesAndViewsButton);
			stagesAndViewsButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					VRMovementDialog.open(IceBoxApp.getCurrentSolution());
				}
			});
		}

		tabbedPane = new JTabbedPane();
		// The tab pane fills the space below the header or button; updateUI recomputes this when
		// the header visibility changes.
		tabbedPane.setBounds(MARGIN, yPos, getWidth() - MARGIN * 3 - 5, getHeight() - yPos - 45);

		add(panel);

		if (IceApp.demosAndShows) {
			iceRealityPanel = createIceRealityPanel();
			tabbedPane.addTab("ICEreality",
					new ImageIcon(((ImageIcon) IconConstants.ICEREALITY_ICON).getImage().getScaledInstance(16, 16,
							Image.SCALE_SMOOTH)), iceRealityPanel);
		}
		iceScapesPanel = createIceScapesPanel();

		timeAndLocationPanel = createTimeAndLocationPanel();

		sunAndSkyPanel = createSunAndSkyPanel();

		JPanel lightingPanel = createLightingPanel();
		tabbedPane.addTab("Lighting", IconConstants.LIGHTING_ICON, lightingPanel);

		if (IceApp.demosAndShows) {
			JPanel magicCamPanel = createMagicCamPanel();
			tabbedPane.addTab("Magicam", new ImageIcon(((ImageIcon) IconConstants.ICEVISION_CAMERA_LENS_ICON)
					.getImage().getScaledInstance(16, 16, Image.SCALE_SMOOTH)), magicCamPanel);
		}

		if (IceApp.displayDebugMenu) {
			JPanel debugPanel = createDebugPanel();
			tabbedPane.addTab("Debug", debugPanel);
		}

		panel.add(tabbedPane);
	}
	/**
	 * Builds the Lighting tab with two independent switches, uniform interior lighting and
	 * automatically placed lights, each reading its start state from the transmitter and writing
	 * back on click.
	 */
	private JPanel createLightingPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.WHITE);
		int h = 15;

		JPanel uniformLightPanel = new JPanel();
		uniformLightPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Uniform Lighting"));
		uniformLightPanel.setLayout(null);
		uniformLightPanel.setBackground(Color.WHITE);
		panel.add(uniformLightPanel);

		useUniformBox = new JCheckBox("Use uniform interior lighting");
		useUniformBox.setSelected(SceneGraphTransmitter.useUniformLighting());
		useUniformBox.setBounds(MARGIN, 20, 250, 20);
		useUniformBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SceneGraphTransmitter.setUseUniformLighting(useUniformBox.isSelected());
			}
		});
		uniformLightPanel.add(useUniformBox);

		uniformLightPanel.setBounds(MARGIN, MARGIN, DEFAULT_PANEL_WIDTH, useUniformBox.getY()
				+ useUniformBox.getHeight() + h);

		JPanel gridPanel = new JPanel();
		gridPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Automatically Placed Lights"));
		gridPanel.setLayout(null);
		gridPanel.setBackground(Color.WHITE);
		panel.add(gridPanel);

		useLightGridBox = new JCheckBox("Use automatically placed interior lights");
		useLightGridBox.setSelected(SceneGraphTransmitter.useLightGridLighting());
		useLightGridBox.setBounds(MARGIN, 20, 250, 20);
		useLightGridBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SceneGraphTransmitter.setUseLightGridLighting(useLightGridBox.isSelected());
			}
		});
		gridPanel.add(useLightGridBox);

		// Without the renderer enabled, the grid option is disabled and carries a tooltip
		// explaining why.
		if (!IceBoxConfiguration.isRendererEnabled()) {
			gridPanel.setEnabled(false);
			useLightGridBox.setEnabled(false);
			String tooltipMessage = "Requires ICErender license.";
			useLightGridBox.setToolTipText(tooltipMessage);
			gridPanel.setToolTipText(tooltipMessage);
		}

		gridPanel.setBounds(MARGIN, uniformLightPanel.getY() + uniformLightPanel.getHeight(), DEFAULT_PANEL_WIDTH,
				useLightGridBox.getY() + useLightGridBox.getHeight() + h);

		return panel;
	}

	/**
	 * Builds the Magicam tab: camera autoswitching, eight camera buttons, video compositing, and
	 * tracker address, id and connection status. It registers this window with the CameraSwitcher
	 * so cameraConditionChanged can enable the buttons later.
	 */
	private JPanel createMagicCamPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.WHITE);

		JPanel cameraPanel = new JPanel();
		cameraPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Camera Switching"));
		cameraPanel.setLayout(null);
		cameraPanel.setBackground(Color.WHITE);
		panel.add(cameraPanel);

		switcher = CameraSwitcher.getOrCreateInstance(IceBoxApp.getCurrentSolution(), this);

		JCheckBox autoSwitchingBox = new JCheckBox("Autoswitching Enabled");
		autoSwitchingBox.setSelected(switcher.isAutoSwitchingEnabled());
		autoSwitchingBox.setBounds(MARGIN, 20, 250, 20);
		autoSwitchingBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				switcher.setAutoSwitchingEnabled(autoSwitchingBox.isSelected());
			}
		});
		cameraPanel.add(autoSwitchingBox);

		int h = 15;
		int yPos = autoSwitchingBox.getY() + autoSwitchingBox.getHeight() + MARGIN + 5;

		int w = DEFAULT_PANEL_WIDTH - MARGIN * 2;
		int pad = 4;
		// With a 450 px panel the inner width is 430, so each of the four buttons per row is 430 /
		// 4 - 4 = 103 px wide and (int) (103 × 9 / 16) = 57 px high. Two rows give buttons
		// labelled "Camera 1" to "Camera 8".
		int bWidth = w / 4 - pad;
		int bHeight = (int) (bWidth * 9d / 16d); // 16:9 aspect ratio

		int id = 1;
		for (int i = 0; i < 2; i++) {
			int xPos = MARGIN;
			for (int j = 0; j < 4; j++) {
				final String label = "Camera " + id;
				final JButton b = new JButton(label);
				b.setBounds(xPos, yPos, bWidth, bHeight);
				b.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						// The button text is the camera input id handed to the switcher, so labels
						// and cameraConditionChanged must use the same names.
						switcher.switchToCamera(b.getText());
					}
				});
				b.addMouseListener(new MouseListener() {

					@Override
					public void mouseClicked(MouseEvent arg0) {

					}

					@Override
					public void mousePressed(MouseEvent e) {
						handlePopupMenu(e, b, b.getText());
					}

					@Override
					public void mouseReleased(MouseEvent arg0) {

					}

					@Override
					public void mouseEntered(MouseEvent arg0) {

					}

					@Override
					public void mouseExited(MouseEvent arg0) {

					}
				});
				xPos += bWidth + pad;
				// Every camera button starts disabled until cameraConditionChanged reports a good
				// condition for its id.
				b.setEnabled(false); // false by default until a condition listener
				// figures out which buttons to enable
				viewButtons.add(b);
				id++;
				cameraPanel.add(b);
			}
			yPos += bHeight + pad;
		}

		cameraPanel.setBounds(MARGIN, MARGIN, DEFAULT_PANEL_WIDTH, yPos + 15 - pad);

		JPanel thirdPersonPanel = new JPanel();
		thirdPersonPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Compositing"));
		thirdPersonPanel.setLayout(null);
		thirdPersonPanel.setBackground(Color.WHITE);
		panel.add(thirdPersonPanel);

		JCheckBox compositeInViewBox = new JCheckBox("Composite in 3D View");
		compositeInViewBox.setSelected(VideoComposite3dViewAdapter.isCompositingEnabled());
		compositeInViewBox.setBounds(MARGIN, 20, 250, 20);
		compositeInViewBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Toggles from the adapter's current state rather than the checkbox, so the two
				// can drift apart if compositing is changed elsewhere.
				VideoComposite3dViewAdapter.setCompositingEnabled(!VideoComposite3dViewAdapter.isCompositingEnabled());
			}
		});


		thirdPersonPanel.add(compositeInViewBox);

		thirdPersonPanel.setBounds(MARGIN, cameraPanel.getY() + cameraPanel.getHeight(), DEFAULT_PANEL_WIDTH,
				compositeInViewBox.getY() + compositeInViewBox.getHeight() + h);

		JPanel optiTrackPanel = new JPanel();
		optiTrackPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("OptiTrack"));
		optiTrackPanel.setLayout(null);
		optiTrackPanel.setBackground(Color.WHITE);
		panel.add(optiTrackPanel);

		JLabel optiTrackLabel = new JLabel("OptiTrack VRPN IP Address");
		optiTrackLabel.setBounds(MARGIN, 20, 250, 20);

		final JTextField optiTrackTxt = new JTextField(SceneGraphTransmitter.getIceTrackerAddress());
		optiTrackTxt.setBounds(MARGIN, optiTrackLabel.getY() + optiTrackLabel.getHeight(), 250, 20);
		// The tracker address and rigid body id are sent only when Enter is pressed in their
		// fields, not on focus loss.
		optiTrackTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SceneGraphTransmitter.setIceTrackerAddress(optiTrackTxt.getText());
			}
		});

		JLabel optiTrackRBLabel = new JLabel("OptiTrack Rigid Body Id");
		optiTrackRBLabel.setBounds(MARGIN, optiTrackTxt.getY() + optiTrackTxt.getHeight(), 250, 20);

		final JTextField optiTrackRBTxt = new JTextField(SceneGraphTransmitter.getIceTrackerId());
		optiTrackRBTxt.setBounds(MARGIN, optiTrackRBLabel.getY() + optiTrackRBLabel.getHeight(), 250, 20);
		optiTrackRBTxt.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SceneGraphTransmitter.setIceTrackerId(optiTrackRBTxt.getText());
			}
		});


		final JLabel optiTrackConnectedLbl = new JLabel("Disconnected");
		optiTrackConnectedLbl.setBackground(Color.RED);
		optiTrackConnectedLbl.setOpaque(true);
		optiTrackConnectedLbl.setBounds(MARGIN, optiTrackRBTxt.getY() + optiTrackRBTxt.getHeight() + 5, 150, 20);

		final JLabel optiTrackStampLbl = new JLabel("Last Received Data: ");
		optiTrackStampLbl
				.setBounds(optiTrackConnectedLbl.getX() + optiTrackConnectedLbl.getWidth() + 10, optiTrackConnectedLbl.getY(), 300, 20);

		// The label colour doubles as remembered state: only the two Color constants are ever set,
		// so comparing by identity tells which state is shown, and the text changes only when the
		// connection state differs from it. The timestamp text is refreshed on every tick.
		optiTrackConnectionMonitor = new javax.swing.Timer(333, new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (optiTrackConnectedLbl.getBackground() == Color.RED
						&& SceneGraphTransmitter.isIceTrackerConnected()) {
					optiTrackConnectedLbl.setText("Connected");
					optiTrackConnectedLbl.setBackground(Color.GREEN);
				} else if (optiTrackConnectedLbl.getBackground() == Color.GREEN
						&& !SceneGraphTransmitter.isIceTrackerConnected()) {
					optiTrackConnectedLbl.setText("Disonnected");
					optiTrackConnectedLbl.setBackground(Color.RED);
				}
				String stamp = SceneGraphTransmitter.getLastReceivedTrackerPositionStamp();
				optiTrackStampLbl.setText("Last Received Data: " + stamp);
			}
		});
		optiTrackConnectionMonitor.start();

		optiTrackPanel.add(optiTrackLabel);
		optiTrackPanel.add(optiTrackTxt);
		optiTrackPanel.add(optiTrackRBLabel);
		optiTrackPanel.add(optiTrackRBTxt);
		optiTrackPanel.add(optiTrackConnectedLbl);
		optiTrackPanel.add(optiTrackStampLbl);

		optiTrackPanel.setBounds(MARGIN, thirdPersonPanel.getY() + thirdPersonPanel.getHeight(), DEFAULT_PANEL_WIDTH,
				optiTrackConnectedLbl.getY() + optiTrackConnectedLbl.getHeight() + h);

		return panel;
	}

	/**
	 * Builds the ICEreality tab: a name entry with Add button that stores tracking areas on the
	 * origin settings, a scrollable list of the stored names with remove buttons, and, with
	 * demosAndShows, the stage-change policy radio buttons.
	 */
	private JPanel createIceRealityPanel() {
		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(Color.WHITE);

		int yPos;
		JPanel trackingAreaPanel = new JPanel();
		trackingAreaPanel.setBorder(javax.swing.BorderFactory
				.createTitledBorder("For Shared Experiences - Physical Locations"));
		trackingAreaPanel.setLayout(null);
		trackingAreaPanel.setBackground(Color.WHITE);
		panel.add(trackingAreaPanel);

		yPos = MARGIN * 2;
		String toolTipText = "<html>Give names to the different physical locations or rooms from which people will join your ICEreality Experience.</html>";
		JLabel insLabel = new JLabel(toolTipText);
		insLabel.setBounds(MARGIN, yPos, DEFAULT_PANEL_WIDTH, 40);
		trackingAreaPanel.add(insLabel);

		yPos += insLabel.getHeight();
		JTextField newTrackingArea = new JTextField("Enter Name");
		newTrackingArea.setToolTipText(toolTipText);
		newTrackingArea.setFont(emptyEntryFont);
		newTrackingArea.setForeground(Color.gray);
		newTrackingArea.setBounds(MARGIN, yPos, 200, 30);
		// One handler serves the field's focus events, Enter in the field and the Add button, so
		// every path shares its placeholder state.
		TrackingAreaNameHandler listener = new TrackingAreaNameHandler(this, newTrackingArea);
		newTrackingArea.addFocusListener(listener);
		newTrackingArea.addActionListener(listener);
		trackingAreaPanel.add(newTrackingArea);

		JButton plusButton = new JButton("Add");
		plusButton.setBounds(newTrackingArea.getX() + newTrackingArea.getWidth() + MARGIN, yPos, 60, 30);
		plusButton.addActionListener(listener);
		trackingAreaPanel.add(plusButton);

		yPos += newTrackingArea.getHeight() + MARGIN;
		trackingAreaList = new JPanel();
		trackingAreaList.setLayout(null);
		trackingAreaList.setBackground(Color.LIGHT_GRAY);
		trackingAreaList.setPreferredSize(new Dimension(DEFAULT_PANEL_WIDTH, 80));
		trackingAreaPane = new JScrollPane(trackingAreaList);
		trackingAreaPane
				.setBounds(MARGIN, yPos, DEFAULT_PANEL_WIDTH - MARGIN * 2, 180);
		trackingAreaPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		trackingAreaPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		trackingAreaPanel.add(trackingAreaPane);

		yPos += trackingAreaPane.getHeight() + MARGIN;

		trackingAreaPanel.setBounds(0, 0, DEFAULT_PANEL_WIDTH, yPos);

		if (IceApp.demosAndShows) {
			JPanel stagesPanel = createHostControlStageChangesPanel(stageRadioButtons);
			stagesPanel.setBounds(0, yPos + MARGIN, DEFAULT_PANEL_WIDTH, stagesPanel.getHeight());
			panel.add(stagesPanel);
		}

		return panel;
	}

	/**
	 * Static so other windows can build the same stage-change panel around their own pair of radio
	 * buttons; the array must hold at least two buttons. The ButtonGroup lets only one be selected
	 * at a time, and each button sends the policy and asks this window and the movement dialog to
	 * refresh.
	 */
	public static JPanel createHostControlStageChangesPanel(JRadioButton[] radioButtons) {

		JPanel stagesPanel = new JPanel();
		stagesPanel.setLayout(null);
		stagesPanel.setBackground(Color.WHITE);
		stagesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Stage Change Control"));

		int yPos = 20;
		radioButtons[0].setText("Only the Host and ICE can control when people change stages.");
		radioButtons[0].setBounds(MARGIN, yPos, 400, 20);
		radioButtons[0].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				executeChangeToHostControlledStageChanges();
			}
		});
		stagesPanel.add(radioButtons[0]);

		yPos += radioButtons[0].getHeight();
		radioButtons[1].setText("The Host, ICE, and each participant can control when they change stages.");
		radioButtons[1].setBounds(MARGIN, yPos, 400, 20);
		radioButtons[1].addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				// Same steps as executeChangeToHostControlledStageChanges, but setting the policy
				// that lets every participant change stages.
				stageControlValue = stageControlValueAll;
				SceneGraphTransmitter.updateGenericData(stageControlKey, stageControlValue);
				requestUpdateUI();
				VRMovementDialog.requestUpdateUI();
			}
		});
		stagesPanel.add(radioButtons[1]);
		yPos += radioButtons[1].getHeight();

		ButtonGroup group = new ButtonGroup();
		group.add(radioButtons[0]);
		group.add(radioButtons[1]);
		stagesPanel.setBounds(0, 0, DEFAULT_PANEL_WIDTH, yPos + MARGIN);

		return stagesPanel;
	}

	/**
	 * Manages the tracking-area name field's grey italic "Enter Name" placeholder and adds names
	 * on Enter or Add. showInitialText tells placeholder text from real input, since the
	 * placeholder is ordinary field text.
	 */
	private static class TrackingAreaNameHandler implements FocusListener, ActionListener {

		IceScapesControlDialog controlDialog;
		boolean showInitialText = true;
		JTextField field;
		public TrackingAreaNameHandler(IceScapesControlDialog controlDialog, JTextField field) {
			this.controlDialog = controlDialog;
			this.field = field;
		}

		public void resetField() {
			showInitialText = true;
			field.setFont(emptyEntryFont);
			field.setForeground(Color.gray);
			field.setText("Enter Name");
		}

		public void setEditingState() {
			showInitialText = false;
			field.setFont(editingEntryFont);
			field.setForeground(Color.black);
			field.setText("");
		}

		/**
		 * Focus clears the placeholder so typing starts on an empty field.
		 */
		public void focusGained(FocusEvent e) {
			if (showInitialText) {
				setEditingState();
			}
		}

		/**
		 * Trims the entry; if nothing is left the placeholder returns.
		 */
		public void focusLost(FocusEvent e) {
			String s = field.getText().trim();
			field.setText(s);
			if (s.length() == 0) {
				resetField();
			}
		}

		/**
		 * Pressed while the placeholder shows, it displays the field's tooltip as help. Otherwise
		 * a non-empty trimmed name is offered to the origin settings: on success the list is
		 * rebuilt and the field is reset and put straight back into editing; on refusal a message
		 * lists whatever names the call placed in trackingAreas. Nothing happens when there is no
		 * origin entity.
		 */
		public void actionPerformed(ActionEvent e) {

			if (!showInitialText) {
				String s = field.getText().trim();
				if (s.length() > 0) {
					IceScapesUserSettings origin = SceneGraphTransmitter.getIceScapesOriginEntity();
					if (origin != null) {

						ArrayList<String> trackingAreas = new ArrayList<>();
						if (origin.addUniqueTrackingArea(s, trackingAreas)) {
							controlDialog.updateTrackingAreaList();
							resetField();
							field.grabFocus();
							focusGained(null);
						} else {
							StringBuilder builder = new StringBuilder();
							for (String areaName : trackingAreas) {
								builder.append(areaName);
								builder.append("\n");
							}
							JOptionPane.showMessageDialog(controlDialog, builder.toString());
							field.grabFocus();
						}
					}
				}
			} else {
				JOptionPane.showMessageDialog(controlDialog, field.getToolTipText());
			}
		}

	}

	/**
	 * Right button with demosAndShows opens a menu whose one entry resets the subtraction
	 * background for the composite linked to this camera input id.
	 */
	private void handlePopupMenu(MouseEvent e, final Component component, final String cameraInputId) {
		if ((e.getButton() == java.awt.event.MouseEvent.BUTTON3) && IceBoxApp.demosAndShows) {
			JPopupMenu contextMenu = new JPopupMenu();
			contextMenu.add(new AbstractAction("Reset Background Image") {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					SceneGraphTransmitter.resetCompositeSubtractionBackgroundImage(switcher.getCameraFromInputId(cameraInputId)
							.getCompositeId());
				}
			});

			contextMenu.show(component, e.getX(), e.getY());
		}
	}

	/**
	 * Builds a uniform-lighting slider placed under the given component, or at the top when it is
	 * null. The change listener converts the slider position to a value and sends it for the given
	 * parameter.
	 */
	public JSlider createSlider(JPanel panel, JComponent component, final SceneGraphTransmitter.UniformLightingParam param, final int initValue, final int max) {

		JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, max, initValue);
		slider.setMajorTickSpacing(100);
		slider.setMinorTickSpacing(100);
		slider.setPaintTicks(true);
		slider.setFocusable(false);
		slider.setBounds(MARGIN, component != null ? component.getY() + component.getHeight() + 5 : 15, 380, MARGIN * 3);
		panel.add(slider);


		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!sliderOnly) {

					int v = ((JSlider) e.getSource()).getValue();

					double val = 0;

					// Sliders with range 0 to 1000 go from 1 to 10 above the midpoint
					if (max > 500 && v > 500) {
						val = 1 + ((v - 500) / 500.0) * 9;
						val = Math.min(10, Math.max(1, val));
					} else {
						val = (v / 500.0);
						val = Math.min(1, Math.max(0, val));
					}
					SceneGraphTransmitter.requestUpdateUniformLighting(param, val);
				}
			}
		});

		return slider;
	}

	/**
	 * Builds the Debug tab: a console line sent to the transmitter, a save-world request flag and
	 * a tall scrolled area holding uniform lighting, cloud, render and glass controls.
	 */
	private JPanel createDebugPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(null);
		panel.setBackground(new Color(200, 200, 255));

		JLabel consoleLabel = new JLabel("Console");
		consoleLabel.setBounds(MARGIN, MARGIN, 90, 20);
		panel.add(consoleLabel);

		final JTextField consoleTxt = new JTextField("");

		// Shared by Enter in the console field and the Execute button; an empty line is not sent.
		AbstractAction consoleExecute = new javax.swing.AbstractAction() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				String cmd = consoleTxt.getText();
				if (cmd != null && cmd.length() > 0) {
					SceneGraphTransmitter.executeCommand(cmd);
				}
			}
		};

		consoleTxt.setBounds(MARGIN, consoleLabel.getY() + consoleLabel.getHeight(), 360, 30);
		consoleTxt.setFont(new Font("Courier New", Font.PLAIN, 14));
		consoleTxt.setBackground(Color.WHITE);
		consoleTxt.setForeground(Color.DARK_GRAY);
		consoleTxt.addActionListener(consoleExecute);
		panel.add(consoleTxt);

		JButton executeConsoleButton = new javax.swing.JButton("Execute");
		executeConsoleButton.setBounds(consoleTxt.getX() + consoleTxt.getWidth() + MARGIN, consoleTxt.getY(), 100, 30);
		executeConsoleButton.addActionListener(consoleExecute);
		panel.add(executeConsoleButton);

		JButton saveWorldButton = new javax.swing.JButton("Save World");
		saveWorldButton.setBounds(consoleTxt.getX(), consoleTxt.getY() + consoleTxt.getHeight() + MARGIN*2, 100, 20);
		panel.add(saveWorldButton);
		saveWorldButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Only sets a flag on the transmitter; the save itself is left to whatever reads
				// the flag.
				SceneGraphTransmitter.doSaveWorld = true;
			}
		});

		JPanel shellPanel = new JPanel();
		shellPanel.setLayout(null);
		shellPanel.setBackground(Color.WHITE);
		// The scrolled content has a fixed 500 × 2000 preferred size because its null layout does
		// not compute one.
		shellPanel.setPreferredSize(new Dimension(500, 2000));

		JScrollPane consoleScrollPane = new javax.swing.JScrollPane(shellPanel);
		consoleScrollPane.setBounds(0, saveWorldButton.getY() + saveWorldButton.getHeight() + MARGIN*2, 540, 660);
		consoleScrollPane.setBackground(Color.WHITE);
		panel.add(consoleScrollPane);

		JPanel uniformPanel = new JPanel();
		uniformPanel.setLayout(null);
		uniformPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Uniform Lighting"));
		shellPanel.add(uniformPanel);

		JSlider slider = null;
		// Each initial position is the stored value times 500, which inverts the listener's
		// mapping for values up to 1.
		slider = createSlider(uniformPanel, slider, SceneGraphTransmitter.UniformLightingParam.AO_INTENSITY, (int) (SceneGraphTransmitter.uniformLightingParameters[UniformLightingParam.AO_INTENSITY.ordinal()] * 500), 1000);
		slider = createSlider(uniformPanel, slider, SceneGraphTransmitter.UniformLightingParam.AO_B1, (int) (SceneGraphTransmitter.uniformLightingParameters[UniformLightingParam.AO_B1.ordinal()] * 500), 1000);
		slider = createSlider(uniformPanel, slider, SceneGraphTransmitter.UniformLightingParam.AO_B2, (int) (SceneGraphTransmitter.uniformLightingParameters[UniformLightingParam.AO_B2.ordinal()] * 500), 1000);
		slider = createSlider(uniformPanel, slider, SceneGraphTransmitter.UniformLightingParam.AO_B3, (int) (SceneGraphTransmitter.uniformLightingParameters[UniformLightingParam.AO_B3.ordinal()] * 500), 1000);
		slider = createSlider(uniformPanel, slider, SceneGraphTransmitter.UniformLightingParam.AO_RADIUS, (int) (SceneGraphTransmitter.uniformLightingParameters[UniformLightingParam.AO_RADIUS.ordinal()] * 500), 500);

		uniformPanel.setBounds(MARGIN, 15, DEFAULT_PANEL_WIDTH, slider.getY() + slider.getHeight() + 15);

		JPanel cloudsPanel = new JPanel();
		cloudsPanel.setLayout(null);
		cloudsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Clouds"));
		shellPanel.add(cloudsPanel);

        JLabel humidityLabel = new JLabel("Humidity");
        humidityLabel.setBounds(MARGIN, MARGIN + 5, 100, 20);
        cloudsPanel.add(humidityLabel);

        humidityField = new JTextField("0.15");
        humidityField.setBounds(humidityLabel.getX() + humidityLabel.getWidth(), humidityLabel.getY(), 70, 20);

        // Humidity, transition and extinction each accept 0 to 10 and write one Sky node
        // parameter; updateUI overwrites their text from the transmitter when these fields exist.
        SetFieldListener humidityLtr = new SetFieldListener(humidityField, 0, 10, FieldType.DOUBLE) {
            protected boolean setValue(JTextField field, double value) {
                SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sky,
                        SceneGraphTransmitter.SkyValuesEnum.HUMIDITY.ordinal(), value);
                return true;
            }
        };
        humidityField.addFocusListener(humidityLtr);
        humidityField.addActionListener(humidityLtr);
        cloudsPanel.add(humidityField);

        JLabel cloudsTransitionLabel = new JLabel("Transition");
        cloudsTransitionLabel.setBounds(MARGIN, humidityLabel.getY() + humidityLabel.getHeight(), 100, 20);
        cloudsPanel.add(cloudsTransitionLabel);

        transitionField = new JTextField("0.15");
        transitionField.setBounds(cloudsTransitionLabel.getX() + cloudsTransitionLabel.getWidth(), cloudsTransitionLabel.getY(), 70, 20);

        SetFieldListener transitionLtr = new SetFieldListener(transitionField, 0, 10, FieldType.DOUBLE) {
            protected boolean setValue(JTextField field, double value) {
                SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sky,
                        SceneGraphTransmitter.SkyValuesEnum.TRANSITION.ordinal(), value);
                return true;
            }
        };
        transitionField.addFocusListener(transitionLtr);
        transitionField.addActionListener(transitionLtr);
        cloudsPanel.add(transitionField);

        JLabel cloudsExctinctionLabel = new JLabel("Exctinction");
        cloudsExctinctionLabel.setBounds(MARGIN, cloudsTransitionLabel.getY() + cloudsTransitionLabel.getHeight(), 100, 20);
        cloudsPanel.add(cloudsExctinctionLabel);

        extinctionField = new JTextField("0.5");
        extinctionField.setBounds(cloudsExctinctionLabel.getX() + cloudsExctinctionLabel.getWidth(), cloudsExctinctionLabel.getY(), 70, 20);

        SetFieldListener extinctionLtr = new SetFieldListener(extinctionField, 0, 10, FieldType.DOUBLE) {
            protected boolean setValue(JTextField field, double value) {
                SceneGraphTransmitter.requestUpdateNodeParameter(SceneGraphTransmitter.NodeType.Sky,
                        SceneGraphTransmitter.SkyValuesEnum.EXTINCTION.ordinal(), value);
                return true;
            }
        };
        extinctionField.addFocusListener(extinctionLtr);
        extinctionField.addActionListener(extinctionLtr);
        cloudsPanel.add(extinctionField);

        cloudsPanel.setBounds(MARGIN, uniformPanel.getY() + uniformPanel.getHeight(), 350, cloudsExctinctionLabel.getY() + cloudsExctinctionLabel.getHeight() + 15);

        JPanel renderPanel = new JPanel();
		renderPanel.setLayout(null);
		renderPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Render and Brightness Settings"));
		shellPanel.add(renderPanel);

        JComboBox paletteCombo = new JComboBox(new String[] { "Preset 1", "Preset 2", "Preset 3",
                "Preset 4 - Original", "Preset 5", "Preset 6", "Preset 7", "Preset 8 - Current" });
        paletteCombo.setBounds(MARGIN, MARGIN + 5, 150, 20);
        paletteCombo.setSelectedIndex(0);
        renderPanel.add(paletteCombo);

        // Applies the chosen preset on the transmitter, then refreshes every render slider and
        // field from renderParameters. The loop covers all RenderParam values by ordinal, so each
        // one needs a slider and field in the arrays built below, and sliderOnly stops the
        // refreshed sliders from sending values back.
        paletteCombo.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                switch (paletteCombo.getSelectedIndex()) {
                case 0:
                    SceneGraphTransmitter.setRenderPreset1();
                    break;
                case 1:
                    SceneGraphTransmitter.setRenderPreset2();
                    break;
                case 2:
                    SceneGraphTransmitter.setRenderPreset3();
                    break;
                case 3:
                    SceneGraphTransmitter.setRenderPreset4();
                    break;
                case 4:
                    SceneGraphTransmitter.setRenderPreset5();
                    break;
                case 5:
                    SceneGraphTransmitter.setRenderPreset6();
                    break;
                case 6:
                    SceneGraphTransmitter.setRenderPreset7();
                    break;
                case 7:
                    SceneGraphTransmitter.setRenderPreset8();
                    break;
                }

                RenderParam[] params = RenderParam.values();

                for (int i = 0; i < params.length; i++) {
					RenderParam renderParam = params[i];
					sliderOnly = true;
                    render_sliders[i].setValue(valueToSlider(
                                SceneGraphTransmitter.renderParameters[i],
                                renderParam.min(),
                                renderParam.max(),
                                0,
                                1000));

                    sliderOnly = false;
                    render_fields[i].setText("" + MathUtilities.roundDouble(SceneGraphTransmitter.renderParameters[i], 5));
                }
            }
        });

        JSlider slide;

        // Both arrays are sized by RenderParam and filled by ordinal; each createSlider call
        // returns its slider so the next row is placed underneath.
        render_sliders = new JSlider[SceneGraphTransmitter.RenderParam.values().length];
        render_fields = new JTextField[SceneGraphTransmitter.RenderParam.values().length];
        slide = createSlider(renderPanel, paletteCombo, render_sliders, render_fields, RenderParam.Render_exposure, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_exposure_adaptation, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_exposure_min_luminance, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_exposure_max_luminance, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_exposure_bright_exposure, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_shoulder_scale, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_linear_scale, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_linear_angle, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_toe_scale, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_toe_numerator, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_toe_denominator, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_filmic_white_level, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_color_brightness, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_color_contrast, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_color_saturation, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_color_gamma, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_haze_max_distance, SceneGraphTransmitter.renderParameters, 0, 1000);
        slide = createSlider(renderPanel, slide, render_sliders, render_fields, RenderParam.Render_haze_density, SceneGraphTransmitter.renderParameters, 0, 1000);
        renderPanel.setBounds(MARGIN, cloudsPanel.getY() + cloudsPanel.getHeight() + MARGIN, 500, slide.getY() + slide.getHeight() + 15);

        JPanel glassPanel = new JPanel();
		glassPanel.setLayout(null);
		glassPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Glass Transparency & Color"));
		shellPanel.add(glassPanel);

        // Glass sliders start from the application's stored glass values and are laid out under
        // the render panel.
        glass_sliders = new JSlider[GlassSetting.values().length];
        glass_fields = new JTextField[GlassSetting.values().length];
        slide = createSlider(glassPanel, null, glass_sliders, glass_fields, GlassSetting.Transparency, IceApp.unigineGlassTransparency);
        slide = createSlider(glassPanel, slide, glass_sliders, glass_fields, GlassSetting.Red, IceApp.unigineGlassRed);
        slide = createSlider(glassPanel, slide, glass_sliders, glass_fields, GlassSetting.Green, IceApp.unigineGlassGreen);
        slide = createSlider(glassPanel, slide, glass_sliders, glass_fields, GlassSetting.Blue, IceApp.unigineGlassBlue);
        glassPanel.setBounds(MARGIN, renderPanel.getY() + renderPanel.getHeight() + MARGIN, renderPanel.getWidth(), slide.getY() + slide.getHeight() + 15);

		return panel;
	}

    /**
     * Resends every glass value by moving each slider one step away and back, since a slider fires
     * its change listener only when its value actually changes. Value 40 goes to 39 then 40; value
     * 0 goes to 99 then 0.
     */
    public static void initGlassSettings(){
    	if (instance != null && instance.glass_sliders != null) {

	        for (int i=0; i< instance.glass_sliders.length; i++){
	            int v = instance.glass_sliders[i].getValue();
	            int temp = v-1 >= 0 ? v-1 : v-1 + 100;
	            instance.glass_sliders[i].setValue(temp);
	            instance.glass_sliders[i].setValue(v);
	        }
    	}
    }

	/**
	 * Builds one labelled render row: field, slider and label keyed by the parameter's ordinal.
	 * The slider maps linearly between the parameter's min and max and the slider range; the field
	 * accepts only values inside the parameter's min and max and moves the slider under
	 * sliderOnly.
	 */
	private JSlider createSlider(JPanel panel, JComponent component, final JSlider[] slideArray, final JTextField[] fieldArray, final RenderParam param,
			double[] paramValues, int minSlider, int maxSlider) {

		int yPos = component != null ? component.getY() + component.getHeight() + 5 : 15;

		JLabel lbl = new JLabel(param.toString());
		lbl.setToolTipText(param.toString());
		lbl.setBounds(MARGIN, yPos, 120, 20);
		panel.add(lbl);

		final JSlider slider = new JSlider(JSlider.HORIZONTAL, minSlider, maxSlider, valueToSlider(paramValues[param.ordinal()], param.min(), param.max(), minSlider, maxSlider));
		slideArray[param.ordinal()] = slider;
		final JTextField field = new JTextField("" + MathUtilities.roundDouble(paramValues[param.ordinal()], 5));
		fieldArray[param.ordinal()] = field;
		field.setBounds(lbl.getX() + lbl.getWidth(), yPos, 50, 20);

		SetFieldListener fieldLtr = new SetFieldListener(field, param.min(), param.max(), FieldType.DOUBLE) {
			protected boolean setValue(JTextField field, double value) {
				SceneGraphTransmitter.requestUpdateRenderParam(param, value);
				sliderOnly = true;
				slider.setValue(valueToSlider(value, param.min(), param.max(), minSlider, maxSlider));
				sliderOnly = false;

				return true;
			}
		};
		field.addActionListener(fieldLtr);
		field.addFocusListener(fieldLtr);
		panel.add(field);

		slider.setMajorTickSpacing(100);
		slider.setMinorTickSpacing(25);
		slider.setPaintTicks(true);
		slider.setFocusable(false);
		slider.setBounds(field.getX() + field.getWidth(), yPos, 320, 30);
		panel.add(slider);

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!sliderOnly) {
					int v = ((JSlider) e.getSource()).getValue();

					// Linear inverse of valueToSlider: with a 0 to 1000 slider and a 0 to 2
					// parameter, position 250 gives 0.5. The field shows the value rounded to five
					// places.
					double val = ((v - minSlider) / (double) (maxSlider - minSlider)) * (param.max() - param.min()) + param.min();

					SceneGraphTransmitter.requestUpdateRenderParam(param, val);
					field.setText("" + MathUtilities.roundDouble(val, 5));
				}
			}
		});

		return slider;
	}

	/**
	 * Builds one glass row whose slider and field both count 0 to 100 and send a 0 to 1 value: 40
	 * becomes 0.4. The stored float is scaled by 100 and truncated for the starting position.
	 */
	private JSlider createSlider(JPanel panel, JComponent component, final JSlider[] slideArray, final JTextField[] fieldArray, final GlassSetting setting,
			float paramValue) {

		int yPos = component != null ? component.getY() + component.getHeight() + 5 : 15;

		JLabel lbl = new JLabel(setting.toString());
		lbl.setToolTipText(setting.toString());
		lbl.setBounds(MARGIN, yPos, 120, 20);
		panel.add(lbl);

		final JSlider slider = new JSlider(JSlider.HORIZONTAL, 0, 100, (int) (paramValue * 100));
		slideArray[setting.ordinal()] = slider;
		final JTextField field = new JTextField("" + (int) (paramValue * 100));
		fieldArray[setting.ordinal()] = field;
		field.setBounds(lbl.getX() + lbl.getWidth(), yPos, 50, 20);

		SetFieldListener fieldLtr = new SetFieldListener(field, 0, 100, FieldType.DOUBLE) {
			protected boolean setValue(JTextField field, double value) {
				SceneGraphTransmitter.requestUpdateGlassSetting(setting, value / 100);
				sliderOnly = true;
				slider.setValue((int) (value));
				sliderOnly = false;

				return true;
			}
		};
		field.addActionListener(fieldLtr);
		field.addFocusListener(fieldLtr);
		panel.add(field);

		slider.setMajorTickSpacing(100);
		slider.setMinorTickSpacing(25);
		slider.setPaintTicks(true);
		slider.setFocusable(false);
		slider.setBounds(field.getX() + field.getWidth(), yPos, 320, 30);
		panel.add(slider);

		slider.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				if (!sliderOnly) {
					int v = ((JSlider) e.getSource()).getValue();

					SceneGraphTransmitter.requestUpdateGlassSetting(setting, v / 100.0);

					field.setText("" + v);
				}
			}
		});

		slider.setValue((int) (paramValue * 100));

		return slider;
	}

	/**
	 * Linear map from the parameter range onto the slider range, truncated: 0.5 in 0 to 2 onto 0
	 * to 1000 gives 250. The caller must ensure pmax differs from pmin.
	 */
	private static int valueToSlider(double value, double pmin, double pmax, int min, int max) {

		return (int) (((value - pmin) / (pmax - pmin)) * (max - min) + min);
	}

	public static enum GlassSetting {
		Transparency, Red, Green, Blue
	};

	/**
	 * Adds a delta in hundredths of an hour to the time-of-day slider on the event thread,
	 * truncated to an integer position. sliderOnly is not raised, so the change listener sets the
	 * sun position and the time field as for a user drag.
	 */
	protected void updateTimeOfDaySlider(final float delta) {
		GuiUtilities.runInEventDispatchThread(new Runnable() {
			public void run() {
				float v = (float) timeOfDaySlider.getValue() + delta;
				timeOfDaySlider.setValue((int) v);
			}
		});
	}

	/**
	 * With a title (from open()) it also sets the frame title and mode icon, shows or hides the
	 * header, places the Reset View button and adds or removes the ICEscapes, Time & Location and
	 * Environment tabs. Without one (from requestUpdateUI) it only copies transmitter state into
	 * the widgets. The header and those three tabs are shown only when configuration bit 64 is on.
	 */
	private void updateUI(String title) {
		if (title != null) {
			setTitle(title);
			if (controlDialogMode == ControlDialogMode.Server) {
				setIconImage(((ImageIcon) IconConstants.ICEREALITY_ICON).getImage());
			} else if (controlDialogMode == ControlDialogMode.IceScapes) {
				setIconImage(((ImageIcon) IconConstants.ICE_SCAPES_ICON).getImage());
			} else {
				setIconImage(((ImageIcon) IconConstants.VR_ICON).getImage());
			}
			boolean showHeader = false;

			if (IceBoxConfiguration.isRegistrationBitOn(64)) {
				showHeader = true;
			}

			headerPanel.setVisible(showHeader);
			timeLabel.setVisible(showHeader);

			int yPos = MARGIN;
			// The button is detached from whichever parent holds it and attached to the header or
			// the main panel, and the tab pane is moved to sit under it.
			moveCameraToSiteButton.getParent().remove(moveCameraToSiteButton);
			if (showHeader) {
				moveCameraToSiteButton.setBounds(MARGIN, currentScapeAndSiteLabel.getY()
						+ currentScapeAndSiteLabel.getHeight() + 5, 100, 30);
				headerPanel.add(moveCameraToSiteButton);
				yPos += headerPanel.getHeight() + MARGIN;
			} else {
				moveCameraToSiteButton.setBounds(MARGIN, yPos, 100, 30);
				panel.add(moveCameraToSiteButton);
				yPos += moveCameraToSiteButton.getHeight() + MARGIN;
			}

			tabbedPane.setBounds(MARGIN, yPos, getWidth() - MARGIN * 3 - 5, getHeight() - yPos - 45);

			// Finds where the ICEscapes and ICEreality tabs currently sit; -1 means absent, and
			// the ICEreality panel exists only with demosAndShows.
			int iceScapesTab = -1;
			int iceRealityTab = -1;

			for (int i = 0; i < tabbedPane.getTabCount(); i++) {
				if (tabbedPane.getComponentAt(i) == iceScapesPanel) {
					iceScapesTab = i;
				} else if (iceRealityPanel != null && tabbedPane.getComponentAt(i) == iceRealityPanel) {
					iceRealityTab = i;
				}
			}

			if (showHeader) {

				// The three tabs go straight after the ICEreality tab when there is one, else at
				// the front, in the order ICEscapes, Time & Location, Environment; they are added
				// only if ICEscapes is not already present.
				int tabIndex = 0;
				if (iceRealityTab != -1) {
					tabIndex = iceRealityTab + 1;
				}

				if (iceScapesTab == -1) {
					tabbedPane.insertTab("ICEscapes", new ImageIcon(((ImageIcon) IconConstants.ICE_SCAPES_ICON).getImage()
							.getScaledInstance(16, 16, Image.SCALE_SMOOTH)), iceScapesPanel, "ICEscapes", tabIndex);
					tabbedPane.insertTab("Time & Location", IconConstants.TIME_AND_LOCATION_ICON, timeAndLocationPanel, "Time & Location", tabIndex + 1);
					tabbedPane.insertTab("Environment", IconConstants.SUN_AND_SKY_ICON, sunAndSkyPanel, "Environment", tabIndex + 2);
				}

			} else {
				// Removal relies on the three tabs being consecutive from the ICEscapes index. The
				// highest index is removed first so the lower indices still point at the right
				// tabs.
				if (iceScapesTab != -1 && tabbedPane.getTabCount() > iceScapesTab) {
					tabbedPane.removeTabAt(iceScapesTab + 2);
					tabbedPane.removeTabAt(iceScapesTab + 1);
					tabbedPane.removeTabAt(iceScapesTab);
				}
			}
		}

		// Everything set from here to the end of the method is a refresh, so listeners must not
		// rewrite sibling widgets; the flag is restored at the end.
		allowUpdateDependentUI = false;

		if (controlDialogMode == ControlDialogMode.IceScapes
				|| controlDialogMode == ControlDialogMode.Server) {
			IceScapesPropertyFile.IceScape current = SceneGraphTransmitter.getCurrentIceScape();
			if (current == null) {
				current = SceneGraphTransmitter.getNextIceScape();
			}
			// The current scape and site are shown, or the queued next ones when none is current.
			iceScapesPane.setSelectedItem(current);
			Site currentSite = SceneGraphTransmitter.getCurrentSite();

			if (currentSite == null) {
				currentSite = SceneGraphTransmitter.getNextSite();
			}

			sitePane.setSelectedItem(currentSite);

			Double d = SceneGraphTransmitter.getNodeParameter(SceneGraphTransmitter.NodeType.Sun,
					SceneGraphTransmitter.LightValuesEnum.ENABLED.ordinal());
			if (d != null)
				sunEnabledCheckBox.setSelected(d > 0);

			d = SceneGraphTransmitter.getNodeParameter(NodeType.Sun, SceneGraphTransmitter.LightValuesEnum.MULTIPLIER.ordinal());
			if (d != null) {
				double brightness = d;
				// Matches the brightness slider's text formats: two decimals below 1, one decimal
				// from 1 up.
				brightnessField.setText(brightness < 1 ? String.format("%.02f", d) : String.format("%.01f", d));
				brightnessSlider.setValue(brightnessValueToSliderValue(brightness));
			}

			d = SceneGraphTransmitter.getNodeParameter(NodeType.Sky, SceneGraphTransmitter.SkyValuesEnum.ENABLED.ordinal());
			// A missing sky parameter shows clouds as on, matching the checkbox's default.
			if (d == null) {
				cloudsEnabledCheckBox.setSelected(true);
			} else {
				cloudsEnabledCheckBox.setSelected(d > 0);
			}
		}
        // These fields exist only when the Debug tab was built.
        if (humidityField != null) {
            Double d = SceneGraphTransmitter.getNodeParameter(NodeType.Sky, SceneGraphTransmitter.SkyValuesEnum.HUMIDITY.ordinal());
            if (d != null)
                humidityField.setText("" + d);

            d = SceneGraphTransmitter.getNodeParameter(NodeType.Sky, SceneGraphTransmitter.SkyValuesEnum.TRANSITION.ordinal());
            if (d != null)
                transitionField.setText("" + d);

            d = SceneGraphTransmitter.getNodeParameter(NodeType.Sky, SceneGraphTransmitter.SkyValuesEnum.EXTINCTION.ordinal());
            if (d != null)
                extinctionField.setText("" + d);
        }

		if (controlDialogMode == ControlDialogMode.IceScapes
				|| controlDialogMode == ControlDialogMode.Server) {
			// Selecting the place here would otherwise run the place listener and send the
			// location string back; with updatingLocation set the listener does nothing. An
			// unknown location string shows Custom.
			updatingLocation = true;
            SunPosition.EarthLocation eloc = SunPosition.findLocation(SceneGraphTransmitter.getCurrentLocationString());
            if (eloc != null) {
                locationComboBox.setSelectedItem(eloc);
            } else {
                locationComboBox.setSelectedItem(CUSTOM_LOCATION);
            }
			updatingLocation = false;

			updateLatitudeFields(SceneGraphTransmitter.getSunPosition().getLatitude());
			updateLongitudeFields(SceneGraphTransmitter.getSunPosition().getLongitude());

			// Selecting the zone would otherwise run the time-zone listener, which could switch
			// the place to Custom.
			updatingGMT = true;
			gmtBox.setSelectedItem(SunPosition.getTimeZoneFromIndex(SceneGraphTransmitter.getSunPosition().getTimeZoneIndex()));
			updatingGMT = false;

			this.setDatePicker(SceneGraphTransmitter.getSunPosition().getYear(),
					SceneGraphTransmitter.getSunPosition().getMonth(),
					SceneGraphTransmitter.getSunPosition().getDayOfMonth());
			// The time field shows the 12-hour text while the AM/PM box carries the half of the
			// day.
			int hour = SceneGraphTransmitter.getSunPosition().getHour();
			timeField.setText(timeToString(hour, SceneGraphTransmitter.getSunPosition().getMinute()));
			int amPmIndex = getAmPmIndexFromHour(hour);
			amPmBox.setSelectedIndex(amPmIndex);

			dstCheckBox.setSelected(SceneGraphTransmitter.worryAboutDST());

			updateAnimateButton();
			AnimationPeriod animPeriod = SceneGraphTransmitter.getAnimationPeriod();
			intervalField.setText(animPeriod.speed);

			startTimeField.setText(timeToString(animPeriod.startHour, animPeriod.startMin));
			startAmPmBox.setSelectedIndex(getAmPmIndexFromHour(animPeriod.startHour));

			endTimeField.setText(timeToString(animPeriod.endHour, animPeriod.endMin));
			endAmPmBox.setSelectedIndex(getAmPmIndexFromHour(animPeriod.endHour));
		}

		// Selects exactly one policy button: the host-only button when the stored value is
		// host_only, the other button for any other value.
		if (IceApp.demosAndShows) {
			for (int i = 0; i < stageRadioButtons.length; i++) {
				stageRadioButtons[i].setSelected(false);
			}
			if (stageControlValue.equals(stageControlValueHost))
				stageRadioButtons[0].setSelected(true);
			else
				stageRadioButtons[1].setSelected(true);
		}

		useUniformBox.setSelected(SceneGraphTransmitter.useUniformLighting());
		useLightGridBox.setSelected(SceneGraphTransmitter.useLightGridLighting());

		// The tracking list is rebuilt only where the ICEreality panel was built and in the modes
		// that show scene state.
		if ( (controlDialogMode == ControlDialogMode.IceScapes || controlDialogMode == ControlDialogMode.Server) && IceApp.demosAndShows) {
			updateTrackingAreaList();
		}

		allowUpdateDependentUI = true;
	}

	/**
	 * Rebuilds the tracking-area list from the origin settings: one bordered label and one X
	 * button per name, rows 30 px apart from y = 10. Three names end at y = 100, so the list asks
	 * for 120 px of height and the scroll pane adjusts. With no origin entity the old rows are
	 * removed and nothing is added.
	 */
	private void updateTrackingAreaList() {
		logger.info("Updating tracking area list.");
		trackingAreaList.removeAll();
		IceScapesUserSettings origin = SceneGraphTransmitter.getIceScapesOriginEntity();
		if (origin != null) {
			int yPos = 10;
			ArrayList<String> trackingAreas = origin.getTrackingAreas();
			logger.info("Updating tracking area list with " + trackingAreas.size() + " tracking areas.");
			for (int index = 0; index < trackingAreas.size() ;index++) {
				String areaName = trackingAreas.get(index);
				final JLabel areaLabel = new JLabel("    " + areaName);
				areaLabel.setBorder(BorderFactory.createLineBorder(Color.DARK_GRAY, 2));
				areaLabel.setBounds(MARGIN, yPos, 200, 25);
				trackingAreaList.add(areaLabel);
				JButton removeButton = new JButton("X");
				removeButton.setBounds(areaLabel.getX() + areaLabel.getWidth(), yPos, 35, 25);
				removeButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						// Labels are padded with leading spaces for display, so the text is
						// trimmed back to the stored name before removal; the list is then
						// rebuilt.
						String str = areaLabel.getText().trim();
						origin.removeTrackingArea(str);
						updateTrackingAreaList();
					}
				});
				trackingAreaList.add(removeButton);
				yPos += areaLabel.getHeight() + MARGIN / 2;
			}
			trackingAreaList
					.setPreferredSize(new Dimension(DEFAULT_PANEL_WIDTH, yPos + MARGIN*2));
			trackingAreaList.revalidate();
			trackingAreaList.repaint();
			trackingAreaPane.revalidate();
			trackingAreaPane.repaint();
		}
	}

	/**
	 * Shows the inactive icon for the action the button would take next: stop while the sun
	 * animates, play otherwise.
	 */
	private void updateAnimateButton() {

		if (SceneGraphTransmitter.animatingSun())
			animateButton.setIcon(IconConstants.STOP_INACTIVE_ICON);
		else
			animateButton.setIcon(IconConstants.PLAY_INACTIVE_ICON);
	}

	/**
	 * 0 selects AM and 1 selects PM; hours 12 to 23 count as PM.
	 */
	public int getAmPmIndexFromHour(int hour) {
		int amPmIndex = 0;
		if (hour >= 12) {
			amPmIndex = 1;
		} else {
			amPmIndex = 0;
		}

		return amPmIndex;
	}

	public boolean isCustomSunLocation() {
        return locationComboBox.getSelectedItem().equals(CUSTOM);

    }

	/**
	 * Reads the leading digits of the input as an integer and writes into n[0] where they end, so
	 * the caller can read any suffix from there. "12pm" returns 12 with n[0] = 2; "pm" has no
	 * digits, so parsing the empty prefix throws NumberFormatException.
	 */
	public int parseTimeNumber(String input, int[] n) throws NumberFormatException {
		n[0] = input.length();
		for (int i = 0; i < input.length(); i++) {
			if (!Character.isDigit(input.charAt(i))) {
				n[0] = i;
				break;
			}
		}
		// May throw NumberFormatException
		return Integer.parseInt(input.substring(0, n[0]));
	}

	/**
	 * Which field is passed decides the target: the main time field sets the sun's hour and
	 * minute, the start and end fields set the animation period. Widgets are rewritten only when
	 * allowUpdateDependentUI is set.
	 */
	public void updateHourMinute(JTextField timeField, JComboBox amPmBox, JSlider slider, int hour, int min) {
		if (timeField == this.timeField) {
			SceneGraphTransmitter.getSunPosition().setHour(hour, SceneGraphTransmitter.worryAboutDST());
			SceneGraphTransmitter.getSunPosition().setMinute(min);
		} else if (timeField == startTimeField) {
			SceneGraphTransmitter.getAnimationPeriod().startHour = hour;
			SceneGraphTransmitter.getAnimationPeriod().startMin = min;
		} else if (timeField == endTimeField) {
			SceneGraphTransmitter.getAnimationPeriod().endHour = hour;
			SceneGraphTransmitter.getAnimationPeriod().endMin = min;
		}
		if (allowUpdateDependentUI) {
			updateTimeMinuteUI(timeField, amPmBox, slider, hour, min);
		}
	}

	/**
	 * Rewrites whichever of slider, AM/PM box and text field are non-null under the guard flags so
	 * none of their listeners act. 13:20 becomes slider 1333, PM and "1:20".
	 */
	private void updateTimeMinuteUI(JTextField timeField, JComboBox amPmBox, JSlider slider, int hour, int min) {
		if (slider != null) {
			int value = (int) (Math.round((hour + min / 60.0) * 100));
			sliderOnly = true;
			slider.setValue(value);
			sliderOnly = false;
		}
		if (amPmBox != null) {
			int amPmIndex = getAmPmIndexFromHour(hour);
			ignoreSet = true;
			amPmBox.setSelectedIndex(amPmIndex);
			ignoreSet = false;
		}
		if (timeField != null) {
			ignoreSet = true;
			timeField.setText(timeToString(hour, min));
			ignoreSet = false;
		}
	}

	/**
	 * Inverse of the brightness slider's three bands: 0 to 1 maps to 0 to 400, 1 to 10 to 400 to
	 * 700, 10 to 100 to 700 to 1000, each rounded and clamped to its band. 0.5 gives 200, 5.5
	 * gives 550 and 55 gives 850.
	 */
	public int brightnessValueToSliderValue(double v) {
		int val = 0;
		if (v >= 10) {
			val = (int) Math.round(700 + ((v - 10) / 90.0) * 300);
			val = Math.min(1000, Math.max(700, val));

		} else if (v >= 1) {
			val = (int) Math.round(400 + ((v - 1) / 9.0) * 300);
			val = Math.min(700, Math.max(400, val));

		} else {
			val = (int) Math.round(v * 400);
			val = Math.min(400, Math.max(0, val));

		}
		return val;
	}

	/**
	 * Refreshes widget values from the transmitter on the event thread; the null title leaves
	 * title, icon, header and tabs untouched. Does nothing before open().
	 */
	public static void requestUpdateUI() {
		if (instance != null) {
			GuiUtilities.runInEventDispatchThread(new Runnable() {
				public void run() {
					instance.updateUI(null);
				}
			});
		}
	}

	@Override
	public void applyCustomProperties(Properties arg0) {

	}

	/**
	 * Fallback size and position used by the window-configuration code when no saved properties
	 * apply.
	 */
	public void applyDefaultProperties(Window window) {
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		setLocation(DEFAULT_X, DEFAULT_Y);
	}

	@Override
	public String getConfigurableKey() {
		return "IceScapesControl";
	}

	/**
	 * No custom window properties are stored beyond those the window-configuration code handles
	 * itself.
	 */
	@Override
	public HashMap<String, String> getCustomProperties() {
		return null;
	}

	@Override
	public String getPropertyFileLocation() {
		return "Property_Files/WindowConfiguration.properties";
	}

	@Override
	public Window getWindow() {
		return this;
	}

	/**
	 * Shows "scape, site" in the header on the event thread, falling back to the queued next scape
	 * and site when none is current; both must resolve to non-null.
	 */
	public static void updateCurrentScapeAndSiteLabel() {
		if (instance != null) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					IceScape current = SceneGraphTransmitter.getCurrentIceScape();
					if (current == null) {
						current = SceneGraphTransmitter.getNextIceScape();
					}
					Site site = SceneGraphTransmitter.getCurrentSite();
					if (site == null) {
						site = SceneGraphTransmitter.getNextSite();
					}
					instance.currentScapeAndSiteLabel.setText(current.getDisplayName() + ", " + site.getDisplayName());
				}
			});
		}
	}

	/**
	 * Sun animation settings: a free-text speed, start and end clock times, and running start
	 * times in seconds after midnight that the animation reads and advances.
	 */
	public static class AnimationPeriod {
		private String speed;
		public int startHour;
		public int startMin;

		public int endHour;
		public int endMin;

		private double currentStartTime;
		private double nextStartTime;

		public AnimationPeriod() {
			startHour = 8;
			startMin = 0;
			endHour = 18;
			endMin = 0;
			speed = "10 minutes";
		}

		/**
		 * Stores the new speed and then re-applies the transmitter's current animating state, so
		 * the new speed is passed on without starting or stopping the animation. Synchronized on
		 * the period.
		 */
		public void setSpeed(String s) {
			synchronized (this) {
				speed = s;
				SceneGraphTransmitter.animateSun(SceneGraphTransmitter.animatingSun());
			}
		}

		/**
		 * Saves the speed text as entered together with the start and end hours and minutes; the
		 * running start times are not written.
		 */
		public void writeXMLFields(XMLWriter xml, PersistentFileManager.FileWriter file) throws IOException {
			xml.writeTextElement("speed", speed);
			xml.writeTextElement("startHour", "" + startHour);
			xml.writeTextElement("startMin", "" + startMin);
			xml.writeTextElement("endHour", "" + endHour);
			xml.writeTextElement("endMin", "" + endMin);

		}

		/**
		 * Each value falls back to the one already held when its element is absent, so a partial
		 * file keeps the constructor defaults.
		 */
		public void setFieldInfoFromXML(Node interiorNode) {
			speed = XmlFileUtilities.getStringValueFromXML("speed", interiorNode, speed);
			startHour = XmlFileUtilities.getIntValueFromXML("startHour", interiorNode, Integer.valueOf(startHour));
			startMin = XmlFileUtilities.getIntValueFromXML("startMin", interiorNode, Integer.valueOf(startMin));
			endHour = XmlFileUtilities.getIntValueFromXML("endHour", interiorNode, Integer.valueOf(endHour));
			endMin = XmlFileUtilities.getIntValueFromXML("endMin", interiorNode, Integer.valueOf(endMin));
		}

		public String getSpeed() {
			return speed;
		}

		/**
		 * Sets the running start to the configured start time in seconds: 8:00 gives 28800.
		 */
		public void resetCurrentStartTime() {
			currentStartTime = startHour * 3600 + startMin * 60;
		}

		public void updateCurrentStartTime() {
			currentStartTime = nextStartTime;
		}

		/**
		 * Seconds after midnight of the last reported time, for example 13:05:42.5 gives 47142.5;
		 * updateCurrentStartTime copies it to the running start.
		 */
		public void updateNextStartTime(int hrs, int min, double sec) {
			nextStartTime = hrs * 3600 + min * 60 + sec;
		}

		public double getCurrentStartTime() {
			return currentStartTime;
		}
	}

	public static enum FieldType {
		INTEGER, DOUBLE, STRING
	};

	/**
	 * Commits a text field on Enter or focus loss: parses it by type, checks the inclusive range
	 * min to max, and hands the value to a setValue override. Invalid text, an out-of-range number
	 * or a false return from setValue puts focus back in the field.
	 */
	public class SetFieldListener implements FocusListener, ActionListener {
		double min;
		double max;
		JTextField field;
		FieldType type;

		public SetFieldListener(JTextField field, double min, double max, FieldType type) {
			this.field = field;
			this.min = min;
			this.max = max;
			this.type = type;
		}

		public void actionPerformed(ActionEvent e) {
			tryToSetValue((JTextField) e.getSource());
		}

		/**
		 * Default accepts without acting; subclasses override the overload matching their field
		 * type.
		 */
		protected boolean setValue(JTextField field, double value) {
			return true;
		}

		protected boolean setValue(JTextField field, String text) {
			return true;
		}

		/**
		 * Uses the field given at construction; the event source is used only when that field is
		 * null.
		 */
		protected void tryToSetValue(JTextField textField) {
			boolean success = false;
			JTextField fld = field == null ? textField : field;
			try {
				if (type == FieldType.INTEGER) {
					// The parsed int widens to double, so INTEGER fields reach the double setValue
					// overload.
					int n = Integer.parseInt(fld.getText());
					if (n >= min && n <= max) {
						success = setValue(fld, n);
					}

				} else if (type == FieldType.DOUBLE) {
					double n = Double.parseDouble(fld.getText());
					if (n >= min && n <= max) {
						success = setValue(fld, n);
					}

				} else if (type == FieldType.STRING) {
					success = setValue(fld, fld.getText());
				}
			} catch (NumberFormatException nfe) {

			}
			if (!success)
				fld.grabFocus();

		}

		@Override
		public void focusGained(FocusEvent e) {

		}

		/**
		 * Commits on focus loss so leaving the field applies the value without pressing Enter; a
		 * failed value pulls focus straight back.
		 */
		@Override
		public void focusLost(FocusEvent e) {
			tryToSetValue((JTextField) e.getSource());

		}

	}

	/**
	 * Formats and parses dates shown in the date picker as MM/dd/yyyy. valueToString expects a
	 * Calendar and returns an empty string for null.
	 */
	public static class DateLabelFormatter extends JFormattedTextField.AbstractFormatter {

		private String datePattern = "MM/dd/yyyy";
		private SimpleDateFormat dateFormatter = new SimpleDateFormat(datePattern);

		@Override
		public Object stringToValue(String text) throws ParseException {
			return dateFormatter.parseObject(text);
		}

		@Override
		public String valueToString(Object value) throws ParseException {
			if (value != null) {
				Calendar cal = (Calendar) value;
				return dateFormatter.format(cal.getTime());
			}
			return "";
		}
	}

	@Override
	public void dataModelChanged(DataModelChangedEvent event) {

	}

	/**
	 * Stores the id given by the data-model listener registry and then asks the transmitter to
	 * create its data-model listener.
	 */
	@Override
	public void setListenerId(int id) {
		listenerId = id;
		SceneGraphTransmitter.createDataModelListener();

	}

	@Override
	public int getListenerId() {
		return listenerId;
	}

	@Override
	public int getStage() {
		// Fixed stage number reported to the data-model listener registry.
		return 1;
	}

	/**
	 * Enables or disables every camera button whose label equals the input id, ignoring case, with
	 * the change made on the event thread. An id matching no button has no effect.
	 */
	@Override
	public void cameraConditionChanged(String cameraInputId, final boolean conditionGood) {
		for (final JButton button : viewButtons) {
			if (button.getText().equalsIgnoreCase(cameraInputId)) {
				GuiUtilities.runInEventDispatchThread(new Runnable() {
					public void run() {
						button.setEnabled(conditionGood);
					};
				});
			}
		}
	}

	/**
	 * URL-encodes every path segment after the first slash-separated part and rejoins them, so the
	 * scheme part stays raw and empty segments from "//" survive. A space in a segment becomes "+"
	 * as URLEncoder produces it. Returns null, after printing the stack trace, when the result is
	 * not a valid URL.
	 */
	public static URL encodeURL(String string) {
		URL url = null;
		try {
			String parts[] = string.split("/");
			for (int i = 1; i < parts.length; i++) {
				parts[i] = URLEncoder.encode(parts[i], "UTF-8");
			}

			String urlString = "";
			for (int i = 0; i < parts.length; i++) {
				urlString += (i > 0 ? "/" : "") + parts[i];
			}

			url = new URL(urlString);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return url;
	}
	/**
	 * Empties the list and puts back the "Empty" entry at index 0.
	 */
	public static void clearAvailableScapes() {

		availableScapes.clear();
		availableScapes.add("Empty");

	}
	public static void addAvailableScape(String scapeName) {
		availableScapes.add(scapeName);
	}

	/**
	 * Sets the host-only policy, sends it under stageControlKey, then asks this window and the
	 * movement dialog to refresh so their radio buttons show the new policy.
	 */
	public static void executeChangeToHostControlledStageChanges() {
		stageControlValue = stageControlValueHost;
		SceneGraphTransmitter.updateGenericData(stageControlKey, stageControlValue);
		requestUpdateUI();
		VRMovementDialog.requestUpdateUI();
	}
}
