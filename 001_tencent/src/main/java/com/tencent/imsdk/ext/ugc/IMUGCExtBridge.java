/*
 * Static entry points the core uses to reach the UGC extension: the uploader singleton, plus
 * conversion between `TIMUGCElem` and the core `Elem`/`UGCElem` types in both directions.
 */
package com.tencent.imsdk.ext.ugc;

import com.tencent.imcore.Elem;
import com.tencent.imcore.IUGCUploader;
import com.tencent.imcore.MsgElemType;
import com.tencent.imcore.UGCElem;
import com.tencent.imsdk.TIMElem;

public class IMUGCExtBridge {
    public static IUGCUploader getUploader() {
        return IMCoreUGCUploader.get();
    }

    public static Elem ugcElemConverToInternal(TIMElem ugcElem) {
        if (ugcElem instanceof TIMUGCElem) {
            TIMUGCElem ugc = (TIMUGCElem) ugcElem;
            Elem elem = ugc.convertTo();
            // `convertTo` leaves the type `kInvalid` when the cover, video or either path is
            // missing, so such elements and non-UGC elements both map to null.
            if (elem.getType() == MsgElemType.kInvalid) {
                return null;
            }
            return elem;
        }
        return null;
    }

    public static TIMElem ugcElemConvertFromInternal(UGCElem ugcElem) {
        return TIMUGCElem.convertFrom(ugcElem);
    }
}
