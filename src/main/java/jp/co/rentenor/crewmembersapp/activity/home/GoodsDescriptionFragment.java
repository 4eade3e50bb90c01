/*
 * Shows a goods detail's info and hashtag list in a vertical list through GoodsDetailAdapter. The
 * fragment also acts as that adapter's DescriptionHost, so rows can render HTML text through
 * setHtmlText. goodsDetail must be assigned before onCreateView, which reads its info and
 * hashTagList.
 */
package jp.co.rentenor.crewmembersapp.activity.home;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.home.adapter.GoodsDetailAdapter;
import app.coordinate.model.GoodsDetail;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.activity.RenteNorFragment;
import jp.co.rentenor.crewmembersapp.widget.RenteNorToolbar;

public class GoodsDescriptionFragment extends RenteNorFragment implements GoodsDetailAdapter.DescriptionHost {

    public static final String TAG = GoodsDescriptionFragment.class.getSimpleName();

    public RecyclerView descriptionList;
    public GoodsDetailAdapter descriptionAdapter;
    public GoodsDetail goodsDetail;

    @Override
    public void setPanelVisible(boolean isVisible) {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.GOODS_DESCRIPTION, false, true);
    }

    @Override
    public void loadPage(String url, String title) {
    }

    @Override
    public void onAction() {
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_goods_description;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.descriptionList = (RecyclerView) this.rootView.findViewById(R.id.rankingList);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        this.descriptionAdapter = new GoodsDetailAdapter(this, goodsDetail.info, goodsDetail.hashTagList);
        this.descriptionList.setLayoutManager(manager);
        this.descriptionList.setAdapter(this.descriptionAdapter);
        this.descriptionAdapter.descriptionHost = this;
        return this.rootView;
    }

    @Override
    public void reload() {
        getNanoActivity().setToolbarAndNavState(this, RenteNorToolbar.ToolbarState.GOODS_DESCRIPTION, false, true);
    }

    /**
     * Renders a limited HTML string into textView, keeping only links and line breaks. Line breaks
     * become <br>, then every tag other than a and br is stripped: "<p>Hi</p>\r\nBye" becomes
     * "Hi<br>Bye". The \r\n turns into a single <br> because that alternative matches before the
     * lone \r can.
     */
    public void setHtmlText(TextView textView, String html, boolean disableUnderline) {
        textView.setMovementMethod(new UrlLinkMovementMethod());
        html = html.replaceAll("\n|\r\n|\r", "<br>");
        html = html.replaceAll("<(?!(a |/a>|br|/br)).*?>", "");
        // The cast relies on Html.fromHtml returning a spannable result, so spans can be added to
        // it afterwards.
        Spannable text = (Spannable) Html.fromHtml(html);
        if (disableUnderline) {
            // Each URL span gets an overlapping span over the same range that turns the underline
            // off, while the URL span stays in place.
            for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
                text.setSpan(new UnderlineSpan() {
                    @Override
                    public void updateDrawState(TextPaint textPaint) {
                        textPaint.setUnderlineText(false);
                    }
                }, text.getSpanStart(span), text.getSpanEnd(span), 0);
            }
        }
        // Links take the text's default colour, so they read like body text.
        textView.setLinkTextColor(textView.getTextColors().getDefaultColor());
        String message = "setTextViewBody spanned=" + text;
        textView.setText(text);
    }
}
