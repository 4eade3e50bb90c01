/*
 * Builds a vertical list of radio buttons for choosing all areas, one area or one store, and keeps
 * at most one of them checked even though the buttons sit at different nesting depths.
 * setAreaShopData copies the map's keys and values into two lists and calls rebuildItems.
 * rebuildItems creates one row per position: an all-area button, a divider, then one expandable
 * block per area. Every added child passes through addView, where bindRadioButtons walks it
 * recursively and makes this group the checked-change listener of each radio button it finds.
 * onCheckedChanged then unchecks the previous button, records the new one and notifies the
 * SelectionListener.
 */
package jp.co.rentenor.crewmembersapp.activity.coordinate;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import app.coordinate.model.StaffStoreList.AreaKey;
import app.coordinate.model.StaffStoreList.StoreSearch;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;

import net.cachapa.expandablelayout.ExpandableLayout;

public class CoordinateRadioGroup extends LinearLayout implements
    CompoundButton.OnCheckedChangeListener {

  public static final String TAG = CoordinateRadioGroup.class.getSimpleName();

  /**
   * Null until setAreaShopData runs; getItemCount returns 0 while it is null.
   */
  public Map<AreaKey, List<StoreSearch>> areaStoreSearchMap;
  public SelectionListener selectionListener;
  /**
   * The one checked button anywhere in the subtree, or null when none is checked; a plain
   * RadioButton does not uncheck its siblings here, so this field is what enforces single
   * selection.
   */
  public RadioButton checkedRadioButton;
  /**
   * createItemView reads areaList and subItemLists at the same index, pairing the i-th key of the
   * map's keySet with the i-th list of its values.
   */
  public List<AreaKey> areaList;
  public List<List<StoreSearch>> subItemLists;

  /**
   * Ordinals double as row positions: ALL_AREA is position 0, DIVIDER is 1, and AREA's ordinal 2
   * is the first area row.
   */
  public enum ItemType {
    ALL_AREA,
    DIVIDER, AREA
  }

  /**
   * Flips the view's activated state and expands or collapses with animation to match, so the
   * title's activated state always mirrors whether its block is open.
   */
  public static void toggleExpansion(final ExpandableLayout expandableLayout, final View view) {
    view.setActivated(!view.isActivated());

    if (view.isActivated()) {
      expandableLayout.setExpanded(/*expand*/true, /*animate*/true);
    } else {
      expandableLayout.setExpanded(/*expand*/false, /*animate*/true);
    }
  }

  public void setOnCheckedChangeListener(final SelectionListener selectionListener) {
    this.selectionListener = selectionListener;
  }

  public CoordinateRadioGroup(final Context context, final AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * ViewGroup's shorter addView overloads end up here, so children inflated from XML and rows
   * added by rebuildItems are all bound.
   */
  @Override public void addView(final View child, final int index, final ViewGroup.LayoutParams params) {
    super.addView(child, index, params);

    bindRadioButtons(child);
  }

  /**
   * A button without an id gets a generated one so getCheckedRadioButtonId and findViewById can
   * address it. A button that arrives already checked replaces the recorded one, which is
   * unchecked first; that uncheck fires onCheckedChanged with false, which returns at once.
   */
  public final void bindRadioButtons(final View view) {
    if (view instanceof RadioButton) {
      if (view.getId() == View.NO_ID) {
        view.setId(View.generateViewId());
      }
      final RadioButton rb = (RadioButton) view;
      rb.setOnCheckedChangeListener(this);

      if (rb.isChecked()) {
        if (this.checkedRadioButton != null) {
          this.checkedRadioButton.setChecked(false);
        }
        this.checkedRadioButton = rb;
      }

    } else if (view instanceof ViewGroup) {
      final ViewGroup viewGroup = (ViewGroup) view;
      // An area block's buttons sit in its inner container, so they are reached only through this
      // recursion when the block itself is added.
      for (int i = 0; i < viewGroup.getChildCount(); i++) {
        bindRadioButtons(viewGroup.getChildAt(i));
      }
    }
  }

  /**
   * The map must not be null. After the rebuild the new all-area button is checked and recorded,
   * replacing any earlier selection.
   */
  public void setAreaShopData(final Map<AreaKey, List<StoreSearch>> areaStoreSearchMap) {
    this.areaStoreSearchMap = areaStoreSearchMap;

    this.areaList = new ArrayList<>(this.areaStoreSearchMap.keySet());
    this.subItemLists = new ArrayList<>(this.areaStoreSearchMap.values());

    new StringBuilder("::setAreaShopData: ").append(this.areaStoreSearchMap).toString();

    rebuildItems();
  }

  public Map<AreaKey, List<StoreSearch>> getAreaStoreSearchMap() {
    return areaStoreSearchMap;
  }

  public RadioButton getCheckedRadioButton() {
    return this.checkedRadioButton;
  }

  public int getCheckedRadioButtonId() {
    return this.checkedRadioButton == null? View.NO_ID : this.checkedRadioButton.getId();
  }

  public int getItemCount() {
    // Positions for the all-area button and the divider, plus one per area: 3 areas give 5
    // positions, 0 to 4.
    return this.areaStoreSearchMap == null ? 0 : 1 + 1 + this.areaStoreSearchMap.size();
  }

  public void rebuildItems() {
    // checkedRadioButton may still point at a removed button here; binding the new checked
    // all-area row unchecks and replaces it.
    removeAllViews();
    for (int i = 0; i < this.getItemCount(); i++) {
      ItemType type;
      // Positions below the enum's size (0, 1, 2) resolve by ordinal match, so position 2 also
      // becomes AREA; higher positions take the else branch.
      if (i < ItemType.values().length) {
        type = null;
        for (final ItemType candidateType : ItemType.values()) {
          if (candidateType.ordinal() == i) {
            type = candidateType;
            break;
          }
        }
        if (type == null) throw new IllegalArgumentException("Invalid position: " + i);
      } else {
        type = ItemType.AREA;
      }

      final View child = createItemView(type, i);
      addView(child);
    }
  }

  public View createItemView(
      final ItemType type,
      final int position)
  {
    switch (type) {
      case ALL_AREA: {
        // Inflating with this as parent but attachToRoot false yields LinearLayout.LayoutParams,
        // which makes the cast on the next line valid.
        final RadioButton rb = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.card_area_shop_radio_button, this, false);
        final LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) rb.getLayoutParams());
        layoutParams.height = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getContext().getResources().getDisplayMetrics()));
        rb.setLayoutParams(layoutParams);
        rb.setText(getContext().getString(R.string.area_shop_all_area));
        rb.setTypeface(rb.getTypeface(), Typeface.BOLD);
        // Checked before it is added, while no listener is attached, so no selection callback
        // fires; bindRadioButtons then records it as the checked button.
        rb.setChecked(true);
        // A null tag marks the all-area choice; the toolbar reads it as neither area nor shop.
        rb.setTag(null);

        return rb;
      }

      case DIVIDER: {
        final View divider = new View(getContext());
        divider.setLayoutParams(new LayoutParams(
            LayoutParams.MATCH_PARENT,
            ((int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                2,
                getContext().getResources().getDisplayMetrics()))));
        divider.setBackgroundResource(R.color.tab_divider);

        return divider;
      }

      case AREA: {
        // Subtracts AREA's ordinal 2: position 2 gives index 0, position 4 gives index 2.
        final int index = position - type.ordinal();
        final AreaKey areaKey = this.areaList.get(index);
        final List<StoreSearch> storeArray = this.subItemLists.get(index);

        final View areaContainer = LayoutInflater.from(getContext()).inflate(R.layout.item_expandable_area_title, this, false);
        final TextView title = (TextView)       areaContainer.findViewById(R.id.area_title);
        final ExpandableLayout expandable = (ExpandableLayout) areaContainer.findViewById(R.id.expandableLayout);
        final LinearLayout container =    (LinearLayout) areaContainer.findViewById(R.id.store_items_container);

        title.setText(areaKey.areaName); // エリア名
        title.setOnClickListener(v -> toggleExpansion(expandable, v));

        // エリア全体
        final RadioButton areaRadioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.card_area_shop_radio_button, container, false);
        areaRadioButton.setText(getContext().getString(R.string.area_shop_area, areaKey.areaName));
        areaRadioButton.setTag(areaKey); // ★こんな感じでボタンを判別できるようにする
        container.addView(areaRadioButton);

        // 各エリア内の店舗
        for (final StoreSearch storeSearch : storeArray) {
          final RadioButton storeRadioButton = (RadioButton) LayoutInflater.from(getContext()).inflate(R.layout.card_area_shop_radio_button, container, false);
          storeRadioButton.setText(storeSearch.storeName); // 店舗名
          storeRadioButton.setTag(storeSearch); // ★こんな感じでボタンを判別できるようにする
          container.addView(storeRadioButton);
        }

        return areaContainer;
      }

      default: throw new IllegalStateException("Invalid type: " + type);
    }
  }

  /**
   * Uncheck events, including the ones this method causes on the previous button, are ignored. The
   * listener receives the view id, not a row position.
   */
  @Override public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
    if (!isChecked) return;

    if (this.checkedRadioButton != null) {
      this.checkedRadioButton.setChecked(false);
    }
    this.checkedRadioButton = (RadioButton) buttonView;

    if (this.selectionListener != null) {
      this.selectionListener.onSelectionChanged(this, this.checkedRadioButton.getId());
    }
  }

  /**
   * The toolbar also calls this directly with View.NO_ID when it clears the area selection.
   */
  public interface SelectionListener {
    void onSelectionChanged(final CoordinateRadioGroup radioGroup, final int selectedId);
  }
}
