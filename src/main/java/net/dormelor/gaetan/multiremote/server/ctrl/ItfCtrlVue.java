/*
 * Lists the operations the view may call on the controller: changing the port, refreshing the
 * displayed addresses, shutting down, checking the status and managing the address lists.
 */
package net.dormelor.gaetan.multiremote.server.ctrl;

import java.util.List;

/**
 * Les appels de la vue au contrôleur.
 */
public interface ItfCtrlVue {

    void changePort(int port);

    void actualiserInfos();

    void closing();

    boolean isRunning();

    void ipAcceptee(String ip);

    void ipRefusee(String ip);

    List<String> getIpAcceptees();

    List<String> getIpBloquees();

    void supprimerIp(String ip);
}
