/*
 * Builds the region and plate lists for a city from fixed tables. Each table row holds an adCode,
 * then the region name, then plate names. initRegionVOs turns every row into a RegionVO with one
 * PlateVO per name from the second column on, so a row's region name also becomes its first plate.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

/**
 * 城市的区县（adCode 为行政区划代码）和它的商圈。
 * 每个区县的第一个商圈是整个区县，编号 "0000"；quyuplateCode 为 adCode + "_" + plateCode。
 */
public class RegionVO {

	public String adCode;

	public String adName;

	public ArrayList<PlateVO> plates = new ArrayList<PlateVO>();

	private static final String[][] BEIJING = {
			{ "110105", "朝阳区", "国贸", "三里屯", "望京", "朝阳公园" },
			{ "110108", "海淀区", "中关村", "五道口", "公主坟" },
			{ "110101", "东城区", "王府井", "东直门", "崇文门" },
			{ "110102", "西城区", "西单", "金融街", "什刹海" },
			{ "110106", "丰台区", "方庄", "丽泽桥" },
			{ "110107", "石景山区", "鲁谷" },
			{ "110114", "昌平区", "回龙观", "天通苑" },
			{ "110112", "通州区", "通州北苑" },
			{ "110115", "大兴区", "亦庄" },
			{ "110113", "顺义区" },
			{ "110111", "房山区" },
			{ "110109", "门头沟区" },
			{ "110116", "怀柔区" },
			{ "110117", "平谷区" },
			{ "110118", "密云区" },
			{ "110119", "延庆区" } };

	private static final String[][] SHANGHAI = {
			{ "310101", "黄浦区", "人民广场", "南京东路", "新天地" },
			{ "310104", "徐汇区", "徐家汇", "衡山路" },
			{ "310105", "长宁区", "中山公园", "虹桥" },
			{ "310106", "静安区", "静安寺", "南京西路" },
			{ "310107", "普陀区", "长寿路" },
			{ "310109", "虹口区", "四川北路" },
			{ "310110", "杨浦区", "五角场" },
			{ "310115", "浦东新区", "陆家嘴", "世纪公园" },
			{ "310112", "闵行区", "莘庄" },
			{ "310113", "宝山区" },
			{ "310114", "嘉定区" },
			{ "310117", "松江区" },
			{ "310118", "青浦区" },
			{ "310120", "奉贤区" },
			{ "310116", "金山区" },
			{ "310151", "崇明区" } };

	/**
	 * 城市的区县列表。不认识的城市只有一项“全城”，adCode 为城市编号。
	 */
	public static ArrayList<RegionVO> initRegionVOs(String cityCode) {
		String[][] table;
		if ("010".equals(cityCode)) {
			table = BEIJING;
		} else if ("021".equals(cityCode)) {
			table = SHANGHAI;
		} else {
			// An unknown city becomes one region whose adCode is the city code and whose single
			// plate is 全城 with code 0000.
			table = new String[][] { { cityCode, "全城" } };
		}
		// A new list and new objects are built on every call, so callers may change them without
		// affecting later calls.
		ArrayList<RegionVO> regions = new ArrayList<RegionVO>();
		for (String[] row : table) {
			RegionVO region = new RegionVO();
			region.adCode = row[0];
			region.adName = row[1];
			for (int i = 1; i < row.length; i++) {
				PlateVO plate = new PlateVO();
				// Codes are four digits taken from the column position. i = 1 gives
				// "10000".substring(1) = "0000" and i = 2 gives "0001", so 国贸 in the first Beijing
				// row gets 110105_0001.
				plate.plateCode = String.valueOf(10000 + i - 1).substring(1);
				plate.plateName = row[i];
				plate.quyuplateCode = region.adCode + "_" + plate.plateCode;
				region.plates.add(plate);
			}
			regions.add(region);
		}
		return regions;
	}

}
