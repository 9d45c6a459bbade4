/*
 * Reflection helpers. They convert strings to typed values and invoke methods by name with string
 * arguments. They compare methods and parameter lists either exactly or with boxing, and pick the
 * most specific of several candidate methods. They also gather a type's interfaces and interface
 * methods and find fields up the superclass chain. The String and Object class objects are cached
 * lazily in static fields filled through classForName.
 */
package electric.util.reflect;

import electric.util.ArrayUtil;
import electric.util.classloader.ClassLoaders;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Vector;

// ################################################################################
// ## reflection utility functions
// ################################################################################

public final class Reflect
{
    /**
     * Parameter list used to find a constructor taking one String; evaluating it also fills the
     * stringClass cache during class initialisation.
     */
    private final static Class[] STRING_ARG = { Reflect.stringClass == null? Reflect.stringClass = classForName( "java.lang.String" ):Reflect.stringClass };
    
    /**
     * Recurses through component types, so a two-dimensional int array prints as "int[][]" rather
     * than the JVM name "[[I".
     */
    public static String asString( Class theClass )
    {
        return theClass.isArray()? asString( theClass.getComponentType() ) + "[]" : theClass.getName();
    }
    
    
    /**
     * returns an object representing the specified string coerced to the given class.
     * @param string is the string to coerce
     * @param theClass specifies the class of the object that will be returned. <code>valueOf</code> invokes a constructor
     * with String parameter to creating the object
     */
    public static Object valueOf( String string, Class theClass ) throws IOException
    {
        // Primitive targets go through the wrapper's valueOf. Boolean gives true only for "true"
        // in any case and false for any other text. Bad numbers throw NumberFormatException, which
        // is rewrapped as IOException below.
        try{
            if ( theClass == int.class ) {
                return Integer.valueOf( string );
            }
            else if ( theClass == (stringClass==null?stringClass=classForName( "java.lang.String" ):stringClass) ) {
                return string;
            }
            else if ( theClass == float.class ) {
                return Float.valueOf( string  );
            }
            else if ( theClass == double.class ) {
                return Double.valueOf( string );
            }
            else if ( theClass == byte.class ) {
                return Byte.valueOf( string );
            }
            else if ( theClass == short.class ) {
                return Short.valueOf( string );
            }
            else if ( theClass == boolean.class ) {
                return Boolean.valueOf( string );
            }
            else if ( theClass == long.class ) {
                return Long.valueOf( string );
            }
            else if ( theClass == char.class ) {
                // Only the first character is kept; an empty string throws
                // StringIndexOutOfBoundsException, which reaches the caller as IOException.
                return new Character( string.charAt(0) );
            }
            else {
                if ( theClass == (objectClass==null?objectClass=classForName( "java.lang.Object" ):objectClass) ) {
                    return string;
                }
                else {
                    // Any other class needs a public constructor taking one String, such as
                    // Integer for "42". Without one, getConstructor fails and the caller gets
                    // IOException.
                    Constructor constructor = theClass.getConstructor( STRING_ARG );
                    return constructor.newInstance( new Object[]{ string });
                }
            }
        }
        catch ( InvocationTargetException e ) {
            // An exception thrown inside the called constructor is unwrapped, so the message names
            // the real cause rather than the reflection wrapper.
            throw new IOException( e.getTargetException().toString() );
        }
        catch ( Exception e ) {
            throw new IOException( e.toString() );
        }
    }

    
    /**
     * A Class target means a static call on that class. MethodLookup picks the method by name and
     * argument count only, then each string is converted to that method's declared parameter type.
     * For example, a setSize(int) called with {"3"} receives Integer 3, and an exception from the
     * method itself is rethrown unwrapped.
     */
    public static Object invoke( Object target, String methodName, String[] args ) throws Throwable
    {
        Class theClass = (target instanceof Class)? (Class)target : target.getClass();
        Method method = MethodLookup.getMethod( theClass, methodName, args.length );
        
        Object[] objects = new Object[args.length];
        Class[] types = method.getParameterTypes();
        for ( int i=0; i<objects.length;i++ )
            objects[i] = valueOf( args[i], types[i] );
        try{
            return method.invoke( target, objects );
        }catch ( InvocationTargetException e ){
            throw e.getTargetException();
        }
    }
    
