/*
 * Shows a two-tab Swing editor, "Plan View" and "3D View", with one labelled row per entity
 * attribute and an optional block of percentage scale spinners in each tab. Edits to the scale
 * spinners are written back to the entity. One shared instance is reused: getInstance stores the
 * entity and calls refresh, which rebuilds both tabs, loads the stored scale factors into the
 * spinners as percentages and sets which 2D controls are enabled. Spinner listeners can keep the
 * axes proportional and then call applyChanges, which turns percentages back into factors and
 * schedules an update command on the event queue. The lockStateChange flag and the previous*
 * percentages are state shared by refresh and the listeners.
 */
package com.dalmedex.icebox.icecore.kingmaker.ui;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.kingmaker.commands.UpdateKingMakerCustomCommand;
import com.dalmedex.icebox.icecore.kingmaker.entity.KingMakerCustomPropertiesAspect;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerConstants;
import com.dalmedex.icebox.icecore.kingmaker.utils.KingMakerCustomUtilities;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.AttributeUtilities;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.EntityDetailsPanel;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.ImagePool;

public class ObjectInfoPanel extends JTabbedPane {

	/**
	 * Serialization id required because JTabbedPane is Serializable.
	 */
	private static final long serialVersionUID = 7016053324766520839L;
	
	/**
	 * Taken from the current entity in refresh and read by buildComponentsFromAttributes and
	 * applyChanges, so refresh must run before either.
	 */
	private IceAttributesProvisoryAspect attributeAspect;
	private KingMakerCustomPropertiesAspect customPropertiesAspect;
	private KingMakerCustomizationEditor editor;

	// 2D Fields
	private JCheckBox constrain2DRatioCheckBox;
	private JLabel scale2DXLabel;
	private JLabel scale2DXPercentLabel;
	private JSpinner scale2DXSpinner;
	private JLabel scale2DYLabel;
	private JLabel scale2DYPercentLabel;
	private JSpinner scale2DYSpinner;
	/**
	 * Last known 2D spinner values in percent, used as the denominator of the proportional ratio;
	 * null until refresh or a listener fills them, and while null no proportional update happens.
	 */
	private Double previous2DXScale = null;
	private Double previous2DYScale = null;
	private JPanel scale2DXFieldsPanel;
	private JPanel scale2DYFieldsPanel;
	private JPanel scale2DSubPanel;
	private SpinnerNumberModel scale2DXSpinnerModel;
	private SpinnerNumberModel scale2DYSpinnerModel;
	private JPanel scale2DPanel;
	private JLabel scale2DImage;
	
	// 3D Fields
	private JCheckBox constrain3DRatioCheckBox;
	private JLabel scale3DXLabel;
	private JLabel scale3DXPercentLabel;
	private JLabel scale3DYLabel;
	private JLabel scale3DYPercentLabel;
	private JLabel scale3DZLabel;
	private JLabel scale3DZPercentLabel;
	private JSpinner scale3DXSpinner;
	private JSpinner scale3DYSpinner;
	private JSpinner scale3DZSpinner;
	private JLabel scale3DImage;
	private JPanel scale3DPanel;
	private JPanel scale3DSubPanel;
	private JPanel scale3DXFieldsPanel;
	private JPanel scale3DYFieldsPanel;
	private JPanel scale3DZFieldsPanel;
	private SpinnerNumberModel scale3DXSpinnerModel;
	private SpinnerNumberModel scale3DYSpinnerModel;
	private SpinnerNumberModel scale3DZSpinnerModel;
	/**
	 * Last known 3D spinner values in percent; all three must be non-null before the 3D listener
	 * rescales the other axes.
	 */
	private Double previous3DXScale = null;
	private Double previous3DYScale = null;
	private Double previous3DZScale = null;

	/**
	 * While true, the spinner listeners neither rescale other spinners nor call applyChanges; set
	 * during refresh and around programmatic setValue calls in the listeners to stop feedback
	 * loops.
	 */
	private boolean lockStateChange = false;
	
	/**
	 * The one shared panel returned by getInstance; it is created on first use and then refilled
	 * for each entity.
	 */
	private static ObjectInfoPanel infoPanel;
	
	private JPanel tabPanel2D = new JPanel(new GridBagLayout());
	private JPanel tabPanel3D = new JPanel(new GridBagLayout());
	
	
	private JScrollPane scrollPane2D;
	private JScrollPane scrollPane3D;
	
