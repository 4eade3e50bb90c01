/*
 * A filter bar with gender, size and area tabs; each tab opens a selection panel through a
 * MotionLayout transition and each Done button closes it. A choice is committed only when the
 * transition to the closed state completes: onClick stores the clicked view's id in
 * pendingClickId, and onTransitionCompleted reads it, compares the group's check with the saved
 * id, then updates the label, filter visibility and the fragment's request before reloading.
 * Opening a tab first restores the saved selection, so changes left unconfirmed are dropped.
 * motionLayout, the three groups and the saved ids are assigned by the fragment after
 * construction, and the click and transition handlers depend on that wiring.
 */
package jp.co.rentenor.crewmembersapp.activity.coordinate;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.constraintlayout.motion.widget.MotionLayout;

import app.coordinate.model.StaffStoreList.AreaKey;
import app.coordinate.model.StaffStoreList.StoreSearch;

import java.util.List;
import java.util.Map;

import jp.co.rentenor.crewmembersapp.R;
import jp.co.rentenor.crewmembersapp.data.goods.RequestStaffList;

public class CoordinateSearchToolbar extends FrameLayout implements View.OnClickListener, MotionLayout.TransitionListener {

  public View genderHeader;
  public View sizeHeader;
  public View areaHeader;

  public ViewGroup filterContainer;

  public TextView sizeLabel;
  public TextView genderLabel;
  public TextView areaLabel;
  public TextView caseCountLabel;

  public MotionLayout motionLayout;

  public SearchChangedListener searchListener;
  public CoordinateRadioGroup areaRadioGroup;
  public RadioGroup sizeGroup;
  public RadioGroup genderGroup;
  public View cancelButton;
  public View closeButton;
  public View applyButton;

  /**
   * -1 means no click is waiting; it is reset after every arrival at the closed state.
   */
  public int pendingClickId = -1;

  /**
   * Ids of the last committed selections, compared with each group's current check on close to
   * decide whether anything changed.
   */
  public int savedGenderId;
  public int savedSizeId;
  public int savedAreaId;
  public Context context;

  /**
   * Carries no methods; the listener is cast to CoordinateStaffListFragment wherever it is used.
   */
  public interface SearchChangedListener {
  }

  public CoordinateSearchToolbar(final Context context, final AttributeSet attrs) {
    super(context, attrs);

    this.context = context;

    LayoutInflater.from(context).inflate(R.layout.include_coordinate_search_toolbar, this, true);

    this.genderHeader = findViewById(R.id.genderTab);
    this.sizeHeader   = findViewById(R.id.sizeTab);
    this.areaHeader   = findViewById(R.id.areaTab);

    this.genderHeader.setOnClickListener(this);
    this.sizeHeader.setOnClickListener(this);
    this.areaHeader.setOnClickListener(this);

    this.filterContainer = (ViewGroup) findViewById(R.id.filterContainer);

    this.areaLabel      = (TextView) findViewById(R.id.areaLabel);
    this.genderLabel    = (TextView) findViewById(R.id.genderLabel);
    this.sizeLabel      = (TextView) findViewById(R.id.sizeLabel);

    this.caseCountLabel = (TextView) findViewById(R.id.caseCountLabel);

    // The all-area label built here is the exact text the filter-visibility checks compare against
    // to tell whether an area filter is active.
    this.areaLabel.setText(this.context.getString(R.string.search_filter_postfix, context.getString(R.string.area_shop_all_area), " "));
    this.genderLabel.setText(this.context.getString(R.string.search_filter_postfix, context.getString(R.string.search_filter_all), " "));
    this.sizeLabel.setText(this.context.getString(R.string.search_filter_all));
  }

