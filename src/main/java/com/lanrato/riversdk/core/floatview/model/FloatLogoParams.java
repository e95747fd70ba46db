/*
 * Mutable bean for the float logo's look, filled through setters and read through the matching
 * getters. Until set, names and the URL are null and every size is 0.
 */
package com.lanrato.riversdk.core.floatview.model;

/**
 * Look of the float logo: drawable names, logo URL and sizes in dp.
 */
public class FloatLogoParams {

    /**
     * Field names start with a capital letter, but the accessors still follow bean naming, so
     * getLogoResName reads LogoResName.
     */
    private String LogoResName;
    /**
     * This field and LogoResName are independent; nothing in this class decides which one is used
     * when both are set.
     */
    private String LogoImgUrl;
    /**
     * Held in dp; DisPlayUtil.toDp turns such values into pixels, for example 48 dp at density 2
     * gives 96 px.
     */
    private int LogoParams;
    private String RedPointPicResName;
    private int RedPointParams;
    /**
     * Like the other int fields, it is 0 until set.
     */
    private int RedPointMargin;
    private String HideLeftLogoResName;
    private String HideRightLogoResName;

    public String getLogoResName() {
        return LogoResName;
    }

    public void setLogoResName(String logoResName) {
        LogoResName = logoResName;
    }

    public String getLogoImgUrl() {
        return LogoImgUrl;
    }

    public void setLogoImgUrl(String logoImgUrl) {
        LogoImgUrl = logoImgUrl;
    }

    public int getLogoParams() {
        return LogoParams;
    }

    public void setLogoParams(int logoParams) {
        LogoParams = logoParams;
    }

    public String getRedPointPicResName() {
        return RedPointPicResName;
    }

    public void setRedPointPicResName(String redPointPicResName) {
        RedPointPicResName = redPointPicResName;
    }

    public int getRedPointParams() {
        return RedPointParams;
    }

    public void setRedPointParams(int redPointParams) {
        RedPointParams = redPointParams;
    }

    public int getRedPointMargin() {
        return RedPointMargin;
    }

    public void setRedPointMargin(int redPointMargin) {
        RedPointMargin = redPointMargin;
    }

    public String getHideLeftLogoResName() {
        return HideLeftLogoResName;
    }

    public void setHideLeftLogoResName(String hideLeftLogoResName) {
        HideLeftLogoResName = hideLeftLogoResName;
    }

    public String getHideRightLogoResName() {
        return HideRightLogoResName;
    }

    public void setHideRightLogoResName(String hideRightLogoResName) {
        HideRightLogoResName = hideRightLogoResName;
    }
}