	/**
	 * The entity being edited; getInstance assigns it before refresh, which calls getAspect on it,
	 * so it must be set first.
	 */
	private IceEntity iceEntity;

	/**
	 * Lazily creates the shared panel, points it at the given entity and rebuilds its contents, so
	 * every caller gets the same component showing the latest entity.
	 */
	public static ObjectInfoPanel getInstance(IceEntity iceEntity, List<String> attnames2D, List<String> attnames3D, Solution solution, KingMakerCustomizationEditor editor, KingMakerCustomPropertiesAspect customPropertiesAspect, boolean useScale2D, boolean useScale3D)
	{
		if(infoPanel == null)
			infoPanel = new ObjectInfoPanel();
		infoPanel.iceEntity = iceEntity;
		infoPanel.refresh(attnames2D, attnames3D, solution, editor, customPropertiesAspect, useScale2D, useScale3D);
		return infoPanel;
	}
	
	/**
	 * Builds the parts that do not depend on an entity: both tabs inside scroll panes, labels,
	 * spinners, listeners, images and bordered panels; the scale panels themselves are filled
	 * later by buildScale2DPanel and buildScale3DPanel.
	 */
	private ObjectInfoPanel()
	{
		super();
		tabPanel2D.setPreferredSize(new Dimension(400, 450));
		tabPanel3D.setPreferredSize(new Dimension(400, 450));

		// The tab panels sit in scroll panes with a fixed preferred size of 400 by 450, so content
		// taller or wider than that can be scrolled.
		scrollPane2D = new JScrollPane();
		scrollPane2D.setViewportView(tabPanel2D);

		scrollPane3D = new JScrollPane();
		scrollPane3D.setViewportView(tabPanel3D);
		
		scrollPane2D.getVerticalScrollBar().setUnitIncrement(15);
		scrollPane2D.getHorizontalScrollBar().setUnitIncrement(15);

		scrollPane3D.getVerticalScrollBar().setUnitIncrement(15);
		scrollPane3D.getHorizontalScrollBar().setUnitIncrement(15);
		
		this.addTab("Plan View", scrollPane2D);
		this.addTab("3D View", scrollPane3D);
		
		Font font = new Font("EditorFont", Font.PLAIN, 12);
		
		// 2D Labels
		this.scale2DXLabel = new JLabel("Scale X:");
		this.scale2DXLabel.setFont(font);
		
		this.scale2DXPercentLabel = new JLabel("percent");
		this.scale2DXPercentLabel.setFont(font);

		this.scale2DYLabel = new JLabel("Scale Y:");
		this.scale2DYLabel.setFont(font);

		this.scale2DYPercentLabel = new JLabel("percent");
		this.scale2DYPercentLabel.setFont(font);

		// 2D Label Colors
		this.scale2DXLabel.setForeground(KingMakerCustomizationEditor.RED_FONT_COLOR);
		this.scale2DYLabel.setForeground(KingMakerCustomizationEditor.GREEN_FONT_COLOR);

		// Create the Spinner Models
		this.scale2DXSpinnerModel = new SpinnerNumberModel(100.0, 0.01f, Float.MAX_VALUE, 1);
		// Each model starts at 100 percent, allows a minimum of 0.01 and steps by 1; the same
		// settings are used for every axis in both tabs.
		this.scale2DYSpinnerModel = new SpinnerNumberModel(100.0, 0.01f, Float.MAX_VALUE, 1);

		this.constrain2DRatioCheckBox = new JCheckBox("Constrain proportions");
		this.constrain2DRatioCheckBox.setSelected(true);

		this.scale2DXSpinner = new JSpinner(scale2DXSpinnerModel);
		// These initial values are set before the listeners are attached below, so they neither
		// trigger applyChanges nor touch the previous* fields.
		this.scale2DXSpinner.setValue(100);

		this.scale2DYSpinner = new JSpinner(scale2DYSpinnerModel);
		this.scale2DYSpinner.setValue(100);
		
		// Each listener is given the spinner or spinners it must rescale, so X's listener adjusts
		// Y and Y's listener adjusts X.
		this.scale2DXSpinner.addChangeListener(new ScaleSpinner2DChangeListener(scale2DYSpinner));
		this.scale2DYSpinner.addChangeListener(new ScaleSpinner2DChangeListener(scale2DXSpinner));

		this.scale2DImage = new JLabel();

		// If the image cannot be loaded, getImageIcon returns null and the label is simply left
		// without an icon.
		loadImageLabel(getImageIcon(KingMakerConstants.EDITOR_2D_SCALE_IMAGE_PATH), this.scale2DImage);

		this.scale2DPanel = new JPanel();
		TitledBorder scalePanelBorder = BorderFactory.createTitledBorder("2D Scale");
		scalePanelBorder.setTitleColor(Color.BLACK);
		this.scale2DPanel.setBorder(scalePanelBorder);

		this.scale2DXFieldsPanel = new JPanel();
		this.scale2DYFieldsPanel = new JPanel();
		
		this.scale2DSubPanel = new JPanel();	
		
		this.scale3DXLabel = new JLabel("Scale X:");
		this.scale3DXLabel.setFont(font);
		
		this.scale3DXPercentLabel = new JLabel("percent");
		this.scale3DXPercentLabel.setFont(font);

		this.scale3DYLabel = new JLabel("Scale Y:");
		this.scale3DYLabel.setFont(font);

		this.scale3DYPercentLabel = new JLabel("percent");
		this.scale3DYPercentLabel.setFont(font);		

		this.scale3DZLabel = new JLabel("Scale Z:");
		this.scale3DZLabel.setFont(font);
		
		this.scale3DZPercentLabel = new JLabel("percent");
		this.scale3DZPercentLabel.setFont(font);

		this.scale3DXLabel.setForeground(KingMakerCustomizationEditor.RED_FONT_COLOR);
		this.scale3DYLabel.setForeground(KingMakerCustomizationEditor.GREEN_FONT_COLOR);
		this.scale3DZLabel.setForeground(KingMakerCustomizationEditor.BLUE_FONT_COLOR);

		// Create the Spinners
		this.scale3DXSpinnerModel = new SpinnerNumberModel(100.0, 0.01f, Float.MAX_VALUE, 1);
		this.scale3DYSpinnerModel = new SpinnerNumberModel(100.0, 0.01f, Float.MAX_VALUE, 1);
		this.scale3DZSpinnerModel = new SpinnerNumberModel(100.0, 0.01f, Float.MAX_VALUE, 1);

		this.scale3DXSpinner = new JSpinner(scale3DXSpinnerModel);
		this.scale3DYSpinner = new JSpinner(scale3DYSpinnerModel);
		this.scale3DZSpinner = new JSpinner(scale3DZSpinnerModel);

		// Each 3D listener receives the two axes other than its own source, so a change on any one
		// axis can rescale the remaining pair.
		this.scale3DXSpinner.addChangeListener(new ScaleSpinner3DChangeListener(scale3DYSpinner, scale3DZSpinner));
		this.scale3DYSpinner.addChangeListener(new ScaleSpinner3DChangeListener(scale3DXSpinner, scale3DZSpinner));
		this.scale3DZSpinner.addChangeListener(new ScaleSpinner3DChangeListener(scale3DXSpinner, scale3DYSpinner));
		
		this.scale3DImage = new JLabel();
		loadImageLabel(getImageIcon(KingMakerConstants.EDITOR_3D_SCALE_IMAGE_PATH), scale3DImage);

		this.constrain3DRatioCheckBox = new JCheckBox("Constrain proportions");
		this.constrain3DRatioCheckBox.setSelected(true);

		this.scale3DPanel = new JPanel();
		TitledBorder scale3DPanelBorder = BorderFactory.createTitledBorder("3D Scale");
		scale3DPanelBorder.setTitleColor(Color.BLACK);
		this.scale3DPanel.setBorder(scale3DPanelBorder);

		this.scale3DXFieldsPanel = new JPanel();
		this.scale3DYFieldsPanel = new JPanel();
		this.scale3DZFieldsPanel = new JPanel();
		
		this.scale3DSubPanel = new JPanel();			
	}

