// Stand-in for the open IM SDK's presence states.
package com.tencent.openqq;

public enum IMStatus { ONLINE, OFFLINE, AWAY, INVISIBLE }
