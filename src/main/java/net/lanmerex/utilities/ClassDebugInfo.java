/*
 * Reports debugging statistics about the entity tree under a Solution: how many instances of each
 * runtime class it holds, how often they were solved and how much solve time they used.
 * gatherClassInfo walks the tree depth-first and folds every node into one EntityInstanceInfo per
 * class, kept in a LinkedHashMap. The three print methods write these entries to standard output
 * in discovery order, by descending solve time or by descending instance count. Each print method
 * then checks solve times across the tree and shows any inconsistencies in a warning dialog.
 * showEntityClassInfo lets the user look up one class by name, summarise its instances and
 * optionally mark them all selected.
 */
package net.lanmerex.utilities;

import java.awt.Component;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.Vector;

import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TransformableEntity;

public class ClassDebugInfo
{
    /**
     * Collects warnings from the whole tree rooted at the solution and shows them in one dialog;
     * nothing appears when every time is consistent. The TreeSet keeps the warnings sorted as
     * strings and drops exact duplicates.
     */
    private static void verifyConsistencyOfTotalSolveTime ( Solution s, Component parent )
    {
        TreeSet warnings = new TreeSet();
        verifyTimeConsistency(s, warnings);
        
        if(!warnings.isEmpty())
        {
            IceOptionPane.showMessageDialog(parent, getStringList(warnings), "Warning", IceOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Joins the elements' toString values, each preceded by a newline and two spaces, so an empty
     * collection yields an empty string. Example: {"A", "B"} gives "\n  A\n  B".
     */
    private static String getStringList(Collection warnings)
    {
        String message = "";
        for (Iterator iterator = warnings.iterator(); iterator.hasNext();)
        {
            message += "\n  " + iterator.next();
        }
        
        return message;
    }

    /**
     * Compares a node's own total solve time with the sum of its direct children's totals, then
     * recurses into every child so the whole subtree is checked depth-first.
     */
    private static void verifyTimeConsistency(EntityObject obj, TreeSet warnings)
    {
        long totalSolveTime = obj.getTotalSolveTime();
        long totalChildrenTime = 0;
        
        // getChildren is called again for the recursion below, so each call must hand back a fresh
        // iterator.
        for (Iterator iterator = obj.getChildren(); iterator.hasNext();)
        {
            EntityObject child  = (EntityObject)iterator.next();
            totalChildrenTime += child.getTotalSolveTime();
        }

        // A value of -1 marks a node without time data; such a node is reported and is not
        // compared with its children.
        if (totalSolveTime == -1)
        {            
            warnings.add("\nClass has no time information: " + obj.getClass());
        }
        else if (totalChildrenTime > totalSolveTime)
        {
            // Times are divided by 1,000,000 before the ms label, so they are held as nanoseconds.
            // Example: an own time of 5,000,000 with children of 3,000,000 and 4,000,000 sums to
            // 7,000,000 and gives "By: 2 ms".
            warnings.add("\nChildren solve time is larger than solve time for: " + obj.getClass() + " hashcode: " + obj.hashCode() + " By: " + (totalChildrenTime - totalSolveTime) / 1000000 + " ms");
        }
        
        for (Iterator iterator = obj.getChildren(); iterator.hasNext();)
        {
            EntityObject child  = (EntityObject)iterator.next();
            verifyTimeConsistency(child, warnings);
        }
    }

    /**
     * Prints one line per class found under the solution, in the order each class was first met
     * during the depth-first walk, then runs the solve-time check.
     */
    public static void printAllEntityClassInformation(Solution currentSolution, Component parent)
    {
        // The LinkedHashMap keeps insertion order, which is what gives this report its discovery
        // order.
        Map classMap = new LinkedHashMap();
        gatherClassInfo(classMap, currentSolution, "");

        System.out.println("*****************************************All Classes under solution***********************************");
        for (Iterator iter = classMap.keySet().iterator(); iter.hasNext(); )
        {
            Class key = (Class)iter.next();            
            EntityInstanceInfo info = (EntityInstanceInfo)classMap.get(key);
            
            System.out.println(info);
        }
        
        System.out.println("***********************************************************************************************************************");
        
        verifyConsistencyOfTotalSolveTime(currentSolution, parent);
    }
    
    /**
     * Same report as printAllEntityClassInformation, but ordered from the largest summed solve
     * time to the smallest.
     */
    public static void printAllEntityClassInformationSortedByTotalSolveTime(Solution currentSolution, Component parent)
    {
        Map classMap = new LinkedHashMap();
        gatherClassInfo(classMap, currentSolution, "");

        Vector sortedInfo = new Vector();


        for (Iterator iterator = classMap.values().iterator(); iterator.hasNext();)
        {
            EntityInstanceInfo info = (EntityInstanceInfo)iterator.next();
            // addBySolveTime returns false when the entry is not larger than any entry already
            // placed, so it goes at the end.
            if(!addBySolveTime(info, sortedInfo))
            {
                sortedInfo.add(info);
            }
        }


        System.out.println("*****************************************All Classes under solution***********************************");
        for (Iterator iter = sortedInfo.iterator(); iter.hasNext(); )
        {
            EntityInstanceInfo info = (EntityInstanceInfo)iter.next();

            System.out.println(info);

        }

        System.out.println("***********************************************************************************************************************");
        
        verifyConsistencyOfTotalSolveTime(currentSolution, parent);
    }
    
    /**
     * Same report, ordered from the most instances of a class to the fewest.
     */
    public static void printAllEntityClassInformationSortedByClassCount(Solution currentSolution, Component parent)
    {
        Map classMap = new LinkedHashMap();
        gatherClassInfo(classMap, currentSolution, "");

        Vector sortedInfo = new Vector();


        for (Iterator iterator = classMap.values().iterator(); iterator.hasNext();)
        {
            EntityInstanceInfo info = (EntityInstanceInfo)iterator.next();
            if(!addByClassCount(info, sortedInfo))
            {
                sortedInfo.add(info);
            }
        }


        System.out.println("*****************************************All Classes under solution***********************************");
        for (Iterator iter = sortedInfo.iterator(); iter.hasNext(); )
        {
            EntityInstanceInfo info = (EntityInstanceInfo)iter.next();

            System.out.println(info);
        }

        System.out.println("***********************************************************************************************************************");
        
        verifyConsistencyOfTotalSolveTime(currentSolution, parent);
    }
    

    /**
     * Returns the length of the longest Class.toString text among the entries, or 0 for an empty
     * vector.
     */
    private static int findLongestClassName(Vector sortedInfo)
    {
        int longestName = 0;
        for (Iterator iterator = sortedInfo.iterator(); iterator.hasNext();)
        {
            EntityInstanceInfo info = (EntityInstanceInfo)iterator.next();
            String name = info.entityClass.toString();
            if(name.length() > longestName)
            {
                longestName = name.length();
            }
        }
        
        return longestName;
    }

    /**
     * Pads with spaces up to the given length, after the text when after is true and before it
     * otherwise; text that is already that long is returned unchanged. Example: ("ab", 4, true)
     * gives "ab  ".
     */
    private static String fillString(String string, int length, boolean after)
    {
        String str = string;
        while(str.length() < length)
        {
            if(after)
            {
                str += " ";
            }
            else
            {
                str = " " + str;
            }
        }

        return str;
    }

    /**
     * One insertion-sort step that keeps the vector in descending totalSolveTime order. The strict
     * comparison puts an entry after existing equal ones, so ties keep their map order. Example:
     * with times [50, 30], inserting 40 lands at index 1 and gives [50, 40, 30]; inserting 10
     * returns false and the caller appends it.
     */
    private static boolean addBySolveTime (EntityInstanceInfo info, Vector sortedInfo)
    {
        for (int i = 0; i < sortedInfo.size(); i++)
        {
            EntityInstanceInfo currentInfo = (EntityInstanceInfo)sortedInfo.get(i);

            if(info.totalSolveTime > currentInfo.totalSolveTime)
            {
                sortedInfo.add(i, info);
                return true;
            }
        }

        return false;
    }
    
    /**
     * Same insertion step as addBySolveTime, keyed on instance count instead of solve time.
     */
    private static boolean addByClassCount (EntityInstanceInfo info, Vector sortedInfo)
    {
        for (int i = 0; i < sortedInfo.size(); i++)
        {
            EntityInstanceInfo currentInfo = (EntityInstanceInfo)sortedInfo.get(i);

            if(info.count > currentInfo.count)
            {
                sortedInfo.add(i, info);
                return true;
            }
        }

        return false;
    }
    

    /**
     * Depth-first fold of every node into the per-class entry keyed by its runtime class. The tab
     * prefix grows by "|  " per level, but only the value seen at the first instance of a class is
     * stored.
     */
    private static void gatherClassInfo(Map classMap, EntityObject object, String tabString)
    {
        EntityInstanceInfo classInfo = (EntityInstanceInfo)classMap.get(object.getClass());
        if (classInfo == null)
        {
            // The first instance seeds the count at 1 and flags the entry when its time is -1.
            classInfo = new EntityInstanceInfo(object.getClass(), tabString, 1, object.getTotalSolveTime(), object.getTotalNumSolvedForTimeDebug(), object.getTotalSolveTime() == -1);
            classMap.put(object.getClass(), classInfo);
        }
        else
        {
            classInfo.count++;
            // Once any instance lacks time data the flag stays set; the -1 is still added to the
            // sum, but toString then prints the not-recorded note instead of the time.
            if(object.getTotalSolveTime() == -1) classInfo.invalidCount = true;
            classInfo.totalSolveTime += object.getTotalSolveTime();
            classInfo.timesSolved += object.getTotalNumSolvedForTimeDebug();
        }

        Iterator childrenIter = object.getChildren();
        while (childrenIter.hasNext())
        {
            EntityObject child = (EntityObject)childrenIter.next();
            gatherClassInfo(classMap, child, tabString + "|  ");
        }
    }
    
    /**
     * Walks the solution breadth-first and returns the first class whose fully qualified name ends
     * with the given text, checking each node's own class and then its superclasses; returns null
     * when none matches. Because the match is a suffix test, "Wall" would match both "a.b.Wall"
     * and "a.b.StoneWall", whichever is met first.
     */
    private static Class getClassFromName(String className, Solution currentSolution)
    {
        Iterator solutionIterator = new EnumerationIterator(currentSolution.breadthFirstEnumeration());
        while (solutionIterator.hasNext())
        {
            Object child = solutionIterator.next();
            
            Class foundClass = checkClassStructueForClassName(child.getClass(), className);
            if(foundClass != null)
            {
                return foundClass;
            }
        }
        
        return null;
    }

    /**
     * Climbs from instanceClass toward Object, stopping when getSuperclass returns null.
     */
    private static Class checkClassStructueForClassName(Class instanceClass, String className)
    {
        while(instanceClass != null)
        {
            if(instanceClass.getName().endsWith(className))
            {
                return instanceClass;
            }
            instanceClass = instanceClass.getSuperclass();
        }
        
        return null;
    }

    /**
     * Asks for a class name, then shows a summary dialog of that class's instances: summed solve
     * time, instance count, the concrete class names found, and the classes of their parents and
     * children. Cancelling the input dialog does nothing.
     */
    public static void showEntityClassInfo(Solution currentSolution, Component parent)
    {
        String classToShow = IceOptionPane.showInputDialog(parent, "Enter class to show info: ");
        if(classToShow != null)
        {
            Class foundClass = getClassFromName(classToShow, currentSolution);
            if(foundClass != null)
            {
                long totalSolveTime = 0;
                long numInstances = 0;
                TreeSet parentClasses = new TreeSet();
                TreeSet childClasses = new TreeSet();
                TreeSet classesToShow = new TreeSet();
                EntityObject selectedInstance = null;
                
                // TypeIterator is given the found class to narrow the breadth-first walk; the loop
                // counts and inspects whatever it yields.
                Iterator iterator = new TypeIterator(new EnumerationIterator(currentSolution.breadthFirstEnumeration()), foundClass);
                for (; iterator.hasNext();)
                {
                    EntityObject instance = (EntityObject)iterator.next();
                    
                    // The root has no parent entity, so it adds no parent class.
                    if(instance.getParentEntity() != null)
                    {
                        parentClasses.add(instance.getParentEntity().getClass().getName());
                    }
                    classesToShow.add(instance.getClass().getName());
                    for (Iterator iterator2 = instance.getChildren(); iterator2.hasNext();)
                    {
                        Object child = iterator2.next();
                        if(child != null)
                        {
                            childClasses.add(child.getClass().getName());
                        }
                    }
                            
                            
                    if(totalSolveTime != -1)
                    {
                        totalSolveTime += instance.getTotalSolveTime(); 
                    }
                    numInstances++;
                }
                
                // The option indexes matter below: 0 selects all instances, 1 just closes, and 2
                // starts a new search.
                String[] options = {"Set all instances selected", "OK", "Search Another Class"};
                int result = IceOptionPane.showOptionDialog(parent, 
                        "Information for: " + foundClass +
                        "\n\nTotal solve time since last reset: " + (totalSolveTime != -1? (totalSolveTime/1000000) + " ms" : "Not recorded") +
                        "\nInstances: " + numInstances +
                        "\nClasses: " + getStringList(classesToShow) +
                        "\nParent Classes: " + getStringList(parentClasses) +
                        "\nChild Classes: " + getStringList(childClasses), 
                                    "Entity Class Info", IceOptionPane.YES_NO_OPTION, IceOptionPane.INFORMATION_MESSAGE, null, options, options[1]);
                if(result == 0)
                {
                    // Selection is set across the whole tree first, and only then are selection
                    // events fired, once.
                    setClassInstancesSelected(currentSolution, foundClass);
                    currentSolution.fireSelectionEvents();
                }
                else if(result == 2)
                {
                    // A new search is a fresh recursive call, which prompts for another name.
                    showEntityClassInfo(currentSolution, parent);
                }
            }
            else
            {
                boolean done = false;
                while(!done)
                {
                    String[] options = {"OK", "Search Another Class"};
                    // done is set before the dialog, so the loop body runs once; choosing "Search
                    // Another Class" (index 1) starts a new search by recursion.
                    done = true;
                    if(IceOptionPane.showOptionDialog(parent, "Cannot find any instance of class: " + classToShow + " in solution",
                                    "No Class in Solution", IceOptionPane.YES_NO_OPTION, IceOptionPane.ERROR_MESSAGE, null, options, options[0])==1)
                    {
                        showEntityClassInfo(currentSolution, parent);
                    }
                }
            }
        }
    }
    
    /**
     * Recursively marks every node whose class is theClass or a subclass of it, provided the node
     * is a TransformableEntity; other nodes are skipped, but their children are still visited.
     */
    private static void setClassInstancesSelected(EntityObject entity, Class theClass)
    {
        if(theClass.isAssignableFrom(entity.getClass()))
        {
            if (entity instanceof TransformableEntity)
            {
                ((TransformableEntity)entity).setSelected(true);
            }
        }
        
        for (Iterator iterator = entity.getChildren(); iterator.hasNext();)
        {
            EntityObject child = (EntityObject)iterator.next();
            
            setClassInstancesSelected(child, theClass);
        }
    }
    
    /**
     * Per-class accumulator built by gatherClassInfo: the instance count, summed solve time,
     * summed solve count, and whether any instance lacked time data.
     */
    private static class EntityInstanceInfo
    {
        Class entityClass;
        String tab;
        int count;
        long totalSolveTime;
        int timesSolved;
        boolean invalidCount;

        EntityInstanceInfo(Class entityClass, String tab, int count, long totalSolveTime, int timesSolved, boolean invalidCount)
        {
            this.entityClass = entityClass;
            this.tab = tab;
            this.count = count;
            this.totalSolveTime = totalSolveTime;
            this.timesSolved = timesSolved;
            this.invalidCount = invalidCount;
        }

        @Override
        public String toString()
        {
            // Pads the class name to 100 characters and the count and solve fields to 20 each so
            // that lines form columns; the time is printed in ms after dividing by 1,000,000,
            // unless a missing time was seen.
            return fillString(entityClass + ": ", 100, true) + fillString("entities: " + count, 20, true) + fillString("Times solved: " + timesSolved, 20, true) +
                    (invalidCount ? " Time was not recorded!" : "Total solve time since last reset:" + (totalSolveTime/1000000) + " ms");
        }
    }
}
