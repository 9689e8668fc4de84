/*
 * Checks that an authored notification survives a round trip through disk. It builds one with
 * fixed field values and single class, type and option references, then saves it to a new file
 * under the Core subfolder of the authored-notifications path. It then reloads every authored
 * notification under that path into a new WarningDefinitionLibrary and looks the result up by
 * warning number. The test file is deleted right after the load, before any comparison. Every
 * mismatched field is gathered into one message that is both logged and thrown, so a single run
 * reports all differences at once.
 */
package Quality.core;

import com.dalmedex.icebox.icecore.notifications.AuthoredNotificationUtilities;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotification;
import com.dalmedex.icebox.icecore.notifications.IceAuthoredNotificationDataWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import junit.framework.AssertionFailedError;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningDefinitionLibrary;
import net.dalmedex.icebox.utilities.Path;
import net.dalmedex.test.framework.fail.FailTestCase;

import org.apache.log4j.Logger;

public class IceNotificationSaveLoadTest extends FailTestCase
{

    private static final Logger logger = Logger.getLogger( IceNotificationSaveLoadTest.class );
    
    public IceNotificationSaveLoadTest()
    {
        super( "NotificationSaveLoadTest");
    }
    
    /**
     * Runs the test body directly, outside any JUnit runner; failures are printed rather than
     * reported to a runner.
     */
    public static void main(String[] args)
    {
        IceNotificationSaveLoadTest snlt = new IceNotificationSaveLoadTest();
        try
        {
            snlt.runTest();
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        
    }
    
    protected void runTest()
    throws Throwable
    {
                
                        // These fixed values are what the reloaded copy is compared against, and
                        // warning number 99 is also the key used to find it.
                        int warningNumber = 99;
                        String warningName = "TestWarning";
                        WarningLevel warnLevel = WarningReason.CANT_EXIST;
                        String desc = "This is a test warning for testing";
                        String catalog = "ICE";
                        // The logic expression contains quotes, braces and a comparison sign, so
                        // the exact string check below also shows that such characters come back
                        // unchanged.
                        String logicString = "if(X_Dimension < 100){return \"Warning\"}";
                        
                        String className = "Quality.core.IceNotificationSaveLoadTest";
                        String typeIDName = "BallType";
                        String optionIDName = "Ball";
                        
                        IceAuthoredNotification iceAuthoredNotification = new IceAuthoredNotification( warningNumber,
                                                                                                       warningName,
                                                                                                       warnLevel,
                                                                                                       desc,
                                                                                                       catalog,
                                                                                                       logicString ); 
                        
                        // Each reference list holds one entry, and only element 0 of each reloaded
                        // list is compared.
                        List<String> classReference = new ArrayList<String>();
                        classReference.add( className );
                        List<String> typeReference = new ArrayList<String>();
                        typeReference.add( typeIDName );
                        List<String> optionReference = new ArrayList<String>();
                        optionReference.add( optionIDName );
                        
                        // Created before saving, but it is filled only by the load call further
                        // down.
                        WarningDefinitionLibrary iWDL = new WarningDefinitionLibrary();
                        
                        String coreNotificationLoc = Path.AUTHORED_NOTIFICATIONS + Path.SLASH + "Core";
                        File coreNotifications = new File( coreNotificationLoc );
                        // mkdirs creates the Core folder and any missing parents; its false result
                        // when the folder already exists is ignored.
                        coreNotifications.mkdirs();
                        
                        // The name is the current time in units of 10 ms, so runs more than 10 ms
                        // apart write different files in the shared folder.
                        File testingXML = new File( coreNotifications , (System.currentTimeMillis() / 10) + ".notif" );
                                               
                        // The save result is checked only later, inside the branch that found the
                        // notification, so a failed save that leaves nothing to reload surfaces as
                        // the missing-notification error instead.
                        boolean isSaveSuccess = AuthoredNotificationUtilities.saveNotificationToFile( null,
                                                                                                      classReference, 
                                                                                                      typeReference, 
                                                                                                      optionReference, 
                                                                                                      testingXML, 
                                                                                                      iceAuthoredNotification );
                        
                        // Loads from the parent authored-notifications folder rather than only
                        // Core, so the new file is picked up along with whatever else is stored
                        // there.
                        iWDL.loadAuthoredNotifications( new File( Path.AUTHORED_NOTIFICATIONS ) );
                        
                        // The file is removed after loading and before the checks, so it does not
                        // stay behind even when a comparison fails; the load has to come first
                        // because this file is the only saved copy.
                        if ( testingXML.exists() )
                        {
                            testingXML.delete();
                        }
                        
                        // The lookup uses only the warning number, and the wrapper carries the
                        // notification together with its class, type and option references.
                        IceAuthoredNotificationDataWrapper devNotificationData = iWDL.getAuthoredNotificationAndReferences( warningNumber );
                        IceAuthoredNotification devNotification = devNotificationData.getNotification();
                                                        
                        if ( devNotification != null )
                        {
                            List<String> foundClassRef = devNotificationData.getClassReferences();
                            List<String> foundTypeRef = devNotificationData.getTypeReferences();
                            List<String> foundOptionRef = devNotificationData.getOptionReferences();
                            
                            List<String> errors = new ArrayList<String>();
                                                    
                            if( !isSaveSuccess )
                            {
                                errors.add( "Error when saving to xml using AuthoredNotificationUtilities.saveNotificationToFile" );
                            }
                            
                            if( !className.equals( foundClassRef.get( 0 ) ) )
                            {
                                errors.add( "Error retreiving class name from loaded notification" );
                            }
                            
                            if( !typeIDName.equals( foundTypeRef.get( 0 ) ) )
                            {
                                errors.add( "Error retreiving type id from loaded notification" );
                            }
                            
                            if( !optionIDName.equals( foundOptionRef.get( 0 ) ) )
                            {
                                errors.add( "Error retreiving option id from loaded notification" );
                            }
                            
                            if( warningNumber != devNotification.getWarningNumber() )
                            {
                                errors.add( "Error retreiving warning id number from loaded notification" );
                            }

                            if( !warningName.equals( devNotification.getName() ) )
                            {
                                errors.add( "Error retreiving warning name from loaded notification" );
                            }
                          
                            // Levels are compared by their level strings, not by object identity.
                            if( !warnLevel.getLevelString().equals( devNotification.getWarningLevel().getLevelString() ) )
                            {
                                errors.add( "Error retreiving warning level string from loaded notification" );
                            }
                            
                            if( !desc.equals( devNotification.getAuthorDescription() ) )
                            {
                                errors.add( "Error retreiving warning author desc from loaded notification" );
                            }
                            
                            if( !catalog.equals( devNotification.getCatalogDefinedIn() ) )
                            {
                                errors.add( "Error retreiving catalog defined in from loaded notification" );
                            }
                            
                            if( !logicString.equals( devNotification.getLogicExpression() ) )
                            {
                                errors.add( "Error retreiving logic string from loaded notification" );
                            }
                                                        
                            // All mismatches are joined, one per line, into a single message that
                            // is logged and then thrown as a JUnit failure.
                            if( !errors.isEmpty() )
                            {
                                StringBuffer sb = new StringBuffer();
                                for ( String err : errors )
                                {
                                    sb.append( err + "\n" );
                                }
                                logger.error( sb.toString() );
                                
                                throw new AssertionFailedError( sb.toString() );
                            }
                            assertEquals( "Save load worked as expected", true, true );                                                   
                        }
                        else
                        {
                            // Without a reloaded notification none of the field checks can run, so
                            // this failure stands for a problem in the save, the load or the
                            // lookup.
                            logger.error( "Error retreiving loaded notification" );
                            throw new AssertionFailedError( "Error retreiving loaded notification" );
                        }

    }

}
