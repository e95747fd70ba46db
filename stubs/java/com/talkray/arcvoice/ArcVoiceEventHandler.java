// Stand-in for the ArcVoice SDK event callbacks (not the real SDK).
package com.talkray.arcvoice;

import java.util.Map;

public interface ArcVoiceEventHandler {
	void onRegister();

	void onError(ArcError arcError);

	void onCallStatusUpdate(Map memberStatusMap);

	void onCallDisconnected();

	void onCallConnected();
}
