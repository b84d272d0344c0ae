/*
 * Migrates every stored diary from the 1.1, 1.2 or 2.0 schema (codes 1, 2, 3) to the 3.0 layout
 * (code 4). Each branch reads all rows through the shared static MomentsApplication.adapter into
 * Diary objects, closes the cursor, and then rewrites each object. Heart id becomes a heart
 * string, the date string becomes seconds through UpgradeHelper, and weather is remapped through a
 * resource array. Older data also gets image paths embedded in the content as photo markers and
 * HTML reduced to text. All diaries are then saved in one upgradeAllDiary call, whose result
 * upgradeAPP returns.
 */
package com.galvivia.journie.android.upgrade;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.galvivia.journie.android.MomentsApplication;
import com.galvivia.journie.android.R;
import com.galvivia.journie.android.adapter.MyDataBaseAdapter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.DiaryHelper;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.util.CalendarUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Holds only the Context, which supplies resources and the content resolver, and for 2.0 data the
 * Activity needed to build summaries.
 */
public class UpgradeServerImpl implements UpgradeService {

    private static final String TAG = "UpgradeServerImpl";

    /**
     * An old img_path may hold this value instead of a real path. It is compared ignoring case and
     * handled like an empty path, so that diary gets no photo marker.
     */
    private static final String VERSION_1_1_DEFAULT_IMAGE_PATH = "noPic";
    /**
     * With the endfix this wraps a photo path into an inline content marker: "dir/a.png" becomes
     * "[moments_photo_dir/a.png_moments]".
     */
    private static final String MEDIA_RESOURCE_PHOTO_PREFIX = "[moments_photo_";
    private static final String MEDIA_RESOURCE_PHOTO_ENDFIX = "_moments]";

    /**
     * A heart_id of -2 maps to the default heart string resource instead of an entry of the heart
     * array.
     */
    private static final int VERSION_1_1_DEFAULT_HEART_ID = -2;

    /**
     * Must be an Activity when 2.0 data is migrated, because that branch casts it for DiaryHelper.
     */
    Context context;

    public UpgradeServerImpl(Context context) {
        this.context = context;
    }

