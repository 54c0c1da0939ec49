/*
 * Parses an XML ad document with an XmlPullParser and keeps the results in fields that callers
 * read through getters once construction has finished. All parsing happens in the constructor. It
 * checks the root element and throws VastException when the first child is the element that
 * carries an error code and message. Otherwise it walks the ad element, storing texts, attribute
 * maps and id entries, and hands creative elements to CompanionAdParser or Creative; Creative in
 * turn uses IconParser and AdParamsParser. The XML-reading inner classes share one XmlPullParser,
 * and each hands it back on an END_TAG so the caller's next() steps cleanly past the element it
 * consumed. Every element name, attribute name and map key comes from a decodeString method fed by
 * its class's byte table.
 */
package com.ads.core;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * One instance per document. The constructor does all the work and leaves each field null, or at
 * its default, when the matching element was absent. The other methods only return what was
 * stored.
 */
final class XmlParser {

    /**
     * Passed as the namespace to every require and getAttributeValue call in this file. For
     * require, null means only the event type and the name are checked, not the namespace.
     */
    private static String namespace = null;

    /**
     * Set from an attribute of the ad element. Creative.getId returns this same field, so every
     * Creative built here reports the id of its enclosing ad.
     */
    private String adId;
    /**
     * Read from the root element under the same attribute name that textAttribute uses on its own
     * element.
     */
    private String rootAttribute;
    private String attributedText;
    private String textAttribute;
    private String primaryText;
    /**
     * Null until the first matching child of the ad element. Each such child appends one map whose
     * two keys are the attribute name and the element name, so entries keep document order and
     * duplicates are kept.
     */
    private List<HashMap<String, String>> idEntries;
    private String secondaryText;
    private String tertiaryText;
    private String extraText;
    private String errorMessage;
    /**
     * Rebuilt on each matching element, so when the ad holds several, only the last one's two
     * attributes and text survive.
     */
    private HashMap<String, String> attributeMap;
    /**
     * Created at the start of the constructor. Companion entries are keyed by their kind string
     * and Creative entries by one fixed string, so a later creative with the same key replaces the
     * earlier one. Values are CompanionAdParser or Creative objects, hence the Object value type.
     */
    private HashMap<String, Object> creatives;

    /**
     * Prefixes every message with one fixed string from decodeString before handing it to
     * AppLog.info. The inner classes log through it as well.
     */
    private static void log(CharSequence message) {
        StringBuilder sb = new StringBuilder();
        sb.append(decodeString(encodedStrings[161] - 1, decodeKey & 0x1e5, -encodedStrings[133]));
        sb.append(message);
        AppLog.info(sb.toString());
    }

    /**
     * Source bytes for the outer decodeString. Several call sites also read single entries here as
     * decodeString arguments. Editing one byte can therefore change both the strings whose span
     * covers it and every argument taken from it.
     */
    private static final byte[] encodedStrings = {
            12, -98, -45, 80, -30, -6, 8, 3, -18, -36, 67, -85, 10, -12, 7, 6, 42, 25, 11, -79,
            12, -13, 7, 42, 25, 12, 4, -2, -11, -36, 67, -38, -46, -1, 2, -4, 55, 25, -41, -4, -5, -6, 88, -53, -14, -7,
            44, 25, -36, -19, 16, -14, -3, 10, -11, 13, 68, -79, 12, -13, 7, 42, 25, -36, 16, -39, 4, 14, -9, 76, -87,
            16, -14, -2, 9, -7, 0, 51, 25, 11, -81, -3, 8, 5, -3, 42, 25, -37, -4, -3, 12, -15, -1, 9, -7, 0, 77, -42,
            -28, 41, 25, 20, -19, -2, 25, 25, -19, 2, -1, 12, -10, 10, -23, 16, -14, -2, 9, -7, 0, -38, -9, 20, -12, 2,
            4, 67, -87, 20, -19, -2, 83, -57, 10, -32, -37, -4, -3, 12, -15, -1, 9, -7, 0, -13, 0, -7, 14, -10, -7, 17,
            0, -18, 11, -86, 2, 8, 46, 25, -13, -1, 3, 53, 10, -1, -74, 10, 0, -5, -6, 8, -1, 61, -66, -4, 10, 55, -72,
            68, 1, -54, -12, 11, 51, -56, 0, 3, -20, -2, 2, 12, -15, 68, -59, -13, 6, 0, 72, -78, -3, 2, 11, -3, -15,
            -1, 69, -66, 12, -13, 7, -15, 2, 14, -3, -3, -15, -35, 2, -5, 16, -21, 88, -54, 2, 8, 14, 25, 11, -68, -19,
            2, 55, 25, -35, 8, 5, -7, -6, 6, -34, -15, 15, 66, -27, -38, -6, 9, 4, -2, 68, -66, -4, 67, -85, 18, -7,
            -10, 9, 0, 1, -18, 13, -12, -19, -2, 83, -87, 16, -14, -2, 9, -7, 0, 51, 25, -36, 26, 4, -2, 18, -20, -2, 1,
            20, -19, -2, -3, 10, -2, -8, 49, 25, -48, 12, 3, -20, 10, -14, 16, -3, 10, -2, -8, -4, -6, 4, 41, 25, -36,
            -19, 16, -14, -3, 10, -11, 13, -14, 4, -36, -38, -46, -1, 2, -4, 55, 25, -34, 18, -20, -2, 1, 56, 25, -35,
            2, -5, 16, -21, -34, -15, 15, -16, 8, -8, -5, 10, -7, 0, -36, 16, -39, 5, -2, 14, -9, -36, 15, -22, -12, 7,
            6, -46, -1, 2, -4, -18, -18, -2, 9, -6, 6, 70, -87, 20, -19, -2, 83, -57, -22, 0, 45, -1, -1, -1, -1, -1,
            -1, 15, -1
    };

    /**
     * Masked with different constants to produce decodeString arguments, so a change here shifts
     * every argument derived from it.
     */
    private static int decodeKey  = 123;

