/*
 * Parses cached IAP XML into a list of MyEmoj with a SAX handler. parseThemeInfo builds a
 * namespace-aware parser with external DTD loading turned off and runs the inner handler. The
 * handler creates MyEmoj, DownloadIAP and SingleEmoj objects as elements open and close, then
 * copies its list to the outer field at endDocument, and parseThemeInfo returns that field. Text
 * from characters() is buffered and applied to the last opened tag only at the next tag boundary.
 */
package com.galvivia.journie.android.iap;

import android.os.Handler;

import com.galvivia.journie.android.iap.bean.DownloadIAP;
import com.galvivia.journie.android.iap.bean.MyEmoj;
import com.galvivia.journie.android.iap.bean.SingleEmoj;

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

public class IAPParseTool {

	/**
	 * Set only by the handler's endDocument; it stays null until a parse finishes.
	 */
	List<MyEmoj> iapList;
	Handler mHandler;

	public List<MyEmoj> parseThemeInfo(InputStream in, Handler handler)
			throws SAXException, IOException, ParserConfigurationException {
		// 1.需要一个解析器工厂
		SAXParserFactory factory = SAXParserFactory.newInstance();
		factory.setNamespaceAware(true);
		try {
			// Stops the parser fetching external DTDs. The catch lets parsers without this feature
			// carry on.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			// feature not supported by this parser
		}
		// 2.需要一个解析器
		SAXParser parser = factory.newSAXParser();
		// 3.需要一个事件处理器
		this.mHandler = handler;
		// This local handler shadows the field mHandler, which keeps the Android Handler passed
		// in.
		ThemeInfoHandler mHandler = new ThemeInfoHandler();
		// Besides the declared exceptions, a NumberFormatException from a numeric tag propagates
		// out of here unchecked.
		parser.parse(in, mHandler);

		// 4 数据已经拿到了 （指定好那个数据源和那个处理器）
		return iapList;
	}

	class ThemeInfoHandler extends DefaultHandler {

		private List<MyEmoj> iapList;
		private String tagName;

		private MyEmoj myEmoj;
		private DownloadIAP downloadTheme;
		private SingleEmoj singleEmoj;
		private List<SingleEmoj> singleIapList;
		private List<String> showPageUrlList;

		private final StringBuilder text = new StringBuilder();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			text.append(ch, start, length);
		}

		/**
		 * Data is not trimmed, so numeric tags must hold bare digits or parseInt throws. Objects
		 * for iap and show are created here from whatever text directly follows their opening tag,
		 * such as the line break before the first child.
		 */
		private void flushText() {
			// Collected text is handled under the tag last opened, when the next tag starts or
			// ends. tagName is cleared in endElement, so text after a closing tag is ignored.
			if (text.length() == 0) {
				return;
			}
			String data = text.toString();
			text.setLength(0);

			if (tagName != null) {

				if (tagName.equalsIgnoreCase("isAllSelect")) {
					// Needs myEmoj from an enclosing paper element.
					myEmoj.setIsAllSelect(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("iap")) {
					downloadTheme = new DownloadIAP();
				} else if (tagName.equalsIgnoreCase("icon")) {
					downloadTheme.setIcon(data);
				} else if (tagName.equalsIgnoreCase("description")) {
					downloadTheme.setDescription(data);
				} else if (tagName.equalsIgnoreCase("type")) {
					downloadTheme.setType(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("price")) {
					downloadTheme.setPrice(data);
				} else if (tagName.equalsIgnoreCase("progress")) {
					downloadTheme.setProgress(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("max")) {
					downloadTheme.setMax(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("id")) {
					downloadTheme.setId(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("iapId")) {
					downloadTheme.setIapID(data);
				} else if (tagName.equalsIgnoreCase("isOwn")) {
					downloadTheme.setIsOwn(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("version")) {
					downloadTheme.setVersion(data);
				} else if (tagName.equalsIgnoreCase("url")) {
					downloadTheme.setUrl(data);
				} else if (tagName.equalsIgnoreCase("size")) {
					downloadTheme.setSize(Integer.parseInt(data));
				} else if (tagName.equalsIgnoreCase("show")) {
					showPageUrlList = new ArrayList<String>();
				} else if (tagName.equalsIgnoreCase("img")) {
					showPageUrlList.add(data);
				} else if (tagName.equalsIgnoreCase("isSelect")) {
					// Boolean.parseBoolean yields false for anything but "true", ignoring case.
					singleEmoj.setSelect(Boolean.parseBoolean(data));
				} else if (tagName.equalsIgnoreCase("name")) {
					singleEmoj.setName(data);
				}
			}

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			flushText();

			// paper结束就表示一个IAP结束
			if (localName.equalsIgnoreCase("paper")) {
				// Relies on iapList having been created when resource opened, so paper must sit
				// inside resource.
				iapList.add(myEmoj);

			} else if (localName.equalsIgnoreCase("show")) {
				downloadTheme.setShowPageUrlList(showPageUrlList);

			} else if (localName.equalsIgnoreCase("iap")) {
				myEmoj.setIap(downloadTheme);

			} else if (localName.equalsIgnoreCase("singleEmoj")) {
				singleIapList.add(singleEmoj);

			} else if (localName.equalsIgnoreCase("emojList")) {
				// Expects nesting of resource > paper > emojList > singleEmoj > name/isSelect,
				// with iap > show > img as a sibling branch.
				myEmoj.setEmojList(singleIapList);
			}
			tagName = null;
		}

		@Override
		public void startDocument() throws SAXException {
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			flushText();
			// Matching uses localName, since the factory is namespace-aware, and ignores case
			// throughout.
			tagName = localName;
			if (localName.equalsIgnoreCase("resource")) {

				// 初始化iap列表
				iapList = new ArrayList<MyEmoj>();
			} else if (localName.equalsIgnoreCase("paper")) {

				myEmoj = new MyEmoj();

			} else if (localName.equalsIgnoreCase("emojList")) {
				singleIapList = new ArrayList<SingleEmoj>();
			} else if (localName.equalsIgnoreCase("singleEmoj")) {
				singleEmoj = new SingleEmoj();
			}

		}

		@Override
		public void endDocument() throws SAXException {
			// A document with no resource element leaves this null, and parseThemeInfo then
			// returns null.
			IAPParseTool.this.iapList = iapList;
		}
	}

}
