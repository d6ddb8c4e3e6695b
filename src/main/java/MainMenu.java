/*
 * Builds the application's static main menu and a single command listener. Besides menu
 * selections, the listener handles exit, back-to-menu and the error form's continue command,
 * telling them apart by the command and the screen it came from.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu{

    /**
     * Order matters: the index of each item is its case number in the listener's switch.
     */
    public static String[] menuItems = {
        "Файловая система",
        "Настройки",
        "О программе",
        "Выход"
    };

    public static Command exitCommand = new Command("Выход",Command.EXIT,1);
    public static Command menuCommand = new Command("Меню",Command.BACK,1);
    public static Command selectCommand = new Command("Выбрать",Command.OK,2);
    public static Command continueCommand = new Command("Продолжить",Command.OK,1);

    public static List mainMenu = new List("JZip", List.IMPLICIT, menuItems, null);
    static {
        mainMenu.addCommand(exitCommand);
        // Setting selectCommand makes selecting an item in the implicit list deliver
        // selectCommand, which the listener checks for.
        mainMenu.setSelectCommand(selectCommand);
        mainMenu.setCommandListener(new CommandListener(){
            public final void commandAction(Command c, Displayable d){
                if(c == exitCommand)
                    JZip.instance.destroyApp(false);
                // These are separate ifs, so the later checks still run after destroyApp returns.
                if(c == menuCommand)
                    JZip.instance.menu.showMainMenu();
                // Continue on the error form returns to JZip.instance.previousScreen.
                if(d == JZip.instance.errorForm && c == continueCommand){
                    JZip.instance.display.setCurrent(JZip.instance.previousScreen);
                }
                if(d == mainMenu && c == selectCommand){
                    switch(mainMenu.getSelectedIndex()){
                        case 0:
                            JZip.instance.browser.refresh();
                            break;
                        case 1:
                            break;
                        case 2:
                            // Garbage is collected first, so the free memory shown on the about
                            // form counts what a collection can reclaim.
                            System.gc();
                            JZip.instance.memoryItem.setText(String.valueOf(Runtime.getRuntime().freeMemory()));
                            JZip.instance.display.setCurrent(JZip.instance.aboutForm);
                            break;
                        case 3:
                            JZip.instance.destroyApp(false);
                            break;
                        default:break;
                    }
                }
            }
        });
    }

    public final void showMainMenu(){
        JZip.instance.display.setCurrent(mainMenu);
    }








}
