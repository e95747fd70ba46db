/*
 * Share plugin for the gm99 channel. share reads title, subTitle, content, link and picUrl from
 * info and, only in debug mode, logs each one, writing "null" for an absent key. The ShareType
 * argument is not read.
 */
package sdkplugin.framework.protocol;

import android.util.Log;

import java.util.HashMap;

import onlysdk.framework.enumtype.ShareType;
import onlysdk.framework.protocol.OnlySDKShare;

/**
 * 该类负责分享集成
 *
 */
public final class PluginShare extends OnlySDKShare {
	public PluginShare() {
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
	public void share(ShareType type, HashMap<String, String> info) {
		if (_isDebugMode) {
			Log.d(_channelName, "call share");
		}
		// A null info map skips the field reads, so only the "call share" debug line can be
		// written.
		if (info != null) {
			String str_title = info.get("title");
			String str_subTitle = info.get("subTitle");
			String str_content = info.get("content");
			String str_link = info.get("link");
			String str_picUrl = info.get("picUrl");

			if (_isDebugMode) {
				if (str_title == null)
					Log.d(_channelName, "title: null");
				else
					Log.d(_channelName, "title: " + str_title);

				if (str_subTitle == null)
					Log.d(_channelName, "subTitle: null");
				else
					Log.d(_channelName, "subTitle: " + str_subTitle);

				if (str_content == null)
					Log.d(_channelName, "content: null");
				else
					Log.d(_channelName, "content: " + str_content);

				if (str_link == null)
					Log.d(_channelName, "link: null");
				else
					Log.d(_channelName, "link: " + str_link);

				if (str_picUrl == null)
					Log.d(_channelName, "picUrl: null");
				else
					Log.d(_channelName, "picUrl: " + str_picUrl);
			}

		}
	}
}
