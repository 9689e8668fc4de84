/*
 * Represents a lightweight type: an id bound to one TypeObject, plus a position, a rotation and a
 * scale, each of which may also carry a named point, angle or scale string. Every ...FromEditor
 * setter first changes the in-memory value, then builds a matching SQL update on the lw_types
 * table and hands it to the QueryLogger chosen by the object's database index. The static
 * createNew methods and deepCopyBranch build new instances, register them in Solution's world map
 * of lightweight types, and log an insert followed by those updates. The object also gives the
 * data editor its panel, tree branch, icon, and creation or deletion queries, and it imports
 * values or required-type links from query result rows.
 */
package net.lanmerex.icelib.main;

import com.dalmedex.icebox.icecore.aspects.IceTypedProvisoryAspect;
import com.dalmedex.icebox.icecore.aspects.utilities.BreadthFirstIceEntityNodeIteration;
import com.dalmedex.icebox.icecore.entity.IceEntity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.vecmath.Point3f;

import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icelib.ui.dataEditor.DataEditorMainFrame;
import net.lanmerex.icelib.ui.dataEditor.DataEditorViewable;
import net.lanmerex.icelib.ui.dataEditor.DeepClonable;
import net.lanmerex.icelib.ui.dataEditor.TreeViewProperties;
import net.lanmerex.icelib.ui.dataEditor.database.QueryLogger;
import net.lanmerex.icelib.ui.dataEditor.lwtypeview.LWTypeViewPanel;
import net.lanmerex.icelib.ui.dataEditor.searchview.SearchView;
import net.lanmerex.icelib.ui.dataEditor.searchview.TypeSearchView;
import net.lanmerex.icelib.ui.dataEditor.utility.DeepCloneConfiguration;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultMutableTreeNodeChildrenLoader;
import net.lanmerex.icelib.ui.dataEditor.utility.DefaultMutableTreeNodeLazyLoadChildren;
import net.lanmerex.icelib.ui.dataEditor.utility.TextTranslatorContainer;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.utilities.Path;

/**
 * Natural ordering through compareTo uses the id alone. Because equals is not overridden, object
 * identity decides equality in lookups such as getAllImplementingEntities.
 */
public class LightWeightTypeObject implements Comparable, DataEditorViewable, DeepClonable
{
    /**
     * Key of this object in Solution's world map and in every lw_types query; it has package
     * access and no setter.
     */
    String id;
    /**
     * Holds the values produced by MathUtilities.convertDegreesIntoRadians. Every path that writes
     * or copies them converts back with convertRadiansIntoDegrees.
     */
    private Point3f rotation = new Point3f(0, 0, 0);
    private Point3f position = new Point3f(0, 0, 0);
    private Point3f scale = new Point3f(1, 1, 1);
    /**
     * Null only through the single-id constructor or setType(null); tree building, persisting,
     * creation queries and deep copy all dereference it.
     */
    private TypeObject type = null;
    /**
     * The three named fields start as null; the constructors set only namedPoint, and newly
     * created objects get empty named angle and scale through the logged setters.
     */
    private String namedPoint = null;
    private String namedRotation = null;
    private String namedScale = null;

    /**
     * The insert statements built in this class write their values in the order
     * generateCreationQuery uses: id, type id, named point, position x y z, angle x y z, scale x y
     * z, named angle, named scale.
     */
    private final static String DB_TABLE = "lw_types";
    private final static String DB_LW_TYPE_ID = "lw_Type_id";

    // DB fields:
    private final static String DB_NAMED_POINT = "named_point";
    private final static String DB_NAMED_SCALE = "named_scale";
    private final static String DB_NAMED_ANGLE = "named_angle";
    private final static String DB_POSITION_X = "PositionX";
    private final static String DB_POSITION_Y = "PositionY";
    private final static String DB_POSITION_Z = "PositionZ";
    private final static String DB_ANGLE_X = "AngleX";
    private final static String DB_ANGLE_Y = "AngleY";
    private final static String DB_ANGLE_Z = "AngleZ";
    private final static String DB_SCALE_X = "ScaleX";
    private final static String DB_SCALE_Y = "ScaleY";
    private final static String DB_SCALE_Z = "ScaleZ";

    /**
     * Selects the QueryLogger instance. It stays -1 unless a creator sets it, which the static
     * creators and deepCopyBranch do only when IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER is true.
     */
    public int databaseIndex = -1;
    
