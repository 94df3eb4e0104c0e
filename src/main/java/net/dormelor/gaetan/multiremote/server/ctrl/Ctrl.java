/*
 * Links the view to the settings and the network server. demarrer opens the server on the
 * configured port, shows the machine's addresses, then checks for a newer version on a separate
 * thread so the HTTP read does not hold up startup. Each connection thread calls autoriser, which
 * may ask the view about an unknown address. The address lists live in Config and are saved after
 * every change.
 */
package net.dormelor.gaetan.multiremote.server.ctrl;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.dormelor.gaetan.multiremote.log.Log;
import net.dormelor.gaetan.multiremote.server.Constantes;
import net.dormelor.gaetan.multiremote.server.beans.Config;
import net.dormelor.gaetan.multiremote.server.reseau.Serveur;
import net.dormelor.gaetan.multiremote.server.vue.ItfVueCtrl;

/**
 * Le contrôleur : il relie la vue, les réglages et le serveur réseau.
 */
public class Ctrl implements ItfCtrlVue, Constantes {

    private final ItfVueCtrl vue;
    private final Config config = Config.getInstance();
    private Serveur serveur;
    private Log log = new Log("Ctrl");

    //<editor-fold defaultstate="collapsed" desc="Constructeur">
    public Ctrl(ItfVueCtrl vue) {
        this.vue = vue;
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Démarrer">
    public void demarrer() {
        ouvrir(config.getPort());
        actualiserInfos();
        new Thread("Version") {
            @Override
            public void run() {
                verifierVersion();
            }
        }.start();
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Ouvrir le serveur">
    private boolean ouvrir(int port) {
        try {
            // The new socket is bound before the old server is stopped, so if binding throws, the
            // old server keeps listening and changePort saves nothing. Asking for the port this
            // server already holds fails to bind, so the error is shown and nothing changes.
            Serveur nouveau = new Serveur(port, this);
            if (serveur != null) {
                serveur.arreter();
            }
            serveur = nouveau;
            return true;
        } catch (Exception e) {
            // Any failure lands here and yields false, including a port outside 0 to 65535, which
            // ServerSocket rejects.
            vue.afficheErreur(Config.bundle("errPort") + " " + port + " : " + e.getMessage());
            return false;
        }
    }
    //</editor-fold>

    public void changePort(int port) {
        if (ouvrir(port)) {
            config.setPort(port);
            config.sauver();
            actualiserInfos();
            vue.afficheMessageInfos(Config.bundle("msgPort") + " " + port);
        }
    }

    public void actualiserInfos() {
        ArrayList<String> ips = new ArrayList<String>();
        try {
            for (NetworkInterface carte : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress adresse : Collections.list(carte.getInetAddresses())) {
                    // Only non-loopback IPv4 addresses are listed; if enumeration throws, the
                    // addresses gathered so far are still shown.
                    if (adresse instanceof Inet4Address && !adresse.isLoopbackAddress()) {
                        ips.add(adresse.getHostAddress());
                    }
                }
            }
        } catch (SocketException e) {
            log.error(e);
        }
        vue.afficheInfos(ips, config.getPort());
    }

    public void closing() {
        if (serveur != null) {
            serveur.arreter();
        }
        config.sauver();
        System.exit(0);
    }

    public boolean isRunning() {
        // False when startup failed to bind, since serveur then stays null.
        return serveur != null && serveur.isRunning();
    }

    //<editor-fold defaultstate="collapsed" desc="Autoriser une adresse">
    /**
     * Une adresse inconnue attend la réponse de l'utilisateur ; vrai si l'adresse est acceptée.
     */
    public boolean autoriser(String ip) {
        // afficheNewIp runs on the connection thread, and the accepted list is checked only after
        // it returns, so an answer recorded by then through ipAcceptee decides. A blocked or
        // dismissed address returns false.
        if (!config.getIpAcceptees().contains(ip) && !config.getIpBloquees().contains(ip)) {
            vue.afficheNewIp(ip);
        }
        if (config.getIpAcceptees().contains(ip)) {
            vue.notification(Config.bundle("appName"), Config.bundle("trayConnecte") + " " + ip);
            return true;
        }
        return false;
    }
    //</editor-fold>

    public void ipAcceptee(String ip) {
        config.getIpAcceptees().add(ip);
        config.sauver();
    }

    public void ipRefusee(String ip) {
        config.getIpBloquees().add(ip);
        config.sauver();
    }

    public List<String> getIpAcceptees() {
        return config.getIpAcceptees();
    }

    public List<String> getIpBloquees() {
        return config.getIpBloquees();
    }

    public void supprimerIp(String ip) {
        // Removing the address from both lists makes it unknown again, so its next connection
        // prompts.
        config.getIpAcceptees().remove(ip);
        config.getIpBloquees().remove(ip);
        config.sauver();
    }

    //<editor-fold defaultstate="collapsed" desc="Vérifier la version">
    private void verifierVersion() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new URL(config.getUrlVersion()).openStream()))) {
            // Only the first line is read; at end of stream readLine returns null, and the
            // resulting exception is logged below. compareTo is lexicographic on the trimmed text,
            // so a line that sorts after VERSION sets the flag.
            String version = in.readLine().trim();
            vue.afficheVersion(version, version.compareTo(VERSION) > 0);
        } catch (Exception e) {
            log.error(e);
        }
    }
    //</editor-fold>
}
