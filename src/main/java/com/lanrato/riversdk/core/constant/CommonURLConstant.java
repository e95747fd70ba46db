package com.lanrato.riversdk.core.constant;

/** base of the platforms' URL constants */
public class CommonURLConstant {
}
