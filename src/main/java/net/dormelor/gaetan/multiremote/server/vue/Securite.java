/*
 * Shows the accepted and blocked address lists side by side in a modal dialog, each list with its
 * own delete button. The lists are filled from the controller when the dialog opens and refilled
 * after each deletion. This is needed because setListData copies a snapshot, so later changes to
 * the underlying lists would not appear on their own. Deleting goes through the controller, which
 * removes the address from both lists and saves the settings.
 */
package net.dormelor.gaetan.multiremote.server.vue;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import net.dormelor.gaetan.multiremote.server.ctrl.ItfCtrlVue;

/**
 * La fenêtre de sécurité : elle liste les adresses acceptées et bloquées, et en supprime une pour
 * qu'elle soit de nouveau demandée à sa prochaine connexion.
 */
public class Securite extends JDialog {

    /**
     * The source of the address lists and the target of deletions; it is set before charger reads
     * it.
     */
    private ItfCtrlVue ctrl;

    //<editor-fold defaultstate="collapsed" desc="Constructeur">
    public Securite(Frame parent, ItfCtrlVue ctrl) {
        // Passing true makes the dialog modal over the parent frame.
        super(parent, true);
        this.ctrl = ctrl;
        // The components must exist before charger fills them. The location is set last, after
        // pack in initComponents has fixed the size, so the centering uses the final dimensions.
        initComponents();
        charger();
        setLocationRelativeTo(parent);
    }
    //</editor-fold>

    @SuppressWarnings("unchecked")
    //<editor-fold defaultstate="collapsed" desc="Initialisation des composants">
    private void initComponents() {

        labAcceptees = new JLabel();
        labBloquees = new JLabel();
        scrollAcceptees = new JScrollPane();
        listeAcceptees = new JList<String>();
        scrollBloquees = new JScrollPane();
        listeBloquees = new JList<String>();
        btSupprimerAcceptee = new JButton();
        btSupprimerBloquee = new JButton();
        btFermer = new JButton();

        // Closing through the window frame disposes the dialog, the same as the close button does.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Uses the same bundle base name as Config, so the titles come from the same language
        // file.
        ResourceBundle bundle = ResourceBundle.getBundle("net/dormelor/gaetan/multiremote/server/lang/lang");
        setTitle(bundle.getString("secTitre")); // NOI18N
        getContentPane().setLayout(new GridBagLayout());

        labAcceptees.setText(bundle.getString("secAcceptees")); // NOI18N
        // Grid row 0 holds the two headings, with accepted in column 0 and blocked in column 1;
        // the later rows keep that column split.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        getContentPane().add(labAcceptees, gridBagConstraints);

        labBloquees.setText(bundle.getString("secBloquees")); // NOI18N
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(10, 10, 5, 10);
        getContentPane().add(labBloquees, gridBagConstraints);

        // A fixed preferred size keeps each list area at 150 by 150 pixels, whether it is empty or
        // holds long entries, because pack sizes the dialog from it.
        scrollAcceptees.setPreferredSize(new Dimension(150, 150));
        scrollAcceptees.setViewportView(listeAcceptees);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        getContentPane().add(scrollAcceptees, gridBagConstraints);

        scrollBloquees.setPreferredSize(new Dimension(150, 150));
        scrollBloquees.setViewportView(listeBloquees);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(0, 10, 5, 10);
        getContentPane().add(scrollBloquees, gridBagConstraints);

        btSupprimerAcceptee.setText(bundle.getString("secSupprimer")); // NOI18N
        btSupprimerAcceptee.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSupprimerAccepteeActionPerformed(evt);
            }
        });
        // Row 2 puts each delete button under the list it acts on, centered by the default anchor.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        getContentPane().add(btSupprimerAcceptee, gridBagConstraints);

        btSupprimerBloquee.setText(bundle.getString("secSupprimer")); // NOI18N
        btSupprimerBloquee.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btSupprimerBloqueeActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        getContentPane().add(btSupprimerBloquee, gridBagConstraints);

        btFermer.setText(bundle.getString("secFermer")); // NOI18N
        btFermer.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                btFermerActionPerformed(evt);
            }
        });
        // The close button alone takes row 3, right-aligned in column 1 by the EAST anchor.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        getContentPane().add(btFermer, gridBagConstraints);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btSupprimerAccepteeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btSupprimerAccepteeActionPerformed
        // getSelectedValue returns the lowest-index selected entry, so when several are selected,
        // only that one is removed.
        supprimer(listeAcceptees.getSelectedValue());
    }//GEN-LAST:event_btSupprimerAccepteeActionPerformed

    private void btSupprimerBloqueeActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btSupprimerBloqueeActionPerformed
        supprimer(listeBloquees.getSelectedValue());
    }//GEN-LAST:event_btSupprimerBloqueeActionPerformed

    private void btFermerActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_btFermerActionPerformed
        // Has the same effect as the window close box, given DISPOSE_ON_CLOSE.
        dispose();
    }//GEN-LAST:event_btFermerActionPerformed

    //<editor-fold defaultstate="collapsed" desc="Supprimer une adresse">
    private void supprimer(String ip) {
        // Sans sélection, rien n'est supprimé.
        if (ip != null) {
            ctrl.supprimerIp(ip);
            // Both lists are reloaded, since the address may have been in either.
            charger();
        }
    }
    //</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="Charger les listes">
    private void charger() {
        // toArray with an empty array allocates a String array of the right size; the JList keeps
        // that copy, not the live list.
        listeAcceptees.setListData(ctrl.getIpAcceptees().toArray(new String[0]));
        listeBloquees.setListData(ctrl.getIpBloquees().toArray(new String[0]));
    }
    //</editor-fold>

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btFermer;
    private javax.swing.JButton btSupprimerAcceptee;
    private javax.swing.JButton btSupprimerBloquee;
    private javax.swing.JLabel labAcceptees;
    private javax.swing.JLabel labBloquees;
    /**
     * These hold snapshots set by charger, not live views of the controller's lists.
     */
    private javax.swing.JList<String> listeAcceptees;
    private javax.swing.JList<String> listeBloquees;
    private javax.swing.JScrollPane scrollAcceptees;
    private javax.swing.JScrollPane scrollBloquees;
    // End of variables declaration//GEN-END:variables
}
