/*
 * Adds a replace field, a header-search checkbox and a Replace action to the SwingX find panel,
 * backed by IcePatternModel. Typing in the replace field writes the model's repText, and the
 * model's property changes flow back through the pattern model listener to the controls and to the
 * enabled state of Replace. Searches pass the header flag to IceTableSearchable, store the result
 * index in the model, and show or hide IceJXDialog's not-found label. Every cast of the searchable
 * requires it to be an IceTableSearchable.
 */
package net.lanmerex.icelib.ui.icesearch;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXFindPanel;
import org.jdesktop.swingx.PatternModel;
import org.jdesktop.swingx.Searchable;
import org.jdesktop.swingx.action.AbstractActionExt;

/**
 * A find panel with an additional replace field and a header search option.
 */
public class IceJXFindPanel extends JXFindPanel {
	
	public static final String REPLACE_ACTION_COMMAND = "Replace";
    public static final String REPLACE_TITLE = "Replace";
    public static final String REPLACE_FIELD_LABEL = "Replace with"; 
    public static final String REPLACE_FIELD_MNEMONIC = "R"; 
 
    /**
     * Wired in bind to the Header Search action registered in initPatternActions.
     */
    protected JCheckBox headerCheck;
	protected boolean headerCheckValue;
	
	protected JLabel replaceLabel;
    protected JTextField replaceField;
	   
    /**
     * Instantiates a JXFindPanel without specifying the searchable.
     */
	  public IceJXFindPanel() {
	        this(null);
	  }

	  /**
	   * Instantiates a JXFindPanel with the given searchable.
	   * @param searchable the searchable for the bar, may be null to be set later
	   */
	  public IceJXFindPanel(Searchable searchable) {
	        super(searchable);
	        // IceSearchFactory uses this name as the dialog title: the looked-up searchTitle
	        // string, a slash, then Replace.
	        setName(getUIString("searchTitle") + "/"+ REPLACE_TITLE);
	  }
	  
	  /**
	     * {@inheritDoc} <p>
	     * Overridden to configure additional actions.
	     */
	    @Override
	    protected void initExecutables() {
	    	
	        // Bound to this panel's replace method; IceJXDialog finds this entry under the same
	        // Replace key and uses it for its button.
	        AbstractActionExt replace = createBoundAction(REPLACE_ACTION_COMMAND, "replace");
	        getActionMap().put(REPLACE_ACTION_COMMAND, replace);
	    	
	    	
	        getActionMap().put(REPLACE_ACTION_COMMAND, replace);
	        super.initExecutables();

	        // Sets the initial enabled state of Replace from the model once the superclass actions
	        // exist.
	        refreshReplaceFromModel();
	        
	    }
	    
	    @Override
	    protected void initPatternActions() {
	        super.initPatternActions();
	        // Registers a toggle for the header flag whose callback method name is setHeaderCheck
	        // and whose starting state is the model's current value; bind attaches it to
	        // headerCheck.
	        getActionMap().put(IcePatternModel.MATCH_HEADER_ACTION_COMMAND, 
	        		createModelStateAction(IcePatternModel.MATCH_HEADER_ACTION_COMMAND,
	            "setHeaderCheck", ((IcePatternModel) getPatternModel()).isHeaderCheck()));
	       
	    }
	    
	    /**
	     * {@inheritDoc} <p>
	     * 
	     * Overridden to pass the header search state before search.
	     * 
	     */
	    @Override
	    protected int doSearch() {
	    	// The header flag goes through a static method of IceTableSearchable, not through the
	    	// searchable instance.
	    	IceTableSearchable.setHeaderCheck(((IcePatternModel) getPatternModel()).isHeaderCheck());
	        // Incremental matching is switched on before every search.
	        getPatternModel().setIncremental(true);
	        // Continues from the model's stored found index, in the direction given by the
	        // backwards flag.
	        int index = searchable.search(getPatternModel().getPattern(), 
	        		getPatternModel().getFoundIndex(), 
	                getPatternModel().isBackwards());
	        // Storing the index makes IcePatternModel fire found for results of -2 and above, and
	        // the listener's found branch then recomputes whether Replace is enabled.
	        getPatternModel().setFoundIndex(index);
	        return getPatternModel().getFoundIndex();
	    }

