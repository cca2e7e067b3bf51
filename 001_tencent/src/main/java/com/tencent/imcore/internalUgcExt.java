/*
 * Empty class with no members.
 */
package com.tencent.imcore;

public class internalUgcExt {
}
