/*
 * Tappable row with a label and a check box, standing for one search filter. bind stores the type,
 * value and name, and makes a tap anywhere on the row toggle the box. bindWithClickListener stores
 * only the type and hands clicks to the caller's listener. The getters return whatever the last
 * bind stored.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util.AppConstants;
import jp.co.rentenor.crewmembersapp.R;

/**
 * bind or bindWithClickListener must run before isChecked or setChecked, because checkBox is only set
 * there.
 */
public final class SearchRefineCheckLayout extends RelativeLayout {

	public AppConstants.SearchFilterType type;
	public String value;
	public String name;

	public CheckBox checkBox;

	public SearchRefineCheckLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}

	/**
	 * Viewに内容を設定します。
	 * @param type フィルタタイプ
	 * @param value フィルタ値
	 * @param name フィルタ名
	 * @param isChecked 選択状態
	 */
	public void bind(AppConstants.SearchFilterType type, String value, String name, boolean isChecked) {
		this.type = type;
		this.value = value;
		this.name = name;

		TextView nameTextView = (TextView)findViewById(R.id.checkNameTextView);
		nameTextView.setText(name);

		this.checkBox = (CheckBox)findViewById(R.id.checkCheckBox);
		checkBox.setChecked(isChecked);

		// A view holds one click listener, so each bind replaces the earlier one.
		this.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean checked = checkBox.isChecked();
				checkBox.setChecked(!checked);
			}
		});
	}

	/**
	 * value and name keep whatever an earlier bind left, or null if there was none. Nothing here
	 * toggles the box on a click.
	 */
	public void bindWithClickListener(AppConstants.SearchFilterType type, String name, boolean isChecked, OnClickListener listener) {
		this.type = type;

		TextView nameTextView = findViewById(R.id.checkNameTextView);
		nameTextView.setText(name);

		this.checkBox = findViewById(R.id.checkCheckBox);
		this.checkBox.setChecked(isChecked);
		this.setOnClickListener(listener);
	}

	public CheckBox getCheckBox() {
		return checkBox;
	}

	public String getName() {
		return name;
	}

	public AppConstants.SearchFilterType getType() {
		return type;
	}

	public String getValue() {
		return value;
	}

	public void setChecked(boolean isChecked) {
		// checkBox is only assigned by the two bind methods, so this fails with
		// NullPointerException if neither has run.
		this.checkBox.setChecked(isChecked);
	}

}
