/*
 * Records acceptance of question changes. In multi-question mode it calls accepted(false) on every
 * question in the given rows, then re-solves and fires model events. Otherwise it calls acceptAll
 * or accepted(true) on the single question.
 */
package net.lanmerex.icelib.main.commandmodules;

import java.util.List;

import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.questions.Question;
import net.ice.profiling.ProfileBroker;

public class AcceptQuestionChangeCommand extends Command {

  private boolean acceptAll;
  private Question question;
  private boolean multipleQuestions;
  List<List<Question>> rows;

  public AcceptQuestionChangeCommand(Solution solution, Question question, boolean acceptAll, boolean multipleQuestions, List<List<Question>> rows) {
    super(solution, true);
    this.acceptAll = acceptAll;
    this.question = question;
    this.multipleQuestions = multipleQuestions;
    this.rows = rows;
  }

  protected boolean doAction() {
    // With rows null the single-question path runs instead. A null question there skips
    // acceptance, but the file is still flagged modified and the counter still incremented.
    if (multipleQuestions && rows != null) {
      for (List<Question> questions : rows) {
        for (Question question : questions) {
          question.accepted(false);
        }
      }

      solution.solve();
      solution.fireModelEvents();
    }
    else {
      if (question != null) {
        if (acceptAll) {
          question.acceptAll();
        }
        else {
          question.accepted(true);
        }
      }
    }

    solution.setIceFileModified(true);

    // AcceptQuestionEdit -> releaseTensionCount(accept)
    ProfileBroker.getProfileBroker().add("releaseTensionCount", 1);

    return false;
  }
}
