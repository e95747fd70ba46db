package com.gm99.fzzj;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        /**
         * Full permission name, built from the package name and C2D_MESSAGE.
         */
        public static final String C2D_MESSAGE="com.gm99.fzzj.permission.C2D_MESSAGE";
    }
}
