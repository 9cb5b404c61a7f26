/*
 * Single monitor hook that Accelerometer and SigMotionDetect implement to react to detected
 * movement.
 */
package com.drabeTra.stimulusStrategy;

public interface StimulusStrategy {
    public void monitor();
}
