package com.tencent.imsdk.ext.ugc;

/**
 * The upload jobs through this version's TIMUGCManager, IMCoreUGCUploader and UploadRunnable.
 */
public class UGC003UploadTest extends UploadChecks {
}
