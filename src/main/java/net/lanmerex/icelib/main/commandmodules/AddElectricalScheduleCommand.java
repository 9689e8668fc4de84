/*
 * Creates an electrical schedule from the "Electrical_Schedule_Type" type object and adds it under
 * the given panel. The schedule is linked back to that panel, then the solution is solved and
 * events are fired. getElectricalPanelForCommand supplies a panel from the current selection.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.Iterator;

import net.lanmerex.appviews.AppView;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.dalmedex.catalogs.cableSystem.ElectricalPanel;
import net.dalmedex.catalogs.cableSystem.ElectricalSchedule;

public class AddElectricalScheduleCommand extends Command {

  private ElectricalPanel electricalPanel;

  public AddElectricalScheduleCommand(AppView appView, ElectricalPanel electricalPanel) {
    super(appView.getCommandIteractor(), true);
    this.electricalPanel = electricalPanel;
  }

  @Override
  protected boolean doAction() {
    TypeObject electricalScheduleTypeObject = Solution.typeObjectByName("Electrical_Schedule_Type");
    // If the type object is not found, no schedule is created, but the solution is still solved
    // and events are still fired.
    if (electricalScheduleTypeObject != null) {
      ElectricalSchedule electricalSchedule = (ElectricalSchedule) EntityObject.createNewEntity(electricalScheduleTypeObject.getId(), electricalScheduleTypeObject,
          electricalScheduleTypeObject.getDefaultOption());
      electricalPanel.addToTree(electricalSchedule);
      electricalSchedule.setElectricalPanel(electricalPanel);
      // The schedule is offset by -100 in y. Its rotation is the negative of the panel's
      // world-space rotation, for example -90 for a panel at 90.
      electricalSchedule.setBasePoint(0, -100, 0);
      electricalSchedule.setRotation(-electricalPanel.getRotationWorldSpace());
      electricalSchedule.setModified(true);
    }
    solution.solve();
    solution.fireModelEvents();
    return false;
  }

  public static ElectricalPanel getElectricalPanelForCommand(Solution solution) {
    // Returns the first panel found by the selection query, or null when the query finds none.
    Iterator selectedElectricalPaenlIter = solution.getSelectedEntitiesByClass(ElectricalPanel.class, true).iterator();
    if (selectedElectricalPaenlIter.hasNext()) {
      return (ElectricalPanel) selectedElectricalPaenlIter.next();
    }
    return null;
  }
}
