// Stand-in for the message framework's incoming message: an answer or a push.
package com.tencent.qphone.base.remote;

import com.tencent.mobileqq.msf.sdk.MsfCommand;

import java.util.HashMap;
import java.util.Map;

public class FromServiceMsg {
    private final String uin, serviceCmd;
    private final HashMap<String, Object> attributes = new HashMap<>();
    private byte[] wupBuffer = new byte[0];
    private MsfCommand msfCommand;
    private boolean success = true;
    private int businessFailCode;
    private String businessFailMsg = "";

    public FromServiceMsg(String uin, String serviceCmd) {
        this.uin = uin;
        this.serviceCmd = serviceCmd;
    }

    public String getServiceCmd() { return serviceCmd; }
    public byte[] getWupBuffer() { return wupBuffer; }
    public void putWupBuffer(byte[] buf) { wupBuffer = buf; }
    public MsfCommand getMsfCommand() { return msfCommand; }
    public void setMsfCommand(MsfCommand cmd) { msfCommand = cmd; }
    public boolean isSuccess() { return success; }
    public int getBusinessFailCode() { return businessFailCode; }
    public String getBusinessFailMsg() { return businessFailMsg; }
    public Map<String, Object> getAttributes() { return attributes; }
    public Object getAttribute(String key) { return attributes.get(key); }

    public void setBusinessFail(int code, String msg) {
        success = false;
        businessFailCode = code;
        businessFailMsg = msg;
    }

    @Override
    public String toString() { return "FromServiceMsg " + serviceCmd + " uin: " + uin + " success: " + success; }
}
