/*
 * Describes a chat group: identity, display name, icon, membership, status and posting switches.
 * Only id, pid, name, icon and member count carry @Column annotations for the im_group table; the
 * rest are plain fields set by callers. Equality and hashing rest on pid alone, and getName hides
 * a fixed marker prefix that isOfficialGroup checks for.
 */
package com.iqiyi.x_imsdk.core.entity;

import com.iqiyi.x_imsdk.core.db.orm.annotation.Column;
import com.iqiyi.x_imsdk.core.db.orm.annotation.Table;
import com.iqiyi.x_imsdk.core.entity.base.BaseEntity;

import java.io.Serializable;
import java.util.List;

@Table(name = "im_group")
public class Group extends BaseEntity implements Serializable {
    // privilege bit flags
    public static final int PRIVILEGE_SHOW = 0x01;
    /**
     * Each privilege is its own bit, so they combine with OR and are tested with AND; for example
     * KICK_MEMBER | EDIT_NOTICE is 2 | 8 = 10.
     */
    public static final int PRIVILEGE_KICK_MEMBER = 0x01 << 1;
    public static final int PRIVILEGE_GRAB_MASTER = 0x01 << 2;
    public static final int PRIVILEGE_EDIT_NOTICE = 0x01 << 3;
    public static final int PRIVILEGE_EDIT_GROUP_INFO = 0x01 << 4;

    /**
     * Plain status codes compared by value, unlike the privilege bits.
     */
    public static final int STATUS_KICK = 1;
    public static final int STATUS_EXTRUSION = 2;
    public static final int STATUS_DISBACD = 3;
    public static final int STATUS_SHUTUP = 4;

    /**
     * id is the table key, but equals and hashCode ignore it and use pid, which carries the unique
     * constraint.
     */
    @Column(name = "id", primaryKey = true)
    private long id;
    @Column(name = "pid", constraint = "NOT NULL UNIQUE")
    private long pid;
    @Column(name = "name", constraint = "NOT NULL")
    private String name = "";
    @Column(name = "icon")
    private String icon;
    @Column(name = "member_count")
    private int memberCount = 0;

    private String pinyin;
    private long circleId;
    private long masterId;

    private String description;
    private int maxMemberCount;
    private int status;
    private int type;

    /**
     * Kept as the raw string given to setPrivflagChar; this class does not turn it into the
     * privilege bits.
     */
    private String privflagChar;
    private boolean isJoined = false;

    private boolean inputBoxEnable = false;

    private boolean pmasterWriteEnable = false;

    private boolean adminWriteEnable = false;

    private List<Long> managerIds;

    private List<Object> members;

    public Group() {
    }

    public Group(long pid, String name, String iconPath) {
        // Assigns pid to the pid field.
        this.pid = pid;
        this.name = name;
        this.icon = iconPath;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getMaxMemberCount() {
        return maxMemberCount;
    }

    public void setMaxMemberCount(int maxMemberCount) {
        this.maxMemberCount = maxMemberCount;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Takes a boxed Integer that is unboxed on assignment, so null must not be passed.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    /**
     * When the name starts with the marker prefix, returns it with everything up to and including
     * the first '?' removed. For example "###-@@@*x?Fans" gives "Fans"; a prefixed name with no
     * '?' has indexOf -1, so substring(0) returns it whole.
     */
    public String getName() {
        if (name == null) {
            return null;
        }
        // official group names carry a prefix up to the first '?'
        if (name.startsWith("###-@@@*")) {
            int i = name.indexOf("?");
            return name.substring(i + 1);
        }
        return name;
    }

    /**
     * Returns the stored name with any prefix intact, the same value isOfficialGroup inspects.
     */
    public String getRawName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public long getCircleId() {
        return circleId;
    }

    public void setCircleId(long circleId) {
        this.circleId = circleId;
    }

    public long getMasterId() {
        return masterId;
    }

    public void setMasterId(long masterId) {
        this.masterId = masterId;
    }

    public void setPrivflagChar(String i_qn) {
        this.privflagChar = i_qn;
    }

    public String getPrivflagChar() {
        return privflagChar;
    }

    /**
     * Stricter than getName's check: it also needs a '?' after the first character, so a prefixed
     * name without '?' is not official, even though getName leaves it unchanged.
     */
    public boolean isOfficialGroup() {
        return name != null && name.startsWith("###-@@@*") && name.indexOf("?") > 0;
    }

    public void setInputBoxEnable(boolean enable) {
        inputBoxEnable = enable;
    }

    public boolean isInputBoxEnable() {
        return inputBoxEnable;
    }

    public boolean getPmasterWriteEnable() {
        return pmasterWriteEnable;
    }

    public void setPmasterWriteEnable(boolean pmasterWriteEnable) {
        this.pmasterWriteEnable = pmasterWriteEnable;
    }

    public boolean getAdminWriteEnable() {
        return adminWriteEnable;
    }

    /**
     * Boxed parameter unboxed on assignment, so null must not be passed.
     */
    public void setAdminWriteEnable(Boolean adminWriteEnable) {
        this.adminWriteEnable = adminWriteEnable;
    }

    public boolean isJoined() {
        return isJoined;
    }

    public void setJoined(boolean joined) {
        isJoined = joined;
    }

    public List<Long> getManagerIds() {
        return managerIds;
    }

    public void setManagerIds(List<Long> managerIds) {
        this.managerIds = managerIds;
    }

    public List<Object> getMembers() {
        return members;
    }

    public void setMembers(List<Object> members) {
        this.members = members;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if ((o == null) || (getClass() != o.getClass()))
            return false;
        Group group = (Group) o;
        if (pid != group.getPid())
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 31;
        hash += Long.valueOf(getPid()).hashCode();
        return hash;
    }

}
