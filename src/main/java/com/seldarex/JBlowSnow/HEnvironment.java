/*
 * Reports whether the running JVM is 64-bit from the sun.arch.data.model system property.
 */
package com.seldarex.JBlowSnow;

//////////////////////////////////
//function test code(main() as follows)
//////////////////////////////////
public class HEnvironment
{
	public static boolean is_jvm_64(){
		// String.valueOf turns a missing property into the text "null", so equals never sees null.
		if( String.valueOf(System.getProperties().get("sun.arch.data.model")).equals("64") )
			return true;
		return false;		
	}
	
	
	public static void main(String[] args){
		System.out.println( is_jvm_64() );
	}
}
