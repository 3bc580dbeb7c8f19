package utils;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchText
{
	Pattern pattern = null;
	Matcher matcher = null;
	String inputStr = "";

	public SearchText(String sPattern, String inputS)
	{
		// Compile RegEx into Pattern 
		pattern = Pattern.compile(sPattern, Pattern.DOTALL);

		inputStr = inputS;

		// Create match engine from input string 
		matcher = pattern.matcher(inputStr);
	}

	// 取得所有符合的結果, 每次符合依序加入其全部群組
	public Vector getResults()
	{
		Vector v = new Vector();
		
		// Match 
		boolean matchFound = false;

		// Initialize find( ), for finding subsequent matches
		matchFound = matcher.find();

		while(matchFound == true)
		{
			// Get all groups - entire match
			// followed by subpatterns
			for(int i = 0; i <= matcher.groupCount(); i++)
			{
				v.add(matcher.group(i));
			}

			// Stops once a match reaches the end of the input, since nothing is left to search.
			if( (matcher.end() + 1) > inputStr.length())
			{
				break;
			}

			// Find next match to regex pattern, one past an empty match
			matchFound = matcher.find();
		}
		
		return v;
	}
	
	public String getLastResult()
	{
		// Takes the last group of the last match; if nothing matched, lastElement throws.
		return decode(getResults().lastElement().toString());
	}
	
	public String decode(String src)
	{
		String dec_str = new String("");
		
		System.out.println("string before decode"+ src);

		// Only &lt; and &gt; are turned back into < and >; other entities stay as they are.
		dec_str = src.replaceAll("&lt;", "<");
		dec_str = dec_str.replaceAll("&gt;", ">");
		
		System.out.println("string after decode"+ dec_str);
		return dec_str;
	}

}
