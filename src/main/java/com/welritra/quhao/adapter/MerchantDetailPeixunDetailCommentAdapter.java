/*
 * Adds nothing to MerchantDetailLifashiDetailCommentAdapter and only forwards the constructor
 * arguments, so rows look and behave the same.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.widget.ListView;

import com.welritra.quhao.vo.Comment;

import java.util.ArrayList;

/**
 * 培训展会商户详情的评论行，与理发店详情的相同。
 */
public class MerchantDetailPeixunDetailCommentAdapter extends MerchantDetailLifashiDetailCommentAdapter {

	public MerchantDetailPeixunDetailCommentAdapter(Activity activity, ListView listView, ArrayList<Comment> comments) {
		super(activity, listView, comments);
	}
}
