/*
 * Keeps dealer contact details in a Dealer.properties file under the user registration directory
 * and edits them in a modal dialog. The constructor loads each key's stored "value;row" text into
 * a map of DealerProperty objects; when no file exists, it seeds nine entries from the Solution's
 * attributes instead. showGui builds the dialog through populateGui, which fills two parallel
 * vectors of keys and text fields. The OK handler checks those fields, then okButtonAction writes
 * them back to the Properties object and saves the file, and the values can also be pushed into
 * the Solution through updateSolutionAttributes. The Properties object is static, so every
 * instance and getStringValue share it.
 */
package net.lanmerex.icelib.filehandling;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.FileUtilities;

import org.apache.log4j.Logger;

public class DealerProperties {
  private static Logger logger = Logger.getLogger(DealerProperties.class);
  /**
   * Holds the stored strings; after okButtonAction they end in ";row", while seeded defaults have
   * no suffix.
   */
  private static Properties dealerProp = new Properties();
  
  /** The background colors used for normal and error fields **/
  private static Color ORIGINAL_FIELD_COLOR = Color.WHITE;
  private static Color ERROR_FIELD_COLOR = Color.RED;
  
	private String dirName;
	private String fileLocation;
	private int itemCount;
	@SuppressWarnings("unused")
	private boolean savePropertiesFile = false;
	/**
	 * The single instance created by getInstance.
	 */
	private static DealerProperties dealerProperty;
	/**
	 * Maps each key to a DealerProperty; iteration order is arbitrary, so dialog rows are placed
	 * by each entry's location.
	 */
	private HashMap dealerProperties = new HashMap();
	private File propertiesFile;
	/**
	 * Parallel to textFieldsVector: entry i of each belongs together, and populateGui rebuilds
	 * both.
	 */
	@SuppressWarnings("unchecked")
	private Vector<String> keysVector = new Vector<String>();
	@SuppressWarnings("unchecked")
	private Vector<JTextField> textFieldsVector = new Vector<JTextField>();
  private Solution solution;
  /**
   * True when the file existed at load or a save has succeeded; it decides whether Cancel is
   * offered and whether the apply question is asked.
   */
  private boolean fileExists = false;
  /**
   * When set, updateSolutionAttributes copies the values into the Solution and then clears the
   * flag.
   */
  private boolean applyToOpenIceFile;
  
	/**
	 * Loading happens at once, so solution must be non-null when no file exists, because the
	 * defaults are read from it.
	 */
	public DealerProperties(Solution solution){
		this.solution  = solution;
		loadConfigurationProperties();
	}

