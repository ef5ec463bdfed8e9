/*
 * Runs a phone game on one full-screen canvas whose background thread ticks about every 70 ms.
 * Each tick first moves the hero and world while playing, then advances the byte gameState machine
 * in updateState, then paints synchronously. Key and pointer events only store codes into
 * per-screen fields, which the next tick reads and clears. While playing, the hero rides rising
 * bubbles, lands on drifting islands, and collects floating items that can be spent to fly;
 * clouds, a plant, monsters and islands pop bubbles. Level images are static fields, loaded per
 * level and dropped again by releaseLevel. setupLevel builds the sprite lists from per-level
 * counts, and the progress string musicPlayer.levelCount gates which menu entries and levels can
 * be chosen.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

/**
 * Runnable supplies the game loop thread started in the constructor, and CommandListener handles
 * the name form opened in state 13; every update and paint branch is chosen by the byte gameState.
 */
public final class FlyGameCanvas extends Canvas implements Runnable, CommandListener {
   /**
    * Runs run(); that method returns only after a visible tick sees exitRequested.
    */
   private Thread loopThread = null;
   /**
    * Set by the confirm code in menus 36, 55 and 99, and cleared by whichever branch acts on the
    * highlighted entry; the choice is taken in the same tick because the check follows the key
    * switch.
    */
   private boolean okPressed = false;
   // Pending key codes per screen; each screen reads its own field.
   private byte keyMenuBits = 0;
   private byte keyStoryBits = 0;
   /**
    * During play the codes stored here mean: 2 fly (spend an item), 5 leave bubble or island with
    * a jump, 4 and 6 move left and right, 8 slow the ridden bubble, and -6 open the pause menu.
    */
   private byte keyDirBits = 0;
   private byte keyRightBits = 0;
   private byte keyJumpBits = 0;
   private byte keyHelpBits = 0;
   private byte keyBackBits = 0;
   /**
    * Confirm flag for states 40 and 74; it is reset in the same tick it is acted on, so one press
    * toggles or starts once.
    */
   private boolean stageConfirmed = false;
   private byte keySettingsBits = 0;
   private byte keyNavBits = 0;
   private byte keyOkBits = 0;
   private byte keyCancelBits = 0;
   /**
    * Two labels shown in the settings screen, picked by soundIndex.
    */
   private String[] soundLabels = new String[]{"音效：开", "音效：关"};
   /**
    * Index into soundLabels; each music toggle decrements it and the settings branch wraps it back
    * into 0..1, so it alternates 0, 1, 0.
    */
   private byte soundIndex = 0;
   private Form nameForm = null;
   private TextField nameField = null;
   private Command okCommand = null;
   private Vector rulesLines = null;
   private String rulesText = null;
   /**
    * Line count of the rules text, written by paint in state 38 and read by the next update to
    * bound scrollOffset; it reads 0 until that screen has painted once.
    */
   private byte scrollMax;
   /**
    * Shared scroll position: in state 38 it counts text rows and stays between 5 minus scrollMax
    * and 0; in states 5 and 88 it decreases steadily to move the story upward. Each of these
    * screens sets it back to 0 on exit.
    */
   private int scrollOffset = 0;
   private static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
   private static int[] lineYs = null;
   private static int[] buttonYs = null;
   /**
    * Highlighted row shared by the menus in states 36 (0..7), 55 (0..3) and 99 (0..1); each wraps
    * it into its own range and sets it to 0 after a choice, so the next menu opens on its first
    * row.
    */
   private static byte menuIndex = 0;
   private String[] mainMenuItems = new String[]{"开始游戏", "选择关卡", "更多游戏", "游戏设置", "游戏帮助", "关于我们", "我的画廊", "退出游戏"};
   private String[] pauseMenuItems = new String[]{"继续游戏", "游戏设置", "游戏帮助", "返回菜单"};
   /**
    * While false, run() only sleeps, so nothing updates or paints; hideNotify, the name form and
    * both exit paths clear it, while showNotify, the resume path and the form's OK set it.
    */
   static boolean isVisible = false;
   /**
    * run() polls this every 70 ms and enters its main loop only once it reads true.
    */
   static boolean resourcesLoaded = false;
   /**
    * Horizontal offset of the scenery at the bottom of the screen; drawBackground adds one per
    * paint and wraps it per level.
    */
   private int scrollX = 0;
   /**
    * State to return to after the app is hidden; hideNotify stores it, and state 100 restores it
    * once a key is pressed.
    */
   private static byte savedState;
   /**
    * Raised by any key press while in state 100; the next update in state 100 restores savedState
    * and clears it.
    */
   private static boolean resumeRequested;
   /**
    * Hero mode during play: 11 airborne under gravity, 12 riding the bubble at selectedBubble, 13
    * below the screen waiting to respawn, 17 flying after spending an item, 18 standing on the
    * island at selectedPlatform.
    */
   private byte heroState;
   /**
    * Screen and phase selector read by updateState and paint; the values used are listed in
    * updateState's switch.
    */
   private byte gameState;
   /**
    * 1 means no weather, 3 rain, 4 wind toward the left and 5 wind toward the right; a non-1 value
    * lasts for eventTimer ticks and then resetEvent puts it back to 1.
    */
   private byte weatherType;
   private static Image logoImage = null;
   private static Image heroImage = null;
   private static Image heroFlyImage = null;
   private static Image hudBarImage = null;
   private static Image bubbleImage26 = null;
   private static Image bubbleImage25 = null;
   private static Image bubbleImage27 = null;
   private static Image bubbleImage29 = null;
   private static Image bubbleImage28 = null;
   private static Image bubbleImage31 = null;
   private static Image bubbleImage32 = null;
   private static Image bubbleImage30 = null;
   private static Image bossImage = null;
   private static Image charBubbleImage = null;
   private static Image backgroundImage = null;
   private static Image digitsImage = null;
   private static Image cloudImage = null;
   private static Image bowImage = null;
   private static Image plantImage = null;
   private static Image cloudFrame1Image = null;
   private static Image cloudFrame2Image = null;
   private static Image cloudFrame3Image = null;
   private static Image cloudFrame4Image = null;
   private static Image cloudStripImage = null;
   private static Image spareImage = null;
   private static Image monsterImage = null;
   private static Image islandImage = null;
   private static Image loseImage = null;
   private static Image winImage = null;
   private static Image xIconImage = null;
   private static Image lineImage = null;
   private static Image headImage = null;
   private static Image gateImage = null;
   private static Image rainImage = null;
   private static Image bambooImage = null;
   private static Image lastImage = null;
   private static Image exitImage = null;
   /**
    * Tick counter reused by timed phases (respawn delay, win and lose banners, splash, cutscenes,
    * state 75); each phase sets it back to 0 when its wait ends.
    */
   private int stateTimer = 0;
   /**
    * Counts flight ticks; it ends a flight after hopFrames ticks and picks the sway step in
    * drawHeroAnimation.
    */
   private int heroAnimTick = 0;
   /**
    * Loop tick counter kept in 1..2400; animation phases use it modulo small numbers, and the
    * weather roll uses it to choose the event type.
    */
   private int frameTick = 0;
   /**
    * Ticks since the hero became airborne; the value 1 triggers the jump impulse. Code that wants
    * a plain fall sets it to 10, and code that wants a jump sets it to 0.
    */
   private int jumpTimer = 0;
   /**
    * Ticks left in the current weather event; 0 means none, and a new event can only begin at 0.
    */
   private int eventTimer = 0;
   private Sprite loseBanner;
   private Sprite winBanner;
   private Sprite hero;
   private Sprite sunSprite;
   private Sprite[] bambooSprites;
   private Vector movingClouds = null;
   private Vector bubbles = null;
   private Vector monsters = null;
   private Vector collectibles = null;
   /**
    * Items collected in this level; reaching totalBubbles wins, and each flight spends one.
    */
   private byte collectedCount = 0;
   private Sprite cloudLeft = null;
   /**
    * Shape variant 0..2 of the left side cloud; it selects both the extra pieces drawn and the hit
    * boxes tested against bubbles, and is re-rolled whenever the cloud respawns.
    */
   private byte cloudLeftFrame = 0;
   private Sprite cloudRight = null;
   /**
    * Same as cloudLeftFrame, for the mirrored right cloud.
    */
   private byte cloudRightFrame = 0;
   private Vector islands = null;
   private Sprite plant = null;
   /**
    * 0 puts the plant on the left edge, drawn mirrored, and 1 on the right edge; it also selects
    * which inset hit box bubbles are tested against.
    */
   private byte plantSide = 0;
   /**
    * Screen that resume, settings and help return to; settings and help test only whether it is 36
    * (main menu) and otherwise go to the pause menu.
    */
   private byte returnState;
   /**
    * Current level, 1..6; choosers clamp it to the saved progress, and winning level 6 leads to
    * the ending instead of a seventh level.
    */
   private byte level = 1;
   /**
    * Extra lives; falling off the bottom with 0 left loses the level, otherwise one is spent on
    * respawn.
    */
   private byte livesLeft = 2;
   /**
    * Index into bubbles of the bubble being ridden, or -1; the bubble loop steers only the bubble
    * at this index.
    */
   private byte selectedBubble = -1;
   /**
    * Index into islands of the island stood on, or -1; keyLeft and keyRight read it to detect
    * walking off.
    */
   private byte selectedPlatform = -1;
   private Random random = new Random();
   /**
    * Timestamps here and in the next two fields are milliseconds truncated to int; the differences
    * taken between them stay correct across the int wrap because the subtraction wraps the same
    * way.
    */
   private int levelStartTime;
   private int nowTime;
   private int lastTick;
   /**
    * Hero y before this tick's move; island landing needs it to tell that the feet were above the
    * island top on the previous tick.
    */
   private int prevHeroY;
   private Vector storyLines = null;
   private String storyText = null;
   private int pendingAction;
   /**
    * Size of one cell in the digit strip image; drawNumber steps by digitWidth + 1 per character.
    */
   private byte digitWidth = 12;
   private byte digitHeight = 16;
   /**
    * Items needed to clear the level, set by setupLevel from 5 to 15.
    */
   private static byte totalBubbles = 5;
   private static int screenWidth;
   private static int screenHeight;
   /**
    * Flight length in ticks; at 1 px per tick a flight rises about 30 px.
    */
   private static int hopFrames = 30;
   private static byte heroWidth = 32;
   private static byte heroHeight = 59;
   private static byte cloudWidth = 46;
   private static byte cloudHeight = 24;
   /**
    * Per-level counts written by setupLevel: bubbles here, then moving clouds, monsters and
    * islands below.
    */
   private static byte bubbleCount = 4;
   private static byte cloudCount = 1;
   /**
    * Base vertical bubble speed (negative is upward); resetBubble derives -1, -2 or -3 from it.
    */
   private static byte bubbleVelocity = -1;
   private static byte cloudVy = 2;
   /**
    * Added to the airborne hero's vertical speed every tick.
    */
   private static byte heroGravity = 1;
   /**
    * Horizontal speed while a left or right key is held, in pixels per tick.
    */
   private static byte heroJumpSpeed = 6;
   /**
    * Vertical speed given at the start of a jump; with gravity 1 the hero moves 10, 9, ..., 1 px
    * upward, 55 px in all, before falling.
    */
   private static byte launchSpeed = -10;
   private static byte monsterCount = 1;
   private static byte monsterWidth = 20;
   private static byte monsterHeight = 33;
   private static byte monsterSpeedX = 2;
   private static byte monsterSpeedY = 4;
   /**
    * Speed of the two side clouds; the plant uses one more.
    */
   private static byte cloudSpeed = 2;
   private static byte islandCount = 1;
   private static byte islandWidth = 18;
   private static byte islandHeight = 15;
   private static byte islandSpeed = 1;
   /**
    * Ridden bubble's speed saved by keyDown and put back when the down key is released.
    */
   private static byte savedBubbleValue = 0;
   private static byte bubbleSize = 27;
   /**
    * Shrink threshold for the ridden bubble: its timer starts at 100, so it shrinks one size every
    * 100 - bubbleLimit ticks, which is 5 at 95 and 6 at 94; rain raises it by one for faster
    * shrinking.
    */
   private static byte bubbleLimit = 95;
   private static byte bambooSpeed = 5;
   /**
    * Besides playing music, this object holds the saved progress: levelCount, a decimal string of
    * the highest level reached, which is parsed for the level limit and compared with "0" to lock
    * menu entries.
    */
   public TextUtil musicPlayer = new TextUtil();
   private Thread loaderThread = null;
   /**
    * Whether music is wanted; every update stops playback while it is false.
    */
   public static boolean musicOn = false;
   /**
    * True while the down key's +2 speed change is applied to the ridden bubble, so that change
    * happens once per press even though the code stays in keyDirBits each tick.
    */
   private boolean fireHeld = false;
   /**
    * True when state 0 still has to start a loader thread; it is set again after the join so the
    * next level load starts a new thread.
    */
   private boolean loaderPending = true;
   /**
    * Once set, run() calls Main.instance.quit() at the end of the current visible tick and
    * returns.
    */
   private boolean exitRequested = false;
   /**
    * Set by "new game" in the main menu so state 0 goes to the intro cutscene instead of straight
    * into play.
    */
   private boolean newGameRequested = false;
   /**
    * Whether the gallery screen (state 40) is showing a loaded level scene instead of its chooser;
    * each confirm toggles it and loads or drops the images.
    */
   private boolean stageLoaded = false;
   /**
    * Side of one checkerboard tile, screenHeight / 8 + 1, set in initScreen.
    */
   private byte tileSize = 0;


