package com.dalmedex.icebox.icecore.notifications;

import com.dalmedex.icebox.icecore.notifications.ui.IceAuthoredNotificationViewWrapper;

import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.swing.JOptionPane;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.lanmerex.xmlFiles.XMLWriter;
import net.lanmerex.xmlFiles.XmlFileUtilities;
import net.dalmedex.icebox.utilities.Element;
import net.dalmedex.icebox.utilities.Node;
import net.dalmedex.icebox.utilities.NodeList;
import net.dalmedex.icebox.utilities.Path;

/**
 * Utility methods for loading and saving authored notifications to and from a
 * specified location.
 *
 */
public class AuthoredNotificationUtilities {

    private static final String ROOT = "IceAuthoredNotification";

    /**
     * Element names shared by load and save, so renaming one changes the file format. Layout:
     * IceAuthoredNotification > Fields (id, name, authdesc, catalog, warninglevel, logic) and
     * References > class, type, option, each holding numbered children such as class0, class1.
     */
    private static final String FIELDS = "Fields", REFERENCES = "References",
            ID = "id", NAME = "name", AUTH_DESC = "authdesc",
            CATALOG = "catalog", WARNING_LEVEL = "warninglevel",
            LOGIC_EXPRESSION = "logic", CLASS_TYPE = "class",
            TYPE_TYPE = "type", OPTION_TYPE = "option";
    // FIELDS
    // --- ID -> values
    // --- Name -> values
    // --- AuthDesc -> values
    // --- Catalog -> values
    // --- WarningLevel -> values
    // --- LogicExpression -> values
    // REFERENCES
    // --- CLASS -> values
    // --- TYPE -> values
    // --- OPTION -> values
    /** The extension used for an authored notification file. **/
    public final static String AUTHORED_NOTIFICATION_EXTENSION = ".notif";

    /**
     * Gets all notifications from the library and creates a list of
     * {@linkplain IceAuthoredNotificationViewWrapper}s. This method does not
     * destroy or modify the library's copy of the original objects.
     * 
     * @return a list of {@linkplain IceAuthoredNotificationViewWrapper}.
     */
    public static List<IceAuthoredNotificationViewWrapper> getAllNotifications() {
        // Get the notifications from the library.
        WarningDefinitionLibrary library = WarningDefinitionLibrary.instance();

        // A notification listed under several keys, or under more than one reference kind, yields
        // one wrapper per key, so the same notification can appear several times in this list.
        List<IceAuthoredNotificationViewWrapper> returnList = new ArrayList<IceAuthoredNotificationViewWrapper>();

        Map<String, Set<IceAuthoredNotification>> modClasses = library.getAuthoredClassReferences();
        for (Entry<String, Set<IceAuthoredNotification>> modClass : modClasses.entrySet()) {
            for (IceAuthoredNotification notification : modClass.getValue()) {
                // Make a notification wrapper from it.
                IceAuthoredNotificationViewWrapper wrapper = new IceAuthoredNotificationViewWrapper(
                        modClass.getKey(), AuthoredNotificationReference.CLASS,
                        notification);
                returnList.add(wrapper);
            }
        }

        Map<String, Set<IceAuthoredNotification>> modTypes = library.getAuthoredTypeReferences();
        for (Entry<String, Set<IceAuthoredNotification>> modType : modTypes.entrySet()) {
            for (IceAuthoredNotification notification : modType.getValue()) {
                // Make a notification wrapper from it.
                IceAuthoredNotificationViewWrapper wrapper = new IceAuthoredNotificationViewWrapper(
                        modType.getKey(), AuthoredNotificationReference.TYPE,
                        notification);
                returnList.add(wrapper);
            }
        }
        Map<String, Set<IceAuthoredNotification>> modOptions = library.getAuthoredOptionReferences();
        for (Entry<String, Set<IceAuthoredNotification>> modOption : modOptions.entrySet()) {
            for (IceAuthoredNotification notification : modOption.getValue()) {
                // Make a notification wrapper from it.
                IceAuthoredNotificationViewWrapper wrapper = new IceAuthoredNotificationViewWrapper(
                        modOption.getKey(), AuthoredNotificationReference.OPTION,
                        notification);
                returnList.add(wrapper);
            }
        }

        // Sort the list by catalog, then by name.
        Collections.sort(returnList,
                new Comparator<IceAuthoredNotificationViewWrapper>() {
                    @Override
                    public int compare(
                            IceAuthoredNotificationViewWrapper one,
                            IceAuthoredNotificationViewWrapper two) {

                        // Catalogs and names must be non-null because equals and compareTo are
                        // called on them. The comparison is case-sensitive, so "Zeta" sorts before
                        // "alpha". Collections.sort is stable, so wrappers with equal catalog and
                        // name keep the class, type, option order built above.
                        String oneCatalog = one.getCatalog();
                        String twoCatalog = two.getCatalog();
                        if (oneCatalog.equals(twoCatalog)) {
                            String oneName = one.getName();
                            String twoName = two.getName();
                            return oneName.compareTo(twoName);
                        } else {
                            return oneCatalog.compareTo(twoCatalog);
                        }
                    }
                });

        return returnList;
    }

