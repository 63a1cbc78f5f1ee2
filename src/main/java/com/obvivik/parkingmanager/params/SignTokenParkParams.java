package com.obvivik.parkingmanager.params;

/**
 * Signs the operator into a park, or out of it. Java with getters and setters because callers
 * use both the property form and setXxx calls. deviceType names the push channel ("7" XG,
 * "8" Huawei, "9" Xiaomi, "10" OPPO); signRecordId carries the IMEI.
 */
public class SignTokenParkParams {
    private String userName;
    private String parkId;
    private String userId;
    private String imei;
    private String pushToken;
    private String deviceType;
    private String signRecordId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getParkId() {
        return parkId;
    }

    public void setParkId(String parkId) {
        this.parkId = parkId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getSignRecordId() {
        return signRecordId;
    }

    public void setSignRecordId(String signRecordId) {
        this.signRecordId = signRecordId;
    }
}