    /**
     * return true if the two methods match, that is, have the same name and same parameter types
     */
    public static boolean matches( Method m1, Method m2 )
    {
        if ( !m1.getName().equals( m2.getName() )) {
            return false;
        }
        Class[] types1 = m1.getParameterTypes();
        Class[] types2 = m2.getParameterTypes();
        
        if ( types1.length != types2.length ) {
            return false;
        }
        // Class objects compare by identity, so the same type name loaded by two class loaders
        // does not match.
        for( int i=0; i<types1.length; i++ )
            if ( !types1[i].equals(types2[i]) )
                return false;
        
        return true;
    }
    
    
    /**
     * return true if the second set of classes matches the first set. 
     */
    public static boolean matches( Class[] types, Class[] assignableTypes, boolean strict )
    {
        // Each assignableTypes entry is the target checked against the entry at the same position
        // in types, which is why the helper calls below take their arguments in the reverse order
        // of this method's parameters.
        if ( assignableTypes.length != types.length ) {
            return false;
        }
        
        // Strict mode accepts only the same type or a subtype; loose mode also accepts boxing and
        // unboxing between a primitive and its wrapper.
        if ( strict ) {
            for( int i=0; i<assignableTypes.length; i++ ) {
                if ( !matchesExactly( assignableTypes[i], types[i] ) )  {
                    return false;
                }
            }
            return true;
        }
        
        for( int i=0; i<assignableTypes.length; i++ ) {
            if ( !matchesLoosely( assignableTypes[i], types[i] ) ) {
                return false;
            }
        }
        
        return true;
    }


    /**
     * see if this class matches the given primitive or class exactly.
     */
    public static boolean matchesExactly( Class class1, Class primitiveOrClass2 )
    {
        // A null type stands for a null argument, which fits any reference class but no primitive.
        if ( primitiveOrClass2 == null ) {
            if ( !class1.isPrimitive() ) {
                return true;
            }
        }
        else {
            // isAssignableFrom holds for equal primitives, so int matches int, but int never
            // matches Integer in this method.
            if ( class1.isAssignableFrom( primitiveOrClass2 ) ) 
                return true;
        }
        
        return false;
    }
    
    /**
     * see if this class matches the given primitive or class allowing boxing and unboxing. 
     */
    public static boolean matchesLoosely( Class class1, Class primitiveOrClass2 )
    {
        if ( primitiveOrClass2 == null ) {
            if ( !class1.isPrimitive() ) {
                return true;
            }
        }
        else {
            if ( class1.isAssignableFrom( primitiveOrClass2 ) ) 
                return true;
            
            //  no, so determine if there's a possible conversion
            if ( class1.isPrimitive() ) {
                // Primitive target with a reference argument: accepted when the argument type can
                // hold the primitive's wrapper, so Object or Number arguments pass against a
                // numeric primitive target.
                if ( !primitiveOrClass2.isPrimitive() && primitiveOrClass2.isAssignableFrom( Wrappers.getWrapperClass( class1 ) ) ) {
                    return true;
                }
            } 
            else {
                // Reference target with a primitive argument: accepted when the target can hold
                // the primitive's wrapper, so an Object target accepts an int argument.
                if ( primitiveOrClass2.isPrimitive() && class1.isAssignableFrom( Wrappers.getWrapperClass( primitiveOrClass2 ) ) ) {
                    return true;
                }
            }
        }
        
        return false;
    }
    
    
    /**
     * returns true if each of <code>types1</code> is assignable to the matching type in <code>types2</code>. 
     */
    public static boolean dominates( Class[] types1, Class[] types2 )
    {
        // Only types1's length is walked, so both lists must have the same length. For (String)
        // against (Object), the first dominates because Object is assignable from String.
        for( int i=0; i<types1.length; i++ )
            if ( !types2[i].isAssignableFrom( types1[i] )) {
                return false;
            }
        return true;
    }
    
