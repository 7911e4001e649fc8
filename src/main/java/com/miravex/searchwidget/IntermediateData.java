/*
 * Holds one process-wide static flag that starts false.
 */
package com.miravex.searchwidget;

public class IntermediateData
{
    public static boolean WebViewWorking = false;
    
}
