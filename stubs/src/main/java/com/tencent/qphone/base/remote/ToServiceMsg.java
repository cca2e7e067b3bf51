// Stand-in for the message framework's outgoing message: a command, its body and attributes.
package com.tencent.qphone.base.remote;

import com.tencent.mobileqq.msf.sdk.MsfCommand;

import java.util.HashMap;
import java.util.Map;

public class ToServiceMsg {
    public IBaseActionListener actionListener;
    private final String serviceName, uin, serviceCmd;
    private final Map<String, Object> attributes = new HashMap<>();
    private byte[] wupBuffer = new byte[0];
    private long timeout = -1;
    private int appId, appSeq = -1, uinType;
    private boolean needCallback = true;
    private MsfCommand msfCommand;

    public ToServiceMsg(String serviceName, String uin, String serviceCmd) {
        this.serviceName = serviceName;
        this.uin = uin;
        this.serviceCmd = serviceCmd;
    }

    public String getServiceCmd() { return serviceCmd; }
    public String getUin() { return uin; }
    public void setAppId(int appId) { this.appId = appId; }
    public long getTimeout() { return timeout; }
    public void setTimeout(long timeout) { this.timeout = timeout; }
    public int getAppSeq() { return appSeq; }
    public void setAppSeq(int appSeq) { this.appSeq = appSeq; }
    public boolean isNeedCallback() { return needCallback; }
    public void setNeedCallback(boolean needCallback) { this.needCallback = needCallback; }
    public void addAttribute(String key, Object value) { attributes.put(key, value); }
    public Object getAttribute(String key) { return attributes.get(key); }
    public byte[] getWupBuffer() { return wupBuffer; }
    public void putWupBuffer(byte[] buf) { wupBuffer = buf; }
    public void setUinType(int uinType) { this.uinType = uinType; }
    public MsfCommand getMsfCommand() { return msfCommand; }
    public void setMsfCommand(MsfCommand cmd) { msfCommand = cmd; }

    @Override
    public String toString() { return "ToServiceMsg " + serviceCmd + " uin: " + uin + " seq: " + appSeq; }
}
