package com.km.cutpaste.stickers;

/**
 * A sticker category; CutPhotoConstants.stickerCategories keeps the loaded ones. Its folder is the
 * index's base address, which its icon and its list address are relative to.
 */
public class Sticker
{
  String imagePath;
  String name;
  /**
   * A path relative to folder, not a full address.
   */
  String baseUrl;
  /**
   * folder is joined to imagePath and baseUrl with nothing in between, so it must end with a
   * separator.
   */
  String folder;

  public String getImagePath()
  {
    return this.imagePath;
  }

  public void setImagePath(String imagePath)
  {
    this.imagePath = imagePath;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public String getBaseUrl()
  {
    return this.baseUrl;
  }

  public void setBaseUrl(String baseUrl)
  {
    this.baseUrl = baseUrl;
  }

  public String getFolder()
  {
    return this.folder;
  }

  public void setFolder(String folder)
  {
    this.folder = folder;
  }

}
