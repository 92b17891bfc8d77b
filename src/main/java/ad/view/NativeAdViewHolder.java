/*
 * Binds a native ad's data into views found in a caller-supplied layout, using the ids in a
 * NativeViewBinder; an id of -1 means the layout lacks that element. The constructor first looks
 * up and type-checks each view. It then fills the title, text, images, rating, video or main
 * image, and the ad-info link. Every setter skips a view that was not bound, so partial layouts
 * work.
 */
package ad.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import kr.evmeza.santa.ads.view.NativeViewBinder;
import kr.evmeza.santa.log.MLog;
import kr.evmeza.santa.network.data.res.AdResData;
import kr.evmeza.santa.network.data.res.AdResNative;
import kr.evmeza.santa.utils.VideoUtils;
import vast.VastVideoConfig;
import widget.AdIcon;

public final class NativeAdViewHolder {
	public View rootView;
	public TextView titleView;
	public TextView bodyView;
	public TextView ctaView;
	public ImageView iconImage;
	public ImageView mainImage;
	public RatingBar ratingBar;
	public NativeVideoView mediaView;
	public View adInfoView;

	public NativeAdViewHolder(View rootView, NativeViewBinder nativeViewBinder, AdResData adData) {
		this.rootView = rootView;
		// Binding order matters: the first view of the wrong type logs and returns, which leaves
		// later views null and skips all data filling. For example, an icon id that points at a
		// TextView keeps the CTA bound but never sets the title, body or images.
		if(nativeViewBinder == null)throw new NullPointerException("NativeViewBinder is Null");

		if(nativeViewBinder.getCtaId() != -1) {
			View ctaBtn =rootView.findViewById(nativeViewBinder.getCtaId());
			if (ctaBtn instanceof TextView) ctaView = (TextView) ctaBtn;
			else {
				MLog.e("cta not button");
				return;
			}
		}
		if(nativeViewBinder.getIconId() != -1) {
			View iconView = rootView.findViewById(nativeViewBinder.getIconId());
			if (iconView instanceof ImageView) iconImage = (ImageView) iconView;
			else {
				MLog.e("icon view is must imageView");
				return;
			}
		}
		if(nativeViewBinder.getMainId() != -1) {
			View mainView = rootView.findViewById(nativeViewBinder.getMainId());
			if (mainView instanceof ImageView) mainImage = (ImageView) mainView;
			else {
				MLog.e("main view is must imageView");
				return;
			}
		}
		if(nativeViewBinder.getMediaId() != -1) {
			View mediaView = rootView.findViewById(nativeViewBinder.getMediaId());
			if (mediaView instanceof NativeVideoView) {
				// The video view is bound only when ExoPlayer is enabled. Otherwise mediaView
				// stays null and the video setters do nothing, though the main image is still
				// hidden for video ads.
				if(VideoUtils.isExoPlayerEnable()) this.mediaView = (NativeVideoView) mediaView;
			}
			else {
				MLog.e("main view is must NativeVideoView");
				return;
			}
		}
		if(nativeViewBinder.getTextId() != -1) {
			View bodyView = rootView.findViewById(nativeViewBinder.getTextId());
			if (bodyView instanceof TextView) this.bodyView = (TextView) bodyView;
			else {
				MLog.e("text view is must TextView");
				return;
			}
		}
		if(nativeViewBinder.getTitleId() != -1) {
			View titleView = rootView.findViewById(nativeViewBinder.getTitleId());
			if (titleView instanceof TextView) this.titleView = (TextView) titleView;
			else {
				MLog.e("title is must TextView");
				return;
			}
		}
		if(nativeViewBinder.getRatingBarId() != -1) {
			View ratingView = rootView.findViewById(nativeViewBinder.getRatingBarId());
			if (ratingView instanceof RatingBar) this.ratingBar = (RatingBar) ratingView;
			else {
				MLog.e("rating is must RatingBar");
				return;
			}
		}
		if(nativeViewBinder.getAdInfoId() != -1) {
			// Any view type is accepted here; setAdInfo loads an image only when it is an
			// ImageView.
			adInfoView = rootView.findViewById(nativeViewBinder.getAdInfoId());
		}

		AdResNative nativeData = adData.getNativeAd();
		setTitle(nativeData.getTitle());
		setBody(nativeData.getDesc());
		setCtaText(nativeData.getCtatext());
		loadIconImage(nativeData.getIcon());
		loadMainImage(nativeData.getMain());
		// Video and main image exclude each other: a video asset hides the main image, and
		// otherwise the video view is hidden.
		if (nativeData.hasVideoAsset()) {
			setVastConfig(nativeData.getVastVideoConfig());
			hideMainImage();
		} else hideVideo();
		setRating(nativeData.getRating());
		setAdInfo(adData.getAdInfoUrl(), adData.getAdInfoImgUrl());
		if (ctaView != null) ctaView.setClickable(false);
	}

