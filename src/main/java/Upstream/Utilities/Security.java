/*
 * Checks and issues registration keys tied to a version string plus a name, organisation and city.
 * isRegistered reads four lines from the file at reg_path into the public fields and compares the
 * stored key with calculateKey, which hashes vers plus those fields into ten letters. register
 * opens a modal RegisterDialog whose Register button validates the input, copies it into this
 * object and sets success; only then are the four values written back to reg_path in the order
 * isRegistered reads them. makeKey opens the same dialog in key-maker mode, where a typed version
 * is pruned with setPrunedVers before the key is shown and Save appends a record to a log.
 */
package Upstream.Utilities;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class Security {
	/**
	 * Written between the four values of the registration file so that readLine in isRegistered
	 * can split them again.
	 */
	static final String SYSTEM_NL = System.getProperty("line.separator");
    public String user;
    public String org;
    public String city;
    /**
     * Ten-letter key as read from the registration file or typed into the dialog.
     */
    public String key;
    /**
     * Pruned version that prefixes the text calculateKey hashes, so changing it changes the text a
     * key is derived from.
     */
    public String vers;
    public String reg_path;
    /**
     * Set by the dialog's Register action; register reads it after the modal dialog returns.
     */
    boolean success = false;
    
    public Security() {
        vers = "";
        reg_path = "";
    }
    
    /**
     * Prunes the version first, so keys are computed from the shortened form, e.g. "2.1.5" becomes
     * "2.1".
     */
    public Security(String vers, String reg_path) {
        setPrunedVers(vers);
        this.reg_path = reg_path;
    }
    
    /**
     * Loads the registration file into user, org, city and key, then recomputes the key from them
     * and the current vers; a missing file, read error, short file or empty line gives false.
     */
    public boolean isRegistered() {
        // Cleared first so that a missing file or failed read leaves no values from an earlier
        // call.
        user = "";
        org = "";
        city = "";
        key = "";
        String key2;
        LineNumberReader reg_file;
        Object reader = null;
        
        if (!(new File(reg_path)).exists())
			return false;
        
        try {
            reader = new FileReader(reg_path);
            reg_file = new LineNumberReader((FileReader)reader);
            // readLine returns null past the end of the file, so a file with fewer than four lines
            // fails the check below.
            user = reg_file.readLine();
            org = reg_file.readLine();
            city = reg_file.readLine();
            key = reg_file.readLine();
        } catch (Exception e) {
            // A read failure is only printed; fields read before it stay set, and the null and
            // empty checks below decide the result.
            System.out.println(e);
        } finally {
            try {
                if (reader != null)
                    ((FileReader)reader).close();
            } catch (IOException e) {}
        }
        if (user != null && org != null && city != null && key != null
                && !user.equals("") && !org.equals("") && !city.equals("") && !key.equals("")) {
            // calculateKey reads the fields just loaded, so it must run after the reads above.
            key2 = calculateKey();
            if (key.equals(key2)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }
    
    /**
     * Shows the modal registration dialog and, if it reports a correct key, saves the entered
     * values to reg_path; returns the dialog's verdict.
     */
    public boolean register(javax.swing.JFrame f) {
        StringTokenizer st1;
        String short_vers;
        
        st1 = new StringTokenizer(vers);
        // Only the first whitespace-separated token of vers goes into the title; an empty or blank
        // vers makes nextToken throw NoSuchElementException.
        short_vers = st1.nextToken();
        // The constructor calls show() on a modal dialog, so this line blocks until the dialog is
        // hidden and success is already set when the next line runs.
        new RegisterDialog(this, f, new StringBuffer("Register ").append(short_vers).toString());
        if (success) {
            Object freg = null;
            try {
                // Overwrites any existing file with the four values in the order isRegistered
                // reads them, with no separator after the key.
                freg = new FileWriter(reg_path);
                ((FileWriter)freg).write(user); ((FileWriter)freg).write(SYSTEM_NL);
                ((FileWriter)freg).write(org); ((FileWriter)freg).write(SYSTEM_NL);
                ((FileWriter)freg).write(city); ((FileWriter)freg).write(SYSTEM_NL);
                ((FileWriter)freg).write(key);
            } catch (Exception e) {
                // A write failure is only printed; success is still returned as the dialog set it.
                System.out.println(e);
            } finally {
                try {
                    if (freg != null)
                        ((FileWriter)freg).close();
                } catch (IOException e) {}
            }
        }
        return success;
    }
    
    /**
     * Opens the dialog in key-maker mode with an editable version field; the listener, if given,
     * receives the dialog's window events.
     */
    public void makeKey(javax.swing.JFrame f, WindowListener w) {
        new RegisterDialog(this, f, "KeyMaker", true, w);
    }
    
    // Derives a 10-letter key from the version and the registration data.
    private String calculateKey() {
        int offset;
        int sum[];
        String str, str2;
        char ch;
        int v, i, k;
        
        str2 = "";
        // The pruned version is followed directly by user, org and city with no separators, so
        // moving characters between adjacent fields leaves the hashed text unchanged.
        str = new StringBuffer(String.valueOf(vers)).append(user).append(org).append(city).toString();
        offset = 10;
        sum = new int[10];
        v = str.length();
        for (k = 0; k < offset; k++)
            sum[k] = 0;
        
        // Each character adds its code plus i % 9 to slot i % 10. For the text "AB", slot 0 gets
        // 65 + 0 = 65 and slot 1 gets 66 + 1 = 67; the other slots stay 0.
        for (i = 0; i < v; i++)
            sum[i % offset] += str.charAt(i) + i % 9;
        
        for (k = 0; k < offset; k++) {
            // Maps each slot to a letter from 'A' to 'Z'; continuing the example, 65 % 26 = 13
            // gives 'N', 67 % 26 = 15 gives 'P' and empty slots give 'A', so the key is
            // "NPAAAAAAAA".
            ch = (char)(65 + sum[k] % 26);
            str2 = new StringBuffer(String.valueOf(str2)).append(Convert.char2str(ch)).toString();
        }
        
        // Always ten letters whatever the input length; an empty text gives "AAAAAAAAAA".
        return str2;
    }
    
    /**
     * With at most two whitespace-separated tokens, keeps everything before the last dot when the
     * whole string has two or more dots, e.g. "2.1.5 R" becomes "2.1", and otherwise keeps the
     * string as is. With three or more tokens it becomes the first two tokens plus " pre", e.g.
     * "2.1.5 R beta" becomes "2.1.5 R pre".
     */
    public void setPrunedVers(String vers) {
        String vers_str, date_str;
        StringTokenizer st1;
        int last_point;
        int point_count;
        vers_str = "";
        date_str = "";
        last_point = 0;
        point_count = 0;
        st1 = new StringTokenizer(vers);
        if (st1.hasMoreTokens())
            vers_str = st1.nextToken();
        if (st1.hasMoreTokens())
            date_str = st1.nextToken();
        if (!st1.hasMoreTokens()) {
            // Counting starts at index 1, so a leading dot is not counted; dots in the second
            // token count too and can move the cut into it.
            for (int i = 1; i < vers.length(); i++)
                if (vers.charAt(i) == '.') {
                    point_count++;
                    last_point = i;
                }
            
            if (point_count > 1)
                this.vers = vers.substring(0, last_point);
            else
                this.vers = vers;
        } else {
            this.vers = new StringBuffer(String.valueOf(vers_str)).append(" ").append(date_str).append(" pre").toString();
        }
    }
    
    /**
     * Modal form for name, organisation, city and key, plus a version field in key-maker mode; its
     * actions write the entered values straight into the owning Security object.
     */
    static class RegisterDialog extends JDialog implements ActionListener {
        private final Security owner;
        static final int GAP_W = 2;
        static final int GAP_H = 0;
        static final int SPC_W = 16;
        static final int SPC_H = 8;
        JTextField vers_fld;
        JTextField name_fld;
        JTextField org_fld;
        JTextField city_fld;
        JTextField key_fld;
        
        public RegisterDialog(Security owner, javax.swing.JFrame f, String title) {
            this(owner, f, title, false, null);
        }
        
        /**
         * Builds, lays out and shows the form; as the dialog is modal, the constructor returns
         * only after hide() is called from actionPerformed or the window is closed.
         */
        public RegisterDialog(Security owner, javax.swing.JFrame f, String title, boolean key_maker, WindowListener w) {
            super(f, title, true);
            JPanel panel;
            JLabel qvers;
            JLabel qname;
            JLabel qorg;
            JLabel qcity;
            JLabel qkey;
            AbstractButton button1, button2;
            int row;
            this.owner = owner;
            vers_fld = null;
            name_fld = null;
            org_fld = null;
            city_fld = null;
            key_fld = null;
            if (w != null)
			    addWindowListener(w);
            panel = new JPanel(new GridBagLayout());
            qvers = new JLabel("Version");
            qname = new JLabel("Name");
            qorg = new JLabel("Organisation");
            qcity = new JLabel("City");
            qkey = new JLabel("Key");
            // Only key-maker mode has a version field; checkInput uses a null vers_fld to tell the
            // modes apart.
            if (key_maker)
			    vers_fld = new JTextField();
            name_fld = new JTextField();
            org_fld = new JTextField();
            city_fld = new JTextField();
            key_fld = new JTextField();
            // In key-maker mode the key field only shows the result of Calculate.
            if (key_maker)
			    key_fld.setEditable(false);
            if (key_maker) {
                button1 = GUI.newBldJButton("Calculate");
                button1.setActionCommand("calculate");
                button1.addActionListener(this);
                button2 = GUI.newBldJButton("Save");
                button2.setActionCommand("save");
                button2.addActionListener(this);
            } else {
                button1 = GUI.newBldJButton("Not Yet");
                button1.setActionCommand("cancel");
                button1.addActionListener(this);
                button2 = GUI.newBldJButton("Register");
                button2.setActionCommand("register");
                button2.addActionListener(this);
            }
            // Each label and each field takes its own full-width row, labels with 8 pixels above;
            // both buttons share the last row, one per column, with 2-pixel insets facing each
            // other.
            row = 0;
            if (key_maker) {
                constrain(panel, qvers, 0, row++, 2, 16, 8, 16, 0);
                constrain(panel, vers_fld, 0, row++, 2, 16, 0, 16, 0);
            }
            constrain(panel, qname, 0, row++, 2, 16, 8, 16, 0);
            constrain(panel, name_fld, 0, row++, 2, 16, 0, 16, 0);
            constrain(panel, qorg, 0, row++, 2, 16, 8, 16, 0);
            constrain(panel, org_fld, 0, row++, 2, 16, 0, 16, 0);
            constrain(panel, qcity, 0, row++, 2, 16, 8, 16, 0);
            constrain(panel, city_fld, 0, row++, 2, 16, 0, 16, 0);
            constrain(panel, qkey, 0, row++, 2, 16, 8, 16, 0);
            constrain(panel, key_fld, 0, row++, 2, 16, 0, 16, 0);
            constrain(panel, button1, 0, row, 1, 16, 8, 2, 8);
            constrain(panel, button2, 1, row, 1, 2, 8, 16, 8);
            getContentPane().add("Center", panel);
            setResizable(false);
            pack();
            GUI.centerOnScreenTop(this);
            show();
        }
        
        /**
         * Places a component in one GridBagLayout cell that fills horizontally (fill 2) and is
         * anchored west (anchor 17) with no weight. Insets are passed here as left, top, right,
         * bottom but Insets takes top, left, bottom, right, hence the reordering below; the
         * container must already use a GridBagLayout or the cast fails.
         */
        void constrain(Container container, Component component, int gridx, int gridy, int gridwidth, int left, int top, int right, int bottom) {
            GridBagConstraints gridbagconstraints = new GridBagConstraints();
            gridbagconstraints.gridx = gridx;
            gridbagconstraints.gridy = gridy;
            gridbagconstraints.gridwidth = gridwidth;
            gridbagconstraints.gridheight = 1;
            gridbagconstraints.fill = 2;
            gridbagconstraints.anchor = 17;
            gridbagconstraints.weightx = 0.0D;
            gridbagconstraints.weighty = 0.0D;
            gridbagconstraints.insets = new Insets(top, left, bottom, right);
            ((GridBagLayout)container.getLayout()).setConstraints(component, gridbagconstraints);
            container.add(component);
        }
        
        public void actionPerformed(ActionEvent actionevent) {
            String action = actionevent.getActionCommand();
            if (action.equals("cancel")) {
                // Not Yet leaves owner.success unchanged.
                hide();
            } else if (action.equals("register")) {
                owner.success = checkRegistry();
                // On a wrong key the dialog stays open so the user can retry.
                if (owner.success)
				    hide();
            } else if (action.equals("calculate")) {
                if (!checkInput()) 
				    return;
                // checkInput has just copied the fields and the pruned version into owner, which
                // calculateKey reads.
                String key_str = owner.calculateKey();
                key_fld.setText(key_str);
            } else if (action.equals("save")) {
                if (!checkInput()) 
				    return;
                saveRegistry();
            }
        }
        
        /**
         * Appends one tab-separated record (version as typed, name, organisation, city, sortable
         * date) to KeyMakerLog; the key is not logged, and the false result is ignored by
         * actionPerformed.
         */
        private boolean saveRegistry() {
            String output_str, vers_str, date_str;
            // The raw version text is logged, not the pruned form the key was built from.
            vers_str = vers_fld.getText();
            date_str = Convert.sortableDate();
            output_str = new StringBuffer(String.valueOf(vers_str)).append("\t").append(owner.user).append("\t").append(owner.org).append("\t").append(owner.city).append("\t").append(date_str).toString();
            try {
                FileTools.appendLine("KeyMakerLog", output_str, true);
            } catch (Exception e) {
                System.out.println(e);
            }
            return false;
        }
        
        /**
         * Compares the typed key, copied into owner.key by checkInput, with the key derived from
         * the pruned version and the typed fields.
         */
        private boolean checkRegistry() {
            if (!checkInput())
			    return false;
            String key_str = owner.calculateKey();
            if (owner.key.equals(key_str))
                return true;
            JOptionPane.showMessageDialog(new JFrame(), "This key is not correct!", "Error", 0);
            return false;
        }

        /**
         * Copies the form into owner before validating, so owner holds the typed values even when
         * an error is reported. In register mode owner.vers stays as set by the Security
         * constructor.
         */
        private boolean checkInput() {
            StringTokenizer st;
            boolean no_special_char;
            String vers_str;
            String type_char;
            type_char = "?";
            no_special_char = true;
            if (vers_fld != null) {
                vers_str = vers_fld.getText();
                st = new StringTokenizer(vers_str);
                if (st.countTokens() < 2) {
                    // Message type 0 is JOptionPane.ERROR_MESSAGE, as in the other error dialogs
                    // here.
                    JOptionPane.showMessageDialog(new JFrame(), "Full versions must contain 2 tokens,\npre-releases must contain 3 tokens!", "Error", 0);
                    return false;
                }
                owner.setPrunedVers(vers_str);
            }
            owner.user = name_fld.getText();
            owner.org = org_fld.getText();
            owner.city = city_fld.getText();
            owner.key = key_fld.getText();
            // The key may be empty here; checkRegistry then rejects it by comparison.
            if (owner.user.equals("") || owner.org.equals("") || owner.city.equals("")) {
                JOptionPane.showMessageDialog(new JFrame(), "All fields must contain valid input!", "Error", 0);
                return false;
            }
            // Characters below space or above 127 are rejected; if several fields fail, the
            // message names the last one checked, so City wins over Organisation and Name.
            for (int i = 0; i < owner.user.length(); i++)
                if (owner.user.charAt(i) < ' ' || owner.user.charAt(i) > '\177') {
                    no_special_char = false; type_char = "Name";
                    break;
                }
            for (int i = 0; i < owner.org.length(); i++)
                if (owner.org.charAt(i) < ' ' || owner.org.charAt(i) > '\177') {
                    no_special_char = false; type_char = "Organisation";
                    break;
                }
            
            for (int i = 0; i < owner.city.length(); i++)
                if (owner.city.charAt(i) < ' ' || owner.city.charAt(i) > '\177') {
                    no_special_char = false; type_char = "City";
                    break;
                }
            
            if (!no_special_char) {
                JOptionPane.showMessageDialog(new JFrame(), new StringBuffer("Special characters in ").append(type_char).append(" not allowed!").toString(), "Error", 0);
                return false;
            }
            return true;
        }
    }
}
