/*
 * Stores a user's name, token, status and phone as plain values; the setters keep whatever they
 * are given, so an unset status reads as zero and unset strings read as null.
 */
package app.model;

/**
 * 用户基本信息
 *
 */
public class UserProfile {
    private String userName;
    private String token;
    private int status;
    private String phone;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public int getStatus() {
        return status;
    }

    public String getPhone() {
        return phone;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
