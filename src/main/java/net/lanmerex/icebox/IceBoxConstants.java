/*
 * Holds shared look-and-feel values for the ICE UI: fixed colors, alpha composites, a stroke,
 * fonts, font names, title strings and images. Most UI colors, strings and images are resolved
 * through IceUIController by property name, with one of the fixed colors or literals passed as the
 * fallback argument. As interface fields they are implicitly public, static and final. They are
 * computed once, in textual order, when the interface is first initialized, so any later change to
 * the property source is not reflected here.
 */
package net.lanmerex.icebox;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;

import net.lanmerex.icebox.ice2dViewer.IconConstants;
import net.dalmedex.icebox.ui.IceUIController;
import net.dalmedex.icebox.utilities.Path;

/**
 * Implementing classes can use these names unqualified; other code reads them as
 * IceBoxConstants.NAME.
 */
public interface IceBoxConstants
{
  Color JAVA = new Color (80, 60, 32);
  Color FOREVER_BLUE = new Color (123, 154, 187);  //#7B9ABB
  Color BANANA = new Color (255, 217, 87);
  Color CELERY = new Color (188, 218, 93);
  Color MANGO = new Color (250, 181, 63);
  Color ICE_BLUE = new Color (180, 215, 243);  //B4D7F3
  //default gray
  Color LIGHT_GREY = new Color (186, 188, 190);
  Color DARK_GREY = new Color (84, 84, 84);  //54 in hex
  Color NEW_SYNTH_ICE_BLUE = new Color (123, 158, 185);  //ICEBOX blu #7B9EB9
  Color NEW_SYNTH_FOREVER_BLUE = new Color (34, 90, 142);  //forever blu #225A8E
  
  // List of Colors in implementation of ICE.
  Color WEB_CELERY = ICE_BLUE;
  
  /**
   * Parsed from hex text during interface initialization. A malformed string would throw there and
   * leave the whole interface unusable, failing every class that reads any of its fields.
   */
  Color RENDER2D_INFO1_COLOR = Color.decode ("#d5e7fe");
  Color RENDER2D_INFO2_COLOR = Color.decode ("#9aa7b8");
  Color SPLASH_TEXT_COLOR = Color.decode ("#e4e4e4");
  
