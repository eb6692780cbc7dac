/*
 * Empty public class with no fields, methods or declared constructor.
 */
package me.jaldelin.annotationlib;

public class DataType {
}
