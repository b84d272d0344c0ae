/*
 * Shares a diary entry by email, as a PDF, to Sina, Tencent and Renren through the UMeng SNS
 * service, through a send intent, or to Weixin, and turns rich diary text into typed entries that
 * can be zipped. shareToWeibo is the entry point. It chooses a path from the share type and the
 * device language, and then sends PNG bytes from bitmap2Bytes to the SNS service, builds a Weixin
 * image request, or starts a send intent. Every path records its outcome in the static flag.
 * showShareRemDialog reads flag to choose between a success toast and a failure toast, so flag
 * must be set before it is called. shareDiaryToZIP splits text at moments markers into ShareDiary
 * entries, and ZIPCompressShareDiary then zips the files those entries point to.
 */
package com.galvivia.journie.android.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.ShareDiary;
import com.galvivia.journie.android.diary.ShareEmailDiary;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.WeixinUtil;
import com.galvivia.journie.android.util.ZIPCompress;
import com.galvivia.journie.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;
import com.umeng.api.sns.UMSnsService.DataSendCallbackListener;
import com.umeng.api.sns.UMSnsService.OauthCallbackListener;
import com.umeng.api.sns.UMSnsService.RETURN_STATUS;
import com.umeng.api.sns.UMSnsService.SHARE_TO;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members, so the shared state between calls and callbacks is the static flag.
 */
public class ShareHelper {
    /**
     * description 分享到EMAIL
     */
    public final static  int SHARE_TYPE_EMAIL=1000;
    
    
    /**
     * description 生成PDF
     */
    public final static  int SHARE_TYPE_PDF=1001;
    
    
    /**
     * description 分享到新浪或者FB
     */
    public final static  int SHARE_TYPE_SINA_OR_FACEBOOK=1002;
    
    
    /**
     * description 分享到腾讯或者Twitter
     */
    public final static  int SHARE_TYPE_TENC_OR_TWITTER=1003;
    
    
    /**
     * description 分享到人人
     * 1004
     */
    public final static  int SHARE_TYPE_RENREN=1004;
    
    /** 
     * description 分享到微信
     */
    public final static  int SHARE_TYPE_WEIXIN=1005;
    
    /**
     * description 微信的APPID
     */
    public final static String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";
    
    /**
     * Edge length in pixels of the square Weixin thumbnail. The decoded image is scaled to exactly
     * this width and height, and its aspect ratio is not kept.
     */
    private static final int THUMB_SIZE = 150;
    
    /**
     * Outcome of the latest share step. Every method and the SNS callbacks that finish later share
     * it. shareToWeibo resets it to false, and showShareRemDialog reads it to choose its toast.
     */
    public static boolean  flag=false;
    
