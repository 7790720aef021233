/*
 * An empty class: it has no fields, so instances carry no data.
 */
package com.selrotia.pet.event;

public class EditEvent {

}
