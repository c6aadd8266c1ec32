import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

/** Hilfen fuer die Tests: Fenster starten, Mausereignisse, Popups und modale Dialoge. */
class Gui {

	/** fuehrt aus auf dem Event-Thread und liefert das Ergebnis */
	static <T> T wert(Callable<T> c) throws Exception {
		List<T> wert = new ArrayList<>();
		List<Exception> fehler = new ArrayList<>();
		// The result and the exception go through lists because the lambda cannot assign locals.
		// An exception from c is rethrown on the calling thread.
		SwingUtilities.invokeAndWait(() -> {
			try {
				wert.add(c.call());
			} catch (Exception e) {
				fehler.add(e);
			}
		});
		if (!fehler.isEmpty())
			throw fehler.get(0);
		return wert.get(0);
	}

	static void edt(Runnable r) throws Exception {
		// Must not be called on the event thread, where invokeAndWait throws an Error.
		SwingUtilities.invokeAndWait(r);
	}

	/** startet main und liefert das Fenster, das es geoeffnet hat */
	static <T extends Frame> T starte(Runnable main, Class<T> typ) throws Exception {
		edt(main);
		// Frames disposed in earlier tests are no longer displayable and are skipped.
		for (Frame f : Frame.getFrames())
			if (typ.isInstance(f) && f.isDisplayable())
				return typ.cast(f);
		throw new AssertionError("kein Fenster " + typ.getName());
	}

	@SuppressWarnings("unchecked")
	static <T> T feld(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		// Allows reading the private fields of the window.
		f.setAccessible(true);
		return (T) f.get(o);
	}

	/** wartet bis zu 5 s, bis die Bedingung (auf dem Event-Thread geprueft) gilt */
	static void warte(Callable<Boolean> bedingung) throws Exception {
		// 100 polls of 50 ms give the 5 s limit.
		for (int i = 0; i < 100; i++) {
			if (wert(bedingung))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("Bedingung nicht erfuellt");
	}

	/** schickt ein Mausereignis der Taste an die Komponente */
	static void maus(Component c, int id, Point p, int taste) throws Exception {
		int maske = taste == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
		// Click count 1 and no popup trigger, so menus must react to the button of the click
		// itself.
		edt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), maske, p.x, p.y, 1, false, taste)));
	}

	/** Druecken auf quelle bei start, Ziehen und Loslassen ueber ziel bei p */
	static void ziehe(Component quelle, Point start, Component ziel, Point p) throws Exception {
		maus(quelle, MouseEvent.MOUSE_PRESSED, start, MouseEvent.BUTTON1);
		maus(quelle, MouseEvent.MOUSE_DRAGGED, new Point(start.x + 10, start.y + 10), MouseEvent.BUTTON1);
		// All events go to the source, as Swing delivers a drag to the pressed component. The drop
		// point is converted into the source's coordinates.
		maus(quelle, MouseEvent.MOUSE_RELEASED, SwingUtilities.convertPoint(ziel, p, quelle), MouseEvent.BUTTON1);
	}

	/** Rechtsklick; liefert das angezeigte Kontextmenue */
	static JPopupMenu rechtsklick(Component c, Point p) throws Exception {
		maus(c, MouseEvent.MOUSE_CLICKED, p, MouseEvent.BUTTON3);
		// The shown popup is the first entry of the selected menu path.
		return wert(() -> (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0]);
	}

	static List<String> punkte(JPopupMenu menue) {
		List<String> texte = new ArrayList<>();
		for (Component c : menue.getComponents())
			texte.add(((JMenuItem) c).getText());
		return texte;
	}

	static JMenuItem punkt(JPopupMenu menue, String text) {
		for (Component c : menue.getComponents())
			if (((JMenuItem) c).getText().equals(text))
				return (JMenuItem) c;
		throw new AssertionError("kein Menuepunkt " + text);
	}

	/** erste Komponente des Typs unter c, in Baumreihenfolge */
	static <T> T finde(Container c, Class<T> typ) {
		for (Component k : c.getComponents()) {
			if (typ.isInstance(k))
				return typ.cast(k);
			if (k instanceof Container) {
				T t = finde((Container) k, typ);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	/** startet eine Aktion, die einen modalen Dialog oeffnet, und beantwortet ihn */
	static void imDialog(Runnable aktion, Consumer<JDialog> antwort) throws Exception {
		// Uses invokeLater because a modal dialog blocks its caller until it closes, so waiting
		// for the action would not return.
		SwingUtilities.invokeLater(aktion);
		List<JDialog> offen = new ArrayList<>();
		warte(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing())
					offen.add((JDialog) w);
			return !offen.isEmpty();
		});
		edt(() -> antwort.accept(offen.get(0)));
		// Waits for the dialog to close, so the action's result is in place before the test
		// continues.
		warte(() -> !offen.get(0).isShowing());
	}

	/** drueckt den Knopf und waehlt im Dateidialog, den er oeffnet, die Datei */
	static void dateiWaehlen(JButton knopf, File datei) throws Exception {
		imDialog(knopf::doClick, d -> {
			JFileChooser fc = finde(d, JFileChooser.class);
			fc.setSelectedFile(datei);
			// approveSelection closes the chooser as if it had been confirmed.
			fc.approveSelection();
		});
	}
}
