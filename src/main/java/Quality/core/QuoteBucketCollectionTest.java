/*
 * Builds a sample solution holding nine design entities in setUp, then feeds the same entities to
 * a quote bucket compiler bound to that solution. JUnit runs setUp before each test method, so
 * every test starts from a fresh solution, compiler and entity set.
 */
package Quality.core;

import net.lanmerex.icelib.constants.IceBoxConfiguration;
import net.lanmerex.icelib.main.DesignEntity;
import net.lanmerex.icelib.main.Solution;
import net.lanmerex.icelib.main.TypeObject;
import net.lanmerex.icelib.quote.Quote;
import net.lanmerex.icelib.quote.QuoteBucketCompiler;
import net.dalmedex.test.IceTestCase;

public class QuoteBucketCollectionTest
    extends IceTestCase
    {

    /**
     * AllTestsForQuoteBucketCollection builds its suite with JUnit 3's TestSuite(Class), which
     * calls this constructor with the test method name; the name is passed on unchanged.
     */
    public QuoteBucketCollectionTest(String arg0)
        {
        super(arg0);
        }

    private QuoteBucketCompiler	buckets;
    private Solution	sampleSolution;
    private DesignEntity ent1;
    private DesignEntity ent2;
    private DesignEntity ent3;
    private DesignEntity ent4;
    private DesignEntity ent5;
    private DesignEntity ent6;
    private DesignEntity ent7;
    private DesignEntity ent8;
    private DesignEntity ent9;
    private DesignEntity ent10;
    private DesignEntity ent11;
    private DesignEntity ent12;
    private DesignEntity ent13;
    private DesignEntity ent14;
    private DesignEntity ent15;
    private DesignEntity ent16;
    
    // Builds the bucket compiler and a sample solution with test entities
    protected void setUp()
        throws Exception
        {
        // The base class prepares first, before rates, types and entities are set up here.
        super.setUp();
         
        // make sure currencies are correct
        IceBoxConfiguration.loadCurrencyRates();
                
        // use pre-defined sample solution type
        TypeObject sampleType = Solution.typeObjectByName("SolutionType");     
        sampleSolution = new Solution(sampleType);
        // The compiler is created after the solution exists but before any entity is added to the
        // solution.
        buckets = new QuoteBucketCompiler(sampleSolution, Quote.getInstance());
    
        // create test entities for solution
        ent4 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        // Seven entities share the name Ball1 and two share Chair1, so the solution and the
        // compiler both receive repeated names on distinct objects.
        ent5 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        ent6 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        ent15 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        ent16 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        ent7 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        ent8 = new DesignEntity("Ball1", Solution.typeObjectByName("BallType"));
        ent9 = new DesignEntity("Chair1", Solution.typeObjectByName("ChairType"));
        ent10 = new DesignEntity("Chair1", Solution.typeObjectByName("ChairType")) ;
        // Registration order is 4 to 10, then 15 and 16, which differs from creation order, where
        // 15 and 16 came before 7.
        sampleSolution.addEntity(ent4);
        sampleSolution.addEntity(ent5);
        sampleSolution.addEntity(ent6);
        sampleSolution.addEntity(ent7);
        sampleSolution.addEntity(ent8);
        sampleSolution.addEntity(ent9);
        sampleSolution.addEntity(ent10);
        sampleSolution.addEntity(ent15);
        sampleSolution.addEntity(ent16);
        }

    protected void tearDown()
        throws Exception
        {
        super.tearDown();
        }

    public void testQuoteBucketAddEntity()
        {
        // Entities go in the same order as they were registered; with no assertions, the test
        // passes as long as no add call throws.
        buckets.add(ent4);
        buckets.add(ent5);
        buckets.add(ent6);
        buckets.add(ent7);
        buckets.add(ent8);
        buckets.add(ent9);
        buckets.add(ent10);
        buckets.add(ent15);
        buckets.add(ent16);
       }
    }
