/*
 * Lists what the controller asks the view to show: messages, errors, the version status,
 * notifications, the addresses with the port, and prompts for new addresses.
 */
package net.dormelor.gaetan.multiremote.server.vue;

import java.util.ArrayList;

/**
 * Les appels du contrôleur à la vue.
 */
public interface ItfVueCtrl {

    void afficheMessageInfos(String msg);

    void afficheErreur(String msg);

    void afficheVersion(String version, boolean rouge);

    void notification(String titre, String msg);

    void afficheInfos(ArrayList<String> ip, int port);

    void afficheNewIp(String ip);
}
