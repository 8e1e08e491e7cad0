/*
 * Callback reporting three float values together on each change, plus a reset.
 */
package com.quadavik.imageeditorlib;

public interface ValueChangeListener {
    void onValuesChanged(float value1, float value2, float value3);
    void onReset();
}
