/*
 * Runs a Swing editor in which messages are assembled from text, letter and digit elements,
 * dragged from a palette or between messages, and saved to or loaded from XML. The palette panels
 * start a drag by copying their element, while message panels start one by picking up an existing
 * element. Both paths share the fields dragElement and dragPoint, and every release ends in
 * elementLosgelassen, which inserts the element and resets that state. Message panels are stacked
 * in jPNachrichten at fixed 40-pixel slots, so newMessage, delete and readXMLFile all derive
 * positions and preferred height from the component count.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.BevelBorder;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Hauptprogramm
 */
public class ProtokollErstellen extends JFrame {

	private JLabel jLabel3 = new JLabel();
	/**
	 * Null layout, so every child here and in the content pane is placed only by its setBounds
	 * call.
	 */
	private JPanel jPElementVorrat = new JPanel(null, true);
	/**
	 * Palette templates: each drag from here inserts a copy made by getCopy, so these instances
	 * never enter a message.
	 */
	private ElementPanel element1 = new ElementPanel(new TextElement());
	private ElementPanel element2 = new ElementPanel(new BuchstabeElement());
	private ElementPanel element3 = new ElementPanel(new ZifferElement());
	private JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Holds only MessagePanels at y = 5 + index * 40; writeXMLFile casts every child to
	 * MessagePanel and relies on this.
	 */
	private JPanel jPNachrichten = new JPanel(null, true);
	private JButton jBLoad = new JButton();
	private JButton jBSave = new JButton();

	/**
	 * Element being dragged, or null when no drag is active; it is set on press and cleared on
	 * every release.
	 */
	private Element dragElement = null;
	/**
	 * Press point of a drag that began inside a message. It is non-null only until the element has
	 * been removed from that message, so a null value marks an element ready to drop.
	 */
	private Point dragPoint = null;

	/**
	 * Kept as a field so the load dialog reopens in the last directory used.
	 */
	private JFileChooser chooser;

