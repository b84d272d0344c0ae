/*
 * Supports backup and restore in two ways: it scans diary text for embedded media markers and
 * turns each into a resource bean carrying type, path, file name and MD5, and it parses the backup
 * config XML and the diary backup XML into beans with SAX. Each parse call builds a fresh factory,
 * with external entities turned off, and a fresh inner handler, so no parse state is shared
 * between calls. The handlers remember the current element name and accumulate its text, storing
 * typed values into the bean as characters arrive. A number that fails to parse halts further
 * handling and makes the parse method return null.
 */
package com.galvivia.journie.android.backup;

import android.util.Log;

import com.galvivia.journie.android.diary.Diary;
import com.galvivia.journie.android.syn.SynCommonValue;
import com.galvivia.journie.android.util.AESEncodeUtil;
import com.galvivia.journie.android.util.IOUtil;
import com.galvivia.journie.android.util.Md5Util;
import com.galvivia.journie.android.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 备份恢复工具员
 * @ClassName: BackUpHelper 
 */
public class BackUpHelper {

	/**
	 * Returns one bean for each marker whose file exists on storage. Markers with an empty path or
	 * a missing file are skipped, and markers whose prefix matches none of the seven types are
	 * ignored. The whole result becomes null as soon as IOUtil reports no SD card for a marker
	 * that has a path.
	 */
	public List<BackUpResourceBean> getResourceList(String content){
		List<BackUpResourceBean> list = new ArrayList<BackUpResourceBean>();
		
		
		// The reluctant .*? makes two markers in the same text match separately, instead of one
		// span running from the first opener to the last closer.
		String pExpression = "\\[moments_.*?_moments\\]";
        Pattern pattern = Pattern.compile(pExpression);
        Matcher match = pattern.matcher(content);

        String tempMidText = null;
        tempMidText = null;
        BackUpResourceBean resourceBean = null;
        while(match.find()){
        	// Strips the 9-character opener "[moments_" and the 9-character closer "_moments]".
        	// For example, a marker such as "[moments_photo:/a/b.jpg_moments]" yields
        	// "photo:/a/b.jpg".
        	tempMidText = content.substring(match.start()+9, match.end()-9);
        	if(isPhoto(tempMidText) || isPaint(tempMidText)){
        		// Skips the five-letter prefix plus one following character, so "photo:/a/b.jpg"
        		// gives "/a/b.jpg". The other branches skip their own prefix length plus one in
        		// the same way.
        		String photoPath = tempMidText.substring(6, tempMidText.length());
        		if(StringUtils.isEmpty(photoPath)){
        			continue;
        		}
        		resourceBean = new BackUpResourceBean();
        		if(isPhoto(tempMidText)){
        			resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PIC);
        		}else if(isPaint(tempMidText)){
        			resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_PAINT);
        		}
        		resourceBean.setPath(photoPath);
        		// The name is the text after the last File.separator, "b.jpg" in the example. A
        		// path with no separator keeps the whole string, because lastIndexOf returns -1
        		// and the substring starts at 0.
        		resourceBean.setName(photoPath.substring(photoPath.lastIndexOf(File.separator)+1, photoPath.length()));
        		
        		// The SD card check runs once per marker. If it fails, the list collected so far
        		// is discarded and null is returned, so callers must tell null apart from an empty
        		// list.
        		if(IOUtil.existSDCard()){
        			File f = new File(photoPath);
        			// A file that no longer exists is left out of the list. An MD5 failure still
        			// adds the bean, with a null MD5.
        			if(f.exists()){
        				String md5 = null;
            			try{
            				 md5 = Md5Util.getMd5ForFile(photoPath, "MD5");
            				 resourceBean.setMd5(md5);
            			}catch(Exception e){
            				resourceBean.setMd5(null);
            			}
            			list.add(resourceBean);
        			}
        			continue;
        		}else{
        			list = null;
        			break;
        		}
        	}else if(isHand(tempMidText)){
        		// The handwriting prefix has four letters, so five characters are skipped.
        		tempMidText  = tempMidText.substring(5, tempMidText.length());
        		if(StringUtils.isEmpty(tempMidText)){
        			continue;
        		}
        		resourceBean = new BackUpResourceBean();
        		resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_HANDWRITING);
        		resourceBean.setName(tempMidText.substring(tempMidText.lastIndexOf(File.separator)+1, tempMidText.length()));
        		resourceBean.setPath(tempMidText);
        		
