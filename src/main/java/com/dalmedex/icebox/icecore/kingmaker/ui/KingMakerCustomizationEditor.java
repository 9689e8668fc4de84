package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceSolveProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.commands.UpdateKingMakerCustomCommand;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomizationEditorAspect;
import com.dalmedex.icebox.icecore.kingmaker.quote.KingMakerCustomQuoteAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerConstants;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.geom.Rectangle2D;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import javax.media.j3d.Transform3D;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.vecmath.Matrix4f;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icebox.ice3dviewer.ControlView3D;
import net.lanmerex.icebox.ice3dviewer.Ice3DBoundingCube;
import net.lanmerex.icebox.ice3dviewer.Xith3DViewTransform;
import net.lanmerex.icecomponents.ICEProgressBar;
import net.lanmerex.icelib.events.DataModelChangedEvent;
import net.lanmerex.icelib.events.DataModelListener;
import net.lanmerex.icelib.events.Render2DEventListener;
import net.lanmerex.icelib.events.SelectionEvent;
import net.lanmerex.icelib.events.SelectionListener;
import net.lanmerex.icelib.ext3d.IceBranchGroup;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.main.commandmodules.exception.CommandException;
import net.lanmerex.icelib.ui.attribute.explorer.misc.FixedGlassPane;
import net.dalmedex.icebox.ui.IceUIController;
import net.dalmedex.xith.TransformGroup;

import org.openmali.vecmath2.Colorf;
import org.xith3d.loop.UpdatingThread;
import org.xith3d.loop.opscheduler.OperationScheduler;
import org.xith3d.loop.opscheduler.impl.ScheduledOperationImpl;

public class KingMakerCustomizationEditor extends JFrame implements CommandModuleStateListener, SelectionListener, Render2DEventListener, DataModelListener{

	private static final long serialVersionUID = 1L;
	
	public static final Dimension DEFAULT_EDITOR_DIMENSION = new Dimension(450, 575);
	public static final Dimension DEFAULT_PANEL_DIMENSION = new Dimension(400, 450);
	public static final String TITLE = "Customization Editor";
	public static final String MENU_TITLE = "Customization Editor...";
	
	public static final Color RED_FONT_COLOR = new Color(225, 0, 0);
	public static final Color GREEN_FONT_COLOR = new Color(0, 125, 0);
	public static final Color BLUE_FONT_COLOR = new Color(0, 0, 255);
	/**
	 * Pixels scrolled per unit step in the Quote and Lighting scroll panes.
	 */
	public static final int SCROLL_SPEED = 15;

	//variables
	private Solution solution; 
	/**
	 * Single shared editor. A getInstance call with another solution moves the editor to it. Later
	 * calls reuse the frame, even after it was disposed.
	 */
	private static KingMakerCustomizationEditor editor;
	private IceEntity entityInEditor; //the entity that has custom properties
	private KingMakerCustomPropertiesAspect customPropertiesAspect;
	private KingMakerCustomQuoteAspect customQuoteAspect;
	private JTabbedPane tabbedPane;
	private JPanel mainPanel;
	private JButton resetButton, closeButton;
	private JCheckBox advancedCheckBox;
	private JPanel bottomPanel;
	private FixedGlassPane glass;
	/**
	 * Created at field initialisation so it exists before the constructor's createGlassPane adds
	 * it to the glass pane.
	 */
	private ICEProgressBar progressBar = new ICEProgressBar();
	private AttributeInfoPanel lightingInfoPanel;

	//GUI components
	private ObjectInfoPanel objectInfoPanel;
	private QuoteInfoPanel  quoteInfoPanel;
	private KingMaker2DCustomizationPanel panel2D;
	private KingMaker3DCustomizationPanel panel3D;
	private JTabbedPane alignmentPanel;
	
	private int listenerId;
	
	//3D preview
	private Ice3DBoundingCube lastRenderedBoundingCube = null;
	private TransformGroup previewBranch = null;

