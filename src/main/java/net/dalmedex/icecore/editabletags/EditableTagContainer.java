package net.dalmedex.icecore.editabletags;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Holds the tag lines shown on one tab. Duplicates are only checked among lines of the same
 * container.
 */
public class EditableTagContainer {
	
	private String description;
	//This might be better as map, however, we still need to be able to deal with duplicates
	private Collection<EditableTagLine> tagLines = new ArrayList<EditableTagLine>();
	private Comparator<String> stringComparator = null;
	public EditableTagContainer(String theDescription){
		description = theDescription;
	}
	
	public EditableTagContainer(String theDescription, Comparator<String> theStringComparator){
		description = theDescription;
		stringComparator = theStringComparator;
	}

	public void addEditableTag(EditableTag tag){
		EditableTagLine line = new EditableTagLine(tag, this);
		tagLines.add(line);
		
	}
	
	/**
	 * We will compare all the lines in this container against each other. We'll go through and group all the duplicates that 
	 * we come across into a map.  The key of our map was be the tag, and all duplicate tagLines would be added to the Collection
	 * in the map.
	 * 
	 * 
	 *this will go though and make sure there are no duplicates in the new tags.
	 */
	public void validateDuplicateTags(){
		//find all the tag collisions.		
		
		HashMap<String, Collection<EditableTagLine>> tagsToTagLines = new HashMap<String, Collection<EditableTagLine>>();

		// The key is the pending new tag, or the original tag when no new one is set. Two lines
		// that swap tags therefore do not collide.
		for(EditableTagLine nextTagLine : tagLines){
			//take the line and see if any other lines already have the same tag name.  If so deal with as collision.
			nextTagLine.groupDuplicates(tagsToTagLines);
		}
		
		//mark every line whose tag is shared with another line as a duplicate
		
		Collection<Collection<EditableTagLine>> conflictCollections = tagsToTagLines.values();
		for(Collection<EditableTagLine> nextTagLineCol : conflictCollections){
			// A line alone under its key gets its flag cleared, so fixing one line also clears its
			// former partner.
			boolean isDuplicate = nextTagLineCol.size() > 1;
			
			for(EditableTagLine nextDupLine: nextTagLineCol){
				nextDupLine.setIsDuplicate(isDuplicate);
			}			
		}
	}
	
	/**
	 * 
	 * @param messageBuffer - This will be filled in with all the messages from the tag exceptions.  You may pass null which will 
	 * just cause the method to return false when invalid tags are found.
	 * @return true if all tag lines are valid
	 */
	public boolean isValid(StringBuffer messageBuffer){
		// Messages go into a sorted set, so identical messages from two duplicate lines show once,
		// in alphabetical order.
		boolean result = true;
		//nice sorted set.
		TreeSet<String> errorMessageSet = new TreeSet<String>();
		
		for(EditableTagLine nextLine: tagLines){
			if (!nextLine.isValid()){
				// With a null messageBuffer nothing is collected, the set stays empty and the
				// append loop never runs.
				if (messageBuffer != null){
					//then we need to process all the messages
					nextLine.collectValidationMessages(errorMessageSet);
				}
				
				result = false;
			}
		}		
		
		//there is an annoyance here that the error messages are not grouped in any way.
		
		for(String nextMessage : errorMessageSet){
			messageBuffer.append(nextMessage + "\n");
		}
		

		
		return result;
	}
	
	public void applyNewTags(){
		for(EditableTagLine nextLine : tagLines){
			nextLine.applyNewTag();
		}
	}
	
	public Collection<EditableTagLine> getTagLines(){
		return tagLines;
	}

	public String getDescription() {
		return description;
	}
	@Override
	public String toString(){
		return description;
	}
	
	public void sort(){
		/*
		the tag lines are in no particular order, so this will let a by tag's String sort happen
		*/
		Comparator<EditableTagLine> comp = new Comparator<EditableTagLine>(){

			@Override
			public int compare(EditableTagLine line0, EditableTagLine line1) {
				String tag0 = line0.getOriginalTag();
				String tag1 = line1.getOriginalTag();
				// A comparator given to the constructor replaces natural String order. Sorting is
				// always on the original tag, not the new one.
				if (stringComparator != null){
					return stringComparator.compare(tag0, tag1);
				}else{
					return (tag0.compareTo(tag1));
				}
				
			}
			
		};
		// The cast holds because tagLines is always the ArrayList created at the field.
		Collections.sort((ArrayList<EditableTagLine>)tagLines, comp);
	}
}