	    @Override
		protected void doFind() {
	        if (searchable == null) return;
	        // Only a result of -3 with a non-empty pattern counts as not found; with wrapping on,
	        // the search runs once more and that second result decides.
	        boolean notFound = doSearch() == -3 
	            && !getPatternModel().isEmpty();
	        if (notFound && getPatternModel().isWrapping())  {
	            notFound = doSearch() == -3;
	        }
	        if (notFound) {
	            showNotFoundMessage();
	        } else {
	            showFoundMessage();
	        }
	    }
	    /**
	     * {@inheritDoc} <p>
	     * 
	     * Overridden to instantiate additional controls.
	     * 
	     */
	    @Override
	    protected void initComponents() {
	        super.initComponents();
	        headerCheck = new JCheckBox();
	        
	        replaceLabel = new JLabel();
	        
	        // Pins the maximum height to the preferred height so BoxLayout cannot stretch the
	        // field vertically, while its width may still grow.
	        replaceField = new JTextField(getSearchFieldWidth()) {
				
				@Override
				public Dimension getMaximumSize() {
					Dimension max = super.getMaximumSize();
					max.height = getPreferredSize().height;
					return max;
				}
	        	
	        };

	    }
	    
	    /**
	     * {@inheritDoc} <p>
	     * Overriden to layout the additional controls. 
	     */
	    @Override
	    protected void build() {
	        // Each caption stack holds the caption, a colon label and a blank label, giving the
	        // left column three rows per field.
	        Box labels = new Box(BoxLayout.Y_AXIS);
	        labels.add(searchLabel);
	        labels.add(new JLabel(":"));
	        labels.add(new JLabel("  "));
	        labels.setAlignmentY(0.5f);
	        labels.setAlignmentX(1f);
	        
	        
	        Box replaceLabels = new Box(BoxLayout.Y_AXIS);
	        replaceLabels.add(replaceLabel);
	        replaceLabels.add(new JLabel(":"));
	        replaceLabels.add(new JLabel("  "));
	        labels.setAlignmentY(0.5f);
	        replaceLabels.setAlignmentX(1f);
	        
	        // Rigid areas of 2 and 10 pixels space the two label stacks; the right column puts 7
	        // pixels between the fields and 5 before the checkboxes.
	        Box line1left = new Box(BoxLayout.Y_AXIS);
	        line1left.add(Box.createRigidArea(new Dimension(0, 2)));
	        line1left.add(labels);
	        line1left.add(Box.createRigidArea(new Dimension(0, 10)));
	        line1left.add(replaceLabels);
	        line1left.setAlignmentY(0f);
	        
	        Box line1right = new Box(BoxLayout.Y_AXIS);
	        line1right.add(searchField);
	        line1right.add(Box.createRigidArea(new Dimension(0, 7)));

	        line1right.add(replaceField);
	        line1right.add(Box.createRigidArea(new Dimension(0, 5)));

	        line1right.add(matchCheck);
	        line1right.add(wrapCheck);
	        line1right.add(backCheck);
	        line1right.add(headerCheck);

	        line1right.setAlignmentY(0f);

	        // The panel places the label column and the field column side by side, both top
	        // aligned through alignmentY 0.
	        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
	        add(line1left);
	        add(line1right);
	        
	    }
	    
	    /**
	     * Overridden to return the extended impl.
	     */
	    @Override
	    protected PatternModel createPatternModel() {
	        // Every cast to IcePatternModel in this class depends on this method supplying the
	        // model.
	        return new IcePatternModel();
	    }
	    
	 
	    
