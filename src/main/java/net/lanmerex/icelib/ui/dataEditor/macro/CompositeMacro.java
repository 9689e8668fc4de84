package net.lanmerex.icelib.ui.dataEditor.macro;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.lanmerex.icelib.main.CoreDataGroup;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;

import org.apache.log4j.Logger;

/**
 * Macro made of other macro files, run one after the other in the order they were added. Each
 * file is read when the composite runs, so a changed file is picked up.
 */
public class CompositeMacro implements Macro{
	private static Logger logger = Logger.getLogger(CompositeMacro.class);

	protected List<File> locations=new ArrayList<File>();

	public CompositeMacro(){
		super();
	}

	public void addLocation(File location){
		locations.add(location);
	}

	public List<File> getLocations(){
		return Collections.unmodifiableList(locations);
	}

	/**
	 * Stops at the first macro that can not be read or does not apply, and returns false; the
	 * macros before it keep their changes.
	 */
	public boolean execute(DataEditorViewable viewable,CoreDataGroup destSolution){
		for(File location:locations){
			MacroReader reader=new MacroReader();
			if(!reader.read(location)||reader.getMacro()==null){
				logger.warn("The macro "+location+" could not be read.");
				return false;
			}
			if(!reader.getMacro().execute(viewable,destSolution)){
				return false;
			}
		}
		return true;
	}
}
