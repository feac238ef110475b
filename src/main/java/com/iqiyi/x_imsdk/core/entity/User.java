package com.iqiyi.x_imsdk.core.entity;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Column;
import com.iqiyi.x_imsdk.core.db.orm.annotation.Table;

/**
 * Profile of a user the IM client shows messages from.
 */
@Table(name = "im_user")
public class User {

    @Column(name = "id", primaryKey = true)
    private long id;
    @Column(name = "uid", constraint = "NOT NULL UNIQUE")
    private long uid;
    @Column(name = "remark")
    private String remark;
    @Column(name = "nickname")
    private String nickname;
    @Column(name = "gender")
    private int gender;
    @Column(name = "icon")
    private String icon;

    public User() {
    }

    public User(long uid, String remark, String nickname, int gender, String icon) {
        this.uid = uid;
        this.remark = remark;
        this.nickname = nickname;
        this.gender = gender;
        this.icon = icon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getIcon() {
        return icon;
    }
}
