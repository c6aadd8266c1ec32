/*
 * A Swing chat window that connects through MySocket to a server on port 44444, lets the user
 * build a message from a template read out of an XML protocol file, and shows the messages it
 * sends and receives, newest first. Loading a file fills messageChoosePanel1 with templates.
 * Clicking one builds an editable bubble in jPNachricht, and the send button reads the bubble's
 * components back into a string. Outgoing messages go out as "mess:sender:recipient:Base64
 * content", and nachrichtEmpfangen parses incoming "user" and "mess" lines. The selected level
 * decides whether a message may be dropped or get one character changed before sending. The
 * kontakte and nachrichten lists are shared by the receive callback, the send handler and the
 * history view, and the view is rebuilt from nachrichten after each change.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.border.LineBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Acts as its own MySocketListener, so the socket it creates reports incoming lines and the end of
 * the connection back to this window.
 */
public class ChatClient extends JFrame implements MySocketListener {

    /**
     * Preferred height in pixels of each recipient cell and of the bottom filler in the history
     * grid, so each message row is at least this tall.
     */
    protected int HOEHE = 60;

    protected JPanel jPanel1 = new JPanel ( null, true);
    protected JPanel jPanel2 = new JPanel ( null, true);
    protected JLabel jLabel2 = new JLabel();
    protected JTextField jTFName = new JTextField();
    protected JTextField jTFAdress = new JTextField();
    protected JLabel jLabel3 = new JLabel();
    protected JButton jBVerbinden = new JButton();
    protected JLabel jLabel1 = new JLabel();
    protected JTextField jTFNachricht = new JTextField();
    /**
     * Null until the first connect attempt and set back to null in verbindungBeendet; every
     * handler checks it for null before use.
     */
    protected MySocket client = null;
    protected JLabel jLabel5 = new JLabel();
    protected JScrollPane jScrollPane1 = new JScrollPane();
    protected JPanel jp;
    /**
     * History shown in jp, newest first because every entry is inserted at index 0.
     */
    protected ArrayList<Nachricht> nachrichten;
    /**
     * Recipient names for jCBEmpfaenger, starting with "alle" and growing by one for each "user"
     * line received.
     */
    protected ArrayList<String> kontakte;

    protected JLabel jLabel4 = new JLabel();
    protected GridBagLayout gbl;

    protected int keyColor = 0;

    private JLabel jLabel6 = new JLabel();
    protected JScrollPane jScrollPane2 = new JScrollPane();
    
    /**
     * Holds the templates read from a protocol file; a click on it picks the template to edit.
     */
    private MessageChoosePanel messageChoosePanel1 = new MessageChoosePanel();
    private JComboBox<String> jCBEmpfaenger = new JComboBox<>();

    private DefaultComboBoxModel<String> jCBEmpfaengerModel = new DefaultComboBoxModel<>();
    /**
     * Holds the bubble built from the chosen template as component 0, which jBSend_ActionPerformed
     * reads back.
     */
    private JPanel jPNachricht = new JPanel ( null, true);
    
    private JLabel jLabel7 = new JLabel();
    private JButton jBSend = new JButton();
    private JButton jBProtokollLaden = new JButton();
    /**
     * Its selected index is the level that jBSend_ActionPerformed uses to decide on loss and
     * character changes.
     */
    private JComboBox<String> jCBLevel = new JComboBox<>();
    private DefaultComboBoxModel<String> jCBLevelModel = new DefaultComboBoxModel<>();
    private JFileChooser chooser = new JFileChooser();

