/*
 * Holds the search options for a find request: match flags, name and date sort directions, a
 * comparison strategy for keyed references and a row limit. write puts maxRows as an attribute on
 * the caller's element and a findQualifiers element with one findQualifier string per non-default
 * option, leaving out each part when it is at its default. read maps those strings back onto the
 * fields, and hasQualifier lets a caller check an element for either part first.
 */
package electric.uddi;

import electric.xml.Element;
import electric.xml.Elements;
import electric.xml.Parent;
import electric.xml.io.IReader;
import electric.xml.io.ISerializable;
import electric.xml.io.IWriter;

import java.io.IOException;

public final class Qualifier
	implements ISerializable, IUDDIConstants
{
	/**
	 * These defaults describe a request with no qualifiers; write compares against the same values
	 * to decide what to emit.
	 */
	private boolean exactNameMatch      = false;               // match names exactly
	private boolean caseSensitiveMatch  = false;               // case sensitive match
	private boolean combineCategoryBags = false;               // combine category bags
	private boolean serviceSubset       = false;
	private boolean soundexNameMatch    = false;               // soundex match
	/**
	 * Sort fields hold NONE, ASCENDING or DESCENDING; toString uses them as indexes into
	 * directions, so any other value makes toString throw.
	 */
	private int nameSortDirection       = IUDDIConstants.NONE; // sort results by name
	private int dateSortDirection       = IUDDIConstants.NONE; // sort results by date
	/**
	 * AND_ALL_KEYS is never written out, so an untouched Qualifier and one set explicitly to
	 * AND_ALL_KEYS serialize the same way.
	 */
	private int comparisonStrategy      = IUDDIConstants.AND_ALL_KEYS;
	/**
	 * UDDI_MAX_ROWS means no limit was set; any other value is written as the maxRows attribute.
	 */
	private int maxRows                 = IUDDIConstants.UDDI_MAX_ROWS;

	// object methods
	
	public String toString()
	{
		return "Qualifier" +
		       "( " +
		       "exact-name=" + exactNameMatch + ", " +
		       "case-sensitive=" + caseSensitiveMatch + ", " +
		       "bag-combination-strategy=" + IUDDIConstants.comparisonStrategies[ comparisonStrategy ] + ", " +
		       "combine-category-bags=" + combineCategoryBags + ", " +
		       "serviceSubset=" + serviceSubset + ", " +
		       "soundex-name-match=" + soundexNameMatch + ", " +
		       "name-sort=" + IUDDIConstants.directions[ nameSortDirection ] + ", " +
		       "date-sort=" + IUDDIConstants.directions[ dateSortDirection ] + ", " +
		       "max-rows=" + maxRows +
		       " )"; 
	}
	
    //--------------------------------------------------
    //
    // public api
    //
    //--------------------------------------------------
	
    public void setExactNameMatch( boolean exactNameMatch ) 
    {
    	this.exactNameMatch = exactNameMatch;
    }
    
    public boolean getExactNameMatch() 
    {
    	return exactNameMatch;
    }
    
    public void setCaseSensitiveMatch( boolean caseSensitiveMatch ) 
    {
    	this.caseSensitiveMatch = caseSensitiveMatch;
    }
    
    public boolean getCaseSensitiveMatch() 
    {
    	return caseSensitiveMatch;
    }

    public void setSoundexNameMatch( boolean soundexNameMatch ) 
    {
    	this.soundexNameMatch = soundexNameMatch;
    }
    
    public boolean getSoundexNameMatch() 
    {
    	return soundexNameMatch;
    }

    /**
     * No range check. A value other than the three strategy codes writes no strategy qualifier but
     * still counts as non-default, so write can emit an empty findQualifiers element, and toString
     * throws on it.
     */
    public void setComparisonStrategy( int comparisonStrategy ) 
    {
    	this.comparisonStrategy = comparisonStrategy;
    }
    
    public int getComparisonStrategy() 
    {
    	return comparisonStrategy;
    }

    public void setCombineCategoryBags( boolean combineCategoryBags ) 
    {
    	this.combineCategoryBags = combineCategoryBags;
    }
    
    public boolean getCombineCategoryBags() 
    {
    	return combineCategoryBags;
    }
    
    public void setServiceSubset( boolean serviceSubset ) 
    {
    	this.serviceSubset = serviceSubset;
    }
    
    public boolean getServiceSubset() 
    {
    	return serviceSubset;
    }

    public void setNameSortDirection( int nameSortDirection )
    {
    	this.nameSortDirection = nameSortDirection;
    }
    
    public int getNameSortDirection() 
    {
    	return nameSortDirection;
    }
	    
    public void setDateSortDirection( int dateSortDirection ) 
    {
    	this.dateSortDirection = dateSortDirection;
    }

    public int getDateSortDirection() 
    {
    	return dateSortDirection;
    }
	    							    
    /**
     * Any value other than UDDI_MAX_ROWS, for example 50, makes write add maxRows="50", and read
     * restores it from that attribute.
     */
    public void setMaxRows( int maxRows ) 
    {
    	this.maxRows = maxRows;
    }
    
    public int getMaxRows() 
    {
    	return maxRows;
    }
    
    //--------------------------------------------------
    //
    // ISerializable
    //
    //--------------------------------------------------

	public void write( IWriter writer )
		throws IOException
	{
    	// maxRows goes on the writer passed in, not inside findQualifiers, and is written even
    	// when every other option is at its default.
    	if( maxRows != IUDDIConstants.UDDI_MAX_ROWS )
    		writer.writeAttribute( "maxRows", Integer.toString( maxRows ) );
    		
    	// check to see if there is anything to write
    	
    	if( !exactNameMatch && 
    		!caseSensitiveMatch && 
    		!soundexNameMatch &&
    		(comparisonStrategy == IUDDIConstants.AND_ALL_KEYS) &&
    		!combineCategoryBags &&
    		!serviceSubset &&
    		(nameSortDirection == IUDDIConstants.NONE) && 
    		(dateSortDirection == IUDDIConstants.NONE) )
    		return;
    		
    	// write find qualifiers
    	
    	IWriter w  = writer.writeElement( IUDDIConstants.FIND_QUALIFIERS );
    	
    	// Qualifiers are written in a fixed order: match options, strategy, bag and subset flags,
    	// then name sort and date sort. read accepts them in any order.
    	if( exactNameMatch )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.EXACT_NAME_MATCH );
    			
    	if( caseSensitiveMatch )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.CASE_SENSITIVE_MATCH );	

    	if( soundexNameMatch )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.SOUNDEX_NAME_MATCH );	

    	// Only the two OR strategies produce a qualifier; AND_ALL_KEYS depends on being the
    	// default when read back.
    	if( comparisonStrategy == IUDDIConstants.OR_ALL_KEYS )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.COMPARE_OR_ALL_KEYS );
    	else
    	if( comparisonStrategy == IUDDIConstants.OR_LIKE_KEYS )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.COMPARE_OR_LIKE_KEYS );

    	if( combineCategoryBags )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.COMBINE_CATEGORY_BAGS );
    		
    	if( serviceSubset )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.SERVICE_SUBSET );
    		
    	// Name and date sorting are written independently, so a sortByName and a sortByDate
    	// qualifier can appear together.
    	if( nameSortDirection == IUDDIConstants.ASCENDING )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.SORT_BY_NAME_ASCENDING );
    	else
    	if( nameSortDirection == IUDDIConstants.DESCENDING )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.SORT_BY_NAME_DESCENDING );
    	
    		
    	if( dateSortDirection == IUDDIConstants.ASCENDING )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.SORT_BY_DATE_ASCENDING );
    	else
    	if( dateSortDirection == IUDDIConstants.DESCENDING )
    		w.writeString( IUDDIConstants.FIND_QUALIFIER, IUDDIConstants.SORT_BY_DATE_DESCENDING );
    			
	}
	
	public void read( IReader reader )
		throws IOException
	{
		// An absent attribute leaves maxRows unchanged; a non-numeric value makes Integer.parseInt
		// throw NumberFormatException.
		String s = reader.readAttributeValue( "maxRows" );
		
		if( s != null )
			maxRows = Integer.parseInt( s );

		Parent parent = reader.readElement( IUDDIConstants.FIND_QUALIFIERS );
		
		// Without a findQualifiers element, every field except maxRows keeps its current value.
		if( parent == null )
			return;

		Elements list = parent.getElements( IUDDIConstants.FIND_QUALIFIER );		
		// Boolean flags are only ever set to true here and never cleared, so reading into a reused
		// Qualifier keeps flags set earlier. For strategy and sort fields the last matching
		// qualifier wins: sortByNameAsc followed by sortByNameDesc leaves DESCENDING. Unknown
		// strings are skipped.
		while( list.hasMoreElements() ) 
		{
			// Matching uses String.equals, so the text must equal a constant exactly, including
			// case.
			String qualifier = list.next().getString();
			
			if( qualifier.equals( IUDDIConstants.EXACT_NAME_MATCH ) )
				exactNameMatch = true;
			else
			if( qualifier.equals( IUDDIConstants.CASE_SENSITIVE_MATCH ) )
				caseSensitiveMatch = true;
			else
			if( qualifier.equals( IUDDIConstants.SOUNDEX_NAME_MATCH ) )
				soundexNameMatch = true;
			else
			if( qualifier.equals( IUDDIConstants.COMPARE_AND_ALL_KEYS ) )
				comparisonStrategy = IUDDIConstants.AND_ALL_KEYS;
			else
			if( qualifier.equals( IUDDIConstants.COMPARE_OR_LIKE_KEYS ) )
				comparisonStrategy = IUDDIConstants.OR_LIKE_KEYS;
			else
			if( qualifier.equals( IUDDIConstants.COMPARE_OR_ALL_KEYS ) )
				comparisonStrategy = IUDDIConstants.OR_ALL_KEYS;
			else
			if( qualifier.equals( IUDDIConstants.COMBINE_CATEGORY_BAGS ) )
				combineCategoryBags = true;
			else
			if( qualifier.equals( IUDDIConstants.SERVICE_SUBSET) )
				serviceSubset = true;
			else
			if( qualifier.equals( IUDDIConstants.SORT_BY_NAME_ASCENDING ) )
				nameSortDirection = IUDDIConstants.ASCENDING;
			else
			if( qualifier.equals( IUDDIConstants.SORT_BY_NAME_DESCENDING ) )
				nameSortDirection = IUDDIConstants.DESCENDING;
			else
			if( qualifier.equals( IUDDIConstants.SORT_BY_DATE_ASCENDING ) )
				dateSortDirection = IUDDIConstants.ASCENDING;
			else
			if( qualifier.equals( IUDDIConstants.SORT_BY_DATE_DESCENDING ) )
				dateSortDirection = IUDDIConstants.DESCENDING;
		}

	}
	
	/**
	 * Looks in the same two places read does, a maxRows attribute or a findQualifiers child, so a
	 * true result means read has something to pick up.
	 */
	public static boolean hasQualifier( Element element )
	{
		return element.getAttribute( "maxRows" ) != null ||
		       element.getElement( IUDDIConstants.FIND_QUALIFIERS ) != null;
	}
	
}