    /**
     * Among flagged methods, returns the first whose parameter types dominate every other flagged
     * method's, so foo(String) wins over foo(Object). When none dominates all the rest, as with
     * foo(String,Object) against foo(Object,String), or when no flag is set,
     * MethodAmbiguityException is thrown. A single flagged method always wins.
     */
    private static Method getDominant( String name, Method[] methods, boolean[] flags ) throws MethodAmbiguityException
    {
        for( int i=0; i<methods.length; i++ ) {
            if ( !flags[i] ) continue;
            
            boolean dominant = true;
            for ( int j=0; j<methods.length; j++ ) {
                if (  (i != j) && flags[j] && !dominates( methods[i].getParameterTypes(), methods[j].getParameterTypes() )) {
                    dominant = false;
                    break;
                }
            }
            //  did method m dominate all the other methods?
            if ( dominant ) {
                //  yes, so this is the one method we'll use                
                return methods[i];
            }
        }
        throw new MethodAmbiguityException( "more than one match for " + name  );
    }
    
    
    
    /**
     * A null argument leaves a null slot, which matchesExactly and matchesLoosely treat as fitting
     * any reference type.
     */
    public static Class[] getClasses( Object[] args )
    {
        Class[] argTypes = new Class[args.length];
        for( int i=0;i<args.length; i++ )
            argTypes[i] = args[i] == null? null : args[i].getClass();
        
        return argTypes;
    }

    /**
     * Collects interfaces depth first, putting the type itself first when it is an interface. Only
     * the given type's own interfaces and their supers are visited, not those of superclasses. An
     * interface reached by two routes appears twice.
     */
    public static Class[] getInterfaces( Class theClass )
    {
        Vector vector = new Vector();
        
        if ( theClass.isInterface() ) {
            vector.addElement( theClass );
        }
        
        addInterfaces( vector, theClass );
        
        Class[] interfaces = new Class[vector.size()];
        vector.copyInto( interfaces );
        
        return interfaces;
    }
    
    /**
     * Keeps each class assignable to at least one of superClasses; the break means no class is
     * added more than once, and input order is kept.
     */
    public static Class[] filter( Class[] theClasses, Class[] superClasses )
    {
        Vector vector = new Vector();
        for ( int i=0; i<theClasses.length; i++ ) {
            for ( int j=0; j<superClasses.length; j++ ) {
                if ( superClasses[j].isAssignableFrom( theClasses[i] ) ) {
                    vector.addElement( theClasses[i] );
                    break;
                }
            }
        }
        
        Class[] filtered = new Class[vector.size()];
        vector.copyInto( filtered );
        return filtered;
    }
    
    /**
     * getMethod sees public methods, including inherited ones, and any lookup failure just moves
     * on. So true means some class has a public method with this name and exactly these parameter
     * types.
     */
    public static boolean isImplementedBy( Method method, Class[] theClasses )
    {
        String methodName = method.getName();
        Class[] methodArgs = method.getParameterTypes();

        for ( int i=0; i<theClasses.length; i++ )
            try {
                theClasses[i].getMethod(methodName,methodArgs);
                return true;
            } 
            catch ( Exception e ) {
            }

        return false;
    }
    
    /**
     * Keeps the input order of methods; the NotImplementedBy variant below returns exactly the
     * remaining methods.
     */
    public static Method[] getMethodsImplementedBy( Method[] methods, Class[] theClasses )
    {
       Vector vector = new Vector();
        for ( int i=0; i<methods.length; i++ )
            if ( isImplementedBy( methods[i], theClasses  ) )
                vector.addElement( methods[i] );

        Method[] implementedBy = new Method[vector.size()];
        vector.copyInto( implementedBy );

        return implementedBy;
    }
    
