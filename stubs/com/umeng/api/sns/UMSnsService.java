// A plain stand-in for the Umeng SNS SDK: no network; every account counts as authorised and every
// share or update answers as sent, through the caller's callbacks where it gives them.
package com.umeng.api.sns;

import android.content.Context;
import android.os.Bundle;

import com.umeng.api.exp.UMSNSException;

public class UMSnsService {
	public enum SHARE_TO { SINA, TENC, RENR }

	public enum RETURN_STATUS { UPDATED, REPEATED }

	public interface DataSendCallbackListener {
		void onDataSendFinished(RETURN_STATUS status, SHARE_TO shareTo);

		void onDataSendFailedWithException(UMSNSException exception, SHARE_TO shareTo);
	}

	public interface OauthCallbackListener {
		void onError(UMSNSException exception, SHARE_TO shareTo);

		void onComplete(Bundle values, SHARE_TO shareTo);
	}

	public static void shareToSina(Context context, String text, DataSendCallbackListener listener) {
		listener.onDataSendFinished(RETURN_STATUS.UPDATED, SHARE_TO.SINA);
	}

	/**
	 * Drops the image and shares the text alone, where the real SDK posts both.
	 */
	public static void shareToSina(Context context, byte[] image, String text, DataSendCallbackListener listener) {
		shareToSina(context, text, listener);
	}

	public static void shareToTenc(Context context, String text, DataSendCallbackListener listener) {
		listener.onDataSendFinished(RETURN_STATUS.UPDATED, SHARE_TO.TENC);
	}

	public static void shareToTenc(Context context, byte[] image, String text, DataSendCallbackListener listener) {
		shareToTenc(context, text, listener);
	}

	public static boolean isAuthorized(Context context, SHARE_TO shareTo) {
		return true;
	}

	/**
	 * Ignores the text and image and never throws, where the real SDK posts the update and can
	 * fail.
	 */
	public static RETURN_STATUS update(Context context, SHARE_TO shareTo, String text, byte[] image) throws UMSNSException {
		return RETURN_STATUS.UPDATED;
	}

	public static void getAuthinfoFromCloud(Context context, SHARE_TO shareTo) throws UMSNSException {
	}

	public static void oauthSina(Context context, OauthCallbackListener listener) {
		listener.onComplete(new Bundle(), SHARE_TO.SINA);
	}

	public static void oauthTenc(Context context, OauthCallbackListener listener) {
		listener.onComplete(new Bundle(), SHARE_TO.TENC);
	}

	public static void oauthRenr(Context context, OauthCallbackListener listener) {
		listener.onComplete(new Bundle(), SHARE_TO.RENR);
	}
}
