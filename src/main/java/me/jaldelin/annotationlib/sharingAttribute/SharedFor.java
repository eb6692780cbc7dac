/*
 * Empty public class; it has only the implicit no-argument constructor.
 */
package me.jaldelin.annotationlib.sharingAttribute;

public class SharedFor {
}
