/*
 * Public message object wrapping one core Msg, which is fixed at construction.
 */
package com.tencent.imsdk;

import com.tencent.imcore.Msg;

public class TIMMessage {
    private final Msg msg;

    public TIMMessage(Msg msg) {
        this.msg = msg;
    }
}
