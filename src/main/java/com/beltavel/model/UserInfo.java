/*
 * Holds a user's profile as read-only fields with getters. Several coded values are strings
 * matched by their exact text: gender is "M" or "F" and isLeaveGroup is "y" or "n". Age is text so
 * it can go straight into an input field. Emotion is an int code where 0 means not filled in,
 * which is also the int default when the reply leaves it out.
 */
package com.beltavel.model;

/**
 * 用户资料（userInfo）
 */
public class UserInfo {

    /**
     * May be a bare file name or a full address, like other image fields in these models.
     */
    public String headImg;
    public String name;
    /** 签名 */
    public String label;
    public String nickName;
    /** "M" 男，"F" 女 */
    public String gender;
    /** 文字，直接放进输入框 */
    public String age;
    /** 星座 */
    public String star;
    public String province;
    public String city;
    public String professional;
    /** "y" 是，"n" 否 */
    public String isLeaveGroup;
    /**
     * Free text, like label and content, so a missing value stays null and a display needs a null
     * check or CommonTools.checkNull.
     */
    public String hobby;
    /** 个人说明 */
    public String content;
    public String registerTime;
    /** 1 单身，2 恋爱中，3 保密，0 未填 */
    public int emotion;

    public String getHeadImg() {
        return headImg;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public String getNickName() {
        return nickName;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getStar() {
        return star;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getProfessional() {
        return professional;
    }

    public String getIsLeaveGroup() {
        return isLeaveGroup;
    }

    public String getHobby() {
        return hobby;
    }

    public String getContent() {
        return content;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    /**
     * Returns 0 both when the user left it blank and when the reply has no emotion key, so the two
     * cannot be told apart.
     */
    public int getEmotion() {
        return emotion;
    }
}