	/**
	 * 
	 * Konstruiert das GUI ProtokollErstellen
	 * 
	 * @param title
	 *            Titel dieser GUI, der auf der Titelleiste angezeigt wird
	 */
	public ProtokollErstellen(String title) {
		super(title);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		int frameWidth = 577;
		int frameHeight = 356;
		this.setSize(frameWidth, frameHeight);
		Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame on screen, e.g. a 1920x1080 screen gives x = (1920-577)/2 = 671 and y
		// = (1080-356)/2 = 362.
		int x = (d.width - getSize().width) / 2;
		int y = (d.height - getSize().height) / 2;
		setLocation(x, y);
		Container cp = getContentPane();
		cp.setLayout(null);

		element1.setBounds(10, 6, 50, 33);

		element1.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				elementGewaehlt(evt);
			}
		});
		// The release must be handled here as well, because Swing delivers a mouse release to the
		// component that received the press, not to the one under the cursor.
		element1.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				elementLosgelassen(evt);
			}
		});
		jPElementVorrat.add(element1);

		element2.setBounds(60, 6, 25, 33);

		element2.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				elementGewaehlt(evt);
			}
		});
		element2.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				elementLosgelassen(evt);
			}
		});
		jPElementVorrat.add(element2);

		element3.setBounds(88, 6, 25, 33);

		element3.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				elementGewaehlt(evt);
			}
		});
		element3.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				elementLosgelassen(evt);
			}
		});
		jPElementVorrat.add(element3);

		jPElementVorrat.setBounds(8, 8, 545, 33);
		jPElementVorrat.setOpaque(false);
		jPElementVorrat.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED, java.awt.Color.lightGray,
				java.awt.Color.gray));
		cp.add(jPElementVorrat);

		jScrollPane1.setBounds(8, 48, 545, 217);
		jScrollPane1.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		jScrollPane1.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED, java.awt.Color.gray,
				java.awt.Color.lightGray));
		cp.add(jScrollPane1);
		// The viewport shows jPNachrichten at its preferred size, which the methods below
		// recompute so the vertical scroll bar covers all messages.
		jScrollPane1.setViewportView(jPNachrichten);

		jPNachrichten.setOpaque(false);
		jPNachrichten.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jPNachrichten_MouseClicked(evt);
			}
		});

		jBLoad.setBounds(88, 275, 145, 25);
		jBLoad.setText("Protokoll laden");
		jBLoad.setMargin(new Insets(2, 2, 2, 2));
		jBLoad.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jBLoad_ActionPerformed(evt);
			}
		});
		cp.add(jBLoad);

		jBSave.setBounds(320, 275, 153, 25);
		jBSave.setText("Protokoll speichern");
		jBSave.setMargin(new Insets(2, 2, 2, 2));
		jBSave.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jBSave_ActionPerformed(evt);
			}
		});
		cp.add(jBSave);

		jLabel3.setBounds(160, 305, 229, 20);
		jLabel3.setText("(cc) 2019, Erika Beispiel, Version 1.2");
		jLabel3.setForeground(java.awt.Color.gray);
		cp.add(jLabel3);

		// Replaces the title passed to the constructor; loading and saving later append the
		// protocol name.
		setTitle("Protokoll:");
		chooser = new JFileChooser();
		FileFilter filter = new FileNameExtensionFilter("XML-Dateien", "xml");
		chooser.addChoosableFileFilter(filter);
		// Only files ending in .xml can be picked.
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setCurrentDirectory(new File("."));

		setResizable(false);
		setVisible(true);
	}

	/**
	 * Es kann ein Protokoll von Festplatte geladen werden.
	 * 
	 * @param evt
	 *            Mounsevent
	 */
	public void jBLoad_ActionPerformed(java.awt.event.ActionEvent evt) {

		// A null parent centers the dialog on the screen instead of on this frame.
		int rueckgabeWert = chooser.showDialog(null, "Protokoll laden");
		if (rueckgabeWert == JFileChooser.APPROVE_OPTION)
			readXMLFile(chooser.getSelectedFile().getAbsolutePath());
	}

	/**
	 * Fuellt den aktuellen Nachrichteninhalt mit den Daten des uebergebenen
	 * Dateinamens.
	 * 
	 * @param dateiname
	 *            Dateiname
	 */
	public void readXMLFile(String dateiname) {
		XMLDokument f = new XMLDokument(dateiname);
		// A file that is not a protocol, or does not parse, leaves the current messages and title
		// unchanged.
		if (!f.getName().equals("protokoll")) {
			return;
		}
		setTitle("Protokoll: " + f.getAttributwert("name"));
		// Descends to the first child of the root; false means an empty protocol, which still
		// clears the panel below.
		boolean ok = f.stepInto();
		jPNachrichten.removeAll();
		while (ok) {
			if (f.getName().equals("nachricht")) {
				Message m = newMessage();
				// For a message with no children this pushes an empty level and returns false, so
				// the stepOut below is needed in both cases to return to the message level.
				boolean hatKindElement = f.stepInto();
				while (hatKindElement) {
					if (f.getName().equals("text")) {
						TextElement t = new TextElement();
						t.setText(f.getInhalt());
						m.add(t);
					}
					// Unknown child names match none of these tests and are skipped.
					if (f.getName().equals("buchstabe")) {
						m.add(new BuchstabeElement());
					}
					if (f.getName().equals("ziffer")) {
						m.add(new ZifferElement());
					}
					hatKindElement = f.step();
				}
				f.stepOut();
			}
			ok = f.step();
		}
		// Height grows by 40 per message, e.g. 3 messages give 5 + 3*40 = 125.
		jPNachrichten.setPreferredSize(new Dimension(600, 5 + jPNachrichten.getComponentCount() * 40));
		jPNachrichten.invalidate();
		jPNachrichten.repaint();
	}

	/**
	 * Der Nachrichteninhalt wird auf der Festplatte gespeichert. Den Dateinamen
	 * und Ort muss der Anwender durch ein Dateiauswahlfeld vorgeben.
	 * 
	 * @param evt
	 *            Mauseevent
	 */
	public void jBSave_ActionPerformed(java.awt.event.ActionEvent evt) {

		// A fresh chooser, unlike loading, so the save dialog does not remember a directory.
		JFileChooser chooser = new JFileChooser();
		FileFilter filter = new FileNameExtensionFilter("XML-Dateien", "xml");
		chooser.addChoosableFileFilter(filter);
		chooser.setAcceptAllFileFilterUsed(false);

		int rueckgabeWert = chooser.showDialog(null, "Protokoll speichern");
		if (rueckgabeWert == JFileChooser.APPROVE_OPTION)
			writeXMLFile(chooser.getSelectedFile().getAbsolutePath(), chooser.getSelectedFile().getName());
	}

	/**
	 * Speichert den Nachrichteninhalt im uebergebenen Dateinamen ab.
	 * 
	 * @param dateiname
	 *            Name der Datei, wo das Protokoll gespeichert werden soll
	 * @param protokollname
	 *            Name des Protokolles
	 */
	public void writeXMLFile(String dateiname, String protokollname) {

		// Cuts at the first dot, e.g. "test.v2.xml" becomes the name "test".
		if (protokollname.contains("."))
			protokollname = protokollname.substring(0, protokollname.indexOf("."));
		setTitle("Protokoll: " + protokollname);
		XMLDokument d = new XMLDokument();
		d.fuegeElementHinzu("protokoll");
		d.setAttributwert("name", protokollname);
		// The new root has no children, so this pushes an empty level; the first fuegeElementHinzu
		// then appends, and each later call inserts after the current element, keeping message
		// order.
		d.stepInto();
		for (Component c : jPNachrichten.getComponents()) {
			d.fuegeElementHinzu("nachricht");
			d.stepInto();
			// Elements are written in message order, and only text elements carry content, since
			// the other kinds are rebuilt from their tag alone.
			Message m = ((MessagePanel) c).getMessage();
			for (int i = 0; i < m.size(); i++) {
				String a = m.get(i).getXMLIdentifier();
				d.fuegeElementHinzu(a);
				if (a.equals("text"))
					d.setInhalt(m.get(i).getText());
			}
			d.stepOut();
		}
		d.stepOut();
		// E.g. "proto" is saved as "proto.xml".
		if (!dateiname.endsWith(".xml"))
			dateiname = dateiname + ".xml";
		d.speichereDokument(dateiname);
	}

	/**
	 * Bei einem Rechtsklick auf das Protokollfeld wird ein Popupmenue angezeigt
	 * 
	 * @param evt
	 *            Mausdaten
	 */
	public void jPNachrichten_MouseClicked(java.awt.event.MouseEvent evt) {
		if (SwingUtilities.isRightMouseButton(evt)) {
			// A null panel means the popup offers no entry for deleting a single message.
			new ProtokollPopup(evt, this, null);
		}
	}

	/**
	 * Bei einem Rechtsklick auf ein Nachrichtenfeld wird ein Popupmenue
	 * angezeigt
	 * 
	 * @param evt
	 *            Mausdaten
	 */
	public void messagePanel1_MouseClicked(java.awt.event.MouseEvent evt) {
		if (SwingUtilities.isRightMouseButton(evt)) {
			MessagePanel messagePanel1 = (MessagePanel) evt.getComponent();
			Element e = messagePanel1.getElement(evt.getPoint());
			// Which popup appears depends on whether the click hit an element of the message.
			if (e == null)
				// Maus gerade nicht auf einem Element
				new ProtokollPopup(evt, this, messagePanel1);
			else
				// Maus ist auf einem Element
				new MessagePopup(evt, messagePanel1.getMessage(), e, messagePanel1, this);
		}
	}

	/**
	 * Es wird eine neue Nachricht am Protokoll angehaengt.
	 */
	public Message newMessage() {
		Message m = new Message();
		MessagePanel messagePanel1 = new MessagePanel(m);
		// The next free slot is computed before adding, e.g. with two panels present the new one
		// goes to y = 85.
		messagePanel1.setBounds(8, 5 + jPNachrichten.getComponentCount() * 40, 529, 40);
		jPNachrichten.add(messagePanel1);

		messagePanel1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				messagePanel1_MouseClicked(evt);
			}
		});

		// Press, drag and release together move an element within or between messages.
		messagePanel1.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent evt) {
				elementVerschieben(evt);
			}
		});

		messagePanel1.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				elementLosgelassen(evt);
			}
		});

		messagePanel1.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent evt) {
				elementWurdeGeschoben(evt);
			}
		});
		jPNachrichten.setPreferredSize(new Dimension(400, 5 + jPNachrichten.getComponentCount() * 40));
		jPNachrichten.invalidate();
		jPNachrichten.repaint();
		// Resetting the viewport view makes the scroll pane pick up the new preferred size.
		jScrollPane1.setViewportView(jPNachrichten);
		return m;
	}

	/**
	 * Die uebergebene Nachricht(spanel) wird geloescht
	 * 
	 * @param p
	 *            Nachricht die geloescht werden soll
	 */
	public void delete(JPanel p) {
		jPNachrichten.remove(p);
		// Shifts every panel below the removed one up one slot, e.g. panels at 5, 45 and 85 minus
		// the one at 45 leave 5 and 45, so newMessage's count-based slot stays free.
		for (Component c : jPNachrichten.getComponents()) {
			if (c.getY() > p.getY())
				c.setBounds(8, c.getY() - 40, 529, 40);
		}
		jPNachrichten.setPreferredSize(new Dimension(400, 5 + jPNachrichten.getComponentCount() * 40));
		jPNachrichten.invalidate();
		jPNachrichten.repaint();
		jScrollPane1.setViewportView(jPNachrichten);
	}

	/**
	 * Loesche alle Nachrichten aus dem Protokoll
	 */
	public void deleteAllMessages() {
		jPNachrichten.removeAll();
		jPNachrichten.setPreferredSize(new Dimension(400, 5 + jPNachrichten.getComponentCount() * 40));
		jPNachrichten.invalidate();
		jPNachrichten.repaint();
		jScrollPane1.setViewportView(jPNachrichten);
	}

	/**
	 * Bei Druecken der linken Maustaste wir der Cursor mit dem Bild des Elementes
	 * veraendert.
	 * 
	 * @param evt
	 *            Mauseevent
	 */
	public void elementGewaehlt(MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt)) {
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			// A copy, so the palette template is never inserted into a message; dragPoint stays
			// null, which lets the release drop it at once.
			dragElement = ((ElementPanel) evt.getComponent()).getElement().getCopy();
			// A 40x35 cursor image with its hot spot at (5,5).
			BufferedImage mouseImage = new BufferedImage(40, 35, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = mouseImage.createGraphics();
			dragElement.paint(g2, 0, 0, Element.SCHRIFT);
			Cursor c = toolkit.createCustomCursor(mouseImage, new Point(5, 5), "img");
			setCursor(c);
		}
	}

	/**
	 * Bei Druecken der linken Maustaste wir der Cursor mit dem Bild des Elementes
	 * veraendert. <br>
	 * Es wird sich das Element gemerkt, das geschoben wird. Ausserdem wird die
	 * Position gemerkt, wo die Maus auf das Element draufklickt.
	 * 
	 * 
	 * @param evt
	 *            Mauseevent
	 */
	public void elementVerschieben(MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt)) {
			// A press between elements returns null and starts no drag.
			Element e = ((MessagePanel) evt.getComponent()).getElement(evt.getPoint());
			if (e != null) {
				dragElement = e;
				dragPoint = evt.getPoint();
				Toolkit toolkit = Toolkit.getDefaultToolkit();
				BufferedImage mouseImage = new BufferedImage(40, 35, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g2 = mouseImage.createGraphics();
				dragElement.paint(g2, 0, 0, Element.SCHRIFT);
				Cursor c = toolkit.createCustomCursor(mouseImage, new Point(5, 5), "img");
				setCursor(c);
			}
		}
	}

	/**
	 * Ein Drag & Dropvorgang wurde gestartet und wir koennen das Element jetzt
	 * loeschen, weil wir wissen , wo das Element lag.
	 * 
	 * @param evt
	 *            mausdaten
	 */
	public void elementWurdeGeschoben(MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt)) {
			if (dragElement != null && dragPoint != null) {
				// The element is removed from its message only after the mouse has moved more than
				// 3 pixels in x plus y, e.g. dx 2 and dy 2 gives 4; a plain click leaves dragPoint
				// set, so the release inserts nothing.
				if (Math.abs(dragPoint.getX() - evt.getX()) + Math.abs(dragPoint.getY() - evt.getY()) > 3) {
					((MessagePanel) evt.getComponent()).getMessage().delete(dragElement);
					jPNachrichten.invalidate();
					jPNachrichten.repaint();
					// Marks the element as removed and ready to drop, and stops later drag events
					// from deleting it again.
					dragPoint = null;
				}
			}
		}
	}

	/**
	 * Bei Loslassen der linken Maustaste wird ein ggf. vorhandenes
	 * Elementebild (in dragElement ) in einer Nachricht eingefuegt. Der Cursor
	 * bekommt seine honorigen Eigenschaften wieder.
	 * 
	 * @param evt
	 *            Mausdaten
	 */
	public void elementLosgelassen(MouseEvent evt) {
		if (SwingUtilities.isLeftMouseButton(evt)) {
			if (dragElement != null && dragPoint == null) {
				Point p = evt.getPoint();
				// The release point is in the coordinates of the pressed component (palette or
				// message), so it is converted to the message area first.
				Point pp = SwingUtilities.convertPoint(evt.getComponent(), p, jPNachrichten);
				Component mp = jPNachrichten.getComponentAt(pp);
				// Container.getComponentAt returns the area itself for a gap between panels and
				// null outside it; in both cases the element starts a new message.
				if (mp != null && mp instanceof MessagePanel) {
					Point punktInNachricht = SwingUtilities.convertPoint(evt.getComponent(), p, mp);
					Element e = ((MessagePanel) mp).getElement(punktInNachricht);
					// Dropped past the last element it is appended; dropped on an element it is
					// inserted in front of that element.
					if (e == null)
						((MessagePanel) mp).getMessage().add(dragElement);
					else
						((MessagePanel) mp).getMessage().addBefore(dragElement, e);
				} else {
					Message m = newMessage();
					m.add(dragElement);
				}
				jPNachrichten.invalidate();
				jPNachrichten.repaint();
			}
		}
		// Cleared for every button, so no drag state outlives a release.
		dragElement = null;
		dragPoint = null;
		setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	 * Hauptprogramm
	 * 
	 * @param args
	 *            Kommandozeilenparameter (werden ignoriert)
	 */
	public static void main(String[] args) {
		// The constructor shows the frame itself.
		new ProtokollErstellen("ProtokollErstellen");
	}

}
