/*
 * Code-block test interface whose only required method runs the baseline.
 */
package com.apptimize;

/**
 * A code-block test: the baseline runs by default, a variant runs the public no-argument method of its name.
 */
public interface ApptimizeTest {
    void baseline();
}