    /**
     * Handles only an upgrade to code 4 from codes 1, 2 or 3. Any other pair returns false without
     * touching the database. Each branch loads all rows into memory before changing any of them,
     * and the database is written only once at the end.
     */
    @Override
    public boolean upgradeAPP(final int oldVersion, final int newVersion) {

        if (newVersion == MOMENTS_VERSION_30_CODE) {
            switch (oldVersion) {
                case MOMENTS_VERSION_11_CODE: {
                    //from version 1.1 to 3.0
                    if (MomentsApplication.adapter == null) {
                        MomentsApplication.adapter = new MyDataBaseAdapter(context);
                        MomentsApplication.adapter.open();
                    }

                    Cursor cursor = MomentsApplication.adapter.upgradeQueryAllDiary();
                    // A null cursor or an empty table counts as a finished upgrade and returns
                    // true.
                    if (cursor == null) {
                        return true;
                    }
                    // An empty cursor is closed before returning; the non-empty one is closed once
                    // every row has been copied out.
                    int count = cursor.getCount();
                    if (count == 0) {
                        cursor.close();
                        return true;
                    }

                    List<Diary> diaryList = new ArrayList<Diary>();
                    // Moving to the first record
                    cursor.moveToFirst();
                    // Loop through all Rows
                    while (!cursor.isAfterLast()) {
                        // Only the columns that 1.1 rows have are read here. Size, fonts and color
                        // get fixed values further down.
                        Diary diary = new Diary();
                        diary.setId(cursor.getLong(cursor
                                .getColumnIndex("_id")));
                        diary.setHeartId(cursor
                                .getLong(cursor
                                        .getColumnIndex("heart_id")));
                        diary.setDate(cursor.getString(cursor
                                .getColumnIndex("_date")));
                        diary.setWeather(cursor.getInt(cursor
                                .getColumnIndex("_weather")));
                        diary.setImgDir(cursor.getString(cursor
                                .getColumnIndex("img_path")));
                        diary.setContent(cursor.getString(cursor
                                .getColumnIndex("_content")));

                        diaryList.add(diary);

                        // Move to next row
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Fetched once for all diaries. A heart id outside 0 to length-1, other than
                    // -2, leaves the heart unset.
                    String[] heartStrArr = context.getResources()
                            .getStringArray(R.array.moment_version_1_0_heart_arr);
                    for (Diary diary : diaryList) {
                        long heartId = diary.getHeartId();
                        if (heartId == VERSION_1_1_DEFAULT_HEART_ID) {
                            diary.setHeart(context.getResources().getString(
                                    R.string.moment_version_1_0_heart_default));
                        } else if (heartId >= 0 && heartId < heartStrArr.length) {
                            diary.setHeart(heartStrArr[(int) heartId]);
                        }

                        String date = diary.getDate();
                        Log.d(TAG, "db date:" + date);
                        // Gives seconds. An unreadable date falls back to the current time, so
                        // such a diary is dated at the moment of upgrade.
                        long createDate = UpgradeHelper
                                .getCreateDateByStrDate(date);
                        Log.d(TAG, "db date:createDate->" + createDate);

                        diary.setCreateDate(createDate);

                        int weather = diary.getWeather();
                        String[] weatherArr = context.getResources()
                                .getStringArray(
                                        R.array.upgrade_weather_version_1_1_arr);
                        // The old weather value is an index into a resource array whose entries
                        // are numeric strings holding the new value; a stored 2 becomes
                        // Integer.parseInt(weatherArr[2]). An index out of range or a non-numeric
                        // entry throws out of upgradeAPP.
                        diary.setWeather(Integer
                                .parseInt(weatherArr[weather]));

                        String imgPath = diary.getImgDir();
                        // Four outcomes: empty or noPic gives "". A path already inside the photo
                        // dir is wrapped as it is. A file: or content: URI is copied into the
                        // photo dir, and the copy's path is wrapped. Any other path stays
                        // unwrapped and is later prepended to the content as plain text.
                        if (StringUtils.isEmpty(imgPath)
                                || (imgPath.equalsIgnoreCase(VERSION_1_1_DEFAULT_IMAGE_PATH))) {
                            imgPath = "";
                        } else {
                            String imgSysDir = IOUtil.getPhotoSaveDir();
                            if (imgPath.startsWith(imgSysDir)) {
                                imgPath = MEDIA_RESOURCE_PHOTO_PREFIX + imgPath
                                        + MEDIA_RESOURCE_PHOTO_ENDFIX;
                            } else if (imgPath.startsWith("file:")
                                    || imgPath.startsWith("content:")) {
                                // copy the external image into the photo dir
                                String srcPath = imgPath;
                                InputStream in = null;
                                OutputStream ouput = null;
                                try {
                                    String imgName;
                                    in = context
                                            .getContentResolver()
                                            .openInputStream(Uri.parse(imgPath));
                                    // The image is decoded fully and re-encoded as PNG at quality
                                    // 100, so the copy is always a .png named by a random UUID
                                    // whatever the source format was.
                                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                                    imgName = UUID.randomUUID().toString();
                                    imgName += ".png";
                                    imgPath = imgSysDir + File.separator
                                            + imgName;
                                    ouput = new BufferedOutputStream(
                                            new FileOutputStream(new File(imgPath)));
                                    // A null decode or a failed compress throws, which sends
                                    // control to the IOException handler and restores the source
                                    // URI.
                                    if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG,
                                            100, ouput)) {
                                        throw new IOException("image copy failed");
                                    }
                                    in.close();
                                    ouput.close();
                                    if (bitmap != null) {
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    // Restoring srcPath makes the marker built in finally name the
                                    // original URI instead of the new file path.
                                    imgPath = srcPath;
                                    Log.e(TAG,
                                            "upgradeAPP:FileNotFoundException", e);

                                } catch (IOException e) {
                                    imgPath = srcPath;
                                    Log.e(TAG, "upgradeAPP:IOException", e);
                                } finally {
                                    IOUtil.closeQuietly(in);
                                    IOUtil.closeQuietly(ouput);
                                    // Runs even when the copy throws, so the marker is always
                                    // built. It names the new file when the copy succeeded,
                                    // otherwise the original URI.
                                    imgPath = MEDIA_RESOURCE_PHOTO_PREFIX
                                            + imgPath
                                            + MEDIA_RESOURCE_PHOTO_ENDFIX;
                                }
                            }
                        }
                        //_summary
                        String content = diary.getContent();
                        // The 1.1 placeholder text for an empty diary counts as no content; the
                        // content is then only the image marker, possibly "", and the summary is
                        // empty. Otherwise the text becomes the summary and the content is marker
                        // plus text: marker M with "Hi" gives content "MHi" and summary "Hi".
                        if (StringUtils.isEmpty(content) ||
                                content.equalsIgnoreCase(context.getString(R.string.diary_no_content_rem_version_1_1))) {
                            diary.setContent(imgPath);
                            diary.setSummary("");
                        } else {
                            diary.setSummary(content);
                            diary.setContent(imgPath + content);
                        }

                        // Fields that 1.1 rows lack get fixed values: size -1, a fixed font string
                        // and the "fontColor" color.
                        diary.setCharacterSize(-1);
                        //diary font
                        diary.setFonts("0|fonts/snFontP2.TTF");
                        diary.setColor("fontColor");

                        // createDate is in seconds, so it is scaled to milliseconds for the
                        // year-month group key.
                        diary.setGroup(CalendarUtil.getYearMonthForGroup(createDate * 1000));

                        // Every migrated row gets the un-uploaded sync status, version -1, the
                        // same wallpaper name and user id -1.
                        diary.setOperation(SynCommonValue.SYN_STATUS_UNUPLOAD);
                        diary.setVersion(-1L);
                        diary.setWallPaper("wallpaper_icon");
                        diary.setUserId(-1L);
                    }
                    //update
                    return MomentsApplication.adapter.upgradeAllDiary(diaryList, MOMENTS_VERSION_11_CODE);
                }
                // 1.2 rows also have a _fonts column, which is kept. Otherwise this branch repeats
                // the 1.1 steps, except that the content is converted from HTML first.
                case MOMENTS_VERSION_12_CODE: {
                    //from version 1.2 to 3.0
                    if (MomentsApplication.adapter == null) {
                        MomentsApplication.adapter = new MyDataBaseAdapter(context);
                        MomentsApplication.adapter.open();
                    }

                    Cursor cursor = MomentsApplication.adapter.upgradeQueryAllDiary();
                    if (cursor == null) {
                        return true;
                    }
                    int count = cursor.getCount();
                    if (count == 0) {
                        cursor.close();
                        return true;
                    }

                    List<Diary> diaryList = new ArrayList<Diary>();
                    // Moving to the first record
                    cursor.moveToFirst();
                    // Loop through all Rows
                    while (!cursor.isAfterLast()) {
                        Diary diary = new Diary();
                        diary.setId(cursor.getLong(cursor
                                .getColumnIndex("_id")));
                        diary.setHeartId(cursor
                                .getLong(cursor
                                        .getColumnIndex("heart_id")));
                        diary.setDate(cursor.getString(cursor
                                .getColumnIndex("_date")));
                        diary.setWeather(cursor.getInt(cursor
                                .getColumnIndex("_weather")));
                        diary.setImgDir(cursor.getString(cursor
                                .getColumnIndex("img_path")));
                        diary.setContent(cursor.getString(cursor
                                .getColumnIndex("_content")));
                        // The stored font is kept, so this branch doesn't write the fixed font
                        // used for 1.1 data.
                        diary.setFonts(cursor
                                .getString(cursor
                                        .getColumnIndex("_fonts")));

                        diaryList.add(diary);

                        // Move to next row
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Heart mapping and date conversion match the 1.1 branch.
                    String[] heartStrArr = context.getResources()
                            .getStringArray(R.array.moment_version_1_0_heart_arr);
                    for (Diary diary : diaryList) {
                        long heartId = diary.getHeartId();
                        if (heartId == VERSION_1_1_DEFAULT_HEART_ID) {
                            diary.setHeart(context.getResources().getString(
                                    R.string.moment_version_1_0_heart_default));
                        } else if (heartId >= 0 && heartId < heartStrArr.length) {
                            diary.setHeart(heartStrArr[(int) heartId]);
                        }

                        String date = diary.getDate();
                        Log.d(TAG, "db date:" + date);
                        long createDate = UpgradeHelper
                                .getCreateDateByStrDate(date);
                        Log.d(TAG, "db date:createDate->" + createDate);

                        diary.setCreateDate(createDate);

                        int weather = diary.getWeather();
                        String[] weatherArr = context.getResources()
                                .getStringArray(
                                        R.array.upgrade_weather_version_1_1_arr);
                        // Uses the same weather array as the 1.1 branch, so 1.2 weather values are
                        // expected to be indexes into it as well.
                        diary.setWeather(Integer
                                .parseInt(weatherArr[weather]));

                        // Image handling is the same four-way choice as in the 1.1 branch.
                        String imgPath = diary.getImgDir();
                        if (StringUtils.isEmpty(imgPath) || (imgPath.equalsIgnoreCase(VERSION_1_1_DEFAULT_IMAGE_PATH))) {
                            imgPath = "";
                        } else {
                            String imgSysDir = IOUtil.getPhotoSaveDir();
                            if (imgPath.startsWith(imgSysDir)) {
                                imgPath = MEDIA_RESOURCE_PHOTO_PREFIX + imgPath
                                        + MEDIA_RESOURCE_PHOTO_ENDFIX;
                            } else if (imgPath.startsWith("file:")
                                    || imgPath.startsWith("content:")) {
                                // copy the external image into the photo dir
                                String srcPath = imgPath;
                                InputStream in = null;
                                OutputStream ouput = null;
                                try {
                                    String imgName;
                                    in = context
                                            .getContentResolver()
                                            .openInputStream(Uri.parse(imgPath));
                                    Bitmap bitmap = BitmapFactory
                                            .decodeStream(in);
                                    imgName = UUID.randomUUID()
                                            .toString();
                                    imgName += ".png";
                                    imgPath = imgSysDir + File.separator
                                            + imgName;
                                    ouput = new BufferedOutputStream(
                                            new FileOutputStream(new File(imgPath)));
                                    if (bitmap == null || !bitmap.compress(Bitmap.CompressFormat.PNG,
                                            100, ouput)) {
                                        throw new IOException("image copy failed");
                                    }
                                    in.close();
                                    ouput.close();
                                    if (bitmap != null) {
                                        if (!bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                    }
                                } catch (FileNotFoundException e) {
                                    imgPath = srcPath;
                                    Log.e(TAG,
                                            "upgradeAPP:FileNotFoundException", e);

                                } catch (IOException e) {
                                    imgPath = srcPath;
                                    Log.e(TAG, "upgradeAPP:IOException", e);
                                } finally {
                                    IOUtil.closeQuietly(in);
                                    IOUtil.closeQuietly(ouput);
                                    // As in the 1.1 branch, the marker is built here even after a
                                    // failed copy, and then it names the source URI.
                                    imgPath = MEDIA_RESOURCE_PHOTO_PREFIX
                                            + imgPath
                                            + MEDIA_RESOURCE_PHOTO_ENDFIX;
                                }
                            }
                        }
                        //_summary
                        String content = UpgradeHelper.getContentFromHtml(diary.getContent());
                        // getContentFromHtml turns null into "", so null content also takes the
                        // empty branch. Any heart markers produced by the conversion end up in the
                        // summary as well as in the content.
                        if (StringUtils.isEmpty(content) ||
                                content.equalsIgnoreCase(context.getString(R.string.diary_no_content_rem_version_1_1))) {
                            diary.setContent(imgPath);
                            diary.setSummary("");
                        } else {
                            diary.setSummary(content);
                            diary.setContent(imgPath + content);
                        }

                        // Size and color still get fixed values, while the font read from the row
                        // stays.
                        diary.setCharacterSize(-1);
                        diary.setColor("fontColor");

                        // Same seconds-to-milliseconds scaling as in the other branches.
                        diary.setGroup(CalendarUtil.getYearMonthForGroup(createDate * 1000));

                        diary.setOperation(SynCommonValue.SYN_STATUS_UNUPLOAD);
                        diary.setVersion(-1L);
                        diary.setWallPaper("wallpaper_icon");
                        diary.setUserId(-1L);
                    }
                    //update
                    return MomentsApplication.adapter.upgradeAllDiary(diaryList, MOMENTS_VERSION_12_CODE);
                }
                // 2.0 rows also carry size, fonts and color, which are kept as read. This branch
                // builds no photo marker from img_path, and the content keeps its HTML unless it
                // holds an <img src= tag.
                case MOMENTS_VERSION_20_CODE: {
                    //from version 2.0 to 3.0
                    if (MomentsApplication.adapter == null) {
                        MomentsApplication.adapter = new MyDataBaseAdapter(context);
                        MomentsApplication.adapter.open();
                    }

                    Cursor cursor = MomentsApplication.adapter.upgradeQueryAllDiary();
                    if (cursor == null) {
                        return true;
                    }
                    int count = cursor.getCount();
                    if (count == 0) {
                        cursor.close();
                        return true;
                    }

                    List<Diary> diaryList = new ArrayList<Diary>();
                    // Moving to the first record
                    cursor.moveToFirst();
                    // Loop through all Rows
                    while (!cursor.isAfterLast()) {
                        Diary diary = new Diary();
                        diary.setId(cursor.getLong(cursor
                                .getColumnIndex("_id")));
                        diary.setHeartId(cursor
                                .getLong(cursor
                                        .getColumnIndex("heart_id")));
                        diary.setDate(cursor.getString(cursor
                                .getColumnIndex("_date")));
                        diary.setWeather(cursor.getInt(cursor
                                .getColumnIndex("_weather")));
                        diary.setImgDir(cursor.getString(cursor
                                .getColumnIndex("img_path")));
                        diary.setContent(cursor.getString(cursor
                                .getColumnIndex("_content")));
                        diary.setCharacterSize(cursor
                                .getInt(cursor
                                        .getColumnIndex("_size")));
                        diary.setFonts(cursor
                                .getString(cursor
                                        .getColumnIndex("_fonts")));
                        diary.setColor(cursor
                                .getString(cursor
                                        .getColumnIndex("_color")));

                        diaryList.add(diary);
                        // Move to next row
                        cursor.moveToNext();
                    }
                    cursor.close();

                    // Heart, date and weather handling match the earlier branches.
                    String[] heartStrArr = context.getResources()
                            .getStringArray(R.array.moment_version_1_0_heart_arr);
                    for (Diary diary : diaryList) {
                        long heartId = diary.getHeartId();
                        if (heartId == VERSION_1_1_DEFAULT_HEART_ID) {
                            diary.setHeart(context.getResources().getString(
                                    R.string.moment_version_1_0_heart_default));
                        } else if (heartId >= 0 && heartId < heartStrArr.length) {
                            diary.setHeart(heartStrArr[(int) heartId]);
                        }

                        String date = diary.getDate();
                        Log.d(TAG, "db date:" + date);
                        long createDate = UpgradeHelper
                                .getCreateDateByStrDate(date);
                        Log.d(TAG, "db date:createDate->" + createDate);

                        diary.setCreateDate(createDate);

                        int weather = diary.getWeather();
                        String[] weatherArr = context.getResources()
                                .getStringArray(
                                        R.array.upgrade_weather_version_1_1_arr);
                        diary.setWeather(Integer
                                .parseInt(weatherArr[weather]));

                        //_summary
                        String content = diary.getContent();
                        // Only content containing "<img src=" goes through the HTML conversion;
                        // other content, tags included, stays as stored.
                        if (content != null && content.contains("<img src=")) {
                            content = UpgradeHelper.getContentFromHtml(diary.getContent());
                        }
                        // Empty or placeholder content ends up as "", because no image marker is
                        // prepended in this branch.
                        if (StringUtils.isEmpty(content) ||
                                content.equalsIgnoreCase(context.getString(R.string.diary_no_content_rem_version_1_1))) {
                            diary.setContent("");
                            diary.setSummary("");
                        } else {
                            // The cast requires the context to be an Activity; any other Context
                            // throws ClassCastException here.
                            String summary = DiaryHelper.getSummaryForDiary((Activity) context, content);
                            // Removing "\n" and "\r" keeps the summary on one line, while the
                            // content keeps its line breaks.
                            summary = summary.replaceAll("\n", "");
                            summary = summary.replaceAll("\r", "");
                            diary.setSummary(summary);
                            diary.setContent(content);
                        }

                        // Same seconds-to-milliseconds scaling as in the other branches.
                        diary.setGroup(CalendarUtil.getYearMonthForGroup(createDate * 1000));

                        diary.setOperation(SynCommonValue.SYN_STATUS_UNUPLOAD);
                        diary.setVersion(-1L);
                        diary.setWallPaper("wallpaper_icon");
                        diary.setUserId(-1L);
                        Log.d(TAG, "upgrade diary List:Diary->" + diary.toString());
                    }
                    //update
                    return MomentsApplication.adapter.upgradeAllDiary(diaryList, MOMENTS_VERSION_20_CODE);
                }
                // An old version other than codes 1, 2 or 3 falls through to false.
                default:
                    break;
            }
        }

        // Also reached when newVersion isn't code 4.
        return false;
    }
}
