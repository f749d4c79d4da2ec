/*
 * Runs the game's front-end screens on a 128x128 canvas: the logo sequence, intro, map and
 * three-part storyline, the main menu, the scrolling text pages, the exit prompt, the local and
 * online score tables and multi-tap name entry. It also provides menu, soft-key and message
 * drawing helpers that race code calls. updateScreen reads GameCanvas key bits and moves between
 * states through setScreen, which loads a state's images or wraps its text before storing it in
 * the static screenId. paintScreen then draws whatever screenId holds. Text becomes Vectors of
 * lines in wrapText and is either drawn directly or handed to initScrolling, whose offset
 * updateScroll moves and drawScrolling renders. Most state is static and shared with RaceScreen,
 * ScoreFetcher and SaveData, so setScreen must prepare a page's data before the next paint reads
 * it.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreens
{

    /**
     * wrapText and the name-entry caret measure widths with this system font, while visible text
     * is drawn by the bitmap FontRenderer objects, so wrapped lines are sized by this font's
     * metrics rather than by the bitmap glyph widths.
     */
    private static Font font = Font.getFont(Font.FACE_SYSTEM,
                    Font.STYLE_PLAIN, Font.SIZE_SMALL);

    static
    {
        // bold font is requested but not kept
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    }

    /**
     * State ids that setScreen, paintScreen and updateScreen switch on; the value held in screenId
     * selects the case in each of them.
     */
    private static final int SOUND_PAGE = 0;
    private static final int LOGO_PAGE = 1;
    private static final int INTRO_PAGE = 2;
    static final int MENU_PAGE = 3;
    private static final int STORY_PAGE = 4;
    private static final int INSTRUCTION_PAGE = 5;
    private static final int TOP_SCORE_PAGE = 7;
    private static final int HISCORE_PAGE = 8;
    private static final int ABOUT_PAGE = 9;
    static final int EXIT_PAGE = 10;
    /**
     * GAME_MODE is never stored in screenId: setScreen handles it by switching to MENU_PAGE first
     * and then creating or resuming the race.
     */
    private static final int GAME_MODE = 11;
    private static final int HISCORE_NAME_PAGE = 12;
    private static final int HISCORE_SUBMIT_PAGE = 13;
    private static final int STORYLINE_PAGE = 15;
    private static final int MAP_PAGE = 14;
    /**
     * Online score flags. The 0x8000 bit on HISCORE_PAGE sets fetchingScore, scoreFetchStarted
     * stops paintScreen from starting a second ScoreFetcher, and parseHighScores sets scoreLoaded.
     * Leaving the page with the 0x10000 bit clears all three.
     */
    protected static boolean fetchingScore;
    protected static boolean scoreFetchStarted;
    protected static boolean scoreLoaded;
    /**
     * Current state id, read by paintScreen and updateScreen and also by drawLeftSoftKey and
     * drawRightSoftKey to choose each label's x position.
     */
    protected static int screenId;
    /**
     * Taken from saveData on entering LOGO_PAGE, with 0 replaced by 1, and copied to
     * RaceScreen.unlockedLevel when a new race object is created.
     */
    protected static int playerLevel;
    /**
     * Held between 1 and 3 when loaded from saveData, and written back to saveData when the player
     * confirms exit.
     */
    protected static int raceLevel;
    /**
     * Highlighted main menu row, from 0 to menuItems.length - 1, wrapping around at both ends in
     * updateScreen.
     */
    protected static int menuIndex;
    /**
     * Score given to checkHighScore, later passed to saveData.submitScore with the typed name.
     */
    protected static int lastScore;
    /**
     * Index of the first saved score that lastScore beats, or -1 when none is beaten.
     */
    private static int playerPosition;
    /**
     * Counts updates on LOGO_PAGE, where the 76th update moves on to INTRO_PAGE, and cycles from 0
     * to 10 on INTRO_PAGE.
     */
    private static int frameCounter;
    /**
     * Paint frames already shown with "getting score ..."; the fetcher starts on the sixth such
     * frame, after this value reaches 5.
     */
    private static int scoreWaitTicks;
    /**
     * Multi-tap window in paint frames. Each key press on the name page resets it to 20, and
     * paintScreen counts it down while the name is shorter than 8 characters. Pressing the same
     * key again before it reaches 0 cycles the last character instead of adding a new one.
     */
    private static int cursorTimer = 20;
    /**
     * Digit key, 0 to 9, that typed the most recent name character.
     */
    private static int lastKeyGroup;
    /**
     * Position of the most recent name character inside that key's character array.
     */
    private static int charIndex = 0;
    /**
     * Running y position inside drawPagedText, advanced 12 px per line.
     */
    private static int textY;
    /**
     * Height of the visible scroll band, set to 50 by initScrolling.
     */
    private static int scrollViewport;
    /**
     * Total text height in pixels, 12 per wrapped line.
     */
    private static int scrollContentHeight;
    /**
     * Pixel shift of the scrolled text: 0 shows the first line, and negative values move the text
     * up, down to -scrollMax.
     */
    private static int scrollOffset;
    /**
     * Largest upward shift, content height minus viewport; for example 20 lines give 240 - 50 =
     * 190.
     */
    private static int scrollMax;
    /**
     * Glyph tables for the text font. Entry i of the codes, widths, heights, offsets and rows
     * arrays describes the same glyph, and loadFont passes all five to FontRenderer together.
     */
    private byte fontCharCodes[] =
    { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
                    83, 84, 85, 86, 87, 88, 89, 90, 97, 98, 99, 100, 101, 102,
                    103, 104, 105, 106, 107, 108, 109, 110, 111, 112, 113, 114,
                    115, 116, 117, 118, 119, 120, 121, 122, 48, 49, 50, 51, 52,
                    53, 54, 55, 56, 57, 40, 41, 33, 64, 35, 36, 37, 58, 39, 44,
                    46, 47, 63, 95, 43, 45, 61, 42 };
    private byte fontCharWidths[] =
    { 5, 4, 3, 4, 3, 3, 3, 4, 1, 2, 3, 3, 5, 4, 4, 4, 4, 4, 3, 3, 4, 5, 5, 4,
                    4, 3, 3, 3, 3, 3, 3, 3, 3, 3, 1, 2, 4, 1, 5, 3, 3, 3, 3, 3, 3,
                    3, 3, 3, 5, 3, 4, 3, 4, 2, 4, 3, 4, 4, 4, 4, 4, 4, 2, 2, 1,
                    7, 6, 4, 6, 1, 1, 1, 1, 3, 4, 3, 3, 3, 3, 7 };
    private byte fontCharHeights[] =
    { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
    private int fontCharOffsets[] =
    { 0, 5, 9, 12, 16, 19, 22, 25, 29, 30, 32, 35, 38, 43, 47, 51, 55, 59, 63,
                    66, 69, 73, 78, 83, 87, 91, 0, 3, 6, 9, 12, 15, 18, 21, 24, 25,
                    27, 31, 32, 37, 40, 43, 46, 49, 52, 55, 58, 61, 64, 69, 72,
                    76, 0, 4, 6, 10, 13, 17, 21, 25, 29, 33, 37, 39, 41, 42, 49,
                    55, 59, 65, 66, 67, 68, 69, 72, 76, 79, 82, 85, 88 };
    private int fontCharRows[] =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10,
                    10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 20, 20, 20,
                    20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20, 20,
                    20, 20, 20, 20, 20, 20, 20, 20, 20, 20 };
    /**
     * Main menu labels. Their order matches the menuIndex cases in updateScreen, and drawMenu
     * rewrites entry 0 as START RACE or RESUME.
     */
    private static String menuItems[] =
    { "START RACE", "STORY", "INSTRUCTIONS", "TOP SCORE", "ABOUT", "EXIT" };
    /**
     * Online top-ten table, filled by parseHighScores and drawn by drawHighScores. Both arrays
     * have 10 entries, and parseHighScores resets them to these defaults before each parse.
     */
    private static String highScoreNames[] =
    { "empty", "empty", "empty", "empty", "empty", "empty", "empty", "empty",
                    "empty", "empty" };
    private static String highScoreScores[] =
    { "--", "--", "--", "--", "--", "--", "--", "--", "--", "--" };
    /**
     * Glyph tables for the numbers font, in the same parallel layout as the text font tables.
     */
    private byte numberCharCodes[] =
    { 43, 48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 45 };
    private byte numberCharWidths[] =
    { 7, 7, 4, 7, 7, 8, 7, 7, 7, 7, 7, 7 };
    private byte numberCharHeights[] =
    { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7 };
    private int numberCharOffsets[] =
    { 0, 7, 14, 18, 25, 32, 40, 47, 54, 61, 68, 75 };
    private int numberCharRows[] =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Glyph tables shared by both menu fonts; loadFont uses them with the white image for renderer
     * 1 and the brown image for renderer 2.
     */
    private byte menuCharCodes[] =
    { 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76, 77, 78, 79, 80, 81, 82,
                    83, 84, 85, 86, 87, 88, 89, 90 };
    private byte menuCharWidths[] =
    { 9, 6, 7, 7, 6, 5, 7, 6, 2, 4, 8, 6, 9, 7, 9, 5, 9, 7, 5, 6, 6, 8, 10, 7,
                    7, 6 };
    private byte menuCharHeights[] =
    { 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7, 7,
                    7, 7 };
    private int menuCharOffsets[] =
    { 0, 9, 15, 22, 29, 35, 40, 47, 53, 55, 59, 67, 73, 82, 89, 98, 103, 112,
                    119, 124, 130, 136, 144, 154, 161, 168 };
    private int menuCharRows[] =
    { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                    0, 0 };
    /**
     * Set to "" by checkHighScore and replaced by the typed text when the name page is confirmed
     * with a non-empty buffer.
     */
    protected static String playerName;
    /**
     * The line list that drawScrolling renders. initScrolling stores a reference to the caller's
     * Vector here, so later changes to that Vector show up in the scroll view.
     */
    private static Vector scrollLines = new Vector();
    /**
     * Wrapped-text buffer shared by the text pages, the exit prompt, storyline parts 1 and 2, and
     * the hint and message helpers; each of them replaces it with a fresh wrapText result.
     */
    private static Vector dialogLines = new Vector();
    /**
     * Second storyline text block: text 1 in part 1, text 4 in parts 2 and 3.
     */
    private static Vector dialogLinesTwo = new Vector();
    /**
     * Third storyline text block, wrapped from text 2 in part 1 and drawn at the top of part 2.
     */
    private static Vector dialogLinesThree = new Vector();
    /**
     * Name being typed, at most 8 characters; it is emptied when a non-empty name is confirmed.
     */
    private static StringBuffer nameBuffer = new StringBuffer();
    private static GameCanvas gameCanvas;
    private static ScoreFetcher scoreFetcher;
    private static Image logoImage;
    private static Image channelLogoImage;
    private static Image studioLogoImage;
    private static Image introImage;
    private static Image upArrowImage;
    private static Image downArrowImage;
    static Image menuBackground;
    private static Image mapImage;
    /**
     * Storyline page number, 1 to 3 while on STORYLINE_PAGE, and 0 from the constructor until the
     * map page is left.
     */
    private byte storyPart;
    /**
     * Storyline paragraphs: part 1 wraps entries 0 to 2, and part 2 wraps entries 3 and 4.
     */
    private static String storyTexts[] =
    { "Chhota Bheem, a 9-year-old boy, is brave, strong, intelligent, adventurous and fun loving.", "Chutki is a 7-year-old girl, who is simple, graceful and intelligent. She is Chhota Bheem's closest friend.", "Raju, a 4-year-old boy, totally looks up to Chhota Bheem and considers him to be his ideal hero.", "Kalia is a 10-year-old boy, who is bulky and strong. He is jealous of Chhota Bheem's popularity and strength.", "Dholu and Bholu, are the cowardly followers of Kalia. They are identical twin brothers who dress and behave alike." };
    /**
     * Persistent record; the code here uses its load, save and submitScore calls and its
     * playerLevel, raceLevel, names and scores fields.
     */
    protected static SaveData saveData;
    /**
     * Bitmap font renderers by index: 0 text-font.png, 1 menu_white.png, 2 menu_brown.png, 3
     * numbers.png.
     */
    protected static FontRenderer fontRenderers[];

    public MenuScreens(GameCanvas gamecanvas)
    {
        // Marking the game as new makes drawMenu show START RACE. LOGO_PAGE then loads the save
        // data, fonts and logo images that every later screen relies on.
        storyPart = 0;
        gameCanvas = gamecanvas;
        RaceScreen.newGame = true;
        setScreen(LOGO_PAGE);
    }

    private void setScreen(int screen)
    {
        // Prepares each state and stores it in screenId. Image pages load their images, log any
        // loading failure and carry on. Text pages wrap their text and reset scrolling. Images the
        // next page no longer draws are set to null.
        switch (screen)
        {
            case SOUND_PAGE:
                try
                {
                    // A new array is created on each entry, so loadFont's already-loaded check
                    // finds every slot empty and all four renderers are built again.
                    fontRenderers = new FontRenderer[4];
                    saveData = new SaveData("Alex");
                    saveData.load();
                    // A stored level of 0 becomes 1, both in the field and in saveData.
                    if (saveData.playerLevel == 0)
                        playerLevel = saveData.playerLevel = 1;
                    else
                        playerLevel = saveData.playerLevel;
                    // Renderer 0 is the text font and renderer 3 the numbers; both pass 62 as the
                    // glyph base, while the two menu fonts pass 0.
                    loadFont(0, "/text-font.png", (byte) 12, (byte) 5,
                                    fontCharCodes, fontCharWidths, fontCharHeights,
                                    fontCharOffsets, fontCharRows, (byte) 62, (byte) 1, 128, 128);
                    loadFont(3, "/numbers.png", (byte) 7, (byte) 5, numberCharCodes,
                                    numberCharWidths, numberCharHeights, numberCharOffsets,
                                    numberCharRows, (byte) 62, (byte) 1, 128, 128);
                    loadFont(1, "/menu/menu_white.png", (byte) 8, (byte) 5,
                                    menuCharCodes, menuCharWidths, menuCharHeights,
                                    menuCharOffsets, menuCharRows, (byte) 0, (byte) 1, 128,
                                    128);
                    loadFont(2, "/menu/menu_brown.png", (byte) 8, (byte) 5,
                                    menuCharCodes, menuCharWidths, menuCharHeights,
                                    menuCharOffsets, menuCharRows, (byte) 0, (byte) 1, 128,
                                    128);
                }
                catch (Exception exception)
                {
                    System.out.println("Error im parameters for text-font " + exception);
                }
                // Only the save data and fonts are prepared here; paintScreen then shows the sound
                // prompt until either soft key bit leads to LOGO_PAGE.
                screenId = SOUND_PAGE;
                break;
                
            case LOGO_PAGE:
                try
                {
                    fontRenderers = new FontRenderer[4];
                    // The save record opened here is named "CB". A player level of 0 becomes 1,
                    // and a race level of 0 or above 3 becomes 1; both corrections are written
                    // back into saveData, so the next save stores them.
                    saveData = new SaveData("CB");
                    saveData.load();
                    if (saveData.playerLevel == 0)
                        playerLevel = saveData.playerLevel = 1;
                    else
                        playerLevel = saveData.playerLevel;
                    if (saveData.raceLevel == 0 || saveData.raceLevel > 3)
                        raceLevel = saveData.raceLevel = 1;
                    else
                        raceLevel = saveData.raceLevel;
                    System.out.println(" RMS LEVEL " + saveData.raceLevel);
                    loadFont(0, "/text-font.png", (byte) 12, (byte) 5,
                                    fontCharCodes, fontCharWidths, fontCharHeights,
                                    fontCharOffsets, fontCharRows, (byte) 62, (byte) 1, 128, 128);
                    loadFont(3, "/numbers.png", (byte) 7, (byte) 5, numberCharCodes,
                                    numberCharWidths, numberCharHeights, numberCharOffsets,
                                    numberCharRows, (byte) 62, (byte) 1, 128, 128);
                    loadFont(1, "/menu/menu_white.png", (byte) 8, (byte) 5,
                                    menuCharCodes, menuCharWidths, menuCharHeights,
                                    menuCharOffsets, menuCharRows, (byte) 0, (byte) 1, 128,
                                    128);
                    loadFont(2, "/menu/menu_brown.png", (byte) 8, (byte) 5,
                                    menuCharCodes, menuCharWidths, menuCharHeights,
                                    menuCharOffsets, menuCharRows, (byte) 0, (byte) 1, 128,
                                    128);
                    // The three images paintScreen shows in turn while frameCounter runs up to 75.
                    logoImage = Image.createImage("/logo.png");
                    channelLogoImage = Image.createImage("/pogo.png");
                    studioLogoImage = Image.createImage("/greengold.png");
                }
                catch (Exception exception)
                {
                    System.out.println("Error im parameters for text-font " + exception);
                }
                screenId = LOGO_PAGE;
                return;
            case INTRO_PAGE:
                screenId = INTRO_PAGE;
                // frameCounter is restarted for the intro cycle, and the logo image is released
                // because later pages do not draw it.
                frameCounter = 0;
                logoImage = null;
                try
                {
                    introImage = Image.createImage("/intro.png");
                }
                catch (Exception exception)
                {
                    System.out.println("Exception during creating imgs for INTRO_PAGE" + exception);
                }
                return;
            case MENU_PAGE:
                screenId = MENU_PAGE;
                try
                {
                    // The intro image is released on entering the menu, and the arrow and
                    // background images used by the scrolling pages are loaded.
                    if (introImage != null)
                        introImage = null;
                    upArrowImage = Image.createImage("/up.png");
                    downArrowImage = Image.createImage("/down.png");
                    menuBackground = Image.createImage("/menu/menu-bg.png");
                }
                catch (Exception exception)
                {
                    System.out.println("Exception during creating imgs for MENU_PAGE " + exception);
                }
                return;
            case STORY_PAGE:
                screenId = STORY_PAGE;
                // The old list is emptied before being replaced. initScrolling may still hold that
                // same Vector as scrollLines, so each text page must pass its new list to
                // initScrolling before drawScrolling runs.
                dialogLines.removeAllElements();
                // A width of 100 lets each line measure up to 89 px in the system font, because
                // wrapText compares against maxWidth - 10.
                dialogLines = wrapText("Kalia and his friends Dholu and Bholu are very proud of the fact that they have been winning the Racing Contests held in Dholakpur for the last 2 years. They claim that no one can ever beat them. Chhota Bheem and his friends, Chukti and Raju, have decided to take part and win the race to teach Kalia a lesson. Enter the challenge by helping Chhota Bheem and his friends to prove Kalia wrong. So GET! SET! GO!", 100);
                initScrolling(dialogLines, 50);
                return;
            case INSTRUCTION_PAGE:
                try
                {
                    screenId = INSTRUCTION_PAGE;
                    dialogLines.removeAllElements();
                    // Each "^" forces a line break, so "^^" produces an empty line between
                    // sections.
                    dialogLines = wrapText("Take the role of Chhota Bheem and his friends to race against Kalia and his companions. Make your way to the 1st position by overtaking other participants. Avoid obstacles on the way as it will decrease your speed. Win the race before time runs out. ^^CONTROLS ^^1. BULL RACE ^Key 2/UP: To accelerate and move up. ^Key 8/DOWN: To reduce speed. ^Key 4/LEFT: To move left. ^Key 6/RIGHT: To move right. ^Key 5/FIRE: To throw objects. ^^2. BOAT RACE ^Key 2/UP: To move up. ^Key 8/DOWN: To move down. ^Key 4/LEFT: To reduce speed. ^Key 6/RIGHT: To accelerate.", 100);
                    initScrolling(dialogLines, 50);
                }
                catch (Exception exception)
                {
                    System.out.println("Exception in how2play  " + exception);
                }
                return;
            case TOP_SCORE_PAGE:
                screenId = TOP_SCORE_PAGE;
                return;
            case HISCORE_PAGE:
                screenId = HISCORE_PAGE;
                dialogLines.removeAllElements();
                dialogLines = wrapText("List of top 10 players and their score. Downloading data may ^take some time. This functionality is available only with compatible handsets and operator networks.", 100);
                initScrolling(dialogLines, 50);
                return;
            case ABOUT_PAGE:
                screenId = ABOUT_PAGE;
                dialogLines.removeAllElements();
                dialogLines = wrapText("Chhota Bheem ^* Bright Studio Co. ^Game Version: 1.0 ^^ Web: www.channel.example ^www.cartoon.example ^^ Developed by: ^Demo Soft ^www.demosoft.example ^^ Support: info@demosoft.example", 100);
                initScrolling(dialogLines, 50);
                return;
            case EXIT_PAGE:
                screenId = EXIT_PAGE;
                dialogLines.removeAllElements();
                // The exit prompt is not scrolled; paintScreen draws its two lines from
                // dialogLines directly.
                dialogLines = wrapText("Do you really want ^to exit ?", 125);
                return;
            case GAME_MODE:
                // The menu state and its images are set up first, so screenId is MENU_PAGE whether
                // or not the race code below fails.
                setScreen(MENU_PAGE);
                
                // A new game builds a new RaceScreen and opens it at the saved player level. A
                // resumed game keeps the existing RaceScreen, and an unlocked level of 2 or more
                // is set back to 1.
                if(RaceScreen.newGame)
                {
                    try
                    {
                        gameCanvas.raceScreen = new RaceScreen(gameCanvas);
                        RaceScreen.unlockedLevel = playerLevel;
                    }
                    catch (Exception exception)
                    {
                        System.out.println("error in creation game object menu class" + exception);
                    }
                }
                else if(RaceScreen.unlockedLevel >= 2)
                {
                    RaceScreen.unlockedLevel = 1;
                }
                // Race 1 is selected in both branches.
                gameCanvas.selectedRace = 1;
                System.out.println(" g_bnewGame  " + RaceScreen.newGame);
                // Resuming sets RaceScreen.nextScreen to 2, resets its state to 0 and reloads its
                // images so the existing race can continue.
                if (!RaceScreen.newGame)
                {
                    RaceScreen.nextScreen = 2;
                    RaceScreen.setState(0);
                    RaceScreen.loadImages();
                }
                return;
            case HISCORE_NAME_PAGE:
                screenId = HISCORE_NAME_PAGE;
                // The multi-tap window starts at 20 paint frames.
                cursorTimer = 20;
                return;
            case HISCORE_SUBMIT_PAGE:
                screenId = HISCORE_SUBMIT_PAGE;
                dialogLines.removeAllElements();
                dialogLines = wrapText("Wanna compete with other gamers? ^^Submit your score now ... ^(Note: This function is available only with compatible handsets and operator networks.)", 100);
                initScrolling(dialogLines, 50);
                return;
            case MAP_PAGE:
                screenId = MAP_PAGE;
                try
                {
                    mapImage = Image.createImage("/menu/map.png");
                }
                catch (Exception exception)
                {
                    System.out.println("Error loading images on map page " + exception);
                }
                return;
            case STORYLINE_PAGE:
                mapImage = null;
                screenId = STORYLINE_PAGE;
                // Part 1 fills all three blocks from texts 0, 1 and 2. Part 2 rewraps only the
                // first two with texts 3 and 4 and reuses the third block from part 1. Part 3
                // rewraps nothing and reuses what part 2 left.
                if (storyPart == 1)
                {
                    dialogLines.removeAllElements();
                    dialogLines = wrapText(storyTexts[0], 150);
                    dialogLinesTwo.removeAllElements();
                    dialogLinesTwo = wrapText(storyTexts[1], 140);
                    dialogLinesThree.removeAllElements();
                    dialogLinesThree = wrapText(storyTexts[2], 140);
                } else
                if (storyPart == 2)
                {
                    // dialogLinesThree is not touched here; paintScreen's part 2 shows the text 2
                    // block wrapped on the earlier visit to part 1.
                    dialogLines.removeAllElements();
                    dialogLines = wrapText(storyTexts[3], 140);
                    dialogLinesTwo.removeAllElements();
                    dialogLinesTwo = wrapText(storyTexts[4], 140);
                }
                return;
        }
    }

    /**
     * Draws the state in screenId on a 128x128 area. Several cases also change state while
     * drawing: the name page counts down cursorTimer, and the score page counts wait frames and
     * starts the fetcher, so how often this is called affects those timings.
     */
    public final void paintScreen(Graphics graphics)
    {
        switch (screenId)
        {
            case SOUND_PAGE:
                graphics.setColor(195, 129, 0);
                graphics.fillRect(0, 0, 128, 128);
                fontRenderers[1].drawText(graphics, "ENABLE SOUNDS", 64, 64, Graphics.TOP | Graphics.HCENTER, true);
                drawRightSoftKey(graphics, "NO");
                drawLeftSoftKey(graphics, "YES");
                
                break;

            case LOGO_PAGE:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 128);
                // Each image is centred on the screen: the first for frameCounter 0 to 25, the
                // second for 26 to 50, and the third from 51 until updateScreen leaves at 76.
                if (frameCounter <= 25)
                {
                    // The image is centred on the 128x128 screen.
                    graphics.drawImage(channelLogoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    return;
                }
                if (frameCounter <= 50)
                {
                    graphics.drawImage(studioLogoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    return;
                } else
                {
                    graphics.drawImage(logoImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
                    return;
                }
            case INTRO_PAGE:
                graphics.drawImage(introImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                
                break;

            case MENU_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawMenu(graphics, menuItems);
                
                break;

            case STORY_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                fontRenderers[1].drawText(graphics, "STORY", 64, 15, Graphics.TOP | Graphics.HCENTER, true);
                drawScrolling(graphics, 45);
                drawRightSoftKey(graphics, "BACK");
                
                break;

            case INSTRUCTION_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                fontRenderers[1].drawText(graphics, "INSTRUCTIONS", 64, 15, Graphics.TOP | Graphics.HCENTER, true);
                drawScrolling(graphics, 45);
                drawRightSoftKey(graphics, "BACK");
                
                break;

            case TOP_SCORE_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                fontRenderers[1].drawText(graphics, "TOP SCORE", 64, 15, Graphics.TOP | Graphics.HCENTER, true);
                drawLeftSoftKey(graphics, "OK");
                drawRightSoftKey(graphics, "BACK");
                fontRenderers[0].drawText(graphics, "NAME", 34, 35, Graphics.TOP | Graphics.HCENTER, true);
                fontRenderers[0].drawText(graphics, "SCORE", 94, 35, Graphics.TOP | Graphics.HCENTER, true);
                // There is one 12 px row per saved entry below the header at y=35.
                int count = saveData.names.length;
                for (int entry = 0; entry < count; entry++)
                {
                    fontRenderers[0].drawText(graphics, saveData.names[entry], 34, 50 + entry * 12, Graphics.TOP | Graphics.HCENTER, true);
                    fontRenderers[0].drawText(graphics, "" + saveData.scores[entry], 94, 50 + entry * 12, Graphics.TOP | Graphics.HCENTER, true);
                }

                break;
                
            case HISCORE_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                fontRenderers[1].drawText(graphics, "HALL OF FAME", 64, 15, Graphics.TOP | Graphics.HCENTER, true);
                // Three phases: the explanation text before a fetch is requested, a waiting
                // message while fetchingScore is set and no data has arrived, and the table once
                // parseHighScores has set scoreLoaded.
                if (!fetchingScore && !scoreLoaded)
                {
                    drawScrolling(graphics, 45);
                    drawLeftSoftKey(graphics, "OK");
                } else
                if (fetchingScore && !scoreLoaded)
                {
                    fontRenderers[0].drawText(graphics, "getting score ...", 64, 60, Graphics.TOP | Graphics.HCENTER, true);
                    // The fetcher is started from paint after five waiting frames, so "getting
                    // score ..." is on screen before the network thread begins.
                    if (scoreWaitTicks < 5)
                    {
                        scoreWaitTicks++;
                    } else
                    if (!scoreFetchStarted)
                    {
                        // The flag is set before the thread starts, so a later frame cannot start
                        // a second fetch even if construction throws.
                        scoreFetchStarted = true;
                        try
                        {
                            scoreFetcher = new ScoreFetcher(0);
                            scoreFetcher.start();
                        }
                        catch (Exception exception)
                        {
                            System.out.println("Exception in in");
                        }
                    }
                } else
                if (fetchingScore && scoreLoaded)
                    drawHighScores(graphics);
                drawRightSoftKey(graphics, "BACK");
                
                break;
                
            case ABOUT_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawRightSoftKey(graphics, "BACK");
                drawScrolling(graphics, 30);
                
                break;
                
            case EXIT_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Lines are anchored by their bottom edge at y = 60, 75, and so on, so the first
                // line ends at y = 60.
                for (int line = 0; line < dialogLines.size(); line++)
                {
                    fontRenderers[0].drawText(graphics, (String) dialogLines.elementAt(line), 64, 60 + line * 15, Graphics.BOTTOM | Graphics.HCENTER, true);
                }

                drawLeftSoftKey(graphics, "YES");
                drawRightSoftKey(graphics, "NO");
                
                break;
                
            case HISCORE_NAME_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The countdown stops at 8 characters, so cursorTimer stays at the 20 set by the
                // last key press and further presses keep cycling the last character.
                if (nameBuffer.length() < 8 && cursorTimer > 0)
                    cursorTimer--;
                graphics.setColor(255, 255, 255);
                fontRenderers[0].drawText(graphics, "You have a new", 64, 15, Graphics.TOP | Graphics.HCENTER, true);
                fontRenderers[0].drawText(graphics, "high score ...", 64, 27, Graphics.TOP | Graphics.HCENTER, true);
                fontRenderers[0].drawText(graphics, "Enter your name", 64, 51, Graphics.TOP | Graphics.HCENTER, true);
                // The name is drawn in the bitmap font from x = 24, but the caret below is placed
                // by the system font's width of the same text plus 28.
                fontRenderers[0].drawText(graphics, nameBuffer.toString(), 24, 75, Graphics.TOP | Graphics.LEFT, true);

                graphics.drawString("|", 28 + font.stringWidth(nameBuffer.toString()), 72, Graphics.TOP | Graphics.HCENTER);
                // The clip is reset to the whole screen before the input box outline is drawn.
                graphics.setClip(0, 0, 128, 128);
                graphics.setColor(0x61cbf8);
                graphics.drawRect(15, 68, 92, 20);
                drawLeftSoftKey(graphics, "OK");
                drawRightSoftKey(graphics, "CANCEL");
                
                break;

            case HISCORE_SUBMIT_PAGE:
                graphics.drawImage(menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
                drawLeftSoftKey(graphics, "OK");
                drawRightSoftKey(graphics, "CANCEL");
                drawScrolling(graphics, 30);
                
                break;
                
            case MAP_PAGE:
                graphics.setColor(255, 255, 255);
                graphics.fillRect(0, 0, 128, 128);
                graphics.drawImage(mapImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                fontRenderers[0].drawText(graphics, "Welcome to the Indian", 64, 101, Graphics.TOP | Graphics.HCENTER, true);
                fontRenderers[0].drawText(graphics, "Kingdom of DHOLAKPUR", 64, 113, Graphics.TOP | Graphics.HCENTER, true);
                
                break;
                
            case STORYLINE_PAGE:
                graphics.setColor(195, 129, 0);
                graphics.fillRect(0, 0, 128, 128);
                if (storyPart == 1)
                {
                    int line = 0;
                    for (line = 0; line < dialogLines.size(); line++)
                        fontRenderers[0].drawText(graphics, (String) dialogLines.elementAt(line), 64, 4 + line * 12, Graphics.TOP | Graphics.HCENTER, true);
                    graphics.setColor(82, 54, 0);
                    graphics.fillRect(0, 56, 128, 2);
                    for (line = 0; line < dialogLinesTwo.size(); line++)
                        fontRenderers[0].drawText(graphics, (String) dialogLinesTwo.elementAt(line), 64, 63 + line * 12, Graphics.TOP | Graphics.HCENTER, true);
                    graphics.setColor(82, 54, 0);
                    graphics.fillRect(0, 139, 128, 2);
                    drawRightSoftKey(graphics, "NEXT");
                    return;
                }
                // Part 2 puts the text 2 block wrapped in part 1 at the top and text 3 below the
                // divider.
                if (storyPart == 2)
                {
                    int line = 0;
                    for (line = 0; line < dialogLinesThree.size(); line++)
                        fontRenderers[0].drawText(graphics, (String) dialogLinesThree.elementAt(line), 64, 4 + line * 12, Graphics.TOP | Graphics.HCENTER, true);
                    graphics.setColor(82, 54, 0);
                    graphics.fillRect(0, 56, 128, 2);
                    for (line = 0; line < dialogLines.size(); line++)
                        fontRenderers[0].drawText(graphics, (String) dialogLines.elementAt(line), 64, 63 + line * 12, Graphics.TOP | Graphics.HCENTER, true);
                    drawLeftSoftKey(graphics, "BACK");
                    drawRightSoftKey(graphics, "NEXT");
                    return;
                }
                // Part 3 shows only text 4 from dialogLinesTwo.
                if (storyPart == 3)
                {
                    int line = 0;
                    for (line = 0; line < dialogLinesTwo.size(); line++)
                        fontRenderers[0].drawText(graphics, (String) dialogLinesTwo.elementAt(line), 64, 4 + line * 12, Graphics.TOP | Graphics.HCENTER, true);
                    drawLeftSoftKey(graphics, "BACK");
                    drawRightSoftKey(graphics, "NEXT");
                }
                
                break;
        }
    }

    /**
     * Handles one update tick. State changes are driven by single bits in gameCanvas.keysPressed,
     * while updateScroll reads gameCanvas.keysHeld. Most cases call setScreen and return, so the
     * new page's data is ready before the next paint.
     */
    public final void updateScreen()
    {
        switch (screenId)
        {
        case SOUND_PAGE:
            // Either soft key bit moves on to LOGO_PAGE.
            if ((gameCanvas.keysPressed & 0x8000) != 0)
            {
                setScreen(LOGO_PAGE);
                return;
            }
            if ((gameCanvas.keysPressed & 0x10000) != 0)
            {
                setScreen(LOGO_PAGE);
                break;
            }
            break;

        case LOGO_PAGE: 
            frameCounter++;
            // The logo sequence lasts 76 updates: frameCounter reaches 76 on the 76th call and the
            // intro starts.
            if (frameCounter > 75)
            {
                setScreen(INTRO_PAGE);
                return;
            }
            break;

        case INTRO_PAGE: 
            // A key with bit 0x4000 or bit 0x20 set leaves the intro for the map.
            if ((gameCanvas.keysPressed & 0x4020) != 0
                            || (gameCanvas.keysPressed & 0x20) != 0)
                setScreen(MAP_PAGE);
            // On the intro, frameCounter cycles 0 to 10.
            frameCounter++;
            if (frameCounter > 10)
                frameCounter = 0;
            return;

        case MENU_PAGE: 
            // Moving up from row 0 wraps to row 5, the last of the six items, and moving down from
            // row 5 wraps to row 0.
            if ((gameCanvas.keysPressed & 0x404) != 0
                            || (gameCanvas.keysPressed & 4) != 0)
            {
                menuIndex--;
                if (menuIndex < 0)
                    menuIndex = menuItems.length - 1;
            } else
            if ((gameCanvas.keysPressed & 0x900) != 0
                            || (gameCanvas.keysPressed & 0x100) != 0)
            {
                menuIndex++;
                if (menuIndex > menuItems.length - 1)
                    menuIndex = 0;
            }
            // Select opens the screen for the highlighted row: 0 race, 1 story, 2 instructions, 3
            // top score, 4 about, 5 exit.
            if ((gameCanvas.keysPressed & 0x4020) != 0
                            || (gameCanvas.keysPressed & 0x20) != 0)
                switch (menuIndex)
                {
                case 0:
                    setScreen(GAME_MODE);
                    return;

                case 1:
                    setScreen(STORY_PAGE);
                    return;

                case 2:
                    setScreen(INSTRUCTION_PAGE);
                    return;

                case 3:
                    setScreen(TOP_SCORE_PAGE);
                    return;

                case 4:
                    setScreen(ABOUT_PAGE);
                    return;

                case 5:
                    setScreen(EXIT_PAGE);
                    return;
                }
            break;

        case STORY_PAGE: 
            // The scroll update still runs in the same tick after the page switches back to the
            // menu.
            if ((gameCanvas.keysPressed & 0x10000) != 0)
                setScreen(MENU_PAGE);
            updateScroll();
            return;

        case INSTRUCTION_PAGE: 
            if ((gameCanvas.keysPressed & 0x10000) != 0)
                setScreen(MENU_PAGE);
            updateScroll();
            return;

        case TOP_SCORE_PAGE: 
            if ((gameCanvas.keysPressed & 0x8000) != 0)
                setScreen(HISCORE_PAGE);
            if ((gameCanvas.keysPressed & 0x10000) != 0)
                setScreen(MENU_PAGE);
            return;

        case HISCORE_PAGE: 
            // The request is only recorded here; paintScreen starts the fetcher after its wait
            // frames.
            if ((gameCanvas.keysPressed & 0x8000) != 0 && !fetchingScore)
                fetchingScore = true;
            if ((gameCanvas.keysPressed & 0x10000) != 0)
            {
                // The running fetch is cancelled and every online score flag is reset, so the next
                // visit starts again from the explanation text.
                ScoreFetcher.cancel();
                scoreFetcher = null;
                scoreWaitTicks = 0;
                scoreLoaded = false;
                scoreFetchStarted = false;
                fetchingScore = false;
                setScreen(MENU_PAGE);
            }
            updateScroll();
            return;

        case ABOUT_PAGE: 
            if ((gameCanvas.keysPressed & 0x10000) != 0)
                setScreen(MENU_PAGE);
            updateScroll();
            return;

        case EXIT_PAGE: 
            if ((gameCanvas.keysPressed & 0x10000) != 0)
                setScreen(MENU_PAGE);
            if ((gameCanvas.keysPressed & 0x8000) != 0)
            {
                // Confirming exit stores the current race level. The held keys are cleared so the
                // same press is not handled again, and the MIDlet then ends.
                saveData.raceLevel = raceLevel;
                saveData.save();
                gameCanvas.clearKeys();
                gameCanvas.midlet.destroyApp(true);
                gameCanvas.midlet.notifyDestroyed();
            }
            break;

        case HISCORE_NAME_PAGE: 
            // Confirming with an empty buffer keeps the "" that checkHighScore set as playerName.
            // The score is then saved at playerPosition and the submit page opens.
            if ((gameCanvas.keysPressed & 0x8000) != 0)
            {
                if (nameBuffer.length() > 0)
                {
                    playerName = nameBuffer.toString();
                    nameBuffer.setLength(0);
                }
                saveData.submitScore(playerPosition, lastScore, playerName);
                menuIndex = 0;
                setScreen(HISCORE_SUBMIT_PAGE);
                System.out.println(playerName + " g_iPlayerPosition " + playerPosition);
            }
            if ((gameCanvas.keysPressed & 0x10000) != 0)
            {
                menuIndex = 0;
                setScreen(MENU_PAGE);
            }
            // Both the 0x20000 and 0x40000 bits delete the last character, and both do nothing on
            // an empty name.
            if ((gameCanvas.keysPressed & 0x20000) != 0)
            {
                if (nameBuffer.length() > 0)
                    nameBuffer.setLength(nameBuffer.length() - 1);
            }
            // Multi-tap for digit key 0, bit 1; the blocks below repeat the same rule for bits 2
            // to 0x200 and key arrays 1 to 9.
            if ((gameCanvas.keysPressed & 1) != 0)
            {
                // A new character is appended when there is room and the name is empty, or a
                // different key typed the last character, or the same key's window has run out.
                // For example, pressing bit 4 twice within 20 frames gives "a" and then "b", while
                // pressing it again after cursorTimer reaches 0 appends a second "a".
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 0 || lastKeyGroup == 0 && cursorTimer == 0))
                {
                    lastKeyGroup = 0;
                    charIndex = 0;
                    nameBuffer.append(key0Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    // Cycling wraps back to the first character after the last one in the array.
                    if (charIndex < key0Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key0Chars[charIndex]);
                }
                // Each press restarts the multi-tap window.
                cursorTimer = 20;
            }
            // Bit 2 types from key1Chars with the same rule.
            if ((gameCanvas.keysPressed & 2) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 1 || lastKeyGroup == 1 && cursorTimer == 0))
                {
                    lastKeyGroup = 1;
                    charIndex = 0;
                    nameBuffer.append(key1Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key1Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key1Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            // The 0x40000 bit is handled between keys 1 and 2 and deletes like the 0x20000 bit.
            if ((gameCanvas.keysPressed & 0x40000) != 0)
            {
                if (nameBuffer.length() > 0)
                    nameBuffer.setLength(nameBuffer.length() - 1);
            }
            // Bit 4 types from key2Chars with the same rule.
            if ((gameCanvas.keysPressed & 4) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 2 || lastKeyGroup == 2 && cursorTimer == 0))
                {
                    lastKeyGroup = 2;
                    charIndex = 0;
                    nameBuffer.append(key2Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key2Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key2Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 8) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 3 || lastKeyGroup == 3 && cursorTimer == 0))
                {
                    lastKeyGroup = 3;
                    charIndex = 0;
                    nameBuffer.append(key3Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key3Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key3Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 0x10) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 4 || lastKeyGroup == 4 && cursorTimer == 0))
                {
                    lastKeyGroup = 4;
                    charIndex = 0;
                    nameBuffer.append(key4Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key4Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key4Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 0x20) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 5 || lastKeyGroup == 5 && cursorTimer == 0))
                {
                    lastKeyGroup = 5;
                    charIndex = 0;
                    nameBuffer.append(key5Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key5Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key5Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 0x40) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 6 || lastKeyGroup == 6 && cursorTimer == 0))
                {
                    lastKeyGroup = 6;
                    charIndex = 0;
                    nameBuffer.append(key6Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key6Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key6Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 0x80) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 7 || lastKeyGroup == 7 && cursorTimer == 0))
                {
                    lastKeyGroup = 7;
                    charIndex = 0;
                    nameBuffer.append(key7Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key7Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key7Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 0x100) != 0)
            {
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 8 || lastKeyGroup == 8 && cursorTimer == 0))
                {
                    lastKeyGroup = 8;
                    charIndex = 0;
                    nameBuffer.append(key8Chars[charIndex]);
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    if (charIndex < key8Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key8Chars[charIndex]);
                }
                cursorTimer = 20;
            }
            if ((gameCanvas.keysPressed & 0x200) != 0)
            {
                System.out.println("  11111111 ");
                if (nameBuffer.length() < 8
                                && (nameBuffer.length() == 0 || lastKeyGroup != 9 || lastKeyGroup == 9 && cursorTimer == 0))
                {
                    lastKeyGroup = 9;
                    charIndex = 0;
                    System.out.println("  222222 ");
                    nameBuffer.append(key9Chars[charIndex]);
                    System.out.println("  333333333 ");
                } else
                if (nameBuffer.length() < 8
                                || nameBuffer.length() == 8 && cursorTimer > 0)
                {
                    System.out.println("  444444 ");
                    if (charIndex < key9Chars.length - 1)
                        charIndex++;
                    else
                        charIndex = 0;
                    System.out.println("  55555555 ");
                    nameBuffer.setCharAt(nameBuffer.length() - 1,
                                    key9Chars[charIndex]);
                    System.out.println("  6666666 ");
                }
                cursorTimer = 20;
            }
            return;

        case HISCORE_SUBMIT_PAGE: 
            // Submitting starts ScoreFetcher(1) in the background and returns to the menu without
            // waiting, whether or not starting the fetcher throws.
            if ((gameCanvas.keysPressed & 0x8000) != 0)
                try
                {
                    scoreFetcher = new ScoreFetcher(1);
                    scoreFetcher.start();
                }
                catch (Exception exception)
                {
                    System.out.println("error in connection " + exception);
                }
                finally
                {
                    setScreen(MENU_PAGE);
                }
            if ((gameCanvas.keysPressed & 0x10000) != 0)
                setScreen(MENU_PAGE);
            updateScroll();
            return;

        case MAP_PAGE: 
            // Leaving the map starts the storyline at part 1.
            if ((gameCanvas.keysPressed & 0x4020) != 0
                            || (gameCanvas.keysPressed & 0x20) != 0)
            {
                storyPart = 1;
                setScreen(STORYLINE_PAGE);
            }
            return;

        case STORYLINE_PAGE: 
            // Select advances the storyline and returns to the menu after part 3.
            if ((gameCanvas.keysPressed & 0x4020) != 0
                            || (gameCanvas.keysPressed & 0x20) != 0)
                if (storyPart == 3)
                {
                    setScreen(MENU_PAGE);
                } else
                {
                    storyPart++;
                    setScreen(STORYLINE_PAGE);
                }
            // Back goes to the previous part and stays on part 1 when already there; the page is
            // set up again so its blocks are rewrapped.
            if ((gameCanvas.keysPressed & 0x8000) != 0)
            {
                if (storyPart == 1)
                    storyPart = 1;
                else
                    storyPart--;
                setScreen(STORYLINE_PAGE);
            }
            // The 0x10000 bit advances like select, leaving for the menu after part 3.
            if ((gameCanvas.keysPressed & 0x10000) != 0)
            {
                if (storyPart == 3)
                {
                    setScreen(MENU_PAGE);
                    break;
                }
                storyPart++;
                setScreen(STORYLINE_PAGE);
            }
            break;
        }
    }

    // always shows the first ten lines of the given page count
    private static void drawPagedText(Graphics graphics, Vector lines, int linesPerPage, int lineHeight, int x, int y, int page)
    {
        int lastPage = (lines.size() - 1) / 10;
        int first = page * 10;
        textY = y;
        graphics.setColor(255, 255, 255);
        graphics.setFont(font);
        // Either 10 lines are drawn, when more follow the page, or the lines up to the end of the
        // list. Each line gets a leading space and sits 12 px below the previous one.
        if (first + 10 < lines.size())
        {
            for (int line = first; line < first + 10; line++)
            {
                fontRenderers[0].drawText(graphics, " " + lines.elementAt(line).toString(), x, textY, Graphics.TOP | Graphics.HCENTER, true);
                textY += 12;
            }

        } else
        {
            for (int line = first; line < lines.size(); line++)
            {
                fontRenderers[0].drawText(graphics, " " + lines.elementAt(line).toString(), x, textY, Graphics.TOP | Graphics.HCENTER, true);
                textY += 12;
            }

        }
        // The down arrow at y = 191 is drawn when the list has more than 10 lines.
        if (lastPage != 0 && lastPage > 0)
        {
            graphics.drawImage(downArrowImage, 64, 191, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Splits text into lines that measure under maxWidth - 10 px in the system font. Characters
     * build up a word until a space; with the space included, the word joins the current line if
     * it fits and otherwise starts a new line. "^" closes the current line at once, and the last
     * word is placed after the loop.
     */
    private static Vector wrapText(String text, int maxWidth)
    {
        Vector lines = new Vector(0);
        int length = text.length();
        int pos = 0;
        StringBuffer line = new StringBuffer();
        StringBuffer word = new StringBuffer();
        while (pos < length)
        {
            char c = text.charAt(pos++);
            if (c == '^')
            {
                // The pending word is not flushed here, so in "a ^b" the space before "^" has
                // already moved "a " into the line, which is then emitted.
                lines.addElement(line.toString());
                line.delete(0, line.length());
            } else
            if (c == ' ')
            {
                word.append(c);
                // For maxWidth 100 the test is width < 90, so a line measuring exactly 90 px moves
                // its last word down.
                if (font.stringWidth(line.toString() + word.toString()) < maxWidth - 10)
                {
                    line.append(word);
                    word.delete(0, word.length());
                } else
                {
                    lines.addElement(line.toString());
                    line.delete(0, line.length());
                    line.append(word);
                    word.delete(0, word.length());
                }
            } else
            {
                word.append(c);
            }
        }

        // The last word has no trailing space; it joins the last line if it fits, otherwise the
        // line and the word are added as two separate lines.
        if (font.stringWidth(line.toString() + word.toString()) < maxWidth - 10)
        {
            if (word.charAt(0) == '^')
                word.deleteCharAt(0);
            line.append(word);
            lines.addElement(line.toString());
        } else
        {
            if (word.charAt(0) == '^')
                word.deleteCharAt(0);
            lines.addElement(line.toString());
            lines.addElement(word.toString());
        }
        return lines;
    }

    /**
     * Resets scrolling to the first line of a new list. The band height is set to 50, which is
     * also what every caller here passes, and the text height is 12 px per line.
     */
    private static void initScrolling(Vector lines, int viewport)
    {
        try
        {
            scrollViewport = 50;
            scrollContentHeight = lines.size() * 12;
            // For example, 20 lines give a content height of 240 and a scrollMax of 190, so
            // scrollOffset can range from 0 to -190.
            scrollMax = scrollContentHeight - scrollViewport;
            scrollOffset = 0;
            scrollLines = lines;
        }
        catch (Exception exception)
        {
            System.out.println("exception in init scrolling  " + exception);
        }
    }

    /**
     * Draws the scrolled lines inside a band from y = top with height scrollViewport, then adds up
     * and down arrows outside the band.
     */
    private static void drawScrolling(Graphics graphics, int top)
    {
        try
        {
            // The clip limits drawing to the band, so lines straddling its edges are cut off; the
            // clip is set back to the full screen afterwards.
            graphics.clipRect(0, top, 128, scrollViewport);
            for (int line = 0; line < scrollLines.size(); line++)
            {
                int y = top + line * 12 + scrollOffset;
                if (y >= top - 15)
                {
                    // The loop stops once lines are more than 100 px below the band, since every
                    // later line is lower still.
                    if (y > top + scrollViewport + 100)
                        break;
                    graphics.setFont(font);
                    graphics.setColor(255, 255, 255);
                    // A line is drawn only when its top lies strictly between top - 12 and the
                    // band bottom, which includes a line partly above the band.
                    if (y > top - 12 && y < top + scrollViewport)
                        fontRenderers[0].drawText(graphics, (String) scrollLines.elementAt(line), 64, y, Graphics.TOP | Graphics.HCENTER, true);
                }
            }

        }
        catch (Exception exception)
        {
            System.out.println("Exception in PaintScrolling   " + exception);
        }
        graphics.setClip(0, 0, 128, 128);
        // The up arrow shows once the text has moved from the start, and the down arrow at y =
        // scrollViewport + 53 shows until the offset reaches -scrollMax.
        if (scrollOffset != 0)
            graphics.drawImage(upArrowImage, 64, top - 16, Graphics.TOP | Graphics.HCENTER);
        if (scrollOffset > -scrollMax)
            graphics.drawImage(downArrowImage, 64, scrollViewport + 53, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Both tests on each mask apply, so holding a 0x900 bit moves the text up 6 px per tick and
     * holding a 0x404 bit moves it down 6 px; the result is then clamped to the range from
     * -scrollMax to 0.
     */
    private static void updateScroll()
    {
        if ((gameCanvas.keysHeld & 0x900) != 0)
            scrollOffset -= 2;
        if ((gameCanvas.keysHeld & 0x900) != 0)
            scrollOffset -= 4;
        if ((gameCanvas.keysHeld & 0x404) != 0)
            scrollOffset += 2;
        if ((gameCanvas.keysHeld & 0x404) != 0)
            scrollOffset += 4;
        if (scrollOffset > 0)
            scrollOffset = 0;
        if (scrollOffset < -scrollMax)
            scrollOffset = -scrollMax;
    }

    /**
     * Draws menu rows in one of three layouts chosen by RaceScreen.screenState; the highlighted
     * row uses renderer 1 (white) or a green bar, and the other rows use renderer 2 or renderer 0.
     */
    public static final void drawMenu(Graphics graphics, String items[])
    {
        // Three layouts. Screen state 1 is the race pause menu at 20 px spacing using RaceScreen
        // positions. State 10 is a list with a green highlight bar. Any other state is the main
        // menu.
        if (RaceScreen.screenState == 1)
        {
            for (int i = 0; i < items.length; i++)
                if (i == RaceScreen.menuHighlight)
                    fontRenderers[1].drawText(graphics,items[i], 64, RaceScreen.rowBullY + i * 20, Graphics.TOP | Graphics.HCENTER, true);
                else
                    fontRenderers[2].drawText(graphics,items[i], 64, RaceScreen.rowBoatY + i * 20, Graphics.TOP | Graphics.HCENTER, true);

        } else
        if (RaceScreen.screenState == 10)
        {
            for (int j = 0; j < items.length; j++)
                if (j == RaceScreen.subCursor)
                {
                    graphics.setColor(0x3fb449);
                    graphics.fillRect(10, 51 + j * 12, 102, 13);
                    fontRenderers[0].drawText(graphics,items[j], 62, 53 + j * 12, Graphics.TOP | Graphics.HCENTER, true);
                } else
                {
                    fontRenderers[0].drawText(graphics,items[j], 62, 53 + j * 12, Graphics.TOP | Graphics.HCENTER, true);
                }

        } else
        {
            // Writing into the passed array changes the caller's array, so menuItems itself reads
            // RESUME once a race is under way.
            if (RaceScreen.newGame)
                items[0] = "START RACE";
            else
                items[0] = "RESUME";
            // Main menu rows start at y = 23 and are 12 px apart, so row 5 is at y = 83.
            for (int k = 0; k < items.length; k++)
                if (k == menuIndex)
                    fontRenderers[1].drawText(graphics,items[k], 64, 23 + k * 12, Graphics.TOP | Graphics.HCENTER, true);
                else
                    fontRenderers[2].drawText(graphics,items[k], 64, 23 + k * 12, Graphics.TOP | Graphics.HCENTER, true);

        }
    }

    public static final void drawLeftSoftKey(Graphics graphics, String label)
    {
        // Score screens put the left label at x=15 and race state 7 at x=30. The label sits on
        // the bottom edge at y=128.
        if (screenId == HISCORE_NAME_PAGE || screenId == HISCORE_SUBMIT_PAGE
                        || screenId == TOP_SCORE_PAGE
                        || screenId == HISCORE_PAGE)
        {
            fontRenderers[1].drawText(graphics,label, 15, 128, Graphics.BOTTOM | Graphics.HCENTER, true);
        } else
        if (RaceScreen.screenState == 7)
        {
            fontRenderers[1].drawText(graphics,label, 30, 128, Graphics.BOTTOM | Graphics.HCENTER, true);
        } else
        {
            fontRenderers[1].drawText(graphics,label, 20, 128, Graphics.BOTTOM | Graphics.HCENTER, true);
        }
    }

    /**
     * The right label is centred at x = 98 on the name and submit pages and at x = 108 elsewhere,
     * with its bottom on the screen's bottom edge.
     */
    public static final void drawRightSoftKey(Graphics graphics, String label)
    {
        if (screenId == HISCORE_NAME_PAGE || screenId == HISCORE_SUBMIT_PAGE)
            fontRenderers[1].drawText(graphics,label, 98, 128, Graphics.BOTTOM | Graphics.HCENTER, true);
        else
            fontRenderers[1].drawText(graphics,label, 108, 128, Graphics.BOTTOM | Graphics.HCENTER, true);
    }

    /**
     * Finds where a finished race's score would enter the saved table and opens name entry, or
     * returns to the menu if it enters nowhere.
     */
    protected final void checkHighScore(int score)
    {
        lastScore = score;
        playerName = "";
        playerPosition = -1;
        int count = saveData.scores.length;
        int position = -1;
        // The first saved score strictly lower than the new score gives the position. For example,
        // saved {500, 300, 100} and score 350 give position 1, while a score of 100 ties and gives
        // -1.
        for (int index = 0; index < count; index++)
            if (score > saveData.scores[index])
            {
                position = index;
                break;
            }

        playerPosition = position;
        if (playerPosition != -1)
        {
            for (int entry = 0; entry < 5; entry++)
                System.out.println(saveData.names[entry] + "   " + saveData.scores[entry]);

            // Name entry later stores the score at playerPosition through saveData.submitScore.
            setScreen(HISCORE_NAME_PAGE);
        } else
        {
            menuIndex = 0;
            setScreen(MENU_PAGE);
        }
    }

    /**
     * Draws the online table below a header at y = 25, leaving out any entry whose name or score
     * is null.
     */
    private static void drawHighScores(Graphics graphics)
    {
        fontRenderers[0].drawText(graphics,"No.", 4, 25, Graphics.TOP | Graphics.LEFT, true);
        fontRenderers[0].drawText(graphics,"Name", 22, 25, Graphics.TOP | Graphics.LEFT, true);
        fontRenderers[0].drawText(graphics,"Score", 84, 25, Graphics.TOP | Graphics.LEFT, true);
        for (int i = 0; i < highScoreNames.length; i++)
            if (highScoreNames[i] != null && highScoreScores[i] != null)
            {
                // Rows are 9 px apart starting at y=34, and the columns start at x=4, 22 and 84.
                fontRenderers[0].drawText(graphics,(i + 1) + ".", 4, 34 + i * 9, Graphics.TOP | Graphics.LEFT, true);
                fontRenderers[0].drawText(graphics,highScoreNames[i], 22, 34 + i * 9, Graphics.TOP | Graphics.LEFT, true);
                fontRenderers[0].drawText(graphics,highScoreScores[i], 84, 34 + i * 9, Graphics.TOP | Graphics.LEFT, true);
            }

    }

    // parses "name~~score~~name~~score..." as sent by the score server
    static final void parseHighScores(String data)
    {
        // Expects "name~~score~~" pairs. For example, "AB~~120~~CD~~90~~" fills entry 0 with AB
        // and 120 and entry 1 with CD and 90, and then the loop stops on the empty remainder.
        String rest = data.trim();
        // The table is reset first, so entries the new data does not supply show "empty" and "--".
        for (int i = 0; i < 10; i++)
        {
            highScoreNames[i] = "empty";
            highScoreScores[i] = "--";
        }

        int entry = 0;
        // "null~~null" leaves the reset defaults in place but still marks the data as loaded.
        if(!rest.equals("null~~null"))
        {
            while (rest.length() > 2) 
            {
                // The name runs up to the first "~"; the text after it is skipped by the name
                // length plus the two separator characters.
                String name = rest.substring(0, rest.indexOf('~'));
                highScoreNames[entry] = name;
                String afterName = rest.substring(name.length() + 2, rest.length());
                String score = afterName.substring(0, afterName.indexOf('~'));
                highScoreScores[entry] = score;
                // The score is cut the same way, and the loop continues while more than two
                // characters remain.
                rest = afterName.substring(score.length() + 2, afterName.length());

                entry++;
            }
        }
        // Setting this makes paintScreen switch from the waiting message to drawHighScores.
        scoreLoaded = true;
    }

    /**
     * Builds the FontRenderer for one slot from an image path and its glyph tables, leaving an
     * already built slot unchanged.
     */
    private static void loadFont(int index, String path, byte lineHeight, byte spacing, byte charCodes[], byte charWidths[], byte charHeights[], int charOffsets[], int charRows[], byte glyphBase, byte renderMode, int width, int height)
    {
        if (fontRenderers[index] != null)
            return;
        // The spacing argument is not forwarded, and the last three arguments are passed as 1, 128
        // and 128; every caller here supplies those same three values.
        fontRenderers[index] = new FontRenderer(path, lineHeight, charCodes, charWidths, charHeights,
                                        charOffsets, charRows, glyphBase, (byte) 1, 128, 128);
    }

    /**
     * Multi-tap character sets for digit keys 0 to 9, indexed by charIndex. The name page maps key
     * bit 1 to key0Chars, 2 to key1Chars, and so on up to 0x200 for key9Chars.
     */
    private static char key0Chars[] =
    { '0' };
    private static char key1Chars[] =
    { '1', '.', '-' };
    private static char key2Chars[] =
    { 'a', 'b', 'c', '2' };
    private static char key3Chars[] =
    { 'd', 'e', 'f', '3' };
    private static char key4Chars[] =
    { 'g', 'h', 'i', '4' };
    private static char key5Chars[] =
    { 'j', 'k', 'l', '5' };
    private static char key6Chars[] =
    { 'm', 'n', 'o', '6' };
    private static char key7Chars[] =
    { 'p', 'q', 'r', 's', '7' };
    private static char key8Chars[] =
    { 't', 'u', 'v', '8' };
    private static char key9Chars[] =
    { 'w', 'x', 'y', 'z', '9' };

    /**
     * Rewraps the chosen hint at width 125 on every call, then draws its first page centred at x =
     * 64 from y = 23. An unlisted hint number redraws whatever dialogLines already holds.
     */
    public static final void drawHint(Graphics graphics, int hint)
    {
        switch (hint)
        {
        case 1:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Reach the finish line by overtaking Dholu and other participants before time runs out. Avoid obstacles as it will decrease your speed.", 125);
            break;

        case 2:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Watch out on the number of enemies. Collect bonuses to win extra points.", 125);
            break;

        case 3:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Collect Immune to become invinsible to obstacles and opponents. Throw fruits at Kalia to defeat him.", 125);
            break;

        case 4:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Avoid obstacles on the way, as dashing into them will make your boat sink gradually. Collect the tube to save your boat from sinking or earn points.", 130);
            break;

        default:
            break;
        }
        // Only page 0 is requested, so a hint that wraps to more than 10 lines shows its first 10
        // lines and the down arrow.
        drawPagedText(graphics, dialogLines, 10, 12, 64, 23, 0);
    }

    /**
     * Rewraps the chosen victory text on every call and draws its first page centred at x = 62
     * from y = 20; any "^" in the text starts a new line.
     */
    public static final void drawVictoryMessage(Graphics graphics, int message)
    {
        switch (message)
        {
        case 1:
            dialogLines.removeAllElements();
            dialogLines = wrapText("BRAVO!!! ^You have done an excellent job.", 125);
            break;

        case 2:
            dialogLines.removeAllElements();
            dialogLines = wrapText("EXCELLENT!!! ^You have helped Raju emerge as a real hero.", 125);
            break;

        case 3:
            dialogLines.removeAllElements();
            dialogLines = wrapText("TERRIFIC WORK!!! ^You have lived up to Chhota Bheem's challenge.", 125);
            break;

        case 4:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Magnum Opus, Congratulations! You have succeded in winning both the races.", 125);
            break;

        default:
            break;
        }
        drawPagedText(graphics, dialogLines, 10, 12, 62, 20, 0);
    }

    /**
     * Rewraps the chosen losing text on every call and draws its first page in the same place as
     * the victory messages; an unlisted number redraws the current dialogLines.
     */
    public static final void drawLoseMessage(Graphics graphics, int message)
    {
        switch (message)
        {
        case 1:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Sorry Chutki, there is a long way to go for you.", 125);
            break;

        case 2:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Defeating Bholu is not going to be an easy task for you.", 125);
            break;

        case 3:
            dialogLines.removeAllElements();
            dialogLines = wrapText("You are down with health. You need to be more faster.", 125);
            break;

        case 4:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Fuuh! It takes a real hero to defeat Kalia and his friends.", 125);
            break;

        case 5:
            dialogLines.removeAllElements();
            dialogLines = wrapText("Sorry, you've run out of time. Go get some more practice on your speed.", 125);
            break;

        default:
            break;
        }
        drawPagedText(graphics, dialogLines, 10, 12, 62, 20, 0);
    }

}
