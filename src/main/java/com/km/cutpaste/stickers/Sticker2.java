/*
 * Mutable holder for a single sticker's image URL string.
 */
package com.km.cutpaste.stickers;

public class Sticker2
{
  String url;
    
  public String getUrl()
  {
    return this.url;
  }
    
  public void setUrl(String url)
  {
    this.url = url;
  }

}
