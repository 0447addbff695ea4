/*
 * Holds the events of one match: the outer bean keeps a Vector of MatchEvent objects, and
 * addVectorEvent appends them in call order. getVectorEvent hands out that same live Vector. Each
 * String field of the outer bean starts out holding its own field name, while MatchEvent carries
 * the values of one event, with eventType and isHome as ints.
 */
package com.cysabex.widget.matchdetail.module;

import com.acpbase.common.domain.BaseBean;

import java.util.Vector;

public class MatchEventBean extends BaseBean{
	public String value = "value";
	public String playerName = "playerName";	//球员名字
	public String timePoint = "timePoint";	//时间
	public String eventType = "eventType";	//type
	public String eventDesc ="eventDesc";
	public String isHome = "isHome";
	
	
	/**
	 * Set when the bean is made and never reassigned, so getVectorEvent never returns null;
	 * Vector's methods are synchronized, so adds from another thread do not corrupt it.
	 */
	private Vector<MatchEvent> vectorEvent = new Vector<MatchEvent>();
	
    public Vector<MatchEvent> getVectorEvent()
    {
        return vectorEvent;
    }
    
    public void addVectorEvent(MatchEvent matchEvent)
    {
    	vectorEvent.add(matchEvent);
    }
    
    public static class MatchEvent
    {
    	public String playerName;	//球员名字
    	public String timePoint;	//时间
    	public String eventDesc;
    	
    	public int eventType;	//type
    	public int statGuestGoals;
    	public int statHostGoals;
    	public int isHome;

		public String getPlayerName() {
			return playerName;
		}
		public void setPlayerName(String playerName) {
			this.playerName = playerName;
		}
		public String getTimePoint() {
			return timePoint;
		}
		public void setTimePoint(String timePoint) {
			this.timePoint = timePoint;
		}
		public int getEventType() {
			return eventType;
		}
		public void setEventType(int eventType) {
			this.eventType = eventType;
		}
		public String getEventDesc() {
			return eventDesc;
		}
		public void setEventDesc(String eventDesc) {
			this.eventDesc = eventDesc;
		}
		public int getIsHome() {
			return isHome;
		}
		public void setIsHome(int isHome) {
			this.isHome = isHome;
		}
		
    	
    }
}
