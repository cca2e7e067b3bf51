// Stand-in for the message framework's account center: accounts by uin.
package com.tencent.mobileqq.msf.core.auth;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountCenter {
    private final Map<String, Account> accounts = new ConcurrentHashMap<>();

    public void removeUser(String uin) { accounts.remove(uin); }
    public void addAccount(Account account) { accounts.put(account.getUin(), account); }
    public void storeAccount(Account account) { accounts.put(account.getUin(), account); }
    public Account getAccount(String uin) { return accounts.get(uin); }

    /**
     * The time is ignored, and an unknown uin changes nothing.
     */
    public void setA2D2(String uin, byte[] a2, byte[] d2, byte[] d2key, long time) {
        Account account = accounts.get(uin);
        if (account != null) {
            account.a2 = a2;
            account.d2 = d2;
            account.key = d2key;
        }
    }
}
