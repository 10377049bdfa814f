/*
 * Declares an empty final class with no fields or methods.
 */
package com.torlavio.tv;

public final class NoOpHolderThree {}
