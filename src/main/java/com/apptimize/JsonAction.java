/*
 * Base for actions that are read from and written to JSON, each carrying a Header and a Meta.
 * parse reads the type field and dispatches to a matching constructor or parser, falling back to a
 * RawAction for unknown types or JSON errors. toJson writes the header, meta and type, then lets
 * the subclass add its own fields, while a RawAction returns its stored JSON. Each action is a
 * leaf Visitable that exposes header conditions as primary items and meta conditions as secondary
 * items.
 */
package com.apptimize;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonAction implements Node, Visitable {
    /**
     * Assigned at the end of the static block, after the string table is built.
     */
    final static String TAG;

	private Header header;
	private Meta meta;
    public static int controlFlag;

    /**
     * Filled once by the static initializer; parse, toJson and displayName read it by fixed index.
     */
    private static final String[] strings;

    // Decodes the obfuscated string table.
    static {
        final String[] encoded = {"", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""};
        final String[] strs = new String[encoded.length];
        // Each character is XORed with a mask that cycles every five positions; for example,
        // position 7 uses 7 % 5 = 2, which gives mask 127.
        for (int i = 0; i < encoded.length; i++) {
            char[] data = encoded[i].toCharArray();
            for (int t = 0; t < data.length; t++) {
                int mask;
                switch (t % 5) {
                    case 0:
                        mask = 99;
                        break;
                    case 1:
                        mask = 28;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    default:
                        mask = 120;
                        break;
                }
                data[t] = (char) (data[t] ^ mask);
            }
            strs[i] = new String(data).intern();
        }
        strings = strs;
        TAG = JsonAction.class.getSimpleName();
    }

    JsonAction(Header header, Meta meta) {
        this.header = header;
        this.meta = meta;
    }

    protected abstract void writeJson(JSONObject json);

    public abstract String getType();

    /**
     * The default adds no tags and leaves the list unchanged.
     */
    public void addTags(List<Tag> result) {
        return;
    }

    @Override
    public List<Condition> getPrimaryItems() {
        return header.getConditions();
    }

    @Override
    public List<Condition> getSecondaryItems() {
        return meta.getConditions();
    }

	public JSONObject toJson() throws JSONException {
        // A RawAction returns its stored JSON directly and skips the header, meta and writeJson
        // steps.
        if (this instanceof RawAction) {
            return ((RawAction) this).getJson();
        }

		JSONObject result = new JSONObject();

		// Header, meta and type are written before writeJson, so a subclass that puts the same key
		// replaces the earlier value, because JSONObject.put overwrites.
		header.writeTo(result);
		meta.writeTo(result);
		result.put(strings[13], getType());

        writeJson(result);

		return result;
	}

	public static JsonAction parse(JSONObject actionJson, ServiceLocator context) {
        try {
            // getString throws JSONException when the key is missing, which sends control to the
            // catch and yields a RawAction.
            String type = actionJson.getString(strings[12]);

            // Header and Meta are parsed before the type is checked, so a malformed header or meta
            // also ends in the catch.
            Header header = Header.fromJson(actionJson, context);
            Meta meta = Meta.fromJson(actionJson, context);

            // Types are compared in sequence and the first match wins; only this branch builds its
            // action directly, with false as the third argument.
            if (strings[6].equals(type)) {
                return new TestDescriptor(actionJson.getString(strings[5]),
                        actionJson.getString(strings[2]),
                        false, header, meta);

            } else if (strings[11].equals(type)) {
                return ActionParser.fromJson(actionJson, header, meta);

            } else if (strings[1].equals(type)) {
                return ActionParserTwo.fromJson(actionJson, header, meta);

            } else if (strings[9].equals(type)) {
                return ActionParserThree.fromJson(actionJson, header, meta);

            } else if (strings[7].equals(type)) {
                return ActionParserFour.fromJson(actionJson, header, meta);

            } else if (strings[10].equals(type)) {
                return ActionParserFive.fromJson(actionJson, header, meta);

            } else if (strings[4].equals(type)) {
                return ActionParserSix.fromJson(actionJson, header, meta);

            } else if (strings[3].equals(type)) {
                return new TagAction(Tag.fromJson(actionJson), header, meta);

            } else {
                Logger.warningForced(TAG, strings[8] + actionJson);
                // Unknown types are kept as raw actions.
                return new RawAction(actionJson, null);
            }
        } catch (JSONException e) {
            // A JSONException from the type read, the header, the meta or any parser ends here, so
            // parse keeps the input as a RawAction instead of throwing.
            Logger.warningForced(TAG, strings[0] + actionJson +
                    " " + e);
            return new RawAction(actionJson, null);
        }
	}

    /**
     * When data is null it is left out entirely rather than concatenated as the text "null".
     */
    public static String buildKey(String key, String data, String endl) {
        if (data != null) {
            return key+""+data+""+endl;
        } else {
            return key+""+endl;
        }
    }

    public static String displayName(String preparedJSON) {
        // A limit of 2 gives at most two pieces, so mainParts[1] holds everything after the first
        // separator. When there is no separator, a warning is logged and the input is returned
        // unchanged.
        String[] mainParts = preparedJSON.split("", 2);
        if (mainParts.length <= 1) {
            Logger.warning(TAG, strings[16]);
            return preparedJSON;
        }

        String oldPrefix = mainParts[0];
        String[] prefixParts = oldPrefix.split("", 2);
        // The output takes one of three shapes: a prefix with no inner separator, a prefix whose
        // first piece equals a fixed table entry, or both prefix pieces placed around table text.
        if (prefixParts.length < 2) {
            return ""+mainParts[1]+strings[17]+oldPrefix;
        } else if (prefixParts[0].equals(strings[19])) {
            return ""+mainParts[1]+strings[14]+prefixParts[1]+"";
        } else {
            return ""+mainParts[1]+strings[18]+prefixParts[0]+strings[15]+prefixParts[1]+"";
        }
    }

    public static String quote(String name) {
        // Delegates unchanged, so quote and displayName always return the same string.
        return displayName(name);
    }

    @Override
    public boolean accept(Visitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public List<Visitable> getChildren() {
        // Actions have no children, so a traversal stops at each action.
        return Collections.<Visitable>emptyList();
    }
}
