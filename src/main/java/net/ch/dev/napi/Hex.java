package net.ch.dev.napi;

import java.awt.Color;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import net.md_5.bungee.api.ChatColor;

/**
 * Utility class for applying HEX colors and gradient colors.
 *
 * <p>Обычные цвета:</p>
 * <pre>
 *   &amp;#RRGGBB / §#RRGGBB / #RRGGBB → net.md_5.bungee.api.ChatColor (24-bit HEX)
 *   &lt;#RRGGBB&gt;                       → net.md_5.bungee.api.ChatColor (24-bit HEX)
 *   &amp;0-9, &amp;a-f, &amp;k-o, &amp;r        → legacy codes
 * </pre>
 *
 * <p>Поддержка BBCode-подобных цветовых тегов:</p>
 * <pre>
 *   [COLOR=#RRGGBB]текст[/COLOR]
 * </pre>
 *
 * <p><strong>Градиент</strong> задаётся так:</p>
 * <pre>
 *   &lt;gradient:#RRGGBB:#RRGGBB&gt;Текст с градиентом&lt;/gradient&gt;
 * </pre>
 * Внутри градиента учитываются:
 * <ul>
 *   <li>Цветовые коды: <code>&amp;0-9</code>, <code>&amp;a-f</code> — сбрасывают активное форматирование</li>
 *   <li>Коды форматирования <code>&amp;k</code>, <code>&amp;l</code>, <code>&amp;m</code>, <code>&amp;n</code>,
 *       <code>&amp;o</code> — повторяются перед каждым видимым символом; <code>&amp;r</code> их сбрасывает</li>
 *   <li>HEX последовательности: <code>§x§R§R§G§G§B§B</code> — копируются без изменений.</li>
 * </ul>
 *
 * Градиент применяется только к «видимым» символам:
 * служебные коды цвета/формата не влияют на интерполяцию.
 */
public final class Hex {

    private Hex() {}

    /** &amp;#RRGGBB-, §#RRGGBB- or #RRGGBB-style HEX (без учёта регистра) */
    private static final Pattern HEX_PATTERN = Pattern.compile("(?i)(?:[&§])?#[a-f0-9]{6}");

