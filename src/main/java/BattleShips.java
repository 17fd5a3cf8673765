/*
 * Runs the game as a MIDlet whose screen changes all go one way: navigate shows the loading
 * screen, stores an action code and starts a new thread, and run waits until the loading screen is
 * current before it frees and loads images, builds screens or a scenario, and shows the target
 * screen. The constructor loads settings, creates the shared Resources and starts this cycle with
 * action 0. Menu input returns through handleCommand, where menu 0 is the main menu and menu 3
 * records the chosen mode and deploy flag before a new battle starts.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BattleShips extends MIDlet implements Runnable {

    public Display display;
    private LoadingScreen loadingScreen;
    private SplashScreen2 titleScreen;
    private MainMenuScreen menuScreen;
    private HelpScreen helpScreen;
    private BattleScreen battleScreen;
    private SplashScreen splashScreen;
    public Resources resources;

    // 0 = splash, 1 = main menu, 2 = back to setup, 3 = resume battle, 4 = new battle, 1000 = exit screen
    private int pendingAction = 0;
    private Scenario scenario;
    private int scenarioMode = 0;
    /**
     * Values of 0 or more select a numbered scenario file; -1 selects one by scenarioMode.
     */
    private int scenarioIndex = -1;
    
    private boolean deployShips = false;

    public BattleShips() {
        super();

        display = Display.getDisplay(this);

        AppConfig.loadSettings(this);

        resources = new Resources();

        loadingScreen = new LoadingScreen(resources);
        display.setCurrent(loadingScreen);

        pendingAction = 0;

        Thread thread = new Thread(this);
        thread.start();
    }    
    
    public final void loadMainMenu() {
        navigate(1);
    }
    
    public final void navigate(int action) {
        // The loading screen must be requested before the thread starts, since run blocks until
        // the display reports it as current.
        display.setCurrent(loadingScreen);
        
        pendingAction = action;

        Thread thread = new Thread(this);
        thread.start();        
    }
    
    public void run() {
        // Display.setCurrent need not take effect at once, so this polls every 50 ms to make sure
        // the loading below happens while the loading screen is showing.
        while (display.getCurrent() != loadingScreen) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                // Empty
            }
        }
     
        if (pendingAction == 0) {
            // Splash screen
            Resources.screenWidth = loadingScreen.getWidth();
            resources.loadFonts();
            
            titleScreen = new SplashScreen2(this, resources, loadingScreen.getWidth(), loadingScreen.getHeight());
            titleScreen.loadImages();
            display.setCurrent(titleScreen);

            if (resources.soundEnabled) {
                playTheme();
            }        
        } else if (pendingAction == 1) {
            // Main menu
            if (titleScreen != null) {
                // The title images are released and a collection requested before the battle and
                // help screens allocate theirs.
                titleScreen.unloadImages();
                titleScreen = null;
                System.gc();
            }
            
            battleScreen = new BattleScreen(this, resources, loadingScreen.getWidth(), loadingScreen.getHeight());
            helpScreen = new HelpScreen(this, resources);
            helpScreen.loadImage();

            // Load the default scenario
            new Scenario("/scenarios/normal.txt");            
            
            menuScreen = new MainMenuScreen(this, resources);
            menuScreen.setGameInProgress(false);
            menuScreen.bluetoothAvailable = false;
            
            display.setCurrent(menuScreen);
            
        } else if (pendingAction == 2) {
            // Back to game setup screen
            battleScreen.unloadImages();
            // Action 2 undoes what a battle start released: battle images go, and the background
            // and help images come back.
            resources.loadBackground();
            helpScreen.loadImage();
            display.setCurrent(menuScreen);
            
        } else if (pendingAction == 4 || pendingAction == 3) {
            // Start a new battle, or resume current one
            helpScreen.unloadImage();
            resources.unloadImages();

            // Only action 4 builds a fresh scenario; action 3 keeps the battle screen's state and
            // just reloads its images and restarts its loop.
            if (pendingAction == 4) {
                battleScreen.reset();
                
                stopSound();
                
                if (scenarioIndex >= 0) {
                    // Index 2, for example, loads /scenarios/2.txt; if scenarioMode matches
                    // neither constant below, scenario keeps its previous value.
                    scenario = new Scenario("/scenarios/" + scenarioIndex + ".txt");
                    battleScreen.setFromMenu(true);
                } else if (scenarioMode == Scenario.MODE_NORMAL) {
                    scenario = new Scenario("/scenarios/normal.txt");
                } else if (scenarioMode == Scenario.MODE_SALVO) {
                    scenario = new Scenario("/scenarios/salvo.txt");
                }

                System.out.println(scenario.toString());
                battleScreen.setScenario(scenario);
                
                // create grids etc
                scenario.resetGrids();
                // resetGrids replaces the boards the Scenario constructor made, and the enemy
                // board is then filled with random placements.
                scenario.populateEnemyGrid();
                
                // deployShips is true when the setup command was nonzero; then player ships are
                // placed at random and the briefing starts, flagged true for a numbered scenario.
                // Otherwise the player board stays empty here.
                if (deployShips) {
                    System.out.println("Deploying player ships");
                    scenario.populatePlayerGrid();
                    if (scenarioIndex >= 0) {
                        battleScreen.startBriefing(true);
                    } else {
                        battleScreen.startBriefing(false);
                    }
                }

            }
            
            // Images are loaded and the loop started before the screen becomes current, for new
            // and resumed battles alike.
            battleScreen.loadImages();
            battleScreen.startLoop();
            
            display.setCurrent(battleScreen);
        } else if (pendingAction == 1000) {
            // Exit screen
            helpScreen.unloadImage();
            
            // The exit screen ends the application after a 5000 ms timeout.
            splashScreen = new SplashScreen(this, 5000, loadingScreen.getWidth(), loadingScreen.getHeight());
            splashScreen.loadImages();
            
            display.setCurrent(splashScreen);
        }
    }
    
    public final void handleCommand(int cmd, int menu) {
        if (menu == 0) {
            if (cmd == 0) {
                // Setup game
                menuScreen.openSetupMenu();
            } else if (cmd == 1) {
                // Resume game
                if (menuScreen.gameInProgress) {
                    // Resume is ignored when no game is in progress.
                    navigate(3);
                }
            } else if (cmd == 2) {
                // Toggle sound
                resources.toggleSound();

                // During a game the toggle only changes the stored setting; the theme starts or
                // stops only from the idle menu.
                if (!menuScreen.gameInProgress) {
                    if (resources.soundEnabled) {
                        playTheme();
                    } else {
                        resources.soundPlayer.stop();
                    }
                }

                menuScreen.repaint();
            } else if (cmd == 3) {
                // Open link
                try {
                    // platformRequest returning true means the MIDlet must exit before the request
                    // can be served, so the exit screen follows unless AppConfig says to ignore
                    // that; any exception shows a connection error instead.
                    if (AppConfig.gmgEnabled && platformRequest(AppConfig.gmgUrl)) {
                        if (!AppConfig.ignoreExitRequest) {
                            // Show exit screen
                            navigate(1000);
                        }                        
                    }
                } catch (Exception e) {
                    menuScreen.showConnectionError();
                }                
            } else if (cmd == 4) {
                // Help
                display.setCurrent(helpScreen);
            } else if (cmd == 5) {
                // Exit
                navigate(1000);
            }            
        } else if (menu == 3) {
            scenarioMode = menuScreen.getSelectedMode();
            // Command 0 leaves the player board empty and any other command deploys player ships
            // at random, so cmd 1 gives deployShips true.
            deployShips = (cmd != 0);
            scenarioIndex = -1;

            navigate(4);
        }
    }
    
    public final void showMainMenu() {
        display.setCurrent(menuScreen);
    }
    
    public final void returnToMenu(boolean gameInProgress) {
        // The menu is put on its main page and its progress flag updated before action 2 reloads
        // images and shows it.
        menuScreen.showMainMenu();
        menuScreen.setGameInProgress(gameInProgress);
        
        navigate(2);
    }
    
    public final void playTheme() {
        if (resources.soundEnabled) {
           resources.soundPlayer.playLooped("/sounds/nut3trep.mid", "audio/midi", -1);
        }
    }    
    
    public final void stopSound() {
        resources.soundPlayer.stop();
    }

    public void startApp() {
        // Not Used    
    }

    public void pauseApp() {
        // Not Used
    }

    public void destroyApp(boolean unconditional) {
        // Not Used
    }

    public final void exitGame() {
        destroyApp(false);
        notifyDestroyed();
    }    

    public final void vibrate() {
        if (resources.soundEnabled) {
            display.vibrate(400);
        }
    }    
}
