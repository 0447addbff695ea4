/*
 * Carries two lists of clubs, hot and other. Each list starts empty rather than null.
 */
package com.cysabex.widget.find.domain.bar;

import com.acpbase.common.domain.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class AllBarsBean extends BaseBean  {
	
	public List<SnsClubResponse> hotClubs = new ArrayList<SnsClubResponse>();
	public List<SnsClubResponse> otherClubs = new ArrayList<SnsClubResponse>();

}
