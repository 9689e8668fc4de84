/*
 * Shows a dialog for editing the transform attributes of one option: one TransformAttributePanel
 * per attribute whose proxy is a TransformAttributeProxy, plus a shared spinner tolerance field.
 * The constructor installs the close handler and calls build. build fills the option and
 * transformPanels fields, which refresh, submitChanges, launch and the spinner listener read
 * later. Refresh writes the panels' values into the option, flags the option's entities as
 * modified and solves. Apply writes the values with the last flag set to true and then reopens the
 * current data view. Callers must call launch to show the dialog.
 */
package net.lanmerex.icelib.ui.dataEditor.transformhelper;

import com.dalmedex.icebox.icecore.aspects.IceModificationProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.AllFilter;
import com.dalmedex.icebox.icecore.aspects.utilities.NodeAspectUtilities;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.icebox.canvas2d.ICEEventQueue;
import net.lanmerex.icebox.canvas2d.IceQueueExecutable;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.TransformAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

public class TransformHelperWindow extends JDialog
{

	private JPanel panel = new JPanel();
	/**
	 * Filled by build in the key order of the option's own attribute map.
	 */
	private List<TransformAttributePanel> transformPanels = new ArrayList<TransformAttributePanel>();
	private OptionObject option;
	private JSpinner toleranceSpinner;

