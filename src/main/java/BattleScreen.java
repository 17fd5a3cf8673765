/*
 * Runs the battle screen of a turn-based grid shooting game on a MIDP canvas. It covers ship
 * deployment, the player's and the opponent's firing turns, and the win or loss panels, all
 * switched by the int field state. Each call to update advances one tick of the timers, animations
 * and cursor motion, renderFrame draws the current state, and keyPressed and keyReleased feed
 * input between ticks. Shot outcomes are deferred: a shot calls showMessage with an ACTION_ code,
 * the message bar slides up, holds and slides down, and only then does handleAction change state.
 * handleAction may in turn schedule a screen flash, whose midpoint and end call flashAction to
 * swap turns. setScenario must be called before the first update or renderFrame, and loadImages
 * before drawing.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScreen extends LoopCanvas
{
    private BattleShips game = null;
    private Resources resources = null;
    /**
     * Deployment hints drawn under the ship name, indexed by ShipType type, so there is one entry
     * for each of the six types whose sprites loadImages loads.
     */
    private String[] tips = new String[]
    {
        "Penguins love walking, place these guys on land.",
        "Skating penguins need room to perform so place them on land.",
        "Splash loves to swim, place him in water",
        "Puddle also loves swimming, place him in water.",
        "Yar, these be fishing penguins",
        "Place the pengiun cottage on land."
    };
    /**
     * One of these is picked by randomIndex when a classic-mode player shot hits without sinking
     * the ship.
     */
    private static final String[] hitMessages = new String[]
    {
        "Yaaaay, a Hit!",
        "Good Shot!",
        "Great Shooting!!",
        "Nice One!!",
        "Enemy Hit! Yippee!",
        "Got one! Woohoo!!",
    };
    /**
     * One of these is picked by randomIndex when a classic-mode player shot misses.
     */
    private static final String[] missMessages = new String[]
    {
        "Oh no, you missed!",
        "You missed!! Boo hoo!!",
        "Bad luck, you missed!!",
        "Woops! You Missed!!",
        "Oh dear!",
        "Boo hoo, you missed!!",
        "Awwww, you missed!",
        "Missed!",
    };
    private static final String[] declarations = new String[]
    {
        "GAME_INSTRUCTIONS",
        "GAME_DEPLOYMENT_INFO",
        "GAME_DEPLOYMENT_POSITION",
        "GAME_DEPLOYED",
        "GAME_PLAY_P1_TARGET",
        "GAME_PLAY_P1_FIRE",
        "GAME_PLAY_P1_WIN",
        "GAME_PLAY_P2_TARGET",
        "GAME_PLAY_P2_FIRE",
        "GAME_PLAY_P2_WIN",
        "GAME_PROMPT_LEAVE_BT_GAME",
        "GAME_BT_DISCONNECTED",
        "GAME_SHIP_STATS",
        "GAME_PLAY_P1_FIRE_SALVO",
        "GAME_PLAY_P2_FIRE_SALVO",
        "GAME_PLAY_P1_SALVO_FINISHED",
        "GAME_PLAY_P2_SALVO_FINISHED",
        "GAME_SCENARIO_BRIEFING"
    };
    /**
     * Screen states. renderFrame, update and keyPressed all branch on them. The enemy-side group
     * (ENEMY_TURN, ENEMY_AIM, SALVO_ENEMY, TRANSITION_ENEMY) makes renderFrame use enemyViewX/Y,
     * the player's grid and the enemy header bar.
     */
    private static final int STATE_INTRO                  = 0;
    private static final int STATE_DEPLOY                 = 1;
    private static final int STATE_DEPLOY_AIM             = 2;
    private static final int STATE_DEPLOYED               = 3;
    private static final int STATE_AIM                    = 4;
    private static final int STATE_FIRING                 = 5;
    private static final int STATE_WIN                    = 6;
    private static final int STATE_ENEMY_TURN             = 7;
    private static final int STATE_ENEMY_AIM              = 8;
    private static final int STATE_LOSE                   = 9;
    private static final int STATE_CONFIRM                = 10;
    private static final int STATE_WAIT                   = 11;
    private static final int STATE_INFO                   = 12;
    private static final int STATE_SALVO_PLAYER           = 13;
    private static final int STATE_SALVO_ENEMY            = 14;
    private static final int STATE_TRANSITION             = 15;
    private static final int STATE_TRANSITION_ENEMY       = 16;
    private static final int STATE_BRIEFING               = 17;
    /**
     * Selects which cursor resetCursor clears; MODE_NONE also makes drawPlacedShips draw the
     * normal penguin sprites instead of the bomb sprites.
     */
    private static final int MODE_NONE                    = -1;
    private static final int MODE_SHIP                    = 1;
    private static final int MODE_TARGET                  = 2;
    /**
     * Values of cursorStep. AUTO moves the player cursor 5 px per tick toward the next cell. LINE
     * walks the opponent's target cursor toward the cell planned by cursor.
     */
    private static final int DISABLE_CURSOR_MOVE          = 0;
    private static final int CURSOR_MOVE_AUTO             = 1;
    private static final int CURSOR_MOVE_LINE             = 2;
    /**
     * The message bar cycles HIDDEN_WAIT, APPEAR, SHOW, DISAPPEAR and back to HIDDEN_WAIT; only
     * the return to HIDDEN_WAIT runs the pending action.
     */
    private static final int MSG_PHASE_HIDDEN_WAIT        = 0;
    private static final int MSG_PHASE_APPEAR             = 1;
    private static final int MSG_PHASE_SHOW               = 2;
    private static final int MSG_PHASE_DISAPPEAR          = 3;
    /**
     * Deferred actions held in messageNext and run by handleAction once the message bar has gone.
     * Codes that have no case there, such as the two salvo aim codes, leave the state unchanged,
     * so aiming simply continues.
     */
    private static final int ACTION_NEXT_SHIP             = 1;
    private static final int ACTION_DEPLOYED              = 2;
    private static final int ACTION_PLAYER_HIT            = 3;
    private static final int ACTION_PLAYER_MISSED         = 4;
    private static final int ACTION_ENEMY_HIT             = 5;
    private static final int ACTION_ENEMY_MISSED          = 6;
    private static final int ACTION_PLAYER_SALVO_AIM      = 7;
    private static final int ACTION_FIRE_SALVO_PLAYER     = 8;
    private static final int ACTION_PLAYER_SALVO_FIRED    = 9;
    private static final int ACTION_ENEMY_SALVO_AIM       = 10;
    private static final int ACTION_FIRE_SALVO_ENEMY      = 11;
    private static final int ACTION_ENEMY_SALVO_FIRED     = 12;
    /**
     * Values of flashNext, telling flashAction whose turn starts when the flash covers the screen.
     */
    private static final int FLASH_TO_PLAYER              = 1;
    private static final int FLASH_TO_ENEMY               = 2;
    /**
     * Length of the turn-change flash in update ticks. flashAction runs when the countdown reaches
     * 7 and again when it reaches 0.
     */
    private static final int FLASH_TIME                   = 14;
    /**
     * Ticks of board shake after a hit. renderFrame moves the board 2 px left or right on
     * alternate frames and counts this down.
     */
    private static final int SHAKE_SCREEN                 = 8;
    /**
     * Frame count passed to every explosion AnimatedSprite.
     */
    private static final int EFFECT_FRAMES                = 7;
    /**
     * Pixels the message bar moves per tick, so covering MSG_OFFSET_Y of 30 takes 5 ticks each
     * way.
     */
    private static final int MSG_SPEED                    = 6;
    private static final int MSG_OFFSET_Y                 = 30;
    /**
     * Used as the message width, which puts messageX at screenWidth - 130.
     */
    private static final int MSG_FALLBACK_WIDTH           = 130;
    /**
     * Screen margin of the board's top-left corner; the scroll offsets in ownViewX/Y or
     * enemyViewX/Y are added to it.
     */
    private static final int GRID_X                       = 5;
    private static final int GRID_Y                       = 22;
    private Image[] penguinImages;
    private Image[] bombImages;
    private Image[] headerImages;
    private Image islandImage;
    private Image island2Image;
    private Image coastImage;
    private Image barImage;
    private Image enemyBarImage;
    private Image meshImage;
    private Image targetImage;
    private Image explosionSplashImage;
    private Image explosionGroundImage;
    private Image fadeImage;
    private Image statsImage;
    private Image statsBarImage;
    private Image cursorOkImage;
    private Image cursorErrorImage;
    private Image boxOkImage;
    private Image boxErrorImage;
    private Image boxClearedImage;
    private Image boxTargetImage;
    private Image deployMsgImage;
    private Image deployEndMsgImage;
    private Image victoryImage;
    private Image defeatedImage;
    private Image briefingImage;
    private Image arrowLeftImage;
    private Image arrowRightImage;
    /**
     * Set by drawWrappedText when its last drawn line passed the panel bottom; only then does the
     * down key scroll the briefing further.
     */
    private boolean textOverflow;
    /**
     * Number of wrapped lines drawWrappedText skips from the top.
     */
    private int textScroll;
    private int screenWidth;
    private int screenHeight;
    private int boardOffsetX;
    private int boardOffsetY;
    /**
     * Shared by both cursors, so resetCursor on either mode stops whichever cursor is moving.
     */
    private int cursorStep;
    /**
     * Cell of the player's cursor; keyPressed keeps the row in 0..11 and the column in 0..9.
     */
    private int cursorRow;
    private int cursorCol;
    /**
     * Pixels moved in the current cell step; one cell is 25 px, so a step takes 5 ticks at 5 px.
     */
    private int moveDistance;
    /**
     * Cursor pixel position inside the board; it equals cell * 25 whenever the cursor is at rest.
     */
    private int cursorPixelX;
    private int cursorPixelY;
    private int moveDX;
    private int moveDY;
    /**
     * Scroll offset of the board while the player's side is shown, kept between the clamp limit
     * and 0 by computePlayerView.
     */
    private int ownViewX;
    private int ownViewY;
    /**
     * Cell of the opponent's target cursor, walked one cell at a time toward
     * cursor.targetRow/targetColumn.
     */
    private int targetRow;
    private int targetCol;
    private int targetMoveDistance;
    /**
     * Pixel position of the opponent's target cursor; it equals cell * 25 between steps.
     */
    private int aimViewX;
    private int aimViewY;
    private int targetDX;
    private int targetDY;
    /**
     * Board scroll offset used in the enemy-side states.
     */
    private int enemyViewX;
    private int enemyViewY;
    private int state;
    /**
     * State restored when the Info panel is closed.
     */
    private int previousState;
    private int messagePhase;
    private int messageX;
    private int messageY;
    private int messageSpeed;
    private int messageHold;
    private int messageMaxY;
    private int messageWidth;
    private String messageText;
    private int flashTimer;
    private int shakeTimer;
    /**
     * Shot and hit tallies drawn in the header bar; they are reset only by reset.
     */
    private int playerHits;
    private int playerShots;
    private int enemyHits;
    private int enemyShots;
    /**
     * Shots still to take this turn. It starts at the number of ships afloat on the other side. In
     * salvo mode it counts down as shots are queued; in classic mode playerShotDone and
     * enemyShotDone decrement it.
     */
    private int shotsLeft;
    /**
     * Index of the player ship being deployed.
     */
    private int shipIndex;
    private int shipRotation;
    /**
     * When true, Continue on the briefing goes straight to the deployed panel instead of the
     * intro.
     */
    private boolean fromMenu;
    /**
     * Chooses which fleet drawFleetStats shows; left and right keys toggle it in the Info panel.
     */
    private boolean showEnemyStats;
    /**
     * Explosion sprites for the current turn. In salvo mode element i belongs to queued shot i,
     * because sprites are added in firing order and the vector is cleared at each turn start.
     */
    private Vector effects;
    /**
     * Queued shot the salvo pan is heading to or resolving next.
     */
    private int salvoIndex;
    private Scenario scenario;
    /**
     * Set by a sinking shot to freeze cursor and salvo panning. It is cleared at the end of the
     * next update, or of the current one when it is set during update.
     */
    private boolean hitPause;
    private int frameCount;
    /**
     * When true, effects sit exactly on the cell corner; when false they are shifted 7 px up and
     * left.
     */
    private boolean effectOffset;
    /**
     * Random index into headerImages, chosen for each new ship to deploy.
     */
    private int headerIndex;
    /**
     * Action code handleAction runs when the current message bar has slid away.
     */
    private int messageNext;
    /**
     * Flash mode handed to flashAction at the midpoint and at the end of the flash.
     */
    private int flashNext;
    /**
     * Effect kinds for addEffect; any value other than HIT or SPLASH draws the ground explosion.
     */
    private static int EFFECT_HIT = 0;
    private static int EFFECT_SPLASH = 1;
    private static int EFFECT_THUMP = 2;
    /**
     * True while a view pan set up by startView is running. startView ignores new requests while
     * it is set, so callers clear it first to force a new pan.
     */
    private boolean salvoActive;
    /**
     * Pan state: start offset, target offset, per-step delta in hundredths of a pixel, and the
     * step counter. update uses these to move ownViewX/Y or enemyViewX/Y in 10 steps.
     */
    public int startViewX;
    public int startViewY;
    public int targetViewX;
    public int targetViewY;
    public int viewDeltaX;
    public int viewDeltaY;
    public int viewStep;
    /**
     * True while a direction key is held, so the auto move carries on past each cell.
     */
    public boolean keyHeld;
    private Random random = new Random();
    private boolean lastWasHit = false;
    /**
     * Chooses the opponent's target cells through reset, planShot, targetRow and targetColumn.
     */
    public TargetCursor cursor;
    /**
     * Ship being deployed; renderFrame and drawPanel read its type in the deploy states, so it
     * must be set before those states start.
     */
    private ShipType currentShip;
    
    /**
     * Also builds a new TargetCursor over the given scenario, so the opponent's aiming always
     * works on the current scenario.
     */
    public final void setScenario( Scenario scenario )
    {
        this.scenario = scenario;
        cursor = new TargetCursor(scenario);
    }
    
    public final void setFromMenu( boolean fromMenu )
    {
        this.fromMenu = fromMenu;
    }
    
    /**
     * Starts in the intro state with no scenario and no images. The width and height given here
     * are replaced on each renderFrame call.
     */
    public BattleScreen( BattleShips game, Resources resources, int width, int height ) 
    {
        super();
        String[] elfTips = new String[]
        {
            "Elves like walking on land",
            "Zzzzzz.... Place these sleeping elves on land.",
            "Splash loves to swim, place him in water",
            "Puddle also loves swimming, place him in water.",
            "Yar! These be fishing elves",
            "Place the elf cottage on land."
        };
        state = STATE_INTRO;
        previousState = STATE_INTRO;
        showEnemyStats = true;
        penguinImages = new Image[6];
        bombImages = new Image[6];
        headerImages = new Image[2];
        textOverflow = false;
        textScroll = 0;
        boardOffsetX = GRID_X;
        boardOffsetY = GRID_Y;
        messageMaxY = MSG_OFFSET_Y;
        messageWidth = MSG_FALLBACK_WIDTH;
        messageSpeed = MSG_SPEED;
        shotsLeft = 1;
        effects = new Vector();
        salvoIndex = 0;
        scenario = null;
        hitPause = false;
        effectOffset = true;
        messageNext = -1;
        salvoActive = false;
        keyHeld = false;
        messageHold = 0;
        messageY = 0;
        messageX = 0;
        messageText = "";
        shakeTimer = 0;
        // Full-screen mode gives the board the whole display, which the view clamping in
        // computePlayerView and startView assumes.
        setFullScreenMode(true);
        this.game = game;
        this.resources = resources;
        screenWidth = width;
        screenHeight = height;
    }
    
    /**
     * Starts a new game from the intro panel.
     */
    public final void reset()
    {
        reset( false );
    }
    
    /**
     * Clears the message bar, the flash, both cursors, the tallies and deployment progress. With
     * resume it starts at the briefing; clearing fromMenu makes Continue on that briefing go on to
     * the intro.
     */
    public final void reset( boolean resume )
    {
        messagePhase = MSG_PHASE_HIDDEN_WAIT;
        messageNext = 0;
        messageHold = 0;
        messageY = 0;
        messageX = 0;
        flashTimer = 0;
        fromMenu = false;
        
        resetCursor( MODE_SHIP );
        resetCursor( MODE_TARGET );
        
        if ( resume )
            state = STATE_BRIEFING;
        else
            state = STATE_INTRO;
        frameCount = 0;
        playerHits = 0;
        playerShots = 0;
        enemyHits = 0;
        enemyShots = 0;
        shipRotation = 0;
        currentShip = null;
        shipIndex = 0;
    }
    
    /**
     * With resume, shows the briefing and sets fromMenu so that Continue skips deployment.
     * Otherwise it stops the sound and goes straight to the deployed panel.
     */
    public final void startBriefing( boolean resume )
    {
        if ( resume )
        {
            state = STATE_BRIEFING;
            fromMenu = true;
        }
        else
        {
            resources.soundPlayer.stop();
            state = STATE_DEPLOYED;
        }
    }
    
    /**
     * Puts the chosen cursor at cell (0,0) with zero scroll. Either branch leaves cursorStep at
     * DISABLE_CURSOR_MOVE, which stops both cursors.
     */
    private void resetCursor( int mode )
    {
        if ( mode == MODE_TARGET )
        {
            targetCol = 0;
            targetRow = 0;
            aimViewX = targetCol * 25;
            aimViewY = targetRow * 25;
            targetMoveDistance = 0;
            targetDY = 0;
            targetDX = 0;
            enemyViewX = 0;
            enemyViewY = 0;
        }
        else
        {
            cursorCol = 0;
            cursorRow = 0;
            cursorPixelX = cursorCol * 25;
            cursorPixelY = cursorRow * 25;
            moveDistance = 0;
            moveDY = 0;
            moveDX = 0;
            ownViewX = 0;
            ownViewY = 0;
            // Cleared so that an auto move does not carry on from a key held before the reset.
            keyHeld = false;
        }
        cursorStep = DISABLE_CURSOR_MOVE;
    }
    
    /**
     * Begins a player turn. It clears the shots the player queued last turn, drops old effects and
     * sets the salvo size to the enemy ships afloat; for example, 3 afloat gives 3 shots to queue.
     */
    private void startPlayerTurn()
    {
        scenario.clearShotsAtEnemy();
        effects.removeAllElements();
        shotsLeft = scenario.countEnemyShipsAfloat();
        // Checked here as well as after each shot, so a turn never starts against a fleet that has
        // already sunk.
        if ( scenario.allEnemyShipsSunk() )
        {
            state = STATE_WIN;
            resources.playSound( "finale_win" );
        }
        else
        {
            state = STATE_AIM;
            cursorStep = DISABLE_CURSOR_MOVE;
            // A zero distance makes the next arrow key start a fresh 25 px step.
            moveDistance = 0;
        }
    }
    
    /**
     * Used after a classic-mode hit that did not win, so the player keeps the turn and goes back
     * to aiming.
     */
    private void playerShotDone()
    {
        shotsLeft--;
        effects.removeAllElements();
        state = STATE_AIM;
        cursorStep = DISABLE_CURSOR_MOVE;
        moveDistance = 0;
    }
    
    /**
     * Called twice per turn change. At the flash midpoint (flashFinished false) it clears the
     * opponent's queue and sets its shot count. At the flash end it checks for defeat or starts
     * the target cursor walking.
     */
    private void startEnemyTurn( boolean flashFinished )
    {
        if ( !flashFinished )
        {
            scenario.clearShotsAtPlayer();
            effects.removeAllElements();
            shotsLeft = scenario.countPlayerShipsAfloat();
            state = STATE_ENEMY_TURN;
        }
        else
        {
            if ( scenario.allPlayerShipsSunk() )
            {
                state = STATE_LOSE;
                resources.playSound( "finale_lose" );
            }
            else
            {
                // planShot fills cursor.targetRow/targetColumn. A LINE step with
                // targetMoveDistance already at 25 makes the next updateCursor choose the first
                // direction at once instead of moving.
                cursor.reset();
                cursor.planShot();
                cursorStep = CURSOR_MOVE_LINE;
                targetMoveDistance = 25;
            }
        }
    }
    
    /**
     * Used after an opponent hit that did not win, so the opponent keeps the turn and walks to its
     * next planned cell.
     */
    private void enemyShotDone()
    {
        shotsLeft--;
        effects.removeAllElements();
        state = STATE_ENEMY_TURN;
        
        cursor.planShot();
        
        cursorStep = CURSOR_MOVE_LINE;
        targetMoveDistance = 25;
    }
    
    /**
     * loadImage catches its own errors and returns null, so a missing file leaves just that field
     * null. The outer catch ends loading only on other exceptions, skipping every image after that
     * point.
     */
    public final void loadImages()
    {
        try
        { 
            coastImage = loadImage( "/coast.png" );
            islandImage = loadImage( "/island.png" );
            island2Image = loadImage( "/island2.png" );
            barImage = loadImage( "/bar.png" );
            enemyBarImage = loadImage( "/enemy_bar.png" );
            
            // Six ship types, each with a normal sprite and a bomb sprite, named from ShipType's
            // tables.
            for ( int i = 0; i < 6; i++ )
            {
                penguinImages[i] = loadImage( "/p_" + ShipType.spriteNames[i] + ".png" );
                bombImages[i] = loadImage( "/b_" + ShipType.soundNames[i] + ".png" );
            }
            
            for ( int i = 0; i < headerImages.length; i++ )
            {
                headerImages[i] = loadImage( "/header_" + i + ".png" );
            }
            
            meshImage = loadImage( "/mesh.png" );
            explosionSplashImage = loadImage( "/explosion_splash.png" );
            explosionGroundImage = loadImage( "/explosion_splash_ground.png" );
            cursorOkImage = loadImage( "/cursor_ok.png" );
            cursorErrorImage = loadImage( "/cursor_error.png" );
            boxOkImage = loadImage( "/box_ok.png" );
            boxErrorImage = loadImage( "/box_error.png" );
            boxClearedImage = loadImage( "/box_cleared.png" );
            boxTargetImage = loadImage( "/box_target.png" );
            fadeImage = loadImage( "/fade.png" );
            targetImage = loadImage( "/target.png" );
            statsImage = loadImage( "/stats.png" );
            statsBarImage = loadImage( "/stats_bar.png" );
            victoryImage = loadImage( "/victory.png" );
            defeatedImage = loadImage( "/defeated.png" );
            deployMsgImage = loadImage( "/deploy_msg.png" );
            deployEndMsgImage = loadImage( "/deploy_end_msg.png" );
            briefingImage = loadImage( "/briefing.png" );
            arrowLeftImage = loadImage( "/arrow_left.png" );
            arrowRightImage = loadImage( "/arrow_right.png" );
        }
        catch ( Exception ex )
        {
            return;
        }
    }
    
    /**
     * Returns null and prints the file name when Image.createImage throws, instead of passing the
     * exception on.
     */
    private static Image loadImage( String filename )
    {
        try
        {
            return Image.createImage( filename );
        }
        catch ( Exception ex )
        {
            System.out.println( "loadImage: Unable to load " + filename );
        }
        return null;
    }
    
    /**
     * Drops every image reference and hints the collector; loadImages must run again before the
     * next renderFrame.
     */
    public final void unloadImages()
    {
        enemyBarImage = null;
        barImage = null;
        island2Image = null;
        islandImage = null;
        coastImage = null;
        meshImage = null;
        boxTargetImage = null;
        boxClearedImage = null;
        boxErrorImage = null;
        boxOkImage = null;
        cursorErrorImage = null;
        cursorOkImage = null;
        statsBarImage = null;
        statsImage = null;
        targetImage = null;
        fadeImage = null;
        explosionSplashImage = null;
        explosionGroundImage = null;
        defeatedImage = null;
        victoryImage = null;
        deployEndMsgImage = null;
        deployMsgImage = null;
        briefingImage = null;
        for ( int i = 0; i < 6; i++ )
        {
            penguinImages[i] = null;
            bombImages[i] = null;
        }
        for ( int i = 0; i < headerImages.length; i++ )
        {
            headerImages[i] = null;
        }
        arrowLeftImage = null;
        arrowRightImage = null;
        System.gc();
    }
    
    /**
     * Paints back to front: white fill, coast and islands, ship sprites and shot markers, grid
     * lines, state panels, then the aim cursor or effects, the flash, and last the soft-key
     * labels.
     */
    public final void renderFrame( Graphics g, int width, int height )
    {
        screenWidth = width;
        screenHeight = height;
        
        // The board origin is the margin plus the scroll offset of the side being shown.
        int boardX = boardOffsetX + ownViewX;
        int boardY = boardOffsetY + ownViewY;
        
        if ( state == STATE_ENEMY_TURN || state == STATE_ENEMY_AIM ||
             state == STATE_SALVO_ENEMY || state == STATE_TRANSITION_ENEMY )
        {
            boardX = boardOffsetX + enemyViewX;
            boardY = boardOffsetY + enemyViewY;
        }
        
        // The shake is counted per drawn frame. For example, shakeTimer 8 draws +2, -2, +2, ...
        // over 8 frames and then stops.
        if ( shakeTimer > 0 )
        {
            if ( shakeTimer % 2 == 0 )
                boardX += 2;
            else
                boardX -= 2;
            shakeTimer--;
        }
        
        g.setColor( 0xffffff );
        g.fillRect( 0, 0, width, height );
        
        // Aligns the coast image's right edge with the board's right edge at 250 px.
        g.drawImage( coastImage, boardX + 250 - coastImage.getWidth(), boardY, Graphics.LEFT | Graphics.TOP );
        g.drawImage( islandImage, boardX, boardY, Graphics.LEFT | Graphics.TOP );
        g.drawImage( island2Image, boardX + 75, boardY + 225, Graphics.LEFT | Graphics.TOP );
        
        // In player-side states the enemy grid is shown. Enemy ships appear only once sunk, as
        // bomb sprites, and only when unrotated.
        if ( state == STATE_FIRING || state == STATE_SALVO_PLAYER ||
             state == STATE_AIM || state == STATE_TRANSITION )
        {
            for ( int x = 0; x < scenario.getEnemyShipCount(); x++ )
            {
                ShipType ship = scenario.getEnemyShip(x);
                if ( ship.isSunk() )
                {
                    int px = ship.col * 25;
                    int py = ship.row * 25;
                    if ( ship.rotated == 0 )
                        g.drawImage( bombImages[ship.type], boardX + px, boardY + py, Graphics.LEFT | Graphics.TOP );
                }
            }
            // x runs over the 12 rows and y over the 10 columns, drawn at (y*25, x*25). In salvo
            // mode, cells queued but not yet resolved get the target box. Resolved cells get the
            // error box when the cell value is 0 or more, and the cleared box otherwise.
            for ( int x = 0; x < 12; x++ )
                for ( int y = 0; y < 10; y++ )
                {
                    if ( scenario.gameMode == Scenario.MODE_SALVO )
                    {
                        if ( scenario.isEnemyCellQueued( x, y ) )
                        {
                            if ( !scenario.isEnemyCellHit(x, y) )
                                g.drawImage( boxTargetImage, boardX + y * 25, boardY + x * 25, Graphics.LEFT | Graphics.TOP );
                        }
                    }
                    if ( scenario.isEnemyCellHit(x, y) )
                    {
                        if ( scenario.getEnemyCell(x, y) >= 0 )
                            g.drawImage( boxErrorImage, boardX + y * 25, boardY + x * 25, Graphics.LEFT | Graphics.TOP );
                        else
                            g.drawImage( boxClearedImage, boardX + y * 25, boardY + x * 25, Graphics.LEFT | Graphics.TOP );
                    }
                }
        }
        else if ( state == STATE_ENEMY_AIM || state == STATE_SALVO_ENEMY ||
                  state == STATE_ENEMY_TURN || state == STATE_TRANSITION_ENEMY )
        {
            // In enemy-side states the player's own grid is shown with every unrotated ship sprite
            // visible, plus the opponent's queued and resolved shots.
            for ( int y = 0; y < scenario.getPlayerShipCount(); y++ )
            {
                ShipType ship = scenario.getPlayerShip(y);
                int px = ship.col * 25;
                int py = ship.row * 25;
                if ( ship.rotated == 0 )
                    g.drawImage( penguinImages[ship.type], boardX + px, boardY + py, Graphics.LEFT | Graphics.TOP );
            }
            
            for ( int x = 0; x < 12; x++ )
                for ( int y = 0; y < 10; y++ )
                {
                    if ( scenario.gameMode == Scenario.MODE_SALVO )
                    {
                        if ( scenario.isPlayerCellQueued( x, y ) )
                        {
                            if ( !scenario.isPlayerCellHit( x, y ) )
                                g.drawImage( boxTargetImage, boardX + y * 25, boardY + x * 25, Graphics.LEFT | Graphics.TOP );
                        }
                    }
                    if ( scenario.isPlayerCellHit(x, y) )
                    {
                        if ( scenario.getPlayerCell(x, y) >= 0 )
                            g.drawImage( boxErrorImage, boardX + y * 25, boardY + x * 25, Graphics.LEFT | Graphics.TOP );
                        else
                            g.drawImage( boxClearedImage, boardX + y * 25, boardY + x * 25, Graphics.LEFT | Graphics.TOP );
                    }
                }
        }
        
        // draw grid lines
        
        g.setColor( 0x588BEB );
        // 11 vertical and 13 horizontal lines, outlining the 10 by 12 cells of the 250 by 300 px
        // board.
        for ( int x = 0; x <= 250; x += 25 )
            g.drawLine( boardX + x, boardY, boardX + x, boardY + 300 );
        for ( int y = 0; y <= 300; y += 25 )
            g.drawLine( boardX, boardY + y, boardX + 250, boardY + y );
        
        // draw overlay bars
        
        if ( state == STATE_INTRO || state == STATE_BRIEFING )
        {
            // Intro and briefing both show the panel with a single Continue soft key.
            drawHeader( g );
            drawPanel( g );
            resources.drawRightText( g, "Continue", this );
        }
        else if ( state == STATE_CONFIRM )
        {
            drawHeader( g );
            drawPanel( g );
            resources.drawLeftText( g, "No", this );
            resources.drawRightText( g, "Yes", this );
        }
        else if ( state == STATE_WAIT )
        {
            drawHeader( g );
            drawPanel( g );
        }
        else if ( state == STATE_WIN || state == STATE_LOSE )
        {
            drawHeader( g );
            drawPanel( g );
        }
        else if ( state == STATE_DEPLOY || state == STATE_DEPLOY_AIM )
        {
            // Placed ships are drawn first so the preview of the ship being placed lies on top.
            drawPlacedShips( g, boardX, boardY, MODE_NONE );
            if ( state == STATE_DEPLOY )
            {
                drawHeader( g );
                drawPanel( g );
                resources.drawRightText( g, "Deploy", this );
            }
            else
            {
                // The preview is hidden while a message slides, so after a ship is placed the old
                // preview does not linger over it.
                if ( messagePhase == MSG_PHASE_HIDDEN_WAIT )
                {
                    // The same check keyPressed uses before placing, so a green preview always
                    // means the OK key will place the ship.
                    boolean canPlace = scenario.canPlacePlayerShip( shipIndex, cursorRow, cursorCol, shipRotation );
                    
                    if ( shipRotation == 0 )
                    {
                        g.drawImage( penguinImages[currentShip.type], boardX + cursorPixelX, boardY + cursorPixelY, Graphics.LEFT | Graphics.TOP );
                        // Marks the footprint: getLength cells across and getWidth cells down from
                        // the cursor cell.
                        for ( int k = 0; k < currentShip.getLength(); k++ )
                            for ( int h = 0; h < currentShip.getWidth(); h++ )
                                g.drawImage( canPlace ? boxOkImage : boxErrorImage, boardX + cursorPixelX + k * 25, boardY + cursorPixelY + h * 25, Graphics.LEFT | Graphics.TOP );
                    }
                    
                    // The cursor frame is drawn 2 px up and left so that it surrounds the cell.
                    g.drawImage( canPlace ? cursorOkImage : cursorErrorImage, boardX + cursorPixelX - 2, boardY + cursorPixelY - 2, Graphics.LEFT | Graphics.TOP );
                    drawHeader( g );
                    resources.drawRightText( g, "OK", this );
                }
                else
                    drawHeader( g );
            }
        }
        else
        {
            if ( state == STATE_DEPLOYED )
            {
                drawHeader( g );
                drawPanel( g );
                resources.drawRightText( g, "Move Out!", this );
            }
            else if ( state == STATE_INFO )
            {
                drawHeader( g );
                drawPanel( g );
                resources.drawRightText( g, "Hide Info", this );
            }
        }
        
        // The player aims with the pixel cursor; the opponent's cursor is drawn at aimViewX/Y. In
        // salvo mode it also stays visible in ENEMY_AIM, while shots are still being queued.
        if ( state == STATE_AIM || state == STATE_ENEMY_TURN ||
             ( state == STATE_ENEMY_AIM && scenario.gameMode == Scenario.MODE_SALVO ) )
        {
            if ( state == STATE_AIM )
                g.drawImage( targetImage, boardX + cursorPixelX - 2, boardY + cursorPixelY - 2, Graphics.LEFT | Graphics.TOP );
            else
                g.drawImage( targetImage, boardX + aimViewX - 2, boardY + aimViewY - 2, Graphics.LEFT | Graphics.TOP );
            
            drawHeader( g );
        }
        else if ( state == STATE_FIRING || state == STATE_SALVO_PLAYER ||
                  state == STATE_ENEMY_AIM || state == STATE_SALVO_ENEMY )
        {
            // Effects are painted in board coordinates offset by the current scroll.
            for ( int i = 0; i < effects.size(); i++ )
                ((AnimatedSprite)effects.elementAt(i)).paint( g, this, boardX, boardY );
            
            drawHeader( g );
        }
        else if ( state == STATE_TRANSITION || state == STATE_TRANSITION_ENEMY )
        {
            drawHeader( g );
        }
        
        // Drawn after the board and panels so the flash covers them, but before the soft-key
        // labels.
        drawFlash( g );
        
        // Menu is offered in every state but the confirm panel, which has its own No label there.
        if ( state != STATE_CONFIRM )
            resources.drawLeftText( g, "Menu", this );
        
        // Info is offered only while the player is aiming with no message showing, the same
        // condition keyPressed checks before opening it.
        if ( state == STATE_AIM && messagePhase == MSG_PHASE_HIDDEN_WAIT )
            resources.drawRightText( g, "Info", this );
    }
    
    /**
     * Picks the bar and tallies of the side whose turn is shown, with shots at x 30 and hits at x
     * 92. It also draws the sliding message, so states that skip drawHeader never show messages.
     */
    private void drawHeader( Graphics g )
    {
        if ( state == STATE_ENEMY_TURN || state == STATE_ENEMY_AIM ||
             state == STATE_SALVO_ENEMY || state == STATE_TRANSITION_ENEMY )
        {
            g.drawImage( enemyBarImage, 0, 0, Graphics.LEFT | Graphics.TOP );
            resources.smallFont.drawString( g, Integer.toString( enemyShots ), 30, 2 );
            resources.smallFont.drawString( g, Integer.toString( enemyHits ), 92, 2 );
        }
        else
        {
            g.drawImage( barImage, 0, 0, Graphics.LEFT | Graphics.TOP );
            resources.smallFont.drawString( g, Integer.toString( playerShots ), 30, 2 );
            resources.smallFont.drawString( g, Integer.toString( playerHits ), 92, 2 );
        }
        drawMessage( g );
    }
    
    /**
     * Ships with a negative row are not placed yet and are skipped. Any mode other than MODE_NONE
     * draws the bomb sprites.
     */
    private void drawPlacedShips( Graphics g, int x, int y, int mode )
    {
        for ( int i = 0; i < scenario.getPlayerShipCount(); i++ )
        {
            ShipType ship = scenario.getPlayerShip(i);
            if ( ship.row < 0 )
                continue;
            int px = ship.col * 25;
            int py = ship.row * 25;
            if ( ship.rotated == 0 )
            {
                if ( mode == MODE_NONE )
                {
                    g.drawImage( penguinImages[ship.type], x + px, y + py, Graphics.LEFT | Graphics.TOP );
                }
                else
                {
                    g.drawImage( bombImages[ship.type], x + px, y + py, Graphics.LEFT | Graphics.TOP );
                }
            }
        }
    }
    
    /**
     * Dims the screen by tiling the mesh image, with the loop bounds going one tile past each
     * edge. It then centres the panel image and fills it according to state.
     */
    private void drawPanel( Graphics g )
    {
        int width = (screenWidth - resources.canvas2Image.getWidth()) / 2;
        int height = (screenHeight - resources.canvas2Image.getHeight()) / 2;
        
        for ( int x = 0; x <= screenWidth; x += meshImage.getWidth() )
            for ( int y = 0; y <= screenHeight; y += meshImage.getHeight() )
                g.drawImage( meshImage, x, y, Graphics.LEFT | Graphics.TOP );
        
        g.drawImage( resources.canvas2Image, width, height, Graphics.LEFT | Graphics.TOP );
        
        int margin = 20;
        int margin2 = 15;
        int x = width + margin;
        int y = height + margin2;
        // Text stops two thin-font lines above the panel's bottom edge.
        int endY = height + resources.canvas2Image.getHeight() - resources.thinFont.lineHeight * 2;
        if ( state == STATE_INFO )
        {
            drawFleetStats( g, x, y );
        }
        else if ( state == STATE_INTRO )
        {
            g.drawImage( deployMsgImage, (screenWidth - deployMsgImage.getWidth()) / 2,
                         (screenHeight - deployMsgImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP );
        }
        else if ( state == STATE_BRIEFING )
        {
            // The briefing image is centred at the top margin, and the scenario text starts 20 px
            // below it.
            g.drawImage( briefingImage, (screenWidth - briefingImage.getWidth()) / 2, y, Graphics.LEFT | Graphics.TOP );
            y += briefingImage.getHeight() + 20;
            drawWrappedText( g, scenario.description, x, y, endY );
        }
        else if ( state == STATE_DEPLOY || state == STATE_DEPLOY_AIM )
        {
            // The ship name is centred. The tip text starts lineHeight + 6 below it, and the
            // random header image is drawn a further lineHeight + 10 lower.
            String s = ShipType.displayNames[currentShip.type];
            String message = tips[currentShip.type];
            resources.komikFont.drawString( g, s, (screenWidth - resources.komikFont.getStringWidth(s)) / 2, y );
            y += resources.komikFont.lineHeight + 6;
            y += (resources.komikFont.lineHeight + 10);
            if ( headerImages[headerIndex] != null )
                g.drawImage( headerImages[headerIndex], (screenWidth - headerImages[headerIndex].getWidth()) / 2, y, Graphics.LEFT | Graphics.TOP );
            drawWrappedText( g, message, x, y - (resources.komikFont.lineHeight + 10), endY );
            System.out.println( "image drawing: " + headerIndex );
        }
        else if ( state == STATE_DEPLOYED )
        {
            // Fixed 30 px below the panel's top edge rather than centred.
            g.drawImage( deployEndMsgImage, (screenWidth - deployEndMsgImage.getWidth()) / 2, height + 30, Graphics.LEFT | Graphics.TOP );
        }
        else if ( state == STATE_WIN )
        {
            g.drawImage( victoryImage, (screenWidth - victoryImage.getWidth()) / 2, (screenHeight - victoryImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP );
        }
        else if ( state == STATE_LOSE )
        {
            g.drawImage( defeatedImage, (screenWidth - defeatedImage.getWidth()) / 2, (screenHeight - defeatedImage.getHeight()) / 2, Graphics.LEFT | Graphics.TOP );
        }
    }
    
    /**
     * Wraps to the panel width minus 30 and draws line by line with spacing lineHeight - 2,
     * skipping the first textScroll lines. For example, with textScroll 2 the third line is drawn
     * at the given y. Overflow is flagged after drawing the line that passes endY.
     */
    private void drawWrappedText( Graphics g, String text, int x, int y, int endY )
    {
        String s = resources.smallFont.wrapText( text, resources.canvas2Image.getWidth() - 30 );
        String[] lines = BitmapFont.splitString( "\n", s );
        int index = 0;
        textOverflow = false;
        while ( index < lines.length )
        {
            if ( index >= textScroll )
            {
                resources.smallFont.drawString( g, lines[index], x, y );
                y += (resources.smallFont.lineHeight - 2);
                if ( y > endY )
                {
                    textOverflow = true;
                    break;
                }
            }
            index++;
        }
    }
    
    /**
     * One row per ship type with ships on that side. Its bar shows the unhit cells as a share of
     * 60 px; for example, 4 cells with 1 hit gives 3 * 60 / 4 = 45 px.
     */
    private void drawFleetStats( Graphics g, int x, int y )
    {
        if ( showEnemyStats )
        {
            String stats = "Enemy Elves";
            resources.smallFont.drawString( g, stats, (screenWidth - resources.smallFont.getStringWidth(stats)) / 2, y );
            g.drawImage( arrowLeftImage, (screenWidth - resources.smallFont.getStringWidth(stats)) / 2 - 5, y - 4, Graphics.TOP | Graphics.RIGHT );
            g.drawImage( arrowRightImage, (screenWidth + resources.smallFont.getStringWidth(stats)) / 2 + 6, y - 4, Graphics.LEFT | Graphics.TOP );
            y += resources.smallFont.lineHeight + 10;
            y += 10;
            for ( int i = 0; i < ShipType.spriteNames.length; i++ )
            {
                int w = scenario.totalEnemyHits( i );
                int totalW = scenario.totalEnemyCells( i );
                if ( scenario.countEnemyShipsOfType( i ) > 0 )
                {
                    resources.smallFont.drawString( g, ShipType.alternateNames[i], x - 10, y );
                    g.drawImage( statsImage, x + 42, y - 1, Graphics.LEFT | Graphics.TOP );
                    // The clip cuts the full bar image to the computed width, and the next line
                    // restores the full-screen clip so later drawing is not cut.
                    g.setClip( x + 42 + 2, y + 1, (totalW - w) * 60 / (totalW), statsBarImage.getHeight() );
                    g.drawImage( statsBarImage, x + 42 + 2, y + 1, Graphics.LEFT | Graphics.TOP );
                    g.setClip( 0, 0, screenWidth, screenHeight );
                    y += 13;
                }
            }
        }
        else
        {
            String stats = "Your Penguins";
            resources.smallFont.drawString( g, stats, (screenWidth - resources.smallFont.getStringWidth(stats)) / 2, y );
            g.drawImage( arrowLeftImage, (screenWidth - resources.smallFont.getStringWidth(stats)) / 2 - 5, y - 4, Graphics.TOP | Graphics.RIGHT );
            g.drawImage( arrowRightImage, (screenWidth + resources.smallFont.getStringWidth(stats)) / 2 + 6, y - 4, Graphics.LEFT | Graphics.TOP );
            y += resources.smallFont.lineHeight + 10;
            y += 10;
            for ( int i = 0; i < ShipType.spriteNames.length; i++ )
            {
                int count = scenario.countPlayerShips( i );
                int w = scenario.totalHits( i );
                int totalW = scenario.totalCells( i );
                if ( count > 0 )
                {
                    resources.smallFont.drawString( g, ShipType.displayNames[i], x - 10, y );
                    g.drawImage( statsImage, x + 42, y - 1, Graphics.LEFT | Graphics.TOP );
                    g.setClip( x + 42 + 2, y + 1, (totalW - w) * 60 / (totalW), statsBarImage.getHeight() );
                    g.drawImage( statsBarImage, x + 42 + 2, y + 1, Graphics.LEFT | Graphics.TOP );
                    g.setClip( 0, 0, screenWidth, screenHeight );
                    y += 13;
                }
            }
        }
    }
    
    /**
     * Starts the bar sliding up from the bottom-right. A message already showing is replaced along
     * with its pending action.
     */
    private void showMessage( String text, int action )
    {
        messageX = screenWidth - messageWidth;
        messageSpeed = MSG_SPEED;
        messageText = text;
        messagePhase = MSG_PHASE_APPEAR;
        messageHold = 0;
        messageNext = action;
    }

    // runs once the message bar has slid out again
    private void handleAction( int action )
    {
        // In the wait state the action is dropped, but update still hides the message bar
        // afterwards.
        if ( state == STATE_WAIT )
            return;
        switch ( action )
        {
            // Advances to the next ship to deploy, with its cursor back at (0,0), its rotation
            // cleared and a new random header image.
            case ACTION_NEXT_SHIP:
                resetCursor( MODE_SHIP );
                state = STATE_DEPLOY;
                headerIndex = randomIndex( headerImages.length );
                shipIndex++;
                shipRotation = 0;
                currentShip = scenario.getPlayerShip( shipIndex );
                currentShip.rotated = shipRotation;
                break;
                
            // Stops the sound once the last ship is placed and shows the deployed panel.
            case ACTION_DEPLOYED:
                game.stopSound();
                resetCursor( MODE_SHIP );
                state = STATE_DEPLOYED;
                break;
                
            // Either ends the game or keeps the player's turn.
            case ACTION_PLAYER_HIT:
                if ( scenario.allEnemyShipsSunk() )
                {
                    state = STATE_WIN;
                    resources.playSound( "finale_win" );
                }
                else
                    playerShotDone();
                break;
            
            // A miss hands the turn over; the flash midpoint calls startEnemyTurn.
            case ACTION_PLAYER_MISSED:
                scheduleFlash( FLASH_TO_ENEMY );
                break;
            
            case ACTION_ENEMY_HIT:
                if ( scenario.allPlayerShipsSunk() )
                {
                    state = STATE_LOSE;
                    resources.playSound( "finale_lose" );
                }
                else
                    enemyShotDone();
                break;
                
            // A miss by the opponent hands the turn back to the player through the flash, unless
            // the player's fleet is already gone.
            case ACTION_ENEMY_MISSED:
                if ( scenario.allPlayerShipsSunk() )
                {
                    state = STATE_LOSE;
                    resources.playSound( "finale_lose" );
                }
                else
                    scheduleFlash( FLASH_TO_PLAYER );
                break;
                
            // Starts panning to the first queued shot. salvoActive is cleared first so startView
            // accepts the request, and from here update steps the pan and adds one effect for each
            // shot reached.
            case ACTION_FIRE_SALVO_PLAYER:
            {
                System.out.println( "Player Firing salvo!!" );
                salvoIndex = 0;
                int row = scenario.getShotAtEnemyRow(0);
                int col = scenario.getShotAtEnemyColumn(0);
                
                salvoActive = false;
                
                aimAtSalvo( row, col );
                state = STATE_SALVO_PLAYER;
                break;
            }
                
            // After the player's whole salvo has resolved, this either wins or passes the turn by
            // flash.
            case ACTION_PLAYER_SALVO_FIRED:
                if ( scenario.allEnemyShipsSunk() )
                {
                    state = STATE_WIN;
                    resources.playSound( "finale_win" );
                }
                else
                    scheduleFlash( FLASH_TO_ENEMY );
                break;
                
            // Same as the player's salvo, but it pans enemyViewX/Y across the player's grid.
            case ACTION_FIRE_SALVO_ENEMY:
            {
                System.out.println( "Enemy Firing salvo!!" );
                salvoIndex = 0;
                int row = scenario.getShotAtPlayerRow(0);
                int col = scenario.getShotAtPlayerColumn(0);
                
                salvoActive = false;
                
                aimAt( row, col );
                state = STATE_SALVO_ENEMY;
                break;
            }
                
            // After the opponent's whole salvo has resolved, this either loses or passes the turn
            // by flash.
            case ACTION_ENEMY_SALVO_FIRED:
                if ( scenario.allPlayerShipsSunk() )
                {
                    state = STATE_LOSE;
                    resources.playSound( "finale_lose" );
                }
                else
                    scheduleFlash( FLASH_TO_PLAYER );
                break;
            
            default:
                break;
        }
    }
    
    /**
     * messageY is how far the panel has risen above the screen bottom, 0 to 30 px; the text sits
     * 15 px below the panel's top edge.
     */
    private void drawMessage( Graphics g )
    {
        if ( messagePhase != MSG_PHASE_HIDDEN_WAIT )
        {
            g.drawImage( resources.canvas2Image, messageX + 20, screenHeight - messageY, Graphics.LEFT | Graphics.TOP );
            resources.smallFont.drawString( g, messageText, messageX + 35, screenHeight - messageY + 15 );
        }
    }
    
    /**
     * Restarts the flash countdown; update calls flashAction at its midpoint and end.
     */
    private void scheduleFlash( int action )
    {
        flashTimer = FLASH_TIME;
        flashNext = action;
    }
    
    // runs halfway through the flash, and again with flashFinished when it has ended
    private void flashAction( int mode, boolean flashFinished )
    {
        // Both phases do nothing in the wait state. At the midpoint only the turn-start
        // bookkeeping runs; the switch falls through for unknown modes.
        if ( state == STATE_WAIT )
            return;
        if ( !flashFinished )
        {
            switch ( mode )
            {
                case FLASH_TO_PLAYER:
                    startPlayerTurn();
                    break;
                
                case FLASH_TO_ENEMY:
                    startEnemyTurn( false );
                    return;
                    
                default:
                    break;
            }
            return;
        }
        // A fresh vector replaces the old effects at the end of the flash, with a collector hint.
        effects = null;
        System.gc();
        effects = new Vector();
        switch ( mode )
        {
            case FLASH_TO_ENEMY:
                // Only a flash toward the opponent has end-of-flash work: the defeat check and
                // starting the target cursor.
                startEnemyTurn( true );
                break;
                
            default:
                break;
        }
    }
    
    /**
     * Draws the fade image in 4 px strips, each shifted up by (flashTimer - 1) * 4. For example,
     * timer 14 shifts by 52 px and timer 1 by 0. The clip is left at the last strip.
     */
    private void drawFlash( Graphics g )
    {
        if ( flashTimer > 0 )
        {
            for ( int y = 0; y < screenHeight; y += 4 )
            {
                g.setClip( 0, y, screenWidth, 4 );
                g.drawImage( fadeImage, 0, y - (flashTimer - 1) * 4, Graphics.LEFT | Graphics.TOP );
            }
        }
    }
    
    private void addEffect( int row, int col, int type )
    {
        addEffect( row, col, type, 0 );
    }
    
    /**
     * Places the sprite at the cell's pixel corner plus the offset; EFFECT_HIT and any unknown
     * type both use the ground explosion.
     */
    private void addEffect( int row, int col, int type, int modify )
    {
        int offset = -7;
        if ( effectOffset )
            offset = 0;
        
        if ( type == EFFECT_HIT )
            effects.addElement( new AnimatedSprite( explosionGroundImage, EFFECT_FRAMES, col * 25 + offset, row * 25 + offset, modify ) );
        else if ( type == EFFECT_SPLASH )
            effects.addElement( new AnimatedSprite( explosionSplashImage, EFFECT_FRAMES, col * 25 + offset, row * 25 + offset, modify ) );
        else
            effects.addElement( new AnimatedSprite( explosionGroundImage, EFFECT_FRAMES, col * 25 + offset, row * 25 + offset, modify ) );
    }
    
    /**
     * Order per tick: flash countdown, effect animation (which resolves salvo shots), salvo pan,
     * message bar, cursor motion, then the tick count and the end of any hit pause.
     */
    public final void update()
    {
        if ( flashTimer > 0 )
        {
            flashTimer--;
            // the screen is fully covered halfway through the flash
            if ( flashTimer == (FLASH_TIME/2) )
            {
                flashAction( flashNext, false );
            }
            else if ( flashTimer == 0 )
            {
                flashAction( flashNext, true );
            }
        }
        
        updateEffects();
        // Moves the shown view one of 10 pan steps toward the next queued shot. On arrival it adds
        // that shot's effect and then either pans on to the next shot or, after the last one,
        // shows the salvo message and pans back.
        if ( salvoActive && !hitPause )
        {
            if ( state == STATE_SALVO_PLAYER )
            {
                // The position is computed from the start rather than added up, so rounding does
                // not build up. For example, start 0 and target -84 give a delta of -840, -42 at
                // step 5 and -84 at step 10; the clamp stops any overshoot.
                ownViewX = (startViewX * 100 + (viewStep * viewDeltaX)) / 100;
                if ( (viewDeltaX > 0 && ownViewX > targetViewX) ||
                     (viewDeltaX < 0 && ownViewX < targetViewX) )
                    ownViewX = targetViewX;
                ownViewY = (startViewY * 100 + (viewStep * viewDeltaY)) / 100;
                if ( (viewDeltaY > 0 && ownViewY > targetViewY) ||
                     (viewDeltaY < 0 && ownViewY < targetViewY) )
                    ownViewY = targetViewY;
                viewStep++;
                if ( ownViewX == targetViewX && ownViewY == targetViewY )
                {
                    int row = scenario.getShotAtEnemyRow(salvoIndex);
                    int col = scenario.getShotAtEnemyColumn(salvoIndex);
                    // The cell value only picks the animation here. The shot is resolved later, in
                    // updateEffects, when its sprite reaches frame 0.
                    int hit = scenario.getEnemyCell( row, col );
                    if ( hit >= 0 )
                    {
                        addEffect( row, col, EFFECT_HIT );
                        System.out.println( "Salvo, we hit something" );
                    }
                    else
                    {
                        if ( hit == -2 )
                            addEffect( row, col, EFFECT_THUMP );
                        else
                            addEffect( row, col, EFFECT_SPLASH );
                    }
                    salvoIndex++;
                    // The messageNext check lets the salvo message be queued only once, even if
                    // arrival is detected again while the view pans back.
                    if ( salvoIndex == scenario.countShotsAtEnemy() )
                    {
                        if ( messageNext != ACTION_PLAYER_SALVO_FIRED )
                        {
                            showMessage( "Salvo Fired!!", ACTION_PLAYER_SALVO_FIRED );
                            salvoActive = false;
                            aimAtSalvo( cursorRow, cursorCol );
                        }
                    }
                    else if ( salvoIndex < scenario.countShotsAtEnemy() )
                    {
                        row = scenario.getShotAtEnemyRow(salvoIndex);
                        col = scenario.getShotAtEnemyColumn(salvoIndex);
                        salvoActive = false;
                        aimAtSalvo( row, col );
                    }
                }
            }
            else if ( state == STATE_SALVO_ENEMY )
            {
                // The same pan as above over the player's grid, using enemyViewX/Y and the
                // opponent's queued shots.
                enemyViewX = (startViewX * 100 + (viewStep * viewDeltaX)) / 100;
                if ( (viewDeltaX > 0 && enemyViewX > targetViewX) ||
                     (viewDeltaX < 0 && enemyViewX < targetViewX) )
                    enemyViewX = targetViewX;
                enemyViewY = (startViewY * 100 + (viewStep * viewDeltaY)) / 100;
                if ( (viewDeltaY > 0 && enemyViewY > targetViewY) ||
                     (viewDeltaY < 0 && enemyViewY < targetViewY) )
                    enemyViewY = targetViewY;
                viewStep++;
                if ( enemyViewX == targetViewX && enemyViewY == targetViewY )
                {
                    int row = scenario.getShotAtPlayerRow(salvoIndex);
                    int col = scenario.getShotAtPlayerColumn(salvoIndex);
                    int hit = scenario.getPlayerCell( row, col );
                    if ( hit >= 0 )
                    {
                        addEffect( row, col, EFFECT_HIT );
                        System.out.println( "Salvo we hit something" );
                    }
                    else
                    {
                        if ( hit == -2 )
                            addEffect( row, col, EFFECT_THUMP );
                        else
                            addEffect( row, col, EFFECT_SPLASH );
                    }
                    salvoIndex++;
                    if ( salvoIndex == scenario.countShotsAtPlayer() )
                    {
                        if ( messageNext != ACTION_ENEMY_SALVO_FIRED )
                        {
                            showMessage( "Salvo Fired!!", ACTION_ENEMY_SALVO_FIRED );
                            salvoActive = false;
                            // The view pans back to where the opponent's target cursor stands.
                            aimAt( targetRow, targetCol );
                        }
                    }
                    else if ( salvoIndex < scenario.countShotsAtPlayer() )
                    {
                        row = scenario.getShotAtPlayerRow(salvoIndex);
                        col = scenario.getShotAtPlayerColumn(salvoIndex);
                        salvoActive = false;
                        aimAt( row, col );
                    }
                }
            }
        }
        
        // Timing with the default speed: 5 ticks up to 30 px, 23 ticks held, 5 ticks down, so the
        // pending action runs on about the 33rd tick after showMessage.
        if ( messagePhase != MSG_PHASE_HIDDEN_WAIT )
        {
            if ( messagePhase == MSG_PHASE_APPEAR )
            {
                messageY += messageSpeed;
                if ( messageY >= messageMaxY )
                {
                    messageY = messageMaxY;
                    messagePhase = MSG_PHASE_SHOW;
                    messageHold = 23;
                }
            }
            else if ( messagePhase == MSG_PHASE_DISAPPEAR )
            {
                messageY -= messageSpeed;
                if ( messageY <= 0 )
                {
                    handleAction(messageNext);
                    messagePhase = MSG_PHASE_HIDDEN_WAIT;
                }
            }
            else if ( messagePhase == MSG_PHASE_SHOW )
            {
                messageHold--;
                if ( messageHold <= 0 )
                    messagePhase = MSG_PHASE_DISAPPEAR;
            }
        }
        
        // Cursor motion runs only in the aiming and firing states. In ENEMY_TURN and ENEMY_AIM it
        // drives the opponent's cursor; in the others the player's.
        if ( state == STATE_AIM || state == STATE_FIRING ||
             state == STATE_ENEMY_TURN || state == STATE_ENEMY_AIM ||
             state == STATE_DEPLOY_AIM )
            updateCursor();
        
        frameCount++;
        
        if ( hitPause )
            hitPause = false;
    }
    
    // returns true when every effect animation has finished
    private boolean updateEffects()
    {
        boolean done = true;
        // In salvo mode each effect drives its own shot. While a sprite reports frame -1 it asks
        // for a pan to its cell; at frame 0 it fires, once only because of the hit check, counting
        // the shot and any hit with shake and vibration. done stays true unless an effect in
        // neither case is still unfinished.
        if ( scenario.gameMode == Scenario.MODE_SALVO )
        {
            for ( int i = 0; i < effects.size(); i++ )
            {
                ((AnimatedSprite)effects.elementAt(i)).advance();
                AnimatedSprite sprite = (AnimatedSprite)effects.elementAt(i);
                if ( state == STATE_SALVO_PLAYER )
                {
                    int row = scenario.getShotAtEnemyRow(i);
                    int col = scenario.getShotAtEnemyColumn(i);
                    if ( sprite.frame == -1 )
                    {
                        aimAtSalvo( row, col );
                    }
                    else if ( sprite.frame == 0 && !scenario.isEnemyCellHit( row, col ) )
                    {
                        int hit = scenario.fireAtEnemy( row, col );
                        playerShots++;
                        if ( hit >= 0 )
                        {
                            playerHits++;
                            shakeTimer = SHAKE_SCREEN;
                            game.vibrate();
                        }
                    }
                    else if ( !sprite.finished )
                    {
                        done = false;
                    }
                }
                else
                {
                    int row = scenario.getShotAtPlayerRow(i);
                    int col = scenario.getShotAtPlayerColumn(i);
                    if ( sprite.frame == -1 )
                    {
                        aimAt( row, col );
                    }
                    else if ( sprite.frame == 0 && !scenario.isPlayerCellHit( row, col ) )
                    {
                        int hit = scenario.fireAtPlayer( row, col );
                        enemyShots++;
                        if ( hit >= 0 )
                        {
                            enemyHits++;
                            shakeTimer = SHAKE_SCREEN;
                            game.vibrate();
                        }
                    }
                    else if ( !sprite.finished )
                    {
                        done = false;
                    }
                }
            }
        }
        else
        {
            // In classic mode the shot was resolved when fired, so effects only animate.
            for ( int i = 0; i < effects.size(); i++ )
            {
                ((AnimatedSprite)effects.elementAt(i)).advance();
                if ( !((AnimatedSprite)effects.elementAt(i)).finished )
                    done = false;
            }
        }
        return done;
    }
    
    /**
     * Starts the theme only before battle and only with sound enabled, at full volume.
     */
    public final void initialize()
    {
        if ( ( state == STATE_INTRO || state == STATE_DEPLOY ||
               state == STATE_DEPLOY_AIM ) && resources.soundEnabled )
        {
            System.out.println( "playing melody" );
            resources.soundPlayer.setVolume( 100 );
            game.playTheme();
        }
    }
    
    /**
     * The opponent's shot at the cell its cursor has walked to; in both modes it ends in
     * ENEMY_AIM.
     */
    private void fireAtTarget()
    {
        if ( scenario.gameMode == Scenario.MODE_SALVO )
        {
            // In salvo mode a cell already queued leaves shotsLeft unchanged. The last queued shot
            // shows the preparing message, whose action starts the salvo; otherwise the next cell
            // is planned and the cursor walks on.
            if ( shotsLeft > 0 && scenario.queueShotAtPlayer( targetRow, targetCol ) )
            {
                shotsLeft--;
                if ( shotsLeft == 0 )
                {
                    resources.playSound( "salvo_cartoon" );
                    showMessage( "Preparing Salvo ...", ACTION_FIRE_SALVO_ENEMY );
                }
                else
                {
                    cursor.planShot();
                    if ( shotsLeft == 1 )
                        showMessage( shotsLeft + " shot remaining", ACTION_ENEMY_SALVO_AIM );
                    else
                        showMessage( shotsLeft + " shots remaining", ACTION_ENEMY_SALVO_AIM );
                }
            }
        }
        else
        {
            // In classic mode the shot is resolved at once, and the message's action decides
            // whether the opponent fires again or the turn passes.
            System.out.println( "Target Locked" );
            cursorStep = DISABLE_CURSOR_MOVE;
            enemyShots++;
            int hit = scenario.fireAtPlayer( targetRow, targetCol );
            ShipType ship = scenario.getPlayerShip( hit );
            if ( hit >= 0 )
            {
                System.out.println( "+ Hit Ship!!!" );
                enemyHits++;
                shakeTimer = SHAKE_SCREEN;
                game.vibrate();
                if ( ship.isSunk() )
                {
                    System.out.println( "+ Destroyed " + ship.displayName );
                    cursor.reset();
                    resources.playSound( "hit" );
                    hitPause = true;
                    if ( ship.isSurfaceVessel() )
                    {
                        showMessage( "Enemy Snowballed!!", ACTION_ENEMY_HIT );
                        addEffect( targetRow, targetCol, EFFECT_HIT );
                    }
                    else
                    {
                        showMessage( "Enemy Snowballed!!", ACTION_ENEMY_HIT );
                        addEffect( targetRow, targetCol, EFFECT_HIT );
                    }
                }
                else
                {
                    resources.playSound( "thump_hit" );
                    showMessage( "Enemy Hit!!", ACTION_ENEMY_HIT );
                    addEffect( targetRow, targetCol, EFFECT_HIT );
                }
            }
            else
            {
                System.out.println( "+ Missed" );
                // A cell value of -1 picks the splash and anything else the thump.
                if ( scenario.getPlayerCell( targetRow, targetCol ) == -1 )
                {
                    resources.playSound( "splash" );
                    addEffect( targetRow, targetCol, EFFECT_SPLASH );
                }
                else
                {
                    resources.playSound( "thump" );
                    addEffect( targetRow, targetCol, EFFECT_THUMP );
                }
                // With lastWasHit the miss continues the turn like a hit; otherwise it passes the
                // turn through the flash.
                if ( lastWasHit )
                    showMessage( "Enemy Missed", ACTION_ENEMY_HIT );
                else
                    showMessage( "Enemy Missed", ACTION_ENEMY_MISSED );
            }
        }
        // ENEMY_AIM keeps updateCursor running, so in salvo mode the cursor heads to the next
        // planned cell while the message shows.
        state = STATE_ENEMY_AIM;
    }
    
    /**
     * The player's shot at the cursor cell. keyPressed calls it only for cells not yet hit.
     */
    private void fireAtCursor()
    {
        if ( scenario.gameMode == Scenario.MODE_SALVO )
        {
            // A false result from queueShotAtEnemy, as for a cell already queued, changes nothing.
            // The shot that brings shotsLeft to 0 triggers the salvo through
            // ACTION_FIRE_SALVO_PLAYER.
            if ( shotsLeft > 0 && scenario.queueShotAtEnemy( cursorRow, cursorCol ) )
            {
                shotsLeft--;
                if ( shotsLeft == 0 )
                {
                    showMessage( "Preparing salvo ...", ACTION_FIRE_SALVO_PLAYER );
                    System.out.println( "### Salvo Strike sound" );
                    resources.playSound( "salvo_cartoon" );
                }
                else
                {
                    if ( shotsLeft == 1 )
                        showMessage( shotsLeft + " shot remaining", ACTION_PLAYER_SALVO_AIM );
                    else
                        showMessage( shotsLeft + " shots remaining", ACTION_PLAYER_SALVO_AIM );
                }
            }
        }
        else
        {
            // In classic mode the shot counts before it is resolved, so the header shows it even
            // on a miss.
            playerShots++;
            
            int hit = scenario.fireAtEnemy( cursorRow, cursorCol );
            if ( hit >= 0 )
            {
                ShipType ship = scenario.getEnemyShip(hit);
                System.out.println( "Yay! Hit a " + ship.displayName + "" );
                playerHits++;
                shakeTimer = SHAKE_SCREEN;
                game.vibrate();
                // A sinking shot plays the hit sound, pauses motion for a tick and names the ship;
                // other hits use a random cheer.
                if ( ship.isSunk() )
                {
                    resources.playSound( "hit" );
                    hitPause = true;
                    System.out.println( "Yay! " + ship.displayName + " destroyed!!" );
                    showMessage( ship.displayName + " Snowballed!!", ACTION_PLAYER_HIT );
                    addEffect( cursorRow, cursorCol, EFFECT_HIT );
                }
                else
                {
                    resources.playSound( "thump_hit" );
                    showMessage( hitMessages[randomIndex(hitMessages.length)], ACTION_PLAYER_HIT );
                    addEffect( cursorRow, cursorCol, EFFECT_HIT );
                }
            }
            else
            {
                // A cell value of -2 picks the thump and anything else the splash.
                if ( scenario.getEnemyCell( cursorRow, cursorCol ) == -2 )
                {
                    resources.playSound( "thump" );
                    addEffect( cursorRow, cursorCol, EFFECT_THUMP );
                }
                else
                {
                    resources.playSound( "splash" );
                    addEffect( cursorRow, cursorCol, EFFECT_SPLASH );
                }
                System.out.println( "MISS!" );
                showMessage( missMessages[randomIndex(missMessages.length)], ACTION_PLAYER_MISSED );
            }
            // While the hit message is pending, keyPressed still lets the player move and fire, so
            // consecutive hits need not wait for the bar.
            state = STATE_FIRING;
        }
    }
    
    /**
     * The first block chooses the opponent's cursor direction at each cell boundary. The second
     * advances whichever cursor is moving by one tick.
     */
    private void updateCursor()
    {
        if ( cursorStep == CURSOR_MOVE_LINE )
        {
            // Rows are matched before columns. For example, from (0,0) to planned cell (2,3) the
            // cursor goes down 2 cells, then right 3, at 5 ticks per cell, and fires on arrival
            // after 25 ticks.
            if ( !hitPause && targetMoveDistance >= 25 )
            {
                targetDY = 0;
                targetDX = 0;
                // Arriving at the planned cell fires at once. targetDX/DY were zeroed above, so
                // the move step below adds nothing this tick.
                if ( targetRow == cursor.targetRow && targetCol == cursor.targetColumn )
                {
                    fireAtTarget();
                }
                else
                {
                    if ( targetRow < cursor.targetRow )
                    {
                        targetDX = 0;
                        targetDY = 5;
                        targetMoveDistance = 0;
                        cursorStep = CURSOR_MOVE_LINE;
                    }
                    else if ( targetRow > cursor.targetRow )
                    {
                        targetDX = 0;
                        targetDY = -5;
                        targetMoveDistance = 0;
                        cursorStep = CURSOR_MOVE_LINE;
                    }
                    else if ( targetCol < cursor.targetColumn )
                    {
                        targetDX = 5;
                        targetDY = 0;
                        targetMoveDistance = 0;
                        cursorStep = CURSOR_MOVE_LINE;
                    }
                    else if ( targetCol > cursor.targetColumn )
                    {
                        targetDX = -5;
                        targetDY = 0;
                        targetMoveDistance = 0;
                        cursorStep = CURSOR_MOVE_LINE;
                    }
                }
            }
        }
        
        // Each tick moves 5 px and recentres the view on the cursor. At 25 px the cell changes and
        // the pixels snap to the grid, so rounding never builds up.
        if ( cursorStep == CURSOR_MOVE_AUTO && !hitPause )
        {
            cursorPixelX += moveDX;
            cursorPixelY += moveDY;
            moveDistance += Math.abs( moveDX ) + Math.abs( moveDY );
            computePlayerView( cursorPixelX, cursorPixelY );
            if ( moveDistance >= 25 )
            {
                if ( moveDY > 0 )
                    cursorRow++;
                else if ( moveDY < 0 )
                    cursorRow--;
                if ( moveDX > 0 )
                    cursorCol++;
                else if ( moveDX < 0 )
                    cursorCol--;

                cursorPixelX = cursorCol * 25;
                cursorPixelY = cursorRow * 25;
                
                // keep moving while the key is held and the edge is not reached
                if ( (moveDX > 0 && cursorCol == 9) ||
                     (moveDX < 0 && cursorCol == 0) ||
                     (moveDY > 0 && cursorRow == 11) ||
                     (moveDY < 0 && cursorRow == 0) ||
                     !keyHeld )
                {
                    cursorStep = DISABLE_CURSOR_MOVE;
                }
                else
                    moveDistance = 0;
            }
        }
        else if ( cursorStep == CURSOR_MOVE_LINE && !hitPause )
        {
            // The opponent's cursor moves the same way, and the enemy view follows it. After the
            // snap, targetMoveDistance stays at 25 or more, so the next tick's first block chooses
            // the next step.
            aimViewX += targetDX;
            aimViewY += targetDY;
            targetMoveDistance += Math.abs( targetDX ) + Math.abs( targetDY );
            computeEnemyView( aimViewX, aimViewY );
            if ( targetMoveDistance >= 25 )
            {
                if ( targetDY > 0 )
                    targetRow++;
                else if ( targetDY < 0 )
                    targetRow--;
                if ( targetDX > 0 )
                    targetCol++;
                else if ( targetDX < 0 )
                    targetCol--;
                aimViewX = targetCol * 25;
                aimViewY = targetRow * 25;
            }
        }
    }
    
    /**
     * Pans enemyViewX/Y, because startView takes its start from the enemy view when salvoShot is
     * false.
     */
    private void aimAt( int row, int col )
    {
        startView( col * 25, row * 25, false );
    }
    
    /**
     * Pans ownViewX/Y for the player's salvo.
     */
    private void aimAtSalvo( int row, int col )
    {
        startView( col * 25, row * 25, true );
    }
    
    /**
     * Sets up a 10-step pan that puts the cell's pixel position at the screen centre, clamped like
     * computeEnemyView. It does nothing while a pan is running.
     */
    private void startView( int x, int y, boolean salvoShot )
    {
        if ( salvoActive )
            return;
        viewStep = 0;
        salvoActive = true;
        if ( salvoShot )
        {
            startViewX = ownViewX;
            startViewY = ownViewY;
        }
        else
        {
            startViewX = enemyViewX;
            startViewY = enemyViewY;
        }
        // For example, a 176 px wide screen and x = 200 give -200 + 88 - 5 = -117. Since -117 +
        // 250 = 133 is below 176 - 10 = 166, it is clamped to -84 so the board's right edge stays
        // on screen. At x = 0 the value 83 is cut to 0.
        targetViewX = -x + screenWidth/2 - boardOffsetX;
        if ( targetViewX + 250 < screenWidth - boardOffsetX*2 )
            targetViewX = -250 + screenWidth - boardOffsetX*2;
        targetViewY = -y + screenHeight/2 - boardOffsetY;
        if ( targetViewY + 300 < screenHeight - boardOffsetY*2 )
            targetViewY = -300 + screenHeight - boardOffsetY*2;
        
        if ( targetViewX > 0 )
            targetViewX = 0;
        if ( targetViewY > 0 )
            targetViewY = 0;
        
        // The delta is in hundredths of a pixel per step over 10 steps; for example, 0 to -84
        // gives -840.
        viewDeltaX = (targetViewX - startViewX) * 100 / 10;
        viewDeltaY = (targetViewY - startViewY) * 100 / 10;
    }
    
    /**
     * Centres the given pixel point and clamps so that the offset is never positive and the
     * board's right and bottom edges stay within the screen minus twice the margin.
     */
    private void computeEnemyView( int x, int y )
    {
        int centerX = screenWidth/2;
        int centerY = screenHeight/2;
        
        enemyViewX = -x + centerX - boardOffsetX;
        if ( enemyViewX + 250 < screenWidth - boardOffsetX*2 )
            enemyViewX = -250 + screenWidth - boardOffsetX*2;
        
        enemyViewY = -y + centerY - boardOffsetY;
        if ( enemyViewY + 300 < screenHeight - boardOffsetY*2 )
            enemyViewY = -300 + screenHeight - boardOffsetY*2;
        
        if ( enemyViewX > 0 )
            enemyViewX = 0;
        if ( enemyViewY > 0 )
            enemyViewY = 0;
    }
    
    /**
     * Same clamping as computeEnemyView. During deployment the centre moves so the cursor cell
     * sits one cell in from the board's top-left; for example, x = 100 gives -100 + 30 - 5 = -75.
     */
    private void computePlayerView( int x, int y )
    {
        int centerX = screenWidth/2;
        int centerY = screenHeight/2;
        if ( state == STATE_DEPLOY || state == STATE_DEPLOY_AIM )
        {
            centerX = boardOffsetX + 25;
            centerY = boardOffsetY + 25;
        }
        ownViewX = -x + centerX - boardOffsetX;
        if ( ownViewX + 250 < screenWidth - boardOffsetX*2 )
            ownViewX = -250 + screenWidth - boardOffsetX*2;
        
        ownViewY = -y + centerY - boardOffsetY;
        if ( ownViewY + 300 < screenHeight - boardOffsetY*2 )
            ownViewY = -300 + screenHeight - boardOffsetY*2;
        
        if ( ownViewX > 0 )
            ownViewX = 0;
        if ( ownViewY > 0 )
            ownViewY = 0;
    }
    
    public final void keyPressed( int keyCode )
    {
        // The left soft key works in every state. It stops all sound and leaves for the menu,
        // passing true unless the game is over.
        if ( keyCode == Resources.softKeyLeft )
        {
            game.stopSound();
            System.out.println( "MENU LSK, now stopping melody" );
            resources.soundPlayer.stop();
            if ( state == STATE_LOSE || state == STATE_WIN )
                game.returnToMenu( false );
            else
                game.returnToMenu( true );
        }
        else if ( keyCode == Resources.softKeyRight )
        {
            // The right soft key steps the state machine forward, each state handling it
            // differently.
            if ( state == STATE_INFO )
            {
                state = previousState;
            }
            else if ( state == STATE_AIM && messagePhase == MSG_PHASE_HIDDEN_WAIT )
            {
                // Info always opens on the enemy fleet, and previousState lets the next press
                // return to aiming.
                showEnemyStats = true;
                previousState = state;
                state = STATE_INFO;
            }
            else if ( state == STATE_INTRO )
            {
                // Deployment starts with the first ship, unrotated.
                state = STATE_DEPLOY;
                textScroll = 0;
                shipIndex = 0;
                shipRotation = 0;
                currentShip = scenario.getPlayerShip( shipIndex );
                currentShip.rotated = shipRotation;
            }
            else if ( state == STATE_BRIEFING )
            {
                if ( fromMenu )
                {
                    resources.soundPlayer.stop();
                    state = STATE_DEPLOYED;
                }
                else
                {
                    state = STATE_INTRO;
                }
            }
            else if ( state == STATE_DEPLOY_AIM || state == STATE_DEPLOY )
            {
                // The first press moves from the ship's panel to placing it. Later presses place
                // the ship only where canPlacePlayerShip allows, and the message's action then
                // moves on to the next ship or ends deployment.
                if ( state == STATE_DEPLOY )
                {
                    state = STATE_DEPLOY_AIM;
                }
                else
                {
                    if ( scenario.canPlacePlayerShip( shipIndex, cursorRow, cursorCol, shipRotation ) )
                    {
                        scenario.placePlayerShip( shipIndex, cursorRow, cursorCol, shipRotation );
                        
                        // The last ship's message leads to ACTION_DEPLOYED instead of the next
                        // ship.
                        if ( shipIndex+1 == scenario.getPlayerShipCount() )
                            showMessage( "Squad Deployed", ACTION_DEPLOYED );
                        else
                            showMessage( "Squad Deployed", ACTION_NEXT_SHIP );
                    }
                }
            }
            else if ( state == STATE_DEPLOYED )
            {
                // Prints both grids, then starts the first player turn from a fresh cursor.
                scenario.printGrids();
                resetCursor( MODE_SHIP );
                startPlayerTurn();
            }
        }
        else if ( state != STATE_DEPLOY && state != STATE_DEPLOYED &&
                  ( state != STATE_DEPLOY_AIM || messagePhase == MSG_PHASE_HIDDEN_WAIT ) )
        {
            // Other keys work only outside the deploy and deployed panels, and while placing only
            // when no message is sliding.
            int key = keyCode;
            int gameAction = getGameAction( key );
            if ( state == STATE_INFO )
            {
                if ( key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT ||
                     key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT )
                {
                    showEnemyStats = !showEnemyStats;
                    repaint();
                }
            }
            else if ( state == STATE_BRIEFING )
            {
                // Up stops at the top. Down scrolls only while the last draw flagged overflow, so
                // the text cannot be scrolled past its end.
                if ( key == Canvas.KEY_NUM2 || gameAction == Canvas.UP )
                {
                    if ( textScroll > 0 )
                        textScroll--;
                }
                else if ( key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN )
                {
                    if ( textOverflow )
                        textScroll++;
                }
            }
            else if ( state == STATE_DEPLOY_AIM || state == STATE_AIM ||
                      ( state == STATE_FIRING && messageNext == ACTION_PLAYER_HIT ) )
            {
                // A move starts only when the cursor is at rest and not already at that edge. Fire
                // rotates the ship when deploying, or fires at an unhit cell when aiming. Any
                // other key clears keyHeld.
                if ( key == Canvas.KEY_NUM2 || gameAction == Canvas.UP )
                {
                    if ( cursorStep == DISABLE_CURSOR_MOVE && cursorRow > 0 )
                    {
                        moveDX = 0;
                        moveDY = -5;
                        moveDistance = 0;
                        cursorStep = CURSOR_MOVE_AUTO;
                        keyHeld = true;
                    }
                }
                else if ( key == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN )
                {
                    if ( cursorStep == DISABLE_CURSOR_MOVE && cursorRow < 11 )
                    {
                        moveDX = 0;
                        moveDY = 5;
                        moveDistance = 0;
                        cursorStep = CURSOR_MOVE_AUTO;
                        keyHeld = true;
                    }
                }
                else if ( key == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT )
                {
                    if ( cursorStep == DISABLE_CURSOR_MOVE && cursorCol > 0 )
                    {
                        moveDX = -5;
                        moveDY = 0;
                        moveDistance = 0;
                        cursorStep = CURSOR_MOVE_AUTO;
                        keyHeld = true;
                    }
                }
                else if ( key == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT )
                {
                    if ( cursorStep == DISABLE_CURSOR_MOVE && cursorCol < 9 )
                    {
                        moveDX = 5;
                        moveDY = 0;
                        moveDistance = 0;
                        cursorStep = CURSOR_MOVE_AUTO;
                        keyHeld = true;
                    }
                }
                else if ( key == Canvas.KEY_NUM5 || gameAction == Canvas.FIRE )
                {
                    if ( state == STATE_DEPLOY_AIM )
                    {
                        currentShip.rotated = shipRotation;
                    }
                    else if ( ( state == STATE_AIM || state == STATE_FIRING && messageNext == ACTION_PLAYER_HIT ) &&
                              !scenario.isEnemyCellHit( cursorRow, cursorCol ) )
                        fireAtCursor();
                }
                else
                    keyHeld = false;
            }
        }
    }
    
    /**
     * Clearing keyHeld makes an auto move stop at the next cell boundary.
     */
    public final void keyReleased( int keyCode )
    {
        keyHeld = false;
    }

    /**
     * The absolute value keeps the remainder of a negative nextInt in 0..size-1; for example, -13
     * % 6 = -1 gives index 1.
     */
    private int randomIndex( int size )
    {
        if ( size == 0 )
        {
            System.out.println( "Sanity check " + size );
            return 0;
        }
        return Math.abs( random.nextInt() % size );
    }
}
