package net.lanmerex.icelib.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icebox.canvas2d.Ice2DLayerNode;
import net.lanmerex.icebox.ice2dViewer.IncompleteBorder;
import net.lanmerex.icecad.cadtree.ICadDocumentGUI;
import net.lanmerex.icelib.constants.CursorConstants;
import net.lanmerex.icelib.events.AttributeProxyListener;
import net.lanmerex.icelib.main.CustomMaterialEntity;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Priority;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.attributes.BooleanAttribute;
import net.lanmerex.icelib.main.attributes.ColorAttribute;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.icelib.main.attributes.proxy.AttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.BooleanAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.LinkedAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.OptionAttributeProxy;
import net.lanmerex.icelib.main.attributes.proxy.StringAttributeProxy;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateEvent;
import net.lanmerex.icelib.main.commandmodules.CommandModuleStateListener;
import net.lanmerex.icelib.undo.TurnManager;
import net.lanmerex.utilities.IceDialog;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.VectorUtilities;
import net.lanmerex.utilities.WindowUtilities;
import net.dalmedex.common.config.windows.WindowProperties;
import net.dalmedex.icebox.attribute.AllAttributeChangeHandlerUtility;
import net.dalmedex.icebox.attribute.OnTheFlyAttributeInterface;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.IndicatorUtilities;
import net.dalmedex.industry.walls.AbstractSubWall;
import net.dalmedex.industry.walls.AbstractWallSegment;
import net.dalmedex.industry.walls.AbstractWallSet;

import org.jdesktop.swingx.JXCollapsiblePane;

/**
 * Dialog panel that shows the attributes shared by the selected entities, grouped into collapsible
 * headings, and writes the user's edits back to those entities.
 */
