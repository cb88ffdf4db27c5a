/*
 * Switches one grid between two modes, told apart by the stickers field. When it is null, category
 * icons are shown and a tap opens a category. When it is set, that category's stickers are shown
 * in multiple-choice mode with the done button visible. Categories come from
 * CutPhotoConstants.stickerCategories, or from StickerListLoader when that list is empty, and a
 * category's stickers come from CutPhotoConstants.stickerCache or the loader, whose callbacks
 * store the result and switch the grid. Back from the stickers returns to the categories.
 */
package com.km.cutpaste.stickers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.AppPreferences;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.common.CutPhotoConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The sticker picker: shows the categories of the sticker index, then the stickers of the one
 * opened; the person picks one or more and confirms, and the screen returns their addresses as
 * "StickerpathList". What it loaded stays in CutPhotoConstants' sticker fields for the next time.
 */
public class StickerCategoryActivity extends AppCompatActivity implements StickerListLoader.LoadListener
{
  private static final String INDEX_URL = "https://stickers.example/stickers/index.json";
  private GridView gridView;
  private TextView messageView;
  private View doneButton;
  private AppRequestManager requestManager;
  // the open category's stickers; null while the categories are shown
  private ArrayList<Sticker2> stickers;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_sticker_category);
    gridView = (GridView) findViewById(R.id.gridview_sticker);
    messageView = (TextView) findViewById(R.id.textview_message);
    doneButton = findViewById(R.id.btn_done);
    requestManager = RequestManagerFactory.with(this);
    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id)
      {
        // In sticker mode the grid checks and unchecks cells itself, so a tap opens a category
        // only while categories are shown. The position matches the category list because
        // showCategories builds the grid from it in order.
        if (stickers == null)
          openCategory(CutPhotoConstants.stickerCategories.get(position));
      }
    });
    if (CutPhotoConstants.stickerCategories.isEmpty())
      new StickerListLoader().load(this, this, "Index", AppPreferences.getServerUrl(this, INDEX_URL));
    else
      showCategories();
  }

  private void openCategory(Sticker category)
  {
    // stickerCache holds one single-entry map per loaded category, keyed by name, so it is
    // searched map by map; on a hit nothing is downloaded.
    for (HashMap<String, ArrayList<Sticker2>> cached : CutPhotoConstants.stickerCache) {
      if (cached.containsKey(category.getName())) {
        showStickers(cached.get(category.getName()));
        return;
      }
    }
    // The list address is getFolder() followed by getBaseUrl(), e.g. "f/" and "a.json" give
    // "f/a.json".
    new StickerListLoader().load(this, this, category.getName(), category.getFolder() + category.getBaseUrl());
  }

  private void showCategories()
  {
    ArrayList<String> icons = new ArrayList<>();
    ArrayList<String> names = new ArrayList<>();
    for (Sticker category : CutPhotoConstants.stickerCategories) {
      icons.add(category.getFolder() + category.getImagePath());
      names.add(category.getName());
    }
    // Clearing stickers puts the click listener and back press into category mode, and
    // clearChoices drops the checks left from the last category so they do not carry into the next
    // one.
    stickers = null;
    messageView.setVisibility(View.GONE);
    doneButton.setVisibility(View.GONE);
    gridView.clearChoices();
    gridView.setChoiceMode(GridView.CHOICE_MODE_NONE);
    gridView.setAdapter(new GridAdapter(icons, names));
  }

  private void showStickers(ArrayList<Sticker2> list)
  {
    ArrayList<String> images = new ArrayList<>();
    for (Sticker2 sticker : list)
      images.add(sticker.getUrl());
    stickers = list;
    messageView.setVisibility(View.GONE);
    doneButton.setVisibility(View.VISIBLE);
    // Multiple choice makes the grid keep which cells are checked, which onClickDone reads by
    // position; passing no names hides the name under each image.
    gridView.setChoiceMode(GridView.CHOICE_MODE_MULTIPLE);
    gridView.setAdapter(new GridAdapter(images, null));
  }

  private void showMessage(String message)
  {
    messageView.setText(message);
    messageView.setVisibility(View.VISIBLE);
  }

  /**
   * handles the done click event: returns the addresses of the picked stickers
   */
  public void onClickDone(View view)
  {
    ArrayList<String> paths = new ArrayList<>();
    SparseBooleanArray checked = gridView.getCheckedItemPositions();
    // The done button is visible only after showStickers, so stickers is set here. Positions
    // follow grid order, so checking cells 0 and 2 of four returns those two addresses in that
    // order, and no checks give an empty list.
    for (int i = 0; i < stickers.size(); i++) {
      if (checked.get(i))
        paths.add(stickers.get(i).getUrl());
    }
    setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", paths));
    finish();
  }

  @Override
  public void onBackPressed()
  {
    if (stickers != null)
      showCategories();
    else
      super.onBackPressed();
  }

  @Override
  public void onCatagoriesLoaded(ArrayList<Sticker> categories)
  {
    // Stored in the shared field so the next opening of this screen skips loading the index.
    CutPhotoConstants.stickerCategories = categories;
    showCategories();
  }

  @Override
  public void onStickersLoaded(String category, ArrayList<Sticker2> stickerList)
  {
    HashMap<String, ArrayList<Sticker2>> loaded = new HashMap<>();
    loaded.put(category, stickerList);
    // Each load appends a new single-entry map, which openCategory finds before it would load that
    // category again.
    CutPhotoConstants.stickerCache.add(loaded);
    showStickers(stickerList);
  }

  // The loader calls these two from its background thread.
  @Override
  public void onLoadFailed()
  {
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        showMessage(getString(R.string.msg_sticker_load_failed));
      }
    });
  }

  @Override
  public void onNoNetwork()
  {
    runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        showMessage(getString(R.string.__gallery_msg_check_internet_connection));
      }
    });
  }

  /**
   * Shows one image a cell, with its name under it where names are given.
   */
  private class GridAdapter extends BaseAdapter
  {
    private final ArrayList<String> images;
    private final ArrayList<String> names;

    GridAdapter(ArrayList<String> images, ArrayList<String> names)
    {
      this.images = images;
      this.names = names;
    }

    @Override
    public int getCount()
    {
      return images.size();
    }

    @Override
    public Object getItem(int position)
    {
      return images.get(position);
    }

    @Override
    public long getItemId(int position)
    {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Recycled cells are reused as they are, so the image and the name's visibility are set on
      // every call, leaving nothing of the cell's last position.
      if (convertView == null)
        convertView = getLayoutInflater().inflate(R.layout.sticker_grid_item, parent, false);
      requestManager.load(images.get(position)).into((ImageView) convertView.findViewById(R.id.imageview_sticker));
      TextView nameView = (TextView) convertView.findViewById(R.id.textview_name);
      nameView.setVisibility(names == null ? View.GONE : View.VISIBLE);
      if (names != null)
        nameView.setText(names.get(position));
      return convertView;
    }
  }
}
