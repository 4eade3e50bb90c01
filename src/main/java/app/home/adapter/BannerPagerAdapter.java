/*
 * Feeds a ViewPager with one banner page per DetailItem. Each page is built fresh in
 * instantiateItem and removed in destroyItem. A page loads the item's picture and wires two click
 * listeners that carry the image URL. When the picture has a title or keywords, the page also
 * fills in the title, keywords and item number, and shows the safe-area text block. The scrim
 * listener receives this adapter and reads bannerCallback from it at tap time, so a callback set
 * after pages exist is still seen.
 */
package app.home.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import ui.item.DetailItem;
import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

public class BannerPagerAdapter extends PagerAdapter {
    public interface BannerCallback {
    }
    public interface BannerListener {

    }

    public Context context;
    public List<DetailItem> banners;
    public LayoutInflater inflater;
    public BannerListener bannerListener;

    /**
     * Read at tap time by the scrim listener; while it is null, scrim taps do nothing.
     */
    public BannerCallback bannerCallback;

    public RenteNorFragment fragment;

    public BannerPagerAdapter(RenteNorFragment fragment, List<DetailItem> banners) {
        super();
        this.fragment = fragment;
        this.context = fragment.getContext();
        this.banners = banners;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(android.view.ViewGroup container, int position) {
        // Inflated without a parent; it is added to the container only at the end of this method,
        // after every field is set.
        View view = inflater.inflate(R.layout.scene_item_banner, null, false);
        DetailItem item = banners.get(position);

        // Stays true unless both captions are empty, and decides at the end whether the safe-area
        // block is shown.
        boolean bannerVisible = true;

        LoadingImageView bannerImage = view.findViewById(R.id.loading_image);
        View scrim = view.findViewById(R.id.banner_scrim);
        bannerImage.findViews();
        bannerImage.setImageScaleType(ImageView.ScaleType.FIT_XY);
        // With no picture source, the loading indicator is hidden and no click listeners are
        // attached here, so taps on this page do nothing here.
        if (TextUtils.isEmpty(item.picture.src)) {
            bannerImage.setLoadingVisible(false);
        } else {
            String imageUrl = CommonUtils.toImageUrl(item.picture.src);
            ImageLoader imageLoader = new ImageLoader(fragment);
            imageLoader.load(imageUrl, bannerImage, null);

            bannerImage.setOnClickListener(new BannerPictureClickListener(this, bannerImage, imageUrl));
            if (scrim != null) {
                scrim.setOnClickListener(new BannerImageClickListener(this, bannerImage, imageUrl));
            }

        }

        if (TextUtils.isEmpty(item.picture.comment1) && TextUtils.isEmpty(item.picture.comment2)) {
            bannerVisible = false;
        } else {
            TextView textTitle = view.findViewById(R.id.banner_title);
            String titleString = item.picture.comment1.isEmpty() ? context.getString(R.string.scene_title_label_empty) : context.getString(R.string.scene_title_label, item.picture.comment1);
            // Keywords are split on single spaces; an empty comment2 gives one empty keyword,
            // which still appends a single space.
            String[] keywords = item.picture.comment2.split(" ");

            SpannableStringBuilder builderTitle = new SpannableStringBuilder();
            builderTitle.append(titleString);
            for (String keyword : keywords) {
                SpannableStringBuilder builderKeyword = new SpannableStringBuilder();
                builderKeyword.append(keyword + " ");
                // Shrinks only the first character of each keyword to 80% size; keywords "ab cd"
                // become "ab " and "cd ", with only "a" and "c" reduced.
                builderKeyword.setSpan(new RelativeSizeSpan(0.8F), 0, 1, 33);
                builderTitle.append(builderKeyword);
            }
            textTitle.setText(builderTitle);

            TextView textCode = view.findViewById(R.id.banner_code);
            textCode.setText(context.getString(R.string.scene_code_label)+ item.picture.itemNum);

            // Only for a RelativeLayout root: the corner and scrim images both gain rule 2, tied
            // to banner_safearea, and lose rule 12, so both are placed by reference to the safe
            // area.
            if (view instanceof RelativeLayout) {
                ImageView imageViewBG = view.findViewById(R.id.banner_scrim);
                ImageView imageView = view.findViewById(R.id.banner_corner);
                RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

                l.addRule(2, R.id.banner_safearea);
                l.removeRule(12);
                l = (RelativeLayout.LayoutParams)imageViewBG.getLayoutParams();
                l.addRule(2, R.id.banner_safearea);
                l.removeRule(12);
            }
        }
        View safeArea = view.findViewById(R.id.banner_safearea);
        safeArea.setVisibility(bannerVisible ? View.VISIBLE : View.GONE);




        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Clears the drawable after removal so the page no longer holds the loaded image.
        View view = (View) object;
        container.removeView(view);
        LoadingImageView imageView = view.findViewById(R.id.loading_image);
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
