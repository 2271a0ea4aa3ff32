/*
 * Stand-in for the app's XMPP server, xmpp.messenger.example: starts Debian's prosody on this machine
 * (127.0.0.1:5222) with the configuration and modules in stubs/prosody, its data, log and chat-to-e-mail
 * maildir under target/prosody, and TLS with the certificate that stubs/server/make-cert.sh makes (the run
 * resolves the name through stubs/server/hosts and trusts the certificate). start() is idempotent: the
 * stand-in that already runs (from this data folder) is used as it is; one started here ends with the JVM. A
 * port taken by another server (such as the packaged prosody service) is an error. register() makes an
 * XMPP account with prosodyctl, as the accounts stand-in does for each account it makes.
 */
package com.elvatec.chatfind.stubserver;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class Prosody {

    public static final String HOST = "xmpp.messenger.example";
    public static final int PORT = 5222;

    static final File CONFIG = new File(System.getProperty("prosody.config", "stubs/prosody/prosody.cfg.lua")).getAbsoluteFile();
    static final File DIR = new File(System.getProperty("prosody.dir", "target/prosody")).getAbsoluteFile();
    /** The chat-to-e-mail bot's maildir: sent mail in new/, replies are put in incoming/ (see mod_chat2mail). */
    public static final File MAILDIR = new File(DIR, "mail");

    private Prosody() {
    }

    /** Starts prosody unless a server already listens on the XMPP port. */
    public static synchronized void start() {
        if (listening()) {
            if (new File(DIR, "prosody.pid").isFile()) {
                return;
            }
            throw new IllegalStateException("port " + PORT + " is taken by a server that is not the XMPP stand-in"
                    + " (the packaged prosody service? service prosody stop)");
        }
        DIR.mkdirs();
        try {
            ProcessBuilder builder = command("prosody", "-F");
            builder.redirectErrorStream(true).redirectOutput(new File(DIR, "prosody.out"));
            final Process process = builder.start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 15000;
            while (!listening()) {
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    throw new IllegalStateException("prosody did not start: " + log());
                }
                Thread.sleep(50);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("prosody did not start (apt-get install -y prosody)", e);
        }
    }

    /** Makes the account user@xmpp.messenger.example with this password, or sets its password. */
    static void register(String user, String password) {
        try {
            Process process = command("prosodyctl", "register", user, HOST, password)
                    .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(DIR, "prosodyctl.out")))
                    .start();
            if (!process.waitFor(15, TimeUnit.SECONDS) || process.exitValue() != 0) {
                System.err.println("prosody: no XMPP account for " + user);
            }
        } catch (IOException | InterruptedException e) {
            System.err.println("prosody: no XMPP account for " + user + ": " + e);
        }
    }

    private static ProcessBuilder command(String program, String... args) {
        String[] line = new String[args.length + 3];
        line[0] = program;
        line[1] = "--config";
        line[2] = CONFIG.getPath();
        System.arraycopy(args, 0, line, 3, args.length);
        DIR.mkdirs();
        ProcessBuilder builder = new ProcessBuilder(line).directory(DIR);
        Map<String, String> env = builder.environment();
        env.put("CHATFIND_XMPP_DIR", DIR.getPath());
        env.put("CHATFIND_XMPP_MODULES", new File(CONFIG.getParentFile(), "modules").getPath());
        env.put("CHATFIND_XMPP_TLS", new File(StubServer.KEYSTORE).getAbsoluteFile().getParent());
        return builder;
    }

    private static boolean listening() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static String log() {
        try {
            return new String(Files.readAllBytes(new File(DIR, "prosody.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return e.toString();
        }
    }
}
