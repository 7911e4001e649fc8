/*
 * Callback that a search fragment invokes when its load finishes.
 */
package com.miravex.searchwidget;

public interface ICompletionObserver
{
    /**
     * Interface fields are implicitly final, so this stays 0.
     */
    public static int completedCount = 0;
     
    void Reset();
    
    void OnComplete();
}
