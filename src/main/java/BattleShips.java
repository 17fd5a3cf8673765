import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class BattleShips extends MIDlet implements Runnable {

    public Display display;
    private LoadingScreen titleCanvas;
    private SplashScreen2 gameScreen;
    private MainMenuScreen setupScreen;
    private HelpScreen helpScreen;
    private BattleScreen battleScreen;
    private SplashScreen splashScreen;
    public Resources resources;

    // 0 = splash, 1 = main menu, 2 = back to setup, 3 = resume battle, 4 = new battle, 1000 = exit screen
    private int pendingAction = 0;
    private Scenario scenario;
    private int scenarioMode = 0;
    private int scenarioIndex = -1;
    
    private boolean deployShips = false;

    public BattleShips() {
        super();

        display = Display.getDisplay(this);

        AppConfig.loadSettings(this);

        resources = new Resources();

        titleCanvas = new LoadingScreen(resources);
        display.setCurrent(titleCanvas);

        pendingAction = 0;

        Thread thread = new Thread(this);
        thread.start();
    }    
    
    public final void newGame() {
        navigate(1);
    }
    
    public final void navigate(int action) {
        display.setCurrent(titleCanvas);
        
        pendingAction = action;

        Thread thread = new Thread(this);
        thread.start();        
    }
    
    public void run() {
        while (display.getCurrent() != titleCanvas) {
            try {
                Thread.sleep(50);
            } catch (Exception e) {
                // Empty
            }
        }
     
        if (pendingAction == 0) {
            // Splash screen
            Resources.screenWidth = titleCanvas.getWidth();
            resources.loadFonts();
            
            gameScreen = new SplashScreen2(this, resources, titleCanvas.getWidth(), titleCanvas.getHeight());
            gameScreen.loadImages();
            display.setCurrent(gameScreen);

            if (resources.soundEnabled) {
                playTheme();
            }        
        } else if (pendingAction == 1) {
            // Main menu
            if (gameScreen != null) {
                gameScreen.unloadImages();
                gameScreen = null;
                System.gc();
            }
            
            battleScreen = new BattleScreen(this, resources, titleCanvas.getWidth(), titleCanvas.getHeight());
            helpScreen = new HelpScreen(this, resources);
            helpScreen.loadImage();

            // Load the default scenario
            new Scenario("/scenarios/normal.txt");            
            
            setupScreen = new MainMenuScreen(this, resources);
            setupScreen.setGameInProgress(false);
            setupScreen.bluetoothAvailable = false;
            
            display.setCurrent(setupScreen);
            
        } else if (pendingAction == 2) {
            // Back to game setup screen
            battleScreen.unloadImages();
            resources.loadBackground();
            helpScreen.loadImage();
            display.setCurrent(setupScreen);
            
        } else if (pendingAction == 4 || pendingAction == 3) {
            // Start a new battle, or resume current one
            helpScreen.unloadImage();
            resources.unloadImages();

            if (pendingAction != 3 && pendingAction == 4) {
                battleScreen.reset();
                
                stopSound();
                
                if (scenarioIndex >= 0) {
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
                scenario.populateEnemyGrid();
                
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
            
            battleScreen.loadImages();
            battleScreen.startLoop();
            
            display.setCurrent(battleScreen);
        } else if (pendingAction == 1000) {
            // Exit screen
            helpScreen.unloadImage();
            
            splashScreen = new SplashScreen(this, 5000, titleCanvas.getWidth(), titleCanvas.getHeight());
            splashScreen.loadImages();
            
            display.setCurrent(splashScreen);
        }
    }
    
    public final void handleCommand(int cmd, int menu) {
        if (menu == 0) {
            if (cmd == 0) {
                // Setup game
                setupScreen.openSetupMenu();
            } else if (cmd == 1) {
                // Resume game
                if (setupScreen.gameInProgress) {
                    navigate(3);
                }
            } else if (cmd == 2) {
                // Toggle sound
                resources.toggleSound();

                if (!setupScreen.gameInProgress) {
                    if (resources.soundEnabled) {
                        playTheme();
                    } else {
                        resources.soundPlayer.stop();
                    }
                }

                setupScreen.repaint();
            } else if (cmd == 3) {
                // Open link
                try {
                    if (AppConfig.gmgEnabled && platformRequest(AppConfig.gmgUrl)) {
                        if (!AppConfig.ignoreExitRequest) {
                            // Show exit screen
                            navigate(1000);
                        }                        
                    }
                } catch (Exception e) {
                    setupScreen.showConnectionError();
                }                
            } else if (cmd == 4) {
                // Help
                display.setCurrent(helpScreen);
            } else if (cmd == 5) {
                // Exit
                navigate(1000);
            }            
        } else if (menu == 3) {
            scenarioMode = setupScreen.getSelectedMode();
            deployShips = (cmd != 0);
            scenarioIndex = -1;

            navigate(4);
        }
    }
    
    public final void showSetup() {
        display.setCurrent(setupScreen);
    }
    
    public final void beginBattle(boolean resume) {
        setupScreen.showMainMenu();
        setupScreen.setGameInProgress(resume);
        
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