	/**
	 * Turns attribute names into label and editor pairs, skipping any name the attribute aspect
	 * does not contain; each Object[] holds the JLabel at index 0 and the component at index 1,
	 * the shape that build2DPanel and build3DPanel cast back.
	 */
	protected List<Object[]> buildComponentsFromAttributes(List<String> attributeNameList, Solution solution)
	{
		
		List<Object[]> components = new ArrayList<>();
		
		
		for(String attName : attributeNameList)
		{
			if(attributeAspect.containsAttribute(attName))
			{
				Attribute att = attributeAspect.getAttributeObject(attName);
				
				String attPrompt = AttributeUtilities.getPrompt(att);
				JLabel attLabel = new JLabel(attPrompt + ": ");
				attLabel.setFont(EntityDetailsPanel.PROMPT_FONT);			
				
				// The dynamic editor is built against the current entity, aspects and editor, so
				// refresh must set those fields before calling this method.
				Component attComp = KingMakerCustomUtilities.buildDynamicComponentPanel(iceEntity, customPropertiesAspect, attributeAspect, att, solution, editor, null, true, null);
			
				components.add(new Object[]{attLabel, attComp});
			}
		}
		return components;
	}
	
	/**
	 * Lays out one row per attribute in a two-column grid and, if requested, the 3D scale block
	 * below the rows spanning both columns.
	 */
	public void build3DPanel(JPanel panel, List<Object[]> components, boolean useScale3D) {
		GridBagConstraints c = new GridBagConstraints();

		int componentIndex = 0;
		int attIndex = 0;
		int expandHeight = 0;
		
		for(Object[] attObs : components)
		{
			JLabel attLabel = (JLabel) attObs[0];
			Component attComp = (Component) attObs[1];
			
			
			// With no scale block, the last attribute row takes weighty 1 so it absorbs spare
			// height; with three rows the third gets weight 1 and the first two 0. With an empty
			// list no row gets weight.
			if(!useScale3D && attIndex + 1 == components.size()) 
			{
				expandHeight = 1;
			}
			
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LINE_START;
			c.gridx = 0;
			c.gridy = componentIndex;
			c.weightx = 0;
			// The same constraints object is reused across rows, so every field that varies is
			// reset on each pass; gridwidth stays 1 until the scale block sets it to 2.
			c.weighty = expandHeight;
			c.insets = new Insets(7, 10, 0, 10);
			panel.add(attLabel, c);

			c.weightx = 1;
			c.gridx = 1;
			c.insets = new Insets(5, 10, 0, 10);
			panel.add(attComp, c);

			componentIndex++;
			attIndex++;
		}

		// The scale block takes weighty 1 so it, not the attribute rows, absorbs the extra
		// vertical space.
		if( useScale3D )
		{
			buildScale3DPanel();
		
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LINE_START;
			c.gridx = 0;
			c.gridy = componentIndex;
			c.weighty = 1;
			c.weightx = 1;
			c.insets = new Insets(5, 10, 0, 10);
			c.gridwidth = 2;
			
			panel.add(scale3DPanel, c);

		}
	}
	