    /**
     * Градиент: &lt;gradient:#RRGGBB:#RRGGBB&gt;...&lt;/gradient&gt;
     * Примечание: внутри допускаются коды цвета/формата, перечисленные в классе.
     */
    private static final Pattern GRADIENT_PATTERN =
            Pattern.compile("<gradient:(#[a-fA-F0-9]{6}):(#[a-fA-F0-9]{6})>(.*?)</gradient>",
                    Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /** Поддержка формата &lt;#RRGGBB&gt; */
    private static final Pattern ANGLE_HEX_PATTERN = Pattern.compile("(?i)<#([a-f0-9]{6})>");

    /** Поддержка BBCode-подобного цвета: [COLOR=#RRGGBB]...[/COLOR] */
    private static final Pattern BBCOLOR_PATTERN = Pattern.compile(
            "\\[COLOR=(#[a-fA-F0-9]{6})\\]((?:(?!\\[COLOR=#[a-fA-F0-9]{6}\\]).)*?)\\[/COLOR\\]",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL
    );

    /**
     * Colors a string with support for legacy, HEX, &lt;#RRGGBB&gt;, BBCode-like [COLOR] tags,
     * and gradient tags: &lt;gradient:#start:#end&gt;…&lt;/gradient&gt;.
     *
     * @param message the input message (nullable)
     * @return colored string or an empty string if input is null/empty
     */
    public static String color(String message) {
        // Null and empty input both give "", never null.
        if (message == null || message.isEmpty()) return "";

        String colored = message;

        // 1) BBCode-like [COLOR=#xxxxxx]...[/COLOR] теги
        colored = applyBbColorTags(colored);

        // 2) Gradient markers <gradient:#start:#end>text</gradient>
        colored = applyGradients(colored);

        // 3) <#RRGGBB>
        colored = applyAngleHexColors(colored);

        // 4) &#RRGGBB / §#RRGGBB (HEX API)
        colored = applyHexColors(colored);

        // 5) Legacy ampersand color codes
        return ChatColor.translateAlternateColorCodes('&', colored);
    }

    /**
     * Colors a list of strings.
     *
     * @param lines the list to colorize (nullable)
     * @return new list with colorized strings (empty if input null/empty)
     */
    public static List<String> color(List<String> lines) {
        if (lines == null || lines.isEmpty()) return Collections.emptyList();
        // Null entries are dropped, so the result may be shorter than the input.
        return lines.stream()
                .filter(Objects::nonNull)
                .map(Hex::color)
                .collect(Collectors.toList());
    }

    // ===== Internal helpers =====

    /** Replaces &amp;#RRGGBB, §#RRGGBB and #RRGGBB with ChatColor.of() tokens. */
    private static String applyHexColors(String input) {
        Matcher matcher = HEX_PATTERN.matcher(input);
        StringBuffer out = new StringBuffer(input.length());
        while (matcher.find()) {
            String token = matcher.group(); // e.g. "&#00ff00" or "§#00ff00" or "#00ff00"
            // Strips the '&' or '§' prefix; ChatColor.of expects the bare '#RRGGBB' form.
            String hex = token.charAt(0) == '#' ? token : token.substring(1); // strip prefix if needed
            matcher.appendReplacement(out, Matcher.quoteReplacement(ChatColor.of(hex).toString()));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /** Replaces &lt;#RRGGBB&gt; with ChatColor.of() tokens. */
    private static String applyAngleHexColors(String input) {
        Matcher matcher = ANGLE_HEX_PATTERN.matcher(input);
        StringBuffer out = new StringBuffer(input.length());
        while (matcher.find()) {
            String hex = "#" + matcher.group(1);
            matcher.appendReplacement(out, Matcher.quoteReplacement(ChatColor.of(hex).toString()));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * Applies BBCode-like [COLOR=#RRGGBB]...[/COLOR] tags.
     * Each tag is replaced by the color token followed by its content.
     */
    private static String applyBbColorTags(String input) {
        Matcher matcher = BBCOLOR_PATTERN.matcher(input);
        StringBuffer out = new StringBuffer(input.length());

        while (matcher.find()) {
            String hex = matcher.group(1);
            String content = matcher.group(2);

            // Prepend the ChatColor for this segment; its content holds no opening tag, so nested
            // tags are replaced from the innermost out
            String replaced = ChatColor.of(hex).toString() + content;

            matcher.appendReplacement(out, Matcher.quoteReplacement(replaced));
        }
        matcher.appendTail(out);
        // Recurse while tags were replaced, so the enclosing tags match on the next pass
        return out.toString().equals(input) ? input : applyBbColorTags(out.toString());
    }

    /**
     * Applies gradient markers: &lt;gradient:#start:#end&gt;content&lt;/gradient&gt;.
     * Interpolation is done across visible characters only.
     * Formatting/color codes are preserved and, since each visible character gets color
     * prefix (and optional accumulated formats), they visually persist for subsequent chars.
     */
    private static String applyGradients(String input) {
        Matcher matcher = GRADIENT_PATTERN.matcher(input);
        StringBuffer out = new StringBuffer(input.length());

        while (matcher.find()) {
            String startHex = matcher.group(1);
            String endHex = matcher.group(2);
            String content = matcher.group(3);

            String replaced = gradientSmart(startHex, endHex, content);
            matcher.appendReplacement(out, Matcher.quoteReplacement(replaced));
        }
        matcher.appendTail(out);
        return out.toString();
    }

    /**
     * Builds a gradient for content by scanning characters.
     * Supports legacy color/format codes and bungee-style HEX (§x§R§R§G§G§B§B).
     * Applies color tokens for each visible char and reinjects active formats.
     */
    private static String gradientSmart(String startHex, String endHex, String content) {
        if (content == null || content.isEmpty()) return "";

        Color start = Color.decode(startHex);
        Color end = Color.decode(endHex);

        int visible = countVisibleChars(content);
        // Content made only of codes has nothing to color, so it is returned as is.
        if (visible <= 0) return content;

        StringBuilder sb = new StringBuilder(content.length() * 8);
        Set<Format> active = EnumSet.noneOf(Format.class);

        int visIndex = 0;

        for (int i = 0; i < content.length(); i++) {
            char c = content.charAt(i);

            // HEX sequence bungee style: ( §x§R§R§G§G§B§B )  → length = 14
            int hexSkip = hexSequenceLength(content, i);
            if (hexSkip > 0) {
                // Append the raw sequence unchanged
                sb.append(content, i, i + hexSkip);
                // The HEX run sets a fresh color, which clears formatting in the client, so active
                // formats are re-emitted right after it.
                if (!active.isEmpty()) sb.append(activeFormatsToLegacy(active));
                i += hexSkip - 1;
                continue;
            }

            // Пропускаем legacy-коды цвета/формата, но учитываем в active формах
            if (isLegacyCodeStart(c) && i + 1 < content.length()) {
                char code = content.charAt(i + 1);
                if (isLegacyCodeChar(code)) {
                    updateActiveFormats(active, Character.toLowerCase(code));
                    sb.append(c).append(code);
                    i += 1;
                    continue;
                }
            }

            // Видимый символ — добавляем цвет + (форматы) + символ
            float t = (visible == 1) ? 0f : (float) visIndex / (visible - 1);
            String hex = lerpHex(start, end, t);
            sb.append(ChatColor.of(hex));

            // Each ChatColor.of token resets formatting in the client, so formats must follow
            // every color prefix to persist.
            if (!active.isEmpty()) {
                sb.append(activeFormatsToLegacy(active));
            }
            sb.append(c);
            visIndex++;
        }

        return sb.toString();
    }

    /** Counts visible (non-code) characters in the string. */
    private static int countVisibleChars(String s) {
        int visible = 0;
        for (int i = 0; i < s.length(); i++) {
            int hexSkip = hexSequenceLength(s, i);
            if (hexSkip > 0) {
                i += hexSkip - 1;
                continue;
            }
            char c = s.charAt(i);
            if (isLegacyCodeStart(c) && i + 1 < s.length() && isLegacyCodeChar(s.charAt(i + 1))) {
                i++; // skip code char
                continue;
            }
            visible++;
        }
        return visible;
    }

    /** If position i starts an HEX sequence (bungee), returns its length, else 0. */
    private static int hexSequenceLength(String s, int i) {
        // A bungee HEX run is 14 chars (prefix, 'x', then six prefix+digit pairs), so index i+13
        // must exist; shorter tails return 0.
        if (i + 13 >= s.length()) return 0;
        char p = s.charAt(i);
        if (!isLegacyCodeStart(p)) return 0;
        char x = s.charAt(i + 1);
        if (Character.toLowerCase(x) != 'x') return 0;

        int pos = i + 2;
        for (int n = 0; n < 6; n++) {
            if (pos + 1 >= s.length()) return 0;
            if (!isLegacyCodeStart(s.charAt(pos))) return 0;
            char h = s.charAt(pos + 1);
            if (!isHexDigit(h)) return 0;
            pos += 2;
        }
        // Only reached after all six pairs matched, so this is always 14.
        return pos - i; // should be 14
    }

    private static boolean isLegacyCodeStart(char c) {
        return c == '&' || c == '§';
    }

    /** Valid code chars: 0-9 a-f k l m n o r x */
    private static boolean isLegacyCodeChar(char c) {
        c = Character.toLowerCase(c);
        return (c >= '0' && c <= '9')
                || (c >= 'a' && c <= 'f')
                || c == 'k' || c == 'l' || c == 'm' || c == 'n' || c == 'o' || c == 'r'
                || c == 'x';
    }

    private static boolean isHexDigit(char c) {
        c = Character.toLowerCase(c);
        return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f');
    }

    // ===== Formatting state (obfuscated/bold/strike/underline/italic) =====
    private enum Format { OBF /*k*/, BOLD /*l*/, STRIKE /*m*/, UNDER /*n*/, ITALIC /*o*/ }

    private static void updateActiveFormats(Set<Format> active, char code) {
        switch (code) {
            case 'k' -> active.add(Format.OBF);
            case 'l' -> active.add(Format.BOLD);
            case 'm' -> active.add(Format.STRIKE);
            case 'n' -> active.add(Format.UNDER);
            case 'o' -> active.add(Format.ITALIC);
            case 'r' -> active.clear(); // reset formats
            default -> {
                // '0'-'9'/'a'-'f': start new color context → formats reset
                if ((code >= '0' && code <= '9') || (code >= 'a' && code <= 'f')) {
                    active.clear();
                }
                // 'x' (bungee HEX prefix) leaves the active formats untouched.
            }
        }
    }

    private static String activeFormatsToLegacy(Set<Format> active) {
        // Capacity is two chars per active format.
        StringBuilder sb = new StringBuilder(active.size() * 2);
        if (active.contains(Format.OBF))   sb.append('§').append('k');
        if (active.contains(Format.BOLD))  sb.append('§').append('l');
        if (active.contains(Format.STRIKE))sb.append('§').append('m');
        if (active.contains(Format.UNDER)) sb.append('§').append('n');
        if (active.contains(Format.ITALIC))sb.append('§').append('o');
        return sb.toString();
    }

    // ===== Color interpolation =====
    private static String lerpHex(Color start, Color end, float t) {
        int r = lerp(start.getRed(),   end.getRed(),   t);
        int g = lerp(start.getGreen(), end.getGreen(), t);
        int b = lerp(start.getBlue(),  end.getBlue(),  t);
        // Lower-case hex with zero padding, e.g. (0, 128, 255) gives "#0080ff".
        return String.format("#%02x%02x%02x", r, g, b);
    }

    private static int lerp(int a, int b, float t) {
        // Rounded rather than truncated, so t=0.5 between 0 and 255 gives 128.
        return Math.round(a + (b - a) * t);
    }
}
