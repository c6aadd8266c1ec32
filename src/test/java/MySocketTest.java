/*
 * Checks that Base64 round trips text with umlauts and never produces a colon. Also checks that
 * MySocket delivers received lines in order and reports a close by the other side.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** Die Regeln, auf denen der Chat beruht: Base64 und MySocket. */
public class MySocketTest {

    @Test
    public void base64MitUmlauten() {
        // A fixed expected value pins UTF-8 as the byte encoding; another charset would yield a
        // different string.
        assertEquals("w6Q=", Base64.encode("ä"));
        String text = "Grüße, Öl: 1 ß";
        // Base64 output uses only letters, digits, plus, slash and equals, so no colon can appear.
        assertFalse(Base64.encode(text).contains(":"));
        assertEquals(text, Base64.decode(Base64.encode(text)));
    }

    @Test
    public void gegenstelleSchliesst() throws Exception {
        CountDownLatch empfangen = new CountDownLatch(2);
        CountDownLatch beendet = new CountDownLatch(1);
        // Port 0 lets the system pick a free port, which the client then reads from getLocalPort.
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            MySocket s = new MySocket("localhost", server.getLocalPort(), new MySocketListener() {
                public void nachrichtEmpfangen(MySocket socket) {
                    empfangen.countDown();
                }

                public void verbindungBeendet(MySocket socket) {
                    beendet.countDown();
                }
            });
            assertTrue(s.isAktiv());
            // Closing the accepted socket at the end of this block ends the client's stream, which
            // should trigger verbindungBeendet.
            try (Socket peer = server.accept()) {
                peer.getOutputStream().write("erste\nzweite äö\n".getBytes("UTF-8"));
                // The latch starts at 2 and counts down once per received line, so this waits for
                // both lines.
                assertTrue(empfangen.await(5, TimeUnit.SECONDS));
            }
            assertTrue(beendet.await(5, TimeUnit.SECONDS));
            // After the other side closes, the socket is inactive, but the queued lines stay
            // readable in their original order until the queue is empty.
            assertFalse(s.isAktiv());
            assertEquals("erste", s.holeNachricht());
            assertEquals("zweite äö", s.holeNachricht());
            assertNull(s.holeNachricht());
            s.sendeNachricht("nach dem Ende"); // tut nichts
        }
    }
}