	/**
	 * Mirror of build3DPanel for the Plan View tab; the layout rules are the same, except that the
	 * scale block holds the 2D controls.
	 */
	public void build2DPanel(JPanel panel, List<Object[]> components, boolean useScale2D) {
		GridBagConstraints c = new GridBagConstraints();

		
		int componentIndex = 0;
		int attIndex = 0;
		int expandHeight = 0;
		
		for(Object[] attObs : components)
		{
			JLabel attLabel = (JLabel) attObs[0];
			Component attComp = (Component) attObs[1];
			
			
			// Only the last row expands, and only when the 2D scale block is absent.
			if(!useScale2D && attIndex + 1 == components.size()) 
			{
				expandHeight = 1;
			}
			
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LINE_START;
			c.gridx = 0;
			c.gridy = componentIndex;
			c.weightx = 0;
			c.weighty = expandHeight;
			c.insets = new Insets(7, 10, 0, 10);
			panel.add(attLabel, c);

			c.weightx = 1;
			c.gridx = 1;
			c.insets = new Insets(5, 10, 0, 10);
			panel.add(attComp, c);

			componentIndex++;
			attIndex++;
		}

		if( useScale2D )
		{
			buildScale2DPanel();
		
			c.fill = GridBagConstraints.HORIZONTAL;
			c.anchor = GridBagConstraints.LINE_START;
			c.gridx = 0;
			c.gridy = componentIndex;
			c.weighty = 1;
			c.weightx = 1;
			c.insets = new Insets(5, 10, 0, 10);
			c.gridwidth = 2;
			
			panel.add(scale2DPanel, c);

		}
	}
	
	
	/**
	 * Fills the 2D scale block: the image in column 0 spans three rows, and column 1 holds the
	 * proportions checkbox, the X row and the Y row. It runs on every refresh that shows the
	 * block, adding the same long-lived components again; Swing removes a child from its current
	 * parent before adding it, so they are moved rather than duplicated.
	 */
	private void buildScale2DPanel()
	{
		this.scale2DXFieldsPanel.add(scale2DXLabel);
		this.scale2DXFieldsPanel.add(scale2DXSpinner);
		this.scale2DXSpinner.setPreferredSize(new Dimension(65, 20));
		this.scale2DXFieldsPanel.add(scale2DXPercentLabel);

		this.scale2DYFieldsPanel.add(scale2DYLabel);
		this.scale2DYFieldsPanel.add(scale2DYSpinner);
		this.scale2DYSpinner.setPreferredSize(new Dimension(65, 20));
		this.scale2DYFieldsPanel.add(scale2DYPercentLabel);

		this.scale2DSubPanel.setLayout(new GridBagLayout());
		GridBagConstraints subScaleConstraints = new GridBagConstraints();

		subScaleConstraints.anchor = GridBagConstraints.LINE_START;
		subScaleConstraints.gridwidth = 1;
		subScaleConstraints.weightx = 0;
		subScaleConstraints.gridx = 0;
		subScaleConstraints.gridy = 0;
		// The image spans the checkbox row and both axis rows.
		subScaleConstraints.gridheight = 3;
		this.scale2DSubPanel.add(this.scale2DImage, subScaleConstraints);

		
		subScaleConstraints.weightx = 1;
		subScaleConstraints.gridheight = 1;
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 0;
		this.scale2DSubPanel.add(this.constrain2DRatioCheckBox, subScaleConstraints);
		
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 1;
		this.scale2DSubPanel.add(this.scale2DXFieldsPanel, subScaleConstraints);
		
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 2;
		this.scale2DSubPanel.add(this.scale2DYFieldsPanel, subScaleConstraints);
		
		this.scale2DPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		
		this.scale2DPanel.add(this.scale2DSubPanel, c);
		
		// Revalidate and repaint so the rebuilt block is laid out and drawn again after its
		// children change.
		this.scale2DSubPanel.revalidate();
		this.scale2DPanel.revalidate();
		this.scale2DSubPanel.repaint();
		this.scale2DPanel.repaint();
	}
	