    /**
     * Takes in an {@linkplain Element} pulled from a file and constructs an
     * {@linkplain IceAuthoredNotification} from it. It will also add all of the
     * references to be discovered by the refreshing mechanism to the correct
     * list.
     * 
     * @param root
     *            - the root node to pull all of the data from.
     * @param classReferences
     *            - the {@linkplain List} of class references to add to.
     * @param typeReferences
     *            - the {@linkplain List} of type references to add to.
     * @param optionReferences
     *            - the {@linkplain List} of option references to add to.
     * @return the {@linkplain IceAuthoredNotification} loaded from the file.
     */
    public static IceAuthoredNotification loadNotificationFromXML(Element root,
            List<String> classReferences, List<String> typeReferences,
            List<String> optionReferences) {
        // We have to load the data for the fields.
        Node fields = XmlFileUtilities.findChildNodeByName(FIELDS, root);
        // Fields are looked up by element name, so their order in the file does not matter.
        Node id = XmlFileUtilities.findChildNodeByName(ID, fields);
        Node name = XmlFileUtilities.findChildNodeByName(NAME, fields);
        Node catalog = XmlFileUtilities.findChildNodeByName(CATALOG, fields);
        Node authorDesc = XmlFileUtilities.findChildNodeByName(AUTH_DESC,
                fields);
        Node warningLevel = XmlFileUtilities.findChildNodeByName(WARNING_LEVEL,
                fields);
        Node logicExpression = XmlFileUtilities.findChildNodeByName(
                LOGIC_EXPRESSION, fields);

        // Also we have to load the references into their respective lists of all.
        Node references = XmlFileUtilities.findChildNodeByName(REFERENCES, root);
        // Load the classes.
        Node classReferenceNode = XmlFileUtilities.findChildNodeByName(
                CLASS_TYPE, references);
        // References are appended to the caller's lists before any field is parsed. A non-numeric
        // id makes Integer.parseInt throw NumberFormatException, and the references added so far
        // stay in those lists.
        Node typeReferenceNode = XmlFileUtilities.findChildNodeByName(
                TYPE_TYPE, references);
        Node optionReferenceNode = XmlFileUtilities.findChildNodeByName(
                OPTION_TYPE, references);

        // Load the references
        // Class.
        loadReferences(classReferenceNode, CLASS_TYPE, classReferences);
        // Type.
        loadReferences(typeReferenceNode, TYPE_TYPE, typeReferences);
        // Option.
        loadReferences(optionReferenceNode, OPTION_TYPE, optionReferences);

        // Fill in the field values.
        int idVal = Integer.parseInt(id.getNodeValue());
        String nameVal = name.getNodeValue();
        String catalogVal = catalog.getNodeValue();
        String authorDescVal = authorDesc.getNodeValue();
        // Reads back the text that saving writes with getLevelString.
        WarningLevel levelVal = WarningReason.getWarningLevel(warningLevel.getNodeValue());
        String logicVal = logicExpression.getNodeValue();

        // The constructor takes id, name, level, author description, catalog, then logic, which is
        // not the order of the fields in the file.
        return new IceAuthoredNotification(idVal, nameVal, levelVal,
                authorDescVal, catalogVal, logicVal);
    }

