/*
 * Callback contract whose single method hands the implementer a URL string.
 */
package com.nostra13.universalimageloader.core.assist;

public interface ObserverManager {
    public void onReturnedValue(String url);
}
