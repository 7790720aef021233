/*
 * Declares an empty public class with no declared fields or methods.
 */
package com.selrotia.pet.util;

public class PlaceholderStub { }
