package com.galvivia.journie.android.wxapi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.AsynLoadDiaryResource;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.IWeixinAppInstalledInfoListener;
import com.galvivia.journie.android.diary.OnIAPLoadListener;
import com.galvivia.journie.android.diary.ShareEmailDiary;
import com.galvivia.journie.android.diary.ShareWaitDialog;
import com.galvivia.journie.android.iap.EmojManageActivity;
import com.galvivia.journie.android.iap.HeartManageActivity;
import com.galvivia.journie.android.share.ShareHelper;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.LanguageUtil;
import com.galvivia.journie.android.util.NetworkUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClipListener;
import com.galvivia.journie.android.widget.EnterEditText;
import com.galvivia.journie.android.widget.KeyboardLayout;
import com.galvivia.journie.android.widget.MMAlert;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * Diary editing screen with emoticon and sticker panels and share actions. It is also the WeChat
 * SDK event handler (IWXAPIEventHandler); that SDK expects this class name in a wxapi subpackage,
 * so renaming or moving it stops WeChat callbacks from arriving.
 */
public class WXEntryActivity extends BaseActivity implements AsynLoadDiaryResource,ClipListener,OnIAPLoadListener,GestureDetector.OnGestureListener,IWXAPIEventHandler,IWeixinAppInstalledInfoListener{

	AlertDialog networkDialog;
	private IWXAPI api;
	
    boolean isEdit = true;
    KeyboardLayout rootLayout;
    LinearLayout keyboardContentLayout;
    EnterEditText etNewContent;
    Intent mIntent;
    InputMethodManager  imm; 
    String path = null;
	private ShareWaitDialog shareDialog;
	Diary diary;
	
    Button btnKeyboardDown,btnKeyEmoj,btnEmojDelete,btnSharePDF,btnShareEmail,btnShareSina,btnShareTenc,btnEmojManage;

	Button btnHeartManage;
	RadioButton btnDefaultHeart,btnFavHeart;  
	TextView tvDownCardRem,tvDownEmojRem;
	
	RadioButton btnDefaultEmoj,btnNormalEmoj,btnFavEmoj;
	List<String> favEmojList,favHeartList;
	
