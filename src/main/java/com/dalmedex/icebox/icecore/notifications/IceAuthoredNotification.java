/*
 * Holds one user-authored notification: its number, name, warning level, author description,
 * catalog and logic expression, as a subclass of the library's WarningDefinition. When the warning
 * system asks checkCriteria about an entity, the logic expression is run through a JEXL evaluator
 * at the post-solve stage, and only a String result becomes a notification. The evaluator is built
 * on first use and kept for later checks. Equality rests on the number alone, so
 * updateFromNotification can replace every other field without changing which notification this
 * is.
 */
package com.dalmedex.icebox.icecore.notifications;

import com.dalmedex.icebox.icecore.entity.IceEntity;
import com.dalmedex.icebox.icecore.variables.IceExpressionContextLoader;
import com.dalmedex.icebox.icecore.variables.execution.IceExpressionEvaluator;
import com.dalmedex.icebox.icecore.variables.execution.jexl.JexlExpressionEvaluator;
import com.dalmedex.icebox.icecore.variables.stages.ReferenceVariableStages;

import net.lanmerex.icelib.warnings.WarningLevel;
import net.lanmerex.icelib.warnings.underwood.WarningDefinition;
import net.lanmerex.icelib.warnings.underwood.WarningNotification;

/**
 * This is an authored notification. Essentially it is used to create logic in
 * the Ice Database and Engineering to throw user defined notifications to users
 * when using the interface. This also utilizes the underwood warning system for
 * backend support and implementation.
 * 
 */
public class IceAuthoredNotification extends WarningDefinition {
    /**
     * Set by the constructor and never changed afterwards, since updateFromNotification leaves it
     * alone; it is both the warning number and the only field equals compares.
     */
    private int id = -1;
    private String name = null;
    private WarningLevel warningLevel = null;
    private String logicExpressionString = null;

    private String authorDesc = null;
    private String catalogDefinedIn = null;

    /**
     * Stays null until the first checkCriteria call, then is reused for every later check.
     */
    private IceExpressionEvaluator evaluator = null;

    public IceAuthoredNotification(int id, String name,
            WarningLevel warningLevel, String authorDesc,
            String catalogDefinedIn, String logicExpressionString) {
        this.id = id;
        this.name = name;
        this.warningLevel = warningLevel;
        this.authorDesc = authorDesc;
        this.logicExpressionString = logicExpressionString;
        this.catalogDefinedIn = catalogDefinedIn;
    }

    @Override
    public WarningLevel getWarningLevel() {
        return warningLevel;
    }

    @Override
    public int getWarningNumber() {
        return id;
    }

    @Override
    protected String getWarningName() {
        return name;
    }

    public String getName() {
        return getWarningName();
    }

    @Override
    protected WarningNotification checkCriteria(IceEntity entity) {
        if (evaluator == null) {
            evaluator = createEvaluator();
        }
        // The expression string is passed on each call rather than bound into the evaluator, so a
        // new expression from updateFromNotification takes effect on the next check.
        Object eval = evaluator
                .evaluate(entity, logicExpressionString,
                        ReferenceVariableStages.POST_SOLVE, false);
        // An expression that yields "Too heavy" gives a notification with "Too heavy" as both text
        // arguments; a Boolean, a number or null gives no notification, because null is never an
        // instance of String.
        if (eval instanceof String) {
            String evalString = (String)eval;
            return new WarningNotification(this, evalString, evalString);
        } else {
            // Only string results produce a notification.
            return null;
        }
    }

    private IceExpressionEvaluator createEvaluator() {
        return new JexlExpressionEvaluator(IceExpressionContextLoader.instance());
    }

    public String getAuthorDescription() {
        return authorDesc;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof IceAuthoredNotification) {
            IceAuthoredNotification other = (IceAuthoredNotification) obj;
            // Two notifications numbered 7 are equal even if their names or expressions differ.
            return (new Integer(id).equals(other.id));
        }
        return false;
    }

    /**
     * Updates this notification with the values set in the specified
     * notification.
     * 
     * @param notification
     *            - the notification to pull the values from.
     */
    public void updateFromNotification(IceAuthoredNotification notification) {
        // Copies every field except the id, so the receiver keeps its number and stays equal to
        // the objects it was equal to before.
        name = notification.getName();
        warningLevel = notification.getWarningLevel();
        logicExpressionString = notification.getLogicExpression();
        authorDesc = notification.getAuthorDescription();
        catalogDefinedIn = notification.getCatalogDefinedIn();
    }

    public String getCatalogDefinedIn() {
        return catalogDefinedIn;
    }

    public String getLogicExpression() {
        return logicExpressionString;
    }

    @Override
    public String toString() {
        // Number 12 named "Speed" prints as "12 - Speed".
        return getWarningNumber() + " - " + name;
    }
}
