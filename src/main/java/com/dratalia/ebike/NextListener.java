/*
 * Callback that a dialog runs when its next button is pressed.
 */
package com.dratalia.ebike;

public interface NextListener {
    void onNext();
}
