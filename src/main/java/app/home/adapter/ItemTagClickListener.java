package app.home.adapter;

import android.view.View;

/**
 * Forwards a tag tap to the category host with the tag text and the entry's code and title.
 */
public class ItemTagClickListener implements View.OnClickListener {
            public final CategoryRows.CategoryAdapter.CategoryClickListener owner;
            public final String text;
            public final CategoryRows.CategoryAdapter.CategoryItem entry;

            /**
             * The adapter argument is not stored.
             */
            public ItemTagClickListener(CategoryRows.CategoryAdapter adapter, CategoryRows.CategoryAdapter.CategoryClickListener owner, String text, CategoryRows.CategoryAdapter.CategoryItem item) {
                this.owner = owner;
                this.text = text;
                entry = item;
            }

            /**
             * owner.target must be a CategoryRowsListener, or the cast throws ClassCastException.
             */
            @Override
            public void onClick(View view) {
                ((CategoryRowsListener) this.owner.target).host.onCategoryClick(this.text, this.entry.code, this.entry.title);
            }
}
