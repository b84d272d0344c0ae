/*
 * Parses XML weather responses with SAX and posts the result to the Handler given at construction.
 * parse uses SysDataHandler, which fills a WeatherInfo from current-condition and forecast
 * elements and posts it with what 1. parseWeath uses WeathDataHandler, which fills a
 * ServerWeatherInfo from the text of a few named elements and posts it with what 2. Each handler
 * creates its result object in startDocument and sends it from endDocument, so every parse builds
 * and posts a new object.
 */
package com.galvivia.journie.android.util;

import android.os.Handler;
import android.os.Message;

import com.galvivia.journie.android.home.ServerWeatherInfo;
import com.galvivia.journie.android.home.WeatherInfo;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlParserUtil {

	private Handler handler;

	public XmlParserUtil(Handler handler) {
		this.handler = handler;
	}
	
	public void parse(InputStream in) throws Exception {
		// A null stream is skipped, so nothing is posted to the handler.
		if (in != null) {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which both handlers match on.
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			SysDataHandler mHandler = new SysDataHandler();
			parser.parse(in, mHandler);
		}
	}
	
	public void parseWeath(InputStream in) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		SAXParser parser = factory.newSAXParser();
		WeathDataHandler mHandler = new WeathDataHandler();
		parser.parse(in, mHandler);
	}

	class SysDataHandler extends DefaultHandler {
		/**
		 * flag is true while inside current_conditions; isForecast stays true until the first high
		 * element.
		 */
		private boolean flag = false;
		private boolean isForecast  = true;
		private WeatherInfo info;
		private String tagName;

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if(localName.equalsIgnoreCase("current_conditions")) {
				flag = false;
			}
			tagName = null;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			tagName = localName;
			if(localName.equalsIgnoreCase("current_conditions")) {
				flag = true;
			}
			
			if(flag){
        		// Inside current_conditions each value comes from the data attribute, and temp_c
        		// sets both max and min.
        		if(tagName.equals("condition")){ 
                   info.setStatus(attributes.getValue("data"));
        		}
        		
                if(tagName.equals("temp_c")){ 
                	info.setMaxTemp(attributes.getValue("data"));
                	info.setMinTemp(attributes.getValue("data"));
                }
                
                if(tagName.equals("icon")){ 
                	info.setWeathIconPath("http://www.google.com"+attributes.getValue("data"));
                }
        	}
			
			// Lows and highs are read only until the first high, so later forecast days are
			// ignored. Whichever of these or temp_c comes last in the document decides min and
			// max.
			if(localName.equalsIgnoreCase("low") && isForecast) {
				info.setMinTemp(attributes.getValue("data"));
			}
			
			if(localName.equalsIgnoreCase("high") && isForecast) {
				info.setMaxTemp(attributes.getValue("data"));
				isForecast = false;
			}
		}
		
		@Override
		public void startDocument() throws SAXException {
			info = new WeatherInfo();
			super.startDocument();
		}
		
		@Override
		public void endDocument() throws SAXException {
			// Posts info with what 1 on the handler's thread; with no handler the result is
			// dropped.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	}
	
class WeathDataHandler extends DefaultHandler {
		
		private ServerWeatherInfo info;
		private String tagName;
		/**
		 * Collects the current element's characters and is cleared at each startElement.
		 */
		private StringBuilder text = new StringBuilder();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			// SAX may deliver one text node in several calls, so the chunks are joined before the
			// field is set.
			text.append(ch, start, length);
			String data = text.toString();
			// Each chunk rewrites the field with all text gathered so far, so the last call leaves
			// the full value.
			if("weather".equalsIgnoreCase(tagName)) {
				info.setWeather(data);
			} else if("icon".equalsIgnoreCase(tagName)) {
				info.setIcon(data);
			} else if("weatherText".equalsIgnoreCase(tagName)) {
				info.setWeatherText(data);
			} else if("footer".equalsIgnoreCase(tagName)){
				info.setFooter(data);
			}
			super.characters(ch, start, length);
		}
		
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Clearing tagName keeps whitespace between elements from overwriting the last field.
			tagName = null;
		}
		
		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			tagName = localName;
			text.setLength(0);
		}
		
		@Override
		public void startDocument() throws SAXException {
			info = new ServerWeatherInfo();
			super.startDocument();
		}
		
		@Override
		public void endDocument() throws SAXException {
			// Posts with what 2, distinct from SysDataHandler's 1, so one handler can tell the two
			// result types apart.
			if (handler != null) {
				Message msg = handler.obtainMessage();
				msg.what = 2;
				msg.obj = info;
				handler.sendMessage(msg);
			}
		}
	}
}
