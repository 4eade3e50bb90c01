package app.home.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import app.util.CommonUtils;
import app.util.ImageLoader;

import java.util.List;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * Pager of goods thumbnails for the video details carousel. Each page is a grid of up to
 * PAGE_SIZE thumbnails, COLUMNS to a row; a page with no more than one row's worth shows a
 * single row. Tapping a thumbnail opens that goods' details.
 */
public class ImagePagerAdapter2 extends PagerAdapter {

    /** Thumbnails per page. */
    public static final int PAGE_SIZE = 6;

    /** Thumbnails per row. */
    public static final int COLUMNS = 3;

    public RenteNorFragment fragment;

    /** The goods ids, in carousel order; a tap opens the one at its position. */
    public List<String> fullList;

    /** The thumbnail addresses, one per goods id (protocol-relative or absolute). */
    public List<String> thumbList;

    public LayoutInflater inflater;

    /**
     * @param fragment  the screen; it opens the goods details
     * @param fullList  goods ids
     * @param thumbList thumbnail addresses, parallel to fullList
     */
    public ImagePagerAdapter2(RenteNorFragment fragment, List<String> fullList, List<String> thumbList) {
        super();
        this.fragment = fragment;
        this.fullList = fullList;
        this.thumbList = thumbList;
        this.inflater = LayoutInflater.from(fragment.getContext());
    }

    @Override
    public int getCount() {
        return (fullList.size() + PAGE_SIZE - 1) / PAGE_SIZE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LinearLayout page = new LinearLayout(container.getContext());
        page.setOrientation(LinearLayout.VERTICAL);
        int start = position * PAGE_SIZE;
        int end = Math.min(start + PAGE_SIZE, fullList.size());
        LinearLayout row = null;
        for (int index = start; index < end; index++) {
            if ((index - start) % COLUMNS == 0) {
                row = new LinearLayout(container.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                page.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
            }
            row.addView(createCell(row, index), new LinearLayout.LayoutParams(
                    0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        }
        // The last row keeps its cells the width of a full row's.
        if (row != null) {
            for (int filled = row.getChildCount(); filled < COLUMNS; filled++) {
                View spacer = new View(container.getContext());
                row.addView(spacer, new LinearLayout.LayoutParams(
                        0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            }
        }
        container.addView(page);
        return page;
    }

    /** One thumbnail; a tap opens its goods. */
    public final View createCell(ViewGroup parent, final int index) {
        View cell = inflater.inflate(R.layout.coordinate_image, parent, false);
        LoadingImageView image = (LoadingImageView) cell.findViewById(R.id.goods_list_new_image);
        image.findViews();
        image.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
        String thumb = index < thumbList.size() ? thumbList.get(index) : null;
        if (TextUtils.isEmpty(thumb)) {
            image.setLoadingVisible(false);
        } else {
            new ImageLoader(fragment).load(CommonUtils.toImageUrl(thumb), image, null);
        }
        cell.setOnClickListener(v -> openGoods(index));
        return cell;
    }

    /** Opens the goods at the index, unless the screen is covered or a tap is being handled. */
    public final void openGoods(int index) {
        if (!fragment.isCurrentFragment() || fragment.buttonClickLocked) {
            return;
        }
        String goodsId = fullList.get(index);
        if (TextUtils.isEmpty(goodsId)) {
            return;
        }
        fragment.lockButtonClick();
        fragment.showProductDetails(goodsId);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View page = (View) object;
        container.removeView(page);
        releaseImages(page);
    }

    /** Drops the loaded thumbnails of a page that leaves the pager. */
    public static void releaseImages(View view) {
        if (view instanceof LoadingImageView) {
            ((LoadingImageView) view).setImageDrawable(null);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                releaseImages(group.getChildAt(i));
            }
        }
    }
}
