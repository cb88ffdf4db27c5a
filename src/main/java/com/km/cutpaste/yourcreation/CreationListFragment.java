/*
 * Lists saved PNG creations in a grid, newest first, and hands the chosen file path to the host
 * activity. Each onResume starts a background task that rebuilds the creations list from the
 * storage folder. Its onPostExecute then runs on the main thread and either binds a new
 * CreationAdapter to the grid or, when nothing was found, shows the warning and finishes the
 * activity. The views are looked up in onViewCreated, which runs before onResume, so gridView is
 * available when loadCreations needs its context.
 */
package com.km.cutpaste.yourcreation;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class CreationListFragment extends Fragment {
    private ArrayList<CreationItem> creations = new ArrayList<>();
    private CreationAdapter adapter;
    private CreationSelectionListener creationSelectionListener;
    private GridView gridView;
    private TextView warningView;

    /**
     * Runs on a background thread and replaces the creations field with a fresh list instead of
     * clearing the old one.
     */
    private void loadCreations() {
        creations = new ArrayList<>();
        String path = Environment.getExternalStorageDirectory().toString() + gridView.getContext().getString(R.string.image_path);
        path = path.substring(0, path.length() - 6); // drop the last six characters to get the folder
        File directory = new File(path);
        // A missing folder leaves the list empty, which onPostExecute treats as having no
        // creations.
        if (directory.exists()) {
            File[] files = directory.listFiles(new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.toLowerCase().endsWith(".png");
                }
            });
            if(files != null) {
                // Sorts by last-modified time, descending: comparing file2 against file1 places
                // the newest file first.
                Arrays.sort(files, new Comparator() {
                    public int compareByDate(File file1, File file2) {
                        return Long.valueOf(file2.lastModified()).compareTo(file1.lastModified());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareByDate((File) first, (File) second);
                    }
                });
                for (int i = 0; i < files.length; i++) {
                    final SimpleDateFormat titleFormat = new SimpleDateFormat("MMM dd hh:mm aaa");
                    final DateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmss");
                    // Expects six leading characters followed by a yyyyMMddHHmmss stamp before the
                    // extension. A name whose last dot comes before index 6 is taken whole.
                    final String fileDate = files[i].getName().substring(files[i].getName().lastIndexOf(".") < 6 ? 0 : 6, files[i].getName().lastIndexOf("."));
                    String title;
                    try {
                        // The stamp is parsed and reformatted as an abbreviated month, the day,
                        // and a 12-hour time with an AM/PM marker. Text that does not parse is
                        // shown as the raw substring instead.
                        Date date = originalFormat.parse(fileDate);
                        title = titleFormat.format(date);
                    } catch (ParseException e) {
                        title = fileDate;
                    }
                    creations.add(new CreationItem(title, files[i].getAbsolutePath()));
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_your_creation_list, container, false);
        // The host activity must implement CreationSelectionListener, or this cast throws
        // ClassCastException.
        creationSelectionListener = (CreationSelectionListener) getActivity();
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        gridView = (GridView) view.findViewById(R.id.gridview_your_creation_list);
        warningView = (TextView) view.findViewById(R.id.textview_warn);
        // The warning stays hidden until a load finds no files.
        warningView.setVisibility(View.GONE);

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The task returns null, so its result is unused. The loaded list reaches onPostExecute
        // through the creations field instead.
        new AsyncTask<String, Void, CreationAdapter>() {
            @Override
            protected CreationAdapter doInBackground(String... strings) {
                loadCreations();
                return null;
            }

            @Override
            protected void onPostExecute(CreationAdapter result) {
                // The screen was left while the files were listed.
                if (!isAdded()) {
                    return;
                }
                if (creations.size() > 0) {
                    warningView.setVisibility(View.GONE);
                    adapter = new CreationAdapter(
                            getActivity(),
                            R.layout.item_your_creation_list,
                            creations
                    );
                    gridView.setAdapter(adapter);
                    // Clicking a cell passes that item's absolute file path to the host activity.
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            creationSelectionListener.onCreationSelected(((CreationItem) parent.getItemAtPosition(position)).getPath());
                        }
                    });
                } else {
                    gridView.setVisibility(View.GONE);
                    warningView.setVisibility(View.VISIBLE);
                    // With no creations the hosting activity is closed, so the warning stays
                    // visible only until it finishes.
                    getActivity().finish();
                }
                super.onPostExecute(result);
            }
        }.execute();
    }
}
