package electric.holder;

import static org.junit.Assert.*;

import electric.holder.tools.Holder;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Holder tool writes Out and InOut holders that compile and are taken for holders; then
 * the naming rules of holders and how a holder class is recognized.
 */
public class HolderTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void holderToolWritesHoldersThatCompile() throws Exception
	{
		File dir = folder.newFolder( "src" );
		File classes = folder.newFolder( "classes" );
		// This writes Out and InOut holders for HolderTest and for int[], named as in the list
		// below.
		Holder.main( new String[]{ "electric.holder.HolderTest", "int[]", "-d", dir.getPath() } );

		String[] names = { "HolderTestOut", "HolderTestInOut", "intArrayOut", "intArrayInOut" };
		// The four null slots take the source files, at indexes 4 to 7.
		String[] args = { "-cp", System.getProperty( "java.class.path" ), "-d", classes.getPath(), null, null, null, null };
		for ( int i = 0; i < names.length; i++ )
			args[ 4 + i ] = new File( dir, names[ i ] + ".java" ).getPath();

		JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
		// run returns 0 only if all four files compile. The null streams fall back to System's.
		assertEquals( 0, compiler.run( null, null, null, args ) );

		// The test's loader is the parent, so the holders can see HolderTest and the array types.
		ClassLoader loader = new URLClassLoader( new URL[]{ classes.toURI().toURL() }, getClass().getClassLoader() );
		Class out = loader.loadClass( "electric.holder.HolderTestOut" );
		Class inOut = loader.loadClass( "electric.holder.intArrayInOut" );
		assertTrue( Holders.isOut( out ) );
		assertEquals( HolderTest.class, Holders.getField( out ).getType() );
		assertTrue( Holders.isHolder( inOut ) && !Holders.isOut( inOut ) );
		assertEquals( int[].class, Holders.getField( inOut ).getType() );
	}

	@Test
	public void holdersOfJavaTypesAndPrimitivesAreInThisPackage() throws Exception
	{
		// java.* types and primitives get holders in electric.holder. Other types keep their
		// package, and a type without one gets none.
		assertEquals( "electric.holder.StringOut", Holders.getOutHolderClassName( "java.lang.String" ) );
		assertEquals( "electric.holder.intArrayArrayInOut", Holders.getInOutHolderClassName( "int[][]" ) );
		assertEquals( "com.acme.FooInOut", Holders.getInOutHolderClassName( "com.acme.Foo" ) );
		assertEquals( "FooOut", Holders.getOutHolderClassName( "Foo" ) );

		// The long InOut holder must already be on the class path.
		assertEquals( long.class, Holders.getField( Class.forName( Holders.getInOutHolderClassName( "long" ) ) ).getType() );
	}

	@Test
	public void onlyClassesNamedOutWithValueFieldAreHolders()
	{
		assertTrue( Holders.isOut( StringOut.class ) );
		assertTrue( Holders.isHolder( doubleInOut.class ) && !Holders.isOut( doubleInOut.class ) );
		assertFalse( Holders.isHolder( int.class ) );
		// A name ending in "Out" is not enough.
		assertFalse( Holders.isHolder( TimeOut.class ) );
	}

	// named like a holder, but has no value field
	static class TimeOut
	{
		public long millis;
	}
}
