/*
 * Binds a list of MessageVO items to chat rows in a ListView, using one of two row layouts for
 * each message. A message whose uid differs from the aid given at construction gets the left
 * layout (type 0), and one whose uid equals aid gets the right layout (type 1). getView either
 * reuses a recycled row and reads its holder from the view tag, or inflates a new row and stores a
 * fresh holder on it. Both paths fill in the name and text, load the avatar and any attached image
 * through AsynImageLoader, and make the attached image open ImagePagerActivity through
 * imageBrower.
 */
package com.welritra.quhao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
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
import com.welritra.quhao.vo.MessageVO;

import java.util.List;

/**
 * 会话适配器
 * 
 */
public class MessageAdapter extends BaseAdapter {

	private ListView listView;
	public List<MessageVO> messages;
	/**
	 * Compared with each message's uid to choose the row side, so it must be non-null:
	 * getItemViewType calls aid.equals, not uid.equals.
	 */
	private String aid;
	private Activity activity;
	/**
	 * options and animateFirstListener are passed as they are to every
	 * AsynImageLoader.showImageAsyn call, for both avatars and attached images.
	 */
	private DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener;

	public MessageAdapter(Activity activity, ListView listView,
			List<MessageVO> mes, String aid, DisplayImageOptions options,
			ImageLoadingListener animateFirstListener) {
		this.listView = listView;
		this.messages = mes;
		this.aid = aid;
		this.activity = activity;
		this.options = options;
		this.animateFirstListener = animateFirstListener;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return this.messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Must match the number of distinct values getItemViewType returns (0 and 1). The ListView
	 * then hands back only a recycled row of the same type, so the getTag cast in getView finds
	 * the holder class it expects.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	/**
	 * A null uid gives type 0 (left), because aid.equals(null) is false.
	 */
	@Override
	public int getItemViewType(int position) {
		MessageVO messageVO = (MessageVO) getItem(position);

		if (!aid.equals(messageVO.uid)) {
			return 0;
		} else {
			return 1;
		}
	}

	/**
	 * The reuse and inflate paths repeat the same binding rules. A change to how a field is shown
	 * must be made in both paths, and for both sides.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		// Declared final so the click listeners can capture it. It is assigned at most once per
		// call, in whichever branch finds an attached image.
		final String imageUrl;
		MessageVO messageVO = (MessageVO) getItem(position);
		int itemViewType = getItemViewType(position);
		synchronized (messageVO) {
			LayoutInflater inflator = (LayoutInflater) viewgroup.getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row still shows the previous message. Each visible field, visibility flag
			// and the image click listener is therefore rewritten here, not only the fields this
			// message has.
			if (convertView != null) {

				switch (itemViewType) {
				case 0:
					ViewHolderLeft leftHolder = (ViewHolderLeft) convertView
							.getTag();
					// The avatar is loaded only when it passes isNotNull and contains
					// QuhaoConstant.HTTP_URL. Anything else falls back to the local
					// img_no_user_cycle drawable.
					if (StringUtils.isNotNull(messageVO.avatar)
							&& messageVO.avatar.contains(QuhaoConstant.HTTP_URL)) {
						AsynImageLoader.showImageAsyn(leftHolder.userImage,
								messageVO.avatar, options, animateFirstListener,
								R.drawable.no_logo);
					} else {
						leftHolder.userImage
								.setImageResource(R.drawable.img_no_user_cycle);
					}

					// Tags are keyed by list position; for example, position 3 gives "name_3" and
					// "content_3".
					leftHolder.name.setTag("name_" + position);
					leftHolder.name.setText(messageVO.name);
					leftHolder.content.setTag("content_" + position);
					// Empty content hides the text bubble with GONE, so it takes no space, and a
					// message that has only an image shows just the image.
					if (StringUtils.isNotNull(messageVO.content)) {
						leftHolder.content.setVisibility(View.VISIBLE);
						leftHolder.content.setText(messageVO.content);
					} else {
						leftHolder.content.setVisibility(View.GONE);
					}

					if (StringUtils.isNotNull(messageVO.image)) {
						leftHolder.image.setVisibility(View.VISIBLE);
						AsynImageLoader.showImageAsyn(leftHolder.image,
								messageVO.image, options, animateFirstListener,
								R.drawable.no_logo);

						// The URL is copied into the final local so that the listener opens this
						// message's image even after the row is rebound.
						imageUrl = messageVO.image;
						leftHolder.image
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										imageBrower(imageUrl);
									}

								});
					} else {
						leftHolder.image.setVisibility(View.GONE);
					}
					break;
				case 1:
					// The right-side branch binds the same fields as the left, only in a different
					// order; the result does not depend on that order.
					ViewHolderRight rightHolder = (ViewHolderRight) convertView
							.getTag();

					rightHolder.name.setTag("name_" + position);
					rightHolder.name.setText(messageVO.name);
					rightHolder.content.setTag("content_" + position);
					if (StringUtils.isNotNull(messageVO.content)) {
						rightHolder.content.setVisibility(View.VISIBLE);

						rightHolder.content.setText(messageVO.content);

					} else {
						rightHolder.content.setVisibility(View.GONE);
					}
					if (StringUtils.isNotNull(messageVO.avatar)
							&& messageVO.avatar.contains(QuhaoConstant.HTTP_URL)) {
						AsynImageLoader.showImageAsyn(rightHolder.userImage,
								messageVO.avatar, options,
								animateFirstListener, R.drawable.no_logo);
					} else {
						rightHolder.userImage
								.setImageResource(R.drawable.img_no_user_cycle);
					}

					if (StringUtils.isNotNull(messageVO.image)) {
						rightHolder.image.setVisibility(View.VISIBLE);

						AsynImageLoader.showImageAsyn(rightHolder.image,
								messageVO.image, options, animateFirstListener,
								R.drawable.no_logo);
						imageUrl = messageVO.image;
						rightHolder.image
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										imageBrower(imageUrl);
									}

								});
					} else {
						rightHolder.image.setVisibility(View.GONE);
					}
					break;
				}
				// Returns early so the inflate code below runs only when there was no row to
				// recycle.
				return convertView;
			}
			switch (itemViewType) {

			case 0:
				// Inflating with a null parent returns the layout's root view itself, not attached
				// to the list.
				convertView = inflator.inflate(R.layout.message_item_text_left,
						null);

				ViewHolderLeft leftHolder = new ViewHolderLeft();
				leftHolder.userImage = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				leftHolder.content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				leftHolder.content.setTag("content_" + position);
				leftHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				leftHolder.name.setTag("name_" + position);
				leftHolder.name.setText(messageVO.name);
				leftHolder.image = (ImageView) convertView
						.findViewById(R.id.iv_image);

				if (StringUtils.isNotNull(messageVO.content)) {
					leftHolder.content.setVisibility(View.VISIBLE);
					leftHolder.content.setText(messageVO.content);
				} else {
					leftHolder.content.setVisibility(View.GONE);
				}
				// The else further down pairs with this outer isNotNull check, because the inner
				// if already has its own else. An empty avatar and a non-URL avatar both end on
				// img_no_user_cycle.
				if (StringUtils.isNotNull(messageVO.avatar))
					if (messageVO.avatar.contains(QuhaoConstant.HTTP_URL)) {

						AsynImageLoader.showImageAsyn(leftHolder.userImage,
								messageVO.avatar, options, animateFirstListener,
								R.drawable.no_logo);
					} else {
						leftHolder.userImage
								.setImageResource(R.drawable.img_no_user_cycle);
					}
				else {
					leftHolder.userImage
							.setImageResource(R.drawable.img_no_user_cycle);
				}

				if (StringUtils.isNotNull(messageVO.image)) {
					leftHolder.image.setVisibility(View.VISIBLE);
					AsynImageLoader.showImageAsyn(leftHolder.image,
							messageVO.image, options, animateFirstListener,
							R.drawable.no_logo);
					imageUrl = messageVO.image;
					leftHolder.image
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									imageBrower(imageUrl);
								}

							});
				} else {
					leftHolder.image.setVisibility(View.GONE);
				}
				// Stores the holder so the reuse path can read it back with getTag and skip the
				// findViewById lookups.
				convertView.setTag(leftHolder);

				break;
			case 1:
				convertView = inflator.inflate(
						R.layout.message_item_text_right, null);

				ViewHolderRight rightHolder = new ViewHolderRight();
				rightHolder.userImage = (ImageView) convertView
						.findViewById(R.id.iv_userhead);
				rightHolder.content = (TextView) convertView
						.findViewById(R.id.tv_chatcontent);
				rightHolder.content.setTag("content_" + position);
				rightHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				rightHolder.name.setTag("name_" + position);
				rightHolder.name.setText(messageVO.name);

				if (StringUtils.isNotNull(messageVO.content)) {
					rightHolder.content.setVisibility(View.VISIBLE);
					rightHolder.content.setText(messageVO.content);
				} else {
					rightHolder.content.setVisibility(View.GONE);
				}
				if (StringUtils.isNotNull(messageVO.avatar))
					if (messageVO.avatar.contains(QuhaoConstant.HTTP_URL)) {

						AsynImageLoader.showImageAsyn(rightHolder.userImage,
								messageVO.avatar, options,
								animateFirstListener, R.drawable.no_logo);
					} else {
						rightHolder.userImage
								.setImageResource(R.drawable.img_no_user_cycle);
					}
				else {
					rightHolder.userImage
							.setImageResource(R.drawable.img_no_user_cycle);
				}
				// Looked up after the avatar is bound, unlike on the left side; nothing reads the
				// image view before this line.
				rightHolder.image = (ImageView) convertView
						.findViewById(R.id.iv_image);
				if (StringUtils.isNotNull(messageVO.image)) {

					rightHolder.image.setVisibility(View.VISIBLE);

					AsynImageLoader.showImageAsyn(rightHolder.image,
							messageVO.image, options, animateFirstListener,
							R.drawable.no_logo);

					imageUrl = messageVO.image;
					rightHolder.image
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {

									imageBrower(imageUrl);
								}

							});
				} else {
					rightHolder.image.setVisibility(View.GONE);
				}

				convertView.setTag(rightHolder);
				break;
			}
			return convertView;
		}
	}

	/**
	 * Wraps the single URL in a one-element array and passes index 0, so the pager opens on that
	 * image.
	 */
	private void imageBrower(String imageUrl) {
		String[] urls = new String[] { imageUrl };

		Intent intent = new Intent(this.activity, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", 0);
		this.activity.startActivity(intent);
	}

	/**
	 * Caches a row's child views and is stored as the row's tag. ViewHolderRight has the same
	 * fields, and the view type decides which class a row carries.
	 */
	class ViewHolderLeft {
		ImageView userImage;
		TextView content;
		TextView name;
		ImageView image;
	}

	class ViewHolderRight {
		ImageView userImage;
		TextView content;
		TextView name;
		ImageView image;
	}
}
