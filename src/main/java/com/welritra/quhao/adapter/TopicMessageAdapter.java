/*
 * Feeds a ListView with topic chat messages. Each message is drawn as a left bubble, or as a right
 * bubble when its sender id matches the aid given at construction. getItemViewType picks the
 * layout and getViewTypeCount reports two, so the list only hands getView a recycled row of the
 * same kind, and the cast of its tag to the matching holder holds. Each bind sets the name, hides
 * empty text or image parts, and loads the avatar and any attached image through AsynImageLoader
 * with the shared options and listener. Tapping an attached image opens it in ImagePagerActivity.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.activity.ImagePagerActivity;
import com.welritra.quhao.util.StringUtils;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.util.tool.QuhaoConstant;
import com.welritra.quhao.vo.TopicMessageVO;

import java.util.List;

public class TopicMessageAdapter extends BaseAdapter {
	private ListView listView;
	private Activity activity;
	public List<TopicMessageVO> messages;
	/**
	 * Id compared with each message's uid to decide which side its bubble is drawn on.
	 */
	private String aid;
	/**
	 * Display options and loading listener passed to every AsynImageLoader call, for avatars and
	 * attached images alike.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;
	/**
	 * The list is kept by reference, so later changes to it show after notifyDataSetChanged;
	 * messages and aid must be non-null before the list asks for rows, since getCount and
	 * getItemViewType call into them.
	 */
	public TopicMessageAdapter(Activity activity,ListView listView,
			List<TopicMessageVO> messages,String aid,DisplayImageOptions options,ImageLoadingListener mAnimateFirstListener) {
		this.listView = listView;
		this.messages = messages;
		this.aid = aid;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = mAnimateFirstListener;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TopicMessageVO message = (TopicMessageVO) getItem(position);
		// 0 means a left bubble and 1 a right bubble; the switches below handle only these two
		// values.
		int type = getItemViewType(position);
		synchronized(message){
			LayoutInflater inflator = (LayoutInflater)  parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row already carries a holder of the same type in its tag, so only the
			// content is rebound here.
			if(convertView != null){
				switch (type) {
				case 0:
					ViewHolderLeft holderLeft = (ViewHolderLeft)convertView.getTag();
					// The avatar is loaded only when it is non-empty and contains
					// QuhaoConstant.HTTP_URL; otherwise the fixed no-user image is set, which also
					// replaces an avatar left over from the row's earlier item.
					if(StringUtils.isNotNull(message.avatar) && message.avatar.contains(QuhaoConstant.HTTP_URL)){
						AsynImageLoader.showImageAsyn(holderLeft.userImage, message.avatar, options, animateFirstListener,  R.drawable.no_logo);
					}else{
						holderLeft.userImage.setImageResource(R.drawable.img_no_user_cycle);
					}
					// Tags are rewritten on every bind so they carry the current position, e.g.
					// row 3 gets name_3 and content_3.
					holderLeft.name.setTag("name_"+position);
					holderLeft.name.setText(message.name);
					holderLeft.content.setTag("content_"+position);
					if(StringUtils.isNotNull(message.content)){
						holderLeft.content.setVisibility(View.VISIBLE);
						holderLeft.content.setText(message.content);
					}else{
						holderLeft.content.setVisibility(View.GONE);
					}
					// With no image the view is set to GONE so the recycled row does not show the
					// previous item's picture; with one, it is made visible, loaded and given a
					// fresh click listener.
					if(StringUtils.isNotNull(message.image)){
						holderLeft.image.setVisibility(View.VISIBLE);
						AsynImageLoader.showImageAsyn(holderLeft.image, message.image, options, animateFirstListener,  R.drawable.no_logo);
						// Copied into a final local so the listener opens this item's URL, not
						// whatever the row shows after being recycled.
						final String imageUrl = message.image;
						holderLeft.image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								imageBrower(imageUrl);
							}
						});
					}else{
						holderLeft.image.setVisibility(View.GONE);
					}
				break;
				case 1:
					ViewHolderRight holderRight = (ViewHolderRight)convertView.getTag();
					holderRight.name.setTag("name_"+position);
					holderRight.name.setText(message.name);
					holderRight.content.setTag("content_"+position);
					if(StringUtils.isNotNull(message.content)){
						holderRight.content.setVisibility(View.VISIBLE);
						holderRight.content.setText(message.content);
					}else{
						holderRight.content.setVisibility(View.GONE);
					}
					if(StringUtils.isNotNull(message.avatar) && message.avatar.contains(QuhaoConstant.HTTP_URL)){
						AsynImageLoader.showImageAsyn(holderRight.userImage, message.avatar, options, animateFirstListener,  R.drawable.no_logo);
					}else{
						holderRight.userImage.setImageResource(R.drawable.img_no_user_cycle);
					}
					if(StringUtils.isNotNull(message.image)){
						holderRight.image.setVisibility(View.VISIBLE);
						AsynImageLoader.showImageAsyn(holderRight.image, message.image, options, animateFirstListener,  R.drawable.no_logo);
						final String imageUrl = message.image;
						holderRight.image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								imageBrower(imageUrl);
							}
						});
					}else{
						holderRight.image.setVisibility(View.GONE);
					}
				break;	
				default:
					break;
				}
			}else{
				// First use of this row: inflate the layout for its type, look its views up once,
				// fill them, and store the holder in the tag for later recycling.
				switch (type) {
				case 0:
					convertView = inflator.inflate(R.layout.topic_message_item_text_left, null);
					ViewHolderLeft holderLeft = new ViewHolderLeft();
					holderLeft.userImage = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holderLeft.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holderLeft.content.setTag("content_"+position);
					holderLeft.name = (TextView) convertView.findViewById(R.id.tv_name);
					holderLeft.name.setTag("name_"+position);
					holderLeft.name.setText(message.name);
					holderLeft.image = (ImageView) convertView.findViewById(R.id.iv_image);
					if(StringUtils.isNotNull(message.content)){
						holderLeft.content.setVisibility(View.VISIBLE);
						holderLeft.content.setText(message.content);
					}else{
						holderLeft.content.setVisibility(View.GONE);
					}
					if(StringUtils.isNotNull(message.avatar) && message.avatar.contains(QuhaoConstant.HTTP_URL)){
						AsynImageLoader.showImageAsyn(holderLeft.userImage, message.avatar, options, animateFirstListener,  R.drawable.no_logo);
					}else{
						holderLeft.userImage.setImageResource(R.drawable.img_no_user_cycle);
					}
					if(StringUtils.isNotNull(message.image)){
						holderLeft.image.setVisibility(View.VISIBLE);
						AsynImageLoader.showImageAsyn(holderLeft.image, message.image, options, animateFirstListener,  R.drawable.no_logo);
						final String imageUrl = message.image;
						holderLeft.image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								imageBrower(imageUrl);
							}
						});
					}else{
						holderLeft.image.setVisibility(View.GONE);
					}
					// Without this tag the recycled branch above could not retrieve the holder.
					convertView.setTag(holderLeft);
					break;
				case 1:
					convertView = inflator.inflate(R.layout.topic_message_item_text_right, null);
					ViewHolderRight holderRight = new ViewHolderRight();
					holderRight.userImage = (ImageView) convertView.findViewById(R.id.iv_userhead);
					holderRight.content = (TextView) convertView.findViewById(R.id.tv_chatcontent);
					holderRight.content.setTag("content_"+position);
					holderRight.name = (TextView) convertView.findViewById(R.id.tv_name);
					holderRight.name.setTag("name_"+position);
					holderRight.name.setText(message.name);
					if(StringUtils.isNotNull(message.content)){
						holderRight.content.setVisibility(View.VISIBLE);
						holderRight.content.setText(message.content);
					}else{
						holderRight.content.setVisibility(View.GONE);
					}
					if(StringUtils.isNotNull(message.avatar) && message.avatar.contains(QuhaoConstant.HTTP_URL)){
						AsynImageLoader.showImageAsyn(holderRight.userImage, message.avatar, options, animateFirstListener,  R.drawable.no_logo);
					}else{
						holderRight.userImage.setImageResource(R.drawable.img_no_user_cycle);
					}
					holderRight.image = (ImageView) convertView.findViewById(R.id.iv_image);
					if(StringUtils.isNotNull(message.image)){
						holderRight.image.setVisibility(View.VISIBLE);
						AsynImageLoader.showImageAsyn(holderRight.image, message.image, options, animateFirstListener,  R.drawable.no_logo);
						final String imageUrl = message.image;
						holderRight.image.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								imageBrower(imageUrl);
							}
						});
					}else{
						holderRight.image.setVisibility(View.GONE);
					}
					convertView.setTag(holderRight);
				break;	
				default:
					break;
				}
				
			}
		}
		return convertView;
	}
	/**
	 * Opens ImagePagerActivity with a one-element URL array and index 0, so the pager shows only
	 * the tapped image.
	 */
	private void imageBrower( final String imageUrl){
		String[] urls = new String[]{imageUrl};
		Intent intent = new Intent(activity, ImagePagerActivity.class);
		intent.putExtra("image_urls",urls);
		intent.putExtra("image_index", 0);
		activity.startActivity(intent);
		
	}
	/**
	 * Caches the four views of a left bubble; the right holder below mirrors it for the other
	 * layout.
	 */
	class ViewHolderLeft {
		ImageView userImage;
		TextView name;
	    TextView content;
		ImageView image;
	}
	class ViewHolderRight {
		ImageView userImage;
		TextView name;
	    TextView content;
		ImageView image;
	}

    @Override
    public int getItemViewType(int position) {
        TopicMessageVO msg = (TopicMessageVO) getItem(position);
        // A message whose uid differs from aid, including a null uid, gets type 0 (left); only an
        // exact match gets type 1 (right).
        if (!aid.equals(msg.uid)) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }
}
