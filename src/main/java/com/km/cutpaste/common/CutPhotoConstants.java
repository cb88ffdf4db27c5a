/*
 * Static holder of folder paths, tool tables and shared mutable state such as the selected paste
 * items, three bitmaps and sticker lists. Any class can read or overwrite these fields. The folder
 * paths are built once, at class load, from the external storage directory.
 */
package com.km.cutpaste.common;

import android.graphics.Bitmap;
import android.os.Environment;

import com.cutphotoeditor.cutpaste.util.R;
import com.km.cutpaste.paste.PasteItem;
import com.km.cutpaste.stickers.Sticker;
import com.km.cutpaste.stickers.Sticker2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CutPhotoConstants
{
	/**
	 * A single static list shared by every user of this class.
	 */
	public static ArrayList<PasteItem> selectedItems = new ArrayList<>();
	public static int requestCode = 111;
	public static int maxSelection=30;
	/**
	 * Resolves to the external storage directory followed by sampleapps/PhotoCutPaste/Cut.
	 * CutPhotoListViewerScreen lists the PNG files found here.
	 */
	public static final String cutFolderPath = Environment.getExternalStorageDirectory() + File.separator + "sampleapps"+ File.separator+"PhotoCutPaste"+ File.separator+"Cut";
	public static final String cutHelpFolderPath = Environment.getExternalStorageDirectory() + File.separator + "sampleapps"+ File.separator+"PhotoCutPaste_Help"+ File.separator+"Cut";
	public static final String advanceCutFolderPath = Environment.getExternalStorageDirectory() + File.separator + "sampleapps"+ File.separator+"PhotoCutPaste"+ File.separator+"AdvanceCut";
	public static final String advanceCutHelpFolderPath = Environment.getExternalStorageDirectory() + File.separator + "sampleapps"+ File.separator+"PhotoCutPaste_HELP"+ File.separator+"AdvanceCut";
	public static final String outputFolderPath = Environment.getExternalStorageDirectory() + File.separator + "sampleapps"+ File.separator+"PhotoCutPaste"+ File.separator+"Output";
	/**
	 * Parallel to toolNames: the icon at index i belongs to the name at index i, so both arrays
	 * must keep the same order and their six entries.
	 */
	public static final int[] toolIconResIds = new int[]{R.drawable.verticalbutton,
														  R.drawable.horizontalbutton,
														  R.drawable.blackwhitebutton,
														  R.drawable.oldphotobutton,
														  R.drawable.sepiabutton,
														  R.drawable.originalbutton};
	public static String[] toolNames = {"Flip Vertical","Flip Horizontal","Black and White","Old Photo","Sepia","Original"};
	public static Bitmap previewBitmap = null;
	public static Bitmap maskBitmap = null;
	public static Bitmap resultBitmap = null;

	public static String croppedSuffix = "_cropped";
	public static String trimmedSuffix = "_trimmed";
	public static String originalSuffix = "_original";
	public static ArrayList<Sticker> stickerCategories = new ArrayList<>();
	public static ArrayList<HashMap<String,ArrayList<Sticker2>>> stickerCache = new ArrayList<>();
}
