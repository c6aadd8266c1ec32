import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Einfuegen und Loeschen in einer Nachricht. */
public class MessageTest {

	@Test
	public void einfuegenVorUndLoeschen() {
		Message m = new Message();
		TextElement t1 = new TextElement();
		TextElement t2 = new TextElement();
		BuchstabeElement b = new BuchstabeElement();
		ZifferElement z = new ZifferElement();
		m.add(t1);
		m.add(t2);
		// [t1, t2] becomes [t1, b, t2], and then [z, t1, b, t2].
		m.addBefore(b, t2);
		m.addBefore(z, t1);
		assertEquals(4, m.size());
		assertSame(z, m.get(0));
		assertSame(t1, m.get(1));
		assertSame(b, m.get(2));
		assertSame(t2, m.get(3));
		// geloescht wird genau dieses Element, nicht ein gleicher Text
		m.delete(t2);
		assertEquals(3, m.size());
		assertSame(t1, m.get(1));
		assertSame(b, m.get(2));
	}
}
