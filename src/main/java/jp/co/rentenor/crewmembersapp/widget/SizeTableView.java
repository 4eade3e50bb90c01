/*
 * Builds a size chart from a grid of label and image entries, and tracks which column or
 * row-and-column cross is highlighted. buildTable fills cellRows with one list of views per table
 * row and tags every view with its Point(column, row). Clicks and selectCell both read and replace
 * selectedCell: y == -1 marks a whole-column selection, and any other y marks a cross. Both paths
 * clear the previous highlight before setting the new one.
 */
package jp.co.rentenor.crewmembersapp.widget;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.util.ImageLoader;

import java.util.ArrayList;

import com.talbeza.android.abfsdk.R;

/**
 * サイズ表を表示するWidget。
 */
public class SizeTableView extends LinearLayout {

    public interface OnCellClickListener {
        /**
         * サイズ表のセルが選択されたことを通知します。
         *
         * @param view   選択されたViewインスタンス
         * @param point  選択されたセルの位置
         */
        void onCellClick(View view, Point point);
    }

    public static class CellInfo {
        public String label;
        public String imageUrl;
    }

    /**
     * Last selection: (x, -1) after selectCell, or the tagged (column, row) of the last clicked
     * cell; null until the first selection.
     */
    public Point selectedCell;
    /**
     * Index 0 is the header row. Each inner list holds that row's label view followed by its cell
     * title views, so a Point's x indexes straight into it.
     */
    public ArrayList<ArrayList<View>> cellRows = new ArrayList<>();
    public OnCellClickListener cellClickListener;

    public SizeTableView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SizeTableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /** CELLINFOテーブルに対して与えられたセルをそのカラムに属するもの全部を選択状態にする*/
    public final void setColumnSelected(Point selectedCell, boolean isSelected) {
        // Rows shorter than the column index are skipped, so a column past a row's end leaves that
        // row unchanged.
        for (int i = 0; i < cellRows.size(); i++) {
            // カラムをたどっていく
            ArrayList<View> currentRowSet = cellRows.get(i);
            if (currentRowSet.size() > selectedCell.x) {
                currentRowSet.get(selectedCell.x).setSelected(isSelected);
            }
        }
    }

    /** CELLINFOテーブルに対して与えられた条件の行・列に対して選択状態もしくは解除する */
    public final void setCellSelected(Point selectedCell, boolean isSelected) {
        if (selectedCell == null) {
            return;
        }

        // For Point(2, 3), every view in row 3 is set, and in each other row only the view at
        // index 2, drawing a cross through the chosen cell.
        for (int i = 0; i < cellRows.size(); i++) {
            ArrayList<View> currentRow = cellRows.get(i);

            if (i == selectedCell.y) {
                // 選択したセルが入っている行はまるごと選択状態にする
                for (int j = 0; j < currentRow.size(); j++) {
                    currentRow.get(j).setSelected(isSelected);
                }
                // checkableに関しては個別に変更する
                if (currentRow.size() > selectedCell.x && currentRow.get(selectedCell.x) instanceof Checkable) {
                    Checkable checkable = (Checkable) currentRow.get(selectedCell.x);
                    checkable.setChecked(isSelected);
                }
            }
            else {
                if (currentRow.size() > selectedCell.x) {
                    // それ以外は選択したセルのカラムに属するものの状態を変更する
                    currentRow.get(selectedCell.x).setSelected(isSelected);
                }
            }
        }
    }

    /**
     * 指定されたセルのカラムを選択状態にする
     */
    public void selectCell(Point selectedCell) {
        if (selectedCell == null)
            return;
        // 前回選択位置の選択状態を戻す
        if (this.selectedCell != null && this.selectedCell.y == -1) {
            // カラムが選択されていた場合はカラムの選択状態を解除
            setColumnSelected(this.selectedCell, false);
        }
        else {
            // セルが選択されていた場合はセルの選択状態を解除
            setCellSelected(this.selectedCell, false);
        }

        setColumnSelected(selectedCell, true);
        // Stored with y = -1 so the next clear knows to undo a column rather than a cross.
        this.selectedCell = new Point(selectedCell.x, -1);
    }

