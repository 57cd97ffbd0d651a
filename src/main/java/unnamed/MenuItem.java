/*
 * Holds one menu entry: its shown label and action code.
 */
package unnamed;

public final class MenuItem {
   public String label;
   public int action;

   public MenuItem(String label, int action) {
      this.label = label;
      this.action = action;
   }
}