    public static Method[] getMethodsNotImplementedBy( Method[] methods, Class[] theClasses )
    {
       Vector vector = new Vector();
        for ( int i=0; i<methods.length; i++ )
            if ( !isImplementedBy( methods[i], theClasses  ) )
                vector.addElement( methods[i] );

        Method[] implementedBy = new Method[vector.size()];
        vector.copyInto( implementedBy );

        return implementedBy;
    }
    
    
    /**
     * return an array of interface methods on the given interface. If the interface 
     * descends from other interfaces (aka super interfaces), then the super interface 
     * methods are all returned as well. Care is taken to eliminate duplicate interface
     * methods.
     */
    public static Method[] getInterfaceMethods( Class interfaceClass )
    {
        if ( !interfaceClass.isInterface() ) {
            throw new IllegalArgumentException( "argument must be an interface - " + interfaceClass.getName() );
        }
        
        Method[] declaredMethods = interfaceClass.getDeclaredMethods();
        Class[] superInterfaces = interfaceClass.getInterfaces();
        
        // Copied so the result can grow with super-interface methods while declaredMethods remains
        // the list used for the redeclaration check.
        Method[] methods = new Method[declaredMethods.length];
        System.arraycopy(declaredMethods,0,methods,0,declaredMethods.length);
        
        for( int i=0; i<superInterfaces.length; i++ ) {
                        
            Method[] superInterfaceMethods = getInterfaceMethods( superInterfaces[i] );
            for( int j=0; j<superInterfaceMethods.length; j++ ) {
                
                String name = superInterfaceMethods[j].getName();
                
                //  search through all the interfaceClass methods and only add 
                //  methods that aren't already declared in interfaceClass. This
                //  finds and eliminates possible sub interface re-declarations 
                int k;
                // A name match is a quick filter before the full parameter comparison; k reaching
                // the array length means no declared method has the same signature.
                for( k=0; k<declaredMethods.length; k++ ) {
                    if ( name.equals( declaredMethods[k].getName() ) ) {
                        if ( matches( superInterfaceMethods[j], declaredMethods[k] )) {
                            //  already declared, so skip it
                            break;
                        }
                    }
                }
                if ( k >= declaredMethods.length ) {
                    methods = (Method[])ArrayUtil.addElement( methods, superInterfaceMethods[j] );
                }
            }
        }
        
        return methods;
    }
    
    /**
     * given a method declared on a class that implements an interface that defines 
     * that method, this function returns the matching interface method. If no such 
     * interface method can be found then null is returned.
     */
    public static Method getInterfaceMethod( Method method )
    {
        String methodName = method.getName();
        Class[] methodArgs = method.getParameterTypes();
        
        // Only the declaring class's own interface tree is searched, and the first interface with
        // a public method of the same name and parameter types wins.
        Class[] interfaces = getInterfaces( method.getDeclaringClass() );
        for (int i=0; i<interfaces.length;i++ ) {
            try{
                
                return interfaces[i].getMethod(methodName,methodArgs);
                
            } catch ( Exception e ) {
            }
        }
        
        return null;
    }
    
    /**
     * The parent is added before its own super-interfaces, giving a depth-first pre-order;
     * recursion stops at interfaces that extend nothing.
     */
    private static void addInterfaces( Vector vector, Class theClass )
    {
        Class[] interfaces = theClass.getInterfaces();
        for( int i=0; i<interfaces.length; i++ ) {
            vector.addElement( interfaces[i]);
            addInterfaces( vector, interfaces[i] );
        }
    }
    
    
    /**
     * Unlike Class.getField, this finds non-public fields too, walking superclasses until one
     * declares the name. If none does, the exception raised at the class with no superclass
     * reaches the caller.
     */
    public static Field getDeclaredField( Class theClass, String fieldName ) throws NoSuchFieldException
    {
        try{
            return theClass.getDeclaredField( fieldName );
        }catch ( NoSuchFieldException e ) {
            if ( theClass.getSuperclass() != null )
                return getDeclaredField( theClass.getSuperclass(), fieldName );
            throw e;
        }
    }

    /**
     * The name is resolved through the loader ClassLoaders.getClassLoader returns; an unknown name
     * becomes an unchecked RuntimeException rather than a false result.
     */
    public static boolean isAssignableFrom( String superClassName, Class child )
    {
        Class superClass;
        try{
            superClass = ClassLoaders.loadClass( superClassName, ClassLoaders.getClassLoader() );
        }
        catch( ClassNotFoundException e ) {
            throw new RuntimeException( "unable to find class "+superClassName );
        }
        return superClass.isAssignableFrom( child );
    }
    
    /**
     * Converts the checked ClassNotFoundException into NoClassDefFoundError, so it can be called
     * inside field initialisers and inline conditional expressions.
     */
    static Class classForName( String classname )
    {
        try{
            return Class.forName( classname);
        } catch ( ClassNotFoundException e )
        {
            throw new NoClassDefFoundError( e.getMessage() );
        }
    }
    
    /**
     * Lazily filled by the conditional expressions in STRING_ARG and valueOf on first use.
     */
    static Class stringClass;
    static Class objectClass;
}
