/*
 * Gives a scene entity a debug view of a Model3DCompare and a right-click menu to drive it.
 * setModel3DCompare stores the comparer, creates a Model3DCompareDebug bound to this entity and
 * hands it to the comparer, so both share one debug object. The 2D, CAD and 3D draw and destroy
 * overrides, and printDebugInfo, forward to that debug object only once it exists. The inner
 * actions either flip one of its drawing flags, pick a translation index, run a comparison, or
 * read its best result and apply it to the other selected entity. Each action then calls
 * fireModelEvents so the views refresh.
 */
package net.dalmedex.icecore.basemodule.util;

import java.awt.event.ActionEvent;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.canvas2d.Ice2DContainer;
import net.lanmerex.icecad.cadtree.ICadTreeNode;
import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.SolutionSetting;
import net.lanmerex.icelib.main.TransformableEntity;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.utilities.Pair;
import net.lanmerex.utilities.Utility3D;

import org.xith3d.scenegraph.Group;

public class Model3DCompareDebugEntity extends TransformableEntity
    {
        /**
         * Stays null until setModel3DCompare runs; the forwarding methods check it, but the menu
         * actions read it without a check, so they rely on setModel3DCompare having been called
         * first.
         */
        private Model3DCompareDebug debug=null;
        /**
         * Comparer whose getTranslation is run by CompareAction against another entity's vertices.
         */
        private Model3DCompare compare;
        public Model3DCompareDebugEntity(String name, TypeObject type, OptionObject option)
            {
                super(name, type, option);
            }

        /**
         * Each call replaces the debug object with a new one, so toggles made on the earlier debug
         * object no longer reach this entity's drawing.
         */
        public void setModel3DCompare(Model3DCompare compare)
            {
                this.compare=compare;
                debug=new Model3DCompareDebug(this);
                compare.setModel3DCompareDebug(debug);
            }

        @Override
        public void gatherRightClickActions(Solution parent, JPopupMenu menu)
            {
                // The base menu entries come first; the debug entries below are added only while
                // this entity is selected.
                super.gatherRightClickActions(parent, menu);
                if(this.isSelected())
                    {
                        // Compare and apply actions need exactly one partner: with two selected,
                        // the loop skips this entity and adds the three actions for each other
                        // selected TransformableEntity. With one, or three or more, selected, only
                        // the toggles and the index submenu appear.
                        if(parent.getSelectedEntityCount()==2)
                            {
                                for(TransformableEntity e:parent.getSelectedEntitiesByClass(TransformableEntity.class,true))
                                    {
                                        if(e!=this)
                                            {
                                                menu.add(new CompareAction(parent,e));
                                                menu.add(new ApplyBestRotation(parent,e));
                                                menu.add(new ApplyBestTranslation(parent,e));
                                            }
                                    }
                            }
                        menu.add(new ToggleDrawKeyVertices(parent));
                        menu.add(new ToggleDrawTranslations(parent));
                        menu.add(new ToggleDrawOriginalPoints(parent));
                        menu.add(new ToggleDrawUpperPoints(parent));
                        menu.add(new ToggleDrawLowerPoints(parent));
                        menu.add(new ToggleDrawText(parent));
                        // Offers the fixed indices 0 to 3; this code does not check them against
                        // how many translations the debug object holds.
                        JMenu m=new JMenu("Set Translation Index");
                        m.add(new SetTranslationIndex(parent,0));
                        m.add(new SetTranslationIndex(parent,1));
                        m.add(new SetTranslationIndex(parent,2));
                        m.add(new SetTranslationIndex(parent,3));
                        menu.add(m);
                    }

            }
        @Override
        public void draw2D(int DebugBitSet, Ice2DContainer container, SolutionSetting setting)
            {
                // The base draw2D is not called, so only the debug output is drawn here, and
                // nothing is drawn before setModel3DCompare.
                if(debug!=null) debug.draw2D(DebugBitSet,container,setting);
            }

        @Override
        public void drawCad(ICadTreeNode node, int DebugBitSet)
            {
                if(debug!=null) debug.drawCad(node, DebugBitSet);
            }

        @Override
        public void draw3D(Group node, int DebugBitSet)
            {
                if(debug!=null) debug.draw3D(node, DebugBitSet);
            }

        @Override
        public void destroy2D()
            {
                if(debug!=null) debug.destroy2D();
            }

        @Override
        public void destroyCad()
            {
                if(debug!=null) debug.destroyCad();
            }

        @Override
        public void destroy3D()
            {
                if(debug!=null) debug.destroy3D();
            }

        @Override
        public void printDebugInfo()
            {
                // Base info is printed before the debug object's info.
                super.printDebugInfo();
                if(debug!=null) debug.printDebugInfo();
            }
        /**
         * Builds a fresh comparer from the other entity's model vertices, runs this entity's
         * comparer against it, then fires model events so the views redraw.
         */
        class CompareAction extends AbstractAction
            {

                Solution solution;
                TransformableEntity entity;
                CompareAction(Solution solution, TransformableEntity entity)
                    {
                        super("Run Compare");
                        this.solution=solution;
                        this.entity=entity;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        Collection<Point3f> v=Utility3D.getVerticesFromModel(entity);
                        Model3DCompare temp=new Model3DCompare(v);
                        compare.getTranslation(temp);
                        solution.fireModelEvents();
                    }

            }
        /**
         * Reads the current flag and writes its negation, so repeated clicks alternate on and off;
         * the five other toggle classes below follow the same pattern for their own flags.
         */
        class ToggleDrawTranslations extends AbstractAction
            {

                Solution solution;
                ToggleDrawTranslations(Solution solution)
                    {
                        super("Toggle draw translations");
                        this.solution=solution;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setDrawTranslations(!debug.drawTranslations());
                        solution.fireModelEvents();
                    }

            }
        class ToggleDrawKeyVertices extends AbstractAction
            {

                Solution solution;
                ToggleDrawKeyVertices(Solution solution)
                    {
                        super("Toggle draw key vertices");
                        this.solution=solution;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setDrawKeyVertices(!debug.drawKeyVertices());
                        solution.fireModelEvents();
                    }

            }
        class ToggleDrawUpperPoints extends AbstractAction
            {

                Solution solution;
                ToggleDrawUpperPoints(Solution solution)
                    {
                        super("Toggle draw upper points");
                        this.solution=solution;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setDrawUpperPoints(!debug.drawUpperPoints());
                        solution.fireModelEvents();
                    }

            }
        class ToggleDrawLowerPoints extends AbstractAction
            {

                Solution solution;
                ToggleDrawLowerPoints(Solution solution)
                    {
                        super("Toggle draw lower points");
                        this.solution=solution;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setDrawLowerPoints(!debug.drawLowerPoints());
                        solution.fireModelEvents();
                    }

            }
        class ToggleDrawOriginalPoints extends AbstractAction
            {

                Solution solution;
                ToggleDrawOriginalPoints(Solution solution)
                    {
                        super("Toggle draw original points");
                        this.solution=solution;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setDrawOriginalPoints(!debug.drawOriginalPoints());
                        solution.fireModelEvents();
                    }

            }
        class ToggleDrawText extends AbstractAction
            {

                Solution solution;
                ToggleDrawText(Solution solution)
                    {
                        super("Toggle draw text");
                        this.solution=solution;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setDrawText(!debug.drawText());
                        solution.fireModelEvents();
                    }

            }
        /**
         * The menu label is the index itself, so index 2 shows as "2"; choosing it sets that
         * translation as current in the debug object.
         */
        class SetTranslationIndex extends AbstractAction
            {

                Solution solution;
                int index;
                SetTranslationIndex(Solution solution,int index)
                    {
                        super(index+"");
                        this.solution=solution;
                        this.index=index;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        debug.setCurentTranslation(index);
                        solution.fireModelEvents();
                    }

            }
        /**
         * Moves the other entity's base point to the point part of the best result; nothing
         * happens when there is no result or its point is null.
         */
        class ApplyBestTranslation extends AbstractAction
            {

                Solution solution;
                TransformableEntity entity;

                ApplyBestTranslation(Solution solution, TransformableEntity entity)
                    {
                        super("Apply Best Translation");
                        this.solution=solution;
                        this.entity=entity;
                    }
                @Override
                public void actionPerformed(ActionEvent arg0)
                    {
                        Pair<Float,Point3f> p=debug.getBestTranslation();
                        if(p!=null&&p.second!=null)
                            {
                                entity.setBasePointLocal(p.second);
                                // The entity is marked modified and the solution re-solved before
                                // the views are refreshed.
                                entity.setModified(true);
                                solution.solve();
                                solution.fireModelEvents();
                            }
                    }

            }
        /**
         * Rotates the other entity by the Float part of the same result from getBestTranslation,
         * about that entity's own base point.
         */
        class ApplyBestRotation extends AbstractAction
        {

            Solution solution;
            TransformableEntity entity;

            ApplyBestRotation(Solution solution, TransformableEntity entity)
                {
                    super("Apply Best Rotation");
                    this.solution=solution;
                    this.entity=entity;
                }
            @Override
            public void actionPerformed(ActionEvent arg0)
                {
                    Pair<Float,Point3f> p=debug.getBestTranslation();
                    // Only the Float part is required here; a result whose point is null still
                    // applies the rotation.
                    if(p!=null&&p.first!=null)
                        {
                            entity.changeRotation(p.first,entity.getBasePoint3f());
                            entity.setModified(true);
                            solution.solve();
                            solution.fireModelEvents();
                        }
                }

        }
    }
