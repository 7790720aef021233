/*
 * Declares an empty model class with no fields, methods or behavior.
 */
package com.selrotia.pet.model;

public class PickListItemNew {

}
