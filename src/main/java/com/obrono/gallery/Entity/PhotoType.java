/*
 * Enumerates two image kinds, THUMB and LARGE, with no fields.
 */
package com.obrono.gallery.Entity;

public enum PhotoType {
    THUMB,
    LARGE
}
