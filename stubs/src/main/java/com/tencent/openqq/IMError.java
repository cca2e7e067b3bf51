// Stand-in for the open IM SDK's error kinds.
package com.tencent.openqq;

public enum IMError { FAIL, TIMEOUT, AUTH_FAIL }
