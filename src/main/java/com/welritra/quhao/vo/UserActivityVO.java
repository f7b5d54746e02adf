/*
 * Carries one record in a single object: many strings, an int renshulimit, a long attended count,
 * five boolean flags, two double amounts and two lists. All 27 scalar fields come from one
 * constructor, while the lists are filled separately.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;

public class UserActivityVO {

	public UserActivityVO(String uaid, String cityCode, String cityName,
			String type, String aid, String faqiren, String title,
			String picture, String starttime, String address,
			String huodongshuoming, String feiyongshuoming, String imageShow,
			String zixun, int renshulimit, boolean gongkai, long attended,
			boolean finished, boolean canceled, String date, boolean isChecked,
			String findType, String domain, double hongbao, String mid, boolean zhifu, double money) {
		super();
		this.uaid = uaid;
		this.cityCode = cityCode;
		this.cityName = cityName;
		this.type = type;
		this.aid = aid;
		this.faqiren = faqiren;
		this.title = title;
		this.picture = picture;
		this.starttime = starttime;
		this.address = address;
		this.huodongshuoming = huodongshuoming;
		this.feiyongshuoming = feiyongshuoming;
		this.imageShow = imageShow;
		this.zixun = zixun;
		this.renshulimit = renshulimit;
		this.gongkai = gongkai;
		this.attended = attended;
		this.finished = finished;
		this.canceled = canceled;
		this.date = date;
		this.isChecked = isChecked;
		this.findType = findType;
		this.domain = domain;
		this.hongbao = hongbao;
		this.mid = mid;
		this.zhifu = zhifu;
		this.money = money;
	}

	/**
	 * Only imageShow has an initializer in this declaration; the others start null, and the
	 * constructor overwrites all of them anyway.
	 */
	public String uaid, cityCode, cityName, type, aid, faqiren, title, picture,
			starttime, address, huodongshuoming, feiyongshuoming, imageShow = "";

	public String zixun;

	public int renshulimit;

	/**
	 * The defaults on gongkai, finished, canceled, isChecked, hongbao, mid, zhifu and money are
	 * all overwritten by the constructor.
	 */
	public boolean gongkai = true;

	public long attended;

	public boolean finished = false;
	
	public boolean canceled = false;

	public String date;
	
	public boolean isChecked = false;
	
	public String findType, domain;
	
	public double hongbao = 0;
	
	public String mid = "";
	
	public boolean zhifu = false;
	
	public double money = 0;
	
	/**
	 * Neither list is a constructor parameter, so list and liuyanlist stay null until a caller
	 * assigns them.
	 */
	public ArrayList<UserActivityAttenerVO> list;
	
	public ArrayList<LiuyanVO> liuyanlist;

}
