/*
 * Pushes a user preference's value into a solution attribute. On any change notification it
 * forwards the property's current value, as text, to the solution under the attribute id given at
 * construction, but only when the property reports itself modified.
 */
package com.dalmedex.icebox.icecore.system.settings.events;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.ui.userpreferences.IceProperty;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedEvent;
import net.lanmerex.icelib.ui.userpreferences.PropertyChangedListener;

public class SolutionAttributePropertyChangeListener implements PropertyChangedListener {

  private String attributeID;

  private Solution solution;

  private IceProperty property;

  public SolutionAttributePropertyChangeListener(IceProperty property, Solution solution, String attributeID){
    this.attributeID = attributeID;
    this.solution = solution;
    this.property = property;
  }

  /**
   * Left empty, so this listener registers no event types of its own.
   */
  @Override
  public void addPropertyChangedEventTypes() {

  }

  @Override
  public void propertyChanged(PropertyChangedEvent event) {
    // Unmodified properties are skipped. getValue() must be non-null here, since toString() is
    // called on it.
    if (property.isModified()) {
      solution.applyChangesForAttribute(attributeID, property.getValue().toString());
    }
  }

  public String getAttributeID() {
    return attributeID;
  }
}
