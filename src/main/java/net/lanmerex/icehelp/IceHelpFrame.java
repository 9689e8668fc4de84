/*
 * Builds and shows the help window: a title banner across the top, a left column with a search
 * box, the topic navigation tabs and a topic-number box, and an embedded browser filling the rest.
 * One shared instance is created lazily by getInstance and reached statically through showManual
 * and showTopic. mainFile and basePath are read by the constructor to load the start page, so they
 * take effect when the instance is first built. Topics picked in the navigation panel arrive
 * through setURL, and the two text fields and their Go buttons route through actionPerformed to
 * topic lookup or a full-text search whose matches open in a separate results window.
 */
package net.lanmerex.icehelp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.IceBrowserPanel;
import net.lanmerex.utilities.GuiUtilities;
import net.dalmedex.icebox.ui.GUILoaderUtilities;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icebox.utilities.PropertyWrapper;
import net.dalmedex.icebrowser.BrowserThread;

import org.apache.log4j.Logger;

/**
 * Construct and display the ICE Help Browser including navigation and fields
 * for search and topic lookup.  This class handles only the layout, delegating
 * navigation to IceHelpNavPanel, and search results to ResultSetFrame.
 */
public class IceHelpFrame extends JFrame implements IceBoxConstants, ActionListener, HelpNavListener {

   private static final long serialVersionUID = 1L;
	private static Logger logger = Logger.getLogger(IceHelpFrame.class);

	// Action commands
	private static final String GOTO_TOPIC_COMMAND = "GOTO_TOPIC";
	private static final String SEARCH_TOPIC_COMMAND = "SEARCH_TOPIC";

	/**
	 * The properties are read once when the class loads, so the sizes and colours below are fixed
	 * for the life of the process.
	 */
	private static final PropertyWrapper uiProperties = PropertyWrapper.createPropertyHelper("Property_Files/help.properties");
	/**
	 * HEIGHT and WIDTH size the frame in the constructor; showManual then resizes it to 1024 by
	 * 720.
	 */
	private static int HEIGHT = uiProperties.getIntProperty("frame_height");
	private static int WIDTH = uiProperties.getIntProperty("frame_width");
	
	public static final Font LARGE_FONT = new Font("Tahoma", Font.BOLD, 18);
	private static final Color BG_NAV_COLOR = uiProperties.getColorProperty("nav_bg_color");
	private static final Color FG_NAV_COLOR = uiProperties.getColorProperty("nav_fg_color");
	private static final Color BG_TAB_COLOR = uiProperties.getColorProperty("tab_bg_color");

	/**
	 * Field initializers run before the constructor body, so the browser panel exists when the
	 * start page URL is set.
	 */
	private IceBrowserPanel browserPanel = new IceBrowserPanel(); // The embedded browser.
	private JTextField topicNumberField; // Text field used to go to a specific topic.
	private JTextField searchField; // Text field user to search
	JPanel searchPanel; // The panel containing the searchField and buttons.
	/**
	 * Prefixed to the start page and to every topic URL during search; the empty default leaves
	 * paths as given.
	 */
	private static String basePath = ""; // The path to the manual files.
	private static String mainFile;
	private Vector<IceHelpSearchResult> searchResults;

	private IceHelpNavPanel navPanel;
	public static final String MAIN_HTML = "manual/main.html";

	private static IceHelpFrame singletonInstance;

