// Stand-in for the message framework's commands that are not server requests.
package com.tencent.mobileqq.msf.sdk;

public enum MsfCommand { registerPush, unRegisterPush, registerCmdCallback, resetCmdCallback }
