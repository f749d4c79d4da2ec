/*
 * Runs the race part of a 128 by 128 MIDP game. When MenuScreens.playerLevel is 1 it is a road
 * race against carts and a rival, in three sub levels chosen by MenuScreens.raceLevel; when it is
 * 2 it is a river boat race. screenState picks the screen, and both update and paint switch on it:
 * update turns GameCanvas key bits into flags and state changes, while paint draws each frame and
 * also moves, spawns and collides everything, so the race advances once per paint. Where the
 * images must change, setState comes before loadImages, because loadImages reads screenState and
 * nextScreen to decide what to free and load. The loading screen (state 0) then goes on to the
 * intro, the race or the menu according to nextScreen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class RaceScreen {
	/**
	 * Only read here: the pause, game over and lose screens raise MenuScreens.playerLevel to this
	 * value when it is higher.
	 */
	protected static int unlockedLevel;
	protected static int screenState; // Current screen state
	protected static boolean newGame; // True when START RACE begins a new race, false while a paused race can resume
	private static int score; // Player score
	private static String menuItems[] = {"RESUME", "NEW GAME", "MAIN MENU"}; // Pause menu labels

	// Level 1 images
	private static Image roadImage;
	private static Image treeLeftImage;
	private static Image treeRightImage;
	private static Image mudImage;
	private static Image pitImage;
	private static Image cartImage;
	private static Image hudImage;
	private static Image speedImage;
	private static Image bonusImage;
	private static Image pressOkImage;
	private static Image numbersImage;
	private static Image gameOverImage;
	/**
	 * Four fruit pictures, indexed by rivalFruitKind and playerFruitKind (0..3).
	 */
	private static Image fruitImages[] = new Image[4];
	private static Image chutakiAImages[] = new Image[2];
	private static Image shadowImages[] = new Image[2];
	private static Image chutakiBImages[] = new Image[2];
	private static Image bheemImages[] = new Image[2];
	private static Image playerImages[] = new Image[2]; // Frames of the player for the current sub level
	private static Image rivalImages[] = new Image[2]; // Frames of the rival for the current sub level
	private static Image smokeImages[] = new Image[2];
	private static Image dholuImages[] = new Image[2];
	private static Image kaliaImages[] = new Image[2];
	private static Image otherCarImages[] = new Image[2];
	/**
	 * Bull pictures used by the fall animation; index 0, 2 and 1 serve sub levels 1, 2 and 3.
	 */
	private static Image bullImages[] = new Image[3];
	private static Image fallImages[] = new Image[3];
	private static Image wheelImages[] = new Image[3];
	private static Image immuneImages[] = new Image[2];
	private static Image effectImages[] = new Image[2];
	private static Image finishImage;

	// Position and movement variables
	private static int roadScrollY = -128;
	/**
	 * Offset of the roadside tree strips, which are drawn twice, 128 pixels apart. paint sets it
	 * back to -128 as soon as it reaches 0, so after each frame it lies in -128..-1.
	 */
	private static int roadScrollY2 = -128;
	/**
	 * Horizontal centre of the player (drawn with HCENTER) and the top edge of its sprite. playerY
	 * only changes at the finish, when both carts drive up off the screen.
	 */
	private static int playerX = 64;
	private static int playerY = 58;
	private static int rivalX = 32;
	private static int rivalY = playerY;
	/**
	 * Top of the current mud or pit hazard. It scrolls down by speed and returns to -128 once it
	 * reaches 128.
	 */
	private static int hazardY = roadScrollY;
	/**
	 * Centre x and top y of the first other cart, which zigzags between the tree lines.
	 */
	private static int enemyX = 96;
	private static int enemyY = playerY;
	/**
	 * Second other cart. A y of 384 parks it far below the screen. It is only drawn while
	 * racePosition is below maxRacePosition or while it is above y 128.
	 */
	private static int enemyX2;
	private static int enemyY2 = 384;
	/**
	 * Y of the two rows on the sub level screen (state 10). paint's state 1 sets both to 54, and
	 * state 10 slides them to 35 and 75 before update accepts keys.
	 */
	static int rowBullY;
	static int rowBoatY;
	private static int rivalFruitX; // X of the fruit thrown by the rival
	private static int playerFruitX; // X of the fruit thrown by the player
	private static int rivalFruitY; // Y of the fruit thrown by the rival
	private static int playerFruitY; // Y of the fruit thrown by the player
	/**
	 * Frames counted while the rival sits at y 10 in sub level 3. A new fruit is thrown at each
	 * multiple of 25.
	 */
	private static int rivalThrowTicks = 0;
	/**
	 * Frames since the player's current fruit was thrown. At 0 the next throw picks a new kind and
	 * a new start point.
	 */
	private static int playerFruitTicks = 0;
	/**
	 * Starts at 50, the width of the bar, so the green fill is as wide as the health. Each player
	 * fruit hit takes 2, so 24 hits bring it from 50 down to 2 and end the duel.
	 */
	private static int rivalHealth = 50; // Rival health
	/**
	 * Each rival fruit hit takes 5. Health falls from 50 to 0 on the tenth hit, which is at most 2
	 * and loses the race.
	 */
	private static int playerHealth = 50; // Player health
	/**
	 * Frames the current bonus has been on screen. While it is 0, a new bonus lane is chosen on
	 * every frame.
	 */
	private static int bonusFrames = 0;
	/**
	 * Centre x and top y of the road bonus or power-up, and in the boat race of the floating 100
	 * after a tube.
	 */
	private static int bonusPosX = 0;
	private static int bonusPosY = roadScrollY;
	private static int animCounter = 0;
	/**
	 * In the road race, the y of the finish line, which reset puts far above at -2000. In the boat
	 * race, the x of the finish line, which stays hidden while it is above 1000.
	 */
	private static int finishY = 0;
	/**
	 * Score banked when a road race is won. The lose screen shows it again while restoreScore is
	 * set.
	 */
	private static int savedScore = 0;
	/**
	 * Counts race frames and wraps to 0 after 1000. The boat race uses it to pace its progress
	 * markers.
	 */
	private static int frameCounter = 0;
	/**
	 * Player cart speed, 0..8. It is the pixel step per frame for the road, hazards and trees, and
	 * it picks the cell of the speed gauge.
	 */
	private static byte speed = 0;
	/**
	 * Pixels per frame the first other cart drops toward the player: 4, 7 or 10, depending on
	 * speed.
	 */
	private static byte cartSpeed;
	private static byte animTick = 0;
	private static byte cartAnimTick = 0;
	/**
	 * Which hazard or pickup is on the road: 0..1 in sub level 1, 0..2 in sub level 2 and 0..5 in
	 * sub level 3.
	 */
	private static byte hazardSlot;
	/**
	 * One counter shared by crashes, bonus pickups, immunity, fruit hits and falls. Each of those
	 * branches increments it and sets it back to 0.
	 */
	private static byte crashTimer = 0;
	/**
	 * Frames before the start: 1..10 shows GET, 11..20 SET and 21..30 GO. At 30 the race begins.
	 */
	private static byte countdown = 0;
	/**
	 * Rival step in pixels. Before the rival phase it is how fast the rival climbs off the top;
	 * during the phase it is how fast the rival drops toward the player.
	 */
	private static byte rivalSpeed = 6;
	/**
	 * Frame count of the loading screen. The boat race also reuses it to move the player marker
	 * once every four marker ticks.
	 */
	private static byte loadCounter = 0;
	private static byte loadPercent = 0; // Loading percentage in tens
	/**
	 * Row of the race-type menu in state 1: 0 for the bull race and 1 for the boat race. Up sets
	 * it to 0 and down sets it to 1.
	 */
	static byte menuHighlight = 0;
	/**
	 * Sub level row of state 10. It is kept in 0..2 and mapped to raceLevel 1..3 when a row is
	 * selected.
	 */
	static byte subCursor = 0;
	private static byte rivalAnimTick = 0;
	/**
	 * Which cart the player fell against: 1 for the first cart, 3 for the second, and 0 for none.
	 */
	private static byte hitCart = 0;
	private static byte rivalFruitKind = 0;
	private static byte playerFruitKind = 0;
	/**
	 * 0 or 1; picks the left or the right entry of lanePositions for the next bonus.
	 */
	private static byte laneIndex = 0;
	private static byte immuneFrame = 0;
	private static byte endTimer = 0;
	/**
	 * Slot picked most recently. It is compared with lastBonusSlot to force a new pick after a
	 * bonus.
	 */
	private static byte lastHazardSlot = hazardSlot;
	/**
	 * Slot of the last bonus shown. 10 matches no slot, so it stands for none.
	 */
	private static byte lastBonusSlot = 10;
	/**
	 * Where the loading screen goes next: 1 goes to the race intro (state 2), 2 goes straight back
	 * into the race (state 3), and anything else goes to the race-type menu (state 1). The intro
	 * and race frames set it back to 0.
	 */
	static byte nextScreen = 0;
	/**
	 * Step of the intro screen: 0 shows the name card and 1 shows the hint. OK moves it from 0 to
	 * 1, and the next OK starts the race.
	 */
	private static byte subState = 0;
	private boolean steerLeft;
	private boolean steerRight;
	private boolean raceWon;
	private boolean accelerating = false;
	private boolean crashed = false;
	private boolean fallen = false;
	private boolean playerHit = false;
	private boolean raceStarted = false;
	private boolean cartMovingLeft = false;
	private boolean cartMovingRight = false;
	/**
	 * Opening move after GO: the first cart climbs 4 pixels a frame until it is 100 pixels above
	 * the top.
	 */
	private boolean pullingAhead = false;
	/**
	 * Set when the opening move ends. From then on the first cart moves according to the player's
	 * speed and can be overtaken.
	 */
	private boolean openingDone = false;
	private boolean secondCartMovingLeft = false;
	private boolean secondCartMovingRight = false;
	/**
	 * True while the player is slow (speed at most 2); the other carts then pull ahead instead of
	 * falling back.
	 */
	private boolean lowPhase = false;
	/**
	 * Set once racePosition reaches minRacePosition and the last cart has left the top. From then
	 * on the carts are no longer drawn and no new hazard scrolls in, and the duel with the rival
	 * starts.
	 */
	private boolean rivalPhase = false;
	/**
	 * Two flags that let each pass of the first cart count only once. decrementedFlag is set after
	 * the player overtakes it, and incrementedFlag after it gets back ahead.
	 */
	private boolean decrementedFlag = false;
	private boolean incrementedFlag = true;
	/**
	 * The same guard for the second cart. secondCartAhead is set after it overtakes the player,
	 * and secondCartBehind after the player passes it.
	 */
	private boolean secondCartAhead = false;
	private boolean secondCartBehind = true;
	private boolean unusedB = false;
	private boolean showCarts = true;
	/**
	 * Direction of the rival's zigzag across the road during the rival phase. At the tree edges
	 * one flag is cleared and the other set.
	 */
	private boolean moveLeft = false;
	private boolean moveRight = false;
	/**
	 * While false the rival is not moved. It is cleared once the rival has climbed past y -50 at
	 * the start.
	 */
	private boolean rivalMoving = true;
	/**
	 * Set on every 21st race frame; the frame after that takes one second off timeLeft.
	 */
	private boolean timerTick;
	private boolean rivalThrowing = false;
	/**
	 * Shared flag. In sub level 3 it marks a player fruit in flight; in the boat race it shows the
	 * floating 100 after a tube.
	 */
	private boolean bonusDrop = false;
	private boolean rivalHit = false;
	private boolean bonusCollected = false;
	private boolean immunityActive = false;
	private boolean finishShown = false;
	private boolean finishCrossed = false;
	private boolean finishVisible = false;
	/**
	 * Set after a road race win. While it is true, the lose screen replaces score with savedScore.
	 */
	private boolean restoreScore = false;
	private Random rnd;
	/**
	 * Centre x of the left and right lanes, where hazards and bonuses appear.
	 */
	private int[] lanePositions = {40, 88};
	/**
	 * Frames the current hazard has been moving. When it is 0, paint picks a new hazardSlot.
	 */
	private int spawnCounter = 0;
	/**
	 * Shown race position. It starts at maxRacePosition (22, 26 or 30) and falls by one for each
	 * cart overtaken, down to minRacePosition 2. A value of 1 means the player leads the rival.
	 */
	private int racePosition;
	private int maxRacePosition;
	private int minRacePosition = 2;
	/**
	 * Rows of the race-type menu (state 1): row 0 is playerLevel 1 and row 1 is playerLevel 2.
	 */
	private String[] raceNames = {"BULL RACE", "BOAT RACE"};
	/**
	 * Rows of the sub level menu, in raceLevel order 1..3.
	 */
	private String[] subLevelNames = {"CHUTKI v/s DHOLU", "RAJU v/s BHOLU", "CHHOTA BHEEM v/s KALIA"};
	private byte frameIndex = 0;
	/**
	 * Animation frame of the other carts and of the rival. It also picks the shadow frame drawn
	 * under a moving player.
	 */
	private byte cartFrame = 0;
	private byte timerTickCount = 0;
	/**
	 * Seconds left in the race, shown as mm:ss. Reaching 0 loses the road race.
	 */
	private int timeLeft = 0;
	private int timeMinutes = 0;
	private int timeSeconds = 0;

	// Level 2 images
	private static Image level2Background;
	private static Image level2Hud;
	private static Image userPosImage;
	private static Image enemyPosImage;
	private static Image tubeImage;
	private static Image hoardingImage;
	private static Image currentObstacle;
	private static Image drumImage;
	private static Image woodImage;
	private static Image arrowsImage;
	private static Image level2BheemImages[] = new Image[4];
	private static Image level2KaliaFrames[] = new Image[4];
	private static Image hitImages[] = new Image[2];
	private static Image lifeImages[] = new Image[4];
	private static Image sinkImages[] = new Image[4];
	/**
	 * X of the river background and the hoarding. It moves left by boatSpeed and wraps after 128
	 * pixels.
	 */
	private int bgOffset = 0;
	private int level2Timer = 0;
	/**
	 * Frames the current obstacle has been moving. When it is 0, a new lane and kind are picked.
	 */
	private int obstacleTimer = 0;
	/**
	 * Centre x of the obstacle. It starts off screen at 256 and moves left by boatSpeed.
	 */
	private int obstacleX = 256;
	private int obstacleY = 0;
	/**
	 * Copy of the obstacle that is redrawn over the player's boat when the obstacle's lane lies
	 * below the boat.
	 */
	private int obstacleX2 = obstacleX;
	private int obstacleY2 = obstacleY;
	/**
	 * Y of lane 0. Lane n is 14 times n pixels lower, so the lanes sit at 50, 64, 78 and 92.
	 */
	private int laneYStart = 50;
	/**
	 * The player's boat stays at x 40 and only moves up and down; the river, the obstacles and the
	 * rival move past it.
	 */
	private int playerBoatX = 40;
	private int playerBoatY = 78;
	/**
	 * Centre x and top y of the rival boat. The rival moves along x, and its y jumps between 45
	 * and 79 to keep to the other half from the player.
	 */
	private int rivalBoatX = playerBoatX;
	private int rivalBoatY = playerBoatY - 30;
	/**
	 * Steps taken in the rival's current action. At 0 the rival chooses a new action.
	 */
	private int rivalStep;
	/**
	 * Pixels scrolled since the last marker tick. Every 60 pixels it sets markerTick.
	 */
	private int scrollAccum = 0;
	/**
	 * X of the rival and player markers on the progress bar at the bottom, from 2 up to 124.
	 */
	private int rivalMarkerX = 2;
	private int playerMarkerX = rivalMarkerX;
	/**
	 * Frames toward the next one-pixel creep of the rival marker.
	 */
	private int rivalMarkerTimer = 0;
	/**
	 * How far the rival marker is ahead of the player marker, never below 0. The rival only takes
	 * action 0 while it is at most 12.
	 */
	private int gapDistance = 0;
	/**
	 * X of the arrow hint, wobbling between 118 and 122 at the right edge.
	 */
	private int arrowX = 118;
	private int arrowY = laneYStart;
	/**
	 * Player boat speed, 0..8. It is the scroll step for the river and the obstacles, and it picks
	 * the cell of the speed gauge.
	 */
	private byte boatSpeed = 0;
	/**
	 * Lane 0..3 of the current obstacle. Lane n has y laneYStart plus 14 times n.
	 */
	private byte obstacleLane = 0;
	private byte kaliaFrame = 0;
	private byte kaliaTick = 0;
	private byte pushFrame = 0; // Frame of the player's boat while pushing, stepped on kaliaTick
	/**
	 * Kinds 0 and 2 draw a drum, 1 and 3 wood, and 4 a tube.
	 */
	private byte obstacleKind = 0;
	/**
	 * Pixels the rival boat moves per step. Every place that sets it uses 4.
	 */
	private byte rivalMove = 0;
	/**
	 * Rival action: 0 advances or falls back, 1 and 3 wait 100 steps, and 2 surges ahead to x 256.
	 */
	private byte rivalAction = 0;
	/**
	 * Frames into an obstacle hit; the hit ends at 8.
	 */
	private byte bumpCount = 0;
	private byte bheemTick = 0;
	/**
	 * Idle animation frame, which alternates between 1 and 3.
	 */
	private byte bheemFrame = 1;
	private byte obstacleHits = 0; // Number of obstacles hit
	private byte sinkTimer = 0;
	private byte sinkFrame = 0;
	/**
	 * Frames the arrow hint has been shown. It shows for 20 frames per obstacle.
	 */
	private byte arrowTimer = 0;
	private boolean obstacleHit = false;
	private boolean kaliaActive = false;
	private boolean moveDown = false;
	private boolean moveUp = false;
	private boolean rivalReady = false;
	private boolean boatPushing = false;
	private boolean kaliaCrash = false;
	private boolean markerTick = false;
	private boolean rivalWin = false;
	private boolean userWin = false;
	private boolean sinkingPhase = false;
	private boolean tubeHit = false;
	private boolean rivalAhead = false;
	private boolean userAhead = false;
	private boolean arrowDone = false;

	// Constructor
	public RaceScreen(GameCanvas gameCanvas) {
		// Set initial state
		setState(0);

		// Load images
		loadImages();
	}

	// Reset game state
	private void resetState() {
		// Fields used by every screen go back to their start here. The mode blocks below reset
		// only what their own race uses, so fields of the other mode keep their values.
		loadCounter = 0;
		loadPercent = 0;
		timeLeft = 0;
		timeMinutes = 0;
		timeSeconds = 0;
		timerTickCount = 0;
		menuHighlight = 0;
		subCursor = 0;
		nextScreen = 0;

		// Road race: puts the player, the carts, the rival and the hazards back at their opening
		// places and clears every race flag.
		if (MenuScreens.playerLevel == 1) {
			roadScrollY = -128;
			roadScrollY2 = -128;
			playerX = 64;
			playerY = 58;
			rivalX = 32;
			rivalY = playerY;
			hazardY = roadScrollY;
			enemyX = 96;
			enemyY = playerY;
			enemyY2 = 384;
			speed = 0;
			animTick = 0;
			cartAnimTick = 0;
			hazardSlot = 0;
			lastHazardSlot = 0;
			lastBonusSlot = 10;
			crashTimer = 0;
			countdown = 0;
			rivalSpeed = 6;
			rivalAnimTick = 0;
			hitCart = 0;
			rivalThrowTicks = 0;
			rivalFruitKind = 0;
			rivalHealth = 50;
			playerHealth = 50;
			steerLeft = false;
			steerRight = false;
			raceWon = false;
			accelerating = false;
			crashed = false;
			fallen = false;
			playerHit = false;
			raceStarted = false;
			cartMovingLeft = false;
			cartMovingRight = false;
			pullingAhead = false;
			openingDone = false;
			secondCartMovingLeft = false;
			secondCartMovingRight = false;
			lowPhase = false;
			rivalPhase = false;
			decrementedFlag = false;
			incrementedFlag = true;
			secondCartAhead = false;
			secondCartBehind = true;
			unusedB = false;
			showCarts = true;
			moveLeft = false;
			moveRight = false;
			rivalMoving = true;
			rivalThrowing = false;
			bonusDrop = false;
			rivalHit = false;
			bonusCollected = false;
			immunityActive = false;
			spawnCounter = 0;
			bonusFrames = 0;
			bonusPosX = 0;
			bonusPosY = roadScrollY;
			laneIndex = 0;
			animCounter = 0;
			immuneFrame = 0;
			finishShown = false;
			// -2000 keeps the finish line far above the screen until the rival phase moves it down
			// with the road.
			finishY = -2000;
			endTimer = 0;
			finishCrossed = false;
			finishVisible = false;

			// Race level specific reset
			if (MenuScreens.raceLevel == 1) {
				// The start position is also the worst one and the cap when the player falls back.
				// With 22, overtaking 20 carts reaches minRacePosition 2.
				racePosition = 22;
				maxRacePosition = 22;
			} else if (MenuScreens.raceLevel == 2) {
				racePosition = 26;
				maxRacePosition = 26;
			} else if (MenuScreens.raceLevel == 3) {
				racePosition = 30;
				maxRacePosition = 30;
			}
			minRacePosition = 2;
			frameIndex = 0;
			cartFrame = 0;

			// Set time based on race level
			if (MenuScreens.raceLevel == 1) {
				// Seconds allowed for sub levels 1..3: 150, 130 and 150, shown as 02:30, 02:10 and
				// 02:30.
				timeLeft = 150;
			} else if (MenuScreens.raceLevel == 2) {
				timeLeft = 130;
			} else if (MenuScreens.raceLevel == 3) {
				timeLeft = 150;
			}
		} else if (MenuScreens.playerLevel == 2) { // Level 2 specific reset
			// Boat race: puts the boat, the rival, the obstacle, the markers and the finish line
			// back to their start.
			arrowDone = false;
			arrowTimer = 0;
			arrowX = 118;
			arrowY = laneYStart;
			gapDistance = 0;
			rivalAhead = false;
			userAhead = false;
			rivalMarkerTimer = 0;
			bonusDrop = false;
			bonusPosX = 0;
			bonusPosY = 0;
			finishShown = false;
			endTimer = 0;
			timeLeft = 240;
			bgOffset = 0;
			level2Timer = 0;
			boatSpeed = 0;
			obstacleLane = 0;
			obstacleKind = 0;
			kaliaTick = 0;
			obstacleTimer = 0;
			kaliaFrame = 0;
			pushFrame = 0;
			obstacleX = 256;
			obstacleY = 0;
			obstacleX2 = obstacleX;
			obstacleY2 = obstacleY;
			laneYStart = 50;
			playerBoatX = 40;
			playerBoatY = 78;
			rivalBoatX = playerBoatX;
			// 45 is the upper slot the rival uses when the player is in the lower half of the
			// river.
			rivalBoatY = playerBoatY - 33;
			rivalStep = 0;
			rivalMove = 0;
			rivalAction = 0;
			bumpCount = 0;
			countdown = 0;
			// 11000 lies beyond the 1000 draw limit. The finish line stays hidden until the player
			// marker reaches 108 and paint sets it to 1000.
			finishY = 11000;
			scrollAccum = 0;
			rivalMarkerX = 2;
			playerMarkerX = rivalMarkerX;
			bheemTick = 0;
			bheemFrame = 1;
			obstacleHits = 0;
			sinkTimer = 0;
			sinkFrame = 0;
			animTick = 0;
			obstacleHit = false;
			kaliaActive = false;
			moveDown = false;
			moveUp = false;
			rivalReady = false;
			boatPushing = false;
			kaliaCrash = false;
			raceStarted = false;
			markerTick = false;
			finishCrossed = false;
			rivalWin = false;
			userWin = false;
			sinkingPhase = false;
			tubeHit = false;
		}
	}

	/**
	 * Handles input for the current screenState. keysPressed and keysReleased are bit masks, and
	 * each action accepts either of two bits (for example 0x400 or 4 for up). update only sets
	 * flags, cursors and states; all movement happens in paint.
	 */
	public final void update() {
		switch (screenState) {
		case 0:
			break;
		case 1:
			// Move selection up
			if ((GameCanvas.keysPressed & 0x400) != 0 || (GameCanvas.keysPressed & 4) != 0) {
				// Up returns to the bull race row; menuIndex is clamped at 0.
				MenuScreens.menuIndex--;
				menuHighlight = 0;
				if (MenuScreens.menuIndex < 0) {
					MenuScreens.menuIndex = 0;
				}
			}

			// Move selection down
			if ((GameCanvas.keysPressed & 0x800) != 0 || (GameCanvas.keysPressed & 0x100) != 0) {
				System.out.println("menuselect " + MenuScreens.menuIndex + " rmsdemo  " + MenuScreens.saveData.playerLevel);
				// saveData.playerLevel limits how far down the list the cursor can go, so locked races
				// cannot be chosen.
				if (MenuScreens.menuIndex < MenuScreens.saveData.playerLevel - 1) {
					MenuScreens.menuIndex++;
					menuHighlight = 1;
					System.out.println("***********************");
				}
			}

			// Handle selection
			if ((GameCanvas.keysPressed & 0x4020) != 0 || (GameCanvas.keysPressed & 0x20) != 0) {
				// The bull race goes to the sub level screen (state 10), which slides in before it
				// accepts keys. The boat race has one level and goes through loading to its intro.
				if (menuHighlight == 0) {
					MenuScreens.playerLevel = 1;
					setState(10);
					loadImages();
				} else if (menuHighlight == 1) {
					MenuScreens.playerLevel = 2;
					nextScreen = 1;
					setState(0);
					loadImages();
				}
			}

			// Handle back to main menu
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				// Back returns to the main menu run by MenuScreens and clears both cursors.
				menuHighlight = 0;
				subCursor = 0;
				screenState = 0;
				MenuScreens.menuIndex = 0;
				GameCanvas.selectedRace = 0;
				MenuScreens.screenId = MenuScreens.MENU_PAGE;
			}
			break;
		case 2:
			// Handle race start
			if ((GameCanvas.keysPressed & 0x4020) != 0 || (GameCanvas.keysPressed & 0x20) != 0) {
				// resetState runs on every OK here, so the race starts from fresh values whether
				// the intro is showing the name card or the hint.
				resetState();
				if (subState == 0) {
					subState = 1;
				} else {
					setState(3);
					subState = 0;
				}
			}

			// Handle back to menu
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				// Back from the intro: the bull race returns to its sub level screen and the boat
				// race to the race-type menu.
				if (MenuScreens.playerLevel == 1) {
					setState(10);
					loadImages();
				} else if (MenuScreens.playerLevel == 2) {
					setState(1);
					loadImages();
				}
			}
			break;
		case 3:
			// Open pause menu
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				// Back opens the pause menu. newGame false marks a race that can still be resumed.
				newGame = false;
				MenuScreens.menuIndex = 0;
				setState(4);
			}

			// Handle left key
			if ((GameCanvas.keysPressed & 0x1000) != 0 || (GameCanvas.keysPressed & 0x10) != 0) {
				// Left steers the cart in the road race and slows the boat in the boat race. When
				// the boat reaches speed 0 it also stops pushing.
				if (MenuScreens.playerLevel == 1) {
					if (raceStarted && !finishCrossed) {
						steerLeft = true;
					}
				} else if (MenuScreens.playerLevel == 2) {
					if (raceStarted && !finishCrossed && !sinkingPhase) {
						boatSpeed--;
						if (boatSpeed <= 0) {
							boatSpeed = 0;
							boatPushing = false;
						}
					}
				}
			}

			// Handle left key release
			if ((GameCanvas.keysReleased & 0x1000) != 0 || (GameCanvas.keysReleased & 0x10) != 0) {
				// Releasing left stops steering. The boat race ignores the release.
				if (MenuScreens.playerLevel == 1) {
					steerLeft = false;
				}
			}

			// Handle right key
			if ((GameCanvas.keysPressed & 0x2000) != 0 || (GameCanvas.keysPressed & 0x40) != 0) {
				// Right steers in the road race. In the boat race each press pushes: boatSpeed
				// rises by one up to 8, and the rival is woken with a step of 4. Pushing is
				// refused while an obstacle hit plays or the boat sinks.
				if (MenuScreens.playerLevel == 1) {
					if (raceStarted && !finishCrossed) {
						steerRight = true;
					}
				} else if (MenuScreens.playerLevel == 2) {
					if (raceStarted && !finishCrossed && !obstacleHit && !sinkingPhase) {
						kaliaActive = true;
						boatPushing = true;
						rivalMove = 4;
						boatSpeed++;
						if (boatSpeed >= 8) {
							boatSpeed = 8;
						}
					}
				}
			}

			// Handle right key release
			if ((GameCanvas.keysReleased & 0x2000) != 0 || (GameCanvas.keysReleased & 0x40) != 0) {
				if (MenuScreens.playerLevel == 1) {
					steerRight = false;
				}
			}

			// Handle up key
			if ((GameCanvas.keysPressed & 0x400) != 0 || (GameCanvas.keysPressed & 4) != 0) {
				// Up accelerates the cart by one step per press, to at most 8. It is refused
				// before GO, after the finish, while crashed and while fallen.
				if (MenuScreens.playerLevel == 1) {
					if (raceStarted && !fallen && !finishCrossed) {
						accelerating = true;
					}

					if (!crashed && !fallen && raceStarted && !finishCrossed) {
						speed++;
						if (speed >= 8) {
							speed = 8;
						}
					}
				} else if (MenuScreens.playerLevel == 2) {
					// In the boat race, up and down move the boat until the key is released.
					// Either key also wakes an idle rival.
					if (raceStarted && !finishCrossed && !sinkingPhase) {
						if (!obstacleHit) {
							moveUp = true;
						}

						if (!kaliaActive) {
							kaliaActive = true;
							rivalMove = 4;
						}
					}
				}
			}

			// Handle up key release
			if ((GameCanvas.keysReleased & 0x400) != 0 || (GameCanvas.keysReleased & 4) != 0) {
				if (MenuScreens.playerLevel == 2) {
					if (raceStarted && !finishCrossed) {
						moveUp = false;
					}
				}
			}

			// Handle down key
			if ((GameCanvas.keysPressed & 0x800) != 0 || (GameCanvas.keysPressed & 0x100) != 0) {
				// Down brakes by one step. Reaching 0 also clears accelerating, so paint draws the
				// cart standing.
				if (MenuScreens.playerLevel == 1) {
					if (!crashed && !fallen && raceStarted && !finishCrossed) {
						speed--;
						if (speed <= 0) {
							speed = 0;
							accelerating = false;
						}
					}
				} else if (MenuScreens.playerLevel == 2) {
					if (raceStarted && !finishCrossed && !sinkingPhase) {
						if (!obstacleHit) {
							moveDown = true;
						}

						if (!kaliaActive) {
							kaliaActive = true;
							rivalMove = 4;
						}
					}
				}
			}

			// Handle down key release
			if ((GameCanvas.keysReleased & 0x800) != 0 || (GameCanvas.keysReleased & 0x100) != 0) {
				if (MenuScreens.playerLevel == 2) {
					if (raceStarted && !finishCrossed) {
						moveDown = false;
					}
				}
			}

			// Throw a fruit in sub level 3
			if ((GameCanvas.keysPressed & 0x4020) != 0 || (GameCanvas.keysPressed & 0x20) != 0) {
				// The throw only arms in sub level 3 after the rival phase has begun (rivalPhase).
				// paint launches it.
				if (MenuScreens.playerLevel == 1 && MenuScreens.raceLevel == 3) {
					if (rivalPhase) {
						bonusDrop = true;
					}
				}
			}
			break;
		case 4:
			// Handle menu navigation
			if ((GameCanvas.keysPressed & 0x404) != 0 || (GameCanvas.keysPressed & 4) != 0) {
				// Up wraps from the first entry to the last, and down wraps from the last back to
				// RESUME.
				MenuScreens.menuIndex--;
				if (MenuScreens.menuIndex < 0) {
					MenuScreens.menuIndex = menuItems.length - 1;
				}
			} else if ((GameCanvas.keysPressed & 0x900) != 0 || (GameCanvas.keysPressed & 0x100) != 0) {
				MenuScreens.menuIndex++;
				if (MenuScreens.menuIndex >= menuItems.length) {
					MenuScreens.menuIndex = 0;
				}
			}

			// Handle menu selection
			if ((GameCanvas.keysPressed & 0x4020) != 0 || (GameCanvas.keysPressed & 0x20) != 0) {
				switch (MenuScreens.menuIndex) {
				case 0:
					// Resume
					nextScreen = 2;
					setState(0);
					loadImages();
					break;
				case 1:
					// New game
					MenuScreens.menuIndex = 0;
					newGame = true;
					score = 0;
					if (unlockedLevel >= MenuScreens.playerLevel) {
						MenuScreens.playerLevel = unlockedLevel;
					}
					resetState();
					setState(0);
					loadImages();
					break;
				case 2:
					// Main menu
					MenuScreens.menuIndex = 0;
					// Hands control back to the main menu in MenuScreens without resetting the
					// race fields.
					GameCanvas.selectedRace = 0;
					MenuScreens.screenId = MenuScreens.MENU_PAGE;
					newGame = false;
					break;
				case 3:
					newGame = false;
					if (MenuScreens.playerLevel < unlockedLevel) {
						MenuScreens.playerLevel = unlockedLevel;
						MenuScreens.saveData.playerLevel = MenuScreens.playerLevel;
					}
					MenuScreens.screenId = MenuScreens.EXIT_PAGE;
					GameCanvas.selectedRace = 0;
					break;
				}
			}
			break;
		case 5:
			break;
		case 6:
			// Handle game over state
			if ((GameCanvas.keysPressed & 0x4020) != 0 || (GameCanvas.keysPressed & 0x20) != 0) {
				// OK on game over submits the score, raises playerLevel to unlockedLevel if that
				// is higher, clears both scores and goes through state 11 to loading.
				GameCanvas.menuScreens.checkHighScore(score);
				if (unlockedLevel > MenuScreens.playerLevel) {
					MenuScreens.playerLevel = unlockedLevel;
				}
				newGame = true;
				score = 0;
				savedScore = 0;
				setState(11);
			}
			break;
		case 7:
			// Handle lose screen
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				// On the lose screen, 0x10000 ends the run the same way as game over.
				restoreScore = false;
				GameCanvas.menuScreens.checkHighScore(score);
				if (unlockedLevel > MenuScreens.playerLevel) {
					MenuScreens.playerLevel = unlockedLevel;
				}
				newGame = true;
				score = 0;
				savedScore = 0;
				setState(11);
			}
			// 0x8000 restarts the same race: everything is reset and loading goes to its intro.
			if ((GameCanvas.keysPressed & 0x8000) != 0) {
				// Reset and restart
				resetState();
				nextScreen = 1;
				setState(0);
				loadImages();
			}
			break;
		case 8:
			// Handle win screen
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				// Next on the win screen. Sub levels 1 and 2 unlock the following sub level, and
				// sub level 3 unlocks the boat race. Each unlock is saved, the score is banked in
				// savedScore for the lose screen, and loading goes to the new race's intro. After
				// the boat race the game over picture follows.
				if (MenuScreens.playerLevel == 1) {
					if (MenuScreens.raceLevel == 1) {
						MenuScreens.raceLevel++;
						MenuScreens.saveData.raceLevel = MenuScreens.raceLevel;
						MenuScreens.saveData.save();
						System.out.println("RMS LEVEL UP  " + MenuScreens.saveData.raceLevel);
						nextScreen = 1;
						setState(0);
						loadImages();
						savedScore = score;
						restoreScore = true;
					} else if (MenuScreens.raceLevel == 2) {
						MenuScreens.raceLevel++;
						MenuScreens.saveData.raceLevel = MenuScreens.raceLevel;
						MenuScreens.saveData.save();
						System.out.println("RMS LEVEL UP  " + MenuScreens.saveData.raceLevel);
						nextScreen = 1;
						setState(0);
						loadImages();
						savedScore = score;
						restoreScore = true;
					} else if (MenuScreens.raceLevel == 3) {
						MenuScreens.playerLevel = 2;
						MenuScreens.saveData.playerLevel = MenuScreens.playerLevel;
						MenuScreens.saveData.save();
						System.out.println("RMS LEVEL UP  " + MenuScreens.saveData.playerLevel);
						nextScreen = 1;
						setState(0);
						loadImages();
						savedScore = score;
						restoreScore = true;
					}
				} else if (MenuScreens.playerLevel == 2) {
					// setState(6) must come before loadImages, which only loads the game over
					// picture in state 6.
					setState(6);
					loadImages();
				}
			}
			break;
		case 9:
			break;
		case 10:
			// Wait for the slide-in animation to complete
			if (rowBullY > 35 || rowBoatY < 75) {
				// Keys wait until paint has slid both rows to their end positions.
				break;
			}

			// Move selection up
			if ((GameCanvas.keysPressed & 0x400) != 0 || (GameCanvas.keysPressed & 4) != 0) {
				// Up moves the sub level cursor together with menuIndex; both are clamped at 0.
				MenuScreens.menuIndex--;
				subCursor--;
				if (subCursor < 0) {
					subCursor = 0;
				}
				if (MenuScreens.menuIndex < 0) {
					MenuScreens.menuIndex = 0;
				}
			}

			// Move selection down
			if ((GameCanvas.keysPressed & 0x800) != 0 || (GameCanvas.keysPressed & 0x100) != 0) {
				// saveData.raceLevel limits the cursor, and subCursor is clamped to the three sub
				// levels from 0 to 2.
				if (MenuScreens.menuIndex < MenuScreens.saveData.raceLevel - 1) {
					MenuScreens.menuIndex++;
					subCursor++;
					if (subCursor > 2) {
						subCursor = 2;
					}
				}
			}

			// Handle selection
			if ((GameCanvas.keysPressed & 0x4020) != 0 || (GameCanvas.keysPressed & 0x20) != 0) {
				// Sub levels are only set for the bull race. nextScreen 1 then sends loading to
				// the intro, with that sub level's images loaded.
				if (MenuScreens.playerLevel == 1) {
					if (subCursor == 0) {
						MenuScreens.raceLevel = 1;
					} else if (subCursor == 1) {
						MenuScreens.raceLevel = 2;
					} else if (subCursor == 2) {
						MenuScreens.raceLevel = 3;
					}
				}
				nextScreen = 1;
				setState(0);
				loadImages();
			}

			// Handle back to menu
			if ((GameCanvas.keysPressed & 0x10000) != 0) {
				// Back returns to the race-type menu.
				MenuScreens.menuIndex = 0;
				setState(1);
				loadImages();
			}
			break;
		case 11:
			// State 11 lasts one update and passes straight into loading. nextScreen is still 0
			// from the race frame, so loading ends on the race-type menu.
			GameCanvas.selectedRace = 0;
			setState(0);
			loadImages();
			break;
		}
	}

	/**
	 * Frees and reloads the static images for the screen that is about to show. The set of the
	 * current playerLevel is dropped first. Then numbers.png is created, and only in state 0 with
	 * nextScreen 1 or 2 is the race set for playerLevel and raceLevel created. Any failure is
	 * printed and stops loading at the failing image.
	 */
	public static final void loadImages() {
		// Free up memory by setting image variables to null
		bonusImage = null;
		for (int i = 0; i < 2; i++) {
			immuneImages[i] = null;
		}
		pressOkImage = null;
		gameOverImage = null;

		// Only the set of the current playerLevel is dropped; images of the other mode keep
		// whatever they held.
		if (MenuScreens.playerLevel == 1) {
			roadImage = null;
			treeLeftImage = null;
			treeRightImage = null;
			mudImage = null;
			pitImage = null;
			cartImage = null;
			hudImage = null;
			speedImage = null;
			finishImage = null;

			for (int i = 0; i < 3; i++) {
				fallImages[i] = null;
			}
			for (int i = 0; i < 3; i++) {
				bullImages[i] = null;
			}
			for (int i = 0; i < 3; i++) {
				wheelImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				smokeImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				otherCarImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				shadowImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				chutakiAImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				dholuImages[i] = null;
			}
			bonusImage = null;
			for (int i = 0; i < 2; i++) {
				chutakiBImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				dholuImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				immuneImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				effectImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				kaliaImages[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				bheemImages[i] = null;
			}
			for (int i = 0; i < 4; i++) {
				fruitImages[i] = null;
			}
		} else if (MenuScreens.playerLevel == 2) {
			level2Background = null;
			level2Hud = null;
			speedImage = null;
			userPosImage = null;
			enemyPosImage = null;
			tubeImage = null;
			hoardingImage = null;
			arrowsImage = null;
			finishImage = null;
			currentObstacle = null;
			drumImage = null;
			woodImage = null;

			for (int i = 0; i < 4; i++) {
				level2BheemImages[i] = null;
			}
			for (int i = 0; i < 3; i++) {
				level2KaliaFrames[i] = null;
			}
			for (int i = 0; i < 2; i++) {
				hitImages[i] = null;
			}
			for (int i = 0; i < 4; i++) {
				lifeImages[i] = null;
			}
			for (int i = 0; i < 4; i++) {
				sinkImages[i] = null;
			}
		}

		try {
			// numbers.png is created on every call.
			numbersImage = Image.createImage("/numbers.png");

			// Race images are created only on the way into loading for the intro or for a resumed
			// race. Every other call only drops images.
			if (screenState == 0) {
				if (nextScreen == 1 || nextScreen == 2) {
					pressOkImage = Image.createImage("/pressok.png");
					if (MenuScreens.playerLevel == 1) {
						roadImage = Image.createImage("/game/road.png");
						treeLeftImage = Image.createImage("/game/treeleft.png");
						treeRightImage = Image.createImage("/game/treeright.png");
						mudImage = Image.createImage("/game/mud.png");
						pitImage = Image.createImage("/game/pit.png");
						cartImage = Image.createImage("/game/fall/cart.png");
						hudImage = Image.createImage("/game/hud.png");
						speedImage = Image.createImage("/game/speed.png");
						bonusImage = Image.createImage("/game/sublevel2/bonus.png");
						finishImage = Image.createImage("/game/finish.png");

						for (int i = 0; i < 3; i++) {
							fallImages[i] = Image.createImage("/game/fall/fall" + i + ".png");
						}
						for (int i = 0; i < 3; i++) {
							bullImages[i] = Image.createImage("/game/fall/bull" + i + ".png");
						}
						for (int i = 0; i < 3; i++) {
							wheelImages[i] = Image.createImage("/game/fall/wheel" + i + ".png");
						}
						for (int i = 0; i < 2; i++) {
							smokeImages[i] = Image.createImage("/game/smoke" + i + ".png");
						}
						for (int i = 0; i < 2; i++) {
							otherCarImages[i] = Image.createImage("/game/other" + i + ".png");
						}
						for (int i = 0; i < 2; i++) {
							shadowImages[i] = Image.createImage("/game/shadow" + i + ".png");
						}

						// Race level specific sprites
						if (MenuScreens.raceLevel == 1) {
							// Each sub level loads its own sprites. Sub level 3 adds the immunity,
							// effect and fruit pictures used by the duel.
							for (int i = 0; i < 2; i++) {
								chutakiAImages[i] = Image.createImage("/game/sublevel1/chutaki" + i + ".png");
							}
							for (int i = 0; i < 2; i++) {
								dholuImages[i] = Image.createImage("/game/sublevel1/dholu" + i + ".png");
							}
						} else if (MenuScreens.raceLevel == 2) {
							for (int i = 0; i < 2; i++) {
								chutakiBImages[i] = Image.createImage("/game/sublevel1/chutaki" + i + ".png");
							}
							for (int i = 0; i < 2; i++) {
								dholuImages[i] = Image.createImage("/game/sublevel1/dholu" + i + ".png");
							}
						} else if (MenuScreens.raceLevel == 3) {
							for (int i = 0; i < 2; i++) {
								immuneImages[i] = Image.createImage("/game/sublevel3/immune" + i + ".png");
							}
							for (int i = 0; i < 2; i++) {
								effectImages[i] = Image.createImage("/game/sublevel3/effect" + i + ".png");
							}
							for (int i = 0; i < 2; i++) {
								kaliaImages[i] = Image.createImage("/game/sublevel3/kalia" + i + ".png");
							}
							for (int i = 0; i < 2; i++) {
								bheemImages[i] = Image.createImage("/game/sublevel3/bheem" + i + ".png");
							}
							for (int i = 0; i < 4; i++) {
								fruitImages[i] = Image.createImage("/game/sublevel3/fruit" + i + ".png");
							}
						}
					} else if (MenuScreens.playerLevel == 2) {
						level2Background = Image.createImage("/level2/bg.png");
						level2Hud = Image.createImage("/level2/hud.png");
						speedImage = Image.createImage("/game/speed.png");
						userPosImage = Image.createImage("/level2/userpos.png");
						enemyPosImage = Image.createImage("/level2/enemypos.png");
						tubeImage = Image.createImage("/level2/tube.png");
						hoardingImage = Image.createImage("/level2/hoarding.png");
						arrowsImage = Image.createImage("/level2/arrows.png");
						finishImage = Image.createImage("/level2/finish.png");
						drumImage = Image.createImage("/level2/drum0.png");
						woodImage = Image.createImage("/level2/wood0.png");

						for (int i = 0; i < 4; i++) {
							level2BheemImages[i] = Image.createImage("/level2/bheem" + i + ".png");
						}
						for (int i = 0; i < 4; i++) {
							level2KaliaFrames[i] = Image.createImage("/level2/kalia" + i + ".png");
						}
						for (int i = 0; i < 2; i++) {
							hitImages[i] = Image.createImage("/level2/hit" + i + ".png");
						}
						for (int i = 0; i < 4; i++) {
							lifeImages[i] = Image.createImage("/level2/life" + i + ".png");
						}
						for (int i = 0; i < 4; i++) {
							sinkImages[i] = Image.createImage("/level2/sink" + i + ".png");
						}
					}
				}
			} else if (screenState == 6) { // Game over screen
				// Needs screenState 6, so setState(6) must come before this call.
				gameOverImage = Image.createImage("/gameover.png");
			}
		} catch (Exception err) {
			// A failed image is only printed; later code then draws whatever the field holds.
			System.out.println(" ERROR LOADING IMAGES " + err);
		}
	}

	/**
	 * Draws the current screen and, in state 3, also runs one step of the race: it spawns, moves,
	 * animates, collides, scores and switches to the win or lose screen.
	 */
	public final void paint(Graphics graphics) {
		// The screen is 128 by 128. The speed gauge and the floating score narrow the clip, so it
		// is reset here and after each of them.
		graphics.setClip(0, 0, 128, 128);

		switch (screenState) {
		case 0:
			graphics.setColor(195, 129, 0);
			graphics.fillRect(0, 0, 128, 128);
			MenuScreens.fontRenderers[1].drawText(graphics, "LOADING", 64, 54, Graphics.TOP | Graphics.HCENTER, true);
			// The loop only gives a result for the current loadCounter. The percentage goes up by
			// one ten every 4 frames and reads 100% from frame 37. For example, loadCounter 8
			// gives loadPercent 3, shown as 30%.
			for (int index = 0; index <= loadCounter; index++) {
				if (loadCounter >= 37) {
					loadPercent = 10;
				} else if (loadCounter % 4 == 0) {
					loadPercent = (byte) (loadCounter / 4 + 1);
				}
			}
			MenuScreens.fontRenderers[0].drawText(graphics, loadPercent + "0%", 64, 74, Graphics.TOP | Graphics.HCENTER, true);
			// Loading ends after 38 frames. loadImages has already created the images before this
			// screen shows, so the count is a fixed delay.
			if (loadCounter > 37) {
				loadCounter = 0;
				loadPercent = 0;
				if (nextScreen == 1) {
					setState(2);
				} else if (nextScreen == 2) {
					setState(3);
				} else {
					// With nextScreen 0 the target is the race-type menu. loadImages now runs with
					// screenState 1, so it frees the race images and only reloads numbers.png.
					setState(1);
					loadImages();
				}
				break;
			}
			loadCounter++;
			break;
		case 1:
			// Race-type menu. Both rows are put back at y 54 on every frame, so the sub level
			// screen always starts its slide from there.
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 128, 128);
			rowBullY = 54;
			rowBoatY = 54;

			graphics.drawImage(MenuScreens.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			// Draw selection boxes
			graphics.setColor(118, 93, 4);
			graphics.fillRect(10, rowBullY - 4, 102, 15);
			graphics.fillRect(10, (rowBoatY - 4) + 20, 102, 15);

			MenuScreens.drawMenu(graphics, raceNames);

			MenuScreens.fontRenderers[1].drawText(graphics, "LEVEL SCREEN", 64, 17, Graphics.TOP | Graphics.HCENTER, true);
			break;
		case 2:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 128, 128);
			graphics.setColor(255, 0, 0);
			// Clearing nextScreen here means a later trip through loading with no new target ends
			// on the race-type menu.
			nextScreen = 0;

			if (MenuScreens.playerLevel == 1) {
				graphics.drawImage(roadImage, 0, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(treeLeftImage, 0, 7, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(treeRightImage, 128 - treeRightImage.getWidth(), 7, Graphics.TOP | Graphics.LEFT);

				// Sub level intro: subState 0 shows the name card with the player's first frame,
				// and subState 1 shows the hint. Sub levels 2 and 3 also show their pickup.
				if (MenuScreens.raceLevel == 1) {
					if (subState == 0) {
						graphics.setColor(195, 129, 0);
						graphics.fillRect(0, 44, 128, 40);
						MenuScreens.fontRenderers[1].drawText(graphics, "CHUTKI", 44, 61, Graphics.TOP | Graphics.HCENTER, true);
						graphics.drawImage(chutakiAImages[0], 94, 50, Graphics.TOP | Graphics.HCENTER);
					} else if (subState == 1) {
						graphics.setColor(195, 129, 0);
						graphics.fillRect(0, 19, 128, 90);
						MenuScreens.drawHint(graphics, MenuScreens.raceLevel);
					}
				} else if (MenuScreens.raceLevel == 2) {
					if (subState == 0) {
						graphics.setColor(195, 129, 0);
						graphics.fillRect(0, 44, 128, 40);
						MenuScreens.fontRenderers[1].drawText(graphics, "RAJU", 44, 61, Graphics.TOP | Graphics.HCENTER, true);
						graphics.drawImage(chutakiBImages[0], 94, 50, Graphics.TOP | Graphics.HCENTER);
					} else if (subState == 1) {
						graphics.setColor(195, 129, 0);
						graphics.fillRect(0, 19, 128, 90);
						MenuScreens.drawHint(graphics, MenuScreens.raceLevel);
						graphics.drawImage(bonusImage, 46, 94, Graphics.TOP | Graphics.HCENTER);
						MenuScreens.fontRenderers[0].drawText(graphics, "BONUS", 82, 95, Graphics.TOP | Graphics.HCENTER, true);
					}
				} else if (MenuScreens.raceLevel == 3) {
					if (subState == 0) {
						graphics.setColor(195, 129, 0);
						graphics.fillRect(0, 44, 128, 40);
						MenuScreens.fontRenderers[1].drawText(graphics, "BHEEM", 44, 61, Graphics.TOP | Graphics.HCENTER, true);
						graphics.drawImage(bheemImages[0], 94, 50, Graphics.TOP | Graphics.HCENTER);
					} else if (subState == 1) {
						graphics.setColor(195, 129, 0);
						graphics.fillRect(0, 19, 128, 90);
						MenuScreens.drawHint(graphics, MenuScreens.raceLevel);
						graphics.drawImage(immuneImages[1], 46, 94, Graphics.TOP | Graphics.HCENTER);
						MenuScreens.fontRenderers[0].drawText(graphics, "IMMUNE", 82, 95, Graphics.TOP | Graphics.HCENTER, true);
					}
				}
				graphics.drawImage(pressOkImage, 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
			} else if (MenuScreens.playerLevel == 2) {
				// Boat race intro: subState 0 shows hint 4, and subState 1 shows the obstacles and
				// the tube.
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, 128, 128);
				graphics.drawImage(level2Background, bgOffset, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(hoardingImage, bgOffset + 80, 20, Graphics.TOP | Graphics.LEFT);
				graphics.setColor(0, 179, 255);
				graphics.fillRect(0, 19, 128, 90);
				if (subState == 0) {
					MenuScreens.drawHint(graphics, 4);
				} else if (subState == 1) {
					graphics.drawImage(drumImage, 20, 74, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(woodImage, 60, 74, Graphics.TOP | Graphics.HCENTER);
					MenuScreens.fontRenderers[0].drawText(graphics, "OBSTACLES", 36, 54, Graphics.TOP | Graphics.HCENTER, true);
					graphics.drawImage(tubeImage, 105, 74, Graphics.TOP | Graphics.HCENTER);
					MenuScreens.fontRenderers[0].drawText(graphics, "TUBE", 106, 54, Graphics.TOP | Graphics.HCENTER, true);
				}
				graphics.drawImage(pressOkImage, 64, 126, Graphics.BOTTOM | Graphics.HCENTER);
			}
			break;
		case 3:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 128, 128);
			// The race frame clears nextScreen too, so the pause menu's new game and the end
			// screens return to the race-type menu.
			nextScreen = 0;
			frameCounter++;
			if (frameCounter > 1000) {
				frameCounter = 0;
			}

			if (MenuScreens.playerLevel == 1) {
				// Draw road with scrolling effect
				graphics.drawImage(roadImage, 0, roadScrollY, Graphics.TOP | Graphics.LEFT);
				// Two copies of the road are drawn, one image height apart, and both move down by
				// speed.
				graphics.drawImage(roadImage, 0, roadScrollY + roadImage.getHeight(), Graphics.TOP | Graphics.LEFT);

				roadScrollY += speed;
				if (roadScrollY >= 128) {
					roadScrollY = -128;
				} else if (roadScrollY + roadImage.getHeight() >= 128) {
					roadScrollY = -128;
				}

				// Handle race start countdown
				if (!raceStarted) {
					// The countdown only runs until the race has started.
					countdown++;
				}

				graphics.setColor(255, 0, 0);

				// Each word shows for 10 frames. At frame 30 the race starts, the first cart
				// begins its opening climb and the clock waits its first 20 frames.
				if (countdown > 0 && countdown <= 10) {
					MenuScreens.fontRenderers[2].drawText(graphics, "GET", 64, 40, Graphics.TOP | Graphics.HCENTER, true);
				} else if (countdown > 0 && countdown <= 20) {
					MenuScreens.fontRenderers[2].drawText(graphics, "SET", 64, 40, Graphics.TOP | Graphics.HCENTER, true);
				} else if (countdown > 0 && countdown <= 30) {
					MenuScreens.fontRenderers[2].drawText(graphics, "GO", 64, 40, Graphics.TOP | Graphics.HCENTER, true);
					if (countdown == 30) {
						countdown = 0;
						raceStarted = true;
						pullingAhead = true;
						timerTick = false;
					}
				}

				// Pick the next hazard
				if (spawnCounter == 0) {
					// A fresh Random is made for each pick. nextInt() % n lies in -(n-1)..n-1, and
					// Math.abs folds it into 0..n-1; for example, -7 % 3 is -1, which gives slot
					// 1.
					rnd = null;
					rnd = new Random();
					if (MenuScreens.raceLevel == 1) {
						hazardSlot = (byte) Math.abs(rnd.nextInt() % 2);
					} else if (MenuScreens.raceLevel == 2) {
						hazardSlot = (byte) Math.abs(rnd.nextInt() % 3);
					} else if (MenuScreens.raceLevel == 3) {
						hazardSlot = (byte) Math.abs(rnd.nextInt() % 6);
					}
					lastHazardSlot = hazardSlot;
				}
				// Pick the lane of the next bonus
				if (bonusFrames == 0 && MenuScreens.raceLevel > 1) {
					// While no bonus is moving, its lane is chosen again on every frame, so it is
					// fixed by the frame the bonus first moves.
					rnd = null;
					rnd = new Random();
					laneIndex = (byte) Math.abs(rnd.nextInt() % 2);
					if (laneIndex == 0) {
						bonusPosX = lanePositions[0];
					} else if (laneIndex == 1) {
						bonusPosX = lanePositions[1];
					}
				}
				// Draw hazards and update positions
				if (MenuScreens.raceLevel == 1) {
					// Sub level 1 has only mud: slot 0 in the right lane (x 88) and slot 1 in the
					// left lane (x 40). The hazard moves with the road, so at speed 0 it stands
					// still. At 128 it returns to -128, and spawnCounter 0 makes the next frame
					// pick again.
					if (hazardSlot == 0) {
						spawnCounter++;
						graphics.drawImage(mudImage, lanePositions[1], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 1) {
						spawnCounter++;
						graphics.drawImage(mudImage, lanePositions[0], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					}
				} else if (MenuScreens.raceLevel == 2) {
					// lastBonusSlot holds the slot of the last bonus. When the same bonus slot is
					// picked again, a fresh pick is forced.
					if (lastBonusSlot == lastHazardSlot) {
						lastBonusSlot = 10;
						spawnCounter = 0;
					}

					if (hazardSlot == 0) {
						spawnCounter++;
						graphics.drawImage(mudImage, lanePositions[1], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 1) {
						spawnCounter++;
						graphics.drawImage(mudImage, lanePositions[0], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 2 && !bonusCollected) {
						lastBonusSlot = hazardSlot;
						bonusFrames++;
						spawnCounter++;
						graphics.drawImage(bonusImage, bonusPosX, bonusPosY, Graphics.TOP | Graphics.HCENTER);
						bonusPosY += speed;
						if (bonusPosY >= 128) {
							bonusPosY = -128;
							bonusFrames = 0;
							spawnCounter = 0;
						}
					}
				} else if (MenuScreens.raceLevel == 3 && (!rivalPhase || rivalPhase && hazardY >= 0 && hazardY <= 128 || bonusPosY >= 0 && bonusPosY <= 128)) {
					// In sub level 3 this block runs while there is no duel, or while a hazard or
					// the bonus is still between y 0 and 128. Once both are outside, nothing
					// advances, so no new hazard scrolls in during the duel.
					if (lastBonusSlot == lastHazardSlot) {
						lastBonusSlot = 10;
						spawnCounter = 0;
					}
					if (hazardSlot == 0) {
						spawnCounter++;
						graphics.drawImage(mudImage, lanePositions[1], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 1) {
						spawnCounter++;
						graphics.drawImage(pitImage, lanePositions[0], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 5 && !immunityActive && !bonusCollected) {
						// The immunity pickup only moves while no immunity is running. Its two
						// frames alternate every 4 frames through animCounter, which the immunity
						// glow on the player also uses.
						lastBonusSlot = hazardSlot;
						bonusFrames++;
						spawnCounter++;
						animCounter++;
						graphics.drawImage(immuneImages[immuneFrame], bonusPosX, bonusPosY, Graphics.TOP | Graphics.HCENTER);
						if (animCounter % 4 == 0) {
							immuneFrame++;
							animCounter = 0;
							if (immuneFrame >= immuneImages.length) {
								immuneFrame = 0;
							}
						}
						bonusPosY += speed;
						if (bonusPosY >= 128) {
							bonusPosY = -128;
							bonusFrames = 0;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 3) {
						spawnCounter++;
						graphics.drawImage(mudImage, lanePositions[1], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 4) {
						spawnCounter++;
						graphics.drawImage(pitImage, lanePositions[0], hazardY, Graphics.TOP | Graphics.HCENTER);
						hazardY += speed;
						if (hazardY >= 128) {
							hazardY = -128;
							spawnCounter = 0;
						}
					} else if (hazardSlot == 2 && !bonusCollected && !immunityActive) {
						lastBonusSlot = hazardSlot;
						bonusFrames++;
						spawnCounter++;
						graphics.drawImage(bonusImage, bonusPosX, bonusPosY, Graphics.TOP | Graphics.HCENTER);
						bonusPosY += speed;
						if (bonusPosY >= 128) {
							bonusPosY = -128;
							bonusFrames = 0;
							spawnCounter = 0;
						}
					}
				}
				// Draw other carts and handle their movement
				if (raceStarted && showCarts && !rivalPhase) {
					cartAnimTick++;
					// After the player hits the first cart, that cart is drawn only on even ticks,
					// so it blinks while the player is fallen.
					if (!fallen || hitCart != 1 || cartAnimTick % 2 == 0) {
						graphics.drawImage(shadowImages[cartFrame], enemyX, enemyY + 5, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(otherCarImages[cartFrame], enemyX, enemyY, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(smokeImages[cartFrame], enemyX - 2, enemyY + otherCarImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
					}
					// The first cart changes frame every 4 ticks.
					if (cartAnimTick % 4 == 0) {
						cartFrame++;
						cartAnimTick = 0;
						if (cartFrame >= otherCarImages.length) {
							cartFrame = 0;
						}
					}
					if (pullingAhead) {
						// Opening: from y 58 the cart needs 40 frames at 4 pixels to pass -100. It
						// then comes back in at -56, the second cart is placed 70 pixels to its
						// left and parked at 384, and both start zigzagging.
						enemyY -= 4;
						if (enemyY <= -100) {
							enemyX2 = enemyX - 70;
							enemyY = -56;
							enemyY2 = 384;
							pullingAhead = false;
							openingDone = true;
							cartMovingLeft = true;
							secondCartMovingLeft = true;
						}
					}
					if (openingDone) {
						// With a slow player the first cart runs away upward at 10 a frame; once
						// 80 pixels are above the top it is parked at -56 and lowPhase is set. A
						// faster player makes it fall back 7 or 10 a frame, which is how carts are
						// overtaken.
						if (speed <= 2 && !pullingAhead && !fallen) {
							enemyY -= 10;
							cartSpeed = 4;
							if (enemyY + otherCarImages[0].getHeight() <= -80) {
								enemyY = -56;
								lowPhase = true;
							}
						} else if (speed <= 5) {
							cartSpeed = 7;
						} else if (speed <= 8) {
							cartSpeed = 10;
						}
						// The first cart falls back only while lowPhase is clear and the second
						// cart is below y 128.
						if (!lowPhase && enemyY2 > 128) {
							enemyY += cartSpeed;
						}
						// Past the bottom the cart wraps to just above the top and both flags are
						// reset, so its next pass can be counted.
						if (enemyY >= 138) {
							enemyY = -otherCarImages[0].getHeight() - 30;
							decrementedFlag = false;
							incrementedFlag = true;
						}
						// Update the race position when a cart is overtaken
						if (!decrementedFlag && enemyY > 0 && enemyY > playerY) {
							// Overtaking the first cart gains a place and 50 points, never going
							// below minRacePosition; for example, 22 becomes 21.
							System.out.println(" decrement ");
							decrementedFlag = true;
							incrementedFlag = false;
							racePosition--;
							score += 50;
							if (racePosition <= minRacePosition) {
								racePosition = minRacePosition;
							}
						} else if (!incrementedFlag && enemyY > 0 && enemyY < playerY) {
							// When the cart gets ahead again, the player loses a place and 50
							// points, capped at maxRacePosition.
							System.out.println(" increment ");
							incrementedFlag = true;
							decrementedFlag = false;
							racePosition++;
							score -= 50;
							if (racePosition >= maxRacePosition) {
								racePosition = maxRacePosition;
							}
						}
						// At the best position, the first phase ends once this cart is off the top
						// of the screen. The rival phase then starts (rivalPhase).
						if (racePosition == minRacePosition) {
							if (enemyY + otherCarImages[0].getHeight() < 0 || enemyY > 128) {
								enemyY = -56;
							}
							if (enemyY + otherCarImages[0].getHeight() < -20) {
								rivalMoving = true;
								rivalPhase = true;
								moveRight = true;
							}
						}
					}
					// The second cart takes part once the player has gained a place, or while it
					// is on screen.
					if (racePosition < maxRacePosition || enemyY2 < 128) {
						// Draw second cart
						if (cartAnimTick <= 2) {
							// Its frame follows cartAnimTick: ticks 0..2 show frame 0 and ticks
							// 3..5 frame 1, and the count is set back to 0 at 5.
							graphics.drawImage(shadowImages[0], enemyX2, enemyY2 + 5, Graphics.TOP | Graphics.LEFT);
							graphics.drawImage(otherCarImages[0], enemyX2, enemyY2, Graphics.TOP | Graphics.HCENTER);
							graphics.drawImage(smokeImages[0], enemyX2 - 2, enemyY2 + otherCarImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
						} else if (cartAnimTick <= 5) {
							graphics.drawImage(shadowImages[1], enemyX2, enemyY2 + 5, Graphics.TOP | Graphics.LEFT);
							graphics.drawImage(otherCarImages[1], enemyX2, enemyY2, Graphics.TOP | Graphics.HCENTER);
							graphics.drawImage(smokeImages[1], enemyX2 - 2, enemyY2 + otherCarImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
							if (cartAnimTick == 5) {
								cartAnimTick = 0;
							}
						} else {
							cartAnimTick = 0;
						}
						if (lowPhase) {
							// While the player is slow, the second cart climbs 4 a frame. When it
							// passes above the player, the player loses a place and 50 points. At
							// -80 it is parked at 384 again.
							enemyY2 -= 4;
							if (enemyY2 <= -80) {
								enemyY2 = 384;
								secondCartAhead = false;
								secondCartBehind = true;
							}
							if (!secondCartAhead && enemyY2 > 0 && enemyY2 < playerY - playerImages[0].getHeight()) {
								secondCartAhead = true;
								secondCartBehind = false;
								racePosition++;
								score -= 50;
								if (racePosition >= maxRacePosition) {
									racePosition = maxRacePosition;
								}
							}
						} else {
							// Otherwise it drops 4 a frame. Passing below the player gains a place
							// and 50 points, and at 128 it is parked at 384.
							enemyY2 += 4;
							if (enemyY2 >= 128) {
								enemyY2 = 384;
								openingDone = true;
								secondCartAhead = false;
								secondCartBehind = true;
							}
							if (!secondCartBehind && enemyY2 > 0 && enemyY2 > playerY) {
								secondCartBehind = true;
								racePosition--;
								score += 50;
								if (racePosition <= minRacePosition) {
									racePosition = minRacePosition;
								}
							}
							// If the second cart is the one that brings the player to
							// minRacePosition, it is parked, and the duel starts when it is above
							// the top.
							if (racePosition == minRacePosition) {
								if (enemyY2 < 0 || enemyY2 > 128) {
									enemyY2 = 384;
								}
								if (enemyY2 < 0) {
									rivalMoving = true;
									rivalPhase = true;
									moveRight = true;
								}
							}
						}
					}
					// lowPhase is worked out again from speed on every frame, after the carts have
					// moved.
					if (speed > 2) {
						lowPhase = false;
					} else {
						lowPhase = true;
					}
					// The first cart zigzags 4 pixels a frame between x (treeLeft width - 10) and
					// (128 - treeRight width + 5). It also climbs 5 a frame when the player is
					// fast and 3 when the player is slow.
					if (cartMovingLeft) {
						if (speed > 2) {
							enemyX -= 4;
							enemyY -= 5;
						} else if (lowPhase) {
							enemyX -= 4;
							enemyY -= 3;
						}
						if (enemyX <= treeLeftImage.getWidth() - 10) {
							cartMovingLeft = false;
							cartMovingRight = true;
						}
					}
					// The second cart zigzags sideways only, between the same edges.
					if (secondCartMovingLeft) {
						if (speed > 2) {
							enemyX2 -= 4;
						} else if (lowPhase) {
							enemyX2 -= 4;
						}
						if (enemyX2 <= treeLeftImage.getWidth() - 10) {
							secondCartMovingLeft = false;
							secondCartMovingRight = true;
						}
					}
					if (cartMovingRight) {
						if (speed > 2) {
							enemyX += 4;
							enemyY -= 5;
						} else if (lowPhase) {
							enemyX += 4;
							enemyY -= 3;
						}
						if (enemyX >= 128 - treeRightImage.getWidth() + 5) {
							cartMovingRight = false;
							cartMovingLeft = true;
						}
					}
					if (secondCartMovingRight) {
						if (speed > 2) {
							openingDone = true;
							enemyX2 += 4;
						} else if (lowPhase) {
							enemyX2 += 4;
						}
						if (enemyX2 >= 128 - treeRightImage.getWidth() + 5) {
							secondCartMovingRight = false;
							secondCartMovingLeft = true;
						}
					}
				} else if (showCarts && !rivalPhase) {
					// Before GO the first cart is drawn standing, with no smoke.
					graphics.drawImage(shadowImages[0], enemyX, enemyY + 5, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(otherCarImages[0], enemyX, enemyY, Graphics.TOP | Graphics.HCENTER);
				}
				// Set up rival frames based on race level
				if (MenuScreens.raceLevel == 1) {
					// The rival frames are copied on every frame from the sub level's set:
					// dholuImages in sub levels 1 and 2, and kaliaImages in sub level 3.
					for (int index = 0; index < 2; index++) {
						rivalImages[index] = dholuImages[index];
					}
				} else if (MenuScreens.raceLevel == 2) {
					for (int index = 0; index < 2; index++) {
						rivalImages[index] = dholuImages[index];
					}
				} else if (MenuScreens.raceLevel == 3) {
					for (int index = 0; index < 2; index++) {
						rivalImages[index] = kaliaImages[index];
					}
				}
				// Handle rival movement and animation
				if (raceStarted && rivalMoving) {
					// Before the duel the rival climbs off the top at rivalSpeed 6. After 19
					// frames it is at -56; the next frame clamps it to -50 and stops it.
					rivalAnimTick++;
					// The rival blinks, drawn only on even ticks, while the player is fallen
					// before the finish and while a fruit hit plays during the sub level 3 duel.
					if ((!fallen || finishCrossed) && (!rivalHit || !rivalPhase || MenuScreens.raceLevel != 3) || rivalAnimTick % 2 == 0) {
						graphics.drawImage(shadowImages[cartFrame], rivalX, rivalY + 5, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(rivalImages[cartFrame], rivalX, rivalY, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(smokeImages[cartFrame], rivalX - 2, rivalY + rivalImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
					}
					// The rival frame changes every 3 ticks, in the cartFrame it shares with the
					// other carts.
					if (rivalAnimTick % 3 == 0) {
						cartFrame++;
						rivalAnimTick = 0;
						if (cartFrame >= rivalImages.length) {
							cartFrame = 0;
						}
					}
					if (rivalY < -50) {
						rivalY = -50;
						rivalMoving = false;
					}
					if (rivalPhase) {
						// During the duel rivalMoving is forced back on, undoing the stop at -50.
						rivalMoving = true;
						// Draw rival health bar
						if (MenuScreens.raceLevel == 3) {
							// Health bar: a red 50-pixel track with a green fill rivalHealth
							// pixels wide and a yellow outline.
							graphics.setColor(255, 0, 0);
							graphics.fillRoundRect(rivalX - 28, rivalY + rivalImages[0].getHeight() / 2 - 5, 50, 5, 8, 8);
							graphics.setColor(149, 202, 73);
							graphics.fillRoundRect(rivalX - 28, rivalY + rivalImages[0].getHeight() / 2 - 5, rivalHealth, 5, 8, 8);
							graphics.setColor(255, 243, 20);
							graphics.drawRoundRect(rivalX - 28, rivalY + rivalImages[0].getHeight() / 2 - 5, 50, 5, 8, 8);
						}
						// rivalSpeed follows the player: 2 at speed 0..2, 4 at 3..5 and 6 at 6..8.
						if (speed <= 2) {
							rivalSpeed = 2;
						} else if (speed <= 5) {
							rivalSpeed = 4;
						} else if (speed <= 8) {
							rivalSpeed = 6;
						}
						// In sub level 3 the rival stops at y 10 and throws fruit instead of
						// racing to the finish.
						if (rivalY >= 10 && MenuScreens.raceLevel == 3) {
							rivalY = 10;
							rivalThrowing = true;
							if (rivalThrowing) {
								// Rival throws a fruit every 25 frames
								rivalThrowTicks++;
								if (rivalThrowTicks % 25 == 0) {
									// A new kind 0..3 is picked and the fruit starts at the
									// rival's feet. Between throws the last fruit keeps falling 5
									// a frame until it passes y 128.
									rnd = null;
									rnd = new Random();
									rivalFruitKind = (byte) Math.abs(rnd.nextInt() % 4);
									rivalFruitX = rivalX;
									rivalFruitY = rivalY + rivalImages[0].getHeight();
								}
								if (rivalFruitKind == 0) {
									graphics.drawImage(fruitImages[0], rivalFruitX, rivalFruitY, Graphics.TOP | Graphics.HCENTER);
									if (rivalFruitY <= 128) {
										rivalFruitY += 5;
									}
								} else if (rivalFruitKind == 1) {
									graphics.drawImage(fruitImages[1], rivalFruitX, rivalFruitY, Graphics.TOP | Graphics.HCENTER);
									if (rivalFruitY <= 128) {
										rivalFruitY += 5;
									}
								} else if (rivalFruitKind == 2) {
									graphics.drawImage(fruitImages[2], rivalFruitX, rivalFruitY, Graphics.TOP | Graphics.HCENTER);
									if (rivalFruitY <= 128) {
										rivalFruitY += 5;
									}
								} else if (rivalFruitKind == 3) {
									graphics.drawImage(fruitImages[3], rivalFruitX, rivalFruitY, Graphics.TOP | Graphics.HCENTER);
									if (rivalFruitY <= 128) {
										rivalFruitY += 5;
									}
								}
							}
						} else if (rivalY > finishY) {
							// The rival drops toward the player by rivalSpeed while the zigzag
							// lifts it 3 a frame. At speed 3..5 it therefore falls back 1 a frame
							// net, and at speed 0..2 it gains 1. Once the rival is on screen, the
							// finish line moves down with the road.
							rivalY += rivalSpeed;
							finishVisible = true;
							if (rivalY > 0) {
								finishY += speed;
							}
						} else {
							finishVisible = true;
						}
						// Rival zigzag
						if (moveLeft) {
							// Sub level 1 zigzags 6 pixels a frame and the other sub levels 8.
							if (MenuScreens.raceLevel == 1) {
								rivalX -= 6;
							} else {
								rivalX -= 8;
							}
							if (MenuScreens.raceLevel < 3 || MenuScreens.raceLevel == 3 && speed < 2) {
								rivalY -= 3;
							}
							if (rivalX <= treeLeftImage.getWidth() - 10) {
								moveLeft = false;
								moveRight = true;
							}
						} else if (moveRight) {
							if (MenuScreens.raceLevel == 1) {
								rivalX += 6;
							} else {
								rivalX += 8;
							}
							if (MenuScreens.raceLevel < 3 || MenuScreens.raceLevel == 3 && speed < 2) {
								rivalY -= 3;
							}
							if (rivalX >= 128 - treeRightImage.getWidth() + 5) {
								moveRight = false;
								moveLeft = true;
							}
						}
						// Handle finish line crossing
						if (rivalY > 0 && rivalY > playerY) {
							// The rival is on screen below the player: the player leads and shows
							// position 1. The finish counts as crossed once the player is above
							// finishY.
							racePosition = minRacePosition - 1;
							if (playerY < finishY) {
								finishCrossed = true;
							}
						} else if (rivalY < playerY) {
							// The rival is ahead: position 2. The rival crosses when it is above
							// finishY while on screen.
							racePosition = minRacePosition;
							if (rivalY < finishY && rivalY > 0) {
								finishCrossed = true;
							} else if (rivalY < finishY && rivalY < 0 && !finishCrossed) {
								// While the rival is off the top and the line is still below it,
								// the line moves 500 pixels further up, so a rival crossing is
								// only recorded on screen.
								finishY -= 500;
							}
						}
						if (finishCrossed && racePosition == minRacePosition) {
							// Rival won, in sub levels 1 and 2: both carts drive up 10 a frame,
							// and the lose screen follows once the rival is at -50.
							if (MenuScreens.raceLevel <= 2) {
								speed = 0;
								playerY -= 10;
								moveLeft = false;
								moveRight = false;
								fallen = false;
								rivalSpeed = 0;
								rivalY -= 10;
								if (rivalY <= -50) {
									setState(7);
									finishCrossed = false;
								}
							}
						} else if (finishCrossed && racePosition == minRacePosition - 1 && MenuScreens.raceLevel <= 2) {
							// Player won: once the player is at -50 the win screen follows, with
							// 100 points plus 10 per second left; 45 seconds left gives 550.
							speed = 0;
							playerY -= 10;
							moveLeft = false;
							moveRight = false;
							fallen = false;
							rivalSpeed = 0;
							rivalY -= 10;
							if (playerY <= -50) {
								setState(8);
								score += 100;
								if (timeLeft > 0) {
									score += timeLeft * 10;
								}
								finishCrossed = false;
							}
						}
					} else {
						// Outside the duel the rival climbs away at rivalSpeed.
						rivalY -= rivalSpeed;
					}
				} else {
					// Before GO the rival stands at its start, with no smoke.
					graphics.drawImage(shadowImages[0], rivalX, rivalY + 5, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(rivalImages[0], rivalX, rivalY, Graphics.TOP | Graphics.HCENTER);
				}
				// Set up player frames based on race level
				if (MenuScreens.raceLevel == 1) {
					// The player frames come from the sub level's own set.
					for (int index = 0; index < 2; index++) {
						playerImages[index] = chutakiAImages[index];
					}
				} else if (MenuScreens.raceLevel == 2) {
					for (int index = 0; index < 2; index++) {
						playerImages[index] = chutakiBImages[index];
					}
				} else if (MenuScreens.raceLevel == 3) {
					for (int index = 0; index < 2; index++) {
						playerImages[index] = bheemImages[index];
					}
				}
				animTick++;
				// While moving, the player's frame changes every 4 ticks up to speed 5 and every 2
				// ticks above.
				if (accelerating) {
					// Update player frames based on speed
					if (speed <= 5) {
						if (animTick % 4 == 0) {
							frameIndex++;
							animTick = 0;
							if (frameIndex >= playerImages.length) {
								frameIndex = 0;
							}
						}
					} else if (animTick % 2 == 0) {
						frameIndex++;
						animTick = 0;
						if (frameIndex >= playerImages.length) {
							frameIndex = 0;
						}
					}
					// The immunity glow is drawn behind the cart and changes frame every 4 frames
					// of animCounter.
					if (immunityActive && !playerHit) {
						// Draw the player with the immunity effect
						animCounter++;
						graphics.drawImage(effectImages[immuneFrame], playerX, playerY, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(shadowImages[cartFrame], playerX, playerY + 5, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(playerImages[frameIndex], playerX, playerY, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(smokeImages[frameIndex], playerX - 2, playerY + playerImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
						if (animCounter % 4 == 0) {
							immuneFrame++;
							animCounter = 0;
							if (immuneFrame >= immuneImages.length) {
								immuneFrame = 0;
							}
						}
					} else if (!playerHit || animTick % 4 == 0) {
						// A player hit by a fruit blinks
						graphics.drawImage(shadowImages[cartFrame], playerX, playerY + 5, Graphics.TOP | Graphics.LEFT);
						graphics.drawImage(playerImages[frameIndex], playerX, playerY, Graphics.TOP | Graphics.HCENTER);
						graphics.drawImage(smokeImages[frameIndex], playerX - 2, playerY + playerImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
					}

					// In the sub level 3 duel immunity is cancelled, and the player's health bar
					// is drawn under the cart.
					if (rivalPhase && MenuScreens.raceLevel == 3) {
						immunityActive = false;
						// Draw player health bar
						graphics.setColor(255, 0, 0);
						graphics.fillRoundRect(playerX - 28, playerY + playerImages[0].getHeight(), 50, 5, 8, 8);
						graphics.setColor(149, 202, 73);
						graphics.fillRoundRect(playerX - 28, playerY + playerImages[0].getHeight(), playerHealth, 5, 8, 8);
						graphics.setColor(255, 243, 20);
						graphics.drawRoundRect(playerX - 28, playerY + playerImages[0].getHeight(), 50, 5, 8, 8);
						// Handle a fruit thrown by the player
						if (bonusDrop) {
							// A throw starts by picking a kind 0..3 and launching from the middle
							// of the cart. Kind 0 climbs 10 a frame and the others 15, until the
							// fruit is above rivalY + 5; then the throw ends and OK can arm a new
							// one.
							if (playerFruitTicks == 0) {
								rnd = null;
								rnd = new Random();
								playerFruitKind = (byte) Math.abs(rnd.nextInt() % 4);
								playerFruitX = playerX;
								playerFruitY = playerY + playerImages[0].getHeight() / 2;
							}
							playerFruitTicks++;
							if (playerFruitKind == 0) {
								graphics.drawImage(fruitImages[0], playerFruitX, playerFruitY, Graphics.TOP | Graphics.HCENTER);
								if (playerFruitY >= rivalY + 5) {
									playerFruitY -= 10;
								} else {
									playerFruitTicks = 0;
									bonusDrop = false;
								}
							} else if (playerFruitKind == 1) {
								graphics.drawImage(fruitImages[1], playerFruitX, playerFruitY, Graphics.TOP | Graphics.HCENTER);
								if (playerFruitY >= rivalY + 5) {
									playerFruitY -= 15;
								} else {
									playerFruitTicks = 0;
									bonusDrop = false;
								}
							} else if (playerFruitKind == 2) {
								graphics.drawImage(fruitImages[2], playerFruitX, playerFruitY, Graphics.TOP | Graphics.HCENTER);
								if (playerFruitY >= rivalY + 5) {
									playerFruitY -= 15;
								} else {
									playerFruitTicks = 0;
									bonusDrop = false;
								}
							} else if (playerFruitKind == 3) {
								graphics.drawImage(fruitImages[3], playerFruitX, playerFruitY, Graphics.TOP | Graphics.HCENTER);
								if (playerFruitY >= rivalY + 5) {
									playerFruitY -= 15;
								} else {
									playerFruitTicks = 0;
									bonusDrop = false;
								}
							}
						}
					}
				} else if (!fallen) { // Player standing still
					// Not moving and not fallen: the first frame is drawn with a shadow and no
					// smoke.
					graphics.drawImage(shadowImages[0], playerX, playerY + 5, Graphics.TOP | Graphics.LEFT);
					graphics.drawImage(playerImages[0], playerX, playerY, Graphics.TOP | Graphics.HCENTER);
				} else if (crashTimer <= 3) {
					// Player fall animation
					if (MenuScreens.raceLevel == 1) {
						// Fall animation in steps of 3 frames of crashTimer. The bull image shifts
						// right and up, the cart shifts left, and the wheel images spread out.
						// From 13 to 40 the last pose holds, with smoke alternating until 24.
						graphics.drawImage(bullImages[0], playerX, playerY + 2, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(bullImages[2], playerX, playerY + 2, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(bullImages[1], playerX, playerY + 2, Graphics.TOP | Graphics.HCENTER);
					}
					graphics.drawImage(cartImage, playerX, playerY, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(smokeImages[0], playerX - 2, playerY + playerImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[0], playerX - cartImage.getWidth() / 2 - 2, playerY + cartImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[2], playerX - cartImage.getWidth() / 2 - 2 + cartImage.getWidth(), playerY + cartImage.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(fallImages[0], playerX - 4, playerY + bullImages[0].getHeight() + 3, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(fallImages[2], playerX - 4, playerY + bullImages[0].getHeight() + 3, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(fallImages[1], playerX - 4, playerY + bullImages[0].getHeight() + 3, Graphics.TOP | Graphics.HCENTER);
					}
				} else if (crashTimer <= 6) {
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(bullImages[0], playerX + 2, playerY + 2 - 3, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(bullImages[2], playerX + 2, playerY + 2 - 3, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(bullImages[1], playerX + 2, playerY + 2 - 3, Graphics.TOP | Graphics.HCENTER);
					}
					graphics.drawImage(smokeImages[1], playerX + 2 - 2, playerY + 2 - 6 + 17, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(cartImage, playerX - 4, playerY, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(smokeImages[1], playerX - 2, playerY + playerImages[0].getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[0], playerX - cartImage.getWidth() / 2 - 3, playerY + cartImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[2], playerX - cartImage.getWidth() / 2 - 2 + 2 + cartImage.getWidth(), playerY + cartImage.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(fallImages[0], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 2, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(fallImages[2], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 2, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(fallImages[1], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 2, Graphics.TOP | Graphics.HCENTER);
					}
				} else if (crashTimer <= 9) {
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(bullImages[0], playerX + 4, playerY + 2 - 6, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(bullImages[2], playerX + 4, playerY + 2 - 6, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(bullImages[1], playerX + 4, playerY + 2 - 6, Graphics.TOP | Graphics.HCENTER);
					}
					graphics.drawImage(smokeImages[0], playerX + 4 - 2, playerY + 2 - 12 + 17, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(cartImage, playerX - 8, playerY, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[0], playerX - cartImage.getWidth() / 2 - 5, playerY + cartImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[1], playerX - cartImage.getWidth() / 2 - 2 + 4 + cartImage.getWidth(), playerY + cartImage.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(smokeImages[0], playerX - 4 - 2, playerY + bullImages[0].getHeight() + 8, Graphics.TOP | Graphics.HCENTER);
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(fallImages[0], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 4, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(fallImages[2], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 4, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(fallImages[1], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 4, Graphics.TOP | Graphics.HCENTER);
					}
				} else if (crashTimer <= 12) {
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(bullImages[0], playerX + 6, playerY + 2 - 9, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(bullImages[2], playerX + 6, playerY + 2 - 9, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(bullImages[1], playerX + 6, playerY + 2 - 9, Graphics.TOP | Graphics.HCENTER);
					}
					graphics.drawImage(smokeImages[1], playerX + 6 - 2, playerY + 2 - 18 + 17, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(cartImage, playerX - 12, playerY, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[1], playerX - cartImage.getWidth() / 2 - 14 - 7, playerY + cartImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[1], playerX - cartImage.getWidth() / 2 - 2 + 6 + cartImage.getWidth(), playerY + cartImage.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(smokeImages[1], playerX - 4 - 2, playerY + bullImages[0].getHeight() + 12, Graphics.TOP | Graphics.HCENTER);
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(fallImages[0], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 6, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(fallImages[2], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 6, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(fallImages[1], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 6, Graphics.TOP | Graphics.HCENTER);
					}
				} else if (crashTimer <= 40) {
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(bullImages[0], playerX + 6, playerY + 2 - 9, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(bullImages[2], playerX + 6, playerY + 2 - 9, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(bullImages[1], playerX + 6, playerY + 2 - 9, Graphics.TOP | Graphics.HCENTER);
					}
					if (crashTimer <= 15) {
						graphics.drawImage(smokeImages[0], playerX + 6 - 2, playerY + 2 - 18 + 25, Graphics.TOP | Graphics.HCENTER);
					} else if (crashTimer <= 18) {
						graphics.drawImage(smokeImages[1], playerX + 6 - 2, playerY + 2 - 18 + 25, Graphics.TOP | Graphics.HCENTER);
					} else if (crashTimer <= 21) {
						graphics.drawImage(smokeImages[0], playerX + 6 - 2, playerY + 2 - 18 + 25, Graphics.TOP | Graphics.HCENTER);
					} else if (crashTimer <= 24) {
						graphics.drawImage(smokeImages[1], playerX + 6 - 2, playerY + 2 - 18 + 25, Graphics.TOP | Graphics.HCENTER);
					}
					graphics.drawImage(cartImage, playerX - 12, playerY, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[1], playerX - cartImage.getWidth() / 2 - 14 - 7, playerY + cartImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(wheelImages[1], playerX - cartImage.getWidth() / 2 - 2 + 6 + cartImage.getWidth(), playerY + cartImage.getHeight() + 2, Graphics.TOP | Graphics.HCENTER);
					if (MenuScreens.raceLevel == 1) {
						graphics.drawImage(fallImages[0], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 6, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 2) {
						graphics.drawImage(fallImages[2], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 6, Graphics.TOP | Graphics.HCENTER);
					} else if (MenuScreens.raceLevel == 3) {
						graphics.drawImage(fallImages[1], playerX - 4, playerY + bullImages[0].getHeight() + 3 + 6, Graphics.TOP | Graphics.HCENTER);
					}
				}
				// Steering moves the cart 5 pixels a frame, and a stopped cart is set to speed 1,
				// so steering also starts it. At a tree edge x is clamped and the flag is cleared,
				// so a new press is needed to keep steering that way.
				if (steerLeft && !fallen) {
					if (speed == 0) {
						speed = 1;
						accelerating = true;
					}
					playerX -= 5;
					if (playerX <= treeLeftImage.getWidth() - 5) {
						playerX = treeLeftImage.getWidth() - 5;
						steerLeft = false;
					}
				} else if (steerRight && !fallen) {
					if (speed == 0) {
						speed = 1;
						accelerating = true;
					}
					playerX += 5;
					if (playerX >= 128 - treeRightImage.getWidth() + 2) {
						playerX = 128 - treeRightImage.getWidth() + 2;
						steerRight = false;
					}
				}
				// finishVisible is only set during the duel, which is also the only place finishY
				// moves.
				if (finishVisible) {
					graphics.drawImage(finishImage, 64, finishY, Graphics.TOP | Graphics.HCENTER);
				}
				// Draw roadside trees
				graphics.drawImage(treeLeftImage, 0, roadScrollY2 + 7, Graphics.TOP | Graphics.LEFT);
				// The tree strips are drawn twice, 128 pixels apart, over the cars and the road.
				graphics.drawImage(treeLeftImage, 0, roadScrollY2 + 128 + 7, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(treeRightImage, 128 - treeRightImage.getWidth(), roadScrollY2 + 7, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(treeRightImage, 128 - treeRightImage.getWidth(), roadScrollY2 + 128 + 7, Graphics.TOP | Graphics.LEFT);
				roadScrollY2 += speed;
				// The strip offset goes back at 0 as well as at 128, so it stays in -128..-1; at
				// speed 8 it wraps every 16 frames.
				if (roadScrollY2 >= 128) {
					roadScrollY2 = -128;
				} else if (roadScrollY2 + 128 >= 128) {
					roadScrollY2 = -128;
				}
				// Draw HUD elements
				graphics.drawImage(hudImage, 64, 128 - hudImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
				// Speed gauge: the strip is clipped to one 23-pixel cell and shifted left by 23
				// for each step above 1. Speed 3 draws it at x 4, which shows its third cell.
				if (speed > 0) {
					graphics.setClip(50, 112, 23, 10);
					graphics.drawImage(speedImage, 50 - (23 * speed - 23), 112, Graphics.TOP | Graphics.LEFT);
				}
				// The clip is restored for the rest of the frame.
				graphics.setClip(0, 0, 128, 128);
				// Update and draw timer
				timeMinutes = timeLeft / 60;
				// mm:ss from the seconds left; 130 gives 02:10.
				timeSeconds = timeLeft % 60;
				MenuScreens.fontRenderers[0].drawText(graphics, "" + timeMinutes / 10 + timeMinutes % 10 + ":" + timeSeconds / 10 + timeSeconds % 10, 13, 130 - hudImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT, true);
				// Handle timer countdown
				if (timerTick && raceStarted) {
					// One second is taken every 21 frames: 20 frames of counting, then one frame
					// that takes the second. The clock stands while racePosition is 1, and at 0
					// seconds the lose screen follows.
					if (timeLeft > 0 && racePosition > 1) {
						timeLeft--;
						timerTick = false;
					} else if (timeLeft <= 0) {
						setState(7);
					}
				} else if (!timerTick && raceStarted) {
					timerTickCount++;
					if (timerTickCount >= 20) {
						timerTickCount = 0;
						timerTick = true;
					}
				}
				// Draw race position
				MenuScreens.fontRenderers[0].drawText(graphics, "" + racePosition, 93, 130 - hudImage.getHeight() / 2, Graphics.TOP | Graphics.LEFT, true);
				// Handle hazard and bonus collisions
				if (!fallen) {
					// Hit boxes use the player sprite with 6 pixels trimmed from the right and 2
					// from the top and bottom. Hazards are only tested while the player has not
					// fallen. Sub levels 1 and 2 skip them after the finish, and sub level 3 skips
					// them while immune.
					if (MenuScreens.raceLevel == 1 || MenuScreens.raceLevel == 2) {
						if (hazardSlot == 0 && !finishCrossed && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, lanePositions[1] - 11, hazardY + 2, mudImage.getWidth() - 3, mudImage.getHeight() - 4)) {
							crashed = true;
						} else if (hazardSlot == 1 && !finishCrossed && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, lanePositions[0] - 11, hazardY + 2, mudImage.getWidth() - 3, mudImage.getHeight() - 4)) {
							crashed = true;
						} else if (MenuScreens.raceLevel == 2 && !finishCrossed && hazardSlot == 2 && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, bonusPosX - bonusImage.getWidth() / 2, bonusPosY, bonusImage.getWidth() - 1, bonusImage.getHeight())) {
							bonusCollected = true;
						}
					} else if (MenuScreens.raceLevel == 3) {
						if (hazardSlot == 0 && !immunityActive && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, lanePositions[1] - 11, hazardY + 2, mudImage.getWidth() - 3, mudImage.getHeight() - 4)) {
							crashed = true;
						} else if (hazardSlot == 1 && !immunityActive && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, lanePositions[0] - pitImage.getWidth() / 2, hazardY, pitImage.getWidth() - 1, pitImage.getHeight())) {
							crashed = true;
						} else if (hazardSlot == 3 && !immunityActive && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, lanePositions[1] - 11, hazardY + 2, mudImage.getWidth() - 3, mudImage.getHeight() - 4)) {
							crashed = true;
						} else if (hazardSlot == 4 && !immunityActive && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, lanePositions[0] - pitImage.getWidth() / 2, hazardY, pitImage.getWidth() - 1, pitImage.getHeight())) {
							crashed = true;
						} else if (hazardSlot == 2 && !immunityActive && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, bonusPosX - bonusImage.getWidth() / 2, bonusPosY, bonusImage.getWidth() - 1, bonusImage.getHeight())) {
							bonusCollected = true;
						} else if (hazardSlot == 5 && !bonusCollected && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, bonusPosX - immuneImages[0].getWidth() / 2, bonusPosY, immuneImages[0].getWidth() - 1, immuneImages[0].getHeight())) {
							immunityActive = true;
						}
					}
					// A mud or pit crash holds speed at 1 until 20 frames pass or the hazard has
					// moved below the cart. The overtaking flags then go back to their start
					// values.
					if (crashed) {
						crashTimer++;
						speed = 1;
						if (crashTimer >= 20 || playerY + playerImages[0].getHeight() < hazardY) {
							crashTimer = 0;
							crashed = false;
							decrementedFlag = false;
							incrementedFlag = true;
						}
					} else if (bonusCollected) {
						// A 7 by 7 clip of numbers.png is drawn beside the text 100. Both rise 5 a
						// frame, and the 100 points are added once they pass the top.
						crashTimer++;
						graphics.setClip(bonusPosX - 20, bonusPosY + 1, 7, 7);
						graphics.drawImage(numbersImage, bonusPosX - 20, bonusPosY + 1, Graphics.TOP | Graphics.LEFT);
						graphics.setClip(0, 0, 128, 128);
						MenuScreens.fontRenderers[3].drawText(graphics, "100", bonusPosX, bonusPosY, Graphics.TOP | Graphics.HCENTER, true);
						bonusPosY -= 5;
						if (bonusPosY < 0) {
							score += 100;
							bonusPosY = -128;
							bonusCollected = false;
							crashTimer = 0;
						}
					} else if (immunityActive) {
						// Immunity lasts 110 frames. The pickup is parked off screen meanwhile.
						crashTimer++;
						bonusPosY = -128;
						if (crashTimer >= 110) {
							immunityActive = false;
							crashTimer = 0;
						}
					}
				}
				// Handle collisions with other carts and the rival
				if (!fallen && !immunityActive && !rivalPhase && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, enemyX - otherCarImages[0].getWidth() / 2, enemyY + 2, otherCarImages[0].getWidth() - 6, otherCarImages[0].getHeight() - 4)) {
					// Touching the first cart outside the duel and without immunity sets hitCart 1
					// and a fall.
					hitCart = 1;
					fallen = true;
				} else if (!fallen && !immunityActive && !rivalPhase && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, enemyX2 - otherCarImages[0].getWidth() / 2, enemyY2 + 2, otherCarImages[0].getWidth() - 6, otherCarImages[0].getHeight() - 4)) {
					// Touching the second cart sets hitCart 3.
					hitCart = 3;
					fallen = true;
				} else if (!fallen && !finishCrossed && !immunityActive && rivalPhase && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, rivalX - rivalImages[0].getWidth() / 2, rivalY + 2, rivalImages[0].getWidth() - 6, rivalImages[0].getHeight() - 4)) {
					// In the duel, touching the rival before the finish also makes the player
					// fall.
					fallen = true;
				}
				if (fallen) {
					// Outside the duel the carts stop zigzagging, and the first cart is pushed up
					// 20 a frame. After a hit on the second cart, that cart is also parked below
					// at 384.
					if (!rivalPhase) {
						cartMovingLeft = false;
						cartMovingRight = false;
						secondCartMovingLeft = false;
						secondCartMovingRight = false;
						if (hitCart == 1 || hitCart == 2) {
							enemyY -= 20;
							if (enemyY + otherCarImages[0].getHeight() < 0) {
								enemyY += cartSpeed;
							}
						} else if (hitCart == 3) {
							enemyY -= 20;
							if (enemyY + otherCarImages[0].getHeight() < 0) {
								enemyY = -56;
							}
							enemyY2 = 384;
						}
					} else if (!finishCrossed) {
						// In the duel the rival is pushed up 10 a frame, no higher than -100.
						rivalMoving = true;
						rivalY -= 10;
						if (rivalY <= -100) {
							rivalY = -100;
						}
					}
					// A fall lasts 40 frames: speed 1 for the first 9 frames, then 0. At 40 the
					// carts zigzag again and the player stands at speed 0.
					crashTimer++;
					accelerating = false;
					if (crashTimer <= 9) {
						speed = 1;
					} else {
						speed = 0;
					}
					if (crashTimer >= 40) {
						if (!rivalPhase) {
							cartMovingLeft = true;
							secondCartMovingLeft = true;
							hitCart = 0;
						}
						speed = 0;
						crashTimer = 0;
						fallen = false;
						accelerating = false;
					}
				}
				// Fruit thrown by the rival hits the player
				if (MenuScreens.raceLevel == 3) {
					// Sub level 3: the rival's falling fruit is tested with the box of its own
					// kind.
					if (rivalPhase && !playerHit && rivalFruitKind == 0 && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, rivalFruitX - fruitImages[0].getWidth() / 2, rivalFruitY, fruitImages[0].getWidth() - 1, fruitImages[0].getHeight())) {
						playerHit = true;
					} else if (rivalPhase && !playerHit && rivalFruitKind == 1 && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, rivalFruitX - fruitImages[1].getWidth() / 2, rivalFruitY, fruitImages[1].getWidth() - 1, fruitImages[1].getHeight())) {
						playerHit = true;
					} else if (rivalPhase && !playerHit && rivalFruitKind == 2 && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, rivalFruitX - fruitImages[2].getWidth() / 2, rivalFruitY, fruitImages[2].getWidth() - 1, fruitImages[2].getHeight())) {
						playerHit = true;
					} else if (rivalPhase && !playerHit && rivalFruitKind == 3 && collides(playerX - playerImages[0].getWidth() / 2, playerY + 2, playerImages[0].getWidth() - 6, playerImages[0].getHeight() - 4, rivalFruitX - fruitImages[3].getWidth() / 2, rivalFruitY, fruitImages[3].getWidth() - 1, fruitImages[3].getHeight())) {
						playerHit = true;
					}
					if (playerHit) {
						crashTimer++;
						// Damage is taken only on the first frame of a hit. The hit lasts 10
						// frames, during which the player blinks.
						if (crashTimer == 1) {
							playerHealth -= 5;
						}
						if (playerHealth <= 2) { // Player lost
							setState(7);
						}
						if (crashTimer >= 10) {
							crashTimer = 0;
							playerHit = false;
						}
					}
				}
				// Fruit thrown by the player hits the rival
				if (MenuScreens.raceLevel == 3) {
					// A thrown fruit can only hit the rival while it is in flight (bonusDrop).
					if (rivalPhase && bonusDrop && !rivalHit && playerFruitKind == 0 && collides(rivalX - rivalImages[0].getWidth() / 2, rivalY + 2, rivalImages[0].getWidth() - 6, rivalImages[0].getHeight() - 4, playerFruitX - fruitImages[0].getWidth() / 2, playerFruitY, fruitImages[0].getWidth() - 1, fruitImages[0].getHeight())) {
						rivalHit = true;
					} else if (rivalPhase && bonusDrop && !rivalHit && playerFruitKind == 1 && collides(rivalX - rivalImages[0].getWidth() / 2, rivalY + 2, rivalImages[0].getWidth() - 6, rivalImages[0].getHeight() - 4, playerFruitX - fruitImages[1].getWidth() / 2, playerFruitY, fruitImages[1].getWidth() - 1, fruitImages[1].getHeight())) {
						rivalHit = true;
					} else if (rivalPhase && bonusDrop && !rivalHit && playerFruitKind == 2 && collides(rivalX - rivalImages[0].getWidth() / 2, rivalY + 2, rivalImages[0].getWidth() - 6, rivalImages[0].getHeight() - 4, playerFruitX - fruitImages[2].getWidth() / 2, playerFruitY, fruitImages[2].getWidth() - 1, fruitImages[2].getHeight())) {
						rivalHit = true;
					} else if (rivalPhase && bonusDrop && !rivalHit && playerFruitKind == 3 && collides(rivalX - rivalImages[0].getWidth() / 2, rivalY + 2, rivalImages[0].getWidth() - 6, rivalImages[0].getHeight() - 4, playerFruitX - fruitImages[3].getWidth() / 2, playerFruitY, fruitImages[3].getWidth() - 1, fruitImages[3].getHeight())) {
						rivalHit = true;
					}
					if (rivalHit) {
						crashTimer++;
						// Each hit takes 2 on its first frame. At 2 or below, while the player
						// still has more than 2, the player wins 500 points.
						if (crashTimer == 1) {
							rivalHealth -= 2;
						}
						if (rivalHealth <= 2 && playerHealth > 2) { // Player won
							score += 500;
							setState(8);
						}
						if (crashTimer >= 10) {
							crashTimer = 0;
							rivalHit = false;
						}
					}
				}
			} else if (MenuScreens.playerLevel == 2) {
				// Boat race frame. The river scrolls from right to left, and two copies of the
				// background and hoarding, 128 apart, fill the screen while bgOffset runs from 0
				// down to -127.
				graphics.setColor(255, 255, 255);
				graphics.fillRect(0, 0, 128, 128);
				graphics.drawImage(level2Background, bgOffset, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(level2Background, bgOffset + 128, 0, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(hoardingImage, bgOffset + 80, 20, Graphics.TOP | Graphics.LEFT);
				graphics.drawImage(hoardingImage, bgOffset + 128 + 80, 20, Graphics.TOP | Graphics.LEFT);

				// Draw finish line if visible
				if (finishY <= 1000) {
					// The finish line is drawn at x finishY once that is 1000 or less.
					graphics.drawImage(finishImage, finishY, 0, Graphics.TOP | Graphics.HCENTER);
				}

				// Handle background scrolling
				bgOffset -= boatSpeed;
				if (bgOffset <= -128) {
					bgOffset = 0;
				}

				// Handle finish line movement
				if (boatSpeed != 0 && !finishCrossed) {
					// The finish line only moves in once the player marker has reached 118. Near
					// the line (x below 220), the boat and rivalSpeed lose one step on each even
					// finishY while boatSpeed is above 2.
					if (playerMarkerX >= 118) {
						finishY -= boatSpeed;
					}
					if (finishY < 220 && finishY % 2 == 0 && boatSpeed > 2) {
						boatSpeed--;
						if (rivalSpeed > 0) {
							rivalSpeed--;
						}
					}
					// Every 60 pixels scrolled sets markerTick; at speed 8 that is every 8 frames.
					scrollAccum += boatSpeed;
				}
				if (scrollAccum >= 60) {
					markerTick = true;
					scrollAccum = 0;
				}

				// Pick the next obstacle
				if (obstacleTimer == 0) {
					// A new lane 0..3 and kind 0..4 are picked, and the arrow hint is armed again.
					rnd = null;
					rnd = new Random();
					obstacleLane = (byte) Math.abs(rnd.nextInt() % 4);
					obstacleKind = (byte) Math.abs(rnd.nextInt() % 5);
					arrowDone = false;
				}

				// The obstacle picture follows the kind: drum, wood or tube.
				if (obstacleKind == 0) {
					currentObstacle = drumImage;
				} else if (obstacleKind == 1) {
					currentObstacle = woodImage;
				} else if (obstacleKind == 2) {
					currentObstacle = drumImage;
				} else if (obstacleKind == 3) {
					currentObstacle = woodImage;
				} else if (obstacleKind == 4) {
					currentObstacle = tubeImage;
				}

				// Handle obstacle movement
				if (obstacleLane == 0) {
					// Lane n puts the obstacle at laneYStart plus 14 times n. Once it is more than
					// 128 pixels past the left edge it comes back on the right: at x 256 while the
					// player marker is at most 43, at 160 up to 89, and at 148 after that.
					obstacleTimer++;
					obstacleY = laneYStart;
					obstacleX -= boatSpeed;
					if (obstacleX < -128) {
						obstacleTimer = 0;
						if (playerMarkerX <= 43) {
							obstacleX = 256;
						} else if (playerMarkerX <= 89) {
							obstacleX = 160;
						} else {
							obstacleX = 148;
						}
					}
				} else if (obstacleLane == 1) {
					obstacleTimer++;
					obstacleY = laneYStart + 14;
					obstacleX -= boatSpeed;
					if (obstacleX < -128) {
						obstacleTimer = 0;
						if (playerMarkerX <= 43) {
							obstacleX = 256;
						} else if (playerMarkerX <= 89) {
							obstacleX = 160;
						} else {
							obstacleX = 148;
						}
					}
				} else if (obstacleLane == 2) {
					obstacleTimer++;
					obstacleY = laneYStart + 28;
					obstacleX -= boatSpeed;
					if (obstacleX < -128) {
						obstacleTimer = 0;
						if (playerMarkerX <= 43) {
							obstacleX = 256;
						} else if (playerMarkerX <= 89) {
							obstacleX = 160;
						} else {
							obstacleX = 148;
						}
					}
				} else if (obstacleLane == 3) {
					obstacleTimer++;
					obstacleY = laneYStart + 42;
					obstacleX -= boatSpeed;
					if (obstacleX < -128) {
						obstacleTimer = 0;
						if (playerMarkerX <= 43) {
							obstacleX = 256;
						} else if (playerMarkerX <= 89) {
							obstacleX = 160;
						} else {
							obstacleX = 148;
						}
					}
				}
				// The obstacle is hidden while the hit flash plays at its place.
				if (!obstacleHit) {
					graphics.drawImage(currentObstacle, obstacleX, obstacleY, Graphics.TOP | Graphics.HCENTER);
				}

				// Draw arrow sign
				if (!arrowDone && kaliaActive) {
					// For 20 frames after a new obstacle is picked, arrows at the right edge mark
					// its lane, wobbling between x 118 and 122.
					arrowTimer++;
					if (arrowTimer <= 20) {
						arrowY = obstacleY;
						graphics.drawImage(arrowsImage, arrowX, arrowY, Graphics.TOP | Graphics.RIGHT);
						arrowX++;
						if (arrowX >= 123) {
							arrowX = 118;
						}
					} else {
						arrowDone = true;
						arrowTimer = 0;
					}
				}

				// Handle rival boat movement
				kaliaTick++;
				// The active rival animates frames 0..2, one step every 4 ticks.
				if (kaliaActive) {
					graphics.drawImage(level2KaliaFrames[kaliaFrame], rivalBoatX, rivalBoatY, Graphics.TOP | Graphics.HCENTER);
					if (kaliaTick % 4 == 0) {
						kaliaFrame++;
						kaliaTick = 0;
						if (kaliaFrame > 2) {
							kaliaFrame = 0;
						}
					}
					// Until ready, the rival moves right 4 a frame to x 256, off the right edge,
					// and then starts choosing actions.
					if (rivalReady) {
						if (rivalStep == 0) {
							// A slow player (boatSpeed at most 2) makes the rival surge ahead;
							// otherwise the action is random.
							if (boatSpeed <= 2 && kaliaActive) {
								rivalAction = 2;
							} else {
								rnd = null;
								rnd = new Random();
								rivalAction = (byte) Math.abs(rnd.nextInt() % 4);
							}
						}
						// The rival keeps to the other half of the river
						if (playerBoatY > 58) {
							// A player below y 58 puts the rival at 45, and a player from 36 to 58
							// puts it at 79.
							rivalBoatY = 45;
						} else if (playerBoatY >= 36 && playerBoatY <= 58) {
							rivalBoatY = 79;
						}
						// Action 0 is allowed while the rival marker is at most 12 ahead and below
						// 118. With a slow player the rival moves right 4 per step within x
						// -38..166; otherwise it drops back left to -128. rivalAhead and userAhead
						// record which happened, for the markers.
						if (rivalAction == 0 && rivalBoatX > -128 && gapDistance <= 12 && rivalMarkerX < 118) {
							rivalMove = 4;
							rivalStep++;
							if (boatSpeed <= 2) {
								if (rivalBoatX >= -38 && rivalBoatX <= 166) {
									rivalBoatX += rivalMove;
									rivalAhead = true;
									userAhead = false;
									if (rivalBoatX >= 256) {
										rivalBoatX = 256;
										rivalStep = 0;
									}
								}
							} else {
								rivalBoatX -= rivalMove;
								rivalAhead = false;
								userAhead = true;
								if (rivalBoatX <= -128) {
									rivalStep = 0;
									rivalBoatX = -128;
								}
							}
						} else if (rivalAction == 1) {
							// Actions 1 and 3 wait 100 steps before a new choice.
							rivalStep++;
							if (rivalStep >= 100) {
								rivalStep = 0;
							}
						} else if (rivalAction == 2 && rivalBoatX < 256 && finishY >= 220) {
							// Action 2 runs right to 256, but only while the finish line is at 220
							// or further.
							rivalMove = 4;
							rivalStep++;
							rivalBoatX += rivalMove;
							rivalAhead = true;
							userAhead = false;
							if (rivalBoatX >= 256) {
								rivalStep = 0;
								rivalBoatX = 256;
							}
						} else if (rivalAction == 3) {
							rivalStep++;
							if (rivalStep >= 100) {
								rivalStep = 0;
							}
						}
					} else {
						rivalBoatX += rivalMove;
						if (rivalBoatX >= 256) {
							rivalBoatX = 256;
							rivalReady = true;
						}
					}
				} else {
					// An inactive rival idles, alternating frames 1 and 3 every 8 ticks.
					bheemTick++;
					graphics.drawImage(level2KaliaFrames[bheemFrame], rivalBoatX, rivalBoatY, Graphics.TOP | Graphics.HCENTER);
					if (bheemTick % 8 == 0) {
						bheemFrame += 2;
						bheemTick = 0;
						if (bheemFrame > 3) {
							bheemFrame = 1;
						}
					}
				}

				// Draw the player boat
				if (kaliaActive && boatPushing) {
					// Pushing uses frames 0..2. The active rival block above sets kaliaTick back
					// to 0 on its own multiples of 4, so the push frame steps on the same frames
					// as the rival's.
					graphics.drawImage(level2BheemImages[pushFrame], playerBoatX, playerBoatY, Graphics.TOP | Graphics.HCENTER);
					if (kaliaTick % 4 == 0) {
						pushFrame++;
						kaliaTick = 0;
						if (pushFrame > 2) {
							pushFrame = 0;
						}
					}
				} else if (obstacleHit) {
					// After hitting an obstacle the boat idles while bumpCount, raised once per
					// frame below, runs the flash.
					bheemTick++;
					graphics.drawImage(level2BheemImages[bheemFrame], playerBoatX, playerBoatY, Graphics.TOP | Graphics.HCENTER);
					if (bheemTick % 8 == 0) {
						bheemFrame += 2;
						bheemTick = 0;
						if (bheemFrame > 3) {
							bheemFrame = 1;
						}
					}
					// The hit flash lasts 8 frames. The obstacle is then removed and obstacleHits
					// counts one hit.
					if (bumpCount <= 4) {
						graphics.drawImage(hitImages[0], obstacleX, obstacleY, Graphics.VCENTER | Graphics.HCENTER);
					} else if (bumpCount <= 8) {
						graphics.drawImage(hitImages[1], obstacleX, obstacleY, Graphics.VCENTER | Graphics.HCENTER);
						if (bumpCount == 8) {
							obstacleX = -30;
							obstacleX2 = obstacleX;
							bumpCount = 0;
							obstacleHit = false;
							obstacleHits++;
						}
					}
				} else if (sinkingPhase) {
					// Sinking: the sink frames advance every 4 frames and the last one holds.
					// After 10 more steps on the last frame, about 52 frames in all, the lose
					// screen follows.
					sinkTimer++;
					graphics.drawImage(sinkImages[sinkFrame], playerBoatX, playerBoatY, Graphics.TOP | Graphics.HCENTER);
					graphics.drawImage(lifeImages[3], 29, 119, Graphics.TOP | Graphics.LEFT);
					if (sinkTimer % 4 == 0) {
						sinkFrame++;
						sinkTimer = 0;
						if (sinkFrame >= sinkImages.length) {
							boatSpeed = 0;
							sinkFrame = (byte) (sinkImages.length - 1);
							animTick++;
							if (animTick >= 10) {
								setState(7);
								sinkFrame = 0;
								sinkingPhase = false;
							}
						}
					}
				} else {
					// Normal ride: frames 1 and 3 alternate every 10 ticks.
					bheemTick++;
					graphics.drawImage(level2BheemImages[bheemFrame], playerBoatX, playerBoatY, Graphics.TOP | Graphics.HCENTER);
					if (bheemTick % 10 == 0) {
						bheemFrame += 2;
						bheemTick = 0;
						if (bheemFrame > 3) {
							bheemFrame = 1;
						}
					}
				}

				// Move the player boat up or down
				if (moveUp) {
					// Up or down starts a stopped boat at speed 1 and moves it 5 a frame. Up stops
					// at y 36, or just below the rival's hull when the rival is in the upper slot
					// and at least partly on screen.
					if (boatSpeed == 0) {
						boatSpeed = 1;
					}
					playerBoatY -= 5;
					if (rivalBoatY == 45 && rivalBoatX + level2KaliaFrames[0].getWidth() / 2 > 0 && rivalBoatX - level2KaliaFrames[0].getWidth() / 2 < 128) {
						if (playerBoatY <= rivalBoatY + level2KaliaFrames[0].getHeight() - 10) {
							playerBoatY = rivalBoatY + level2KaliaFrames[0].getHeight() - 10;
							moveUp = false;
						}
					} else if (playerBoatY <= 36) {
						playerBoatY = 36;
						moveUp = false;
					}
				}
				if (moveDown) {
					if (boatSpeed == 0) {
						boatSpeed = 1;
					}
					playerBoatY += 5;
					// Down stops at y 79, or 30 pixels above the rival when it sits in the lower
					// slot on screen.
					if (rivalBoatY == 79 && rivalBoatX + level2KaliaFrames[0].getWidth() / 2 > 0 && rivalBoatX - level2KaliaFrames[0].getWidth() / 2 < 128) {
						if (playerBoatY >= rivalBoatY - 30) {
							playerBoatY = rivalBoatY - 30;
							moveDown = false;
						}
					} else if (playerBoatY >= 79) {
						playerBoatY = 79;
						moveDown = false;
					}
				}

				// Second copy of the obstacle, drawn in front of the boat
				if (obstacleLane == 1) {
					// Only lanes 1..3 get the copy. It is drawn over the boat when the boat's top
					// plus 15 lies above the obstacle, so a lower obstacle appears in front of the
					// boat.
					obstacleY2 = obstacleY;
					obstacleX2 -= boatSpeed;
					if (obstacleX2 < -128) {
						obstacleX2 = obstacleX;
					}
				} else if (obstacleLane == 2) {
					obstacleY2 = obstacleY;
					obstacleX2 -= boatSpeed;
					if (obstacleX2 < -128) {
						obstacleX2 = obstacleX;
					}
				} else if (obstacleLane == 3) {
					obstacleY2 = obstacleY;
					obstacleX2 -= boatSpeed;
					if (obstacleX2 < -128) {
						obstacleX2 = obstacleX;
					}
				}
				if (!obstacleHit && playerBoatY + 15 < obstacleY2) {
					graphics.drawImage(currentObstacle, obstacleX2, obstacleY2, Graphics.TOP | Graphics.HCENTER);
				}

				// Handle race start countdown
				if (!raceStarted) {
					// Same countdown as the road race, but GO also wakes the rival with a step of
					// 4.
					countdown++;
				}
				graphics.setColor(255, 0, 0);
				if (countdown > 0 && countdown <= 10) {
					MenuScreens.fontRenderers[2].drawText(graphics, "GET", 98, 64, Graphics.TOP | Graphics.HCENTER, true);
				} else if (countdown > 0 && countdown <= 20) {
					MenuScreens.fontRenderers[2].drawText(graphics, "SET", 98, 64, Graphics.TOP | Graphics.HCENTER, true);
				} else if (countdown > 0 && countdown <= 30) {
					MenuScreens.fontRenderers[2].drawText(graphics, "GO", 98, 64, Graphics.TOP | Graphics.HCENTER, true);
					if (countdown == 30) {
						countdown = 0;
						raceStarted = true;
						timerTick = false;
						kaliaActive = true;
						rivalMove = 4;
					}
				}

				// Check who crossed the finish line
				if (rivalBoatX > finishY + 40 && !finishCrossed) {
					// Once the rival is past the line it scrolls back with the river, and the
					// player passing too then records a rival win. If the player passes first, it
					// is a player win.
					rivalBoatX -= boatSpeed;
					if (playerBoatX > finishY + 40) {
						finishCrossed = true;
						rivalWin = true;
					}
				} else if (playerBoatX > finishY + 40 && !finishCrossed) {
					finishCrossed = true;
					userWin = true;
				}
				// Both boats stop; after 20 frames the lose screen follows, or the win screen with
				// 1000 points.
				if (finishCrossed && rivalWin) {
					boatSpeed = 0;
					obstacleHit = false;
					kaliaCrash = false;
					boatPushing = false;
					kaliaActive = false;
					endTimer++;
					if (endTimer >= 20) {
						endTimer = 0;
						setState(7);
						finishCrossed = false;
						rivalWin = false;
					}
				} else if (finishCrossed && userWin) {
					boatSpeed = 0;
					obstacleHit = false;
					kaliaCrash = false;
					boatPushing = false;
					kaliaActive = false;
					endTimer++;
					if (endTimer >= 20) {
						endTimer = 0;
						score += 1000;
						setState(8);
						finishCrossed = false;
						userWin = false;
					}
				}

				// Draw HUD elements
				graphics.drawImage(level2Hud, 64, 128 - level2Hud.getHeight(), Graphics.TOP | Graphics.HCENTER);
				// Speed gauge, the same as in the road race, at x 69 and y 117.
				if (boatSpeed > 0) {
					graphics.setClip(69, 117, 23, 10);
					graphics.drawImage(speedImage, 69 - (23 * boatSpeed - 23), 117, Graphics.TOP | Graphics.LEFT);
				}
				graphics.setClip(0, 0, 128, 128);

				// Progress markers
				if (userAhead && boatSpeed > 2 && frameCounter % 10 == 0) {
					// On every 10th frame, while the player is ahead at speed above 2, the player
					// marker moves 2 and is not drawn that frame. The rival marker does the same
					// every 15th frame while the rival is ahead.
					playerMarkerX += 2;
				} else {
					graphics.drawImage(userPosImage, playerMarkerX, 106, Graphics.TOP | Graphics.HCENTER);
				}
				if (rivalAhead && frameCounter % 15 == 0) {
					rivalMarkerX += 2;
				} else {
					graphics.drawImage(enemyPosImage, rivalMarkerX, 104, Graphics.TOP | Graphics.HCENTER);
				}
				// The gap is only measured while the rival boat is to the right of the player.
				if (rivalBoatX > playerBoatX) {
					gapDistance = rivalMarkerX - playerMarkerX;
					if (gapDistance <= 0) {
						gapDistance = 0;
					}
				}
				// The rival marker is capped at 124. While the rival is ahead it may lead the
				// player marker by at most 8, and the player may lead by at most 8 in the same
				// way. The ahead flags are cleared here and set again by the rival's next step.
				if (rivalMarkerX >= 124) {
					rivalMarkerX = 124;
				} else {
					if (rivalAhead && rivalBoatX > 0) {
						if (playerMarkerX + 8 > 124) {
							if (rivalMarkerX >= 124) {
								rivalMarkerX = 124;
							}
						} else if (playerMarkerX < 124 && rivalMarkerX >= playerMarkerX + 8) {
							System.out.println(" INSIDE HERE ");
							rivalMarkerX = playerMarkerX + 8;
						}
						rivalAhead = false;
					} else if (userAhead && rivalBoatX < 128 && boatSpeed > 2) {
						if (rivalMarkerX + 8 > 124) {
							if (playerMarkerX >= 124) {
								playerMarkerX = 124;
							}
						} else if (rivalMarkerX < 124 && playerMarkerX >= rivalMarkerX + 8) {
							playerMarkerX = rivalMarkerX + 8;
						}
						userAhead = false;
					}
					// During a normal run the rival marker also creeps 1 pixel every 30 frames up
					// to speed 6, and every 25 frames above that.
					if (!obstacleHit && playerBoatX < finishY && kaliaActive) {
						rivalMarkerTimer++;
						if (boatSpeed <= 6 && rivalMarkerTimer >= 30) {
							rivalMarkerX++;
							rivalMarkerTimer = 0;
						} else if (boatSpeed <= 8 && rivalMarkerTimer >= 25) {
							rivalMarkerX++;
							rivalMarkerTimer = 0;
						}
					}
				}
				// Every 4 marker ticks move the player marker one pixel, which is 240 scrolled
				// pixels per marker pixel. At 108 the finish line is brought in to x 1000.
				if (markerTick) {
					if (playerMarkerX >= 124) {
						playerMarkerX = 124;
					} else {
						loadCounter++;
						if (loadCounter >= 4) {
							playerMarkerX++;
							loadCounter = 0;
						}
						if (playerMarkerX >= 108 && !finishShown) {
							finishY = 1000;
							finishShown = true;
						}
					}
					markerTick = false;
				}

				// Draw damage taken
				if (obstacleHits >= 2 && obstacleHits <= 3) {
					// Damage follows obstacleHits: 2-3, 4-5 and 6-7 hits show growing damage
					// pictures. From 8 the boat stops pushing, and 11 frames later sinking starts
					// and the count is cleared.
					graphics.drawImage(lifeImages[0], 30, 124, Graphics.TOP | Graphics.LEFT);
				} else if (obstacleHits >= 4 && obstacleHits <= 5) {
					graphics.drawImage(lifeImages[1], 30, 123, Graphics.TOP | Graphics.LEFT);
				} else if (obstacleHits >= 6 && obstacleHits <= 7) {
					graphics.drawImage(lifeImages[2], 29, 121, Graphics.TOP | Graphics.LEFT);
				} else if (obstacleHits >= 8) {
					sinkTimer++;
					graphics.drawImage(lifeImages[3], 29, 119, Graphics.TOP | Graphics.LEFT);
					boatPushing = false;
					if (sinkTimer > 10) {
						sinkTimer = 0;
						sinkingPhase = true;
						obstacleHits = 0;
					}
				}

				// Obstacle collisions
				if (!obstacleHit && obstacleKind == 0 && obstacleLane == 0 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					// The boat box starts 30 pixels left of the boat's centre and 14 pixels below
					// its top. Drums and wood use trimmed boxes, tubes nearly their full size. The
					// lane tests all repeat the same box, since obstacleY already holds the lane's
					// y.
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 0 && obstacleLane == 1 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 0 && obstacleLane == 2 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 0 && obstacleLane == 3 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 2 && obstacleLane == 0 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 2 && obstacleLane == 1 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 2 && obstacleLane == 2 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 2 && obstacleLane == 3 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 11, obstacleY, drumImage.getWidth() - 6, drumImage.getHeight() - 6)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 1 && obstacleLane == 0 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 1 && obstacleLane == 1 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 1 && obstacleLane == 2 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 1 && obstacleLane == 3 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 3 && obstacleLane == 0 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 3 && obstacleLane == 1 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 3 && obstacleLane == 2 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 3 && obstacleLane == 3 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - 10, obstacleY + 1, woodImage.getWidth() - 6, woodImage.getHeight() - 9)) {
					obstacleHit = true;
				} else if (!obstacleHit && obstacleKind == 4 && obstacleLane == 0 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - tubeImage.getWidth() / 2, obstacleY, tubeImage.getWidth() - 1, tubeImage.getHeight() - 2)) {
					tubeHit = true;
				} else if (!obstacleHit && obstacleKind == 4 && obstacleLane == 1 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - tubeImage.getWidth() / 2, obstacleY, tubeImage.getWidth() - 1, tubeImage.getHeight() - 2)) {
					tubeHit = true;
				} else if (!obstacleHit && obstacleKind == 4 && obstacleLane == 2 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - tubeImage.getWidth() / 2, obstacleY, tubeImage.getWidth() - 1, tubeImage.getHeight() - 2)) {
					tubeHit = true;
				} else if (!obstacleHit && obstacleKind == 4 && obstacleLane == 3 && collides(playerBoatX - 30, playerBoatY + 14, level2BheemImages[0].getWidth() - 26, level2BheemImages[0].getHeight() - 28, obstacleX - tubeImage.getWidth() / 2, obstacleY, tubeImage.getWidth() - 1, tubeImage.getHeight() - 2)) {
					tubeHit = true;
				}
				if (obstacleHit) {
					// An obstacle hit stops the boat on every frame until the flash ends.
					boatSpeed = 0;
					boatPushing = false;
					bumpCount++;
				} else if (tubeHit) {
					// A tube gives points and repairs the boat
					bonusPosX = obstacleX;
					// A tube adds 100 points, clears the damage count and removes the tube; the
					// 100 then floats up from its place.
					bonusPosY = obstacleY;
					score += 100;
					tubeHit = false;
					obstacleHits = 0;
					obstacleX = -30;
					obstacleX2 = obstacleX;
					bonusDrop = true;
				}
				if (bonusDrop) {
					graphics.setClip(bonusPosX - 20, bonusPosY + 1, 7, 7);
					graphics.drawImage(numbersImage, bonusPosX - 20, bonusPosY + 1, Graphics.TOP | Graphics.LEFT);
					graphics.setClip(0, 0, 128, 128);
					MenuScreens.fontRenderers[3].drawText(graphics, "100", bonusPosX, bonusPosY, Graphics.TOP | Graphics.HCENTER, true);
					// The floating 100 rises 5 a frame and disappears at the top.
					bonusPosY -= 5;
					if (bonusPosY < 0) {
						bonusDrop = false;
						bonusPosX = 0;
						bonusPosY = 0;
					}
				}
				// Collision between the two boats
				if (!kaliaCrash && collides(playerBoatX - level2BheemImages[0].getWidth() / 2 + 5, playerBoatY + 10, level2BheemImages[0].getWidth() - 10, level2BheemImages[0].getHeight() - 20, rivalBoatX - level2KaliaFrames[0].getWidth() / 2 + 10, rivalBoatY + 10, level2KaliaFrames[0].getWidth() - 10, level2KaliaFrames[0].getHeight() - 20)) {
					// When the boats touch, the player stops and the rival goes idle. A later
					// right, up or down press wakes the rival again.
					kaliaCrash = true;
				}
				if (kaliaCrash) {
					boatSpeed = 0;
					kaliaActive = false;
					boatPushing = false;
					kaliaCrash = false;
				}
			}
			break;
		case 4:
			// Pause menu with RESUME, NEW GAME and MAIN MENU.
			graphics.drawImage(MenuScreens.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);
			MenuScreens.drawMenu(graphics, menuItems);
			break;
		case 5:
			break;
		case 6:
			// The game over picture loaded by loadImages for state 6.
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 128, 128);
			graphics.drawImage(gameOverImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			break;
		case 7:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 128, 128);
			graphics.drawImage(MenuScreens.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			// Draw appropriate failure message based on player level
			if (MenuScreens.playerLevel == 1) {
				// Lose message: 1..3 by sub level when time remained, and 5 when time ran out. The
				// boat race uses 4.
				if (MenuScreens.raceLevel == 1 && timeLeft > 0) {
					MenuScreens.drawLoseMessage(graphics, 1);
				} else if (MenuScreens.raceLevel == 2 && timeLeft > 0) {
					MenuScreens.drawLoseMessage(graphics, 2);
				} else if (MenuScreens.raceLevel == 3 && timeLeft > 0) {
					MenuScreens.drawLoseMessage(graphics, 3);
				} else if (timeLeft <= 0) {
					MenuScreens.drawLoseMessage(graphics, 5);
				}
			} else if (MenuScreens.playerLevel == 2) {
				MenuScreens.drawLoseMessage(graphics, 4);
			}

			// Restore saved score if needed
			if (restoreScore) {
				// While restoreScore is set, the score banked at the last road win replaces the
				// current score on every frame of this screen.
				score = savedScore;
			}

			MenuScreens.fontRenderers[0].drawText(graphics, "SCORE : " + score, 64, 93, Graphics.TOP | Graphics.HCENTER, true);

			// Soft key labels for the two keys handled in update's state 7.
			MenuScreens.drawLeftSoftKey(graphics, "RESTART");
			MenuScreens.drawRightSoftKey(graphics, "NEXT");
			break;
		case 8:
			graphics.setColor(255, 255, 255);
			graphics.fillRect(0, 0, 128, 128);
			graphics.drawImage(MenuScreens.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			// Draw appropriate victory message based on player level
			if (MenuScreens.playerLevel == 1) {
				// Win message by sub level, or 4 for the boat race.
				if (MenuScreens.raceLevel == 1) {
					MenuScreens.drawVictoryMessage(graphics, 1);
				} else if (MenuScreens.raceLevel == 2) {
					MenuScreens.drawVictoryMessage(graphics, 2);
				} else if (MenuScreens.raceLevel == 3) {
					MenuScreens.drawVictoryMessage(graphics, 3);
				}
			} else if (MenuScreens.playerLevel == 2) {
				MenuScreens.drawVictoryMessage(graphics, 4);
			}

			MenuScreens.fontRenderers[0].drawText(graphics, "SCORE : " + score, 64, 93, Graphics.TOP | Graphics.HCENTER, true);
			MenuScreens.drawRightSoftKey(graphics, "NEXT");
			break;
		case 10:
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, 128, 128);
			graphics.drawImage(MenuScreens.menuBackground, 0, 0, Graphics.TOP | Graphics.LEFT);

			MenuScreens.fontRenderers[1].drawText(graphics, "SUB LEVEL", 64, 17, Graphics.TOP | Graphics.HCENTER, true);

			// Draw selection boxes
			graphics.setColor(118, 93, 4);
			// The selection boxes follow the two sliding rows. The sub level list only appears
			// once the top row reaches 35.
			graphics.fillRect(10, rowBullY - 4, 102, 15);
			graphics.fillRect(10, (rowBoatY - 4) + 25, 102, 15);

			MenuScreens.fontRenderers[1].drawText(graphics, "BULL RACE", 64, rowBullY, Graphics.TOP | Graphics.HCENTER, true);
			MenuScreens.fontRenderers[2].drawText(graphics, "BOAT RACE", 64, rowBoatY + 25, Graphics.TOP | Graphics.HCENTER, true);

			// Slide the rows apart
			rowBullY -= 2;
			// The rows slide 2 pixels a frame. From 54 the top row stops at 35 after 10 frames,
			// and the bottom row at 75 after 11.
			rowBoatY += 2;
			if (rowBullY <= 35) {
				rowBullY = 35;
				MenuScreens.drawMenu(graphics, subLevelNames);
			}
			if (rowBoatY >= 75) {
				rowBoatY = 75;
			}
			break;
		default:
			break;
		}
	}

	// Collision detection
	private static boolean collides(int ax, int ay, int aw, int ah, int bx, int by, int bw, int bh) {
		// Axis-aligned box test with the edges included, so boxes that only touch count as
		// overlapping. For box a at x 0 with width 10 and box b at x 10, 0 + 10 >= 10 holds.
		return ax + aw >= bx && ax <= bx + bw && ay + ah >= by && ay <= by + bh;
	}

	// Set screen state
	public static final void setState(int state) {
		// Values outside 0..11 leave screenState unchanged. screenState is static and loadImages
		// reads it, so call setState before loadImages when the images must change.
		switch (state) {
		case 0:
			screenState = 0;
			break;
		case 1:
			screenState = 1;
			break;
		case 2:
			screenState = 2;
			break;
		case 3:
			screenState = 3;
			break;
		case 4:
			screenState = 4;
			break;
		case 5:
			screenState = 5;
			break;
		case 6:
			screenState = 6;
			break;
		case 7:
			screenState = 7;
			break;
		case 8:
			screenState = 8;
			break;
		case 9:
			screenState = 9;
			break;
		case 10:
			screenState = 10;
			break;
		case 11:
			screenState = 11;
			break;
		}
	}
}
