package net.lanmerex.icelib.main.header;

import java.util.HashMap;
import java.util.Iterator;

import net.lanmerex.icelib.main.EntityObject;

public class UserFrameStyles extends EntityObject {

	public UserFrameStyles() {
		// Do nothing
	}

	public UserFrameStyles(String inName) {
		super(inName, "User Frame Styles Object");
	}

	/**
	 * UserFrameStyles needs to be able to copy the hashmap contents from
	 * the current session.  To do this we pass in the hashmap as an argument.
	 **/
	public UserFrameStyles(String inName, HashMap inTable)
	{
		super(inName, "User Frame Styles Object");
		Iterator keys = inTable.keySet().iterator();
		EntityObject currentFrame = null;
		
		while(keys.hasNext())
		{
			// The lookup uses the key's string form, so values are only found in a map keyed by
			// strings. Otherwise get returns null and the error branch reports it. Child order
			// follows HashMap iteration.
			currentFrame = (EntityObject)(inTable.get("" + keys.next()));
			if(currentFrame instanceof EntityObject)
			{
				addToTree(currentFrame);
			}
			else
			{
				System.err.println("ERROR [UserFrameStyles:<constructor>] Object contained in the hashmap is NOT an EntityObject!");
			}
		}
	}

	@Override
	public void addToTree(EntityObject inObject) {
		if(inObject != null) {
			add(inObject);
		} else {
			System.err.println("ERROR: [UserFrameStyles.addToTree()] called method with null param!!");
		}
	}

}
