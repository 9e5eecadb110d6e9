/*
 * Stand-in for the Cocos2d-x engine's Lua bridge. The game's Lua scripts are not part of this
 * project: a call that would reach a global Lua function is printed and kept in CALLS, in order,
 * as "function(argument)".
 */
package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxLuaJavaBridge {

	public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

	public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
		String call = luaFunctionName + "(" + value + ")";
		CALLS.add(call);
		System.out.println("Lua <- " + call);
		return 0;
	}
}
