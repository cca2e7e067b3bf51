package com.tencent.imsdk.ext.ugc;

/**
 * The upload jobs through this version's TIMUGCManager.
 */
public class UGC004UploadTest extends UploadChecks {
}