	    /**
	     * {@inheritDoc} <p>
	     * Overridden to react to the replace text, header search and found properties.
	     */
	    @Override
	    protected PropertyChangeListener getPatternModelListener() {
	        // Beyond the superclass properties, repText refreshes the replace field, headerSearch
	        // syncs the checkbox action and clears the match, empty runs refreshEmptyFromModel,
	        // and found recomputes the Replace action.
	        return new PropertyChangeListener() {

	    
	    		/** {@inheritDoc} */
	            public void propertyChange(PropertyChangeEvent e) {
	                String property = e.getPropertyName();
	                if ("pattern".equals(property))
	                    refreshPatternFromModel();
	                else if ("rawText".equals(property)) 
	                    refreshDocumentFromModel();
	                else if ("repText".equals(property)) 
	                    replaceDocumentFromModel();
	                else if ("caseSensitive".equals(property))
	                    getAction("matchCase").setSelected((Boolean) e.getNewValue());
	                else if ("wrapping".equals(property))
	                    getAction("wrapSearch").setSelected((Boolean) e.getNewValue());
	                else if ("backwards".equals(property))
	                    getAction("backwardsSearch").setSelected((Boolean) e.getNewValue());
	                else if ("incremental".equals(property))
	                    getAction("matchIncremental").setSelected((Boolean) e.getNewValue());
	                else if ("headerSearch".equals(property)) {
	                	getAction(IcePatternModel.MATCH_HEADER_ACTION_COMMAND).setSelected((Boolean) e.getNewValue());
	                	refreshHeaderFromModel();
	                } else if ("empty".equals(property)) {
	                	refreshEmptyFromModel();
	                } else if ("found".equals(property)){
	                	refreshReplaceFromModel();
	                }
	            }
	            
	        };
	    }
	    
	    //------------------------ document/model synchable
	    
	    /**
	     * Replaces the PatternModel's repText value with the repText 
	     * of the document.
	     */
	    protected void replaceModelFromDocument() { 
	        ((IcePatternModel) getPatternModel()).setRepText(
	        		replaceField.getText());
	    }
	    
	    /**
	     * Updates the document from <code>repText</code> value of the PatternModel. 
	     * 
	     * This is the update method to react to a change notification from model.
	     */
	    protected void replaceDocumentFromModel() {
	        // Returning on equal text stops a loop in which the field's listener writes the model
	        // and the model's event writes back into the field.
	        if (replaceField.getText().equals(
	        		((IcePatternModel) getPatternModel()).getRepText())) return;
	        // Deferred because a Swing document may not be changed from inside its own listener
	        // notification, and this method can be reached from the replace field's listener
	        // through the model event.
	        SwingUtilities.invokeLater(new Runnable() {

	            public void run() {
	            	replaceField.setText(
	            			((IcePatternModel) getPatternModel()).getRepText());
	            }

	        });

	    }
	    
	    /**
	     * Returns a listener for changes to the document of the replace field.
	     * 
	     * @return a listener for the replace field.
	     */
	    protected DocumentListener getReplaceFieldListener() {
	        // All three document events copy the whole field text into repText, so any insert,
	        // removal or attribute change fires a repText event.
	        return new DocumentListener() {

	            public void changedUpdate(DocumentEvent e) {
	            	replaceModelFromDocument();
	            }

	            public void insertUpdate(DocumentEvent e) {
	            	replaceModelFromDocument();
	            }

	            public void removeUpdate(DocumentEvent e) {
	            	replaceModelFromDocument();
	            }
	            
	        };
	        
	    }
	    

	    /**
	     * {@inheritDoc} <p>
	     * 
	     * Overridden to wire additional bindings.
	     *        
	     */
	    @Override
	    protected void bind() {
	        super.bind();
	        getActionContainerFactory().configureButton(headerCheck,
	                getAction(IcePatternModel.MATCH_HEADER_ACTION_COMMAND), null);
	        bindReplaceLabel();
	        searchField.getDocument().removeDocumentListener(getSearchFieldListener());

	    }
	    
