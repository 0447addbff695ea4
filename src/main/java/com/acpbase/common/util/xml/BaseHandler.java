package com.acpbase.common.util.xml;

import com.acpbase.common.domain.BaseBean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;

/**
 * XML 解析器基类. NetConnect hands the answer body of a request that carries a parser to
 * parse(String) and delivers the bean it returns.
 */
public abstract class BaseHandler {

	/** Parses the whole XML text; null or an exception when it is not usable. */
	public BaseBean parse(String xml) throws Exception {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(xml));
		return parse(parser);
	}

	/** Reads the document from the parser (positioned before START_DOCUMENT). */
	protected abstract BaseBean parse(XmlPullParser parser) throws Exception;
}
