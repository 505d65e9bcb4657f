package model4;

/**
 * Progress of one project's cloud transfer. Type 1 reports progress, 2 success and 3 failure.
 */
public class FileListEvent {
   private String id;
   private long progress;
   private long total;
   private int type;

   public FileListEvent(String id, long progress, long total, int type) {
      this.id = id;
      this.progress = progress;
      this.total = total;
      this.type = type;
   }

   public String getId() {
      return this.id;
   }

   public long getProgress() {
      return this.progress;
   }

   public int getType() {
      return this.type;
   }
}