	/**
	 * Constructs the ICE Help Frame with nav panel, topic search panel, 
	 * and embedded browser. Loads the main html file. 
	 */
	public IceHelpFrame(){
		super();
		// Falls back to the main page when the frame is built without showManual having set a file
		// first.
		if(mainFile == null){ mainFile = MAIN_HTML;}
		
		this.setTitle("ICE Help - " + IceApp.getIceLocation());
		this.setIconImage(NEWSTYLE_ICEBOX_IMAGE);
		browserPanel.setURL(basePath + mainFile);

		Container contentPane = this.getContentPane();
		GridBagLayout topLayout = new GridBagLayout();
		// Column 0 (navigation) keeps its configured width with weight 0 and column 1 (browser)
		// takes the extra width; likewise the middle row stretches while the banner row and the
		// 5-pixel bottom row stay fixed.
		double[] colsWidth = {0, 1}; // Relative weights for columns.
		int[] columnsWidth = {uiProperties.getIntProperty("navbar_width"), 500}; // Actual sizes for columns.
		double[] rowsHeight = {0, 1, 0}; // Relative weights for rows.
		int[] rowHeight = {uiProperties.getIntProperty("topbar_height"), 500, 5}; // Actual sizes for rows.
		topLayout.columnWeights = colsWidth;
		topLayout.columnWidths = columnsWidth;
		topLayout.rowHeights = rowHeight;
		topLayout.rowWeights = rowsHeight;

		GridBagConstraints gbConstraints = new GridBagConstraints();
		gbConstraints.fill = GridBagConstraints.BOTH;
		contentPane.setLayout(topLayout);
		gbConstraints.fill = GridBagConstraints.BOTH;
		gbConstraints.insets = new Insets(0, 0, 0, 0);
		gbConstraints.gridx = 0;
		gbConstraints.gridy = 1;
		gbConstraints.gridwidth = 1;
		gbConstraints.gridheight = 1;
		gbConstraints.insets = new Insets(0, 5, 0, 5);
		// The navigation column goes in row 1, column 0, with 5-pixel side insets.
		contentPane.add(createNavPanel(), gbConstraints);

		gbConstraints.gridx = 0;
		gbConstraints.gridy = 0;
		gbConstraints.gridwidth = 2;
		gbConstraints.gridheight = 1;
		gbConstraints.insets = new Insets(0, 0, 0, 0);
		// The banner spans both columns of row 0.
		contentPane.add(createTopBanner(), gbConstraints);
		
		gbConstraints.gridx = 1;
		gbConstraints.gridy = 1;
		gbConstraints.gridwidth = 1;
		gbConstraints.gridheight = 1;
		gbConstraints.insets = new Insets(0, 0, 0, 0);
		contentPane.add(browserPanel, gbConstraints);

		this.setSize(WIDTH, HEIGHT);
		GuiUtilities.centerOnScreen(this);
		// The frame is made visible before the browser thread is started.
		this.setVisible(true);

		// Start the embedded browser.
		new Thread(new BrowserThread(browserPanel.browser)).start();
	}


	/**
	 * Create the top panel containing the background image.
	 * @return the panel
	 */
	private Component createTopBanner() {
		// The banner image is loaded once, in the panel's instance initializer, and only when the
		// configured file exists; otherwise only the title text is painted.
		return new JPanel()
		{
		private static final long serialVersionUID = 1L;
		 
		 private Image img;
		
		 {
			 File imageFile = new File(Path.PATH_HELP_MANUAL, uiProperties.getStringProperty("image_filename"));
			 if (imageFile.exists() && imageFile.isFile()) {
				 img = Toolkit.getDefaultToolkit().createImage(imageFile.getAbsolutePath());
			 }
		 }
		
		 @Override
		 protected void paintComponent(Graphics g) {
		    super.paintComponent(g);
		    if (g instanceof Graphics2D) {
		       ((Graphics2D)g).setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		    }
		    if (img != null) { 
		     g.drawImage(img,0,0,this);
		    }
		    // The title is painted over the image at (15, 30), with its colour and text looked up
		    // from the properties on every paint.
		    g.setFont(LARGE_FONT);
		    g.setColor(uiProperties.getColorProperty("title_color"));
		    g.drawString(uiProperties.getStringProperty("title_text"), 15, 30);
		 }

		};

	}
	
	
	private JComponent createNavPanel() {		
		// Assigning navPanel here during construction is what later lets showTopic and
		// searchFromField use it.
		navPanel = new IceHelpNavPanel("", Path.PATH_HELP_MANUAL);
		navPanel.addHelpNavListener(this); // Used to share topic changes with other classes.
		navPanel.setTabBGColor(BG_TAB_COLOR);
		GridBagLayout bagLayout = new GridBagLayout();
		GridBagConstraints bags = new GridBagConstraints();
		JPanel bgPanel = new JPanel();
		bgPanel.setLayout(bagLayout);
		bgPanel.setBackground(BG_NAV_COLOR);
		
		double[] colsWidth = {1}; // Relative weights for columns.
		int[] columnsWidth = {10}; // Actual sizes for columns.	
		double[] rowsHeight = {0, 0, 1}; // Relative weights for rows.
		int[] rowHeight = {15, 15, 50}; // Actual sizes for rows.
		bagLayout.columnWeights = colsWidth;
		bagLayout.columnWidths = columnsWidth;
		bagLayout.rowHeights = rowHeight;
		bagLayout.rowWeights = rowsHeight;
		bags.fill = GridBagConstraints.BOTH;
		bags.insets = new Insets(5, 5, 5, 5);
		bags.gridwidth = 1;
		bags.gridheight = 1;
		
		// Added before any grid position is set, so it takes the default relative cell; the tabs
		// go in row 2 and the goto box in row 3.
		bgPanel.add(getSearchPanel(), bags);
		
		// Tab panel for topic navigation.
		bags.gridx = 0;
		bags.gridy = 0;
		
		// Row 2 has weight 1, so the topic tabs take all extra height in the column.
		bags.gridy = 2;
		bgPanel.add(navPanel.getContentPanel(), bags);
	
		
		// Goto Topic Panel
		bags.gridx = 0;
		bags.gridy = 3;
		// Weight 0 keeps the goto row at its preferred height.
		bags.weighty = 0;
		bgPanel.add(getGotoPanel(), bags);
		
		return bgPanel;
	}
	

