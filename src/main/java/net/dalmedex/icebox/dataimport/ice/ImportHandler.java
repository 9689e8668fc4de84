/*
 * Handles drops from the import tree onto data editor graph nodes, turning dropped parts into
 * options under the target option. The drag cursor is enabled only over nodes whose viewable is an
 * OptionObject, and drops elsewhere are rejected. An accepted drop collects the dropped parts,
 * expanding folders into their parts, and imports them on a new thread while a progress glass pane
 * counts through them. Each part gets an option named from its manufacturer code and id, which
 * reuses an existing world option when present and otherwise clones a base option and its types.
 */
package net.dalmedex.icebox.dataimport.ice;

import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTargetDropEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import net.lanmerex.icelib.dataimport.Option;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DnD.SIFImportableTransferableTreeNode;
import net.lanmerex.icelib.ui.dataEditor.DnD.TreeDragSource;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphListener;
import net.lanmerex.icelib.ui.dataEditor.graph.DataEditorGraphNode;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.dalmedex.common.ui.GlassPane;
import net.dalmedex.icebox.database.DatabaseUtilites;

import org.apache.log4j.Logger;

public class ImportHandler implements DataEditorGraphListener {

	private static Logger logger = Logger.getLogger(ImportHandler.class);
	
	private TreeDragSource dragSource;
	private GlassPane progress;
	
	public ImportHandler(TreeDragSource dragSource, GlassPane progress) {
		this.dragSource = dragSource;
		this.progress = progress;
	}
	
	public void dragEnterNode(DataEditorGraphNode node) {
		if(!(node.getViewable() instanceof OptionObject)) return;
		dragSource.setDragCursorEnabled(true);
	}
	
	public void dragExitNode(DataEditorGraphNode node) {
		dragSource.setDragCursorEnabled(false);
	}
	
	/**
	 * The drop is completed as soon as the import thread starts, not when the import finishes;
	 * read or flavor errors are logged and the drop is rejected.
	 */
	public void dropOnNode(DataEditorGraphNode node, DropTargetDropEvent event) {
		if(node.getViewable() instanceof OptionObject){
            try {
                Transferable tr = event.getTransferable();
                if(tr.isDataFlavorSupported(SIFImportableTransferableTreeNode.SIF_IMPORTABLE)){
                    event.acceptDrop(event.getDropAction());
                    Object transferData = tr.getTransferData(SIFImportableTransferableTreeNode.SIF_IMPORTABLE);
                    final List<SIFPart> toImport = new LinkedList<SIFPart>();
            		final OptionObject superOption = (OptionObject)node.getViewable();
                    if(transferData instanceof Vector<?>) {
                    	for(Object data : (Vector<?>)transferData){
                    		if(data instanceof SIFPart){
                    			toImport.add((SIFPart)data);
                    		} else if(data instanceof Folder){
                    			// A Folder in the transfer contributes every SIFPart in its
                    			// subtree, so dropping a folder imports all parts beneath it.
                    			toImport.addAll(((Folder)data).getChildParts());
                    		}
                    	}
                    }
            		
                    Thread t = new Thread("SIF.Importer"){public void run(){
                    	importData(toImport, superOption);
                    }}; t.start();
                    event.dropComplete(true);
                    return;
                }
            } catch (IOException e) {
                logger.warn("Drag & Drop sif import failed to complete successfully.", e);
            } catch (UnsupportedFlavorException e) {
            	logger.warn("Drag & Drop sif import failed to complete successfully.", e);
            }
		}
		event.rejectDrop();
	}
	
	public void nodeClicked(DataEditorGraphNode node) {
		DataEditorMainFrame.getInstance().nodeClicked(node);

    }
	
	public void nodeSelected(DataEditorGraphNode node) {
		DataEditorMainFrame.getInstance().nodeSelected(node);
	}

    /**
     * Sets the bar range to the part count and advances it before each part. After the last one it
     * waits 200 ms so the final value is visible before hiding.
     */
    private void importData(List<SIFPart> parts, OptionObject superOption) {
    	progress.setMessage("Importing Options...");
    	progress.setMax(parts.size());
    	progress.setValue(0);
    	progress.setVisible(true);
    	int i =0;
    	for(SIFPart part : parts){
    		progress.setValue(++i);
    		importData(part, superOption);
    	}
    	try{Thread.sleep(200);} catch(InterruptedException e){}
    	progress.setVisible(false);
    }
    
    private void importData(SIFPart toImport, OptionObject superOption) {
    	// Parts that already hold an option are skipped.
    	if(toImport.getOption() != null) return;

    	createOption(toImport, superOption);
    }
    
    private void createOption(SIFPart toImport, OptionObject superOption) {
        String manufacturer = toImport.getCatalog().getManufacturerCode() + "_";
    	// Built from the catalog's manufacturer code, "_", and the part id. For example, code "AB"
    	// with id "123" gives "AB_123" before validation.
    	String name = DatabaseUtilites.validate(manufacturer + toImport.getId());
    	OptionObject existing = Solution.getWorldOptions().get(name);
    	if(existing == null){
    		// create a base option for each option
    		Option option = new Option(name, null, 0, "");
    		option.getAttributes().put("Base_SKU", toImport.getId());
    		option.getAttributes().put("Catalog_Name", toImport.getCatalog().getDatabaseName());
    		// The new option is cloned under superOption with an empty map, then each type
    		// possible below superOption is cloned onto it and linked only when the clone
    		// succeeds.
    		existing = superOption.cloneBaseOption(option, new HashMap<>());
    		
    		// clone all types below an option
    		TextTranslatorContainer translator = DataEditorMainFrame.getInstance().getSifImportTextTranslator();
    		List<TypeObject> types = superOption.getAllPossibleTypesForOption();
    		for(TypeObject type : types){
    			TypeObject clonedType = type.cloneBaseType(existing, translator);
    			if(clonedType != null){
    				existing.linkOptionToClonedOptions(type, superOption, translator);
    			}
    		}
    	} else {
    		logger.warn("Option " + name + " already exists.");
    	}
    	// Runs for both new and existing options, so the part is marked as imported either way and
    	// later drops skip it.
    	toImport.setOption(existing);
    }
    
    

}
