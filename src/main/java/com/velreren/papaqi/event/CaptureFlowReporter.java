/*
 * Posts a DataReactEvent named ppq_capture_flow_finish on DataEventBus, carrying no other data.
 */
package com.velreren.papaqi.event;

import org.teldetix.datareact.DataEventBus;
import org.teldetix.datareact.DataReactEvent;

public class CaptureFlowReporter {
    public static void reportCaptureFlowFinish() {
        DataEventBus.post(new DataReactEvent<>("ppq_capture_flow_finish"));
    }
}
