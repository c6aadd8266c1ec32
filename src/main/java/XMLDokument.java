import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.xml.sax.InputSource;

/**
 * Ermoeglicht auf einfache art und weise ein XML Element zu beschreiben und von
 * diesem beschriebene Daten zu lesen. Es wir immer nur ein Zeiger fuer das
 * aktuelle Element gespeichert und seine Vorfahren, um zb. zum Vater zu treten.
 * Dieser Zeiger ist aber relativ "freizuegig" mechanismen um dies durch
 * entsprechende Befehle zu ermoeglichen.
 * 
 * Nur wenn das aktuelllee Element ein Wurzelement ist gibt es nach rechts und
 * links hin keinen Nachbarn
 * 
 */
public class XMLDokument {
	private Document doc;
	private ArrayList<org.jdom.Element> pointer;

	/**
	 * Neues (leeres) XML Dokument,
	 */
	public XMLDokument() {
		doc = new Document();
		pointer = new ArrayList<org.jdom.Element>();
		// A single null entry means there is no root yet; the first fuegeElementHinzu creates it.
		pointer.add(null);
	}

	/**
	 * Oeffnet das XML Dokument mit dem uebergebenen Dateinamen
	 * 
	 * @param dateiname
	 *            relativer oder absoluter Dateiname
	 */
	public XMLDokument(String dateiname) {
		oeffneDokument(dateiname);
	}

