/*
 * Purchase plugin for the gm99 channel. payForProduct reads order, item and role values from the
 * info map, logs them in debug mode and checks that the numeric fields parse. It then fills
 * defaults for absent values and calls sqSDKInAppPurchase on the UI thread through the riverSDKApi
 * field that PluginAgent.initSDK sets. A null info map makes payForProduct do nothing.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

import onlysdk.framework.protocol.OnlySDKIAP;

/**
 * 该类负责付费的集成
 *
 */
public final class PluginIAP extends OnlySDKIAP {

	public PluginIAP() {
		super();

		/*
		 * 务必修改渠道名字
		 */
		_channelName = "gm99";
	}

	@Override
	public String getPluginVersion() {
		return "2.0.0";
	}

	@Override
	public void releaseData() {
		super.releaseData();
	}

	@Override
	public void payForProduct(HashMap<String, String> info) {
		if (info != null) {
			String orderNo = info.get("orderNo");// 订单号
			String str_itemId = info.get("itemId");// 商品ID
			String itemName = info.get("itemName");// 商品名称
			String str_itemNum = info.get("itemNum");// 商品数量
			String str_price = info.get("price");// 商品单价
			String str_serviceID = info.get("serviceID");// 区服ID
			String payType = info.get("payType");// 支付方式
			String roleName = info.get("roleName");// 可以为空，角色名称
			String roleID = info.get("roleID");// 可以为空，角色ID
			String rate = info.get("rate");// 货币的兑换比例
			String str_roleLevel = info.get("roleLevel");// 可以为空，用户角色等级
			String userID = info.get("userID");// 用户ID
			String accessToken = info.get("accessToken");// 游戏服务器的accessToken
			String payCallbackURL = info.get("payCallbackURL");// 可以为空：支付回调地址
			String appName = info.get("appName");// 游戏名称
			String itemKind = "";// 可以为空：商品类型

			// HashMap.get does not throw here, so itemKind becomes either the map value or null.
			try {
				itemKind = info.get("itemKind");

			} catch (Exception e) {
				e.printStackTrace();
			}

			if (_isDebugMode) {
				Log.d(_channelName, "payForProduct");

				if (orderNo == null)
					Log.d(_channelName, "orderNo: null");
				else
					Log.d(_channelName, "orderNo: " + orderNo);

				if (str_itemId == null)
					Log.d(_channelName, "itemId: null");
				else
					Log.d(_channelName, "itemId: " + str_itemId);

				if (itemName == null)
					Log.d(_channelName, "itemName: null");
				else
					Log.d(_channelName, "itemName: " + itemName);

				if (str_itemNum == null)
					Log.d(_channelName, "itemNum: null");
				else
					Log.d(_channelName, "itemNum: " + str_itemNum);

				if (str_price == null)
					Log.d(_channelName, "price: null");
				else
					Log.d(_channelName, "price: " + str_price);

				if (str_serviceID == null)
					Log.d(_channelName, "serviceID: null");
				else
					Log.d(_channelName, "serviceID: " + str_serviceID);

				if (payType == null)
					Log.d(_channelName, "payType: null");
				else
					Log.d(_channelName, "payType: " + payType);

				if (roleName == null)
					Log.d(_channelName, "roleName: null");
				else
					Log.d(_channelName, "roleName: " + roleName);

				if (roleID == null)
					Log.d(_channelName, "roleID: null");
				else
					Log.d(_channelName, "roleID: " + roleID);

				if (rate == null)
					Log.d(_channelName, "rate: null");
				else
					Log.d(_channelName, "rate: " + rate);

				if (str_roleLevel == null)
					Log.d(_channelName, "str_roleLevel: null");
				else
					Log.d(_channelName, "str_roleLevel: " + str_roleLevel);

				if (userID == null)
					Log.d(_channelName, "userID: null");
				else
					Log.d(_channelName, "userID: " + userID);

				// Only the presence of the token is logged; its value is masked.
				if (accessToken == null)
					Log.d(_channelName, "accessToken: null");
				else
					Log.d(_channelName, "accessToken: ***");

				if (payCallbackURL == null)
					Log.d(_channelName, "payCallbackURL: null");
				else
					Log.d(_channelName, "payCallbackURL: " + payCallbackURL);

				if (appName == null)
					Log.d(_channelName, "appName: null");
				else
					Log.d(_channelName, "appName: " + appName);
				
				if (itemKind == null)
					Log.d(_channelName, "itemKind: null");
				else
					Log.d(_channelName, "itemKind: " + itemKind);
			}

			// Defaulted to "" because orderNo is passed on to sqSDKInAppPurchase.
			if (orderNo == null) {
				orderNo = "";
			}

			// 数值参数只做格式校验，格式不对时抛出NumberFormatException
			if (str_itemId != null && !str_itemId.equals("")) {
				// An empty string skips the check as well as null; the parsed result is discarded
				// and the original string stays in use.
				Integer.valueOf(str_itemId);
			}

			if (str_itemNum != null && !str_itemNum.equals("")) {
				Integer.valueOf(str_itemNum);
			}

			// Example: price "6.0" passes, while "1,99" makes Float.valueOf throw
			// NumberFormatException before any purchase call is made.
			if (str_price != null && !str_price.equals("")) {
				Float.valueOf(str_price);
			}

			// serviceID is checked but not defaulted, so a null value reaches sqSDKInAppPurchase
			// as null.
			if (str_serviceID != null && !str_serviceID.equals("")) {
				Integer.valueOf(str_serviceID);
			}

			if (roleName == null) {
				roleName = "";
			}

			if (roleID == null) {
				roleID = "";
			}

			// Example: an absent or empty roleLevel becomes "0", "15" passes unchanged, and "lv15"
			// throws NumberFormatException.
			if (str_roleLevel == null || str_roleLevel.equals("")) {
				str_roleLevel = "0";
			} else {
				Integer.valueOf(str_roleLevel);
			}

			if (payCallbackURL == null) {
				payCallbackURL = "";
			}
			if (itemKind == null) {
				itemKind = "";
			}
			// The Runnable can only capture effectively final locals, and several of these were
			// reassigned above, hence the final copies; item_id_final holds itemKind, not itemId.
			final String item_id_final = itemKind;
			final String server_id_final = str_serviceID;
			final String role_name_final = roleName;
			final String role_id_final = roleID;
			final String role_level_final=str_roleLevel;
			final String order_no_final = orderNo;

			// runOnUiThread runs the block at once when already on the UI thread and otherwise
			// posts it, so payForProduct may return before the purchase call starts.
			_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Receives six of the collected values in this order, plus an empty string; it
					// needs PluginAgent.initSDK to have set riverSDKApi.
					PluginAgent.riverSDKApi.sqSDKInAppPurchase(
							_activity, role_id_final, role_name_final,
							role_level_final, server_id_final,
							item_id_final, order_no_final,
							"", new SDKCallback() {
								@Override
								public void onResult(int stateCode,
										Map<String, String> params) {
								}
							});
				}
			});

		}
	}

	/**
	 * 该类实现的功能
	 */
	@Override
	public boolean isSupportFunction() {
		// Returns true on every call, without checking any condition.
		return true;
	}
}
