/*
 * Empty marker annotation with no elements and default class retention.
 */
package me.jaldelin.annotationlib;

public @interface MultipleTransmission {
}
