package com.dorrolin.fantasy.game;

public class Cocos2dxLuaJavaBridge {
	/** Calls a global Lua function of the engine; call it on the GL thread. */
	public static native int callLuaGlobalFunctionWithString(String luaFunctionName, String value);
}
