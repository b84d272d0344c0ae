package com.galvivia.journie.android.parser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.galvivia.journie.android.R;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.StringUtils;
import com.galvivia.journie.android.widget.ClickableImageSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 日记输入解析
 * 
 */
@SuppressLint("WorldWriteableFiles")
public class DiaryParser {
	private static final String TAG = "DiaryParser";
	
	/**
	 * Wrapped around the received fragment in ios2android so that all its paragraphs parse under a
	 * single <diary> root element.
	 */
	private static final String XML_TOP="<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<diary>\n";
	private static final String XML_BOTTOM="</diary>";
	
	/**中间文件路径**/
	private static final String ANDROID_CACHE_FILE="diarycache.mom";

	/** iOS 表情下载路径**/
	private static final String IOS_FACE_DOWNLOAD_DIR_PREFIX="iap://faces/items/";
	/** iOS 表情工程内路径**/
	private static final String IOS_FACE_NATIVE_DIR_PREFIX="bundle://faces/";
	/** Android 文件默认存放基本目录 **/
	private static final String ANDROID_SDCARD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	
	/**
	 * ios2android puts these folders in front of bare iOS file names; android2ios finds the file
	 * name again by searching for the folder name and skipping its length, for example 11
	 * characters for "momentsimg/" and 14 for "momentsrecord/".
	 */
	private static final String ANDROID_IMG_FOLDER = ANDROID_SDCARD_PATH + "/momentsimg/";
	private static final String ANDROID_RECORD_FOLDER = ANDROID_SDCARD_PATH + "/momentsrecord/";
	private static final String ANDROID_VIDEO_FOLDER = ANDROID_SDCARD_PATH + "/momentsvideo/";
	private static final String ANDROID_MAP_FOLDER = ANDROID_SDCARD_PATH + "/momentsmap/";
	
	/** 默认的照片宽高度，当照片名为空或照片文件不存在时采用默认值**/
	private static String DEFAULT_WIDTH_HEIGHT = "width:300px;height:150px";
	
	/** 获取相应的emoj对应的图片名**/
	private static final int GET_EMOJ_IMG_NAME = 177;
	/** 获取相应的emoj对应的unicode字符**/
	private static final int GET_EMOJ_UNICODE = 288;
	