	@SuppressWarnings("unchecked")
	private void loadConfigurationProperties() {
		dirName = FileUtilities.getUserRegistrationDirectory();
		fileLocation = dirName + "Dealer.properties";
		propertiesFile = new File(fileLocation);
		fileExists = propertiesFile.exists();
    
		if (dealerPropertiesExists()) {
			try {
				new File(dirName).mkdirs();
				dealerProp.load(new FileInputStream(fileLocation));
				Enumeration keys = dealerProp.keys();
      
				while(keys.hasMoreElements()){
					String key = keys.nextElement()+"";
					String value = dealerProp.get(key)+"";
					// Values are split at the last ';', so earlier semicolons stay in the value:
					// "Main St; Unit 4;2" gives value "Main St; Unit 4" and row 2.
					int pos = value.lastIndexOf(";");
					String valueString;
					String locationString;
					if(pos != -1){
						valueString = value.substring(0,pos);
						locationString = value.substring(pos+1);
					}else{
						valueString = value;
						locationString = 0+"";
					}
					
					// A missing or non-numeric row falls back to 0.
					int location = 0;
					try{
						location =Integer.parseInt(locationString);
					}catch(Exception ex){
						System.out.println("Automatically Generated Exception Log(DealerProperties.java,137)["
								+ ex.getClass() + "]: " + ex.getMessage());
					}
					DealerProperty dp = new DealerProperty(key,valueString,location);
					dealerProperties.put(key, dp);       
				}
      
			} catch (FileNotFoundException e) {
				logger.error("FileNotFoundException: " + e.getMessage() + " occured in loadConfigurationProperties[DealerProperties]", e);
			} catch (IOException e) {
				logger.error("IOException: " + e.getMessage() + " occured in loadConfigurationProperties[DealerProperties]", e);
			}
		}
    else {
      // make up a file with default values
      DealerProperty dp = new DealerProperty("DealerName", solution.getAttributeValueAsString("DealerName") + " ", 1);
      // Each seeded value gets a trailing space and rows run from 1 to 9. Nothing is written to
      // disk here; the file is written only through save.
      dealerProperties.put("DealerName", dp);
      dealerProp.put("DealerName", dp.getValue());
      
      dp = new DealerProperty("DealerAddress", solution.getAttributeValueAsString("DealerAddress") + " ", 2);
      dealerProperties.put("DealerAddress", dp);
      dealerProp.put("DealerAddress", dp.getValue());
      
      dp = new DealerProperty("DealerCity", solution.getAttributeValueAsString("DealerCity") + " ", 3);
      dealerProperties.put("DealerCity", dp);
      dealerProp.put("DealerCity", dp.getValue());
      
      dp = new DealerProperty("DealerCity", solution.getAttributeValueAsString("DealerProvince") + " ", 4);
      dealerProperties.put("DealerProvince", dp);
      dealerProp.put("DealerProvince", dp.getValue());
      
      dp = new DealerProperty("DealerPostalCode", solution.getAttributeValueAsString("DealerPostalCode") + " ", 5);
      dealerProperties.put("DealerPostalCode", dp);
      dealerProp.put("DealerPostalCode", dp.getValue());
      
      dp = new DealerProperty("DealerCountry", solution.getAttributeValueAsString("DealerCountry") + " ", 6);
      dealerProperties.put("DealerCountry", dp);
      dealerProp.put("DealerCountry", dp.getValue());
      
      dp = new DealerProperty("DealerPhone", solution.getAttributeValueAsString("DealerPhone") + " ", 7);
      dealerProperties.put("DealerPhone", dp);
      dealerProp.put("DealerPhone", dp.getValue());
      
      dp = new DealerProperty("DealerFax", solution.getAttributeValueAsString("DealerFax") + " ", 8);
      dealerProperties.put("DealerFax", dp);
      dealerProp.put("DealerFax", dp.getValue());
      
      dp = new DealerProperty("DealerEmail", solution.getAttributeValueAsString("DealerEmail") + " ", 9);
      dealerProperties.put("DealerEmail", dp);
      dealerProp.put("DealerEmail", dp.getValue());
    }
	}

	private void save(){
		try {
			// Overwrites the whole file from the shared Properties; fileExists becomes true only
			// when the store succeeds.
			dealerProp.store(new FileOutputStream(fileLocation), "Partner Information");
      fileExists = true;
		} catch (FileNotFoundException e) {
			logger.error("FileNotFoundException: " + e.getMessage()
					+ " occured in save[DealerProperties]: could not find: " + fileLocation, e);
		} catch (IOException e) {
			logger.error("FileNotFoundException: " + e.getMessage() + " occured in save[DealerProperties]", e);
		}
	}
  
  // saves all current values; the arguments are not used
	public void saveStringValue(String key, String value){
		save();
	}
	
	/**
	 * Returns the raw stored text, which may end in ';' and a row number, or null for an unknown
	 * key.
	 */
	public static String getStringValue(String key){
		return dealerProp.getProperty(key);
	}
  	
  public boolean dealerPropertiesExists(){
    return fileExists;
  }
	
	@SuppressWarnings("unused")
	private void printHashMap(){
		for (Object entry : dealerProp.entrySet()) {
		}
	}
	
	/*
	 * ============================  GUI METHODS  ====================================
	 */
	public static DealerProperties getInstance(Solution solution) {  
		// Later calls return the first instance and ignore the solution passed in.
		if (dealerProperty == null)  
			dealerProperty = new DealerProperties(solution);  
		return dealerProperty;  
	}  
 
