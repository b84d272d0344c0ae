// A plain stand-in for the Youmi ad SDK's spot ad listener.
package net.youmi.android.spot;

public interface SpotDialogListener {
	void onShowSuccess();

	void onShowFailed();
}
