/*
 * Plain mutable holder for one user's profile and sync data, with a getter and setter per field
 * and no logic between them. The constructor fills every String field with an empty string and
 * every boxed number with 0, so those getters do not return null unless a setter stores null;
 * syncTime is left at the Java default of 0.
 */
package app.userdata;

public class UserSession {
    /**
     * Primitive long, so unlike createdAt and updatedAt it can never be null.
     */
    private long syncTime;              //同步时间戳
    private String nickname;            //用户昵称
    private Integer level;              //用户等级
    private Long createdAt;            //创建时间时间戳
    private Long updatedAt;             //更新时间戳
    private Integer status;              //用户状态
    private String avatarUrl;           //用户头像url
    private String phone;               //用户电话
    private String email;               //用户邮箱
    private String address;             //用户地址
    /**
     * Primitive flag, false until setVip(true) is called.
     */
    private boolean vip;

    public UserSession() {
        this.nickname = "";
        this.level = 0;
        this.createdAt = 0L;
        this.updatedAt = 0L;
        this.status = 0;
        this.avatarUrl = "";
        this.phone = "";
        this.email = "";
        this.address = "";
        this.vip = false;
    }


    public String getNickname() {
        return nickname;
    }

    public Long getCreatedAt() {
        return createdAt;
    }

    public Long getUpdatedAt() {
        return updatedAt;
    }

    public Integer getLevel() {
        return level;
    }

    public long getSyncTime() {
        return syncTime;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public boolean isVip() {
        return vip;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * Any value, including null, is stored as given; a caller that unboxes the result to long
     * would then throw NullPointerException.
     */
    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public void setSyncTime(long syncTime) {
        this.syncTime = syncTime;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }
}
