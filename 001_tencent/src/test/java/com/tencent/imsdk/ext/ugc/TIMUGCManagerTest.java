/*
 * Runs every UploadChecks test against TIMUGCManager by extending it.
 */
package com.tencent.imsdk.ext.ugc;

public class TIMUGCManagerTest extends UploadChecks {
}
