/*
 * Shows saved cut images as a horizontal list the user picks stickers from. loadStickers reads the
 * cut folder on a background AsyncTask, builds PasteItem entries into the shared
 * CutPhotoConstants.selectedItems list and sorts them. Back on the UI thread, it hands them to a
 * PhotoListAdapter whose item clicks go to the host's StickerFragmentListener. Image requests from
 * the AppRequestManager pause during fast scrolling and resume when scrolling slows or stops. The
 * load task is cancelled when the view is destroyed or the fragment detaches.
 */
package com.km.cutpaste.cutfragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cutphotoeditor.cutpaste.util.R;
import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;
import com.km.cutpaste.AppRequestManager;
import com.km.cutpaste.RequestManagerFactory;
import com.km.cutpaste.common.CutPhotoConstants;
import com.km.cutpaste.paste.PasteItem;
import com.km.cutpaste.paste.StickerItemComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class StickerFragment extends Fragment {

	/**
	 * This is created in onCreate, which runs before onCreateView, so the scroll listener and the
	 * adapter find it set.
	 */
	private AppRequestManager manager;
	
	private RecyclerView recyclerView;
	private LinearLayoutManager layoutManager;
	private boolean showAddCutButton = true;
	/**
	 * This is the scroll delta in pixels above which image requests are paused.
	 */
	private int scrollThreshold = 30;
	private StickerFragmentListener listener;
	private AsyncTask<String, Integer, ArrayList<PasteItem>> loadTask;
	
	public static StickerFragment newInstance(){

		return new StickerFragment();
	}
	
	/**
	 * Each load installs a new adapter, so a reload rebuilds the whole list instead of updating
	 * it.
	 */
	private void showStickers(ArrayList<PasteItem> items){
		if(items != null){
			
			final PhotoListAdapter adapter = new PhotoListAdapter(getContext(), manager, items);
						
			recyclerView.setAdapter(adapter);

			// Forward item clicks to the listener
			adapter.setClickListener(new StickerSelectListener() {
				@Override
				public void onStickerSelected(String stickerPath) {
					
					listener.onStickerPicked(stickerPath);
				}

			});
			 
				
				
		}
	}

	private void loadStickers(){
		
		loadTask = new AsyncTask<String, Integer, ArrayList<PasteItem>>(){

			ProgressDialog2 dialog;
			@Override
			protected void onPreExecute() {
				dialog = new ProgressDialog2(getActivity());
			}
			@Override
			protected ArrayList<PasteItem> doInBackground(String... urls) {
				return loadInBackground(urls);
			}
			
			protected ArrayList<PasteItem> loadInBackground(String... urls){
				File folder = new File(CutPhotoConstants.cutFolderPath);	
				
				// When the folder is missing or cannot be listed, the list from the previous load
				// is returned unchanged; it is null if nothing was ever loaded.
				if(folder.exists()){
					File[] files = folder.listFiles();
					if(files != null)
					{
					// The shared static list is replaced by a fresh one filled here, newest order set by
					// the comparator, so the list an adapter already shows is not changed off the UI thread.
					CutPhotoConstants.selectedItems = new ArrayList<>();
					for(File file : files){
						// Subfolders are skipped, and only plain files become items.
						if(file.isFile()){
							PasteItem item = new PasteItem();
							item.setLastModified(file.lastModified());
							item.setPath(file.getAbsolutePath());
							CutPhotoConstants.selectedItems.add(item);
						}
					}
					Collections.sort(CutPhotoConstants.selectedItems, new StickerItemComparator());
					
				}
				}
				return CutPhotoConstants.selectedItems;
			}
			 @Override
	         protected void onPostExecute(ArrayList<PasteItem> items) {
				 onLoaded(items);
			 }
			 
			 // A null result leaves the current adapter in place, and the dialog is dismissed
			 // either way.
			 protected void onLoaded(ArrayList<PasteItem> items){
				 if(items!=null) showStickers(items);
				 if(dialog != null) dialog.dismiss();
				 super.onPostExecute(items);
			 }
		}.execute();
	}
	 
	

	private void resumeImageRequests(){
			manager.resumeRequests();
	}
	
	public void reloadStickers(){
		
		loadStickers();
	}
		

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragement_layout_custom_sticker_horizontal_list,container,false);
		
		// Initialize recycler view
		recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
			recyclerView.setHasFixedSize(true);
			
		if(recyclerView != null){	
			
			Context context = rootView.getContext();
			layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		
			recyclerView.setLayoutManager(layoutManager);
		
		}
		
recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState){
				// The idle state always resumes requests, so requests paused by a fling start
				// again once it ends.
				if(newState == RecyclerView.SCROLL_STATE_IDLE)
					resumeImageRequests();
			
		}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy){
				super.onScrolled(recyclerView, dx, dy);
				// Pause image loading while scrolling fast
				if(Math.abs(dy) > scrollThreshold) manager.pauseRequests();
				else resumeImageRequests();
				
			}
		});
		
		      TextView okButton = (TextView) rootView.findViewById(R.id.textViewOk);
		      TextView cancelButton = (TextView) rootView.findViewById(R.id.textViewCancel);
		      okButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onOkClicked();
					}
			});
		      cancelButton.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						listener.onCancelClicked();
					}
			});
		    
		   
		      ImageView previousButton = (ImageView) rootView.findViewById(R.id.imageViewPrevious);
		      previousButton .setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Scrolls one item back from the first visible one; for example, if item 3 is
					// the first visible item, item 2 is brought into view.
					recyclerView.getLayoutManager().scrollToPosition(layoutManager.findFirstVisibleItemPosition()-1);
				}
			});
		      
		     
			ImageView nextButton = (ImageView) rootView.findViewById(R.id.imageViewNext);
			nextButton .setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Scrolls one item forward by bringing the item after the last visible one into
				 // view.
				 recyclerView.getLayoutManager().scrollToPosition(layoutManager.findLastVisibleItemPosition()+1);
			}
		});
		     
		     
		      
		     View addCut = rootView.findViewById(R.id.imageview_add_cut);
		     
		     // When this flag is off, the add-cut view is GONE and takes up no space.
		     if(showAddCutButton){
		    	 addCut.setVisibility(View.VISIBLE);
		    	 addCut.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(listener != null)
							  listener.onAddCutClicked();	
						}
					});
		     }
		     else addCut.setVisibility(View.GONE);
	
			 
			
		// Load sticker objects
		loadStickers();
		
		return rootView;
		
		}
	
	@Override
	public void onAttach(Context context) {
		// The host must implement StickerFragmentListener; any other context makes this cast throw
		// ClassCastException.
		listener = (StickerFragmentListener) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = RequestManagerFactory.with(this);
	}
	
	@Override
	public void onDestroyView() {
		 // Only a task that is still running is cancelled here. A cancelled AsyncTask skips
		 // onPostExecute, so no adapter is set on a view that has been torn down.
		 if(loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING){
			 loadTask.cancel(true);
			 loadTask = null;
		}
		super.onDestroyView();
	}
	
	 @Override
	    public void onDetach() {
	        // On detach, any task not already cancelled is cancelled, including one that is still
	        // pending.
	        if (loadTask != null && !loadTask.isCancelled())
	        	loadTask.cancel(true);
	       
	       super.onDetach();
	    }

	
	public interface StickerSelectListener{
		public void onStickerSelected(String path);
	}
	/**
	 * Callbacks that the hosting context must implement; they are called for picks, the add-cut
	 * button and the OK and Cancel buttons.
	 */
	public interface StickerFragmentListener{
		public void onStickerPicked(String path);
		public void onAddCutClicked();
		public void onOkClicked();
		public void onCancelClicked();
	}
}