	/**
	 * Android文本内容转成iOS XML格式
	 * @param context
	 * @param oriDiary
	 * @return
	 */
	public static String android2ios(final Context context,final AndroidDiary oriDiary){
		
		
		final StringBuffer iosDiary=new StringBuffer();
		// Worked example: fontType "Foo.TTF" with fontSize 15 gives
		// style="font-family:'Foo';font-size:15.0px;", because the float is printed as 15.0;
		// ios2android later reads back "15.0" and the name "Foo" plus ".TTF".
		String style = "style=\"font-family:'";
		style+=oriDiary.fontType.replace(".TTF", "");
		style+="';font-size:";
		style+=oriDiary.fontSize;
		style+="px;\"";
		String color = "style=\"color:";
		color+=oriDiary.fontColor;
		color+=";\"";
		
		// Each newline-separated line becomes one paragraph; String.split drops trailing empty
		// strings, so trailing newlines add no empty paragraphs, while an empty diary still yields
		// one paragraph with an empty span.
		final String diaryArray[]=oriDiary.androidDiary.split("\n");
		final String pStart="<p "+style+">";
		final String pEnd="</p>";
		final String spanStart="<span "+color+">";
		final String spanEnd="</span>";
		for (int i = 0; i < diaryArray.length; i++) {
			iosDiary.append(pStart);
			String line =diaryArray[i];
			if(line.contains("[moments_")){
				int index=0;
				int preEnd = 0;
				// Text between the previous marker's end (preEnd) and this marker's start is
				// written as an escaped span, so text and markers keep their order in the output.
				while ((index= line.indexOf("[moments_",index)) >= 0) {
					if(preEnd<index){
						iosDiary.append(spanStart);
						iosDiary.append(UnicodeUtil.string2ASCIIStr(line.substring(preEnd, index)));
						iosDiary.append(spanEnd);
					}
					// preEnd points just past this marker's closing tag; for
					// "ab[moments_x_moments]" the marker starts at 2, "_moments]" starts at 12, so
					// preEnd = 12 + 9 = 21, the line length.
					preEnd = line.indexOf("_moments]", index)+"_moments]".length();
					
					// The face name lies between "[moments_heart_" and the closing tag; a name
					// containing a path separator is a downloaded face, and anything else is a
					// built-in face.
					if (line.indexOf("[moments_heart", index)==index) {
						iosDiary.append("<img src=\"");
						//skip "[moments_heart_" in front
						String emoticon = line.substring(index+"[moments_heart_".length(), line.indexOf("_moments]", index));
						if(!StringUtils.isEmpty(emoticon)){
							if(emoticon.contains(File.separator)){
								//downloaded face, stored with its full path
								String iapHeartBasicPath = IOUtil.getIAPSaveDir(3);
								//remove basic 
								emoticon = emoticon.substring(iapHeartBasicPath.length()+1, emoticon.length());
								//convert to ios iap:// format (absolute path of iOS )
								if(IOS_FACE_DOWNLOAD_DIR_PREFIX.endsWith(File.separator)){
									emoticon = IOS_FACE_DOWNLOAD_DIR_PREFIX+emoticon;
								}else{
									emoticon = IOS_FACE_DOWNLOAD_DIR_PREFIX+File.separator+emoticon;
								}
							}else{
								//native face: iOS uses "-" instead of "_" and a png extension
								//convert to absolute path of ios app 
								emoticon = emoticon.replace("_", "-");
								if(IOS_FACE_NATIVE_DIR_PREFIX.endsWith(File.separator)){
									emoticon = IOS_FACE_NATIVE_DIR_PREFIX+emoticon+".png";
								}else{
									emoticon = IOS_FACE_NATIVE_DIR_PREFIX+File.separator+emoticon+".png";
								}
							}
						}
						iosDiary.append(emoticon);
						// ".png" is added only when the source lacks it, so names already ending
						// in .png are not doubled.
						if(!emoticon.endsWith(".png")){
							//if endswith .png, we don't append .png again
							iosDiary.append(".png");
						}
						iosDiary.append("\" style=\"width:32px;height:32px;\" type=\"emoticon\" />");
					}
					else if (line.indexOf("[moments_emoj", index)==index){
						// The emoj name is looked up in the paired resource arrays and written as
						// its Unicode character; when the name is unknown the lookup gives null,
						// nothing is written, and the marker drops out of the output.
						String emoj = line.substring(index+"[moments_emoj_".length(), line.indexOf("_moments]", index));
						String unicode = getEmojImgOrUnicode(context, GET_EMOJ_UNICODE, emoj);
						if(unicode!=null){
							iosDiary.append(spanStart);
							iosDiary.append(UnicodeUtil.string2ASCIIStr(unicode));
							iosDiary.append(spanEnd);
						}
					}
					else if(line.indexOf("[moments_photo",index)==index){
						iosDiary.append("<img src=\"rc://Images/");
						//photoDir use android path without file name
						//find file name and skip "[moment_photo_"
						String photo = line.substring(line.indexOf("momentsimg/",index)+11, line.indexOf("_moments]", index));
						iosDiary.append(photo);
						iosDiary.append("\" style=\"");
						iosDiary.append(getPhotoWidthAndHeight(photo));
						iosDiary.append(";\" type=\"photo\" cancutimage=\"0\" />");
					}else if(line.indexOf("[moments_record",index)==index){
						iosDiary.append("<audio src=\"rc://Audios/");
						//find file name and skip "[moment_record_"
						String record = line.substring(line.indexOf("momentsrecord/",index)+14, line.indexOf("_moments]", index));
						iosDiary.append(record);
						iosDiary.append("\" style=\"width:300px;height:36px;\" type=\"voice\" />");
					}else if(line.indexOf("[moments_music", index)==index){
						iosDiary.append("<audio src=\"rc://Audios/");
						//find file name and skip "[moment_music_"
						String music = line.substring(line.indexOf("momentsrecord/",index)+14, line.indexOf("_moments]", index));
						iosDiary.append(music);
						iosDiary.append("\" style=\"width:300px;height:36px;\" type=\"music\" />");
					}else if(line.indexOf("[moments_paint",index)==index){
						iosDiary.append("<img src=\"rc://Images/");
						//photoDir use android path without file name
						//find file name and skip "[moment_paint_"
						String paint = line.substring(line.indexOf("momentsimg/",index)+11, line.indexOf("_moments]", index));
						iosDiary.append(paint);
						iosDiary.append("\" style=\"width:301px;height:151px;\" type=\"doodle\" />");
					}else if(line.indexOf("[moments_hand",index)==index){
						iosDiary.append("<img src=\"rc://Images/");
						//find file name and skip "[moment_hand_"
						String handwriting = line.substring(line.indexOf("momentsrecord/",index)+14, line.indexOf("_moments]", index));
						iosDiary.append(handwriting);
						iosDiary.append("\" style=\"width:300px;height:50px;\" type=\"handWriting\" />");
					}else if(line.indexOf("[moments_video",index)==index){
						iosDiary.append("<video src=\"rc://Images/");
						//find file name and skip "[moment_video_"
						String video = line.substring(line.indexOf("momentsvideo/",index)+13, line.indexOf("_moments]", index));
						iosDiary.append(video);
						iosDiary.append("\" style=\"width:300px;height:150px;\" />");
					}else if(line.indexOf("[moments_map", index)==index){
						iosDiary.append("<location src=\"rc://Images/");
						// A map marker holds the image path, then latitude, longitude, title and
						// address, each separated by "&@&"; the image name runs from just after
						// "momentsmap/" to the first separator.
						int atIndex = line.indexOf("&@&",index);
						String src = line.substring(line.indexOf("momentsmap/", index)+11,atIndex);
						iosDiary.append(src);
						iosDiary.append("\" style=\"width:300px;height:113px;\" location=\"");
						
						String subLine = line.substring(atIndex+3, line.indexOf("_moments]", index));
						subLine = subLine.replace("_moments]", "");
						// A limit of -1 keeps empty trailing fields, so "31.2&@&121.4&@&Park&@&"
						// still gives four parts with an empty address; any other part count
						// writes an empty location and no title or address.
						String[] subLineArray = subLine.split("&@&", -1);
						if(subLineArray.length==4){
							iosDiary.append(subLineArray[0]);
							iosDiary.append(",");
							iosDiary.append(subLineArray[1]);
							iosDiary.append("\" title=\"");
							iosDiary.append(UnicodeUtil.string2ASCIIStr(subLineArray[2]));
							iosDiary.append("\" address=\"");
							iosDiary.append(UnicodeUtil.string2ASCIIStr(subLineArray[3]));
						}
						iosDiary.append("\" />");
					}
					//向后跳过 "_moments]" 的长度，继续查找下一个标记
					index += "_moments]".length();
				}
				//把该行后续的文本也加入
				
				//SKIP "_moments]"
				int lastMomFlag = line.lastIndexOf("_moments]")+9;
			    // lastMomFlag is the end of the last closing tag, and any text after it goes into
			    // a final span; for "a[moments_x_moments]bc" the tag starts at 11, lastMomFlag is
			    // 20, and "bc" is appended.
			    if(line.length()>lastMomFlag){//text remains after the last tag
			    	iosDiary.append(spanStart);
			    	iosDiary.append(UnicodeUtil.string2ASCIIStr(line.substring(lastMomFlag)));
			    	iosDiary.append(spanEnd);
			    }
				
			}
			else{
				iosDiary.append(spanStart);
		    	iosDiary.append(UnicodeUtil.string2ASCIIStr(line));
		    	iosDiary.append(spanEnd);
			}
			iosDiary.append(pEnd);
			iosDiary.append("\n");
		}
		Log.d(TAG, "iosDiary:"+iosDiary.toString());
		return iosDiary.toString();
	}

