/*
 * Builds the catalog step's panel: a chooser with three buttons above a single-selection list,
 * next to a status area holding a 0 to 100 progress bar and a scrolling console. Callers fill the
 * catalog model, queue text in the message list and set the current status value, then call the
 * update methods, which apply those values on the Swing event thread. Console and progress updates
 * are each guarded by an integer flag that is only flipped while holding its own lock object.
 */
package net.dalmedex.icebox.catalogWizard.steps.LoadCatalogStep;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;

import net.lanmerex.devUtils.Model3DPanel;
import net.dalmedex.icebox.catalogWizard.steps.levelStep.AbstractStepWindow;
import net.dalmedex.icebox.catalogWizard.utility.WizardUtility;

/**
 * The GUI for determining the contents of the catalog.
 */
public class LoadCatalogWindow extends AbstractStepWindow {

  private static final long serialVersionUID = 1058096877983769662L;
  private Model3DPanel threeDPanel;
  private JList catalogList;
  /**
   * Kept apart from the list until updateCatalog installs it, so entries added here do not reach
   * the visible list before that call.
   */
  private DefaultListModel catalogModel;
  private JButton preprocess;
  private JButton clearConsole;
  private JButton refreshSolution;
  private JTextArea console;
  private JProgressBar status;
  /**
   * Value that updateProgressBar copies into the bar. The bar's range is 0 to 100 and its model
   * clamps anything outside it, so 150 shows as 100 and -5 shows as 0.
   */
  private int currentStatus;
  /**
   * Monitor for the inUse flag; both the acquire loop and the release in updateConsole synchronize
   * on this object.
   */
  private Integer mes_lock=new Integer(0);
  /**
   * 1 while updateConsole is copying messages into the console, 0 otherwise; it only goes from 0
   * to 1 inside the mes_lock block, so it has one holder at a time.
   */
  private int inUse=0;
  /**
   * Same scheme for the progress bar: pbInUse is 1 while updateProgressBar applies currentStatus,
   * and it only changes under this monitor.
   */
  private Integer status_lock=new Integer(0);
  private int pbInUse=0;
  /**
   * Text queued for the console. Each string is appended exactly as it is, so callers supply their
   * own line breaks.
   */
  private ArrayList<String> messages;

  /**
   * Constructor.
   */
  public LoadCatalogWindow() {
    super();
    // Set the Look and Feel of the GUI.
    WizardUtility.setLookAndFeel();

  }

  /**
   * Add the necessary components to the GUI
   */
  @Override
  protected void addComponents() {
    // Relies on buildComponents having already created the buttons, list, progress bar and
    // console, because adding a null component to a panel throws.
    super.addComponents();

    JPanel main = new JPanel();
    main.setLayout(new BoxLayout(main, BoxLayout.X_AXIS));

    JPanel catalogChooserHolder = new JPanel();
    catalogChooserHolder.setLayout(new BoxLayout(catalogChooserHolder,
        BoxLayout.Y_AXIS));

    JPanel buttonsHolder = new JPanel();
    buttonsHolder.setLayout(new GridLayout(3, 1, 2, 2));
    buttonsHolder.add(preprocess);
    buttonsHolder.add(clearConsole);
    buttonsHolder.add(refreshSolution);

    JPanel catalogChooser = new JPanel();
    catalogChooser.setBorder(BorderFactory.createTitledBorder("Catalog Chooser"));
    catalogChooser.setLayout(new BorderLayout());
    catalogChooser.add(buttonsHolder, BorderLayout.NORTH);
    JScrollPane catalogListPane = new JScrollPane(catalogList);
    catalogChooser.add(catalogListPane, BorderLayout.CENTER);

    JPanel consolePanel = new JPanel();
    consolePanel.setBorder(BorderFactory.createTitledBorder("Status"));
    consolePanel.setLayout(new BoxLayout(consolePanel, BoxLayout.Y_AXIS));
    consolePanel.add(status);
    consolePanel.add(new JScrollPane(console));

    JPanel base = new JPanel();
    base.setLayout(new BoxLayout(base, BoxLayout.X_AXIS));

    base.add(catalogChooser);
    base.add(consolePanel);

    catalogChooserHolder.add(base);

    main.add(catalogChooserHolder);
    // The window itself holds only the main panel, which BorderLayout places in the centre and
    // stretches to fill.
    this.setLayout(new BorderLayout());
    this.add(main);
  }

  /**
   * Build the necessary components for the GUI
   */
  @Override
  protected void buildComponents() {
    super.buildComponents();
    threeDPanel = new Model3DPanel();
    threeDPanel.init();

    catalogList = new JList();
    catalogList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Created empty and not attached to catalogList here; see updateCatalog.
    catalogModel = new DefaultListModel();

    preprocess = new JButton("Get Catalog Info");
    preprocess.setSize(400, 30);

    clearConsole = new JButton("Clear Console");
    clearConsole.setSize(400, 30);

    refreshSolution = new JButton("Refresh");
    refreshSolution.setSize(400, 30);

    status = new JProgressBar(0, 100);
    status.setValue(0);
    status.setStringPainted(true);

    console = new JTextArea(20, 100);

    console.append("Console is ready.\n");
    
    // Created last; updateConsole iterates and clears this list, so it must exist before the first
    // flush.
    this.messages=new ArrayList<String>();
    
  }

