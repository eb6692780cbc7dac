/*
 * Empty public class; it has only the implicit no-argument constructor.
 */
package me.jaldelin.annotationlib.collectionAttribute;

public class CollectedFor {
	
}
