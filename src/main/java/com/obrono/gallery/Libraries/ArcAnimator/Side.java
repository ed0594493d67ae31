package com.obrono.gallery.Libraries.ArcAnimator;

/**
 * The side of the straight path, seen along the way, that an arc bulges to.
 */
public enum Side {
    LEFT, RIGHT
}
