/*
 * Base message element that keeps its kind in the protected type field.
 */
package com.tencent.imsdk;

public class TIMElem {
    protected TIMElemType type;
}
