/*
 * Groups a Merchant, a Haoma and a ReservationVO list; with no constructor, all three start null.
 */
package com.welritra.quhao.vo;

import java.util.List;

public class MerchantDetailVO {

	public Merchant merchant;

	public Haoma haoma;

	public List<ReservationVO> rvos;
}
