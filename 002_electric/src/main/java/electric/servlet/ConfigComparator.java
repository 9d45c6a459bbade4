package electric.servlet;

import electric.util.IComparator;

/**
 * Orders configs from best to least match: exact paths first, then "dir/*" paths with the
 * longest first, then "*.ext" paths, and last the root patterns "/" and "".
 */

final class ConfigComparator implements IComparator
{
	public int compare( Object object1, Object object2 )
	{
		String pattern1 = ((Config) object1).getPattern();
		String pattern2 = ((Config) object2).getPattern();
		int rank = getRank( pattern1 ) - getRank( pattern2 );
		return rank != 0 ? rank : pattern2.length() - pattern1.length();
	}

	// 0 exact, 1 prefix, 2 extension, 3 root
	private static int getRank( String pattern )
	{
		if ( pattern.equals( "/" ) || pattern.equals( "" ) )
			return 3;
		else if ( pattern.startsWith( "*." ) )
			return 2;
		else if ( pattern.endsWith( "*" ) )
			return 1;
		else
			return 0;
	}
}
