/*
 * Listens on one port in its own thread, which the constructor starts, and hands each accepted
 * socket to a new Connexion thread. Each connection first asks the controller whether its address
 * is allowed. If it is, every line read is turned into key presses on this machine through the
 * shared Robot. arreter closes the listening socket, which ends the accept loop; connections
 * already open are not closed by it.
 */
package net.dormelor.gaetan.multiremote.server.reseau;

import java.awt.AWTException;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;

import net.dormelor.gaetan.multiremote.log.Log;
import net.dormelor.gaetan.multiremote.server.ctrl.Ctrl;

/**
 * Le serveur réseau : il écoute le port, un fil par téléphone connecté, et tape sur ce bureau les
 * touches que nomme chaque ligne reçue (les noms des constantes VK_ de KeyEvent, sans le
 * préfixe, joints par +).
 */
public class Serveur extends Thread {

    private final Robot robot = new Robot();
    private final ServerSocket socket;
    private final Ctrl ctrl;
    private Log log = new Log("Serveur");

    //<editor-fold defaultstate="collapsed" desc="Constructeur">
    public Serveur(int port, Ctrl ctrl) throws IOException, AWTException {
        // The Robot field is created before this body runs, so a Robot failure throws before the
        // port is bound.
        super("Serveur");
        socket = new ServerSocket(port);
        this.ctrl = ctrl;
        start();
    }
    //</editor-fold>

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try {
                new Connexion(socket.accept());
            } catch (IOException e) {
                // Closing the socket from arreter makes accept throw; that case is expected and is
                // not logged.
                if (!socket.isClosed()) {
                    log.error(e);
                }
            }
        }
    }

    public boolean isRunning() {
        return !socket.isClosed();
    }

    public void arreter() {
        try {
            socket.close();
        } catch (IOException e) {
            log.error(e);
        }
    }

    //<editor-fold defaultstate="collapsed" desc="Taper les touches">
    private void taper(String ligne) throws Exception {
        // Every name is resolved before any key is pressed, so an unknown name throws
        // NoSuchFieldException with no key left held. For SHIFT+B the order is: press SHIFT, press
        // B, release B, release SHIFT. The lookup is case-sensitive, so each name must match the
        // VK_ constant exactly.
        String[] noms = ligne.split("\\+");
        int[] touches = new int[noms.length];
        for (int i = 0; i < noms.length; i++) {
            touches[i] = KeyEvent.class.getField("VK_" + noms[i]).getInt(null);
        }
        for (int touche : touches) {
            robot.keyPress(touche);
        }
        for (int i = touches.length - 1; i >= 0; i--) {
            robot.keyRelease(touches[i]);
        }
    }
    //</editor-fold>

    private class Connexion extends Thread {

        private final Socket client;

        public Connexion(Socket client) {
            super("Connexion");
            this.client = client;
            start();
        }

        @Override
        public void run() {
            // Both the socket and the reader close on exit, so a refused client is disconnected at
            // once, without any line being read.
            try (client; BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
                if (ctrl.autoriser(client.getInetAddress().getHostAddress())) {
                    String ligne;
                    while ((ligne = in.readLine()) != null) {
                        // Une touche inconnue est notée au journal et la connexion continue.
                        try {
                            taper(ligne);
                        } catch (Exception e) {
                            log.error(e);
                        }
                    }
                }
            } catch (IOException e) {
                log.error(e);
            }
        }
    }
}
