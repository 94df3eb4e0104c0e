/*
 * Runs the whole server in this JVM as Main does, with user.home pointed at a temporary folder and
 * a version served over HTTP on loopback. The tests then drive it through its windows and sockets.
 * Private Swing fields are read by reflection through champ, and repondre answers option panes by
 * polling the visible windows. Sockets bound to distinct loopback source addresses act as separate
 * phones. All tests share the one started server and its settings, so addresses accepted or
 * blocked in one test remain for the others.
 */
package net.dormelor.gaetan.multiremote.server;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.SystemTray;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.swing.*;
import net.dormelor.gaetan.multiremote.server.beans.Config;
import net.dormelor.gaetan.multiremote.server.vue.Securite;
import net.dormelor.gaetan.multiremote.server.vue.Vue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server started as Main starts it, under Xvfb, with a stand-in version site on loopback. */
class MainTest {

    static Path home;
    static int port;
    static Vue vue;

    @BeforeAll
    static void demarrer() throws Exception {
        home = Files.createTempDirectory("home");
        // This must come before Main.main, because Config builds its file path from user.home when
        // its single instance is created.
        System.setProperty("user.home", home.toString());
        HttpServer site = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        site.createContext("/multiremote/version", e -> {
            e.sendResponseHeaders(200, 8);
            try (OutputStream out = e.getResponseBody()) {
                out.write("99.12.31".getBytes());
            }
        });
        site.start();
        port = portLibre();
        // The colons are escaped in properties syntax, and load reads them back as plain colons.
        Files.writeString(home.resolve(".multiremote.properties"), "port=" + port
                + "\nurlVersion=http\\://127.0.0.1\\:" + site.getAddress().getPort() + "/multiremote/version\n");
        Main.main(new String[0]);
        // Main keeps no reference to its view, so the view is found among the open frames.
        for (Frame f : Frame.getFrames()) {
            if (f instanceof Vue) {
                vue = (Vue) f;
            }
        }
    }

    @Test
    void fenetreMontreLePortLesAdressesEtLaVersion() throws Exception {
        assertEquals(!SystemTray.isSupported(), vue.isVisible());
        assertEquals(String.valueOf(port), this.<JLabel>champ(vue, "infosPort").getText());
        // Expects zero or more dotted-quad lines, each ending in a newline, and no loopback
        // address.
        assertTrue(this.<JTextArea>champ(vue, "infosIP").getText().matches("(\\d+\\.\\d+\\.\\d+\\.\\d+\\n)*"));
        assertFalse(this.<JTextArea>champ(vue, "infosIP").getText().contains("127.0.0.1"));
        attendre(() -> this.<JLabel>champ(vue, "versionI").getText().equals("99.12.31"));
        // Red because the served version sorts after VERSION.
        assertEquals(Color.RED, this.<JLabel>champ(vue, "versionA").getForeground());
        // Waits for the view's periodic check to see the running server.
        attendre(() -> this.<JProgressBar>champ(vue, "running").isIndeterminate());
        this.<JButton>champ(vue, "btMinimiser").doClick();
        assertFalse(vue.isVisible());
    }

    @Test
    void appliquerDeplaceLeServeurEtRefuseUnPortInvalide() throws Exception {
        int nouveau = portLibre();
        assertTrue(appliquer(String.valueOf(nouveau)).endsWith(" " + nouveau));
        // Binding fails, which shows the server now listens on the new port.
        assertThrows(BindException.class, () -> new ServerSocket(nouveau).close());
        assertTrue(Files.readString(home.resolve(".multiremote.properties")).contains("port=" + nouveau));
        // Text that is not a number is rejected by the view before it reaches the controller,
        // whose changePort takes an int.
        assertEquals("Port invalide", appliquer("abc"));
        // 70000 is outside ServerSocket's range, so opening fails and the error names the port.
        assertTrue(appliquer("70000").contains("70000"));
        assertEquals(nouveau, Config.getInstance().getPort());
        assertThrows(BindException.class, () -> new ServerSocket(nouveau).close());
    }

