/*
 * Empty final class with no members, so it holds no state.
 */
package com.torlavio.tv;

public final class PlaceholderHolder {}
