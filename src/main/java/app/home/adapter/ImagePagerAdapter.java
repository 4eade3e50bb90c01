/*
 * Supplies one page per coordinate image to a ViewPager. instantiateItem inflates the
 * coordinate_image layout for a position and loads that entry's URL into its LoadingImageView
 * through ImageLoader. It attaches a CoordinateImageClickListener, adds the layout to the
 * container and returns the view itself as the page key, which is why isViewFromObject compares by
 * identity. destroyItem removes the page and drops its drawable. The page count follows
 * images.size(), so the list must be non-null before the pager asks for it.
 */
package app.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.coordinate.model.CoordinateDetail;
import app.util.ImageLoader;

import java.util.List;

import com.talbeza.android.abfsdk.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.LoadingImageView;

/**
 * コーディネート画像のページアダプター.
 */
public class ImagePagerAdapter extends PagerAdapter {

    public RenteNorFragment fragment;

    /**
     * 表示する画像リスト.
     */
    public List<CoordinateDetail.CoordinateImageUrl> images;

    /**
     * 画像ページ用のリスナー.
     */
    public interface ImageListener {

    }

    public ImageListener listener;

    /**
     * 画像リソースの読み込みに使用する.
     */
    public Context context;

    /**
     * ビューの生成に使用する.
     */
    public LayoutInflater inflater;

    /**
     * コンストラクタ.
     *
     * @param fragment 表示に用いるフラグメント
     * @param images 表示する画像
     */
    public ImagePagerAdapter(RenteNorFragment fragment,
                             List<CoordinateDetail.CoordinateImageUrl> images) {
        super();
        this.fragment = fragment;
        // The context is read once from the fragment here and is also the source of the inflater
        // used for every page.
        context = fragment.getContext();
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 引数で渡された参照先index値に関連付けされたビューを画面から捨てる.
     *
     * @param container 表示上のContainer
     * @param position データセット上の参照index
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object obj) {
        View view = (View) obj;
        container.removeView(view);
        LoadingImageView image = (LoadingImageView) view.findViewById(R.id.goods_list_new_image);
        if (image != null) {
            // Clearing the drawable releases the image held by a page that has left the pager's
            // window.
            image.setImageDrawable(null);
        }
    }

    /**
     * 引数で渡された参照先index値に対応するビューを生成して返す.
     *
     * @return 要求されたposition値に対応するビュー要素
     */
    @SuppressLint("InflateParams")
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        View imageLayout = inflater.inflate(R.layout.coordinate_image, null, false);
        final CoordinateDetail.CoordinateImageUrl item = images.get(position);

        final LoadingImageView image = (LoadingImageView) imageLayout.findViewById(R.id.goods_list_new_image);
        image.findViews();
        image.setImageScaleType(ImageView.ScaleType.FIT_XY);
        // An entry with an empty or null URL shows no loading indicator and gets no click
        // listener, so tapping that page does nothing.
        if (TextUtils.isEmpty(item.imageUrl)) {
            image.setLoadingVisible(false);
        } else {
            final String url = item.imageUrl;
            new ImageLoader(fragment).load(url, image, null);
            image.setOnClickListener(new CoordinateImageClickListener(this, image, url));
        }

        collection.addView(imageLayout);
        return imageLayout;
    }

    /**
     * ビューがオブジェクトに対応するかどうかを判断する.
     *
     * @param arg0 対象となるビュー
     * @param arg1 比較対象となるオブジェクト
     * @return 対象のビューがオブジェクトと同一の場合true
     */
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Identity is enough because instantiateItem returns the inflated layout itself as the key
        // object.
        return arg0 == arg1;
    }

    /**
     * ページ数を取得する.
     *
     * @return ページ数
     */
    @Override
    public int getCount() {
        return images.size();
    }
}
