package com.tencent.imsdk.utils;

import com.tencent.imsdk.log.QLog;

/**
 * Reports the outcome of one event, such as a download, to the log.
 */
public class QualityReportHelper {
    private final int event;

    public QualityReportHelper(int event) {
        this.event = event;
    }

    public void report(int code, String desc) {
        QLog.i("QualityReport", 1, "event: " + event + "|code: " + code + "|desc: " + desc);
    }
}
