package net.lanmerex.utilities;

import com.dalmedex.icebox.icecore.actions.CycleSideAction;
import com.dalmedex.icebox.icecore.actions.CycleThicknessAction;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.PixelGrabber;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.JWindow;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreePath;
import javax.vecmath.Point3d;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icebox.canvas2d.GenericKeyListenerAction;
import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icebox.ice3dviewer.IceMaterial;
import net.lanmerex.icebox.log.reporter.CriticalErrorDialog;
import net.lanmerex.icebox.log.reporter.LogReporter;
import net.lanmerex.icebox.log.reporter.UploadLogErrorDialog;
import net.lanmerex.icebox.log.reporter.UploadLogProgressDialog;
import net.lanmerex.icecad.Render3D;
import net.lanmerex.icecomponents.IceAction;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.ui.AnimatedButton;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.menus.Menus;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.electrical.BasicElectricalCableSolver;
import net.dalmedex.icecore.basemodule.baseclasses.grips.BasicAttributeGrip;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;

import org.apache.log4j.Logger;

public class GuiUtilities {
	private static Logger logger = Logger.getLogger(GuiUtilities.class);

	/**
	 * Framework action for toggling the display of the developer menu
	 */
	public static AbstractAction debugMenuOnControlAction = new AbstractAction("DebugMenuOn") {
		public void actionPerformed(java.awt.event.ActionEvent a) {
			JMenuBar rootMenuBar = null;
			JMenu debugMenu = null;
			
			try {
				rootMenuBar = Menus.getInstance().rootMenu.getIceBoxMainPanelMenuBar(IceBoxApp.getMainPanel());
				debugMenu = Menus.getInstance().debugMenu.getIceBoxMainPanelMenu(IceBoxApp.getMainPanel());
			} catch (Exception e) {
				logger.warn("Warning - GuiUtilities could not turn on developer menu");
			}
		
			if (rootMenuBar == null || debugMenu == null) {
				return;
			}
			
			boolean turnItOn = true;
			Component[] components = rootMenuBar.getComponents();
			// The menu is on exactly when the debug menu is currently a child of the root menu
			// bar. That state decides the direction of every toggle below.
			for (int index = components.length-1;index >= 0; index--) {
				if (components[index] == debugMenu) {
					turnItOn = false;
					break;
				}
			}
			
			logger.debug("Developer Menu: " + (turnItOn ? "On" : "Off"));
			
			// Toggle the developers menu
			toggleDeveloperMenu(rootMenuBar, debugMenu, turnItOn);

			// Toggle the developer menu for 3D view.
			Render3D render3D = Render3D.getInstance();
			if (render3D != null) {
				JMenuBar viewMenuBar = render3D.get3dMenuBar();
				JMenu viewDeveloperMenu = render3D.getDeveloperMenu();
				
				if (viewMenuBar != null && viewDeveloperMenu != null) {
					// The 3D menu follows the same direction as the 2D one, but its developer
					// defaults are set to the opposite state.
					toggleDeveloperMenu(viewMenuBar, viewDeveloperMenu, turnItOn);
					
					// We want the 3D devoloper menu to be in an opposite state from the 2D developer menu
					render3D.toggleDeveloperDefaults(!turnItOn);
				}				
			}
			
			// Toggle the ICE-CAD developer mode
			IceCadIceApp iceCadIceApp = IceApp.getIceCadIceApp();
			if (iceCadIceApp != null) {
				// This flips the ICE-CAD mode on its own state rather than using turnItOn.
				iceCadIceApp.toggleDeveloperMode();
			}
		}
		
		/**
		 * Toggles the display state of the developer menu
		 * 
		 * @param menuBar			Menu bar
		 * @param menu				Menu to toggle
		 * @param displayTheMenu	True: display, otherwise False
		 */		
		private void toggleDeveloperMenu(JMenuBar menuBar, JMenu menu, boolean displayTheMenu) {
			if (displayTheMenu) {
				Component[] components = menuBar.getComponents();
				int iFillerIndex = 0;
				while (iFillerIndex < components.length && !(components[iFillerIndex] instanceof Box.Filler)) {
					iFillerIndex++;
				}
				if (iFillerIndex < components.length) {
					// Inserting before the first Box.Filler keeps the menu left of the glue that
					// separates the right-aligned items. Without a filler it goes at the end.
					menuBar.add(menu, iFillerIndex);
				} else {
					menuBar.add(menu);
				}
				IceApp.displayDebugMenu = true;
			} else {
				menuBar.remove(menu);
				IceApp.displayDebugMenu = false;
			}
			// Children were added or removed at runtime, so the bar must be laid out and painted
			// again.
			menuBar.revalidate();
			menuBar.repaint();
		}
	};
	
	
	/**
	 * Invalid characters for use in ICE-Project file structure
	 */
	static final char[] INVALID_CHARS = {'\\', '/', ':', '?', '\"', '<', '>', '|', '*'};
		
	/**
	 * Compares two file modification dates 
	 */
	public static final Comparator<File> DATE_COMPARE = new Comparator<File>() {
		// These two Date objects are reused on every compare call, so a single comparator instance
		// must not sort on two threads at once.
		private Date d1 = new Date();
		private Date d2 = new Date();
		public int compare(File f1, File f2) {
			d1.setTime(f1.lastModified());
			d2.setTime(f2.lastModified());
			// Arguments are reversed so that newer files sort first; openSupportPanel relies on
			// this to preselect the newest logs.
			return d2.compareTo(d1);
		}// END compare Method
	};	// END DATE_COMPARE Comparator
	
//////////////////////////////////////////////////////////////////
	public static Object[] createParameter(Class myType[], Object[] inData) {
        Object[] myDefault = new Object[1];

        // Only the first entry of myType is used, and only inData[0] for the non-point types.
        Class moreSir = myType[0];
        
        try {
        	// Tests run in this order against sample instances, so a supertype such as Object or
        	// Number matches the first test that fits. Object, for example, yields a Point3d.
        	if (moreSir.isInstance(new Point3d())) {
	            myDefault[0] = createPoint3d(inData);
	        } else if (moreSir.isInstance(new Double(0))) {
	            myDefault[0] = new Double(Double.parseDouble(inData[0].toString()));
	        } else if (moreSir.isInstance(new Integer(0))) {
	            myDefault[0] = new Integer(Integer.parseInt(inData[0].toString()));
	        } else if (moreSir.isInstance(new Boolean(true))) {
	            // Any text other than "true" in any case gives false.
	            myDefault[0] = Boolean.valueOf(inData[0].toString());
	        } else if (moreSir.isInstance(new String())) {
	            myDefault[0] = inData[0].toString();
	        } else
	            myDefault = null;
	
	        return myDefault;
        } catch (Exception e) {
        	logger.error("Automatically Generated Exception Log(GuiUtilities.java,172)[" + e.getClass() + "]: "
        			+ e.getMessage());
			e.printStackTrace();
        }
        
        // null means a parse failure; an unsupported type yields null from the return above.
        return null;
    }

    public static Point3d createPoint3d(Object[] inData) {
        try {
            String p = "" + inData[0];
            // Expects the value wrapped in one character at each end, such as "(1.0, 2.0, 3.0)".
            // The ends are stripped and parseDouble trims the spaces. A count other than three
            // gives null.
            StringTokenizer st = new StringTokenizer(p.substring(1, p.length() - 1), ",");
            if (st.countTokens() != 3)
                return null;

            return new Point3d(Double.parseDouble(st.nextToken()), Double.parseDouble(st.nextToken()),
                            Double.parseDouble(st.nextToken()));
        } catch (NumberFormatException nfe) {
            return null;
        }
    }

	
	
//////////////////////////////////////////////////////////////////

	/**
	 * Clears the maximized state of a JFrame
	 * @param frame
	 */
	public static void minimizeJFrame(JFrame frame) {
		// Clears only the maximized bits; the frame is neither iconified nor resized otherwise.
		frame.setExtendedState(frame.getExtendedState() & ~Frame.MAXIMIZED_BOTH);
	}
	