  // alphas  
  AlphaComposite alpha6 = AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.6f);
  /**
   * Each composite draws the source over the destination with the source alpha scaled by its
   * factor. With alpha7, an opaque pixel is painted at 0.7 opacity, so 30 percent of what lies
   * beneath shows through.
   */
  AlphaComposite alpha7 = AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.7f);
  AlphaComposite alpha8 = AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.8f);
  AlphaComposite alpha9 = AlphaComposite.getInstance (AlphaComposite.SRC_OVER, 0.9f);
  
  // List of colors for the synthetica ICE L&F.
  Color MENU_COLOR = IceUIController.getPropertyColorByName ("MENU_COLOR", ICE_BLUE);
  /**
   * Fallback colors used here, such as LIGHT_GREY and ICE_BLUE, must stay declared above these
   * lines. Interface fields initialize in textual order, and the compiler rejects a simple-name
   * reference to a field declared later.
   */
  Color FILE_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("FILE_TOOLBAR_COLOR", LIGHT_GREY);
  Color VIEW_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("VIEW_TOOLBAR_COLOR", LIGHT_GREY);
  Color ADD_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("ADD_TOOLBAR_COLOR", LIGHT_GREY);
  Color EDIT_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("EDIT_TOOLBAR_COLOR", LIGHT_GREY);
  Color PROPERTIES_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("PROPERTIES_TOOLBAR_COLOR", LIGHT_GREY);
  Color BOOKMARK_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("BOOKMARK_TOOLBAR_COLOR", LIGHT_GREY);
  Color MAIN_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("MAIN_TOOLBAR_COLOR", LIGHT_GREY);
  Color UNDO_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("UNDO_TOOLBAR_COLOR", LIGHT_GREY);
  Color LOGO_BACKGROUND_COLOR = IceUIController.getPropertyColorByName ("LOGO_BACKGROUND_COLOR", ICE_BLUE);
  Color DRAW_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("DRAW_TOOLBAR_COLOR", LIGHT_GREY);
  Color BORDER_COLOR = IceUIController.getPropertyColorByName ("BORDER_COLOR", Color.black);
  Color NEW_SYNTH_MENU_COLOR = IceUIController.getPropertyColorByName ("NEW_SYNTH_MENU_COLOR", NEW_SYNTH_FOREVER_BLUE);
  Color NEW_SYNTH_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("NEW_SYNTH_TOOLBAR_COLOR", NEW_SYNTH_ICE_BLUE);
  
  /**
   * Five units wide, with BasicStroke's default square end caps and mitered joins, wherever it is
   * set on a Graphics2D.
   */
  BasicStroke BASIC_STROKE = new BasicStroke (5.0f);
  
  Color TEXTFIELD_ENABLED_COLOR = Color.WHITE;
  Color TEXTFIELD_DISABLED_COLOR = new Color (235, 235, 228);
  Color TEXTFIELD_ERROR_COLOR = Color.RED;  
  
  /**
   * This is a compile-time constant, like EMPTY_STRING, the int codes and the font names below.
   * The compiler copies its value into each class that uses it, so changing it means recompiling
   * those classes too.
   */
  String VARIES_STRING = "n/a";
  String EMPTY_STRING = "";
  
  Color SCROLL_BAR_COLOR =  IceUIController.getPropertyColorByName ("SCROLL_BAR_COLOR", FOREVER_BLUE);
  Color QUICK_BUTTON_PANEL_COLOR = IceUIController.getPropertyColorByName ("QUICK_BUTTON_PANEL_COLOR", DARK_GREY);
  Color QUICK_BUTTON_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("QUICK_BUTTON_TOOLBAR_COLOR", FOREVER_BLUE);
  Color VIEWS_TOOLBAR_COLOR = IceUIController.getPropertyColorByName ("VIEWS_TOOLBAR_COLOR", FOREVER_BLUE);
  Color ZOOM_MENU_COLOR = IceUIController.getPropertyColorByName ("ZOOM_MENU_COLOR", LIGHT_GREY);
  Color PROGRESS_BAR_COLOR = IceUIController.getPropertyColorByName ("PROGRESS_BAR_COLOR", ICE_BLUE);
  // The default ILine color is Forever Blue  
  Color ILINE_COLOR = FOREVER_BLUE;
  
  int ONLY_ICEBOX = 1;
  int ICEBOX_AND_THREED = 2;
  int ICEBOX_QUOTE_THREED = 3;
  
  Color gridColor = IceUIController.getPropertyColorByName ("gridColor", new Color (180, 180, 180));
  Color marginBackGround = IceUIController.getPropertyColorByName ("marginBackGround", new Color (244, 244, 244));
  Color marginTextBackGround = IceUIController.getPropertyColorByName ("marginTextBackGround", Color.WHITE);
  /**
   * Built with the float constructor, whose components run from 0 to 1. Each 0.5 becomes (int)(0.5
   * × 255 + 0.5) = 128, giving equal red, green and blue.
   */
  Color cameraLineColor = new Color (0.5f, 0.5f, 0.5f);
  
  Color progressBarBackground = IceUIController.getPropertyColorByName ("progressBarBackground", new Color (21, 88, 138));
  Color progressBarColor = IceUIController.getPropertyColorByName ("progressBarColor", new Color (58, 115, 156));
  Color progressBarMessageColor = IceUIController.getPropertyColorByName ("progressBarMessageColor", Color.white);
  
  Color UPPER_RIGHT_LABEL_COLOR = IceUIController.getPropertyColorByName ("UPPER_RIGHT_LABEL_COLOR", FOREVER_BLUE);
  
  //New Synthetica L&F colors
  Color CollapsibleTitlePanelBackground = IceUIController.getPropertyColorByName ("AttExplorerTilePanelBackground", NEW_SYNTH_ICE_BLUE);
  Color IceHelpFrameBackground = IceUIController.getPropertyColorByName ("IceHelpFrameBackground", WEB_CELERY);
  Color BottomLabelPanelBackground = IceUIController.getPropertyColorByName ("BottomLabelPanelBackground", DARK_GREY);
  Color GREEN_FONT = new Color (120, 148, 64);
  Color ORANGE_FONT = new Color (255, 102, 0);
  
  // Put ICE strings here
  String CONFIRM_DIALOG_TITLE = IceUIController.getPropertyStringByName ("CONFIRM_DIALOG_TITLE", "ICEbox");
  String ABOUT_WINDOW_SUBJECT = IceUIController.getPropertyStringByName ("ABOUT_WINDOW_SUBJECT", "<b>ICE</b>");
  String ICEBOX_TITLE = IceUIController.getPropertyStringByName ("ICEBOX_TITLE", "ICEbox");
  String ICE_TITLE = IceUIController.getPropertyStringByName ("ICE_TITLE", "ICE");
  String ICESHEET_TITLE = IceUIController.getPropertyStringByName ("ICESHEET_TITLE", "");
  String ICE3D_TITLE = IceUIController.getPropertyStringByName ("ICE3D_TITLE", "");
  String ICE2D_TITLE = IceUIController.getPropertyStringByName ("ICE2D_TITLE", "");
  String ICECAD_TITLE = IceUIController.getPropertyStringByName ("ICECAD_TITLE", "");
  String LabelCopyright_Text = IceUIController.getPropertyStringByName ("LabelCopyright_Text", "Copyright  \u00a9 2004-09");
  
  // Put ICE images here
  Image NEWSTYLE_ICEBOX_IMAGE = IceUIController.getPropertyImageByName ("NEWSTYLE_ICEBOX_IMAGE",
                                                                        Toolkit.getDefaultToolkit ().createImage
                                                                        (Path.ICE_2D_ICONS + "icebox_icon.png"));
  /**
   * Each image line builds its default with Toolkit.createImage before the lookup runs, because
   * Java evaluates all arguments first. createImage only records the file name and loads the
   * pixels later, so a missing file is not reported at this point.
   */
  Image ICEBOX_LABEL_IMAGE = IceUIController.getPropertyImageByName ("ICEBOX_LABEL_IMAGE",
                                                                     Toolkit.getDefaultToolkit ().createImage
                                                                     (Path.ICE_2D_ICONS + "iceobox_title.png"));
  
  Image ICEBOX_IMAGE = IceUIController.getPropertyImageByName ("ICEBOX_IMAGE",
                                                               Toolkit.getDefaultToolkit ().createImage
                                                               (Path.PATH_ICEBOX_ICON_PNG));
  Image PRINT_VIEW_IMAGE = IceUIController.getPropertyImageByName ("PRINT_VIEW_IMAGE",
                                                                   Toolkit.getDefaultToolkit ().createImage
                                                                   (IconConstants.PRINT_PREVIEW_WINDOW_ICON));
  
  Image RENDER3D_VIEW_IMAGE = IceUIController.getPropertyImageByName ("RENDER3D_VIEW_IMAGE",
                                                                      Toolkit.getDefaultToolkit ().createImage
                                                                      ("IconConstants.RENDER_3D_WINDOW_ICON"));
  
  Image IE_VIEWER_IMAGE = IceUIController.getPropertyImageByName ("IE_VIEWER_IMAGE",
                                                                  Toolkit.getDefaultToolkit ().createImage
                                                                  (IconConstants.QUOTE_WINDOW_ICON));
  
  String ICE_BRAND_LOCATION = IceUIController.getPropertyStringByName ("ICE_BRAND_LOCATION", "");
  
  // ICE Font constants
  String MONOSPACE_FONT_NAME ="Courier";
  String SANS_SERIF_FONT_NAME = "Tahoma";
  String SERIF_FONT_NAME = "Times New Roman";
  
  // ICE Font constants
  Font RENDER2D_FONT = new Font ("Tahoma", Font.PLAIN, 11);
  /**
   * These fonts name their families as literals instead of using the *_FONT_NAME constants above,
   * so changing those constants does not change these fonts.
   */
  Font RENDER2D_GRIP_FONT = new Font ("Tahoma", Font.PLAIN, 14);
  Font RENDER2D_ELEVATION_FONT = new Font ("Tahoma", Font.PLAIN, 3);
  Font RENDER2D_LINE_FONT = new Font ("Times New Roman", Font.PLAIN, 16);
  
  /**
   * Boolean.valueOf yields true only for the text "true" in any letter case. Any other value,
   * including the "false" fallback or null, gives false.
   */
  boolean SYNTHETICA_IMAGE_OVERRIDE =
      Boolean.valueOf(IceUIController.getPropertyStringByName("SyntheticaImageOverride","false"));
  
  String SYNTHETICA_IMAGE_FOLDER =
      IceUIController.getPropertyStringByName("SyntheticaImageFolder","images");
  
}
