/*
 * Checks that a document built in memory through a cursor survives saving and reloading, and that
 * broken or missing files load as empty. The step, stepInto and stepOut calls move the cursor
 * between siblings, into children and back up, and the setters act on the element under it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Der Gang durch ein XMLDokument, auf dem Laden und Speichern beruhen. */
public class XMLDokumentTest {

	@Rule
	public TemporaryFolder ordner = new TemporaryFolder();

	@Test
	public void schreibenUndLesen() throws Exception {
		XMLDokument d = new XMLDokument();
		d.fuegeElementHinzu("wurzel");
		d.fuegeElementHinzu("zweite"); // eine zweite Wurzel wird nicht angelegt
		// Goes onto the root, because the cursor stays there after the refused second root.
		d.setAttributwert("name", "w");
		d.stepInto();
		d.fuegeElementHinzu("a");
		d.fuegeElementHinzu("c");
		d.setInhalt("3");
		assertTrue(d.stepOut());
		// Already at the top level, so there is nothing further up.
		assertFalse(d.stepOut());
		File f = new File(ordner.getRoot(), "d.xml");
		d.speichereDokument(f.getPath());

		XMLDokument l = new XMLDokument(f.getPath());
		assertEquals("wurzel", l.getName());
		assertEquals("w", l.getAttributwert("name"));
		assertFalse(l.step()); // die Wurzel hat keine Nachbarn
		assertTrue(l.stepInto());
		assertEquals("a", l.getName());
		// ohne Kinder: false, aber eine leere Ebene, aus der stepOut zurueckfuehrt
		assertFalse(l.stepInto());
		assertEquals("", l.getName());
		assertTrue(l.stepOut());
		assertTrue(l.step());
		assertEquals("c", l.getName());
		assertEquals("3", l.getInhalt());
		assertFalse(l.step());
		l.stepOut();
		assertEquals("wurzel", l.getName());
	}

	@Test
	public void kaputteDateiIstLeer() throws Exception {
		File f = ordner.newFile("kaputt.xml");
		// Unclosed tags make the file unreadable as XML.
		Files.write(f.toPath(), "<protokoll><nachricht>".getBytes("UTF-8"));
		XMLDokument d = new XMLDokument(f.getPath());
		assertEquals("", d.getName());
		assertFalse(d.stepInto());
		// A file that does not exist also gives an empty document.
		assertEquals("", new XMLDokument(new File(ordner.getRoot(), "fehlt.xml").getPath()).getName());
	}
}