	/**
	 * Maximize a JFrame
	 * @param frame
	 */
	public static void maximizeJFrame(JFrame frame) {
		frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);	// Maximize
	}
	
	/**
	 * Builds the default font
	 * @param: None
	 * @return: The default font
	 */
	public static Font createBasicFont() {
		return new Font("Serif", Font.BOLD, 14);
	}// END createBasicFont

	/**
	 * Returns a JScrollPane containing a list
	 * 
	 * @return A JScrollPane
	 */
	public static JScrollPane createListScrollPane(String label, Object[] data, JList list) {
		list.setModel(initModel(data));
		list.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), label, TitledBorder.LEFT,
				TitledBorder.TOP, createBasicFont()));
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		return new JScrollPane(list);
	}// END createListScrollPane method

	/**
	 * initializes a default list model
	 * 
	 * @param Object[] data
	 *            Data to be entered in to the list model
	 * @return DefaultListModel the new listmodel with data added
	 */
	public static DefaultListModel initModel(Object[] data) {
		final DefaultListModel model = new DefaultListModel();
		for (int i = 0; i < data.length; i++) {
			model.add(i, data[i]);
		}
		return model;
	}// END initModel method
	
	/**
	 * Filter a complete list against a subgroup.
	 * 
	 * @param completeList	group against which to filter
	 * @param filterList	filter group
	 * @return				filtered group
	 */
	public static Object[] filterAvailableList(Object[] completeList, Collection filterList) {
		Vector filterVector = new Vector(filterList);
		filterVector.trimToSize();
		
		for (int i = 0; i < completeList.length; i++) {
			for (int j = 0; j < filterVector.size(); j++) {
				// Matching is by toString. The result keeps the filterList elements whose text
				// matches nothing in completeList.
				if (completeList[i].toString().equals(filterVector.get(j).toString())) {
					filterVector.remove(j);
				}
			}
		}
		return filterVector.toArray();
	}
	
	/**
	 * Alphabetize an array of Attribute objects
	 * @param attributes
	 */
	public static void sortAttributeArrays(Attribute[] attributes) {
		// Simple bubble sort
		for (int i = 0; i < attributes.length; i++) {
			for (int j = 0; j < attributes.length - 1; j++) {
				Attribute current = attributes[j];
				if (j != attributes.length - 1) {
					Attribute next = attributes[j + 1];
					// Ascending by getKey, in place, with one full pass per element. A null key
					// throws.
					if (current.getKey().compareTo(next.getKey()) > 0) {
						attributes[j] = next;
						attributes[j + 1] = current;
					}
				}
			}
		}
	}
	
	/**
	 * Alphabetize an array of AttributeProxy objects
	 * @param attributes
	 */
	public static void sortAttributeProxyArrays(Object[] attributes) {
		// Simple bubble sort
		for (int i = 0; i < attributes.length; i++) {
			for (int j = 0; j < attributes.length - 1; j++) {
				AttributeProxy current = (AttributeProxy)attributes[j];
				if (j != attributes.length - 1) {
					AttributeProxy next = (AttributeProxy)attributes[j + 1];
					if (current.getKey().compareTo(next.getKey()) > 0) {
						attributes[j] = next;
						attributes[j + 1] = current;
					}
				}
			}
		}
	}
	
	/**
	 * Shows an error message to the user; includes the default frame to display.
	 * @param errorMessage: A string containing the error message.
	 * @param errorTitle: A string containing the title of the error window.
	 * @return: none
	 */
	public static void showErrorMsg(Component parentComponent, String errorMessage, String errorTitle) {
		IceOptionPane.showMessageDialog(parentComponent, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows an error message to the user; includes the default frame to display.
	 */
	public static void showErrorMsg(Component parentComponent, String errorMessage) {
		 IceOptionPane.showMessageDialog(parentComponent, errorMessage, "Error Message", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows the user a message.
	 */
	public static void showUserMsg(Component parentComponent, String message) {
		 IceOptionPane.showMessageDialog(parentComponent, message, "User Message", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows an information message to the user.
	 */
	public static void showInfoMsg(Component parentComponent, String message) {
		IceOptionPane.showMessageDialog(parentComponent, message, "Information", JOptionPane.INFORMATION_MESSAGE);
	}
	
	/**
	 * Shows a help message to the user
	 */
	public static void showHelpMsg(Component parentComponent, String message) {
		 IceOptionPane.showMessageDialog(parentComponent, message, "Help Message", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows a not implemented message to the user; includes the default frame to display.
	 * 
	 * @param: A string containing the message.
	 * 
	 * @return: none
	 */
	public static void showNotImplementedMsg(Component parentComponent, String errorMessage) {
		 IceOptionPane.showMessageDialog(parentComponent, errorMessage, "Not Implemented Message", JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Provides a simple confirmation box with ok and cancel to the user.
	 * 
	 * @param message,
	 *            message to user
	 * @return whether or not user chose ok
	 */
	public static boolean confirmAction(Component parentComponent, String message) {
		// JOptionPane.OK_OPTION and YES_OPTION are both 0, so this is true exactly when OK was
		// chosen.
		return IceOptionPane.showConfirmDialog(parentComponent, message, "Confirm", JOptionPane.OK_CANCEL_OPTION)
				== JOptionPane.YES_OPTION;
	}// END confirmChoice method
	
	/**
	 * Show a confirm dialog with Yes, No, and Cancel options
	 *  
	 * @param component	Parent component
	 * @param title		Title of dialog
	 * @param message	Message to display
	 * @return			Option that was chosen
	 */
	public static int confirmDialog(Component component, String title, String message) {
		return confirmDialog(component, title, message, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Show a confirm dialog with Yes, No options
	 *  
	 * @param component	Parent component
	 * @param title		Title of dialog
	 * @param message	Message to display
	 * @return			Option that was chosen
	 */
	public static int confirmDialogWithYesNo(Component component, String title, String message) {
		return confirmDialog(component, title, message, JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
	}

	/**
	 * Show a confirm dialog with Yes, No and Cancel buttons
	 * 
	 * @param dialogTitle
	 * @param labelToDisplay
	 * @param alwaysOnTop
	 * @param x
	 * @param y
	 * @return user response
	 */
	public static int showYesNoConfirmIceDialog(String dialogTitle, String labelToDisplay, boolean alwaysOnTop, int x, int y) {
		final IceDialog newIceDialog = new IceDialog();
		final int[] DRstatus = new int[1];
		// Stays CANCEL_OPTION when the dialog is closed from the window frame instead of a button.
		DRstatus[0] = JOptionPane.CANCEL_OPTION;
		
		if(dialogTitle != null) {
			newIceDialog.setTitle(dialogTitle);
		}
		JLabel theText = new JLabel(labelToDisplay);

		// The width follows the label text plus 20 px; the height is fixed at 120.
		int hSize = theText.getPreferredSize().width + 20;

		newIceDialog.setSize(hSize, 120);
		// Offsets of half of 250x120 center the default-size dialog on (x, y).
		newIceDialog.setLocation(x - 125, y - 60);

		JButton yesButton = new JButton("Yes");
		JButton noButton = new JButton("No");
		JButton cancelButton = new JButton("Cancel");

		yesButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DRstatus[0] = JOptionPane.YES_OPTION;
				newIceDialog.dispose();
			}
		});
		
		noButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				DRstatus[0] = JOptionPane.NO_OPTION;
				newIceDialog.dispose();
			}
		});
		
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newIceDialog.dispose();
			}
		});
		
		JPanel buttonPanel = new JPanel();

		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		buttonPanel.add(cancelButton);
	
		JPanel hostPanel = new JPanel();
		hostPanel.setLayout(new BorderLayout());	// We want the buttonPanel anchored to the bottom of the dialog
		hostPanel.add(theText, BorderLayout.CENTER);
		hostPanel.add(buttonPanel, BorderLayout.SOUTH);

		newIceDialog.getContentPane().add(hostPanel);

		newIceDialog.setModal(true);
		newIceDialog.setAlwaysOnTop(alwaysOnTop);
		// The dialog is modal, so this call blocks until a button disposes it, and DRstatus then
		// holds the answer.
		newIceDialog.setVisible(true);
		
		yesButton.grabFocus();

		return DRstatus[0];
	}
	
	/**
	 * Show a message dialog with an OK button
	 * 
	 * @param dialogTitle
	 * @param labelToDisplay
	 * @param alwaysOnTop
	 * @param modal
	 * @param x
	 * @param y
	 */
	public static void showMessageIceDialog(String dialogTitle, String labelToDisplay, boolean alwaysOnTop, boolean modal, int x, int y) {
		final IceDialog newIceDialog = new IceDialog();
		
		if(dialogTitle != null) {
			newIceDialog.setTitle(dialogTitle);
		}

		newIceDialog.setSize(250, 120);
		newIceDialog.setLocation(x - 125, y - 60);

		JLabel theText = new JLabel(labelToDisplay);
		JButton okButton = new JButton("OK");

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				newIceDialog.dispose();
			}
		});
		
		JPanel hostPanel = new JPanel();
		
		hostPanel.setLayout(new BorderLayout());
		hostPanel.add(theText, BorderLayout.CENTER);
		hostPanel.add(okButton, BorderLayout.SOUTH);

		newIceDialog.getContentPane().add(hostPanel);
		newIceDialog.setModal(modal);
		newIceDialog.setAlwaysOnTop(alwaysOnTop);
		newIceDialog.setVisible(true);
		
		okButton.grabFocus();
	}
	
	/**
	 * Show a non-modal input dialog
	 * 
	 * @param dialogTitle
	 * @param labelToDisplay
	 * @param alwaysOnTop
	 * @param defaultText
	 * @param x
	 * @param y
	 * @param frame
	 * @return the entered text, if already entered when the dialog returns
	 */
	public static String showInputIceDialog(final String dialogTitle, String labelToDisplay, final boolean alwaysOnTop, String defaultText, int x, int y, JFrame frame) {
		final String[] returnString = new String[1];
		final IceDialog newIceDialog = new IceDialog(frame);
		final JTextArea textField = new JTextArea();
		
		if(dialogTitle != null) {
			newIceDialog.setTitle(dialogTitle);
		}
		if(defaultText != null) {
			textField.setText(defaultText);
		}

		newIceDialog.setSize(250, 120);
		newIceDialog.setLocation(x - 125, y - 60);

		JLabel theText = new JLabel(labelToDisplay);
		JButton okButton = new JButton("OK");
		
		textField.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if(evt.getKeyCode() == KeyEvent.VK_ENTER) {
					returnString[0] = textField.getText();
					newIceDialog.dispose();
				}
			}
		});
		
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				returnString[0] = textField.getText();
				newIceDialog.dispose();
			}
		});
		
		textField.setPreferredSize(new Dimension(150, 20));
		
		// We want the textField next to the Label
		JPanel innerPanel = new JPanel();
		innerPanel.add(theText);
		innerPanel.add(textField);
		
		JPanel hostPanel = new JPanel();
		hostPanel.setLayout(new BorderLayout());
		hostPanel.add(innerPanel, BorderLayout.CENTER);
		hostPanel.add(okButton, BorderLayout.SOUTH);

		newIceDialog.getContentPane().add(hostPanel);
		newIceDialog.setModal(false);
		newIceDialog.setVisible(true);

		return returnString[0];
	}
	
	/**
	 * Pops the user a confirm dialog yes no window.
	 * 
	 * @param parentComponent	The component for which to confirm
	 * @param question			The question for the user to answer
	 * @param title 			The title of the window
	 */
	public static int showConfirmYesNoDialog(Component parentComponent, String question, String title) {
		return IceOptionPane.showConfirmDialog(parentComponent, question, title, JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Show a confirm dialog
	 * 
	 * @param component		Parent of dialog
	 * @param title			Title of dialog
	 * @param message		Message to display
	 * @param optionType	Type of confirmation to auto-supply
	 * @param messageType	Dialog type
	 * @return				Option that was chosen
	 */
	public static int confirmDialog(Component component, String title, String message, int optionType, int messageType) {
		return IceOptionPane.showConfirmDialog(component, message, title, optionType, messageType);
	}

	public static JFrame quickJFrame(String title) {
		JFrame frame = new JFrame(title);
        // Closing disposes only this frame; the frame is returned unshown.
        frame.setDefaultCloseOperation( WindowConstants.DISPOSE_ON_CLOSE );
        frame.setBounds(100, 100, 400, 400);
        return frame;
    }

	public static JButton createIconJButton(String pToolTip, Icon icon,
			Action a) {
		JButton temp = new JButton();
		temp.setOpaque(false);
		// setAction copies the action's name and icon onto the button, so text, tooltip and icon
		// must be set after it to take effect.
		temp.setAction(a);
		temp.setToolTipText(pToolTip);
		temp.setText("");
		temp.setIcon(icon);
		return temp;
	}
	
	public static JToggleButton createIconJToggleButton(String pToolTip, Icon icon,
			Action a) {
		JToggleButton temp = new JToggleButton();
		temp.setOpaque(false);
		temp.setAction(a);
		temp.setToolTipText(pToolTip);
		temp.setText("");
		temp.setIcon(icon);
		temp.setFocusable(false);
		return temp;
	}

	public static JButton createJButton(String pText, String pToolTip,
			Action a) {
		JButton temp = new JButton();
		temp.setOpaque(false);
		temp.setAction(a);
		temp.setToolTipText(pToolTip);
		temp.setText(pText);
		temp.setFocusable(false);
		return temp;
	}

	public static JToggleButton createJToggleButton(String pText,
			String pToolTip, Action a) {
		JToggleButton temp = new JToggleButton();
		temp.setOpaque(false);
		temp.setAction(a);
		temp.setToolTipText(pToolTip);
		temp.setText(pText);
		temp.setFocusable(false);
		temp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		temp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return temp;
	}
	
	public static JToggleButton createToolBarJToggleButton(String pText,
			String pToolTip, Action a) {
		JToggleButton temp = new JToggleButton();
		temp.setOpaque(false);
		temp.setAction(a);
		temp.setToolTipText(pToolTip);
		temp.setText(pText);
		temp.setFocusable(false);
		temp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return temp;
	}
	
	public static JToggleButton createToolBarJToggleImageButton(Icon pIcon,
			String name, String pToolTip, Action a) {
		JToggleButton temp = new JToggleButton();
		temp.setOpaque(false);
		temp.setAction(a);
		temp.setIcon(pIcon);
		temp.setToolTipText(pToolTip);
		temp.setFocusable(false);
		temp.setText(name);
		temp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return temp;
	}

	public static JToggleButton createJToggleImageButton(Icon pIcon,
			String name, String pToolTip, Action a) {
		JToggleButton temp = new JToggleButton();
		temp.setOpaque(false);
		temp.setAction(a);
		temp.setIcon(pIcon);
		temp.setToolTipText(pToolTip);
		temp.setFocusable(false);
		temp.setText(name);
		temp.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		temp.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		return temp;
	}
	
	public static AnimatedButton createAnimatedButton(Icon pIcon, Color transition, 
			MouseListener ml) {
		return createAnimatedButton(pIcon, transition, Color.WHITE, ml);
	}

	public static AnimatedButton createAnimatedButton(Icon pIcon, Color transitionColor, Color fillColor,
			MouseListener ml) {
		AnimatedButton animButton = new AnimatedButton("", transitionColor, fillColor);
		animButton.setIcon(pIcon);
		animButton.addMouseListener(ml);
		animButton.setContentAreaFilled(false);	// we don't want to fill the background
		animButton.setAntiAlias(true);
		animButton.setBorderPainted(true);
		
		return animButton;
	}
	
	/**
	 * @param panel
	 */
	public static void setQuickKeys(JComponent panel, IceBoxMainPanel parent) {
		// Use the already-existing MainPanel actions and bind them to the Canvas
		setGeneralQuickKeys(panel, parent);
		
		// setGeneralQuickKeys has already run. Each InputMap keystroke holds one action name, so a
		// key put again below replaces its earlier entry.
		if (IceBoxApp.ALLOW_USER_ENHANCED_INTERACTIVE_SNAP) {
			panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), "nextBetterSnap");
			panel.getActionMap().put("nextBetterSnap", parent.nextBetterSnapAction);
		}

		{
			if (DeveloperUtilities.isDeveloperUser()) {
				panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_D,KeyEvent.CTRL_DOWN_MASK), "debug");
				panel.getActionMap().put("debug", parent.debugAction);
			}
		}
				
		// WHEN_ANCESTOR_OF_FOCUSED_COMPONENT makes these keys fire while any descendant of the
		// panel has focus, not only the panel itself.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "delete");
		panel.getActionMap().put("delete", IceBoxMainPanel.eraseAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
				InputEvent.SHIFT_DOWN_MASK), "raiseHeight");
		panel.getActionMap().put("raiseHeight", IceBoxMainPanel.raiseHeightAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,
				InputEvent.SHIFT_DOWN_MASK), "lowerHeight");
		panel.getActionMap().put("lowerHeight", IceBoxMainPanel.lowerHeightAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('b'),
				"switchBetweenILineAndStampSolutions");
		panel.getActionMap()
				.put("switchBetweenILineAndStampSolutions", parent.switchBetweenILineAndStampSolutions);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('9'), "flipLeft90");
		panel.getActionMap().put("flipLeft90", parent.flipLeft90Action);
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('0'), "flipRight90");
		panel.getActionMap().put("flipRight90", parent.flipRight90Action);

		// Forward backspace
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0),
				"backspace");
		panel.getActionMap().put(
				"backspace",
				new GenericKeyListenerAction(new KeyEvent(parent, KeyEvent.VK_BACK_SPACE, System.currentTimeMillis(), 0,
						KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED), parent));
		// Forward enter
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),
				"enter");
		panel.getActionMap().put(
				"enter",
				new GenericKeyListenerAction(new KeyEvent(parent, KeyEvent.VK_ENTER, System.currentTimeMillis(), 0,
						KeyEvent.VK_ENTER, KeyEvent.CHAR_UNDEFINED), parent));
		// Forward d
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, 0), "d");
		panel.getActionMap().put(
				"d",
				new GenericKeyListenerAction(new KeyEvent(parent, KeyEvent.VK_D, System.currentTimeMillis(), 0,
						KeyEvent.VK_D, KeyEvent.CHAR_UNDEFINED), parent));

		// Cycle thickness and side
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('/'), "cycleThickness");
		panel.getActionMap().put("cycleThickness", new CycleThicknessAction());

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_SLASH, InputEvent.SHIFT_DOWN_MASK), "cycleSide");
		panel.getActionMap().put("cycleSide", new CycleSideAction());

		
		// Handle the preview zoom thumbnail
		final boolean[] mHeldDown = new boolean[]{false};	// To prevent repeat press/release pairs
		// Press
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0, false), "mPressed");
		// Key auto-repeat delivers repeated presses while M is held. mHeldDown lets only the first
		// press toggle the thumbnail, and the release binding clears it.
		panel.getActionMap().put(
			"mPressed",
				new GenericKeyListenerAction(new KeyEvent(parent, KeyEvent.VK_M, System.currentTimeMillis(), 0,
							KeyEvent.VK_M, KeyEvent.CHAR_UNDEFINED), parent) {

					private static final long serialVersionUID = -6033827010052704916L;

							@Override
							public void actionPerformed(ActionEvent e) {
								// Toggles only for developer users with the zoom thumbnail
								// enabled; otherwise the key event is not forwarded either.
								if (DeveloperUtilities.isDeveloperUser() && Menus.enableZoomThumbnail && !mHeldDown[0]) {
									mHeldDown[0] = true;
									Render2D rr = parent.getRender2D();
									rr.setDrawZoomThumbnail(!rr.isDrawZoomThumbnail());
									super.actionPerformed(e);
								}
							}
		});
		// Release (release resets our lock)
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_M, 0, true), "mReleased");
		panel.getActionMap().put(
			"mReleased",
			new GenericKeyListenerAction(new KeyEvent(parent, KeyEvent.VK_M, System.currentTimeMillis(), 0,
						KeyEvent.VK_M, KeyEvent.CHAR_UNDEFINED), parent) {
					
				private static final long serialVersionUID = -6033827010052704916L;
					
				@Override
				public void actionPerformed(ActionEvent e) {
					// Runs on the key-release stroke (the third KeyStroke argument is true),
					// re-arming the press handler.
					mHeldDown[0] = false;
				}
					});
		
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_DOWN_MASK),
				"cut");
		panel.getActionMap().put("cut", Menus.getInstance().cut.getIceBoxMainPanelAction(parent));
	
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK),
				"copy");
		panel.getActionMap().put("copy", Menus.getInstance().copy.getIceBoxMainPanelAction(parent));
	
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK),
				"paste");
		panel.getActionMap().put("paste", Menus.getInstance().paste.getIceBoxMainPanelAction(parent));
	
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
				"pasteReplace");
		panel.getActionMap().put("pasteReplace", Menus.getInstance().pasteReplaceAction.getIceBoxMainPanelAction(parent));

		{	
			IceAction propsV3 = Menus.getPrimaryPropertiesAction();
			IceAction finishesV2 = Menus.getPrimaryFinishesAction();
			
			if (propsV3 != null) {
				panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_DOWN_MASK), "properties");
				panel.getActionMap().put("properties", propsV3.getIceBoxMainPanelAction(parent));
			}
	
			if (finishesV2 != null) {
				panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_DOWN_MASK), "finishes");
				panel.getActionMap().put("finishes", finishesV2.getIceBoxMainPanelAction(parent));
			}	
		}

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_DOWN_MASK),
				"defineNamedPoint");
		panel.getActionMap().put("defineNamedPoint", Menus.getInstance().defineNamedPoint.getIceBoxMainPanelAction(parent));

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK),
				"renderScale");
		panel.getActionMap().put("renderScale", parent.renderScaleAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK),
				"LOD");
		panel.getActionMap().put("LOD", parent.minimumStampAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('f'),
				"FreestandingSnappedWS");
		panel.getActionMap().put("FreestandingSnappedWS", parent.FreestandingSnappedWSAction);
		
		// Undo and redo keys exist only while undo is enabled when the keys are set up; enabling
		// undo later does not add them.
		if (UndoManager.isUndoEnabled()) {
			panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,
					InputEvent.CTRL_DOWN_MASK), "undo");
			panel.getActionMap().put("undo", Menus.getInstance().undo.getIceBoxMainPanelAction(parent));
	
			panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_Y,
					InputEvent.CTRL_DOWN_MASK), "redo");
			panel.getActionMap().put("redo", Menus.getInstance().redo.getIceBoxMainPanelAction(parent));
		}
		
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_P,
				InputEvent.CTRL_DOWN_MASK), "print");
		panel.getActionMap().put("print", Menus.getInstance().printPreview.getIceBoxMainPanelAction(parent));

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_L, InputEvent.CTRL_DOWN_MASK),
			"layers");
		panel.getActionMap().put("layers", Menus.getInstance().layers.getIceBoxMainPanelAction(parent));

		if (DeveloperUtilities.isDeveloperUser()) {
			panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, InputEvent.SHIFT_DOWN_MASK
					| InputEvent.ALT_DOWN_MASK | InputEvent.CTRL_DOWN_MASK), "DebugMenuOn");
			panel.getActionMap().put("DebugMenuOn", debugMenuOnControlAction);
		}

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, InputEvent.CTRL_DOWN_MASK), "flip");
		panel.getActionMap().put("flip", parent.flipAction);
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.SHIFT_DOWN_MASK), "flipAlt");
		panel.getActionMap().put("flipAlt", parent.flipAction);
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_DOWN_MASK), "previewSwitch");
		panel.getActionMap().put("previewSwitch", parent.previewSwitchAction);
		
		// F5 and F6 both map to the same action name.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F5"), "repaint");
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F6"), "repaint");
		panel.getActionMap().put("repaint", Menus.getInstance().resolveSolution.getIceBoxMainPanelAction(parent));

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(
				KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK), "selectAll");
		panel.getActionMap().put("selectAll", Menus.getInstance().selectAll.getIceBoxMainPanelAction(parent));

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(
				KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK), "addElevation");
		panel.getActionMap().put("addElevation", Menus.getInstance().addElevation.getIceBoxMainPanelAction(parent));

		{
			IceAction propsV1 = Menus.getInstance().propertiesV1;
			IceAction propsV2 = Menus.getInstance().propertiesV2;
			IceAction propsV3 = Menus.getInstance().propertiesV3;
			
			IceAction toUse = null; 
	
			// Preference order is V3, then V2, then V1. With none visible, Shift+D keeps its
			// earlier binding.
			if (propsV3.isVisible()) {
				toUse = propsV3;
			} else if (propsV2.isVisible()) {
				toUse = propsV2;
			} else if (propsV1.isVisible()) {
				toUse = propsV1;
			}
			
			if (toUse != null) {
				// This puts Shift+D again under the name "Properties", replacing the "properties"
				// entry made above whenever a visible properties action exists.
				panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_D, InputEvent.SHIFT_DOWN_MASK), "Properties");
				panel.getActionMap().put("Properties", toUse.getIceBoxMainPanelAction(parent));		
			}
		}

		{
			IceAction finishesV1 = Menus.getInstance().finishEditorV2;
			IceAction finishesV2 = Menus.getInstance().finishEditorV2;
			
			IceAction toUse = null; 
	
			if (finishesV2.isVisible()) {
				toUse = finishesV2;
			} else if (finishesV1.isVisible()) {
				toUse = finishesV1;
			}
	
			if (toUse != null) {
				panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
						KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.SHIFT_DOWN_MASK), "Finishes");
				panel.getActionMap().put("Finishes", toUse.getIceBoxMainPanelAction(parent));
			}
		}
		
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK), "save");
		panel.getActionMap().put("save", Menus.getInstance().saveIceFile.getIceBoxMainPanelAction(parent));
		
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_DOWN_MASK), "openFile");
		panel.getActionMap().put("openFile", Menus.getInstance().openIceFile.getIceBoxMainPanelAction(parent));
		
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK), "print");
		panel.getActionMap().put("print", Menus.getInstance().printPreview.getIceBoxMainPanelAction(parent));

		
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_INSERT, 0), "toggleInsertDraw");
		panel.getActionMap().put("toggleInsertDraw", parent.toggleInsertDrawAction);
		
		// Forward R and M to the active grip
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('R'), "R_Pressed_Upper");
		panel.getActionMap().put("R_Pressed_Upper", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (BasicAttributeGrip.currentActiveGrip != null) {
					BasicAttributeGrip.currentActiveGrip.keyPressed("R");
				}
			}
		});
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('M'), "M_Pressed_Upper");
		panel.getActionMap().put("M_Pressed_Upper", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (BasicAttributeGrip.currentActiveGrip != null) {
					BasicAttributeGrip.currentActiveGrip.keyPressed("M");
				}
			}
		});
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('r'), "R_Pressed_Lower");
		panel.getActionMap().put("R_Pressed_Lower", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (BasicAttributeGrip.currentActiveGrip != null) {
					BasicAttributeGrip.currentActiveGrip.keyPressed("r");
				}
			}
		});
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('m'), "M_Pressed_Lower");
		panel.getActionMap().put("M_Pressed_Lower", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				if (BasicAttributeGrip.currentActiveGrip != null) {
					BasicAttributeGrip.currentActiveGrip.keyPressed("m");
				}
			}
		});
		// setGeneralQuickKeys bound 'l' to rotateRight30. This later put takes the key over for
		// panels set up here.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('l'), "locateIn3d");
		panel.getActionMap().put("locateIn3d", parent.zoomToIn3D);
		
 	}

	/**
	 * Initializes a standard set of keys that apply to backgrounds and other panels; does not enable backspace 
	 * deleting of elements.
	 *  
	 * @param panel		Panel component for which to add keyboard shortcuts
	 * @param parent	Main panel supplying the actions
	 */
	public static void setGeneralQuickKeys(JComponent panel, IceBoxMainPanel parent) {
		// Use the already-existing actions and bind them to the component
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F8"), "toggleOrtho");
		panel.getActionMap().put("toggleOrtho", Menus.getInstance().orthoAction.getIceBoxMainPanelAction(parent));

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "showHelp");
		panel.getActionMap().put("showHelp", Menus.getInstance().helpAction.getIceBoxMainPanelAction(parent));

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F2"), "showWarning");
		panel.getActionMap().put("showWarning", parent.showWarningDetailsMouseOverAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('+'), "zoomin");
		panel.getActionMap().put("zoomin", parent.zoomInAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('-'), "zoomout");
		panel.getActionMap().put("zoomout", parent.zoomOutAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('x'), "mirrorActionX");
		panel.getActionMap().put("mirrorActionX", parent.mirrorActionX);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('y'), "mirrorActionY");
		panel.getActionMap().put("mirrorActionY", parent.mirrorActionY);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('z'), "mirrorActionXY");
		panel.getActionMap().put("mirrorActionXY", parent.mirrorActionXY);

		// Upper-case bindings make Shift or Caps Lock give the same mirror action as the
		// lower-case key.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('X'), "mirrorActionXCaps");
		panel.getActionMap().put("mirrorActionXCaps", parent.mirrorActionX);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('Y'), "mirrorActionYCaps");
		panel.getActionMap().put("mirrorActionYCaps", parent.mirrorActionY);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('Z'), "mirrorActionXYCaps");
		panel.getActionMap().put("mirrorActionXYCaps", parent.mirrorActionXY);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(','), "rotateLeft15");
		// All rotation keys share one action; the distinct names only keep each keystroke its own
		// entry.
		panel.getActionMap().put("rotateLeft15", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('.'), "rotateRight15");
		panel.getActionMap().put("rotateRight15", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('k'), "rotateLeft30");
		panel.getActionMap().put("rotateLeft30", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('l'), "rotateRight30");
		panel.getActionMap().put("rotateRight30", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(';'), "rotateLeft60");
		panel.getActionMap().put("rotateLeft60", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('\''), "rotateRight60");
		panel.getActionMap().put("rotateRight60", parent.otherKeyDispatchAction);

		// This is a rotate 90 type of deal.
		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('['), "rotateLeft90");
		panel.getActionMap().put("rotateLeft90", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(']'), "rotateRight90");
		panel.getActionMap().put("rotateRight90", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('o'), "rotateLeft180");
		panel.getActionMap().put("rotateLeft180", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke('p'), "rotateRight180");
		panel.getActionMap().put("rotateRight180", parent.otherKeyDispatchAction);

		panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		panel.getActionMap().put("escape", parent.escapeAction);
	}

	// We need this because the toString for JComboBox does not tell the
	// user what the combobox is currently set to,but the externally set debug label does.
	public static JComboBox createJComboForDebug(Vector inVec) {
		JComboBox aList = null;

		if (inVec != null) {
			aList = new JComboBox(inVec) {
				public String toString() {
					// Returns the selected item, so tooltips and text built from the table show
					// the current choice.
					return "" + this.getSelectedItem();
				}
			};
		}
		// If inVec is null, we do not want it to be null.
		else {
			aList = new JComboBox();
			aList.addItem("NULL!!!");
		}
		aList.setEditable(false);
		return aList;
	}

	// Creates a JLabel with toString() overwritten to return label.
	public static JLabel createJLabelForDebug(String label) {
		JLabel result = new JLabel(label) {
			public String toString() {
				return this.getText();
			}
		};
		return result;
	}

	
	/**
	 * Creates a table whose cells are components: Strings become labels, Vectors become combo boxes.
	 */
	public static JTable getJTableWithComponentRenderer(Object[][] data, Object[] headers) {
		JTable result = new JTable(data.length, headers.length) {
			/**
			 * Sets the cell value as tooltip of the rendered component.
			 */
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
				Component renderedComponent = super.prepareRenderer(renderer, rowIndex, vColIndex);
				if (renderedComponent instanceof JComponent) {
					JComponent renderedJComponent = (JComponent) renderedComponent;
					try {
						// The tooltip is the value's toString. For the debug label and combo that
						// is the text or the selected item.
						renderedJComponent.setToolTipText("" + getValueAt(rowIndex, vColIndex));
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
				return renderedComponent;
			}

			// We need to override this method to allow JComponent values in the table
			// to have cell renderers etc pick apart classes to assign renderers.
			public TableCellRenderer getCellRenderer(int row, int column) {
				TableCellRenderer tc = getColumnModel().getColumn(column).getCellRenderer();
				if (tc == null) {
					Class defaultRendererClass = getColumnClass(column);
					// With the default model getColumnClass is Object, so the cell value's own
					// class is used. getDefaultRenderer searches superclasses, so JLabel and
					// JComboBox values reach the JComponent renderer registered below.
					if (defaultRendererClass.equals(Object.class) && getValueAt(row, column) != null) {
						defaultRendererClass = getValueAt(row, column).getClass();
					}
					tc = getDefaultRenderer(defaultRendererClass);
				}
				return tc;
			}

			// We need to override this method to allow JComponent values in the table
			// to have cell editors etc pick apart classes to assign editors.
			public TableCellEditor getCellEditor(int row, int column) {
				TableCellEditor tc = getColumnModel().getColumn(column).getCellEditor();
				if (tc == null) {
					Class defaultEditorClass = getColumnClass(column);
					if (defaultEditorClass.equals(Object.class) && getValueAt(row, column) != null) {
						defaultEditorClass = getValueAt(row, column).getClass();
					}
					tc = getDefaultEditor(defaultEditorClass);
				}
				return tc;
			}
		};
		CSVReportFrame.checkWindowsVistaIssues(result);
		for (int i = 0; i < headers.length; i++) {
			result.getTableHeader().getColumnModel().getColumn(i).setHeaderValue(headers[i]);
		}

		// Populate the table using values from the user.
		for (int r = 0; r < data.length; r++) {
			for (int c = 0; c < data[r].length; c++) {
				JComponent toSet;
				// If it is just generic text, we should just create a label.
				if (data[r][c] instanceof String) {
					toSet = createJLabelForDebug("" + data[r][c]);
				} else {
					// Any value that is not a String is cast to Vector, so other types throw
					// ClassCastException. A null cell becomes the "NULL!!!" combo.
					JComboBox temp = createJComboForDebug(((Vector) data[r][c]));
					toSet = temp;
				}
				result.setValueAt(toSet, r, c);
			}
		}
		result.setRowHeight(25);
		GuiUtilities u = new GuiUtilities();
		// The renderer and editor are inner classes, hence the throwaway GuiUtilities instance
		// used to create them.
		result.setDefaultRenderer(JComponent.class, u.new JComponentCellRenderer());
		result.setDefaultEditor(JComponent.class, u.new JComponentCellEditor());
		return result;
	}// END getJTableWithComponentRenderer

	/**
	 * Shows a frame containing the text of the given file.
	 * 
	 * @param filePath
	 * @return the shown frame
	 */
	public static JFrame getQuickTipFrame(String filePath) {
		JFrame frame = quickJFrame("Latest Developments in the Solution Debugger");
		JTextArea textArea = new JTextArea();
		try {
			BufferedReader in = new BufferedReader(new FileReader(filePath));
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				textArea.append(line);
				textArea.append("\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		frame.getContentPane().add(textArea);
		frame.pack();
		frame.setVisible(true);
		return frame;
	}

	// /////////////////////////////////////////////////
	/**
	 * Loads the image from the file and waits until it is fully prepared. If the file can not be read, a
	 * path of the form "r,g,b" gives a 1x1 image of that color; otherwise the wall texture is returned.
	 * 
	 * @param _filePath
	 * @return
	 */
	public static Image createImage(String _filePath) {
		BufferedImage bf = null;
		File f = new File(_filePath);
		if (f.exists()) {
			try {
				bf = javax.imageio.ImageIO.read(f);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		if (bf != null && f.exists()) {
			// Blocks the calling thread, polling every 50 ms, until the toolkit reports the image
			// fully prepared.
			while (!Toolkit.getDefaultToolkit().prepareImage(bf, -1, -1, null)) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} else if (bf == null) {
			// Test to see if is a color.
			BufferedImage temp = null;
			// If there is a comma maybe we have a color!
			{
				// A missing or unreadable path with exactly two commas is treated as "r,g,b".
				// Parts that are not integers throw NumberFormatException to the caller, and
				// values outside 0..255 make the Color constructor throw.
				String[] hopeRGB = _filePath.split(",");
				// Make sure it has three slots with something in each slot:
				// define as color.
				if (hopeRGB.length == 3) {
					// For example "255,0,0" gives a 1x1 solid red image.
					temp = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
					Graphics2D g2 = (Graphics2D) temp.getGraphics();
					g2.setColor(new java.awt.Color(Integer.parseInt(hopeRGB[0]), Integer.parseInt(hopeRGB[1]), Integer
							.parseInt(hopeRGB[2])));
					g2.fillRect(0, 0, 1, 1);
					return temp;
					
				}
			}
			// Any other unreadable path falls back to the wall texture. That gives null if the
			// texture cannot be read either.
			File f2 = new File(Path.THREE_D_IMAGES + "WallTexture.jpg");
			try {
				bf = javax.imageio.ImageIO.read(f2);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return bf;
		}
		return bf;
	}

	/**
	 * Waits until the image is fully prepared and copies it into an RGB BufferedImage.
	 * 
	 * @param inImage
	 * @return
	 */
	public static BufferedImage createBufferedImageFromImage(Image inImage) {
		BufferedImage result = null;
		if (inImage != null) {
			// Waits until the size is known, because getWidth and getHeight return -1 for an image
			// still loading.
			while (!Toolkit.getDefaultToolkit().prepareImage(inImage, -1, -1, null)) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		if (inImage != null) {
			// The copy is TYPE_INT_RGB, so any transparency in the source is lost.
			result = new BufferedImage(inImage.getWidth(null), inImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
			result.getGraphics().drawImage(inImage, 0, 0, null);
		}
		return result;
	}

	/**
	 * Creates an image from the file overlaid with a semi-transparent glass texture.
	 * 
	 * @param _filePath
	 * @return
	 */
	public static BufferedImage createSemiTransparentBufferedImage(String _filePath) {
		BufferedImage result = null;
		Image inImage = GuiUtilities.createImage(_filePath);
		Image glass_overlay = GuiUtilities.createImage(Path.IMAGES + "glass_panel.jpg");
		if (inImage != null) {
			if (IceBoxApp.ICE_ROOT != null) {
				_filePath.replace("ICE_ROOT", IceBoxApp.ICE_ROOT);
			}

			result = new BufferedImage(inImage.getWidth(null), inImage.getHeight(null), BufferedImage.TYPE_INT_RGB);
			Graphics2D helperGraphics = (Graphics2D) result.getGraphics();
			helperGraphics.drawImage(inImage, 0, 0, null);
			// The glass is drawn at 60% opacity at its own size from the origin; the result has no
			// alpha channel.
			helperGraphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.6f));
			helperGraphics.drawImage(glass_overlay, 0, 0, null);
		}

		return result;
	}

	public static BufferedImage createBufferedImage(String _filePath) {
		return createBufferedImage(_filePath, 1, 1, 0.0f);
	}

	/**
	 * Creates a tiled image (non-filtered).
	 * 
	 * @param mAT
	 * @param g2
	 * @param width
	 * @param height
	 * @param i
	 * @param j
	 * @return
	 * @throws IOException
	 */
	public static boolean tileImage(IceMaterial mAT, Graphics2D g2, int width, int height, int i, int j)
			throws IOException {
		return GuiUtilities.tileImage(mAT.getTextureMapName(), g2, width, height, mAT.getUScale(), mAT.getVScale(), mAT
				.getTransparency(), i, j);
	}

	/**
	 * Creates a tiled image (non filtered). The image is actually drawn directly into the Graphics2D image passed in. The
	 * image is positioned at the origin referenced in the graphics2D.
	 * 
	 * @param textureMapName
	 * @param g2
	 * @param width
	 * @param height
	 * @param i		scale factor applied to the tile size
	 * @param j		alpha composite rule
	 * @return T/F - Did we succeed to draw the image?
	 * @throws IOException
	 */
	public static boolean tileImage(String textureMapName, Graphics2D g2, int width, int height, float uScale, float vScale, float transparency, int i,
			int j) throws IOException {
		BufferedImage elevationImage;
		elevationImage = ImagePool.getImagePool().getImage(textureMapName, true);
		// No image in the pool means nothing is drawn and the caller gets false.
		if (elevationImage == null)
			return false;

		// determine the width and height that the image will be displayed as
		// based on the image size, uScale and vScale
		int elevationImageDisplayWidth = (int) (elevationImage.getWidth() * i / uScale);
		int elevationImageDisplayHeight = (int) (elevationImage.getHeight() * i / vScale);

		// AlphaComposite.getInstance throws IllegalArgumentException when j is not a valid rule or
		// transparency is outside 0..1.
		g2.setComposite(AlphaComposite.getInstance(j, transparency));
		// Tiles start at the origin and repeat every display size until width and height are
		// covered; the last row and column may extend past them. For example a 256 px texture with
		// i = 2 and uScale = 4 gives 128 px tiles, so a width of 300 draws at x = 0, 128 and 256.
		for (int x = 0; x < width; x += elevationImageDisplayWidth) {
			for (int y = 0; y < height; y += elevationImageDisplayHeight) {
				g2.drawImage(elevationImage, x, y, elevationImageDisplayWidth, elevationImageDisplayHeight, null);
			}
		}
		// DONE Drawing
		return true;
	}

	// This is the inner piece of contact with the actual
	// MaterialElevationImages.
	public static BufferedImage createBufferedImage(String _filePath, float uscale, float vscale, float rotateInRadians) {
		Image inImage = GuiUtilities.createImage(_filePath);
		BufferedImage result = null;
		if (inImage != null) {
			int width = inImage.getWidth(null);
			int height = inImage.getHeight(null);
			float hscale = 0f;
			float vscale2 = 0f;
			if (width > 0 && height > 0) {
				float whRatio = (float) width / (float) height;

				// Make image smaller if it is too big (i.e. larger
				// than 800x800 pixels)
				int MAXRES = 800;
				// Only the longer side is clamped to 800, and the other side keeps the ratio. For
				// example 1600x1200 has ratio 1.333 and becomes 800x600; 1000x2000 becomes
				// 400x800.
				if (width > MAXRES || height > MAXRES) {
					if (width > height) {
						width = MAXRES;
						height = Math.round(width / whRatio);
					} else {
						height = MAXRES;
						width = Math.round(height * whRatio);
					}
					inImage = GuiUtilities.scaleImage(inImage, width, height);
				}

				// Images with an alpha channel keep it in an ARGB target; all others get RGB.
				if (hasAlpha(inImage)) {
					result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
				} else {
					result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
				}
				Graphics2D helperGraphics = (Graphics2D) result.getGraphics();

				AffineTransform af = new AffineTransform();
				// Rotation is about the image centre. The centre uses integer halves, so an odd
				// size pivots half a pixel off.
				af.concatenate(AffineTransform.getRotateInstance(rotateInRadians, width / 2, height / 2));
				// hscale and vscale2 are always 0 here, so this translation leaves the image in
				// place.
				af.concatenate(AffineTransform.getTranslateInstance(hscale, vscale2));
				helperGraphics.setTransform(af);
				// Ok, normally we will just have one call.
				helperGraphics.drawImage(inImage, 0, 0, null);

				// This covers the case where we have rotation: the image is
				// replicated around itself so the rotated result has no gaps.
				if (rotateInRadians != 0) {
					helperGraphics.drawImage(inImage, -width, 0, null);
					helperGraphics.drawImage(inImage, width, 0, null);
					helperGraphics.drawImage(inImage, 0, -height, null);
					helperGraphics.drawImage(inImage, 0, height, null);
					helperGraphics.drawImage(inImage, -width, -height, null);
					helperGraphics.drawImage(inImage, width, -height, null);
					helperGraphics.drawImage(inImage, -width, height, null);
					helperGraphics.drawImage(inImage, width, height, null);
				}
			}
		}
		return result;
	}

	public static BufferedImage scaleImage(Image inImage, int width, int height) {
		int type = BufferedImage.TYPE_INT_ARGB;
		// Buffered sources keep their image type; all others are scaled into ARGB.
		if (inImage instanceof BufferedImage) {
			type = ((BufferedImage) inImage).getType();
		}
		BufferedImage bi = new BufferedImage(width, height, type);
		Graphics2D g2d = (Graphics2D) bi.getGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2d.drawImage(inImage, 0, 0, width, height, null);
		g2d.dispose();
		return bi;
	}

	public static boolean hasAlpha(Image image) {
		// Use a pixel grabber to retrieve the image's color model;
		// grabbing a single pixel is usually sufficient
		PixelGrabber pg = new PixelGrabber(image, 0, 0, 1, 1, false);
		try {
			// One pixel is enough to obtain the source's color model. Interruption is ignored and
			// may leave no color model.
			pg.grabPixels();
		} catch (InterruptedException e) {
		}

		// Get the image's color model
		ColorModel cm = pg.getColorModel();
		// No color model counts as no alpha.
		return cm != null && cm.hasAlpha();
	}

	public static void main(String[] args) {
		quickJFrame("development");
	}
	
	
	/**
	 * Recenters window to center of screen
	 * @param component The component to affect.
	 */
	public static void setLocationToCenter(Component component) {
		if (component != null) {
			// Uses the bounds of the screen the component is on, including its origin, so
			// centering works on secondary monitors.
			Rectangle screenBounds = component.getGraphicsConfiguration().getBounds();
			component.setLocation(screenBounds.x + (screenBounds.width - component.getWidth())/2, 
					screenBounds.y + (screenBounds.height - component.getHeight())/2);
		}
	}
	
	/**
	 * Creates a JLabel to prompt input from the user within a specific GBC region.
	 * 
	 * @param message:		Message to display
	 * @param panel:		Panel to display the label on.
	 * @param font:			Font of the message.
	 * @param constraints:	GBC constraints for placing the label.
	 */
	public static void addLabelToPanelUsingGBC(String message, JPanel panel, Font font, GridBagConstraints constraints) {
		JLabel label = new JLabel(message);
		
		addComponentToPanelUsingGBC(label, panel, font, constraints);
	}
	
	/**
	 * Adds a component to the panel, using the GBC constraints.
	 * 
	 * @param component:	Component to add to the panel.
	 * @param panel:		Panel to display the label on.
	 * @param font:			Font of the message.
	 * @param constraints:	GBC constraints for placing the label.
	 */
	public static void addComponentToPanelUsingGBC(JComponent component, JPanel panel, Font font, GridBagConstraints constraints) {		
		component.setFont(font);
		
		panel.add(component, constraints);
	}
	
	/**
	 * Adds a non-mutable value to the panel using GBC constraints.
	 * 
	 * @param value:		Text to display.
	 * @param panel:		Panel to place the text in.
	 * @param font:			Font of the text.
	 * @param constraints:	GBC constraints for placing the value.
	 */
	public static void addNonMutableFieldToPanelUsingGBC(String value, JPanel panel, Font font, GridBagConstraints constraints) {
		JTextField textField = new JTextField(value);
		textField.setEditable(false);
		textField.setBorder(null);	// Hide the border
		
		addComponentToPanelUsingGBC(textField, panel, font, constraints);
	}

	/**
	 * Returns a String representation of the full path to a TreeNode; the representation is in standard Unix format.
	 * 
	 * @param path			Path of the node
	 * @return				Unix compatible directory structure
	 */
	public static String getPathName(TreePath path) {
		String pathName = "";
		
		if (path != null) {
			for (int i = 0; i < path.getPathCount(); i++) {
				// Every component is followed by "/". For example [root, a, b] gives "root/a/b/";
				// a null path gives "".
				pathName = pathName + path.getPathComponent(i) + "/";
			}
		}
		return pathName;
	}
	
	/**
	 * Returns a File location based on baseDirectory and the TreePath; the TreePath specifies a folder structure (ie. USA/Texas/San Antonio). All of
	 * the sub folders are either found in the base directory or created if needed.
	 * 
	 * @param path			A Tree path that represents a sub folder structure, ie. USA/Texas/San Antonio
	 * @param baseDirectory	A directory on the file system to house the path
	 * @param fileName		The name of the file		
	 * @return				The location of the file being referenced by the path
	 */
	public static File getFileFromPath(TreePath path, String baseDirectory, String fileName) {
		String pathName = null;
		
		if (path != null) {
			
			if (baseDirectory == null) {
				baseDirectory = "";
			} else if (!baseDirectory.equals("") && !baseDirectory.endsWith("/") && !baseDirectory.endsWith("\\")) {
				// Append a terminal /
				baseDirectory += "/";
			}
				
			// Loop through all of the sub folders of the path for the name
			for (int i = 0; i < path.getPathCount(); i++) {
				// Each folder name is escaped. For example base "proj", path [USA, Texas] and file
				// "a:b" give "proj/USA/Texas/a$3a;b".
				baseDirectory = baseDirectory + validateFolderName(path.getPathComponent(i).toString()) + "/";
			}
			
			// Create the directory structure if needed.
			// This allows for the case where some or all of the directory
			// structure already exists.
			File directory = new File(baseDirectory);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			
			pathName = baseDirectory + validateFolderName(fileName);
		}
		// A null path leaves pathName null, and new File(null) throws NullPointerException.
		return new File(pathName);
	}
	
	/**
	 * Validate the name and change if necessary.
	 * @param name
	 * @return
	 */
	private static String validateFolderName(String name) {
		StringBuffer collector = new StringBuffer();
		
		for (int i = 0; i < name.length(); i++) {
			char nameChar = name.charAt(i);
			boolean validChar = true;
			for (char c : INVALID_CHARS) {
				if (c == nameChar) {
					// Each invalid character becomes "$" + lowercase hex code + ";". For example
					// ':' becomes "$3a;", so "a:b" is stored as "a$3a;b"; revertFolderName undoes
					// this.
					collector.append("$" + Integer.toHexString(c) + ";");
					validChar = false;
					break;
				}
			}
			if (validChar) {
				collector.append(nameChar);
			}
		}
		
		return collector.toString();
	}
	
	/**
	 * Converts it back to the original name
	 * @param name
	 * @return
	 */
	public static String revertFolderName(String name) {
		// Accepts exactly two hex digits of either case between '$' and ';', which is what
		// validateFolderName emits for every character in INVALID_CHARS. For example "a$2f;b"
		// reverts to "a/b".
		Pattern nameFormat = Pattern.compile("\\$[0-9A-Fa-f][0-9A-Fa-f];");
		Matcher matcher = nameFormat.matcher(name);
		StringBuffer revert  = new StringBuffer();
		
		while (matcher.find()) {
			// Characters 1 and 2 of the match are the hex digits between '$' and ';'.
			char c = (char)Integer.parseInt(matcher.group().substring(1,3), 16);
			matcher.appendReplacement(revert, c + "");
		}
		matcher.appendTail(revert);
		
		return revert.toString();
	}
	
	/**
	 * Saves an image to disk.
	 * 
	 * @param inImage
	 * @param toFile
	 * @param format
	 * @return boolean whether or not the operation was successful
	 */
	public static boolean saveImageToDisk(Image inImage, File toFile, String format, int imageType) {
		BufferedImage image = null;
		if (inImage instanceof BufferedImage) {
			image = (BufferedImage)inImage;
		} else {
			// A plain Image is first drawn into a new image of imageType, since ImageIO writes
			// only RenderedImages.
			image = new BufferedImage(inImage.getWidth(null), inImage.getHeight(null), imageType);
			Graphics2D g2D = image.createGraphics();
			g2D.drawImage(inImage, 0, 0, null);
		}
		try {
			ImageIO.write(image, format, toFile);
			return true;
		} catch (IOException e) { 
			e.printStackTrace();
		}
		return false;
	}
	
	public static boolean saveImageToDisk(Image inImage, File toFile) {
		// JPEG holds no alpha, hence the RGB image type for this default.
		return saveImageToDisk(inImage, toFile, "jpeg", BufferedImage.TYPE_INT_RGB);
	}
	
	/**
	 * Repositions a window to the center of the screen.
	 * 
	 * @param window
	 */
	public static void centerOnScreen(Window window) {
		Dimension screenSize = null;
		if (IceApp.getScreenSize() != null) {
			screenSize = IceApp.getScreenSize();
		} else {
			screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		}
		Dimension windowSize = window.getSize();
		
		// Uses IceApp's screen size when set. Coordinates are from (0, 0), so the window lands on
		// the primary screen area.
		window.setLocation((screenSize.width - windowSize.width) / 2, (screenSize.height - windowSize.height) / 2);
	}

	public static void openSupportPanel(final Solution solution) {
		//Log Files Panel
		JScrollPane logFileListScrollPane = new JScrollPane();
		logFileListScrollPane.setMinimumSize(new Dimension(200, 100));
		final JList fileListArea = new JList();
		 fileListArea.setModel(new DefaultListModel());
		fileListArea.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		
		List<File> files = new ArrayList<File>();
		
		addHS_ERR_PID_logToLogList(files);
		getLogFileList(files);
		Collections.sort(files, DATE_COMPARE);
		
		for (int i=0;i<files.size();i++){
			((DefaultListModel) fileListArea.getModel()).addElement(files.get(i));
		}
		// After the newest-first sort this preselects up to the 21 newest files.
		fileListArea.setSelectionInterval(0, 20);
		fileListArea.invalidate();
		logFileListScrollPane.setViewportView(fileListArea);
		
		final JTextArea messageArea = new JTextArea();
		final JTextField subjectField = new JTextField();
		
		//get the IceBox panel.
		JFrame parent=null;
		IceBoxMainPanel mainPanel = IceBoxApp.getMainPanel();
		if (mainPanel !=null){
			parent= mainPanel.getMainFrame();
		} else{
			parent=new JFrame();
		}
		
		parent.setIconImage(IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE);
		JLabel sendIceFilLabel = new JLabel("Attach Current Ice File");
		final JCheckBox sendIceFileCheckBox = new JCheckBox();
		if (solution == null) {
			sendIceFileCheckBox.setEnabled(false);
			sendIceFilLabel.setEnabled(false);
		}
		final JCheckBox sendLogFilesCheckBox = new JCheckBox();
		sendLogFilesCheckBox.setSelected(true);//by default send latest logFile
		logger.debug("sendLogFilesCheckBox.isSelected()="+sendLogFilesCheckBox.isSelected()+"  \t  start ");

		sendLogFilesCheckBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (sendLogFilesCheckBox.isSelected()){
					fileListArea.setSelectionInterval(0, 20);
					fileListArea.setEnabled(true);
				}else{
					fileListArea.removeSelectionInterval(0, fileListArea.getModel().getSize());
					fileListArea.setEnabled(false);
				}
			}
		});
		final IceDialog messageDialog = new IceDialog(parent);
		messageDialog.setTitle("Send Logs to IceSupport");
		JPanel newContentPane = new JPanel();
		messageDialog.setContentPane(newContentPane);
		messageArea.setBorder(BorderFactory.createLoweredBevelBorder());
		
		final JButton sendButton = new JButton("Send");
		JButton cancelButton = new JButton("Cancel");
		
		sendButton.addActionListener(new ActionListener(){
			
			public void actionPerformed(ActionEvent e) {
				logger.debug("");
				logger.debug(".actionPerformed(e)");
				(new Thread("ICE.Mail") {
					// Runs the upload off the event thread so the modal dialog stays responsive.
					public void run() {
						// Disabled to block a second send; it is re-enabled only on failure, while
						// success disposes the dialog.
						sendButton.setEnabled(false);
						JWindow currentlySending = new JWindow(messageDialog);
																
						JLabel waitLabel = new JLabel("Creating E-mail....");
						currentlySending.getContentPane().add(waitLabel);
						currentlySending.pack();
						currentlySending.setLocation((int)messageDialog.getLocation().getX() + 250, (int)messageDialog.getLocation().getY()+ 10);
						currentlySending.setVisible(true);

						 UploadLogProgressDialog progressDialog = new UploadLogProgressDialog(true, "", false);
						 progressDialog.setVisible(true);
						
						List<File> attachedFiles = new ArrayList<File>();
						
						for (int i=0; i< fileListArea.getSelectedIndices().length;i++){
							attachedFiles.add((File)fileListArea.getSelectedValues()[i]);
						}
						
						if (sendAction(solution,messageDialog,subjectField.getText(),messageArea.getText(), attachedFiles, sendIceFileCheckBox.isSelected(), sendLogFilesCheckBox.isSelected(), null, false, 
								progressDialog, "Normal",false,progressDialog.getRequiresSupport())){
							messageDialog.dispose();
						} else {
							sendButton.setEnabled(true);
						}		
						
						currentlySending.dispose();
					}
					
					
					private void changeWaitLabelText(final JLabel waitLabel) {
						(new Thread("ICE.aminmation") {
							public void run() {
								while (waitLabel.isVisible() ) {
									try {
										Thread.sleep(700);
									} catch (InterruptedException e) {
										// Ignore
									}
									if (waitLabel.getText().length() > 20) {
										waitLabel.setText("Creating E-mail");
									} else {
										waitLabel.setText(waitLabel.getText() + ".");
									}
								}
							}
						}).start();
					}
				}).start();
				
			}
		});
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				messageDialog.dispose();
			}
		});

		////////////////////////////////////////////////////////////////////////////////
		
		GridBagLayout gbl = new GridBagLayout();
		
	    int[] columnWidths = {5,10,5,10,5,5,100,40,5,40,5 };
		double[] columnWeights = {0.0, 0.0, 0.0,0.0,0.0,0.0,0.8, 0.8,0.2,0.0,0.0};
		int[] rowHeights = {5,10,5,10,5,10,5, 10,5,10,5,10,5,10,5};
		// Even rows and columns are 5 px spacers and components sit in odd cells. Row 11, the
		// message area, takes most extra height.
		double[] rowWeights = {0.0, 0, 0,0,0,0,2.0,  0.0,0.0,0,0,10.0,0.0,0};
		gbl.columnWeights = columnWeights;
		gbl.columnWidths = columnWidths;
		gbl.rowHeights = rowHeights;
		gbl.rowWeights = rowWeights;
		newContentPane.setLayout(gbl);
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		
		//Send current ice file
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 3;
		newContentPane.add(sendIceFilLabel, constraints);
		constraints.gridx = 5;
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		newContentPane.add(sendIceFileCheckBox, constraints);
		
		//Send Log Files
		constraints.gridx = 1;
		constraints.gridy = 3;
		constraints.gridwidth = 3;
		newContentPane.add(new JLabel("Attach Selected Log Files"), constraints);
		constraints.gridx = 5;
		constraints.gridy = 3;
		constraints.gridwidth = 1;
		newContentPane.add(sendLogFilesCheckBox, constraints);
		
		//Log File Selection
		constraints.gridx = 3;
		constraints.gridy = 5;
		constraints.gridwidth = 7;
		newContentPane.add(logFileListScrollPane, constraints);

		//subject
		constraints.gridx = 1;
		constraints.gridy = 7;
		constraints.gridwidth = 1;
		newContentPane.add(new JLabel("Subject:"), constraints);
		constraints.gridx = 3;
		constraints.gridy = 7;
		constraints.gridwidth = 7;
		newContentPane.add(subjectField, constraints);
		
		//message
		constraints.gridx = 1;
		constraints.gridy = 9;
		constraints.gridwidth = 9;
		newContentPane.add(new JLabel("Message:"), constraints);
		
		//message
		constraints.fill = GridBagConstraints.BOTH;
		constraints.gridx = 1;
		constraints.gridy = 11;
		constraints.gridwidth = 9;
		newContentPane.add(messageArea, constraints);
		constraints.insets = new Insets(0, 0, 0, 3);
		
		//send
		constraints.gridx = 8;
		constraints.gridy = 13;
		constraints.gridwidth = 1;
		newContentPane.add(sendButton, constraints);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = .1;
		constraints.insets = new Insets(0, 0, 0, 0);
		
		//cancel
		constraints.gridx = 9;
		constraints.gridy = 13;
		constraints.gridwidth = 1;
		newContentPane.add(cancelButton, constraints);

		if (solution !=null){
			// The ice file option is available and preselected only when the solution has a file
			// name. This overrides the earlier disable for a null solution.
			sendIceFilLabel.setEnabled(solution.getIceFileName() != null);
			sendIceFileCheckBox.setEnabled(solution.getIceFileName() != null);
			sendIceFileCheckBox.setSelected(solution.getIceFileName() != null);
		}
		
		sendLogFilesCheckBox.setSelected(true);
		logger.debug("sendLogFilesCheckBox.isSelected()="+sendLogFilesCheckBox.isSelected()+"  \t End  ");		
		
		messageDialog.setModal(true);
		messageDialog.setSize(new Dimension(700,500));		
		centerOnScreen(messageDialog);
		// The dialog is modal, so this blocks until it is closed.
		messageDialog.setVisible(true);
		messageDialog.validate();
	}

	private static void getLogFileList(List<File> list) {
		File logFileLocation = new File(LogUtilities.getLogDirectory());
		//Iterate through the files in log folder and put them in the list
		if (logFileLocation != null && logFileLocation.isDirectory()) {
			File[] fileList = logFileLocation.listFiles();
			for (int i = 0; i < fileList.length; i++) {
				// Only names ending in ".log" are collected; other files in the log directory are
				// ignored.
				if (fileList[i].getName().endsWith(".log")) {
						list.add( fileList[i]);
				}
			}
		}
	}
	
	private static void addHS_ERR_PID_logToLogList(List<File> list) {
		File ICE_rootFolder = new File(".");
		//Iterate through the files in the working folder and put the JVM crash logs in the list
		if (ICE_rootFolder!=null){
			File[] ICE_fileList = ICE_rootFolder.listFiles();
			for (int i = 0; i < ICE_fileList.length; i++) {
				// Looks in the working directory for the crash logs named "hs_err_pid*.log".
				if (ICE_fileList[i].getName().startsWith("hs_err_pid") && ICE_fileList[i].getName().endsWith(".log")) {
					list.add( ICE_fileList[i]);
				}
			}
		}
	}

	
	/**
	 * Non-static inner class, so an instance needs an enclosing GuiUtilities object.
	 */
	public class JComponentCellEditor implements TableCellEditor, TreeCellEditor {
		
		protected EventListenerList listenerList = new EventListenerList();
		protected transient ChangeEvent changeEvent = null;
		protected JComponent editorComponent = null;
		protected JComponent container = null;
		
		public Component getComponent() {
			return editorComponent;
		}

		public Object getCellEditorValue() {
			return editorComponent;
		}

		public boolean isCellEditable(EventObject anEvent) {
			return true;
		}

		/**
		 * Let the component just spill its guts: let's not have a delegate/buffer, for
		 * the moment.
		 * 
		 * @return T/F
		 */
		public boolean shouldSelectCell(EventObject anEvent) {
			// Nothing but press events!
			if (editorComponent != null && anEvent instanceof MouseEvent
					&& ((MouseEvent) anEvent).getID() == MouseEvent.MOUSE_PRESSED) {
				// Will end up being the same component, may not be one of the
				// components in there.
				Component dispatchComponent = SwingUtilities.getDeepestComponentAt(editorComponent, 3, 3);

				// Redispatch the mouse events to whatever is in there: a release and a click.

				MouseEvent mouse = ((MouseEvent) anEvent);

				// Shoot the event at the widget. This will spring up a popup menu if desired and
				// we can select off that.
				dispatchComponent.dispatchEvent(new MouseEvent(dispatchComponent, MouseEvent.MOUSE_RELEASED,
						mouse.getWhen() + 100000, mouse.getModifiers(), 3, 3, mouse.getClickCount(), mouse.isPopupTrigger()));

				// Follows the synthetic release with a click of count 1 at (3,3), so a combo box
				// inside the cell reacts to the first press. Timestamps are set later than the
				// press.
				dispatchComponent.dispatchEvent(new MouseEvent(dispatchComponent, MouseEvent.MOUSE_CLICKED,
						mouse.getWhen() + 100001, mouse.getModifiers(), 3, 3, 1, mouse.isPopupTrigger()));

			}

			// Always false, so the table does not change its selection on this event.
			return false;
		}

		public boolean stopCellEditing() {
			fireEditingStopped();
			return true;
		}

		public void cancelCellEditing() {
			fireEditingCanceled();
		}

		public void addCellEditorListener(CellEditorListener l) {
			listenerList.add(CellEditorListener.class, l);
		}

		public void removeCellEditorListener(CellEditorListener l) {
			listenerList.remove(CellEditorListener.class, l);
		}

		protected void fireEditingStopped() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				// The listener list is stored as (class, listener) pairs, hence the step of 2. One
				// ChangeEvent is created on first use and reused.
				if (listeners[i] == CellEditorListener.class) {
					if (changeEvent == null)
						changeEvent = new ChangeEvent(this);
					((CellEditorListener) listeners[i + 1]).editingStopped(changeEvent);
				}
			}
		}

		protected void fireEditingCanceled() {
			// Guaranteed to return a non-null array
			Object[] listeners = listenerList.getListenerList();
			// Process the listeners last to first, notifying
			// those that are interested in this event
			for (int i = listeners.length - 2; i >= 0; i -= 2) {
				if (listeners[i] == CellEditorListener.class) {
					if (changeEvent == null)
						changeEvent = new ChangeEvent(this);
					((CellEditorListener) listeners[i + 1]).editingCanceled(changeEvent);
				}
			}
		}

		// Jtree ****************

		/**
		 * Returns the value itself, which must be a JComponent, as the editor component.
		 * 
		 * @param tree the <code>JTree</code> that is asking the editor to edit
		 * @param value the value of the cell to be edited; must be a JComponent
		 * @param isSelected <code>true</code> if the cell is to be rendered with selection highlighting
		 * @param expanded <code>true</code> if the node is expanded
		 * @param leaf <code>true</code> if the node represents a leaf
		 * @param row the row index of the node being edited
		 * @return the component for editing
		 */
		public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
				boolean leaf, int row) {
			tree.convertValueToText(value, isSelected, expanded, leaf, row, false);
			// The tree value must itself be a JComponent; anything else throws ClassCastException.
			editorComponent = (JComponent) value;
			this.container = tree;
			return editorComponent;
		}

		// TABLE*******
		/**
		 * Returns the value itself, which must be a JComponent, as the editor component.
		 * 
		 * @param table the <code>JTable</code> that is asking the editor to edit
		 * @param value the value of the cell to be edited; must be a JComponent
		 * @param isSelected <code>true</code> if the cell is to be rendered with highlighting
		 * @param row the row of the cell being edited
		 * @param column the column of the cell being edited
		 * @return the component for editing
		 */
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The cell value is the editor. Stopping the edit hands the same component back as the
			// new value.
			editorComponent = (JComponent) value;
			this.container = table;
				return editorComponent;
		}
	}

	class JComponentCellRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int nRow,
				int nColumn) {
			// Renders the value itself, so every cell given to this renderer must hold a
			// JComponent.
			return (JComponent) value;
		}
	}
	
	public static boolean sendAction(Solution solution, IceDialog messageDialog,String subject, String message,
			List<File> attachedFiles, boolean selected, boolean selected2,
			List<File> additionalFiles, boolean silent, PropertyChangeListener progressListener, String jiraIssueType, boolean requiresImmediateSupport, String ticketNumber) {

		List<File> allFiles = new ArrayList<File>();
		
		// In silent mode an empty subject or message is allowed through.
		if (subject.equals("") && !silent) {
			IceApp.showLogError(messageDialog,"Please enter a subject for your message.");
			return false;
		}

		if (message.equals("") && !silent) {
			IceApp.showLogError(messageDialog,"Please enter a message.");
			return false;
		}
		
		if (selected && (solution != null)) {
			// The copy goes beside the solution's own file as "CopyOf_<name>". An older copy is
			// deleted first, so only a fresh save can be attached.
			File tempIceFile = new File(solution.getIceFilePath() + "CopyOf_" + solution.getIceFileName());
			if (tempIceFile.exists()) {
				tempIceFile.delete();
			}
			// The copy is attached only when the save returns 0 and the file exists afterwards. A
			// failed save is reported but does not stop the send.
			int solutionSaveErrCode = solution.saveToXMLFile(tempIceFile, true);
			if (solutionSaveErrCode == 0) {  // No errors
				if (tempIceFile.exists()) {
					allFiles.add(tempIceFile);
				}
			} else {
				if (!silent) {
					IceApp.showLogError(messageDialog,"Error saving Ice File!");
				} else{
					logger.error("Error saving Ice file, it will not be uploading with critical error");
				}
			}
		}
		
		// Selected log files depend on selected2. additionalFiles and the ice file copy are added
		// regardless of it.
		if (selected2) {
			allFiles.addAll(attachedFiles);
		}

		if (additionalFiles != null){
			allFiles.addAll(additionalFiles);
		}
		
		if (allFiles.size()>0)
		{
			//Check the size Limit		
			int fileSize=0;
			for(int k=0;k<allFiles.size();k++)
			{
				fileSize+=allFiles.get(k).length();
			}
			
			// 52,428,800 bytes is 50 * 1024 * 1024, the 50 MB limit named in the message.
			if (fileSize>52428800)
			{
				if (!silent) {
					IceApp.showLogError(messageDialog,"Total size limit is 52,428,800 bytes (50 MB).\n You have attached: " + fileSize + " bytes.\n Select fewer files for attachment.");
				} else{
					logger.error("Error sending critical error - attachments too large");
				}
				return false;
			}
			try
			{
				// Any zipping error aborts the send and returns false.
				zipFills(allFiles);
			}
			catch (IOException ioe)
			{
				//error zipping the files.
				if (!silent) {
					IceApp.showLogError(messageDialog,"Error zipping files: " + ioe.getMessage());
				}
				logger.error("Error sending critical error - zipping attachments failed",ioe);
				return false;
			}
		}

		try {
			// The dialog is hidden and disposed only after the upload call returns without
			// throwing. Any exception leaves it open and returns false.
			LogReporter.sendFilesToServer(jiraIssueType,allFiles, subject, message,ticketNumber, progressListener, requiresImmediateSupport);
			messageDialog.setVisible(false);
			messageDialog.dispose();
			return true;
		} catch (Exception exc) { 
			logger.error("Automatically Generated Exception Log(GuiUtilities.java,2723)[" + exc.getClass() + "]: " + exc.getMessage());
			if (!silent) {
				IceApp.showLogError(messageDialog, "Error creating email message: " + exc.getMessage());
			}
			logger.error("Error sending critical error",exc);
			return false;
		}
	}

	private static void zipFills(List<File> files) throws IOException, FileNotFoundException
	{
		 File temp=File.createTempFile("ice_files_", ".zip");
		 ZipOutputStream out;
			out = new ZipOutputStream(new FileOutputStream(temp));
	      byte[] buf = new byte[1024];

	      for (int k=0;k<files.size();k++)
	      {
	          FileInputStream in = new FileInputStream(files.get(k));
	          
	          // Entries are named by file name only. Two attachments with the same name from
	          // different folders make ZipOutputStream throw ZipException, an IOException, which
	          // aborts the send.
	          out.putNextEntry(new ZipEntry(files.get(k).getName()));
	          
	          int len;
	          while ((len = in.read(buf)) > 0) {
	        	  out.write(buf, 0, len);
	          }
	          out.closeEntry();
	          in.close();	       
	      }
	      out.close();
	}
	
	
	
	/**
	 * Returns an image that represents the material: the texture map if it has one, otherwise a
	 * small image of its custom color from the ImagePool.
	 * 
	 * @param container
	 * @param iceMaterial
	 * @return the image, or null if the material has neither
	 */

	public static BufferedImage getElevationImage(Ice2DContainer container, IceMaterial iceMaterial){
		
		BufferedImage result = null;
		
		String textureMap = iceMaterial.getTextureMapName();
		String customColor = iceMaterial.getCustomColor();
		
		// A texture map takes precedence over a custom color. Null is returned when the material
		// has neither.
		if (textureMap != null) {
			result = createNewElevationImage(container,	textureMap, iceMaterial.getUScale(),
					iceMaterial.getVScale(), iceMaterial.getUvRotation());
		} else if (customColor != null) {
			result =  ImagePool.getImagePool().getImage(ConversionUtilities.stringToColor(customColor), 16, 16, true);
		}
		return result;
	}
	
	public static BufferedImage createNewElevationImage(Ice2DContainer container, 
			String textureMapName, float uScale, float vScale,float uvRotationInRadians) {
		BufferedImage result=null;
		try{
			result = GuiUtilities.createBufferedImage(textureMapName,uScale,vScale,uvRotationInRadians);
		}catch(NullPointerException npe){
			npe.printStackTrace();
			// Only a NullPointerException switches to the texture-not-found image. Either result
			// is cached under textureMapName with the rotation.
			result=GuiUtilities.getTextureNotFoundImage(container);
		}
		container.addBufferedImage(textureMapName, result, uvRotationInRadians);
		return result;
	}
	
	public static BufferedImage getTextureNotFoundImage(Ice2DContainer container){
		String path = Path.THREE_D + "NoMaterial.jpg";
		// The placeholder is built once per container and cached under its path.
		BufferedImage result = container.getBufferedImage(path);
		if (result == null){
			result = GuiUtilities.createBufferedImage(path);
			container.addBufferedImage(path, result);
		}
		return result;
	}
	
	
	
	public static BufferedImage createNewBorderedElevationImage( IceMaterial grassMaterial, IceMaterial waterMaterial, 
			float tStripWidth, float borderWidth) {		
		Image top = createBufferedImage(grassMaterial).getScaledInstance((int)(borderWidth*10), (int)tStripWidth, 0);
		Image side = createBufferedImage(grassMaterial).getScaledInstance((int)borderWidth/2, (int)tStripWidth*10, 0);				
		Image inner = createBufferedImage(waterMaterial).getScaledInstance((int)borderWidth*25, (int)tStripWidth*25, 0);
		
		// For example borderWidth 4 and tStripWidth 3 give a 40x30 image. The inner fill is drawn
		// first, then 40x3 strips at y = 0 and y = 27 and 2x30 sides at x = 0 and x = 38 over it.
		BufferedImage finalImage = new BufferedImage((int)borderWidth*10, (int) tStripWidth*10, BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = (Graphics2D)finalImage.getGraphics();
		graphics.drawImage(inner, 0, 0, null);
		graphics.drawImage(top, 0, 0, null);
		graphics.drawImage(top, 0, (int)(tStripWidth*10f-(int)tStripWidth), null);
		graphics.drawImage(side, 0,0, null);
		graphics.drawImage(side, (int)(borderWidth*10f-borderWidth/2f), 0, null);
		return finalImage;
	}
	
	
	public static BufferedImage createBufferedImage(IceMaterial mAT) {
		BufferedImage rop = GuiUtilities.createBufferedImage(mAT.getTextureMapName(), mAT.getUScale(), mAT.getVScale(), mAT.getUvRotation());
		if (rop==null){
			// Without a texture image, a placeholder labelled with the texture's file name is
			// returned instead of null.
			return ImagePool.getImagePool().getFileNotFoundImage(getFileName(mAT),getFileName(mAT), null);
		}
		return rop;
	}
	
	private static String getFileName(IceMaterial mAT) {
		String result = mAT.getTextureMapName();
		if (result != null) {
			// Keeps only the part after the last "/", e.g. "a/b/c.jpg" gives "c.jpg". Backslashes
			// are not split.
			for (; result.indexOf("/") != -1;) {
				result = result.substring(result.indexOf("/") + 1);
			}
		}
		return result;
	}
	
	/**
	 * Places the JTable in the JPanel, adds a scrollbar if needed. The size is pretty important,
	 * too small, and we end up with nothing showing up in the data table.
	 * 
	 * @param jp
	 * @param theTable
	 */
	public static void setupTablePanel(JPanel jp, JTable theTable) {
		GridBagLayout mgr = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		int[] widths = { 330 };
		int[] heights = { 200 };
		double[] colWeights = { 1.0 };
		double[] rowWeights = { 1.0 };
		mgr.columnWeights = colWeights;
		mgr.rowWeights = rowWeights;
		mgr.rowHeights = heights;
		mgr.columnWidths = widths;
		jp.setLayout(mgr);
		// Add in the scrollbar.
		JScrollPane jsp = new JScrollPane(theTable);
		jsp.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		jsp.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		c.gridx = 0;
		c.gridy = 0;
		c.gridheight = 1;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.CENTER;
		jp.add(jsp, c);
	}

	public static boolean showSendErrorReport(final JFrame mainWindow, final Solution solution, final Throwable thrown) {
		
		try {
			Runnable r = new Runnable() {
				public void run() {
					CriticalErrorDialog errorDialog = new CriticalErrorDialog(mainWindow, true, solution, thrown);
					errorDialog.setLocationRelativeTo(null);
					errorDialog.setVisible(true);
				}
			};
			
			// The dialog is modal and built on the event thread. Off that thread, invokeAndWait
			// blocks the caller until it closes.
			if (EventQueue.isDispatchThread()) {
				r.run();
			} else {
				SwingUtilities.invokeAndWait(r);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		// Always false, whatever happens in the dialog.
		return false;
	}

	public static void handleErrorReportSend(boolean sendReport, String anEmail, String theMessage,
			boolean includeIceFile, boolean includeLogFiles, PropertyChangeListener pcl, Solution solution, List<File> attachedFiles, boolean silent, String jiraIssueType,boolean iceBoxShouldShutdown, boolean requiresImmediateSupport, String ticketNumber) {
		
		if (sendReport) {
			String fileName = "null";
			if (solution != null) {
				fileName = solution.getAbsoluteIceFileName();
			}
			
			boolean isSent = false;
			List<File> filesToSend = null;
			try {
				filesToSend = new ArrayList<File>();
				// With no attachments given, the newest log from the log directory (or its snipped
				// copy) is sent instead.
				if (attachedFiles == null || attachedFiles.size() <= 0) {
					// Send the files/logs to server
					filesToSend.addAll(getFilesToBeSent(fileName));
				} else {
					filesToSend.addAll(attachedFiles);
				}
				
				// The log files go in as additionalFiles, with an empty attached list, so they are
				// sent even when includeLogFiles is false.
				isSent = sendAction(solution, new IceDialog(), anEmail, theMessage, new ArrayList<File>(), includeIceFile, includeLogFiles, filesToSend, silent, pcl, jiraIssueType, requiresImmediateSupport,ticketNumber);
			} catch (Exception e) {
			} finally {
				// An exception from sendAction also leaves isSent false, so the upload error
				// dialog is shown for every failure.
				if (!isSent) {
					UploadLogErrorDialog uled = new UploadLogErrorDialog();
					centerOnScreen(uled);
					uled.setVisible(true);
				}
			}
		}
		// Shutdown happens whenever both flags are set, whether or not the report was sent.
		if(iceBoxShouldShutdown && IceBoxApp.HANDLE_CRITICAL_SOLVE_ERRORS) {
			LogReporter.iceBoxShutdown(false);
			System.exit(-1);
		}
	}
	
	public static File getLogFilesToBeSent(String fileName) {
		File logLocation = null;
		List<File> files = getFilesToBeSent(fileName);
		for (File f : files) {
			// Matches ".log" in any case. Returns the snipped copy when one was made, or null when
			// the log directory gave nothing.
			if (f.getName().toLowerCase().endsWith(".log")) {
				logLocation = f;
				break;
			}
		}
		return logLocation;
	}
	
	public static List<File> getFilesToBeSent(String fileName) {
		File logLocation = null;
		File logfileLocation = new File(LogUtilities.getLogDirectory());
		
		if (logfileLocation != null && logfileLocation.isDirectory()) {
			File[] logFileList = logfileLocation.listFiles();
			// The first listed entry is the starting candidate. A later entry replaces it only if
			// it is a readable .log file modified more recently.
			logLocation = logFileList.length > 0 ? logFileList[0] : null;
			for (int i = 0; i < logFileList.length; i++) {
				boolean isLog = logFileList[i].getName().endsWith(".log");
				boolean isFresher = logFileList[i].lastModified() > logLocation.lastModified();
				if (isLog && logFileList[i].canRead() && isFresher) {
					logLocation = logFileList[i];
				}
			}
		}
		
		List<File> returnedFiles = new ArrayList<File>();
		
		{
			// Set the files to sent to be a snipped copy of the log file that also names
			// the ice file and the current log file.
			if (logLocation != null) {
				// If the log name does not contain "ice.log", the snipped path is the log file
				// itself. pruneFileByLine then finds it existing and leaves it untouched.
				File snippedLogLocation = new File(logLocation.getParentFile(),
						logLocation.getName().replace("ice.log", "snipped.log"));
				try {
					String logFilePath = "null";
					File logFile = LogUtilities.getLogFile();
					if (logFile != null) {
						logFilePath = logFile.getAbsolutePath();
					}
					pruneFileByLine(logLocation, snippedLogLocation, 200, 200, fileName, logFilePath);
					returnedFiles.add(snippedLogLocation);
				} catch (IOException a) {
					// The pruned file failed to be created, take the whole log file
					returnedFiles.add(logLocation);
				}
			}
		}
		
		return returnedFiles;
	}
	
	private static void pruneFileByLine(File original, File pruned, int beforeCarrots, int afterCarrots, String fileName, String absolutePath) throws IOException {
		// An existing pruned file is reused as it is, so names written by an earlier run are kept.
		if (!pruned.exists()) {
			// Copies the whole file and appends the ice file and log file names
			BufferedReader in = new BufferedReader(new FileReader(original));
			BufferedWriter out = new BufferedWriter(new FileWriter(pruned));
			logger.debug("");
			logger.debug("GuiUtilities.pruneFileByLine(source, destination, startNum, endNum, iceFile, logFile)");
			String buff;
			while ((buff = in.readLine()) != null) {
				// Lines are rewritten with CRLF endings whatever the source file uses.
				out.write(buff+"\r\n");
			}
			out.write("\r\n");
			out.write(" Ice File: "+fileName+"\r\n");
			out.write(" Log File: "+absolutePath+"\r\n");

			in.close();
			out.close();
		}
	}

	public static void buildElectricalSolverChoiceDialog(Solution solution) {
		int choice = IceOptionPane.showConfirmDialog(null, 
				"Some of the product you have placed requires that you use Electrical Solver V2\n"+
				"which can be accessed through the settings menu. Changing this setting may affect your \n"+
				"previous electrical components. Would you like to use Electrical Solver V2?",
				"Wrong Electrical Solver",
				JOptionPane.YES_NO_OPTION,
				JOptionPane.QUESTION_MESSAGE, null);
		// Closing the dialog or choosing No clears the choice but leaves the
		// solution setting unchanged.
		if (choice == JOptionPane.YES_OPTION) {
			BasicElectricalCableSolver.ELECTRICAL_SOLVER_CHOICE = true;
			solution.getSolutionSetting().setUseV2ElectricalCableSolver(true);
		} else {
			BasicElectricalCableSolver.ELECTRICAL_SOLVER_CHOICE = false;
		}
	}
	public static void debugImagePreview(ImageIcon i){
		IceOptionPane.showMessageDialog(null, null, "Debug Image Preview", JOptionPane.INFORMATION_MESSAGE,i);
	}
	public static void debugImagePreview(Image i){
		debugImagePreview(new ImageIcon(i));
	}
	
	public static BufferedImage getBufferedImageAppliedFinish(Ice2DContainer container, String transformedMaterialName,  String depValue) {
		String name=transformedMaterialName;
		BufferedImage result=null;
		if (depValue!=null){
			// The cache key is the material name with depValue appended, so each finish and
			// material pair is cached separately.
			name=transformedMaterialName+depValue;
		}
		if(name!=null){
			result= container.getBufferedImage(name);
		}
		if (result == null && name!=null) {
			try {
	    		result = createBufferedImageAppliedFinish(container,transformedMaterialName, depValue);
	    	} catch (Exception e) {
	    		logger.error("Automatically Generated Exception Log(GuiUtilities.java,)[" + e.getClass() + "]: " + e.getMessage());
	    		logger.error("Exception trying to create buffered image for: " + name);
	    		e.printStackTrace();
	    	}
	    	
	    	if (result != null) {
	    		container.addBufferedImage(name, result);
	    	}
		}
		return result;
	}

	private static BufferedImage createBufferedImageAppliedFinish(Ice2DContainer container,String baseName, String overlayName) {
	    BufferedImage baseImage=getBufferedImage(container,baseName);
	    BufferedImage overlayImage=getBufferedImage(container,overlayName);
		// A missing overlay leaves the base colors, scaled by their own brightness; a missing base
		// gives null.
		return filterImage(baseImage, overlayImage);
	}

	/**
	 * Tints the overlay with the brightness (red channel) of the base image, keeping the base image's alpha.
	 * The overlay is tiled over the base image; without an overlay the base image colors are used.
	 */
	public static BufferedImage filterImage(BufferedImage baseImage,
			BufferedImage overlayImage) {
		////////////////////////////////////////////////
		
	    BufferedImage filteredImage = null;
	    if (baseImage!=null){
	    	
	    	
	    	final int width = baseImage.getWidth();
	    	final int height = baseImage.getHeight();
	    	
	    	filteredImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	    	
	    	int i1 = 0, j1 = 0;
	    	    
	    	for (int i = 0; i < width; i++)
	            {
	                for (int j = 0; j < height; j++)
	                {
	    	        	Color myTx = new Color(baseImage.getRGB(i,j));
	    	        	
	    	        	float myBright = 0;
	    	        	// Brightness is taken from the red channel only, scaled to 0..1. For
	    	        	// example red 128 gives about 0.502.
	    	        	myBright = ((float)myTx.getRed()/(float)255);
	    	        	
	    	        	Color myOverlay = null;
	    	        	
	    	        	if (overlayImage!=null){
	    	        		// The overlay is read at its own indices, which wrap to 0 at its width
	    	        		// and height, so a smaller overlay repeats across the base image.
	    	        		myOverlay = new Color(overlayImage.getRGB(i1,j1));
	    	        	} else {
	    	        		myOverlay=myTx;
	    	        	}
	
	    	        	// The unsigned shift keeps alpha in 0..255; a signed shift would make
	    	        	// opaque pixels negative.
	    	        	int alpha = (baseImage.getRGB(i,j) >>> 24);
	    	        	// Overlay channels are scaled by the base brightness. For example overlay
	    	        	// (200, 100, 50) at brightness 0.5 becomes (100, 50, 25).
	    	        	int red = (int) (myOverlay.getRed()  *  myBright);
	    	        	int green  = (int) (myOverlay.getGreen() * myBright);
	    	        	int blue = (int)(myOverlay.getBlue() * myBright);
	    	        	Color filter = new Color(red,green,blue,alpha);
	    	        	
	    			filteredImage.setRGB(i,j,filter.getRGB());

	    	        	j1++;
	    	        	if ((overlayImage!=null) && (j1 >= overlayImage.getHeight())) j1 = 0;
				}
			i1++;
			if ((overlayImage!=null) && (i1 >= overlayImage.getWidth())) i1 = 0;
			j1 = 0;
		}
	    }
	    return filteredImage;
	}

	private static BufferedImage getBufferedImage(Ice2DContainer container,String an1) {
		BufferedImage result=null;
		if(an1!=null){
			result= container.getBufferedImage(an1);
		}
		if (result == null && an1!=null) {
			try {
		        result = createBufferedImage(an1);
	        	} catch (Exception e) {
	        		logger.error("Automatically Generated Exception Log(GuiUtilities.java,)[" + e.getClass() + "]: " + e.getMessage());
	        		logger.error("Exception trying to create buffered image for: " + an1);
	        		e.printStackTrace();
	        	}
	        	
	        	if (result != null) {
	        		container.addBufferedImage(an1, result);
	        	}
	    }
		return result;
	}
	
	/**
	 * Method to refresh a window that is falling behind in screen location changes.
	 * 
	 * @param component
	 */
	public static void refreshScreenLocation(Component component) {
		if(component != null) {
			int deltaAway = 2000;
			int currentX = component.getLocation().x;
			int currentY = component.getLocation().y;
			
			// Moving 2000 px away and straight back forces a real location change even though the
			// final position is the same.
			component.setLocation(currentX - deltaAway, currentY);
			component.setLocation(currentX, currentY);
		}
	}
	
	
	/**
	 * Runs the code in the event dispatch thread.
	 * 
	 * @param r, runnable for the thread
	 */
	public static void runInEventDispatchThread(Runnable r) {
		// Runs at once on the event thread; from any other thread it is queued and this returns
		// without waiting.
		if (SwingUtilities.isEventDispatchThread()) {
			r.run();
		} else {
			SwingUtilities.invokeLater(r);
		}
	}
	
	/**
	 * @param text text to wrap
	 * @param fm FontMetrics
	 * @param maxWidth width in pixels the wrapped text has to fit in
	 * @param maxHeight height in pixels the wrapped has to fit in
	 * @return wrapped text
	 */
	public static String wrapText(String text, FontMetrics fm, int maxWidth, int maxHeight) {
		// Number of whole text lines that fit in the height. For example maxHeight 50 with a 16 px
		// font gives 3 lines; any remainder is dropped.
		int maxLines = maxHeight / fm.getHeight();
		StringBuilder sb = new StringBuilder();
		int lines = 1;
		int currentWidth = 0;
		String[] words = text.split(" ");
		Map<String, Integer> wordMap = new HashMap<String, Integer>(); //only measure unique words
		int spaceWidth = fm.stringWidth(" ");
		int periodsWidth = fm.stringWidth("...");
		for (String word : words) {
			Integer w = wordMap.get(word);
			if (w==null) {
				w = fm.stringWidth(word);
				wordMap.put(word, w);
			}
			// Each word costs one space plus its own width. Crossing maxWidth starts a new line
			// before this word is placed.
			if ( (currentWidth + (spaceWidth + w)) >= maxWidth ) {
				lines++;
				// A word that does not fit even on an empty line is cut to the width left after
				// "... " and ends with "...". The line count has already moved on, and the loop
				// goes to the next word.
				if (currentWidth==0) {
					word = getSubstringForWidth(word, fm, maxWidth - (periodsWidth + spaceWidth));
					sb.append(word + "... ");
					// Not even one character of the word fits, so nothing further can be placed.
					if (word.isEmpty()) {
						break;
					}
					continue;
				} else {
					// The word moves to a fresh line. Going past maxLines ends the text with "..."
					// and drops the rest.
					currentWidth = 0;
					if (lines > maxLines) {
						sb.append("...");
						break;
					}
				}
			}
			currentWidth += spaceWidth + w;
			// On the last allowed line, the text stops as soon as the ellipsis would no longer fit
			// after this word.
			if (lines == maxLines && (currentWidth + periodsWidth) >= maxWidth) {
				sb.append("...");
				break;
			}
			// Reached only when the word alone fills the line. It counts a new line and is not
			// appended.
			if (currentWidth >= maxWidth) {
				lines++;
				currentWidth = 0;
				if (lines > maxLines) {
					sb.append("...");
					break;
				}
			} else {
				sb.append(word + " ");
			}
		}
		return sb.toString();
	}
	
	
	private static String getSubstringForWidth(String str, FontMetrics fm, int maxWidth) {
		// Halves the string until a prefix fits. When the first half fits, it keeps it and fills
		// the remaining width from the second half. For example, if "abcdefgh" is too wide but
		// "abcd" fits, "abcd" is kept and "efgh" is tried in the width left over.
		if (fm.stringWidth(str) <= maxWidth) {
			return str;
		}
		int substringIndex = Math.round(str.length() / 2);
		// A single character that is still too wide gives "", which makes wrapText stop.
		if (substringIndex==0) {
			return "";
		}
		String substring = str.substring(0, substringIndex);
		int stringWidth = fm.stringWidth(substring);
		if ( stringWidth > maxWidth) {
			return getSubstringForWidth(substring, fm, maxWidth);
		} else if (stringWidth == maxWidth) {
			return substring;
		}
		return substring + getSubstringForWidth(str.substring(substringIndex), fm, maxWidth-stringWidth);
		
	}
}