	/**
	 * Oeffnet das XML Dokument mit dem uebergebenen Dateinamen
	 * 
	 * @param dateiname
	 *            relativer oder absoluter Dateiname einer XML Datei
	 */
	public void oeffneDokument(String dateiname) {
		doc = null;
		File f = new File(dateiname);
		try {

			SAXBuilder builder = new SAXBuilder();
			// externe Entitaeten und DTDs nicht nachladen
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			InputSource is = new InputSource(new FileInputStream(f));
			// Input is read as UTF-8, matching the encoding used by speichereDokument.
			is.setEncoding("UTF-8");
			doc = builder.build(is);

		} catch (JDOMException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pointer = new ArrayList<org.jdom.Element>();
		// A file that does not parse leaves doc null and an empty level, whose name is "".
		pointer.add(doc == null ? null : doc.getRootElement());
	}

	/**
	 * Speichert das XML Dokument als Datei mit dem uebergebenen Dateinamen ab.
	 * Eventuelle Dateien gleichen Namens werden gnadenlos ueberschrieben. Der
	 * Speicherort muss vorher bereits existieren!
	 * 
	 * @param dateiname
	 *            relativer oder absoluter Speicherort + Dateiname einer XML Datei
	 */
	public void speichereDokument(String dateiname) {
		try {
			XMLOutputter xmlOutput = new XMLOutputter();
			xmlOutput.setFormat(Format.getPrettyFormat());
			File f = new File(dateiname);
			PrintWriter outputFile = new PrintWriter(f, "UTF-8");
			System.out.println("Speicher in : " + f.getAbsolutePath());
			xmlOutput.output(doc, outputFile);
			outputFile.close();
			System.out.println("File Saved!");
		} catch (IOException io) {
			System.out.println(io.getMessage());
		}
	}

	/**
	 * Ein Schritt nach rechts auf der aktuellen Ebene. Wird keine Elementebene
	 * verlassen!
	 * 
	 * @return true, falls dies erfolgreich moeglich war
	 */
	public boolean step() {
		// Needs a parent at index 1; the root level alone has no siblings to move to.
		if (pointer.size() > 1) {
			if (pointer.get(0) != null) {
				org.jdom.Element parent = pointer.get(1);
				org.jdom.Element aktuell = pointer.get(0);
				List<org.jdom.Element> l = parent.getChildren();
				if (l != null) {
					int i = l.indexOf(aktuell);
					if (i + 1 < l.size()) {
						// The current element is replaced by its next sibling; the stack depth
						// stays the same.
						pointer.remove(0);
						pointer.add(0, l.get(i + 1));
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Ein Schritt nach unten. Es wird maximal eine Elementebene hierezu dazu
	 * "erzeugt"
	 * 
	 * @return true, falls dies erfolgreich moeglich war
	 */
	public boolean stepInto() {
		// With no children, an empty level is pushed anyway and false is returned. The caller must
		// still call stepOut to return.
		if (pointer.size() > 0) {
			if (pointer.get(0) != null) {
				org.jdom.Element e = pointer.get(0);
				List<org.jdom.Element> l = e.getChildren();
				if (l != null && l.size() > 0) {
					pointer.add(0, l.get(0));
					return true;
				} else {
					pointer.add(0, null);
				}
			}
		}
		return false;
	}

	/**
	 * Ein Schritt nach oben. Es wird maximal eine Elementebene hierezu
	 * "geloescht"
	 * 
	 * @return true, falls dies erfolgreich moeglich war
	 */
	public boolean stepOut() {
		// The root level is never popped.
		if (pointer.size() > 1) {
			pointer.remove(0);
			return true;
		}
		return false;
	}

	/**
	 * Liefer den Namen des aktuellen Elementes zurueck
	 * 
	 * @return Name des Elementes
	 */
	public String getName() {
		// Names are read from index 0 only; an empty level yields "".
		if (pointer.size() != 0 && pointer.get(0) != null) {
			return pointer.get(0).getName();
		}
		return "";
	}

	/**
	 * Setzt den Namen des aktuellen Elementes
	 * 
	 * @param name
	 */
	public void setName(String name) {
		if (pointer.size() != 0 && pointer.get(0) != null) {
			pointer.get(0).setName(name);
		}

	}

	/**
	 * Liefert den Wert eines Attributes des aktuellen Elementes zurueck
	 * 
	 * @param attribut
	 *            Name des Attributes, dessen Wert gelesen werden soll
	 * @return willkuerlicher Inhalt des Attributes
	 */
	public String getAttributwert(String attribut) {
		if (pointer.size() != 0 && pointer.get(0) != null) {
			return pointer.get(0).getAttributeValue(attribut);
		}
		return "";
	}

	/**
	 * Setzt den Wert eines Attributes des aktuellen Elementes
	 * 
	 * @param attribut
	 *            Name des Attributes, dessen Wert gesetzt werden soll
	 * @param wert
	 *            willkuerlicher Wert des Attributes
	 */
	public void setAttributwert(String attribut, String wert) {
		if (pointer.size() != 0 && pointer.get(0) != null) {
			pointer.get(0).setAttribute(attribut, wert);
		}
	}

	/**
	 * Liefert den Wert des Inhaltes des aktuellen Elementes
	 * 
	 * @return Wert des aktuellen Elementes
	 */
	public String getInhalt() {
		if (pointer.size() != 0 && pointer.get(0) != null) {
			return pointer.get(0).getValue();
		}
		return "";
	}

	/**
	 * Setzt den Wert des Inhaltes des aktuellen Elementes
	 * 
	 * @param inhalt
	 *            Wert des aktuellen Elementes
	 */
	public void setInhalt(String inhalt) {
		if (pointer.size() != 0 && pointer.get(0) != null) {
			pointer.get(0).setText(inhalt);
		}
	}

	/**
	 * Fuegt ein neues Element rechts neben den aktuellen Pointer ein. Der Pointer
	 * verschiebt sich auf das neue Element. Falls eine untergeordnete Ebene nicht
	 * existieret, wird die erste Ebene gewaehlt.
	 * 
	 * @param name
	 */
	public void fuegeElementHinzu(String name) {
		// At the top level only the first element becomes the root. Calling this again while a
		// root exists does nothing.
		if (pointer.size() == 1) {
			if (pointer.get(0) == null) {
				org.jdom.Element e = new org.jdom.Element(name);
				doc.setRootElement(e);
				pointer.remove(0);
				pointer.add(0, e);
			}
		} else {
			org.jdom.Element parent = pointer.get(1);
			org.jdom.Element aktuell = pointer.get(0);

			org.jdom.Element e = new org.jdom.Element(name);
			// On an empty level the new element is appended to the parent and becomes current.
			if (aktuell == null) {
				parent.addContent(e);
				pointer.remove(0);
				pointer.add(0, e);
			} else {
				// Otherwise it is inserted directly after the current element among the parent's
				// content.
				parent.addContent(parent.indexOf(aktuell) + 1, e);
				pointer.remove(0);
				pointer.add(0, e);
			}
		}
	}

}
