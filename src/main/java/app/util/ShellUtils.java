package app.util;

/**
 * Its execute ignores the command and has no effect.
 */
public class ShellUtils {

    /**
     * 空实现，不执行任何操作
     * @param command 命令
     */
    public static void execute(String command) {
    }
}