	/**
	 * Loads an icon through the shared image pool and turns an IOException into null, which
	 * loadImageLabel treats as no image.
	 */
	private Icon getImageIcon(String path)
	{
		try {
			return 	ImagePool.getImagePool().getIcon(path, true);
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Called by the spinner listeners after each unlocked change. It copies the current values,
	 * settings and references into final locals, updates which 2D controls are enabled, and queues
	 * a task that builds and runs an UpdateKingMakerCustomCommand; the solution is looked up only
	 * when the task runs.
	 */
	public void applyChanges(boolean addToHistory)
	{
			// When the entity's KingMaker_Scale2DWith3D attribute reads "true", the 2D scale
			// follows the 3D X and Y values and the 2D controls are disabled.
			boolean scale2DUsingXAugmented = attributeAspect.stringValue("KingMaker_Scale2DWith3D").equals("true");
			
			final HashMap<String, String> attToUpdate = buildAttributesToChange(scale2DUsingXAugmented);
			// The queued task uses these captured references, so a later refresh that changes the
			// panel's fields does not alter an update that is already scheduled.
			final IceEntity targetEntity = iceEntity;
			final KingMakerCustomPropertiesAspect targetPropertiesAspect = customPropertiesAspect;
			final KingMakerCustomizationEditor targetEditor = editor;
			updateFieldAccess(scale2DUsingXAugmented);
			
			ICEEventQueue.scheduleEvent(new IceQueueExecutable()
			{
				@Override
				public void executeTask()
				{
					new UpdateKingMakerCustomCommand(targetEntity, IceBoxApp.getMainPanel().getSolution(), targetPropertiesAspect, attToUpdate, targetEditor).scheduleExecute(CommandModule.getIceConsole());
				}
			} );
	}
	
	/**
	 * Converts the spinner percentage to a factor string, for example 150 percent gives "1.5".
	 */
	private String getScale2DYValue()
	{
		double scaleValue = Double.parseDouble(this.scale2DYSpinner.getValue().toString()) / 100;
		return Double.toString(scaleValue);
	}

	private String getScale2DXValue()
	{
		double scaleValue = Double.parseDouble(this.scale2DXSpinner.getValue().toString()) / 100;
		return Double.toString(scaleValue);
	}
	
	/**
	 * Maps the scale attribute names to factor strings for the update command. The 3D axes always
	 * come from the 3D spinners. The 2D X and Y reuse the 3D X and Y strings when
	 * scale3dIsAugmented is true; otherwise they come from the 2D spinners.
	 */
	protected HashMap<String, String> buildAttributesToChange(boolean scale3dIsAugmented)
	{
		HashMap<String, String> attributesToChange = new HashMap<>();
		
		String x3dScaleValue = getScale3DXValue();
		String y3dScaleValue = getScale3DYValue();
		
		attributesToChange.put("KingMaker_3DScaleX", x3dScaleValue );
		attributesToChange.put("KingMaker_3DScaleY", y3dScaleValue );
		attributesToChange.put("KingMaker_3DScaleZ", getScale3DZValue() );
		
		if(scale3dIsAugmented)
		{
			attributesToChange.put("KingMaker_2DScaleX", x3dScaleValue );
			attributesToChange.put("KingMaker_2DScaleY", y3dScaleValue );
		}
		else
		{
			attributesToChange.put("KingMaker_2DScaleX", getScale2DXValue() );
			attributesToChange.put("KingMaker_2DScaleY", getScale2DYValue() );
		}	
		
		return attributesToChange;		
	}
	
	/**
	 * Keeps the 2D axes proportional when the checkbox is ticked and then pushes the change, using
	 * the previous* fields to know each axis's value before the edit.
	 */
	private class ScaleSpinner2DChangeListener implements ChangeListener
	{
		private JSpinner otherSpinner;
		
		public ScaleSpinner2DChangeListener(JSpinner otherSpinner)
		{
			this.otherSpinner = otherSpinner;
			
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			JSpinner sourceSpinner = (JSpinner) e.getSource();
			
			// Skipped when the change was made by refresh or by this listener's own setValue on
			// the other spinner, so neither rescales again nor re-applies.
			if(!lockStateChange)
			{
				if(constrain2DRatioCheckBox.isSelected() && previous2DXScale != null && previous2DYScale != null )
				{
					// Figure out which field was changed
					double currentValue = previous2DXScale;
					
					// Its Y
					if(sourceSpinner.hashCode() == scale2DYSpinner.hashCode())
					{
						currentValue = previous2DYScale;
					}

					// Ratio of the new value to the old value
					double newRatio = Double.parseDouble(sourceSpinner.getValue().toString())/currentValue;

					double otherValue = Double.parseDouble(otherSpinner.getValue().toString()) * newRatio;

					// The lock makes the other spinner's listener, fired by this setValue, skip
					// its own rescale and its applyChanges, so one edit results in one apply.
					lockStateChange = true;
					this.otherSpinner.setValue(otherValue);
					lockStateChange = false;
				}
				applyChanges(false);
			}
			// Runs even while locked, so the stored previous values always match both spinners for
			// the next ratio; this includes the nested event and refresh.
			previous2DYScale = Double.parseDouble(scale2DYSpinner.getValue().toString());
			previous2DXScale = Double.parseDouble(scale2DXSpinner.getValue().toString());			
		}

	}

	/**
	 * Three-axis version of the 2D listener: with constrain proportions ticked, a change on one
	 * axis scales the other two by the same ratio and then applies.
	 */
	private class ScaleSpinner3DChangeListener implements ChangeListener
	{
		private JSpinner otherSpinner;
		private JSpinner anotherSpinner;
		
		public ScaleSpinner3DChangeListener(JSpinner otherSpinner, JSpinner anotherSpinner)
		{
			this.otherSpinner = otherSpinner;
			this.anotherSpinner = anotherSpinner;
			
		}

		@Override
		public void stateChanged(ChangeEvent e)
		{
			JSpinner sourceSpinner = (JSpinner) e.getSource();
			if(!lockStateChange)
			{
				if(constrain3DRatioCheckBox.isSelected() && previous3DXScale != null && previous3DYScale != null && previous3DZScale != null)
				{
					// Figure out which field was changed
					double currentValue = previous3DXScale;
					
					// Its Y
					if(sourceSpinner.hashCode() == scale3DYSpinner.hashCode())
					{
						currentValue = previous3DYScale;
					}
					else if(sourceSpinner.hashCode() == scale3DZSpinner.hashCode())
					{
						currentValue = previous3DZScale;
					}
					
					// Ratio of the new value to the old value
					double newRatio = Double.parseDouble(sourceSpinner.getValue().toString())/currentValue;
					
					double otherValue = Double.parseDouble(otherSpinner.getValue().toString()) * newRatio;
					double anotherValue = Double.parseDouble(anotherSpinner.getValue().toString()) * newRatio;

					// Both programmatic sets happen under the lock, so the nested events only
					// refresh the previous values.
					lockStateChange = true;
					otherSpinner.setValue(otherValue);
					anotherSpinner.setValue(anotherValue);
					lockStateChange = false;
				}
				applyChanges(false);
			}
			
			
			previous3DXScale = Double.parseDouble(scale3DXSpinner.getValue().toString());
			previous3DYScale = Double.parseDouble(scale3DYSpinner.getValue().toString());
			previous3DZScale = Double.parseDouble(scale3DZSpinner.getValue().toString());		
		}
	}
	
	/**
	 * Enables the 2D spinners, checkbox and labels only when the 2D scale is not driven by the 3D
	 * values; refresh and applyChanges both call it so the enabled state matches the flag.
	 */
	private void updateFieldAccess(boolean scale3dIsAugmented)
	{
		this.scale2DXSpinner.setEnabled(!scale3dIsAugmented);
		this.scale2DYSpinner.setEnabled(!scale3dIsAugmented);
		this.constrain2DRatioCheckBox.setEnabled(!scale3dIsAugmented);
		this.scale2DXLabel.setEnabled(!scale3dIsAugmented);
		this.scale2DYLabel.setEnabled(!scale3dIsAugmented);
		this.scale2DXPercentLabel.setEnabled(!scale3dIsAugmented);
		this.scale2DYPercentLabel.setEnabled(!scale3dIsAugmented);
	}

	/**
	 * A null icon leaves the label unchanged, so a missing image shows an empty label instead of
	 * failing.
	 */
	public void loadImageLabel(Icon img, JLabel label) {
		if(img != null) {
			label.setIcon(img);
		}
	}

	
	/**
	 * Fills the 3D scale block like buildScale2DPanel, with an extra Z row, so the image spans
	 * four rows: the checkbox, X, Y and Z.
	 */
	private void buildScale3DPanel()
	{
		
		this.scale3DXFieldsPanel.add(scale3DXLabel);
		this.scale3DXFieldsPanel.add(scale3DXSpinner);
		this.scale3DXSpinner.setPreferredSize(new Dimension(65, 20));
		this.scale3DXFieldsPanel.add(scale3DXPercentLabel);

		this.scale3DYFieldsPanel.add(scale3DYLabel);
		this.scale3DYFieldsPanel.add(scale3DYSpinner);
		this.scale3DYSpinner.setPreferredSize(new Dimension(65, 20));
		this.scale3DYFieldsPanel.add(scale3DYPercentLabel);

		this.scale3DZFieldsPanel.add(scale3DZLabel);
		this.scale3DZFieldsPanel.add(scale3DZSpinner);
		this.scale3DZSpinner.setPreferredSize(new Dimension(65, 20));
		this.scale3DZFieldsPanel.add(scale3DZPercentLabel);
		
		this.scale3DSubPanel.setLayout(new GridBagLayout());
		GridBagConstraints subScaleConstraints = new GridBagConstraints();

		subScaleConstraints.anchor = GridBagConstraints.LINE_START;
		subScaleConstraints.gridwidth = 1;
		subScaleConstraints.weightx = 0;
		subScaleConstraints.gridx = 0;
		subScaleConstraints.gridy = 0;
		subScaleConstraints.gridheight = 4;
		this.scale3DSubPanel.add(scale3DImage, subScaleConstraints);

		
		subScaleConstraints.weightx = 1;
		subScaleConstraints.gridheight = 1;
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 0;
		this.scale3DSubPanel.add(constrain3DRatioCheckBox, subScaleConstraints);	
		
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 1;
		this.scale3DSubPanel.add(scale3DXFieldsPanel, subScaleConstraints);
		
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 2;
		this.scale3DSubPanel.add(scale3DYFieldsPanel, subScaleConstraints);
		
		subScaleConstraints.gridx = 1;
		subScaleConstraints.gridy = 3;
		this.scale3DSubPanel.add(scale3DZFieldsPanel, subScaleConstraints);
		
		this.scale3DPanel.setLayout(new GridBagLayout());

		GridBagConstraints c = new GridBagConstraints();

		c.anchor = GridBagConstraints.LINE_START;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		
		this.scale3DPanel.add(this.scale3DSubPanel, c);
		
		this.scale3DSubPanel.revalidate();
		this.scale3DPanel.revalidate();
		this.scale3DSubPanel.repaint();
		this.scale3DPanel.repaint();		
	}
	
	/**
	 * Z percentage as a factor string, for example 75 percent gives "0.75".
	 */
	private String getScale3DZValue()
	{
		double scaleValue = Double.parseDouble(this.scale3DZSpinner.getValue().toString()) / 100;
		return Double.toString(scaleValue);
	}
	private String getScale3DYValue()
	{
		double scaleValue = Double.parseDouble(this.scale3DYSpinner.getValue().toString()) / 100;
		return Double.toString(scaleValue);
	}

	private String getScale3DXValue()
	{
		double scaleValue = Double.parseDouble(this.scale3DXSpinner.getValue().toString()) / 100;
		return Double.toString(scaleValue);
	}	
	
	/**
	 * Rebinds the panel to the current entity: it clears and rebuilds both tabs, then loads the
	 * stored scales with the lock on so that setting the spinners neither rescales other axes nor
	 * schedules an update.
	 */
	protected void refresh(List<String> atts2D, List<String> atts3D, Solution solution, KingMakerCustomizationEditor editor, KingMakerCustomPropertiesAspect customPropertiesAspect, boolean useScale2D, boolean useScale3D)
	{
		this.editor = editor;
		this.customPropertiesAspect = customPropertiesAspect;
		
		// Requires iceEntity to be set first, which getInstance does before calling this method.
		this.attributeAspect = iceEntity.getAspect(IceAttributesProvisoryAspect.class);
		
		// Both tabs are emptied first so rows from the previous entity do not remain when rows for
		// the new one are added.
		this.tabPanel2D.removeAll();
		this.tabPanel3D.removeAll();
		

		List<Object[]> components2D = buildComponentsFromAttributes(atts2D, solution);
		build2DPanel(this.tabPanel2D, components2D, useScale2D);
		
		List<Object[]> components3D = buildComponentsFromAttributes(atts3D, solution);
		build3DPanel(this.tabPanel3D, components3D, useScale3D);
		
		lockStateChange = true;
		this.customPropertiesAspect = customPropertiesAspect;	
		
		// Missing properties default to factor 1, which shows as 100 percent.
		float val2DX = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_2DScaleX", 1);
		float val2DY = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_2DScaleY", 1);
		
		// Factors are shown as percentages rounded to two places, for example 0.756 becomes 75.6.
		double roundedPercentageVal2DX = MathUtilities.round(val2DX * 100, 2);
		double roundedPercentageVal2DY = MathUtilities.round(val2DY * 100, 2);
		
		scale2DXSpinner.setValue(roundedPercentageVal2DX);
		this.scale2DYSpinner.setValue(roundedPercentageVal2DY);
		
		// The previous values are set explicitly after the spinners, because the locked listener
		// events fired during setValue may have stored a mix of old and new values.
		previous2DXScale = roundedPercentageVal2DX;
		previous2DYScale = roundedPercentageVal2DY;
		
		float val3DX = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_3DScaleX", 1);
		float val3DY = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_3DScaleY", 1);
		float val3DZ = KingMakerCustomUtilities.getPropertyFloatValue(iceEntity, "KingMaker_3DScaleZ", 1);
		
		double roundedPercentageVal3DX = MathUtilities.round(val3DX * 100, 2);
		double roundedPercentageVal3DY = MathUtilities.round(val3DY * 100, 2);
		double roundedPercentageVal3DZ = MathUtilities.round(val3DZ * 100, 2);
		
		this.scale3DXSpinner.setValue(roundedPercentageVal3DX);
		this.scale3DYSpinner.setValue(roundedPercentageVal3DY);
		this.scale3DZSpinner.setValue(roundedPercentageVal3DZ);
		
		previous3DXScale = roundedPercentageVal3DX;
		previous3DYScale = roundedPercentageVal3DY;
		previous3DZScale = roundedPercentageVal3DZ;
		
		// Read through the property utility with default "false"; applyChanges reads the same flag
		// through the attribute aspect instead.
		boolean scale2DUsingXAugmented = KingMakerCustomUtilities.getPropertyStringValue(iceEntity, "KingMaker_Scale2DWith3D", "false").equals("true");
		
		updateFieldAccess(scale2DUsingXAugmented);
		
		// Unlocked only after every value and the enabled state are in place, so the next user
		// edit is the first to reach applyChanges.
		lockStateChange = false;
	}

}