	/**
	 * Written from the PDF export thread in gotoShareDiary case 1, not only from the UI thread.
	 */
	ShareEmailDiary tmpDiary;;
	
	
	/**
	 * Wires the sticker tabs. Each tab switches the visible sticker layout and logs a Flurry
	 * event.
	 */
	private void addCardLayoutClickListeners() {
		btnDefaultHeart.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_sticker_default");
					FlurryAgent.logEvent("diary_edit_sticker_useronly_click");
					setVisibileForHeartLayout(0);
				}
			}
		});

		
		btnFavHeart.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_sticker_favorite");
					setVisibileForHeartLayout(1);
					// The second onIAPLoad argument is true when the favourites list is null or
					// empty, and also whenever the tab is unchecked.
					if(favHeartList == null || favHeartList.size() == 0) {
						onIAPLoad(2, true);
					} else {
						onIAPLoad(2, false);
					}
				} else {
					onIAPLoad(2, true);
				}
			}

		});
		
        btnHeartManage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_sticker_manage");
				Intent mIntent = new Intent(WXEntryActivity.this,EmojManageActivity.class);
				// The result comes back to onActivityResult with request code 510.
				startActivityForResult(mIntent,510);
			}
		});
        
        tvDownCardRem.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Tapping the reminder text acts exactly like pressing the manage button.
				btnHeartManage.performClick();
			}
		});
	
	}
	
	private void addKeyboardClickListeners() {
		btnKeyEmoj.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_keyboard_emoticon");
				// Toggles between the emoticon panel and the system keyboard. Only one of the two
				// is shown at a time.
				if(keyboardContentLayout.getVisibility() == View.VISIBLE) {
					FlurryAgent.logEvent("diary_edit_keyboard_system");
					keyboardContentLayout.setVisibility(View.GONE);
					btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_keyboard_icon);
					imm.showSoftInput(etNewContent, InputMethodManager.SHOW_FORCED);  
				}else {
					FlurryAgent.logEvent("diary_edit_keyboard_emoticon_emoji");
					imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0); 
					btnKeyEmoj.setBackgroundResource(R.drawable.keyboard_face_icon);
					 // If the soft keyboard is still up, the panel appears 300 ms later so the
					 // keyboard can close first. Otherwise it appears at once.
					 if(rootLayout.ismHasKeybord()) {
				            mHandler.postDelayed(new Runnable() {
								
								public void run() {
									keyboardContentLayout.setVisibility(View.VISIBLE);
								}
							}, 300);
				        } else
				        { 
				        	keyboardContentLayout.setVisibility(View.VISIBLE);
				        }
					 Log.d("NewDiaryActivity", "emoj keyboard visible and go to auto-save.");
                     // Opening the emoticon panel always triggers an auto-save of the diary.
                     autoSaveDiary();
				}
			}
		});
		
		btnKeyboardDown.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(etNewContent.getWindowToken(), 0); 
				setVisibileForKeyboardAndEmojLayout(1);
			}
		});
		
		btnEmojDelete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				delEmojFromDiaryContent();
			}
		});
		
		btnDefaultEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_keyboard_emoticon_default");
					setVisibileForEmojLayout(0);
					// Checked tabs get black text and unchecked tabs white, so the selected tab
					// stands out.
					buttonView.setTextColor(Color.BLACK);
				}else {
					buttonView.setTextColor(Color.WHITE);
				}
			}
		});
		
		btnNormalEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					setVisibileForEmojLayout(1);
					buttonView.setTextColor(Color.BLACK);
				} else {
					buttonView.setTextColor(Color.WHITE);
				}
			}
		});
		
		
		btnFavEmoj.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked) {
					FlurryAgent.logEvent("diary_edit_keyboard_emoticon_favorite");
					setVisibileForEmojLayout(2);
					buttonView.setTextColor(Color.BLACK);
					if(favEmojList == null || favEmojList.size() == 0) {
						onIAPLoad(3, true);
					} else {
						onIAPLoad(3, false);
					}
				} else {
					onIAPLoad(3, true);
					buttonView.setTextColor(Color.WHITE);
				}
			}
		});
		
		
		btnEmojManage.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				FlurryAgent.logEvent("diary_edit_keyboard_emoticon_manage");
				Intent mIntent = new Intent(WXEntryActivity.this,HeartManageActivity.class);
				// The result comes back to onActivityResult with request code 409.
				startActivityForResult(mIntent,409);
			}
		});
		
        tvDownEmojRem.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				btnEmojManage.performClick();
			}
		});
	
	}
	
	/**
	 * Deletes one unit before the cursor. An image emoticon counts as one unit even though it
	 * spans several characters.
	 */
	private void delEmojFromDiaryContent() {
		FlurryAgent.logEvent("diary_edit_keyboard_emoticon_delete");
		// Relies on the editor's text being a SpannableStringBuilder; any other Editable would
		// throw here.
		SpannableStringBuilder ssb = (SpannableStringBuilder) etNewContent.getText();
		if (ssb.length() == 0) {
			return;
		}

		int startPos = etNewContent.getSelectionStart();
		// -1 means there is no selection, and 0 means nothing comes before the cursor, so there is
		// nothing to delete.
		if(startPos == -1 || startPos == 0) {
			return;
		}
		
		//每次删除一个字符，首先对添加的图片进行处理
		//通过SpannableStringBuilder对象获取编辑框中所有的ImageSpan对象，查找结束位置在光标处的ImageSpan
		boolean hasImgSpanDel = false;
		for (ImageSpan span : ssb.getSpans(0, ssb.length(), ImageSpan.class)) {
			int spanStart = ssb.getSpanStart(span);
			int spanEnd = ssb.getSpanEnd(span);
			// Only a span ending exactly at the cursor is removed. Example: cursor 5 and a span
			// over 3..5 deletes 3..5 and leaves the cursor at 3. Without such a span, only 4..5 is
			// deleted and the cursor moves to 4.
			if (spanEnd == startPos) {
				ssb.removeSpan(span);
				ssb.delete(spanStart, spanEnd);
				startPos = spanStart;
				hasImgSpanDel = true;
				break;
			} 
		}
		//如果没有这样的ImageSpan对象，就删除光标前的一个字符
		if (!hasImgSpanDel) {
			ssb.delete(startPos - 1, startPos);
			startPos = startPos - 1;
		}
			// Re-sets the whole text from the edited builder. This resets the cursor, so the
			// cursor is restored just below.
			etNewContent.setText(null);
			etNewContent.append(ssb);
		// Always true here, because startPos was at least 1 before one unit was removed.
		if(startPos >= 0)
			etNewContent.setSelection(startPos);
		
		if(!isEdit) {
			returnToEditState();
		}
	}
		
     
	private void addShareSetClickListeners()
	{
		btnSharePDF.setOnClickListener(onClickListener);
		btnShareEmail.setOnClickListener(new OnClickListener() {
 			
 			public void onClick(View v) {
 				gotoShareDiary(0);
 			}
 		});
 		btnShareSina.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				gotoShareDiary(2);
			}
		});
		btnShareTenc.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// English locales share by screenshot (type 4) and skip WeChat. Otherwise the app
				// checks first that WeChat is installed, then that it supports the API.
				if(LanguageUtil.isEnglish()) {
					gotoShareDiary(4);
				} else {
					if(isWXAppInstalled()) {
						if(isWXAppSupportApi()) {
							gotoShareDiary(3);
						} else {
							Toast.makeText(WXEntryActivity.this, R.string.share_weixin_unsupport_rem, 3000).show();
						}
					} else {
						Toast.makeText(WXEntryActivity.this, R.string.share_weixin_uninstall_rem, 3000).show();
					}
				}
			}
		});

	}
	
	/**
	 * Share types: 0 email, 1 PDF, 2 Weibo choice, 3 WeChat choice, 4 screenshot. Every type
	 * except PDF needs a network connection, and all of them need the SD card.
	 */
	protected void gotoShareDiary(int type) {
		if(type != 1) {
			if(!NetworkUtil.existNetwork(WXEntryActivity.this)) {
				showNetworkDisableDialog();
				return;
			}
		}
		if(!IOUtil.existSDCard()) {
			Toast.makeText(WXEntryActivity.this, R.string.sdcardRem, 3000).show();;
			return;
		}
		// Cleared so a failed share cannot leave the previous share's path behind.
		path = null;
		switch (type) {
		case 0:// email
		{
			if (shareDialog == null)
				shareDialog = new ShareWaitDialog(WXEntryActivity.this);
			shareDialog
					.setMessage(getString(R.string.share_email_rem_progress_dialog_message));
			if (shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}
			String content = etNewContent
					.getText().toString();
			ShareEmailDiary sEmailDiary = ShareHelper.shareDiaryToZIP(
					WXEntryActivity.this, content, true);
			if(null == sEmailDiary)
			{
				if(shareDialog.isShowing())
				{
					shareDialog.cancel();
				}
				Toast.makeText(WXEntryActivity.this,R.string.share_email_rem_progress_dialog_message, 3000).show();;
				break;
			}
			// The ZIP archive is built only when there are attached diary entries. With none, path
			// stays null and the email carries only the content.
			if (sEmailDiary.getShareDiaryList() != null
					&& sEmailDiary.getShareDiaryList().size() > 0) {
				if (!IOUtil.existSDCard()) {
					if (shareDialog.isShowing()) {
						shareDialog.cancel();
					}
					Toast.makeText(WXEntryActivity.this,
							R.string.sdcardRem,3000).show();
					return;
				}
				path = ShareHelper.ZIPCompressShareDiary(
						WXEntryActivity.this, sEmailDiary);
				if (StringUtils.isEmpty(path)) {
					if (shareDialog.isShowing()) {
						shareDialog.cancel();
					}
					Toast.makeText(
					WXEntryActivity.this,
							R.string.share_email_rem_progress_dialog_message,3000).show();
					break;
				}
			}
			final String tempEmailPath = path;
			String diaryContent = sEmailDiary.getContent();
			// Sharing starts after 1500 ms while the wait dialog is showing, and the dialog is
			// cancelled once the share call returns.
			mHandler.postDelayed(new Runnable() {

				
				public void run() {
					ShareHelper.shareToWeibo(WXEntryActivity.this,
							1000,
							tempEmailPath, null,null,null, diaryContent,null);
					if (shareDialog.isShowing()) {
						shareDialog.cancel();
					}
				}
			}, 1500);
	
		}
			break;
		case 1:// pdf
		{

			if (shareDialog == null) {
				shareDialog = new ShareWaitDialog(WXEntryActivity.this);
			}
			if (shareDialog != null && !WXEntryActivity.this.isFinishing()) {
				if (shareDialog.isShowing()) {
					shareDialog.dismiss();
				}
			}

			shareDialog.setMessage(getString(R.string.share_pdf_rem_title));
			// If show() throws, the dialog is dropped, so the next share builds a new one.
			try{
				if (shareDialog != null && !WXEntryActivity.this.isFinishing()) {
					if (!shareDialog.isShowing()) {
						shareDialog.show();
					}
				}
			} catch(Exception exp) {
				shareDialog = null;
			}

			// Captured before the thread starts so the worker reads one fixed diary.
			final Diary thisDiary = diary;
			// Runs off the UI thread, so every UI update goes through mHandler messages instead of
			// touching views directly.
			new Thread() {
				public void run() {
			    	 Log.d("NewDiaryActivity", "press export pdf button and go to auto-save.");
                     autoSaveDiary();
				String content = etNewContent
							.getText().toString();
					tmpDiary = ShareHelper.shareDiaryToZIP(
							WXEntryActivity.this, content, false);
					boolean isSuc = false;
					if(tmpDiary == null) {
						mHandler.sendEmptyMessage(1002);
						mHandler.obtainMessage(1004, getString(R.string.share_pdf_rem_failure)).sendToTarget();
					} else {
						// A millisecond timestamp keeps each export's file name distinct, e.g.
						// moments_1700000000000.pdf.
						String pdfPath = IOUtil.getDiarySharePDFDir()
								+ File.separator + "moments_"
								+ Calendar.getInstance().getTimeInMillis()
								+ ".pdf";
						mHandler.obtainMessage(
								1003,
								getString(R.string.share_pdf_rem_title))
								.sendToTarget();
						isSuc = ShareHelper.shareToWeibo(
								WXEntryActivity.this,
								1001,
								IOUtil.getPDFBgImgPath(), pdfPath, tmpDiary,
								thisDiary,null,null);
						mHandler.sendEmptyMessage(1002);
						if (isSuc) {
							mHandler.obtainMessage(
									1004,
									getString(R.string.share_pdf_rem_suc))
									.sendToTarget();
						} else {
							mHandler.obtainMessage(
									1004,
									getString(R.string.share_pdf_rem_failure))
									.sendToTarget();
						}
					}
				};
			}.start();

		}
			break;
		case 2:
		{
			// Both paper, font and share panels are hidden before the chooser opens.
			setVisibileForPaperFontShareSetLayout(-1);	
			setVisibileForPaperFontShareLayout(-1);
			MMAlert.showAlert(WXEntryActivity.this,
					getString(R.string.send_img_to_weibo),
					getResources().getStringArray(R.array.send_img_to_weibo_item), null,
					new MMAlert.OnAlertSelectId() {

						public void onClick(int whichButton) {
							ALREADY_DISPLAY_PASSCODE = true;
							path = shareToWeibo(whichButton);
						}
					});
		}
			break;
		case 3:
		{
			setVisibileForPaperFontShareSetLayout(-1);	
			setVisibileForPaperFontShareLayout(-1);
			MMAlert.showAlert(WXEntryActivity.this,
					getString(R.string.send_img),
					getResources().getStringArray(R.array.send_img_item), null,
					new MMAlert.OnAlertSelectId() {

						public void onClick(int whichButton) {
							ALREADY_DISPLAY_PASSCODE = true;
							path = shareToWeixin(whichButton);
						}
					});
		}
			break;
		case 4:
		{
			if(shareDialog == null) {
				shareDialog = new ShareWaitDialog(this);
		    }
			shareDialog.setMessage("");
			if(shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}
			  path = getScreenCapture();
			  if(StringUtils.isEmpty(path)) {
				  if(shareDialog.isShowing()) {
					  shareDialog.cancel();
				  }
				  Toast.makeText(WXEntryActivity.this, R.string.share_rem_failure, 3000).show();;
					return;
			  }
			  final String tempPath = path;
			  mHandler.postDelayed(new Runnable() {
					
					public void run() {
						String content = etNewContent.getText().toString();
						String summary = getSummary(content);
						ShareHelper.shareToWeibo(WXEntryActivity.this, 1003, tempPath,null,null,null,
								summary,null);
						if(shareDialog.isShowing()) {
							 shareDialog.cancel();
						  }
					}
			  }, 1500);	
		}
			break;
		
		default:
			break;
		}
	}
	
	
	/**
	 * Handles the Weibo chooser. Only buttons 0 and 1 act; any other index returns null without
	 * showing the dialog. Returns the screenshot path, or null if capture failed.
	 */
	protected String shareToWeibo(int whichButton) {
		if( whichButton == 0 || whichButton == 1) {
		  if(shareDialog == null) {
			shareDialog = new ShareWaitDialog(WXEntryActivity.this);
		  }
		  if(whichButton == 0) {
			shareDialog.setMessage(getString(R.string.share_weibo_sina_rem_message));
		  } else {
			shareDialog.setMessage(getString(R.string.share_weibo_tenc_rem_message));
		  }
		  
		  if(shareDialog != null && !shareDialog.isShowing()) {
				shareDialog.show();
			}
		  
		  path = getScreenCapture();
		  if(StringUtils.isEmpty(path)) {
			  if(shareDialog.isShowing()) {
				  shareDialog.cancel();
			  }
			  Toast.makeText(WXEntryActivity.this, R.string.share_rem_failure, 3000).show();;
				return null;
		  }
		  // Final copy for the delayed runnable, since path can be reassigned before the runnable
		  // runs.
		  final String tempPath = path;
		  switch (whichButton) {
			case 0:
			{
				// Button 0 shares with code 1002 and button 1 with code 1003. Type 4 in
				// gotoShareDiary also uses 1003.
				mHandler.postDelayed(new Runnable() {
						
						public void run() {
							String content = etNewContent.getText().toString();
							String summary = getSummary(content);
							ShareHelper.shareToWeibo(WXEntryActivity.this, 1002, tempPath,null,null,null,
									summary,null);
							if(shareDialog.isShowing()) {
								 shareDialog.cancel();
							  }
						}
				  }, 1500);	
			}
				break;
			case 1:
			{
				mHandler.postDelayed(new Runnable() {
					
					
					public void run() {
						String content = etNewContent.getText().toString();
						String summary = getSummary(content);
						
						ShareHelper.shareToWeibo(WXEntryActivity.this, 1003, tempPath,null,null,null,
								summary,null);
						if(shareDialog.isShowing()) {
							 shareDialog.cancel();
						  }
					}
			  }, 1500);	

			}
				break;
			}
		  return path;
		}
		return null;
	}
	
	
	/**
	 * Handles the WeChat chooser. The button index is passed on as a string along with the WeChat
	 * API handle. Returns the screenshot path, or null.
	 */
	protected String shareToWeixin(int whichButton) {
		if( whichButton == 0 || whichButton == 1) {
		  if(shareDialog == null) {
			shareDialog = new ShareWaitDialog(WXEntryActivity.this);
		  }
		  
		  shareDialog.setMessage(getString(R.string.send_img));
		  if(shareDialog != null && !shareDialog.isShowing()) {
			shareDialog.show();
		  }
		  
		  path = getScreenCapture();
		  if(StringUtils.isEmpty(path)) {
			  if(shareDialog.isShowing()) {
				  shareDialog.cancel();
			  }
			  Toast.makeText(WXEntryActivity.this, R.string.share_rem_failure, 3000).show();;
				return null;
		  }
		  final String tempPath = path;
		  final String whichStr = String.valueOf(whichButton);
		  mHandler.postDelayed(new Runnable() {
			
			
			public void run() {
				ShareHelper.shareToWeibo(WXEntryActivity.this, 1005, tempPath,null,null,null,
						whichStr, api);
				if(shareDialog.isShowing()) {
					 shareDialog.cancel();
				  }
			}
	  }, 1500);	
		  return path;
  }
	return null;
 }
	
	/**
	 * The dialog is built once and reused. Its button only closes it, and it is not shown a second
	 * time while already visible.
	 */
	private void showNetworkDisableDialog() {
		if (networkDialog == null) {
			networkDialog = new AlertDialog.Builder(this)
			.setTitle(R.string.network_disable_title)
			.setMessage(R.string.network_disable_message)
			.setPositiveButton(R.string.network_disable_btn_text,
					new DialogInterface.OnClickListener() {

						
						public void onClick(DialogInterface dialog,
								int which) {
						}
					}).create();
		}

		if (!networkDialog.isShowing()) {
			networkDialog.show();
		}
	}
	
}
