/*
 * Models one configurable attribute definition that is registered in the global map from
 * Solution.getWorldAttributeProxy() under its key, and holds a map of integer flags whose reads
 * through getFlag and isFlagSet fall back to the global flag defaults. The visibility and
 * editability flags are bitmasks, tested against the active configuration views. The "FromEditor"
 * setters change the in-memory state and pass SQL text, escaped by escapeSqlText and commentText,
 * to the QueryLogger for the proxy's database index. Static factories build and register proxies
 * by class name. An inner table model and table show a key, prompt, editable and type grid that
 * saveFromGui reads back. Subclasses provide the GUI, value handling and validation, and each
 * constructor wires two inheritance checkboxes so that they mirror each other.
 */
package net.lanmerex.icelib.main.attributes.proxy;

import com.dalmedex.icebox.icecore.aspects.IceAttributesProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.tree.DefaultMutableTreeNode;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.IceBoxConstants;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.events.AttributeProxyListener;
import net.lanmerex.icelib.main.FlagObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.WarningObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.main.commandmodules.Command;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.icelib.ui.CommonListItem;
import net.lanmerex.icelib.ui.OptionProxyValue;
import net.lanmerex.icelib.ui.PnlAttributeProxyObjects;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValue;
import net.lanmerex.icelib.ui.attribute.explorer.ui.entity.PossibleValueAdapter;
import net.lanmerex.icelib.ui.attribute.explorer.utility.AttributeExplorerMode;
import net.lanmerex.icelib.ui.dataEditor.ActionCollector;
import net.lanmerex.icelib.ui.dataEditor.CSVReportFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.EditorAction;
import net.lanmerex.icelib.ui.dataEditor.GenericTableModel;
import net.lanmerex.icelib.ui.dataEditor.TreeViewProperties;
import net.lanmerex.icelib.ui.dataEditor.cell.DataCell;
import net.lanmerex.icelib.ui.dataEditor.cell.EditableDataCell;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.proxyView.AttributeViewPanel;
import net.lanmerex.icelib.ui.dataEditor.searchview.ClassNameSearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.icecheckbox.IceCheckBox;
import net.lanmerex.icelib.ui.icecheckbox.ProxyCheckBox;
import net.lanmerex.utilities.ConversionUtilities;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icebox.utilities.Path;

import org.apache.log4j.Logger;

/**
 * Abstract base for attribute definitions. Ordering, toString and the registry all use the key, so
 * changing the key through setKey without re-registering leaves the registry entry under the old
 * key; saveFromGui is the path that does both.
 */
public abstract
class AttributeProxy implements IceBoxConstants, Comparable, DataEditorViewable {
	private static      Logger    logger                         = Logger.getLogger(AttributeProxy.class);
	/**
	 * Bit values combined in the integer stored under is_visible and is_editable.
	 * handleConfigurationBoolean tests the literals 8, 4, 2 and 1, which match these masks;
	 * NOBODY_MASK (0) grants no view.
	 */
	public static final int       CATALOG_AUTHORS_MASK           = 1 << 3;
	public static final int       COSTING_MASK                   = 1 << 2;
	public static final int       SFN_MASK                       = 1 << 1;
	public static final int       EVERYONE_MASK                  = 1;        //2^0
	public static final int       NOBODY_MASK                    = 0;
	/**
	 * Stays -1 until setDatabaseIndex runs, which createNew does only when multiple-database
	 * logging is on; every FromEditor setter passes this value to QueryLogger.getInstance.
	 */
	public              int       databaseIndex                  = -1;
	/**
	 * Shared boxed 1 and 0 written into the flags map by every boolean setter; isFlagSet treats
	 * any stored value above 0 as set.
	 */
	private static      Integer   FLAG_TRUE                      = new Integer(1);
	private static      Integer   FLAG_FALSE                     = new Integer(0);
	/**
	 * Set from outside through setPartOfInfiniteLoop; isPartOfInfiniteLoop also reports true when
	 * a proxy linked to this one by alternate names has its own field set.
	 */
	private             boolean   isPartOfInfiniteLoop           = false;
	protected           String    key;
	protected           String    prompt;
	/**
	 * Inheritance state recorded when the value was loaded; isInheritanceModified compares both
	 * checkboxes against it.
	 */
	protected           CommonListItem.Inheritance isOriginallyInherited = CommonListItem.Inheritance.NOT_INHERITED;
	private             boolean   isContentsValid;
	/**
	 * Report names this proxy is listed on; addReportToList keeps the entries unique.
	 */
	private             Vector<String> reportList                      = new Vector<>();
	protected           String    errMessage                     = null;
	/**
	 * Listener list guarded by synchronized add and remove; fireAttributeValueChanged walks it by
	 * index without taking the lock.
	 */
	private             Vector<AttributeProxyListener> attributeListeners = new Vector<>();
	/**
	 * Heading and subheading order values, with -1 meaning none assigned; createNew also stores -1
	 * in both.
	 */
	private             float     headingIndex                   = -1;
	private             float     subHeadingIndex                = -1;
	/**
	 * Background for the common panel, white until setUIColor replaces it.
	 */
	private             Color     UIColor                        = new Color(255, 255, 255);
	private             String    headingCaption                 = "";
	private             String    subHeadingCaption              = "";
	private             String    units;
	/**
	 * These Boolean fields cache the matching flag lookups: null means not yet read, and the first
	 * getter call fills the cache from isFlagSet. After that, only the paired setter (for example
	 * setStatic or setIndicator) updates the cached value; setFlag, setProxyFlagFromEditor and
	 * flags.clear change only the map.
	 */
	private             Boolean   disableOptionInheritance       = null;
	private             Boolean   isAllowTension                 = null;
	private             Boolean   isAllowLookupToAncestorsAttribute = null;
	private             Boolean   isAllowsInheritance            = null;
	private             Boolean   isAutoInherited                = null;
	private             Boolean   isIndicator                    = null;
	private             Boolean   isUndoable                     = null;
	private             Boolean   isReflectiveDefaults           = null;
	private             Boolean   isQuestionMarkDisplay          = null;
	private             Boolean   isStatic                       = null;
	private             Boolean   useFloatToleranceCompare       = null;
	private             Boolean   isWarningIndicator             = null;
	private             Boolean   isEditableDropDown             = null;
	private             Boolean   isNoClone                      = null;
	private Boolean isOverrideMigrateAttributeHashMap = null;
	/**
	 * Created on the first addIndicatorDescription call; getIndicatorDescription returns null
	 * while it is still absent.
	 */
	private HashMap<String, String> indicatorDescriptionMap;
	/**
	 * Non-null marks the proxy as dynamic (see isDynamic); nothing else in this class reads the
	 * stored type.
	 */
	private             String    dynamicType;
	/**
	 * Written nowhere in this class; isPerformInheritanceParasiteCleanup reads the flag map
	 * instead.
	 */
	protected           boolean   isPerformInheritanceParasiteCleanup = false;
	//UI Components
	@Deprecated
	private JPanel  panel;
	@Deprecated
	private JLabel  label;
	@Deprecated
	private IceCheckBox         cbInh;
	@Deprecated
	private ProxyCheckBox newCbInh;
	@Deprecated
	private JTable  attTable;
	/**
	 * Editor panel handed to getDataEditorGUI; this class stores it and does not read it.
	 */
	public PnlAttributeProxyObjects parent;
	/**
	 * Set true by both checkbox listeners after each click, and through setValueConfirmed.
	 */
	boolean isValueConfirmed;
	private String                  c_id;
	private String                  proxyCategory;
	private String                  proxySubCategory;
	/**
	 * Per-proxy flag values by flag name. getFlag and isFlagSet fall back to the global FlagObject
	 * default when a name is missing here, while getRawProxyFlag and getFlagValueForEditor return
	 * null in that case.
	 */
	private HashMap<String,Integer> flags = new HashMap<>();
	private boolean                 modified;
	/**
	 * Command whose action always returns false; the checkbox listeners pass it as the payload of
	 * the command-module state events they fire.
	 */
	protected Command solveCommand = new Command((Solution)null, true) {
		protected boolean doAction() {
			return false;
		}
	};
	/**
	 * Static slot filled by the class-pick callback in createNew(JFrame, String) and read as its
	 * return value, so it is shared by every call to that method.
	 */
	private static AttributeProxy newProxyToCreate;
	public static ImageIcon       attributeIcon                  = new ImageIcon(GuiUtilities.createImage(
		Path.IMAGES_ICONS + "attributeIcon.png"));
	/**
	 * Flag names that the private importProxyValues forwards to setProxyFlagFromEditor; an
	 * imported field name outside this set, and outside the fixed names checked before and after
	 * it, is ignored.
	 */
	private static Set<String> proxyFlagSet                      = Stream.of(
		"is_image_option",
		"is_lookup",
		"is_quote_comparable",
		"is_visible",
		"is_editable",
		"allow_inheritance",
		"force_inheritance",
		"is_static",
		"is_indicator",
		"force_all_combinations",
		"is_undoable",
		"is_searchable",
		"is_confirm_default",
		"is_auto_inherited",
		"is_material",
		"is_style_controllable",
		"causes_immediately_resolve",
		"is_persistent",
		"perform_inheritance_parasite_cleanup")
	                                                                 .collect(Collectors.toSet());
	/**
	 * Plain stored switch with no flag or database backing.
	 */
	private boolean                 defaultCollapseSet;

	public
	boolean isModified() {
		return this.modified;
	}

	public
	void setModified(boolean modified) {
		this.modified = modified;
	}

	/**
	 * Orders proxies by the case-sensitive natural order of their keys; a non-AttributeProxy
	 * argument throws ClassCastException, and a null key on either side throws
	 * NullPointerException.
	 */
	public
	int compareTo(Object o) {
		return this.key.compareTo(((AttributeProxy)o).key);
	}

	public abstract
	JPanel getGUI();

	public abstract
	JComponent getPropertyEditorGUI(String value, CommonListItem.Inheritance inheritance);

	public abstract
	JPanel getGUI(String value, CommonListItem.Inheritance inheritance);

	public abstract
	JComponent getDataEditorComponent();

	public abstract
	void saveForRetrieval();

