package org.evlavio;

/**<p>
 * Run this main method find out what version of the EvlaVio
 * library is on your classpath.</p>
 */ 
public class Version {
	public static final String VERSION_INFO = 
		"Form Bean Factory Version 5.0.0 -- Built on 09-Oct-2018";

	public static void main(String[] args) {
		// Prints which library build is actually loaded from the classpath.
		System.out.println(VERSION_INFO);
		System.out.println("Documentation available at " + 
				"http://docs.example");

	}
}
