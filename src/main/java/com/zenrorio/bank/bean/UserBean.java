package com.zenrorio.bank.bean;

/**
 * The logged-in user as answered by user/login and saved by StorageManager.
 */
public class UserBean {

    private String mobile;

    private String username;

    private String token;

    private String email;

    /**
     * Registration time, e.g. "2026-12-16 12:00:00".
     */
    private String createdAt;

    public String getMobile() {
        return mobile;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public String getEmail() {
        return email;
    }

    public String getCreatedAt() {
        return createdAt;
    }
}
