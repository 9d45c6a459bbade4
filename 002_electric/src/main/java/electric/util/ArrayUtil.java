package electric.util;

import electric.util.reflect.Wrappers;

import java.lang.reflect.Array;

/**
 * This class extends the functionality of the java.lang.System class
 * methods pertaining to arrays.
 */

public final class ArrayUtil
{
    /**
     * Class of byte[], cached so toBytes can test with isInstance.
     */
    private static final Class BYTE_ARRAY = new byte[0].getClass();


    /**
     * Create a new array with the passed in value appened to the end.
     * This operation performs an array copy , therefore should use sparingly.
     *
     * @param array The array to expand.
     * @param value The value to append to the array of Objects.
     *
     * @return      An array of Objects with the passed in value appeneded to the end of array.
     */
    public static Object addElement(Object array, Object value)
    {
        // The result keeps the component type of array, so value must be assignable to it or
        // Array.set throws IllegalArgumentException. Example: a length-2 String[] becomes length
        // 3, with value at index 2.
        int elements = Array.getLength(array) ;
        Object dst = Array.newInstance(array.getClass().getComponentType(), elements+1) ;
        System.arraycopy(array, 0, dst, 0, elements);
        Array.set(dst, elements, value);
        return dst ;
    }
    
    
    
    /**
     * Create a new array with the passed in int value appened to the end.
     * This operation performs an array copy , therefore should use sparingly.
     *
     * @param array The int array to expand.
     * @param value The value to append to the array of ints.
     *
     * @return      An array of ints with the passed in value appeneded to the end of array.
     */
    public static int[] addElement(int[] array, int value)
    {
        int elements = array.length ;
        int[] dst = new int[elements+1];
        System.arraycopy(array, 0, dst, 0, elements);
        dst[elements] = value;
        return dst ;
    }
    
    
    
    /**
     * Create a new array with the passed in array of Objects appened to the array.
     * This operation performs an array copy , therefore should use sparingly.
     *
     * @param array Array of Objects, to be expanded.
     * @param elementsToAdd Array of Objects to append to array.
     *
     * @return      An array of Objects with the passed in arraye appeneded to the end of array.
     */
    public static Object addElements( Object array, Object elementsToAdd)
    {
      	// The component type comes from array. Entries of elementsToAdd that do not fit it make
      	// arraycopy throw ArrayStoreException.
      	int array1Size = Array.getLength(array) ;
	int array2Size = Array.getLength(elementsToAdd) ;
	
        Object dst = Array.newInstance(array.getClass().getComponentType(), array1Size+array2Size) ;  
        
        System.arraycopy(array, 0, dst, 0, array1Size);
        System.arraycopy(elementsToAdd, 0, dst, array1Size, array2Size);
        return dst;
        
     }
    
    
    
    /**
     * Create a new array with the passed in Object appended to the beginning.
     *
     * @param array The array to insert value into.
     * @param value The value to append to the array of Objects.
     *
     * @return      An array of Objects with the passed in value appeneded to the front of array.
     */
    public static Object insertElement(Object array, Object value)
    {
        return insertElementAt(array, value, 0) ;
    }



    /**
     * Create a new array with the passed in Object inserted into the array at index i.
     *
     * @param array The array to insert value into.
     * @param value The value to append to the array of Objects.
     * @param index Index to insert value.
     *
     * @return      An array of Objects with the passed in value appeneded to array.
     */
    public static Object insertElementAt( Object array, Object value, int index)
    {
        // index must lie in 0..length; index equal to length appends. Example: inserting x at 1
        // into [a,b] copies a, sets x, then shifts b to index 2, giving [a,x,b].
        int elements = Array.getLength(array) ;
        Object dst = Array.newInstance(array.getClass().getComponentType(), elements+1) ;
        
        if (index > 0)
            System.arraycopy(array, 0, dst, 0, index);

        Array.set(dst, index, value);

        System.arraycopy(array, index, dst, index+1, elements-index);
        return dst ;
    }



    /**
     * Create a new array with the passed in element removed from
     * array of Objects.
     *
     * @param array The original array of objects.
     * @param target The target Object to remove from array.
     *
     * @return      An array of Objects without the passed in target.
     */
    public static Object removeElement( Object array, Object target )
    {
        // Only the first equal element is removed, and target must not be null. If nothing
        // matches, the same array instance is returned, not a copy.
        int elements = Array.getLength(array);

        for (int i=0; i < elements; i++)
        {
            if (target.equals(Array.get(array, i)))
            {
                return (removeElementAt( array, i )) ;
            }
        }

        return array ;
    }



