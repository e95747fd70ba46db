package com.lanrato.riversdk.gm99.floatview.model;

import java.util.List;

/**
 * The float view's function list as the server sends it; the field names are the JSON keys.
 */
public class FunctionInfo {

    /** "0" turns the float view off */
    private String sdk_state;
    /** logo image URL */
    private String sdk_icon;
    private List<MenuFunctionInfo> function_lists;

    public String getSdk_state() {
        return sdk_state;
    }

    public String getSdk_icon() {
        return sdk_icon;
    }

    public List<MenuFunctionInfo> getFunction_lists() {
        return function_lists;
    }

    @Override
    public String toString() {
        return "FunctionInfo{sdk_state=" + sdk_state + ", sdk_icon=" + sdk_icon + ", function_lists=" + function_lists + "}";
    }
}