        		if(IOUtil.existSDCard()){
        			File f = new File(tempMidText);
        			if(f.exists()){
        				String md5 = null;
            			try{
            				 md5 = Md5Util.getMd5ForFile(tempMidText, "MD5");
            				 resourceBean.setMd5(md5);
            			}catch(Exception e){
            				resourceBean.setMd5(null);
            			}
            			list.add(resourceBean);
        			}
        			continue;
        		}else{
        			list = null;
        			break;
        		}
        	}else if(isMap(tempMidText)){
        		 tempMidText = tempMidText.substring(4, tempMidText.length());
        		 // Map markers carry extra fields after the path, joined by "&@&". Only the first
        		 // field, the path, is used, so "/a/m.png&@&x" gives "/a/m.png".
        		 String[] tempData = tempMidText.split("&@&");//0表示路径
        		 tempMidText = tempData[0];
        		 if(StringUtils.isEmpty(tempMidText)){
         			continue;
         		}
        		 resourceBean = new BackUpResourceBean();
        		 resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_MAP);
        		 resourceBean.setName(tempMidText.substring(tempMidText.lastIndexOf(File.separator)+1, tempMidText.length()));
        		 resourceBean.setPath(tempMidText);
        		 
        		 if(IOUtil.existSDCard()){
        			 File f = new File(tempMidText);
        			 if(f.exists()){
        				 String md5 = null;
             			try{
             				 md5 = Md5Util.getMd5ForFile(tempMidText, "MD5");
             				 resourceBean.setMd5(md5);
             			}catch(Exception e){
             				resourceBean.setMd5(null);
             			}
             			list.add(resourceBean);
        			 }
        			 continue;
             	}else{
             		list = null;
             		break;
             	}
        	}else if(isRecord(tempMidText)){
        		// The record prefix has six letters, so seven characters are skipped.
        		tempMidText = tempMidText.substring(7, tempMidText.length());
        		if(StringUtils.isEmpty(tempMidText)){
        			continue;
        		}
        		resourceBean = new BackUpResourceBean();
        		resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD);
        		resourceBean.setName(tempMidText.substring(tempMidText.lastIndexOf(File.separator)+1, tempMidText.length()));
        		resourceBean.setPath(tempMidText);
        		
        		if(IOUtil.existSDCard()){
        			File f = new File(tempMidText);
        			if(f.exists()){
        				String md5 = null;
            			try{
            				 md5 = Md5Util.getMd5ForFile(tempMidText, "MD5");
            				 resourceBean.setMd5(md5);
            			}catch(Exception e){
            				resourceBean.setMd5(null);
            			}
            			list.add(resourceBean);
        			}
        			continue;
        		}else{
        			list = null;
        			break;
        		}
        	}else if(isMusic(tempMidText) || isVideo(tempMidText)){
        		String mediaPath = tempMidText.substring(6, tempMidText.length());
        		if(StringUtils.isEmpty(mediaPath)){
        			continue;
        		}
        		resourceBean = new BackUpResourceBean();
        		if(isMusic(tempMidText)){
        			resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_RECORD);
        		}else {
        			resourceBean.setType(SynCommonValue.DIARY_MEDIA_RESOURCE_TYPE_VIDEO);
        		}
        		resourceBean.setName(mediaPath.substring(mediaPath.lastIndexOf(File.separator)+1, mediaPath.length()));
        		resourceBean.setPath(mediaPath);
        		
        		if(IOUtil.existSDCard()){
        			File f = new File(mediaPath);
        			if(f.exists()){
        				String md5 = null;
            			try{
            				 md5 = Md5Util.getMd5ForFile(mediaPath, "MD5");//获取文件的md5值
            				 resourceBean.setMd5(md5);
            			}catch(Exception e){
            				resourceBean.setMd5(null);
            			}
            			list.add(resourceBean);
        			}
        			continue;
        		}else{
        			list = null;
        			break;
        		}
        	}
        }
		// The list is empty when no markers match or none of their files exist. It is null only in
		// the SD card case.
		return list;
	}
	
	/**
	 * The prefix tests are case-sensitive, and null or empty input gives false.
	 */
	private boolean isPhoto(String temp) {
		if (null == temp || "".equalsIgnoreCase(temp))
			return false;
		return temp.startsWith("photo");
	}

	private boolean isMusic(String temp) {
		if (null == temp || "".equalsIgnoreCase(temp))
			return false;
		return temp.startsWith("music");
	}

	private boolean isRecord(String temp) {
		if (null == temp || "".equalsIgnoreCase(temp))
			return false;
		return temp.startsWith("record");
	}

	private boolean isHand(String tempMidText) {
		if (null == tempMidText || "".equalsIgnoreCase(tempMidText))
			return false;
		return tempMidText.startsWith("hand");
	}

	private boolean isPaint(String tempMidText) {
		if (null == tempMidText || "".equalsIgnoreCase(tempMidText))
			return false;
		return tempMidText.startsWith("paint");
	}

	private boolean isMap(String tempMidText) {
		if (null == tempMidText || "".equalsIgnoreCase(tempMidText))
			return false;
		return tempMidText.startsWith("map");
	}
	
	/**
	 * 判断是否是视频
	 */
	private boolean isVideo(String tempMidText) {
		if (null == tempMidText || "".equalsIgnoreCase(tempMidText))
			return false;
		return tempMidText.startsWith("video");
	}
	
	/**
	 * 关闭外部实体解析,解析器不支持时忽略
	 */
	private static void disableExternalEntities(SAXParserFactory factory) {
		// setFeature can throw on parsers that do not know the feature. The exception is swallowed
		// so that parsing still goes ahead.
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// feature not supported by this parser
		}
	}
	
	/**
	 * 解析config.xml的内容
	 * @Title: parse 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public BackUpConfigBean parse(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill in localName, which both handlers match tags against.
		// Without it, localName can arrive empty.
		factory.setNamespaceAware(true);
		disableExternalEntities(factory);
		SAXParser parser = factory.newSAXParser();
		BackUpConfigBean configBean = new BackUpConfigBean();
		ConfigHandler mHandler = new ConfigHandler(configBean);
		parser.parse(in, mHandler);
		// Null when the handler met a number it could not parse, because endDocument clears the
		// handler's field.
		return mHandler.configBean;
	}
	
	/**
	 * 解析日记备份xml的内容
	 * @Title: parseDiary 
	 * @param in
	 * @return
	 * @throws Exception
	 */
	public BackUpDiaryBean parseDiary(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		disableExternalEntities(factory);
		SAXParser parser = factory.newSAXParser();
		BackUpDiaryBean diaryBean = new BackUpDiaryBean();
		DiaryHandler mHandler = new DiaryHandler(diaryBean);
		parser.parse(in, mHandler);
		// Same contract as parse: null after a failed number parse. Otherwise the bean's diary
		// list is set once the diary element closes.
		return mHandler.diaryBean;
	}	

	/**
	 * Builds a BackUpDiaryBean from backup XML. Header tags such as user, time, app and database
	 * fill the bean, a diary element starts a list, and each item element creates a Diary. The
	 * item's child tags fill that Diary until the item closes and it is appended. Child tags such
	 * as id or content write into the current diary, so they are expected only inside an open
	 * item.
	 */
	class DiaryHandler extends DefaultHandler{
		BackUpDiaryBean diaryBean;
		List<Diary> diaryList = null;
		Diary diary = null;
		String tagName = null;
		StringBuilder text = new StringBuilder();
		/**
		 * Any unparsable number clears this flag. After that, every callback does nothing and
		 * endDocument discards the bean.
		 */
		boolean isContinueParse = true;
		
		public DiaryHandler(BackUpDiaryBean diaryBean){
			this.diaryBean = diaryBean;
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
		        throws SAXException {
			if(isContinueParse){
				// Text may arrive in several chunks. Appending to the buffer and reparsing the
				// whole buffer each time means the last call sees the complete value: chunks "12"
				// then "34" first store 12, then 1234.
				String data = text.append(ch, start, length).toString();
				if("user".equalsIgnoreCase(tagName)){
					try{
						diaryBean.setUserId(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("time".equalsIgnoreCase(tagName)){
					try{
						diaryBean.setBackupTime(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("app".equalsIgnoreCase(tagName)){
					try{
						diaryBean.setAppVersion(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("database".equalsIgnoreCase(tagName)){
					try{
						diaryBean.setDbVersion(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("id".equalsIgnoreCase(tagName)){
					try{
						diary.setId(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("noteid".equalsIgnoreCase(tagName)){
					try{
						diary.setNoteID(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("heart".equalsIgnoreCase(tagName)){
					diary.setHeart(data);
				}else if("weather".equalsIgnoreCase(tagName)){
					try{
						diary.setWeather(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("summary".equalsIgnoreCase(tagName)){
					String summary = data;
					try{
						// Decryption uses a fixed key. If it fails, the raw text is stored and
						// only an error is logged, so parsing carries on. With chunked text,
						// earlier partial chunks can fail this way before the final complete chunk
						// is decrypted.
						summary = AESEncodeUtil.decrypt("BACKUP_AES_KEY_PLACEHOLDER", summary);
					}catch(Exception e){
						Log.e("RetrieveActivity", "Exception:decrypt error.", e);
					}
					diary.setSummary(summary);
				}else if("content".equalsIgnoreCase(tagName)){
					String content = data;
					try{
						content = AESEncodeUtil.decrypt("BACKUP_AES_KEY_PLACEHOLDER", content);
					}catch(Exception e){
						Log.e("RetrieveActivity", "Exception:decrypt error.", e);
					}
					diary.setContent(content);
				}else if("fonts".equalsIgnoreCase(tagName)){
					diary.setFonts(data);
				}else if("color".equalsIgnoreCase(tagName)){
					diary.setColor(data);
				}else if("charactersize".equalsIgnoreCase(tagName)){
					try{
						diary.setCharacterSize(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("group".equalsIgnoreCase(tagName)){
					diary.setGroup(data);
				}else if("createdate".equalsIgnoreCase(tagName)){
			      	try{
			      		diary.setCreateDate(Long.parseLong(data));
			      	}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("lastmodifi".equalsIgnoreCase(tagName)){
					try{
						diary.setLastModified(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("operation".equalsIgnoreCase(tagName)){
					try{
						diary.setOperation(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("version".equalsIgnoreCase(tagName)){
					try{
						diary.setVersion(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("userid".equalsIgnoreCase(tagName)){
					try{
						diary.setUserId(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("wallpaper".equalsIgnoreCase(tagName)){
					diary.setWallPaper(data);
				}
				super.characters(ch, start, length);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			if(!isContinueParse){
				// Nulls only the handler's reference, which parseDiary returns. The bean object
				// passed in keeps whatever was filled before the failure.
				diaryBean = null;;
			}
			super.endDocument();
		}

		@Override
		public void endElement(String uri, String localName, String qName)
		        throws SAXException {
			if(isContinueParse){
				if ("item".equalsIgnoreCase(localName)) {
					// Appends the finished diary. The list is attached to the bean only when the
					// diary element closes.
					diaryList.add(diary);
					diary = null;
				} else if ("diary".equalsIgnoreCase(localName)) {
					diaryBean.setDiaryList(diaryList);
				}
				// Clearing the tag means whitespace between elements reaches characters with no
				// tag and is ignored.
				tagName = null;
				super.endElement(uri, localName, qName);
			}
		}

		@Override
		public void startDocument() throws SAXException {			
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
		        Attributes attributes) throws SAXException {
			if(isContinueParse){
				tagName = localName;
				// Resets the buffer so each element's text starts empty. The buffer is not reset
				// on close, which has no effect because tagName is null by then.
				text.setLength(0);
				if ("diary".equalsIgnoreCase(localName)) {
					diaryList = new ArrayList<Diary>();
				} else if ("item".equalsIgnoreCase(localName)) {
					diary = new Diary();
				}
				super.startElement(uri, localName, qName, attributes);
			}
		}
	}	
	
	/**
	 * Follows the same pattern for the config XML. Header tags fill the config bean and a resource
	 * element starts a map. Each item element creates a resource bean keyed by its name attribute,
	 * which is filled from its type and md5 children and stored when the item closes.
	 */
	class ConfigHandler extends DefaultHandler{
		BackUpConfigBean configBean;
		Map<String,BackUpResourceBean> resourceMd5Map = null;
		BackUpResourceBean resourceBean = null;
		String tagName = null;
		StringBuilder text = new StringBuilder();
		boolean isContinueParse = true;
		String key = null;
		
		public ConfigHandler(BackUpConfigBean configBean){
			this.configBean = configBean;
		}
		
		@Override
		public void characters(char[] ch, int start, int length)
		        throws SAXException {
			if(isContinueParse){
				String data = text.append(ch, start, length).toString();
				if("user".equalsIgnoreCase(tagName)){
					try{
						configBean.setUserId(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("time".equalsIgnoreCase(tagName)){
					try{
						configBean.setBackupTime(Long.parseLong(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("app".equalsIgnoreCase(tagName)){
					try{
						configBean.setAppVersion(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				}else if("database".equalsIgnoreCase(tagName)){
					try{
						configBean.setDbVersion(Integer.parseInt(data));
					}catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				} else if ("type".equalsIgnoreCase(tagName)) {
					try {
						resourceBean.setType(Integer.parseInt(data));
					} catch (NumberFormatException ne) {
						isContinueParse = false;
					}
				} else if ("md5".equalsIgnoreCase(tagName)) {
					resourceBean.setMd5(data);
				}
				super.characters(ch, start, length);
			}
		}

		@Override
		public void endDocument() throws SAXException {
			if(!isContinueParse){
				configBean = null;;
			}
			super.endDocument();
		}
		
		@Override
		public void endElement(String uri, String localName, String qName)
		        throws SAXException {
			if(isContinueParse){
				if ("item".equalsIgnoreCase(localName)) {
					// A repeated name attribute replaces the earlier bean. A missing attribute
					// stores the bean under a null key, which HashMap accepts.
					resourceMd5Map.put(key, resourceBean);
					key = null;
					resourceBean = null;
				} else if ("resource".equalsIgnoreCase(localName)) {
					configBean.setResourceMd5Map(resourceMd5Map);
				}
				tagName = null;
				super.endElement(uri, localName, qName);
			}
		}

		@Override
		public void startDocument() throws SAXException {
			super.startDocument();
		}

		@Override
		public void startElement(String uri, String localName, String qName,
		        Attributes attributes) throws SAXException {
			if(isContinueParse){
				tagName = localName;
				text.setLength(0);
				if ("resource".equalsIgnoreCase(localName)) {
					resourceMd5Map = new HashMap<String, BackUpResourceBean>();
				} else if ("item".equalsIgnoreCase(localName)) {
					resourceBean = new BackUpResourceBean();
					key = attributes.getValue("name");
				}
				super.startElement(uri, localName, qName, attributes);
			}
		}
	}
	
	
	
}
