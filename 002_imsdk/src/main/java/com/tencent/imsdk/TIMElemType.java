/*
 * Kinds of message element; UGC is the only one here.
 */
package com.tencent.imsdk;

public enum TIMElemType {
    UGC
}