    /**
     * description 日志分享图片缓存文件存储路径
     */
    public static final String DIARY_SHARE_IMG_SAVE_DIR="momentsimg";
    
    
    /**
     * @Description: 分享到微博之前处理
     */
    public static boolean shareToWeibo(Context context,
                                       int shareWeiboTpe,
                                       String filePath,
                                       String pdfURL,
                                       ShareEmailDiary mShareEmailDiary,
                                       Diary mdiary,String  copytoClip,IWXAPI api) {
        
        // Every type except email needs a path. For any other type, an empty filePath returns
        // false at once, with no toast, before flag is reset.
        if (!StringUtils.isEmpty(filePath)||shareWeiboTpe==ShareHelper.SHARE_TYPE_EMAIL) {
            
        }else {
            return false;
        }
        // Any default language other than Chinese counts as oversea. It sends the Sina, Tencent
        // and Renren types down the other branches below.
        boolean isOversea=Locale.getDefault().getLanguage().equalsIgnoreCase("zh")?false:true;
        // Clears the result of an earlier share, so a branch that never sets flag reports failure.
        flag=false;
        // Context must be an Activity. A plain Context throws ClassCastException here for every
        // share type.
        Activity mActivity=(Activity) context;
        
        switch (shareWeiboTpe) {
        
            case SHARE_TYPE_EMAIL:
                try {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        // The mail carries a fixed subject from resources and copytoClip as its
                        // body text. The file is attached only when a path was given.
                        intent.putExtra(Intent.EXTRA_SUBJECT, mActivity.getResources().getString(R.string.Share_Mail_Subject));
                        intent.putExtra(Intent.EXTRA_TEXT, copytoClip);
                        if (!StringUtils.isEmpty(filePath)) {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        }
                        // The second setType replaces the first, so the intent goes out typed
                        // vnd.android-dir/mail. The launch that follows casts context to
                        // WXEntryActivity and uses SHARE_TYPE_EMAIL as the request code for
                        // onActivityResult.
                        intent.setType("*/*");
                        intent.setType("vnd.android-dir/mail");
                        ((WXEntryActivity)context).startActivityForResult(intent, ShareHelper.SHARE_TYPE_EMAIL);
                        flag=true;
                } catch (ActivityNotFoundException exception) {
                    // No app handles the intent, so a toast is shown and the case returns false.
                    Toast toast = Toast.makeText(context, "", 3000);
                    toast.show();
                    flag=false;
                }
                return flag;
            
            case SHARE_TYPE_PDF:
                // The return value of PDF creation becomes the result. An Exception or
                // OutOfMemoryError thrown during it becomes false, so no error leaves this case.
                try {

                    flag=PDFHelper.createPDFForDiary(mActivity, filePath, pdfURL, mShareEmailDiary, mdiary);;

                } catch (Exception e) {
                    flag=false;
                }
                catch (OutOfMemoryError e){
                  flag=false;
                }
                
               
                
                return flag;
                
            case SHARE_TYPE_SINA_OR_FACEBOOK:
                
                // Builds the post text by placing the diary text before a fixed tag, cut so the
                // whole fits in 140 characters. Example: a 40-character tag leaves dLength 100, so
                // a 250-character copytoClip keeps its first 100 characters and the post is 140
                // long. A 60-character copytoClip is kept whole. A null copytoClip, or a tag of
                // 140 or more characters, leaves the tag alone.
                String diaryTagInfo = context.getString(R.string.singleDiarySinaOrFacebookWeiboShareContent);
                if(copytoClip!=null){
                    int diaryTagInfoLength=diaryTagInfo.length();
                    if(diaryTagInfoLength>=0&&diaryTagInfoLength<140){
                        int dLength=140-diaryTagInfoLength;
                        int canUseLength=copytoClip.length();
                        if(canUseLength>=0){
                            copytoClip=canUseLength>dLength?copytoClip.substring(0,dLength):copytoClip.substring(0,canUseLength);
                            diaryTagInfo=copytoClip+diaryTagInfo;
                        }
                    }
                }
                // Non-Chinese locales send nothing in this case. flag becomes true, so the success
                // toast shows and the case returns true.
                if(isOversea){
                    flag=true;
                    showShareRemDialog(context);
                    return flag;
                }else{
                    FlurryAgent.logEvent("diary_edit_toolkit_share_sina");
                    // Chinese locales decode the image from filePath. A file that can't be decoded
                    // gives the failure toast and false.
                    Bitmap bitmap=BitmapFactory.decodeFile(filePath,null);
                    if(bitmap==null){
                        flag=false;;
                        showShareRemDialog(context);
                        return flag;
                       }else{
                        // The image goes to Sina as PNG bytes together with the built text. The
                        // listener receives the outcome, shows its own toast and sets flag.
                        byte[] b=bitmap2Bytes(bitmap);
                        final Context shareContext=context;
                        UMSnsService.shareToSina(context,
                                                 b,
                                                 diaryTagInfo,
                                                 new DataSendCallbackListener() {

                                                     @Override
                                                     public void onDataSendFinished(RETURN_STATUS returnStatus,
                                                                                    SHARE_TO shareTo) {
                                                         // UPDATED counts as success. REPEATED gets its own
                                                         // duplicate-post message. Every other status is
                                                         // reported as a send failure.
                                                         switch (returnStatus) {
                                                            case UPDATED:
                                                                Toast.makeText(shareContext, R.string.moments_share_to_sina_or_tenc_result_succ, 3000).show();
                                                                flag=true;
                                                                break;
                                                            case REPEATED:
                                                                Toast.makeText(shareContext, R.string.moments_share_to_sina_or_tenc_result_failure_repeat_send, 3000).show();
                                                                flag=false;
    
                                                                break;
    
                                                            default:
                                                                Toast.makeText(shareContext, R.string.moments_share_to_sina_or_tenc_result_failure_send, 3000).show();
                                                                flag=false;
                                                                break;
                                                            }
                                                     
                                                     }

                                                     @Override
                                                     public void onDataSendFailedWithException(UMSNSException exception,
                                                                                               SHARE_TO shareTo) {
                                                        
                                                     }
                                                 });
                        }
                    
                    // Returns flag as it stands when shareToSina returns. On this path only the
                    // listener above sets flag.
                    return flag;
                }
            case SHARE_TYPE_TENC_OR_TWITTER:
                
                // Same 140-character fitting as the Sina case, using the Tencent or Twitter tag
                // text.
                String diaryTagInfo2 = context.getString(R.string.singleDiaryTencOrTwitterWeiboShareContent);
                if(copytoClip!=null){
                  int diaryTagInfoLength=diaryTagInfo2.length();
                  if(diaryTagInfoLength>=0&&diaryTagInfoLength<140){
                      int dLength=140-diaryTagInfoLength;
                      int canUseLength=copytoClip.length();
                      if(canUseLength>=0){
                          copytoClip=canUseLength>dLength?copytoClip.substring(0,dLength):copytoClip.substring(0,canUseLength);
                          diaryTagInfo2=copytoClip+diaryTagInfo2;
                      }
                  }
                }

                // Non-Chinese locales pass the image and text to any app that accepts ACTION_SEND.
                // flag is set to true before the launch.
                if(isOversea){
                    FlurryAgent.logEvent("diary_edit_toolkit_share_other");
                    flag=true;
                    Intent intent1 = new Intent(Intent.ACTION_SEND);
                    if (!StringUtils.isEmpty(filePath)) {
                        intent1.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
                        intent1.setType("image/*");
                        // The same text also goes into the sms_body extra, for messaging apps that
                        // read that extra.
                        intent1.putExtra("sms_body", diaryTagInfo2);
                    } else {
                        intent1.setType("text/plain");
                    }
                    intent1.putExtra(Intent.EXTRA_TEXT, diaryTagInfo2);
                    // No chooser is built. If no activity matches, startActivity throws, flag
                    // becomes false and the failure toast shows.
                    try{
                        context.startActivity(intent1);
                    }catch(Exception e){
                        flag=false;
                        showShareRemDialog(context);
                    }
                    
                    return flag;
                    
                }else{
                    // Chinese locales use the same decode-and-upload flow as Sina, but to the
                    // Tencent service. After every finished send, the listener also logs a Flurry
                    // event, whatever the status.
                    Bitmap bitmap=BitmapFactory.decodeFile(filePath,null);
                    if(bitmap==null){
                        flag=false;;
                        showShareRemDialog(context);
                        return flag;
                       }else{
                        byte[] b=bitmap2Bytes(bitmap);
                        final Context tempContext=context;
                        UMSnsService.shareToTenc(context,b,diaryTagInfo2,new DataSendCallbackListener() {

                            @Override
                            public void onDataSendFinished(RETURN_STATUS returnStatus,
                                                           SHARE_TO shareTo) {
                                switch (returnStatus) {
                                case UPDATED:
                                    Toast.makeText(tempContext, R.string.moments_share_to_sina_or_tenc_result_succ, 3000).show();
                                    flag=true;
                                    break;
                                case REPEATED:
                                    Toast.makeText(tempContext, R.string.moments_share_to_sina_or_tenc_result_failure_repeat_send, 3000).show();                                    
                                    flag=false;

                                    break;

                                default:
                                    Toast.makeText(tempContext, R.string.moments_share_to_sina_or_tenc_result_failure_send, 3000).show();                                    
                                    flag=false;
                                    break;
                                }

                                FlurryAgent.logEvent("diary_edit_toolkit_share_qq");
                            }

                            @Override
                            public void onDataSendFailedWithException(UMSNSException exception,
                                                                      SHARE_TO shareTo) {
                                
                            }
                        });
            
                        }
                    return flag;
                }
            case SHARE_TYPE_WEIXIN:
                
                // For Weixin, copytoClip carries the scene number as text: 0 for a chat and 1 for
                // the timeline. A null or non-numeric value throws NumberFormatException out of
                // this method.
                int shareId = Integer.parseInt(copytoClip);
                
                flag= shareToWeixin(context, api, filePath, shareId);
                
                return flag;
                
            case SHARE_TYPE_RENREN:
                
                // Renren is handled only for Chinese locales. Other locales have no break here and
                // fall through to default, which shows the failure toast and returns false.
                if(!isOversea){
                    Bitmap bitmap=BitmapFactory.decodeFile(filePath,null);
                    if(bitmap==null){
                        // An image that can't be decoded shows the failure toast and returns
                        // false, since flag is still false from the reset.
                        showShareRemDialog(context);
                        return flag;
                       }else{
                        final Activity activity=(Activity) context;
                        final byte[] data=bitmap2Bytes(bitmap);
                        // When already authorized, the PNG bytes are posted with empty text and
                        // the result toast follows. A UMSNSException from the post switches to the
                        // OAuth flow, which retries the same upload.
                        if(UMSnsService.isAuthorized(context, SHARE_TO.RENR)){
                            RETURN_STATUS returnStatus;
                            try {
                                returnStatus = UMSnsService.update(activity,
                                                           SHARE_TO.RENR,
                                                           "", 
                                                           data);
                                // Status is compared by enum name. Any status other than UPDATED
                                // is logged and reported as failure.
                                if(returnStatus.name().equals(RETURN_STATUS.UPDATED.name())){
                                    flag=true;
                                }else{
                                    Log.i("shareToRenR", returnStatus.name());
                                    flag=false;
                                }
                               showShareRemDialog(context);
                            } catch (UMSNSException e1) {
                                flag=false;
                                gotoOauthRenR(context, activity, data);
                            }
                        }else{
                            // Not yet authorized, so OAuth runs first. Its callback uploads the
                            // same bytes and shows its own result toast.
                            gotoOauthRenR(context, activity, data);
                        }
                        return flag;
                    }
                }
        
            // Reached by an unknown type or by an oversea Renren share. flag is still false here,
            // so the failure toast shows.
            default:
                break;
                
        }
        showShareRemDialog(context);
        return flag;
    }
    
    
    /**
     * @Description: 分享微信
     * @param context 上下文
     * @param api 
     * @param imagePath 图片路径
     * @param size 分享类型（0 会话，1 朋友圈）
     * @return boolean 是否发送成功
     */
    private static boolean shareToWeixin(Context context, IWXAPI api, String imagePath, int size){
        // Starts false, so every early exit below reports that nothing was sent.
        boolean isShareSuccess = false;
        // A null api shows the failure toast and returns false.
        if (api == null) {
            Toast.makeText(context, R.string.share_rem_failure, 3000).show();
        } else {

            /**
             * @Description 判断图片文件是否存在
             */
            File file = new File(imagePath);
            // A missing image file shows a long toast and returns before any Weixin object is
            // built.
            if (!file.exists()) {
                String tip = context.getString(R.string.send_img_file_not_exist);
                Toast toast = Toast.makeText(context, tip, Toast.LENGTH_LONG);
                toast.show();
                return isShareSuccess;
            }
            
            
            /**
             * @Description 初始化WXImageObject和WXMediaMessage对象
             */
            WXImageObject wxImagObj = new WXImageObject();
            // The image is passed by file path, not as bytes. The message carries only that path
            // and a thumbnail.
            wxImagObj.setImagePath(imagePath);
            
            WXMediaMessage wxMediaMsg = new WXMediaMessage();
            wxMediaMsg.mediaObject = wxImagObj;

            /**
             * @Description 设置预览图
             */
            Bitmap bmp = BitmapFactory.decodeFile(imagePath);
            // A file that exists but can't be decoded as an image returns false.
            if (bmp == null) {
                Toast.makeText(context, R.string.share_rem_failure, 3000).show();
                return isShareSuccess;
            }
            // Scales to a fixed 150 by 150 square. The full-size bitmap is then recycled, because
            // only the thumbnail is used from here on.
            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
            bmp.recycle();
            wxMediaMsg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);
            
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The transaction id is img followed by the current millisecond clock, so requests
            // made at different milliseconds get different ids.
            req.transaction = buildTransaction("img");
            req.message = wxMediaMsg;
            
            
            // Only 0 (chat) and 1 (timeline) are valid. Any other value returns false without
            // sending.
            switch(size){
            case 0:
                req.scene = SendMessageToWX.Req.WXSceneSession;
                break;
            case 1: 
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
                break;
            default:
                return isShareSuccess;
            }
            // The result is whatever sendReq reports for passing the request to Weixin.
            isShareSuccess = api.sendReq(req);
        }
        
