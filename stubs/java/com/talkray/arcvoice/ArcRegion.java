// Stand-in for the ArcVoice SDK service regions (not the real SDK).
package com.talkray.arcvoice;

public enum ArcRegion {
	BEIJING
}
