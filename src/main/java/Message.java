import java.util.ArrayList;

/**
 * Die geordneten Elemente einer Nachricht.
 */
public class Message {

	private ArrayList<Element> elemente = new ArrayList<Element>();

	/** haengt ein Element am Ende an */
	public void add(Element e) {
		elemente.add(e);
	}

	/** fuegt neu vor dem vorhandenen Element ein */
	public void addBefore(Element neu, Element vorhandenes) {
		// vorhandenes must be in the list. Otherwise indexOf gives -1 and add throws
		// IndexOutOfBoundsException.
		elemente.add(elemente.indexOf(vorhandenes), neu);
	}

	public void delete(Element e) {
		elemente.remove(e);
	}

	public int size() {
		return elemente.size();
	}

	public Element get(int i) {
		return elemente.get(i);
	}
}
