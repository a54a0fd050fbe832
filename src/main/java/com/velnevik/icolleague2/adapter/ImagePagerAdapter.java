/*
 * Builds one full-screen page per photo or video entry for a ViewPager, inflating a layout that
 * holds a zoomable photo view, a thumbnail, a play button and a loading overlay. instantiateItem
 * first sets the page up for video or image. It then shows any network thumbnail and, when the
 * photo view has been marked invisible, loads the full image and sets its zoom range once it
 * arrives. Taps on the page or the photo finish the hosting activity, while long presses and the
 * play button go to the optional AdapterOnItemOperate callback. The returned page view is itself
 * the pager's key object, so identity comparison is enough in isViewFromObject and destroyItem
 * simply removes it.
 */
package com.velnevik.icolleague2.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velnevik.bean.BasePhotoBean;
import com.velnevik.icolleague2.AdapterOnItemOperate;
import com.velnevik.icolleague2.base.R;
import com.velnevik.icolleague2.baseutil.JQImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImagePagerAdapter extends PagerAdapter {

	private ArrayList<BasePhotoBean> mDataList;

	private Context context;

	private AdapterOnItemOperate adapterOnItemOperate;

	/**
	 * A null list is replaced by an empty one so getCount never sees null; a non-null list is kept
	 * by reference, so later changes to it show up here.
	 */
	public ImagePagerAdapter(Context context, ArrayList<BasePhotoBean> mDataList) {
		if (null != mDataList) {
			this.mDataList = mDataList;
		} else {
			this.mDataList = new ArrayList<>();
		}
		this.context = context;
	}
	
	/**
	 * May be left unset; each callback site below checks for null before forwarding.
	 */
	public void setAdapterOnItemOperate(AdapterOnItemOperate adapterOnItemOperate) {
		this.adapterOnItemOperate=adapterOnItemOperate;
	}

	@Override
	public int getCount() {
		return mDataList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public View instantiateItem( ViewGroup container,  final int position) {
		 
		final BasePhotoBean bean = mDataList.get(position);
		 
		View view= LayoutInflater.from(context).inflate(R.layout.base_photoview_fragment, null);
		final PhotoView photoView = (PhotoView) view.findViewById(R.id.photo_view);
		final RelativeLayout loadingLayout = (RelativeLayout) view.findViewById(R.id.loadingLayout);
		final ImageView smallImageView = (ImageView) view.findViewById(R.id.base_small_iv);
		final ImageView playImageView = (ImageView) view.findViewById(R.id.base_play_iv);
		final ProgressBar mProgressBar = (ProgressBar)view.findViewById(R.id.base_progress_bar);
		photoView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View v, float x, float y) {
				// The cast throws a ClassCastException when the context is not an Activity; that
				// exception is caught and only printed.
				try {
					((Activity) context).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		
		// Video pages show the play button, hide the photo view, turn off zoom and forward a long
		// press on the page with the url and bean. Image pages disable the page view instead and
		// show the progress bar.
		if(bean.isVideo){
			playImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.GONE);
			photoView.setZoomable(false);
			photoView.setVisibility(View.GONE);
			view.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View arg0) {
					if(adapterOnItemOperate!=null) {
						adapterOnItemOperate.onItemClick(bean.url,bean);
					}
					return true;
				}
			});
			view.setEnabled(true);
		}else{
			view.setEnabled(false);
			photoView.setZoomable(true);
			mProgressBar.setVisibility(View.VISIBLE);
			photoView.setVisibility(View.VISIBLE);
			playImageView.setVisibility(View.GONE);
		}
		playImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(adapterOnItemOperate != null) {
					adapterOnItemOperate.onItemOperate(position);
				}
			}
		});

		// Hides the photo view for every entry. The branches below mark it INVISIBLE for network
		// non-videos and for every local entry, and only that INVISIBLE state starts the full load
		// at the later check, so a network video stays GONE with just its thumbnail.
		photoView.setVisibility(View.GONE);
		try {
			// Sizes the thumbnail in pixels from the bean only when both dimensions are positive;
			// otherwise the layout's own size stands.
			if ((bean != null) && (bean.width > 0) && (bean.height > 0)) {
				ViewGroup.LayoutParams mImageParams = smallImageView.getLayoutParams();
				mImageParams.height = bean.height;
				mImageParams.width = bean.width;
				smallImageView.setLayoutParams(mImageParams);
			}
			loadingLayout.setVisibility(View.VISIBLE);

			int defaultRes = R.drawable.base_default_img;
			
			// Types 1 and 2 get the header placeholder, and every other type keeps the generic
			// default image; the chosen resource is passed twice to the loader.
			if (bean.type == 1 || bean.type == 2) {
				defaultRes = R.drawable.base_default_header_img;
			}

			if (bean.isNetResource) {
				if(!TextUtils.isEmpty(bean.thumUrl)){
					ImageLoader.getInstance().displayImage(bean.thumUrl, smallImageView);
				}
				if(!bean.isVideo) {
					photoView.setVisibility(View.INVISIBLE);
				}
			}else{
				photoView.setVisibility(View.INVISIBLE);
			}

			if(photoView.getVisibility() == View.INVISIBLE){
				loadingLayout.setVisibility(View.VISIBLE);
				// Both callbacks return false, which in Glide lets the request go on to update its
				// target; here they only swap the loading overlay for the photo view.
				JQImageLoaderUtil.loadOriginalImage(context, photoView, bean.url, null, defaultRes, defaultRes, new RequestListener<Drawable>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						photoView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						return false;
					}

					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						photoView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						// Sets the maximum zoom to twice the image-to-screen ratio along the
						// deciding side. Example: screen 1080 wide, view 1920 high, image
						// 1000x500. 1920/1080 is about 1.78, which is above 500/1000 = 0.5, and
						// 1920 > 500, so maxScale = 2 * 1920 / 500 = 7.68. A tall 500x3000 image
						// takes the else branch: 1080 >= 500 and 3000 > 1920 give 2 * 3000 / 1920
						// = 3.125.
						int w = resource.getMinimumWidth();
						int h = resource.getMinimumHeight();
						float maxScale = 2.0f;
						int windowWidth = context.getResources().getDisplayMetrics().widthPixels;
						int windowHeight = photoView.getHeight();
						double verticalMinScale = windowHeight * 1.0 / windowWidth;
						double horizontalMinScale = h * 1.0 / w;
						if (verticalMinScale > horizontalMinScale) { //h,w
							if (windowHeight > h){
								// 根据高度计算
								maxScale = 2f * windowHeight / h;
							}else{
								// 根据宽度计算
								maxScale = 2f * w / windowWidth;
							}
						}else{ // w,h
							if (windowWidth >= w) {
								if (h > windowHeight) {
									maxScale = 2f * h / windowHeight;
								} else {
									maxScale = 2f * windowWidth / w;
								}
							} else {
								// 根据宽度计算
								maxScale = 2f * w / windowWidth;
							}
						}
						photoView.setMaximumScale(maxScale);
						// Lets the user zoom out to half the base size, whatever maximum was
						// computed above.
						photoView.setMinimumScale(0.5f);
						return false;
					}
				});
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A long press on the photo view is forwarded for images and videos alike, unlike the
		// page-level handler, which is set only for videos.
		photoView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				if(adapterOnItemOperate!=null) {
					adapterOnItemOperate.onItemClick(bean.url,bean);
				}
				return true;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					((Activity) context).finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		// The page fills the container; returning this same view makes it the key that
		// isViewFromObject and destroyItem compare against.
		container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return view;
	}

	@Override
	public void destroyItem( ViewGroup container, int position,  Object object) {
		container.removeView((View) object);
	}

}
