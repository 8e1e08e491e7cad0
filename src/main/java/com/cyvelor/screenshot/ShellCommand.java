/*
 * Runs shell commands by starting sh or su processes and writing the commands to their standard
 * input. A singleton created on first use starts a long-lived "sh" process in its constructor and
 * keeps its streams. releaseInstance sends "exit" to that shell and closes its streams, and the
 * root streams only when they are non-null. Separately, the static runCommandOnce starts a fresh
 * shell per call, writes the commands followed by "exit", reads all merged output, waits, and
 * returns the exit code, or 255 after an IOException and -1 after a NumberFormatException.
 */
package com.cyvelor.screenshot;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ShellCommand {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static ShellCommand mShellCommand = null;
    private DataOutputStream mNonRootDataOutputStream;
    private DataInputStream mNonRootDataInputStream;
    private DataOutputStream mRootDataOutputStream;
    private DataInputStream mRootDataInputStream;

    public static ShellCommand getInstance()
    {
        if (mShellCommand == null)
            mShellCommand = new ShellCommand();
        return mShellCommand;
    }

    public static void releaseInstance()
    {
        // Goes through getInstance, so if no instance existed yet, a shell is started and then
        // immediately told to exit.
        ShellCommand.getInstance().releaseShell();
    }

    private void releaseShell()
    {
        try
        {
            // "exit" ends the shell process before its streams are closed.
            mNonRootDataOutputStream.writeBytes("exit\n");
            mNonRootDataOutputStream.flush();
            mNonRootDataOutputStream.close();
            mNonRootDataInputStream.close();
            if (mRootDataOutputStream != null) {
                mRootDataOutputStream.writeBytes("exit\n");
                mRootDataOutputStream.flush();
                mRootDataOutputStream.close();
                mRootDataInputStream.close();
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so callers never see it.
            e.printStackTrace();
        }
    }

    private ShellCommand()
    {
        createShellInstances();
    }

    private void createShellInstances()
    {
        createNonRootShellInstance();
    }

    private void createNonRootShellInstance()
    {
        try {
            // Closes any previous streams first, so calling this again replaces the shell instead
            // of leaking the old pipes.
            if (mNonRootDataOutputStream != null)
                mNonRootDataOutputStream.close();
            if (mNonRootDataInputStream != null)
                mNonRootDataInputStream.close();
            Process process = new ProcessBuilder()
                    .command("sh")
                    .redirectErrorStream(true)
                    .start();
            mNonRootDataOutputStream = new DataOutputStream(process.getOutputStream());
            mNonRootDataInputStream = new DataInputStream(process.getInputStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public enum UserTypeForRunCommandInShell {ROOT, NONROOT};

    // Runs the commands in a one-off "su" shell that ends with "exit"; returns the shell's exit code
    public static int runShellCommandsUnderRoot(String... commands)
    {
        // Passes ROOT, so runCommandOnce starts "su".
        return runCommandOnce(UserTypeForRunCommandInShell.ROOT, commands);
    }

    // Runs the commands in a one-off "sh" shell that ends with "exit"; returns the shell's exit code
    public static int runShellCommandsUnderNonRoot(String... commands)
    {
        return runCommandOnce(UserTypeForRunCommandInShell.NONROOT, commands);
    }

    public static int runCommandOnce(UserTypeForRunCommandInShell type, String ... commands)
    {
        // Stays 255 when starting the shell or writing to it throws an IOException before waitFor
        // is reached.
        int code = 255;

        Process process = null;

        try {
            String shell = "su";
            // Every type other than NONROOT runs under "su".
            if (type == UserTypeForRunCommandInShell.NONROOT)
                shell = "sh";
            process = new ProcessBuilder()
                    .command(shell)
                    .redirectErrorStream(true)
                    .start();
            DataOutputStream dataOutputStream = new DataOutputStream(process.getOutputStream());

            for (String cmd : commands) {
                dataOutputStream.writeBytes(cmd + "\n");
            }
            // The trailing "exit" lets the shell end once the commands run, so waitFor can return.
            dataOutputStream.writeBytes("exit\n");
            dataOutputStream.flush();
            // The output is drained, so the shell never blocks on a full pipe before it exits.
            byte[] buffer = new byte[4096];
            while (process.getInputStream().read(buffer) != -1) {
            }
            // The shell's exit status, which after "exit" with no argument is that of the last
            // command run.
            code = process.waitFor();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            code = -1;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Destroying the process in finally kills a shell left running when an exception
                // struck before it exited.
                process.destroy();
            }
        }

        return code;
    }
}