    /**
     * Saves the specified {@linkplain IceAuthoredNotification} to the
     * specified {@linkplain File} using the specified {@linkplain List}s for
     * each type of reference.
     * 
     * @param parent
     *            - the dialog used for showing error messages.
     * @param classReferences
     *            - the list of class references.
     * @param typeReferences
     *            - the list of type references.
     * @param optionReferences
     *            - the list of option references.
     * @param saveFile
     *            - the {@linkplain File} to save to.
     * @param note
     *            - the {@linkplain IceAuthoredNotification} to save.
     * @return true if the save was successful, false otherwise.
     */
    public static boolean saveNotificationToFile(Dialog parent,
            List<String> classReferences, List<String> typeReferences,
            List<String> optionReferences, File saveFile,
            IceAuthoredNotification note) {

        // String representations of things.
        String id = Integer.toString(note.getWarningNumber());
        String name = note.getName();
        String authorDesc = note.getAuthorDescription();
        String catalog = note.getCatalogDefinedIn();
        String warningLevel = note.getWarningLevel().getLevelString();
        String logicExpression = note.getLogicExpression();

        BufferedWriter writer = null;
        FileWriter fileWriter = null;
        // FileWriter replaces any existing content of saveFile, so saving again overwrites the
        // previous file.
        try {
            // Get started!
            fileWriter = new FileWriter(saveFile);
            XMLWriter xmlWriter = new XMLWriter(fileWriter);

            // Root.
            xmlWriter.writeElement(ROOT);
            // Loads of fields.
            xmlWriter.writeElement(FIELDS);
            xmlWriter.writeTextElement(ID, id);
            xmlWriter.writeTextElement(NAME, name);
            xmlWriter.writeTextElement(AUTH_DESC, authorDesc);
            xmlWriter.writeTextElement(CATALOG, catalog);
            xmlWriter.writeTextElement(WARNING_LEVEL, warningLevel);
            xmlWriter.writeTextElement(LOGIC_EXPRESSION, logicExpression);
            xmlWriter.closeElement(FIELDS);
            // And the references.
            xmlWriter.writeElement(REFERENCES);
            // Classes.
            xmlWriter.writeElement(CLASS_TYPE);
            // Children are numbered per group, so two classes give class0 and class1. Loading
            // ignores these names and reads children in document order, so list order survives a
            // save and load.
            int i = 0;
            for (String clazz : classReferences) {
                xmlWriter.writeTextElement(CLASS_TYPE + Integer.toString(i),
                        clazz);
                i++;
            }
            xmlWriter.closeElement(CLASS_TYPE);
            // Types.
            xmlWriter.writeElement(TYPE_TYPE);
            int j = 0;
            for (String type : typeReferences) {
                xmlWriter.writeTextElement(TYPE_TYPE + Integer.toString(j),
                        type);
                j++;
            }
            xmlWriter.closeElement(TYPE_TYPE);
            // Options.
            xmlWriter.writeElement(OPTION_TYPE);
            int k = 0;
            for (String option : optionReferences) {
                xmlWriter.writeTextElement(OPTION_TYPE + Integer.toString(k),
                        option);
                k++;
            }
            xmlWriter.closeElement(OPTION_TYPE);
            xmlWriter.closeElement(REFERENCES);
            // Close.
            xmlWriter.closeElement(ROOT);

            xmlWriter.closeDocument(true);
        } catch (IOException ioe) {
            // JOptionPane cannot show a dialog without a display, so headless runs only get the
            // stack trace and the false result.
            if (!GraphicsEnvironment.isHeadless()) {
                JOptionPane.showMessageDialog(parent,
                        "Error writing notification to disk.");
            }

            ioe.printStackTrace();

            return false;
        } finally {
            // Close up shop.
            try {
                if (writer != null) {
                    writer.close();
                }

                // Closed in finally so the handle is released on both success and failure. A
                // failure while closing is only printed, and a completed write still returns true.
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Adds the values of all child nodes of the specified node to the
     * specified references list.
     * 
     * @param list
     *            - the node holding the references.
     * @param refName
     *            - the name of the references being loaded.
     * @param references
     *            - the list to add all of the loaded references to.
     */
    private static void loadReferences(Node list, String refName,
            List<String> references) {
        // A missing group node, or one with no children, adds nothing, so the caller's list may
        // stay empty.
        if (list != null) {
            NodeList elementList = list.getChildNodes();
            if (elementList != null) {
                for (int i = 0; i < elementList.getLength(); i++) {
                    Node elem = elementList.item(i);
                    // Every child is taken in document order, whatever its element name.
                    references.add(elem.getNodeValue());
                }
            }
        }
    }

    /**
     * Saves the specified authored notification to disk using the
     * "getCatalogDefinedIn" method to get the path needed from the installation
     * directory, and saving it into that path. The one thing backing this method
     * is that the catalog path set in the notification itself needs to make
     * sense. If for some reason this method is being called and the file will
     * not save, take a look to see if anything has overwritten the catalog path.
     * 
     * If the path does not exist, it is created.
     * 
     * @param dialog
     *            - the parent dialog to show dialogs off of it.
     * @param notif
     *            - the {@linkplain IceAuthoredNotification} to save.
     * @param classReferences
     *            - the references for classes.
     * @param typeReferences
     *            - the references for types.
     * @param optionReferences
     *            - the references for options.
     * @return true if the save was successful, false otherwise.
     */
    public static boolean saveAuthoredNotification(Dialog dialog,
            IceAuthoredNotification notif, List<String> classReferences,
            List<String> typeReferences, List<String> optionReferences) {
        // Make sure the directory exists.
        String defPath = notif.getCatalogDefinedIn();
        // Base path and catalog are joined by plain concatenation, so any separator between them
        // must already be part of one of them. mkdirs also creates missing parents. If the
        // directory cannot be made, the failure shows up when the file is opened for writing.
        File directory = new File(Path.AUTHORED_NOTIFICATIONS + defPath);
        if (!directory.exists()) {
            directory.mkdirs();
        }

        // Build the file name from the notification's number and name.
        String notifNumber = Integer.toString(notif.getWarningNumber());
        // For example, number 12 and name "Door Gap" give "12_Door Gap.notif". Two notifications
        // with the same number and name in one catalog write to the same file.
        String fileName = notifNumber + "_" + notif.getName()
                + AUTHORED_NOTIFICATION_EXTENSION;

        return saveNotificationToFile(dialog, classReferences, typeReferences,
                optionReferences, new File(directory, fileName), notif);
    }
}
