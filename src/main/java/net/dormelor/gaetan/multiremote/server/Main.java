package net.dormelor.gaetan.multiremote.server;

import net.dormelor.gaetan.multiremote.server.beans.Config;
import net.dormelor.gaetan.multiremote.server.ctrl.Ctrl;
import net.dormelor.gaetan.multiremote.server.vue.Vue;

/**
 * Le lancement : les réglages, la vue, le contrôleur, puis le serveur réseau.
 */
public class Main {

    public static void main(String[] args) {
        Config.getInstance();
        Vue vue = new Vue();
        Ctrl ctrl = new Ctrl(vue);
        // Le fil CheckIfRunning de la vue lit le contrôleur une seconde après sa création.
        vue.setCtrl(ctrl);
        ctrl.demarrer();
    }
}
