package com.drabeTra.stimulus;

import com.drabeTra.stimulusStrategy.Accelerometer;
import com.drabeTra.stimulusStrategy.StimulusStrategy;

public interface Stimulus {

    //Default strategy used when none is given
    StimulusStrategy defaultStrategy = new Accelerometer();
}
