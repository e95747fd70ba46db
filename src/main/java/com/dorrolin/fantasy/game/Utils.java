/*
 * Looks up Android resource ids by their dotted name through reflection over a generated resource
 * class and its nested classes, and reports the running app's package name, or an empty string
 * before the app object exists.
 */
package com.dorrolin.fantasy.game;

public class Utils {

    public static String GetCurMainRFileDirMark() {
        if (GameApp.getApp() == null) {
            return "";
        }
        return GameApp.getApp().getPackageName();
    }

    private static Class<?> getNestedClass(Class<?> cls, String name) {
        for (Class<?> nested : cls.getClasses()) {
            // Nested class names have the form Outer$Inner, so matching the suffix after '$' finds
            // the inner class by its simple name.
            if (nested.getName().endsWith("$" + name)) {
                return nested;
            }
        }
        return null;
    }

    // Resolves an id such as "R.string.name" by walking the nested classes and reading the field.
    public static int getResourceId(Class<?> cls, String idText) {
        String[] idTextList = idText.split("\\.");
        Class<?> current = cls;
        // Index 0 and the last part are skipped: for "R.string.apkName" only "string" is walked,
        // landing on R$string, whose static field apkName is then read.
        for (int i = 1; i < idTextList.length - 1; i++) {
            current = getNestedClass(current, idTextList[i]);
            if (current == null) {
                return 0;
            }
        }
        try {
            return current.getField(idTextList[idTextList.length - 1]).getInt(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
