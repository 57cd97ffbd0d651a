package unnamed;

import java.util.Vector;

/**
 * A list of MenuItem with a selection that wraps at both ends.
 */
public final class Menu {
   public Vector items = new Vector();
   public int selected = 0;
   /**
    * Action run by the back key; 0 is no action.
    */
   public int backAction = 0;
   public boolean vertical;

   public Menu(boolean vertical) {
      this.vertical = vertical;
   }

   public final void addItem(String label, int action) {
      this.items.addElement(new MenuItem(label, action));
   }

   /**
    * An item marked as back also becomes the back action of the menu.
    */
   public final void addItem(String label, int action, boolean unused, boolean back) {
      this.addItem(label, action);
      if(back) {
         this.backAction = action;
      }

   }

   public final void selectNext() {
      ++this.selected;
      if(this.selected >= this.items.size()) {
         this.selected = 0;
      }

   }

   public final void selectPrevious() {
      --this.selected;
      if(this.selected < 0) {
         this.selected = this.items.size() - 1;
      }

   }

   public final int getSelectedAction() {
      return ((MenuItem)this.items.elementAt(this.selected)).action;
   }
}
