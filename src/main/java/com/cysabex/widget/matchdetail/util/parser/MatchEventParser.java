package com.cysabex.widget.matchdetail.util.parser;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.xml.BaseHandler;
import com.cysabex.widget.matchdetail.module.MatchEventBean;
import com.cysabex.widget.matchdetail.module.MatchEventBean.MatchEvent;

import org.xmlpull.v1.XmlPullParser;

/**
 * 赛事事件解析 (/info/queryMatchEvent.do). The answer is XML; the element and attribute names are
 * the name fields of MatchEventBean ("value", "playerName", "timePoint", "eventType", "eventDesc",
 * "isHome"). One "value" element per event, newest first, under any root element:
 *
 * <pre>
 * &lt;matchEvent&gt;
 *   &lt;ro respCode="0000" respMesg="成功"/&gt;
 *   &lt;value playerName="张三" timePoint="67" eventType="1" eventDesc="进球" isHome="1"/&gt;
 *   &lt;value&gt;&lt;playerName&gt;李四&lt;/playerName&gt;&lt;timePoint&gt;30&lt;/timePoint&gt;...&lt;/value&gt;
 * &lt;/matchEvent&gt;
 * </pre>
 *
 * The fields may be attributes or child elements of "value". eventType and isHome are integers
 * (a missing or non-numeric value gives 0). bean.ro comes from an optional "ro" element or from
 * respCode/respMesg attributes on the root element.
 */
public class MatchEventParser extends BaseHandler {

	private static final String RO = "ro";
	private static final String RESP_CODE = "respCode";
	private static final String RESP_MESG = "respMesg";

	@Override
	protected BaseBean parse(XmlPullParser parser) throws Exception {
		MatchEventBean bean = new MatchEventBean();
		MatchEvent event = null;
		String field = null;	// child element of "value" being read
		StringBuilder text = new StringBuilder();

		int type = parser.getEventType();
		while (type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				String name = parser.getName();
				if (bean.value.equals(name)) {
					event = new MatchEvent();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						setField(bean, event, parser.getAttributeName(i), parser.getAttributeValue(i));
					}
				} else if (event != null) {
					field = name;
					text.setLength(0);
				} else if (RO.equals(name)
						|| (parser.getDepth() == 1 && parser.getAttributeValue(null, RESP_CODE) != null)) {
					BaseBean.RoBean ro = new BaseBean.RoBean();
					ro.respCode = parser.getAttributeValue(null, RESP_CODE);
					ro.respMesg = parser.getAttributeValue(null, RESP_MESG);
					bean.ro = ro;
				}
			} else if (type == XmlPullParser.TEXT) {
				if (field != null) {
					text.append(parser.getText());
				}
			} else if (type == XmlPullParser.END_TAG) {
				String name = parser.getName();
				if (bean.value.equals(name)) {
					if (event != null) {
						bean.addVectorEvent(event);
					}
					event = null;
					field = null;
				} else if (event != null && name.equals(field)) {
					setField(bean, event, field, text.toString().trim());
					field = null;
				}
			}
			type = parser.next();
		}
		return bean;
	}

	private static void setField(MatchEventBean names, MatchEvent event, String name, String value) {
		if (name == null) {
			return;
		}
		if (names.playerName.equals(name)) {
			event.playerName = value;
		} else if (names.timePoint.equals(name)) {
			event.timePoint = value;
		} else if (names.eventDesc.equals(name)) {
			event.eventDesc = value;
		} else if (names.eventType.equals(name)) {
			event.eventType = toInt(value);
		} else if (names.isHome.equals(name)) {
			event.isHome = toInt(value);
		}
	}

	private static int toInt(String value) {
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
