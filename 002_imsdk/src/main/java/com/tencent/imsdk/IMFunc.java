package com.tencent.imsdk;

public class IMFunc {
    static final int ERR_INVALID_PARAMETERS = 6017;

    /**
     * @return 0 when the call may go on, else the error code given to the callback
     */
    public static int preCheck(boolean invalid, TIMValueCallBack valueCallBack, TIMCallBack callBack) {
        if (!invalid) {
            return 0;
        }
        if (null != valueCallBack) {
            valueCallBack.onError(ERR_INVALID_PARAMETERS, "invalid parameters");
        } else if (null != callBack) {
            callBack.onError(ERR_INVALID_PARAMETERS, "invalid parameters");
        }
        return ERR_INVALID_PARAMETERS;
    }
}
