/*
 * Handles the ICEWARNINGDETAIL message through the fire-model-events base class. When the solution
 * has selected warning entities, it starts CAD refreshing, copies them into a Vector and hands
 * them to the command module's warning process along with the main window. Otherwise it shows a
 * warning dialog asking the user to clear and redo the selection in AutoCAD.
 */
package net.dalmedex.icecore.icecad.ice.commands.invokeable;

import java.util.Vector;

import net.lanmerex.icecad.cadtree.ICadHub;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.commandmodules.CommandModule;
import net.lanmerex.utilities.IceOptionPane;
import net.dalmedex.icecore.icecad.ice.IceCadIceApp;
import net.dalmedex.icecore.icecad.ice.MessageCreateableType;
import net.dalmedex.icecore.namedpipe.messaging.message.MessageData;

public class ShowWarningsDetailCadCommand extends AbstractFireModelEventsIceCadCommand{

	public ShowWarningsDetailCadCommand(IceCadIceApp iceCadIceApp) {
		super(iceCadIceApp);
	}

	@Override
	protected void doInvoke(MessageData parameters, MessageData returnObject) throws Exception {
		Solution solution = getIceCadIceApp().getSolution();
		
		if(solution.getSelectedWarningEntities().size() > 0){			
			// Refreshing starts before the warning command runs, and only when there is a
			// selection.
			ICadHub.startRefreshingCAD();

			CommandModule commandModule = CommandModule.getInstance(solution);
			Vector<EntityObject> list = new Vector<EntityObject>();
			for(EntityObject entityObject : solution.getSelectedWarningEntities()){
				list.add(entityObject);
			}
					
			commandModule.executeWarningProcessCommand(list, solution, getIceCadIceApp().getMainWindow());
		}else{
			String message = "Could not get selection out of AutoCAD.\n";
			String title = "Selection Error";
			// The dialog text is the two strings joined, so the instruction starts on a new line
			// after the error sentence.
			IceOptionPane.showMessageDialog(getIceCadIceApp().getMainWindow(), message + "Please use the Escape key (Esc) to clear your selection and make your selection again", title, IceOptionPane.WARNING_MESSAGE);
		}
	}

	public String getType() {
		return MessageCreateableType.ICEWARNINGDETAIL.toString();
	} 	
	
}
