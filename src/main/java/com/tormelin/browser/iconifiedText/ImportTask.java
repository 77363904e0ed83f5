/*
 * Imports the selected paths into the bookshelf on a background thread, then clears the selection
 * and asks the browser to reload and update.
 */
package com.tormelin.browser.iconifiedText;

import com.tormelin.bookshelf.BookShelfItems;

class ImportTask implements Runnable {
    final FileGroupAdapter adapter;

    ImportTask(FileGroupAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void run() {
        if (adapter.selectedPaths.size() > 0) {
            BookShelfItems.importBooks(adapter.selectedPaths);
            adapter.selectedPaths.clear();
            // The bookshelf paths are reloaded before the UI update, so the redrawn rows show the
            // new imports.
            adapter.browser.loadBookshelfPaths();
            adapter.browser.updateOnUiThread(1);
        }
    }
}
