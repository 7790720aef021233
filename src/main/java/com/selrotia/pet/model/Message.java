/*
 * Declares no fields or methods, so its instances carry no data.
 */
package com.selrotia.pet.model;

public class Message {
}