	    protected void bindReplaceLabel() {
	    	replaceLabel.setText(REPLACE_FIELD_LABEL);
	        String mnemT = getUIString(REPLACE_FIELD_MNEMONIC);
	        // The mnemonic is the first character of the UI string found for the key R, and
	        // setLabelFor sends that mnemonic's focus to the replace field.
	        replaceLabel.setDisplayedMnemonic(mnemT.charAt(0));
	        replaceLabel.setLabelFor(replaceField);
	     }
	    
	    /**
	     * Requires the searchable to be an IceTableSearchable; the current replace text is passed
	     * as is, empty or not.
	     */
	    public void replace(){
	    	((IceTableSearchable) searchable).replace(replaceField.getText());
	    
	    }
	    
	    /**
	     * Returns the columns for the replace field's width.
	     * 
	     * @return the width of the replace field. 
	     */
	    protected int getSearchFieldWidth() {
	        // Ten columns, used as the replace field's column count in initComponents.
	        return 10;
	    }
	    
	    @Override
	    protected void refreshEmptyFromModel() {
	    	super.refreshEmptyFromModel();
	    	// Acts only on an empty pattern, disabling Replace and clearing the match; with a
	    	// non-empty pattern, Replace is left to the found refresh.
	    	boolean found = !getPatternModel().isEmpty();
	    	if (!found) {
	    		getAction(REPLACE_ACTION_COMMAND).setEnabled(found);
	    		cleanFounded();
	    	}
	    }
	    
	    /**
	     * Does nothing without a searchable; otherwise it passes null to updateState and then
	     * calls moveMatchBySelection.
	     */
	    private void cleanFounded() {
	    	if(searchable != null){
	    		((IceTableSearchable) searchable).updateState(null);
	    		((IceTableSearchable) searchable).moveMatchBySelection();
	    	}
	    }
	    
	    /**
	     * Replace is enabled only when the pattern is non-empty, header search is off and the
	     * searchable does not report the value as found in the first column. Example: pattern
	     * "ab", header off, match outside the first column gives true; the same with header on
	     * gives false.
	     */
	    protected void refreshReplaceFromModel() {
	    	boolean found = !getPatternModel().isEmpty();
	    	boolean header = ((IcePatternModel) getPatternModel()).isHeaderCheck();
	    	if (header) {
	    		found = !header;
	    	}
	    	int as = 0;
	    	int primero = 0;
	    	if(searchable != null){
	    		boolean foundValueinFirstColumn = ((IceTableSearchable) searchable).isFoundValueinFirstColumn();
	    		if (foundValueinFirstColumn) {
	    			found = !foundValueinFirstColumn;
	    		}
	    	}
	        getAction(REPLACE_ACTION_COMMAND).setEnabled(found);
	    	
	    }
	   
	    /**
	     * Clears the current match on every header toggle; turning header search on disables
	     * Replace, and turning it off leaves re-enabling to the next found event.
	     */
	    protected void refreshHeaderFromModel() {
	    	cleanFounded();
	    	if (((IcePatternModel) getPatternModel()).isHeaderCheck() ){
	    		 getAction(REPLACE_ACTION_COMMAND).setEnabled(false);
	    	}
	    }
	   
	    /**
	     * Called after a successful search; hides the "not found" label
	     * of the dialog.
	     */
	    protected void showFoundMessage() {
	    	// A static call that hides the label of the dialog that last built its button panel,
	    	// so some IceJXDialog must have built one first.
	    	IceJXDialog.setVisibleShowNotValue(false);
	    	
	    }

	    /** 
	     * Called after an unsuccessful search; shows the "not found" label,
	     * clears the match state and disables the replace action.
	     */
	    protected void showNotFoundMessage() {
	    	// Shows the not-found label, drops the match state and disables Replace until a later
	    	// found event enables it again.
	    	IceJXDialog.setVisibleShowNotValue(true);
	    	if(searchable != null){
	    		((IceTableSearchable) searchable).updateState(null);
	    		((IceTableSearchable) searchable).moveMatchBySelection();
	    	}
	    	getAction(REPLACE_ACTION_COMMAND).setEnabled(false);
	    }
	   
	    
}
