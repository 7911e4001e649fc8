/*
 * Callback type whose onLanguageDetailsReceived does nothing unless overridden.
 */
package com.miravex.searchwidget;

public class OnLanguageDetailsListener
{
    public void onLanguageDetailsReceived(LanguageDetailsChecker checker)
    {
    }
}
