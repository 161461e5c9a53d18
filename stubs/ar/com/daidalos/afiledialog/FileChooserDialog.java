// Small working replacement for an outside file chooser dialog, written from the app's callers.
// It lists a folder (".." first, then subfolders, then files matching the filter); a tap on a
// folder opens it and a tap on a file tells the listeners.
package ar.com.daidalos.afiledialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileChooserDialog extends Dialog {
	public interface OnFileSelectedListener {
		void onFileSelected(Dialog source, File file);

		/**
		 * Never called here, as this stub cannot create files; the library calls it for a newly
		 * created file.
		 */
		void onFileSelected(Dialog source, File folder, String name);
	}

	private final List<OnFileSelectedListener> mListeners = new ArrayList<OnFileSelectedListener>();
	private final List<File> mEntries = new ArrayList<File>();
	private final ArrayAdapter<String> mAdapter;
	private final TextView mPathView;
	private File mFolder;
	private String mFilter;
	private boolean mFolderMode, mShowFullPath, mConfirmSelect;

	public FileChooserDialog(Context context, String folder, String title) {
		super(context);
		setTitle(title);
		mFolder = folder == null ? null : new File(folder).getAbsoluteFile();
		if (mFolder == null || !mFolder.isDirectory())
			mFolder = Environment.getExternalStorageDirectory();

		mPathView = new TextView(context);
		mPathView.setId(android.R.id.summary);
		ListView list = new ListView(context);
		list.setId(android.R.id.list);
		mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>());
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File f = mEntries.get(position);
				if (f.isDirectory())
					openFolder(f);
				else
					select(f);
			}
		});
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(mPathView);
		layout.addView(list);
		setContentView(layout);
		refresh();
	}

	public void setFolderMode(boolean folderMode) {
		// Folders are only listed, with no button to pick the current one as the library offers,
		// so in this mode no selection ever reaches the listeners.
		mFolderMode = folderMode;
		refresh();
	}

	// This dialog offers no way to create files, so there is nothing to switch.
	public void setCanCreateFiles(boolean canCreate) {
	}

	public void setShowFullPath(boolean showFullPath) {
		mShowFullPath = showFullPath;
		refresh();
	}

	// Only the confirmation on select applies, as files are never created here.
	public void setShowConfirmation(boolean onSelect, boolean onCreate) {
		mConfirmSelect = onSelect;
	}

	public void setFilter(String regex) {
		mFilter = regex;
		refresh();
	}

	public void addListener(OnFileSelectedListener listener) {
		mListeners.add(listener);
	}

	private void openFolder(File folder) {
		mFolder = folder;
		refresh();
	}

	private void select(final File file) {
		if (!mConfirmSelect) {
			notifyListeners(file);
			return;
		}
		new AlertDialog.Builder(getContext())
				.setMessage("Select " + file.getName() + "?")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						notifyListeners(file);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void notifyListeners(File file) {
		// Copied first, as a listener may add or remove listeners.
		for (OnFileSelectedListener l : new ArrayList<OnFileSelectedListener>(mListeners))
			l.onFileSelected(this, file);
	}

	private void refresh() {
		mPathView.setText(mShowFullPath ? mFolder.getAbsolutePath() : mFolder.getName());
		List<File> folders = new ArrayList<File>(), files = new ArrayList<File>();
		File[] children = mFolder.listFiles();
		for (File f : children == null ? new File[0] : children) {
			if (f.isDirectory())
				folders.add(f);
			else if (!mFolderMode && (mFilter == null || f.getName().matches(mFilter)))
				files.add(f);
		}
		Comparator<File> byName = new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return a.getName().compareToIgnoreCase(b.getName());
			}
		};
		Collections.sort(folders, byName);
		Collections.sort(files, byName);

		mEntries.clear();
		List<String> names = new ArrayList<String>();
		if (mFolder.getParentFile() != null) {
			mEntries.add(mFolder.getParentFile());
			names.add("..");
		}
		for (File f : folders) {
			mEntries.add(f);
			names.add(f.getName() + "/");
		}
		for (File f : files) {
			mEntries.add(f);
			names.add(f.getName());
		}
		mAdapter.clear();
		mAdapter.addAll(names);
	}
}