    /**
     * サイズ表をわりあて。
     *
     * @param cellInfoSet わたすセルの内容。0番目はラベル列を意味する
     * @param show_selectedCell
     */
    public void buildTable(ArrayList<ArrayList<CellInfo>> cellInfoSet, boolean show_selectedCell) {
        // Row 0 of cellInfoSet fills the header already present in this layout. Each later row
        // inflates a new row view and appends it after the existing children.
        for (int y = 0; y < cellInfoSet.size(); y++) {
            ArrayList<CellInfo> rowModel = cellInfoSet.get(y);
            ArrayList<View> row = new ArrayList<>();

            if (y == 0) {
                // 1行目 ヘッダー部を生成
                LinearLayout headerRow = (LinearLayout) findViewById(R.id.size_table_header);
                row.add(headerRow.findViewById(R.id.label));
                for (CellInfo cellInfo : rowModel) {
                    View headingCell = LinearLayout.inflate(getContext(), R.layout.layout_size_table_header_cell, null);
                    TextView headingTextView = (TextView) headingCell.findViewById(R.id.title);
                    headingTextView.setText(cellInfo.label);

                    // Width 0 with weight 1 makes every heading cell take an equal share of the
                    // row; -1 is MATCH_PARENT for the height. Data cells use the same params, so
                    // the columns line up.
                    LinearLayout.LayoutParams clp = new LayoutParams(0, -1);
                    clp.weight = 1;

                    headerRow.addView(headingCell, clp);

                    row.add(headingCell.findViewById(R.id.title));
                }
                cellRows.add(row);
            }
            else {
                // 2行目以降はセルを生成
                View rowView = LinearLayout.inflate(getContext(), show_selectedCell ? R.layout.layout_size_table_row_featuring : R.layout.layout_size_table_row, null);
                LinearLayout rowLayout = (LinearLayout) rowView.findViewById(R.id.body_row);
                for (int x = 0; x < rowModel.size(); x++) {
                    CellInfo cellInfo = rowModel.get(x);
                    // The first entry of each data row is not a cell. It fills the row's built-in
                    // label and, with show_selectedCell, also supplies the imageUrl loaded into
                    // the row's image.
                    if (x == 0) {
                        // ラベル先頭列
                        TextView labelCell = (TextView) rowLayout.findViewById(R.id.label);
                        labelCell.setText(cellInfo.label);
                        if (show_selectedCell) {
                            LoadingImageView imageView = (LoadingImageView) rowLayout.findViewById(R.id.selected_image);
                            imageView.findViews();

                            // The load is posted to the current thread's looper, so it runs after
                            // buildTable returns rather than during inflation.
                            Handler h = new Handler();
                            h.post(() -> {
                                ImageLoader il = ImageLoader.getInstance(getContext());
                                il.loadImage(cellInfo.imageUrl, imageView);
                            });
                        }
                        row.add(labelCell);
                    }
                    else {
                        View cell = LinearLayout.inflate(getContext(), R.layout.layout_size_table_cell, null);
                        TextView tv = (TextView) cell.findViewById(R.id.title);
                        tv.setText(cellInfo.label);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
                        lp.weight = 1;
                        rowLayout.addView(cell, lp);
                        row.add(cell.findViewById(R.id.title));

                    }
                }

                addView(rowView);
                cellRows.add(row);
            }
        }

        // すべての行に対し、セルをクリックした場合の挙動を決める
        for (int j = 0; j < cellRows.size(); j++) {
            ArrayList<View> r = cellRows.get(j);
            for (int i = 0; i < r.size(); i++) {

                View cell = r.get(i);
                cell.setTag(new Point(i, j));

                cell.setOnClickListener(view -> {
                    Point selected = (Point) view.getTag();

                    // Clicking the already-selected cell does nothing and does not notify the
                    // listener. A column selection (x, -1) never equals a tag, so any click inside
                    // that column goes through.
                    if (selected.equals(selectedCell))
                        return;

                    if (cellClickListener != null)
                        cellClickListener.onCellClick(view, selected);

                    // 選択状態を更新
                    updateSelection(selected);

                    this.selectedCell = selected;
                });
            }
        }

        invalidate();
    }

    /** 選択された行および列を更新 */
    public final void updateSelection(Point selected) {
        // Clears the previous highlight by the same y == -1 rule as selectCell. With no previous
        // selection, setCellSelected returns early on null.
        if (selectedCell != null && selectedCell.y == -1) {
            // カラムが選択されていた場合はカラムの選択状態を解除
            setColumnSelected(selectedCell, false);
        }
        else {
            // セルが選択されていた場合はセルの選択状態を解除
            setCellSelected(selectedCell, false);
        }

        setCellSelected(selected, true);
    }

    @Override
    public void onDetachedFromWindow() {
        // Dropping the row lists releases the cell views. From then on, the selection methods find
        // no rows and change nothing.
        super.onDetachedFromWindow();

        // 行を破棄
        cellRows.clear();
    }

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.cellClickListener = listener;
    }
}
