/*
 * Groups options into buckets of similar options by comparing their attributes, then prints those
 * buckets. findOptionsThatMatchAttribtues makes one greedy pass over the options. Each option is
 * scored through calculateMatchedAttributePercentage against the first option of each bucket, in
 * creation order, and joins the first bucket that reaches the threshold; otherwise it starts a new
 * bucket. Input order therefore matters, because a bucket's first option stays its base for every
 * later comparison.
 */
package net.lanmerex.utilities;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import net.lanmerex.icelib.main.OptionObject;
import net.lanmerex.icelib.main.attributes.Attribute;

public class OptionComparer{
	public Collection<Collection<OptionObject>> findOptionsThatMatchAttribtues(float percentageOfMatchNessesary,Collection<OptionObject> allOptions)
	{
		Collection<Collection<OptionObject>> matchingOptions = new Vector<Collection<OptionObject>>();
		
		for(OptionObject option:allOptions)
		{
			boolean matchesBucketOption = false;

			for(Collection<OptionObject> optionsWithTheSameAttributes:matchingOptions)
			{
				//only the first option of each bucket is compared against
				Iterator<OptionObject> bucketIterator = optionsWithTheSameAttributes.iterator();
				if(!bucketIterator.hasNext())
				{
					continue;
				}
				OptionObject optionWithTheSameAttributes = bucketIterator.next();
				// Because of this identity check, an option object listed twice in allOptions
				// cannot join the bucket it started; its second occurrence joins another bucket or
				// starts a new one.
				if(optionWithTheSameAttributes != option)
				{
					if(matchesAttribtues(percentageOfMatchNessesary,optionWithTheSameAttributes,option))
					{
						optionsWithTheSameAttributes.add(option);
						matchesBucketOption = true;
						break;
					}
				}
			}
			
			if(matchesBucketOption == false)
			{
				Collection<OptionObject> matchedOptions = new Vector<OptionObject>();
				matchedOptions.add(option);
				matchingOptions.add(matchedOptions);
			}
			
		}
		
		return matchingOptions;
	}

	private boolean matchesAttribtues(float percentageOfMatchNessesary,OptionObject option, OptionObject optionWithTheSameAttributes) {
		
		return calculateMatchedAttributePercentage(option, optionWithTheSameAttributes) >= percentageOfMatchNessesary;

	}

	public float calculateMatchedAttributePercentage(OptionObject option, OptionObject optionWithTheSameAttributes) {
		int matched = 0;
		
		// The score divides the matches by the average of both attribute counts. For example, 3
		// equal key/value pairs between options with 4 and 6 attributes give 3 / 5 = 0.6. If
		// neither option has attributes this is 0/0, giving NaN, which fails the >= test.
		float attributeCount = (option.getAttributeCount()+optionWithTheSameAttributes.getAttributeCount())/2f;
		
		for(Attribute currentAttribute:option.getAttributeList().values())
		{
			for(Attribute compareAttribute:optionWithTheSameAttributes.getAttributeList().values())
			{
				if(currentAttribute.getKey().equals(compareAttribute.getKey()))
				{
					if(currentAttribute.getValueAsString().equals(compareAttribute.getValueAsString()))
					{
						matched ++;
					}
				}
			}
		}
		
		return (float)matched/attributeCount;
	}
	
	public void printMatchedOptionBuckets(Collection<Collection<OptionObject>> matchingOptions)
	{
		SortedCollection<Integer, Collection<OptionObject>> sort = new SortedCollection<Integer, Collection<OptionObject>>();
		for(Collection<OptionObject> currentOptionList:matchingOptions)
		{
			// The keys are the negated bucket sizes, so an ascending key order lists the largest
			// buckets first.
			sort.add(-currentOptionList.size(), currentOptionList);
		}
		for(Collection<OptionObject> currentOptionList:sort)
		{
			System.out.print("\n---------- Matched Buckets "+currentOptionList.size()+" matches --- Base Option: ");
			
			OptionObject baseOption = null;
			for(OptionObject currentSubOption:currentOptionList)
			{
				System.out.print(currentSubOption+"\n");

				// The first member is the bucket's base, the same option that newcomers were
				// compared against when the buckets were built.
				baseOption = currentSubOption;

				break;
			}
			
			for(OptionObject currentSubOption:currentOptionList)
			{
				System.out.println("\t "+currentSubOption+" to "+baseOption+" "+calculateMatchedAttributePercentage(currentSubOption, baseOption)+"%");

			}
			
		}
		
	}

}
