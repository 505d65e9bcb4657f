/*
 * Mutable holder for the fields of one barcode segment, filled through setters; Pdf417Reader
 * attaches it to a ZXing Result when the decoder supplies one. Only lastSegment can be read back.
 */
package barcode;

public final class Pdf417Metadata {
   private boolean lastSegment;
   private int segmentIndex;
   private String fileId;
   private String sender;
   private String fileName;
   private String owner;
   /**
    * rowCount, fileSize, timestamp and columnCount stay -1 until their setters run.
    */
   private int rowCount = -1;
   private long fileSize = -1L;
   private long timestamp = -1L;
   private int[] offsets;
   private int columnCount = -1;

   public boolean getLastSegment() {
      return this.lastSegment;
   }

   public void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public void setColumnCount(int columnCount) {
      this.columnCount = columnCount;
   }

   public void setFileId(String fileId) {
      this.fileId = fileId;
   }

   public void setOwner(String owner) {
      this.owner = owner;
   }

   public void setFileSize(long fileSize) {
      this.fileSize = fileSize;
   }

   public void setLastSegment(boolean lastSegment) {
      this.lastSegment = lastSegment;
   }

   @Deprecated
   public void setOffsets(int[] offsets) {
      // Stores the caller's array reference, so later changes to that array show up here.
      this.offsets = offsets;
   }

   public void setRowCount(int rowCount) {
      this.rowCount = rowCount;
   }

   public void setSegmentIndex(int segmentIndex) {
      this.segmentIndex = segmentIndex;
   }

   public void setSender(String sender) {
      this.sender = sender;
   }

   public void setTimestamp(long timestamp) {
      this.timestamp = timestamp;
   }
}
