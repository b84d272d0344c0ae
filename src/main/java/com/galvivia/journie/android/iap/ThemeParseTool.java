/*
 * Parses the XML written by ThemeHelper.getThemeInfoByThemeList back into an IAPBean with SAX.
 * ThemeInfoHandler builds the bean, the current theme and the show URL list as tags open and
 * close. parseThemeInfo then returns the bean the handler left in the iapBean field, which is null
 * when the input has no iap element. Each call replaces both fields.
 */
package com.galvivia.journie.android.iap;

import android.os.Handler;

import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.IAPBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ThemeParseTool {

	IAPBean iapBean;
	
	Handler mHandler;
	
	public IAPBean parseThemeInfo(InputStream is,Handler mHandler) throws SAXException,IOException,ParserConfigurationException{
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// Namespace awareness makes SAX fill localName, which every tag check in the handler
		// compares against.
		factory.setNamespaceAware(true);
		try{
			// External entities and the external DTD are turned off, so the DOCTYPE URL the writer
			// emits is not fetched. A parser lacking a feature keeps its default, and parsing goes
			// on.
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}catch(SAXException e){
			// feature not supported by this parser
		}catch(ParserConfigurationException e){
			// feature not supported by this parser
		}
		SAXParser parser = factory.newSAXParser();
		this.mHandler=mHandler;
		ThemeInfoHandler themeInfoHandler = new ThemeInfoHandler();
		parser.parse(is,themeInfoHandler);
		return iapBean;
	}
	
	class ThemeInfoHandler extends DefaultHandler {
		private List<DownloadIAP> themeList;
		private DownloadIAP downloadTheme;	
		private String tagName;
		private List<String> showPageUrlList;
		private final StringBuilder text = new StringBuilder();
		
		@Override
		public void characters(char[] ch, int start, int length) throws SAXException {
			text.append(ch, start, length);
		}

		private void flushText() {
			// The text collected since the last tag is handled when the next tag starts or ends,
			// so a value the parser delivers in several chunks is kept whole.
			if (text.length() == 0) {
				return;
			}
			String data = text.toString();
			text.setLength(0);
			// tagName is the last opened tag and is cleared at each end tag, so the whitespace
			// between a closing tag and the next opening tag is dropped instead of overwriting a
			// field.
			if (tagName != null)
				if (tagName.equalsIgnoreCase("select")) {
					int id=0;
					try{
						// A select value that is not a number becomes 0; the integer fields below
						// have no such fallback.
						id=Integer.parseInt(data);
					}catch(Exception e){							
					}
					iapBean.setId(id);
				}
				else if(tagName.equalsIgnoreCase("icon")){
					downloadTheme.setIcon(data);
				}else if(tagName.equalsIgnoreCase("description")){
					downloadTheme.setDescription(data);
				}else if(tagName.equalsIgnoreCase("type")){
					downloadTheme.setType(Integer.parseInt(data));
				}else if(tagName.equalsIgnoreCase("price")){
					downloadTheme.setPrice(data);
				}else if(tagName.equalsIgnoreCase("progress")){
					downloadTheme.setProgress(Integer.parseInt(data));
				}else if(tagName.equalsIgnoreCase("max")){
					downloadTheme.setMax(Integer.parseInt(data));
				}else if(tagName.equalsIgnoreCase("id")){
					downloadTheme.setId(Integer.parseInt(data));
				}else if(tagName.equalsIgnoreCase("iapId")){
					downloadTheme.setIapID(data);
				}else if(tagName.equalsIgnoreCase("isOwn")){
					downloadTheme.setIsOwn(Integer.parseInt(data));
				}else if(tagName.equalsIgnoreCase("version")){
					downloadTheme.setVersion(data);
				}else if(tagName.equalsIgnoreCase("url")){
					downloadTheme.setUrl(data);
				}else if(tagName.equalsIgnoreCase("size")){
					downloadTheme.setSize(Integer.parseInt(data));
				}else if(tagName.equalsIgnoreCase("show")){
					// The list is created from the whitespace after <show>, which is flushed when
					// the first img starts; each img text is then added in order.
					this.showPageUrlList=new ArrayList<String>();
				}else if(tagName.equalsIgnoreCase("img")){
					this.showPageUrlList.add(data);
				}
		}
		
		@Override
		public void endElement(String uri, String localName, String qName) throws SAXException {
			flushText();
			// Themes are added in document order. The show list is attached to the theme still
			// open, and the whole list is set on the bean only when resource closes.
			if (localName.equalsIgnoreCase("theme")){
			   themeList.add(downloadTheme);
			}else if(localName.equalsIgnoreCase("show")){
			   downloadTheme.setShowPageUrlList(this.showPageUrlList);
			}else if(localName.equalsIgnoreCase("resource")){
				iapBean.setIapList(themeList);
			}
			this.tagName = null;
		}
		
		@Override
		public void startDocument() throws SAXException {
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {		
			flushText();
			this.tagName = localName;
			// iap, resource and theme each start a fresh object, so a second theme gets a new
			// DownloadIAP rather than reusing the previous one.
			if(localName.equalsIgnoreCase("iap")){
			   iapBean = new IAPBean();
			}if(localName.equalsIgnoreCase("resource")){
			   themeList = new ArrayList<DownloadIAP>();		   
			}else if(localName.equalsIgnoreCase("theme")){
			   downloadTheme = new DownloadIAP();		   
			}
		}
		
		@Override
		public void endDocument() throws SAXException {
		}
		
	}
}
