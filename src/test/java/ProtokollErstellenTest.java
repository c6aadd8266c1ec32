/*
 * Drives the protocol editor window that main opens. The tests drag palette elements into the
 * message area or into rows, move elements between rows, use both context menus, and save and load
 * XML files. They inspect the editor through its private fields and compare each row's elements by
 * their XML names.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Die Aufgaben des Protokolleditors, durch das Fenster, das main oeffnet. */
public class ProtokollErstellenTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	private ProtokollErstellen pe;
	/**
	 * The panel holding one MessagePanel per message row, in display order.
	 */
	private JPanel nachrichten;

	@Before
	public void starten() throws Exception {
		pe = Gui.starte(() -> ProtokollErstellen.main(new String[0]), ProtokollErstellen.class);
		nachrichten = Gui.feld(pe, "jPNachrichten");
	}

	@After
	public void schliessen() throws Exception {
		Gui.edt(pe::dispose);
	}

	private MessagePanel zeile(int i) {
		return (MessagePanel) nachrichten.getComponent(i);
	}

	/** die XML-Namen der Elemente jeder Zeile, z.B. "text buchstabe" */
	private List<String> inhalt() {
		List<String> zeilen = new ArrayList<>();
		for (Component c : nachrichten.getComponents()) {
			Message m = ((MessagePanel) c).getMessage();
			String s = "";
			for (int i = 0; i < m.size(); i++)
				s += (i > 0 ? " " : "") + m.get(i).getXMLIdentifier();
			zeilen.add(s);
		}
		return zeilen;
	}

	private void ziehePalette(String feld, Component ziel, Point p) throws Exception {
		// Presses at (5, 5) inside the palette entry and releases over the target at p. Gui.ziehe
		// converts that point into the palette's coordinates.
		Gui.ziehe(Gui.feld(pe, feld), new Point(5, 5), ziel, p);
	}

	@Test
	public void fensterOeffnet() throws Exception {
		assertTrue(pe.isShowing() && nachrichten.isShowing());
		List<String> palette = new ArrayList<>();
		for (String f : new String[] { "element1", "element2", "element3" })
			palette.add(((ElementPanel) Gui.feld(pe, f)).getElement().getText());
		assertEquals(Arrays.asList("TEXT", "A", "#"), palette);
		assertEquals("Protokoll laden", ((JButton) Gui.feld(pe, "jBLoad")).getText());
		assertEquals("Protokoll speichern", ((JButton) Gui.feld(pe, "jBSave")).getText());
	}

	@Test
	public void paletteZiehenLegtKopieAn() throws Exception {
		// A drop on the empty area at (200, 100) creates a new row holding one text element.
		ziehePalette("element1", nachrichten, new Point(200, 100));
		assertEquals(Arrays.asList("text"), inhalt());
		// The row must hold a copy, not the palette's own element.
		assertNotSame(((ElementPanel) Gui.feld(pe, "element1")).getElement(), zeile(0).getMessage().get(0));
		// A drop at x 400, right of every element, appends. A drop at x 10, over the first
		// element, inserts before it, which gives "ziffer text buchstabe".
		ziehePalette("element2", zeile(0), new Point(400, 20));
		ziehePalette("element3", zeile(0), new Point(10, 20));
		assertEquals(Arrays.asList("ziffer text buchstabe"), inhalt());
	}

	@Test
	public void elementVerschieben() throws Exception {
		ziehePalette("element1", nachrichten, new Point(200, 100));
		ziehePalette("element2", zeile(0), new Point(400, 20));
		// A drop on the free area below the first row starts a second row.
		ziehePalette("element3", nachrichten, new Point(200, 150));
		// TEXT aus der ersten Nachricht ans Ende der zweiten
		Gui.ziehe(zeile(0), new Point(10, 20), zeile(1), new Point(400, 20));
		assertEquals(Arrays.asList("buchstabe", "ziffer text"), inhalt());
		// innerhalb einer Nachricht
		Gui.ziehe(zeile(1), new Point(10, 20), zeile(1), new Point(400, 20));
		// Moving the first element of a row to its far right puts it last.
		assertEquals(Arrays.asList("buchstabe", "text ziffer"), inhalt());
	}

	@Test
	public void nachrichtenMenue() throws Exception {
		// A right click on the empty area offers two items; the same menu on a row adds Nachricht
		// löschen.
		JPopupMenu menue = Gui.rechtsklick(nachrichten, new Point(200, 200));
		assertEquals(Arrays.asList("Neue Nachricht", "Alle Nachrichten löschen"), Gui.punkte(menue));
		Gui.edt(Gui.punkt(menue, "Neue Nachricht")::doClick);
		// The empty row from Neue Nachricht stays first, and each drop on the free area adds a row
		// after it. Deleting row 0 below therefore leaves buchstabe and ziffer.
		ziehePalette("element2", nachrichten, new Point(200, 150));
		ziehePalette("element3", nachrichten, new Point(200, 150));
		menue = Gui.rechtsklick(zeile(0), new Point(400, 20));
		assertEquals(Arrays.asList("Neue Nachricht", "Nachricht löschen", "Alle Nachrichten löschen"),
				Gui.punkte(menue));
		Gui.edt(Gui.punkt(menue, "Nachricht löschen")::doClick);
		assertEquals(Arrays.asList("buchstabe", "ziffer"), inhalt());
		// The remaining rows must move up: they start at y 5 and sit 40 apart.
		assertEquals(5, zeile(0).getY());
		assertEquals(45, zeile(1).getY());
		Gui.edt(Gui.punkt(Gui.rechtsklick(nachrichten, new Point(200, 200)), "Alle Nachrichten löschen")::doClick);
		assertEquals(0, nachrichten.getComponentCount());
	}

	@Test
	public void elementMenue() throws Exception {
		ziehePalette("element1", nachrichten, new Point(200, 100));
		ziehePalette("element2", zeile(0), new Point(400, 20));
		Element text = zeile(0).getMessage().get(0);
		// A right click at x 10 hits the text element, which offers Text ändern in addition to
		// Element löschen.
		JPopupMenu menue = Gui.rechtsklick(zeile(0), new Point(10, 20));
		assertEquals(Arrays.asList("Text ändern", "Element löschen"), Gui.punkte(menue));
		// The input dialog is modal, so Gui.imDialog opens it from a later event and answers it
		// with the new value and OK.
		Gui.imDialog(Gui.punkt(menue, "Text ändern")::doClick, d -> {
			JOptionPane frage = Gui.finde(d, JOptionPane.class);
			frage.setInputValue("Kennzeichen");
			frage.setValue(JOptionPane.OK_OPTION);
		});
		assertEquals("Kennzeichen", text.getText());
		// Abbrechen laesst den Text stehen
		menue = Gui.rechtsklick(zeile(0), new Point(10, 20));
		Gui.imDialog(Gui.punkt(menue, "Text ändern")::doClick,
				d -> Gui.finde(d, JOptionPane.class).setValue(JOptionPane.CANCEL_OPTION));
		assertEquals("Kennzeichen", text.getText());
		// der Buchstabe steht hinter dem nun breiteren Text
		int x = 0;
		// Steps x right until the hit test of MessagePanel.getElement finds the letter element,
		// which the longer text has pushed to the right.
		while (!(zeile(0).getElement(new Point(x, 20)) instanceof BuchstabeElement))
			x++;
		menue = Gui.rechtsklick(zeile(0), new Point(x, 20));
		// A non-text element offers only deletion.
		assertEquals(Arrays.asList("Element löschen"), Gui.punkte(menue));
		Gui.edt(Gui.punkt(menue, "Element löschen")::doClick);
		assertEquals(Arrays.asList("text"), inhalt());
	}

	private void speichernUnter(File datei) throws Exception {
		Gui.dateiWaehlen(Gui.feld(pe, "jBSave"), datei);
	}

	private void laden(File datei) throws Exception {
		Gui.dateiWaehlen(Gui.feld(pe, "jBLoad"), datei);
	}

	@Test
	public void speichern() throws Exception {
		ziehePalette("element1", nachrichten, new Point(200, 100));
		// Angle brackets in the text check that saving escapes them in the XML.
		zeile(0).getMessage().get(0).setText("Kfz <1>");
		ziehePalette("element2", zeile(0), new Point(400, 20));
		ziehePalette("element3", zeile(0), new Point(400, 20));
		Gui.edt(Gui.punkt(Gui.rechtsklick(nachrichten, new Point(200, 200)), "Neue Nachricht")::doClick);
		// The test expects the editor to append .xml to this name and to show probe, without .v2,
		// in the title.
		File datei = new File(ordner.getRoot(), "probe.v2");
		speichernUnter(datei);
		assertEquals("Protokoll: probe", pe.getTitle());
		// Whitespace around line breaks is removed, so the comparison does not depend on
		// indentation.
		String xml = new String(Files.readAllBytes(new File(ordner.getRoot(), "probe.v2.xml").toPath()), "UTF-8")
				.replaceAll("\\s*\\n\\s*", "");
		// The row added by Neue Nachricht has no elements and must be saved as an empty nachricht
		// element.
		assertTrue(xml, xml.endsWith("<protokoll name=\"probe\"><nachricht><text>Kfz &lt;1&gt;</text>"
				+ "<buchstabe /><ziffer /></nachricht><nachricht /></protokoll>"));
	}

	@Test
	public void laden() throws Exception {
		ziehePalette("element1", nachrichten, new Point(200, 100));
		ziehePalette("element3", zeile(0), new Point(400, 20));
		ziehePalette("element2", nachrichten, new Point(200, 150));
		File datei = new File(ordner.getRoot(), "rund.xml");
		speichernUnter(datei);
		// Rows and title are cleared first, so the asserts below see only what loading restored.
		Gui.edt(pe::deleteAllMessages);
		Gui.edt(() -> pe.setTitle("Protokoll:"));
		laden(datei);
		// Both row order and element order must survive the round trip, and the title comes from
		// the file name.
		assertEquals(Arrays.asList("text ziffer", "buchstabe"), inhalt());
		assertEquals("Protokoll: rund", pe.getTitle());
		// eine andere Wurzel und eine kaputte Datei aendern nichts
		File andere = ordner.newFile("andere.xml");
		Files.write(andere.toPath(), "<liste name=\"x\"><nachricht/></liste>".getBytes("UTF-8"));
		File kaputt = ordner.newFile("kaputt.xml");
		Files.write(kaputt.toPath(), "<protokoll name=\"x\"><nachricht>".getBytes("UTF-8"));
		laden(andere);
		laden(kaputt);
		assertEquals(Arrays.asList("text ziffer", "buchstabe"), inhalt());
		assertEquals("Protokoll: rund", pe.getTitle());
	}
}
