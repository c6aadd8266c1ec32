import java.nio.charset.StandardCharsets;

/**
 * Text (UTF-8) nach Base64 und zurueck, damit ein Text im Chatprotokoll keine
 * Doppelpunkte hinzufuegen kann.
 */
public class Base64 {

    /**
     * The standard Base64 alphabet has only letters, digits, +, / and =, so no colon appears.
     */
    public static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decode(String base64) {
        return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
