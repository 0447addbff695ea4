/*
 * Parses a desktop navigation JSON string into modules of cells. parseDeskModuleJson reads the
 * template array and builds one Module per entry, keyed by its index. Each Module's deskCells are
 * keyed by each cell's modulePostion. Module and DeskCellBean are inner classes, so they are
 * created through the enclosing bean instance, and missing keys fall back to empty strings or 0.
 */
package com.cysabex.widget.find.domain.content;

import android.util.SparseArray;

import com.acpbase.common.domain.BaseBean;
import com.acpbase.common.util.StringTool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HuodongModuleBean extends BaseBean{ //发现-话题桌面导航专门封装的类
	
	public static final int G_modulStyle_tj8	= 3;//推荐8格
	
	/**
	 * Keyed by the module's index in the template array, not by Module.position, which the parser
	 * never sets.
	 */
	public SparseArray<Module> modules = new SparseArray<Module>(); 
	

	public class Module extends BaseBean{
		
		public int position = 0; //模块分类id
		public String moduleName;//模块分类名称
		public int modulStyle = 0;//模块分类样式   3:推荐8格样式
		
		/**
		 * Keyed by each cell's modulePostion. Two cells with the same value keep only the later
		 * one, and cells without the key share key 0.
		 */
		public SparseArray<DeskCellBean> deskCells = new SparseArray<DeskCellBean>();
	}
	
	public class DeskCellBean extends BaseBean{
		public String locationType;//跳转活动类型 
		public String locationGame;//跳转活动id
		public String locationUrl;//跳转活动url地址
		public String gameName;//游戏名称
		public String gameNameColor;//游戏名称颜色
		public String title;//内容标题
		public String titleColor;//内容标题颜色
		public String picUrl;//图片URL
		public int isDanguan;//是否1元单关推荐(0:否,1:是) 
		public String tips;//标签文字(显示在单元格右上角)
		public int tipsStyle;//标签样式(build_nomal:第二版活动,check_lottery:查看中奖,iclick:用于iclick，0:隐藏)
		public int status;//样式
		public int modulePostion;//在模块中的位置
		public String expand;//扩展字段
	}
	
	/**
	 * Returns null when StringTool.isNotNull rejects the input or the text is not a JSON object.
	 * Otherwise it returns a bean whose modules may be empty.
	 */
	public static HuodongModuleBean parseDeskModuleJson(String deskModuleJson) {
		HuodongModuleBean deskModuleBean = null;
		if(StringTool.isNotNull(deskModuleJson)){
			try {
				// Trims the ends before parsing; spaces inside values such as titles and names stay.
				deskModuleJson = deskModuleJson.trim();
			} catch (Exception e) {
				e.printStackTrace();
			}
			JSONObject deksJson;
			try {
				// Throws JSONException for text that is not a JSON object, which leaves
				// deskModuleBean null.
				deksJson = new JSONObject(deskModuleJson);
				if(deksJson != null){
					deskModuleBean = new HuodongModuleBean();
					// Without a template array the result is an empty bean, not null.
					if(deksJson.has("template")){
						JSONArray moduleArray = deksJson.optJSONArray("template");
						if(moduleArray != null){
							int len = moduleArray.length();
							for(int moduleCount = 0; moduleCount < len; moduleCount++){
								Module module = null;
								JSONObject moduleOBJ = moduleArray.optJSONObject(moduleCount);
								if(moduleOBJ != null){
									// deskModuleBean.new is required because Module is a
									// non-static inner class.
									module = deskModuleBean.new Module();
									module.modulStyle = moduleOBJ.optInt("modulStyle", 0);
									module.moduleName = moduleOBJ.optString("moduleName", "");
									JSONArray moduleListJsonArray = moduleOBJ.optJSONArray("moduleList");
									// A missing or non-array moduleList gives a count of 0 and
									// leaves the module with no cells.
									int lenList = moduleListJsonArray != null ? moduleListJsonArray.length() : 0;
									for(int moduleCell = 0; moduleCell < lenList; moduleCell++){
										JSONObject cellOBJ = moduleListJsonArray.optJSONObject(moduleCell);
										if(cellOBJ != null){
											DeskCellBean deskCellBean = deskModuleBean.new DeskCellBean();
											deskCellBean.locationType = cellOBJ.optString("locationType", "");
											deskCellBean.locationGame = cellOBJ.optString("locationGame", "");
											deskCellBean.locationUrl = cellOBJ.optString("locationUrl", "");
											deskCellBean.gameName = cellOBJ.optString("gameName", "");
											deskCellBean.gameNameColor = cellOBJ.optString("gameNameColor", "");
											deskCellBean.title = cellOBJ.optString("title", "");
											deskCellBean.titleColor = cellOBJ.optString("titleColor", "");
											deskCellBean.picUrl = cellOBJ.optString("picUrl", "");
											deskCellBean.isDanguan = cellOBJ.optInt("isDanguan", 0);
											deskCellBean.tips = cellOBJ.optString("tips", "");
											deskCellBean.tipsStyle = cellOBJ.optInt("tipsStyle", 0);
											deskCellBean.status = cellOBJ.optInt("status", 0);
											deskCellBean.modulePostion = cellOBJ.optInt("modulePostion", 0);
											deskCellBean.isDanguan = cellOBJ.optInt("isDanguan", 0);
											deskCellBean.expand = cellOBJ.optString("expand", "");
											// For example, cells with modulePostion 2, 0, 2 end
											// under keys 0 and 2, and the third cell replaces the
											// first at key 2.
											module.deskCells.put(deskCellBean.modulePostion, deskCellBean);
										}
									}
								}
								// Stored under the array index even when the entry was not an
								// object, in which case the stored value is null. The keys stay
								// ascending because moduleCount only grows.
								deskModuleBean.modules.append(moduleCount, module);
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return deskModuleBean;
	}
}