  @SuppressWarnings("static-access")
	public void showGui(Component parent){
		JFrame frame = null;
		try{
			// If parent is not a JFrame, the cast fails, the error is printed, and the dialog gets
			// a null owner.
			frame = (JFrame)parent;
		} catch(Exception ex) {
			System.out.println("Automatically Generated Exception Log(DealerProperties.java,267)[" + ex.getClass()
					+ "]: " + ex.getMessage());
			ex.printStackTrace();
		}
 
		final IceDialog dialog = new IceDialog(frame);
		
		dialog.setLayout(new BorderLayout());
		dialog.setTitle("Partner Information");
		dialog.setModal(true);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		JPanel buttonPanel = new JPanel();
		JPanel mainPanel = new JPanel();
		JLabel label = new JLabel("Please enter your information in the boxes below:");
		JButton okButton = new JButton("OK");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
		    
        // Fields that are empty after trim turn red and stop the save.
        boolean allFieldsFilledIn = true;
        // check that all fields are filled in
        for (JTextField field : textFieldsVector) {
          if (field.getText().trim().length() == 0) {
            field.setBackground(ERROR_FIELD_COLOR);
            allFieldsFilledIn = false;
          }
        }
		        
		    if (!allFieldsFilledIn) {
          IceOptionPane.showMessageDialog(dialog, "Please fill in all fields");
		      return;
		    }
		        
        Object[] options = { "Yes", "No", "Cancel" };
        // With no file yet, n stays 0, so the first save writes the file and applies the values to
        // the Solution without asking.
        int n = 0;
        if (fileExists) {
          n = IceOptionPane.showOptionDialog(dialog, "Apply to open Ice File?", "Apply to Ice File: ", JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE, null, options, options[0]);
        }
        // 0 is Yes, 1 is No and 2 is Cancel, by their place in options; any other result falls
        // through to dispose without saving.
        if (n == 0) {
          applyToOpenIceFile = true;
          okButtonAction();
          updateSolutionAttributes();
        } else if (n == 1) {
          applyToOpenIceFile = false;
          okButtonAction();
        } else if (n == 2) {
          dialog.dispose();
          return;
        }
        
          
        dialog.dispose();
      }
		});
		JButton cancelButton = new JButton("Cancel");
    // Until a file exists, Cancel is disabled and never added, so OK is the only button shown.
    if (!dealerPropertiesExists()) {
      cancelButton.setEnabled(false);
    } else {
      cancelButton.addActionListener(new ActionListener() {
  			public void actionPerformed(ActionEvent e) {
          cancelButtonAction();
          dialog.dispose();
        }
      });
		}
    
		buttonPanel.add(okButton);
    if (dealerPropertiesExists()) {
      buttonPanel.add(cancelButton);
    }
		populateGui(mainPanel);
		dialog.add(label,BorderLayout.NORTH);
		dialog.add(mainPanel,BorderLayout.CENTER);
		dialog.add(buttonPanel,BorderLayout.SOUTH);
		dialog.setSize(350,275);
		GuiUtilities.centerOnScreen(dialog);
		dialog.setVisible(true);
	}
	@SuppressWarnings("unchecked")
	public void okButtonAction(){
		// Relies on populateGui having filled both vectors in matching order. Each value is stored
		// as value;row, so "Toronto" at row 3 becomes "Toronto;3".
		for(int i=0;i<keysVector.size();i++){
			String key = keysVector.get(i);
			String value = textFieldsVector.get(i).getText();
			DealerProperty dp = (DealerProperty)dealerProperties.get(key);
			dp.setValue(value);
			dealerProp.setProperty(key, value+";"+dp.getLocation());
		}
		save();
	}
        
  /**
   * Update potentially open solution so the changes are reflected in the Ice File
   */
  public void updateSolutionAttributes() {
    // Runs only when the flag is set, copies only keys the Solution already has, and clears the
    // flag so a second call does nothing.
    if (applyToOpenIceFile) {
      Iterator i = dealerProperties.keySet().iterator();
      while (i.hasNext()) {
        String key = i.next() + "";
        DealerProperty dp = (DealerProperty)dealerProperties.get(key);
        if (solution.containsAttributeKey(key)) {
          solution.modifyAttributeValue(key, dp.getValue());
        }
      }
      
      applyToOpenIceFile = false;
    }
  }
  
	public void cancelButtonAction(){
	}
	
	@SuppressWarnings("unchecked")
	public void populateGui(JPanel parent){
		GridBagLayout gblayout = new GridBagLayout();
		GridBagConstraints cs = new GridBagConstraints();
		cs.fill = GridBagConstraints.BOTH; 
		// Five columns: 10-wide spacers around a 100-wide label column (index 1) and a 200-wide
		// field column (index 3).
		int[] colwidth = new int[]{10,100,10,200,10};
		double[] colweight = new double[]{0,0,0,0,0};
		gblayout.columnWidths= colwidth;
		gblayout.columnWeights = colweight;
		// Row sizes come from the number of stored properties, each 15 high with no weight.
		int count = dealerProp.size();
		int[] rowheight = new int[count+1];
		double[] rowweight = new double[count];
		for(int i =0;i<count;i++){
			rowheight[i] = 15;
			rowweight[i]=0;
		}
		gblayout.rowWeights = rowweight;
		gblayout.rowHeights = rowheight;
		parent.setLayout(gblayout);
		// Cleared so that repeated calls do not leave stale pairs for okButtonAction.
		keysVector.clear();
		textFieldsVector.clear();
		int location = 0;
		Iterator it = dealerProperties.keySet().iterator();
		while(it.hasNext()) {
			String key = it.next()+"";
			final DealerProperty dp = (DealerProperty)dealerProperties.get(key);
			keysVector.add(key);
			final JTextField textField = new JTextField(dp.getValue());
			// Gaining focus selects all the text; losing focus clears the selection and colors the
			// field by whether it is empty after trim.
			textField.addFocusListener(new FocusListener(){
				public void focusLost(FocusEvent fe){
					textField.select(0,0);
          if (textField.getText().trim().length() == 0) {
            textField.setBackground(ERROR_FIELD_COLOR);
          } else {
            textField.setBackground(ORIGINAL_FIELD_COLOR);
          }
				}
				public void focusGained(FocusEvent fe){
					textField.selectAll();
				}
			});
			textFieldsVector.add(textField);
			cs.gridx = 1;
      // The label comes from the key: "DealerPostalCode" loses "Dealer" and becomes "Postal / Zip
      // Code", and "DealerProvince" becomes "Province / State".
      String s = key.replaceAll("Dealer", "");
      s = s.replaceAll("Province", "Province / State");
      s = s.replaceAll("Postal", "Postal / Zip ");
      // The row comes from the stored location, so display order does not depend on map order.
      cs.gridy = dp.getLocation();
			parent.add(new JLabel(s), cs);
			cs.gridx = 3;
			parent.add(textField, cs);
			
			location++;
		}
	}
	
  @SuppressWarnings("unchecked")
	public static void main(String[] args) {
	}
  
  /**
   * Sets the flag that updateSolutionAttributes reads.
   */
  public void applyToOpenIceFile(boolean applyToOpenIceFile) {
    this.applyToOpenIceFile = applyToOpenIceFile;
  }
	
	/**
	 * One entry holds a key, its current text, and a location that is both the grid row and the
	 * number saved after ';'.
	 */
	private class DealerProperty{
		private String key;
		private String value;
		private int location;
		
		public DealerProperty(String key, String value, int location){
			this.key = key;
			this.value = value;
			this.location = location;
		}
		
		public String getKey() {
			return key;
		}
		public void setKey(String key) {
			this.key = key;
		}
		public int getLocation() {
			return location;
		}
		public void setLocation(int location) {
			this.location = location;
		}
		
		public String getValue() {
			return value;
		}
		public void setValue(String value) {
			this.value = value;
		}
		
		public String toString(){
			return "Key: "+key+" Value: "+value+" Position: "+location;
		}
	}
}
