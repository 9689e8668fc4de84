/*
 * Answers a stamp-selection message from CAD. It turns the palette node path in the parameters
 * into a Solution, then asks the inserter built for that solution and the requested draw mode
 * which mode to use. It fills the reply with the chosen mode, the enabled modes, the special
 * drawing point count and the dimension limits of the first child entity. Any wall set whose frame
 * style resolves to a door or post-segment style forces STAMP mode over the inserter's choice. The
 * special-drawable check reads the solution before pre-processing, while the dimension lookup
 * reads it after.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import com.dalmedex.icebox.icecore.aspects.ILineDrawProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.IceNodeAspect;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.Iterator;

import net.lanmerex.icelib.main.DrawMode;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.ILinePaintable;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SpecialCadDrawable;
import net.lanmerex.icelib.main.TypeableEntity;
import net.lanmerex.icelib.ui.StyleInterface;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.brokers.stamps.ISFStampImple;
import net.dalmedex.icebox.palette.insertion.Inserter;
import net.dalmedex.icebox.palette.insertion.InserterFactory;
import net.dalmedex.icebox.palette.insertion.InserterUtilities;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icebox.palette.xml.transmuter.StringToPaletteTransmuter;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;
import net.dalmedex.industry.walls.AbstractWallSet;

public class SelectStampCadCommand extends AbstractIceCadCommandInvokeable {

	public SelectStampCadCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}

	/**
	 * Keys of the reply message; SELECTED_DRAW_MODE is also read from the parameters as the
	 * requested mode.
	 */
	public final static String SELECTED_DRAW_MODE = "SELECTED_DRAW_MODE";
	public final static String ENABLED_DRAW_MODE = "ENABLED_DRAW_MODE";
	public final static String SPECIAL_CAD_DRAW = "SPECIAL_CAD_DRAW";
	public final static String NUM_OF_POINTS = "NUM_OF_POINTS";
	public final static String MIN_DIMENSION = "MIN_DIM";
	public final static String MAX_DIMENSION = "MAX_DIM";
	/**
	 * Joins enabled mode names; three enabled modes give name1|name2|name3, with no leading or
	 * trailing separator.
	 */
	private final static String MODE_SEPERATOR = "|";
	
	@Override
	public void invoke(MessageData parameters, MessageData returnObject) throws Exception {
		
		PaletteTree paletteTree = ProductPaletteUtilities.getPaletteTree();

		String optionName = parameters.getString("paletteNodePath");

		// try to find stamp in main palette
		StringToPaletteTransmuter transmuter = new StringToPaletteTransmuter();
		Solution solution = transmuter.processSingleStampXML(paletteTree, optionName).getSolution();
		
		// The requested mode only seeds the inserter; the mode sent back starts from what the
		// inserter selects.
		Inserter inserter = InserterFactory.getInserter(solution, DrawMode.getDrawMode(parameters.getString(SELECTED_DRAW_MODE)));
		DrawMode mode = inserter.getSelectedDrawMode();

		// check wall types: walls whose frame style is a door or post segment always stamp
		for (Iterator i = solution.getChildrenFirstAppearance(AbstractWallSet.class, true).iterator(); i.hasNext();) {
			AbstractWallSet wallSet = (AbstractWallSet) i.next();
			String frameStyleName = wallSet.getFrameStyle();
			if (frameStyleName != null) {
				// A frame style name with no matching stamp is skipped and leaves the mode
				// unchanged.
				ISFStampImple frameStyleStamp = ProductPaletteUtilities.getISFStampByName(frameStyleName);
				if (frameStyleStamp != null) {
					StyleInterface style = frameStyleStamp.getStyle();
					if (style.isDoor() || style.isPostSegment()) {
						// Nothing later in the loop resets the mode, so one door or post frame
						// among many wall sets is enough to force STAMP.
						mode = DrawMode.STAMP;
					}
				}
			}
		}		

		//send draw mode to CAD
		returnObject.putString(SELECTED_DRAW_MODE, mode.getCadDrawMode().getXMLName());

		StringBuffer enabledModes = new StringBuffer();
		// isFirst puts the separator before every mode except the first; an empty enabled list
		// yields an empty string.
		boolean isFirst = true;
		for(DrawMode enabledMode : inserter.getEnabledDrawModes()){
			if(!isFirst){
				enabledModes.append(MODE_SEPERATOR);
			}
			enabledModes.append(enabledMode.getCadDrawMode().getXMLName());
			isFirst = false;
						
		}
		
		returnObject.putString(ENABLED_DRAW_MODE, enabledModes.toString());
		
		SpecialCadDrawable cadDrawable = solution.getSpecialCadDrawable();
		// Without a special drawable, both SPECIAL_CAD_DRAW and NUM_OF_POINTS are left out of the
		// reply rather than written as false or zero.
		if(cadDrawable != null){
			returnObject.putBoolean(SPECIAL_CAD_DRAW, true);
			returnObject.putInt(NUM_OF_POINTS, cadDrawable.getNumberOfPoints());			
		}
		
		// Only STAMP and DRAW get pre-processing, and its result replaces solution, so the root
		// aspect below comes from the processed solution.
		if (DrawMode.STAMP.equals(mode) || DrawMode.DRAW.equals(mode)) {
			solution = InserterUtilities.handlePreProcessInsertSolution(mode, solution);
		}
				
		//Find min and max dimensions of the first entity
		IceNodeAspect root = solution.getAspect(IceNodeAspect.class);
		
		// Only the first child is examined: the break ends the loop after one pass whether or not
		// dimensions were found, and with no children no MIN_DIM or MAX_DIM key is written.
		for (Iterator iter = root.getChildren().iterator(); iter.hasNext(); ) {
			IceEntity entity = (IceEntity) iter.next();
			
			ILinePaintable currentLine = null;
			if(entity instanceof EntityObject){
				currentLine = ((EntityObject)entity).getStampableILine();
			}else{
				// Entities that are not EntityObject supply their stampable line through their
				// ILineDrawProvisoryAspect.
				currentLine = entity.getAspect(ILineDrawProvisoryAspect.class).getStampableILine();
			}
			
			// Dimensions are sent only when the stampable line is a TypeableEntity.
			if(currentLine != null && currentLine instanceof TypeableEntity){
				returnObject.putDouble(MIN_DIMENSION, ((TypeableEntity)currentLine).getMinDimension());
				returnObject.putDouble(MAX_DIMENSION, ((TypeableEntity)currentLine).getMaxDimension());				
			}
			
			break;
		}
		
	}

	@Override
	public String getType() {
		return MessageCreateableType.ICESELSTAMP.toString();
	}	
	
}