	/**
	 * 获取photo的宽高
	 * @param photoName
	 * @return
	 */
	private static String getPhotoWidthAndHeight(String photoName) {
		// inJustDecodeBounds reads only the image header, so the pixel size is known without
		// loading the bitmap; a 640x480 file gives "width:640px;height:480px". An empty name, a
		// missing SD card or a missing file gives DEFAULT_WIDTH_HEIGHT.
		StringBuilder sb = new StringBuilder();
		if(StringUtils.isEmpty(photoName)){
			return DEFAULT_WIDTH_HEIGHT;
		}else{
			String photoDirName = IOUtil.getPhotoSaveDir();
			String identifier = photoDirName +File.separator +photoName;
			File imgFile = new File(identifier);
			if(IOUtil.existSDCard() && imgFile.exists()){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(identifier, options);
				int b_width = options.outWidth;
				int b_height = options.outHeight;
				sb.append("width:"+b_width+"px;height:");
				sb.append(b_height).append("px");
				return sb.toString();
			}
			return DEFAULT_WIDTH_HEIGHT;
		}
	}

	/**
	 * 根据类型，来获取emoj对应的img图片，或者unicode字符
	 * @param context
	 * @param type 类型
	 * @param emoj 待获取的emoj
	 * @return
	 */
	private static String getEmojImgOrUnicode(Context context,int type,String emoj) {
		// Both cases build a map from the two resource arrays, which must be paired by index and
		// of equal length. The IMG_NAME case maps a unicode string to an image name, while the
		// UNICODE case maps an image name to the emoji that UnicodeUtil.stringToEmoj builds. Any
		// other type returns null.
		switch(type){
		case GET_EMOJ_IMG_NAME: {
			Map<String,String> unicode2EmojMap=null;
			if(unicode2EmojMap==null){
				unicode2EmojMap=new HashMap<String, String>();	
				String unicodeStr[]=context.getResources().getStringArray(R.array.emoj_unicode16_arr);
				String emojStr[]=context.getResources().getStringArray(R.array.emoj_img_arr);			
				int len=unicodeStr.length;
				for (int i = 0; i < len; i++) {
					unicode2EmojMap.put(unicodeStr[i], emojStr[i]);
				}
			}
			return unicode2EmojMap.get(emoj);
		}
		case GET_EMOJ_UNICODE: {
			Map<String,String> emoj2UnicodeMap=null;
			if(emoj2UnicodeMap==null){
				emoj2UnicodeMap=new HashMap<String, String>();	
				String unicodeStr[]=context.getResources().getStringArray(R.array.emoj_unicode16_arr);
				String emojStr[]=context.getResources().getStringArray(R.array.emoj_img_arr);			
				int len=emojStr.length;
				for (int i = 0; i < len; i++) {
					emoj2UnicodeMap.put(emojStr[i], UnicodeUtil.stringToEmoj(unicodeStr[i]));
				}
			}		
			return emoj2UnicodeMap.get(emoj);
		}
		}
		return null;
	}
	