    @Test
    void telephoneAccepteTapeSesTouchesEtBloqueeEstFermee() throws Exception {
        Socket accepte = connecter("127.0.0.1");
        // Accepting is done by setting the pane's value to the option text; the prompt names the
        // address in parentheses.
        assertTrue(repondre("Accepter").contains("(127.0.0.1)"));
        JFrame cible = new JFrame();
        JTextField champ = new JTextField(10);
        cible.add(champ);
        // A text field in its own frame is clicked so that it holds focus and receives the Robot's
        // key events.
        cible.setBounds(600, 500, 200, 60);
        cible.setVisible(true);
        attendre(champ::isShowing);
        Point p = champ.getLocationOnScreen();
        Robot robot = new Robot();
        robot.mouseMove(p.x + 20, p.y + 10);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        attendre(champ::isFocusOwner);

        // A types a lowercase a; FOO names no key and is logged without closing the connection;
        // SHIFT+B types an uppercase B.
        accepte.getOutputStream().write("A\nFOO\nSHIFT+B\n".getBytes());
        attendre(() -> champ.getText().equals("aB"));
        accepte.close();
        assertTrue(Config.getInstance().getIpAcceptees().contains("127.0.0.1"));

        Socket bloque = connecter("127.0.0.2");
        repondre("Bloquer");
        // A blocked address has its socket closed, so read returns end of stream.
        assertEquals(-1, bloque.getInputStream().read());
        // A second connection from the blocked address is closed without a new prompt; a prompt
        // would leave the socket open until the read timed out.
        assertEquals(-1, connecter("127.0.0.2").getInputStream().read());
        Socket ferme = connecter("127.0.0.3");
        // Dismissing the prompt refuses the address without adding it to either list, as the saved
        // file then shows.
        repondre(null);
        assertEquals(-1, ferme.getInputStream().read());
        String reglages = Files.readString(home.resolve(".multiremote.properties"));
        assertTrue(reglages.contains("127.0.0.2") && !reglages.contains("127.0.0.3"));
    }

    @Test
    void securiteSupprimeLAdresseSelectionnee() throws Exception {
        Socket bloque = connecter("127.0.0.4");
        repondre("Bloquer");
        assertEquals(-1, bloque.getInputStream().read());
        // Uses invokeLater because the menu opens a modal dialog, whose display would block
        // invokeAndWait.
        SwingUtilities.invokeLater(() -> this.<JMenuItem>champ(vue, "menuSecurite").doClick());
        attendre(() -> securite() != null);
        Securite sec = securite();
        JList<String> bloquees = champ(sec, "listeBloquees");
        int avant = Config.getInstance().getIpAcceptees().size();
        SwingUtilities.invokeAndWait(() -> this.<JButton>champ(sec, "btSupprimerAcceptee").doClick());
        assertEquals(avant, Config.getInstance().getIpAcceptees().size());
        SwingUtilities.invokeAndWait(() -> {
            // The selection and the click run in one event-thread task, so no other event runs
            // between them.
            bloquees.setSelectedValue("127.0.0.4", false);
            this.<JButton>champ(sec, "btSupprimerBloquee").doClick();
        });
        assertFalse(Files.readString(home.resolve(".multiremote.properties")).contains("127.0.0.4"));
        assertEquals(Config.getInstance().getIpBloquees().size(), bloquees.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> this.<JButton>champ(sec, "btFermer").doClick());
        assertFalse(sec.isVisible());
        Socket encore = connecter("127.0.0.4");
        // The removed address is prompted for again; null dismisses that prompt.
        assertTrue(repondre(null).contains("(127.0.0.4)"));
        encore.close();
    }

    static int portLibre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    static Socket connecter(String depuis) throws Exception {
        Socket s = new Socket();
        // Binding the local end sets the source address the server sees, which lets one machine
        // act as several phones.
        s.bind(new InetSocketAddress(depuis, 0));
        s.connect(new InetSocketAddress("127.0.0.1", Config.getInstance().getPort()));
        // A 5-second read timeout turns a connection left open into a SocketTimeoutException
        // instead of a hang.
        s.setSoTimeout(5000);
        return s;
    }

    String appliquer(String texte) throws Exception {
        this.<JTextField>champ(vue, "fieldPort").setText(texte);
        // Uses invokeLater because the click opens a modal message pane; repondre then presses OK
        // and returns the message.
        SwingUtilities.invokeLater(() -> this.<JButton>champ(vue, "btAppliquer").doClick());
        return repondre(JOptionPane.OK_OPTION);
    }

    /** Answers the open option pane with the given value, or closes it when null; gives its message. */
    static String repondre(Object reponse) throws Exception {
        // Polls up to 100 times, with a 100 ms sleep in the loop update, which is about 10
        // seconds, before failing.
        for (int i = 0; i < 100; i++, Thread.sleep(100)) {
            for (Window w : Window.getWindows()) {
                if (w.isVisible() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    SwingUtilities.invokeAndWait(() -> {
                        if (reponse == null) {
                            w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
                        } else {
                            pane.setValue(reponse);
                        }
                    });
                    return String.valueOf(pane.getMessage());
                }
            }
        }
        throw new AssertionError("no dialog");
    }

    static Securite securite() {
        for (Window w : Window.getWindows()) {
            if (w.isVisible() && w instanceof Securite) {
                return (Securite) w;
            }
        }
        return null;
    }

    static void attendre(BooleanSupplier condition) throws Exception {
        // Uses the same 10-second bound; the final check re-evaluates the condition, so a timeout
        // is reported as a failed assertion.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @SuppressWarnings("unchecked")
    <T> T champ(Object objet, String nom) {
        try {
            // getDeclaredField sees only the fields declared by the object's own class, not
            // inherited ones.
            java.lang.reflect.Field f = objet.getClass().getDeclaredField(nom);
            f.setAccessible(true);
            return (T) f.get(objet);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
