package net.lanmerex.utilities;

import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.KeyStroke;

import net.lanmerex.icelib.main.DXFUtilities.DXFEntity;
import net.lanmerex.icelib.main.ElevationEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;
import net.dalmedex.icecore.basemodule.interfaces.lightweight.Selectable;

public final class SelectionUtilities {

	private SelectionUtilities() {
		//static utility class
	}

	/**
	 * Utility method to deselect an SelectionGroup (and group) and reselect another one (and group).
	 * 
	 * @param A_File The entity that this selection is contained in (can be null).  
	 * @param af_stateless The selection group that is to be selected.
	 * @param af_entityToDeSelect The selection group that is to be deselected
	 * @param b_singlePress A flag to clear the selection upon second scroll Tab
	 */
	public static final void reSelect(ElevationEntity A_File, SelectionGroup af_stateless, SelectionGroup af_entityToDeSelect, boolean b_singlePress){
		// The old group is cleared before the new one is set, so when both arguments are the same
		// group it ends selected. With b_singlePress the whole selection of A_File is cleared;
		// otherwise only the old group is removed. A null A_File changes only the flags.
		af_entityToDeSelect.setSelected(false);
		if(A_File != null){
			if(b_singlePress){
				A_File.clearSelectedEntities();
			}
			else{
				A_File.removeFromSelectedEntities(af_entityToDeSelect);
			}
			A_File.addToSelectedEntities(af_stateless);
		}
		af_stateless.setSelected(true);
	}

	  /**
	   * Deselects the selection groups and all of their entities
	   * 
	   * @param A_File The entity that these selection groups are contained in (can be null).  
	   * @param b_clearEntitySelectables A flag to tell whether to clear all the selected entities.
	   * @param selectables SelectionGroups that are to be deselected
	   */
	  public static final void deselect(ElevationEntity A_File, boolean b_clearEntitySelectables, SelectionGroup... selectables){
		  for (SelectionGroup sg : selectables) {
			  // Only the grouped entities are unflagged; each group's own selected flag is left as
			  // it is.
			  for (Selectable selectable : sg.getGroupedEntities()) {
				  selectable.setSelected(false);
				  if(A_File != null){
					  A_File.removeFromSelectedEntities(selectable);
				  }
			  }
			  // Runs once per group, clearing A_File's whole selection and its own flag.
			  if(A_File != null && b_clearEntitySelectables){
				  A_File.clearSelectedEntities();
				  A_File.setSelected(false);
			  }
		  }
	  }

	  /**
	   * A method to determine if a TransformableEntity has been selected by types specified in the entity list
	   * 
	   * @param af_sl The selection group to be checked (can be null).  
	   * @param entityList The entities whose types are checked.
	   * 
	   * @return A boolean flag signaling the type was selected to be true.
	   */
	  public static final <E> boolean isTypeSelected(SelectionGroup af_sl, List<E> entityList){
	    boolean b_entitySelected = false;
		if(af_sl != null){
			for(Selectable selectable : af_sl.getGroupedEntities()) {
				if(selectable != null){
					if(selectable.isSelected()){
						// Any already selected grouped entity makes the result false, even if a
						// match was found before it.
						return false;
					} else{
						for (E entity : entityList) {
							// Matches when the entity is a TransformableEntity whose class is the
							// grouped entity's runtime class or a subclass of it. A null af_sl
							// gives false.
							if(entity instanceof TransformableEntity && selectable.getClass().isAssignableFrom(entity.getClass())){
								b_entitySelected = true;
								break;
							} 								
						}
					}
				}
			}
		}
	    return b_entitySelected;
	  }

