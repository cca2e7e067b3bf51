// Stand-in for the open IM SDK's user id: type, id and the user's app id.
package com.tencent.openqq;

public class IMUserId {
    private String uidType = "";
    private String userId;
    private int userAppId;
    private String sUserAppId;

    public String getUidType() { return uidType; }
    public void setUidType(String uidType) { this.uidType = uidType; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getOpenId() { return userId; }
    public int getUserAppId() { return userAppId; }
    public void setUserAppId(int userAppId) { this.userAppId = userAppId; }
    public String getsUserAppId() { return sUserAppId; }

    @Override
    public String toString() { return uidType + ":" + userId + "@" + userAppId; }
}
