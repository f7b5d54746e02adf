/*
 * Feeds a grid with ZuixinhuodongVO entries, each cell showing a remote image, a merchant name, an
 * address and a type icon. The constructor builds one set of image display options that every cell
 * shares. getView inflates a cell only when none is recycled, keeps its four views in a static
 * holder stored as the tag, then fills them from the entry at that position.
 */
package com.welritra.quhao.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.welritra.quhao.R;
import com.welritra.quhao.util.tool.AsynImageLoader;
import com.welritra.quhao.vo.ZuixinhuodongVO;

import java.util.List;

public class ZuixinhuodongGridAdapter extends BaseAdapter {
    public List<ZuixinhuodongVO> huodongs;

    private LayoutInflater mLayoutInflater;

    private DisplayImageOptions options;
    
    private ImageLoadingListener animateFirstListener;

    public ZuixinhuodongGridAdapter(List<ZuixinhuodongVO> huodongs,
            Context context, ImageLoadingListener animateFirstListener) {
        this.huodongs = huodongs;
        this.mLayoutInflater = LayoutInflater.from(context);
        this.animateFirstListener = animateFirstListener;
        
        // no_logo shows while loading, for an empty address and on failure. Images are cached in
        // memory and on disk, and EXIF orientation is applied. RGB_565 stores two bytes per pixel
        // instead of the four of ARGB_8888 and drops the alpha channel.
        options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.no_logo)
		.showImageForEmptyUri(R.drawable.no_logo)
		.showImageOnFail(R.drawable.no_logo)
		.cacheInMemory(true).cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public int getCount() {
        // A null list counts as zero cells.
        return huodongs == null ? 0 : huodongs.size();
    }

    public Object getItem(int position) {
        return huodongs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    private static class ZuixinhuodongGridViewHolder {
    	ImageView zuixinImg;
    	ImageView zuixinType;
        TextView zuixinName;
        TextView zuixinAddress;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
    	ZuixinhuodongGridViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ZuixinhuodongGridViewHolder();
            // Passing parent with attachToRoot false lets the layout parameters resolve against
            // the grid without adding the view to it; the grid adds the returned view itself.
            convertView = mLayoutInflater.inflate(R.layout.zuixinhuodong_grid_item, parent,
                    false);

            viewHolder.zuixinImg = (ImageView) convertView
                    .findViewById(R.id.huodong_img);
            
            viewHolder.zuixinType = (ImageView) convertView
                    .findViewById(R.id.huodong_type);
            viewHolder.zuixinName = (TextView) convertView
                    .findViewById(R.id.huodong_name);
            viewHolder.zuixinAddress = (TextView) convertView
                    .findViewById(R.id.huodong_address);
            convertView.setTag(viewHolder);
        } else {
        	viewHolder = (ZuixinhuodongGridViewHolder) convertView.getTag();
        }
        
        ZuixinhuodongVO vo = (ZuixinhuodongVO) this.getItem(position);
        
        // Loads asynchronously with the shared options; no_logo is also passed as the fallback
        // resource.
        AsynImageLoader.showImageAsyn(viewHolder.zuixinImg, vo.image, options,
    			animateFirstListener, R.drawable.no_logo);
        
        viewHolder.zuixinName.setText(vo.merchantName);
        
        viewHolder.zuixinAddress.setText(vo.merchantAddress);
        
        // Only these three type strings set an icon; any other value, null included, leaves the
        // icon view as it was.
        if("xuanshang".equals(vo.type)){
        	viewHolder.zuixinType.setImageResource(R.drawable.ic_home_type_xuanshang);
        } else if("shangjia".equals(vo.type)){
        	viewHolder.zuixinType.setImageResource(R.drawable.ic_home_type_huodong);
        } else if("daiyan".equals(vo.type)){
        	viewHolder.zuixinType.setImageResource(R.drawable.ic_home_type_daiyan);
        }

        return convertView;
    }


}
