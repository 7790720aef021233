/*
 * Empty class with no fields or methods.
 */
package com.selrotia.pet.util;

public class EmptyHolder {
}
