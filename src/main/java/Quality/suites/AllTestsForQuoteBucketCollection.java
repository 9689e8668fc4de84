/*
 * Wraps QuoteBucketCollectionTest in a named JUnit suite, which TestSuite fills with one instance
 * per public test method.
 */
package Quality.suites;

import Quality.core.QuoteBucketCollectionTest;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTestsForQuoteBucketCollection
	{
	public static Test suite()
		{
		TestSuite suite = new TestSuite("Tests for Quote Bucket Collection");   
		suite.addTest(new TestSuite(QuoteBucketCollectionTest.class));
		return suite;
		}
	}
