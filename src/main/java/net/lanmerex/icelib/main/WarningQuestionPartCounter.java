/*
 * Takes a one-time count of the red and yellow warnings, questions and parts that a solution
 * reports. Red and yellow warnings are each split by whether their metadata carries a non-empty
 * note. The constructor runs the counting, so the getters return a snapshot, and later changes to
 * the solution are not reflected.
 */
package net.lanmerex.icelib.main;

import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import net.lanmerex.icelib.main.questions.Question;
import net.lanmerex.icelib.warnings.WarningReason;
import net.lanmerex.icelib.warnings.underwood.WarningMetaData;
import net.lanmerex.icelib.warnings.underwood.WarningMetaDataManager;
import net.dalmedex.icecore.basemodule.baseclasses.BasicCatalogPart;

public class WarningQuestionPartCounter {
	
    private int redCount = 0;
    private int redCountWithComments = 0;
    private int redCountWithoutComments = 0;
    private int yellowCount = 0;
    private int yellowCountWithComments = 0;
    private int yellowCountWithoutComments = 0;
    private int questionCount = 0;
    private int partCount = 0;
    private Solution solution;

    /**
     * Counting happens here once; the counter must be rebuilt to pick up changes.
     */
    public WarningQuestionPartCounter(Solution solution) {
        this.solution = solution;
        init();
    }

    private void init() {
        Set<WarningReason> warningSet = new HashSet<WarningReason>();
        Vector<Question> questionVector = new Vector<Question>();
        Set<BasicCatalogPart> partSet = new HashSet<BasicCatalogPart>();
        // The solution fills the three empty collections passed in as out-parameters.
        solution.getNotificationInformation(warningSet, questionVector, partSet);

        // Questions come back in a Vector, so repeats are counted each time. Warnings and parts go
        // into HashSets, so equal entries are counted once.
        questionCount = questionVector.size();
        partCount = partSet.size();

        for (WarningReason reason : warningSet)
        {
            // Only RED and YELLOW types match a case; any other warning type is skipped and adds
            // to no count.
            switch (reason.getWarningLevel().getWarningType())
            {
                case RED:
                {
                    redCount++;
                    WarningMetaData metaData = WarningMetaDataManager.instance().get(reason);
                    // A reason counts as commented only when its metadata exists and its note is
                    // non-empty. For example, three red reasons, with one noted, one with an empty
                    // note and one without metadata, give red 3, with comments 1 and without 2.
                    // The with and without counts always add up to the total.
                    if (metaData != null && !metaData.getNote().isEmpty())
                    {
                        redCountWithComments++;
                    }
                    else
                    {
                        redCountWithoutComments++;
                    }

                    break;
                }
                case YELLOW:
                {
                    yellowCount++;
                    WarningMetaData metaData = WarningMetaDataManager.instance().get(reason);
                    if (metaData != null && !metaData.getNote().isEmpty())
                    {
                        yellowCountWithComments++;
                    }
                    else
                    {
                        yellowCountWithoutComments++;
                    }
                    
                    break;
                }
            }
        }
    }

    public int getRedWarningCount() {
        return redCount;
    }

    public int getYellowWarningCount() {
        return yellowCount;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public int getRedWarningCountWithComments() {
        return redCountWithComments;
    }

    public int getRedWarningCountWithoutComments() {
        return redCountWithoutComments;
    }

    public int getYellowWarningCountWithComments() {
        return yellowCountWithComments;
    }

    public int getYellowWarningCountWithoutComments() {
        return yellowCountWithoutComments;
    }

    public int getPartCount() {
        return partCount;
    }
}
