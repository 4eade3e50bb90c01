package app.home.adapter;

import android.view.View;

/**
 * Forwards a tag tap to the category host with the tag text and the entry's code (description)
 * and title.
 */
public class ItemTagClickListener implements View.OnClickListener {
            public final CategoryAdapter.CategoryRows.CategoryRowBinding owner;
            public final String text;
            public final CategoryAdapter.CategoryRows.CategoryRowItem entry;

            /**
             * The adapter argument is not stored.
             */
            public ItemTagClickListener(CategoryAdapter adapter, CategoryAdapter.CategoryRows.CategoryRowBinding owner, String text, CategoryAdapter.CategoryRows.CategoryRowItem item) {
                this.owner = owner;
                this.text = text;
                entry = item;
            }

            /**
             * owner.listener must be a SelectionHolder, or the cast throws ClassCastException.
             */
            @Override
            public void onClick(View view) {
                ((SelectionHolder) this.owner.listener).target.onCategoryPicked(this.text, this.entry.description, this.entry.title);
            }
}
