/*
 * Parses weather XML from a stream with SAX and hands the result to an Android Handler as a
 * Message. parse uses SysDataHandler, which reads the low, high and text attributes of the first
 * forecast element into a WeatherInfo and posts it with what 1. parseWeath uses WeathDataHandler,
 * which gathers the text of the weather, icon, weatherText and footer elements into a
 * ServerWeatherInfo and posts it with what 2. Each handler builds a fresh result in startDocument
 * and sends it in endDocument, so a message goes out only when the parser reaches the end of the
 * document and the Handler is not null.
 */
package com.galvivia.journie.android.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galvivia.journie.android.home.ServerWeatherInfo;
import com.galvivia.journie.android.home.WeatherInfo;

import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class YahooWeatherParser {
    /**
     * Shared by both inner handlers. When it is null, parsing still runs but no result is
     * delivered.
     */
    private Handler handler;

    public YahooWeatherParser(Handler handler) {
        this.handler = handler;
    }

    public void parse(InputStream in) throws Exception {
        // A null stream is skipped: nothing is parsed and no message is sent.
        if (in != null) {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            SAXParser parser = factory.newSAXParser();
            SysDataHandler mHandler = new SysDataHandler();

            parser.parse(in, mHandler);
        }
    }

    class SysDataHandler extends DefaultHandler {
        /**
         * Set by the first forecast element so that later forecast elements are skipped; only the
         * first forecast's values are kept.
         */
        private boolean isForecast = false;
        private WeatherInfo info;

        // External entities are never loaded
        @Override
        public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
            return new InputSource(new StringReader(""));
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // Without namespace awareness the parser may leave localName empty, so the qualified
            // name is used instead. Lowercasing makes the match ignore case, so Forecast and
            // FORECAST both match.
            localName = (localName.length() != 0) ? localName : qName;
            localName = localName.toLowerCase();

            if (!isForecast && localName.equals("forecast")) {
                isForecast = true;
                // info is already set here because SAX calls startDocument before any
                // startElement. A missing attribute makes getValue return null, and that null is
                // stored.
                info.setMinTemp(attributes.getValue("low"));
                info.setMaxTemp(attributes.getValue("high"));
                info.setStatus(attributes.getValue("text"));

                Log.d("nanoha", "weather low:" + info.getMinTemp() + " max:" + info.getMaxTemp() + " text:"
                        + info.getStatus());
            }
        }

        @Override
        public void startDocument() throws SAXException {
            // Reset for each document so that reusing the handler does not carry over an earlier
            // forecast or skip flag.
            info = new WeatherInfo();
            isForecast = false;

            super.startDocument();
        }

        @Override
        public void endDocument() throws SAXException {
            if (handler != null) {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                msg.obj = info;
                handler.sendMessage(msg);
            }
        }
    }
    
    public void parseWeath(InputStream in) throws Exception{
    	 SAXParserFactory factory = SAXParserFactory.newInstance();
         // Namespace awareness makes the parser fill in localName, which WeathDataHandler stores
         // as the tag name.
         factory.setNamespaceAware(true);
         SAXParser parser = factory.newSAXParser();
         WeathDataHandler mHandler = new WeathDataHandler();
         parser.parse(in, mHandler);
    }
    
    class WeathDataHandler extends DefaultHandler{
    	private ServerWeatherInfo info;
    	/**
    	 * Name of the element whose text is being read. It is null between elements, so text that
    	 * follows a closing tag is not stored.
    	 */
    	private String tagName;
    	private StringBuilder text = new StringBuilder();

    	// External entities are never loaded
    	@Override
    	public InputSource resolveEntity(String publicId, String systemId) throws SAXException {
    		return new InputSource(new StringReader(""));
    	}

    	/**
    	 * SAX may split one element's text across several calls, so the chunks are joined
    	 * before the field is set.
    	 */
    	@Override
    	public void characters(char[] ch, int start, int length)
    			throws SAXException {
    		text.append(ch, start, length);
    		// Each chunk sets the field again with all the text gathered so far, so the field
    		// holds the whole text after the last chunk. For example, the chunks "Cl" and "oudy"
    		// store "Cl" and then "Cloudy".
    		String value = text.toString();
    		if("weather".equalsIgnoreCase(tagName)){
    			info.setWeather(value);
    		} else if("icon".equalsIgnoreCase(tagName)){
    			info.setIcon(value);
    		} else if("weatherText".equalsIgnoreCase(tagName)){
    			info.setWeatherText(value);
    		}else if("footer".equalsIgnoreCase(tagName)){
    			info.setFooter(value);
    		}
    		
    		super.characters(ch, start, length);
    	}
    	
    	@Override
    	public void endElement(String uri, String localName, String qName)
    			throws SAXException {
    		tagName = null;
    	}
    	
    	@Override
    	public void startElement(String uri, String localName, String qName,
    			Attributes attributes) throws SAXException {
    		tagName = localName;
    		// Clearing the buffer here stops one element's text from being added to the next
    		// element's text.
    		text.setLength(0);
    	}
    	
    	@Override
    	public void startDocument() throws SAXException {
    		info = new ServerWeatherInfo();
    		super.startDocument();
    	}
    
        @Override
        public void endDocument() throws SAXException {
        	if(handler != null){
        		Message msg = handler.obtainMessage();
        		msg.what = 2;
        		msg.obj = info;
        		handler.sendMessage(msg);
        	}
        }
    }
}
