/*
 * Fills a list of recommended items, where each row shows the name, price and market price of the
 * entity at its position. The row's image URL comes from the separate imageUrls list at the same
 * index. Images load through the shared ImageLoader with the caller's display options, and one
 * listener fades an image in only the first time its URI finishes loading. Tapping a row's image
 * opens SearchDetaileActivity with that entity's id, name and servid.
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
import android.widget.TextView;

import com.dalvinia.travel.R;
import com.dalvinia.travel.bean.HomeRecomendEnity;
import com.dalvinia.travel.view.SearchDetaileActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class HomeAdapter extends BaseAdapter {

	private ArrayList<HomeRecomendEnity> recomlist;
	private HomeRecomendEnity enity;
	private LayoutInflater inflater;
	/**
	 * Read by position alongside recomlist, but getCount uses recomlist's size, so this list needs
	 * at least as many entries or ArrayList.get throws for the extra rows.
	 */
	private ArrayList<String> imageUrls;
	private DisplayImageOptions options;
	/**
	 * One listener object per adapter, but the set of URIs it has already faded in is static, so
	 * every adapter shares it.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private Context context;

	public HomeAdapter(Context context, ArrayList<HomeRecomendEnity> recomlist,
			ArrayList<String> imageUrls, DisplayImageOptions options) {
		this.context = context;
		this.recomlist = recomlist;
		this.imageUrls = imageUrls;
		this.options = options;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return recomlist.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view = convertView;
		// A recycled row already carries its ViewHolder as its tag, so the findViewById lookups
		// run only when a row is first inflated. Inflating against parent without attaching gives
		// the row the list's layout params.
		if (convertView == null) {
			view = inflater.inflate(R.layout.home_item, parent, false);
			holder = new ViewHolder();
			holder.home_item_name = (TextView) view
					.findViewById(R.id.home_item_name);
			holder.home_item_price = (TextView) view
					.findViewById(R.id.home_item_price);
			holder.home_item_marketPrice = (TextView) view
					.findViewById(R.id.home_item_marketPrice);
			holder.image = (ImageView) view.findViewById(R.id.home_item_img);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		enity = recomlist.get(position);
		holder.home_item_name.setText(enity.getName());
		holder.home_item_price.setText(enity.getPrice());
		holder.home_item_marketPrice.setText(enity.getMarketPrice());
		ImageLoader.getInstance().displayImage(imageUrls.get(position),
				holder.image, options, animateFirstListener);
		// The values are copied into final locals because the shared enity field is overwritten by
		// the next getView call, before any click can happen.
		final String searchid = enity.getId();
		final String searchName = enity.getName();
		final String searchServid = enity.getServid();
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(context,
						SearchDetaileActivity.class);
				mIntent.putExtra("searchid", searchid);
				mIntent.putExtra("searchName", searchName);
				mIntent.putExtra("searchServid", searchServid);
				context.startActivity(mIntent);
			}
		});
		return view;
	}

	private static class ViewHolder {
		TextView home_item_name;
		TextView home_item_price;
		TextView home_item_marketPrice;
		ImageView image;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is wrapped with synchronizedList, so each contains and add call is
		 * synchronized; this class only ever adds to it.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is skipped and the URI is not recorded, so it can still fade in after
			// a later successful load. Example: the first completed load of a URI animates for 500
			// ms and records it; when the row is rebound and loads again, contains is true and the
			// image appears without animation.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
