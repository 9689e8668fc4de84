package net.lanmerex.icebox;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

import net.lanmerex.icelib.main.questions.Question;
import net.dalmedex.icebox.utilities.ImagePool;
import net.dalmedex.icebox.utilities.Path;

/**
 * 
 * This model class keeps track of the given questions, grouped into buckets of identical
 * question text.  Note, this model is locked down so that its cells cannot be edited.
 *
 */
public class QuestionDataModel extends AbstractTableModel
{
	private static final long serialVersionUID = -7244657654172669695L;
	
    private String[] columnNames = { "", "# Instances", "Details" };
    private ImageIcon icon = null;
    /**
     * Each inner list is non-empty and holds questions with equal getQuestion() text. Buckets are
     * in ascending text order.
     */
    private List<List<Question>> questionBuckets = new LinkedList<List<Question>>();

    /**
     * @param questions The initial question to be considered.
     */
    public QuestionDataModel( Collection<Question> questions )
    {
		try 
		{
			// If the icon fails to load, it stays null and column 0 shows null.
			icon = new ImageIcon( ImagePool.getImagePool().getImage( new File( Path.ICE_2D_ICONS + "Question.png"), 25, 25, true ));
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		setQuestions(questions);
    }

    /**
     * Sets the questions in our table model to the questions passed in.
     */
    public void setQuestions( Collection<Question> questionsCollection )
    {
    	questionBuckets.clear();
    	if ( questionsCollection == null )
    	{
    		return;
    	}
    	// Sorting a copy leaves the caller's collection order untouched. A question with null text
    	// throws in compareTo.
    	Question[] questions = questionsCollection.toArray( new Question[0] );
    	Arrays.sort( questions, new Comparator<Question>()
		{
			public int compare(Question q1, Question q2)
			{
				return q1.getQuestion().compareTo( q2.getQuestion() );
			}
    	
		});
    	String currentQuestion = null;
    	List<Question> questionBucket = null;
    	for (Question q : questions)
    	{
    		// Sorting makes equal texts adjacent, so each text forms exactly one bucket. The
    		// initial null forces a new bucket for the first question.
    		if ( !q.getQuestion().equals( currentQuestion ))
    		{
    			questionBucket = new LinkedList<Question>();
    			questionBuckets.add( questionBucket );
    			currentQuestion = q.getQuestion();
    		}
    		
    		questionBucket.add( q );
    	}
    	this.fireTableDataChanged();
    }
    
    /**
     * Returns the question buckets for consumption by the question view.
     */
    public List<List<Question>> getQuestionBuckets()
    {
    	return questionBuckets;
    }
    
    public int getColumnCount()
    {
        return columnNames.length;
    }

    public int getRowCount()
    {
    	//Note: One row per unique question
    	return questionBuckets.size();
    }

    public String getColumnName( int col )
    {
        return columnNames[ col ];
    }

    public Class<?> getColumnClass( int columnIndex )
    {
        // The class comes from row 0, so with no rows this throws IndexOutOfBoundsException, and
        // with a null icon column 0 throws NullPointerException.
        return getValueAt(0, columnIndex).getClass();
    }

    public boolean isCellEditable( int row, int col )
    {
        return false;
    }

    public Object getValueAt( int row, int col )
    {
	Object out = null;
	
    	switch( col )
    	{
	    	case 0:
		    	out = icon;
	       		break;
	    	case 1:
	    		//Number of instances of this question in the solution tree
	    		out = questionBuckets.get(row).size();
	  			break;
	    	case 2:
	    		//The details of the question
	       		out = questionBuckets.get(row).get(0).getFormatedDetails();
	    		break;
    	}
    	return( out );
    }

	/**
	 * Counts every question, whereas getRowCount counts unique texts. Buckets of 3 and 2 give 2
	 * rows but a count of 5.
	 */
	public int getQuestionCount() 
	{
		int questionCount = 0;
		for (List<Question> questionBucket : questionBuckets)
			questionCount += questionBucket.size();
		
		return questionCount;
	}
}