    /**
     * Stores the three Point3f references as given, without copying. The caller's objects
     * therefore become this object's state, and later in-place edits of position and rotation show
     * through them.
     */
    public LightWeightTypeObject(String id, String namedPoint, Point3f position, Point3f rotation,
        Point3f scale, TypeObject type)
    {
        this.id = id;
        this.namedPoint = namedPoint;
        this.rotation = rotation;
        this.position = position;
        this.scale = scale;
        this.type = type;
    }

    /**
     * Gives each object its own fresh points: zero position and rotation, unit scale.
     */
    public LightWeightTypeObject(String id, String namedPoint, TypeObject type)
    {
        this(id, namedPoint, new Point3f(0, 0, 0), new Point3f(0, 0, 0), new Point3f(1, 1, 1), type);
    }

    /**
     * Leaves type null, so tree, persistence and copy methods cannot be used until setType
     * supplies one.
     */
    public LightWeightTypeObject(String id)
    {
        this(id, "", new Point3f(0, 0, 0), new Point3f(0, 0, 0), new Point3f(1, 1, 1), null);
    }

    public String toString()
    {
        return id;
    }

    public String getId()
    {
        return id;
    }

    /**
     * Returns the live object: the position and rotation editor setters change it in place, while
     * the scale setters replace the scale object instead.
     */
    public Point3f getPosition()
    {
        return position;
    }

    public void setPosition(Point3f position)
    {
        this.position = position;
    }

    public Point3f getRotation()
    {
        return rotation;
    }

    public void setRotation(Point3f rotation)
    {
        this.rotation = rotation;
    }

    public Point3f getScale()
    {
        return scale;
    }

    public void setScale(Point3f scale)
    {
        this.scale = scale;
    }

    public TypeObject getType()
    {
        return type;
    }

    public void setType(TypeObject type)
    {
        this.type = type;
    }

