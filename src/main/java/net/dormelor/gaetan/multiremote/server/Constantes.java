package net.dormelor.gaetan.multiremote.server;

/**
 * Les constantes partagées du serveur.
 */
public interface Constantes {

    /** La version en cours, écrite aa.mm.jj. */
    String VERSION = "10.05.24";
    int PORT_DEFAUT = 5050;
}