    /**
     * Create a new array with the elements of the passed in array removed from 
     * our original array of objects.  Returns an array of remaining objects
     *
     * @param array The original array of objects.
     * @param targets The target Object[] to remove from array.
     *
     * @return      An array of Objects left over after the targets have been removed
     */
    public static Object removeElements( Object array, Object targets )
    {
        // Each target removes at most one occurrence, and a new array is built per removal. A
        // target repeated twice removes two matches.
        int elements = Array.getLength(targets);

        for (int i=0; i < elements; i++)
        {
           array = removeElement( array, Array.get(targets,i) );
        }

        return array ;
    }



    /**
     * Create a new array with the passed in Object removed from 
     * array of Objects by testing for identity.
     * @see electric.util.ArrayUtil#indexOfIdentity
     * @see electric.util.ArrayUtil#removeElement
     * 
     * @param array The original array of objects.
     * @param target The target Object to remove from array.
     *
     * @return      An array of Objects without the passed in target.
     */
    public static Object removeElementIdentity( Object array, Object target )
    {
        // Like removeElement but compares with ==, so a null target removes the first null entry.
        int elements = Array.getLength( array );

        for (int i=0; i < elements; i++)
        {
            if (target == Array.get(array, i))
            {
                return (removeElementAt( array, i )) ;
            }
        }

        return array ;
    }



    /**
     * Create a new array with the object at position index removed from 
     * array of Objects.
     *
     * @param array The original array of objects.
     * @param index Intex of target.
     *
     * @return      An array of Objects with the object at position index removed.
     */
    public static Object removeElementAt( Object array, int index )
    {
        // index must lie in 0..length-1. An empty array fails in newInstance with a negative size.
        int elements = Array.getLength( array );
        Object dst = Array.newInstance( array.getClass().getComponentType(), elements-1 ) ;

        System.arraycopy( array, 0, dst, 0, index);
        System.arraycopy( array, index+1, dst, index, elements-index-1);
        return dst ;    
    }



    /**
     * Returns the index of the first occurrence of an int value in a list
     * of values passed in as an array.
     *
     * @param  value The target value for which we are searching for.
     * @param  list  The list of values that the target will be check against.
     *
     * @return       An int containing the index of where the target is located,
     *		     -1 if the target does not exist in the list.
     */
    public static int indexOf( int value, int[] list )
    {
        for( int i = 0; i < list.length; i++ )
        {
	    if( list[i] == value )
            {
                return i ;
	    }
        }
        return -1;
    }



    /**
     * Returns the index (int) of the first occurrence of an object in a list, where it uses the 
     * equal.equals() operator to determine if the value is present in the list.
     *
     * @param  object The target value for which we are searching for.
     * @param  list   The list of values that the target will be check against.
     *
     * @return       An int containing the index of where the target is located,
     *		     -1 if the target does not exist in the list.
     */
    public static int indexOf( Object object, Object[] list )
    {
        for (int i=0; i < list.length; i++)
        {
	    // Null-tolerant through equals(Object,Object), so a null object finds the first null
	    // entry.
	    if (equals(list[i], object))
            {
                return i ;
	    }
        }
        return -1 ;
    }
       


    /**
     * Returns the index (int) of the first occurrence of an object in a list, where it uses the 
     * identity operator to determine if the value is present in the list.
     *
     * @param  object The target value for which we are searching for.
     * @param  list   The list of values that the target will be check against.
     *
     * @return       An int containing the index of where the target is located,
     *		     -1 if the target does not exist in the list.
     */
    public static int indexOfIdentity( Object object, Object[] list )
    {
        for (int i=0; i < list.length; i++)
        {
	    if (object == list[i])
            {
                return i ;
	    }
        }
        return -1 ;
    }


    /**
     * Returns boolean if the list contains our target object.
     *
     * @param  object The target value for which we are searching for.
     * @param  list   The list of values that the target will be check against.
     *
     * @return       A boolean result indication if the target is inside the list.
     */
    public static boolean contains( Object object, Object[] list )
    {
        return (indexOf(object, list) != -1);
    }
    
    
    
    /**
     * Returns whether two arrays of Objects are equal
     *
     * @param  array1, array2 The arrays to compare
     *
     * @return       A boolean result indicating whether the arrays are equal
     */
    public static boolean equals(Object[] array1, Object[] array2)
    {
	// Neither array may be null. Elements are compared with the null-tolerant equals below.
	if (array1.length != array2.length)
	    return false;
	
	for( int i = 0; i < array1.length; i++ )
	{
	    if (!ArrayUtil.equals(array1[i], array2[i]))
	        return false;
	}
	return true;
    }

    
    