  public Model3DPanel getThreeDPanel() {
    return threeDPanel;
  }

  public void setThreeDPanel(Model3DPanel threeDPanel) {
    this.threeDPanel = threeDPanel;
  }

  public JList getCatalogList() {
    return catalogList;
  }

  public void setCatalogList(JList catalogList) {
    this.catalogList = catalogList;
  }

  public DefaultListModel getCatalogModel() {
    return catalogModel;
  }

  public void setCatalogModel(DefaultListModel catalogModel) {
    this.catalogModel = catalogModel;
  }

  public JButton getPreprocess() {
    return preprocess;
  }

  public void setPreprocess(JButton preprocess) {
    this.preprocess = preprocess;
  }

  public JTextArea getConsole() {
    return console;
  }

  public void setConsole(JTextArea console) {
    this.console = console;
  }

  public JProgressBar getStatus() {
    return status;
  }

  public void setStatus(JProgressBar status) {
    this.status = status;
  }

  public ArrayList<String> getMessages() {
    return messages;
  }

  public void setMessages(ArrayList<String> messages) {
    this.messages = messages;
  }

  public int getCurrentStatus() {
    return currentStatus;
  }

  public void setCurrentStatus(int currentStatus) {
    this.currentStatus = currentStatus;
  }
  
  public Integer getMes_lock() {
    return mes_lock;
  }

  public void setMes_lock(Integer mes_lock) {
    this.mes_lock = mes_lock;
  }

  public int getInUse() {
    return inUse;
  }

  public void setInUse(int inUse) {
    this.inUse = inUse;
  }

  public Integer getStatus_lock() {
    return status_lock;
  }

  public void setStatus_lock(Integer status_lock) {
    this.status_lock = status_lock;
  }

  public int getPbInUse() {
    return pbInUse;
  }

  public void setPbInUse(int pbInUse) {
    this.pbInUse = pbInUse;
  }

  public JButton getRefreshSolution() {
    return refreshSolution;
  }

  public void setRefreshSolution(JButton refreshSolution) {
    this.refreshSolution = refreshSolution;
  }

  public JButton getClearConsole() {
    return clearConsole;
  }

  public void setClearConsole(JButton clearConsole) {
    this.clearConsole = clearConsole;
  }

  /**
   * Runs directly rather than through invokeLater, so it should be called on the Swing thread; it
   * empties the console text and returns the bar to 0.
   */
  public void clearConsole() {
    this.console.setText("");
    this.status.setValue(0);
  }
  
  /**
   * Hands the catalog model to the list on the event thread; from then on, changes to the model
   * show in the list.
   */
  public final void updateCatalog() {
    SwingUtilities.invokeLater(new Runnable() {       
        @Override
        public void run() {
            LoadCatalogWindow.this.catalogList.setModel(LoadCatalogWindow.this.catalogModel);
        }
    });
  }
  
  /**
   * Flushes the queued messages on the event thread. It spins until it can set inUse from 0 to 1,
   * yielding on each failed try, then appends every message in list order, empties the list and
   * sets the flag back to 0.
   */
  public final void updateConsole() {
    SwingUtilities.invokeLater(new Runnable() {       
        @Override
        public void run() {
            //Take a lock
            int i=0;
            while(i==0){
                synchronized(LoadCatalogWindow.this.mes_lock){
                    if(LoadCatalogWindow.this.inUse==0){
                        LoadCatalogWindow.this.inUse=1;
                        i=1;
                    }
                    else{
                        Thread.yield();
                    }
                }
            }
            for (String s : LoadCatalogWindow.this.messages) {
                LoadCatalogWindow.this.console.append(s);
            }
            // Clearing while the flag is still held keeps a flushed string from being shown again
            // by the next call.
            LoadCatalogWindow.this.messages.clear();
            
            // A 1 by 1 rectangle two pixels above the bottom of the text area makes the enclosing
            // scroll pane show the newest line.
            LoadCatalogWindow.this.console.scrollRectToVisible(new Rectangle(0,
                    LoadCatalogWindow.this.console.getHeight() - 2, 1, 1));

            //Release the lock
            synchronized(LoadCatalogWindow.this.mes_lock){
                LoadCatalogWindow.this.inUse=0;
            }
        }
    });
  }
  
  // Updates the progress bar with the current status on the Swing thread.
  public final void updateProgressBar(){
    SwingUtilities.invokeLater(new Runnable(){
        @Override
        public void run() {
            //Take a lock
            int i=0;
            while(i==0){
                synchronized(LoadCatalogWindow.this.status_lock){
                    if(LoadCatalogWindow.this.pbInUse==0){
                        LoadCatalogWindow.this.pbInUse=1;
                        i=1;
                    }
                    else{
                        Thread.yield();
                    }
                }
            }
            // Applies currentStatus as it stands when this runnable runs on the event thread,
            // which may be later than the updateProgressBar call.
            LoadCatalogWindow.this.status.setValue(LoadCatalogWindow.this.currentStatus);
            
            //Release the lock
            synchronized(LoadCatalogWindow.this.status_lock){
                LoadCatalogWindow.this.pbInUse=0;
            }
        }
    });
  }
}