	  /**
	   * This method is used to scroll through selectable entities  
	   */
	  public static final void scrollSelect(Solution solution, ElevationEntity A_File, boolean isShiftMousePressed, SelectionGroup... af_files){
			int selectableObjectsInFileIndex = 0;
			boolean b_previousEntitySelected = false;
	
			if (solution == null) 
			{
				throw new NullPointerException("Solution cannot be null");
			}
			
			if (af_files == null) 
			{
				throw new NullPointerException("Entities cannot be null");
			}
	
			if (af_files.length == 0) 
			{
				throw new IllegalArgumentException("Must have at least 1 entity");
			}
	
			//If we are currently not selecting with shift, then deselect everything to pave the way for a new selection
			boolean clearSelections = !isShiftMousePressed;
	
			/*
			 * determine if any selectables are selected
			 */
			boolean anySelected = false;
			for (SelectionGroup files : af_files) 
			{
				if (files.isSelected()) 
				{
					anySelected = true;
					break;
				}
			}
			
			/*
			 * if we are selecting additively and we have an entity selected, 
			 * deselect the entities 
			 */
			if(anySelected && isShiftMousePressed){	
				//Check if the entity is a DXFEntity
				//If so then we need to take special actions
				if (!isDXFEntSelected(af_files)){
					// Shift is held here, so clearSelections is false and null is passed for
					// A_File. Only the grouped entities lose their flags.
					deselect(null, clearSelections, af_files);
				} else{
					setDXFSelected(af_files, isShiftMousePressed, true);
				}
			} 
			else{ 
				if(af_files.length>1){
					// Moves the selection to the group after the first selected one; with three
					// groups and index 1 selected, it moves to 2. Reaching the last index wraps to
					// af_files[0] without setting b_previousEntitySelected, so the block below
					// also runs and selects af_files[0] afresh.
					for (int index = 0; index < af_files.length && !b_previousEntitySelected; index++) {
						if(index+1 >= af_files.length){
							reSelect(A_File, af_files[0], af_files[index], clearSelections);
						} else if(af_files[index].isSelected()){
							reSelect(A_File, af_files[index+1], af_files[index], clearSelections);
							b_previousEntitySelected = true;
						} 
					}
				}
	
				//We have not selected another entity yet though! So lets select the first one!
				if(!b_previousEntitySelected){
					deselect(A_File, clearSelections, af_files);
					
					if(A_File != null){
						A_File.addToSelectedEntities(af_files[selectableObjectsInFileIndex]);
					}
					
					af_files[selectableObjectsInFileIndex].setSelected(true);
				}
			}
	   }
	  
	  
	  /**
	   * Determines if Ctrl was pressed
	   * @param ks KeyStroke to parse
	   * @return true if CTRL was pressed
	   */
	  public static boolean isCTRLPressed(KeyStroke ks){
		  if (ks != null && (ks.getModifiers() & KeyEvent.CTRL_DOWN_MASK) != 0) {
			  return true;
		  } else {
			  return false;
		  }
	  }
	  
	  /**
	   * Determines if Shift was pressed
	   * @param ks KeyStroke to parse
	   * @return true if SHIFT was pressed
	   */
	  public static boolean isSHIFTPressed(KeyStroke ks){
		  if (ks != null && (ks.getModifiers() & KeyEvent.SHIFT_DOWN_MASK) != 0) {
			  return true;
		  } else {
			  return false;
		  }	  
	  }
	  
	  /**
	   * Determines if ALT was pressed
	   * @param ks KeyStroke to parse
	   * @return true if ALT was pressed
	   */
	  public static boolean isALTPressed(KeyStroke ks){
		  if (ks != null && (ks.getModifiers() & KeyEvent.ALT_DOWN_MASK) != 0) {
			  return true;
		  } else {
			  return false;
		  }
	  }
	  
	  /**
	   * Convenience method for checking if a single non-modifier key is pressed
	   * @param ks KeyStroke to parse
	   * @param keyCode The key code to test for
	   * @return True if that key is pressed inside the KeyStroke
	   */
	  public static boolean isKeyPressed(KeyStroke ks, int keyCode){
		  // Only key codes are compared and modifiers are ignored, so Ctrl+A matches A.
		  if (ks != null && ks.getKeyCode() == KeyStroke.getKeyStroke(keyCode, 0).getKeyCode()) {
			  return true;
		  } else {
			  return false;
		  }
	  }

	  /**
	   * Checks if DXFEntity is selected
	   * @param selectables Array of selection groups to scan for DXFEntities
	   * @return True if we have any DXFEntities in this selection.
	   */
	  public static boolean isDXFEntSelected(SelectionGroup[] selectables){
	  	for (SelectionGroup sg : selectables) {
	  		for (Selectable selectable : sg.getGroupedEntities()) {
		  		if(selectable instanceof DXFEntity){
		  			return true;
		  		}
			}
		}
	  	return false;
	  }
	  
	  /**
	   * Selects DXFEntities out of this selection.
	   * @param selectables Array of selection groups.
	   * @param isShiftMousePressed If the mouse was pressed along with a shift key.
	   * @param shallSelect A boolean reflecting if we want to select (true) or unselect (false) the DXFEntities.
	   */
	  public static void setDXFSelected(SelectionGroup[] selectables, boolean isShiftMousePressed, boolean shallSelect){
		  for (SelectionGroup sg : selectables ) {
			  for (Selectable selectable : sg.getGroupedEntities()) {
				  if(selectable instanceof DXFEntity){
					  ((DXFEntity)selectable).setSelected(shallSelect,isShiftMousePressed);
				  }
			  }
		  }

	  }
	  
	  /**
	   * Utility method for filtering only the Selectables out of a vector.
	   * @param toBeFiltered the vector to be filtered
	   * @return a vector only containing the selectables (this is a new object, doesn't modify the input vector)
	   */
	  public static Vector<Selectable> filterForSelectables(Vector toBeFiltered){
		  Vector<Selectable> result = new Vector<Selectable>();
		  // Elements that are not Selectable, nulls included, are dropped. A null vector throws
		  // NullPointerException.
		  for (Object object : toBeFiltered) {
			if(object instanceof Selectable){
				result.add((Selectable)object);
			}
		}
		  return result;
	  }
}
