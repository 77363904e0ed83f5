/*
 * Toggles one file's path in the adapter's selection when its row is clicked, updates that row's
 * checkbox in place and recomputes the buttons.
 */
package com.tormelin.browser.iconifiedText;

import android.view.View;

import com.fuchun.reader.R;

class ItemClickListener implements android.view.View.OnClickListener {
    final FileGroupAdapter adapter;
    private final FileEntry item;
    private final FileGroupAdapter.ItemViewHolder holder;

    ItemClickListener(FileGroupAdapter adapter, FileEntry item, FileGroupAdapter.ItemViewHolder holder) {
        this.adapter = adapter;
        this.item = item;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // The checkbox is changed directly instead of redrawing the list; the hint text is cleared
        // in both branches, and refreshButtons then rebuilds the labels and enabled states from
        // the new selection.
        if (adapter.selectedPaths.contains(item.getPath())) {
            holder.checkIcon.setBackgroundResource(R.drawable.checkbox_2_unsel);
            holder.checkHint.setText("");
            adapter.selectedPaths.remove(item.getPath());
        } else {
            holder.checkHint.setText("");
            adapter.selectedPaths.add(item.getPath());
            holder.checkIcon.setBackgroundResource(R.drawable.checkbox_2_sel);
        }
        adapter.refreshButtons();
    }
}