    /**
     * Returns whether two objects are equal
     *
     * @param  object1, object2 The objects to compare.  There can be null.
     *
     * @return       A boolean result indicating whether the objects are equal.
     */
    public static boolean equals(Object object1, Object object2)
    {
	if (object1 == null && object2 == null)
	    return true;

	if (object1 == null || object2 == null)
	    return false;

	return object1.equals(object2);
    }
    
 	    


    
    /**
     * A byte[] is returned as is, without copying. Null becomes the bytes of the text "null".
     * Anything else becomes the toString() bytes in the platform default charset.
     */
    public static byte[] toBytes( Object object )
    {
	if( BYTE_ARRAY.isInstance( object ) )
	   return (byte[])object;
	
	if( object == null )
	   return "null".getBytes();
	   
	return object.toString().getBytes();
    }

    
    public static boolean isPrimitiveArray( Object array )
    {
        return isPrimitiveArray( array.getClass() );
    }
    

    /**
     * Looks through every dimension, so int[][] gives true and Integer[] gives false. A plain
     * primitive class also gives true.
     */
    public static boolean isPrimitiveArray( Class clazz )
    {
        while( clazz.isArray() )
            clazz = clazz.getComponentType();  

        return clazz.isPrimitive();  
    }
    
    
    /**
     * Builds a zero-length array with the same dimension count over the class
     * Wrappers.getWrapperClass returns. copyArray then resizes it to the source lengths. Example:
     * a 2 by 3 source yields a 2 by 3 result.
     */
    public static Object convertToWrapperArray( Object array )
    {
	Class scanClass = array.getClass();
	int dimensions[] = new int[0];
	
	// one zero entry per array dimension
	while( scanClass.isArray() )
	{
	    dimensions = (int[])addElement( dimensions, 0 );
	    scanClass = scanClass.getComponentType();
	}	

	scanClass = Wrappers.getWrapperClass( scanClass );
	Object result = Array.newInstance( scanClass, dimensions );	
	return copyArray( array, result );
    }
    
    
    /**
     * The counterpart of convertToWrapperArray. Source entries must be non-null, since a null
     * cannot be stored into a primitive array.
     */
    public static Object convertToPrimitiveArray( Object array )
    {
	Class scanClass = array.getClass();
	int dimensions[] = new int[0];
	
	// one zero entry per array dimension
	while( scanClass.isArray() )
	{
	    dimensions = (int[])addElement( dimensions, 0 );
	    scanClass = scanClass.getComponentType();
	}	
	
	scanClass = Wrappers.getPrimitiveClass( scanClass );
	Object result = Array.newInstance( scanClass, dimensions );
      	return copyArray( array, result );
    }
								 
    
    /**
     * Recursively copies source into a target of matching shape. A target of the wrong length is
     * replaced, so callers must use the returned array rather than the one passed in.
     */
    private static Object copyArray( Object source, Object target )
    {	
	int sourceLength = Array.getLength( source );
	int targetLength = Array.getLength( target );
	  
	if( sourceLength != targetLength )
	{
	    // use target class rather than source since in sometimes
	    // the source array is of object for example we might be 
	    // converting from Object[][] to int[][]
	    Class targetClass = target.getClass().getComponentType();
	    target = Array.newInstance( targetClass, sourceLength );
	}
	    
	for( int i = 0; i < sourceLength; i++ )
	{
	    Object element = Array.get( source, i );
	    
	    // A nested source array is copied into a sub-array of the target's next component type.
	    // When the target slot is empty, that sub-array is created with the source row's length.
	    if( element.getClass().isArray() )
	    {
		// if they were simply converting from objects to primitive values 
		// we would expect the elements to be null at this point.
		Object subTarget = Array.get( target, i );
	
		if( subTarget == null )
		{
		    subTarget = Array.newInstance( target.getClass().getComponentType().getComponentType(), 
		          		           Array.getLength( element ) );
		}    
	    
		element = copyArray( element, subTarget );
	    }
	    Array.set( target, i, element );
	}
	
	return target;
    }


    public static int getNumberOfDimensions( Object array )
    {
        return getNumberOfDimensions( array.getClass() );
    }


    /**
     * Counts array levels: 0 for a non-array, 2 for int[][].
     */
    public static int getNumberOfDimensions( Class clazz )
    {
        int result = 0;
    
        while( clazz.isArray() )
        {
            result++;
            clazz = clazz.getComponentType();
        }
        
        return result;
    }
    
    public static Class getBaseClass( Object array )
    {
        return getBaseClass( array.getClass() );
    }
    
    /**
     * Strips every array level, so String[][] gives String.
     */
    public static Class getBaseClass( Class clazz )
    {
        while( clazz.isArray() )
            clazz = clazz.getComponentType();
            
        return clazz;
    }
    
}