  @Override public void onClick(final View v) {
    this.pendingClickId = v.getId();

    switch (v.getId()) {
      case R.id.genderTab: {
        // Restores the saved choice so edits abandoned in an earlier opening of the panel do not
        // carry over.
        this.genderGroup.check(this.savedGenderId);
        this.motionLayout.transitionToState(R.id.genderSelect);
        break;
      }
      case R.id.sizeTab: {
        this.sizeGroup.check(this.savedSizeId);
        this.motionLayout.transitionToState(R.id.sizeSelect);
        break;
      }
      case R.id.areaTab: {
        // NO_ID means no area was saved; the else branch then clears any current check and reports
        // NO_ID to the group's listener.
        if (this.savedAreaId != View.NO_ID) {
          final View view = this.areaRadioGroup.findViewById(this.savedAreaId); // 直下に無いかもしれないので ViewGroup.findViewById() を用いている
          if (view instanceof RadioButton) {
            ((RadioButton) view).setChecked(true);
          }

        } else {
          if (this.areaRadioGroup.getCheckedRadioButton() != null) {
            this.areaRadioGroup.getCheckedRadioButton().setChecked(false);
            // setChecked(false) reaches onCheckedChanged with false, which returns early, so the
            // field must be cleared by hand.
            this.areaRadioGroup.checkedRadioButton = null;
            if (this.areaRadioGroup.selectionListener != null) {
              this.areaRadioGroup.selectionListener.onSelectionChanged(this.areaRadioGroup, View.NO_ID);
            }
          }
        }
        this.motionLayout.transitionToState(R.id.areaSelect);
        break;
      }

      // Done buttons only start the close; the chosen value is applied in onTransitionCompleted
      // once the closed state is reached.
      case R.id.genderDoneButton:
      case R.id.sizeDoneButton:
      case R.id.areaDoneButton: {
        this.motionLayout.transitionToState(R.id.closed);
        break;
      }
    }
  }

  @Override public void onTransitionChange(final MotionLayout motionLayout, final int startId, final int endId, final float progress) {

  }

