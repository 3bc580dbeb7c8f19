/*
 * Reduces each match to the two capturing groups joined by a space, taking three results at a time
 * (whole match, group 1, group 2).
 */
package utils;

import java.util.Vector;

public class SearchResultList extends SearchText
{
	public SearchResultList(String sPattern, String inputS)
	{
		super(sPattern, inputS);
	}
	
	@Override
	public Vector getResults()
	{
		Vector v = new Vector();
		
		Object[] results = super.getResults().toArray();
		
		for(int step = 0; step < results.length;step+=3)
		{
			v.add(results[1 + step].toString() + " " + results[2 + step].toString());
		}
		
		return v;
	}
}
