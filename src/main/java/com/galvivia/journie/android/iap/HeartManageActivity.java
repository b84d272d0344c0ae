package com.galvivia.journie.android.iap;

/**
 * The emoticon pack manager: the same screen as EmojManageActivity for pack type 3, whose packs
 * unzip into momentsiap/heart/ and are listed in <uid>_iap_heart_my.xml.
 */
public class HeartManageActivity extends EmojManageActivity {

	{
		iapType = 3;
		myIAPFile = IAPConfigConstant.HEART_INFO_CONFIG_MY;
	}
}
