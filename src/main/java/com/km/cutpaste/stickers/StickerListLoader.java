/*
 * Fetches a JSON document on a background AsyncTask and turns it into either a list of sticker
 * categories or a list of sticker URLs, which it reports through LoadListener. load stores the
 * category and starts a DownloadTask. The task checks connectivity and reads the body, then on the
 * UI thread dismisses the dialog and calls deliverResult. deliverResult picks the parser by
 * whether the category is "Index", ignoring case. The loader and its task share the listener,
 * dialog and category fields, so a second load started before the first finishes overwrites what
 * the first will use.
 */
package com.km.cutpaste.stickers;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.cutphotoeditor.cutpaste.utility.ProgressDialog2;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class StickerListLoader
{
  /**
   * Replaced by each DownloadTask constructor and again by deliverResult; both download callbacks
   * and parse results go to whichever listener was stored last.
   */
  private LoadListener listener;
  /**
   * Created in onPreExecute and dismissed on every completion path: on error, with no network, and
   * in handleResult.
   */
  private ProgressDialog2 loadingDialog;
  /**
   * Set by load before the task starts; the value "Index" (any case) selects category parsing, and
   * any other value is passed back as the sticker category name.
   */
  private String catagory;

  /**
   * Builds one Sticker per entry of the "categories" array, but only when the top-level object has
   * a "base" key. Otherwise the list stays empty. Any exception while parsing is logged and the
   * stickers parsed so far are returned, so the result is never null but may be partial. Example:
   * {"base":"b/","categories":[{"name":"x"}]} gives one Sticker named x with folder b/ and no icon
   * or url.
   */
  public static ArrayList<Sticker> parseCatagories(String json) {
    ArrayList<Sticker> catgories=new ArrayList<>();
    try{
      JSONObject response=new JSONObject(json);
        if(response.has("base")){
          JSONArray categories=response.getJSONArray("categories");
            for(int i=0;i<categories.length();i++){
              JSONObject stickerJson=categories.getJSONObject(i);
              Sticker s=new Sticker();
              if(stickerJson.has("icon"))
                  s.setImagePath(stickerJson.getString("icon"));                      
              if(stickerJson.has("name"))
                  s.setName(stickerJson.getString("name"));
              if(stickerJson.has("url")){
                  s.setBaseUrl(stickerJson.getString("url"));
              }
                  // The folder is set for every entry from the top-level base, whatever keys the
                  // entry has.
                  s.setFolder(response.getString("base"));
                  catgories.add(s);
            }
        }

    } catch (Exception e){
      Log.e("test", "Exception"+e);
    }
   return catgories;
  }


    /**
     * Unlike categories, each sticker URL is the base string with the entry's relative url
     * appended, e.g. base "s/" and url "a.png" give "s/a.png". Every entry is added, even one
     * without "url", whose URL then stays null. Exceptions are swallowed and the partial list is
     * returned.
     */
    private ArrayList<Sticker2> parseStickers(String json) {
    ArrayList<Sticker2> stickerList=new ArrayList<>();
    try{
      JSONObject response=new JSONObject(json);
         if(response.has("base")){
             JSONArray categories=response.getJSONArray("stickers");
             for(int i=0;i<categories.length();i++){
               JSONObject stickerJson=categories.getJSONObject(i);
                   Sticker2 s=new Sticker2();
                   if(stickerJson.has("url"))
                      s.setUrl(response.getString("base")+stickerJson.getString("url"));
                      stickerList.add(s);
             }
          }

    } catch (Exception e){

    }
   return stickerList;
  }

    
    
  /**
   * Makes at most one callback: a non-empty list goes to the matching success method, an empty
   * list fails when json is non-null, and a null json (download already reported) makes no call.
   */
  public void deliverResult(Context context, LoadListener listener, String json)
  {
    this.listener = listener;
     if(catagory.equalsIgnoreCase("Index")){
       ArrayList<Sticker> catagories=parseCatagories(json);
         // An empty result is a failure; a null one was already reported by the download.
         if((catagories != null) && (catagories.size() > 0))
             listener.onCatagoriesLoaded(catagories);
         else if (json != null)
             listener.onLoadFailed();
     }
     else{
            // Stickers are delivered together with the stored category so the listener can tell
            // which request they answer.
            ArrayList<Sticker2> stickerList=parseStickers(json);
            if((stickerList != null) && (stickerList.size() > 0))
                listener.onStickersLoaded(catagory,stickerList);
            else if (json != null)
                listener.onLoadFailed();
     }
  }

  /**
   * The category is stored before execute so that deliverResult, which runs after the download,
   * sees it; url becomes params[0] of the task.
   */
  public void load(Context context, LoadListener listener, String category,String url)
  {
    StickerListLoader.DownloadTask downloadTask = new StickerListLoader.DownloadTask(context, listener);
    this.catagory=category;
    downloadTask.execute(new String[] { url });
  }

  /**
   * onLoadFailed can be called from the download's background thread as well as from deliverResult
   * on the UI thread.
   */
  public static abstract interface LoadListener
  {
    public abstract void onCatagoriesLoaded(ArrayList<Sticker> categories);
    public abstract void onStickersLoaded(String category,ArrayList<Sticker2> stickerList);
    public abstract void onLoadFailed();
    public abstract void onNoNetwork();
  }

  /**
   * Raw AsyncTask: the String array passed to execute arrives as the params array, which
   * doInBackground casts back to String[].
   */
  public class DownloadTask extends AsyncTask
  {
    private Context context;

    public DownloadTask(Context context, StickerListLoader.LoadListener listener)
    {
        this.context = context;
        StickerListLoader.this.listener=listener;
    }

    /**
     * True only when there is an active network and it reports connected; the context must provide
     * the connectivity service.
     */
    private boolean isNetworkAvailable()
    {
      ConnectivityManager cm =
              (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
       //checks whether the active network is connected
       if (networkInfo!= null && networkInfo.isConnected()) {
          return true;
       }
       return false;
    }

    /**
     * Returns the body decoded with the platform default charset, an empty string when the size
     * limit is passed, or null after it has already notified the listener of a failure or a
     * missing network.
     */
    protected String downloadContent(String[] urls)
    {
      boolean isAvailable= isNetworkAvailable();
      if(isAvailable){
          try{

              URL url = new URL(urls[0]);
               // A connection failure here throws before the stream is opened and goes to the
               // catch block; openStream then opens its own connection to read.
               url.openConnection().connect();
               InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
               byte buf[] = new byte[1024];
               long total = 0;
               ByteArrayOutputStream builder = new ByteArrayOutputStream();
               while (true) {
                    int count = inputStream.read(buf);
                        if (count == -1) {
                             inputStream.close();
                             return builder.toString();
                        }
                        // gives up with an empty result once 1 MB has been read
                        if (total < 1048576) {
                              total += count;
                              builder.write(buf, 0, count);
                        }
                        else {
                             inputStream.close();
                             return "";
                        }
               }
          }
          catch (Exception e){
              e.printStackTrace();
              // Runs on the background thread; the null returned below makes deliverResult skip a
              // second callback.
              StickerListLoader.this.listener.onLoadFailed();
              if(loadingDialog!=null)
                loadingDialog.dismiss();

               if(loadingDialog!=null)
                loadingDialog.dismiss();

          }
      }else{
              if(loadingDialog!=null)
                  loadingDialog.dismiss();
              // The dialog is dismissed before the listener hears there is no network; null is
              // then returned so no parse result is reported.
              StickerListLoader.this.listener.onNoNetwork();
      }

      return null;
    }

     /**
      * Runs on the UI thread through onPostExecute, so the dialog is dismissed before the listener
      * receives the parsed result.
      */
     protected void handleResult(String result)
    {
          if(loadingDialog!=null)
              loadingDialog.dismiss();
          StickerListLoader.this.deliverResult(this.context, StickerListLoader.this.listener, result);
          super.onPostExecute(result);
    }

     protected void handleProgress(Integer[] values)
    {
       super.onProgressUpdate(values);
    }

   @Override
   protected Object doInBackground(Object[] params)
   {
     // Safe cast because load passes a String[] to execute.
     return downloadContent((String[])params);
   }

  @Override
  protected void onPostExecute(Object result)
  {
     handleResult((String)result);
  }

  @Override
  protected void onPreExecute()
  {
      super.onPreExecute();
      // The context must be an Activity, or this cast throws ClassCastException before the
      // download starts.
      StickerListLoader.this.loadingDialog = new ProgressDialog2((Activity)this.context);
  }

  @Override
  protected void onProgressUpdate(Object[] values)
  {
     handleProgress((Integer[])values);
  }
  }

}
