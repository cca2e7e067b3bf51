// Stand-in for the message framework's account: a uin and its keys.
package com.tencent.mobileqq.msf.core.auth;

public class Account {
    private final String uin;
    private boolean alive;
    private long loginTime;
    /**
     * In this stub only AccountCenter.setA2D2 fills a2, d2 and key; the other keys stay null.
     */
    byte[] a2, a3, d1, d2, s2, key, sid;

    public Account(String uin) { this.uin = uin; }

    public String getUin() { return uin; }
    public void setAlive(boolean alive) { this.alive = alive; }
    public void setLoginTime(long loginTime) { this.loginTime = loginTime; }
    public byte[] getA2() { return a2; }
    public byte[] getA3() { return a3; }
    public byte[] getD1() { return d1; }
    public byte[] getD2() { return d2; }
    public byte[] getS2() { return s2; }
    public byte[] getKey() { return key; }
    public byte[] getSid() { return sid; }
}
