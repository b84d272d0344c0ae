/*
 * Exports a diary to a PDF file at diaryPath, on an A4 page with 30-point margins. The
 * five-argument createPDFForDiary creates the output folder and copies the background image from
 * assets when it is missing on disk. It then stretches that image under the whole page and writes
 * a date title, followed by each ShareDiary entry in list order as text, scaled images or small
 * inline icons. scaleToFitScreen shrinks content images into the area inside the margins.
 * baseFontChinese is shared static state that is filled during one export and reset to null when
 * it ends. Any exception in the export makes the method return false.
 */
package com.galvivia.journie.android.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfWriter;
import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.diary.ShareDiary;
import com.galvivia.journie.android.diary.ShareEmailDiary;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 导出PDF
 */
public class PDFHelper {

    public static final String DIARY_SHARE_PDF_SAVE_DIR = "momentspdf";

    /**
     * Holds the title font for one export only; the finally block clears it, so each call loads
     * the font again.
     */
    public static BaseFont baseFontChinese = null;


    /**
     * A4 size in PostScript points; the background image is stretched to exactly this size.
     */
    public static final float PAGE_WIDTH = 595.0f;
    public static final float PAGE_HEIGHT = 842.0f;
    /**
     * Content sits inside these margins; scaleToFitScreen uses the page size minus them, 535 by
     * 782 points.
     */
    public static final float PAGE_MARGIN_LEFT = 30.0f;
    public static final float PAGE_MARGIN_RIGHT = 30.0f;
    public static final float PAGE_MARGIN_TOP = 30.0f;
    public static final float PAGE_MARGIN_BOTTOM = 30.0f;

    @SuppressWarnings("resource")
    public static boolean createPDFForDiary(Context mContext, String imgPath, String diaryPath) {
        return false;
    }

