/*
 * Serializable contact record, carrying profile fields, friend and selection state and a work
 * group role, used in lists through INamePinYin. Apart from plain accessors, its only logic serves
 * that interface. isNotEnable flags a contact with no usable accid, and isTitle marks rows that
 * carry a pyTitle. getPinyin and getFirstPinYin derive the pinyin of name and cache it to give the
 * grouping letter. Both fill the pinyin field lazily, so whichever is called first does the
 * conversion.
 */
package com.garralin.cloudquery_leader.workmate.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.workmate.Comparator.INamePinYin;

import com.garralin.cloudquery_leader.util.PinyinUtil;

import java.io.Serializable;

public class Personal implements Serializable, INamePinYin {
    private String id;
    // 姓名
    private String name;
    // 组织机构
    private String depId;
    // 岗位
    private String post;
    // 电话
    private String phone;
    // 图标url
    private String iconUrl;
    // 网易云tokenId
    private String accid;
    // 网易云朋友表关联id
    private String friendConnectId;
    // 个人简介
    private String desc;
    // 工作
    private String business;
    // 性别
    private String sex;
    // 对应角色ids
    private String roleIds;
    // 网易云朋友表 加好友状态
    private int friendApplyStatus;
    // 申请原因
    private String applyReason;
    // 拒绝原因
    private String refuseReason;
    // 是否管理员
    private boolean isAdmin;
    // 联系人
    private boolean isLiaison;
    // 是否自己朋友
    private boolean isMyFriend = false;
    // 名字首字母
    private String firstPinYin;
    // 名字拼音
    private String pinyin;
    // 标题
    private String pyTitle;
    // 是否被选中
    private boolean isChosen = false;
    // 标识 1 添加 2 移除
    private int typeAddRemove = 0;
    // 创建时间戳
    private long createTime;
    // 工作组内角色
    private int workGroupRole;
    // 岗位名称
    private String rName;

    public String getAccid() {
        return accid;
    }

    public String getApplyReason() {
        return applyReason;
    }

    public String getBusiness() {
        return business;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getDepId() {
        return depId;
    }

    public String getDesc() {
        return desc;
    }

    public int getFriendApplyStatus() {
        return friendApplyStatus;
    }

    public String getFriendConnectId() {
        return friendConnectId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getPost() {
        return post;
    }

    public String getRefuseReason() {
        return refuseReason;
    }

    public String getRoleIds() {
        return roleIds;
    }

    public String getSex() {
        return sex;
    }

    public int getTypeAddRemove() {
        return typeAddRemove;
    }

    public int getWorkGroupRole() {
        return workGroupRole;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public boolean isChosen() {
        return isChosen;
    }

    public boolean isLiaison() {
        return isLiaison;
    }

    public boolean isMyFriend() {
        return isMyFriend;
    }

    public void setAccid(String accid) {
        this.accid = accid;
    }

    public void setApplyReason(String applyReason) {
        this.applyReason = applyReason;
    }

    public void setBusiness(String business) {
        this.business = business;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDepId(String depId) {
        this.depId = depId;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFriendApplyStatus(int friendApplyStatus) {
        this.friendApplyStatus = friendApplyStatus;
    }

    public void setFriendConnectId(String friendConnectId) {
        this.friendConnectId = friendConnectId;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setRefuseReason(String refuseReason) {
        this.refuseReason = refuseReason;
    }

    public void setRoleIds(String roleIds) {
        this.roleIds = roleIds;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setTypeAddRemove(int typeAddRemove) {
        this.typeAddRemove = typeAddRemove;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public void setChosen(boolean chosen) {
        isChosen = chosen;
    }

    public void setLiaison(boolean liaison) {
        isLiaison = liaison;
    }

    public void setMyFriend(boolean myFriend) {
        isMyFriend = myFriend;
    }

    public void setWorkGroupRole(int workGroupRole) {
        this.workGroupRole = workGroupRole;
    }

    public String getrName() {
        return rName;
    }

    public void setrName(String rName) {
        this.rName = rName;
    }

    /**
     * Values for typeAddRemove; its default of 0 matches neither.
     */
    public final static int TYPE_ADD = 1;
    public final static int TYPE_REMOVE = 2;

    /**
     * True when accid is null, empty, or the four-letter string "null", so missing ids and ids
     * holding that text are both treated as not enabled.
     */
    @Override
    public boolean isNotEnable() {
        return TextUtils.isEmpty(accid) || "null".equals(accid);
    }

    /**
     * Any non-null pyTitle, even an empty one, makes this entry a title row.
     */
    @Override
    public boolean isTitle() {
        return pyTitle != null;
    }

    /**
     * Takes the first character of the cached or newly computed pinyin, upper-cases it, and falls
     * back to "#" when that character is not a plain A to Z letter or the pinyin is empty. For
     * example, pinyin "zhangsan" gives "Z", while pinyin starting with "3" gives "#". The letter
     * is computed again on every call and written to firstPinYin.
     */
    @Override
    public String getFirstPinYin() {
        // Once pinyin holds a non-empty value it is kept, so a later setName does not change it.
        if (TextUtils.isEmpty(pinyin)) {
            pinyin = PinyinUtil.toPinyin(name);
        }
        if (pinyin.length() > 0) {
            firstPinYin = pinyin.substring(0, 1).toUpperCase();
            // matches needs the whole one-character string to be an A to Z letter, so digits,
            // symbols and letters outside ASCII all fall to "#".
            if (!firstPinYin.matches("[A-Z]")) {
                firstPinYin = "#";
            }
        } else {
            firstPinYin = "#";
        }
        return firstPinYin;
    }

    /**
     * Same lazy conversion as getFirstPinYin; an empty result is converted again on the next call,
     * because the emptiness check runs each time.
     */
    @Override
    public String getPinyin() {
        if (TextUtils.isEmpty(pinyin)) {
            pinyin = PinyinUtil.toPinyin(name);
        }
        return pinyin;
    }

    public String getPyTitle() {
        return pyTitle;
    }

    public void setPyTitle(String pyTitle) {
        this.pyTitle = pyTitle;
    }
}
