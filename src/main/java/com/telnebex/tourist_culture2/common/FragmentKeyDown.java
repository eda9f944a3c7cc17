/*
 * One callback hands a key code and its KeyEvent to the implementer and returns a boolean.
 */
package com.telnebex.tourist_culture2.common;

import android.view.KeyEvent;

public interface FragmentKeyDown {
    boolean onFragmentKeyDown(int keyCode, KeyEvent event);
}