	public final void setVastConfig(Object vastConfig) {
		if (mediaView != null)
			mediaView.setVastConfig((VastVideoConfig) vastConfig);
	}

	public final void hideVideo() {
		if (mediaView != null) mediaView.setVisibility(View.GONE);
	}

	public final void hideMainImage(){
		if (mainImage != null) mainImage.setVisibility(View.GONE);
	}

	public final void loadMainImage(String url) {
		// Empty or null URLs leave the main image as it is. Glide errors that raise
		// IllegalArgumentException are logged rather than thrown.
		if (TextUtils.isEmpty(url)) return;
		if (mainImage != null) {
			try {
				Glide.with(rootView.getContext())
						.load(url)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(mainImage);
			} catch (IllegalArgumentException e) {
				MLog.e("NativeViewHolder setMain : " + e.toString());
			}
		}
	}

	public final void loadIconImage(String iconUrl) {
		// Unlike loadMainImage, the URL goes to Glide without an empty check.
		if (iconImage != null) {
			try {
				Glide.with(rootView.getContext())
						.load(iconUrl)
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(iconImage);
			} catch (IllegalArgumentException e) {
				MLog.e("NativeViewHolder setIconImg : " + e.toString());
			}
		}
	}

	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	public final void setBody(String body) {
		if (bodyView != null) {
			bodyView.setText(body);
		}
	}

	public final void setCtaText(String text) {
		if (ctaView != null) {
			ctaView.setVisibility(View.VISIBLE);
			ctaView.setText(text);
			// Non-clickable so the CTA does not take taps itself.
			ctaView.setClickable(false);
		}
	}

	public final void setRating(float rating) {
		if(ratingBar != null) {
			ratingBar.setRating(rating);
		}
	}

	public final void setAdInfo(String adInfoUrl, String adInfoImgUrl) {
		if (adInfoView == null) return;
		// Without a link, the ad-info view is hidden.
		if (TextUtils.isEmpty(adInfoUrl)) {
			adInfoView.setVisibility(View.GONE);
			return;
		}
		if (adInfoView instanceof ImageView) {
			ImageView adInfoImgView = (ImageView) adInfoView;
			// An ImageView that already has a drawable keeps it. Otherwise it gets the built-in
			// privacy icon when no image URL is given, or the URL's image through Glide.
			if (adInfoImgView.getDrawable() == null) {
				if (TextUtils.isEmpty(adInfoImgUrl))
					adInfoImgView.setImageDrawable(AdIcon.PRIVACY_INFORMATION_ICON.getDrawable(rootView.getContext()));
				else {
					try {
						Glide.with(rootView.getContext())
							 .load(adInfoImgUrl)
							 .diskCacheStrategy(DiskCacheStrategy.ALL)
							 .into(adInfoImgView);
					} catch (IllegalArgumentException e) {
						MLog.e("NativeViewHolder setAdInfoUrl : " + e.toString());
					}
				}
			}
		}
		// Tapping opens adInfoUrl through IntentUtils.
		adInfoView.setOnClickListener(new ClickLinkListener(adInfoUrl));
		adInfoView.setVisibility(View.VISIBLE);
	}
}