        return isShareSuccess;
        
    }
    
    /**
     * @description:生成微信请求的唯一标识
     * @param type
     * @return
     */
    private static String buildTransaction(final String type) {
        // A null type gives the bare millisecond value. Otherwise the type is the prefix, for
        // example img followed by the millisecond value.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * @description:跳转到人人授权页面
     * @param context
     * @param activity
     */
    private static void gotoOauthRenR(final Context context,final Activity activity,final byte[] data){
        // Loads stored Renren credentials first. If that throws, the failure toast shows and OAuth
        // never starts.
        try {
            UMSnsService.getAuthinfoFromCloud(context, SHARE_TO.RENR);
        } catch (UMSNSException e1) {
            flag=false;
            showShareRemDialog(context);
            return ;
        }
        // Toasts in the callbacks use context cast to Activity, while the upload uses the activity
        // argument, so both must be Activities.
        final Activity mActivity=(Activity) context;
        // After OAuth, onComplete posts the saved bytes with empty text and onError reports
        // failure. Both set flag before showShareRemDialog reads it.
        UMSnsService.oauthRenr(context, new OauthCallbackListener() {

            @Override
            public void onError(UMSNSException exception, SHARE_TO shareTo) {
                flag=false;
                 showShareRemDialog(mActivity); 
            }

            @Override
            public void onComplete(Bundle values, SHARE_TO shareTo) {
                try {
                    RETURN_STATUS rStatus=UMSnsService.update(activity, SHARE_TO.RENR, "", data);
                    if(rStatus.name().equals(RETURN_STATUS.UPDATED.name())){
                        flag=true;
                    }else{
                        Log.i("shareToRenr", rStatus.name());
                        flag=false;
                    }
                    
                } catch (UMSNSException e) {
                    flag=false;
                }
                showShareRemDialog(mActivity); 
                
                
            }
        });
        
        
       
     }
    
    /**
     * @description:跳转到腾讯授权页面
     * @param context
     * @param activity
     */
    public static void gotoOauthTenc(final Context context,final Activity activity,final byte[] data){
        // Same flow as the Renren OAuth above, for the Tencent service: load credentials, run
        // OAuth, post the data with empty text and show the result toast.
        try {
            UMSnsService.getAuthinfoFromCloud(context, SHARE_TO.TENC);
        } catch (UMSNSException e1) {
            flag=false;
            showShareRemDialog(context);
            return ;
        }
        final Activity mActivity=(Activity) context;
        UMSnsService.oauthTenc(context, new OauthCallbackListener() {

            @Override
            public void onError(UMSNSException exception, SHARE_TO shareTo) {
                flag=false;
                 showShareRemDialog(mActivity); 
            }

            @Override
            public void onComplete(Bundle values, SHARE_TO shareTo) {
                try {
                    RETURN_STATUS rStatus=UMSnsService.update(activity, SHARE_TO.TENC, "", data);
                    if(rStatus.equals(RETURN_STATUS.UPDATED)){
                        flag=true;
                    }else{
                        flag=false;
                    }
                } catch (UMSNSException e) {
                    flag=false;
                }
                showShareRemDialog(mActivity); 
            }
        });
        
        
       
     }
    
    /**
     * @Description: 授权到新浪
     * @param context
     * @param activity
     * @param data
     */
    public static void gotoOauth(final Context context,final Activity activity,final byte[] data){
        // Same flow again for Sina. Only UPDATED from the post after OAuth counts as success.
        try {
            UMSnsService.getAuthinfoFromCloud(context, SHARE_TO.SINA);
        } catch (UMSNSException e1) {
            flag=false;
            showShareRemDialog(context);
            return ;
        }
        final Activity mActivity=(Activity) context;
        UMSnsService.oauthSina(context, new OauthCallbackListener() {

            @Override
            public void onError(UMSNSException exception, SHARE_TO shareTo) {
                flag=false;
                 showShareRemDialog(mActivity); 
            }

            @Override
            public void onComplete(Bundle values, SHARE_TO shareTo) {
                try {
                    RETURN_STATUS rStatus=UMSnsService.update(activity, SHARE_TO.SINA, "", data);
                    if(rStatus.equals(RETURN_STATUS.UPDATED)){
                        flag=true;
                    }else{
                        flag=false;
                    }
                } catch (UMSNSException e) {
                    flag=false;
                }
                showShareRemDialog(mActivity); 
            }
        });
        
        
       
     }
    
    /**
     * @Description: 将Bitmap压缩为PNG字节数组
     * @param bm
     * @return byte[]
     */
    public static byte[] bitmap2Bytes(Bitmap bm) {   
        // PNG is lossless, so the quality argument 100 has no effect. The whole image is
        // re-encoded in memory, and a null bm throws NullPointerException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();    
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);    
        return baos.toByteArray();  
     }  
    
    
    /**
     * @description:弹出分享的结果提示
     * @param context
     */
    private static void showShareRemDialog(final Context context){
           
           // Reads only the static flag, so callers must set flag first. true shows the success
           // text and false the failure text.
           if(flag){
               Toast.makeText(context, R.string.share_rem_suc, 3000).show();
           }else{
               Toast.makeText(context, R.string.share_rem_failure, 3000).show();
           }
           
           
           
    }

    
    
    /**
     *  description 日志富媒体转换处理  转为ZIP 打包文件 
     */
    public  static ShareEmailDiary  shareDiaryToZIP(final Context context,final String  content,boolean isMail){
         // Walks content once and splits it at markers of the form [moments_..._moments]. Text
         // between markers goes into buff and, unless isMail, into the list as type 700 entries.
         // The marker body chooses the type by prefix: heart 600, emoj 800, photo 100, music and
         // record 200, video 300, map 400, paint and hand 500.
         List<ShareDiary> shareDiaryResList=new ArrayList<ShareDiary>();
         StringBuffer buff=new StringBuffer();
         // The reluctant .*? ends each match at the first _moments], so two markers in a row match
         // separately rather than as one span.
         Pattern p=Pattern.compile("\\[moments_.*?_moments\\]");  
         Matcher match=p.matcher(content);  
          int start=0;
          int end=0;  
          // This local flag hides the static field. It only records whether any marker was found.
          boolean flag=false;
          while(match.find()){  
              flag=true;
              end=match.end();
              // Text before a marker is copied only when non-empty. A marker at the start, or
              // right after another marker, adds no text entry.
              if(start<match.start()){
                  String textStr=content.substring(start, match.start());
                  buff.append(textStr);
                  if(isMail==false){
                      ShareDiary mShareDiary=new ShareDiary();
                      mShareDiary.setType(700);
                      mShareDiary.setPath(textStr);
                      shareDiaryResList.add(mShareDiary);
                  }
                  
              }
              // The next plain-text run begins right after this marker.
              start=match.end();
              
              String tempText=content.substring(match.start(), match.end());
              
              // Strips the 9-character [moments_ opening and the 9-character _moments] closing to
              // get the marker body.
              String tempMidText=content.substring(match.start()+9, match.end()-9);;
               // Each body is tested by prefix in this order, and the kept path is the body after
               // the prefix plus one more character; heart has 5 letters, so substring(6) skips 6.
               // When isMail, heart and emoji entries are dropped entirely. Media entries stay for
               // mail too, and ZIPCompressShareDiary collects them as files.
               if(isHeart(tempMidText)){
                   if(!isMail){
                       String heartUri=tempMidText.substring(6, tempMidText.length());
                       ShareDiary mShareDiary=new ShareDiary();
                       mShareDiary.setType(600);
                       mShareDiary.setPath(heartUri);
                       shareDiaryResList.add(mShareDiary);
                   }
               }else  if(isEmoj(tempMidText)){
                   if(!isMail){
                       // emoj has 4 letters, so 5 characters are skipped.
                       String emojUri=tempMidText.substring(5, tempMidText.length());
                       ShareDiary mShareDiary=new ShareDiary();
                       mShareDiary.setType(800);
                       mShareDiary.setPath(emojUri);
                       shareDiaryResList.add(mShareDiary);
                   }
               }else if(isPhoto(tempMidText)){
                   String photoUri=tempMidText.substring(6, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(100);
                   mShareDiary.setPath(photoUri);
                   shareDiaryResList.add(mShareDiary);
               }else if(isMusic(tempMidText)){
                   String musicUri=tempMidText.substring(6, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(200);
                   mShareDiary.setPath(musicUri);
                   shareDiaryResList.add(mShareDiary);
               }else if(isRecord(tempMidText)){
                   // record has 6 letters, so 7 characters are skipped. It shares type 200 with
                   // music.
                   String recordUri=tempMidText.substring(7, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(200);
                   mShareDiary.setPath(recordUri);
                   shareDiaryResList.add(mShareDiary);
               }else if(isVideo(tempMidText)){
                   String videoUri=tempMidText.substring(6, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(300);
                   mShareDiary.setPath(videoUri);
                   shareDiaryResList.add(mShareDiary);
               }else if(isMap(tempMidText)){
                   // map has 3 letters, so 4 characters are skipped. The kept path is split again
                   // at &@& when zipping.
                   String mapUri=tempMidText.substring(4, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(400);
                   mShareDiary.setPath(mapUri);
                   shareDiaryResList.add(mShareDiary);
               }else if(isPaint(tempMidText)){
                   String paintUri=tempMidText.substring(6, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(500);
                   mShareDiary.setPath(paintUri);
                   shareDiaryResList.add(mShareDiary);
               }else if(isHandwrite(tempMidText)){
                   // hand has 4 letters, so 5 characters are skipped. It shares type 500 with
                   // paint.
                   String handUri=tempMidText.substring(5, tempMidText.length());
                   ShareDiary mShareDiary=new ShareDiary();
                   mShareDiary.setType(500);
                   mShareDiary.setPath(handUri);
                   shareDiaryResList.add(mShareDiary);
               }else{
                   // A marker with an unknown prefix is kept whole, brackets included, as ordinary
                   // text in buff and in the list.
                   buff.append(tempText);
                   if(!isMail){
                       ShareDiary mShareDiary=new ShareDiary();
                       mShareDiary.setType(700);
                       mShareDiary.setPath(tempText);
                       shareDiaryResList.add(mShareDiary);
                   }
               }
            
             
          }
          // Text after the last marker is added only when a marker was found, which makes end
          // greater than 0, and that marker doesn't end the content. Content with no markers is
          // handled by the next block.
          if(end<content.length()&&end>0){
              buff.append(content,end, content.length());
              String string=content.substring(end,content.length());
              if(!isMail){
                  ShareDiary mShareDiary=new ShareDiary();
                  mShareDiary.setType(700);
                  mShareDiary.setPath(string);
                  shareDiaryResList.add(mShareDiary);
              }
          }
          // With no marker at all, the whole content becomes the text and, unless isMail, one type
          // 700 entry. Example: hello gives buff hello and a single entry, and an empty string
          // gives an empty buff and one entry with an empty path. Content with markers but no text
          // keeps an empty buff.
          if(buff.length()==0&&!flag){
              buff.append(content);
              if(!isMail){
                  ShareDiary mShareDiary=new ShareDiary();
                  mShareDiary.setType(700);
                  mShareDiary.setPath(content);
                  shareDiaryResList.add(mShareDiary);
              }

          }
        // The result pairs the plain text for the mail body with the entry list in source order.
        ShareEmailDiary mShareEmailDiary=new ShareEmailDiary();
        mShareEmailDiary.setContent(buff.toString());
        mShareEmailDiary.setShareDiaryList(shareDiaryResList);

         
         return mShareEmailDiary;
    
         
     }
    
    
    /**
     * True only for a non-null, non-empty string that starts with emoj. The test is
     * case-sensitive, as startsWith is.
     */
    private static boolean isEmoj(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("emoj"))) {
            return false;
        }else{
            return true;
        }
        
    }
    
    /**
     * Same prefix test, for heart. It runs before isEmoj in shareDiaryToZIP.
     */
    private static boolean isHeart(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("heart"))) {
            return false;
        }else{
            return true;
        }
        
    }
    
    /**
     * Same prefix test, for photo.
     */
    private static boolean isPhoto(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("photo"))) {
            return false;
        }else{
            return true;
        }
        
    }
    
    private static boolean isMusic(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("music"))) {
            return false;
        }else{
            return true;
        }
        
    }
    /**
     * Same prefix test, for record.
     */
    private static boolean isRecord(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("record"))) {
            return false;
        }else{
            return true;
        }
        
    }
    /**
     * Same prefix test, for map. Any body starting with those three letters counts.
     */
    private static boolean isMap(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("map"))) {
            return false;
        }else{
            return true;
        }
        
    }
    private static boolean isPaint(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("paint"))) {
            return false;
        }else{
            return true;
        }
        
    }
    
    /**
     * Same prefix test, for hand. It is reached only after every other prefix except video has
     * failed.
     */
    private static boolean isHandwrite(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("hand"))) {
            return false;
        }else{
            return true;
        }
        
    }
    private static boolean isVideo(final String temp){
        if (temp == null
                || "".equalsIgnoreCase(temp)
                || (! temp.startsWith("video"))) {
            return false;
        }else{
            return true;
        }
        
    }
    /**
     * @Description: 将富媒体处理 zip 打包 
     * @param context
     * @param mShareEmailDiary
     * @return String zip文件路径，失败时为null
     */
    public static  String ZIPCompressShareDiary(final Context context,final ShareEmailDiary mShareEmailDiary){
        // Stays null unless the zip is written, so a null diary, a null entry list or an
        // IOException each return null.
        String zipFilePath=null;
        if(mShareEmailDiary!=null){
            
            // Makes sure the cache directory exists before a zip is written into it.
            String diaryCacheDir=IOUtil.getZIPCompressTempCache();
           File dCacheDir=new File(diaryCacheDir);
           if(!dCacheDir.exists()){
               dCacheDir.mkdirs();
           }
           // A random UUID name keeps each call's zip from overwriting an earlier one in the
           // shared cache directory.
           String zipFileName=UUID.randomUUID().toString()+".zip";
           String zipTargetPath=diaryCacheDir+File.separator+zipFileName;
            
            
            List<ShareDiary> shareDiaryResList=mShareEmailDiary.getShareDiaryList();
            if(shareDiaryResList!=null){
                List<File>  res=new ArrayList<File>();
                // Only types 100 to 500 add files. Text 700, heart 600 and emoji 800 entries carry
                // no file and add nothing. Paths are used as they are stored.
                for(ShareDiary mShareDiary:shareDiaryResList ){
                    switch(mShareDiary.getType()){
                    case 100:
                        res.add(new File(mShareDiary.getPath()));
                        break;
                    case 200:
                        res.add(new File(mShareDiary.getPath()));
                        break;
                    case 300:
                        res.add(new File(mShareDiary.getPath()));
                        break;
                    case 400:
                        // A map entry's path must contain "&@&". Only the part before it is the
                        // file to zip.
                        String mapString=mShareDiary.getPath();
                        String filePath=mapString.substring(0, mapString.indexOf("&@&"));
                        res.add(new File(filePath));
                        break;
                    case 500:
                        res.add(new File(mShareDiary.getPath()));
                        break;
                    case 700://文字
                        
                        break;
                    case 600://心情
                        
                        break;
                    case 800://emoj
                        
                        break;
                        default:
                            break;
                        
                    }
                }
                // ZIPCompress.zipFiles writes the collected files to this path. The path is
                // returned only if that call ends without an IOException.
                File zipFile=new File(zipTargetPath);
                try {
              
                    ZIPCompress.zipFiles(res,zipFile);
                    zipFilePath=zipTargetPath;
                } catch (IOException e) {
                    zipFilePath=null;
                }
            }
        }
        return zipFilePath;
    }
    
    
    

}
