/*
 * Loads the server settings into one shared instance, built lazily by getInstance. The constructor
 * reads the properties file from the user's home and splits the comma-separated accepted and
 * blocked address lists into mutable lists. Callers change those lists in place, and the port
 * through setPort. Nothing reaches disk until sauver copies the lists back into the properties and
 * rewrites the whole file. Text lookups go through a resource bundle loaded when the class
 * initializes.
 */
package net.dormelor.gaetan.multiremote.server.beans;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.ResourceBundle;

import net.dormelor.gaetan.multiremote.log.Log;
import net.dormelor.gaetan.multiremote.server.Constantes;

/**
 * Les réglages du serveur, lus et enregistrés dans le fichier .multiremote.properties du dossier
 * de l'utilisateur (user.home), et les textes du fichier de langue.
 */
public class Config implements Constantes {

    private static Config instance;
    private static final ResourceBundle bundle = ResourceBundle.getBundle("net/dormelor/gaetan/multiremote/server/lang/lang");
    private final File fichier = new File(System.getProperty("user.home"), ".multiremote.properties");
    private final Properties props = new Properties();
    private final ArrayList<String> ipAcceptees;
    private final ArrayList<String> ipBloquees;
    private Log log = new Log("Config");

    //<editor-fold defaultstate="collapsed" desc="Constructeur">
    private Config() {
        // Au premier lancement le fichier n'existe pas : les valeurs par défaut restent.
        try (FileInputStream in = new FileInputStream(fichier)) {
            props.load(in);
        } catch (IOException e) {
        }
        // The lists are parsed only after load, so they start from the file's values, or empty on
        // first run.
        ipAcceptees = liste("ipAcceptees");
        ipBloquees = liste("ipBloquees");
    }
    //</editor-fold>

    public static synchronized Config getInstance() {
        // Synchronized so that two threads calling first at once still build a single instance.
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }

    public static String bundle(String cle) {
        return bundle.getString(cle);
    }

    public int getPort() {
        // A missing key falls back to PORT_DEFAUT; a stored value that is not a number makes
        // parseInt throw NumberFormatException.
        return Integer.parseInt(props.getProperty("port", String.valueOf(PORT_DEFAUT)));
    }

    public void setPort(int port) {
        props.setProperty("port", String.valueOf(port));
    }

    public String getUrlVersion() {
        return props.getProperty("urlVersion", "http://android.remote-site.example/multiremote/version");
    }

    public ArrayList<String> getIpAcceptees() {
        return ipAcceptees;
    }

    public ArrayList<String> getIpBloquees() {
        return ipBloquees;
    }

    //<editor-fold defaultstate="collapsed" desc="Enregistrer">
    public synchronized void sauver() {
        // The lists are joined back into the properties first, since store writes only what props
        // holds; an empty list is saved as an empty value.
        props.setProperty("ipAcceptees", String.join(",", ipAcceptees));
        props.setProperty("ipBloquees", String.join(",", ipBloquees));
        try (FileOutputStream out = new FileOutputStream(fichier)) {
            props.store(out, null);
        } catch (IOException e) {
            log.error(e);
        }
    }
    //</editor-fold>

    private ArrayList<String> liste(String cle) {
        ArrayList<String> liste = new ArrayList<String>();
        // Splitting an empty value yields one empty string, which the check below drops; for
        // example a,,b gives [a, b].
        for (String ip : props.getProperty(cle, "").split(",")) {
            if (!ip.isEmpty()) {
                liste.add(ip);
            }
        }
        return liste;
    }
}