	/**
	 * Creates a proxy with an empty flag map, so every flag read falls through to the global
	 * defaults until something is set.
	 */
	protected
	AttributeProxy(String key, String prompt) {
		this.key = key;
		this.prompt = prompt;
		// The map is already empty at this point, so this clear changes nothing.
		this.flags.clear();
		// Clicking the old checkbox copies its state to the new one, so both controls show the
		// same inheritance state whichever one the user clicked.
		MouseAdapter cbInhListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AttributeProxy.this.getNewCbInh()
				                   .setState(AttributeProxy.this.getCbInh()
				                                                .getState());
				// The subclass handler runs between a state event with code 1 and one with code 0,
				// both carrying solveCommand. After that the value is marked confirmed.
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(1, AttributeProxy.this.solveCommand);
				AttributeProxy.this.handleInheritanceCheckboxEvent(e);
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(0, AttributeProxy.this.solveCommand);
				AttributeProxy.this.setValueConfirmed(true);
			}
		};
		this.getCbInh()
		    .addMouseListener(cbInhListener);
		// Mirror of the first listener: a click on the new checkbox copies its state back to the
		// old one and then follows the same event sequence.
		MouseAdapter newCbInhListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AttributeProxy.this.getCbInh()
				                   .setState(AttributeProxy.this.getNewCbInh()
				                                                .getState());
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(1, AttributeProxy.this.solveCommand);
				AttributeProxy.this.handleInheritanceCheckboxEvent(e);
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(0, AttributeProxy.this.solveCommand);
				AttributeProxy.this.setValueConfirmed(true);
			}
		};
		this.getNewCbInh()
		    .addMouseListener(newCbInhListener);
	}

	/**
	 * Like the two-argument constructor, but it also stores the raw visibility bitmask and the
	 * quote-comparable flag before wiring the same pair of listeners.
	 */
	protected
	AttributeProxy(String key, String prompt, int visible, boolean quoteComparable) {
		this.key = key;
		this.prompt = prompt;
		// Stores the integer unchanged, so a caller can pass any combination of the *_MASK bits,
		// for example 9 for catalog authors plus everyone.
		this.flags.put("is_visible", visible);
		this.flags.put("is_quote_comparable", quoteComparable ? FLAG_TRUE : FLAG_FALSE);
		MouseAdapter cbInhListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AttributeProxy.this.getNewCbInh()
				                   .setState(AttributeProxy.this.getCbInh()
				                                                .getState());
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(1, AttributeProxy.this.solveCommand);
				AttributeProxy.this.handleInheritanceCheckboxEvent(e);
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(0, AttributeProxy.this.solveCommand);
				AttributeProxy.this.setValueConfirmed(true);
			}
		};
		this.getCbInh()
		    .addMouseListener(cbInhListener);
		MouseAdapter newCbInhListener = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				AttributeProxy.this.getCbInh()
				                   .setState(AttributeProxy.this.getNewCbInh()
				                                                .getState());
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(1, AttributeProxy.this.solveCommand);
				AttributeProxy.this.handleInheritanceCheckboxEvent(e);
				CommandModule.getInstance()
				             .fireCommandModuleStateEvents(0, AttributeProxy.this.solveCommand);
				AttributeProxy.this.setValueConfirmed(true);
			}
		};
		this.getNewCbInh()
		    .addMouseListener(newCbInhListener);
	}

	/**
	 * Returns true if any bit in flag is granted under the current configuration. Bit 8 needs
	 * catalog authoring enabled and not revoked, bit 4 needs cost view, bit 2 needs dealer-price
	 * view, and bit 1 is granted unconditionally. For example, flag 6 gives true in cost view and
	 * false when neither cost nor dealer-price view is active, and flag 0 always gives false.
	 */
	private
	boolean handleConfigurationBoolean(int flag) {
		boolean z = false;
		if (IceBoxConfiguration.isCatalogAuthorsEnabledAndAuthorsRightNotRevoked()) {
			if ((flag & 8) == 8) {
				z = true;
			}
		}
		if (IceBoxConfiguration.isCostView()) {
			if ((flag & 4) == 4) {
				z = true;
			}
		}
		if (IceBoxConfiguration.isDealerPriceView()) {
			if ((flag & 2) == 2) {
				z = true;
			}
		}
		// The everyone bit does not depend on any configuration test, so any odd flag value is
		// always true.
		if ((flag & 1) == 1) {
			z = true;
		}
		return z;
	}

	public
	String getSystemAttributeKey() {
		// Builds on the actual key, so a combined proxy and its base proxy map to the same system
		// key.
		return this.getActualAttributeKey() + Attribute.END_OF_SYSTEM;
	}

	public
	String getCombinedAttributeKey() {
		return this.key + Attribute.END_OF_COMBINED;
	}

	public
	AttributeProxy getCombinedAttributeProxy() {
		// Looks up the combined companion of this proxy in the registry; it returns whatever
		// attributeProxyByName gives when none is registered.
		return Solution.attributeProxyByName(this.getCombinedAttributeKey());
	}

	public
	String getActualAttributeKey() {
		// Strips the combined suffix at its last occurrence; for a key formed as "Width" plus
		// END_OF_COMBINED the result is "Width", and a key without the suffix comes back
		// unchanged.
		if (this.key.endsWith(Attribute.END_OF_COMBINED)) {
			return this.key.substring(0, this.key.lastIndexOf(Attribute.END_OF_COMBINED));
		}
		return this.key;
	}

	public abstract
	void handleInheritanceCheckboxEvent(MouseEvent event);

	public
	void setUnits(String units) {
		// The literal text "null", in any case, is stored as an empty string. getUnits turns an
		// empty value back into "null", so a database null round-trips as the text "null". A Java
		// null argument throws NullPointerException here.
		if (!units.equalsIgnoreCase("null")) {
			this.units = units;
		} else {
			this.units = "";
		}
	}

	public
	void setUnitsFromEditor(String units) {
		// The in-memory change and the logged UPDATE both use the same units text; escapeSqlText
		// doubles quotes and backslashes, so a value such as ft'in becomes ft''in inside the
		// literal.
		String query = "update attribute_proxies set unit_type = '" + escapeSqlText(units) + "' where id ='" +
		               escapeSqlText(this.getKey()) + "';";
		this.setUnits(units);
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(query);
	}

	public
	String getUnits() {
		// Replaces the empty-string instance with "null" and stores it, so persistToDatabase
		// writes 'null' for a proxy without units.
		if (this.units == "") {
			this.units = "null";
		}
		return this.units;
	}

	public
	String toString() {
		return this.key;
	}

	public
	String debugToString() {
		String className = this.getClass()
		                       .toString();
		// Class.toString yields "class " plus the fully qualified name, and everything after the
		// last dot gives the simple name, for example "AttributeProxy : Width (Width in
		// mm)OptionAttributeProxy".
		return "AttributeProxy : " + this.key + " (" + this.prompt + ")" + className.substring(
			className.lastIndexOf('.') + 1, className.length());
	}

	public
	CommonListItem.Inheritance getCurrentInheritanceSetting() {
		// Reads the field directly; it is non-null because each constructor creates it through
		// getCbInh.
		return this.cbInh.getState();
	}

	public
	boolean isContentsValid() {
		return this.isContentsValid;
	}

	public
	void setContentsValid(boolean isContentsValid) {
		// Marking the contents valid also drops any stored error text; marking them invalid keeps
		// the current message.
		this.isContentsValid = isContentsValid;
		if (this.isContentsValid) {
			this.errMessage = null;
		}
	}

	public
	CommonListItem.Inheritance isOriginallyInherited() {
		return this.isOriginallyInherited;
	}

	protected
	void addCommonGUIComponents() {
		// Clears the panel and rebuilds it as a one-row, two-column grid with the label in the
		// first cell. The background and a tooltip are also set; the tooltip calls isStatic and
		// isIndicator, which fills their caches.
		JPanel panel = this.getPanel();
		panel.removeAll();
		panel.setLayout(new GridLayout(1, 2, 1, 1));
		this.getLabel()
		    .setBorder(BorderFactory.createEtchedBorder());
		panel.add(this.getLabel());
		panel.setBackground(this.UIColor);
		this.getLabel()
		    .setToolTipText(
			    "Key: " + this.key + ", isStatic: " + this.isStatic() + ", isIndicator: " + this.isIndicator() +
			    ", Class: " + this.getClass() + ", order: " + this.subHeadingIndex);
	}

	public
	void setLabelText() {
		this.getLabel()
		    .setText(this.prompt);
	}

	public
	String getKey() {
		return this.key;
	}

	public
	void setKey(String key) {
		this.key = key;
	}

	public
	String getPrompt() {
		return this.prompt;
	}

	public
	String getPromptForEditor() {
		return this.getPrompt();
	}

	public
	void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public
	void setPromptFromEditor(String prompt) {
		String query = "update attribute_proxies set prompt = '" + escapeSqlText(prompt) + "' where id ='" +
		               escapeSqlText(this.getKey()) + "';";
		this.setPrompt(prompt);
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(query);
	}

	public abstract
	void setValueParent(String valueParent);

	public abstract
	String getValueParent();

	public abstract
	void setValueBefore(String valueBefore);

	public abstract
	String getValueBefore();

	public abstract
	void setValueAfter(String valueAfter);

	public abstract
	String getValueAfter();

	public abstract
	boolean validateValue();

	public abstract
	String getOriginalValueAsString();

	public abstract
	boolean isValueModified();

	public abstract
	void setOriginalValueAsString(String originalValue);

	public
	boolean isInheritanceModified() {
		boolean b = false;
		CommonListItem.Inheritance inh = this.getCbInh()
		                                     .getState();
		CommonListItem.Inheritance newInh = this.getNewCbInh()
		                                        .getState();
		// Reports a change only when the original state differs from both checkboxes; because the
		// listeners keep the two in step, both normally hold the same state.
		if (this.isOriginallyInherited != inh && this.isOriginallyInherited != newInh) {
			b = true;
		}
		return b;
	}

	public abstract
	Class<? extends Attribute> getAttributeClass();

	public abstract
	boolean containsValue(Object value);

	/**
	 * The error text is synchronized, unlike isContentsValid; setContentsValid(true) writes the
	 * field without the lock.
	 */
	public synchronized
	void setErrorMsg(String m) {
		this.errMessage = m;
	}

	public synchronized
	String getErrorMsg() {
		return this.errMessage;
	}

	public static
	AttributeProxy getAttributeProxyByKey(String key) {
		return Solution.attributeProxyByName(key);
	}

	public
	JComponent getDataEditorGUI(PnlAttributeProxyObjects parentPanel) {
		// Builds a fresh table model on each call. The model copies the key, prompt and visibility
		// at this moment, so edits made later through setters do not appear until the method runs
		// again.
		this.parent = parentPanel;
		JPanel myPanel = new JPanel();
		this.setAttTable(new OurJTable(new AttributeProxyTableModel()));
		CSVReportFrame.checkWindowsVistaIssues(this.getAttTable());
		myPanel.setLayout(new BorderLayout());
		// The four-row property grid sits at the top in a fixed-height scroll pane, and the
		// subclass's editor component fills the rest.
		myPanel.add(this.createAttProxiesTable(this.getAttTable()), "North");
		myPanel.add(this.getDataEditorComponent(), "Center");
		return myPanel;
	}

	public
	JComponent createAttProxiesTable(JTable attTable) {
		JScrollPane ret = new JScrollPane(attTable);
		ret.setPreferredSize(new Dimension(450, 81));
		return ret;
	}

	public
	boolean saveFromGui(boolean doAdd) {
		String newProxyKey = null;
		String newProxyPrompt = null;
		int newProxyEditable = 0;
		try {
			// editCellAt first stops any edit in progress and then starts one on the prompt cell,
			// which stopCellEditing commits at once. As a result, text still being typed in the
			// grid is in the model before the reads below.
			this.getAttTable()
			    .editCellAt(1, 1);
			this.getAttTable()
			    .getCellEditor()
			    .stopCellEditing();
			// String concatenation turns a null cell into the text "null", which is why the check
			// below rejects "null" in any case.
			newProxyKey = "" + this.getAttTable()
			                       .getModel()
			                       .getValueAt(0, 1);
			if (newProxyKey == null || newProxyKey.length() == 0 || newProxyKey.equalsIgnoreCase("null")) {
				this.inputError("Key field needs a value");
				return false;
			}
			// When adding, any registered proxy with this key is a conflict. When editing, the
			// conflict applies only if the typed key differs, ignoring case, from this proxy's
			// current key, so saving an unchanged key passes.
			if (Solution.attributeProxyByName(newProxyKey) != null) {
				if (doAdd || !this.getKey()
				                  .equalsIgnoreCase(newProxyKey)) {
					this.inputError("ID already exists");
					return false;
				}
			}
			newProxyPrompt = "" + this.getAttTable()
			                          .getModel()
			                          .getValueAt(1, 1);
			if (newProxyPrompt == null || newProxyPrompt.length() == 0 || newProxyPrompt.equalsIgnoreCase("null")) {
				this.inputError("Prompt field needs a value");
				return false;
			}
			// The editable cell may hold a Boolean picked from the combo box or a typed number;
			// see editableCellToInt.
			newProxyEditable = editableCellToInt(this.getAttTable()
			                                        .getModel()
			                                        .getValueAt(2, 1));
			// Re-registers the proxy: the entry under the old key is removed, the trimmed key is
			// set, and the proxy is put back, so registry lookups follow the rename.
			Solution.getWorldAttributeProxy()
			        .remove(this.getKey());
			this.setKey(newProxyKey.trim());
			this.setPrompt(newProxyPrompt);
			this.setVisible(newProxyEditable);
			Solution.getWorldAttributeProxy()
			        .put(this.getKey(), this);
			return true;
		}
		catch (NullPointerException npe) {
			// A null table model, editor or cell lands here and the save is reported as failed.
			logger.error("ERROR [AttributeProxy:saveFromGUI] null pointer exception in Attribute.saveFromGUI()");
			return false;
		}

	}

	public
	void inputError(String errorText) {
		IceOptionPane.showMessageDialog(null, errorText, "Input Error", IceOptionPane.ERROR_MESSAGE, null);
	}

	public
	String getTableKey() {
		return "" + this.getAttTable()
		                .getModel()
		                .getValueAt(0, 1);
	}

	public
	String getTablePrompt() {
		return "" + this.getAttTable()
		                .getModel()
		                .getValueAt(1, 1);
	}

	public
	int getTableEditable() {
		return editableCellToInt(this.getAttTable()
		                            .getModel()
		                            .getValueAt(2, 1));
	}

	/**
	 * A Boolean true becomes EVERYONE_MASK (1) and false becomes NOBODY_MASK (0). Any other value
	 * is parsed from its text, so "8" gives the catalog-authors mask and non-numeric text throws
	 * NumberFormatException.
	 */
	private static
	int editableCellToInt(Object cell) {
		if (cell instanceof Boolean) {
			return ((Boolean)cell) ? EVERYONE_MASK : NOBODY_MASK;
		}
		return Integer.parseInt(cell + "");
	}

	public
	int getTableAttType() {
		// The type row starts as -1 in buildTableData and is an Integer unless an editor has
		// stored something else.
		return (Integer)this.getAttTable()
		                    .getModel()
		                    .getValueAt(3, 1);
	}

	public synchronized
	void addAttributeProxyListener(AttributeProxyListener l) {
		// Duplicate registrations are ignored, so a listener is notified once per fire.
		if (!this.attributeListeners.contains(l)) {
			this.attributeListeners.add(l);
		}
	}

	public synchronized
	void removeAttributeProxyListener(AttributeProxyListener l) {
		this.attributeListeners.remove(l);
	}

	public
	void fireAttributeValueChanged() {
		// Calls listeners in registration order on the calling thread, reading the live vector by
		// index.
		for (int w = 0; w < this.attributeListeners.size(); ++w) {
			AttributeProxyListener listen = this.attributeListeners.get(w);
			listen.attributeValueChanged(this);
		}
	}

	/**
	 * Returns the live vector, not a copy; setAttributeListeners replaces it outright.
	 */
	public
	Vector getAttributeListeners() {
		return this.attributeListeners;
	}

	public
	void setAttributeListeners(Vector attributeListeners) {
		this.attributeListeners = attributeListeners;
	}

	public
	float getHeadingIndex() {
		return this.headingIndex;
	}

	public
	void setHeadingIndex(float headingIndex) {
		this.headingIndex = headingIndex;
	}

	public
	void setHeadingFromEditor(float heading, String headingCaption) {
		// The UPDATE writes only the numeric heading. The caption goes into a trailing "--" SQL
		// comment, and commentText flattens line breaks there so the comment cannot spill onto a
		// new line.
		String query =
			"update attribute_proxies set heading = '" + heading + "' where id ='" + escapeSqlText(this.getKey()) + "'; " +
			"-- Setting heading to '" + commentText(headingCaption) + "'";
		this.setHeadingIndex(heading);
		this.setHeadingCaption(headingCaption);
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(query);
	}

	public
	float getSubHeadingIndex() {
		return this.subHeadingIndex;
	}

	public
	void setSubHeadingFromEditor(float subheading) {
		String query =
			"update attribute_proxies set subheading = '" + subheading + "' where id ='" + escapeSqlText(this.getKey()) + "';";
		this.setSubHeadingIndex(subheading);
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(query);
	}

	public
	void setSubHeadingIndex(float subHeadingIndex) {
		this.subHeadingIndex = subHeadingIndex;
	}

	public
	Color getUIColor() {
		return this.UIColor;
	}

	public
	void setUIColor(String color) {
		if (this.UIColor == null) {
			this.setUIColor(this.getPanel()
			                    .getBackground());
		}
		this.setUIColor(ConversionUtilities.stringToColor(color));
	}

	public
	void setUIColor(Color color) {
		this.UIColor = color;
	}

	public
	String getHeadingCaption() {
		return this.headingCaption;
	}

	public
	void setHeadingCaption(String headingCaption) {
		this.headingCaption = headingCaption;
	}

	public
	String getSubHeadingCaption() {
		return this.subHeadingCaption;
	}

	public
	void setSubHeadingCaption(String subHeadingCaption) {
		this.subHeadingCaption = subHeadingCaption;
	}

	protected
	boolean alwaysEditable() {
		// Editable regardless of ownership only when the proxy is an indicator and its is_editable
		// mask is granted under the current configuration.
		return this.allowEditByNonOwner() && this.isEditable();
	}

	public
	boolean isInheritedIndicator() {
		return this.isIndicator() && this.isAllowsInheritance();
	}

	public
	boolean isLookup() {
		return this.isFlagSet("is_lookup");
	}

	public
	void setIsLookup(boolean b) {
		this.flags.put("is_lookup", b ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	void setReportList(Vector<String> reportList) {
		this.reportList = reportList;
	}

	public
	Vector<String> getReportList() {
		return this.reportList;
	}

	public
	void addReportToList(String report) {
		if (!this.reportList.contains(report)) {
			this.reportList.addElement(report);
		}
	}

	public
	boolean isListedOnReport(String reportString) {
		return this.reportList.contains(reportString);
	}

	public
	boolean isQuoteComparable() {
		return this.isFlagSet("is_quote_comparable");
	}

	public
	void setQuoteComparable(boolean isQuoteComparable) {
		this.flags.put("is_quote_comparable", isQuoteComparable ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isInherited() {
		return this.isAllowsInheritance();
	}

	public
	boolean isAllowsInheritance() {
		// A global switch disables inheritance for every proxy before the cache is consulted.
		if (IceBoxApp.IS_INHERITANCE_OFF) {
			return false;
		}
		// Reflective defaults exclude inheritance, and this check also runs before the cache, so
		// it wins even when allow_inheritance is cached as true.
		if (this.isReflectiveDefaults()) {
			return false;
		}
		if (this.isAllowsInheritance != null) {
			return this.isAllowsInheritance;
		}
		// Filled on first use from the allow_inheritance flag; later changes to that flag reach
		// this cache only through setAllowsInheritance.
		this.isAllowsInheritance = this.isFlagSet("allow_inheritance") ? Boolean.TRUE : Boolean.FALSE;
		return this.isAllowsInheritance;
	}

	public
	void setAllowsInheritance(boolean allowsInheritance) {
		this.flags.put("allow_inheritance", allowsInheritance ? FLAG_TRUE : FLAG_FALSE);
		this.isAllowsInheritance = allowsInheritance;
	}

	public
	boolean isForceAllCombinations() {
		return this.isFlagSet("force_all_combinations");
	}

	public
	void setForceAllCombinations(boolean forceAllCombinations) {
		this.flags.put("force_all_combinations", forceAllCombinations ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isForceInheritance() {
		return this.isFlagSet("force_inheritance");
	}

	public
	void setForceInheritance(boolean forceInheritance) {
		this.flags.put("force_inheritance", forceInheritance ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isIndicator() {
		if (this.isIndicator != null) {
			return this.isIndicator;
		}
		this.isIndicator = this.isFlagSet("is_indicator") ? Boolean.TRUE : Boolean.FALSE;
		return this.isIndicator;
	}

	public
	boolean isPopulateListFromPossibleOptions() {
		if (!this.isIndicator()) {
			return false;
		}
		// Indicators draw their list from possible options, except for three keys named here, for
		// which the method returns false.
		boolean isGlass = "CustomGlassTileMaterial_Attribute".equals(this.getKey()) ||
		                  "COMGlassTileMaterial_Attribute".equals(this.getKey());
		boolean isPowdercoat = "CustomPowdercoatMaterial_Attribute".equals(this.getKey());
		return !(isGlass || isPowdercoat);
	}

	public
	boolean allowEditByNonOwner() {
		return this.isIndicator();
	}

	public
	void setIndicator(boolean isIndicator) {
		this.flags.put("is_indicator", isIndicator ? FLAG_TRUE : FLAG_FALSE);
		this.isIndicator = isIndicator;
	}

	public
	CommonListItem.Inheritance getIsOriginallyInherited() {
		return this.isOriginallyInherited;
	}

	public
	void setIsOriginallyInherited(CommonListItem.Inheritance i) {
		this.isOriginallyInherited = i;
	}

	public
	boolean isEditable() {
		// is_editable holds a bitmask, so with value 4 the proxy is editable only in cost view.
		return this.handleConfigurationBoolean(this.getFlag("is_editable"));
	}

	public
	void setEditable(int editable) {
		this.flags.put("is_editable", editable);
	}

	public
	boolean isStatic() {
		if (this.isStatic != null) {
			return this.isStatic;
		}
		this.isStatic = this.isFlagSet("is_static") ? Boolean.TRUE : Boolean.FALSE;
		return this.isStatic;
	}

	public
	void setStatic(boolean isStatic) {
		this.flags.put("is_static", isStatic ? FLAG_TRUE : FLAG_FALSE);
		this.isStatic = isStatic;
	}

	public
	void setStaticFromEditor(String value) {
		// Any value other than "0" warns when the proxy also allows inheritance, but the change is
		// still applied.
		if (!"0".equals(value)) {
			if (this.isAllowsInheritance()) {
				String message =
					"Warning: Attribute proxies should not be both inherited and static";
				IceOptionPane.showMessageDialog(null, message);
			}
		}
		String deleteQuery = "";
		String insertQuery = "";
		// Only "1" makes the proxy static; any other text clears it. Both paths log a DELETE
		// followed by an INSERT, so the flag table keeps a single is_static row for this key.
		if ("1".equals(value)) {
			this.setStatic(true);
			deleteQuery =
				"DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) +
				"' AND flag_id = 'is_static';\n";
			insertQuery =
				deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) + "', 'is_static', 1);";
		} else {
			this.setStatic(false);
			deleteQuery =
				"DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) +
				"' AND flag_id = 'is_static';\n";
			insertQuery =
				deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) + "', 'is_static', 0);";
		}
		// Only insertQuery is logged, and it already starts with the DELETE text.
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(insertQuery);
	}

	public
	boolean shouldCollapseImages() {
		// Read as a bitmask like is_visible, with a global default when no local value is stored.
		return this.handleConfigurationBoolean(this.getFlag("collapse_images"));
	}

	public
	boolean isVisible() {
		return this.handleConfigurationBoolean(this.getFlag("is_visible"));
	}

	public
	int getVisibleFlag() {
		// Collapses the bitmask test to 1 or 0 for the current configuration, so a mask of 4 gives
		// 0 outside cost view.
		return this.isVisible() ? 1 : 0;
	}

	public
	void setVisible(int editable) {
		// Stores the raw mask; saveFromGui passes 1 or 0 from the Editable row, or any number
		// typed there.
		this.flags.put("is_visible", editable);
	}

	public
	String getFormattedOriginalValue() {
		return "";
	}

	public
	boolean isMaterial() {
		return this.isFlagSet("is_material");
	}

	public
	void setMaterial(boolean isMaterial) {
		this.flags.put("is_material", isMaterial ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isStyleControllable() {
		return this.isFlagSet("is_style_controllable");
	}

	public
	void setStyleControllable(boolean isStyleControllable) {
		this.flags.put("is_style_controllable", isStyleControllable ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isCausesImmediatelyResolve() {
		return this.isFlagSet("causes_immediately_resolve");
	}

	public
	void setCausesImmediatelyResolve(boolean causesImmediatelyResolve) {
		this.flags.put("causes_immediately_resolve", causesImmediatelyResolve ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean causesRedraw() {
		return this.isFlagSet("causes_redraw");
	}

	public
	boolean isConfirmDefault() {
		// Also requires the global WarningObject switch, so turning that switch off disables
		// confirm-default for every proxy.
		return this.isFlagSet("is_confirm_default") && WarningObject.enableConfirmDefaultAttribute;
	}

	public
	void setConfirmDefault(boolean confirmDefault) {
		this.flags.put("is_confirm_default", confirmDefault ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isSearchable() {
		return this.isFlagSet("is_searchable");
	}

	public
	void setSearchable(boolean isSearchable) {
		this.flags.put("is_searchable", isSearchable ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isUndoable() {
		if (this.isUndoable != null) {
			return this.isUndoable;
		}
		this.isUndoable = this.isFlagSet("is_undoable") ? Boolean.TRUE : Boolean.FALSE;
		return this.isUndoable;
	}

	public
	void setUndoable(boolean isUndoable) {
		this.flags.put("is_undoable", isUndoable ? FLAG_TRUE : FLAG_FALSE);
		this.isUndoable = isUndoable;
	}

	public
	void setValueConfirmed(boolean v) {
		this.isValueConfirmed = v;
	}

	public
	boolean isValueConfirmed() {
		return this.isValueConfirmed;
	}

	public
	boolean isCustomFinishDescriptionProxy() {
		// Key-pattern test: for example "CustomWoodDescription" matches, "CustomWood" does not,
		// and the test is case-sensitive.
		return this.key.startsWith("Custom") && this.key.endsWith("Description");
	}

	public
	boolean isAutoInherited() {
		if (this.isAutoInherited != null) {
			return this.isAutoInherited;
		}
		this.isAutoInherited = this.isFlagSet("is_auto_inherited") ? Boolean.TRUE : Boolean.FALSE;
		return this.isAutoInherited;
	}

	public
	void setAutoInherited(boolean isAutoInherited) {
		this.flags.put("is_auto_inherited", isAutoInherited ? FLAG_TRUE : FLAG_FALSE);
		this.isAutoInherited = isAutoInherited;
	}

	public
	IceCheckBox getCbInh() {
		// Created lazily; the constructors call this getter, so the checkbox exists for the
		// proxy's whole lifetime.
		if (this.cbInh == null) {
			this.cbInh = new IceCheckBox();
		}
		return this.cbInh;
	}

	public
	ProxyCheckBox getNewCbInh() {
		if (this.newCbInh == null) {
			this.newCbInh = new ProxyCheckBox();
		}
		return this.newCbInh;
	}

	public
	void addIndicatorDescription(String key, String text) {
		// The map is created on first use; later puts with the same key replace the earlier text.
		if (this.indicatorDescriptionMap == null) {
			this.indicatorDescriptionMap = new HashMap<>();
		}
		this.indicatorDescriptionMap.put(key, text);
	}

	public
	String getIndicatorDescription(String key) {
		return this.indicatorDescriptionMap == null ? null : this.indicatorDescriptionMap.get(key);
	}

	public
	int compareValues(Attribute left, Attribute right) {
		// The result starts at -1, which covers different attribute classes and the case where
		// only one value is null. Two null values give 0. Otherwise the values compare as strings,
		// so "10" sorts before "9" because '1' is less than '9'.
		int result = -1;
		if (left.getClass() == right.getClass()) {
			String lValue = left.getValueAsString();
			String rValue = right.getValueAsString();
			if (lValue == null && rValue == null) {
				result = 0;
			}
			if (lValue != null && rValue != null) {
				result = lValue.compareTo(rValue);
			}
		}
		return result;
	}

	public
	void setPersistent(boolean isPersistent) {
		this.flags.put("is_persistent", isPersistent ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isPersistent() {
		return this.isFlagSet("is_persistent");
	}

	public
	JPanel getEditorPanel() {
		return new AttributeViewPanel(this);
	}

	public
	String getMaxValueForEditor() {
		return null;
	}

	public
	String getMinValueForEditor() {
		return null;
	}

	public
	void setMaxValueFromEditor(String max_value) {
		String query = "update attribute_proxies set max_value = '" + escapeSqlText(max_value) + "' where id ='" +
		               escapeSqlText(this.getKey()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(query);
	}

	public
	void setMinValueFromEditor(String min_value) {
		String query = "update attribute_proxies set min_value = '" + escapeSqlText(min_value) + "' where id ='" +
		               escapeSqlText(this.getKey()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(query);
	}

	public
	void createTreeViewBranch(DefaultMutableTreeNode root, TreeViewProperties treeViewProperties) {
		if (treeViewProperties.isShowAttribute(this.getKey())) {
			DefaultMutableTreeNode treeNode = new DefaultMutableTreeNode();
			treeNode.setUserObject(this);
			root.add(treeNode);
		}
	}

	public static
	AttributeProxy createNew(String id) {
		return createNew(DataEditorMainFrame.getInstance(), id);
	}

	public static
	AttributeProxy createNew(JFrame parent, final String dbName) {
		// Cleared first so that a cancelled or rejected pick returns null instead of the proxy
		// from an earlier call.
		newProxyToCreate = null;
		String key = IceOptionPane.showInputDialog(parent, "Enter ID: ");
		// An ID that is already registered shows a message and creates nothing; a cancelled dialog
		// gives null and skips the search view as well.
		if (Solution.getWorldAttributeProxy()
		            .containsKey(key)) {
			IceOptionPane.showMessageDialog(parent, "Attribute: " + key + " already exists!");
		} else if (key != null) {
			// The class list offered is the set of proxy classes already present in the registry;
			// the callback creates, registers and logs the chosen type.
			SearchView.showView(new ClassNameSearchView(getAllCurrentAttributeProxyTypes(), dbName) {
				public
				void classPicked(final String className) {
					final AttributeProxy proxy = AttributeProxy.createNewFromEditor(key, className, dbName);
					if (proxy != null) {
						newProxyToCreate = proxy;
					}
				}
			}, "Select Proxy Class", "*", parent);
		}
		// Returns whatever the pick callback has stored by the time showView returns.
		return newProxyToCreate;
	}

	public static
	AttributeProxy createNew(String key, String className, String dbName) {
		AttributeProxy ap = null;
		// An existing key returns the registered proxy unchanged, and no defaults or database
		// index are applied.
		if (Solution.getWorldAttributeProxy()
		            .containsKey(key)) {
			return Solution.getWorldAttributeProxy()
			                               .get(key);
		}
		if (key != null) {
			try {
				// Defaults for a new proxy: not visible, not a lookup, heading -1 with caption
				// "Misc", subheading -1, and category id "10" named "solution".
				int isVisible = 0;
				int isLookup = 0;
				int cid = 10;
				String category = "solution";
				String id = key;
				int heading = -1;
				String headingCaption = "Misc";
				boolean isQuoteComparable = false;
				float max_value = -1;
				float min_value = -1;
				int subheading = -1;
				// Class.forName needs a fully qualified name; a failure is printed and ap stays
				// null, so the method returns null.
				ap = createNewProxy(key, id, Class.forName(className), isVisible, isLookup != 0, isQuoteComparable, max_value, min_value);
				ap.setHeadingIndex(heading);
				ap.setHeadingCaption(headingCaption);
				ap.setSubHeadingIndex(subheading);
				ap.setProxyCategory("" + cid, category);
				// The database index is recorded only in multiple-database mode; otherwise it
				// stays at -1.
				if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
					ap.setDatabaseIndex(Solution.getDBIndex(dbName));
				}
			}
			catch (Exception e) {
				System.out.println("Automatically Generated Exception Log(AttributeProxy.java,1449)[" + e.getClass() +
				                   "]: " + e.getMessage());
				e.printStackTrace();
			}
		}
		return ap;
	}

	public static
	AttributeProxy createNewFromEditor(String key, String className, String dbName) {
		// A registered key returns the existing proxy without logging any INSERT.
		if (Solution.getWorldAttributeProxy()
		            .containsKey(key)) {
			return Solution.getWorldAttributeProxy()
			                               .get(key);
		}
		AttributeProxy ap = createNew(key, className, dbName);
		// Each statement from persistToDatabase is logged against the index of the named database,
		// not against the proxy's own databaseIndex.
		for (String command : ap.persistToDatabase()) {
			QueryLogger.getInstance(Solution.getDBIndex(dbName))
			           .log(command);
		}
		return ap;
	}

	public
	Vector<String> persistToDatabase() {
		// The column order is key, prompt, class name, two fixed '-1' values, heading, subheading,
		// units, c_id and subcategory. substring(6) removes the "class " prefix of Class.toString,
		// so "class a.b.Foo" becomes "a.b.Foo".
		String command = "insert into attribute_proxies values ('" + escapeSqlText(this.getKey()) + "', '" +
		                 escapeSqlText(this.getPrompt()) +
		                 "', '" + this.getClass()
		                              .toString()
		                              .substring(6) +
		                 "', '-1', '-1', " + "'" + this.getHeadingIndex() + "', " + "'" + this.getSubHeadingIndex() +
		                 "', '" + escapeSqlText(this.getUnits()) + "', ";
		// escapeSqlText turns a null c_id or subcategory into the text null, so the statement
		// stays well formed.
		command = command + "'" + escapeSqlText(this.getC_id()) + "', ";
		command = command + "'" + escapeSqlText(this.getProxySubCategory()) + "'";
		command = command + ");";
		Vector<String> executeList = new Vector<>();
		executeList.add(command);
		return executeList;
	}

	public static
	Collection<String> getAllCurrentAttributeProxyTypes() {
		Set<String> result = new HashSet<>();
		Vector<String> types = new Vector<>();
		for (AttributeProxy ap : Solution.getWorldAttributeProxy()
		                                 .values()) {
			// Collects the distinct runtime class names of all registered proxies; an empty
			// registry gives an empty set.
			result.add(ap.getClass()
			             .getName());
		}
		return result;
	}

	public static
	AttributeProxy createNewProxy(String key, String prompt, Class proxyType, float editable, boolean isLookup, boolean isQuoteComparable, float max_value, float min_value) {
		AttributeProxy ap = null;
		try {
			// Checked in this order, so a class assignable to more than one of these types gets
			// the first matching constructor, each seeded with empty option lists.
			if (LibraryLinkAttributeProxy.class.isAssignableFrom(proxyType)) {
				Vector<OptionProxyValue> listOfOptions = new Vector<>();
				Vector<String> listOfAttributes = new Vector<>();
				ap = new LibraryLinkAttributeProxy(key, prompt, listOfOptions, listOfAttributes,
				                                   new OptionProxyValue("", null));
			} else if (OptionAttributeProxy.class.isAssignableFrom(proxyType)) {
				Vector<OptionProxyValue> listOfOptions = new Vector<>();
				Vector<String> listOfAttributes = new Vector<>();
				ap = new OptionAttributeProxy(key, prompt, listOfOptions, listOfAttributes,
				                              new OptionProxyValue("", null));
			} else if (ColorAttributeProxy.class.isAssignableFrom(proxyType)) {
				Vector<String> listOfOptions = new Vector<>();
				ap = new ColorAttributeProxy(key, prompt, listOfOptions);
			} else if (TypeAttributeProxy.class.isAssignableFrom(proxyType)) {
				Vector<OptionProxyValue> listOfOptions = new Vector<>();
				ap = new TypeAttributeProxy(key, prompt, listOfOptions);
			} else {
				// Other classes are built by reflection: a seven-parameter constructor is tried
				// first, and on any exception the error is printed and the (String, String)
				// constructor is used.
				try {
					Object[] params = {
							key,
							prompt,
							max_value,
							editable
					};
					ap = (AttributeProxy)proxyType.getConstructor(
						new Class[] {
							String.class,
							String.class,
							Integer.TYPE,
							Boolean.TYPE,
							Float.TYPE,
							Float.TYPE,
							String.class
						})
					                              .newInstance(params);
				}
				catch (Exception e) {
					System.out.println(
						"Automatically Generated Exception Log (createNewProxy creating proxy) [" + e.getClass() +
						"]: " + e.getMessage());
					e.printStackTrace();
					Object[] params = {
							key,
							prompt
					};
					ap = (AttributeProxy)proxyType.getConstructor(
						new Class[] {
							String.class,
							String.class
						})
					                              .newInstance(params);
				}
			}
		}
		catch (Exception ex) {
			System.out.println("Automatically Generated Exception Log (createNewProxy overarching)[" + ex.getClass() +
			                   "]: " + ex.getMessage());
			ex.printStackTrace();
		}
		// A successful build is registered under the key, replacing any proxy already stored
		// there; on failure null is returned and the registry is unchanged.
		if (ap != null) {
			Solution.getWorldAttributeProxy()
			        .put(key, ap);
		}
		return ap;
	}

	public
	boolean validateValueFromEditor(Attribute a, String value, ErrorMsgPanel errorPanel) {
		Vector<String> errorMessage = new Vector<>();
		// Each overload delegates to the abstract two-argument check and differs only in how
		// messages reach the user: this one shows them in the error panel, or clears it when
		// valid.
		if (this.validateValueFromEditor(value, errorMessage)) {
			errorPanel.clearErrorMsg();
			return true;
		}
		errorPanel.showErrorMsg(a, errorMessage);
		return false;
	}

	public
	boolean validateValueFromEditor(String value, Component parent) {
		Collection<String> errorMessage = new Vector<>();
		boolean valid = this.validateValueFromEditor(value, errorMessage);
		// Shows one dialog per collected message, in the order the subclass added them.
		for (String s : errorMessage) {
			IceOptionPane.showMessageDialog(parent, s);
		}
		return valid;
	}

	public
	boolean validateValueFromEditor(String value, Collection<String> errorMessage, boolean ignored) {
		// The boolean argument is accepted and not used.
		return this.validateValueFromEditor(value, errorMessage);
	}

	public
	boolean validateValueFromEditor(String value) {
		// Messages go into a throwaway vector, so only the verdict is returned.
		return this.validateValueFromEditor(value, new Vector<String>());
	}

	protected abstract
	boolean validateValueFromEditor(String value, Collection<String> errorMessages);

	public abstract
	String getADefaultValue();

	@SuppressWarnings(value = "unchecked")
	public
	Collection<IceEntity> getAllImplementingEntities(Solution solution) {
		Collection<IceEntity> result = new ArrayList<>();
		// Walks the solution's entity tree breadth-first and keeps each node whose attributes
		// aspect holds an attribute under this key, so the result is in breadth-first order.
		for (IceEntity node : BreadthFirstIceEntityNodeIteration.iterable(solution)) {
			IceAttributesProvisoryAspect attAspect = node.findAspect(IceAttributesProvisoryAspect.class);
			if (attAspect != null && attAspect.getAttributeObject(this.getKey()) != null) {
				result.add(node);
			}
		}
		return result;
	}

	public
	Icon getIcon() {
		return attributeIcon;
	}

	public
	boolean isDeletableFromEditor() {
		return false;
	}

	public
	boolean isDeletableFromEditor(StringBuffer reasons) {
		// Always refuses and appends its reason to the caller's buffer.
		reasons.append("Delete not implemented on AttributeProxy");
		return false;
	}

	public
	void deleteFromEditor() {
	}

	public
	void deleteAttributeFromEditor(String proxyKey, OptionObject currentOption, String referenceOptionID) {
		// Lookup proxies remove the attribute tied to the given reference option; the others
		// remove the plain attribute. A DELETE is logged only when the option reports that
		// something was removed.
		if (this.isLookup()) {
			if (currentOption.removeLookUpAttribute(proxyKey, referenceOptionID)) {
				String command = "delete from attributes where attribute_id = '" + escapeSqlText(proxyKey) +
				                 "' and reference_option = '" + escapeSqlText(referenceOptionID) + "' and option_id = '" +
				                 escapeSqlText(currentOption.getId()) + "';";
				QueryLogger.getInstance(currentOption.getDatabaseIndex())
				           .log(command);
			}
		} else if (currentOption.removeAttribute(proxyKey)) {
			// Non-lookup attributes are stored with the reference option 'null_option', which this
			// DELETE matches.
			String command = "delete from attributes where attribute_id = '" + escapeSqlText(proxyKey) +
			                 "' and reference_option = 'null_option' and option_id = '" +
			                 escapeSqlText(currentOption.getId()) + "';";
			QueryLogger.getInstance(currentOption.getDatabaseIndex())
			           .log(command);
		}
	}

	public
	void setProxyCategory(String c_id, String proxyCategory) {
		this.c_id = c_id;
		this.proxyCategory = proxyCategory;
	}

	public
	Attribute createAttributeFromEditor(String a_id, String refOptionID, String optionID, String value, String dbName, boolean persist) {
		// Builds the attribute without validating the value; the INSERT is logged only when
		// persist is true, using the index of the named database.
		Attribute attribute = Attribute.createAttributeObject(a_id, value);
		if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
			attribute.setDatabaseIndex(Solution.getDBIndex(dbName));
		}
		if (persist) {
			String command =
				"insert into attributes values('" + escapeSqlText(a_id) + "','" + escapeSqlText(refOptionID) + "','" +
				escapeSqlText(optionID) + "','" + escapeSqlText(value) + "');";
			QueryLogger.getInstance(Solution.getDBIndex(dbName))
			           .log(command);
		}
		return attribute;
	}

	public
	Attribute createNewAttributeFromEditor(String a_id, String refOptionID, String optionID, String dbName, boolean persist) {
		// Returns null when the prompt is cancelled or the value fails validation, and in that
		// case nothing is logged.
		String value = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(), "Enter value:");
		if (value != null && this.validateValueFromEditor(value)) {
			Attribute attribute = Attribute.createAttributeObject(a_id, value);
			if (IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER) {
				attribute.setDatabaseIndex(Solution.getDBIndex(dbName));
			}
			if (persist) {
				String command =
					"insert into attributes values('" + escapeSqlText(a_id) + "','" + escapeSqlText(refOptionID) + "','" +
					escapeSqlText(optionID) + "','" + escapeSqlText(value) + "');";
				QueryLogger.getInstance(Solution.getDBIndex(dbName))
				           .log(command);
			}
			return attribute;
		}
		return null;
	}

	public
	void setProxyCategoryFromEditor(String c_id, String proxyCategory) {
		this.setProxyCategory(c_id, proxyCategory);
		// Only c_id is written to the database; the category caption appears only in a leading "#"
		// comment line, flattened by commentText.
		String command = "# setting proxy_category to '" + commentText(proxyCategory) + "'\n" + "update attribute_proxies set " +
		                 "c_id = '" + escapeSqlText(c_id) + "' where id ='" + escapeSqlText(this.getKey()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(command);
	}

	public
	String getC_id() {
		return this.c_id;
	}

	public
	String getProxyCategory() {
		return this.proxyCategory;
	}

	public
	String getProxySubCategory() {
		return this.proxySubCategory;
	}

	public
	void setProxySubCategory(String proxySubCategory) {
		// A null subcategory is stored as "[NULL]", so getProxySubCategory never returns null once
		// this setter has run.
		if (proxySubCategory == null) {
			proxySubCategory = "[NULL]";
		}
		this.proxySubCategory = proxySubCategory;
	}

	public
	void setProxySubCategoryFromEditor(String proxySubCategory) {
		this.setProxySubCategory(proxySubCategory);
		String command = "update attribute_proxies set " + "proxy_subcategory = '" + escapeSqlText(proxySubCategory) +
		                 "' where id ='" + escapeSqlText(this.getKey()) + "';";
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(command);
	}

	public
	String getIsImageOptionForEditor() {
		return null;
	}

	public
	void refreshFromEditor() {
		DataEditorMainFrame.getInstance()
		                   .openView(this, false);
	}

	@SuppressWarnings(value = "unchecked")
	public
	void copyUsageFromEditor(AttributeProxy original) {
		// For each option that directly owns an attribute under the original key (its owner for
		// 'null_option' is the option itself) and has none under this key, an attribute for this
		// key is added.
		Map<String, OptionObject> wo = Solution.getWorldOptions();
		if (wo != null) {
			for (String oKey : wo.keySet()) {
				OptionObject ooNew = wo.get(oKey);
				if (ooNew != null) {
					Map<String, Attribute> attributeList = ooNew.getAttributeList();
					if (attributeList.containsKey(original.getKey()) && !attributeList.containsKey(this.getKey())) {
						Attribute att_original = attributeList.get(original.getKey());
						if (att_original != null && ooNew.getOwnerOption(att_original, "null_option") == ooNew) {
							// The copied value is used if it passes this proxy's validation;
							// otherwise getADefaultValue is used.
							if (this.validateValueFromEditor(att_original.getValueAsString())) {
								// Lookup proxies reference the option's own id; the others pass
								// null as the reference.
								if (this.isLookup()) {
									ooNew.addAttributeFromEditor(this.getKey(), ooNew.getId(),
									                             att_original.getValueAsString(),
									                             DataEditorMainFrame.getInstance());
								} else {
									ooNew.addAttributeFromEditor(this.getKey(), null,
									                             att_original.getValueAsString(),
									                             DataEditorMainFrame.getInstance());
								}
							} else if (this.isLookup()) {
								ooNew.addAttributeFromEditor(this.getKey(), ooNew.getId(), this.getADefaultValue(),
								                             DataEditorMainFrame.getInstance());
							} else {
								ooNew.addAttributeFromEditor(this.getKey(), null, this.getADefaultValue(),
								                             DataEditorMainFrame.getInstance());
							}
						}
					}
				}
			}
		}
	}

	public
	void importProxyValues(Vector<HashMap> data, Vector<String> columns) {
		if (data != null) {
			// Each row supplies a field name from the first column and its value from the second.
			for (HashMap dataRow : data) {
				this.importProxyValues(((String)dataRow.get(columns.elementAt(0))), ((String)dataRow.get(columns.elementAt(1))));
			}
		}
	}

	public
	void importProxyUsageValues(Vector<HashMap> data, Vector<String> columns) {
		String key = null;
		String ref_id = null;
		OptionObject opt = null;
		int counter = 0;
		if (data != null) {
			// With one column or fewer there is no reference column, so nothing is imported.
			if (columns.size() <= 1) {
				return;
			}
			HashMap<String, OptionObject> wo = Solution.getWorldOptions();
			for (HashMap dataRow : data) {
				key = (String)dataRow.get(columns.elementAt(0));
				ref_id = (String)dataRow.get(columns.elementAt(1));
				String value = (String)dataRow.get(columns.elementAt(2));
				// Columns are read as option id, reference id and value; a row with any of them
				// null, or an option id not in the world options, is skipped.
				if (wo != null && key != null && ref_id != null && value != null) {
					opt = wo.get(key);
					if (opt != null) {
						boolean isAttributeProxyAlreadyAdded = (opt.getAttributeList()
						                                           .containsKey(this.getKey()));
						// An option that already has this attribute keeps its value.
						if (!isAttributeProxyAlreadyAdded) {
							boolean areSuperOptionsInList = false;
							// When the option's direct super option also appears in the data, the
							// option is skipped.
							if (opt.getSuperOption() != null) {
								areSuperOptionsInList = this.isSuperInList(data, columns, opt);
							}
							if (!areSuperOptionsInList) {
								if (this.validateValueFromEditor(value)) {
									// Every import uses the 'null_option' reference, whatever the
									// row's reference id; invalid values fall back to
									// getADefaultValue.
									opt.addAttributeFromEditor(this.getKey(), "null_option", value,
									                           DataEditorMainFrame.getInstance());
								} else {
									opt.addAttributeFromEditor(this.getKey(), "null_option", this.getADefaultValue(),
									                           DataEditorMainFrame.getInstance());
								}
							}
						}
					}
				}
			}
		}
	}

	public
	boolean isSuperInList(Vector<HashMap> data, Vector<String> columns, OptionObject opt) {
		// Compares only the direct super option's id with the first column of each row, so
		// grandparents are not checked.
		if (opt.getSuperOption() != null) {
			for (HashMap dataRow : data) {
				String key = (String)dataRow.get(columns.elementAt(0));
				if (opt.getSuperOption()
				       .getId()
				       .equals(key)) {
					return true;
				}
			}
		}
		return false;
	}

	public static
	String getHeadingCaptionForIndex(float index) {
		for (AttributeProxy ap : Solution.getWorldAttributeProxy()
		                                 .values()) {
			// Returns the caption of the first registered proxy with exactly this float index, in
			// the registry's iteration order, or null when none matches.
			if (ap.getHeadingIndex() == index) {
				return ap.getHeadingCaption();
			}
		}
		return null;
	}

	public static
	float getHeadingIndexForCaption(String caption) {
		for (AttributeProxy ap : Solution.getWorldAttributeProxy()
		                                 .values()) {
			// Compares null-safely, so a null caption matches a proxy whose caption is null; -1
			// means no proxy has the caption.
			if (caption == null ? ap.getHeadingCaption() == null : caption.equals(ap.getHeadingCaption())) {
				return ap.getHeadingIndex();
			}
		}
		return -1;
	}

	public static
	String getProxyCategoryCaptionForCID(String cid) {
		// A null id returns null without scanning; otherwise the first proxy with an equal c_id
		// supplies the caption.
		if (cid != null) {
			for (AttributeProxy ap : Solution.getWorldAttributeProxy()
			                                 .values()) {
				if (cid.equals(ap.getC_id())) {
					return ap.getProxyCategory();
				}
			}
		}
		return null;
	}

	private
	void importProxyValues(String key, String value) {
		// Maps an imported field name to its editor setter, so each import is both applied and
		// logged. The heading and subheading values must parse as floats or NumberFormatException
		// propagates; names not listed here are ignored.
		if (key.equals("prompt")) {
			this.setPromptFromEditor(value);
		} else if (proxyFlagSet.contains(key)) {
			this.setProxyFlagFromEditor(key, value);
		} else if (key.equals("max_value")) {
			this.setMaxValueFromEditor(value);
		} else if (key.equals("min_value")) {
			this.setMinValueFromEditor(value);
		} else if (key.equals("heading")) {
			// The caption is taken from whichever proxy already uses this heading index, and is
			// null if none does.
			float h = Float.parseFloat(value);
			this.setHeadingFromEditor(h, AttributeProxy.getHeadingCaptionForIndex(h));
		} else if (key.equals("subheading")) {
			float sh = Float.parseFloat(value);
			this.setSubHeadingFromEditor(sh);
		} else if (key.equals("unit_type")) {
			this.setUnitsFromEditor(value);
		} else if (key.equals("c_id (proxy_category)")) {
			// The category caption is taken from any proxy that already has this c_id.
			this.setProxyCategoryFromEditor(value, AttributeProxy.getProxyCategoryCaptionForCID(value));
		} else if (key.equals("proxy_subcategory")) {
			this.setProxySubCategoryFromEditor(value);
		}
	}

	protected
	void setCheckboxState(CommonListItem.Inheritance newState) {
		// Sets both checkboxes, because the mouse listeners that normally keep them in step run
		// only on clicks.
		this.getCbInh()
		    .setState(newState);
		this.getNewCbInh()
		    .setState(newState);
	}

	public
	int getDatabaseIndex() {
		return this.databaseIndex;
	}

	public
	void setDatabaseIndex(int databaseIndex) {
		this.databaseIndex = databaseIndex;
	}

	public
	String getDatabaseNameDefinedIn() {
		// The registry of database names is looked up by this proxy's index; a missing entry is
		// reported as "Unknown".
		String databaseName = Solution.getDatabasesIndex()
		                                      .get(this.getDatabaseIndex());
		if (databaseName == null) {
			databaseName = "Unknown";
		}
		return databaseName;
	}

	public
	boolean isDynamic() {
		// A proxy counts as dynamic whenever setDynamicType has stored a non-null type.
		return this.dynamicType != null;
	}

	public
	void setDynamicType(String type) {
		this.dynamicType = type;
	}

	public
	String getDynamicType() {
		return this.dynamicType;
	}

	public
	boolean isImage() {
		return this.isFlagSet("is_image_option");
	}

	public
	void setImage(boolean isImage) {
		this.flags.put("is_image_option", isImage ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isReflectiveDefaults() {
		if (this.isReflectiveDefaults != null) {
			return this.isReflectiveDefaults;
		}
		this.isReflectiveDefaults = this.isFlagSet("is_reflective_default") ? Boolean.TRUE : Boolean.FALSE;
		return this.isReflectiveDefaults;
	}

	public
	void setReflectiveDefaults(boolean isReflectiveDefaults) {
		this.flags.put("is_reflective_default", isReflectiveDefaults ? FLAG_TRUE : FLAG_FALSE);
		this.isReflectiveDefaults = isReflectiveDefaults;
	}

	public
	void setReflectiveDefaultsMode(int mode) {
		this.flags.put("reflective_default_mode", mode);
	}

	public
	int getReflectiveDefaultsMode() {
		// Defaults to 2 when no local value is stored; unlike getFlag, the global flag defaults
		// are not consulted.
		int mode = 2;
		Integer proxyFlag = this.flags.get("reflective_default_mode");
		if (proxyFlag != null) {
			mode = proxyFlag;
		}
		return mode;
	}

	@SuppressWarnings(value = "unchecked")
	public
	boolean isPartOfInfiniteLoop() {
		// Once this proxy's own field is true it is returned immediately.
		if (this.isPartOfInfiniteLoop) {
			return this.isPartOfInfiniteLoop;
		}
		// Gathers linked ids from two places: the ids filed under this key's alternate name, and
		// the ids filed directly under the key. A missing entry contributes nothing.
		String alt_name = Solution.getWorldAlternateAttributeNames()
		                                  .get(this.getKey());
		Collection<String> alt_ids = new Vector<>();
		if (alt_name != null) {
			alt_ids = (Solution.getWorldAlternateNamesToAttributeID()
			                   .get(alt_name) != null) ?
			          Solution.getWorldAlternateNamesToAttributeID()
			                                      .get(alt_name) : new Vector<String>();
		}
		alt_ids.addAll((Solution.getWorldAlternateNamesToAttributeID()
		                        .get(this.getKey()) != null) ?
		               Solution.getWorldAlternateNamesToAttributeID()
		                                           .get(this.getKey()) : new Vector<String>());
		for (String altAPKey : alt_ids) {
			AttributeProxy altAP = getAttributeProxyByKey(altAPKey);
			// Checks only each linked proxy's own field, one level deep, without following that
			// proxy's own alternates.
			if (altAP != null && altAP.isPartOfInfiniteLoop) {
				return true;
			}
		}
		return this.isPartOfInfiniteLoop;
	}

	public
	void setPartOfInfiniteLoop(boolean isPartOfInfiniteLoop) {
		this.isPartOfInfiniteLoop = isPartOfInfiniteLoop;
	}

	public
	AttributeExplorerMode.AE_MODES getEditorMode() {
		// An explicit non-zero ae_mode flag selects the mode. Without one, material wins over
		// discount, and the property editor is the fallback.
		int mode = this.getFlag("ae_mode");
		if (mode != 0) {
			return AttributeExplorerMode.AE_MODES.getAEMode(mode);
		}
		if (this.isMaterial()) {
			return AttributeExplorerMode.AE_MODES.FINISH_EDITOR;
		}
		if (this.isDiscount()) {
			return AttributeExplorerMode.AE_MODES.DISCOUNT_EDITOR;
		}
		return AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR;
	}

	public
	boolean isDiscount() {
		return this.isFlagSet("is_discount");
	}

	public
	void setDiscount(boolean isDiscount) {
		this.flags.put("is_discount", isDiscount ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean setDiscountFromEditor(String discountValue) {
		try {
			// Non-numeric text goes to the catch below, and then nothing is changed or logged.
			int discount = Integer.parseInt(discountValue);
			// Only 1 turns the discount on, but the logged INSERT stores the parsed number as
			// given, so 2 is written while the in-memory flag is false.
			this.setDiscount(discount == 1);
			String deleteQuery =
				"DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) + "' AND flag_id = '" + "is_discount" +
				"';\n";
			String insertQuery = deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) + "', '" + "is_discount" +
			                     "', '" + discount + "');";
			QueryLogger.getInstance(this.getDatabaseIndex())
			           .log(insertQuery);
			return true;
		}
		catch (NumberFormatException ne) {
			IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
			                                "is_discount must be an integer value", "Input Error", IceOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	public
	boolean isOverrideMigrateAttributeHashMap() {
		if (this.isOverrideMigrateAttributeHashMap != null) {
			return this.isOverrideMigrateAttributeHashMap;
		}
		this.isOverrideMigrateAttributeHashMap = this.isFlagSet("isOverrideMigrateAttributeHashMap") ? Boolean.TRUE : Boolean.FALSE;
		return this.isOverrideMigrateAttributeHashMap;
	}

	public
	void setOverrideMigrateAttributeHashMap(boolean isOverrideMigrateAttributeHashMap) {
		this.flags.put("isOverrideMigrateAttributeHashMap", isOverrideMigrateAttributeHashMap ? FLAG_TRUE : FLAG_FALSE);
		this.isOverrideMigrateAttributeHashMap = isOverrideMigrateAttributeHashMap;
	}

	public
	void setOverrideMigrateAttributeHashMapFromEditor(String value) {
		String deleteQuery = "";
		String insertQuery = "";
		// Same pattern as setStaticFromEditor without the warning: only "1" sets the flag, and a
		// DELETE plus an INSERT keep one database row.
		if ("1".equals(value)) {
			this.setOverrideMigrateAttributeHashMap(true);
			deleteQuery = "DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) + "' AND flag_id = '" + "isOverrideMigrateAttributeHashMap" +
			              "';\n";
			insertQuery = deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) + "', '" + "isOverrideMigrateAttributeHashMap" +
			              "', 1);";
		} else {
			this.setOverrideMigrateAttributeHashMap(false);
			deleteQuery = "DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) + "' AND flag_id = '" + "isOverrideMigrateAttributeHashMap" +
			              "';\n";
			insertQuery = deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) + "', '" + "isOverrideMigrateAttributeHashMap" +
			              "', 0);";
		}
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(insertQuery);
	}

	public
	boolean isQuestionMarkDisplay() {
		if (this.isQuestionMarkDisplay != null) {
			return this.isQuestionMarkDisplay;
		}
		this.isQuestionMarkDisplay = this.isFlagSet("is_question_mark_display") ? Boolean.TRUE : Boolean.FALSE;
		return this.isQuestionMarkDisplay;
	}

	public
	void setQuestionMarkDisplay(boolean mark) {
		this.flags.put("is_question_mark_display", mark ? FLAG_TRUE : FLAG_FALSE);
		this.isQuestionMarkDisplay = mark;
	}

	public
	boolean isAllowLookupToAncestorsAttribute() {
		if (this.isAllowLookupToAncestorsAttribute != null) {
			return this.isAllowLookupToAncestorsAttribute;
		}
		this.isAllowLookupToAncestorsAttribute = this.isFlagSet("allow_lookup_to_ancestors") ? Boolean.TRUE : Boolean.FALSE;
		return this.isAllowLookupToAncestorsAttribute;
	}

	public
	boolean isHybridInheritance() {
		return this.isFlagSet("is_hybrid_inheritance");
	}

	public
	void setHybridInheritance(boolean isHybridInheritance) {
		this.flags.put("is_hybrid_inheritance", isHybridInheritance ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean isPerformInheritanceParasiteCleanup() {
		return this.isFlagSet("perform_inheritance_parasite_cleanup");
	}

	public
	boolean enablePropertyEditorChaining() {
		return this.isFlagSet("enablePropertyEditorChaining");
	}

	public
	boolean disableFinishEditorChaining() {
		return this.isFlagSet("disableFinishEditorChaining");
	}

	public
	void setPerformInheritanceParasiteCleanup(boolean isCleanup) {
		this.flags.put("perform_inheritance_parasite_cleanup", isCleanup ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	Integer getFlag(String flagName) {
		// The lookup order is the local value, then the global FlagObject default, then 0, so the
		// result is never null.
		Integer result = this.flags.get(flagName);
		if (result != null) {
			return result;
		}
		FlagObject flt = Solution.getAttributeProxyFlags()
		                                     .get(flagName);
		if (flt != null) {
			return flt.getDefaultSetting();
		}
		return 0;
	}

	public
	Integer getRawProxyFlag(String flagName) {
		// Returns null for a name with no local value, which lets callers tell "unset" apart from
		// an explicit 0.
		return this.flags.get(flagName);
	}

	public
	void setFlag(String flagName, Integer value) {
		// A null value is ignored, leaving any existing entry in place.
		if (value != null) {
			this.flags.put(flagName, value);
		}
	}

	public
	void setFlag(String flagName, Integer value, Integer defaultValue) {
		// Unlike the two-argument form, a null value is replaced by the default, which may itself
		// be null.
		if (value != null) {
			this.flags.put(flagName, value);
		} else {
			this.flags.put(flagName, defaultValue);
		}
	}

	public
	boolean isFlagSet(String flagName) {
		// Follows the same lookup order as getFlag; any stored value above 0, for example 8,
		// counts as set.
		Integer result = this.getRawProxyFlag(flagName);
		if (result != null) {
			return result > 0;
		}
		FlagObject flt = Solution.getAttributeProxyFlags()
		                                     .get(flagName);
		if (flt != null) {
			return flt.getDefaultSetting() > 0;
		}
		return false;
	}

	public
	void printDebug() {
		// Each call below goes through the caching getters, so tracing also fills any empty
		// caches.
		logger.trace(this.key + " - isLookup:" + this.isLookup());
		logger.trace(this.key + " - isVisible:" + this.isVisible());
		logger.trace(this.key + " - isEditable:" + this.isEditable());
		logger.trace(this.key + " - allowsInheritance:" + this.isAllowsInheritance());
		logger.trace(this.key + " - forceInheritance:" + this.isForceInheritance());
		logger.trace(this.key + " - isStatic:" + this.isStatic());
		logger.trace(this.key + " - isIndicator:" + this.isIndicator());
		logger.trace(this.key + " - forceAllCombinations:" + this.isForceAllCombinations());
		logger.trace(this.key + " - isAutoInherited:" + this.isAutoInherited());
		logger.trace(this.key + " - isValueConfirmed:" + this.isValueConfirmed());
		logger.trace(this.key + " - isSearchable:" + this.isSearchable());
		logger.trace(this.key + " - isUndoable:" + this.isUndoable());
		logger.trace(this.key + " - confirmDefault:" + this.isConfirmDefault());
		logger.trace(this.key + " - isMaterial:" + this.isMaterial());
		logger.trace(this.key + " - isStyleControllable:" + this.isStyleControllable());
		logger.trace(this.key + " - causesImmediatelyResolve:" + this.isCausesImmediatelyResolve());
		logger.trace(this.key + " - isPersistent:" + this.isPersistent());
		logger.trace(this.key + " - isImage:" + this.isImage());
		logger.trace(this.key + " - isReflectiveDefaults:" + this.isReflectiveDefaults());
		logger.trace(this.key + " - isHybridInheritance:" + this.isHybridInheritance());
		logger.trace(this.key + " - isDiscount:" + this.isDiscount());
		logger.trace(this.key + " - isQuestionMarkDisplay:" + this.isQuestionMarkDisplay());
		logger.trace(this.key + " - reflectiveDefaultsMode:" + this.getReflectiveDefaultsMode());
		logger.trace(this.key + " - isOverrideMigrateAttributeHashMap:" + this.isOverrideMigrateAttributeHashMap());
	}

	public abstract
	void setMinValue(String minValue);

	public abstract
	void setMaxValue(String maxValue);

	public
	void setFlag(String flag_id, String flag_value) {
		try {
			// Parses the text to an integer; on failure the in-memory flag is left as it was.
			Integer value = Integer.parseInt(flag_value);
			this.flags.put(flag_id, value);
		}
		catch (NumberFormatException ne) {
			// Instead of throwing, the failure goes into the query log as a single-line "--" SQL
			// comment.
			QueryLogger.getInstance(this.getDatabaseIndex())
			           .log("-- Could not set proxy flag '" + commentText(flag_id) + "' to '" + commentText(flag_value) +
			                           "' because of NumberFormatException.");
		}
	}

	public
	void setFlag(String flag_id, int flag_value) {
		this.flags.put(flag_id, flag_value);
	}

	public
	void copyAttributeProxyFromEditor(AttributeProxy ap) {
		// Each editor setter below both applies the source value and logs its own statement.
		this.setPromptFromEditor(ap.getPrompt());
		this.setProxyFlagFromEditor("is_image_option", ap.getIsImageOptionForEditor());
		this.setMaxValueFromEditor(ap.getMaxValueForEditor());
		this.setMinValueFromEditor(ap.getMinValueForEditor());
		this.setHeadingFromEditor(ap.getHeadingIndex(), ap.getHeadingCaption());
		this.setSubHeadingFromEditor(ap.getSubHeadingIndex());
		this.setUnitsFromEditor(ap.getUnits());
		this.setProxyCategoryFromEditor(ap.getC_id(), ap.getProxyCategory());
		this.setProxySubCategoryFromEditor(ap.getProxySubCategory());
		// The clear runs after the flag write above, so in memory the source's local flags replace
		// everything, including the is_image_option value just set. The copied flags are not
		// logged.
		this.flags.clear();
		for (String key : ap.getProxyFlags()
		                    .keySet()) {
			// getFlag is used rather than the raw map value, so a null stored in the source
			// becomes its global default or 0.
			this.setFlag(key, ap.getFlag(key));
		}
	}

	public
	Integer getFlagValueForEditor(String flagName) {
		return this.flags.get(flagName);
	}

	private
	HashMap<String, Integer> getProxyFlags() {
		// Returns the live map, so the caller's loop in copyAttributeProxyFromEditor iterates the
		// source proxy's entries directly.
		return this.flags;
	}

	private static
	String escapeSqlText(Object value) {
		// String.valueOf turns null into the text null. Backslashes are doubled and single quotes
		// doubled, so a\b'c becomes a\\b''c inside a quoted SQL literal.
		return String.valueOf(value)
		             .replace("\\", "\\\\")
		             .replace("'", "''");
	}

	private static
	String commentText(Object value) {
		// Carriage returns and line feeds become spaces, so text can sit inside a one-line SQL
		// comment.
		return String.valueOf(value)
		             .replace('\r', ' ')
		             .replace('\n', ' ');
	}

	public
	void setProxyFlagFromEditor(String key, String value) {
		// A DELETE followed by an INSERT keeps one row per proxy and flag; the value is written as
		// quoted text.
		String deleteQuery = "DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) +
		                     "' AND flag_id = '" + escapeSqlText(key) + "';\n";
		String command = deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) + "', '" +
		                 escapeSqlText(key) + "', '" + escapeSqlText(value) + "');";
		// The statement is logged even if the value does not parse, in which case setFlag logs its
		// own comment and leaves memory unchanged.
		this.setFlag(key, value);
		QueryLogger.getInstance(this.getDatabaseIndex())
		           .log(command);
	}

	public
	boolean shouldChain(AttributeExplorerMode.AE_MODES parentEditorMode) {
		boolean shouldChain = false;
		// Under the finish editor, chaining is on unless disableFinishEditorChaining is set. Under
		// the property editor, it is off unless enablePropertyEditorChaining is set. Any other
		// mode never chains.
		if (parentEditorMode.equals(AttributeExplorerMode.AE_MODES.FINISH_EDITOR)) {
			shouldChain = !this.disableFinishEditorChaining();
		} else if (parentEditorMode.equals(AttributeExplorerMode.AE_MODES.PROPERTY_EDITOR)) {
			shouldChain = this.enablePropertyEditorChaining();
		}
		return shouldChain;
	}

	public
	boolean setDisableFinishEditorChaining(String disableAttributePickFromEditor) {
		try {
			// Only 1 enables the flag in memory, while the parsed number is written unchanged;
			// non-numeric text shows an error dialog, returns false and logs nothing.
			int disableAttributePick = Integer.parseInt(disableAttributePickFromEditor);
			this.setDisableFinishEditorChaining(disableAttributePick == 1);
			String deleteQuery = "DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) +
			                     "' AND flag_id = 'disableFinishEditorChaining';\n";
			String insertQuery = deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) +
			                     "', 'disableFinishEditorChaining', '" + disableAttributePick + "');";
			QueryLogger.getInstance(this.getDatabaseIndex())
			           .log(insertQuery);
			return true;
		}
		catch (NumberFormatException ne) {
			IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
			                                "perform_inheritance_parasite_cleanup must be an integer value",
			                                "Input Error", IceOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private
	void setDisableFinishEditorChaining(boolean disableChaining) {
		this.flags.put("disableFinishEditorChaining", disableChaining ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	boolean setEnablePropertyEditorChaining(String enableChaining) {
		try {
			int enableChainingInt = Integer.parseInt(enableChaining);
			this.setEnablePropertyEditorChaining(enableChainingInt == 1);
			String deleteQuery = "DELETE FROM attribute_proxies_flags WHERE proxy_id = '" + escapeSqlText(this.getKey()) +
			                     "' AND flag_id = 'enablePropertyEditorChaining';\n";
			String insertQuery = deleteQuery + "INSERT INTO attribute_proxies_flags VALUES ('" + escapeSqlText(this.getKey()) +
			                     "', 'enablePropertyEditorChaining', '" + enableChainingInt + "');";
			QueryLogger.getInstance(this.getDatabaseIndex())
			           .log(insertQuery);
			return true;
		}
		catch (NumberFormatException ne) {
			IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
			                                "perform_inheritance_parasite_cleanup must be an integer value",
			                                "Input Error", IceOptionPane.ERROR_MESSAGE);
			return false;
		}
	}

	private
	void setEnablePropertyEditorChaining(boolean enableChaining) {
		this.flags.put("enablePropertyEditorChaining", enableChaining ? FLAG_TRUE : FLAG_FALSE);
	}

	public
	int getPropertyBoxType() {
		return 0;
	}

	public
	void setDefaultCollapseSet(boolean defaultSet) {
		this.defaultCollapseSet = defaultSet;
	}

	public
	boolean isDefaultCollapseSet() {
		return this.defaultCollapseSet;
	}

	public
	JTable getAttTable() {
		// Created lazily as a plain table; getDataEditorGUI replaces it with an OurJTable on a
		// fresh model.
		if (this.attTable == null) {
			this.attTable = new JTable();
		}
		return this.attTable;
	}

	public
	void setAttTable(JTable attTable) {
		this.attTable = attTable;
	}

	public
	JPanel getPanel() {
		if (this.panel == null) {
			this.panel = new JPanel();
		}
		return this.panel;
	}

	public
	JLabel getLabel() {
		if (this.label == null) {
			this.label = new JLabel();
		}
		return this.label;
	}

	public
	PossibleValueAdapter getPossibleValueAdapter(PossibleValue possibleValue) {
		return new PossibleValueAdapter(possibleValue);
	}

	public
	boolean isAllowTension() {
		if (this.isAllowTension != null) {
			return this.isAllowTension;
		}
		this.isAllowTension = this.isFlagSet("allow_tension") ? Boolean.TRUE : Boolean.FALSE;
		return this.isAllowTension;
	}

	public
	void setAllowTension(boolean isAllowTension) {
		this.flags.put("allow_tension", isAllowTension ? FLAG_TRUE : FLAG_FALSE);
		this.isAllowTension = isAllowTension;
	}

	public
	boolean isCatalogAuthorOnlyAttribute() {
		// Tests only the catalog-authors bit of the visibility mask: 8 or 9 gives true, 7 gives
		// false, and the configuration views are not checked.
		int Right_Now = this.getFlag("is_visible");
		return (Right_Now & 8) == 8;
	}

	public
	DataCell createEditableDataCell(final GenericTableModel tableModel, final OptionObject option, final String attID, String initialData) {
		// Builds an editable table cell tied to one option attribute; edits are written back to
		// the option, and a "Clone Value" action is offered on the right-click menu.
		return new EditableDataCell(initialData) {
			// The source is the row whose name cell is selected; its key and value form a new
			// attribute object. The target is the option's attribute named by the row whose value
			// cell is selected. When several rows match, the last one wins.
			EditorAction cloneValue = new EditorAction("Clone Value") {
				public
				void actionPerformed(ActionEvent ae) {
					Attribute sourceAtt = null;
					Attribute targetAtt = null;
					Vector<Vector> data = tableModel.getDataVector();
					for (DataCell src : tableModel.getSelectedCells()) {
						for (Vector row : data) {
							if (!((DataCell)row.get(0)).getData()
							                           .equals(src.getData()) || !((DataCell)row.get(0)).isSelected()) {
								continue;
							}
							String keyFrom = ((DataCell)row.get(0)).getData();
							String valueFrom = ((DataCell)row.get(1)).getData();
							sourceAtt = Attribute.createAttributeObject(keyFrom, valueFrom);
						}
						for (Vector row : data) {
							if (!((DataCell)row.get(1)).getData()
							                           .equals(src.getData()) || !((DataCell)row.get(1)).isSelected()) {
								continue;
							}
							String keyTo = ((DataCell)row.get(0)).getData();
							targetAtt = option.getAttributeList()
							                             .get(keyTo);
						}
					}
					// The value is copied only if the target proxy accepts it, and rejection
					// messages appear as dialogs.
					if (targetAtt.getAttributeProxy()
					             .validateValueFromEditor(sourceAtt.getValueAsString(), DataEditorMainFrame.getInstance())) {
						targetAtt.setCurrentValueAsString(sourceAtt.getValueAsString());
					}
				}
			};

			public
			void dataChanged(String oldData, String newData) {
				// If the option refuses the new value, the table is reloaded so the cell shows the
				// stored value again.
				if (!option.setAttributeValueFromEditor(attID, "null_option", newData,
				                                        DataEditorMainFrame.getInstance())) {
					tableModel.getTable()
					          .reloadTable();
				}
			}

			public
			void populateRightClickMenu(ActionCollector actionCollector) {
				super.populateRightClickMenu(actionCollector);
				// The clone action is offered only when exactly two cells are selected, one in the
				// name column and one in the value column, matched by their text.
				if (tableModel.getSelectedCells()
				              .size() == 2) {
					boolean isColumnZeroCell = false;
					boolean isColumnOneCell = false;
					Vector<Vector> data = tableModel.getDataVector();
					for (DataCell src : tableModel.getSelectedCells()) {
						for (Vector row : data) {
							if (!((DataCell)row.get(0)).getData()
							                           .equals(src.getData()) || !((DataCell)row.get(0)).isSelected()) {
								continue;
							}
							isColumnZeroCell = true;
						}
						for (Vector row : data) {
							if (!((DataCell)row.get(1)).getData()
							                           .equals(src.getData()) || !((DataCell)row.get(1)).isSelected()) {
								continue;
							}
							isColumnOneCell = true;
						}
					}
					if (isColumnZeroCell && isColumnOneCell) {
						actionCollector.add(this.cloneValue);
					}
				}
			}
		};
	}

	public
	boolean disableOptionInheritance() {
		// Cached from disable_option_inheritance on first read; the class has no setter that
		// updates this cache.
		if (this.disableOptionInheritance != null) {
			return this.disableOptionInheritance;
		}
		this.disableOptionInheritance = this.isFlagSet("disable_option_inheritance") ? Boolean.TRUE : Boolean.FALSE;
		return this.disableOptionInheritance;
	}

	public
	boolean useFloatToleranceCompare() {
		if (this.useFloatToleranceCompare != null) {
			return this.useFloatToleranceCompare;
		}
		this.useFloatToleranceCompare = this.isFlagSet("useFloatToleranceCompare") ? Boolean.TRUE : Boolean.FALSE;
		return this.useFloatToleranceCompare;
	}

	public
	boolean isWarningIndicator() {
		if (this.isWarningIndicator != null) {
			return this.isWarningIndicator;
		}
		this.isWarningIndicator = this.isFlagSet("isWarningIndicator") ? Boolean.TRUE : Boolean.FALSE;
		return this.isWarningIndicator;
	}

	public
	boolean isEditableDropDown() {
		if (this.isEditableDropDown != null) {
			return this.isEditableDropDown;
		}
		this.isEditableDropDown = this.isFlagSet("isEditableDropDown") ? Boolean.TRUE : Boolean.FALSE;
		return this.isEditableDropDown;
	}

	public
	boolean isNoClone() {
		if (this.isNoClone != null) {
			return this.isNoClone;
		}
		this.isNoClone = this.isFlagSet("noClone") ? Boolean.TRUE : Boolean.FALSE;
		return this.isNoClone;
	}

	/**
	 * Fixed four-row, two-column grid (key, prompt, editable, type) built when the model is
	 * constructed, with labels in column 0 and values in column 1.
	 */
	class AttributeProxyTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		/**
		 * Field initializers run in declaration order, so both arrays exist before the empty
		 * constructor body.
		 */
		private              String[] columnNames      = this.buildColumnNames();
		private              Object[][] data             = this.buildTableData();

		public
		AttributeProxyTableModel() {
		}

		public
		int getColumnCount() {
			return this.columnNames.length;
		}

		private
		String[] buildColumnNames() {
			return new String[] {
					"Fields",
					"Values"
			};
		}

		private
		Object[][] buildTableData() {
			// The Editable row holds a Boolean from isVisible under the current configuration, and
			// the Type row starts at -1.
			Object[][] dataTemp = new Object[4][2];
			dataTemp[0][0] = "Key";
			dataTemp[0][1] = AttributeProxy.this.getKey();
			dataTemp[1][0] = "Prompt";
			dataTemp[1][1] = AttributeProxy.this.getPrompt();
			dataTemp[2][0] = "Editable";
			dataTemp[2][1] = new Boolean(AttributeProxy.this.isVisible());
			dataTemp[3][0] = "Type";
			dataTemp[3][1] = new Integer(-1);
			return dataTemp;
		}

		public
		int getRowCount() {
			return this.data.length;
		}

		public
		String getColumnName(int column) {
			return this.columnNames[column];
		}

		public
		Object getValueAt(int row, int col) {
			return this.data[row][col];
		}

		/**
		 * The column class is taken from row 0, so both columns report String while the key is
		 * non-null; a null key throws NullPointerException here.
		 */
		public
		Class getColumnClass(int c) {
			return this.getValueAt(0, c)
			           .getClass();
		}

		public
		boolean isCellEditable(int row, int col) {
			// Only the value column is editable.
			return col != 0;
		}

		public
		void setValueAt(Object value, int row, int col) {
			// Stores the value and notifies the table so the cell repaints.
			this.data[row][col] = value;
			this.fireTableCellUpdated(row, col);
		}
	}

	/**
	 * Table that gives the Editable and Type rows drop-down editors.
	 */
	class OurJTable extends JTable {
		private static final long serialVersionUID = 1L;

		public
		OurJTable(TableModel tm) {
			super(tm);
		}

		public
		TableCellEditor getCellEditor(int row, int col) {
			DefaultCellEditor ret;
			Object[] possibilities = {
					new Boolean("false"),
					new Boolean("true")
			};
			Object[] typePossibilities = {
					new Integer(0),
					new Integer(1),
					new Integer(2),
					new Integer(3)
			};
			// The Editable value is edited through a false/true combo box that starts on the
			// current visibility.
			if (col == 1 && row == 2) {
				JComboBox combo = new JComboBox(possibilities);
				combo.setSelectedItem(AttributeProxy.this.isVisible());
				ret = new DefaultCellEditor(combo);
			} else if (col == 1 && row == 3) {
				// The Type value offers 0 to 3; the combo box passed to the editor is a separate
				// instance from the one whose selection is set.
				JComboBox combo = new JComboBox(typePossibilities);
				ret = new DefaultCellEditor(new JComboBox(typePossibilities));
				combo.setSelectedItem(new Integer(-1));
			} else {
				ret = (DefaultCellEditor)super.getCellEditor(row, col);
			}
			// A click-count threshold of 0 lets any mouse event start editing.
			ret.setClickCountToStart(0);
			return ret;
		}

		@Override
		public
		TableCellRenderer getCellRenderer(int row, int column) {
			// Always requests the renderer for cell (0,0) and casts it to
			// DefaultTableCellRenderer; the basic font is applied only when rendering column 0.
			DefaultTableCellRenderer renderer = (DefaultTableCellRenderer)super.getCellRenderer(0, 0);
			if (column == 0) {
				renderer.setFont(GuiUtilities.createBasicFont());
			}
			return renderer;
		}
	}
}
