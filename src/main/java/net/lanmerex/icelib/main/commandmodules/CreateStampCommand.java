/*
 * Turns the current selection of a solution into a typical stamp and adds it to the palette tree.
 * doAction first builds a solved copy with createTypicalSolution and then obtains an icon: the one
 * passed in, an image the user picks in dev mode, or a rendering of the copy. setTypicalIcon then
 * marks the copy as a typical, works out its .ite and .jpg file locations from the container's
 * path and name, creates the stamp through a session or all-sessions broker and fires
 * library-changed events. The query flag is false only for the constructor that takes an image,
 * and it decides whether plugin save adapters and the reflective-defaults dialog are consulted.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.awt.Component;
import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.vecmath.Point3f;

import net.lanmerex.IceApp;
import net.lanmerex.icebox.IceBoxApp;
import net.lanmerex.icebox.canvas2d.Render2DPrint;
import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.EntityObject;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.attributes.UserStringAttribute;
import net.lanmerex.utilities.GuiUtilities;
import net.lanmerex.utilities.IEExpertUtilities;
import net.lanmerex.utilities.IceOptionPane;
import net.lanmerex.utilities.MathUtilities;
import net.dalmedex.icebox.palette.CoreFrameFactory;
import net.dalmedex.icebox.palette.PaletteTree;
import net.dalmedex.icebox.palette.Stamp;
import net.dalmedex.icebox.palette.brokers.ITEStampBroker;
import net.dalmedex.icebox.palette.brokers.SessionStampBroker;
import net.dalmedex.icebox.palette.createstamp.IteStampContainer;
import net.dalmedex.icebox.palette.utilities.ProductPaletteUtilities;
import net.dalmedex.icecore.basemodule.baseclasses.utilities.EntityProxyUtilities;
import net.dalmedex.icecore.plugin.PluginManager;
import net.dalmedex.icecore.plugin.systemInterfaces.SaveTypicalAdapter;

import org.apache.log4j.Logger;

public class CreateStampCommand extends Command
{
    private static Logger logger = Logger.getLogger(CreateStampCommand.class);
    
    protected IteStampContainer iteContainer;                // container for user input
    protected Component parent;                              // parent for the dialogs
    
    private Image solIcon = null;
    private boolean query = true;                 // specifies whether to query user (via a dialog) for necessary typical creation information.  
    /**
     * Set only through the four-argument constructor; when true, createStampIcon first asks the
     * user for an image file.
     */
    private boolean isDev = false;

    /**
     * Use this when you want to create a stamp without querying the user for details.
     * @param solution
     * @param iteContainer An IteStampContainer containing stamp details
     * @param solIcon An Image to use for the stamp icon
     */
    public CreateStampCommand(Solution solution, IteStampContainer iteContainer, Image solIcon)
    {
        super(solution, true);
        this.iteContainer = iteContainer;
        this.solIcon = solIcon;
        query = false;
    }

    /**
     * Use this constructor when you want to query the user for the stamp details and image
     * @param solution
     * @param iteContainer an IteStampContainer to hold user info
     * @param parent the parent AWT component (null is ok)
     */
    public CreateStampCommand(Solution solution, IteStampContainer iteContainer, Component parent)
    {
       // Delegates with isDev false, so the icon is always rendered from the solution rather than
       // picked from a file.
       this(solution, iteContainer, parent, false);
    }

    public CreateStampCommand(Solution solution, IteStampContainer iteContainer, Component parent, boolean isDev)
    {
        super(solution, true);
        this.iteContainer = iteContainer;
        this.parent = parent;
        query = true;
        this.isDev = isDev;
    }
    
    @Override
    protected boolean doAction()
    {

       Solution clonedSolution = createTypicalSolution();
       if (clonedSolution != null)
       {
           // A provided icon is used as is; otherwise one is made from the clone, and a null icon
           // ends the command with false and no stamp created.
           if (solIcon == null)
               solIcon = createStampIcon(clonedSolution);
           
           if (solIcon != null)
           {
               setTypicalIcon(clonedSolution, solIcon);
               return true;
           }
       }

       return false;
   }


    protected void setTypicalIcon(Solution clonedSolution, Image typicalIcon)
    {

        clonedSolution.setIcon(new ImageIcon(typicalIcon));

        // The reflective-defaults question goes only to prototype testers and only in query mode;
        // a dialog result of 0 is taken as agreement.
        if (IceBoxConfiguration.isPrototypeTester() && query)
        {
            if (IceOptionPane.showConfirmDialog(parent, "Create typical with reflective defaults? " +
                    "(You should only do this for sample solutions like 'Panels and Worksurfaces A Side'. Not for actual typical stations like the typical tests)") == 0)
            {
                clonedSolution.resetReflectiveDefaults();
            }

        }

        clonedSolution.setIsTypicalSolution(true);
        // The same-session flag is the inverse of the container's save-for-all-sessions choice.
        clonedSolution.setIsSameSessionTypical(!iteContainer.isSaveForAllSessions());
        clonedSolution.setIsDeleteableTypical(true);

        File imageFile = null;
        if (typicalIcon != null)
        {
            String name = iteContainer.getName();
            String fileName = name + ".jpg";

            // The image file is built by GuiUtilities.getFileFromPath from the container path, the
            // user typical directory and the stamp name plus .jpg; e.g. a stamp named Desk gives
            // Desk.jpg.
            imageFile = GuiUtilities.getFileFromPath(iteContainer.getPath(),
                    IceApp.getUserTypicalDir(), fileName);
        }
        clonedSolution.setRelativeTreePath(ProductPaletteUtilities.convertPath(iteContainer.getPath()));
        Stamp stamp = null;

        // create a stamp
        File defaultPath = new File(IceApp.getUserTypicalDir());

        String name = iteContainer.getName();
        String fileName = name + ".ite";

        // Named points are cleared before the clone gets its .ite file path and is handed to a
        // broker.
        clonedSolution.clearNamedPointsHashMap();

        File fileToUse = GuiUtilities.getFileFromPath(iteContainer.getPath(),
                defaultPath.getPath(), fileName);

        File desiredPath = new File(fileToUse.getAbsolutePath());
        clonedSolution.setIceFilePath(desiredPath.getPath());

        // All-sessions stamps go through ITEStampBroker, with the .jpg path stored as the icon
        // file name. Session stamps go through SessionStampBroker and store the container's path
        // name instead.
        if (iteContainer.isSaveForAllSessions())
        {
            clonedSolution.setTypicalSolutionIconFileName(imageFile.getPath());
            ITEStampBroker broker = new ITEStampBroker();
            stamp = broker.createStamp(clonedSolution, defaultPath, desiredPath,
                    imageFile, typicalIcon);
        }
        else
        {
            clonedSolution.setTypicalSolutionIconFileName(GuiUtilities.getPathName(iteContainer.getPath()));
            SessionStampBroker broker = new SessionStampBroker();
            stamp = broker.createStamp(clonedSolution, typicalIcon,
                defaultPath, desiredPath);
        }

        PaletteTree tree = ProductPaletteUtilities.getPaletteTree();
        // this block of code handles the case of overriding a style/typical
        // with ay stamp
        // which is an error
        try
        {
            // addToTree throws IllegalStateException when the stamp would override a protected
            // style or typical. The stamp is then deleted and a warning is shown, and the library
            // events below still fire in both cases.
            tree.addToTree(stamp);
            if(logger.isInfoEnabled())
            {
               logger.info("User Created Typical Succesfully. Name["+stamp.getName()+"]");
            }
        }
        catch (IllegalStateException e)
        {
            stamp.delete();
            IceOptionPane.showMessageDialog(IceApp.getAAppFrame(), "Typical "
                    + stamp.getName()
                    + " cannot override protected Style/Typical",
                    "Typical Cannot Override", JOptionPane.WARNING_MESSAGE);
            if(logger.isInfoEnabled())
            {
               logger.info("User tried to create a Typical for something that couldnt be overriden",e);
            }
        }
        CoreFrameFactory.fireLibraryChangedEvents();
    }

    protected Solution createTypicalSolution()
    {

       // Plugin save adapters are asked how to save only in query mode, and before any entity is
       // prepared or copied.
       if (query)
       {
           for (SaveTypicalAdapter saveTypicalAdapter : PluginManager.getSaveTypicalCustomizer().getSaveTypicalAdapters())
           {
               saveTypicalAdapter.queryHowToSaveTypical();
           }

       }

       List<EntityObject> selectedEntities = solution.getSelectedEntitiesByClass(EntityObject.class, true);
       // Each selected entity prepares itself before the copy is taken, so the clone reflects that
       // preparation.
       for (EntityObject entityObject : selectedEntities)
           entityObject.preCreateTypicalCommand();

       // Works on a clone of the copied solution, then explodes reference copies into their
       // parents and children, and solves before measuring its corner.
       Solution clonedSolution = (Solution) IEExpertUtilities.copy(solution).clone();

       EntityProxyUtilities.explodeReferenceCopyParentAndChildrenForCreatingTypical(clonedSolution);

       clonedSolution.solve();
       // move the top left corner of the typical to the origin
       Point3f topLeft = IEExpertUtilities.getTopLeftCorner(clonedSolution);
       // The translation goes from the top-left corner to the origin; e.g. a corner at (120, 36,
       // 0) gives (-120, -36, 0).
       Point3f translationVector = MathUtilities.getPoint3fSubtract(new Point3f(),topLeft);
       IEExpertUtilities.moveSolution(clonedSolution, translationVector);

       clonedSolution.setId(iteContainer.getName());
       clonedSolution.setDescription(iteContainer.getDescription());

       // get the legwork done, now deeper transfers of state
       clonedSolution.transferUserAttributes(solution);

       // The container's name is also stored as a user attribute owned by the clone, under the
       // attribute's own key.
       UserStringAttribute attribute = new UserStringAttribute("Name", iteContainer.getName());
       attribute.setOwner(clonedSolution);
       clonedSolution.getAttributeHashMap().put(attribute.getKey(), attribute);

       // copy over elevation drawing settings
       clonedSolution.getSolutionSetting().setShownElevationMarker(solution.getSolutionSetting().isShownElevationMarker());
       clonedSolution.getSolutionSetting().setShownElevationDimensions(solution.getSolutionSetting().isShownElevationDimensions());

       // A second solve runs after the attributes and the elevation marker and dimension settings
       // are copied. The clone is then flagged as a temporary typical and given a unique id.
       clonedSolution.reSolveSolution();

       clonedSolution.setIsTempTypicalSolution(true);

       CommandModuleWork.addUniqueIdToUUIDable(clonedSolution);
       
       return clonedSolution;
    }

    protected Image createStampIcon(Solution clonedSolution)
    {
       if (isDev)
       {
          try
          {
            // In dev mode a picked image is returned directly; if nothing is picked or reading
            // fails, the icon is rendered from the clone instead.
            Image image = this.chooseImageFile();
            if (image != null)
                return image;
          }
          catch (IOException e)
          {
                JOptionPane.showMessageDialog(IceBoxApp.getMainPanel().getMainFrame(),"Couldn't load image due to IO issues");
          }
       }

       // The rendering is given the all-sessions choice and the dialog parent along with the
       // clone.
       return Render2DPrint.getIconFromSolution(clonedSolution, iteContainer.isSaveForAllSessions(), parent);
    }

    /**
     * Allows the user to choose a file.
     * @return the chosen image, or null if no file was chosen
     * @throws IOException
     */
   public Image chooseImageFile() throws IOException
   {
      JFileChooser fileChooser = new JFileChooser(new File(""));
       fileChooser.setDialogTitle("Choose 60x60 jpg image");

       FileFilter filter = new FileFilter()
       {
           @Override
           public boolean accept(File f) {
               // Directories stay listed so the user can navigate. Any file whose lower-cased name
               // contains .jpg is accepted, e.g. photo.JPG or a.jpg.bak.
               if (f.isDirectory()) {
                   return true;
               }
               if (f.getName().toLowerCase().contains(".jpg")) {
                   return true;
               }
               return false;
           }

           @Override
           public String getDescription()
           {
               return "jpeg image (jpg)";
           }
       };

       fileChooser.setFileFilter(filter);
       fileChooser.showOpenDialog(IceBoxApp.getMainPanel().getMainFrame());
       // The selected file, not the dialog's return value, decides the outcome: null means nothing
       // was chosen, and otherwise ImageIO.read may still return null when no reader fits the
       // file.
       File imageFileChosen = fileChooser.getSelectedFile();

       if (imageFileChosen != null)
           return  ImageIO.read(imageFileChosen);

       return null;
   }



}