  @Override public void onTransitionCompleted(final MotionLayout motionLayout, final int currentId) {

    // Arrivals at the select states are ignored; only closing commits.
    if (currentId == R.id.closed) {

      switch (this.pendingClickId) {
        case R.id.genderDoneButton: {
          final int currentGenderId = this.genderGroup.getCheckedRadioButtonId();
          if (currentGenderId != this.savedGenderId) {
            this.savedGenderId = currentGenderId;
            this.genderLabel.setText(this.context.getString(R.string.search_filter_postfix, ((RadioButton) this.genderGroup.findViewById(currentGenderId)).getText(), ""));

            // The filter container shows when any one filter is not at "all": gender not radioAll,
            // area label not the all-area text, or size not radioAll.
            setFilterVisible(this.savedGenderId != R.id.radioAll
                || !TextUtils.equals(this.areaLabel.getText(), this.context.getString(R.string.search_filter_postfix, getContext().getString(R.string.area_shop_all_area), " "))
                || this.savedSizeId != R.id.radioAll);

            if (this.searchListener != null) {
              // The enum constant is looked up from the label text with " |" removed; valueOf
              // throws IllegalArgumentException when no constant has that name.
              final RequestStaffList.StaffGender gender = RequestStaffList.StaffGender.valueOf(this.genderLabel.getText().toString().replace(" |", ""));
              final CoordinateStaffListFragment fragment = (CoordinateStaffListFragment) this.searchListener;
              final String message = "::onCoordinateSearchGenderChanged: gender = [" + gender + "]";
              fragment.request.gender = gender;
              fragment.reloadFromStart();
            }
          }
          break;
        }
        case R.id.sizeDoneButton: {
          final int currentSizeId = this.sizeGroup.getCheckedRadioButtonId();
          if (currentSizeId != this.savedSizeId) {
            this.savedSizeId = currentSizeId;
            this.sizeLabel.setText(((RadioButton) this.sizeGroup.findViewById(currentSizeId)).getText());

            setFilterVisible(this.savedGenderId != R.id.radioAll
                || !TextUtils.equals(this.areaLabel.getText(), this.context.getString(R.string.search_filter_postfix, getContext().getString(R.string.area_shop_all_area), " "))
                || this.savedSizeId != R.id.radioAll);

            if (this.searchListener != null) {
              final String sizeText = this.sizeLabel.getText().toString().replace(" |", "").replace("cm", "");

              String sizeFrom = null;
              String sizeTo   = null;
              final int splitIndex = sizeText.indexOf('\u301c');

              if (splitIndex == -1) {
                sizeFrom = null;
                sizeTo   = null;
              } else if (splitIndex == 0){
                sizeFrom = null;
                sizeTo   = sizeText.substring(splitIndex + 1);
              } else if (splitIndex == sizeText.length() - 1){
                sizeFrom = sizeText.substring(0, splitIndex);
                sizeTo   = null;
              } else {
                sizeFrom = sizeText.substring(0, splitIndex);
                sizeTo   = sizeText.substring(splitIndex + 1);
                // Only a range with both ends rewrites the label, through the size_range_from_to
                // format.
                this.sizeLabel.setText(this.context.getString(R.string.size_range_from_to, sizeFrom, sizeTo));
              }

              final CoordinateStaffListFragment fragment = (CoordinateStaffListFragment) this.searchListener;
              fragment.request.dateTo   = sizeFrom;
              fragment.request.dateFrom = sizeTo;
              fragment.reloadFromStart();
            }
          }
          break;
        }
        case R.id.areaDoneButton: {
          final int currentAreaId = this.areaRadioGroup.getCheckedRadioButtonId();
          if (currentAreaId != this.savedAreaId) {
            this.savedAreaId = currentAreaId;
            final RadioButton rb = this.areaRadioGroup.getCheckedRadioButton();
            // The tag says which kind of button was chosen: AreaKey for an area-wide button,
            // StoreSearch for a store, null for all areas.
            final Object tag = rb.getTag();
            this.areaLabel.setText(this.context.getString(R.string.search_filter_postfix, rb.getText(), " "));

            setFilterVisible(this.savedGenderId != R.id.radioAll
                || !TextUtils.equals(this.areaLabel.getText(), this.context.getString(R.string.search_filter_postfix, getContext().getString(R.string.area_shop_all_area), " "))
                || this.savedSizeId != R.id.radioAll);

            if (this.searchListener != null) {
              String area = null;
              String shop = null;
              // For an area only the area code is set, for a store only the store code, and for
              // all areas both stay null.
              if (tag instanceof AreaKey) {
                area = ((AreaKey)tag).area;
              } else if (tag != null) {
                shop = ((StoreSearch)tag).store;
              }

              final CoordinateStaffListFragment fragment = (CoordinateStaffListFragment) this.searchListener;
              fragment.request.keyword = area;
              fragment.request.sort    = shop;
              fragment.reloadFromStart();
            }
          }
          break;
        }
      }

      // Runs on every arrival at the closed state, including closes started by the back key, so a
      // stale id never commits later.
      this.pendingClickId = -1;
    }
  }

  public final void setFilterVisible(final boolean visible) {
    this.filterContainer.setVisibility(visible? View.VISIBLE : View.GONE);
  }

  @Override public void onTransitionStarted(final MotionLayout motionLayout, final int startId, final int endId) {
  }

  public void setCaseMatch(final int matchCount) {
    this.caseCountLabel.setText(getContext().getString(R.string.search_case, matchCount));
  }

  @Override public void onTransitionTrigger(final MotionLayout motionLayout, final int startId, final boolean rightSide, final float progress) {
  }

  public void setOnSearchChangedListener(final SearchChangedListener searchListener) {
    this.searchListener = searchListener;
  }

  /**
   * Fills the area list only while it has no data, so later page responses do not rebuild the rows
   * and reset the user's area choice.
   */
  public void setStoreDataIfNeed(final Map<AreaKey, List<StoreSearch>> areaStores) {
    final Map<AreaKey, List<StoreSearch>> map = this.areaRadioGroup.getAreaStoreSearchMap();
    if (map == null || map.isEmpty()) {
      this.areaRadioGroup.setAreaShopData(areaStores);
      // After a rebuild the all-area button is checked, so its generated id becomes the saved area
      // id.
      this.savedAreaId = this.areaRadioGroup.getCheckedRadioButtonId();
    }
  }
}
