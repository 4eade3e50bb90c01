/*
 * Fills three text views of a link panel: the coupon count from the CouponList cached in
 * ContentRepository, a point figure from the member's cardNumber, and a shop name that ShopCache
 * looks up by the member's street. setupLinkView finds its children by id, so it must run after
 * the layout holding them is inflated.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.data.ContentRepository;
import app.data.ShopCache;
import app.coordinate.model.CouponList;
import app.member.MemberInfo;
import app.util.CommonUtils;
import jp.co.rentenor.crewmembersapp.R;

public class LinkView extends LinearLayout {

	public Context context;

	public LinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setupLinkView(final MemberInfo info) {

		CouponList list = ContentRepository.getInstance().listApi;

		// クーポン枚数
		TextView tv = (TextView)findViewById(R.id.tvCouponCount);
		// When the repository holds no list, "0" is shown; otherwise list.count is shown as it is.
		tv.setText( list != null ? list.count : "0" );

		// ポイント残高
		TextView tvPoint = (TextView)findViewById(R.id.tvPointCount);
		String cardNumber = info.cardNumber;
		tvPoint.setText( cardNumber != null && !cardNumber.isEmpty()
				? CommonUtils.formatPrice(cardNumber) : "0" );

		// 店舗
		TextView tvShop = (TextView)findViewById(R.id.shopTextView);
		String street = info.street;
		tvShop.setText( ShopCache.getInstance().getShopName(street) );
	}


}
