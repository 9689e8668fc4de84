package net.lanmerex.icelib.ui.dataEditor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import net.lanmerex.icelib.filehandling.FileFilters.GenericFileFilter;
import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.main.LightWeightTypeObject;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.main.attributes.Attribute;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeAddDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeRemoveDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.AttributeValueCopyDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.BasicLevelDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.IndicatorAddDialog;
import net.lanmerex.icelib.ui.dataEditor.dialogs.TriggerAttributeCopyDialog;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeAdd;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeRemove;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeValueChange;
import net.lanmerex.icelib.ui.dataEditor.macro.AttributeValueCopy;
import net.lanmerex.icelib.ui.dataEditor.macro.TriggerAttributeValueCopy;
import net.lanmerex.icelib.ui.dataEditor.quotebuilder.QuoteViewListener;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeAdder;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeMappingReader;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeRemover;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeValueChanger;
import net.lanmerex.icelib.ui.dataEditor.utility.AttributeValueCopier;
import net.lanmerex.icelib.ui.dataEditor.utility.IndicatorAdder;
import net.lanmerex.icelib.ui.dataEditor.utility.LightWeightTypeMigrator;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.icelib.ui.dataEditor.utility.TriggerAttributeCopier;
import net.lanmerex.icelib.ui.dataEditor.utility.TypeTreeCollector;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.common.config.windows.WindowConfigurable;
import net.dalmedex.common.ui.IceFileChooser;

public class DataEditorMainFrame extends JFrame implements WindowListener, DataEditorGraphListener, QuoteViewListener, WindowConfigurable {

    protected void attributeOptionCopy()
    {
        AttributeAddDialog dialog = new AttributeAddDialog(getInstance(), "Setup Attribute");
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return;

        String attrId = dialog.getAttrId();
        // Only the id from the dialog is used. Every possible option of a TypeObject view gets the
        // attribute with value "null_option" and its own id. Other views are left unchanged
        // without any message.
        if (getCurrentView() instanceof TypeObject) {
            Vector<OptionObject> possibleOptionList = ((TypeObject) getCurrentView()).getPossibleOptionVector();
            Iterator<OptionObject> itr = possibleOptionList.iterator();
            while (itr.hasNext()) {
                OptionObject opt = itr.next();
                opt.addAttributeFromEditor(attrId, "null_option", opt.getId(), null);
            }
        }
    }

    /**
     * Adds an attribute through the view's worker or across the cursor ids. The return value is a
     * record of the id, value and level, and it is null when the user cancels or any input fails.
     */
    protected AttributeAdd attributeAdd(Vector<String> cursorsIds) {
    	
    	DataEditorViewable view = null;
    	
        // A null cursor list means the operation works on the currently open view, which must be a
        // type, option or lightweight type. Otherwise the call works on the given cursor ids and
        // view stays null.
        if (cursorsIds == null) {
            view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
		}

        AttributeAddDialog dialog = new AttributeAddDialog(getInstance(), "Setup Attribute");
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected()) {
            return null;
        }

        String attrId = dialog.getAttrId();
        String attrValue = dialog.getAttrValue();
        String levelStr = dialog.getLevel();