	/**
	 * Affects the start page only if called before the frame is first built; searches read it anew
	 * each time.
	 */
	public static void setBasePath(String basePath){
		IceHelpFrame.basePath = basePath;
	}

	/**
	 * @return the Goto Panel
	 */
	private Component getGotoPanel() {

		JPanel gotoPanel = new JPanel();
		gotoPanel.setOpaque(false);
		
		topicNumberField = new JTextField(10);
		// Pressing Enter in the field and clicking Go share one action command, so both lead to
		// loadTopicFromField.
		topicNumberField.addActionListener(this);
		topicNumberField.setActionCommand(GOTO_TOPIC_COMMAND);
		JButton goButton = new JButton("Go");
		goButton.addActionListener(this);
		goButton.setActionCommand(GOTO_TOPIC_COMMAND);
		JLabel topicLabel = new JLabel("Topic:");
		topicLabel.setForeground(FG_NAV_COLOR);
		gotoPanel.add(topicLabel);
		gotoPanel.add(topicNumberField);
		gotoPanel.add(goButton);
		
		return gotoPanel;
	}
	
	
	/**
	 * @return the Search Panel
	 */
	private Component getSearchPanel() {
		// Built once and cached, so repeated calls return the same panel and text field.
		if(searchPanel == null){
			searchPanel = new JPanel();
			searchPanel.setOpaque(false);
			
			searchField = new JTextField(10);
			searchField.addActionListener(this);
			searchField.setActionCommand(SEARCH_TOPIC_COMMAND);
			JButton goButton = new JButton("Go");
			goButton.addActionListener(this);
			goButton.setActionCommand(SEARCH_TOPIC_COMMAND);
			JLabel topicLabel = new JLabel("Search:");
			topicLabel.setForeground(FG_NAV_COLOR);
			searchPanel.add(topicLabel);
			searchPanel.add(searchField);
			searchPanel.add(goButton);
		}
		
		return searchPanel;
	}


	/**
	 * Implementing the NavListener interface.
	 */
	@Override
	public void setURL(URL url){
		// Called by the navigation panel, which this frame registers with in createNavPanel.
		getBrowserPanel().setURL(url);
	}
	
	
	private IceBrowserPanel getBrowserPanel(){
		return browserPanel;
	}
	
	
	/**
	 * @return the singleton instance.
	 */
	private static IceHelpFrame getInstance() {
		// The first call builds and shows the frame; later calls return that same frame.
		if(singletonInstance == null){
			singletonInstance = new IceHelpFrame();
		}
		return singletonInstance;
	}
	
   public static void main(String[] args) {
      IceBoxApp.initLogger();
      GUILoaderUtilities.setLookAndFeel();
      // showManual creates and shows the frame, so getInstance returns that frame to change its
      // close operation and title.
      showManual(null);
      IceHelpFrame helpFrame = IceHelpFrame.getInstance();
      helpFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      helpFrame.setTitle("ICE Help");
   }
	
	public static void showManual(){
		showManual(null);
	}
	
	
	/**
	 * The file name is stored statically and read by the constructor, so it picks the start page
	 * when this call creates the instance.
	 */
	public static void showManual(String mainFile){
		if(mainFile == null){
			IceHelpFrame.mainFile = MAIN_HTML;
		}
		else{
			IceHelpFrame.mainFile = mainFile;
		}			
		IceHelpFrame helpFrame = IceHelpFrame.getInstance();
		helpFrame.setSize(1024, 720);
		GuiUtilities.centerOnScreen(helpFrame);
		helpFrame.setVisible(true);
		// Setting NORMAL restores the window if it was minimized.
		helpFrame.setExtendedState(JFrame.NORMAL);
	}


   /**
	 * This is called by the topic and search fields and their buttons.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {

		// The action command tells the two fields and their buttons apart, since this frame
		// listens to all four.
		if(e.getActionCommand().equals(GOTO_TOPIC_COMMAND)){
			loadTopicFromField();
		}
		else if(e.getActionCommand().equals(SEARCH_TOPIC_COMMAND)){
			searchFromField();
		}
	}


	/**
	 * Shows the topic whose number is entered in the topic field;
	 * non-numeric input is ignored.
	 */
	private void loadTopicFromField() {
		String s = topicNumberField.getText();
		try{
			// For example "12" shows topic 12, while "abc" or an empty field throws
			// NumberFormatException and is ignored.
			int number = Integer.parseInt(s);
			showTopic(number);
		}
		catch(NumberFormatException f){}
	}


	public static void showTopic(int number) {
		// Creates and shows the frame first if it does not exist yet.
		getInstance().navPanel.showTopic(number);
	}