    public ChatClient(String title) {
        super(title);
        // Closing only disposes this window; the listener below tells the server first.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        addWindowListener(new WindowListener() {

            @Override
            public void windowActivated(WindowEvent e) {
            }
            @Override
            public void windowClosed(WindowEvent e) {
            }
            @Override
            public void windowClosing(WindowEvent e) {
                // The server is sent "exit" before the socket is closed, and the null check covers
                // closing the window before any connect.
                if (client != null) {
                    client.sendeNachricht("exit");
                    client.trenneVerbindung();
                }
            }
            @Override
            public void windowDeactivated(WindowEvent e) {
            }
            @Override
            public void windowDeiconified(WindowEvent e) {
            }
            @Override
            public void windowIconified(WindowEvent e) {
            }
            @Override
            public void windowOpened(WindowEvent e) {
            }

        });

        int frameWidth = 1081;
        int frameHeight = 683;
        setSize(frameWidth, frameHeight);
        // Centers the fixed-size window; on a 1920×1080 screen, for example, x = (1920-1081)/2 =
        // 419 and y = (1080-683)/2 = 198.
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        int x = (d.width - getSize().width) / 2;
        int y = (d.height - getSize().height) / 2;
        setLocation(x, y);
        setResizable(false);
        Container cp = getContentPane();

        // With a null layout, every component below is placed only by its own setBounds.
        cp.setLayout(null);

        jPanel1.setBounds(8, 8, 600, 41);
        jPanel1.setOpaque(false);
        jPanel1.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, Color.DARK_GRAY));
        cp.add(jPanel1);

        jLabel2.setBounds(244, 11, 62, 20);
        jLabel2.setText("Server");
        jPanel1.add(jLabel2);

        jTFName.setBounds(60, 11, 150, 20);
        jTFName.setText("anonymous");
        jPanel1.add(jTFName);

        jTFAdress.setBounds(292, 11, 150, 20);
        jTFAdress.setText("localhost");
        jPanel1.add(jTFAdress);

        jLabel1.setBounds(8, 12, 62, 18);
        jLabel1.setText("Name");
        jPanel1.add(jLabel1);

        jBVerbinden.setBounds(486, 8, 99, 25);
        jBVerbinden.setText("Verbinden");
        jBVerbinden.setMargin(new Insets(2, 2, 2, 2));
        jBVerbinden.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jBVerbinden_ActionPerformed(evt);
            }
        });
        jPanel1.add(jBVerbinden);

        jPanel2.setBounds(618, 8, 430, 41);
        jPanel2.setOpaque(false);
        jPanel2.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, Color.WHITE, Color.DARK_GRAY));
        cp.add(jPanel2);
        
        // Entries 0, 1 and 2 are the level values tested when sending: level 1 and above may drop
        // a message, and level 2 may also change one character.
        jCBLevelModel = new DefaultComboBoxModel<> ();
        jCBLevelModel.addElement("Standardmodus (Normal)");
        jCBLevelModel.addElement("Nachrichten können verloren gehen (Mittel)");
        jCBLevelModel.addElement("Nachrichten können Bitfehler haben (Schwer)");

        jCBLevel.setModel(jCBLevelModel);
        jCBLevel.setBounds(10, 8, 280, 30);
        jPanel2.add(jCBLevel);
        
        
        jBProtokollLaden.setBounds(300, 8, 120, 25);
        jBProtokollLaden.setText("Protokoll laden");
        jBProtokollLaden.setMargin(new Insets(2, 2, 2, 2));
        jBProtokollLaden.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                jBProtokollLaden_ActionPerformed(evt);
            }
        });
        jPanel2.add(jBProtokollLaden);
        
        jLabel5.setBounds(8, 64, 121, 80);
        jLabel5.setText("<html>Nachrichten<br>laut Protokoll</html>");
        jLabel5.setVerticalAlignment(SwingConstants.TOP);
        cp.add(jLabel5);

        jLabel4.setBounds(8, 296, 86, 20);
        jLabel4.setText("Verlauf");
        cp.add(jLabel4);

        jLabel6.setBounds(816, 624, 229, 20);
        jLabel6.setText("(cc) 2019, Erika Muster, Version 1.2");
        jLabel6.setForeground(Color.GRAY);
        cp.add(jLabel6);

        messageChoosePanel1.addMouseListener(new MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                messageChoosePanel1_MouseClicked(evt);
            }
        });
        
        // The listener sits on the panel itself rather than on the scroll pane, so click positions
        // arrive in the panel's own coordinates for getMessage.
        jScrollPane2 = new JScrollPane(messageChoosePanel1);
        jScrollPane2.setBounds(144, 64, 905, 161);
        jScrollPane2.setBorder(new LineBorder(Color.DARK_GRAY, 1));
        cp.add(jScrollPane2);
        
        jLabel7.setBounds(8, 248, 110, 20);
        jLabel7.setText("Nachricht");
        cp.add(jLabel7);
        
        JPanel rahmen = new JPanel();
        rahmen.setBounds(144, 240, 905, 45);
        rahmen.setBorder(new LineBorder(Color.DARK_GRAY, 1));
        rahmen.setLayout(null);
        cp.add(rahmen);
        
        // The recipient box starts with only "alle"; nachrichtEmpfangen swaps in a new model as
        // users arrive.
        kontakte = new ArrayList<> ();
        kontakte.add("alle");
        jCBEmpfaengerModel = new DefaultComboBoxModel<String> (kontakte.toArray(new String[0]));
        jCBEmpfaenger.setModel(jCBEmpfaengerModel);
        jCBEmpfaenger.setBounds(624, 8, 161, 30);
        rahmen.add(jCBEmpfaenger);
        
        jPNachricht.setBounds(10, 8, 609, 30);
        jPNachricht.setOpaque(false);
        jPNachricht.setBorder(new LineBorder(Color.BLACK, 0));
        rahmen.add(jPNachricht);
        
        jBSend.setBounds(800, 8, 99, 30);
        jBSend.setText("Abschicken");
        jBSend.setMargin(new Insets(2, 2, 2, 2));
        jBSend.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jBSend_ActionPerformed(evt);
            }
        });
        rahmen.add(jBSend);

        jTFNachricht.setBounds(10, 20, 358, 20);

        nachrichten = new ArrayList<>();
        // jp gets a GridBagLayout that updateNachrichtenListe fills; the vertical scroll bar is
        // always shown, so the viewport width does not change as rows are added.
        jp = new JPanel();
        jScrollPane1 = new JScrollPane(jp);
        jScrollPane1.setBounds(144, 296, 905, 321);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        jScrollPane1.setBorder(new LineBorder(Color.DARK_GRAY, 1));

        cp.add(jScrollPane1);
        gbl = new GridBagLayout();
        jp.setLayout(gbl);
        
        // Called once with an empty list, so the grid starts with only the bottom filler panel.
        updateNachrichtenListe();
        
        // With the accept-all filter turned off, the dialog offers only the .xml filter and starts
        // in the working directory.
        chooser.setCurrentDirectory(new File("."));
        FileFilter filter = new FileNameExtensionFilter("XML-Dateien", "xml");
        chooser.addChoosableFileFilter(filter);

        chooser.setAcceptAllFileFilterUsed(false);

        
        // Shown only after every component is added, so the first paint sees the finished layout.
        setVisible(true);
    }
    
    /**
     * Opens the chooser with "Protokoll laden" as the approve button text and loads the selected
     * file; cancelling changes nothing.
     */
    public void jBProtokollLaden_ActionPerformed(ActionEvent evt) {
        int rueckgabeWert = chooser.showDialog(null, "Protokoll laden");
        if (rueckgabeWert == JFileChooser.APPROVE_OPTION) {
            readXMLFile(chooser.getSelectedFile ().getAbsolutePath());
        }
    }

    /**
     * Builds the template list from an XML protocol file whose root must be named "protokoll".
     * Each "nachricht" child becomes a Message, and its "text", "buchstabe" and "ziffer" children
     * become TextElement, BuchstabeElement and ZifferElement in document order; elements with
     * other names are skipped.
     */
    public void readXMLFile(String dateiname) {
        XMLDokument f = new XMLDokument (dateiname);
        // A file with any other root returns before anything changes, so the old templates and
        // label stay as they were.
        if ( !f.getName().equals("protokoll")) return;

        // The protocol's name attribute is escaped because the label renders HTML.
        jLabel5.setText("<html>Nachrichten<br>laut Protokoll:<br>"+escapeHtml(f.getAttributwert("name"))+"</html>");

        boolean ok = f.stepInto();

        // Old templates are cleared only after the root has matched.
        messageChoosePanel1.deleteAllMessages();
        while ( ok ) {
            if ( f.getName().equals("nachricht")) {
                Message m = new Message ();

                // The loop relies on stepInto reaching the first child and step the next sibling,
                // each giving false when there is none; stepOut must then return to the nachricht
                // level so the outer step goes on with its siblings.
                boolean hatKindElement = f.stepInto();
                while ( hatKindElement ) {
                    if ( f.getName().equals("text"))
                        {
                        TextElement t = new TextElement ();
                        // Only text elements have their content read; for buchstabe and ziffer
                        // elements only the name matters.
                        t.setText(f.getInhalt());
                        m.add (t);
                       }
                    if ( f.getName().equals("buchstabe"))
                        {
                        m.add (new BuchstabeElement() );
                    }
                    if ( f.getName().equals("ziffer"))
                        {
                        m.add (new ZifferElement ());
                       }
                    hatKindElement = f.step();
                }
                f.stepOut();


                messageChoosePanel1.add (m);
            }
            ok = f.step();
        }
        messageChoosePanel1.invalidate();
        messageChoosePanel1.repaint();
        
    }

    /**
     * Toggles the connection. With an active socket it sends "exit", disconnects and unlocks the
     * name and address fields; otherwise it opens a new socket to the address in the field on port
     * 44444.
     */
    public void jBVerbinden_ActionPerformed(ActionEvent evt) {
        String adresse = jTFAdress.getText();
        int port = 44444;

        if (client != null && client.isAktiv() ) {
            jTFName.setEnabled(true);
            jTFAdress.setEnabled(true);
            jBVerbinden.setText("Verbinden");
            client.sendeNachricht("exit");
            client.trenneVerbindung();
        } else {
            // If the connection fails, isAktiv is false and the fields stay editable; on success
            // the first line sent announces the user as "user:<name>:alle".
            client = new MySocket(adresse, port, this);
            if (client.isAktiv()) {
                jTFName.setEnabled(false);
                jTFAdress.setEnabled(false);
                jBVerbinden.setText("Trennen");
                client.sendeNachricht("user:" + jTFName.getText() + ":alle");
            }
        }
    }

    public void neuerClient(MySocket client) {
    }

    @Override
    public void nachrichtEmpfangen(MySocket client) {
        // Lines are split at every colon and their parts read by position, so "mess:A:alle:<b64>"
        // gives teile = [mess, A, alle, <b64>].
        String s = client.holeNachricht();
        String[] teile = s.split(":");

        if (teile[0].equals("user")) {

            // Each user line appends the name, even one already listed; the notice is marked sent
            // and placed at the top of the history.
            kontakte.add(teile[1]);
            Nachricht n = new Nachricht("Server", "alle", "Neuer User: "+teile[1]);
            n.setSended(true);
            nachrichten.add(0, n);
            updateNachrichtenListe();

            // A new model is built from the whole list, so the recipient selection goes back to
            // its first entry.
            DefaultComboBoxModel m = new DefaultComboBoxModel(kontakte.toArray());
            jCBEmpfaenger.setModel(m);
        }
        if (teile[0].equals("mess")) {

            // The fourth part is Base64-decoded before it is stored, and the message joins the
            // history at the top.
            Nachricht n = new Nachricht(teile[1],teile[2],Base64.decode(teile[3]));
            nachrichten.add(0, n);
            updateNachrichtenListe();
        }
    }

    @Override
    public void verbindungBeendet(MySocket client) {
        // On the event thread, so the field cannot turn null inside a button or window handler.
        SwingUtilities.invokeLater(() -> {
            jTFName.setEnabled(true);
            jTFAdress.setEnabled(true);
            jBVerbinden.setText("Verbinden");
            this.client = null;
        });
    }

    /**
     * Rebuilds the whole history grid from nachrichten. Each message gets one row with sender,
     * shortened content and recipient in columns 0 to 2, and a filler row comes last.
     */
    public void updateNachrichtenListe() {
        jp.setBounds(jScrollPane1.getViewport().getBounds());

        GridBagConstraints c = new GridBagConstraints();

        while (jp.getComponentCount()>1) jp.remove(1);
        jp.removeAll();

        c.weightx = 0;
        c.gridwidth = 1;

        int zeile = 0;
        JLabel name = null;


        // One constraints object is reused for every cell, so each field that matters is set again
        // before each add.
        for (Nachricht n : nachrichten) {
            name = new JLabel();
            name.setText("<html>Von "+escapeHtml(n.getAbsender())+"</html>");
            name.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

            name.setBackground(new Color(250, 255, 200));
            name.setOpaque(true);

            c.gridx = 0;
            c.gridy = zeile;
            c.fill = GridBagConstraints.BOTH;

            jp.add(name, c);


            JPanel inhaltPanel = new JPanel();
            inhaltPanel.setLayout(new GridBagLayout());
            inhaltPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

            inhaltPanel.setBackground(new Color(250, 255, 200));
            inhaltPanel.setOpaque(true);

            JLabel nachricht = new JLabel();
            // Content longer than 65 characters after trimming is cut to 62 plus "..."; a
            // 70-character text, for example, shows as 62 + 3 = 65 characters.
            if (n.getInhaltString().trim().length() > 65) {
                nachricht.setText("<html>" + escapeHtml(n.getInhaltString().trim().substring(0, 62)) + "...</html>");
            } else {
                nachricht.setText("<html>" + escapeHtml(n.getInhaltString().trim()) + "</html>");
            }

            // These constraints place the label inside the nested inhaltPanel grid, not in jp;
            // gridy is set back to zeile below before the panel itself is added to jp.
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1.0;
            c.weighty = 0;
            inhaltPanel.add(nachricht, c);
            
            c.gridx = 1;
            c.gridy = zeile;
            c.weightx = 1;
            jp.add(inhaltPanel, c);

            JPanel empfaengerPanel = new JPanel();
            empfaengerPanel.setPreferredSize(new Dimension(150, HOEHE));
            empfaengerPanel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));

            empfaengerPanel.setBackground(new Color(250, 255, 200));
            empfaengerPanel.setOpaque(true);
            empfaengerPanel.setLayout(new FlowLayout());
            // This text has no <html> prefix, so Swing shows the recipient as plain text and no
            // escaping is needed.
            empfaengerPanel.add(new JLabel("an "+n.getEmpfaenger()));

            c.gridx = 2;
            c.gridy = zeile;
            c.weightx = 0;
            jp.add(empfaengerPanel, c);

            zeile++;
        }

        // The filler takes weighty 1 and spans the columns, so it absorbs the spare height and the
        // message rows stay packed at the top.
        JPanel dummy = new JPanel();
        dummy.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        dummy.setLayout(null);

        dummy.setBackground(new Color(250, 255, 200));
        dummy.setOpaque(true);

        dummy.setPreferredSize(new Dimension(150, HOEHE));

        c.gridx = 0;
        c.gridy = zeile;
        c.gridwidth = 4;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1;
        c.weighty = 1;

        jp.add(dummy, c);

        // revalidate is needed because components changed after layout; repaint shows the change
        // at once.
        jp.revalidate();
        jp.repaint();

    }
    
    /**
     * Turns a clicked template into an editable bubble. Text elements become colored labels,
     * buchstabe elements become empty text fields, and ziffer elements become JNumberFields preset
     * to "0", each using a MyTextFieldDocument(2). When getMessage gives null, the click is
     * ignored.
     */
    public void messageChoosePanel1_MouseClicked(MouseEvent evt) {
        Message m = messageChoosePanel1.getMessage(evt);
        if ( m!=null ) {
            jPNachricht.setLayout(new BoxLayout (jPNachricht, BoxLayout.LINE_AXIS));
            JLabel l = new JLabel();
            l.setText("");
            l.setBounds(10,2,2,20);
            l.setOpaque(true);
            jPNachricht.add(l);
            
            JPanel blase = new JPanel();
            
            blase.setBackground(new Color(50, 200, 50));
            blase.setBorder(new TextBubbleBorder(blase.getBackground(), 2, 6, 0));
            blase.setOpaque(true);
            FlowLayout flow = new FlowLayout();
            flow.setHgap(3);
            flow.setVgap(2);
            flow.setAlignment(FlowLayout.LEFT);
            blase.setLayout(flow);
            
            
            // The bubble width is 10 plus, for each part, its preferred width plus 7; two 22-pixel
            // fields, for example, give 10 + 29 + 29 = 68.
            int breite = 10;
            
            for ( int i=0; i<m.size(); i++ ) {
                Element e = m.get(i);
                // Defaults to an empty label, so an element of any other type still adds an empty
                // label.
                JComponent c = new JLabel ();
                if ( e instanceof TextElement ) {
                    c = new JLabel ();
                    ((JLabel)c).setText(((TextElement)e).getText());
                    c.setOpaque(true);
                    c.setBackground(e.getColor());
                    c.setForeground(Color.white);
                    c.setBorder(new TextBubbleBorder(e.getColor(), 3, 3, 0));
                }
                if ( e instanceof BuchstabeElement ) {
                    c = new JTextField ();
                    ((JTextField)c).setHorizontalAlignment(JTextField.CENTER);
                    ((JTextField)c).setDocument(new MyTextFieldDocument(2));
                    ((JTextField)c).setText("");
                    c.setPreferredSize(new Dimension(22,22));
                    c.setBorder(new TextBubbleBorder(e.getColor(), 3, 3, 0));
                }
                if ( e instanceof ZifferElement) {
                    c = new JNumberField ();
                    ((JNumberField)c).setDocument(new MyTextFieldDocument(2));
                    ((JNumberField)c).setText("0");
                    ((JNumberField)c).setHorizontalAlignment(JTextField.CENTER);
                    c.setPreferredSize(new Dimension(22,22));
                    c.setBorder(new TextBubbleBorder(e.getColor(), 3, 3, 0));
                }
                c.setFont(Element.SCHRIFT);
                blase.add(c);
                breite += c.getPreferredSize().getWidth()+7;
            }
            // A trailing empty label that jBSend_ActionPerformed also reads, which adds one more
            // space to the text that is sent.
            JLabel filler = new JLabel ();
            filler.setPreferredSize(new Dimension(5,10));
            blase.add(filler);
            blase.setPreferredSize(new Dimension(breite, 10));
            
            // Clearing right before the add makes the bubble component 0, which
            // jBSend_ActionPerformed expects.
            jPNachricht.removeAll();
            
            
            jPNachricht.add(blase);
            
            Dimension minSize = new Dimension (0, 5);
            Dimension prefSize = new Dimension (500, 5);
            Dimension maxSize = new Dimension (500, 5);

            jPNachricht.add (new Box.Filler(minSize, prefSize, maxSize));
            
            jPNachricht.revalidate();
            jPNachricht.repaint();
            
            
        }
    }
    
    /**
     * Turns the bubble into a string, may change or drop it according to the level, sends it, and
     * logs the unchanged text locally.
     */
    public void jBSend_ActionPerformed(ActionEvent evt) {
        if ( client != null && client.isAktiv() ) {
            int level = jCBLevel.getSelectedIndex();
            Random r = new Random ();
            
            
            // Nothing is sent while no template has been chosen, since jPNachricht is still empty.
            if ( jPNachricht.getComponentCount() == 0 ) return;
            JPanel blase = (JPanel)jPNachricht.getComponent(0);
            String text = "";
            String text_uebertragen = "";
            // Each component adds its text plus a space, so a label "Ich bin" and a field holding
            // "A" give "Ich bin A  ", the last space coming from the filler.
            for ( Component c: blase.getComponents() ) {
                if ( c instanceof JLabel ) text += ((JLabel)c).getText();
                if ( c instanceof JTextField ) text += ((JTextField)c).getText();
                text += " ";
            }
            // At level 2, with probability 0.4, one position is picked. A letter or digit there is
            // replaced by a random one of the same kind, which may equal the old one, and any
            // other character stays. The text is never empty here because each component adds a
            // space, so nextInt gets a positive bound.
            if ( level==2 && r.nextDouble() > 0.60 ) {
                int pos = r.nextInt(text.length());
                char c = text.charAt(pos);
                if ( c>='A' && c<='Z' )
                    c = (char)('A' + r.nextInt(26));
                if ( c>='a' && c<='z' )
                    c = (char)('a' + r.nextInt(26));
                if ( c>='0' && c<='9' )
                    c = (char)('0' + r.nextInt(10));
                text_uebertragen = text.substring(0, pos)+c+text.substring(pos+1);
            }
            else text_uebertragen = text;
            
            
            // n keeps the text as built for the local history, while n2 carries the possibly
            // changed text that is sent.
            Nachricht n = new Nachricht(jTFName.getText(),(String)jCBEmpfaenger.getSelectedItem(),text);
            Nachricht n2 = new Nachricht(jTFName.getText(),(String)jCBEmpfaenger.getSelectedItem(),text_uebertragen);
            
            
            String b = "mess:" + n2.getAbsender() + ":" + n2.getEmpfaenger()+ ":"
                    + Base64.encode(n2.getInhalt());
            
            // Level 0 always sends; levels 1 and 2 send with probability 0.75, so a lost message
            // still appears in the local history.
            if ( level<1 || r.nextDouble() < 0.75 )
                client.sendeNachricht(b);
            
            nachrichten.add(0,n);
            updateNachrichtenListe();
        } else {
            // Without a live connection, nothing is sent and only the connect controls are enabled
            // again.
            jTFName.setEnabled(true);
            jTFAdress.setEnabled(true);
            jBVerbinden.setEnabled(true);
        }
    }
    
    /**
     * Escapes the five HTML-special characters so names and texts show literally inside <html>
     * labels; for example "a<b" becomes "a&lt;b", and a null argument becomes "null" through
     * String.valueOf.
     */
    private static String escapeHtml(Object o) {
        String s = String.valueOf(o);
        StringBuilder sb = new StringBuilder(s.length());
        for (char ch : s.toCharArray()) {
            switch (ch) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    public static void main(String[] args) {
        // The constructor makes the window visible, so creating it is enough to start the client.
        new ChatClient("ChatClient");
    }

}