        // The attribute is built before the level is parsed, so bad attribute data is reported
        // first.
        Attribute attr = Attribute.createAttributeObject(attrId, attrValue);
        if (attr == null) {
            IceOptionPane.showMessageDialog(getInstance(), "Could not create an attribute from the data entered", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        int level = 0;
        try {
            // Integer.parseInt also throws NumberFormatException for a null or empty string, so a
            // blank level field is reported as invalid here. Negative numbers pass.
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        AttributeAdder adder;
        
        if(view == null) {
        	// The cursor-based workers take no level and no ignore group, so on this path the
        	// parsed level only ends up in the returned AttributeAdd record.
        	adder = new AttributeAdder(cursorsIds, attr);
        } else if (view instanceof TypeObject) {
            adder = new AttributeAdder((TypeObject) view, attr, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
            adder = new AttributeAdder((OptionObject)view, attr, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
            adder = new AttributeAdder((LightWeightTypeObject) view, attr, algorithmIgnores, level);
        } else {
        	return(null);
        }

        adder.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return( new AttributeAdd(attrId, attrValue, level));
    }


    /**
     * Removes one attribute chosen from the ids present in the view or cursors. It returns the
     * record of the removal, or null on cancel, empty choice or bad level.
     */
    protected AttributeRemove attributeRemove(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;

    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
        

	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        // With no ids there is nothing to choose in the dialog, so the call stops before it opens.
        if (attrIds.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are no attributes to remove", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        AttributeRemoveDialog dialog = new AttributeRemoveDialog(getInstance(), "Setup Attribute", attrIds);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String attrId = dialog.getAttrId();
        String levelStr = dialog.getLevel();

        // An empty selection ends the call without any message, unlike the level error.
        if ((attrId == null) || (attrId.length() == 0)) {
            return( null );
        }

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        
        AttributeRemover remover;
        
        if(view == null) {
        	remover = new AttributeRemover(cursorsIds, attrId);	
        } else if (view instanceof TypeObject) {
        	remover = new AttributeRemover((TypeObject) view, attrId, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	remover = new AttributeRemover((OptionObject)view, attrId, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	remover = new AttributeRemover((LightWeightTypeObject) view, attrId, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        remover.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return (new AttributeRemove(attrId, level));
    }

    /**
     * Migrates through the view's worker at a chosen level, or across the cursor ids with no
     * level. Nothing is returned, so this step is never recorded.
     */
    protected void migrateRequiredTypesDown(Vector<String> cursorsIds) {

    	LightWeightTypeMigrator migrator = null;
        // -1 remains only on the cursor path, where the level is never read.
        int level = -1;
        
        DataEditorViewable view = null;
        //may be null
        
    	if(cursorsIds == null) {
	    	view = getCurrentView();
			if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
				IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
    	}
		
    	if(view != null) {

    		TypeTreeCollector typeTreeCollector = null;
    		
    		if (view instanceof TypeObject) {
    			typeTreeCollector = new TypeTreeCollector((TypeObject) view);
    		} else if (view instanceof OptionObject) {
    			typeTreeCollector = new TypeTreeCollector((OptionObject) view);
    		} else if (view instanceof LightWeightTypeObject) {
    			typeTreeCollector = new TypeTreeCollector((LightWeightTypeObject) view);
    		} else {
    			return;
    		}
        
    		if (typeTreeCollector != null) {
    			//collect all descendants
    			typeTreeCollector.startCollector();
    		}

    		// The level is asked for only on the view path. Cursor-based migration runs without
    		// this dialog.
    		BasicLevelDialog dialog = new BasicLevelDialog(getInstance(), "Select Level to Perform Operation on");
    		dialog.setSize(300, 150);
    		dialog.setLocationRelativeTo(null);
    		dialog.setVisible(true);
    		if (!dialog.isOkSelected())
    			return;

    		String levelStr = dialog.getLevel();

    		try {
    			level = Integer.parseInt(levelStr);
    		} catch (NumberFormatException e) {
    			IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
    			return;
    		}
    		
    		if (view instanceof TypeObject) {
    			migrator = new LightWeightTypeMigrator((TypeObject) view, algorithmIgnores, level);
    		} else if (view instanceof OptionObject) {
    			migrator = new LightWeightTypeMigrator((OptionObject) view, algorithmIgnores, level);
    		} else if (view instanceof LightWeightTypeObject) {
    			migrator = new LightWeightTypeMigrator((LightWeightTypeObject) view, algorithmIgnores, level);
    		} else {
    			return;
    		}
		
    	} else if (cursorsIds != null) {
    		if(cursorsIds.size() > 0) {
    			migrator = new LightWeightTypeMigrator(cursorsIds, algorithmIgnores);
    		}
    	}
    	
    	if(migrator != null) {
    		migrator.execute();
    	}
	}

    /**
     * Adds an indicator to one entity class found among the types under the current view. It
     * returns nothing and so is not recorded like the other operations.
     */
    protected void indAdd(Vector<String> cursorsIds) {

        Vector<String> classNames = new Vector<String>();

		int level = -1;
		
		DataEditorViewable view = null;
        
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return;
	        }
    	}
        
    	if(view != null) {

	        TypeTreeCollector typeTreeCollector = null;
	
	        if (view instanceof TypeObject) {
	            typeTreeCollector = new TypeTreeCollector((TypeObject) view);
	        } else if (view instanceof OptionObject) {
	            typeTreeCollector = new TypeTreeCollector((OptionObject) view);
	        } else if (view instanceof LightWeightTypeObject) {
	            typeTreeCollector = new TypeTreeCollector((LightWeightTypeObject) view);
	        } else {
	            return;
	        }
	
	        if (typeTreeCollector != null) {
	            typeTreeCollector.startCollector();
	            if (typeTreeCollector.getTypes() != null) {
	            	classNames = new Vector<String>();
	            	Vector<TypeObject> typeVector = typeTreeCollector.getTypes();
	                Iterator<TypeObject> typeVectorIterator = typeVector.iterator();
	                while (typeVectorIterator.hasNext()) {
	                    TypeObject t = typeVectorIterator.next();
	                    // Entity class names are collected once each, so the dialog lists each
	                    // class only once even when many types share it. If getTypes returns null,
	                    // the dialog is shown with an empty list.
	                    if (!classNames.contains(t.getEntityClass().getName()))
	                    	classNames.add(t.getEntityClass().getName());
	                }
	            }
	        }      
	
	        IndicatorAddDialog dialog = new IndicatorAddDialog(getInstance(), "Select Class to add Indicator to", classNames);
	        dialog.setSize(300, 150);
	        dialog.setLocationRelativeTo(null);
	        dialog.setVisible(true);
	        if (!dialog.isOkSelected())
	            return;
	
	        String classname = dialog.getClassname();
	        String levelStr = dialog.getLevel();
	
	        if ((classname == null) || (classname.length() == 0))
	            return;
	
	        // Resets the -1 starting value, so a parse failure cannot leave a stale level behind;
	        // the method returns in that case anyway.
	        level = 0;
	        try {
	            level = Integer.parseInt(levelStr);
	        } catch (NumberFormatException e) {
	            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
	            return;
	        }
	
	        IndicatorAdder adder;
	        
	        if (view instanceof TypeObject) {
	            adder = new IndicatorAdder((TypeObject) view, classname, algorithmIgnores, level);
	        } else if (view instanceof OptionObject) {
	            adder = new IndicatorAdder((OptionObject)view, classname, algorithmIgnores, level);
	        } else if (view instanceof LightWeightTypeObject) {
	            adder = new IndicatorAdder((LightWeightTypeObject) view, classname, algorithmIgnores, level);
	        } else {
	        	return;
	        }
	
	        adder.execute();
    	}
    	
    }

    /**
     * Menu entry point; the null argument makes indAdd work on the open view.
     */
    public AbstractAction indAdd = new AbstractAction("Indicator Add") {
        @Override
        public void actionPerformed(ActionEvent ae) {
            indAdd( null );
        }
    };

    /**
     * Replaces the option attribute id mapping from a user-chosen XML file. Nothing changes when
     * the chooser is cancelled.
     */
    protected void loadAttributeMapping() {
        IceFileChooser fc = new IceFileChooser();
        fc.setDialogTitle("Select load location");
        fc.setAcceptAllFileFilterUsed(true);
        fc.setFileFilter(new GenericFileFilter("xml", "XML files"));
        if (fc.showOpenDialog(this) != JFileChooser.APPROVE_OPTION)
            return;
        File file = fc.getSelectedFile();
        boolean error = false;
        AttributeMappingReader reader = new AttributeMappingReader();
        if (!reader.read(file))
            error = true;

        // The field is replaced before the error check. A failed read therefore still leaves it
        // holding whatever getMapping returned, which may be null.
        sifOptionAttributeIdMapping = reader.getMapping();
        if (sifOptionAttributeIdMapping == null)
            error = true;

        if (error) {
            IceOptionPane.showMessageDialog(getInstance(), "There was an error reading in the mapping file.", "Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
    }

    /**
     * Changes the values of one attribute through a text translator. It returns a record that
     * keeps the translator, or null on cancel or error.
     */
    protected AttributeValueChange attributeChange(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;
    	
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
        

	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        if (attrIds.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are no attributes to change", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        // The removal dialog is reused here only to pick one attribute id and a level.
        AttributeRemoveDialog dialog = new AttributeRemoveDialog(getInstance(), "Select attribute to change", attrIds);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String attrId = dialog.getAttrId();
        String levelStr = dialog.getLevel();

        if ((attrId == null) || (attrId.length() == 0)) {
            return( null );
        }

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return (null);
        }

        
        AttributeValueChanger changer;
        
        // The translator is asked for only after the attribute and level have been chosen. If it
        // returns null the whole change is dropped silently, after both dialogs have been
        // accepted.
        TextTranslatorContainer textTranslatorContainer = createTextTranslator(null);
        if (textTranslatorContainer == null) return (null);
        
        if(view == null) {
        	changer = new AttributeValueChanger(cursorsIds, attrId, textTranslatorContainer);	
        } else if (view instanceof TypeObject) {
        	changer = new AttributeValueChanger((TypeObject) view, attrId, textTranslatorContainer, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	changer = new AttributeValueChanger((OptionObject)view, attrId, textTranslatorContainer, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	changer = new AttributeValueChanger((LightWeightTypeObject) view, attrId, textTranslatorContainer, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        changer.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }
        
        return (new AttributeValueChange(attrId, level, textTranslatorContainer));
    }

    /**
     * Copies values from the first chosen attribute into the second. It returns the record, or
     * null when there are fewer than two ids, on cancel or on a bad level.
     */
    protected AttributeValueCopy attributeCopy(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;
    	
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
        

	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        // A copy needs a distinct source and target attribute, so fewer than two ids cannot form a
        // pair.
        if (attrIds.size() < 2) {
            IceOptionPane.showMessageDialog(getInstance(), "There are not enough attributes to do a copy", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        AttributeValueCopyDialog dialog = new AttributeValueCopyDialog(getInstance(), "Setup Copy", attrIds);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(null);

        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String firstAttrId = dialog.getFirstAttrId();
        String secondAttrId = dialog.getSecondAttrId();
        String levelStr = dialog.getLevel();

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        AttributeValueCopier copier;
        
        if(view == null) {
        	copier = new AttributeValueCopier(cursorsIds, firstAttrId, secondAttrId);	
        } else if (view instanceof TypeObject) {
        	copier = new AttributeValueCopier((TypeObject) view, firstAttrId, secondAttrId, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	copier = new AttributeValueCopier((OptionObject)view, firstAttrId, secondAttrId, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	copier = new AttributeValueCopier((LightWeightTypeObject) view, firstAttrId, secondAttrId, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        copier.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return (new AttributeValueCopy(firstAttrId, secondAttrId, level));
    }

    /**
     * Copies attribute values under a trigger id. It returns the record of all four inputs, or
     * null on cancel or error.
     */
    protected TriggerAttributeValueCopy triggerAttributeCopy(Vector<String> cursorsIds) {

    	DataEditorViewable view = null;
    	
    	if(cursorsIds == null) {
	    	view = getCurrentView();
	        if (!(view instanceof TypeObject) && !(view instanceof OptionObject) && !(view instanceof LightWeightTypeObject)) {
	            IceOptionPane.showMessageDialog(getInstance(), "This operation cannot be performed on this view", "Error", JOptionPane.ERROR_MESSAGE);
	            return(null);
	        }
    	}
    	
	    Vector<String> attrIds = runUniqueAttributeIdFilter(cursorsIds, view);

        // Unlike attributeCopy, one id is enough here. The dialog picks the trigger attribute and
        // trigger id separately from the value attribute.
        if (attrIds.size() == 0) {
            IceOptionPane.showMessageDialog(getInstance(), "There are not enough attributes to do a copy", "No Attributes", JOptionPane.INFORMATION_MESSAGE);
            return (null);
        }

        TriggerAttributeCopyDialog dialog = new TriggerAttributeCopyDialog(getInstance(), "Setup Copy", attrIds);
        // Taller than the other dialogs because it collects four values.
        dialog.setSize(300, 190);
        dialog.setLocationRelativeTo(null);

        dialog.setVisible(true);
        if (!dialog.isOkSelected())
            return null;

        String valueAttrId = dialog.getAttrId();
        String attrId = dialog.getTriggerAttrId();
        String triggerId = dialog.getTriggerId();
        String levelStr = dialog.getLevel();

        int level = 0;
        try {
            level = Integer.parseInt(levelStr);
        } catch (NumberFormatException e) {
            IceOptionPane.showMessageDialog(getInstance(), "The level specified is invalid", "Error", JOptionPane.ERROR_MESSAGE);
            return null;
        }

        TriggerAttributeCopier copier;
        
        if(view == null) {
        	copier = new TriggerAttributeCopier(cursorsIds, valueAttrId, attrId, triggerId);	
        } else if (view instanceof TypeObject) {
        	copier = new TriggerAttributeCopier((TypeObject) view, valueAttrId, attrId, triggerId, algorithmIgnores, level);
        } else if (view instanceof OptionObject) {
        	copier = new TriggerAttributeCopier((OptionObject)view, valueAttrId, attrId, triggerId, algorithmIgnores, level);
        } else if (view instanceof LightWeightTypeObject) {
        	copier = new TriggerAttributeCopier((LightWeightTypeObject) view, valueAttrId, attrId, triggerId, algorithmIgnores, level);
        } else {
        	return(null);
        } 

        copier.execute();

        if (view instanceof OptionObject) { // We have to reload the view as the currently loaded one is out of sync.
            openView(view, false);
        }

        return (new TriggerAttributeValueCopy(valueAttrId, attrId, triggerId, level));
    }

    /**
     * Passed to every view-based worker, and never to the cursor-based ones.
     */
    protected CoreDataGroup algorithmIgnores;

    /**
     * Set only by loadAttributeMapping. It may be null after a failed load.
     */
    protected HashMap<String, String> sifOptionAttributeIdMapping;

}