    /**
     * Doubles each single quote so the value can sit inside a quoted SQL literal; for example,
     * it's becomes it''s. Null stays null, and the string concatenation around the call then
     * writes the four letters null between the quotes.
     */
    private static String escapeSqlLiteral(String value)
    {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Writes the table and column names literally rather than through the constants. newType must
     * be non-null because its id goes into the query.
     */
    public void setTypeFromEditor(TypeObject newType)
    {
        setType(newType);
        String queryToAdd = "update lw_types set type_id ='" + escapeSqlLiteral(newType.getId())
                            + "' where lw_type_id = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    /**
     * Orders by id with String.compareTo. It throws ClassCastException if o is not a
     * LightWeightTypeObject, and NullPointerException if o is null.
     */
    public int compareTo(Object o)
    {
        return id.compareTo(((LightWeightTypeObject) o).id);
    }

    public String getNamedPoint()
    {
        return namedPoint;
    }

    public String getNamedRotation()
    {
        return namedRotation;
    }

    public String getNamedScale()
    {
        return namedScale;
    }

    public void setNamedRotation(String namedRotation)
    {
        this.namedRotation = namedRotation;
    }

    /**
     * The in-memory field is namedRotation, but the column this logs to is named_angle.
     */
    public void setNamedAngleFromEditor(String namedRotation)
    {
        setNamedRotation(namedRotation);
        String queryToAdd = "update " + DB_TABLE + " set " + DB_NAMED_ANGLE + " = '"
                            + escapeSqlLiteral(namedRotation) + "' where " + DB_LW_TYPE_ID + " = '"
                            + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setNamedScale(String namedScale)
    {
        this.namedScale = namedScale;
    }

    public void setNamedScaleFromEditor(String namedScale)
    {
        setNamedScale(namedScale);
        String queryToAdd = "update " + DB_TABLE + " set " + DB_NAMED_SCALE + " = '" + escapeSqlLiteral(namedScale)
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setNamedPoint(String namedPoint)
    {
        this.namedPoint = namedPoint;
    }

    public void setNamedPointFromEditor(String namedPoint)
    {
        setNamedPoint(namedPoint);
        String queryToAdd = "update " + DB_TABLE + " set " + DB_NAMED_POINT + " = '" + escapeSqlLiteral(namedPoint)
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    /**
     * Changes x of the shared position object in place and logs the float in its Java string form;
     * for example, 2.5f is written as '2.5'.
     */
    public void setPositionXFromEditor(float positionX)
    {
        position.x = positionX;
        String queryToAdd = "update " + DB_TABLE + " set " + DB_POSITION_X + " = '" + positionX
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setPositionYFromEditor(float positionY)
    {
        position.y = positionY;
        String queryToAdd = "update " + DB_TABLE + " set " + DB_POSITION_Y + " = '" + positionY
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setPositionZFromEditor(float positionZ)
    {
        position.z = positionZ;
        String queryToAdd = "update " + DB_TABLE + " set " + DB_POSITION_Z + " = '" + positionZ
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setAngleXFromEditor(float angle)
    {
        // Memory keeps the converted value, while the query stores the angle exactly as given; for
        // example, 90 is logged as '90.0'.
        rotation.x = MathUtilities.convertDegreesIntoRadians(angle);
        String queryToAdd = "update " + DB_TABLE + " set " + DB_ANGLE_X + " = '" + angle
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setAngleYFromEditor(float angle)
    {
        rotation.y = MathUtilities.convertDegreesIntoRadians(angle);
        String queryToAdd = "update " + DB_TABLE + " set " + DB_ANGLE_Y + " = '" + angle
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setAngleZFromEditor(float angle)
    {
        rotation.z = MathUtilities.convertDegreesIntoRadians(angle);
        String queryToAdd = "update " + DB_TABLE + " set " + DB_ANGLE_Z + " = '" + angle
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setScaleXFromEditor(float scaleX)
    {
        // Builds a new Point3f instead of editing the old one, so a Point3f obtained earlier from
        // getScale keeps its old values. From scale (1,1,1), a scaleX of 2 gives a new (2,1,1).
        setScale(new Point3f(scaleX, scale.y, scale.z));
        String queryToAdd = "update " + DB_TABLE + " set " + DB_SCALE_X + " = '" + scaleX
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setScaleYFromEditor(float scaleY)
    {
        setScale(new Point3f(scale.x, scaleY, scale.z));
        String queryToAdd = "update " + DB_TABLE + " set " + DB_SCALE_Y + " = '" + scaleY
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    public void setScaleZFromEditor(float scaleZ)
    {
        setScale(new Point3f(scale.x, scale.y, scaleZ));
        String queryToAdd = "update " + DB_TABLE + " set " + DB_SCALE_Z + " = '" + scaleZ
                            + "' where " + DB_LW_TYPE_ID + " = '" + escapeSqlLiteral(getId()) + "';";
        QueryLogger.getInstance(getDatabaseIndex()).log(queryToAdd);
    }

    /**
     * A new panel is built on every call.
     */
    public JPanel getEditorPanel()
    {
        return new LWTypeViewPanel(this);
    }

    /**
     * With isShowLWTypes on, adds under parentNode a lazily loading node that carries this object;
     * its children are the type's branch, built only when the loader runs. Otherwise the type's
     * branch is attached straight to parentNode, and this object gets no node of its own.
     */
    public void createTreeViewBranch(final DefaultMutableTreeNode parentNode,
        final TreeViewProperties properties)
    {
        if (properties.isShowLWTypes())
        {
            final DefaultMutableTreeNode treeNode = new DefaultMutableTreeNodeLazyLoadChildren(
                new DefaultMutableTreeNodeChildrenLoader()
                {
                    public void loadChildren(DefaultMutableTreeNode currentNode)
                    {
                        createTreeViewBranchChildren(currentNode, properties);
                    }
                });
            treeNode.setUserObject(this);
            parentNode.add(treeNode);
        }
        else
        {
            createTreeViewBranchChildren(parentNode, properties);
        }
    }

    protected void createTreeViewBranchChildren(DefaultMutableTreeNode parentNode,
        final TreeViewProperties properties)
    {
        // Delegates entirely to the type, so the subtree shown for a lightweight type is its
        // type's subtree; type must be non-null.
        type.createTreeViewBranch(parentNode, properties);
    }

    /**
     * Shared result slot for the interactive createNew. The anonymous search callback cannot
     * assign a local variable, so it writes here; being static, it is shared by all calls.
     */
    private static LightWeightTypeObject newLWTypeToCreate;

    /**
     * Asks for an id. A cancelled dialog returns null, and an id already in the world map shows a
     * message and returns null. Otherwise a type search view opens, and its typePicked callback
     * builds, logs and registers the object. The result is non-null only if typePicked ran before
     * SearchView.showView returned.
     */
    public static LightWeightTypeObject createNew(final String fromDatabase)
    {
        // Cleared first so that a result left by an earlier call is never returned.
        newLWTypeToCreate = null;
        final String lwTypeID = IceOptionPane.showInputDialog(DataEditorMainFrame.getInstance(),
            "Enter LW Type ID: ");
        LightWeightTypeObject oldType = Solution.getWorldLightWeightTypes().get(lwTypeID);
        if (lwTypeID != null)
        {
            if (oldType == null)
            {
                SearchView.showView(new TypeSearchView()
                {
                    public void typePicked(TypeObject type)
                    {
                        newLWTypeToCreate = new LightWeightTypeObject(lwTypeID, "",
                            new Point3f(), new Point3f(), new Point3f(1, 1, 1), type);
                        // Only in multi-database mode does the object record its database.
                        // Otherwise it keeps -1, its follow-up updates go to
                        // QueryLogger.getInstance(-1), and the insert still goes to the index of
                        // fromDatabase.
                        if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
                            newLWTypeToCreate.setDatabaseIndex(Solution.getDBIndex(fromDatabase));
                        // Inserts defaults: the id, the picked type's id, an empty named point,
                        // zero position and angles, unit scale, and the text null for named angle
                        // and named scale.
                        String query = "insert into lw_types values (" + "'" + escapeSqlLiteral(lwTypeID) + "',"
                                       + "'" + escapeSqlLiteral(type.getId()) + "'," + "''," + "'" + 0 + "'," + "'"
                                       + 0 + "'," + "'" + 0 + "'," + "'" + 0 + "'," + "'" + 0 + "',"
                                       + "'" + 0 + "'," + "'" + 1 + "'," + "'" + 1 + "'," + "'" + 1
                                       + "'," + "'" + "null" + "'," + "'" + "null" + "');";
                        QueryLogger.getInstance(Solution.getDBIndex(fromDatabase)).log(query);
                        // Replaces the two text null columns with empty strings and sets the
                        // matching fields to empty strings. These updates are logged after the
                        // insert, so they follow the row's creation in the log.
                        newLWTypeToCreate.setNamedAngleFromEditor("");
                        newLWTypeToCreate.setNamedScaleFromEditor("");

                        // Registered last, so the duplicate-id check on the next call sees this
                        // id.
                        Solution.getWorldLightWeightTypes().put(newLWTypeToCreate.getId(),
                            newLWTypeToCreate);
                    }
                }, "Select Type ID: ", "*", DataEditorMainFrame.getInstance());
            }
            else
            {
                IceOptionPane.showMessageDialog(DataEditorMainFrame.getInstance(),
                    "The LightWeightType : " + lwTypeID + " already exists!");
            }
        }

        return newLWTypeToCreate;
    }

    /**
     * Non-interactive variant. It returns null if lwTypeID is null, if the id already exists, or
     * if typeID names no world type. Unlike the interactive version, it logs the insert to the
     * object's own database index.
     */
    public static LightWeightTypeObject createNew(String lwTypeID, String typeID,
        String fromDatabase)
    {
        LightWeightTypeObject lwTypeCreated = null;
        // Raw HashMaps, so the looked-up values are cast.
        HashMap lwTypes = Solution.getWorldLightWeightTypes();
        HashMap types = Solution.getWorldTypes();
        TypeObject type = (TypeObject) types.get(typeID);
        LightWeightTypeObject oldType = (LightWeightTypeObject) lwTypes.get(lwTypeID);

        if (lwTypeID != null)
        {
            if (oldType == null && type != null)
            {
                lwTypeCreated = new LightWeightTypeObject(lwTypeID, "", new Point3f(),
                    new Point3f(), new Point3f(1, 1, 1), type);
                if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
                    lwTypeCreated.setDatabaseIndex(Solution.getDBIndex(fromDatabase));
                String query = "insert into lw_types values (" + "'" + escapeSqlLiteral(lwTypeID) + "'," + "'"
                               + escapeSqlLiteral(type.getId()) + "'," + "''," + "'" + 0 + "'," + "'" + 0 + "'," + "'"
                               + 0 + "'," + "'" + 0 + "'," + "'" + 0 + "'," + "'" + 0 + "'," + "'"
                               + 1 + "'," + "'" + 1 + "'," + "'" + 1 + "'," + "'" + "null" + "',"
                               + "'" + "null" + "');";
                QueryLogger.getInstance(lwTypeCreated.getDatabaseIndex()).log(query);
                lwTypeCreated.setNamedAngleFromEditor("");
                lwTypeCreated.setNamedScaleFromEditor("");
                Solution.getWorldLightWeightTypes()
                    .put(lwTypeCreated.getId(), lwTypeCreated);

            }
        }

        return lwTypeCreated;
    }

    /**
     * For every world option that refers to copyFrom, adds this object with the same minimum,
     * maximum and child index, skipping options that already hold a container for this object. The
     * database name passed on is the one registered for the option's own index.
     */
    public void copyRequiredTypes(LightWeightTypeObject copyFrom)
    {
        HashMap< ? , OptionObject> options = Solution.getWorldOptions();
        for (OptionObject option : options.values())
        {
            if (option.containsReferenceToLightWeightType(copyFrom))
            {
                RequiredChildTypeContainer copyContainer = option
                    .getRequiredChildTypeContainerForLwType(copyFrom);
                if (option.getRequiredChildTypeContainerForLwType(this) == null)
                {
                    option.addRequiredTypeFromEditor(this, copyContainer.getMinimum(),
                        copyContainer.getMaximum(), copyContainer.getChildIndex(),
                        Solution.getDatabasesIndex().get(option.getDatabaseIndex()));
                }
            }
        }
    }

    /**
     * Each row maps column names to strings; the first four columns give the option name, minimum,
     * maximum and child index. Parsing stops at the first bad number, so later values stay 0: min
     * 2, max x, child 3 gives 2, 0, 0. Nothing happens if fewer than four columns are named.
     */
    public void importRequiredTypes(Vector<HashMap> resultList, Vector<String> columnNames)
    {
        OptionObject option;
        if (resultList != null && columnNames.size() > 3)// 0 = typeOption,
                                                         // 1 = Minimum,
                                                         // 2 = Maximum,
                                                         // 3 = Child Index
        {
            Iterator<HashMap> iterator = resultList.iterator();

            while (iterator.hasNext())
            {
                HashMap map = iterator.next();
                String typeOption = (String) map.get(columnNames.elementAt(0));
                String minimumString = (String) map.get(columnNames.elementAt(1));
                String maximumString = (String) map.get(columnNames.elementAt(2));
                String childIndexString = (String) map.get(columnNames.elementAt(3));
                option = Solution.optionObjectByName(typeOption);
                int maximum = 0;
                int minimum = 0;
                int childIndex = 0;
                try
                {
                    minimum = Integer.parseInt(minimumString);
                    maximum = Integer.parseInt(maximumString);
                    childIndex = Integer.parseInt(childIndexString);
                }
                catch(Exception ex)
                {
                    System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,471)["
                                       + ex.getClass() + "]: " + ex.getMessage());
                }
                // Rows whose option name is unknown, or whose option already lists this object in
                // its type list, are skipped.
                if (option == null || option.getTypeList().contains(this))
                    continue;
                option.addRequiredTypeFromEditor(this, minimum, maximum, childIndex,
                    Solution.getDatabasesIndex().get(option.getDatabaseIndex()));
            }
        }
    }

    /**
     * Copies every value through the logged setters, so each of the twelve fields produces its own
     * update query. Rotation values go through convertRadiansIntoDegrees because the angle setters
     * expect the unconverted form.
     */
    public void copyLWTypeValues(LightWeightTypeObject copyFrom)
    {
        setAngleXFromEditor(MathUtilities.convertRadiansIntoDegrees(copyFrom.getRotation().x));
        setAngleYFromEditor(MathUtilities.convertRadiansIntoDegrees(copyFrom.getRotation().y));
        setAngleZFromEditor(MathUtilities.convertRadiansIntoDegrees(copyFrom.getRotation().z));
        setNamedAngleFromEditor(copyFrom.getNamedRotation());
        setNamedPointFromEditor(copyFrom.getNamedPoint());
        setNamedScaleFromEditor(copyFrom.getNamedScale());
        setPositionXFromEditor(copyFrom.getPosition().x);
        setPositionYFromEditor(copyFrom.getPosition().y);
        setPositionZFromEditor(copyFrom.getPosition().z);
        setScaleXFromEditor(copyFrom.getScale().x);
        setScaleYFromEditor(copyFrom.getScale().y);
        setScaleZFromEditor(copyFrom.getScale().z);
    }

    /**
     * Each row holds a field label in the first column and its value in the second. Rows are
     * applied in order, so a repeated label leaves the last value in place.
     */
    public void importLWTypeValues(Vector<HashMap> resultList, Vector<String> columnNames)
    {
        if (resultList != null)
        {
            Iterator<HashMap> iterator = resultList.iterator();
            while (iterator.hasNext())
            {
                HashMap map = iterator.next();
                String field = (String) map.get(columnNames.elementAt(0));
                String value = (String) map.get(columnNames.elementAt(1));
                importLWTypeValues(field, value);
            }
        }
    }

    /**
     * Unknown labels are ignored. A number that fails to parse, including a null value, is
     * reported on standard output and applied as 0. Named values are passed through unparsed.
     */
    private void importLWTypeValues(String field, String value)
    {
        if ("Named Point".equals(field))
        {
            setNamedPointFromEditor(value);
        }
        else if ("Position X".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,531)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setPositionXFromEditor(number);
        }
        else if ("Position Y".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,544)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setPositionYFromEditor(number);
        }
        else if ("Position Z".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,557)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setPositionZFromEditor(number);
        }
        else if ("Named Angle".equals(field))
        {
            setNamedAngleFromEditor(value);
        }
        else if ("Angle X".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,574)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            // The imported number goes through convertRadiansIntoDegrees before the setter
            // converts it again, so it lands in rotation in the form it was read.
            setAngleXFromEditor(MathUtilities.convertRadiansIntoDegrees(number));
        }
        else if ("Angle Y".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,587)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setAngleYFromEditor(MathUtilities.convertRadiansIntoDegrees(number));
        }
        else if ("Angle Z".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,600)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setAngleZFromEditor(MathUtilities.convertRadiansIntoDegrees(number));
        }
        else if ("Named Scale".equals(field))
        {
            setNamedScaleFromEditor(value);
        }
        else if ("Scale X".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,617)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setScaleXFromEditor(number);
        }
        else if ("Scale Y".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,630)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setScaleYFromEditor(number);
        }
        else if ("Scale Z".equals(field))
        {
            float number = 0;
            try
            {
                number = Float.parseFloat(value);
            }
            catch(Exception ex)
            {
                System.out.println("Automatically Generated Exception Log(LightWeightTypeObject.java,643)["
                                   + ex.getClass() + "]: " + ex.getMessage());
            }
            setScaleZFromEditor(number);
        }
    }

    /**
     * Walks the solution's entities breadth first and keeps those whose IceTypedProvisoryAspect
     * refers to this very object; entities without that aspect are skipped. The result follows the
     * walk order and is empty when nothing matches.
     */
    public Collection<IceEntity> getAllImplementingEntities(Solution solution)
    {
        Collection result = new ArrayList();

        for (IceEntity entity : BreadthFirstIceEntityNodeIteration.iterable(solution))
        {
            IceTypedProvisoryAspect typedProvisoryAspect = entity.findAspect(IceTypedProvisoryAspect.class);

            if (typedProvisoryAspect != null)
            {
                if (this.equals(typedProvisoryAspect.getLightweightType()))
                {
                    result.add(entity);
                }
            }
        }

        return result;
    }

    /**
     * Loaded once when the class initialises and shared by every instance.
     */
    public static ImageIcon lwTypeIcon = new ImageIcon(GuiUtilities.createImage(Path.IMAGES_ICONS
                                                                                 + "lwTypeIcon.png"));

    public Icon getIcon()
    {
        return lwTypeIcon;
    }

    public boolean isDeletableFromEditor()
    {
        return false;
    }

    /**
     * Always refuses, and appends its reason to the caller's buffer.
     */
    public boolean isDeletableFromEditor(StringBuffer errorMessage)
    {
        errorMessage.append("Delete not implemented on LightWeightTypeObject");
        return false;
    }

    public void deleteFromEditor()
    {

    }

    public void refreshFromEditor()
    {
        // Reopens this object's view in the main editor frame so it shows the current values.
        DataEditorMainFrame.getInstance().openView(this, false);
    }

    /**
     * Copies this lightweight type into dataGroup under the translated id. A translated id already
     * in dataGroup returns that copy, so repeated references share one object. A translated id
     * already taken in the world map, or this original id listed in blockedTypeGroup, returns
     * null. The type is copied first, and a null type copy means no lightweight type is created.
     */
    public LightWeightTypeObject deepCopyBranch(TextTranslatorContainer translator,
        CoreDataGroup dataGroup, CoreDataGroup blockedTypeGroup, boolean unpackNestedDependencies,
        String fromDatabase, DeepCloneConfiguration configuration)
    {
        LightWeightTypeObject toReturn = null;
        String newID = translator.translateText(getId());
        if (dataGroup.LWTypes.containsKey(newID))
            return dataGroup.LWTypes.get(newID);
        if (!canBeCloned(newID)) // We don't want to make a duplicate if this
                                 // has the same name as an existing LWT.
        {
            return null;
        }
        if (blockedTypeGroup.LWTypes.containsKey(this.getId()))
        {
            return null;
        }
        TypeObject newType = (TypeObject) this.getType().deepCopyBranch(translator, dataGroup,
            blockedTypeGroup, unpackNestedDependencies, fromDatabase, configuration);

        if (newType != null) // If the type is blocked, then we shouldn't
                             // create the LWT.
        {
            toReturn = new LightWeightTypeObject(newID, "", new Point3f(), new Point3f(), new Point3f(1,
                1, 1), newType);
            if(IceBoxApp.IS_MULTIPLE_DATABASE_LOGGER)
                toReturn.setDatabaseIndex(Solution.getDBIndex(fromDatabase));

            // After this point canBeCloned rejects newID, so a later request for the same id is
            // answered only by the dataGroup lookup at the start.
            dataGroup.LWTypes.put(toReturn.getId(), toReturn);
            Solution.getWorldLightWeightTypes().put(toReturn.getId(), toReturn);

            // Inserts the default row; the setters below then overwrite each column with this
            // object's values, one logged update per value. Rotation is converted back before it
            // goes to the angle setters.
            String query = "insert into lw_types values (" + "'" + escapeSqlLiteral(newID) + "'," + "'"
                           + escapeSqlLiteral(newType.getId()) + "'," + "''," + "'" + 0 + "'," + "'" + 0 + "'," + "'"
                           + 0 + "'," + "'" + 0 + "'," + "'" + 0 + "'," + "'" + 0 + "'," + "'" + 1
                           + "'," + "'" + 1 + "'," + "'" + 1 + "'," + "'" + "null" + "'," + "'"
                           + "null" + "');";

            QueryLogger.getInstance(Solution.getDBIndex(fromDatabase)).log(query);
            toReturn.setNamedPointFromEditor(this.getNamedPoint());
            toReturn.setPositionXFromEditor(this.getPosition().x);
            toReturn.setPositionYFromEditor(this.getPosition().y);
            toReturn.setPositionZFromEditor(this.getPosition().z);
            toReturn.setNamedAngleFromEditor(this.getNamedRotation());
            toReturn.setAngleXFromEditor(MathUtilities.convertRadiansIntoDegrees(this.getRotation().x));
            toReturn.setAngleYFromEditor(MathUtilities.convertRadiansIntoDegrees(this.getRotation().y));
            toReturn.setAngleZFromEditor(MathUtilities.convertRadiansIntoDegrees(this.getRotation().z));
            toReturn.setNamedScaleFromEditor(this.getNamedScale());
            toReturn.setScaleXFromEditor(this.getScale().x);
            toReturn.setScaleYFromEditor(this.getScale().y);
            toReturn.setScaleZFromEditor(this.getScale().z);
        }
        return toReturn;
    }

    public boolean canBeCloned(String newName)
    {
        if (Solution.getWorldLightWeightTypes().containsKey(newName))
            return false;
        return true;
    }

    public String removalkey = null;

    /**
     * Deletes only this object's row; its type and any option links are left alone.
     */
    public Vector<String> removeFromDatabase()
    {
        Vector<String> allQueries = new Vector<String>();
        String query = "DELETE FROM " + DB_TABLE + " WHERE lw_type_id = '" + escapeSqlLiteral(getId())
                       + "';";
        allQueries.add(query);

        return allQueries;
    }

    /**
     * Returns no queries if the group already contains this object's type or this object, treating
     * either as already persisted. Otherwise the type's queries come first and this object's
     * insert is appended last, so the type's row is written before this one. The list returned by
     * the type is extended in place.
     */
    public Vector<String> persistToDatabase(CoreDataGroup dataGroupToPersist)
    {
        Vector<String> allQueries = new Vector<String>();

        if (dataGroupToPersist.types.containsValue(this.type)
            || dataGroupToPersist.LWTypes.containsValue(this)) // These have
                                                               // already been
                                                               // persisted.
        {
            return allQueries;
        }
        else
        {
            allQueries = this.type.persistToDatabase(dataGroupToPersist);
            String query = generateCreationQuery();
            allQueries.add(query);
            return allQueries;
        }
    }

    public String generateCreationQuery()
    {
        // Writes the current values in the column order of the other inserts. Rotation is
        // converted back, so the row matches what the angle setters log, and null names become the
        // text null.
        return"insert into " + DB_TABLE + " values ('" + escapeSqlLiteral(this.getId()) + "', '" + escapeSqlLiteral(this.type.getId()) + "', '"
                       + escapeSqlLiteral(this.getNamedPoint()) + "', '" + this.getPosition().x + "', '"
                       + this.getPosition().y + "', '" + this.getPosition().z + "', '"
                       + MathUtilities.convertRadiansIntoDegrees(this.getRotation().x)
                       + "', '" + MathUtilities.convertRadiansIntoDegrees(this.getRotation().y)
                       + "', '" + MathUtilities.convertRadiansIntoDegrees(this.getRotation().z)
                       + "', '" + this.getScale().x + "', '" + this.getScale().y + "', '"
                       + this.getScale().z + "', '" + escapeSqlLiteral(this.getNamedRotation()) + "', '"
                       + escapeSqlLiteral(this.getNamedScale()) + "');";
    }

    /**
     * Distance-like score: lower means more alike, and Integer.MAX_VALUE means second is null. The
     * part of each id from the first underscore at or after index 5 is compared; if either id
     * lacks one, the score starts at 10. Each named field adds ten times the absolute string
     * comparison, 0 if both are null, and 10 if only one is. Example: abcde_x and abcde_y, equal
     * named points, both rotations null and one scale null gives 1 + 0 + 0 + 10 = 11.
     */
    public int compareToAnotherLWType(LightWeightTypeObject second)
    {
        if (second == null)
            return Integer.MAX_VALUE;
        // First pass: name
        int answer = 10;
        int firstUnderscoreIndex = this.getId().indexOf("_", 5);
        int secondUnderscoreIndex = second.getId().indexOf("_", 5);
        if (firstUnderscoreIndex != -1 && secondUnderscoreIndex != -1)
            answer = Math.abs(this.getId().substring(firstUnderscoreIndex).compareTo(second.getId().substring(
                secondUnderscoreIndex)));
        // Second pass: Named point / Named Rotation / Named Scale
        if (this.namedPoint != null && second.namedPoint != null)
        {
            // Taking the absolute value makes the score the same whichever object comes first.
            answer += Math.abs(this.namedPoint.compareTo(second.namedPoint)
                               * 10);
        }
        else if (this.namedPoint == null && second.namedPoint == null)
        {
            answer += 0;
        }
        else
            answer += 10;

        if (this.namedRotation != null && second.namedRotation != null)
        {
            answer += Math.abs(this.namedRotation.compareTo(second.namedRotation)
                               * 10);
        }
        else if (this.namedRotation == null && second.namedRotation == null)
        {
            answer += 0;
        }
        else
            answer += 10;

        if (this.namedScale != null && second.namedScale != null)
        {
            answer += Math.abs(this.namedScale.compareTo(second.namedScale)
                               * 10);
        }
        else if (this.namedScale == null && second.namedScale == null)
        {
            answer += 0;
        }
        else
            answer += 10;
        return answer;
    }
    
    public int getDatabaseIndex()
    {
        return databaseIndex;
    }
    
    public void setDatabaseIndex(int dbIndex)
    {
        this.databaseIndex = dbIndex;
    }
    
    public String getDatabaseNameDefinedIn()
    {
        // Looks up the index in Solution's map of databases; an index with no entry gives Unknown.
        String result = Solution.getDatabasesIndex().get(getDatabaseIndex());
        if(result == null)
            result = "Unknown";
        return result;
    }

    public void collectOptionsInTree(Collection<OptionObject> result)
    {
        // Adds the options reachable from the type into result, and does nothing when type is
        // null.
        if(this.type != null)
        {
            this.type.collectOptionsInTree(result);
        }
    }
}