    public static boolean createPDFForDiary(Context mContext, String imgPath, String diaryPath, ShareEmailDiary shareDiary, Diary d) {
        boolean isSuc = false;
        Document document = null;
        FileOutputStream fos = null;
        try {
            // The folder part of diaryPath is created if needed; a path without a separator makes
            // substring throw, and the export returns false.
            String diarySaveDir = diaryPath.substring(0, diaryPath.lastIndexOf(File.separator));
            File file = new File(diarySaveDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            File dFile = new File(diaryPath);
            Rectangle pageSize = new Rectangle(PageSize.A4);
            pageSize.setBackgroundColor(new BaseColor(215, 230, 156,
                    100));
            document = new Document(pageSize, PAGE_MARGIN_LEFT,
                    PAGE_MARGIN_RIGHT, PAGE_MARGIN_TOP,
                    PAGE_MARGIN_BOTTOM);


            fos = new FileOutputStream(dFile);
            PdfWriter.getInstance(document, fos);


            // When the background file is absent, an asset with the same file name is first copied
            // to imgPath.
            File img = new File(imgPath);
            if (!img.exists()) {

                String imgName = imgPath.substring(imgPath.lastIndexOf(File.separator) + 1, imgPath.length());
                InputStream in = mContext.getAssets().open(imgName);
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(img));
                BufferedInputStream bis = new BufferedInputStream(in);
                int len;
                byte[] b = new byte[1024];
                try {
                    while ((len = bis.read(b)) != -1) {
                        bos.write(b, 0, len);
                    }
                    bos.flush();
                } catch (IOException e) {
                    // A failed copy deletes the partial file, so the next export copies it again
                    // instead of using a broken image; the rethrown error ends this export with
                    // false.
                    img.delete();
                    throw e;
                }
                in.close();
                bis.close();
                bos.close();
            }
            // ///背景
            Image desImage = Image.getInstance(imgPath);
            // Placed at the origin as UNDERLYING and scaled to the full page, the background
            // ignores the margins and stays behind all later content.
            desImage.setAlignment(Image.UNDERLYING);
            desImage.setAbsolutePosition(0, 0);
            desImage.scaleAbsolute(PAGE_WIDTH, PAGE_HEIGHT);
            // The document must be open before anything is added; the writer attached above sends
            // its output to fos.
            document.open();
            document.add(desImage);
            Font fontChinese = null;
            // Loads the bundled asset font first. If that throws, the default font at size 25 is
            // used. If it runs out of memory, the system font is tried, then the default font if
            // that also runs out of memory. Other errors from the system font go to the outer
            // catch.
            if (baseFontChinese == null) {
                Log.v("nanoha", "baseFontChinese is null:createFont");
                try {
                    baseFontChinese = BaseFont.createFont("/assets/fontpdf/hyxiuying.ttf", BaseFont.IDENTITY_H, false);
                    fontChinese = new Font(baseFontChinese, 25f, Font.BOLD);
                } catch (Exception ex) { // 不存在情况
                    Log.v("nanoha", "Export pdf use chinese font error:" + ex.toString());
                    baseFontChinese = null;
                    fontChinese = new Font();
                    fontChinese.setSize(25f);
                } catch (OutOfMemoryError oex) {
                    Log.v("nanoha", "Export pdf use chinese font error:" + oex.toString());
                    //使用系统字体去生成
                    try {
                        baseFontChinese = BaseFont.createFont("/system/fonts/DroidSans.ttf", BaseFont.IDENTITY_H, false);
                        fontChinese = new Font(baseFontChinese, 25f, Font.BOLD);
                    } catch (OutOfMemoryError foe) {
                        Log.v("nanoha", "Export pdf use english font error:" + oex.toString());
                        baseFontChinese = null;
                        fontChinese = new Font();
                        fontChinese.setSize(25f);
                    }
                }
            }
            String date = StringUtils.getPDFDateTitle(d);
            Chunk dateTitle = new Chunk(date, fontChinese);// 表头
            Paragraph yg1 = new Paragraph(dateTitle);
            document.add(yg1);
            // chinese font
            Font chineseFont = new Font(baseFontChinese, 17f, Font.NORMAL);
            for (ShareDiary s : shareDiary.getShareDiaryList()) {
                int type = s.getType();
                switch (type) {
                    // Type 700 entries carry their text in getPath and are added as an inline
                    // chunk.
                    case 700: {
                        Chunk ck = new Chunk(s.getPath(), chineseFont);
                        document.add(ck);
                        break;
                    }
                    // Types 100 and 500 are image files, centered and shrunk to fit the content
                    // area.
                    case 100:
                    case 500: {
                        Image b = Image.getInstance(s.getPath());
                        b.setAlignment(Image.ALIGN_CENTER);
                        scaleToFitScreen(b);
                        document.add(b);
                        break;
                    }
                    case 400: {
                        // Type 400 paths hold the image path before a "&@&" marker; without the
                        // marker, substring throws and the export fails.
                        String path = s.getPath();
                        Image b = Image.getInstance(
                                path.substring(0, path.indexOf("&@&")));
                        scaleToFitScreen(b);
                        document.add(b);
                        break;
                    }
                    case 600:
                    case 800: {
                        String dp = s.getPath();
                        // Types 600 and 800 try getPath first as a drawable name in this package,
                        // then as a file path; the bitmap is turned into a PNG drawn at 30 by 30
                        // points and shifted 8 points down within the text line.
                        int img_res = mContext.getResources()
                                .getIdentifier(dp, "drawable", mContext.getPackageName());
                        Bitmap image = BitmapFactory.decodeResource(mContext.getResources(), img_res);
                        if (image == null) {
                            image = BitmapFactory.decodeFile(dp);
                        }
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        image.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        Image img2 = Image.getInstance(baos.toByteArray());
                        img2.scaleAbsolute(30, 30);
                        Chunk ck = new Chunk(img2, 0, -8);
                        document.add(ck);
                        baos.close();
                        break;
                    }
                    default: {
                        break;
                    }
                }// switch
            }// for

            // Closing the document writes the PDF into fos; success is set only after both closes
            // pass.
            document.close();
            fos.close();
            isSuc = true;
        } catch (Exception ex) {
            Log.e("nanoha", "Export PDF error=" + ex);
            isSuc = false;
        } finally {
            // Runs on success and on failure: it clears the shared font and closes whatever is
            // still open, ignoring close errors.
            baseFontChinese = null;
            if (document != null && document.isOpen()) {
                try {
                    document.close();
                } catch (Exception ignored) {
                }
            }
            IOUtil.closeQuietly(fos);
            System.gc();
        }
        return isSuc;
    }

    /**
     * Shrinks but never enlarges, keeping the aspect ratio, so the image fits 535 by 782 points,
     * the page minus its margins.
     */
    public static void scaleToFitScreen(Image img) {
        float pWidth = 535.0F;
        float pHeight = 782.0F;
        float widthScale = img.getWidth() / pWidth;
        float heightScale = img.getHeight() / pHeight;
        float scale = 1.0F;
        // The axis that overflows more sets the scale. For example, 1070 by 500 gives widthScale 2
        // and becomes 535 by 250, and 400 by 1564 gives heightScale 2 and becomes 200 by 782. An
        // image within both limits keeps scale 1.
        if (widthScale > 1) {
            if (heightScale > widthScale) {
                scale = pHeight / img.getHeight();
            } else {
                scale = pWidth / img.getWidth();
            }
        } else if (heightScale > 1) {
            scale = pHeight / img.getHeight();
        }
        img.scaleAbsolute(img.getWidth() * scale, img.getHeight() * scale);
    }
}
