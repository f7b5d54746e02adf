/*
 * Wraps one list of image strings.
 */
package com.welritra.quhao.vo;

import java.util.ArrayList;
import java.util.List;

public class PhotoVO {


	public PhotoVO(List<String> merchantImageList) {
		super();
		this.merchantImageList = merchantImageList;
	}

	/**
	 * The constructor discards this default and stores its argument instead.
	 */
	public List<String> merchantImageList = new ArrayList<String>();
}
