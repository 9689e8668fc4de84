/*
 * Shows a dialog with the detected RAM, the -Xmx value in ICEbox.vmoptions and an editable
 * recommended heap size. On OK it writes the chosen heap and a perm-gen size into ICEbox.vmoptions
 * and ICEcad.vmoptions. The constructor builds the whole panel through init before showing the
 * window. OK checks the text against a range derived from total RAM and a 32-bit cap, passes the
 * file writes to a background thread and hides the dialog. Invalid input shows an error stating
 * the accepted range.
 */
package net.lanmerex.icebox;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.IceApp;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.SystemInformationUtilities;

public class MemoryUI extends IceDialog
{
	private JTextField newAssignT = new JTextField(6);
    private JCheckBox permGenCheckBox;
    private JButton cancel = new JButton("Cancel");
	private JButton ok = new JButton("OK");

	/**
	 * Heap ceiling applied whenever is32Bit is true.
	 */
	public final long MAX_MEMORY_32 = 1100;
	/**
	 * Read once per dialog; init treats zero or less as undetected and otherwise shows it in MB.
	 */
	public final long MAX_MEMORY = SystemInformationUtilities.getSystemValue("getTotalPhysicalMemorySize"); //Total RAM
	public final long MIN_MEMORY = 650;

	private static final int MAX_PERM = 128;
	private static final int MIN_PERM = 96;
	
	private static final String MAX_HEAP_SIZE_TAG = "-Xmx";
	private static final String MAX_PERM_SIZE_TAG = "-XX:MaxPermSize=";
	
    /**
     * Field initializers run before the constructor body, so this is read from ICEbox.vmoptions
     * before init; it is -1 when the tag is absent.
     */
    private final int initialPerm = getCurrentPermGen();

	private final String ICEBOX_VM = "ICEbox.vmoptions";
	private final String ICECAD_VM = "ICEcad.vmoptions";

	/**
	 * Megabytes held back from total RAM, used in both the accepted range and the recommendation.
	 */
	final int LOWEST_MEMORY_RESERVE = 150;

	public MemoryUI()
	{
		super();		
	}

	public MemoryUI(char par)
	{
		super(IceApp.getAAppFrame()); //Creates new dialog with the application frame as owner
		GuiUtilities.setLocationToCenter(this);
		getContentPane().setLayout(new BorderLayout());

		JLabel calculationLabel = new JLabel("Calculating Memory Settings...");
		calculationLabel.setHorizontalAlignment(JLabel.CENTER);
		getContentPane().add(calculationLabel, BorderLayout.CENTER);
		setTitle("Configure ICE Memory");

		// Only 'b' makes the dialog modal, in which case setVisible below blocks until the dialog
		// is hidden.
		if(par == 'b')
			setModal(true);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// init replaces the placeholder label with the finished panel through removeAll, so
		// setVisible has to come after it.
		init(); //shows memory now
		setVisible(true);
	}

	public MemoryUI getMemoryUI() { return this; }

