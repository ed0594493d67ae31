/*
 * Declares an empty class with no fields or behaviour of its own.
 */
package com.obrono.gallery.Entity;

public class EventGeneralError {
}
