/*
 * Groups a merchantId with a list of Paidui entries that starts empty.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;
import java.util.List;

public class Haoma {

	public String merchantId;
	public List<Paidui> paiduiList = new ArrayList<Paidui>();
}
