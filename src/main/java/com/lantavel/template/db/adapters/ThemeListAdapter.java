/*
 * Feeds a RecyclerView with previews of six keyboard theme drawables, keyboard1 to keyboard6. Once
 * a native content ad is present, an extra ad row is placed at position 0. That row shifts every
 * theme down by one, so getItemViewType, onBindViewHolder, the row click handler and
 * setSelectedTheme each check nativeContentAd before mapping a position to a theme. currentTheme
 * holds the 1-based drawable number of the checked theme, and taps are passed on as 0-based theme
 * indexes to the static ItemClickListener.
 */
package com.lantavel.template.db.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.lantavel.template.db.Manager.WebelinxAdManager;
import com.lantavel.template.db.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

public class ThemeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    LayoutInflater inflater;
    NativeContentAd nativeContentAd;
    private static final int VIEW_TYPE_AD = 0;
    private static final int VIEW_TYPE_THEME = 1;
    /**
     * Static, so the listener given to the most recently built adapter serves the clicks of all
     * instances.
     */
    private static ItemClickListener itemClickListener;
    /**
     * 1-based drawable number of the checked theme, written by setSelectedTheme.
     */
    int currentTheme;

    ImageLoader imageLoader;
    ImageLoaderConfiguration loaderConfiguration;
    DisplayImageOptions loaderDisplayOptions;

    public ThemeListAdapter(Context context, ItemClickListener itemClickListener, int currentTheme) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ThemeListAdapter.itemClickListener = itemClickListener;

        loaderConfiguration = new ImageLoaderConfiguration.Builder(this.context).build();
        // Previews load from drawable resources with no memory or disk caching and honour EXIF
        // orientation.
        loaderDisplayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .build();

        ImageLoader.getInstance().init(loaderConfiguration);
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Asks the manager for a native ad and drops the current one, so the list shows only the six
     * theme rows until onNativeLoaded supplies an ad.
     */
    public void initNativeAd() {
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
            nativeContentAd = null;
            notifyDataSetChanged();
        } else {
            nativeContentAd = null;
        }
    }

    /**
     * A non-null ad turns row 0 into an ad row and the count into seven, so the whole list is
     * refreshed; a null ad is stored without a refresh.
     */
    public void onNativeLoaded(NativeContentAd ad) {
        nativeContentAd = ad;
        if (nativeContentAd != null) {
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0, and only while an ad is present, is an ad row; every other position is
        // a theme row.
        if (nativeContentAd != null && position == 0) {
            return VIEW_TYPE_AD;
        }
        return VIEW_TYPE_THEME;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {

            case VIEW_TYPE_AD:
                View adRow = layoutInflater.inflate(R.layout.ad_content, parent, false);
                vh = new ThemeListAdapter.ViewHolderAd(adRow);
                break;

            case VIEW_TYPE_THEME:
                View themeRow = layoutInflater.inflate(R.layout.theme_list_item, parent, false);

                vh = new ThemeListAdapter.ViewHolderTheme(themeRow);
                break;

            default:
                // Unknown view types fall back to a theme row.
                View defaultRow = layoutInflater.inflate(R.layout.theme_list_item, parent, false);
                vh = new ThemeListAdapter.ViewHolderTheme(defaultRow);
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {

            case VIEW_TYPE_THEME:
                final ViewHolderTheme viewHolderTheme = (ViewHolderTheme) holder;

                // Theme drawables are numbered from 1; without an ad row the positions start at 0
                int newPosition = position;
                if (nativeContentAd == null) {
                    newPosition++;
                }

                imageLoader.displayImage("drawable://" + context.getResources().getIdentifier("keyboard" + newPosition, "drawable", context.getPackageName()), viewHolderTheme.themeImage);
                // The checkbox is set on every bind, so a recycled row never keeps the tick of the
                // theme it showed before.
                if (newPosition == currentTheme) {
                    viewHolderTheme.themeCheck.setChecked(true);
                } else {
                    viewHolderTheme.themeCheck.setChecked(false);
                }
                break;

            case VIEW_TYPE_AD:
                ViewHolderAd viewHolderAd = (ViewHolderAd) holder;

                NativeContentAdView adView = viewHolderAd.nativeContent;
                // Each asset view is registered with the NativeContentAdView before its text and
                // images are filled, and setNativeAd is called last.
                adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                adView.setImageView(adView.findViewById(R.id.contentad_image));
                adView.setBodyView(adView.findViewById(R.id.contentad_body));
                adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));
                adView.setLogoView(adView.findViewById(R.id.contentad_logo));
                adView.setAdvertiserView(adView.findViewById(R.id.contentad_advertiser));

                ((TextView) adView.getHeadlineView()).setText(reformatText(nativeContentAd.getHeadline(), 30));
                ((TextView) adView.getBodyView()).setText(reformatText(nativeContentAd.getBody(), 90));
                ((TextView) adView.getAdvertiserView()).setText(reformatText(nativeContentAd.getAdvertiser(), 25));
                ((TextView) adView.getCallToActionView()).setText(reformatText(nativeContentAd.getCallToAction(), 15));

                // Only the first ad image is shown; with no images the image view is left
                // untouched.
                List<NativeAd.Image> images = nativeContentAd.getImages();
                if (images.size() > 0) {
                    ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                }

                NativeAd.Image logoImage = nativeContentAd.getLogo();
                // A missing logo is hidden with INVISIBLE, which keeps its space in the layout.
                if (logoImage == null) {
                    adView.getLogoView().setVisibility(View.INVISIBLE);
                } else {
                    ((ImageView) adView.getLogoView()).setImageDrawable(logoImage.getDrawable());
                    adView.getLogoView().setVisibility(View.VISIBLE);
                }

                adView.setNativeAd(nativeContentAd);
                break;

            default:
                break;
        }
    }

    private class ViewHolderAd extends RecyclerView.ViewHolder {
        NativeContentAdView nativeContent;

        ViewHolderAd(View itemView) {

            super(itemView);
            nativeContent = (NativeContentAdView) itemView.findViewById(R.id.NativeContentView);
        }
    }

    public class ViewHolderTheme extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout holder;
        CheckBox themeCheck;
        ImageView themeImage;

        public ViewHolderTheme(View itemView) {
            super(itemView);
            holder = (LinearLayout) itemView.findViewById(R.id.row_holder);
            themeCheck = (CheckBox) itemView.findViewById(R.id.row_checkbox);
            themeImage = (ImageView) itemView.findViewById(R.id.row_image);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Converts the adapter position into a 0-based theme index: with the ad row, position
            // 1 reports 0; without it, positions pass through unchanged.
            if (nativeContentAd == null)
                itemClickListener.listViewClickListener(v, this.getAdapterPosition());
            else
                itemClickListener.listViewClickListener(v, this.getAdapterPosition() - 1);
        }
    }

    public interface ItemClickListener {
        void listViewClickListener(View v, int position);
    }

    /**
     * Cuts text longer than size and appends "...". With size 15, "Install the app now" (19
     * characters) becomes "Install the app..."; text of size characters or fewer is returned as
     * is.
     */
    private CharSequence reformatText(CharSequence string, int size) {

        if (string.length() > size) string = string.subSequence(0, size) + "...";

        return string;
    }

    @Override
    public int getItemCount() {
        // Six theme rows, plus one when an ad occupies row 0.
        if (nativeContentAd == null) {
            Log.v("ADAPTER_TEST", "6");
            return 6;
        }
        Log.v("ADAPTER_TEST", "7");
        return 7;
    }

    /**
     * Takes a 0-based index and stores bg + 1, the drawable number, so bg 2 gives keyboard3. The
     * rows of the old and the new theme are refreshed; without the ad row, drawable n sits at n - 1.
     */
    public void setSelectedTheme(int bg) {
        notifyItemChanged(nativeContentAd == null ? currentTheme - 1 : currentTheme);
        Log.v("THEME_TEST", "1 ct = " + currentTheme);
        currentTheme = bg + 1;
        Log.v("THEME_TEST", "2 ct = " + currentTheme);
        notifyItemChanged(nativeContentAd == null ? currentTheme - 1 : currentTheme);
    }
}
