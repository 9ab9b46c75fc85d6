/*
 * Mutable record for one bookmark slot. DeleteSelectedListener clears a slot by blanking its title
 * and url, setting status 2 and checked, and raising the static dataChanged flag.
 */
package unnamed;

public class BookmarkRecord {
   public static boolean dataChanged = false;
   public static boolean syncPending = false;
   public String title;
   public String url;
   public String thumbnail;
   public int position;
   public int status;
   public int folderId;
   public boolean checked = false;

   @Override
   public String toString() {
      return "position = " + this.position + " title = " + this.title + " url = " + this.url + " status = " + this.status;
   }
}
