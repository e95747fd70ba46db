package com.lanrato.riversdk.gm99.floatview.listener;

import com.lanrato.riversdk.gm99.floatview.model.MenuFunctionInfo;

public interface OnMenuItemClickListener {

    /**
     * @param actionName the item's FUNCTION_NAME, or "CLOSE" with no info for the close button
     */
    void onMenuItemClick(String actionName, MenuFunctionInfo menuFunctionInfo);
}
