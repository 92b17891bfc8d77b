/*
 * Describes which child views of a native ad layout receive each asset; the nested Builder
 * collects the values and build() freezes them into final fields. Every view id starts at -1, and
 * only ids above zero count as bound. getBaseAssets turns the bound ids into NativeAsset keys, and
 * getBaseAssetSerializedString joins those keys with commas. The layout itself is named either by
 * a resource id or by an inflated root View, whose own id is then used as the layout id.
 */
package kr.evmeza.santa.ads.view;

import android.view.View;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import kr.evmeza.santa.utils.MotivInterface;

@MotivInterface
public class NativeViewBinder implements Serializable {

    //Layout id
    public final int layoutId;
    public final int titleId;
    public final int textId;
    public final int ctaId;
    public final int mainId;
    public final int mediaId;
    public final int iconId;
    public final int ratingId;
    public final int adInfoId;
    /**
     * Null unless the binder came from the Builder(View) constructor.
     */
    public final View rootLayout;

    public static final class Builder implements Serializable {

        /**
         * -1 marks an unbound slot; getBaseAssets skips any id not above zero, so passing 0 to a
         * setter also leaves the slot unbound.
         */
        private int titleId = -1;
        private int textId = -1;
        private int ctaId = -1;
        private int mainId = -1;
        private int mediaId = -1;
        private int iconId = -1;
        private int ratingId = -1;
        private int adInfoId = -1;

        private final View rootLayout;
        private final int layoutId;

        /**
         * Names the layout by resource id only; no root View is kept.
         */
        public Builder(final int id) {
            layoutId = id;
            rootLayout = null;
        }

        /**
         * root must not be null, since its getId() supplies layoutId; a View without an id gives
         * View.NO_ID, which is -1.
         */
        public Builder(final View root) {
            layoutId = root.getId();
            rootLayout = root;
        }

        /**
         * Instantiates a new builder for a NativeViewBinder.
         */
        public Builder() {
            // Neither a layout id nor a root view is given here, so they stay at -1 and null.
            layoutId = -1;
            rootLayout = null;
        }

        /**
         * Specify the resource ID of the TextView that the native ad title should be placed.
         *
         * @param titleTextViewId The resource ID.
         * @return the builder
         */
        @NonNull
        public final Builder titleTextViewId(final int titleTextViewId) {
            titleId = titleTextViewId;
            return this;
        }

        /**
         * Specify the resource ID of the TextView that the native ad text should be placed.
         *
         * @param textTextViewId The resource ID.
         * @return the builder
         */
        @NonNull
        public final Builder textTextViewId(final int textTextViewId) {
            textId = textTextViewId;
            return this;
        }

        /**
         * Specify the resource ID of the Button that the native ad call to action button should be
         * placed.
         *
         * @param callToActionButtonId The resource ID.
         * @return the builder
         */
        @NonNull
        public final Builder callToActionButtonId(final int callToActionButtonId) {
            ctaId = callToActionButtonId;
            return this;
        }

        /**
         * Specify the resource ID of the ImageView that the native ad image should be placed.
         *
         * @param mainImageId The resource ID.
         * @return the builder
         */
        @NonNull
        public final Builder mainImageId(final int mainImageId) {
            mainId = mainImageId;
            return this;
        }

        /**
         * Id of the view for video content; a positive value adds the video asset to the base
         * asset list.
         */
        @NonNull
        public final Builder mediaViewId(final int mediaViewId) {
            mediaId = mediaViewId;
            return this;
        }

        /**
         * Specify the resource ID of the ImageView that the app icon should be placed.
         *
         * @param iconImageId The resource ID.
         * @return the builder
         */
        @NonNull
        public final Builder iconImageId(final int iconImageId) {
            iconId = iconImageId;
            return this;
        }

        /**
         * Id of the rating view; a positive value adds the rating asset.
         */
        @NonNull
        public final Builder ratingBarId(final int ratingBarId) {
            ratingId = ratingBarId;
            return this;
        }

        /**
         * Stored and exposed through getAdInfoId, but it adds no asset key to getBaseAssets.
         */
        @NonNull
        public final Builder adInfoImageId(final int adInfoImageId) {
            adInfoId = adInfoImageId;
            return this;
        }

        /**
         * Returns an instance of a NativeViewBinder with the builder settings.
         *
         * @return the native view binder
         */
        @NonNull
        public final NativeViewBinder build() {
            return new NativeViewBinder(this);
        }
    }

    /**
     * Instantiates a new native view binder object.
     *
     * @param builder the NativeViewBinder builder
     */
    private NativeViewBinder(@NonNull final Builder builder) {
        // Copies every builder value, so later calls on the same Builder do not change a binder
        // already built.
        layoutId = builder.layoutId;
        rootLayout = builder.rootLayout;
        titleId = builder.titleId;
        textId = builder.textId;
        ctaId = builder.ctaId;
        mainId = builder.mainId;
        mediaId = builder.mediaId;
        iconId = builder.iconId;
        ratingId = builder.ratingId;
        adInfoId = builder.adInfoId;
    }

    /**
     * Builds the asset keys in a fixed order (title, desc, ctatext, main, video, icon, rating)
     * whatever order the setters were called in; for example titleId=5 and iconId=9 with all
     * others left at -1 yields [title, icon]. An empty list means no view id above zero was set.
     */
    public ArrayList<String> getBaseAssets() {
        ArrayList<String> assetList = new ArrayList<>();
        if (titleId > 0)
            assetList.add(NativeAsset.TITLE.toString());
        if (textId > 0)
            assetList.add(NativeAsset.DESC.toString());
        if (ctaId > 0)
            assetList.add(NativeAsset.CTATEXT.toString());
        if (mainId > 0)
            assetList.add(NativeAsset.MAINIMAGE.toString());
        if (mediaId > 0)
            assetList.add(NativeAsset.VIDEO.toString());
        if (iconId > 0)
            assetList.add(NativeAsset.ICON.toString());
        if (ratingId > 0)
            assetList.add(NativeAsset.RATING.toString());

        return assetList;
    }

    /**
     * Joins getBaseAssets with commas and no spaces; the example above becomes "title,icon", and a
     * binder with no bound ids yields an empty string.
     */
    public String getBaseAssetSerializedString() {

        ArrayList<String> assets = getBaseAssets();
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < assets.size(); i++) {
            // Only the first key goes without a comma, which avoids a leading or trailing
            // separator.
            String delim = (i == 0) ? "" : ",";
            sb.append(delim).append(assets.get(i));
        }

        return sb.toString();
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleId() {
        return titleId;
    }

    public int getTextId() {
        return textId;
    }

    public int getCtaId() {
        return ctaId;
    }

    public int getMainId() {
        return mainId;
    }

    public int getMediaId() {
        return mediaId;
    }

    public int getIconId() {
        return iconId;
    }

    public View getRootLayout() {
        return rootLayout;
    }

    public int getRatingBarId() {
        return ratingId;
    }

    public int getAdInfoId() {
        return adInfoId;
    }
}
