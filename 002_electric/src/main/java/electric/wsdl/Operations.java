package electric.wsdl;

import electric.util.ArrayUtil;
import electric.util.async.Async;
import electric.util.reflect.IOperation;
import electric.util.reflect.MethodAmbiguityException;
import electric.util.reflect.Reflect;

import java.lang.reflect.Method;

/**
 * The operations of one or more bindings of a wsdl, looked up by a Java method, by name and
 * argument classes, or by name and argument count. Overloads with the same name are told apart
 * by their arguments and by whether they are one-way.
 */
public final class Operations
{
	private WSDL wsdl;
	/**
	 * Starts empty rather than null, so a lookup before any add finds nothing and throws
	 * NoSuchMethodException.
	 */
	private IOperation[] operations = new IOperation[ 0 ];

	public Operations( WSDL wsdl )
	{
		this.wsdl = wsdl;
	}

	public String toString()
	{
		return "Operations( "+operations.length+" )";
	}

	public WSDL getWSDL()
	{
		return wsdl;
	}

	/**
	 * adds the operations not held yet: ports that share a binding hand over the same ones
	 */
	public synchronized void addOperations( IOperation[] newOperations )
	{
		// Compares by identity, not equals: the same object handed over twice is held once, while
		// distinct operations that compare equal are both kept.
		for ( int i = 0; i < newOperations.length; i++ )
			if ( ArrayUtil.indexOfIdentity( newOperations[ i ], operations ) == -1 )
				operations = (IOperation[])ArrayUtil.addElement( operations, newOperations[ i ] );
	}

	/**
	 * returns the operation called by the Java method. A trailing Async argument selects a
	 * one-way operation. An operation with the same name and number of arguments is taken even
	 * if its classes differ, unless there are several of them.
	 */
	public IOperation getOperation( Method method ) throws NoSuchMethodException
	{
		Class[] argClasses = method.getParameterTypes();
		boolean async = Async.isAsyncSignature( argClasses );

		// The trailing Async argument is not an argument of the operation, so it is dropped before
		// counting and matching.
		if ( async )
			argClasses = (Class[])ArrayUtil.removeElementAt( argClasses, argClasses.length - 1 );

		IOperation[] candidates = new IOperation[ 0 ];
		// Filters on name, on the one-way flag and on the count of all arguments, holders
		// included.
		for ( int i = 0; i < operations.length; i++ )
			if ( operations[ i ].getMethodName().equals( method.getName() ) && operations[ i ].isAsync() == async && getArgClasses( operations[ i ], false ).length == argClasses.length )
				candidates = (IOperation[])ArrayUtil.addElement( candidates, operations[ i ] );

		// A single candidate is returned without checking classes, so a method whose classes
		// differ from the wsdl still binds. With none or several, matching by classes decides, and
		// none ends in NoSuchMethodException.
		if ( candidates.length == 1 )
			return candidates[ 0 ];

		return getOperation( method.getName(), candidates, argClasses, false );
	}

	/**
	 * returns the operation whose arguments, holders included, take the specified classes
	 */
	public IOperation getOperation( String name, Class[] argClasses ) throws NoSuchMethodException
	{
		return getOperation( name, operations, argClasses, false );
	}

	/**
	 * returns the operation with the specified name and number of arguments, holders included
	 */
	public IOperation getOperation( String name, int argCount ) throws NoSuchMethodException
	{
		IOperation found = null;
		for ( int i = 0; i < operations.length; i++ )
		{
			if ( !operations[ i ].getMethodName().equals( name ) || getArgClasses( operations[ i ], false ).length != argCount )
				continue;

			// A second match is an error rather than a silent pick of the first.
			if ( found != null )
				throw new MethodAmbiguityException( "more than one operation "+name+" with "+argCount+" arguments" );

			found = operations[ i ];
		}

		if ( found == null )
			throw new NoSuchMethodException( "no operation "+name+" with "+argCount+" arguments" );

		return found;
	}

	/**
	 * returns the operation with the specified name and number of input arguments that is
	 * one-way or not as async says
	 */
	public IOperation getOperation( String name, int inArgCount, boolean async ) throws NoSuchMethodException
	{
		IOperation found = null;
		for ( int i = 0; i < operations.length; i++ )
		{
			// Counts only the input arguments, unlike the overload above, which counts holders
			// too.
			if ( !operations[ i ].getMethodName().equals( name ) || operations[ i ].isAsync() != async || getArgClasses( operations[ i ], true ).length != inArgCount )
				continue;

			if ( found != null )
				throw new MethodAmbiguityException( "more than one operation "+name+" with "+inArgCount+" arguments" );

			found = operations[ i ];
		}

		if ( found == null )
			throw new NoSuchMethodException( "no operation "+name+" with "+inArgCount+" arguments" );

		return found;
	}

	/**
	 * returns the operation with the specified name whose input arguments take the specified
	 * classes and that is one-way or not as async says
	 */
	public IOperation getOperation( String name, Class[] inArgClasses, boolean async ) throws NoSuchMethodException
	{
		IOperation[] candidates = new IOperation[ 0 ];
		for ( int i = 0; i < operations.length; i++ )
			if ( operations[ i ].isAsync() == async )
				candidates = (IOperation[])ArrayUtil.addElement( candidates, operations[ i ] );

		// Only the one-way flag is filtered here; the shared matcher checks the name.
		return getOperation( name, candidates, inArgClasses, true );
	}

	/**
	 * returns the candidate with the name whose argument classes take the given classes. When
	 * several do, the one whose classes are assignable to those of all the others wins.
	 */
	private IOperation getOperation( String name, IOperation[] candidates, Class[] classes, boolean inOnly ) throws NoSuchMethodException
	{
		IOperation[] matches = new IOperation[ 0 ];
		Class[][] matchClasses = new Class[ 0 ][];

		for ( int i = 0; i < candidates.length; i++ )
		{
			if ( !candidates[ i ].getMethodName().equals( name ) )
				continue;

			Class[] argClasses = getArgClasses( candidates[ i ], inOnly );
			// Each match keeps its classes beside it for the dominance test below.
			if ( Reflect.matches( classes, argClasses, false ) )
			{
				matches = (IOperation[])ArrayUtil.addElement( matches, candidates[ i ] );
				matchClasses = (Class[][])ArrayUtil.addElement( matchClasses, argClasses );
			}
		}

		if ( matches.length == 0 )
			throw new NoSuchMethodException( "no operation "+name+" that takes the given arguments" );

		// The first match that dominates all others wins. For example, overloads taking String and
		// Object both take a String argument, and the String one is returned. A lone match is
		// always dominant, because it is compared with nothing.
		for ( int i = 0; i < matches.length; i++ )
		{
			boolean dominant = true;
			for ( int j = 0; j < matches.length; j++ )
				if ( i != j && !Reflect.dominates( matchClasses[ i ], matchClasses[ j ] ) )
					dominant = false;

			if ( dominant )
				return matches[ i ];
		}

		throw new MethodAmbiguityException( "more than one operation "+name+" takes the given arguments" );
	}

	private static Class[] getArgClasses( IOperation operation, boolean inOnly ) throws NoSuchMethodException
	{
		try
		{
			// A class that cannot be loaded fails the whole lookup rather than skipping that
			// operation.
			return inOnly ? operation.getInArgClasses() : operation.getArgClasses();
		}
		catch ( ClassNotFoundException e )
		{
			throw new NoSuchMethodException( "cannot load the argument classes of "+operation.getMethodName()+": "+e.getMessage() );
		}
	}
}
