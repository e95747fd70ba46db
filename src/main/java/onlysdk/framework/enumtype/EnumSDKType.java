/*
 * Names the three SDK types; their ordinals follow the declaration order.
 */
package onlysdk.framework.enumtype;

public enum EnumSDKType {
	kSDKType_gm99,
	kSDKType_Iwan,
	kSDKType_Iwplay
}
