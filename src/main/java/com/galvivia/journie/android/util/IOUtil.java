package com.galvivia.journie.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds the app's folders under the external storage root and writes bitmaps, fonts and downloads
 * into them. Most writers first check that the card is mounted read-write.
 */
public class IOUtil
{

	private static final String TAG = "IOUtil";

	/** Closes the stream, if any; a failure to close is only logged. */
	public static void closeQuietly(Closeable closeable)
	{
		if (closeable != null)
		{
			try
			{
				closeable.close();
			}
			catch (IOException e)
			{
				Log.w(TAG, "closeQuietly", e);
			}
		}
	}
	private static final String BASIC_CACHE_DIR = "cache";
	private static final String BASIC_URL = "momentsimg";
	private static final String BASIC_VIDEO_URL = "momentsvideo";
	private static final String BASIC_MAP_URL = "momentsmap";
	private static final String BASIC_RECORD_URL = "momentsrecord";
	private static final String BASIC_SAVE_IMG_THUMB_DIR = "momentsthumb";
	private static final String BASIC_BACKUP_DIR = "momentsbackup";
	private static final String BASIC_ZIP_TEMP_CACHE ="momentszipcache";

	/**
	 * This and the other plain path getters neither check the card state nor create the directory.
	 */
	public static String getPDFSavePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "momentspdf";
	}

	public static String getBackUpPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_BACKUP_DIR;
	}

	public static String getBackUpCachePath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_BACKUP_DIR
				+ File.separator + BASIC_CACHE_DIR;
	}

	public static String getPicThumbPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_SAVE_IMG_THUMB_DIR;
	}

	public static String getPicSaveBasicPath()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_URL;
	}
	
	public static String getZIPCompressTempCache(){
	    return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_ZIP_TEMP_CACHE;
	}

	/**
	 * description:save diary picture to sdcard <br>
	 * return:String, the absolute path of the saved file
	 * 
	 * @param pic
	 * @param picName
	 * @throws IOException
	 */
	public static String getSavePath(Bitmap pic, String picName) throws IOException
	{
		File file = null;
		String path = null;

		// Throws an IOException with no message when the card is not mounted, before any directory
		// is created.
		if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			throw new IOException();
		}
		else
		{
			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_URL;

			file = new File(path);

			if (!file.exists())
			{
				// mkdir creates only the last path level below the storage root.
				file.mkdir();
			}

			file = new File(path + File.separator + picName);
		}

		if (file.exists())
		{
			// Any earlier image of the same name is removed, so the new image takes its place.
			file.delete();
		}

		BufferedOutputStream bos = null;
		bos = new BufferedOutputStream(new FileOutputStream(file));
		try
		{
			// PNG is lossless, so the quality value 100 does not change the output.
			pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush();
		}
		finally
		{
			bos.close();
		}

		return file.getAbsolutePath();
	}

	/**
	 * description: save the replacement bitmap to the given path<br>
	 * return:String, the absolute path of the saved file, or null if the bitmap is unusable
	 * 
	 * @param pic
	 * @param path
	 * @throws IOException
	 */
	public static String getSavePathForReplace(Bitmap pic, String path) throws IOException
	{
		// Returns null without touching storage when the bitmap is null or already recycled.
		// Throws IOException when the card is not mounted.
		if (pic != null && !pic.isRecycled())
		{
			File file = null;
			String imgPath = null;

			if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
			{
				throw new IOException();
			}
			else
			{
				imgPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_URL;

				// Only the image directory is created. The file itself is written at the given
				// path, and that path's parent is not created here.
				File dir = new File(imgPath);
				if (!dir.exists())
				{
					dir.mkdir();
				}
				file = new File(path);
			}

			if (file.exists())
			{
				file.delete();
			}

			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
			try
			{
				pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
			}
			finally
			{
				bos.close();
			}

			return file.getAbsolutePath();
		}
		else
		{
			Log.e("mirella", "getSavePathForReplace bitmap is null or isRecycled");

			return null;
		}
	}

	/**
	 * description:check whether the sdcard have been mounted on the device.
	 * <br>
	 * return:boolean
	 */
	public static boolean existSDCard()
	{
		// MEDIA_MOUNTED means mounted read-write, so a card in MEDIA_MOUNTED_READ_ONLY state
		// counts as absent here.
		return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
	}

	/**
	 * <p>
	 * description : get the path of saving record audio file in sdcard.
	 * </p>
	 * return:String
	 */
	public static String getSDCardSaveDir()
	{
		// Ends with a separator, unlike getRecordOrMusicSaveDir, so a file name can be appended
		// directly.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_RECORD_URL
				+ File.separator;
	}

	/**
	 * description:get diary share page image dir <br>
	 * return:String
	 */
	public static String getDiaryShareImgDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_URL;
	}

	/**
	 * description:get diary share pdf dir <br>
	 * return:String
	 */
	public static String getDiarySharePDFDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "momentspdf";
	}

	/**
	 * <p>
	 * description:copy a file into the given dir, overwriting an existing file of the same name.
	 * </p>
	 * return:boolean, true if the file was copied
	 * 
	 * @param dirPath
	 * @param filePath
	 */
	public static boolean savePicToSysDir(String dirPath, String filePath)
	{
		if (!(StringUtils.isEmpty(dirPath) || StringUtils.isEmpty(filePath)))
		{
			try
			{
				BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filePath)));
				try
				{
					int index = filePath.lastIndexOf(File.separator);
					// The substring keeps the leading separator, so "/p/a.png" gives "/a.png" and the
					// target is dirPath + "//a.png". java.io.File collapses the doubled separator.
					String fileName = filePath.substring(index, filePath.length());
					File file = new File(dirPath + File.separator + fileName);

					// a missing target file is created, an existing one overwritten
					if (file != null && (!file.exists() || file.isFile()))
					{
						BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
						try
						{
							byte[] buff = new byte[1024];
							int len;
							while ((len = bis.read(buff)) != -1)
							{
								bos.write(buff, 0, len);
							}
							bos.flush();
						}
						finally
						{
							bos.close();
						}
						return true;
					}
				}
				finally
				{
					bis.close();
				}
			}
			catch (FileNotFoundException e)
			{
				Log.e(TAG, "FileNotFoundException:savePicToSysDir->" + "dir:" + dirPath + ",picUri:" + filePath, e);
			}
			catch (IOException e)
			{
				Log.e(TAG, "IOException:savePicToSysDir->" + "dir:" + dirPath + ",picUri:" + filePath, e);
			}
		}
		else
		{
			Log.d(TAG, "savePicToSysDir:Empty->dir | picUri");
		}
		return false;
	}

	/**
	 * <p>
	 * description:save pic to thumb dir
	 * </p>
	 * 
	 * @param pic
	 * @param picName
	 */
	public static boolean savePicToThumbDir(Bitmap pic, String picName)
	{
		Log.d("mirella", "savePicToThumbDir fileName=" + picName);

		BufferedOutputStream bos;
		File file;
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			String picUri = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
					+ BASIC_SAVE_IMG_THUMB_DIR;

			file = new File(picUri);
			if (!file.exists())
			{
				file.mkdir();
			}

			file = new File(picUri + File.separator + picName);

			if (file.exists())
			{
				file.delete();
			}

			// On an I/O error this returns false with nothing logged. The bitmap is never recycled
			// here.
			try
			{
				bos = new BufferedOutputStream(new FileOutputStream(file));
				try
				{
					pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				}
				finally
				{
					bos.close();
				}

				return true;
			}
			catch (FileNotFoundException e)
			{
			}
			catch (IOException e)
			{
			}
		}

		return false;
	}

	/**
	 * description:save pic to share dir, recycling the bitmap once saved <br>
	 * return:boolean
	 * 
	 * @param pic
	 * @param picDir
	 * @param picPath
	 */
	public static boolean savePicToShareDir(Bitmap pic, String picDir, String picPath)
	{
		BufferedOutputStream bos;
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			File file = new File(picDir);
			if (!file.exists())
			{
				// mkdirs creates every missing level of picDir, unlike mkdir in the other bitmap
				// savers.
				file.mkdirs();
			}

			file = new File(picPath);

			if (file.exists())
			{
				file.delete();
			}

			try
			{
				bos = new BufferedOutputStream(new FileOutputStream(file));
				try
				{
					pic.compress(Bitmap.CompressFormat.PNG, 100, bos);
					bos.flush();
				}
				finally
				{
					bos.close();
				}
				// The bitmap is recycled only after a successful write, so the caller must not
				// reuse it afterwards. If an exception is thrown it is left intact.
				if (pic != null && !pic.isRecycled())
				{
					pic.recycle();
				}
				return true;
			}
			catch (FileNotFoundException e)
			{
			}
			catch (IOException e)
			{
			}
		}

		return false;
	}

	public static String getIAPFileName(String downloadUrl)
	{
		return downloadUrl.substring(downloadUrl.lastIndexOf(File.separator) + 1, downloadUrl.length());
	}

	/**
	 * description:get iap saved dir <br>
	 * return:String
	 * 
	 * @param category
	 */
	public static String getIAPSaveDir(int category)
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "momentsiap";
		switch (category)
		{
		// Categories 1 to 4 select a subdirectory. Any other value uses the momentsiap root
		// itself.
		case 1:
			path += (File.separator + "theme");

			break;
		case 2:
			path += (File.separator + "emoj");

			break;
		case 3:
			path += (File.separator + "heart");

			break;
		case 4:
			path += (File.separator + "paper");

			break;

		default:
			break;
		}

		// The directory is created only when the card is mounted, but the path is returned either
		// way.
		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			File file = new File(path);
			if (!file.exists())
			{
				file.mkdirs();
			}
		}

		return path;
	}

	public static String getIAPZipCompressDir(int category, int id)
	{
		// The id becomes its own directory, so category 2 and id 7 give .../momentsiap/emoj/7.
		String path = getIAPSaveDir(category) + File.separator + id;

		if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
		{
			File file = new File(path);

			if (!file.exists())
			{
				file.mkdirs();
			}
		}

		return path;
	}

	/**
	 * <p>
	 * description : get iap resource zip file saving disk path.
	 * </p>
	 * return:String
	 *
	 * @param category
	 * @param downloadUrl
	 */
	public static String getIAPZipFile(int category, String downloadUrl)
	{
		String path = getIAPSaveDir(category) + File.separator
				+ downloadUrl.substring(downloadUrl.lastIndexOf(File.separator), downloadUrl.length());

		return path;
	}

	/**
	 * description: get pdf bg img path<br>
	 * return:String
	 */
	public static String getPDFBgImgPath()
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "momentspdf"
				+ File.separator + "pdf_background_00.png";

		return path;
	}

	/**
	 * description: get the pdf font path, copying the font from assets to the sdcard if it is missing<br>
	 * return:String
	 */
	public static String getFontPath(Context context)
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "momentspdf"
				+ File.separator + "snFontP2.TTF";
		// The font is copied from assets only when the file is missing, so later calls skip the
		// copy. The path is returned even when the card is absent or the copy failed, so callers
		// may get a path to a missing file.
		if (existSDCard())
		{
			File f = new File(path);
			if (!f.exists())
			{
				BufferedInputStream bis = null;
				BufferedOutputStream bos = null;
				try
				{
					bis = new BufferedInputStream(context.getAssets().open("fonts" + File.separator + "snFontP2.TTF"));
					bos = new BufferedOutputStream(new FileOutputStream(path));
					byte[] buffer = new byte[1024];
					int len;
					while ((len = bis.read(buffer)) != -1)
					{
						bos.write(buffer, 0, len);
					}
					bos.flush();
					bis.close();
					bos.close();
					return path;
				}
				catch (IOException e)
				{
					e.printStackTrace();
					try
					{
						if (bis != null)
						{
							bis.close();
						}
						if (bos != null)
						{
							bos.close();
						}
					}
					catch (IOException e1)
					{
						e1.printStackTrace();
					}
					f.delete();
				}
			}
		}

		return path;
	}

	/**
	 * <p>description : get video saved dir.</p>
	 * return:String
	 */
	public static String getVideoSaveDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_VIDEO_URL;
	}
	
	/**
	 * <p>description : get local map image dir.</p>
	 * return:String
	 */
	public static String getMapSaveDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_MAP_URL;
	}
	
	/**
	 * <p>description : get record or music saved dir.</p>
	 * return:String
	 */
	public static String getRecordOrMusicSaveDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + BASIC_RECORD_URL;
	}
	
	/**
	 * <p>description : get photo saved dir.</p>
	 * return:String
	 */
	public static String getPhotoSaveDir()
	{
		return Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+BASIC_URL;
	}
	
	/**
	 * <p>description : save download resources to special dir.</p>
	 * return:boolean
	 * @param in
	 * @param saveDir
	 * @param fileName
	 */
	public static boolean saveResourceToSpecialDir(InputStream in,String saveDir,String fileName)
	{
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		// On this early return the caller's input stream stays open. Past this check it is always
		// closed here, whether the copy succeeds or fails.
		if(!existSDCard() || in == null || StringUtils.isEmpty(saveDir) || StringUtils.isEmpty(fileName))
		{
			return false;
		}

		File savedFile=new File(saveDir);
		
		if(!savedFile.exists())
		{
			savedFile.mkdirs();
		}
		try 
		{
			bis = new BufferedInputStream(in);
			bos = new BufferedOutputStream(new FileOutputStream(new File(saveDir,fileName)));
			byte[] buff = new byte[1024];
			int len;
			
			while((len = bis.read(buff)) != -1 )
			{
				bos.write(buff,0,len);
			}
			bos.flush();
			return true;
		}
		catch (FileNotFoundException e)
		{
			Log.e("NewDiaryActivity", "download resource:FileNotFoundException->"+fileName,e);
		}
		catch (IOException e)
		{
			Log.e("NewDiaryActivity", "download resource:IOException->"+fileName,e);
		} 
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch (IOException e)
				{
					Log.e("NewDiaryActivity", "download resource:IOException->"+fileName,e);
				}
			}
			
			if(bis != null)
			{
				try
				{
					bis.close();
				} catch (IOException e)
				{
					Log.e("NewDiaryActivity", "download resource:IOException->"+fileName,e);
				} finally
				{
					if (bos != null)
					{
						try 
						{
							bos.close();
						} catch (IOException e)
						{
							Log.e("NewDiaryActivity", "download resource:IOException->"+fileName,e);
							// A failed close here returns false from the finally block, and that
							// replaces the true already returned from the try block.
							return false;
						}
					}
				}
			}
			else
			{
				if (bos != null)
				{
					try 
					{
						bos.close();
					} catch (IOException e)
					{
						Log.e("NewDiaryActivity", "download resource:IOException->"+fileName,e);
						return false;
					}
				}
			}
		}
		return false;
	}
}
