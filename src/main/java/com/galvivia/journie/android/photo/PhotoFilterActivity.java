/*
 * Lets the user take or pick a picture, shows a screen-sized copy, sends it through separate crop,
 * filter and frame screens, and returns the saved image path to the caller. onCreate starts the
 * camera or gallery picker chosen by the "type" extra (100 or 200). onActivityResult decodes the
 * returned image on a worker thread with loadResizedBitmap, writes it through IOUtil.getSavePath
 * into picUri, then posts to mHandler to show it. picUri is the shared state: each editor gets it
 * as "photoUri" and may hand back a new one, which setIVPhoto reloads. isLock blocks the back key
 * while a picker or decode is pending.
 */
package com.galvivia.journie.android.photo;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.galvivia.journie.android.BaseActivity;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.ImgUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.util.Util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.UUID;

public class PhotoFilterActivity extends BaseActivity{
    /**
     * Bundle key for picUri, written in onSaveInstanceState and read back both in onCreate and
     * onRestoreInstanceState.
     */
    private static final String PIC_URI = "picUri";
    private static final String TAG = "PhotoFilterActivity";
    //拍照时的Extra Photo Key
    private static final String INTENT_EXTRA_PHOTO_KEY = "data";
    /**
     * Bound in findViews, which must run before addClickListeners attaches handlers to these
     * fields.
     */
    Button btnFolderType, btnSave, btnCrop, btnFilter, btnFrame;
    ImageView ivPic;

