/*
 * Reads a solution's id, description and icon name from the header of an .ite file without loading
 * the whole file, and loads the full content later. The file constructor parses only the three
 * registered entity values, records the file path and sets loadable. It then calls load() at once
 * unless IceBoxApp.LAZY_LOAD_SAMPLE_SOLUTIONS is set; otherwise the first solve() triggers the
 * load. The loaded, loading and loadable flags hold the load state, and a failed parse or load
 * clears loadable, which isCorrupt reports.
 */
package net.lanmerex.icelib.main;

import java.awt.MediaTracker;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.undo.UndoManager;
import net.lanmerex.utilities.IceFileUtilities;
import net.lanmerex.xmlFiles.RegisteredEntityParser;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class SampleSolution extends Solution implements LazySolution {
	private static Logger logger = Logger.getLogger(SampleSolution.class);

    /**
     * Entity paths registered with the parser; the constructor reads each value back under the
     * same key.
     */
    private static String ID_ENTITY          = "net.lanmerex.icelib.main.Solution/fields/id";
    private static String DESCRIPTION_ENTITY = "net.lanmerex.icelib.main.Solution/fields/description";
    private static String ICON_ENTITY        = "net.lanmerex.icelib.main.Solution/fields/typicalIconFileName";

    /**
     * loadable is true only after the header parsed and no load has failed, and loading is true
     * only while load() runs.
     */
    private boolean loaded;
    private boolean loadable;
	private boolean loading;
	private boolean instawallable = false;
	private boolean readyToGo;


	/**
	 * The icon name is set before checkImage so that the clone falls back to the .jpg beside the
	 * file only when its copied icon is missing or incomplete.
	 */
	public SampleSolution buildClone(SampleSolution objectToBuild) {
		super.buildClone(objectToBuild);
		objectToBuild.setId(getId());
		objectToBuild.setDescription(getDescription());
		objectToBuild.setIconFileName(getTypicalSolutionIconFileName());
		objectToBuild.setIceFilePath(getIceFilePath());
		objectToBuild.checkImage(getIceFilePath());
		objectToBuild.setLoading(isLoading());
		objectToBuild.setLoaded(isLoaded());
		objectToBuild.setLoadable(isLoadable());
		objectToBuild.setInstawallable(isInstawallable());
		return objectToBuild;
	}

	@Override
	public Object clone() {
		return buildClone(new SampleSolution());
	}

	/**
	 * All flags start false, so isCorrupt() returns true until setLoadable(true) is called, as
	 * buildClone does.
	 */
	public SampleSolution() {
		loadable = false;
		loaded   = false;
		loading  = false;

    }

    /**
     * On FileNotFoundException, SAXException or IllegalArgumentException the error is logged and
     * loadable stays false, so no load is attempted and isCorrupt() returns true.
     */
    public SampleSolution(File sampleSolutionFile) {
        this.loadable = false;
        try {
            RegisteredEntityParser registeredEntityParser = new RegisteredEntityParser();
            registeredEntityParser.registerEntity(ID_ENTITY);
            registeredEntityParser.registerEntity(DESCRIPTION_ENTITY);
            registeredEntityParser.registerEntity(ICON_ENTITY);
            registeredEntityParser.parseXML(sampleSolutionFile);

            setId(registeredEntityParser.getEntityValue(ID_ENTITY));
            setDescription(registeredEntityParser.getEntityValue(DESCRIPTION_ENTITY));
            setIconFileName(registeredEntityParser.getEntityValue(ICON_ENTITY));
            setIceFilePath(sampleSolutionFile.getPath());
            checkImage(getIceFilePath());

            // Set only after every header value and the icon check succeeded.
            loadable = true;
            readyToGo = false;

        } catch (FileNotFoundException fnfe) {
            logger.error("("+toString()+") "+fnfe.getMessage());
        } catch (SAXException saxe) {
            logger.error("("+toString()+") "+saxe.getMessage());
        } catch (IllegalArgumentException iae) {
            logger.error("("+toString()+") "+iae.getMessage());
        }

        this.loaded  = false;
        this.loading = false;

        if (loadable && !IceBoxApp.LAZY_LOAD_SAMPLE_SOLUTIONS) {
            load();
        }
    }

	/**
	 * filePath must contain ".ite"; for example "lib/Panel.ite" becomes the icon name
	 * "lib/Panel.jpg" when the current icon is null or not fully loaded.
	 */
	protected void checkImage(String filePath){
		if (getIcon() == null || getIcon().getImageLoadStatus() != MediaTracker.COMPLETE){
			// if the icon didn't load, fall back to the jpg next to the ice file
			int index = filePath.indexOf(".ite");
			setIconFileName(filePath.substring(0,index)+".jpg");
		}
	}

    @Override
    public void load() {

    	// Once a load has failed, loadable is false, so later calls (including those from solve)
    	// return here at once.
    	if (!loadable) {
    		if (logger.isTraceEnabled()) logger.trace("Error: LazyLoad Failed for SampleSolution (" + getId() + ")");
    		return;
    	}

		// Undo recording is off while the file's content is added to this solution, and the
		// earlier setting is restored afterwards.
		boolean oldUndoState = UndoManager.isUndoOn();
		UndoManager.setUndoOn(false);

        try {
            this.loading = true;
            long time        = System.currentTimeMillis();
            File sampleIntegrationFile =new File(getIceFilePath());
            int loadStatus = IceFileUtilities.loadICEFile(this , sampleIntegrationFile, true, null);

            // loadICEFile returns 0 on success; any other status is turned into an IOException
            // carrying the matching entry of statusMessage.
            if (loadStatus!=0){
                throw new IOException(IceFileUtilities.statusMessage[loadStatus]);
            }

			reSolveSolution();
            this.loaded = true;
        } catch (Exception e){
            System.out.println("Automatically Generated Exception Log(SampleSolution.java,143)["+e.getClass()+"]: "+e.getMessage());
			// loadable is still true at this point, so the error is shown on the first failure;
			// clearing loadable below stops load() from running again.
			if (!isCorrupt()){ 
				IceApp.showLogError("Failed to load " + getDescription());
				logger.trace("Corrupt Typical - " + getId(), e);
			}
			loadable =false;
        } finally{
        	this.loading = false;
        }
		UndoManager.setUndoOn(oldUndoState);

    }

    @Override
	public boolean isLoaded() {
        return loaded;
    }

	@Override
	public void solve() {
		// While loading, solving goes to the superclass; otherwise the first call loads the file,
		// and load() re-solves the content itself.
		if(loaded || loading) {
			super.solve();
		}
		else{
			load();
		}
	}

	@Override
	public boolean isCorrupt() {
		return !this.loadable;
	}

	public boolean isInstawallable() {
		return instawallable;
	}

	public void setInstawallable(boolean instawallable) {
		this.instawallable = instawallable;
	}

	public boolean isLoadable() {
		return loadable;
	}

	public void setLoadable(boolean loadable) {
		this.loadable = loadable;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}
	
	@Override
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}
	
	public boolean isReadyToGo() {
		return readyToGo;
	}
	
	public void setReadyToGo(boolean readyToGo) {
		this.readyToGo = readyToGo;
    }

	@Override
	public DrawMode[] getInsertionTypes() {
		// A solution marked readyToGo can be placed by both stamping and drawing.
		if (readyToGo) return new DrawMode[] {DrawMode.STAMP, DrawMode.DRAW};
		return super.getInsertionTypes();
	}


    
}