	private KingMakerCustomizationEditor(Component parent, Solution solution)
	{
		this.solution = solution;
		mainPanel = new JPanel();
		mainPanel.setBackground(Color.WHITE);
		
		//bottom buttons
		resetButton = new JButton("Remove customization");
		resetButton.setPreferredSize(new Dimension(150, 23));
		
		resetButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent arg0) 
			{
				resetEntity(false);
			}
		});
		
		closeButton = new JButton("Close");
		closeButton.setPreferredSize(new Dimension(80, 23));
		closeButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Listeners are removed before dispose. Closing from the title bar does the same
				// through windowClosing.
				removeListeners();
				setVisible(false);
				dispose();
			}
		});

		advancedCheckBox = new JCheckBox("Show advanced tabs");

		advancedCheckBox.addActionListener(new ActionListener()
		{
			/*
			 * Stores the checkbox state in the entity's attributes through a command
			 */
			@Override
			public void actionPerformed(ActionEvent e)
			{
			    // The checkbox state is read when the queued task runs, not at click time. The
			    // command stores it as "true" or "false" under the attribute key, and rebuildPanel
			    // reads it back from the aspect.
			    ICEEventQueue.scheduleEvent(new IceQueueExecutable()
                {

			        /* (non-Javadoc)
			         * @see net.lanmerex.icebox.canvas2d.IceQueueExecutable#executeTask()
			         */
			        public void executeTask()
                    {
			            HashMap<String, String> fields = new HashMap<String, String>();
			            fields.put("KingMaker_Show_Advanced_Features", Boolean.toString(advancedCheckBox.isSelected()));

			            //creates and schedules a command
			            new UpdateKingMakerCustomCommand(entityInEditor, solution, customPropertiesAspect, fields, KingMakerCustomizationEditor.this).scheduleExecute(CommandModule.getIceConsole());			            
                    }
                });
 			}
		});

		//panel holding the checkbox and buttons at the bottom of the editor
		bottomPanel = new JPanel();
		bottomPanel.setBackground(Color.WHITE);
		
		JPanel spacePanel = new JPanel();
		spacePanel.setBackground(Color.WHITE);
		bottomPanel.setLayout(new GridBagLayout());
		
		//gbc specifications
		GridBagConstraints gbc = new GridBagConstraints();

		//advanced checkbox
		gbc.gridx = 0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		
		bottomPanel.add(advancedCheckBox,gbc);
		
		//space
		gbc.gridx = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.weightx = 1.0;
		bottomPanel.add(spacePanel,gbc);
		
		//reset button
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 2;
		gbc.insets = new Insets(2, 0, 3, 3);
		bottomPanel.add(resetButton,gbc);
		
		//close button
		gbc.weightx = 0.0;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridx = 3;
		gbc.insets = new Insets(2, 0, 3, 3);
		bottomPanel.add(closeButton,gbc);
		
		
		createGlassPane();

		setLocationRelativeTo(parent);
		// The frame is placed relative to the parent, then shifted 50 pixels left and 300 pixels
		// up.
		setLocation(getLocation().x - 50, getLocation().y - 300);
		
		this.addWindowListener(new WindowListener()
		{
			
			@Override
			public void windowOpened(WindowEvent arg0)
			{

			}
			
			@Override
			public void windowIconified(WindowEvent arg0)
			{

			}
			
			@Override
			public void windowDeiconified(WindowEvent arg0)
			{

			}
			
			@Override
			public void windowDeactivated(WindowEvent arg0)
			{

			}
			
			@Override
			public void windowClosing(WindowEvent arg0)
			{
				removeListeners();
            }
            
            @Override
            public void windowClosed(WindowEvent arg0)
            {
                
            }
            
            @Override
            public void windowActivated(WindowEvent arg0)
            {
                
            }
        }
        );

		setTitle(TITLE);
		setIconImage(IceUIController.getPropertyImageByName("CUSTOMIZATION_EDITOR_IMAGE", Toolkit.getDefaultToolkit().createImage(KingMakerConstants.EDITOR_TITLE_ICON_PATH)));
		setResizable(true);
		// The frame is disposed rather than just hidden. getInstance still holds it and can show
		// it again.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setContentPane(mainPanel);
		setSize(DEFAULT_EDITOR_DIMENSION);

		setBackground(Color.WHITE);
	}
	
	/**
	 * Removes all the listeners.
	 * NOTE: When disposing this frame, better to call this 
	 * method in order to prevent cross dependency problems 
	 * the prevents garbage collection of the instance
	 */
	protected void removeListeners() {
	    //get the render 2D
	    Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
	    
	    //if there is an instance of the class
	    if(render2D != null) {
	        // The main panel may have no 2D renderer, in which case there is nothing to
	        // unregister.
	        render2D.removeEventListener(this);
	    }
	    
	    //remove the 3D preview
	    reset3DPreview(); 

        //remove this from all the listeners
        solution.removeSelectionListener(this);
        solution.removeDataModelListener(this);
        CommandModule.getInstance().removeCommandModuleStateListener(this);
	}
	
	protected void addListeners() {

	    //add this to all listeners
	    CommandModule.getInstance().addComandModuleStateListener(this);
	    solution.addSelectionListener(this);
	    solution.addDataModelListener(this);
	    
	    //get the render2D
	    Render2D render2D = IceBoxApp.getMainPanel().getRender2D();
	    
	    //if there is an instance of the class
	    if(render2D != null) {
	        render2D.addEventListener(this);
	    }
	}
	
	/**
	 * Resets the entity
	 */
	private void resetEntity(final boolean fromSelection) 
	{
		// Relies on entityInEditor being set. The reset button is visible only when the last
		// refresh found an aspect on that entity. Both aspects are reset, the entity is marked
		// modified and solved, and the model events fire before the panel is refreshed.
		ICEEventQueue.scheduleEvent(new IceQueueExecutable()
		{
			
			@Override
			public void executeTask()
			{
			    new Command(IceBoxApp.getMainPanel().getSolution(), true)
			    {
			        @Override
			        protected boolean doAction()
			        		throws CommandException
			        {
			            KingMakerCustomPropertiesAspect customPropertyAspect = entityInEditor.findAspect(KingMakerCustomPropertiesAspect.class);
			            KingMakerCustomQuoteAspect customQuoteAspect = entityInEditor.findAspect(KingMakerCustomQuoteAspect.class);

			            resetCustomization(customPropertyAspect);
			            resetCustomization(customQuoteAspect);

			            entityInEditor.getAspect(IceModificationProvisoryAspect.class).setModified(true);
			            entityInEditor.getAspect(IceSolveProvisoryAspect.class).solve();

			            solution.fireModelEvents();
			            refreshFromSolution(solution, true);
			            return true;
			        }
			    }.scheduleExecute(CommandModule.getIceConsole());
			}
		});
	}
	
	/**
	 * Returns an instance if found. Otherwise it will create 
	 * one and return it. 
	 */
	public static KingMakerCustomizationEditor getInstance(Component parent, Solution solution)
	{
		//if there is no instance of the class
		if(editor == null)
		{
			//creates a new instance
			editor = new KingMakerCustomizationEditor(parent, solution);
		}
		else if(editor.solution != solution)
		{
			//detaches from the previous solution before switching
			editor.removeListeners();
			editor.solution = solution;
			editor.entityInEditor = null;
		}

		// Listeners are removed when the window closes, so each call registers them again.
		editor.addListeners();
		// The frame is shown from inside the pre-customization command, so it appears only after
		// the aspects have been prepared.
		editor.runPreCustomizationCommands(parent);

		return editor;
	}
	
	/**
	 * The entity and aspects are resolved on the calling thread. The fields are cleared first so
	 * stale aspects never survive a lookup that finds nothing. The panel rebuild is deferred to
	 * the Swing thread.
	 */
	public void refreshFromSolution(final Solution solution, final boolean fromSelection)
	{
		//clears them
		customPropertiesAspect = null;
		customQuoteAspect = null;
		//finds the selected entity that supports customization, or null
		entityInEditor = KingMakerCustomUtilities.selectedEntitySupportsCustomization(solution);

		//get the custom properties aspect
		if(entityInEditor != null)
		{
			customPropertiesAspect = entityInEditor.findAspect(KingMakerCustomPropertiesAspect.class);
			customQuoteAspect = entityInEditor.findAspect(KingMakerCustomQuoteAspect.class);
		}
		else
		{
			customPropertiesAspect = null;
			customQuoteAspect = null;
		}

		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				//rebuild panel no matter what
				rebuildPanel(customPropertiesAspect, customQuoteAspect, fromSelection);
			}
		});
	}
	
	public void show(Component parent)
	{
		setVisible(true);
		// Restores the frame if it was minimised and centres it on the parent each time it is
		// shown.
		setExtendedState(JFrame.NORMAL);
		setLocationRelativeTo(parent);
	}

	/**
	 * Re-creates the editor panel
	 */
	public void rebuildPanel(KingMakerCustomPropertiesAspect propertiesAspect, KingMakerCustomQuoteAspect quoteAspect, boolean fromSelection)
	{
		// The tabbed pane is replaced on every rebuild. The old selected index is kept so the same
		// tab can be reselected when it still exists.
		int index=0;

		if(tabbedPane != null)
		{
			index = tabbedPane.getSelectedIndex();
		}
		
		mainPanel.removeAll();
		mainPanel.setLayout(new BorderLayout());
		
		//if either aspect exists and can be reset
		if((propertiesAspect != null && propertiesAspect.canBeReset()) || (quoteAspect != null && quoteAspect.canBeReset()))
		{
			resetButton.setVisible(true);
			resetButton.setEnabled(false);

			//if the properties aspect is customized
			if(propertiesAspect != null && propertiesAspect.isCustomized())
			{
				resetButton.setEnabled(true);
			}
			//if the quote aspect is customized
			else if(quoteAspect != null && quoteAspect.isCustomized())
			{
				resetButton.setEnabled(true);
			}
		}
		else
		{
			resetButton.setVisible(false);
		}

		List<String> lightAttr = null;
		List<String> attr2D = null;
		List<String> attr3D = null;

		boolean isThereQuote = false;
		boolean isThere2D = false;
		boolean isThere3D = false;
		boolean isThereLighting = false;

		//if custom properties aspect exists and can be customized
		if(propertiesAspect != null && propertiesAspect.canBeCustomized())
		{
			//get all the 2D attributes
			attr2D = propertiesAspect.get2DEditorAttributes();
			// A null list means the editor does not offer that kind of attribute. An empty list
			// still counts as present and produces a tab.
			if(attr2D != null)
			{
				isThere2D = true;
			}

			//get all the 3D attributes
			attr3D = propertiesAspect.get3DEditorAttributes();
			if(attr3D != null)
			{
				isThere3D = true;
			}

			//get all the lighting attributes
			lightAttr = propertiesAspect.getLightingAttributes();
			if(lightAttr != null)
			{
				isThereLighting = true;
			}
		}

		//if quote aspect exists and can be customized
		if(quoteAspect != null && quoteAspect.canBeCustomized())
		{
			isThereQuote = true;
		}	    

		if(isThere2D || isThere3D || isThereLighting)
		{
			advancedCheckBox.setVisible(true);
			// Safe to dereference here: all three flags can only be true when propertiesAspect is
			// non-null.
			advancedCheckBox.setSelected(propertiesAspect.showAdvancedCustomizationFeatures());
		}
		else
		{
			advancedCheckBox.setVisible(false);
		}

		//if there is nothing that can be customized
		if(!(isThereQuote || isThere2D || isThere3D || isThereLighting)) 
		{
			//number of selected entities
			int numSelectedEntities = solution.getSelectedEntityCount();

			//if at most one entity was selected
			if(numSelectedEntities <= 1)
			{
				JLabel emptyLabel = new JLabel("Select a custom item to edit.");
				emptyLabel.setHorizontalAlignment(JLabel.CENTER);
				emptyLabel.setFont(new Font("Verdana", Font.BOLD, 15));
				mainPanel.add(emptyLabel, BorderLayout.NORTH);
			}
			//if more than one entity was selected
			else if(numSelectedEntities > 1)
			{
				String instruction1 = "Select a custom item to edit.";
				String instruction2 = "Only one custom item can be edited at a time.";

				JLabel label1 = new JLabel(instruction1);
				JLabel label2 = new JLabel(instruction2);

				label1.setHorizontalAlignment(JLabel.CENTER);
				label2.setHorizontalAlignment(JLabel.CENTER);

				label1.setFont(new Font("Verdana", Font.BOLD, 15));
				label2.setFont(new Font("Verdana", Font.BOLD, 15));

				JPanel infoPanel = new JPanel();
				infoPanel.setBackground(Color.WHITE);
				infoPanel.setLayout(new GridLayout(2,1));

				infoPanel.add(label1);
				infoPanel.add(label2);

				mainPanel.add(infoPanel,BorderLayout.NORTH);
			}
		}
		//if there is at least one custom selected entity
		else
		{   
			tabbedPane = new JTabbedPane();

			//go through every possible type and build tab 
			//off that type if not already built

			//used to check if no representation == none
			boolean twoD = true;
			boolean threeD = true;

			// A missing representation attribute defaults to "Box". Only the exact value "None"
			// hides that representation.
			IceAttributesProvisoryAspect attributesProvisoryAspect = entityInEditor.getAspect(IceAttributesProvisoryAspect.class);

			if(attributesProvisoryAspect.stringValue(
			        "KingMaker_2DRepresentation", 
			        "Box").equals(
			                "None"))
				twoD = false;

			if(attributesProvisoryAspect.stringValue(
			        "KingMaker_3DRepresentation", 
			        "Box").equals(
			                "None"))
				threeD = false;

			//if there is either a 2D/3D attribute/aspect
			if(isThere2D || isThere3D)
			{
				//builds one tab for both 2D and 3D
				ObjectInfoPanel customObjectPanel = buildCustomObjectTab(propertiesAspect, attr2D, attr3D, twoD, threeD);
				customObjectPanel.setPreferredSize(KingMakerCustomizationEditor.DEFAULT_PANEL_DIMENSION);
				tabbedPane.addTab("Object", customObjectPanel);	    		    	
			}

			//if there is a quote attribute/aspect
			if(isThereQuote)
			{
				JScrollPane customQuoteScroll = new JScrollPane();
				customQuoteScroll.getVerticalScrollBar().setUnitIncrement(KingMakerCustomizationEditor.SCROLL_SPEED);
				customQuoteScroll.getHorizontalScrollBar().setUnitIncrement(KingMakerCustomizationEditor.SCROLL_SPEED);
				JPanel customQuotePanel = buildCustomQuoteTab(quoteAspect);
				customQuotePanel.setPreferredSize(KingMakerCustomizationEditor.DEFAULT_PANEL_DIMENSION);
				customQuoteScroll.setViewportView(customQuotePanel);
				customQuoteScroll.setBackground(Color.WHITE);
				tabbedPane.addTab("Quote", customQuoteScroll);
			}

			//if user wants to see advanced features
			if(advancedCheckBox.isSelected())
			{
				// Alignment and lighting tabs are added only while advanced features are on, after
				// Object and Quote, so their indices shift when the checkbox changes.
				if(isThere2D || isThere3D)
				{
					tabbedPane.addTab("Alignment", buildAlignmentTab(propertiesAspect, twoD, threeD));
				}
				if(isThereLighting)
				{
					JScrollPane customLightsScroll = new JScrollPane();
					customLightsScroll.setBackground(Color.WHITE);
					customLightsScroll.getVerticalScrollBar().setUnitIncrement(KingMakerCustomizationEditor.SCROLL_SPEED);
					customLightsScroll.getHorizontalScrollBar().setUnitIncrement(KingMakerCustomizationEditor.SCROLL_SPEED);
					JPanel customLightsPanel = buildCustomLightingTab(propertiesAspect, lightAttr);
					customLightsPanel.setPreferredSize(KingMakerCustomizationEditor.DEFAULT_PANEL_DIMENSION);
					customLightsScroll.setViewportView(customLightsPanel);
					tabbedPane.addTab("Lighting", customLightsScroll);
				}
			}

			mainPanel.add(tabbedPane, BorderLayout.CENTER);
			mainPanel.add(bottomPanel, BorderLayout.SOUTH);

			//catch IndexOutOfBounds exception because at the end of this
			//try it selects is the previously selected index, but if that 
			//index no longer exists then we get a IndexOutOfBounds exception
			//so we catch it and just selected the first one because at this
			//point we know there is at least one.
			try
			{
			    tabbedPane.setSelectedIndex(index);
			}
			catch(IndexOutOfBoundsException e)
			{
				tabbedPane.setSelectedIndex(0);
			}
		}

		mainPanel.validate();
		mainPanel.repaint();
	}//end of rebuildPanel
	
	/**
	 * Builds alignment tab
	 */
	private Component buildAlignmentTab(KingMakerCustomPropertiesAspect propertiesAspect, boolean twoD, boolean threeD)
	{
		// The alignment pane is rebuilt on each call, and the previous selection is carried over.
		int index = 0;

		if(alignmentPanel != null)
		{
			index = alignmentPanel.getSelectedIndex();
		}
		
		alignmentPanel = new JTabbedPane();
		
		//if the alignment attribute is enabled
		if(propertiesAspect.is2DAlignmentEnabled() && twoD) 
		{
			panel2D = KingMaker2DCustomizationPanel.getInstance(entityInEditor, this, propertiesAspect, solution);
			alignmentPanel.addTab("2D Alignment", panel2D);
		}
		
		//if the alignment attribute is enabled
		if(propertiesAspect.is3DAlignmentEnabled() && threeD) 
		{
			panel3D = KingMaker3DCustomizationPanel.getInstance(entityInEditor, this, propertiesAspect, solution);
			alignmentPanel.addTab("3D Alignment", panel3D);
		}

		// Same reselection rule as rebuildPanel. If the old index is gone, the pane keeps its
		// default selection.
		try
		{
		    alignmentPanel.setSelectedIndex(index);
		}
		catch (IndexOutOfBoundsException e){}
		
		return alignmentPanel;
	}//end of buildAlignmentTab
	
	/**
	 * Builds quote panel
	 */
	private QuoteInfoPanel buildCustomQuoteTab(KingMakerCustomQuoteAspect aspect)
	{
		quoteInfoPanel = new QuoteInfoPanel(entityInEditor, aspect, solution, this);
		return quoteInfoPanel;
	}//end of buildCustomQuoteTab
	
	/**
	 * Builds object panel.
	 * This one is special because it includes both 2D and 3D attributes
	 * in it
	 */
	private ObjectInfoPanel buildCustomObjectTab(KingMakerCustomPropertiesAspect propertiesAspect, List<String> twoD, List<String> threeD, boolean twoDVisible, boolean threeDVisible)
	{
		objectInfoPanel = ObjectInfoPanel.getInstance(entityInEditor, twoD, threeD, solution, this, propertiesAspect, twoDVisible, threeDVisible);
		return objectInfoPanel;
	}//end of buildCustomObjectTab
	
	/**
	 * Builds lighting panel
	 */
	private AttributeInfoPanel buildCustomLightingTab(KingMakerCustomPropertiesAspect propertiesAspect, List<String> attributeReference)
	{
		lightingInfoPanel = new AttributeInfoPanel(attributeReference, solution, entityInEditor, this, propertiesAspect);
		return lightingInfoPanel;
	}//end of buildCustomLightingTab
	
	
	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener#commandModuleStateChanged(net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent)
	 */
	@Override
	public void commandModuleStateChanged(CommandModuleStateEvent e)
	{
		//if the current command called solve true
		if(e.currentCommand.doesCommandCallSolve())
		{
			//if command is executing
			if(e.state == 1)
			{
				showGlassPane();
				reset3DPreview();
			}
			//if command finished executing
			else if(e.state == 0)
			{
				refreshFromSolution(solution, false);
			}
		}

		//if command is finished executing
		if(e.state == 0)
		{
			hideGlassPane();
		}
	}//end of commandModuleStateChanged
	
	//creates the default glass pane
    private void createGlassPane()
    {
        glass = new FixedGlassPane(getJMenuBar(),getContentPane());
        glass.setSemiTransparent(true);
        GridBagConstraints gbc_glass = new GridBagConstraints();
        GridBagLayout gbl_glass = new GridBagLayout();
        glass.setLayout(gbl_glass);
        glass.setOpaque(false);

        // The outer columns and rows take the slack with weight 0.5, which centres the label (row
        // 1) and the progress bar (row 2). Each spans the two middle columns.
        gbl_glass.columnWeights = new double[] {0.5,1,1,0.5};
        gbl_glass.columnWidths = new int[] {10,1,1,10};
        gbl_glass.rowWeights = new double[] {0.5,0,0,0.5};
        gbl_glass.rowHeights = new int[] {0,1,1,0};

        gbc_glass.gridx = 1;
        gbc_glass.gridy = 1;
        gbc_glass.gridheight = 1;
        gbc_glass.gridwidth = 2;
        gbc_glass.fill = GridBagConstraints.HORIZONTAL;
        gbc_glass.anchor = GridBagConstraints.CENTER;
        gbc_glass.insets = new Insets(10,10,10,10);
        
        JLabel label = new JLabel("\tLoading...\t");
        label.setFont(new Font("Tahoma",Font.BOLD,14));
        label.setForeground(Color.decode("#235BDD"));
        glass.add(label,gbc_glass);

        gbc_glass.gridx = 1;
        gbc_glass.gridy = 2;
        gbc_glass.gridheight = 1;
        gbc_glass.gridwidth = 2;
        gbc_glass.fill = GridBagConstraints.HORIZONTAL;
        gbc_glass.anchor = GridBagConstraints.WEST;
        gbc_glass.insets = new Insets(10,10,10,10);
        progressBar.setBorder(new IncompleteBorder(true, true, true, true, 1, IceBoxConstants.FOREVER_BLUE));
        progressBar.setBarColor(IceBoxConstants.FOREVER_BLUE);

        glass.add(progressBar, gbc_glass);

        // The pane starts visible, so the editor stays covered until the first command finishes
        // and hides it. Redispatch is false while shown and true while hidden.
        glass.setNeedToRedispatch(false);

        glass.setVisible(true);
        setGlassPane(glass);
    }

    /**
     * Shows the default glass pane
     */
    private void showGlassPane()
    {
        final Runnable showCode = new Runnable(){
			public void run()
            {
                if (glass != null)
                {
                    //sets need to redispatch to false
                    glass.setNeedToRedispatch(false);
                    glass.setVisible(true);
                }
            }
        };
        // The show is synchronous so the glass pane is up before the caller goes on. On the
        // dispatch thread it runs directly, because invokeAndWait would throw there. Interruption
        // and exceptions from the runnable are ignored.
        if (EventQueue.isDispatchThread())
            showCode.run();
        else
        {
            try
            {
                SwingUtilities.invokeAndWait(showCode);
            }
            catch (InterruptedException e)
            {
                // ignore
            }
            catch (InvocationTargetException e)
            {
                // ignore
            }
        }
    }

    private void hideGlassPane()
    {
        final Runnable hideCode = new Runnable(){
			public void run()
            {
                if (glass != null)
                {
                	//sets need to redispatch to true
                    glass.setNeedToRedispatch(true);
                    glass.setVisible(false);
                }
            }
        };
        if (EventQueue.isDispatchThread())
            hideCode.run();
        else
        {
            // Unlike show, the hide is not waited for. It is queued so it runs after any pending
            // show.
            SwingUtilities.invokeLater(hideCode);
        }
    }

	/**
	 * SelectionListener update method. 
	 * @param event 
	 */
	@Override
	public void selectionChanged(SelectionEvent event)
	{
		//if solution is not null
		if(solution != null) 
		{
			//show the glass pane
			showGlassPane();

			//for now we reset the 3D preview
			reset3DPreview();
			// A null owner refreshes the editor without re-showing or re-centring it.
			runPreCustomizationCommands(null);
		}
	}
	
	/**
	 * Runs as a Command scheduled on the ICE event queue. When a customizable entity is selected,
	 * its uncustomized aspects are enabled. When nothing customizable is selected, the aspects of
	 * the entity still in the editor are cleared unless they were customized. The editor is then
	 * refreshed, and it is shown only when an owner is given.
	 */
	private void runPreCustomizationCommands(final Component owner)
	{
		//creates a new command
		final Command command = new Command(solution, true) 
		{

			/*
			 * (non-Javadoc)
			 * @see net.lanmerex.icelib.main.commandmodules.Command#doAction()
			 */
			@Override
			protected boolean doAction() throws CommandException 
			{
				//finds the selected entity that supports customization, or null
				IceEntity entity = KingMakerCustomUtilities.selectedEntitySupportsCustomization(solution);

				//if there is a custom entity
				if(entity != null)
				{
					//find the customization attributes 
					KingMakerCustomPropertiesAspect customPropertiesAspect = entity.findAspect(KingMakerCustomPropertiesAspect.class);
					KingMakerCustomQuoteAspect customQuoteAspect = entity.findAspect(KingMakerCustomQuoteAspect.class);
					enableCustomization(customPropertiesAspect);
					enableCustomization(customQuoteAspect);
				}
				//if there is an entity in editor
				else if(entityInEditor != null)
				{
					//find the customization attributes 
					KingMakerCustomPropertiesAspect customPropertiesAspect = entityInEditor.findAspect(KingMakerCustomPropertiesAspect.class);
					KingMakerCustomQuoteAspect customQuoteAspect = entityInEditor.findAspect(KingMakerCustomQuoteAspect.class);
					removeCustomization(customPropertiesAspect);
					removeCustomization(customQuoteAspect);
				}
				// The refresh comes last so the panel is rebuilt from the aspects as they stand
				// after the enable or remove calls above.
				refreshFromSolution(solution, true);

				//if the component that displays the editor is specified
				if(owner != null)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							KingMakerCustomizationEditor.this.show(owner);
						}
					});
				}
				
				return true;
			}

			@Override
			public boolean refreshAttributeExplorer()
			{
				// cause the attribute explorer to rebuild itself
				return true;
			}}; 
			
			//schedules the event
			ICEEventQueue.scheduleEvent(new IceQueueExecutable()
			{

				/* (non-Javadoc)
				 * @see net.lanmerex.icebox.canvas2d.IceQueueExecutable#executeTask()
				 */
				@Override
				public void executeTask()
				{
					// The task blocks until the command has executed.
					command.scheduleExecuteAndWait(CommandModule.getIceConsole());
				}
			});
	}
	
	/**
	 * Enables customization on the given aspect if it is not customized yet
	 * @param customComponent
	 */
	private void enableCustomization(KingMakerCustomizationEditorAspect customComponent)
	{
		//if custom component exists and it's not customized
		if(customComponent != null && !customComponent.isCustomized())
		{
			customComponent.enableCustomization();
		}
	}//end of enableCustomization
	
	/**
	 * Removes customization from the given aspect if it is not customized
	 * @param customComponent
	 */
	private void removeCustomization(KingMakerCustomizationEditorAspect customComponent)
	{
		//if custom component exists and it's not customized
		if(customComponent != null && !customComponent.isCustomized())
		{
			customComponent.removeCustomization();
		}
	}//end of removeCustomization
	

	/**
	 * Resets the given aspect if it is customized
	 * @param customComponent
	 */
	private void resetCustomization(KingMakerCustomizationEditorAspect customComponent)
	{
		//if custom component exists and it's customized
		if(customComponent != null && customComponent.isCustomized())
		{
			customComponent.resetCustomization();
		}		
	}//end of resetCustomization
	
	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#actionCanceled()
	 */
	@Override
	public void actionCanceled()
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#mouseClicked(javax.vecmath.Point3f, java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(Point3f clickPoint, MouseEvent e)
	{

	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#mousePressed(javax.vecmath.Point3f, java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(Point3f point, MouseEvent e)
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#mouseReleased(javax.vecmath.Point3f, java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseReleased(Point3f point, MouseEvent e)
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#keyPressed(java.awt.event.KeyEvent)
	 */
	@Override
	public void keyPressed(KeyEvent key)
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#boxSelectReleased(java.awt.event.MouseEvent, java.awt.geom.Rectangle2D)
	 */
	@Override
	public void boxSelectReleased(MouseEvent e, Rectangle2D selectBoundingRect)
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#confirmMove(javax.vecmath.Point3f)
	 */
	@Override
	public void confirmMove(Point3f newlocation)
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#handleKeyPressedHeightChange(boolean)
	 */
	@Override
	public void handleKeyPressedHeightChange(boolean keyPressedVar)
	{
		
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseDragged(MouseEvent e)
	{
		
	}

	@Override
	public void mouseMoved(Point3f originalPoint, MouseEvent mouseEvent)
	{
		
	}

	@Override
	public void delete()
	{
		
	}

	/**
	 * Draws the original and current 3D bounds of the entity in the 2D view
	 * and schedules the 3D bounds preview
	 * @param point
	 * @param g
	 * @param trans
	 */
	@Override
    public void paintComponent(Point3f point, Graphics2D g, Transform3D trans)
	{
		//if there is a custom entity and user wants to see advanced features
		if(entityInEditor != null && customPropertiesAspect != null && advancedCheckBox.isSelected())
		{
			// Assumes any entity carrying custom properties is a TransformableEntity.
			TransformableEntity transEnt = (TransformableEntity) entityInEditor;

	        //get the original bounds
	        Point3f[] originalBounds = customPropertiesAspect.getOriginalBounds();

	        //get the current 3D bounds
	        Point3f[] current3DBounds = customPropertiesAspect.getCurrent3DBounds();

			//makes sure that they are valid
			if(originalBounds != null && current3DBounds != null)
			{
				//get the local bounding cube
				Point3f localMin = new Point3f(originalBounds[0]);
				Point3f localMax = new Point3f(originalBounds[1]);

				//get the local
				Point3f localMinTransf = new Point3f(localMin);
				Point3f localMaxTransf = new Point3f(localMax);

				Point3f min = new Point3f(current3DBounds[0]);
				Point3f max = new Point3f(current3DBounds[1]);

				Point3f minTransf = new Point3f(min);
				Point3f maxTransf = new Point3f(max);

				/*
				 * gets the top-left, bottom-left, bottom-right, top-right for local bounds in that order
				 * and at z equals 0
				 */
				Point3f topLeft = new Point3f(localMinTransf.x, localMaxTransf.y, 0.0f);
				Point3f bottomLeft = new Point3f(localMinTransf.x, localMinTransf.y, 0.0f);
				Point3f bottomRight = new Point3f(localMaxTransf.x, localMinTransf.y, 0.0f);
				Point3f topRight = new Point3f(localMaxTransf.x, localMaxTransf.y, 0.0f);

				/*
				 * gets the top-left, bottom-left, bottom-right, top-right for current 3D bounds in that order
				 * and at z = 0
				 */
				Point3f topLeftLocal = new Point3f(minTransf.x, maxTransf.y, 0.0f);
				Point3f bottomLeftLocal = new Point3f(minTransf.x, minTransf.y, 0.0f);
				Point3f bottomRightLocal = new Point3f(maxTransf.x, minTransf.y, 0.0f);
				Point3f topRightLocal = new Point3f(maxTransf.x, maxTransf.y, 0.0f);

				//get the matrix of entity
				Matrix4f matrix = (Matrix4f)transEnt.getEntWorldSpaceMatrix().clone();

				//transform the local bounds to world space
				matrix.transform(topLeft);
				matrix.transform(bottomLeft);
				matrix.transform(bottomRight);
				matrix.transform(topRight);

				//transform the current 3D bounds to world space
				matrix.transform(topLeftLocal);
				matrix.transform(bottomLeftLocal);
				matrix.transform(bottomRightLocal);
				matrix.transform(topRightLocal);

				//we get the base point of the entity
				Point3f basePoint = new Point3f(transEnt.getBasePointWorldSpace());

				//transform all the points relative to the camera
				trans.transform(basePoint);
				trans.transform(topLeft);
				trans.transform(bottomLeft);
				trans.transform(bottomRight);
				trans.transform(topRight);

				trans.transform(topLeftLocal);
				trans.transform(bottomLeftLocal);
				trans.transform(bottomRightLocal);
				trans.transform(topRightLocal);

				//gets the current stroke
				Stroke previousStroke = g.getStroke();
				Color preColor = g.getColor();

				g.setColor(Color.BLUE);

				// A 4x4 circle centred on the base point, since the box is offset by 2 on each
				// side.
				g.drawOval( (int)basePoint.x-2, (int)basePoint.y-2, 4, 4);

				//creates a new stroke with style of dashes
				g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, new float[]{10,10}, 0));

				//draws the square that represents the local bounds
				g.drawLine( (int)topLeft.x, (int)topLeft.y, 
						(int)bottomLeft.x, (int)bottomLeft.y);

				g.drawLine( (int)bottomLeft.x, (int)bottomLeft.y, 
						(int)bottomRight.x, (int)bottomRight.y);

				g.drawLine( (int)bottomRight.x, (int)bottomRight.y, 
						(int)topRight.x, (int)topRight.y);

				g.drawLine( (int)topRight.x, (int)topRight.y, 
						(int)topLeft.x, (int)topLeft.y);

				//restores the previous stroke
				g.setStroke(previousStroke);

				// The label sits 40 pixels left of and 10 pixels above the base point.
				g.drawString("Object location", (int)basePoint.x - 40, (int)basePoint.y - 10);

				//new color is RED
				g.setColor(Color.RED);

				//creates a new stroke with style of dashes
				g.setStroke(new BasicStroke(2, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 10, new float[]{10,10}, 0));

				//draws the square that represents the current 3D bounds
				g.drawLine( (int)topLeftLocal.x, (int)topLeftLocal.y, 
						(int)bottomLeftLocal.x, (int)bottomLeftLocal.y);

				g.drawLine( (int)bottomLeftLocal.x, (int)bottomLeftLocal.y, 
						(int)bottomRightLocal.x, (int)bottomRightLocal.y);

				g.drawLine( (int)bottomRightLocal.x, (int)bottomRightLocal.y, 
						(int)topRightLocal.x, (int)topRightLocal.y);

				g.drawLine( (int)topRightLocal.x, (int)topRightLocal.y, 
						(int)topLeftLocal.x, (int)topLeftLocal.y);

				//restores the previous stroke
				g.setStroke(previousStroke);

				//draws text at the corner of that square
				g.drawString("3D model bounds", (int)bottomLeftLocal.x + 2, (int)bottomLeftLocal.y - 2);

				// The previous colour is restored so later 2D painters are not affected.
				g.setColor(preColor);

		        OperationScheduler opScheduler = ControlView3D.getOpScheduler();
		        if(opScheduler != null)
		        {
					//schedules a branch modification operation
					opScheduler.scheduleOperation(new ScheduledOperationImpl(false)//set as false
					{

						/* (non-Javadoc)
						 * @see org.xith3d.loop.opscheduler.ScheduledOperation#update(long, long, org.xith3d.loop.UpdatingThread.TimingMode)
						 */
						@Override
						public void update(long lastUpdateDuration, long totalUpdateTime, UpdatingThread.TimingMode timingMode)
						{
						    //get the branch of the main object
						    IceBranchGroup currentBranch = transEnt.getIceBranch();

						    //make sure it is valid
						    if(currentBranch != null)
						    {
						        //if the preview branch have not been created
						        if(previewBranch == null)
						        {
						            //gets the current view matrix
						            Matrix4f view = Xith3DViewTransform.getViewMatrix();

						            //creates a new identity matrix
						            Matrix4f viewMatrix = new Matrix4f();
						            viewMatrix.setIdentity();

						            //multiplies it by the view
						            viewMatrix.mul(view);

						            //creates a transform3D
						            Transform3D transform = new Transform3D();

						            //set it
						            transform.set(new Matrix4f(viewMatrix));

						            //get the matrix of entity
						            Matrix4f worldMatrix = (Matrix4f)transEnt.getEntWorldSpaceMatrix().clone();

						            //multiplies it
						            Transform3D transVis = new Transform3D();
						            transVis.setIdentity();
						            transVis.set(worldMatrix);
						            transform.mul(transVis);

						            //creates the new branch group
						            previewBranch = new TransformGroup();

						            //sets it local to this branch
						            previewBranch.setTransform(transform);

						            //we create the bounding cube
						            BoundingCube bounds = new BoundingCube(localMin,localMax);

						            //we create the ice 3D customization snapshot
						            lastRenderedBoundingCube = new Ice3DBoundingCube(bounds, new Colorf(Color.BLUE));

						            //add it to the preview branch
						            previewBranch.addChild(lastRenderedBoundingCube);
						        }
						        
						        //removes the preview branch from previous parent
						        previewBranch.removeFromParentGroup();

						        //add the preview branch to the branch group of the entity
						        currentBranch.addChild(previewBranch);
						    }
						}
					});
		        }
			} 
		}
		else
		{
			// With no entity, no custom properties or advanced features off, the preview is
			// dropped on every paint.
			reset3DPreview();
		}
	}
	
	/**
	 * Resets the 3D preview
	 */
	public void reset3DPreview()
	{
	    OperationScheduler opScheduler = ControlView3D.getOpScheduler();
		
		if(opScheduler!= null)
		{
			//schedules a branch modification operation
			opScheduler.scheduleOperation(new ScheduledOperationImpl(false)//set as false
			{

				/* (non-Javadoc)
				 * @see org.xith3d.loop.opscheduler.ScheduledOperation#update(long, long, org.xith3d.loop.UpdatingThread.TimingMode)
				 */
				@Override
				public void update(long lastUpdateDuration, long totalUpdateTime, UpdatingThread.TimingMode timingMode)
				{
					//if the preview is not null
					if(previewBranch != null)
					{
						// Nulling the branch makes the next paint build a fresh cube from the
						// bounds as they are then.
						previewBranch.removeFromParentGroup();
						previewBranch = null;
					}
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.DataModelListener#dataModelChanged(net.lanmerex.icelib.events.DataModelChangedEvent)
	 */
	@Override
	public void dataModelChanged(DataModelChangedEvent event)
	{
	    // Any model change rebuilds the panel, and it is not treated as coming from a selection.
	    refreshFromSolution(solution, false);
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#setListenerId(int)
	 */
	@Override
	public void setListenerId(int id)
	{
		this.listenerId = id;
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#getListenerId()
	 */
	@Override
	public int getListenerId()
	{
		return this.listenerId;
	}

	/*
	 * (non-Javadoc)
	 * @see net.lanmerex.icelib.events.Render2DEventListener#getStage()
	 */
	@Override
	public int getStage()
	{
		//current stage this listener is interested at
		return 1;
	}
}
