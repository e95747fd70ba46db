/*
 * Share targets passed to OnlySDKShare.share and isSupportFunction; kShareTypeAll sits alongside
 * the per-platform and per-content variants.
 */
package onlysdk.framework.enumtype;

public enum ShareType {
	kShareTypeAll,
	kShareTypeSinaWeibo,
	kShareTypeQQZone,
	kShareTypeWeixin,
	kShareTypeQQFriend,
	kShareTypeTecentWeibo,
	kShareTypeRenren,
	kShareTypeYixin,
	kShareTypeLineForText,
	kShareTypeLineForPic,
	kShareTypeFacebookForLink,
	kShareTypeFacebookForText,
	kShareTypeFacebookForPic
}
