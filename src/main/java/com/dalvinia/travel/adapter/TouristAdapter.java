/*
 * Binds TicketBean entries, each pairing a scenery ticket with a hotel room, to rows of the
 * tourist_item layout. getView recycles rows through a Holder kept as the view tag, fills the
 * combined title and total price, and loads two cover images through the shared ImageLoader with
 * the caller's display options. Each row's click copies that entry's scenery, room, ticket and
 * info fields, read at bind time, into Intent extras and starts TouristRecomandActivity. Images
 * fade in only the first time their URI finishes loading.
 */
package com.dalvinia.travel.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.TicketBean;
import com.dalvinia.travel.view.TouristRecomandActivity;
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
 * 推荐景点adapter
 */

public class TouristAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so getCount and getView read whatever the caller's list holds
     * at the moment they run.
     */
    private ArrayList<TicketBean> list;
    private Context context;
    /**
     * Reassigned on every getView call to the entry being bound; click handlers do not read it but
     * capture final locals, so binding another row later cannot change what an earlier row's click
     * sends.
     */
    private TicketBean ticket;
    /**
     * Rebuilt from scratch on each click before it is filled and started, so it only ever holds
     * the most recent Intent.
     */
    private Intent mIntent;


    /**
     * Display settings from the caller, used for both image loads in every row.
     */
    DisplayImageOptions options;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One listener object per adapter, but the URIs it remembers live in a static list shared by
     * all instances.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    /**
     * The context is used both for the layout inflater service and to start the detail activity,
     * so it must support both.
     */
    public TouristAdapter(Context context, ArrayList<TicketBean> list, DisplayImageOptions options){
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
        // The id is just the position, so it names a slot rather than a particular entry if the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;
        // No recycled row is available: inflate a new one and cache its child views in a Holder
        // tag so later binds skip findViewById.
        if (convertView == null) {
            holder = new Holder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.tourist_item, null);
            holder.tourist_item_name = (TextView) convertView
                    .findViewById(R.id.tourist_item_name);
            holder.tourist_item_price = (TextView) convertView
                    .findViewById(R.id.tourist_item_price);
            holder.layout_tourist_item = (LinearLayout) convertView
                    .findViewById(R.id.layout_tourist_item);
            holder.cover1 = (ImageView) convertView.findViewById(R.id.tourist_item_cover1);
            holder.cover2 = (ImageView) convertView.findViewById(R.id.tourist_item_cover2);
            convertView.setTag(holder);
        } else {
            // Recycled row: reuse the cached views; every value set below overwrites what the
            // previous entry left there.
            holder = (Holder) convertView.getTag();
        }
        ticket = list.get(position);
        // Joins the scenery and hotel names with a plus sign, e.g. "Lake Park" and "River Inn"
        // give "Lake Park+River Inn"; a null name appears as the text "null".
        holder.tourist_item_name.setText(ticket.getScenery_name()+"+"+ticket.getRoom_hotel_name());
        holder.tourist_item_price.setText("￥"+ticket.getPrice());

        // Copied into final locals so the anonymous click listener captures this row's values at
        // bind time.
        final String scenery_id = ticket.getScenery_id();
        final String scenery_city = ticket.getScenery_city();
        final String scenery_cover = ticket.getScenery_image();   //第二页面头景点图片
        final String scenery_name = ticket.getScenery_name();
        final String scenery_cid = ticket.getScenery_cid();
        final String scenery_iscombo = ticket.getScenery_iscombo();
        final String scenery_scenicId = ticket.getScenery_scenicId();
        final String scenery_servid = ticket.getScenery_servid();
        final String scenery_videourl = ticket.getScenery_videourl();

        final String room_hotel_id = ticket.getRoom_hotel_id();
        final String room_hotel_name = ticket.getRoom_hotel_name();
        final String room_marketPrice = ticket.getRoom_marketPrice();
        final String room_price = ticket.getRoom_price();
        final String room_productId = ticket.getRoom_productId();

        final String ticket_name = ticket.getTicket_name();
        final String ticket_price = ticket.getTicket_price();
        final String ticket_marketPrice = ticket.getTicket_marketPrice();
        final String ticket_t_id = ticket.getTicket_t_id();

        final String distance = ticket.getDistance();
        final String price = ticket.getPrice();   //总价
        final String ticket_num = ticket.getTicket_num();

        final String room_num = ticket.getRoom_num();
        final String info_id = ticket.getInfo_id();
        final String infoId = ticket.getInfoId();
        final String info_servid = ticket.getInfo_servid();
        final String info_name = ticket.getInfo_name();
        final String info_image = ticket.getInfo_image();



        // Replaced on every bind, so a recycled row's container always opens the entry it
        // currently shows.
        holder.layout_tourist_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //跳转至详情页，传递参数
                mIntent = new Intent(context , TouristRecomandActivity.class);

                // The scenery id travels under the key searchid rather than scenery_id; the
                // receiving activity has to read that key.
                mIntent.putExtra("searchid", scenery_id);

                mIntent.putExtra("scenery_city", scenery_city);
                mIntent.putExtra("scenery_cover", scenery_cover);
                mIntent.putExtra("scenery_name", scenery_name);
                mIntent.putExtra("room_hotel_id", room_hotel_id);
                mIntent.putExtra("room_hotel_name", room_hotel_name);
                mIntent.putExtra("room_marketPrice", room_marketPrice);
                mIntent.putExtra("room_price", room_price);
                mIntent.putExtra("room_productId", room_productId);
                mIntent.putExtra("ticket_name", ticket_name);
                mIntent.putExtra("ticket_price", ticket_price);
                mIntent.putExtra("ticket_marketPrice", ticket_marketPrice);
                mIntent.putExtra("ticket_t_id", ticket_t_id);

                mIntent.putExtra("distance", distance);
                mIntent.putExtra("ticket_num", ticket_num);

                mIntent.putExtra("room_num", room_num);

                mIntent.putExtra("scenery_cid",scenery_cid);
                mIntent.putExtra("scenery_iscombo",scenery_iscombo );
                mIntent.putExtra("scenery_scenicId",scenery_scenicId );
                mIntent.putExtra("scenery_servid",scenery_servid);
                mIntent.putExtra("scenery_videourl",scenery_videourl );

                mIntent.putExtra("info_id",info_id );
                mIntent.putExtra("infoId",infoId);
                mIntent.putExtra("info_servid",info_servid );
                mIntent.putExtra("info_name",info_name );
                mIntent.putExtra("price",price );
                mIntent.putExtra("info_image", info_image);

                // Started from the adapter's context, the one passed to the constructor.
                context.startActivity(mIntent);

            }


        });  //每项的跳转

        // Both covers load asynchronously with the same options: cover1 gets the scenery image,
        // cover2 the info image.
        imageLoader.displayImage(ticket.getScenery_image(), holder.cover1, options, animateFirstListener);//景点图片
        imageLoader.displayImage(ticket.getInfo_image(), holder.cover2, options, animateFirstListener);
        return convertView;
    }



    /**
     * Fades an image in over 500 ms the first time a given URI finishes loading; later completions
     * for the same URI, in any row, show with no animation. A null bitmap is neither animated nor
     * recorded.
     */
    private static class AnimateFirstDisplayListener extends
            SimpleImageLoadingListener {

        /**
         * Static, so it is shared across adapter instances, and synchronized so concurrent load
         * callbacks can check and add URIs; URIs are only added, and contains scans the whole
         * list.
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
     * Cached child views of one inflated row, stored as that row's tag.
     */
    public static class Holder {

        TextView tourist_item_name;
        TextView tourist_item_price;
        LinearLayout layout_tourist_item;
        public ImageView cover1;    //景点图片
        public ImageView cover2;

    }


}
