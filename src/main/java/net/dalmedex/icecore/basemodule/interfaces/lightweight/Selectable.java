/*
 * Describes entities that can be picked and selected: ray and cube touch tests, pick-list
 * registration, tooltips, popup menus, own selection groups, scroll snapping, rotation permission
 * and selection state.
 */
package net.dalmedex.icecore.basemodule.interfaces.lightweight;

import javax.swing.JPopupMenu;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxMainPanel;
import net.lanmerex.icelib.main.BoundingCube;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.utilities.Ray;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.SelectionGroup;

public interface Selectable extends LightWeightTreeNode {

    void handleSelect(boolean shift, boolean alreadyScrolled, boolean ignoreLW);

    /**
     * The two setSelected overloads differ only in whether the Solution is passed in.
     * LightWeightSubComponent's single-argument form forwards here with the host's solution.
     */
    void setSelected(boolean isSelected, Solution sol);

    void setSelected(boolean b);

    boolean isSelected();

    boolean touch(Ray aTouchRay);

    public boolean touchCube(BoundingCube touchCube);

    boolean shouldSelect();

    String getToolTip(Point3f closesPoint3DOnSurface);

    void handleSelectAll();

    void addToPickedArray(Solution s, Ray touchRay, Point3f selectPoint);


    public JPopupMenu getPopup(JPopupMenu currentMenu, IceBoxMainPanel panel);

    public SelectionGroup[] createOwnSelectionGroups();

    public boolean allowsScrollSnap();

    /**
     * @return true if you can rotate the object
     */
    public boolean canBeRotated();
    
	public void handleUnSelect(Solution _solution);
}
