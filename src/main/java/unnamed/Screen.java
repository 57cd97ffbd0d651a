/*
 * Runs every menu, text box, dialog, hint strip, results page, code-lock puzzle and splash
 * sequence through eleven fixed Screen instances, which are told apart by id. The static stack
 * holds the open screens and current is its top. update() runs the current screen's input handling
 * and then its tick, and paint() draws it, first drawing the screen below when it is an overlay.
 * show() and setText() push a screen once, and close() pops it and hands control to the new top.
 * Dialog answers and lock choices are stored in pendingAction and carried out by runPendingAction
 * at the start of the next tick() call, after the dialog has closed.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen {
   /**
    * Chooses the branch in every switch: 1 main menu, 2 scrolling text, 3 hint strip, 4 results, 5
    * game, 6 code lock, 7 settings, 8 pause, 9 game over, 10 level select, 11 dialog.
    */
   public int id;
   /**
    * When set, paint() first draws the screen one below this one on the stack, so at least two
    * screens must be stacked while it is current.
    */
   public boolean overlay = false;
   public static boolean active = true;
   /**
    * Time the results screen opened. The three result lines appear 1, 2 and 3 seconds after it,
    * and setting it to 0 shows all of them at once.
    */
   public static long resultsStartTime = 0L;
   /**
    * Vertical offset of the hint strip in pixels, from -55 (fully above the screen, the strip
    * being 55 high) to 0 (fully shown).
    */
   public int slideOffset = 0;
   /**
    * 1 while the hint strip slides in or stays, -1 once it is dismissed and slides out. slideHint
    * treats any value above 0 as showing.
    */
   public int slideState = 0;
   // per level: pairs of (first hint, hint count), indexed by hint group
   public static byte[][] hintRanges = {new byte[0],
         {0, 2, 2, 1, 3, 1, 4, 1, 5, 1, 6, 1, 7, 3, 10, 3, 13, 1, 14, 1, 15, 1, 16, 2, 18, 2},
         {0, 1, 1, 2, 3, 1, 4, 1, 5, 1, 6, 1, 7, 3, 10, 1, 11, 1, 12, 1, 13, 2, 15, 2, 17, 2},
         {0, 1, 1, 1, 2, 1, 3, 4, 7, 2, 9, 2, 11, 1, 12, 2}, {0, 2, 2, 1, 3, 2, 5, 1, 6, 1, 7, 2, 9, 1, 10, 1},
         {0, 3}, {0, 7, 7, 1, 8, 1, 9, 1, 10, 1, 11, 1, 12, 2, 14, 2}, {0, 6, 6, 3}};
   /**
    * Shown by action 6 through the text screen. The '#0x...;' and '#;' runs are passed through to
    * StyledText.
    */
   public static String controlsText = "#0xFFFFFF;Управление:#;\n\n#0xFFFFFF;вперед (2)#;,#0xFFFFFF; назад (8)#; - перемещение персонажа\n#0xFFFFFF;влево (4)#;,#0xFFFFFF; вправо (6)#; - поворот\n#0xFFFFFF;огонь (5)#; - стрельба\n#0xFFFFFF;9#; - смена оружия\n#0xFFFFFF;1#;,#0xFFFFFF; 3#; - шаги в стороны\n#0xFFFFFF;0#; - режим бега\n#0xFFFFFF;7#; - карта вкл/выкл\n#0xFFFFFF;левый софт#; - действие\n#0xFFFFFF;правый софт#; - меню";
   /**
    * Hint texts, indexed by the numbers stored in hintRanges.
    */
   public static StyledText[] hints = null;
   /**
    * Wrapped lines of this screen's text. setText fills them and close() drops them, so a screen
    * must get its text again before it is redrawn.
    */
   public StyledText[] lines = null;
   public static Graphics graphics;
   /**
    * Player's lock board, indexed [x][y] on a 5 by 5 grid. 0 is empty and 1 to 4 are tile states
    * drawn with lockTiles[value - 1].
    */
   public static byte[][] codeGrid = null;
   /**
    * Target board, built by addPatternCell under the same cycling rule that pressLockCell applies
    * to codeGrid.
    */
   public static byte[][] patternGrid = null;
   /**
    * Cells placed in patternGrid so far. At 0 the next cell is placed without the adjacency test.
    */
   public static int patternCells = 0;
   /**
    * Lock cursor column and row, each kept within 0..4 by the lock input code.
    */
   public static int cursorX = 0;
   public static int cursorY = 0;
   /**
    * 0 while the lock is unsolved. 1 once checkLock finds the two boards equal, or once the cheat
    * key sets it.
    */
   public static int lockState = 0;
   /**
    * Index into hints of the hint now shown. lastHint is the last index of its group, inclusive.
    */
   public static int currentHint = 0;
   public static int lastHint = 0;
   public static Image spareImage = null;
   /**
    * Offscreen 176x55 image, created the first time the hint screen is shown. The hint box is
    * drawn into it only when dirty, and the image is copied to the screen every frame.
    */
   public static Image hintImage = null;
   /**
    * Set when the text box needs repainting. drawTextBox repaints the panel and text only while it
    * is set, and clears it.
    */
   public boolean dirty = false;
   public Menu menu = null;
   public static final Screen mainMenu = new Screen(1);
   public static final Screen textScreen = new Screen(2);
   public static final Screen resultsScreen = new Screen(4);
   public static final Screen hintScreen = new Screen(3);
   public static final Screen gameScreen = new Screen(5);
   public static final Screen lockScreen = new Screen(6);
   public static final Screen settingsScreen = new Screen(7);
   public static final Screen pauseScreen = new Screen(8);
   public static final Screen levelSelectScreen = new Screen(10);
   public static final Screen gameOverScreen = new Screen(9);
   public static final Screen dialogScreen = new Screen(11);
   /**
    * Open screens, bottom first. show() adds a screen only when it is absent, so each screen
    * appears at most once.
    */
   public static Vector stack = new Vector();
   /**
    * Top of the stack. close() leaves it unchanged when the stack becomes empty.
    */
   public static Screen current;
   public static BitmapFont font;
   public static GameScreen gameData;
   /**
    * Selects the victory title and hides the retry label on the game-over screen.
    */
   public static boolean missionComplete = false;
   /**
    * Labels of the seven level-select entries. Entry index + 1 is the level number passed to
    * startLevel.
    */
   public static final String[] levelNames = {"дерзкий план", "лаборатория", "фрау Шмидт", "секреты Рейха", "лабиринт", "неравный бой", "сверхчеловек"};
   /**
    * Dialog box height and top-left corner. setText derives them from the wrapped line count so
    * the box fits its text and is centred in the panel.
    */
   public static int dialogHeight;
   public static int dialogX;
   public static int dialogY;
   /**
    * Extra x offsets of the two grey lines drawn over the menu view, picked again on each
    * main-menu tick.
    */
   public static int scanLine1;
   public static int scanLine2;
   /**
    * Panel rectangle for the text, dialog and settings layouts. show() sets it to 13,50 150x130
    * for the main menu and to 23,34 130x121 when a level starts.
    */
   public static int panelX;
   public static int panelY;
   public static int panelWidth;
   public static int panelHeight;
   /**
    * Labels drawn at the lower left and lower right of the dialog box. A null label is not drawn.
    */
   public static String dialogLeftLabel;
   public static String dialogRightLabel;
   /**
    * Values copied into pendingAction when the dialog is answered with key bit 1 or key bit 2.
    */
   public static int dialogYesAction;
   public static int dialogNoAction;
   /**
    * Lower-left and lower-right labels of the text screen.
    */
   public static String textLeftLabel;
   public static String textRightLabel;
   /**
    * Whole lines that fit in the text area: textHeight divided by the font height.
    */
   public int visibleLines;
   /**
    * Pixel length of the scroll track: visibleLines * lineHeight - 1.
    */
   public int scrollTrackHeight;
   /**
    * Thumb movement per scrolled line, in hundredths of a pixel. It is set only when the text
    * overflows.
    */
   public int scrollStep;
   /**
    * Index of the first visible line.
    */
   public int scrollOffset = 0;
   public int textHeight;
   /**
    * Level number chosen on level select, counted from 1. The game screen hands it to
    * Director.startTransition.
    */
   public static int selectedLevel;
   /**
    * Presses allowed in one lock attempt, and presses still left. A reset restores movesLeft from
    * lockMoves.
    */
   public static int lockMoves;
   public static int movesLeft;
   /**
    * Shared by getItemLabel to build bracketed labels without a new buffer each frame. Each use
    * overwrites its contents.
    */
   public static StringBuffer labelBuffer = new StringBuffer(30);
   /**
    * Action queued by input handlers. runPendingAction runs it and then clears it; 0 means none.
    */
   public static int pendingAction;
   /**
    * Splash stage reached so far; stages count down. A higher forcedStage is drawn instead and
    * keeps the stage timer and input on hold.
    */
   public static int splashStage;
   public static int forcedStage;
   /**
    * Holds a duration until the stage timer starts, and then the absolute time at which the timed
    * stage ends.
    */
   public static long stageDeadline;
   public static boolean soundLoaded;
   public static boolean soundChosen;
   public static boolean stageTimerStarted;

   /**
    * Builds the fixed menus. The main menu shows one item at a time, and the pause menu lists its
    * items. The settings menu built here is replaced in show() before it can be drawn.
    */
   private Screen(int type) {
      this.id = type;
      switch(type) {
      case 1:
         this.menu = new Menu(false);
         this.menu.addItem("Начало игры", 4);
         this.menu.addItem("Настройки", 3);
         this.menu.addItem("Об игре", 6);
         this.menu.addItem("Об авторах", 5);
         this.menu.addItem("Выход", 10, false, true);
         break;
      case 3:
         // The hint strip has no menu. It is only marked as an overlay, so the screen it was
         // opened from stays visible under it.
         this.overlay = true;
         return;
      case 7:
         this.menu = new Menu(true);
         this.menu.backAction = 8;
         return;
      case 8:
         this.menu = new Menu(true);
         this.menu.addItem("продолжить", 19, false, true);
         this.menu.addItem("управление", 6);
         this.menu.addItem("настройки", 3);
         this.menu.addItem("покинуть уровень", 12);
         return;
      default:
         break;
      }
   }

   /**
    * current is read again after handleInput. If input closed a dialog, the tick, and with it the
    * queued pendingAction, runs on the screen that is now on top.
    */
   public static void update() {
      current.handleInput();
      current.tick();
   }

   public static void paint() {
      if(current.overlay) {
         ((Screen)stack.elementAt(stack.size() - 2)).draw();
      }

      current.draw();
   }

   /**
    * Prepares the screen for its id and pushes it if it is not yet stacked. Only a newly pushed
    * screen becomes current. Showing a screen that is already stacked reruns its setup but leaves
    * current as it is.
    */
   public final void show() {
      switch(this.id) {
      case 1:
         panelY = 50;
         panelX = 13;
         panelWidth = 150;
         panelHeight = 130;
         // The main menu empties the stack first, so it is always the only open screen.
         clearStack();
         this.menu.selected = 0;
         if(Director.levelIndex != 0) {
            ColorPalette.setMode(0);
         }

         ColorPalette.baseAngle += 15;
         Director.schedule(Director.makeEvent(0, 5, 0));
         break;
      case 2:
      case 9:
      case 11:
         this.dirty = true;
         break;
      case 3:
         // The strip starts fully hidden so that slideHint can move it down into view.
         this.slideOffset = -55;
         this.slideState = 1;
         if(hintImage == null) {
            hintImage = Image.createImage(176, 55);
         }

         this.dirty = true;
         break;
      case 4:
         resultsStartTime = System.currentTimeMillis();
         GameScreen.clearInput();
         break;
      case 5:
         Director.startTransition(selectedLevel, GameScreen.loadProgress, 100);
         panelY = 34;
         panelX = 23;
         panelWidth = 130;
         panelHeight = 121;
         GameScreen.inGame = true;
         break;
      case 6:
         initLock();
         break;
      case 7:
         // The settings menu is rebuilt on each show, so the difficulty and progress-reset entries
         // appear only while no level is running.
         this.menu = new Menu(true);
         this.menu.addItem("ЗВУК: ", 14);
         if(!GameScreen.inGame) {
            this.menu.addItem("сложность: ", 16);
         }

         this.menu.addItem("качество: ", 15);
         this.menu.addItem("размер: ", 20);
         this.menu.addItem("подсказки: ", 21);
         if(!GameScreen.inGame) {
            this.menu.addItem("сброс прогресса", 17);
         }

         this.menu.backAction = 18;
         break;
      case 8:
         this.menu.selected = 0;
         break;
      case 10:
         this.menu = new Menu(true);
         // levelData[0][0] is the number of unlocked levels. Locked entries get action -1, which
         // runAction ignores. The selection starts on the last unlocked level.
         byte unlocked = GameScreen.levelData[0][0];

         for(int index = 0; index < 7; ++index) {
            if(index < unlocked) {
               this.menu.addItem(levelNames[index], 13);
            } else {
               this.menu.addItem("???", -1);
            }
         }

         this.menu.selected = unlocked - 1;
         this.menu.backAction = 8;
         break;
      default:
         break;
      }

      // Without this guard, setText on an open screen would stack it a second time.
      if(!stack.contains(this)) {
         stack.addElement(this);
         current = this;
      }

   }

   /**
    * close() removes the screen it is called on, so closing element 0 again and again empties the
    * stack. current is left on the last screen closed.
    */
   private static void clearStack() {
      while(stack.size() != 0) {
         ((Screen)stack.elementAt(0)).close();
      }

   }

   public final void close() {
      this.lines = null;
      stack.removeElement(this);
      int last;
      // Control moves to the new top only when the closed screen was current. Closing a lower
      // screen leaves current alone.
      if(this == current && (last = stack.size() - 1) >= 0) {
         current = (Screen)stack.elementAt(last);
      }

   }

   public final void draw() {
      switch(this.id) {
      case 1:
         this.drawMainMenu();
         return;
      case 2:
         graphics.setClip(0, 0, 176, 208);
         this.drawTextBox(graphics, panelX, panelY, panelWidth, panelHeight, textLeftLabel, textRightLabel, 0);
         graphics.setClip(0, 0, 176, 208);
         drawFooter();
         return;
      case 3:
         // The box is drawn into hintImage, then copied at slideOffset and clipped to the top 55
         // rows. While lines remain below, the right label offers scrolling. On the last page it
         // offers the next hint when currentHint < lastHint, otherwise closing.
         this.drawTextBox(hintImage.getGraphics(), 0, 0, 176, 55, this.scrollOffset >= this.lines.length - this.visibleLines?(currentHint < lastHint?"дальше":"закрыть"):"листать", null, 0);
         graphics.setClip(0, 0, 176, 55);
         graphics.drawImage(hintImage, 0, 0 + this.slideOffset, 0);
         return;
      case 4:
         drawResults();
         return;
      case 5:
         gameData.drawFrame();
         return;
      case 6:
         drawLock();
         return;
      case 7:
         this.drawSettings();
         break;
      case 8:
         this.drawPause();
         return;
      case 9:
         this.drawGameOver();
         return;
      case 10:
         this.drawLevelSelect();
         return;
      case 11:
         graphics.setClip(0, 0, 176, 208);
         // Anchor 17 is HCENTER|TOP, and bit 1 makes drawTextBox centre each line within the
         // 110-wide box.
         this.drawTextBox(graphics, dialogX, dialogY, 110, dialogHeight, dialogLeftLabel, dialogRightLabel, 17);
         return;
      default:
         break;
      }

   }

   /**
    * Renders the world view into ColorPalette.pixelBuffer and copies it centred horizontally, and
    * centred within the 138-pixel band that starts at y 47. Example: width 120 and height 100 give
    * x = 56 >> 1 = 28 and y = (38 >> 1) + 47 = 66.
    */
   private static void drawMenuBackground() {
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.drawImage(GameScreen.hudSource, 0, 0, 0);
      graphics.drawImage(GameScreen.menuLogo, 14, 7, 0);
      GameScreen.currentScreen.rotateScreenBuffer();
      GameScreen.gameWorld.drawView();
      int width = GameScreen.viewWidth;
      int height = GameScreen.viewHeight - 2;
      int x = 176 - width >> 1;
      int y = (138 - height >> 1) + 47;
      graphics.setClip(x, y, width, height);
      graphics.drawRGB(ColorPalette.pixelBuffer, width, width, x, y, width, height, false);
      graphics.setColor(200, 200, 200);
      // The two lines sit 26 and 56 pixels left of the view's right edge, shifted right by
      // scanLine1 and scanLine2.
      graphics.drawLine(width - 26 + scanLine1 + x, y, width - 26 + scanLine1 + x, y + height - 1);
      graphics.setColor(150, 150, 150);
      graphics.drawLine(width - 56 + scanLine2 + x, y, width - 56 + scanLine2 + x, y + height - 1);
      graphics.setClip(0, 0, 176, 208);
      // Anchor 36 is BOTTOM|LEFT, so the frame image sits on the bottom edge at y 208.
      graphics.drawImage(GameScreen.hudFrame, 0, 208, 36);
   }

   /**
    * Only the selected item is drawn, between arrow marks, centred at 88,194.
    */
   private void drawMainMenu() {
      GameScreen.gameWorld.blitBackground();
      drawMenuBackground();
      MenuItem item = (MenuItem)this.menu.items.elementAt(this.menu.selected);
      drawOutlinedString(" < " + getItemLabel(item) + " > ", 88, 194, 16095752, 0, 17);
   }

   /**
    * Draws the text eight times in the outline colour, shifted one pixel in each direction, then
    * once in the main colour on top.
    */
   private static void drawOutlinedString(String text, int x, int y, int color, int outlineColor, int anchor) {
      BitmapFont.graphics.setColor(outlineColor);
      font.drawString(text, x - 1, y, anchor);
      font.drawString(text, x + 1, y, anchor);
      font.drawString(text, x, y + 1, anchor);
      font.drawString(text, x, y - 1, anchor);
      font.drawString(text, x - 1, y - 1, anchor);
      font.drawString(text, x + 1, y + 1, anchor);
      font.drawString(text, x - 1, y + 1, anchor);
      font.drawString(text, x + 1, y - 1, anchor);
      BitmapFont.graphics.setColor(color);
      font.drawString(text, x, y, anchor);
   }

   /**
    * Draws a bordered, filled panel with a 12-pixel grid centred inside it. With withBar, the
    * bottom 11 pixels become a label bar, and the grid and the title clip stay above it.
    */
   private static void drawPanel(Graphics g, String title, int x, int y, int width, int height, boolean withBar) {
      g.setClip(x, y, width, height);
      g.setColor(12108458);
      if(title != null) {
         font.drawString(title, x + (width >> 1), y + 2, 17);
      }

      g.setColor(8096104);
      g.drawRect(x, y, width - 1, height - 1);
      g.setColor(5853743);
      g.fillRect(x + 1, y + 1, width - 2, height - 2);
      if(withBar) {
         height -= 11;
      }

      g.setColor(6182709);
      // Example: width 130 gives columns 9 and left x + (130 - 108) / 2 = x + 11, so ten lines are
      // drawn at x + 11, x + 23, ..., x + 119.
      int columns = width / 12 - 1;
      int left = x + (width - columns * 12) / 2;

      for(int column = 0; column < columns + 1; ++column) {
         g.drawLine(left + column * 12, y + 1, left + column * 12, y + height - 2);
      }

      int rows = height / 12 - 1;
      int top = y + (height - rows * 12) / 2;

      for(int row = 0; row < rows + 1; ++row) {
         g.drawLine(x + 1, top + row * 12, x + width - 2, top + row * 12);
      }

      if(withBar) {
         g.setColor(8096104);
         g.drawLine(x + 1, y + height, x + width - 2, y + height);
         g.setColor(5853743);
         g.drawLine(x + 1, y + height + 1, x + width - 2, y + height + 1);
         g.setColor(7366982);
         g.fillRect(x + 1, y + height + 2, width - 2, 7);
      }

   }

   public final void setText(String text, int width, int height) {
      this.setText(new StyledText(text), width, height);
   }

   /**
    * Wraps the text, works out how many lines fit and how the scroll bar maps, then calls show(),
    * so setting text also opens the screen.
    */
   private void setText(StyledText text, int width, int height) {
      this.dirty = true;
      int lineHeight = font.getHeight();
      // 5 pixels are the left margin, and 10 more are kept free on the right for the scroll track
      // and thumb at width - 7.
      this.lines = font.splitLines(text, width - 5 - 10);
      if(this.id == 11) {
         // 8 is the top margin, 11 the label bar and 4 the bottom gap. Example: font height 10 and
         // 3 lines give 53. With panelHeight 130, 20 lines would give 223, so the height is cut to
         // (107 / 10) * 10 + 23 = 123, which shows whole lines only.
         dialogHeight = this.lines.length * lineHeight + 8 + 11 + 4;
         if(dialogHeight > panelHeight) {
            dialogHeight = (panelHeight - 8 - 11 - 4) / lineHeight * lineHeight + 8 + 11 + 4;
         }

         height = dialogHeight;
         dialogX = (176 - width) / 2;
         dialogY = (panelHeight - dialogHeight) / 2 + panelY;
      }

      // Text area height: the panel height minus the 8-pixel top margin and the 11-pixel bar.
      this.textHeight = height - 8 - 11;
      this.visibleLines = this.textHeight / lineHeight;
      this.scrollTrackHeight = this.visibleLines * lineHeight + 2 - 3;
      if(this.lines.length > this.visibleLines) {
         // Example: 10 visible lines of height 10 give a track of 99. For 15 lines the step is 99
         // * 100 / 5 = 1980, so at scrollOffset 5 the thumb sits 99 pixels down, at the track's
         // end.
         this.scrollStep = this.scrollTrackHeight * 100 / (this.lines.length - this.visibleLines);
      }

      this.scrollOffset = 0;
      this.show();
   }

   /**
    * Repaints only when dirty. Otherwise the earlier drawing stays on the target, and only the
    * footer is drawn again.
    */
   private void drawTextBox(Graphics g, int x, int y, int width, int height, String leftLabel, String rightLabel, int anchor) {
      if(this.dirty) {
         int left = x;
         int top = y;
         this.dirty = false;
         // BitmapFont draws through one shared Graphics. It is pointed at the target here, which is the
         // offscreen image for the hint screen, and restored to the screen Graphics at the end.
         BitmapFont.setGraphics(g);
         drawPanel(g, "", left, top, width, height, true);
         g.setColor(12108458);
         font.setColor(12108458);
         if((anchor & 1) != 0) {
            // Bit 1 is Graphics.HCENTER, so centred text starts at the box's middle. The negative
            // offset moves the lines up by scrollOffset whole lines.
            font.drawLines(this.lines, left + width / 2, top + 8, this.textHeight, -this.scrollOffset * font.getHeight(), anchor, true);
         } else {
            font.drawLines(this.lines, left + 5, top + 8, this.textHeight, -this.scrollOffset * font.getHeight(), anchor, true);
         }

         int scrollRange;
         if((scrollRange = this.lines.length - this.visibleLines) > 0) {
            g.setClip(0, 0, 176, 208);
            g.setColor(16777215);
            g.drawLine(left + width - 5, top + 8 - 2, left + width - 5, top + 8 - 2 + this.scrollTrackHeight + 1);
            g.setColor(12108458);
            // The thumb position is limited to the scroll range, so paging past the last line
            // leaves it at the bottom of the track.
            if(scrollRange > this.scrollOffset) {
               scrollRange = this.scrollOffset;
            }

            g.fillRect(left + width - 7, top + 8 - 2 + scrollRange * this.scrollStep / 100, 5, 3);
         }

         if(rightLabel != null) {
            // Both labels sit 8 pixels above the bottom, inside the bar. Anchor 24 is TOP|RIGHT
            // and 20 is TOP|LEFT.
            drawOutlinedString(rightLabel, left + width - 5, top + height - 8, 16095752, 0, 24);
         }

         if(leftLabel != null) {
            drawOutlinedString(leftLabel, left + 5, top + height - 8, 16095752, 0, 20);
         }

         BitmapFont.setGraphics(graphics);
      }

      drawFooter();
   }

   /**
    * Runs any queued action before the screen's own per-frame work.
    */
   private void tick() {
      runPendingAction();
      switch(this.id) {
      case 1:
         animateMenu();
         return;
      case 3:
         this.slideHint();
         return;
      case 4:
         this.handleResultsInput();
         break;
      default:
         break;
      }

   }

   /**
    * Ids 1, 7, 8 and 10 fall through to handleMenuInput. All other ids return from within the
    * switch.
    */
   private void handleInput() {
      switch(this.id) {
      case 1:
      case 7:
      case 10:
         break;
      case 2:
         // Key bit 2 closes the text screen and hands control back to the screen below.
         if((2 & GameScreen.pressedKeys) != 0) {
            this.close();
            return;
         }

         if(this.visibleLines < this.lines.length) {
            if((0x10 & GameScreen.pressedKeys) != 0) {
               // Scrolling down stops at the last full page. dirty is set only when the offset
               // really moved.
               ++this.scrollOffset;
               if(this.scrollOffset + this.visibleLines > this.lines.length) {
                  this.scrollOffset = this.lines.length - this.visibleLines;
               } else {
                  this.dirty = true;
               }
            }

            if((8 & GameScreen.pressedKeys) != 0) {
               --this.scrollOffset;
               if(this.scrollOffset < 0) {
                  this.scrollOffset = 0;
                  return;
               }

               this.dirty = true;
               return;
            }
         }

         return;
      case 3:
         // Once dismissed, the strip ignores keys while it slides away.
         if(this.slideState == -1) {
            return;
         }

         int finished = 0;
         if(this.visibleLines < this.lines.length) {
            if((0x10 & GameScreen.pressedKeys) != 0 && this.scrollOffset + this.visibleLines < this.lines.length) {
               ++this.scrollOffset;
               this.dirty = true;
            }

            if((8 & GameScreen.pressedKeys) != 0 && this.scrollOffset > 0) {
               --this.scrollOffset;
               this.dirty = true;
            }
         }

         // Key bits 1 or 4 turn a whole page. Past the last line this moves to the next hint of
         // the group, or marks the strip finished.
         if((5 & GameScreen.pressedKeys) != 0) {
            this.dirty = true;
            this.scrollOffset += this.visibleLines;
            if(this.scrollOffset >= this.lines.length) {
               if(currentHint < lastHint) {
                  ++currentHint;
                  hintScreen.setText(hints[currentHint], 176, 55);
                  // setText calls show(), which resets slideOffset to -55. Zeroing it keeps the
                  // strip in place instead of sliding the next hint in again.
                  hintScreen.slideOffset = 0;
               } else {
                  this.dirty = false;
                  finished = 1;
               }
            }
         }

         if(finished != 0) {
            this.slideState = -1;
         }

         return;
      case 5:
         gameData.updateGame();
         return;
      case 6:
         // Each mask holds two key bits, so two different keys move the cursor the same way. The
         // cursor stops at the board edges 0 and 4.
         if((0x1020 & GameScreen.pressedKeys) != 0) {
            --cursorX;
            if(cursorX < 0) {
               cursorX = 0;
            }
         }

         if((0x4040 & GameScreen.pressedKeys) != 0) {
            ++cursorX;
            if(cursorX == 5) {
               cursorX = 4;
            }
         }

         if((0x408 & GameScreen.pressedKeys) != 0) {
            --cursorY;
            if(cursorY < 0) {
               cursorY = 0;
            }
         }

         if((0x10010 & GameScreen.pressedKeys) != 0) {
            ++cursorY;
            if(cursorY == 5) {
               cursorY = 4;
            }
         }

         // Key bit 1 queues action 5, which opens the door, once the lock is solved, and action 7,
         // which asks to clear the board, before that.
         if((1 & GameScreen.pressedKeys) != 0) {
            if(lockState == 1) {
               pendingAction = 5;
            } else {
               pendingAction = 7;
            }
         }

         // Key bit 2 queues action 5. On an unsolved lock this asks before leaving it.
         if((2 & GameScreen.pressedKeys) != 0) {
            pendingAction = 5;
            return;
         }

         if((0x2004 & GameScreen.pressedKeys) != 0) {
            pressLockCell();
         }

         // With cheatFlags[7] set, key 0x40000 marks the lock solved without matching.
         if(GameScreen.cheatFlags[7] != 0 && (0x40000 & GameScreen.pressedKeys) != 0) {
            lockState = 1;
            return;
         }

         return;
      case 8:
         // The pause screen gives GameScreen.cheatActivate the keys first, then handles its menu.
         GameScreen.cheatActivate();
         break;
      case 9:
         // Key bit 1 restarts the same level from the game-over screen, except when levelIndex is
         // 7.
         if((1 & GameScreen.pressedKeys) != 0 && Director.levelIndex != 7) {
            this.close();
            Director.startTransition(Director.levelIndex, 0, 100);
         }

         if((2 & GameScreen.pressedKeys) != 0) {
            this.close();
            showMainMenu();
            return;
         }

         return;
      case 11:
         // pendingAction is set before close(), so the answer runs in the tick of the screen
         // underneath.
         if((1 & GameScreen.pressedKeys) != 0) {
            pendingAction = dialogYesAction;
            this.close();
            return;
         }

         if((2 & GameScreen.pressedKeys) != 0) {
            pendingAction = dialogNoAction;
            this.close();
            return;
         }

         if(this.visibleLines < this.lines.length) {
            if((0x10 & GameScreen.pressedKeys) != 0) {
               ++this.scrollOffset;
               if(this.scrollOffset + this.visibleLines > this.lines.length) {
                  this.scrollOffset = this.lines.length - this.visibleLines;
               } else {
                  this.dirty = true;
               }
            }

            if((8 & GameScreen.pressedKeys) != 0) {
               --this.scrollOffset;
               if(this.scrollOffset < 0) {
                  this.scrollOffset = 0;
                  return;
               }

               this.dirty = true;
               return;
            }
         }

         return;
      default:
         return;
      }

      this.handleMenuInput();
   }

   /**
    * Empties the stack and resets the load step, so the game screen opens as the only screen with
    * selectedLevel set.
    */
   private static void startLevel(int level) {
      clearStack();
      Director.loadStep = 0;
      selectedLevel = level;
      gameScreen.show();
   }

   /**
    * Advances the palette by two frames and picks new offsets for the two grey lines on each
    * main-menu tick.
    */
   private static void animateMenu() {
      ColorPalette.setFrame(ColorPalette.frame + 2);
      scanLine1 = GameScreen.randomInt(10);
      scanLine2 = GameScreen.randomInt(20);
   }

   public static void showMainMenu() {
      mainMenu.show();
      GameScreen.inGame = false;
   }

   /**
    * Example: on level 1 group 6 reads the pair {7, 3}, so hints 7 to 9 are shown in turn. setText
    * opens the strip on the first of them.
    */
   public static void showHints(int group) {
      currentHint = hintRanges[Director.levelIndex][group * 2];
      lastHint = currentHint + hintRanges[Director.levelIndex][group * 2 + 1] - 1;
      hintScreen.setText(hints[currentHint], 176, 55);
   }

   /**
    * Slides by 10 pixels per tick: in from -55 through -45, ..., -5 and then clamped to 0, which
    * takes six ticks. On the way out it closes the screen once the offset reaches -55 or less.
    */
   private void slideHint() {
      if(this.slideState > 0) {
         if(this.slideOffset < 0) {
            this.slideOffset += 10;
            if(this.slideOffset > 0) {
               this.slideOffset = 0;
               return;
            }
         }
      } else {
         if(this.slideOffset > -55) {
            this.slideOffset -= 10;
            return;
         }

         this.close();
      }

   }

   private void drawGameOver() {
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      GameScreen.currentScreen.drawHud();
      graphics.drawImage(GameScreen.hudFrame, 0, 0, 0);
      graphics.drawImage(GameScreen.hudBuffer, 0, 208, 36);
      int x = GameScreen.viewX;
      int y = GameScreen.viewY;
      int width = GameScreen.viewWidth;
      int height = GameScreen.viewHeight - 2;
      graphics.drawRGB(ColorPalette.pixelBuffer, width, width, x, y, width, height, false);
      // The whole screen was just repainted, so dirty is forced to make the text box draw over it
      // on every frame.
      this.dirty = true;
      graphics.setClip(0, 0, 176, 208);
      this.drawTextBox(graphics, panelX, panelY, panelWidth, panelHeight, missionComplete?null:"заново", "выход", 0);
      if(missionComplete) {
         graphics.drawImage(gameData.victoryTitle, 88, 8, 17);
         return;
      }

      graphics.drawImage(gameData.defeatTitle, 88, 8, 17);
   }

   /**
    * Redraws the last game view and HUD, then a results panel whose three counters appear one by
    * one.
    */
   private static void drawResults() {
      graphics.setClip(0, 0, 176, 208);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 176, 208);
      graphics.setColor(16777215);
      graphics.drawImage(GameScreen.hudFrame, 0, 0, 0);
      GameScreen.currentScreen.drawHud();
      graphics.drawImage(GameScreen.hudBuffer, 0, 208, 36);
      int x = GameScreen.viewX;
      int y = GameScreen.viewY;
      int width = GameScreen.viewWidth;
      int height = GameScreen.viewHeight - 2;
      graphics.drawRGB(ColorPalette.pixelBuffer, width, width, x, y, width, height, false);
      drawPanel(graphics, "", 23, 34, 130, 121, true);
      drawOutlinedString("продолжить", 28, 147, 16095752, 0, 20);
      drawOutlinedString("выход", 148, 147, 16095752, 0, 24);
      graphics.drawImage(gameData.resultsTitle, 13, 8, 0);
      graphics.setColor(16777215);
      font.drawString("Результаты миссии", 88, 44, 17);
      graphics.setColor(12108458);
      // Lines appear after 1, 2 and 3 seconds of the results screen, measured against
      // GameScreen.nowMillis.
      if(GameScreen.nowMillis - resultsStartTime > 1000L) {
         font.drawString("Убито врагов: " + GameScreen.enemiesKilled + " из " + GameScreen.enemiesTotal, 88, 74, 17);
      }

      if(GameScreen.nowMillis - resultsStartTime > 2000L) {
         font.drawString("Найдено секретов: " + GameScreen.secretsFound + " из " + GameScreen.secretsTotal, 88, 94, 17);
      }

      if(GameScreen.nowMillis - resultsStartTime > 3000L) {
         font.drawString("Найдено сокровищ: " + GameScreen.treasuresFound + " из " + GameScreen.treasuresTotal, 88, 114, 17);
      }

   }

   /**
    * Items are centred in a 101-pixel area starting at y 54. Example: 4 items give (101 - 56) >> 1
    * = 22, so the rows sit at 76, 90, 104 and 118.
    */
   private void drawPause() {
      drawPanel(graphics, "", 23, 34, 130, 121, true);
      drawOutlinedString("назад", panelX + panelWidth - 5, panelY + panelHeight - 8, 16095752, 0, 24);
      drawOutlinedString("игровое меню", 88, 44, 16095752, 0, 17);
      int size = this.menu.items.size();
      int top = (101 - 14 * size >> 1) + 54;

      for(int index = 0; index < size; ++index) {
         MenuItem item = (MenuItem)this.menu.items.elementAt(index);
         if(index == this.menu.selected) {
            drawOutlinedString(getItemLabel(item), 88, top + 14 * index, 16777215, 0, 17);
         } else {
            graphics.setColor(12108458);
            font.drawString(getItemLabel(item), 88, top + 14 * index, 17);
         }
      }

   }

   /**
    * Rows sit 14 pixels apart from panelY + 25. panelY is 50 once the main menu has been shown.
    */
   private void drawLevelSelect() {
      drawPanel(graphics, "", 13, 50, 150, 130, true);
      drawOutlinedString("загрузка уровня", 88, 60, 16095752, 0, 17);

      for(int index = 0; index < this.menu.items.size(); ++index) {
         MenuItem item = (MenuItem)this.menu.items.elementAt(index);
         if(index == this.menu.selected) {
            drawOutlinedString(getItemLabel(item), 88, panelY + 25 + 14 * index, 16777215, 0, 17);
         } else {
            graphics.setColor(12108458);
            font.drawString(getItemLabel(item), 88, panelY + 25 + 14 * index, 17);
         }
      }

      graphics.setClip(0, 0, 176, 208);
      graphics.drawImage(GameScreen.hudFrame, 0, 208, 36);
      drawOutlinedString("назад", 158, 172, 16095752, 0, 24);
      // The load label appears only on unlocked entries, matching the -1 action given to locked
      // ones.
      if(this.menu.selected < GameScreen.levelData[0][0]) {
         drawOutlinedString("загрузить", 18, 172, 16095752, 0, 20);
      }

   }

   /**
    * Before 3 seconds, confirm only reveals all lines. After that, it unloads the level and starts
    * the next one.
    */
   private void handleResultsInput() {
      if((GameScreen.pressedKeys & 5) != 0) {
         if(GameScreen.nowMillis - resultsStartTime > 3000L) {
            Director.unloadLevel();
            this.close();
            Director.startTransition(Director.levelIndex + 1, 0, 100);
            return;
         }

         // skip the reveal delay so every result line shows at once
         resultsStartTime = 0L;
      }

      // Key bit 2 leaves the results for the main menu after unloading the level.
      if((GameScreen.pressedKeys & 2) != 0) {
         Director.unloadLevel();
         showMainMenu();
      }

   }

   /**
    * Draws the player's board at 60,30 and the target board at 60,120, both with 11-pixel cells.
    * The cursor and its row and column are highlighted while the lock is unsolved.
    */
   private static void drawLock() {
      graphics.setClip(0, 0, 176, 208);
      graphics.drawImage(GameScreen.lockBackground, 0, 0, 0);
      graphics.drawImage(GameScreen.hudFrame, 0, 208 - GameScreen.hudFrame.getHeight(), 0);
      if(lockState == 0) {
         graphics.setColor(60, 60, 60);
         graphics.fillRect(60, 30 + cursorY * 11, 55, 11);
         graphics.fillRect(60 + cursorX * 11, 30, 11, 55);
      }

      drawGrid(60, 30);
      drawGrid(60, 120);
      graphics.setColor(16777215);
      if(lockState == 0) {
         graphics.drawRect(60 + cursorX * 11, 30 + cursorY * 11, 11, 11);
      }

      // Tiles are drawn one pixel inside their cells so the grid lines stay visible.
      for(int x = 0; x < 5; ++x) {
         for(int y = 0; y < 5; ++y) {
            if(patternGrid[x][y] != 0) {
               graphics.drawImage(GameScreen.lockTiles[patternGrid[x][y] - 1], 61 + x * 11, 121 + y * 11, 0);
            }
         }
      }

      for(int x = 0; x < 5; ++x) {
         for(int y = 0; y < 5; ++y) {
            if(codeGrid[x][y] != 0) {
               graphics.drawImage(GameScreen.lockTiles[codeGrid[x][y] - 1], 61 + x * 11, 31 + y * 11, 0);
            }
         }
      }

      graphics.setColor(16777215);
      // A solved lock replaces the clear and close labels with a continue label and the unlocked
      // image.
      if(lockState == 1) {
         drawOutlinedString("продолжить", 14, 194, 16777215, 0, 20);
         graphics.drawImage(gameData.unlockedImage, 88, 99, 17);
         return;
      }

      drawOutlinedString("очистить", 14, 194, 16777215, 0, 20);
      drawOutlinedString("закрыть", 162, 194, 16777215, 0, 24);
      font.drawString("ВЗЛОМ КОДА:", 88, 25, 33);
      font.drawString("ОБРАЗЕЦ:", 88, 115, 33);
   }

   /**
    * Outer 55-pixel square plus lines at 0, 11, 22, 33 and 44 on each axis, which marks out 5 by 5
    * cells.
    */
   private static void drawGrid(int x, int y) {
      graphics.setColor(150, 150, 150);
      graphics.drawRect(x, y, 55, 55);

      for(int line = 0; line < 5; ++line) {
         graphics.drawLine(x, y + line * 11, x + 55, y + line * 11);
         graphics.drawLine(x + line * 11, y, x + line * 11, y + 55);
      }

   }

   private static void initLock() {
      patternGrid = new byte[5][5];
      codeGrid = new byte[5][5];
      patternCells = 0;
      lockState = 0;
      // Cells grow by 2 per level, one fewer when saveData[2] is 0, so level 3 gives 8 or 7. The
      // player gets exactly that many presses.
      int cells = 2 + Director.levelIndex * 2;
      if(GameScreen.saveData[2] == 0) {
         --cells;
      }

      for(int count = 0; count < cells; ++count) {
         addPatternCell();
      }

      lockMoves = cells;
      movesLeft = cells;
      // The cursor starts on the centre cell.
      cursorX = 2;
      cursorY = 2;
   }

   /**
    * True only for an empty cell with at least one filled orthogonal neighbour. Neighbours outside
    * the board are skipped.
    */
   private static boolean touchesPattern(int x, int y) {
      if(patternGrid[x][y] != 0) {
         return false;
      }

      int neighbours = 0;
      if(x > 0 && patternGrid[x - 1][y] != 0) {
         ++neighbours;
      }

      if(y > 0 && patternGrid[x][y - 1] != 0) {
         ++neighbours;
      }

      if(x < 4 && patternGrid[x + 1][y] != 0) {
         ++neighbours;
      }

      if(y < 4 && patternGrid[x][y + 1] != 0) {
         ++neighbours;
      }

      if(neighbours == 0) {
         return false;
      }

      return true;
   }

   /**
    * The first cell comes from randomInt(3) + 1 on each axis. Later cells retry random positions
    * until touchesPattern accepts one, so the pattern stays one orthogonally connected group.
    */
   private static void addPatternCell() {
      int firstX = 0;
      int firstY = 0;
      int x;
      int y;
      if(patternCells == 0) {
         x = GameScreen.randomInt(3) + 1;
         y = GameScreen.randomInt(3) + 1;
      } else {
         do {
            x = GameScreen.randomInt(5);
            y = GameScreen.randomInt(5);
         } while(!touchesPattern(x, y));
      }

      // The new cell starts at 1 and its filled neighbours move one state on, the same step
      // pressLockCell applies. Pressing the pattern's cells in the order they were placed
      // therefore rebuilds it exactly.
      patternGrid[x][y] = 1;
      ++patternCells;
      bumpPatternCell(x - 1, y);
      bumpPatternCell(x + 1, y);
      bumpPatternCell(x, y - 1);
      bumpPatternCell(x, y + 1);
   }

   /**
    * Only filled cells change, cycling 1 to 2, 2 to 3, 3 to 4 and 4 back to 1 through (value & 3)
    * + 1.
    */
   private static void bumpPatternCell(int x, int y) {
      if(x >= 0 && y >= 0 && x < 5 && y < 5) {
         byte value;
         if((value = patternGrid[x][y]) != 0) {
            patternGrid[x][y] = (byte)((value & 3) + 1);
         }
      }
   }

   /**
    * Only an empty cell on an unsolved board can be pressed. Each press uses one move, sets the
    * cell to 1 and cycles its filled neighbours.
    */
   private static void pressLockCell() {
      if(codeGrid[cursorX][cursorY] == 0 && lockState == 0) {
         codeGrid[cursorX][cursorY] = 1;
         --movesLeft;
         if(cursorX > 0) {
            byte value;
            // Filled neighbours cycle 1, 2, 3, 4, 1. Empty ones are written back unchanged as 0.
            if((value = codeGrid[cursorX - 1][cursorY]) != 0 && ++value == 5) {
               value = 1;
            }

            codeGrid[cursorX - 1][cursorY] = value;
         }

         if(cursorY > 0) {
            byte value;
            if((value = codeGrid[cursorX][cursorY - 1]) != 0 && ++value == 5) {
               value = 1;
            }

            codeGrid[cursorX][cursorY - 1] = value;
         }

         if(cursorX < 4) {
            byte value;
            if((value = codeGrid[cursorX + 1][cursorY]) != 0 && ++value == 5) {
               value = 1;
            }

            codeGrid[cursorX + 1][cursorY] = value;
         }

         if(cursorY < 4) {
            byte value;
            if((value = codeGrid[cursorX][cursorY + 1]) != 0 && ++value == 5) {
               value = 1;
            }

            codeGrid[cursorX][cursorY + 1] = value;
         }

         // Drawing the lock once more puts the last press on screen before the dialog, which
         // paints only its box, appears.
         checkLock();
         if(movesLeft == 0 && lockState != 1) {
            current.draw();
            // The yes answer queues action 4, which clears the board and restores the moves. The
            // no answer queues action 6, which closes the lock.
            showDialog("#0xFFFFFF;Взлом не удался#;\nПопробовать еще раз?", 4, 6, "Да", "Нет");
         }
      }
   }

   /**
    * Solved only when all 25 cells of the two boards are equal.
    */
   private static void checkLock() {
      lockState = 1;

      for(int x = 0; x < 5; ++x) {
         for(int y = 0; y < 5; ++y) {
            if(patternGrid[x][y] != codeGrid[x][y]) {
               lockState = 0;
            }
         }
      }

   }

   /**
    * Rows are centred on the panel's middle plus 5 pixels. Example: 5 items on the 130-high panel
    * at y 50 give 50 + 65 - 35 + 5 = 85 as the first row.
    */
   private void drawSettings() {
      drawPanel(graphics, "", panelX, panelY, panelWidth, panelHeight, true);
      drawOutlinedString("настройки", 88, panelY + 10, 16095752, 0, 17);
      Menu menu = this.menu;
      int listHeight = menu.items.size() * 14;
      int top = panelY + panelHeight / 2 - listHeight / 2 + 5;

      for(int index = 0; index < menu.items.size(); ++index) {
         MenuItem item = (MenuItem)menu.items.elementAt(index);
         if(index == menu.selected) {
            drawOutlinedString(getItemLabel(item), 88, top + 14 * index, 16777215, 0, 17);
         } else {
            graphics.setColor(12108458);
            font.drawString(getItemLabel(item), 88, top + 14 * index, 17);
         }
      }

      drawOutlinedString("назад", panelX + panelWidth - 5, panelY + panelHeight - 8, 16095752, 0, 24);
      drawFooter();
   }

   /**
    * The bottom frame is drawn only while no level is running.
    */
   private static void drawFooter() {
      if(!GameScreen.inGame) {
         graphics.setClip(0, 0, 176, 208);
         graphics.drawImage(GameScreen.hudFrame, 0, 208, 36);
      }

   }

   /**
    * One-button notice: both actions are 0, which runPendingAction ignores, so either key simply
    * closes it.
    */
   public static void showMessage(String text) {
      dialogNoAction = 0;
      dialogYesAction = 0;
      dialogLeftLabel = null;
      dialogRightLabel = "закрыть";
      dialogScreen.setText(text, 110, 0);
   }

   /**
    * Stores the two answers and labels and opens the dialog. Its size comes from the text.
    */
   private static void showDialog(String text, int yesAction, int noAction, String leftLabel, String rightLabel) {
      dialogYesAction = yesAction;
      dialogNoAction = noAction;
      dialogLeftLabel = leftLabel;
      dialogRightLabel = rightLabel;
      dialogScreen.setText(text, 110, 0);
   }

   /**
    * Carries out a menu entry's action code. -1, used for locked levels, and unknown codes do
    * nothing.
    */
   private void runAction(int action) {
      switch(action) {
      case -1:
         return;
      case 3:
         settingsScreen.show();
         return;
      case 4:
         levelSelectScreen.show();
         return;
      case 5:
         textLeftLabel = null;
         textRightLabel = "назад";
         textScreen.setText("#0xFFFF00;смерш: операция \"бес\"#;\nверсия " + GameScreen.appVersion + "\n\n#0xFFFFFF;(C)2008 Студия Альфа#;\nwww.studio-alpha.example\n\n#0xFFFFFF;(C)2008 Студия Бета\nwww.studio-beta.example\n\nпродюсер:#;\nпётр петров\n\n#0xFFFFFF;руководитель проекта:#;\nсергей смирнов\n\n#0xFFFFFF;программа:#;\nмихаил кузнецов\nниколай попов\nСергей смирнов\n\n#0xFFFFFF;графика:#;\nолег волков\n\n#0xFFFFFF;тестирование:#;\nигорь соколов\nпавел лебедев\nюрий попов", panelWidth, panelHeight);
         return;
      case 6:
         textLeftLabel = null;
         textRightLabel = "назад";
         textScreen.setText(controlsText, panelWidth, panelHeight);
         return;
      case 8:
      // Action 8, the level-select back action, and action 19 both close the current menu screen
      // and clear input.
      case 19:
         this.close();
         GameScreen.clearInput();
         return;
      case 10:
         showDialog("Выйти из игры?", 1, 0, "Да", "Нет");
         return;
      case 12:
         showDialog("Выйти в меню?", 2, 0, "Да", "Нет");
         return;
      case 13:
         // Menu entries count from 0 and levels from 1.
         startLevel(this.menu.selected + 1);
         return;
      case 15:
         // Quality flips between 0 and 1 and is applied at once.
         if(GameScreen.saveData[3] == 0) {
            GameScreen.saveData[3] = 1;
         } else {
            GameScreen.saveData[3] = 0;
         }

         GameScreen.setQuality(GameScreen.saveData[3]);
         return;
      case 16:
         textLeftLabel = null;
         textRightLabel = "закрыть";
         // Difficulty flips between 0 and 1, and a text screen explains the new setting.
         if(GameScreen.saveData[2] == 0) {
            GameScreen.saveData[2] = 1;
            textScreen.setText("Уровень сложности изменён на #0xFFFFFF;ветеран#;.\nЭто рекомендуемый уровень сложности. В своей миссии вы можете полагаться только на себя. Внимательно осматривайте уровни в поисках оружия и остарайтесь отыскать секретные комнаты.", panelWidth, panelHeight);
            return;
         }

         GameScreen.saveData[2] = 0;
         textScreen.setText("Выбран уровень сложности '#0xFFFFFF;новичок#;'.\nЭтот уровень сложности стоит использовать, если Вы не уверены в своих способностях исследователя. Вы будете начинать каждый новый уровень, как если бы нашли все предметы и секретные комнаты на предыдущих. Противники будут представлять для Вас меньшую угрозу. Также будет снижена сложность кодовых замков.", panelWidth, panelHeight);
         return;
      case 17:
         showDialog("#0xFFFFFF;Внимание!#;\nВся информация о текущем #0xFFFF00;прохождении#; будет #0xFFFFFF;утеряна#;.\n#0xFFFF00;Настройки#; игры будут возвращены в #0xFFFFFF;исходное состояние#;.", 3, 0, "Да", "Нет");
         break;
      // Leaving settings closes them and calls saveStore(0, 0).
      case 18:
         this.close();
         GameScreen.clearInput();
         GameScreen.currentScreen.saveStore(0, 0);
         return;
      case 21:
         // Keeps only bit 0 and then inverts it, so the value becomes 0 or 1. Example: 3 becomes 1
         // and then 0.
         GameScreen.saveData[5] &= 1;
         GameScreen.saveData[5] ^= 1;
         return;
      default:
         break;
      }

   }

   /**
    * On a vertical menu, up and down move the selection and left and right change the selected
    * setting. Otherwise the two roles are swapped.
    */
   private void handleMenuInput() {
      if((0x408 & GameScreen.pressedKeys) != 0) {
         if(this.menu.vertical) {
            this.menu.selectPrevious();
         } else {
            changeSetting(this.menu.getSelectedAction(), -1);
         }
      }

      if((0x10010 & GameScreen.pressedKeys) != 0) {
         if(this.menu.vertical) {
            this.menu.selectNext();
         } else {
            changeSetting(this.menu.getSelectedAction(), 1);
         }
      }

      if((0x1020 & GameScreen.pressedKeys) != 0) {
         if(!this.menu.vertical) {
            this.menu.selectPrevious();
         } else {
            changeSetting(this.menu.getSelectedAction(), -1);
         }
      }

      if((0x4040 & GameScreen.pressedKeys) != 0) {
         if(!this.menu.vertical) {
            this.menu.selectNext();
         } else {
            changeSetting(this.menu.getSelectedAction(), 1);
         }
      }

      // Back is handled before confirm, and it returns, so one frame never runs both.
      if((2 & GameScreen.pressedKeys) != 0) {
         this.runAction(this.menu.backAction);
         return;
      }

      if((0x2005 & GameScreen.pressedKeys) != 0) {
         this.runAction(this.menu.getSelectedAction());
      }

   }

   /**
    * Only sound (14) and scale (20) change with sideways keys. Other action codes are ignored.
    */
   private static void changeSetting(int action, int delta) {
      switch(action) {
      case 14:
         // The sound level wraps at both ends of soundVolumes and is stored in saveData[1] before
         // it is applied.
         GameScreen.soundMode += delta;
         if(GameScreen.soundMode < 0) {
            GameScreen.soundMode = GameScreen.soundVolumes.length - 1;
         }

         if(GameScreen.soundMode >= GameScreen.soundVolumes.length) {
            GameScreen.soundMode = 0;
         }

         GameScreen.saveData[1] = (byte)GameScreen.soundMode;
         SoundPlayer.setVolume(GameScreen.soundVolumes[GameScreen.saveData[1]]);
         GameScreen.musicSound.play();
         break;
      case 20:
         GameScreen.setScaleIndex(GameScreen.saveData[4] + delta);
         return;
      default:
         break;
      }

   }

   /**
    * Sound and scale entries are rebuilt in labelBuffer between angle marks. Quality, difficulty
    * and hints get their current state word appended. Other items keep their plain label.
    */
   private static String getItemLabel(MenuItem item) {
      String label = item.label;
      switch(item.action) {
      case 14: {
         labelBuffer.setLength(0);
         String space = " ";
         labelBuffer.append('<').append(space).append(GameScreen.soundModeNames[GameScreen.saveData[1]]).append(space).append('>');
         label = labelBuffer.toString();
         break;
      }
      case 15:
         if(GameScreen.saveData[3] == 1) {
            label = label + "ВЫСОКОЕ";
            break;
         }

         label = label + "НИЗКОЕ";
         break;
      case 16:
         if(GameScreen.saveData[2] == 1) {
            label = label + "ветеран";
            break;
         }

         label = label + "новичок";
         break;
      case 20: {
         labelBuffer.setLength(0);
         String space = " ";
         labelBuffer.append('<').append(space).append(label).append(GameScreen.scalePercentLabels[GameScreen.saveData[4]]).append(space).append('>');
         label = labelBuffer.toString();
         break;
      }
      case 21:
         if((GameScreen.saveData[5] & 1) != 0) {
            label = label + "вкл.";
            break;
         }

         label = label + "выкл.";
         break;
      default:
         break;
      }

      return label;
   }

   /**
    * Runs the queued action once per tick and then clears it. Actions 4 to 7 serve the code lock,
    * and 1 to 3 serve the quit, menu and reset dialogs.
    */
   private static void runPendingAction() {
      switch(pendingAction) {
      case 1:
         GameScreen.quitRequested = true;
         break;
      case 2:
         showMainMenu();
         break;
      case 3:
         GameScreen.currentScreen.resetStores();
         break;
      case 4:
         // A fresh empty board with the full move count, for a new attempt at the same pattern.
         codeGrid = new byte[5][5];
         movesLeft = lockMoves;
         break;
      case 5:
         if(lockState == 1) {
            // Opening removes the door object and clears its map cell. A door with an empty name
            // counts as a found secret.
            Director.levelSprites.removeElement(GameScreen.lockedDoor);
            GameScreen.mapCells[GameScreen.lockedDoor.cellIndex] = 0;
            if(GameScreen.lockedDoor.name.equals("")) {
               ++GameScreen.secretsFound;
            }

            GameScreen.nearestSprite = null;
            GameScreen.hudDirtyMain = true;
            GameScreen.addMessage("Дверь открыта!");
            lockScreen.close();
            break;
         }

         // An unsolved lock asks for confirmation. The yes answer queues action 6, which closes
         // the lock.
         showDialog("Вы уверены?", 6, 0, "Да", "Нет");
         break;
      case 6:
         lockScreen.close();
         break;
      case 7:
         showDialog("Вы уверены?", 4, 0, "Да", "Нет");
         break;
      default:
         break;
      }

      pendingAction = 0;
   }

   /**
    * Draws one splash stage per call and steps the stage counter down on a key press, an answer or
    * a timeout. It also applies the sound choice when ready.
    */
   public static void drawSplash() {
      if(graphics == null) {
         return;
      }

      // The higher of the forced stage and the reached stage is drawn.
      int stage = forcedStage > splashStage?forcedStage:splashStage;
      graphics.setClip(0, 0, 176, 208);
      // The first call that is not held by forcedStage turns the stored duration into an absolute
      // deadline. Example: 2000 at time T becomes T + 2000.
      if(forcedStage <= splashStage && !stageTimerStarted) {
         stageTimerStarted = true;
         stageDeadline += System.currentTimeMillis();
      }

      switch(stage) {
      case 1:
         GameScreen.splashImage = null;
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 208);
         graphics.drawImage(GameScreen.logoImage, 88, 104, 3);
         break;
      case 2:
         graphics.setColor(16777215);
         graphics.fillRect(0, 0, 176, 208);
         graphics.drawImage(GameScreen.splashImage, 88, 104, 3);
         break;
      case 3: {
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 208);
         drawPanel(graphics, null, 33, 79, 110, 50, true);
         graphics.setClip(33, 79, 110, 50);
         graphics.setColor(16777215);
         font.drawString("Включить звук?", 88, 89, 17);
         graphics.setColor(16095752);
         font.drawString("да", 35, 121, 20);
         font.drawString("нет", 141, 121, 24);
         break;
      }
      case 4:
         graphics.setColor(0);
         graphics.fillRect(0, 0, 176, 208);
         graphics.setColor(7348479);
         graphics.drawString("Loading...", 88, 104, 17);
         break;
      default:
         GameScreen.logoImage = null;
         graphics.setColor(0);
         graphics.setClip(0, 0, 176, 208);
         graphics.fillRect(0, 0, 176, 208);
         graphics.setColor(0);
         graphics.fillRect(0, 170, 176, 208);
         graphics.setColor(16095752);
         // loadProgress 0..100 fills 0..50 pixels inside the 53-pixel frame.
         graphics.fillRect(63, 198, GameScreen.loadProgress / 2, 5);
         graphics.drawRect(61, 196, 53, 8);
         font.drawString("v " + GameScreen.appVersion, 88, 5, 17);
         font.drawString("Mem: " + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / 1024L + " K", 88, 15, 17);
         graphics.drawImage(GameScreen.logoSmall, 89, 106, 3);
         graphics.setColor(16095752);
         // Frame placed around the centred small logo.
         graphics.drawRect((176 - GameScreen.logoSmall.getWidth()) / 2 - 1, (208 - GameScreen.logoSmall.getHeight()) / 2 + 1, GameScreen.logoSmall.getWidth() + 3, GameScreen.logoSmall.getHeight() + 3);
         break;
      }

      // Stage input and timing run only when no higher forced stage is shown.
      if(splashStage > 0 && forcedStage <= splashStage) {
         switch(splashStage) {
         case 3: {
            int answered = 0;
            if((1 & GameScreen.pressedKeys) != 0) {
               GameScreen.soundEnabled = true;
               answered = 1;
            } else if((2 & GameScreen.pressedKeys) != 0) {
               GameScreen.soundEnabled = false;
               answered = 1;
            }

            if(answered != 0) {
               soundChosen = true;
               // The next stage gets a 2-second duration, which becomes absolute when its timer
               // starts.
               stageDeadline = 2000L;
               GameScreen.clearInput();
               // Stages count down. Leaving stage 3 records the sound answer that the music check
               // below waits for.
               --splashStage;
               stageTimerStarted = false;
            }
            break;
         }
         case 4:
            break;
         default: {
            long time = System.currentTimeMillis();
            // A timed stage stays until a key is pressed or its deadline passes. Before its
            // timer has started it never advances on time alone.
            if(GameScreen.lastKey == 0 && (!stageTimerStarted || time <= stageDeadline)) {
               break;
            }

            GameScreen.clearInput();
            --splashStage;
            stageDeadline = 2000L;
            stageTimerStarted = false;
            break;
         }
         }
      }

      // The sound mode applies once the music is loaded and the sound question answered, and it
      // consumes both flags.
      if(soundLoaded && soundChosen) {
         soundChosen = false;
         soundLoaded = false;
         GameScreen.applySoundMode();
      }

   }
}
