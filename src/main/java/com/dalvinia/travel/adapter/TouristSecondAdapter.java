/*
 * Binds SecondEnity entries to rows of the tourist_select_list_item layout, showing name, price
 * and a cover image. getView recycles rows through a Holder kept as the view tag, and each row's
 * click starts SecondDetailActivity with that entry's fields copied into extras at bind time. The
 * cover loads through the shared ImageLoader with the caller's display options and fades in only
 * the first time its URI completes.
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
import com.dalvinia.travel.bean.SecondEnity;
import com.dalvinia.travel.view.SecondDetailActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TouristSecondAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied; count and rows follow the caller's list as it is when read.
     */
    private ArrayList<SecondEnity> list;
    private Context context;
    /**
     * Reassigned on every bind; the click handler uses captured final copies instead, so it is
     * unaffected when another row is bound.
     */
    private SecondEnity second;

    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The context supplies the layout inflater and starts the detail activity.
     */
    public TouristSecondAdapter(Context context, ArrayList<SecondEnity> list,DisplayImageOptions options){
        this.context = context;
        this.list = list;
        this.options = options;
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, not a value taken from the entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // No recyclable row: inflate a fresh one and cache its child views in a Holder tag.
        if (convertView == null) {
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tourist_select_list_item,null);
            holder.tourist_select_list_name = (TextView) convertView.findViewById(R.id.tourist_select_list_name);
            holder.tourist_select_list_price = (TextView) convertView.findViewById(R.id.tourist_select_list_price);
            holder.tourist_select_list_cover = (ImageView) convertView.findViewById(R.id.tourist_select_list_cover);
            holder.tourist_select_list = (LinearLayout) convertView.findViewById(R.id.tourist_select_list);
            convertView.setTag(holder);
        } else {
            // Recycled row: its cached views are reused and overwritten below.
            holder = (Holder) convertView.getTag();
        }

        second = list.get(position);
        holder.tourist_select_list_name.setText(second.getName());
        // Price gets the yuan sign in front: "128" shows as "￥128", and a null price as "￥null".
        holder.tourist_select_list_price.setText("￥"+second.getPrice());

        // Final copies taken now so the click listener sends this row's values, not those of
        // whatever entry is bound later.
        final String second_name = second.getName();
        final String second_begin = second.getBegin();
        final String second_end = second.getEnd();
        final String second_cover = second.getImg();
        final String second_id = second.getId();
        final String second_info = second.getInfo();
        final String second_precautions = second.getPrecautions();
        final String second_price = second.getPrice();
        final String second_tagid= second.getTagid();


        // Set again on every bind, so a recycled container opens its current entry.
        holder.tourist_select_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new Intent per click; every key has the second_ prefix, which
                // SecondDetailActivity must match.
                Intent intent = new Intent(context , SecondDetailActivity.class);
                intent.putExtra("second_name",second_name);
                intent.putExtra("second_begin",second_begin);
                intent.putExtra("second_end",second_end);
                intent.putExtra("second_cover",second_cover);
                intent.putExtra("second_id",second_id);
                intent.putExtra("second_info",second_info);
                intent.putExtra("second_precautions",second_precautions);
                intent.putExtra("second_price",second_price);
                intent.putExtra("second_tagid",second_tagid);
                context.startActivity(intent);
            }
        });

        // Asynchronous load of the entry's image into the cover view.
        imageLoader.displayImage(second.getImg(), holder.tourist_select_list_cover, options, animateFirstListener);
        return convertView;
    }


    /**
     * Fades an image in over 500 ms only on the first completed load of each URI; null bitmaps are
     * skipped and not recorded.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static and synchronized, shared by every instance of this listener; URIs are only added,
         * never removed.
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
     * Cached views of one row; getView assigns only the name, price, cover and container.
     */
    public static class Holder {

        TextView tourist_select_list_distance;
        TextView tourist_select_list_name;
        TextView tourist_select_list_price;
        Button tourist_select_list_type;
        LinearLayout tourist_select_list;
        public ImageView tourist_select_list_cover;
    }


}
