/*
 * Holds one watch face record from a server reply, with the common reply fields inherited from
 * ServerResult, and turns it into a WatchfaceEntity through makeEntity. The setters fill the
 * fields first. makeEntity then reads each field back through its getter rather than the field
 * itself, so a subclass that overrides a getter changes what the entity receives.
 */
package com.yf.smart.weloopx.core.model.net.result;

import com.yf.smart.weloopx.core.model.entity.device.WatchfaceEntity;

public class WatchfaceResult extends ServerResult {

   /** ID */
   private int id;

   /** 下载数量 */
   private int downloadCount;

   /** 表盘名称 */
   private String watchName;

   /** 作者 */
   private String author;

   /** 表盘型号 */
   private String watchNo;

   /** 表盘分类 */
   private String watchClass;

   /** 表盘图片链接 */
   private String watchfaceImageURL;

   /** 表盘文件链接 */
   private String watchfaceBinURL;

   /** 表盘文件上传链接 */
   private String watchfaceUploadFileURL;

   public int getId() {
      return id;
   }

   public void setId(int id) {
      this.id = id;
   }

   public int getDownloadCount() {
      return downloadCount;
   }

   public void setDownloadCount(int downloadCount) {
      this.downloadCount = downloadCount;
   }

   public String getWatchName() {
      return watchName;
   }

   public void setWatchName(String watchName) {
      this.watchName = watchName;
   }

   public String getAuthor() {
      return author;
   }

   public void setAuthor(String author) {
      this.author = author;
   }

   public String getWatchNo() {
      return watchNo;
   }

   public void setWatchNo(String watchNo) {
      this.watchNo = watchNo;
   }

   public String getWatchClass() {
      return watchClass;
   }

   public void setWatchClass(String watchClass) {
      this.watchClass = watchClass;
   }

   public String getWatchfaceImageURL() {
      return watchfaceImageURL;
   }

   public void setWatchfaceImageURL(String watchfaceImageURL) {
      this.watchfaceImageURL = watchfaceImageURL;
   }

   public String getWatchfaceBinURL() {
      return watchfaceBinURL;
   }

   public void setWatchfaceBinURL(String watchfaceBinURL) {
      this.watchfaceBinURL = watchfaceBinURL;
   }

   public String getWatchfaceUploadFileURL() {
      return watchfaceUploadFileURL;
   }

   public void setWatchfaceUploadFileURL(String watchfaceUploadFileURL) {
      this.watchfaceUploadFileURL = watchfaceUploadFileURL;
   }

   /**
    * Each call builds a new WatchfaceEntity, so two calls never hand back the same object. All
    * nine fields are passed on. Fields never set here arrive as null for the Strings and 0 for the
    * two ints.
    */
   public WatchfaceEntity makeEntity() {
      WatchfaceEntity item = new WatchfaceEntity();

      item.setAuthor(getAuthor());
      // The download count is set once.
      item.setDownloadCount(getDownloadCount());
      item.setId(getId());
      item.setWatchName(getWatchName());
      // watchName and watchNo are copied like the other fields.
      item.setWatchClass(getWatchClass());
      item.setWatchfaceBinURL(getWatchfaceBinURL());
      item.setWatchNo(getWatchNo());
      item.setWatchfaceImageURL(getWatchfaceImageURL());
      item.setWatchfaceUploadFileURL(getWatchfaceUploadFileURL());

      return item;
   }
}
