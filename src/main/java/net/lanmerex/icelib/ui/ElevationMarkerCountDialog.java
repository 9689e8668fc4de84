/*
 * Shows a small window where the user sets the number given to the next elevation marker, and
 * stores that choice in the shared counter on Render2D. One instance is created on first use and
 * shown again on later calls, each time refilled from the current counter. As the user types, a
 * preview label shows the marker text for the typed number. A reset button fills in one more than
 * the highest elevation number found in the solution, and the set button writes the typed value
 * back and closes the window.
 */
package net.lanmerex.icelib.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Render2D;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.EnumerationIterator;

/**
 * A very temporary and hacky way to allow the user to set
 * the next elevation # value.
 * 
 * NOT LOCALIZED INTENTIONALLY!!
 */
public class ElevationMarkerCountDialog 
	{			
	// the frame which contains all stuff
	private JFrame dialog = null; 
	
	private Solution solution = null;

	private JTextField elevNumberBox = null;
	private JLabel previewBox = null;
	private int elevationCount = 0;
		
	private static String DIALOG_TITLE = "Elevation Marker Counter";
	private static String DIALOG_TEXT = "Next Elevation Number:";
	private static String TAG = "Tag:";
	
	/**
	 * The single shared instance; it is created lazily and reused, so the frame and its fields
	 * carry over from one call to the next.
	 */
	private static ElevationMarkerCountDialog markerDialog = null;
	
	public static void showDialog(Solution solution) 
		{
		if (markerDialog == null) 
			{
			markerDialog = new ElevationMarkerCountDialog();
			}

		markerDialog.setup(solution);
		}
		
	private ElevationMarkerCountDialog() 
		{
		dialog = new JFrame();
		
		dialog.setAlwaysOnTop(true);
		dialog.setSize(350,150);
		dialog.setResizable(false);
		dialog.getContentPane().add(getMainPanel());
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		dialog.setTitle(DIALOG_TITLE);
		
		Image icon = IceBoxConstants.NEWSTYLE_ICEBOX_IMAGE;
		dialog.setIconImage(icon);
		}
	
	private void setup(Solution solution)
		{
		this.solution = solution;
		// The stored counter holds the last number used, so the suggested value is one more; for
		// example, a counter of 4 shows 5.
		elevationCount = Render2D.elevationCount + 1;
		
		elevNumberBox.setText(elevationCount + "");
		previewBox.setText(ElevationEntity.calcMarkerText(elevationCount));
		// The frame is centred over the main application window each time it is shown.
		dialog.setLocationRelativeTo(IceApp.getAAppFrame());
		dialog.setVisible(true);
		}
	
	private JTextField getElevNumberBox() 
		{
		if(elevNumberBox == null) 
			{
			elevNumberBox = new JTextField(3);
			
			elevNumberBox.addKeyListener(new KeyListener() 
				{
				
				// Recomputes the preview after each key release; if the text is not a whole
				// number, for example empty or "7a", the preview reads "(Not Set)".
				public void keyReleased(KeyEvent e) 
					{
					try 
						{
						int value = Integer.parseInt(elevNumberBox.getText()); 
						previewBox.setText(ElevationEntity.calcMarkerText(value));
						}
					catch (NumberFormatException numbere) 
						{
						previewBox.setText("(Not Set)");
						}
					}
				
				public void keyPressed(KeyEvent e) {	}
				public void keyTyped(KeyEvent e) {	}
				});
			}
		return elevNumberBox;
		}
	
	@SuppressWarnings("serial")
	private JButton getElevNumberResetButton() 
		{
		JButton resetButton = new JButton("Reset");
		resetButton.setToolTipText("Reset count to next highest in solution");
		
		resetButton.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent e) 
				{				
				// Suggests one past the largest elevation number in the solution, so a solution
				// with numbers 2 and 5 gives 6, and one with none gives 1.
				int value = getHighestElevationMarkerNumber(solution)+1;
				elevNumberBox.setText(value + "");
				previewBox.setText(ElevationEntity.calcMarkerText(value));
				}
			});
		
		return resetButton;
		}
	
	/**
	 * Walks every node of the solution breadth-first and keeps the largest elevation number seen,
	 * starting from 0; a null solution or one without elevations returns 0.
	 */
	private static int getHighestElevationMarkerNumber(Solution solution)
		{	
		int count = 0;
		if (solution != null) 
			{
			Iterator iter = new EnumerationIterator<>(solution.breadthFirstEnumeration());
			while (iter.hasNext()) 
				{
				Object obj = iter.next();
				if(obj instanceof ElevationEntity) 
					{
					ElevationEntity elevation = (ElevationEntity) obj;
					if(elevation.getElevationNumber() > count) 
						{
						count = elevation.getElevationNumber();
						}
					}
				}
			}

		return count;
		}
	
	private LayoutManager getPanelLayout() 
		{
		GridBagLayout layout = new GridBagLayout();
		layout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0 };
		layout.columnWidths = new int[] {5, 10, 5, 5, 10, 5, 5, 10, 5};
		// Rows 2 and 4, which hold the controls and the button, take all the extra vertical space.
		layout.rowWeights = new double[] {0.0,0.0,1.0,0.0,1.0 };
		layout.rowHeights = new int[] { 5,10,5,10,5 };
		return layout;
		}
	
	@SuppressWarnings("serial")
	private JPanel getMainPanel() 
		{
		JPanel panel = new JPanel();	
		JLabel dialogTextLabel = new JLabel(DIALOG_TEXT);
		JLabel tagLabel = new JLabel(TAG);
		
		// The preview label is created here before the text box, whose key listener writes to it.
		if(previewBox == null) 
			{
			previewBox = new JLabel();
			}
				
		panel.setLayout(getPanelLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.gridy = 2;
		panel.add(dialogTextLabel, gbc);
		
		gbc.gridx = 4;
		panel.add(getElevNumberBox(), gbc);
		
		gbc.gridx = 5;
		panel.add(getElevNumberResetButton(), gbc);
		
		gbc.gridx = 7;
		panel.add(tagLabel, gbc);
		
		gbc.gridx = 8;
		panel.add(previewBox, gbc);

		// center
		gbc.gridx = 1;
		gbc.gridy = 4;
		gbc.gridwidth = 9;
		panel.add(getOKButton(), gbc);
	
		return panel;		
		}

	@SuppressWarnings("serial")
	private JButton getOKButton() 
		{
		JButton panel = new JButton("Set Counter");
	
		panel.addActionListener(new ActionListener() 
			{
			public void actionPerformed(ActionEvent e) 
				{
				try 
					{
					// Subtract one since that's the count when the next elevationMarker is added.
					Render2D.elevationCount = Integer.parseInt(elevNumberBox.getText()) - 1;
					// The window closes only after a successful parse; if the text is not a number
					// the exception is swallowed, the counter stays as it was and the window stays
					// open.
					dialog.dispose();
					}
				catch (Exception ex) 
					{

					}
				
				}
			});
		return panel;
		}
	
	/**
	 * Shows the window with no solution, so the reset button always suggests 1.
	 */
	public static void main(String[] args) 
		{	
		ElevationMarkerCountDialog.showDialog(null);	
		}
	}