	private void init()
	{
		setResizable(false);
		GuiUtilities.setLocationToCenter(this);

		long recommendedMemory = getRecommendedMemory();

		JPanel holder = new JPanel(); //Panel holding all the components
		JPanel buttons = new JPanel();

		buttons.add(ok);
		buttons.add(cancel);

		GridBagLayout bl = new GridBagLayout();
		// Rows start at 1: detected RAM, current allocation and the recommended value take rows 1
		// to 3, the checkbox takes row 4 when shown, and the restart note takes the next row.
		bl.rowHeights = new int[]{0, 25, 25, 25, 25};
		holder.setLayout(bl);
		GridBagConstraints c = new GridBagConstraints();

		c.gridheight = 1;
		c.anchor=GridBagConstraints.WEST;

		int i = 1;
		c.gridx = 0;
		c.gridy = i++;

		JLabel totalMemoryINFO = new JLabel();
		if (MAX_MEMORY <= 0)
		{
			totalMemoryINFO.setText("ICE could not detect the amount of memory on this system.");
		}
		else
		{
			totalMemoryINFO.setText("ICE has detected " + MAX_MEMORY + " MB of memory on this system.");
		}

		holder.add(totalMemoryINFO, c);
		c.gridy = i++;

		JPanel allocatedMemoryPanel = new JPanel();
		allocatedMemoryPanel.setLayout(new FlowLayout());
		MemoryReader memReader = new MemoryReader(ICEBOX_VM);
		allocatedMemoryPanel.add(new JLabel("The current amount of allocated memory is: "));
		allocatedMemoryPanel.add(new JLabel("" + memReader.readMemoryFromFile()));
		allocatedMemoryPanel.add(new JLabel(" MB"));
		holder.add(allocatedMemoryPanel, c);
		c.gridy = i++;

		JPanel totalMemory = new JPanel(); //Provides option to the user to set their own memory.
		totalMemory.setLayout(new FlowLayout());
		totalMemory.add(new JLabel("The recommended amount of allocated memory is: "));
		newAssignT.setText(recommendedMemory + "");
		totalMemory.add(newAssignT);
		totalMemory.add(new JLabel("MB"));
		holder.add(totalMemory, c);
				
		addPermGenCheckBox(holder, c);
		c.gridy++;

		holder.add(new JLabel("You must restart ICE before any changes will take effect."), c);

		ok.addActionListener(new ApplyNewMemoryAction());

		cancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setVisible(false);
			}
		});

		getContentPane().removeAll();
		getContentPane().add(holder, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}
	
    protected void addPermGenCheckBox(JPanel holder, GridBagConstraints c)
    {
    	// The checkbox is skipped on a 64-bit JVM whose current perm size is above 128;
    	// permGenCheckBox then stays null, so OK keeps that size.
    	if(!is32Bit() && initialPerm > MAX_PERM)
    		return;
    	
        c.gridy++;
        Insets insets = c.insets;
        // Indents only the checkbox; the saved insets are restored afterwards so later rows are
        // not shifted.
        c.insets = new Insets(0, 40, 10, 0);
        
        // Pre-checked only when the file already holds exactly 128.
        boolean initialSelection = initialPerm == MAX_PERM;
        
        permGenCheckBox = new JCheckBox("Increase Memory for Catalogs", initialSelection);
        holder.add(permGenCheckBox, c);
        
        c.insets = insets;
    }

    protected int getCurrentPermGen()
    {
    	return (int) new MemoryReader(ICEBOX_VM).readMemoryFromFile(MAX_PERM_SIZE_TAG);
    }
	
	private long getRecommendedMemory()
	{
		// Subtracts half of the span above 650 from total RAM, then the reserve; 8192 MB gives
		// 8192 - 3771 - 150 = 4271. On a 32-bit JVM anything above 1100 becomes 1100.
		long recommendedMemory = MAX_MEMORY - ((MAX_MEMORY-MIN_MEMORY)/2) - LOWEST_MEMORY_RESERVE;

		if(isMemoryValidFor32Bit(recommendedMemory))
		{
    		recommendedMemory = MAX_MEMORY_32;
		}
		
		return recommendedMemory;
	}

	

	private boolean checkInteger(String s)
	{
	    try
	    {
	    	int i = Integer.parseInt(s);

	    	// Accepts 650 up to total RAM minus 150, and at most 1100 on 32-bit; with 4096 MB
	    	// total the limit is 3946. When RAM is undetected the upper bound is negative, so
	    	// every value is rejected.
	    	if(i < MIN_MEMORY || i > (MAX_MEMORY - LOWEST_MEMORY_RESERVE) || isMemoryValidFor32Bit(i))
	    		return false;
	    	
	    	return true;
	    }
	    catch (NumberFormatException nfe){}
	    return false;
	}
	
	/**
	 * True when the JVM is 32-bit and the size exceeds the 32-bit cap.
	 */
	private boolean isMemoryValidFor32Bit(long memorySize)
	{
		return is32Bit() && memorySize > MAX_MEMORY_32;
	}

    
	protected boolean is32Bit()
	{
		// Treats any architecture name containing "86" as 32-bit.
		return System.getProperty("os.arch").contains("86");
	}
	
	/**
	 * Takes the value in newAssignT and replaces the maximum memory in ICEbox.vmoptions and ICEcad.vmoptions
	 */
	private final class ApplyNewMemoryAction implements ActionListener
	{
		public void actionPerformed(ActionEvent e) 
		{
			String temp_set = newAssignT.getText();

			if(checkInteger(temp_set))
			{
				final long memSize = Integer.parseInt(temp_set); //The requested heap size

				int permGenBase = shouldIncreasePermGen() ? MAX_PERM : MIN_PERM;
                // The perm size follows the checkbox (128 or 96) only when the current value is at
                // most 128 or absent (-1); a larger existing value is written back unchanged.
                final long permGenSize = initialPerm <= MAX_PERM ? permGenBase : initialPerm;
				
				// Files are rewritten off the event thread, and only when the OS name contains
				// "windows"; the dialog hides without waiting for the writes.
				new Thread("Memory Setter")
				{
					public void run()
					{
						String os = System.getProperty("os.name").toLowerCase();
						if(os.contains("windows"))
						{
							MemoryReader memReader = new MemoryReader(ICEBOX_VM);
							// Each call rewrites the whole file, replacing every line that holds
							// the tag with tag plus value plus "m", e.g. -Xmx1024m; heap and perm
							// are two separate passes over the same file.
							memReader.writeMemoryToFile(memSize, MAX_HEAP_SIZE_TAG);
							memReader.writeMemoryToFile(permGenSize, MAX_PERM_SIZE_TAG);

							MemoryReader memReader2 = new MemoryReader(ICECAD_VM);
							memReader2.writeMemoryToFile(memSize, MAX_HEAP_SIZE_TAG);
							memReader2.writeMemoryToFile(permGenSize, MAX_PERM_SIZE_TAG);
						}
					}
				}.start();	
				setVisible(false);
			}
			else
			{
				// Uses the same upper bound as checkInteger, so the message matches the rule.
				long maxValue = MAX_MEMORY - LOWEST_MEMORY_RESERVE;
				if(isMemoryValidFor32Bit(maxValue))
					maxValue = MAX_MEMORY_32;
				
				IceOptionPane.showMessageDialog(MemoryUI.this, "You must enter a value between " + MIN_MEMORY + " and " + maxValue, "Error - Invalid value", JOptionPane.ERROR_MESSAGE);
			}
		}

		private boolean shouldIncreasePermGen()
		{
			return permGenCheckBox != null && permGenCheckBox.isSelected();
		}
	}
}
