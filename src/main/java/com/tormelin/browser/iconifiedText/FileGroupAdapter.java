/*
 * Scans external storage in the background for recently changed book files and shows them in a
 * sectioned list grouped by age, with checkboxes for choosing which to import or delete. startScan
 * stamps scanTime and submits one DirScanTask for the storage root. Each task lists its directory,
 * puts qualifying files into the day, week or month group, and submits a new task for every
 * subdirectory that shouldScan lets through the filter chain. The pool threads append to the
 * shared group lists at the same time, so additions go through addItem's lock. The selection is a
 * list of paths in selectedPaths: ItemClickListener and setFilterMode change it, ImportTask
 * consumes it, and refreshButtons recomputes the import, delete and select-all buttons from it and
 * the bookshelf after each change. Rows and headers read sections from groups, using the section
 * position as the key.
 */
package com.tormelin.browser.iconifiedText;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.ApplicationInit;
import com.tormelin.AppConfig;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.common.view.SectionedListAdapter;
import com.fuchun.reader.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class FileGroupAdapter extends SectionedListAdapter {
    /**
     * Passed as both the core and the maximum pool size, so directory tasks beyond six running
     * ones wait in taskQueue, which has no capacity bound.
     */
    private static final int maxThreads = 6;
    /**
     * Root of external storage with a trailing slash; filter paths are built by appending names to
     * it, so they compare against getAbsolutePath and getParent values, which carry no trailing
     * slash.
     */
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    // 1000 * 60 * 60 * 24
    private final float oneDayMillis = 86400000f;
    private final int kbSize = 1024;
    // 10 * 1024;
    private final int minFileSize = 10240;
    // 1000 * 60 * 60 * 24 * 30;
    private final float oneMonthMillis = 2592000000f;
    // 1000*60*60*24*7;
    private final float oneWeekMillis = 604800000f;
    // 1000 * 60 * 60 * 24 * 1;
    private final float dayThresholdMillis = 86400000f;
    private final int highlightColor = 0x00ff00ff;
    private Button selectAllButton;
    private Button deleteButton;
    private Button importButton;
    /**
     * Paths of checked files, changed by row clicks and setFilterMode and read and cleared by
     * ImportTask on its own thread.
     */
    ArrayList<String> selectedPaths = new ArrayList<String>();

    /**
     * Read here only by startScan, which does nothing while it is true, and by isLoading.
     */
    volatile boolean loading = false;
    // 开始扫描文件的时间点
    long scanTime;
    /**
     * Created once in the constructor; after stopScan calls shutdownNow this same instance stays
     * shut down.
     */
    ThreadPoolExecutor scanExecutor = null;

    /**
     * Entries walked by allSelected, allImported and setFilterMode; nothing in this class assigns
     * it, and setFilterMode skips it while it is null.
     */
    ArrayList<FileEntry> scannedFiles = null;
    /**
     * 1 selects every importable file, 2 clears the selection; any other value is stored without
     * changing the selection.
     */
    private int filterMode = 0;
    /** 操作主界面 */
    FileBrowser browser;

    View headerView;

    Handler handler = new ScanHandler(this);

    /**
     * Sections shown by the list, looked up by section position as a key rather than by index.
     */
    SparseArrayCompat<com.tormelin.browser.filebrowser.TitledList<FileEntry>> groups = new SparseArrayCompat<com.tormelin.browser.filebrowser.TitledList<FileEntry>>(3);

    /**
     * Age buckets filled by DirScanTask; each qualifying file goes into exactly one of them, so
     * removeItem can try all three.
     */
    com.tormelin.browser.filebrowser.TitledList<FileEntry> dayGroup = new com.tormelin.browser.filebrowser.TitledList<FileEntry>("一天以内");
    com.tormelin.browser.filebrowser.TitledList<FileEntry> weekGroup = new com.tormelin.browser.filebrowser.TitledList<FileEntry>("一周以内");
    com.tormelin.browser.filebrowser.TitledList<FileEntry> monthGroup = new com.tormelin.browser.filebrowser.TitledList<FileEntry>("一月以内");

    /**
     * Filter results: flagReject stops the chain and excludes the directory, flagMatch stops the
     * chain and includes it, flagAccept lets the next filter decide.
     */
    private final byte flagReject = 1;
    private final byte flagAccept = 0;
    private final byte flagMatch = 0x10;
    private List<Filter> filters;
    private LinkedBlockingQueue<Runnable> taskQueue;

    /**
     * Filters are built before the executor exists, because every DirScanTask calls shouldScan.
     */
    public FileGroupAdapter(FileBrowser browser) {
        this.browser = browser;
        taskQueue = new LinkedBlockingQueue<Runnable>();
        initFilters();
        scanExecutor = new ScanExecutor(this, maxThreads, maxThreads, 0L, TimeUnit.MILLISECONDS, taskQueue);
    }

    /**
     * Must run before refreshButtons, which uses all three buttons directly.
     */
    public void setButtons(Button selectAll, Button deleteBtn, Button importBtn) {
        this.selectAllButton = selectAll;
        this.deleteButton = deleteBtn;
        this.importButton = importBtn;
    }

    public void setHeaderView(View header) {
        this.headerView = header;
    }

    /**
     * scanTime is taken again on each call, so ages within a scan are measured from its start;
     * when storage is not mounted nothing is queued, though the header is still shown.
     */
    public void startScan() {
        if (loading) {
            return;
        }

        if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
        this.scanTime = System.currentTimeMillis();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            scanExecutor.execute(new DirScanTask(Environment.getExternalStorageDirectory().getAbsoluteFile()));
        }
    }

    /**
     * purge drops cancelled queued tasks, then shutdownNow interrupts running tasks and discards
     * the rest of the queue; tasks still running may then have their execute calls rejected, which
     * DirScanTask catches.
     */
    public final void stopScan() {
        scanExecutor.purge();
        scanExecutor.shutdownNow();
    }

    /**
     * Locks on the list itself because several pool threads append to the same age group at once.
     */
    public final <E> void addItem(java.util.List<E> list, E item) {
        synchronized (list) {
            list.add(item);
        }
    }

    /**
     * The chain stops at the first enabled filter that rejects or matches, so a directory excluded
     * by an earlier filter never reaches later ones.
     */
    private void initFilters() {
        filters = new LinkedList<Filter>();
        filters.add(new HiddenFileFilter("."));
        // The whole lowercased name must match, so it may hold only word characters and spaces
        // around one of these words: "imagecache" and "my_music" are rejected, while "temp-files"
        // is not, because '-' is outside the class.
        filters.add(new RegexNameFilter("([\\w \\d]*)(image|cache|temp|video|music)([\\w \\d]*)"));
        filters.add(new ExactPathFilter(rootPath + "xiami"));
        filters.add(new ExactPathFilter(com.tormelin.changdulib.util.storage.PathUtils.buildPath("")));
        filters.add(new ExactPathFilter(rootPath + "Android"));
        filters.add(new ExactPathFilter(rootPath + "alipay"));
        filters.add(new ExactPathFilter(rootPath + "baidu"));
        filters.add(new ExactPathFilter(rootPath + "DCIM"));
        // Among the children of rootPath + "tencent", only directories whose full path matches the
        // QQ…file_recv pattern are scanned; every other child of that folder is rejected.
        filters.add(new ParentRegexFilter(rootPath + "tencent/QQ\\w*file_recv", rootPath + "tencent"));
    }

    /**
     * Classifies one directory as flagAccept, flagReject or flagMatch.
     */
    interface FileMatcher {
        public byte classify(String fileName, String filePath, String fileParent);
    }

    /**
     * Starts from flagAccept and returns false only when an enabled filter rejects; disabled
     * filters leave result untouched, and since any earlier reject or match would have ended the
     * loop, the carried value is then flagAccept. Example: for rootPath + "DCIM" the name checks
     * accept, then the DCIM path filter rejects, so the method returns false.
     */
    final boolean shouldScan(File file) {
        final String fileName = file.getName();
        final String parent = file.getParent();
        final String filePath = file.getAbsolutePath();
        byte result = flagAccept;
        for (Filter filter : filters) {
            if (filter.enabled && ((result = filter.classify(fileName, filePath, parent)) == flagReject || result == flagMatch)) {
                break;
            }
        }
        return result != flagReject;
    }

    /**
     * enabled is volatile because all pool threads share the filters, and ExactPathFilter turns
     * itself off from whichever thread finds its path.
     */
    abstract class Filter implements FileMatcher {
        String pattern;
        volatile boolean enabled = true;

        public Filter(String pattern) {
            this.pattern = pattern;
        }
    }

    class PrefixFilter extends Filter {
        public PrefixFilter(String pattern) {
            super(pattern);
        }

        @Override
        public byte classify(String fileName, String filePath, String fileParent) {
            // Reports a match, not a rejection; subclasses decide what a match means.
            return fileName.startsWith(pattern) ? flagMatch : flagAccept;
        }
    }

    final class HiddenFileFilter extends PrefixFilter {

        public HiddenFileFilter(String pattern) {
            super(pattern);
        }

        @Override
        public byte classify(String fileName, String filePath, String fileParent) {
            // Turns a leading-dot match into a rejection, so hidden directories such as
            // ".thumbnails" are not descended into.
            return super.classify(fileName, filePath, fileParent) == flagMatch ? flagReject : flagAccept;
        }
    }

    final class ExactPathFilter extends Filter {
        public ExactPathFilter(String pattern) {
            super(pattern);
        }

        @Override
        public byte classify(String fileName, String filePath, String fileParent) {
            byte result = flagAccept;
            // Once its single path is found the filter disables itself, since no other directory
            // has the same absolute path; shouldScan then skips it.
            if (pattern.equals(filePath)) {
                result = flagReject;
                enabled = false;
            }
            return result;
        }
    }

    final class RegexNameFilter extends Filter {
        Pattern compiled = null;

        public RegexNameFilter(String pattern) {
            super(pattern);
        }

        @Override
        public byte classify(String fileName, String filePath, String fileParent) {
            // String.matches compiles the pattern on each call and requires the whole lowercased
            // name to match.
            return fileName.toLowerCase().matches(pattern) ? flagReject : flagAccept;
        }
    }

    final class ParentRegexFilter extends Filter {
        String parentPath;

        public ParentRegexFilter(String pattern, String parent) {
            super(pattern);
            this.parentPath = parent;
        }

        @Override
        public byte classify(String fileName, String filePath, String fileParent) {
            byte result = flagAccept;
            // Only direct children of parentPath are judged; the full path must match, so the
            // pattern built from rootPath applies from the storage root on.
            if (parentPath.equals(fileParent)) {
                result = filePath.matches(pattern) ? flagMatch : flagReject;
            }
            return result;
        }
    }

    /**
     * One task per directory; subdirectories become new tasks on the same executor instead of
     * recursive calls, so the walk spreads across pool threads.
     */
    final class DirScanTask implements Runnable {
        final File dir;

        public DirScanTask(File dir) {
            this.dir = dir;
        }

        @Override
        public final void run() {
            // listFiles returns null for unreadable directories or I/O errors, and such
            // directories are skipped.
            final File[] files = dir.listFiles();
            if (files != null) {
                for (final File file : files) {
                    final long timeDiff = scanTime - file.lastModified();
                    if (timeDiff > oneMonthMillis) {
                        continue;
                    }
                    if (file.isFile()) {
                        // Needs more than 10240 bytes and a name ending in one of these
                        // extensions, checked on the lowercased name, so "Book.TXT" qualifies.
                        if (file.length() > minFileSize && file.getName().toLowerCase().matches(".*\\.(txt|ndl|epub|umd|rar|zip|cbr|cbz|html|chm|ndb)$")) {
                            final FileEntry fileEntry = new FileEntry(file.getName(), file.getAbsolutePath());
                            // Example: an age of 259200000 ms (3 days) is past one day but under
                            // 604800000, so the file goes to weekGroup; an age of 10 days goes to
                            // monthGroup.
                            if (timeDiff < dayThresholdMillis) {
                                addItem(dayGroup, fileEntry);
                            } else if (timeDiff < oneWeekMillis) {
                                addItem(weekGroup, fileEntry);
                            } else {
                                addItem(monthGroup, fileEntry);
                            }
                        }
                    } else {
                        if (shouldScan(file)) {
                            try {
                                // May be rejected once stopScan has shut the pool down; the
                                // exception is printed and that subtree is not scanned.
                                scanExecutor.execute(new DirScanTask(file));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * True only when at least one file is not yet on the bookshelf and every such file is
     * selected; with no importable files it stays false, and any exception returns the value
     * reached so far.
     */
    public boolean allSelected() {
        boolean result = false;
        try {
            for (FileEntry entry : scannedFiles) {
                if (entry.isFile() && !browser.getBookshelfs().contains(entry.getPath())) {
                    if (!selectedPaths.contains(entry.getPath())) {
                        result = false;
                        break;
                    }
                    result = true;
                }
            }
            return result;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * True when every file entry is on the bookshelf, also when there are no files; directory
     * entries are ignored.
     */
    public boolean allImported() {
        boolean result = true;
        for (FileEntry entry : scannedFiles) {
            try {
                if (entry.isFile()) {
                    if (!browser.getBookshelfs().contains(entry.getPath())) {
                        result = false;
                        break;
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public boolean selectionEmpty() {
        return selectedPaths.isEmpty();
    }

    public int getFilterMode() {
        return filterMode;
    }

    /**
     * Mode 1 rebuilds the selection from scratch with the paths of all files not yet on the
     * bookshelf, mode 2 empties it, and both then refresh the buttons and redraw the rows.
     */
    public void setFilterMode(int newMode) {
        filterMode = newMode;
        switch (filterMode) {
            case 1:
                selectedPaths.clear();
                if (scannedFiles != null) {
                    try {
                        for (FileEntry entry : scannedFiles) {
                            if (entry.isFile() && !browser.getBookshelfs().contains(entry.getPath())) {
                                selectedPaths.add(entry.getPath());
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                break;
            case 2:
                selectedPaths.clear();
                break;
        }
        refreshButtons();
        this.notifyDataSetChanged();
    }

    /**
     * Shows a waiting indicator on the calling thread, then imports on a new thread so the caller
     * is not blocked.
     */
    public void importSelected() {
        browser.showWaiting(R.string.import_display, true);
        new Thread(new ImportTask(this)).start();
    }

    /**
     * Follows the same pattern as importSelected, with DeleteTask doing the work on its own
     * thread.
     */
    public void deleteSelected() {
        browser.showWaiting(R.string.filedeleteprogresslabel, true);
        new Thread(new DeleteTask(this)).start();
    }

    /**
     * An entry sits in only one age group; remove on the other two just returns false.
     */
    public void removeItem(FileEntry item) {
        this.dayGroup.remove(item);
        this.monthGroup.remove(item);
        this.weekGroup.remove(item);
    }

    /**
     * Example: with 120 selected, every "120" in the formatted label becomes "50+"; with none
     * selected, "(0)" is stripped from it.
     */
    public void refreshButtons() {
        String label = browser.getResources().getString(R.string.import_all_books, selectedPaths.size());
        if (selectedPaths.size() == 0) {
            importButton.setText(label.replace("(0)", ""));
        } else if (selectedPaths.size() < 50) {
            importButton.setText(label);
        } else {
            importButton.setText(label.replace(selectedPaths.size() + "", "50+"));
        }
        
        if (allSelected()) {
            selectAllButton.setText(browser.getResources().getString(R.string.cancel_all_label));
        } else {
            selectAllButton.setText(browser.getResources().getString(R.string.select_all_label));
        }
        // When nothing is left to import, all three buttons are disabled; otherwise select-all is
        // enabled, and delete and import are enabled only when the selection is not empty.
        if (allImported()) {
            selectAllButton.setBackgroundResource(R.drawable.book_import_disable);
            selectAllButton.setEnabled(false);
            deleteButton.setBackgroundResource(R.drawable.book_import_disable);
            deleteButton.setEnabled(false);
            importButton.setBackgroundResource(R.drawable.book_import_disable);
            importButton.setEnabled(false);
        } else {
            selectAllButton.setBackgroundResource(R.drawable.book_import_button_selector);
            selectAllButton.setEnabled(true);
            if (selectionEmpty()) {
                deleteButton.setBackgroundResource(R.drawable.book_import_disable);
                deleteButton.setEnabled(false);
                importButton.setBackgroundResource(R.drawable.book_import_disable);
                importButton.setEnabled(false);
            } else {
                deleteButton.setBackgroundResource(R.drawable.book_import_button_selector);
                deleteButton.setEnabled(true);
                importButton.setBackgroundResource(R.drawable.book_import_button_selector);
                importButton.setEnabled(true);
            }
        }
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public final int getSectionCount() {
        // Counts the entries of groups, not the three age lists directly.
        return groups.size();
    }

    @Override
    public final int getChildCount(int groupPosition) {
        // groups.get uses the position as a key and returns null for a missing key.
        return groups.get(groupPosition).size();
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, View convertView, ViewGroup parent) {

        ItemViewHolder holder;
        if (convertView == null) {
            holder = new ItemViewHolder();
            View view = View.inflate(browser, R.layout.file_list_item, null);
            holder.bindViews(view);
            convertView = view;
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }

        final FileEntry item = groups.get(groupPosition).get(childPosition);
        try {
            String fileName = item.getDisplayName();
            // A display name containing "/sdcard/" is shown as the bookstore label followed by the
            // text from index 21 on.
            if (fileName.contains("/sdcard/")) {
                fileName = browser.getString(R.string.common_label_bookStore) + fileName.substring(21);
            }
            holder.iconView.setVisibility(View.VISIBLE);
            holder.discript.setVisibility(View.VISIBLE);
            holder.nameView.setVisibility(View.VISIBLE);
            // The optional text conversion applies only to the shown name, never to the stored
            // path.
            fileName = AppConfig.convertText ? ApplicationInit.textConverter.convert(fileName) : fileName;
            holder.nameView.setText(fileName);
            holder.nameView.setTextSize(20);
            holder.nameView.setSingleLine();
            holder.nameView.setEllipsize(TextUtils.TruncateAt.END);

            if (!item.isFile()) {
                holder.iconView.setImageResource(R.drawable.folder);
                holder.typeView.setVisibility(View.GONE);
            } else {
                holder.iconView.setImageResource(R.drawable.file_type);
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(item.getTypeLabel());
            }

            holder.moreView.setImageResource(R.drawable.right_more_selector);

            holder.discript.setText(item.getDescription(browser));
            holder.moreView.setVisibility(View.GONE);
            if (item.isFile()) {
                // Files not yet on the bookshelf get a checkbox drawn from selectedPaths and a
                // listener that toggles it; files already imported show a hint and lose the
                // listener.
                if (!browser.getBookshelfs().contains(item.getPath())) {
                    holder.container.setVisibility(View.VISIBLE);
                    holder.checkIcon.setVisibility(View.VISIBLE);
                    holder.checkHint.setVisibility(View.GONE);
                    holder.checkIcon.setBackgroundResource(selectedPaths.contains(item.getPath()) ? R.drawable.checkbox_2_sel : R.drawable.checkbox_2_unsel);
                    holder.container.setOnClickListener(new ItemClickListener(this, item, holder));
                } else {
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.checkHint.setVisibility(View.VISIBLE);
                    holder.checkHint.setBackgroundResource(R.color.android_white);
                    holder.checkHint.setText(R.string.file_been_imported);
                    holder.checkHint.setTextSize(18);
                    holder.checkHint.setTextColor(browser.getResources().getColor(R.color.alpha_gray));
                    holder.container.setOnClickListener(null);
                    holder.container.setVisibility(View.VISIBLE);
                }
            } else {
                // Directories show the imported hint when their path is on the bookshelf;
                // otherwise the checkbox area is hidden and the more arrow is shown.
                if (browser.getBookshelfs().contains(item.getPath())) {
                    holder.checkIcon.setVisibility(View.GONE);
                    holder.checkHint.setVisibility(View.VISIBLE);
                    holder.checkHint.setBackgroundResource(R.color.android_white);
                    holder.checkHint.setText(R.string.file_been_imported);
                    holder.checkHint.setTextSize(18);
                    holder.checkHint.setTextColor(browser.getResources().getColor(R.color.alpha_gray));
                    holder.container.setOnClickListener(null);
                    holder.container.setVisibility(View.VISIBLE);
                } else {
                    holder.moreView.setVisibility(View.VISIBLE);
                    holder.container.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
        }
        return convertView;
    }

    @Override
    public final View getSectionHeaderView(int groupPosition, View convertView, ViewGroup parent) {
        // Inflated only when no view is recycled; the title is hidden for an empty section, so an
        // empty group shows no text.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.smart_import_header_item, null);
        }

        String label = groups.get(groupPosition).getTitle();
        TextView titleView = (TextView) convertView.findViewById(R.id.textItem);
        titleView.setText(label);

        if (groups.get(groupPosition).isEmpty()) {
            ((TextView) convertView.findViewById(R.id.textItem)).setVisibility(View.GONE);
        } else {
            ((TextView) convertView.findViewById(R.id.textItem)).setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.getItem(groupPosition, childPosition);
    }

    /**
     * Returns null only when groups is null; a section key missing from groups makes the second
     * get throw NullPointerException.
     */
    public final FileEntry getItem(int groupPosition, int childPosition) {
        if (groups != null) {
            return groups.get(groupPosition).get(childPosition);
        }
        return null;
    }

    /**
     * Caches a row's child views so getChildView skips findViewById on recycled rows; checkIcon is
     * a TextView drawn through checkbox backgrounds.
     */
    class ItemViewHolder {
        TextView discript, checkHint, typeView, checkIcon;
        ImageView moreView;
        ImageView iconView;
        TextView nameView;
        LinearLayout container;

        void bindViews(View view) {
            discript = (TextView) view.findViewById(R.id.discript);
            checkHint = (TextView) view.findViewById(R.id.check);
            typeView = (TextView) view.findViewById(R.id.file_type);
            moreView = (ImageView) view.findViewById(R.id.more_file);
            iconView = (ImageView) view.findViewById(R.id.file_icon);
            nameView = (TextView) view.findViewById(R.id.name);
            container = (LinearLayout) view.findViewById(R.id.LinearLayout03);
            checkIcon = (TextView) view.findViewById(R.id.checkIcon);
        }
    }
}
