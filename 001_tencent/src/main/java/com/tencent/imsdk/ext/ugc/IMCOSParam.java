/*
 * Copies each storage setting out of a core CosInitParam at construction into final fields, so the
 * package reads the app id, bucket, region, cover and video folders, signatures and session key as
 * plain Java strings.
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imcore.CosInitParam;

/**
 * Java copy of the native storage parameters, so they outlive the native struct.
 */
class IMCOSParam {
    final String appid;
    final String bucket;
    final String region;
    final String coverDir;
    final String videoDir;
    final String coverSign;
    final String videoSign;
    final String sessionKey;

    IMCOSParam(CosInitParam param) {
        appid = param.getCos_appid();
        bucket = param.getBucket();
        region = param.getRegion();
        coverDir = param.getCover_dir();
        videoDir = param.getVideo_dir();
        coverSign = param.getCover_sign();
        videoSign = param.getVideo_sign();
        sessionKey = param.getSession_key();
    }
}