public class PropertyEditor extends JPanel implements IceBoxConstants,
                                                      AttributeProxyListener, CommandModuleStateListener {

  protected boolean finishesMode = false;
  protected GridLayout contentPanelLayout;
  protected GridBagLayout newContentPanelLayout;
  protected GridBagConstraints contentPanelConstraints;
  private JButton applyAndCloseButton;
  private JButton applyButton;
  protected JPanel contentPanel;
  private JPanel fakePanel;

  protected JComboBox selComponentsList = new JComboBox();
  protected int width = 675;
  protected int height = 500;
  protected Vector selectedNodes = new Vector();
  protected static PropertyEditor propertyEditorInstance = null; //this is alive the whole application... therefore should have one attribute list box, to rule over multple opening and closings
  private Cursor oldCursor;
  protected Point dialogLocation = new Point(0, 0);
  protected Vector<CommonListItem> commonAttributesList = new Vector<CommonListItem>();
  protected static boolean loading = false;
  private Solution theSolution = null;
  public String openTab = ""; //to keep track of which tab is open before the screen is refreshed

  protected Vector< OptionProxyValue > possAttValues = new Vector< OptionProxyValue > ();  //used to keep a list of possible Indicator Attribute values.
  protected Vector possAttImages = new Vector(); //used to keep a list of possible Indicator Attribute images.
  private Vector<OptionProxyValue> newPossibleValues = new Vector<OptionProxyValue> ();
  private Vector newPossibleImages = new Vector();
  protected JTabbedPane tabPane = new JTabbedPane();
  protected JPanel collapsibleContainer = null; // parent container for CollapsibleTitlePanel/{CollapsibleToggleButton+JLabel} pairs and actual attribute container panels
  protected JScrollPane scrollPane;
  protected Map collapsiblePanes = new TreeMap(); // map of JXCollapsiblePanes; one JX pane per heading value
  protected static Window parentFrame = null; //window that opens Property Editor.. used by the apply buttons to update views
  //The following boolean is set depending upon whether the Finish Editor has been invoked from the custom product editor:
  protected static boolean allowCOM;
  private Vector attValuesFromChildren = new Vector(); //list of attributes that have possible values retrieved from child objects, instead of from option library

  //Store all the searchable user attribute information to populate the user defined tab
  private HashMap userKeys = new HashMap();
  private Vector userAttributes = new Vector();
  protected IceDialog dialog;
  public static TabChangeListener listenerInstance = null;

  protected PropertyEditor(Vector selectedNodes) {
    this.selectedNodes = selectedNodes;


    initComponents();
    // Registers for command state changes so the cursor can show a wait state while a command
    // solves.
    CommandModule.getInstance().addComandModuleStateListener(this);
  }

  /**
   * Get the instance of this class if one exists.
   *
   * @return the shared instance, or null if none was created yet
   */
  public static PropertyEditor getInstance() {
    return propertyEditorInstance;
  }

  /**
   * Opens the editor for the given objects, always on top.
   *
   * @param selectedObjects The objects being edited e.g., IceTile
   * @param window          The parent of this dialog
   * @param modal           If the dialog should be application modal (t/f)
   * @param f               If the editor runs in finishes mode
   */
  public static void invoke(Vector selectedObjects, Window window, boolean modal, boolean f) {
    PropertyEditor.invoke(selectedObjects, window, modal, f, true);
  }

  /**
   * allowCOM is true when finishes mode is on, when there is no parent, or when the parent is
   * named CustomLibraryEditor. getEditableNodes reads it, so it must be set before nodes are
   * collected.
   */
  public static void invoke(Vector selectedObjects, Window parentFrame, boolean isModal, boolean finishesMode, boolean alwaysOnTop) {
    //Custom material entities are only editable in finishes mode or from the custom library editor
    if (!finishesMode && ( parentFrame != null && !parentFrame.getName().equals("CustomLibraryEditor"))) {
      allowCOM = false;
    } else {
      allowCOM = true;
    }
    boolean newExplorer = false; //keeps track of whether or not a new propertyeditor instance had to be made (if it did, position it in the default location)

    PropertyEditor.parentFrame = parentFrame;
    // A new undo turn starts when the editor opens, even when the selection is empty and no dialog
    // appears.
    TurnManager.getInstance().startNewTurn("AttExpl");
    if (selectedObjects.size() >= 1) {
      Vector nodes = new Vector();
      Iterator selObjIterator = selectedObjects.iterator();
      EntityObject selObj;

      while (selObjIterator.hasNext() == true) {
        selObj = (EntityObject) selObjIterator.next();
        getEditableNodes(nodes, selObj);
      }

      // The editor is a single shared instance. newExplorer is true only when it is first created,
      // and then the stored window position is not restored.
      if (propertyEditorInstance == null) { //if this class has never been instantiated, create a new object
        propertyEditorInstance = new PropertyEditor(nodes);
        newExplorer = true; //tells the createDialog member function to reset the default positioning of the property editor window
      }
      // Call setSelectedNodes(Vector) to update list of objects in change attribute dialog with new objects in the drawing editor
      propertyEditorInstance.setSelectedNodes(nodes);
      // finishesMode must be set before composePanel, because addAttributeToList filters on it.
      propertyEditorInstance.finishesMode = finishesMode;
      propertyEditorInstance.composePanel();
      // For a modal dialog, setVisible(true) inside createDialog blocks, so invoke returns only
      // after the dialog closes.
      propertyEditorInstance.createDialog(parentFrame, isModal, alwaysOnTop, newExplorer, finishesMode);
    }
  }

  /**
   * parent must be null or a java.awt.Dialog, because it is cast to one. Any earlier dialog is
   * disposed and a new one is built on every call.
   */
  public void createDialog(Window parent, boolean isModal, boolean alwaysOnTop, boolean resetDialogPositioning, boolean finishesMode, String title) {
    if (title == null) {
      title = "";
    }
    if (dialog != null) {
      dialog.setVisible(false);
      dialog.setEnabled(false);
      dialog.dispose();
    }

    dialog = new IceDialog((Dialog)parent) {
      public String getConfigurableKey() {
        return "attributeExplorer";
      }

      public void applyDefaultProperties(Window window) {
        PropertyEditor.this.dialogLocation = new Point(0, 0);
        PropertyEditor.this.dialog.setLocation(PropertyEditor.this.dialogLocation);
      }
    };

    if(title.length() != 0) {
      dialog.setTitle(title);
    } else if (finishesMode) {
      dialog.setTitle("Finish Editor");
    } else {
      dialog.setTitle("Property Editor");
    }

    // The stored location and size are used only when registration reports true and the
    // positioning is not being reset.
    if (WindowProperties.register(dialog) && !resetDialogPositioning) {
      dialog.setLocation(dialogLocation);
      dialog.setSize(width, height);
    }
    // A CAD document parent overrides this, placing the dialog at the parent's screen location.
    if(parent instanceof ICadDocumentGUI) {
      dialog.setLocation(parent.getLocationOnScreen());
    }
    dialog.setPreferredSize(new Dimension(width, height));

    // Dynamic attributes are removed and the tab is remembered before the window goes away. The
    // size is kept for the next open.
    dialog.addWindowListener(new WindowAdapter() {
// shut down the window
      @Override
      public void windowClosing(WindowEvent e) {
        removeDynamicAttributesForOnTheFlyAttributeInterface();
        saveOpenTab();
        hideExplorerWindow();
        width = dialog.getWidth();
        height = dialog.getHeight();
      }
    });

    dialog.getContentPane().addComponentListener(new ComponentListener() {
      public void componentHidden(ComponentEvent event) {
      }

      public void componentMoved(ComponentEvent event) {
      }

      @Override
      public void componentResized(ComponentEvent event) {
        layoutImageButtons();
        contentPanel.revalidate();
        collapsibleContainer.revalidate();
      }

      public void componentShown(ComponentEvent event) {
      }

    });
    dialog.setResizable(true);
    dialog.setVisible(false);
    dialog.validate();

    //ADD THE COMPONENTS TO THE CONTENT PANE:////////////////////////////////
    //create grid bag layout for the content pane
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints gbc;
    dialog.getContentPane().removeAll();
    dialog.getContentPane().setLayout(gridBag);
    // Columns 1 and 5 take the spare width and rows 1 the spare height, so the scroll pane grows
    // while the two 75-pixel button columns (2 and 4) keep their width.
    double[] columnWeights = {0.0, 1.0, 0.0, 0.0, 0.0, 1.0, 0.0};
    int[] columnWidths = {0, 10, 75, 10, 75, 10, 0};


    double[] rowWeights = {0.0, 1.0, 0.0, 0.0, 0.0};
    int[] rowHeights = {0, 10, 10, 10, 10};
    gridBag.columnWeights = columnWeights;
    gridBag.columnWidths = columnWidths;
    gridBag.rowWeights = rowWeights;
    gridBag.rowHeights = rowHeights;

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridheight = 1;
    gbc.gridwidth = 5;
    gbc.fill = GridBagConstraints.BOTH;

    // the collapsible panes go into the scroll pane
    scrollPane = new JScrollPane(getCollapsibleContainer());
    scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
    scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    // Scroll steps: 12 * 12 = 144 pixels per page and 12 * 4 = 48 pixels per arrow click.
    scrollPane.getVerticalScrollBar().setBlockIncrement(12 * 12);
    scrollPane.getVerticalScrollBar().setUnitIncrement(12*4);

    dialog.getContentPane().setBackground(Color.WHITE);
    dialog.getContentPane().add(scrollPane, gbc);
    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    dialog.getContentPane().add(applyButton, gbc);
    gbc.gridx = 4;
    dialog.getContentPane().add(applyAndCloseButton, gbc);

    gbc.gridx = 2;
    gbc.gridy = 2;
    dialog.pack();
    dialog.setModal(isModal);

    // Centering on the cursor overrides any stored or parent-based location, except for a null
    // parent or the custom library editor.
    if (parent != null && (parent.getName() == null ||  !parent.getName().equals("CustomLibraryEditor"))) {
      WindowUtilities.centerWindowOnCurrentCursorLocation(dialog);
    }

    dialog.setAlwaysOnTop(alwaysOnTop);
    dialog.setVisible(true);

  }


  public void createDialog(Window parent, boolean isModal, boolean alwaysOnTop, boolean resetDialogPositioning, boolean finishesMode) {
    createDialog(parent, isModal, alwaysOnTop, resetDialogPositioning, finishesMode, null);
  }

  protected JComponent getCollapsibleContainer() {
    if (collapsibleContainer == null) {
      collapsibleContainer = new JPanel();
      collapsibleContainer.setLayout(new GridBagLayout());
    }
    return collapsibleContainer;
  }

  /**
   * Only the first key match is removed, ignoring case. The panel is not rebuilt here.
   */
  public void removeAttributeFromEditor(AttributeProxy proxy) {

    for (int i = 0; i < commonAttributesList.size(); i++) {

      if (commonAttributesList.elementAt(i).getKey().equalsIgnoreCase(proxy.getKey())) {
        commonAttributesList.remove(i);
        break;
      }
    }

  }


  /**
   * allowEntity
   *
   * @param entity EntityObject
   * @return boolean
   */
  private static boolean allowEntity(final EntityObject entity) {
    // Custom material entities are only allowed when allowCOM is set
    if ((entity instanceof CustomMaterialEntity) && (!allowCOM)) {
      return false;
    } else {
      return true;
    }


  }

  /**
   * Walks depth-first, adding a node before its children. Nodes that vectorContains reports as
   * present are skipped. A disallowed entity is left out, but its children are still visited.
   */
  public static void getEditableNodes(Vector<EntityObject> totalNodes, EntityObject childObject) {
    if (!VectorUtilities.vectorContains(totalNodes, childObject)) {
      if (PropertyEditor.allowEntity(childObject)) {
        totalNodes.add(childObject);
      }
    }

    Iterator childrenIterator = childObject.getSelectionChildren();
    while (childrenIterator.hasNext() == true) {
      getEditableNodes(totalNodes, (EntityObject) childrenIterator.next());
    }
  }

  public Vector getSelectedNodes() {
    return this.selectedNodes;
  }

  public void setSelectedNodes(Vector selectedNodes) {
    this.selectedNodes = selectedNodes;
  }

  /**
   * Sets loading so rebuilding the editors does not trigger attributeValueChanged. Tabs are
   * removed from the last one so the indexes stay valid.
   */
  public void initPanel() {
    loading = true;

    for (int i = tabPane.getTabCount() - 1; i > -1; i--) {
      tabPane.removeTabAt(i);
    }

    tabPane.removeChangeListener(this.getListenerInstance());

    contentPanel.removeAll();
    contentPanel.setMaximumSize(new Dimension(300, 300));

    commonAttributesList.clear();

    contentPanelLayout.setRows(60);
    JPanel panel = new JPanel();
    panel.setName("Title panel");
    panel.setPreferredSize(new Dimension(300, 25));

    selComponentsList.removeAllItems();
    contentPanel.add(panel);
  }


  /**
   * Go through all the attributes of the selected components and display the common list in the property editor components.
   */
  public void composePanel() {
    attValuesFromChildren.clear();
    HashMap tempMap = new HashMap();

    /* Initialize the panel */
    initPanel();

    selComponentsList.removeAllItems();
    for (int i = 0; i < selectedNodes.size(); i++) {
      EntityObject eObj = (EntityObject) selectedNodes.elementAt(i);
      if (eObj instanceof TypeableEntity) {
        selComponentsList.addItem(eObj.getId() + " (" + eObj.getDescription() + ") : " + ( (TypeableEntity) eObj).getCurrentOption().getId());
      }
      else {
        selComponentsList.addItem(eObj.getId() + " (" + eObj.getDescription() + ") ");
      }

      // On-the-fly and option-changer attributes are generated before the attribute map is read,
      // so they are listed too. On-the-fly attributes are removed again when the dialog closes or
      // by Apply & Close.
      eObj.addOnTheFlyAttribute();
      eObj.generateOptionChangerAttribute();
      Iterator enumerator = eObj.getAttributeHashMap().keySet().iterator();
      Priority[] priorities = null;
      String attributeKey = null;
      if (eObj instanceof TypeableEntity) {
        priorities = ( (TypeableEntity) eObj).getCurrentType().getPriorityList();
        if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
          System.out.println("Priorities for " + eObj.getOptionId());
          if (priorities != null) {
            for (int j = 0; j < priorities.length; j++) {
              System.out.println("" + priorities[j]);
            }
          }
        }
        if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
          System.out.println("attributeKey: " + attributeKey);
        }
      }
      while (enumerator.hasNext() == true) {
        Attribute attribute;
        String attributeKey1 = (String) enumerator.next();

        attribute = eObj.getAttributeHashMap().get(attributeKey1);
        // An attribute with no value of its own shows the value returned by getAttributeObject.
        if (attribute.isNULL()) {
          attribute.setCurrentValueAsString(eObj.getAttributeObject(attributeKey1).getValueAsString());
        }

        // possAttValues and possAttImages are shared buffers, cleared for every attribute that
        // builds its list from possible options.
        if (attribute.getAttributeProxy().isPopulateListFromPossibleOptions()) {
          possAttValues.clear();
          possAttImages.clear();
          if (eObj instanceof IndicatorAttributeValidator) {
            ( (IndicatorAttributeValidator) eObj).getIndicatorAttributeValues(attribute, possAttValues, possAttImages);
          }
          else {
            if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
              System.out.println("AttributeExplorer.composePanel  ");
            }
            if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
              System.out.println("        Attr: " + attribute.getKey());
            }
            if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
              System.out.println("        Entity: " + eObj.getClass() + " : " + eObj);
            }
            getIndicatorAttributeValues(eObj, attribute.getKey());
          }

          //Inherited indicator options need to consider possible values from the children.  For example,
          //a wall made up of tiles can set inherited indicator, "Edge Style", but the possible values
          //are not defined by option LRW, but by the option of the children.
          if (attribute.isInheritedIndicator() && (possAttValues.size() == 0) ) {
            if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
              System.out.println("  Looking at Children");
            }
            getPossAttributesFromChildren(eObj, attribute.getKey());
            if (possAttValues.size() == 0) {
              continue; //which means, if (possAttValues.size() == 0), this attribute cannot effect the selection of this product.  do not show to user
            }
            else {
              attValuesFromChildren.add(attribute.getKey());
            }
          }

          AttributeProxy tempProxy;

          // temp becomes 1 when an earlier entity in this pass already put a proxy for this key
          // into tempMap. The values of later entities are then merged into that proxy instead of
          // replacing it.
          int temp = 0;
          Object p = tempMap.get(attribute.getKey());
          tempProxy = null;
          if (p != null) {
            tempProxy = (AttributeProxy) p;
            temp = 1;
          }
          else {
            tempProxy = Solution.attributeProxyByName(attribute.getKey());
          }

          if (tempProxy != null) {

            if (tempProxy instanceof OptionAttributeProxy) {
              OptionAttributeProxy ap = (OptionAttributeProxy) tempProxy;
              if (temp == 1) { //Keep  a separate list of possible values for this temporary object, so those values don't interfere with any others since this might be an indicator that is frequently used and changes!
                this.getNewStaticIndicatorAttValues(attribute, ap.getPossibleValues(), ap.getPossibleImages());
                ap.setPossibleValues(newPossibleValues);
                ap.setPossibleImages(newPossibleImages);
              }
              else {
                ap.setPossibleValues(new Vector< OptionProxyValue > (possAttValues)); // make a copy
                ap.setPossibleImages(new Vector(possAttImages));
              }

              if (ap.getPossibleValues().size() == 0) {
                continue; //which means, if (possAttValues.size() == 0), this attribute cannot effect the selection of this product.  do not show to user
              }
              tempMap.put(ap.getKey(), ap);
            }

            // A boolean indicator is shown only if the visible options of the entity reach both
            // true and false. Example: if every non-hidden option has the value true, only one
            // state is found and the attribute is skipped.
            if (tempProxy instanceof BooleanAttributeProxy) {
              if (tempProxy.isIndicator()) {
                if (eObj instanceof TypeableEntity) {
                  Vector<OptionObject> options = ( (TypeableEntity) eObj).getPossibleOptions();
                  List<Boolean> achievableBooleanStates = new LinkedList<Boolean>(); // track which achievable state values have already been found so we can find them all
                    for (OptionObject opt : options) {
                      if (opt.isHidden()) {
                        continue;
                      }
                      Attribute attObj = opt.getAttributeObject(tempProxy.getKey());
                      if (attObj != null) {
                        if (attObj instanceof BooleanAttribute) {
                          BooleanAttribute battObj = (BooleanAttribute) attObj;
                          if (!achievableBooleanStates.contains(battObj.getCurrentValue())) {
                            achievableBooleanStates.add(battObj.getCurrentValue());
                          }
                        }
                      }
                    }
                    //Now if only one achievable state of an indicator boolean was discovered this
                    //indicator doesn't represent a change in the option and should not be added to
                    //the common attributes list or be modifiable because you need to know which is the
                    //current state before you can change it
                    if (achievableBooleanStates.size() < 2) {
                      continue;
                    }
                }
              }
            }
          }
          else {
            System.out.println("[ERROR : AttributeExplorer.composePanel ()]   Attribute Proxy is null");
          }
        }

        Attribute parentAttrib = eObj.getParentAttributeObjectForEditor(attribute.getKey());

        CommonListItem cli = null;

        /* check if the cli is in the common attribute list */
        boolean found = false;
        int cliPlace = -1;
        for (int j = 0; (found == false) && (j < commonAttributesList.size());
             j++) {
          cli = commonAttributesList.elementAt(j);
          if (cli.getKey().equalsIgnoreCase(attribute.getKey())) {
            found = true;
            cliPlace = j;
          }
        }


        /* if the attribute not found in the common list.. add it */
        if (!found) {
          if (eObj.needShowAttribute(attribute.getKey())) {
            addAttributeToList(attribute, parentAttrib, eObj);
          }
        }
        else {
          CommonListItem ci = commonAttributesList.elementAt(cliPlace);

          AttributeProxy proxyo = ci.getProxy();
          //test each value to see if they are the same
          if ( ! ci.getValue().equalsIgnoreCase(attribute.getUserValueAsString())) {
            ci.setValue("n/a");
            String newval = "";
            proxyo.setValueBefore(newval);
          }

          // The parent value is kept only while every entity's parent attribute agrees, ignoring
          // case. When this entity has no parent attribute, the parent value turns into n/a unless
          // the recorded parent value is already an empty string.
          if (parentAttrib != null && proxyo != null && proxyo.getValueParent() != null) {
            if (!proxyo.getValueParent().equalsIgnoreCase(parentAttrib.getUserValueAsString())) {
              commonAttributesList.elementAt(cliPlace).getProxy().setValueParent("n/a");
            }
          }
          else {
            if (parentAttrib != null || proxyo == null || proxyo.getValueParent() == null || !proxyo.getValueParent().equals("")) {
              commonAttributesList.elementAt(cliPlace).getProxy().setValueParent("n/a");
            }
          }


          // VARIES is sticky. Once two entities disagree on inheritance, later entities cannot
          // reset it.
          CommonListItem.Inheritance inh = ci.isInherited();
          if (inh != CommonListItem.Inheritance.VARIES) {
            CommonListItem.Inheritance inh2 = attribute.getCheckBoxStatus(eObj);

            if (inh != inh2) {
              ci.setInherited(CommonListItem.Inheritance.VARIES);
            }
          }
        }
      }
    } // end for each objects

    if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
      System.out.println("All Attributes added... ");

      System.out.println("    CommonAttributeList:");
      for (int j = 0; j < commonAttributesList.size(); j++) {
        CommonListItem cli = commonAttributesList.elementAt(j);
        AttributeProxy prox = cli.getProxy();
        System.out.println("         " + prox.getKey() + " : " + prox.getPrompt() + " : " + cli.getValue());
        if (prox instanceof OptionAttributeProxy)
          for (Object pv : ((OptionAttributeProxy) prox).getPossibleValues())
            System.out.println("             " + pv);
      }
      System.out.println("    tempMap:");
      for (Object key : tempMap.keySet()) {
        Object value = tempMap.get(key);
        System.out.println("         " + value);
      }

    }
    // Order matters. The frame style filter may remove an item from commonAttributesList, and the
    // merged proxies must reach the world proxy map before displayCommonAtt builds editors from
    // them.
    String filterCase = findAttributeFilter();
    modifyAttributeProxy(filterCase);
    modifySolutionProxies(tempMap, tempMap.keySet().toArray());
    displayCommonAtt();
    contentPanel.revalidate();
    if (collapsibleContainer != null)
      collapsibleContainer.revalidate();

    loading = false;
  }

  /**
   * Recurses through all descendants, appending to the same shared buffers.
   */
  private void getPossAttributesFromChildren(EntityObject ent, String attributeKey) {
    Object childEnt = null;
    Iterator childrenIterator = ent.getChildren();

    //Loop through children and compile their list of OptionProxyValues
    while (childrenIterator.hasNext() == true) {
      childEnt = childrenIterator.next();
      this.getIndicatorAttributeValues( (EntityObject) childEnt, attributeKey);
      //if child is a parent as well, loop through child's children
      this.getPossAttributesFromChildren( (EntityObject) childEnt, attributeKey);
    }

  }

  /**
   * findAttributeFilter
   *
   * @return String
   */
  private String findAttributeFilter() {
    /*The returned value can be one of the following
     *   - NONE
     *   - MIXED  --> Selection is a combination of Taos and Non-Taos Walls
     *   - TAOS   --> Selection has only Taos Walls
     *   - NON-TAOS  --> Selection doesn't have Taos Walls
     */
    String returnValue = "NONE";
    EntityObject eObj = null;
    for (int i = 0; i < selectedNodes.size(); i++) {
      eObj = (EntityObject) selectedNodes.get(i);
      if ( (eObj instanceof AbstractWallSegment) || (eObj instanceof AbstractSubWall)
          || (eObj instanceof AbstractWallSet)) {
        if (eObj.containsAttributeKey("DWL_Taos_Style")) {
          if (returnValue.equalsIgnoreCase("NONE") || returnValue.equalsIgnoreCase("TAOS")) {
            returnValue = "TAOS";
          }
          else {
            returnValue = "MIXED";
          }
        }
        else {
          if (returnValue.equalsIgnoreCase("NONE") || returnValue.equalsIgnoreCase("NON-TAOS")) {
            returnValue = "NON-TAOS";
          }
          else {
            returnValue = "MIXED";
          }
        }
      }
    }
    return returnValue;

  }

  /**
   * modifyAttributeProxy
   *
   * @param filterCaseen String
   */
  private void modifyAttributeProxy(String filterCaseen) {
    if (!filterCaseen.equalsIgnoreCase("NONE")) {
      OptionAttributeProxy lap = (OptionAttributeProxy)
      AttributeProxy.getAttributeProxyByKey("DWL_Frame_Style_Name");
      Vector posVal = CoreFrameFactory.getFrameStyleNames();

      if (lap != null) {
        Vector posImg = lap.getPossibleImages();
        Object op = null;

        if (filterCaseen.equalsIgnoreCase("MIXED")) {
          lap.getPossibleValues().clear();
          posImg.clear();
          removeAttributeFromList(lap);
        }
        else {
          for (int i = 0; i < posVal.size(); ++i) {
            String frameStyleName = (String) posVal.get(i);
            boolean isTaos = StyleUtilities.getFrameStyleByName(frameStyleName).containsAttributeKey("DWL_Taos_Style");
            //Remove non-Taos style if the filter case is "Taos"
            if ((filterCaseen.equalsIgnoreCase("TAOS") && !isTaos) ||
                //Remove Taos style if the filter case is "NON-TAOS"
                (filterCaseen.equalsIgnoreCase("NON-TAOS") && isTaos)) {
              op = lap.removePossibleValue(frameStyleName);
              posImg.remove(op);
            }
          }
          lap.setPossibleImages(posImg);
        }
      }
    }
  }

  /**
   * modifySolutionProxies
   *
   * @param tempMap HashMap
   * @param set     Object[]
   */
  public void modifySolutionProxies(HashMap tempMap, Object[] set) {
    Object obj = null;
    for (int i = 0; i < set.length; i++) {
      obj = tempMap.get(set[i]);
      AttributeProxy ap = (AttributeProxy) obj;
      Solution.getWorldAttributeProxy().put(ap.getKey(), ap);
    }
  }

  /**
   * Merges this entity's collected values into the proxy's existing list. A non-indicator
   * attribute, or one that forces all combinations, gets the union across entities; a strict
   * indicator keeps only values every entity offers. Example: the proxy holds {A,B,C} and this
   * entity offers {B,C,D}, so the union is {A,B,C,D} and the strict indicator gives {B,C}.
   * possAttValues and possAttImages must be parallel, since the loop walks the image count and
   * indexes the values with it.
   */
  private void getNewStaticIndicatorAttValues(Attribute attribute, Vector proxyValues, Vector proxyImgs) {
    //Replace previous data
    newPossibleValues = new Vector<OptionProxyValue>(proxyValues);
    newPossibleImages = new Vector(proxyImgs);

    if (Solution.attributeProxyByName(attribute.getKey()).isIndicator()) {
      for (int i = 0; i < possAttImages.size(); i++) {
        OptionProxyValue value = possAttValues.get(i);
        Object img = possAttImages.get(i);
        if (!proxyValues.contains(value)) {
          if (!attribute.isIndicator() || attribute.isForceAllCombinations()) {
            newPossibleImages.add(img);
            newPossibleValues.add(value);
          } else {
            if (newPossibleValues.contains(value)) {
              newPossibleImages.remove(img);
              newPossibleValues.remove(value);
            }
          }
        }
      }
    }
    if (attribute.isIndicator() && !attribute.isForceAllCombinations()) {
      removeInvalidProxyValues(proxyValues);
    }
  }

  /**
   * newPossibleValues must start with removedProxyValues in the same order, because the indexes
   * found here are positions in removedProxyValues. That holds after
   * getNewStaticIndicatorAttValues, which copies that list first and only appends after it.
   */
  public void removeInvalidProxyValues(Vector removedProxyValues) {
    Vector invalidPV_Indexes = new Vector();  //indexes of the values that are no longer possible and should be removed from the new vectors
    int startingLength = removedProxyValues.size();

    for (int i = 0; i < startingLength; i++) {
      if (!possAttValues.contains(removedProxyValues.get(i))) {
        invalidPV_Indexes.add(Integer.valueOf(i));
      }
    }
    //Note that this loop goes "backwards" purposefully because if the vector is altered from end to start, we won't mess up the index of the values that we want to remove
    for (int i = invalidPV_Indexes.size() - 1; i > -1; i--) {
      int deletionValue = ( (Integer) invalidPV_Indexes.get(i)).intValue();
      newPossibleValues.remove(deletionValue);
      // When images are present they are assumed to be parallel to the values, so the same index
      // is removed from both.
      if (newPossibleImages.size() > 0) { //the images may be empty
        newPossibleImages.remove(deletionValue);
      }
    }
  }

  /**
   * Uses exact, case-sensitive key equality. priorities must not be null.
   */
  public static boolean isAttributeInPriorityList(Priority[] priorities, String attributeKey) {
    for (int j = 0; j < priorities.length; j++) {
      if (attributeKey.equals(priorities[j].getAttributeID())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Collects the possible values and images of the given attribute from the options of the entity
   * into possAttValues and possAttImages.
   */
  public void getIndicatorAttributeValues(EntityObject entityObj, String attributeKey) {
    if (entityObj instanceof TypeableEntity) {
      TypeableEntity tempEntityObj = (TypeableEntity) entityObj;
      Priority[] priorities = tempEntityObj.getCurrentType().getPriorityList();
      if (priorities != null
          && !isAttributeInPriorityList(priorities, attributeKey)) {
        return;
      }
      if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
        System.out.println("[AttributeExplorer:getStaticIndicatorAttributeValues] ---> Typeable: " + tempEntityObj.getSKU());
      }
      if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
        System.out.println("[AttributeExplorer:getStaticIndicatorAttributeValues] \tCurrent type: " + tempEntityObj.getCurrentType()
                           + "; Possible Options: " + tempEntityObj.getPossibleOptions().size());
      }
      if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
        System.out.println("[AttributeExplorer:getStaticIndicatorAttributeValues] \tCurrent option: " + tempEntityObj.getCurrentOption());
      }
      OptionObject curOpt = tempEntityObj.getCurrentOption();
      Vector filtered = new Vector();
      filtered.add(attributeKey);
      Vector lower = tempEntityObj.getNonFilteringPriorityVector(tempEntityObj.getNonFilteringPriorityVector());
      Vector upperOptions = filtered;
      OptionObject checkOption = null;
      upperOptions = IndicatorUtilities.filterUpToAttribute(attributeKey, tempEntityObj, lower, tempEntityObj.getPossibleOptions());
      String imgName = new String();
      ImageIcon imgIcon = null;
      for (int optionIndex = 0; optionIndex < upperOptions.size(); optionIndex++) {
        checkOption = (OptionObject) upperOptions.get(optionIndex);
        // The current option always counts, even when it is unavailable, so the entity's own value
        // can still be listed.
        if ((IceApp.SHOW_EXPIRED_ATTRIBUTES) || checkOption.isAvailable() || (checkOption == curOpt)) {
          if (checkOption.isHidden() == false) {
            Attribute attribute = checkOption.getAttributeObject(attributeKey);
            if (attribute != null) {
              String optionValue = attribute.getValueAsString();
              // Custom material entities get a color swatch from the option's CustomColor and skip
              // duplicate checks.
              if (tempEntityObj instanceof CustomMaterialEntity) {
                OptionProxyValue prox = new OptionProxyValue(optionValue, attribute.getAttributeProxy());
                possAttValues.add(prox);
                imgIcon = getCustomColorImage(checkOption);
                possAttImages.add(imgIcon);
              }
              else if (optionValue != null && OptionAttributeProxy.isMultiValueAttribute(optionValue)) {
                 //determine actual values of indicator
                 Iterator iter = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionValue).iterator();
                 while (iter.hasNext()) {
                     String splitValue = (String)iter.next();
                     OptionProxyValue prox = new OptionProxyValue(splitValue, attribute.getAttributeProxy());
                     possAttValues.add(prox);
                     String tempPath = checkOption.getAttributeValueAsString("Option_Icon_Path");
                     String smallIconFileName = checkOption.getAttributeValueAsString("Option_Small_Icon_File");
                     File smallIconFile = new File(tempPath + smallIconFileName);
                     if (smallIconFile != null && smallIconFile.exists()) {
                       possAttImages.add(tempPath + smallIconFileName);
                     }
                     else {
                       String largeIconFileName = checkOption.getAttributeValueAsString("Option_Large_Icon_File");
                       File largeIconFile = new File(tempPath + largeIconFileName);
                       if (largeIconFile != null && largeIconFile.exists()) {
                         possAttImages.add(tempPath + largeIconFileName);
                       }
                       else {
                         possAttImages.add(Path.PRODUCT_PARTS + "NoImage.jpg");
                       }
                     }

                 }
              }
              else {
                OptionProxyValue prox = new OptionProxyValue(attribute.getValueAsString(), attribute.getAttributeProxy());
                // Despite its name, this flag is true when the value is not yet collected, so each
                // single value is added once.
                boolean proxyValsContains = !possAttValues.contains(prox);
                boolean meetsFiltering = true;
                if (proxyValsContains) {
                  meetsFiltering = notToFilterThisIndicatorValueIfNoSpecialConsideration(entityObj, attributeKey, attribute.getValueAsString());
                }
                if (proxyValsContains && meetsFiltering) {
                  // Unavailable options still listed, through SHOW_EXPIRED_ATTRIBUTES, are marked
                  // expired on the value.
                  prox.setExpired(!checkOption.isAvailable());
                  if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
                    System.out.println("       Added " + prox + " to proxy values");
                  }
                  possAttValues.add(prox);
                  // Image lookup order: the small icon file, then the large icon file, then the
                  // NoImage placeholder.
                  String tempPath = checkOption.getAttributeValueAsString("Option_Icon_Path");
                  String smallIconFileName = checkOption.getAttributeValueAsString("Option_Small_Icon_File");
                  File smallIconFile = new File(tempPath + smallIconFileName);
                  if (smallIconFile != null && smallIconFile.exists()) {
                    possAttImages.add(tempPath + smallIconFileName);
                  }
                  else {
                    String largeIconFileName = checkOption.getAttributeValueAsString("Option_Large_Icon_File");
                    File largeIconFile = new File(tempPath + largeIconFileName);
                    if (largeIconFile != null && largeIconFile.exists()) {
                      possAttImages.add(tempPath + largeIconFileName);
                    }
                    else if (!new File(imgName).exists()) {
                      if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
                        System.out.println("    Icon image not found for " + checkOption.getId() + ": " + imgName);
                      }
                      possAttImages.add(Path.PRODUCT_PARTS + "NoImage.jpg");
                    }
                    else {
                      possAttImages.add(imgName);
                    }
                  }
                }
              }
            }
          }
        }
      }

    }


    if (IceApp.ATTRIBUTE_EXPLORER_DEBUG) {
      System.out.println("After getStaticIndicatorValues(), Size of values:" + possAttValues.size());
    }

  }

  private boolean notToFilterThisIndicatorValueIfNoSpecialConsideration(EntityObject entityObj,
                                                                        String attributeKey,
                                                                        String attributeValue) {
    // no indicator value is filtered at the moment
    return true;
  }

  /**
   * Static variant that fills caller-owned vectors. Unlike the instance method, it has no priority
   * list check, does not skip hidden options, filters through the current option's isFiltered, and
   * uses the smallNoImage placeholder.
   */
  public static void getIndicatorAttributeValues(EntityObject ent, String attributeKey, String filterValue, Vector<OptionProxyValue> possAttValues, Vector possAttImages) {
    if (ent instanceof TypeableEntity) {
      TypeableEntity tempEntityObj = (TypeableEntity) ent;
      OptionObject curOpt = tempEntityObj.getCurrentOption();
      Vector options = tempEntityObj.getPossibleOptions();
      OptionObject option = null;
      String imgName = new String();
      for (int j = 0; j < options.size(); j++) {
        option = (OptionObject) options.get(j);
        if (IceApp.SHOW_EXPIRED_ATTRIBUTES || option.isAvailable() || (option == curOpt)) {
          Attribute attribute = option.getAttributeObject(attributeKey);
          if (attribute != null) {
            String optionValue = attribute.getValueAsString();
            if (optionValue != null && OptionAttributeProxy.isMultiValueAttribute(optionValue)) {
              Iterator iter = OptionAttributeProxy.getIndicatorValuesForMultiValueAttribute(optionValue).iterator();
              while (iter.hasNext()) {
                String splitValue = (String)iter.next();
                OptionProxyValue prox = new OptionProxyValue(splitValue, attribute.getAttributeProxy());
                possAttValues.add(prox);
                String tempPath = option.getAttributeValueAsString("Option_Icon_Path");
                String smallIconFileName = option.getAttributeValueAsString("Option_Small_Icon_File");
                File smallIconFile = new File(tempPath + smallIconFileName);
                if (smallIconFile != null && smallIconFile.exists()) {
                  possAttImages.add(tempPath + smallIconFileName);
                }
                else {
                  String largeIconFileName = option.getAttributeValueAsString("Option_Large_Icon_File");
                  File largeIconFile = new File(tempPath + largeIconFileName);
                  if (largeIconFile != null && largeIconFile.exists()) {
                    possAttImages.add(tempPath + largeIconFileName);
                  }
                  else {
                    possAttImages.add(Path.PRODUCT_PARTS + "smallNoImage.jpg");
                  }
                }
              }
            }
            else {
              OptionProxyValue prox = new OptionProxyValue(attribute.getValueAsString(), attribute.getAttributeProxy());
              boolean cond1 = !possAttValues.contains(prox);
              boolean cond2 = !curOpt.isFiltered(option, filterValue);
              if (cond1 && cond2)
              {
                prox.setExpired(!option.isAvailable());
                possAttValues.add(prox);
                String tempPath = option.getAttributeValueAsString("Option_Icon_Path");
                String smallIconFileName = option.getAttributeValueAsString("Option_Small_Icon_File");
                File smallIconFile = new File(tempPath + smallIconFileName);
                if (smallIconFile != null && smallIconFile.exists()) {
                  possAttImages.add(tempPath + smallIconFileName);
                }
                else {
                  String largeIconFileName = option.getAttributeValueAsString("Option_Large_Icon_File");
                  File largeIconFile = new File(tempPath + largeIconFileName);
                  if (largeIconFile != null && largeIconFile.exists()) {
                    possAttImages.add(tempPath + largeIconFileName);
                  }
                  else if (!new File(imgName).exists()) {
                    possAttImages.add(Path.PRODUCT_PARTS + "smallNoImage.jpg");
                  }
                  else {
                    possAttImages.add(imgName);
                  }
                }
              }
            }
          }
        }
      }
    }

  }

  /**
   * Orders by prompt through a TreeMap. Items with the same prompt collapse to the last one.
   */
  public void sortAttributes() {
    TreeMap temp = new TreeMap();
    CommonListItem cli = null;
    for (int i = 0; i < commonAttributesList.size(); i++) {
      cli = commonAttributesList.elementAt(i);
      temp.put(cli.getProxy().getPrompt(), cli);
    }

    commonAttributesList.clear();

    Iterator iter = temp.values().iterator();
    while (iter.hasNext()) {
      commonAttributesList.addElement((CommonListItem) iter.next());
    }

  }

  /**
   * Two stable bubble sorts: first by sub heading, then by heading. A strict "<" never swaps equal
   * keys, so the second pass keeps the sub heading order inside each heading. Example:
   * (h2,s1),(h1,s2),(h1,s1) becomes (h2,s1),(h1,s1),(h1,s2) after the first pass and
   * (h1,s1),(h1,s2),(h2,s1) after the second.
   */
  public void sortAttributesOnHeadings() {
    Object[] cli_arr = commonAttributesList.toArray();
    int i, j;
    Object ex;
    // sort by sub heading
    for (j = cli_arr.length - 1; j > 0; j--) {
      // bubble sort pass
      for (i = 0; i <= j - 1; i++) {
        if ( ( (CommonListItem) cli_arr[i + 1]).getSubHeading() < ( (CommonListItem) cli_arr[i]).getSubHeading()) {
          ex = cli_arr[i];
          cli_arr[i] = cli_arr[i + 1];
          cli_arr[i + 1] = ex;
        }
      }
    }
    // sort by heading; within a heading, all sub headings are together
    for (j = cli_arr.length - 1; j > 0; j--) {
      // bubble sort pass
      for (i = 0; i <= j - 1; i++) {
        if ( ( (CommonListItem) cli_arr[i + 1]).getHeading() < ( (CommonListItem) cli_arr[i]).getHeading()) {
          // Implement swap
          ex = cli_arr[i];
          cli_arr[i] = cli_arr[i + 1];
          cli_arr[i + 1] = ex;
        }
      }
    }
    // move sorted headings back to common attributes list, assume types are correctly cast
    commonAttributesList.clear();
    for (i = 0; i < cli_arr.length; i++) {
      commonAttributesList.addElement( (CommonListItem) cli_arr[i]);
    }

  }

  /**
   * Takes the information from the common attribute list and places the editor of each attribute in the
   * collapsible pane of its heading.
   */

  public void displayCommonAtt() {
    sortAttributesOnHeadings();
// cleanup
    newContentPanelLayout = new GridBagLayout();
    contentPanelConstraints = new GridBagConstraints();
    contentPanel.setLayout(newContentPanelLayout);
    if (collapsibleContainer != null) { // remove the previous collapsible panes from the container, they will get a GC
      collapsibleContainer.removeAll();
    }
    clearCollapsiblePanes();

    // fill the collapsible panes
    for (int i = 0; i < commonAttributesList.size(); i++) {
      CommonListItem cli = commonAttributesList.elementAt(i);
      AttributeProxy proxy = cli.getProxy();
      JComponent component = null;

      // "N/A" matches, ignoring case, the "n/a" sentinel set while merging. Such an editor opens
      // empty, while any other value is first stored as the original value.
      if (cli.getValue().equalsIgnoreCase("N/A")) {
        component = proxy.getPropertyEditorGUI("", cli.isInherited());
      }
      else {
        proxy.setOriginalValueAsString(cli.getValue());
        component = proxy.getPropertyEditorGUI(null, cli.isInherited()); // pass null so that original value is used
      }

      if (component == null)
        continue;
      component.setToolTipText(proxy.getKey());
      component.setBackground(Color.WHITE);

      float heading = proxy.getHeadingIndex(); // specifies the panel to place the common list item under

      String headingCaption = proxy.getHeadingCaption();
      // Panes are keyed by the heading index, boxed as Float. Because collapsiblePanes is a
      // TreeMap, headings appear in ascending index order.
      JXCollapsiblePane cp = (JXCollapsiblePane)collapsiblePanes.get(heading);

      Container container = null;
      // if collapsible pane exists, place the component in it. otherwise, create the pane
      if (cp != null) {
        container = cp.getContentPane();
        container.repaint();
      } else {
        cp = new JXCollapsiblePane();
        cp.setName(headingCaption);
        container = cp.getContentPane();
        container.setBackground(Color.white);
        collapsiblePanes.put(heading, cp); // add the new pane to the map
        packCollapsibleContainer(); // pack the collapsible container (place JX pane in container)

        container.setLayout(new GridBagLayout());
        double[] rowWeights;
        int[] rowHeights;
        double[] columnWeights = {0.0, 1.0, 0.0};
        int[] columnWidths = {5, 1, 5};
        rowWeights = new double[100];
        rowHeights = new int[100];
        if (container.getLayout() instanceof GridBagLayout) {
          GridBagLayout gbl = (GridBagLayout) container.getLayout();

          gbl.columnWeights = columnWeights;
          gbl.columnWidths = columnWidths;
          gbl.rowWeights = rowWeights;
          gbl.rowHeights = rowHeights;
        }
        else {
          System.out.println("Container is not GBL: " + container.getLayout());
        }
      }

      GridBagConstraints gbc;
      gbc = new GridBagConstraints();
      gbc.gridx = 1;
      // Components go on odd rows, leaving a blank row between them. Example: the third component
      // in a pane goes on row 5.
      gbc.gridy = container.getComponentCount() * 2 + 1;
      gbc.gridheight = 1;
      gbc.gridwidth = 1;
      gbc.fill = GridBagConstraints.BOTH;
      container.add(component, gbc);

      // register this PropertyEditor for listening to events on this attribute proxy
      proxy.addAttributeProxyListener(this);
    }

    // now check for empty collaspible panes and remove them
    Object[] keys = collapsiblePanes.keySet().toArray();
    for (int i = 0; i < keys.length; i++) {
      float key = (Float) keys[i];
      JXCollapsiblePane pane = (JXCollapsiblePane) collapsiblePanes.get(key);
      if (pane.getContentPane().getComponents().length == 0) {
        collapsiblePanes.remove(key);
      }
      pane.revalidate();
    }
    // and repack
    packCollapsibleContainer();
  }

  /**
   * Panes are emptied but kept in the map. A heading that is still present reuses its pane object
   * on the next display.
   */
  protected void clearCollapsiblePanes() {
    Iterator<JXCollapsiblePane> iter = collapsiblePanes.values().iterator();
    while (iter.hasNext()) {
      JXCollapsiblePane pane = iter.next();
      pane.getContentPane().removeAll();
      pane.removeAll();
    }
    packCollapsibleContainer();
  }

  /**
   * Title panels take even rows and their panes odd rows. The extra last row takes all spare
   * height so the panes stack at the top. Example: 3 panes use rows 0-5 and row 6 absorbs the
   * rest.
   */
  protected void packCollapsibleContainer() {
    getCollapsibleContainer().removeAll();
    collapsibleContainer.setBackground(Color.WHITE);

    GridBagConstraints gbc;
    int size = collapsiblePanes.size();
    double[] columnWeights = {0.0, 1.0, 0.0};
    int[] columnWidths = {0, 1, 0};
    double[] rowWeights = new double[size * 2 + 1];
    int[] rowHeights = new int[size * 2 + 1];
    rowWeights[size * 2] = 1.0;

    GridBagLayout gbl = (GridBagLayout) collapsibleContainer.getLayout();
    gbl.columnWeights = columnWeights;
    gbl.columnWidths = columnWidths;
    gbl.rowWeights = rowWeights;
    gbl.rowHeights = rowHeights;

    gbc = new GridBagConstraints();
    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridheight = 1;
    gbc.gridwidth = 1;
    gbc.fill = GridBagConstraints.BOTH;

    Iterator<JComponent> iter = collapsiblePanes.values().iterator();
    int gby = 0;
    while (iter.hasNext()) {
      JComponent c = iter.next();

      // create title panel, add  component to title panel, unwrap container
      CollapsibleTitlePanel p = new CollapsibleTitlePanel();
      p.setBorder(new IncompleteBorder(true, false, true, false));
      GridBagLayout layout = new GridBagLayout();
      p.setLayout(layout);

      GridBagConstraints gbc1 = new GridBagConstraints();
      double[] crw = {0.0, 0.0, 0.0, 0.0, 1.0};
      int[] cw = {5, 5, 5, 10, 5};
      double[] rw = {0.0, 1.0, 0.0};
      int[] rh = {3, 10, 3};
      layout.columnWeights = crw;
      layout.columnWidths = cw;
      layout.rowWeights = rw;
      layout.rowHeights = rh;
      gbc1.gridx = 1;
      gbc1.gridy = 1;
      gbc1.gridheight = 1;
      gbc1.gridwidth = 1;
      gbc1.fill = GridBagConstraints.BOTH;
      CollapsibleToggleButton btn = new CollapsibleToggleButton((JXCollapsiblePane)(c));
      btn.setBackground(ICE_BLUE);
      btn.setPreferredSize(new Dimension(40,20));

      p.setCollapseButton(btn);
      gbc1.gridx = 1;
      gbc1.gridy = 1;
      p.add(btn, gbc1);
      JLabel lbl = new JLabel();
      lbl.setText(c.getName());
      lbl.setHorizontalAlignment(JLabel.LEFT);
      lbl.setFont(new Font("Verdana", Font.BOLD, 12));
      lbl.setForeground(Color.DARK_GRAY);
      gbc1.gridx = 3;
      gbc1.gridy = 1;
      p.add(lbl, gbc1);
      gbc.gridx = 1;
      gbc.gridy = gby++;
      getCollapsibleContainer().add(p, gbc);

      gbc.gridy = gby++;
      getCollapsibleContainer().add(c, gbc);

      // seems to be the trick, otherwise the pane is a sinkhole (need to redraw)
      c.repaint();
    }
    getCollapsibleContainer().repaint();
  }

  /**
   * Populates the user defined tab
   */
  protected void populateUserDefinedTab(JPanel panel) {
    Vector userAttributes = getUserAttributes();

    for (int i = 0; i < userAttributes.size(); i++) {
      Attribute at = (Attribute) userAttributes.get(i);

      JComponent component = at.getAttributeProxy().getPropertyEditorGUI((String) userKeys.get(at.getKey()), CommonListItem.Inheritance.NOT_INHERITED);
      panel.add(component);
    }
  }

  /**
   * Finds all attributes that can be searched on
   *
   * @return The list of attribute found.
   */
  protected Vector getUserAttributes() {
    userAttributes = new Vector();
    userKeys = new HashMap();
    EntityObject node = null;

    // check all entities for Searchable attributes
    for (int i = 0; i < selectedNodes.size(); i++) {
      node = (EntityObject) selectedNodes.get(i);
      getSearchableAttributesFromEntity(node);
    }
    return userAttributes;
  }

  /**
   * Finds all the searchable attributes which is added to the list.
   *
   * @param entity
   * @return Vector Information about all searchable attributes
   */
  private Vector getSearchableAttributesFromEntity(EntityObject entity) {
    Object obj = null;
    String[] keys = entity.getAttributeKeys(); //gets all the valid attribute keys for this entity

    for (int i = 0; i < keys.length; i++) {
      obj = entity.getAttributeObject(keys[i] + ""); //get the attribute
      Attribute attribute = (Attribute) obj;

      if (attribute.isSearchable()) { //if attribute is searchable
        if (!userKeys.containsKey(attribute.getKey())) { //add all searchable attributes to the reduced set
          userKeys.put(attribute.getKey(), attribute.getValueAsString());
          userAttributes.add(attribute);
        }

        //if the attribute exists in the list, but the user values are different,
        //show N/A as its value. This will allow users to do mass UDF apply on the
        //selected entities.
        else {
          String at = null, val = null;
          int foundIndex = -1;

          //First find the right attribute
          for (int j = 0; j < userAttributes.size(); j++) {
            at = ( (Attribute) userAttributes.get(j)).getKey();
            if (at.equalsIgnoreCase(attribute.getKey())) { //gotcha
              foundIndex = j;
            }
          }

          Attribute valAttribute = (Attribute) userAttributes.get(foundIndex);
          val = valAttribute.getValueAsString();
          if (!val.equalsIgnoreCase(attribute.getValueAsString())) { //show N/A as the value
            userKeys.put(attribute.getKey(), "N/A");
          }
        }

      }

    }
    return userAttributes;
  }

  /**
   * Created once and bound to the shared instance, so propertyEditorInstance must exist by then.
   */
  public static TabChangeListener getListenerInstance() {
    if (listenerInstance == null) {
      listenerInstance = propertyEditorInstance.new TabChangeListener();
    }
    return listenerInstance;
  }

  /**
   * Matches by proxy equality, not by key, and removes only the first match.
   */
  public void removeAttributeFromList(AttributeProxy ap) {
    int index = -1;
    for (int i = 0; i < commonAttributesList.size(); i++) {
      if ( commonAttributesList.get(i).getProxy().equals(ap)) {
        index = i;
        break;
      }
    }

    if (index != -1) {
      commonAttributesList.remove(index);
    }
  }

  /**
   * Proxies that resolve immediately are skipped. For the others, the applied value becomes the
   * new before value, so later edits compare against it.
   */
  public void setBeforeValuesOnAllProxies() {
    CommonListItem cli;

    for (int i = 0; i < commonAttributesList.size(); i++) {
      cli = commonAttributesList.get(i);
      AttributeProxy proxy = cli.getProxy();
      boolean causesImmediateResolve = proxy.isCausesImmediatelyResolve();
      if (causesImmediateResolve == false) {
        //this flag determines whether or not we should in fact save the retrieveable value.
        proxy.saveForRetrieval();
        String valueAfter = proxy.getValueAfter();
        proxy.setValueBefore(valueAfter); //set valueBefore to valueAfter
      }
    }

    // The panel is rebuilt unless the three-form display is on and TURN_ON_ONE_ICE is off.
    if (!IceBoxApp.displayThreeForm() || IceApp.TURN_ON_ONE_ICE) {
      this.composePanel(); //refresh the screen
    }
  }

  /**
   * Adds the attribute to the common attribute list
   *
   * @param attribute       Attribute to add
   * @param parentAttribute attribute of the parent, may be null
   * @param eObj            entity
   */
  public void addAttributeToList(Attribute attribute, Attribute parentAttribute, EntityObject eObj) {
    AttributeProxy proxy = null;
    String parentValue = null;
    CommonListItem.Inheritance bCheckBoxStatus = CommonListItem.Inheritance.NOT_INHERITED;

    proxy = eObj.getAttributeProxy(attribute.getKey());
    if (this.finishesMode) {
      if (!proxy.isMaterial()) {
        return; // only show materials in finish mode
      }
    } else {
      if (proxy.isMaterial()) {
        return; // don't show materials here
      }
    }

    if (attribute.isEditable() == true) {
      if (parentAttribute != null) {
        parentValue = parentAttribute.getUserValueAsString();
      }
      if (attribute instanceof UserStringAttribute) {
        proxy = attribute.getAttributeProxy();
      }

      // The proxy's parent and before values are set before the null checks below.
      proxy.setValueParent(parentValue);
      proxy.setValueBefore(attribute.getUserValueAsString());
      if (attribute.getOwner() == null) {
        System.err.println("ERROR [AttributeExplorer:ComposePanel] Attribute owner is null");
      }
      else if (eObj == null) {
        System.err.println("ERROR [AttributeExplorer:ComposePanel] Temp entity is null");
      }
      else if (proxy == null) {
        System.err.println("ERROR [AttributeExplorer:ComposePanel] Attribute proxy is null");
      }
      else {

        bCheckBoxStatus = attribute.getCheckBoxStatus(eObj);

        commonAttributesList.add(new CommonListItem(attribute.getKey(), attribute.getUserValueAsString(), bCheckBoxStatus, proxy, "Attribute Owner is " + attribute.getOwner().getId())); //doing this because we want to make sure that it
        //has reference to the attribute proxy that our attribute currently is looking at
      }
    }
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */

  protected void initComponents() {
    contentPanel = new JPanel();
    fakePanel = new JPanel();
    setLayout(new BorderLayout());

    add(contentPanel, BorderLayout.NORTH);
    add(fakePanel, BorderLayout.CENTER);
    applyButton = new JButton();
    applyButton.setPreferredSize(new Dimension(100,22));
    applyAndCloseButton = new JButton();
    applyAndCloseButton.setPreferredSize(new Dimension(100,22));
    contentPanelLayout = new GridLayout(60, 1, 1, 1);
    contentPanel.setLayout(contentPanelLayout);

    applyButton.setText("Apply");
    applyButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // The document listener is told to regenerate and update after Apply. A new undo turn then
        // separates the next edits from this one.
        btnApplyActionPerformed(true);
        if(parentFrame instanceof ICadDocumentGUI) {
          ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalRegen(true);
          ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalUpdate(true);
        }
        TurnManager.getInstance().startNewTurn("Attribute Explorer - Apply Button");
      }
    });

    applyAndCloseButton.setText("Apply & Close");
    applyAndCloseButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Apply & Close turns off modal regeneration and the modal loop and keeps the update.
        btnApplyAndCloseActionPerformed(event);
        if(parentFrame instanceof ICadDocumentGUI) {
          ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalRegen(false);
          ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalUpdate(true);
          ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalLoop(false);
        }
        TurnManager.getInstance().startNewTurn("Attribute Explorer - Apply & Close Button");
      }
    });
  }

  private void saveOpenTab(){
    if(tabPane.getSelectedIndex() != -1) {
      openTab = tabPane.getTitleAt(tabPane.getSelectedIndex());
    }
  }

  /**
   * str must not be null. An empty string counts as blank.
   */
  public boolean isBlank(String str) //checks for any correspondingly blank values of the atributes
  {
    boolean returned = false;
    if (str.equalsIgnoreCase("")) {
      returned = true;
    }
    return returned;
  }

  public boolean isVaries(String str) //checks for any correspondingly varied (different) values of the attributes
  {
    boolean returned = false;
    if (str.equalsIgnoreCase("n/a")) {
      returned = true;
    }
    return returned;
  }

  public boolean isValue(String str) //checks for any corresponding valid values of the attributes
  {
    boolean returned = false;
    if ( (isBlank(str) == false) && (isVaries(str) == false)) {
      returned = true;
    }
    return returned;
  }

  /**
   * True only when all three strings differ pairwise, ignoring case. Example: "a", "A", "b" gives
   * false.
   */
  public boolean areUnique(String valString, String inhString, String globString) {
    boolean unique = true;
    if (valString.equalsIgnoreCase(inhString)) {
      unique = false;
    }

    if (inhString.equalsIgnoreCase(globString)) {
      unique = false;
    }

    if (valString.equalsIgnoreCase(globString)) {
      unique = false;
    }
    return unique;
  }

  /**
   * Whenever the value is changed (Inheritance OR Text), applies it and refreshes the panel.
   */
  public void attributeValueChanged() {

    if (!isLoading()) {
      saveOpenTab();
      btnApplyActionPerformed(true);
      refreshSelectedNode();
      composePanel();

    }
  }

  /**
   * The editor counts as loading when either this class's flag or AttributeExplorer's flag is set.
   */
  private boolean isLoading() {
    return this.loading || AttributeExplorer.loading;
  }


  /**
   * In case one of the modified attributes is not valid, display an appropriate error to the users.
   */
  private boolean checkForCorrectness() {
    boolean correct = true;
    AttributeProxy proxy = null;

    for (int i = 0; i < commonAttributesList.size(); i++) {
      CommonListItem cli = commonAttributesList.get(i);
      proxy = cli.getProxy();
      if(proxy.isInheritanceModified() || proxy.isValueModified()) {
        proxy.validateValue();
        if (proxy.isContentsValid() == false) {
          dialog.setAlwaysOnTop(false);
          IceOptionPane.showMessageDialog(this, "Please correct the following error:\n\t" + proxy.getKey() + " : " + proxy.getErrorMsg());
          correct = false;
        }
      }
    }
    return correct;

  }

  /**
   * Sets the solution of the attribute explorer.
   *
   * @param theSolution Solution
   */
  public void setSolutionInAttributeExplorer(Solution theSolution) {
    this.theSolution = theSolution;
  }

  /**
   * Apply runs in this order: validate, take the solution write lock, push modified proxies to
   * every selected node, solve, release the lock, fire model events, then snapshot the before
   * values. On a validation failure the method returns before the lock is taken.
   */
  protected void btnApplyActionPerformed(boolean fromApplyButton) {
    Vector solutionsToSolve = new Vector();
    if (getDialog() != null) {
      getDialog().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
    }
    if (!checkForCorrectness())
    {
      return;
    }

    boolean selectionChanged = true;
    try {
      if (IceBoxApp.getCurrentSolution() != null) {
        IceBoxApp.getCurrentSolution().getWriteLock();
      }
//			SETS ENTITY INHERITANCE STATE AND CHANGES VALUE; LinkedAttributeProxy applies itself to the entities
      for (int j = 0; j < this.commonAttributesList.size(); j++) {
        CommonListItem cli = this.commonAttributesList.get(j);
        AttributeProxy proxy = cli.getProxy();
        // Linked proxies apply themselves to all selected nodes on every apply, whether or not
        // they were modified.
        if (proxy instanceof LinkedAttributeProxy) {
          ( (LinkedAttributeProxy) proxy).applyToEntities(selectedNodes);
        }
//    	check to see if the inheritance flag or the value has been changed
        else if (proxy.isInheritanceModified() || proxy.isValueModified() || proxy.isModified()) {
          // The modified flag is cleared before the nodes are changed, so a later apply does not
          // push the same change again.
          proxy.setModified(false);
          if (proxy.getKey().equals("LayerName") == true) {
            String newLayerName = proxy.getValueAfter();
            if (newLayerName != null) {
              if (theSolution != null) {
                Ice2DLayerNode newNode = new Ice2DLayerNode(newLayerName);
                theSolution.get2DNode().addLayer(newNode);
              }
            }
          }

    // loops through the objects in order to change the attribute value
          for (int k = 0; k < this.selectedNodes.size(); k++) {
            EntityObject selNode = (EntityObject) this.selectedNodes.get(k);


//					get the attribute inside the object
            Attribute attribute = selNode.getAttributeHashMap().get(proxy.getKey());
            if (attribute != null) {
              String curValue = proxy.getValueAfter();
              selNode.handleAttributeChange(attribute.getKey(), curValue);

              // An indicator that can never be inherited is always written on the node itself.
              if (attribute.isIndicator() && !attribute.isAllowsInheritance()) { //this attribute can never be inherited
                selNode.modifyAttributeValue(attribute.getKey(), curValue);
                selNode.getAttributeObject(attribute.getKey()).setEditedByUser(true);
                selNode.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
                //need to go into children (traverseSetEditedByUser) in order to affect style-controlled finish attributes
                selNode.traverseSetEditedByUser(true);
              }
              //The entity goes from inheriting the attribute from another owner to owning it itself
              else if ((attribute.getOwner() != selNode) && (proxy.getNewCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED)) {
                if (curValue == null || curValue.equalsIgnoreCase("")) {
                  curValue = attribute.getValueAsString();
                }
                selNode.createNewAttribute(attribute.getKey(), curValue);

                selNode.getAttributeObject(attribute.getKey()).setLikeToInherit(false);
                selNode.getAttributeObject(attribute.getKey()).setEditedByUser(true);
                selNode.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
                //need to go into children (traverseSetEditedByUser) in order to affect style-controlled finish attributes
                selNode.traverseSetEditedByUser(true);
              }

              //The owning entity wants to inherit the attribute again: reset the inheritance
              else if ((attribute.getOwner() == selNode) && (proxy.getNewCbInh().getState() == CommonListItem.Inheritance.INHERITED)) {
                selNode.inheritedAttributeChange(attribute.getKey());
              } else if ((attribute.getOwner() == selNode) && (proxy.getNewCbInh().getState() == CommonListItem.Inheritance.NOT_INHERITED)) { //the owner keeps the attribute, change its value

                // A null value keeps the current value. An empty value is written only for a
                // StringAttributeProxy whose minimum length is 0; otherwise the current value is
                // kept.
                if (curValue == null) { //if null, then bring in existing value
                  curValue = attribute.getValueAsString();
                } else if (curValue.equalsIgnoreCase("")
                    && (!(proxy instanceof StringAttributeProxy) || (((StringAttributeProxy) proxy).getMinLength()) != 0)) {
                  curValue = attribute.getValueAsString();
                }
                selNode.modifyAttributeValue(attribute.getKey(), curValue);

                selNode.getAttributeObject(attribute.getKey()).setEditedByUser(true);
                selNode.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
                //need to go into children (traverseSetEditedByUser) in order to affect style-controlled finish attributes
                selNode.traverseSetEditedByUser(true);

              } else {

                //The entity keeps inheriting the attribute, so the value is changed on the owner.
                EntityObject entityThatRefuses = attribute.getOwner();
                entityThatRefuses.modifyAttributeValue(attribute.getKey(), curValue);
                entityThatRefuses.getAttributeObject(attribute.getKey()).setEditedByUser(true);
                selNode.getAttributeObject(attribute.getKey()).setAlreadyConfirmed(true);
                if (!(entityThatRefuses instanceof FinishStyleInterface)) {
                  //need to go into children (traverseSetEditedByUser) in order to affect style-controlled finish attributes
                  selNode.traverseSetEditedByUser(true);
                }

                if ((attribute.isInheritedIndicator()) && (selNode instanceof TypeableEntity)) {
                  if ( (((TypeableEntity) selNode).getCurrentOption().containsAttributeKey(attribute.getKey()))
                      || (VectorUtilities.vectorContains(attValuesFromChildren, attribute.getKey()))) {

                    // Each solution is collected once and its wall set materials are solved after
                    // the loop, not once per node.
                    if (!solutionsToSolve.contains(selNode.getSolution())) {
                      solutionsToSolve.add(selNode.getSolution());
                    }
                    if ((entityThatRefuses instanceof FinishStyleInterface) && (((FinishStyleInterface) entityThatRefuses).isFinishControlByStyle()) && (!selNode.isLibraryStyleChild())){
                      theSolution = selNode.getSolution();
                      ((FinishStyleInterface) entityThatRefuses).handleStyleControlAttributes(selNode);
                      updateSelectionNode();
                    }
                    if(proxy != null && ("Rear_Tile_Material_Type".equalsIgnoreCase(proxy.getKey()) ||
                         "Stack_Rear_Tile_Material_Type".equalsIgnoreCase(proxy.getKey()))){
                      // change selectedNodes to hold the new heirarchy of selected material
                      selectionChanged = true;
                    }
                  }
                }
              }//end else if inherited attribute change

              handleAttributeChanges(selNode, attribute);
              if(attribute.getKey().equals("ProductLine")) {
                selectionChanged = true;
              }
            }

          } //end looping through selected nodes

        } //check to see if the value has been changed

      }//end change attribute loop

      // This runs while the write lock is still held.
      for(Solution escalatorSolution: (Vector<Solution>)solutionsToSolve) {
        escalatorSolution.solveAllWallSetsMaterials();
      }
      solutionsToSolve.clear();
      // Dynamic on-the-fly attributes are removed only for Apply & Close. Plain Apply keeps them
      // because the editor stays open.
      if (!fromApplyButton) {
        this.removeDynamicAttributesForOnTheFlyAttributeInterface();
      }
      // mark selected wall sets and their children as modified
      for (int k = 0; k < this.selectedNodes.size(); k++) {
        EntityObject selNode = (EntityObject) this.selectedNodes.get(k);
        if (selNode instanceof AbstractWallSet) {
          selNode.setModified(true);
          selNode.setChildrenModified(true);
        }
      }

      if(selectedNodes.size() > 0) {
        try {
          // The solution to solve is either the first selected node, when it is a Solution, or the
          // solution of the first non-null node. A NullPointerException while finding or solving
          // it is caught and only reported.
          if (!(this.selectedNodes.elementAt(0) instanceof Solution)) {
            Solution sln = null;
            int index = 0;

            while (sln == null && index < this.selectedNodes.size()) {
              //if elem is not null
              if (this.selectedNodes.elementAt(index) != null) {
                sln = ( (EntityObject) this.selectedNodes.elementAt(index)).getSolution();
              }

              index++;
            }

            if (sln != null) {
              this.theSolution = sln;
            }
          }
          else {
            this.theSolution = (Solution) this.selectedNodes.elementAt(0);
          }

          this.theSolution.solve();
        }
        catch (NullPointerException exception) {
          System.out.println("ERROR [PropertyEditor:OKButtonClick] Could not find solution and therefore can't Solve.");
        }

      }

//	a single selected solution: refresh all of its entities
      if (selectedNodes.size() == 1 && selectedNodes.elementAt(0) instanceof Solution) {
        Iterator iterator = ( (Solution) selectedNodes.elementAt(0)).getDepthFirstEnumerationIterator();
        EntityObject selectedObject = null;
        while (iterator.hasNext() == true) {
          selectedObject = (EntityObject) iterator.next();
          selectedObject.setLocalVariables();
          selectedObject.setModified(true);
        }
        if (parentFrame instanceof ICadDocumentGUI) {
          theSolution.solve();
        } else {
          theSolution.solveWithLock();
        }
      }


    }// end initial try statement
    finally{
      // Released in finally, so an exception in the apply loop does not leave the solution
      // write-locked.
      if (IceBoxApp.getCurrentSolution() != null) {
        IceBoxApp.getCurrentSolution().releaseWriteLock();
      }
    }
    if(selectionChanged) {
      updateSelectionNode();
      selectionChanged = false;
    }
    // theSolution must be set at this point. It comes from setSolutionInAttributeExplorer or from
    // the selection found above.
    theSolution.fireModelEvents(); //notify that the model changed

    this.saveOpenTab();

    if (this.theSolution != null) {
      this.theSolution.removeSelectedEntity(theSolution);
    }

    //	set all attributes' beforevalue
    this.setBeforeValuesOnAllProxies();

    if (getDialog() != null) {
      getDialog().setCursor(Cursor.getDefaultCursor());

    }
    this.oldCursor = null;
  }

  /**
   * Updates the entity after one of its attributes has been changed.
   *
   * @param entityObj The entity object to change the attribute on.
   * @param myAttr    The attribute which is being changed so that the change may be handled correctly.
   */
  private void handleAttributeChanges(EntityObject entityObj, Attribute myAttr) {

    if (entityObj instanceof OnTheFlyAttributeInterface) {
      entityObj.setLocalVariables(myAttr.getKey());
    }
    else {
      entityObj.setLocalVariables();
    }
    AllAttributeChangeHandlerUtility.handleAttributeChange(entityObj, myAttr);
    entityObj.setModified(true);
    AllAttributeChangeHandlerUtility.handleAttributeChangeAfterSetModified(entityObj, myAttr);


  }

  /**
   * Closes the explorer window
   */

  protected void hideExplorerWindow() {
    saveOpenTab();
    if(parentFrame instanceof ICadDocumentGUI) {
      ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalRegen(false);
      ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalUpdate(true);
      ((ICadDocumentGUI)parentFrame).getDocListener().setRunModalLoop(false);
    }
    dialog.dispose();
  }

  /**
   * Location and size are captured before applying so the next open restores them.
   */
  protected void btnApplyAndCloseActionPerformed(ActionEvent evt) {
    dialogLocation = dialog.getLocation();
    width = dialog.getWidth();
    height = dialog.getHeight();

    btnApplyActionPerformed(false);
    hideExplorerWindow();
  }

  /**
   * After the Property Editor is closed, remove all dynamic attributes from objects implementing the On The Fly Attribute Interface
   */
  private void removeDynamicAttributesForOnTheFlyAttributeInterface() {
    for (int j = 0; j < selectedNodes.size(); j++) {
      Object obj = selectedNodes.get(j);
      if (obj instanceof OnTheFlyAttributeInterface) {
        OnTheFlyAttributeInterface dynmObject = (OnTheFlyAttributeInterface) obj;
        dynmObject.removeOnTheFlyAttribute();
      }
    }
  }

  public void close() {
    this.hideExplorerWindow();
  }

  public void attributeValueChanged(AttributeProxy proxy) {
    this.attributeValueChanged();
  }

  /**
   * theSolution must be set. The selection is rebuilt from the solution's selected entities and
   * expanded through getEditableNodes.
   */
  private void updateSelectionNode() {
    //	redraw nodes
    for (EntityObject entity: (Vector<EntityObject>) this.selectedNodes) {
      entity.checkSelection();
    }
    //	rebuild the selected nodes from the solution's selection
    Vector newSelectionNodes = new Vector();
    Iterator selectedEntities = this.theSolution.getSelectedEntityIterator();
    while (selectedEntities.hasNext()) {
      this.getEditableNodes(newSelectionNodes, (EntityObject) selectedEntities.next());
    }
    this.setSelectedNodes(newSelectionNodes);
  }

  /**
   * The selection is replaced by the selected entities of the last node's solution. Only nodes in
   * theSolution are kept, expanded to their editable descendants.
   */
  private void refreshSelectedNode() {
    //	selectedNodes has been changed
    EntityObject entityObj = null;
    Vector newSelectedNodes = new Vector();
    Iterator iterator = this.selectedNodes.iterator();
    while (iterator.hasNext()) {
      entityObj = (EntityObject) iterator.next();
      if (entityObj instanceof TypeableEntity) {
        ( (TypeableEntity) entityObj).setSelected(true);
      }
    }
    if (entityObj != null) {
      if (entityObj.getSolution() != null) {
        this.selectedNodes = entityObj.getSolution().getSelectedEntities();
      }
    }

    //	remove all the recently added nodes that doesn't belong to the current solution.
    for (EntityObject node: (Vector<EntityObject>) this.selectedNodes) {
      if (node.getSolution() == this.theSolution) {
        this.getEditableNodes(newSelectedNodes, node);
      }
    }
    this.setSelectedNodes(newSelectedNodes);
  }


  /**
   * Create and populate the custom color image with the RGB values from a CustomColor attributed OptionObject
   *
   * @param op the OptionObject with the Custom Color RGB
   * @return a 50x50 pixel image filled with the RGB color
   */
  private ImageIcon getCustomColorImage(OptionObject op) {
    ColorAttribute ca = (ColorAttribute) op.getAttributeObject("CustomColor");
    String rgbstring = ca.getCurrentValue();
    String rgb[] = rgbstring.split(",");
    int red = Integer.parseInt(rgb[0]);
    int green = Integer.parseInt(rgb[1]);
    int blue = Integer.parseInt(rgb[2]);
    int w = 50, h = 50;
    BufferedImage bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
    Graphics2D g2d = (Graphics2D) bi.getGraphics();
    g2d.setColor(new Color(red, green, blue));
    g2d.fillRect(0, 0, w, h);
    return new ImageIcon(bi);
  }

  /**
   * Only commands that call solve change the cursor. On state 1 the current cursor is remembered,
   * unless it is already the wait cursor, and the wait cursor is shown. Any other state restores
   * the remembered cursor.
   */
  @Override
  public void commandModuleStateChanged(CommandModuleStateEvent commandModuleStateEvent) {
    // if solve needed set cursor to wait
    if (commandModuleStateEvent.currentCommand.doesCommandCallSolve()) {
      if (commandModuleStateEvent.state == 1) {
        if (this.oldCursor == null) {
          if (getCursor().getType() != java.awt.Cursor.WAIT_CURSOR) {
            oldCursor = getCursor();
          }
          Command.setCursor(this, CursorConstants.cursorWait);
        }
      } else {
        Command.setCursor(this, oldCursor);
        this.oldCursor = null;
      }
    }

  }


  public static Window getParentFrame() {
    return parentFrame;
  }


  public static void setParentFrame(JFrame parentFrame) {
    PropertyEditor.parentFrame = parentFrame;
  }

  public IceDialog getDialog() {
    return dialog;
  }

  /**
   * Falls back to 500 pixels before any dialog exists.
   */
  public int getMaxProxyWidth() {
    if (dialog != null) {
      return dialog.getWidth();
    }
    else {
      return 500;
    }
  }

  /**
   * Rearranges the image choices of option proxies to fit the new dialog size.
   */
  private void layoutImageButtons() {
    for (CommonListItem item: commonAttributesList) {
      if (item.getProxy() instanceof OptionAttributeProxy) {
        ((OptionAttributeProxy) (item.getProxy())).layoutImageContainers();
      }
    }
  }

  /**
   * Repaints the tab pane's children when the selected tab changes.
   */
  public class TabChangeListener implements ChangeListener {

    public void stateChanged(ChangeEvent e) {
      tabPane.paintComponents(tabPane.getGraphics());
    }

  }
}
