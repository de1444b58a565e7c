/*
 * Binds TouristEntity search results to a list with two row layouts: the row at headPosition uses
 * a head layout with an extra title cover, every other row the plain item layout. getView picks
 * the row type, inflates and caches child views in a Holder on first use, then fills name, price
 * and images and wires a click that starts LineInfoActivity with the entry's fields as extras.
 * Images load through the shared ImageLoader with the caller's options and fade in only the first
 * time a URI completes.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.TouristEntity;
import com.dalvinia.travel.view.LineInfoActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 门票景点搜索adapter加载
 *
 */

public class TouristSelectAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; count and rows follow the caller's list.
     */
    private ArrayList<TouristEntity> touristList;
    private Context context;
    /**
     * Reassigned on every bind; the click handler reads captured final copies instead.
     */
    private TouristEntity tourist;
    /**
     * Position of the one row drawn with the head layout; a value outside 0 to count-1 leaves
     * every row on the plain layout.
     */
    private int headPosition;

    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The context supplies the layout inflater and starts LineInfoActivity.
     */
    public TouristSelectAdapter(Context context, ArrayList<TouristEntity> touristList,DisplayImageOptions options,int headPosition){
    	this.context = context;
    	this.touristList = touristList;
        this.headPosition = headPosition;
        this.options = options;
    }
	@Override
	public int getCount() {
		return touristList.size();
	}

	@Override
	public Object getItem(int position) {
		return touristList.get(position);
	}

    @Override
    public int getViewTypeCount() {
        // Two types, 0 for head and 1 for plain, so the framework only hands back a convertView of
        // the same type; getItemViewType must stay within 0 and 1.
        return 2;
    }
    @Override
    public int getItemViewType(int position) {
        // E.g. with headPosition 0, position 0 is type 0 and positions 1, 2 and on are type 1.
        return headPosition==position?0:1;
    }

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
        // Taken once so the layout inflated below matches the type the framework used when
        // choosing convertView.
        final int type = getItemViewType(position);
		if (convertView == null) {
			holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Both layouts use the same ids for name, price, cover and container, so the binding
            // below works for either; only the head layout fills tourist_select_cover.
            switch (type) {
                case 0:
                    convertView = inflater.inflate(R.layout.tourist_select_list_head_item,null);
                    holder.tourist_select_list_name = (TextView) convertView.findViewById(R.id.tourist_select_list_name);
                    holder.tourist_select_list_price = (TextView) convertView.findViewById(R.id.tourist_select_list_price);
                    holder.tourist_select_list_cover = (ImageView) convertView.findViewById(R.id.tourist_select_list_cover);
                    holder.tourist_select_cover = (ImageView) convertView.findViewById(R.id.tourist_select_cover);
                    holder.tourist_select_list = (LinearLayout) convertView.findViewById(R.id.tourist_select_list);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.tourist_select_list_item,null);
                    holder.tourist_select_list_name = (TextView) convertView.findViewById(R.id.tourist_select_list_name);
                    holder.tourist_select_list_price = (TextView) convertView.findViewById(R.id.tourist_select_list_price);
                    holder.tourist_select_list_cover = (ImageView) convertView.findViewById(R.id.tourist_select_list_cover);
                    holder.tourist_select_list = (LinearLayout) convertView.findViewById(R.id.tourist_select_list);
                    break;
                default:
                    break;
            }
			// The Holder rides on the view, so a recycled view brings its cached children back.
			convertView.setTag(holder);
		} else {
			// A recycled view has the same type as this position, so its Holder carries the fields
			// this type needs.
			holder = (Holder) convertView.getTag();
		}

        tourist = touristList.get(position);
		holder.tourist_select_list_name.setText(tourist.getName());
		// Price gets the yuan sign in front: "80" shows as "￥80".
		holder.tourist_select_list_price.setText("￥"+tourist.getPrice());

        // Final copies taken at bind time so the click listener sends this row's values.
        final String scenicName    =    tourist.getName();   //景点名称
        final String scenicCover    =  tourist.getCover();   //景点图片
        final String scenicId   =    tourist.getId();   //景点id
        final String tag_id =    tourist.getTag_id();
        final String cid =    tourist.getCid();
        final String videourl=tourist.getVideoUrl();
        final String iscombo =    tourist.getIscombo();

        final String city = tourist.getCity();

		// Set again on every bind, so a recycled container opens the entry it currently shows.
		holder.tourist_select_list.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

                // Extras go under the keys below, which LineInfoActivity must read by the same
                // names.
                Intent intent = new Intent(context , LineInfoActivity.class);
                intent.putExtra("scenicName",scenicName);
                intent.putExtra("scenicCover",scenicCover);
                intent.putExtra("scenicId",scenicId);
                intent.putExtra("tag_id",tag_id);
                intent.putExtra("cid",cid);
                intent.putExtra("videourl",videourl);
                intent.putExtra("iscombo",iscombo);
                intent.putExtra("city",city);
                context.startActivity(intent);

			}
		});
        // Every row type has this cover, so it always loads.
        imageLoader.displayImage(tourist.getCover(), holder.tourist_select_list_cover, options, animateFirstListener);

        // only the head item layout has a title cover
        if(holder.tourist_select_cover != null){
            // Loads a separate title image, not the row's cover, into the head-only view.
            imageLoader.displayImage(tourist.getTitleCover(), holder.tourist_select_cover, options, animateFirstListener);
        }

		return convertView;
	}



    /**
     * Fades an image in over 500 ms only on the first completed load of each URI; null bitmaps are
     * skipped and not recorded.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, shared by every instance; URIs are only added, so each check
         * scans all URIs seen so far.
         */
        static final List<String> displayedImages = Collections
                .synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);// 动画图片加载效果
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    /**
     * Cached views of one row; tourist_select_cover is non-null only for head-type rows, which the
     * null check in getView depends on.
     */
    public static class Holder {

        TextView tourist_select_list_distance;
        TextView tourist_select_list_name;
        TextView tourist_select_list_price;
        Button tourist_select_list_type;
        LinearLayout tourist_select_list;
        public ImageView tourist_select_list_cover;
        ImageView tourist_select_cover;
    }


}