    /**
     * Expects the reader to hold a whole document, which is read in one forward pass. It returns
     * normally only after reading the ad element up to its END_TAG. The other outcomes are a
     * VastException, an InvalidVastXML, or whatever the parser, Creative or AdParamsParser throws.
     */
    public XmlParser(StringReader reader) throws VastException, InvalidVastXML, XmlPullParserException, Exception,
            Throwable {
        AppLog.info(decodeString(decodeKey & 0xa5, 360, -encodedStrings[31]));
        this.creatives = new HashMap<>();
        // A fresh factory and parser are made per document. Namespace awareness is set on the
        // factory before newPullParser, so the parser created from it carries that setting.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setFeature(decodeString(encodedStrings[76], encodedStrings[76] | 0x9a, encodedStrings[67]), false);
        parser.setInput(reader);
        // nextTag passes over the prolog, comments and whitespace and stops on the root START_TAG.
        // Non-whitespace text before the root makes it throw XmlPullParserException.
        parser.nextTag();
        // Throws XmlPullParserException unless the root has the expected name, so a document with
        // any other root never reaches the ad logic.
        parser.require(XmlPullParser.START_TAG, namespace,
                decodeString(-encodedStrings[179], 278, -encodedStrings[133]));
        rootAttribute = parser.getAttributeValue(namespace,
                decodeString(encodedStrings[77], 109, encodedStrings[76]));
        AppLog.info(decodeString(encodedStrings[46], 257, -encodedStrings[133]) + rootAttribute);
        // Moves to the root's first child. If the root has no children, the parser stops on the
        // root's own END_TAG, and that name goes through the same two comparisons.
        parser.nextTag();
        // getName is non-null here because nextTag only stops on a START_TAG or an END_TAG.
        String name = parser.getName();
        // Only the first child is examined. Whichever branch matches, later siblings of that child
        // are never read, because both branches leave the constructor.
        if (name.equals(decodeString(encodedStrings[161], 356, encodedStrings[289]))) {
            // the document only carries an error element
            String code = parser.getAttributeValue(namespace,
                    decodeString(encodedStrings[161] - 1, 273, encodedStrings[7]));
            // The code attribute is read before readText because attributes are only available
            // while the parser sits on the START_TAG.
            String message = readText(parser);
            log(decodeString(decodeKey & 0xb6, 321, -encodedStrings[215]) + code
                    + decodeString(decodeKey & 0xb6, (decodeKey & 0xb6) | 0x108, -encodedStrings[153]) + message);
            // VastException turns the code string into an int, so "42" gives 42 and a missing code
            // gives 0.
            throw new VastException(message, code);
        }
        if (name.equals(decodeString(encodedStrings[330], encodedStrings[330] | 0x101, encodedStrings[161]))) {
            log(decodeString(encodedStrings[379], encodedStrings[379] | 0xc2, encodedStrings[379]));
            // The id is read on the ad element's START_TAG, before any next() moves away from it.
            adId = parser.getAttributeValue(namespace,
                    decodeString(encodedStrings[330], encodedStrings[330] | 0x100, encodedStrings[55]));
            // Every branch below must leave the parser on the END_TAG of the child it handled, so
            // that the following next() steps past it. Unhandled elements, such as the wrappers
            // around the ad's parts, are walked through, so only the ad element's own END_TAG, at
            // its depth, ends the loop.
            final int adDepth = parser.getDepth();
            while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() > adDepth) {
                // Only START_TAG events are inspected. TEXT events and the END_TAGs of deeper
                // elements fall straight through to the next call to next().
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String childName = parser.getName();
                    // An empty tag such as <x/> is still reported as a START_TAG followed by an
                    // END_TAG. nextTag() consumes that END_TAG here.
                    if (parser.isEmptyElementTag()) {
                        // Only the name is logged and nothing is stored, so an empty form of a
                        // recognised element leaves its field as it was.
                        log(decodeString(encodedStrings[156] + 1, -encodedStrings[238], encodedStrings[289])
                                + childName);
                        parser.nextTag();
                        continue;
                    }
                    if (childName.equals(decodeString(encodedStrings[161], 356, encodedStrings[289]))) {
                        // readText leaves the parser on this element's END_TAG, which the loop's
                        // next() then steps past. A repeated element overwrites errorMessage.
                        errorMessage = readText(parser);
                        log(decodeString(-encodedStrings[291], encodedStrings[17], encodedStrings[161])
                                + errorMessage);
                        continue;
                    }
                    if (childName.equals(decodeString(decodeKey & 0xb6, 343, encodedStrings[161]))) {
                        // The attribute is taken before readText moves off the START_TAG.
                        textAttribute = parser.getAttributeValue(namespace,
                                decodeString(encodedStrings[77], 109, encodedStrings[76]));
                        attributedText = readText(parser);
                        log(decodeString(encodedStrings[99], -encodedStrings[192], encodedStrings[161])
                                + textAttribute
                                + decodeString(decodeKey & 0xb6, encodedStrings[67], -encodedStrings[164])
                                + attributedText);
                        continue;
                    }
                    if (childName.equals(decodeString(encodedStrings[77], 350, encodedStrings[161]))) {
                        // Like the other single-text branches, this keeps only the last value when
                        // the element repeats.
                        primaryText = readText(parser);
                        log(decodeString(-encodedStrings[291], encodedStrings[83], encodedStrings[161])
                                + primaryText);
                        continue;
                    }
                    if (childName.equals(decodeString(encodedStrings[156] + 1, 333, decodeKey & 0xb6))) {
                        secondaryText = readText(parser);
                        log(decodeString(encodedStrings[161] - 1, 234, decodeKey & 0xb6) + secondaryText);
                        continue;
                    }
                    if (childName.equals(decodeString(-encodedStrings[291], 303, encodedStrings[161]))) {
                        tertiaryText = readText(parser);
                        log(decodeString(encodedStrings[16], encodedStrings[46], encodedStrings[161]) + tertiaryText);
                        continue;
                    }
                    if (childName.equals(decodeString(encodedStrings[161] - 1, 328, -encodedStrings[215]))) {
                        extraText = readText(parser);
                        log(decodeString(encodedStrings[156], 211, -encodedStrings[215]) + extraText);
                        continue;
                    }
                    if (childName.equals(decodeString(encodedStrings[77], 228, -encodedStrings[31]))) {
                        attributeMap = new HashMap<>();
                        // Either attribute may be null when absent. The map still gets the key, so
                        // callers can see a key mapped to null.
                        String firstAttribute = parser.getAttributeValue(namespace,
                                decodeString(encodedStrings[161], 294, encodedStrings[74]));
                        String secondAttribute = parser.getAttributeValue(namespace,
                                decodeString(decodeKey & 0xb6, 102, -encodedStrings[49]));
                        String text = readText(parser);
                        // The keys are the attribute names themselves plus the element name for
                        // the text, so lookups need the same strings decodeString builds here.
                        attributeMap.put(decodeString(encodedStrings[161], 294, encodedStrings[74]), firstAttribute);
                        attributeMap.put(decodeString(decodeKey & 0xb6, 102, -encodedStrings[49]), secondAttribute);
                        attributeMap.put(decodeString(encodedStrings[77], 228, -encodedStrings[31]), text);
                        log(decodeString(encodedStrings[77], 281, encodedStrings[74]) + firstAttribute
                                + decodeString(encodedStrings[77], 222, -encodedStrings[164]) + secondAttribute
                                + decodeString(encodedStrings[289], decodeKey & 0x1cf, -encodedStrings[164]) + text);
                        continue;
                    }
                    if (childName.equals(decodeString(-encodedStrings[291], 130, encodedStrings[379]))) {
                        // Created lazily, so getIdEntries returns null rather than an empty list
                        // when no such element appeared.
                        if (idEntries == null) {
                            idEntries = new ArrayList<>();
                        }
                        HashMap<String, String> entry = new HashMap<>();
                        // Uses the same attribute name as the ad element's id attribute read
                        // earlier.
                        String id = parser.getAttributeValue(namespace,
                                decodeString(encodedStrings[330], encodedStrings[330] | 0x100, encodedStrings[55]));
                        String text = readText(parser);
                        entry.put(decodeString(encodedStrings[330], encodedStrings[330] | 0x100, encodedStrings[55]),
                                id);
                        entry.put(decodeString(-encodedStrings[291], 130, encodedStrings[379]), text);
                        idEntries.add(entry);
                        log(decodeString(decodeKey & 0xaf, encodedStrings[130], encodedStrings[379]) + id
                                + decodeString(encodedStrings[77], 148, -encodedStrings[164]) + text);
                        continue;
                    }
                    if (childName.equals(decodeString(decodeKey & 0xb6, 287, encodedStrings[77]))) {
                        // The kind attribute selects the handler. A null kind matches neither
                        // companion comparison and falls through to the first-child check.
                        String creativeKind = parser.getAttributeValue(namespace,
                                decodeString(-encodedStrings[179], 270, encodedStrings[161]));
                        log(decodeString(encodedStrings[161] - 1, 298, -encodedStrings[219]) + creativeKind);
                        if (this.creatives == null) {
                            this.creatives = new HashMap<>();
                        }
                        // creativeKind is null-checked before equals because getAttributeValue
                        // returns null for an attribute that is not present.
                        if (creativeKind != null && creativeKind.equals(
                                decodeString(encodedStrings[77], encodedStrings[77] | 0xc8, encodedStrings[149]))) {
                            // The kind string itself is the map key, so each of the two companion
                            // kinds keeps at most one parser; a second creative of the same kind
                            // replaces the first.
                            this.creatives.put(
                                    decodeString(encodedStrings[77], encodedStrings[77] | 0xc8, encodedStrings[149]),
                                    new CompanionAdParser(parser));
                            // CompanionAdParser returns on the END_TAG of the element it required.
                            // This nextTag moves to the following tag, and the loop's depth test
                            // keeps the walk going until the ad element ends.
                            parser.nextTag();
                            continue;
                        }
                        if (creativeKind != null && creativeKind.equals(
                                decodeString(-encodedStrings[291], 139, -encodedStrings[49]))) {
                            this.creatives.put(decodeString(-encodedStrings[291], 139, -encodedStrings[49]),
                                    new CompanionAdParser(parser));
                            parser.nextTag();
                            continue;
                        }
                        // For any other kind, moves onto the creative's first child.
                        // Non-whitespace text there makes nextTag throw.
                        parser.nextTag();
                        String innerName = parser.getName();
                        // getName also answers on an END_TAG, so a creative with no child element
                        // is compared here by its own name.
                        if (innerName != null && innerName.equals(
                                decodeString(encodedStrings[161] - 1, encodedStrings[76], encodedStrings[16]))) {
                            // Creative requires the parser on this child's START_TAG and returns
                            // on its END_TAG. All Creative entries share one key, so only the last
                            // one built survives.
                            this.creatives.put(
                                    decodeString(encodedStrings[161], -encodedStrings[219], encodedStrings[76]),
                                    new Creative(parser));
                            parser.nextTag();
                        }
                    }
                }
            }
            // Normal exit, with the parser on the ad element's END_TAG; nothing after it in the
            // document is read.
            return;
        }
        // Any first child other than the two recognised names ends parsing with InvalidVastXML and
        // a fixed message.
        throw new InvalidVastXML(decodeString(encodedStrings[16], decodeKey & 0x1f7, encodedStrings[379]));
    }

    /**
     * Must be called on a START_TAG. Returns the element's text, which is empty for an element
     * with no content, and leaves the parser on its END_TAG so every caller's loop can call next()
     * straight away. nextText throws if the element holds child elements, which ends the whole
     * parse.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String text;
        // Locks on the parser object, so the text read and the repositioning happen together for
        // any other code that synchronizes on the same parser.
        synchronized (parser) {
            text = parser.nextText();
            // nextText normally ends on the END_TAG, so nextTag runs only if the parser stopped
            // somewhere else.
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }
        return text;
    }

    /**
     * Called on the START_TAG of an element that no branch handles; leaves the parser on that
     * element's END_TAG, past all that it holds, where every caller's loop expects it.
     */
    private static void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // depth starts at 1 for the START_TAG the parser is already on. For <a><b></b>x</a>: START
        // b makes it 2, END b makes 1, the text leaves it at 1, and END a makes 0, so the loop
        // stops on a's END_TAG.
        int depth = 1;
        while (depth != 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            }
        }
    }

    /**
     * Turns absent or malformed attributes into 0. Both null and "12px" make parseInt throw
     * NumberFormatException and return 0, as do values beyond the int range, while "12" returns
     * 12.
     */
    private static int parseIntSafe(final String value) {
        try {
            return Integer.parseInt(value);
        }
        catch (NumberFormatException ex) {}
        catch (Exception ex2) {}
        return 0;
    }

    /**
     * The getters return the fields as stored. Collections are the live objects, not copies, and
     * each value is null when its element never appeared.
     */
    public final String getPrimaryText() {
        return primaryText;
    }

    public final List<HashMap<String, String>> getIdEntries() {
        return idEntries;
    }

    public final String getSecondaryText() {
        return secondaryText;
    }

    public final String getTertiaryText() {
        return tertiaryText;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final HashMap<String, Object> getCreatives() {
        return creatives;
    }

    // Decodes a string from the embedded byte table.
    private static String decodeString(int lengthKey, int position, int valueKey) {
        // Builds the string by running differences. The first byte is 118 - valueKey, and each
        // following byte subtracts the table entry at the current position plus 1. position is
        // shifted by 4 first, so the first entry read is at position + 4.
        byte[] data = encodedStrings;
        int value = 118 - valueKey;
        int index = 0;
        // The output length is 58 - lengthKey; for example, lengthKey 50 gives 8 bytes. lengthKey
        // must stay below 58: 58 gives an empty array that the first store overruns, and larger
        // values give a negative size.
        byte[] out = new byte[58 - lengthKey];
        int last = out.length - 1;
        position += 4;
        while (true) {
            out[index] = (byte) value;
            if (index++ == last) {
                // String(byte[], int) with high byte 0 maps each byte b to char b & 0xff, so
                // negative bytes become chars 128 to 255. intern returns one shared instance per
                // distinct string.
                return new String(out, 0).intern();
            }
            value = value - data[position] - 1;
            position++;
        }
    }


    /**
     * Carries the numeric code of the error element along with its message. Being an IOException,
     * it can be caught together with the parser's own I/O failures.
     */
    public static class VastException extends IOException {

        /**
         * Stays 0 unless the code parses as an int.
         */
        private int errorCode;

        /**
         * The null check keeps a missing attribute away from parseInt. For example, "7" stores 7.
         */
        public VastException(String message, String code) {
            super(message);
            try {
                if (code != null) {
                    errorCode = Integer.parseInt(code);
                }
            } catch (NumberFormatException e) {
                // a non-numeric code leaves the code at 0
            }
        }

        public int getCode() {
            return errorCode;
        }

    }

    /**
     * Thrown when the root's first child is neither of the two recognised elements.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String vastXML) {
            super(vastXML);
        }
    }

    /**
     * Reads a JSON object into typed fields, after optionally rewriting the text with five regex
     * replacements. Every key falls back to a default when it is missing or JSON null. Creative
     * builds it from an element's text, not from the XML parser.
     */
    public static class AdParamsParser {
        /**
         * Source bytes for this class's own decodeString. Its offsets differ from the outer
         * table's, and the constructor also reads single entries here as arguments.
         */
        private static final byte[] encodedData = {
                45, 12, 25, 21, 0, -17, -10, 1, -29, 11, -24, -2, -21, 10, -22, -10, -4, 0,
                -22, -11, 8, 0, -17, 0, -22, -8, 1, -16, -37, 20, 3, -26, 3, -17, 0, -10, 0, -8, -9, -22, -8, 3, -22, 5,
                -20, 3, -20, -5, -17, 1, -8, -28, -3, -43, 32, -19, -10, -11, 8, -23, -11, -26, -7, -1, -21, 13, -12,
                -15, 1, -8, -28, -3, -45, 35, -10, -3, -24, 0, -3, -27, -10, 8, 50, 6, -10, -5, -65, -22, -14, -8, 1,
                -54, 28, 66, -5, -15, -4, -66, -6, -9, -42, 32, -6, -5, -23, -6, 3, -24, 8, -26, 3, -3, 61, -1, -66,
                -13, -20, 15, -29, 4, -51, 20, -5, -11, -8, 3, 3, -10, -3, -24, 0, -3, -59, 22, 8, -51, 20, -5, -11, -8,
                3, -3, -15, 3, -10, 50, 3, -6, -62, 6, -7, -6, 7, -4, -18, -20, 56, 4, -66, 3, -10, -3, -24, 0, -3, -59,
                22, 8
        };

        private static int decodeKey  = 211;

        private String adtype;
        /**
         * The initializers 180 and 50 match the constructor's fallbacks, which assign these fields
         * in every case.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int refreshTime;
        private int clickRefreshTime;
        private int closeRefreshTime;
        private int doubleClick;
        private boolean sdkRedirect;
        private String cicon;
        private long delay;
        private long closeDelay;
        private String adparams;
        private boolean addClose;
        private int contentBar;
        private String videoPlayerBG;
        private int tagTypeContentbar;
        private int tagTypeEndcard;
        private int enableIframe = 0;
        private String trackUrl;

        /**
         * isEncoded comes from a boolean attribute on the XML element. A JSON syntax error, or a
         * present key whose value has the wrong type, throws JSONException out of here and out of
         * the Creative being built.
         */
        public AdParamsParser(String adparamsJson, final boolean isEncoded) throws JSONException {
            // The five replaceAll calls run in order, each on the previous one's output. Each
            // treats its first argument as a regular expression and its second as a replacement in
            // which backslash and dollar are special. A later pattern can match text that an
            // earlier one produced.
            if (isEncoded) {
                adparamsJson = adparamsJson
                        .replaceAll(decodeString(encodedData[9], encodedData[119], encodedData[119] | 0x89),
                                decodeString(encodedData[117], encodedData[119], encodedData[119] | 0x1a))
                        .replaceAll(decodeString(encodedData[13], encodedData[119], encodedData[119] | 0x4a),
                                decodeString(encodedData[117], encodedData[43], 30))
                        .replaceAll(decodeString(encodedData[13], encodedData[119], 89),
                                decodeString(encodedData[117], encodedData[4], -encodedData[55]))
                        .replaceAll(decodeString(encodedData[1], encodedData[119], encodedData[119] | 0x68),
                                decodeString(encodedData[117], -encodedData[31], encodedData[73]))
                        .replaceAll(decodeString(encodedData[1], encodedData[119], 152),
                                decodeString(encodedData[117], encodedData[92], encodedData[73]));
            }
            // Every field below uses the same idiom. isNull is true for a missing key and for JSON
            // null, and then the default is used; otherwise the typed getter reads the value.
            final JSONObject jsonObject = new JSONObject(adparamsJson);
            // adtype, adparams, cicon, videoPlayerBG and trackUrl default to null.
            adtype = jsonObject.isNull(decodeString(encodedData[13], encodedData[13] | 0x35, decodeKey & 0x3bf)) ? null : jsonObject.getString(decodeString(encodedData[13], encodedData[13] | 0x35, decodeKey & 0x3bf));
            // The three refresh times default to 45 when absent.
            refreshTime = jsonObject.isNull(decodeString(encodedData[43], decodeKey & 0x17c, encodedData[73])) ? 45 : jsonObject.getInt(decodeString(encodedData[43], decodeKey & 0x17c, encodedData[73]));
            closeRefreshTime = jsonObject.isNull(decodeString(encodedData[65], -encodedData[86], decodeKey & 0x3bd)) ? 45 : jsonObject.getInt(decodeString(encodedData[65], -encodedData[86], decodeKey & 0x3bd));
            clickRefreshTime = jsonObject.isNull(decodeString(encodedData[1], -encodedData[86], 30)) ? 45 : jsonObject.getInt(decodeString(encodedData[1], -encodedData[86], 30));
            // sdkRedirect and addClose default to true, so only an explicit false turns them off.
            sdkRedirect = jsonObject.isNull(decodeString(encodedData[7], encodedData[7] | 0x46, encodedData[30])) ? true : jsonObject.getBoolean(decodeString(encodedData[7], encodedData[7] | 0x46, encodedData[30]));
            // delay is taken as a long exactly as given, defaulting to 500, with no scaling.
            delay = jsonObject.isNull(decodeString(encodedData[65], -encodedData[86], -encodedData[5])) ? 500L : jsonObject.getLong(decodeString(encodedData[65], -encodedData[86], -encodedData[5]));
            // doubleClick, contentBar, the two tag types and enableIframe default to 0.
            doubleClick = jsonObject.isNull(decodeString(encodedData[1], -encodedData[86], encodedData[4])) ? 0 : jsonObject.getInt(decodeString(encodedData[1], -encodedData[86], encodedData[4]));
            // closeDelay is scaled: the JSON value is read as an int and multiplied by 1000L, so 3
            // becomes 3000. The default 1000 is already in the scaled unit. The long multiplier
            // keeps large values from overflowing an int.
            closeDelay = jsonObject.isNull(decodeString(encodedData[65], -encodedData[86], encodedData[54] + 1)) ? 1000L : jsonObject.getInt(decodeString(encodedData[65], -encodedData[86], encodedData[54] + 1)) * 1000L;
            addClose = jsonObject.isNull(decodeString(encodedData[20], encodedData[20] | 0x37, 94)) ? true : jsonObject.getBoolean(decodeString(encodedData[20], encodedData[20] | 0x37, 94));
            contentBar = jsonObject.isNull(decodeString(encodedData[83], -encodedData[86], 155)) ? 0 : jsonObject.getInt(decodeString(encodedData[83], -encodedData[86], 155));
            adparams = jsonObject.isNull(decodeString(encodedData[20], encodedData[20] | 0x37, 101)) ? null : jsonObject.getString(decodeString(encodedData[20], encodedData[20] | 0x37, 101));
            cicon = jsonObject.isNull(decodeString(encodedData[9], -encodedData[86], 137)) ? null : jsonObject.getString(decodeString(encodedData[9], -encodedData[86], 137));
            videoPlayerBG = jsonObject.isNull(decodeString(-encodedData[38], 84, 83)) ? null : jsonObject.getString(decodeString(-encodedData[38], 84, 83));
            tagTypeContentbar = jsonObject.isNull(decodeString(encodedData[7], encodedData[7] | 0x46, (encodedData[7] | 0x46) & 0x1f0)) ? 0 : jsonObject.getInt(decodeString(encodedData[7], encodedData[7] | 0x46, (encodedData[7] | 0x46) & 0x1f0));
            tagTypeEndcard = jsonObject.isNull(decodeString(encodedData[119], encodedData[119] | 0x43, encodedData[0])) ? 0 : jsonObject.getInt(decodeString(encodedData[119], encodedData[119] | 0x43, encodedData[0]));
            // playerHeight and contentBarHeight fall back to 180 and 50.
            playerHeight = jsonObject.isNull(decodeString(encodedData[119], encodedData[119] | 0x4a, (encodedData[119] | 0x4a) | 0x21)) ? 180 : jsonObject.getInt(decodeString(encodedData[119], encodedData[119] | 0x4a, (encodedData[119] | 0x4a) | 0x21));
            contentBarHeight = jsonObject.isNull(decodeString(encodedData[4], -encodedData[86], 122)) ? 50 : jsonObject.getInt(decodeString(encodedData[4], -encodedData[86], 122));
            enableIframe = jsonObject.isNull(decodeString(encodedData[119], decodeKey & 0x16f, -encodedData[55])) ? 0 : jsonObject.getInt(decodeString(encodedData[119], decodeKey & 0x16f, -encodedData[55]));
            trackUrl = jsonObject.isNull(decodeString(encodedData[152], decodeKey & 0x17e, encodedData[156])) ? null : jsonObject.getString(decodeString(encodedData[152], decodeKey & 0x17e, encodedData[156]));
        }

        /**
         * Each getter returns what the constructor stored: strings may be null, and numbers carry
         * the defaults above when the key was absent.
         */
        public String getAdtype() {
            return adtype;
        }

        public String getAdparams() {
            return adparams;
        }

        public boolean isSdkRedirect() {
            return sdkRedirect;
        }

        public String getVideoPlayerBG() {
            return videoPlayerBG;
        }

        public String getCicon() {
            return cicon;
        }

        /**
         * Returns the value exactly as read, 500 when absent.
         */
        public long getDelay() {
            return delay;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return clickRefreshTime;
        }

        public int getDoubleClick() {
            return doubleClick;
        }

        /**
         * Returns the already multiplied value, for example 3000 for a JSON value of 3.
         */
        public long getCloseDelay() {
            return closeDelay;
        }

        public boolean isAddClose() {
            return addClose;
        }

        public int getContentBar() {
            return contentBar;
        }

        public int getTagTypeContentbar() {
            return tagTypeContentbar;
        }

        public int getTagTypeEndcard() {
            return tagTypeEndcard;
        }

        public int getPlayerHeight() {
            return playerHeight;
        }

        public int getContentBarHeight() {
            return contentBarHeight;
        }

        public int getEnableIframe() {
            return enableIframe;
        }

        public String getTrackUrl() {
            return trackUrl;
        }

        // Decodes a string from the embedded byte table.
        private static String decodeString(final int lengthKey, int value, int position) {
            // The first byte is value + 34, and each following byte adds the table entry at the
            // current position plus 9. position is shifted by 4, so reading starts at position +
            // 4.
            byte[] data = encodedData;
            // The length is 16 - lengthKey; for example, lengthKey 10 gives 6 bytes. lengthKey
            // must stay below 16, or the first store fails.
            int length = 16 - lengthKey;
            position += 4;
            value += 34;
            byte[] out = new byte[length];
            int index = 0;
            while (true) {
                out[index++] = (byte) value;
                if (index == length) {
                    return new String(out, 0).intern();
                }
                value = value + data[position] + 9;
                position++;
            }
        }
    }

    /**
     * Reads one companion entry from the shared parser, starting on the creative's START_TAG. The
     * XmlParser constructor builds it while walking the ad element and stores it in creatives
     * under its kind.
     */
    public class CompanionAdParser {

        /**
         * Source bytes for this class's decodeString. The constructor also reads single entries
         * here as arguments, so they cannot be edited independently.
         */
        private static final byte[] encodedData = {
                81, -51, 110, 21, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22,
                -12, 1, -8, 12, -3, 44, 24, -39, -7, 8, 3, -3, 67, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15,
                -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 68, -19, 15, -11, -8, 10, -74, 1, -6, 0, -3, -14, 56, 24,
                -42, -5, -6, -7, 87, -86, 17, -8, 69, -75, -7, 76, -69, -17, 11, 2, -21, 9, -15, 15, 41, 24, -46, 0, -5,
                13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8, -1,
                -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, -46, 0, -5, 13, -15, 3, -8, -1, 76, -54, -32, 15, -4, -10,
                0, -7, 5, 69, -71, -19, 15, -11, -8, 56, 24, -20, 3, -18, 10, 44, 24, -46, 5, -1, 74, -55, -31, 4, 48,
                24, -31, -14, 15, -14, 6, 67, -87, 1, 4, 48, 24, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8,
                -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, 43, 24, -42, -5, -6, -7, 87, -86, 17, -8, 69,
                -75, -7, 76, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15, -4, -10, 0, -7, 5, 43, 24, -32, 15,
                -4, -10, 0, -7, 5, 32, -51, 15, -11, -8, -1, 1, -46, 15, -14, 6, 17, -21, -16, 2, -8, 1, 13, -4, 1, -6,
                0, -3, -14, -45, -10, 30, -19, -21, 2, 56, 24, -14, 5, -1, -8, -21, -16, 2, -8, 1, 13, -4, -46, 0, -5,
                13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8, 12, -3, -45, -10, 30, -19, -21, 2, 12, 3,
                -18, 10, 10, -53, -35, 17, -21, 9, 4, 65, -87, 1, 4, 48, 24, 10, -87, 1, 4, 48, 24, -35, 17, -21, 9, 4,
                15, -21, -16, 2, -8, 1, 13, -4, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, 41, 24, -46, 0, -5, 13, -15,
                3, -8, -1, 43, -37, -17, 13, -19, -3, 8, -7, 5, 69, -69, -14, 0, -5, 13, -15, 3, -8, -1, 76, -67, -5
        };

        private static int decodeKey  = 73;

        /**
         * Each string field stays null and each size stays 0 when its element or attribute is
         * missing. A repeated element keeps only its last text.
         */
        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private int width;
        private int height;
        private String altText;
        private String companionClickThrough;
        /**
         * Both sets are null until their first URL arrives, and a URL seen twice is kept once.
         */
        private Set<String> trackingUrls;
        private Set<String> companionClickTracking;

        /**
         * Entered with the parser on the creative's START_TAG. Returns on the END_TAG of the child
         * it required, having skipped every other child at that level.
         */
        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decodeString(encodedData[7], encodedData[130], encodedData[5]));
            // nextTag moves to the first child, and require throws unless it is a START_TAG with
            // the expected name.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedData[3], 52, encodedData[84]));
            // Ends on the first END_TAG at this level, which is the required element's own,
            // because every child branch leaves the parser on that child's END_TAG.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String elementName = parser.getName();
                    if (parser.isEmptyElementTag()) {
                        // Only the name is logged, so an empty recognised element sets nothing.
                        log(decodeString(encodedData[61], 50, 311) + elementName);
                        parser.nextTag();
                        continue;
                    }
                    // Only this child is examined at this level; any other is skipped.
                    if (elementName.equals(decodeString(encodedData[25], 52, 268))) {
                        // The sizes come from attributes on the START_TAG and are read before the
                        // inner loop moves on. A missing or non-numeric size becomes 0 through
                        // parseIntSafe.
                        this.width = parseIntSafe(parser.getAttributeValue(namespace,
                                decodeString(28, encodedData[5], encodedData[5] | 0x3c)));
                        this.height = parseIntSafe(parser.getAttributeValue(namespace,
                                decodeString(27, encodedData[44], encodedData[2])));
                        log(decodeString(26, encodedData[252], encodedData[252] | 0xc0) + width
                                + decodeString(encodedData[25] - 1, -encodedData[79], 320) + height);
                        // Walks the children of the size-carrying element. This loop ends on that
                        // element's END_TAG, and the outer loop's next() resumes after it.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                final String name = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(encodedData[61], 50, 311) + name);
                                    parser.nextTag();
                                    continue;
                                }
                                if (name.equals(decodeString(encodedData[3], encodedData[170] - 1, 97))) {
                                    // The html and iframe texts are stored as read, and a later
                                    // element of the same name replaces them.
                                    this.htmlUrl = readText(parser);
                                    log(decodeString(encodedData[25] - 1, encodedData[170] - 1, 218) + this.htmlUrl);
                                    continue;
                                }
                                if (name.equals(decodeString(-encodedData[52], -encodedData[4], decodeKey | 0x32))) {
                                    this.iframeUrl = readText(parser);
                                    log(decodeString(encodedData[3], -encodedData[4], 209) + this.iframeUrl);
                                    continue;
                                }
                                if (name.equals(decodeString(-encodedData[52], decodeKey >>> 1, -encodedData[32]))) {
                                    // creativeType is read from the resource element's attribute
                                    // before readText leaves the START_TAG.
                                    this.creativeType = parser.getAttributeValue(namespace,
                                            decodeString(encodedData[3], -encodedData[157], 260));
                                    this.staticUrl = readText(parser);
                                    log(decodeString(-encodedData[52], -encodedData[157], encodedData[25])
                                            + this.creativeType
                                            + decodeString(-encodedData[52], -encodedData[79], encodedData[68])
                                            + this.staticUrl);
                                    continue;
                                }
                                if (name.equals(decodeString(26, -encodedData[141], encodedData[31] - 1))) {
                                    this.altText = readText(parser);
                                    log(decodeString(encodedData[25], -encodedData[141], decodeKey | 0x20)
                                            + this.altText);
                                    continue;
                                }
                                if (name.equals(decodeString(encodedData[22], 52, -encodedData[42]))) {
                                    this.companionClickThrough = readText(parser);
                                    log(decodeString(encodedData[61], 52, decodeKey | 0x130)
                                            + this.companionClickThrough);
                                    continue;
                                }
                                if (name.equals(decodeString(encodedData[84], 52, 289))) {
                                    final String clickTrackingUrl = readText(parser);
                                    // Click-tracking URLs accumulate in a set created on first
                                    // use.
                                    if (this.companionClickTracking == null) {
                                        this.companionClickTracking = new HashSet<String>();
                                    }
                                    this.companionClickTracking.add(clickTrackingUrl);
                                    log(decodeString(encodedData[87], 52, 191) + clickTrackingUrl);
                                    continue;
                                }
                                if (name.equals(decodeString(-encodedData[52], -encodedData[327], 136))) {
                                    // The tracking container gets its own loop. That loop ends on
                                    // the container's END_TAG, which becomes the point the
                                    // enclosing loop resumes from.
                                    log(decodeString(encodedData[14], -encodedData[4], 355));
                                    while (parser.next() != XmlPullParser.END_TAG) {
                                        if (parser.getEventType() == XmlPullParser.START_TAG) {
                                            final String childName = parser.getName();
                                            if (parser.isEmptyElementTag()) {
                                                log(decodeString(encodedData[5], encodedData[5] | 0x32, 168) + childName);
                                                parser.nextTag();
                                                continue;
                                            }
                                            if (childName.equals(decodeString(encodedData[25] + 1, -encodedData[327], 198))) {
                                                if (this.trackingUrls == null) {
                                                    this.trackingUrls = new HashSet<String>();
                                                }
                                                // The attribute is read and logged, but only the
                                                // text goes into trackingUrls.
                                                final String event = parser.getAttributeValue(namespace,
                                                        decodeString(28, -encodedData[159], 324));
                                                final String text = readText(parser);
                                                log(decodeString(encodedData[130], 52, decodeKey | 0xb0)
                                                        + event
                                                        + decodeString(26, -encodedData[79], encodedData[211]) + text);
                                                this.trackingUrls.add(text);
                                            } else {
                                                // Unrecognised children inside the container are
                                                // skipped whole, so their own children are never
                                                // matched.
                                                skip(parser);
                                            }
                                        }
                                    }
                                } else {
                                    // Skipping whole elements keeps deeper elements with a
                                    // matching name from being picked up at the wrong level.
                                    skip(parser);
                                }
                            }
                        }
                    } else {
                        skip(parser);
                    }
                }
            }
        }

        /**
         * The getters return the fields as stored; sets are live and may be null.
         */
        public String getStaticUrl() {
            return this.staticUrl;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getHtmlUrl() {
            return this.htmlUrl;
        }

        /**
         * Returns 0 when the attribute was missing or not an int.
         */
        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getAltText() {
            return this.altText;
        }

        public String getCompanionClickThrough() {
            return this.companionClickThrough;
        }

        public Set<String> getTrackingUrls() {
            return this.trackingUrls;
        }

        public Set<String> getCompanionClickTracking() {
            return this.companionClickTracking;
        }

        public String getIframeUrl() {
            return this.iframeUrl;
        }

        // Decodes a string from the embedded byte table.
        private static String decodeString(final int lengthKey, final int valueKey, final int positionKey) {
            // position starts at 380 - positionKey and is advanced before each read, so the first
            // entry used is at 381 - positionKey. The first byte is 119 - valueKey, and each
            // following byte subtracts the entry plus 2.
            byte[] data = encodedData;
            int index = 0;
            int value = 119 - valueKey;
            int position = 380 - positionKey;
            // The length is 33 - lengthKey; for example, 26 gives 7 bytes.
            final byte[] array = new byte[33 - lengthKey];
            int last = array.length - 1;
            while (true) {
                position++;
                array[index] = (byte) value;
                if (index == last) {
                    return new String(array, 0).intern();
                }
                index++;
                value = value - data[position] - 2;
            }
        }

    }

    /**
     * Reads one icon element and its children from the shared parser. Creative builds it and
     * catches whatever it throws.
     */
    public class IconParser {

        private static final byte[] encodedData = {
                8, 23, -106, -7, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7,
                12, -65, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 49, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12,
                -72, 3, -4, 2, -1, -12, 58, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 11,
                -9, 3, 6, -8, 49, 26, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, -15, 13, 4,
                -19, 11, -13, 17, 17, -37, 9, 11, 12, -80, -2, 3, 8, -11, 17, -12, 51, 26, -26, -12, 1, 43, -41, 3, 6,
                -8, 23, -30, 17, -2, -8, 2, -5, 7, -47, 13, 4, -19, 11, -13, 17, 69, -84, -5, 9, 11, 43, -44, 7, 1, 76,
                -53, -29, 6, 50, 26, 41, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, -26,
                -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, 3, -44, 17, -12, 8, 19, -19, -14, 4,
                -6, 3, 15, -2, 3, -4, 2, -1, -12, -12, 7, 1, -6, -19, -14, 4, -6, 3, 15, -2, 14, 5, -16, 12, -33, 19,
                -19, 11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6,
                14, -1, 46, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 52, 26, -2, 3, 8, -11, 17, -12, 40, -31, -4, 10, -11, 11, -6,
                1, -26, -12, 1, 43, -41, 3, 6, -8, -8, 6, -12, 1, 20, 26, -87, 14, 5, -16, 12, 46, 26, -17, -17, -1, 10,
                -5, 7, 71, -73, 6, -12, 1, 78, -84, 19, -6, 12, -79, 9, 0, -13, 14, -15, 58, 9, 0, -13, 14, -15, 12,
                -68, -17, 3, 17, -19, 11, -6, 1, 52, 12, -51, -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, 12, -88,
                40, -31, -4, 10, -11, 11, -6, 1, 52, 26, -17, 3, 17, -19, 11, -6, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8,
                49, 26, -26, -12, 1
        };

        private static int decodeKey  = 212;

        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;

        private int width;
        private int height;

        private String iconClickThrough;
        /**
         * Both sets are null until their first URL, and duplicates collapse.
         */
        private Set<String> iconViewTracking;
        private Set<String> iconClickTracking;

        /**
         * The position, duration, offset, program and apiFramework values stay as raw attribute
         * strings, null when absent, with no conversion here.
         */
        private String duration;
        private String offset;
        private String xPosition;
        private String yPosition;
        private String apiFramework;
        private String program;

        /**
         * Entered on the container's START_TAG. nextTag then moves to the first icon, whose
         * attributes are read before the child loop. Returns on that icon's END_TAG.
         */
        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decodeString(encodedData[152], 81, encodedData[19]));
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace,
                    decodeString(encodedData[32] - 1, encodedData[339], encodedData[339]));
            // These sizes use Integer.parseInt directly, so a missing or non-numeric size throws
            // NumberFormatException and ends the constructor.
            width = Integer.parseInt(parser.getAttributeValue(namespace,
                    decodeString(encodedData[16], 185, encodedData[6])));
            height = Integer.parseInt(parser.getAttributeValue(namespace,
                    decodeString(encodedData[13], 201, encodedData[16])));

            // All of these attributes are read on the same START_TAG, before any next() moves away
            // from it.
            program = parser.getAttributeValue(namespace, decodeString(encodedData[102], 116, encodedData[46]));
            xPosition = parser.getAttributeValue(namespace, decodeString(encodedData[6], 110, encodedData[218]));
            yPosition = parser.getAttributeValue(namespace,
                    decodeString(encodedData[339], encodedData[339] | 0xfa, encodedData[218]));
            duration = parser.getAttributeValue(namespace,
                    decodeString(encodedData[312] + 1, -encodedData[10], encodedData[9]));
            apiFramework = parser.getAttributeValue(namespace, decodeString(encodedData[7], 369, encodedData[0]));
            offset = parser.getAttributeValue(namespace,
                    decodeString(encodedData[155], encodedData[51], encodedData[16]));
            log(new StringBuilder().append(decodeString(encodedData[32] - 1, 93, encodedData[102])).append(width)
                    .append(decodeString(encodedData[64] - 1, 358, encodedData[66])).append(height)
                    .append(decodeString(encodedData[64] - 1, 298, encodedData[18])).append(program)
                    .append(decodeString(encodedData[64] - 1, -encodedData[12], encodedData[102])).append(xPosition)
                    .append(decodeString(encodedData[64] - 1, -encodedData[147], encodedData[18])).append(duration)
                    .append(decodeString(encodedData[64] - 1, (encodedData[64] - 1) | 0x132, encodedData[69]))
                    .append(apiFramework)
                    .append(decodeString(encodedData[64] - 1, encodedData[366] - 1, encodedData[218])).append(offset)
                    .toString());

            // Each recognised child is read with readText or its own loop, and every other child
            // is skipped, so the loop ends on the icon's END_TAG.
            while (XmlPullParser.END_TAG != parser.next()) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();

                    log(new StringBuilder()
                            .append(decodeString(encodedData[32] - 1, (encodedData[32] - 1) | 0xc2, encodedData[18]))
                            .append(name).toString());

                    if (parser.isEmptyElementTag()) {
                        log(decodeString(encodedData[284], 134, encodedData[199]) + name);
                        parser.nextTag();
                        continue;
                    }
                    if (name.equals(decodeString(38, 181, encodedData[155]))) {
                        // The attribute is read before readText leaves the START_TAG.
                        creativeType = parser.getAttributeValue(namespace,
                                decodeString(encodedData[1] - 1, 309, encodedData[0]));
                        staticUrl = readText(parser);
                        log(decodeString(54, 272, encodedData[155]) + creativeType
                                + decodeString(encodedData[64] - 1, encodedData[117], encodedData[155]) + staticUrl);
                    } else if (name.equals(decodeString(encodedData[32], encodedData[32] << 2, encodedData[0]))) {
                        htmlUrl = readText(parser);
                        log(decodeString(encodedData[32], 259, encodedData[66]) + htmlUrl);
                    } else if (name.equals(decodeString(encodedData[32] - 1, decodeKey + 2, encodedData[155]))) {
                        iframeUrl = readText(parser);
                    } else if (name.equals(decodeString(encodedData[32] - 1, 102, encodedData[66]))) {
                        // Inside this container only click-through and click-tracking children are
                        // recognised; others are skipped.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String childName = parser.getName();
                                log(decodeString(encodedData[32] - 1, encodedData[69], encodedData[0]) + childName);
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(encodedData[284], 349, encodedData[312]) + childName);
                                    parser.nextTag();
                                    continue;
                                }
                                if (childName.equals(decodeString(encodedData[32] - 1, 149, encodedData[19]))) {
                                    // Only the last click-through survives, while click-tracking
                                    // URLs build up a set.
                                    iconClickThrough = readText(parser);
                                    log(decodeString(encodedData[32] - 1, 168, -encodedData[219]) + iconClickThrough);
                                } else if (childName.equals(decodeString(encodedData[32] - 1, 288, encodedData[94]))) {
                                    String clickTrackingUrl = readText(parser);

                                    if (iconClickTracking == null) {
                                        iconClickTracking = new HashSet<String>();
                                    }
                                    iconClickTracking.add(clickTrackingUrl);
                                    log(decodeString(encodedData[32] - 1, 232, encodedData[199]) + clickTrackingUrl);
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                    } else if (name.equals(decodeString(encodedData[32] - 1, 398, encodedData[19]))) {
                        // View-tracking URLs collect in a set created on first use; duplicates
                        // collapse.
                        String viewTrackingUrl = readText(parser);

                        if (iconViewTracking == null) {
                            iconViewTracking = new HashSet<String>();
                        }
                        iconViewTracking.add(viewTrackingUrl);
                        log(decodeString(encodedData[32] - 1, 326, encodedData[217]) + viewTrackingUrl);
                    } else {
                        skip(parser);
                    }
                }
            }
        }

        public String getStaticUrl() {
            return this.staticUrl;
        }

        public String getCreativeType() {
            return this.creativeType;
        }

        public String getHtmlUrl() {
            return this.htmlUrl;
        }

        public String getIframeUrl() {
            return this.iframeUrl;
        }

        /**
         * Once construction has finished this is a parsed int, since a bad size throws instead of
         * defaulting.
         */
        public int getWidth() {
            return this.width;
        }

        public int getHeight() {
            return this.height;
        }

        public String getIconClickThrough() {
            return this.iconClickThrough;
        }

        public Set<String> getIconViewTracking() {
            return this.iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return this.iconClickTracking;
        }

        public String getDuration() {
            return this.duration;
        }

        public String getOffset() {
            return this.offset;
        }

        public String getxPosition() {
            return this.xPosition;
        }

        public String getyPosition() {
            return this.yPosition;
        }

        public String getApiFramework() {
            return this.apiFramework;
        }

        public String getProgram() {
            return this.program;
        }

        // Decodes a string from the embedded byte table.
        private static String decodeString(final int valueKey, final int positionKey, final int lengthKey) {
            // position starts at 402 - positionKey, and the first entry used is there. The first
            // byte is 121 - valueKey, and each following byte subtracts the entry at the current
            // position.
            byte[] data = encodedData;
            int position = 402 - positionKey;
            int value = 121 - valueKey;
            int index = 0;
            // Here the third argument sets the length directly: lengthKey + 4 bytes, so 3 gives 7.
            final byte[] array = new byte[lengthKey + 4];
            int last = array.length - 1;
            while (true) {
                array[index] = (byte) value;
                if (index++ == last) {
                    return new String(array, 0).intern();
                }
                value = value - data[position];
                position++;
            }
        }
    }

    /**
     * Reads one creative element: a skip offset, duration, tracking events, JSON parameters, click
     * data, media files and icons. It is an inner class, so getId reads the enclosing XmlParser's
     * adId.
     */
    public class Creative {

        private static final byte[] encodedData = {
                127, -58, 43, -17, -29, -5, 9, 4, -17, -12, 11, -1, 2, 12, -77, 4, -5, 44, -39,
                -11, 2, 17, -19, 15, 43, 26, 12, -67, -12, 11, -1, 2, 41, 26, -47, 13, 4, -19, 11, -13, 17, 69, -46,
                -19, -12, 8, 43, 26, -19, 5, -1, -10, 79, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6, 14, -1, 72, -85,
                3, 6, 50, 26, -17, 17, -9, -6, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12, -72, 3, -4, 2, -1, -12,
                58, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -77, 8, 1, -5, 8, 39, 26, -24, 1, -5, 8, 65,
                -73, 5, 42, 26, -49, 3, 17, -19, 11, -6, 1, 52, 26, 12, -83, 16, 2, -11, 11, -1, -10, 7, 43, 26, 12,
                -77, 12, -23, 54, -39, -11, 2, 17, -19, 15, 43, 26, -17, -17, -1, 10, -5, 7, 71, -73, 6, -12, 1, 78,
                -70, 5, -8, -3, 7, 1, 42, 26, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -67, -15, 13, 4, -19, 11, -13, 17, 43, 26, 12, -65, -18, 3, 11, 2, -17, 84,
                -82, 17, -19, 11, -6, 53, 26, -1, -7, 3, -13, 17, -13, -7, -19, 5, -1, -10, 79, -35, -50, 2, -1, 5, 2,
                77, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7, 71, -41, 5, 10, 26, 12, -84, -5, 9, 11, 43, 26,
                12, -23, 54, -39, -11, 2, 17, -19, 15, 4, -5, 44, -39, -11, 2, 17, -19, 15, -19, 5, -1, -10, 44, -41, 3,
                6, -8, -8, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -84, 2, 17, -2, -8, 2, -5, 7, 45, 26, -30,
                17, -2, -8, 2, -5, 7, 12, -65, -15, 7, 35, -44, 17, -12, 8, -10, -8, 5, 7, 49, 26, 12, -51, -24, 2, -7,
                80, -79, 9, 0, -13, 14, -15, 58, 26, -35, 20, -17, -17, 17, -12, 8, -15, 15, -13, -1, 57, 26, 12, -87,
                14, 5, -16, 12, 46, 26, -30, 17, -2, -8, 2, -5, 7, 34, -49, 17, -9, -6, 1, 12, -53, 3, 9, 15, 26, -17,
                -17, -1, 10, -5, 7, 71, -35, -47, 13, 4, -19, 11, -13, 17, 69, -68, 3, -19, 19, -5, 9, 11, -30, 17, -2,
                -8, 2, -5, 7, 71, -69, -17, 17, -9, -6, 58, 26, 3, -4, 2, -1, -12, -50, 2, -1, 5, 2, 42, -41, 3, 6, -8,
                14, 5, -16, 12, -24, 1, -5, 8, 27, -35, -3, 7, 11, 1, 39, -41, 11, -12, 11, -1, 1, -41, 3, 6, -8, 23,
                -30, 17, -2, -8, 2, -5, 7, 12, -85, 3, 6, 50, 26, -24, 1, -5, 8, 27, -35, -3, 7, -14, 5, 12, -8, -5, -6,
                19, -8, -5, 45, -50, 3, 11, 2, -17, 34, -15, -19, 11, -6, -26, -12, 1, -5, 16, 2, -11, 11, -1, -10, 7,
                -49, 3, 17, -19, 11, -6, 1, -19, 5, -1, -10, 79, -67, -9, 3, 6, -8, 75, -84, 2, 17, -2, -8, 2, -5, 7,
                71, -41, 5, 10, 26, -35, 17, -24, 2, -7, 15, -1, -10, 7, 43, 26, 12, -88, 11, 1, 39, -41, 11, -12, 11,
                -1, 1, 42, 26, 8, 2, -7, 1, 9, 0, -13, 14, -15, -5, -5, 10, 5, -1, 69, -84, 2, 17, -2, -8, 2, -5, 7, 71,
                -69, -17, 17, -9, -6, 70, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, 12, -68, -1, -7, 3, -13, 17, -13,
                -7, 63, 26, -7, -11, 2, 17, -19, 15, 12, -66, -7, -11, 2, 17, -19, 15, 43, 26
        };

        private static int decodeKey  = 238;

        /**
         * Both click lists hold one map per element, keyed by the id attribute name and the
         * element name, in document order. Each is null until its first entry.
         */
        private List<HashMap<String, String>> videoCustomClickTracking;
        private List<HashMap<String, String>> videoClickTracking;
        private String duration;
        private boolean adLinearSkipable;
        private String skipOffSet;
        /**
         * Maps an event attribute to the set of URLs for that event; null until the first tracking
         * element.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        /**
         * Media files keyed by one of their attributes. Each value maps attribute names and the
         * element name to the parsed values.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;
        private IconParser iconParser;
        private String videoClickThrough;
        private AdParamsParser adParams;

        public boolean isAdLinearSkipable() {
            return adLinearSkipable;
        }

        /**
         * Null when the skip-offset attribute was missing or empty.
         */
        public String getSkipOffSet() {
            return skipOffSet;
        }

        /**
         * Returns the outer parser's adId, not a value read by this class.
         */
        public String getId() {
            return adId;
        }

        public IconParser getIconParser() {
            return iconParser;
        }

        public String getDuration() {
            return duration;
        }

        public HashMap<String, Set<String>> getTrackingEventMap() {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return adParams;
        }

        public String getVideoClickThrough() {
            return videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return videoCustomClickTracking;
        }

        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return mediaFiles;
        }

        /**
         * Must be called with the parser on this element's START_TAG, as require checks, and
         * returns on its END_TAG. JSON errors from AdParamsParser and parser errors propagate;
         * only IconParser failures are caught.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable {
            log(decodeString(391, encodedData[10], -encodedData[96]));
            parser.require(XmlPullParser.START_TAG, namespace,
                    decodeString(encodedData[11], encodedData[25], encodedData[17]));
            String skipoffset = parser.getAttributeValue(namespace,
                    decodeString(577, encodedData[474] - 1, encodedData[49]));

            // An empty attribute counts as absent. The creative is skippable only when the value
            // has at least one character, and the raw string is kept unparsed.
            if (skipoffset != null && !skipoffset.isEmpty()) {
                adLinearSkipable = true;
                skipOffSet = skipoffset;
                log(new StringBuilder().append(decodeString(553, encodedData[178], encodedData[178] | 0x23))
                        .append(adLinearSkipable).append(decodeString(337, encodedData[21], decodeKey & 0x15d))
                        .append(skipOffSet).toString());
            } else {
                adLinearSkipable = false;
                log(new StringBuilder().append(decodeString(553, encodedData[178], encodedData[178] | 0x23))
                        .append(adLinearSkipable).toString());
            }
            // Every branch below ends on the END_TAG of the child it handled, so this loop ends on
            // the creative element's own END_TAG.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    log(new StringBuilder().append(decodeString(-encodedData[4], encodedData[21], encodedData[223]))
                            .append(name).toString());
                    if (parser.isEmptyElementTag()) {
                        // Only the name is logged, so an empty recognised child sets nothing.
                        log(decodeString(183, encodedData[6], -encodedData[343]) + name);
                        parser.nextTag();
                        continue;
                    }
                    if (name.equals(decodeString(decodeKey | 0x111, encodedData[457], -encodedData[34]))) {
                        try {
                            // The parser is on the container's START_TAG here; IconParser moves
                            // into the first child itself.
                            iconParser = new IconParser(parser);
                        } catch (Exception e) {
                            // The exception's message is logged, and parsing of the creative
                            // carries on.
                            AppLog.error(decodeString(152, encodedData[10], -encodedData[96]) + e.getMessage());
                            // A failure on the child's START_TAG, such as a missing size, leaves
                            // the rest of that child to skip.
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                skip(parser);
                            }
                        }
                        // After IconParser the parser is on its child's END_TAG; further children,
                        // such as a second icon, are skipped up to the container's END_TAG.
                        while (parser.nextTag() == XmlPullParser.START_TAG) {
                            skip(parser);
                        }
                    } else if (name.equals(decodeString(522, -encodedData[115], encodedData[131]))) {
                        // A repeated duration element overwrites the earlier text.
                        duration = readText(parser);
                        log(new StringBuilder()
                                .append(decodeString(decodeKey >>> 1, (decodeKey >>> 1) & 0x1e, encodedData[131]))
                                .append(duration).toString());
                    } else if (name.equals(decodeString(372, -encodedData[83], (-encodedData[83]) << 1))) {
                        log(decodeString(586, encodedData[160], encodedData[23]));
                        // Each matching child adds its text under its event attribute, and other
                        // children are skipped whole.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String childName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(293, encodedData[6], -encodedData[343]) + childName);
                                    parser.nextTag();
                                    continue;
                                }
                                if (childName.equals(decodeString(315, -encodedData[115], decodeKey & 0x35))) {
                                    if (trackingEventMap == null) {
                                        trackingEventMap = new HashMap<String, Set<String>>();
                                    }
                                    // An absent event attribute gives null, which HashMap accepts
                                    // as a key, so such URLs are grouped under null.
                                    String attributeValue = parser.getAttributeValue(namespace,
                                            decodeString(-encodedData[27], encodedData[457], encodedData[102]));
                                    String text = readText(parser);
                                    log(new StringBuilder()
                                            .append(decodeString(414, encodedData[135], decodeKey & 0x35))
                                            .append(attributeValue).append(decodeString(477, 25, decodeKey & 0x15d))
                                            .append(text).toString());
                                    // URLs for the same event share one set. Two elements with the
                                    // same event and URL leave a single entry, and a new event
                                    // starts a new set.
                                    if (trackingEventMap.containsKey(attributeValue)) {
                                        Set<String> set = trackingEventMap.get(attributeValue);
                                        set.add(text);
                                    } else {
                                        Set<String> set = new HashSet<String>();
                                        set.add(text);
                                        trackingEventMap.put(attributeValue, set);
                                    }
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                    } else if (name.equals(decodeString(decodeKey & 0x3bd, encodedData[178], encodedData[178] | 0x23))) {
                        // Boolean.parseBoolean is true only for the text true, ignoring case. A
                        // missing attribute gives false, so the JSON is used as written.
                        boolean isEncoded = Boolean.parseBoolean(parser.getAttributeValue(namespace,
                                decodeString(456, encodedData[474] - 1, encodedData[350])));
                        String json = readText(parser);
                        // Parsed right after readText. A JSON failure throws out of this
                        // constructor and so out of XmlParser's.
                        adParams = new AdParamsParser(json, isEncoded);
                        log(new StringBuilder()
                                .append(decodeString(351, -encodedData[83], (-encodedData[83]) | 0x25)).append(json)
                                .append(decodeString(564, -encodedData[83], decodeKey & 0x15d)).append(isEncoded)
                                .toString());
                    } else if (name.equals(decodeString(283, encodedData[178] + 1, encodedData[384]))) {
                        // The click container yields at most one click-through string and two
                        // lists of click entries.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String childName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(183, encodedData[6], -encodedData[343]) + childName);
                                    parser.nextTag();
                                    continue;
                                }
                                if (childName.equals(decodeString(607, encodedData[178], encodedData[223]))) {
                                    // The last click-through wins.
                                    videoClickThrough = readText(parser);
                                    log(new StringBuilder()
                                            .append(decodeString(encodedData[2], encodedData[77], encodedData[384]))
                                            .append(videoClickThrough).toString());
                                } else if (childName.equals(decodeString(465, encodedData[102], encodedData[223]))) {
                                    // Each entry stores the id attribute, null if absent, and the
                                    // URL text; entries are appended in document order.
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    String attributeValue = parser.getAttributeValue(namespace,
                                            decodeString(492, -encodedData[320], encodedData[23]));
                                    String text = readText(parser);
                                    // The attribute and element names double as map keys, matching
                                    // the names used to read them.
                                    hashMap.put(decodeString(492, -encodedData[320], encodedData[23]), attributeValue);
                                    hashMap.put(decodeString(465, encodedData[102], encodedData[223]), text);

                                    if (videoClickTracking == null) {
                                        videoClickTracking = new ArrayList<HashMap<String, String>>();
                                    }
                                    videoClickTracking.add(hashMap);
                                    log(new StringBuilder()
                                            .append(decodeString(529, encodedData[77], encodedData[384]))
                                            .append(attributeValue).append(decodeString(477, 25, decodeKey & 0x15d))
                                            .append(text).toString());
                                } else if (childName.equals(decodeString(434, encodedData[178] + 1, encodedData[223]))) {
                                    // Custom click entries use the same id-and-text layout as
                                    // click-tracking entries but go into their own list.
                                    HashMap<String, String> hashMap = new HashMap<String, String>();
                                    String attributeValue = parser.getAttributeValue(namespace,
                                            decodeString(492, -encodedData[320], encodedData[23]));
                                    String text = readText(parser);
                                    hashMap.put(decodeString(492, -encodedData[320], encodedData[23]), attributeValue);
                                    hashMap.put(decodeString(434, encodedData[178] + 1, encodedData[223]), text);

                                    if (videoCustomClickTracking == null) {
                                        videoCustomClickTracking = new ArrayList<HashMap<String, String>>();
                                    }
                                    videoCustomClickTracking.add(hashMap);
                                    log(new StringBuilder()
                                            .append(decodeString(227, encodedData[350], encodedData[384]))
                                            .append(attributeValue).append(decodeString(477, 25, decodeKey & 0x15d))
                                            .append(text).toString());
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                    } else if (name.equals(decodeString(483, encodedData[474] - 1, encodedData[2]))) {
                        // Each matching child of the media-file container becomes one map of its
                        // attributes and text.
                        while (parser.next() != XmlPullParser.END_TAG) {
                            if (parser.getEventType() == XmlPullParser.START_TAG) {
                                String childName = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(91, encodedData[13], -encodedData[343]) + childName);
                                    parser.nextTag();
                                    continue;
                                }
                                if (childName.equals(decodeString(448, encodedData[474], encodedData[2]))) {
                                    // All attributes are read on the START_TAG, before readText
                                    // moves to the END_TAG.
                                    String attributeValue = parser.getAttributeValue(namespace,
                                            decodeString(492, -encodedData[320], encodedData[23]));
                                    String attributeValue2 = parser.getAttributeValue(namespace,
                                            decodeString(220, -encodedData[115], encodedData[178]));
                                    String attributeValue3 = parser.getAttributeValue(namespace,
                                            decodeString(411, encodedData[457] + 1, encodedData[7]));
                                    // Numeric attributes go through parseIntSafe, so absent or
                                    // malformed ones are stored as 0, not null.
                                    int intValue = parseIntSafe(parser.getAttributeValue(namespace,
                                            decodeString(629, encodedData[25] - 1, encodedData[25] - 1 - 3)));
                                    int intValue2 = parseIntSafe(parser.getAttributeValue(namespace,
                                            decodeString(444, encodedData[457], encodedData[110])));
                                    int intValue3 = parseIntSafe(parser.getAttributeValue(namespace,
                                            decodeString(429, encodedData[25], encodedData[135])));
                                    // Boolean attributes are false unless the text is true,
                                    // ignoring case; absent ones are false.
                                    boolean booleanValue = Boolean.parseBoolean(parser.getAttributeValue(namespace,
                                            decodeString(515, -encodedData[115], encodedData[49])));
                                    boolean booleanValue2 = Boolean.parseBoolean(parser.getAttributeValue(namespace,
                                            decodeString(493, encodedData[35], encodedData[10])));
                                    String attributeValue4 = parser.getAttributeValue(namespace,
                                            decodeString(encodedData[104], encodedData[178], encodedData[474]));
                                    String attributeValue5 = parser.getAttributeValue(namespace,
                                            decodeString(encodedData[7], encodedData[457], encodedData[178] + 1));
                                    int intValue4 = parseIntSafe(parser.getAttributeValue(namespace,
                                            decodeString(265, encodedData[474] - 1, encodedData[10])));
                                    int intValue5 = parseIntSafe(parser.getAttributeValue(namespace,
                                            decodeString(274, encodedData[474] - 1, encodedData[10])));
                                    // readText comes last because it moves the parser off the
                                    // START_TAG whose attributes were needed above.
                                    String text = readText(parser);
                                    log(new StringBuilder()
                                            .append(decodeString(decodeKey & 0x17f, encodedData[474] - 1, encodedData[2]))
                                            .append(attributeValue)
                                            .append(decodeString(618, encodedData[178], decodeKey & 0x15d))
                                            .append(attributeValue2)
                                            .append(decodeString(258, -encodedData[115], decodeKey & 0x15d))
                                            .append(attributeValue3)
                                            .append(decodeString(635, encodedData[178] + 1, decodeKey & 0x15d))
                                            .append(intValue)
                                            .append(decodeString(364, encodedData[474], decodeKey & 0x15d))
                                            .append(intValue2)
                                            .append(decodeString(-encodedData[218], encodedData[474] - 1, decodeKey & 0x15d))
                                            .append(intValue3)
                                            .append(decodeString(decodeKey & 0x380, encodedData[178], decodeKey & 0x15d))
                                            .append(booleanValue)
                                            .append(decodeString(205, encodedData[135], decodeKey & 0x15d))
                                            .append(booleanValue2)
                                            .append(decodeString(322, encodedData[135], decodeKey & 0x15d))
                                            .append(attributeValue4)
                                            .append(decodeString(encodedData[178] + 1, encodedData[474], decodeKey & 0x15d))
                                            .append(attributeValue5)
                                            .append(decodeString(139, -encodedData[83], decodeKey & 0x15d))
                                            .append(intValue4)
                                            .append(decodeString(encodedData[45], -encodedData[83], decodeKey & 0x15d))
                                            .append(intValue5)
                                            .append(decodeString(385, encodedData[25] - 1, decodeKey & 0x15d))
                                            .append(text).toString());

                                    // The keys are the attribute names and the element name, so a
                                    // missing string attribute appears as a key mapped to null.
                                    HashMap<String, Object> mediaFileData = new HashMap<String, Object>();
                                    mediaFileData.put(decodeString(492, -encodedData[320], encodedData[23]), attributeValue);
                                    mediaFileData.put(decodeString(220, -encodedData[115], encodedData[178]), attributeValue2);
                                    mediaFileData.put(decodeString(411, encodedData[457] + 1, encodedData[7]), attributeValue3);
                                    mediaFileData.put(decodeString(629, encodedData[25] - 1, encodedData[25] - 1 - 3), intValue);
                                    mediaFileData.put(decodeString(444, encodedData[457], encodedData[110]), intValue2);
                                    mediaFileData.put(decodeString(429, encodedData[25], encodedData[135]), intValue3);
                                    mediaFileData.put(decodeString(515, -encodedData[115], encodedData[49]), booleanValue);
                                    mediaFileData.put(decodeString(493, encodedData[35], encodedData[10]), booleanValue2);
                                    mediaFileData.put(decodeString(encodedData[104], encodedData[178], encodedData[474]), attributeValue4);
                                    mediaFileData.put(decodeString(encodedData[7], encodedData[457], encodedData[178] + 1), attributeValue5);
                                    mediaFileData.put(decodeString(265, encodedData[474] - 1, encodedData[10]), intValue4);
                                    mediaFileData.put(decodeString(274, encodedData[474] - 1, encodedData[10]), intValue5);
                                    mediaFileData.put(decodeString(448, encodedData[474], encodedData[2]), text);
                                    // Created only when the first file is stored.
                                    if (mediaFiles == null) {
                                        mediaFiles = new HashMap<String, HashMap<String, Object>>();
                                    }
                                    // Files are keyed by the third attribute, so two files sharing
                                    // that value keep only the later one, and a missing value uses
                                    // the null key.
                                    mediaFiles.put(attributeValue3, mediaFileData);
                                } else {
                                    skip(parser);
                                }
                            }
                        }
                    } else {
                        skip(parser);
                    }
                }
            }
        }

        // Decodes a string from the embedded byte table.
        private static String decodeString(int position, final int lengthKey, final int valueKey) {
            // The first byte is 120 - valueKey. position is shifted by 4 and then advanced before
            // each read, so the first entry used is at position + 5, and each byte subtracts that
            // entry.
            byte[] data = encodedData;
            int value = 120 - valueKey;
            position += 4;
            int index = 0;
            // The length is 32 - lengthKey; for example, 25 gives 7 bytes.
            final byte[] array = new byte[32 - lengthKey];
            int last = array.length - 1;
            while (true) {
                array[index] = (byte) value;
                if (index++ == last) {
                    return new String(array, 0).intern();
                }
                position++;
                value = value - data[position];
            }
        }

    }

}