    //拍照
    public static final int CASE_CAMERA = 0;
    //照片
    public static final int CASE_PHOTO = 10;
    //抓取界面返回值
    private static final int REQUEST_CODE_CROP = 3000;
    /**
     * Used for both the crop and the filter screens; onActivityResult treats this code the same as
     * the frame and crop codes.
     */
    private static final int REQUEST_CODE_FILTER = 1000;
    //框架编辑界面返回值
    private static final int REQUEST_CODE_FRAME = 2000;
    /**
     * Created lazily by showDialog and reused afterwards; dismissed and cleared in onDestroy.
     */
    ProgressDialog pd;
    /**
     * Taken from the launching intent: 100 starts the camera, 200 the gallery picker, and any
     * other value starts neither.
     */
    int type = -1;
    /**
     * Screen size in pixels, used as the target bounds whenever loadResizedBitmap decodes a picked
     * or edited picture.
     */
    int screenWidth = -1;
    int screenHeight = 0;
    /**
     * Set when a picker is launched and cleared once a decode finishes or fails; while true,
     * onKeyDown swallows the back key.
     */
    boolean isLock;
    /**
     * The launching intent, reused as the result intent when Save finishes the screen.
     */
    Intent mIntent;
    /**
     * Created with the activity on the main thread, so runnables posted here from worker threads
     * can touch views safely.
     */
    Handler mHandler = new Handler();
    //保存图像路径
    String picUri = null;
    /**
     * bitmap is the image currently shown and is recycled whenever a new one replaces it; bm is
     * the latest decode, written by worker threads and read inside the posted runnable.
     */
    Bitmap bitmap = null, bm = null;
    /**
     * Stored as false in onSaveInstanceState.
     */
    private static final String IS_FIRST = "isFirst";

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // 设置无title
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView( R.layout.moments_photo_view_edit );
        mIntent = getIntent();
        type = mIntent.getIntExtra( "type", -1 );
        //获取屏幕宽度
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        findViews();
        addClickListeners();
        if ( savedInstanceState == null ) {
            switch ( type ) {
            case 100://相机
                btnFolderType.setBackgroundResource( R.drawable.pic_camera_cn );
                Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                startActivityForResult( cameraIntent, CASE_CAMERA );
                isLock = true;
                break;
            case 200://相册
                btnFolderType.setBackgroundResource( R.drawable.pic_photo_cn );
                Intent photoIntent = new Intent( Intent.ACTION_GET_CONTENT );
                photoIntent.addCategory( Intent.CATEGORY_OPENABLE );
                photoIntent.setType( "image/*" );
                startActivityForResult( photoIntent, CASE_PHOTO );
                isLock = true;
                break;
            }
        } else {
            picUri = savedInstanceState.getString( PIC_URI );
            // "notFind" marks a failed save, so there is no file to reload.
            if ( !StringUtils.isEmpty( picUri ) && !picUri.equalsIgnoreCase( "notFind" ) ) {
                setIVPhoto();
            }
        }
    }
    /**
     * 给控件添加监听
     */
    private void addClickListeners() {
        btnFolderType.setOnClickListener( new android.view.View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                switch ( type ) {
                case 100://相机
                    btnFolderType.setBackgroundResource( R.drawable.pic_camera_cn );
                    Intent cameraIntent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
                    startActivityForResult( cameraIntent, CASE_CAMERA );
                    isLock = true;
                    break;
                case 200://相册
                    btnFolderType.setBackgroundResource( R.drawable.pic_photo_cn );
                    Intent photoIntent = new Intent( Intent.ACTION_GET_CONTENT );
                    photoIntent.addCategory( Intent.CATEGORY_OPENABLE );
                    photoIntent.setType( "image/*" );
                    startActivityForResult( photoIntent, CASE_PHOTO );
                    isLock = true;
                    break;
                }
            }
        } );
        //保存照片
        btnSave.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                FlurryAgent.logEvent( "diary_edit_photo_preview_save" );
                showDialog();
                // Saving runs off the main thread; the dialog shown above stays up until finish
                // closes the screen.
                new Thread() {
                    @Override
                    public void run() {
                        // The drawable is set only through setImageBitmap in this class, so it is
                        // a BitmapDrawable and the cast holds.
                        ivPic.setDrawingCacheEnabled( true );
                        Drawable drawable = ivPic.getDrawable();
                        if ( drawable != null ) {
                            Bitmap bitmap = ( ( BitmapDrawable ) drawable ).getBitmap();
                            //保存照片
                            savePic( bitmap );
                        }
                        // If no picture is shown, picUri is returned as it stands, possibly null
                        // or "notFind".
                        mIntent.putExtra( "photoUri", picUri );
                        setResult( RESULT_OK, mIntent );
                        finish();
                    }
                }.start();
            }
        } );
        // 裁剪图片
        btnCrop.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Editors open only when a picture has been saved; the result comes back with a
                // "photoUri" extra.
                if ( !isEmptyForPicUri( picUri ) ) {
                    // 开启抓取界面
                    Intent mIntent = new Intent( PhotoFilterActivity.this, PhotoCropActivity.class );
                    mIntent.putExtra( "photoUri", picUri );
                    startActivityForResult( mIntent, REQUEST_CODE_FILTER );
                }
            }
        } );
        // 滤镜
        btnFilter.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( !isEmptyForPicUri( picUri ) ) {
                    Intent mIntent = new Intent( PhotoFilterActivity.this, PhotoForFilterActivity.class );
                    mIntent.putExtra( "photoUri", picUri );
                    startActivityForResult( mIntent, REQUEST_CODE_FILTER );
                }
            }
        } );
        // 相框
        btnFrame.setOnClickListener( new OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( !isEmptyForPicUri( picUri ) ) {
                    Intent mIntent = new Intent( PhotoFilterActivity.this, PhotoFrameActivity.class );
                    mIntent.putExtra( "photoUri", picUri );
                    startActivityForResult( mIntent, REQUEST_CODE_FRAME );
                }
            }
        } );
    }

    private void findViews() {
        // 图片来源(右上角)
        btnFolderType = ( Button ) findViewById( R.id.picSource );
        // 保存完成按钮
        btnSave = ( Button ) findViewById( R.id.btnDone );
        // 裁剪
        btnCrop = ( Button ) findViewById( R.id.btnCrop );
        // 滤镜
        btnFilter = ( Button ) findViewById( R.id.btnFilter );
        // 相框
        btnFrame = ( Button ) findViewById( R.id.btnFrame );
        // 原图
        ivPic = ( ImageView ) findViewById( R.id.ivDesPic );
    }

    private boolean isEmptyForPicUri( final String picUri ) {
        // Both null and the "notFind" save-failure marker count as empty; an empty string does
        // not.
        return ( picUri == null || "notFind".equalsIgnoreCase( picUri ) );
    }

    /**
     * 保存照片
     * 
     * @param bitmap
     */
    private void savePic( final Bitmap bitmap ) {
        // A picture already under external storage is overwritten at its own path; otherwise a new
        // file with a random UUID .png name is written.
        if ( isForSDcard() ) {
            try {
                picUri = IOUtil.getSavePathForReplace( bitmap, picUri );
            } catch ( IOException e ) {
                e.printStackTrace();
            }

        } else {
            try {
                picUri = IOUtil.getSavePath( bitmap, UUID.randomUUID().toString() + ".png" );
            } catch ( IOException e ) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 当前图片是否为sdcard内图片
     * 
     * @return
     */
    private boolean isForSDcard() {
        // Plain string prefix test on the path, so a content: or file: URI never matches and is
        // always saved as a new file.
        return picUri.startsWith( Environment.getExternalStorageDirectory().getAbsolutePath() );
    }

    /**
     * The dialog is built once and later only reshown; any exception while showing it is printed
     * and ignored.
     */
    private void showDialog() {
        try {
            if ( pd == null ) {
                pd = ProgressDialog.show( this, "", getResources().getString( R.string.loadDialog ), true );
            } else if ( !pd.isShowing() ) {
                pd.show();
            }
        } catch ( Exception e ) {
            e.printStackTrace();
        }

    }
    private void hideDialog() {
        if ( pd != null && pd.isShowing() ) {
            pd.dismiss();
        }
    }

    /**
     * Copies the whole stream into memory in 1024-byte chunks and closes both streams before
     * returning the bytes.
     */
    public static byte[] readStream( InputStream inStream ) throws Exception {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[ 1024 ];
        int len = 0;
        while ( ( len = inStream.read( buffer ) ) != -1 ) {
            outStream.write( buffer, 0, len );
        }
        outStream.close();
        inStream.close();
        byte[] retByteArray = outStream.toByteArray();
        System.gc();
        return retByteArray;
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        if ( getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE ) {
            if ( getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {

            }
        }
    }

    /**
     * 把输入流转成字符串, Android处理编码问题, Java输出流都是默认 平台默认的编码(不是UniCode)
     * 
     * @param is
     * @return
     * @throws IOException
     */
    static String inputStream2String( InputStream is ) throws IOException {
        BufferedReader in = new BufferedReader( new InputStreamReader( is ) );
        StringBuffer buffer = new StringBuffer();
        String line = "";
        while ( ( line = in.readLine() ) != null ) {
            buffer.append( line );
        }
        return buffer.toString();
    }

    /**
     * 输入流转换成字节数组
     * 
     * @param is
     * @return
     * @throws IOException
     */
    static byte[] inputStream2Byte( InputStream is ) throws IOException {
        // The bytes come from re-encoding that text with the platform default charset.
        String str = inputStream2String( is );
        return str.getBytes();
    }

    /**
     * 根据Stream 读取屏幕宽度/长度的图片并且按照屏幕的比例重绘图(not exact:原图大小)
     * 
     * @param is
     * @param desReqWidth
     * @param desReqHeight
     * @param exact
     *            true 按照比例重绘图片 false 原图大小
     * @return
     */
    public static Bitmap loadResizedBitmap( InputStream is, int desReqWidth, int desReqHeight, boolean exact ) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        try {
            byte[] dat = null;
            try {
                dat = readStream( is );
            } catch ( OutOfMemoryError ex ) {
                // Fallback that reads what is left of the stream through inputStream2Byte.
                dat = inputStream2Byte( is );
            }
            BitmapFactory.decodeByteArray( dat, 0, dat.length, options );
            // Zero or negative bounds mean the bytes are not a decodable image; bitmap then stays
            // null.
            if ( ( options.outHeight > 0 && options.outWidth > 0 ) ) {
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // Grows the sample size until either side fits its bound. Example: 3264x2448 into
                // 480x800 tries 1, 2 and 3 (1088x816 still exceeds both) and stops at 4, since 612
                // is not above 800.
                while ( options.outWidth / options.inSampleSize > desReqWidth
                        && options.outHeight / options.inSampleSize > desReqHeight ) {
                    options.inSampleSize++;
                }
                try {
                    bitmap = BitmapFactory.decodeByteArray( dat, 0, dat.length, options );
                } catch ( OutOfMemoryError oome ) {
                    // On memory failure the sample size grows by 2 and then by another 4, for
                    // example 4 to 6 to 10; a third failure reaches the outer OutOfMemoryError
                    // handler.
                    options.inSampleSize += 2;
                    Log.e( "nanoha", "loadResizedBitmap oom: set inSampleSize=" + options.inSampleSize );
                    try {
                        bitmap = BitmapFactory.decodeByteArray( dat, 0, dat.length, options );
                    } catch ( OutOfMemoryError e ) {
                        Log.d( "nanoha", "PhotofilterActivity loadResizedBitmap second oom: inSampleSize+6" );
                        options.inSampleSize += 4;
                        bitmap = BitmapFactory.decodeByteArray( dat, 0, dat.length, options );
                    }
                }

            }
            if ( bitmap != null && exact ) {
                // Uses outWidth and outHeight as left by the last decode. Example: 816x612 with
                // desReqWidth 480 gives scale 1.7 and a 480x360 result; a scale of 1 or less
                // leaves the bitmap unscaled.
                float scale = ( float ) options.outWidth / desReqWidth;
                if ( scale > 1.0F ) {
                    int width = desReqWidth;
                    int height = ( int ) ( options.outHeight / scale );
                    Bitmap scaled = null;
                    try {
                        scaled = Bitmap.createScaledBitmap( bitmap, width, height, false );
                    } catch ( OutOfMemoryError oome ) {
                        // 内存不足时保留原图
                        scaled = bitmap;
                    }
                    if ( scaled == null ) {
                        Log.e( "nanoha", "loadResizedBitmap createScaledBitmap error: width=" + width + " height="
                                + height );
                    } else {
                        bitmap = scaled;
                    }
                }
            }
        } catch ( OutOfMemoryError oome ) {
            return null;
        } catch ( Exception ex ) {
            ex.printStackTrace();
            Log.e( "nanoha", "loadResizedBitmap error=" + ex.toString() );
            return null;
        } finally {
            System.gc();
        }
        return bitmap;
    }

    /**
     * Everything runs on the main thread: shows the message, releases the back-key lock and hides
     * the dialog.
     */
    private void handlerPostMsg( final int resId ) {
        mHandler.post( new Runnable() {
            @Override
            public void run() {
                Toast.makeText( PhotoFilterActivity.this, resId, 3000 ).show();
                isLock = false;
                hideDialog();
            }
        } );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Camera and gallery results are decoded on worker threads; editor results are reloaded
        // here on the main thread.
        if ( resultCode == RESULT_OK ) {
            if ( requestCode == CASE_CAMERA ) {
                showDialog();
                final Intent tempData = data;
                new Thread() {
                    @Override
                    public void run() {
                        InputStream is;
                        // Cleared first so a failed decode cannot show the previous picture.
                        bm = null;
                        try {
                            // A null data intent throws here and lands in the generic Exception
                            // handler, which shows the load error.
                            if ( tempData.getData() != null ) {
                                is = getContentResolver().openInputStream( tempData.getData() );
                                bm = loadResizedBitmap( is, screenWidth, screenHeight, true );
                                is.close();
                            }
                        } catch ( FileNotFoundException e ) {
                            Log.e(TAG, "onActivityResult:CASE_CAMERA FileNotFoundException", e );
                            handlerPostMsg( R.string.picLoadError );
                            return;
                        } catch ( IOException e ) {
                            Log.e(TAG, "onActivityResult:CASE_CAMERA IOException", e );
                            handlerPostMsg( R.string.picLoadError );
                            return;
                        }catch ( Exception e ) {
                            Log.e(TAG, "onActivityResult:CASE_CAMERA Exception", e );
                            handlerPostMsg( R.string.picLoadError );
                            return;
                        }
                        // When no URI was returned, or it could not be decoded, the bitmap in the
                        // "data" extra is used instead.
                        if ( bm == null ) {
                            Bundle tempDataExtras = tempData.getExtras();
                            if ( tempDataExtras != null ) {
                                bm = ( Bitmap ) tempDataExtras.get( INTENT_EXTRA_PHOTO_KEY );
                                if ( bm != null )
                                    Log.d( "nanoha", "capture photo from extra: width-" + bm.getWidth()
                                            + " height-" + bm.getHeight() );
                            }
                        }
                        // With no image from either source the lock and dialog are released
                        // without a message.
                        if ( bm == null ) {
                            isLock = false;
                            hideDialog();
                        } else {
                            try {
                                // The decoded copy is written to a new file; on failure picUri
                                // becomes "notFind", which disables the editor buttons while the
                                // preview still shows.
                                picUri = IOUtil.getSavePath( bm, UUID.randomUUID().toString() + ".png" );
                            } catch ( IOException e1 ) {
                                picUri = "notFind";
                            }
                            if ( bm != null && !bm.isRecycled() ) {
                                // The new bitmap is set on the ImageView before the old one is
                                // recycled, so the view never shows a recycled bitmap.
                                mHandler.post( new Runnable() {
                                    @Override
                                    public void run() {
                                        ivPic.setImageBitmap( bm );
                                        if ( bitmap != null && !bitmap.isRecycled() ) {
                                            bitmap.recycle();
                                        }
                                        bitmap = null;
                                        bitmap = bm;
                                        isLock = false;
                                        hideDialog();
                                    }
                                } );

                            }
                        }
                    }
                }.start();
            } else if ( requestCode == CASE_PHOTO ) {
                showDialog();
                Log.i( "case", "photo" );
                final Uri mUri = data.getData();
                if ( mUri != null ) {
                    Log.d( "uri", mUri.toString() );
                    // Video items chosen through the picker are rejected with a message before any
                    // decode starts.
                    if ( mUri.toString().startsWith( "content://media/external/video" ) ) {
                        isLock = false;
                        hideDialog();
                        Toast.makeText( this, R.string.photo_select_rem_media_format_error, 3000 )
                                .show();
                        return;
                    }
                    final ContentResolver resolver = this.getContentResolver();
                    new Thread() {
                        public void run() {
                            InputStream is;
                            bm = null;
                            try {
                                is = resolver.openInputStream( mUri );
                                bm = loadResizedBitmap( is, screenWidth, screenHeight, true );
                                // If loadResizedBitmap returned null, this call throws and the
                                // generic handler below shows the load error.
                                Log.d( "nanoha", "after load bm.width=" + bm.getWidth() + " heigth="
                                        + bm.getHeight() );
                                is.close();
                            } catch ( FileNotFoundException e ) {
                                Log.e(TAG, "onActivityResult:CASE_PHOTO FileNotFoundException", e );
                                toastMsg( R.string.picLoadError );
                                return;
                            } catch ( IOException e ) {
                                Log.e(TAG, "onActivityResult:CASE_PHOTO IOException", e );
                                toastMsg( R.string.picLoadError );
                                return;
                            }catch ( Exception e ) {
                                Log.e(TAG, "onActivityResult:CASE_PHOTO Exception", e );
                                toastMsg( R.string.picLoadError );
                                return;
                            }
                            if ( bm != null ) {
                                try {
                                    picUri = IOUtil.getSavePath( bm, UUID.randomUUID().toString() + ".png" );
                                } catch ( IOException e1 ) {
                                    picUri = "notFind";
                                }
                                if ( bm != null && !bm.isRecycled() ) {
                                    mHandler.post( new Runnable() {

                                        @Override
                                        public void run() {
                                            Log.d( "nanoha", "bm width=" + bm.getWidth() + " height="
                                                    + bm.getHeight() );
                                            ivPic.setImageBitmap( bm );
                                            if ( bitmap != null && !bitmap.isRecycled() ) {
                                                bitmap.recycle();
                                            }
                                            bitmap = null;
                                            bitmap = bm;
                                            isLock = false;
                                            hideDialog();
                                        }
                                    } );

                                }
                            }
                        };
                    }.start();
                }
            }else if(requestCode == REQUEST_CODE_FILTER || requestCode == REQUEST_CODE_FRAME || requestCode == REQUEST_CODE_CROP){
                // All three editor results reload the preview from the saved path they return.
                if ( data != null && data.getStringExtra( "photoUri" ) != null ) {
                    // Only a returned path replaces picUri; without one the current picture is
                    // reloaded as it is.
                    picUri = data.getStringExtra( "photoUri" );
                }
                setIVPhoto();
            }
        } else {
            // Cancelling the first camera or gallery pick closes this screen; cancelling an editor
            // keeps it open.
            if ( requestCode == CASE_CAMERA || requestCode == CASE_PHOTO ) {
                finish();
            }
            // 返回动画
            if ( Integer.valueOf( Build.VERSION.SDK ).intValue() >= 5 ) {
                overridePendingTransition( R.anim.left_in, R.anim.right_out );
            }
        }
    }

    /**
     * Can be called from a worker thread; the lock is cleared inside the posted runnable, while
     * hideDialog runs right away on the calling thread.
     */
    public void toastMsg(final int msg){
        mHandler.post( new Runnable() {

            @Override
            public void run() {
                Toast.makeText( PhotoFilterActivity.this, msg, 3000 ).show();
                isLock = false;
            }
        } );
        hideDialog();
    }

    /**
     * 根据picUri获取bm
     */
    private void setIVPhoto() {
        Bitmap bm = null;
        if ( picUri.startsWith( "content:" ) || picUri.startsWith( "file:" ) ) {
            bm = getPicByPath( Uri.parse( picUri ) );
        } else {
            if ( Environment.getExternalStorageState().equalsIgnoreCase( Environment.MEDIA_MOUNTED ) ) {
                bm = ImgUtil.decodeFile( new File( picUri ), getMaxImgSize() );
            } else {
                Toast.makeText( PhotoFilterActivity.this, getString( R.string.sdcardRem ), 3000 ).show();
            }
        }
        // Swaps the shown image in the same order as onActivityResult, setting the new bitmap
        // before recycling the old one.
        if ( bm != null && !bm.isRecycled() ) {
            ivPic.setImageBitmap( bm );
            if ( bitmap != null && !bitmap.isRecycled() ) {
                bitmap.recycle();
            }
            bitmap = null;
            bitmap = bm;
        }
    }

    /**
     * Returns the larger of the screen width and the screen height minus 30. Example: 480x800
     * gives 770; 800x480 gives 800, because 450 is below the width.
     */
    private int getMaxImgSize() {
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight() - 30;
        if ( height < width ) {
            height = width;
        }
        return height;
    }

    /**
     * Returns null when the URI cannot be opened or read, after printing the exception.
     */
    private Bitmap getPicByPath( Uri uri ) {
        Bitmap bitmap = null;
        try {
            InputStream in = this.getContentResolver().openInputStream( uri );
            // 设置返回指定大小的图片
            
            bitmap = loadResizedBitmap( in, screenWidth, screenHeight, true );
            if ( in != null ) {
                in.close();
            }
        } catch ( FileNotFoundException e ) {
            e.printStackTrace();
        } catch ( IOException e ) {
            e.printStackTrace();
        }
        return bitmap;
    }
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event ) {
        // A locked back key is consumed; otherwise the back case falls through to the default and
        // is handled normally.
        switch ( event.getKeyCode() ) {
        case KeyEvent.KEYCODE_BACK:
            if ( isLock )
                return true;
        default:
            return super.onKeyDown( keyCode, event );
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onDestroy() {
        // Releases the dialog and the shown bitmap, then unbinds drawables under rootLayout so the
        // view tree drops its image references.
        super.onDestroy();
        if ( pd != null ) {
            pd.dismiss();
            pd = null;
        }
        if ( bitmap != null ) {
            bitmap.recycle();
            bitmap = null;
        }
        Log.v( "nanoha", "onDestory PhotoFilterActivity" );
        Util.unbindDrawables( findViewById( R.id.rootLayout ) );
        System.gc();
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        // picUri is saved so a recreated screen can reload the preview without reopening the
        // picker.
        outState.putBoolean( IS_FIRST, false );
        outState.putString( PIC_URI, picUri );

        super.onSaveInstanceState( outState );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        String uri = savedInstanceState.getString( PIC_URI );
        // A null or empty saved value leaves the current picUri untouched.
        if( !StringUtils.isEmpty( uri ) ){
            picUri = uri;
        }
        super.onRestoreInstanceState( savedInstanceState );
    }
}