   public FlyGameCanvas() {
      // Full-screen mode is set before initScreen because the width and height read there depend
      // on it.
      this.setFullScreenMode(true);
      this.initScreen();

      try {
         // The logo and digit strip are loaded here rather than per level because the splash
         // (state 35) and the HUD number drawing use them.
         logoImage = Image.createImage("/bigLOGO.png");
         digitsImage = Image.createImage("/num.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

      // Started last, after the screen size and the first state are set, since run() reads both.
      this.loopThread = new Thread(this);
      this.loopThread.start();
   }

   /**
    * Called when the canvas is hidden; it parks the game in state 100 and stops music.
    */
   public final void hideNotify() {
      // When already in 100, a second hide must not overwrite the real saved state with 100.
      if(this.gameState != 100) {
         savedState = this.gameState;
      }

      this.gameState = 100;
      isVisible = false;
      this.musicPlayer.stop();
   }

   /**
    * Only lets the loop run again; the game stays in state 100 until a key press sets
    * resumeRequested.
    */
   public final void showNotify() {
      isVisible = true;
   }

   /**
    * Game loop: it waits until resources are loaded, then each visible tick runs play physics,
    * world motion, updateState and a synchronous repaint, and sleeps to fill 70 ms.
    */
   public final void run() {
      while(!resourcesLoaded) {
         try {
            Thread.sleep(70L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      while(true) {
         if(isVisible) {
            // Resetting before the increment keeps frameTick in 1..2400: after 2400 the next tick
            // reads 1.
            if(this.frameTick == 2400) {
               this.frameTick = 0;
            }

            ++this.frameTick;
            // Start time of this tick, used at the end to size the sleep.
            long loopStart = System.currentTimeMillis();
            // Player input and hero physics run only while playing.
            if(this.gameState == 3) {
               switch(this.keyDirBits) {
               case -6:
                  // Remembers state 3 so the pause menu's first entry resumes play.
                  this.returnState = this.gameState;
                  this.gameState = (byte)55;
                  if(musicOn) {
                     this.musicPlayer.play("/title.mid", true);
                  }

                  this.clearKeyStates();
                  break;
               case 2:
                  this.keyUp();
                  break;
               case 4:
                  this.keyLeft();
                  break;
               case 5:
                  this.keyCenter();
                  break;
               case 6:
                  this.keyRight();
                  break;
               case 8:
                  this.keyDown();
               }

               // Airborne: gravity first, then the jump impulse on the first tick after a jump
               // request. The frame shows the phase: 1 at launch, 2 rising, 3 falling.
               if(this.heroState == 11) {
                  this.hero.velocityY += heroGravity;
                  ++this.jumpTimer;
                  if(this.jumpTimer == 1) {
                     this.hero.velocityY = launchSpeed;
                     this.hero.frame = (byte)1;
                  } else if(this.hero.velocityY < 0) {
                     this.hero.frame = (byte)2;
                  } else if(this.hero.velocityY > 0) {
                     this.hero.frame = (byte)3;
                  }
               } else if(this.heroState == 12) {
                  // Riding: the hero copies the bubble's vertical speed so both rise together,
                  // while the bubble loop below glues the bubble under the hero.
                  this.hero.velocityY = ((Bubble)this.bubbles.elementAt(this.selectedBubble)).velocityY;
               } else if(this.heroState == 17) {
                  // Flying rises 1 px per tick for hopFrames ticks, then falls.
                  ++this.heroAnimTick;
                  if(this.heroAnimTick > hopFrames) {
                     // After a flight the hero falls without a new launch (jumpTimer 10); the
                     // standing image and width are restored because flying used the 42 px wide
                     // image.
                     this.heroState = (byte)11;
                     this.jumpTimer = 10;
                     this.heroAnimTick = hopFrames;
                     this.hero.image = heroImage;
                     this.hero.width = heroWidth;
                     this.hero.frame = (byte)3;
                  } else {
                     this.hero.velocityY = -1;
                  }
               }

               // Saved before moving for the island landing test below.
               this.prevHeroY = this.hero.y;
               this.hero.move(this.hero.velocityX, this.hero.velocityY);
               // Keeps the hero fully inside the sides and no more than its own height above the
               // top; there is no lower clamp because falling off the bottom costs a life.
               this.hero.x = this.hero.x < 0?0:this.hero.x;
               this.hero.x = this.hero.x > screenWidth - heroWidth?screenWidth - heroWidth:this.hero.x;
               this.hero.y = this.hero.y < -heroHeight?-heroHeight:this.hero.y;

               // Items are collected when the hero box inset 5 px overlaps the item box inset 3
               // px, so a corner graze does not count.
               for(int i = 0; i < this.collectibles.size(); ++i) {
                  Sprite sp = (Sprite)this.collectibles.elementAt(i);
                  if(isOverlapping(this.hero.x + 5, this.hero.y + 5, this.hero.x + heroWidth - 5, this.hero.y + heroHeight - 5, sp.x + 3, sp.y + 3, sp.x + bubbleSize - 3, sp.y + bubbleSize - 3)) {
                     this.collectibles.removeElementAt(i);
                     ++this.collectedCount;
                  }
               }

               // Bubbles and islands can catch the hero only while it moves downward.
               if(this.heroState == 11 && this.hero.velocityY > 0) {
                  int i;
                  for(i = 0; i < this.bubbles.size(); ++i) {
                     Bubble bubble = (Bubble)this.bubbles.elementAt(i);
                     // Catch test: the bubble top must lie between half a bubble above the hero
                     // top and the hero bottom, and the two boxes must overlap horizontally; the
                     // first bubble in list order that matches wins.
                     if(this.hero.y - bubble.y < bubble.size / 2 && bubble.y - this.hero.y < heroHeight && this.hero.x - bubble.x < bubble.size && bubble.x - this.hero.x < heroWidth) {
                        this.heroState = (byte)12;
                        this.hero.frame = (byte)0;
                        this.selectedBubble = (byte)i;
                        this.fireHeld = false;
                        // Starts the shrink countdown that the bubble loop decrements while this
                        // bubble is ridden.
                        bubble.timer = 100;
                        break;
                     }
                  }

                  // islands are only tried when no bubble caught the hero
                  if(this.heroState == 11) {
                     for(i = 0; i < this.islands.size(); ++i) {
                        Sprite island = (Sprite)this.islands.elementAt(i);
                        // Landing needs horizontal overlap and feet that were strictly above the
                        // island top last tick and reach it now. Example: island.y 200, prevHeroY
                        // 138 (feet 197), hero.y 145 (feet 204): 62 > 59 and 55 <= 59, so the hero
                        // lands and is snapped to y 141.
                        if(this.hero.x - island.x < island.width && island.x - this.hero.x < heroWidth && island.y - this.prevHeroY > heroHeight && island.y - this.hero.y <= heroHeight) {
                           this.heroState = (byte)18;
                           this.hero.frame = (byte)0;
                           this.selectedPlatform = (byte)i;
                           this.hero.y = island.y - heroHeight;
                           // State 18 has no gravity branch, so the hero keeps the island's speed
                           // and moves down with it.
                           this.hero.velocityY = island.velocityY;
                           break;
                        }
                     }
                  }
               }

               // Checked after collection in the same tick; clearing selectedBubble stops the
               // bubble loop from steering a bubble during the win banner.
               if(this.collectedCount >= totalBubbles) {
                  this.selectedBubble = (byte)-1;
                  this.gameState = (byte)27;
               }

               // Below the bottom edge: with no lives left the level is lost, otherwise the hero
               // waits 10 ticks in state 13 and respawns.
               if(this.hero.y > screenHeight) {
                  if(this.livesLeft == 0) {
                     this.gameState = (byte)26;
                  } else {
                     this.heroState = (byte)13;
                     ++this.stateTimer;
                     if(this.stateTimer == 10) {
                        --this.livesLeft;
                        // Respawns centred and just above the top, falling at 1 px per tick with
                        // no jump impulse.
                        this.hero.setPosition((screenWidth >> 1) - (heroWidth >> 1), 0 - heroHeight);
                        this.hero.frame = (byte)3;
                        this.hero.velocityY = 1;
                        this.jumpTimer = 10;
                        this.heroState = (byte)11;
                        this.stateTimer = 0;
                     }
                  }
               }
            }

            // The world keeps moving during the win and lose banners so the scene stays animated
            // behind them.
            if(this.gameState == 3 || this.gameState == 26 || this.gameState == 27) {
               int index;
               for(index = 0; index < this.monsters.size(); ++index) {
                  Sprite sp = (Sprite)this.monsters.elementAt(index);
                  // Monsters still above the top only descend; once visible they also move
                  // sideways and flap.
                  if(sp.y <= 0 - monsterHeight) {
                     sp.move(0, sp.velocityY);
                  } else {
                     sp.move(sp.velocityX, sp.velocityY);
                     // Frame 1 when frameTick % 6 is 0, 1 or 2, and frame 0 for 3, 4 or 5, giving
                     // a three-tick flap.
                     if(this.frameTick % 6 != 0 && this.frameTick % 6 != 1 && this.frameTick % 6 != 2) {
                        sp.frame = (byte)0;
                     } else {
                        sp.frame = (byte)1;
                     }
                  }

                  // Off the bottom or the right edge, a monster respawns above the screen entering
                  // from a random side, moving right from the left edge or left from the right
                  // edge.
                  if(sp.y > screenHeight || sp.x > screenWidth) {
                     if(this.nextRandom() % 2 == 0) {
                        sp.x = 0 - monsterWidth;
                        sp.velocityX = monsterSpeedX;
                     } else {
                        sp.x = screenWidth;
                        sp.velocityX = (byte)(-monsterSpeedX);
                     }

                     // A new height in (-screenHeight, 0], so respawns are staggered.
                     sp.y = 0 - this.nextRandom() % screenHeight;
                  }
               }

               this.updateClouds();

               for(index = 0; index < this.bubbles.size(); ++index) {
                  Bubble bubble = (Bubble)this.bubbles.elementAt(index);
                  // The ridden bubble is centred under the hero, shifted 2 px against the held
                  // direction. Example: hero.x 100, size 30: centred x = 100 + 16 - 15 = 101, or
                  // 103 while moving left.
                  if(index == this.selectedBubble) {
                     if(this.keyDirBits == 4) {
                        bubble.x = this.hero.x + heroWidth / 2 - bubble.size / 2 + 2;
                     } else if(this.keyDirBits == 6) {
                        bubble.x = this.hero.x + heroWidth / 2 - bubble.size / 2 - 2;
                     } else {
                        bubble.x = this.hero.x + heroWidth / 2 - bubble.size / 2;
                     }

                     // The bubble's top sits at the hero's feet.
                     bubble.y = this.hero.y + heroHeight;
                     // Counts down from 100; the value returns to 100 at each shrink step, so
                     // every size lasts 100 - bubbleLimit ticks.
                     --bubble.timer;
                     if(bubble.timer == bubbleLimit) {
                        bubble.timer = 100;
                        // a ridden bubble shrinks one step each time the timer runs out
                        switch(bubble.size) {
                        case 25:
                           this.heroState = (byte)11;
                           this.hero.velocityY = 1;
                           this.selectedBubble = (byte)-1;
                           this.resetBubble(bubble);
                           break;
                        case 26:
                           bubble.size = 25;
                           bubble.image = bubbleImage25;
                           break;
                        case 27:
                           bubble.size = 26;
                           bubble.image = bubbleImage26;
                           break;
                        case 28:
                           bubble.size = 27;
                           bubble.image = bubbleImage27;
                           break;
                        case 29:
                           bubble.size = 28;
                           bubble.image = bubbleImage28;
                           break;
                        case 30:
                           bubble.size = 29;
                           bubble.image = bubbleImage29;
                           break;
                        case 31:
                           bubble.size = 30;
                           bubble.image = bubbleImage30;
                           break;
                        case 32:
                           bubble.size = 31;
                           bubble.image = bubbleImage31;
                        }
                     }

                     // A ridden bubble reaching the top drops the hero; the general top check just
                     // below then respawns the bubble.
                     if(bubble.y <= 0) {
                        this.heroState = (byte)11;
                        this.hero.velocityY = 1;
                        this.selectedBubble = (byte)-1;
                     }
                  } else {
                     // Free bubbles drift by their own speed and wrap horizontally from one edge
                     // to the other.
                     bubble.move(bubble.velocityX, bubble.velocityY);
                     if(bubble.x > screenWidth) {
                        bubble.x = -bubble.size;
                     }

                     if(bubble.x < 0 - bubble.size) {
                        bubble.x = screenWidth;
                     }
                  }

                  // Any bubble at or above the top, ridden or not, respawns at the bottom with a
                  // new size and speed.
                  if(bubble.y <= 0) {
                     this.resetBubble(bubble);
                  }

                  int other;
                  // Box test taking the bubble's extent as heroWidth by heroHeight and the
                  // monster's as monsterWidth by monsterHeight.
                  for(other = 0; other < this.monsters.size(); ++other) {
                     Sprite monster = (Sprite)this.monsters.elementAt(other);
                     if(bubble.x - monster.x < monsterWidth && monster.x - bubble.x < heroWidth && bubble.y - monster.y < monsterHeight && monster.y - bubble.y < heroHeight) {
                        // If the hero rode this bubble, it falls without a jump (jumpTimer 10)
                        // before the bubble respawns.
                        if(index == this.selectedBubble) {
                           this.selectedBubble = (byte)-1;
                           this.heroState = (byte)11;
                           this.jumpTimer = 10;
                        }

                        this.resetBubble(bubble);
                     }
                  }

                  // Same test against islands, using the island size for the island side.
                  for(other = 0; other < this.islands.size(); ++other) {
                     Sprite island = (Sprite)this.islands.elementAt(other);
                     if(bubble.x - island.x < islandWidth && island.x - bubble.x < heroWidth && bubble.y - island.y < islandHeight && island.y - bubble.y < heroHeight) {
                        if(index == this.selectedBubble) {
                           this.selectedBubble = (byte)-1;
                           this.heroState = (byte)11;
                           this.jumpTimer = 10;
                        }

                        this.resetBubble(bubble);
                     }
                  }

                  // Left cloud hit boxes: a 45 by 20 top plus a 10 px wide column, with extra
                  // pieces at +43 and +71 for frames 1 and 2, matching what drawIslandsAndClouds
                  // draws for each frame.
                  boolean bubbleHitLeftCloud = false;
                  switch(this.cloudLeftFrame) {
                  case 0:
                     bubbleHitLeftCloud = isOverlapping(this.cloudLeft.x, this.cloudLeft.y, this.cloudLeft.x + 45, this.cloudLeft.y + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 20, this.cloudLeft.x + 10, this.cloudLeft.y + 71, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                     break;
                  case 1:
                     bubbleHitLeftCloud = isOverlapping(this.cloudLeft.x, this.cloudLeft.y, this.cloudLeft.x + 45, this.cloudLeft.y + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 20, this.cloudLeft.x + 10, this.cloudLeft.y + 43, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 43, this.cloudLeft.x + 30, this.cloudLeft.y + 43 + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 43 + 28, this.cloudLeft.x + 10, this.cloudLeft.y + 43 + 28 + 28, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                     break;
                  case 2:
                     bubbleHitLeftCloud = isOverlapping(this.cloudLeft.x, this.cloudLeft.y, this.cloudLeft.x + 45, this.cloudLeft.y + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 20, this.cloudLeft.x + 10, this.cloudLeft.y + 43, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 43, this.cloudLeft.x + 15, this.cloudLeft.y + 43 + 28, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudLeft.x, this.cloudLeft.y + 43 + 28, this.cloudLeft.x + 10, this.cloudLeft.y + 43 + 28 + 28, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                  }

                  if(bubbleHitLeftCloud) {
                     if(index == this.selectedBubble) {
                        this.selectedBubble = (byte)-1;
                        this.heroState = (byte)11;
                        this.jumpTimer = 10;
                     }

                     this.resetBubble(bubble);
                  } else {
                     // The right cloud is tested only when the left did not hit, so the cloud
                     // check respawns a bubble at most once per tick.
                     boolean bubbleHitRightCloud = false;
                     switch(this.cloudRightFrame) {
                     case 0:
                        // Mirror of the left boxes inside the 51 px wide right cloud: the top
                        // spans x + 6 to x + 51 and the column x + 41 to x + 51.
                        bubbleHitRightCloud = isOverlapping(this.cloudRight.x + 6, this.cloudRight.y, this.cloudRight.x + 51, this.cloudRight.y + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 41, this.cloudRight.y + 20, this.cloudRight.x + 51, this.cloudRight.y + 71, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                        break;
                     case 1:
                        bubbleHitRightCloud = isOverlapping(this.cloudRight.x + 6, this.cloudRight.y, this.cloudRight.x + 51, this.cloudRight.y + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 41, this.cloudRight.y + 20, this.cloudRight.x + 51, this.cloudRight.y + 43, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 21, this.cloudRight.y + 43, this.cloudRight.x + 51, this.cloudRight.y + 43 + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 41, this.cloudRight.y + 43 + 28, this.cloudRight.x + 51, this.cloudRight.y + 43 + 28 + 28, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                        break;
                     case 2:
                        bubbleHitRightCloud = isOverlapping(this.cloudRight.x + 6, this.cloudRight.y, this.cloudRight.x + 51, this.cloudRight.y + 20, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 41, this.cloudRight.y + 20, this.cloudRight.x + 51, this.cloudRight.y + 43, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 36, this.cloudRight.y + 43, this.cloudRight.x + 51, this.cloudRight.y + 43 + 28, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size) || isOverlapping(this.cloudRight.x + 41, this.cloudRight.y + 43 + 28, this.cloudRight.x + 51, this.cloudRight.y + 43 + 28 + 28, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size);
                     }

                     if(bubbleHitRightCloud) {
                        if(index == this.selectedBubble) {
                           this.selectedBubble = (byte)-1;
                           this.heroState = (byte)11;
                           this.jumpTimer = 10;
                        }

                        this.resetBubble(bubble);
                     }
                  }

                  // Plant hit box inset from the 36 by 88 sprite: x 0..26 on the left side or
                  // 10..36 on the right, and y 15..60.
                  if(this.plantSide == 0) {
                     if(isOverlapping(this.plant.x, this.plant.y + 15, this.plant.x + 26, this.plant.y + 60, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size)) {
                        if(index == this.selectedBubble) {
                           this.selectedBubble = (byte)-1;
                           this.heroState = (byte)11;
                           this.jumpTimer = 10;
                        }

                        this.resetBubble(bubble);
                     }
                  } else if(this.plantSide == 1 && isOverlapping(this.plant.x + 10, this.plant.y + 15, this.plant.x + 36, this.plant.y + 60, bubble.x, bubble.y, bubble.x + bubble.size, bubble.y + bubble.size)) {
                     if(index == this.selectedBubble) {
                        this.selectedBubble = (byte)-1;
                        this.heroState = (byte)11;
                        this.jumpTimer = 10;
                     }

                     this.resetBubble(bubble);
                  }
               }

               // About one new item every 50 ticks, roughly every 3.5 s at 70 ms per tick; items
               // start at the bottom edge and rise 4 px per tick.
               if(this.nextRandom() % 50 == 0) {
                  Sprite newItem = new Sprite(charBubbleImage, bubbleSize, bubbleSize);
                  newItem.velocityY = -4;
                  // Keeps the whole 27 px item inside the screen width.
                  newItem.x = this.nextRandom() % (screenWidth - bubbleSize);
                  newItem.y = screenHeight;
                  this.collectibles.addElement(newItem);
               }

               int k;
               for(k = 0; k < this.collectibles.size(); ++k) {
                  Sprite item = (Sprite)this.collectibles.elementAt(k);
                  item.move(item.velocityX, item.velocityY);
                  // Items wrap horizontally between -20 and the right edge.
                  if(item.x > screenWidth) {
                     item.x = -20;
                  }

                  if(item.x < -20) {
                     item.x = screenWidth;
                  }

                  // Two independent 1 in 8 chances of a 2 px jitter; when both fire they cancel.
                  if(this.nextRandom() % 8 == 0) {
                     item.x += 2;
                  }

                  if(this.nextRandom() % 8 == 0) {
                     item.x -= 2;
                  }

                  // Dropped once entirely above the top.
                  if(item.y < 0 - bubbleSize) {
                     this.collectibles.removeElementAt(k);
                  }
               }

               // The sun sprite has no image; it only descends 1 px per tick and respawns at a
               // random x, 50 px above the top.
               this.updateMovingClouds();
               this.sunSprite.move(0, 1);
               if(this.sunSprite.y > screenHeight) {
                  this.sunSprite.x = this.nextRandom() % screenWidth;
                  this.sunSprite.y = -50;
               }

               // With no event running, each tick has a 1 in 100 chance to start one; frameTick %
               // 3 picks rain (0), wind to the left (1) or wind to the right (2).
               if(this.nextRandom() % 100 == 0 && this.eventTimer == 0) {
                  if(this.frameTick % 3 == 0) {
                     this.weatherType = 3;
                     // An event lasts 100..199 ticks.
                     this.eventTimer = this.nextRandom() % 100 + 100;
                     // Rain raises the shrink threshold, so ridden bubbles shrink every 4 ticks
                     // instead of 5; resetEvent lowers it again.
                     ++bubbleLimit;
                  } else if(this.frameTick % 3 == 1) {
                     // Wind moves the five bamboo sprites at 5 px per tick and pushes the existing
                     // bubbles and items 2 px per tick the same way.
                     for(k = 0; k < 5; ++k) {
                        this.bambooSprites[k].velocityX = (byte)(-bambooSpeed);
                     }

                     for(k = 0; k < this.bubbles.size(); ++k) {
                        Bubble windBubble = (Bubble)this.bubbles.elementAt(k);
                        windBubble.velocityX = -2;
                     }

                     for(k = 0; k < this.collectibles.size(); ++k) {
                        Sprite windItem = (Sprite)this.collectibles.elementAt(k);
                        windItem.velocityX = -2;
                     }

                     this.weatherType = 4;
                     this.eventTimer = this.nextRandom() % 100 + 100;
                  } else if(this.frameTick % 3 == 2) {
                     for(k = 0; k < 5; ++k) {
                        this.bambooSprites[k].velocityX = bambooSpeed;
                     }

                     for(k = 0; k < this.bubbles.size(); ++k) {
                        Bubble windBubble = (Bubble)this.bubbles.elementAt(k);
                        windBubble.velocityX = 2;
                     }

                     for(k = 0; k < this.collectibles.size(); ++k) {
                        Sprite windItem = (Sprite)this.collectibles.elementAt(k);
                        windItem.velocityX = 2;
                     }

                     this.weatherType = 5;
                     this.eventTimer = this.nextRandom() % 100 + 100;
                  } else {
                     this.weatherType = 1;
                     this.eventTimer = this.nextRandom() % 100 + 100;
                  }
               }

               // resetEvent undoes the event's effect when the countdown reaches 0.
               if(this.eventTimer != 0) {
                  --this.eventTimer;
                  if(this.eventTimer == 0) {
                     this.resetEvent();
                  }
               }
            }

            // updateState runs on every visible tick in every state, after the physics above.
            this.updateState();
            this.repaint();
            // serviceRepaints returns only after paint has run, so drawing finishes before the
            // next tick changes state.
            this.serviceRepaints();
            // Sleeps off the rest of the 70 ms budget: a 25 ms tick sleeps 45 ms, and a tick of 70
            // ms or more does not sleep.
            int elapsed = (int)(System.currentTimeMillis() - loopStart);

            try {
               if(elapsed < 70) {
                  Thread.sleep(70 - elapsed);
               }
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            // Exit is handled after the tick that requested it has painted.
            if(!this.exitRequested) {
               continue;
            }

            if(this.exitRequested) {
               Main.instance.quit();
            }

            return;
         }

         // While hidden the loop only sleeps, so the game is frozen and no tick time passes.
         try {
            Thread.sleep(70L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Ends the current weather event: rain gives back its threshold step, and wind stops the
    * horizontal drift of the current bubbles and items.
    */
   private void resetEvent() {
      switch(this.weatherType) {
      case 3:
         --bubbleLimit;
         break;
      // Bamboo speeds are left as they are because bamboo is only moved and drawn while weather is
      // 4 or 5.
      case 4:
      case 5:
         for(int i = 0; i < this.bubbles.size(); ++i) {
            Bubble bubble = (Bubble)this.bubbles.elementAt(i);
            bubble.velocityX = 0;
         }

         for(int i = 0; i < this.collectibles.size(); ++i) {
            Sprite collectible = (Sprite)this.collectibles.elementAt(i);
            collectible.velocityX = 0;
         }
      }

      this.eventTimer = 0;
      this.weatherType = 1;
   }

   /**
    * Moves whichever side cloud is lower and parks the other above the screen, so only one side
    * cloud is in play at a time. Example with screenHeight 320: the parked one sits at -180, a
    * respawned one lands in -259..-100, and it keeps moving only if it is lower than -180.
    */
   private void updateClouds() {
      if(this.cloudLeft.y > this.cloudRight.y) {
         this.cloudLeft.move(this.cloudLeft.velocityX, this.cloudLeft.velocityY);
         this.cloudRight.y = 0 - screenHeight / 4 - 100;
         if(this.cloudLeft.y > screenHeight) {
            this.cloudLeft.y = 0 - this.nextRandom() % (screenHeight / 2) - 100;
            this.cloudLeftFrame = (byte)(this.nextRandom() % 3);
         }
      } else {
         this.cloudRight.move(this.cloudRight.velocityX, this.cloudRight.velocityY);
         this.cloudLeft.y = 0 - screenHeight / 4 - 100;
         if(this.cloudRight.y > screenHeight) {
            this.cloudRight.y = 0 - this.nextRandom() % (screenHeight / 2) - 100;
            this.cloudRightFrame = (byte)(this.nextRandom() % 3);
         }
      }

      // Islands drift down and respawn above the screen at a random x that keeps the 18 px island
      // inside the width.
      for(int i = 0; i < this.islands.size(); ++i) {
         Sprite island = (Sprite)this.islands.elementAt(i);
         island.move(0, island.velocityY);
         if(island.y > screenHeight) {
            island.x = this.nextRandom() % (screenWidth - islandWidth);
            island.y = 0 - this.nextRandom() % screenHeight - islandHeight;
         }
      }

      // The plant falls at cloudSpeed + 1 and respawns 200..399 px above the top on a random side;
      // the right side uses screenWidth - 36, the sprite's width.
      this.plant.move(this.plant.velocityX, this.plant.velocityY);
      if(this.plant.y > screenHeight) {
         this.plant.y = -200 - this.nextRandom() % 200;
         this.plantSide = (byte)(this.nextRandom() % 2);
         if(this.plantSide == 0) {
            this.plant.x = 0;
            return;
         }

         this.plant.x = screenWidth - 36;
      }

   }

   /**
    * Moving clouds fall at their own speed and respawn above the top at a random x inside the
    * width.
    */
   private void updateMovingClouds() {
      for(int i = 0; i < this.movingClouds.size(); ++i) {
         Sprite cloud = (Sprite)this.movingClouds.elementAt(i);
         cloud.move(cloud.velocityX, cloud.velocityY);
         if(cloud.y > screenHeight) {
            // Unary minus binds before %, so (-r) % screenHeight lies in (-screenHeight, 0], and
            // subtracting cloudHeight starts the cloud fully hidden.
            cloud.y = -this.nextRandom() % screenHeight - cloudHeight;
            cloud.x = this.nextRandom() % (screenWidth - cloudWidth);
         }
      }

   }

   // true when the second rectangle overlaps the first (both given as left, top, right, bottom)
   private static boolean isOverlapping(int p1, int p2, int p3, int p4, int b1, int b2, int b3, int b4) {
      // Strict comparisons mean edges that only touch do not count: a box ending at x 10 and one
      // starting at x 10 do not overlap.
      return b1 < p3 && b2 < p4 && b3 > p1 && b4 > p2;
   }

   /**
    * Respawns a bubble at the bottom edge with a random size and speed; size and image always
    * change together, so the hit boxes match the picture.
    */
   private void resetBubble(Bubble bubble) {
      // Size 30 with chance 1/2; otherwise a second draw gives 31 with chance 1/2, so 31 and 32
      // each come up 1/4 of the time.
      if(this.nextRandom() % 2 == 0) {
         bubble.image = bubbleImage30;
         bubble.size = 30;
      } else if(this.nextRandom() % 2 == 1) {
         bubble.image = bubbleImage31;
         bubble.size = 31;
      } else {
         bubble.image = bubbleImage32;
         bubble.size = 32;
      }

      // Speed -2 with chance 1/6, -3 with chance 5/36, and otherwise bubbleVelocity, -1 px per
      // tick.
      if(this.nextRandom() % 6 == 0) {
         bubble.velocityY = (byte)(bubbleVelocity - 1);
      } else if(this.nextRandom() % 6 == 1) {
         bubble.velocityY = (byte)(bubbleVelocity - 2);
      } else {
         bubble.velocityY = bubbleVelocity;
      }

      // x is chosen so the whole bubble is inside the width; timer 0 matters only once the bubble
      // is caught, which sets it to 100.
      bubble.x = this.nextRandom() % (screenWidth - bubble.size);
      bubble.y = screenHeight;
      bubble.frame = (byte)0;
      bubble.timer = 0;
   }

   /**
    * Spends one collected item to fly for hopFrames ticks, leaving the ridden bubble or island,
    * which continues without the hero.
    */
   private void keyUp() {
      // Needs at least one item and is refused while the hero waits to respawn.
      if(this.collectedCount > 0 && this.heroState != 13) {
         if(this.heroState == 12) {
            this.selectedBubble = (byte)-1;
         } else if(this.heroState == 18) {
            this.selectedPlatform = (byte)-1;
         }

         this.heroState = (byte)17;
         this.heroAnimTick = 0;
         this.hero.image = heroFlyImage;
         // The flying image is 42 px wide, wider than heroWidth, until the flight ends.
         this.hero.width = 42;
         this.hero.frame = (byte)1;
         --this.collectedCount;
      }

      // Clearing means one press gives one flight even if the key stays down.
      this.clearKeyStates();
   }

   /**
    * Sets the horizontal speed without clearing the key code, so movement continues each tick
    * until keyReleased zeroes it.
    */
   private void keyLeft() {
      this.hero.velocityX = (byte)(-heroJumpSpeed);
      if(this.heroState == 18) {
         Sprite currentIsland = (Sprite)this.islands.elementAt(this.selectedPlatform);
         // Standing on an island, the hero falls (no jump) once its left edge passes the island's
         // left edge.
         if(this.hero.x < currentIsland.x) {
            this.heroState = (byte)11;
            this.selectedPlatform = (byte)-1;
            this.jumpTimer = 10;
         }
      }

   }

   private void keyRight() {
      this.hero.velocityX = heroJumpSpeed;
      if(this.heroState == 18) {
         Sprite currentIsland = (Sprite)this.islands.elementAt(this.selectedPlatform);
         // Falls once the hero's left edge is more than the island width past the island's left
         // edge.
         if(this.hero.x - currentIsland.x > currentIsland.width) {
            this.heroState = (byte)11;
            this.selectedPlatform = (byte)-1;
            this.jumpTimer = 10;
         }
      }

   }

   /**
    * Leaves a bubble or island with a jump: jumpTimer 0 becomes 1 on the next airborne tick, which
    * applies launchSpeed; an abandoned bubble respawns at the bottom. While already airborne it
    * does nothing.
    */
   private void keyCenter() {
      if(this.heroState == 12) {
         this.heroState = (byte)11;
         this.resetBubble((Bubble)this.bubbles.elementAt(this.selectedBubble));
         this.selectedBubble = (byte)-1;
         this.jumpTimer = 0;
      } else if(this.heroState == 18) {
         this.heroState = (byte)11;
         this.selectedPlatform = (byte)-1;
         this.jumpTimer = 0;
      }

      this.clearKeyStates();
   }

   /**
    * While riding, it makes the bubble 2 px per tick slower upward, once per press: -1 becomes +1
    * (slow sinking) and -3 becomes -1. keyReleased restores the saved speed.
    */
   private void keyDown() {
      if(this.heroState == 12 && !this.fireHeld) {
         this.fireHeld = true;
         savedBubbleValue = ((Bubble)this.bubbles.elementAt(this.selectedBubble)).velocityY;
         Bubble selectedBubbleObj = (Bubble)this.bubbles.elementAt(this.selectedBubble);
         selectedBubbleObj.velocityY += 2;
         this.hero.frame = (byte)1;
      }

   }

   /**
    * Per-tick state machine for everything except play physics: menus read their own key field,
    * timed phases count stateTimer, and transitions load or drop level data.
    */
   private void updateState() {
      if(!musicOn) {
         this.musicPlayer.stop();
      }

      switch(this.gameState) {
      // Level load: it starts a LoaderThread on the first tick, then keeps showing the level title
      // every tick while musicPlayer.enabled stays true.
      case 0:
         if(this.loaderPending) {
            this.loaderThread = new LoaderThread(this);
            this.loaderPending = false;
            this.loaderThread.start();
         }

         if(this.musicPlayer.enabled) {
            return;
         }

         try {
            // Joined only after the flag turns false, so the level data is complete before play
            // uses it.
            this.loaderThread.join();
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         // Re-armed so the next visit to state 0 starts a fresh loader.
         this.loaderPending = true;
         this.musicPlayer.enabled = true;
         if(this.newGameRequested) {
            this.gameState = (byte)89;
            this.newGameRequested = false;
         } else {
            if(musicOn) {
               this.musicPlayer.play("/main.mid", true);
            }

            this.gameState = (byte)3;
         }

         return;
      // Frees the logo image before loading a level; the next tick enters the loader state.
      case 1:
         logoImage = null;
         System.gc();
         this.gameState = (byte)0;
         return;
      // Return-to-menu confirmation: code -6 drops the level and goes to the main menu, and -7
      // goes back to the pause menu.
      case 2:
         if(this.keyOkBits == -6) {
            this.gameState = (byte)36;
            this.releaseLevel();
         } else if(this.keyOkBits == -7) {
            this.gameState = (byte)55;
         }

         this.clearKeyStates();
         return;
      // Keeps returnState at 3 while playing, so the pause menu resumes play.
      case 3:
         this.returnState = (byte)3;
         return;
      // Ending cutscene after level 6: on its second tick the hero switches to flying and is
      // placed at the bottom centre, with rain shown.
      case 4:
         if(this.stateTimer == 1) {
            this.heroState = (byte)17;
            this.hero.image = heroFlyImage;
            this.hero.width = 42;
            this.hero.frame = (byte)1;
            this.hero.y = screenHeight;
            this.hero.x = screenWidth / 2 - heroWidth / 2;
            this.weatherType = 3;
         }

         this.updateClouds();
         this.updateMovingClouds();
         // The hero rises 1 px per tick until it reaches the middle of the screen.
         if(this.hero.y > screenHeight / 2) {
            --this.hero.y;
         }

         ++this.heroAnimTick;
         ++this.stateTimer;
         // After screenHeight ticks the level is dropped and the ending text is wrapped for the
         // scrolling page of state 5.
         if(this.stateTimer > screenHeight) {
            this.stateTimer = 0;
            this.heroAnimTick = 0;
            this.releaseLevel();
            this.storyText = "香香飞啊飞，在精疲力竭的时候，似乎见到了梦中的七彩狐。其实是寻找香香的妈妈变成了美丽的七彩狐，来哄骗香香的。载着月亮和星星的祝福，香香再一次熟睡在了妈妈温暖的臂弯。";
            // Wrapped to the width minus 30, matching the 15 px left margin drawTextPage uses.
            this.storyLines = TextUtil.wrapText(this.storyText, smallFont, this.getWidth() - 30, " ,.?!");
            this.levelStartTime = (int)System.currentTimeMillis();
            this.lastTick = this.levelStartTime;
            this.gameState = (byte)5;
         }

         return;
      // Ending text scroll: scrollOffset goes down once per tick but only after more than 100 ms,
      // so with 70 ms ticks roughly every second tick; after 25 s it returns to the main menu with
      // title music.
      case 5:
         this.nowTime = (int)System.currentTimeMillis();
         if(this.nowTime - this.lastTick > 100) {
            this.lastTick = this.nowTime;
            --this.scrollOffset;
         }

         if(this.nowTime - this.levelStartTime > 25000) {
            this.clearKeyStates();
            this.clearText();
            this.scrollOffset = 0;
            this.gameState = (byte)36;
            this.levelStartTime = (int)System.currentTimeMillis();
            this.lastTick = this.levelStartTime;
            this.musicPlayer.play("/title.mid", true);
         }

         return;
      // Hides the canvas loop and shows a form with a name field of at most 4 characters;
      // commandAction brings the canvas back.
      case 13:
         isVisible = false;
         this.nameForm = new Form("请输入您的姓名");
         this.nameField = new TextField("姓名", null, 4, TextField.ANY);
         this.okCommand = new Command("确定", Command.OK, 1);
         this.nameForm.append(this.nameField);
         this.nameForm.addCommand(this.okCommand);
         this.nameForm.setCommandListener(this);
         Display.getDisplay(Main.instance).setCurrent(this.nameForm);
         return;
      // Lose banner: after 30 ticks the level is dropped and the continue prompt (state 99) opens.
      case 26:
         ++this.stateTimer;
         if(this.stateTimer == 30) {
            this.stateTimer = 0;
            if(musicOn) {
               this.musicPlayer.play("/title.mid", true);
            }

            this.gameState = (byte)99;
            this.releaseLevel();
            this.clearKeyStates();
            return;
         }

         return;
      // Win banner: after 30 ticks it either loads the next level through state 1 or, after level
      // 6, loads the boss image and starts the ending cutscene.
      case 27:
         ++this.stateTimer;
         if(this.stateTimer == 30) {
            this.stateTimer = 0;
            if(this.level < 6) {
               ++this.level;
               this.releaseLevel();
               this.gameState = (byte)1;
            } else {
               try {
                  bossImage = Image.createImage("/boss.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }

               this.gameState = (byte)4;
               this.musicPlayer.stop();
            }

            // Saves progress only when it grows. Example: clearing level 2 makes level 3; a stored
            // "2" becomes "3" and is written, while a stored "5" is left alone.
            if(Integer.parseInt(this.musicPlayer.levelCount) < this.level) {
               this.musicPlayer.levelCount = Integer.toString(this.level);
               System.out.println(this.musicPlayer.levelCount);
               this.musicPlayer.saveLevel(1, this.musicPlayer.levelCount);
               this.musicPlayer.flush();
            }

            this.musicPlayer.stop();
            this.clearKeyStates();
            return;
         }

         return;
      // Splash: after 31 ticks it goes to the title prompt, starting that prompt's 10 s idle
      // clock.
      case 35:
         ++this.stateTimer;
         if(this.stateTimer > 30) {
            this.gameState = (byte)98;
            this.stateTimer = 0;
            this.levelStartTime = (int)System.currentTimeMillis();
            this.lastTick = this.levelStartTime;
            if(musicOn) {
               this.musicPlayer.play("/title.mid", true);
            }

            return;
         }

         return;
      // Main menu: codes 2 and 8 move the highlight, 5 confirms, and any other code is discarded.
      case 36:
         this.pendingAction = 0;
         this.returnState = (byte)36;
         switch(this.keyMenuBits) {
         case 2:
            // entries 1 and 6 are skipped while no level has been cleared
            if(this.musicPlayer.levelCount.equals("0") && (menuIndex == 2 || menuIndex == 7)) {
               menuIndex -= 2;
            } else {
               --menuIndex;
            }

            this.clearKeyStates();
            break;
         case 5:
            this.okPressed = true;
            this.clearKeyStates();
            break;
         case 8:
            // Mirror of the up case: with no progress, down from 0 goes to 2 and down from 5 goes
            // to 7.
            if(this.musicPlayer.levelCount.equals("0") && (menuIndex == 0 || menuIndex == 5)) {
               menuIndex += 2;
            } else {
               ++menuIndex;
            }

            this.clearKeyStates();
            break;
         default:
            this.clearKeyStates();
         }

         // Wraps the 8 entries: down from 7 gives 0 and up from 0 gives 7.
         if(menuIndex > 7) {
            menuIndex = 0;
         }

         if(menuIndex < 0) {
            menuIndex = 7;
         }

         if(this.okPressed) {
            switch(menuIndex) {
            // New game always starts at level 1 and routes through the intro cutscene via
            // newGameRequested.
            case 0:
               this.level = 1;
               this.gameState = (byte)1;
               this.levelStartTime = (int)System.currentTimeMillis();
               this.lastTick = this.levelStartTime;
               this.newGameRequested = true;
               this.okPressed = false;
               this.musicPlayer.stop();
               break;
            case 1:
               this.gameState = (byte)74;
               this.okPressed = false;
               break;
            // Asks the platform to open an external link and then shuts the game down; any failure
            // of that request is ignored and the exit still happens.
            case 2:
               try {
                  Main.instance.platformRequest("http://moregames.example/go");
               } catch (Exception e) {
               }

               isVisible = false;
               this.exitRequested = true;
               break;
            case 3:
               this.gameState = (byte)39;
               this.okPressed = false;
               break;
            case 4:
               // The rules text is wrapped before entering the help screen because its paint reads
               // rulesLines.
               this.loadRules();
               this.gameState = (byte)38;
               this.okPressed = false;
               break;
            case 5:
               this.gameState = (byte)37;
               this.okPressed = false;
               break;
            case 6:
               this.gameState = (byte)40;
               this.okPressed = false;
               break;
            case 7:
               this.gameState = (byte)43;
               this.okPressed = false;
            }

            menuIndex = 0;
            return;
         }

         return;
      // About screen: only code -7 leaves it.
      case 37:
         if(this.keyBackBits == -7) {
            this.gameState = (byte)36;
            this.clearKeyStates();
            return;
         }

         return;
      // Help: code 2 scrolls up a row, 8 scrolls down, and 5 returns to the menu or the pause menu
      // according to returnState.
      case 38:
         switch(this.keyHelpBits) {
         case 2:
            ++this.scrollOffset;
            this.clearKeyStates();
            break;
         case 5:
            if(this.returnState == 36) {
               this.gameState = (byte)36;
            } else {
               this.gameState = (byte)55;
            }

            this.scrollOffset = 0;
            this.clearKeyStates();
            break;
         case 8:
            --this.scrollOffset;
            this.clearKeyStates();
         }

         // The lower bound is clamped first and the upper bound second, so with fewer than 5 lines
         // the offset ends at 0. Example: 12 lines allow offsets from -7 to 0, and 3 lines give a
         // bound of 2, which the second check pulls back to 0.
         if(this.scrollOffset < -this.scrollMax + 5) {
            this.scrollOffset = (byte)(-this.scrollMax + 5);
         }

         if(this.scrollOffset > 0) {
            this.scrollOffset = 0;
         }

         return;
      // Settings: code -7 returns, and code -6 toggles music and the on/off label together.
      case 39:
         switch(this.keySettingsBits) {
         case -7:
            if(this.returnState == 36) {
               this.gameState = (byte)36;
               this.clearKeyStates();
            } else {
               this.gameState = (byte)55;
               this.clearKeyStates();
            }
            break;
         case -6:
            if(musicOn) {
               this.musicPlayer.stop();
               musicOn = false;
            } else {
               this.musicPlayer.play("/title.mid", true);
               musicOn = true;
            }

            --this.soundIndex;
            this.clearKeyStates();
         }

         if(this.soundIndex < 0) {
            this.soundIndex = 1;
         }

         if(this.soundIndex > 1) {
            this.soundIndex = 0;
         }

         return;
      // Gallery: left and right change the level only while its chooser is shown, confirm toggles
      // between the chooser and the loaded scene, and back works only from the chooser.
      case 40:
         switch(this.keyNavBits) {
         case -7:
            if(!this.stageLoaded) {
               this.gameState = this.returnState;
            }

            this.clearKeyStates();
            break;
         case 4:
            if(!this.stageLoaded) {
               --this.level;
            }

            this.clearKeyStates();
            break;
         case 5:
            this.stageConfirmed = true;
            this.clearKeyStates();
            break;
         case 6:
            if(!this.stageLoaded) {
               ++this.level;
            }

            this.clearKeyStates();
         }

         // Clamped to saved progress first, then to at least 1, so with progress "0" the level
         // ends at 1.
         if(this.level > Integer.parseInt(this.musicPlayer.levelCount)) {
            this.level = (byte)Integer.parseInt(this.musicPlayer.levelCount);
         }

         if(this.level < 1) {
            this.level = 1;
         }

         if(this.stageConfirmed) {
            this.stageConfirmed = false;
            // Showing a scene: confirm drops the gallery images, which are the same static fields
            // gameplay draws from.
            if(this.stageLoaded) {
               this.stageLoaded = false;
               backgroundImage = null;
               cloudStripImage = null;
               islandImage = null;
            } else {
               try {
                  switch(this.level) {
                  case 1:
                     backgroundImage = Image.createImage("/bg1.png");
                     cloudImage = Image.createImage("/cloud1.png");
                     break;
                  case 2:
                     backgroundImage = Image.createImage("/bg2.png");
                     cloudImage = Image.createImage("/cloud1.png");
                     break;
                  case 3:
                     backgroundImage = Image.createImage("/bg3.png");
                     cloudImage = Image.createImage("/cloud3.png");
                     break;
                  case 4:
                     backgroundImage = Image.createImage("/bg4.png");
                     cloudImage = Image.createImage("/cloud3.png");
                     break;
                  case 5:
                     backgroundImage = Image.createImage("/bg5.png");
                     cloudImage = Image.createImage("/cloud2.png");
                     bowImage = Image.createImage("/bow.png");
                     break;
                  case 6:
                     backgroundImage = Image.createImage("/bg6.png");
                     cloudImage = Image.createImage("/cloud2.png");
                     bowImage = Image.createImage("/bow.png");
                  }

                  // Loaded for every level because the scene view of levels 1 and 2 draws the
                  // cloud strip and that of levels 3 and 4 draws the island.
                  cloudStripImage = Image.createImage("/cloud.png");
                  islandImage = Image.createImage("/island.png");
               } catch (IOException e) {
                  e.printStackTrace();
               }

               this.stageLoaded = true;
            }
         }

         return;
      // Exit screen: code -7 drops its image and goes back to the main menu, and -6 moves to the
      // final screen.
      case 43:
         switch(this.keyOkBits) {
         case -7:
            exitImage = null;
            this.gameState = (byte)36;
            this.clearKeyStates();
            return;
         case -6:
            this.gameState = (byte)44;
            this.clearKeyStates();
            return;
         default:
            this.clearKeyStates();
            return;
         }
      // Final screen: both soft codes end the game; -6 first asks the platform to open an external
      // link.
      case 44:
         switch(this.keyCancelBits) {
         case -7:
            isVisible = false;
            this.exitRequested = true;
            return;
         case -6:
            try {
               Main.instance.platformRequest("http://moregames.example/go");
            } catch (Exception e) {
            }

            isVisible = false;
            this.exitRequested = true;
            return;
         default:
            this.clearKeyStates();
         }
         return;
      // Pause menu with four entries, wrapped in 0..3, selected the same way as the main menu.
      case 55:
         switch(this.keyMenuBits) {
         case 2:
            --menuIndex;
            this.clearKeyStates();
            break;
         case 5:
            this.okPressed = true;
            this.clearKeyStates();
            break;
         case 8:
            ++menuIndex;
            this.clearKeyStates();
            break;
         default:
            this.clearKeyStates();
         }

         if(menuIndex > 3) {
            menuIndex = 0;
         }

         if(menuIndex < 0) {
            menuIndex = 3;
         }

         if(this.okPressed) {
            switch(menuIndex) {
            case 0:
               // Resume goes back to the state that opened the pause menu.
               this.gameState = this.returnState;
               if(musicOn) {
                  this.musicPlayer.play("/main.mid", true);
               }

               this.okPressed = false;
               break;
            case 1:
               this.gameState = (byte)39;
               this.okPressed = false;
               break;
            case 2:
               this.loadRules();
               this.gameState = (byte)38;
               this.okPressed = false;
               break;
            case 3:
               // Return to menu goes through the confirmation screen of state 2.
               this.gameState = (byte)2;
               this.okPressed = false;
            }

            menuIndex = 0;
            return;
         }

         return;
      // Level chooser from the main menu: left and right pick a level within saved progress, and
      // confirm loads it through state 1.
      case 74:
         switch(this.keyNavBits) {
         case -7:
            this.gameState = this.returnState;
            this.clearKeyStates();
            break;
         case 4:
            --this.level;
            this.clearKeyStates();
            break;
         case 5:
            this.stageConfirmed = true;
            this.clearKeyStates();
            break;
         case 6:
            ++this.level;
            this.clearKeyStates();
         }

         if(this.level > Integer.parseInt(this.musicPlayer.levelCount)) {
            this.level = (byte)Integer.parseInt(this.musicPlayer.levelCount);
         }

         if(this.level < 1) {
            this.level = 1;
         }

         if(this.stageConfirmed) {
            if(musicOn) {
               this.musicPlayer.play("/title.mid", true);
               musicOn = true;
            } else {
               this.musicPlayer.stop();
               musicOn = false;
            }

            this.stageConfirmed = false;
            this.gameState = (byte)1;
            return;
         }

         return;
      // Waits 20 ticks and then enters play.
      case 75:
         this.returnState = this.gameState;
         ++this.stateTimer;
         if(this.stateTimer == 20) {
            this.stateTimer = 0;
            this.gameState = (byte)3;
            return;
         }

         return;
      // Intro story scroll: it moves like the ending page, but ends after 20 s or on the skip code
      // and then builds the level with setupLevel and starts play.
      case 88:
         this.nowTime = (int)System.currentTimeMillis();
         if(this.nowTime - this.lastTick > 100) {
            this.lastTick = this.nowTime;
            --this.scrollOffset;
         }

         if(this.nowTime - this.levelStartTime > 20000) {
            this.clearKeyStates();
            this.clearText();
            this.scrollOffset = 0;
            if(musicOn) {
               this.musicPlayer.play("/main.mid", true);
            }

            this.gameState = (byte)3;
            this.setupLevel();
            this.levelStartTime = (int)System.currentTimeMillis();
            this.lastTick = this.levelStartTime;
         }

         // keyStoryBits becomes 5 only from code -7, the code labelled skip on this page.
         if(this.keyStoryBits == 5) {
            this.clearKeyStates();
            this.clearText();
            this.scrollOffset = 0;
            if(musicOn) {
               this.musicPlayer.play("/main.mid", true);
            }

            this.gameState = (byte)3;
            this.setupLevel();
            this.levelStartTime = (int)System.currentTimeMillis();
            this.lastTick = this.levelStartTime;
            return;
         }

         return;
      // Intro cutscene: the hero flies up from the bottom while items rise around it; hero and
      // collectibles must already exist when this state is entered.
      case 89:
         if(this.stateTimer == 1) {
            this.heroState = (byte)17;
            this.hero.image = heroFlyImage;
            this.hero.width = 42;
            this.hero.frame = (byte)1;
            this.hero.y = screenHeight;
            this.hero.x = screenWidth / 2 - heroWidth / 2;
         }

         Sprite sp;
         if(this.nextRandom() % 5 == 0) {
            sp = new Sprite(charBubbleImage, bubbleSize, bubbleSize);
            // Intro items rise faster than in play, at 3..6 px per tick.
            sp.velocityY = (byte)(this.nextRandom() % 4 - 6);
            sp.x = this.nextRandom() % (screenWidth - bubbleSize);
            sp.y = screenHeight;
            this.collectibles.addElement(sp);
         }

         int i;
         for(i = 0; i < this.collectibles.size(); ++i) {
            sp = (Sprite)this.collectibles.elementAt(i);
            sp.move(sp.velocityX, sp.velocityY);
            if(this.nextRandom() % 8 == 0) {
               sp.x += 3;
            }

            if(this.nextRandom() % 8 == 0) {
               sp.x -= 3;
            }

            if(sp.y < 0 - bubbleSize) {
               this.collectibles.removeElementAt(i);
            }
         }

         this.updateClouds();
         this.updateMovingClouds();
         // The hero rises 2 px per tick; over screenHeight / 2 ticks, for example 160 ticks at
         // height 320, it climbs about the full screen height.
         this.hero.y -= 2;
         ++this.heroAnimTick;
         ++this.stateTimer;
         if(this.stateTimer > screenHeight / 2) {
            this.stateTimer = 0;
            this.heroAnimTick = 0;
            this.storyText = "小魔女香香是魔法学院院长的女儿，最大的爱好就是能整天乘坐魔法扫帚在天空飞翔；最大的愿望，就是能在天空中，遇见传说中变成泡泡的七彩狐……但这一天，妈妈把她的小魔法扫帚收了起来……香香赌气离家出走，竟意外遇见了传说中向天空飞升的泡泡。香香发誓要跟随泡泡找到七彩狐，真的有传说中的七彩狐吗……";
            this.storyLines = TextUtil.wrapText(this.storyText, smallFont, this.getWidth() - 30, " ,.?!");
            this.clearKeyStates();
            this.levelStartTime = (int)System.currentTimeMillis();
            this.lastTick = this.levelStartTime;
            this.gameState = (byte)88;
            return;
         }

         return;
      // Title prompt: code 5 opens the main menu, and with no key it opens anyway 10 s after
      // lastTick was set on leaving the splash.
      case 98:
         switch(this.keyMenuBits) {
         case 5:
            this.gameState = (byte)36;
            this.clearKeyStates();
            break;
         default:
            this.clearKeyStates();
         }

         this.nowTime = (int)System.currentTimeMillis();
         if(this.nowTime - this.lastTick > 10000) {
            this.levelStartTime = 0;
            this.nowTime = 0;
            this.gameState = (byte)36;
            this.clearKeyStates();
            return;
         }

         return;
      // Continue prompt after a loss: entry 0 reloads the same level through state 1, and entry 1
      // returns to the main menu.
      case 99:
         switch(this.keyMenuBits) {
         case 2:
            --menuIndex;
            this.clearKeyStates();
            break;
         case 5:
            this.okPressed = true;
            this.clearKeyStates();
            break;
         case 8:
            ++menuIndex;
            this.clearKeyStates();
            break;
         default:
            this.clearKeyStates();
         }

         if(menuIndex > 1) {
            menuIndex = 0;
         }

         if(menuIndex < 0) {
            menuIndex = 1;
         }

         if(this.okPressed) {
            switch(menuIndex) {
            case 0:
               this.gameState = (byte)1;
               this.okPressed = false;
               break;
            case 1:
               this.returnState = (byte)36;
               this.gameState = (byte)36;
               this.okPressed = false;
            }

            menuIndex = 0;
            return;
         }

         return;
      // Paused after a hide: the first key restores the saved state and restarts music, except for
      // cutscene, loading, splash and story states.
      case 100:
         if(resumeRequested) {
            isVisible = true;
            resumeRequested = false;
            this.gameState = savedState;
            this.clearKeyStates();
            if(musicOn && this.gameState != 35 && this.gameState != 4 && this.gameState != 88 && this.gameState != 0 && this.gameState != 5 && this.gameState != 89) {
               if(this.gameState == 3) {
                  this.musicPlayer.play("/main.mid", true);
                  return;
               }

               this.musicPlayer.play("/title.mid", true);
               return;
            }
         }
         break;
      default:
         return;
      }

   }

   /**
    * Draws the current state; several branches reuse drawGameScene so the level stays visible
    * behind banners.
    */
   public final void paint(Graphics g) {
      switch(this.gameState) {
      case 0:
         this.drawLevelTitle(g);
         return;
      case 1:
         return;
      case 2:
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.drawString("返回主菜单", screenWidth >> 1, screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
         g.drawString("是", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         g.drawString("否", screenWidth, screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      case 3:
         this.drawGameScene(g);
         return;
      case 4:
         this.drawBackground(g);
         // The hero is drawn only from the second cutscene tick on, after state 4 has placed it.
         if(this.stateTimer > 1) {
            this.drawHeroAnimation(g);
         }

         this.drawMovingClouds(g);
         this.drawIslandsAndClouds(g);
         this.drawWeather(g);
         g.setClip(0, 0, screenWidth, screenHeight);
         // The boss image's bottom edge follows stateTimer down from the top and stops at
         // mid-screen.
         if(this.stateTimer < screenHeight / 2) {
            g.drawImage(bossImage, screenWidth / 2, this.stateTimer, Graphics.BOTTOM | Graphics.HCENTER);
            return;
         }

         g.drawImage(bossImage, screenWidth / 2, screenHeight / 2, Graphics.BOTTOM | Graphics.HCENTER);
         return;
      case 5:
         this.drawTextPage(g, this.scrollOffset);
         return;
      case 26:
         this.drawGameScene(g);
         // For the first 16 ticks the banner is drawn with a vertical argument of 126 - 8 *
         // stateTimer, from 118 down to -2; after that the plain draw is used.
         if(this.stateTimer <= 16) {
            this.loseBanner.draw(g, 0, 126 - (this.stateTimer << 3));
            return;
         }

         this.loseBanner.draw(g);
         return;
      case 27:
         this.drawGameScene(g);
         if(this.stateTimer <= 16) {
            this.winBanner.draw(g, 0, 126 - (this.stateTimer << 3));
            return;
         }

         this.winBanner.draw(g);
         return;
      case 35:
         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
         return;
      case 36: {
         String[] items = this.mainMenuItems;
         g.setClip(0, 0, screenWidth, screenHeight);
         boolean tile = true;

         // Checkerboard that scrolls diagonally by frameTick % tileSize; starting at -1 fills the
         // strip uncovered by that shift. The toggle is not reset per column, and at height 320
         // (tile 41) each column has 9 cells, an odd count, so the next column starts on the other
         // colour.
         for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
            for(int y = -1; y < screenHeight / this.tileSize + 1; ++y) {
               tile = !tile;
               if(tile) {
                  g.setColor(237, 147, 193);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               } else {
                  g.setColor(250, 244, 124);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               }
            }
         }

         for(byte item = 0; item < 8; ++item) {
            g.setColor(255, 255, 255);
            // The highlighted entry is drawn 2 px lower, with a green copy 1 px to the left on top
            // of the white one.
            if(menuIndex == item) {
               g.drawString(items[item], screenWidth / 2, screenHeight * (item + 1) / 10 + 2, Graphics.TOP | Graphics.HCENTER);
            } else {
               g.drawString(items[item], screenWidth / 2, screenHeight * (item + 1) / 10, Graphics.TOP | Graphics.HCENTER);
            }

            if(menuIndex == item) {
               g.setColor(0, 255, 0);
               g.drawString(items[item], screenWidth / 2 - 1, screenHeight * (item + 1) / 10 + 2, Graphics.TOP | Graphics.HCENTER);
            } else if(this.musicPlayer.levelCount.equals("0") && (item == 1 || item == 6)) {
               g.setColor(0, 0, 0);
               g.drawString(items[item], screenWidth / 2, screenHeight * (item + 1) / 10, Graphics.TOP | Graphics.HCENTER);
            } else if(item == 2) {
               g.setColor(255, 0, 0);
               g.drawString(items[item], screenWidth / 2, screenHeight * (item + 1) / 10, Graphics.TOP | Graphics.HCENTER);
            } else {
               g.setColor(1, 20, 254);
               g.drawString(items[item], screenWidth / 2, screenHeight * (item + 1) / 10, Graphics.TOP | Graphics.HCENTER);
            }
         }

         this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         g.setColor(255, 255, 255);
         g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         return;
      }
      case 37: {
         boolean tile = true;

         for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
            for(int y = -1; y < screenHeight / this.tileSize + 1; ++y) {
               tile = !tile;
               if(tile) {
                  g.setColor(237, 147, 193);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               } else {
                  g.setColor(250, 244, 124);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               }
            }
         }

         g.setColor(0, 0, 0);
         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawString("关于我们", screenWidth >> 1, 5, Graphics.TOP | Graphics.HCENTER);
         g.drawLine(0, 33, screenWidth, 33);
         g.drawString("示例游戏", screenWidth >> 1, 45, Graphics.TOP | Graphics.HCENTER);
         g.drawString("工作室", screenWidth >> 1, 70, Graphics.TOP | Graphics.HCENTER);
         g.drawString("客服邮箱：support", screenWidth >> 1, 95, Graphics.TOP | Graphics.HCENTER);
         g.drawString("@studio.example", screenWidth >> 1, 120, Graphics.TOP | Graphics.HCENTER);
         g.drawString("客服电话：", screenWidth >> 1, 145, Graphics.TOP | Graphics.HCENTER);
         g.drawString("01000000000", screenWidth >> 1, 170, Graphics.TOP | Graphics.HCENTER);
         g.setColor(0, 0, 0);
         g.drawString("返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }
      case 38: {
         int offset = this.scrollOffset;
         g.setClip(0, 0, screenWidth, screenHeight);
         boolean tile = true;

         for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
            for(int y = -1; y < screenHeight / this.tileSize + 1; ++y) {
               tile = !tile;
               if(tile) {
                  g.setColor(237, 147, 193);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               } else {
                  g.setColor(250, 244, 124);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               }
            }
         }

         g.setFont(smallFont);
         // scrollMax is refreshed from the wrapped line count on each paint for the next update's
         // clamp.
         int lineCount = this.rulesLines.size();
         this.scrollMax = (byte)lineCount;
         // The clip leaves out the top 3 px and the bottom eighth, so the scrolling rows never
         // cover the soft key labels. Row n sits at screenHeight * (n + offset) / 9 + 3, about 35
         // px apart at height 320.
         g.setClip(0, 3, screenWidth, screenHeight - screenHeight / 8 - 3);

         for(int line = 0; line < lineCount; ++line) {
            this.drawShadowText(g, (String)this.rulesLines.elementAt(line), 5, screenHeight * (line + offset) / 9 + 3, Graphics.TOP | Graphics.LEFT);
            g.setColor(255, 255, 255);
            g.drawString((String)this.rulesLines.elementAt(line), 5, screenHeight * (line + offset) / 9 + 3, Graphics.TOP | Graphics.LEFT);
         }

         g.setColor(16777215);
         g.setClip(0, 0, screenWidth, screenHeight);
         this.drawShadowText(g, "上翻/下翻", screenWidth / 2, screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
         this.drawShadowText(g, "返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         g.setColor(255, 255, 255);
         g.drawString("上翻/下翻", screenWidth / 2, screenHeight - 3, Graphics.BOTTOM | Graphics.HCENTER);
         g.drawString("返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }
      case 39: {
         byte label = this.soundIndex;
         g.setClip(0, 0, screenWidth, screenHeight);
         boolean tile = true;

         for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
            for(int y = -1; y < screenHeight / this.tileSize + 1; ++y) {
               tile = !tile;
               if(tile) {
                  g.setColor(237, 147, 193);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               } else {
                  g.setColor(250, 244, 124);
                  g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
               }
            }
         }

         g.setFont(smallFont);
         this.drawShadowText(g, "左软键\'\'确定\'\'选择", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
         this.drawShadowText(g, "［" + this.soundLabels[label] + "］", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
         this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         g.setColor(255, 255, 255);
         g.drawString("左软键\'\'确定\'\'选择", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
         g.drawString("［" + this.soundLabels[label] + "］", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
         this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         this.drawShadowText(g, "返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         g.setColor(255, 255, 255);
         g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         g.drawString("返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }
      case 40:
         this.drawStageSelect(g);
         return;
      // The exit image is loaded on first paint and dropped when this screen returns to the main
      // menu.
      case 43:
         if(exitImage == null) {
            try {
               exitImage = Image.createImage("/logo/exit.png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawImage(exitImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         return;
      case 44:
         if(lastImage == null) {
            try {
               lastImage = Image.createImage("/logo/last.png");
            } catch (IOException e) {
               e.printStackTrace();
            }
         }

         g.setClip(0, 0, screenWidth, screenHeight);
         g.drawImage(lastImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         break;
      case 55:
         this.drawOptionList(g, this.pauseMenuItems);
         return;
      case 74:
         this.drawLevelChooser(g);
         return;
      case 75:
         this.drawGameScene(g);
         return;
      case 88:
         this.drawStoryPage(g, this.scrollOffset);
         return;
      case 89:
         this.drawIntroScene(g);
         return;
      case 98:
         g.drawImage(logoImage, screenWidth >> 1, screenHeight >> 1, Graphics.VCENTER | Graphics.HCENTER);
         g.setFont(smallFont);
         // The prompt blinks: it is drawn on 4 of every 8 ticks.
         if(this.frameTick % 8 >= 0 && this.frameTick % 8 < 4) {
            g.setColor(0, 0, 0);
            g.drawString("按[5]键开始", screenWidth / 3, screenHeight - 30, Graphics.TOP | Graphics.LEFT);
            return;
         }

         return;
      case 99:
         this.drawContinuePrompt(g);
         return;
      case 100:
         g.setColor(0);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(16777215);
         g.drawString("按任意键返回", screenWidth >> 1, screenHeight / 2 - 20, Graphics.TOP | Graphics.HCENTER);
         return;
      default:
         return;
      }

   }

   /**
    * Story text starts one screen below the top and rises 2 px per scroll step. Example at height
    * 320: line i starts at 320 + 35i.
    */
   private void drawTextPage(Graphics g, int offset) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setClip(0, 5, screenWidth, screenHeight - 10);
      g.setColor(255, 255, 255);
      g.setFont(smallFont);
      int count = this.storyLines.size();

      for(int i = 0; i < count; ++i) {
         g.drawString((String)this.storyLines.elementAt(i), 15, screenHeight + screenHeight * i / 9 + (offset << 1), Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Intro cutscene frame: scenery, the hero once placed, clouds, and the rising items.
    */
   private void drawIntroScene(Graphics g) {
      this.drawBackground(g);
      if(this.stateTimer > 1) {
         this.drawHeroAnimation(g);
      }

      this.drawMovingClouds(g);
      this.drawIslandsAndClouds(g);

      for(int i = 0; i < this.collectibles.size(); ++i) {
         Sprite item = (Sprite)this.collectibles.elementAt(i);
         item.draw(g);
      }

   }

   /**
    * Touch support: two fixed pixel ranges near the bottom corners are turned into the key codes
    * -6 and -7; they do not depend on screenWidth or screenHeight.
    */
   public final void pointerPressed(int x, int y) {
      System.out.println("x:" + x + " y:" + y);
      if(x > 0 && x < 25 && y > 300 && y < 320) {
         System.out.println("11111111");
         this.keyPressed(-6);
      }

      if(x > 215 && x < 240 && y > 300 && y < 320) {
         this.keyPressed(-7);
      }

   }

   /**
    * Translates a key into the code each screen expects and ORs it into that screen's field. A
    * field holds the exact code only when it was 0 before, which clearKeyStates ensures after each
    * handled key.
    */
   public final void keyPressed(int keyCode) {
      // Any key press in the paused state requests a resume.
      if(this.gameState == 100) {
         resumeRequested = true;
      }

      switch(keyCode) {
      // Code -7 means back or skip: 5 for the story and help screens, and -7 for the others.
      case -7:
         this.keyMenuBits |= -7;
         this.keyStoryBits |= 5;
         this.keyHelpBits |= 5;
         this.keyNavBits |= -7;
         this.keySettingsBits |= -7;
         this.keyBackBits |= -7;
         this.keyOkBits |= -7;
         this.keyCancelBits |= -7;
         break;
      // Code -6 confirms in menus and opens the pause menu during play.
      case -6:
         this.keyNavBits |= 5;
         this.keyMenuBits |= 5;
         this.keyDirBits |= -6;
         this.keyJumpBits |= 5;
         this.keySettingsBits |= -6;
         this.keyOkBits |= -6;
         this.keyCancelBits |= -6;
         return;
      // This code confirms in menus and means fly (2) during play.
      case -5:
         this.keyNavBits |= 5;
         this.keyMenuBits |= 5;
         this.keyDirBits |= 2;
         this.keyJumpBits |= 5;
         this.keySettingsBits |= -6;
         return;
      case -4:
         this.keyNavBits |= 6;
         this.keyDirBits |= 6;
         return;
      case -3:
         this.keyNavBits |= 4;
         this.keyDirBits |= 4;
         return;
      case -2:
         this.keyMenuBits |= 8;
         this.keyHelpBits |= 8;
         this.keyDirBits |= 8;
         return;
      // This code and KEY_NUM2 move up in menus and mean jump off (5) during play.
      case -1:
         this.keyMenuBits |= 2;
         this.keyHelpBits |= 2;
         this.keyDirBits |= 5;
         return;
      case KEY_NUM0:
         return;
      case KEY_NUM1:
         return;
      case KEY_NUM2:
         this.keyMenuBits |= 2;
         this.keyHelpBits |= 2;
         this.keyDirBits |= 5;
         return;
      case KEY_NUM3:
         return;
      case KEY_NUM4:
         this.keyNavBits |= 4;
         this.keyDirBits |= 4;
         return;
      // KEY_NUM5 confirms in menus and means fly during play; its settings value 5 matches no
      // settings case.
      case KEY_NUM5:
         this.keyNavBits |= 5;
         this.keyMenuBits |= 5;
         this.keyRightBits |= 5;
         this.keyDirBits |= 2;
         this.keySettingsBits |= 5;
         return;
      case KEY_NUM6:
         this.keyNavBits |= 6;
         this.keyDirBits |= 6;
         return;
      case KEY_NUM7:
         return;
      case KEY_NUM8:
         this.keyMenuBits |= 8;
         this.keyHelpBits |= 8;
         this.keyDirBits |= 8;
         return;
      case KEY_NUM9:
         return;
      default:
         break;
      }

   }

   /**
    * Only during play: releasing left or right stops horizontal motion, and releasing down puts
    * back the ridden bubble's speed; other keys return without clearing.
    */
   public final void keyReleased(int keyCode) {
      if(this.gameState == 3) {
         switch(keyCode) {
         case -4:
         case KEY_NUM6:
            this.hero.velocityX = 0;
            break;
         case -3:
         case KEY_NUM4:
            this.hero.velocityX = 0;
            break;
         case -2:
         case KEY_NUM8:
            if(this.heroState == 12) {
               this.fireHeld = false;
               this.hero.frame = (byte)0;
               ((Bubble)this.bubbles.elementAt(this.selectedBubble)).velocityY = savedBubbleValue;
            }
            break;
         default:
            return;
         }

         this.clearKeyStates();
      }

   }

   /**
    * Discards every pending code so the next screen starts with no input.
    */
   public final void clearKeyStates() {
      this.keyNavBits = 0;
      this.keyMenuBits = 0;
      this.keyDirBits = 0;
      this.keyStoryBits = 0;
      this.keyRightBits = 0;
      this.keyJumpBits = 0;
      this.keyHelpBits = 0;
      this.keySettingsBits = 0;
      this.keyBackBits = 0;
      this.keyOkBits = 0;
      this.keyCancelBits = 0;
   }

   /**
    * Takes the screen size and derives the layout from it, loads saved progress into musicPlayer,
    * and starts at the splash.
    */
   private void initScreen() {
      screenWidth = this.getWidth();
      screenHeight = this.getHeight();
      // One more than an eighth of the height, so eight tiles always exceed the screen height.
      this.tileSize = (byte)(screenHeight / 8 + 1);
      int interval = screenHeight / 8;
      lineYs = new int[6];

      for(byte i = 0; i < 6; ++i) {
         // Rows every screenHeight / 8: at height 320 these are 40, 80, ..., 240.
         lineYs[i] = interval * (i + 1);
      }

      int buttonInterval = screenHeight / 6;
      buttonYs = new int[4];

      for(byte i = 0; i < 4; ++i) {
         // Rows every screenHeight / 6: at height 320 these are 53, 106, 159, 212.
         buttonYs[i] = buttonInterval * (i + 1);
      }

      // The read result becomes musicPlayer.resourceName before init.
      this.musicPlayer.readText("/test.bin");
      this.musicPlayer.resourceName = this.musicPlayer.readResult;
      System.out.println("imgResName[0]=" + this.musicPlayer.resourceName);
      this.musicPlayer.init();
      System.out.println(this.musicPlayer.levelCount);
      this.musicPlayer.flush();
      this.gameState = 35;
   }

   /**
    * Loads the per-level background and scenery image, then every sprite image; it is all in one
    * try, so the first failed load stops the rest and leaves later images at their earlier values.
    */
   public final void loadImages() {
      try {
         switch(this.level) {
         case 1:
            backgroundImage = Image.createImage("/bg1.png");
            cloudImage = Image.createImage("/cloud1.png");
            break;
         case 2:
            backgroundImage = Image.createImage("/bg2.png");
            cloudImage = Image.createImage("/cloud1.png");
            break;
         case 3:
            backgroundImage = Image.createImage("/bg3.png");
            cloudImage = Image.createImage("/cloud3.png");
            break;
         case 4:
            backgroundImage = Image.createImage("/bg4.png");
            cloudImage = Image.createImage("/cloud3.png");
            break;
         case 5:
            backgroundImage = Image.createImage("/bg5.png");
            cloudImage = Image.createImage("/cloud2.png");
            bowImage = Image.createImage("/bow.png");
            break;
         case 6:
            backgroundImage = Image.createImage("/bg6.png");
            cloudImage = Image.createImage("/cloud2.png");
            bowImage = Image.createImage("/bow.png");
         }

         charBubbleImage = Image.createImage("/20zi.png");
         heroImage = Image.createImage("/hero.png");
         hudBarImage = Image.createImage("/bar.png");
         bubbleImage31 = Image.createImage("/31.png");
         bubbleImage26 = Image.createImage("/26.png");
         bubbleImage27 = Image.createImage("/27.png");
         bubbleImage28 = Image.createImage("/28.png");
         bubbleImage29 = Image.createImage("/29.png");
         bubbleImage30 = Image.createImage("/30.png");
         bubbleImage25 = Image.createImage("/25.png");
         bubbleImage32 = Image.createImage("/32.png");
         plantImage = Image.createImage("/plant.png");
         cloudFrame1Image = Image.createImage("/1.png");
         cloudFrame2Image = Image.createImage("/2.png");
         cloudFrame3Image = Image.createImage("/3.png");
         cloudFrame4Image = Image.createImage("/4.png");
         cloudStripImage = Image.createImage("/cloud.png");
         monsterImage = Image.createImage("/monster.png");
         // Created and not kept.
         Image.createImage("/steam.png");
         heroFlyImage = Image.createImage("/heroFly.png");
         islandImage = Image.createImage("/island.png");
         loseImage = Image.createImage("/lost.png");
         winImage = Image.createImage("/win.png");
         xIconImage = Image.createImage("/x.png");
         headImage = Image.createImage("/head.png");
         lineImage = Image.createImage("/line.png");
         gateImage = Image.createImage("/guan.png");
         rainImage = Image.createImage("/rain.png");
         bambooImage = Image.createImage("/bamboo.png");
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Sets the level's rules, then builds the hero, bubbles, clouds, monsters, side clouds, plant,
    * islands, items, bamboo and banners. The images loaded for this level must already be present.
    */
   public final void setupLevel() {
      switch(this.level) {
      case 1:
         // Level table: items to win, bubble count, moving clouds, monsters, islands and shrink
         // threshold. Example: level 3 needs 10 items with 5 bubbles, one monster and one island.
         totalBubbles = 5;
         bubbleCount = 6;
         cloudCount = 1;
         monsterCount = 0;
         islandCount = 0;
         // Level 1 uses 94, so a ridden bubble keeps each size for 6 ticks instead of 5.
         bubbleLimit = 94;
         break;
      case 2:
         totalBubbles = 8;
         bubbleCount = 5;
         cloudCount = 1;
         monsterCount = 1;
         islandCount = 0;
         bubbleLimit = 95;
         break;
      case 3:
         totalBubbles = 10;
         bubbleCount = 5;
         cloudCount = 1;
         monsterCount = 1;
         islandCount = 1;
         bubbleLimit = 95;
         break;
      case 4:
         totalBubbles = 12;
         bubbleCount = 4;
         cloudCount = 1;
         monsterCount = 1;
         islandCount = 1;
         bubbleLimit = 95;
         break;
      case 5:
         totalBubbles = 15;
         bubbleCount = 4;
         cloudCount = 1;
         monsterCount = 1;
         islandCount = 1;
         bubbleLimit = 95;
         break;
      case 6:
         totalBubbles = 15;
         bubbleCount = 4;
         cloudCount = 1;
         monsterCount = 1;
         islandCount = 2;
         bubbleLimit = 95;
      }

      this.weatherType = 1;
      this.livesLeft = (byte)2;
      this.scrollX = 0;
      this.selectedBubble = (byte)-1;
      // The hero starts centred at the top, falling at 1 px per tick with no jump (jumpTimer 10).
      this.hero = new Sprite(heroImage, heroWidth, heroHeight);
      this.hero.setPosition((screenWidth >> 1) - (heroWidth >> 1), 0);
      this.hero.frame = (byte)3;
      this.hero.velocityY = 1;
      this.jumpTimer = 10;
      this.heroState = (byte)11;
      this.bubbles = new Vector();

      int i;
      for(i = 0; i < bubbleCount; ++i) {
         // Built at 23 by 23, then resetBubble sets its real size, image, speed and bottom
         // position.
         Bubble bubble = new Bubble(bubbleImage30, 23, 23);
         this.resetBubble(bubble);
         this.bubbles.addElement(bubble);
      }

      this.movingClouds = new Vector();

      for(i = 0; i < cloudCount; ++i) {
         Sprite cloud = new Sprite(cloudStripImage, cloudWidth, cloudHeight);
         cloud.x = this.nextRandom() % (screenWidth - cloudWidth);
         cloud.y = this.nextRandom() % screenHeight;
         cloud.velocityY = cloudVy;
         this.movingClouds.addElement(cloud);
      }

      this.monsters = new Vector();

      for(i = 0; i < monsterCount; ++i) {
         Sprite monster = new Sprite(monsterImage, monsterWidth, monsterHeight);
         monster.x = 0 - monsterWidth;
         monster.y = 0 - this.nextRandom() % screenHeight;
         monster.velocityX = monsterSpeedX;
         monster.velocityY = monsterSpeedY;
         this.monsters.addElement(monster);
      }

      this.sunSprite = new Sprite(null, 30, 50);
      this.sunSprite.x = this.nextRandom() % screenWidth;
      this.sunSprite.y = screenHeight / 3;
      // Both side clouds start at the same height; updateClouds then moves the right one first
      // because the left is not lower.
      this.cloudLeft = new Sprite(cloudFrame1Image, 51, 100);
      this.cloudLeft.x = 0;
      this.cloudLeft.y = -100 - screenHeight / 4;
      this.cloudLeft.velocityY = cloudSpeed;
      this.cloudLeftFrame = (byte)(this.nextRandom() % 3);
      // The right cloud sprite is 51 by 43, and its lower pieces are drawn separately at +43 and
      // +71.
      this.cloudRight = new Sprite(cloudFrame1Image, 51, 43);
      this.cloudRight.x = screenWidth - 51;
      this.cloudRight.y = -100 - screenHeight / 4;
      this.cloudRight.velocityY = cloudSpeed;
      this.cloudRightFrame = (byte)(this.nextRandom() % 3);
      this.plantSide = 0;
      this.plant = new Sprite(plantImage, 36, 88);
      this.plant.x = 0;
      this.plant.y = -200 - this.nextRandom() % 200;
      this.plant.velocityY = (byte)(cloudSpeed + 1);
      this.islands = new Vector();

      for(i = 0; i < islandCount; ++i) {
         Sprite island = new Sprite(islandImage, islandWidth, islandHeight);
         island.x = this.nextRandom() % screenWidth;
         island.y = 0 - this.nextRandom() % screenHeight;
         island.velocityY = islandSpeed;
         this.islands.addElement(island);
      }

      this.collectibles = new Vector();
      this.collectedCount = 0;
      // Wind debris: five sprites that move diagonally and are drawn only during wind events.
      this.bambooSprites = new Sprite[5];

      for(i = 0; i < 5; ++i) {
         Sprite bamboo = new Sprite(bambooImage, 5, 5);
         this.bambooSprites[i] = bamboo;
         this.bambooSprites[i].velocityY = bambooSpeed;
         this.bambooSprites[i].velocityX = bambooSpeed;
         this.bambooSprites[i].x = this.nextRandom() % screenWidth;
         this.bambooSprites[i].y = this.nextRandom() % screenHeight;
         this.bambooSprites[i].frame = (byte)(this.nextRandom() % 2);
      }

      this.loseBanner = new Sprite(loseImage, 100, 44);
      // Banners centred by fixed offsets at mid-screen.
      this.loseBanner.setPosition(screenWidth / 2 - 35, screenHeight / 2 - 22);
      this.winBanner = new Sprite(winImage, 71, 53);
      this.winBanner.setPosition(screenWidth / 2 - 35, screenHeight / 2 - 26);
   }

   /**
    * Drops per-level sprites and the background so they can be collected. resetEvent runs first
    * because it walks bubbles and collectibles, which are nulled just after.
    */
   private void releaseLevel() {
      this.resetEvent();
      this.hero = null;
      this.loseBanner = null;
      this.winBanner = null;
      this.islands = null;
      this.monsters = null;
      this.movingClouds = null;
      this.bubbles = null;
      backgroundImage = null;
      this.cloudLeft = null;
      this.cloudRight = null;
      this.collectibles = null;
      this.bambooSprites = null;
      System.gc();
   }

   /**
    * Drops the story text once its page closes.
    */
   private void clearText() {
      this.storyText = null;
      this.storyLines = null;
   }

   /**
    * OK on the name form shows the canvas again, stores the name followed by "&0" through
    * musicPlayer, and opens the gallery with the main menu as its return screen.
    */
   public final void commandAction(Command command, Displayable displayable) {
      if(command == this.okCommand) {
         Display.getDisplay(Main.instance).setCurrent(Main.gameCanvas);
         this.musicPlayer.init();
         this.musicPlayer.flush();
         String name = this.nameField.getString();
         this.musicPlayer.save(name + "&" + 0);
         this.returnState = 36;
         this.gameState = (byte)40;
         isVisible = true;
         Display.getDisplay(Main.instance).setCurrent(Main.gameCanvas);
      }

   }

   /**
    * Wraps the rules to the width minus 10; the newline in the separators lets the text break into
    * paragraphs.
    */
   private void loadRules() {
      this.rulesText = "过关条件：收集指定数量的紫色泡泡。\n按键说明：方向键左/4，向左移动。方向键右/6，向右移动。方向键上/2，为跳跃。方向键下/8，为泡泡停止上浮。确定键/5，为人物漂浮，会消耗紫色泡泡。菜单：左软键。";
      this.rulesLines = TextUtil.wrapText(this.rulesText, smallFont, this.getWidth() - 10, " ,.?!\n");
   }

   /**
    * Continue prompt on the checkerboard; the yes and no rows turn yellow when menuIndex is 0 or
    * 1.
    */
   private void drawContinuePrompt(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      boolean tile = true;

      int y;
      for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
         for(y = -1; y < screenHeight / this.tileSize + 1; ++y) {
            tile = !tile;
            if(tile) {
               g.setColor(237, 147, 193);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            } else {
               g.setColor(250, 244, 124);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            }
         }
      }

      g.setFont(smallFont);
      this.drawShadowText(g, "是否继续本关?", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
      g.setColor(255, 255, 255);
      g.drawString("是否继续本关?", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
      this.drawShadowText(g, "是", screenWidth / 2, (screenHeight << 2) / 8, Graphics.TOP | Graphics.HCENTER);
      this.drawShadowText(g, "否", screenWidth / 2, screenHeight * 5 / 8, Graphics.TOP | Graphics.HCENTER);
      g.setColor(255, 255, 255);
      if(menuIndex == 0) {
         g.setColor(255, 255, 0);
      }

      g.drawString("是", screenWidth / 2, (screenHeight << 2) / 8, Graphics.TOP | Graphics.HCENTER);
      g.setColor(255, 255, 255);
      if(menuIndex == 1) {
         g.setColor(255, 255, 0);
      }

      g.drawString("否", screenWidth / 2, screenHeight * 5 / 8, Graphics.TOP | Graphics.HCENTER);
      this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
      g.setColor(255, 255, 255);
      g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * Level chooser; the arrows around the level number widen for 3 of every 6 ticks to blink.
    */
   private void drawLevelChooser(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      boolean tile = true;

      int y;
      for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
         for(y = -1; y < screenHeight / this.tileSize + 1; ++y) {
            tile = !tile;
            if(tile) {
               g.setColor(237, 147, 193);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            } else {
               g.setColor(250, 244, 124);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            }
         }
      }

      g.setFont(smallFont);
      this.drawShadowText(g, "按左右键选择", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
      g.setColor(255, 255, 255);
      g.drawString("按左右键选择", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
      if(this.frameTick % 6 > 0 && this.frameTick % 6 < 4) {
         this.drawShadowText(g, "< 第" + this.level + "关 >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
         g.setColor(255, 255, 255);
         g.drawString("< 第" + this.level + "关 >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
      } else {
         this.drawShadowText(g, "<  第" + this.level + "关  >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
         g.setColor(255, 255, 255);
         g.drawString("<  第" + this.level + "关  >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
      }

      this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
      this.drawShadowText(g, "返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
      g.setColor(255, 255, 255);
      g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
      g.drawString("返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Vertical menu with rows at screenHeight * (i + 1) / 6; it always draws four entries, so
    * options needs at least four strings.
    */
   private void drawOptionList(Graphics g, String[] options) {
      g.setClip(0, 0, screenWidth, screenHeight);
      boolean tile = true;

      for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
         for(int y = -1; y < screenHeight / this.tileSize + 1; ++y) {
            tile = !tile;
            if(tile) {
               g.setColor(237, 147, 193);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            } else {
               g.setColor(250, 244, 124);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            }
         }
      }

      g.setColor(255, 255, 255);
      g.setFont(smallFont);

      for(byte item = 0; item < 4; ++item) {
         if(menuIndex == item) {
            this.drawShadowText(g, options[item], screenWidth / 2, screenHeight * (item + 1) / 6, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 255, 0);
            g.drawString(options[item], screenWidth / 2, screenHeight * (item + 1) / 6, Graphics.TOP | Graphics.HCENTER);
         } else {
            this.drawShadowText(g, options[item], screenWidth / 2, screenHeight * (item + 1) / 6, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            g.drawString(options[item], screenWidth / 2, screenHeight * (item + 1) / 6, Graphics.TOP | Graphics.HCENTER);
         }
      }

      this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
      g.setColor(255, 255, 255);
      g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * Level title with three dots spaced screenWidth / 10 apart, for example at 96, 120 and 144
    * when the width is 240; a 7 by 7 highlight moves to the next dot every 3 ticks.
    */
   private void drawLevelTitle(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      boolean tile = true;

      int y;
      for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
         for(y = -1; y < screenHeight / this.tileSize + 1; ++y) {
            tile = !tile;
            if(tile) {
               g.setColor(237, 147, 193);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            } else {
               g.setColor(250, 244, 124);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            }
         }
      }

      g.setFont(smallFont);
      this.drawShadowText(g, "第" + this.level + "关", screenWidth / 2, screenHeight / 2 - 10, Graphics.BOTTOM | Graphics.HCENTER);
      g.setColor(255, 255, 255);
      g.drawString("第" + this.level + "关", screenWidth / 2, screenHeight / 2 - 10, Graphics.BOTTOM | Graphics.HCENTER);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(125, 125, 0);
      g.fillRect(screenWidth / 10 << 2, screenHeight / 2 + 10, 5, 5);
      g.fillRect(screenWidth / 10 * 5, screenHeight / 2 + 10, 5, 5);
      g.fillRect(screenWidth / 10 * 6, screenHeight / 2 + 10, 5, 5);
      g.setColor(100, 220, 0);
      if(this.frameTick % 9 >= 0 && this.frameTick % 9 < 3) {
         g.fillRect((screenWidth / 10 << 2) - 1, screenHeight / 2 + 10 - 1, 7, 7);
      } else if(this.frameTick % 9 >= 3 && this.frameTick % 9 < 6) {
         g.fillRect(screenWidth / 10 * 5 - 1, screenHeight / 2 + 10 - 1, 7, 7);
      } else {
         g.fillRect(screenWidth / 10 * 6 - 1, screenHeight / 2 + 10 - 1, 7, 7);
      }

   }

   /**
    * Story page that starts just above the soft key row and rises 4 px per scroll step. Example at
    * height 320: line i starts at 280 + 35i; the skip label is drawn outside the text clip.
    */
   private void drawStoryPage(Graphics g, int offset) {
      g.setClip(0, 0, screenWidth, screenHeight);
      g.setColor(0);
      g.fillRect(0, 0, screenWidth, screenHeight);
      g.setClip(0, 5, screenWidth, screenHeight - 5 - screenHeight / 8);
      g.setColor(255, 255, 255);
      g.setFont(smallFont);
      int count = this.storyLines.size();

      for(int i = 0; i < count; ++i) {
         g.drawString((String)this.storyLines.elementAt(i), 15, screenHeight - screenHeight / 8 + screenHeight * i / 9 + (offset << 2), Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawString("跳过", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
   }

   /**
    * Draws back to front: background, side clouds, plant and islands, monsters, moving clouds,
    * hero (only while playing), bubbles, items, weather, then the HUD on top.
    */
   private void drawGameScene(Graphics g) {
      this.drawBackground(g);
      this.drawIslandsAndClouds(g);

      for(int i = 0; i < this.monsters.size(); ++i) {
         Sprite monster = (Sprite)this.monsters.elementAt(i);
         monster.draw(g);
      }

      this.drawMovingClouds(g);
      if(this.gameState == 3) {
         this.drawHeroAnimation(g);
      }

      for(int i = 0; i < this.bubbles.size(); ++i) {
         Bubble bubble = (Bubble)this.bubbles.elementAt(i);
         bubble.draw(g);
      }

      for(int i = 0; i < this.collectibles.size(); ++i) {
         Sprite item = (Sprite)this.collectibles.elementAt(i);
         item.draw(g);
      }

      this.drawWeather(g);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(hudBarImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      // Each HUD element sets its own clip before drawing, so images wider than their slot show
      // only the part inside it.
      g.setClip(5, 0, 100, 25);
      g.drawImage(headImage, 5, 1, Graphics.TOP | Graphics.LEFT);
      g.drawImage(xIconImage, 30, 8, Graphics.TOP | Graphics.LEFT);
      this.drawNumber(g, this.livesLeft, 1, 43, 6);
      this.drawNumber(g, this.collectedCount, 2, screenWidth / 2 - 2 * this.digitWidth - 4, 5);
      g.setClip(0, 0, screenWidth, 50);
      g.drawImage(lineImage, screenWidth / 2 - 4, 4, Graphics.TOP | Graphics.LEFT);
      this.drawNumber(g, totalBubbles, 2, screenWidth / 2 + 10, 5);
      g.setClip(175, 3, 20, 20);
      g.drawImage(gateImage, 175, 3, 0);
      g.setClip(220, 3, 20, 20);
      g.drawImage(gateImage, 200, 3, 0);
      g.setClip(0, 0, screenWidth, 20);
      g.drawImage(xIconImage, screenWidth - 45, 8, Graphics.TOP | Graphics.LEFT);
      this.drawNumber(g, this.level, 1, screenWidth - 31, 6);
      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawString("菜单", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
   }

   /**
    * Weather overlay, drawn and animated inside paint: rain stamps 5 raindrops at new random spots
    * every paint, and wind moves the bamboo sprites and cycles their frames 0..2 every second
    * tick.
    */
   private void drawWeather(Graphics g) {
      switch(this.weatherType) {
      case 3:
         g.setClip(0, 0, screenWidth, screenHeight);
         for(int i = 0; i < 5; ++i) {
            int x = this.nextRandom() % screenWidth;
            int y = this.nextRandom() % screenHeight;
            g.drawImage(rainImage, x, y, Graphics.TOP | Graphics.LEFT);
         }
         return;
      case 4:
      case 5:
         for(int i = 0; i < 5; ++i) {
            if(this.frameTick % 2 == 0) {
               this.bambooSprites[i].frame++;
               if(this.bambooSprites[i].frame == 3) {
                  this.bambooSprites[i].frame = (byte)0;
               }
            }

            this.bambooSprites[i].move(this.bambooSprites[i].velocityX, this.bambooSprites[i].velocityY);
            // Bamboo wraps from the right and bottom edges back 5 px outside the left and top
            // edges at a random position.
            if(this.bambooSprites[i].x > screenWidth) {
               this.bambooSprites[i].x = -5;
               this.bambooSprites[i].y = this.nextRandom() % screenHeight;
            }

            if(this.bambooSprites[i].y > screenHeight) {
               this.bambooSprites[i].y = -5;
               this.bambooSprites[i].x = this.nextRandom() % screenWidth;
            }

            this.bambooSprites[i].draw(g);
         }
         break;
      default:
         break;
      }

   }

   /**
    * Draws the left cloud and its frame pieces, the plant, the mirrored right cloud with its
    * pieces, and the islands. The pieces sit at +43 and +71, the same offsets as the bubble hit
    * boxes.
    */
   private void drawIslandsAndClouds(Graphics g) {
      this.cloudLeft.draw(g);
      g.setClip(0, 0, screenWidth, screenHeight);
      switch(this.cloudLeftFrame) {
      case 0:
         g.drawImage(cloudFrame4Image, 0, this.cloudLeft.y + 43, Graphics.TOP | Graphics.LEFT);
         break;
      case 1:
         g.drawImage(cloudFrame2Image, 0, this.cloudLeft.y + 43, Graphics.TOP | Graphics.LEFT);
         g.drawImage(cloudFrame4Image, 0, this.cloudLeft.y + 43 + 28, Graphics.TOP | Graphics.LEFT);
         break;
      case 2:
         g.drawImage(cloudFrame3Image, 0, this.cloudLeft.y + 43, Graphics.TOP | Graphics.LEFT);
         g.drawImage(cloudFrame4Image, 0, this.cloudLeft.y + 43 + 28, Graphics.TOP | Graphics.LEFT);
         break;
      default:
         break;
      }

      // the right-hand cloud is the left one mirrored
      Sprite right = this.cloudRight;
      // Clipped to the sprite's box so only its first frame region is mirrored and shown.
      g.setClip(right.x, right.y, right.width, right.height);
      g.drawRegion(right.image, 0, 0, right.width, right.height, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, right.x, right.y, Graphics.TOP | Graphics.LEFT);
      g.setClip(0, 0, screenWidth, screenHeight);
      if(this.plantSide == 0) {
         g.drawRegion(plantImage, 0, 0, 36, 88, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, this.plant.x, this.plant.y, Graphics.TOP | Graphics.LEFT);
      } else {
         g.drawImage(plantImage, this.plant.x, this.plant.y, Graphics.TOP | Graphics.LEFT);
      }

      switch(this.cloudRightFrame) {
      case 0:
         g.drawRegion(cloudFrame4Image, 0, 0, 51, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, screenWidth - 51, this.cloudRight.y + 43, Graphics.TOP | Graphics.LEFT);
         break;
      case 1:
         g.drawRegion(cloudFrame2Image, 0, 0, 51, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, screenWidth - 51, this.cloudRight.y + 43, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(cloudFrame4Image, 0, 0, 51, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, screenWidth - 51, this.cloudRight.y + 43 + 28, Graphics.TOP | Graphics.LEFT);
         break;
      case 2:
         g.drawRegion(cloudFrame3Image, 0, 0, 51, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, screenWidth - 51, this.cloudRight.y + 43, Graphics.TOP | Graphics.LEFT);
         g.drawRegion(cloudFrame4Image, 0, 0, 51, 40, javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, screenWidth - 51, this.cloudRight.y + 43 + 28, Graphics.TOP | Graphics.LEFT);
         break;
      default:
         break;
      }

      for(int i = 0; i < this.islands.size(); ++i) {
         Sprite island = (Sprite)this.islands.elementAt(i);
         island.draw(g);
      }

   }

   private void drawMovingClouds(Graphics g) {
      for(int i = 0; i < this.movingClouds.size(); ++i) {
         Sprite cloud = (Sprite)this.movingClouds.elementAt(i);
         cloud.draw(g);
      }

   }

   // draws value zero-padded to the given digit count using the digit strip image
   private void drawNumber(Graphics g, int value, int digits, int x, int y) {
      // Pads with zeros to the given width, then shows each character by clipping to one cell and
      // shifting the whole strip left. Example for 7 at width 2: "07"; cell 1 is clipped at x + 13
      // and the strip is drawn at x + 13 - 84.
      String text = "" + value;
      byte padding = (byte)(digits - text.length());

      for(int i = 0; i < padding; ++i) {
         text = "0" + text;
      }

      for(int i = 0; i < text.length(); ++i) {
         g.setClip(x + i * (this.digitWidth + 1), y, this.digitWidth, this.digitHeight);
         int digit = text.charAt(i) - 48;
         g.drawImage(digitsImage, x + i * (this.digitWidth + 1) - digit * this.digitWidth, y, Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Background plus the level's moving scenery; scrollX advances here, so the scenery moves once
    * per paint.
    */
   private void drawBackground(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      if(backgroundImage != null) {
         g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      ++this.scrollX;
      switch(this.level) {
      case 1:
      case 2:
         // Levels 1 and 2: a 27 by 11 animated piece moves right and re-enters 27 px left of the
         // screen.
         if(this.scrollX > screenWidth) {
            this.scrollX = -27;
         }

         // four-frame strip, 27 px per frame
         g.setClip(this.scrollX, screenHeight - 20, 27, 11);
         // frameTick % 12 of 1..3, 4..6 and 7..9 select frames 0 to 2; 0, 10 and 11 select frame
         // 3.
         if(this.frameTick % 12 > 0 && this.frameTick % 12 <= 3) {
            g.drawImage(cloudImage, this.scrollX, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
            return;
         }

         if(this.frameTick % 12 > 3 && this.frameTick % 12 <= 6) {
            g.drawImage(cloudImage, this.scrollX - 27, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
            return;
         }

         if(this.frameTick % 12 > 6 && this.frameTick % 12 <= 9) {
            g.drawImage(cloudImage, this.scrollX - 54, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
            return;
         }

         g.drawImage(cloudImage, this.scrollX - 81, screenHeight - 20, Graphics.TOP | Graphics.LEFT);
         return;
      case 3:
      case 4:
         if(this.scrollX > screenWidth) {
            this.scrollX = 0;
         }

         // Two copies one screen width apart, so the band stays covered as scrollX moves from 0 to
         // screenWidth and then wraps to 0.
         g.drawImage(cloudImage, this.scrollX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         g.drawImage(cloudImage, this.scrollX - screenWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         return;
      case 5:
      case 6:
         if(this.scrollX > screenWidth) {
            this.scrollX = 0;
         }

         g.drawImage(cloudImage, this.scrollX, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         g.drawImage(cloudImage, this.scrollX - screenWidth, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         g.drawImage(bowImage, 30, 30, Graphics.TOP | Graphics.LEFT);
         break;
      default:
         break;
      }

   }

   /**
    * Draws the hero and, while flying, adjusts its frame and x for the next paint. Over one
    * 16-tick cycle the shifts are -2, -1, +1, +2, +2, +1, -1, -2, which add up to 0, so the sway
    * does not drift.
    */
   private void drawHeroAnimation(Graphics g) {
      this.hero.draw(g);
      // while flying the hero sways left and right
      if(this.heroState == 17) {
         if(this.heroAnimTick % 16 == 1 || this.heroAnimTick % 16 == 15) {
            this.hero.frame = (byte)1;
            this.hero.x -= 2;
            return;
         }

         if(this.heroAnimTick % 16 == 7 || this.heroAnimTick % 16 == 9) {
            this.hero.frame = (byte)1;
            this.hero.x += 2;
            return;
         }

         if(this.heroAnimTick % 16 == 3) {
            this.hero.frame = (byte)2;
            --this.hero.x;
            return;
         }

         if(this.heroAnimTick % 16 == 5) {
            this.hero.frame = (byte)1;
            ++this.hero.x;
            return;
         }

         if(this.heroAnimTick % 16 == 11) {
            this.hero.frame = (byte)0;
            ++this.hero.x;
            return;
         }

         if(this.heroAnimTick % 16 == 13) {
            this.hero.frame = (byte)1;
            --this.hero.x;
         }
      }

   }

   /**
    * Gallery: shows the level chooser until a level is confirmed, then that level's background
    * with its scenery images.
    */
   private void drawStageSelect(Graphics g) {
      g.setClip(0, 0, screenWidth, screenHeight);
      boolean tile = true;

      for(int x = -1; x < screenWidth / this.tileSize + 1; ++x) {
         for(int y = -1; y < screenHeight / this.tileSize + 1; ++y) {
            tile = !tile;
            if(tile) {
               g.setColor(237, 147, 193);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            } else {
               g.setColor(250, 244, 124);
               g.fillRect(x * this.tileSize + this.frameTick % this.tileSize, y * this.tileSize + this.frameTick % this.tileSize, this.tileSize, this.tileSize);
            }
         }
      }

      g.setFont(smallFont);
      if(!this.stageLoaded) {
         this.drawShadowText(g, "按左右键选择", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
         g.setColor(255, 255, 255);
         g.drawString("按左右键选择", screenWidth / 2, screenHeight / 4, Graphics.TOP | Graphics.HCENTER);
         if(this.frameTick % 6 > 0 && this.frameTick % 6 < 4) {
            this.drawShadowText(g, "< 第" + this.level + "关 >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            g.drawString("< 第" + this.level + "关 >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
         } else {
            this.drawShadowText(g, "<  第" + this.level + "关  >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
            g.setColor(255, 255, 255);
            g.drawString("<  第" + this.level + "关  >", screenWidth / 2, (screenHeight << 1) / 3 - 15, Graphics.TOP | Graphics.HCENTER);
         }

         this.drawShadowText(g, "确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         this.drawShadowText(g, "返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         g.setColor(255, 255, 255);
         g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
         g.drawString("返回", screenWidth, screenHeight - 3, Graphics.BOTTOM | Graphics.RIGHT);
         return;
      }

      g.setClip(0, 0, screenWidth, screenHeight);
      g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      switch(this.level) {
      case 1:
      case 2:
         g.drawImage(cloudStripImage, 30, 30, Graphics.TOP | Graphics.LEFT);
         break;
      case 3:
      case 4:
         g.drawImage(islandImage, 60, 15, Graphics.TOP | Graphics.LEFT);
         g.drawImage(cloudImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         break;
      case 5:
      case 6:
         g.drawImage(cloudImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
         g.drawImage(bowImage, 30, 30, Graphics.TOP | Graphics.LEFT);
         break;
      default:
         break;
      }

      g.setColor(255, 255, 255);
      g.drawString("确定", 0, screenHeight - 3, Graphics.BOTTOM | Graphics.LEFT);
      g.setColor(0);
      g.drawString("确定", 0, screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
   }

   // non-negative random number
   private int nextRandom() {
      // Clears the sign bit so the result is 0..2^31-1; the many % uses then give values from 0
      // up, which a negative Java remainder would not.
      return this.random.nextInt() >>> 1;
   }

   // black copy of the text one pixel down-right, drawn before the text itself
   private static void drawShadowText(Graphics g, String text, int x, int y, int anchor) {
      g.setColor(0);
      g.drawString(text, x + 1, y + 1, anchor);
   }
}
