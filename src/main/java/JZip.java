/*
 * Runs the MIDlet's startup in stages behind a status text and a progress gauge. It first probes
 * for a file API, then loads three icons, builds the about and error forms, and creates the main
 * menu and directory browser before handing over to the menu. The anonymous command listeners
 * reach every screen and field through the static instance. pauseApp stores the current screen,
 * and startApp uses that stored screen to resume without rebuilding anything. showError records
 * the screen it replaces, so the error form's continue command can go back to it.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;

public class JZip extends MIDlet {
    public Display display;
    public Form mainForm = new Form("JZip v. 0.1.0");
    public Form aboutForm;
    // 1 = Motorola file API, 2 = JSR-75 file API
    public int fileApiVersion;
    public StringItem memoryItem;
    public Form errorForm;
    public MainMenu menu;
    public DirectoryBrowser browser;
    public StringItem statusItem = new StringItem(null, "");
    public Gauge progressGauge;
    /**
     * Written by showError just before the error form is shown, and read when continue is pressed
     * on that form.
     */
    public Displayable previousScreen;
    public StringItem errorItem;
    /**
     * Non-null only between pauseApp and the next startApp, which uses it to tell a resume apart
     * from the first start.
     */
    public Displayable pausedScreen;
    /**
     * Assigned in startApp before any listener is attached, because every listener body
     * dereferences it.
     */
    public static JZip instance;

    /**
     * Listeners compare commands by identity, so these shared instances must be reused.
     */
    public static Command exitCommand = new Command("Выход", Command.EXIT, 1);
    public static Command menuCommand = new Command("Меню", Command.BACK, 1);
    public static Command selectCommand = new Command("Выбрать", Command.OK, 2);
    public static Command continueCommand = new Command("Продолжить", Command.OK, 1);

    /**
     * Builds only the splash content: a centred status text and a gauge with maximum 10 starting
     * at 1. startApp then sets the gauge to 2 through 5 as each stage begins.
     */
    public JZip() {
        this.statusItem.setLayout(Item.LAYOUT_CENTER);
        this.progressGauge = new Gauge(null, false, 10, 1);
        this.progressGauge.setLayout(Item.LAYOUT_CENTER);
        this.mainForm.append(this.statusItem);
        this.mainForm.append(this.progressGauge);
    }

    public final void startApp() {
        // On resume, the saved screen is restored and cleared, and the rest of startup is skipped,
        // so forms and menu are not created twice.
        if (this.pausedScreen != null) {
            this.display.setCurrent(this.pausedScreen);
            this.pausedScreen = null;
            return;
        }
        instance = this;
        this.display = Display.getDisplay(this);
        this.display.setCurrent(this.mainForm);
        this.statusItem.setText("Проверка устройства...");
        this.progressGauge.setValue(2);
        try {
            // The Motorola class is probed first, so a device offering both APIs gets version 1.
            // Class.forName throws ClassNotFoundException when the class is absent.
            try {
                Class.forName("com.motorola.io.FileConnection");
                this.fileApiVersion = 1;
            } catch (ClassNotFoundException e) {
                try {
                    Class.forName("javax.microedition.io.file.FileConnection");
                    this.fileApiVersion = 2;
                } catch (ClassNotFoundException e2) {
                    // Turns the second miss into a plain Exception, so the single outer catch
                    // handles the case where neither API exists.
                    throw new Exception();
                }
            }
        } catch (Exception e3) {
            // Without a file API the message stays in front, and startup ends here.
            showMessage("Ваш телефон не поддерживается архиватором.");
            return;
        }
        this.statusItem.setText("Загрузка иконок...");
        this.progressGauge.setValue(3);
        // Slot 0 is loaded from f.png, slot 1 from d.png and slot 2 from icon.png. A resource that
        // fails to load becomes FileItem.blankIcon, so a missing image never stops startup.
        Image[] icons = new Image[3];
        try {
            icons[0] = Image.createImage("/f.png");
        } catch (Exception e4) {
            icons[0] = FileItem.blankIcon;
        }
        try {
            icons[1] = Image.createImage("/d.png");
        } catch (Exception e5) {
            icons[1] = FileItem.blankIcon;
        }
        try {
            icons[2] = Image.createImage("/icon.png");
        } catch (Exception e6) {
            icons[2] = FileItem.blankIcon;
        }
        FileItem.setIcons(icons);
        this.statusItem.setText("Создание интерфейса...");
        this.progressGauge.setValue(4);
        this.aboutForm = new Form("О программе JZip");
        this.aboutForm.append("JZip - файловый архиватор для телефонов Motorola, написанный на j2me.\nДля нормальной работы архиватора требуется соответствующий pat-файл!\nКоординаты для связи:\nICQ: 1-234-567\n\nВерсия программы: 0.1.0\nДата компиляции: 2005/12/05\n\nСвободная оперативная память: ");
        this.memoryItem = new StringItem(null, "");
        // Free memory measured once at startup. Menu index 2 runs System.gc and refreshes this
        // text before showing the form again.
        this.memoryItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()));
        this.aboutForm.append(this.memoryItem);
        this.aboutForm.append(" байт");
        this.aboutForm.addCommand(menuCommand);
        // The same dispatch body is attached to the about, error and main forms. Commands are
        // matched by identity. Menu selection is also checked against MainMenu.mainMenu, and
        // continue against the error form, so one body serves every screen.
        this.aboutForm.setCommandListener(new CommandListener() {
            public final void commandAction(Command command, Displayable displayable) {
                if (command == exitCommand) {
                    JZip.instance.destroyApp(false);
                }
                if (command == menuCommand) {
                    JZip.instance.menu.showMainMenu();
                }
                // Continue acts only on the error form and returns to the screen that showError
                // captured.
                if (displayable == JZip.instance.errorForm && command == continueCommand) {
                    JZip.instance.display.setCurrent(JZip.instance.previousScreen);
                }
                if (displayable == MainMenu.mainMenu && command == selectCommand) {
                    // Index 0 refreshes the browser, index 2 collects garbage and shows the about
                    // form with a fresh memory figure, and index 3 exits.
                    switch (MainMenu.mainMenu.getSelectedIndex()) {
                        case 0:
                            JZip.instance.browser.refresh();
                            break;
                        case 1:
                            break;
                        case 2:
                            System.gc();
                            JZip.instance.memoryItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()));
                            JZip.instance.display.setCurrent(JZip.instance.aboutForm);
                            break;
                        case 3:
                            JZip.instance.destroyApp(false);
                            break;
                    }
                }
            }
        });
        this.errorForm = new Form("Возникла ошибка");
        this.errorItem = new StringItem(null, "");
        this.errorForm.append(this.errorItem);
        this.errorForm.addCommand(continueCommand);
        // Identical dispatch to the about form's listener. Here only continue, the sole command
        // added to this form, can arrive from the form itself.
        this.errorForm.setCommandListener(new CommandListener() {
            public final void commandAction(Command command, Displayable displayable) {
                if (command == exitCommand) {
                    JZip.instance.destroyApp(false);
                }
                if (command == menuCommand) {
                    JZip.instance.menu.showMainMenu();
                }
                if (displayable == JZip.instance.errorForm && command == continueCommand) {
                    JZip.instance.display.setCurrent(JZip.instance.previousScreen);
                }
                if (displayable == MainMenu.mainMenu && command == selectCommand) {
                    switch (MainMenu.mainMenu.getSelectedIndex()) {
                        case 0:
                            JZip.instance.browser.refresh();
                            break;
                        case 1:
                            break;
                        case 2:
                            System.gc();
                            JZip.instance.memoryItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()));
                            JZip.instance.display.setCurrent(JZip.instance.aboutForm);
                            break;
                        case 3:
                            JZip.instance.destroyApp(false);
                            break;
                    }
                }
            }
        });
        // The menu and browser are created only after both forms exist. The browser receives its
        // FileBrowser view before showMainMenu runs.
        this.menu = new MainMenu();
        this.browser = new DirectoryBrowser();
        this.browser.view = new FileBrowser();
        this.statusItem.setText("Загрузка настроек...");
        this.progressGauge.setValue(5);
        this.menu.showMainMenu();
    }

    /**
     * Reuses the splash form as a message screen. deleteAll removes the status text and gauge
     * before the message and exit command are added. A null text ends the MIDlet at once.
     */
    public final void showMessage(String text) {
        if (text == null) {
            notifyDestroyed();
            return;
        }
        this.mainForm.deleteAll();
        this.mainForm.append(text);
        // The main form has no listener until this point, so the exit command on it only works
        // once showMessage has run.
        this.mainForm.addCommand(exitCommand);
        this.mainForm.setCommandListener(new CommandListener() {
            public final void commandAction(Command command, Displayable displayable) {
                if (command == exitCommand) {
                    JZip.instance.destroyApp(false);
                }
                if (command == menuCommand) {
                    JZip.instance.menu.showMainMenu();
                }
                if (displayable == JZip.instance.errorForm && command == continueCommand) {
                    JZip.instance.display.setCurrent(JZip.instance.previousScreen);
                }
                if (displayable == MainMenu.mainMenu && command == selectCommand) {
                    switch (MainMenu.mainMenu.getSelectedIndex()) {
                        case 0:
                            JZip.instance.browser.refresh();
                            break;
                        case 1:
                            break;
                        case 2:
                            System.gc();
                            JZip.instance.memoryItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()));
                            JZip.instance.display.setCurrent(JZip.instance.aboutForm);
                            break;
                        case 3:
                            JZip.instance.destroyApp(false);
                            break;
                    }
                }
            }
        });
        this.display.setCurrent(this.mainForm);
    }

    public final void showError(String text) {
        // A null text is ignored, and neither previousScreen nor the current screen changes.
        if (text != null) {
            this.errorItem.setText(text);
            // Captured before switching, otherwise continue would have no screen to return to.
            // Each call overwrites the previous value.
            this.previousScreen = this.display.getCurrent();
            this.display.setCurrent(this.errorForm);
        }
    }

    /**
     * The conditional flag is not consulted. Every call ends the MIDlet through notifyDestroyed.
     */
    public final void destroyApp(boolean conditional) {
        notifyDestroyed();
    }

    public final void pauseApp() {
        // Only records the screen. The next startApp sees it non-null and restores it instead of
        // reinitializing.
        this.pausedScreen = this.display.getCurrent();
    }
}
