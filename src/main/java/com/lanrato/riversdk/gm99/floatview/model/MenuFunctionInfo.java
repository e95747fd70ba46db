package com.lanrato.riversdk.gm99.floatview.model;

/**
 * One menu item as the server sends it; the field names are the JSON keys.
 */
public class MenuFunctionInfo {

    private String FUNCTION_NAME;
    private String FUNCTION_ICON;
    /** "1" shows the red point */
    private String HAS_RED_POINT;
    /** one of the GM99URLConstant button ids; it picks what a click opens */
    private int FUNCTION_TYPE;
    /** the page a FLOATVIEW_MENU item opens */
    private String FUNCTION_URL;

    public String getFUNCTION_NAME() {
        return FUNCTION_NAME;
    }

    public String getFUNCTION_ICON() {
        return FUNCTION_ICON;
    }

    public String getHAS_RED_POINT() {
        return HAS_RED_POINT;
    }

    public void setHAS_RED_POINT(String HAS_RED_POINT) {
        this.HAS_RED_POINT = HAS_RED_POINT;
    }

    public int getFUNCTION_TYPE() {
        return FUNCTION_TYPE;
    }

    public String getFUNCTION_URL() {
        return FUNCTION_URL;
    }

    @Override
    public String toString() {
        return "MenuFunctionInfo{FUNCTION_NAME=" + FUNCTION_NAME + ", FUNCTION_TYPE=" + FUNCTION_TYPE
                + ", HAS_RED_POINT=" + HAS_RED_POINT + ", FUNCTION_URL=" + FUNCTION_URL + "}";
    }
}