	private void searchFromField() {
		
		String searchText = searchField.getText();
		
		logger.trace("ICEHelp searching: '" + searchText + "'");
		// Only strings of 1 to 49 characters are searched.
		if(isValidSearchString(searchText)){
			searchResults = new Vector();
			// Walks each header's subtree breadth first and searches the file of every TopicNode;
			// searchResults is rebuilt for each search.
			Iterator i = navPanel.getHeaderNodes().iterator();
			while(i.hasNext()){
				HeaderNode header = (HeaderNode)i.next();
				Enumeration en = header.breadthFirstEnumeration();
				while(en.hasMoreElements()){
					Object next = en.nextElement();
					if(next instanceof TopicNode){
						searchFile(searchText, (TopicNode)next);
					}
				}
			}
			if(searchResults.size() == 0){
			}
			// Present the results to the user
			ResultSetFrame frame = new ResultSetFrame(searchResults);
			frame.setSize(700, 400);
			GuiUtilities.centerOnScreen(frame);
			frame.setVisible(true);
		}
		else{
			logger.trace("        Invalid ICEHelp search string");
		}
	}
	

	/**
	 * Search one file for a match the search text, adding any results
	 * to the searchResults Vector.
	 * @param searchText 
	 * @param node
	 */
	private void searchFile(String searchText, TopicNode node) {
		
		// Each search reopens and rereads the topic file from its URL.
		URL url = node.getTopicURL(basePath);			
		StringBuffer sb = new StringBuffer();		
		try {
			InputStream is = url.openStream();
			char c;
			boolean readOn = true;
			// Reads until the stream reports no more available bytes, one byte per character; text
			// between '<' and '>' (both included) is dropped, as are CR, LF and tab, and the rest
			// is lower-cased, e.g. "<b>Ice</b> Box" becomes "ice box".
			while (is.available() != 0) {
				c = (char)is.read();
				if(c == '<'){
					readOn = false;
				}
				if(readOn && isValidChar(c)){
					sb.append(toLowerCase(c));
				}
				if(c == '>'){
					readOn = true;
				}
			}
			is.close();
		}
		catch (FileNotFoundException e) {
			// Just ignore any files that are missing.
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both sides are lower-case, so matching ignores case; only the first match in a file is
		// used, giving at most one result per file.
		int position = sb.indexOf(searchText.toLowerCase());
		if (position != -1) {
			// Takes about 75 characters each side of the match, widened to word boundaries: a
			// match at 200 in 1000 characters starts at the first space at or after 125 (if not
			// past the match) and ends at the first space at or after 275, or at the end.
			int SAMPLE_SIZE= 150;
			int leftTrim = Math.max(position - (SAMPLE_SIZE / 2), 0);
			if (leftTrim != 0) {
				int leftSpace = sb.indexOf(" ", leftTrim);
				leftTrim = (leftSpace == -1 || leftSpace > position) ? leftTrim : leftSpace;
			}
			int rightTrim = Math.min(position + (SAMPLE_SIZE / 2), sb.length());
			if (rightTrim != sb.length()) {
				int space = sb.indexOf(" ", rightTrim);
				rightTrim = space == -1 ? sb.length() : space;
			}
			String sample = sb.substring(leftTrim, rightTrim);
			String context = getHtmlContext(sample, searchText);
			IceHelpSearchResult result = new IceHelpSearchResult(node, sample, context);
			searchResults.addElement(result);
		}
	}


	private char toLowerCase(char c) {
		// Lower-cases a single character by way of a one-character String.
		return String.valueOf(c).toLowerCase().charAt(0);
	}


	/**
	 * @param sample
	 * @param searchText
	 * @return the sample as html with the search text highlighted
	 */
	private String getHtmlContext(String sample, String searchText) {
		// The sample is wrapped in html, and the first lower-case occurrence of the search text is
		// replaced by the text as typed, in red.
		String contextSample = "<html> " + sample + "</html>";
		int myLocation = contextSample.indexOf(searchText.toLowerCase());
		int myLength = searchText.length();
		String s1 = contextSample.substring(0, myLocation);
		String s2 = contextSample.substring(myLocation + myLength);
		return s1 + "<font color=\"" + "red" + "\" style=\"" + "bold" + "\">" + searchText + "</font>" + s2;
	}


	private boolean isValidChar(char c) {
		// Dropping line breaks and tabs joins words split only by them, e.g. "foo\nbar" becomes
		// "foobar".
		return c != '\r' && c != '\n' && c !='\t';
	}


	/**
	 * Accepts non-empty search strings shorter than 50 characters.
	 * @param searchString
	 * @return
	 */
	private boolean isValidSearchString(String searchString) {
		return searchString != null && searchString.length() > 0 && 
			searchString.length() < 50;
	}

}