	/**
	 * iOS XML文件解析成Android文本
	 * @param context
	 * @param ori
	 * @return
	 * @throws Exception 
	 */
	public static AndroidDiary ios2android(Context context, String ori) throws Exception {
		Log.d("nanoha", "ios2android ori="+ori);
		AndroidDiary diary = new AndroidDiary();
		
		// The received text is only the inner paragraphs; wrapping it gives the parser one root
		// element and an XML declaration.
		String serverContent = XML_TOP+ori+XML_BOTTOM;
		Log.d(TAG, "server-content:"+serverContent);
		
		//服务返回的xml内容保存到本地文件
		FileOutputStream fos = context.openFileOutput(ANDROID_CACHE_FILE, Context.MODE_PRIVATE);
		// The wrapped XML goes to a private app file and is read back as a stream for the DOM
		// parser.
		fos.write(serverContent.getBytes());
		fos.flush();
		fos.close();
		FileInputStream fis = context.openFileInput(ANDROID_CACHE_FILE);
		Document doc;
		try {
		
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		//禁止DOCTYPE，避免解析外部实体
		try {
			// Rejecting any DOCTYPE stops entity declarations from being processed; if the parser
			// does not support this feature, the exception is ignored and parsing goes on without
			// it.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder(); 
		doc = builder.parse(fis);
		} finally {
			// The stream is closed and the cache file deleted whether or not parsing succeeds, so
			// a malformed fragment leaves no file behind, while the parse exception still reaches
			// the caller.
			fis.close();
			context.deleteFile(ANDROID_CACHE_FILE);
		}
		
		try{
			// The color comes from the first <span> in the document, taken between the first ':'
			// and the first ';' of its style, so "color:#464646;" gives "#464646". A missing span
			// or style is swallowed and leaves fontColor null, which is defaulted at the end.
			NodeList spans = doc.getElementsByTagName("span");
			if(spans.getLength()>0){
				Node span =spans.item(0);
				String colorStyle = span.getAttributes().getNamedItem("style").getNodeValue(); //如:color:#464646;
				String color = colorStyle.substring(colorStyle.indexOf(":")+1,colorStyle.indexOf(";"));
				diary.fontColor = color;
				Log.d("nanoha", "parse ios color="+color);
			}
		}catch(Exception e){
		}
		
		Element rootElement = doc.getDocumentElement();		
		NodeList items = rootElement.getElementsByTagName("p");
		
		final StringBuffer androidBuffer = new StringBuffer();
		
		for(int i = 0;i < items.getLength();i++){
			Node item = items.item(i);
			
			if (i == 0) { //get diary default font type & font size
				//<p style="font-family:'DFWaWaW5-GB';font-size:19px;">
				try{
					Element pElement = (Element) item;
					String typeAttr = pElement.getAttribute("style");
					String fontType;
					if (typeAttr.contains("ttf") || typeAttr.contains("TTF")) {
						// Example "font-family:'DFWaWaW5-GB';font-size:19px;": the start index +2
						// skips ":'", and the first ';' minus 1 drops the closing quote, giving
						// "DFWaWaW5-GB", to which ".TTF" is added.
						fontType = typeAttr.substring(typeAttr.indexOf(":")+2, typeAttr.indexOf(";")-5);  
					}else{
						fontType = typeAttr.substring(typeAttr.indexOf(":")+2, typeAttr.indexOf(";")-1);  
						fontType +=".TTF";
					}
					
					
					// The size lies between the last ':' and the last ';' minus 2, which drops
					// "px", so "19px;" gives 19. Any parse failure is logged, and the defaults of
					// 15 and Helvetica stay.
					String fontSize = typeAttr.substring(typeAttr.lastIndexOf(":")+1, typeAttr.lastIndexOf(";")-2);
					diary.fontType = fontType;
					diary.fontSize = Float.parseFloat(fontSize);
				}catch(Exception e){
					Log.e("nanoha", "parse ios font error="+e.toString());
				}
			}
					
			// Only the direct children of each <p> are read. Span text is decoded from the escaped
			// form that android2ios writes, and each other element becomes a marker made of an
			// Android folder plus the last path segment of src.
			NodeList properties = item.getChildNodes();
			for(int j = 0; j < properties.getLength();j++){
				Node property = properties.item(j);
				String nodeName = property.getNodeName();
				if(nodeName.equals("span")){
					NodeList nodeList = property.getChildNodes();
					int len = nodeList.getLength();
					for(int k = 0; k < len; k++){
						Node node = nodeList.item(k);
						androidBuffer.append(UnicodeUtil.decodeUnicode(node.getNodeValue()));
					}
				} else if(nodeName.equals("img")){
					String type = ((Element)property).getAttribute("type");
					String src = ((Element)property).getAttribute("src");
					if("emoticon".equals(type)){
						androidBuffer.append("[moments_heart_");
						if(src.startsWith(IOS_FACE_NATIVE_DIR_PREFIX)){
							//iOS native face image  bundle://faces/xx.png
							src = src.substring(src.lastIndexOf("/")+1, src.length());
							//iOS image name is replaced with - ,but Android is _
							src = src.replaceAll("-", "_");
							//Android emoticon name don't have png append (iOS use png extension)
							src = src.substring(0, src.lastIndexOf("."));
						}else if(src.startsWith(IOS_FACE_DOWNLOAD_DIR_PREFIX)){
							//iOS download face image					iap://faces/items/40002/47.gif
							src = src.substring(IOS_FACE_DOWNLOAD_DIR_PREFIX.length(), src.length());
							String heartBasicPath = IOUtil.getIAPSaveDir(3);
							if(heartBasicPath.endsWith(File.separator)){
								src = heartBasicPath+src;
							}else{
								src = heartBasicPath+File.separator+src;
							}
						}
						androidBuffer.append(src);
						androidBuffer.append("_moments]");
					}else if("photo".equals(type)){
						androidBuffer.append("[moments_photo_");
						androidBuffer.append(ANDROID_IMG_FOLDER);
						src = src.substring(src.lastIndexOf("/")+1, src.length());
						androidBuffer.append(src);
						androidBuffer.append("_moments]");
					}else if("doodle".equals(type)){
						androidBuffer.append("[moments_paint_");
						androidBuffer.append(ANDROID_IMG_FOLDER);
						src = src.substring(src.lastIndexOf("/")+1, src.length());
						androidBuffer.append(src);
						androidBuffer.append("_moments]");
					}else if("handWriting".equals(type)){
						androidBuffer.append("[moments_hand_");
						androidBuffer.append(ANDROID_RECORD_FOLDER);
						src = src.substring(src.lastIndexOf("/")+1, src.length());
						androidBuffer.append(src);
						androidBuffer.append("_moments]");
					}
				} else if (nodeName.equals("audio")) {
					String type = ((Element)property).getAttribute("type");
					String src = ((Element)property).getAttribute("src");
					if ("voice".equals(type)) {
						androidBuffer.append("[moments_record_");
						androidBuffer.append(ANDROID_RECORD_FOLDER);
						src = src.substring(src.lastIndexOf("/")+1, src.length());
						androidBuffer.append(src);
						androidBuffer.append("_moments]");
					}else if("music".equals(type)){
						androidBuffer.append("[moments_music_");
						androidBuffer.append(ANDROID_RECORD_FOLDER);
						src = src.substring(src.lastIndexOf("/")+1, src.length());
						androidBuffer.append(src);
						androidBuffer.append("_moments]");
					}
				} else if(nodeName.equals("video")){
					androidBuffer.append("[moments_video_");
					androidBuffer.append(ANDROID_VIDEO_FOLDER);
					String src = ((Element)property).getAttribute("src");
					src = src.substring(src.lastIndexOf("/")+1, src.length());
					androidBuffer.append(src);
					androidBuffer.append("_moments]");
				}else if(nodeName.equals("location")){
					// Rebuilds the path&@&lat&@&lng&@&title&@&address layout that android2ios
					// splits; "31.2,121.4" gives "31.2&@&121.4", and a location value without
					// exactly one comma gives 0 and 0.
					androidBuffer.append("[moments_map_");
					androidBuffer.append(ANDROID_MAP_FOLDER);
					String src = ((Element)property).getAttribute("src");
					src = src.substring(src.lastIndexOf("/")+1, src.length());
					androidBuffer.append(src);
					String location = ((Element)property).getAttribute("location");
					String[] locationArray = location.split(",");
					androidBuffer.append("&@&");
					if(locationArray.length==2){
						androidBuffer.append(locationArray[0]);
						androidBuffer.append("&@&");
						androidBuffer.append(locationArray[1]);
					}else{
						androidBuffer.append("0");
						androidBuffer.append("&@&");
						androidBuffer.append("0");
					}
					androidBuffer.append("&@&");
					String title = ((Element)property).getAttribute("title");
					androidBuffer.append(title);
					androidBuffer.append("&@&");
					String address = ((Element)property).getAttribute("address");
					androidBuffer.append(address);
					androidBuffer.append("_moments]");
				}
			}
			// Every paragraph ends with a newline, so n paragraphs give n lines, the last followed
			// by a trailing "\n".
			androidBuffer.append("\n");
		}
		
		// Emoji characters must become emoj markers before face spacing is added, so the spacing
		// step also sees them as markers.
		diary.androidDiary = resetAllEmoj(context, androidBuffer.toString());
		diary.androidDiary = addSpaceForAllFaceOfDiaryContent(context, diary.androidDiary);
		if (diary.fontColor == null) {
			diary.fontColor = "#464646";
		}
		
		Log.d("nanoha", "ios2android dest="+diary.androidDiary);
		return diary;
	}
	
	/**
	 * 给日记内容中的所有表情插入空格
	 * 
	 * @param context
	 * @param diaryContent
	 * @return
	 */
	private static String addSpaceForAllFaceOfDiaryContent(Context context, String diaryContent) {
		ClickableImageSpan clickableImageSpan = new ClickableImageSpan();
		// Spacing is delegated to a fresh ClickableImageSpan; the context parameter is not used
		// here.
		String d = clickableImageSpan.addSpaceForAllFaceOfDiaryContent(diaryContent);
		return d;
	}
	
	
	/**
	 * Maps each emoji character, built by UnicodeUtil.stringToEmoj from the unicode array, to its
	 * image name, then replaces every occurrence in content with "[moments_emoj_<name>_moments]",
	 * the marker that android2ios turns back into the character. When two entries produce the same
	 * emoji, the later image name wins.
	 */
	public static String resetAllEmoj(Context context,String content) {
		Map<String,String> unicode2EmojMap=new HashMap<String, String>();	
		String unicodeStr[]=context.getResources().getStringArray(R.array.emoj_unicode16_arr);
		String emojStr[]=context.getResources().getStringArray(R.array.emoj_img_arr);	
		int len=emojStr.length;
		for (int i = 0; i < len; i++) {
			unicode2EmojMap.put(UnicodeUtil.stringToEmoj(unicodeStr[i]), emojStr[i]);
		}
		Iterator<String> it = unicode2EmojMap.keySet().iterator();
		StringBuffer buffer=new StringBuffer();
		Log.d(TAG, "resetAllEmoj:content"+content);
		while(it.hasNext()){
			buffer.delete(0, buffer.length());
			String key=it.next();
			String value=unicode2EmojMap.get(key);
			buffer.append("[moments_emoj_").append(value).append("_moments]");
			
			// String.replace swaps every occurrence in one pass, so the contains check normally
			// fails on the next test and the loop ends.
			while(content.contains(key)){
				Log.d(TAG, "resetAllEmoj:key->"+key+",value->"+value);
				content=content.replace(key, buffer.toString());	
			}
			
		}
		return content;
	}
	
}