	public TransformHelperWindow(final Window parent, final Solution solution, final OptionObject object)
	{

		super(parent, "Transform Helper");
		add(panel);
		panel.setLayout(new GridBagLayout());
		// Closing from the title bar asks whether to keep the edits. Yes applies them as the Apply
		// button does. Any other answer, including closing the prompt, calls refresh with reset
		// set, which writes each panel's original value back and solves again. The dialog is
		// disposed in both cases.
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				int response = JOptionPane.showConfirmDialog(parent, "Apply changes and generate queries?", "Confirm", JOptionPane.YES_NO_OPTION);
				if (JOptionPane.YES_OPTION == response)
				{
					submitChanges(false);
				}
				else
				{
					refresh(solution, true);
				}
				dispose();
			}
		});

		build(parent, solution, object);
	}

	private void build(Window window, final Solution solution, final OptionObject option)
	{
		this.option = option;
		setLocationRelativeTo(window);
		panel.removeAll();
		transformPanels.clear();
		
		HashMap<String, Attribute> map = option.getOwnAttributeList();
		Set<String> keys = map.keySet();
		for (String key : keys)
		{
			Attribute attrib = map.get(key);
			// Only attributes with a TransformAttributeProxy get a panel. Each panel starts with
			// tolerance 1.0, the spinner's initial value, so the two agree until the spinner is
			// changed.
			if (attrib.getAttributeProxy() instanceof TransformAttributeProxy)
			{
				TransformAttributePanel transformPanel = new TransformAttributePanel(solution, option, attrib, 1.0);
				transformPanels.add(transformPanel);
			}
		}
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0;
		JPanel spinPanel = new JPanel();
		spinPanel.add(new JLabel("Spinner Tolerance"));
		// Starts at 1.0 and steps by 0.1; every change is pushed to all panels by
		// SpinnerChangeListener.
		SpinnerNumberModel smodel = new SpinnerNumberModel(Double.valueOf(1.0), Double.valueOf(-Float.MAX_VALUE), Double.valueOf(Float.MAX_VALUE), Double.valueOf(0.1));
		toleranceSpinner = new JSpinner(smodel);
		toleranceSpinner.addChangeListener(new SpinnerChangeListener());
		toleranceSpinner.setPreferredSize(new Dimension(50, 20));
		spinPanel.add(toleranceSpinner);
		gbc.insets = new Insets(5, 0, 5, 0);
		panel.add(spinPanel, gbc);
		// Row 0 holds the spinner; each panel then takes its own row from 1 upward, spanning two
		// grid columns and stretching horizontally.
		gbc.weightx = 1;
		gbc.gridwidth = 2;
		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.insets = new Insets(0, 0, 0, 0);
		for (TransformAttributePanel pnl : transformPanels)
		{
			panel.add(pnl, gbc);
			gbc.gridy = gbc.gridy+1;
		}

		JButton refresh = new JButton("Refresh");
		refresh.addActionListener(new ActionListener()
		{

			@Override
			public void actionPerformed(ActionEvent arg0)
			{
				refresh(solution, false);
			}
		});

		JButton submit = new JButton("Apply and Generate Queries");
		submit.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The writes run later on the ICE event queue, so the dialog is already disposed
				// by the time they happen.
				submitChanges(false);
				dispose();
			}

		});
		JPanel buttonPanel = new JPanel();
		// After the loop, gridy is already one past the last panel, so the buttons land on the row
		// below it; with no panels that is row 1.
		gbc.gridx = 0;
		gbc.insets = new Insets(5, 0, 5, 0);
		buttonPanel.add(refresh);
		buttonPanel.add(submit);
		gbc.anchor = GridBagConstraints.CENTER;
		panel.add(buttonPanel, gbc);		
	}

	/**
	 * Runs on the ICE event queue inside a Command built on the solution. With reset false each
	 * attribute gets the panel's current value; with reset true it gets the original value. False
	 * is always passed as the last argument. Afterwards the method calls solve and then
	 * fireModelEvents on the solution.
	 */
	public void refresh(final Solution solution, final boolean reset)
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable()
		{
			public void executeTask()
			{
				new Command(solution, true)
				{
					protected boolean doAction()
					{
						for (TransformAttributePanel pnl : transformPanels)
						{
							if (reset)
							{
								String origValue = pnl.getOriginalValue();
								option.setAttributeValueFromEditor(pnl.getAttribute().getKey(), "null_option", origValue, DataEditorMainFrame.getInstance(), false);
							}
							else
							{
								String value = pnl.getValue();
								option.setAttributeValueFromEditor(pnl.getAttribute().getKey(), "null_option", value, DataEditorMainFrame.getInstance(), false);
							}
						}
						
						//need to set the entity modification aspect to true so it lets the solver know stuff has changed
						for(IceEntity ent : NodeAspectUtilities.getFilteredChildren(solution, new AllFilter(), Integer.MAX_VALUE))
						{
							// Walks every descendant of the solution with no filtering and no
							// depth limit. It matches entities by comparing their typed provisory
							// aspect's option id with this option's id, and skips entities without
							// that aspect.
							IceTypedProvisoryAspect tpa = ent.findAspect(IceTypedProvisoryAspect.class);
							if (tpa != null && tpa.getOption().getId().equals(option.getId()))
							{
								IceModificationProvisoryAspect mod = ent.getAspect(IceModificationProvisoryAspect.class);
								mod.setModified(true);
							}
						}
						solution.solve();
						solution.fireModelEvents();
						return true;
					}
				}.scheduleExecute(CommandModule.getIceConsole());
			}
		});

	}

	/**
	 * Also runs on the ICE event queue, but unlike refresh it uses no Command, marks no entities
	 * and does not solve. Current values are written with true as the last argument, originals
	 * with false.
	 */
	public void submitChanges(final boolean reset)
	{
		ICEEventQueue.scheduleEvent(new IceQueueExecutable()
		{
			public void executeTask()
			{
				for (TransformAttributePanel pnl : transformPanels)
				{
					if (reset)
					{
						String origValue = pnl.getOriginalValue();
						option.setAttributeValueFromEditor(pnl.getAttribute().getKey(), "null_option", origValue, DataEditorMainFrame.getInstance(), false);
					}
					else
					{
						String value = pnl.getValue();
						option.setAttributeValueFromEditor(pnl.getAttribute().getKey(), "null_option", value, DataEditorMainFrame.getInstance(), true);
					}
				}
				// The view is reopened through invokeLater so the Swing calls run on the event
				// dispatch thread, after every attribute value has been written.
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						DataEditorViewable dataView = DataEditorMainFrame.getInstance().getCurrentView();
						DataEditorMainFrame.getInstance().openView(dataView, true, true);						
					}					
				});
			}
		});
	}

	/**
	 * Shows the dialog only if build found at least one transform attribute; otherwise only a
	 * message appears. The modality is set before setVisible, so that call blocks the caller until
	 * the dialog closes.
	 */
	public void launch(Window parent)
	{
		if (transformPanels.size() > 0){
			pack();
			setLocationRelativeTo(parent);
			setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
			setVisible(true);
		}
		else
			JOptionPane.showMessageDialog(parent, "This option does not contain any local transform attributes");
	}

	/**
	 * Sends the spinner's value, in its string form, to every panel, wrapping each call in that
	 * panel's lockState and unlockState.
	 */
	class SpinnerChangeListener implements ChangeListener
	{

		public void stateChanged(ChangeEvent arg0)
		{
			for (TransformAttributePanel pnl : transformPanels)
			{
				pnl.lockState();
				pnl.setSpinTolerance(toleranceSpinner.getValue().toString());
				pnl.unlockState();
			}
		}
	}

}
