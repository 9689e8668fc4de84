package net.lanmerex.utilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Window;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

import net.lanmerex.IceApp;
import net.dalmedex.icebox.utilities.IceProgressManager;

import org.apache.log4j.Logger;

/**
 * Option pane that can add a "Don't ask me again" check box. It builds its dialogs as modal
 * IceDialog windows and logs each dialog it opens. The static helpers block until the user
 * answers.
 */
public class IceOptionPane extends JOptionPane {
	private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(IceOptionPane.class);
	
	/**
	 * Returned by getValue instead of YES_OPTION or NO_OPTION when the check box is ticked. The
	 * values sit outside JOptionPane's own results (-1 to 2), so callers can tell them apart.
	 */
	public static final int YES_REMEMBER = 10;
	public static final int NO_REMEMBER = 11;
	
	/**
	 * Stays null unless setupRemember runs. getValue uses null to mean "no check box, return
	 * values unchanged".
	 */
	private JCheckBox remember;
	
	public IceOptionPane() {
		logger.info("Launching IceOptionPane - "+ message);
	}
	public IceOptionPane(Object message) {
		super(message);
		logger.info("Launching IceOptionPane - "+ message);
	}	
	public IceOptionPane(Object message, int messageType) {
		super(message, messageType);
		logger.info("Launching IceOptionPane - "+ message);
	}	
	public IceOptionPane(Object message, int messageType, int optionType) {
		super(message, messageType, optionType);
		logger.info("Launching IceOptionPane - "+ message);
	}
	public IceOptionPane(Object message, int messageType, int optionType, Icon icon) {
		super(message, messageType, optionType, icon);
		logger.info("Launching IceOptionPane - "+ message);
	}
	public IceOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options) {
		super(message, messageType, optionType, icon, options);
		logger.info("Launching IceOptionPane - "+ message);
	}	
	public IceOptionPane(Object message, int messageType, int optionType, Icon icon, Object[] options, Object initialValue) {
		super(message, messageType, optionType, icon, options, initialValue);
		logger.info("Launching IceOptionPane - "+ message);
	}
	
	// ----------------------------------------------------------------------------------------------------



    /**
     * Brings up a modal dialog built from the given {@code JOptionPane}
     * constructor arguments. The dialog is parented to the application frame
     * and positioned relative to {@code parentComponent} when one is given.
     * A "waiting for input" status is shown while the dialog is open.
     *
     * @param title   the title string for the dialog
     * @param parentComponent the component the dialog is positioned relative to;
     *			may be {@code null}
     * @param o the arguments passed to the {@code JOptionPane} constructor
     * @return an integer indicating the option chosen by the user,
     *		or {@code CLOSED_OPTION}
     *		if the user closed the dialog
     */
    private static int showDialog(String title, final Component parentComponent, Object...o) {
       	// Shown before the pane is built and hidden after the modal dialog returns, under the same
       	// owner ID, so the two calls must stay paired.
       	IceProgressManager.displayStatusMessage("Waiting for User Input...", IceProgressManager.ICEProgressStatusOwnerID.WAITING_FOR_INPUT);
        JOptionPane pane;
        Object[] options = null;
        // The argument count picks the matching JOptionPane constructor. Positions are fixed: o[0]
        // message, o[1] messageType, o[2] optionType, o[3] Icon, o[4] Object[] options, o[5]
        // initialValue. A wrong type at any position throws ClassCastException. More than six
        // arguments fall back to an empty pane.
        switch (o.length) {
        case 0:
        	pane = new JOptionPane();
        	break;
        case 1:
        	pane = new JOptionPane(o[0]);
        	break;
        case 2:
        	pane = new JOptionPane(o[0], (Integer)(o[1]));
        	break;
        case 3:
        	pane = new JOptionPane(o[0], (Integer)(o[1]), (Integer)(o[2]));
        	break;
        case 4:
        	pane = new JOptionPane(o[0], (Integer)(o[1]), (Integer)(o[2]), (Icon)(o[3]));
        	break;
        case 5:
        	// Kept so the chosen option object can be turned back into an index below.
        	options = (Object[])o[4];
        	pane = new JOptionPane(o[0], (Integer)(o[1]), (Integer)(o[2]), (Icon)(o[3]), options);
        	break;
        case 6:
        	options = (Object[])o[4];
        	pane = new JOptionPane(o[0], (Integer)(o[1]), (Integer)(o[2]), (Icon)(o[3]), options, o[5]);
        	break;
    	default:
    		pane = new JOptionPane();
    }

        // The owner is always the application frame. parentComponent only affects where the dialog
        // appears. This is JOptionPane's createDialog, because pane is a plain JOptionPane.
        JDialog dialog = pane.createDialog(IceApp.getAAppFrame(), title);
        if (parentComponent != null) {
        	dialog.setLocationRelativeTo(parentComponent);
        }
        // Modal, so setVisible blocks until a button or the close box hides the dialog; only then
        // is getValue meaningful.
        dialog.setModal(true);
        dialog.setVisible(true);

        Object selectedValue = pane.getValue();
       	IceProgressManager.hideStatusWindow(IceProgressManager.ICEProgressStatusOwnerID.WAITING_FOR_INPUT);

        // A null value means the window was closed without pressing a button.
        if(selectedValue == null)
            return CLOSED_OPTION;
        // Without custom options, the look and feel buttons store an Integer such as YES_OPTION,
        // which is returned as is.
        if(options == null) {
            if(selectedValue instanceof Integer)
            	return ((Integer)selectedValue).intValue();
            return CLOSED_OPTION;
        }
        // With custom options, the result is the index of the chosen object, matched with equals.
        // For example, with options {"Save", "Discard"}, pressing Discard returns 1. A value
        // matching no option gives CLOSED_OPTION.
        int i = 0, n = options.length;
        for(i=0; i < n; i++) {
            if(options[i].equals(selectedValue))
                return i;
        }
        return CLOSED_OPTION;
    }
    
    
    /**
     * Brings up a yes/no question dialog, optionally offering a
     * "Don't ask me again" check box.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param rememberOption whether to show the "Don't ask me again" check box
     * 		
     * @return an integer indicating the option selected by the user
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     *
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showConfirmDialog(Component parentComponent,
        Object message, boolean rememberOption)
    throws HeadlessException {
        // Routed through showOptionDialog so the check box can be added. The result can therefore
        // also be YES_REMEMBER or NO_REMEMBER.
        logger.info("Opening IceOptionPane::ConfirmDialog-message:" + message);
    	return showOptionDialog(parentComponent, message,
    			UIManager.getString("OptionPane.titleText"), YES_NO_OPTION,
    			QUESTION_MESSAGE, null, null, null, rememberOption);
    }

    
    /**
     * Brings up a question dialog with yes, no and cancel choices,
     * titled "Select an Option".
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @return an integer indicating the option selected by the user
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     *
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showConfirmDialog(Component parentComponent,
        Object message)
    throws HeadlessException {
        logger.info("Opening IceOptionPane::ConfirmDialog-message:" + message);
    	// messageType comes before optionType, the order the JOptionPane constructor expects, not
    	// the order of this method's parameters.
    	return showDialog("Select an Option", parentComponent, message, QUESTION_MESSAGE, YES_NO_CANCEL_OPTION);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title   the title string for the dialog
     * @param optionType         an integer designating the options available
     * 		
     * @return an integer indicating the option selected by the user
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     *
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showConfirmDialog(Component parentComponent,
        Object message, String title, int optionType)
    	    throws HeadlessException {
        logger.info("Opening IceOptionPane::ConfirmDialog-message:" + message);
        return showDialog(title, parentComponent, message, QUESTION_MESSAGE, optionType);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter, where the
     * <code>messageType</code>
     * parameter determines the icon to display.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the look and feel.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title the title string for the dialog
     * @param optionType         an integer designating the options available
     * 		
     * @param messageType an integer designating the kind of message this is;
     *		primarily used to determine the icon from the pluggable
     *		Look and Feel: <code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *              <code>WARNING_MESSAGE</code>,
     *              <code>QUESTION_MESSAGE</code>,
     *		or <code>PLAIN_MESSAGE</code>
     *@return an integer indicating the option selected by the user
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     *
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showConfirmDialog(Component parentComponent,
        Object message, String title, int optionType,
        int messageType) throws HeadlessException {
        logger.info("Opening IceOptionPane::ConfirmDialog-message:" + message);
       	// Same reordering as above: messageType, then optionType.
       	return showDialog(title, parentComponent, message, messageType, optionType);
    }

    /**
     * Brings up a dialog where the number of choices is determined
     * by the <code>optionType</code> parameter, where the
     * <code>messageType</code>
     * parameter determines the icon to display.
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the look and feel.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title the title string for the dialog
     * @param optionType         an integer designating the options available
     * 		
     * @param messageType an integer designating the kind of message this is;
     *		primarily used to determine the icon from the pluggable
     *		Look and Feel: <code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *		or <code>PLAIN_MESSAGE</code>
     * @param icon the icon to display in the dialog
     * @return an int indicating the option selected by the user
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     *
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showConfirmDialog(Component parentComponent,
        Object message, String title, int optionType, int messageType,
        Icon icon) throws HeadlessException {
        logger.info("Opening IceOptionPane::ConfirmDialog-message:" + message);
       	return showDialog(title, parentComponent, message, messageType, optionType, icon);
    }


    
    
    /**
     * Brings up a dialog where the number of choices is defined by
     * the <code>optionType</code> parameter.
     *
     * If the <code>optionType</code> parameter is
     * <code>YES_NO_OPTION</code>, or <code>YES_NO_CANCEL_OPTION</code>
     * and the <code>options</code> parameter is <code>null</code>,
     * then the options are
     * supplied by the look and feel.
     * <p>
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the look and feel.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title the title string for the dialog
     * @param optionType an integer designating the options available;
     * @param messageType an integer designating the kind of message this is;
     *		primarily used to determine the icon from the pluggable
     *		Look and Feel: <code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *		or <code>PLAIN_MESSAGE</code>
     * @param icon the icon to display in the dialog
     * @param options an array of objects indicating the possible choices
     *		the user can make; if the objects are components, they
     *		are rendered properly; non-<code>String</code> 
     *		objects are
     *		rendered using their <code>toString</code> methods;
     *		if this parameter is <code>null</code>,
     *		the options are determined by the Look and Feel
     * @param initialValue the object that represents the default selection
     *		for the dialog; only meaningful if <code>options</code>
     * 		is used; can be <code>null</code>
     * @return an integer indicating the option chosen by the user,
     *		or <code>CLOSED_OPTION</code> if the user closed
     *		the dialog
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     *
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showConfirmDialog(Component parentComponent,
        Object message, String title, int optionType, int messageType,
        Icon icon, Object[] options, Object initialValue) throws HeadlessException {
        logger.info("Opening IceOptionPane::ConfirmDialog-message:" + message);
       	// Eight arguments after the title and parent reach the six-argument case, so options and
       	// initialValue are honoured.
       	return showDialog(title, parentComponent, message, messageType, optionType, icon, options, initialValue);
    }

    
	/**
	 * style takes Font style bits (PLAIN, BOLD, ITALIC) and size is in points. A null family name
	 * leaves the face to AWT's default font.
	 */
	public static void showMessageDialog(Component parentComponent,
			String message, int style, int size) {
		logger.info("Opening IceOptionPane::MessageDialog-message:" + message);
		JLabel label = new JLabel(message);
		label.setFont(new Font(null, style, size));
		showDialog("Message", parentComponent, label, INFORMATION_MESSAGE);

	}
	

	
	/**
     * Shows a message dialog parented
     * to <code>parentComponent</code>.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param message the <code>Object</code> to display
     * @param title   the <code>String</code> to display in
     *                          the dialog title bar
     * @param messageType    the type of message that is to be displayed:
     *				<code>ERROR_MESSAGE</code>,
     *				<code>INFORMATION_MESSAGE</code>,
     *				<code>WARNING_MESSAGE</code>,
     *				<code>QUESTION_MESSAGE</code>,
     *				or <code>PLAIN_MESSAGE</code>
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     * 		<code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static void showMessageDialog(Component parentComponent,
                                         Object message, String title, int messageType)
                    throws HeadlessException {
    	logger.info("Opening IceOptionPane::MessageDialog-message:" + message);
        // With no option type, the pane uses JOptionPane's default buttons. The result is
        // discarded.
        showDialog(title, parentComponent, message, messageType);
    }    
    

    
    /**
     * Shows a message dialog parented
     * to <code>parentComponent</code> that displays the given objects.
     *
     * @param parentComponent  the parent <code>Component</code> for the dialog
     * @param title the <code>String</code> to display
     *                          in the dialog title bar
     * @param messageType    the type of message to display:
     *				<code>ERROR_MESSAGE</code>,
     *				<code>INFORMATION_MESSAGE</code>,
     *				<code>WARNING_MESSAGE</code>,
     *				<code>QUESTION_MESSAGE</code>,
     *				or <code>PLAIN_MESSAGE</code>
     * @param message the objects to display
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     * 		<code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static void showMessageDialog(Component parentComponent,
				String title, int messageType, Object ... message)
                    throws HeadlessException {
    	logger.info("Opening IceOptionPane::MessageDialog-message:" + message);
        // The array goes in as a single vararg element, so o is {array, messageType} and
        // JOptionPane stacks the elements vertically.
        showDialog(title, parentComponent, message, messageType);
    }

    

    /**
     * Brings up a message dialog with the given title, message type and icon.
     *
     * @param parentComponent determines the <code>Frame</code>
     *			in which the dialog is displayed; if
     *			<code>null</code>, or if the
     *			<code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *                  default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static void showMessageDialog(Component parentComponent,
					 Object message, String title,
					 int messageType,
					 Icon icon)
						throws HeadlessException {
    	logger.info("Opening IceOptionPane::MessageDialog-message:" + message);
    	// Passing YES_NO_OPTION gives this message dialog Yes and No buttons. Which one is pressed
    	// is ignored.
    	showDialog(title, parentComponent, message, messageType, JOptionPane.YES_NO_OPTION, icon);
    }    

    
    
    
    
    

    /**
     * Appends the check box below the pane's existing content. It must run before the dialog is
     * shown, and the dialog must be packed again afterwards to make room.
     */
    private void setupRemember(){
    	remember = new JCheckBox("Don't ask me again");
    	this.add(remember);
    }
    
	/**
	 * Maps YES_OPTION or NO_OPTION to YES_REMEMBER or NO_REMEMBER when the check box is ticked.
	 * Cancel, closed, null and non-Integer values pass through unchanged. The closing listener
	 * reads the event's new value, not this method, so closing is unaffected.
	 */
	@Override
	public Object getValue() {
		Object ret = super.getValue();
		if(ret != null)
		{
			//check for the YES/NO buttons already
			if(remember != null)
			{
				if(ret instanceof Integer)
				{
			    	if(remember != null)
			    	{
			    		int n = (Integer)ret;
			    		if(n == JOptionPane.YES_OPTION && remember.isSelected())
			    		{
			    			ret = YES_REMEMBER;
			    		}
			    		else if(n == JOptionPane.NO_OPTION && remember.isSelected())
			    		{
			    			ret = NO_REMEMBER;
			    		}
			    	}
				}
			}
		}
		return ret;
	}
    
    /**
     * Brings up a dialog with a specified icon, where the initial
     * choice is determined by the <code>initialValue</code> parameter and
     * the number of choices is determined by the <code>optionType</code>
     * parameter.
     * <p>
     * If <code>optionType</code> is <code>YES_NO_OPTION</code>, or
     * <code>YES_NO_CANCEL_OPTION</code>
     * and the <code>options</code> parameter is <code>null</code>,
     * then the options are supplied by the look and feel.
     * <p>
     * The <code>messageType</code> parameter is primarily used to supply
     * a default icon from the look and feel.
     *
     * @param parentComponent determines the <code>Frame</code>
     *			in which the dialog is displayed; if <code>null</code>,
     * 			or if the <code>parentComponent</code> has no
     * 			<code>Frame</code>, a
     *                  default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @param title     the title string for the dialog
     * @param optionType an int designating the options available on the dialog:
     *			<code>YES_NO_OPTION</code>, or
     *			<code>YES_NO_CANCEL_OPTION</code>
     * @param messageType an int designating the kind of message this is,
     *		primarily used to determine the icon from the pluggable
     *		Look and Feel: <code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *		or <code>PLAIN_MESSAGE</code>
     * @param icon the icon to display in the dialog
     * @param options an array of objects indicating the possible choices
     *			the user can make; if the objects are components, they
     *			are rendered properly; non-<code>String</code> 
     *			objects are
     *			rendered using their <code>toString</code> methods;
     *			if this parameter is <code>null</code>, 
     *			the options are determined by the Look and Feel
     * @param initialValue the object that represents the default selection
     *			for the dialog; only meaningful if <code>options</code>
     * 			is used; can be <code>null</code>
     * @param rememberOption whether to show the "Don't ask me again" check box
     * @return an int indicating the option chosen by the user,
     *		or <code>CLOSED_OPTION</code> if the user closed the dialog
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static int showOptionDialog(Component parentComponent,
			Object message,
			String title, int optionType,
			int messageType, Icon icon,
			Object[] options, Object initialValue, boolean rememberOption) throws HeadlessException {
    	

    logger.info("Opening IceOptionPane-message:" + message);
    
    IceOptionPane pane = new IceOptionPane(message, messageType,
					       optionType, icon,
					       options, initialValue);
    
    pane.setInitialValue(initialValue);
    
    // Takes the text orientation from the parent, or from the root frame when there is none, so
    // right-to-left layouts match the caller.
    Component rf = (parentComponent == null ? getRootFrame() : parentComponent);
    pane.setComponentOrientation(rf.getComponentOrientation());

    // The decoration style follows the message type. Unknown types get the plain style.
    int style = styleFromMessageType(messageType);
    // Uses the private three-argument createDialog. Its owner is the nearest Frame or Dialog above
    // parentComponent, not the application frame as in showDialog.
    IceDialog dialog = pane.createDialog(parentComponent, title, style);

    GuiUtilities.setLocationToCenter(dialog);
    
    // Gives the initial option focus before the dialog opens.
    pane.selectInitialValue();
    dialog.setModal(true);    
    // The dialog was already packed inside createDialog, so it is packed again here to fit the
    // added check box.
    if(rememberOption){
        pane.setupRemember();
        dialog.pack();
    }


    
    // Blocks until the property listener or the close box hides the dialog. toFront and dispose
    // run only after that.
    dialog.setVisible(true);
    dialog.toFront();
    dialog.dispose();

    
    // This is the overridden getValue, so remembered answers come back as YES_REMEMBER or
    // NO_REMEMBER.
    Object selectedValue = pane.getValue();

    if(selectedValue == null)
        return CLOSED_OPTION;
    // Without options the Integer result passes straight through, including the remember codes.
    if(options == null) {
        if(selectedValue instanceof Integer)
            return ((Integer)selectedValue).intValue();
        return CLOSED_OPTION;
    }
    // Same option-to-index lookup as in showDialog.
    int i = 0, n = options.length;
    for(i=0; i < n; i++) {
        if(options[i].equals(selectedValue))
            return i;
    }
    return CLOSED_OPTION;
}
    
	
    
    
    
     /**
     * Returns the style suitable for the corresponding
     * primordial message type.
     */
    private static int styleFromMessageType(int messageType) {
	// Any value not listed, including PLAIN_MESSAGE, maps to PLAIN_DIALOG.
	switch (messageType) {
	case ERROR_MESSAGE:
	    return JRootPane.ERROR_DIALOG;
	case QUESTION_MESSAGE:
	    return JRootPane.QUESTION_DIALOG;
	case WARNING_MESSAGE:
	    return JRootPane.WARNING_DIALOG;
	case INFORMATION_MESSAGE:
	    return JRootPane.INFORMATION_DIALOG;
	case JOptionPane.PLAIN_MESSAGE:
	default:
	    return JRootPane.PLAIN_DIALOG;
	}
    }


	/**
	 * The covariant return type gives callers an IceDialog. Both public overloads always use the
	 * plain style.
	 */
	@Override
	public IceDialog createDialog(Component parentComponent, String title)
			throws HeadlessException {
		
		return createDialog(parentComponent, title, JRootPane.PLAIN_DIALOG);

	}
	
	@Override
	public IceDialog createDialog(String title)
	throws HeadlessException {
		
		return createDialog(null, title, JRootPane.PLAIN_DIALOG);
	
	}


	/**
	 * getIceWindowForComponent returns only a Frame or a Dialog, so the cast in the else branch
	 * holds.
	 */
	@SuppressWarnings("serial")
	private IceDialog createDialog(Component parentComponent, String title, int style)
			throws HeadlessException {
		Window window = getIceWindowForComponent(parentComponent);
		final IceDialog dialog;
		
		if (window instanceof Frame) {
			IceDialog d = new IceDialog((Frame) window, title, true);		
			dialog = d;
		} else {
			IceDialog d = new IceDialog((Dialog) window, title, true);
			dialog = d;
		}
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(this, BorderLayout.CENTER);

		// Packed before positioning so centring uses the final size. A null parent centres the
		// dialog on the screen.
		dialog.setResizable(false);
		dialog.pack();
		dialog.setLocationRelativeTo(parentComponent);

		// windowClosing stores null, which the show methods report as CLOSED_OPTION.
		// componentShown resets the value each time the dialog appears, so a reused dialog does
		// not start with the previous answer.
		class Closer extends WindowAdapter implements ComponentListener {
			public void windowClosing(WindowEvent e) {
				setValue(null);
			}
			public void componentHidden(ComponentEvent e) {
			}
			public void componentMoved(ComponentEvent e) {
			}
			public void componentResized(ComponentEvent e) {
			}
			public void componentShown(ComponentEvent e) {
				// reset value to ensure closing works properly					
				setValue(JOptionPane.UNINITIALIZED_VALUE);
			}
			protected boolean gotFocus = false;
			public void windowGainedFocus(WindowEvent we) {
				// Once window gets focus, set initial focus
				if (!gotFocus) {
					selectInitialValue();
					gotFocus = true;
				}
			}
		}
		Closer closer = new Closer();
		dialog.addWindowListener(closer);
		dialog.addComponentListener(closer);

		// This listener only hides the dialog for a real choice. null, set when the window closes,
		// and UNINITIALIZED_VALUE, set when it is shown, are ignored. It stays attached to this
		// pane, so each createDialog call adds one more.
		this.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Let the defaultCloseOperation handle the closing
				// if the user closed the window without selecting a button
				// (newValue = null in that case). Otherwise, close the dialog.
				if (dialog.isVisible() &&
						e.getSource() == IceOptionPane.this
						&& (e.getPropertyName().equals(VALUE_PROPERTY))
						&& e.getNewValue() != null
						&& e.getNewValue() != JOptionPane.UNINITIALIZED_VALUE) {
					dialog.setVisible(false);
				}
			}
		});
		return dialog;
	}

	/**
	 * Walks up the parents to the nearest Frame or Dialog. When the chain ends at null, the root
	 * frame is used. Recursion depth equals the nesting depth.
	 */
	private static Window getIceWindowForComponent(Component parentComponent)
			throws HeadlessException {
		if (parentComponent == null)
			return getRootFrame();
		if (parentComponent instanceof Frame || parentComponent instanceof Dialog)
			return (Window) parentComponent;
		return getIceWindowForComponent(parentComponent.getParent());
	}
    
    
	/**
     * Shows a question-message dialog requesting input from the
     * user. The dialog uses the default frame, or no frame if
     * the default is not set.
     *
     * @param message the <code>Object</code> to display
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     * 		<code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static String showInputDialog(Object message)
    throws HeadlessException {
        // A null parent passes on to the overload that starts the field empty.
        return showInputDialog(null, message);
    }

    
    /**
     * Shows a question-message dialog requesting input from the user,
     * parented to the application frame.
     *
     * @param message  the message to prompt for user input
     * @param initialSelectionValue the value used to initialize the input
     *			field
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static String showInputDialog(Object message, Object initialSelectionValue) {
        logger.info("Launching IceOptionPane::InputDialog - "+ message);
    	return showInputDialog(
    			IceApp.getAAppFrame(), 
    			message, 
    			initialSelectionValue);
    }
    
    /**
     * Shows a question-message dialog requesting input from the
     * user parented to <code>parentComponent</code>.
     * The input field starts empty.
     *   
     * @param parentComponent  the parent <code>Component</code> for the
     *                                  dialog
     * @param message  the message to prompt for user input
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static String showInputDialog(Component parentComponent,
                                           Object message)
	throws HeadlessException {
        logger.info("Launching IceOptionPane::InputDialog - "+ message);
    	// "" starts the input field empty.
    	return showInputDialog(parentComponent, message, "");
    }

    /**
     * Shows a question-message dialog requesting input from the
     * user parented to <code>parentComponent</code>.
     * The input value will be initialized to <code>initialSelectionValue</code>.
     *   
     * @param parentComponent  the parent <code>Component</code> for the
     *                                  dialog
     * @param message  the message to prompt for user input
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static String showInputDialog(Component parentComponent,
            Object message, Object initialSelectionValue) {
    	logger.info("Launching IceOptionPane::InputDialog - "+ message);
    	// Its toString() becomes the initial text; a null initialSelectionValue starts the field empty.
    	return showInputDialog(parentComponent, message, "Input", QUESTION_MESSAGE, initialSelectionValue == null ? null : initialSelectionValue.toString());
    }

    /**
     * Shows an input dialog with the specified message and input field
     * as well as custom title and initially selected value.
     * <code>message</code> is of an array type, it is rendered as an array of
     * <code>Strings</code> vertically.
     *
     * @param parentComponent determines the <code>Frame</code> in which the
     *                          dialog is displayed;  if <code>null</code>,
     *                          or if the <code>parentComponent</code> has no
     *                          <code>Frame</code>, a default <code>Frame</code>
     *                          is used
     * @param message  the message to prompt for user input
     * @param initialSelectionValue the value used to initialize the input
     *		field
     * @return user's input, or <code>null</code> meaning the user
     *			cancelled the input
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     */
    public static String showInputDialog(Component parentComponent,
                                           Object message, String title, int messageType,
                                           String initialSelectionValue)
                    				throws HeadlessException {
        logger.info("Launching IceOptionPane::InputDialog - "+ message);
        // Delegates to JOptionPane's own input dialog, so no status message or IceDialog is used.
        // With no selection values it uses a text field, whose result is a String or null on
        // cancel.
        return (String)JOptionPane.showInputDialog(parentComponent, message, title,
                messageType, null,
                null, initialSelectionValue);
    }
    
    /**
     * Shows a dialog requesting input from the user parented to
     * <code>parentComponent</code> with the
     * dialog having the title <code>title</code>
     * and message type <code>messageType</code>.
     *
     * @param parentComponent  the parent <code>Component</code> for the
     *                                  dialog
     * @param message the <code>Object</code> to display
     * @param title   the <code>String</code> to display in the
     *                                  dialog title bar
     * @param messageType the type of message that is to be displayed:
     *		<code>ERROR_MESSAGE</code>,
     *		<code>INFORMATION_MESSAGE</code>,
     *		<code>WARNING_MESSAGE</code>,
     *		<code>QUESTION_MESSAGE</code>,
     *		or <code>PLAIN_MESSAGE</code>
     * @param icon the <code>Icon</code> image to display
     * @param selectionValues an array of <code>Objects</code> that
     *			gives the possible selections
     * @param initialSelectionValue the value used to initialize the input
     *				field
     * @return the selected value, or <code>initialSelectionValue</code> if
     *		the user did not confirm the selection
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     */
    public static Object showInputDialog(Component parentComponent,
                                           Object message, String title, int messageType, Icon icon,
                                           Object[] selectionValues, Object initialSelectionValue)
                    				throws HeadlessException {
    	// Without selection values this falls back to the text-field dialog and drops the icon.
    	// A null initialSelectionValue then starts the field empty.
    	if(selectionValues == null)
        	return showInputDialog(parentComponent, message, title,
        			messageType, initialSelectionValue == null ? null : initialSelectionValue.toString());
    	logger.info("Launching IceOptionPane::InputDialog - "+ message);
        // Cancelling or closing returns initialSelectionValue, not null as the text-field version
        // does.
        Object selectedValue = initialSelectionValue;
        @SuppressWarnings("rawtypes")
		JComboBox box = new JComboBox(selectionValues);
        box.setSelectedItem(initialSelectionValue);
        
        // Two-row grid: the message above, the combo box below. The message is shown through
        // toString(), so a component passed as message appears only as text.
        JPanel p = new JPanel(new GridLayout(2, 1));
        
        p.add(new JLabel(message.toString()));
        p.add(box);

        int result = showDialog(title, parentComponent, p, messageType, OK_CANCEL_OPTION, icon);

        // Only OK (0) takes the combo selection. Cancel and CLOSED_OPTION keep the initial value.
        if (result == JOptionPane.OK_OPTION) {
        	selectedValue = box.getSelectedItem();
        }

        return selectedValue;
    }
    
	 /**
     * Brings up an information-message dialog titled "Message".
     *
     * @param parentComponent determines the <code>Frame</code>
     *			in which the dialog is displayed; if
     *			<code>null</code>, or if the
     *			<code>parentComponent</code> has no
     *			<code>Frame</code>, a
     *                  default <code>Frame</code> is used
     * @param message   the <code>Object</code> to display
     * @exception HeadlessException if
     * 		<code>GraphicsEnvironment.isHeadless</code> returns
     *          <code>true</code>
     * @see java.awt.GraphicsEnvironment#isHeadless
     */
    public static void showMessageDialog(Component parentComponent,
					 Object message)
					throws HeadlessException {
    	logger.info("Opening IceOptionPane::MessageDialog-message:" + message);
    	// long text is shown in a scrollable text area
		if (message instanceof String) {

			JTextArea textArea = new JTextArea();

			// Splits on \n or \r\n. Trailing empty lines are dropped by split and are not counted.
			String[] lines = ((String) message).split("\\r?\\n");
			int numberOfLines = 0 + lines.length;
			int maxRows = 20;

			// Example: a 25-line string gets a read-only 20-row by 80-column scrolling area, while
			// a 20-line string is shown as a plain message.
			if (numberOfLines > maxRows) {

				textArea.setEditable(false);
				textArea.setText((String) message);
				// Always 20 here, since this branch runs only above maxRows.
				textArea.setRows(Math.min(numberOfLines, maxRows));
				textArea.setColumns(80);

				JScrollPane msgPane = new JScrollPane(textArea);
				msgPane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

				msgPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
				msgPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

				// Copies the panel colour into a plain Color. Unlike the look and feel's
				// UIResource value, a plain Color is not replaced when the text area's UI
				// reinstalls its defaults. Alpha is dropped.
				Color defaultBkColor = (Color) UIManager
						.get("Panel.background");
				textArea.setBackground(new Color(defaultBkColor.getRed(),
						defaultBkColor.getGreen(), defaultBkColor.getBlue()));

				showDialog("Message", parentComponent,
						msgPane, INFORMATION_MESSAGE);

			} else {
				showDialog("Message", parentComponent, message,
						INFORMATION_MESSAGE);
			}

		} else {
			showDialog("Message", parentComponent, message, INFORMATION_MESSAGE);
		}
    }
	 
    
}
