/*
 * Holds one account's fields behind plain getters and setters; only isExpired computes anything,
 * comparing the stored expiry in seconds against the system clock.
 */
package com.elsatia.data;

public class Account {
    private String id;
    private String token;
    private String regTime;
    private String deviceId;
    private String fbId;
    private String fbName;
    private String email;
    /** the server's exceed_time, in seconds since the epoch */
    private long expiredTime;

    /**
     * Whole seconds from the clock's milliseconds match expiredTime's unit; at 1,700,000,000,999
     * ms "now" is 1,700,000,000, and since the test is >=, an expiredTime of 1,700,000,000 already
     * counts as expired. An account whose expiry was never set keeps 0 and reads as expired.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() / 1000 >= expiredTime;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    /**
     * Takes seconds; a millisecond value would be about a thousand times too large and keep
     * isExpired false.
     */
    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }
}
