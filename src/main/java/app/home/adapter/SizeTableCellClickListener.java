/*
 * Forwards a cell tap to another size table by selecting the cell at the tapped point there.
 * SizeTableAdapter registers it on the customer table to mirror taps onto the main table.
 */
package app.home.adapter;

import android.graphics.Point;
import android.view.View;

import jp.co.rentenor.crewmembersapp.widget.SizeTableView;

public final class SizeTableCellClickListener implements SizeTableView.OnCellClickListener {
    public final SizeTableView tableView;
    public SizeTableCellClickListener(SizeTableView tableView) {
        this.tableView = tableView;
    }

    @Override
    public final void onCellClick(View view, Point point) {
        tableView.selectCell(point);
    }
}
