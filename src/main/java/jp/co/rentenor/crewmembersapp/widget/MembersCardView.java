/*
 * Renders a members card from a MemberInfo: member number, rank label and badge, referral code,
 * point figure, barcode and profile photo. setupMembersCardView decodes the rank from
 * info.issueDate and uses it to pick the badge drawable and the colors of the number, rank and
 * dimmed labels. setBarcode and setPhoto swap images in place. setEnabled is overridden with an
 * empty body, so calls to it leave the enabled state unchanged.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.member.MemberInfo;
import app.util.CommonUtils;
import jp.co.rentenor.crewmembersapp.R;

public class MembersCardView extends RelativeLayout {

	public Context context;
	public Bitmap barcode;
	public Bitmap photo;

	public MembersCardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	// 有効/無効の切り替えを無視する
	@Override
	public void setEnabled(boolean enabled) {
	}

	// ポイント
	public void setPoint(final MemberInfo info) {
		TextView TextView2 = (TextView)findViewById(R.id.TextView2);
		String cardNumber = info.cardNumber;
		TextView2.setText( cardNumber != null && !cardNumber.isEmpty()
				? CommonUtils.formatPrice(cardNumber) : "0" );
	}

	// バーコード
	public void setBarcode(Bitmap barcode) {
		// A different earlier bitmap is detached from the ImageView before recycle(), so the view
		// never draws a recycled bitmap. Passing the same bitmap again skips this step, because
		// recycling it would also break the new image.
		if (this.barcode != null && this.barcode != barcode) {
			ImageView imageView = (ImageView)findViewById(R.id.imageView2);
			imageView.setImageDrawable(null);
			this.barcode.recycle();
			this.barcode = null;
		}
		// A null barcode clears the image and the field.
		ImageView imageView = (ImageView)findViewById(R.id.imageView2);
		imageView.setImageBitmap(barcode);
		this.barcode = barcode;
	}

	// プロフィール画像
	public void setPhoto(Bitmap photo) {
		ImageView imageView = (ImageView)findViewById(R.id.memberImageView);
		// A null photo shows the no-image drawable but leaves the photo field holding its previous
		// bitmap.
		if (photo == null) {
			imageView.setImageResource(R.drawable.common_header_member_noimage);
		} else {
			imageView.setImageBitmap(photo);
			this.photo = photo;
		}
	}

	// メンバーズカードの情報をセットアップする
	public void setupMembersCardView(final MemberInfo info) {

		// With a null info, every label keeps its current text.
		if (info == null)
			return;

		// メンバーズNo.
		String number = info.memberId;
		TextView tv_number = (TextView)findViewById(R.id.TextView19);
		TextView tv_period = (TextView)findViewById(R.id.TextView20);
		// Full-width spaces in the member id become ASCII spaces. A null or empty id shows the
		// not-registered string instead.
		tv_number.setText( !TextUtils.isEmpty(number)
				? number.replaceAll("　"," ") : getContext().getString(R.string.common_notregister_number));

		// ランク
		TextView tv_rank = (TextView)findViewById(R.id.TextView29);
		CommonUtils.MemberRank rank = CommonUtils.MemberRank.fromCode(info.issueDate);
		tv_rank.setText(rank.getLabel(CommonUtils.Language.ENG));

		// 紹介コード
		TextView tv_shoukai = (TextView)findViewById(R.id.TextView31);
		tv_shoukai.setText(info.referralCode);

		ImageView altImage = (ImageView)findViewById(R.id.rankPictureView);
		int colorRes; // TextView color resource id
		int color;
		// Ordinals 1 to 4 each pick a badge and one color, used for the number, the rank and the
		// dimmed labels. Any other ordinal, 0 included, clears the badge and colors the number
		// silver. The rank label then gets the alt highlight color, while colorRes stays silver
		// for the dimmed labels.
		switch (rank.ordinal()) {
		case 1:
			altImage.setBackgroundResource(R.drawable.membercardview_rank2);
			colorRes = R.color.BlueMember;
			tv_number.setTextColor(this.context.getResources().getColor(colorRes));
			color = context.getResources().getColor(colorRes);
			break;
		case 2:
			altImage.setBackgroundResource(R.drawable.membercardview_rank3);
			colorRes = R.color.GoldMember;
			tv_number.setTextColor(this.context.getResources().getColor(colorRes));
			color = context.getResources().getColor(colorRes);
			break;
		case 3:
			altImage.setBackgroundResource(R.drawable.membercardview_rank4);
			colorRes = R.color.BlackMember;
			tv_number.setTextColor(this.context.getResources().getColor(colorRes));
			color = context.getResources().getColor(colorRes);
			break;
		case 4:
			altImage.setBackgroundResource(R.drawable.membercardview_rank5);
			colorRes = R.color.PlatinumMember;
			tv_number.setTextColor(this.context.getResources().getColor(colorRes));
			color = context.getResources().getColor(colorRes);
			break;
		default:
			altImage.setBackgroundResource(0);
			colorRes = R.color.SilverMember;
			tv_number.setTextColor(this.context.getResources().getColor(R.color.SilverMember));
			color = context.getResources().getColor(R.color.membercardview_alttexthilight);
			break;
		}

		tv_rank.setTextColor(color);

		// 薄めの文字スタイル
		applyDimmedStyle(tv_period, colorRes);
		applyDimmedStyle(tv_shoukai, colorRes);

		findViewById(R.id.imageView3).setVisibility(View.GONE);

	}

	// 色リソースを適用し半透明にする
	public final void applyDimmedStyle(TextView tv, int color) {
		// The 0.6 alpha applies to the whole TextView, on top of the color set here.
		tv.setTextColor(context.getResources().getColor(color));
		tv.setAlpha(0.6f);
	}

}
